package valnotia.ne;

class JSUnoMethod
{
    public String Name;
    int nRetType;
    int nParamTypes[];

    public JSUnoMethod(String sName, int iRetType, Object aParamTypes)
    {
        Name = sName;
        nRetType = iRetType;
        // aParamTypes must be an int[] or null, else this throws ClassCastException.
        nParamTypes = (int[])aParamTypes;
    }
}
