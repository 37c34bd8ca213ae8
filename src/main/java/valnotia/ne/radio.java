package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>radio</code>
*
*/

public class radio extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public radio( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
