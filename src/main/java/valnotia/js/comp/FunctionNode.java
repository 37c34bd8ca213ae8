package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.FunctionInfo;
import valnotia.js.ip.Ip;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.Vector;

/**************************************************************************
FunctionNode

A FunctionNode represents a function declaration in the analyzed
JavaScript source text. Declarations are not part of the statement list:
the parser collects them, and their code goes into a CodeBlock of their
own held by the SourceFunction.
**************************************************************************/

class FunctionNode extends StatementNode {
    /** the name of the function */
    protected String sName;

    /** the names of the parameters */
    protected Vector aParamNames = new Vector( 3 );

    /** the names of the local variables */
    protected Vector aLocalVarNames = new Vector( 3 );

    /** the first statement of the body */
    protected StatementNode aFirstNode;

    /** the source text of the whole script */
    protected String sSrc;

    /** the compiler, for compiling the function again */
    protected CodeGenerator aCodeGen;

    /** the function made from the node */
    protected SourceFunction pSrcFcn;

    /** parameter and local variable slots */
    protected FunctionInfo pFcnInfo;

    /****************************************************************
    Creates a new FunctionNode; parameters, variables and the body
    are added while the parser reads them.
    ****************************************************************/
    public FunctionNode( int iStartPos, int iEndPos, String sName,
                         String sSrc, CodeGenerator aCodeGen )
    {
        super( iStartPos, iEndPos );

        this.sName    = sName;
        this.sSrc     = sSrc;
        this.aCodeGen = aCodeGen;
    }

    final void addParam( String sParam ) {
        aParamNames.addElement( sParam );
    }

    /****************************************************************
    Adds a local variable. A name that is a parameter or already a
    variable gets no new slot.
    ****************************************************************/
    final void addLocalVar( String sVar ) {
        if( aParamNames.indexOf( sVar ) < 0 && aLocalVarNames.indexOf( sVar ) < 0 )
            aLocalVarNames.addElement( sVar );
    }

    /****************************************************************
    Sets the body and the end of the declaration.
    ****************************************************************/
    final void setBody( StatementNode aFirstNode, int iEndPos ) {
        this.aFirstNode = aFirstNode;
        this.iEndPos    = iEndPos;
    }

    final String getName() {
        return sName;
    }

    /****************************************************************
    Returns the function, null before genFcnCode.
    ****************************************************************/
    public final SourceFunction getSourceFunction() {
        return pSrcFcn;
    }

    /****************************************************************
    Creates the SourceFunction (once) and generates its code block.
    ****************************************************************/
    public void genFcnCode( CodeGenParam aCGParam, IdentifierPool aIdPool )
        throws ParserException
    {
        if( pSrcFcn == null ) {
            String[] aParams = new String[ aParamNames.size() ];
            aParamNames.copyInto( aParams );
            String[] aLocals = new String[ aLocalVarNames.size() ];
            aLocalVarNames.copyInto( aLocals );
            pFcnInfo = new FunctionInfo( aParams, aLocals );

            pSrcFcn = new SourceFunction( sName,
                                          sSrc.substring( getSrcStartPos(), getSrcEndPos() ),
                                          aParams.length, aLocals.length );
            pSrcFcn.setLocalVarAndParamInfos( pFcnInfo );
            pSrcFcn.setCompileInfos( aCodeGen, this );
        }

        // The body is compiled with its own counts and labels.
        CodeGenParam aFcnParam = new CodeGenParam( aCGParam.isGenDbgInfos() );
        aFcnParam.setFunctionInfo( pFcnInfo );

        // The code block holds the whole script, the positions of the nodes refer to it.
        CodeBlock pCodeBlock = new CodeBlock( aIdPool, sSrc );
        for( StatementNode pNode = aFirstNode; pNode != null; pNode = pNode.getSucc() )
            pNode.genCode( pCodeBlock, aFcnParam );
        pCodeBlock.genNoParamCode( Ip.P_RETURN_EMPTY );

        pSrcFcn.setCodeBlock( pCodeBlock );
    }

    /****************************************************************
    The declaration generates no code where it stands.
    ****************************************************************/
    public void genCode( CodeBlock pCodeBlock, CodeGenParam aCGParam ) {
    }

    /****************************************************************
    Shows the content of the statement node to a print stream
    Is just for debugging purposes.
    ****************************************************************/
    void show( PrintStream pStream ) {
        String sParams = "";
        for( int i = 0; i < aParamNames.size(); i++ )
            sParams += ( i > 0 ? "," : "" ) + aParamNames.elementAt( i );
        pStream.println( "FUNCTION " + sName + "(" + sParams + ")" );
        if( aFirstNode != null ) aFirstNode.showList( pStream );
        pStream.println( "FUNCTION END." );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
