package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.ip.CodeBlock;

/**************************************************************************
EmptyNode

An EmptyNode represents the empty statement ";" in the analyzed JavaScript
source text. It generates no code.
**************************************************************************/

class EmptyNode extends StatementNode {

    /****************************************************************
    Creates a new EmptyNode.
    ****************************************************************/
    public EmptyNode( int iStartPos, int iEndPos ) {
        super( iStartPos, iEndPos );
    }

    /****************************************************************
    Nothing to do.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam ) {
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        pStream.println( "EMPTY STATEMENT" );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
