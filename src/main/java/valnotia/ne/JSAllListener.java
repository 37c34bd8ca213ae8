package valnotia.ne;

import valnotia.js.ip.BaseObj;

/**
 * Java peer of a UNO listener made by the host for a script object passed as a method argument.
 * When the host fires it, the script object's method of the same name is called.
 */
public class JSAllListener extends JSbxObject
{
	private BaseObj pJavaData;

	public JSAllListener(long pNative)
	{
		super(pNative);
	}

	public void setJavaData(BaseObj pJavaData)
	{
		this.pJavaData = pJavaData;
	}

	/**
	 * Called by the host; returns the script method's result, or null when there is no script
	 * object or the call fails.
	 */
	public Object firing(String sMethodName, Object[] aArgs)
	{
		if (pJavaData == null)
			return null;
		return pJavaData.getRootMgr().invoke(pJavaData, sMethodName, aArgs);
	}
}
