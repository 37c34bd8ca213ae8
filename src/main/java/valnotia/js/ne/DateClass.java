/*
 * Implements the script Date class around a java.util.Date held as each object's class data. The
 * constructor registers getters and setters as RTL functions, and createStaticProps adds parse and
 * UTC to the global object. call first reads the object's Date, converts the first argument to an
 * int, or to a long for setTime, and then dispatches by function id. Getters write a double or a
 * string to out, and setters change the stored Date in place and set out to void. Instance
 * functions dereference the stored Date, so the constructor case must have stored one first.
 */
package valnotia.js.ne;

import java.util.Date;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

public class DateClass extends BaseClass
{
	public static final String NAME	= "Date";

	private static final int ID_GETDATE 			= 257;
	private static final int ID_GETDAY 			= 258;
	private static final int ID_GETHOURS 			= 259;
	private static final int ID_GETMINUTES 		= 260;
	private static final int ID_GETMONTH 			= 261; 
	private static final int ID_GETSECONDS 		= 262;
	private static final int ID_GETTIME 			= 263;
	private static final int ID_GETTIMEZONEOFFSET	= 264;
	private static final int ID_GETYEAR 			= 265;
	private static final int ID_SETDATE 			= 267;
	private static final int ID_SETHOURS 			= 268;
	private static final int ID_SETMINUTES 		= 269;
	private static final int ID_SETMONTH 			= 270;
	private static final int ID_SETSECONDS 		= 271;
	private static final int ID_SETTIME 			= 272;
	private static final int ID_SETYEAR 			= 273;
	private static final int ID_TOGMTSTRING 		= 274;
	private static final int ID_TOLOCALESTRING	= 275;
	private static final int ID_PARSE 				= 277;
	private static final int ID_UTC 				= 278;

	public static final int ID_DATE_CTOR	 	 	 = 288;

	public DateClass(RootTaskManager rTm)
	{
		super(rTm, NAME);
		// Argument spec shared by the seven setters; the getters and string functions are
		// registered without one.
		int[] iArgWanted = new int[] 
		{	
			8
		};

		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getDate"), new RTLFunction(rTm, ID_GETDATE, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getDay"), new RTLFunction(rTm, ID_GETDAY, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getHours"),new RTLFunction(rTm, ID_GETHOURS, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getMinutes"),new RTLFunction(rTm, ID_GETMINUTES, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getMonth"),new RTLFunction(rTm, ID_GETMONTH, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getSeconds"),new RTLFunction(rTm, ID_GETSECONDS, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getTime"),new RTLFunction(rTm, ID_GETTIME, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getTimezoneOffset"),new RTLFunction(rTm, ID_GETTIMEZONEOFFSET, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("getYear"),new RTLFunction(rTm, ID_GETYEAR, this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setDate"),new RTLFunction(rTm, ID_SETDATE, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setHours"),new RTLFunction(rTm, ID_SETHOURS, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setMinutes"),new RTLFunction(rTm, ID_SETMINUTES, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setMonth"),new RTLFunction(rTm, ID_SETMONTH, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setSeconds"),new RTLFunction(rTm, ID_SETSECONDS, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setTime"),new RTLFunction(rTm, ID_SETTIME, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("setYear"),new RTLFunction(rTm, ID_SETYEAR, this, iArgWanted));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("toGMTString"),new RTLFunction(rTm, ID_TOGMTSTRING,this));
		newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("toLocaleString"),new RTLFunction(rTm, ID_TOLOCALESTRING,this));
		// Counted after every registration so it includes these functions.
		iPropCount = getIdentArrayCount ();
	}

	protected int createStaticProps( BaseObj global, RootTaskManager rootMgr )
	{
		int count = super.createStaticProps( global, rootMgr );

		int iArgWanted[] = new int[] {10};
		global.newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("parse"),new RTLFunction(rootMgr, ID_PARSE, this, iArgWanted));
		global.newRTLFunctionProperty (
		    IdentifierPool.aGlobalPool.addIdentifier("UTC"),new RTLFunction(rootMgr, ID_UTC, this));

		// Reports the two functions added here on top of those BaseClass created.
		return count + 2;
	}

	public boolean call (RTLFunction function, BaseObj obj, UnionAccess[] arg,
	    int offs, int argc, UnionAccess out) 	throws JSException
	{
		Date dThis = (Date)obj.getClassData();
		boolean ret = true;
		int id = function.getId ();
		int iArg1 = 0;
		long lArg1 = 0;
		// parse and the constructor take other types, and setTime needs a long. Every other id
		// with an argument gets it converted in place to an int, including the getters, which
		// ignore it.
		if (argc > 0 && !(id == ID_PARSE || id == ID_DATE_CTOR || 
			id == ID_SETTIME))
		{
			CallJava.convertTo( arg[ offs ], 5, null, arg[ offs ]);
			iArg1 = arg[ offs ].getInt();
		}
		else
			if (id == ID_SETTIME)
			{
				// A long keeps millisecond values beyond int range, such as 1000000000000.
				CallJava.convertTo( arg[ offs ], 6, null, arg[ offs ]);
				lArg1 = arg[ offs ].getLong();
			}
		switch (id)
		{
		// The getters use the local-time fields of Date, so getMonth is 0 to 11 and getDay is 0
		// for Sunday.
		case ID_GETDATE :
			out.setDouble (dThis.getDate());
			break;
		case ID_GETDAY :
			out.setDouble (dThis.getDay());
			break;
		case ID_GETHOURS :
			out.setDouble (dThis.getHours());
			break;
		case ID_GETMINUTES :
			out.setDouble (dThis.getMinutes());
			break;
		case ID_GETMONTH :
			out.setDouble (dThis.getMonth());
			break;
		case ID_GETSECONDS :
			out.setDouble (dThis.getSeconds());
			break;
		case ID_GETTIME :
			// Milliseconds since the epoch, returned as a double.
			out.setDouble (dThis.getTime());
			break;
		case ID_GETTIMEZONEOFFSET :
			{
				double dTimeZone = dThis.getTimezoneOffset();
				if (dTimeZone != 0)
					dTimeZone = Math.abs (dTimeZone)/dTimeZone * Math.abs(dTimeZone);
				out.setDouble (dTimeZone);
			}
			break;
		case ID_GETYEAR :
			{
				// Date.getYear counts from 1900. 1998 gives 98 and stays 98, 2005 gives 105 and
				// becomes 2005, and 1850 gives -50 and becomes 1850.
				double dYear = dThis.getYear();
				if (dYear < 0 || dYear >= 100)
					dYear += 1900;
				out.setDouble (dYear);
			}
			break;
		// Date setters are lenient, so out-of-range values roll over: setMonth(12) moves to
		// January of the next year.
		case ID_SETDATE :
			dThis.setDate (iArg1);
			out.setVoid ();
			break;
		case ID_SETHOURS :
			dThis.setHours (iArg1);
			out.setVoid ();
			break;
		case ID_SETMINUTES :
			dThis.setMinutes (iArg1);
			out.setVoid ();
			break;
		case ID_SETMONTH :
			dThis.setMonth (iArg1);
			out.setVoid ();
			break;
		case ID_SETSECONDS :
			dThis.setSeconds (iArg1);
			out.setVoid ();
			break;
		case ID_SETTIME :
			dThis.setTime (lArg1);
			out.setVoid ();
			break;
		case ID_SETYEAR :
			{
				// As in getYear, 0 to 99 count from 1900, so 98 is 1998; any other value is a full
				// year and reduced by 1900, so 2005 is stored as 105.
				if (iArg1 < 0 || iArg1 >= 100)
					iArg1 -= 1900;
				dThis.setYear (iArg1);
				out.setVoid ();
			}
			break;
		case ID_TOGMTSTRING :
			// Both strings come from the formatting of java.util.Date, the second in the default
			// locale.
			out.setObject (dThis.toGMTString());
			break;
		case ID_TOLOCALESTRING :
			out.setObject (dThis.toLocaleString());
			break;
		case ID_PARSE :
			if (argc > 0)
			{
				double dRet = Double.NaN;
				// An unparseable string leaves NaN. With no argument, out is not set at all.
				try
				{
					dRet = Date.parse((String)arg[ offs ].getObject());
				}
				catch (IllegalArgumentException e)
				{}
				out.setDouble (dRet);
			}
			break;
		// Missing arguments default to 0. Date.UTC takes the year minus 1900 and a 0-based month,
		// so UTC(100, 0, 1) gives 946684800000. Day 0 rolls back to the day before the first of
		// the month.
		case ID_UTC:
			{
				// Return the milliseconds that have passed
				// since January 1, 1970

				int uyear=0;
				int umonth=0;
				int udate=0;
				int uhours=0;
				int uminutes=0;
				int useconds=0;

				if (argc>0)
				{
					// Each argument is converted in place with code 5 before it is read as an int;
					// the first one was already converted above.
					CallJava.convertTo( arg[offs], 5, null, arg[offs]);
					uyear = arg[offs].getInt();
				}
				
				if (argc>1)
				{
					CallJava.convertTo( arg[offs+1], 5, null, arg[offs+1]);
					umonth = arg[offs+1].getInt();
				}
				
				if (argc>2)
				{
					CallJava.convertTo( arg[offs+2], 5, null, arg[offs+2]);
					udate = arg[offs+2].getInt();
				}
				
				if (argc>3)
				{
					CallJava.convertTo( arg[offs+3], 5, null, arg[offs+3]);
					uhours = arg[offs+3].getInt();
				}
				
				if (argc>4)
				{
					CallJava.convertTo( arg[offs+4], 5, null, arg[offs+4]);
					uminutes = arg[offs+4].getInt();
				}
				
				if (argc>5)
				{
					CallJava.convertTo( arg[offs+5], 5, null, arg[offs+5]);
					useconds = arg[offs+5].getInt();
				}

				double dRet = Date.UTC(uyear,umonth,udate,uhours,uminutes,useconds);
				out.setDouble (dRet);
			}
			break;
		case ID_DATE_CTOR:
			obj.setClass(this);
			// Starts at the current time, and with no argument that time is what gets stored.
			Date data = new Date();
			if (argc < 1 || argc >= 3)
			{
				int y = 0;
				int m = 0;
				int d = 0;

				// Three to five arguments give local midnight of year, month and day, with the
				// year counted from 1900 and the month 0-based, so a year of 99 means 1999. A
				// fourth or fifth argument is ignored.
				if (argc >= 3)
				{
					CallJava.convertTo( arg[offs], 5, null, arg[offs]);
					y = arg[offs].getInt();
					CallJava.convertTo( arg[offs+1], 5, null, arg[offs+1]);
					m = arg[offs+1].getInt();
					CallJava.convertTo( arg[offs+2], 5, null, arg[offs+2]);
					d = arg[offs+2].getInt();
				}

				if (argc >= 3 && argc < 6)
				{
					try
					{
						data = new Date (y,m,d);
					}
					catch (IllegalArgumentException e)
					{}
				}
				else
				{

					// Six or more arguments add hours, minutes and seconds from the next three
					// positions, and any arguments beyond six are ignored.
					if (argc >= 6)
					{
						int current = offs + 3;

						CallJava.convertTo( arg[current], 5, null, arg[current]);
						int h = arg[current].getInt();
						CallJava.convertTo( arg[current+1], 5, null, arg[current+1]);
						int min = arg[current+1].getInt();
						CallJava.convertTo( arg[current+2], 5, null, arg[current+2]);
						int s = arg[current+2].getInt();

						try
						{
							data = new Date (y,m,d,h,min,s);
						}
						catch (IllegalArgumentException e)
						{}
					}
				}
			}
			else
			{
				// With one or two arguments, type 8 is taken as milliseconds and type 9 is parsed
				// as a date string. Anything else, or a string that does not parse, keeps the
				// current time, and a second argument is ignored.
				if( arg[ offs ].getType() == 8 )
					data = new Date ( (long) arg[ offs ].getDouble() );
				else
					if( arg[ offs ].getType() == 9 )					
					try
					{
						data = new Date ( (String) arg[ offs ].getObject() );
					}
					catch (IllegalArgumentException e)
					{}
			}
			// Every constructor path stores a Date, so the instance functions find one afterwards.
			obj.setClassData(data);
			break;

		default:
			return super.call (function, obj, arg, offs, argc, out);
		}

		return ret;
	}
}
