/*
 * Native entry that creates a menu bar and returns its handle, or zero on failure.
 */
package valnotia.vcltoolkit;

class VCLMenuBarNative {
    static native int create();
}
