package valnotia.js.base;

/**
 * A name interned by an IdentifierPool. The pool gives one Identifier per string, so identifiers
 * are compared by identity. The pool keeps the reference count.
 */
public final class Identifier
{
	private final String sString;
	int nRefCount;

	Identifier( String sString )
	{
		this.sString = sString;
	}

	public String getString()
	{
		return sString;
	}

	/***
	***	getRefCount - the number of references the pool has counted for this identifier.
	***/
	public int getRefCount()
	{
		return nRefCount;
	}

	public String toString()
	{
		return sString;
	}
}
