/*
 * Native operations on drawing device handles: duplicating, freeing, getting a graphics handle,
 * creating a compatible device, and copying an area from a source to a destination, each with its
 * own position and size.
 */
package valnotia.vcltoolkit;

import java.awt.Dimension;
import java.awt.Point;

class VCLDevice
{
    static native int dup( int id );
    static native void free( int id );
    static native int getGraphics( int id );
    static native int createCompatibleDevice( int id );
    static native void copyTo( int srcId, int destId, Point srcPos, Dimension srcDim, Point destPos, Dimension destDim );
}
