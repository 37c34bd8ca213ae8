package valnotia.js.base;

import java.util.HashMap;

/**
 * Interns names as Identifiers: one Identifier per string, with a reference count.
 * An identifier whose count drops to zero leaves the pool; the next addIdentifier of its
 * string makes a new one. All methods are synchronized, as finalizers release identifiers
 * from their own thread.
 */
public class IdentifierPool
{
	public static IdentifierPool aGlobalPool = new IdentifierPool();

	private final HashMap aIdentifiers = new HashMap();

	public IdentifierPool()
	{
	}

	/***
	***	addIdentifier - returns the pool's Identifier for the string and counts one reference.
	***/
	public synchronized Identifier addIdentifier( String sName )
	{
		Identifier aIdent = (Identifier)aIdentifiers.get( sName );
		if( aIdent == null )
		{
			aIdent = new Identifier( sName );
			aIdentifiers.put( sName, aIdent );
		}
		aIdent.nRefCount++;
		return aIdent;
	}

	/***
	***	addRef - counts one more reference to an identifier of this pool.
	***/
	public synchronized void addRef( Identifier aIdent )
	{
		aIdent.nRefCount++;
	}

	/***
	***	releaseIdentifier - drops one reference; at zero the identifier leaves the pool.
	***/
	public synchronized void releaseIdentifier( Identifier aIdent )
	{
		if( aIdent == null || aIdent.nRefCount <= 0 )
			return;
		if( --aIdent.nRefCount == 0 && aIdentifiers.get( aIdent.getString() ) == aIdent )
			aIdentifiers.remove( aIdent.getString() );
	}
}
