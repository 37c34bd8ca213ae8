/*
 * Native introspection of an object: its class name, properties and methods, plus name and index
 * access flags that JSUnoObject reads.
 */
package valnotia.ne;

public class IntroAccess extends JSbxObject
{ 
  public IntroAccess(long pNative)
  {
    super(pNative);
  }
  
  public native java.lang.String getClassName(); 
  public native JSUnoProperty[] getProperties(); 
  public native JSUnoMethod[] getMethods(); 
  public native boolean isNameAccess();
  public native boolean isIndexAccess(); 
}
