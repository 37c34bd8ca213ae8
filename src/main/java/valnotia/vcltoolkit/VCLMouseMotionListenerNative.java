/*
 * Creates a native listener calling obj's named drag and move methods; free releases it by handle.
 */
package valnotia.vcltoolkit;

class VCLMouseMotionListenerNative{
    static native int create(Object obj, String dragName, String moveName);

    static native void free(int id);
}
