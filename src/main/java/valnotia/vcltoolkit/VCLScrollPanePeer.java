package valnotia.vcltoolkit;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.peer.ScrollPanePeer;

/**
 * Scroll pane built from three slave peers: a content window and two scrollbars. Scrolling moves
 * the first child inside the content window.
 */
public class VCLScrollPanePeer extends VCLContainerPeer implements ScrollPanePeer
{
	int scrollPaneId;

    VCLScrollbarPeer  hScrollPeer;
    VCLScrollbarPeer  vScrollPeer;
    VCLContainerPeer  containerPeer;

    final int       SCROLLBAR_WIDTH = 19;
 
    int currentScrollbarWidth = SCROLLBAR_WIDTH;
         
    int containerListenerId;

    int xVal;                  // current x value
    int yVal;                  // current y value
          
    @Override
    protected void init( int parentID, Component target )
    {
        // create slave peers before creating the interface for the listeners can register on the slaves
		containerPeer = new VCLContainerPeer( this.toolkit.createComponent( CONTAINER, "window", WA_SHOW, parentID ),
			null, this.toolkit );

		vScrollPeer = new VCLScrollbarPeer( this.toolkit.createComponent( SIMPLE, "scrollbar",
			WA_VSCROLL | WA_SHOW, parentID ), null, this.toolkit );
        // Scroll callbacks are bound by method name, so the cb_ methods must keep their names.
        vScrollPeer.addAdjustmentListener( new AdjustmentListener( this, "cb_vAdjustmentValueChanged" ) );

		hScrollPeer = new VCLScrollbarPeer( this.toolkit.createComponent( SIMPLE, "scrollbar",
			WA_HSCROLL | WA_SHOW, parentID ), null, this.toolkit );
        hScrollPeer.addAdjustmentListener( new AdjustmentListener( this, "cb_hAdjustmentValueChanged" ) );

		super.init( parentID, target );
    }

    public VCLScrollPanePeer(   int id,     // component id
                                java.awt.Component target,
                                VCLToolkit toolkit )
    {
        super( id, target, toolkit );

        // Lays out the slave peers once and starts both scrollbars with a zero range.
        resized();
        calcScrollbars( 0, 0 );
    }

    // horizontaler scrollbar: callback function
    public void cb_hAdjustmentValueChanged( int id, int value )
    {
        // The other axis keeps its stored value, so moving one scrollbar does not reset the other.
        xVal = value;
        setScrollPosition( xVal, yVal );
    }

    // vertikaler scrollbar: callback function
    public void cb_vAdjustmentValueChanged( int id, int value )
    {
        yVal = value;
        setScrollPosition( xVal, yVal );
    }

    public int getID()
    {
        // Reports the content window's id instead of the pane's own.
        return containerPeer.getID();
    }
    
    // function called each time the peers bounding box or the content has changed
    void resized()
    {
        int hScrollbarHeight = 0;
        int vScrollbarWidth = 0;
        // scrollbars are always shown
        int scrollbarBehavior = 1;

        // get the scrollpanes size
		Rectangle pos = getBounds();

        // get scrolled components size
        Rectangle rectChild;
        if ( containerPeer.countChildren() > 0 )
        {
            // get the first child only, as we do not expect more children
            rectChild = VCLComponentNative.getPosSize( containerPeer.getChild( 0 ) );
		}
		else
		{
			rectChild = new Rectangle();
        }

        // scrollbarBehavior is fixed at 1, so only case 1 runs here.
        switch( scrollbarBehavior )
        {
            case 0:
            {
                // Example: pane 100 x 100, child 90 x 110. The first pass gives vertical 19 and
                // horizontal 0. In the second pass, 100 < 110 keeps the vertical bar, and 100 - 19
                // = 81 < 90 adds the horizontal bar.
                vScrollbarWidth = pos.height < rectChild.height ? SCROLLBAR_WIDTH : 0;
                hScrollbarHeight = pos.width < rectChild.width ? SCROLLBAR_WIDTH : 0;

                // if the second scrollbar appears, the space for the content shrinks,
                // so the first scrollbar may become necessary as well
                vScrollbarWidth = ((pos.height - hScrollbarHeight) < rectChild.height) ? SCROLLBAR_WIDTH : 0;
                hScrollbarHeight = ((pos.width - vScrollbarWidth) < rectChild.width) ? SCROLLBAR_WIDTH : 0;

                break;
            }

            case 1:             // show scrollbars
            {
                vScrollbarWidth = SCROLLBAR_WIDTH;
                hScrollbarHeight = SCROLLBAR_WIDTH;

                break;
            }

            case 2:             // never show them
            {
                break;
            }
        }

        // The bars run along the bottom and right edges. The content window gets the pane size
        // minus that space, so a 200 x 150 pane gives a 181 x 131 window.
        hScrollPeer.setBounds( 0, pos.height - hScrollbarHeight, pos.width - vScrollbarWidth, hScrollbarHeight - 4 );
        vScrollPeer.setBounds( pos.width - vScrollbarWidth, 0, vScrollbarWidth - 4, pos.height - hScrollbarHeight );
        containerPeer.setBounds( 0, 0, pos.width - vScrollbarWidth, pos.height - hScrollbarHeight );

        // A bar with no reserved space is hidden.
        hScrollPeer.setVisible( hScrollbarHeight > 0 );
		vScrollPeer.setVisible( vScrollbarWidth > 0 );
	
        containerPeer.setVisible( true );
    }

    private void calcScrollbars( int xSize, int ySize)
    {
        Rectangle rectChild;
    
        if ( containerPeer.countChildren() > 0 )
        {
		    rectChild = VCLComponentNative.getPosSize( containerPeer.getChild( 0 ) );
        }
		else
		{
			rectChild = new Rectangle();
        }
        
        Rectangle r = containerPeer.getBounds();

		hScrollPeer.setLineIncrement( 1 );
		// A page step is 90% of the visible window, but at least 1 so a tiny or empty window still
		// pages. A width of 181 gives 162.
		hScrollPeer.setPageIncrement( Math.max( ( int )( r.width  * 0.9 ), 1 ) );
        // The range comes from the arguments, not from the child; the constructor passes 0, 0.
        hScrollPeer.setMaximum( xSize );
        hScrollPeer.setVisibleAmount( r.width );
        hScrollPeer.invalidate();
		
		vScrollPeer.setLineIncrement( 1 );
		vScrollPeer.setPageIncrement( Math.max( ( int )( r.height * 0.9 ), 1 ) );
		vScrollPeer.setMaximum( ySize );
        vScrollPeer.setVisibleAmount( r.height );
        vScrollPeer.invalidate();
    }

    public void childResized( int xSize, int ySize )
    {
        resized();
        calcScrollbars( xSize, ySize );
    }

    /**
     * Both getters return the fixed constant, even when resized reserved no space.
     */
    public int getHScrollbarHeight()
    {
        return SCROLLBAR_WIDTH;
    }

    public int getVScrollbarWidth()
    {
        return SCROLLBAR_WIDTH;
    }

    public void setScrollPosition( int xVal, int yVal )
    {
        // reset the childs bounds to the new scroll position
        this.xVal = xVal;
        this.yVal = yVal;

        hScrollPeer.setValue( xVal );
        vScrollPeer.setValue( yVal );

        resized();                                      // place the scrollbars

		if ( containerPeer.countChildren() > 0 )        // only if we have a child
		{
			// The child moves up and left by the offset and keeps its size, so scrolling shows its
			// hidden parts. Offset 30 gives x -30.
			Rectangle rectChild = VCLComponentNative.getPosSize( containerPeer.getChild( 0 ) );
			VCLComponentNative.setPosSize(
                containerPeer.getChild( 0 ),            // child
                -xVal, -yVal,                           // pos at top left corner
                rectChild.width, rectChild.height,      // size of the child
                POSSIZE_POSSIZE );
        }
	}
  
	/**
	 * The orientation of adj chooses which slave scrollbar receives the value.
	 */
	public void setUnitIncrement(  java.awt.Adjustable adj, int value )
    {
        ( adj.getOrientation() == java.awt.Scrollbar.HORIZONTAL ?
            hScrollPeer : 
            vScrollPeer ).setUnitIncrement( value );
	}  

	public void setValue( java.awt.Adjustable adj, int value )
    {
        ( adj.getOrientation() == java.awt.Scrollbar.HORIZONTAL ? 
            hScrollPeer :
            vScrollPeer ).setValue( value );
	}  
    
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }
    
}
