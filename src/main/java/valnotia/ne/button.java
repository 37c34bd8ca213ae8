package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>button</code>
*
*/

public class button extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public button( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
