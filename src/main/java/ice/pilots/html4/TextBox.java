package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.Bidi;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.BreakIterator;
import java.util.Vector;

/**
 * A <code>TextBox</code> represents a node of string data in the html text.
 * A text node always represents an normal block of textual data in the html page
 * (in opposition to a graphics box which represents an image). To perform the CSS layout
 * on this node, the node must first be broken into a set of segments (using the layout
 * flow reference model set out in the CSS specification). The various breaks are stored
 * in an array, which represents the offsets of all of the breaks in the node. Once the break
 * offsets are available, the layout can be performed using methods from the <code>LineBox</code>
 * instances.
 */
class TextBox extends CSSBox {

    /**
     * The font used for rendering
     */
    private Font renderingFont = null;

    private static final boolean checkGlyph;

    static {
        boolean check = Defs.sysPropertyBoolean("ice.pilots.html4.testallglyphs", true);
        if (!JavaVersion.isV12orGreater()) {
            check = false;
        }
        checkGlyph = check;
    }

    /**
     * The DOM node associated with this box
     */
    private DTextNode textNode;

    /**
     * The pixel offsets for the various break points within this text box
     */
    private int[] breakOffsetInPixels;

    /**
     * The width of the space character in pixels
     */
    private int spaceWidthInPixels = 0;

    /**
     * The distance of the font descent line position from the
     * baseline
     */
    private int textDescent;

    /**
     * The distance of the font ascent line position from the
     * baseline
     */
    private int textAscent;

    /**
     * The font line height
     */
    private int lineHeight;

    /**
     * An vector containing the ranges of characters that will be highlighted
     */
    private Vector highlightRanges;

    private static ExternalCSSBoxAssist runtimeExtension;

    private static boolean fontsReportCorrectly;

    private boolean isJavaBidi = JavaVersion.isV12orGreater();

    private static boolean ignoreEmptyTextboxes;

    static {
        String sTemp = Defs.property("ice.pilots.html4.GraphicExtension");
        if (sTemp != null) {
            try {
                Class addon = Class.forName(sTemp);
                runtimeExtension = (ExternalCSSBoxAssist) addon.newInstance();
            } catch (Exception e) {
                Debug.p("Exception occured loading graphic extension class:" + e.toString());
            }
        }
        fontsReportCorrectly = Defs.sysPropertyBoolean("ice.pilots.html4.fontsReportCorrectly");
        ignoreEmptyTextboxes = Defs.sysPropertyBoolean("ice.pilots.html4.ignoreEmptyTextboxes", false);
    }

    private BreakIterator sentenceInstance;
    private BreakIterator wordInstance;

    private int sentenceCount;
    private int wordCount;


    /**
     * Create a <code>TextBox</code> from the given DOM
     * node.
     *
     * @param textNode The DOM node which this instance represents.
     * @param cssLayout the associated layout object
     */
    TextBox(DTextNode textNode, CSSLayout cssLayout) {
        super(cssLayout);
        this.textNode = textNode;
    }

    /**
     * Breaks are calculated lazily, upon it should be necessary so do so. When the text box
     * is disposed, be sure to dump the pieces.
     */
    @Override
    void dispose() {
        super.dispose();
        breakOffsetInPixels = null;
    }

    /**
     * Test if the text node is an empty text string
     *
     * @return <code>true</code> if the underlying DOM text node is empty.
     */
    boolean isEmpty() {
        return textNode.isEmpty();
    }

    /**
     * Return the underlying DOM node that is represented by this CSS box
     *
     * @return the underlying DOM node for this instance of CSSBox
     */
    @Override
    DNode getDomNode() {
        return textNode;
    }

    /**
     * Return the number of breaks in the TextBox
     *
     * @return the number of breaks
     */
    @Override
    int calcBreaks() {
        // A space width of zero marks breaks that have not been computed yet, so initBreaks runs
        // on the first call. A font whose space really measures zero pixels would recompute on
        // every call.
        if (spaceWidthInPixels == 0)
            initBreaks();
        return numBreaks;
    }

    /**
     * Copy the break references to the supplied (shared) array
     *
     * @param breaks the array to copy break values to
     * @param idx    an offset into the array to start copying to
     * @return  the number of breaks in the text box
     */
    @Override
    int getBreaks(int[] breaks, int idx) {
        // Valid only after calcBreaks has filled breakOffsetInPixels; the caller's array must have
        // room for numBreaks entries from idx on.
        System.arraycopy(breakOffsetInPixels, 0, breaks, idx, numBreaks);
        return numBreaks;

    }

    /**
     * Add an area that should be highlighted to the list of areas to highlight
     *
     * @param startingIndex the index of the first character to highlight
     * @param endingIndex   the index of the last character to highlight
     */
    @Override
    public void highlightArea(int startingIndex, int endingIndex) {

        // instantiate the vector if it hasn't
        // been already
        if (highlightRanges == null) {
            highlightRanges = new Vector();
        }

        HighlightRange hr = new HighlightRange(startingIndex, endingIndex);

        highlightRanges.addElement(hr);
    }

    /**
     * Clear all existing areas that are to be highlighted
     */
    @Override
    public void clearHighlights() {
        if (highlightRanges != null) {
            highlightRanges.removeAllElements();
        }
    }

    /**
     * Return the current font descent ascent as per the CSS specification, using the
     * CSS font metric as a guide.
     */
    @Override
    long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) {
        if (textNode.isPre == false && isEmpty())
            return 0;

        return wrapDescentAscent(textDescent, textAscent, lineHeight);
    }

    /**
     * Populate a structure with information about the break points in this
     * node.
     */
    private final void initBreaks() {
        DElement parentElement = parentBox.element;
        // The text is reversed in place inside the node when the parent has this tag id and
        // direction flag 1. It happens on every initBreaks call, so a second call reverses it
        // back.
        if (parentElement != null && parentElement.tagId == 10
                && parentBox.css.directionFlag == 1) {
            textNode.reverseText();
        }

        css = parentBox.css;
        renderingFont = css.getFont();
        FontMetrics fm = css.getFontMetrics();

        // Test if this font works with the glyphs in this node...
        //
        if (checkGlyph) {
            // The tested font may differ from css.getFont(). It is kept as renderingFont so
            // painting uses the same font that measured the breaks.
            renderingFont = css.getTestedFont(textNode.text, 0, textNode.text.length);
            fm = css.getFontMetrics();
        }

        // When this bit of css.misc is set the node is treated as unbreakable: zero breaks, so the
        // whole text is laid out as one chunk.
        if ((css.misc & 4) != 0) {
            numBreaks = 0;
        }
        else {
            numBreaks = textNode.numBreaks;
        }

        breakOffsetInPixels = new int[numBreaks];

        char[] text = textNode.text;
        int[] breakOffset = textNode.breakOffset;

        textDescent = fm.getDescent();
        textAscent = fm.getAscent();

        // The reported ascent and descent are replaced by values from calculateCompressedFontSize,
        // so line boxes follow the CSS font size rather than the font's own metrics.
        long val = calculateCompressedFontSize(textAscent, textDescent, css);

        textDescent = unwrapDescent(val);
        textAscent = unwrapAscent(val);

        lineHeight = calculateLineHeight(css);

        spaceWidthInPixels = fm.charWidth(' ');
        int ww = 0;

        if (textNode.isPre) {
            int[] charWidth = css.getFontCharWidths();
            int i = 0;
            for (int bi = 0; bi < numBreaks; ++bi) {
                int epos = breakOffset[bi];
                if (epos < 0) epos = -epos;
                for (; i < epos; ++i) {
                    // Characters at or beyond the cached width table are measured one by one
                    // through FontMetrics; a newline counts as one pixel so a break after it still
                    // has a distinct, increasing offset.
                    if (text[i] >= charWidth.length) ww += fm.charWidth(text[i]);
                    else if (text[i] == '\n') ww += 1;
                    else ww += charWidth[text[i]];
                }

                // Pixel breaks keep the sign of the matching character break, so later searches
                // compare with Math.abs or test both signs.
                if (breakOffset[bi] < 0) breakOffsetInPixels[bi] = -ww;
                else breakOffsetInPixels[bi] = ww;
            }
            // The characters after the last break are added so totalWidth covers the whole node,
            // matching the last chunk's x + w in paintChunk.
            for (; i < text.length; ++i) {
                if (text[i] >= charWidth.length) ww += fm.charWidth(text[i]);
                else ww += charWidth[text[i]];
            }
            totalWidth = ww;
        }
        else {
            // !(textNode.isPre)
            int spos = 0;
            for (int bi = 0; bi < numBreaks; ++bi) {
                int epos = breakOffset[bi];
                if (epos < 0) epos = -epos;
                // Break offsets are character indices whose sign carries a flag; only the
                // magnitude is used as a position, and the sign is copied onto the cumulative
                // pixel width so pixel breaks keep the same flag. With breaks 3 and -7 on text ten
                // characters long, the widths of characters 0..3 and 0..7 become w3 and -w7.
                ww += fm.charsWidth(text, spos, epos - spos);
                if (breakOffset[bi] < 0) breakOffsetInPixels[bi] = -ww;
                else breakOffsetInPixels[bi] = ww;
                spos = epos;
            }

            // An empty node gives zero width and no breaks only when the ignoreEmptyTextboxes
            // property is set; otherwise its width is measured as usual.
            if (isEmpty() && ignoreEmptyTextboxes) {
                totalWidth = 0;
                numBreaks = 0;
            }
            else {
                totalWidth = fm.charsWidth(text, 0, text.length);
            }
        }
    }

    /**
     * Unless fonts are configured to report their metrics correctly, the descent and ascent
     * are recalculated from the CSS font size, split by the ratio of the reported ascent and
     * descent, and each rounded up by one pixel.
     */

    static final long calculateCompressedFontSize(int aAscent, int aDescent, CSSAttribs aCss) {
        if (fontsReportCorrectly == false) {
            // The CSS font size is split between descent and ascent in the ratio the font reports.
            // For ascent 12, descent 4 and font_size 16 the ratio is 3, descent = round(16/4) = 4
            // and ascent = 12, then each gains one pixel, giving 5 and 13. A reported descent of
            // zero makes the ratio infinite and the descent zero before the increment.
            float ratio = (float) aAscent / (float) aDescent;
            int descent = Math.round(aCss.font_size / (1 + ratio));
            int ascent = aCss.font_size - descent;
            ++descent;
            ++ascent;
            return wrapDescentAscent(descent, ascent, 0);
        }

        return wrapDescentAscent(aDescent, aAscent, 0);
    }

    /**
     * Given a set of CSS, attributes calculate the line height for the element
     *
     * @param aCss the css declarations, consulted when determine the line spacing
     * @return the size of the line height in screen pixels
     */
    static int calculateLineHeight(CSSAttribs aCss) {
        int returnVal = 0;
        // With this percentage flag set, line_height is a percent of font_size: 150 at font_size
        // 12 gives 18 pixels, with integer division dropping any fraction.
        if ((aCss.percentage_flag & 0x200000) > 0) {
            returnVal = aCss.line_height * aCss.font_size / 100;
        }
        else {
            returnVal = aCss.line_height;
        }
        return returnVal;
    }

    @Override
    public int getCount(int aType, Point p) {
        switch (aType) {
            case 1:
                 _startingCharOffset = p.x;
                p.x += textNode.text.length;
                return textNode.text.length;
            case 2:
                _startingWordOffset = p.x;
                if (wordInstance == null) {
                    BreakIterator bi = textNode.doc.getWordIterator();
                    // The document's word iterator is cloned because setText changes its state,
                    // and each box needs its own copy.
                    if (bi != null) wordInstance = (BreakIterator) bi.clone();
                    else wordInstance = BreakIterator.getWordInstance();

                    String text = new String(textNode.text);
                    wordInstance.setText(text);
                    wordInstance.first();
                    wordCount = countWords(wordInstance, textNode.text);
                }
                p.x += wordCount;
                return wordCount;
            case 3:
                _startingSentenceOffset = p.x;
                if (sentenceInstance == null) {
                    String text = new String(textNode.text);
                    sentenceInstance = BreakIterator.getSentenceInstance();
                    sentenceInstance.setText(text);
                    sentenceInstance.first();

                    while (sentenceInstance.next() != BreakIterator.DONE) sentenceCount++;
                    // A node with no counted words is given no sentences, so blank text adds
                    // nothing to sentence numbering. wordCount is only set by a type 2 call, so
                    // type 3 depends on type 2 having run first.
                    if (wordCount == 0) sentenceCount = 0;
                }
                p.x += sentenceCount;
                return sentenceCount;
            default:
                throw new ice.util.UnsupportedOperationException("Unsupported Access type: " + aType);
        }
    }

    @Override
    CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
        switch (aType) {
            case 1:
                _startingCharOffset = aPoint.x;
                aPoint.x += textNode.text.length;
                if (_startingCharOffset <= aIndex && aIndex < aPoint.x) return this;
                break;
            case 2:
                _startingWordOffset = aPoint.x;
                aPoint.x += wordCount;
                if (_startingWordOffset <= aIndex && aIndex < aPoint.x) return this;
                break;
            case 3:
                _startingSentenceOffset = aPoint.x;
                aPoint.x += sentenceCount;
                if (_startingSentenceOffset <= aIndex && aIndex < aPoint.x) return this;
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    String getText(int aType, int aIndex, AccessPosition aPosition) {
        // By default it's the whole string
        int spos = 0;
        int epos = textNode.text.length;

        switch (aType) {
            case 1:
                aPosition._characterInDoc = aIndex;
                // aIndex is document-wide; subtracting this box's starting offset gives the index
                // within textNode.text.
                int cdx = aIndex - _startingCharOffset;
                aPosition._wordInDoc = getWordFromCharIdx(cdx) + _startingWordOffset;
                aPosition._sentenceInDoc = _startingSentenceOffset + getSentenceFromCharIdx(cdx);
                return String.valueOf(textNode.text[cdx]);
            case 2:
                int wdx = aIndex - _startingWordOffset;
                // wdx at or beyond wordCount has no word in this box, so null is returned.
                if (wdx >= wordCount) return null;
                spos = locateWord(wdx);
                epos = locateWord(wdx + 1);
                aPosition._wordInDoc = aIndex;
                aPosition._characterInDoc = spos + _startingCharOffset;
                aPosition._sentenceInDoc = _startingSentenceOffset + getSentenceFromCharIdx(spos);
                return String.valueOf(textNode.text, spos, epos - spos);
            case 3:
                if (sentenceInstance == null) {
                    String text = new String(textNode.text);
                    sentenceInstance = BreakIterator.getSentenceInstance();
                    sentenceInstance.setText(text);
                }
                int sdx = aIndex - _startingSentenceOffset;
                sentenceInstance.first();
                // next(n) moves n boundaries from the first, so after resetting with first() these
                // two calls give the start and end of sentence sdx.
                spos = sentenceInstance.next(sdx);
                sentenceInstance.first();
                epos = sentenceInstance.next(sdx + 1);
                aPosition._characterInDoc = spos + _startingCharOffset;
                aPosition._sentenceInDoc = aIndex;
                aPosition._wordInDoc = getWordFromCharIdx(spos) + _startingWordOffset;
                return String.valueOf(textNode.text, spos, epos - spos);
            default:
                throw new ice.util.UnsupportedOperationException("Unsupported Access type: " + aType);
        }
    }


    @Override
    int getStartingCharacterOffset() {
        return _startingCharOffset;
    }

    private int locateWord(int wordOffset) {
        // A word offset equal to wordCount stands for the end of the text, so locateWord(i + 1)
        // can end the last word.
        if (wordOffset == wordCount) return textNode.text.length;
        int spos = 0;
        wordInstance.first();
        for (int idx = 0; idx < wordOffset; idx++) {
            spos = wordInstance.next();
            char c = textNode.text[spos];
            // Boundaries landing on a space or on , . ? ! are skipped, matching countWords, so the
            // nth boundary here is the start of the nth counted word.
            while (c == ' ' || c == ',' || c == '.' || c == '?' || c == '!') {
                spos = wordInstance.next();
                c = textNode.text[spos];
            }
        }
        return spos;
    }

    /**
     * Counts the boundaries of wordIterator, folding runs that start with a space or , . ? ! into
     * the previous count, so separators between words are not counted as words of their own. The
     * iterator must already be positioned at first().
     */
    private int countWords(BreakIterator wordIterator, char[] textContent) {
        int pos = 0;
        int wordCount = 0;
        while ((pos = wordIterator.next()) != BreakIterator.DONE) {
            // skip over spaces and punctuation, they don't count as words
            if (pos < textContent.length) {
                char c = textContent[pos];

                while (c == ' ' || c == ',' || c == '.' || c == '?' || c == '!') {
                    pos = wordIterator.next();
                    // Stops at the end of the text so textContent is never indexed past its
                    // length.
                    if (pos >= textContent.length) break;
                    c = textContent[pos];
                }
            }

            // a new word
            wordCount++;
        }
        return wordCount;
    }

    public int getCharIndexOfWordRelative(int wordIndex) {
        // Word 0 always starts at character 0. Indices at or beyond wordCount return -1.
        if (wordIndex == 0 ) return 0;
        if (wordIndex < wordCount) return locateWord(wordIndex);
        else return -1;
    }

    public int getCharIndexOfWordAbsolute(int absoluteWordIndex){
        return getCharIndexOfWordRelative(absoluteWordIndex - _startingWordOffset);
    }

    int getWordFromCharIdx(int aCharIdx) {
        int epos = 0;
        for (int idx = 0; idx < wordCount; idx++) {
            epos = locateWord(idx);
            // Returns the word before the first word start that lies past the character, so a
            // character before the first word start gives -1.
            if (epos > aCharIdx) return idx - 1;
        }
        // indices past the last word start, up to the end of the text, belong to the last word
        if (aCharIdx <= textNode.text.length) return wordCount - 1;
        Debug.trace("Char index out of range searching for word? " + aCharIdx);
        return -1;
    }

    int getSentenceFromCharIdx(int aCharIndex) {
        if (sentenceInstance == null) {
            // This will count the sentences
            Point p = new Point();
            // Calling getCount with a throwaway point fills sentenceInstance and sentenceCount;
            // the point's value is ignored.
            getCount(3, p);
        }
        // A single sentence holds every character, so the search is skipped.
        if (sentenceCount == 1) return 0;

        int spos = 0;
        int epos = textNode.text.length;

        for (int sdx = 0; sdx < sentenceCount; sdx++) {
            sentenceInstance.first();
            spos = sentenceInstance.next(sdx);
            if (sdx < sentenceCount - 1) epos = sentenceInstance.next(sdx + 1);
            else epos = textNode.text.length;
            if (aCharIndex >= spos && aCharIndex < epos) return sdx;
        }
        if (aCharIndex >= epos) Debug.trace("Char index out of range searching for sentence? " + aCharIndex);
        // A character outside every sentence falls back to sentence 0.
        return 0;
    }

    /**
     * Paint the given instance of TextBox.
     *
     * @param g the graphics context to paint into
     * @param x the starting x offset in pixels.
     * @param w the width extent in pixels of the about to be painted textbox.
     */
    @Override
    void paintChunk(Graphics g, int x, int w, LineBox aLineMetrics, int aBoxId) {
        css = parentBox.css;
        int chrSelectionEnd, chrSelectionStart, pxSelectionStart, pxSelectionEnd;
        int pxBreakLocation, pxBreakEnd;

        int contentBoxHeight = textAscent + textDescent;

        // Background and borders are painted per chunk. Left padding and border are added only on
        // the chunk that starts at x 0, and right ones only on the chunk that ends at totalWidth,
        // so a box split across lines is framed on its outer edges only.
        if (!isEmpty() && parentBox.getType() != 1) {
            int sx = x;
            int sw = w;
            int vadj = css.padding_top + css.padding_bottom;
            if (x == 0) {
                sx -= css.padding_left;
                sw -= sx;
            }
            //If this is the last word in the block
            if (x + w == totalWidth) {
                sw += css.padding_right;
            }
            paintBackground(g,
                    g.getClipBounds(),
                    sx,
                    0 - css.padding_top,
                    sw,
                    contentBoxHeight + vadj,
                    0);
            if (x == 0) {
                sx -= css.border_left_width;
                sw += css.border_left_width;
            }
            if (x + w == totalWidth) {
                sw += css.border_right_width;
            }
            // Borders are painted here only when the inline parent holds just this text. Border
            // style 8 turns a side off even with a width.
            if (!((InlineBox) parentBox).hasMoreThanOneChild()) {
                paintBorders(g,
                        g.getClipBounds(),
                        sx,
                        -css.padding_top - css.border_top_width,
                        sw,
                        contentBoxHeight + vadj + css.border_top_width + css.border_bottom_width,
                        css.border_top_width > 0 && css.border_top_style != 8,
                        css.border_bottom_width > 0 && css.border_bottom_style != 8,
                        css.border_left_width > 0 && css.border_left_style != 8 && x == 0,
                        css.border_right_width > 0 && css.border_right_style != 8 && x + w == totalWidth);
            }
        }

        // text visibility is specified by CSS!
        if ((css.misc & 1) == 0) {
            return;
        }

        // the default rendering end points
        int chrStartingIdx = 0;
        int chrEndingIdx = textNode.text.length;

        int i = 0, temp = 0;

        // only the start point is calculated here for non-zero x-offsets
        // because the numBreaks may be 0.
        if (x != 0) {
            for (i = 0; i < numBreaks; i++) {
                temp = breakOffsetInPixels[i];
                if ((temp < 0 && temp == -x) || (temp >= 0 && temp == x)) {
                    chrStartingIdx = textNode.breakOffset[i];
                    if (chrStartingIdx < 0) chrStartingIdx = -chrStartingIdx;
                    break;
                }
            }
        }

        // make sure that the endingIdx gets calculated
        if (i == numBreaks) {
            i = 0;
        }

        // only calculate the ending rendering point if the string length
        // isn't equal to the box length because the numBreaks may be 0
        if (x + w != totalWidth) {
            for (; i < numBreaks; i++) {
                temp = breakOffsetInPixels[i];
                if ((temp < 0 && temp == -(x + w)) || (temp >= 0 && temp == x + w)) {
                    chrEndingIdx = textNode.breakOffset[i];
                    if (chrEndingIdx < 0) chrEndingIdx = -chrEndingIdx;

                    // we don't want to draw the space characters at
                    // end of line if we were able to extract this break

                    char c = textNode.text[chrEndingIdx - 1];
                    // A trailing space or newline before the break is not drawn at the end of the
                    // line.
                    if (c == ' ' || c == '\n') {
                        chrEndingIdx -= 1;
                    }

                    break;
                }
            }
        }
        else {
            // When the last break is negative and equals totalWidth, the final character is
            // dropped from the drawing.
            if (numBreaks > 0 && breakOffsetInPixels[numBreaks - 1] == -totalWidth) {
                chrEndingIdx -= 1;
            }
        }

        if (chrStartingIdx >= chrEndingIdx) {
            return;
        }

        if (g.getFont() != renderingFont) g.setFont(renderingFont);

        boolean selectMode = false;

        // A node wholly inside the selection is filled with the selection colours at once. A node
        // holding the selection start or end is drawn normally and then partly overdrawn in
        // selectMode below.
        if (cssLayout.isSelection() && cssLayout.isInSelection(textNode)) {
            if (cssLayout.getStartContainer() == textNode || cssLayout.getEndContainer() == textNode) {
                selectMode = true;
                g.setColor(css.color);
            }
            else {
                g.setColor(cssLayout.getSelectionBackground());
                g.fillRect(x, 0, w, contentBoxHeight);
                g.setColor(cssLayout.getSelectionColor());
            }
        }
        else {
            g.setColor(css.color);
        }
        // should we render with bidi
        char buf[] = textNode.text;
        // Text is drawn directly when Java bidi is available or the document charset id is 0;
        // otherwise the local Bidi reorders characters and draws them one at a time.
        if (isJavaBidi || textNode.doc.charsetId == 0) {
            g.drawChars(buf, chrStartingIdx, chrEndingIdx - chrStartingIdx, x, textAscent);
        }
        else {
            renderWithLocalBidi(g, chrStartingIdx, chrEndingIdx, x, textAscent);
        }

        // text_decoration bit 1 draws a line near the bottom, bit 4 at the top and bit 2 through
        // the middle of the content box.
        if ((css.text_decoration & 1) != 0) {
            int y = contentBoxHeight - 2;
            g.drawLine(x, y, x + w, y);
        }
        if ((css.text_decoration & 4) != 0) {
            int y = 1;
            g.drawLine(x, y, x + w, y);
        }
        if ((css.text_decoration & 2) != 0) {
            int y = Math.round(contentBoxHeight * 0.5f);
            g.drawLine(x, y, x + w, y);
        }

        if ((css.misc & 2) != 0) {
            cssLayout.outlinePainter.addRectangle(this, x, 0, w, contentBoxHeight);
        }

        // graphics for highlight and selection painting, created on demand
        Graphics g2 = null;
        int sectionWidth = 0;

        // default to the rendering start and ending
        chrSelectionEnd = chrEndingIdx;
        chrSelectionStart = chrStartingIdx;
        pxBreakLocation = x;
        pxBreakEnd = x + w;
        pxSelectionEnd = pxBreakEnd;
        pxSelectionStart = pxBreakLocation;

        // retrieve the default font metrics
        FontMetrics fm = css.getFontMetrics();

        // check to see if anything is marked as active
        if (highlightRanges != null && highlightRanges.size() > 0) {
            HighlightRange hr = null;

            for (int hdx = 0; hdx < highlightRanges.size(); hdx++) {
                hr = (HighlightRange) highlightRanges.elementAt(hdx);

                chrSelectionStart = hr.getHighlightStart();
                chrSelectionEnd = hr.getHighlightEnd();

                // Ranges outside the drawn characters are skipped. Ranges are not cleared between
                // iterations, so an unset pixel edge keeps the value from the previous range.
                if (chrSelectionEnd < chrStartingIdx || chrSelectionStart > chrEndingIdx) {
                    continue;
                }

                if (chrSelectionStart > chrStartingIdx) {
                    pxSelectionStart = pxLocationFromChrIndex(textNode.text, textNode.breakOffset, breakOffsetInPixels, chrSelectionStart, fm, textNode.isPre);
                }
                else {
                    chrSelectionStart = chrStartingIdx;
                }

                if (chrSelectionEnd <= chrEndingIdx) {
                    pxSelectionEnd = pxLocationFromChrIndex(textNode.text, textNode.breakOffset, breakOffsetInPixels, chrSelectionEnd, fm, textNode.isPre);
                }
                else {
                    chrSelectionEnd = chrEndingIdx;
                }
                sectionWidth = pxSelectionEnd - pxSelectionStart;

                if (g2 == null) {
                    g2 = g.create();
                }

                // set the clipping region for filling the rectangle
                g2.setClip(pxSelectionStart, 0, sectionWidth, contentBoxHeight);

                // now fill the clipping region
                g2.setColor(cssLayout.getHighlightBackground());
                g2.fillRect(pxSelectionStart, 0, sectionWidth, contentBoxHeight);

                g2.setColor(cssLayout.getHighlightColor());

                // draw the string within the clipping region
                if (isJavaBidi || textNode.doc.charsetId == 0) {
                    g2.drawChars(buf, chrStartingIdx, chrEndingIdx - chrStartingIdx, x, textAscent);
                }
                else {
                    renderWithLocalBidi(g2, chrStartingIdx, chrEndingIdx, x, textAscent);
                }
            }
        }

        // paint the partial selection over the text
        if (selectMode) {
            // default to the rendering start and ending offsets
            chrSelectionStart = chrStartingIdx;
            chrSelectionEnd = chrEndingIdx;
            pxBreakLocation = x;
            pxBreakEnd = x + w;
            pxSelectionEnd = pxBreakEnd;
            pxSelectionStart = pxBreakLocation;

            if (cssLayout.getStartContainer() == textNode) {
                // Selection offsets are document-wide and are made local with _startingCharOffset.
                chrSelectionStart = cssLayout.getSelectionStart() - _startingCharOffset;
                if (chrSelectionStart < chrEndingIdx) {
                    if (chrSelectionStart > chrStartingIdx) {
                        pxSelectionStart = pxLocationFromChrIndex(textNode.text, textNode.breakOffset, breakOffsetInPixels, chrSelectionStart, fm, textNode.isPre);
                    }
                    else {
                        chrSelectionStart = chrStartingIdx;
                    }
                }
            }

            if (cssLayout.getEndContainer() == textNode) {
                chrSelectionEnd = cssLayout.getSelectionEnd() - _startingCharOffset;
                if (chrSelectionEnd > chrStartingIdx) {
                    if (chrSelectionEnd < chrEndingIdx) {
                        pxSelectionEnd = pxLocationFromChrIndex(textNode.text, textNode.breakOffset, breakOffsetInPixels, chrSelectionEnd, fm, textNode.isPre);
                    }
                    else {
                        chrSelectionEnd = chrEndingIdx;
                    }
                }
            }

            if (chrSelectionStart < chrSelectionEnd) {
                sectionWidth = pxSelectionEnd - pxSelectionStart;

                // get a new graphics
                g2 = g.create();

                // set the clipping region for filling the rectangle
                g2.setClip(pxSelectionStart, 0, sectionWidth, contentBoxHeight);

                // now fill the clipping region
                g2.setColor(cssLayout.getSelectionBackground());
                g2.fillRect(pxSelectionStart, 0, sectionWidth, contentBoxHeight);

                g2.setColor(cssLayout.getSelectionColor());

                // draw the string within the clipping region
                if (isJavaBidi || textNode.doc.charsetId == 0) {
                    g2.drawChars(buf, chrStartingIdx, chrEndingIdx - chrStartingIdx, x, textAscent);
                }
                else {
                    renderWithLocalBidi(g2, chrStartingIdx, chrEndingIdx, x, textAscent);
                }
            }
        }

        if (g2 != null) g2.dispose();

        // addon computation
        //
        if (runtimeExtension != null) {
            runtimeExtension.addonTextProcessing(g, this, w, contentBoxHeight, x);
        }
    }

    /**
     * Return the rendered line number for a vertical position within this box.
     */
    public int getRenderedLineNumber(int yPosInBox) {
        int lineNumber = 0;

        if (textAscent + textDescent > 0) {
            // Lines are assumed to have the content height ascent + descent; a zero height gives
            // line 0 and avoids dividing by zero.
            lineNumber = yPosInBox / (textAscent + textDescent);
        }

        return lineNumber;
    }

    /**
     * Using the provided point, the method calculates the character index associated with previous or
     * next before or after that point.
     *
     * @param pixelX  the x location in pixels that you wish to get the associated text location for.
     * @param atStart True, if you wish the starting character index, false to get the ending at the point (caret location).
     * @return the character index within this text node.
     */
    int getCharacterIndex(int pixelX, boolean atStart) {
        int guess = findStartingBreakIdxFromArray(breakOffsetInPixels, pixelX);
        int returnVal;
        if (textNode.isPre == true) {
            returnVal = fastChrIndexFromPx(textNode.text, textNode.breakOffset, breakOffsetInPixels, guess, pixelX);
        }
        else {
            returnVal = accurateChrIndexFromPx(textNode.text, textNode.breakOffset, breakOffsetInPixels, guess, pixelX);
        }
        if (atStart) {
            return returnVal;
        }
        else {
            // The end position is the character after the one under the pixel.
            return returnVal + 1;
        }
    }

    /**
     * Locate the starting break point in the array that is greater or equal in pixels to the
     * proposed pixel-x offset.
     */
    int findStartingBreakIdxFromArray(int[] breakArray, int pixelX) {
        if (breakArray.length == 0) {
            return 0;
        }

        // Pixels outside 0..last break, or before the first break, give break index 0.
        int lastBreak = Math.abs(breakArray[breakArray.length - 1]);

        if (pixelX < 0 || pixelX > lastBreak) {
            return 0;
        }

        // breakArray[0] is compared with its sign, so a negative first entry never triggers this
        // early return.
        if (pixelX < breakArray[0]) {
            return 0;
        }

        int bdx = 0;

        // Ends by the pixelX <= lastBreak check above, which guarantees some magnitude reaches
        // pixelX.
        while (Math.abs(breakArray[bdx]) < pixelX) {
            bdx++;
        }

        return bdx;
    }

    /**
     * Linear search for a break point in the string that matches a break point in the array. This
     * algorithm examines two points in the array of breaks simultaneously. If it happens to locate
     * an exact match between the array and the string, it extracts the appropriate character index.
     */
    int fastChrIndexFromPx(char[] buf, int[] chrBreakArray, int[] pixelBreakArray, int breakIdx, int pixelX) {
        int spx = 0;
        int epx = 0;
        int charDx = 0;

        // start the search at the beginning of the text if there are no breaks
        if (chrBreakArray.length == 0) {
            charDx = 0;
        }
        else {
            // calculate the smallest value for search point, return immediatly on match
            if (breakIdx == 0) {
                charDx = 0;
            }
            else {
                // the previous break point lies exactly on the requested pixel
                if (Math.abs(pixelBreakArray[breakIdx - 1]) == pixelX) {
                    return Math.abs(chrBreakArray[breakIdx - 1]);
                }

                charDx = Math.abs(chrBreakArray[breakIdx - 1]);
                spx = pixelBreakArray[breakIdx - 1];
            }
        }

        int[] charWidths = css.getFontCharWidths();
        FontMetrics fm = css.getFontMetrics();

        if (spx < 0) {
            spx = -spx;
        }

        epx = spx;

        // walk the characters until the pixel position falls within one
        while (charDx <= buf.length - 1) {
            if (buf[charDx] >= charWidths.length) {
                spx += fm.charWidth(buf[charDx]);
            }
            else if (buf[charDx] == '\n') {
                spx += 1;
            }
            else spx += charWidths[buf[charDx]];

            // The character whose span epx..spx contains pixelX is returned; with pixelX on a
            // boundary the earlier character wins.
            if (epx <= pixelX && spx >= pixelX) {
                return charDx;
            }

            epx = spx;
            charDx++;
        }

        // didn't find anything so fall back to the first char
        return 0;
    }

    /**
     * incrementally searches for the character index at the given pixel offset.
     */
    private int accurateChrIndexFromPx(char[] buf, int[] chrBreakArray, int[] pixelBreakArray, int breakIdx, int pixelX) {
        FontMetrics fm = css.getFontMetrics();
        int spos = 0;
        int epos = 0;
        float ratio = 0;
        int guess = 0;

        if (breakIdx > 0) {
            spos = Math.abs(pixelBreakArray[breakIdx - 1]);
            epos = Math.abs(pixelBreakArray[breakIdx]);
            // Integer division: (epos - spos) / epos is 0 whenever spos >= 0, so ratio is always 0
            // and guess is the previous break's character index.
            ratio = (epos - spos) / epos;
            guess = Math.round(chrBreakArray[breakIdx - 1] * (1 + ratio));
        }

        int delta = 1;
        int cdx = guess;

        spos = fm.charsWidth(buf, 0, cdx);
        epos = spos;

        if (spos > pixelX) delta = -1;

        for (; ; ) {
            cdx += delta;

            // Walking past the text end returns the last character index. A leftward walk has no
            // such bound.
            if (cdx > buf.length) return buf.length - 1;

            spos = fm.charsWidth(buf, 0, cdx);
            // Stops where pixelX lies between two consecutive prefix widths, in either walk
            // direction.
            if (spos <= pixelX && epos >= pixelX) return cdx;
            else if (spos >= pixelX && epos <= pixelX) return cdx - 1;

            epos = spos;
        }
    }

    int pxLocationFromChrIndex(char[] buf, int[] chrBreakArray, int[] pxBreakArray, int chrIndex, FontMetrics fm, boolean isPre) {
        // if the chrIndex isn't even valid return the first point
        if (chrIndex < 0) {
            return 0;
        }
        else if (chrIndex > buf.length) {
            // An index beyond the text gives the last pixel break, keeping its sign, or the width
            // of all but the last character when there are no breaks.
            if (pxBreakArray.length > 0) {
                return pxBreakArray[pxBreakArray.length - 1];
            }
            else {
                return fm.charsWidth(buf, 0, buf.length - 1);
            }
        }

        int guess = findStartingBreakIdxFromArray(chrBreakArray, chrIndex);
        int spx = 0;
        int charDx = 0;

        // The walk starts from the preceding break's character and pixel offsets when one exists,
        // so pre text only sums the characters after it.
        if (guess > 0 && pxBreakArray.length > guess) {
            charDx = Math.abs(chrBreakArray[guess - 1]);
            spx = Math.abs(pxBreakArray[guess - 1]);
        }

        if (isPre) {
            int[] charWidths = css.getFontCharWidths();
            while (charDx < chrIndex) {
                if (buf[charDx] >= charWidths.length) {
                    spx += fm.charWidth(buf[charDx]);
                }
                else if (buf[charDx] == '\n') {
                    spx += 1;
                }
                else spx += charWidths[buf[charDx]];
                ++charDx;
            }

            return spx;
        }

        // outside of a pre the whole prefix is measured directly
        return fm.charsWidth(buf, 0, chrIndex);
    }

    /**
     * The word bounds for the element, to be used within a search context.
     */
    @Override
    void findBoundingBox(Rectangle r) {
        BlockBox bb = null;
        int x = ox;
        CSSBox b = parentBox;

        // Walks up the ancestors adding each one's offset to x until a box of type 1 can record
        // the inline bounding box.
        while (b.parentBox != null) {

            if (b.getType() == 0) {
                x += b.css.margin_left + b.css.border_left_width + b.css.padding_left;
                x += b.ox;
            }
            else {
                x += b.css.text_indent;
            }

            if (b.getType() == 1) {
                bb = (BlockBox) b;

                // retrieve this from the block object
                bb.recordBoundingBoxForInline(r, x, totalWidth);
                // A zero width means the block held no rectangle for this inline, so the block's
                // own bounds are used instead.
                if (r.width == 0) {
                    r.x = r.y = r.width = r.height = 0;
                    bb.findBoundingBox(r);
                }
                else if (b.css.position != 126 && b.css.position != 6) {
                    Point p = new Point();
                    b = b.parentBox;
                    if (b != null) {
                        b.findAbsolutePosition(p);
                    }
                    r.x += p.x;
                    r.y += p.y;
                }
                return;
            }
            b = b.parentBox;
        }
    }

    private void renderWithLocalBidi(Graphics g, int aChrStartingIdx, int aChrEndingIdx, int aX, int aY) {
        Bidi bidi = Bidi.createBidi(textNode.doc.charsetId, textNode.text, aChrStartingIdx, aChrEndingIdx);
        char[] arr = bidi.getChars();
        if (arr != null) {
            FontMetrics fm = g.getFontMetrics();
            int xx = aX;
            for (int j = 0; j < arr.length; j++) {
                g.drawChars(arr, j, 1, xx, aY);
                // Characters are advanced by the font metrics of g, which paintChunk has already
                // set to renderingFont.
                xx += fm.charWidth(arr[j]);
            }
        }
    }

    char[] getText() {
        return textNode.text;
    }
}
