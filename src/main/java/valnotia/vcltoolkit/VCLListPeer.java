/*
 * A list peer that forwards item edits and selection changes to a native list box fetched in
 * createInterface. setProperties copies the target's items in order. The listener lifecycle
 * creates native item and action listeners that call back itemStateChanged and actionPerformed by
 * name, attaches them to the box, and later detaches and frees them. The callbacks turn native
 * notifications into ItemEvent and ActionEvent objects posted for the target.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.peer.ListPeer;

public class VCLListPeer
    extends  VCLComponentPeer
    implements ListPeer
{
    /**
     * Native list box handle, zero until createInterface succeeds; freeInterface and
     * removeListener check it before use.
     */
    int listBoxId;
    /**
     * Handles of the native listeners made in createListener; zero means not created.
     */
    int itemListenerId;
    int actionListenerId;

    public VCLListPeer(int id, List target, VCLToolkit toolkit)
    {
        super(id, target, toolkit);
    }
    public void add(String item, int index)
    {
        ListNative.add(listBoxId, item, index);
    }
    public void addItem(String item, int index)
    {
        add(item, index);
    }
    public void clear()
    {
        removeAll();
    }
    public void delItems(int start, int end)
    {
        ListNative.delItems(listBoxId, start, end);
    }
    public void deselect(int index)
    {
        ListNative.deselect(listBoxId, index);
    }
    /**
     * Width fits the fixed 15-character sample string plus 10 pixels per side. Height is lines
     * rows of font height plus 2 per side, so font height 12 with 4 lines gives 52.
     */
    public Dimension getMinimumSize(int lines)
    {
        int   v_spacing = 2 ;
        int   h_spacing = 10 ;


        FontMetrics fontMetrics = getFontMetrics(((List)target).getFont());
        return new Dimension(h_spacing * 2 + fontMetrics.stringWidth("0123456789abcde"),
                             v_spacing * 2 + fontMetrics.getHeight()*lines) ;
    }
    public Dimension getPreferredSize(int lines)
    {
        return getMinimumSize(lines);
    }
    public Dimension minimumSize(int lines)
    {
        return getMinimumSize(lines);
    }
    public Dimension preferredSize(int lines)
    {
        return getPreferredSize(lines);
    }
    public int[] getSelectedIndexes()
    {
        return ListNative.getSelectedIndexes(listBoxId);
    }
    public void makeVisible(int item)
    {
        ListNative.makeVisible(listBoxId, item);
    }
    public void removeAll()
    {
        ListNative.removeAll(listBoxId);
    }
    public void select(int item)
    {
        ListNative.select(listBoxId, item);
    }
    public void setMultipleMode(boolean flag)
    {
        ListNative.setMultipleMode(listBoxId, flag);
    }
    public void setMultipleSelections(boolean multi)
    {
        setMultipleMode(multi);
    }
    /**
     * The native item listener calls this by name. A selection also posts an action event carrying
     * the item text read back from the box; a deselection posts only the item event.
     */
    void itemStateChanged(boolean selected, int index)
    {
        // Post the item event
        postEvent(new ItemEvent( (List) target, ItemEvent.ITEM_STATE_CHANGED, new Integer(index), selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        if (selected)
        {
            // Post the Action event
            actionPerformed(ListNative.getItem(listBoxId, index));
        }
    }
    /**
     * Also called directly by the native action listener, with the item string.
     */
    void actionPerformed(String item)
    {
        postEvent(new ActionEvent( target, ActionEvent.ACTION_PERFORMED, item));
    }
    protected void createInterface()
    {
        super.createInterface();
        listBoxId = ListNative.getInterface(getID());
        if(listBoxId == 0)
        {
            throw new NullPointerException("VCLListPeer.createInterface()");
        }
    }
    protected void freeInterface()
    {
        if(listBoxId != 0)
        {
            ListNative.free(listBoxId);
        }
        super.freeInterface();
    }
    protected void setProperties()
    {
        List l = (List)target;

        String[] items = l.getItems();
        // Each item is added at its own index, so the native order matches the target's.
        for(int i = 0; i < items.length; i++)
        {
            add(items[i], i);
        }

        super.setProperties();
    }
    protected void createListener()
    {
        super.createListener();

        // These strings must stay equal to the callback method names above.
        itemListenerId = ItemListenerNative.create(this, "itemStateChanged");
        actionListenerId = ActionListenerNative.create(this, "actionPerformed");
        // If either handle is zero, creation fails even though the other listener may already
        // exist.
        if(itemListenerId == 0 || actionListenerId == 0)
        {
            throw new NullPointerException("VCLListPeer.createListener()");
        }
    }
    protected void addListener()
    {
        super.addListener();

        ListNative.addItemListener(listBoxId, itemListenerId);
        ListNative.addActionListener(listBoxId, actionListenerId);
    }
    protected void removeListener()
    {
        // Each detach is guarded, so teardown still works after a partial setup.
        if(listBoxId != 0)
        {
            if(itemListenerId != 0)
            {
                ListNative.removeItemListener(listBoxId, itemListenerId);
            }
            if(actionListenerId != 0)
            {
                ListNative.removeActionListener(listBoxId, actionListenerId);
            }
        }

        super.removeListener();
    }
    protected void deleteListener()
    {
        ItemListenerNative.free(itemListenerId);
        ActionListenerNative.free(actionListenerId);

        super.deleteListener();
    }
}
