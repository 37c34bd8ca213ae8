package valnotia.resource;

import valnotia.memory.Vector;

/**
 * Runs tasks and hands out resources.
 * Every inserted task runs on a thread of its own once all its previous tasks have ended:
 * run(), then ready(); its resource locks are given back afterwards. A task ended from outside
 * gets terminate() once: if it had not started it never runs, if it runs it ends
 * cooperatively and still gets ready(), once terminate() has returned. When run() throws,
 * terminate() is called instead of ready(). Tasks waiting on a failed or terminated task still run after it.
 */
public class TaskManager
{
    /** Guards the state of all tasks and resources. */
    static final Object aLock = new Object();

    /** The task each task thread is running. */
    private static final ThreadLocal aCurrentTask = new ThreadLocal();

    /** Inserted tasks that have not ended yet. */
    private final Vector aTasks = new Vector( 5 );

    public TaskManager()
    {
    }

    /***
    ***    insert - starts a thread that runs the task after its previous tasks.
    ***/
    public void insert( final Task aTask )
    {
        if (aTask == null)
            return;
        synchronized (aLock)
        {
            if (aTask.nState != Task.NEW)
                return;
            aTask.nState = Task.WAITING;
            aTasks.addElement( aTask );
        }
        Thread aThread = new Thread( new Runnable()
        {
            public void run()
            {
                runTask( aTask );
            }
        }, aTask.sName );
        aThread.start();
    }

    /***
    ***    terminateTaskAndDepTasks - ends the task and all tasks waiting on it.
    ***/
    public void terminateTaskAndDepTasks( Task aTask )
    {
        terminateTasks( aTask, true );
    }

    /***
    ***    terminateDependendTasks - ends all tasks waiting on the task, not the task itself.
    ***/
    public void terminateDependendTasks( Task aTask )
    {
        terminateTasks( aTask, false );
    }

    /***
    ***    scheduleSpecialTask - locks the resource for the calling thread, waiting while another
    ***    thread holds it. A thread that holds it already, e.g. through its running task, gets
    ***    it at once. Give it back with releaseSpecialTask.
    ***/
    public Task scheduleSpecialTask( String sName, Resource xRes )
        throws ResourceLockException
    {
        lock( xRes, null );
        return new SpecialTask( sName, (Task)aCurrentTask.get(), xRes );
    }

    /***
    ***    releaseSpecialTask - gives back the resource of a special task; null is ignored.
    ***/
    public void releaseSpecialTask( Task aTask )
    {
        if (aTask instanceof SpecialTask)
        {
            SpecialTask aSpecial = (SpecialTask)aTask;
            Resource xRes;
            synchronized (aLock)
            {
                xRes = aSpecial.xRes;
                aSpecial.xRes = null;
            }
            if (xRes != null)
                unlock( xRes );
        }
    }

    /***
    ***    runTask - body of a task thread.
    ***/
    private void runTask( Task aTask )
    {
        synchronized (aLock)
        {
            try
            {
                while (!aTask.bTerminated && !previousTasksEnded( aTask ))
                    aLock.wait();
            }
            catch (InterruptedException e)
            {
                aTask.bTerminated = true;
            }
            if (aTask.bTerminated)
            {
                endTask( aTask );
                return;
            }
            aTask.nState = Task.RUNNING;
        }
        aCurrentTask.set( aTask );
        try
        {
            boolean bDone = false;
            try
            {
                aTask.run();
                bDone = true;
            }
            catch (Throwable e)
            {
                if (!(e instanceof ResourceLockException && isTerminated( aTask )))
                {
                    System.out.println( "TASK EXCEPTION: " + aTask + ": " + e );
                    e.printStackTrace();
                }
            }
            if (bDone)
            {
                waitForTerminate( aTask );
                aTask.ready();
            }
            else if (markTerminated( aTask ))
                aTask.terminate();
        }
        catch (Throwable e)
        {
            System.out.println( "TASK EXCEPTION: " + aTask + ": " + e );
            e.printStackTrace();
        }
        finally
        {
            aCurrentTask.set( null );
            aTask.getResources().releaseAll();
            synchronized (aLock)
            {
                endTask( aTask );
            }
        }
    }

    /***
    ***    waitForTerminate - waits until a terminate() that another thread calls on the task has
    ***    returned, so that ready() comes after it and never beside it; from here on the task is
    ***    no longer ended from outside.
    ***/
    private static void waitForTerminate( Task aTask )
    {
        synchronized (aLock)
        {
            try
            {
                while (aTask.bInTerminate)
                    aLock.wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            aTask.nState = Task.FINISHING;
        }
    }

    private static boolean previousTasksEnded( Task aTask )
    {
        Task aPrev[] = aTask.aPreviousTasks;
        if (aPrev != null)
            for (int i = 0; i < aPrev.length; i++)
                if (aPrev[i] != null && aPrev[i].nState != Task.ENDED)
                    return false;
        return true;
    }

    private static boolean isTerminated( Task aTask )
    {
        synchronized (aLock)
        {
            return aTask.bTerminated;
        }
    }

    /***
    ***    markTerminated - returns false when the task was already terminated.
    ***/
    private static boolean markTerminated( Task aTask )
    {
        synchronized (aLock)
        {
            if (aTask.bTerminated)
                return false;
            aTask.bTerminated = true;
            return true;
        }
    }

    /** Called under aLock. */
    private void endTask( Task aTask )
    {
        aTask.nState = Task.ENDED;
        aTasks.removeElement( aTask );
        aLock.notifyAll();
    }

    /***
    ***    dependsOn - whether aPrev is among the previous tasks of aTask, directly or through
    ***    other previous tasks. Called under aLock.
    ***/
    private static boolean dependsOn( Task aTask, Task aPrev )
    {
        Vector aTodo = new Vector( 5 );
        aTodo.addElement( aTask );
        for (int n = 0; n < aTodo.size(); n++)
        {
            Task aPrevs[] = ((Task)aTodo.elementAt( n )).aPreviousTasks;
            if (aPrevs == null)
                continue;
            for (int i = 0; i < aPrevs.length; i++)
            {
                if (aPrevs[i] == aPrev)
                    return true;
                if (aPrevs[i] != null && !aTodo.contains( aPrevs[i] ))
                    aTodo.addElement( aPrevs[i] );
            }
        }
        return false;
    }

    private void terminateTasks( Task aTask, boolean bWithTask )
    {
        if (aTask == null)
            return;
        Vector aToTerminate = new Vector( 5 );
        synchronized (aLock)
        {
            if (bWithTask)
                aToTerminate.addElement( aTask );
            for (int i = 0; i < aTasks.size(); i++)
            {
                Task aDep = (Task)aTasks.elementAt( i );
                if (aDep != aTask && dependsOn( aDep, aTask ))
                    aToTerminate.addElement( aDep );
            }
            for (int i = aToTerminate.size() - 1; i >= 0; i--)
            {
                Task aT = (Task)aToTerminate.elementAt( i );
                if (aT.bTerminated || aT.nState >= Task.FINISHING)
                {
                    aToTerminate.removeElementAt( i );
                    continue;
                }
                aT.bTerminated = true;
                aT.bInTerminate = true;
                // A task that has not started yet ends now; its thread only wakes and leaves.
                if (aT.nState == Task.WAITING)
                    endTask( aT );
            }
            aLock.notifyAll();
        }
        // The hooks run outside the lock: they may take locks of their own.
        for (int i = 0; i < aToTerminate.size(); i++)
        {
            Task aT = (Task)aToTerminate.elementAt( i );
            try
            {
                aT.terminate();
            }
            catch (Throwable e)
            {
                System.out.println( "TASK EXCEPTION: " + e );
                e.printStackTrace();
            }
            synchronized (aLock)
            {
                aT.bInTerminate = false;
                aLock.notifyAll();
            }
        }
    }

    /***
    ***    lock - locks the resource for the calling thread, waiting while another thread holds
    ***    it. aTask is the task asking, or null for a special task.
    ***/
    static void lock( Resource xRes, Task aTask )
        throws ResourceLockException
    {
        Thread aMe = Thread.currentThread();
        synchronized (aLock)
        {
            while (true)
            {
                if (aTask != null && aTask.bTerminated && aTask.bTransacted)
                    throw new ResourceLockException( aTask + " terminated while locking " + xRes );
                if (xRes.aOwner == null || xRes.aOwner == aMe)
                    break;
                try
                {
                    aLock.wait();
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new ResourceLockException( "interrupted while locking " + xRes );
                }
            }
            xRes.aOwner = aMe;
            xRes.nLockCount++;
        }
    }

    /***
    ***    unlock - gives back one lock of the holding thread.
    ***/
    static void unlock( Resource xRes )
    {
        synchronized (aLock)
        {
            if (xRes.nLockCount > 0 && --xRes.nLockCount == 0)
            {
                xRes.aOwner = null;
                aLock.notifyAll();
            }
        }
    }

    /**
     * The task scheduleSpecialTask returns: it stands for the lock the calling thread took.
     */
    private static final class SpecialTask extends Task
    {
        Resource xRes;

        SpecialTask( String sName, Task aParent, Resource xRes )
        {
            super( sName, aParent, 0 );
            this.xRes = xRes;
        }

        public void run()
        {
        }
    }
}
