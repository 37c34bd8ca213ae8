/*
 * Parser and expression-parser failures, raised as exceptions that carry an integer code, a
 * message text and optionally source offsets and a source excerpt. Codes fall into two numbered
 * bands, expression errors from 1000 and statement-parser errors from 2000. Every public
 * constructor funnels into one private constructor, which passes the code up to JSException so
 * getError returns it. When no text is given, getMessageForID turns the code into an index into
 * one shared message array. The order of that array must match the numbering of both bands.
 */
package valnotia.js.base;

import valnotia.tokenizer.TokenPosition;

public class ParserException
				extends JSException {

	/**
	 * Each expression code is this base plus its position, and that position must equal the index
	 * of its message in aParserErrMsgArray, because lookup works by subtraction alone.
	 */
	public final static int JSE_EXPR_OFFSET = 1000;

	public final static int JSE_KEYWORD_IN_EXPRESSION
					= 0 + JSE_EXPR_OFFSET;
	public final static int JSE_CONST_NOT_ALLOWED_HERE
					= 1 + JSE_EXPR_OFFSET;
	public final static int JSE_TERM_NOT_ALLOWED_HERE
					= 2 + JSE_EXPR_OFFSET;
	public final static int JSE_OPERATOR_NOT_ALLOWED_HERE
					= 3 + JSE_EXPR_OFFSET;
	public final static int JSE_DEBUG_TOKEN_NOT_ALLOWED_HERE
					= 4 + JSE_EXPR_OFFSET;
	public final static int JSE_SPECIAL_CHAR_NOT_ALLOWED_HERE
					= 5 + JSE_EXPR_OFFSET;
	public final static int JSE_PAREN_CLOSE_NOT_ALLOWED_HERE
					= 6 + JSE_EXPR_OFFSET;
	public final static int JSE_ERROR_CREATING_EXPR_TREE
					= 7 + JSE_EXPR_OFFSET;
	public final static int JSE_EXPR_ENDED_WITH_OPERATOR
					= 8 + JSE_EXPR_OFFSET;
	public final static int JSE_TERMCONST_NOT_ALLOWED_HERE
					= 9 + JSE_EXPR_OFFSET;
	public final static int JSE_PARENTHESES_NOT_ALLOWED_HERE
					= 10 + JSE_EXPR_OFFSET;
	public final static int JSE_COND_SEL_NOT_ALLOWED_HERE
					= 11 + JSE_EXPR_OFFSET;
	public final static int JSE_INTERNAL_DEBUG
					= 12 + JSE_EXPR_OFFSET;
	public final static int JSE_OPERATOR_STARTS_EXPRESSION
					= 13 + JSE_EXPR_OFFSET;
	public final static int JSE_BAD_OPERATOR
					= 14 + JSE_EXPR_OFFSET;
	public final static int JSE_EMPTY_CONST
					= 15 + JSE_EXPR_OFFSET;
	public final static int JSE_LEFT_OPERAND_MISSING
					= 16 + JSE_EXPR_OFFSET;
	public final static int JSE_RIGHT_OPERAND_MISSING
					= 17 + JSE_EXPR_OFFSET;
	public final static int JSE_OPTIONAL_OPERAND_MISSING
					= 18 + JSE_EXPR_OFFSET;
	public final static int JSE_NO_L_VALUE
					= 19 + JSE_EXPR_OFFSET;
	public final static int JSE_UNEXPECTED_OPERAND
					= 20 + JSE_EXPR_OFFSET;
	public final static int JSE_BAD_TERM
					= 21 + JSE_EXPR_OFFSET;
	public final static int JSE_OPERATOR_EXPECTED
					= 22 + JSE_EXPR_OFFSET;
	public final static int JSE_ARRAY_NOT_ALLOWED_HERE
					= 23 + JSE_EXPR_OFFSET;
	public final static int JSE_UNEXPECTED_KEYWORD
					= 24 + JSE_EXPR_OFFSET;

	/**
	 * Upper bound of the expression band. getMessageForID treats any code between here and the
	 * parser band as unknown, so adding an expression code means moving this bound and inserting
	 * its message before the parser messages.
	 */
	public final static int JSE_EXPR_END      = JSE_UNEXPECTED_KEYWORD;
	/**
	 * Evaluates to 1024 - 1000 + 1 = 25, the number of expression messages, which is also the
	 * array index where the parser messages begin.
	 */
	public final static int JSE_EXPR_NO_OF_ERR
					= JSE_EXPR_END - JSE_EXPR_OFFSET + 1;

// - parser errors from 2000 to ...
	public final static int JSE_PARSER_OFFSET = 2000;
	/**
	 * Parser codes are numbered from JSE_PARSER_OFFSET in the same dense way as the expression
	 * band, with no gaps, so each one maps to a distinct array slot after the expression messages.
	 */
	public final static int JSE_MISSING_SEMICOLON
					= 0 + JSE_PARSER_OFFSET;
	public final static int JSE_STATEMENT_EXPECTED
					= 1 + JSE_PARSER_OFFSET;
	public final static int JSE_ELSE_WITHOUT_IF
					= 2 + JSE_PARSER_OFFSET;
	public final static int JSE_CONTINUE_NOT_IN_LOOP
					= 3 + JSE_PARSER_OFFSET;
	public final static int JSE_IDENTIFIER_IS_RESERVED_WORD
					= 4 + JSE_PARSER_OFFSET;
	public final static int JSE_BREAK_OUTSIDE_LOOP
					= 5 + JSE_PARSER_OFFSET;
	public final static int JSE_UNEXPECTED_EOS
					= 6 + JSE_PARSER_OFFSET;
	public final static int JSE_EXPRESSION_EXPECTED
					= 7 + JSE_PARSER_OFFSET;
	public final static int JSE_SEMICOLON_EXPECTED
					= 8 + JSE_PARSER_OFFSET;
	public final static int JSE_FCN_IN_FCN
					= 9 + JSE_PARSER_OFFSET;
	public final static int JSE_MISSING_FCN_NAME
					= 10 + JSE_PARSER_OFFSET;
	public final static int JSE_INTERNAL_ERROR
					= 11 + JSE_PARSER_OFFSET;
	public final static int JSE_MISSING_VAR_NAME
					= 12 + JSE_PARSER_OFFSET;
	public final static int JSE_BEGIN_BLOCK_REQUIRED
					= 13 + JSE_PARSER_OFFSET;
	public final static int JSE_NEW_REQUIRES_FCN_CALL
					= 14 + JSE_PARSER_OFFSET;
	public final static int JSE_EXPRESSION_REQUIRED
					= 15 + JSE_PARSER_OFFSET;
	public final static int JSE_INDEX_CLOSE_REQUIRED
					= 16 + JSE_PARSER_OFFSET;
	public final static int JSE_FCN_CALL_CLOSE_REQUIRED
					= 17 + JSE_PARSER_OFFSET;
	public final static int JSE_FCN_CALL_OPEN_EXPECTED
					= 18 + JSE_PARSER_OFFSET;
	public final static int JSE_END_OF_BLOCK_EXPECTED
					= 19 + JSE_PARSER_OFFSET;
	public final static int JSE_WHILE_EXPECTED
					= 20 + JSE_PARSER_OFFSET;
	public final static int JSE_BAD_JAVASCRIPT_VERSION
					= 21 + JSE_PARSER_OFFSET;
	public final static int JSE_NO_CASE_LABEL
					= 22 + JSE_PARSER_OFFSET;
	public final static int JSE_CASE_NOT_ALLOWED
					= 23 + JSE_PARSER_OFFSET;
	public final static int JSE_DEFAULT_NOT_ALLOWED
					= 24 + JSE_PARSER_OFFSET;
	public final static int JSE_BLOCK_END_NOT_ALLOWED
					= 25 + JSE_PARSER_OFFSET;
	public final static int JSE_RETURN_NOT_ALLOWED_HERE
					= 26 + JSE_PARSER_OFFSET;
	public final static int JSE_CONTINUE_NOT_ALLOWED_HERE
					= 27 + JSE_PARSER_OFFSET;
	public final static int JSE_UNKNOWN_LABEL
					= 28 + JSE_PARSER_OFFSET;
	public final static int JSE_LABEL_ALLREADY_DEFINED
					= 29 + JSE_PARSER_OFFSET;
	public final static int JSE_CONSTANT_EXPECTED
					= 30 + JSE_PARSER_OFFSET;
	public final static int JSE_TOMANY_DEFAULT
					= 31 + JSE_PARSER_OFFSET;
	public final static int JSE_SYNTAX_ERROR
					= 32 + JSE_PARSER_OFFSET;

	/**
	 * Upper bound of the parser band. A code above it gets the generic fallback text rather than
	 * an array entry, so this must move with any newly appended parser code.
	 */
	public final static int JSE_PARSER_END    = JSE_SYNTAX_ERROR;

	/**
	 * Default message texts, one per code, which are matched to their codes only by their position
	 * in aParserErrMsgArray and not by name.
	 */
	public final static String JSE_KEYWORD_IN_EXPRESSION_MSG
					= "keyword in expression";
	public final static String JSE_CONST_NOT_ALLOWED_HERE_MSG
					= "const. not allowed here";
	public final static String JSE_TERM_NOT_ALLOWED_HERE_MSG
					= "term not allowed here";
	public final static String JSE_OPERATOR_NOT_ALLOWED_HERE_MSG
					= "operator not allowed here";
	public final static String JSE_DEBUG_TOKEN_NOT_ALLOWED_HERE_MSG
					= "debug-token not allowed here";
	public final static String JSE_SPECIAL_CHAR_NOT_ALLOWED_HERE_MSG
					= "special char not allowed here";
	public final static String JSE_PAREN_CLOSE_NOT_ALLOWED_HERE_MSG
					= "close parenthes not allowed here";
	public final static String JSE_ERROR_CREATING_EXPR_TREE_MSG
					= "error creating expression tree";
	public final static String JSE_EXPR_ENDED_WITH_OPERATOR_MSG
					= "expression ended with an operator";
	public final static String JSE_TERMCONST_NOT_ALLOWED_HERE_MSG
					= "term or const. not allowed here";
	public final static String JSE_PARENTHESES_NOT_ALLOWED_HERE_MSG
					= "parentheses not allowed here";
	public final static String JSE_COND_SEL_NOT_ALLOWED_HERE_MSG
					= "conditional selector not allowed here";
	public final static String JSE_INTERNAL_DEBUG_MSG
					= "internal expression-parser debug statement";
	public final static String JSE_OPERATOR_STARTS_EXPRESSION_MSG
					= "operator can't start expression";
	public final static String JSE_BAD_OPERATOR_MSG
					= "bad operator found";
	public final static String JSE_EMPTY_CONST_MSG
					= "empty const not allowed here";
	public final static String JSE_LEFT_OPERAND_MISSING_MSG
					= "left operand missing";
	public final static String JSE_RIGHT_OPERAND_MISSING_MSG
					= "right operand missing";
	public final static String JSE_OPTIONAL_OPERAND_MISSING_MSG
					= "optional operand missing";
	public final static String JSE_NO_L_VALUE_MSG
					= "no valid l-value";
	public final static String JSE_UNEXPECTED_OPERAND_MSG
					= "unexpected operand";
	public final static String JSE_BAD_TERM_MSG
					= "bad term found";
	public final static String JSE_OPERATOR_EXPECTED_MSG
					= "operator expected";
	public final static String JSE_ARRAY_NOT_ALLOWED_HERE_MSG
					= "array not allowed here";
	public final static String JSE_UNEXPECTED_KEYWORD_MSG
					= "unexpected keyword ";
	public final static String JSE_MISSING_SEMICOLON_MSG
					= "missing semicolon before statement";
	public final static String JSE_STATEMENT_EXPECTED_MSG
					= "Statement expected";
	public final static String JSE_ELSE_WITHOUT_IF_MSG
					 = "Syntax Error: ELSE without IF";
	public final static String JSE_CONTINUE_NOT_IN_LOOP_MSG
					= "continue used outside a loop.";
	public final static String JSE_IDENTIFIER_IS_RESERVED_WORD_MSG
					= "Identifier is a reserved word";
	public final static String JSE_BREAK_OUTSIDE_LOOP_MSG
					= "break used outside a loop.";
	public final static String JSE_UNEXPECTED_EOS_MSG
					= "Unexpected End Of Script";
	public final static String JSE_EXPRESSION_EXPECTED_MSG
					= "Syntax Error: Expression expected";
	public final static String JSE_SEMICOLON_EXPECTED_MSG
					= "Syntax Error: ; expected";
	public final static String JSE_FCN_IN_FCN_MSG
					= "Syntax Error: FUNCTION in FUNCTION!";
	public final static String JSE_MISSING_FCN_NAME_MSG
					= "missing function name";
	public final static String JSE_INTERNAL_ERROR_MSG
					= "Internal Error!";
	public final static String JSE_MISSING_VAR_NAME_MSG
					= "missing variable name";
	public final static String JSE_BEGIN_BLOCK_REQUIRED_MSG
					= "{ required";
	public final static String JSE_NEW_REQUIRES_FCN_CALL_MSG
					= "new requires Function Call";
	public final static String JSE_EXPRESSION_REQUIRED_MSG
					= "Expression required";
	public final static String JSE_INDEX_CLOSE_REQUIRED_MSG
					= "] required";
	public final static String JSE_FCN_CALL_CLOSE_REQUIRED_MSG
					= ") required";
	public final static String JSE_FCN_CALL_OPEN_EXPECTED_MSG
					= "( expected";
	public final static String JSE_END_OF_BLOCK_EXPECTED_MSG
					= "} expected";
	public final static String JSE_WHILE_EXPECTED_MSG
					= "while expected";
	public final static String JSE_BAD_JAVASCRIPT_VERSION_MSG
					= "bad version of JavaScript";
	public final static String JSE_NO_CASE_LABEL_MSG
					= "no case label found";
	public final static String JSE_CASE_NOT_ALLOWED_MSG
					= "case not allowed here";
	public final static String JSE_DEFAULT_NOT_ALLOWED_MSG
					= "default not allowed here";
	public final static String JSE_BLOCK_END_NOT_ALLOWED_MSG
					= "} not allowed here";
	public final static String JSE_RETURN_NOT_ALLOWED_HERE_MSG
					= "";
	public final static String JSE_CONTINUE_NOT_ALLOWED_HERE_MSG
					= "invalid continue";
	public final static String JSE_UNKNOWN_LABEL_MSG
					= "unknown label";
	public final static String JSE_LABEL_ALLREADY_DEFINED_MSG
					= "label allready defined";
	public final static String JSE_CONSTANT_EXPECTED_MSG
					= "constant expression expected";
	public final static String JSE_TOMANY_DEFAULT_MSG
					= "more than one default-statement in switch";
	public final static String JSE_SYNTAX_ERROR_MSG
					= "Syntax Error";

	/**
	 * Indexes 0 to 24 hold the 25 expression messages in code order, and 25 to 57 hold the 33
	 * parser messages. Dropping, swapping or inserting an entry out of place shifts every later
	 * message onto the wrong code without any error being raised.
	 */
	private final static String [] aParserErrMsgArray = {
		JSE_KEYWORD_IN_EXPRESSION_MSG,
		JSE_CONST_NOT_ALLOWED_HERE_MSG,
		JSE_TERM_NOT_ALLOWED_HERE_MSG,
		JSE_OPERATOR_NOT_ALLOWED_HERE_MSG,
		JSE_DEBUG_TOKEN_NOT_ALLOWED_HERE_MSG,
		JSE_SPECIAL_CHAR_NOT_ALLOWED_HERE_MSG,
		JSE_PAREN_CLOSE_NOT_ALLOWED_HERE_MSG,
		JSE_ERROR_CREATING_EXPR_TREE_MSG,
		JSE_EXPR_ENDED_WITH_OPERATOR_MSG,
		JSE_TERMCONST_NOT_ALLOWED_HERE_MSG,
		JSE_PARENTHESES_NOT_ALLOWED_HERE_MSG,
		JSE_COND_SEL_NOT_ALLOWED_HERE_MSG,
		JSE_INTERNAL_DEBUG_MSG,
		JSE_OPERATOR_STARTS_EXPRESSION_MSG,
		JSE_BAD_OPERATOR_MSG,
		JSE_EMPTY_CONST_MSG,
		JSE_LEFT_OPERAND_MISSING_MSG,
		JSE_RIGHT_OPERAND_MISSING_MSG,
		JSE_OPTIONAL_OPERAND_MISSING_MSG,
		JSE_NO_L_VALUE_MSG,
		JSE_UNEXPECTED_OPERAND_MSG,
		JSE_BAD_TERM_MSG,
		JSE_OPERATOR_EXPECTED_MSG,
		JSE_ARRAY_NOT_ALLOWED_HERE_MSG,
		JSE_UNEXPECTED_KEYWORD_MSG,
		JSE_MISSING_SEMICOLON_MSG,
		JSE_STATEMENT_EXPECTED_MSG,
		JSE_ELSE_WITHOUT_IF_MSG,
		JSE_CONTINUE_NOT_IN_LOOP_MSG,
	  JSE_IDENTIFIER_IS_RESERVED_WORD_MSG,
		JSE_BREAK_OUTSIDE_LOOP_MSG,
		JSE_UNEXPECTED_EOS_MSG,
		JSE_EXPRESSION_EXPECTED_MSG,
		JSE_SEMICOLON_EXPECTED_MSG,
		JSE_FCN_IN_FCN_MSG,
		JSE_MISSING_FCN_NAME_MSG,
		JSE_INTERNAL_ERROR_MSG,
		JSE_MISSING_VAR_NAME_MSG,
		JSE_BEGIN_BLOCK_REQUIRED_MSG,
		JSE_NEW_REQUIRES_FCN_CALL_MSG,
		JSE_EXPRESSION_REQUIRED_MSG,
		JSE_INDEX_CLOSE_REQUIRED_MSG,
		JSE_FCN_CALL_CLOSE_REQUIRED_MSG,
		JSE_FCN_CALL_OPEN_EXPECTED_MSG,
		JSE_END_OF_BLOCK_EXPECTED_MSG,
		JSE_WHILE_EXPECTED_MSG,
		JSE_BAD_JAVASCRIPT_VERSION_MSG,
		JSE_NO_CASE_LABEL_MSG,
		JSE_CASE_NOT_ALLOWED_MSG,
		JSE_DEFAULT_NOT_ALLOWED_MSG,
		JSE_BLOCK_END_NOT_ALLOWED_MSG,
		JSE_RETURN_NOT_ALLOWED_HERE_MSG,
		JSE_CONTINUE_NOT_ALLOWED_HERE_MSG,
		JSE_UNKNOWN_LABEL_MSG,
		JSE_LABEL_ALLREADY_DEFINED_MSG,
		JSE_CONSTANT_EXPECTED_MSG,
		JSE_TOMANY_DEFAULT_MSG,
		JSE_SYNTAX_ERROR_MSG
	};

	/**
	 * Uses the looked-up default text and records no position, offsets or source excerpt, so the
	 * offsets read as 0.
	 */
	public ParserException(int nErrorID) {
	  this(nErrorID, getMessageForID(nErrorID), null, 0, 0, null);
	}

	/**
	 * A null text is not stored. It is replaced with the default for the code, which keeps
	 * getMessage from returning null.
	 */
	public ParserException(int nErrorID, String sMsg) {
		this(nErrorID, (sMsg != null) ? sMsg : getMessageForID(nErrorID), null, 0, 0, null);
	}

	/**
	 * The token position is kept, but the start and end offsets stay 0, so callers relying on
	 * getStartPos should use an offset constructor instead.
	 */
	public ParserException(int nErrorID, TokenPosition aPosition) {
	  this(nErrorID, getMessageForID(nErrorID), aPosition, 0, 0, null);
	}

	/**
	 * Records the start and end offsets as given, without checking their order or range.
	 * getSourceCode then yields an empty string.
	 */
	public ParserException(int nErrorID, int iStartPos, int iEndPos) {
	  this(nErrorID, getMessageForID(nErrorID), null, iStartPos, iEndPos, null);
	}

	/**
	 * Same as the offset form but also keeps a source excerpt, which getSourceCode returns as it
	 * was passed.
	 */
	public ParserException(int nErrorID, int iStartPos, int iEndPos, String sSrcToErr) {
	  this(nErrorID, getMessageForID(nErrorID), null, iStartPos, iEndPos, sSrcToErr);
	}

	/**
	 * Passes the code to JSException first, so getError reflects it, then stores the rest
	 * verbatim. For the public paths the text is never null, since getMessageForID always returns
	 * a string.
	 */
	private ParserException(int nErrorID, String sMsg, TokenPosition aTokPos, int iStart, int iEnd, String sSrcToErr) {
		super(nErrorID);
		this.sMsg = sMsg;
		this.aTokPos = aTokPos;
		iStartPos = iStart;
		iEndPos = iEnd;
		this.sSrcToErr = sSrcToErr;
	}

	/**
	 * The caller's text, or the text looked up for the code when none was given.
	 */
	public String getMessage() {
	  return sMsg;
	}

	/**
	 * Maps a code to its default text in two steps: parser-band codes first, then expression-band
	 * codes. Anything else, such as JSE_BAD_OPERAND_FOR_ARITH_OP (101) or 1500, falls through to
	 * the generic text.
	 */
	protected static String getMessageForID(int nErrorID) {
	 	// The parser band is tested first. Its codes need the extra shift by JSE_EXPR_NO_OF_ERR,
	 	// while expression codes index the array directly.
	 	if (nErrorID < JSE_PARSER_OFFSET  ||  nErrorID > JSE_PARSER_END) {
		  if (nErrorID < JSE_EXPR_OFFSET  ||  nErrorID > JSE_EXPR_END)
			  return new String("no message for this error");
			else
		    return aParserErrMsgArray[nErrorID - JSE_EXPR_OFFSET];
		}
	  // Example: JSE_CONTINUE_NOT_IN_LOOP is 2003, giving 2003 - 2000 + 25 = 28, the "continue
	  // used outside a loop." entry. JSE_SYNTAX_ERROR, 2032, lands on 57, the last slot.
	  return aParserErrMsgArray[nErrorID - JSE_PARSER_OFFSET + JSE_EXPR_NO_OF_ERR];
	}

  /**
   * Zero unless the exception was built with one of the offset constructors.
   */
  public int getStartPos() {
      return iStartPos;
  }

  public int getEndPos() {
      return iEndPos;
  }

  /**
   * Returns an empty string rather than null when no excerpt was supplied, so callers can
   * concatenate or measure it without a null check.
   */
  public String getSourceCode() {
		if (sSrcToErr != null)
    	return sSrcToErr;
		return "";
	}


	/**
	 * Holds either the caller's non-null text or the looked-up default, so it is never null once a
	 * constructor has run.
	 */
	private String sMsg;
	private TokenPosition aTokPos;
  /**
   * Start and end offsets are stored exactly as passed, and both default to 0 when the constructor
   * takes none.
   */
  private int iStartPos;
  private int iEndPos;
  private String sSrcToErr;
}
