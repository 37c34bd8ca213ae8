/*
 * Carries a component and its peer through the AWT event queue. Dispatching asks the peer for its
 * bounds and applies them to the component, and does nothing when the peer or the bounds are null.
 */
package valnotia.vcltoolkit;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.ActiveEvent;

class BoundsEvent extends AWTEvent implements ActiveEvent
{
    Component target;
    VCLComponentPeer peer;

    BoundsEvent( Component target, VCLComponentPeer peer ){
	super( new Integer(127), 0 );
	this.target = target;
	this.peer = peer;
    }

    public void dispatch(){
	if( peer != null ){
	    Rectangle r = peer.getBounds();
	    if(r!=null)
	    target.setBounds( r );
	}
    }
}
