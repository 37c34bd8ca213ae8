package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
LabelNode

A LabelNode represents a labelled statement in the analyzed JavaScript
source text. While the statement is generated the label is known to BREAK
and CONTINUE; loops fill in its targets themselves, for any other
statement a BREAK to the label goes behind the statement.
**************************************************************************/

class LabelNode extends StatementNode {
    /** the name of the label */
    protected String sName;

    /** the labelled statement */
    protected StatementNode aStmtNode;

    /****************************************************************
    Creates a new LabelNode.
    ****************************************************************/
    public LabelNode( int iStartPos, int iEndPos, String sName, StatementNode aStmtNode ) {
        super( iStartPos, iEndPos );

        this.sName     = sName;
        this.aStmtNode = aStmtNode;
    }

    /****************************************************************
    Generates the statement with the label in scope.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        if( aCGParam.getBlockForLabel( sName ) != null )
            throw new ParserException( ParserException.JSE_LABEL_ALLREADY_DEFINED, getSrcStartPos(), getSrcEndPos() );

        // BREAK and CONTINUE leave one for-in-level less than they count, as a for-in loop
        // removes its two stack entries at its own end. Any other statement does not, so its
        // label block is made one for-in-level lower.
        boolean bForIn = aStmtNode instanceof ForInNode;
        if( !bForIn )
            aCGParam.decForInCount();
        aCGParam.addLabel( sName );
        if( !bForIn )
            aCGParam.incForInCount();

        if( aStmtNode != null )
            aStmtNode.genCode( pCodeBlock, aCGParam );

        BreakContBlock pBlock = aCGParam.getBlockForLabel( sName );
        pBlock.setBreakTargetPC( pCodeBlock.getWritePos() );
        pBlock.replaceUnknownBreakJumps( pCodeBlock );
        pBlock.genErrorForContinue();

        aCGParam.removeLabel( sName );
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "LABEL " + sName + ":" );
        if( aStmtNode != null ) aStmtNode.showList( pStream );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
