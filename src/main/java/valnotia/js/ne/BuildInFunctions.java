/*
 * Registers parseInt, parseFloat, isNaN, escape and unescape as RTL functions on a given object
 * and implements them in call by function id. parseInt and parseFloat parse the longest numeric
 * prefix by trimming from the end. escape percent-encodes everything but ASCII letters and digits,
 * and unescape reverses that. getValue and setValue do nothing.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLCall;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class BuildInFunctions implements RTLCall
{
	public static final int ID_PARSEINT    = 1;
	public static final int ID_PARSEFLOAT  = 2;
	public static final int ID_ISNAN       = 3;
	public static final int ID_ESCAPE      = 4;
	public static final int ID_UNESCAPE    = 5;

	public BuildInFunctions (RootTaskManager rootMgr, BaseObj obj)
	{
		// Argument spec shared by the four string functions; isNaN gets its own.
		int prot[] = {10};
		obj.newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("parseInt"),
		    new RTLFunction( rootMgr, ID_PARSEINT, this, prot));
		obj.newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("parseFloat"),
		    new RTLFunction( rootMgr, ID_PARSEFLOAT, this, prot));
		obj.newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("isNaN"),
		    new RTLFunction( rootMgr, ID_ISNAN, this, new int[] {8}));
			obj.newRTLFunctionProperty (
			    IdentifierPool.aGlobalPool.addIdentifier("escape"),
			    new RTLFunction( rootMgr, ID_ESCAPE, this, prot));
			obj.newRTLFunctionProperty (
			    IdentifierPool.aGlobalPool.addIdentifier("unescape"),
			    new RTLFunction( rootMgr, ID_UNESCAPE, this, prot));
	}

	public void getValue (BaseObj obj, Identifier id, UnionAccess retVal)
		throws JSException
	{
	}

	public void setValue (BaseObj obj, Identifier id, UnionAccess value)
		throws JSException
	{
	}

	public boolean call (RTLFunction function, BaseObj obj, UnionAccess[] arg,
		int offs, int argc, UnionAccess out) throws JSException
	{
		// With no argument out is left unset and false is returned.
		if (argc == 0)
			return false;

		boolean ret = true;
		int id = function.getId ();
		String s = null;
		// Every function but isNaN reads the first argument straight as a String, relying on the
		// argument spec given at registration.
		if (id != ID_ISNAN)
			s = (String) arg[ offs ].getObject ();

		switch (id)
		{
		case ID_PARSEINT:
			{
				boolean failed = true;
				int iRet = 0;
				int radix = 0;
				if (argc > 1)
				{
					CallJava.convertTo( arg[ offs + 1 ], 5, null, arg[ offs + 1 ]);
					radix = arg[ offs + 1 ].getInt ();
				}

				// Kuerzt den String solange, bis er als Zahl lesbar ist
				while ( failed && s.length() > 0 )
				{
					try
					{
						if ( argc == 1 )
							iRet = Integer.parseInt( s );
						if ( argc > 1 )
							iRet = Integer.parseInt( s, radix );
						failed = false;
					}
					catch (NumberFormatException ex)
					{
						s = s.substring (0, s.length()-1);
					}
				}
				// "12abc" trims to "12" and gives 12.0, while a string with no parseable prefix,
				// or an empty one, ends as NaN. A radix argument is used for every attempt, so
				// "ff" with 16 gives 255.
				double dRet = failed ? Double.NaN : (double)iRet;
				out.setDouble (dRet);
			}
			break;
		case ID_ISNAN:
			{
				// The value is read as a double without converting it here.
				double fRet = arg[ offs ].getDouble ();
				out.setBoolean( Double.isNaN (fRet) );
			}
			break;
		case ID_PARSEFLOAT:
			{
				boolean failed = true;
				double dRet = 0;

				// Uses the same trimming as parseInt, so "3.5px" gives 3.5 and "px" gives NaN.
				while ( failed && s.length() > 0 )
				{
					try
					{
						dRet = Double.valueOf(s).doubleValue ();
						failed = false;
					}
					catch (NumberFormatException ex)
					{
						s = s.substring (0, s.length()-1);
					}
				}
				dRet = failed ? Double.NaN : dRet;
				out.setDouble (dRet);
			}
			break;
		case ID_ESCAPE:
			{
				StringBuffer   buffer=new StringBuffer();
				int total=s.length();

				// Only a-z, A-Z and 0-9 pass unchanged; every other char, including '.', '-' and
				// '_', is encoded.
				for (int i=0;i<total;++i) 
				{
					char c=s.charAt(i);
					if (((c>='a')&&(c<='z'))||
						((c>='A')&&(c<='Z'))||
						((c>='0')&&(c<='9')))
					{
						buffer.append(c);
					}
					else 
					{
						// The hex is lowercase and padded: a space gives "%20", a newline "%0a",
						// and a char above 0xFF gives "%u" and four digits, as "%u0101".
						String hex = "000"+Integer.toString(c,16);
						buffer.append(c < 0x100 ? "%"+hex.substring(hex.length()-2) : "%u"+hex.substring(hex.length()-4));
					}
				}
				out.setObject (new String (buffer));
			}
			break;
		case ID_UNESCAPE:
			{
				String buffer = "";

				int total = s.length();
				int i = 0;
				// Each branch advances i, so the loop ends; characters other than '%' are copied
				// one by one.
				while (i < total)
				{
					char c = s.charAt(i);
					if (c == '%')
					{
						i++; // skip '%'
						String intstr;
						int intleft = total-i;
						// "%u" and four hex digits give one char, as escape writes it. Otherwise up to
						// two characters after '%' are read as hex, so "%41" gives "A". Invalid hex
						// drops them without output.
						if (intleft > 4 && s.charAt(i) == 'u')
						{
							intstr = s.substring(i+1, i+5); // intstr has four digits
							i += 5;
						}
						else if (intleft > 1) 
						{
							intstr = s.substring(i, i+2); // intstr has two digits
							i += 2;
						}
						else if (intleft == 1) 
						{
							intstr = s.substring(i, i+1); // intstr has one digit
							i++;
						}
						else 
						{
							// A '%' at the very end is kept as it is.
							buffer = buffer + "" + c;
							break; 
						}

						try
						{
							// For "%u0041x", intleft is at least five, so "0041" gives 'A' and
							// then 'x' is copied. For "%u00", too few digits remain, so "u0" is
							// read as two hex digits and dropped, and then "0" is copied.
							c = (char)Integer.parseInt(intstr, 16);
							buffer = buffer + "" + c;
						}
						catch (NumberFormatException ex)
						{
						}
					}
					else
					{
						buffer = buffer + "" + c;
						i++;
					}
				}				
				out.setObject (buffer);
			}
			break;
		default:
			break;
		}
		return ret;
	}
}
