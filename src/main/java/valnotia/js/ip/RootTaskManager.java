/*
 * Manages one script environment: it owns a root object, a compiler and a resource, turns script
 * text into compile or compile-and-run tasks, and lets Java code read, write and call script
 * objects. New tasks are chained so each waits for the one created before it, with pFirstTask and
 * pLastTask marking the chain, which RootTasks.endTask clears when the newest task ends.
 * insertFunctions publishes each compiled function as a property of the root object, so setRootObj
 * must run first. Java-side accessors such as getMember and call each bracket their work by
 * scheduling and releasing a special task on the resource's task manager, and a static list maps
 * running threads to the manager whose script they execute.
 */
package valnotia.js.ip;

import java.util.Enumeration;

import valnotia.js.base.GlobalResManager;
import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;
import valnotia.memory.Vector;
import valnotia.resource.Resource;
import valnotia.resource.ResourceLockException;
import valnotia.resource.Resourceable;
import valnotia.resource.Task;

public
class RootTaskManager implements 
    Resourceable,
    JavaCallee
{

    /**
     * Optional registry shared by all instances; when it is set before construction, each new
     * manager appends itself in the constructor, and while it is null no registration happens.
     */
    static java.util.Vector aRTMList = null;
    public static void setRTMList ( java.util.Vector aRTMListP )
    {
        aRTMList = aRTMListP;
    }
    /**
     * Thread-to-manager pairs for scripts running right now, filled by addRootTaskManagerForThread
     * and searched by getRootTaskManagerForThread; being static, it is visible to every instance.
     */
    static Vector aRunningRTMList = new Vector (3);
    /**
     * Interpreter shared by nested compileAndRunImpl calls; it is null while no run is in
     * progress, and getCurIp exposes it so RootTasks.terminate can reach it.
     */
    Ip  pCIp;
    BaseObj xRootObj;
    CompilerAccess pCompiler;
    Resource xResource;
    /**
     * Modules that contributed at least one function, kept until Clr empties the list.
     */
    Vector aModuleList = new Vector (2);
    private BaseClass aBaseClassObj;
    private CtorAccess pSrcFctCtor;
    /**
     * Head and tail of the chain of tasks created by this manager; each new task takes the current
     * tail as its predecessor, and both ends are reset together by RootTasks.endTask.
     */
    RootTasks pFirstTask;
    RootTasks pLastTask;
    private Object pJavaScriptObjHandle;
    private NumberObjFactory pNumberObjFactory;
    private StringObjFactory pStringObjFactory;

    public final BaseClass getBaseClass()
        {return aBaseClassObj;}
    public final void setSourceFunctionCtor( CtorAccess pCtor )
        {pSrcFctCtor = pCtor;}

    public void setJavaScript (Object aJS)
        {pJavaScriptObjHandle = aJS;}
    public final Object getJavaScript()
        {return pJavaScriptObjHandle;}

    /***
    ***    NumberObjFactory
    ***/
    NumberObjFactory getNumberObjFactory()
    {
        return pNumberObjFactory;
    }
    public void setNumberObjFactory (NumberObjFactory pFactory)
    {
        pNumberObjFactory = pFactory;
    }

    /***
    ***    StringObjFactory
    ***/
    StringObjFactory getStringObjFactory()
    {
        return pStringObjFactory;
    }
    public void setStringObjFactory (StringObjFactory pFactory)
    {
        pStringObjFactory = pFactory;
    }

    /***
    ***    RootTaskManager - constructor.
    ***/
    public
    RootTaskManager( Resource xRes, CompilerAccess pA )
    {
        xResource = xRes;
        pCompiler = pA;
        // Each manager gets its own base class, which insertFunctions assigns to every function
        // and SourceFunction.getRepresentedClass hands back.
        aBaseClassObj = new BaseClass( this, "[object Object]" );
        // Registration only happens if setRTMList ran before this constructor.
        if ( aRTMList != null )
        {
            aRTMList.addElement( this );
        }
    }

    /***
    ***    getResource
    ***/
    public
    Resource getResource()
    {
        return xResource;
    }

    /***
    ***    setRootObj - set root object.
    ***/
    public void
    setRootObj( BaseObj xNewRoot )
    {
        xRootObj = xNewRoot;
    }

    /***
    ***    Clr
    ***/
    public final void
    Clr()
    {
        aModuleList.removeAllElements();
    }

    /***
    ***    getRootObj
    ***/
    public
    BaseObj getRootObj()
    {
        return xRootObj;
    }

    /***
    ***    getCurIp
    ***    return : the current Ip object,
    ***             if no Ip object has been created yet
    ***             then null is returned.
    ***/
    public final Ip
    getCurIp()
    {
        return pCIp;
    }

    /////////////////////////////////////////////////////////////////////////
    ///                                                                   ///
    ///                         package methods                           ///
    ///                                                                   ///
    /////////////////////////////////////////////////////////////////////////

    /***
    ***    insertFunctions -  add SourceFunction-elements to global function list.
    ***/
    void
    insertFunctions (Module aModule, IdentifierPool aPool)
    {
        /***    remember module object.
        ***/
        Vector aFctVec = aModule.getSourceFunctionVector();
        // Modules whose function vector is null or empty are not remembered, so Clr has nothing to
        // drop for them.
        if (aFctVec != null && aFctVec.size() > 0)
        {
            aModuleList.addElement (aModule);
        }

        // aRef and aNewValue are reused for every function in the loop and overwritten on each
        // pass.
        IpRef aRef = new IpRef();
        SourceFunction aFct;

        /***    now enumerate all functions
        ***/
        Enumeration aFctEnum = aModule.getSourceFunctionVector().elements();
        AtomUnion aNewValue = new AtomUnion();

        Identifier aId;
        while (aFctEnum.hasMoreElements())
        {
            aFct = (SourceFunction)aFctEnum.nextElement();
            // Each function is bound to this manager, the constructor access, the base class and
            // itself as runtime call target before it becomes visible on the root object.
            aFct.setRootMgr (this);
            aFct.setCtor (pSrcFctCtor);
            aFct.setClass (aBaseClassObj);
            aBaseClassObj.createStaticProps (aFct, this);
            aFct.setRTLAccess (aFct);
            // The name is interned in the given pool so the identifier can be matched against
            // existing root properties.
            aId = aPool.addIdentifier (aFct.getName());
            // If the root object already has a property with this name, getRef fills aRef and that
            // slot is overwritten; otherwise a new property is added. For example, compiling two
            // modules that both define f leaves the root's f pointing at the function from the
            // second module.
            aNewValue.setObject (aFct);
            /***
            ***    if an object with the same name already exists,
            ***    then this object gets overwritten by the new function
            ***/
            if (xRootObj.getRef (aRef, aId))
            {
                try
                {
                    // A JSException from overwriting is dropped here, and the loop goes on with
                    // the next function.
                    xRootObj.setValue (aRef, aNewValue);
                }
                catch (JSException e)
                {
                }
            }
            else
                xRootObj.newProperty (aId, aNewValue);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    ///                                                                   ///
    ///                         public methods
    ///                                                                   ///
    /////////////////////////////////////////////////////////////////////////

    /***
    ***    startCompileAndRunTask
    ***    The method returns immediately, before the Task is ready.
    ***    Therefore asynchronous event handlers are needed
    ***    in order to get the results of the run asynchronously.
    ***
    ***    input: aToRun            String to compile and run
    ***           pEventHandler     the user may specify an event
    ***                             handler in order to asynchronously
    ***                             pass back the results of the
    ***                             compilation and the execution of the script
    ***                             code.
    ***                             If the event handler is 'null', no events are
    ***                             created.
    ***/
    public synchronized void startCompileAndRunTask
        (String aToRun, int iFlags, TaskDoneHandler pEventHandler, int nCallbackID)
    {
        // The debug mode is sampled when the task is created, not when it later runs.
        int iDbgMode = getDbgMode();
        Task aNewTask = getCompileAndRunTask (aToRun,
                                              null,
                                              iFlags,
                                              pEventHandler,
                                              nCallbackID,
                                              iDbgMode);
        // Unlike getCompileAndRunTask, the task is handed to the global task manager right away,
        // so the caller needs no further step to start it.
        GlobalResManager.getGlobalTaskManager().insert (aNewTask);
    }

    /**
     * Same as startCompileAndRunTask, except that pEvtObj is passed on so compileAndRunImpl runs
     * the main block as an event handler on that object.
     */
    public synchronized void startCompileAndRunEventTask
        (String aToRun, BaseObj pEvtObj, int iFlags, TaskDoneHandler pEventHandler, int nCallbackID)
    {
        int iDbgMode = getDbgMode();
        Task aNewTask = getCompileAndRunTask (aToRun,
                                              pEvtObj,
                                              iFlags,
                                              pEventHandler,
                                              nCallbackID,
                                              iDbgMode);
        GlobalResManager.getGlobalTaskManager().insert (aNewTask);
    }
    /**
     * Maps the debugger state to an Ip debug mode: 0 when no debugger exists, DBG_ON when the
     * debugger only stops on errors, and DBG_PCODE_STEP_INTO in every other case.
     */
    private int getDbgMode()
    {
        int iDbgMode = 0;
        if (Ip.getDebugger() != null)
        {
            if (Debugger.iDbgMode == Debugger.ON_ERROR)
                iDbgMode = Debugger.DBG_ON;
            else
                iDbgMode = Debugger.DBG_PCODE_STEP_INTO;
        }
        return iDbgMode;
    }

    /**
     * Builds a compile-and-run task without scheduling it and returns null when no compiler is
     * present; being synchronized, two callers cannot read the same pLastTask and both hang off
     * it.
     */
    public synchronized Task getCompileAndRunTask
        (String aToRun, BaseObj pEvtObj, int iFlags, TaskDoneHandler pEventHandler, int nCallbackID, int iDbgMode)
    {
        Task aTask;
        if ( pCompiler != null )
        {
            // The new task is created with the old tail as its predecessor and becomes the new
            // tail; the fixed bits 9 are ORed into the caller's flags.
            pLastTask =new RootTasks (this,
                                      "CompileAndRun JavaScript",
                                      9 | iFlags,
                                      pLastTask);
            // Only a task created while the chain was empty becomes the head.
            if ( pFirstTask == null )
            {
                pFirstTask = pLastTask;
            }
            pLastTask.setCompileAndRun
                (aToRun, pEvtObj, pEventHandler, nCallbackID, iDbgMode);
            // The handler learns about the task before it is scheduled, keyed by nCallbackID, so
            // it can match later taskDoneCallback reports to this task.
            if ( pEventHandler != null )
                pEventHandler.taskRegister (nCallbackID, pLastTask);
            aTask = pLastTask;
        }
        else
        {
            aTask = null;
        }
        return aTask;
    }

    /***
    ***    getCompileTask
    ***    Creates a task that compiles the given script; the task
    ***    is returned without being started.
    ***
    ***    input: aToRun            String to compile
    ***           pEventHandler     the user may specify an event
    ***                             handler in order to asynchronously
    ***                             pass back the results of the
    ***                             compilation of the script
    ***                             code.
    ***                             If the event handler is 'null', no events are
    ***                             created.
    ***/
    public synchronized Task getCompileTask
        (String aToRun, int iFlags, TaskDoneHandler pEventHandler)
    {
        // Chained the same way as getCompileAndRunTask, but no callback id is stored and the
        // handler is not registered, so done reports for compile tasks carry an id of 0.
        Task aTask;
        if ( pCompiler != null )
        {
            pLastTask =new RootTasks (this,
                                      "Compile JavaScript",
                                      9 | iFlags,
                                      pLastTask);
            if ( pFirstTask == null )
            {
                pFirstTask = pLastTask;
            }
            pLastTask.setCompile (aToRun, pEventHandler);
            aTask = pLastTask;
        }
        else
        {
            aTask = null;
        }
        return aTask;
    }

    /**
    ***    compileAndRunImpl
    ***            - counterpart to compileImpl
    ***/
    String compileAndRunImpl (String aToRun, BaseObj pEvtObj, RootTasks pRTask, int iDbgMode)
        throws JSException, Throwable
    {
        // The whole script is compiled and its functions are published on the root object before
        // any statement runs, so code may call functions defined further down in the same text.
        Module aModule = pCompiler.genModule (aToRun);
        insertFunctions (aModule, IdentifierPool.aGlobalPool);
        CodeBlock aMainCodeBlock = aModule.getMainCodeBlock();
        String pRet = null;

        // If an Ip already exists this is a nested run and that Ip is reused; otherwise a fresh
        // one is created here and dropped again in the finally block.
        boolean bOldIpExists = checkForIp();
        try
        {
            // A task terminated before this point still compiles and publishes its functions, but
            // its main block is skipped and null is returned.
            if (!pRTask.bTerminate)
            {
                // The mode is set on the shared Ip, which an outer run may be using as well.
                pCIp.setDbgMode (iDbgMode);
                if (pEvtObj != null)
                {
                    pRet = pCIp.runCodeBlockEvent (pEvtObj, aMainCodeBlock);
                    // an event code block could return values
                    // which will be evaluates as "undefined" and
                    // correspond to Java's 'null'.
                    // this code replaces "undefined" by "".
                    if (pRet != null && pRet.equals ("undefined"))
                    {
                        pRet = "";
                    }
                }
                else
                {
                    // The string returned by runCodeBlock becomes the task result as it is.
                    pRet = pCIp.runCodeBlock (this, aMainCodeBlock);
                }
            }
        }
        catch (Throwable e)
        {
            // on failure the current Ip is always dropped
            pCIp = null;
            throw e;
        }
        finally
        {
            // Only the run that created the Ip clears it, so a nested call leaves the outer run's
            // interpreter in place.
            if (!bOldIpExists)
                pCIp = null;
        }
        return pRet;
    }

    /**
    ***    compileImpl
    ***            - counterpart to compileAndRunImpl
    ***/
    Object compileImpl (String aToRun, RootTasks pRTask)
        throws JSException
    {
        // Same compile and publish steps as compileAndRunImpl, but the main block is returned to
        // the task as its result instead of being run, and pRTask is not consulted.
        Module aModule = pCompiler.genModule (aToRun);
        insertFunctions (aModule, IdentifierPool.aGlobalPool);
        return aModule.getMainCodeBlock();
    }

    /**
    ***    getFirstTask
    ***/
    public final Task getFirstTask()
    {
        return pFirstTask;
    }

    /**
    ***    stopTask
    ***/
    public final void stopTask( Task aTask )
    {
        // Stopping is delegated to the resource's task manager, together with the tasks that
        // depend on aTask.
        xResource.getTaskManager().terminateTaskAndDepTasks( aTask );
    }

    /***
    ***    toString
    ***/

    public
    String toString( BaseObj pObj )
        throws JSException, ResourceLockException
    {
        // Stays null when the script toString ran but its value converts to null.
        String sResult = null;
        Ip aIp;
        Task aTask = null;
        try
        {
            // The special task is scheduled before the object is touched; the finally block
            // releases it even when scheduling or the call throws, with aTask still null in the
            // first case.
            aTask = xResource.getTaskManager()
                            .scheduleSpecialTask( "javascript: toString()", xResource );
            // A fresh Ip is built for each call instead of using pCIp, so this works whether or
            // not a script is running.
            aIp = new Ip( IdentifierPool.aGlobalPool );
            aIp.setCompilerAccess( pCompiler );

            AtomUnion aValue = new AtomUnion();
            // If the script-level toString could not be called, the Java toString of the object is
            // used instead.
            if (aIp.callJScriptToString (pObj, aValue))
            {
                Object pTmpObj = CallJava.toObject (aValue);
                if (pTmpObj != null)
                    sResult = pTmpObj.toString();
            }
            else
                sResult = pObj.toString();
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
        return sResult;
    }

    public Object
    valueOf( BaseObj pObj )
        throws JSException, ResourceLockException
    {
        Ip aIp;
        Task aTask = null;
        Object pRetObj;
        try
        {
            aTask = xResource.getTaskManager()
                        .scheduleSpecialTask( "javascript: valueOf()", xResource );
            aIp = new Ip( IdentifierPool.aGlobalPool );
            aIp.setCompilerAccess( pCompiler );

            AtomUnion aValue = new AtomUnion();
            // When no script valueOf result is available the caller gets the object itself back
            // unchanged.
            if (aIp.callJScriptValueOf (pObj, aValue))
            {
                pRetObj = CallJava.toObject (aValue);
            }
            else
                pRetObj = pObj;
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
        return pRetObj;
    }

    /***
    ***    getMember
    ***/

    public Object
    getMember( BaseObj pCallee,  String pName  )
        throws JSException, ResourceLockException
    {
        Task aTask = null;
        try
        {
            aTask = xResource.getTaskManager()
                        .scheduleSpecialTask( "javascript: getMember()", xResource );
    
            AtomUnion aRetValue = new AtomUnion();
            // No Ip instance is needed here; the static helper fills aRetValue, which is then
            // converted to a Java object.
            Ip.getMember( pCallee, pName, aRetValue );
            return CallJava.toObject( aRetValue );
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
    }

    /***
    ***    getSlot
    ***/

    public Object
    getSlot( BaseObj pCallee,  int nIndex )
        throws JSException, ResourceLockException
    {
        Task aTask = null;
        try
        {
            aTask = xResource.getTaskManager()
                        .scheduleSpecialTask( "javascript: getSlot()", xResource );
    
            AtomUnion aRetValue = new AtomUnion();
            // Indexed counterpart of getMember, reading slot nIndex instead of a named property.
            Ip.getSlot( pCallee, nIndex, aRetValue );
            return CallJava.toObject( aRetValue );
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
    }

    /***
    ***    setMember
    ***/

    public void
    setMember( BaseObj pCallee,  String pName, Object pValueObject )
        throws JSException, ResourceLockException
    {
        Task aTask = null;
        try
        {
            aTask = xResource.getTaskManager()
                            .scheduleSpecialTask( "javascript: setMember()", xResource );
    
            // The Java value is converted to its script form in place, with the same union as
            // source and target, before it is stored.
            AtomUnion aNewVal = new AtomUnion( pValueObject );
            CallJava.convertToJS( aNewVal, aNewVal );
            Ip.setMember( pCallee, pName, aNewVal );
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
    }

    /***
    ***    setSlot
    ***/

    public void
    setSlot( BaseObj pCallee,  int nIndex, Object pValueObject )
        throws JSException, ResourceLockException
    {
        Task aTask = null;
        try
        {
            aTask = xResource.getTaskManager()
                            .scheduleSpecialTask( "javascript: setSlot()", xResource );
    
            AtomUnion aNewVal = new AtomUnion( pValueObject );
            CallJava.convertToJS( aNewVal, aNewVal );
            Ip.setSlot( pCallee, nIndex, aNewVal );
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
    }

    /***
    ***    removeMember
    ***/

    public void
    removeMember( BaseObj pCallee,  String pName )
        throws JSException, ResourceLockException
    {
        Task aTask = null;
        try
        {
            aTask = xResource.getTaskManager()
                            .scheduleSpecialTask( "javascript: removeMember()", xResource );
    
            // Removal is done under a special task like the other accessors.
            Ip.removeMember( pCallee, pName );
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
    }

    /***
    ***    call
    ***/

    public Object
    call( Object pCallee,  String pFuncName, Object[] pArgs )
        throws JSException, ResourceLockException
    {
        Task aTask = null;
        try
        {
            aTask = xResource.getTaskManager()
                            .scheduleSpecialTask( "javascript: call()", xResource );
    
            // A null argument array counts as zero arguments and passes null to callMethod, so the
            // conversion loop does not run.
            int nArgs = (pArgs == null) ? 0 : pArgs.length;
            // Each argument is then converted to its script form in place.
            UnionAccess [] apArgs = (pArgs==null) ? null : CallJava.toUnionAccess(pArgs);
            for (int i=0; i<nArgs; i++)
                CallJava.convertToJS( apArgs[i], apArgs[i] );
    
            Ip aIp;
            aIp = new Ip( IdentifierPool.aGlobalPool );
            aIp.setCompilerAccess( pCompiler );
    
            AtomUnion aRetValue = new AtomUnion();
            // Arguments are read from index 0 for nArgs entries, and this manager is passed along
            // as the calling context.
            aIp.callMethod( this,  pCallee,  pFuncName, apArgs, 0, nArgs, aRetValue );
    
            return CallJava.toObject( aRetValue );
        }
        finally
        {
            xResource.getTaskManager()
                            .releaseSpecialTask( aTask );
        }
    }

    /***
    ***    eval
    ***/

    public Object
    eval( BaseObj pCallee,  String pCode )
        throws JSException, ResourceLockException
    {
        // eval is an ordinary call of the script's eval function with the code as its only
        // argument, so it runs on a fresh Ip just as call does.
        return call( pCallee, "eval", new Object[] { pCode } );
    }

    public Object
    invoke( Object pObject, String pMethodName, Object[] pArguments )
    {
        Object pRet = null;
        // Any exception from call, including a JSException, is discarded, so a failure yields null
        // just like a null result.
        try
            {pRet = call( pObject, pMethodName, pArguments );}
        catch (Exception e) { ; }
        return pRet;
    }

    public SourceFunction
    genAnonymousFunction( String pFcnCode )
        throws JSException
    {
        if (pCompiler != null)
        {
            // The new function is bound to this manager so getRepresentedClass and prototype
            // creation can reach it; without a compiler null is returned.
            SourceFunction pRet = pCompiler.genAnonymousFunction (pFcnCode);
            pRet.setRootMgr (this);
            return pRet;
        }
        return null;
    }

    /**
     * Returns true if an Ip already existed; otherwise it creates one on pCIp and returns false,
     * telling the caller that it owns the new Ip and must clear it.
     */
    private final  boolean checkForIp()
    {
        boolean bOldIpExists = false;
        if( pCIp != null )
        {
            bOldIpExists = true;
        }
        else
        {
            pCIp = new Ip( IdentifierPool.aGlobalPool );
            pCIp.setCompilerAccess( pCompiler );
        }
        return bOldIpExists;
    }

    public static final RootTaskManager getRootTaskManagerForThread()
    {
        RootTaskManager aRTM = null;
        // Linear search by thread identity that returns the first match, or null when the current
        // thread is not running a script.
        Thread aCurrThread= Thread.currentThread();
        RTM_Thread_Item aItem;
        int nCount = aRunningRTMList.size();
        int i;
        for( i=0; i< nCount; i++ )
        {
            aItem = (RTM_Thread_Item)aRunningRTMList.elementAt(i);
            if( aItem.aThread == aCurrThread )
            {
                aRTM = aItem.aRTM;
                break;
            }
        }
        return aRTM;
    }

    /**
    ***    addRootTaskManagerForThread
    ***/
    static final void addRootTaskManagerForThread(RootTaskManager aRTM)
    {
        // Called by RootTasks.run on the thread that runs the script; duplicate entries are not
        // checked.
        aRunningRTMList.addElement(new RTM_Thread_Item(aRTM, Thread.currentThread()));
    }

    /**
    ***    removeRootTaskManagerForThread
    ***/
    static final void removeRootTaskManagerForThread(RootTaskManager aRTM)
    {
        // Removes only the first entry for this manager, whatever its thread; RootTasks.run pairs
        // each add with this remove in a finally block.
        int nCount = aRunningRTMList.size();
        RTM_Thread_Item aItem;
        int i;
        for( i=0; i< nCount; i++ )
        {
            aItem = (RTM_Thread_Item)aRunningRTMList.elementAt(i);
            if( aItem.aRTM == aRTM )
            {
                //  remove item and finish search.
                aRunningRTMList.removeElementAt(i);
                break;
            }
        }
    }
}
