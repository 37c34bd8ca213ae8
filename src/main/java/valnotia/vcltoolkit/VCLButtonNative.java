/*
 * Native button bindings keyed by int handle: label, action command, and attaching or detaching an
 * action listener handle.
 */
package valnotia.vcltoolkit;

class VCLButtonNative {
    static native int getInterface(int button);
    static native void free( int button);

    static native void setLabel(int button, String label);
    static native void addActionListener(int button, int listener);
    static native void removeActionListener(int button, int listener);
    static native void setActionCommand(int button, String command);
};
