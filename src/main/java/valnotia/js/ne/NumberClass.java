/*
 * Provides the Number constructor and the behaviour of Number objects. Each Number object keeps
 * its value as a Double in its class data. That value is set either by the constructor case of
 * call or by makeToNumberObj, the NumberObjFactory method. The default string and valueOf
 * conversions read that Double back. toString with an argument formats the value's integer part in
 * the given radix.
 */
package valnotia.js.ne;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.CtorAccess;
import valnotia.js.ip.NumberObjFactory;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

///	Erzeugt den Prototyp Number mit eigenen Methode und Properties
public class
	NumberClass
	extends				BaseClass
	implements			NumberObjFactory
{
	public static final int ID_NUMBER_CTOR
								= 288;
	/**
	 * Constructor function attached to each object made by makeToNumberObj; it is null until
	 * setNumberCtor is called, which RunTime does right after creating the Number constructor.
	 */
	private CtorAccess		pNumberCtor;

	public NumberClass( RootTaskManager pRootMgr )
	{
		super( pRootMgr, "Number" );		// Erwarte kein NULL

		AtomUnion		aUnion
							= new AtomUnion( Double.MAX_VALUE );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier(
																"MAX_VALUE"
															),
							aUnion, 8, 8
						);

		aUnion = new AtomUnion( Double.MIN_VALUE );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier(
																"MIN_VALUE"
															),
							aUnion, 8, 8
						);

		aUnion = new AtomUnion( Double.NaN );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier( "NaN" ),
							aUnion, 8, 8
						);

		aUnion = new AtomUnion( Double.NEGATIVE_INFINITY );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier(
																"NEGATIVE_INFINITY"
															),
							aUnion, 8, 8
						);

		aUnion = new AtomUnion( Double.POSITIVE_INFINITY );
		newRTLObjectProperty(
							IdentifierPool.aGlobalPool.addIdentifier(
																"POSITIVE_INFINITY"
															),
							aUnion, 8, 8
						);

		iPropCount = getIdentArrayCount();
	}

	public boolean
		call(
					RTLFunction					aFunction,
					BaseObj						pThis,			// the this parameter
					UnionAccess[]				arg,
					int							index,
					int							count,
					UnionAccess					returnValue
				)
		throws	JSException
	{
		boolean			bEventHandled = true;
		switch( aFunction.getId() )
		{
			//	toString mit Radix
			case ID_TOSTRING:
				if( count > 0 )
				{
					//	Konvertieren nach Double
					CallJava.convertTo(
											arg[index],
											8, null,
											arg[index]
										);

					// Radix and value are both truncated: with class data 255.9 and argument 16
					// this becomes Long.toString(255, 16), giving "ff". Long.toString falls back
					// to radix 10 when the radix lies outside 2 to 36.
					int			iRadix = (int)arg[index].getDouble();
					String		aRes = Long.toString(
												(long)(((Double)pThis.getClassData()).doubleValue()),
												iRadix
											);
					returnValue.setObject( aRes );
				}
				else
				{
					// Without a radix the superclass formats the value; its return value is
					// dropped and this method still returns true.
					super.call(
											aFunction, pThis, arg,
											index, count, returnValue
										);
				}
break;
			case NumberClass.ID_NUMBER_CTOR :
				pThis.setClass( this );
				if( count > 0 )
				{
					//	Konvertieren nach Double
					CallJava.convertTo(
											arg[index],
											8, null,
											arg[index]
										);
					// The argument is first converted in place with code 8; with no argument the
					// value is 0.0. This case returns false, unlike the other cases handled here.
					pThis.setClassData( new Double( arg[index].getDouble() ) );
				}
				else
					pThis.setClassData( new Double( 0.0 ) );
				bEventHandled = false;
break;
default :
				return( super.call(
										aFunction, pThis, arg,
										index, count, returnValue
									) );
		}
		return( bEventHandled );
	}

	public void
		makeToNumberObj(
					BaseObj						pObj,
					double						fTmp
				)
	{
		if( pObj == null )
			return;

		pObj.setClassData( new Double( fTmp ) );
		pObj.setClass( this );
		pObj.setCtor( pNumberCtor );
	}

	public void setNumberCtor( CtorAccess	pNumberCtor1 )
	{
		pNumberCtor = pNumberCtor1;
	}

	protected String
		getDefToString( BaseObj	pThis )
	{
		return(
			CallJava.convertNumber( (Double)pThis.getClassData() ) );
	}

	protected UnionAccess
		getDefValueOf( BaseObj pThis )
	{
		// Assumes class data is a Double, as set by the constructor case or by makeToNumberObj;
		// any other class data throws ClassCastException here and in getDefToString.
		Double aD = (Double)pThis.getClassData();
		return( new AtomUnion( aD.doubleValue() ) );
	}
}
