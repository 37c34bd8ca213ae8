/*
 * Native object whose script wrapper is a UnoBaseObj built from introspection, not from reflection
 * over its Java class as in JSbxObject. It also holds a second native handle set through
 * setSjJSUnoObject.
 */
package valnotia.ne;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;

public class JSUnoObject extends JSbxObject
{
  public JSUnoObject(long pNativeSbxObj)
  {
    super(pNativeSbxObj);
  }
  
  public void setSjJSUnoObject(long _nCppSjJSUnoObject)
  {
    nCppSjJSUnoObject = _nCppSjJSUnoObject;
  }
  
  public long getSjJSUnoObject()
  {
    return nCppSjJSUnoObject;
  }
  
  /**
   * Builds the wrapper once and caches it in pNativeToJavaWrp, with name and index access taken
   * from getUnoIntrospectionAccess. It reuses the prototype index that searchClass finds for that
   * IntroAccess and adds a new UnoWrapperClass only when -1 comes back. aMyJS must already be set.
   */
  public BaseObj getJSNativeWrapperObj()
  {
    if (pNativeToJavaWrp == null)
    {
      RootTaskManager xRootTaskMgr = aMyJS.getRootTaskManager();

      IntroAccess xIntroAccess = getUnoIntrospectionAccess();

      pNativeToJavaWrp = new UnoBaseObj( /* RootTaskManager */xRootTaskMgr,
                                         /* JSUnoObject     */this,
                                         /* bCanName        */xIntroAccess.isNameAccess(),
                                         /* bCanIndex       */xIntroAccess.isIndexAccess()
                                       );
      int iPrototClass = aMyJS.searchClass(xIntroAccess);
      if (iPrototClass == -1)
      {
        UnoWrapperClass pPrototype = new UnoWrapperClass( /* RootTaskManager   */xRootTaskMgr,
                                                          /* IntroAccess       */xIntroAccess);
        iPrototClass = aMyJS.addClass(xIntroAccess, pPrototype);
      }
      aMyJS.assignClass(pNativeToJavaWrp, iPrototClass);
    }

    return pNativeToJavaWrp;
  }

  protected native IntroAccess getUnoIntrospectionAccess();
  
  public native void setPropertyValueByIndex  (int nIndex, Object aValue);
  public native Object getPropertyValueByIndex(int nIndex);
  public native Object callMethodByIndex      (int nIndex, Object params[]);
  public native JSAllListener getCallParamAllListener(int nMethodIndex, int nParamIndex);
  
  /**
   * Stored and returned only through setSjJSUnoObject and getSjJSUnoObject.
   */
  private long nCppSjJSUnoObject;
}
