package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
ExprSubExpr

An expression in parentheses. It is the parent of its inner expression and
passes the code generation on to it.
**************************************************************************/

public class ExprSubExpr extends ExprNode {
    /** the expression inside the parentheses, null for "()" */
    private ExprNode aInnerExpr;

    /****************************************************************
    Creates a new ExprSubExpr; the positions are those of "(".
    ****************************************************************/
    public ExprSubExpr( ExprNode aInnerExpr, int iStartPos, int iEndPos, String sSrc ) {
        super( null, iStartPos, iEndPos, sSrc );

        this.aInnerExpr = aInnerExpr;
        if( aInnerExpr != null )
            aInnerExpr.insertParent( this );
    }

    /****************************************************************
    The inner expression is the only operand.
    ****************************************************************/
    public ExprNode getLeftExpr() {
        return aInnerExpr;
    }

    public boolean isLValue() {
        return aInnerExpr != null && aInnerExpr.isLValue();
    }

    public boolean isConstant() {
        return aInnerExpr != null && aInnerExpr.isConstant();
    }

    protected void releaseMem( Tokenizer aTokenizer ) {
        if( aInnerExpr != null )
            aInnerExpr.releaseMem( aTokenizer );
    }

    /****************************************************************
    Generates the code of the inner expression; empty parentheses
    are an error.
    ****************************************************************/
    public void genCode( CodeBlock aCodeBlock, CodeGenParam aCodeGenParam,
                         boolean bRef, boolean bResult, boolean bIsCallArg )
        throws ParserException
    {
        if( aInnerExpr == null )
            handleError( ParserException.JSE_EXPRESSION_REQUIRED );
        aInnerExpr.genCode( aCodeBlock, aCodeGenParam, bRef, bResult, bIsCallArg );
    }

    void show( PrintStream aStream, int nIndent ) {
        aStream.println( "{( )}" );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
