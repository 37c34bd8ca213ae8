/*
 * Dialog peer that shows a modal dialog through the native execute call, wrapped by two hooks, and
 * uses ordinary window visibility for modeless dialogs. During setProperties it also pushes the
 * dialog's title and resizable flag to the native side.
 */
package valnotia.vcltoolkit;

import java.awt.Dialog;
import java.awt.peer.DialogPeer;

public class VCLDialogPeer extends VCLWindowPeer implements DialogPeer
{
    /**
     * Named result codes; the short result of execute is passed to modalDialogStopped widened to
     * int.
     */
    public static final short RET_CANCEL = 0;
    public static final short RET_OK = 1;
    public static final short RET_YES = 2;
    public static final short RET_NO = 3;
    public static final short RET_RETRY = 4;

    public VCLDialogPeer( int nDialogId, Dialog target, VCLToolkit toolkit )
    {
        super(nDialogId, target, toolkit );
    }

    /**
     * For a modal dialog, showing calls execute, and modalDialogStopped runs only after execute
     * returns. Hiding calls endExecute instead of changing visibility.
     */
    public void setVisible( boolean show )
    {
        if(((Dialog)target).isModal())
            if (show)
            {
                modalDialogStarted();
                int modalReturn = VCLDialogNative.execute(id);
                modalDialogStopped(modalReturn);
            }
            else
                VCLDialogNative.endExecute(id);
        else
            super.setVisible( show );
    }

    protected void modalDialogStarted()
    {
        // hook for subclasses
    }

    protected void modalDialogStopped( int ret )
    {
        // hook for subclasses
    }

    public void setResizable( boolean resizable )
    {
        VCLDialogNative.setResizable( this.getID(), resizable );
    }

    public void setTitle( String title )
    {
        VCLDialogNative.setTitle( this.getID(), title );
    }

    /**
     * Runs from init during construction, after the superclass has copied bounds, colors and other
     * state.
     */
    protected void setProperties()
    {
        super.setProperties();
        Dialog dialog = (Dialog)target;
        this.setTitle( dialog.getTitle() );
        setResizable( dialog.isResizable() );
    }
}
