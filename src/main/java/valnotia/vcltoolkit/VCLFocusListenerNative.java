/*
 * Declares native calls that register a focus listener and release it. create takes the listener
 * object and two method names, one for focus gained and one for focus lost, and returns an int id
 * that free later releases.
 */
package valnotia.vcltoolkit;

///////////////////////////////////////////////////////////////////////////////
//////////////////////// VCL focus      Listener Native ////////////////////////
///////////////////////////////////////////////////////////////////////////////
//
// Java callable software VCL functions.
//
///////////////////////////////////////////////////////////////////////////////

class VCLFocusListenerNative {

    static native int     create(   Object                  p_listener,
                                    String                  p_focusGainedName,
                                    String                  p_focusLostName );
    static native void    free(    int                     p_id);

} ///////////////// end ////////////////
