/*
 * Gives scripts a document object whose colors, element collections, cookie, page details and
 * writing operations are all native methods. The Java side keeps only the wrapper handle passed to
 * JSbxObject.
 */
package valnotia.ne;

/**
* Wrapper for accessing the Javas documents
*
*/

public class document extends JSbxObject
{
	public document( long pWrapperObj )
	{
		super( pWrapperObj );
	}

	/**
	 * Colors travel as strings in both directions, and each color has a matching getter and
	 * setter.
	 */
	public native String getalinkColor();
	public native void setalinkColor( String alinkColor );
	public native String getlinkColor();
	public native void setlinkColor( String linkColor );
	public native String getbgColor();
	public native void setbgColor( String bgColor );
	public native String getfgColor();
	public native void setfgColor( String fgColor );
	public native String getvlinkColor();
	public native void setvlinkColor( String vlinkColor );

	/**
	 * Each collection comes back as a JSbxArrayObject, which NeBaseObj can look up by index or by
	 * element name.
	 */
	public native JSbxArrayObject getanchors();
	public native JSbxArrayObject getforms();
	public native JSbxArrayObject getlinks();
  public native JSbxArrayObject getapplets();
  public native JSbxArrayObject getimages();
  public native JSbxArrayObject getembeds();
  public native JSbxArrayObject getlayers();

	/**
	 * Only cookie has a setter in this group; the rest can only be read from Java.
	 */
	public native String getcookie();
  public native void setcookie( String cookie );
	public native String getlastModified();
  public native String getreferrer();
  public native String gettitle();
  public native String getURL();
  public native location getlocation();
  public native String getdomain();

	public native void clear();
	public native void close();
	public native JSbxObject open( String URL );
	public native void write( String outS );
	public native void writeln( String outS );

}
