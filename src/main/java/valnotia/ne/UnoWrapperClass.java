/*
 * Builds a script class from an IntroAccess description and routes script reads, writes and calls
 * on its instances to the underlying JSUnoObject by position. The constructor registers every
 * property and then every method. A method's function id is its index plus 256, which lets call
 * tell its own methods from ids the superclass handles. Values cross the boundary through
 * valToObject and objectToVal, chosen by the type code stored with each property, parameter or
 * return value.
 */
package valnotia.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.IpException;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

/**
 * <code>UnoWrapperClass</code>
 * 
 */
public class UnoWrapperClass extends BaseClass
{
	public static final String NAME = "UnoWrapperClass";

	public UnoWrapperClass
		( RootTaskManager pRootTaskManager, IntroAccess pIntroAccess )
	{
		// The class name shown to scripts has the form [object Name], where Name is what
		// IntroAccess reports.
		super( pRootTaskManager, "[object "+pIntroAccess.getClassName()+"]" );
		createProps( pRootTaskManager, pIntroAccess );
		
		// This count is taken only after createProps has registered the properties and methods.
		iPropCount = getIdentArrayCount();
	}

	// method function ids start here
	private final static int ID_OFFSET = 256;
	
	/**
	 * Property identifiers are kept in the same order as aPropArray, so a match at position i
	 * selects property i in getValue and setValue.
	 */
	private Identifier[] aIdArr;
	
  JSUnoProperty[] aPropArray;
  JSUnoMethod[] aMethArray;
  IntroAccess	m_aIntroAccess;
  /**
   * Number of aIdArr entries that getValue and setValue scan; it equals the property count.
   */
  private int iIdCounter;

	private final void createProps
		( RootTaskManager pRootTaskManager, IntroAccess pIntroAccess )
	{
		m_aIntroAccess = pIntroAccess;

		aPropArray = pIntroAccess.getProperties();
		int nPropCount = aPropArray.length;
		aIdArr = new Identifier[nPropCount];
		iIdCounter = nPropCount;

		for( int i = 0; i < nPropCount; i++ )
		{
			JSUnoProperty aProp = aPropArray[i];
			Identifier aId = IdentifierPool.aGlobalPool.addIdentifier( aProp.Name );
			newRTLObjectProperty( aId, null, 9, aProp.nType );
			aIdArr[i] = aId;
		}

		aMethArray = pIntroAccess.getMethods();

		int nMethCount = aMethArray.length;
		for( int i = 0; i < nMethCount; i++ )
		{
			JSUnoMethod aMeth = aMethArray[i];
			// Method i gets function id i + 256. For example, the method at index 2 gets id 258,
			// which call maps back to aMethArray[2].
			RTLFunction pFunc = new RTLFunction(pRootTaskManager, i + ID_OFFSET, this, aMeth.nParamTypes);
			Identifier aId = IdentifierPool.aGlobalPool.addIdentifier( aMeth.Name );
			newRTLFunctionProperty( aId, pFunc );
		}
		
	}
	
	public boolean call
		( RTLFunction pRTLFunction, BaseObj pThisBaseObj
		, UnionAccess[] paArgArr, int nOffset, int nArgCount, UnionAccess aReturnValue )
		throws JSException
	{
		
		int id = pRTLFunction.getId();

		// Ids of 256 and above are the ones given to methods in createProps.
		if( id >= ID_OFFSET )
		{
			id -= ID_OFFSET;
			JSUnoObject pObj = (JSUnoObject) pThisBaseObj.getClassData();
			JSUnoMethod aMeth = aMethArray[id];
			int[] pTypeArr = aMeth.nParamTypes;
			//Noch beachten : ober oder unterladen & toleranz
			if( nArgCount != pTypeArr.length )
				return false;
			
			// Only an exact argument count reaches this point; any other count has already
			// returned false without calling the method. Arguments are read from paArgArr starting
			// at nOffset. For example, with nOffset 5 and three arguments, slots 5 to 7 fill
			// pArgArr[0] to pArgArr[2], and each one is converted with its parameter's type code.
			Object[] pArgArr = new Object[nArgCount];
			for( int i = nOffset, k = i + nArgCount; i < k; i++ )
			{
				pArgArr[i-nOffset] = valToObject
					( paArgArr[i], pTypeArr[i-nOffset], pObj, id, i-nOffset ); 
			}
		
			// The method index and the converted arguments go to the JSUnoObject behind the
			// script's this object.
			Object aRet = pObj.callMethodByIndex( id, pArgArr );
			// As in getValue, a null result becomes void.
			if( aRet == null )
				aReturnValue.setVoid();
			else
				objectToVal( aRet, aReturnValue, aMeth.nRetType );			
			return true;
		} else
			{
				// Ids below 256 belong to the superclass, which gives the result.
				return super.call( pRTLFunction, pThisBaseObj, paArgArr, nOffset, nArgCount, aReturnValue );
			}
		}

	public void getValue( BaseObj pBaseObj, Identifier aIdentifier, UnionAccess aA )
		throws JSException 
	{
		// Identifiers are compared by reference, not by text. When none matches, aA is left
		// unchanged.
		for( int i = 0; i < iIdCounter; i++ )
		{
			if( aIdentifier == aIdArr[i] )
			{
				JSUnoObject pObj = (JSUnoObject) pBaseObj.getClassData();

				Object aRet = pObj.getPropertyValueByIndex( i );
				if( aRet == null )
					aA.setVoid();
				else
					objectToVal( aRet, aA, aPropArray[i].nType );
				return;
			}
		}
	}

	public void setValue( BaseObj pBaseObj, Identifier aIdentifier, UnionAccess aA )
		throws JSException
	{
		// This is the same reference scan as in getValue; an unknown identifier is ignored without
		// an error.
		for( int i = 0; i < iIdCounter; i++ )
		{
			if( aIdentifier == aIdArr[i] )
			{
				// read-only property
				if( (aPropArray[i].nAttributes & JSUnoProperty.PROPERTY_READONLY) != 0 )
					throw new IpException( IpException.JSE_READ_ONLY_PROP, aIdentifier.getString()
						, "" );
				((JSUnoObject) pBaseObj.getClassData())
				    .setPropertyValueByIndex( i, valToObject( aA, aPropArray[i].nType, null, -1, -1 ) ); 
				return;
			}
		}
	}
	
	/**
	 * Converts a script value to a Java object according to its type code. Code 9 unwraps an
	 * UnoBaseObj to its class data. Any other script object becomes a listener only when a
	 * JSUnoObject and method and parameter indexes are given and that object supplies a listener
	 * for them; otherwise the result is null. Code 10 passes the held object through as is, and
	 * every other code goes through CallJava.toObject. setValue passes null and -1, so property
	 * writes never take the listener path.
	 */
	private Object valToObject( UnionAccess aA, int nType, JSUnoObject pJSUnoObject,
															int nMethodIndex, int nParamIndex )
	throws JSException
	{
	Object aRet;
	
	if( nType == 9 )
	{
		Object pObj = aA.getObject();
		if( pObj != null && pObj instanceof UnoBaseObj )
		{
			aRet = ((UnoBaseObj)pObj).getClassData();
		}
		else
		if( pJSUnoObject != null &&  pObj instanceof BaseObj )
		{
			// assuming this is a javascript callback (function)
			JSAllListener pAllListener =
					pJSUnoObject.getCallParamAllListener( nMethodIndex, nParamIndex );
			if( pAllListener != null )
			{
				BaseObj pBaseObj = (BaseObj)pObj;
				// The script object is attached to the listener, and the listener itself becomes
				// the argument.
				pAllListener.setJavaData( pBaseObj );
				return pAllListener;
			}
			else
				aRet = null;
		}
		else
			aRet = null;
	}
	else if( nType == 10 )
	{
		aRet = aA.getObject();
	}
	else
	{
		aRet = CallJava.toObject( aA );
	}
	return aRet;
	}
	
	/**
	 * Reverses valToObject. Code 10 stores o as is, code 9 requires o to be a JSUnoObject and
	 * stores its native wrapper, and any other code is converted by CallJava.toUnionAccess.
	 * Callers handle null before calling.
	 */
	private void objectToVal( Object o, UnionAccess aA, int nType )
	throws JSException
	{
	if( nType == 10 )
	{
		aA.setObject( o );
	} else if( nType == 9 )
	{
		aA.setObject( ((JSUnoObject)o).getJSNativeWrapperObj() );	
	}
	else
	{
		CallJava.toUnionAccess( o, aA );
	}
	}

}
