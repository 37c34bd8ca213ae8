/*
 * An output stream that shows text as rows of an AWT List inside a 300x300 Frame titled Console.
 * Byte writes are decoded into strings, and a row is added only when the string is longer than two
 * characters. show makes the frame visible.
 */
package valnotia.vcltoolkit;

import java.awt.Frame;
import java.awt.List;
import java.io.IOException;
import java.io.OutputStream;

public class VCLConsole extends OutputStream
{
    Frame frame;
    /**
     * Field initialisers run before this constructor body, so list already exists when it is sized
     * and added.
     */
    VCLConsole()
    {
        list.setBounds( 0, 0, 300, 300 );
        frame = new Frame( "Console" );
        frame.setSize( 300, 300 );
        frame.add( list );
    }
    List list = new List( 50 );

    public void close() throws IOException
    {
    }

    public void flush() throws IOException
    {
    }

    public void print( String str )
    {
        // Strings of two characters or fewer, such as a bare "\r\n", are dropped.
        if( str.length() > 2 )
            list.add( str );
    }

    public void write( byte[] b )
    {
        // Bytes are decoded with the platform default charset.
        print( new String( b ) );
    }

    public void write( byte[] b, int off, int len )
    {
        print( new String( b, off, len ) );
    }

    public void write( int b )
    {
    }

    public void show()
    {
        frame.show();
    }
}
