/*
 * Generates code for a three-part for loop: source text and debug info, then the start expression
 * or var statement once, then a condition test at nLoopCondPC, the body, the step expression and a
 * jump back to the test. Without a condition no test is emitted, so only a break leaves the loop.
 * Break jumps go to the loop end and continue jumps go to the step, both in the loop's own
 * BreakContBlock and in the block for its label, if any.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class ForNode extends StatementNode
{
  protected ExprNode  		aStartNode;
  protected StatementNode 	aVarStartNode;
  protected ExprNode		aCondNode;
  protected ExprNode		aLoopNode;
  protected StatementNode 	aBlockNode;

  public ForNode( int startPos, int endPos, ExprNode aStartNode,
                    ExprNode aCondNode, ExprNode aLoopNode,
				    StatementNode aBlockNode )
  {
    super( startPos, endPos );
    this.aStartNode = aStartNode;
	this.aVarStartNode = null;
    this.aCondNode = aCondNode;
	this.aLoopNode = aLoopNode;
    this.aBlockNode = aBlockNode;
  }


  public ForNode( int startPos, int endPos, StatementNode aVarStartNode,
                    ExprNode aCondNode, ExprNode aLoopNode,
				    StatementNode aBlockNode )
  {
    super( startPos, endPos );
    this.aStartNode = null;
	this.aVarStartNode = aVarStartNode;
    this.aCondNode = aCondNode;
	this.aLoopNode = aLoopNode;
    this.aBlockNode = aBlockNode;
  }

  public void genCode( CodeBlock aCodeBlock, CodeGenParam aCodeGenParam )
	throws ParserException
  {
	// Stays -1 when there is no condition; the patch at the loop end is skipped in that case.
	int nCondJump;
	nCondJump = -1;

	BreakContBlock aOldBlock = aCodeGenParam.getActBlock();
	BreakContBlock aNewBlock = aCodeGenParam.setNewActBlock();

	aCodeBlock.genSourcePCode(
	  aCodeGenParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

	if( aCodeGenParam.isGenDbgInfos() )
	{
	  aCodeBlock.setStmtStartInfo( this );
	}

    if( aStartNode != null )
    {
	  // The start expression runs only for its effect, so its value is not kept.
	  aStartNode.genCode( aCodeBlock, aCodeGenParam, false, false, false );
    }

    if( aVarStartNode != null )
    {
      aVarStartNode.genCode( aCodeBlock, aCodeGenParam );
    }

	// The test position is taken after the start part, so the start runs once and the back jump
	// returns to the test.
	int nLoopCondPC = aCodeBlock.getWritePos();

    if( aCondNode != null )
    {
	  if( aCodeGenParam.isGenDbgInfos() )
	  {
	    aCodeBlock.setStmtStartInfo( aCondNode );
	  }

      aCondNode.genCode( aCodeBlock, aCodeGenParam, false, true, false );
	  nCondJump = aCodeBlock.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );
    }

    if( aBlockNode != null )
    {
      aBlockNode.genCode( aCodeBlock, aCodeGenParam );
    }

	// Continue lands on the step, not on the test, so the step still runs before the next test.
	int nLoopPC = aCodeBlock.getWritePos();

	aNewBlock.setContinueTargetPC( nLoopPC );

	if( aCodeGenParam.isGenDbgInfos() && aLoopNode != null )
	{
	  aCodeBlock.setStmtStartInfo( aLoopNode );
	}

	if( aLoopNode != null )
    {
      aLoopNode.genCode( aCodeBlock, aCodeGenParam, false, false, false );
    }

    aCodeBlock.genJmpCode( Ip.P_JMP, nLoopCondPC );

	int nLoopEnd = aCodeBlock.getWritePos();
	if( aCondNode != null )
	{
	  aCodeBlock.setJmpTarget( nCondJump, nLoopEnd );
	}
    aNewBlock.setBreakTargetPC( nLoopEnd );

	aNewBlock.replaceUnknownBreakJumps( aCodeBlock );
	aNewBlock.replaceUnknownContinueJumps( aCodeBlock );

	// Restored before the label handling so that code after the loop uses the enclosing block.
	aCodeGenParam.restoreOldBlock( aOldBlock );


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
    aStream.println( "FOR START.:" );

    if( aStartNode != null )
	  aStartNode.show( aStream );

    if( aVarStartNode != null )
	  aVarStartNode.show( aStream );

    aStream.println( "FOR COND.:" );

    if( aCondNode != null )
	  aCondNode.show( aStream );

	aStream.println( "FOR LOOP:" );

    if( aLoopNode != null )
	  aLoopNode.show( aStream );

    aStream.println( "FOR BLOCK:" );

    if( aBlockNode != null )
	  aBlockNode.showList( aStream );

    aStream.println( "FOR END." );
  }
}
