/*
 * Drives the browser-object layer through a native host library loaded once for the class. Each
 * Host builds a JavaScript whose DoCallback appends "id:mode:text" to a list and wakes any waiter.
 * It then makes a window tied to that JavaScript and sets it as root. run starts a module
 * asynchronously, and await blocks until the callback with that id arrives and removes it. The
 * tests cover results and errors, stopping loops, reading and writing browser objects, event
 * handlers, Image, uno objects, wrapping of peers and swapping the root.
 */
package valnotia.ne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser-object layer, driven as the host drives it: the stand-in host library
 * (target/native, built by the build) implements the natives, a JavaScript gets a window peer as
 * its root, and results come back through DoCallback.
 */
public class BrowserObjectsTest
{
    /**
     * Each JavaScript and window takes the next handle from this counter. It is static, so handles
     * stay distinct across Hosts and tests.
     */
    private static long nNextHandle = 100;

    @BeforeClass
    public static void loadHost()
    {
        // System.load needs an absolute path, so the relative build path is resolved against the
        // working directory, which must be the project root.
        System.load( new File( "target/native/libbrowserhost.so" ).getAbsolutePath() );
    }

    /** One environment: a JavaScript whose DoCallbacks are kept, with a window as root. */
    static class Host
    {
        final List<String> aCalls = new ArrayList<String>();
        final JavaScript aJS;
        window aWin;

        Host()
        {
            aJS = new JavaScript( nNextHandle++ )
            {
                public void DoCallback( int nMode, String sText, int nId )
                {
                    // The base DoCallback runs first; the record is added afterwards under the
                    // list's lock, and notifyAll wakes any await blocked on it.
                    super.DoCallback( nMode, sText, nId );
                    synchronized( aCalls )
                    {
                        aCalls.add( nId + ":" + nMode + ":" + sText );
                        aCalls.notifyAll();
                    }
                }
            };
            // The window is made after aJS because newWindow attaches aJS to it.
            aWin = newWindow();
            aJS.SetRoot( aWin );
        }

        window newWindow()
        {
            window aW = new window( nNextHandle++ );
            aW.setJavaScript( aJS );
            return aW;
        }

        /** Waits for the DoCallback of the id and gives "mode:text". */
        String await( int nId ) throws InterruptedException
        {
            // One deadline covers the whole wait, so wake-ups for other ids do not extend it.
            long nEnd = System.currentTimeMillis() + 10000;
            synchronized( aCalls )
            {
                while( true )
                {
                    // Removing inside the for-each works only because the method returns at once,
                    // before the iterator moves on.
                    for( String s : aCalls )
                        if( s.startsWith( nId + ":" ) )
                        {
                            aCalls.remove( s );
                            // Drops the id prefix and leaves "mode:text"; in these tests mode -1
                            // marks an error.
                            return s.substring( s.indexOf( ':' ) + 1 );
                        }
                    long nLeft = nEnd - System.currentTimeMillis();
                    // Fails once the ten seconds are up and lists the calls that did arrive.
                    assertTrue( "no DoCallback for " + nId + ", got " + aCalls, nLeft > 0 );
                    // nLeft is positive here, so wait never gets 0, which would mean no timeout.
                    // wait releases the lock so DoCallback can add; unrelated wake-ups just rescan
                    // the list.
                    aCalls.wait( nLeft );
                }
            }
        }

        String run( String sScript, int nId ) throws InterruptedException
        {
            // A return of 0 only means the run was accepted; its outcome comes later through
            // DoCallback.
            assertEquals( 0, aJS.CreateAndRunModuleAsync( sScript, "", nId, false ) );
            return await( nId );
        }
    }

    @Test(timeout = 30000)
    public void runsEndInDoCallbackWithErrorsAsMinusOne() throws Exception
    {
        Host h = new Host();
        // a module run has no result text; an event run gives its value
        assertEquals( "0:", h.run( "var a = 3; status = a + 4;", 1 ) );
        assertEquals( "7", h.aWin.getstatus() );
        // Compile errors and runtime errors both come back as mode -1, with the exception class in
        // the text.
        String s = h.run( "var = ;", 2 );
        assertTrue( s, s.startsWith( "-1:error: valnotia.js.base.ParserException" ) );
        s = h.run( "noSuchFunction()", 3 );
        assertTrue( s, s.startsWith( "-1:error: valnotia.js.ip.IpException" ) );
        // DoExecuteAsync runs in the same scope as the earlier modules, so a is still 3.
        h.aJS.DoExecuteAsync( "status = 'x' + a;", null, 4, false );
        assertEquals( "0:", h.await( 4 ) );
        assertEquals( "x3", h.aWin.getstatus() );
        h.aJS.DoExecuteAsync( "var v = ;", null, 5, false );
        assertTrue( h.await( 5 ).startsWith( "-1:error: " ) );
    }

    @Test(timeout = 30000)
    public void loopingScriptsAreStopped() throws Exception
    {
        Host h = new Host();
        // The return value is not checked here; callback id 1 is what StopThreadWithCallbackID
        // looks for.
        h.aJS.CreateAndRunModuleAsync( "var i = 0; while( true ) i++;", "", 1, false );
        Thread.sleep( 300 );
        // Stopping succeeds once; the second call finds no thread for id 1 and returns false.
        assertTrue( h.aJS.StopThreadWithCallbackID( 1 ) );
        assertEquals( "0:", h.await( 1 ) );
        assertFalse( h.aJS.StopThreadWithCallbackID( 1 ) );

        h.aJS.CreateAndRunModuleAsync( "for( ;; ) i++;", "", 2, false );
        Thread.sleep( 300 );
        // Stopping all pending scripts also ends the running loop, which still reports "0:".
        h.aJS.StopAllPendingAndNoneRecursiveScripts( true );
        assertEquals( "0:", h.await( 2 ) );
        // the looping threads have let go of the resource: scripts run again
        assertEquals( "0:", h.run( "status = i > 0;", 3 ) );
        assertEquals( "true", h.aWin.getstatus() );
        // each stopped script got exactly one DoCallback
        assertEquals( "[]", h.aCalls.toString() );
    }

    @Test(timeout = 30000)
    public void scriptsReadAndWriteTheBrowserObjects() throws Exception
    {
        Host h = new Host();
        // One script touches several host objects. The status string joins their values with |, so
        // a single assertion checks them all.
        assertEquals( "0:", h.run(
              "document.write( 'Hello ', navigator.appName );"
            + "alert( document.title );"
            + "var f = document.forms[0];"
            + "f.customer.value = 'Bob';"
            + "location.href = 'http://localhost/next.html';"
            + "status = f.customer.value + '|' + document.order.customer.value + '|'"
            + "  + window.frames[0].Name + '|' + frames.banner.Name + '|' + Length + '|'"
            + "  + navigator.mimeTypes[0].type + '|' + document.location.href + '|' + history;", 1 ) );
        // history has no text of its own, so it converts to "[object" followed by its Java class
        // name.
        assertEquals( "Bob|Bob|banner|banner|1|text/html|http://localhost/next.html|"
            + "[object valnotia.ne.history]", h.aWin.getstatus() );
        // assigning location sets its href
        assertEquals( "0:", h.run( "location = 'http://localhost/other.html';", 2 ) );
        assertEquals( "http://localhost/other.html", h.aWin.getlocation().gethref() );
        // a property with only a getter cannot be written
        assertTrue( h.run( "document.title = 'x';", 3 ).startsWith( "-1:error: valnotia.js.ip.IpException" ) );
    }

    @Test(timeout = 30000)
    public void eventHandlersRunWithTheirObjectAsScope() throws Exception
    {
        Host h = new Host();
        // onEvent runs the text with the window as its scope, so Name resolves to the window's
        // name; the callback uses id 0.
        h.aWin.onEvent( "status = 'from ' + Name", h.aJS );
        assertEquals( "0:from main", h.await( 0 ) );
        assertEquals( "from main", h.aWin.getstatus() );
        // the host fires the handler a script set when the script calls focus()
        assertEquals( "0:", h.run( "var s = document.forms[0].size;"
            + "s.onfocus = 'selectedIndex = 2; status = name';"
            + "s.focus();", 1 ) );
        // The handler set from the script fires on focus and also reports on id 0; name there is
        // the element's own name, "size".
        assertEquals( "0:size", h.await( 0 ) );
        assertEquals( "size", h.aWin.getstatus() );
        // The handler's selectedIndex = 2 went to the element and not to the window, as this read
        // shows.
        assertEquals( "0:", h.run( "status = document.forms[0].size.selectedIndex;", 2 ) );
        assertEquals( "2", h.aWin.getstatus() );
    }

    @Test(timeout = 30000)
    public void newImageIsMadeByTheHost() throws Exception
    {
        Host h = new Host();
        // The constructor arguments set width and height; an Image made without them is 0x0.
        assertEquals( "0:", h.run( "var i = new Image( 10, 20 );"
            + "i.src = 'a.gif';"
            + "var j = new Image();"
            + "status = i.width + 'x' + i.height + '|' + i.complete + '|' + i.src + '|' + j.width + 'x' + j.height;",
            1 ) );
        assertEquals( "10x20|true|a.gif|0x0", h.aWin.getstatus() );
        // inside a call that sort makes, the arguments do not start at the first slot
        assertEquals( "0:", h.run( "function c( x, y ) { var i = new Image( 30, 40 ); document.write( x );"
            + " status = i.width + 'x' + i.height + '|' + x; return x - y; }"
            + "var a = new Array( 2, 1 ); a.sort( c );", 2 ) );
        assertEquals( "30x40|2", h.aWin.getstatus() );
    }

    @Test(timeout = 30000)
    public void unoObjectPropertiesMethodsAndListeners() throws Exception
    {
        Host h = new Host();
        // uno.add(3, null) adds 3 to the Value 5 and stores 8, as the later read of Value shows.
        assertEquals( "0:", h.run( "uno.Value = 5; var a = uno.Value; status = a + '|' + uno.add( 3, null ) + '|' + uno.Value;", 1 ) );
        assertEquals( "5|8|8", h.aWin.getstatus() );
        // With a listener object, add calls its changed method with the new value 10 (8 + 2), and
        // changed sets defaultStatus.
        assertEquals( "0:", h.run( "function changed( v ) { defaultStatus = 'changed ' + v; }"
            + "var l = new Object(); l.changed = changed;"
            + "status = uno.add( 2, l );", 2 ) );
        assertEquals( "10", h.aWin.getstatus() );
        assertEquals( "changed 10", h.aWin.getdefaultStatus() );
        // a method that returns no object gives undefined
        assertEquals( "0:", h.run( "status = typeof uno.parent();", 3 ) );
        assertEquals( "undefined", h.aWin.getstatus() );
    }

    /** A peer with a method named like a setter that takes no value. */
    public static class Peer extends JSbxObject
    {
        public Peer() { super( 0 ); }
        /**
         * An empty body, since only the method's name and signature matter when the peer is
         * wrapped.
         */
        public void setup() {}
    }

    @Test(timeout = 30000)
    public void peersAreWrappedAndCallbackIdsStayWithTheirEnvironment() throws Exception
    {
        Host h = new Host();
        Peer p = new Peer();
        p.setJavaScript( h.aJS );
        // Wrapping has to succeed despite setup and give a non-null native wrapper.
        assertNotNull( p.getJSNativeWrapperObj() );

        h.aJS.CreateAndRunModuleAsync( "while( true );", "", 1, false );
        Thread.sleep( 300 );
        // A second Host is created while the loop runs, and stopping id 1 must still reach the
        // first environment's thread.
        new Host();
        assertTrue( h.aJS.StopThreadWithCallbackID( 1 ) );
        assertEquals( "0:", h.await( 1 ) );
    }

    /**
     * Written by probe on the script's thread and read by the test after run has returned.
     */
    static JavaScript aSeenJS;

    /** Called from a script: what GetMyJavaScript finds on the script's thread. */
    public static void probe()
    {
        // Runs inside the script's call into Java, so it shows what GetMyJavaScript finds on the
        // script's own thread.
        aSeenJS = JavaScript.GetMyJavaScript();
    }

    @Test(timeout = 30000)
    public void changeAndClrRootStartsAfreshAndScriptsFindTheirEnvironment() throws Exception
    {
        Host h = new Host();
        assertEquals( "0:", h.run( "var x = 1; function f() { return 2; } status = typeof x + f();", 1 ) );
        assertEquals( "number2", h.aWin.getstatus() );
        // On the test thread, outside any script, no JavaScript is found.
        assertNull( JavaScript.GetMyJavaScript() );
        assertEquals( "0:", h.run( "Packages.valnotia.ne.BrowserObjectsTest.probe();", 2 ) );
        assertSame( h.aJS, aSeenJS );

        window aNew = h.newWindow();
        // ChangeAndClrRoot puts the new window in place and drops the earlier globals, so x and f
        // become undefined while built-ins such as Date remain.
        h.aJS.ChangeAndClrRoot( aNew );
        assertSame( aNew, h.aJS.GetRoot() );
        // The status now lands on the new root, aNew, not on the first window.
        assertEquals( "0:", h.run( "status = typeof x + '|' + typeof f + '|' + typeof new Date();", 3 ) );
        assertEquals( "undefined|undefined|object", aNew.getstatus() );
    }
}
