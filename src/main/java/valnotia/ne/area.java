package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>area</code>
*
*/

public class area extends AbstractLink
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public area( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
