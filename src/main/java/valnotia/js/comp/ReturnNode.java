package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/**************************************************************************
ReturnNode

A ReturnNode represents a return-statement in the analyzed JavaScript
source text.
**************************************************************************/

class ReturnNode extends StatementNode {
    /** the value to return, null if none */
    protected ExprNode aExprNode;

    /****************************************************************
    Creates a new ReturnNode.
    ****************************************************************/
    public ReturnNode( int iStartPos, int iEndPos, ExprNode aExprNode ) {
        super( iStartPos, iEndPos );

        this.aExprNode = aExprNode;
    }

    /****************************************************************
    Generates the RETURN code, with or without a value.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );
        if( aCGParam.isGenDbgInfos() )
            pCodeBlock.setStmtStartInfo( this );

        // Each open for-in-level holds two entries on the stack; they are removed, so the
        // stack is empty below the value returned.
        int i;
        int iCount = aCGParam.getForInCount();
        for( i=0; i < iCount; i++ ) {
            pCodeBlock.genNoParamCode( Ip.P_POP );
            pCodeBlock.genNoParamCode( Ip.P_POP );
        }

        if( aExprNode != null ) {
            aExprNode.genCode( pCodeBlock, aCGParam, false, true, false );
            pCodeBlock.genNoParamCode( Ip.P_RETURN );
        } else
            pCodeBlock.genNoParamCode( Ip.P_RETURN_EMPTY );

        // The code after RETURN still counts the entries of the for-in-levels.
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
        pStream.println( "RETURN" );
        if( aExprNode != null ) aExprNode.show( pStream );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
