package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.memory.Vector;

/**************************************************************************
BreakContBlock

Collects the pending BREAK and CONTINUE jumps of one block of statements
together with their targets.
**************************************************************************/

class BreakContBlock {
    /** Magic value to mark the target PC as unknown. */
    public static final int UNKNOWN_PC = -1;

    /** List of unknown targets for the JMP after the loop-statement. */
    private Vector pBreakJumpList;

    /** List of unknown targets for the JMP for the next loop. */
    private Vector pContinueJumpList;

    /** the PC to jump to on BREAK */
    private int iBreakTargetPC;

    /** the PC to jump to, if a loop is ended, and the next is to be started */
    private int iContinueTargetPC;

    /** the current 'with'-Count of the block */
    private int iWithCount;

    /** the current 'for-in'-Count of the block */
    private int iForInCount;

    /****************************************************************
    Creates a new BreakContBlock.
    ****************************************************************/
    public BreakContBlock( int iWithCount, int iForInCount ) {
        // Both lists start as null. A Vector is created only for the first pending jump, so a
        // block with no BREAK or CONTINUE allocates nothing.
        clearBreakJumpList();
        clearContinueJumpList();

        // UNKNOWN_PC means the target code is not generated yet. A jump emitted while a target
        // still has this value must be recorded as pending and patched later.
        iBreakTargetPC    = UNKNOWN_PC;
        iContinueTargetPC = UNKNOWN_PC;

        // The counts are a snapshot of the nesting when the block is created. BREAK and CONTINUE
        // subtract them from the current counts to find how many levels to leave.
        this.iWithCount  = iWithCount;
        this.iForInCount = iForInCount;
    }

    /****************************************************************
    Initialize/clear the list for the unknown continue jumps.
    ****************************************************************/
    private void clearContinueJumpList() {
        pContinueJumpList = null;
    }

    /****************************************************************
    Initialize/clear the list for the unknown break jumps.
    ****************************************************************/
    private void clearBreakJumpList() {
        pBreakJumpList = null;
    }

    /****************************************************************
    Add another unknown destination to the BREAK-list.
    ****************************************************************/
    public void addUnknownBreakJump( int iJmpPCptr ) {
        if( pBreakJumpList == null ) {
            pBreakJumpList = new Vector( 3 );
        }

        // The stored value is the position returned by genJmpCode. It is needed to patch that jump
        // once the target is known.
        pBreakJumpList.addElement( new Integer( iJmpPCptr ) );
    }

    /****************************************************************
    Changes all Jumps from the list of jumps to the break target to the real target.
    ****************************************************************/
    public void replaceUnknownBreakJumps( CodeBlock pCodeBlock ) {
        // No break jump was ever recorded, so there is nothing to patch.
        if( pBreakJumpList == null ) return;

        int iSize = pBreakJumpList.size();

        // Patches with the current iBreakTargetPC, so setBreakTargetPC must be called first.
        // Otherwise every jump gets UNKNOWN_PC as its target.
        for( int i=0; i < iSize; i++ )
            pCodeBlock.setJmpTarget( (Integer)pBreakJumpList.elementAt( i ),
                                     iBreakTargetPC );

        // Clearing the list makes a second call a no-op, so the same jumps are not patched again
        // with a later target.
        clearBreakJumpList();
    }

    /****************************************************************
    If there are still unresolved CONTINUE jumps, throw an error.
    ****************************************************************/
    public void genErrorForContinue() throws ParserException {
        // A null list and an empty list both mean that no CONTINUE is pending.
        if( pContinueJumpList != null &&
            pContinueJumpList.size() > 0 )
            throw new ParserException( ParserException.JSE_CONTINUE_NOT_ALLOWED_HERE );
    }

    /****************************************************************
    Add another unknown destination to the CONTINUE-list.
    ****************************************************************/
    public void addUnknownContinueJump( int iJmpPCptr ) {
        if( pContinueJumpList == null ) {
            pContinueJumpList = new Vector( 3 );
        }

        pContinueJumpList.addElement( new Integer( iJmpPCptr ) );
    }

    /****************************************************************
    Changes all Jumps from the list of jumps to the continue target to the real target.
    ****************************************************************/
    public void replaceUnknownContinueJumps( CodeBlock pCodeBlock ) {
        if( pContinueJumpList == null ) return;

        int iSize = pContinueJumpList.size();

        // Same rule as for breaks: setContinueTargetPC must have been called before this loop
        // runs.
        for( int i=0; i < iSize; i++ )
            pCodeBlock.setJmpTarget( (Integer)pContinueJumpList.elementAt( i ),
                                     iContinueTargetPC );

        clearContinueJumpList();
    }

    /****************************************************************
    Returns the PC adress for a BREAK target.
    ****************************************************************/
    public final int getBreakTargetPC() {
        return iBreakTargetPC;
    }

    /****************************************************************
    Sets the PC adress for a BREAK target.
    ****************************************************************/
    public final void setBreakTargetPC( int iBreakTargetPC ) {
        this.iBreakTargetPC = iBreakTargetPC;
    }

    /****************************************************************
    Returns the PC adress for a CONTINUE target.
    ****************************************************************/
    public final int getContinueTargetPC() {
        return iContinueTargetPC;
    }

    /****************************************************************
    Sets the PC adress for a CONTINUE target.
    ****************************************************************/
    public final void setContinueTargetPC( int iContinueTargetPC ) {
        this.iContinueTargetPC = iContinueTargetPC;
    }

    /****************************************************************
    Returns the current with count.
    ****************************************************************/
    public final int getWithCount() {
        return iWithCount;
    }

    /****************************************************************
    Returns the current for-in count.
    ****************************************************************/
    public final int getForInCount() {
        return iForInCount;
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
