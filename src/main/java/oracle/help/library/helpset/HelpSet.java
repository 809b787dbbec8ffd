package oracle.help.library.helpset;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

import oracle.help.common.AssociativeLink;
import oracle.help.common.TopicMap;
import oracle.help.common.View;
import oracle.help.common.WindowType;
import oracle.help.common.util.Canonicalizer;
import oracle.help.common.util.LocaleUtils;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.common.xml.Parser;
import oracle.help.common.xml.ParserFactory;
import oracle.help.common.xml.XMLNode;
import oracle.help.common.xml.XMLParseException;
import oracle.help.engine.DataEngine;
import oracle.help.library.Book;

/**
 * HelpSet is the implementation of the Book interface and defines
 * the public API to describe a collection of help content (a book).  HelpSet can
 * be described as an organizational unit that groups together the help content
 * (HTML data), content descriptors (TOC, Indices, Map, link files), and display
 * information (Navigators) into a single deliverable unit.
 * In otherwords, a HelpSet is a container for all the data, and this HelpSet reads
 * all this data and provides information to the various objects and instances that
 * need them. <P> HelpSet implements the Book interface.
 */

public class  HelpSet implements Book
{
    ////////////// hs file static tokens ////////////////////////////
    public static final String TAG_HELPSET = "helpset";
    public static final String TAG_TITLE = "title";
    public static final String TAG_HOMEID = "homeid";

    public static final String TAG_SUBHELPSET = "subhelpset";

    public static final String TAG_WINTYPE ="wintype";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_WIDTH = "width";
    public static final String TAG_X = "x";
    public static final String TAG_Y = "y";
    public static final String TAG_TEXTFG = "textfg";
    public static final String TAG_LINKFG = "linkfg";
    public static final String TAG_BG = "bg";
    public static final String TAG_TOOLBAR = "toolbar";

    public static final String TAG_LINKS = "links";
    public static final String TAG_MAP = "maps";

    public static final String TAG_VIEW = "view";
    public static final String TAG_DATA = "data";
    public static final String TAG_KEY = "key";
    public static final String TAG_NAME = "name";
    public static final String TAG_TYPE = "type";
    public static final String TAG_MERGETYPE = "mergetype";
    public static final String TAG_LABEL = "label";
    public static final String TAG_MAPREF = "mapref";
    public static final String TAG_LINKREF = "linkref";


    public static final String PARAM_ID = "id";
    public static final String PARAM_URL = "url";
    public static final String PARAM_CLASS = "class";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_DEFAULT = "default";
    public static final String PARAM_ENGINE = "engine";
    public static final String PARAM_ENGINEPARAMS = "engineParams";

    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_IMAGE = "image";

    ////////////// members //////////////////////////////////////////

    // base file from helpset file and included files.
    private ArrayList _helpSetSections = new ArrayList();

    // views that are constructed.
    private ArrayList _views = new ArrayList();

    // window types that are constructed.
    private ArrayList _windowTypes = new ArrayList();

    // associative link objects that we construct (lazy)
    private ArrayList _associativeLinks = null;

    // Topic Maps, constructed lazily.
    private ArrayList _maps = new ArrayList();

    // lock for modifying view array List.
    private Object _viewLock = new Object();

    // lock for modifying the map file
    private Object _mapLock = new Object();

    // lock for modifying the association link file
    private Object _linkLock = new Object();

    // contrainer for the URL of the opened helpset
    private URL _fileURL = null;

    // This is a URL string (without the file name on the end) to the location of the helpset.
    // This is where all files under the normal helpset are located (files in subhelpset will follow
    // their own directory locations)
    private String _helpSetDir = null;

    private String _homeID = null;

    // title of the helpset
    private String _title = null;

    private static final String TYPE_JAVAHELP_TOC_NEW   = "javax.help.TOCView";
    private static final String TYPE_JAVAHELP_TOC_OLD   = "javax.javahelp.TOC";
    private static final String TYPE_JAVAHELP_KEYWORD_NEW   = "javax.help.IndexView";
    private static final String TYPE_JAVAHELP_KEYWORD_OLD   = "javax.javahelp.Index";
    private static final String TYPE_JAVAHELP_SEARCH_NEW= "javax.help.SearchView";
    private static final String TYPE_JAVAHELP_SEARCH_OLD= "javax.javahelp.Search";

    private static final String TYPE_DEFAULT_ORACLE_TOC = "oracle.help.navigator.tocNavigator.TOCNavigator";
    private static final String TYPE_DEFAULT_ORACLE_KEYWORD = "oracle.help.navigator.keywordNavigator.KeywordNavigator";
    private static final String TYPE_DEFAULT_ORACLE_SEARCH = "oracle.help.navigator.searchNavigator.SearchNavigator";

    // type strings and engine strings for TOCViews and TOCEngines.
    private static final String ENGINE_ORACLE_HHC_OLD   = "oracle.help.HHC";
    private static final String ENGINE_ORACLE_HHC_NEW   = "oracle.help.engine.HHCEngine";
    private static final String ENGINE_ORACLE_TOC_OLD   = "oracle.help.TOC";
    private static final String ENGINE_ORACLE_TOC_NEW   = "oracle.help.engine.TOCEngine";
    private static final String ENGINE_ORACLE_XMLTOC_OLD= "oracle.help.XMLTOC";
    private static final String ENGINE_ORACLE_XMLTOC_NEW= "oracle.help.engine.XMLTOCEngine";
    private static final String ENGINE_JAVAHELP_TOC_OLD = "javax.javahelp.TOC";
    private static final String ENGINE_JAVAHELP_TOC_NEW = "oracle.help.engine.XMLTOCEngine";

    // type strings and engine strings for KeywordViews and KeywordEngines
    private static final String ENGINE_ORACLE_HHK_OLD        = "oracle.help.HHK";
    private static final String ENGINE_ORACLE_HHK_NEW        = "oracle.help.engine.HHKEngine";
    private static final String ENGINE_ORACLE_TOK_OLD        = "oracle.help.TOK";
    private static final String ENGINE_ORACLE_TOK_NEW        = "oracle.help.engine.TOKEngine";
    private static final String ENGINE_ORACLE_XMLINDEX_OLD   = "oracle.help.XMLIndex";
    private static final String ENGINE_ORACLE_XMLINDEX_NEW   = "oracle.help.engine.XMLIndexEngine";
    private static final String ENGINE_JAVAHELP_INDEX_OLD    = "javax.javahelp.Index";
    private static final String ENGINE_JAVAHELP_INDEX_NEW    = "oracle.help.engine.XMLIndexEngine";

    // type strings and engine strings for SearchViews and SearchEngines.
    private static final String ENGINE_ORACLE_SEARCH_OLD     = "oracle.help.Search";
    private static final String ENGINE_ORACLE_SEARCH_NEW     = "oracle.help.engine.SearchEngine";

    // maps
    private static final String ENGINE_ORACLE_XMLMAP_NEW     = "oracle.help.engine.XMLMapEngine";
    private static final String ENGINE_ORACLE_XMLMAPCONVENTION_NEW = "oracle.help.engine.XMLMapConventionEngine";

    ////////////// helpset file members /////////////////////////////
    private String _controlFileEncoding = null;
    ////////////// constructor //////////////////////////////////////

    /**
     * HelpSet Constructor:  This is a basic construct of the HelpSet object.
     */

    public HelpSet () {
        // empty constructor
    }

    /**
     * HelpSet Constructor:  This is an overloaded constructor to create a HelpSet
     * using the specified Class and String name of a Helpset file.
     * @param loadClass    a Class to use with getResource to locate help.
     * @param fileName     a String representing the name of a helpset file to open.
     * @throws HelpSetParseException if a valid helpset cannot be found or opened.
     */

    public HelpSet (Class loadClass, String fileName) throws
                       HelpSetParseException {
        // The process-wide locale encoding is used only when the helpset file does not declare its
        // own.
        this(loadClass, fileName, StaticLocaleContext.getEncoding());
    }

    /**
     * HelpSet Constructor:  This is an overloaded constructor to create a HelpSet
     * using the specified Class and String name of a Helpset file.
     * @param loadClass    a Class to use with getResource to locate help.
     * @param fileName     a String representing the name of a helpset file to open.
     * @param helpDefaultEncoding the encoding to use if the helpset file does not specify one.
     * @throws HelpSetParseException if a valid helpset cannot be found or opened.
     */

    public HelpSet (Class loadClass, String fileName,
                    String helpDefaultEncoding) throws HelpSetParseException {

        this();
        URL aURL = null;
        // Separators are normalized before the classpath lookup, so that backslash paths can also
        // resolve through getResource.
        fileName = Canonicalizer.fixSeparators(fileName);
        if ( (loadClass != null) && (fileName != null)) {
            try {
                aURL = loadClass.getResource(fileName);
            }
            catch (Exception e) {
                throw new HelpSetParseException(
                    "Exception encountered in HelpSet constructor" +
                    e.getMessage(),
                    e);
            }

            // If getResource finds nothing, aURL is null, which is reported as a
            // HelpSetParseException.
            if (aURL == null) {
                throw new HelpSetParseException("Unable to locate helpset file: " + fileName);
            }
            _initHelpSet(aURL, helpDefaultEncoding);
        }
        else {
            throw new HelpSetParseException("Invalid Parameters to HelpSet constructor");
        }
    }

    /**
     * HelpSet Constructor:  This is an overloaded constructor to create a HelpSet
     * from the URL of a Helpset file.
     * @param fileName     a URL of the helpset file to open.
     * @throws HelpSetParseException if a valid helpset cannot be found or opened.
     */

    public HelpSet (URL fileName) throws HelpSetParseException {
        this(fileName, StaticLocaleContext.getEncoding());
    }

    /**
     * HelpSet Constructor:  This is an overloaded constructor to create a HelpSet
     * from the URL of a Helpset file.
     * @param fileName     a URL of the helpset file to open.
     * @param helpDefaultEncoding the encoding to use if the helpset file does not specify one.
     * @throws HelpSetParseException if a valid helpset cannot be found or opened.
     */

    public HelpSet (URL fileName,
                    String helpDefaultEncoding) throws HelpSetParseException {
        this();

        _initHelpSet(fileName, helpDefaultEncoding);
    }

    ////////////// Book interface methods implemented ///////////////

    /**
     * mapIDToURL : an implementation of the abstract method defined for Books.  Given
     * the ID to search for, this will look through all defined Topic Maps attached to
     * the Helpset and locate a URL that corresponds to the ID.  If the ID is not found
     * in any of the Topic Maps, then this routine returns null.
     * @param ID the ID of a topic to locate in the Topic Maps.
     * @return the URL of the help topic as referenced by the ID.
     */

    @Override
    public URL mapIDToURL (String ID) {
        URL found = null;

        // create the maps if we haven't already done so.
        synchronized (_mapLock) {
            // The emptiness check doubles as the "already built" flag. If every map engine fails,
            // _maps stays empty and the next call walks the sections again. They are already
            // marked completed, so nothing is rebuilt.
            if (_maps.size() == 0) {
                _createMaps();
            }
        }

        // The list is read outside the lock once building is done. The first map that knows the ID
        // wins, and maps are kept in section order, with this helpset's own maps ahead of those
        // merged from a later subhelpset.
        for (int iter = 0; iter < _maps.size(); iter++) {

            try {
                TopicMap map = (TopicMap) _maps.get(iter);
                found = map.mapIDToURL(ID);
                if (found != null) {
                    return found;
                }
            }
            catch (Exception e) {
                // A failing map is logged and skipped, so one broken map cannot stop lookups in
                // the maps after it.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * mapURLToWindowTypeName : an implementation of the abstract metod defined for Books.  Given
     * a particular URL, this will lookup through the Topic Maps to determine the WindowType entry
     * to use when the URL is rendered (if at all).
     * @param url the URL that needs to be rendered.
     * @return the name of the WindowType in which the URL should be rendered.
     */

    @Override
    public String mapURLToWindowTypeName (URL url) {
        String found = null;

        // create the maps if we haven't already done so.
        synchronized (_mapLock) {
            if (_maps.size() == 0) {
                _createMaps();
            }
        }

        for (int iter = 0; iter < _maps.size(); iter++) {
            TopicMap map = (TopicMap) _maps.get(iter);
            found = map.mapURLToWindowTypeName(url);
            if (found != null) {
                return found;
            }
        }
        // At this point found is always null, because a non-null result returned inside the loop.
        return found;
    }

    @Override
    public String getBookTitle () {
        return _title;
    }

    /**
     * getViewsByType : an implementation of the abstract method defined for Books.  This method
     * locates Views of a requested type.  The Views
     * are actually created at runtime.  If a View has not been created yet, this method will
     * force the creation of the necessary View objects.
     * @return a View[] containing all Views specified by the Helpset that match the requested
     * type.
     */

    @Override
    public View[] getViewsByType (String inType) {
        View[] theViews = null;
        ArrayList thisType = new ArrayList();
        // Returns null for a null type, and also when no view of the type exists, never an empty
        // array.
        if (inType == null) {
            return null;
        }
        synchronized (_viewLock) {
            // Views are built on demand under the lock, so concurrent callers cannot build the
            // same section twice.
            _createViewObjects(true, inType);
            // now all the views are created.  So create our return set.
            for (int iter = 0; iter < _views.size(); iter++) {
                View aView = (View) _views.get(iter);
                // Compares against the normalized type class. Callers passing a legacy JavaHelp
                // type name will therefore match nothing.
                if (aView.getType().equals(inType)) {
                    thisType.add(aView);
                }
            }
        }
        if (thisType.size() > 0) {
            theViews = new View[thisType.size()];
            thisType.toArray(theViews);
        }
        return theViews;
    }

    /**
     * getAllViews: calls create all views to make sure they are all constructed.  This has a cost, so
     * only views actually constructed will be returned.
     * @return a View[] containing all Views specified by the Helpset
     */

    @Override
    public View[] getAllViews () {
        View[] allViews = null;

        synchronized (_viewLock) {
            // Builds every remaining view. The type argument is ignored when onType is false.
            _createViewObjects(false, "");

            if (_views.size() > 0) {
                allViews = new View[_views.size()];
                _views.toArray(allViews);
            }
        }

        return allViews;
    }

    /**
     * getWindowTypes: returns the WindowType specifications in the Helpset.
     * No objects are created by this call.
     * @return a WindowType[] containing all WindowTypes specified by the Helpset,
     * or null if none are defined.
     */

    @Override
    public WindowType[] getWindowTypes () {
        // Window types are fully parsed in the constructor, so no locking or lazy work is needed.
        // Returns null rather than an empty array.
        WindowType[] winArr = null;
        if (_windowTypes.size() > 0) {
            winArr = new WindowType[_windowTypes.size()];
            _windowTypes.toArray(winArr);
        }
        return winArr;
    }

    /**
     * getAssociativeLinks: identifies known associated links between topics contained in
     * the HelpSet.  If no links are defined in the HelpSet, this method returns null.
     * @return a AssociativeLink[] containing all the associative links specified by the HelpSet.
     */

    @Override
    public AssociativeLink[] getAssociativeLinks () {
        AssociativeLink[] linkArr = null;

        synchronized (_linkLock) {
            // Link files are parsed only on the first call. Later calls return the cached list,
            // even if every file failed.
            if (_associativeLinks == null) {
                _associativeLinks = new ArrayList();
                for (int iter = 0; iter < _helpSetSections.size(); iter++) {
                    HelpSetSection aSection = (HelpSetSection) _helpSetSections.
                        get(iter);
                    AssociativeLink[] parsedLinks = null;
                    // Each link section is parsed at most once. A failed parse is logged, the
                    // section is marked completed, and it is not retried.
                    if (aSection.getIdentifier().equals(TAG_LINKS) && (!aSection.isCompleted())) {
                        try {

                            XMLLinkParser lParser = new XMLLinkParser();
                            parsedLinks = lParser.parseLinkFile(aSection.
                                getDataLocationURL(),
                                _controlFileEncoding, this);
                        }
                        catch (Exception e) {
                            System.err.println("Unable to parse link file" +
                                               aSection.
                                               getDataLocationString());
                            e.printStackTrace();
                            parsedLinks = null;
                        }
                        aSection.setCompleted(true);
                        if (parsedLinks != null) {
                            for (int i = 0; i < parsedLinks.length; i++) {
                                _associativeLinks.add(parsedLinks[i]);
                            }
                        }
                    }
                }
            }
        }

        // Read outside the lock. This relies on the list being fully filled by the first caller
        // before any other caller gets here.
        if (_associativeLinks.size() > 0) {
            linkArr = new AssociativeLink[_associativeLinks.size()];
            _associativeLinks.toArray(linkArr);
        }
        return linkArr;
    }

    ////////////// Non Book Interface Methods /////////////

    /**
     * getHelpSetSections: Access to public information about the pieces of the helpset.
     * @return a HelpSetSection[] containing all the sections of the HelpSet.
     */

    public HelpSetSection[] getHelpSetSections () {
        // Returns null when there are no sections. The section objects themselves are shared, not
        // copied.
        HelpSetSection[] sections = null;

        if (_helpSetSections.size() > 0) {
            sections = new HelpSetSection[_helpSetSections.size()];
            _helpSetSections.toArray(sections);
        }
        return sections;
    }

    public void setHomeID (String homeID) {
        _homeID = homeID;
    }

    public String getHomeID () {
        return _homeID;
    }

    public String getHelpSetEncoding () {
        return _controlFileEncoding;
    }

    ////////////// private methods ////////////////////////////////
    private void _initHelpSet (URL fileName, String helpDefaultEncoding) throws
        HelpSetParseException {

        _fileURL = fileName;
        // A null URL fails here with a NullPointerException before any parsing. It is not
        // wrapped in HelpSetParseException.
        _helpSetDir = _fileURL.toString();
        Canonicalizer.fixSeparators(_helpSetDir);
        // Keeps everything up to and including the last '/', so relative section locations resolve
        // against this directory. Example: "file:/help/main.hs" gives "file:/help/". The
        // fixSeparators result on the line above is discarded, so only a '/' counts here.
        _helpSetDir = _helpSetDir.substring(0, _helpSetDir.lastIndexOf('/') + 1);

        try {
            _parseFile(_fileURL, helpDefaultEncoding);
        }
        catch (Exception e) {
            throw new HelpSetParseException("Unknown error when parsing hs file: " + e.getMessage(), e);
        }
    }

    private void _parseFile(URL fileName, String helpDefaultEncoding) throws
        HelpSetParseException {

        // An encoding declared by the file itself wins. The caller's default applies only when
        // none can be determined, and the result is also used for link files, maps and
        // subhelpsets.
        _controlFileEncoding = LocaleUtils.determineHelpSetEncoding(fileName);

        if (_controlFileEncoding == null) {
                _controlFileEncoding = helpDefaultEncoding;
        }

        Reader reader = null;

        try              {
            reader = LocaleUtils.createInputStreamReader(fileName.openStream(),
                     _controlFileEncoding);

            Parser parser = ParserFactory.createParser(reader, fileName.toExternalForm());

            XMLNode root = parser.getRoot();

            // Only the first child of the document root is examined, and it must be the <helpset>
            // element. Anything after it is never read.
            _handleHelpset(root.getFirstChild());
        }
        catch (XMLParseException xmlE)    {
                throw new HelpSetParseException(xmlE.getMessage(), xmlE);
        } catch (IOException ioE)  {
          throw new HelpSetParseException("Unexpected IOException opening helpset file: " + fileName.toExternalForm(), ioE);
        }
        finally  {
          if (reader != null)  {
            try {
              reader.close();
            }
            catch (Exception e)  {}
          }
        }
    }

    private void _handleHelpset (XMLNode node) throws HelpSetParseException {
        if (node == null) {
            throw new HelpSetParseException("No toplevel tag in helpset file");
        }

        if (!(node.tokenEquals(TAG_HELPSET))) {
            throw new HelpSetParseException(
                "Toplevel tag is not <helpset>");
        }

        // Children are handled in document order, and each handler appends to the shared section
        // and window type lists. Lookups later scan those lists in this same order.
        for (node = node.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (node.tokenEquals(TAG_TITLE)) {
                _handleTitle(node);
            }
            else if (node.tokenEquals(TAG_WINTYPE)) {
                _handleWinType(node);
            }
            else if (node.tokenEquals(TAG_LINKS)) {
                _handleLinkSection(node);
            }
            else if (node.tokenEquals(TAG_MAP)) {
                _handleMap(node);
            }
            else if (node.tokenEquals(TAG_SUBHELPSET)) {
                _handleSubhelpset(node);
            }
            else if (node.tokenEquals(TAG_VIEW)) {
                _handleView(node);
            }
            else
            {
                // Any unrecognized child aborts the whole parse rather than being skipped. A
                // <homeid> directly under <helpset> is rejected too, since it is accepted only
                // inside <maps>.
                throw new HelpSetParseException(
                    "Unknown tag under helpset " + node.getTokenValue());
            }
        }
    }

    /**
     * A <title> with no text leaves any earlier title in place. A later non-null <title>
     * overwrites an earlier one.
     */
    private void _handleTitle (XMLNode node) throws HelpSetParseException {
        String title = node.getString();
        if (title != null) {
            _title = title;
        }
    }

    private void _handleHomeID (XMLNode node) throws HelpSetParseException {
        String homeID = node.getString();
        setHomeID(homeID);

    }

    /**
     * The subhelpset section is recorded even if its location cannot be opened. An unreachable
     * subhelpset is silently skipped, but one that opens and then fails to parse aborts this
     * helpset.
     */
    private void _handleSubhelpset (XMLNode node) throws
        HelpSetParseException {

        HelpSetSection subHelpSet = new HelpSetSection(this, _helpSetDir);
        subHelpSet.setIdentifier(TAG_SUBHELPSET);
        URL subData = null;

        subHelpSet.setDataLocationString(node.getTokenProperty(PARAM_LOCATION));

        subHelpSet.setClassAttribute(node.getTokenProperty(PARAM_CLASS));
        _helpSetSections.add(subHelpSet);

        try {
            subData = subHelpSet.getDataLocationURL();
            // Opens and immediately closes the stream only as a reachability probe. Any failure,
            // including a null URL, turns into "skip this subhelpset".
            subData.openStream().close();
        }
        catch (Exception e) {
            subData = null;
        }

        HelpSet subHelp = null;

        if (subData != null) {
            try {
                // The child is parsed with this helpset's resolved encoding as its default, and
                // its relative paths resolve against its own directory.
                subHelp = new HelpSet(subData, _controlFileEncoding);
            }
            catch (Exception e) {
                throw new HelpSetParseException(
                    "Error parsing subhelpset " +
                    e.getMessage(),
                    e);
            }
        }

        if (subHelp != null) {
            // get all the help set sections of the sub-help and add them in
            // to this one.  Only do this if the subhelp open worked.
            int iter;
            // The child's sections, including its maps, views and links, are appended after
            // everything this helpset has parsed so far. This means earlier entries take priority
            // in map lookups. Sections the child added for its own nested subhelpsets are pulled
            // in as well.
            for (iter = 0; iter < subHelp._helpSetSections.size(); iter++) {
                this._helpSetSections.add(subHelp._helpSetSections.get(iter));
            }

            // now do the same thing with WindowTypes.
            for (iter = 0; iter < subHelp._windowTypes.size(); iter++) {
                this._windowTypes.add(subHelp._windowTypes.get(iter));
            }
        }
    }

    private void _handleMap (XMLNode node) throws HelpSetParseException {

        for (node = node.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (node.tokenEquals(TAG_MAPREF)) {
                HelpSetSection mapSection = new HelpSetSection(this,
                    _helpSetDir);
                mapSection.setIdentifier(TAG_MAP);
                String dataLocationString = node.getTokenProperty(
                    PARAM_LOCATION);
                if (dataLocationString == null) {
                    // A mapref without a location still gets a placeholder path, so a URL can be
                    // built. This lets engines such as the convention map engine run without a map
                    // file.
                    dataLocationString = "fakeFile";
                }
                mapSection.setDataLocationString(dataLocationString);
                mapSection.setClassAttribute(node.getTokenProperty(PARAM_CLASS));
                String mapEngine = node.getTokenProperty(PARAM_ENGINE);

                if (mapEngine == null) {
                    // default map engine.
                    mapEngine = HelpSet.ENGINE_ORACLE_XMLMAP_NEW;
                }

                mapSection.setEngineClass(mapEngine);

                String mapEngineParams = node.getTokenProperty(PARAM_ENGINEPARAMS);
                mapSection.setEngineParams(mapEngineParams);
                try {
                    // Called only to fail the parse early if the location cannot form a URL. The
                    // returned URL is discarded here and rebuilt when the maps are created.
                    mapSection.getDataLocationURL();
                }
                catch (Exception e) {
                    throw new HelpSetParseException(
                        "Unable to build url to mapfile" + e.getMessage(), e);
                }
                _helpSetSections.add(mapSection);
            }
            else if (node.tokenEquals(TAG_HOMEID)) {
                _handleHomeID(node);
            }
            else {
                throw new HelpSetParseException("Unknown tag in map: " +
                    node.getTokenValue());
            }
        }
    }

    /**
     * One <view> element becomes one view section. Unknown child tags are silently ignored here,
     * unlike in the other handlers.
     */
    private void _handleView (XMLNode node) throws HelpSetParseException {

        HelpSetSection viewSection = new HelpSetSection(this, _helpSetDir);
        viewSection.setIdentifier(TAG_VIEW);

        for (node = node.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            String token = node.getTokenValue();

            if (token.equalsIgnoreCase(TAG_LABEL)) {
                viewSection.setViewLabel(node.getString());

                if (node.getTokenProperty(PARAM_IMAGE) != null) {
                    viewSection.setLabelImageString(node.getTokenProperty(
                        PARAM_IMAGE));
                }
            }

            else if (token.equalsIgnoreCase(TAG_NAME)) {
                viewSection.setViewName(node.getString());
            }

            else if (token.equalsIgnoreCase(TAG_TITLE)) {
                viewSection.setViewTitle(node.getString());

                if (node.getTokenProperty(PARAM_IMAGE) != null) {
                    viewSection.setTitleImageString(node.getTokenProperty(
                        PARAM_IMAGE));
                }
            }

            else if (token.equalsIgnoreCase(TAG_TYPE)) {
                viewSection.setTypeClass(node.getString());
            }

            else if (token.equalsIgnoreCase(TAG_DATA)) {
                viewSection.setEngineClass(node.getTokenProperty(PARAM_ENGINE));
                viewSection.setDataLocationString(node.getString());
                viewSection.setClassAttribute(node.getTokenProperty(
                    PARAM_CLASS));
            }

            else if (token.equalsIgnoreCase(TAG_MERGETYPE)) {
                // mergetype is ignored.
            }
        }

        // Legacy JavaHelp view types are normalized first, because the engine mapping on the next
        // line selects its defaults by the normalized type.
        viewSection.setTypeClass(_checkTypeBackwardCompatibility(viewSection.getTypeClass()));

        // For the three built-in navigator types, a missing engine gets a default. For any other
        // type, the engine is kept exactly as given, including null.
        viewSection.setEngineClass(_checkEngineBackwardCompatibility(viewSection.getTypeClass(), viewSection.getEngineClass()));

        URL viewData = viewSection.getDataLocationURL();

        // All three of engine, type and data URL are required. A view lacking any of them aborts
        // the whole helpset parse.
        if ( (viewSection.getEngineClass() != null) &&
            (viewSection.getTypeClass() != null) && (viewData != null)) {
            _helpSetSections.add(viewSection);
        }

        else {
            throw new HelpSetParseException("Missing necessary data in view");
        }
    }

    private void _handleWinType (XMLNode node) throws
        HelpSetParseException {

        WindowType winType = new WindowType(this);

        // Only the exact text "true", in any case, marks the default window type. Any other value
        // leaves it non-default.
        String defaultProp = node.getTokenProperty("default");

        if ( (defaultProp != null) && (defaultProp.equalsIgnoreCase("true"))) {
            winType.setDefault(true);
        }

        for (node = node.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (node.tokenEquals(TAG_NAME)) {
                winType.setName(node.getString());
            }
            else if (node.tokenEquals(TAG_HEIGHT)) {
                winType.setHeight(node.getString());
            }
            else if (node.tokenEquals(TAG_WIDTH)) {
                winType.setWidth(node.getString());
            }
            else if (node.tokenEquals(TAG_X)) {
                winType.setX(node.getString());
            }
            else if (node.tokenEquals(TAG_Y)) {
                winType.setY(node.getString());
            }
            else if (node.tokenEquals(TAG_TEXTFG)) {
                winType.setTextFG(node.getString());
            }
            else if (node.tokenEquals(TAG_LINKFG)) {
                winType.setLinkFG(node.getString());
            }
            else if (node.tokenEquals(TAG_BG)) {
                winType.setPageBG(node.getString());
            }

            else if (node.tokenEquals(TAG_TITLE)) {
                winType.setTitle(node.getString());
            }

            else if (node.tokenEquals(TAG_TOOLBAR)) {
                winType.setToolbar(node.getString());
            }
            else {
                throw new HelpSetParseException(
                    "Unknown tag in wintype: " +
                    node.getTokenValue());
            }
        }

        // A window type with no <name> child is parsed but silently dropped.
        if (winType.getName() != null) {
            _windowTypes.add(winType);
        }
    }

    /**
     *  Parses the linkref entries of a links section into HelpSetSections.
     */

    private void _handleLinkSection (XMLNode node) throws
        HelpSetParseException {

        for (node = node.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (node.tokenEquals(TAG_LINKREF)) {
                HelpSetSection linkSection = new HelpSetSection(this,
                    _helpSetDir);
                linkSection.setIdentifier(TAG_LINKS);
                linkSection.setDataLocationString(node.getTokenProperty(
                    PARAM_LOCATION));
                linkSection.setClassAttribute(node.getTokenProperty(PARAM_CLASS));
                try {
                    // Built only to validate the location at parse time. The link file itself is
                    // parsed lazily in getAssociativeLinks.
                    linkSection.getDataLocationURL();
                }
                catch (Exception e) {
                    throw new HelpSetParseException(
                        "Error parsing link section" + e.getMessage(), e);
                }

                _helpSetSections.add(linkSection);
            }
            else {
                throw new HelpSetParseException("Unknown tag in link: " +
                    node.getTokenValue());
            }
        }
    }

    private String _checkTypeBackwardCompatibility (String type) {

        if (type != null) {
            if (type.equals(TYPE_JAVAHELP_TOC_NEW) ||
                type.equals(TYPE_JAVAHELP_TOC_OLD)) {
                type = TYPE_DEFAULT_ORACLE_TOC;
            }

            else if (type.equals(TYPE_JAVAHELP_KEYWORD_NEW) ||
                     type.equals(TYPE_JAVAHELP_KEYWORD_OLD)) {
                type = TYPE_DEFAULT_ORACLE_KEYWORD;
            }

            else if (type.equals(TYPE_JAVAHELP_SEARCH_NEW) ||
                     type.equals(TYPE_JAVAHELP_SEARCH_OLD)) {
                type = TYPE_DEFAULT_ORACLE_SEARCH;
            }
        }
        return type;

    }

    /**
     * Maps old engine names to current ones for the built-in navigator types. Unrecognized engine
     * names pass through unchanged.
     */
    private String _checkEngineBackwardCompatibility (String type,
        String engine) {

        if (type != null) {
            if (type.equals(TYPE_DEFAULT_ORACLE_TOC)) {
                if (engine != null) {
                    if (engine.equals(ENGINE_ORACLE_HHC_OLD)) {
                        engine = ENGINE_ORACLE_HHC_NEW;
                    }

                    else if (engine.equals(ENGINE_ORACLE_TOC_OLD)) {
                        engine = ENGINE_ORACLE_TOC_NEW;
                    }

                    else if (engine.equals(ENGINE_ORACLE_XMLTOC_OLD)) {
                        engine = ENGINE_ORACLE_XMLTOC_NEW;
                    }

                    else if (engine.equals(ENGINE_JAVAHELP_TOC_OLD)) {
                        // The old JavaHelp TOC engine and the missing-engine default both map to
                        // the XML TOC engine.
                        engine = ENGINE_JAVAHELP_TOC_NEW; // same as xmlTOCEngine
                    }
                }
                else {
                    engine = ENGINE_JAVAHELP_TOC_NEW;
                }
            }

            else if (type.equals(TYPE_DEFAULT_ORACLE_KEYWORD)) {
                if (engine != null) {
                    if (engine.equals(ENGINE_ORACLE_HHK_OLD)) {
                        engine = ENGINE_ORACLE_HHK_NEW;
                    }

                    else if (engine.equals(ENGINE_ORACLE_TOK_OLD)) {
                        engine = ENGINE_ORACLE_TOK_NEW;
                    }

                    else if (engine.equals(ENGINE_ORACLE_XMLINDEX_OLD)) {
                        engine = ENGINE_ORACLE_XMLINDEX_NEW;
                    }

                    else if (engine.equals(ENGINE_JAVAHELP_INDEX_OLD)) {
                        engine = ENGINE_JAVAHELP_INDEX_NEW;
                    }
                }
                else {
                    engine = ENGINE_JAVAHELP_INDEX_NEW;
                }
            }

            else if (type.equals(TYPE_DEFAULT_ORACLE_SEARCH)) {
                if (engine != null) {
                    if (engine.equals(ENGINE_ORACLE_SEARCH_OLD)) {
                        engine = ENGINE_ORACLE_SEARCH_NEW;
                    }
                }
                else {
                    engine = ENGINE_ORACLE_SEARCH_NEW;
                }
            }
        }

        return engine;
    }

    /**
     * When onType is true, only views of that type are built. Otherwise every pending view is
     * built. A section is built at most once because it is marked completed afterward, so repeated
     * calls add no duplicate views.
     */
    private void _createViewObjects (boolean onType, String type) {

        if (onType && (type == null)) {
            return;
        }

        for (int iter = 0; iter < _helpSetSections.size(); iter++) {
            HelpSetSection aSection = (HelpSetSection) _helpSetSections.
                get(iter);
            // getTypeClass is dereferenced only for view sections, which _handleView guarantees to
            // have a non-null type.
            if (aSection.getIdentifier().
                equals(TAG_VIEW) && ( (!onType) ||
                                    aSection.getTypeClass().equals(type)) &&
                (!aSection.isCompleted())) {

                View theView = null;
                DataEngine engine = null;
                try {
                    // The engine is loaded by name and created through its no-argument
                    // constructor. A load failure is only logged, and the section is still marked
                    // completed, so it is never retried.
                    Class eClass = Class.forName(aSection.getEngineClass());
                    if (eClass != null) {
                        engine = (DataEngine) eClass.newInstance();
                    }
                }

                catch (ClassNotFoundException e) {
                    System.err.println(
                        "Could not find specified engine class.  Make sure " +
                        aSection.getEngineClass() + "is on your class path.");
                }

                catch (ClassCastException e2) {
                    System.err.println(
                        "Specified engine " + aSection.getEngineClass() +
                        " not a subclass of oracle.help.engine.DataEngine");
                }

                catch (Exception e3) {
                    System.err.println("Unable to create specified engine " +
                        aSection.getEngineClass());
                }

                if (engine != null) {
                    try {
                        theView = new View(this,
                            aSection.getViewBasePath(),
                            aSection.getTypeClass(),
                            engine,
                            aSection.getDataLocationURL(),
                            aSection.getHelpSetEncoding(),
                            aSection.getViewTitle(),
                            aSection.getViewLabel(),
                            aSection.getViewName());

                        theView.setTitleImage(aSection.getTitleImageTarget());
                        theView.setLabelImage(aSection.getLabelImageTarget());
                        _views.add(theView);

                    }
                    catch (Exception viewE) {
                        theView = null;
                        System.err.println(
                            "Exception encountered while creating View Object" +
                            viewE);
                    }
                }

                // The section is marked completed even when the engine or view creation failed.
                // Later calls will therefore not retry it or report the error again.
                aSection.setCompleted(true);
            }
        }
    }

    /**
     * Create our maps if they have not been created yet.
     */

    public void createMaps () {
        synchronized (_mapLock) {
            if (_maps.size() == 0) {
                _createMaps();
            }
        }
    }

    /**
     * Builds one TopicMap per pending map section, in section order. Callers must hold _mapLock.
     * Each section is marked completed whether or not its engine succeeded.
     */
    private void _createMaps () {

        for (int iter = 0; iter < _helpSetSections.size(); iter++) {
            HelpSetSection aSection = (HelpSetSection) _helpSetSections.
                get(iter);
            if (aSection.getIdentifier().equals(TAG_MAP)
                && !aSection.isCompleted()) {
                DataEngine engine = null;
                try {
                    Class eClass = Class.forName(aSection.getEngineClass());
                    if (eClass != null) {
                        engine = (DataEngine) eClass.newInstance();
                        URL url = aSection.getDataLocationURL();
                        String engineParams = aSection.getEngineParams();
                        // Maps use the helpset's own encoding. The engine's first two arguments
                        // are passed as null.
                        _maps.add(engine.createDataObject(null, null, url, _controlFileEncoding, engineParams));
                    }
                }

                catch (ClassNotFoundException e) {
                    System.err.println(
                        "Could not find specified engine class.  Make sure " +
                        aSection.getEngineClass() + "is on your class path.");
                }
                catch (ClassCastException e2) {
                    System.err.println(
                        "Specified engine " + aSection.getEngineClass() +
                        " not a subclass of oracle.help.engine.DataEngine");
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                catch (HelpSetParseException hspe) {
                    hspe.printStackTrace();
                }
                catch (Exception e3) {
                    e3.printStackTrace();
                    System.err.println("Unable to create specified engine " +
                        aSection.getEngineClass());
                }
                aSection.setCompleted(true);
            }
        }
    }
}
