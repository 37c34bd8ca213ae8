/*
 * Native menu operations addressed by menu handle. Items are named by a short item id and placed
 * by a short position, and submenus are linked to items by their menu handle.
 */
package valnotia.vcltoolkit;

class VCLMenuNative {
    /**
     * Item type bit for checkable items.
     */
    static final short MIB_CHECKABLE = 0x0001;
    static final short MENU_APPEND   = -1;

    static native int create(boolean isMenuBar);
    static native void free(int id);


    static native void addMenuListener(int id, int listenerId);
    static native void removeMenuListener(int id, int listenerId);


    static native void insertItem(int id, short itemId, String label, short type, short position);
    static native void removeItem(int id, short itemId, short position);
    static native short getItemCount(int id);
    /**
     * getItemId maps a position to an item id, and getItemPos does the reverse.
     */
    static native short getItemId(int id, short nposition);
    static native short getItemPos(int id, short nitemId);
    static native void enableItem(int id, short nitemId, boolean enabled);
    static native boolean isItemEnabled(int id, short nitemId);
    static native void setItemText(int id, short nitemId, String text);
    static native String getItemText(int id, short nitemId);
    static native void setPopupMenu(int id, short nitemId, int submenuId);
    static native int getPopupMenu(int id, short nitemId);

}
