/*
 * Declares static native entry points, each taking an int handle first, to free it, draw at a
 * position, set separate horizontal and vertical zoom factors, and bind a graphics id.
 */
package valnotia.vcltoolkit;

/**************************************************************************
                 Verwende ViewNative fuer die Darstellung
************************************************************************ */
public class XViewNative
{
	static native void free( int _this );
	
	static native void draw( int _this, int x, int y );
	
	static native void setZoom( int _this, float zoomx, float zoomy );
	
	static native boolean setGraphics( int _this, int graphicsId );
}
