package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
StatementNode

A StatementNode represents a statement in the analyzed JavaScript source
text. The statements of a block form a list linked through getSucc.
**************************************************************************/

public abstract class StatementNode extends BaseNode {
    /** the next statement of the same block, null for the last one */
    private StatementNode pSucc;

    /** the name of the label in front of the statement, null if none */
    private String sLabelName;

    /****************************************************************
    Creates a new StatementNode.
    ****************************************************************/
    public StatementNode( int iStartPos, int iEndPos ) {
        super( iStartPos, iEndPos );
    }

    /****************************************************************
    Generates the code for the statement.
    ****************************************************************/
    public abstract void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException;

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    abstract void show( PrintStream pStream );

    /****************************************************************
    Returns the next statement of the block.
    ****************************************************************/
    public final StatementNode getSucc() {
        return pSucc;
    }

    /****************************************************************
    Sets the next statement of the block.
    ****************************************************************/
    final void setSucc( StatementNode pSucc ) {
        this.pSucc = pSucc;
    }

    /****************************************************************
    Returns the name of the label in front of the statement.
    ****************************************************************/
    public final String getLabelName() {
        return sLabelName;
    }

    /****************************************************************
    Sets the name of the label in front of the statement.
    ****************************************************************/
    final void setLabelName( String sLabelName ) {
        this.sLabelName = sLabelName;
    }

    /****************************************************************
    Shows this statement and the ones following it in the block.
    Is just for debugging purposes.
    ****************************************************************/
    void showList( PrintStream pStream ) {
        for( StatementNode pNode = this; pNode != null; pNode = pNode.pSucc )
            pNode.show( pStream );
    }

    /****************************************************************
    Shows the whole list from this statement on, each statement with
    its source range.
    Is just for debugging purposes.
    ****************************************************************/
    public void showTotalList( PrintStream pStream ) {
        int i = 0;
        for( StatementNode pNode = this; pNode != null; pNode = pNode.pSucc ) {
            pStream.println( "---- STATEMENT " + ( ++i ) + " [" + pNode.getSrcStartPos() +
                             ".." + pNode.getSrcEndPos() + "] ----" );
            pNode.show( pStream );
        }
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
