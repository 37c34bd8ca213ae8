/*
 * Native bitmap handle built from bytes, width and height, and read back as size and bytes.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;

class VCLBitmap {
    static native int create(byte [] data, int width, int height);
    static native void free(int bitmap);
    static native Dimension getSize(int bitmap);
    static native byte [] getData(int bitmap);
};
