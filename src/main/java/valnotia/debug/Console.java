/*
 * Provides one shared console whose methods all return without producing output; xPrintln sends
 * text through that single static instance.
 */
package valnotia.debug;

import java.io.OutputStream;

public class Console extends OutputStream 
{
    public static void xPrintln( String s ){
        console.println( s );
    }
    /**
     * Built once, when the class loads.
     */
    public static Console console
        = new Console();
    
    // All output written to the console is discarded.
    public void println( String s ){
    }

    public void write( byte[] bytes ){
    }

    public void write( byte[] bytes,
		       int offset,
		       int length ){
    }

    public void write( int _byte ){
    }
}
