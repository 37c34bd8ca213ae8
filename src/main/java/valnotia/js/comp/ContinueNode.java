package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**************************************************************************
ContinueNode

A ContinueNode represents a continue-statement in the analyzed JavaScript source
text.
**************************************************************************/

class ContinueNode extends StatementNode {
    /** the name of the marked block, to which CONTINUE should apply to
        a value of null means 'innermost' block */
    protected String pToLabelName;


    /****************************************************************
    Creates a new ContinueNode.
    ****************************************************************/
    public ContinueNode( int iStartPos, int iEndPos, String pToLabelName ) {
        super( iStartPos, iEndPos );

        this.pToLabelName = pToLabelName;
    }

    /****************************************************************
    Generate a JMP code to the continue target of the active loop.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );
        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

        // The target block is found the same way as in BreakNode, with the same error JSE_UNKNOWN_LABEL for an
        // unknown label.
        BreakContBlock pBlock = null;
        if( pToLabelName != null ) {
            pBlock = aCGParam.getBlockForLabel( pToLabelName );
            if( pBlock == null )
                throw new ParserException( ParserException.JSE_UNKNOWN_LABEL,getSrcStartPos(),getSrcEndPos() );
        } else
            pBlock = aCGParam.getActBlock();

        // Leave all WITH-levels opened inside the target block, as BREAK does.
        int i;
        int iCount = aCGParam.getWithCount() - pBlock.getWithCount();
        for( i=0; i < iCount; i++ )
            pCodeBlock.genNoParamCode( Ip.P_POP_WITH );

        // Two codes for each for-in-level opened inside the target block. For example,
        // current 2 and snapshot 0 give 2-0-1 = 1 pair before and 1 pair after the jump.
        iCount = aCGParam.getForInCount() - pBlock.getForInCount() - 1;
        for( i=0; i < iCount; i++ ) {
            pCodeBlock.genNoParamCode( Ip.P_POP );
            pCodeBlock.genNoParamCode( Ip.P_POP );
        }

        // Generate JMP-code, possibly with an unknown target.
        int iTargetPC = pBlock.getContinueTargetPC();
        // In a do-while loop the continue target is set only after the body, so a CONTINUE in the
        // body always becomes a pending jump.
        int iPos = pCodeBlock.genJmpCode( Ip.P_JMP, iTargetPC );
        if( iTargetPC == BreakContBlock.UNKNOWN_PC )
            pBlock.addUnknownContinueJump( iPos );

        // The matching two codes for each for-in-level after the jump.
        iCount = aCGParam.getForInCount() - pBlock.getForInCount() - 1;
        // This is the same count as before the jump, so the pairs match.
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
        pStream.println( "CONTINUE " + ( pToLabelName != null ? pToLabelName : "" ) );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
