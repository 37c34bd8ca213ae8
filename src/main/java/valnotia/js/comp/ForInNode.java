/*
 * Generates code for a for-in loop. The object value and the integer 0 are pushed, and each pass
 * runs P_FOR_IN and leaves through P_JMP_IF_FALSE when the test fails. Otherwise the loop target
 * is emitted as a reference, P_STORE_IN runs, the body follows and control jumps back. Break and
 * continue jumps collected in a new BreakContBlock, and in the block for the statement's label if
 * there is one, are patched to the loop end and to the P_FOR_IN step.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class ForInNode extends StatementNode
{
  protected ExprNode  		aStartNode;
  protected StatementNode 	aVarStartNode;
  protected ExprNode		aObjectNode;
  protected StatementNode 	aBlockNode;

  /**
   * Exactly one of aStartNode and aVarStartNode is set by each constructor; genCode tests
   * aStartNode first.
   */
  public ForInNode( int startPos, int endPos, ExprNode aStartNode,
                    ExprNode aObjectNode, StatementNode aBlockNode )
  {
    super( startPos, endPos );
    this.aStartNode = aStartNode;
	this.aVarStartNode = null;
    this.aObjectNode = aObjectNode;
    this.aBlockNode = aBlockNode;
  }


  public ForInNode( int startPos, int endPos, StatementNode aVarStartNode,
                    ExprNode aObjectNode, StatementNode aBlockNode )
  {
    super( startPos, endPos );
    this.aVarStartNode = aVarStartNode;
	this.aStartNode = null;
    this.aObjectNode = aObjectNode;
    this.aBlockNode = aBlockNode;
  }

  public void genCode( CodeBlock aCodeBlock, CodeGenParam aCodeGenParam )
	throws ParserException
  {
	int nCondJump;
	nCondJump = -1;

	// Kept so that break/continue handling returns to the enclosing block once this loop is done.
	BreakContBlock aOldBlock = aCodeGenParam.getActBlock();
	BreakContBlock aNewBlock = aCodeGenParam.setNewActBlock();

	aObjectNode.genCode( aCodeBlock, aCodeGenParam, false, true, false );

	aCodeBlock.genPushInt( 0 );

	int nLoopPC = aCodeBlock.getWritePos();
	// Continue jumps back to P_FOR_IN, so every pass runs the step and the exit test again.
	aNewBlock.setContinueTargetPC( nLoopPC );
	aCodeBlock.genNoParamCode( Ip.P_FOR_IN );
	nCondJump = aCodeBlock.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );

	if( aCodeGenParam.isGenDbgInfos() )
	{
	  aCodeBlock.setStmtStartInfo( this );
	}

	if( aStartNode != null )
    {
      if( aStartNode.isLValue() )
      {
		// The flag stops ExprTerm from reading and popping the identifier, so its reference stays
		// on the stack for P_STORE_IN.
		aCodeGenParam.setForInHeadFlag( true );
		aStartNode.genCode( aCodeBlock, aCodeGenParam, false, false, false );
		aCodeGenParam.setForInHeadFlag( false );
	  }
      else
	  {
		// A non-lvalue start gives JSE_NO_L_VALUE. A var start other than VarNode gives JSE_INTERNAL_DEBUG.
		throw new ParserException( ParserException.JSE_NO_L_VALUE,
                                    getSrcStartPos(), getSrcEndPos() );
	  }
    } else if( aVarStartNode instanceof VarNode )
	{
	  ((VarNode) aVarStartNode).genCodeForForIn( aCodeBlock, aCodeGenParam );
	}
	else
    {
	  throw new ParserException( ParserException.JSE_INTERNAL_DEBUG, getSrcStartPos(),
								 getSrcEndPos() );
    }

	aCodeBlock.genNoParamCode( Ip.P_STORE_IN );

	aCodeGenParam.incForInCount();

	if( aBlockNode != null )
    {
      aBlockNode.genCode( aCodeBlock, aCodeGenParam );
    }

	aCodeGenParam.decForInCount();


    aCodeBlock.genJmpCode( Ip.P_JMP, nLoopPC );

	// Both a failed test and break land here, before the two pops, so every exit drops the two
	// values pushed before the loop.
	int nLoopEnd = aCodeBlock.getWritePos();
	aCodeBlock.setJmpTarget( nCondJump, nLoopEnd );
    aNewBlock.setBreakTargetPC( nLoopEnd );

	aNewBlock.replaceUnknownBreakJumps( aCodeBlock );
	aNewBlock.replaceUnknownContinueJumps( aCodeBlock );

	aCodeBlock.genNoParamCode( Ip.P_POP );
	aCodeBlock.genNoParamCode( Ip.P_POP );

	aCodeGenParam.restoreOldBlock( aOldBlock );

	// A labelled loop also resolves jumps that name its label, with the same break and continue
	// targets.
	String sLabelName = getLabelName();

	if( sLabelName != null )
	{
	  aNewBlock = aCodeGenParam.getBlockForLabel( sLabelName );

	  if( aNewBlock != null )
	  {
		aNewBlock.setBreakTargetPC( nLoopEnd );
		aNewBlock.setContinueTargetPC( nLoopPC );

		aNewBlock.replaceUnknownBreakJumps( aCodeBlock );
		aNewBlock.replaceUnknownContinueJumps( aCodeBlock );
	  }
	}
  }


  void show( PrintStream  aStream )
  {
    aStream.println( "FOR IN START.:" );

    if( aStartNode != null )
	  aStartNode.show( aStream );

    if( aVarStartNode != null )
	  aVarStartNode.show( aStream );

    aStream.println( "FOR IN OBJECT.:" );

    if( aObjectNode != null )
	  aObjectNode.show( aStream );

    aStream.println( "FOR IN BLOCK:" );

    if( aBlockNode != null )
	  aBlockNode.showList( aStream );

    aStream.println( "FOR IN END." );
  }
}
