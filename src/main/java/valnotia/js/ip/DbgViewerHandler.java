package valnotia.js.ip;

import valnotia.memory.Vector;

/**
 * The viewer of the debugger: Debugger reports every state change and every
 * piece of information to show through these methods (the IDE implements them).
 */
public interface DbgViewerHandler
{
    /**
     * Break state reached: the viewer switches its controls for stepping.
     */
    public abstract void setBreakState(Debugger dbg);

    /**
     * Running again (or a task has ended).
     */
    public abstract void setRunState(Debugger dbg);

    /**
     * bEnable true: the user may give the next debugger command.
     */
    public abstract void setEnableInput(Debugger dbg, boolean bEnable);

    /**
     * List of the stopped JSThreads and the index of the shown one.
     */
    public abstract void updateThreadInfos(Debugger dbg, Vector aThreadList, int iAktThreadNumber);

    /**
     * Function, code block and p-code position (-1: no position) to show.
     */
    public abstract void updateInfos(Debugger dbg, SourceFunction pFcn, CodeBlock pCode, int iLevel);

    /**
     * Source with a syntax error between the two positions.
     */
    public abstract void showCompilerError(Debugger dbg, String aSource, int iStartErrorPos, int iStopErrorPos);

    public abstract void showStatus(Debugger dbg, String s);

    public abstract void showMessage(Debugger dbg, String s);

    public abstract void showCallStack(Debugger dbg, String s);

    public abstract void showExprStack(Debugger dbg, String s);

    public abstract void showLocalVars(Debugger dbg, String s);

    public abstract void showActRootObj(Debugger dbg, String s);

    public abstract void showStartRootObj(Debugger dbg, String s);

    public abstract void showWatch(Debugger dbg, String[] aList);

    public abstract void showUserObj(Debugger dbg, String s);

    public abstract void updateModuleInfos(Debugger dbg, int iAZModuleIndex, int iUserModuleIndex);

    /**
     * Entries of the function menu; entry 0 is the global code.
     */
    public abstract void updateFcnInfos(Debugger dbg, Vector aFcnList);

    /**
     * Clears the output of the viewer.
     */
    public abstract void clrOutput();
}
