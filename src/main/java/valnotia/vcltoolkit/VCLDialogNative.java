/*
 * Native dialog calls by handle. execute runs the dialog and returns a short result, and
 * endExecute ends that run.
 */
package valnotia.vcltoolkit;

class VCLDialogNative
{
    static native void setTitle(int id, String title);

    static native void setResizable(int id, boolean resizable);

    static native short execute(int id);

    static native void endExecute(int id);
}
