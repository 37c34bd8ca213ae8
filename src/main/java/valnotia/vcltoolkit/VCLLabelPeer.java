/*
 * A label peer that drives a native label interface fetched from the component's native window.
 * createInterface obtains the handle, setProperties pushes the target's alignment and text, and
 * freeInterface releases the handle before base cleanup. Sizes are computed in Java from font
 * metrics.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.peer.LabelPeer;

public class VCLLabelPeer
    extends  VCLComponentPeer
    implements LabelPeer
{
    /**
     * Native label handle; it is zero until createInterface succeeds.
     */
    int labelId;

    public VCLLabelPeer(int id, Label target, VCLToolkit toolkit)
    {
        super(id, target, toolkit);
    }
    protected void freeInterface()
    {
        if(labelId != 0)
        {
            LabelNative.free(labelId);
        }

        super.freeInterface();
    }
    public void setAlignment(int alignment)
    {
        // Values other than LEFT, CENTER and RIGHT are dropped without reaching native code.
        if(alignment==Label.LEFT||alignment==Label.CENTER||alignment==Label.RIGHT)
        {
            LabelNative.setAlignment(labelId, alignment);
        }
    }
    public void setText(String label)
    {
        // A null label is sent as an empty string.
        if(label==null)
        {
            LabelNative.setText(labelId, new String());
        }
        else
        {
            LabelNative.setText(labelId, label);
        }
    }
    /**
     * Width is the text width plus 7 pixels on each side, and height is the font height plus 4
     * above and below. For example, text 50 wide with font height 12 gives 64 by 20.
     */
    public Dimension getMinimumSize()
    {
        int   v_spacing = 4 ;
        int   h_spacing = 7 ;

        FontMetrics fontMetrics = getFontMetrics(((Label)target).getFont());
        String label = ((Label)target).getText();
        if (label == null)
            label = "";
        return new Dimension(h_spacing * 2 + fontMetrics.stringWidth(label),
                             v_spacing * 2 + fontMetrics.getHeight());
    }
    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }
    protected void createInterface()
    {
        super.createInterface() ;
        labelId = LabelNative.getInterface(getID()) ;
        if(labelId == 0)
        {
            throw new NullPointerException("VCLLabelPeer.createInterface()") ;
        }
    }
    protected void setProperties()
    {
        Label l = (Label)target;
        setAlignment(l.getAlignment());
        setText(l.getText());

        super.setProperties() ;
    }
}
