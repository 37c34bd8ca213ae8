/*
 * Property description from introspection: name, handle, type code and an attribute bit set.
 */
package valnotia.ne;

class JSUnoProperty
{
    /**
     * The flags are distinct powers of two, combined in nAttributes and tested with a bitwise AND;
     * 17 is 16 | 1, meaning read-only and maybe-void.
     */
    public static final int PROPERTY_MAYBEVOID = 1;
    public static final int PROPERTY_BOUND = 2;
    public static final int PROPERTY_CONSTRAINED = 4;
    public static final int PROPERTY_TRANSIENT = 8;
    public static final int PROPERTY_READONLY = 16;
    public String Name;
    public int nHandle;
    public int nType;
    public int nAttributes;

    public JSUnoProperty(String sName, int iHandle, int iType, int iAttributes)
    {
        Name = sName;
        nHandle = iHandle;
        nType = iType;
        nAttributes = iAttributes;
    }
}
