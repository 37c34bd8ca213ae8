package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;

/**************************************************************************
BlockNode

A BlockNode represents a block of statements in braces in the analyzed
JavaScript source text.
**************************************************************************/

class BlockNode extends StatementNode {
    /** the first statement of the block, null for an empty block */
    protected StatementNode aFirstNode;

    /****************************************************************
    Creates a new BlockNode.
    ****************************************************************/
    public BlockNode( int iStartPos, int iEndPos, StatementNode aFirstNode ) {
        super( iStartPos, iEndPos );

        this.aFirstNode = aFirstNode;
    }

    /****************************************************************
    Generates the statements of the block one after the other.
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
        pStream.println( "BLOCK:" );
        if( aFirstNode != null ) aFirstNode.showList( pStream );
        pStream.println( "BLOCK END." );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
