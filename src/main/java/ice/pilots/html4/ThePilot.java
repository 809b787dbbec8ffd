/*
 * Displays one HTML or XML document. init builds the DOM document, the CSS layout and an object
 * pool. parse feeds a content loader's stream through a lexer and DOM builder; afterwards the
 * page's framesets become child viewports, or window margins and a meta refresh are applied.
 * Scripts reach this code through document.write and document.close, which share the current
 * lexer, and through event handlers run under a lock that notices if the context was cleared
 * meanwhile. Form control values and scroll position can be saved as a snapshot and restored.
 * clear and parse raise the noLayoutUpdate counter under the instance lock while they work.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.scripters.WindowObj;
import ice.storm.ContentLoader;
import ice.storm.DocPane;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.ICEException;
import ice.util.JavaVersion;
import ice.util.alg.CharKit;
import ice.util.alg.HashArray;
import ice.util.io.IOKit;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;

public class ThePilot extends Pilot {
	/**
	 * Guards contextCleared. do_document_write sets the flag when it clears a viewport that is its
	 * own context, and evalScriptHandlerListeners reads it to cancel the event whose handler
	 * caused the clear.
	 */
	private Object clearContextLock = new Object();
	private boolean contextCleared=false;

	/**
	 * Set once by the first dispose call. It is read and written only while synchronized on this,
	 * so later dispose calls see it and return early.
	 */
	private boolean wasDisposed;
	/**
	 * Per-storm shared data, fetched in init. It supplies the DOM instance, the font cache and the
	 * fallback cookie set.
	 */
	StormData sdata;
	/**
	 * Taken from the loader on every parse. When true, processFrameset does not load frame
	 * locations and fires a childrenReady viewport event in their place.
	 */
	boolean isFromHistory = false;
	/**
	 * When true, processFrameset renders each frame's content fully through the storm before
	 * continuing, instead of the non-blocking render call.
	 */
	boolean isLoadedSynchronously = false;

	private DDocument doc;
	private CSSLayout cssLayout;
	ObjectPool objectPool;
	private ComponentFactory componentFactory;
	/**
	 * Non-null only after processFrameset has published it; do_clear and dispose dispose it and
	 * set it to null.
	 */
	FramesetData framesetData;
	/**
	 * Copied from the storm data in init. When true, finalize_parsing treats a frameset document
	 * like an ordinary page and does not expand it.
	 */
	private boolean loadSingleOnly=false;

	/**
	 * When true, frameset documents are not expanded into child viewports, as with loadSingleOnly.
	 */
	public static final boolean viewNoframes 
    = Defs.booleanProperty("ice.pilots.html4.view_noframes");

	/**
	 * Defaults to true. When false, finalize_parsing ignores meta refresh elements.
	 */
	private static final boolean REFRESH_ENABLED = Defs.booleanProperty("ice.pilots.html4.metaEquivHttpRefreshEnabled", true);
	/**
	 * Defaults to true on Java 1.4 or later. Only the swing toolkit uses it; other toolkits get no
	 * document focus outline.
	 */
	private static final boolean DOCUMENT_FOCUS_OUTLINE = Defs.sysPropertyBoolean("ice.pilots.html4.documentFocusOutline", JavaVersion.isV14orGreater());
	/**
	 * Encoding used when a load names no charset. setEncoding changes it, and so does a viewport
	 * "encoding" property in createComponent.
	 */
	private String defaultEncoding=null;
	/**
	 * Charset of the current load: reset from defaultEncoding by do_clear, then replaced by any
	 * charset in the content type.
	 */
	private String encoding=null;
	/**
	 * True once the loader's content type named a charset. While set, a content-type header cannot
	 * override encoding, and the lexer is told the encoding is locked.
	 */
	private boolean lockedEncoding=false;

	/**
	 * Listener array that is replaced as a whole, under the instance lock, by the add and remove
	 * methods below.
	 */
	Object persistentDomListeners[];
	DefaultEventHandler defaultEventHandler;

	/**
	 * Non-null while do_parse runs, or between a document.write that started a new parse and the
	 * matching document.close. onLayoutEnd skips the scrollbar update while it is set.
	 */
	private Lex2 currentLexer;
	/**
	 * True only when do_document_write created the lexer. This keeps do_document_close from
	 * finishing a lexer that belongs to do_parse.
	 */
	private boolean lexerShouldFinishOnScriptEnd;

	/** Reset on clear, turned off by stopLoading(). */
	private boolean allowedToLoadImages=true;

	// Lock for access to document layout cycle.
	volatile int noLayoutUpdate;
	
	// Table for body onxxx event handlers.
	HashArray tmpBodyEventHandlers;

	/**
	 * Must run before any other method, because every field used later is created here. The
	 * component factory class is loaded by name, e.g. "swing" gives
	 * ice.pilots.html4.swing.TheFactory. If loading fails, the error is only logged; the factory
	 * stays null, the media becomes "none" and createComponent returns null. The toolkit name
	 * "none" skips the lookup entirely.
	 */
	public void init(String componentToolkitName) {
		super.init(componentToolkitName);
		sdata = StormData.get(getStorm());
		loadSingleOnly = sdata.getLoadSingleOnly();
		if (! "none".equalsIgnoreCase(componentToolkitName)) {
			try {
				componentFactory=(ComponentFactory) Class.forName("ice.pilots.html4."+componentToolkitName+".TheFactory").newInstance();
			} catch (Exception ex) {
				if (Debug.ex) 
                    Debug.ex(ex);
			}
		}

		defaultEncoding = Defs.sysProperty("ice.pilots.html4.defaultEncoding");

		// The document is created before the object pool and the layout, since the layout is built
		// over it.
		doc = DOM.getInstance(sdata).createDDocument(this, true);
		objectPool = new ObjectPool(this);
		String media;
		// The media string chooses the layout kind in createCSSLayout, so a factory must report
		// "screen", "none" or "print".
		if (componentFactory==null) 
            media="none";
		else
            media=componentFactory.getMedia();

		cssLayout = createCSSLayout(media, doc);

		if ("swing".equalsIgnoreCase(componentToolkitName)) {
			cssLayout.setDocumentFocusOutline(DOCUMENT_FOCUS_OUTLINE);
		} else {
			cssLayout.setDocumentFocusOutline(false);
		}

		defaultEventHandler = new DefaultActionHandler(this);
	}

	public final boolean isDisposed() { 
        synchronized (this) {
            return wasDisposed; 
        }
    }

	/**
	 * Dispatches event type 14 to the body, or in a frameset document to the frameset found by the
	 * search below. That search can return null when no frameset has an onunload attribute.
	 */
	public void beforeUnload() {
		DElement unloadSource;
		if (!doc.isFrameset) {
			unloadSource = doc.getDBody();
		} else {
			unloadSource = search_unload_frameset_r(doc.getDocumentDElement());
		}
		doc.processEvent(14, unloadSource);
	}

	/**	 Returns a frameset element that has an onunload attribute.
	Performs a depth-first search, walking the children from
	the last one backwards, so nested framesets are checked
	before their parent.
	*/
	private static DElement search_unload_frameset_r(DElement parent) {
		// Only children whose name id is 34 are examined or descended into; the method returns
		// null when none of them carries onunload.
		DElement found = null;
		for (DNode n = parent.getLastDChild(); 
		n != null; 
		n = n.prev)
		{
			if (n.getNameId() == 34) {
				DElement frameset = (DElement)n;
				// Recursion runs before the element's own check, so a matching descendant wins
				// over its ancestor.
				found = search_unload_frameset_r(frameset);
				if (found != null) {
					return found;
				}
				String onunloadValue = frameset.getAttribute("onunload");
				if (onunloadValue != null) {
					found = frameset;
					return found;
				}
			}
		}
		return found;
	}

	/**
	 * The check-and-set of wasDisposed is synchronized, so only the first call tears things down.
	 * Frameset data goes first, then listeners, factory, layout, object pool and document, and
	 * super.dispose comes last.
	 */
	public void dispose() {
        synchronized (this) {
            if (wasDisposed) {
                if (Debug.trace) 
                    Debug.traceStack("Double dispose, please report this to ICEsoft");
                return;
            }
            wasDisposed = true;
        }
		// Read into a local first, so the dispose call uses the value seen at that moment.
		FramesetData fd = framesetData;
		if (fd != null) fd.dispose();
		framesetData = null;
		persistentDomListeners = null;
		defaultEventHandler = null;

		if (componentFactory != null) componentFactory.dispose();

		cssLayout.clear();
		objectPool.dispose();

		doc.clear();

		super.dispose();
	}

	/**
	 * Accepts only "screen", "none" or "print"; any other media throws IllegalArgumentException.
	 * For print the layout comes from a new ThePrinter over the same document.
	 */
	protected CSSLayout createCSSLayout(String media, DDocument doc) {
		CSSMatcher m = new CSSMatcher(media, sdata, doc);
		CSSLayout l = null;
		if (media.equals("screen") || media.equals("none")) {
			l = new CSSLayout(sdata, doc, m);
		} else if (media.equals("print")) {
			l = new ThePrinter(sdata, doc, m).getCSSLayout();
		} else {
        	throw new IllegalArgumentException();
		}
		
		return l;
	}

	/**
	 * Fills the caller's Dimension, which must be non-null, with the layout's size, and returns
	 * it.
	 */
	public Dimension getDocumentDimension(Dimension rv) {
	    rv.width = cssLayout.getWidth();
		rv.height = cssLayout.getHeight();
		return rv;
	}

	/**
	 * Leaves rv unchanged when the layout has no doc pane yet.
	 */
	public Dimension getViewDimension(Dimension rv) {
		if (cssLayout.docPane!=null) {
			rv.width = cssLayout.docPane.getPaneWidth();
			rv.height = cssLayout.docPane.getPaneHeight();
		}
		return rv;
	}

	/**
	 * Changes only the default, which the next clear copies into the working encoding. getEncoding
	 * likewise returns the default, not the charset of the page now loaded.
	 */
	public void setEncoding(String enc) {
		defaultEncoding = enc;
	}
	
	public String getEncoding() {
		return defaultEncoding;
	}

	/**
	 * Header values are stored under "_http_" plus the lower-cased key, so the name passed here
	 * must be lower case, e.g. "content-type".
	 */
	public String getPageInfo(String name) {
		return doc.getHttpProperty("_http_" + name);
	}
	
	/**
	 * A viewport "encoding" property replaces the default encoding. Scrolling "yes" gives mode 1,
	 * "no" gives 2 (compared case-insensitively) and anything else 0. Returns null without a
	 * factory or a doc pane.
	 */
	public Component createComponent() {
		String enc = (String)getViewportProperty("encoding");
		if (enc != null) defaultEncoding = enc;
		
		if (componentFactory!=null) {
			DocPaneXml cM=componentFactory.createDocPane();
			if (cM!=null) {
				int scrollMode=0;
				String t1=(String)getViewportProperty("scrolling");
				if (t1!=null) {
					if (t1.equalsIgnoreCase("yes")) scrollMode=1;
					else if (t1.equalsIgnoreCase("no")) scrollMode=2;
				}
				cM.init(scrollMode);
				cM.bind(this, cssLayout);
				return cM.getPaneComponent();
			}
		}	
		return null;
	}
	
	/**
	 * Builds a separate print layout over the same document, so printing does not disturb the
	 * screen layout.
	 */
	public StormPrinter createPrinter() {
		return new ThePrinter(createCSSLayout("print", doc), getPilotViewport());
	}

	void putBaseUrl(String url) {
		getPilotViewport().setBaseUrl(url);
	}

	public boolean refExists(String ref) {
		return cssLayout.refExists(ref);
	}

	/**
	 * A null ref scrolls to the top and targets the body. A ref the layout knows scrolls to its y
	 * position and targets its node. An unknown ref equal to "top" (any case) also scrolls to 0,0.
	 * Any other ref does nothing. Event 30 is dispatched only when a node was chosen.
	 */
	public void gotoRef(String ref) {
		DocPane docPane = cssLayout.docPane;
		if (docPane == null) return;
		
		DNode eventNode = null;
		if (ref == null) {
			docPane.setScrollPosition(0, 0);
			eventNode = doc.getDBody();
		} else {
			int y=cssLayout.getRefPos(ref);
			if (y>=0) {
				docPane.setScrollPosition(0, y);
                if (ref != null) {
                    eventNode = cssLayout.getRefNode(ref);
                } else {
                    eventNode = doc.getDBody();
                }
			} else if ("top".equalsIgnoreCase(ref)) {
				docPane.setScrollPosition(0, 0);
				eventNode = doc.getDBody();
			}
		}
		if (eventNode != null) {
		    doc.processEvent(30, eventNode);
		}
	}
	
	public final Document getDocument() {
		return getDDocument();
	}

	public DDocument getDDocument() {
		return doc;
	}

	final CSSLayout getCSSLayout() {
		return cssLayout;
	}

	public TheView getView() {
		return cssLayout.theView;
	}

	public DocPane getDocPane() {
		return cssLayout.docPane;
	}

	public String getSelectedText() {
		return cssLayout.getSelectedText();
	}

	public boolean isSelectionActive() {
		return cssLayout.isSelection();
	}
	
	public void clearSelection() {
	    cssLayout.clearSelection();
	}
	
	public Search getSearch() {
		return new Search(doc, cssLayout);
	}
	
	/**
	 * Returns null for empty text or when no scripter exists for the language; otherwise returns
	 * the scripter's result.
	 */
	Object doScriptEval(String language, String scriptText, String scriptUrl, int startLine) { 
		if (scriptText==null||scriptText.length()==0) return null;
		Scripter theScripter=getStorm().getScripter(language);
		if (theScripter==null) return null;
		return theScripter.eval(getPilotViewport(), scriptText, scriptUrl, startLine);		
	}

	/**
	 * Returns true, meaning the default action still runs, when no scripter by that name exists.
	 */
	private boolean doScriptHandlerEval(String scripterName, Object handler, 
    DynamicObject event, DynamicObject handlerThis) {
		Scripter theScripter=getStorm().getScripter(scripterName);
		if (theScripter==null) return true;
		return theScripter.evalEventHandler(getPilotViewport(), handlerThis, handler, event);
	}

	//  For implement document.write
	
	void do_document_write(final String str) {
		boolean doStart=false;
		if (currentLexer==null) {
			Viewport _viewport=getPilotViewport();
			Viewport _contextViewport=_viewport.getContextViewport();
			String _baseUrl=null;
			// The context viewport's base URL is read before the clear, and afterwards it becomes
			// the viewport's location.
			if (_contextViewport!=null) _baseUrl=_contextViewport.getBaseUrl();
			// Replace the current content before writing the new one
			getStorm().clearViewportContent("text/html", _viewport);
			// The flag is set only when the viewport is its own context;
			// evalScriptHandlerListeners then cancels the event whose handler did the write.
			if (_viewport==_contextViewport) {
				synchronized(clearContextLock) {
					contextCleared=true;
				}
			}
			_viewport.setLocationUrl(_baseUrl);
			
			DOMBuilder b=new DOMBuilder(doc, this);
			currentLexer=new Lex2(b);
			lexerShouldFinishOnScriptEnd=true;
			doStart=true;
		}
		currentLexer.appendGeneratedContent(str);
		try {
			currentLexer.parse(doStart, false);
		} catch (IOException exception) {
			Debug.ex(exception);
		}
	}

	/**
	 * Acts only on a lexer that do_document_write started. parse(false, true) ends the input, the
	 * lexer is dropped, and finalize_parsing gets null, so no fragment position is waited for.
	 */
	void do_document_close() {
		if (currentLexer!=null && lexerShouldFinishOnScriptEnd) {
			lexerShouldFinishOnScriptEnd = false;
			try {
				currentLexer.parse(false, true);
			} catch (IOException ex) {
				if (Debug.ex) Debug.ex(ex);
			}
			currentLexer = null;
			finalize_parsing(null);
		}
	}

	/**
	 * Reads the system properties again on every clear and refresh. Font sizes below 4 or
	 * unparsable values are ignored, since parseInt falls back to -1: "3" is ignored and "12" is
	 * applied.
	 */
	private void checkLayoutProperties() {
		cssLayout.doImageAnimation=Defs.sysPropertyBoolean("ice.pilots.html4.imageAnimation", true);

		try {
			String value;
			value = Defs.sysProperty("ice.pilots.html4.minFontSize");
			if (value != null) {
				int i = CSSUtil.parseInt(value, -1);
				if (i >= 4) sdata.fontCache.setMinFontSize(i);
			}

			value = Defs.sysProperty("ice.pilots.html4.baseFontSize");
			if (value != null) {
				int i = CSSUtil.parseInt(value, -1);
				if (i >= 4) sdata.fontCache.setBaseFontSize(i);
			}

			value = Defs.sysProperty("ice.pilots.html4.baseFontFamily");
			if (value != null) {
				sdata.fontCache.setBaseFontFamily(value);
			}
		} catch (NumberFormatException ex) {
		}
	}

	/**
	 * Properties are re-read first, then the document is marked mutated so that validateLayout
	 * rebuilds with the new fonts and animation flag.
	 */
	public void refresh() {
		checkLayoutProperties();
		doc.mutate();
		cssLayout.validateLayout();
	}
	
	protected void setZoom(int z) {
		cssLayout.setLayoutZoom(z);
	}

	/**
	 * Drops the layout; resume rebuilds it through refresh.
	 */
	public void suspend() {
		if (cssLayout != null) {
		    cssLayout.clear();
		}
	}

	public void resume() {
		// Validate the layout that has been cleared.
		refresh();
	}

	/**
	 * noLayoutUpdate is raised for the whole clear. The finally block lowers it even when do_clear
	 * throws, so the counter cannot stay raised.
	 */
	public void clear(String contentType) {
	    synchronized (this) {
	        noLayoutUpdate++;
	    }
	    try {
	        do_clear(contentType);
	    } finally {
	        synchronized (this) {
	            noLayoutUpdate--;
	        }
	    }
    }
    
    /**
     * Image loading is allowed again, frameset data is dropped, and the object pool is replaced by
     * a new one before the document is cleared. contentType must be non-null. Any "xml" in it
     * switches the document out of HTML mode.
     */
    private void do_clear(String contentType) {
		allowedToLoadImages=true;
		FramesetData fd = framesetData;
		if (fd != null) fd.dispose();
		framesetData = null;
		cssLayout.clear();
		objectPool.dispose();
		objectPool = new ObjectPool(this);
		doc.clear();
        if (CSSLayout.forceGC) System.gc();

		String tmp = contentType.toLowerCase();
		if (Debug.trace) Debug.trace("contentType ==" + contentType + " tmp == " + tmp);

		if (tmp.indexOf("xml") >= 0) {
			doc.setHtmlMode(false);
		} else {
			doc.setHtmlMode(true);
		}
		
		encoding=defaultEncoding;
		// Requires "charset" after index 0 and takes everything after the next '=' as the
		// encoding, trimmed: "text/html; charset=UTF-8" gives "UTF-8". Without it, the default
		// encoding stays.
		int n=tmp.indexOf("charset");
		if (n>0) {
			n=contentType.indexOf('=', n);
			if (n>0) encoding=contentType.substring(n+1).trim();
		}
		lockedEncoding=false;

		checkLayoutProperties();

		// An empty title is announced so listeners drop the old page's title.
		firePropertyChange("title", null, "");
	}
	
	public void stopImageAnimation() {
		cssLayout.doImageAnimation=false;
	}

	/**
	 * Blocks further image loads, through canLoadImages, until the next clear resets the flag, and
	 * stops loads already in the pool.
	 */
	public void stopLoading() {
		allowedToLoadImages=false;
		objectPool.stopImageLoading();
	}

	public void onLowMemory() {
		stopLoading();
	}

	/**
	 * The listener array is replaced under the instance lock, so the add and remove methods cannot
	 * overwrite each other's result.
	 */
	public void addPersistentDOMEventListener(String type, 
	EventListener listener, boolean useCapture) {
		synchronized(this) {
			persistentDomListeners = DNodeListeners.addEventListener(persistentDomListeners, 
                                     type, useCapture, listener);
		}
	}

	public void removePersistentDOMEventListener(String type,
	EventListener listener, boolean useCapture) {
		synchronized(this) {
			persistentDomListeners = DNodeListeners.removeEventListener(persistentDomListeners, 
                                     type, useCapture, listener);
		}
	}

	public DefaultEventHandler getDefaultEventHandler() {
		return defaultEventHandler;
	}

	/**
	 * A null handler is rejected with IllegalArgumentException, so getDefaultEventHandler returns
	 * non-null until dispose.
	 */
	public void setDefaultEventHandler(DefaultEventHandler handler) {
		if (handler!=null) defaultEventHandler = handler;
		else throw new IllegalArgumentException();
	}	
	
	/**
	 * Sets the wait cursor and runs do_parse with noLayoutUpdate raised. If do_parse throws, the
	 * cursor is reset in the finally block and the exception propagates without finalize_parsing.
	 * finalize_parsing runs only after the counter has dropped, and only when no stop was
	 * requested.
	 */
	public void parse(ContentLoader cl) throws IOException {
		isFromHistory = cl.isFromHistory();
		synchronized(this) {
	        noLayoutUpdate++;
		}

		boolean completedParseNormally = false;
 		try {
			setCursor(Cursor.WAIT_CURSOR);
			do_parse(cl);
			completedParseNormally = true;
		} finally {
			synchronized(this) {
		        noLayoutUpdate--;
			}

			if (!completedParseNormally) setCursor(Cursor.DEFAULT_CURSOR);
		}

		if (!getPilotViewport().isStopRequested()) {
			finalize_parsing(cl.getLocation());
		}
		setCursor(Cursor.DEFAULT_CURSOR);
	}

	private void setCursor(int cursor) {
		DocPane pane=getDocPane();
		if (pane==null) return;
		pane.setCursor(cursor);
	}

	/**
	 * A charset in the loader's content type wins and locks the encoding. Headers are read from
	 * index 1 until a null key or value. Set-cookie values go to the document; other headers are
	 * stored as "_http_" plus the lower-cased key. currentLexer is cleared in the outer finally
	 * however parsing ends.
	 */
	private void do_parse(ContentLoader cl) throws IOException {
		DOMBuilder b=new DOMBuilder(doc, this);
		Lex2 l=new Lex2(b);
		currentLexer=l;
		doc.setServerRoot(cl.getServerRoot());
		doc.cookieSet = cl.getCookieSet();
		// Falls back to the storm-wide cookie set when the loader has none.
		if (doc.cookieSet == null) doc.cookieSet = sdata.getCookieSet();

		try {
			String charset = extractCharset(cl.getContentType());
			if (charset != null) {
				encoding = charset;
				lockedEncoding = true;
			}

			// Read doc properties
			for (int i = 1; ; i++) {
				String key = cl.getHeaderFieldKey(i);
				String val = cl.getHeaderField(i);
				if (key == null || val == null) break;

				if (key.equalsIgnoreCase("set-cookie")) {
					doc.setCookie(val);

				} else {
					String useCharset = Defs.sysProperty("http.useCharset");
					if (useCharset != null && useCharset.equalsIgnoreCase("true")) {
						// With the system property http.useCharset set to "true", a content-type
						// header can supply the encoding, but only when the loader's own content
						// type did not lock it.
						if (!lockedEncoding && key.equalsIgnoreCase("content-type")) {
							charset = extractCharset(val);
							if (charset != null) encoding = charset;
						}
					}
					doc.setHttpProperty("_http_" + key.toLowerCase(), val);
				}
			}

			// The referer is optional; any failure reading it is ignored.
			try {
				String tmp = cl.getRequestProperty("referer");
				if (tmp != null)
					doc.setHttpProperty("_http_referer", tmp);
			} catch (Throwable ex) {
			}

			// A missing stream becomes an IOException naming the location, before any parsing
			// starts.
			InputStream in = cl.getInputStream();
			if (in == null) {
				throw new IOException("Could not connect to: " + cl.getLocation());
			}

			String url=cl.getLocation();
			if (url!=null) firePropertyChange("location", null, url);
			// The default charset is first set to the chosen encoding. After parsing it is set
			// again from the lexer, which may have switched encoding while reading.
			doc.setDefaultCharset(encoding);
			l.setInputStream(in, encoding);
			l.setLockedEncoding(lockedEncoding);
			
			try {
				l.parse();
				if (Debug.trace && doc==null) Debug.trace("do_parse: Document is null");
				if (doc!=null) doc.setDefaultCharset(l.getEncoding());
			} catch (OutOfMemoryError ex) {
				// Running out of memory is reported as an ICEException. Other runtime failures
				// become an IOException "Parsing problem".
				throw new ICEException(1, 3, 2);
			} catch (RuntimeException ex) {
				if (Debug.ex) Debug.ex(ex);
				if (Debug.trace) Debug.trace("Do not be scared - this exception is caught!");
				throw new IOException("Parsing problem");
			} catch (IOException ex) {
				throw(ex);
			} finally {
				// The input stream is closed on every path out of the parse.
				in.close();
			}
		} finally {
			currentLexer = null;
		}
	}

	/**
	 * Returns null when there is no "charset", no '=' after it, or the '=' is the last character.
	 * "text/html;charset=ISO-8859-1" gives "ISO-8859-1", while "text/html;charset=" gives null.
	 * contentType must be non-null.
	 */
	private String extractCharset(String contentType) {
		String charset = null;
		int pos;
		if ((pos = contentType.toLowerCase().indexOf("charset")) != -1 && 
			(pos = contentType.indexOf('=', pos)) != -1 &&
			pos != contentType.length() - 1) 
		{
			pos++;
			charset = contentType.substring(pos).trim();
		}
		return charset;
	}

	/**
	 * A frameset document has no layout of its own to finish, so the end and zero-images events
	 * are fired directly; other documents refresh their layout.
	 */
	public void parsingDone() {
		if (doc!=null && doc.isFrameset) {
			firePropertyChange("contentRendering", null, "end");
			firePropertyChange("outstandingImages", null, "0");
		} else if (doc!=null) {
		    cssLayout.refresh(true);
		}
	}

	/**
	 * Framesets are expanded unless viewNoframes or loadSingleOnly is set. Otherwise the URL
	 * fragment becomes the reference to scroll to once laid out: "a.html#s2" gives "s2", and
	 * "a.html#" is skipped because the fragment is empty. Viewport margins are copied onto the
	 * body.
	 */
	private void finalize_parsing(String url) {

		if (Debug.trace && doc==null) 
			Debug.trace("finalize_parsing: Document is null");
		if (doc==null) return;
		
		if (doc.isFrameset && !viewNoframes && !loadSingleOnly) {
			processFrameset();
		} else {
			if (url!=null) {
				int tmp=url.indexOf('#')+1;
				if (tmp>0 && tmp<url.length()) 
					cssLayout.setWaitForRef(url.substring(tmp));
			}

			String t1 = (String)getViewportProperty("marginwidth");
			String t2 = (String)getViewportProperty("marginheight");
			if (t1 != null || t2 != null) {
				DElement body = doc.getDBody();
				if (body != null) {
					if (t1 != null) {
						// The viewport's marginwidth is stored under attribute id 58 and
						// marginheight under 57, then the document is marked mutated so the layout
						// picks them up.
						body.setAttribute(58, t1);
					}
					if (t2 != null) {
						body.setAttribute(57, t2);
					}
					doc.mutate();
				}
			}
		}
		// Scans the head's direct children with name id 57. Attribute 49 must equal "refresh" in
		// any case, and attribute 31 is then passed to setupRefresh.
		DElement head = doc.getHead();
		if (head!=null) {
			DNode m = head.getFirstDChild();
			while (m!=null) {
				if (m.getNameId() == 57) {
					DElement me = (DElement) m;
					String tmp = me.getAttribute(49);
					if (tmp != null && tmp.equalsIgnoreCase("refresh") && REFRESH_ENABLED) {
						tmp = me.getAttribute(31);
						if (tmp != null) setupRefresh(tmp);
					}
				}
				m=m.next;
			}
		}
	}

	/**
	 * The scrollbars are updated only when no lexer is active, so a document.write still in
	 * progress does not trigger it.
	 */
	void onLayoutEnd() {
		firePropertyChange("contentRendering", null, "end");
		if (currentLexer==null) {
			DElement body = doc.getDBody();
			if (body != null && cssLayout.docPane!=null) {
                cssLayout.docPane.updateScrollbars(doc.isRTL());
			} 
		}
	}
	
	/**
	 * Event 13 goes to the body; a document without a body sends the frameset onload through the
	 * frameset data instead.
	 */
	public void onLoadingDone() {
		firePropertyChange("contentRendering", null, "finished");
		objectPool.fireOutstandingImagesEvent();

		DElement body = doc.getDBody();
		if (body!=null) {
			doc.processEvent(doc.createDOMEvent(13, body));
		} else {
			FramesetData fd = framesetData;
			if (fd!=null) fd.sendFramesetOnload();
		}
	}

	boolean canLoadImages() {
		return allowedToLoadImages;
	}

	/**
	 * Does nothing without frameset data. Missing cols or rows default to the single value 100 of
	 * type 1, as in processFrameset.
	 */
	void updateFrameset(DElement e) {
  if (e==null) return;
  
  FramesetData fd = framesetData;
  if (fd==null) return;

  String str_cols=e.getAttribute(28);
  String str_rows=e.getAttribute(92);
  
  int[] colValues;
  int[] colTypes;
  if (str_cols!=null) {
    CoordsList cl=new CoordsList(str_cols);
    colValues=cl.getListOfValues();
    colTypes=cl.getListOfTypes();        
  } else { 
    colValues = new int[] { 100 };
    colTypes = new int[] { 1 };
  }
  
  int[] rowValues;
  int[] rowTypes;
  if (str_rows!=null) {
    CoordsList cl=new CoordsList(str_rows);
    rowValues=cl.getListOfValues();
    rowTypes=cl.getListOfTypes();        
  } else { 
    rowValues = new int[] { 100 };
    rowTypes = new int[] { 1 };
  }

  fd.updateFramesetInfo(e, colValues, colTypes, rowValues, rowTypes); 
  }

	/**
	 * Walks the subtree of the first frameset element depth-first without recursion. beginFrameset
	 * opens each frameset, and endFrameset is called when climbing back out of one. Each frame
	 * that addFramesetChild accepts gets a child viewport and location. Afterwards the pilot
	 * component is removed, the children are attached, framesetData is published, and then the
	 * frames are loaded.
	 */
	protected void processFrameset() {
		NodeList nl = doc.getElementsByTagName("frameset");
		if (nl.getLength()==0) return;

		FramesetData fd = framesetData;
		if (fd!=null) fd.dispose();
		// The previous data is disposed before the replacement is built. The new data stays local
		// until all children are attached.
		fd=new FramesetData(this);

		StormBase storm=getStorm();

		final Vector<Viewport> viewports = new Vector<Viewport>();
		final Vector<String> locs = new Vector<String>();

		DNode top = (DNode) nl.item(0);

		DNode n = top;
		boolean isFirstframset = true;
		do {
			DElement e = (DElement) n;
			if (e.tagId == 34) {
				String tmp=e.getAttribute(123);
				// If attribute 123 is present, a resize listener is attached to the viewport
				// container.
				if (tmp != null) {
					getViewportContainer().addComponentListener(
						new OnresizeListener(e, doc));
				}

				String str_cols=e.getAttribute(28);
				String str_rows=e.getAttribute(92);

				int[] colValues;
				int[] colTypes;
				if (str_cols!=null) {
					CoordsList cl=new CoordsList(str_cols);
					colValues=cl.getListOfValues();
					colTypes=cl.getListOfTypes();        
				} else { 
					colValues=new int[1];
					colTypes=new int[1];
					colValues[0]=100;
					colTypes[0]=1;
				}
				int[] rowValues;
				int[] rowTypes;
				if (str_rows!=null) {
					CoordsList cl=new CoordsList(str_rows);
					rowValues=cl.getListOfValues();
					rowTypes=cl.getListOfTypes();        
				} else { 
					rowValues=new int[1];
					rowTypes=new int[1];
					rowValues[0]=100;
					rowTypes[0]=1;
				}
				FramesDivider framesDivider = null;

				// Only the outermost frameset gets no divider. Nested ones get a divider whose
				// frameborder and border come from their parent's attributes 43 and 13.
				if (isFirstframset) {
					isFirstframset=false;
				}
				else {
					Component cp = cssLayout.docPane.createFramesDividerComponent();
					framesDivider = new FramesDivider(cp);
					String st;
					st = e.getAttribute(65);
					// Mouse dragging is wired only when attribute 65 is absent or "false", and
					// only when a divider component was created.
					if (cp != null && 
					(st == null || st.equalsIgnoreCase("false"))) {
						cp.addMouseListener(framesDivider);
						cp.addMouseMotionListener(framesDivider);
					}
					DElement fs = (DElement) e.getDParent();
					st = fs.getAttribute(43);
					if (st != null) framesDivider.setProperty("frameborder", st);
					st = fs.getAttribute(13);
					if (st != null) framesDivider.setProperty("border", st);
				}

				Viewport view = getPilotViewport();
				fd.beginFrameset(e, colValues, colTypes, rowValues, rowTypes, framesDivider, view.getName());
			}
			else if (e.tagId == 33) {
				String loc = e.getAttribute(102);
				String name = e.getAttribute(63);
				// A missing src becomes "", which later skips loading for that frame; non-empty
				// values are resolved against the document.
				if (loc == null) loc = "";
				if (loc.length() > 0) {
					loc = doc.resolveUrl(loc);
				}
				// An empty name is treated as no name for the new viewport.
				if (name != null && name.length() == 0) name = null;

				Viewport v=new Viewport(getStorm(), name);
				v.setFrameArrayMember();

				Component comp = cssLayout.docPane.createFramesDividerComponent();
				FramesDivider framesDivider = new FramesDivider(comp);
				// Frames that addFramesetChild rejects are neither stored nor loaded.
				if (fd.addFramesetChild(v, framesDivider)) {
					viewports.addElement(v);
					locs.addElement(loc);

					String t;
					t = e.getAttribute(97);
					if (t != null) v.setProperty("scrolling", t);
					t = e.getAttribute(58);
					if (t != null) v.setProperty("marginwidth", t);
					t = e.getAttribute(57);
					if (t != null) v.setProperty("marginheight", t);

					DElement fs = (DElement) e.getDParent();
					t = fs.getAttribute(43);
					if (t != null) framesDivider.setProperty("frameborder", t);
					t = fs.getAttribute(13);
					if (t != null)	framesDivider.setProperty("border", t);

					t = e.getAttribute(65);
					if (comp != null &&
					(t == null || t.equalsIgnoreCase("false"))) {  
						comp.addMouseListener(framesDivider);
						comp.addMouseMotionListener(framesDivider); 
					}
				}
			}
			// Descends into a frameset's first child. Otherwise it climbs to the nearest ancestor
			// that has a next sibling, calling endFrameset for each frameset passed on the way,
			// including top, and the loop stops on reaching top.
			if (e.tagId == 34 && n.getFirstDChild() != null) {
					n = n.getFirstDChild();
			} else {
				while (n != top && n.next == null) {
					n = n.parent;
					if (n.getNameId() == 34) {
						fd.endFrameset();
					}
				}
				if (n != top) n = n.next;
			}
		} while (n != top);

		Viewport view = getPilotViewport();
		// The pilot's own component is removed so the child viewports can share its container.
		view.removePilotComponent();

		int N = viewports.size();
		for (int i = 0; i != N; i++) {
			Viewport v = viewports.elementAt(i);
			v.setContainer(view.getContainer());
			view.addChild(v);
		}
		
		// Published before any child load starts, so calls made during those loads see the new
		// data.
		framesetData=fd;

		int N1 = viewports.size();
		for (int i = 0; i != N1; i++) {
			Viewport v = viewports.elementAt(i);
			String loc = locs.elementAt(i);
			// Each child is cleared as text/html. A load is started only for a non-empty location
			// and when the page did not come from history.
			storm.clearViewportContent("text/html", v);
			if (loc.length() != 0 && !isFromHistory) {
				ContentLoader cl = storm.getContentLoaderFactory().createContentLoader(loc, null);
				cl.setReferer(doc.getBaseUrl());
				if (isLoadedSynchronously) {
					storm.renderViewportContentFully(cl, v);
				} else {
					storm.renderViewportContent(cl, v);
				}
			}
		}
		
		if (isFromHistory) {
			firePropertyChange("viewport", null, "childrenReady");
		}
	}
	
	/**
	 * Only event type 19 is filtered: on a form element its handler runs only when that element is
	 * the event's target.
	 */
	protected boolean allowedToRunHandler(DOMEvent de, DNode node) {
		int etype = de.getTypeId();
		switch (etype) {
		case 19:
			// On a form element, run this handler only when the form itself is the target
			if (node instanceof DFormElement && de.getTarget() != node) return false;
			break;
		}
		
		return true;
	}

	protected DynamicObject getScriptHandlerThis(DNode node, DOMEvent domEvent) {
		DynamicObject result = node; // default 'this'

		// Internet Explorer tricks
		if ((node.tagId == 13 || node.tagId == 34) &&
		        ((domEvent.typeId == 13 ||
		          domEvent.typeId == 14))) {
		  // For the load/unload events on body or frameset, 'this' is null instead of the element.
		  result = null;
		}

		return result;
		}
		
	/**
	 * contextCleared is reset before the handler, so only a clear made during this handler counts,
	 * and the evaluation runs inside the lock. If the handler cleared the context, the event is
	 * marked cancelled. A false result prevents the default action, except for types 5 and 7,
	 * where a true result does.
	 */
	protected void evalScriptHandlerListeners(DNode node, DOMEvent domEvent, Object handler) {
		if (handler != null && allowedToRunHandler(domEvent, node)) {
			DynamicObject scriptThis = getScriptHandlerThis(node, domEvent);
			boolean runDefault;
			synchronized(clearContextLock) {
				if (contextCleared) {
					contextCleared=false;
				}
				runDefault = doScriptHandlerEval("ECMAScript", handler, domEvent, scriptThis);
				if (contextCleared) {
					// Event is canceled.
					domEvent.cancel=true;
					contextCleared=false;
				}
			}
			// For these event types the handler's result has the opposite meaning
			if (domEvent.typeId == 5 || domEvent.typeId == 7) {
				runDefault = !runDefault;
			}
			if (!runDefault) {
				domEvent.preventDefault();
			}
		}
	}

	public static void addColorDefinition(String name, Color color) {
		CSSUtil.addColorDefinition(name, color);
	}
	public static DStyleSheet getUserStyleSheet(StormBase storm) {
		return CSSManager.getUserStyle(StormData.get(storm));
	}

	/**
	 * Creates an element with id 63. The first argument is its text and the second its value; a
	 * null argument becomes "". Extra arguments are ignored.
	 */
	protected Object script_createOption(Object[] args) {
		DOptionElement option = (DOptionElement)doc.createElement(63);
		if (args.length >= 1) {
			Object tmp = args[0];
			String text = (tmp == null) ? "" : tmp.toString();
			option.setText(text);
			if (args.length >= 2) {
				tmp = args[1];
				String value = (tmp == null) ? "" : tmp.toString();
				option.setValue(value);
			}
		}
		return option;
	}
	
	/**
	 * Only the one resource name given here is recognised, and it produces a new document in
	 * non-HTML mode. Any other name returns null.
	 */
	protected Object script_createActiveXObject(String resource) {
		if ("Msxml2.DOMDocument".equals(resource)) {
		    if (Debug.trace) Debug.trace("WindowObj.script_ActiveXObject 2");
            return doc.getDom().createDDocument(this, false);
		}
		return null;
	}

	protected Object script_createXMLHttpRequest(Object[] args) {
		return ((WindowObj) getPilotViewport().getWindowObj()).newXMLHttpRequest();
	}

	protected Object script_getDOMImplementation() {
		return doc.getDom();
	}

	public final DynamicObject getDocumentObject() {
		return getDDocument();
	}

   	public void updateFrameList() {
   	    getView().updateFrameList();
   	}
	
	// Odd Case of Shared Attribute from Window to Body
	private int IE_nameToWinBodySharedAttr(String s) {
		final int Id_onblur = 70;
		final int Id_onfocus = 74;
		final int Id_onload = 78;
		final int Id_onunload = 87;
		
		int id = 0;
		String X = null;
		int s_length = s.length();
		if (s_length == 6) {
			int c = s.charAt(2);
			if (c == 'b') {
				X = "onblur"; id = Id_onblur;
			} else if (c == 'l') {
				X = "onload"; id = Id_onload;
			}
		} else if (s_length == 7) {
			X = "onfocus"; id = Id_onfocus;
		} else if (s_length == 8) {
			X = "onunload"; id = Id_onunload;
		}
		if (X != null) {
			if (X != s && !X.equals(s)) { id = 0; }
		}
		return id - 1;
	}
	
	/**
	 * The table is created lazily on the first value stored before a body exists.
	 */
	private void tmpStoreBodyEventHandlers(int handlerAttribute, Object value) {
		if (tmpBodyEventHandlers == null) {
			tmpBodyEventHandlers = new HashArray();
		}
		tmpBodyEventHandlers.put(handlerAttribute, value);
	}
	
	private Object getTmpStoredBodyEventHandlers(int handlerAttribute) {
		HashArray hash = tmpBodyEventHandlers;
		return (hash == null) ? null : hash.get(handlerAttribute);
	}
	
	/**
	 * The field is cleared first, so the stored values are moved at most once. Each value is
	 * written to the body under its attribute id.
	 */
	void moveToBodyTmpBodyEventHandlers() {
		HashArray hash = tmpBodyEventHandlers;
		tmpBodyEventHandlers = null;
		if (hash != null) {
			DElement body = doc.getDBody();
			if (body != null) {
				HashArray.Iterator iter = hash.newIterator();
				for (iter.start(); !iter.done(); iter.next()) {
					HashArray.Entry attr_entry = iter.entry();
					int attrId = attr_entry.index();
					Object value = attr_entry.value;
					body.setDAttr(attrId, value, false);
				}
			}
		}
	}

	/**
	 * Negative ids are methods, returned wrapped; positive ids are fields. An id of 0 falls
	 * through to the names shared with the body: their value is read from the body, or from the
	 * pending table when no body exists yet. Anything else goes to the superclass.
	 */
	public Object getDynamicValueOnWindow(DynamicObject window, String name, DynEnv env) {
		int id = toDynamicId(name);
		if (id < 0) {
			return env.wrapMethod(window, name);
		} else if (id > 0) {
			return getDynamicValueOnWindow(id, env);
		}
		// Handle odd 'name' that can also be attribute name of 'body'
    	int sharedWinBodyAttr = IE_nameToWinBodySharedAttr(name);
		if (sharedWinBodyAttr >= 0) {
			DElement body = doc.getDBody();
			Object result;
			if (body != null) {
				result = body.getSlot(name, env);
			} else {
				result = getTmpStoredBodyEventHandlers(sharedWinBodyAttr);
			}
			return result;
		}
		return super.getDynamicValueOnWindow(window, name, env);
	}

	/**
	 * Assigning to a method name returns 2 and stores nothing, and field names are accepted
	 * without effect. Shared body names are written to the body, or held until the body exists.
	 */
	public int setDynamicValueOnWindow(DynamicObject window, String name, Object value, DynEnv env) {
		int id = toDynamicId(name);
		if (id < 0) {
			return 2;
		} else if (id > 0) {
			return setDynamicValueOnWindow(id, value, env);
		}
		// Handle odd 'name' that can also be attribute name of 'body'
		int sharedWinBodyAttr = IE_nameToWinBodySharedAttr(name);
		if (sharedWinBodyAttr >= 0) {
			DElement body = doc.getDBody();
			if (body != null) {
				body.setDAttr(sharedWinBodyAttr, value, false);
			} else {
				tmpStoreBodyEventHandlers(sharedWinBodyAttr, value);
			}
			return 1;
		}
		return super.setDynamicValueOnWindow(window, name, value, env);
	}
	
	/**
	 * Only negative ids, the method names, are executed here; everything else goes to the
	 * superclass.
	 */
	public Object execDynamicMethodOnWindow(DynamicObject window, String name, Object[] args, DynEnv env) 
	{
		int id = toDynamicId(name);
		if (id < 0) {
			return execDynamicMethodOnWindow(id, args, env);
		}
		return super.execDynamicMethodOnWindow(window, name, args, env);
	}
	
	// **************** BEGIN DYNAMICS SECTION ****************
	
	private static final int
	  Field_DOMImplementation = 1,
	  Field_event = 2,
	  Field_pageXOffset = 3,
	  Field_pageYOffset = 4,
	
	  // method ids should be negative
	  Method_ActiveXObject = -1,
	  Method_Option = -2,
	  Method_XMLHttpObject = -3;

	/**
	 * pageXOffset and pageYOffset fall through to the null return.
	 */
	private Object getDynamicValueOnWindow(int id, DynEnv env) {
	    switch (id) {
		case Field_DOMImplementation:
			return script_getDOMImplementation();

		case Field_event:
			return doc.currentEvent;
		
		case Field_pageXOffset:
		case Field_pageYOffset:
		
		}
		return null;
	}

	private int setDynamicValueOnWindow(int key_id, Object value, DynEnv env) {
		return 1;
	}

	/**
	 * An id that matches no method returns the environment's void value.
	 */
	private Object execDynamicMethodOnWindow(int key_id, Object[] args, DynEnv env) {
		if (key_id == Method_Option) { 
			return script_createOption(args);
		}
		if (key_id == Method_ActiveXObject) { 
			return script_createActiveXObject(env.toStr(args, 0));
		}
		if (key_id == Method_XMLHttpObject) {
			return script_createXMLHttpRequest(args);
		}
		
		return env.wrapVoid();
	}

	/**
	 * Field ids are positive, method ids negative and 0 means unknown, which the callers test by
	 * sign. The candidate is chosen by length, for length 11 by the fifth character, then matched
	 * exactly: "pageYOffset" gives 4, "PageYOffset" gives 0, and "events" (length 6) fails against
	 * "Option" and gives 0.
	 */
	private static int toDynamicId(String s) {
		int id = 0;
		String X = null;
		switch (s.length()) {
		case 5: X="event"; id=Field_event; break;
		case 6: X="Option"; id=Method_Option; break;
		case 11:
			switch (s.charAt(4)) {
			case 'X': X="pageXOffset"; id=Field_pageXOffset; break;
			case 'Y': X="pageYOffset"; id=Field_pageYOffset; break;
			}
			break;
		case 13: X="ActiveXObject"; id=Method_ActiveXObject; break;
		case 14: X="XMLHttpRequest"; id=Method_XMLHttpObject; break;
		case 17: X="DOMImplementation"; id=Field_DOMImplementation; break;
		}
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	/**
	 * Entries are matched by the running number, so controls must be counted here exactly as
	 * getSnapshot counts them. Each input with a name and a type, and each named textarea or
	 * select, advances the count in the same order. equalContext then compares form id, form name
	 * and input name without case. The first mismatch in a list stops that list.
	 */
	public void applySnapshot(Object snapshot) {
		if (snapshot == null) 
			return;
		Snapshot _snapshot = (Snapshot) snapshot;
		// Get document ref.
		DDocument _document = (DDocument)getDocument();
		if (_document == null) 
			return;
		// Repair input controls: <INPUT>,<TEXTAREA>,<SELECT>.
		if (_snapshot.inputNames != null) {
			int _number = 0;
			NodeList _nodeList = _document.getElementsByTagName("input");
			if (_nodeList != null)
				for(int i = 0; i < _nodeList.getLength(); i++) {
					DInputElement _inputElement = (DInputElement)_nodeList.item(i);
					String _name = _inputElement.getName();
					if (_name != null) {
						String _type = _inputElement.getType();
						if (_type != null) {
							_number++;
							Snapshot.Context _context = createContext(_number, _name, _inputElement);
							if (_type.equals("text") || _type.equals("hidden")) {
								HashArray.Entry _entry = getEntry(_context, _snapshot.inputNames);
								if (_entry != null && _context.equalContext((Snapshot.Context)_entry.key())) {
									if (_entry.value != null) _inputElement.setValue((String)_entry.value);
								}
								else break;
							}
							else if (_type.equals("checkbox")) {
								HashArray.Entry _entry = getEntry(_context, _snapshot.inputNames);
								if (_entry != null && _context.equalContext((Snapshot.Context)_entry.key())) {
									if (_entry.value != null) _inputElement.setChecked(((Boolean)_entry.value).booleanValue());
								}
								else 
									break;
							}
							else if (_type.equals("radio")) {
								DAttr _inputValueAttribute = _inputElement.getDAttr(114);
								if (_inputValueAttribute != null) {
									// Radio keys add "_" and the value attribute to the name, so
									// each button of a group is stored separately.
									_context = new Snapshot.Context(_context.number, _context.formId, _context.formName, _context.inputName + '_' + _inputValueAttribute.getValue());
									HashArray.Entry _entry = getEntry(_context, _snapshot.inputNames);
									if (_entry != null && _context.equalContext((Snapshot.Context)_entry.key())) {
										if (_entry.value != null) _inputElement.setChecked(((Boolean)_entry.value).booleanValue());
									}
									else 
										break;
								}
							}
						}
					}
				}
			_nodeList = _document.getElementsByTagName("textarea");
			if (_nodeList != null)
				for(int i = 0; i < _nodeList.getLength(); i++) {
					DTextAreaElement _textAreaElement = (DTextAreaElement)_nodeList.item(i);
					String _name = _textAreaElement.getName();
					if (_name != null) {
						_number++;
						Snapshot.Context _context = createContext(_number, _name, _textAreaElement);
						HashArray.Entry _entry = getEntry(_context, _snapshot.inputNames);
						if (_entry != null && _context.equalContext((Snapshot.Context)_entry.key())) {
							if (_entry.value != null) _textAreaElement.setValue((String)_entry.value);
						}
						else break;
					}	
				}
			_nodeList = _document.getElementsByTagName("select");
			if (_nodeList != null)
				for(int i = 0; i < _nodeList.getLength(); i++) {
					DSelectElement _selectElement = (DSelectElement)_nodeList.item(i);
					String _name = _selectElement.getName();
					if (_name != null) {
						_number++;
						Snapshot.Context _context = createContext(_number, _name, _selectElement);
						HashArray.Entry _entry = getEntry(_context, _snapshot.inputNames);
						if (_entry != null && _context.equalContext((Snapshot.Context)_entry.key())) {
							// The stored list holds one Boolean per option, by position; a null
							// entry leaves that option unchanged.
							Vector _optionList = (Vector) _entry.value;
							for(int j = 0; j < _selectElement.getLength(); j++) {
								Boolean _selected = (Boolean) _optionList.elementAt(j);
								if (_selected != null)
									((DOptionElement) _selectElement.item(j)).setSelected(_selected.booleanValue());
							}
						}
						else break;
					}	
				}
		}
		// Repair scroll position.
		cssLayout.setPresetScrollPosition(_snapshot.scrollX, _snapshot.scrollY);
		if (cssLayout.docPane != null)
			cssLayout.docPane.setScrollPosition(_snapshot.scrollX, _snapshot.scrollY);
	}
	
	/**
	 * Returns null when there is no document. Text and hidden inputs store their value, checkboxes
	 * and radios a Boolean, textareas a non-null value, and selects a list of per-option Booleans.
	 * The table is sealed when full, and the scroll position is recorded only with a doc pane.
	 */
	public Object getSnapshot() {
		Snapshot _snapshot = null;
		// Get document ref.
		DDocument _document = (DDocument)getDocument();
		if (_document != null) {
			_snapshot = new Snapshot();
			// Get states of input controls: <INPUT>,<TEXTAREA>,<SELECT>.
			_snapshot.inputNames = new HashArray(Defs.NO_SYNCHRONIZATION);
			int _number = 0;
			NodeList _nodeList = _document.getElementsByTagName("input");
			if (_nodeList != null)
				for(int i = 0; i < _nodeList.getLength(); i++) {
					DInputElement _inputElement = (DInputElement)_nodeList.item(i);
					String _name = _inputElement.getName();
					if (_name != null) {
						String _type = _inputElement.getType();
						if (_type != null) {
							_number++;
							Snapshot.Context _context = createContext(_number, _name, _inputElement);
							if (_type.equals("text") || _type.equals("hidden"))
								_snapshot.inputNames.put(_context, _inputElement.getValue());
							else if (_type.equals("checkbox"))
								_snapshot.inputNames.put(_context, new Boolean(_inputElement.getChecked()));
							else if (_type.equals("radio")) {
								DAttr _inputValueAttribute = _inputElement.getDAttr(114);
								if (_inputValueAttribute != null) {
									_context = new Snapshot.Context(_context.number, _context.formId, _context.formName, _context.inputName + '_' + _inputValueAttribute.getValue());
									_snapshot.inputNames.put(_context, new Boolean(_inputElement.getChecked()));
								}
							}
						}
					}
				}
			_nodeList = _document.getElementsByTagName("textarea");
			if (_nodeList != null)
				for(int i = 0; i < _nodeList.getLength(); i++) {
					DTextAreaElement _textAreaElement = (DTextAreaElement)_nodeList.item(i);
					String _name = _textAreaElement.getName();
					if (_name != null) {
						_number++;
						Snapshot.Context _context = createContext(_number, _name, _textAreaElement);
						String _value = _textAreaElement.getValue();
						if (_value != null)
							_snapshot.inputNames.put(_context, _value);
					}	
				}
			_nodeList = _document.getElementsByTagName("select");
			if (_nodeList != null)
				for(int i = 0; i < _nodeList.getLength(); i++) {
					DSelectElement _selectElement = (DSelectElement)_nodeList.item(i);
					String _name = _selectElement.getName();
					if (_name != null) {
						_number++;
						Snapshot.Context _context = createContext(_number, _name, _selectElement);
						Vector _optionList = new Vector();
						for(int j = 0; j < _selectElement.getLength(); j++) _optionList.addElement(new Boolean(((DOptionElement)_selectElement.item(j)).getSelected()));
						_snapshot.inputNames.put(_context, _optionList);
					}	
				}
			_snapshot.inputNames.sealObject();
			// Get a scroll position.
			if (cssLayout.docPane != null) {
				_snapshot.scrollX = cssLayout.docPane.getScrollX();
				_snapshot.scrollY = cssLayout.docPane.getScrollY();
			}
		}
		return _snapshot;
	}
	
	/**
	 * Climbs from the control's parent toward the ancestor with name id 13. The first ancestor
	 * with name id 32 supplies the form id (attribute 50) and form name (attribute 63), and the
	 * climb stops there.
	 */
	private Snapshot.Context createContext(int number, String inputName, DNode node) {
		String _formId = null;
		String _formName = null;
		String _inputName = inputName;
		DNode _parent = node.getParentDNode();
		while (_parent.getNameId() != 13) {
			if (_parent.getNameId() == 32) {
				DAttr _formIdAttribute = _parent.getDAttr(50);
				if (_formIdAttribute != null) _formId = _formIdAttribute.getValue();
				DAttr _formNameAttribute = _parent.getDAttr(63);
				if (_formNameAttribute != null) _formName = _formNameAttribute.getValue();
				break;
			}
			_parent = _parent.getParentDNode();
		}
		return new Snapshot.Context(number, _formId, _formName, _inputName);
	}
	
	/**
	 * Linear scan using Context.equals, so a match depends on the running number alone; callers
	 * check names afterwards with equalContext.
	 */
	private HashArray.Entry getEntry(Snapshot.Context context, HashArray hashArray) {
		HashArray.Entry[] _entries = hashArray.getEntries();
		for(int i = 0; i < _entries.length; i++)
			if (_entries[i].key().equals(context)) return _entries[i]; 
		return null;
	}
	
	/**
	 * Saved page state: control values keyed by Context, plus the scroll offsets.
	 */
	private static class Snapshot {
		private HashArray inputNames;
		private int scrollX;
		private int scrollY;
		
		private static class Context {
			private final int number;
			private final String formId;
			private final String formName;
			private final String inputName;

			private Context(
				int number, 
				String formId, 
				String formName, 
				String inputName
			) {
				this.number = number;
				this.formId = formId;
				this.formName = formName;
				this.inputName = inputName;
			}
			
			/**
			 * Equality and hashCode use only the number, so a restored page finds its entry by
			 * position; names are compared separately by equalContext.
			 */
			public boolean equals(Object object) {
				return ((Context) object).number == number;
			}
			
			public boolean equalContext(Context context) {
				return 
					((context.formId == null) ? formId == null : context.formId.equalsIgnoreCase(formId))
					&&
					((context.formName == null) ? formName == null : context.formName.equalsIgnoreCase(formName))
					&&
					((context.inputName == null) ? inputName == null : context.inputName.equalsIgnoreCase(inputName));
			}
			
			public int hashCode() {
				return number;
			}

			public String toString() {
				return 
					"Context [\r\n" + 
					"    number     : " + number + "\r\n" +
					"    form ID    : " + formId + "\r\n" +
					"    form name  : " + formName + "\r\n" +
					"    input name : " + inputName + "\r\n" +
					"]";
			}
		}
	}

	/**
	 * Runs the AWT toolkit's prepareImage at the image's own size inside a privileged block. The
	 * result comes back boxed and is true when the image is already fully prepared.
	 */
	static boolean prepareImage(final Image image, final ImageObserver observer) {
		final Toolkit toolkit = Toolkit.getDefaultToolkit();

		boolean isPrepared = Boolean.TRUE == SecurityKit.doPrivileged(
			new BoxedCode() {
				public Object run() {
					boolean b = toolkit.prepareImage(image, -1, -1, observer);
					return b ? Boolean.TRUE : Boolean.FALSE;
				}
			}
		);
		return isPrepared;
	}
	
	/**
	 * "5; url='next.html'": ';' splits off the time 5, "url=" is skipped, and the quote is
	 * stripped up to its partner, so next.html is resolved and loaded after 5000 ms. A ';' is
	 * looked for before a ','. With "10" there is no separator, so the rest is read as the time
	 * and the base URL is reloaded. An unparsable time gives no delay.
	 */
	void setupRefresh(String refreshStr) {
		// Parse pattern:  [whitespaces][ [time] [whitespaces][sep] [whitespaces] [ url_somehow[whitespaces] ] ] 

		int start = 0;
		int end = refreshStr.length();

		start = CharKit.trimStart(refreshStr, start, end);
		end = CharKit.trimEnd(refreshStr, start, end);

		// find timecount substring range
		int timeEnd = refreshStr.indexOf(';', start);
		if (timeEnd < 0)
			timeEnd = refreshStr.indexOf(',', start);
		int time = -1;
		if (timeEnd >= 0) {
			time = CSSUtil.parseInt(refreshStr, start, timeEnd, -1);
			start = timeEnd + 1;
			start = CharKit.trimStart(refreshStr, start, end);
		}

		// skip url start marker 
		if (refreshStr.regionMatches(true, start, "url=", 0, 4)) {
			start += 4;
			start = CharKit.trimStart(refreshStr, start, end);
		}

		// delete quotes
		if (start != end) {
			int c = refreshStr.charAt(start);
			if (c == '\'' || c == '\"') {
				start++;
				int next_quote = refreshStr.indexOf(c, start);
				if (next_quote >= 0) {
				    end = next_quote;
				}
			}
		}

		// without a separator the remaining text may be the time itself
		if (time < 0) { 
			time = CSSUtil.parseInt(refreshStr, start, end, -1);
			if (time >= 0) { start = end; } 
		}
		
		// create url location
		String loc;
		if (start == end) {
			loc = doc.getBaseUrl();
		} else {
			loc = doc.resolveUrl(refreshStr.substring(start, end));
		}
		// Nothing is scheduled when no URL can be resolved.
		if (loc == null) return;

		if (time >= 0) time *= 1000; // delay in millisec
		else time = 0;
		RefreshItem item = new RefreshItem(doc, loc, time);
		item.postToEventThread(time);
	}
	
	/**
	 * The document id is captured on the caller's thread. The download runs on a daemon thread in
	 * a privileged block, so it does not keep the JVM alive.
	 */
	void startDownload(final String url, final Object callback, final Scripter scripter) {
		final int documentId = getPilotViewport().getDocumentId();
		Thread t = new Thread() {
  		public void run() {
			 	SecurityKit.doPrivileged(
			 		new BoxedCode() {
			 		    public Object run() {
			 		  		do_download(url, callback, scripter, documentId);
			 		  		return null;
  				}
 			 		}
   		);
			}
		};
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * The viewport's document id is checked before opening, after opening and after reading. If it
	 * changed, a new document is shown and the result is dropped. IO errors are logged and skip
	 * the callback. Otherwise the full text is passed as the single callback argument on the event
	 * thread, through a DocAction tied to the same id.
	 */
	void do_download(String url, final Object callback, final Scripter scripter, final int documentId) {
		if (documentId != getPilotViewport().getDocumentId()) return;

		url = doc.resolveUrl(url);
		String str;
		try {
			Reader reader = doc.openUrlReader(url);
			try {
				if (documentId != getPilotViewport().getDocumentId()) return;
				str = IOKit.readAllStr(reader, 4096);
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
			if (Debug.ex) Debug.ex(ex);
			return;
		}
 	
		if (documentId != getPilotViewport().getDocumentId()) return;

		final String str2=str;
		DocAction action = new DocAction(doc, documentId) {
			protected void doit(DDocument doc) {
				Object[] args={str2};
				scripter.evalCallback(getPilotViewport(), callback, args);
			}
		};
		action.postToEventThread(0);
	}
}
