package valnotia.js.ip;

import valnotia.js.base.JSException;
import valnotia.resource.ResourceLockException;

/**
 * The netscape.javascript.JSObject of one script object (BaseObj.getJSObject). Every access goes
 * through the object's RootTaskManager, which runs it as a special task on its resource. Errors
 * reach the Java caller as netscape.javascript.JSException.
 */
public class JSObject extends netscape.javascript.JSObject
{
	private BaseObj pObj;

	public JSObject(BaseObj pObj)
	{
		this.pObj = pObj;
	}

	/**
	 * The wrapped script object; CallJava hands it back to script instead of this wrapper.
	 */
	final BaseObj getBaseObj()
	{
		return pObj;
	}

	public Object call(String sMethodName, Object... aArgs)
	{
		try
		{
			return pObj.getRootMgr().call(pObj, sMethodName, aArgs);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	public Object eval(String sCode)
	{
		try
		{
			return pObj.getRootMgr().eval(pObj, sCode);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	public Object getMember(String sName)
	{
		try
		{
			return pObj.getRootMgr().getMember(pObj, sName);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	public void setMember(String sName, Object pValue)
	{
		try
		{
			pObj.getRootMgr().setMember(pObj, sName, pValue);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	public void removeMember(String sName)
	{
		try
		{
			pObj.getRootMgr().removeMember(pObj, sName);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	public Object getSlot(int nIndex)
	{
		try
		{
			return pObj.getRootMgr().getSlot(pObj, nIndex);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	public void setSlot(int nIndex, Object pValue)
	{
		try
		{
			pObj.getRootMgr().setSlot(pObj, nIndex, pValue);
		}
		catch (JSException e)
		{
			throw wrap(e);
		}
		catch (ResourceLockException e)
		{
			throw wrap(e);
		}
	}

	/**
	 * The text comes from getMessage (IpException and ParserException carry theirs), the cause is
	 * kept.
	 */
	private static netscape.javascript.JSException wrap(Exception e)
	{
		netscape.javascript.JSException aEx = new netscape.javascript.JSException(e.getMessage());
		aEx.initCause(e);
		return aEx;
	}
}
