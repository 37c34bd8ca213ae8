/*
 * Declares native drawing calls, each keyed by an int graphics id. VCLGraphics adds its
 * translation offset to coordinates before calling, and sets the line, fill or text colour before
 * each draw. Colours are Color.getRGB XOR 0xFF000000. For example, 0xFFFF0000 becomes 0x00FF0000.
 * The value 0xFF000000 itself is passed to mean no colour.
 */
package valnotia.vcltoolkit;

///////////////////////////////////////////////////////////////////////////////
//////////////////////////// VCL Graphics Native //////////////////////////////
///////////////////////////////////////////////////////////////////////////////
//
// Java callable software Graphics functions.
//
///////////////////////////////////////////////////////////////////////////////
class VCLGraphicsNative {
    static native int           dup(               int p_id );

    /**
     * VCLGraphics zeroes its id after calling this, so a later dispose or finalize does not free
     * the same id again.
     */
    static native void          free(              int p_id );
    /**
     * VCLGraphics.resetClipArea calls this after setting its Java clip to 0,0,2000,2000.
     */
    static native void          resetClipRegion(   int p_id );
    /**
     * Replaces the whole clip region. VCLGraphics.setClip passes its coordinates with the
     * translation offset added.
     */
    static native void          setClipRegion(     int p_id,
                                                        int x,
                                                        int y,
                                                        int p_width,
                                                        int p_height);
    static native void          setPaintMode(      int p_id );
    static native void          setXORMode(        int p_id, int p_xorColour);
    /**
     * A line colour of 0xFF000000 draws a shape with no border, which is how the fill methods
     * work.
     */
    static native void          setLineColor(      int p_id, int p_lineColour );
    /**
     * A fill colour of 0xFF000000 leaves a shape unfilled, which is how the outline methods work.
     */
    static native void          setFillColor(      int p_id, int p_fillColour );
    static native void          setTextColor(      int p_id, int p_textColour );
    static native void          setFont(           int p_id, int p_vclFont );
    static native void          drawArc(           int p_id, int x, int y, int p_width, int p_height, int p_startAngle, int p_arcAngle );
    /**
     * fillArc uses this only for arcs under 360 degrees. At 360 or more it draws a filled oval
     * instead.
     */
    static native void          drawPie(           int p_id, int x, int y, int p_width, int p_height, int p_startAngle, int p_arcAngle );
    static native void          drawLine(          int p_id, int p_x1, int p_y1, int p_x2, int p_y2);
    /**
     * Serves both drawRect and fillRect, and the line and fill colours set beforehand decide which
     * one results.
     */
    static native void          drawRect(          int p_id, int p_x, int p_y, int p_width, int p_height );
    static native void          drawOval(          int p_id, int p_x, int p_y, int p_width, int p_height );
    static native void          drawPolyLine(      int p_id, int p_x[], int p_y[], int p_nop);
    static native void          drawPolygon(       int p_id, int p_x[], int p_y[], int p_nop);
    static native void          drawRoundedRect(   int p_id, int p_x, int p_y, int p_width, int p_height, int p_arcWidth, int p_arcHeight );
    /**
     * y is the text's top, not its baseline. Example: baseline 20 with ascent 12 arrives here as
     * 8.
     */
    static native void          drawString(        int p_id, int p_x, int p_y, String s);
    /**
     * The font id is 0 when no font is set. VCLFontMetrics throws if the returned id is 0.
     */
    static native int           getFontMetrics(    int p_id, int p_fontId );
    static native String[]      getFontList(       int p_id );

    static native int           getScreenResolution(     int p_id);
    static native int           createBitmap(      int p_id, int x, int y, int p_width, int p_height );
    static native int           createBitmapView(  int p_id, int x, int y, int p_width, int p_height );

    static native void          intersectClipRegion(   int p_id, int p_x, int p_y, int p_width, int p_height );

} ///////////////// end ////////////////
