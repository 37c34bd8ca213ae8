package valnotia.ne;

import valnotia.js.base.Identifier;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * Basic representation of a RuntimeObject (pointer to JScriptObject)
 * and of a user defined native object (handled by a ClassData).
 * This class handles the generic handling of native JSObjects for the RunTime.
 * 
 */

public class NeBaseObj extends BaseObj
{
	// ClassData: JSbxObject abgeleitete Klasse
	
	public NeBaseObj( RootTaskManager pRootTaskManager, JSbxObject pClassData )
	{
		// Setting bQueryProperty makes property lookups go through queryProperty. The array flag
		// is fixed here and not rechecked if the class data changes.
		super( pRootTaskManager );
		setClassData( pClassData );
		bQueryProperty = true;
		bJSbxArrayObject = pClassData instanceof JSbxArrayObject;
	}

	protected int queryProperty( Identifier aIdentifier )
	{
		JSbxObject pClassData = (JSbxObject) getClassData();
		if( pClassData != null )
		{
			JSbxObject pObj;
			// Array objects resolve a name through their element lookup; all others go through
			// GetObject.
			if( bJSbxArrayObject )
				pObj = ((JSbxArrayObject) getClassData()).
                    getElement_String(aIdentifier.getString());
			else
				pObj = pClassData.GetObject( aIdentifier.getString());
			if( pObj != null )
			{
				AtomUnion aU;
        // Applets are exposed as the Java Applet, which is null until setJavaApplet was called,
        // rather than as their wrapper.
        if( pObj instanceof applet )
          aU = new AtomUnion( ((applet)pObj).getJavaApplet() );
        else
        	aU = new AtomUnion( pObj.getJSNativeWrapperObj() );

				return newRTLObjectProperty
					( aIdentifier, aU
					, 40
					, 9 );
			}
		}
		// -1 means the name is not known to the native object.
		return -1;
	}

	protected void getCppIndexValue( int nIndex, UnionAccess aA )
	{
    // Assumes array class data; any other type throws ClassCastException.
    JSbxArrayObject pO = ((JSbxArrayObject) getClassData());
    JSbxObject pObj = pO.getElement( nIndex );
    // A missing element is reported as a null object, not left unset.
    if( pObj == null )
    {
    	aA.setObject( null );
    }
    else if( pObj instanceof applet )
    {
      aA.setObject( ((applet)pObj).getJavaApplet() );
    }
    else
    {
   	 aA.setObject( pObj.getJSNativeWrapperObj() );
    }

  }
}
