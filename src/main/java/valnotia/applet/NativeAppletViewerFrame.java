package valnotia.applet;

import valnotia.ne.JSbxObject;

/**
* Java peer of the host's native applet viewer frame
*
*/

public class NativeAppletViewerFrame extends JSbxObject
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public NativeAppletViewerFrame( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
