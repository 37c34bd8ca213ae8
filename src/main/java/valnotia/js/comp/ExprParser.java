/*
 * Builds an expression tree from the token stream around a single cursor node, aActNode, and
 * returns the tree's root. parseIt peeks tokens and skips blanks, comments and line ends. It
 * passes each token to checkForTerm when an operand is expected, or to checkForOperator otherwise,
 * and each returns a status code that tells the loop to go on or stop. Terms and prefix operators
 * hang as right children of the cursor, while binary operators climb past parent operators and are
 * spliced in above the cursor by insertLeftNode. Parenthesised groups and the inner parts of some
 * operators come from recursive parseIt calls, which save and restore aActNode so the outer cursor
 * survives. Errors go to aErrorLog when one was given and are thrown otherwise.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.NetscapeHacks;
import valnotia.js.base.ParserException;
import valnotia.memory.Vector;
import valnotia.tokenizer.Token;

public class ExprParser
{
  /**
   * Status codes shared by checkForTerm, checkForOperator and insertRightNode_Check: NOT_FOUND
   * lets the loop go on to the operator check, BREAK ends the expression, CONTINUE moves to the
   * next token.
   */
  private static final int		_EXPRESSION_NOT_FOUND		= 0;
  private static final int		_EXPRESSION_BREAK			= 1;
  private static final int		_EXPRESSION_CONTINUE		= 2;

  private Tokenizer		aTokenizer;
  /**
   * When non-null, errors are collected here and parsing goes on; when null, handleError throws
   * instead.
   */
  private Vector		aErrorLog;
  /**
   * Cursor: the most recently placed node, from which getRoot reaches the tree root; nested
   * parseIt calls replace it and put it back on return.
   */
  private ExprNode 		aActNode;
  /**
   * Source text handed to every new node; setSource changes it for later parses.
   */
  private String 		sSrc;

  public ExprParser (Tokenizer aTokenizer, Vector aErrorLog, String sSrc)
  {
    this.aTokenizer = aTokenizer;
    this.aErrorLog = aErrorLog;
    this.sSrc = sSrc;
  }

  final void setSource(String sSrc)
  {
    this.sSrc = sSrc;
  }


  /**
   * Parses without bInsideBrackets, so OP_COMMA becomes an operator node and a comma list such as
   * call arguments stays in one tree.
   */
  public final ExprNode parseIt () throws ParserException
  {
    return parseIt( false );
  }

  /**
   * bInsideBrackets makes OP_COMMA end the expression. Returns the tree root, or null when
   * nothing was parsed or operands are missing. On a normal return aActNode is back to its value
   * on entry.
   */
  public final ExprNode parseIt (boolean bInsideBrackets)
	  throws ParserException
  {
	// Span of the latest token seen; after the loop it is the position reported for a trailing
	// operator.
	int 		nLastExprEndPos = 0;
	int 		nLastExprStartPos = 0;
	ExprNode 	aOldActNode;

    aOldActNode = aActNode;
	// Resets the line-end status that lastTokenWasEOL reads; it is reset again after each accepted
	// token.
	aTokenizer.clrStatusEOL();
    aActNode = null;

    Token aToken;

    // Tokens are only peeked here, and the check methods consume a token when they accept it, so a
    // keyword, bad token or closing operator that ends the expression stays in the stream for the
    // caller.
    while ( ( aToken = aTokenizer.peekToken() ) != null )
	{
	  nLastExprStartPos = aToken.getStartPos();
      nLastExprEndPos = aToken.getEndPos();

	  // Read before the token is handled and passed to checkForOperator, which in the
	  // compatibility mode ends the expression at some operators that follow a line end.
	  boolean bLastTokenWasEOL = lastTokenWasEOL();

	  int nTypeID = aToken.getType();

	  // tokens without meaning for the expression are skipped
	  if( nTypeID == Tokenizer.TT_BLANK ||
	      nTypeID == Tokenizer.TT_COMMENT )
	  {
		aTokenizer.readAndReleasePeekedToken();
		continue;
	  }

	  // The token is retyped through thisToIdentifier and its type is read again. Otherwise the
	  // TT_KEYWORD check below would end the expression on it.
	  if( nTypeID == Tokenizer.TT_KEYWORD &&
		  aToken.getID() == Tokenizer.KW_THIS )
	  {
		aTokenizer.thisToIdentifier( aToken );
		nTypeID = aToken.getType();
	  }

	  // Keywords and bad tokens end the expression without being consumed.
	  if( nTypeID == Tokenizer.TT_KEYWORD || nTypeID == Tokenizer.TT_BAD )
		break;

	  // Line ends are consumed and skipped, so an expression can go on over several lines.
	  if( nTypeID == Tokenizer.TT_EOL )
	  {
		aTokenizer.readAndReleasePeekedToken();
		continue;
	  }

	  // True when the tree is empty or the cursor operator still lacks operands, that is, where an
	  // operand is expected.
	  boolean bLastNodeEmptyOrNeedsOperand = isLastEmptyOrOperator();

	  if( bLastNodeEmptyOrNeedsOperand )
	  {
		int rc;
		// NOT_FOUND falls through to the operator check, so a prefix operator or an opening
		// parenthesis can stand where an operand is expected.
		rc = checkForTerm( nTypeID, aToken, nLastExprStartPos, nLastExprEndPos );
		if( rc == _EXPRESSION_BREAK )
		  break;
		else if( rc == _EXPRESSION_CONTINUE )
		{
		  aTokenizer.clrStatusEOL();
		  continue;
		}
	  }


	  // Reached after an operand with a token that is not an operator. For a b, the cursor is the
	  // term a, so the identifier b ends the expression and stays unread.
	  if( nTypeID != Tokenizer.TT_OPERATOR )
		break;

	  if( checkForOperator( aToken, nLastExprStartPos, nLastExprEndPos,
	    bLastTokenWasEOL, bInsideBrackets ) == _EXPRESSION_CONTINUE )
	  {
		aTokenizer.clrStatusEOL();
		continue;
	  }
	  else
		break;
    }

    // A trailing operator without its operand gives error JSE_EXPR_ENDED_WITH_OPERATOR and null.
    if( ( aActNode instanceof ExprOperator && ! (
		  ((ExprOperator) aActNode).hasCorrectOperands() ) )
        )
    {
	  // For a +, the cursor is the + node without its right operand. When errors are only logged,
	  // the caller gets null and can go on.
	  handleError( ParserException.JSE_EXPR_ENDED_WITH_OPERATOR, nLastExprStartPos, nLastExprEndPos );
	  aActNode = aOldActNode;
	  return null;
    }

    // The cursor may sit deep in the tree, so the root is found by walking up from it.
    ExprNode aExprTreeRoot = getExprTreeRoot();

    // Restored so that a recursive call leaves the caller's cursor untouched.
    aActNode = aOldActNode;

    return aExprTreeRoot;
  }

  /**
   * Passes the tokenizer to the cursor's releaseMem so tokens can be handed back, as ExprTerm
   * does, then drops the cursor.
   */
  public void releaseMem()
  {
	if( aActNode != null )
	  aActNode.releaseMem( aTokenizer );

	aActNode = null;
  }

  private final ExprNode getExprTreeRoot()
  {
	if( aActNode != null )
	{
	  return aActNode.getRoot();
	}
	return null;
  }

  /**
   * Reports an error at the given source span: it is logged when aErrorLog exists, so parsing
   * continues; otherwise it is thrown and the parse stops.
   */
  private final void handleError(int nErrorCode, int startPos,
								 int endPos)
			throws ParserException
  {
	ParserException aErrorTicket = new ParserException( nErrorCode, startPos, endPos );

    if( aErrorLog != null )
      aErrorLog.addElement( aErrorTicket );
    else
      throw aErrorTicket;
  }

  /**
   * Parses a nested expression with commas kept as operators. The cursor is put back here as well,
   * although parseIt already restores it on a normal return.
   */
  private final ExprNode recursiveParseCall() throws ParserException
  {
	ExprNode	aOldActNode;

	aOldActNode = aActNode;

	ExprNode aExprNode = parseIt();

	aActNode = aOldActNode;

	return aExprNode;
  }

  /**
   * Hangs aNewNode as the right child of the cursor operator and moves the cursor down to it, so
   * the next operand or operator attaches there.
   */
  private final void insertRightNode( ExprNode aNewNode )
											throws ParserException
  {
	aActNode.insertRightExpr( aNewNode );
	aNewNode.insertParent( aActNode );
	aActNode = aNewNode;
  }

  /**
   * Places an operand-like node. It starts the tree when the tree is empty and goes under an
   * operator cursor; otherwise it logs nErrorNr and returns BREAK, because a term may not follow a
   * term.
   */
  private final int insertRightNode_Check( ExprNode aNewNode,
							 int nErrorNr, int nExprStartPos, int nExprEndPos )
			throws ParserException
  {
	if( aActNode == null )
	{
	  aActNode = aNewNode;
	}
	else if( aActNode instanceof ExprOperator )
	  insertRightNode( aNewNode );
	else
	{
	  handleError( nErrorNr, nExprStartPos, nExprEndPos );
	  return _EXPRESSION_BREAK;
	}

	return _EXPRESSION_CONTINUE;
  }

  /**
   * Splices aNewNode in above the cursor. The cursor becomes its left operand, aNewNode takes the
   * cursor's place as the right child of the old parent when that parent is an operator, and
   * aNewNode becomes the new cursor.
   */
  private void insertLeftNode( ExprNode aNewNode ) throws ParserException
  {
	aNewNode.insertLeftExpr( aActNode );
	ExprNode aParentNode = aActNode.getParent();
	aNewNode.insertParent( aParentNode );
	if( aParentNode instanceof ExprOperator )
	  aParentNode.insertRightExpr( aNewNode );
	aActNode.insertParent( aNewNode );

	aActNode = aNewNode;
  }

  /**
   * Token types that form an operand on their own; for any other type checkForTerm returns
   * NOT_FOUND without consuming the token.
   */
  private boolean isValidTerm( int nTypeID )
  {
	boolean bIsValidTerm;

	switch( nTypeID )
	{
	  case Tokenizer.TT_IDENTIFIER:
	  case Tokenizer.TT_STRING1:
	  case Tokenizer.TT_STRING2:
	  case Tokenizer.TT_INTEGER:
	  case Tokenizer.TT_FLOAT:
	  case Tokenizer.TT_BOOLEAN:
	  case Tokenizer.TT_NULL:
	  case 9:
	  case 11:
		bIsValidTerm = true;
		break;
	  default:
		bIsValidTerm = false;
		break;
	}

	return( bIsValidTerm );
  }

  /**
   * Consumes the peeked term token and places it as an ExprTerm that carries the token's source
   * span.
   */
  private final int checkForTerm( int nTypeID, Token aToken,
								  int nExprStartPos, int nExprEndPos )
			throws ParserException
  {
	int rc = _EXPRESSION_NOT_FOUND;

	if( isValidTerm( nTypeID ) )
	{
	  Token aNewToken = aTokenizer.nextToken();

	  ExprTerm aExprTerm;
	  aExprTerm = new ExprTerm( aNewToken, nExprStartPos,
								nExprEndPos, sSrc );

	  rc = insertRightNode_Check( aExprTerm, ParserException.JSE_TERMCONST_NOT_ALLOWED_HERE,
	  								nExprStartPos, nExprEndPos );
	}
	return rc;
  }

  /**
   * Consumes the next token only if it is an operator with ID nToken. Otherwise it is left for the
   * caller.
   */
  private final boolean isNextTokenExpected( int nToken )
  {
	boolean bExpected = false;

	Token aNextToken = aTokenizer.peekToken();

	if( aNextToken != null )
	{
	  if( aNextToken.getType() == Tokenizer.TT_OPERATOR )
	  {
		if( aNextToken.getID() == nToken )
		{
		  bExpected = true;
		  aTokenizer.readAndReleasePeekedToken();
		}
	  }
	}

	return bExpected;
  }


  /**
   * Handles one operator token. Closing and separating operators end the expression and stay
   * unread; others are consumed and placed by role. A parenthesis where an operand is expected
   * opens a group. At the start, and after an operator that is neither postfix nor call/index,
   * only a prefix operator is accepted. Otherwise the operator is spliced in by precedence, and
   * operators 97, 106 and OP_PAREN_OPEN then parse an inner expression recursively and expect
   * their closing token.
   */
  private final int checkForOperator( Token aToken, int nExprStartPos,
							int nExprEndPos, boolean bHasEOLInFront,
							boolean bStopAtComma )
		throws ParserException
  {

	int		nOperatorID = aToken.getID();
	ExprOperator aExprOperator = null;

	// operators that end the current expression
	if(
		(bStopAtComma && nOperatorID == Tokenizer.OP_COMMA) ||

		nOperatorID == Tokenizer.OP_BLOCK_CLOSE ||
		nOperatorID == Tokenizer.OP_SEMICOLON ||

		nOperatorID == Tokenizer.OP_BLOCK_OPEN ||
		nOperatorID == Tokenizer.OP_PAREN_CLOSE ||
		nOperatorID == Tokenizer.OP_INDEX_CLOSE ||

		nOperatorID == Tokenizer.OP_COLON )
	  return _EXPRESSION_BREAK;

	// In the compatibility mode, operators 76 and 80 that follow a line end end the expression
	// before they are consumed, so they stay in the stream.
	if( NetscapeHacks.useNetscapeHacks() )
	{
	  if( bHasEOLInFront )
	  {
		switch( nOperatorID )
		{
		  case 76:
		  case 80:
			return _EXPRESSION_BREAK;
		  default:
		}
	  }
	}

	// The representation is taken before the token is released back to the tokenizer.
	String aOpRep = aToken.getRepresentation();
	aTokenizer.readAndReleasePeekedToken();

	// Where an operand is expected, OP_PAREN_OPEN opens a sub-expression. After an operand or a call/index
	// operator it is handled below as a call.
	if( nOperatorID == Tokenizer.OP_PAREN_OPEN &&
		( aActNode == null || ( aActNode instanceof ExprOperator &&
							  ! ((ExprOperator) aActNode).isCallOrIndexOperator() ) ) )
	{
	  // The group is parsed before it is placed. For (a+b)*c, the group becomes the root while the
	  // tree is still empty, and * is then spliced above it as a binary operator.
	  ExprSubExpr aExprSubExpr = new ExprSubExpr(
		recursiveParseCall(), nExprStartPos, nExprEndPos, sSrc );


	  int rc;
	  rc = insertRightNode_Check( aExprSubExpr, ParserException.JSE_PARENTHESES_NOT_ALLOWED_HERE, nExprStartPos, nExprEndPos );

	  // A missing closing OP_PAREN_CLOSE is logged, but the sub-expression is kept.
	  if( ! isNextTokenExpected( Tokenizer.OP_PAREN_CLOSE ) )
	  {
		handleError( ParserException.JSE_OPERATOR_NOT_ALLOWED_HERE, nExprStartPos, nExprEndPos );
	  }

	  return rc;
	}

	aExprOperator = new ExprOperator( nOperatorID, aOpRep,
									  nExprStartPos, nExprEndPos, sSrc );

	// At the start only a prefix operator may appear, as in -a; it gets UNARY_OP precedence and
	// becomes the cursor, and the next term hangs under it.
	if( aActNode == null )
	{

	  if( ! aExprOperator.isValidUnaryPreOperator() )
	  {
		handleError( ParserException.JSE_OPERATOR_STARTS_EXPRESSION, nExprStartPos, nExprEndPos );
		return _EXPRESSION_BREAK;
	  }
	  aExprOperator.setPrecedence( ExprOperator.UNARY_OP );
	  aActNode = aExprOperator;
	}

	else
	{
	  // An operator right after an operator cursor is rejected unless it is a prefix operator or
	  // the cursor is postfix or a call/index operator.
	  if( aActNode instanceof ExprOperator &&
		  ! aExprOperator.isValidUnaryPreOperator() &&
		  ! ( (ExprOperator) aActNode ).isValidUnaryPostOperator() &&
		  ! ( (ExprOperator) aActNode ).isCallOrIndexOperator() )
	  {
		handleError( ParserException.JSE_OPERATOR_NOT_ALLOWED_HERE, nExprStartPos, nExprEndPos );
		return _EXPRESSION_BREAK;
	  }

      else if(
		  aActNode instanceof ExprOperator &&
          aExprOperator.isValidUnaryPreOperator() &&
		  ! ((ExprOperator) aActNode).isValidUnaryPostOperator() &&
		  ! (((ExprOperator) aActNode).isCallOrIndexOperator()) )
	  {
		// A prefix operator that follows an operator cursor which is neither postfix nor
		// call/index hangs under it as its right operand.
		aExprOperator.setPrecedence( ExprOperator.UNARY_OP );
		insertRightNode( aExprOperator );
      }

	  else
	  {
		// Climbs from the cursor through parent operators while hasEqualLowerPrecedenceThan holds,
		// never past a conditional operator, and then splices the new operator in above the node
		// it reached.
		ExprNode aActParent = aActNode.getParent();
		while( aActParent != null && aActParent instanceof ExprOperator &&
			   ((ExprOperator) aActParent).
			   hasEqualLowerPrecedenceThan( aExprOperator ) &&
			   ! ((ExprOperator) aActParent).isConditionalOperator() )
		{
		  aActNode = aActParent;
		  aActParent = aActNode.getParent();
		}
		insertLeftNode( aExprOperator );


		// Operator 97 parses the next expression as its optional part and then requires OP_COLON;
		// a missing colon is logged, but the node is kept.
		if( nOperatorID == 97 )
		{
		  ExprNode 	aOldActNode;
		  aOldActNode = aActNode;

		  ExprNode aOptExpr = recursiveParseCall();

		  aActNode = aOldActNode;

		  aExprOperator.insertOptExpr( aOptExpr );
		  if( ! isNextTokenExpected( Tokenizer.OP_COLON ) )
		  {
			handleError( ParserException.JSE_OPERATOR_NOT_ALLOWED_HERE, nExprStartPos, nExprEndPos );
		  }

		}
		else if( nOperatorID == 106 )
		{
		  ExprNode 	aOldActNode;
		  aOldActNode = aActNode;

		  ExprNode aIndexExpr = recursiveParseCall();

		  // An empty or failed index adds no right operand; code generation reports it.
		  if( aIndexExpr != null )
			insertRightNode( aIndexExpr );

		  aActNode = aOldActNode;


		  if( ! isNextTokenExpected( Tokenizer.OP_INDEX_CLOSE ) )
		  {
			handleError( ParserException.JSE_OPERATOR_NOT_ALLOWED_HERE, nExprStartPos, nExprEndPos );
		  }
		}
		else if( nOperatorID == Tokenizer.OP_PAREN_OPEN )
		{
		  ExprNode 	aOldActNode;
		  aOldActNode = aActNode;

		  ExprNode aParamList = recursiveParseCall();

		  if( aParamList != null )
		  {
			insertRightNode( aParamList );
			aActNode = aOldActNode;
		  }


		  if( ! isNextTokenExpected( Tokenizer.OP_PAREN_CLOSE ) )
		  {
			handleError( ParserException.JSE_OPERATOR_NOT_ALLOWED_HERE, nExprStartPos, nExprEndPos );
		  }
		}
      }
	}

  	return _EXPRESSION_CONTINUE;
  }


  /**
   * True only in the compatibility mode while the tokenizer's line-end status is set; otherwise
   * line ends never change how operators are handled.
   */
  private final boolean lastTokenWasEOL()
  {
	if( NetscapeHacks.useNetscapeHacks() )
	{
	  if( aTokenizer.getStatusEOL() )
	  {
		return true;
	  }
	}

	return false;
  }

  /**
   * For a +, the cursor + lacks its right operand, so this is true and the next token is tried as
   * a term first.
   */
  private final boolean isLastEmptyOrOperator()
  {
	if( aActNode == null || ( aActNode instanceof ExprOperator &&
	  ! ((ExprOperator) aActNode).hasCorrectOperands() ) )
	{
	  return true;
	}

	return false;
  }

  /**
   * Debug dump of the given tree, or a note when the tree is null.
   */
  public void showExprTree( PrintStream aStream, ExprNode aExprTree )
  {
	aStream.println();
	aStream.println( "SHOW EXPR. TREE:" );
	aStream.println( "================" );
	if( aExprTree != null )
	{
	  aExprTree.showTotalTree( aStream );
	}
	else
	{
	  aStream.println( "Expression-Tree is empty !" );
	}
	aStream.println();
  }

  /**
   * Dumps the whole tree that the current cursor belongs to.
   */
  private void showExprTree( PrintStream aStream )
  {
	ExprNode aExprNode = getExprTreeRoot();

	showExprTree( aStream, aExprNode );
  }

}
