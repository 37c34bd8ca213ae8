/*
 * Native checkbox bindings keyed by int handle: label, state, and attaching or detaching an item
 * listener handle.
 */
package valnotia.vcltoolkit;

class VCLCheckboxNative {
    static native int getInterface( int win );
    static native void free( int checkbox );

    static native void setLabel( int checkbox, String label );
    static native void setState( int checkbox, boolean state );
    static native void addItemListener(int checkbox, int listener);
    static native void removeItemListener(int checkbox, int listener);
};
