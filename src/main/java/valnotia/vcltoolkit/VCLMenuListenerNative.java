/*
 * Native listener creation taking obj and the names of its highlight, select, activate and
 * deactivate callback methods; free releases the listener by handle.
 */
package valnotia.vcltoolkit;

class VCLMenuListenerNative{
    static native int create(Object obj,
                             String highlightName,
                             String selectName,
                             String activateName,
                             String deactivateName);

    static native void free(int id);
}
