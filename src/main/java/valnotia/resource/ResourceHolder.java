package valnotia.resource;

import valnotia.memory.Vector;

/**
 * The resources a task has locked. They are given back when the task ends.
 */
public class ResourceHolder
{
    private final Task aTask;
    private final Vector aLocked = new Vector( 2 );

    ResourceHolder( Task aTask )
    {
        this.aTask = aTask;
    }

    /***
    ***    lockExclusive - waits until no other thread holds the resource and locks it for the
    ***    calling thread until the task ends.
    ***    A task terminated while it is still transacted gets a ResourceLockException instead.
    ***/
    public void lockExclusive( Resource xRes )
        throws ResourceLockException
    {
        TaskManager.lock( xRes, aTask );
        synchronized (aLocked)
        {
            aLocked.addElement( xRes );
        }
    }

    /***
    ***    releaseAll - gives back every lock taken through lockExclusive.
    ***/
    void releaseAll()
    {
        synchronized (aLocked)
        {
            for (int i = aLocked.size() - 1; i >= 0; i--)
                TaskManager.unlock( (Resource)aLocked.elementAt( i ) );
            aLocked.removeAllElements();
        }
    }
}
