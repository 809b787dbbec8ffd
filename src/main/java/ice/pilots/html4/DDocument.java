/*
 * Implements the document node of an HTML or XML DOM tree, serving both the W3C DOM interfaces and
 * a script-facing table of dynamic properties and methods. The document holds at most one root
 * element; attaching or detaching it fires a mutation event and bumps a counter that other code
 * can read to detect tree changes. Events are dispatched in order: a capture pass from the
 * outermost ancestor that has listeners, a bubbling pass that also runs inline handler attributes,
 * the pilot's persistent listeners, and finally the pilot's default handler. After parsing, a tree
 * walk evaluates scripts, builds inline and linked style sheets and may run an XSLT transform that
 * replaces the tree. Scripts reach the document through toDynamicId, which maps a name to a
 * positive field id or a negative method id that private switch methods then dispatch.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.alg.HashArray;
import ice.util.encoding.CharIO;
import ice.util.net.CookieSet;
import ice.util.net.URLResolver;
import ice.util.security.BoxedCode;
import ice.util.security.ProxyException;
import ice.util.security.SecurityKit;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.BreakIterator;
import java.util.Locale;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.stylesheets.DocumentStyle;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

/*****************************************************************************
DOM Document
*******************************************************************************
*/
public class DDocument
    extends DNode
    implements Document,
               HTMLDocument,
	       DocumentStyle,
               DocumentEvent,
               DocumentView
{
    public static boolean STRICT=false;


    /**
     * Href of a linked sheet whose type is text/xsl; linkStyleSheet records it, and applyXSLT
     * reads it and clears it before loading.
     */
    private String xsltSheet;
    /**
     * Explicit base URL from setBaseUrl. When it is null, getBaseUrl looks at parent documents and
     * then at the viewport.
     */
    private String _baseUrl;
    /**
     * When set, resolveUrl resolves fragments that start with a slash against this URL instead of
     * against the base URL.
     */
    private URL _serverRoot=null;
    /**
     * Default target for links; clear restores it to "_self".
     */
    private String baseTarget = "_self";

    /**
     * Current default namespace. Valid values are: 0 for XML documents,
     * 3 for HTML, 5 for XHTML.
     */
    int defaultNamespace = Names.NS_HTML;

    /**
     * Owning pilot. It is null for documents built from the one-argument constructor, so many
     * methods test it before use.
     */
    ThePilot pilot;

    boolean isFrameset = false;

    /**
     * The single document element. When it is set, first and last both point at it, because
     * appendDChild allows no second child.
     */
    private DElement rootElement;

    /**
     * Change counter read through getMutation; clear sets it back to zero.
     */
    private int mutation=0;

    /**
     * This field keeps non-zero value after document tree mutation
     */
    public final int getMutation() { return mutation; }

    /**
     * Tree, style-sheet and color changes in this class call this, so a caller can compare two
     * getMutation values to see whether anything changed in between.
     */
    public final void mutate() { ++mutation; }

    /**
     * Lazily built collections. clear sets them to null so the next getter rebuilds them against
     * the new tree, while selection is kept and only emptied.
     */
    private DAllList all;
    private DNodeList images;
    private DNodeList forms;
    private DNodeList links;
    private DNodeList maps;
    private DNodeList iframes;
    private DRange selection;

    private String defaultCharset;
    /**
     * Built by setDefaultCharset from the charset locale. getWordIteratorForLanguage falls back to
     * it.
     */
    private BreakIterator wordIterator;
    private DStyleSheetList styleSheetList;

    // *** HTMLDocument attrs ***
    private String linkColor;
    private String vlinkColor;
    private String alinkColor;

    /**
     * Created on the first setHttpProperty call and set to null by clear. getReferrer and
     * getLastModified read keys such as "_http_referer" from it.
     */
    private HashArray httpProperties;

    protected Names names;

    private boolean async=false;
    /**
     * Starts as the user.language system property. setDefaultCharset uses it to build a locale
     * when the charset gives none.
     */
    private String lang;

    /**
     * Per-document slave created by the pilot constructor; getDom prefers it over
     * theDomImplementation, which holds the implementation passed in.
     */
    private DOM _domImplementation;
    private DOMImplementation theDomImplementation;

    /**
     * Master document of the DOM this document was created from; getBaseUrl climbs this chain
     * looking for an explicit base.
     */
    private DDocument _parentDocument;

    /**
     * When null, getCookie returns an empty string and setCookie does nothing.
     */
    CookieSet cookieSet;

    private final static String sysLanguage = Defs.sysProperty("user.language");

    /**
     * Event currently being dispatched. processEvent saves and restores it so that a dispatch
     * nested inside another leaves the outer event current afterwards.
     */
    DOMEvent currentEvent;


    /**
     * Pointing doc at itself lets inherited DNode code that reaches the owner document through doc
     * also work on the document node. The style sheet list is created here so it is never null.
     */
    protected DDocument(DOMImplementation impl) {
       super(null,0);
       theDomImplementation = impl;
       this.doc=this;
       styleSheetList=new DStyleSheetList();
       lang = sysLanguage;
    }

    /**
     * The order matters: names is read from the slave implementation created on the previous line,
     * so it cannot be set before createDocumentSlave runs.
     */
    protected DDocument(ThePilot pilot, DOM implementation){
       this( implementation );
       this.pilot = pilot;
       _domImplementation = implementation.createDocumentSlave( this );
       _parentDocument = implementation.getMasterDocument();
       names = _domImplementation.sdata.names;
    }

     /**
      * Scan whole DOM tree for script, style and link nodes, then apply XSLT.
      */
    private final void parseSpecialElements(){
        // The walk starts at the root and applyXSLT runs afterwards, so inline and linked sheets
        // are known before it decides whether to transform.
        if( first != null ){
            parseSpecial_r( first );
        }
	applyXSLT();
    }

    /**
     * Pre-order walk: each node is handled before its children are visited. Name id 70 evaluates
     * its first text child as script, name id 76 builds a style sheet from that text, and name id
     * 54 goes to handleLinkTag. Only the first child is read, so text split across several
     * children is partly ignored.
     */
    private final void parseSpecial_r( DNode n ){
	int id = n.getNameId();
        if( id == 70 ){
	   String txt=null;
            if(n.first instanceof DTextNode){
	       txt = ((DTextNode)n.first).getData();
            }
            // Script text is evaluated only when there is a pilot. Without one, the element's code
            // is skipped, but its children are still walked below.
            if( txt != null && pilot != null ){
                txt = DOMBuilder.cleanupScript( txt );
                DElement e = (DElement)n;
                String lang = DOMBuilder.extractScriptLanguage(e);
                pilot.doScriptEval(lang, txt, getBaseUrl(), 0);
            }

        }
        else if( id == 76 ){
	   String txt=null;
            if( n.first instanceof DTextNode ){
                txt = ((DTextNode)n.first).getData();
            }
	    DElement e = (DElement)n;
            try {
                // With no text child, an empty reader is parsed, so the element still yields an
                // empty style sheet that is added to the list.
                DStyleSheet ss = getDom().createDStyleSheet(defaultNamespace,e, null, null);
                CSSBuilder b=new CSSBuilder(this);
                b.build(ss, new StringReader(txt != null ? txt : ""), getBaseUrl());
                addStyleSheet(ss);
            }
            catch( IOException ex ){
                if(Debug.ex) Debug.ex(ex);
            }
        }
        else if( id == 54 ){
            handleLinkTag((DElement)n);
        }
        // Recursion covers every descendant, including the children of nodes already handled
        // above.
        for( n=n.first; n!=null; n=n.next ) parseSpecial_r( n );
    }

    /**
     * Two exclusive paths. Because && binds tighter than ||, the tree-view path runs when either
     * there are no sheets and no XSLT href, or there is no transformer factory, and in addition
     * the document is not HTML and the viewXmlAsTree system property is true. Otherwise a recorded
     * XSLT href is loaded and applied.
     */
    void applyXSLT(){
	TransformerFactory xsltFactory = getDom().getTransformFactory();
	if( (styleSheetList.getLength()==0 && xsltSheet==null ||
	     xsltFactory == null) &&
	    defaultNamespace!=Names.NS_HTML && defaultNamespace!=Names.NS_MSIE_PLANET &&
	    Defs.sysPropertyBoolean("ice.pilots.html4.viewXmlAsTree") ){
	    // take dive into html view transformation
	    String htmlStr = TransformXml.toHtml(this);
	    // The old root is detached and the generated HTML is parsed back into this same document
	    // under the HTML namespace, with scripts allowed.
	    removeChild(rootElement);
	    defaultNamespace = Names.NS_HTML;
	    try {
		DOMBuilder b = new DOMBuilder( this, pilot );
		b.noJS = false;
		Lex2 l = new Lex2(b);
		l.setReader(new StringReader(htmlStr));
		l.parse(true, false);
	    }
	    catch( Exception ex ){
		if(Debug.ex) Debug.ex(ex);
	    }
	    // Returning here keeps the XSLT path from running on the tree just rebuilt.
	    return;
	}

	if( xsltSheet==null || xsltFactory==null ) return;
	try {
	    // load external xsl
	    String url = resolveUrl(xsltSheet);
	    // Cleared before loading so that the applyXSLT call made at the end of
	    // parseSpecialElements, after the transform, finds no href and does not transform again.
	    xsltSheet=null;
	    if(Debug.trace) Debug.trace("External XSL: url="+url);
	    Reader reader = openUrlReader(url);
	    // The XSL sheet is parsed into a separate document, and its builder is given no pilot.
	    DDocument sheet = getDom().createDDocument(pilot,false);
	    DOMBuilder builder = new DOMBuilder( sheet,null );
	    Lex2 lexer = new Lex2( builder );
	    lexer.setReader( reader );
	    lexer.parse(true, false);
	    reader.close();
	    Transformer xsltr = xsltFactory.createTransformer();

	    // The root is moved into a fragment that serves as the transform source, which leaves this
	    // document empty to receive the transform output.
	    DElement docroot = (DElement)getDocumentElement();
	    removeChild( docroot );
	    DNode df = (DNode)createDocumentFragment();
	    df.appendChild( docroot );

	    // Switched before the transform so that elements created in this document are looked up as
	    // HTML tags.
	    defaultNamespace = Names.NS_HTML;
	    xsltr.transform( df, sheet, this );
	    // The new tree is scanned again so its scripts, styles and links take effect, and the view
	    // is then refreshed.
	    parseSpecialElements();
	    if(pilot != null) pilot.refresh();
	}
	catch( Exception ex ){
	    if(Debug.ex) Debug.ex(ex);
	}
    }

    /**
     * A null type is treated as CSS. The type text/xsl only records the href for applyXSLT, and
     * any other type is ignored. When the pilot's storm data reports load-single-only, external
     * sheets are skipped.
     */
    void linkStyleSheet(String href, String type, String media, String title,
		    DNode e){
	if( type != null ){
	    if( type.equalsIgnoreCase("text/xsl") ){
		xsltSheet = href;
		return;
	    }
	    else if( !type.equalsIgnoreCase("text/css") ) return;
	}
	if( pilot != null ){
	    StormData st= StormData.get(pilot.getStorm());
	    if( st.getLoadSingleOnly() ) return;
	}
	// An href that does not resolve to a URL produces no sheet.
	String url = resolveUrl(href);
	if( url != null ){
	    DStyleSheet ss = getDom().createDStyleSheet( defaultNamespace, e, null, null);
	    ss.setHref(url);
	    // The title is set only when there is an owner node; media text is applied only when it is
	    // given.
	    if( e!=null ) ss.setTitle(title);
            if (media != null)
                ss.getMedia().setMediaText (media);

	    CSSBuilder b=new CSSBuilder(this);
	    // The sheet is added only when build finished without an IOException. The reader is closed
	    // in either case.
	    boolean ok = false;
	    if(Debug.trace) Debug.trace("External style: url="+url +
			  " type="+type);
	    try {
		Reader reader = openUrlReader(url);
		try {
		    b.build( ss, reader, url );
		    ok = true;
		}
		finally {
		    reader.close();
		}
	    }
	    catch( IOException ex ){
		if(Debug.ex) Debug.ex(ex);
	    }
	    if(ok){
		addStyleSheet(ss);
	    }
	}
    }


    /**
     * Both rel and href must be present, and rel must equal "stylesheet" ignoring case, before the
     * sheet is loaded; type, media and title may be null.
     */
    void handleLinkTag(DElement e){
        String rel = e.getAttribute(90);
        String href = e.getAttribute(46);
        String type = e.getAttribute(111);
        if( rel != null && href != null && rel.equalsIgnoreCase("stylesheet") ){
            linkStyleSheet(href, type, e.getAttribute(60), e.getAttribute(110), e);
        }
    }


    Names getNames(){ return names; }

    /**
     * Returns true only when the body has a laid-out CSS box whose directionFlag is 1. It returns
     * false when there is no body, no layout or no box for the body.
     */
    public boolean isRTL(){
	DElement body = getDBody();
	if( body != null ){
	    CSSLayout css_layout=pilot.getCSSLayout();
	    if( css_layout != null ){
		CSSBox b = css_layout.findCSSBox(body);
		if( b != null && b.css.directionFlag == 1 )
		    return true;
	    }
	}
	return false;
    }


    /**
     * Switches default namespace between html and xml.
     * @param flag true to set html=3 namespace as default, false to
     *             set xml=0 namespace as default.
     */
    public void setHtmlMode(boolean flag) {
       if( flag ) {
          defaultNamespace = Names.NS_HTML;
       } else {
          defaultNamespace = Names.NS_GLOBAL;
       }
    }


    /**
     * Resets the document for reuse. The root is detached through removeDChild, which fires the
     * removal event, and then disposed. Cached collections are dropped so they rebuild on demand.
     * The selection range object is kept but emptied.
     */
    protected void clear(){
        unlinkAllSlots();
        removeAllDAttrs();
        _baseUrl=null;
        _serverRoot=null;
        baseTarget = "_self";
        httpProperties=null;
        DNode n;

	n = rootElement;
        if( n!=null ){
            removeDChild( n );
            n.dispose();
        }
	isFrameset = false;

        styleSheetList.clear();
        if( selection != null ){
            selection.empty();
        }
        linkColor=null;
        // Set to zero after the removal above, so the increment made by removeDChild does not
        // remain.
        mutation=0;

        all = null;
        images = null;
        forms = null;
        iframes = null;
        links = null;
        maps = null;
    }

    /**
    * @return The viewport object for the document.
    * Note that frames can have nested documents and vieports.
    */
    public final Viewport getDocumentVieport(){
       return getDocumentViewport();
    }

    /**
    * @return The viewport object for the document.
    * Note that frames can have nested documents and vieports.
    */
    public final Viewport getDocumentViewport(){
        // Returns null when the document has no pilot.
        ThePilot pilot = getPilot();
        if( pilot!=null ) return pilot.getPilotViewport();
        return null;
    }

    @Override
    public final ThePilot getPilot(){ return pilot; }

    DRange createRange(){ return new DRange(); }

    /**
     * Unknown type strings, which map to an id of 0 or less, raise a DOMException with code 9
     * whose message is the type string.
     */
    public Event createEvent(String eventType) {
       int id = DOMEvent.mapEventTypeToId(eventType);
       if( id <= 0 ){
	    throw new DOMException((short)(9), eventType);
       }
       return createDOMEvent(id);
    }


    /**
     * One shared instance, returned by createDOMEvent for type ids 25 through 28.
     */
    private final DMutationEvent aMutationEvent=new DMutationEvent( this, 25);


    /**
     * Ids 25 to 28 return the same shared object with typeId overwritten. For example,
     * createDOMEvent(26) followed by createDOMEvent(27) gives one object that now reports 27, so a
     * returned event is changed by the next such request. Id 29 gets a new mutation event, and
     * every other id gets a new UI event.
     */
    public DOMEvent createDOMEvent(int id) {
	switch( id ){
        case 25:
	    aMutationEvent.typeId=25;
	    return aMutationEvent;
        case 26:
            aMutationEvent.typeId=26;
            return aMutationEvent;
        case 27:
            aMutationEvent.typeId=27;
            return aMutationEvent;
        case 28:
            aMutationEvent.typeId=28;
            return aMutationEvent;
	case 29:
	    return new DMutationEvent(this, id);
	default: break;
	}
	return new DOMUIEvent(this, id);
    }

    /**
     * Sets the target on the event that createDOMEvent returns, which for ids 25 to 28 is the
     * shared instance.
     */
    public final DOMEvent createDOMEvent(int id, DNode target) {
        DOMEvent de = createDOMEvent(id);
	de.setTarget( target );
	return de;
    }

    public void processEvent(int id, DNode target){
	DOMEvent de = createDOMEvent(id, target);
	processEvent( de );
    }

    /**
    * Posts the event to the event thread after the given delay.
    */
    void processEventLater( DOMEvent de, long delay ){
       new DomEventItem(doc,de).postToEventThread( delay );
    }

    /**
     * The finally block restores the previous event even when a listener throws. For example, a
     * mutation event fired inside a click handler leaves the click current again once it returns.
     */
    final void processEvent(DOMEvent de){
        DOMEvent old = currentEvent;
        currentEvent = de;
        try {
            processEventImpl(de);
        }
        finally {
            currentEvent = old;
        }
    }

    private void processEventImpl(DOMEvent de){

        ThePilot pilot = getPilot();
        Object[] persistentDomListeners = null;
        if (pilot != null) persistentDomListeners = pilot.persistentDomListeners;

	// Persistent listeners from the pilot see the capture phase before any node does.
	de.setEventPhase(Event.CAPTURING_PHASE);
	DNodeListeners.handleEvent( persistentDomListeners, de, true);

	DNode n = de.target;

        // retarget to the body child
        if (n != null && n.getNameId() == 43) {
	  for (DNode child = n.first;  child != null;  child = child.next) {
            if (child.getNameId() == 13) { n = child; de.target = n; break; }
          }
	}

	// Capture starts at the target's parent, so the target itself is reached only in the bubbling
	// loop below.
	if(n!=null) do_event_capture_r( n.parent, de );

	de.setEventPhase(Event.BUBBLING_PHASE);
	boolean shouldBubble = de.getBubbles();
	// The inline handler attribute is resolved once from the event type; -1 means no attribute is
	// checked on any node.
	int eventAttrId = getEventHandlerAttr(de);

        // Each node gets its listeners first and then its inline handler attribute. Cancelling
        // stops the walk, and a non-bubbling event stops after the first node.
        while( n != null && !de.cancel ) {
            de.currentNode = n;
            Object[] listeners = n.eventListeners;
            if( listeners != null )
               DNodeListeners.handleEvent( listeners, de, false );
            if( eventAttrId > 0 ) {
                DAttr eventAttr = n.getDAttr(eventAttrId);
                if( eventAttr!=null && pilot!=null ){
                    Object handler = eventAttr.getObjectValue();
		    if( handler != null )
 		       evalScriptHandlerListeners( n, de, handler );
                }
            }
            if( !shouldBubble ) break;

            n = getEventChainParent(n, de);
        }

	// Persistent bubble listeners run unless the event is cancelable and has been cancelled.
	if( !de.getCancelable() || !de.cancel ){
	    DNodeListeners.handleEvent( persistentDomListeners, de, false );
	}

        // NOW, DEFAULT HANDLER --------------------------------------

	if( !de.isDefaultCancelled() && pilot!=null ){
	    EventListener deafultAction = pilot.getDefaultEventHandler();
	    if( deafultAction != null ){
	       deafultAction.handleEvent(de);
	    }
	}
    }

    /**
     * Requires a pilot. processEventImpl calls this only after checking pilot for null.
     */
    protected void evalScriptHandlerListeners(DNode n, DOMEvent de, Object handler){
        pilot.evalScriptHandlerListeners(n,de,handler);
    }

    /**
     * First skips upward past nodes that have no listeners. It then recurses into the parent chain
     * before handling the current node, so listeners run from the outermost ancestor inward. For
     * example, with listeners on html and div in html, body, div, the html listeners run first and
     * then the div listeners. A cancel by an outer listener stops the inner ones, because the
     * check follows the recursion.
     */
    private void do_event_capture_r(DNode n, DOMEvent de){
        if( n != null ){
            Object[] listeners=n.eventListeners;
            while( listeners == null) {
                n = getEventChainParent(n, de);
                if( n == null ) return;
                listeners = n.eventListeners;
            }
	    // capture runs from the outermost ancestor inwards
            do_event_capture_r( getEventChainParent(n, de) ,de);
	    if( !de.getCancelable() || !de.cancel ){
		de.currentNode = n;
		DNodeListeners.handleEvent( listeners, de, true);
	    }
        }
    }

    /**
     * A node with tagId 55, which createElement builds as a DMapElement, continues the chain at
     * the event's nodeAfterMap when that is set; other nodes continue at their parent.
     */
    static DNode getEventChainParent(DNode n, DOMEvent de){
        return n.tagId == 55 && de.nodeAfterMap!=null ? de.nodeAfterMap : n.parent;
    }

    /**
     * Maps an event type id to the id of its inline handler attribute and returns -1 for unlisted
     * types. Debug.bug fires if a mapped id is missing from isEventHandlerAttr, so the two tables
     * must be edited together.
     */
    private static int getEventHandlerAttr(DOMEvent de){
        int attrId;
	switch(de.getTypeId()){
	case 1:  attrId=71; break;
	case 2:  attrId=72; break;
	case 3:  attrId=78; break;
	case 4:  attrId=82; break;
	case 5:  attrId=81; break;
	case 6:  attrId=79; break;
	case 7:  attrId=80; break;
	case 8:  attrId=75; break;
	case 9:  attrId=74; break;
	case 10: attrId=76; break;
	case 11: attrId=123; break;
	case 13: attrId=77; break;
	case 14: attrId=86; break;
	case 17: attrId=84; break;
	case 18: attrId=70; break;
	case 19: attrId=85; break;
	case 20: attrId=83; break;
	case 21: attrId=73; break;
	case 22: attrId=69; break;
	case 23: attrId=121; break;
	case 24: attrId=122; break;
	default: return -1;
	}
        if( !isEventHandlerAttr(attrId) ) Debug.bug();
	return attrId;
    }

    /**
     * Holds the same 21 attribute ids that getEventHandlerAttr can return; an id added there must
     * also be added here.
     */
    static boolean isEventHandlerAttr( int attrId ){
	switch( attrId ){
	case 69:
	case 70:
	case 71:
	case 72:
	case 73:
	case 74:
	case 75:
	case 76:
	case 77:
	case 78:
	case 79:
	case 80:
	case 81:
	case 82:
	case 83:
	case 84:
	case 85:
	case 86:
	case 121:
	case 122:
	case 123:
	    return true;
	default: return false;
	}
    }


    /**
     * Tag ids with their own behavior get subclasses, and both 15 and 47 produce DInputElement.
     * Any other id, including unknown ones, produces a plain DElement, so this never returns null.
     */
    protected DElement createElement(int tagId) {
	switch( tagId ){
        case 1:
            return new DAnchorElement(this, tagId );
        case 5:
            return new DAppletElement(this, tagId );
        case 6:
            return new DAreaElement(this, tagId );
        case 15:
        case 47:
            return new DInputElement(this, tagId );
        case 32:
            return new DFormElement(this, tagId );
        case 45:
            return new DIFrameElement(this, tagId );
        case 46:
            return new DImageElement(this, tagId );
	case 49:
            return new DIsIndexElement(this, tagId );
        case 55:
            return new DMapElement(this, tagId );
        case 63:
            return new DOptionElement(this, tagId );
        case 71:
            return new DSelectElement(this, tagId );
        case 82:
            return new DTextAreaElement(this, tagId );
	case 94:
	    return new DXmlElement(this, tagId);
        default:
           return new DElement(this, tagId);
        }
    }


    /**
     * Overridable factory for text nodes. The String overloads below route through the
     * two-argument form, with isPre false by default.
     */
    protected DTextNode createDTextNode(char[] buf, int offset, int length, boolean isPre){
        return new DTextNode( this, buf, offset, length, isPre);
    }

    protected DTextNode createDTextNode( String data, boolean isPre ){
        return new DTextNode( this, data, isPre );
    }

    protected final DTextNode createDTextNode( String data ){
        return createDTextNode( data, false );
    }


    protected DAttr createAttribute( int attrNameId ) {
        return new DAttr(attrNameId);
    }

    protected void clearRootElement(){ rootElement=null;}

    @Override
    public String getNodeName(){ return "#document"; }
    @Override
    public short getNodeType(){ return Node.DOCUMENT_NODE; }

    @Override
    protected DNode appendDChild( DNode node){
        if( rootElement!=null ){
	    if(Debug.trace) Debug.trace("WARNING: Document already has root element "+rootElement);
            return null;
        }
	if( !(node instanceof DElement) ){
	    if(Debug.trace) Debug.trace("WARNING: Document cannot have root that is not an Element");
	    return null;
	}
        rootElement =  (DElement)node;
        first=last= node;
        node.setParent(this);
        mutate();
	DMutationEvent evt = (DMutationEvent)createDOMEvent(26);
	evt.target = node;
	evt.relatedNode = this;
        processEvent(evt);
        return node;
    }

    @Override
    protected DNode removeDChild(DNode node) {
        if( node==null || rootElement!=node ) return null;
	DMutationEvent evt = (DMutationEvent)createDOMEvent(27);
	evt.target = node;
	evt.relatedNode = this;
        processEvent(evt);
        rootElement.setParent(null);
        rootElement=null;
        first=last=null;
        mutate();
        return node;
    }

    public DocumentType getDoctype(){ return null; }

    public final DOMImplementation getImplementation(){
	return theDomImplementation;
    }

    /**
    * Returns pilot specific DOM for this document.
    */
    public DOM getDom(){
        if( _domImplementation != null ) return _domImplementation;
	return (DOM)theDomImplementation;
    }

    public final Element getDocumentElement(){
	return getDocumentDElement();
    }

    public DElement getDocumentDElement(){ return rootElement; }


    /**
     * The tag name is looked up in the current default namespace, so the same name can give
     * different ids in HTML and XML mode. An unknown name returns null rather than throwing.
     */
    public Element createElement(String tagName){
       int id = names.getTagId(defaultNamespace,tagName);
       if( id<0 ) return null;
       return createElement( id );
    }

    public DocumentFragment createDocumentFragment(){
        return new DFragment(this);
    }

    public final Text createTextNode(String data) {
        return createDTextNode(data);
    }

    /**
     * Comment, CDATA, processing-instruction and entity-reference nodes are not created. These
     * factories, and the script methods that reach them, return null.
     */
    public Comment createComment(String data) {
        return null;
    }

    public CDATASection createCDATASection( String data) {
        return null;
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) {
        return null;
    }

    /**
     * Like createElement, the name is resolved in the current default namespace, and an unknown
     * name returns null.
     */
    public Attr createAttribute(String name) {
       int id = names.getAttrId(defaultNamespace,name);
       if( id<0 ) return null;
       return createAttribute(id);
    }

    public EntityReference createEntityReference(String name) {
        return null;
    }

    /**
     * Returns a new live list on each call, unlike the cached collections below.
     */
    public NodeList getElementsByTagName(String tagName) {
        return new DNodeList( this, tagName);
    }

    /**
     * Searches only the direct children of head for name id 86; returns null when there is no head
     * or no match.
     */
    private DNode getTitleNode(){
        DNode n=getHead();
        if( n==null ) return null;
        for( n=n.getFirstDChild(); n!=null; n=n.next ){
            if( n.getNameId() == 86 ) return n;
        }
        return null;
    }

    /**
     * Concatenates the node values of the title's children. For example, children "My " and "Page"
     * give "My Page". It returns "" when there is no title element.
     */
    public String getTitle(){
        String s="";
        DNode titleNode =  getTitleNode();
        if(titleNode!=null){
           for( DNode n=titleNode.getFirstDChild(); n!=null; n=n.next ){
               if( s.length()==0 ) s=n.getNodeValue();
               else s += n.getNodeValue();
           }
        }
        return s;
    }

    /**
     * Does nothing when there is no title element. Otherwise the content is replaced through
     * setInnerHTML, and a "title" property change reports the title read back afterwards.
     */
    public void setTitle(String text){

        DNode node = getTitleNode();
        if( node == null ) return;
        ((DElement)node).setInnerHTML( text );
        pilot.firePropertyChange("title", null, getTitle() );

    }

    /**
     * Returns "" rather than null when no referrer was recorded.
     */
    public String getReferrer(){
	String s = getHttpProperty("_http_referer");
	if( s == null ) s = "";
	return s;
    }

    /**
     * Uses the viewport's base URL directly, not the getBaseUrl chain; a missing or malformed base
     * gives null.
     */
    public URL getBaseURL(){
        String base = pilot.getPilotViewport().getBaseUrl();
        if( base != null ){
            try {
                return new URL( base );
            }
            catch( MalformedURLException ex ){
                return null;
            }
        }
        return null;
    }

    /**
     * Host part of the effective base URL, or null when there is no base.
     */
    public String getDomain(){
        String base = getBaseUrl();
        if(base != null) {
            return URLResolver.getHost(base);
        }
        return null;
    }

    public final String getURL(){
	ThePilot p = getPilot();
        return p != null ? p.getPilotViewport().getLocation() : null;
    }

    public final HTMLElement getBody(){
        return getDBody();
    }

    /**
     * Returns the first direct child of the root whose name id is 13 or 34, or null when there is
     * no root or no such child.
     */
    public DElement getDBody(){

	DNode n = rootElement;
        if( n != null ){
	   n = n.getFirstDChild();
	   while( n!=null && n.getNameId()!=13 && n.getNameId()!=34 ) n=n.next;
        }
        return (DElement)n;
    }
    /**
     * Assignments to body, including script assignments through setDynamicValue, have no effect.
     */
    public void setBody(HTMLElement e){}


    /**
     * Images, links, forms, iframes and maps are cached until clear; applets and anchors build a
     * new list on each call.
     */
    public HTMLCollection getImages(){
        if( images==null ) images=new DNodeList( this, "img" );
        return images;
    }

    public HTMLCollection getApplets(){
        return new DNodeList( this, "applet" );
    }

    /**
     * The pseudo tag name "_links_" together with the "href" argument select the link collection;
     * setLinkColor iterates it.
     */
    public HTMLCollection getLinks(){
        if(links==null) links=new DNodeList( this, "_links_", "href");
        return links;
    }

    public HTMLCollection getForms(){
        if(forms==null) forms=new DNodeList( this, "form");
        return forms;
    }

    HTMLCollection getIFrames(){
        if(iframes==null) iframes=new DNodeList( this, "iframe");
        return iframes;
    }


    public HTMLCollection getAnchors(){
        return new DNodeList( this, "a", "name" );
    }

    public HTMLCollection getMaps(){
        if(maps==null) maps=new DNodeList( this, "map");
        return maps;
    }


    /**
     * Cookies are matched against the effective base URL. A missing cookie set or no match gives
     * "".
     */
    public String getCookie(){
	String str = "";
        if (cookieSet != null) {
            str = cookieSet.getCookieStr(getBaseUrl());
            if (str == null) str = "";
        }
	return str;
    }

    public void setCookie(String text){
        if (cookieSet != null) {
            cookieSet.addCookie(getBaseUrl(), text);
        }
    }

    /**
     * Returns the string "0" when no last-modified value was recorded.
     */
    public String getLastModified(){
	String c = getHttpProperty("_http_last-modified");
	if(c==null) return "0";
	return c;
    }


    /**
     * Returns the default encoding for this HTML document.
     */
    public String getDefaultCharset(){ return defaultCharset; }

    /**
     * Id of a charset that is still unresolved.
     */
    int charsetId=0;

    /**
     * A null name leaves charsetId unchanged.
     */
    void setUnresolvedCharset(String s){
       if( s!=null ) charsetId = CharIO.getCharsetId(s);
    }

    /**
     * Locale fallback chain: the charset's locale, then lang used as both language and country
     * (for example "fr" gives Locale("fr","FR")), then the JVM default. The word iterator is
     * rebuilt from whichever locale is found.
     */
    void setDefaultCharset(String s){
	defaultCharset = s;
	Locale locale=null;
	if( defaultCharset != null ){
	    locale = CharIO.getEncodingLocale( defaultCharset );
	}
	if( locale==null && lang != null ){
	    locale = new Locale( lang.toLowerCase(), lang.toUpperCase());
	}
	if( locale==null ) locale=Locale.getDefault();
	wordIterator = CharIO.getBreakIterator( locale );
    }

    BreakIterator getWordIterator(){ return wordIterator; }


    /**
    * Attempts to create a locale-specific word iterator from a
    * sample of text. Returns the default word iterator if the locale
    * can not be determined.
    * @param text The text char array used to deduce the words' locale.
    */
    public BreakIterator getWordIteratorForLanguage( char[] text ){
	Locale locale = CharIO.getLocaleFromTextSample(text);
	if( locale != null ) return CharIO.getBreakIterator(locale);
	return wordIterator;
    }

    /**
    * Does nothing.
    */
    public void open(){}

    /**
    * Calls pilot.do_document_close.
    */
    public void close(){ pilot.do_document_close(); }

    /**
     * Runs pilot.do_document_write through SecurityKit.doPrivileged; str is final so the anonymous
     * BoxedCode can capture it.
     */
    public void write( final String str ){
       SecurityKit.doPrivileged( new BoxedCode() {
	  public Object run(){
            pilot.do_document_write( str );return null;
          }
       } );
    }

    /**
     * Appends a single newline character and goes through write, so the same privileged path
     * applies.
     */
    public void writeln(String str){ write(str+'\n'); }

    /**
     * Lookup DOM tree for element with given id.
     * @param elementId Id of element to search for.
     */
    public Element getElementById(String elementId){
      return (rootElement != null && elementId!=null) ?
	     getAll().getElementById( elementId ) : null;
    }

    /**
    * @param elementName The Name of element to search for.
    */
    public NodeList getElementsByName(String elementName){
	return getAll().getElementsByName( elementName );
    }

    public StyleSheetList getStyleSheets(){ return styleSheetList; }

    public final AbstractView getDefaultView(){ return getDomView(); }

    /**
     * Requires a pilot, since it reads the view from it directly.
     */
    public TheView getDomView(){ return pilot.getView(); }

    /**
     * The namespace URI is mapped to a namespace id and the name to a tag id in that namespace; an
     * unknown tag gives null.
     */
    public Element createElementWithNameSpace( String localName, String namespace ){
	int nsId = names.getNamespace( namespace );
	int id = names.getTagId( nsId, localName );
       	if( id<0 ) return null;
       	return createElement( id );
    }

    /**
     * Computes and returns width needed to display whole page including scrollable part.
     */
    public int getWidth(){
	TheView v = getDomView();
	if( v==null ) return 0;
	int dw = v.getWidth();
	int vw = v.getDocPane().getPaneWidth();
	if( dw < vw ) dw = vw;
	return dw;
    }

    /**
     * Computes and returns height needed to display whole page including scrollable part.
     */
    public int getHeight(){
	TheView v = getDomView();
	if( v==null ) return 0;
	int dh = v.getHeight();
	int vh = v.getDocPane().getPaneHeight();
	if( dh < vh ) dh = vh;
	return dh;
    }

    @Override
    public DAllList getAll(){
        if( all==null ){
           all=new DAllList( this, true );
        }
        return all;
    }


    /**
     * The range is created on first use and kept afterwards; clear empties it but does not replace
     * it.
     */
    public DRange getSelection(){
        if( selection == null ){
           selection = createRange();
        }
        return selection;
    }

    public boolean getAsync(){ return async; }

    public void setAsync(boolean asyncstat){ async=asyncstat; }


    boolean isSameOrigin(String url){
        String loc = getCurrentLocation();
        if( loc == null ) loc = getBaseUrl();
        URL a = url != null ? URLResolver.newURL(url) : null;
        URL b = loc != null ? URLResolver.newURL(loc) : null;
        if( a == null || b == null ) return false;
        int pa = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
        int pb = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
            && a.getHost().equalsIgnoreCase(b.getHost()) && pa == pb;
    }

    /**
     * A null fragment does nothing. A cross-origin URL raises an IOException carrying the URL.
     * Inside the privileged block an IOException is wrapped in a ProxyException, which
     * execDynamicMethod unwraps for scripts. The current root is then removed and the new content
     * parsed into this document, and the reader is closed even when parsing fails.
     */
    protected void script_load(DynEnv env, String urlFragment)
	  throws IOException{

	if( urlFragment != null ){
	    final String url = resolveUrl(urlFragment);
	    if( !isSameOrigin(url) ) throw new IOException(url);
	    Reader reader = (Reader) SecurityKit.doPrivileged( new BoxedCode(){
                public Object run(){
                    try {
                        return openUrlReader( url );
                    }
                    catch( IOException ex ){
                        throw new ProxyException(ex);
                    }
                }
            } );
	    try {
		DElement docroot = (DElement)doc.getDocumentElement();
		removeChild( docroot );
		DOMBuilder builder = new DOMBuilder( this, null );
		Lex2 lexer = new Lex2( builder );
		lexer.setReader( reader );
		lexer.parse();
	    }
	    finally {
		reader.close();
	    }
	}
    }

    /**
     * Loads document from string with xml markup.
     */
    protected void script_loadXML(String xmltext) throws IOException {
	Reader reader = new StringReader( xmltext );
	DElement docroot = (DElement)doc.getDocumentElement();
	removeChild( docroot );
	DOMBuilder builder = new DOMBuilder( this, null );
	Lex2 lexer = new Lex2( builder );
	lexer.setReader( reader );
	lexer.parse();
    }

    /**
     * Returns the transform output as a string, or null when there is no transformer factory. The
     * root is moved into a fragment as the source, and the finally block appends it back even when
     * the transform throws.
     */
    protected String transformNode(Document stylesheet) throws IOException{
	TransformerFactory xsltFactory = getDom().getTransformFactory();
	StringBuffer buff = null;
	if( xsltFactory != null ){
	    Transformer xsltr = xsltFactory.createTransformer();
	    DElement docroot = (DElement)doc.getDocumentElement();
	    DNode df = (DNode)doc.createDocumentFragment();
	    df.appendChild( docroot );
	    StringWriter writer = new StringWriter();
	    try {
		xsltr.transform( df, stylesheet, writer );
	    }
	    finally {
		appendChild( docroot );
	    }
	    buff = writer.getBuffer();
	    return buff.toString();
	}
	return null;
    }

    /**
     * The result document must be a DDocument: its root is removed, it is switched to HTML mode
     * and the output is written into it. It is then scanned for scripts and styles and refreshed.
     * This document's own root is always re-appended.
     */
    protected void transformNodeToObject( Document stylesheet, Document result )
	throws IOException{
	TransformerFactory xsltFactory = getDom().getTransformFactory();
	if( xsltFactory != null ){
	    Transformer xsltr = xsltFactory.createTransformer();

	    result.removeChild( result.getDocumentElement() );
	    DElement docroot = (DElement)doc.getDocumentElement();
	    DNode df = (DNode)doc.createDocumentFragment();
	    df.appendChild( docroot );
	    DDocument d = (DDocument)result;
	    d.defaultNamespace = Names.NS_HTML;
	    try {
		xsltr.transform( df, stylesheet, result );
	    }
	    finally {
		appendChild( docroot );
	    }
	    d.parseSpecialElements();
	    if( d.pilot != null ) d.pilot.refresh();
	}
    }


    /*
     * Return the current location for the document.
     */
    String getCurrentLocation(){
        if( pilot!=null ) return pilot.getPilotViewport().getLocation();
        return null;
    }

    /**
     * Repeated names overwrite earlier values.
     */
    void setHttpProperty(String name, String value){
        if( httpProperties==null) httpProperties = new HashArray();
        httpProperties.put( name, value);
    }

    String getHttpProperty(String name) {
        HashArray hash = httpProperties;
	if(hash!=null){
	    return (String)hash.get( name );
	}
	return null;
    }

    @Override
    public Object getSlot(String name, DynEnv env) {
        Object result = super.getSlot(name, env);
        if(result==NOT_FOUND && rootElement!=null) result=getAll().getSlot(name,env);
        return result;
    }

    /**
     * Both add and remove bump the counter and fire a type-25 event with the document as target,
     * which uses the shared mutation event object.
     */
    public void addStyleSheet(DStyleSheet s){
        styleSheetList.addStyleSheet(s);
        mutate();
	processEvent(25, this);
    }

    public void removeStyleSheet(DStyleSheet s){
	styleSheetList.removeStyleSheet(s);
	mutate();
	processEvent(25, this);
    }


    /**
     * Resolve url fragment relative to document/selected base.
    */
    public URL resolveURL(String loc){
       loc = resolveUrl(loc);
       try {
          return new URL(loc);
       }
       catch( MalformedURLException ex ){
          return null;
       }
    }

    /**
     * With a pilot, the loader comes from the storm's content loader factory. Without one, a
     * ContentLoader is built from the parsed URL, or from the raw string when parsing fails. The
     * referer is set to the base URL, the charset falls back to the document default, and a null
     * stream raises the loader's exception or a plain IOException.
     */
    Reader openUrlReader(String url) throws IOException {
	ContentLoader loader = null;
        if(pilot != null) {
            loader = pilot.getStorm().
                            getContentLoaderFactory().
                            createContentLoader(url,null);
        } else {
            if(Debug.trace) Debug.trace("Does not have pilot associated with it, default ContentLoader is used");
            URL javaUrl = URLResolver.newURL(url);
            if( javaUrl != null ){
                loader=new ContentLoader(javaUrl, (String)null );
            }
            else {
                loader=new ContentLoader(url, (String)null );
            }
        }


	Viewport viewport = null;
	if(pilot!=null){
	    viewport = pilot.getPilotViewport();
	    while(viewport.getParent()!=null) viewport = viewport.getParent();
	}
        loader.setReferer(getBaseUrl());
	String charset = loader.getContentCharset();
	if( charset == null ) charset = getDefaultCharset();
	InputStream is = loader.getInputStream();
	if( is == null ){
	    IOException ex = loader.getException();
	    throw ex != null ? ex : new IOException();
	}
	return CharIO.createInputStreamReader(is, charset, true);
    }

    /**
     * With a server root set, a fragment that begins with "/" after trimming is resolved without
     * that slash against the server root. For example, " /img/a.png" becomes "img/a.png" against
     * the root. Other fragments resolve against the effective base URL.
     */
    public String resolveUrl(String urlFragment){
	String base = getBaseUrl();
        if(_serverRoot!=null && urlFragment!=null){
            String test=urlFragment.trim();
            if( test.startsWith("/") ){
                base = _serverRoot.toExternalForm();
                urlFragment=test.substring(1);
            }
        }
        return resolveUrl(base, urlFragment);
    }

    String resolveUrl(String base, String urlFragment){ return URLResolver.resolve(base, urlFragment); }

    /**
     * Returns the first explicit base found on this document or its ancestors. Otherwise it
     * returns the viewport's base when there is a pilot, and otherwise null.
     */
    String getBaseUrl(){

	DDocument doc = this;
	do {
	    if( doc._baseUrl != null ) return doc._baseUrl;
	    doc = doc._parentDocument;
	} while (doc != null);

	ThePilot p=getPilot();
	if(pilot != null){
            return p.getPilotViewport().getBaseUrl();
        }
        return _baseUrl;
    }

    /**
     * A null url triggers Debug.bug. The value is also pushed to the pilot when there is one.
     */
    public void setBaseUrl(String url){
        if(url==null) Debug.bug();
        _baseUrl=url;
        if(pilot != null) pilot.putBaseUrl(url);
    }

    void setServerRoot(URL serverRoot){ _serverRoot = serverRoot; }

    void setBaseTarget(String t){ baseTarget = t; }
    public String getBaseTarget(){ return baseTarget; }


/**
 * Returns head element if present else null.
 */
    public DElement getHead(){

	if( rootElement==null ) return null;
	DNode n = rootElement;
	n=n.getFirstDChild();
	while( n!=null && n.getNameId()!=41 ) n = n.next;
	return (DElement)n;
    }


    /**
     * Copies body attributes into the document colors. The three link colors are set even when
     * their attributes are missing, where setLinkColor ignores null but the active and visited
     * setters store null. Background and foreground change only when their attributes are present.
     */
    void validateBodyAttrs(){
        DElement e = getDBody();
        if( e==null ) return;
        setLinkColor( e.getAttribute(55) );
        setVlinkColor( e.getAttribute(117));
        setAlinkColor( e.getAttribute(7));
	String s;
	if( (s=e.getAttribute(12)) != null) setBgColor(s);
	if( (s=e.getAttribute(109)) != null) setFgColor(s);
    }


    void notifyLayoutBegin(){
	// Only notifies when there is a pilot; no state is kept here.
	if(pilot!=null) pilot.firePropertyChange("contentRendering",null,"begin");
    }

    void notifyLayoutBuilt(){
    }

    void notifyLayoutEnd(){
        if(pilot!=null) pilot.onLayoutEnd();
    }


    /**
     * The builder receives startNode, so the parsed markup is built into that node rather than at
     * the document level. Scripts are allowed, and parse errors are only logged.
     */
    void parseHtmlSubtree( DNode startNode, String htmlText ){
	try {
	    DOMBuilder b = new DOMBuilder( this, startNode, pilot);
	    b.noJS=false;
	    Lex2 l = new Lex2(b);
	    l.setReader(new StringReader(htmlText));
	    l.parse();
	}
	catch( Exception ex ){
	    if(Debug.ex) Debug.ex(ex);
	}
    }


    // *** HTMLDocument attrs ***
    public String getFgColor(){
	// Reads attribute 109 of the body, and null when there is no body.
	String v=null;
	DElement e = (DElement)getBody();
	if( e != null ){
	    v= e.getAttribute( 109 );
	}
        return v;
    }
    /**
     * Null is ignored. A color name is converted to RGB and written to the body's style, and the
     * counter is bumped even when there is no body.
     */
    public void setFgColor(String v){
       if(v!=null){
	  v = CSSUtil.convertColorNameToRGB(v);
	  DElement e = (DElement)getBody();
	  if( e != null ){
	      e.getStyle().setProperty( CSSLookup.getPropName(33), v, "" );
	  }
	  mutate();
       }
    }

    public String getBgColor(){
	// Reads attribute 12 of the body, and null when there is no body.
	String v=null;
	DElement e = (DElement)getBody();
	if( e != null ){
	    v = e.getAttribute( 12 );
	}
        return v;
    }

    /**
     * Same steps as setFgColor, applied to the body's background style property.
     */
    public void setBgColor(String v){
       if(v!=null){
	  v = CSSUtil.convertColorNameToRGB(v);
	  DElement e = (DElement)getBody();
	  if( e != null ){
	      e.getStyle().setProperty( CSSLookup.getPropName(5), v, "" );
	  }
          mutate();
       }
    }

    public String getLinkColor(){
       return linkColor;
    }
    /**
     * Null is ignored. The converted color is stored and also written to the style of every anchor
     * element in the links collection. Any exception during that pass is swallowed, so a partial
     * update still ends with mutate.
     */
    public void setLinkColor(String v){
        if(v!=null){
            v = CSSUtil.convertColorNameToRGB(v);
            linkColor=v;
            try {
                DNodeList nodeList=(DNodeList)getLinks();
                if(nodeList!=null){
                    for( int i=0; i < nodeList.getLength(); i++){
                        DNode aNode=(DNode)nodeList.item(i);
			if( aNode != null && aNode instanceof DAnchorElement ){
			   ((DAnchorElement)aNode).getStyle().setProperty( CSSLookup.getPropName(33), v, "");
                        }
                    }
                }
            }
            catch( Exception e ){}
	    mutate();
        }
    }

    public String getAlinkColor(){
       return alinkColor;
    }
    /**
     * Unlike setLinkColor, null is stored as-is and still bumps the counter.
     */
    public void setAlinkColor(String v){
	if(v!=null) v = CSSUtil.convertColorNameToRGB(v);
	alinkColor=v;
	mutate();
    }
    public String getVlinkColor(){ return vlinkColor; }
    public void setVlinkColor(String v){
	if(v!=null) v = CSSUtil.convertColorNameToRGB(v);
	vlinkColor=v;
	mutate();
    }


    /* Implementation methods of Document Interface (DOM2)
     */
     public Node importNode(Node importedNode, boolean deep){
        return null;
     }
     /**
      * A null namespace URI is replaced by the URI of the current default namespace. When the
      * qualified name contains a colon, the full name is kept in qname on the created element.
      */
     public Element createElementNS(String namespaceURI, String qualifiedName){
       if(namespaceURI==null){
           namespaceURI=names.getNamespace(defaultNamespace);
       }
       Element retval=createElementWithNameSpace( qualifiedName, namespaceURI);
       // Retain element prefix/qualified name if has namespace prefix in it.
       if(retval!=null && qualifiedName.indexOf(":")>=0 ){
           ((DElement)retval).qname=qualifiedName;
       }
       return retval;

     }

     /**
      * A non-empty namespace URI yields null. A null or empty one falls back to the plain name
      * lookup in the default namespace.
      */
     public Attr createAttributeNS(String namespaceURI, String qualifiedName){
        if(!isNullOrEmpty(namespaceURI)){
            if(Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
            return null;
        }
        else {
            if(Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
        }
        return createAttribute(qualifiedName);
     }

     /**
      * Same rule as createAttributeNS: only a null or empty namespace URI reaches the plain
      * tag-name search.
      */
     public NodeList getElementsByTagNameNS(String namespaceURI, String localName){
        if(!isNullOrEmpty(namespaceURI)){
            if(Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
            return null;
        }
        else {
            if(Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
        }
        return getElementsByTagName(localName);
     }

    // Implementation methods of Document Interface (DOM3)
     public String getInputEncoding() {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public String getXmlEncoding() {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public boolean getXmlStandalone(){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public String getXmlVersion(){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public void setXmlVersion(String xmlVersion) throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public boolean getStrictErrorChecking(){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public void setStrictErrorChecking(boolean strictErrorChecking){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public String getDocumentURI(){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public void setDocumentURI(String documentURI) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public Node adoptNode(Node source) throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public DOMConfiguration getDomConfig(){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public void normalizeDocument(){
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

     public Node renameNode(Node n, String namespaceURI, String qualifiedName)
	     throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
     }

    /**
    * Scripting related code.
    */

    private DynamicObject script_getWindow(){
	Viewport v=pilot.getPilotViewport();
	return v != null ? v.getWindowObj() : null;
    }

    /**
     * With no arguments, this calls open, which does nothing. With arguments, the call goes to the
     * window's openDocument method and its result is returned. The void wrapper is returned when
     * there is no window.
     */
    private Object script_open(Object[] args, DynEnv env){
       if( args.length==0 ) open();
       else {
	   DynamicObject window = script_getWindow();
	   if(window!=null) return window.execDynamicMethod("openDocument", args, env);
       }
       return env.wrapVoid();
    }

    /**
     * Script lookups that miss on the document continue in the document's viewport.
     */
    @Override
    public Object getDynamicScopeParent(){ return getDocumentViewport(); }

    @Override
    public Object getDynamicValue(String name, DynEnv env) {

       int id = toDynamicId(name);
       if( id < 0 ) return env.wrapMethod(this,name);
       else if( id > 0 ) return getDynamicValue(name, id, env);
       return super.getDynamicValue(name, env);
    }

    @Override
    public int setDynamicValue(String name, Object value, DynEnv env) {
       int id = toDynamicId(name);
       if( id < 0 ) return 2;
       else if( id > 0 ) return setDynamicValue(name, id, value, env);
       return super.setDynamicValue(name, value, env);
    }

    @Override
    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
       int id = toDynamicId(name);
       if( id < 0 ){
           try {
               return execDynamicMethod(id, args, env);
           }
           catch( ProxyException ex ){
               throw env.wrapException( ex.getTarget() );
           }
           catch( IOException ex ){
              throw env.wrapException(ex);
           }
       }
       return super.execDynamicMethod(name, args, env);
    }


    /**
     * Positive values are fields and negative values are methods; toDynamicId returns 0 for
     * unknown names, and the dispatchers above depend on that sign convention.
     */
    private final static int
	Field_async                     =  1,
	Field_alinkColor                =  2,
	Field_all                       =  3,
	Field_anchors                   =  4,
	Field_applets                   =  5,
	Field_bgColor                   =  6,
	Field_body                      =  7,
	Field_cookie                    =  8,
	Field_defaultCharset            =  9,
	Field_defaultView               = 10,
	Field_dir                       = 11,
	Field_doctype                   = 12,
	Field_documentElement           = 13,
	Field_domain                    = 14,
	Field_errorCode                 = 15,
        Field_fgColor                   = 16,
	Field_forms                     = 17,
	Field_frames                    = 18,
	Field_head                      = 19,
	Field_height                    = 20,
	Field_images                    = 21,
	Field_implementation            = 22,
	Field_lastModified              = 23,
	Field_linkColor                 = 24,
	Field_links                     = 25,
	Field_location                  = 26,
	Field_maps                      = 27,
	Field_nodeName                  = 28,
	Field_nodeType                  = 29,
	Field_parseError                = 30,
	Field_reason                    = 31,
	Field_referrer                  = 32,
	Field_selection                 = 33,
	Field_SRC                       = 34,
	Field_styleSheets               = 35,
	Field_title                     = 36,
	Field_URL                       = 37,
        Field_vlinkColor                = 38,
	Field_width                     = 39,

	Method_addStyleSheet            = -1,
	Method_clear                    = -2,
	Method_close                    = -3,
	Method_createAttribute          = -4,
	Method_createAttributeNS        = -5,
	Method_createCDATASection       = -6,
	Method_createComment            = -7,
	Method_createDocumentFragment   = -8,
	Method_createElement            = -9,
	Method_createElementNS          = -10,
	Method_createElementWithNameSpace = -11,
	Method_createEntityReference    = -12,
	Method_createEvent              = -13,
	Method_createProcessingInstruction = -14,
	Method_createTextNode           = -15,
	Method_getElementById           = -16,
	Method_getElementsByName        = -17,
	Method_getElementsByTagName     = -18,
	Method_getElementsByTagNameNS   = -19,
	Method_importNode               = -20,
	Method_load                     = -21,
	Method_loadXML                  = -22,
	Method_open                     = -23,
	Method_removeStyleSheet         = -24,
	Method_resolveURL               = -25,
	Method_transformNode            = -26,
	Method_transformNodeToObject    = -27,
	Method_write                    = -28,
	Method_writeln                  = -29,
	Method_getBGColor               = -30,
	Method_setBGColor               = -31;


    /**
     * frames and location are read from the window object. dir always reports "ltr". parseError
     * returns the document itself. Unhandled ids return null.
     */
    private Object getDynamicValue(String name, int key_id, DynEnv env){
	boolean passToWindow=false;
	switch (key_id) {
	  case Field_async:                      return env.wrapBoolean(getAsync());
	  case Field_alinkColor:                 return getAlinkColor();
	  case Field_all:                        return getAll();
	  case Field_anchors:                    return getAnchors();
	  case Field_applets:                    return getApplets();
	  case Field_bgColor:                    return getBgColor();
	  case Field_body:                       return getBody();
	  case Field_cookie:                     return getCookie();
	  case Field_defaultCharset:             return getDefaultCharset();
	  case Field_defaultView:                return getDefaultView();
          case Field_dir:                        return "ltr";
	  case Field_doctype:                    return getDoctype();
	  case Field_documentElement:            return getDocumentElement();
	  case Field_domain:                     return getDomain();
	  case Field_errorCode:                  return env.wrapInt(0);
	  case Field_fgColor:                    return getFgColor();
	  case Field_forms:                      return getForms();
	  case Field_frames:                     passToWindow=true; break;
	  case Field_head:                       return getHead();
	  case Field_height:                     return env.wrapInt(getHeight());
	  case Field_images:                     return getImages();
	  case Field_implementation:             return getImplementation();
	  case Field_lastModified:               return getLastModified();
	  case Field_linkColor:                  return getLinkColor();
	  case Field_links:                      return getLinks();
	  case Field_location:                   passToWindow=true; break;
	  case Field_maps:                       return getMaps();
	  case Field_nodeName:                   return getNodeName();
	  case Field_nodeType:                   return env.wrapInt(getNodeType());
	  case Field_parseError:                 return this;
	  case Field_reason:                     return "Parseerror reason not supported";
	  case Field_referrer:                   return getReferrer();
	  case Field_selection:                  return getSelection();
	  case Field_SRC:                        return "Document src listing not implemented";
	  case Field_styleSheets:                return getStyleSheets();
	  case Field_title:                      return getTitle();
	  case Field_URL:                        return getURL();
          case Field_vlinkColor:                 return getVlinkColor();
	  case Field_width:                      return env.wrapInt(getWidth());
	}
	if( passToWindow ){
	   DynamicObject window = script_getWindow();
	   if(window!=null) return window.getDynamicValue(name, env);
	}
	return null;
    }

    /**
     * Returns 1 when the field was handled and 2 otherwise, which includes read-only fields.
     * frames and location are written through the window and return its result.
     */
    private int setDynamicValue(String name, int key_id, Object value, DynEnv env){
	boolean passToWindow = false;
	switch (key_id) {
	    case Field_async:                     setAsync( env.toBoolean(value) );        return 1;
	    case Field_alinkColor:                setAlinkColor( env.toStr(value) );       return 1;
	    case Field_bgColor:                   setBgColor( env.toStr(value) );          return 1;
	    case Field_body:                      setBody( (HTMLElement)env.toNative(value) ); return 1;
	    case Field_cookie:                    setCookie( env.toStr(value) );           return 1;
	    case Field_errorCode:                 return 1;
	    case Field_fgColor:                   setFgColor( env.toStr(value) );          return 1;
	    case Field_frames:                    passToWindow=true; break;
	    case Field_linkColor:                 setLinkColor( env.toStr(value) );        return 1;
	    case Field_location:                  passToWindow=true; break;
	    case Field_title:                     setTitle( env.toStr(value) );            return 1;
            case Field_vlinkColor:                setVlinkColor( env.toStr(value) );       return 1;
        }
	if(passToWindow){
	   DynamicObject window = script_getWindow();
	   if(window!=null) return window.setDynamicValue(name, value, env);
	}
	return 2;
    }


    /**
     * Arguments are read by position through env. The values are passed to the matching DOM
     * method, and void results become env.wrapVoid.
     */
    private Object execDynamicMethod(int key_id, Object args[], DynEnv env) throws IOException {
	switch (key_id) {
	case -1:  addStyleSheet( (DStyleSheet)env.toNative(args,0) ); return env.wrapVoid();
	case -2:  open(); return env.wrapVoid();
	case -3:  close(); return env.wrapVoid();
	case -4:  return createAttribute(env.toStr(args,0));
	case -5:  return createAttributeNS(env.toStr(args,0), env.toStr(args,1));
	case -6:  return createCDATASection(env.toStr(args,0));
	case -7:  return createComment(env.toStr(args,0));
	case -8:  return createDocumentFragment();
	case -9:  return createElement(env.toStr(args,0));
	case -10: return createElementNS(env.toStr(args,0), env.toStr(args,1));
	case -11: return createElementWithNameSpace(env.toStr(args,0), env.toStr(args,1));
	case -12: return createEntityReference(env.toStr(args,0));
	case -13: return createEvent(env.toStr(args,0));
	case -14: return createProcessingInstruction(env.toStr(args,0), env.toStr(args,1));
	case -15: return createTextNode(env.toStr(args,0));
	case -16: return getElementById(env.toStr(args,0));
	case -17: return getElementsByName(env.toStr(args,0));
	case -18: return getElementsByTagName(env.toStr(args,0));
	case -19: return getElementsByTagNameNS(env.toStr(args,0), env.toStr(args,1));
	case -20: {
	     boolean deep=env.toBoolean(args,1);
	     return importNode((Node)env.toNative(args,0),deep);
	}
	case -21: script_load(env, env.toStr(args,0)); return env.wrapVoid();
	case -22: script_loadXML(env.toStr(args,0)); return env.wrapVoid();
	case -23: return script_open(args, env);
	case -24: removeStyleSheet( (DStyleSheet)env.toNative(args,0) ); return env.wrapVoid();
	case -25: return resolveUrl(env.toStr(args,0));
	case -26: return transformNode((Document)env.toNative(args,0));
	case -27: transformNodeToObject((Document)env.toNative(args,0),
				   (Document)env.toNative(args,1));
	     return env.wrapVoid();
	// All arguments are joined into one string, so document.write("a", "b") writes "ab".
	case -28: write(env.fuseArgsToString(args)); return env.wrapVoid();
	case -29: writeln(env.fuseArgsToString(args)); return env.wrapVoid();
	case -30: return getBgColor();
	case -31: setBgColor(env.toStr(args,0)); return env.wrapVoid();
	    default: break;
	}
	return env.wrapVoid();
    }


    /**
     * Picks at most one candidate name from the length and one distinguishing character, and then
     * confirms it with a full comparison. For example, "title" has length 5 and charAt(2) 't',
     * which gives the candidate "title" and Field_title. "tatle" gets the same candidate, fails
     * the comparison and returns 0.
     */
    private static int toDynamicId(String name){
	int id = 0;
	String expected = null;
	switch( name.length() ){
	case 3:
	    switch( name.charAt(0) ){
	    case 'S': expected="SRC"; id=Field_SRC; break;
	    case 'U': expected="URL"; id=Field_URL; break;
	    case 'a': expected="all"; id=Field_all; break;
	    case 'd': expected="dir"; id=Field_dir; break;
	    }
	    break;
	case 4:
	    switch( name.charAt(0) ){
	    case 'b': expected="body";  id=Field_body; break;
	    case 'h': expected="head";  id=Field_head; break;
	    case 'l': expected="load";  id=Method_load; break;
	    case 'm': expected="maps";  id=Field_maps; break;
	    case 'o': expected="open";  id=Method_open; break;
	    }
	    break;
	case 5 :
	    switch( name.charAt(2) ){
	    case 'd': expected="width";  id=Field_width; break;
	    case 'e': expected="clear";  id=Method_clear; break;
	    case 'i': expected="write";  id=Method_write; break;
	    case 'n': expected="links";  id=Field_links; break;
	    case 'o': expected="close";  id=Method_close; break;
	    case 'r': expected="forms";  id=Field_forms; break;
	    case 't': expected="title";  id=Field_title; break;
	    case 'y': expected="async";  id=Field_async; break;
	    }
	    break;
	case 6 :
	    switch( name.charAt(0) ){
	    case 'c' : expected="cookie"; id=Field_cookie; break;
	    case 'd' : expected="domain"; id=Field_domain; break;
	    case 'f' : expected="frames"; id=Field_frames; break;
	    case 'h' : expected="height"; id=Field_height; break;
	    case 'i' : expected="images"; id=Field_images; break;
	    case 'r' : expected="reason"; id=Field_reason; break;
	    }
	    break;
	case 7 :
	    switch( name.charAt(0) ){
	    case 'a' :
		switch( name.charAt(1) ){
		case 'n' :
		    expected="anchors";
		    id=Field_anchors;
		    break;
		case 'p' :
		    expected="applets";
		    id=Field_applets;
		    break;
		}
		break;
	    case 'b' : expected="bgColor";  id=Field_bgColor; break;
	    case 'd' : expected="doctype";  id=Field_doctype; break;
	    case 'f' : expected="fgColor";  id=Field_fgColor; break;
	    case 'l' : expected="loadXML";  id=Method_loadXML; break;
	    case 'w' : expected="writeln";  id=Method_writeln; break;
	    }
	    break;
	case 8 :
	    switch( name.charAt(4) ){
	    case 'N' : expected="nodeName"; id=Field_nodeName; break;
	    case 'T' : expected="nodeType"; id=Field_nodeType; break;
	    case 'r' : expected="referrer"; id=Field_referrer; break;
	    case 't' : expected="location"; id=Field_location; break;
	    }
	    break;
	case 9 :
	    switch( name.charAt(0) ){
	    case 'e' : expected="errorCode"; id=Field_errorCode; break;
	    case 'l' : expected="linkColor"; id=Field_linkColor; break;
	    case 's' : expected="selection"; id=Field_selection; break;
	    }
	    break;
	case 10 :
	    switch( name.charAt(0) ){
	    case 'a' : expected="alinkColor"; id=Field_alinkColor; break;
            case 'g' : expected="getBGColor"; id=Method_getBGColor; break;
	    case 'i' : expected="importNode"; id=Method_importNode; break;
	    case 'p' : expected="parseError"; id=Field_parseError;  break;
	    case 'r' : expected="resolveURL"; id=Method_resolveURL; break;
            case 's' : expected="setBGColor"; id=Method_setBGColor; break;
            case 'v' : expected="vlinkColor"; id=Field_vlinkColor;  break;
	    }
	    break;
	case 11 :
	    switch( name.charAt(0) ){
	    case 'c' : expected="createEvent"; id=Method_createEvent; break;
	    case 'd' : expected="defaultView"; id=Field_defaultView;  break;
	    case 's' : expected="styleSheets"; id=Field_styleSheets;  break;
	    }
	    break;
	// Length 12 has only one candidate, so only the final comparison decides.
	case 12 : expected="lastModified"; id=Field_lastModified;  break;
	case 13 :
	    switch( name.charAt(6) ){
	    case 'C' : expected="createComment";    id=Method_createComment; break;
	    case 'E' : expected="createElement";    id=Method_createElement; break;
	    case 'l' : expected="addStyleSheet";    id=Method_addStyleSheet; break;
	    case 'o' : expected="transformNode";    id=Method_transformNode; break;
	    }
	    break;
	case 14 :
	    switch( name.charAt(0) ){
	    case 'c' : expected="createTextNode";   id=Method_createTextNode; break;
	    case 'd' : expected="defaultCharset";   id=Field_defaultCharset; break;
	    case 'g' : expected="getElementById";   id=Method_getElementById; break;
	    case 'i' : expected="implementation";   id=Field_implementation; break;
	    }
	    break;
	case 15 :
	    switch( name.charAt(6) ){
	    case 'A' : expected="createAttribute";  id=Method_createAttribute; break;
	    case 'E' : expected="createElementNS";  id=Method_createElementNS; break;
	    case 'n' : expected="documentElement";  id=Field_documentElement;  break;
	    }
	    break;
	case 16 :
	    expected = "removeStyleSheet";
	    id=Method_removeStyleSheet;
	    break;
	case 17 :
	    switch( name.charAt(0) ){
	    case 'c' : expected="createAttributeNS";    id=Method_createAttributeNS; break;
	    case 'g' : expected="getElementsByName";    id=Method_getElementsByName; break;
	    }
	    break;
	case 18 : expected = "createCDATASection"; id=Method_createCDATASection; break;
	case 20 : expected = "getElementsByTagName"; id=Method_getElementsByTagName; break;
	case 21 :
	    switch( name.charAt(0) ){
	    case 'c' : expected="createEntityReference";    id=Method_createEntityReference; break;
	    case 't' : expected="transformNodeToObject";    id=Method_transformNodeToObject; break;
	    }
	    break;
	case 22 :
	    switch( name.charAt(0) ){
	    case 'c' : expected="createDocumentFragment";   id=Method_createDocumentFragment; break;
	    case 'g' : expected="getElementsByTagNameNS";   id=Method_getElementsByTagNameNS; break;
	    }
	    break;
	case 26 : expected = "createElementWithNameSpace"; id=Method_createElementWithNameSpace;  break;
	case 27 : expected = "createProcessingInstruction"; id=Method_createProcessingInstruction; break;
	}
	// The reference test is a fast path for interned names; any mismatch after a candidate was
	// chosen resets the id to 0.
	if( expected != null && expected != name && !expected.equals(name) ) id=0;
	return id;
    }

}
