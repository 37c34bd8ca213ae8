/*
 * Backs an AWT TextField with a native edit control: createInterface adds a second native handle,
 * textFieldId, used for the echo character and released in freeInterface before the base
 * interface. Sizes come from the target's font metrics, and Enter posts an ActionEvent.
 */
package valnotia.vcltoolkit;

public class VCLTextFieldPeer
	extends VCLTextComponentPeer
	implements java.awt.peer.TextFieldPeer {

	/**
	 * Native text-field handle; it stays 0 until createInterface succeeds, and 0 means there is
	 * nothing to free.
	 */
	int textFieldId;

	public VCLTextFieldPeer(int nId, java.awt.TextField t, VCLToolkit toolkit) {
		super(nId, t, toolkit);
	}

	protected void createInterface() {
		super.createInterface();
		// A zero handle is reported as a NullPointerException instead of being kept.
		textFieldId = TextFieldNative.getInterface(getID());
		if(textFieldId == 0)
			throw new NullPointerException(
				"VCLTextFieldPeer.createInterface()");
	}

	protected void freeInterface() {
		if(textFieldId != 0)
			TextFieldNative.free(textFieldId);
		super.freeInterface();
	}

	protected void setProperties() {
		// setEchoChar sends textFieldId, so this relies on createInterface having set it.
		setEchoChar(((java.awt.TextField)target).getEchoChar());
		super.setProperties();
	}

	public java.awt.Dimension minimumSize(int nChars) {
		return getMinimumSize(nChars);
	}

	public java.awt.Dimension preferredSize(int nChars) {
		return getPreferredSize(nChars);
	}

	public void setEchoChar(char c) {
		TextFieldNative.setEchoChar(textFieldId, c);
	}

	public void setEchoCharacter(char c) {
		setEchoChar(c);
	}

	public java.awt.Dimension getMinimumSize() {
		java.awt.FontMetrics fontM = getFontMetrics
			(((java.awt.TextField)target).getFont());
		// Pads 24 pixels across and 8 down around the current text: text 50 pixels wide in a
		// 12-pixel font gives 74 x 20.
		return new java.awt.Dimension(3*8 + fontM.stringWidth(getText()),
						2*4 + fontM.getHeight());
	}

	public java.awt.Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public java.awt.Dimension getMinimumSize(int nChars) {
		java.awt.FontMetrics fontM = getFontMetrics
			(((java.awt.TextField)target).getFont());
		// Same padding with nChars widths of '0': 10 chars of 7 pixels at height 12 give 94 x 20.
		return new java.awt.Dimension(3*8 + nChars*fontM.charWidth('0'),
						2*4 + fontM.getHeight());
	}

	public java.awt.Dimension getPreferredSize(int nChars) {
		return getMinimumSize(nChars);
	}

	public void cb_keyTyped(int nModifiers, short cKey, char cChar,short nMod){
		super.cb_keyTyped(nModifiers, cKey, cChar, nMod);

		// Runs after the base key handling; on Enter the ActionEvent's command is the field's
		// current text.
		if(KeyConvert.svToJavaKeyCode(cKey) == java.awt.event.KeyEvent.VK_ENTER && target != null)
			postEvent(new java.awt.event.ActionEvent(target,
				java.awt.event.ActionEvent.ACTION_PERFORMED,
				((java.awt.TextField)target).getText())
			);
	}

}
