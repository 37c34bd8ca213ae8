/*
 * Generates code for if and if/else. The condition's value feeds P_JMP_IF_FALSE, which goes to the
 * else part or past the statement, and when an else part exists the then part ends with a P_JMP
 * over it. A labelled if resolves break jumps to the end of the statement and hands continue to
 * genErrorForContinue.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class IfNode extends StatementNode
{
  protected ExprNode    aExprNode;
  protected StatementNode aThenBlockNode;
  protected StatementNode pElseBlockNode;

  public IfNode( int startPos, int endPos, ExprNode aExprNode,
		 StatementNode aThenBlockNode,
		 StatementNode pElseBlockNode )
  {
	super( startPos, endPos );
	this.aExprNode = aExprNode;
	this.aThenBlockNode = aThenBlockNode;
	this.pElseBlockNode = pElseBlockNode;
  }

  public void genCode( CodeBlock aCodeBlock, CodeGenParam aCodeGenParam )
	throws ParserException
  {
	int nCond1, nCond2;
	nCond1 = nCond2 = -1;

	aCodeBlock.genSourcePCode(
	  aCodeGenParam.getSourceFromPos( getSrcStartPos(), getSrcEndPos() ) );

	if( aCodeGenParam.isGenDbgInfos() )
	{
	  aCodeBlock.setStmtStartInfo( this );
	}

	aExprNode.genCode( aCodeBlock, aCodeGenParam, false, true, false );

	// Emitted with target 0 and patched once the else part or the end position is known.
	nCond1 = aCodeBlock.genJmpCode( Ip.P_JMP_IF_FALSE, 0 );

    if( aThenBlockNode != null )
    {
      aThenBlockNode.genCode( aCodeBlock, aCodeGenParam );
    }

    if( pElseBlockNode != null )
    {
	  // Placed after the then part, so the false jump lands just past it at nElsePos while the
	  // then path skips the else.
	  nCond2 = aCodeBlock.genJmpCode( Ip.P_JMP, 0 );
	  int nElsePos = aCodeBlock.getWritePos();

      if( pElseBlockNode != null )
        pElseBlockNode.genCode( aCodeBlock, aCodeGenParam );

	  aCodeBlock.setJmpTarget( nCond1, nElsePos );
	  aCodeBlock.setJmpTarget( nCond2, aCodeBlock.getWritePos() );
    }
	else
	{
	  int nEndPos = aCodeBlock.getWritePos();
	  aCodeBlock.setJmpTarget( nCond1, nEndPos );
	}

	String sLabelName = getLabelName();

	if( sLabelName != null )
	{
	  BreakContBlock aNewBlock = aCodeGenParam.getBlockForLabel( sLabelName );

	  if( aNewBlock != null )
	  {
		// A break that names the label lands after the whole statement, including the else part.
		aNewBlock.setBreakTargetPC( aCodeBlock.getWritePos() );
		aNewBlock.replaceUnknownBreakJumps( aCodeBlock );
		aNewBlock.genErrorForContinue();
	  }
	}
  }


  void show( PrintStream  aStream )
  {
    aStream.println( "IF EXPR.:" );
		aExprNode.show( aStream );
    aStream.println( "IF BLOCK:" );
		if( aThenBlockNode!=null ) aThenBlockNode.showList( aStream );
    aStream.println( "ELSE BLOCK:" );
		if( pElseBlockNode!=null ) pElseBlockNode.showList( aStream );
    aStream.println( "IF END." );
  }

}
