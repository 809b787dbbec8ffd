package sdsu.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Stand-in for the outside class of the same name: reads white-space separated words, numbers and
 * lines of ASCII text from an input stream. Only the members the project calls are here.
 */
public class ASCIIInputStream extends FilterInputStream {

    public ASCIIInputStream(InputStream in) {
        super(new PushbackInputStream(in));
    }

    /**
     * Returns true if no byte is left to read.
     */
    public boolean eof() throws IOException {
        int c = in.read();
        if (c < 0) {
            return true;
        }
        ((PushbackInputStream) in).unread(c);
        return false;
    }

    /**
     * Returns the next word, skipping white space before it, or null at end of stream.
     */
    public String readWord() throws IOException {
        int c;
        while ((c = in.read()) >= 0 && Character.isWhitespace((char) c)) {
        }
        if (c < 0) {
            return null;
        }
        StringBuilder word = new StringBuilder();
        while (c >= 0 && !Character.isWhitespace((char) c)) {
            word.append((char) c);
            c = in.read();
        }
        return word.toString();
    }

    public int readInt() throws IOException {
        return Integer.parseInt(nextWord());
    }

    public double readDouble() throws IOException {
        return Double.parseDouble(nextWord());
    }

    /**
     * Returns the rest of the current line without its end of line, or null at end of stream.
     */
    public String readLine() throws IOException {
        int c = in.read();
        if (c < 0) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        while (c >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
            c = in.read();
        }
        return line.toString();
    }

    private String nextWord() throws IOException {
        String word = readWord();
        if (word == null) {
            throw new EOFException();
        }
        return word;
    }

}
