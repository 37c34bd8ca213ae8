package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>hidden</code>
*
*/

public class hidden extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public hidden( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
