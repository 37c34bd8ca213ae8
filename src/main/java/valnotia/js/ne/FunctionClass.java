/*
 * Implements the script-level Function constructor. Its call turns the given arguments into
 * strings, assembles them into the source text of an anonymous function, and has the root task
 * manager build a SourceFunction from that text. The string array is kept as class data of the
 * resulting function object. This lets getDefToString rebuild the same source later through the
 * shared createSource helper.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.UnionAccess;

//
//	Erzeugt den Prototyp Function mit eigenen Methode und Properties
//

public class
	FunctionClass
	extends				BaseClass
{
	public static final int	ID_FUNCTION_CTOR
								= 288;

	public FunctionClass( RootTaskManager rootMgr )
	{
		// Erwarte kein NULL
		super( rootMgr, "Function" );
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
		boolean bRet = true;
		switch( aFunction.getId() )
		{
			case FunctionClass.ID_FUNCTION_CTOR :
				//	Alle Parameter nach String konvertieren,
				//	der letzte ist der Funktionsrumpf
				String[]	aStringArr = null;
				// With no arguments the array stays null, which createSource turns into an empty
				// function with no parameters.
				if( count > 0 )
				{
					aStringArr = new String[count];
					for( int i = 0; i < count; i++ )
					{
						int iArgIndex = index + i;
						// Converts the argument in place with type code 10, overwriting the
						// caller's slot; the String cast below relies on the slot holding a String
						// after this conversion.
						CallJava.convertTo(
										arg[iArgIndex], 10,
										null, arg[iArgIndex]
									);
						aStringArr[i] = (String)arg[iArgIndex].getObject();
					}
				}
				SourceFunction aSrcFnc
					= getRootMgr().genAnonymousFunction( createSource( aStringArr ) );
				aSrcFnc.setAsFcnObject();
				aSrcFnc.setClass( this );
				aSrcFnc.setClassData( aStringArr );
				returnValue.setObject( aSrcFnc );
break;
			default :
				bRet = super.call(
										aFunction, pThis, arg,
										index, count, returnValue
									);
break;
		}
		return( bRet );
	}

	protected String
		getDefToString( BaseObj	pThis )
	{
		return( createSource( (String[])pThis.getClassData() ) );
	}

	private static final String
		createSource( String[] aStringArr )
	{
		// All elements except the last become the comma-separated parameter list, and the last
		// becomes the body. For {"a","b","return a+b"} the result is "function
		// anonymous(a,b)\n{\n\treturn a+b\n}"; for null it is "function anonymous()\n{}".
		String		aSource
						= "function anonymous(";
		if( aStringArr != null )
		{
			for( int i = 0; i < aStringArr.length - 1; i++ )
			{
				aSource = aSource + aStringArr[i];
				if( i < aStringArr.length - 2 )
					aSource += ",";
			}
		}

		aSource	+= ")\n{";
		if( aStringArr != null )
			aSource += "\n\t" + aStringArr[aStringArr.length - 1] + "\n";

		return( aSource + "}" );
	}
}
