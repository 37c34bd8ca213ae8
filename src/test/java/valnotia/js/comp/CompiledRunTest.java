/*
 * Compiles and runs small scripts through a fresh RootTaskManager and asserts on the string each
 * returns. This checks switch, labelled and unlabelled break and continue, return inside for-in,
 * and the comma operator at run time. Each run builds its own root object and RunTime. It then
 * queues a compile-and-run task on the global task manager and blocks on a latch until the
 * task-done callback hands back the result or error.
 */
package valnotia.js.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import valnotia.js.base.GlobalResManager;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.TaskDoneHandler;
import valnotia.js.ne.RunTime;
import valnotia.resource.Task;

/**
 * The code of the statement nodes run by the interpreter: the jumps of switch, labels, break and
 * continue must leave with-levels and for-in entries the way they entered them.
 */
public class CompiledRunTest
{
    /**
     * Returns the script's completion value cast to String; the test fails if the task reports a
     * Throwable or does not finish within ten seconds.
     */
    static String run( String sSrc ) throws Exception
    {
        RootTaskManager aRTM = new RootTaskManager( GlobalResManager.getGlobalResource(),
                                                    new CodeGenerator() );
        BaseObj xRoot = new BaseObj( aRTM );
        aRTM.setRootObj( xRoot );
        // The RunTime is not kept; only its construction with xRoot and aRTM is needed before
        // running.
        new RunTime( xRoot, aRTM );

        final CountDownLatch aDone = new CountDownLatch( 1 );
        // Slot 0 gets the returned object and slot 1 the Throwable. The handler writes them from
        // the task thread. The latch's countDown and await make those writes visible to the reads
        // after await returns.
        final Object[] aResult = new Object[2];
        TaskDoneHandler aHandler = new TaskDoneHandler() {
            public void taskInitCallback() {}
            public void taskRegister( int nID, Task pTask ) {}
            public void taskDoneCallback( int nTaskCode, Object pRetObj, int nID, Throwable pErrObj ) {
                aResult[0] = pRetObj;
                aResult[1] = pErrObj;
                aDone.countDown();
            }
        };
        GlobalResManager.getGlobalTaskManager().insert(
            aRTM.getCompileAndRunTask( sSrc, xRoot, 0, aHandler, 1, 0 ) );
        assertTrue( aDone.await( 10, TimeUnit.SECONDS ) );
        assertNull( sSrc, aResult[1] );
        return (String)aResult[0];
    }

    /**
     * Shared prefix: o holds own properties a, b and v, and the global v differs from o.v, so a
     * test can tell whether a with-scope is still active after a jump.
     */
    static final String OBJ = "var o = new Object(); o.a = 1; o.b = 2; o.v = 'inner'; var v = 'global'; var r = '';\n";

    /**
     * Traces: sw('b') falls through into default, giving 'twodef'. In the loop, i=0 continues from
     * the inner switch, i=1 reaches default and adds '1.', i=2 continues at case 2, and i=3 adds
     * '3.', giving s1.3.
     */
    @Test(timeout = 30000)
    public void jumpsLeaveNestingCleanly() throws Exception
    {
        // switch: comparison in order, fall through, default, break
        assertEquals( "one|twodef|def", run(
            "function sw(x) { var r = ''; switch (x) { case 'a': r = 'one'; break; case 'b': r = 'two';"
            + " default: r += 'def' } return r; } sw('a') + '|' + sw('b') + '|' + sw('c')" ) );
        // continue inside (nested) switch goes on with the loop
        assertEquals( "s1.3.", run(
            "var r = 's'; for (var i = 0; i < 4; i++) { switch (i) { case 0: switch (i) { case 0: continue; }"
            + " case 2: continue; default: r += i } r += '.' } r" ) );
        // break and continue out of with drop the with-object
        assertEquals( "global", run( OBJ + "while (1) { with (o) { break; } } v" ) );
        // i=0 appends 'inner'; i=1 continues out of the with before appending; i=2 appends
        // 'inner'. After the loop v resolves to the global again, giving innerinnerglobal.
        assertEquals( "innerinnerglobal", run( OBJ
            + "for (var i = 0; i < 3; i++) { with (o) { if (i == 1) continue; r += v; } } r + v" ) );
        assertEquals( "global", run( OBJ + "lbl: { with (o) { break lbl; } } v" ) );
        // labelled jumps out of for-in loops, many times: the stack must not grow
        assertEquals( "600", run( OBJ
            + "function f() { var n = 0; for (var i = 0; i < 200; i++) {"
            + " outer: while (1) { for (var k in o) { n++; if (n % 3 == 1) continue outer; break outer; } }"
            + " blk: { for (var k in o) { n++; break blk; } } } return n } f()" ) );
        // With o's keys a, b, v in that order: j=a gives aa, then ab and continue outer. j=b gives
        // ba, bb and continue. j=v gives va and vb. The result is aaabbabbvavb.
        assertEquals( "aaabbabbvavb", run( OBJ
            + "outer: for (var j in o) { for (var k in o) { r += j + k; if (k != 'a') continue outer; } } r" ) );
        // return from inside for-in
        assertEquals( "b", run( OBJ + "function g() { for (var k in o) if (k == 'b') return k; } g()" ) );
    }

    @Test(timeout = 30000)
    public void commaRunsLeftThenRight() throws Exception
    {
        // The comma expression assigns i = 5 first and yields i + 1, so r is 6 and i stays 5.
        assertEquals( "6|5", run( "var i = 0; var r = (i = 5, i + 1); r + '|' + i" ) );
        // The update 'i++, s += i' runs after each body: body adds 0, update adds 1, body 1,
        // update 2, body 2, update 3, giving s011223.
        assertEquals( "s011223", run( "var s = 's'; for (var i = 0; i < 3; i++, s += i) s += i; s" ) );
    }
}
