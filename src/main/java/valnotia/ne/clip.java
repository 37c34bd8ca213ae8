package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>clip</code>
*
*/

public class clip extends JSbxObject
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public clip( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
