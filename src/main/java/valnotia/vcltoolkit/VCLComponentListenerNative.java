package valnotia.vcltoolkit;

/**
 * One native listener that sends paint, mouse, mouse-motion and key callbacks to the four named
 * methods on converter.
 */
class VCLComponentListenerNative {
    static native int create(Object converter,
                             String paintMethod,
                             String mouseMethod,
                             String mouseMotionMethod,
                             String keyMethod);
    static native void free(int listener);
};
