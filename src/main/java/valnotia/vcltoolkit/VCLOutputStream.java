/*
 * An OutputStream that passes each write, in all three forms, straight to a VCLConsole. close and
 * flush do nothing, so closing the stream leaves the console untouched.
 */
package valnotia.vcltoolkit;

import java.io.IOException;
import java.io.OutputStream;

class VCLOutputStream extends OutputStream {
    VCLConsole console;

    VCLOutputStream(VCLConsole console) {
        this.console = console;
    }

    public void close() throws IOException {
    }

    public void flush() throws IOException {
    }

    public void write(byte[] b) throws IOException {
        console.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        console.write(b, off, len);
    }

    public void write(int b) throws IOException {
        console.write(b);
    }
}
