/*
 * Native entry points for a console identified by an integer handle: freeing it and printing
 * strings or bytes.
 */
package valnotia.vcltoolkit;

class VCLConsoleNative
{
    static native void free(int id);

    static native void print(int id, String str);

    static native void write(int id, byte[] b, int off, int len);

    static native void write(int id, int b);
}
