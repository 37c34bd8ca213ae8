/*
 * Peer for an AWT Frame that sends the frame's title and menu bar to the native top window through
 * the inherited windowId. When the target has no font, background or foreground, it gets Dialog
 * plain 12, white or black. Each such default is written to both the target and this peer, so
 * later reads from the target return a value that matches what is drawn. The minimum size depends
 * on whether a menu bar is present, and the preferred size is the same as the minimum.
 */
package valnotia.vcltoolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.peer.FramePeer;

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// VCL Frame Peer ///////////////////////////////
///////////////////////////////////////////////////////////////////////////////
//
// Window with title bar, border etc.
//
///////////////////////////////////////////////////////////////////////////////
public
class VCLFramePeer
        extends
            VCLWindowPeer
        implements
            FramePeer
{
                        ////////////// variables

    boolean                 menuSet;

                        ////////////// Constructor

    public
    VCLFramePeer( int               p_id,
                  Frame             p_target,
                  VCLToolkit   p_toolkit )
    {
        super(      p_id,
                    p_target,
                    p_toolkit );
    }

                        ////////////// OVERRIDDEN METHODS

    protected void    setProperties()
    {
        // Title and menu bar are pushed before the inherited properties are applied.
        Frame           frame = (Frame)this.target;
        this.setTitle( frame.getTitle() );
        this.setMenuBar( frame.getMenuBar() );

        super.setProperties();

        // The default is set on the target as well as on the peer, so target.getFont() no longer
        // returns null.
        if ( this.target.getFont() == null )
        {
            Font        f = new Font("Dialog", Font.PLAIN, 12);

            this.target.setFont( f );
            super.setFont( f );
        }
        if ( this.target.getBackground() == null )
        {
            this.target.setBackground(Color.white);
            super.setBackground(Color.white);
        }
        if ( this.target.getForeground() == null )
        {
            this.target.setForeground(Color.black);
            super.setForeground(Color.black);
        }
    }

public void setIconImage(Image im)    { }

public void setMenuBar(MenuBar mb)
{
        // A null menu bar makes no native call, so any menu bar set earlier stays in place.
        if ( mb != null )
        {
            // addNotify creates the menu bar's peer, which getPeer reads on the next line.
            mb.addNotify();
            // The peer must be a VCLMenuBarPeer, otherwise the cast throws. Its id is what the
            // native side attaches to the window.
            VCLMenuPeer   mp = (VCLMenuBarPeer)mb.getPeer();

            VCLTopWindowNative.setMenuBar( super.windowId, mp.id );

            this.menuSet = true;
        }
}

public void setResizable(boolean resizeable)    { }
public void setTitle(String title)
{
        VCLTopWindowNative.setTitle( super.windowId, title );
}
/**
 * Example: without a menu bar the result is 30 by 30, and with a menu bar it is 30 by 45.
 */
public Dimension getMinimumSize()
{
                            //  Extra height when a menu bar is present

        int         mh = 30;
        MenuBar     mb = ((Frame)this.target).getMenuBar();
        if ( mb != null ) mh += 15;

        return new Dimension( 30, mh );
}
public Dimension getPreferredSize() { return this.getMinimumSize(); }
} ///////////////// end ////////////////
