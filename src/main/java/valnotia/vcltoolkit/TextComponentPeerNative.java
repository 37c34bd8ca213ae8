/*
 * Static native size and maximum text length calls for a text component handle; both size queries
 * take a row count and return a Dimension.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;

public class TextComponentPeerNative {
    static native int getInterface(int win);
    static native void free(int textComponent);

    static native Dimension getMinimumSize(int textComponent, int rows);
    static native Dimension getPreferredSize(int textComponent, int rows);
    static native void setMaxTextLen(int textComponent, int len);

    static native int getMaxTextLen(int textComponent);
};
