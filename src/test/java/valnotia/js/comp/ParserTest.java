/*
 * Feeds scripts to CodeGenerator.genModule and checks one of two outcomes. For bad scripts it
 * checks the ParserException thrown, by error code and start and end character offsets. For good
 * scripts it checks the p-code dumped from the resulting module. It covers a table of malformed
 * scripts and the rule that a line end can close a statement. It also covers how var declarations
 * in main code, functions and eval code map to globals, parameters and local slots. One generator
 * is reused across all bad scripts and must still compile a good one afterwards.
 */
package valnotia.js.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import valnotia.js.base.ParserException;
import valnotia.js.ip.Module;
import valnotia.js.ip.SourceFunction;

/**
 * The statement rules of the parser and the errors bad scripts give, with their positions.
 */
public class ParserTest
{
    /** script, error code, start, end */
    static final Object[][] BAD_SCRIPTS = {
        { "a = 1 b = 2",                      2000, 6, 7 },
        { "x = ;",                            1008, 4, 5 },
        { "f(1, 2;",                          1003, 1, 2 },
        { "if x) y = 1;",                     2018, 3, 4 },
        { "if (x y = 1;",                     2017, 6, 7 },
        { "if () y = 1;",                     2007, 4, 5 },
        { "if (x)",                           2006, 6, 6 },
        { "else x = 1;",                      2002, 0, 4 },
        { "while (x) }",                      2001, 10, 11 },
        { "do x++; until (x);",               2020, 8, 13 },
        { "for (i = 0; i < 3 i++) ;",         2008, 18, 19 },
        { "for (var i = 0 in o) ;",           2032, 9, 14 },
        { "function f() { function g() {} }", 2009, 15, 23 },
        { "function () {}",                   2010, 9, 10 },
        { "function if() {}",                 2004, 9, 11 },
        { "function f(a) return a;",          2013, 14, 20 },
        { "function f(a) { return a;",        2019, 25, 25 },
        { "var 5;",                           2012, 4, 5 },
        { "var a + 1;",                       2032, 4, 9 },
        { "break;",                           2005, 0, 5 },
        { "continue;",                        2003, 0, 8 },
        { "while (1) { break foo; }",         2028, 18, 21 },
        { "a: { continue a; }",               2027, 5, 15 },
        { "a: a: x = 1;",                     2029, 3, 4 },
        { "return 1;",                        2026, 0, 6 },
        { "case 1: x = 1;",                   2023, 0, 4 },
        { "default: x = 1;",                  2024, 0, 7 },
        { "x = 1; }",                         2025, 7, 8 },
        { "switch (x) { y = 1; case 1: }",    2022, 13, 14 },
        { "switch (x) { case y: }",           2030, 13, 19 },
        { "switch (x) { default: default: }", 2031, 22, 29 },
        { "switch (x) case 1: ;",             2013, 11, 15 },
        { "x = 'abc",                         1021, 4, 8 },
        { "x = 1 # 2",                        1005, 6, 7 },
        { "x = 1);",                          1006, 5, 6 },
        { "int x = 1;",                       2004, 0, 3 },
        { "5 = x;",                           1019, 2, 3 },
        { "x = ();",                          2015, 4, 5 },
        { "/* open",                          2006, 0, 7 },
        { "x = a[];",                         1017, 5, 6 },
        { "x = a[1 +];",                      1008, 9, 10 },
    };

    /**
     * Every row must throw. The assertion message shows the script together with the code and
     * range actually thrown, so a failing row can be read from the message. Codes and offsets are
     * compared as the fixed numbers in the table.
     */
    @Test(timeout = 10000)
    public void badScriptsGiveCodeAndPosition()
    {
        CodeGenerator aCG = new CodeGenerator();
        // The same CodeGenerator serves every row, so state left over from one failed parse would
        // show in a later row or the final compile.
        for( Object[] aBad : BAD_SCRIPTS ) {
            try {
                aCG.genModule( (String)aBad[0] );
                fail( "no error: " + aBad[0] );
            } catch( ParserException e ) {
                String sAt = aBad[0] + " -> " + e.getError() + " [" + e.getStartPos() + "," + e.getEndPos() + "]";
                // Table entries are boxed Integers, so the comparison goes through equals on the
                // boxed values.
                assertEquals( sAt, aBad[1], e.getError() );
                assertEquals( sAt, aBad[2], e.getStartPos() );
                assertEquals( sAt, aBad[3], e.getEndPos() );
            }
        }
        // the generator is still fine after errors
        try {
            // Stack index 0 for a one-statement script shows the generator still gives balanced
            // code after the preceding exceptions.
            assertEquals( 0, aCG.genModule( "x = 1;" ).getMainCodeBlock().getStackIndex() );
        } catch( ParserException e ) {
            fail( e.toString() );
        }
    }

    /**
     * Uses a fresh generator and returns only the main block's dump; function bodies are not in
     * it.
     */
    static String main( String sSrc ) throws ParserException
    {
        return new CodeGenerator().genModule( sSrc ).getMainCodeBlock().dump();
    }

    @Test(timeout = 10000)
    public void lineEndsEndStatements() throws Exception
    {
        // a line end supplies the semicolon, also in front of ++ (two statements, not a++)
        assertTrue( main( "a = 1\nb = 2" ).contains( "\"b\"" ) );
        // The newline before ++ closes the statement after a, so ++ applies to b as a prefix
        // increment.
        String sDump = main( "a\n++b" );
        assertTrue( sDump.contains( "PRE_INC" ) );
        assertFalse( sDump.contains( "POST_INC" ) );
        // a comment over two lines counts as line end
        main( "a = 1 /*\n*/ b = 2" );
        // return and break take nothing from the next line
        Module aModule = new CodeGenerator().genModule( "function f(a) { return\na }" );
        String sFcn = ( (SourceFunction)aModule.getSourceFunctionVector().elementAt( 0 ) )
                          .getCodeBlock().dump();
        // The newline after return closes it, so f gets RETURN_EMPTY and no value-returning
        // RETURN.
        assertTrue( sFcn.contains( "RETURN_EMPTY" ) );
        assertFalse( sFcn.contains( "RETURN  " ) );
        // break here is followed by a newline and then x inside the loop labelled x; any
        // ParserException fails the test.
        try {
            main( "x: while (1) { break\nx }" );
        } catch( ParserException e ) {
            fail( "label read from the next line" );
        }
    }

    @Test(timeout = 10000)
    public void declarations() throws Exception
    {
        CodeGenerator aCG = new CodeGenerator();
        // a is declared at top level and b and c inside a block. In f, a is declared again, p is
        // redeclared with var, and k is the for-in variable. g shows a function body that uses
        // only this.
        Module aModule = aCG.genModule(
            "var a; { var b = 1, c; }\n" +
            "function f(p, q) { var a, p; for (var k in q) ; return q + k + a + p + b; }\n" +
            "function g() { return this; }" );
        String sMain = aModule.getMainCodeBlock().dump();
        // c, declared in a block without initializer, still gets CREATE_GLOBAL in the main code.
        assertTrue( sMain.contains( "CREATE_GLOBAL     \"c\"" ) );
        // Two declarations give two source functions in declaration order, f first.
        assertEquals( 2, aModule.getSourceFunctionVector().size() );
        SourceFunction aF = (SourceFunction)aModule.getSourceFunctionVector().elementAt( 0 );
        // p stays a parameter, a and k are locals 2 and 3, b is a global
        assertEquals( 2, aF.getLocalVarCount() );
        assertEquals( 2, aF.getLocalVarAndParamInfos().getLocalVarId( "a" ) );
        // Per the generator's numbering, a is local 2, k local 3 and q parameter 3, and no
        // parameter has id 4.
        assertEquals( 3, aF.getLocalVarAndParamInfos().getParamVarId( "q" ) );
        assertEquals( "k", aF.getLocalVarAndParamInfos().getLocalVarName( 3 ) );
        assertEquals( null, aF.getLocalVarAndParamInfos().getParamVarName( 4 ) );
        String sF = aF.getCodeBlock().dump();
        assertTrue( sF.contains( "LOCAL             3" ) );
        assertTrue( sF.contains( "PARAM             2" ) );
        // b is not declared in f, so it is looked up by name with FIND rather than by slot.
        assertTrue( sF.contains( "FIND              \"b\"" ) );

        // eval code inside f reaches its locals by slot and declares its own variables locally
        Module aEval = aCG.genModuleForEval( "var z = a + p", aF );
        String sEval = aEval.getMainCodeBlock().dump();
        assertTrue( sEval.contains( "CREATE_LOCAL      \"z\"" ) );
        assertTrue( sEval.contains( "LOCAL             2" ) );
        assertTrue( sEval.contains( "PARAM             2" ) );

        // The whole function text is parsed; name and parameter count come from its header.
        SourceFunction aAnon = aCG.genAnonymousFunction( "function anonymous(a,b)\n{\n\treturn a*b\n}" );
        assertEquals( "anonymous", aAnon.getName() );
        assertEquals( 2, aAnon.getParamCount() );
    }
}
