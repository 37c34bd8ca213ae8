/*
 * Resolves dotted Java names level by level from a root named "Packages": each property lookup
 * tries to load a class for the accumulated path and otherwise yields a child Package for the next
 * name part.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.memory.AtomUnion;

public class Package extends BaseObj
{
	private String aName;
	private Package pParent;
	public Package( RootTaskManager xRootMgr )
	{
		super( xRootMgr );
		bQueryProperty = true;
		aName = "Packages";
	}
	public Package( Package pParent, String sName )
	{
		super( pParent.getRootMgr() );
		aName = sName;
		this.pParent = pParent;
		bQueryProperty = true;
	}
	
	/**
	 * E.g. java then lang then String: the path "java.lang.String" loads the class, while a
	 * missing class gives a new child Package, so unknown names never fail here.
	 */
	protected int queryProperty( Identifier aIdent ) {
		AtomUnion aVal = new AtomUnion();
		Object pObj;
		try
		{
			pObj = Class.forName(getPackagePath(aIdent.getString()));
		}
		catch( ClassNotFoundException aEClassNotFound )
		{
		    pObj = new Package(this,aIdent.getString());
		}
		return newProperty( aIdent, new AtomUnion(pObj) );
	}
	
	/**
	 * Walks up the parents, prefixing each level's name; the root has no parent and contributes
	 * nothing, so the path starts at the first level below it.
	 */
	private String getPackagePath( String sName )
	{
		return pParent == null ? sName : pParent.getPackagePath( 
						(new StringBuffer(aName).append('.')).append(sName).toString() );
	}
	
	/**
	 * For the child "lang" this yields "Package: java.lang." with a trailing dot, and the root
	 * prints "Package: ".
	 */
	public String toString()
	{
		return (new StringBuffer("Package: ")).append(getPackagePath( "" )).toString();
	}
}
