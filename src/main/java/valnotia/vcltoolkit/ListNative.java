/*
 * Static native bindings for a list control, each taking an int handle as its first argument.
 * getInterface maps one handle to another and free releases it; items are added at an index, read
 * or deleted by index or by a start and end range, and the listener calls pair the list handle
 * with a listener handle like those ItemListenerNative.create and ActionListenerNative.create
 * return.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;

class ListNative {
    static native int getInterface(int list);
    static native void free(int list);

    static native void add(int list, String item, int index);
    static native String getItem(int list, int index);
    static native void delItems(int list, int start, int end);
    static native void deselect(int list, int index);
    static native Dimension getMinimumSize(int list, int rows);
    static native Dimension getPreferredSize(int list, int rows);
    static native int [] getSelectedIndexes(int list);
    static native void makeVisible(int list, int index);
    static native void removeAll(int list);
    static native void select(int list, int index);
    static native void setMultipleMode(int list, boolean multipleModel);

    static native void addItemListener(int list, int itemListener);
    static native void removeItemListener(int list, int itemListener);
    static native void addActionListener(int list, int actionListener);
    static native void removeActionListener(int list, int actionListener);
};
