/*
 * Native-backed control whose name and value are read-write strings, whose type has only a getter,
 * and whose form is returned as a JSbxObject.
 */
package valnotia.ne;

public class AbstractControl extends JSbxArrayObject
{
	public AbstractControl(long pNative)
	{
		super(pNative);
	}
	
	public native java.lang.String getname();
	public native void setname(java.lang.String Value);
	
	public native java.lang.String getvalue();
	public native void setvalue(java.lang.String Value);
	
	public native java.lang.String gettype();
	
	public native JSbxObject getform();
}
