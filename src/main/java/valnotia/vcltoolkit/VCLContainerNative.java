/*
 * Native calls on a container handle derived from a component handle: insets, validation brackets,
 * container listeners, dialog control and child enumeration. VCLContainerPeer gets its handle from
 * createByComponent and passes it to these methods.
 */
package valnotia.vcltoolkit;

import java.awt.Insets;

class VCLContainerNative
{
    static native int createByComponent(int id);

    static native void free(int id);

    static native Insets getInsets(int id);

    static native void setInsets(int id, int top, int left, int right, int bottom);

    static native void beginValidate(int id);

    static native void endValidate(int id);

    static native void addContainerListener(int id, int listenerId);

    static native void removeContainerListener(int id, int listenerId);

    static native int getComponent(int id);

    static native void enableDialogControl(int id, boolean enable);

    static native int countChildren(int id);

    /**
     * nth is the child's index; the result is the child's integer handle.
     */
    static native int getChild(int id, int nth);
}
