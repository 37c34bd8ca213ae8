/*
 * Native hooks that create a key listener calling back a named method of obj, and free it by
 * handle.
 */
package valnotia.vcltoolkit;

class VCLKeyListenerNative {
    static native int create(Object obj, String callbackName);

    static native void free(int id);
}
