/*
 * Gives scripts a mimeType object whose type, description, suffixes and enabled plugin are all
 * read through native getters.
 */
package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>mimeType</code>
*
*/


public class mimeType extends JSbxObject
{
	public mimeType( long pWrapperObj )
	{
		super( pWrapperObj );
	}

  public native String gettype();
  public native String getdescription();
  public native String getsuffixes();
  public native pluginsMember getenabledPlugin();
}
