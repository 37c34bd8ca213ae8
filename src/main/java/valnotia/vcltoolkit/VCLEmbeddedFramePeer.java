/*
 * Frame peer for an embedded frame. Window listeners are never attached or removed, and icon, menu
 * bar, resizable and title calls are ignored.
 */
package valnotia.vcltoolkit;

import java.awt.Image;
import java.awt.MenuBar;
import java.awt.peer.FramePeer;

public class VCLEmbeddedFramePeer extends VCLFramePeer implements FramePeer
{
    public VCLEmbeddedFramePeer(int nFrameId, VCLEmbeddedFrame target, VCLToolkit toolkit)
    {
        super(nFrameId, target, toolkit);
    }

    /**
     * Empty overrides replace the window listener hooks inherited from the frame peer.
     */
    protected void addWindowListener() {}

    protected void removeWindowListener() {}

    public void setIconImage(Image image)
    {
        // ignored
    }

    public void setMenuBar(MenuBar mb)
    {
        // ignored
    }

    public void setResizable(boolean resizable)
    {
        // ignored
    }

    public void setTitle(String title)
    {
        // ignored
    }
}
