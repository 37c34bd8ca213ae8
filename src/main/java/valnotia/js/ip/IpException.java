/*
 * Defines the interpreter's error type, whose numeric ids run from 3000 to 3019 and each pick one
 * message template. Most constructors delegate to the private five-argument one and attach either
 * a token position or a start/end range; the Throwable constructor also keeps a wrapped exception,
 * and the two-string constructor fills "%" placeholders in the template. getMessageForID turns an
 * id into its template and returns a fallback text for ids outside the range.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.tokenizer.TokenPosition;

public class IpException extends JSException
{
	/**
	 * Ids are this offset plus the index of their message in aIpErrMsgArray, so the two must stay
	 * aligned.
	 */
	public static final int             JSE_IP_OFFSET=3000;
	public static final int		JSE_NONE=JSE_IP_OFFSET+0;
	public static final int		JSE_NO_FUNCTION=JSE_IP_OFFSET+1;
	public static final int		JSE_NO_OBJECT=JSE_IP_OFFSET+2;
	public static final int		JSE_DIVISION_BY_ZERO=JSE_IP_OFFSET+3;
	public static final int		JSE_ALL_PURPOSE=JSE_IP_OFFSET+4;
	public static final int     JSE_NO_COMPILER=JSE_IP_OFFSET+5;
	public static final int     JSE_UNKNOWN_TYPE=JSE_IP_OFFSET+6;
	public static final int     JSE_TYPE1_TO_TYPE2=JSE_IP_OFFSET+7;
	public static final int     JSE_INVOCATION_TARGET=JSE_IP_OFFSET+8;
	public static final int     JSE_INSTANTIATION=JSE_IP_OFFSET+9;
	public static final int     JSE_ILLEGAL_ACCESS=JSE_IP_OFFSET+10;
	public static final int     JSE_ILLEGAL_ARGUMENT=JSE_IP_OFFSET+11;
	public static final int     JSE_ARRAY_INDEX_OUT_OF_BOUNDS=JSE_IP_OFFSET+12;
	public static final int     JSE_SECURITY=JSE_IP_OFFSET+13;
	public static final int     JSE_NO_JAVA_FIELD=JSE_IP_OFFSET+14;
	public static final int     JSE_NOT_DEFINED=JSE_IP_OFFSET+15;
	public static final int     JSE_NOT_A_NUMBER=JSE_IP_OFFSET+16;
	public static final int     JSE_RETURN_NOT_ALLOWED_HERE=JSE_IP_OFFSET+17;
	public static final int     JSE_READ_ONLY_PROP=JSE_IP_OFFSET+18;
	public static final int     JSE_ILLEGAL_BREAKPOINT=JSE_IP_OFFSET+19;
	/**
	 * Must equal the highest id; adding a code means extending both this bound and the message
	 * array.
	 */
	public static final int     JSE_IP_END=JSE_ILLEGAL_BREAKPOINT;
	
	
	/**
	 * Indexed by id minus JSE_IP_OFFSET; twenty entries cover ids 3000 to 3019, and a "%" marks
	 * where the two-string constructor inserts a parameter.
	 */
	private static final String[] aIpErrMsgArray={ 
		"", 
		"% is not a function", 
		"% is no Object", 
		"Division by zero", 
		"Fehler ohne Fehlermeldung", 
		"No javascript compiler available", 
		"Unknown type",
		"Cannot convert % to %",
		"Exception in java invocation",
		"Cannot create java object",
		"The underlying java method or field is inaccessible",
		"The number of actual and formal parameters differ, or a conversion fails",
		"Array index out of bounds",
		"Access to the information is denied",
		"no Java field found with name ",
		"% is not defined",
		"% is not a number",
		"return outside a function is not allowed",
		"% can't be set by assignment",
		"Illegal Breakpoint outside debug mode"
		};

 	private String sMsg;
    private TokenPosition aTokPos;
    private int iStartPos, iEndPos;
    private Throwable	  aTargetExc;
	/**
	 * Position fields stay null and 0 for this and the String, Throwable and two-string
	 * constructors.
	 */
	public IpException( int id )
	{
		this( id, getMessageForID(id), (TokenPosition)null, 0, 0 );
	}
	public IpException( int id, String sMsg )
	{
		this( id, sMsg != null ? sMsg : getMessageForID(id), (TokenPosition)null, 0, 0 );
	}
    /**
     * Keeps the wrapped exception for getTargetException; the other constructors leave it null.
     */
    public IpException( int id, Throwable aTargetExc)
    {
        super(id);
        sMsg = getMessageForID(id);
        this.aTargetExc = aTargetExc;
    }
    /**
     * Replaces the first "%" with sParam1 and the second with sParam2, then appends the rest; e.g.
     * JSE_TYPE1_TO_TYPE2 with "a","b" gives "Cannot convert a to b", while a template without "%"
     * ignores both parameters.
     */
    public IpException( int id, String sParam1, String sParam2)
    {
	super(id);
	String sMsgRef = getMessageForID(id);
	int iBeg = 0;
	int iPos = sMsgRef.indexOf( '%', iBeg );
	sMsg = "";
	if ( iPos != -1 )
	{
	    sMsg += sMsgRef.substring( iBeg, iPos );
	    sMsg += sParam1;
	    iBeg = iPos + 1;
	    iPos = sMsgRef.indexOf( '%', iBeg );
	    if ( iPos != -1 )
	    {
		sMsg += sMsgRef.substring( iBeg, iPos );
		sMsg += sParam2;
		iBeg = iPos + 1;
	    }
	}
	// Appends the text after the last consumed placeholder, or the whole template if it had none;
	// for "% is not defined" with "x" this adds " is not defined" after "x".
	if ( iBeg < sMsgRef.length() )
	    sMsg += sMsgRef.substring( iBeg );
    }
	public IpException( int id, TokenPosition aTokPos )
	{
		this( id, getMessageForID(id), aTokPos, 0, 0 );
	}
	public IpException( int id, int iStartPos, int iEndPos )
	{
		this( id, getMessageForID(id), (TokenPosition)null, iStartPos, iEndPos );
	}
	private IpException( int id, String sMsg, TokenPosition aTokPos, int iStartPos, int iEndPos )
	{
		super(id);
		this.sMsg = sMsg;
		this.aTokPos = aTokPos;
		this.iStartPos = iStartPos;
		this.iEndPos = iEndPos;
	}
	public String getMessage() {return sMsg;}
	public Throwable getTargetException(){return aTargetExc;}
	
	/**
	 * An id of 2999 or 3020 yields "no message for this error (…)" instead of indexing outside the
	 * array.
	 */
	protected static String getMessageForID(final int iID) {
		if (iID < IpException.JSE_IP_OFFSET || iID > IpException.JSE_IP_END)
			return new String("no message for this error ("+iID+')');
		return aIpErrMsgArray[iID-IpException.JSE_IP_OFFSET];
	}

}
