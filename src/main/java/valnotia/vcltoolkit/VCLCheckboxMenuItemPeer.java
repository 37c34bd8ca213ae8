/*
 * Checkbox menu item peer whose setState does nothing; all other behavior comes from
 * VCLMenuItemPeer.
 */
package valnotia.vcltoolkit;

import java.awt.CheckboxMenuItem;
import java.awt.peer.CheckboxMenuItemPeer;

class VCLCheckboxMenuItemPeer extends VCLMenuItemPeer
                              implements CheckboxMenuItemPeer
{
	VCLCheckboxMenuItemPeer( CheckboxMenuItem target )
    {
		super( target );
	}

    public void	setState(boolean t)
    {
    }
};
