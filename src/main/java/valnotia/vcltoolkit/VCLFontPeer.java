/*
 * Wraps a native font built from a name and AWT style bits, and holds its int id so graphics code
 * can select it. The size is applied later through setSize, and finalize releases the id when it
 * is nonzero.
 */
package valnotia.vcltoolkit;

import java.awt.Font;
import java.awt.peer.FontPeer;

///////////////////////////////////////////////////////////////////////////////
/////////////////////////////// VCLFontPeer ///////////////////////////////////
///////////////////////////////////////////////////////////////////////////////

public
class VCLFontPeer
        implements FontPeer
{
                                        ////////////// variables

    int             id;
    int             screenRes;

                                        ////////////// constructor
    public
    VCLFontPeer(    String                name,
                            int                     style )
    {
        // Each style bit is tested on its own. Example: Font.BOLD | Font.ITALIC passes true and
        // true, while Font.PLAIN passes false and false.
        id = VCLFontNative.create(  name,
            ((style & Font.BOLD   ) == Font.BOLD   ),
            ((style & Font.ITALIC ) == Font.ITALIC ) );
    }

    void   setSize(int p_size)
    {
        VCLFontNative.setSize( id, p_size );
    }

                                        /////////// METHOD getID
    public int  getID() { return id; }

    /**
     * An id of zero is never freed.
     */
    public void finalize()
    {
        if ( id != 0 ) VCLFontNative.free( id );
    }

} ///////////////// end ////////////////
