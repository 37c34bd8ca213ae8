package valnotia.vcltoolkit;

///////////////////////////////////////////////////////////////////////////////
/////////////////////////////// VCL font Native ///////////////////////////////
///////////////////////////////////////////////////////////////////////////////
//
// Java callable software font functions.
//
///////////////////////////////////////////////////////////////////////////////


class VCLFontNative {

    /**
     * VCLFontPeer passes the bold flag as p_bBold and the italic flag as p_bItalic. Size is set
     * afterwards; the returned id is released with free.
     */
    static native int     create(   String  p_name,
                                    boolean p_bBold,
                                    boolean p_bItalic );
    static native void    free(    int i );
    /**
     * VCLGraphics.setFont calls this with Font.getSize each time a font is selected.
     */
    static native void    setSize(  int i,
                                    int p_iSize );
    static native int     getSize(  int i );
    static native void    setStyle( int     i,
                                    int     p_iStyle );
    static native int     getStyle( int i );
    static native void    setColor( int i,
                                    int p_iColor );

} ///////////////// end ////////////////
