/*
 * Implements the script Boolean class. The constructor case stores a java.lang.Boolean as the
 * object's class data, and the two protected methods read that data back as the default string and
 * value. Every other function id is passed to BaseClass.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class BooleanClass extends BaseClass
{
	public static final String NAME = "Boolean";

	public static final int ID_BOOLEAN_CTOR   = 288;

	public BooleanClass(RootTaskManager rTm)
	{
		super(rTm, NAME);
		iPropCount = getIdentArrayCount ();
	}

	public boolean call (RTLFunction function, BaseObj obj,
		UnionAccess[] arg,  int offs, int argc, UnionAccess out)
		throws JSException
	{
		int id = function.getId ();
		boolean ret = false;

		switch (id)
		{
		case ID_BOOLEAN_CTOR:
			obj.setClass(this);
			if (argc > 0)
			{
				// The first argument is converted in place with code 1 and its boolean stored;
				// with no argument the stored value is false.
				CallJava.convertTo(arg[offs], 1, null,arg[offs]);
				boolean value = arg[offs].getBoolean();
				obj.setClassData( new Boolean( value ));
			}
			else
				obj.setClassData( new Boolean(false));
			break;
		default:
			return super.call (function, obj, arg, offs, argc, out);
		}
		return ret;
	}

	/** Liefert den default ToString Wert */
	protected String getDefToString (BaseObj obj)
	{
		return ( (Boolean) obj.getClassData()).toString();
	}

	/** Liefert den default ValueOf Wert */
	protected UnionAccess getDefValueOf (BaseObj obj)
	{
		Boolean		classData = (Boolean)obj.getClassData();
		return new AtomUnion( classData.booleanValue() );
	}
}
