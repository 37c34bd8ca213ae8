/*
 * The base for native-backed menus. The constructor first calls the subclass's init, which must
 * set id to a native menu handle and may add items. It then creates a native menu listener naming
 * the cb_ methods and attaches it to that menu. addItem appends an item using its registry index
 * as the native item id, records this menu as its parent and links submenus as popups. cb_selected
 * turns a chosen item into posted action events. dispose frees the listener and finalize frees the
 * menu.
 */
package valnotia.vcltoolkit;

import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.peer.MenuPeer;

public abstract class VCLMenuPeer
    extends  VCLMenuItemPeer
    implements MenuPeer
{
    /**
     * Native menu handle set by init; when it is zero, finalize frees nothing.
     */
    int id;
    int listenerId;
    protected abstract void init(MenuComponent target);
    protected VCLMenuPeer(MenuComponent target)
    {
        super(target);
        // Called from this constructor, so a subclass's own field initializers have not run yet
        // when init executes.
        init(target);
        listenerId = VCLMenuListenerNative.create(this, "cb_highlighted", "cb_selected", "cb_activated", "cb_deactivated");
        if(listenerId == 0)
        {
            throw new NullPointerException("VCLMenuPeer()");
        }
        VCLMenuNative.addMenuListener(id, listenerId);
    }
    public void cb_highlighted(int menuId, int itemId)
    {
    }
      public void cb_selected(int menuId, int itemId)
    {

    // Posts two action events carrying the item text: one for this menu's target and one for the
    // item peer found in the registry by itemId. The lookup works because addItem registered each
    // peer's idx as its native item id.
    ActionEvent e1 = new ActionEvent(target, ActionEvent.ACTION_PERFORMED, VCLMenuNative.getItemText(id, ( short )itemId));
    ((VCLToolkit) Toolkit.getDefaultToolkit()).getSystemEventQueueImpl().postEvent(e1);

    VCLMenuComponentPeer xComponentPeer = ( VCLMenuItemPeer )VCLMenuComponentPeer.hashtable.get( new Integer(itemId)) ;
    ActionEvent e2 = new ActionEvent(xComponentPeer.target, ActionEvent.ACTION_PERFORMED, VCLMenuNative.getItemText(id, ( short )itemId));
    ((VCLToolkit) Toolkit.getDefaultToolkit()).getSystemEventQueueImpl().postEvent(e2);

    }
    public void cb_activated(int menuId, int itemId)
    {
    }
      public void cb_deactivated(int menuId, int itemId)
    {
    }
      public void dispose()
    {
        // Remove the native listener
        if(listenerId != 0)
        {
            VCLMenuListenerNative.free(listenerId);
            // Zeroing the handle makes a second dispose do nothing.
            listenerId = 0 ;
        }
    }
    public void finalize()
    {
        if(id != 0)
        {
            VCLMenuNative.free(id);
        }
    }
    public void addItem(MenuItem menuItem)
    {
        // addNotify creates the item's peer, so getPeer below returns it.
        menuItem.addNotify();
        VCLMenuItemPeer peer = (VCLMenuItemPeer)menuItem.getPeer();
        // Using the current count as the position places items after the existing ones, in call
        // order.
        short position = getItemCount() ;
        // Insert the item native
        VCLMenuNative.insertItem(id, peer.idx, menuItem.getLabel(), ( short )0, position ) ;

        peer.addParent(this);
        if(peer instanceof VCLMenuPeer)
        {
            VCLMenuPeer submenu = (VCLMenuPeer)peer;
            // A submenu becomes the popup of its own item, linked through the submenu's native
            // handle.
            VCLMenuNative.setPopupMenu(id, submenu.idx, submenu.id) ;
        }
    }
    public void addSeparator()
    {
        // Separators are ignored here
    }
    public void delItem(int index)
    {
        // index is the item's slot; its item id is looked up there.
        VCLMenuNative.removeItem(id, VCLMenuNative.getItemId(id, ( short )index), ( short )index) ;
    }
    /**
     * idx is the item's registry index, which serves as its native item id.
     */
    void enableItem(short idx, boolean b)
    {
        VCLMenuNative.enableItem(id, idx, b);
    }
    void setItemText(short idx, String s)
    {
        VCLMenuNative.setItemText(id, idx, s);
    }
    protected short getItemCount()
    {
        return VCLMenuNative.getItemCount(id) ;
    }
}
