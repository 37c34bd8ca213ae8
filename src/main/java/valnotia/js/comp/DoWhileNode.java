package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**************************************************************************
DoWhileNode

A DoWhileNode represents a do-while-block of statements in the analyzed
JavaScript source text.
**************************************************************************/

class DoWhileNode extends StatementNode {
    /** the condition expression for the do-while-block */
    protected ExprNode aExprNode;

    /** the statement block for the do-while-block */
    protected StatementNode aBlockNode;

    /****************************************************************
    Creates a new DoWhileNode.
    ****************************************************************/
    public DoWhileNode( int iStartPos, int iEndPos,
                      ExprNode aExprNode, StatementNode aBlockNode )
    {
        super( iStartPos, iEndPos );

        this.aExprNode  = aExprNode;
        this.aBlockNode = aBlockNode;
    }

    /****************************************************************
    Generates the statement block for the do-while-block.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        int iStartPC, iContinuePC, iTargetPC;
        // Saves the enclosing block. The body gets its own block, so an unlabelled BREAK/CONTINUE
        // inside it targets this loop.
        BreakContBlock pOldBlock = aCGParam.getActBlock();
        BreakContBlock pActBlock = aCGParam.setNewActBlock();

        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

        // Block generation first.
        iStartPC = pCodeBlock.getWritePos();
        if( aBlockNode != null )
            aBlockNode.genCode( pCodeBlock, aCGParam );

        // Continue-Target is the expression generation.
        iContinuePC = pCodeBlock.getWritePos();
        pActBlock.setContinueTargetPC( iContinuePC );

        // Expression generation.
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );
        aExprNode.genCode( pCodeBlock, aCGParam, false, true, false );

        // If expression is true, jump to the begin.
        pCodeBlock.genJmpCode( Ip.P_JMP_IF_TRUE, iStartPC );

        // Finally the Break-Target is the instruction after the JMP.
        iTargetPC = pCodeBlock.getWritePos();
        pActBlock.setBreakTargetPC( iTargetPC );

        // Replace all jumps
        pActBlock.replaceUnknownBreakJumps( pCodeBlock );
        pActBlock.replaceUnknownContinueJumps( pCodeBlock );

        // Return to old block of break commands.
        aCGParam.restoreOldBlock( pOldBlock );

        // If an active block for the label exists, fill in the branches.
        // This action is necessary once more for labeled continue statements.
        String sLabelName = getLabelName();
        // A label on this loop has its own block from addLabel. Labelled BREAK/CONTINUE register
        // their jumps there, so that block is patched with the same two targets.
        if( sLabelName != null ) {
            BreakContBlock pBlock = aCGParam.getBlockForLabel( sLabelName );
            if( pBlock != null ) {
                pBlock.setBreakTargetPC( iTargetPC );
                pBlock.setContinueTargetPC( iContinuePC );
                pBlock.replaceUnknownBreakJumps( pCodeBlock );
                pBlock.replaceUnknownContinueJumps( pCodeBlock );
            }
        }
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "DO-WHILE BLOCK:" );
        if( aBlockNode != null ) aBlockNode.showList( pStream );
        pStream.println( "DO-WHILE COND.:" );
        // The condition is always printed. Only the body may be null.
        aExprNode.show( pStream );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
