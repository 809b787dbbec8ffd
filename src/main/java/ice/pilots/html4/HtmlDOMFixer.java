package ice.pilots.html4;

import java.util.Vector;

/**
 * Mends the tree of an HTML document while DOMBuilder adds nodes to it, the way lenient browsers
 * read HTML: missing html, head and body elements are made (marked synthetic), optional end tags
 * are implied, rows go in an implied tbody, repeated html and body tags only add their
 * attributes, and content that is misplaced in a table is built just before the table. In XML
 * documents nodes are added as they come.
 */
final class HtmlDOMFixer {

    // Tag ids of the HTML elements this class handles by name.
    private static final int A = 1, BODY = 13, BUTTON = 15, CAPTION = 16, COL = 20,
        COLGROUP = 21, DD = 22, DL = 27, DT = 28, FORM = 32, FRAMESET = 34, HEAD = 41,
        HTML = 43, ISINDEX = 49, LI = 53, NOSCRIPT = 59, OPTGROUP = 62, OPTION = 63, P = 64,
        SCRIPT = 70, SELECT = 71, STYLE = 76, TABLE = 79, TBODY = 80, TD = 81, TFOOT = 83,
        TH = 84, THEAD = 85, TITLE = 86, TR = 87;

    private static final boolean[] BLOCK = ids(new int[] {
        4, 12, 13, 14, 16, 17, 20, 21, 22, 25, 26, 27, 28, 30, 32, 33, 34, 35, 36, 37, 38, 39,
        40, 41, 42, 43, 49, 52, 53, 56, 58, 59, 61, 62, 63, 64, 66, 79, 80, 81, 83, 84, 85, 86,
        87, 90 });

    /** Elements that have no content. */
    private static final boolean[] VOID = ids(new int[] {
        6, 8, 9, 14, 20, 33, 42, 46, 47, 49, 54, 57, 65 });

    /** Elements that belong in the head when they come before the body. */
    private static final boolean[] HEAD_CONTENT = ids(new int[] { 8, 49, 54, 57, 70, 76, 86 });

    /** Elements that are not rendered, so they are passed over when looking at text flow. */
    private static final boolean[] HIDDEN = ids(new int[] { 8, 54, 57, 70, 76 });

    /** Start tags that end an open paragraph. */
    private static final boolean[] CLOSES_P = ids(new int[] {
        4, 12, 17, 22, 25, 26, 27, 28, 30, 32, 35, 36, 37, 38, 39, 40, 42, 49, 53, 56, 61, 64,
        66, 90 });

    /** Elements past which optional end tags are not implied. */
    private static final boolean[] SCOPE = ids(new int[] { 5, 13, 15, 16, 34, 43, 60, 79, 81, 84, 93 });

    /** Parts of a table other than the table itself. */
    private static final boolean[] TABLE_PART = ids(new int[] { 16, 20, 21, 80, 81, 83, 84, 85, 87 });

    /** Table nodes that cannot hold content themselves. */
    private static final boolean[] TABLE_CONTEXT = ids(new int[] { 21, 79, 80, 83, 85, 87 });

    private static final boolean[] LIST = ids(new int[] { 25, 56, 61, 90 });

    // Containers at which the search for an open item stops.
    private static final boolean[] DL_SET = ids(new int[] { DL });
    private static final boolean[] SELECT_SET = ids(new int[] { SELECT, OPTGROUP });
    private static final boolean[] SELECT_ONLY_SET = ids(new int[] { SELECT });

    // Table nodes that take rows, cells, row groups and columns.
    private static final int[] ROW_PARENTS = { TABLE, TBODY, THEAD, TFOOT };
    private static final int[] CELL_PARENTS = { TR, TABLE, TBODY, THEAD, TFOOT };
    private static final int[] TABLE_ONLY = { TABLE };
    private static final int[] COL_PARENTS = { COLGROUP, TABLE };

    private static boolean[] ids(int[] list) {
        // Ids must be below 96 or this throws; in() answers false for ids outside that range, such
        // as the -1 that idOf gives for non-elements.
        boolean[] set = new boolean[96];
        for (int i = 0; i < list.length; ++i) set[list[i]] = true;
        return set;
    }

    private static boolean in(boolean[] set, int id) {
        return id >= 0 && id < set.length && set[id];
    }

    /**
     * Content that is misplaced in a table and is being built before it. resume is the table
     * node that was current; closedTables are the tables inside the moved content that an end tag
     * has already closed.
     */
    private static final class HackTable {
        final DElement table;
        final DNode resume;
        final Vector closedTables = new Vector();

        HackTable(DElement table, DNode resume) {
            this.table = table;
            this.resume = resume;
        }
    }

    private final DDocument doc;

    /**
     * The node that was current when a title started outside the head; while set, the text of
     * the title goes to illegalTitle and the title's end tag is swallowed by the builder.
     */
    DNode parentOfIllegalTitleNode;

    /** The out-of-place title, moved to the head; null when the document has a title already. */
    private DElement illegalTitle;

    /** Whether noscript content is shown, because the page's scripts cannot be run. */
    private boolean allowNoScript;

    private final Vector hackTables = new Vector();

    /** The current node after the last node added. */
    private DNode lastCur;

    /** The last text node added, when it ends with a space and nothing has followed it. */
    private DTextNode lastBreakNode;

    private final Vector isIndexElements = new Vector();

    HtmlDOMFixer(DDocument doc) {
        this.doc = doc;
    }

    private boolean isHtmlDocument() {
        return doc.defaultNamespace == Names.NS_HTML || doc.defaultNamespace == Names.NS_MSIE_PLANET;
    }

    private static int idOf(DNode n) {
        return n instanceof DElement ? n.tagId : -1;
    }

    // ===================================================================
    //  Adding nodes
    // ===================================================================

    /**
     * Adds an element below the current node, or where the HTML rules put it.
     *
     * @return the new current node: the element, or the node the following content goes to
     */
    DNode addChildNode(DNode cur, DElement e) {
        // Any new element ends the capture of an out-of-place title.
        lastBreakNode = null;
        parentOfIllegalTitleNode = null;
        illegalTitle = null;
        if (cur == null) cur = doc;
        DNode result = place(cur, e);
        lastCur = result;
        return result;
    }

    private DNode place(DNode cur, DElement e) {
        int id = e.tagId;
        if (!isHtmlDocument()) {
            // In XML a rejected child leaves the current node unchanged.
            return cur.appendDChild(e) != null ? (DNode)e : cur;
        }

        HackTable h = topHackTable();
        // A table part that is not inside a table of the moved content ends the moving, and
        // building goes back into the table.
        if (h != null && in(TABLE_PART, id) && !inInnerTable(cur, h)) {
            cur = closeHackTable(false);
        }

        // document structure
        switch (id) {
        case HTML: {
            DElement root = doc.getDocumentDElement();
            // Only the first html tag, met at document level, becomes the root; later ones merge
            // their attributes into it.
            if (root == null && cur == doc) {
                doc.appendDChild(e);
                return e;
            }
            if (root != null) root.copyAttrsFrom(e, false);
            return cur;
        }
        case HEAD: {
            DElement html = ensureHtml();
            DElement head = findChild(html, HEAD);
            // A head tag after the body or frameset has started is ignored.
            if (hasBody()) return cur;
            if (head == null) {
                // Inserted first so the head comes before anything html already holds.
                html.insertDChildBefore(e, html.first);
                return e;
            }
            return isBeforeBody(cur) ? head : cur;
        }
        case BODY: {
            DElement html = ensureHtml();
            DElement body = findChild(html, BODY);
            if (body == null && findChild(html, FRAMESET) == null) {
                html.appendDChild(e);
                return e;
            }
            if (body == null) return cur;
            body.copyAttrsFrom(e, false);
            return isBeforeBody(cur) ? body : cur;
        }
        case FRAMESET: {
            // A frameset inside a frameset is added below it like any element.
            if (idOf(cur) == FRAMESET) break;
            DElement html = ensureHtml();
            DElement body = findChild(html, BODY);
            if (findChild(html, FRAMESET) == null
                && (body == null || (body.getSynthetic() && body.first == null))) {
                if (body != null) html.removeDChild(body);
                html.appendDChild(e);
                return e;
            }
            return cur;
        }
        default:
            break;
        }

        // head or body
        if (isBeforeBody(cur)) {
            // Head content goes to the head until the body starts; anything else starts the body.
            if (in(HEAD_CONTENT, id) && !hasBody()) {
                cur = ensureHead();
            } else {
                cur = ensureBody();
                // In a frameset document, body content is dropped; building goes on at the root.
                if (cur == null) return doc.getDocumentDElement(); // frameset document: dropped
            }
        }

        if (id == TITLE && idOf(cur) != HEAD) {
            return captureIllegalTitle(cur, e);
        }
        if (id == NOSCRIPT && allowNoScript) {
            return cur; // content shown in place of the element
        }
        if (id == ISINDEX) {
            isIndexElements.addElement(e);
        }

        // misplaced table content
        h = topHackTable();
        // While content is moved out of a table, anything added at the table's parent goes just
        // before the table, keeping source order.
        if (h != null && cur == h.table.parent) {
            cur.insertDChildBefore(e, h.table);
            // A void element takes no content, so it never becomes current.
            return in(VOID, id) ? cur : (DNode)e;
        }
        if (in(TABLE_CONTEXT, idOf(cur)) && !in(TABLE_PART, id)) {
            if (id == FORM) {
                return cur; // left out of the tree; DOMBuilder puts it before its first control
            }
            // Scripts and styles stay where they are inside the table.
            if (id != SCRIPT && id != STYLE) {
                DElement table = nearestTable(cur);
                if (table != null && table.parent != null) {
                    table.parent.insertDChildBefore(e, table);
                    if (in(VOID, id)) return cur;
                    // Recorded so that a later table part brings building back to cur inside the
                    // table.
                    hackTables.addElement(new HackTable(table, cur));
                    return e;
                }
            }
        }

        // Optional end tags are closed before the element is added, so cur may move up.
        cur = closeImplied(cur, id);
        cur.appendDChild(e);
        return in(VOID, id) ? cur : (DNode)e;
    }

    /**
     * Adds a text node below the current node, or where the HTML rules put it; whitespace that
     * has no place in the tree is dropped.
     *
     * @return the new current node
     */
    DNode addChildNode(DNode cur, DTextNode tn) {
        if (cur == null) cur = doc;
        DNode result = placeText(cur, tn);
        lastCur = result;
        return result;
    }

    private DNode placeText(DNode cur, DTextNode tn) {
        lastBreakNode = null;
        if (!isHtmlDocument()) {
            if (cur != doc) cur.appendDChild(tn);
            return cur;
        }
        if (parentOfIllegalTitleNode != null) {
            if (illegalTitle != null) illegalTitle.appendDChild(tn);
            return cur;
        }
        boolean blank = tn.isEmpty();

        HackTable h = topHackTable();
        if (h != null && cur == h.table.parent) {
            // Blank text is dropped rather than moved before the table.
            if (!blank) cur.insertDChildBefore(tn, h.table);
            return cur;
        }
        if (isBeforeBody(cur)) {
            if (blank) return cur;
            cur = ensureBody();
            if (cur == null) return doc.getDocumentDElement();
        } else if (in(TABLE_CONTEXT, idOf(cur))) {
            if (blank) return cur;
            DElement table = nearestTable(cur);
            if (table != null && table.parent != null) {
                table.parent.insertDChildBefore(tn, table);
                hackTables.addElement(new HackTable(table, cur));
                // Returning the table's parent makes the following text go before the table too,
                // by the check above.
                return table.parent;
            }
        }
        cur.appendDChild(tn);
        int n = tn.text.length;
        // A trailing space is remembered for trimming at a cell end; preformatted text keeps it.
        if (!tn.isPre && n > 0 && tn.text[n - 1] == ' ') lastBreakNode = tn;
        return cur;
    }

    /**
     * A title outside the head: it goes to the head when the document has no title yet, else it
     * is dropped, and building goes on at cur.
     */
    private DNode captureIllegalTitle(DNode cur, DElement title) {
        parentOfIllegalTitleNode = cur;
        DElement head = ensureHead();
        // Only the first title is kept. For later ones illegalTitle stays null, so their text is
        // dropped.
        if (findChild(head, TITLE) == null) {
            head.appendDChild(title);
            illegalTitle = title;
        }
        return cur;
    }

    /** Ends the optional end tags that the start of an element with this id implies. */
    private DNode closeImplied(DNode cur, int id) {
        DNode n;
        // A table ends an open p only in strict mode.
        if (in(CLOSES_P, id) || (id == TABLE && DDocument.STRICT)) {
            n = findOpen(cur, P, null, true);
            if (n != null) cur = n.parent;
        }
        switch (id) {
        case A:
            n = findOpen(cur, A, null, true);
            if (n != null) cur = n.parent;
            break;
        case LI:
            n = findOpen(cur, LI, LIST, false);
            if (n != null) cur = n.parent;
            break;
        case DD:
        case DT:
            n = findOpen(cur, DD, DL_SET, false);
            DNode t = findOpen(cur, DT, DL_SET, false);
            // the nearer of the two
            if (n == null || (t != null && n.contains(t))) n = t;
            if (n != null) cur = n.parent;
            break;
        case OPTION:
            n = findOpen(cur, OPTION, SELECT_SET, false);
            if (n != null) cur = n.parent;
            break;
        case OPTGROUP:
            n = findOpen(cur, OPTGROUP, SELECT_ONLY_SET, false);
            // An optgroup also ends an open option.
            if (n == null) n = findOpen(cur, OPTION, SELECT_ONLY_SET, false);
            if (n != null) cur = n.parent;
            break;
        case TR:
            n = nearest(cur, ROW_PARENTS);
            if (n != null) cur = rowGroup(n);
            break;
        case TD:
        case TH:
            n = nearest(cur, CELL_PARENTS);
            if (n != null) {
                if (n.tagId != TR) {
                    // A cell with no open row gets an implied tr.
                    DElement row = doc.createElement(TR);
                    row.setSynthetic(true);
                    n = rowGroup(n);
                    n.appendDChild(row);
                    n = row;
                }
                cur = n;
            }
            break;
        case TBODY:
        case THEAD:
        case TFOOT:
        case CAPTION:
        case COLGROUP:
            n = nearest(cur, TABLE_ONLY);
            if (n != null) cur = n;
            break;
        case COL:
            n = nearest(cur, COL_PARENTS);
            if (n != null) cur = n;
            break;
        default:
            break;
        }
        return cur;
    }

    /**
     * The row group that rows go to in n: n itself, or for a table the tbody that HTML implies
     * (its start tag is optional), made when the table does not end in one already.
     */
    private DNode rowGroup(DNode n) {
        if (n.tagId != TABLE) return n;
        // Only a trailing implied tbody is reused, so rows given straight to the table share it
        // while an explicit tbody is not extended.
        if (idOf(n.last) == TBODY && ((DElement)n.last).getSynthetic()) return n.last;
        DElement body = synthetic(TBODY);
        n.appendDChild(body);
        return body;
    }

    /**
     * Looks up from cur for an open element with the id. The search stops at scope elements, at
     * the given containers and, if inlineOnly, at block elements.
     */
    private static DNode findOpen(DNode cur, int id, boolean[] containers, boolean inlineOnly) {
        // The search stops at the document, which is not a DElement.
        for (DNode n = cur; n instanceof DElement; n = n.parent) {
            int nid = n.tagId;
            if (nid == id) return n;
            if (in(SCOPE, nid) || (containers != null && in(containers, nid))
                || (inlineOnly && in(BLOCK, nid))) {
                return null;
            }
        }
        return null;
    }

    /** The nearest element at or above cur with one of the ids. */
    private static DNode nearest(DNode cur, int[] idList) {
        for (DNode n = cur; n instanceof DElement; n = n.parent) {
            for (int i = 0; i < idList.length; ++i) {
                if (n.tagId == idList[i]) return n;
            }
        }
        return null;
    }

    private static DElement nearestTable(DNode cur) {
        return (DElement)nearest(cur, TABLE_ONLY);
    }

    // ===================================================================
    //  Document structure
    // ===================================================================

    private static DElement findChild(DNode parent, int id) {
        if (parent == null) return null;
        for (DNode n = parent.first; n != null; n = n.next) {
            if (idOf(n) == id) return (DElement)n;
        }
        return null;
    }

    /** Whether cur is the document, the html element or the head. */
    private boolean isBeforeBody(DNode cur) {
        int id = idOf(cur);
        return cur == doc || id == HTML || id == HEAD;
    }

    private boolean hasBody() {
        DElement html = doc.getDocumentDElement();
        return findChild(html, BODY) != null || findChild(html, FRAMESET) != null;
    }

    private DElement synthetic(int id) {
        DElement e = doc.createElement(id);
        e.setSynthetic(true);
        return e;
    }

    private DElement ensureHtml() {
        DElement html = doc.getDocumentDElement();
        if (html == null) {
            html = synthetic(HTML);
            doc.appendDChild(html);
        }
        return html;
    }

    /** The head, made as the first child of html when missing. */
    private DElement ensureHead() {
        DElement html = ensureHtml();
        DElement head = findChild(html, HEAD);
        if (head == null) {
            head = synthetic(HEAD);
            html.insertDChildBefore(head, html.first);
        }
        return head;
    }

    /** The body, made when missing; null in a frameset document. */
    private DElement ensureBody() {
        DElement html = ensureHtml();
        DElement body = findChild(html, BODY);
        if (body == null) {
            if (findChild(html, FRAMESET) != null) return null;
            body = synthetic(BODY);
            html.appendDChild(body);
        }
        return body;
    }

    // ===================================================================
    //  Table content built before its table
    // ===================================================================

    private HackTable topHackTable() {
        int n = hackTables.size();
        return n == 0 ? null : (HackTable)hackTables.elementAt(n - 1);
    }

    /** Whether cur is inside an open table of the content moved before h's table. */
    private static boolean inInnerTable(DNode cur, HackTable h) {
        DNode boundary = h.table.parent;
        for (DNode n = cur; n != null && n != boundary; n = n.parent) {
            // Tables that an end tag already closed may still be ancestors of cur; they no longer
            // count.
            if (idOf(n) == TABLE && n != h.table && !h.closedTables.contains(n)) return true;
        }
        return false;
    }

    /**
     * Called once for each table end tag: tells whether it ends the table that content is being
     * moved out of, rather than a table inside that content (which is then noted as closed).
     */
    boolean hasHackTable() {
        HackTable h = topHackTable();
        if (h == null) return false;
        DNode boundary = h.table.parent;
        // It goes from lastCur, the current node after the last add.
        for (DNode n = lastCur; n != null && n != boundary; n = n.parent) {
            if (idOf(n) == TABLE && n != h.table && !h.closedTables.contains(n)) {
                h.closedTables.addElement(n);
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the moving of content out of a table.
     *
     * @param all whether to end it for every table, not just the innermost one
     * @return the table node to go on from
     */
    DNode closeHackTable(boolean all) {
        HackTable h = null;
        while (!hackTables.isEmpty()) {
            h = (HackTable)hackTables.lastElement();
            hackTables.removeElementAt(hackTables.size() - 1);
            // With all, the loop empties the stack and h ends as the outermost entry, so building
            // resumes in the outermost table.
            if (!all) break;
        }
        // With nothing to end, lastCur is returned unchanged.
        if (h != null) lastCur = h.resume;
        return lastCur;
    }

    // ===================================================================
    //  End tags
    // ===================================================================

    /**
     * Whether an end tag with this id may end the open element p on its way to the element it
     * closes: table cells and tables are ended only by table tags, lists, definition lists and
     * selects are not passed by the end tags of their items, and an end tag of an inline element
     * does not pass a block; an open option or option group is ended by the end tag of its
     * select.
     */
    boolean canCloseNodeWith(DNode p, int id) {
        if (!(p instanceof DElement)) return false;
        int pid = p.tagId;
        // Outside HTML, or for ids outside the tables, nothing restricts closing.
        if (!isHtmlDocument() || pid >= 96 || id >= 96 || id < 0) return true;
        switch (pid) {
        case BODY:
        case FRAMESET:
        case HEAD:
        case HTML:
        case TABLE:
            return false;
        case TD:
        case TH:
        case CAPTION:
            return id == TABLE || in(TABLE_PART, id);
        case TR:
            return id == TABLE || id == TBODY || id == THEAD || id == TFOOT;
        case TBODY:
        case THEAD:
        case TFOOT:
        case COLGROUP:
            return id == TABLE;
        case DL:
            if (id == DD || id == DT) return false;
            break;
        case SELECT:
            if (id == OPTION) return false;
            break;
        case OPTGROUP:
            if (id == OPTION) return false;
            // fall through: </select> ends the open group and option
        case OPTION:
            // An option or group is ended by the end tag of its select or of a block.
            return id == SELECT || in(BLOCK, id);
        default:
            if (in(LIST, pid) && id == LI) return false;
            break;
        }
        // An end tag of an inline element never passes an open block element.
        return !(in(BLOCK, pid) && !in(BLOCK, id));
    }

    /** Headings end one another, and so do the two cells and the three row groups. */
    boolean tagsAreSynonymous(DElement pe, int id) {
        int pid = pe.tagId;
        if (pid == id || !isHtmlDocument()) return false;
        if (pid >= 35 && pid <= 40) return id >= 35 && id <= 40;
        if (pid == TD || pid == TH) return id == TD || id == TH;
        if (pid == TBODY || pid == THEAD || pid == TFOOT) {
            return id == TBODY || id == THEAD || id == TFOOT;
        }
        return false;
    }

    /**
     * At a cell end tag: drops the trailing space of the text that ends the cell, so it does not
     * widen the cell.
     */
    void closeLastBreakNode() {
        DTextNode t = lastBreakNode;
        lastBreakNode = null;
        if (t == null) return;
        // Trimming applies only while t is the last node on the way up to the cell; any following
        // node, or a table in between, keeps the space.
        for (DNode c = t; c.parent != null; c = c.parent) {
            if (c.next != null) return;
            int pid = idOf(c.parent);
            if (pid == TD || pid == TH) {
                t.trimTrailingSpace();
                return;
            }
            if (pid == TABLE) return;
        }
    }

    /**
     * At a row end tag with the row current: drops the trailing space that ends each of its cells,
     * including cells ended without an end tag.
     */
    void onClosingTR(DNode tr) {
        lastBreakNode = null;
        for (DNode cell = tr.first; cell != null; cell = cell.next) {
            int id = idOf(cell);
            if (id != TD && id != TH) continue;
            DNode n = cell.last;
            while (n instanceof DElement && n.last != null && n.tagId != TABLE) n = n.last;
            if (n instanceof DTextNode && !((DTextNode)n).isPre) {
                ((DTextNode)n).trimTrailingSpace();
            }
        }
    }

    // ===================================================================
    //  Other
    // ===================================================================

    /**
     * Whether text added to cur may start with a space: only when inline content comes before it
     * in the same block.
     */
    boolean isFirstWhitespaceAllowed(DNode cur) {
        if (!(cur instanceof DElement)) return false;
        if (!isHtmlDocument()) return cur.last != null;
        DNode n = cur;
        DNode before = cur.last;
        for (;;) {
            for (DNode c = before; c != null; c = c.prev) {
                if (c instanceof DTextNode) {
                    if (((DTextNode)c).text.length != 0) return true;
                } else if (c instanceof DElement) {
                    int id = c.tagId;
                    if (in(HIDDEN, id)) continue;
                    // Hidden elements are skipped. The first visible node decides: text or inline
                    // allows a leading space, a block does not.
                    return !in(BLOCK, id);
                }
            }
            // The search climbs only through inline parents, looking at what comes before each of
            // them; a block parent or the top ends it.
            if (!(n instanceof DElement) || in(BLOCK, n.tagId) || n.parent == null) return false;
            before = n.prev;
            n = n.parent;
        }
    }

    /** With true, noscript elements are left out and their content is shown in their place. */
    void setAllowNoScript(boolean allow) {
        allowNoScript = allow;
    }

    /**
     * At the end of the document: moves the isindex elements found in the head to the start of
     * the body, where they are shown.
     */
    void moveIsIndexElements() {
        DElement html = doc.getDocumentDElement();
        DElement head = findChild(html, HEAD);
        DElement body = findChild(html, BODY);
        if (head != null && body != null) {
            DNode ref = body.first;
            for (int i = 0; i < isIndexElements.size(); ++i) {
                DElement e = (DElement)isIndexElements.elementAt(i);
                // ref stays fixed, so the moved elements keep their order before the body's
                // original first child. Elements no longer in the head stay where they are.
                if (head.contains(e)) body.insertDChildBefore(e, ref);
            }
        }
        // Cleared so that a second call moves nothing again.
        isIndexElements.removeAllElements();
    }
}
