/*
 * Connects a debugger to an IDE window. The constructor registers a Debugger with the interpreter,
 * opens the window, makes sure an active RootTaskManager exists and starts a message-loop thread.
 * Menu handlers called from the window read the edit field or the source text, then forward the
 * request to the Debugger or queue a compile or run task on the global task manager. Most Debugger
 * callbacks post an IdeMsg to a blocking queue; the loop thread takes these one at a time and
 * updates nIdeState, the window controls and the cached browser strings. updateInfos and
 * showCompilerError write to the window directly on the calling thread.
 */
package valnotia.js.ide;

import java.awt.Point;

import valnotia.js.base.GlobalResManager;
import valnotia.js.comp.BaseNode;
import valnotia.js.comp.CodeGenerator;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.DbgViewerHandler;
import valnotia.js.ip.Debugger;
import valnotia.js.ip.Ip;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.SourceFunction;
import valnotia.js.ip.TaskDoneHandler;
import valnotia.js.ne.RunTime;
import valnotia.memory.BlockingQueue;
import valnotia.memory.Vector;
import valnotia.resource.Task;

/**
 * Integrated development environment:
 * Ist zustaendig fuer alle die Displays (IDE-Window) in denen der Benutzer die
 * Programmquelle betrachten und veraendern kann. Es ist ausserdem zustaendig fuer
 * die Debug Umgebung in der der Benutzer Breakpoints setzen kann, sich Variablenwerte
 * anschauen und das Programm im Single-Step verfolgen kann.
 */


public class Ide implements TaskDoneHandler, DbgViewerHandler, Runnable {

    private Debugger pDebugger; // Referenz auf den Debugger

    // wenn der zugehoerige Thread starten soll:
    private static boolean bStartIde = (System.getProperty("javascript.debug") != null);
    private boolean bEnableSysExit = false;
    private boolean bStandAlone;
    private boolean bSourceChanged;       // true, wenn in der IDE der Source geaendert wurde
    private boolean bNeedCompile;         // true, wenn ein compile notwendig wird
    private boolean bLineNumbersOn;       //wenn true, dann sind die Zeilennummern in der IDE sichtbar
    private String aOldSourceTemp;        //temporaere Variable

    public final static int EDIT_STATE = 0; // interner IDE Zustand (Bearbeiten)
    public final static int BREAK_STATE = 1; // interner IDE Zustand (Breakpoint erreicht)
    public final static int RUN_STATE = 2; // interner IDE Zustand (Programm laeuft)
    public final static int COMPILE_STATE = 3; // interner IDE Zustand (Programm wird compiliert)
    /**
     * Holds one of the four *_STATE constants; written by menu handlers and by the message-loop
     * thread.
     */
    private int nIdeState;              //aktueller aIdeState
    IdeWindow aWin;      //das eigentliche IdeWindow
    private boolean bDoLoop;         //wird von der MessageLoop gelesen
    private BlockingQueue aMsgQueue;   //Message-Queue
    private Thread aMsgThread;   //Multithread-Support
    /**
     * Positions here match the entries of the window's RTM menu; iRTMCount is raised only in
     * getNewRTM and so tracks the size.
     */
    private Vector aRTMVector;      //Vector auf alle bisher erzeugten RootTaskManager der
    //in der IDE angemeldet sind
    private int iRTMCount;       //Anzahl, zur besseren Verarbeitung
    private RootTaskManager aActRTM; //der aktuelle RootTaskManager
    //Browser Infos
    private int nBrowserMode = SHOW_LOCAL_VARS;
    /**
     * One cached text per browser mode, filled by the message loop; updateBrowser shows the one
     * selected by nBrowserMode.
     */
    private String sLocalVars, sActRootVars, sStartRootVars, sSpecialVars;

    //Vector fuer IDE-Sourcen
    private Vector aSourceVector;

    //Vector fuer die Watch-Liste
    private Vector aWatchVector;

//temp. fuer die UpDate Routine
    private BaseNode pLastSrcNode;
    /**
     * Last highlighted source span, kept so UpdateDebugger can show it again.
     */
    private int iLastStartPos;
    private int iLastStopPos;
    private String sLastSource;

    /**
     * Message ids for the queue; SHOW_LOCAL_VARS through SHOW_SPECIAL double as browser modes
     * passed to ShowBrowserInfo, so all ids have to stay distinct.
     */
    private static final int SET_BREAK_STATE = 20;
    private static final int SET_RUN_STATE = 21;
    private static final int THREAD_INFO = 22;
    private static final int ENABLE_INPUT = 1;
    private static final int DISABLE_INPUT = 2;
    private static final int SHOW_STATUS = 3;
    private static final int SHOW_MESSAGE = 4;
    private static final int SHOW_CALLSTACK = 5;
    private static final int SHOW_EXPRSTACK = 6;
    final static int SHOW_LOCAL_VARS = 7;
    final static int SHOW_ACT_ROOT = 8;
    final static int SHOW_START_ROOT = 9;
    final static int SHOW_SPECIAL = 10;
    private static final int SHOW_WATCH = 11;
    private static final int MODULE_INFO = 12;
    private static final int FCN_INFO = 13;

    /**
     * Start of the standalone IDE (needs a display).
     */
    public static void main(String[] args) {
        new Ide();
    }

    //constructor for standalone using

    public Ide() {
        // Standalone use: no manager is passed, so a default one is created, and exit is allowed.
        this(null, true, true);
    }

    //jetziger Konstruktor
    public Ide(RootTaskManager rtm, boolean bSysExit, boolean bSA) {

        // A failure while setting up the debugger is only printed; construction goes on.
        try {
            pDebugger = new Debugger(this);     //setze den DebugHandler
            Ip.setDebugger(pDebugger);
            RootTaskManager.setRTMList(new java.util.Vector(3));

        } catch (Throwable t) {
            System.out.println(t);
            t.printStackTrace(System.out);
        }

        bEnableSysExit = bSysExit;
        bStandAlone = bSA;
        aActRTM = rtm;

        bSourceChanged = false;
        bNeedCompile = false;
        bLineNumbersOn = false;

        nIdeState = EDIT_STATE;
        // The window has to exist before getNewRTM runs, because getNewRTM updates its RTM menu.
        aWin = new IdeWindow(this, bEnableSysExit);
        aWin.StartIDE(nIdeState);

        // Must be set before getNewRTM, which appends to it.
        aRTMVector = new Vector(3);
        iRTMCount = 0;

        if (aActRTM == null) {
            //create a default rtm

            aActRTM = getNewRTM();
        }

        // Placeholder text shown by UpdateDebugger before any source position has been recorded.
        sLastSource = "//<empty>";
        resetTempData();

        aSourceVector = new Vector(3);
        aMsgQueue = new BlockingQueue();
        // The loop thread starts last, after the queue and the fields it reads have been set.
        aMsgThread = new Thread(this, "IdeMsgLoop"); //Die MessageLoop im eigenen Thread starten
        aMsgThread.start();

    }

    private final void resetTempData() {
        pLastSrcNode = null;
        iLastStartPos = 0;
        iLastStopPos = 0;
    }

    /**
     * Builds a manager whose code generator has the debug flag set, binds a root object and a
     * RunTime to it, appends it and selects it in the menu. On the third call, for example, the
     * count becomes 3 and index 2 is selected.
     */
    private final RootTaskManager getNewRTM() {
        //create a default rtm
        CodeGenerator cg = new CodeGenerator();
        cg.setDbgFlag(true);
        RootTaskManager rtm = new RootTaskManager(GlobalResManager.getGlobalResource(), cg);
        BaseObj obj = new BaseObj(rtm);
        rtm.setRootObj(obj);
        new RunTime(obj, rtm);
        aRTMVector.addElement(rtm);
        iRTMCount++;
        //Select-Menu in der IDE mit neuen Anzahl RTM sezten
        aWin.updateRTMMenu(iRTMCount, iRTMCount - 1);

        return rtm;
    }

    public static boolean isIdeNeeded() {
        return bStartIde;
    }

    public final RootTaskManager getActRootTaskManager() {
        return aActRTM;
    }

    public final void setRootObj(BaseObj pRoot) {
        aActRTM.setRootObj(pRoot);
    }

    public final int getIdeState() {
        return nIdeState;
    }

    final void fileNewSource() {
        aSourceVector.addElement(aWin.getSourceCode());
        aWin.setSourceCode("", false);
    }

    final void fileNewMgr() {
        aActRTM = getNewRTM();

    }

    final void fileOpen() {
        aWin.loadFile();
    }

    final void fileSaveAs() {
        aWin.saveFileAs();
    }

    final void fileExit() {
        CloseAndExit();
    }

    final void BrowseActRoot() {
        nBrowserMode = Ide.SHOW_ACT_ROOT;
        updateBrowser();
    }

    final void BrowseStartRoot() {
        nBrowserMode = Ide.SHOW_START_ROOT;
        updateBrowser();
    }

    final void BrowseLocal() {
        nBrowserMode = Ide.SHOW_LOCAL_VARS;
        updateBrowser();
    }

    final void BrowseSpecial() {
        nBrowserMode = Ide.SHOW_SPECIAL;
        updateBrowser();
    }

    /**
     * The Debugger always receives the whole updated watch vector, not just the removed entry.
     */
    final void BrowseRemoveWatch(int item) {
        aWatchVector.removeElementAt(item);
        pDebugger.doSetWatchVector(aWatchVector);
    }

    final void BrowseRemoveWatches() {
        // Clearing sets the vector to null; addWatch creates a new one on the next add.
        aWatchVector = null;
        pDebugger.doSetWatchVector(aWatchVector);
    }

    final void ClearAllBreakPoints() {
        pDebugger.doClearAllBreakPoints();
    }

    /**
     * The mode switches to SHOW_SPECIAL because the result comes back through showUserObj as a
     * SHOW_SPECIAL message.
     */
    final void evaluateExpression() {
        String s = aWin.getEditValue();

        nBrowserMode = SHOW_SPECIAL;
        pDebugger.doBrowseObj(s);
    }

    final void setExpression() {

        String s = aWin.getEditValue();

        pDebugger.doSetVar(s);
    }

    final void addWatch() {
        String s = aWin.getEditValue();
        if (aWatchVector == null) {
            aWatchVector = new Vector(3);
        }

        aWatchVector.addElement(s);
        pDebugger.doSetWatchVector(aWatchVector);

    }

    final void showCallLevel() {
        String s = aWin.getEditValue();
        Integer iLevInt;

        try {
            // The call level is parsed as decimal; text that is not a number only sets a status
            // message.
            iLevInt = Integer.valueOf(s);
            pDebugger.doChangeCallLevel(iLevInt.intValue());

        } catch (NumberFormatException e) {
            aWin.ShowStatus("Error: bad call level expression");
        }
    }

    final void toggleBreakPoint() {

        String s = aWin.getEditValue();
        Integer iLine;

        try {
            // The breakpoint value is parsed as hexadecimal: "1A" becomes 26 and "10" becomes 16.
            iLine = Integer.valueOf(s, 16);
            pDebugger.doToggleBreakPoint(iLine.intValue());

        } catch (NumberFormatException e) {
            aWin.ShowStatus("Error: bad breakpoint expression");
        }
    }

    final void test() {
        aWin.UpDateJavaEnv();
    }

    final void showAllThreads() {
        aWin.addToOutput(ThreadLister.listAllThreads());
        System.out.println(Thread.currentThread());
        System.out.println("***** list of all threads *****");
        System.out.println(ThreadLister.listAllThreads());
        System.out.println("*********** end ***************");
        System.out.println();
    }

    /**
     * The first call saves the raw text and shows a copy with a "#n#  " prefix on each line; the
     * second call restores the saved text, so edits made in the numbered view are lost. Example:
     * "a\nb" becomes "#0#  a\n#1#  b\n". The last segment always gets a newline, so a source
     * ending in "\n" shows an extra numbered empty line.
     */
    final void ToggleLineNumbers() {
        if (bLineNumbersOn == false) {
            aOldSourceTemp = aWin.getSourceCode();

            int nCurPos = 0;
            int nLastPos = 0;
            int nLineNumber = 0;
            String aLnStr = null;

            String aLineNumTxt = "";
            while ((nCurPos = aOldSourceTemp.indexOf("\n", nLastPos)) != -1) {
                aLnStr = "#" + nLineNumber + "#" + "  ";
                aLineNumTxt += aLnStr + aOldSourceTemp.substring(nLastPos, nCurPos) + "\n";

                nLastPos = nCurPos + 1;
                nLineNumber++;
            }
            aLnStr = "#" + nLineNumber + "#" + "  ";

            aLineNumTxt += aLnStr + aOldSourceTemp.substring(nLastPos) + "\n";
            aWin.setSourceCode(aLineNumTxt, true);
        } else {
            aWin.setSourceCode(aOldSourceTemp, false);
            aOldSourceTemp = null;
        }
        bLineNumbersOn = !bLineNumbersOn;
    }

    final void RunModule(boolean bDebugging) {
        // Only allowed in EDIT_STATE or RUN_STATE; in other states the call does nothing.
        if (nIdeState != EDIT_STATE && nIdeState != RUN_STATE)
        //Menuepunkt ist nicht erlaubt
        {
            return;
        }
        try {
            // Flags fuer den Task: 1 = normal starten, 16 = im Debug-Modus starten
            int iDbgMode = Debugger.DBG_ON;
            // bDebugging picks DBG_PCODE_STEP_INTO instead of DBG_ON as the task's debug mode.
            if (bDebugging) {
                iDbgMode = Debugger.DBG_PCODE_STEP_INTO;
            }
            Task aTask = aActRTM.getCompileAndRunTask(aWin.getSourceCode(), null, 0, null, -1, iDbgMode);
            GlobalResManager.getGlobalTaskManager().insert(aTask);
        } catch (Throwable e) {
            System.out.println("JAVASCRIPT-EXCEPTION: " + e);
            e.printStackTrace();
        }

    }

    final void CompileModule() {
        if (nIdeState != EDIT_STATE && nIdeState != RUN_STATE)
        //Menuepunkt ist nicht erlaubt
        {
            return;
        }

        // The state is set before the task is queued, so the guard above rejects another compile
        // or run in the meantime. In this class the state only leaves COMPILE_STATE through a
        // SET_BREAK_STATE or SET_RUN_STATE message or through StopDbg.
        nIdeState = COMPILE_STATE;

        try {
            Task aTask = aActRTM.getCompileTask(aWin.getSourceCode(), 0, this);
            GlobalResManager.getGlobalTaskManager().insert(aTask);
        } catch (Throwable e) {
            System.out.println("JAVASCRIPT-EXCEPTION: " + e);
            e.printStackTrace();
        }
    }

    final void StopDbg() {
        // The state is reset first so the controls leave debug mode at once, before the debugger
        // finishes the stopped threads.
        nIdeState = EDIT_STATE;
        aWin.setControlsForIdeState(nIdeState);

        //versuche hier nur die stehenden Threads zu finishen
        pDebugger.doFinishNow();
        // The span is cleared before UpdateDebugger, so it highlights 0..0 in the last source.
        resetTempData();
        UpdateDebugger();
        if (bStandAlone) {
            // In standalone mode, reloading the editor text without highlighting drops the debug
            // highlight.
            aWin.setSourceCode(aWin.getSourceCode(), false);
        }
    }

    final void DbgRun() {
        // Input stays disabled until the Debugger posts ENABLE_INPUT through
        // setEnableInput(Debugger, boolean); the same holds for the other Dbg* actions.
        setEnableInput(false);
        pDebugger.doRunContinue();
    }

    final void DbgBreak() {
        setEnableInput(false);
        pDebugger.doBreak();
    }

    final void DbgStepOver() {
        setEnableInput(false);
        pDebugger.doStepOverContinue();
    }

    final void DbgStepOut() {
        setEnableInput(false);
        pDebugger.doStepOutContinue();
    }

    final void DbgStep() {
        setEnableInput(false);
        pDebugger.doStepContinue();
    }

    final void DbgPCodeStep() {
        setEnableInput(false);
        pDebugger.doPCodeStepContinue();
    }

    final void DbgPCodeStepOver() {
        setEnableInput(false);
        pDebugger.doPCodeStepOverContinue();
    }

    final void SourceChanged() {
        bSourceChanged = true;
        bNeedCompile = true;
        aWin.ShowStatus("source changed");
    }

    final void CloseAndExit() {
        // Does nothing unless the IDE was built with bSysExit true.
        if (bEnableSysExit) {
            aWin.aFrame.setVisible(false);
            aWin.aFrame.dispose();
            System.exit(0);
        }
    }

    final void UpdateDebugger() {
        // Passes -1 to doSelectThread, then shows the stored source span again.
        pDebugger.doSelectThread(-1);
        aWin.setSourceCode(sLastSource, iLastStartPos, iLastStopPos, true);
    }

    final void SelectManager(int iAZMgrIndex) {
        // The index must lie within aRTMVector; elementAt throws for any other value.
        aActRTM = (RootTaskManager) aRTMVector.elementAt(iAZMgrIndex);
        aWin.updateRTMMenu(iRTMCount, iAZMgrIndex);
    }

    final void SelectThread(int iThreadIndex) {
        pDebugger.doSelectThread(iThreadIndex);
    }

    final void SelectModule(int iModuleIndex) {
        pDebugger.doSelectModule(iModuleIndex);
    }

    final void SelectFunction(int iFcnIndex) {
        pDebugger.doSelectFunction(iFcnIndex);
    }

    private final void setEnableInput(boolean bEnable) {
        if (bEnable) {
            aWin.DebugActionFinished();
            return;
        }
        aWin.DebugActionStarted();
    }

    /**
     * The TaskDoneHandler callbacks are empty, so finished compile or run tasks do not change the
     * IDE state here.
     */
    public void taskDoneCallback(int uTaskId, Object pArg, int iTaskStatus, Throwable e) {

    }

    public void taskInitCallback() {

    }

    public void taskRegister(int uTaskId, Task t) {

    }

    public void setBreakState(Debugger dbg) {
        // Debugger callbacks may come from other threads; they only queue a message, and the
        // window is updated on the loop thread.
        aMsgQueue.append(new IdeMsg(dbg, SET_BREAK_STATE));
    }

    public void setRunState(Debugger dbg) {
        aMsgQueue.append(new IdeMsg(dbg, SET_RUN_STATE));
    }

    public void updateThreadInfos(Debugger dbg, Vector aThreadList, int iAktThreadNumber) {
        aMsgQueue.append(new IdeMsg(dbg, THREAD_INFO, aThreadList, iAktThreadNumber));
    }

    public void setEnableInput(Debugger dbg, boolean bEnable) {
        aMsgQueue.append(new IdeMsg(dbg, (bEnable) ? ENABLE_INPUT : DISABLE_INPUT));
    }

    /**
     * dump puts the span of the current instruction for iLevel into pPosBuf[0]; if it stays null,
     * the highlight is 0..0.
     */
    public void updateInfos(Debugger dbg, SourceFunction pFcn, CodeBlock pCode, int iLevel) {
        String s;

        if (pCode != null) {
            Point[] pPosBuf = new Point[1];
            s = pCode.dump(iLevel, pPosBuf);
            int iStart = 0;
            int iStop = 0;
            Point pPnt = pPosBuf[0];
            if (pPnt != null) {
                iStart = pPnt.x;
                iStop = pPnt.y;
            }

            aWin.setPCodeSource(s, iStart, iStop);

            //test, ob PCode ueberhaupt in Textfeld passt:
            if (s.equals(aWin.getPCodeSource()) == false) {
                int nOffset;
                int nLen;
                int nNewEndPos;

                System.err.println("*** IDE-ERROR: PCode passt nicht in das Control! Sch... Windows 95");

                nLen = s.length();
                nNewEndPos = pCode.getWritePos();
                if (iLevel != -1) {
                    nOffset = iStart;

                    //take 15000 chars before the iStart position
                    nOffset -= 15000;
                    if (nOffset < 0) {
                        nOffset = 0;
                    }
                } else {
                    nOffset = 0;
                }

                int nOffsetEnd = nOffset + 30000;
                if (nOffsetEnd > nLen) {
                    nOffsetEnd = nLen;
                }

                aWin.setPCodeSource(s.substring(nOffset, nOffsetEnd), iStart - nOffset, iStop - nOffset);
            }

            // If this level has no statement info, the previous node is kept, so the source
            // highlight stays on the last known statement.
            BaseNode pNode = (BaseNode) pCode.getStmtInfo(iLevel);
            if (pNode != null) {
                pLastSrcNode = pNode;
            }

            if (pLastSrcNode != null) {
                iLastStartPos = pLastSrcNode.getSrcStartPos();
                iLastStopPos = pLastSrcNode.getSrcEndPos();
                // The source text is refreshed only together with a known node; otherwise the
                // earlier text and span are shown again.
                sLastSource = pCode.getSourceCode();
            }

            aWin.setSourceCode(sLastSource, iLastStartPos, iLastStopPos, true);

        } else {
            aWin.setPCodeSource("", 0, 0);
        }
        // This runs for the null-code branch as well, so the window always gets a function name
        // and level.
        s = (pFcn != null) ? pFcn.getName() : "No Function";
        aWin.upDateIDE(s, iLevel);

    }

    public void showCompilerError(Debugger dbg, String aSource, int iStartErrorPos, int iStopErrorPos) {
        // Unlike most callbacks this updates the window directly, and it also stores the span for
        // UpdateDebugger.
        sLastSource = aSource;
        iLastStartPos = iStartErrorPos;
        iLastStopPos = iStopErrorPos;
        aWin.setSourceCode(sLastSource, iLastStartPos, iLastStopPos, true);
    }

    public void showStatus(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_STATUS, s));
    }

    public void showMessage(Debugger dbg, String s) {
        // A newline is appended so that successive messages appear on separate lines in the
        // output.
        s = s + "\n";
        aMsgQueue.append(new IdeMsg(dbg, SHOW_MESSAGE, s));
    }

    public void showCallStack(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_CALLSTACK, s));
    }

    public void showExprStack(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_EXPRSTACK, s));
    }

    public void showLocalVars(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_LOCAL_VARS, s));
    }

    public void showActRootObj(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_ACT_ROOT, s));
    }

    public void showStartRootObj(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_START_ROOT, s));
    }

    public void showWatch(Debugger dbg, String[] aList) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_WATCH, aList));
    }

    public void showUserObj(Debugger dbg, String s) {
        aMsgQueue.append(new IdeMsg(dbg, SHOW_SPECIAL, s));
    }

    public void updateModuleInfos(Debugger dbg, int iAZModuleIndex, int iUserModuleIndex) {
        aMsgQueue.append(new IdeMsg(dbg, MODULE_INFO, iAZModuleIndex, iUserModuleIndex));
    }

    public void updateFcnInfos(Debugger dbg, Vector aFcnList) {
        aMsgQueue.append(new IdeMsg(dbg, FCN_INFO, aFcnList));
    }

    public void clrOutput() {
        aWin.clrOutput();
    }

    public void run() {
        try {
            MessageLoop();
        } catch (Throwable e) {
            System.out.println("EXCEPTION in Ide.run(): " + e);
            e.printStackTrace(System.out);
        }
    }

    /**
     * get blocks until a message arrives, and messages are handled one at a time in queue order.
     */
    private final void MessageLoop() throws InterruptedException {
        bDoLoop = true;

        // Message-Loop
        while (bDoLoop) {
            IdeMsg pMsg = (IdeMsg) aMsgQueue.get();

            switch (pMsg.iMsgId) {
                case SET_BREAK_STATE:
                    nIdeState = BREAK_STATE;
                    aWin.setControlsForIdeState(nIdeState);
                    // Reaching a break brings the IDE window to the front.
                    aWin.aFrame.toFront();
                    break;
                case SET_RUN_STATE:
                    nIdeState = RUN_STATE;
                    aWin.setControlsForIdeState(nIdeState);
                    break;
                case SHOW_STATUS:
                    aWin.ShowStatus((String) pMsg.pObj);
                    break;
                case SHOW_MESSAGE:
                    aWin.addToOutput((String) pMsg.pObj);
                    break;
                case SHOW_CALLSTACK:
                    aWin.ShowCallStackString((String) pMsg.pObj);
                    break;
                case SHOW_EXPRSTACK:
                    aWin.ShowExprStackString((String) pMsg.pObj);
                    break;
                case SHOW_LOCAL_VARS:
                    // Browser strings are only cached here; updateBrowser after the switch decides
                    // whether they are shown.
                    sLocalVars = (String) pMsg.pObj;
                    break;
                case SHOW_ACT_ROOT:
                    sActRootVars = (String) pMsg.pObj;
                    break;
                case SHOW_START_ROOT:
                    sStartRootVars = (String) pMsg.pObj;
                    break;
                case SHOW_SPECIAL:
                    sSpecialVars = (String) pMsg.pObj;
                    break;
                case SHOW_WATCH:
                    aWin.ShowBrowserWatch((String[]) pMsg.pObj);
                    break;
                case THREAD_INFO:
                    aWin.updateThreadMenu((Vector) pMsg.pObj, pMsg.iVal1);
                    break;
                case ENABLE_INPUT:
                    setEnableInput(true);
                    break;
                case DISABLE_INPUT:
                    setEnableInput(false);
                    break;
                case MODULE_INFO:
                    //Code-Module
                    aWin.updateModuleMenu(pMsg.iVal1, pMsg.iVal2);
                    break;
                case FCN_INFO:
                    //Funktionen
                    aWin.updateFcnMenu((Vector) pMsg.pObj);
                    break;
            }

            // This runs after every message, including unrelated ones, and shows the cached text
            // for the current mode again.
            updateBrowser();

        } //while
    }

    /**
     * An unknown mode leaves s empty, and a mode whose text has not arrived yet gives null; in
     * both cases nothing is shown and the browser keeps its earlier content.
     */
    private final void updateBrowser() {
        String s = "";
        switch (nBrowserMode) {
            case Ide.SHOW_LOCAL_VARS:
                s = sLocalVars;
                break;
            case Ide.SHOW_ACT_ROOT:
                s = sActRootVars;
                break;
            case Ide.SHOW_START_ROOT:
                s = sStartRootVars;
                break;
            case Ide.SHOW_SPECIAL:
                s = sSpecialVars;
                break;
            default:
                break;
        }


        if (s != null && s.length() > 0) {
            aWin.ShowBrowserInfo(s, nBrowserMode);
        }
    }
}
