package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.UnionAccess;

/**
 * Runtime Object class: new Object() gives a plain object of this class, which takes any
 * property; toString and valueOf come from BaseClass.
 */
public class ObjectClass extends BaseClass
{
	public static final String NAME = "Object";

	public static final int ID_OBJECT_CTOR   = 288;

	public ObjectClass(RootTaskManager rTm)
	{
		super(rTm, NAME);
		iPropCount = getIdentArrayCount ();
	}

	public boolean call (RTLFunction function, BaseObj obj,
		UnionAccess[] arg,  int offs, int argc, UnionAccess out)
		throws JSException
	{
		int id = function.getId ();

		switch (id)
		{
		case ID_OBJECT_CTOR:
			// The created object stays the result.
			obj.setClass(this);
			return false;
		default:
			return super.call (function, obj, arg, offs, argc, out);
		}
	}
}
