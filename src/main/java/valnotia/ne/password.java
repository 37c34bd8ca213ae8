package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>password</code>
*
*/

public class password extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public password( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
