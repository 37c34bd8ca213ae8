package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**************************************************************************
WithNode

A WithNode represents a with-statement in the analyzed JavaScript source
text: the names in its statement are looked up in the object first.
**************************************************************************/

class WithNode extends StatementNode {
    /** the expression giving the object */
    protected ExprNode aExprNode;

    /** the statement run with the object */
    protected StatementNode aBlockNode;

    /****************************************************************
    Creates a new WithNode.
    ****************************************************************/
    public WithNode( int iStartPos, int iEndPos,
                     ExprNode aExprNode, StatementNode aBlockNode )
    {
        super( iStartPos, iEndPos );

        this.aExprNode  = aExprNode;
        this.aBlockNode = aBlockNode;
    }

    /****************************************************************
    Pushes the object on the with-stack around the statement.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );

        aExprNode.genCode( pCodeBlock, aCGParam, false, true, false );
        pCodeBlock.genNoParamCode( Ip.P_PUSH_WITH );

        aCGParam.incWithCount();
        if( aBlockNode != null )
            aBlockNode.genCode( pCodeBlock, aCGParam );
        aCGParam.decWithCount();

        pCodeBlock.genNoParamCode( Ip.P_POP_WITH );
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "WITH OBJECT:" );
        aExprNode.show( pStream );
        pStream.println( "WITH BLOCK:" );
        if( aBlockNode != null ) aBlockNode.showList( pStream );
        pStream.println( "WITH END." );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
