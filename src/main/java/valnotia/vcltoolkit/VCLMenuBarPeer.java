/*
 * A menu bar peer whose init, run from the VCLMenuPeer constructor, creates a native menu bar and
 * appends each of the target's menus in order. A menu labelled "-" goes to addSeparator, which
 * VCLMenuPeer leaves empty. Help menus are appended like any other menu.
 */
package valnotia.vcltoolkit;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.peer.MenuBarPeer;

public class VCLMenuBarPeer
    extends  VCLMenuPeer
    implements MenuBarPeer
{
    protected void init(MenuComponent target)
    {
        MenuBar mb = (MenuBar)target;

        // Must be set here, because the VCLMenuPeer constructor attaches its listener to id right
        // after init returns.
        id = VCLMenuBarNative.create();

        if(id == 0)
        {
            throw new NullPointerException("VCLMenuBarPeer()");
        }

        for(int i = 0; i < mb.getMenuCount(); i++)
        {
            Menu submenu = mb.getMenu(i);
            if( "-".equals(submenu.getLabel()) )
            addSeparator();
            else
            addMenu(submenu);
        }
    }
    VCLMenuBarPeer(MenuBar target)
    {
        super(target);
    }
    public void addHelpMenu(Menu m)
    {
        addMenu(m);
    }
    public void addMenu(Menu m)
    {
        addItem(m);
    }
    public void delMenu(int index)
    {
        delItem(index);
    }
}
