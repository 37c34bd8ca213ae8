/*
 * Declares native calls on virtual device handles; VCLToolkit uses createDevice to build its
 * graphics device.
 */
package valnotia.vcltoolkit;

class VCLVirtualDevice {
	static native void free(int nVirtualDeviceId);
	static native void setSize(int nVirtualDeviceId, int nWidth, int nHeight);
	static native java.awt.Dimension getSize(int nVirtualDeviceId);
	static native void clear(int nVirtualDeviceId);
	static native int createDevice(int nDeviceID);
}
