package ice.pilots.html4;

/**
 * Receives the pieces of a style sheet from CSSLex as it scans. Offsets and lengths index the
 * lexer's buffer, which is only valid during the call.
 */
interface CSSLexCallback {

    void startStylesheet();

    void endStylesheet();

    /** The text of an at-rule after '@', up to its ';' or '{'. */
    void atRule(char[] buf, int offset, int length);

    /** A '{' after an at-rule opened a block. */
    void startBlock();

    /** The '}' closing an at-rule block. */
    void endBlock();

    void startSelector();

    void endSelector();

    /** One of ' ', '+' or '>' between two simple selectors. */
    void selectorCombinator(char c);

    /**
     * A type selector; colon is the length of a namespace prefix including its '|', or 0.
     */
    void typeSelector(char[] buf, int offset, int length, int colon);

    /** The text between '[' and ']'. */
    void attributeSelector(char[] buf, int offset, int length);

    void classSelector(char[] buf, int offset, int length);

    void pseudoSelector(char[] buf, int offset, int length);

    void idSelector(char[] buf, int offset, int length);

    void startDeclBlock();

    void endDeclBlock();

    /** The selector being read is dropped. */
    void resetSelector();

    /**
     * Property name and value are two slices of the same buf, in the order
     * CSSLookup.parseDeclaration takes them; that method yields null when either length is zero,
     * and drops a trailing !important.
     */
    void declaration(char[] buf, int propOffset, int propLen, int valueOffset, int valueLen);
}
