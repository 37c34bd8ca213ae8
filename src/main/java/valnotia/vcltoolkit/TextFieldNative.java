/*
 * Native handle lookup, release and echo-character setting for a text field.
 */
package valnotia.vcltoolkit;

class TextFieldNative {
    static native int getInterface(int textField);
    static native void free(int textField);

    static native void setEchoChar(int textField, char c);
};
