/*
 * Holds a Java applet next to its native wrapper handle; NeBaseObj hands scripts this applet
 * instead of the wrapper.
 */
package valnotia.ne;

import java.applet.Applet;

/**
 * Wrapper for accessing the Javas Applets
 *
 */

public class applet extends JSbxObject
{
	private java.applet.Applet aApplet;

	public applet( long pWrapperObj )
	{
		super( pWrapperObj );
	}

  public Applet getJavaApplet()
  {
  	return aApplet;
  }

	public void setJavaApplet( Applet pApplet )
	{
		aApplet = pApplet;
	}
}
