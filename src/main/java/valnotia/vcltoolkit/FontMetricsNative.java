/*
 * Native queries on a font-metrics handle: its font handle, leading, ascent, descent and height,
 * and the widths of one char, of each char from first to last, or of a whole string.
 * stringWidthArray also takes an int array, and free releases the handle.
 */
package valnotia.vcltoolkit;

/* package */
class FontMetricsNative
{
    static native void free( int pFontMetricsNative );
    static native int getFont( int pFontMetricsNative );
    static native int getLeading( int pFontMetricsNative );
    static native int getAscent( int pFontMetricsNative );
    static native int getDescent( int pFontMetricsNative );
    static native int getHeight( int pFontMetricsNative );
    static native int charWidth( int pFontMetricsNative,
				 char ch );
    static native int[] charWidths( int pFontMetricsNative,
				     short first,
				     short last );
    static native int stringWidth( int pFontMetricsNative,
				   String s );
    static native int stringWidthArray( int pFontMetricsNative,
				   String s,
				   int charWidths[] );
}
