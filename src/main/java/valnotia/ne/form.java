package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>form</code>
*
*/

public class form extends JSbxObject
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public form( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
