/*
 * Presents one AWT Checkbox to AWT while the native control behind it may be replaced. The
 * constructor and setCheckboxGroup pick the wrapped peer from group membership, every
 * ComponentPeer call is forwarded to whichever peer is current, and label and state go through the
 * SetStateSetLabel view of that same peer. Native item changes come back through itemStateChanged,
 * which keeps a group's single selection in step before posting the ItemEvent.
 */
package valnotia.vcltoolkit;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.peer.CheckboxPeer;

/* **************************************************************************

    VCLCheckboxPeer

    Wraps either a VCLCheckbox or a VCLRadioButton, depending on whether
    the target belongs to a CheckboxGroup, and delegates to it.

************************************************************************** */

public class VCLCheckboxPeer implements CheckboxPeer,
                                        StateChanged, WinArgs, ComponentType
{
    /**
     * checkboxGroup records the group the wrapped peer was built for, and setCheckboxGroup
     * compares against it. checkbox and wrappedPeer always refer to the same object.
     */
    Checkbox            target;
    CheckboxGroup       checkboxGroup;
    /**
     * Kept so setCheckboxGroup can create a replacement native component later.
     */
    VCLToolkit          toolkit;
    VCLComponentPeer    wrappedPeer;
    SetStateSetLabel    checkbox;            // Interface for VCLCheckbox and VCLRadioButton

	/**
	 * The peer passes itself as the StateChanged listener, so the wrapped control's item callbacks
	 * land in itemStateChanged; the plain checkbox is created with WA_GROUP and the radio button
	 * with flags 0.
	 */
	VCLCheckboxPeer(Checkbox checkboxTarget, VCLToolkit toolkit)
    {
        this.target=checkboxTarget;
        this.toolkit=toolkit;
        this.checkboxGroup=checkboxTarget.getCheckboxGroup();
        if(this.checkboxGroup==null)
            this.wrappedPeer=new VCLCheckbox(toolkit.createComponent(SIMPLE,"checkbox", WA_GROUP,checkboxTarget),checkboxTarget, toolkit, this);
        else
            this.wrappedPeer=new VCLRadioButton(toolkit.createComponent(SIMPLE,"radiobutton", 0,checkboxTarget), checkboxTarget, toolkit, this);
        // The cast requires both wrapped classes to implement SetStateSetLabel.
        this.checkbox=(SetStateSetLabel)this.wrappedPeer;
  	}

    /**
     * Only a change between having a group and having none replaces the wrapped peer; moving from
     * one group to another, or passing null for an ungrouped box, only records the new group.
     * Example: group A to group B keeps the radio button, while group A to null builds a new
     * checkbox.
     */
    public void setCheckboxGroup(CheckboxGroup group)
    {
        VCLComponentPeer newPeer=null;
        try {
            if(this.checkboxGroup!=null && group==null)
                newPeer=new VCLCheckbox(toolkit.createComponent(SIMPLE,"checkbox", WA_GROUP,this.target),
                                        this.target, toolkit, this);
            else
                if(this.checkboxGroup==null && group!=null)
                    newPeer=new VCLRadioButton(toolkit.createComponent(SIMPLE,"radiobutton", 0,this.target),
                                               this.target, toolkit, this);
            // The replacement is built before the old peer is disposed, so if creation throws
            // NullPointerException newPeer stays null, the old peer stays in use and checkboxGroup
            // keeps its old value because the catch skips the assignment.
            if(newPeer!=null){
                wrappedPeer.dispose(); wrappedPeer=newPeer; checkbox=(SetStateSetLabel)wrappedPeer;
            }
            this.checkboxGroup=group;
        }
        catch(NullPointerException e){ System.err.println("VCLCheckboxPeer.setCheckboxGroup("+e+")"); }
    }

    public void setLabel(String label) { checkbox.setLabel(label); }

    public void setState(boolean state) { checkbox.setState(state); }

    public void itemStateChanged( boolean bState, int nData )
    {
        // Deselect first, then select: the previously selected box is cleared through its AWT
        // Checkbox, this control is set on, and the group records target. If the previous
        // selection is target itself, it is cleared and then set on again by the next step.
        if(checkboxGroup!=null && bState==true){
            Checkbox selected=checkboxGroup.getSelectedCheckbox();
            if(selected!=null)
                selected.setState(false);
            setState(true);
            checkboxGroup.setSelectedCheckbox(target);
        }
        // Posted for both selection and deselection, through the current wrapped peer; the item is
        // the label, and nData is not used.
        wrappedPeer.postEvent(new ItemEvent(target, ItemEvent.ITEM_STATE_CHANGED, target.getLabel(), bState ? ItemEvent.SELECTED : ItemEvent.DESELECTED ));
    }

// Implementation ComponentPeer/ComponentType

    public int checkImage(Image img, int w, int h, ImageObserver o)
    { return wrappedPeer.checkImage(img, w, h, o); }

    /**
     * This and the ComponentPeer methods below delegate to wrappedPeer, so they follow any swap made by
     * setCheckboxGroup.
     */
    public Image createImage(ImageProducer producer)
    { return wrappedPeer.createImage(producer); }

    /**
     * Returns null when the wrapped peer throws NullPointerException.
     */
    public Image createImage(int width, int height)
    {
        Image newImage = null;
        try { newImage = wrappedPeer.createImage(width, height); }
        catch(NullPointerException e){ System.err.println("VCLCheckboxPeer.createImage("+e+")"); }
        return newImage;
    }

    public void	disable()                           { wrappedPeer.disable(); }

    /**
     * Disposes only the current wrapped peer; peers replaced by setCheckboxGroup were disposed at
     * the swap.
     */
    public void	dispose()                           { wrappedPeer.dispose(); }

    public void	enable()                            { wrappedPeer.enable(); }

    public ColorModel getColorModel()               { return wrappedPeer.getColorModel(); }

    public FontMetrics getFontMetrics(Font font)     { return wrappedPeer.getFontMetrics(font); }

    public Graphics getGraphics()                   { return wrappedPeer.getGraphics(); }

    public Point getLocationOnScreen()              { return wrappedPeer.getLocationOnScreen(); }

    public Dimension getMinimumSize()               { return wrappedPeer.getMinimumSize(); }

    public Dimension getPreferredSize()             { return wrappedPeer.getPreferredSize(); }

    public Toolkit getToolkit()                     { return wrappedPeer.getToolkit(); }

    public void	handleEvent(AWTEvent e)             { wrappedPeer.handleEvent(e); }

    public void	hide()                              { wrappedPeer.hide(); }

    public boolean isFocusTraversable()             { return wrappedPeer.isFocusTraversable(); }

    public Dimension minimumSize()                  { return wrappedPeer.minimumSize(); }

    public void	paint(Graphics g)                   { wrappedPeer.paint(g); }

    public Dimension preferredSize()                { return wrappedPeer.preferredSize(); }

    public boolean prepareImage(Image img, int w, int h, ImageObserver o )
    { return wrappedPeer.prepareImage(img, w, h, o); }

    public void	print(Graphics g)                   { wrappedPeer.print(g); }

    public void	repaint( long ms, int x, int y, int width, int height )
    { wrappedPeer.repaint( ms, x, y, width, height ); }

    public void	requestFocus()                      { wrappedPeer.requestFocus(); }

    public void	reshape(int x, int y, int width, int height) { wrappedPeer.reshape(x, y, width, height); }

    public void	setBackground(Color color)          { wrappedPeer.setBackground(color); }

    public void	setBounds(int x, int y, int width, int height) { wrappedPeer.setBounds(x, y, width, height); }

    public void	setCursor(Cursor cursor)            { wrappedPeer.setCursor(cursor); }

    public void	setEnabled(boolean b)               { wrappedPeer.setEnabled(b); }

    public void	setFont(Font f)                     { wrappedPeer.setFont(f); }

    public void	setForeground(Color color)          { wrappedPeer.setForeground(color); }

    public void	setVisible(boolean b)               { wrappedPeer.setVisible(b); }

    /**
     * show goes through setVisible(true) rather than wrappedPeer.show().
     */
    public void show()                              { setVisible( true ); }

}
