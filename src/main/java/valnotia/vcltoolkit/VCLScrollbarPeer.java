/*
 * Backs a java.awt.Scrollbar, or an internal scrollbar with no target, with a native scrollbar
 * handle. createInterface obtains the handle from the component id, setProperties pushes
 * orientation, increments and range from the target, and most getters and setters forward to
 * ScrollbarNative with that handle. When a target exists, a native adjustment listener calls
 * adjustmentValueChanged, which posts an AdjustmentEvent and an old-style Event whose kind comes
 * from the step between oldVal and the new value.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.peer.ScrollbarPeer;

//------ VCLScrollBarPeer ----------------------------------------------------
public class VCLScrollbarPeer extends VCLComponentPeer implements ScrollbarPeer
{
    int         scrollBarId;    // pointer to a scrollBar in the VCL
    /**
     * oldVal changes in setValue and after each adjustment; adjustmentValueChanged compares against
     * it to classify the step.
     */
    int         oldVal;
    AdjustmentListener adjustmentListener;      // only created if target != null


    // Konstruktor

    public VCLScrollbarPeer( java.awt.Scrollbar target, VCLToolkit toolkit )
    {
        // Creates the native scrollbar with a horizontal or vertical flag from the target's
        // orientation, so the target must not be null here.
        this( toolkit.createComponent( SIMPLE, "scrollbar",
            target.getOrientation() == Scrollbar.HORIZONTAL ?
                WA_HSCROLL : WA_VSCROLL, target ), target, toolkit );

	}

    /**
     * Takes an already created native component; VCLScrollPanePeer passes a null target this way,
     * which turns off the peer's own adjustment listener hooks below.
     */
    public VCLScrollbarPeer( int scrollbarId, java.awt.Scrollbar target, VCLToolkit toolkit )
    {
        super( scrollbarId, target, toolkit );
    }

    // hilfsfunktionen fuer dispose
    @Override
    protected void freeInterface()
    {
        if ( scrollBarId != 0 )
        {
            ScrollbarNative.free( scrollBarId );
        }

        super.freeInterface();
    }
	
	@Override
	protected void createInterface()
	{
		super.createInterface();
        scrollBarId = ScrollbarNative.getInterface( this.getID() );
        if ( scrollBarId == 0 )
        {
            // A zero handle surfaces as a NullPointerException that propagates out of
            // createInterface.
            throw new NullPointerException( "VCLScrollBarPeer.createInterface()" );
        }
	}

    public void adjustmentValueChanged( int value )
    {
         // The AdjustmentEvent is always marked TRACK, whatever the size of the step.
         postEvent( new AdjustmentEvent( ( java.awt.Adjustable )target, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
             AdjustmentEvent.TRACK, value ) );

        if ( target != null )
        {
            int intEventId = 0;

            // The step is compared with the native line increment first, then the page increment;
            // with oldVal 10 and line increment 1, value 9 gives SCROLL_LINE_UP and value 11
            // SCROLL_LINE_DOWN. If both increments are equal, the line kinds win.
            if ( oldVal - value == ScrollbarNative.getLineIncrement( scrollBarId ) )
            {
                intEventId = java.awt.Event.SCROLL_LINE_UP;
            }
            else if ( value - oldVal == ScrollbarNative.getLineIncrement( scrollBarId ) )
            {
                intEventId = java.awt.Event.SCROLL_LINE_DOWN;
            }
            else if ( oldVal - value == ScrollbarNative.getPageIncrement( scrollBarId ) )
            {
                intEventId = java.awt.Event.SCROLL_PAGE_UP;
            }
            else if ( value - oldVal == ScrollbarNative.getPageIncrement( scrollBarId ) )
            {
                intEventId = java.awt.Event.SCROLL_PAGE_DOWN;
            }
            else
            {
                // Any other step, including zero, is reported as SCROLL_ABSOLUTE.
                intEventId = java.awt.Event.SCROLL_ABSOLUTE;
            }

            target.postEvent( new java.awt.Event( target, intEventId, new Integer( value ) ) );
            // The next callback then classifies its step relative to this value.
            oldVal = value;
        }
    }


	protected void setProperties()
	{
        super.setProperties();

        java.awt.Scrollbar scrlBar = ( java.awt.Scrollbar )target;
        // The native orientation flag is 256 for horizontal and 512 otherwise, as at creation.
        ScrollbarNative.setOrientation( scrollBarId, scrlBar.getOrientation() == Scrollbar.HORIZONTAL ?
            WA_HSCROLL : WA_VSCROLL );

        setLineIncrement( scrlBar.getLineIncrement() );
        setPageIncrement( scrlBar.getPageIncrement() );
        // Value, visible amount, minimum and maximum go to the native side in one call.
        setValues( scrlBar.getValue(), scrlBar.getVisible(), scrlBar.getMinimum(), scrlBar.getMaximum() );
	}

    protected void createListener()
    {
        super.createListener();
        // Only a peer with a target gets its own adjustment listener; the scroll pane's scrollbars
        // get the pane's listeners through addAdjustmentListener instead.
        if ( target != null )
        {
            adjustmentListener = new AdjustmentListener(this, "adjustmentValueChanged");
        }
    }

    protected void addListener()
    {
        super.addListener();
        if ( target != null )
        {
            addAdjustmentListener( adjustmentListener );
        }
    }

    protected void removeListener()
    {
        if ( target != null )
        {
            removeAdjustmentListener( adjustmentListener );
        }

        super.removeListener();
    }
    
    protected void deleteListener()
    {
        adjustmentListener = null;
        
		super.deleteListener();
	}


    // ScrollBarPeer/VCLScrollbar-interface


	public void setLineIncrement( int increment )
	{
        // Line and unit increment are the same native setting, as are page and block increment
        // below.
        setUnitIncrement( increment );
    }

    public void addAdjustmentListener( AdjustmentListener listener )
    {
        // Only the listener's native id is registered, so the listener must already exist.
        ScrollbarNative.addAdjustmentListener( scrollBarId, listener.id );
    }
    
    public void removeAdjustmentListener( AdjustmentListener listener )
    {
        ScrollbarNative.removeAdjustmentListener( scrollBarId, listener.id );
    }

    public int getUnitIncrement()
    {
        return ScrollbarNative.getLineIncrement( scrollBarId );
    }

    public void setUnitIncrement( int unitIncrement )
    {
        ScrollbarNative.setLineIncrement( scrollBarId, unitIncrement );
    }

    public int getBlockIncrement()
    {
        return ScrollbarNative.getPageIncrement( scrollBarId );
    }

    public void setBlockIncrement( int blockIncrement )
    {
        ScrollbarNative.setPageIncrement( scrollBarId, blockIncrement );
    }

    public void setPageIncrement( int pageIncrement )
    {
        setBlockIncrement( pageIncrement );
    }
    public int getValue()
    {
        return ScrollbarNative.getValue( scrollBarId );
    }
    
    public int getMaximum()
    {
        return ScrollbarNative.getMaximum( scrollBarId );
    }

    public void setMaximum( int maximumValue )
    {
        ScrollbarNative.setMaximum( scrollBarId, maximumValue );
    }

	public void setValue( int value )
	{
        ScrollbarNative.setValue( scrollBarId, value );
        // Reading oldVal back from the native scrollbar keeps it equal to the value the native
        // side actually holds.
        oldVal = ScrollbarNative.getValue( scrollBarId );
    }
    
	public int  getMinimum()
	{
        // The minimum is reported as 0 without asking the native scrollbar.
        return 0;
    }
	
    public void setMinimum(int minimumValue) {
    }
    
	public int getVisibleAmount()
	{
        return ScrollbarNative.getVisible( scrollBarId );
    }

	public void setVisibleAmount( int visibleAmount )
	{
        ScrollbarNative.setVisible( scrollBarId, visibleAmount );
    }
    
	public void setValues( int value, int visibleAmount, int minimumValue, int maximumValue )
	{
        ScrollbarNative.setValues( scrollBarId, value, visibleAmount, minimumValue, maximumValue );
    }

    public void setOrientation( int orientation )
    {
        // Only VERTICAL selects the vertical flag; any other value selects horizontal.
        ScrollbarNative.setOrientation( scrollBarId, orientation == Scrollbar.VERTICAL ?
            WA_VSCROLL : WA_HSCROLL );
     }

	public int getOrientation()
     {
        return ScrollbarNative.getOrientation( scrollBarId );
    }

	// ComponentPeer
	@Override
	public Dimension getMinimumSize()
	{
		// Fixed sizes: 15 pixels across the scroll direction and 50 along it.
		if ( ((java.awt.Scrollbar)target).getOrientation() == Scrollbar.VERTICAL )
		{
			return new Dimension( 15, 50 );
		}
		else
		{
			return new Dimension( 50, 15 );
		}
	}

	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}
}
