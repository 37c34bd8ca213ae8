package valnotia.js.ip;

/**
 * The constructor object a CtorAccess can hand out. The constructors of this runtime are
 * RTLFunction and SourceFunction objects, which return none.
 */
public interface Ctor
{
}
