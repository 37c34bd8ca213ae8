package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>anchor</code>
*
*/

public class anchor extends JSbxObject
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public anchor( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
