package valnotia.resource;

/**
 * A piece of work the TaskManager runs on a thread of its own, after its previous tasks have
 * ended: first run(), then ready(). terminate() is the hook the manager calls when the task is
 * ended from outside; a task that is already running ends cooperatively.
 */
public abstract class Task
{
    static final int NEW     = 0;
    static final int WAITING = 1;
    static final int RUNNING   = 2;
    static final int FINISHING = 3;
    static final int ENDED     = 4;

    final String sName;
    /** The task this one is part of, or null. */
    final Task aParentTask;
    /** The flags given by the creator of the task. */
    final int nFlags;
    private final ResourceHolder aResources = new ResourceHolder( this );

    /* State kept by the TaskManager, under TaskManager.aLock. */
    Task aPreviousTasks[];
    int nState = NEW;
    boolean bTerminated;
    /** terminate() is being called on another thread; ready() waits for it. */
    boolean bInTerminate;
    boolean bTransacted = true;

    /***
    ***    Task - constructor.
    ***/
    protected Task( String sName, Task aParentTask, int nFlags )
    {
        this.sName = sName;
        this.aParentTask = aParentTask;
        this.nFlags = nFlags;
    }

    /***
    ***    setPreviousTasks - the tasks that must have ended before this one runs.
    ***/
    public void setPreviousTasks( Task aTasks[] )
    {
        synchronized (TaskManager.aLock)
        {
            aPreviousTasks = aTasks;
        }
    }

    /***
    ***    getResources - the resources this task holds.
    ***/
    public ResourceHolder getResources()
    {
        return aResources;
    }

    /***
    ***    changeToNotTransacted - from now on the task only ends cooperatively: a terminate no
    ***    longer makes its lockExclusive fail.
    ***/
    public void changeToNotTransacted()
    {
        synchronized (TaskManager.aLock)
        {
            bTransacted = false;
        }
    }

    /***
    ***    run - the work of the task, called on the task's own thread.
    ***/
    public abstract void run()
        throws ResourceLockException;

    /***
    ***    ready - called after run() has returned.
    ***/
    public void ready()
    {
    }

    /***
    ***    terminate - called once when the task is ended from outside, or when run() failed.
    ***/
    public void terminate()
    {
    }

    public String toString()
    {
        return "Task " + sName;
    }
}
