package net.galdaza.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text, one byte per character, to an output stream.
 */
public class ASCIIOutputStream extends FilterOutputStream {

    public ASCIIOutputStream(OutputStream out) {
        super(out);
    }

    public void print(String text) throws IOException {
        // Writes straight to the wrapped stream; characters above 255 become '?' in ISO-8859-1.
        out.write(text.getBytes("ISO-8859-1"));
    }

    public void println(String text) throws IOException {
        // Always "\n", whatever the platform's line separator.
        print(text + "\n");
    }

}
