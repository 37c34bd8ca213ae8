package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>checkbox</code>
*
*/

public class checkbox extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public checkbox( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
