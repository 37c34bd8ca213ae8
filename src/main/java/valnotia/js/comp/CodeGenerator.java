package valnotia.js.comp;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.CompilerAccess;
import valnotia.js.ip.FunctionInfo;
import valnotia.js.ip.Ip;
import valnotia.js.ip.Module;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.Vector;

/**************************************************************************
CodeGenerator

Creates intermediate code for the JavaScriptProcessor.
**************************************************************************/
public class CodeGenerator implements CompilerAccess {
    /** Shall debug information be generated? */
    private boolean bDbgFlag = false;

    /** The vector of occurred ParserErrors. */
    private Vector aErrorLog = new Vector( 1 );

    /** The tokenizer we use */
    private Tokenizer aTokenizer = new Tokenizer();

    /** The parser we use */
    private Parser aParser = new Parser( aTokenizer, aErrorLog, this );

    /** The identifierpool we use */
    private IdentifierPool aIdPool;

    /****************************************************************
    Constructor.
    ****************************************************************/
    public CodeGenerator() {
        // Uses the shared global pool. A null pool makes the private constructor create a separate
        // one. The field initializers above run first in textual order, so aParser receives the
        // already built aTokenizer and aErrorLog.
        this( IdentifierPool.aGlobalPool );
    }

    /****************************************************************
    Constructor.

    @param aIdPool the IdentifierPool to be used, may be null.
    ****************************************************************/
    private CodeGenerator( IdentifierPool aIdPool ) {
        // If no IdentifierPool has been provided, create a new one.
        if ( aIdPool == null )
            this.aIdPool = new IdentifierPool();
        else
            this.aIdPool = aIdPool;
    }

    /****************************************************************
    Sets the Debug-Flag for the course of the compiler.
    ****************************************************************/
    public final void setDbgFlag( boolean bDbgFlag ) {
        // The flag is read only when a CodeGenParam is created, so it affects only compilations
        // started after this call.
        this.bDbgFlag = bDbgFlag;
    }

    /****************************************************************
    Generates Code for Modules.
    ****************************************************************/
    public final Module genModule( String sSourceSnippet ) throws ParserException {
        // A module is compiled like eval code without a calling function, so global variables get
        // the non-function declaration code.
        return this.genModuleForEval( sSourceSnippet, null );
    }

    /****************************************************************
    Generates Code for Modules which are used for eval.

    @param pEvalFcn	is not null, if the code shall be generated as it
                    is to be called from a function (needed for compilation).
    ****************************************************************/
    public final Module genModuleForEval( String sSourceSnippet,
        SourceFunction pEvalFcn ) throws ParserException
    {
        // Only the local variable and parameter info of the eval function is used. Null means a
        // plain module.
        FunctionInfo pEvalFcnInfo = null;
        if ( pEvalFcn != null )
            pEvalFcnInfo = pEvalFcn.getLocalVarAndParamInfos();

        Vector aGlobalFunctionVector = new Vector ( 3 );

        // Create the CodeBlock
        CodeBlock pCodeBlock = new CodeBlock( aIdPool, sSourceSnippet );

        // Compile
        compile( sSourceSnippet, pCodeBlock, aIdPool,
                 aGlobalFunctionVector, pEvalFcnInfo );

        // The module holds the source, the main block and the SourceFunction of each top-level
        // function in parser order.
        return new Module( sSourceSnippet, pCodeBlock, aGlobalFunctionVector );
    }

    /****************************************************************
    Generates Code for a Function.
    ****************************************************************/
    public final SourceFunction genAnonymousFunction( String sSourceSnippet )
        throws ParserException
    {
        Vector aGlobalFunctionVector = new Vector ( 1 );

        // Create the CodeBlock
        CodeBlock pCodeBlock = new CodeBlock( aIdPool, sSourceSnippet );

        // Compile
        compile( sSourceSnippet, pCodeBlock, aIdPool,
                 aGlobalFunctionVector, null );

        // Takes the first function found by the parser for this source.
        return (SourceFunction)aGlobalFunctionVector.elementAt( 0 );
    }

/**************************************************************************
The following methods are for compilation of one source.
**************************************************************************/

    /****************************************************************
    Main compiler routine.
    ****************************************************************/
    private final void compile
        ( String sSource, CodeBlock pCodeBlock, IdentifierPool aIdPool,
          Vector aGlobalFunctionVector, FunctionInfo pEvalFcnInfo )
        throws ParserException
    {
        // Compile.
        aTokenizer.newSource();
        // Tokenizer and parser are members reused across calls. Each compile resets them, so one
        // CodeGenerator cannot compile two sources at the same time.
        aTokenizer.setData( sSource.toCharArray(), 0, sSource.length() );
        aParser.initParsing( sSource );
        aParser.parseIt();

        // The vector is read before genProgCode, which generates code for each function in it. The
        // same nodes then supply their SourceFunction below.
        Vector aFcnVector = aParser.getFunctionVector();

        // Code creation.
        genProgCode( aParser.getFirstNode(), pCodeBlock, aIdPool,
                     aParser.getGlobalVarVector(),
                     aFcnVector,
                     pEvalFcnInfo );

        // Now add all the generated functions to the SourceFunctionList.
        int iCount = aFcnVector.size();
        // Functions are added only after genProgCode has run genFcnCode on each of them.
        for( int i=0; i < iCount; i++ )
            aGlobalFunctionVector.addElement(
                ( (FunctionNode)aFcnVector.elementAt( i ) ).getSourceFunction() );
    }

    /****************************************************************
    Generates code for one function.
    ****************************************************************/
    public void compileFcn( SourceFunction pSrcFcn, Object pObj )
        throws ParserException
    {
        // Code creation.
        CodeGenParam aCGParam = new CodeGenParam( bDbgFlag );
        // pObj must be a FunctionNode; any other type throws ClassCastException.
        FunctionNode pFcnNode = (FunctionNode)pObj;

        // A fresh CodeGenParam for each function means its counts, labels and active block start
        // empty.
        pFcnNode.genFcnCode( aCGParam, aIdPool );
    }

/**************************************************************************
The following methods are for test/debug access to parser.
**************************************************************************/

    /****************************************************************
    Dumps the string representation of the parser tree to the console.
    ****************************************************************/
    public void dumpParser( String sSource ) throws ParserException {
        // Compile.
        aTokenizer.newSource();
        // Code is also generated here, into a CodeBlock that is then dropped, before the tree is
        // printed.
        aTokenizer.setData( sSource.toCharArray(), 0, sSource.length() );
        aParser.initParsing( sSource );
        aParser.parseIt();

        // Now generate Code.
        CodeBlock pCodeBlock = new CodeBlock( aIdPool, sSource );
        Vector aFcnVector = aParser.getFunctionVector();

        // Code creation.
        genProgCode( aParser.getFirstNode(),
                     pCodeBlock,
                     aIdPool,
                     aParser.getGlobalVarVector(),
                     aFcnVector,
                     null );

        // Finally dump the parser tree to the console.
        System.out.println( "DUMP PARSER:" );
        System.out.println( "============" );
        aParser.getFirstNode().showTotalList( System.out );
    }

    /****************************************************************
    Traverses the function-Vector and shows the content of the
    CodeBlock's to System.out.
    ****************************************************************/
    private static void dumpProgram( CodeBlock pCodeBlock, Vector aFcnVector )
        throws JSException
    {
        // All functions
        int iCount = aFcnVector.size();
        // Functions are printed first and the main block last.
        for( int i=0; i < iCount; i++ ) {
            FunctionNode pNode = (FunctionNode)aFcnVector.elementAt( i );

            System.out.println( "++++++ FUNCTION ++++++" );

            SourceFunction pFcn = pNode.getSourceFunction();

            System.out.println( pFcn.getCodeBlock().dump() );
        }

        // Main program block
        System.out.println( "@@@@@@ MAIN @@@@@@" );
        System.out.println( pCodeBlock.dump() );
    }

/**************************************************************************
The following methods are for the final code generation.
**************************************************************************/

    /****************************************************************
    Generates the code for the main part of the script by putting all
    statements in one block.
    ****************************************************************/
    private void genProgCode( StatementNode pFirstNode,
                              CodeBlock pCodeBlock, IdentifierPool aIdPool,
                              Vector aGlobalVarVector,
                              Vector aFcnVector,
                              FunctionInfo pEvalFcnInfo )
        throws ParserException
    {
        StatementNode pNode = pFirstNode;

        // Start the code generation
        CodeGenParam aCGParam = new CodeGenParam( bDbgFlag );

        // The eval info is non-null only for eval code, and it decides which declaration code is
        // used below.
        aCGParam.setEvalInfo( pEvalFcnInfo );

        // Declare the global variables
        int iCount = aGlobalVarVector.size();
        for( int i=0; i < iCount; i++ ) {
            VarNode pVarNode = (VarNode)aGlobalVarVector.elementAt( i );

            String sIdent = pVarNode.getIdentifier();
            // Eval code that may run inside a function uses a different declaration code than
            // plain global code.
            if ( pEvalFcnInfo != null )	// if this code may also be called from a function
                pCodeBlock.genIdentParamCode( Ip.P_CREATE_LOCAL, sIdent );
            else
                pCodeBlock.genIdentParamCode( Ip.P_CREATE_GLOBAL, sIdent );
        }

        // First the functions.
        iCount = aFcnVector.size();
        // All functions are generated before any main statement, so statements can refer to
        // functions declared later in the source.
        for( int i=0; i < iCount; i++ )
            ( (FunctionNode)aFcnVector.elementAt( i ) ).genFcnCode( aCGParam, aIdPool );

        // Now add all statements that are not function-statements.
        while ( pNode != null ) {
            // Statements form a list linked through getSucc, and null ends it.
            pNode.genCode( pCodeBlock, aCGParam );
            pNode = pNode.getSucc();
        }

        // Explicit end of the script.
        pCodeBlock.genNoParamCode( Ip.P_RETURN_EMPTY );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
