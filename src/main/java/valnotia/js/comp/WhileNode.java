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

    public void genCode(CodeBlock code, CodeGenParam p) throws ParserException {
        // Keep the enclosing break/continue block and open a fresh one, so jumps in this body
        // resolve to this loop; restoring it afterwards gives outer statements their own targets
        // back.
        BreakContBlock oldact = p.getActBlock(); //save aktueller break,continue -Block
        BreakContBlock newact = p.setNewActBlock();

        code.genSourcePCode(p.getSourceFromPos(getSrcStartPos(), getSrcEndPos())); //wg. debugging
        int startposwhilecond = code.getWritePos();
        // continue jumps back to the condition, not to the body start, so the test runs again on
        // every pass.
        newact.setContinueTargetPC(startposwhilecond);
        
        if (p.isGenDbgInfos() == true) {
            code.setStmtStartInfo(this);
        }
        aExprNode.genCode(code, p, false, true, false);    // genCode fuer die Condition-Expr
        int jmppos = code.genJmpCode(Ip.P_JMP_IF_FALSE, 0);    //bedingter Sprung hinter die Schleife, Ziel wird unten gesetzt
        if (aBlockNode != null) {
            aBlockNode.genCode(code, p);
        }
        code.genJmpCode(Ip.P_JMP, startposwhilecond);    //zurueck zur Condition

        int afterwhilepos = code.getWritePos();
        code.setJmpTarget(jmppos, afterwhilepos);
        newact.setBreakTargetPC(afterwhilepos);
        // Pending break jumps can only be patched here, because the exit address exists only after
        // the back jump has been written.
        newact.replaceUnknownBreakJumps(code);

        p.restoreOldBlock(oldact);

        //Label Behandlung
        String s = getLabelName();
        // For a labelled loop, labelled break and continue resolve to the same exit and condition
        // addresses as the unlabelled ones.
        if (s != null) {
            newact = p.getBlockForLabel(s);
            if (newact != null) {
                newact.setBreakTargetPC(afterwhilepos);
                newact.setContinueTargetPC(startposwhilecond);
                newact.replaceUnknownBreakJumps(code);
                newact.replaceUnknownContinueJumps(code);
            }
        }
    }

    void show(PrintStream s) {
        s.println("WHILE COND.:");
        aExprNode.show(s);
        s.println("WHILE BLOCK:");
        if (aBlockNode != null) {
            aBlockNode.showList(s);
        }
        s.println("WHILE END.");
    }
}
