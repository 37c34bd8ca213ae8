/*
 * A lightweight component peer that adds nothing to the base component peer except the
 * LightweightPeer marker.
 */
package valnotia.vcltoolkit;

import java.awt.Component;
import java.awt.peer.LightweightPeer;

public class VCLLightweightPeer extends VCLComponentPeer implements LightweightPeer
{
    public VCLLightweightPeer(int id, Component target, VCLToolkit toolkit)
            throws Exception
    {
        super(id, target, toolkit);
    }
}
