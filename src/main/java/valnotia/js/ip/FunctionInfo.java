package valnotia.js.ip;

/**************************************************************************
FunctionInfo

The names of the parameters and local variables of a function and their
slots in the call frame. Parameter slots count from the this-slot, local
slots from the length-slot; the first name of each gets slot 2
(Ip.FIRST_FREE_PARAM, Ip.FIRST_FREE_LOCAL).
**************************************************************************/

public class FunctionInfo {
    /** the names of the parameters in order */
    private String[] aParamNames;

    /** the names of the local variables in order */
    private String[] aLocalVarNames;

    /****************************************************************
    Creates the info from the names of parameters and variables.
    ****************************************************************/
    public FunctionInfo( String[] aParamNames, String[] aLocalVarNames ) {
        this.aParamNames    = aParamNames;
        this.aLocalVarNames = aLocalVarNames;
    }

    /****************************************************************
    Returns the slot of a local variable, -1 if there is none of
    that name.
    ****************************************************************/
    public int getLocalVarId( String sName ) {
        for( int i = aLocalVarNames.length - 1; i >= 0; i-- )
            if( aLocalVarNames[ i ].equals( sName ) )
                return i + Ip.FIRST_FREE_LOCAL;
        return -1;
    }

    /****************************************************************
    Returns the slot of a parameter, -1 if there is none of that
    name. Of two parameters with the same name the last one counts.
    ****************************************************************/
    public int getParamVarId( String sName ) {
        for( int i = aParamNames.length - 1; i >= 0; i-- )
            if( aParamNames[ i ].equals( sName ) )
                return i + Ip.FIRST_FREE_PARAM;
        return -1;
    }

    /****************************************************************
    Returns the name of the local variable in a slot, null if the
    slot holds none.
    ****************************************************************/
    public String getLocalVarName( int iId ) {
        int i = iId - Ip.FIRST_FREE_LOCAL;
        if( i < 0 || i >= aLocalVarNames.length )
            return null;
        return aLocalVarNames[ i ];
    }

    /****************************************************************
    Returns the name of the parameter in a slot, null if the slot
    holds none.
    ****************************************************************/
    public String getParamVarName( int iId ) {
        int i = iId - Ip.FIRST_FREE_PARAM;
        if( i < 0 || i >= aParamNames.length )
            return null;
        return aParamNames[ i ];
    }
}

/* vi:set tabstop=4 shiftwidth=4 expandtab: */
