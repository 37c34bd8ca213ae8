package valnotia.ne;

/**
 * Java peer of a native collection (forms, frames, images, ...). NeBaseObj reads its elements
 * by index through getElement and by name through getElement_String.
 */
public class JSbxArrayObject extends JSbxObject
{
	public JSbxArrayObject(long pNative)
	{
		super(pNative);
	}

	/**
	 * Both return null when the collection has no such element.
	 */
	public native JSbxObject getElement(int nIndex);
	public native JSbxObject getElement_String(String sName);
}
