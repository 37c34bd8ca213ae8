/*
 * Declares what Java can ask of script objects; JSObject routes each call through the object's
 * RootTaskManager and rethrows both checked exceptions as netscape.javascript.JSException.
 */
package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.resource.ResourceLockException;

/**
 * What Java code may ask of script objects. RootTaskManager serves it, and JSObject forwards to
 * it.
 */
public interface JavaCallee
{
	public String toString(BaseObj pObj)
		throws JSException, ResourceLockException;

	public Object valueOf(BaseObj pObj)
		throws JSException, ResourceLockException;

	public Object getMember(BaseObj pCallee, String pName)
		throws JSException, ResourceLockException;

	public Object getSlot(BaseObj pCallee, int nIndex)
		throws JSException, ResourceLockException;

	public void setMember(BaseObj pCallee, String pName, Object pValue)
		throws JSException, ResourceLockException;

	public void setSlot(BaseObj pCallee, int nIndex, Object pValue)
		throws JSException, ResourceLockException;

	public void removeMember(BaseObj pCallee, String pName)
		throws JSException, ResourceLockException;

	/**
	 * Takes the callee as Object, not BaseObj; JSObject.call passes its wrapped BaseObj and its
	 * varargs array.
	 */
	public Object call(Object pCallee, String pFuncName, Object[] pArgs)
		throws JSException, ResourceLockException;

	public Object eval(BaseObj pCallee, String pCode)
		throws JSException, ResourceLockException;

	/**
	 * Unlike the others, declares no checked exceptions; JSAllListener.firing hands its result
	 * straight to the host.
	 */
	public Object invoke(Object pObject, String pMethodName, Object[] pArguments);
}
