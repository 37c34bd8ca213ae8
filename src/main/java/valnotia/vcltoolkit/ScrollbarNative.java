/*
 * Static native bindings for a scrollbar, each keyed by an int handle as its first argument.
 * Value, line and page increments, maximum, visible amount and orientation are plain ints with
 * setter and getter pairs, setValues sets minimum, value, visible amount and maximum in one call,
 * and adjustment listeners are attached and detached by their own int handle.
 */
package valnotia.vcltoolkit;

class ScrollbarNative {
    static native int getInterface(int scrollbar);
    static native void free(int scrollbar);

    static native void setLineIncrement(int scrollbar, int l);
    static native int getLineIncrement(int scrollbar);
    static native void setPageIncrement(int scrollbar, int l);
    static native int getPageIncrement(int scrollbar);
    static native void setValues(int scrollbar, int min, int value, int visible, int max);
    static native void setValue(int scrollbar, int value);
    static native int getValue(int scrollbar);
    static native void setMaximum(int scrollbar, int value);
    static native int getMaximum(int scrollbar);
    static native void setVisible(int scrollbar, int value);
    static native int getVisible(int scrollbar);

    static native void setOrientation(int scrollbar, int value);
    static native int getOrientation(int scrollbar);

    static native void addAdjustmentListener(int scrollbar, int listener);
    static native void removeAdjustmentListener(int scrollbar, int listener);
};
