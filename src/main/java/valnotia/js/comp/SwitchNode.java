package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;
import valnotia.memory.Vector;

/**************************************************************************
SwitchNode

A SwitchNode represents a switch-statement in the analyzed JavaScript
source text. The value is compared with the constant of each case in
turn; a match jumps to the statements of the case, no match to the
default or behind the switch. The statements run on into the next case
until a BREAK.
**************************************************************************/

class SwitchNode extends StatementNode {
    /** the value to switch on */
    protected ExprNode aExprNode;

    /** the CaseNodes in source order */
    protected Vector aCaseVector;

    /** true if an unlabelled CONTINUE inside leaves the switch for the enclosing loop */
    protected boolean bHasContinue;

    /****************************************************************
    Creates a new SwitchNode.
    ****************************************************************/
    public SwitchNode( int iStartPos, int iEndPos, ExprNode aExprNode, Vector aCaseVector ) {
        super( iStartPos, iEndPos );

        this.aExprNode   = aExprNode;
        this.aCaseVector = aCaseVector;
    }

    /****************************************************************
    Notes that an unlabelled CONTINUE inside must reach the enclosing loop.
    ****************************************************************/
    final void setHasContinue() {
        bHasContinue = true;
    }

    final boolean hasContinue() {
        return bHasContinue;
    }

    /****************************************************************
    Generates the comparisons, then the statements of all cases.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        // BREAK inside the switch ends the switch.
        BreakContBlock pOldBlock = aCGParam.getActBlock();
        BreakContBlock pActBlock = aCGParam.setNewActBlock();

        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );

        aExprNode.genCode( pCodeBlock, aCGParam, false, true, false );

        int iCount = aCaseVector.size();
        int[] aCaseJumps = new int[ iCount ];
        int i;

        // Compare a copy of the value with each constant. On a match the value is
        // removed before the jump to the statements of the case.
        for( i=0; i < iCount; i++ ) {
            CaseNode pCase = (CaseNode)aCaseVector.elementAt( i );
            if( pCase.isDefault() )
                continue;

            if( aCGParam.isGenDbgInfos() )
                pCodeBlock.setStmtStartInfo( pCase );
            pCodeBlock.genNoParamCode( Ip.P_DUP_TOP );
            pCase.getValueNode().genCode( pCodeBlock, aCGParam, false, true, false );
            pCodeBlock.genNoParamCode( Ip.P_EQ );
            int iNextPos = pCodeBlock.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );
            pCodeBlock.genNoParamCode( Ip.P_POP );
            aCaseJumps[ i ] = pCodeBlock.genJmpCode( Ip.P_JMP, 0 );
            // Never run: the next comparison still finds the value on the stack.
            pCodeBlock.genPushNull();
            pCodeBlock.setJmpTarget( iNextPos, pCodeBlock.getWritePos() );
        }

        // No match: remove the value, go to default or behind the switch.
        pCodeBlock.genNoParamCode( Ip.P_POP );
        int iNoMatchPos = pCodeBlock.genJmpCode( Ip.P_JMP, 0 );
        int iDefaultPC  = BreakContBlock.UNKNOWN_PC;

        for( i=0; i < iCount; i++ ) {
            CaseNode pCase = (CaseNode)aCaseVector.elementAt( i );
            if( pCase.isDefault() )
                iDefaultPC = pCodeBlock.getWritePos();
            else
                pCodeBlock.setJmpTarget( aCaseJumps[ i ], pCodeBlock.getWritePos() );
            pCase.genCode( pCodeBlock, aCGParam );
        }

        int iEndPC = pCodeBlock.getWritePos();
        pCodeBlock.setJmpTarget( iNoMatchPos,
                                 iDefaultPC != BreakContBlock.UNKNOWN_PC ? iDefaultPC : iEndPC );

        pActBlock.setBreakTargetPC( iEndPC );
        pActBlock.replaceUnknownBreakJumps( pCodeBlock );

        // An unlabelled CONTINUE jumps to a JMP to the continue target of the enclosing loop.
        if( bHasContinue && pOldBlock != null ) {
            int iSkipPos = pCodeBlock.genJmpCode( Ip.P_JMP, 0 );
            pActBlock.setContinueTargetPC( pCodeBlock.getWritePos() );
            pActBlock.replaceUnknownContinueJumps( pCodeBlock );

            // leave the WITH-levels between the loop and the switch
            int iWithCount = pActBlock.getWithCount() - pOldBlock.getWithCount();
            for( i=0; i < iWithCount; i++ )
                pCodeBlock.genNoParamCode( Ip.P_POP_WITH );

            int iTargetPC = pOldBlock.getContinueTargetPC();
            int iPos = pCodeBlock.genJmpCode( Ip.P_JMP, iTargetPC );
            if( iTargetPC == BreakContBlock.UNKNOWN_PC )
                pOldBlock.addUnknownContinueJump( iPos );

            pCodeBlock.setJmpTarget( iSkipPos, pCodeBlock.getWritePos() );
        }

        aCGParam.restoreOldBlock( pOldBlock );
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "SWITCH VALUE:" );
        aExprNode.show( pStream );
        int iCount = aCaseVector.size();
        for( int i=0; i < iCount; i++ )
            ( (CaseNode)aCaseVector.elementAt( i ) ).show( pStream );
        pStream.println( "SWITCH END." );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
