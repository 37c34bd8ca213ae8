/*
 * A popup menu peer whose init, run from the VCLMenuPeer constructor, creates a native popup menu
 * and adds the target's items in order. Items labelled "-" become native separators. show opens
 * the menu over the component that received the event.
 */
package valnotia.vcltoolkit;

import java.awt.Component;
import java.awt.Event;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.peer.PopupMenuPeer;

public class VCLPopupMenuPeer
    extends  VCLMenuPeer
    implements PopupMenuPeer
{
    public VCLPopupMenuPeer(Menu target)
    {
        super(target);
    }
    protected void init(MenuComponent target)
    {
        Menu m = (Menu)target;

        id = VCLPopupMenuNative.create();


        if(id == 0)
        {
            throw new NullPointerException("VCLPopupMenuPeer()");
        }

        for(int i = 0; i < m.getItemCount(); i++)
        {
            MenuItem mi = m.getItem(i);
            if( "-".equals(mi.getLabel()) )
                addSeparator() ;
            else
                addItem(mi);
        }
    }
    public void show(Event e)
    {
        VCLComponentPeer peer = (VCLComponentPeer)((Component)e.target).getPeer();
        // Passes the event component's handle and the event coordinates; the area, anchor and
        // gravity arguments are zero.
        VCLPopupMenuNative.execute(id, peer.getID(), e.x, e.y, 0, 0, ( short )0);
    }
    public void addSeparator()
    {
        // Separators are appended at the current item count and take no item id, so they have no
        // registry entry.
        VCLPopupMenuNative.insertSeparator(id, getItemCount());
    }
}
