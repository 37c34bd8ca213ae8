package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * Basisklasse f. class
 */

public class BaseClass extends BaseObj implements RTLCall {
    
    static public final String NAME = "Ctor";

    protected static final int ID_TOSTRING = 1;	// id der toString-Methode
    protected static final int ID_VALUEOF  = 2;	// id der valueOf-Methode

    // der Name der aktuellen Klasse (also Object Array Boolean, etc)
    protected String aObjName;

    // Anzahl der statischen Propertys
    protected int iPropCount;

    public int getPropCount() {
    	return iPropCount;
    }

    protected BaseClass(RootTaskManager aRoot, String aObjName) {
        super(aRoot);
        this.aObjName = aObjName;
        //
        // Funktions-Proxies erzeugen und Static-Props auf die Funktionen legen
        //
        if ( true ) {
            // The properties must be created before getIdentArrayCount runs, so that iPropCount
            // includes toString, valueOf and eval.
            RTLFunction aToString = new RTLFunction(aRoot, ID_TOSTRING, this);
            newRTLFunctionProperty( Ip.aToStringId, aToString );
            RTLFunction aValueOf  = new RTLFunction(aRoot, ID_VALUEOF, this);
            newRTLFunctionProperty( Ip.aValueOfId, aValueOf );
            newRTLFunctionProperty( Ip.aEvalId, Ip.getEvalFunction() );
            // Propcount f. Zugriff auf die Elemente bestimmen
            iPropCount = getIdentArrayCount();
            setRTLAccess( this );
        }
    }

    // Methode, um die Static Props zu erzeugen, legt hier die Prototype-Property an
    protected int createStaticProps(BaseObj aObj, RootTaskManager aRoot) {
        aObj.newRTLObjectProperty(Ip.aPrototypeId, null, 9, 9);
        return 1;
    }

    // call-Methode, die die Aufrufe der Proxy-Funktion realisiert

    public boolean call(RTLFunction aFunction, BaseObj aThisObj,
                        UnionAccess[] aArgAr, int iArgStart, int iArgCount,
                        UnionAccess aRetAcc)  throws JSException {
        // The id set when each RTLFunction was created picks the method. An unknown id leaves
        // aRetAcc unchanged and still returns true.
        int iId = aFunction.getId();
        boolean bRet = true;
        switch (iId) {
        case ID_TOSTRING:
            aRetAcc.setObject(getDefToString(aThisObj));
            break;
        case ID_VALUEOF:
            aRetAcc.setObject( getDefValueOf(aThisObj) );
            break;
        default:
            break;
        }
        return bRet;
    }

    // leere Implementierungen

    public void getValue(BaseObj aBaseObj, Identifier aName, UnionAccess aVal)
        throws JSException {
    }

    /**
     * Both methods do nothing: reads leave aVal unchanged and writes are discarded.
     */
    public void setValue(BaseObj aBaseObj, Identifier aName, UnionAccess aVal)
        throws JSException {
    }

    // Default-Implementation: liefert den Klassennamen

    protected String getDefToString(BaseObj aObj) {
        return aObjName;
    }

    // Default-Implementation: liefert den Klassennamen als AtomUnion

    protected UnionAccess getDefValueOf(BaseObj aObj) {
        // valueOf wraps the same string that toString returns, so a subclass overriding
        // getDefToString changes both results.
        return (new AtomUnion(getDefToString(aObj)));
    }

}
