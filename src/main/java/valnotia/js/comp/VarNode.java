package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
VarNode

A VarNode represents one variable of a var-statement in the analyzed
JavaScript source text. The variables of one statement are chained through
getNextVar. The declaration itself is made at the start of the program or
function; the node generates the initial assignment only.
**************************************************************************/

class VarNode extends StatementNode {
    /** the name of the variable */
    protected String sIdent;

    /** the name alone (ExprTerm) or the assignment of the initial value */
    protected ExprNode aExprNode;

    /** the next variable of the same statement */
    protected VarNode pNextVar;

    /****************************************************************
    Creates a new VarNode.
    @param aExprNode the name as ExprTerm, or the assignment to it
    ****************************************************************/
    public VarNode( int iStartPos, int iEndPos, String sIdent, ExprNode aExprNode ) {
        super( iStartPos, iEndPos );

        this.sIdent    = sIdent;
        this.aExprNode = aExprNode;
    }

    /****************************************************************
    Returns the name of the variable.
    ****************************************************************/
    public final String getIdentifier() {
        return sIdent;
    }

    /****************************************************************
    Returns whether the variable gets an initial value.
    ****************************************************************/
    final boolean hasInitValue() {
        return !( aExprNode instanceof ExprTerm );
    }

    final VarNode getNextVar() {
        return pNextVar;
    }

    final void setNextVar( VarNode pNextVar ) {
        this.pNextVar = pNextVar;
    }

    /****************************************************************
    Generates the initial assignments of this and the following
    variables of the statement.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        if( hasInitValue() ) {
            pCodeBlock.genSourcePCode( aCGParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );
            if( aCGParam.isGenDbgInfos() )
                pCodeBlock.setStmtStartInfo( this );
            aExprNode.genCode( pCodeBlock, aCGParam, false, false, false );
        }

        if( pNextVar != null )
            pNextVar.genCode( pCodeBlock, aCGParam );
    }

    /****************************************************************
    Generates the reference to the variable, which the for-in-loop
    stores each property name into.
    ****************************************************************/
    public void genCodeForForIn( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        if( hasInitValue() || pNextVar != null )
            throw new ParserException( ParserException.JSE_NO_L_VALUE, getSrcStartPos(), getSrcEndPos() );

        aCGParam.setForInHeadFlag( true );
        aExprNode.genCode( pCodeBlock, aCGParam, false, false, false );
        aCGParam.setForInHeadFlag( false );
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "VAR " + sIdent );
        if( hasInitValue() ) aExprNode.show( pStream );
        if( pNextVar != null ) pNextVar.show( pStream );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
