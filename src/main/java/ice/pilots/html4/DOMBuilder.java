/*
 * Builds a DOM tree from the callbacks of an HTML/XML lexer. Attribute callbacks buffer name/value
 * pairs. The next startElement turns them into an element, which the HtmlDOMFixer places under the
 * current node, and endElement walks back up to close it. Character data collects in a shared text
 * buffer, has its whitespace normalized unless in preformatted mode, and is flushed as text nodes
 * before every tag and at document end. Namespace declarations live on two stacks bound to the
 * elements that declared them. Along the way it evaluates scripts through the pilot, adds style
 * sheets, loads external scripts and XML, switches encoding on meta data, and at endDocument
 * attaches deferred event-handler scripts.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.dombase.LexBase;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.alg.CharKit;
import ice.util.encoding.CharIO;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds mutable per-parse state driven by the lexer in order: startDocument first, then the
 * attributes of each tag before its startElement, and endDocument last.
 */
public final class DOMBuilder implements LexCallback {
    /**
     * Longest text node that addTextNode creates outside the whole-string elements; longer runs
     * are split into chunks of this size.
     */
    private static final int MAX_TEXTNODE_LEN = 8*1024;
    /**
     * Limits the title property change to at most one per parse; startDocument resets it.
     */
    private boolean titleEventFired;
    private DDocument doc;
    private ThePilot pilot;
    /**
     * Node under which parsing starts; it equals doc for a full page. When it differs, progress
     * events are suppressed.
     */
    private DNode startNode;
    /**
     * Node that receives the next child; null before startDocument and after endDocument. It is
     * replaced by the fixer's return value rather than only moving on plain appends.
     */
    private DNode curNode = null;
    private HtmlDOMFixer fixer;
    /**
     * Set once a charset has been applied, from documentCharset or a meta element, so later
     * charset declarations are ignored.
     */
    private boolean encodingChanged = false;
    /**
     * Cached content-length page info for progress messages, or "-1" when the pilot does not know
     * it.
     */
    private String totalLengthString = null;
    /**
     * True when the text written so far ends in a collapsed space, so the next text run adds no
     * leading space. It carries across textCharacters calls and tags.
     */
    private boolean spaceAdded = false;
    /**
     * Preformatted mode, in which text goes through appendPreText instead of whitespace
     * collapsing. Start tag id 66 sets it and its end tag clears it.
     */
    private boolean isPre = false;
    /**
     * True from start tag id 66 until the first preformatted character, so that a newline right
     * after the tag is dropped.
     */
    private boolean preJustStarted = false;
    /**
     * Set while inside tag id 82; text nodes created then keep their whitespace, as in
     * preformatted mode.
     */
    private boolean isTextArea = false;

    /**
     * Text of the last text node flushed inside tag id 94, parsed as embedded XML at its end tag.
     */
    private String xmlBody;
    /**
     * Text of the last text node flushed inside tag id 70 while scripts are not ignored; every end
     * tag id 70 clears it.
     */
    private String scriptBody = null;
    /**
     * Language of the most recently started script, used when its inline or external code is
     * evaluated.
     */
    private String scriptLanguage = null;
    /**
     * Parallel arrays that hold the attributes reported by elementAttribute until the next
     * startElement consumes them, with numAttrs as the count in use. attrNames and attrValues grow
     * by doubling in elementAttribute; attrIds is resized in startElement.
     */
    private int[] attrIds = new int[50];
    private String attrNames[] = new String[50];
    private String attrValues[] = new String[50];
    private int numAttrs = 0;
    /**
     * Set when an attribute of the pending tag has a prefix or a name starting with xml.
     * startElement then scans for namespace declarations and resolves prefixed attribute names.
     */
    private boolean isXmlnsPending = false;
    /**
     * Stacks of NSEntry for prefix and default-namespace declarations, innermost on top. Entries
     * are pushed with a null node and bound to the declaring element once it exists, which lets
     * closeNamespaces pop them when that element closes.
     */
    private Stack prefixDefs = new Stack();
    private Stack nsDefs = new Stack();
    /**
     * Namespace for unprefixed tags and attributes: the top of nsDefs, or the document's default
     * when that stack is empty.
     */
    private int defaultNamespace = Names.NS_GLOBAL;
    /**
     * Open tag id 32 element. While set, further tag id 32 start tags are ignored and tags 15, 47,
     * 71 and 82 are registered with it. Its end tag and endDocument clear it.
     */
    private DFormElement curHackForm;
    /**
     * Deferred script handlers, stored as flat triples of target, event name and script text,
     * which endDocument applies to matching elements.
     */
    private Vector eventScripts = new Vector();
    /**
     * Depth of open non-empty tag id 45 elements whose name does not start with e; any nonzero
     * depth makes shouldIgnoreScripts true.
     */
    private int iframeNesting;
    /**
     * When true, scripts are never collected or run.
     */
    boolean noJS = false;
    /**
     * Lexer line where the current script body began, passed on when the body is evaluated.
     */
    private int cdataStartLine;

    /**
     * Sets the load-single-only flag in the storm's shared data; builders created afterwards for a
     * pilot of that storm read it in their constructor.
     */
    public static void setLoadSingleOnly(StormBase sb) {
        StormData sdata = StormData.get(sb);
        sdata.setLoadSingleOnly(true);
    }

    /**
     * When true, external scripts and XML named by a src attribute are not fetched, yet the
     * attribute still suppresses the inline body.
     */
    boolean loadSingleOnly = false;

    /**
     * Builds the whole document, starting at the document node itself.
     */
    public DOMBuilder(DDocument doc, ThePilot pilot) {
        this(doc, doc, pilot);
    }

    /**
     * startNode lets parsing attach into an existing subtree. Without a pilot, load-single-only
     * stays false, no script is evaluated and no property events fire.
     */
    public DOMBuilder(DDocument doc, DNode startNode, ThePilot pilot) {
        this.doc = doc;
        this.startNode = startNode;
        this.pilot = pilot;
        if (pilot != null) {
            StormData st = StormData.get(pilot.getStorm());
            loadSingleOnly = st.getLoadSingleOnly();
        }
    }

    /**
     * Pilot-less builder, which parses without script evaluation or events.
     */
    public DOMBuilder(DDocument doc) {
        this(doc, doc, null);
    }

    /**
     * Lets the lexer abort; without a pilot the parse is never stopped.
     */
    public boolean isStopRequested() {
        if (this.pilot == null) return false;
        return this.pilot.isStopRequested();
    }

    /**
     * Fires contentLoadingProgress with the string "location bytesRead total", e.g. "page 4096 -1"
     * when content-length is unknown. Nothing fires for subtree builds, without a pilot, or when
     * the viewport has no location.
     */
    public void progress(int bytesRead, ProgressDetail pd) {
        if (startNode != doc) return;
        if (pilot == null) return;
        String loc = pilot.getPilotViewport().getLocation();
        if (loc == null) return;
        if (totalLengthString == null) {
            totalLengthString = pilot.getPageInfo("content-length");
            if (totalLengthString == null)
                totalLengthString = "-1";
        }
        pilot.firePropertyChange(
            "contentLoadingProgress",
            pd,
            loc + " " + bytesRead + " " + totalLengthString);
    }

    ///////////////////////////////////////////////////////////////
    // Implementation of LexCallback:
    ///////////////////////////////////////////////////////////////

    public void startDocument() {
        // Also runs again after an encoding switch through applyEncodingChange, so the resets here
        // must suit a fresh parse by the same builder.
        fixer = new HtmlDOMFixer(doc);
        numAttrs = 0;
        titleEventFired = false;
        curNode = startNode;
        // The namespace stacks are not cleared here; endDocument clears them.
        defaultNamespace = doc.defaultNamespace;
    }

    public void endDocument() {
        // Flushes text that trailed the last tag.
        if (textBufferPos > 0)
            addTextNode();
        curNode = null;
        curHackForm = null;
        // The fixer is dropped right after this call, so its final tree adjustment has to happen
        // here.
        fixer.moveIsIndexElements();
        fixer = null;
        prefixDefs.removeAllElements();
        nsDefs.removeAllElements();
        // Each triple comes from checkScriptEventHandler. The script becomes the value of the HTML
        // attribute named by the event; for example, for="btn" event="onclick" sets onclick on the
        // element with id btn. Triples whose target is not found are skipped.
        for (int i = 0; i < eventScripts.size(); i += 3) {
            String id = (String) eventScripts.elementAt(i);
            String event = (String) eventScripts.elementAt(i + 1);
            String script = (String) eventScripts.elementAt(i + 2);
            DNode n = null;
            if (!id.equals("document") && !id.equals("window"))
                n = (DNode) doc.getElementById(id);
            else {
                // <script event=onload... for='window'> is attached to document.body
                n = doc.getDBody();
            }
            if (n == null)
                continue;
            int attrId = doc.names.getAttrId(Names.NS_HTML, event);
            n.setDAttr(attrId, script, false);
        }
        eventScripts.removeAllElements();

        if (pilot != null) {
            pilot.moveToBodyTmpBodyEventHandlers();
        }

        // XSLT is applied only after the whole tree and the deferred handlers are in place.
        doc.applyXSLT();
    }

    public void documentCharset(String charset) {
        doc.setDefaultCharset(charset);
        // Marking the encoding as changed makes later meta charset declarations be ignored.
        encodingChanged = true;
    }

    public void cdataBody(char[] ch, int offset, int length) {
        // CDATA content is appended verbatim, with no whitespace processing.
        appendChars(ch, offset, length);
    }

    public void textCharacters(
        char[] ch,
        int text_start,
        int length) {
        // Preformatted text keeps its line structure; all other text has its whitespace collapsed.
        if (isPre) {
            appendPreText(ch, text_start, length);
        } else {
            appendDefaultText(ch, text_start, length);
        }
    }

    public void startElement(
        LexBase lex,
        char[] ch,
        int offset,
        int length,
        int prefixLength,
        boolean isEmpty) {

        /////////////////////////////////////////
        // Keep everything in try { ... }
        // so that parsing errors are only logged
        /////////////////////////////////////////

        try {

            /////////////////////////////////////////////////////////////
            // Before element / tag, always add pending text node.
            /////////////////////////////////////////////////////////////

            if (textBufferPos > 0)
                addTextNode();

            /////////////////////////////////////////////////////////////
            // Handle comment first because some code below assumes that
            // real element names are given.
            /////////////////////////////////////////////////////////////

            if (ch[offset] == '!') {
                // Comments and declarations start with '!'; they create no node and discard their
                // buffered attributes.
                numAttrs = 0;
                return;
            }
            
            /////////////////////////////////////////////////////////////
            // Handle processing instruction separately as well.
            /////////////////////////////////////////////////////////////

            if (ch[offset] == '?') {
                // Name of the processing instruction without its '?'. Only xml-stylesheet is acted
                // on, linking the sheet named by its buffered href, type and media
                // pseudo-attributes; other instructions are dropped.
                String s = new String(ch, offset + 1, length - 1);
                if (s.equalsIgnoreCase("xml-stylesheet")) {
                    String href = null,
                        type = null,
                        media = null;
                    for (int i = 0; i < numAttrs; ++i) {
                        if (attrNames[i].equals("href"))
                            href = attrValues[i];
                        else if (attrNames[i].equals("type"))
                            type = attrValues[i];
                        else if (attrNames[i].equals("media"))
                            media = attrValues[i];
                    }
                    if (href != null) {
                        doc.linkStyleSheet(href, type, media, null, doc);
                    }
                }
                numAttrs = 0;
                return;
            }

            /////////////////////////////////////////////////////////////
            // Handle namespace definitions first.
            /////////////////////////////////////////////////////////////

            if (isXmlnsPending) {
                // Each xmlns or xmlns:p attribute pushes an NSEntry with no node yet. The entry is
                // bound to the element after creation, or removed by dropPendingNamespaces if no
                // element is made.
                for (int i = 0; i < numAttrs; ++i) {
                    String qname = attrNames[i];
                    if (CharKit.startsWithIgnoreAsciiCase(
                        qname,
                        "xmlns")) {
                        String value = attrValues[i];
                        int namespaceId;
                        // An empty or "null" value falls back to NS_HTML in HTML-default documents
                        // and to NS_MSIE_PLANET otherwise.
                        if ("".equals(value) || "null".equals(value)) {
                            // For "default"
                            if ((doc.defaultNamespace == Names.NS_HTML))
                                namespaceId = Names.NS_HTML;
                            else
                                namespaceId = Names.NS_MSIE_PLANET;
                        } else
                            namespaceId = doc.names.getNamespace(value);
                        int p = qname.indexOf(':');
                        // A default declaration takes effect at once, so this very tag name is
                        // looked up in the new namespace.
                        if (p < 0) {
                            // New default namespace:
                            defaultNamespace = namespaceId;
                            NSEntry nse = new NSEntry(null, namespaceId, null);
                            nsDefs.push(nse);
                        } else {
                            // New prefix namespace:
                            String ns_prefix = qname.substring(p + 1);
                            NSEntry nse = new NSEntry(null, namespaceId, ns_prefix);
                            prefixDefs.push(nse);
                        }
                    }
                }
            }

            /////////////////////////////////////////////////////////////
            // Get current namespace for prefixed tags, like <a:table>:
            /////////////////////////////////////////////////////////////

            int nsId = defaultNamespace;

            if (prefixLength > 0) {
                String prefix = new String(ch, offset, prefixLength - 1); // 1 for trailing ':'
                // Inner declarations shadow outer ones. An unknown prefix drops the whole tag,
                // together with its namespace declarations.
                int i = getNamespaceFromPrefix(prefix);
                if (i < 0) {
                    // The prefix is not defined:
                    dropPendingNamespaces();
                    numAttrs = 0;
                    return;
                }
                nsId = i;
            }

            // Names starting with "itemtb" are upper-cased and looked up in namespace 5:
            if (length >= 8 && CharKit.startsWith(ch, offset, offset + length, "itemtb")) {
                // The name is upper-cased inside the lexer's buffer itself, so the tag lookup
                // below sees the upper-case form.
                CharKit.asciiToUpperCase(ch, offset, offset + length);
                nsId = Names.NS_MSIE_PLANET;
            }

            /////////////////////////////////////////////////////////////
            // Scan through the name of the element to
            // ensure that it's recognized and that we can ignore
            // all unrecognized elements in order to save memory:
            /////////////////////////////////////////////////////////////

            int id =
                doc.names.getTagId(
                    nsId,
                    ch,
                    offset + prefixLength,
                    length - prefixLength);
            // Unknown tags are dropped with their attributes; text inside them still flows into
            // the current node.
            if (id < 0) {
                dropPendingNamespaces();
                numAttrs = 0;
                return;
            }
            if (id == 14) {
                // Setting spaceAdded means the whitespace that follows this tag produces no
                // leading space.
                spaceAdded = true;
            }
            // While a tag id 32 element is open, another one is not created and its content is
            // added to whatever node is current.
            if (id == 32 && curHackForm != null) {
                dropPendingNamespaces();
                numAttrs = 0;
                return; // ignore nested forms
            }

            /////////////////////////////////////////////////////////////
            // Create the element:
            /////////////////////////////////////////////////////////////

            DElement e = doc.createElement(id);

            // Well, if the element was prefixed, then remember it:
            if (prefixLength > 0)
                e.qname = new String(ch, offset, length);

            /////////////////////////////////////////////////////////////
            // Set the attributes:
            /////////////////////////////////////////////////////////////

            if (numAttrs > attrIds.length) {
                // attrNames only grows by doubling, so sizing attrIds to its length keeps both
                // arrays equally long; for example, 60 attributes give 100 slots in each.
                attrIds = new int[attrNames.length]; // Notice attrNames!!!
            }

            if (isXmlnsPending) {
                // Now add reference to the element stack entries:
                isXmlnsPending = false;
                // Walking down from the top, entries still without a node are the ones pushed for
                // this tag; the first bound entry belongs to an outer element and stops the walk.
                for (int i = nsDefs.size() - 1; i >= 0; --i) {
                    NSEntry nse = (NSEntry) nsDefs.elementAt(i);
                    if (nse.node != null)
                        break;
                    nse.node = e;
                }
                for (int i = prefixDefs.size() - 1; i >= 0; --i) {
                    NSEntry nse = (NSEntry) prefixDefs.elementAt(i);
                    if (nse.node != null)
                        break;
                    nse.node = e;
                }

                // Map attr names to ids --- use prefix namespaces:
                Names names = doc.names;
                // Prefixed attribute names resolve through the prefix stack and fall back to
                // NS_GLOBAL for unknown prefixes; the full qualified name is still used as the
                // attribute name.
                for (int i = 0; i < numAttrs; ++i) {
                    String qname = attrNames[i];
                    int p = qname.indexOf(':');
                    if (p < 0) {
                        attrIds[i] = names.getAttrId(nsId, qname);
                    } else {
                        int attrNsId = Names.NS_GLOBAL;
                        String prefix = qname.substring(0, p);
                        int prefixNsId = getNamespaceFromPrefix(prefix);
                        if (prefixNsId >= 0)
                            attrNsId = prefixNsId;
                        attrIds[i] = names.getAttrId(attrNsId, qname);
                    }
                }
            } else {
                // Without declarations or prefixes, attributes belong to the element's own
                // namespace.
                for (int i = 0; i < numAttrs; ++i)
                    attrIds[i] = doc.names.getAttrId(nsId, attrNames[i]);
            }
            // setAttributes receives the shared arrays and the count; numAttrs is then reset for
            // the next tag.
            e.setAttributes(attrIds, attrValues, numAttrs);
            numAttrs = 0;

            // Add to the document tree:
            curNode = fixer.addChildNode(curNode, e);

            // An empty element is closed right away if it became the current node:
            if (isEmpty && curNode != null && curNode.getNameId() == id)
                curNode = curNode.getParentDNode();

            // If the element is not current, because it was closed as empty or the fixer placed it
            // elsewhere, the namespace entries bound to it and to nodes up to curNode are popped
            // now.
            if (curNode != e)
                closeNamespaces(e, curNode);

            switch(id) {

                    // Update document's base URL if needed:
                case 8 :
                    {
                        // Attribute 46 is resolved against the current base URL before it becomes
                        // the new base; attribute 108 sets the default target.
                        String href = e.getAttribute(46);
                        String target = e.getAttribute(108);
                        if (href != null)
                            doc.setBaseUrl(doc.resolveUrl(href));
                        if (target != null)
                            doc.setBaseTarget(target);
                    }
                    break;

                case 13 :
                    doc.validateBodyAttrs();
                    break;

                case 15:
                case 47:
                    // A shown widget, like an image, keeps the space that follows it.
                    if (!"hidden".equalsIgnoreCase(e.getAttribute("type")))
                        spaceAdded = false;
                    if (curHackForm != null) {
                        curHackForm.addHackElement(e);
                        if (curHackForm.getParentNode() == null
                                && e.getParentNode() != null)
                            e.getParentNode().insertBefore(curHackForm, e);
                    }
                    break;

                case 32 :
                    curHackForm = (DFormElement) e;
                    break;

                case 34 :
                    doc.isFrameset = true; // has no other effect
                    break;

                case 45 :
                    // A tag id 45 whose name starts with e or E is closed at once. Other non-empty
                    // ones raise iframeNesting, which checkClosing lowers at their end tag.
                    if (ch[offset] == 'e' || ch[offset] == 'E') {
                        if (curNode == e)
                            curNode = e.getParentDNode();
                    } else if (!isEmpty) {
                        iframeNesting++;
                    }
                    break;

                case 46 :
                    spaceAdded = false;
                    break;

                case 54 :
                    doc.handleLinkTag(e);
                    break;

                case 57 :
                    // A charset attribute is tried first. If applyEncodingChange restarts the
                    // document, this element is discarded with the rest of the tree.
                    String enc = e.getAttribute("charset");
                    if (enc != null && !encodingChanged) {
                        encodingChanged = true;
                        if (applyEncodingChange(enc, (Lex2) lex))
                            return; // switched to the new encoding
                    }
                    String equiv = e.getAttribute(49);
                    String cont = e.getAttribute(31);
                    // Without both attribute 49 and attribute 31 there is nothing more to do for
                    // this element.
                    if (equiv == null || cont == null) return;
                    int a;
                    if (equiv.equalsIgnoreCase("content-type")) {
                        // Example: content "text/html; charset=utf-8" finds charset at index 11
                        // and '=' at 18, giving "utf-8". The index must be above 0, so content
                        // that starts with charset is not used.
                        a = cont.toLowerCase().indexOf("charset");
                        if (a > 0 && !encodingChanged) {
                            encodingChanged = true;
                            a = cont.indexOf('=', a);
                            if (a > 0) {
                                cont = cont.substring(a + 1).trim();
                                if (applyEncodingChange(cont, (Lex2) lex))
                                    return; // switched to the new encoding
                            }
                        }
                    } else if (equiv.equalsIgnoreCase("set-cookie"))
                        doc.setCookie(cont);
                    break;

                case 66:
                    isPre = true;
                    preJustStarted = true;
                    break;

                case 70 :
                    // Scripts inside tags 58 or 59, inside iframeNesting or under noJS are still
                    // lexed as script CDATA below but never evaluated.
                    if (!shouldIgnoreScripts()) {
                        scriptLanguage = extractScriptLanguage(e);
                        boolean vbscript =
                            (scriptLanguage != null)
                            && (scriptLanguage.equalsIgnoreCase("vbscript"));
                        fixer.setAllowNoScript(vbscript);
                        // Load the script from its src="..." url:
                        if (isEmpty)
                            loadIfGivenExternalScript(e);
                    }
                    if (!isEmpty) {
                        // A self-closed script was handled above. For a script with a body, the
                        // src attribute is checked at its end tag instead, and the lexer reads the
                        // body as raw text whose start line is kept for evaluation.
                        cdataStartLine = lex.lineNumber;
                        lex.reqScriptCdata();
                    }
                    break;

                case 71 :
                    if (curHackForm != null) {
                        curHackForm.addHackElement(e);
                        if (curHackForm.getParentNode() == null
                                && e.getParentNode() != null)
                            e.getParentNode().insertBefore(curHackForm, e);
                    }
                    break;

                case 76 :
                    // The body is read as CDATA and becomes a style sheet when addTextNode flushes
                    // it.
                    lex.reqCdata();
                    break;

                case 82:
                    // The body is read as CDATA, and isTextArea makes its text node keep
                    // whitespace.
                    lex.reqTextareaCdata();
                    isTextArea = true;
                    if (curHackForm != null) {
                        curHackForm.addHackElement(e);
                        if (curHackForm.getParentNode() == null
                                && e.getParentNode() != null)
                            e.getParentNode().insertBefore(curHackForm, e);
                    }
                    break;

                case 94:
                    // A self-closed tag id 94 can only reference external XML; otherwise the lexer
                    // collects the embedded XML for endElement.
                    if (isEmpty)
                        loadIfGivenExternalXML((DXmlElement) e);
                    else
                        lex.reqEmbeddedXml();
                    break;

                default:
                    break;
            }
            
        }  // end of try { ... }
        catch (Throwable t) {  // nonfatal errors shouldn't stop the parsing
            // Any Throwable, Errors included, is logged, and parsing continues with the next
            // callback.
            Debug.ex(t);
        }
    }

    /**
     * Asks the lexer to switch to enc. If it accepts, the tree built so far is cleared, the
     * charset recorded, and the builder reset through startDocument so parsing starts over. If the
     * lexer declines, it returns false and changes nothing.
     */
    private boolean applyEncodingChange(String enc, Lex2 lex) {
        if (lex.applyEncodingChange(enc)) {
            //restart document from scratch => easiest to track:
            doc.clear();
            doc.setUnresolvedCharset(enc);
            doc.setDefaultCharset(enc);
            startDocument();
            return true;
        } else
            return false;
    }

    public void elementAttribute(
        char[] ch,
        int nameOffset,
        int nameLength,
        int prefixLength,
        int valueOffset,
        int valueLength) {
        // A prefix or a name starting with xml may declare or use a namespace, so startElement has
        // to scan for declarations.
        if (prefixLength > 0) {
            isXmlnsPending = true;
        } else {
            if (CharKit.startsWithIgnoreAsciiCase(
                ch,
                nameOffset,
                nameOffset + nameLength,
                "xml")) {
                isXmlnsPending = true;
            }
        }
        String name, value;
        // A value-less attribute is recognized by nameOffset being equal to valueOffset.
        name = new String(ch, nameOffset, nameLength);
        if (nameOffset != valueOffset) {
            // Attr value present:
            value = new String(ch, valueOffset, valueLength);
        } else {
            // Value not present:
            if ((defaultNamespace == Names.NS_HTML) && prefixLength == 0) {
                // HTML attributes without a value take their name as value:
                if (name.equalsIgnoreCase("value")) {
                    // <INPUT value> is ignored
                    return;
                }
                // Example: <input checked> stores checked="checked". Outside the HTML default
                // namespace, or with a prefix, the value is empty.
                value = name;
            } else
                value = "";
        }

        // Re-encode URL attribute values:
        switch (doc.names.getAttrId(Names.NS_HTML, name)) {
            // For these attribute ids the value is re-encoded. Its bytes in the document charset,
            // or in the platform default when none is set, are decoded with
            // ice.pilots.html4.defaultUrlEncoding, which defaults to CharIO's default encoding.
            case 5 :
            case 9 :
            case 11 :
            case 20 :
            case 22 :
            case 25 :
            case 33 :
            case 46 :
            case 56 :
            case 87 :
            case 102 :
            case 112 :
                {
                    String _encoding = null;
                    String _defaultEncoding = doc.getDefaultCharset();
                    try {
                        // _encoding is assigned only after getBytes succeeds, so a null _encoding
                        // in the messages below means the document charset was the unsupported
                        // one.
                        value =
                            new String(
                                (_defaultEncoding != null) ? value.getBytes(_defaultEncoding) : value.getBytes(),
                                _encoding =
                                    Defs.property("ice.pilots.html4.defaultUrlEncoding", CharIO.getDefaultEncoding()));
                    } catch (UnsupportedEncodingException exception) {
                        // In case the encoding is not supported, revert to the system default encoding:
                        Debug.trace(
                            "Unsupported encoding: "
                                + ((_encoding == null) ? _defaultEncoding : _encoding)
                                + "\r\n"
                                + "Revert to system's default encoding: "
                                + CharIO.getDefaultEncoding());
                        try {
                            value = new String(value.getBytes(), CharIO.getDefaultEncoding());
                        } catch (UnsupportedEncodingException exception_) {
                            Debug.ex(exception_);
                        }
                    } catch (RuntimeException rtException) {
                        // Only UnsupportedOperationException, matched by class name, is handled
                        // like an unsupported encoding; other runtime exceptions propagate to the
                        // caller.
                        String className = rtException.getClass().getName();

                        if (className.equals("java.lang.UnsupportedOperationException")) {
                            Debug.trace(
                                "UnsupportedOperationException because of unsupported encoding: "
                                    + ((_encoding == null) ? _defaultEncoding : _encoding)
                                    + "\r\n "
                                    + "Revert to system's default encoding: "
                                    + CharIO.getDefaultEncoding());

                            // In case the encoding is not supported, revert to the system default encoding:
                            try {
                                value = new String(value.getBytes(), CharIO.getDefaultEncoding());
                            } catch (UnsupportedEncodingException exception_) {
                                Debug.ex(exception_);
                            }
                        } else
                            throw rtException;
                    }
                }
            // The URL cases fall through to here after re-encoding.
            default :
                break;
        }

        // Add the values:
        int capacity = attrNames.length;
        // Example: the 51st attribute finds all 50 slots full, so both arrays double to 100;
        // attrIds follows in startElement.
        if (numAttrs == capacity) {
            // Reallocate arrays:
            String[] tmp = new String[capacity * 2];
            System.arraycopy(attrNames, 0, tmp, 0, capacity);
            attrNames = tmp;
            tmp = new String[capacity * 2];
            System.arraycopy(attrValues, 0, tmp, 0, capacity);
            attrValues = tmp;
        }
        attrNames[numAttrs] = name;
        attrValues[numAttrs] = value;
        ++numAttrs;
    }

    public void endElement(
        LexBase lex,
        char[] ch,
        int offset,
        int length,
        int prefixLength) {

        // Flushes pending text, applies per-tag close actions, closes the nearest matching open
        // element, and only then runs an inline script, so the script runs with curNode back at
        // the script's parent. End tags with an unknown prefix or name are ignored.
        if (textBufferPos > 0)
            addTextNode();

        /////////////////////////////////////////////////////////////
        // Get current namespace for given prefix, or abort if
        // the prefix is not known:
        /////////////////////////////////////////////////////////////

        int nsId = defaultNamespace;

        if (prefixLength > 0) {
            String prefix = new String(ch, offset, prefixLength - 1); // 1 for trailing ':'
            int i = getNamespaceFromPrefix(prefix);
            if (i < 0) {
                // The prefix is not defined:
                return;
            }
            nsId = i;
        }

        int id =
            doc.names.getTagId(nsId, ch, offset + prefixLength, length - prefixLength);
        // When the fixer has recorded a misplaced title, its end tag is consumed here without
        // closing anything, and no title event fires.
        if (id == 86 && fixer.parentOfIllegalTitleNode != null) {
            fixer.parentOfIllegalTitleNode = null;
            return;
        }
        if (id < 0) {
            // Unknown element; just skip:
            return;
        }

        ///////////////////////////////////////////////////////////////////
        // Element-specific handling of the close tag:
        ///////////////////////////////////////////////////////////////////

        String cdata_txt = null;
        DElement script_elem = null;
        DElement iframeToLoad = null;
        switch (id) {
            case 5:
                // Closing tag id 5 marks the applet loaded and notifies the document of the
                // change.
                if (curNode != null && curNode instanceof DAppletElement) {
                    DAppletElement a = (DAppletElement) curNode;
                    a.setLoaded();
                    doc.mutate();
                }
                break;

            case 32:
                curHackForm = null;
                break;

            case 43:
                // In HTML-default documents this end tag is ignored entirely and closes nothing.
                if (doc.defaultNamespace == Names.NS_HTML) {
                    return;
                }
                break;

            case 45:
                iframeToLoad = (DElement)curNode;
                break;

            case 66:
                isPre = false;
                break;

            case 70 :
                // The body was stored by addTextNode and is taken only if the current node is
                // still a tag id 70 element.
                if (!shouldIgnoreScripts()) {
                    if (curNode != null && curNode.tagId == 70) {
                        script_elem = (DElement) curNode;
                        cdata_txt = scriptBody;
                    }
                }
                //
                // Always clear any collected text:
                //
                scriptBody = null;
                break;

            case 79 :
                // Closing the hack table decides the new current node before the regular closing
                // below.
                if (fixer.hasHackTable()) {
                    curNode = fixer.closeHackTable(false);
                }
                break;

            case 81 :
                fixer.closeLastBreakNode();
                break;

            case 82 :
                isTextArea = false;
                break;

            case 86 :
                // Fire title event:
                if (pilot != null && !titleEventFired) {
                    pilot.firePropertyChange(
                        "title",
                        null,
                        doc.getTitle());
                    titleEventFired = true;
                }
                break;

            case 87 :
                // The fixer's row-closing hook runs only when tag id 87 is the current node.
                if (curNode.getNameId() == 87) {
                    fixer.onClosingTR(curNode);
                }
                break;

            case 94:
                if (curNode != null && curNode.tagId == 94) {
                    DXmlElement e = (DXmlElement) curNode;
                    // A src reference takes precedence over embedded content. The body is parsed
                    // only when no src attribute exists, and a failed parse leaves the element
                    // without a generated document.
                    if (!loadIfGivenExternalXML(e))
                        if (xmlBody != null) {
                            DDocument genDoc = doc.getDom().parseEmbeddedDocumentFromString(xmlBody);
                            if (genDoc != null) {
                                e.setGeneratedDocument(genDoc);
                            }
                        }
                }
                // Cleared so that a later tag id 94 cannot reuse this body.
                xmlBody = null;
                break;

            default:
                break;
        }

        ///////////////////////////////////////////////////////////////////
        // Close the matching open element, trying non-synthetic
        // elements first:
        ///////////////////////////////////////////////////////////////////

        DNode p = checkClosing(true, id);
        // Non-synthetic matches are preferred; the second pass also accepts synthetic elements.
        if (p == null)
            checkClosing(false, id);

        ///////////////////////////////////////////////////////////////////
        // Run the inline script content:
        ///////////////////////////////////////////////////////////////////

        if (script_elem != null && pilot != null && !loadIfGivenExternalScript(script_elem) && cdata_txt != null) {
            String script = cleanupScript(cdata_txt);
            if (!checkScriptEventHandler(script_elem, script)) {
                String src = doc.getBaseUrl();
                // The base URL serves as the script's source name and cdataStartLine as its first
                // line.
                pilot.doScriptEval(scriptLanguage, script, src, cdataStartLine);
            }
        }
    }

    /**
     * Returns true whenever attribute 102 or, failing that, attribute 90 is present. This holds
     * even if the URL cannot be resolved, loadSingleOnly blocks fetching, or the load fails;
     * callers take true to mean the inline body must not be parsed.
     */
    private boolean loadIfGivenExternalXML(DXmlElement e) {
        String str = null;
        String src = e.getAttribute(102);
        if (src==null) {
        	src = e.getAttribute(90);
        }
        if (src != null) {
            String srcUrl = doc.resolveUrl(src);
            if (srcUrl != null) {
                DDocument genDoc = null;

                if (!loadSingleOnly) {
                    if (Debug.trace) Debug.trace("External XML: url=" + srcUrl);

                    try {
                        // The reader is closed in finally even when parsing throws. IOExceptions
                        // are only logged and leave the element without a generated document.
                        Reader reader = doc.openUrlReader(srcUrl);
                        try {
                            genDoc =
                                doc.getDom().parseEmbeddedDocumentFromReader(
                                    reader);
                        } finally {
                            reader.close();
                        }
                    } catch (IOException ex) {
                        if (Debug.ex)
                            Debug.ex(ex);
                    }

                    if (genDoc != null)
                        e.setGeneratedDocument(genDoc);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches and evaluates the script named by attribute 102, reporting its URL as source and 0
     * as first line. Returns true whenever the attribute exists, whatever loadSingleOnly,
     * resolution or loading do; a script with for and event attributes is deferred instead of run.
     */
    private boolean loadIfGivenExternalScript(DElement e) {
        String src;
        if ((src = e.getAttribute(102)) != null) {
            if (!loadSingleOnly) {
                String srcUrl = doc.resolveUrl(src);
                if (srcUrl != null) {
                    if (Debug.trace) Debug.trace("External script: url=" + srcUrl);
                    String script = loadDataOrNull(srcUrl);
                    if (script != null
                        && pilot != null
                        && !checkScriptEventHandler(e, script)) {
                        pilot.doScriptEval(
                            scriptLanguage,
                            script,
                            srcUrl.toString(),
                            0 /*startingLine*/
                        );
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Attribute 54 picks the language. A missing or empty value, or exactly "language" or
     * "liveScript" (case-sensitive), defaults to ECMAScript.
     */
    static String extractScriptLanguage(DElement e) {
        String s = e.getAttribute(54);
        if (s == null
            || s.length() == 0
            || s.equals("language")
            || s.equals("liveScript"))
            s = "ECMAScript";
        return s;
    }

    /**
     * Drops a trailing --> comment closer. The trim only serves the check: without the closer the
     * original text comes back untouched, e.g. "  a();\n" stays as is, while "  a(); -->\n"
     * becomes "a(); ".
     */
    static String cleanupScript(String script) {
        String s = script.trim();
        if (s.endsWith("-->"))
            script = s.substring(0, s.length() - "-->".length());
        return script;
    }

    /**
     * Attributes 120 and 41 serve as event and target. Only when both are present is the script
     * queued as a triple and true returned, so the caller does not evaluate it.
     */
    private boolean checkScriptEventHandler(
        DElement e,
        String script) {
        String scriptEvent = e.getAttribute(120);
        String scriptFor = e.getAttribute(41);

        if (scriptFor != null && scriptEvent != null) {
            // Deferred until endDocument():
            eventScripts.addElement(scriptFor);
            eventScripts.addElement(scriptEvent);
            eventScripts.addElement(script);
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////
    // Other private stuff:
    ///////////////////////////////////////////////////////////////

    DNode checkClosing(boolean leaveOutSynthetic, int id) {
        // Walks from curNode towards the root for an element with this tag id or a synonym the
        // fixer accepts. On a match, curNode becomes the match's parent, the namespace entries of
        // the closed nodes are popped, and the match is returned. It returns null, with curNode
        // unchanged, when nothing matches or when an element the fixer may not close implicitly
        // comes first.
        DNode p;
        // Walk up from the current node looking for the element to close:
        for (p = curNode; p != null; p = p.getParentDNode()) {
            if (p instanceof DElement) {

                DElement pe = (DElement) p;

                // In the first pass, synthetic elements are passed over: they are neither closed
                // nor checked for blocking.
                if (leaveOutSynthetic
                    && pe.getSynthetic())
                    continue;

                if (pe.tagId == id || fixer.tagsAreSynonymous(pe, id)) {
                    DNode temp = curNode;

                    // Align curNode to the parent node:
                    curNode = pe.getParentDNode();
                    // The namespace entries of the match and of all implicitly closed descendants
                    // are popped with them.
                    closeNamespaces(temp, curNode);

                    // Lowered only when a tag id 45 end tag closes an element, and never below 0.
                    if (id == 45 && iframeNesting != 0)
                        iframeNesting--;

                    return p;
                }

                // Another open element is in the way and may not be implicitly closed:
                if (!fixer.canCloseNodeWith(p, id))
                    return null;
            }
        }

        // Reached only with p null, meaning nothing matched.
        return p;
    }

    /**
     * Takes the pending text as a string and empties the buffer without creating a text node.
     */
    String removeBufferedChars() {
        String removedText = new String(textBuffer, 0, textBufferPos);
        textBufferPos = 0;
        return removedText;
    }

    ///////////////////////////////////////////////////////////////
    // Text handling:
    ///////////////////////////////////////////////////////////////

    //
    // Long text is split into text nodes of at most MAX_TEXTNODE_LEN chars,
    // except inside elements whose text is read as a single string.
    //
    private final void addTextNode() {
        // Example: 20000 buffered chars give 20000/8192 = 2 nodes plus 1 for the remainder of
        // 3616, so nodes of 8192, 8192 and 3616 chars. Each chunk goes through the fixer, which
        // may change curNode between chunks.
        DTextNode tn = null;
        // The check uses curNode, the parent the text is about to join. For tags 70, 76 and 94 the
        // single node made here is what the code below reads back.
        if ((textBufferPos>MAX_TEXTNODE_LEN) && (curNode.tagId  != 70) && (curNode.tagId  != 76) && (curNode.tagId  != 86) && (curNode.tagId  != 57) && (curNode.tagId  != 63) && (curNode.tagId  != 47) && (curNode.tagId  != 15) && (curNode.tagId  != 82) && (curNode.tagId  != 94)) {
            int numNodes =  (textBufferPos/MAX_TEXTNODE_LEN);
            if (textBufferPos % MAX_TEXTNODE_LEN > 0) numNodes++;
            int textBufferOffset = 0;
            int remainingLen = textBufferPos;
            int textNodeLen = 0;
            for (int i = 0; i < numNodes; i++) {
               if (remainingLen < MAX_TEXTNODE_LEN) textNodeLen=remainingLen;
               else textNodeLen=MAX_TEXTNODE_LEN;
               tn = doc.createDTextNode(
                  textBuffer,
                  textBufferOffset,
                  textNodeLen,
                  isPre || isTextArea);
               curNode = fixer.addChildNode(curNode, tn);
               textBufferOffset+=textNodeLen;
               remainingLen-=textNodeLen;
            }
        } else {
           tn = doc.createDTextNode(
                  textBuffer,
                  0,
                  textBufferPos,
                  isPre || isTextArea);
        
           curNode = fixer.addChildNode(curNode, tn);
           if (curNode instanceof DTextAreaElement) {
              ((DTextAreaElement)curNode).getValue();
           }
        }
        // The buffer is emptied before the style sheet or script handling, which reads the node
        // rather than the buffer.
        textBufferPos = 0;

        // tn is the last node created. After a split only that node would be read here, but
        // splitting never happens for tags 70, 76 and 94.
        if (curNode instanceof DElement) {
            DElement e = (DElement) curNode;
            if (e.tagId  == 76) {
                // Apply stylesheet:
                try {
                    DStyleSheet ss = doc.getDom().createDStyleSheet(doc.defaultNamespace, e, null, null);
                    CSSBuilder b = new CSSBuilder(doc);
                    // The style text is parsed against the base URL for relative references, and
                    // the sheet is added to the document; I/O errors are only logged.
                    b.build(ss, new CharArrayReader(tn.text), doc.getBaseUrl());
                    doc.addStyleSheet(ss);
                } catch (IOException ex) {
                    if (Debug.ex)
                        Debug.ex(ex);
                }
            } else if (e.tagId  == 70) {
                if (!shouldIgnoreScripts()) {
                    // Kept for endElement, which evaluates it after the script element is closed.
                    scriptBody = tn.getNodeValue();
                }
            } else if (e.tagId  == 94) {
                xmlBody = tn.getNodeValue();
            }
        }
    }

    /**
     * Shared pending-text buffer in which textBufferPos chars are valid. It is flushed to text
     * nodes before each tag and at endDocument.
     */
    private char[] textBuffer = new char[2048];
    private int textBufferPos = 0;

    /**
     * Grows the buffer to fit add_size more chars, doubling it or taking exactly the need if
     * doubling falls short. Example: 2048 slots with 2000 used and 100 added become 4096; with
     * 5000 added they become 7000.
     */
    private void ensureTextBufferAppend(int add_size) {
        int new_pos = textBufferPos + add_size;
        int capacity = textBuffer.length;
        if (new_pos > capacity) {

            // Double the size if possible to avoid
            // memory fragmentation:
            capacity *= 2;
            if (new_pos > capacity)
                capacity = new_pos;
            char[] tmp = new char[capacity];
            if (textBufferPos != 0)
                System.arraycopy(textBuffer, 0, tmp, 0, textBufferPos);
            textBuffer = tmp;
        }
    }

    private void appendChars(char[] buf, int offset, int length) {
        // Copies chars verbatim; CDATA bodies take this path.
        ensureTextBufferAppend(length);
        System.arraycopy(buf, offset, textBuffer, textBufferPos, length);
        textBufferPos += length;

    }

    /**
     * Normalizes line breaks and tabs in place while appending. The output never exceeds the input
     * length, so the capacity reserved up front suffices. Example: "\r\nab\tc" right after the
     * preformatted tag becomes "ab c": the pair collapses to one newline, which is dropped as the
     * first character.
     */
    private void appendPreText(char[] buf, int offset, int length) {

        // Ensure capacity:

        ensureTextBufferAppend(length);

        /////////////////////////////////////////////////////////
        // \r\n and \n\r are converted to \n, \r and \f are
        // converted to \n, \t to a space.
        /////////////////////////////////////////////////////////

        int src_pos = offset, dest_pos = textBufferPos;

        while (src_pos < offset + length) {
            char c = buf[src_pos];
            if (c == '\f') {
                // Convert to \n:
                c = '\n';
            } else if (c == '\n') {
                // \n\r ==> \n
                if (src_pos < offset + length - 1
                    && buf[src_pos + 1] == '\r') {
                    ++src_pos;
                }
            } else if (c == '\r') {
                // \r\n ==> \n
                if (src_pos < offset + length - 1
                    && buf[src_pos + 1] == '\n') {
                    ++src_pos;
                }
                // \r ==> \n
                c = '\n';
            } else if (c == '\t') {
                // Convert to space
                c = ' ';
            }
            // The partner of a line-break pair was skipped above; this steps past the current
            // char.
            ++src_pos;
            // Remove 1st '\n' in PRE:
            if (!preJustStarted
                || dest_pos != textBufferPos
                || c != '\n')
                textBuffer[dest_pos++] = c;
            // Cleared after the first character whatever it is, so only a newline that comes
            // immediately is dropped.
            preJustStarted = false;
        }

        textBufferPos = dest_pos;
    }

    /**
     * Collapses each whitespace run to one space and carries state across calls through
     * spaceAdded. Example with spaceAdded false: "  a  b " becomes " a b " and leaves spaceAdded
     * true, so a following "  c" adds just "c".
     */
    private void appendDefaultText(char[] buf, int offset, int length) {

        /////////////////////////////////////////////////////////
        // In DEFAULT mode, all whitespace is collapsed into
        // single spaces.
        /////////////////////////////////////////////////////////

        // Ensure capacity:

        ensureTextBufferAppend(length);

        char[] dest = textBuffer;
        char c    = 0;
        int src_pos   = offset;
        int dest_pos  = textBufferPos;
        int end       = offset + length;

        /////////////////////////////////////////////////////////
        // First write leading space:
        /////////////////////////////////////////////////////////

        // Get past the whitespace
        while (src_pos != end && isWhiteSpace(c = buf[src_pos]))
            src_pos++;
        // Leading whitespace gives one space, unless the previous text already ended in one. A
        // start tag with id 14 sets spaceAdded and one with id 15, 46 or 47 clears it.
        if (src_pos != offset && !spaceAdded) {
            // The fixer may refuse a leading space for the current node; spaceAdded is set either
            // way, so the run is consumed.
            if (fixer.isFirstWhitespaceAllowed(curNode))
                dest[dest_pos++] = ' ';
            spaceAdded = true;
        }

        // All-whitespace input writes at most the one leading space and leaves spaceAdded as set
        // above.
        if (src_pos != end) {

            // c still holds the first non-white char found by the skip loop.
            dest[dest_pos++] = c;
            src_pos++;

            /////////////////////////////////////////////////////////
            // Filter through the remaining characters:
            /////////////////////////////////////////////////////////

            boolean inside_word = true;
            for (; src_pos != end; src_pos++) {
                c = buf[src_pos];
                if (inside_word) {
                    // Inside a word -- just collapse whitespace to single space:
                    if (isWhiteSpace(c)) {
                        inside_word = false;
                        c = ' ';
                    }
                    dest[dest_pos++] = c;
                } else {
                    // Outside a word -- just write non-white-space chars:
                    if (!isWhiteSpace(c)) {
                        dest[dest_pos++] = c;
                        inside_word = true;
                    }
                }
            }

            /////////////////////////////////////////////////////////
            // Remember whether the text ended inside or outside a word:
            /////////////////////////////////////////////////////////

            spaceAdded = !inside_word;
        }
        textBufferPos = dest_pos;
    }

    private static boolean isWhiteSpace(int c) {
        // NUL counts as whitespace, along with space, tab, LF, CR and FF.
        return (
            c == ' '
                || c == '\t'
                || c == '\n'
                || c == '\r'
                || c == '\f'
                || c == 0);
    }

    /**
     * Reads the whole resource into a buffer that doubles when full; e.g. 5000 chars pass through
     * 2048 and 4096 slots to 8192. Any Throwable, including one from opening the URL, is logged
     * and yields null.
     */
    private String loadDataOrNull(String url) {
        try {
            Reader reader = doc.openUrlReader(url);
            try {
                int pos = 0;
                char[] buffer = new char[2048];
                while (true) {
                    int r = reader.read(buffer, pos, buffer.length - pos);
                    if (r < 0) {
                        return new String(buffer, 0, pos);
                    }
                    pos += r;
                    if (pos == buffer.length) {
                        char[] tmp = new char[pos * 2];
                        System.arraycopy(buffer, 0, tmp, 0, pos);
                        buffer = tmp;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Throwable ex) {
            if (Debug.ex)
                Debug.ex(ex);
            return null;
        }
    }

    /**
     * One namespace declaration. node is the declaring element and stays null until startElement
     * binds it; prefix is null for a default-namespace declaration.
     */
    static class NSEntry {
        DNode node;
        int nsId;
        String prefix;
        NSEntry(DNode n, int ns, String pr) {
            this.node = n;
            this.nsId = ns;
            this.prefix = pr;
        }
    }

    /**
     * Pops the namespace entries bound to child and to each ancestor below parent, then recomputes
     * defaultNamespace from what remains. It relies on the stacks being ordered like the open
     * elements, so each node's entries sit on top when it closes.
     */
    private final void closeNamespaces(DNode child, DNode parent) {
        for (;
            child != null && child != parent;
            child = child.getParentDNode()) {

            // Close all prefix definitions made on "child":
            for (;;) {
                if (prefixDefs.empty())
                    break;
                NSEntry nse = (NSEntry) prefixDefs.peek();
                if (nse.node != child)
                    break;
                prefixDefs.pop();
            }

            // Close all default namespaces made on "child":
            for (;;) {
                if (nsDefs.empty())
                    break;
                NSEntry nse = (NSEntry) nsDefs.peek();
                if (nse.node != child)
                    break;
                nsDefs.pop();
            }
        }

        // Determine next default namespace:
        if (nsDefs.empty()) {
            defaultNamespace = doc.defaultNamespace;
        } else {
            NSEntry nse = (NSEntry) nsDefs.peek();
            defaultNamespace = nse.nsId;
        }
    }

    /**
     * Removes namespace entries pushed for an element that is not created, and restores the
     * default namespace.
     */
    private void dropPendingNamespaces() {
        // Entries without a node were pushed for the tag now being dropped; bound entries belong
        // to open elements and stay.
        if (!isXmlnsPending)
            return;
        isXmlnsPending = false;
        while (!nsDefs.empty() && ((NSEntry) nsDefs.peek()).node == null)
            nsDefs.pop();
        while (!prefixDefs.empty() && ((NSEntry) prefixDefs.peek()).node == null)
            prefixDefs.pop();
        if (nsDefs.empty())
            defaultNamespace = doc.defaultNamespace;
        else
            defaultNamespace = ((NSEntry) nsDefs.peek()).nsId;
    }

    /**
     * The prefix xmlns maps to namespace 2. Searching from the top lets inner declarations shadow
     * outer ones, and -1 means the prefix is undefined.
     */
    private final int getNamespaceFromPrefix(String prefix) {
        // Handle common namespace prefix:
        if ("xmlns".equals(prefix)) {
            return 2;
        }

        // Lookup in known prefixes:
        for (int i = prefixDefs.size() - 1; i >= 0; --i) {
            NSEntry nse = (NSEntry) prefixDefs.elementAt(i);
            if (nse.prefix.equals(prefix)) {
                return nse.nsId;
            }
        }

        // Not found:
        return -1;
    }

    boolean shouldIgnoreScripts() {
        // Scripts are ignored under noJS, when the current node has tag id 58 or 59, or while
        // iframeNesting is nonzero. With no current node, only noJS counts.
        if (noJS) {
            return true;
        }
        boolean result = false;
        if (curNode != null) {
            int id = curNode.tagId ;
            if (id == 58 || id == 59 || iframeNesting != 0)
                result = true;
        }
        return result;
    }
}
