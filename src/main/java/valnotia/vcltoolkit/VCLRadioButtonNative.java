/*
 * Native entry points for radio buttons: getInterface maps a component id to a handle the other
 * methods take.
 */
package valnotia.vcltoolkit;

class VCLRadioButtonNative
{
    static native int getInterface( int componentId );
    static native void free( int checkboxId );
    static native void addItemListener( int checkboxId, int itemListenerId );
    static native void removeItemListener( int checkboxId, int itemListenerId );
    static native void setState( int checkboxId, boolean fState );
    static native void setLabel( int checkboxId, String label );
}
