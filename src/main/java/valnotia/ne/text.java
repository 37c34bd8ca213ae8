package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>text</code>
*
*/

public class text extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public text( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
