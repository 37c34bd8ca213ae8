/*
 * Implements the script String type. The constructor registers each string method as an
 * RTLFunction property keyed by a numeric id, plus a length property. call dispatches on that id
 * and works on the Java String held as the receiver's class data. Most methods either wrap that
 * string in an HTML tag pair or delegate to the matching java.lang.String operation, returning the
 * result through the ret union. split builds an array object, so setArrayData must be called
 * before split runs, and makeToStringObj uses the constructor supplied by setStringCtor; ids not
 * handled here fall through to BaseClass.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CtorAccess;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.StringObjFactory;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class StringClass  extends BaseClass  implements StringObjFactory
{
	
	/**
	 * Method ids run consecutively from 257, and call's switch maps each one back to its
	 * behaviour, so a new method needs a fresh id here, a case in call and a registration in the
	 * constructor.
	 */
	private static final int ID_ANCHOR =		257;
	private static final int ID_BIG	=			258;
	private static final int ID_BLINK =			259;
	private static final int ID_BOLD =			260;
	private static final int ID_CHARAT =		261;
	private static final int ID_FIXED =			262;
	private static final int ID_FONTCOLOR =		263;
	private static final int ID_FONTSIZE =		264;
	private static final int ID_INDEXOF =		265;
	private static final int ID_ITALICS =		266;
	private static final int ID_LASTINDEXOF =	267;
	private static final int ID_LINK =			268;
	private static final int ID_SMALL =			269;
	private static final int ID_STRIKE =		270;
	private static final int ID_SUB =			271;
	private static final int ID_SUBSTRING =		272;
	private static final int ID_SUP =			273;
	private static final int ID_TOLOWERCASE =	274;
	private static final int ID_TOUPPERCASE =	275;


	private static final int ID_LENGTH =		276;
	private static final int ID_SPLIT =			277;
	private static final int ID_COMPARETO =		278;

	/**
	 * Public, unlike the method ids, so a constructor access can be created elsewhere with this
	 * id; call treats it as the String( value ) constructor.
	 */
	public static final int ID_STRING_CTOR =	288;


	/**
	 * Kept so getValue can recognise the length property by reference comparison with the pooled
	 * identifier.
	 */
	private Identifier lengthId;

	/**
	 * Set by setArrayData; split uses the class and constructor to make its result an array
	 * object.
	 */
	private ArrayClass arrayClass;
	private CtorAccess arrayCtor;
	/**
	 * Set by setStringCtor; makeToStringObj attaches it to each string object it builds.
	 */
	private CtorAccess stringCtor;


	public StringClass( RootTaskManager _aManager )
	{
		super( _aManager, "String" );

		// parameter type codes: 10 = string, 8 = double
		{
			int[] pParam = {10};
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "anchor" ),
					new RTLFunction( _aManager, ID_ANCHOR, this, pParam ) );
		}

		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "big" ),
				new RTLFunction( _aManager, ID_BIG, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "blink" ),
				new RTLFunction( _aManager, ID_BLINK, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "bold" ),
				new RTLFunction( _aManager, ID_BOLD, this ) );
		{
			int[] pParam = {8};
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "charAt" ),
					new RTLFunction( _aManager, ID_CHARAT, this, pParam ) );
		}
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "fixed" ),
				new RTLFunction( _aManager, ID_FIXED, this ) );
		{
			int[] pParam = {10};
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "fontcolor" ),
					new RTLFunction( _aManager, ID_FONTCOLOR, this, pParam ) );
		}
		{
			int[] pParam = {10};
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "fontsize" ),
					new RTLFunction( _aManager, ID_FONTSIZE, this, pParam ) );
		}
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "indexOf" ),
				new RTLFunction( _aManager, ID_INDEXOF, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "italics" ),
				new RTLFunction( _aManager, ID_ITALICS, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "lastIndexOf" ),
				new RTLFunction( _aManager, ID_LASTINDEXOF, this ) );

		{
			int[] pParam = {10};
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "link" ),
					new RTLFunction( _aManager, ID_LINK, this, pParam ) );
		}
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "small" ),
				new RTLFunction( _aManager, ID_SMALL, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "strike" ),
				new RTLFunction( _aManager, ID_STRIKE, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "sub" ),
				new RTLFunction( _aManager, ID_SUB, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "substring" ),
				new RTLFunction( _aManager, ID_SUBSTRING, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "sup" ),
				new RTLFunction( _aManager, ID_SUP, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "toLowerCase" ),
				new RTLFunction( _aManager, ID_TOLOWERCASE, this ) );
		newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "toUpperCase" ),
				new RTLFunction( _aManager, ID_TOUPPERCASE, this ) );


		{
			int[] pParam = {10};
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "split" ),
					new RTLFunction( _aManager, ID_SPLIT, this, pParam ) );
		}
		{
			newRTLFunctionProperty( IdentifierPool.aGlobalPool.addIdentifier( "compareTo" ),
					new RTLFunction( _aManager, ID_COMPARETO, this ) );
		}

		lengthId =IdentifierPool.aGlobalPool.addIdentifier( "length" );
		newRTLObjectProperty( lengthId, null, 9, 8 );

		// Taken after every registration above, so the count includes all of them.
		iPropCount = getIdentArrayCount();
	}

	public void setArrayData( ArrayClass _aArrayClass, CtorAccess _aArrayCtor )
	{
		arrayClass = _aArrayClass;
		arrayCtor = _aArrayCtor;
	}

	/**
	 * Runs the method selected by rtlFunc's id on the string held in pThis, with arguments
	 * pArgAry[nFirst] through pArgAry[nFirst+nCount-1]. It returns true with the result in ret;
	 * only the constructor case returns false. Methods that need an argument but receive none
	 * leave ret untouched.
	 */
	public boolean call( RTLFunction rtlFunc, BaseObj pThis,
	                    UnionAccess[] pArgAry, int nFirst, int nCount,
	                    UnionAccess  ret )
					throws JSException
	{
		boolean bRet = true;
		// For the constructor case this is the string held before any new value is assigned.
		String sThis = (String)pThis.getClassData();

		switch( rtlFunc.getId() )
		{

			case ID_ANCHOR:
				{
					// Called with no argument, anchor leaves ret unset rather than producing a tag
					// with an empty name.
					if (nCount != 0)
					{
							String sNameTag;
							sNameTag = (String) pArgAry[nFirst].getObject();

							ret.setObject( "<A NAME=\"" + sNameTag + "\">" +
										   sThis + "</A>" );
					}
				}
				break;

			case ID_BIG:
				ret.setObject( "<BIG>" + sThis + "</BIG>" );
				break;

			case ID_BLINK:
				ret.setObject( "<BLINK>" + sThis + "</BLINK>" );
				break;

			case ID_BOLD:
				ret.setObject( "<B>" + sThis + "</B>" );
				break;

			case ID_CHARAT:
				 {
					if (nCount != 0)
					{
							int nPos = 0;
							try
							{
								double dParam = pArgAry[nFirst].getDouble();
								nPos = (int) dParam;
								// The double argument is truncated toward zero, so charAt(2.9) on
								// "hello" gives "l". A position below 0, or at or past the length,
								// makes substring throw, which is caught below and leaves ret
								// unset.
								ret.setObject(sThis.substring(nPos,nPos+1));
							}
							catch( java.lang.StringIndexOutOfBoundsException e )
							{
							}
					}
				 }
				break;

			case ID_FIXED:
				ret.setObject( "<TT>" + sThis + "</TT>" );
				break;

			case ID_FONTCOLOR:
				{
					if (nCount != 0)
					{
							String sColor;
							sColor = (String) pArgAry[nFirst].getObject();

							ret.setObject( "<FONT COLOR=\"" + sColor + "\">" +
											sThis + "</FONT>" );
					}
				}
				break;

			case ID_FONTSIZE:
				 {
					if (nCount != 0)
					{
							String sSize;
							sSize = (String) pArgAry[nFirst].getObject();

							ret.setObject( "<FONT SIZE=\"" + sSize + "\">" +
											sThis + "</FONT>" );
					}
				 }
				break;

			case ID_INDEXOF:
				 {
					if (nCount != 0)
					{
							double dRet;
							// With a second argument the search starts at that truncated index, so
							// "abcabc".indexOf("c", 3) gives 5; a miss yields -1, returned as a
							// double.
							if( nCount > 1 )
							{
								dRet = sThis.indexOf(
											(String)pArgAry[nFirst].getObject(),
											(int)pArgAry[nFirst + 1].getDouble() );
							}
							else
							{
								dRet = sThis.indexOf(
											(String)pArgAry[nFirst].getObject() );
							}
							ret.setDouble( dRet );
					}
				 }
				break;

			case ID_ITALICS:
				ret.setObject( "<I>" + sThis + "</I>" );
				break;

			case ID_LASTINDEXOF:
				 {
					if (nCount != 0)
					{
							double dRet;
							// The search runs backwards from the given index, so
							// "abcabc".lastIndexOf("a", 2) gives 0.
							if( nCount > 1 )
							{
								dRet = sThis.lastIndexOf(
											(String)pArgAry[nFirst].getObject(),
											(int)pArgAry[nFirst + 1].getDouble() );
							}
							else
							{
								dRet = sThis.lastIndexOf( (String)pArgAry[nFirst].getObject() );
							}
							ret.setDouble( dRet );
					}
				 }
				break;

			case ID_LINK:
				{
					if (nCount != 0)
					{
							String sHRef;
							sHRef = (String) pArgAry[nFirst].getObject();

							ret.setObject( "<A HREF=\"" + sHRef + "\">" +
											sThis + "</A>" );
					}
				}
				break;

			case ID_SMALL:
				ret.setObject( "<SMALL>" + sThis + "</SMALL>" );
				break;

			case ID_STRIKE:
				ret.setObject( "<STRIKE>" + sThis + "</STRIKE>" );
				break;

			case ID_SUB:
				ret.setObject( "<SUB>" + sThis + "</SUB>" );
				break;

			case ID_SUBSTRING:
				{
					if (nCount != 0)
					{
							int nIndex1, nIndex2;
							// Both indices are clamped into 0..length by checkStringIndex, so
							// out-of-range values never reach substring.
							nIndex1 = checkStringIndex(
										sThis, (int)pArgAry[nFirst].getDouble() );
							if( nCount > 1 )
							{
								nIndex2 = checkStringIndex( sThis,
										(int)pArgAry[nFirst+1].getDouble() );
								// Arguments in either order give the same slice: on "hello",
								// substring(4,1) becomes substring(1,4), which is "ell".
								if( nIndex1 > nIndex2 )
								{
									int nTmp = nIndex1;
									nIndex1 = nIndex2;
									nIndex2 = nTmp;
								}
								ret.setObject( sThis.substring(nIndex1, nIndex2));
							}
							else
							{
								ret.setObject( sThis.substring(nIndex1));
							}
					}
				}
				break;

			case ID_SUP:
				ret.setObject( "<SUP>" + sThis + "</SUP>" );
				break;

			case ID_TOLOWERCASE:
				ret.setObject( (sThis.toLowerCase()) );
				break;

			case ID_TOUPPERCASE:
				ret.setObject( sThis.toUpperCase() );
				break;

			case ID_SPLIT:
				{
					// The result is a fresh BaseObj given the array class and constructor stored
					// by setArrayData.
					RootTaskManager rootMgr = getRootMgr();
					BaseObj array = new BaseObj( rootMgr );
					array.setClass( arrayClass );
					array.setCtor( arrayCtor );

					// Without an argument the separator is empty, which skips the loop and yields
					// a one-element array holding the whole string.
					String sSeparator =
						(nCount > 0) ? ((String) pArgAry[nFirst].getObject()) : "";

					int nCurrElem = 0;
					int nStart	  = 0;
					int nFound;
					int nSepLength = sSeparator.length();
					// an empty separator would match at every position without advancing
					while( nSepLength > 0 && (nFound = sThis.indexOf( sSeparator, nStart )) >= 0 )
					{
						// Each piece before a match becomes element nCurrElem, so splitting
						// "a,b,,c" on "," stores "a", "b" and "" here and then the tail "c" below.
						array.newProperty( nCurrElem,
										   new AtomUnion( sThis.substring(
														nStart, nFound ) ) );

						// set new start
						nStart = nFound + nSepLength;
						nCurrElem += 1;
					}

					// The text after the last separator is always added, even when empty, so n
					// matches give n+1 elements; "a," yields "a" and "".
					array.newProperty( nCurrElem,
									   new AtomUnion( sThis.substring(
													   nStart, sThis.length())));

					ret.setObject( array );
				}
				break;

			case ID_COMPARETO:
			{
				// The result is Java's lexicographic difference as a double; "apple" against
				// "banana" gives -1. With no argument ret is left unset.
				if( nCount != 0 )
				{
					double dRet;
					if( nCount > 0 )
					{
						dRet = sThis.compareTo(
									(String) pArgAry[nFirst].getObject() );
					}
					else
					{
						dRet = sThis.compareTo( "" );
					}
					ret.setDouble( dRet );
				}
			}
			break;

			// **** String constructor
			// String( [value] )
			case ID_STRING_CTOR:
				// The object becomes a string object; its class data changes only when a value is
				// passed.
				pThis.setClass( this );
				if (nCount > 0)
				{
						sThis = (String) pArgAry[nFirst].getObject();
						pThis.setClassData( sThis );
				}
				// the return value is left unset
				bRet = false;
				break;

			default:
				return super.call(rtlFunc, pThis, pArgAry, nFirst,
										nCount, ret);
		}
		return bRet;
	}

	/**
	 * length is read from the string each time, so it follows the current class data; every other
	 * identifier is resolved by BaseClass.
	 */
	public void getValue( BaseObj aObj, Identifier id, UnionAccess aAny)
					throws JSException
	{
		if (id == lengthId)
				aAny.setDouble(((String)aObj.getClassData()).length());
		else
			super.getValue(aObj, id, aAny);
	}

	/**
	 * Turns aToStringObj into a string object holding sToString, and does nothing if either is
	 * null. stringCtor is still null unless setStringCtor has run, and the object then gets that
	 * null constructor.
	 */
	public void makeToStringObj( BaseObj aToStringObj, String sToString )
	{
		if( aToStringObj!=null && sToString!=null )
		{
			// set toString string
			aToStringObj.setClassData( sToString );
			aToStringObj.setClass( this );
			aToStringObj.setCtor( stringCtor );
		}
	}

	public void setStringCtor( CtorAccess _aStringCtor )
	{
		stringCtor = _aStringCtor;
	}

	/**
	 * Clamps an index into 0..length inclusive; for "abc", -5 becomes 0 and 10 becomes 3, both
	 * legal bounds for substring.
	 */
	private final static int checkStringIndex( String sThis, int _nIndex )
	{
		int nIndex = _nIndex;
		int nMax = sThis.length();
		if( nIndex < 0 )
			nIndex = 0;
		if( nIndex > nMax )
			nIndex = nMax;
		return nIndex;
	}

	/**
	 * A string object's default string form is the string it holds.
	 */
	protected String getDefToString( BaseObj someThis )
	{
		return (String) someThis.getClassData();
	}

}
