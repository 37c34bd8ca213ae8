/*
 * Drives a TaskManager with LogTask instances that append each hook call to a shared log, then
 * compares that log with the exact sequence each rule should produce. Latches let a test hold a
 * task inside run() while it inserts, terminates or releases others. awaitEnded polls the task
 * state under TaskManager.aLock. Short sleeps give the manager's threads time to act before a log
 * is checked for something that must not have happened yet.
 */
package valnotia.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The task manager's rules: order after previous tasks, run() then ready(), terminate,
 * the exclusive lock and the re-entrant special task.
 */
public class TaskManagerTest
{
    private final TaskManager aMgr = new TaskManager();
    /**
     * Synchronized because the manager's threads add entries while the test thread reads;
     * assertLog compares a copy, not the live list.
     */
    private final List aLog = Collections.synchronizedList( new ArrayList() );

    /**
     * Logs its hooks. run() locks xRes when given, optionally takes a special task on it, then
     * waits for aGate when given, until the gate opens or the task is terminated.
     */
    private class LogTask extends Task
    {
        final String sName;
        final Resource xRes;
        final CountDownLatch aGate;
        /**
         * Counted down only after the run entry is logged, so a test that awaits it knows run()
         * has begun and has already logged.
         */
        final CountDownLatch aStarted = new CountDownLatch( 1 );
        boolean bSpecial;
        /**
         * Volatile because terminate() runs on another thread while run() polls this flag in its
         * wait loop.
         */
        volatile boolean bStop;

        LogTask( String sName, Resource xRes, CountDownLatch aGate, Task aPrev )
        {
            super( sName, null, 9 );
            this.sName = sName;
            this.xRes = xRes;
            this.aGate = aGate;
            if (aPrev != null)
                setPreviousTasks( new Task[] { aPrev } );
        }

        public void run() throws ResourceLockException
        {
            if (xRes != null)
                getResources().lockExclusive( xRes );
            changeToNotTransacted();
            // Takes a special task on the resource this task already holds exclusively and
            // releases it at once; the special-task test expects this to go through rather than
            // block.
            if (bSpecial)
                aMgr.releaseSpecialTask( aMgr.scheduleSpecialTask( "inner", xRes ) );
            aLog.add( sName + ".run" );
            aStarted.countDown();
            try
            {
                // Waits in 10 ms steps instead of one await, so a terminate() setting bStop ends
                // the wait within about 10 ms even if the gate never opens; with no gate the loop
                // exits at once.
                while (aGate != null && !bStop && !aGate.await( 10, TimeUnit.MILLISECONDS ))
                    ;
            }
            catch (InterruptedException e)
            {
            }
        }

        public void ready()
        {
            aLog.add( sName + ".ready" );
        }

        public void terminate()
        {
            bStop = true;
            aLog.add( sName + ".terminate" );
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, reading nState under the manager's lock so the
     * manager's update is seen, and fails with AssertionError if the task never ends.
     */
    private static void awaitEnded( Task aTask ) throws InterruptedException
    {
        for (int i = 0; i < 500; i++)
        {
            synchronized (TaskManager.aLock)
            {
                if (aTask.nState == Task.ENDED)
                    return;
            }
            Thread.sleep( 10 );
        }
        throw new AssertionError( aTask + " did not end" );
    }

    private void assertLog( String... aExpected )
    {
        assertEquals( Arrays.asList( aExpected ), new ArrayList( aLog ) );
    }

    @Test(timeout = 10000)
    public void runsAfterPreviousTasksThenReady() throws Exception
    {
        CountDownLatch aGate = new CountDownLatch( 1 );
        LogTask a = new LogTask( "a", null, aGate, null );
        LogTask b = new LogTask( "b", null, null, a );
        // b is inserted before a, its previous task, so the expected order must come from
        // setPreviousTasks and not from insertion order.
        aMgr.insert( b );
        aMgr.insert( a );
        assertTrue( a.aStarted.await( 5, TimeUnit.SECONDS ) );
        // Gives b time to start too early; the log must still hold only a's run.
        Thread.sleep( 50 );
        assertLog( "a.run" );
        aGate.countDown();
        awaitEnded( b );
        assertLog( "a.run", "a.ready", "b.run", "b.ready" );
    }

    @Test(timeout = 10000)
    public void terminateEndsTaskAndTasksWaitingOnIt() throws Exception
    {
        LogTask a = new LogTask( "a", null, new CountDownLatch( 1 ), null );
        LogTask b = new LogTask( "b", null, null, a );
        LogTask c = new LogTask( "c", null, null, b );
        aMgr.insert( a );
        aMgr.insert( b );
        aMgr.insert( c );
        assertTrue( a.aStarted.await( 5, TimeUnit.SECONDS ) );

        // The waiting tasks never run; the running one goes on.
        aMgr.terminateDependendTasks( a );
        // c waits on b, which waits on a, so ending a's dependents must end both b and c without
        // either running.
        awaitEnded( c );
        assertLog( "a.run", "b.terminate", "c.terminate" );

        // A running task ends cooperatively and still gets ready(); terminate() comes once.
        aMgr.terminateTaskAndDepTasks( a );
        awaitEnded( a );
        // A second call on a task that has already ended must not log another terminate.
        aMgr.terminateTaskAndDepTasks( a );
        assertLog( "a.run", "b.terminate", "c.terminate", "a.terminate", "a.ready" );
    }

    @Test(timeout = 10000)
    public void failedRunGetsTerminateAndNextTaskStillRuns() throws Exception
    {
        LogTask aBad = new LogTask( "bad", null, null, null )
        {
            public void run()
            {
                aLog.add( "bad.run" );
                // Run fails with an exception; the expected log has bad terminated and not
                // readied, while next still runs after it.
                throw new IllegalStateException( "expected by the test" );
            }
        };
        LogTask aNext = new LogTask( "next", null, null, aBad );
        aMgr.insert( aBad );
        aMgr.insert( aNext );
        awaitEnded( aNext );
        assertLog( "bad.run", "bad.terminate", "next.run", "next.ready" );
    }

    @Test(timeout = 10000)
    public void exclusiveLockMakesRunsTakeTurns() throws Exception
    {
        Resource xRes = new Resource( "r", aMgr );
        CountDownLatch aGate = new CountDownLatch( 1 );
        LogTask a = new LogTask( "a", xRes, aGate, null );
        LogTask b = new LogTask( "b", xRes, null, null );
        LogTask c = new LogTask( "c", xRes, null, null );
        aMgr.insert( a );
        // b and c are inserted only once a holds the lock, so both must wait for it.
        assertTrue( a.aStarted.await( 5, TimeUnit.SECONDS ) );
        aMgr.insert( b );
        aMgr.insert( c );
        Thread.sleep( 50 );
        assertLog( "a.run" );

        // Terminated while it waits for the lock, c gets a ResourceLockException and never runs.
        aMgr.terminateTaskAndDepTasks( c );
        awaitEnded( c );
        // Opening the gate lets a finish and release the lock, which then goes to b only, since c
        // has ended.
        aGate.countDown();
        awaitEnded( b );
        assertLog( "a.run", "c.terminate", "a.ready", "b.run", "b.ready" );
    }

    @Test(timeout = 10000)
    public void specialTaskIsReentrantAndTakesTurnsWithTasks() throws Exception
    {
        Resource xRes = new Resource( "r", aMgr );
        // Two special tasks hold xRes before a is inserted, so a cannot lock it until both are
        // released.
        Task s1 = aMgr.scheduleSpecialTask( "s1", xRes );
        Task s2 = aMgr.scheduleSpecialTask( "s2", xRes );
        LogTask a = new LogTask( "a", xRes, null, null );
        a.bSpecial = true;
        aMgr.insert( a );
        Thread.sleep( 50 );
        aMgr.releaseSpecialTask( s2 );
        Thread.sleep( 50 );
        // An empty log after releasing s2 alone shows s1 still keeps a from the resource.
        assertLog();

        // The last release frees the resource; a takes a special task inside its own lock.
        aMgr.releaseSpecialTask( s1 );
        // Releasing null is expected to be accepted without effect on the run that follows.
        aMgr.releaseSpecialTask( null );
        awaitEnded( a );
        assertLog( "a.run", "a.ready" );
    }
}
