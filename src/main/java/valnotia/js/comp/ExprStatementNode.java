package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
ExprStatementNode

An ExprStatementNode represents an expression used as a statement in the
analyzed JavaScript source text. Its value is not kept.
**************************************************************************/

class ExprStatementNode extends StatementNode {
    /** the expression */
    protected ExprNode aExprNode;

    /****************************************************************
    Creates a new ExprStatementNode.
    ****************************************************************/
    public ExprStatementNode( int iStartPos, int iEndPos, ExprNode aExprNode ) {
        super( iStartPos, iEndPos );

        this.aExprNode = aExprNode;
    }

    /****************************************************************
    Generates the expression without a result.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );

        aExprNode.genCode( pCodeBlock, aCGParam, false, false, false );
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "EXPRESSION:" );
        aExprNode.show( pStream );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
