/*
 * Native mouse listener creation with obj's press, release, enter and exit callback names; free
 * releases the listener by handle.
 */
package valnotia.vcltoolkit;

class VCLMouseListenerNative{
    static native int create(Object obj, String pressName, String releaseName, String enterName,
                             String exitName);

    static native void free(int id);
}
