package valnotia.debug;

/* package */
class DebugConsoleNative
{
    /**
     * Implemented natively; the class is package-private, so only valnotia.debug code reaches
     * these.
     */
    static native void println( String s );

    static native void write( byte[] bytes,
		       int offset,
		       int length );
    static native void write( int _byte );
}
