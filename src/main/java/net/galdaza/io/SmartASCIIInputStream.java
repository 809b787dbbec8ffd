package net.galdaza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import sdsu.io.ASCIIInputStream;

/**
 * ASCIIInputStream whose lines may end with "\n", "\r\n" or a lone "\r", so text files from any
 * system read line by line. In an XML text a line also ends before a '<' that follows text on it,
 * which is left to be read next, so the text of an XML element on one line is read without its end
 * tag.
 */
public class SmartASCIIInputStream extends ASCIIInputStream {

    protected PushbackInputStream source;

    /** true if the text is XML */
    protected boolean xml = false;

    public SmartASCIIInputStream(InputStream in) {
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
        if (c < 0) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        while (c >= 0 && c != '\n' && c != '\r' && (c != '<' || !xml || line.length() == 0)) {
            line.append((char) c);
            c = read();
        }
        if (c == '<') {
            source.unread(c);
        }
        if (c == '\r') {
            int next = read();
            if (next >= 0 && next != '\n') {
                source.unread(next);
            }
        }
        return line.toString();
    }

}
