/*
 * Leaf node of the expression tree: it wraps one token and generates stack code for it. An
 * identifier pushes a reference to a name after an element operator, to 'this', to a local or
 * parameter slot, or to a lookup by name, and P_GET_VALUE turns the reference into a value only
 * when bUseValue asks. Number, string, boolean and null literals push their constant and pop it
 * again when the value is unused. The parent links set by the parser decide how an identifier is
 * emitted.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.FunctionInfo;
import valnotia.js.ip.Ip;
import valnotia.tokenizer.Token;

public class ExprTerm extends ExprNode
{
  private Token aToken;

  public ExprTerm( Token aToken, int startPos, int endPos, String src )
  {
	super( null, startPos, endPos, src );

	this.aToken = aToken;

  }

  /**
   * Gives the token back to the tokenizer; after this the token is null and the term can no longer
   * be used.
   */
  protected void releaseMem( Tokenizer aTokenizer )
  {
	aTokenizer.releaseToken( aToken );
	aToken = null;
  }


  public boolean isSingleIdentifier()
  {
	if( aToken.getType() != Tokenizer.TT_IDENTIFIER )
	  return false;

	return true;
  }

  public String getIdentifier()
  {
	String sName = null;

	if( aToken.getType() == Tokenizer.TT_IDENTIFIER )
	  sName = aToken.getIdentifier();

	return sName;
  }


  /**
   * Every token other than an identifier counts as constant.
   */
  public boolean isConstant()
  {
	if( isLValue() )
	  return false;

	return true;
  }

  /**
   * Only an identifier can be assigned to; every other term type returns false.
   */
  public boolean isLValue()
  {
	if( aToken.getType() != Tokenizer.TT_IDENTIFIER )
	  return false;

	return true;
  }

  /**
   * An identifier is emitted by name, except for 'this', locals and parameters.
   */
  public void genCode( CodeBlock aCodeBlock, CodeGenParam aCodeGenParam,
  					   boolean bRef, boolean bUseValue,
					   boolean bIsCallArg )
	throws ParserException
  {
	{
	  int nType = aToken.getType();

	  switch( nType )
	  {
		case Tokenizer.TT_IDENTIFIER:
		{
		  String sIdentName = getIdentifier();

		  // The right operand of an element operator is emitted by name with P_ELEM, never looked up
		  // as a variable.
		  if( isNotFirstIdentifier() )
		  {
			aCodeBlock.genIdentParamCode( Ip.P_ELEM, sIdentName );
		  }
		  else
		  {
			if( sIdentName.equals( "this" ) )
			{
			  aCodeBlock.genIntParamCode( Ip.P_PARAM, 0 );
			}
			else if( aCodeGenParam.isInFunction() ||
					 aCodeGenParam.isInEval() )
			{
			  // In eval there may be no function info, so the eval info is used instead. Locals
			  // are checked before parameters, so a local with a parameter's name wins.
			  FunctionInfo aFuncInfo = aCodeGenParam.getFunctionInfo();

			  if( aFuncInfo == null )
			  {
				aFuncInfo = aCodeGenParam.getEvalInfo();
			  }

			  int nVarID = -1;
			  boolean bIsInWith = aCodeGenParam.isInWith();

			  // local variables and parameters are fetched by index
			  if( ( nVarID = aFuncInfo.getLocalVarId( sIdentName ) ) != -1 )
			  {
				aCodeBlock.genIntParamCode(
				  bIsInWith ? Ip.P_LOCAL_W :
							  Ip.P_LOCAL,
				  nVarID );
			  }

			  else if( ( nVarID = aFuncInfo.getParamVarId( sIdentName ) ) != -1 )
			  {
				aCodeBlock.genIntParamCode(
				  bIsInWith ? Ip.P_PARAM_W :
							  Ip.P_PARAM,
				  nVarID );
			  }

			  else
			  {

			    aCodeBlock.genIdentParamCode( Ip.P_FIND, sIdentName );
			  }
			}
			else
			{
			  aCodeBlock.genIdentParamCode( Ip.P_FIND, sIdentName );
			}


		  }

		  // An identifier with no parent other than element operators, whose value is unused, is
		  // still read with P_GET_VALUE and popped. The for-in head is left out because there the
		  // reference itself must stay on the stack for P_STORE_IN.
		  if( hasNoParentOtherThanElem() &&
			  ! bUseValue &&
			  ! aCodeGenParam.isInForInHead() )
		  {
			aCodeBlock.genNoParamCode( Ip.P_GET_VALUE );
			aCodeBlock.genNoParamCode( Ip.P_POP );
		  }

		  if( bUseValue )
			aCodeBlock.genNoParamCode( Ip.P_GET_VALUE );
		}
		break;

		case Tokenizer.TT_INTEGER:
		{
		  long lValue = aToken.getLong();

		  // values outside the int range are pushed as double
		  if( lValue <= Integer.MAX_VALUE &&
			  lValue >= Integer.MIN_VALUE )
		  {
			// For example, 3000000000 is above Integer.MAX_VALUE (2147483647), so it goes to
			// genPushDouble as 3.0E9 instead of being cast.
			aCodeBlock.genPushInt( (int) lValue );
		  }
		  else
		  {
			aCodeBlock.genPushDouble( lValue );
		  }

		  if( ! bUseValue )
		  {
			aCodeBlock.genNoParamCode( Ip.P_POP );
		  }
		}
		break;

		case Tokenizer.TT_FLOAT:
		{
		  double dValue = aToken.getDouble();

		  aCodeBlock.genPushDouble( dValue );

		  if( ! bUseValue )
		  {
			aCodeBlock.genNoParamCode( Ip.P_POP );
		  }
		}
		break;

		case Tokenizer.TT_STRING1:
		case Tokenizer.TT_STRING2:
		{
		  String sString = aToken.getString();

		  // Escapes are resolved only for tokens flagged as containing them; the other strings are
		  // pushed as read.
		  if( aToken.isStringEscape() )
		  {
			sString = Tokenizer.switchStringEscape( sString );
		  }

		  aCodeBlock.genPushString( sString );

		  if( ! bUseValue )
		  {
			aCodeBlock.genNoParamCode( Ip.P_POP );
		  }
		}
		break;

		case Tokenizer.TT_BOOLEAN:
		{
		  boolean bValue = aToken.getBoolean();

		  aCodeBlock.genPushBool( bValue );

		  if( ! bUseValue )
		  {
			aCodeBlock.genNoParamCode( Ip.P_POP );
		  }
		}
		break;

		case Tokenizer.TT_NULL:
		{
		  aCodeBlock.genPushNull();

		  if( ! bUseValue )
		  {
			aCodeBlock.genNoParamCode( Ip.P_POP );
		  }
		}
		break;

		case 9:
		{
		}
		break;

		default:
		  System.out.println( "Bad TypeID in ExprTerm.getCode() " + nType );
	  }
	}
  }


  /**
   * True only when this identifier is the right operand of a parent that isElemOperator; a left
   * operand, and every other case, give false.
   */
  private boolean isNotFirstIdentifier()
  {

	if( isSingleIdentifier() )
	{
	  ExprNode aParent = getParent();

	  if( aParent != null && aParent instanceof ExprOperator )
	  {
		ExprOperator aExprOp = (ExprOperator) aParent;

		if( aExprOp.isElemOperator() )
		{
		  if( aExprOp.getRightExpr() != this )
			return false;
		  else
			return true;
		}
	  }
	}

	return false;
  }


  /**
   * Walks up past element operators and is true when no other kind of parent is met before the
   * top, including when the term has no parent at all.
   */
  private final boolean hasNoParentOtherThanElem()
  {

	ExprNode aActParentNode;

	aActParentNode = getParent();
	while( aActParentNode != null && aActParentNode instanceof ExprOperator &&
		( (ExprOperator) aActParentNode ).isElemOperator() )
	{
	  aActParentNode = aActParentNode.getParent();
	}

	if( aActParentNode == null )
	  return true;
	else
	  return false;
  }

  void show( PrintStream aStream, int nIndent )
  {
	aStream.println( "{term:" + aToken.getRepresentation() + "}" );
  }

}
