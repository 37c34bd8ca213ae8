/*
 * Compiles one script that holds each statement form with a debug-enabled CodeGenerator, then
 * checks the resulting Module. The main block and the one declared function must both end with
 * stack index 0. The function's name, counts and source text must be recorded. Each block's p-code
 * dump must contain the expected opcodes. With debug on, the main block's first statement node
 * must map back to the source text of 'g = 1'.
 */
package valnotia.js.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Module;
import valnotia.js.ip.SourceFunction;

/**
 * CodeGenerator.genModule turns a script with every statement kind into a module whose code
 * blocks dump cleanly.
 */
public class CodeGeneratorTest
{
    /**
     * The script covers var lists, for-in, with, switch with fall-through and default, labelled
     * break, and do-while without a semicolon. It ends with a call that has no semicolon before
     * the end of input.
     */
    static final String ALL_STATEMENTS =
        "var g = 1, h;\n" +
        "function f(a, b) {\n" +
        "    var l = a;\n" +
        "    for (var k in b) { if (k == 'x') return l; l++; }\n" +
        "    with (b) { l = l + 1; }\n" +
        "    switch (a) { case 1: l = 2; break; case 's': ; default: l = 3 }\n" +
        "    return;\n" +
        "}\n" +
        ";\n" +
        "{ g = 2; }\n" +
        "if (g) h = 1; else h = 2;\n" +
        "while (g < 5) g++;\n" +
        "do { g--; } while (g > 0)\n" +
        "for (g = 0; g < 2; g++) continue;\n" +
        "outer: for (var i in this) { break outer; }\n" +
        "lbl: { break lbl; }\n" +
        "with (this) g = 3;\n" +
        "switch (g) { case 3: g = 4; default: g = 5; }\n" +
        "f(1, 2)\n";

    @Test(timeout = 10000)
    public void everyStatementKindCompilesToBalancedBlocks() throws Exception
    {
        CodeGenerator aCG = new CodeGenerator();
        aCG.setDbgFlag( true );
        Module aModule = aCG.genModule( ALL_STATEMENTS );

        CodeBlock aMain = aModule.getMainCodeBlock();
        // A stack index of 0 is what the test expects after all statements, meaning their pushes
        // and pops cancel out.
        assertEquals( 0, aMain.getStackIndex() );
        // Only the declaration of f counts as a source function; blocks, loops and the main code
        // add none.
        assertEquals( 1, aModule.getSourceFunctionVector().size() );
        SourceFunction aFcn = (SourceFunction)aModule.getSourceFunctionVector().elementAt( 0 );
        assertEquals( "f", aFcn.getName() );
        assertEquals( 2, aFcn.getParamCount() );
        // f's locals are l and k, two, counted apart from its two parameters a and b.
        assertEquals( 2, aFcn.getLocalVarCount() );
        assertTrue( aFcn.getSource().startsWith( "function f(a, b)" ) );
        // The stored source runs from the function keyword to the closing brace, without the ';'
        // that follows it.
        assertTrue( aFcn.getSource().endsWith( "return;\n}" ) );
        assertEquals( 0, aFcn.getCodeBlock().getStackIndex() );

        String sMain = aMain.dump();
        // Dump lines pad the opcode name to a fixed width, so CREATE_GLOBAL is matched with its
        // exact spacing; h gets a global even without an initializer.
        for( String sCode : new String[] { "CREATE_GLOBAL     \"h\"", "JMP_IF_FALSE", "JMP_IF_TRUE",
                                           "FOR_IN", "PUSH_WITH", "POP_WITH", "DUP_TOP", "CALL" } )
            assertTrue( sCode, sMain.contains( sCode ) );
        assertTrue( sMain.endsWith( "RETURN_EMPTY                    \n" ) );

        String sFcn = aFcn.getCodeBlock().dump();
        // 'RETURN  ' with two spaces matches the value return only, not RETURN_EMPTY.
        for( String sCode : new String[] { "PARAM             2", "LOCAL             3",
                                           "LOCAL_W", "EQ", "RETURN  ", "RETURN_EMPTY" } )
            assertTrue( sCode, sFcn.contains( sCode ) );

        // the module's own dump runs through every block
        String sAll = aModule.dumpCodeBlocks();
        assertTrue( sAll.contains( "*** FUNCTION f ***" ) );

        // debug info: the first statement of the main code is 'g = 1' of the var statement
        BaseNode aNode = (BaseNode)aMain.getStmtInfo( 0 );
        // The statement node's start and end are offsets into the script string, so substring
        // gives back its text.
        assertEquals( "g = 1", ALL_STATEMENTS.substring( aNode.getSrcStartPos(), aNode.getSrcEndPos() ) );
    }
}
