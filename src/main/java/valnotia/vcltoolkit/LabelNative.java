package valnotia.vcltoolkit;

/* package */
class LabelNative
{
    /**
     * getInterface returns the handle that free, setAlignment and setText take.
     */
    static native int getInterface( int pVCLComponentPeer );
    static native void free( int pChoiceNative );
    static native void setAlignment( int pChoiceNative, int align );
    static native void setText( int pChoiceNative, String t );
}
