/*
 * Peer for an AWT Button backed by a native button. createInterface derives the button handle from
 * the component's window id, setProperties pushes the Button's label to it, and a native action
 * listener built on this peer with the method name cb_actionPerformed turns each native action
 * into an ActionEvent and a MouseEvent. Listener steps wrap the base-class ones: creation and
 * attachment run after super, detachment and release before it.
 */
package valnotia.vcltoolkit;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ButtonPeer;

class VCLButtonPeer extends VCLComponentPeer
                    implements ButtonPeer {

    /**
     * Native button handle; 0 until createInterface sets it, and freeInterface and removeListener
     * skip their native calls while it is 0.
     */
    int buttonId;
    int actionListenerId;

    public VCLButtonPeer(int win, Button abutton, VCLToolkit toolkit) {
        super(win, abutton, toolkit);
    }

    public void setLabel(String label) {
        VCLButtonNative.setLabel(buttonId, label);
    }

    protected void createInterface() {
        super.createInterface();
        buttonId = VCLButtonNative.getInterface(getID());
        if (buttonId == 0) {
            throw new NullPointerException("VCLButtonPeer.createInterface()");
        }
    }

    protected void freeInterface() {
        if (buttonId != 0) {
            VCLButtonNative.free(buttonId);
        }
        super.freeInterface();
    }

    // Helper Callbacks
    public void cb_actionPerformed(String actionName) {
        // The command string is the Button's current label; the actionName passed in by the native
        // listener is not used.
        postEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, ((Button)target).getLabel()));
        // A MOUSE_CLICKED event at 0,0 with a click count of 0 follows every action.
        postEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 0,
                                 false));
    }

    // Setter & Getter
    protected void setProperties(){
        super.setProperties();
        setLabel(((Button)target).getLabel());
    }

    protected void createListener() {
        super.createListener();
        actionListenerId = ActionListenerNative.create(this, "cb_actionPerformed");
        if (actionListenerId == 0) {
            throw new NullPointerException("VCLButtonPeer.createListener()");
        }
    }

    protected void addListener() {
        super.addListener();
        VCLButtonNative.addActionListener(buttonId, actionListenerId);
    }

    protected void removeListener() {
        if (buttonId != 0 && actionListenerId != 0) {
            VCLButtonNative.removeActionListener(buttonId, actionListenerId);
        }
        super.removeListener();
    }

    protected void deleteListener() {
        ActionListenerNative.free(actionListenerId);
        super.deleteListener();
    }

    /**
     * Example: a label 40 pixels wide in a font 13 pixels high gives 54 by 21.
     */
    public Dimension getMinimumSize() {
        FontMetrics metrics = getFontMetrics(((Button)target).getFont());
        // label width/height plus space for the button frame
        return new Dimension(metrics.stringWidth(((Button)target).getLabel()) + 14,
                             metrics.getHeight() + 8);
    }

    public Dimension getPreferredSize() {
    	return getMinimumSize();
    }
};
