/*
 * Declares the native toolkit calls; all work on int handles, and the Java callers treat a
 * returned 0 as failure.
 */
package valnotia.vcltoolkit;

class VCLToolkitNative {
	static native int create();
	static native void free(int nToolkitId);
	static native int createComponent(int nToolkitId, int nWinClass,
		    	String sServiceName, int nStyle, int nParent);
	static native int createScreenCompatibleDevice(int nToolkitId);
	static native void beep(int nToolkitId);
        static native int getDesktop(int nToolkitId);
}
