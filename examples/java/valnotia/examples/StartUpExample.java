package valnotia.examples;

import valnotia.sjava.StartUp;

/**
 * Does the host's part for StartUp: passes the class name and the arguments from the command line
 * to StartUp.start, which shows the "Main" window and runs the GUI loop.
 *
 * Usage: java valnotia.examples.StartUpExample className [args...]
 */
public class StartUpExample
{
    public static void main( String[] args )
    {
        if( args.length < 1 )
        {
            System.err.println( "usage: StartUpExample className [args...]" );
            return;
        }
        String[] aArgs = new String[ args.length - 1 ];
        System.arraycopy( args, 1, aArgs, 0, aArgs.length );
        StartUp.start( args[0], aArgs );
    }
}
