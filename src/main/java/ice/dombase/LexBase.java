package ice.dombase;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Lexical analyzer for HTML and XML documents. Characters are read from a Reader into
 * <code>char_buf</code>; the text between <code>mark</code> and <code>bufEnd</code> is not yet
 * tokenized. Each token is reported to the Callback: text (entities decoded), attributes (before
 * the start tag they belong to), start tags, end tags, comments and declarations (as start tags
 * whose name begins with '!'), processing instructions (as start tags whose name begins with '?',
 * with their pseudo-attributes) and raw element bodies.
 * <p>
 * Text may be appended while a start or end tag is being reported (document.write): during those
 * callbacks the lexer works on a buffer of its own, and a nested <code>parse</code> tokenizes what
 * was appended; <code>restoreBuffer</code> then puts the rest of the document back after whatever
 * of that text was left over.
 * <p>
 * The lexer is an InputStream so that a subclass can stand between the document bytes and the
 * Reader that decodes them.
 */
public abstract class LexBase extends InputStream {

    /**
     * Receiver of the tokens. Character ranges passed to it are only valid during the call.
     */
    public interface Callback {

        /** Polled before more input is read; true ends the parsing. */
        boolean isStopRequested();

        void startDocument();

        void endDocument();

        /** The document itself declares its charset (byte order mark, XML declaration). */
        void documentCharset(String charset);

        /** Text, entities decoded; one run of text may come in several calls. */
        void textCharacters(char[] ch, int offset, int length);

        /** A CDATA section or a raw element body requested by one of the req methods. */
        void cdataBody(char[] ch, int offset, int length);

        /**
         * An attribute of the start tag reported next. A missing value is signalled by
         * valueOffset equal to nameOffset; prefixLength counts the ':' of a prefixed name.
         */
        void elementAttribute(char[] ch, int nameOffset, int nameLength, int prefixLength,
                              int valueOffset, int valueLength);

        /**
         * A start tag; isEmpty for a tag closed with "/&gt;", and for comments, declarations and
         * processing instructions.
         */
        void startElement(LexBase lex, char[] ch, int offset, int length, int prefixLength,
                          boolean isEmpty);

        void endElement(LexBase lex, char[] ch, int offset, int length, int prefixLength);
    }

    /** lexerState: markup and text. */
    private static final int STATE_TEXT = 0;
    /** lexerState: raw body up to the element's end tag (style, script). */
    private static final int STATE_RAW = 1;
    /** lexerState: body up to the element's end tag with entities decoded (textarea). */
    private static final int STATE_RCDATA = 2;
    /** lexerState: raw body in which nested elements of the same name are counted (xml). */
    private static final int STATE_NESTED = 3;

    /**
     * Initial read buffer size; makeRoom grows a smaller buffer to at least this when it must make
     * room.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Size of a lent buffer, and the room added when restoreBuffer has to merge.
     */
    private static final int SPARE_SIZE = 256;

    protected final Callback callback;

    /** The character buffer; chars before mark are consumed. */
    protected char[] char_buf;

    /** Start of the text not tokenized yet. */
    protected int mark;

    /** End of the valid chars in char_buf. */
    protected int bufEnd;

    /** One of the STATE_ constants; 0 for markup and text. */
    protected int lexerState;

    /** Depth of nested parse calls; 1 while the document itself is parsed. */
    protected int lexerNestingLevel;

    /** Set when the reader reached its end. */
    protected boolean done;

    /** Number of characters read from the reader. */
    protected int inputReadProgress;

    /** Number of line ends consumed. */
    public int lineNumber;

    /** The byte source behind the reader, when the subclass decodes one. */
    protected InputStream sourceInputStream;

    private Reader reader;

    /** Buffer lent to char_buf while a tag is reported. */
    private char[] spareBuf;

    /** The start tag being reported, for the req methods. */
    private char[] tagBuf;
    private int tagOffset;
    private int tagLength;
    private boolean tagEmpty;

    /** Lower-cased name of the element whose body is read in a raw state. */
    private char[] bodyName;
    /**
     * Open start tags of the body's own name; only STATE_NESTED counts them, elsewhere it stays 0.
     */
    private int bodyDepth;

    /** Attribute positions of the tag being scanned: name, name length, prefix, value, length. */
    private int[] attrs = new int[5 * 16];
    /**
     * Five ints per attribute: 16 attributes fit before addAttribute doubles it.
     */
    private int numAttrs;
    private int tagEnd;
    private boolean emptyTag;

    /** The character decoded by decodeReference. */
    private int decoded;

    protected LexBase(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sets the source of the characters; the buffered text stays.
     */
    public void setReader(Reader reader) {
        this.reader = reader;
        this.done = false;
    }

    /**
     * Releases the reader and closes it.
     */
    public void close() throws IOException {
        Reader r = reader;
        reader = null;
        sourceInputStream = null;
        spareBuf = null;
        if (r != null) r.close();
    }

    /**
     * Parses the whole document: the same as parse(true, true).
     */
    public void parse() throws IOException {
        parse(true, true);
    }

    /**
     * Tokenizes the buffered text and, at the outermost level, all the reader gives. Without doEnd
     * and without a reader an unfinished token stays buffered for the text appended next; with
     * doEnd everything is flushed and endDocument is called.
     */
    public void parse(boolean doStart, boolean doEnd) throws IOException {
        if (char_buf == null) char_buf = new char[BUFFER_SIZE];
        // Only level 1 reads the reader; a nested parse from a callback tokenizes just the
        // appended text.
        lexerNestingLevel++;
        try {
            if (doStart) callback.startDocument();
            for (;;) {
                boolean root = lexerNestingLevel == 1;
                boolean canRead = root && reader != null && !done;
                // Unfinished tokens are flushed only at the outermost level when nothing more can
                // come: the reader ended, or there is none and doEnd is set. A nested parse never
                // flushes; its leftovers go back before the document text.
                boolean last = root && !canRead && (doEnd || reader != null);
                if (nextToken(last)) continue;
                if (!canRead) break;
                if (callback.isStopRequested()) return;
                // One more character may finish the token, which is then rescanned from mark.
                readAtLeast(1);
            }
            if (doEnd) callback.endDocument();
        } finally {
            lexerNestingLevel--;
        }
    }

    /**
     * Reads at least minSize characters, unless the reader ends first, and appends them at
     * bufEnd.
     */
    protected void readAtLeast(int minSize) throws IOException {
        if (reader == null) {
            done = true;
            return;
        }
        int got = 0;
        while (got < minSize && !done) {
            makeRoom();
            // makeRoom always leaves free space, so read returns at least one character or -1 and
            // the loop cannot spin.
            int n = reader.read(char_buf, bufEnd, char_buf.length - bufEnd);
            if (n < 0) {
                done = true;
            } else {
                bufEnd += n;
                got += n;
                inputReadProgress += n;
            }
        }
    }

    /**
     * Puts back the buffer saved while a tag was reported. Text appended meanwhile and not yet
     * tokenized goes before the saved rest.
     */
    protected void restoreBuffer(char[] saved_buf, int saved_mark, int saved_bufEnd) {
        char[] cur = char_buf;
        int pending = bufEnd - mark;
        // Nothing appended is left over. The lent buffer is kept for the next lend unless it is
        // the document buffer.
        if (pending <= 0) {
            if (cur != saved_buf) spareBuf = cur;
            char_buf = saved_buf;
            mark = saved_mark;
            bufEnd = saved_bufEnd;
        } else if (pending <= saved_mark) {
            // The consumed part of the saved buffer has room for it
            System.arraycopy(cur, mark, saved_buf, saved_mark - pending, pending);
            // This overwrites consumed chars, among them the tag just reported; this is why
            // callback ranges hold only during the call.
            if (cur != saved_buf) spareBuf = cur;
            char_buf = saved_buf;
            // The leftover goes just before the saved rest and is tokenized first: saved_mark 100
            // and pending 30 give mark 70.
            mark = saved_mark - pending;
            bufEnd = saved_bufEnd;
        } else {
            int rest = saved_bufEnd - saved_mark;
            // Leftover, then rest, in a buffer at least as long as the saved one, with SPARE_SIZE
            // spare: pending 300, rest 50 and saved length 256 give 606.
            char[] merged = new char[Math.max(saved_buf.length, pending + rest + SPARE_SIZE)];
            System.arraycopy(cur, mark, merged, 0, pending);
            System.arraycopy(saved_buf, saved_mark, merged, pending, rest);
            char_buf = merged;
            mark = 0;
            bufEnd = pending + rest;
        }
    }

    /** The body of the start tag being reported is read raw up to its end tag (style). */
    public void reqCdata() {
        reqBody(STATE_RAW);
    }

    /** The body of the script start tag being reported is read raw up to its end tag. */
    public void reqScriptCdata() {
        reqBody(STATE_RAW);
    }

    /** The body of the textarea start tag being reported is text up to its end tag. */
    public void reqTextareaCdata() {
        reqBody(STATE_RCDATA);
    }

    /** The body of the xml start tag being reported is read raw up to its matching end tag. */
    public void reqEmbeddedXml() {
        reqBody(STATE_NESTED);
    }

    /**
     * Requests for a tag closed with "/&gt;", or outside a start tag report, have no body to
     * read and are ignored.
     */
    private void reqBody(int state) {
        // tagBuf is set only while reportStart runs; comments, declarations and processing
        // instructions come as empty, so they get no body.
        if (tagBuf == null || tagEmpty) return;
        char[] name = new char[tagLength];
        // ASCII lower case, so matchesName finds the end tag in any case.
        for (int i = 0; i < tagLength; i++) name[i] = lower(tagBuf[tagOffset + i]);
        bodyName = name;
        bodyDepth = 0;
        lexerState = state;
    }

    //////////////////////////////////////////////////////////////////////
    // Tokens
    //////////////////////////////////////////////////////////////////////

    /**
     * Reports the token at mark. Returns false if nothing was consumed: the buffer is empty or
     * holds an unfinished token. With last, the buffered text is all there is.
     */
    private boolean nextToken(boolean last) {
        if (mark >= bufEnd) return false;
        if (lexerState != STATE_TEXT) return body(last);

        char[] b = char_buf;
        int p = mark;
        char c = b[p];
        // U+FEFF is a byte order mark only as the reader's first character at the outermost level;
        // elsewhere it is text.
        if (c == '\uFEFF' && isInputStart()) {
            consume(p + 1);
            if (reader instanceof InputStreamReader)
                callback.documentCharset(canonical(((InputStreamReader) reader).getEncoding()));
            return true;
        }
        if (c != '<') return text(last);
        // A lone '<' at the buffer end may still start markup; once nothing more comes, it is
        // text.
        if (p + 1 >= bufEnd) return last && text(true);
        char d = b[p + 1];
        if (d == '!') return declaration(last);
        if (d == '/') return endTag(last);
        // Only a '<' before '?' or a name start opens a tag; "a < b" stays text.
        if (d == '?' || isNameStart(d)) return startTag(last);
        return text(last);
    }

    /**
     * Text up to the next '<'; a '<' at mark that starts no markup is text too. Unless last, a
     * trailing '\r' or unfinished entity reference waits for more text.
     */
    private boolean text(boolean last) {
        char[] b = char_buf;
        int end = bufEnd;
        // From mark + 1, so a '<' at mark that opened no markup joins this text.
        int i = mark + 1;
        while (i < end && b[i] != '<') i++;
        if (i == end && !last) {
            i = holdBack(mark, end);
            if (i == mark) return false;
        }
        deliver(mark, i, true, false);
        return true;
    }

    /** "<!--", "<![CDATA[" or a declaration such as "<!DOCTYPE". */
    private boolean declaration(boolean last) {
        char[] b = char_buf;
        int p = mark;
        int avail = bufEnd - p;
        if (startsWith(b, p, bufEnd, "<!--")) {
            // From p + 2, so that "<!-->" is an empty comment
            int e = indexOf(b, p + 2, bufEnd, "-->");
            if (e < 0) {
                if (!last) return false;
                e = bufEnd;
            } else {
                e += 3;
            }
            consume(e);
            // Only the name "!--" is reported; the comment's text is consumed unreported.
            reportStart(b, p + 1, 3, 0, true);
            return true;
        }
        if (startsWith(b, p, bufEnd, "<![CDATA[")) {
            // CDATA content is not decoded; once nothing more comes, an unclosed section runs to
            // the end.
            int e = indexOf(b, p + 9, bufEnd, "]]>");
            int bodyEnd = e < 0 ? bufEnd : e;
            if (e < 0 && !last) return false;
            deliver(p + 9, bodyEnd, false, true);
            consume(e < 0 ? bufEnd : e + 3);
            return true;
        }
        // Too short to rule out "<!--" or "<![CDATA[": "<!-" and "<![CD" wait, while "<!DO" goes
        // on.
        if (!last && (avail < 4 || (avail < 9 && "<![CDATA[".startsWith(new String(b, p, avail)))))
            return false;

        // Declaration: up to '>' outside quotes and brackets
        int depth = 0;
        char quote = 0;
        int e = p + 2;
        for (; e < bufEnd; e++) {
            char c = b[e];
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[') {
                // Brackets of an internal subset are counted, so a '>' inside them does not end
                // the declaration; a stray ']' is ignored.
                depth++;
            } else if (c == ']') {
                if (depth > 0) depth--;
            } else if (c == '>' && depth == 0) {
                break;
            }
        }
        if (e >= bufEnd && !last) return false;
        int n = p + 2;
        while (n < e && !isSpace(b[n]) && b[n] != '[' && b[n] != '>') n++;
        consume(e < bufEnd ? e + 1 : bufEnd);
        reportStart(b, p + 1, n - p - 1, 0, true);
        return true;
    }

    /** A start tag or processing instruction with its attributes. */
    private boolean startTag(boolean last) {
        char[] b = char_buf;
        int p = mark;
        boolean pi = b[p + 1] == '?';
        int nameStart = p + 1;
        // The name has at least one char; "<?xml" gives "?xml", length 4, the '?' included.
        int i = nameStart + 1;
        while (i < bufEnd && !isNameEnd(b[i], pi)) i++;
        int nameLength = i - nameStart;
        if (!scanAttributes(i, pi)) {
            if (!last) return false;
            // Never closed: not a tag
            return text(true);
        }

        int end = tagEnd;
        consume(end);
        int n = numAttrs;
        int[] a = attrs;
        String encoding = null;
        for (int k = 0; k < 5 * n; k += 5) {
            int valueOffset = a[k + 3];
            int valueLength = a[k + 4];
            // An offset equal to the name's means no value, which is not decoded. Decoding is in
            // place: "a&amp;b", 7 chars, becomes "a&b", 3.
            if (valueOffset != a[k])
                valueLength = decodeEntities(b, valueOffset, valueOffset + valueLength, true)
                        - valueOffset;
            // Only "<?xml" with a pseudo-attribute of length 8 named "encoding", read after
            // decoding.
            if (pi && nameLength == 4 && startsWith(b, nameStart, end, "?xml")
                    && a[k + 1] == 8 && startsWith(b, a[k], end, "encoding"))
                encoding = new String(b, valueOffset, valueLength);
            callback.elementAttribute(b, a[k], a[k + 1], a[k + 2], valueOffset, valueLength);
        }
        if (encoding != null) declaredCharset(encoding);
        reportStart(b, nameStart, nameLength, pi ? 0 : prefixLength(b, nameStart, nameLength),
                pi || emptyTag);
        return true;
    }

    /**
     * Scans the attributes of a tag from i up to its closing '>' into attrs, numAttrs, tagEnd and
     * emptyTag. Returns false if the tag is not closed in the buffer.
     */
    private boolean scanAttributes(int i, boolean pi) {
        char[] b = char_buf;
        int end = bufEnd;
        // Reset on every try: an unclosed tag is scanned again in full after more text comes.
        numAttrs = 0;
        emptyTag = false;
        for (;;) {
            while (i < end && isSpace(b[i])) i++;
            if (i >= end) return false;
            char c = b[i];
            if (c == '>') {
                tagEnd = i + 1;
                return true;
            }
            if (c == '/' || (pi && c == '?')) {
                if (i + 1 >= end) return false;
                if (b[i + 1] == '>') {
                    emptyTag = true;
                    tagEnd = i + 2;
                    return true;
                }
                i++;
                continue;
            }
            int nameOffset = i;
            while (i < end && !isSpace(c = b[i]) && c != '=' && c != '>' && c != '/') i++;
            int nameLength = i - nameOffset;
            if (nameLength == 0) {
                // A stray '='
                i++;
                continue;
            }
            int j = i;
            while (j < end && isSpace(b[j])) j++;
            if (j >= end) return false;
            // A value offset equal to the name offset marks a missing value, as Callback
            // describes.
            int valueOffset = nameOffset;
            int valueLength = 0;
            if (b[j] == '=') {
                j++;
                while (j < end && isSpace(b[j])) j++;
                if (j >= end) return false;
                char q = b[j];
                if (q == '"' || q == '\'') {
                    int e = j + 1;
                    while (e < end && b[e] != q) e++;
                    if (e >= end) return false;
                    valueOffset = j + 1;
                    valueLength = e - valueOffset;
                    i = e + 1;
                } else {
                    int e = j;
                    while (e < end && !isSpace(b[e]) && b[e] != '>') e++;
                    // An unquoted value ends only at space or '>': "<a href=x/>" gives the value
                    // "x/" and no empty tag. It waits until that end is buffered.
                    if (e >= end) return false;
                    valueOffset = j;
                    valueLength = e - j;
                    i = e;
                }
            }
            addAttribute(nameOffset, nameLength, prefixLength(b, nameOffset, nameLength),
                    valueOffset, valueLength);
        }
    }

    private void addAttribute(int nameOffset, int nameLength, int prefix, int valueOffset,
                              int valueLength) {
        int k = 5 * numAttrs;
        if (k == attrs.length) {
            int[] tmp = new int[k * 2];
            System.arraycopy(attrs, 0, tmp, 0, k);
            attrs = tmp;
        }
        attrs[k] = nameOffset;
        attrs[k + 1] = nameLength;
        attrs[k + 2] = prefix;
        attrs[k + 3] = valueOffset;
        attrs[k + 4] = valueLength;
        numAttrs++;
    }

    /** "</name>"; one that names nothing is dropped. */
    private boolean endTag(boolean last) {
        char[] b = char_buf;
        int p = mark;
        if (p + 2 >= bufEnd) return last && text(true);
        int e = p + 2;
        while (e < bufEnd && b[e] != '>') e++;
        if (e >= bufEnd) {
            if (!last) return false;
            return text(true);
        }
        consume(e + 1);
        if (!isNameStart(b[p + 2])) return true;
        int n = p + 3;
        while (n < e && !isNameEnd(b[n], false)) n++;
        int length = n - p - 2;
        int prefix = prefixLength(b, p + 2, length);
        char[] savedBuf = char_buf;
        int savedMark = mark;
        int savedEnd = bufEnd;
        // Lent as for start tags, so text appended by endElement is tokenized before the rest.
        lendBuffer();
        try {
            callback.endElement(this, b, p + 2, length, prefix);
        } finally {
            restoreBuffer(savedBuf, savedMark, savedEnd);
        }
        return true;
    }

    /**
     * The body of an element read in a raw state, up to its end tag, which is then lexed as
     * markup. Unless last, a '<' that may begin the end tag waits for more text.
     */
    private boolean body(boolean last) {
        char[] b = char_buf;
        char[] name = bodyName;
        int n = name.length;
        int end = bufEnd;
        int stop = -1;
        int limit = end;
        for (int i = mark; i < end; i++) {
            if (b[i] != '<') continue;
            // A '<' too near the end to hold "</name>", name length + 3 chars (9 for script),
            // waits unless last.
            if (i + n + 3 > end && !last) {
                limit = i;
                break;
            }
            if (i + 1 < end && b[i + 1] == '/' && matchesName(b, i + 2, end, name)) {
                if (bodyDepth == 0) {
                    stop = i;
                    break;
                }
                bodyDepth--;
            } else if (lexerState == STATE_NESTED && matchesName(b, i + 1, end, name)) {
                // matchesName needs a delimiter after the name, so "<xmlx" does not count.
                bodyDepth++;
            }
        }
        boolean decode = lexerState == STATE_RCDATA;
        // Reached at the end tag, or at the end of the text once nothing more comes. The end tag
        // stays at mark and is lexed as markup.
        if (stop >= 0 || last) {
            deliver(mark, stop >= 0 ? stop : end, decode, true);
            lexerState = STATE_TEXT;
            bodyName = null;
            return true;
        }
        // holdBack only cuts text after the last '<', so every tag counted into bodyDepth lies in
        // the delivered part and is not counted again.
        if (limit == end) limit = holdBack(mark, end);
        if (limit == mark) return false;
        deliver(mark, limit, decode, true);
        return true;
    }

    /**
     * Whether b from i holds the lower-case name followed by a tag delimiter or the end.
     */
    private static boolean matchesName(char[] b, int i, int end, char[] name) {
        int n = name.length;
        if (i + n > end) return false;
        for (int k = 0; k < n; k++) {
            if (lower(b[i + k]) != name[k]) return false;
        }
        // A name at the very end is a match; body scans this near the end only when last.
        if (i + n == end) return true;
        char c = b[i + n];
        return c == '>' || c == '/' || isSpace(c);
    }

    /**
     * Consumes from to to and reports it as text or CDATA; entities are decoded in place.
     */
    private void deliver(int from, int to, boolean decode, boolean cdata) {
        char[] b = char_buf;
        if (to > mark) consume(to);
        int length = (decode ? decodeEntities(b, from, to, false) : to) - from;
        // Empty runs, as of an empty body or CDATA section, are not reported.
        if (length <= 0) return;
        if (cdata)
            callback.cdataBody(b, from, length);
        else
            callback.textCharacters(b, from, length);
    }

    /**
     * End of what can be reported of the text from..end now: a trailing '\r' may be followed by
     * '\n', and a trailing '&' reference may be unfinished.
     */
    private int holdBack(int from, int end) {
        char[] b = char_buf;
        int i = end;
        if (i > from && b[i - 1] == '\r') i--;
        // Twelve chars cover '&', a name of at most ten chars as decodeReference reads them, and
        // ';'.
        for (int k = i - 1; k >= from && k >= i - 12; k--) {
            char c = b[k];
            // A reference cannot span ';', space or '<', so nothing before them is held back.
            if (c == ';' || isSpace(c) || c == '<') break;
            if (c == '&') {
                i = k;
                break;
            }
        }
        return i;
    }

    /**
     * Reports a start tag while the lexer works on a buffer of its own.
     */
    private void reportStart(char[] b, int offset, int length, int prefix, boolean isEmpty) {
        char[] savedBuf = char_buf;
        int savedMark = mark;
        int savedEnd = bufEnd;
        // A tag of generated text may be reported while this one is
        char[] outerTag = tagBuf;
        int outerOffset = tagOffset;
        int outerLength = tagLength;
        boolean outerEmpty = tagEmpty;
        tagBuf = b;
        tagOffset = offset;
        tagLength = length;
        tagEmpty = isEmpty;
        // Text appended during the callback goes into the lent buffer, so it is tokenized before
        // the rest of the document.
        lendBuffer();
        try {
            callback.startElement(this, b, offset, length, prefix, isEmpty);
        } finally {
            tagBuf = outerTag;
            tagOffset = outerOffset;
            tagLength = outerLength;
            tagEmpty = outerEmpty;
            restoreBuffer(savedBuf, savedMark, savedEnd);
        }
    }

    /** Replaces char_buf by an empty buffer for the text appended during a callback. */
    private void lendBuffer() {
        char[] spare = spareBuf;
        spareBuf = null;
        char_buf = spare != null ? spare : new char[SPARE_SIZE];
        mark = 0;
        bufEnd = 0;
    }

    /** Moves mark to i, counting line ends. */
    private void consume(int i) {
        char[] b = char_buf;
        for (int k = mark; k < i; k++) {
            if (b[k] == '\n') lineNumber++;
        }
        mark = i;
    }

    /** Room for reading: the live text is moved to the front or the buffer grows. */
    private void makeRoom() {
        if (char_buf == null) char_buf = new char[BUFFER_SIZE];
        int capacity = char_buf.length;
        int free = capacity - bufEnd;
        // Reads go on in place while a quarter is free: 1024 of 4096.
        if (free > 0 && free >= capacity / 4) return;
        int live = bufEnd - mark;
        char[] target = char_buf;
        // Grows when live text fills over half or the buffer is below BUFFER_SIZE; otherwise the
        // live text moves to the front: mark 3000 and bufEnd 3500 leave 500 chars at 0.
        if (live > capacity / 2 || capacity < BUFFER_SIZE)
            target = new char[Math.max(capacity * 2, BUFFER_SIZE)];
        System.arraycopy(char_buf, mark, target, 0, live);
        char_buf = target;
        mark = 0;
        bufEnd = live;
    }

    /** Whether mark is at the first character the reader gave. */
    private boolean isInputStart() {
        // True while no character the reader gave is consumed, as right after a first read with
        // mark 0.
        return lexerNestingLevel == 1 && reader != null && inputReadProgress == bufEnd - mark;
    }

    /**
     * The XML declaration names the charset. Reported when the text came as characters, or when
     * it was decoded with that charset; otherwise the declaration does not hold.
     */
    private void declaredCharset(String enc) {
        enc = enc.trim();
        if (enc.length() == 0) return;
        if (sourceInputStream == null) {
            callback.documentCharset(enc);
        } else if (reader instanceof InputStreamReader) {
            String used = canonical(((InputStreamReader) reader).getEncoding());
            // Canonical names let the reader's "UTF8" match a declared "utf-8"; on a mismatch the
            // declaration is dropped.
            if (used != null && used.equals(canonical(enc))) callback.documentCharset(enc);
        }
    }

    private static String canonical(String enc) {
        if (enc == null) return null;
        try {
            return Charset.forName(enc).name();
        } catch (RuntimeException ex) {
            return enc;
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Characters
    //////////////////////////////////////////////////////////////////////

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f';
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static boolean isNameEnd(char c, boolean pi) {
        return isSpace(c) || c == '>' || c == '/' || (pi && c == '?');
    }

    private static char lower(char c) {
        return c >= 'A' && c <= 'Z' ? (char) (c + 32) : c;
    }

    /** Length of "prefix:" in a qualified name, or 0. */
    private static int prefixLength(char[] b, int offset, int length) {
        // A ':' first or last is no prefix: ":a" gives 0, "x:y" gives 2.
        for (int i = 1; i < length - 1; i++) {
            if (b[offset + i] == ':') return i + 1;
        }
        return 0;
    }

    private static boolean startsWith(char[] b, int i, int end, String s) {
        int n = s.length();
        if (i + n > end) return false;
        for (int k = 0; k < n; k++) {
            if (b[i + k] != s.charAt(k)) return false;
        }
        return true;
    }

    private static int indexOf(char[] b, int from, int end, String s) {
        int n = s.length();
        for (int i = from; i + n <= end; i++) {
            if (startsWith(b, i, end, s)) return i;
        }
        return -1;
    }

    //////////////////////////////////////////////////////////////////////
    // Entities
    //////////////////////////////////////////////////////////////////////

    /**
     * Decodes the character references in b from..to in place and returns the new end.
     */
    private int decodeEntities(char[] b, int from, int to, boolean inAttribute) {
        int r = from;
        while (r < to && b[r] != '&') r++;
        int w = r;
        // w never passes r: a reference takes at least three chars and writes one, or two only
        // above U+FFFF, which takes at least seven, as "&#65536".
        while (r < to) {
            char c = b[r];
            if (c == '&') {
                int e = decodeReference(b, r, to, inAttribute);
                if (e > 0) {
                    int cp = decoded;
                    if (cp > 0xFFFF) {
                        b[w++] = Character.highSurrogate(cp);
                        b[w++] = Character.lowSurrogate(cp);
                    } else {
                        b[w++] = (char) cp;
                    }
                    r = e;
                    continue;
                }
            }
            b[w++] = c;
            r++;
        }
        return w;
    }

    /**
     * Decodes the reference at b[r] == '&' into decoded and returns its end, or -1 if it is none.
     * Numeric references and the Latin-1 names may lack the ';', except in an attribute value
     * where a letter, digit or '=' follows.
     */
    private int decodeReference(char[] b, int r, int to, boolean inAttribute) {
        int j = r + 1;
        if (j < to && b[j] == '#') {
            j++;
            int radix = 10;
            if (j < to && (b[j] == 'x' || b[j] == 'X')) {
                radix = 16;
                j++;
            }
            int start = j;
            int value = 0;
            while (j < to && Character.digit(b[j], radix) >= 0) {
                // Stops growing past 0x10FFFF, so the int cannot overflow; such values give
                // U+FFFD.
                if (value <= 0x10FFFF) value = value * radix + Character.digit(b[j], radix);
                j++;
            }
            // "&#" or "&#x" without digits is no reference and stays text.
            if (j == start) return -1;
            if (j < to && b[j] == ';') j++;
            // 0x80..0x9F are read as Windows-1252: "&#150;" gives CP1252[22].
            if (value >= 0x80 && value < 0xA0) {
                value = CP1252[value - 0x80];
            } else if (value == 0 || value > 0x10FFFF || (value >= 0xD800 && value < 0xE000)) {
                value = 0xFFFD;
            }
            decoded = value;
            return j;
        }
        while (j < to && j - r <= 10 && Character.isLetterOrDigit(b[j])) j++;
        if (j == r + 1) return -1;
        // The whole run must be a name, so "&ampx" stays text.
        Character ch = ENTITIES.get(new String(b, r + 1, j - r - 1));
        if (ch == null) return -1;
        int value = ch.charValue();
        if (j < to && b[j] == ';') {
            decoded = value;
            return j + 1;
        }
        // Without ';' only codes up to 0xFF decode: "&copy" does, "&hellip" does not.
        if (value > 0xFF) return -1;
        // In an attribute "&copy=2" stays text; in text it gives the sign followed by "=2".
        if (inAttribute && j < to && (b[j] == '=' || Character.isLetterOrDigit(b[j]))) return -1;
        decoded = value;
        return j;
    }

    /** What the Windows-1252 bytes 0x80..0x9F stand for, as browsers read &#128;..&#159;. */
    private static final char[] CP1252 = {
        '\u20AC', '\u0081', '\u201A', '\u0192', '\u201E', '\u2026', '\u2020', '\u2021',
        '\u02C6', '\u2030', '\u0160', '\u2039', '\u0152', '\u008D', '\u017D', '\u008F',
        '\u0090', '\u2018', '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014',
        '\u02DC', '\u2122', '\u0161', '\u203A', '\u0153', '\u009D', '\u017E', '\u0178'
    };

    /** The HTML 4 character entities, and apos. */
    private static final HashMap<String, Character> ENTITIES = new HashMap<String, Character>();

    static {
        String latin1 =
            "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
            + "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 "
            + "frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute "
            + "Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml "
            + "times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc "
            + "atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml "
            + "eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml "
            + "yacute thorn yuml";
        String[] names = latin1.split(" ");
        for (int i = 0; i < names.length; i++) {
            // The Latin-1 names must stay in code order with no gaps: nbsp is 160, iexcl 161.
            ENTITIES.put(names[i], Character.valueOf((char) (160 + i)));
        }
        String others =
            "quot 34 amp 38 apos 39 lt 60 gt 62 OElig 338 oelig 339 Scaron 352 scaron 353 "
            + "Yuml 376 fnof 402 circ 710 tilde 732 "
            + "Alpha 913 Beta 914 Gamma 915 Delta 916 Epsilon 917 Zeta 918 Eta 919 Theta 920 "
            + "Iota 921 Kappa 922 Lambda 923 Mu 924 Nu 925 Xi 926 Omicron 927 Pi 928 Rho 929 "
            + "Sigma 931 Tau 932 Upsilon 933 Phi 934 Chi 935 Psi 936 Omega 937 "
            + "alpha 945 beta 946 gamma 947 delta 948 epsilon 949 zeta 950 eta 951 theta 952 "
            + "iota 953 kappa 954 lambda 955 mu 956 nu 957 xi 958 omicron 959 pi 960 rho 961 "
            + "sigmaf 962 sigma 963 tau 964 upsilon 965 phi 966 chi 967 psi 968 omega 969 "
            + "thetasym 977 upsih 978 piv 982 "
            + "ensp 8194 emsp 8195 thinsp 8201 zwnj 8204 zwj 8205 lrm 8206 rlm 8207 "
            + "ndash 8211 mdash 8212 lsquo 8216 rsquo 8217 sbquo 8218 ldquo 8220 rdquo 8221 "
            + "bdquo 8222 dagger 8224 Dagger 8225 bull 8226 hellip 8230 permil 8240 prime 8242 "
            + "Prime 8243 lsaquo 8249 rsaquo 8250 oline 8254 frasl 8260 euro 8364 "
            + "image 8465 weierp 8472 real 8476 trade 8482 alefsym 8501 "
            + "larr 8592 uarr 8593 rarr 8594 darr 8595 harr 8596 crarr 8629 "
            + "lArr 8656 uArr 8657 rArr 8658 dArr 8659 hArr 8660 "
            + "forall 8704 part 8706 exist 8707 empty 8709 nabla 8711 isin 8712 notin 8713 "
            + "ni 8715 prod 8719 sum 8721 minus 8722 lowast 8727 radic 8730 prop 8733 "
            + "infin 8734 ang 8736 and 8743 or 8744 cap 8745 cup 8746 int 8747 there4 8756 "
            + "sim 8764 cong 8773 asymp 8776 ne 8800 equiv 8801 le 8804 ge 8805 sub 8834 "
            + "sup 8835 nsub 8836 sube 8838 supe 8839 oplus 8853 otimes 8855 perp 8869 "
            + "sdot 8901 lceil 8968 rceil 8969 lfloor 8970 rfloor 8971 lang 9001 rang 9002 "
            + "loz 9674 spades 9824 clubs 9827 hearts 9829 diams 9830";
        String[] pairs = others.split(" ");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            ENTITIES.put(pairs[i], Character.valueOf((char) Integer.parseInt(pairs[i + 1])));
        }
    }
}
