/*
 * Starts a named class's public static main(String[]) on a new thread called "main" each time the
 * Start button in a small frame is pressed. start stores the class name and arguments in static
 * fields, and the button listener copies them into a new StartUp. run finds main by reflection and
 * passes any failure to Console.xPrintln. It then suspends its own thread whether or not main
 * succeeded.
 */
package valnotia.sjava;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import valnotia.debug.Console;

public class StartUp implements Runnable
{
    static String className;
    static String[] args;
    public StartUp( String className, String[] args ){
	 this.className = className;
	 this.args = args;
    }
    public void run(){
	try {
	    Class cls
		= Class.forName( className );
	    Method mainMethod
		= cls.getMethod( "main", 
				args.getClass());
	    mainMethod.invoke( cls,
				new Object[] { args } );
	} catch( Exception e ){
	    Console.xPrintln("StartUp.run("+className+"):"+"Exception:"+e);
	}
	Thread.currentThread().suspend();
    }
    public static void start( String className, String[] args ){
	Thread.currentThread().setName("vcl-execute");
	StartUp.className = className;
	StartUp.args = args;
        Frame f = new Frame("Main");
	f.setBounds( 0, 0, 100, 100 );
	Button b = new Button("Start");
	b.setBounds( 0, 0, 100, 100 );
	f.add( b );
	b.addActionListener( new ActionListener(){
	    public void actionPerformed( ActionEvent e ){
		StartUp myStartUp
		    = new StartUp(StartUp.className, StartUp.args);
		Thread t = new Thread( myStartUp, "main" );
		t.start();
	    }
	} );
        f.show();
	// Runs after the frame is shown, on the thread that start renamed vcl-execute.
	new Application().run();
    }
}
