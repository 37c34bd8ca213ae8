/*
 * A panel peer that adds nothing to the container peer beyond satisfying PanelPeer.
 */
package valnotia.vcltoolkit;

import java.awt.Panel;
import java.awt.peer.PanelPeer;

public class VCLPanelPeer
    extends  VCLContainerPeer
    implements PanelPeer
{
    public VCLPanelPeer(int id, Panel target, VCLToolkit toolkit)
    {
        super(id, target, toolkit);
    }
}
