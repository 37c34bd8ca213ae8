/*
 * Static native bindings for a text component keyed by an int handle: text and editability
 * setters, caret and selection positions as int offsets, select taking a start and end, and add
 * and remove calls that pair the component with a text listener handle.
 */
package valnotia.vcltoolkit;

class TextComponentNative {
    static native int getInterface(int textComponent);
    static native void free(int textComponent);

    static native int getCaretPosition(int textComponent);
    static native int getSelectionEnd(int textComponent);
    static native int getSelectionStart(int textComponent);
    static native String getText(int textComponent);
    static native void select(int textComponent, int selStart, int selEnd);
    static native void setCaretPosition(int textComponent, int position);
    static native void setEditable(int textComponent, boolean aFlag);
    static native void setText(int textComponent, String t);

    static native void addTextListener(int textComponent, int textListener);
    static native void removeTextListener(int textComponent, int textListener);
};
