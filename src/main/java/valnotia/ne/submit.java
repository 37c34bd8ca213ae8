package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>submit</code>
*
*/

public class submit extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public submit( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
