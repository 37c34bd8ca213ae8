package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>textarea</code>
*
*/

public class textarea extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public textarea( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
