package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>layer</code>
*
*/

public class layer extends JSbxObject
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public layer( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
