/*
 * A menu item peer that records every menu peer it was added to and forwards enable and label
 * changes to each one, addressing itself by its registry index.
 */
package valnotia.vcltoolkit;

import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.peer.MenuItemPeer;
import java.util.Vector;

public class VCLMenuItemPeer
    extends  VCLMenuComponentPeer
    implements MenuItemPeer
{
    /**
     * Filled by VCLMenuPeer.addItem; an item added to several menus gets one entry per addition,
     * duplicates included.
     */
    Vector parents = new Vector();

    public VCLMenuItemPeer(MenuItem target)
    {
        this((MenuComponent)target);
    }
    protected VCLMenuItemPeer(MenuComponent target)
    {
        super(target);
    }

    void addParent(VCLMenuComponentPeer parent)
    {
        parents.addElement(parent);
    }
    public void disable()
    {
        setEnabled(false);
    }
    public void enable()
    {
        setEnabled(true);
    }
    public void setEnabled(boolean b)
    {
        // Each parent is cast to VCLMenuPeer, which uses idx as the native item id.
        for(int i = 0; i < parents.size(); i++)
        {
            ((VCLMenuPeer)parents.elementAt(i)).enableItem(idx, b);
        }
    }
    public void setLabel(String label)
    {
        for(int i = 0; i < parents.size(); i++)
        {
            ((VCLMenuPeer)parents.elementAt(i)).setItemText(idx, label);
        }
    }
}
