/*
 * Represents one operator node in a parsed expression tree, holding up to three child nodes, and
 * turns that subtree into interpreter opcodes on a CodeBlock. The token id given at construction
 * sets the precedence level, the opcode taken from a static token-to-opcode table, and the branch
 * genCode follows. genCode recurses into children through genCodeForNode, passing flags for a
 * reference, a wanted result, or call arguments. Assignments and increments write through
 * genLValueCodeForNode and then push the register when a result is wanted. The lvalue and parent
 * checks walk the tree through getLeftExpr and getParent, so they see only the links already set
 * when genCode runs.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

public class ExprOperator extends ExprNode
{
	/**
	 * Left operand; also the operand of a postfix operator and the callee of a call. The lvalue
	 * walk and getParamCount descend through this side.
	 */
	private ExprNode lExpr;
	/**
	 * Right operand; also the operand of a prefix operator, the argument tree of a call, and the
	 * branch taken when a conditional's test is false.
	 */
	private ExprNode rExpr;
	/**
	 * Third operand, which only the conditional id 97 requires (see hasCorrectOperands); it is the
	 * branch taken when the test is true.
	 */
	private ExprNode optExpr;

	/**
	 * Token id that selects every behavior of this node, compared against literal ids and
	 * Tokenizer constants throughout.
	 */
	private int nOpId;

	/**
	 * Precedence level from calculatePrecedence, 0 for ids it does not list; setPrecedence may
	 * overwrite it after construction.
	 */
	private int nOpPrec;
	private String sOpStrg;

	public static final int ARRAY_CALL_OP  =1;
	/**
	 * Element access shares level 1 with call and index, so these bind equally tight.
	 */
	public static final int ELEM_OP        =ARRAY_CALL_OP;
	public static final int UNARY_OP       =3;
	public static final int MULTDIV_OP     =4;
	public static final int ADDSUB_OP      =5;
	public static final int BITSHIFT_OP    =6;
	public static final int GREATERLESS_OP =7;
	public static final int EQUAL_OP       =8;
	public static final int BIT_AND_OP     =9;
	public static final int BIT_XOR_OP     =10;
	public static final int BIT_OR_OP      =11;
	public static final int LOGICAL_AND_OP =12;
	public static final int LOGICAL_OR_OP  =13;
	public static final int CONDITIONAL_OP =14;
	public static final int ASSIGNMENT_OP  =15;
	public static final int COMMA_OP       =16;

	/**
	 * Indexed by token id, so any id used as an index must be below 113. Slots never assigned stay
	 * 0, and the compound-assignment slots are INVALID because genCode picks their opcodes in its
	 * own switch.
	 */
	private static byte[] aTIDtoPCodes;
	private static byte INVALID=-1;

	// Token-Id -> P-Code
	static
	{
		aTIDtoPCodes=new byte[113];

		aTIDtoPCodes[12]=Ip.P_DELETE;
		aTIDtoPCodes[32]=Ip.P_NEW;
		aTIDtoPCodes[48]=Ip.P_TYPEOF;
		aTIDtoPCodes[64]=Ip.P_LOG_NOT;
		aTIDtoPCodes[65]=Ip.P_NE;
		aTIDtoPCodes[66]=Ip.P_MOD;
		aTIDtoPCodes[67]=INVALID;
		aTIDtoPCodes[68]=Ip.P_BIT_AND;
		aTIDtoPCodes[69]=Ip.P_LOG_AND;
		aTIDtoPCodes[70]=INVALID;
		aTIDtoPCodes[71]=INVALID;
		aTIDtoPCodes[72]=INVALID;
		aTIDtoPCodes[73]=Ip.P_MUL;
		aTIDtoPCodes[74]=INVALID;
		aTIDtoPCodes[75]=Ip.P_PLUS;
		aTIDtoPCodes[76]=Ip.P_POST_INC;
		aTIDtoPCodes[77]=INVALID;
		aTIDtoPCodes[78]=INVALID;
		aTIDtoPCodes[79]=Ip.P_MINUS;
		aTIDtoPCodes[80]=Ip.P_POST_DEC;
		aTIDtoPCodes[81]=INVALID;
		aTIDtoPCodes[82]=Ip.P_DIV;
		aTIDtoPCodes[83]=INVALID;
		aTIDtoPCodes[84]=INVALID;
		aTIDtoPCodes[85]=Ip.P_LT;
		aTIDtoPCodes[86]=Ip.P_LSHIFT;
		aTIDtoPCodes[87]=INVALID;
		aTIDtoPCodes[88]=Ip.P_LE;
		aTIDtoPCodes[89]=INVALID;
		aTIDtoPCodes[90]=Ip.P_EQ;
		aTIDtoPCodes[91]=Ip.P_GT;
		aTIDtoPCodes[92]=Ip.P_RSHIFT;
		aTIDtoPCodes[93]=INVALID;
		aTIDtoPCodes[94]=Ip.P_RSHIFT_Z;
		aTIDtoPCodes[95]=INVALID;
		aTIDtoPCodes[96]=Ip.P_GE;
		aTIDtoPCodes[97]=INVALID;
		aTIDtoPCodes[98]=Ip.P_BIT_XOR;
		aTIDtoPCodes[99]=INVALID;
		aTIDtoPCodes[100]=Ip.P_BIT_OR;
		aTIDtoPCodes[101]=INVALID;
		aTIDtoPCodes[102]=Ip.P_LOG_OR;
		aTIDtoPCodes[103]=Ip.P_BIT_NOT;
		aTIDtoPCodes[104]=INVALID;
		aTIDtoPCodes[105]=INVALID;
		aTIDtoPCodes[106]=INVALID;
		aTIDtoPCodes[107]=INVALID;
		aTIDtoPCodes[108]=INVALID;
		aTIDtoPCodes[109]=INVALID;
	}
	
	/**
	 * Precedence is computed once here from the id; the node starts with no children and no opcode
	 * table lookup yet.
	 */
	public ExprOperator(int nOpId, String sOpStrg, int nStart, int nEnd, String sSource)
	{
		super(null, nStart, nEnd, sSource);
		this.sOpStrg=sOpStrg;
		this.nOpId=nOpId;

		nOpPrec=calculatePrecedence(this.nOpId);
	}


	/**
	 * Passes the tokenizer down to each child that is present, so the whole subtree below this
	 * node is visited.
	 */
	protected void releaseMem(Tokenizer aTokenizer)
	{
		if (lExpr!=null) lExpr.releaseMem(aTokenizer);
		if (rExpr!=null) rExpr.releaseMem(aTokenizer);
		if (optExpr!=null) optExpr.releaseMem(aTokenizer);
	}

	public final int getOpId() { return nOpId; }
	public final int getPrecedence() { return nOpPrec; }
	public final void setPrecedence(int nNewOpPrec) {nOpPrec=nNewOpPrec;}


	/** vergleicht, ob diese Instanz eine niedrigere Prezedenz hat
	  als der übergebene Operator. ACHTUNG: (niedriger) bedeutet, daß die
	  Zahlenwerte nicht niedrig (also 2) sind, das geht von hoch nach tief
	  also ++ hat Prezedenz (3) und +- (5), dann hat ++ eine niedrigere Prezedenz
	  (nicht-numerisch)
	  */
	public final boolean hasLowerPrecedenceThan(ExprOperator aComparee)
	{
		// Two assignment operators count as lower, unlike any other pair of equal levels, which
		// count as not lower. Example: multiply (4) against add (5) gives 4 < 5, so true; add
		// against add gives false.
		if (nOpPrec==ASSIGNMENT_OP && aComparee.nOpPrec==ASSIGNMENT_OP)
			return true;
		if (nOpPrec>=aComparee.nOpPrec)
			return false;
		else
			return true;
	}

	public final boolean hasEqualLowerPrecedenceThan(ExprOperator aComparee)
	{
		// Same comparison but true on equal levels, except that two assignments give false here,
		// the reverse of hasLowerPrecedenceThan.
		if (nOpPrec==ASSIGNMENT_OP && aComparee.nOpPrec==ASSIGNMENT_OP)
			return false;
		if (nOpPrec>aComparee.nOpPrec)
			return false;
		else
			return true;
	}


	public boolean isConstant()
	{
		// True only when every child that is present is constant; a node with no children at all
		// counts as constant.
		boolean bIsConst;
		bIsConst=true;

		if (bIsConst && (lExpr==null || lExpr.isConstant()))
			bIsConst=true;
		else
			bIsConst=false;

		if (bIsConst && (rExpr==null || rExpr.isConstant()))
			bIsConst=true;
		else
			bIsConst=false;

		if (bIsConst && (optExpr==null || optExpr.isConstant()))
			bIsConst=true;
		else
			bIsConst=false;

		return bIsConst;
	}

	public boolean isLValue() { return checkForLValue(this); }
	
	public final boolean isConditionalOperator()
	{
		// Same two ids that calculatePrecedence places at CONDITIONAL_OP.
		if ( nOpId==97 || nOpId==84 )
			return true;
		else
			return false;
	}
	
	public final boolean isAssignmentOperator()
	{
		// Same twelve ids that calculatePrecedence places at ASSIGNMENT_OP: id 89 for plain
		// assignment plus the eleven compound ids genCode maps to arithmetic opcodes.
		if ( nOpId==89 ||
			 nOpId==99 ||
			 nOpId==101 ||
			 nOpId==70 ||
			 nOpId==95 ||
			 nOpId==93 ||
			 nOpId==87 ||
			 nOpId==81 ||
			 nOpId==77 ||
			 nOpId==67 ||
			 nOpId==74 ||
		     nOpId==83 )
			return true;
		else
			return false;
	}					  
		
	public final boolean isElemOperator()
	{
		if ( nOpId==109 )
			return true;
		else
			return false;
	}					  
	
	/**
	 * True unless the callee is an index or element operator; the call case uses this to choose
	 * between pushing null and pushing the register.
	 */
	private final boolean isSingleCall()
	{
		boolean bSingle;
		bSingle=true;
		if (lExpr!=null && lExpr instanceof ExprOperator)
		{
			ExprOperator aExprOper;
			aExprOper=(ExprOperator)lExpr;
			if (aExprOper.isIndexOperator() || aExprOper.isElemOperator())
				bSingle=false;
		}
		return bSingle;
	}					  
	
	public final boolean isCallOperator()
	{
		if ( nOpId==Tokenizer.OP_PAREN_OPEN )
			return true;
		else
			return false;
	}					  
	
	public final boolean isCallOrIndexOperator()
	{
		// Same two ids that calculatePrecedence places at ARRAY_CALL_OP.
		if ( nOpId==106 || nOpId==71 )
			return true;
		else
			return false;
	}					  
	
	public final boolean isCommaOperator()
	{
		if ( nOpId==Tokenizer.OP_COMMA )
			return true;
		else
			return false;
	}					  
	
	private final boolean isNewOperator()
	{
		if ( nOpId==Tokenizer.KW_NEW )
			return true;
		else
			return false;
	}					  
	
	/**
	 * False when the direct parent is a call. Otherwise climbs while each ancestor is a call or
	 * index operator: reaching the root gives true, any other ancestor gives false. With no parent
	 * at all the result is true.
	 */
	private final boolean hasNoParentOtherThanCallOrIndex()
	{
		boolean bNoParent;
		bNoParent=true;

		ExprNode aParent;
		aParent=getParent();

		// The direct-parent test runs first because a call parent would otherwise pass the loop
		// below.
		if (aParent!=null && aParent instanceof ExprOperator
				&& ((ExprOperator)aParent).isCallOperator() )
		{
			bNoParent=false;
		}
		else
		{
			while (aParent!=null)
			{
				if ( (aParent instanceof ExprOperator) &&
					 ((ExprOperator)aParent).isCallOrIndexOperator() )
					aParent=aParent.getParent();
				else
				{
					bNoParent=false;
					break;
				}
			}
		}
		return bNoParent;
	}					  
	

	public final boolean isIndexOperator()
	{
		if ( nOpId==106 )
			return true;
		else
			return false;
	}					 
		
	public final boolean isValidUnaryPostOperator()
	{
		if (nOpId==76 || nOpId==80 )
			return true;
		else
			return false;
	}

	public final boolean isValidUnaryPreOperator()
	{
		// Includes 75 and 79, which genCode treats as unary only when just the right operand is
		// set.
		if (nOpId==76 || nOpId==80 || nOpId==103 || nOpId==64
				|| nOpId==75 || nOpId==79 || nOpId==48
				|| nOpId==32 || nOpId==12)
			return true;
		else
			return false;
	}

	public final boolean isUnaryPreOperatorWithOperand()
	{
		if (isValidUnaryPreOperator() && rExpr!=null && lExpr==null)
			return true;
		else
			return false;
	}

	public final boolean isUnaryPostOperatorWithOperand()
	{
		if (isValidUnaryPreOperator() && lExpr!=null && rExpr==null)
			return true;
		else
			return false;
	}

	/**
	 * A conditional needs all three children; any other node passes with both sides set, with one
	 * side that fits its prefix or postfix form, or as a call or index with any children.
	 */
	public boolean hasCorrectOperands()
	{
		if (nOpId==97)
		{
			if (lExpr!=null && rExpr!=null && optExpr!=null)
				return true;
			else
				return false;
		}
		else if (lExpr!=null && rExpr!=null)
			return true;
		else if (isValidUnaryPostOperator() && lExpr!=null)
			return true;
		else if (isValidUnaryPreOperator() && rExpr!=null)
			return true;
		else if (isCallOrIndexOperator())
			return true;
		return false;
	}



	public ExprNode getLeftExpr() { return lExpr; }
	public ExprNode getRightExpr() { return rExpr; }
	public ExprNode getOptExpr() { return optExpr; }
	public void insertLeftExpr(ExprNode aExpr) { lExpr=aExpr; }
	public void insertRightExpr(ExprNode aExpr) { rExpr=aExpr; }
	public void insertOptExpr(ExprNode aExpr) { optExpr=aExpr; }


	public void genCode(CodeBlock aBlock, CodeGenParam aParam,
						boolean bRef, boolean bResult, boolean bIsCallArg)
			throws ParserException
	{
		boolean bIsHandled;
		bIsHandled=false;
		boolean bIsPre;
		bIsPre=false;

		// Delete: the operand must pass the lvalue walk, is generated without a result, and
		// P_DELETE follows; a null is pushed only when the caller wants a value.
		if (nOpId==Tokenizer.KW_DELETE)
		{
			if ( checkLValueForPreOpNode() )
			{
				genCodeForNode(aBlock, aParam, false, false, false, 
							   rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
				aBlock.genNoParamCode(Ip.P_DELETE);
				if (bResult)
				{
					aBlock.genPushNull();
				}
			}
			else
				handleError(ParserException.JSE_NO_L_VALUE);
			return ;
		}
		
		// P_NEW must come before the operand, so the operand's code builds on it.
		if (nOpId==Tokenizer.KW_NEW)
		{
			aBlock.genNoParamCode(Ip.P_NEW); 	// erstelle leeres Objekt auf stack
			genCodeForNode(aBlock, aParam, false, true, false, 
						   rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
			// Only a plain operand gets the argument-less P_NEW_CALL here; when the operand is a
			// call, the call case sees this new as its parent and emits P_NEW_CALL with the real argument
			// count instead.
			if (rExpr instanceof ExprOperator==false ||
					(((ExprOperator)rExpr).isCallOperator()==false) )
				aBlock.genIntParamCode(Ip.P_NEW_CALL, 0);	// new ohne Argumentliste
			if (bResult==false)
				aBlock.genNoParamCode(Ip.P_POP);
			return ;
		}

		// unaere Operatoren
		switch (nOpId)
		{
		case 48: case 64: case 103:
			if ( isUnaryPreOperatorWithOperand() )
			{
				bIsPre=true;
				bIsHandled=true;
			}
			else
				handleError(ParserException.JSE_UNEXPECTED_OPERAND);
			break;

		case 75: case 79:
			if ( isUnaryPreOperatorWithOperand() )
			{
				bIsPre=true;
				bIsHandled=true;
			}
			break;

		case 76: case 80:
			if ( isUnaryPreOperatorWithOperand() )
			{
				if ( checkLValueForPreOpNode() )
				{
					bIsPre=true;
					bIsHandled=true;
				}
				else
					handleError(ParserException.JSE_NO_L_VALUE);
			}
			if ( isUnaryPostOperatorWithOperand() )
			{
				if ( checkLValueForPostOpNode() )
				{
					bIsPre=false;
					bIsHandled=true;
				}
				else
					handleError(ParserException.JSE_NO_L_VALUE); 
			}
			break;
		}

		if (bIsHandled)
		{
			// Plain unary operators need the operand's value, while increment and decrement pass
			// bRef and ask no result, because their opcode writes back and the value comes from
			// the register.
			if ( nOpId!=76 && nOpId!=80 )
				genCodeForPreOpNode(aBlock, aParam, false, true);
			else if ( bIsPre )
				genCodeForPreOpNode(aBlock, aParam, bRef, false);
			else
				genCodeForPostOpNode(aBlock, aParam, bRef, false);

			// korrekten Code fuer operator raussuchen
			byte nExeCode;
			// The increment and decrement ids map to different opcodes by position, and 75 and 79
			// to unary opcodes instead of the binary ones in the table, so they are picked here
			// before falling back to the table.
			if ( nOpId==75 )
				nExeCode=Ip.P_UNARY_PLUS;
			else if ( nOpId==79 )
				nExeCode=Ip.P_UNARY_MINUS;
			else if ( nOpId==76 )
				nExeCode= bIsPre ? Ip.P_PRE_INC : Ip.P_POST_INC;
			else if ( nOpId==80 )
				nExeCode= bIsPre ? Ip.P_PRE_DEC : Ip.P_POST_DEC;
			else
				nExeCode=aTIDtoPCodes[nOpId];
				
			aBlock.genNoParamCode(nExeCode);

			// Plain unary opcodes leave a value to drop when unused; increment and decrement leave
			// none, so they push the register only when a result is wanted.
			if ( bResult==false && nOpId!=76 && nOpId!=80 )
				aBlock.genNoParamCode(Ip.P_POP);
			if ( bResult && (nOpId==76 || nOpId==80) )
				aBlock.genNoParamCode(Ip.P_PUSH_REG);
		}
		else
		{
			switch (nOpId)
			{
				case 106:
					// Index: both sides are generated as values, then P_INDEX; P_GET_VALUE follows
					// when a result is wanted, or with a P_POP when unused at the top of a call or
					// index chain.
					genCodeForTwoNodes(aBlock, aParam, false, true, false);
					aBlock.genNoParamCode(Ip.P_INDEX);
					if ( bResult==false && hasNoParentOtherThanCallOrIndex())
					{
						aBlock.genNoParamCode(Ip.P_GET_VALUE);
						aBlock.genNoParamCode(Ip.P_POP);
					}
					if ( bResult )
						aBlock.genNoParamCode(Ip.P_GET_VALUE);
					break;

				case Tokenizer.OP_ASSIGN:
					// Assignment generates the value first, then stores it through the target;
					// P_PUSH_REG supplies the expression's value when wanted.
					genCodeForNode(aBlock, aParam, false, true, false, 
								   rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
					genLValueCodeForNode(aBlock, aParam, lExpr, ParserException.JSE_NO_L_VALUE);
					if (bResult)
						aBlock.genNoParamCode(Ip.P_PUSH_REG);
					break;

				case 109:
					// A parenthesized right side is reported as an error before code is still
					// generated for both sides.
					if (rExpr instanceof ExprSubExpr)
					{
						handleError(ParserException.JSE_PARENTHESES_NOT_ALLOWED_HERE);
					}
					// The object is always generated with a result; the right side gets the
					// caller's flags, so the member access yields what the caller asked for.
					genCodeForNode(aBlock, aParam, bRef, true, false,
						lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
					genCodeForNode(aBlock, aParam, bRef, bResult, false,
						rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
					break;

				// Inside a call's arguments both sides are kept, one value per argument, to match
				// getParamCount. Elsewhere the left side's value is dropped before the right side runs.
				case Tokenizer.OP_COMMA:
					if (bIsCallArg)
					{
						genCodeForTwoNodes(aBlock, aParam, false, true,
							bIsCallArg );
					}
					else
					{
						genCodeForNode(aBlock, aParam, false, true, bIsCallArg,
							lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
						aBlock.genNoParamCode(Ip.P_POP);
						genCodeForNode(aBlock, aParam, false, true, bIsCallArg,
							rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
						if (bResult==false)
							aBlock.genNoParamCode(Ip.P_POP);
					}

					break;

				// The callee is generated without a result. What comes next depends on the parent:
				// under new nothing is pushed and P_NEW_CALL is used, a callee reached through index or
				// element access gets P_PUSH_REG, and any other callee gets a pushed null.
				case Tokenizer.OP_PAREN_OPEN:
				{
					int nArgCnt;
					byte nCallType;
					boolean bIsNew;
					bIsNew=false;

					nArgCnt=0;

					// Passing false for the result means nothing is left for a P_POP; the parent
					// check that follows decides what is pushed in its place.
					genCodeForNode(aBlock, aParam, false, false, false,
						lExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
					ExprNode aParent;
					aParent=getParent();
					if ( aParent!=null && aParent instanceof ExprOperator
							&& ((ExprOperator)aParent).isNewOperator() )
					{
						bIsNew=true;
					}					
					else if ( isSingleCall() )
					{
						aBlock.genPushNull();
					}
					else
					{
						aBlock.genNoParamCode(Ip.P_PUSH_REG);
					}
					aBlock.genNoParamCode(Ip.P_GET_VALUE);

					// Arguments are generated with bIsCallArg set, so comma nodes keep every
					// value. Example: f(a, b) pushes a and b and gives P_CALL with 2; f() gives 0.
					if (rExpr!=null)
					{
						genCodeForNode(aBlock, aParam, false, true, true,
									   rExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
						nArgCnt=getParamCount(rExpr);
					}

					nCallType = (bIsNew)? Ip.P_NEW_CALL : Ip.P_CALL;
					aBlock.genIntParamCode(nCallType, nArgCnt);
					if ( bResult==false )
						aBlock.genNoParamCode(Ip.P_POP);
				}
									 
				break;

				case 97:
					// Only the conditional case delegates to its own method; the unused result is
					// dropped afterwards like the other value-producing cases.
					genCodeForCondOperator(aBlock, aParam);
					if ( bResult==false )
						aBlock.genNoParamCode(Ip.P_POP);
					break;

				// simple binary operators
				case 65: case 66: case 68: case 73: case 75: case 79:
				case 82: case 85: case 86: case 88: case 90: case 91:
				case 92: case 94: case 96: case 98: case 100:

					// Both operands are pushed as values, left first, and the opcode comes
					// straight from the table by id.
					genCodeForTwoNodes(aBlock, aParam, false, true, false);
					aBlock.genNoParamCode( aTIDtoPCodes[nOpId] );
					if ( bResult==false )
						aBlock.genNoParamCode(Ip.P_POP);
					break;

				// lazy logical operators
				case 69: case 102:
				{
					genCodeForNode(aBlock, aParam, false, true, false, 
								   lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
					int nJumpPos;
					// The jump target is set after the combining opcode, so a taken jump skips
					// both the right operand and the combine. 69 jumps on false, 102 on true.
					aBlock.genNoParamCode(Ip.P_DUP_TOP);
					if (nOpId==69)
					{
						nJumpPos = aBlock.genJmpCode(Ip.P_JMP_IF_FALSE, 0);
					}
					else
					{
						nJumpPos = aBlock.genJmpCode(Ip.P_JMP_IF_TRUE, 0);
					}
					genCodeForNode( aBlock, aParam, false, true, false, 
								    rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
					aBlock.genNoParamCode( aTIDtoPCodes[nOpId] );
					aBlock.setJmpTarget(nJumpPos, aBlock.getWritePos());
					if( !bResult )
						aBlock.genNoParamCode(Ip.P_POP);
					break;
				}
			 
				// compound assignments
				case 67: case 70: case 74: case 77: case 81: case 83:
				case 87: case 93: case 95: case 99: case 101:
					
					// Checked before any code is emitted, since the target is read as a value and
					// later stored into.
					if( lExpr==null || lExpr.isLValue()==false)
						handleError(ParserException.JSE_NO_L_VALUE);
					// Read-modify-write: the target's current value, then the right value, then
					// the arithmetic opcode, then a store back into the same target.
					genCodeForNode(aBlock, aParam, false, true, false, 
									lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
					genCodeForNode(aBlock, aParam, false, true, false, 
									rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);

					switch(nOpId)
					{
						case 67:
							aBlock.genNoParamCode(Ip.P_MOD);
							break;
						case 70:
							aBlock.genNoParamCode(Ip.P_BIT_AND);
							break;
						case 74:
							aBlock.genNoParamCode(Ip.P_MUL);
							break;
						case 77:
							aBlock.genNoParamCode(Ip.P_PLUS);
							break;
						case 81:
							aBlock.genNoParamCode(Ip.P_MINUS);
							break;
						case 83:
							aBlock.genNoParamCode(Ip.P_DIV);
							break;
						case 87:
							aBlock.genNoParamCode(Ip.P_LSHIFT);
							break;
						case 93:
							aBlock.genNoParamCode(Ip.P_RSHIFT);
							break;
						case 95:
							aBlock.genNoParamCode(Ip.P_RSHIFT_Z);
							break;
						case 99:
							aBlock.genNoParamCode(Ip.P_BIT_XOR);
							break;
						case 101:
							aBlock.genNoParamCode(Ip.P_BIT_OR);
							break;
					}

					genLValueCodeForNode(aBlock, aParam, lExpr, ParserException.JSE_NO_L_VALUE);

					if( bResult )
					{
						aBlock.genNoParamCode(Ip.P_PUSH_REG);
					}
					break;

				default:
					// Reached for any id with no branch above, such as 75 or 79 left unhandled by
					// the unary switch only when they lack both operands.
					System.out.println("### ExprOperator.genCode() bad id "+nOpId);
					handleError(ParserException.JSE_INTERNAL_ERROR);
			}
		}
	}


	/**
	 * Counts arguments by descending the left spine of comma nodes, so commas must nest to the
	 * left. Example: ((a, b), c) counts the outer comma, the inner comma, then a, giving 3. A null
	 * root gives 0.
	 */
	private final int getParamCount(ExprNode aRoot)
	{
		int nArgCnt;
		nArgCnt=0;
		ExprNode aTravRoot;

		aTravRoot=aRoot;
		while (aTravRoot!=null)
		{
			nArgCnt++;
			if ( !( (aTravRoot instanceof ExprOperator)
				&& ((ExprOperator)aTravRoot).isCommaOperator() ))
				break;
			else
				aTravRoot=aTravRoot.getLeftExpr();
		}
		return nArgCnt;
	}

	/**
	 * Lower numbers bind tighter, from ARRAY_CALL_OP (1) up to COMMA_OP (16); ids not listed get
	 * 0. 75 and 79 get ADDSUB_OP even when used as unary.
	 */
	private final int calculatePrecedence(int nParamOpId)
	{
		int nPrec=0;

		switch(nParamOpId)
		{
			case 78:
				nPrec=COMMA_OP;
				break;

			case 71:
			case 106:
				nPrec=ARRAY_CALL_OP;
				break;

			case 12: 
			case 32:
			case 48:
			case 64:
			case 76:
			case 80:
			case 103:
				nPrec=UNARY_OP;
				break;

			case 66: case 73: case 82:
				nPrec=MULTDIV_OP;
				break;

			case 75:
			case 79:
				nPrec=ADDSUB_OP;
				break;

			case 86: case 92: case 94:
				nPrec=BITSHIFT_OP;
				break;

			case 27: case 85: case 88: case 91: case 96:
				nPrec=GREATERLESS_OP;
				break;

			case 65: case 90:
				nPrec=EQUAL_OP;
				break;
			case 68:
				nPrec=BIT_AND_OP;
				break;
			case 98:
				nPrec=BIT_XOR_OP;
				break;
			case 100:
				nPrec=BIT_OR_OP;
				break;
			case 69:
				nPrec=LOGICAL_AND_OP;
				break;
			case 102:
				nPrec=LOGICAL_OR_OP;
				break;
			case 84:
			case 97:
				nPrec=CONDITIONAL_OP;
				break;
			case 67: case 70: case 74: case 77:
			case 81: case 83: case 87: case 89:
			case 93: case 95: case 99: case 101:
				nPrec=ASSIGNMENT_OP;
				break;
			case 109:
				nPrec=ELEM_OP;
				break;
			default:
				nPrec=0;
		}
		return nPrec;
	}


	private final void genCodeForTwoNodes(CodeBlock aBlock, CodeGenParam aParam, 
								   boolean bRef, boolean bResult, boolean bIsCallArg)
			throws ParserException
	{
		// Left is always generated before right, which fixes the stack order the binary opcodes
		// expect.
		genCodeForNode(aBlock, aParam, bRef, bResult, bIsCallArg,
					   lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
		genCodeForNode(aBlock, aParam, bRef, bResult, bIsCallArg,
					   rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
	}


	private final void genCodeForCondOperator(CodeBlock aBlock, CodeGenParam aParam)
			throws ParserException
	{
		// When the test is true the jump lands on optExpr; otherwise rExpr runs and an
		// unconditional jump skips past optExpr. Both jump targets are patched once the write
		// position is known.
		int nShortJumpPos=-1;
		int nLongJumpPos=-1;

		genCodeForNode(aBlock, aParam, false, true, false, 
					   lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
							
		nShortJumpPos = aBlock.genJmpCode(Ip.P_JMP_IF_TRUE, 0);
		genCodeForNode(aBlock, aParam, false, true, false, 
					   rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);

		nLongJumpPos = aBlock.genJmpCode(Ip.P_JMP, 0);
		aBlock.genNoParamCode(Ip.P_POP);

		aBlock.setJmpTarget(nShortJumpPos, aBlock.getWritePos());
		genCodeForNode(aBlock, aParam, false, true, false, 
					   optExpr, ParserException.JSE_OPTIONAL_OPERAND_MISSING);
		aBlock.setJmpTarget(nLongJumpPos, aBlock.getWritePos());
	}


	private final void genCodeForPreOpNode(CodeBlock aBlock, CodeGenParam aParam, 
								    boolean bRef, boolean bResult)
			throws ParserException
	{
		genCodeForNode(aBlock, aParam, bRef, bResult, false, 
						rExpr, ParserException.JSE_RIGHT_OPERAND_MISSING);
	}

	private final void genCodeForPostOpNode(CodeBlock aBlock, CodeGenParam aParam, 
									 boolean bRef, boolean bResult)
			throws ParserException
	{
		genCodeForNode(aBlock, aParam, bRef, bResult, false, 
					   lExpr, ParserException.JSE_LEFT_OPERAND_MISSING);
	}

	/**
	 * A missing child is reported with the given error number instead of being generated; the
	 * error code lets the caller name which operand was absent.
	 */
	private final void genCodeForNode(CodeBlock aBlock, CodeGenParam aParam, 
								boolean bRef, boolean bResult, boolean bIsCallArg,
								ExprNode aNode, int nFehlerNr)
			throws ParserException
	{
		if (aNode!=null)
			aNode.genCode(aBlock, aParam, bRef, bResult, bIsCallArg);
		else
			handleError(nFehlerNr);
	}

	/**
	 * The target is generated as a reference without a result and then followed by P_STORE_IN.
	 */
	private final void genLValueCodeForNode(CodeBlock aBlock, CodeGenParam aParam, 
											ExprNode aNode, int nFehlerNr)
			throws ParserException
	{
		// Validates the target with the same lvalue walk before generating it as a reference.
		if ( checkForLValue(aNode) )
		{
			aNode.genCode(aBlock, aParam, true, false, false);
			aBlock.genNoParamCode(Ip.P_STORE_IN);
		}
		else
			handleError(nFehlerNr);
	}

	private final boolean checkLValueForPreOpNode()
	{
		return checkForLValue(rExpr);
	}

	private final boolean checkLValueForPostOpNode()
	{
		return checkForLValue(lExpr);
	}

	/**
	 * Walks down the left spine. A call at the top fails at once. Call, index, element and postfix
	 * nodes are passed over, terms and subexpressions must report isLValue, and other nodes
	 * continue left. A null node skips the loop and counts as valid.
	 */
	private final boolean checkForLValue(ExprNode aNode)
	{
		ExprNode aTravNode;
		boolean bIsValid;
		bIsValid=true;

		if ( (aNode instanceof ExprOperator) &&
				((ExprOperator)aNode).isCallOperator() )
		{
			bIsValid=false;
			aTravNode=null;
		}
		else
			aTravNode=aNode;
		
		while (aTravNode!=null)
		{
			if (aTravNode instanceof ExprOperator)
			{
				ExprOperator aTravOperNode;
				aTravOperNode=(ExprOperator)aTravNode;
				if ( aTravOperNode.isCallOrIndexOperator()
					 ||	aTravOperNode.isElemOperator()
						|| aTravOperNode.isValidUnaryPostOperator())
				{
					aTravNode=aTravNode.getLeftExpr();
				}
				else
				{
					bIsValid=false;
					break;
				}
			}
			else if (aTravNode instanceof ExprTerm)
			{
				ExprTerm aTravTermNode;
				aTravTermNode=(ExprTerm)aTravNode;
				if (aTravTermNode.isLValue()==false)
				{
					bIsValid=false;
					break;
				}
				else
					aTravNode=aTravNode.getLeftExpr();
			}
			else if (aTravNode instanceof ExprSubExpr)
			{
				if (aTravNode.isLValue()==false)
				{
					bIsValid=false;
					break;
				}
				else
					aTravNode=aTravNode.getLeftExpr();
			}
			else
				aTravNode=aTravNode.getLeftExpr();
		}
		
		if (bIsValid)
			return true;
		else
			return false;
	}
	
	/**
	 * Prints only this node's precedence and operator string; the indent and the children are not
	 * used.
	 */
	void show(PrintStream aStream, int nIndent)
	{
		String sPrefixElem="op";
		aStream.println("{"+sPrefixElem+"("+nOpPrec+")"+":"+sOpStrg+"}");
	}
}
