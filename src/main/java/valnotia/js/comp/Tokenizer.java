package valnotia.js.comp;

import valnotia.memory.Vector;
import valnotia.tokenizer.Token;

/**************************************************************************
Tokenizer

Splits a JavaScript source text into tokens. The raw scanner also returns
blanks, line ends and comments; peekToken and nextToken skip them and only
note a line end in the EOL status, which the parser needs for the
semicolon supplied at a line end.

Token types:
   1 identifier                 2 blanks
   3 string in single quotes    4 string in double quotes
   5 integer                    6 float
   7 true/false                 8 null
  10 line end                  12 comment
  14 a char or literal that is no token of the language
  15 operator or punctuator    16 keyword

Keyword ids follow the alphabetical list of reserved words (1 abstract ..
52 with); the operators delete (12), new (32) and typeof (48) are of type
15. Operator ids run from 64 ('!') to 109 ('.') in the order of the
operator table below.
**************************************************************************/

public class Tokenizer {
    public static final int TT_IDENTIFIER   = 1;
    public static final int TT_BLANK        = 2;
    public static final int TT_STRING1      = 3;
    public static final int TT_STRING2      = 4;
    public static final int TT_INTEGER      = 5;
    public static final int TT_FLOAT        = 6;
    public static final int TT_BOOLEAN      = 7;
    public static final int TT_NULL         = 8;
    public static final int TT_EOL          = 10;
    public static final int TT_COMMENT      = 12;
    public static final int TT_BAD          = 14;
    public static final int TT_OPERATOR     = 15;
    public static final int TT_KEYWORD      = 16;

    // keyword ids used by the parser
    public static final int KW_BREAK        = 3;
    public static final int KW_CASE         = 5;
    public static final int KW_CONTINUE     = 10;
    public static final int KW_DEFAULT      = 11;
    public static final int KW_DELETE       = 12;
    public static final int KW_DO           = 13;
    public static final int KW_ELSE         = 15;
    public static final int KW_FOR          = 20;
    public static final int KW_FUNCTION     = 21;
    public static final int KW_IF           = 23;
    public static final int KW_IN           = 26;
    public static final int KW_NEW          = 32;
    public static final int KW_RETURN       = 37;
    public static final int KW_SWITCH       = 41;
    public static final int KW_THIS         = 43;
    public static final int KW_TYPEOF       = 48;
    public static final int KW_VAR          = 49;
    public static final int KW_WHILE        = 51;
    public static final int KW_WITH         = 52;

    // operator ids used by the parser
    public static final int OP_PAREN_OPEN   = 71;
    public static final int OP_PAREN_CLOSE  = 72;
    public static final int OP_COMMA        = 78;
    public static final int OP_COLON        = 84;
    public static final int OP_ASSIGN       = 89;
    public static final int OP_SEMICOLON    = 104;
    public static final int OP_BLOCK_OPEN   = 105;
    public static final int OP_INDEX_CLOSE  = 107;
    public static final int OP_BLOCK_CLOSE  = 108;

    /** the reserved words, indexed by their id */
    private static final String[] aKeywords = {
        null,
        "abstract", "boolean", "break", "byte", "case", "catch", "char",
        "class", "const", "continue", "default", "delete", "do", "double",
        "else", "extends", "final", "finally", "float", "for", "function",
        "goto", "if", "implements", "import", "in", "instanceof", "int",
        "interface", "long", "native", "new", "package", "private",
        "protected", "public", "return", "short", "static", "super",
        "switch", "synchronized", "this", "throw", "throws", "transient",
        "try", "typeof", "var", "void", "while", "with"
    };

    /** the id of the first operator */
    private static final int FIRST_OPERATOR_ID = 64;

    /** the operators and punctuators, the id of aOperators[i] is FIRST_OPERATOR_ID + i */
    private static final String[] aOperators = {
        "!", "!=", "%", "%=", "&", "&&", "&=", "(", ")", "*", "*=", "+",
        "++", "+=", ",", "-", "--", "-=", "/", "/=", ":", "<", "<<", "<<=",
        "<=", "=", "==", ">", ">>", ">>=", ">>>", ">>>=", ">=", "?", "^",
        "^=", "|", "|=", "||", "~", ";", "{", "[", "]", "}", "."
    };

    /** the longest operator */
    private static final int MAX_OPERATOR_LEN = 4;

    /** most tokens kept for reuse */
    private static final int MAX_FREE_TOKENS = 50;

    /** the source */
    private char[] aData;

    /** the first char of the source in aData */
    private int iOffset;

    /** the read position in aData */
    private int iPos;

    /** the end of the source in aData */
    private int iEnd;

    /** the token read ahead by peekToken, null if none */
    private Token aPeekedToken;

    /** true once a line end was read since the last clrStatusEOL */
    private boolean bStatusEOL;

    /** the end position of the last token returned by nextToken */
    private int iLastEndPos;

    /** released tokens, ready for reuse */
    private Vector aFreeTokens = new Vector( 10 );

    /****************************************************************
    Creates a tokenizer without source.
    ****************************************************************/
    public Tokenizer() {
        newSource();
    }

    /****************************************************************
    Forgets the current source and the token read ahead.
    ****************************************************************/
    public final void newSource() {
        aData        = null;
        iOffset      = 0;
        iPos         = 0;
        iEnd         = 0;
        aPeekedToken = null;
        bStatusEOL   = false;
        iLastEndPos  = 0;
    }

    /****************************************************************
    Sets the source to split. Positions of the tokens count from iOffset.
    ****************************************************************/
    public final void setData( char[] aData, int iOffset, int iLen ) {
        this.aData   = aData;
        this.iOffset = iOffset;
        iPos         = iOffset;
        iEnd         = iOffset + iLen;
        aPeekedToken = null;
        bStatusEOL   = false;
        iLastEndPos  = 0;
    }

    /****************************************************************
    Returns the next token without reading it, null at the end of the
    source. The next nextToken returns the same object.
    ****************************************************************/
    public final Token peekToken() {
        if( aPeekedToken == null )
            aPeekedToken = scanToken();
        return aPeekedToken;
    }

    /****************************************************************
    Reads the next token, null at the end of the source.
    ****************************************************************/
    public final Token nextToken() {
        Token aToken = peekToken();
        aPeekedToken = null;
        if( aToken != null )
            iLastEndPos = aToken.getEndPos();
        return aToken;
    }

    /****************************************************************
    Reads the next token and hands it back for reuse.
    ****************************************************************/
    public final void readAndReleasePeekedToken() {
        releaseToken( nextToken() );
    }

    /****************************************************************
    Hands a token back for reuse. The caller must not use it afterwards.
    ****************************************************************/
    public final void releaseToken( Token aToken ) {
        if( aToken == null || aToken == aPeekedToken )
            return;
        if( aFreeTokens.size() < MAX_FREE_TOKENS &&
            aFreeTokens.indexOf( aToken ) < 0 )
            aFreeTokens.addElement( aToken );
    }

    /****************************************************************
    Clears the EOL status.
    ****************************************************************/
    public final void clrStatusEOL() {
        bStatusEOL = false;
    }

    /****************************************************************
    Returns whether a line end was read since the last clrStatusEOL.
    The line ends in front of a peeked token are already counted.
    ****************************************************************/
    public final boolean getStatusEOL() {
        return bStatusEOL;
    }

    /****************************************************************
    Returns the end position of the last token read by nextToken.
    ****************************************************************/
    public final int getLastEndPos() {
        return iLastEndPos;
    }

    /****************************************************************
    Turns the keyword 'this' into an identifier of that name.
    ****************************************************************/
    public final void thisToIdentifier( Token aToken ) {
        if( aToken.getType() == TT_KEYWORD && aToken.getID() == KW_THIS )
            aToken.setType( TT_IDENTIFIER, 0 );
    }

    /****************************************************************
    Replaces the escape sequences of a string literal by the chars they
    stand for: \b \f \n \r \t \v, octal \ooo, \xhh, \\uhhhh; any other
    escaped char stands for itself.
    ****************************************************************/
    public static String switchStringEscape( String sString ) {
        int iLen = sString.length();
        StringBuffer aBuf = new StringBuffer( iLen );

        for( int i = 0; i < iLen; i++ ) {
            char c = sString.charAt( i );
            if( c != '\\' || i + 1 >= iLen ) {
                aBuf.append( c );
                continue;
            }

            c = sString.charAt( ++i );
            switch( c ) {
                case 'b': aBuf.append( '\b' ); break;
                case 'f': aBuf.append( '\f' ); break;
                case 'n': aBuf.append( '\n' ); break;
                case 'r': aBuf.append( '\r' ); break;
                case 't': aBuf.append( '\t' ); break;
                case 'v': aBuf.append( '\u000b' ); break;

                case 'x':
                case 'u': {
                    // a fixed count of hex digits; too few leaves the letter itself
                    int iDigits = ( c == 'x' ) ? 2 : 4;
                    int iValue  = 0;
                    int j;
                    for( j = 0; j < iDigits && i + 1 + j < iLen; j++ ) {
                        int iDigit = Character.digit( sString.charAt( i + 1 + j ), 16 );
                        if( iDigit < 0 )
                            break;
                        iValue = iValue * 16 + iDigit;
                    }
                    if( j == iDigits ) {
                        aBuf.append( (char)iValue );
                        i += iDigits;
                    } else
                        aBuf.append( c );
                    break;
                }

                default:
                    if( c >= '0' && c <= '7' ) {
                        // up to three octal digits, at most \377
                        int iValue = c - '0';
                        int iMax   = ( c <= '3' ) ? 2 : 1;
                        for( int j = 0; j < iMax && i + 1 < iLen; j++ ) {
                            char d = sString.charAt( i + 1 );
                            if( d < '0' || d > '7' )
                                break;
                            iValue = iValue * 8 + ( d - '0' );
                            i++;
                        }
                        aBuf.append( (char)iValue );
                    } else
                        aBuf.append( c );
            }
        }
        return aBuf.toString();
    }

/**************************************************************************
The scanner.
**************************************************************************/

    /****************************************************************
    Scans the next token that means something to the parser: blanks,
    comments and line ends are skipped, line ends set the EOL status.
    ****************************************************************/
    private Token scanToken() {
        Token aToken;
        while( ( aToken = scanRawToken() ) != null ) {
            int iType = aToken.getType();
            if( iType == TT_EOL ) {
                bStatusEOL = true;
            } else if( iType == TT_COMMENT ) {
                // a comment over several lines counts as a line end
                String sRep = aToken.getRepresentation();
                if( sRep.indexOf( '\n' ) >= 0 || sRep.indexOf( '\r' ) >= 0 )
                    bStatusEOL = true;
            } else if( iType != TT_BLANK )
                return aToken;
            releaseToken( aToken );
        }
        return null;
    }

    /****************************************************************
    Returns a fresh or a reused token.
    ****************************************************************/
    private Token newToken( int iType, int iID, int iStart, int iStop ) {
        Token aToken;
        int iFree = aFreeTokens.size();
        if( iFree > 0 ) {
            aToken = (Token)aFreeTokens.elementAt( iFree - 1 );
            aFreeTokens.removeElementAt( iFree - 1 );
        } else
            aToken = new Token();
        aToken.init( iType, iID, iStart - iOffset, iStop - iOffset,
                     new String( aData, iStart, iStop - iStart ) );
        return aToken;
    }

    private final boolean isLineEnd( char c ) {
        return c == '\n' || c == '\r';
    }

    /****************************************************************
    Scans one token of any type, null at the end of the source.
    ****************************************************************/
    private Token scanRawToken() {
        if( aData == null || iPos >= iEnd )
            return null;

        int  iStart = iPos;
        char c      = aData[ iPos ];
        char cNext  = ( iPos + 1 < iEnd ) ? aData[ iPos + 1 ] : '\0';

        // line end: \n, \r or \r\n
        if( isLineEnd( c ) ) {
            iPos++;
            if( c == '\r' && cNext == '\n' )
                iPos++;
            return newToken( TT_EOL, 0, iStart, iPos );
        }

        // blanks
        if( Character.isWhitespace( c ) || Character.isSpaceChar( c ) ) {
            while( iPos < iEnd && !isLineEnd( aData[ iPos ] ) &&
                   ( Character.isWhitespace( aData[ iPos ] ) ||
                     Character.isSpaceChar( aData[ iPos ] ) ) )
                iPos++;
            return newToken( TT_BLANK, 0, iStart, iPos );
        }

        // comments
        if( c == '/' && cNext == '/' ) {
            while( iPos < iEnd && !isLineEnd( aData[ iPos ] ) )
                iPos++;
            return newToken( TT_COMMENT, 0, iStart, iPos );
        }
        if( c == '/' && cNext == '*' ) {
            iPos += 2;
            while( iPos + 1 < iEnd &&
                   !( aData[ iPos ] == '*' && aData[ iPos + 1 ] == '/' ) )
                iPos++;
            if( iPos + 1 >= iEnd ) {
                // no end of the comment
                iPos = iEnd;
                return newToken( TT_BAD, 0, iStart, iPos );
            }
            iPos += 2;
            return newToken( TT_COMMENT, 0, iStart, iPos );
        }

        // strings
        if( c == '\'' || c == '"' )
            return scanString( c );

        // numbers
        if( Character.isDigit( c ) || ( c == '.' && Character.isDigit( cNext ) ) )
            return scanNumber();

        // identifiers and keywords
        if( Character.isLetter( c ) || c == '_' || c == '$' ) {
            while( iPos < iEnd &&
                   ( Character.isLetterOrDigit( aData[ iPos ] ) ||
                     aData[ iPos ] == '_' || aData[ iPos ] == '$' ) )
                iPos++;
            return scanWord( iStart );
        }

        // operators: the longest that fits
        for( int iLen = MAX_OPERATOR_LEN; iLen > 0; iLen-- ) {
            if( iStart + iLen > iEnd )
                continue;
            String sOp = new String( aData, iStart, iLen );
            for( int i = 0; i < aOperators.length; i++ ) {
                if( aOperators[ i ].equals( sOp ) ) {
                    iPos = iStart + iLen;
                    return newToken( TT_OPERATOR, FIRST_OPERATOR_ID + i, iStart, iPos );
                }
            }
        }

        // no token of the language
        iPos++;
        return newToken( TT_BAD, 0, iStart, iPos );
    }

    /****************************************************************
    Scans a string literal. A string without its closing quote on the
    same line gives a token of type 14.
    ****************************************************************/
    private Token scanString( char cQuote ) {
        int iStart = iPos++;

        while( iPos < iEnd ) {
            char c = aData[ iPos ];
            if( isLineEnd( c ) )
                break;
            if( c == '\\' ) {
                // the escaped char never ends the string, a line end does
                if( iPos + 1 < iEnd && !isLineEnd( aData[ iPos + 1 ] ) )
                    iPos += 2;
                else
                    iPos++;
                continue;
            }
            iPos++;
            if( c == cQuote )
                return newToken( cQuote == '\'' ? TT_STRING1 : TT_STRING2,
                                 0, iStart, iPos );
        }
        return newToken( TT_BAD, 0, iStart, iPos );
    }

    /****************************************************************
    Turns a word into a keyword, a literal or an identifier.
    ****************************************************************/
    private Token scanWord( int iStart ) {
        String sWord = new String( aData, iStart, iPos - iStart );

        if( sWord.equals( "true" ) || sWord.equals( "false" ) )
            return newToken( TT_BOOLEAN, 0, iStart, iPos );
        if( sWord.equals( "null" ) )
            return newToken( TT_NULL, 0, iStart, iPos );

        for( int i = 1; i < aKeywords.length; i++ ) {
            if( aKeywords[ i ].equals( sWord ) ) {
                // these keywords are operators of the expression
                int iType = ( i == KW_DELETE || i == KW_NEW || i == KW_TYPEOF ) ?
                                TT_OPERATOR : TT_KEYWORD;
                return newToken( iType, i, iStart, iPos );
            }
        }
        return newToken( TT_IDENTIFIER, 0, iStart, iPos );
    }

    /****************************************************************
    Scans a decimal, hex (0x..) or octal (0..) integer or a float.
    An integer too big for a long becomes a float.
    ****************************************************************/
    private Token scanNumber() {
        int iStart = iPos;

        // hex
        if( aData[ iPos ] == '0' && iPos + 1 < iEnd &&
            ( aData[ iPos + 1 ] == 'x' || aData[ iPos + 1 ] == 'X' ) ) {
            iPos += 2;
            int iDigits = iPos;
            while( iPos < iEnd && Character.digit( aData[ iPos ], 16 ) >= 0 )
                iPos++;
            if( iPos == iDigits )
                return newToken( TT_BAD, 0, iStart, iPos );
            return makeInteger( iStart, new String( aData, iDigits, iPos - iDigits ), 16 );
        }

        boolean bFloat = false;
        while( iPos < iEnd && Character.isDigit( aData[ iPos ] ) )
            iPos++;
        if( iPos < iEnd && aData[ iPos ] == '.' ) {
            bFloat = true;
            iPos++;
            while( iPos < iEnd && Character.isDigit( aData[ iPos ] ) )
                iPos++;
        }
        if( iPos < iEnd && ( aData[ iPos ] == 'e' || aData[ iPos ] == 'E' ) ) {
            bFloat = true;
            iPos++;
            if( iPos < iEnd && ( aData[ iPos ] == '+' || aData[ iPos ] == '-' ) )
                iPos++;
            int iDigits = iPos;
            while( iPos < iEnd && Character.isDigit( aData[ iPos ] ) )
                iPos++;
            // an exponent needs digits
            if( iPos == iDigits )
                return newToken( TT_BAD, 0, iStart, iPos );
        }

        String sNumber = new String( aData, iStart, iPos - iStart );
        if( bFloat ) {
            Token aToken = newToken( TT_FLOAT, 0, iStart, iPos );
            aToken.setDouble( Double.parseDouble( sNumber ) );
            return aToken;
        }

        // a leading 0 means octal, unless a digit 8 or 9 follows
        if( sNumber.length() > 1 && sNumber.charAt( 0 ) == '0' ) {
            boolean bOctal = true;
            for( int i = 1; i < sNumber.length(); i++ )
                if( sNumber.charAt( i ) > '7' )
                    bOctal = false;
            if( bOctal )
                return makeInteger( iStart, sNumber.substring( 1 ), 8 );
        }
        return makeInteger( iStart, sNumber, 10 );
    }

    /****************************************************************
    Makes the token of an integer from its digits.
    ****************************************************************/
    private Token makeInteger( int iStart, String sDigits, int iRadix ) {
        try {
            long lValue = Long.parseLong( sDigits, iRadix );
            Token aToken = newToken( TT_INTEGER, 0, iStart, iPos );
            aToken.setLong( lValue );
            return aToken;
        } catch( NumberFormatException e ) {
            // too big for a long
            double dValue = 0.0;
            for( int i = 0; i < sDigits.length(); i++ )
                dValue = dValue * iRadix + Character.digit( sDigits.charAt( i ), iRadix );
            Token aToken = newToken( TT_FLOAT, 0, iStart, iPos );
            aToken.setDouble( dValue );
            return aToken;
        }
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
