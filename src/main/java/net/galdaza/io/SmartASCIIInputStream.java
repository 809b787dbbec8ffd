package net.galdaza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import sdsu.io.ASCIIInputStream;

/**
 * ASCIIInputStream whose lines may end with "\n", "\r\n" or a lone "\r", so text files from any
 * system read line by line. In an XML text a line also ends before a '<', which is left to be read
 * next, so the text of an XML element is read without its end tag; at a '<' readLine returns null.
 */
public class SmartASCIIInputStream extends ASCIIInputStream {

    /**
     * Readers push back at most one byte per readLine call (a '<', or the byte after a '\r'),
     * which fits the one-byte pushback buffer of PushbackInputStream(in).
     */
    protected PushbackInputStream source;

    /** true if the text is XML */
    protected boolean xml = false;

    public SmartASCIIInputStream(InputStream in) {
        // The wrapping is what lets readLine unread a byte; the private constructor keeps the same
        // wrapper as both source and superclass stream.
        this(new PushbackInputStream(in));
    }

    public SmartASCIIInputStream(InputStream in, boolean xml) {
        this(in);
        this.xml = xml;
    }

    private SmartASCIIInputStream(PushbackInputStream source) {
        super(source);
        this.source = source;
    }

    public String readLine() throws IOException {
        int c = read();
        if (c < 0 || (c == '<' && xml)) {
            // in an XML text, no line is left of an element's text at its end tag (or the next tag)
            if (c == '<') source.unread(c);
            return null;
        }
        StringBuilder line = new StringBuilder();
        while (c >= 0 && c != '\n' && c != '\r' && (c != '<' || !xml)) {
            line.append((char) c);
            c = read();
        }
        // Put back so that the next readLine sees the '<' and returns null at the tag.
        if (c == '<') {
            source.unread(c);
        }
        // A lone "\r" ends the line too: the byte after it is read and put back unless it is the
        // '\n' of a "\r\n".
        if (c == '\r') {
            int next = read();
            if (next >= 0 && next != '\n') {
                source.unread(next);
            }
        }
        return line.toString();
    }

}
