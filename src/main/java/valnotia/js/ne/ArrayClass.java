/*
 * Implements the script Array class on top of the index storage of BaseObj. The constructor
 * registers join, reverse and sort as RTL functions and a length property, and call dispatches
 * those and the Array constructor by function id. getValue answers length from the current
 * positive index size. Make_toString and BubbleSort are shared helpers: join, toString, reverse
 * and sort all put the separator-joined string form into out rather than the array.
 */
package valnotia.js.ne;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.Ip;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class ArrayClass extends BaseClass
{
	/** Definiert die zusaetzliche props */
	private static final int ID_LENGTH 		= 257;
	private static final int	ID_JOIN 		= 258;
	private static final int	ID_REVERSE 		= 259;
	private static final int 	ID_SORT  		= 260;

	/** Definiert die zusaetzlichen Construktoren */
	public static final int 	ID_ARRAY_CTOR	= 288;

	/**
	 * Kept so getValue can recognise a length lookup by comparing identifier references.
	 */
	private Identifier aLengthId;

	public ArrayClass (RootTaskManager rTm)
	{
		super (rTm, "Array");
		newRTLFunctionProperty (IdentifierPool.aGlobalPool.addIdentifier("join"), new RTLFunction(rTm, ID_JOIN, this));
		newRTLFunctionProperty (IdentifierPool.aGlobalPool.addIdentifier("reverse"), new RTLFunction(rTm, ID_REVERSE, this));
		newRTLFunctionProperty (IdentifierPool.aGlobalPool.addIdentifier("sort"), new RTLFunction(rTm, ID_SORT, this));
		aLengthId = IdentifierPool.aGlobalPool.addIdentifier("length");
		newRTLObjectProperty(aLengthId, null, 9, 9);
		// Set after all registrations so the count includes join, reverse, sort and length.
		iPropCount = getIdentArrayCount ();
	}

	public boolean call (RTLFunction function, BaseObj obj, UnionAccess[] arg,
	    int offs, int argc, UnionAccess out) 	throws JSException
	{
		int id = function.getId ();
		boolean ret = true;

		switch (id)
		{
		/* Erzeuge eine Stringrepresentation des Objects */
		case ID_TOSTRING :
			out.setObject (Make_toString (obj, ","));		
			break;
		case ID_JOIN :
			{
				String joined;
				if (argc > 0)
				{
					// The argument is converted in place, so the caller's slot keeps the converted
					// value.
					CallJava.convertTo( arg[offs], 10, null, arg[offs]);
					joined = Make_toString(obj, (String)arg[ offs ].getObject ());
				}
				else
					joined = Make_toString(obj, ",");
				out.setObject (joined);
			}
			break;
		// Reverse and sort change the object in place, and out then receives the joined text, so
		// [3,1,2] sorted gives "1,2,3".
		case ID_REVERSE :
			obj.reverseIndexArray(); 
			out.setObject (Make_toString(obj, ","));
			break;
		case ID_SORT :
			BubbleSort((argc > 0) ? arg[offs] : null, obj);
			out.setObject (Make_toString(obj, ","));
			break;

		case ID_ARRAY_CTOR:
			obj.setClass(this);
			if ( argc == 1 )
			{
				// One 0.0 holder is handed to newProperty for every slot. new Array(3) creates
				// indices 0, 1 and 2, a size of 2.7 is cut to 2, and a negative size creates none.
				AtomUnion aHelp = new AtomUnion(0.0);
				if (arg[offs].getType() == 8)
				{
					int size = (int)arg[ offs ].getDouble();
					for (int i = 0; i < size; i++)
						obj.newProperty (i, aHelp);
				}
				else 
				{
					obj.newProperty (0, arg[ offs ]);
				}
			}
			else
				if (argc > 1)
				{
					// With two or more arguments each one becomes an element in order, so new
					// Array(4, 5) holds 4 at 0 and 5 at 1; zero arguments leave the array empty.
					for (int i = 0; i < argc; i++)
						obj.newProperty (i, arg[ offs + i]);
				}
			// The constructor case returns false, unlike the other cases here.
			ret = false;
			break;
		default:
			return super.call (function, obj, arg, offs, argc, out);
		}
		return ret;
	}

	/** Liefert den Wert zu der Identifier; length wird direkt aus dem Array ermittelt.
	*/
	public void getValue (BaseObj obj, Identifier id, UnionAccess retVal)
		throws JSException
	{
		// Any other identifier, including the registered functions, is resolved by BaseClass.
		if (aLengthId == id)
		{
			retVal.setDouble (obj.getPosIndexSize());
			return;
		}
		super.getValue (obj, id, retVal);
	}

	/** Erzeugt einen String von dem Array	*/
	private final String Make_toString (BaseObj obj, String separator)
	{
		String result = "";
		// Builds the text by repeated concatenation: an empty array gives "", and ["a",1] with "-"
		// gives "a-1".
		int iMax = obj.getPosIndexSize ();
		AtomUnion value = new AtomUnion();
		for (int i = 0; i < iMax; i++)
		{
			// An element whose read or conversion throws adds nothing, but the separator after it
			// is still written.
			try
			{
				obj.getArrayIndexValue (i, value);
				CallJava.convertTo( value, 10, null, value);
				result += (String)value.getObject();
			}
			catch (JSException e)
			{}

			if (i < (iMax - 1))
				result += separator;
		}
		return result;
	}

	/** Sortiert die Elemente, wahlweise mit einer Vergleichsfunktion */
	private final void BubbleSort (UnionAccess compFunc, BaseObj obj)
	{
		// Passes run with p from the size down to 1, each comparing neighbours 0..p-2 and swapping
		// when the left one should come after the right, so the largest remaining value settles at
		// p-1.
		int maxIndex = obj.getPosIndexSize();

		int p = maxIndex;
		AtomUnion help1 = new AtomUnion();
		AtomUnion help2 = new AtomUnion();
		AtomUnion help3 = new AtomUnion();
		UnionAccess help4 = new AtomUnion();
		UnionAccess args[] = new UnionAccess[2];
		Ip ip = obj.getRootMgr().getCurIp();
		while (p > 0)
		{
			try
			{
				for (int j = 0; j<(p-1); j++)
				{
					obj.getArrayIndexValue (j, help1);
					obj.getArrayIndexValue (j + 1, help2);
					boolean toSwap = true;
					if (compFunc != null)
					{
						args[0] = help1;
						args[1] = help2;
						try
						{
							ip.callMethod (obj, compFunc.getObject(), args, 0, 2, help3);
						}
						catch (JSException ex)
						{
							// A compare that fails counts as equal, not as the last result.
							help3.setDouble (0);
						}
						// The comparator result is converted with code 5 and read as an int, and
						// only a value above 0 swaps.
						CallJava.convertTo (help3, 5, null, help3);
						toSwap = (help3.getInt() > 0);
					}
					else
					{
						// Without a comparator both values are compared as strings, so 10 sorts
						// before 9 because "10" is less than "9".
						CallJava.convertTo( help1, 10, null, help3);
						String s1 = (String)help3.getObject();

						CallJava.convertTo( help2, 10, null, help4);
						toSwap = s1.compareTo((String)help4.getObject()) > 0;
					}
					if ( toSwap )
					{
						obj.setArrayIndexValue (j, help2);
						obj.setArrayIndexValue (j + 1, help1);
					}
				}
			}
			catch (JSException ex)
			{
				System.out.println ("*** EXCEPTION  "+ex);
			}
			// An exception ends only the current pass; p still drops and the next pass runs.
			p--;
		}
	}
}
