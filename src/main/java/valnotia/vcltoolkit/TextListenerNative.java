/*
 * Creates a native text listener that calls the named method on converter.
 */
package valnotia.vcltoolkit;

class TextListenerNative {
    static native int create(Object converter, String method);
    static native void free(int listener);
};
