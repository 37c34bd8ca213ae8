package valnotia.resource;

/**
 * Something tasks take turns on. One thread at a time holds it; that thread may lock it again
 * (through its running task and through special tasks), and it is free once every lock of that
 * thread has been given back. The lock state is kept under TaskManager.aLock.
 */
public class Resource
{
    private final String sName;
    private final TaskManager aTaskManager;
    Thread aOwner;
    int nLockCount;

    /***
    ***    Resource - constructor; aMgr runs the tasks working on this resource.
    ***/
    public Resource( String sName, TaskManager aMgr )
    {
        this.sName = sName;
        aTaskManager = aMgr;
    }

    /***
    ***    getTaskManager
    ***/
    public TaskManager getTaskManager()
    {
        return aTaskManager;
    }

    public String toString()
    {
        return "Resource " + sName;
    }
}
