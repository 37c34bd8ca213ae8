/*
 * Native calls on a choice control. getInterface turns a component peer's handle into a choice
 * handle, which every other call takes as its first argument, and free releases it. Items are
 * added, removed, selected and read by index, and listeners are attached or detached by their own
 * native handles.
 */
package valnotia.vcltoolkit;

/* package */
class ChoiceNative
{
    static native int getInterface( int pVCLComponentPeer );
    static native void free( int pChoiceNative );
    static native void add( int pChoiceNative, String s, int index );
    static native void remove( int pChoiceNative, int index );
    static native void select( int pChoiceNative, int index );
    static native void setText( int pChoiceNative, String s );
    static native void addItemListener( int pChoiceNative, 
					int pVCLItemListener );
    static native void removeItemListener( int pChoiceNative,
					   int pVCLItemListener );
    static native void addActionListener( int pChoiceNative,
					  int pVCLActionListener );
    static native void removeActionListener( int pChoiceNative,
					     int pVCLActionListener );
    static native String getItem( int pChoiceNative, int index );
}
