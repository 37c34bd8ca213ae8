/*
 * Gives scripts a navigator object with read-only native getters for browser identity, its
 * mimeType and plugin collections, and two native capability checks.
 */
package valnotia.ne;

/**
* Wrapper for accessing the Javas navigators
*
*/

public class navigator extends JSbxObject
{
	public navigator( long pWrapperObj )
	{
		super( pWrapperObj );
	}

  public native String getappCodeName();
  public native String getappName();
  public native String getappVersion();
  public native String getuserAgent();
  public native JSbxArrayObject getmimeTypes();
  public native JSbxArrayObject getplugins();
  public native boolean javaEnabled();
  public native boolean taintEnabled();
}
