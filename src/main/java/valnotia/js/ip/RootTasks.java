/*
 * Carries out one queued unit of work for a RootTaskManager: either compiling script text, or
 * compiling and running it, optionally as an event handler on an object. The manager creates the
 * task and configures it through setCompile or setCompileAndRun. run does the work under an
 * exclusive lock on the manager's resource and stores the result or error. endTask, reached from
 * ready or terminate, unlinks the manager's task chain and reports a result code to the debugger
 * and the done handler.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.resource.ResourceLockException;
import valnotia.resource.Task;

class RootTasks extends Task
{
    final static int COMPILE_RUN   = 1;
    final static int COMPILE       = 2;

    /**
     * nCallbackID and iDbgMode are set only by setCompileAndRun, so compile tasks keep 0 for both.
     */
    private int iTaskType, iCallbackTypeId, nCallbackID,iDbgMode;
    private RootTaskManager aMgr;
    private String pSource;
    private BaseObj pThisObj;
    private Throwable pError;
    private TaskDoneHandler pDoneCallback;
    private Object pRet;
    /**
     * Set by terminate under the manager's lock and checked by compileAndRunImpl before the main
     * block runs.
     */
    boolean bTerminate;

    /***
    ***    RootTasks - constructor.
    ***/
    RootTasks(RootTaskManager aMgr, String aName, int iFlags, Task aLast)
    {
        super (aName, null, iFlags);
        iTaskType = iTaskType;
        this.aMgr = aMgr;
        // The previous task becomes this task's only predecessor, which is what chains the tasks
        // of one manager.
        if (aLast != null)
        {
            Task aTaskArray [] = new Task [1];
            aTaskArray [0] = aLast;
            setPreviousTasks( aTaskArray );
        }
    }

    /***
    ***    setCompileAndRun
    ***/
    void setCompileAndRun (String pData, BaseObj pEvtObj, TaskDoneHandler pHdl, int nID, int iDbgMode)
    {
        pSource = pData;
        pThisObj = pEvtObj;
        pDoneCallback = pHdl;
        nCallbackID = nID;
        this.iDbgMode = iDbgMode;
        iTaskType = COMPILE_RUN;
        iCallbackTypeId = TaskDoneHandler.RUN_DONE;
    }

    /***
    ***    setCompile
    ***/
    void setCompile (String pData, TaskDoneHandler pHdl)
    {
        pSource = pData;
        pDoneCallback = pHdl;
        iTaskType = COMPILE;
        iCallbackTypeId = TaskDoneHandler.COMPILE_DONE;
    }

    /***
    ***    getTaskError
    ***/
    public Throwable getTaskError()
    {
        return pError;
    }

    /***
    ***    endTask - unregister from RTM, call done method with event and error
    ***/
    private void endTask()
    {
        int iTaskCode;
        synchronized (aMgr)
        {
            /***    unlink this task as last task of the RootTaskManager
            ***/
            if (aMgr.pLastTask == this)
            {
                // The chain is reset only when this is the newest task; ending an older task
                // leaves both ends in place.
                aMgr.pLastTask = null;
                aMgr.pFirstTask = null;
            }
        }

        iTaskCode = iCallbackTypeId;
        if (pError != null)
        {
            // Compile tasks report COMPILE_ERROR and run tasks RUN_ERROR, except a
            // ParserException, which reports COMPILE_ERROR; for example, a run task whose script
            // fails to parse reports COMPILE_ERROR with the source text as pRet. ERROR stays only
            // for other callback types.
            iTaskCode = TaskDoneHandler.ERROR;
            switch (iCallbackTypeId)
            {
                case TaskDoneHandler.COMPILE_DONE :
                    iTaskCode = TaskDoneHandler.COMPILE_ERROR;
                    break;
                case TaskDoneHandler.RUN_DONE :
                    //  a ParserException while running counts as compile error
                    if (pError instanceof ParserException)
                    {
                        iTaskCode = TaskDoneHandler.COMPILE_ERROR;
                    }
                    else
                    {
                        iTaskCode = TaskDoneHandler.RUN_ERROR;
                    }
                    break;
            }
        }
        Debugger pDbg = Ip.getDebugger();
        if (pDbg != null)
            pDbg.dbgTaskDoneCallback( iTaskCode, pRet, nCallbackID, pError);
        if ( pDoneCallback != null )
            pDoneCallback.taskDoneCallback( iTaskCode, pRet, nCallbackID, pError);
        // With the handler dropped, a second endTask, such as terminate after ready, does not
        // report to it again, though the debugger is still notified.
        pDoneCallback = null;
    }

    /***
    ***    ready
    ***/
    public void ready()
    {
        endTask();
    }

    /***
    ***    terminate
    ***/
    public void terminate()
    {
        synchronized (aMgr)
        {
            Ip pIp = aMgr.getCurIp();
            if (pIp != null)
            {
                // Tells a running interpreter to finish at once, while bTerminate stops a run that
                // has not yet started its main block.
                pIp.setDbgMode (Debugger.DBG_FINISH_NOW);
            }
            bTerminate = true;
        }
        endTask();
    }

    /***
    ***    run
    ***/
    public
    void run()
        throws  ResourceLockException
    {
        /***
        ***    locking the resource for exclusive access.
        ***/
        getResources().lockExclusive( aMgr.xResource );

        /***
        ***    remove this task from the list of transacted tasks.
        ***/
        changeToNotTransacted();

        // The init callback comes after the lock is taken and before any compiling.
        if (pDoneCallback != null)
            pDoneCallback.taskInitCallback();

        try
        {
            switch( iTaskType )
            {
                case COMPILE_RUN:
                    // Registering the thread lets getRootTaskManagerForThread find this manager
                    // while the script runs; the finally block removes it even if the run throws.
                    RootTaskManager.addRootTaskManagerForThread( aMgr );
                    try
                    {
                        pRet = aMgr.compileAndRunImpl( pSource, pThisObj, this, iDbgMode );
                    }
                    finally
                    {
                        RootTaskManager.removeRootTaskManagerForThread( aMgr );
                    }
                    break;
                case COMPILE:
                    pRet = aMgr.compileImpl( pSource, this );
                    break;
            }
        }
        catch (JSException e)
        {
            // Errors are kept for endTask instead of being rethrown; on a parse error the source
            // text becomes the result so a handler can show it.
            pError = e;
            if (e instanceof ParserException)
                pRet = pSource;
            System.out.println("EXCEPTION: " + e);
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            pError = e;
            System.out.println("INTERNAL ERROR: EXCEPTION: " + e);
            e.printStackTrace();
        }
    }
}
