/*
 * Builds statement trees by recursive descent over the tokenizer's tokens, always looking ahead
 * with peek and consuming with skip. parseStatement dispatches on the first token to one parse
 * method per statement kind; expressions go to the ExprParser, whose errors land in the shared
 * error log and are thrown by parseExpr. The loop depth, switch depth, innermost switch, label
 * stacks and current function describe the context of the statement being parsed; loop bodies,
 * switches, labels and function bodies set them and put them back. The tokenizer must hold the
 * source before initParsing; then parseIt runs, and the getters give its results.
 */
package valnotia.js.comp;

import valnotia.js.base.ParserException;
import valnotia.memory.Vector;
import valnotia.tokenizer.Token;

/**************************************************************************
Parser

Builds the statement nodes of a script from the tokens; expressions are
left to the ExprParser. Function declarations go into the function vector,
the variables declared outside functions into the global var vector, all
other statements into the list starting with getFirstNode.

The first error ends the parsing: it is added to the error log and thrown
as ParserException with its source positions. A statement ends with ";",
before "}", at the end of the script or at a line end.
**************************************************************************/

public class Parser {
    /** the tokenizer, also used by the ExprParser */
    private Tokenizer aTokenizer;

    /** the log of the errors found */
    private Vector aErrorLog;

    /** the compiler the functions are compiled by */
    private CodeGenerator aCodeGen;

    /** the parser of the expressions */
    private ExprParser aExprParser;

    /** the source text */
    private String sSrc;

    /** the FunctionNodes of the script */
    private Vector aFunctionVector;

    /** the VarNodes of the variables declared outside functions */
    private Vector aGlobalVarVector;

    /** the first statement of the script */
    private StatementNode pFirstNode;

    /** the function being parsed, null outside functions */
    private FunctionNode pActFunction;

    /** the count of loops around the statement being parsed */
    private int iLoopDepth;

    /** the count of switches around the statement being parsed */
    private int iSwitchDepth;

    /** the innermost switch, if no loop lies between it and the statement */
    private SwitchNode pActSwitch;

    /** the names of the labels around the statement being parsed */
    private Vector aLabelNames;

    /** for each label: Boolean, true if it labels a loop */
    private Vector aLoopLabels;

    /****************************************************************
    Creates a new Parser.
    ****************************************************************/
    public Parser( Tokenizer aTokenizer, Vector aErrorLog, CodeGenerator aCodeGen ) {
        this.aTokenizer = aTokenizer;
        this.aErrorLog  = aErrorLog;
        this.aCodeGen   = aCodeGen;
        aExprParser     = new ExprParser( aTokenizer, aErrorLog, null );
        // Starting with an empty source sets every field, so error ranges are checked against a
        // valid text even before the first real initParsing.
        initParsing( "" );
    }

    /****************************************************************
    Prepares the parsing of a new source; the tokenizer must already
    hold it.
    ****************************************************************/
    public void initParsing( String sSrc ) {
        // Kept for error snippets and handed to each FunctionNode, so it must be the same text the
        // tokenizer holds.
        this.sSrc = sSrc;
        aExprParser.setSource( sSrc );
        // Emptying the log is needed for each new source: parseExpr treats any entry in the log as
        // an error, so an old entry would stop the first expression of the new source.
        if( aErrorLog != null )
            aErrorLog.removeAllElements();

        // New vectors are made rather than the old ones cleared, so vectors returned by the
        // getters for an earlier source keep their content.
        aFunctionVector  = new Vector( 3 );
        aGlobalVarVector = new Vector( 3 );
        pFirstNode       = null;

        pActFunction = null;
        iLoopDepth   = 0;
        iSwitchDepth = 0;
        pActSwitch   = null;
        // Parallel stacks: the Boolean at an index of aLoopLabels belongs to the name at the same
        // index of aLabelNames.
        aLabelNames  = new Vector( 2 );
        aLoopLabels  = new Vector( 2 );
    }

    /****************************************************************
    Parses the whole source.
    ****************************************************************/
    public void parseIt() throws ParserException {
        StatementNode pLast = null;
        Token aToken;

        // Runs until peek gives null, which is the end of the source; a bad token throws from peek
        // instead.
        while( ( aToken = peek() ) != null ) {
            if( isOperator( aToken, Tokenizer.OP_BLOCK_CLOSE ) )
                throw error( ParserException.JSE_BLOCK_END_NOT_ALLOWED, aToken );

            // A function declaration gives null and is only stored in the function vector; every
            // other statement is linked behind the previous one through setSucc.
            StatementNode pNode = parseStatement();
            if( pNode != null ) {
                if( pFirstNode == null )
                    pFirstNode = pNode;
                else
                    pLast.setSucc( pNode );
                pLast = pNode;
            }
        }
    }

    /****************************************************************
    Returns the FunctionNodes of the script.
    ****************************************************************/
    public final Vector getFunctionVector() {
        return aFunctionVector;
    }

    /****************************************************************
    Returns the first statement of the script, null if there is none.
    ****************************************************************/
    public final StatementNode getFirstNode() {
        return pFirstNode;
    }

    /****************************************************************
    Returns the VarNodes of the variables declared outside functions.
    ****************************************************************/
    public final Vector getGlobalVarVector() {
        return aGlobalVarVector;
    }

/**************************************************************************
Token access and errors.
**************************************************************************/

    /****************************************************************
    Peeks the next token; a token that is no token of the language is
    an error wherever it stands.
    ****************************************************************/
    private Token peek() throws ParserException {
        Token aToken = aTokenizer.peekToken();
        // A bad token is an error wherever it stands, so peek reports it before any caller can
        // look at it.
        if( aToken != null && aToken.getType() == Tokenizer.TT_BAD ) {
            String sRep = aToken.getRepresentation();
            char c = sRep.charAt( 0 );
            // A bad token beginning a comment is reported as unexpected end of the source; one
            // longer than one character, or a lone quote, as a bad term; any other single
            // character, such as "#", as a special character not allowed here.
            if( sRep.startsWith( "/*" ) )
                throw error( ParserException.JSE_UNEXPECTED_EOS, aToken );
            if( sRep.length() > 1 || c == '\'' || c == '"' )
                throw error( ParserException.JSE_BAD_TERM, aToken );
            throw error( ParserException.JSE_SPECIAL_CHAR_NOT_ALLOWED_HERE, aToken );
        }
        return aToken;
    }

    /****************************************************************
    Reads the peeked token and hands it back to the tokenizer. The
    EOL status then tells of line ends after it.
    ****************************************************************/
    private void skip() {
        aTokenizer.readAndReleasePeekedToken();
        // Clearing after the read means getStatusEOL later reports only line ends between this
        // token and the next; endStatement, parseBreakContinue and parseReturn rely on that.
        aTokenizer.clrStatusEOL();
    }

    /****************************************************************
    Returns the end of the last token read.
    ****************************************************************/
    private int lastEnd() {
        return aTokenizer.getLastEndPos();
    }

    /**
     * Null-safe, so callers may pass peek() directly at the end of the source and simply get
     * false.
     */
    private static boolean isOperator( Token aToken, int iID ) {
        return aToken != null && aToken.getType() == Tokenizer.TT_OPERATOR &&
               aToken.getID() == iID;
    }

    private static boolean isKeyword( Token aToken, int iID ) {
        return aToken != null && aToken.getType() == Tokenizer.TT_KEYWORD &&
               aToken.getID() == iID;
    }

    /****************************************************************
    Returns whether the token is a reserved word or literal, which
    cannot name a variable, function or parameter.
    ****************************************************************/
    private static boolean isReserved( Token aToken ) {
        // Only chooses which error code a missing name gets.
        if( aToken == null )
            return false;
        int iType = aToken.getType();
        int iID   = aToken.getID();
        // delete, new and typeof arrive as operator tokens with keyword IDs, so they are matched
        // by ID on top of the keyword, boolean and null types.
        return iType == Tokenizer.TT_KEYWORD ||
               iType == Tokenizer.TT_BOOLEAN || iType == Tokenizer.TT_NULL ||
               ( iType == Tokenizer.TT_OPERATOR &&
                 ( iID == Tokenizer.KW_DELETE || iID == Tokenizer.KW_NEW ||
                   iID == Tokenizer.KW_TYPEOF ) );
    }

    /****************************************************************
    Makes the error for a source range and logs it; the caller throws it.
    ****************************************************************/
    private ParserException error( int iCode, int iStartPos, int iEndPos ) {
        String sSnippet = null;
        // The snippet is taken only for a range inside the source; a reversed range or one beyond
        // the end gives a null snippet.
        if( iStartPos >= 0 && iStartPos <= iEndPos && iEndPos <= sSrc.length() )
            sSnippet = sSrc.substring( iStartPos, iEndPos );
        ParserException aEx = new ParserException( iCode, iStartPos, iEndPos, sSnippet );
        // Every error made goes into the log at once, even before the caller throws it.
        if( aErrorLog != null )
            aErrorLog.addElement( aEx );
        return aEx;
    }

    /****************************************************************
    Makes the error at a token; no token means the end of the source.
    ****************************************************************/
    private ParserException error( int iCode, Token aToken ) {
        if( aToken == null )
            return error( iCode, sSrc.length(), sSrc.length() );
        return error( iCode, aToken.getStartPos(), aToken.getEndPos() );
    }

    /****************************************************************
    Reads the operator expected next.
    ****************************************************************/
    private void expectOperator( int iID, int iErrorCode ) throws ParserException {
        Token aToken = peek();
        // The end of the source is checked first, so it gives the unexpected end error instead of
        // the caller's code.
        if( aToken == null )
            throw error( ParserException.JSE_UNEXPECTED_EOS, aToken );
        if( !isOperator( aToken, iID ) )
            throw error( iErrorCode, aToken );
        skip();
    }

    /****************************************************************
    Parses an expression; the first error of the ExprParser is thrown,
    or the error of the bad token that stopped the expression.
    @param bStopAtComma true: a comma ends the expression
    @return the expression tree, null if there is no expression
    ****************************************************************/
    private ExprNode parseExpr( boolean bStopAtComma ) throws ParserException {
        // The ExprParser logs its errors instead of throwing them; since the first error ends the
        // parsing and the log is emptied per source, element 0 is the error of this expression.
        ExprNode aExpr = aExprParser.parseIt( bStopAtComma );
        if( aErrorLog != null && aErrorLog.size() > 0 ) {
            // A bad token the expression stopped at is the cause of the error.
            ParserException aEx = (ParserException)aErrorLog.elementAt( 0 );
            Token aToken = aTokenizer.peekToken();
            // If the next token starts at or before the error, the expression stopped at it; peek
            // throws its own error when that token is bad, which then replaces the expression's
            // error.
            if( aToken != null && aToken.getStartPos() <= aEx.getStartPos() )
                peek();
            throw aEx;
        }
        return aExpr;
    }

    /****************************************************************
    Parses an expression that must be there.
    ****************************************************************/
    private ExprNode parseNeededExpr( boolean bStopAtComma ) throws ParserException {
        ExprNode aExpr = parseExpr( bStopAtComma );
        if( aExpr == null ) {
            // With no expression, the error points at the token that is there instead, or at the
            // end of the source.
            Token aToken = peek();
            throw error( aToken == null ? ParserException.JSE_UNEXPECTED_EOS
                                        : ParserException.JSE_EXPRESSION_EXPECTED, aToken );
        }
        return aExpr;
    }

    /****************************************************************
    Parses "( expression )" after if, while, with and switch.
    ****************************************************************/
    private ExprNode parseCondition() throws ParserException {
        // The error codes of function calls are used for the parentheses of if, while, with and
        // switch as well.
        expectOperator( Tokenizer.OP_PAREN_OPEN, ParserException.JSE_FCN_CALL_OPEN_EXPECTED );
        ExprNode aExpr = parseNeededExpr( false );
        expectOperator( Tokenizer.OP_PAREN_CLOSE, ParserException.JSE_FCN_CALL_CLOSE_REQUIRED );
        return aExpr;
    }

    /****************************************************************
    Ends a simple statement: ";" is read; "}", the end of the source
    or a line end in front of the next token end it as well.
    ****************************************************************/
    private void endStatement() throws ParserException {
        Token aToken = peek();
        // The order matters: "}" and the end of the source end the statement without being read,
        // ";" is read, and only then is a line end checked. For "a = 1\nb = 2" the next token "b"
        // follows a line end, so the first statement ends there; "a = 1 b" gives a missing
        // semicolon.
        if( aToken == null || isOperator( aToken, Tokenizer.OP_BLOCK_CLOSE ) )
            return;
        if( isOperator( aToken, Tokenizer.OP_SEMICOLON ) ) {
            skip();
            return;
        }
        if( aTokenizer.getStatusEOL() )
            return;
        // A stray closing parenthesis or bracket gets its own error instead of the missing
        // semicolon.
        if( isOperator( aToken, Tokenizer.OP_PAREN_CLOSE ) ||
            isOperator( aToken, Tokenizer.OP_INDEX_CLOSE ) )
            throw error( ParserException.JSE_PAREN_CLOSE_NOT_ALLOWED_HERE, aToken );
        throw error( ParserException.JSE_MISSING_SEMICOLON, aToken );
    }

/**************************************************************************
Statements.
**************************************************************************/

    /****************************************************************
    Parses one statement; a function declaration gives null.
    ****************************************************************/
    private StatementNode parseStatement() throws ParserException {
        Token aToken = peek();
        if( aToken == null )
            throw error( ParserException.JSE_UNEXPECTED_EOS, aToken );

        int iType = aToken.getType();
        // Keywords not handled below, such as "in" at the start of a statement, are reported as
        // reserved words.
        if( iType == Tokenizer.TT_KEYWORD ) {
            switch( aToken.getID() ) {
                case Tokenizer.KW_VAR: {
                    VarNode pNode = parseVar();
                    endStatement();
                    return pNode;
                }
                case Tokenizer.KW_FUNCTION:
                    parseFunction();
                    return null;
                case Tokenizer.KW_IF:
                    return parseIf();
                case Tokenizer.KW_WHILE:
                    return parseWhile();
                case Tokenizer.KW_DO:
                    return parseDoWhile();
                case Tokenizer.KW_FOR:
                    return parseFor();
                case Tokenizer.KW_BREAK:
                case Tokenizer.KW_CONTINUE:
                    return parseBreakContinue();
                case Tokenizer.KW_RETURN:
                    return parseReturn();
                case Tokenizer.KW_WITH:
                    return parseWith();
                case Tokenizer.KW_SWITCH:
                    return parseSwitch();
                case Tokenizer.KW_ELSE:
                    throw error( ParserException.JSE_ELSE_WITHOUT_IF, aToken );
                case Tokenizer.KW_CASE:
                    throw error( ParserException.JSE_CASE_NOT_ALLOWED, aToken );
                case Tokenizer.KW_DEFAULT:
                    throw error( ParserException.JSE_DEFAULT_NOT_ALLOWED, aToken );
                // "this" starts an expression, so it goes to the expression statement like an
                // identifier.
                case Tokenizer.KW_THIS:
                    return parseExprStatement();
                default:
                    throw error( ParserException.JSE_IDENTIFIER_IS_RESERVED_WORD, aToken );
            }
        }

        // Operators not listed, such as "(" or "-", and all other token types fall through to the
        // expression statement.
        if( iType == Tokenizer.TT_OPERATOR ) {
            switch( aToken.getID() ) {
                case Tokenizer.OP_SEMICOLON: {
                    // The positions are taken before skip, as the token is released by it.
                    EmptyNode pNode = new EmptyNode( aToken.getStartPos(), aToken.getEndPos() );
                    skip();
                    return pNode;
                }
                case Tokenizer.OP_BLOCK_OPEN:
                    return parseBlock();
                case Tokenizer.OP_BLOCK_CLOSE:
                    throw error( ParserException.JSE_BLOCK_END_NOT_ALLOWED, aToken );
                case Tokenizer.OP_PAREN_CLOSE:
                case Tokenizer.OP_INDEX_CLOSE:
                    throw error( ParserException.JSE_PAREN_CLOSE_NOT_ALLOWED_HERE, aToken );
            }
        }

        return parseExprStatement();
    }

    /****************************************************************
    Parses the statement that is part of another one (if, loops,
    with, label).
    ****************************************************************/
    private StatementNode parseSubStatement() throws ParserException {
        Token aToken = peek();
        if( aToken == null )
            throw error( ParserException.JSE_UNEXPECTED_EOS, aToken );
        // Where a statement must follow, "}" gets the statement expected error. A function
        // declaration here still gives null, so the enclosing node gets no statement.
        if( isOperator( aToken, Tokenizer.OP_BLOCK_CLOSE ) )
            throw error( ParserException.JSE_STATEMENT_EXPECTED, aToken );
        return parseStatement();
    }

    /****************************************************************
    Parses an expression statement or, for "name :", a labelled
    statement.
    ****************************************************************/
    private StatementNode parseExprStatement() throws ParserException {
        // Never null here, as parseStatement has already checked it. The end of this first token
        // becomes the range end of a label.
        Token aToken = peek();
        int iStartPos = aToken.getStartPos();
        int iTokenEnd = aToken.getEndPos();

        ExprNode aExpr = parseExpr( false );
        aToken = peek();
        if( aExpr == null )
            throw error( ParserException.JSE_OPERATOR_NOT_ALLOWED_HERE, aToken );

        // A label is recognised only after the expression is parsed: a single identifier followed
        // by ":", as in "outer: while (x) ...".
        if( isOperator( aToken, Tokenizer.OP_COLON ) && aExpr instanceof ExprTerm &&
            ( (ExprTerm)aExpr ).isSingleIdentifier() )
            return parseLabel( (ExprTerm)aExpr, iStartPos, iTokenEnd );

        // Taken before endStatement, so a trailing ";" is not part of the range.
        int iEndPos = lastEnd();
        endStatement();
        return new ExprStatementNode( iStartPos, iEndPos, aExpr );
    }

    /****************************************************************
    Parses the statement after "name :".
    ****************************************************************/
    private StatementNode parseLabel( ExprTerm aTerm, int iStartPos, int iEndPos )
        throws ParserException
    {
        String sName = aTerm.getIdentifier();
        // Only the name of the term is kept.
        aTerm.releaseMem( aTokenizer );
        // Only enclosing labels are searched, so "a: { a: x; }" is an error while "a: x; a: y;" is
        // not, since a label is popped after its statement.
        if( aLabelNames.indexOf( sName ) >= 0 )
            throw error( ParserException.JSE_LABEL_ALLREADY_DEFINED, iStartPos, iEndPos );
        // Reads the ":".
        skip();

        // CONTINUE may only go to the label of a loop
        Token aToken = peek();
        // Only the token right after the colon decides: in "a: { while (x) ... }" the label names
        // a block, so "continue a" is refused.
        boolean bLoop = isKeyword( aToken, Tokenizer.KW_WHILE ) ||
                        isKeyword( aToken, Tokenizer.KW_DO ) ||
                        isKeyword( aToken, Tokenizer.KW_FOR );

        // Pushed before and popped after the labelled statement, so the label is known only inside
        // it.
        aLabelNames.addElement( sName );
        aLoopLabels.addElement( Boolean.valueOf( bLoop ) );
        StatementNode pStmt = parseSubStatement();
        aLabelNames.removeElementAt( aLabelNames.size() - 1 );
        aLoopLabels.removeElementAt( aLoopLabels.size() - 1 );

        // A name already set on the statement is not overwritten.
        if( pStmt != null && pStmt.getLabelName() == null )
            pStmt.setLabelName( sName );
        return new LabelNode( iStartPos, iEndPos, sName, pStmt );
    }

    /****************************************************************
    Parses "{ statements }".
    ****************************************************************/
    private StatementNode parseBlock() throws ParserException {
        // peek cannot be null here, as the caller dispatched on the "{" token.
        int iStartPos = peek().getStartPos();
        skip();

        StatementNode pFirst = parseStatementsToBlockEnd();
        // lastEnd is the end of the closing brace read by parseStatementsToBlockEnd, so the range
        // covers the whole block.
        return new BlockNode( iStartPos, lastEnd(), pFirst );
    }

    /****************************************************************
    Parses statements up to and including the closing brace of a block;
    returns the first of them, linked through their successors.
    ****************************************************************/
    private StatementNode parseStatementsToBlockEnd() throws ParserException {
        StatementNode pFirst = null, pLast = null;
        while( true ) {
            Token aToken = peek();
            // The end of the source inside a block gives the end of block expected error rather
            // than unexpected end.
            if( aToken == null )
                throw error( ParserException.JSE_END_OF_BLOCK_EXPECTED, aToken );
            if( isOperator( aToken, Tokenizer.OP_BLOCK_CLOSE ) ) {
                skip();
                break;
            }
            // Function declarations give null and are left out of the block's list.
            StatementNode pNode = parseStatement();
            if( pNode != null ) {
                if( pFirst == null )
                    pFirst = pNode;
                else
                    pLast.setSucc( pNode );
                pLast = pNode;
            }
        }
        return pFirst;
    }

    /****************************************************************
    Parses the statement of a loop.
    ****************************************************************/
    private StatementNode parseLoopBody() throws ParserException {
        SwitchNode pOldSwitch = pActSwitch;
        // Clearing the innermost switch makes a CONTINUE in the loop body belong to the loop: in
        // "switch (x) { case 1: while (y) { continue; } }" the switch is not marked.
        pActSwitch = null;
        iLoopDepth++;
        StatementNode pBody = parseSubStatement();
        iLoopDepth--;
        pActSwitch = pOldSwitch;
        return pBody;
    }

    private StatementNode parseIf() throws ParserException {
        int iStartPos = peek().getStartPos();
        skip();
        ExprNode aExpr = parseCondition();
        // The range of the node ends at the closing parenthesis of the condition; the statements
        // are not part of it.
        int iEndPos = lastEnd();

        StatementNode pThen = parseSubStatement();
        StatementNode pElse = null;
        // The innermost if reads an else first, so an else belongs to the nearest if without one.
        if( isKeyword( peek(), Tokenizer.KW_ELSE ) ) {
            skip();
            pElse = parseSubStatement();
        }
        return new IfNode( iStartPos, iEndPos, aExpr, pThen, pElse );
    }

    private StatementNode parseWhile() throws ParserException {
        int iStartPos = peek().getStartPos();
        skip();
        ExprNode aExpr = parseCondition();
        int iEndPos = lastEnd();
        return new WhileNode( iStartPos, iEndPos, aExpr, parseLoopBody() );
    }

    private StatementNode parseDoWhile() throws ParserException {
        int iStartPos = peek().getStartPos();
        skip();
        StatementNode pBody = parseLoopBody();

        Token aToken = peek();
        if( aToken == null )
            throw error( ParserException.JSE_UNEXPECTED_EOS, aToken );
        if( !isKeyword( aToken, Tokenizer.KW_WHILE ) )
            throw error( ParserException.JSE_WHILE_EXPECTED, aToken );
        skip();
        ExprNode aExpr = parseCondition();
        int iEndPos = lastEnd();
        // An optional ";" is read, but no end of statement is required after the condition.
        if( isOperator( peek(), Tokenizer.OP_SEMICOLON ) )
            skip();
        return new DoWhileNode( iStartPos, iEndPos, aExpr, pBody );
    }

    /****************************************************************
    Parses "for ( start ; cond ; loop )" and "for ( x in obj )".
    ****************************************************************/
    private StatementNode parseFor() throws ParserException {
        int iStartPos = peek().getStartPos();
        skip();
        expectOperator( Tokenizer.OP_PAREN_OPEN, ParserException.JSE_FCN_CALL_OPEN_EXPECTED );

        ExprNode aStart = null;
        VarNode  pVar   = null;
        Token aToken = peek();
        // parseVar declares the variables in either for form, before it is known whether "in"
        // follows.
        if( isKeyword( aToken, Tokenizer.KW_VAR ) )
            pVar = parseVar();
        else if( aToken != null && !isOperator( aToken, Tokenizer.OP_SEMICOLON ) )
            aStart = parseNeededExpr( false );

        if( isKeyword( peek(), Tokenizer.KW_IN ) ) {
            // "for ( in obj )" has nothing to assign the properties to.
            if( pVar == null && aStart == null )
                throw error( ParserException.JSE_EXPRESSION_EXPECTED, peek() );
            // Only one variable without a value may come before "in": "for (var x = 1 in o)" and
            // "for (var a, b in o)" are syntax errors spanning from the first name to the last
            // token read.
            if( pVar != null && ( pVar.hasInitValue() || pVar.getNextVar() != null ) )
                throw error( ParserException.JSE_SYNTAX_ERROR,
                             pVar.getSrcStartPos(), lastEnd() );
            skip();
            ExprNode aObject = parseNeededExpr( false );
            expectOperator( Tokenizer.OP_PAREN_CLOSE, ParserException.JSE_FCN_CALL_CLOSE_REQUIRED );
            int iEndPos = lastEnd();

            StatementNode pBody = parseLoopBody();
            if( pVar != null )
                return new ForInNode( iStartPos, iEndPos, pVar, aObject, pBody );
            return new ForInNode( iStartPos, iEndPos, aStart, aObject, pBody );
        }

        // Any part of the counting loop may be empty, as in "for (;;)".
        expectOperator( Tokenizer.OP_SEMICOLON, ParserException.JSE_SEMICOLON_EXPECTED );
        ExprNode aCond = null;
        if( !isOperator( peek(), Tokenizer.OP_SEMICOLON ) )
            aCond = parseNeededExpr( false );
        expectOperator( Tokenizer.OP_SEMICOLON, ParserException.JSE_SEMICOLON_EXPECTED );
        ExprNode aLoop = null;
        if( !isOperator( peek(), Tokenizer.OP_PAREN_CLOSE ) )
            aLoop = parseNeededExpr( false );
        expectOperator( Tokenizer.OP_PAREN_CLOSE, ParserException.JSE_FCN_CALL_CLOSE_REQUIRED );
        int iEndPos = lastEnd();

        StatementNode pBody = parseLoopBody();
        if( pVar != null )
            return new ForNode( iStartPos, iEndPos, pVar, aCond, aLoop, pBody );
        return new ForNode( iStartPos, iEndPos, aStart, aCond, aLoop, pBody );
    }

    /****************************************************************
    Parses "break [label]" and "continue [label]". A label must be on
    the same line.
    ****************************************************************/
    private StatementNode parseBreakContinue() throws ParserException {
        Token aToken = peek();
        boolean bBreak = aToken.getID() == Tokenizer.KW_BREAK;
        int iStartPos = aToken.getStartPos();
        int iEndPos   = aToken.getEndPos();
        skip();

        String sLabel = null;
        aToken = peek();
        // A label is read only if it is an identifier on the same line; in "break\nfoo" the "foo"
        // starts the next statement.
        if( aToken != null && aToken.getType() == Tokenizer.TT_IDENTIFIER &&
            !aTokenizer.getStatusEOL() ) {
            sLabel = aToken.getIdentifier();
            int iLabelStart = aToken.getStartPos();
            iEndPos = aToken.getEndPos();
            skip();

            // The innermost label with that name is used; labels of the enclosing code are not
            // visible inside a function body, since parseFunction swaps the stacks.
            int iIndex = aLabelNames.lastIndexOf( sLabel );
            if( iIndex < 0 )
                throw error( ParserException.JSE_UNKNOWN_LABEL, iLabelStart, iEndPos );
            // A labelled BREAK may leave any labelled statement, but a labelled CONTINUE needs a
            // loop label, so "a: { continue a; }" fails.
            if( !bBreak && !( (Boolean)aLoopLabels.elementAt( iIndex ) ).booleanValue() )
                throw error( ParserException.JSE_CONTINUE_NOT_ALLOWED_HERE, iStartPos, iEndPos );
        } else if( bBreak ) {
            // An unlabelled BREAK needs an enclosing loop or switch.
            if( iLoopDepth == 0 && iSwitchDepth == 0 )
                throw error( ParserException.JSE_BREAK_OUTSIDE_LOOP, iStartPos, iEndPos );
        } else {
            if( iLoopDepth == 0 )
                throw error( ParserException.JSE_CONTINUE_NOT_IN_LOOP, iStartPos, iEndPos );
            // Marks the innermost switch only if no loop lies between: in "while (a) { switch (b)
            // { case 1: continue; } }" the switch is marked.
            if( pActSwitch != null )
                pActSwitch.setHasContinue();
        }

        // The range of the node covers the keyword and the label, if any.
        endStatement();
        if( bBreak )
            return new BreakNode( iStartPos, iEndPos, sLabel );
        return new ContinueNode( iStartPos, iEndPos, sLabel );
    }

    /****************************************************************
    Parses "return [value]"; the value must start on the same line.
    ****************************************************************/
    private StatementNode parseReturn() throws ParserException {
        Token aToken = peek();
        int iStartPos = aToken.getStartPos();
        // Checked before the keyword is read, so the error points at "return".
        if( pActFunction == null )
            throw error( ParserException.JSE_RETURN_NOT_ALLOWED_HERE, aToken );
        skip();

        ExprNode aExpr = null;
        aToken = peek();
        // The value must start on the same line and not be ";" or "}"; for "return\nx" the
        // function returns no value and "x" is the next statement.
        if( aToken != null && !aTokenizer.getStatusEOL() &&
            !isOperator( aToken, Tokenizer.OP_SEMICOLON ) &&
            !isOperator( aToken, Tokenizer.OP_BLOCK_CLOSE ) )
            aExpr = parseExpr( false );

        // Taken before endStatement, so a trailing ";" is not in the range.
        int iEndPos = lastEnd();
        endStatement();
        return new ReturnNode( iStartPos, iEndPos, aExpr );
    }

    private StatementNode parseWith() throws ParserException {
        int iStartPos = peek().getStartPos();
        skip();
        ExprNode aExpr = parseCondition();
        int iEndPos = lastEnd();
        // Unlike a loop body, the depths and the innermost switch are left as they are.
        return new WithNode( iStartPos, iEndPos, aExpr, parseSubStatement() );
    }

    /****************************************************************
    Parses "switch ( value ) { case const : ... default : ... }".
    ****************************************************************/
    private StatementNode parseSwitch() throws ParserException {
        int iStartPos = peek().getStartPos();
        skip();
        ExprNode aExpr = parseCondition();
        int iEndPos = lastEnd();
        // The case list must be in braces; the body is not parsed as a statement.
        expectOperator( Tokenizer.OP_BLOCK_OPEN, ParserException.JSE_BEGIN_BLOCK_REQUIRED );

        Vector aCaseVector = new Vector( 5 );
        // The node exists before its cases are parsed, so a CONTINUE in them can mark it through
        // pActSwitch.
        SwitchNode pSwitch = new SwitchNode( iStartPos, iEndPos, aExpr, aCaseVector );
        SwitchNode pOldSwitch = pActSwitch;
        pActSwitch = pSwitch;
        iSwitchDepth++;

        CaseNode pCase = null;
        boolean bDefault = false;
        StatementNode pFirst = null, pLast = null;
        while( true ) {
            Token aToken = peek();
            if( aToken == null )
                throw error( ParserException.JSE_END_OF_BLOCK_EXPECTED, aToken );
            if( isOperator( aToken, Tokenizer.OP_BLOCK_CLOSE ) ) {
                skip();
                break;
            }

            if( isKeyword( aToken, Tokenizer.KW_CASE ) ||
                isKeyword( aToken, Tokenizer.KW_DEFAULT ) ) {
                // The statements collected so far belong to the previous case and are stored when
                // the next case or default starts.
                if( pCase != null )
                    pCase.setFirstNode( pFirst );
                pFirst = pLast = null;

                boolean bIsDefault = aToken.getID() == Tokenizer.KW_DEFAULT;
                int iCaseStart = aToken.getStartPos();
                int iCaseEnd   = aToken.getEndPos();
                skip();

                ExprNode aValue = null;
                if( bIsDefault ) {
                    // A second default is an error at its keyword.
                    if( bDefault )
                        throw error( ParserException.JSE_TOMANY_DEFAULT, iCaseStart, iCaseEnd );
                    bDefault = true;
                } else {
                    aValue = parseNeededExpr( false );
                    // Case values must be constants, so "case a + 1:" is refused, with a range
                    // from "case" to the end of the value.
                    if( !aValue.isConstant() )
                        throw error( ParserException.JSE_CONSTANT_EXPECTED, iCaseStart, lastEnd() );
                }
                // The ":" after a case is required.
                expectOperator( Tokenizer.OP_COLON, ParserException.JSE_SYNTAX_ERROR );

                // The range of a case runs from its keyword to its colon.
                pCase = new CaseNode( iCaseStart, lastEnd(), aValue );
                aCaseVector.addElement( pCase );
                continue;
            }

            // A statement before the first case or default has no case to belong to.
            if( pCase == null )
                throw error( ParserException.JSE_NO_CASE_LABEL, aToken );
            StatementNode pNode = parseStatement();
            if( pNode != null ) {
                if( pFirst == null )
                    pFirst = pNode;
                else
                    pLast.setSucc( pNode );
                pLast = pNode;
            }
        }
        if( pCase != null )
            pCase.setFirstNode( pFirst );

        // Depth and innermost switch are restored even though a CONTINUE found here is passed on
        // to the enclosing switch, which is only set when no loop lies between the two switches.
        iSwitchDepth--;
        pActSwitch = pOldSwitch;
        // the CONTINUE goes on through the enclosing switch
        if( pSwitch.hasContinue() && pOldSwitch != null )
            pOldSwitch.setHasContinue();
        return pSwitch;
    }

    /****************************************************************
    Parses "var name [= value] {, name [= value]}" without the end of
    the statement and declares the variables.
    @return the first VarNode, the others are chained to it
    ****************************************************************/
    private VarNode parseVar() throws ParserException {
        // Reads "var"; the end of the statement is left to the caller, as for-loops follow it with
        // "in" or ";".
        skip();

        VarNode pFirst = null, pLast = null;
        while( true ) {
            Token aToken = peek();
            // Each name must be an identifier; "var if" gives the reserved word error, "var 5" the
            // missing name error.
            if( aToken == null || aToken.getType() != Tokenizer.TT_IDENTIFIER )
                throw error( isReserved( aToken ) ? ParserException.JSE_IDENTIFIER_IS_RESERVED_WORD
                                                  : ParserException.JSE_MISSING_VAR_NAME, aToken );
            String sName  = aToken.getIdentifier();
            int iStartPos = aToken.getStartPos();

            // the name alone or the assignment to the name
            ExprNode aExpr = parseExpr( true );
            // Stopping at commas, the expression must be either the bare name or an assignment to
            // a term, as in "var a = 1"; "var a + 1" is a syntax error from the name to the end of
            // the expression.
            boolean bValid = aExpr instanceof ExprTerm;
            if( aExpr instanceof ExprOperator ) {
                ExprOperator aOp = (ExprOperator)aExpr;
                bValid = aOp.getOpId() == Tokenizer.OP_ASSIGN &&
                         aOp.getLeftExpr() instanceof ExprTerm;
            }
            if( !bValid )
                throw error( ParserException.JSE_SYNTAX_ERROR, iStartPos, lastEnd() );

            // The name comes from the peeked token, and the range runs from the name to the end of
            // its expression.
            VarNode pVar = new VarNode( iStartPos, lastEnd(), sName, aExpr );
            // Inside a function only the name is registered as local; outside, the node itself
            // goes into the global var vector.
            if( pActFunction != null )
                pActFunction.addLocalVar( sName );
            else
                aGlobalVarVector.addElement( pVar );

            if( pFirst == null )
                pFirst = pVar;
            else
                pLast.setNextVar( pVar );
            pLast = pVar;

            // A comma continues the declaration with the next name.
            if( !isOperator( peek(), Tokenizer.OP_COMMA ) )
                break;
            skip();
        }
        return pFirst;
    }

    /****************************************************************
    Parses "function name ( params ) { statements }" into the function
    vector. Functions cannot be nested.
    ****************************************************************/
    private void parseFunction() throws ParserException {
        Token aToken = peek();
        int iStartPos = aToken.getStartPos();
        // Nesting is refused at the keyword, which is why pActFunction is reset to null after the
        // body instead of being saved.
        if( pActFunction != null )
            throw error( ParserException.JSE_FCN_IN_FCN, aToken );
        skip();

        aToken = peek();
        if( aToken == null || aToken.getType() != Tokenizer.TT_IDENTIFIER )
            throw error( isReserved( aToken ) ? ParserException.JSE_IDENTIFIER_IS_RESERVED_WORD
                                              : ParserException.JSE_MISSING_FCN_NAME, aToken );
        // The node starts with an empty range at the keyword; setBody supplies the end once the
        // closing brace is read.
        FunctionNode pFcn = new FunctionNode( iStartPos, iStartPos, aToken.getIdentifier(),
                                              sSrc, aCodeGen );
        skip();

        expectOperator( Tokenizer.OP_PAREN_OPEN, ParserException.JSE_FCN_CALL_OPEN_EXPECTED );
        // An empty parameter list is allowed; otherwise parameters are names separated by commas
        // and added in order.
        if( !isOperator( peek(), Tokenizer.OP_PAREN_CLOSE ) ) {
            while( true ) {
                aToken = peek();
                if( aToken == null || aToken.getType() != Tokenizer.TT_IDENTIFIER )
                    throw error( isReserved( aToken ) ? ParserException.JSE_IDENTIFIER_IS_RESERVED_WORD
                                                      : ParserException.JSE_MISSING_VAR_NAME, aToken );
                pFcn.addParam( aToken.getIdentifier() );
                skip();
                if( !isOperator( peek(), Tokenizer.OP_COMMA ) )
                    break;
                skip();
            }
        }
        // After the parameters, ")" and then "{" are required.
        expectOperator( Tokenizer.OP_PAREN_CLOSE, ParserException.JSE_FCN_CALL_CLOSE_REQUIRED );
        expectOperator( Tokenizer.OP_BLOCK_OPEN, ParserException.JSE_BEGIN_BLOCK_REQUIRED );

        // the body has loops and labels of its own
        int iOldLoopDepth    = iLoopDepth;
        // The body is parsed as a fresh context: in "while (x) { function f() { break; } }" the
        // BREAK is an error, as the loop depth starts at 0 and the outer labels are hidden.
        int iOldSwitchDepth  = iSwitchDepth;
        SwitchNode pOldSwitch = pActSwitch;
        Vector aOldLabelNames = aLabelNames;
        Vector aOldLoopLabels = aLoopLabels;
        pActFunction = pFcn;
        iLoopDepth   = 0;
        iSwitchDepth = 0;
        pActSwitch   = null;
        aLabelNames  = new Vector( 2 );
        aLoopLabels  = new Vector( 2 );

        // The statements are linked up to the function's closing brace, which is then the last
        // token read.
        StatementNode pFirst = parseStatementsToBlockEnd();

        pActFunction = null;
        iLoopDepth   = iOldLoopDepth;
        iSwitchDepth = iOldSwitchDepth;
        pActSwitch   = pOldSwitch;
        aLabelNames  = aOldLabelNames;
        aLoopLabels  = aOldLoopLabels;

        pFcn.setBody( pFirst, lastEnd() );
        // Functions are stored after their body is parsed; with no nesting this is the order in
        // which they appear in the source.
        aFunctionVector.addElement( pFcn );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
