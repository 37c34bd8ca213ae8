/*
 * Mirrors an AWT Choice into a native choice control addressed by choiceId. setProperties copies
 * every item in order before the base properties are applied. Two native listeners, both built on
 * this peer by method name, route native item changes to itemStateChanged and native actions to
 * actionPerformed, which turn them into AWT events. Listener creation and attachment run after
 * super, detachment and release before it.
 */
package valnotia.vcltoolkit;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.peer.ChoicePeer;

public class VCLChoicePeer extends VCLComponentPeer
                           implements ChoicePeer {

    /**
     * Native choice handle; 0 until createInterface sets it, and removeListener skips its native
     * calls while it is 0.
     */
    int choiceId;
    int itemListenerId;
    int actionListenerId;

    public VCLChoicePeer(int win, Choice choice, VCLToolkit toolkit) {
        super(win, choice, toolkit);
    }

    protected void freeInterface() {
        ChoiceNative.free(choiceId);
        super.freeInterface();
    }

    public void add(String item, int index) {
        ChoiceNative.add(choiceId, item, index);
    }

    public void addItem(String item, int index) {
        add(item, index);
    }

    public void remove(int index) {
        ChoiceNative.remove(choiceId, index);
    }

    public void select(int index) {
        ChoiceNative.select(choiceId, index);
    }

    // helper callbacks
    void itemStateChanged(boolean bState, int sData) {
        if (bState) {
            actionPerformed(ChoiceNative.getItem(choiceId, sData));
        }
        postEvent(new ItemEvent((Choice)target, ItemEvent.ITEM_STATE_CHANGED, ChoiceNative.getItem(choiceId, sData), (bState ? ItemEvent.SELECTED : ItemEvent.DESELECTED)));
        if (target != null) {
            ((Choice)target).select(sData);
        }
    }

    void actionPerformed(String actionName) {
        postEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, actionName));
    }

    protected void createInterface() {
        super.createInterface();
        choiceId = ChoiceNative.getInterface(getID());
        if (choiceId == 0) {
            throw new NullPointerException("VCLChoicePeer.createInterface()");
        }
    }

    protected void setProperties(){
        Choice choice = (Choice)target;
        for (int i = 0; i < choice.getItemCount(); i++) {
            this.add(choice.getItem(i), i);
        }
        // Only index 0 is selected natively, whatever item the Choice itself has selected.
        if (choice.countItems() != 0) {
            ChoiceNative.select(choiceId, 0);
        }
        super.setProperties();
    }


    protected void createListener(){
        super.createListener();

        itemListenerId = ItemListenerNative.create(this, "itemStateChanged");
        actionListenerId = ActionListenerNative.create(this, "actionPerformed");

        // Both listeners are created before either is checked, so a failure of the first is only
        // reported after the second is made.
        if ((itemListenerId == 0) || (actionListenerId == 0)){
            throw new NullPointerException("VCLChoicePeer.createListener()");
        }
    }

    protected void addListener(){
        super.addListener();

        ChoiceNative.addItemListener(choiceId, itemListenerId);
        ChoiceNative.addActionListener(choiceId, actionListenerId);
    }

    protected void removeListener(){
        if (choiceId != 0) {
            if (itemListenerId != 0) {
                ChoiceNative.removeItemListener(choiceId, itemListenerId);
            }
            if (actionListenerId != 0) {
                ChoiceNative.removeActionListener(choiceId, actionListenerId);
            }
        }
        super.removeListener();
    }

    protected void deleteListener(){
        ItemListenerNative.free(itemListenerId);
        ActionListenerNative.free(actionListenerId);

        super.deleteListener();
    }

    /**
     * Example: items 30 and 52 pixels wide in a 13-pixel font give 80 by 19; an empty Choice gives
     * 28 by 19.
     */
    public Dimension getMinimumSize() {
        FontMetrics metrics = getFontMetrics(((Choice)target).getFont());
        int maxWidth = 0;

        for (int i = ((Choice)target).getItemCount() - 1; i >= 0; i--){
            maxWidth = Math.max(metrics.stringWidth(((Choice)target).getItem(i)),
                                maxWidth);
        }
        // widest item plus room for the drop-down button, at least 15 pixels high
        return new Dimension(maxWidth + 28,
                             Math.max(metrics.getHeight() + 6,
                                      15));
    }

    public Dimension getPreferredSize() {
    	return getMinimumSize();
    }
};
