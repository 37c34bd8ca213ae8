/*
 * Java peer of a native object: it keeps the native handle, the JavaScript it belongs to and a
 * lazily built script wrapper. Subclasses declare native accessors, and the wrapper's prototype is
 * a GenObjWrp that turns them into script properties and functions by reflection. setJavaScript
 * must be called before any method that uses aMyJS.
 */
package valnotia.ne;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;

public class JSbxObject
{
  protected long pCppJSbxObject;
  protected BaseObj pNativeToJavaWrp;
  JavaScript aMyJS;
  
  public JSbxObject(long pNativeSbxObj)
  {
    pCppJSbxObject = pNativeSbxObj;
    pNativeToJavaWrp = null;
  }
  
  public void setJavaScript(JavaScript _aMyJS)
  {
    aMyJS = _aMyJS;
  }
  
  public BaseObj getJSNativeWrapperObj()
  {
    // One NeBaseObj is cached per object. The prototype index is looked up by runtime class, and a
    // GenObjWrp is built and registered only when searchClass returns -1.
    if (pNativeToJavaWrp == null)
    {
      RootTaskManager xRootTaskMgr = aMyJS.getRootTaskManager();
      pNativeToJavaWrp = new NeBaseObj(xRootTaskMgr, /*class JSbxObject*/this);
      Class xThis = this.getClass();
      int iPrototClass = aMyJS.searchClass(xThis);
      if (iPrototClass == -1)
      {
        GenObjWrp pPrototype = new GenObjWrp(xRootTaskMgr, xThis);
        iPrototClass = aMyJS.addClass(xThis,pPrototype);
      }
      aMyJS.assignClass(pNativeToJavaWrp, iPrototClass);
    }

    return pNativeToJavaWrp;
  }
  
  public Object getAsJSObject()
  {
    return getJSNativeWrapperObj().getJSObject();
  }
  
  public void ClearNativeHandle()
  {
    pCppJSbxObject = 0;
  }
  
  protected native JSbxObject GetObject(String sName);
  protected native JSbxObject GetObject_Index(int nIndex);

  public final long GetNativeHandle()    { return pCppJSbxObject; }
  /**
   * The cast keeps only the low 32 bits of the handle.
   */
  public final int  GetNativeHandleInt() { return (int)pCppJSbxObject; }
  
  public static JavaScript GetMyJavaScript()
  {
    // Returns null when the current thread has no RootTaskManager.
    RootTaskManager xRootTaskMgr = RootTaskManager.getRootTaskManagerForThread();
    if (xRootTaskMgr != null)
      return (JavaScript)xRootTaskMgr.getJavaScript();
    else 
      return null;
  }
    
  public void onEvent(String aScriptCode, JavaScript aJS)
  {
    RunCodeWithMyThisAsync(aScriptCode, aJS, 0, false);
  }

  public int RunCodeWithMyThisAsync(String aScriptCode, JavaScript aJS, int aStartMode, boolean bWaitForFinish)
  {
    RootTaskManager xRootTaskMgr = aMyJS.getRootTaskManager();
    // Compiles and runs aScriptCode through the stored aMyJS's task manager, with this object's
    // wrapper as this; the method returns 0 here.
    xRootTaskMgr.startCompileAndRunEventTask(aScriptCode, getJSNativeWrapperObj(), 0, aMyJS, aStartMode);
    return 0;
  }


}
