package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccessInfo;
import valnotia.memory.Vector;

/**
 * Management-class for debugging
 */
public class Debugger
{
    /**
     * The modes are single bits so they can be combined, e.g. DBG_STEP_INTO | DBG_IGNORE_BREAK
     * gives 2 + 1024 = 1026. DBG_OFF is the empty set.
     */
    public static final int DBG_OFF = 0;		// debugger off
    public static final int DBG_ON = 1;			// debugger on
    public static final int DBG_STEP_INTO = 2;			// stop on next statement
    public static final int DBG_STEP_OVER = 4;			// stop on next statement in same function/level
    public static final int DBG_STEP_OUT = 8;			// stop at end of actual function/level
    public static final int DBG_PCODE_STEP_INTO = 16;			// stop on next pcode
    public static final int DBG_PCODE_STEP_OVER = 32;			// stop on next pcode in same function/level
    public static final int DBG_BREAK_POINT = 64;		// breakpoint set
    public static final int DBG_ERROR = 128;		// error state in run time
    public static final int DBG_BREAK_NOW = 256;		// stop immediately
    public static final int DBG_FINISH_NOW = 512;	// stop immediately and finish js-code
    public static final int DBG_IGNORE_BREAK = 1024;

    /**
     * Values for iDbgMode, which is set once when the class loads.
     */
    public static final int ON_STEP = 0;
    public static final int ON_ERROR = 1;

    // ON_ERROR if the property javascript.debugonerror is set:
    static int iDbgMode =
        System.getProperty("javascript.debugonerror") != null ?
                ON_ERROR : ON_STEP;

    private DbgViewerHandler aDbgViewer;
    /**
     * Recreated on every first break of a break state, so it lists only the threads that stopped
     * since then. It is null until the first break.
     */
    private Vector pThreadVector;		// Vector of actual JSTreads in Debug-State
    private JSThread pActiveThread;	// actual shown thread
    private boolean   bBreakState = false;		// true if breaked
    /**
     * Set by unBlock when an ip is released, and cleared when that same ip breaks again or when
     * running continues. breakCallback compares against it by reference.
     */
    private Ip        pAwakeIp;			// Thread, on wich we have been waked
    boolean   bIpBreak = false;		// tell ip to break
    boolean   bDoIpCallback = false;	// tell ip to do me a callback
    private boolean   bFinishNow = false;	// unBlockAll gives the finish-mode instead of DBG_ON
    private Vector pWatchVector;		// Vector of watch expressions
    private String sBrowseObjName;	// name of actual browsed object
    private String sSetExpr;			// expression evaluated to set a variable
    private SourceFunction pActFunction;		// actual source/function that gets displayed
    private CodeBlock pActCodeBlock;		// actual codeBlock
    private boolean   bUpdateDebugger;	// flags which are waiting for an IpCallback
    private boolean   bSetExpr;
    private boolean   bChangeCallLevel;
    private int       iChangedCallLevel;
    private boolean   bShowFunction;

    //--------------------------------------------------------------------------

    /**
     * Constructor
     */
    public Debugger (DbgViewerHandler aDbgHandler)
    {
        // pThreadVector stays null until the first breakCallback, so the methods that walk it are
        // only reached in break state.
        aDbgViewer = aDbgHandler;
        sBrowseObjName = "this";
        sSetExpr = "";
        pWatchVector = null;
    }

    /**
     * Called back when a task of the viewer is done.
     */
    public void dbgTaskDoneCallback (int nTaskCode,
                                     Object pResult,
                                     int nTaskParam,
                                     Throwable pException)
    {
        // The exception is printed for every task code, not only for code 4.
        if (pException != null)
            pException.printStackTrace(System.out);

        // a finished task ends the break state:
        if (bBreakState)
            doRunContinue();

        // An unknown task code shows no message and only resets the run state below.
        switch (nTaskCode)
        {
            case TaskDoneHandler.COMPILE_DONE:
                aDbgViewer.showMessage(this,"compiling done");
                break;
            case TaskDoneHandler.RUN_DONE:
                String sResultString;
                // convert result to string:
                if ( pResult != null &&
                        pResult instanceof String )
                    sResultString = (String) pResult;
                else
                    sResultString = "<empty>";

                aDbgViewer.showMessage(this,"running done, returns:"+sResultString);
                break;
            case TaskDoneHandler.ERROR:
            case TaskDoneHandler.RUN_ERROR:
                aDbgViewer.showMessage(this,"running stopped with error");
                break;

            case TaskDoneHandler.COMPILE_ERROR:
                aDbgViewer.showMessage(this,"ERROR in compiling");

                // pException may be null here, which shows as "EXCEPTION: null".
                String sString = "EXCEPTION: "+pException;
                aDbgViewer.showMessage(this,sString);

                sString = "Caught Exception";
                aDbgViewer.showStatus(this,sString);

                if (pException instanceof ParserException)
                {
                    // pResult must be a String or null here, because it is cast for the error
                    // display.
                    ParserException e = (ParserException)pException;
                    aDbgViewer.showCompilerError(this,(String)pResult,e.getStartPos(),e.getEndPos());
                }
                break;
            default:
        }

        // set state of debugger:
        aDbgViewer.setRunState(this);
    }

    /**
     * Called back by Ip.
     * Will be called in every of the stepping-modes while stopped
     * or/and execution errors.
     * The thread gets blocked and stays that way until release by .doXXX()-method.
     */
    public synchronized void breakCallback (int iBreakFlags,
                                            Ip	    pCurIp,
                                            CallItem pCallItem,
                                            int	    iPc,
                                            Throwable pException) throws JSException
    {
        // An ip equal to pAwakeIp is the one just released for a step and keeps its JSThread. Any
        // other ip, including the first one to break after a continue, gets a new JSThread
        // appended to pThreadVector.
        JSThread pThisThread;
        // Only the first breaking thread and the stepped thread become the shown one. Threads that
        // break meanwhile are only listed.
        boolean	 bMainThread = false;

        // if first time we break, change state:
        if (!bBreakState)
        {
            // set and selected state:
            aDbgViewer.setBreakState(this);

            // set debugger-state:
            bBreakState = true;
            // Only doRunContinue lowers this again, so it stays raised for the whole break state.
            bIpBreak	= true;

            // init thread-list
            pThreadVector = new Vector(3);

            // show later:
            bMainThread = true;
        }

        // if break in thread we did a step so detect which thread,
        // a pointer-comparison of the ips is used:
        if (pCurIp == pAwakeIp)
        {
            // we got waked up, so we are still the main thread:
            pAwakeIp = null;

            // get "step/stopped"-thread:
            pThisThread = pActiveThread;

            // show later:
            bMainThread = true;
        }
        else
        {
            // we are an included/sub thread, for which we must
            // add a thread to our list:
            pThisThread = new JSThread(Thread.currentThread());

            // add thread to thread-list:
            pThreadVector.addElement(pThisThread);
        }

        // store new/changed thread data:
        pThisThread.setData(iBreakFlags,
                pCurIp,
                pCallItem,
                iPc,
                pException);

        // set debugging off for this thread - we are here:
        pCurIp.setDbgMode(DBG_OFF);


        // show thread data now:
        updateThreadsForIde();

        // If we are the main thread (existed before and/or stepped), then
        // show some infos:
        if (bMainThread)
        {
            // save active thread:
            pActiveThread = pThisThread;

            // print an error if necessary:
            if (pException != null)
            {
                String sString = "";
                if( pException instanceof JSException )
                    sString += "ERROR in JavaScript";
                else
                    sString += "INTERNAL ERROR in JavaScript system";

                // The position is printed in hex, e.g. iPc 255 prints as "0xff".
                sString += " at PCode-Pos 0x"+Integer.toString(iPc,16);
                aDbgViewer.showMessage(this,sString);

                sString = "EXCEPTION: "+pException;
                if( pException instanceof JSException )
                    sString += " (id="+((JSException)pException).getError()+")";
                aDbgViewer.showMessage(this,sString);
            }
            // This is an exact comparison. A plain immediate stop prints nothing here, but
            // DBG_BREAK_NOW combined with other bits still prints.
            if (iBreakFlags != DBG_BREAK_NOW)
                aDbgViewer.showMessage(this,"execution stopped"+getBreakFlagString(iBreakFlags));

            // update infos:
            updateDebugger(pActiveThread);

            // tell that user can use now:
            aDbgViewer.setEnableInput(this,true);
        }
    }

    /**
     * Immediate stop of execution.
     */
    public final synchronized void doBreak ()
    {
        // if already breaked, stop the thread now, else set flag to break immediate:
        if (bBreakState)
        {
            // Only the ip last released by a step is reached. The other listed threads are not
            // touched.
            if (pAwakeIp != null)
                pAwakeIp.setDbgMode(DBG_OFF);
        }
        else
        {
            // Outside break state only the request flag is raised, and no ip is touched directly.
            bIpBreak = true;
        }
    }

    /**
     * continue running
     */
    public final synchronized void doRunContinue ()
    {
        // on the fly only on a running or a stopped thread.
        if (bBreakState)
        {
            // reset breakdata:
            bIpBreak	 = false;

            // if there is a thread waiting, then let it run:
            if (pAwakeIp != null)
            {
                // pAwakeIp is cleared here so a later breakCallback from this ip counts as a newly
                // breaking thread, not as a step.
                pAwakeIp.setDbgMode(DBG_OFF);	// turns debugging off and deblocks ip
                pAwakeIp = null;
            }

            // wake up others by allowing debugging:
            unBlockAll();

            // not breaked
            bBreakState = false;

            // set state of ide:
            aDbgViewer.setRunState(this);

            // clear the output:
            aDbgViewer.clrOutput();
        }
    }

    /**
     * continue running using pcode-step-mode
     */
    public final synchronized void doPCodeStepContinue ()
    {
        // on the fly only on a running or a stopped thread.
        if (bBreakState && pActiveThread != null)
        {
            // set mode and deblock ip:
            Ip pActualIp = pActiveThread.aCurIp;

            // if there is an ip then tell it please to pcodestep:
            if (pActualIp != null)
            {
                // set two modes, DBG_IGNORE_BREAK and DBG_PCODE_STEP_INTO:
                pActualIp.setDbgMode(DBG_PCODE_STEP_INTO | DBG_IGNORE_BREAK);

                // unblock ip:
                unBlock(pActualIp);
            }
        }
    }

    /**
     * continue running using pcode-step-over-mode
     */
    public final synchronized void doPCodeStepOverContinue ()
    {
        // on the fly only on a running or a stopped thread.
        if (bBreakState && pActiveThread != null)
        {
            // set mode and deblock ip:
            Ip pActualIp = pActiveThread.aCurIp;

            // if there is an ip then tell it please to pcodestep:
            if (pActualIp != null)
            {
                // set two modes, DBG_IGNORE_BREAK and DBG_PCODE_STEP_OVER:
                pActualIp.setDbgMode(DBG_PCODE_STEP_OVER | DBG_IGNORE_BREAK);

                // unblock ip:
                unBlock(pActualIp);
            }
        }
    }

    /**
     * continue running using step-mode
     */
    public final synchronized void doStepContinue ()
    {
        // Ignored unless stopped with an active thread. Every step variant uses the same guard.
        if (bBreakState && pActiveThread != null)
        {
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
            {
                // DBG_IGNORE_BREAK is combined with the step mode in all step variants. unBlock
                // then records the ip in pAwakeIp so its next break is shown as the active thread.
                pActualIp.setDbgMode(DBG_STEP_INTO | DBG_IGNORE_BREAK);
                unBlock(pActualIp);
            }
        }
    }

    /**
     * continue running using step-over-mode
     */
    public final synchronized void doStepOverContinue ()
    {
        if (bBreakState && pActiveThread != null)
        {
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
            {
                pActualIp.setDbgMode(DBG_STEP_OVER | DBG_IGNORE_BREAK);
                unBlock(pActualIp);
            }
        }
    }

    /**
     * continue running using step-out-mode
     */
    public final synchronized void doStepOutContinue ()
    {
        if (bBreakState && pActiveThread != null)
        {
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
            {
                pActualIp.setDbgMode(DBG_STEP_OUT | DBG_IGNORE_BREAK);
                unBlock(pActualIp);
            }
        }
    }

    /**
     * Finish now all Ips: every thread gets the finish-mode and
     * all of them are continued.
     */
    public final synchronized void doFinishNow()
    {
        // on the fly only on a running or a stopped thread.
        if (bBreakState)
        {
            // run all ips, each already in finish-mode when it is woken:
            bFinishNow = true;
            doRunContinue();
            bFinishNow = false;
        }
    }

    /**
     * Set actual Watch-Vector.
     */
    public final synchronized void doSetWatchVector(Vector pWatchVector)
    {
        // The vector is kept by reference and read on each update. Its elements are cast to
        // String.
        this.pWatchVector = pWatchVector;

        // signal browseIt (only done in break state):
        SignalBrowseIt();
    }

    /**
     * browse object with the given name.
     */
    public final synchronized void doBrowseObj(String sObjName)
    {
        // Evaluated on each update in the active call item's context. It starts as "this".
        sBrowseObjName = sObjName;

        // signal browseIt (only done in break state):
        SignalBrowseIt();
    }

    /**
     * set variable by evaluating the given expression
     */
    public final synchronized void doSetVar(String sFullSetExpr)
    {
        // Held until the next IpCallback, which evaluates it once and discards the result.
        sSetExpr = sFullSetExpr;

        // signal setExpr (only done in break state):
        SignalSetExpr();
    }

    /**
     * change call level
     */
    public final synchronized void doChangeCallLevel(int iNewLevel)
    {
        // check value:
        if (iNewLevel<0 || iNewLevel>=pActiveThread.iMaxCallLevel)
        {
            // Valid levels run from 0 to iMaxCallLevel-1. The level is passed on plus one because
            // getLocalVar subtracts one again, e.g. level 0 arrives there as 1 and reads call item
            // 0.
            aDbgViewer.showStatus(this,"Error: bad call level "+iNewLevel);
            return;
        }

        // change level:
        SignalChangeCallLevel(iNewLevel+1);
        // This status is shown even outside break state, where the level change is dropped.
        aDbgViewer.showStatus(this,"showing call level "+iNewLevel);
    }

    /**
     * returns the number of modules of the active thread
     */
    public final int getNoOfModules()
    {
        // Not synchronized, and needs an active thread.
        return pActiveThread.aRTM.aModuleList.size();
    }

    /**
     * select a thread
     */
    public final synchronized void doSelectThread(int iThreadPos)
    {
        // only if thread is stopped, we can do something
        if (bBreakState)
        {
            // -1 keeps the active thread:
            if (iThreadPos != -1)
                pActiveThread = (JSThread)pThreadVector.elementAt(iThreadPos);

            // selcet the thread in the list:
            updateDebugger(pActiveThread);
        }
    }

    /**
     * select a module
     */
    public final synchronized void doSelectModule(int iModulePos)
    {
    }

    /**
     * select a function
     */
    public final synchronized void doSelectFunction(int iMenuPos)
    {
        // set actual function - if no function was found, we have a global
        // codeblock (iMenuPos = 0), else we have a source/function:
        pActFunction = getFunctionFromMenuPos(iMenuPos);

        // get codeBlock:
        pActCodeBlock = null;
        // A null function means the (main) entry. A function whose code block cannot be fetched
        // also falls back to the global block.
        if (pActFunction != null)
        {
            try
            {
                pActCodeBlock = pActFunction.getCodeBlock();
            }
            catch (JSException e)
            {
            }
        }
        if (pActCodeBlock == null)
        {
            // set actual codeblock of the global call item:
            Ip pCurIp = pActiveThread.aCurIp;
            // Without an ip, pActCodeBlock stays null. doToggleBreakPoint requires it to be set.
            if (pCurIp != null)
            {
                CallItem aCurCallItem[] = pCurIp.getCallStack();
                CallItem aGlobalCallItem = aCurCallItem[0];
                pActCodeBlock = aGlobalCallItem.aCodeBlock;
            }
        }

        // finally display contents:
        SignalFunction();
    }

    /**
     * toggle breakpoint at position
     */
    public final synchronized void doToggleBreakPoint(int iPosition)
    {
        // Requires pActCodeBlock to be non-null, chosen by doSelectFunction or updateDebugger.
        if (pActCodeBlock.isBreakPoint(iPosition))
        {
            pActCodeBlock.clearBreakPoint(iPosition);
            aDbgViewer.showStatus(this,"clearing breakpoint at "+iPosition);
        }
        else
        {
            pActCodeBlock.setBreakPoint(iPosition);
            aDbgViewer.showStatus(this,"setting breakpoint at "+iPosition);
        }

        // if we have a break state, then we must browse and show the view:
        SignalBrowseIt();
    }

    /**
     * clear all breakpoints
     */
    public final synchronized void doClearAllBreakPoints()
    {
        // clear all:
        if (pActCodeBlock != null)
            pActCodeBlock.clearAllBreakPoints();

        // if we have a break state, then we must browse and show the view:
        SignalBrowseIt();
    }

    /**
     * Get callstack-string
     */
    private final String getCallStack (Ip pCurIp)
    {
        // build string for viewer:
        CallItem	aCurCallItem[] = pCurIp.getCallStack();
        // Items are listed from the top of the call stack down to item 0, each prefixed with its
        // index.
        int		    iItemCount = pCurIp.getCallStackSize();
        String	    sViewStr = "";
        AtomUnion   aStackValue = new AtomUnion();
        for (int i=iItemCount-1; i>=0; --i)
        {
            FunctionInfo aFunctionInfo = aCurCallItem[i].aFunction.getLocalVarAndParamInfos();

            sViewStr += ""+i+" "+aCurCallItem[i].aFunction.getName()+"( ";
            // Only the parameters actually passed (iRealParamCount) are shown. Parameter j lies at
            // stack slot iParamBase+j+2 and has name index j+2, e.g. base 10 and j 0 read slot 12
            // and name 2.
            for (int j=0; j<aCurCallItem[i].iRealParamCount; ++j)
            {
                // get the param (stack entries and names are offset by 2):
                pCurIp.getStackValue(aCurCallItem[i].iParamBase+j+Ip.FIRST_FREE_PARAM,
                        aStackValue);

                // get param-name:
                String sParamName = aFunctionInfo.getParamVarName(j+Ip.FIRST_FREE_PARAM);
                // A missing name shows as "?", but the value is still printed.
                if (sParamName == null)
                    sParamName = "?";

                sViewStr += ""+sParamName+" = "+
                        UnionAccessInfo.getInfo(aStackValue);
                // The separator goes only between parameters, so a call without parameters prints
                // "( " directly followed by " )".
                if (j != aCurCallItem[i].iRealParamCount-1)
                    sViewStr += ", ";
            }
            sViewStr += " ) #params = "+aCurCallItem[i].iRealParamCount+"\n";
        }
        return sViewStr;
    }

    /**
     * Get exprstack-string
     */
    private final String getExprStack (Ip pCurIp)
    {
        // build actual expr-stack-view-string:
        int		    iExprBase = pCurIp.getExprStackBase();
        // Number of expression stack entries above the current base. When top equals base the view
        // shows "<empty>".
        int		    iNumOfLocalVars = pCurIp.getExprStackTop() - iExprBase;

        if (iNumOfLocalVars == 0)
            return "<empty>";

        String sViewStr = "[TOP]\n";
        AtomUnion aStackValue = new AtomUnion();

        // put the TOP:
        int j;
        // Entries are printed from the top down with indexes relative to the base, e.g. base 5 and
        // top 8 print [2], [1], [0] from slots 7, 6, 5.
        for (int i=iNumOfLocalVars-1; i>=0; --i)
        {
            j = i+iExprBase;
            sViewStr += "["+i+"] = ";
            pCurIp.getStackValue(j,aStackValue);

            // show the value:
            sViewStr += UnionAccessInfo.getInfo(aStackValue);
            sViewStr += "\n";
        }
        return sViewStr;
    }

    /**
     * Get localvar-string
     */
    private final String getLocalVar (Ip pCurIp, int iLevel)
    {
        // build string for actual local vars:
        String	    sViewStr = "";
        CallItem    aCurCallItem[] = pCurIp.getCallStack();
        FunctionInfo   aFunctionInfo;
        AtomUnion     aStackValue = new AtomUnion();

        // convert level to internal level:
        iLevel--;

        // The header shows the level after it has been decremented.
        sViewStr = "local variables for level "+iLevel+"\n";
        // An incoming level of 0 becomes -1 and yields only the header. Level n reads call item
        // n-1.
        if( iLevel >= 0 )
        {
            // get needed vars:
            aFunctionInfo = aCurCallItem[iLevel].aFunction.getLocalVarAndParamInfos();
            int		    iVarCount = aCurCallItem[iLevel].aFunction.getLocalVarCount();

            for (int j=0; j<iVarCount; ++j)
            {
                // get the value on the stack (stack entries and names are offset by 2):
                pCurIp.getStackValue(aCurCallItem[iLevel].iLocalBase+j+Ip.FIRST_FREE_LOCAL,
                        aStackValue);

                // get the name:
                String sLocalName = aFunctionInfo.getLocalVarName(j+Ip.FIRST_FREE_LOCAL);

                // put name and value to local-vars-view-string:
                sViewStr += ""+sLocalName+" = "+
                        UnionAccessInfo.getInfo(aStackValue)+"\n";
            }
        }
        return sViewStr;
    }

    /**
     * Get info-string for watch
     */
    private final String[] getWatchInfo(Ip pCurIp, CallItem pCallItem)
    {
        // some variables should be created only once:
        AtomUnion	aResult = new AtomUnion();		// morph on entries of array
        String[] sWatchData;		// new String-Array to return

        // create the data for the IDE:
        // if there is nothing to show, we show nothing:
        int iWatchCount = (pWatchVector != null) ? pWatchVector.size() : 0;
        // A null or empty watch vector yields one placeholder line, so the result never has zero
        // entries.
        if (iWatchCount == 0)
        {
            sWatchData = new String[1];
            sWatchData[0] = "no watch defined";
        }
        else
        {
            // can we ask the ip:
            boolean bCanAskIp = pCurIp.isEvalAllowed();

            // for every expression:
            sWatchData = new String[iWatchCount];
            String sTempString;
            // aResult is reused for every expression. Each value is turned into text before the
            // next evaluation.
            for (int i=0; i<iWatchCount; i++)
            {
                // get expression:
                String sExpr = (String) pWatchVector.elementAt(i);

                // put expr and "="
                sWatchData[i] = sExpr+" = ";

                // evaluate only if we are allowed:
                if (bCanAskIp)
                {
                    // evaluate now:
                    try
                    {
                        // A false return marks "<error>" and a thrown exception marks
                        // "<exception>". In both cases the remaining watches are still evaluated.
                        if (pCurIp.dbgEval(sExpr,		// expression
                                pCallItem,	// context as callItem
                                aResult))	// result pointer
                        {
                            // ok, create result-string:
                            sTempString = UnionAccessInfo.getInfo(aResult);
                            sWatchData[i] += sTempString;
                        }
                        else
                        {
                            // error in evaluating (syntax-error):
                            sWatchData[i] += "<error>";
                        }
                    }
                    catch (Exception pException)
                    {
                        sWatchData[i] += "<exception>";
                    }
                }
                else
                {
                    // thread is runnint, no access to ip:
                    sWatchData[i] += "<can not ask>";
                }
            }
        }
        return sWatchData;
    }

    /**
     * Get info-string for an object
     */
    private final String getObjectInfo(Ip pCurIp, BaseObj pObject, CallItem pCallItem)
    {
        // infos about given object:
        String sObjName = "Infos for Object: "+pObject+"\n";
        // pObject must be non-null.
        int	iIdentCount = pObject.getIdentArrayCount();
        boolean bCanAskIp = pCurIp.isEvalAllowed();
        String sPropName; 		// name of property
        AtomUnion aResult = new AtomUnion();

        for (int i=0; i<iIdentCount; ++i)
        {
            // create preambel: <IDENT> = ...
            sPropName = pObject.getPropertyName(i);
            // Slots without a property name are skipped and produce no output line.
            if (sPropName != null)
            {
                sObjName += sPropName+" = ";

                // evaluate only if we are allowed:
                if (bCanAskIp)
                {
                    // evaluate now:
                    try
                    {
                        // The property is evaluated by its bare name in the call item's context,
                        // not qualified by the object. The String overload below qualifies it.
                        if (pCurIp.dbgEval(sPropName,		// expression
                                pCallItem,		// context as callItem
                                aResult))// result pointer
                        {
                            // ok, create result-string:
                            sObjName += UnionAccessInfo.getInfo(aResult);
                        }
                        else
                        {
                            // error in evaluating (syntax-error):
                            sObjName += "<error>";
                        }
                    }
                    catch (Exception pException)
                    {
                        sObjName += "<exception>";
                    }
                }
                else
                {
                    // thread is runnint, no access to ip:
                    sObjName += "<can not ask>";
                }
                sObjName += "\n";
            }
        }
        return sObjName;
    }

    /**
     * Get info-string for an object
     */
    private final String getObjectInfo(Ip pCurIp, String sObjName, CallItem pCallItem)
    {
        // If evaluation is not allowed or dbgEval returns false, no object is found and the name
        // is followed by an empty line.
        String sObjInfos = "Infos for Object: "+sObjName+" ";
        int		iIdentCount = 0;
        String	sPropName; 				// name of property
        boolean bCanAskIp = pCurIp.isEvalAllowed();
        String  sString = "";
        AtomUnion aResult = new AtomUnion();
        BaseObj pObject = null;

        // we have a name of an object, so we have to evaluate this at first:
        if (bCanAskIp)
        {
            // evaluate now:
            try
            {
                if (pCurIp.dbgEval(sObjName,// expression
                        pCallItem,		// context as callItem
                        aResult))// result pointer
                {
                    // ok, create result-string or get object (type 9 is an object):
                    if (aResult.getType() == 9)
                        pObject = (BaseObj) aResult.getObject();
                    else
                        sString += UnionAccessInfo.getInfo(aResult);
                }
            }
            catch (Exception pException)
            {
                // error in evaluating:
                sObjInfos += "<exception>";
            }
        }

        // if an object was found, display it content:
        if (pObject != null)
        {
            sObjInfos += ""+pObject+"\n";
            iIdentCount = pObject.getIdentArrayCount();
            for (int i=0; i<iIdentCount; ++i)
            {
                // create preambel: <IDENT> = ...
                sPropName = pObject.getPropertyName(i);
                if (sPropName != null)
                {
                    sObjInfos += sPropName+" = ";

                    // evaluate only if we are allowed:
                    if (bCanAskIp)
                    {
                        // evaluate now:
                        try
                        {
                            // Each property is read as "<name>.<prop>", e.g. "this.x" with the
                            // default browse name.
                            if (pCurIp.dbgEval(sObjName+"."+sPropName,// expression
                                    pCallItem,		// context as callItem
                                    aResult))// result pointer
                            {
                                // ok, create result-string:
                                sObjInfos += UnionAccessInfo.getInfo(aResult);
                            }
                            else
                            {
                                // error in evaluating (syntax-error):
                                sObjInfos += "<error>";
                            }
                        }
                        catch (Exception pException)
                        {
                            sObjInfos += "<exception>";
                        }
                    }
                    else
                    {
                        // thread is runnint, no access to ip:
                        sObjInfos += "<can not ask>";
                    }
                    sObjInfos += "\n";
                }
            }
        }
        else
        {
            // the given name could not be resolved to an object:
            sObjInfos += sString;
            sObjInfos += "\n";
        }
        return sObjInfos;
    }

    /**
     * Called back from IP-class, if an update was necessary, so update.
     */
    final void IpCallback()
    {
        // disable callback:
        bDoIpCallback = false;

        // call level changed?
        if (bChangeCallLevel)
            pActiveThread.iCallLevel = iChangedCallLevel;

        // update if necessary:
        if (bUpdateDebugger)
            updateDebugger(pActiveThread);

        // set expression?
        if (bSetExpr)
        {
            // evaluate the set-expression:
            if (pActiveThread.aCurIp.isEvalAllowed())
            {
                try
                {
                    // A null result holder is passed because only the side effect of the
                    // assignment counts.
                    pActiveThread.aCurIp.dbgEval(sSetExpr,// expression
                            pActiveThread.pCallItem,// context as callItem
                            null);	// no result needed (changing value only)
                }
                catch (Exception pException)
                {
                    aDbgViewer.showStatus(this,"error evaluating: "+sSetExpr);
                    pException.printStackTrace();
                }
            }
            else
            {
                aDbgViewer.showStatus(this,"can not evaluate: "+sSetExpr);
            }

            // update:
            updateDebugger(pActiveThread);
        }

        // show function with different codeBlock?
        if (bShowFunction && pActFunction != null && pActCodeBlock != null)
        {
            aDbgViewer.updateInfos(this,pActFunction,pActCodeBlock,-1);
        }

        // restore call-flags:
        bUpdateDebugger	= false;
        // All request flags are cleared together, only after every request has run. The call level
        // is applied before updateDebugger so the views use the new level.
        bSetExpr		= false;
        bChangeCallLevel= false;
        bShowFunction	= false;
    }

    /**
     * Deblocks an Ip-Thread, which is actual blocked.
     */
    private final void unBlock(Ip pActualIp)
    {
        // so just notify the specified waiting thread and inform debugger:
        synchronized (pActualIp)
        {
            // notify, so this thread will get waked:
            pActualIp.notify();

            // don't forget to inform debugger:
            pAwakeIp = pActualIp;
        }

        // clear the output:
        aDbgViewer.clrOutput();
    }

    /**
     * Deblocks all blocked Ip-Threads.
     */
    private final void unBlockAll()
    {
        // wake all of the waiting threads with debugging on:
        int iNumber = pThreadVector.size();
        // Requires pThreadVector, which exists only after a break has happened.
        for (int i=0; i<iNumber; i++)
        {
            // this thread:
            JSThread pThread	= (JSThread) pThreadVector.elementAt(i);
            Ip 	   pActualIp	= pThread.aCurIp;

            // lock the ip while setting the debug mode and notifying:
            synchronized (pActualIp)
            {
                // The mode is set before notify, and both happen while holding the ip's monitor.
                // Object.notify throws IllegalMonitorStateException unless the caller owns that
                // monitor.
                pActualIp.setDbgMode(bFinishNow ? DBG_FINISH_NOW : Debugger.DBG_ON);

                // notify, so this thread will get waked:
                pActualIp.notify();
            }
        }
    }

    /**
     * send a break- and browseObj-event, used for
     * signalizing: update window
     */
    private final synchronized void SignalBrowseIt()
    {
        // Outside break state the request is dropped, but the stored value is still used at the
        // next break.
        if (bBreakState)
        {
            // signal a thread-update:
            bUpdateDebugger = true;
            // The flags are raised before the ip is released, so the woken ip already sees the
            // pending callback.
            bDoIpCallback	= true;

            // now get actual ip and deblock it:
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
                unBlock(pActualIp);
        }
    }

    /**
     * set/modify expression-variable
     */
    private final synchronized void SignalSetExpr()
    {
        if (bBreakState)
        {
            // signal a thread-update:
            bSetExpr		= true;
            bDoIpCallback	= true;

            // now get actual ip and deblock it:
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
                unBlock(pActualIp);
        }
    }

    /**
     * change call level
     */
    private final synchronized void SignalChangeCallLevel(int iNewLevel)
    {
        if (bBreakState)
        {
            // signal a thread-update:
            bUpdateDebugger	  = true;
            bChangeCallLevel  = true;
            // Already incremented by doChangeCallLevel.
            iChangedCallLevel = iNewLevel;
            bDoIpCallback	  = true;

            // now get actual ip and deblock it:
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
                unBlock(pActualIp);
        }
    }

    /**
     * set new function, involved with changing codeBlock sometimes
     */
    private final synchronized void SignalFunction()
    {
        if (bBreakState)
        {
            // signal a thread-update:
            bShowFunction	= true;
            bDoIpCallback	= true;

            // now get actual ip and deblock it:
            Ip pActualIp = pActiveThread.aCurIp;
            if (pActualIp != null)
                unBlock(pActualIp);
        }
    }

    /**
     * final break/update function:
     */
    private final void updateDebugger (JSThread pThreadToShow)
    {
        // get thread info:
        Ip 		pCurIp 	   = pThreadToShow.aCurIp;
        CallItem 	pCallItem  = pThreadToShow.pCallItem;
        int			iPCodePos  = pThreadToShow.iByteArrPos;
        int			iCallLevel = pThreadToShow.iCallLevel;

        // update source-infos:
        pActCodeBlock = pCallItem.aCodeBlock;
        // pActCodeBlock is replaced by the stopped call item's block on every update, which
        // overrides a function picked in doSelectFunction.
        aDbgViewer.updateInfos(this,
                pCallItem.aFunction,
                pActCodeBlock,
                iPCodePos);

        // update callstack-view:
        aDbgViewer.showCallStack(this,
                getCallStack(pCurIp));

        // update exprstack-view:
        aDbgViewer.showExprStack(this,
                getExprStack(pCurIp));

        // update local-vars-view:
        aDbgViewer.showLocalVars(this,
                getLocalVar(pCurIp,iCallLevel));


        // update act root object view:
        aDbgViewer.showActRootObj(this,
                getObjectInfo(pCurIp,
                        (BaseObj) pCallItem.pDbgThis,
                        pCallItem));

        // update start root object view, if it differs from the actual root obj:
        BaseObj pStartRootObj = pActiveThread.aRTM.getRootObj();
        // Reference comparison. The start root is listed separately only when the current this is
        // a different object.
        if (pStartRootObj != pCallItem.pDbgThis)
            aDbgViewer.showStartRootObj(this,
                    getObjectInfo(pCurIp,
                            pStartRootObj,
                            pCallItem));
        else
            aDbgViewer.showStartRootObj(this,"same as act root object");

        // update user object view:
        aDbgViewer.showUserObj(this,
                getObjectInfo(pCurIp,
                        sBrowseObjName,
                        pCallItem));

        // update watch-view:
        aDbgViewer.showWatch(this,
                getWatchInfo(pCurIp,pCallItem));

        // update thread view:
        updateThreadsForIde();

        // update infos:
        updateInfosForIde();
    }

    /**
     * update thread view
     */
    private final void updateThreadsForIde()
    {
        // update data in view:
        aDbgViewer.updateThreadInfos(this,
                pThreadVector,
                pThreadVector.indexOf(pActiveThread));
    }

    /**
     * update infos (function-menu, combo-boxes,...)
     */
    private final void updateInfosForIde()
    {
        // update in view:
        aDbgViewer.updateModuleInfos(this,getNoOfModules(),getNoOfModules());

        // update functions:
        int			iNumOfModules = pActiveThread.aRTM.aModuleList.size();
        Vector 		pFcnVector;		// the functionvector
        // Index 0 is "(main)" and functions follow in module order. For example, two functions in
        // module 0 and one in module 1 give positions 1 and 2 as "Mod.0 ..." and position 3 as
        // "Mod.1 ...".
        Vector 		pNewModuleVector = new Vector(5);	// vector for function-names
        SourceFunction pFunction;		// the actual shown function

        // first entry is the global code:
        pNewModuleVector.addElement("(main)");

        // create vector of functions:
        int j;			// counter
        for (int i=0; i<iNumOfModules; i++)
        {
            // get functions of this module
            pFcnVector = ((Module)pActiveThread.aRTM.aModuleList.elementAt(i)).pSrcFcnVector;
            // Modules without a function vector add no entries, both here and in
            // getFunctionFromMenuPos, so the two numberings stay in step.
            if( pFcnVector != null )
            {
                // append all function-names:
                int iNumOfFcns = pFcnVector.size();
                for (j=0; j<iNumOfFcns; j++)
                {
                    pFunction  = (SourceFunction) pFcnVector.elementAt(j);

                    // add to vector:
                    pNewModuleVector.addElement(
                            "Mod."+i+" "+pFunction.getName());
                }
            }
        }

        // update in view:
        aDbgViewer.updateFcnInfos(this,pNewModuleVector);
    }

    /**
     * get the function for a given function-menu position
     */
    private final SourceFunction getFunctionFromMenuPos(int iMenuIndex)
    {
        int j, iNumOfModules;
        Vector pFcnVector;
        int iFcnCount = 0;

        // menu position 0 is (main), the global code:
        if (iMenuIndex == 0)
            return null;

        // search for function at index: (MENUPOS starts with 1!)
        iNumOfModules = pActiveThread.aRTM.aModuleList.size();
        for(int iCurModule=0; iCurModule<iNumOfModules; iCurModule++)
        {
            //get functions of this module
            pFcnVector = ((Module)pActiveThread.aRTM.aModuleList.elementAt(iCurModule)).pSrcFcnVector;
            if( pFcnVector != null )
            {
                // look for function at index:
                int iNumOfFcns = pFcnVector.size();
                for (j=0; j<iNumOfFcns; j++)
                {
                    // Menu positions count from 1 after (main), e.g. position 3 matches the third
                    // function overall. A position past the last function returns null, the same
                    // as (main).
                    if( iFcnCount == iMenuIndex-1 )
                    {
                        return (SourceFunction) pFcnVector.elementAt(j);
                    }
                    iFcnCount++;
                }
            }
        }

        // not found:
        return null;
    }

    /**
     * return the displaystring of the breakflags (used for errorStrings):
     */
    public static final String getBreakFlagString(int iBreakFlags)
    {
        // Each part starts with ", " so the result can follow "execution stopped" directly, e.g.
        // flags 64 | 128 give ", breakpoint, error occured".
        String sBreakFlagString = "";
        if ((iBreakFlags & DBG_STEP_INTO) != 0 ||
                (iBreakFlags & DBG_STEP_OVER) != 0)
            sBreakFlagString += ", statement step";
        if ((iBreakFlags & DBG_STEP_OUT) != 0)
            sBreakFlagString += ", step out of function";
        if ((iBreakFlags & DBG_PCODE_STEP_INTO) != 0 ||
                (iBreakFlags & DBG_PCODE_STEP_OVER) != 0)
            sBreakFlagString += ", pcode step";
        if ((iBreakFlags & DBG_BREAK_POINT) != 0)
            sBreakFlagString += ", breakpoint";
        if ((iBreakFlags & DBG_ERROR) != 0)
            sBreakFlagString += ", error occured";
        // Flags with none of the listed bits, such as DBG_BREAK_NOW alone, give an empty string.
        return sBreakFlagString;
    }
}
