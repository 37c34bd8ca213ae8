/*
 * Static native bindings for a generic component keyed by an int handle. They cover enablement,
 * visibility, font, cursor and colors, position and size through setPosSize with a short flags
 * value and getPosSize, size queries and calcAdjustedSize for a requested width and height, focus,
 * invalidation and release. Each listener kind has an add and remove pair taking a listener
 * handle, such as the one VCLComponentListenerNative.create returns.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

class VCLComponentNative {
    static native Point getLocationOnScreen(int component);
    static native void setEnable(int component, boolean aFlag);
    static native void setVisible(int component, boolean aFlag);
    /**
     * setFont has two overloads, one taking an int handle and one taking an AWT Font.
     */
    static native void setFont(int component, int aFont);
    static native void setCursor(int component, int aCursor);
    static native void setBackground(int component, int aColor);
    static native void setForeground(int component, int aColor);
    static native void setFont(int component, Font aFont);
    static native void setPosSize(int component, int xpos, int ypos, int width, int height, short flags);
    static native void setFocus(int component);
    static native Insets getInsets(int component);
    static native Dimension getPreferredSize(int component);
    static native Dimension getMinimumSize(int component);
    static native Dimension calcAdjustedSize(int component, int nW, int nH);
    static native Rectangle getPosSize(int component);

    static native void addPaintListener(int component, int listener);
    static native void addKeyListener(int component, int listener);
    static native void addComponentListener(int component, int listener);
    static native void addMouseListener(int component, int listener);
    static native void addMouseMotionListener(int component, int listener);
    static native void addFocusListener(int component, int listener);

    static native void removePaintListener(int component, int listener);
    static native void removeKeyListener(int component, int listener);
    static native void removeComponentListener(int component, int listener);
    static native void removeMouseListener(int component, int listener);
    static native void removeMouseMotionListener(int component, int listener);
    static native void removeFocusListener(int component, int listener);

    static native void free(int component);

    static native int createDevice(int component);

    /**
     * The first invalidate overload takes a rectangle as x, y, width and height; the second takes
     * only the handle.
     */
    static native void invalidate(int component, int x, int y, int width, int height);
    static native void invalidate(int component);
    static native void dispose(int component);
    static native int getVclToolkit(int component);
};
