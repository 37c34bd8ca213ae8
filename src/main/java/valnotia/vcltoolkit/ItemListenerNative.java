/*
 * Native create returns an int handle for a target object and a command string; free releases that
 * handle.
 */
package valnotia.vcltoolkit;

class ItemListenerNative
{
    static native int create( Object target, String command );
    static native void free( int id );
}
