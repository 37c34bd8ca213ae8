/*
 * Runs scripts end to end. newRTM builds a RootTaskManager with a fresh root object and RunTime.
 * start wraps the source in a compile-and-run task, inserts it into the global task manager and
 * blocks on a Done handler until the task calls back. run turns that callback into the result text
 * or a failed assertion. The tests cover results and error codes, language constructs, a nested
 * run through PCode, calls both ways between scripts and Java, and stopping endless loops. Each
 * test starts from its own manager and root object, while the scripts within one test share that
 * root's globals.
 */
package valnotia.js.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.ParserException;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ne.RunTime;
import valnotia.resource.Task;

/**
 * Running scripts, joined as the IDE joins them: a RootTaskManager on the global
 * resource with a CodeGenerator, a root object, the RunTime, tasks through the task manager and
 * results through a TaskDoneHandler.
 */
public class RunningScriptsTest
{
    /** Records the first done callback. */
    public static class Done implements TaskDoneHandler
    {
        /**
         * aInit opens when the task reports its start and aDone on the first done callback. The
         * callbacks come from a task thread; the latch makes the fields written before countDown
         * visible to the thread that returns from await.
         */
        final CountDownLatch aInit = new CountDownLatch(1);
        final CountDownLatch aDone = new CountDownLatch(1);
        public int iId;
        public Object pRet;
        public Throwable pErr;

        public void taskInitCallback() { aInit.countDown(); }
        public void taskRegister(int nID, Task pTask) {}
        public void taskDoneCallback(int nTaskCode, Object pRetObj, int nID, Throwable pErrObj)
        {
            // Later callbacks are ignored, so once the latch has opened the fields keep the first
            // outcome.
            if (aDone.getCount() == 0)
                return;
            iId = nTaskCode;
            pRet = pRetObj;
            pErr = pErrObj;
            aDone.countDown();
        }
        public Done await() throws InterruptedException
        {
            // Waits at most ten seconds and then fails the test instead of hanging.
            assertTrue("task did not end", aDone.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    public static RootTaskManager newRTM()
    {
        // The root object and RunTime take the manager, so they are built after it. The RunTime
        // reference is not kept; whatever it sets up must be reached through xRoot or aRTM.
        RootTaskManager aRTM = new RootTaskManager(GlobalResManager.getGlobalResource(), new CodeGenerator());
        BaseObj xRoot = new BaseObj(aRTM);
        aRTM.setRootObj(xRoot);
        new RunTime(xRoot, aRTM);
        return aRTM;
    }

    /** Runs the script with the root object as this and returns what the task reports. */
    public static Done start(RootTaskManager aRTM, String sSrc) throws InterruptedException
    {
        Done aDone = new Done();
        // The root object is passed as the event object. The task then reports its last value as
        // text, unlike the startCompileAndRunTask run in resultsAndErrors, which passes none and
        // reports null.
        Task aTask = aRTM.getCompileAndRunTask(sSrc, aRTM.getRootObj(), 0, aDone, 1, 0);
        GlobalResManager.getGlobalTaskManager().insert(aTask);
        // Blocks until the first done callback, so start returns only after the script has
        // finished or failed.
        return aDone.await();
    }

    /** The script's result text; fails on an error. */
    public static String run(RootTaskManager aRTM, String sSrc) throws InterruptedException
    {
        Done aDone = start(aRTM, sSrc);
        // Any error, whether compile or runtime, fails with both the script and the error in the
        // message.
        if (aDone.pErr != null)
            throw new AssertionError(sSrc + " -> " + aDone.pErr);
        // Only RUN_DONE counts as success; pRet then holds the script's last value as a String.
        assertEquals(TaskDoneHandler.RUN_DONE, aDone.iId);
        return (String) aDone.pRet;
    }

    @Test(timeout = 30000)
    public void resultsAndErrors() throws Exception
    {
        RootTaskManager aRTM = newRTM();
        // The value of the last expression is the result: 2 * 21 gives "42", without a fraction.
        assertEquals("42", run(aRTM, "var a = 2;\na * 21;"));
        assertEquals("ab", run(aRTM, "'a' + \"b\""));

        // Runtime failures arrive as RUN_ERROR, with an IpException in pErr whose code names the
        // failure.
        Done aDone = start(aRTM, "var x = null;\nx.y;");
        assertEquals(TaskDoneHandler.RUN_ERROR, aDone.iId);
        assertEquals(IpException.JSE_NO_OBJECT, ((IpException) aDone.pErr).getError());
        aDone = start(aRTM, "1 / 0;");
        assertEquals(IpException.JSE_DIVISION_BY_ZERO, ((IpException) aDone.pErr).getError());
        aDone = start(aRTM, "5 % 0.5;");
        assertEquals(IpException.JSE_DIVISION_BY_ZERO, ((IpException) aDone.pErr).getError());

        // A parse failure is reported as COMPILE_ERROR, with the ParserException in pErr and the
        // source text in pRet.
        aDone = start(aRTM, "var = ;");
        assertEquals(TaskDoneHandler.COMPILE_ERROR, aDone.iId);
        assertTrue(aDone.pErr instanceof ParserException);
        assertEquals("var = ;", aDone.pRet);

        // without an event object the task reports no value; the global stays
        aDone = new Done();
        // The caller inserts nothing here, so this call must schedule the task itself, unlike
        // getCompileAndRunTask.
        aRTM.startCompileAndRunTask("var g = 'set';", 0, aDone, 7);
        aDone.await();
        assertEquals(TaskDoneHandler.RUN_DONE, aDone.iId);
        assertNull(aDone.pRet);
        assertEquals("set", aRTM.getMember(aRTM.getRootObj(), "g"));

        // a compile task gives the main code block and defines the functions
        aDone = new Done();
        // A compile-only task reports COMPILE_DONE with the CodeBlock. The later run can call h,
        // so compiling alone already bound the function on the root.
        GlobalResManager.getGlobalTaskManager().insert(
            aRTM.getCompileTask("function h() { return 5; }", 0, aDone));
        aDone.await();
        assertEquals(TaskDoneHandler.COMPILE_DONE, aDone.iId);
        assertTrue(aDone.pRet instanceof CodeBlock);
        assertEquals("5", run(aRTM, "h()"));
    }

    @Test(timeout = 30000)
    public void languageConstructs() throws Exception
    {
        RootTaskManager aRTM = newRTM();
        // Recursion trace: fac(5) = 5 * 4 * 3 * 2 * 1 = 120.
        assertEquals("120", run(aRTM,
            "function fac(n) { if (n <= 1) return 1; return n * fac(n - 1); }\nfac(5);"));
        assertEquals("1x", run(aRTM, "var o = new Object(); o.a = 1; o['b'] = 'x'; o.a + o.b;"));
        // A method assigned to the prototype sees this as the instance it is called on, so p gives
        // 7 and q gives 3.
        assertEquals("7;3", run(aRTM,
            "function P(x) { this.x = x; }\n" +
            "function getX() { return this.x; }\n" +
            "P.prototype.get = getX;\n" +
            "var p = new P(7), q = new P(3);\n" +
            "p.get() + ';' + q.get();"));
        // for-in visits the properties in the order they were added, a before b.
        assertEquals("ab", run(aRTM,
            "var o = new Object(); o.a = 1; o.b = 2; var s = '';\nfor (var k in o) s += k;\ns;"));
        assertEquals("3", run(aRTM, "var o = new Object(); o.a = 1; o.b = 2;\nwith (o) { a + b; }"));
        // Trace: i=0 records 0,0 and continues outer at j=1; i=1 never continues or breaks and
        // records three pairs; i=2 breaks at j=0 before recording anything.
        assertEquals("0,0;1,0;1,1;1,2;", run(aRTM,
            "var s = '';\n" +
            "outer: for (var i = 0; i < 3; i++) {\n" +
            "  for (var j = 0; j < 3; j++) {\n" +
            "    if (j == 1 && i != 1) continue outer;\n" +
            "    if (i == 2) break outer;\n" +
            "    s += i + ',' + j + ';';\n" +
            "  }\n" +
            "}\n" +
            "s;"));
        // Every case returns, so nothing falls through; 9 matches no case and takes default.
        assertEquals("one;two;other;", run(aRTM,
            "function f(n) { switch (n) { case 1: return 'one'; case 2: return 'two'; default: return 'other'; } }\n" +
            "f(1) + ';' + f(2) + ';' + f(9) + ';';"));
    }

    @Test(timeout = 30000)
    public void runInsideRun() throws Exception
    {
        // PCode.recallJScript runs a code block on the Ip of the running script: the inner run
        // gets the root object as this, and the outer run goes on at its own call level
        RootTaskManager aRTM = newRTM();
        Done aDone = new Done();
        // The block is compiled first and stored in the static PCode.pRecallCodeBlock. The script
        // itself then sets pRecallRootTM and pRecallIp while it runs, so both point at the live
        // interpreter before recallJScript is called.
        GlobalResManager.getGlobalTaskManager().insert(aRTM.getCompileTask("seen = this.tag;", 0, aDone));
        PCode.pRecallCodeBlock = (CodeBlock) aDone.await().pRet;
        // The inner block sets seen to this.tag, "root". g then checks that eval still sees its
        // caller's local after the nested run has returned.
        assertEquals("root;L", run(aRTM,
            "var tag = 'root', seen = '', P = Packages.valnotia.js.ip.PCode;\n" +
            "P.pRecallRootTM = Packages.valnotia.js.ip.RootTaskManager.getRootTaskManagerForThread();\n" +
            "P.pRecallIp = P.pRecallRootTM.getCurIp();\n" +
            "function g() { var loc = 'L'; return eval('loc'); }\n" +
            "(new P()).recallJScript();\n" +
            "seen + ';' + g();"));
    }

    @Test(timeout = 30000)
    public void scriptReachesJava() throws Exception
    {
        RootTaskManager aRTM = newRTM();
        // Names under java and Packages resolve to Java classes; Math.max(1, 2) returns 2, shown
        // without a fraction.
        assertEquals("2", run(aRTM, "java.lang.Math.max(1, 2);"));
        assertEquals("2147483647", run(aRTM, "Packages.java.lang.Integer.MAX_VALUE;"));
        assertEquals("ab", run(aRTM, "(new java.lang.StringBuffer('a')).append('b').toString();"));
        // Java fields are read and written by name: x becomes 6, and adding y = 2 gives 8.
        assertEquals("8", run(aRTM, "var p = new java.awt.Point(1, 2);\np.x = 6;\np.x + p.y;"));
        // A Java int array is indexed like a script array; a[1] = 4 is stored as an int and
        // doubled to 8.
        assertEquals("8", run(aRTM,
            "var a = java.lang.reflect.Array.newInstance(java.lang.Integer.TYPE, 3);\n" +
            "a[1] = 4;\na[1] * 2;"));
        // Assigning a field the Java class lacks raises JSE_NO_JAVA_FIELD instead of adding a
        // property.
        Done aDone = start(aRTM, "var p = new java.awt.Point(1, 2);\np.nothing = 1;");
        assertEquals(IpException.JSE_NO_JAVA_FIELD, ((IpException) aDone.pErr).getError());
    }

    @Test(timeout = 30000)
    public void javaReachesScript() throws Exception
    {
        RootTaskManager aRTM = newRTM();
        BaseObj xRoot = aRTM.getRootObj();
        run(aRTM, "function add(a, b) { return a + b; }\nvar o = new Object(); o.n = 4;");
        // call converts the Java arguments in and the result out. The Integers 2 and 3 add as
        // numbers to the Double 5, while strings concatenate.
        assertEquals(Double.valueOf(5), aRTM.call(xRoot, "add", new Object[] { 2, 3 }));
        assertEquals("xy", aRTM.call(xRoot, "add", new Object[] { "x", "y" }));

        // A script object reaches Java as a netscape JSObject. Its numeric member reads as a
        // Double, and setMember writes through to the script object.
        netscape.javascript.JSObject aO = (netscape.javascript.JSObject) aRTM.getMember(xRoot, "o");
        assertEquals(Double.valueOf(4), aO.getMember("n"));
        aO.setMember("m", "v");
        // The cast to this package's JSObject exposes the underlying BaseObj, which eval then uses
        // as this.
        BaseObj xO = ((JSObject) aO).getBaseObj();
        assertEquals("v4", aRTM.eval(xO, "this.m + this.n"));
        assertEquals("Object", aRTM.toString(xO));

        // A Java object set as a member can be reached by name from later scripts, and its fields
        // can be read.
        aRTM.setMember(xRoot, "j", new java.awt.Point(2, 3));
        assertEquals("5", run(aRTM, "j.x + j.y;"));
        // getJSObject returns the same wrapper on each call. call takes its arguments as varargs,
        // and the ints 4 and 6 give the Double 10.
        netscape.javascript.JSObject aRoot = xRoot.getJSObject();
        assertSame(aRoot, xRoot.getJSObject());
        assertEquals(Double.valueOf(10), aRoot.call("add", 4, 6));
        // setSlot and getSlot store and read back a value by index.
        aRoot.setSlot(0, "zero");
        assertEquals("zero", aRoot.getSlot(0));

        // cleared properties leave for-in
        run(aRTM, "var c = new Object(); c.a = 1; c.b = 2;");
        ((JSObject) aRTM.getMember(xRoot, "c")).getBaseObj().ClrAllDynVars();
        // After ClrAllDynVars, a and b no longer show up in for-in; only d, added afterwards, is
        // listed.
        assertEquals("d", run(aRTM, "c.d = 3; var s = ''; for (var k in c) s += k; s;"));
    }

    @Test(timeout = 30000)
    public void stopRunningScript() throws Exception
    {
        // The first loop is stopped through the manager's stopTask; the second by ending the task
        // and its dependent tasks in the global task manager.
        String[] aLoops = { "while (true) { }", "function f() { var i = 0; for (;;) i++; }\nf();" };
        for (int i = 0; i < aLoops.length; i++)
        {
            RootTaskManager aRTM = newRTM();
            Done aDone = new Done();
            // With a null event object the task reports no result value.
            Task aTask = aRTM.getCompileAndRunTask(aLoops[i], null, 0, aDone, 1, 0);
            GlobalResManager.getGlobalTaskManager().insert(aTask);
            // Waits until the task has started, then sleeps, so the stop hits a loop that is
            // already running.
            assertTrue(aDone.aInit.await(10, TimeUnit.SECONDS));
            Thread.sleep(200);
            if (i == 0)
                aRTM.stopTask(aTask);
            else
                GlobalResManager.getGlobalTaskManager().terminateTaskAndDepTasks(aTask);
            // The stopped task still calls back once, which releases this wait.
            aDone.await();
            // the next script gets the resource only after the loop has ended
            assertEquals("ok", run(aRTM, "'ok';"));
        }
    }
}
