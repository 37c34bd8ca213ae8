package valnotia.ne;

class JSUnoMethod
{
    public String Name;
    int nRetType;
    int nParamTypes[];

    public JSUnoMethod(String s, int i, Object obj)
    {
        Name = s;
        nRetType = i;
        // obj must be an int[] or null, else this throws ClassCastException.
        nParamTypes = (int[])obj;
    }
}
