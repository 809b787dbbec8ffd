/*
 * Holds one request for a resource and resolves it lazily. The constructors record a URL, an
 * existing URLConnection or a ready InputStream, and setters add the referer, user agent and post
 * data. make() then opens the connection, sends the headers and body, and fills in the input
 * stream, content type and final URL. The stream, header, charset and cookie getters call make()
 * while no stream is set, so the first of them sends the request. Failures are stored through
 * setException instead of being thrown, and make() does nothing once one is stored. In debug
 * builds make() can also save each downloaded body to disk, or swap it for content from a
 * replacement map read at class load.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.encoding.ReaderUTF8;
import ice.util.io.IOKit;
import ice.util.net.CookieSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used to load an URL. There are several variants of constructor.
 * if contentType is not null, type will not be requested.
 */
 
public class ContentLoader {

    /** when set, ContentLoader save downloaded content to current directory
      * path for content file is created from URL location.
      * This option can be used to determine content which cannot be parsed correctly
      * to see what returns server instead of content and so on.
      */

    private static final boolean debug_capture_all_input = Debug.extra
        && Defs.booleanProperty("ice.debug.capture_all_input")
    ;

    /** when set, ContentLoader replaces all content from one URL with 
      * content from another one. 
      * The property holds the URL of a file that contains pairs of URLs.
      * The first one specifies "from" URL; if it ends with * it matches as a prefix.
      * the second one specifies URL to get from.
      * "from" URLs maps in order.
      * If a URL starts with "./", ".\", "~/" or "~\" then
      * the prefix is substituted with "file:{user.dir}/" or
      * "file:{user.home}/" accordingly.
      * Backslashes converts to forward slashes.
      * Lines started with # are treated as comments, empty lines are skipped.
      */

    private static final Object
        debug_url_replacement_map = Debug.extra? get_url_replacement_map() : null
    ;
    /**
     * True only when the map file yielded at least one pair. get_replace_stream checks it before
     * casting the map to String[][].
     */
    private static final boolean debug_url_replace = debug_url_replacement_map != null;

    /**
     * Holds the requested URL until make() runs, then the connection's URL, which can differ after
     * a redirect.
     */
    private URL url;
    private URL serverRoot = null;
    private URLConnection uc;
    private String type;
    /**
     * Once this is set, the stream, header, charset and cookie getters stop calling make().
     */
    private InputStream in;
    private Hashtable params;
    private String referer;
    private String userAgent;
    private String postType;
    private byte[] postData;
    private InputStream postStream;
    private boolean fromHistory = false;
    private boolean iframe = false;
    private IOException exceptionObject;
    /**
     * Set when getURLConnection opens the connection early. It tells make() to still apply the
     * headers and post data to that connection instead of treating it as already prepared.
     */
    private boolean lazyMake = false;
    private boolean redirected = false;
    /**
     * Set once the request is under way, either when a post body output stream is obtained or when
     * the response stream has been taken. hasReply reports it.
     */
    private boolean connectionRequested;

    /**
     * Used for history loads: resolves loc with no base and no preset content type, then records
     * the history flag.
     */
    ContentLoader(String loc, boolean fromHistory) {
        this(null, loc, null);
        this.fromHistory = fromHistory;
    }

    /**
     * Expands a leading ./ or .\ to the working directory, and a leading ~/ or ~\ to the home
     * directory. Each falls back to the other and then to an empty string, and backslashes in the
     * rest become slashes. For example, ~/m/a.txt with home /h becomes file:/h/m/a.txt. Outside
     * debug builds the input is returned unchanged.
     */
    private static String preprocess_replace_url(String url) {
        if (Debug.extra) {
            if (url.startsWith("./") || url.startsWith(".\\")) {
                String dir = Defs.sysProperty("user.dir");
                if (dir == null) {
                    dir = Defs.sysProperty("user.home");
                    if (dir == null) {
                        dir = "";
                    }
                }
                url = "file:"+dir+'/'+url.substring(2).replace('\\', '/');
            } else if (url.startsWith("~/") || url.startsWith("~\\")) {
                String dir = Defs.sysProperty("user.home");
                if (dir == null) {
                    dir = Defs.sysProperty("user.dir");
                    if (dir == null) {
                        dir = "";
                    }
                }
                url = "file:"+dir+'/'+url.substring(2).replace('\\', '/');
            }
        }
        return url;
    }

    /**
     * Reads the replacement file as UTF-8, skipping blank lines and # lines, and pairs the
     * remaining lines in order: the first is a from key, the next its target. A trailing unpaired
     * line is dropped. Returns a String[][] of pairs, or null if the property is unset, no pair
     * was read or reading failed.
     */
    private static Object get_url_replacement_map() {
        if (Debug.extra) {
            String map_url = Defs.sysProperty("ice.debug.url_replacement");
            if (map_url != null) {
                map_url = preprocess_replace_url(map_url);
                Vector buffer = new Vector();
                try {
                    InputStream is = new URL(map_url).openStream();
                    try {
                        BufferedReader r = new BufferedReader(new ReaderUTF8(is));
                        String from = null;
                        String line;
                        while (null != (line = r.readLine())) {
                            line = line.trim();
                            if (line.length() == 0 || line.charAt(0) == '#') {
                                continue;
                            } else if (from == null) {
                                // Keys are kept as read; only targets go through
                                // preprocess_replace_url.
                                from = line;
                                continue;
                            }
                            line = preprocess_replace_url(line);
                            String[] data = {from, line};
                            buffer.addElement(data);
                            from = null;
                        }
                        if (buffer.size() != 0) {
                            String[][] map = new String[buffer.size()][];
                            buffer.copyInto(map);
                            if (Debug.trace) {
                                StringBuffer sb = new StringBuffer();
                                sb.append("length=");
                                sb.append(map.length);
                                for (int i=0;i!=map.length;i++) {
                                    sb.append('\n');
                                    sb.append(map[i][0]);
                                    sb.append("\t -> ");
                                    sb.append(map[i][1]);
                                }
                                Debug.trace(sb.toString());
                            }
                            return map;
                        }
                    } finally {
                        is.close();
                    }
                } catch (IOException ex) {
                    if (Debug.ex) Debug.ex(ex);
                }
            }
        }
        return null;
    }

    private static InputStream get_replace_stream(URLConnection c) {
        if (debug_url_replace) {
            String url = c.getURL().toString();
            String[][] map = (String[][])debug_url_replacement_map;
            for (int i=0;i!=map.length;i++) {
                String key = map[i][0];
                boolean match = false;
                if (key.charAt(key.length() - 1) == '*') {
                    // Compares the key, without its trailing *, against the start of the URL;
                    // regionMatches yields false when the URL is shorter.
                    match = key.regionMatches(0, url, 0, key.length() - 1);
                } else {
                    match = key.equals(url);
                }
                if (match) {
                    String to = map[i][1];
                    if (Debug.trace) Debug.trace("input replacement: "+url+" -> "+to);
                    try {
                        return new URL(to).openStream();
                    } catch (IOException ex) {
                        if (Debug.ex) Debug.ex(ex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * True once a request has gone out, an error has been recorded, or a stream is available.
     */
    boolean hasReply() {
        return connectionRequested || exceptionObject != null || in != null;
    }

    public void setRedirected(boolean flag) {
        redirected = flag;
    }

    public boolean getRedirected() {
        return redirected;
    }

    public ContentLoader(URL u, String contentType) {
        url = u;
        type = contentType;
    }

    /**
     * A malformed URL leaves url null and stores the exception. make() then returns at once and
     * never opens a connection.
     */
    public ContentLoader(String url, String contentType) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException exception) {
            if (Debug.ex) Debug.ex(exception);
            setException(exception);
        }
        type = contentType;
    }

    /**
     * With a base, loc is resolved relative to it; without one, loc must be an absolute URL.
     */
    public ContentLoader(URL base, String loc, String contentType) {
        try {
            if(base!=null) url = new URL(base, loc);
            else url = new URL(loc);
        } catch (MalformedURLException ex) {
            if (Debug.ex) Debug.ex(ex);
            setException(ex);
        }
        type = contentType;
    }

    public ContentLoader(URLConnection urlc, String contentType) {
        uc = urlc;
        type = contentType;
    }

    public ContentLoader(URL documentBase, InputStream in, String contentType) {
        url = documentBase;
        this.in = in;
        type = contentType;
    }

    public ContentLoader(URL serverRoot, URL documentBase, InputStream in, String contentType) {
        this.serverRoot = serverRoot;
        url = documentBase;
        this.in = in;
        type = contentType;
    }

    /**
     * Sends the request at most once per connection. Headers and post data are applied only when
     * no connection was given, or when getURLConnection opened one early. The response stream is
     * read only if none is set. Afterwards the content type (unless preset) and the final URL are
     * taken from the connection. IOExceptions are recorded, not thrown.
     */
    void make() {
        if (url == null && uc == null) return;
        if (getException() != null) return;
        try {
            URL _requestedUrl = url;
            if (uc==null || lazyMake) {
                if (uc == null) uc = openConnection(url);
                if (referer != null) {
                    int _hashIndex = referer.indexOf("#");
                    if (_hashIndex != -1) referer = referer.substring(0, _hashIndex);
                    uc.setRequestProperty("Referer", referer);
            }
                if (userAgent != null) uc.setRequestProperty( "User-Agent", userAgent );

                // A body is sent only with a post type. setPostData and setPostStream always
                // supply one by defaulting a null type.
                if (postData != null && postType != null) {
                    uc.setDoOutput(true);
                    uc.setRequestProperty("Content-type", postType);
                    OutputStream _outputStream = uc.getOutputStream();
                    // Marked as requested before the write, so hasReply is already true if the
                    // write then throws.
                    connectionRequested = true;
                    try {
                        _outputStream.write(postData);
                        _outputStream.flush();
                    } finally {
                        _outputStream.close();
                    }
            }

                if (postStream != null && postType != null) {
                    uc.setDoOutput(true);
                    uc.setRequestProperty("Content-type", postType);
                    OutputStream _outputStream = uc.getOutputStream();
                    // Copies the post stream into the request in 8192-byte chunks until read
                    // returns -1.
                    byte[] _buffer = new byte[8192];
                    int _numberOfBytes;
                    while ((_numberOfBytes = postStream.read(_buffer)) != -1) {
                        _outputStream.write(_buffer, 0, _numberOfBytes);
                }
                    _outputStream.flush();
                    _outputStream.close();
                }
                lazyMake = false;
            }

            if (in == null) {
                setInputStream(uc.getInputStream());

            // Debug capture reads the whole body into memory and saves it through recordCapture.
            // It then substitutes an in-memory copy, so callers still receive the full content.
            if (debug_capture_all_input) {
                byte[] _bytes;
                try {
                    _bytes = IOKit.readAll(in);
                } finally {
                    in.close();
                }
                recordCapture(uc.getURL(), _bytes);
                setInputStream(new ByteArrayInputStream(_bytes));
            }

            // Debug replacement makes getInputStream return the mapped stream instead of the
            // network one, which is then closed.
            if (debug_url_replace) {
                InputStream replace = get_replace_stream(uc);
                if (replace != null) {
                    InputStream original = getInputStream();
                    setInputStream(replace);
                    if (original != null) {
                        try {
                            byte[] tmp = new byte[4096];
                            original.read(tmp);
                        } finally {
                            original.close();
                        }
                    }
                }
            }
            connectionRequested = true;
            }

            // A content type set before make() is kept; only a missing one is taken from the
            // response.
            if (type == null) type = uc.getContentType();
            // Read after the response stream is obtained, so it reflects the URL the connection
            // ended at.
            url = uc.getURL();

            // drop post data if the connection ended up at another URL

            if (!url.equals(_requestedUrl) && postData != null) postData = null;
        } catch (IOException exception) {
            Debug.ex(exception);
            setException(exception);
        }
    }

    private static void recordCapture(URL url, byte[] data) {
        String proto = url.getProtocol();
        if (proto == null || proto.length() == 0) proto = "unknown";
        String host = url.getHost();
        if (host == null || host.length() == 0) host = "undefined";

        File dir = new File(proto, host);
        dir.mkdirs();
        String path = url.getFile();
        if (path == null || path.length() == 0) {
            path = "unknown.html";
        } else if (path.charAt(0) == '/') {
            int i;
            // Skips every leading slash, so //a/b becomes a/b.
            for (i=1;i!=path.length();i++) {
                if (path.charAt(i) != '/') break;
            }
            path = path.substring(i); // strip all extra '/'
            if (path.length() == 0) path = "unknown.html";
        }
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash >= 0) {
            File dir1 = new File(dir, path.substring(0, lastSlash));
            // The subdirectory is used only when mkdirs reports that it created it; otherwise the
            // file is written directly in proto/host.
            if (dir1.mkdirs()) dir = dir1;
            path = path.substring(lastSlash + 1).trim();
            if (path.length() == 0) path = "unknown.html";
        }
        File f = new File(dir, path);
        if (f != null) {
            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    os.write(data);
                } finally {
                    os.close();
                    Debug.trace("content saved to "+f.getName());
                }
            } catch (IOException ex) {
                if (Debug.ex) Debug.ex(ex);
                }
            }
        }

    public void setIframe(boolean flag) {
        iframe = flag;
    }

    boolean isIframe() {
        return iframe;
    }
    
    public boolean isFromHistory() {
        return fromHistory;
    }
    
    void setContentType(String contentType) { type = contentType; }
    
    public String getReferer() {
        return referer;
    }

    public void setReferer(String r) {
        referer = r;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * A null type defaults to application/x-www-form-urlencoded. make() writes these bytes as the
     * request body.
     */
    public void setPostData(String type, byte[] d) {
        if(type==null) type = "application/x-www-form-urlencoded";
        postType = type;
        postData = d;
    }

    /**
     * A null type defaults to multipart/form-data. make() copies this stream into the request
     * body.
     */
    public void setPostStream(String type, InputStream ioStream) {
        if(type==null) type = "multipart/form-data";
        postType = type;
        postStream = ioStream;
    }

    public byte[] getPostData() {
        return postData;
    }

    /**
     * Calls make() only when no type is known. If the response has none either, content/unknown is
     * stored, so later calls return it without retrying.
     */
    public String getContentType() {
        if (type == null) make();
        if (type == null) type = "content/unknown";
        return type;
    }
    
    void setURL(URL u) { url = u; }
    
    /**
     * make() fills in url only when a connection was supplied without a URL. With neither a URL
     * nor a connection, this returns null.
     */
    public URL getURL() {
        if (url == null) make();
        return url;
    }

    public URL getServerRoot() {
        return serverRoot;
    }

    /**
     * Opens the connection without sending anything, so the caller can adjust it first. lazyMake
     * makes the next make() still apply the referer, user agent and post data. On an IOException
     * the error is stored and null is returned.
     */
    public URLConnection getURLConnection() {
        if (uc == null) {
            try {
                uc = openConnection(url);
                lazyMake = true;
            } catch (IOException exception) {
                Debug.ex(exception);
                setException(exception);
            }
        }
        return uc;
    }

    /**
     * Like the other header getters, this forces the request while no stream is set. It returns
     * null when no connection exists, for example after a malformed URL.
     */
    public String getRequestProperty(String property) {
        if (in==null) make();
        if (uc != null) return uc.getRequestProperty(property);
        return null;
    }

    public String getHeaderFieldKey(int i) {
        if (in==null) make();
        if (uc != null) return uc.getHeaderFieldKey(i);
        return null;
    }

    public String getHeaderField(int i) {
        if (in==null) make();
        if (uc != null) return uc.getHeaderField(i);
        return null;
    }

    /**
     * Cookies are returned only when the connection object itself implements CookieSet.
     */
    public CookieSet getCookieSet() {
        if (in==null) make();
        if (uc instanceof CookieSet) return (CookieSet)uc;
        return null;
    }
    
    public InputStream getInputStream() {
        if (in == null) make();
        return in; 
    }

    protected void setInputStream(InputStream inputStream) {
        in = inputStream;
    }

    /**
     * Searches the response content type for "charset" without regard to case, then returns
     * everything after the next '=', trimmed. For example, text/html; charset=UTF-8 gives UTF-8.
     * Returns null when there is no charset, no '=', or the '=' is the last character.
     */
    public String getContentCharset() {
        if (in==null) make();
        if (uc != null) {
            String _contentType = uc.getContentType();
            if (_contentType != null) {
                int _index;
                if ((_index = _contentType.toLowerCase().indexOf("charset")) != -1) {
                    if((_index = _contentType.indexOf("=", _index)) != -1) {
                        if(_index!=_contentType.length()-1) return _contentType.substring(_index + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    public String getLocation() {
        if(url != null) return url.toExternalForm();
        else return null;
    }
    
    public void setParams(Hashtable h) { params = h; }
    public Hashtable getParams() { return params;  }
    
    void setException(IOException ex) { exceptionObject = ex; }
    public IOException getException() { return exceptionObject; }
    
    /**
     * Renders {url postType=... postData: ... type=... exception}, with a single space between the
     * parts that are present. empty_lead suppresses the space before the first part. Post data is
     * decoded with the platform default charset.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(50);
        sb.append('{');
        boolean empty_lead = true;

        URL url = this.url;
        if (url != null) {
            sb.append(url.toExternalForm());
            empty_lead = false;
        }
        if (postType != null) {
            if (empty_lead) {
                empty_lead = false;
            } else {
                sb.append(' ');
            }
            sb.append("postType=");
            sb.append(postType);
            if (postData != null) {
                sb.append(" postData: ");
                sb.append(new String(postData));
            }
        }
        String type = this.type;
        if (type != null) {
            if (empty_lead) {
                empty_lead = false;
            } else {
                sb.append(' ');
            }
            sb.append("type=");
            sb.append(type);
        }
        IOException ex = getException();
        if (ex != null) {
            if (empty_lead) {
                empty_lead = false;
            } else {
                sb.append(' ');
            }
            sb.append("excepton=");
            sb.append(ex);
        }
        sb.append('}');
        return sb.toString();
    }

    void setFromHistoryFlag (boolean fromHistory) {
        this.fromHistory = fromHistory;
    }
    
    /**
     * Hook through which make() and getURLConnection open every connection; a subclass can
     * override it to supply its own URLConnection.
     */
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
