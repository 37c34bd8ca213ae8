package valnotia.vcltoolkit;

/**
 * One native listener that sends the resized, moved, shown and hidden callbacks to the four named
 * methods on converter.
 */
class VCLComponentListenerNative {
    static native int create(Object converter,
                             String resizedMethod,
                             String movedMethod,
                             String shownMethod,
                             String hiddenMethod);
    static native void free(int listener);
};
