package valnotia.ne;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ne.RunTime;

/**
 * RunTime of a browser environment: images are made by the host through
 * JavaScript.CreateImage.
 */
public class NativeRunTime extends RunTime
{
	private JavaScript aJS;

	public NativeRunTime(JavaScript aJS, BaseObj pWindow, RootTaskManager pRootMgr)
	{
		super(pWindow, pRootMgr);
		this.aJS = aJS;
	}

	/**
	 * Returns the script wrapper of the host's image peer, or null when the host gives none.
	 */
	public BaseObj createImage(int w, int h)
	{
		image aImage = aJS.CreateImage(w, h);
		if (aImage == null)
			return null;
		return aImage.getJSNativeWrapperObj();
	}
}
