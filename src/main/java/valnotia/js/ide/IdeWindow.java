/*
 * Builds the IDE's AWT main window and gives the Ide the methods that show text, menus and button
 * states in it. At construction every menu item and button gets an IdeEventAdapter holding its id
 * and the Ide, so user actions go back to the Ide by id, and the Ide calls the show and update
 * methods here. Methods that change a text area first go through onEventThread, which re-queues
 * the same call on the AWT event thread when it comes from another thread, so their bodies run
 * only there. setControlsForIdeState records the state, so DebugActionFinished can restore the
 * buttons that DebugActionStarted turned off.
 */
package valnotia.js.ide;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import valnotia.memory.Vector;

/**
 * Das Fenster der IDE: Quelltext-Editor, PCode-Listing, Ausgabe, Call- und
 * Expression-Stack, Variablen-Browser, Watch-Liste, Ausdrucksfeld, die Knoepfe
 * fuer Start und Debugger und die Statuszeile. Jedes Control meldet sich ueber
 * einen <code>IdeEventAdapter</code> mit seiner Id bei der <code>Ide</code>.
 */
class IdeWindow {

    Frame aFrame;                   // das Hauptfenster
    /**
     * The two cards are added under the keys "CallStack" and "ExprStack", and CardLayout.show
     * needs these keys to switch between them.
     */
    CardLayout aStackCardLayout;    // Call-Stack und Expression-Stack im Wechsel
    Panel aCardPanel;               // Panel mit den beiden Stack-Karten
    List aWatchList;                // Watch-Liste

    private Ide aIde;
    /**
     * Read back by DebugActionFinished, so the buttons return to the state in force before a
     * debugger command started.
     */
    private int nState;             // zuletzt gesetzter IDE-Zustand

    SJIDETextArea aSourceArea;     // Quelltext-Editor
    SJIDETextArea aPCodeArea;      // PCode-Listing
    SJIDETextArea aOutputArea;     // Ausgaben
    SJIDETextArea aCallStackArea;
    SJIDETextArea aExprStackArea;
    SJIDETextArea aBrowserArea;    // Variablen-Browser
    Label aBrowserLabel;           // angezeigter Browser-Modus
    Label aFcnLabel;               // Funktion und PCode-Position
    Label aStatusLine;
    TextField aEditField;          // Ausdrucksfeld
    /**
     * Written before the event-thread hand-off in setPCodeSource, so getPCodeSource called from
     * another thread sees the newest requested listing at once.
     */
    private String sPCode = "";    // zuletzt gesetztes PCode-Listing

    Menu aRTMMenu, aThreadMenu, aModuleMenu, aFcnMenu;

    private Button aRunButton, aDebugButton, aCompileButton;
    private Button aStopButton, aBreakButton;
    // Knoepfe, die nur im Break-Zustand und nicht waehrend einer Debug-Aktion gehen
    private Button[] aBreakButtons;

    /**
     * bEnableSysExit only decides whether the Exit menu item is enabled; closing the frame always
     * goes to the Ide's CloseAndExit.
     */
    IdeWindow(Ide aIde, boolean bEnableSysExit) {
        this.aIde = aIde;

        aFrame = new Frame("JavaScript IDE");
        aFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                IdeWindow.this.aIde.CloseAndExit();
            }
        });

        // Menues
        MenuBar aMenuBar = new MenuBar();
        Menu aMenu = new Menu("File");
        addMenuItem(aMenu, "New Source", IdeEventAdapter.FILE_NEW_SOURCE);
        addMenuItem(aMenu, "New Manager", IdeEventAdapter.FILE_NEW_MGR);
        addMenuItem(aMenu, "Open...", IdeEventAdapter.FILE_OPEN);
        addMenuItem(aMenu, "Save", IdeEventAdapter.FILE_SAVE);
        addMenuItem(aMenu, "Save As...", IdeEventAdapter.FILE_SAVE_AS);
        aMenu.addSeparator();
        // addMenuItem returns the item, so it can be disabled in the same expression when the host
        // does not allow leaving the VM.
        addMenuItem(aMenu, "Exit", IdeEventAdapter.FILE_EXIT).setEnabled(bEnableSysExit);
        aMenuBar.add(aMenu);

        aMenu = new Menu("Browser");
        addMenuItem(aMenu, "Act Root", IdeEventAdapter.BROWSER_ACT_ROOT);
        addMenuItem(aMenu, "Start Root", IdeEventAdapter.BROWSER_START_ROOT);
        addMenuItem(aMenu, "Local", IdeEventAdapter.BROWSER_LOCAL);
        addMenuItem(aMenu, "Special", IdeEventAdapter.BROWSER_SPECIAL);
        addMenuItem(aMenu, "Remove Watches", IdeEventAdapter.BROWSER_REMOVE_WATCHES);
        aMenuBar.add(aMenu);

        aMenu = new Menu("Debugger");
        addMenuItem(aMenu, "Clear Breakpoints", IdeEventAdapter.DEBUGGER_CLR_BREAKPOINTS);
        aMenuBar.add(aMenu);

        aRTMMenu = new Menu("Select manager");
        aMenuBar.add(aRTMMenu);
        aThreadMenu = new Menu("Threads");
        aMenuBar.add(aThreadMenu);
        aModuleMenu = new Menu("Modules");
        aMenuBar.add(aModuleMenu);
        aFcnMenu = new Menu("Functions");
        aMenuBar.add(aFcnMenu);
        aFrame.setMenuBar(aMenuBar);

        // Knoepfe oben: Starten und Debugger
        Panel aTopPanel = new Panel(new GridLayout(2, 1));
        Panel aRow = new Panel(new FlowLayout(FlowLayout.LEFT));
        aRunButton = addButton(aRow, "Run", IdeEventAdapter.BUTTON_RUN);
        aDebugButton = addButton(aRow, "Debug", IdeEventAdapter.BUTTON_DEBUG);
        aCompileButton = addButton(aRow, "Compile", IdeEventAdapter.BUTTON_COMPILE);
        addButton(aRow, "Toggle lines", IdeEventAdapter.BUTTON_TOGGLE_LINES);
        addButton(aRow, "List threads", IdeEventAdapter.BUTTON_LIST_THREADS);
        addButton(aRow, "Test", IdeEventAdapter.BUTTON_TEST);
        addButton(aRow, "Clear output", IdeEventAdapter.BUTTON_CLEAR_OUTPUT);
        aTopPanel.add(aRow);

        aRow = new Panel(new FlowLayout(FlowLayout.LEFT));
        aStopButton = addButton(aRow, "Stop", IdeEventAdapter.BUTTON_STOP_DBG);
        aBreakButton = addButton(aRow, "Break", IdeEventAdapter.BUTTON_DBG_BREAK);
        // The two null slots are filled by the buttons made in the bottom row. Both must be set
        // before setControlsForIdeState or DebugActionStarted runs, since these loop over all nine
        // entries without a null check.
        aBreakButtons = new Button[] {
            addButton(aRow, "Run on", IdeEventAdapter.BUTTON_DBG_RUN),
            addButton(aRow, "Step", IdeEventAdapter.BUTTON_DBG_STEP),
            addButton(aRow, "Step over", IdeEventAdapter.BUTTON_DBG_STEP_OVER),
            addButton(aRow, "Step out", IdeEventAdapter.BUTTON_DBG_STEP_OUT),
            addButton(aRow, "PCode step", IdeEventAdapter.BUTTON_DBG_PCODE_STEP),
            addButton(aRow, "PCode step over", IdeEventAdapter.BUTTON_DBG_PCODE_STEP_OVER),
            addButton(aRow, "Update", IdeEventAdapter.BUTTON_UPDATE_DEBUGGER),
            null, null     // Toggle breakpoint und Call level, siehe unten
        };
        aTopPanel.add(aRow);
        aFrame.add(aTopPanel, BorderLayout.NORTH);

        // Mitte: Quelltext, PCode, Ausgabe und die Debug-Ansichten
        Panel aCenter = new Panel(new GridLayout(2, 2, 4, 4));

        aSourceArea = new SJIDETextArea("", 18, 60, true);
        aSourceArea.addKeyListener(new IdeEventAdapter(IdeEventAdapter.KEY_SOURCE_EDIT, aIde));
        aCenter.add(titled(new Label("Source"), aSourceArea));

        aFcnLabel = new Label("Function:");
        aPCodeArea = new SJIDETextArea("", 18, 60);
        aCenter.add(titled(aFcnLabel, aPCodeArea));

        aOutputArea = new SJIDETextArea("", 10, 60);
        aCenter.add(titled(new Label("Output"), aOutputArea));

        Panel aViews = new Panel(new GridLayout(1, 3, 4, 4));

        Panel aStackPanel = new Panel(new BorderLayout());
        Panel aStackButtons = new Panel(new GridLayout(1, 2));
        addButton(aStackButtons, "Call stack", IdeEventAdapter.BUTTON_TO_CALL_STACK);
        addButton(aStackButtons, "Expr stack", IdeEventAdapter.BUTTON_TO_EXPR_STACK);
        aStackPanel.add(aStackButtons, BorderLayout.NORTH);
        aStackCardLayout = new CardLayout();
        aCardPanel = new Panel(aStackCardLayout);
        aCallStackArea = new SJIDETextArea("", 8, 24);
        aCardPanel.add(titled(new Label("Call stack"), aCallStackArea), "CallStack");
        aExprStackArea = new SJIDETextArea("", 8, 24);
        aCardPanel.add(titled(new Label("Expression stack"), aExprStackArea), "ExprStack");
        aStackPanel.add(aCardPanel, BorderLayout.CENTER);
        aViews.add(aStackPanel);

        aBrowserLabel = new Label("Variables");
        aBrowserArea = new SJIDETextArea("", 8, 24);
        aViews.add(titled(aBrowserLabel, aBrowserArea));

        // aWatchList is assigned inside the call, so the titled panel and the field hold the same
        // List.
        Panel aWatchPanel = titled(new Label("Watches"), aWatchList = new List(6));
        Panel aWatchButtons = new Panel(new GridLayout(1, 2));
        addButton(aWatchButtons, "Remove watch", IdeEventAdapter.BUTTON_CLEAR_WATCH);
        addButton(aWatchButtons, "Remove all", IdeEventAdapter.BUTTON_CLEAR_ALL_WATCHES);
        aWatchPanel.add(aWatchButtons, BorderLayout.SOUTH);
        aViews.add(aWatchPanel);

        aCenter.add(aViews);
        aFrame.add(aCenter, BorderLayout.CENTER);

        // unten: Ausdrucksfeld und Statuszeile
        Panel aBottom = new Panel(new BorderLayout());
        aRow = new Panel(new FlowLayout(FlowLayout.LEFT));
        aRow.add(new Label("Expression:"));
        aEditField = new TextField(30);
        aRow.add(aEditField);
        addButton(aRow, "Browse", IdeEventAdapter.BUTTON_BROWSE_IT);
        addButton(aRow, "Add watch", IdeEventAdapter.BUTTON_ADD_WATCH);
        addButton(aRow, "Set var", IdeEventAdapter.BUTTON_SET_VAR);
        // Index 7 and 8 are the reserved null slots, so these buttons follow the Break state like
        // the debugger row.
        aBreakButtons[7] = addButton(aRow, "Toggle breakpoint", IdeEventAdapter.BUTTON_TOGGLE_BP);
        aBreakButtons[8] = addButton(aRow, "Call level", IdeEventAdapter.BUTTON_SHOW_CALL_LEVEL);
        aBottom.add(aRow, BorderLayout.NORTH);
        aStatusLine = new Label("");
        aBottom.add(aStatusLine, BorderLayout.SOUTH);
        aFrame.add(aBottom, BorderLayout.SOUTH);
    }

    /**
     * A text area paints through Swing's repaint manager, which takes one thread at a time, so a
     * text change from another thread (the IDE's message loop, a stopped script) is handed to
     * the event thread. Returns true when the call was handed on.
     */
    private static boolean onEventThread(Runnable aCall) {
        // On the event thread the caller goes on with its own body at once.
        if (EventQueue.isDispatchThread()) {
            return false;
        }
        // The lambda calls the same method again; on the event thread that second call gets false
        // here and runs the body, so each change runs exactly once and in the order it was queued.
        EventQueue.invokeLater(aCall);
        return true;
    }

    private MenuItem addMenuItem(Menu aMenu, String sLabel, int iId) {
        MenuItem aItem = new MenuItem(sLabel);
        aItem.addActionListener(new IdeEventAdapter(iId, aIde));
        aMenu.add(aItem);
        return aItem;
    }

    private Button addButton(Panel aPanel, String sLabel, int iId) {
        Button aButton = new Button(sLabel);
        aButton.addActionListener(new IdeEventAdapter(iId, aIde));
        aPanel.add(aButton);
        return aButton;
    }

    private static Panel titled(java.awt.Component aTitle, java.awt.Component aBody) {
        Panel aPanel = new Panel(new BorderLayout());
        aPanel.add(aTitle, BorderLayout.NORTH);
        aPanel.add(aBody, BorderLayout.CENTER);
        return aPanel;
    }

    /**
     * Rebuilds a menu with one item per entry; entry i sends the id iBase + i.
     * The entry at iSel is marked with a leading "* ".
     */
    private void fillMenu(Menu aMenu, int iCount, Vector aNames, String sName, int iBase, int iSel) {
        // The old items are dropped first, so a shorter list leaves no stale entries. With null
        // names each label is sName plus the index. For example, updateRTMMenu(3, 1) gives
        // "Manager 0", "* Manager 1", "Manager 2" with the ids RTM_BASE, RTM_BASE+1 and
        // RTM_BASE+2.
        aMenu.removeAll();
        for (int i = 0; i < iCount; i++) {
            String sLabel = (aNames != null) ? String.valueOf(aNames.elementAt(i)) : sName + " " + i;
            addMenuItem(aMenu, ((i == iSel) ? "* " : "") + sLabel, iBase + i);
        }
    }

    /**
     * Shows the window in the given state.
     */
    void StartIDE(int nIdeState) {
        // The buttons get their state before pack and setVisible, so the frame never shows with
        // all buttons enabled.
        setControlsForIdeState(nIdeState);
        aFrame.pack();
        aFrame.setVisible(true);
    }

    /**
     * Edit: starting is possible, Break arms the next run. Run (a task ended or
     * running on): starting, Break and Stop. Break: all debugger controls.
     */
    void setControlsForIdeState(int nIdeState) {
        nState = nIdeState;
        // RUN_STATE allows a new start as well as Stop and Break. COMPILE_STATE turns off
        // starting, Break and Stop alike.
        boolean bStart = (nIdeState == Ide.EDIT_STATE || nIdeState == Ide.RUN_STATE);
        aRunButton.setEnabled(bStart);
        aDebugButton.setEnabled(bStart);
        aCompileButton.setEnabled(bStart);
        aBreakButton.setEnabled(nIdeState != Ide.COMPILE_STATE);
        aStopButton.setEnabled(nIdeState == Ide.RUN_STATE || nIdeState == Ide.BREAK_STATE);
        for (int i = 0; i < aBreakButtons.length; i++) {
            // Also used by DebugActionFinished to re-enable these buttons after DebugActionStarted
            // turned them off.
            aBreakButtons[i].setEnabled(nIdeState == Ide.BREAK_STATE);
        }
    }

    /**
     * A debugger command runs: no further step until it has finished.
     */
    void DebugActionStarted() {
        // Only the nine Break-state buttons are turned off; Run, Debug, Stop and Break keep their
        // state while the command runs.
        for (int i = 0; i < aBreakButtons.length; i++) {
            aBreakButtons[i].setEnabled(false);
        }
    }

    void DebugActionFinished() {
        setControlsForIdeState(nState);
    }

    String getSourceCode() {
        return aSourceArea.getText();
    }

    /**
     * bLocked: the text is shown read-only (line numbers, debugging).
     */
    void setSourceCode(String sSource, boolean bLocked) {
        if (onEventThread(() -> setSourceCode(sSource, bLocked))) {
            return;
        }
        aSourceArea.setText(sSource);
        aSourceArea.setEditable(!bLocked);
        // Moves the caret to the start so a newly loaded or locked text is shown from its first
        // line.
        aSourceArea.setCaretPosition(0);
    }

    /**
     * Shows the source with the part from iStart to iStop selected; the editor
     * takes the focus, since a text area shows its selection only then.
     */
    void setSourceCode(String sSource, int iStart, int iStop, boolean bLocked) {
        if (onEventThread(() -> setSourceCode(sSource, iStart, iStop, bLocked))) {
            return;
        }
        // setText is skipped when the text is unchanged, so the area is not refilled on every
        // debugger step that only moves the selection.
        if (!sSource.equals(aSourceArea.getText())) {
            aSourceArea.setText(sSource);
        }
        aSourceArea.setEditable(!bLocked);
        aSourceArea.select(iStart, iStop);
        // The editor takes the focus because a text area draws its selection only while it has the
        // focus.
        aSourceArea.requestFocus();
    }

    void setPCodeSource(String sPCode, int iStart, int iStop) {
        // Set on the calling thread before the hand-off, so sPCode and the listing can differ
        // until the queued call has run.
        this.sPCode = sPCode;
        if (onEventThread(() -> setPCodeSource(sPCode, iStart, iStop))) {
            return;
        }
        aPCodeArea.setText(sPCode);
        aPCodeArea.select(iStart, iStop);
    }

    /**
     * The p-code text the listing shows; from another thread, the text it shows once the event
     * thread has set it.
     */
    String getPCodeSource() {
        // Off the event thread the area is not read; the cached string from setPCodeSource is
        // returned instead.
        return EventQueue.isDispatchThread() ? aPCodeArea.getText() : sPCode;
    }

    /**
     * Shows the function and the p-code position (hex, -1: none).
     */
    void upDateIDE(String sFcnName, int iPos) {
        String s = "Function: " + sFcnName;
        // -1 leaves the position out. Other values are shown in hex, so iPos 255 reads "PCode-Pos:
        // ff".
        if (iPos != -1) {
            s += "   PCode-Pos: " + Integer.toString(iPos, 16);
        }
        aFcnLabel.setText(s);
    }

    void ShowStatus(String s) {
        aStatusLine.setText(s);
    }

    void addToOutput(String s) {
        if (onEventThread(() -> addToOutput(s))) {
            return;
        }
        aOutputArea.append(s);
    }

    void clrOutput() {
        if (onEventThread(() -> clrOutput())) {
            return;
        }
        aOutputArea.setText("");
    }

    void ShowCallStackString(String s) {
        if (onEventThread(() -> ShowCallStackString(s))) {
            return;
        }
        aCallStackArea.setText(s);
    }

    void ShowExprStackString(String s) {
        if (onEventThread(() -> ShowExprStackString(s))) {
            return;
        }
        aExprStackArea.setText(s);
    }

    void ShowBrowserInfo(String s, int nMode) {
        if (onEventThread(() -> ShowBrowserInfo(s, nMode))) {
            return;
        }
        String sTitle;
        // Any mode other than the three named constants falls to the "Special" title.
        switch (nMode) {
            case Ide.SHOW_LOCAL_VARS:
                sTitle = "Local variables";
                break;
            case Ide.SHOW_ACT_ROOT:
                sTitle = "Act root object";
                break;
            case Ide.SHOW_START_ROOT:
                sTitle = "Start root object";
                break;
            default:
                sTitle = "Special";
                break;
        }
        aBrowserLabel.setText(sTitle);
        aBrowserArea.setText(s);
    }

    void ShowBrowserWatch(String[] aList) {
        aWatchList.removeAll();
        for (int i = 0; i < aList.length; i++) {
            aWatchList.add(aList[i]);
        }
    }

    String getEditValue() {
        return aEditField.getText();
    }

    /**
     * Asks for a file and puts its text into the editor.
     */
    void loadFile() {
        File aFile = askFile("Open", FileDialog.LOAD);
        if (aFile == null) {
            return;
        }
        try {
            // The bytes are decoded with the platform default charset and opened editable; a read
            // error only goes to the status line and leaves the editor unchanged.
            setSourceCode(new String(Files.readAllBytes(aFile.toPath())), false);
            ShowStatus("loaded " + aFile);
        } catch (IOException e) {
            ShowStatus("Error: can not read " + aFile);
        }
    }

    /**
     * Asks for a file and writes the editor text into it.
     */
    void saveFileAs() {
        File aFile = askFile("Save As", FileDialog.SAVE);
        if (aFile == null) {
            return;
        }
        try {
            // Encodes with the platform default charset, the same one loadFile decodes with.
            Files.write(aFile.toPath(), getSourceCode().getBytes());
            ShowStatus("saved " + aFile);
        } catch (IOException e) {
            ShowStatus("Error: can not write " + aFile);
        }
    }

    private File askFile(String sTitle, int iMode) {
        // AWT file dialogs are modal, so setVisible blocks until the user picks a file or cancels.
        FileDialog aDlg = new FileDialog(aFrame, sTitle, iMode);
        aDlg.setVisible(true);
        String sFile = aDlg.getFile();
        String sDir = aDlg.getDirectory();
        aDlg.dispose();
        // getFile is null on cancel, and then null is returned so the callers stop without
        // touching the editor or the disk.
        return (sFile == null) ? null : new File(sDir, sFile);
    }

    /**
     * Runs the garbage collector and shows the Java VM and its memory.
     */
    void UpDateJavaEnv() {
        Runtime aRt = Runtime.getRuntime();
        // The collection runs first, so the used figure is the memory left after it. The figures
        // are integer-divided by 1024: a total of 67108864 bytes with 16777216 free gives "49152
        // KB used of 65536 KB".
        aRt.gc();
        addToOutput("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor")
            + "), memory: " + (aRt.totalMemory() - aRt.freeMemory()) / 1024 + " KB used of "
            + aRt.totalMemory() / 1024 + " KB\n");
    }

    void updateRTMMenu(int iCount, int iSel) {
        fillMenu(aRTMMenu, iCount, null, "Manager", IdeEventAdapter.RTM_BASE, iSel);
    }

    void updateThreadMenu(Vector aThreadList, int iAct) {
        // The size of the list is the item count, so every index passed to elementAt in fillMenu
        // is in range; each label is the String.valueOf of its entry.
        fillMenu(aThreadMenu, aThreadList.size(), aThreadList, null, IdeEventAdapter.THREAD_BASE, iAct);
    }

    void updateModuleMenu(int iCount, int iSel) {
        fillMenu(aModuleMenu, iCount, null, "Module", IdeEventAdapter.MODULE_BASE, iSel);
    }

    void updateFcnMenu(Vector aFcnList) {
        // -1 matches no index, so no function entry gets the "* " mark.
        fillMenu(aFcnMenu, aFcnList.size(), aFcnList, null, IdeEventAdapter.FCN_BASE, -1);
    }
}
