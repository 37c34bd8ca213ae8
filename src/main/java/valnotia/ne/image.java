/*
 * Gives scripts an image object. Every member besides the constructor is native, and sizes,
 * spacing and border are returned as strings.
 */
package valnotia.ne;

/**
* Wrapper for accessing the Javas images
*
*/

public class image extends JSbxObject
{
	public image( long pWrapperObj )
	{
		super( pWrapperObj );
	}

	public native String getborder();
    public native boolean getcomplete();
    public native String getheight();
    public native String gethspace();
    /**
     * Among the attributes, only lowsrc and src have setters; the others can only be read from
     * Java.
     */
    public native String getlowsrc();
    public native void setlowsrc( String lowsrc );
    public native String getname();
    public native String getprototype();
    public native String getsrc();
    public native void setsrc( String prot );
    public native String getvspace();
    public native String getwidth();
    public native String getonabort();
    public native void setonabort( String onabort ); 
    public native String getonerror();
    public native void setonerror( String onerror );
    public native String getonload();
    public native void setonload( String onload );

    /**
     * Abort, error and load handlers can also be read and set as function objects, alongside the
     * string forms above.
     */
    public native function getOnAbort_Fct();
    public native void setOnAbort_Fct( function onabort ); 
    public native function getOnError_Fct();
    public native void setOnError_Fct( function onerror );
    public native function getOnLoad_Fct();
    public native void setOnLoad_Fct( function onload );
}
