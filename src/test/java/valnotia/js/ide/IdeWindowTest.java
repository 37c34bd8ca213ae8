/*
 * Opens the real IDE window once for the class and drives its commands as a user would. Buttons
 * and menu items are located in the AWT tree by label and their action listeners are invoked on
 * the event thread. The test then polls the status line, output area, source selection and IDE
 * state until the expected text shows. Scripts run on their own threads, so helpers such as
 * settle, step and waitTaskEnded wait for the debugger's waiting state or the task thread's end
 * before the next command. The IDE, its window and the global debugger are shared by all tests.
 * After each test a pending break is stopped and compiling must have ended.
 */
package valnotia.js.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import valnotia.js.ip.Ip;
import valnotia.js.ip.RootTaskManager;

/**
 * The commands of the IDE, driven through its real window (needs a display: xvfb-run). The buttons
 * and menu items are found by their labels and fired through their own listeners.
 */
public class IdeWindowTest {

    /**
     * Main code sets x, calls f and adds one, so stepping goes x = 1, x = f(x), into f, and back
     * to x = x + 1.
     */
    private static final String SRC =
        "function f(a) {\n    var b = a * 2;\n    return b;\n}\nvar x = 1;\nx = f(x);\nx = x + 1;\n";

    /**
     * Shared by every test, so each test starts from the state the previous one left, as far as
     * stopDebugging has reset it.
     */
    private static Ide ide;
    private static IdeWindow win;

    @BeforeClass
    public static void open() {
        // On a headless JVM the whole class is skipped instead of failing; close then finds ide
        // still null and does nothing.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // the plain AWT file dialog, which can be filled in from here
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        ide = new Ide(null, false, true);
        win = ide.aWin;
    }

    @AfterClass
    public static void close() {
        if (ide == null)
            return;
        // the debugger is global: other script tests must not run under it
        Ip.setDebugger(null);
        // The root task manager list is a static setting as well and is cleared before the frame
        // is disposed.
        RootTaskManager.setRTMList(null);
        win.aFrame.dispose();
    }

    @After
    public void stopDebugging() throws Exception {
        // A test ending at a break would leave its script thread waiting. Stop plus waiting for
        // the task's end frees it before the next test.
        if (ide.getIdeState() == Ide.BREAK_STATE) {
            press("Stop");
            waitTaskEnded();
        }
        // A Compile may still be running, so the next test starts only once the state has left
        // COMPILE_STATE.
        waitFor("idle", () -> ide.getIdeState() != Ide.COMPILE_STATE);
    }

    // ---------------------------------------------------------------- commands

    @Test(timeout = 30000)
    public void runCompileAndSyntaxError() throws Exception {
        // A ';' key event sent straight to the source area marks the source as changed; the text
        // itself is then replaced by setSource.
        EventQueue.invokeAndWait(() -> win.aSourceArea.dispatchEvent(new KeyEvent(win.aSourceArea,
            KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ';')));
        assertEquals("source changed", win.aStatusLine.getText());
        setSource("var a = 6;\na * 7;\n");

        press("Run");
        // a run without event object gives no value back (Ip.runCodeBlock)
        waitOutput("running done, returns:<empty>");

        press("Compile");
        waitOutput("compiling done");
        // The test waits for RUN_STATE after compiling before pressing the next button.
        waitFor("run state", () -> ide.getIdeState() == Ide.RUN_STATE);
        press("Clear output");
        assertEquals("", win.aOutputArea.getText());

        setSource("var a = 1;\nvar = ;\n");
        press("Compile");
        waitOutput("ERROR in compiling");
        waitFor("error status", () -> win.aStatusLine.getText().equals("Caught Exception"));
        // The first line is 11 characters, so the second line's '=' sits at offset 15, where the
        // selection must start.
        waitFor("error shown", () -> win.aSourceArea.getSelectionStart() == 15);
    }

    @Test(timeout = 30000)
    public void debugStepsRunOnBreakAndStop() throws Exception {
        startDebug(SRC);
        assertTrue(win.aPCodeArea.getSelectedText().startsWith("0000 >"));
        assertEquals("x = 1", win.aSourceArea.getSelectedText());

        step("Step");
        step("Step");
        assertEquals("x = f(x)", win.aSourceArea.getSelectedText());
        // the stopped thread picked from the list is shown again
        EventQueue.invokeAndWait(() -> win.aSourceArea.select(0, 8));
        menu("Threads", "]");
        waitFor("thread shown", () -> "x = f(x)".equals(win.aSourceArea.getSelectedText()));
        // Stepping from x = f(x) enters f and stops at its first statement.
        step("Step");
        assertTrue(win.aFcnLabel.getText(), win.aFcnLabel.getText().startsWith("Function: f "));
        assertEquals("b = a * 2", win.aSourceArea.getSelectedText());
        assertOutput("execution stopped, statement step");

        // Each p-code step moves one position in f, from 2 to 3, after which the expression stack
        // holds the double 1.0.
        step("PCode step");
        assertOutput("execution stopped, pcode step");
        assertEquals("Function: f   PCode-Pos: 2", win.aFcnLabel.getText());
        step("PCode step over");
        assertEquals("Function: f   PCode-Pos: 3", win.aFcnLabel.getText());
        assertEquals("[TOP]\n[0] = double 1.0\n", win.aExprStackArea.getText());

        // Step over stops at return b; step out runs f to its end and stops at the caller's next
        // statement.
        step("Step over");
        assertEquals("return b", win.aSourceArea.getSelectedText());
        step("Step out");
        assertOutput("execution stopped, step out of function");
        assertEquals("x = x + 1", win.aSourceArea.getSelectedText());

        press("Run on");
        waitTaskEnded();

        // an endless loop: Break stops it, Stop ends it
        press("Clear output");
        setSource("var i = 0;\nwhile (true) {\n    i = i + 1;\n}\n");
        press("Run");
        // Break is pressed right after Run so the loop is interrupted while running. The wait also
        // needs Step enabled, which is when the debugger takes commands again.
        press("Break");
        waitFor("break state", () -> ide.getIdeState() == Ide.BREAK_STATE && isEnabled("Step"));
        press("Stop");
        waitTaskEnded();

        // Stop at a breakpoint inside a loop ends the script, it does not break there again
        // (the woken thread raced the finish mode; a few tries make it show)
        for (int nTry = 0; nTry < 6; nTry++) {
            startDebug("function sq(x) { return x * x; }\nvar total = 0;\n"
                + "for (var i = 0; i < 4; i++) { total = total + sq(i); }\n");
            // The edit field supplies the breakpoint argument; the status line echoes the position
            // it was set at.
            edit("1a");
            press("Toggle breakpoint");
            waitFor("bp status", () -> win.aStatusLine.getText().equals("setting breakpoint at 26"));
            step("Run on");
            assertOutput("execution stopped, breakpoint");
            press("Stop");
            // Waits for either a new break or the run's end, then asserts it was not a break, so a
            // repeated stop fails as an assertion rather than a timeout.
            waitFor("stopped", () -> ide.getIdeState() == Ide.BREAK_STATE || win.aOutputArea.getText().contains("running done"));
            assertTrue("halted at the breakpoint again", ide.getIdeState() != Ide.BREAK_STATE);
            waitTaskEnded();
            assertOutput("running done, returns:<empty>");
        }
    }

    @Test(timeout = 30000)
    public void breakpointBrowserWatchesStacksAndMenus() throws Exception {
        startDebug(SRC);

        // the function menu shows f; a breakpoint in it is run to
        menu("Functions", " f");
        // Picking f from the Functions menu shows f without a p-code position, while picking the
        // thread returns to the main code at its current stop.
        waitFor("f shown", () -> win.aFcnLabel.getText().equals("Function: f"));
        menu("Threads", "]");
        waitFor("thread shown", () -> win.aFcnLabel.getText().startsWith("Function: (main) "));
        menu("Functions", " f");
        waitFor("f shown", () -> win.aFcnLabel.getText().equals("Function: f"));
        // The breakpoint goes into f, the function now shown; Run on then stops at return b.
        edit("9");
        press("Toggle breakpoint");
        waitFor("bp status", () -> win.aStatusLine.getText().equals("setting breakpoint at 9"));
        step("Run on");
        waitOutput("execution stopped, breakpoint");
        waitFor("at breakpoint", () -> "return b".equals(win.aSourceArea.getSelectedText()));

        // browser
        menu("Browser", "Local");
        // At return b, b holds a * 2 with a = 1, so the local view shows 2.0.
        waitBrowser("Local variables", "b = double 2.0");
        menu("Browser", "Act Root");
        // The root object holds the global x, still 1.0 because x = f(x) has not returned yet.
        waitBrowser("Act root object", "x = double 1.0");
        menu("Browser", "Start Root");
        waitBrowser("Start root object", "same as act root object");
        edit("a");
        press("Browse");
        waitBrowser("Special", "Infos for Object: a double 1.0");
        // Set var runs the assignment typed into the edit field in the stopped frame, after which
        // the local view shows b as 7.0.
        edit("b = 7");
        press("Set var");
        menu("Browser", "Local");
        waitBrowser("Local variables", "b = double 7.0");

        // watches
        edit("b");
        press("Add watch");
        edit("a");
        press("Add watch");
        // Watches are listed in the order they were added, b before a.
        waitWatches("b = double 7.0", "a = double 1.0");
        // Selecting index 0 picks b, so Remove watch leaves only a.
        win.aWatchList.select(0);
        press("Remove watch");
        waitWatches("a = double 1.0");
        press("Remove all");
        waitWatches("no watch defined");

        // the two stack cards
        assertTrue(win.aCallStackArea.getText().startsWith("1 f( a = double 1.0 ) #params = 1\n0 (main)("));
        // The two stack views share one place, and each button makes its own area's parent the
        // visible one.
        assertTrue(win.aCallStackArea.getParent().isVisible());
        press("Expr stack");
        assertTrue(win.aExprStackArea.getParent().isVisible());
        press("Call stack");
        assertTrue(win.aCallStackArea.getParent().isVisible());

        // call level, and numbers the IDE can not read
        edit("0");
        press("Call level");
        waitBrowser("Local variables", "local variables for level 0\n");
        waitFor("level status", () -> win.aStatusLine.getText().equals("showing call level 0"));
        // x1 is not accepted as a number. Both commands set their error during the listener call
        // that press waits for, so the status is asserted directly.
        edit("x1");
        press("Call level");
        assertEquals("Error: bad call level expression", win.aStatusLine.getText());
        press("Toggle breakpoint");
        assertEquals("Error: bad breakpoint expression", win.aStatusLine.getText());
    }

    @Test(timeout = 30000)
    public void fileAndSourceCommands() throws Exception {
        // Save As and Save each write their own temp file; both are deleted when the JVM exits.
        File aFile = File.createTempFile("ide", ".js");
        aFile.deleteOnExit();
        setSource("var a;\nvar b;");

        fileDialog("Save As...", aFile, "saved ");
        // The file must hold exactly the source, with no trailing newline added.
        assertEquals("var a;\nvar b;", new String(Files.readAllBytes(aFile.toPath())));
        // Save asks for the file as Save As does
        File aSaved = File.createTempFile("ide", ".js");
        aSaved.deleteOnExit();
        fileDialog("Save", aSaved, "saved ");
        assertEquals("var a;\nvar b;", new String(Files.readAllBytes(aSaved.toPath())));

        // Toggle lines prefixes each line with #n# and two spaces and ends every line with a
        // newline; toggling again restores the text exactly.
        press("Toggle lines");
        assertEquals("#0#  var a;\n#1#  var b;\n", win.getSourceCode());
        press("Toggle lines");
        assertEquals("var a;\nvar b;", win.getSourceCode());

        menu("File", "New Source");
        assertEquals("", win.getSourceCode());
        fileDialog("Open...", aFile, "loaded ");
        assertEquals("var a;\nvar b;", win.getSourceCode());

        RootTaskManager aFirst = ide.getActRootTaskManager();
        // The new manager is appended at index nMgr, labelled Manager nMgr and marked '*', and it
        // becomes the active manager.
        int nMgr = win.aRTMMenu.getItemCount();
        menu("File", "New Manager");
        assertEquals(nMgr + 1, win.aRTMMenu.getItemCount());
        assertEquals("* Manager " + nMgr, win.aRTMMenu.getItem(nMgr).getLabel());
        assertNotSame(aFirst, ide.getActRootTaskManager());
        // Selecting Manager 0 moves the mark back to the first item and makes the first manager
        // active again.
        menu("Select manager", "Manager 0");
        assertEquals("* Manager 0", win.aRTMMenu.getItem(0).getLabel());
        assertSame(aFirst, ide.getActRootTaskManager());

        press("List threads");
        assertOutput("Thread: IdeMsgLoop");
        press("Test");
        assertOutput("Java " + System.getProperty("java.version"));
        press("Clear output");
        assertEquals("", win.aOutputArea.getText());
    }

    // ---------------------------------------------------------------- helpers

    private static void setSource(String s) throws Exception {
        // Runs on the event thread and waits, so the new text is in place before the next command
        // fires.
        EventQueue.invokeAndWait(() -> win.setSourceCode(s, false));
    }

    private static void edit(String s) throws Exception {
        EventQueue.invokeAndWait(() -> win.aEditField.setText(s));
    }

    /**
     * Depth-first search for the first Button whose label equals sLabel; returns null if there is
     * none.
     */
    private static Button find(Container c, String sLabel) {
        for (Component x : c.getComponents()) {
            if (x instanceof Button && ((Button) x).getLabel().equals(sLabel))
                return (Button) x;
            if (x instanceof Container) {
                Button b = find((Container) x, sLabel);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    private static boolean isEnabled(String sLabel) {
        return find(win.aFrame, sLabel).isEnabled();
    }

    /**
     * Invokes each listener directly inside invokeAndWait, so the listener's work on the event
     * thread is done before this returns. Buttons pass their action command, other sources an
     * empty one.
     */
    private static void fire(Object aSrc, ActionListener[] aList) throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (ActionListener l : aList)
                l.actionPerformed(new ActionEvent(aSrc, ActionEvent.ACTION_PERFORMED,
                    (aSrc instanceof Button) ? ((Button) aSrc).getActionCommand() : ""));
        });
    }

    /**
     * Adds every component below c, depth first, to aAll.
     */
    private static void collect(Container c, List<Component> aAll) {
        for (Component x : c.getComponents()) {
            aAll.add(x);
            if (x instanceof Container)
                collect((Container) x, aAll);
        }
    }

    /**
     * In break state settle runs first; a disabled button fails the assert instead of being
     * pressed.
     */
    private static void press(String sLabel) throws Exception {
        if (ide.getIdeState() == Ide.BREAK_STATE)
            settle();
        Button b = find(win.aFrame, sLabel);
        assertTrue(sLabel + " enabled", b.isEnabled());
        fire(b, b.getActionListeners());
    }

    /** The last item of the menu whose label ends with sItem (the newest module's function). */
    private static MenuItem menuItem(String sMenu, String sItem) {
        MenuBar aBar = win.aFrame.getMenuBar();
        MenuItem aFound = null;
        for (int i = 0; i < aBar.getMenuCount(); i++) {
            Menu m = aBar.getMenu(i);
            // The label check in the loop condition skips menus with other labels; a later match
            // overwrites an earlier one, so the last wins.
            for (int k = 0; m.getLabel().equals(sMenu) && k < m.getItemCount(); k++) {
                if (m.getItem(k).getLabel().endsWith(sItem))
                    aFound = m.getItem(k);
            }
        }
        assertTrue("no menu item " + sMenu + "/" + sItem, aFound != null);
        return aFound;
    }

    /**
     * Waits until the stopped script thread waits for the debugger again and the IDE has shown
     * all its messages (a user is not faster than the debugger's requests; a command while one
     * is served can deadlock Ip and Debugger).
     */
    private static void settle() throws Exception {
        // twice: a thread just notified still shows as waiting until it runs
        for (int i = 0; i < 2; i++) {
            // Each round sleeps, then waits until every thread named CompileAndRun... or
            // IdeMsgLoop is WAITING with doBreakCallback or a method named get among its top four
            // frames. Threads with other names pass the check.
            Thread.sleep(50);
            waitFor("debugger idle", () -> Thread.getAllStackTraces().entrySet().stream()
                .allMatch(e -> !e.getKey().getName().startsWith("CompileAndRun") && !e.getKey().getName().equals("IdeMsgLoop")
                    || e.getKey().getState() == Thread.State.WAITING && Arrays.stream(e.getValue()).limit(4)
                        .anyMatch(f -> f.getMethodName().equals("doBreakCallback") || f.getMethodName().equals("get"))));
        }
        // and what they handed to the event thread is shown
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Like press, but for a menu item found by menuItem.
     */
    private static void menu(String sMenu, String sItem) throws Exception {
        if (ide.getIdeState() == Ide.BREAK_STATE)
            settle();
        MenuItem m = menuItem(sMenu, sItem);
        fire(m, m.getActionListeners());
    }

    /** Opens the file dialog from the menu and answers it with aFile. */
    private static void fileDialog(String sItem, File aFile, String sDone) throws Exception {
        MenuItem m = menuItem("File", sItem);
        // invokeLater is used because the modal file dialog blocks its listener until it closes,
        // and the test must keep running to fill it in.
        EventQueue.invokeLater(() -> {
            for (ActionListener l : m.getActionListeners())
                l.actionPerformed(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, ""));
        });
        // into its last text field goes the path, then its first button (Open/Save) is pressed;
        // again until done, since the dialog fills its fields while it comes up
        waitFor(sDone, () -> {
            // Each poll collects the components of every showing FileDialog; the last TextField is
            // taken as the name field and the first Button as the confirm button.
            List<Component> aAll = new ArrayList<>();
            for (Window w : Window.getWindows())
                if (w instanceof FileDialog && w.isShowing())
                    collect(w, aAll);
            TextField aName = null;
            Button aOk = null;
            for (Component c : aAll) {
                if (c instanceof TextField)
                    aName = (TextField) c;
                if (aOk == null && c instanceof Button)
                    aOk = (Button) c;
            }
            try {
                // The sleeps give the dialog time to settle its own fields before the path is
                // written, and time to act on the button before the status is read.
                if (aName != null && aOk != null && aOk.isShowing()) {
                    Thread.sleep(100);
                    aName.setText(aFile.getPath());
                    fire(aOk, aOk.getActionListeners());
                }
                Thread.sleep(100);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Done once the status reads sDone followed by the file's path, for example 'saved '
            // plus the temp file path.
            return win.aStatusLine.getText().equals(sDone + aFile);
        });
    }

    /**
     * Polls every 20 ms for up to 10 s; on timeout it fails with the current output and status
     * text.
     */
    private static void waitFor(String sWhat, BooleanSupplier aCond) throws Exception {
        long nEnd = System.currentTimeMillis() + 10000;
        while (!aCond.getAsBoolean()) {
            if (System.currentTimeMillis() > nEnd)
                fail("timeout: " + sWhat + "; output: " + win.aOutputArea.getText()
                     + "; status: " + win.aStatusLine.getText());
            Thread.sleep(20);
        }
    }

    /** The script's task has ended (its thread is gone) and the IDE is in run state. */
    private static void waitTaskEnded() throws Exception {
        // The IDE state alone does not show that the task's thread has gone, so both are checked.
        waitFor("task ended", () -> ide.getIdeState() == Ide.RUN_STATE && Thread.getAllStackTraces()
            .keySet().stream().noneMatch(t -> t.getName().startsWith("CompileAndRun")));
    }

    private static void waitOutput(String s) throws Exception {
        waitFor(s, () -> win.aOutputArea.getText().contains(s));
    }

    private static void assertOutput(String s) {
        // Checks once, without waiting, unlike waitOutput.
        assertTrue(win.aOutputArea.getText(), win.aOutputArea.getText().contains(s));
    }

    private static void waitBrowser(String sTitle, String sText) throws Exception {
        // Title and text must both match, so an older view with the same text does not count.
        waitFor(sTitle + ": " + sText, () -> win.aBrowserLabel.getText().equals(sTitle)
                && win.aBrowserArea.getText().contains(sText));
    }

    private static void waitWatches(String... aItems) throws Exception {
        // Compares the whole item array in order, not just containment.
        waitFor("watches " + Arrays.toString(aItems), () -> Arrays.equals(aItems, win.aWatchList.getItems()));
    }

    /** Starts debugging: it stops at the first p-code with all views filled. */
    private static void startDebug(String sSrc) throws Exception {
        setSource(sSrc);
        press("Debug");
        // Waits for break state and settle so the first stop's output and label are shown before
        // they are asserted.
        waitFor("first stop", () -> ide.getIdeState() == Ide.BREAK_STATE);
        settle();
        assertOutput("execution stopped, pcode step");
        assertEquals("Function: (main)   PCode-Pos: 0", win.aFcnLabel.getText());
    }

    /** A debugger button: its controls are off until the debugger is ready again. */
    private static void step(String sLabel) throws Exception {
        press(sLabel);
        // The state leaves BREAK_STATE while the script runs. Waiting for break state with the
        // button enabled again, then settle, makes sure the next stop is fully shown.
        waitFor(sLabel, () -> ide.getIdeState() == Ide.BREAK_STATE && isEnabled(sLabel));
        settle();
    }
}
