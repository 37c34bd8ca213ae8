/*
 * Backs a java.awt.TextArea with a native multi-line edit that has both scrollbars and a border.
 * Text edits are done in Java: insert and replaceRange read the whole text through getText, splice
 * it, and write it back with setText. Row and column sizes come from the target font's metrics.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.peer.TextAreaPeer;

public class VCLTextAreaPeer extends VCLTextComponentPeer implements TextAreaPeer
{
 	@Override
	protected void init( int parentID, java.awt.Component target )
	{
        // parentID is not used; the native control is created from the target and its id is what
        // super.init receives.
        super.init( toolkit.createComponent( SIMPLE, "multilineedit",
            WA_VSCROLL | WA_HSCROLL | WA_BORDER | WA_SHOW, target ), target );
	}

    public VCLTextAreaPeer( java.awt.TextArea target, VCLToolkit toolkit )
    {
        super( 0, target, toolkit );
    }

    @Override
    protected void setProperties()
    {
        super.setProperties();
    }

    // TextAreaPeer
        
    public void insert( String text, int pos )
    {
        // get the current value
        StringBuffer sb = new StringBuffer( getText() );
        // StringBuffer.insert throws StringIndexOutOfBoundsException when pos is negative or
        // beyond the text length.
        sb.insert( pos, text );
        // set the new value
        setText( sb.toString() );
    }	

    public void insertText( String text, int pos )
    {
        insert( text, pos );
    }
    
    /**
     * Characters from start up to but not including end are replaced; on "hello",
     * replaceRange("J", 0, 1) yields "Jello". Indexes out of range or with end before start make
     * substring throw.
     */
    public void replaceRange( String text, int start, int end )
    {
        // get the current value
        String s = getText();
        
        // set the new value
        setText( new StringBuffer( s.substring( 0, start ) ).append( text ).append( s.substring( end ) ).toString() );
    }	

    public void replaceText( String str, int start, int end )
    {
        replaceRange( str, start, end );
    }
    
    public Dimension getMinimumSize( int rows, int columns )
    {
        java.awt.FontMetrics fm = getFontMetrics( target.getFont() );
        int cw = fm.charWidth( '0' );
        int ch = fm.getHeight() - fm.getLeading();
        // Each column is the width of the digit 0 and each row the font height minus leading; 10
        // columns at 7 pixels and 5 rows of height 15 with leading 2 give 70 x 65.
        return new Dimension( columns * cw, rows * ch );
    }

    public Dimension getPreferredSize( int rows, int columns )
    {
        return getMinimumSize( rows, columns );
    }

	public Dimension minimumSize( int rows, int columns )
	{
		return getMinimumSize( rows, columns );
	}

    public Dimension preferredSize( int rows, int columns )
	{
		return getPreferredSize( rows, columns );
	}
}
