/*
 * Extends the component peer with a second native handle for the container side, made from the
 * component handle inside createInterface. Each lifecycle hook calls the superclass and also
 * handles the container listener. That listener's callbacks turn native add and remove notices
 * into ContainerEvents by looking the child up in the shared componentTable. Teardown detaches the
 * container listener before the component listeners, and frees the container handle before the
 * component interface.
 */
package valnotia.vcltoolkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.peer.ContainerPeer;

public class VCLContainerPeer extends VCLComponentPeer implements ContainerPeer {
    int containerId;
    int containerListenerId;

    boolean stopPaint = false;

    /**
     * Runs inside the superclass init, so containerId is set before addListener uses it.
     */
    protected void createInterface()
    {
        super.createInterface();
        containerId = VCLContainerNative.createByComponent( getID() );
    }

    protected void createListener()
    {
        super.createListener();
        containerListenerId = VCLContainerListenerNative.create( this, "cb_componentAdded", "cb_componentRemoved" );
        // A zero handle aborts construction, just as a failed component listener does.
        if ( containerListenerId == 0 )
            throw new NullPointerException( "VCLContainerPeer.createListener()" );
    }

    protected void addListener()
    {
        super.addListener();
        VCLContainerNative.addContainerListener( containerId, containerListenerId );
    }

    protected void removeListener()
    {
        if ( containerId != 0 && containerListenerId != 0 )
            VCLContainerNative.removeContainerListener( containerId, containerListenerId );
        super.removeListener();
    }

    protected void deleteListener()
    {
        VCLContainerListenerNative.free( containerListenerId );
        super.deleteListener();
    }

    /**
     * containerId is reset to 0 so later guards on it treat the container as gone.
     */
    protected void freeInterface()
    {
        VCLContainerNative.free( containerId );
        containerId = 0;
        super.freeInterface();
    }

    /**
     * Dialog control is enabled only after init has finished, when the container handle already
     * exists.
     */
    public VCLContainerPeer( int id, Component target, VCLToolkit toolkit )
    {
        super( id, target, toolkit );
        VCLContainerNative.enableDialogControl( this.containerId, true );
    }

    public void beginValidate()
    {
    }

    public void endValidate()
    {
    }

    public java.awt.Insets insets()
    {
        return getInsets();
    }

    public void cb_componentAdded( int nativeId )
    {
        // A child missing from componentTable, or a target that is not a Container, produces no
        // event. The local target is the child, while super.target is this container.
        Component target = (Component)VCLComponentPeer.componentTable.get( new Integer( nativeId ) );
        if ( target != null )
            if ( super.target instanceof java.awt.Container )
                postEvent( new ContainerEvent( (Container)super.target, ContainerEvent.COMPONENT_ADDED, target ) );
    }

    public void cb_componentRemoved(int nativeId)
    {
        Component target = (Component)VCLComponentPeer.componentTable.get(new Integer(nativeId));
        if (target != null)
            if (super.target instanceof java.awt.Container)
                postEvent( new ContainerEvent((Container)super.target, ContainerEvent.COMPONENT_REMOVED, target));
    }

    public int getChild(int index)
    {
        return VCLContainerNative.getChild(this.containerId, index);
    }

    public int countChildren()
    {
        return VCLContainerNative.countChildren(this.containerId);
    }
}
