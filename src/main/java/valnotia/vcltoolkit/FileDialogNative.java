/*
 * Native calls on a file dialog handle that getInterface obtains from a peer handle and free
 * releases; they set or read the path and set a filename filter.
 */
package valnotia.vcltoolkit;

import java.io.FilenameFilter;

/* package */
class FileDialogNative
{
    static native int getInterface( int pVCLFileDialogPeer );
    static native void free( int pFileDialogNative );
    static native void setPath( int pFileDialogNative, String path );
    static native String getPath( int pFileDialogNative );
    static native void setFilenameFilter( int pFileDialogNative, FilenameFilter filter );
}
