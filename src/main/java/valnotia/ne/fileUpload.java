package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>fileUpload</code>
*
*/

public class fileUpload extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public fileUpload( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
