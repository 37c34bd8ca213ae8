/*
 * Presents a JSUnoObject to the script runtime as a BaseObj: name lookups and indexed reads both
 * fetch a JSbxObject from it and hand scripts that object's native wrapper.
 */
package valnotia.ne;

import valnotia.js.base.Identifier;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * <code>UnoBaseObj</code>
 * 
 */

public class UnoBaseObj extends BaseObj
{
	public UnoBaseObj
		( RootTaskManager pRootTaskManager, JSUnoObject pClassData
		, boolean bQueryProperty, boolean bJSbxArrayObject ) 
	{
		super( pRootTaskManager );
		
		setClassData( pClassData );
		// Unlike NeBaseObj, both flags come from the caller rather than being derived from the
		// class data.
		this.bQueryProperty = bQueryProperty;
		this.bJSbxArrayObject = bJSbxArrayObject;
	}
	
	protected int queryProperty( Identifier aIdentifier ) 
	{
		JSUnoObject pClassData = (JSUnoObject) getClassData();
		JSbxObject pObj = pClassData.GetObject( aIdentifier.getString());
		if( pObj != null )
		{
			AtomUnion aU = new AtomUnion( pObj.getJSNativeWrapperObj() );

			return newRTLObjectProperty
				( aIdentifier, aU
				, 40
				, 9 );
		}
		else
			return -1;
	}

	protected void getCppIndexValue( int nIndex, UnionAccess aA )
  {
    JSUnoObject pO = (JSUnoObject)getClassData();
    JSbxObject pObj = pO.GetObject_Index( nIndex );
    // When there is no element at nIndex, aA keeps whatever it held before.
    if( pObj != null )
    	aA.setObject( (UnoBaseObj)pObj.getJSNativeWrapperObj() );
  }	
}
