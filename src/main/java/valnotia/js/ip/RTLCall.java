package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

/**
 * Access table of runtime library code: Ip calls the functions of an RTLFunction through it, and
 * BaseObj sends reads and writes of flagged properties to it.
 */
public interface RTLCall
{
	/**
	 * Calls pFct on pThis with the nLen arguments pArgs[iBase...]; the result goes to pRet.
	 * Returns true when pRet holds the result, false when a new call keeps the created object.
	 */
	public boolean call(RTLFunction pFct, BaseObj pThis, UnionAccess[] pArgs,
						int iBase, int nLen, UnionAccess pRet)
		throws JSException;

	public void getValue(BaseObj pObj, Identifier pIdent, UnionAccess pVal)
		throws JSException;

	public void setValue(BaseObj pObj, Identifier pIdent, UnionAccess pVal)
		throws JSException;
}
