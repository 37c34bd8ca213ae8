package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>option</code>
*
*/

public class option extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public option( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
