package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>javaObject</code>
*
*/

public class javaObject extends JSbxObject
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public javaObject( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
