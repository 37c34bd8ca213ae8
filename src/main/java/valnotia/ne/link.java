package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>link</code>
*
*/

public class link extends AbstractLink
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public link( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
