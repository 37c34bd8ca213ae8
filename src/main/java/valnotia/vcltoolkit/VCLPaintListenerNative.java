/*
 * Native paint listener creation calling obj's named paint method; free releases it by handle.
 */
package valnotia.vcltoolkit;

class VCLPaintListenerNative{
    static native int create(Object obj, String paintName);

    static native void free(int id);
}
