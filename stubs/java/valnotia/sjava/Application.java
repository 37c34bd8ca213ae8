package valnotia.sjava;

import java.awt.Window;

/**
 * Stand-in for the office's GUI event loop, which the host provides and which StartUp.start runs
 * after showing its window. Here the JDK's own toolkit dispatches the window's events on its own
 * thread, so run() only keeps the calling thread in the loop, as the host's loop would, until no
 * window is displayable any more.
 */
public class Application
{
    public Application()
    {
    }

    public void run()
    {
        boolean bShown = true;
        while( bShown )
        {
            try
            {
                Thread.sleep( 100 );
            }
            catch( InterruptedException e )
            {
                return;
            }
            bShown = false;
            Window[] aWindows = Window.getWindows();
            for( int i = 0; i < aWindows.length; i++ )
                bShown |= aWindows[i].isDisplayable();
        }
    }
}
