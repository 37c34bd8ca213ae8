package valnotia.ne;

/**
* Wrapper for Java JavaScript-Access: <code>plugin</code>
*
*/

public class plugin extends JSbxObject
{
	/**
	 * Declares no members beyond the handle held by JSbxObject.
	 */
	public plugin( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
