/*
 * Shared base for native text peers. createInterface turns the component id into a text-component
 * handle, and createListener and addListener hook a native text listener that calls
 * textValueChanged, which the remove and delete hooks undo. setProperties copies text,
 * editability, caret and selection from the AWT component. The accessors forward to
 * TextComponentNative with the handle, and native changes become TEXT_VALUE_CHANGED events.
 */
package valnotia.vcltoolkit;

import java.awt.event.TextEvent;
import java.awt.peer.TextComponentPeer;

public class VCLTextComponentPeer extends VCLComponentPeer implements TextComponentPeer
{
    int         textComponentId; //pointer to a textComponent in the VCL
    int         textListenerId;

    // Konstruktor
	VCLTextComponentPeer( int textComponentId, java.awt.TextComponent target, VCLToolkit toolkit )
    {
        super( textComponentId, target, toolkit );
    }

	@Override
	protected void createInterface()
	{
        super.createInterface();
        textComponentId = TextComponentNative.getInterface( getID() );
        if ( textComponentId == 0 )
        {
            // A zero handle surfaces as a NullPointerException that propagates out of
            // createInterface.
            throw new NullPointerException( "VCLTextComponentPeer.createInterface()" );
        }
	}
	
    protected void freeInterface()
    {
        TextComponentNative.free( textComponentId );
 
        super.freeInterface();
    }
	
    @Override
    protected void setProperties()
    {
        java.awt.TextComponent textComponent = ( java.awt.TextComponent )target;

        // Text is pushed before caret and selection, so those positions refer to the new content.
        setText( textComponent.getText() );
        setEditable( textComponent.isEditable() );
        setCaretPosition ( textComponent.getCaretPosition() );
        select( textComponent.getSelectionStart(), textComponent.getSelectionEnd() );

        // Here the superclass properties are applied after the text ones.
        super.setProperties();
    }
	
    protected void createListener()
    {
        super.createListener();

        // Bound by method name, so textValueChanged must keep its name and no-argument signature.
        textListenerId = TextListenerNative.create( this, "textValueChanged" );
        if ( textListenerId == 0 )
        {
            throw new NullPointerException( "VCLTextComponentPeer.createListener()" );
        }
    }

    @Override
    protected void addListener()
    {
        super.addListener();
        TextComponentNative.addTextListener( textComponentId, textListenerId );
    }

    @Override
    protected void removeListener()
    {
        if ( textComponentId != 0 && textListenerId != 0 )
        {
            TextComponentNative.removeTextListener( textComponentId, textListenerId );
        }

        super.removeListener();
    }

    @Override
    protected void deleteListener()
    {
        TextListenerNative.free( textListenerId );
        
        super.deleteListener();
    }

    public int getCaretPosition()
    {
        return TextComponentNative.getCaretPosition( textComponentId );
    }

    public int getSelectionEnd ()
    {
        return TextComponentNative.getSelectionEnd( textComponentId );
    }
    
    public int getSelectionStart ()
    {
        return TextComponentNative.getSelectionStart( textComponentId );
    }
    
    public String getText()
    {
        // After dispose an empty string is returned without touching the native handle, so
        // VCLTextAreaPeer's insert and replaceRange then work on empty text.
        if ( disposed )
            return new String();

        return TextComponentNative.getText( textComponentId );
    }
    
    public void select( int selStart, int selEnd )
    {
        TextComponentNative.select( textComponentId, selStart, selEnd );
    }

    public void setCaretPosition( int position )
    {
        TextComponentNative.setCaretPosition( textComponentId, position );
    }

    public void setEditable( boolean b )
    {
        TextComponentNative.setEditable( textComponentId, b );
    }

    public void setText( String text )
    {
        TextComponentNative.setText( textComponentId, text );
    }

    public void textValueChanged()
    {
        // The event is posted through the peer with the target as its source.
        postEvent( new TextEvent ( target, TextEvent.TEXT_VALUE_CHANGED ) );
    }
}
