/*
 * Native create returns an int handle for a target object and an action command; free releases
 * that handle.
 */
package valnotia.vcltoolkit;

class ActionListenerNative
{
    static native int create( Object target,
			      String action_command );
    static native void free( int id );
}
