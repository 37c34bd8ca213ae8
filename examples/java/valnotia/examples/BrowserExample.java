package valnotia.examples;

import java.io.File;
import java.nio.file.Files;

import valnotia.ne.JavaScript;
import valnotia.ne.window;

/**
 * Does the host's part for a browser's script environment: loads the stand-in host library
 * (stubs/native), creates a JavaScript with a window peer as its root, runs the script file named
 * on the command line with CreateAndRunModuleAsync and exits once its DoCallback has come and no
 * script is pending (event handlers the script set off included). A script still running after
 * the time limit is stopped with StopThreadWithCallbackID, as a browser stops a script that runs
 * too long. The exit status is 1 when a callback reported an error.
 *
 * Usage: java -Djava.library.path=target/native valnotia.examples.BrowserExample script.js [limitMillis]
 */
public class BrowserExample
{
    private static final int CALLBACK_ID = 1;
    private static final Object aLock = new Object();
    private static boolean bDone;
    private static boolean bError;

    public static void main( String[] args ) throws Exception
    {
        if( args.length < 1 )
        {
            System.err.println( "usage: BrowserExample script.js [limitMillis]" );
            return;
        }
        String sScript = new String( Files.readAllBytes( new File( args[0] ).toPath() ), "UTF-8" );
        long nLimit = ( args.length > 1 ) ? Long.parseLong( args[1] ) : 10000;

        JavaScript.main( "browserhost" );
        // The host's DoCallback is the stand-in's; here it also tells main when to exit.
        JavaScript aJS = new JavaScript( 1 )
        {
            public void DoCallback( int nMode, String sText, int nCallbackID )
            {
                super.DoCallback( nMode, sText, nCallbackID );
                synchronized( aLock )
                {
                    bDone |= ( nCallbackID == CALLBACK_ID );
                    bError |= ( nMode == -1 );
                    aLock.notifyAll();
                }
            }
        };
        window aWindow = new window( 1 );
        aWindow.setJavaScript( aJS );
        aJS.SetRoot( aWindow );
        aJS.CreateAndRunModuleAsync( sScript, "", CALLBACK_ID, false );

        long nEnd = System.currentTimeMillis() + nLimit;
        synchronized( aLock )
        {
            while( !bDone || aJS.getRootTaskManager().getFirstTask() != null )
            {
                long nLeft = nEnd - System.currentTimeMillis();
                if( nLeft <= 0 )
                {
                    System.out.println( "time limit reached: stopping the script" );
                    if( !bDone )
                        aJS.StopThreadWithCallbackID( CALLBACK_ID );
                    else
                        aJS.StopAllPendingAndNoneRecursiveScripts( true );
                    aLock.wait( 1000 );
                    break;
                }
                aLock.wait( nLeft );
            }
        }
        System.exit( bError ? 1 : 0 );
    }
}
