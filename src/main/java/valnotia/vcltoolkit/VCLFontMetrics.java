package valnotia.vcltoolkit;

import java.awt.Font;
import java.awt.FontMetrics;

///////////////////////////////////////////////////////////////////////////////
/////////////////////////////// VCLFontMetrics ////////////////////////////////
///////////////////////////////////////////////////////////////////////////////

class VCLFontMetrics
        extends FontMetrics
{
                            ////////////// variables

    private int     id;

                            ////////////// constructor
    VCLFontMetrics( Font    p_font,
                    int     p_id )
    {
        super( p_font );
        id = p_id;

        // The metrics are useless without a native handle, so a zero id is rejected.
        if ( p_id == 0 ) throw new NullPointerException( "VCLFontMetrics()" );
    }
                            ///////////// method finalize

    public void finalize()
    {
        // Each instance owns its id and frees it here, so one id must never be given to two
        // instances.
        FontMetricsNative.free( this.id );
    }

                            ////////////// OVERRIDDEN FUNTIONS

    /*
     * Returns the ascent of the font described by this font metric.
     * @return     the ascent of the font.
     */
    public int getAscent()
    {
        // Every metric is read from native code on each call; nothing is cached here.
        return FontMetricsNative.getAscent( this.id );
    }

    /*
     * Determines the descent of this font.  The descent
     * is the distance from the base line to the bottom
     * of the font.
     * @return     the descent of the font.
     */
    public int getDescent()
    {
        return FontMetricsNative.getDescent( this.id );
    }

    /*
     * Gets the standard leading of the font described
     * by this font metric.
     * @return     the standard leading of the font.
     * @see        java.awt.FontMetrics#getMaxAdvance
     * @see        java.awt.FontMetrics#getMaxAscent
     * @see        java.awt.FontMetrics#getMaxDescent
     * @see        java.awt.FontMetrics#getHeight
     */
    public int getLeading()
    {
        return FontMetricsNative.getLeading( this.id );
    }
    /*
     * Get the maximum advance width for the font
     * described by this font metric.
     * @return     the maximum advance width of the font.
     * @see        java.awt.FontMetrics#getLeading
     * @see        java.awt.FontMetrics#getHeight
     * @see        java.awt.FontMetrics#getMaxAscent
     * @see        java.awt.FontMetrics#getMaxDescent
     */
    public int getMaxAdvance()
    {
        // Only the 256 widths from getWidths are scanned, codes 0 to 255. Wider characters above
        // that range are not counted. Starting at 0 means the result is never negative.
        int     n = 0;

        int[]   widths = this.getWidths();

        for (int i = 0; i < 256; i++)
        {
            if ( n < widths[i] ) n = widths[i];
        }

        return n;
    }

    /*
     * Returns the adavance width for a character in the font described
     * by this font metric
     * @param      c   the character to be measured.
     * @return     the advance width of the given character.
     * @see        java.awt.FontMetrics#charsWidth
     * @see        java.awt.FontMetrics#bytesWidth
     * @see        java.awt.FontMetrics#stringWidth
     */
    public int charWidth(char c)
    {
        return FontMetricsNative.charWidth( this.id , c );
    }

    /*
     * Returns the total width of a <code>String</code> using the font
     * described by this font metric.
     * @param        s  the <code>String</code> to be measured.
     * @return       the total advance width of the font.
     * @see          java.awt.FontMetrics#charsWidth
     * @see          java.awt.FontMetrics#bytesWidth
     * @see          java.awt.FontMetrics#charWidth
     */
    public int stringWidth(String s)
    {
        return FontMetricsNative.stringWidth( this.id , s );
    }

    /*
     * Returns the total width of a range of characters using the font
     * described by this font metric.
     * @param        p_c  the <code>char</code> array.
     * @param        i    offset of p_c[]
     * @param        l    number of characters
     * @return       the total advance width of the characters.
     * @see          java.awt.FontMetrics#stringWidth
     * @see          java.awt.FontMetrics#bytesWidth
     * @see          java.awt.FontMetrics#charWidth
     */
    public int charsWidth(char p_c[], int i, int l)
    {
        // The range is measured as one string in a single native call. An offset or length outside
        // the array throws IndexOutOfBoundsException from the String constructor.
        return this.stringWidth( new String(p_c, i, l) );
    }

    /*
     * Returns the total width of a range of bytes using the font
     * described by this font metric.
     * @param       data   the <code>byte</code> array.
     * @param       i      offset of data[]
     * @param       l      number of bytes
     * @return      the total advance width of the bytes.
     * @see         java.awt.FontMetrics#charsWidth
     * @see         java.awt.FontMetrics#charWidth
     * @see         java.awt.FontMetrics#stringWidth
     */
    public int bytesWidth(byte data[], int i, int l)
    {
        // The bytes are decoded with the platform default charset, so a multi-byte encoding can
        // yield fewer than l characters.
        return this.stringWidth( new String(data, i, l) );
    }
        /*
         * Returns the widths of the first 256 characters in the
         * font described by this font metric.
         * @return   the widths of the first 256 characters.
         * @see      java.awt.FontMetrics#getWidths
         */
    public int[] getWidths()
    {
        // This requests codes 0 through 255 inclusive. getMaxAdvance indexes up to 255, so the
        // array must hold at least 256 entries.
        return FontMetricsNative.charWidths( this.id, (short)0, (short)255 );
    }
    /*
     * Gets the standard height of a line of text in the font described
     * by this font metric.
     * @return     the standard height of the font.
     * @see        java.awt.FontMetrics#getLeading
     * @see        java.awt.FontMetrics#getMaxAscent
     * @see        java.awt.FontMetrics#getMaxDescent
     * @see        java.awt.FontMetrics#getMaxAdvance
     */
    public int getHeight()
    {
        return FontMetricsNative.getHeight( this.id );
    }

                            ///////////// PUBLIC METHODS

    public int     getFontId()
    {
        // The native font id behind these metrics. VCLGraphics.drawString selects it before each
        // string is drawn.
        return FontMetricsNative.getFont( this.id );
    }

} ///////////////// end ////////////////
