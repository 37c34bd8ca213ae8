package valnotia.tokenizer;

/**************************************************************************
Token

One token of the source text: its type, its id inside the type (keywords
and operators), its source range and its text. The value of a number
literal is worked out by the tokenizer and stored with the token.
Tokens are recycled by the tokenizer, so init() sets every field again.
**************************************************************************/

public class Token {
    /** the type of the token, e.g. identifier, string, operator */
    private int iType;

    /** the id of a keyword or an operator, 0 for the other types */
    private int iID;

    /** the start position in the source text */
    private int iStartPos;

    /** the end position in the source text (the first char after the token) */
    private int iEndPos;

    /** the text of the token as written in the source */
    private String sRepresentation;

    /** the value of an integer literal */
    private long lValue;

    /** the value of a float literal */
    private double dValue;

    /****************************************************************
    Creates an empty token; init() fills it.
    ****************************************************************/
    public Token() {
    }

    /****************************************************************
    Sets all fields of the token.
    @param iType type of the token
    @param iID id of a keyword or operator, else 0
    @param iStartPos start position in the source
    @param iEndPos end position in the source (exclusive)
    @param sRepresentation the text of the token
    ****************************************************************/
    public final void init( int iType, int iID, int iStartPos, int iEndPos,
                            String sRepresentation )
    {
        this.iType           = iType;
        this.iID             = iID;
        this.iStartPos       = iStartPos;
        this.iEndPos         = iEndPos;
        this.sRepresentation = sRepresentation;
        lValue = 0;
        dValue = 0.0;
    }

    /****************************************************************
    Changes type and id, e.g. when a keyword is used as an identifier.
    ****************************************************************/
    public final void setType( int iType, int iID ) {
        this.iType = iType;
        this.iID   = iID;
    }

    /****************************************************************
    Stores the value of an integer literal.
    ****************************************************************/
    public final void setLong( long lValue ) {
        this.lValue = lValue;
        this.dValue = lValue;
    }

    /****************************************************************
    Stores the value of a float literal.
    ****************************************************************/
    public final void setDouble( double dValue ) {
        this.dValue = dValue;
    }

    public final int getType() {
        return iType;
    }

    public final int getID() {
        return iID;
    }

    public final int getStartPos() {
        return iStartPos;
    }

    public final int getEndPos() {
        return iEndPos;
    }

    /****************************************************************
    Returns the text of the token as written in the source.
    ****************************************************************/
    public final String getRepresentation() {
        return sRepresentation;
    }

    /****************************************************************
    Returns the name of an identifier.
    ****************************************************************/
    public final String getIdentifier() {
        return sRepresentation;
    }

    /****************************************************************
    Returns the text of a string literal without its quotes. Escape
    sequences are left as written.
    ****************************************************************/
    public final String getString() {
        return sRepresentation.substring( 1, sRepresentation.length() - 1 );
    }

    /****************************************************************
    Returns whether the string literal holds an escape sequence.
    ****************************************************************/
    public final boolean isStringEscape() {
        return sRepresentation.indexOf( '\\' ) >= 0;
    }

    public final long getLong() {
        return lValue;
    }

    public final double getDouble() {
        return dValue;
    }

    /****************************************************************
    Returns the value of the literals true and false.
    ****************************************************************/
    public final boolean getBoolean() {
        return sRepresentation.equals( "true" );
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
