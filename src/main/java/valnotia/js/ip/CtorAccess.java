package valnotia.js.ip;

/** <B>Access to the Ctor object inside BaseClass.</B>
 */

public
interface
CtorAccess
{
    public
    boolean
    isCtor();

    public
    Ctor
    getRepresentedCtor();

    public
    BaseClass
    getRepresentedClass();

    public
    BaseObj
    getPrototypeObj();
}
