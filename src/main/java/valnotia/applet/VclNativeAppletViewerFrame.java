package valnotia.applet;

/**
* Java peer of the host's native applet viewer frame on the office's GUI library
*
*/

public class VclNativeAppletViewerFrame extends NativeAppletViewerFrame
{
	/**
	 * Adds only this constructor, which the host calls with its handle; the handle is kept by
	 * JSbxObject.
	 */
	public VclNativeAppletViewerFrame( long pWrapperObj )
	{
		super( pWrapperObj );
	}
}
