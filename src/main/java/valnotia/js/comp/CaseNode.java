package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
CaseNode

A CaseNode represents one case or the default of a switch-statement with
the statements following it. The SwitchNode generates the comparison, the
CaseNode its statements.
**************************************************************************/

class CaseNode extends StatementNode {
    /** the constant of the case, null for default */
    protected ExprNode aValueNode;

    /** the first statement of the case, may be null */
    protected StatementNode aFirstNode;

    /****************************************************************
    Creates a new CaseNode.
    ****************************************************************/
    public CaseNode( int iStartPos, int iEndPos, ExprNode aValueNode ) {
        super( iStartPos, iEndPos );

        this.aValueNode = aValueNode;
    }

    /****************************************************************
    Sets the first statement of the case.
    ****************************************************************/
    final void setFirstNode( StatementNode aFirstNode ) {
        this.aFirstNode = aFirstNode;
    }

    /****************************************************************
    Returns whether this is the default of the switch.
    ****************************************************************/
    final boolean isDefault() {
        return aValueNode == null;
    }

    /****************************************************************
    Returns the constant of the case.
    ****************************************************************/
    final ExprNode getValueNode() {
        return aValueNode;
    }

    /****************************************************************
    Generates the statements of the case.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam )
        throws ParserException
    {
        for( StatementNode pNode = aFirstNode; pNode != null; pNode = pNode.getSucc() )
            pNode.genCode( pCodeBlock, aCGParam );
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        if( aValueNode != null ) {
            pStream.println( "CASE:" );
            aValueNode.show( pStream );
        } else
            pStream.println( "DEFAULT:" );
        if( aFirstNode != null ) aFirstNode.showList( pStream );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
