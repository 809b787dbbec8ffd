/*
 * Lexes CSS text into a stream of events sent to a CSSLexCallback. parse() loads the whole input
 * from reader or inputStream into buf, then walks it at top level: it skips whitespace, comments
 * and HTML comment markers, reads at-rules, closes @media blocks, and reads selectors, each
 * followed by a declaration block. parseInlineDeclaration() runs only the declaration reader, over
 * a style attribute string. All helpers share the cursor pos, the current char c, buf and numRead.
 * Each helper leaves pos after what it consumed, and the caller often tests c next. A callback
 * must be set before parsing, because every event goes through it.
 */
package ice.pilots.html4;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

class CSSLex {
    
    /**
     * Character source for parse(); loadData reads it to the end, closes it and drops the
     * reference.
     */
    private Reader reader = null;
    /**
     * Byte source, read by loadData only when reader is null.
     */
    private InputStream inputStream = null;
    
    /**
     * Whole input held in memory; numRead equals its length, and pos is the shared cursor into it.
     */
    private char[] buf = null;
    private int pos = 0;
    private int numRead = 0;
    /**
     * Char most recently read by a helper; callers test it after a helper returns instead of
     * re-reading buf[pos].
     */
    private char c = 0;
    
    private int openedBlocks = 0;
    
    private CSSLexCallback callback = null;
    
    /**
     * Compared backward against the end of each declaration value to strip an important flag.
     */
    private static final char[] important = new char[] {'!','i','m','p','o','r','t','a','n','t'};
    
    public CSSLex() {
    }
    
    public void setLexCallback(CSSLexCallback callback) {
        this.callback = callback;
    }
    
    void setReader(Reader reader) {
        this.reader = reader;
    }
    
    /**
     * Parses a style attribute such as "color:red;x:1" as declarations with no braces, calling
     * parseDeclaration until it reports that no more follow, then releases the buffer.
     */
    public void parseInlineDeclaration(String style) {
        buf = style.toCharArray();
        openedBlocks = 0;
        pos = 0;
        numRead = buf.length;
        while(parseDeclaration()) {}
        buf = null;
    }
    
    public void parse() throws IOException {
        loadData();
        if(buf == null) {
            return;
        }
        callback.startStylesheet();
        openedBlocks = 0;
        pos = 0;
        numRead = buf.length;
        // Position at the start of the previous pass, used to detect a pass that consumed nothing.
        int oldPos = 0;
        while(pos < numRead) {
            c = buf[pos];
            
            if(c == ' ' || c == '\t' || c== '\r' || c == '\n' || c == '\f') {
                skipWhitespaceChars();
            } else if(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
                skipComment();
            } else if(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
                skipLine();
            } else if(c == '@') { // at keyword
                parseAtRule();
            } else if (c == '}') {
                if(openedBlocks > 0) { // treat unmatched } as white space
                    openedBlocks--;
                    callback.endBlock();
                }
                // Consumes the '}' whether or not it closed a block.
                pos++;
            } else if (c == '<' && pos+1 < numRead && buf[pos+1] == '!') {
                // Steps four characters from "<!", as for "<!--", without checking the last two.
                pos+=4; // skip <!--
            } else if (c == '-' && pos+1 < numRead && buf[pos+1] == '-') {
                // Steps three characters from "--", as for the HTML comment end "-->".
                pos+=3;
                callback.resetSelector(); // we deleted stylerule
            } else {
                // parseSelector leaves c at the char that stopped it; only '{' starts a
                // declaration block, and any other stop just continues the loop.
                parseSelector();
                if(c == '{') { // have a selector -- now get declarations
                    callback.startDeclBlock();
                    pos++;
                    while(parseDeclaration()) {};
                    callback.endDeclBlock();
                    // Steps past the '}' at which parseDeclaration stopped, or one character when
                    // it stopped elsewhere.
                    pos++;
                }
            }
            // safety code: always make progress
            if(oldPos == pos) {
                // Example: a single last character such as a trailing "x" is never entered by
                // parseSelector, whose loop needs two characters left, so this step moves past it.
                pos++;
            }
            oldPos = pos;
            
        }
        callback.endStylesheet();
    }
    
    private final void skipComment() {
        pos+=2; // skip opening /*
        while(pos < numRead) {
            c = buf[pos];
            if(c == '*' && (pos+1) < numRead && buf[pos+1] == '/') {
                pos+=2;
                if(pos < numRead) {
                    c = buf[pos];
                }
                break;
            }
            pos++;
        }
    }
    
    /**
     * Consumes a line comment, moving pos two places past the first '\r', '\n' or '\f', as for a
     * "\r\n" pair; without a break it runs to numRead.
     */
    private final void skipLine() {
        while(pos < numRead) {
            c = buf[pos];
            if(c == '\n' || c =='\r' || c == '\f') {
                pos += 2;
                if(pos < numRead) {
                    c = buf[pos];
                }
                break;
            }
            pos++;
        }
    }
    
    /**
     * Stops at the first non-whitespace char, leaving c set to it; at end of input c keeps the
     * last char read.
     */
    private final void skipWhitespaceChars() {
        while(pos < numRead) {
            c = buf[pos];
            if(c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
                pos++;
            } else {
                break;
            }
        }
    }
    
    /**
     * Reports the at-rule text after '@' up to the first ';' or '{', skipping quoted strings. After
     * "@media" a '{' opens a block of rules that a later '}' in parse() closes through endBlock(),
     * so such blocks may nest. The block of any other at-rule (font-face, page) holds declarations
     * and is read here as a declaration block.
     */
    private final void parseAtRule() {
        int startPos = pos;
        while(pos < numRead) {
            c = buf[pos];
            if(c == ';' || c == '{') {
                break;
            } else if(c == '\'' || c == '"') {
                skipString();
            } else {
                pos++;
            }
        }
        // Example: for "@import url(a.css);" startPos is at '@' and pos at ';', so the reported
        // text is "import url(a.css)" without '@' or ';'.
        callback.atRule(buf, startPos+1, pos-startPos-1);
        // Only the first letter after '@' is tested to choose a nested rule block.
        if(c == '{' && (buf[startPos+1] == 'm' || buf[startPos+1] == 'M')) {
            openedBlocks++;
            callback.startBlock();
        } else if(c == '{') {
            callback.startDeclBlock();
            // Steps over '{'; parseDeclaration then stops at the '}', which the final pos++
            // consumes.
            pos++;
            while(parseDeclaration()) {};
            callback.endDeclBlock();
        }
        // Steps over the ';' or '{' that ended the rule, or the '}' that ended its declarations.
        pos++;
    }
    
    /*
     * Read a selector group. Simple selectors are joined by combinators;
     * comma separated selectors are reported as separate selectors.
     */
    private final void parseSelector() {
        callback.startSelector();
        // Runs while at least two characters remain; each pass reads one simple selector and then
        // the separator after it.
        while(pos < buf.length-1) {
            parseSimpleSelector();
            skipWhitespaceChars();
            if(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
                skipComment();
            }
            if(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
                skipLine();
            }
            // endSelector is not sent; back in parse() c is not '{', and the top-level loop then
            // meets "--" and calls resetSelector.
            if(c == '-' && pos+1 < numRead && buf[pos+1] == '-') {
                return; // prematurely end stylesheet - will remove any pending css
            }
            if(c == '{') break;
            // Example: "div>p" stops the simple selector at '>', reports it as a combinator, and
            // continues without the descendant combinator below.
            if(c == '+' || c == '>') {
                callback.selectorCombinator(c);
                pos++;
                skipWhitespaceChars();
                if(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
                    skipComment();
                }
                if(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
                    skipLine();
                }
                continue;
            }
            // Example: "h1, h2 {" gives two startSelector/endSelector pairs, each holding one
            // typeSelector.
            if(c == ',') {
                callback.endSelector();
                pos++;
                callback.startSelector();
                skipWhitespaceChars();
                if(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
                    skipComment();
                }
                if(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
                    skipLine();
                }
                continue;
            }
            // Any other char after whitespace begins another simple selector joined by a
            // descendant combinator, as in "div p".
            callback.selectorCombinator(' ');
        }
        callback.endSelector();
    }
        
    /**
     * Reads one simple selector: an optional type name, then any class, id, pseudo and attribute
     * parts that follow it directly.
     */
    private final void parseSimpleSelector() {
        int startPos = pos;
        int prefixLength = 0;
        boolean simpleSelectorDone = false;
        // Whitespace, '+', '>', ',' and '{' end the whole simple selector; '.', '#', '[' and ':'
        // end only the type name and begin a suffix part.
        while(pos < numRead) {
            c = buf[pos];
            if(c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
                simpleSelectorDone = true;
                break;
            }
            if(c == '+' || c == '>') {
                simpleSelectorDone = true;
                break;
            }
            if(c == ',') {
                simpleSelectorDone = true;
                break;
            }
            if(c == '{') {
                simpleSelectorDone = true;
                break;
            }
            if(c == '.' || c == '#' || c == '[' || c == ':') {
                break;
            }
            if(c == '|') {
                // Example: in "svg|rect" the '|' is at offset 3 from startPos, so prefixLength is
                // 4, covering the prefix and the bar.
                prefixLength = pos - startPos + 1;
            } else if(c == '-' && pos+1 < numRead && buf[pos+1] == '-') {
                return; // prematurely end stylesheet - remove everything
            }
            pos++;
        }
        // Only a non-empty type name is reported, so ".x" sends no typeSelector.
        if(startPos < pos) {
            callback.typeSelector(buf, startPos, pos-startPos, prefixLength);
        }
        if(simpleSelectorDone) {
            return;
        }
        // Each pass reads one suffix part; every inner loop leaves c at its stopping char, which
        // the next pass tests again.
        while(pos < numRead) {
            if(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
                skipComment();
            }
            if(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
                skipLine();
            }
            if(c == '{' || c == ',') {
                break;
            }
            // Example: "p.a.b" reports class "a", stops at the second '.', and then reports class
            // "b".
            if(c == '.') { // class selector
                pos++;
                startPos = pos;
                while(pos < numRead) {
                    c = buf[pos];
                    if(c == ' ' || c == '\t' || c== '\r' || c == '\n' || c == '\f'
                      || c =='+' || c=='>' || c=='.' || c =='#' || c == '['
                      || c == '/' || c == '{' || c == ',' || c == ':') {
                        break;
                    }
                    pos++;
                }
                if(pos > startPos) {
                    callback.classSelector(buf, startPos, pos-startPos);
                }
                continue;
            } else if (c == '#') { // id selector
                pos++;
                startPos = pos;
                while(pos < numRead) {
                    c = buf[pos];
                    if(c == ' ' || c == '\t' || c== '\r' || c == '\n' || c == '\f'
                        || c =='+' || c=='>' || c=='.' || c =='#' || c == '['
                        || c == '/' || c == '{' || c == ',' || c == ':') {
                        break;
                    }
                    pos++;
                }
                if(pos > startPos) {
                    callback.idSelector(buf, startPos, pos-startPos);
                }
                continue;
            } else if (c == ':') { // pseudo selector
                pos++;
                startPos = pos;
                while(pos < numRead) {
                    c = buf[pos];
                    if(c == ' ' || c == '\t' || c== '\r' || c == '\n' || c == '\f'
                        || c =='+' || c=='>' || c=='.' || c =='#' || c == '['
                        || c == '/' || c == '{' || c == ',' || c == ':') {
                        break;
                    }
                    pos++;
                }
                if(pos > startPos) {
                    callback.pseudoSelector(buf, startPos, pos-startPos);
                }
                continue;
            } else if(c == '[') {
                pos++;
                startPos = pos;
                while(pos < numRead) {
                    c = buf[pos];
                    if(c == ']') {
                        break;
                    }
                    if(c == '\'' || c == '"') {
                        skipString();
                    } else {
                        pos++;
                    }
                }
                if(pos > startPos) {
                    callback.attributeSelector(buf, startPos, pos-startPos);
                }
                pos++;
                continue;
            }
            // Any other char ends the suffix parts and leaves pos at it for parseSelector.
            break;
        }
    }
    
    /*
     * Read a single declaration; returns true when more declarations
     * may follow in the same block.
     */
    private final boolean parseDeclaration() {
        // Reads one "name: value" pair and reports it through callback.declaration.
        skipWhitespaceChars();
        // Loops so that several comments in a row are all skipped.
        while(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
            skipComment();
            skipWhitespaceChars();
        }
        while(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
            skipLine();
        }
        if(pos >= numRead) {
            return false; // abort;
        }
        // The '}' is left unconsumed for the caller, which steps over it.
        if(c == '}') {
            return false; // done with this declaration block
        }
        if(c == ';') {
            pos++;
            return true;
        }
        // The name runs up to whitespace, '/', ':' or '='.
        int nameOffset = pos;
        while(pos < numRead) {
            c = buf[pos];
            if(c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\r' || c == '\f' || c == '/' || c == ':' || c == '=') {
                break;
            }
            pos++;
        }
        if(pos >= numRead) {
            return false; // abort
        }
        int nameLength = pos-nameOffset;
        // Skips whitespace, comments and any ':' or '=' separators between name and value; '=' is
        // accepted as a separator like ':'.
        boolean colonFound = false;
        while(pos < numRead) {
            c = buf[pos];
            if(c == ':' || c == '=') {
                colonFound = true;
                pos++;
                continue;
            }
            if(c == '/' && pos+1 < numRead && buf[pos+1] == '*') {
                skipComment();
                continue;
            }
            if(c == '/' && pos+1 < numRead && buf[pos+1] == '/') {
                skipLine();
                continue;
            }
            if(c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
                pos++;
            } else {
                break;
            }
        }
        // have declaration name and everything up to : now we need to read value
        if(pos < numRead && colonFound) {
            int valueOffset = pos;
            // The value runs to ';' or '}', with quoted strings skipped so that "content: ';'"
            // keeps its semicolon.
            while(pos < numRead) {
                c = buf[pos];
                if(c == '}' || c == ';') {
                    break;
                }
                if(c == '\'' || c == '"') {
                    skipString();
                } else {
                    pos++;
                }
            }
            if(pos > numRead) {
                return false; // abort
            }
            int valueEnd = pos; // note! don't advance past..
            int savedEnd = valueEnd; // remember value end
            // check for !important
            while(valueEnd > valueOffset) {
                valueEnd--;
                if(savedEnd - valueEnd >= important.length) {
                    break;
                }
                if(buf[valueEnd] != important[important.length-(savedEnd-valueEnd)]) {
                    valueEnd = savedEnd; // reset end
                    break;
                }
            }
            // strip trailing spaces and tab
            while(valueEnd > valueOffset) {
                valueEnd--;
                char t = buf[valueEnd];
                if(t != ' ' && t != '\t' && t != '\r' && t != '\n' && t != '\f') {
                    valueEnd++; // increment to include last non ws character
                    break;
                }
            }
            if(valueEnd == valueOffset) {
                return false; // abort
            }
            int valueLength=valueEnd-valueOffset;
            char firstValueChar = buf[valueOffset];
            char lastValueChar = buf[valueOffset+valueLength-1];
            // strip quotes if at start and end of value
            if((firstValueChar == '\'' && lastValueChar == '\'') || (firstValueChar == '"' && lastValueChar == '"')) {
                callback.declaration(buf, nameOffset, nameLength, valueOffset+1, valueLength-2);
            } else {
                callback.declaration(buf, nameOffset, nameLength, valueOffset, valueLength);
            }
            // read when ; found else return to let caller handle this .
            if(c == ';') {
                pos++;
                return true;
            }
            return false;
        }
        return false;
    }

    /*
     * skip over strings - need '' or "" properly matched, sometimes
     * they are not; This will jump to next token within string if it is
     * a nested string with different enclosing quotes
     */
    private boolean[] quotes = new boolean[32];
    
    /**
     * Its local c shadows the field, so the field is not updated; every caller re-reads buf[pos]
     * after it returns.
     */
    private final void skipString() {
        int numQuotes = 1;
        char c = buf[pos];
        if(c == '\'') {
            quotes[0]=false;
        } else if (c == '"') {
            quotes[0]=true;
        } else {
            return; // only 'xxx' or "xxx" are strings
        }
        pos++;
        // A quote of the other kind opens a nested level instead of ending the string; a quote
        // matching the enclosing level ends both levels. pos is left
        // just past the closing quote, or at end of input.
        while(numQuotes > 0 && pos < numRead) {
            // Example: for 'a"b' the double quote opens a second level, and the closing single
            // quote matches the enclosing level and ends both.
            c = buf[pos++];
            if(c == '\'') {
                if(quotes[numQuotes-1] == false) {
                    numQuotes--; // end quote
                } else if(numQuotes > 1) {
                    numQuotes -= 2; // end enclosing quote
                } else {
                    quotes[numQuotes++]=false; // start nested quote
                }
                continue;
            }
            if(c == '"') {
                if(quotes[numQuotes-1] == true) {
                    numQuotes--; // end quote
                } else if(numQuotes > 1) {
                    numQuotes -= 2; // end enclosing quote
                } else {
                    quotes[numQuotes++]=true; // start nested quote
                }
                continue;
            }
        }
    }
    
    /**
     * Reads the whole source into buf, doubling a work array from 2048 whenever it fills; 5000
     * characters grow it to 4096 and then 8192 before being copied into an exact 5000-char buf.
     */
    private final void loadData() throws IOException {
        int num = 0;
        pos = 0;

        if(reader != null) {
            char[] tmp = new char[2048];
            int count = reader.read(tmp, pos, tmp.length-pos);
            // The loop ends when read returns 0 or -1.
            while(count > 0) {
                pos+=count;
                if(pos == tmp.length) {
                    char[] tmpTmp = new char[tmp.length*2];
                    System.arraycopy(tmp, 0, tmpTmp, 0, tmp.length);
                    tmp = tmpTmp;
                }
                count = reader.read(tmp, pos, tmp.length-pos);
            }
            buf = new char[pos];
            System.arraycopy(tmp, 0, buf, 0, pos);
            reader.close();
            reader = null;
        } else {
            byte[] tmp = new byte[2048];
            int count = inputStream.read(tmp, pos, tmp.length-pos);
            while(count > 0) {
                pos+=count;
                if(pos == tmp.length) {
                    byte[] tmpTmp = new byte[tmp.length*2];
                    System.arraycopy(tmp, 0, tmpTmp, 0, tmp.length);
                    tmp = tmpTmp;
                }
                count = inputStream.read(tmp, pos, tmp.length-pos);
            }
            inputStream.close();
            buf = new char[pos];
            // Each byte is cast to a char, with no charset decoding.
            for(int i=0; i < pos; i++) {
                buf[i]=(char)tmp[i];
            }   
            inputStream = null;
        }
    }
}
