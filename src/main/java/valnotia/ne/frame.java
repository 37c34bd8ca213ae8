/*
 * Gives scripts a frame object whose members are native methods covering moving between frames,
 * dialogs, timers and focus handlers.
 */
package valnotia.ne;

/**
* Wrapper for accessing the Javas frames
*
*/

public class frame extends JSbxObject
{
	public frame( long pWrapperObj )
	{
		super( pWrapperObj );
	}

  public native int getLength();
	public native String getName();
	public native JSbxArrayObject getframes();
  public native frame getparent();
  public native frame gettop();
  public native frame getself();

	public native void alert( String alertStr );
	public native boolean confirm( String confirmStr );
	public native String prompt( final java.lang.String displayStr, final java.lang.String inputDefaultStr );

	public native void close();
  public native frame open( final java.lang.String url, final java.lang.String name, final java.lang.String features );

  public native document getdocument();

	/**
	 * clearTimeout takes an int id, which is the same type that setTimeout returns.
	 */
	public native int setTimeout( String strExpr, int msec );
	public native void clearTimeout( int id );


	/**
	 * Focus handlers exist twice: as source strings here and as function objects in the _Fct
	 * methods below.
	 */
	public native String getOnBlur();
	public native void setOnBlur( String onBlurFct );
	public native String getOnFocus();
  public native void setOnFocus( String onFocusFct );


	public native function getOnBlur_Fct();
	public native void setOnBlur_Fct( function onBlurFct );
	public native function getOnFocus_Fct();
	public native void setOnFocus_Fct( function onFocusFct );


	public native void StopAllJavaScripts();

	/**
	 * Resolves window through getself, so for scripts frame.window and frame.self reach the same
	 * native call.
	 */
	public frame getwindow() { return getself(); }
}
