/*
 * Native calls on a label handle obtained from a peer handle: set the alignment and the text, and
 * free the handle.
 */
package valnotia.vcltoolkit;

/* package */
class LabelNative
{
    static native int getInterface( int pVCLComponentPeer );
    static native void free( int pLabelNative );
    static native void setAlignment( int pLabelNative, int align );
    static native void setText( int pLabelNative, String t );
}
