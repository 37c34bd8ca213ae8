package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>reset</code>
*
*/

public class reset extends AbstractControl
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public reset( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
