/*
 * Starts StartUp on a daemon host thread with Target's class name and arguments, waits for the
 * shown "Main" frame and posts Start action events to its first component. Target.main puts its
 * thread name and arguments in the queue, so each click can be matched to exactly one run.
 * suspendedInRun counts threads parked in StartUp.run, to see that every run, including one for an
 * unknown class, ends parked there. A default uncaught-exception handler records anything escaping
 * those threads and is restored afterwards.
 */
package valnotia.sjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Needs a display: run under xvfb-run. */
public class StartUpTest
{
    static final BlockingQueue<String> runs = new LinkedBlockingQueue<String>();

    public static class Target
    {
        public static void main( String[] args )
        {
            // The expected entry "main[a, b]" means each run happens on a thread named main with
            // the arguments given to start.
            runs.add( Thread.currentThread().getName() + Arrays.toString( args ) );
        }
    }

    /**
     * Counts threads whose top frame is suspend0 and whose trace mentions StartUp.run; the length
     * check keeps st[0] off empty traces.
     */
    static int suspendedInRun()
    {
        int n = 0;
        for( StackTraceElement[] st : Thread.getAllStackTraces().values() )
            n += st.length > 1 && st[0].getMethodName().equals( "suspend0" )
                && Arrays.toString( st ).contains( "StartUp.run" ) ? 1 : 0;
        return n;
    }

    @Test(timeout = 20000)
    public void startClickRunsMainEachTimeAndUnknownClassEndsInRun() throws Exception
    {
        final Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler( ( t, e ) -> uncaught[0] = e );
        Thread host = new Thread( () -> StartUp.start( Target.class.getName(), new String[] { "a", "b" } ) );
        // Daemon, so a host thread still in its loop cannot keep the JVM alive after the test.
        host.setDaemon( true );
        host.start();
        try
        {
            Frame main = null;
            while( main == null )
            {
                for( Frame f : Frame.getFrames() )
                    if( "Main".equals( f.getTitle() ) && f.isShowing() )
                        main = f;
                Thread.sleep( 50 );
            }
            Button start = (Button)main.getComponent( 0 );
            assertEquals( "Start", start.getLabel() );

            // Baseline, so threads already parked before these clicks are not counted.
            int before = suspendedInRun();
            for( int i = 0; i < 2; i++ )
            {
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new ActionEvent( start, ActionEvent.ACTION_PERFORMED, "Start" ) );
                // Each click must yield one run within 5 s; a null from a timed-out poll fails the
                // comparison.
                assertEquals( "main[a, b]", runs.poll( 5, TimeUnit.SECONDS ) );
            }

            // Changes the static class name directly, so the next click tries to load a class that
            // does not exist.
            StartUp.className = "no.such.Class";
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new ActionEvent( start, ActionEvent.ACTION_PERFORMED, "Start" ) );
            // each run, also the failed one, ends suspended in StartUp.run without an uncaught exception
            while( suspendedInRun() < before + 3 )
                Thread.sleep( 50 );
            // The failed start must record no run.
            assertNull( runs.poll() );
            assertNull( uncaught[0] );
            assertTrue( host.isAlive() );
            main.dispose();
        }
        finally
        {
            // Restored in finally so a failed assertion does not leave this handler installed for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler( old );
        }
    }
}
