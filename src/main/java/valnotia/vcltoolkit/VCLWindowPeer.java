/*
 * Wraps a native top-level window for an AWT Window: createInterface derives windowId from the
 * component id, and createListener binds a native listener to the four window callback methods
 * below, which post matching WindowEvents. Embedded frame peers may go on with either handle at 0.
 */
package valnotia.vcltoolkit;

public class VCLWindowPeer extends VCLContainerPeer
	implements java.awt.peer.WindowPeer {

	/**
	 * Native top-window and listener handles; 0 means not created.
	 */
	int windowListenerId, windowId;

	public VCLWindowPeer(int nId, java.awt.Window t, VCLToolkit toolkit) {
		super(nId, t, toolkit);
	}

	public void toBack() {
		VCLTopWindowNative.toBack(windowId);
	}

	public void toFront() {
		VCLTopWindowNative.toFront(windowId);
	}
    
	protected void setProperties() {
		super.setProperties();

	    // Missing colours fall back to the defaults and are written back to the target.
	    background = background == null ? DEF_BG_COLOR : background;
	    foreground = foreground == null?DEF_FG_COLOR:foreground;

		target.setBackground(background);
		target.setForeground(foreground);
	}

	protected void createInterface() {
		super.createInterface();
		windowId = VCLTopWindowNative.getInterface(getID());
		// Only an embedded frame peer may continue with a zero handle; any other window throws
		// here.
		if(windowId == 0 && !(this instanceof VCLEmbeddedFramePeer))
			throw new NullPointerException(
				"VCLWindowPeer.createInterface()");
	}

	protected void freeInterface() {
		if(windowId != 0)
			VCLTopWindowNative.free(windowId);
	}

	protected void createListener() {
		super.createListener();
		// Without a window handle no listener is made and windowListenerId stays 0; the four
		// strings match the callback method names below.
		if(windowId != 0)
			windowListenerId = VCLWindowListenerNative.create(this, "windowOpened",
				"windowClosed", "windowActivated", "windowDeactivated");
		if(windowListenerId == 0 && !(this instanceof VCLEmbeddedFramePeer))
			throw new NullPointerException(
				"VCLWindowPeer.createListener()");
	}

	protected void addListener() {
		super.addListener();
		if(windowId != 0 && windowListenerId != 0)
			VCLTopWindowNative.addWindowListener(windowId, windowListenerId);
	}

	protected void removeListener() {
		// Detaches from the native window before the base listeners; deleteListener likewise frees
		// its listener before calling the base class.
		if(windowListenerId != 0)
			VCLTopWindowNative.removeWindowListener(windowId, windowListenerId);

		super.removeListener();
	}

	protected void deleteListener() {
		if(windowListenerId != 0)
			VCLWindowListenerNative.free(windowListenerId);
		super.deleteListener();
	}

	public void windowOpened(){
	postEvent(new java.awt.event.WindowEvent((java.awt.Window)target, java.awt.event.WindowEvent.WINDOW_OPENED));
	}

	public void windowClosed(){
			// One native close posts WINDOW_CLOSING and then WINDOW_CLOSED, in that order.
			postEvent(new java.awt.event.WindowEvent((java.awt.Window)target, java.awt.event.WindowEvent.WINDOW_CLOSING));
			postEvent(new java.awt.event.WindowEvent((java.awt.Window)target, java.awt.event.WindowEvent.WINDOW_CLOSED));
	}

	public void windowDeactivated(){
			postEvent(new java.awt.event.WindowEvent((java.awt.Window)target, java.awt.event.WindowEvent.WINDOW_DEACTIVATED));
	}

	public void windowActivated(){
			postEvent(new java.awt.event.WindowEvent((java.awt.Window)target, java.awt.event.WindowEvent.WINDOW_ACTIVATED));
	}
}
