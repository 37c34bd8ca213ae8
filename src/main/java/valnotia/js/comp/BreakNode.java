package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**************************************************************************
BreakNode

A BreakNode represents a break-statement in the analyzed JavaScript source
text.
**************************************************************************/

class BreakNode extends StatementNode {
    /** the name of the marked block, to which BREAK should apply to
        a value of null means 'innermost' block */
    protected String pToLabelName;


    /****************************************************************
    Creates a new BreakNode.
    ****************************************************************/
    public BreakNode( int iStartPos, int iEndPos, String pToLabelName ) {
        super( iStartPos, iEndPos );

        this.pToLabelName = pToLabelName;
    }

    /****************************************************************
    Generate a JMP code at the end of the active loop.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );
        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

        // A labelled BREAK uses the block registered for that label and fails with JSE_UNKNOWN_LABEL if the
        // label is not in scope. An unlabelled BREAK uses the innermost active block.
        BreakContBlock pBlock = null;
        if( pToLabelName != null ) {
            pBlock = aCGParam.getBlockForLabel( pToLabelName );
            if( pBlock == null )
                throw new ParserException( ParserException.JSE_UNKNOWN_LABEL,getSrcStartPos(),getSrcEndPos() );
        } else
            pBlock = aCGParam.getActBlock();

        // Leave all WITH-levels opened inside the target block.
        int i;
        // The count comes from the current nesting minus the snapshot in the target block. For
        // example, current 3 and snapshot 1 give 3-1 = 2 codes. A result of zero or less
        // emits nothing.
        int iCount = aCGParam.getWithCount() - pBlock.getWithCount();
        for( i=0; i < iCount; i++ )
            pCodeBlock.genNoParamCode( Ip.P_POP_WITH );

        // Two codes for each for-in-level opened inside the target block.
        iCount = aCGParam.getForInCount() - pBlock.getForInCount() - 1;
        for( i=0; i < iCount; i++ ) {
            pCodeBlock.genNoParamCode( Ip.P_POP );
            pCodeBlock.genNoParamCode( Ip.P_POP );
        }

        // Generate JMP-code, possibly with an unknown target.
        int iTargetPC = pBlock.getBreakTargetPC();
        // genJmpCode returns the position of the jump. That position is recorded only while the
        // target is still unknown, so the jump can be patched when the loop ends.
        int iPos = pCodeBlock.genJmpCode( Ip.P_JMP, iTargetPC );
        if( iTargetPC == BreakContBlock.UNKNOWN_PC )
            pBlock.addUnknownBreakJump( iPos );

        // The matching two codes for each for-in-level after the jump.
        iCount = aCGParam.getForInCount() - pBlock.getForInCount() - 1;
        for( i=0; i < iCount; i++ ) {
            pCodeBlock.genNoParamCode( Ip.P_PUSH_NULL );
            pCodeBlock.genNoParamCode( Ip.P_PUSH_NULL );
        }
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "BREAK " + ( pToLabelName != null ? pToLabelName : "" ) );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
