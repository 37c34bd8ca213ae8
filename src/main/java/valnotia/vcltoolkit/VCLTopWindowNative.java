/*
 * Declares native calls on a top-window handle that getInterface derives from a component id;
 * VCLWindowPeer uses the first six.
 */
package valnotia.vcltoolkit;

class VCLTopWindowNative {
	static native int getInterface(int nComponentID);
	static native void free(int nTopWindowId);
	static native void addWindowListener(int nTopWindowId, int nListenerId);
	static native void removeWindowListener
		(int nTopWindowId, int nListenerId);
	static native void toFront(int nTopWindowId);
	static native void toBack(int nTopWindowId);
	static native void setMenuBar(int nTopWindowId, int nMenuBarId);
        static native void setTitle(int nTopWindowId, String sTitle);
}
