/*
 * Plain checkbox peer driven by VCLCheckboxPeer: it pushes label and state to a native checkbox
 * handle and relays native item changes back through a StateChanged listener. The native handle is
 * fetched from the window id before the base interface is built and freed after the base is freed;
 * the item listener is created and attached before the base listeners and detached and freed after
 * them, so the two sides run in mirror order.
 */
package valnotia.vcltoolkit;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FontMetrics;

class VCLCheckbox extends VCLComponentPeer
                  implements SetStateSetLabel
{
    int checkboxId;
    private int itemListenerId;
    /**
     * Receives every native item change; VCLCheckboxPeer passes itself here.
     */
    StateChanged stateListener;

    public VCLCheckbox( int window, Checkbox checkboxTarget, VCLToolkit toolkit, StateChanged listener )
    {
        super( window, checkboxTarget, toolkit );
        stateListener = listener;
    }

    protected void freeInterface()
    {
        super.freeInterface();
        VCLCheckboxNative.free(checkboxId);
    }

    protected void createInterface()
    {
        checkboxId = VCLCheckboxNative.getInterface(getID());
        super.createInterface();
    }

    public void setLabel( String label )
    {
        VCLCheckboxNative.setLabel( checkboxId, label == null ? new String( "" ) : label );
    }

    public void setState( boolean state )
    {
        VCLCheckboxNative.setState( checkboxId, state );
    }

    public void itemStateChanged( boolean State, int data ) {
        stateListener.itemStateChanged( State, data );
    }

	public Dimension getMinimumSize() {
	    // Example: a 50-pixel label in a 13-pixel font gives 80 by 21; a null label gives a fixed
	    // 20 by 15.
	    String m_szLabel = ((Checkbox)target).getLabel();
	    if(m_szLabel != null) {
            FontMetrics metrics = getFontMetrics(target.getFont());
            // room for the check mark plus the label, at least 15 pixels high
            return new Dimension(30 + metrics.stringWidth(m_szLabel),
                                 Math.max(metrics.getHeight() + 8,
                                          15));
	    }
	    return new Dimension(20, 15);
	}

	public Dimension getPreferredSize() {
	    return getMinimumSize();
	}
	
    protected void setProperties(){
        super.setProperties();
        Checkbox target=(Checkbox)this.target;
        setLabel(target.getLabel());
        setState(target.getState());
    }
	    
    protected void createListener(){
        // The native listener calls back by the name itemStateChanged, which forwards to
        // stateListener.
        itemListenerId = ItemListenerNative.create(this, "itemStateChanged");
        if (itemListenerId == 0){
            throw new NullPointerException("VCLCheckboxPeer.createListner()");
        }
        super.createListener();
    }   
        
    protected void addListener(){
        VCLCheckboxNative.addItemListener(checkboxId, itemListenerId);
        super.addListener();
    }

    protected void removeListener(){
        super.removeListener();
        VCLCheckboxNative.removeItemListener(checkboxId, itemListenerId);
    }

    protected void deleteListener(){
        super.deleteListener();
        ItemListenerNative.free(itemListenerId);
    }

}
