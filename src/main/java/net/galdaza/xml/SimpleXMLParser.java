package net.galdaza.xml;

import java.io.IOException;

import sdsu.io.ASCIIInputStream;

/**
 * Reads the tags and attributes of an XML text one at a time from a stream, leaving the text
 * between tags to the caller, who may read it from the same stream. Attribute values may be quoted
 * or not.
 */
public class SimpleXMLParser {

    protected ASCIIInputStream in;

    /** true while the last tag read is not closed by its '>' yet */
    protected boolean tagOpen = false;

    public SimpleXMLParser(ASCIIInputStream in) {
        this.in = in;
    }

    /**
     * Returns the name of the next tag ("/name" for an end tag), or null at end of stream.
     */
    public String getNextTag() throws IOException {
        // The rest of a tag whose attributes were not all read is skipped first, so its text is
        // not searched for the next '<'.
        skipToTagEnd();
        int c;
        // Text before the next '<' is dropped here, so the caller must read it before asking for
        // the next tag.
        while ((c = in.read()) >= 0 && c != '<') {
        }
        if (c < 0) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        while ((c = in.read()) >= 0 && c != '>' && !Character.isWhitespace((char) c)) {
            name.append((char) c);
        }
        // The tag stays open only when its name ended on whitespace, where attributes may follow;
        // a '>' or end of stream closes it.
        tagOpen = c >= 0 && c != '>';
        // "<br/>" gives "br"; a lone "/" is kept as it is.
        if (name.length() > 1 && name.charAt(name.length() - 1) == '/') {
            name.setLength(name.length() - 1);
        }
        return name.toString();
    }

    /**
     * Returns the next attribute of the current tag, or null when the tag has no more.
     */
    public Attribute getNextAttribute() throws IOException {
        if (!tagOpen) {
            return null;
        }
        int c = in.read();
        // Skips the '/' of "<a x='1'/>" and the '?' of "<?xml ...?>", so neither is read as an
        // attribute name.
        while (c >= 0 && (Character.isWhitespace((char) c) || c == '/' || c == '?')) {
            c = in.read();
        }
        if (c < 0 || c == '>') {
            tagOpen = false;
            return null;
        }
        StringBuilder name = new StringBuilder();
        while (c >= 0 && c != '=' && c != '>' && !Character.isWhitespace((char) c)) {
            name.append((char) c);
            c = in.read();
        }
        while (c >= 0 && Character.isWhitespace((char) c)) {
            c = in.read();
        }
        // An attribute without '=' gets an empty value; the character read past the name is used
        // up, and a '>' there closes the tag.
        if (c != '=') {
            tagOpen = c >= 0 && c != '>';
            return new Attribute(name.toString(), "");
        }
        c = in.read();
        while (c >= 0 && Character.isWhitespace((char) c)) {
            c = in.read();
        }
        StringBuilder value = new StringBuilder();
        // The closing quote is used up but the tag stays open; the '>' is found by the next call.
        if (c == '"' || c == '\'') {
            int quote = c;
            while ((c = in.read()) >= 0 && c != quote) {
                value.append((char) c);
            }
        } else {
            while (c >= 0 && c != '>' && !Character.isWhitespace((char) c)) {
                value.append((char) c);
                c = in.read();
            }
            // An unquoted value ending on '>' has used up that '>', so the tag is closed here.
            if (c < 0 || c == '>') {
                tagOpen = false;
            }
        }
        return new Attribute(name.toString(), value.toString());
    }

    /**
     * Reads to the end of the current tag.
     */
    public void skipToTagEnd() throws IOException {
        if (!tagOpen) {
            return;
        }
        int c;
        while ((c = in.read()) >= 0 && c != '>') {
        }
        // End of stream also closes the tag.
        tagOpen = false;
    }

}
