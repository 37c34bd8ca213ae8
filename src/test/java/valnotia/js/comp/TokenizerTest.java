/*
 * Drives the compiler's Tokenizer directly over short strings. It checks each Token's numeric type
 * and id, its text and decoded value, and its start and end offsets. It also checks the
 * end-of-line status flag around peekToken and the static escape decoder. tokenize resets the
 * tokenizer with newSource and then hands over the characters with setData. nextToken then returns
 * the tokens one by one and null after the last.
 */
package valnotia.js.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valnotia.tokenizer.Token;

/**
 * The token types and ids the expression parser and the operator tables rely on.
 */
public class TokenizerTest
{
    static Tokenizer tokenize( String sSrc )
    {
        Tokenizer aTok = new Tokenizer();
        aTok.newSource();
        aTok.setData( sSrc.toCharArray(), 0, sSrc.length() );
        return aTok;
    }

    /**
     * Checks the next token's type, id and source text; sRep also serves as the assertion message.
     */
    static void expect( Tokenizer aTok, int iType, int iID, String sRep )
    {
        Token aToken = aTok.nextToken();
        assertEquals( sRep, iType, aToken.getType() );
        assertEquals( sRep, iID, aToken.getID() );
        assertEquals( sRep, aToken.getRepresentation() );
    }

    @Test
    public void typesIdsAndValues()
    {
        // Among the numbers, 0x1F is 31 and 017 is 15. 09 comes back as 9. 99999999999999999999
        // exceeds long range and is read as a float value equal to 1e20.
        Tokenizer aTok = tokenize( "x1 $_ this in instanceof delete new typeof var with "
            + "true null 'a\\'b' \"c\" 42 0x1F 017 09 .5 1e3 99999999999999999999 "
            + "! >>>= >>= >> > ; { [ ] } . ? :" );
        expect( aTok, 1, 0, "x1" );
        expect( aTok, 1, 0, "$_" );
        expect( aTok, 16, 43, "this" );
        expect( aTok, 16, 26, "in" );
        expect( aTok, 16, 27, "instanceof" );
        expect( aTok, 15, 12, "delete" );
        expect( aTok, 15, 32, "new" );
        expect( aTok, 15, 48, "typeof" );
        expect( aTok, 16, 49, "var" );
        expect( aTok, 16, 52, "with" );
        // true is checked by its boolean value rather than through expect.
        Token aToken = aTok.nextToken();
        assertEquals( 7, aToken.getType() );
        assertTrue( aToken.getBoolean() );
        expect( aTok, 8, 0, "null" );
        aToken = aTok.nextToken();
        assertEquals( 3, aToken.getType() );
        // getString keeps the backslash of \' as written. isStringEscape marks that escape, and
        // the plain "c" has none.
        assertEquals( "a\\'b", aToken.getString() );
        assertTrue( aToken.isStringEscape() );
        aToken = aTok.nextToken();
        assertEquals( 4, aToken.getType() );
        assertFalse( aToken.isStringEscape() );
        long[] aInts = { 42, 31, 15, 9 };
        for( long lValue : aInts ) {
            aToken = aTok.nextToken();
            assertEquals( 5, aToken.getType() );
            assertEquals( lValue, aToken.getLong() );
        }
        double[] aFloats = { 0.5, 1000.0, 1e20 };
        for( double dValue : aFloats ) {
            aToken = aTok.nextToken();
            assertEquals( 6, aToken.getType() );
            // The delta scales with the expected value: for 1e20 it is 1e8.
            assertEquals( dValue, aToken.getDouble(), dValue * 1e-12 );
        }
        expect( aTok, 15, 64, "!" );
        expect( aTok, 15, 95, ">>>=" );
        expect( aTok, 15, 93, ">>=" );
        expect( aTok, 15, 92, ">>" );
        expect( aTok, 15, 91, ">" );
        // The eight tokens ; { [ ] } . ? : are checked by id only.
        int[] aIds = { 104, 105, 106, 107, 108, 109, 97, 84 };
        for( int iID : aIds )
            assertEquals( iID, aTok.nextToken().getID() );
        // After the last token nextToken returns null.
        assertNull( aTok.nextToken() );
    }

    @Test
    public void peekLineEndsAndComments()
    {
        Tokenizer aTok = tokenize( "a // one\n  /* two\n */ b /* three */ c" );
        Token aToken = aTok.nextToken();
        assertEquals( 0, aToken.getStartPos() );
        // The status is cleared after a. Peeking b sets it because a line comment and a block
        // comment spanning a line end lie between them. peekToken returns the same Token object
        // that nextToken then consumes.
        aTok.clrStatusEOL();
        aToken = aTok.peekToken();
        assertTrue( aTok.getStatusEOL() );
        assertSame( aToken, aTok.nextToken() );
        assertEquals( 22, aToken.getStartPos() );
        assertEquals( 23, aToken.getEndPos() );
        // Only a one-line block comment lies between b and c, so the status stays clear.
        aTok.clrStatusEOL();
        assertEquals( "c", aTok.peekToken().getIdentifier() );
        assertFalse( aTok.getStatusEOL() );

        // The 'this' token is changed in place into an identifier token whose identifier is this.
        aTok.thisToIdentifier( aToken = tokenize( "this" ).nextToken() );
        assertEquals( 1, aToken.getType() );
        assertEquals( "this", aToken.getIdentifier() );
    }

    @Test
    public void badTokensAndEscapes()
    {
        // Each malformed input yields a token of type 14 instead of an exception. The inputs are
        // an open string, a string broken by a newline, an open comment, an unknown character, 0x
        // without digits and an exponent without digits.
        for( String sBad : new String[] { "'open", "\"line\nend\"", "/* open", "#", "0x", "1e+" } )
            assertEquals( sBad, 14, tokenize( sBad ).nextToken().getType() );

        assertEquals( "a\tb\nAB\u00e9A\0'\\q",
                      Tokenizer.switchStringEscape( "a\\tb\\n\\x41\\u0042\\u00e9\\101\\0\\'\\\\\\q" ) );
    }
}
