/*
 * Creates and frees native container listeners that call back the named methods on the target
 * object.
 */
package valnotia.vcltoolkit;

class VCLContainerListenerNative
{
    static native int create(Object target, String nameAdded, String nameRemoved);

    static native void free(int id);
}
