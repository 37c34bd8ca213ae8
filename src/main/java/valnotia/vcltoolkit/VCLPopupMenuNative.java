/*
 * Native calls specific to popup menus: creation, separators at a position, a default item, check
 * marks, and execute, which shows the menu for a parent handle at a point and returns a short.
 */
package valnotia.vcltoolkit;

class VCLPopupMenuNative {
    static native int create();

    static native void insertSeparator(int id, short position);
    static native void setDefaultItem(int id, short nitemId);
    static native short getDefaultItem(int id);
    static native void checkItem(int id, short nitemId, boolean checked);
    static native boolean isItemChecked(int id, short nitemId);
    static native short execute(int id, int nparentId, int nx, int ny, int narea,
                                int nanchor, short ngravity);

}
