/*
 * Generates interpreter code for a while loop: the condition is evaluated, a conditional jump
 * leaves the loop when it is false, the body follows, and an unconditional jump returns to the
 * condition. Break and continue targets come from a fresh BreakContBlock installed on the
 * code-generation parameters while the body is generated. If the loop carries a label, jumps
 * registered under that label are patched as well. show prints the condition and body for
 * diagnostics.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

class WhileNode extends StatementNode {
    protected ExprNode aExprNode;
    protected StatementNode aBlockNode;

    public WhileNode(int srcStartPos, int srcEndPos, ExprNode expr,
                     StatementNode block) {
        super(srcStartPos, srcEndPos);
        aExprNode = expr;
        aBlockNode = block;
    }

    public void genCode(CodeBlock pCodeBlock, CodeGenParam aCGParam) throws ParserException {
        BreakContBlock oldact = aCGParam.getActBlock(); //save aktueller break,continue -Block
        // A new block makes breaks and continues inside the body bind to this loop; the enclosing
        // block is restored further down.
        BreakContBlock newact = aCGParam.setNewActBlock();

        pCodeBlock.genSourcePCode(aCGParam.getSourceFromPos(getSrcStartPos(), getSrcEndPos())); //wg. debugging
        // The continue target is the start of the condition and is known before the body is
        // generated, whereas the break target is only known after it.
        int startposwhilecond = pCodeBlock.getWritePos();
        newact.setContinueTargetPC(startposwhilecond);
        
        if (aCGParam.isGenDbgInfos() == true) {
            pCodeBlock.setStmtStartInfo(this);
        }
        aExprNode.genCode(pCodeBlock, aCGParam, false, true, false);    // genCode fuer die Condition-Expr
        // Target 0 is a placeholder, patched below once the position after the loop is known.
        int jmppos = pCodeBlock.genJmpCode(Ip.P_JMP_IF_FALSE, 0);    //bedingter Sprung hinter die Schleife, Ziel wird unten gesetzt
        if (aBlockNode != null) {
            aBlockNode.genCode(pCodeBlock, aCGParam);
        }
        // Layout: condition at startposwhilecond, JMP_IF_FALSE, body, then JMP back; afterwhilepos
        // is the slot right after this jump.
        pCodeBlock.genJmpCode(Ip.P_JMP, startposwhilecond);    //zurueck zur Condition

        int afterwhilepos = pCodeBlock.getWritePos();
        pCodeBlock.setJmpTarget(jmppos, afterwhilepos);
        newact.setBreakTargetPC(afterwhilepos);
        // Break jumps emitted inside the body had no target yet and are filled in here.
        newact.replaceUnknownBreakJumps(pCodeBlock);

        // Restoring here makes statements after the loop resolve break and continue against the
        // enclosing loop again.
        aCGParam.restoreOldBlock(oldact);

        //Label Behandlung
        String sLabelName = getLabelName();
        // For a labelled loop, both break and continue jumps recorded for the label get this
        // loop's targets.
        if (sLabelName != null) {
            newact = aCGParam.getBlockForLabel(sLabelName);
            if (newact != null) {
                newact.setBreakTargetPC(afterwhilepos);
                newact.setContinueTargetPC(startposwhilecond);
                newact.replaceUnknownBreakJumps(pCodeBlock);
                newact.replaceUnknownContinueJumps(pCodeBlock);
            }
        }
    }

    void show(PrintStream pStream) {
        pStream.println("WHILE COND.:");
        aExprNode.show(pStream);
        pStream.println("WHILE BLOCK:");
        if (aBlockNode != null) {
            aBlockNode.showList(pStream);
        }
        pStream.println("WHILE END.");
    }
}
