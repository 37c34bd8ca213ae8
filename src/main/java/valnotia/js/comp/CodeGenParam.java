package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.js.ip.FunctionInfo;
import valnotia.memory.Vector;

/**************************************************************************
CodeGenParam

Some parameter for the code generation.
**************************************************************************/

class CodeGenParam {

    /** Flag for on-demand generation; not used by the code generation. */
    private boolean bGenOnDemand;

    /** Should the PCODE_SOURCE instructions be generated. */
    private boolean bGenSrc;

    /** Whether the next FUNCTION-Block is to be skipped. */
    private boolean bSkipFcnBlock;

    /** Should debug information be generated. */
    private boolean bGenDbgInfos;

    /** Are we in the init-part of for-in (for ( x ) )? */
    private boolean bIsInForInHead;

    /** How many WITH-levels are nested? */
    private int iWithCount;

    /** How many for-in-levels are nested? */
    private int iForInCount;

    /** If we are compiling a function, here is the info for it. */
    private FunctionInfo pFcnInfo;

    /** If we are compiling for eval(), here is its function-info. */
    private FunctionInfo pEvalInfo;

    /** A vector of LabelListElem, each mapping a label name to its BreakContBlock */
    private Vector aLabelList;

    /** The actual BreakContBlock to be filled with JMP targets. */
    private BreakContBlock pActBlock;

    /****************************************************************
    Creates a new CodeGenParam.
    ****************************************************************/
    public CodeGenParam() {
        // The default is no debug information.
        this( false );
    }

    /****************************************************************
    Creates a new CodeGenParam.
    @param bGenDbgInfos true = generate debugging information.
    ****************************************************************/
    public CodeGenParam( boolean bGenDbgInfos ) {
        this.bGenDbgInfos = bGenDbgInfos;

        // Counts start at zero. isInWith and isInForIn test for > 0, so a count driven below zero
        // by an extra dec reads as not nested.
        iWithCount  = 0;
        iForInCount = 0;
        aLabelList  = new Vector( 2, 3 );
    }

    /****************************************************************
    Returns whether to generate debugging information.
    ****************************************************************/
    public final boolean isGenDbgInfos() {
        return bGenDbgInfos;
    }

    /****************************************************************
    Sets whether to generate debugging information.
    @param bGenDbgInfos true = generate debugging information.
    ****************************************************************/
    public final void setGenDbgInfos( boolean bGenDbgInfos ) {
        this.bGenDbgInfos = bGenDbgInfos;
    }

    /****************************************************************
    Reads whether to skip the next FCN-block.
    ****************************************************************/
    public final boolean isSkipFcnBlock() {
        return bSkipFcnBlock;
    }

    /****************************************************************
    Sets whether to skip the next FCN-block.
    ****************************************************************/
    public final void setSkipFcnBlock( boolean bSkipFcnBlock ) {
        this.bSkipFcnBlock = bSkipFcnBlock;
    }

    /****************************************************************
    Reads whether we are to generate PCODE_SOURCE commands.
    ****************************************************************/
    public final boolean isGenSourcePCode() {
        return bGenSrc;
    }

    /****************************************************************
    Reads whether we are in the init-part of for-in head.
    ****************************************************************/
    public final boolean isInForInHead() {
        return bIsInForInHead;
    }

    /****************************************************************
    Sets whether we are in the init-part of for-in head.
    ****************************************************************/
    public final void setForInHeadFlag( boolean bIsInForInHead ) {
        this.bIsInForInHead = bIsInForInHead;
    }

    /****************************************************************
    Reads whether we are to compile for eval().

    @return true=we are compiling for eval() and not for a normal call.
    ****************************************************************/
    public final boolean isInEval() {
        // Eval mode depends only on a non-null eval info, so setEvalInfo(null) turns it off.
        return pEvalInfo != null ? true : false;
    }

    /****************************************************************
    Reads whether we are to compile for a function.

    @return true=we are compiling for a function
    ****************************************************************/
    public final boolean isInFunction() {
        // Function mode depends only on a non-null function info.
        return pFcnInfo != null ? true : false;
    }

    /****************************************************************
    Reads whether there have been opened for-in-levels

    @return true=we are in for-in
    ****************************************************************/
    public final boolean isInForIn() {
        return iForInCount > 0 ? true : false;
    }

    /****************************************************************
    Counts one up.
    ****************************************************************/
    public final void incForInCount() {
        // No bounds check is made. Each inc must be paired with a dec, because BREAK and CONTINUE
        // compute the levels to leave from the difference to a block snapshot.
        iForInCount++;
    }

    /****************************************************************
    Counts one down.
    ****************************************************************/
    public final void decForInCount() {
        // Must mirror an earlier incForInCount, or the levels left by BREAK/CONTINUE are
        // miscounted.
        iForInCount--;
    }

    /****************************************************************
    Reads the count of for-in-statements.

    @return the count of for-in-statements.
    ****************************************************************/
    public final int getForInCount() {
        return iForInCount;
    }

    /****************************************************************
    Reads whether there have been opened with-levels

    @return true=we are in with
    ****************************************************************/
    public final boolean isInWith() {
        return iWithCount > 0 ? true : false;
    }

    /****************************************************************
    Counts one up.
    ****************************************************************/
    public final void incWithCount() {
        // Each inc must be paired with decWithCount, for the same reason as the for-in count.
        iWithCount++;
    }

    /****************************************************************
    Counts one down.
    ****************************************************************/
    public final void decWithCount() {
        iWithCount--;
    }

    /****************************************************************
    Reads the count of with-statements.

    @return the count of with-statements.
    ****************************************************************/
    public final int getWithCount() {
        return iWithCount;
    }

    /****************************************************************
    Sets the info for eval().
    ****************************************************************/
    public final void setEvalInfo( FunctionInfo pEvalInfo ) {
        this.pEvalInfo = pEvalInfo;
    }

    /****************************************************************
    Gets the info for eval().
    ****************************************************************/
    public final FunctionInfo getEvalInfo() {
        return pEvalInfo;
    }

    /****************************************************************
    Sets the info for a function.
    ****************************************************************/
    public final void setFunctionInfo( FunctionInfo pFcnInfo ) {
        this.pFcnInfo = pFcnInfo;
    }

    /****************************************************************
    Gets the info for a function.
    ****************************************************************/
    public final FunctionInfo getFunctionInfo() {
        return pFcnInfo;
    }

    /****************************************************************
    Meant to return a part of the source; currently returns a fixed
    placeholder text.
    @param iStartPos start position
    @param iEndPos end position
    ****************************************************************/
    public final String getSourceFromPos( int iStartPos, int iEndPos ) {
        return new String( "CodeGenParam.getSourceFromPos() not implemented" );
    }

    /****************************************************************
    Get the actual BreakContBlock to be filled with JMP targets.
    ****************************************************************/
    public final BreakContBlock getActBlock() {
        return pActBlock;
    }

    /****************************************************************
    Sets a new BreakContBlock to be filled with JMPs.
    @return the new BreakContBlock.
    ****************************************************************/
    public final BreakContBlock setNewActBlock() {
        // The new block takes a snapshot of the current with and for-in counts. The caller must
        // first save getActBlock() and hand it to restoreOldBlock afterwards, as DoWhileNode does.
        pActBlock = new BreakContBlock( getWithCount(), getForInCount() );
        return pActBlock;
    }

    /****************************************************************
    Restores the old actual BreakContBlock to be filled with JMPs.
    ****************************************************************/
    public final void restoreOldBlock( BreakContBlock pBlock ) {
        // The saved block is put back as is, including null when none was active before.
        pActBlock = pBlock;
    }

    /****************************************************************
    Add a new label.
    ****************************************************************/
    public final void addLabel( String sLabelName ) throws ParserException {
        // Does it already exist?
        if( getBlockForLabel( sLabelName ) != null )
            throw new ParserException( ParserException.JSE_LABEL_ALLREADY_DEFINED );

        // The label block takes a snapshot of the counts at the point where the label is added.
        // Duplicates are rejected above with JSE_LABEL_ALLREADY_DEFINED, so each name occurs at most once.
        aLabelList.addElement(
            new LabelListElem( sLabelName,
                               new BreakContBlock( getWithCount(), getForInCount() ) ) );
    }

    /****************************************************************
    Remove a label.
    ****************************************************************/
    public final void removeLabel( String sLabelName ) {
        int iCount = aLabelList.size();
        for( int i=0; i < iCount; i++ ) {
            // Stopping at the first match is enough, because addLabel keeps the names unique.
            if( ( (LabelListElem)aLabelList.elementAt( i ) ).sLabelName.equals( sLabelName ) ) {
                aLabelList.removeElementAt( i );
                break;
            }
        }
    }

    /****************************************************************
    Search for a label. Returns null if not found.
    ****************************************************************/
    public final BreakContBlock getBlockForLabel( String sLabelName ) {
        int iCount = aLabelList.size();
        for( int i=0; i < iCount; i++ ) {
            LabelListElem aElem = (LabelListElem)aLabelList.elementAt( i );
            // Linear search in insertion order. Since names are unique, the first match is the
            // only one.
            if( aElem.sLabelName.equals( sLabelName ) )
                return aElem.aBlock;
        }

        // Null means the label is not in scope. BreakNode and ContinueNode turn this into error
        // JSE_UNKNOWN_LABEL.
        return null;
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
