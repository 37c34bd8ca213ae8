package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
ExprNode

A node of an expression tree. Every node knows its parent; operators add
their operands. The positions are those of the token the node was made of.
**************************************************************************/

public abstract class ExprNode extends BaseNode {
    /** the parent node, null for the root of the tree */
    private ExprNode pParent;

    /** the source text the positions refer to, may be null */
    protected String sSrc;

    /****************************************************************
    Creates a new node.
    @param pParent the parent node, may be null
    @param iStartPos start position of the token in the source
    @param iEndPos end position of the token in the source
    @param sSrc the source text
    ****************************************************************/
    public ExprNode( ExprNode pParent, int iStartPos, int iEndPos, String sSrc ) {
        super( iStartPos, iEndPos );
        this.pParent = pParent;
        this.sSrc    = sSrc;
    }

    /****************************************************************
    Generates the code for the expression.
    @param bRef the code is for a reference to be stored into
    @param bResult the value of the expression is needed on the stack
    @param bIsCallArg the expression is the argument list of a call
    ****************************************************************/
    public abstract void genCode( CodeBlock aCodeBlock, CodeGenParam aCodeGenParam,
                                  boolean bRef, boolean bResult, boolean bIsCallArg )
        throws ParserException;

    /****************************************************************
    Returns whether a value can be stored into the expression.
    ****************************************************************/
    public abstract boolean isLValue();

    /****************************************************************
    Returns whether the expression is made of constants only.
    ****************************************************************/
    public abstract boolean isConstant();

    /****************************************************************
    Hands the tokens of the tree back to the tokenizer.
    ****************************************************************/
    protected abstract void releaseMem( Tokenizer aTokenizer );

    /****************************************************************
    Shows this node alone in one line.
    ****************************************************************/
    abstract void show( PrintStream aStream, int nIndent );

    public final ExprNode getParent() {
        return pParent;
    }

    public final void insertParent( ExprNode pParent ) {
        this.pParent = pParent;
    }

    /****************************************************************
    Returns the root of the tree the node belongs to.
    ****************************************************************/
    public final ExprNode getRoot() {
        ExprNode aNode = this;
        while( aNode.pParent != null )
            aNode = aNode.pParent;
        return aNode;
    }

    /****************************************************************
    Returns the left operand; a node without operands has none.
    ****************************************************************/
    public ExprNode getLeftExpr() {
        return null;
    }

    /****************************************************************
    Sets the left operand; a node without operands ignores it.
    ****************************************************************/
    public void insertLeftExpr( ExprNode aExpr ) {
    }

    /****************************************************************
    Sets the right operand; a node without operands ignores it.
    ****************************************************************/
    public void insertRightExpr( ExprNode aExpr ) {
    }

    /****************************************************************
    Throws the error with the positions of the node.
    ****************************************************************/
    protected void handleError( int nErrorCode ) throws ParserException {
        String sSnippet = null;
        if( sSrc != null && iStartPos >= 0 && iStartPos <= iEndPos &&
            iEndPos <= sSrc.length() )
            sSnippet = sSrc.substring( iStartPos, iEndPos );
        throw new ParserException( nErrorCode, iStartPos, iEndPos, sSnippet );
    }

    /****************************************************************
    Shows the tree below this node.
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream aStream ) {
        showTotalTree( aStream );
    }

    /****************************************************************
    Shows the tree below this node, one node a line, the operands
    indented below their operator.
    Is just for debugging purposes.
    ****************************************************************/
    public void showTotalTree( PrintStream aStream ) {
        showTree( aStream, 0 );
    }

    private void showTree( PrintStream aStream, int nIndent ) {
        for( int i = 0; i < nIndent; i++ )
            aStream.print( "  " );
        show( aStream, nIndent );

        ExprNode aLeft = getLeftExpr();
        if( aLeft != null )
            aLeft.showTree( aStream, nIndent + 1 );
        if( this instanceof ExprOperator ) {
            ExprOperator aOp = (ExprOperator)this;
            if( aOp.getOptExpr() != null )
                aOp.getOptExpr().showTree( aStream, nIndent + 1 );
            if( aOp.getRightExpr() != null )
                aOp.getRightExpr().showTree( aStream, nIndent + 1 );
        }
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
