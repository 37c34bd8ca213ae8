/*
 * Declares native creation and release of a window listener bound to a peer object and four method
 * names.
 */
package valnotia.vcltoolkit;

class VCLWindowListenerNative {
	static native int create(Object peer, String sNameWindowOpened,
		    String sNameWindowClosed, String sNameWindowActivated,
		    String sNameWindowDeactivated);
	static native void free(int nWindowListenerNative);
}
