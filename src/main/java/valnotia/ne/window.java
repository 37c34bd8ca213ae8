/*
 * Extends frame with native members only a window has: status texts, location, navigator, history,
 * focus, scrolling, and load, unload and error handlers.
 */
package valnotia.ne;

/**
* Wrapper for accessing the Javas windows
*
*/

public class window extends frame
{
	public window( long pWrapperObj )
	{
		super( pWrapperObj );
	}

    public native String getdefaultStatus();
    public native void setdefaultStatus( String status );
    public native String getstatus();
    public native void setstatus( String status );
    public native location getlocation();
    public native navigator getnavigator();
    public native history gethistory();

    /**
     * frame declares no blur or focus calls of its own, only focus handlers.
     */
    public native void blur();
    public native void focus();
    public native void scroll( int x, int y );

	/**
	 * As in frame, handlers come as function objects here and as source strings below.
	 */
	public native function getOnLoad_Fct();
	public native void setOnLoad_Fct( function onLoadFct );
	public native function getOnUnLoad_Fct();
  public native void setOnUnLoad_Fct( function onUnLoadFct );
	public native function getOnError_Fct();
  public native void setOnError_Fct( function onErrorFct );


	public native String getonload();
	public native void setonload( String onLoadFct );
	public native String getonunload();
  public native void setonunload( String onUnLoadFct );
	public native String getonerror();
  public native void setonerror( String onErrorFct );

}
