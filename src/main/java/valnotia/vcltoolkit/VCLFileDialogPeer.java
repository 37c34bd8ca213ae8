/*
 * Connects an AWT FileDialog to a native file dialog interface fetched by the dialog's id.
 * createInterface obtains that interface after the parent dialog is set up, and freeInterface
 * releases it before the parent is torn down. When a modal run starts, the target's directory and
 * file are joined into one path and sent to the native side. When the run stops, the native path
 * is split at its last separator into the target's file and directory, or both are cleared if the
 * result is zero.
 */
package valnotia.vcltoolkit;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.peer.FileDialogPeer;
import java.io.File;
import java.io.FilenameFilter;

///////////////////////////////////////////////////////////////////////////////
/////////////////////////// VCL File Dialog Peer //////////////////////////////
///////////////////////////////////////////////////////////////////////////////
public
class VCLFileDialogPeer
        extends
            VCLDialogPeer
        implements
            FileDialogPeer
{
                            ////////////// variables
    int             fileDialogId;

                            ////////////// constructor

public
VCLFileDialogPeer
(
    int     p_id,
    FileDialog  p_target,
    VCLToolkit  p_toolkit
)
{
        super(p_id, p_target, p_toolkit);
}

                            ////////////// OVERRIDDEN FUNCTIONS

protected void    createInterface()
{
        super.createInterface();

        // A zero return means no file dialog interface exists, so the peer refuses to continue
        // with an unusable id.
        fileDialogId = FileDialogNative.getInterface(  super.getID() );

        if ( fileDialogId == 0 )
            throw new NullPointerException( "VCLFileDialogPeer.createInterface()" );
}
protected void    freeInterface()
{
        // The check skips freeing when the interface was never obtained, so an id of zero is never
        // passed to free.
        if ( fileDialogId != 0 )
            FileDialogNative.free( fileDialogId );

        super.freeInterface();
}

protected void    modalDialogStarted()
{
        FileDialog      fd = (FileDialog)this.target;

                        //  A missing file or directory is passed on as an empty string.

        String          curFile = (fd.getFile() == null) ? "" : fd.getFile();

        String          curDir = (fd.getDirectory() == null) ? "" : fd.getDirectory();

        // Example: directory "/tmp" and file "a.txt" give "/tmp/" plus "a.txt", which is
        // "/tmp/a.txt". An empty directory gets no separator, so the path is just the file name.
        if ( (!curDir.endsWith( File.separator ))   && (curDir.length() != 0) )
            curDir = new StringBuffer( curDir ).append( File.separator ).toString();

        FileDialogNative.setPath( this.fileDialogId,
                                 new StringBuffer( curDir ).append( curFile ).toString() );
}
protected void    modalDialogStopped(int result)
{
        FileDialog      fd = (FileDialog)this.target;

        if ( result != 0 )
        {
            String      path = FileDialogNative.getPath( this.fileDialogId );
            // Example: "/tmp/a.txt" has its separator at index 4, so the file is "a.txt" and the
            // directory is "/tmp/". With no separator the index is -1, so the file is the whole
            // path and the directory is "".
            int         separator_pos = path.lastIndexOf( File.separatorChar );

            fd.setFile(             path.substring( separator_pos + 1 ) );
            fd.setDirectory(    path.substring( 0                   , separator_pos + 1 ) );
        }
        else
        {
            // A zero result clears both fields, so callers of getFile and getDirectory see null.
            fd.setFile( null );
            fd.setDirectory( null );
        }
}

/**
 * These setters do nothing because modalDialogStarted reads the directory and file straight from
 * the target.
 */
public void setDirectory(String dir) { }

public void setFile(String file) { }

public void setFilenameFilter(FilenameFilter filter) { }

public void setBounds(int x, int y, int width, int height) { }

public void setBackground(Color c) { }

protected void    setProperties()
{
        super.setProperties();
}

} ///////////////// end ////////////////
