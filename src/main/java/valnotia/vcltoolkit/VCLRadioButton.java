/*
 * Bridges a java.awt.Checkbox to a native radio button. createInterface fetches the native handle
 * from the component id, and setProperties copies the checkbox label and state into it. The
 * listener hooks create, register, unregister and free a native item listener that calls back into
 * itemStateChanged, which hands each change to stateListener. Sizes are computed in Java from the
 * label's font metrics rather than asked of the native side.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.FontMetrics;

class VCLRadioButton extends VCLComponentPeer implements SetStateSetLabel
{
    /**
     * Zero means no native handle; freeInterface and the listener hooks test for zero before using
     * it.
     */
    int             radioButtonId;  // pointer to a radioButton in the VCL
    int             itemListenerId;
    StateChanged    stateListener;  // is responsible for handling changed state

    // Konstruktor
    public VCLRadioButton(   int id,                    // id of the VCL component
                        java.awt.Checkbox checkbox,     // component
                        VCLToolkit toolkit,             // toolkit of component
                        StateChanged stateListener )    // receives itemStateChanged
    {
        super(id,checkbox,toolkit);

        this.stateListener = stateListener;
    }

    // hilfsfunktionen fuer dispose
    @Override
    protected void freeInterface()
    {
        // Frees only when createInterface obtained a handle, so a peer without one is released
        // with no native call.
        if ( radioButtonId != 0 )
        {
            VCLRadioButtonNative.free( radioButtonId );
        }

        super.freeInterface();
    }

	@Override
	protected void createInterface()
	{
        super.createInterface();

        radioButtonId = VCLRadioButtonNative.getInterface( this.getID() );
        if ( radioButtonId == 0 )
        {
            // A zero handle surfaces as a NullPointerException that propagates out of
            // createInterface.
            throw new NullPointerException( "VCLRadioButtonPeer.createInterface()" );
        }
	}
	
	// SetStateSetLabel
	@Override
	public void setLabel( String label )
	{
        // A null label is replaced by an empty string so the native setter always receives a
        // string object.
        if ( label == null )
        {
            label = new String("");
        }

        VCLCheckboxNative.setLabel( radioButtonId, label );
    }
    
	public void setState( boolean state )
	{
        VCLCheckboxNative.setState( radioButtonId, state );
    }
    
    // handler
    public void itemStateChanged( boolean fSelected, int index )
    {
        // Reached from the native item listener bound in createListener; the selection flag and
        // index are passed on unchanged.
        stateListener.itemStateChanged( fSelected, index );
    }
	
    // ComponentPeer
	@Override
	public Dimension getMinimumSize()
	{
		java.awt.Font awtFont;
		Dimension d;
		FontMetrics fm;

        java.awt.Checkbox checkbox = ( java.awt.Checkbox )target;
        String label = checkbox.getLabel();

        if ( label != null )
        {
            awtFont = this.target.getFont();
            fm = getFontMetrics( awtFont );
            // Width is 30 pixels plus the label width, height is the font height plus 8 but at
            // least 15; a 40-pixel label in a 12-pixel font gives 70 x 20.
            d = new Dimension( 20 + 10 + fm.stringWidth( label ), Math.max( fm.getHeight() + 8, 15 ) );
        }
        else
        {                    
            // Without a label only a fixed 20 x 15 box is reserved.
            d = new Dimension( 20, 15 );
        }
		
		return d;
	}

	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

    @Override
    protected void setProperties()
    {
        super.setProperties();

        java.awt.Checkbox checkbox = ( java.awt.Checkbox )target;
        // The label goes through setLabel, so a null checkbox label also becomes an empty string.
        setLabel( checkbox.getLabel() );
        setState( checkbox.getState() );
    }

    // VCLComponentPeerClass

    protected void createListener()
    {
        super.createListener();

        // The native listener is bound by method name, so renaming itemStateChanged breaks the
        // callback.
        itemListenerId = ItemListenerNative.create( this, "itemStateChanged" );
        if ( itemListenerId == 0 )
        {
            throw new NullPointerException( "VCLCheckboxPeer.createListener()" );
        }
    }
    
    /**
     * Register the item listener at the native radio button
     */
    @Override
    protected void addListener()
    {
        super.addListener();

        if ( radioButtonId != 0 && itemListenerId != 0 )
        {
            VCLCheckboxNative.addItemListener( radioButtonId, itemListenerId );
        }
    }

    /** Hebt die Registrierung des Adapters an der Radio-Button-Peer auf,
     *  bevor die Basisklasse ihre Listener entfernt.
     */
    @Override
    protected void removeListener()
    {
        if ( radioButtonId != 0 && itemListenerId != 0 )
        {
            VCLRadioButtonNative.removeItemListener( radioButtonId, itemListenerId );
        }

        super.removeListener();
    }

    @Override
    protected void deleteListener()
    {
        // Zero means no listener was created, so there is nothing to free.
        if ( itemListenerId != 0 )
        {
            ItemListenerNative.free(itemListenerId);
        }

        super.deleteListener();
    }
}
