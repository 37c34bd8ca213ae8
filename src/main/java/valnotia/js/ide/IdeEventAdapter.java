package valnotia.js.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Zu den von <code>Ide</code> implementierten Listern "addActionListener"
 * und "addKeyListener" implementiert diese Klasse intern die entsprechenden
 * Methoden jeweils nur "actionPerformed" und "keyTyped" und f. die abstrakten
 * Methoden keyPressed und keyReleased NOPs
 * "ActionEvent" oder "KeyEvent" werden aufgespalten
 * und  dann entsprechende Methoden bzw. NOPs abgearbeitet.
 */
public class IdeEventAdapter implements ActionListener, KeyListener {
    /* jetzt hier entsprechende Konstanten-Defs. die auf die eigentlichen ID's
       aus der ActionEvent-Klasse abbilden. oder für KeyEvents die konst für das
       setzen der Ids nach dem Input
    */
    static final int FILE_NEW_SOURCE = 0;
    static final int FILE_NEW_MGR = 1;
    static final int FILE_OPEN = 2;
    static final int FILE_SAVE = 3;
    static final int FILE_SAVE_AS = 4;
    static final int FILE_EXIT = 7;
    static final int BROWSER_ACT_ROOT = 10;   // Root des akt. RTM anzeigen
    static final int BROWSER_START_ROOT = 11; // Root des start-RTM anzeigen
    static final int BROWSER_LOCAL = 12;      // lokales Objekt des akt. Frames
    static final int BROWSER_SPECIAL = 13;     // spez. Objekt des akt. Frames
    static final int BROWSER_REMOVE_WATCHES = 14; // alle Watches aus Liste ent.
    static final int DEBUGGER_CLR_BREAKPOINTS = 20; // Kill all breakpoints
    static final int BUTTON_TO_CALL_STACK = 50;
    static final int BUTTON_TO_EXPR_STACK = 51;
    static final int BUTTON_CLEAR_OUTPUT = 52;
    static final int BUTTON_CLEAR_WATCH = 53;
    static final int BUTTON_CLEAR_ALL_WATCHES = 54;
    static final int BUTTON_RUN = 100;
    static final int BUTTON_DEBUG = 101;
    static final int BUTTON_COMPILE = 102;
    static final int BUTTON_TOGGLE_LINES = 103;
    static final int BUTTON_LIST_THREADS = 104;
    static final int BUTTON_TEST = 105;
    static final int BUTTON_STOP_DBG = 110;
    static final int BUTTON_UPDATE_DEBUGGER = 111;
    static final int BUTTON_DBG_RUN = 112;
    static final int BUTTON_DBG_BREAK = 113;
    static final int BUTTON_DBG_STEP_OVER = 114;
    static final int BUTTON_DBG_STEP_OUT = 115;
    static final int BUTTON_DBG_STEP = 116;
    static final int BUTTON_DBG_PCODE_STEP = 117;
    static final int BUTTON_DBG_PCODE_STEP_OVER = 118;
    static final int BUTTON_BROWSE_IT = 130;
    static final int BUTTON_ADD_WATCH = 131;
    static final int BUTTON_SET_VAR = 132;
    static final int BUTTON_TOGGLE_BP = 133;
    static final int BUTTON_SHOW_CALL_LEVEL = 134;
    // KeyEvents
    static final int KEY_SOURCE_EDIT = 200;
    // Events für Auswahl des Managers liegen ab dieser Konstanten
    static final int RTM_BASE = 1000;
    static final int MAX_RTMS = 100;
    // Events für Auswahl der zu debuggenden Threads liegen ab dieser Konstanten
    static final int THREAD_BASE = 1500;
    static final int MAX_THREADS = 100;
    // Events für Auswahl der zu debuggenden Module liegen ab dieser Konstanten
    static final int MODULE_BASE = 2000;
    static final int MAX_MODULES = 100;
    // Events für Auswahl der zu debuggenden Funk. liegen ab dieser Konstanten
    static final int FCN_BASE = 2500;
    static final int MAX_FCN = 500;

    private int iCommandId; // akt. CommandId des Events
    private Ide aIde; // Referenz auf die Ide

    /**
     * Each adapter is bound to a single command id when it is built, and the same instance can
     * serve as both an ActionListener and a KeyListener.
     */
    public IdeEventAdapter(int iCommandId, Ide aIde) {
        this.iCommandId = iCommandId;
        this.aIde = aIde;
    }

    /**
     * Only the stored iCommandId is used, never the content of the event. Two sources registered
     * with the same id therefore do the same thing.
     */
    public void actionPerformed(ActionEvent ae) {
        // hier das Event abspalten und in denm this-Objekt aIde die relevante
        //Methode ausführen
        switch (iCommandId) {
        case FILE_NEW_SOURCE:
            this.aIde.fileNewSource();
            break;
        case FILE_NEW_MGR:
            this.aIde.fileNewMgr();
            break;
        case FILE_OPEN:
            this.aIde.fileOpen();
            break;
        // The IDE keeps no file name, so Save asks for one as Save As does.
        case FILE_SAVE:
        case FILE_SAVE_AS:
            this.aIde.fileSaveAs();
            break;
        case FILE_EXIT:
            this.aIde.fileExit();
            break;
        case BROWSER_ACT_ROOT:
            this.aIde.BrowseActRoot();
            break;
        case BROWSER_START_ROOT:
            this.aIde.BrowseStartRoot();
            break;
        case BROWSER_LOCAL:
            this.aIde.BrowseLocal();
            break;
        case BROWSER_SPECIAL:
            this.aIde.BrowseSpecial();
            break;
        case BROWSER_REMOVE_WATCHES:
            this.aIde.BrowseRemoveWatches();
            break;
        case DEBUGGER_CLR_BREAKPOINTS:
            this.aIde.ClearAllBreakPoints();
            break;
        // Both buttons advance the card layout by one. Which stack ends up visible depends on the
        // card currently shown, not on which button was pressed.
        case BUTTON_TO_CALL_STACK:
        case BUTTON_TO_EXPR_STACK:
            this.aIde.aWin.aStackCardLayout.next(this.aIde.aWin.aCardPanel);
            break;
        case BUTTON_CLEAR_OUTPUT:
            this.aIde.aWin.clrOutput();
            break;
        case BUTTON_CLEAR_WATCH:
            // An index of -1 means nothing is selected in the watch list. In that case no watch is
            // removed.
            int iSel = this.aIde.aWin.aWatchList.getSelectedIndex();
            if (iSel != -1)
                this.aIde.BrowseRemoveWatch(iSel);
            break;
        case BUTTON_CLEAR_ALL_WATCHES:
            this.aIde.BrowseRemoveWatches();
            break;
        case BUTTON_RUN:
            this.aIde.RunModule(false);
            break;
        case BUTTON_DEBUG:
            this.aIde.RunModule(true);
            break;
        case BUTTON_COMPILE:
            this.aIde.CompileModule();
            break;
        case BUTTON_TOGGLE_LINES:
            this.aIde.ToggleLineNumbers();
            break;
        case BUTTON_LIST_THREADS:
            this.aIde.showAllThreads();
            break;
        case BUTTON_TEST:
            this.aIde.test();
            break;
        case BUTTON_STOP_DBG:
            this.aIde.StopDbg();
            break;
        case BUTTON_UPDATE_DEBUGGER:
            this.aIde.UpdateDebugger();
            break;
        case BUTTON_DBG_RUN:
            this.aIde.DbgRun();
            break;
        case BUTTON_DBG_BREAK:
            this.aIde.DbgBreak();
            break;
        case BUTTON_DBG_STEP_OVER:
            this.aIde.DbgStepOver();
            break;
        case BUTTON_DBG_STEP_OUT:
            this.aIde.DbgStepOut();
            break;
        case BUTTON_DBG_STEP:
            this.aIde.DbgStep();
            break;
        case BUTTON_DBG_PCODE_STEP:
            this.aIde.DbgPCodeStep();
            break;
        case BUTTON_DBG_PCODE_STEP_OVER:
            this.aIde.DbgPCodeStepOver();
            break;
        case BUTTON_BROWSE_IT:
            this.aIde.evaluateExpression();
            break;
        case BUTTON_ADD_WATCH:
            this.aIde.addWatch();
            break;
        case BUTTON_SET_VAR:
            this.aIde.setExpression();
            break;
        case BUTTON_TOGGLE_BP:
            this.aIde.toggleBreakPoint();
            break;
        case BUTTON_SHOW_CALL_LEVEL:
            this.aIde.showCallLevel();
            break;
        default:
            break;
        }
        // Each range check includes its upper bound. Ids 1000 to 1100 select managers 0 to 100, so
        // id 1003 selects manager 3. The ranges 1000-1100, 1500-1600, 2000-2100 and 2500-3000 do
        // not overlap, and all switch ids are below 1000. At most one Select call runs per event.
        // If a MAX value is raised, its range must still end below the next base.
        if (iCommandId >= RTM_BASE
            && iCommandId <= RTM_BASE + MAX_RTMS) {
            this.aIde.SelectManager(iCommandId - RTM_BASE);
        }
        if (iCommandId >= THREAD_BASE
            && iCommandId <= THREAD_BASE + MAX_THREADS) {
            this.aIde.SelectThread(iCommandId - THREAD_BASE);
        }
        if (iCommandId >= MODULE_BASE
            && iCommandId <= MODULE_BASE + MAX_MODULES) {
            this.aIde.SelectModule(iCommandId - MODULE_BASE);
        }
        // This range is larger than the others: ids 2500 to 3000 give function indexes 0 to 500.
        if (iCommandId >= FCN_BASE
            && iCommandId <= FCN_BASE + MAX_FCN) {
            this.aIde.SelectFunction(iCommandId - FCN_BASE);
        }
    }

    /**
     * This is an empty body required by KeyListener. Only typed keys trigger anything.
     */
    public void keyPressed(KeyEvent ke) {}

    /**
     * Only KEY_SOURCE_EDIT reacts here. Every typed key counts as a source change, whatever the
     * key was.
     */
    public void keyTyped(KeyEvent ke) {
        switch (iCommandId) {
        case KEY_SOURCE_EDIT:
            aIde.SourceChanged();
            break;
        default:
            break;
        }
    }

    public void keyReleased(KeyEvent ke) {}

}
