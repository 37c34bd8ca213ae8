/*
 * Canvas peer that only passes its window handle, target and toolkit to the base peer.
 */
package valnotia.vcltoolkit;

import java.awt.Canvas;
import java.awt.peer.CanvasPeer;

public class VCLCanvasPeer extends VCLComponentPeer
                           implements CanvasPeer {
    public VCLCanvasPeer(int win, Canvas canvas, VCLToolkit toolkit) {
        super(win, canvas, toolkit);
    }
};
