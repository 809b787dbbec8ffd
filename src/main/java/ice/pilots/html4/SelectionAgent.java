/*
 * Maintains the user's selection over a rendered HTML document, storing it in a shared DRange and
 * copying its text into the platform's system-selection clipboard when one exists. Mouse drags go
 * through setSelection, which resolves the press point once and caches it until clearSelection
 * resets that state. Keyboard extension moves endMarker by character, word or sentence while
 * startMarker stays put, and both feed selectRangeByCharIndex, which maps document-wide character
 * indexes back to text boxes and node offsets. select, selectAll and selectWord end in
 * postSelectedToClipboard, which publishes a "selection" event and copies the range's string form.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.Method;
import java.util.Vector;

public class SelectionAgent {

    /**
     * DOM node under the drag's press point, kept across the repeated setSelection calls of one
     * drag; null until a text or image box is found there, and reset by clearSelection.
     */
    private DNode cachedStartNode;
    /**
     * Offset within cachedStartNode; it is recomputed only in a setSelection call that looked up a
     * start box, so later calls of the same drag keep the first value.
     */
    private int cachedStartOffset;
    /**
     * Rendered line of the press point inside its text box, clamped to 0; compared with the end
     * line to decide the drag direction within one node.
     */
    private int originalSelectionLine;
    /**
     * Press y in view coordinates, with no scroll added; compared with the current y to tell a
     * drag down from a drag up.
     */
    private int originalSelectionY;
    /**
     * Document-wide positions. Keyboard methods move only endMarker and select between the smaller
     * and larger character index, so the end may cross back over the start.
     */
    private AccessPosition startMarker;
    private AccessPosition endMarker;
    /**
     * Set by the first setSelection call after clearSelection, so only that call probes the press
     * point.
     */
    private boolean startTested;
    private DRange selection;
    /**
     * Gates the cleared event, clipboard posting, the point hit test and getSelectionParentNode.
     */
    private boolean somethingSelected;
    /**
     * Boxes given a highlight by defineHighlight, each stored once, so clearHighlights can undo
     * them all.
     */
    private Vector highlightNodes;
    private TextTransfer textTransfer;
    /**
     * System-selection clipboard, or null when the toolkit returns none or the lookup throws;
     * textTransfer is created only when this is non-null.
     */
    private Clipboard clippy;

    public SelectionAgent(DRange range) {
        selection = range;
        highlightNodes = new Vector();
        startMarker = new AccessPosition();
        endMarker = new AccessPosition();
        Toolkit t = Toolkit.getDefaultToolkit();
        Class toolkitClass = Toolkit.class;
        Class[] mArgs = new Class[] {};

        try {
            // Calling getSystemSelection through reflection means a Toolkit without that method
            // raises an exception that the catch below handles, instead of failing at link time.
            Method clipMethod = toolkitClass.getMethod("getSystemSelection", mArgs);
            clippy = (Clipboard) clipMethod.invoke(t, mArgs);
            if (clippy != null) {
                textTransfer = new TextTransfer();
            } else {
                // printedWarning is static, so only the first instance that finds no clipboard
                // logs the message.
                if (!printedWarning) {
                    Debug.trace("Application Clipboard not supported in this system");
                    printedWarning = true;
                }
            }
        } catch (Exception e) {
            if (!printedWarning) {
                Debug.trace("Exception caught loading Clipboard: " + e);
                printedWarning = true;
            }
        }
    }

    /**
     * Empties the range but leaves somethingSelected, the markers and the drag cache untouched,
     * unlike clearSelection.
     */
    public void empty() {
        selection.empty();
    }

    /**
     * Resets the drag cache so the next setSelection probes a new press point. The event fires
     * only if something was selected, so repeated clears publish it once.
     */
    public void clearSelection(CSSLayout layout) {
        cachedStartNode = null;
        cachedStartOffset = 0;
        startTested = false;
        originalSelectionY = 0;
        originalSelectionLine = 0;
        startMarker.clear();
        endMarker.clear();
        if (somethingSelected) {
            selection.empty();
            layout.publishEvent("selection", null, "cleared");
        }
        somethingSelected = false;
    }

    /**
     * Places a collapsed caret at the clicked character: startMarker is set from the box-local
     * character index plus the box's _startingCharOffset (index 2 in a box starting at 40 gives
     * 42), then endMarker copies it. A click on a non-text box leaves both markers as they were.
     */
    public void markDocument(CSSLayout layout, int xPos, int yPos, int scrollX, int scrollY) {
        Point ppTest = new Point();
        layout.checkInit(startMarker);
        CSSBox endBox = layout.getBoxAt(xPos, yPos, scrollX, scrollY, ppTest);
        if (endBox instanceof TextBox) {
            TextBox tb = (TextBox) endBox;
            int chrDx = tb.getCharacterIndex(ppTest.x, true);
            chrDx += tb._startingCharOffset;
            layout.positionToIndex(1, chrDx, startMarker);
            endMarker.copy(startMarker);
        }
    }

    /**
     * Selects from the first to the last child of the top box's DOM node, both at offset 0; does
     * nothing when that node has no children.
     */
    public void selectAll(CSSLayout layout) {
        DNode topNode = layout.topBox.getDomNode().first;
        DNode lastNode = layout.topBox.getDomNode().last;
        if (topNode != null && lastNode != null) {
            selection.setRange(topNode, 0, lastNode, 0);
            somethingSelected = true;
            postSelectedToClipboard(layout);
        }
    }

    /**
     * Called repeatedly during a drag, with (x1,y1) the press point, (x2,y2) the current point and
     * the scroll offsets passed separately. It resolves the end box, picks a direction, turns both
     * points into node offsets and commits the range and markers. Any early return leaves the
     * previous selection in place.
     */
    public void setSelection(CSSLayout layout, int x1, int y1, int x2, int y2, int scrollX, int scrollY) {
        DNode start;
        DNode end = null;
        int endOffset = 0;
        Point ppStart = new Point();
        Point ppEnd = new Point();
        Point absolutePositionStart = new Point();
        Point absolutePositionEnd = new Point();
        int startLineNumber = 0;
        int endLineNumber = 0;
        CSSBox startBox = null;
        CSSBox endBox = null;
        if (!startTested) {
            startBox = layout.getBoxAt(x1, y1, scrollX, scrollY, ppStart);
            startTested = true;
            startBox.findAbsolutePosition(absolutePositionStart);

            if (startBox instanceof TextBox) {
                cachedStartNode = startBox.getDomNode();
                // The line is measured inside the box in document coordinates: y1 + scrollY - box
                // top, so y1=50, scrollY=200 and a box at 230 give 20 pixels into the box.
                originalSelectionLine = ((TextBox) startBox).getRenderedLineNumber(y1 + scrollY - absolutePositionStart.y);
                if (originalSelectionLine < 0) {//not on the line at all
                    originalSelectionLine = 0;
                }
                originalSelectionY = y1;
            } else if (startBox instanceof ObjectBox) {
                Object primaryBox = ((ObjectBox) startBox).getObjectPainter();
                if (primaryBox instanceof ImageObjectPainter) {
                    startLineNumber = endLineNumber = 0;
                    cachedStartNode = startBox.getDomNode();
                }
                originalSelectionY = y1;
            }
        }
        endBox = layout.getBoxAt(x2, y2, scrollX, scrollY, ppEnd);
        if (endBox != null) {
            endBox.findAbsolutePosition(absolutePositionEnd);
            // The pointer is in a block's gap rather than over inline content. The code takes the
            // block's line under the pointer and snaps to that line's leftmost box when the drag
            // is above the press point, or to its rightmost box otherwise, so the selection
            // reaches the line's edge.
            if ((endBox instanceof BlockBox)) {
                endLineNumber = ((BlockBox) endBox).getLineNumber(ppEnd.y);
                if (endLineNumber < 0) {
                    // A negative line means the pointer is on no line of the block, so this update
                    // is skipped.
                    return;
                }
                //The Following code searches for something to select in the line.
                if (y2 < originalSelectionY) {
                    endBox = ((BlockBox) endBox).getLeftmostBoxInLine(endLineNumber, ppEnd);
                } else {
                    endBox = ((BlockBox) endBox).getRightmostBoxInLine(endLineNumber, ppEnd);
                }
                if (!(endBox instanceof TextBox) && !(endBox instanceof ObjectBox)) {
                    return;
                }
            } else if ((endBox instanceof TextBox)) {
                endLineNumber = ((TextBox) endBox).getRenderedLineNumber(y2 + scrollY - absolutePositionEnd.y);
                // The drag began over something that gave no start node, so the first text box
                // reached becomes the start, anchored at the current point.
                if (cachedStartNode == null) {
                    startBox = layout.getBoxAt(x2, y2, scrollX, scrollY, ppStart);
                    if (startBox != null) {
                        cachedStartNode = startBox.getDomNode();
                        originalSelectionLine = endLineNumber;
                        originalSelectionY = y2;
                    }
                }
            } else if ((endBox instanceof ObjectBox)) {
                Object primaryBox = ((ObjectBox) endBox).getObjectPainter();
                if (primaryBox instanceof ImageObjectPainter) {
                    startLineNumber = endLineNumber = 0;
                    if (cachedStartNode == null) {
                        startBox = layout.getBoxAt(x2, y2, scrollX, scrollY, ppStart);
                        if (startBox != null) {
                            cachedStartNode = startBox.getDomNode();
                            originalSelectionLine = endLineNumber;
                            originalSelectionY = y2;
                        }
                    }
                }
            } else {
                // Any other box type abandons this update.
                return;
            }
            end = endBox.getDomNode();
        } else {
            // With no end node the range is not changed below.
            end = null;
        }
        start = cachedStartNode;
        boolean leftToRightSelection = false;
        startLineNumber = originalSelectionLine;
        // Without a start node the start line follows the end line, so the same-node test compares
        // only x.
        if (cachedStartNode == null) {
            startLineNumber = endLineNumber;
        }

        if (start == end) {//same node...
            if (endLineNumber > startLineNumber) {//endLine changed..
                leftToRightSelection = true;
            } else if (endLineNumber == startLineNumber && x2 >= x1) {//on the top line but further right
                leftToRightSelection = true;
            }
        } else {//different nodes
            if (y2 > originalSelectionY) {//clearly a drag down
                leftToRightSelection = true;
            } else {
                leftToRightSelection = false;
            }
        }

        // The start and end offsets are resolved with opposite flags derived from
        // leftToRightSelection.
        if (startBox != null && startBox instanceof TextBox) {
            cachedStartOffset = ((TextBox) startBox).getCharacterIndex(ppStart.x, leftToRightSelection);
        }
        if (endBox != null && endBox instanceof TextBox) {
            endOffset = ((TextBox) endBox).getCharacterIndex(ppEnd.x, !leftToRightSelection);
        }

        // The range is committed only when both nodes are known. The markers are set to
        // document-wide indexes, offset plus the box's _startingCharOffset, so keyboard extension
        // continues from the dragged range. Nothing is posted to the clipboard here.
        if (start != null && end != null) {
            selection.setRange(start, cachedStartOffset, end, endOffset);
            somethingSelected = true;
            if (startBox instanceof TextBox) {
                layout.positionToIndex(1, cachedStartOffset + ((TextBox) startBox)._startingCharOffset, startMarker);
            }
            if (endBox instanceof TextBox) {
                layout.positionToIndex(1, endOffset + ((TextBox) endBox)._startingCharOffset, endMarker);
            }
        }
    }

    public boolean isSelectionActive() {
        return somethingSelected;
    }

    /**
     * getIndexAtPoint returns -1 when no character lies under the point. Otherwise startMarker is
     * re-anchored on the word index the lookup stored in it and copied to endMarker, which is then
     * pushed forward by the length of the word text. For example, a word at 120 with text "hello"
     * selects 120..125.
     */
    void selectWord(CSSLayout layout, int x, int y, int scrollX, int scrollY) {
        int charIndex = layout.getIndexAtPoint(x, y, scrollX, scrollY, startMarker);
        if (charIndex == -1) {
            return;
        }
        layout.positionToIndex(1, charIndex, startMarker);
        layout.positionToIndex(2, startMarker._wordInDoc, startMarker);
        endMarker.copy(startMarker);
        String text = layout.getText(2, startMarker._wordInDoc, endMarker, true);
        if (text != null) {
            endMarker._characterInDoc += text.length();
            selectRangeByCharIndex(layout, startMarker._characterInDoc, endMarker._characterInDoc);
            postSelectedToClipboard(layout);
        }
    }

    public void selectWordByIndex(CSSLayout layout, int index) {
        selectWordRangeByIndex(layout, index, index);
    }

    /**
     * Positions both markers by word index and selects between their character indexes; unlike
     * selectWord it does not post to the clipboard.
     */
    public void selectWordRangeByIndex(CSSLayout layout, int startIndex, int endIndex) {
        layout.positionToIndex(2, startIndex, startMarker);
        layout.positionToIndex(2, endIndex, endMarker);
        selectRangeByCharIndex(layout, startMarker._characterInDoc, endMarker._characterInDoc);
    }

    /**
     * Maps document-wide character indexes to text boxes and converts them to node offsets by
     * subtracting each box's _startingCharOffset, so index 57 in a box starting at 50 gives offset
     * 7. It returns without change if either index lands outside a text box or an offset comes out
     * negative. Callers pass the smaller index first.
     */
    private void selectRangeByCharIndex(CSSLayout layout, int startIndex, int endIndex) {
        CSSBox startBox = ((BlockBox) layout.topBox).findChildByIndex(1, startIndex);
        CSSBox endBox = null;
        if (startBox == null || !(startBox instanceof TextBox)) {
            return;
        }
        DNode startNode = startBox.getDomNode();
        DNode endNode = startNode;
        endBox = startBox;
        // Equal indexes reuse the start box instead of a second lookup.
        if (endIndex != startIndex) {
            endBox = ((BlockBox) layout.topBox).findChildByIndex(1, endIndex);
            if (endBox == null || !(endBox instanceof TextBox)) {
                return;
            }
            endNode = endBox.getDomNode();
        }

        int spos = startIndex - ((TextBox) startBox)._startingCharOffset;
        int epos = endIndex - ((TextBox) endBox)._startingCharOffset;
        if (spos >= 0 && epos >= 0) {
            if (startBox.boxId < endBox.boxId) {//selecting left to right...which is higher
                // The casts rely on text boxes belonging to DTextNode nodes.
                layout.scrollToBox((DTextNode) endNode);
            } else {
                layout.scrollToBox((DTextNode) startNode);
            }
            selection.setRange(startNode, spos, endNode, epos);
            somethingSelected = true;
        }
    }

    public void selectWordRight(CSSLayout layout) {
        // At the last word the end jumps straight to the last character without repositioning;
        // past that no move happens. The range is rebuilt either way.
        if (endMarker._wordInDoc == endMarker._maxWords - 1) {
            endMarker._characterInDoc = endMarker._maxCharacters - 1;
        } else if (endMarker._wordInDoc < endMarker._maxWords) {
            endMarker._wordInDoc++;
            layout.positionToIndex(2, endMarker._wordInDoc, endMarker);
        }
        // Min and max let the end sit on either side of the anchor: start 100 with the end moved
        // to 95 selects 95..100.
        selectRangeByCharIndex(layout, Math.min(startMarker._characterInDoc, endMarker._characterInDoc), Math.max(startMarker._characterInDoc, endMarker._characterInDoc));
    }

    public void selectCharRight(CSSLayout layout) {
        // Stops once the end reaches _maxCharacters.
        if (endMarker._characterInDoc < endMarker._maxCharacters) {
            endMarker._characterInDoc++;
            layout.positionToIndex(1, endMarker._characterInDoc, endMarker);
            selectRangeByCharIndex(layout, Math.min(startMarker._characterInDoc, endMarker._characterInDoc), Math.max(startMarker._characterInDoc, endMarker._characterInDoc));
        }
    }

    public void selectSentenceRight(CSSLayout layout) {

        // At the last sentence the word index is also pinned to the last word, so later word moves
        // start from the end.
        if (endMarker._sentenceInDoc == endMarker._maxSentences - 1) {
            endMarker._characterInDoc = endMarker._maxCharacters - 1;
            endMarker._wordInDoc = endMarker._maxWords - 1;
        } else if (endMarker._sentenceInDoc < endMarker._maxSentences) {
            endMarker._sentenceInDoc++;
            layout.positionToIndex(3, endMarker._sentenceInDoc, endMarker);
        }
        selectRangeByCharIndex(layout, Math.min(startMarker._characterInDoc, endMarker._characterInDoc), Math.max(startMarker._characterInDoc, endMarker._characterInDoc));
    }

    public void selectWordLeft(CSSLayout layout) {
        // At the first word nothing moves and the range is not rebuilt.
        if (endMarker._wordInDoc > 0) {
            endMarker._wordInDoc--;
            layout.positionToIndex(2, endMarker._wordInDoc, endMarker);
            selectRangeByCharIndex(layout, Math.min(startMarker._characterInDoc, endMarker._characterInDoc), Math.max(startMarker._characterInDoc, endMarker._characterInDoc));
        }
    }

    public void selectCharLeft(CSSLayout layout) {
        // At character 0 nothing moves and the range is not rebuilt.
        if (endMarker._characterInDoc > 0) {
            endMarker._characterInDoc--;
            layout.positionToIndex(1, endMarker._characterInDoc, endMarker);
            selectRangeByCharIndex(layout, Math.min(startMarker._characterInDoc, endMarker._characterInDoc), Math.max(startMarker._characterInDoc, endMarker._characterInDoc));
        }
    }

    public void selectSentenceLeft(CSSLayout layout) {
        // At the first sentence nothing moves and the range is not rebuilt.
        if (endMarker._sentenceInDoc > 0) {
            endMarker._sentenceInDoc--;
            layout.positionToIndex(3, endMarker._sentenceInDoc, endMarker);
            selectRangeByCharIndex(layout, Math.min(startMarker._characterInDoc, endMarker._characterInDoc), Math.max(startMarker._characterInDoc, endMarker._characterInDoc));
        }
    }

    public String toString() {
        return selection.toString();
    }

    public DNode getStartContainer() {
        return selection.getStartContainer();
    }

    public DNode getEndContainer() {
        return selection.getEndContainer();
    }

    public int getStartOffset() {
        return selection.getStartOffset();
    }

    public int getEndOffset() {
        return selection.getEndOffset();
    }

    /**
     * Programmatic selection. n2 is cast to DTextNode for scrolling, so any other node type throws
     * ClassCastException before the range is set.
     */
    public void select(DNode n1, int off1, DNode n2, int off2, CSSLayout layout) {
        layout.scrollToBox((DTextNode) n2);
        somethingSelected = true;
        selection.setRange(n1, off1, n2, off2);
        postSelectedToClipboard(layout);
    }

    public boolean isInside(DNode node) {
        return selection.isInside(node);
    }

    /**
     * Hit test for a view point: finds the DOM node under it and, for a text node, the character
     * under x, then asks the range. It is false whenever nothing is selected or the point is not
     * over text.
     */
    public boolean isInside(CSSLayout layout, int xPos, int yPos, int scrollX, int scrollY) {

        boolean selected = false;
        if (somethingSelected == true) {
            Point p = new Point();
            DNode node = layout.getBoxAt(xPos, yPos, scrollX, scrollY, p).getDomNode();
            if (node instanceof DTextNode) {
                CSSBox cb = layout.findCSSBox(node);//FIXME..could querry box but need to pass which box to start at.
                if (cb != null && (cb instanceof TextBox)) {
                    TextBox tx = (TextBox) cb;
                    int characterIndex = tx.getCharacterIndex(p.x, true);
                    selected = selection.isInside(node, characterIndex);
                }
            }
        }
        return selected;
    }

    /**
     * Returns a copy of the selected DOM hierarchy, or null when nothing is selected.
     */
    public DElement getSelectionParentNode() {
        if (somethingSelected) {
            return selection.duplicateSelectedDomHierarchy();
        } else {
            return null;
        }
    }

    /**
     * A null box is ignored. A box highlighted several times is recorded once, but each call still
     * applies its area.
     */
    public void defineHighlight(CSSBox box, int startIndex, int endIndex) {
        if (box != null) {
            box.highlightArea(startIndex, endIndex);
            if (highlightNodes.contains(box) == false) {
                highlightNodes.addElement(box);
            }
        }
    }

    /**
     * Clears every recorded box, then forgets them all.
     */
    public void clearHighlights() {
        for (int idx = 0; idx < highlightNodes.size(); idx++) {
            CSSBox box = (CSSBox) highlightNodes.elementAt(idx);
            box.clearHighlights();
        }
        highlightNodes.removeAllElements();
    }
    static private boolean printedWarning = false;

    /**
     * The event is published even when no clipboard exists; only the copy depends on clippy.
     */
    public void postSelectedToClipboard(CSSLayout layout) {
        if (somethingSelected == false) {
            return;
        }
        layout.publishEvent("selection", null, "defined");
        if (clippy != null) {
            String text = this.toString();
            textTransfer.setClipboardContents(text);
        }
    }

    /**
     * Owner passed to setContents on the outer clippy; losing ownership needs no cleanup, so
     * lostOwnership is empty.
     */
    class TextTransfer implements ClipboardOwner {

        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }

        public void setClipboardContents(String aString) {
            StringSelection stringSelection = new StringSelection(aString);
            clippy.setContents(stringSelection, this);
        }
    }
}
