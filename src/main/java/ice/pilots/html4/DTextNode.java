package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.MutationEvent;

/**
 * A text node. The characters are kept in <code>text</code> together with the places where a line
 * may break, which text boxes read directly.
 */
public class DTextNode extends DNode implements Text {

    /** The characters; replaced, never resized, when the data changes. */
    char[] text;

    /** Text of a pre element or text area: whitespace is kept and only newlines break lines. */
    boolean isPre;

    /** The number of entries used in breakOffset. */
    int numBreaks;

    /**
     * Character offsets where a line may start, in increasing order. An offset is negative when the
     * line must break there, after a newline of preformatted text.
     */
    int[] breakOffset;

    DTextNode(DDocument doc, char[] buf, int offset, int length, boolean isPre) {
        super(doc, 0);
        this.isPre = isPre;
        this.text = new char[length];
        System.arraycopy(buf, offset, this.text, 0, length);
        computeBreaks();
    }

    DTextNode(DDocument doc, String data, boolean isPre) {
        super(doc, 0);
        this.isPre = isPre;
        this.text = data != null ? data.toCharArray() : new char[0];
        computeBreaks();
    }

    /**
     * Finds the break offsets: after each newline in preformatted text; otherwise after
     * whitespace and around ideographs, but not at either end of the text.
     */
    private void computeBreaks() {
        char[] t = text;
        int n = t.length;
        int[] breaks = new int[8];
        int count = 0;
        // i is the offset after character c. A break at i means a line may start there, so i = 0
        // is never a break.
        for (int i = 1; i <= n; ++i) {
            int b = 0;
            char c = t[i - 1];
            if (isPre) {
                // Negative means a forced break. i is at least 1, so -i is never 0, and 0 can mean
                // no break. For "a\nb" the break is -2.
                if (c == '\n') b = -i;
            } else if (i < n && (isWhite(c) || isIdeographic(c) || isIdeographic(t[i]))) {
                b = i;
            }
            if (b != 0) {
                if (count == breaks.length) {
                    int[] tmp = new int[count * 2];
                    System.arraycopy(breaks, 0, tmp, 0, count);
                    breaks = tmp;
                }
                breaks[count++] = b;
            }
        }
        numBreaks = count;
        // The array may be longer than numBreaks; readers must stop at numBreaks.
        breakOffset = breaks;
    }

    private static boolean isWhite(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    /** CJK ideographs, kana and hangul, between which lines may break. */
    private static boolean isIdeographic(char c) {
        return (c >= 0x2E80 && c <= 0x9FFF) || (c >= 0xAC00 && c <= 0xD7AF)
            || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0xFF00 && c <= 0xFFEF);
    }

    /** Whether the text holds only whitespace, or nothing. */
    boolean isEmpty() {
        for (int i = 0; i < text.length; ++i) {
            if (!isWhite(text[i])) return false;
        }
        return true;
    }

    /**
     * Reverses the characters in place, for right-to-left bidi override; reversing twice gives
     * the original text.
     */
    void reverseText() {
        char[] t = text;
        // With an odd length, the middle character stays in place.
        for (int i = 0, j = t.length - 1; i < j; ++i, --j) {
            char c = t[i];
            t[i] = t[j];
            t[j] = c;
        }
        // The breaks depend on the order of the characters, so they are found again.
        computeBreaks();
    }

    /**
     * Drops the spaces that end the text, without a mutation event; used while the document is
     * being built.
     */
    void trimTrailingSpace() {
        int n = text.length;
        while (n > 0 && text[n - 1] == ' ') --n;
        if (n != text.length) {
            char[] t = new char[n];
            System.arraycopy(text, 0, t, 0, n);
            text = t;
            computeBreaks();
            doc.mutate();
        }
    }

    protected void afterClone(boolean deep) {
        super.afterClone(deep);
        // The copy gets its own arrays. reverseText works in place and would otherwise change both
        // nodes.
        text = text.clone();
        breakOffset = breakOffset.clone();
    }

    // **************************************************************
    //                 Node
    // **************************************************************

    public String getNodeName() {
        return "#text";
    }

    public short getNodeType() {
        return Node.TEXT_NODE;
    }

    public String getNodeValue() {
        return getData();
    }

    public void setNodeValue(String nodeValue) {
        setData(nodeValue);
    }

    // **************************************************************
    //                 CharacterData
    // **************************************************************

    public String getData() {
        return new String(text);
    }

    /**
     * Replaces the text. The document is marked as changed and an attribute modification event
     * for "value" is sent with this node as target, which makes the layout redo the text.
     */
    public void setData(String data) {
        // The old text is taken before it is replaced, for the mutation event.
        String old = getData();
        text = data != null ? data.toCharArray() : new char[0];
        computeBreaks();
        doc.mutate();
        DMutationEvent evt = (DMutationEvent)doc.createDOMEvent(28);
        evt.setMutationData(null, old, getData(), "value", MutationEvent.MODIFICATION);
        dispatchEvent(evt);
    }

    public int getLength() {
        return text.length;
    }

    public String substringData(int offset, int count) {
        checkOffset(offset);
        if (count < 0) throw new DOMException(DOMException.INDEX_SIZE_ERR, "negative count");
        // A count past the end stops at the end. With length 5, offset 3 and count 10, the result
        // is characters 3 and 4.
        int end = Math.min(text.length, offset + count);
        return new String(text, offset, end - offset);
    }

    public void appendData(String arg) {
        setData(getData() + arg);
    }

    public void insertData(int offset, String arg) {
        checkOffset(offset);
        String s = getData();
        // Goes through setData, so one mutation event is sent for each call.
        setData(s.substring(0, offset) + arg + s.substring(offset));
    }

    public void deleteData(int offset, int count) {
        replaceData(offset, count, "");
    }

    public void replaceData(int offset, int count, String arg) {
        checkOffset(offset);
        if (count < 0) throw new DOMException(DOMException.INDEX_SIZE_ERR, "negative count");
        String s = getData();
        // Clamped like substringData. deleteData relies on this to delete to the end.
        int end = Math.min(s.length(), offset + count);
        setData(s.substring(0, offset) + arg + s.substring(end));
    }

    private void checkOffset(int offset) {
        // An offset equal to the length is allowed; it is the position after the last character.
        if (offset < 0 || offset > text.length) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, "offset " + offset);
        }
    }

    // **************************************************************
    //                 Text
    // **************************************************************

    /**
     * Keeps the text before offset here and puts the rest in a new node, inserted after this one
     * when this node has a parent.
     */
    public Text splitText(int offset) {
        checkOffset(offset);
        String s = getData();
        // The new node keeps isPre, so preformatted text still breaks only at newlines.
        DTextNode rest = doc.createDTextNode(s.substring(offset), isPre);
        setData(s.substring(0, offset));
        if (parent != null) {
            // Inserted before this node's next sibling, that is, right after this node. Without a
            // parent, the new node stays detached.
            parent.insertDChildBefore(rest, next);
        }
        return rest;
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isElementContentWhitespace() {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String getWholeText() {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Text replaceWholeText(String content) throws DOMException {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }

    // **************************************************************
    //                 Script access
    // **************************************************************

    public Object getDynamicValue(String name, DynEnv env) {
        if (name.equals("data")) return getData();
        if (name.equals("length")) return env.wrapInt(getLength());
        return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
        if (name.equals("data")) {
            setData(env.toStr(value));
            return 1;
        }
        // The length follows from the data and cannot be set.
        if (name.equals("length")) return 2;
        return super.setDynamicValue(name, value, env);
    }
}
