package ice.util.net;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.CharKit;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/** A class for resolving URLs relative to other URLs, handling http://, ftp://,
 * file: and similar slash-style urls itself and falling back to java.net.URL
 * for other protocols.
 */
public class URLResolver {

    /*-----------------------------------------------------------------}
    |                          CONSTANTS                               |
    {-----------------------------------------------------------------*/
    /** Is the url resolved by replacing everything below the last '/'. */
    protected static final int SLASH_URL_RESOLVE = 0;

    /** Is the url resolved by appending the new url to the base protocol name. */
    protected static final int REPLACE_URL_RESOLVE = 1;

    /** Is the url resolved by using java.net.URL. */
    protected static final int JAVA_URL_RESOLVE = 2;

    /*-----------------------------------------------------------------}
    |                              METHODS                             |
    {-----------------------------------------------------------------*/
    /**Resolve a url relative to another url.
     * @param base - the base url you want to resolve relative to.
     * @param fragment - the fragment you want to resolve into a url relative to the base url.
     */
    public static String resolve(final String base, final String fragment) {
        if (fragment == null) {
            Debug.bug();
        }
        final String _fragment = fragment.trim();

        String url = null;
        // A fragment that has its own protocol, or that has no base, is taken as it is and only
        // compacted.
        if (base != null && getProtocolEnd(_fragment) < 0) {
            do {
                // Only an empty or '#'-led fragment gets here; it replaces any old hash part of
                // the base, so "a.html#x" with "#y" gives "a.html#y". The do/while(false) lets
                // break skip the block.
                if (!(_fragment.length() == 0) && !(_fragment.charAt(0) == '#')) {
                    break;
                }
                final int _index = base.indexOf('#');
                if (_index < 0) {
                    url = base + _fragment;
                } else {
                    url = base.substring(0, _index) + _fragment;
                }
            } while (false);

            if (url == null) {
                final int _baseProtocolEnd = getProtocolEnd(base);
                // With no protocol in the base there is nothing to resolve against, so the
                // fragment is returned uncompacted.
                if (_baseProtocolEnd < 0) {
                    return _fragment;
                }
                switch (getResolveType(base, _baseProtocolEnd)) {
                    case SLASH_URL_RESOLVE:
                        url = doSlashResolve(base, _baseProtocolEnd, _fragment);
                        break;
                    case JAVA_URL_RESOLVE:
                        url = doJavaResolve(base, _fragment);
                        break;
                    case REPLACE_URL_RESOLVE: {
                        final int _length = _fragment.length();
                        // Script-style protocols keep the base's scheme name and then put the
                        // fragment right after it. Example: base "javascript:f()" with "g()" gives
                        // "javascriptg()", since the fragment is spliced at the colon's index.
                        final char[] _characters = new char[_baseProtocolEnd + _length];
                        base.getChars(0, _baseProtocolEnd, _characters, 0);
                        _fragment.getChars(0, _length, _characters, _baseProtocolEnd);
                        url = new String(_characters);
                        break;
                    }
                    default:
                        Debug.bug();
                }
            }
        } else {
            url = _fragment;
        }
        return compactUrl(url);
    }

    /**
     * take a url that is not properly resolved and compact it.
     * Example, http://host/a/b/c/../../d is compacted to http://host/a/d
     */
    private static String compactUrl(final String url) {
        String _originalUrl = url;
        URL _url;
        try {
            _url = new URL(_originalUrl);
        } catch (final MalformedURLException exception) {
            return _originalUrl;
        }
        String _fileString = _url.getFile();
        if (_url.getProtocol().equals("file")) {
            _originalUrl = convertURLBackslashes(_originalUrl);
            _fileString = convertURLBackslashes(_fileString);
            final File _file = new File(_fileString);
            if (_file.isAbsolute()) {
                // Before Java 1.2 the path is taken by cutting "file:" off the URL text instead of
                // using URL.getFile().
                if (JavaVersion.isV12orGreater() == false) {
                    // Slice the leading "file:"
                    _fileString = _originalUrl.substring("file:".length());
                }
                try {
                    String _canonicalPath = (new File(_fileString)).getCanonicalPath();
                    _canonicalPath = convertURLBackslashes(_canonicalPath);
                    // Windows canonical paths like "C:/x" lack a leading '/', which a file URL
                    // path needs.
                    if (_canonicalPath.startsWith("/") == false) {
                        _canonicalPath = '/' + _canonicalPath;
                    }
                    // getCanonicalPath drops a trailing '/', which is put back so a directory URL
                    // still resolves children below it.
                    if (_originalUrl.endsWith("/") && !_canonicalPath.endsWith("/")) {
                        _canonicalPath += '/';
                    }
                    final int _index = _originalUrl.indexOf(_fileString);
                    return _originalUrl.substring(0, _index) + _canonicalPath + _originalUrl.substring(_index + _fileString.length());
                } catch (final IOException exception) {
                    return _originalUrl;
                }
            }
            return _originalUrl;
        } else {
            // Backslashes in http(s) URLs are turned into '/' only when the property is set; other
            // protocols keep them.
            if (Defs.booleanProperty("ice.util.net.convertURLBackslashes")) {
                final String protocol = _url.getProtocol();
                if (protocol.equals("http") || protocol.equals("https")) {
                    _originalUrl = convertURLBackslashes(_originalUrl);
                }
            }
            if (_fileString.indexOf("/./") != -1 || _fileString.indexOf("/../") != -1) {
                StringTokenizer _stringTokenizer = new StringTokenizer(_fileString, "/", true);
                final Vector<String> _vector = new Vector<String>();
                for (int _numberOfTokens = _stringTokenizer.countTokens(), i = 0; i < _numberOfTokens; i++) {
                    final String _token = _stringTokenizer.nextToken();
                    if (_token.equals(".")) {
                        // Delimiters are returned as tokens, so the '/' before "." is the last
                        // element, and removing it drops "./". A path starting with "." would hit
                        // an empty Vector here.
                        _vector.removeElementAt(_vector.size() - 1);
                    } else if (_token.equals("..")) {
                        // ".." removes its own '/' plus the previous segment and its '/' (three
                        // elements). With fewer than three elements only the slash is dropped, so
                        // the path never climbs above its root.
                        if (_vector.size() < 3) {
                            _vector.removeElementAt(_vector.size() - 1);
                        } else {
                            _vector.removeElementAt(_vector.size() - 1);
                            _vector.removeElementAt(_vector.size() - 1);
                            _vector.removeElementAt(_vector.size() - 1);
                        }
                    } else {
                        _vector.addElement(_token);
                    }
                }
                final StringBuffer _stringBuffer = new StringBuffer();
                for (int i = 0; i < _vector.size(); i++) {
                    _stringBuffer.append(_vector.elementAt(i));
                }
                // The file part is found again by text search in the original URL; this assumes
                // its first match is the path itself and not an earlier copy in the host.
                final int _index = _originalUrl.indexOf(_fileString);
                return _originalUrl.substring(0, _index) + _stringBuffer.toString() + _originalUrl.substring(_index + _fileString.length());
            } else {
                return _originalUrl;
            }
        }
    }

    /** Convert '\'s to '/'s in URL. */
    private static String convertURLBackslashes(String url) {
        if (url.indexOf('\\') != -1) {
            url = url.replace('\\', '/');
        }
        return url;
    }

    /** Given a base protocol, is the url resolved as we specify it. */
    protected static int getResolveType(final String base, final int protocolLength) {
        // Only protocol names are checked, by length and first letter, before a case-insensitive
        // compare. Any unknown scheme falls back to java.net.URL.
        switch (protocolLength) {
            case 10: // ecmascript, javascript
                switch (base.charAt(0)) {
                    case 'e':
                    case 'E':
                        if ("ecmascript".regionMatches(true, 0, base, 0, 10)) {
                            return REPLACE_URL_RESOLVE;
                        }
                        break;
                    case 'j':
                    case 'J':
                        if ("javascript".regionMatches(true, 0, base, 0, 10)) {
                            return REPLACE_URL_RESOLVE;
                        }
                        break;
                    default:
                        // do nothing
                }
                break;
            case 5: // about, https
                switch (base.charAt(0)) {
                    case 'a':
                    case 'A':
                        if ("about".regionMatches(true, 0, base, 0, 5)) {
                            return SLASH_URL_RESOLVE;
                        }
                        break;
                    case 'h':
                    case 'H':
                        if ("https".regionMatches(true, 0, base, 0, 5)) {
                            return SLASH_URL_RESOLVE;
                        }
                        break;
                    default:
                        // do nothing
                }
                break;
            case 4: // file http
                switch (base.charAt(0)) {
                    case 'f':
                    case 'F':
                        if ("file".regionMatches(true, 0, base, 0, 4)) {
                            return SLASH_URL_RESOLVE;
                        }
                        break;
                    case 'h':
                    case 'H':
                        if ("http".regionMatches(true, 0, base, 0, 4)) {
                            return SLASH_URL_RESOLVE;
                        }
                        break;
                    default:
                        // do nothing
                }
                break;
            case 3: // ftp
                if ("ftp".regionMatches(true, 0, base, 0, 3)) {
                    return SLASH_URL_RESOLVE;
                }
                break;
            default: // java, ...
                break;
        }
        return JAVA_URL_RESOLVE;
    }

    /** Resolve a file or http(s)/ftp:// style url. */
    private static String doSlashResolve(final String base, final int baseProtocolEnd, final String fragment) {
        if (base.charAt(baseProtocolEnd) != ':') {
            Debug.bug();
        }
        int fragmentLength = fragment.length();
        final int baseStart = baseProtocolEnd + 1; // after protocol
        int baseEnd = base.length();
        final int hashPos = base.indexOf('#', baseStart);
        if (baseStart <= hashPos) {
            baseEnd = hashPos;
        }
        final int questionPos = base.indexOf('?', baseStart);
        final int fragmentQuestionPos = fragment.indexOf('?');
        // A fragment that is only a query, such as "?q=1", keeps the whole base path and replaces
        // any old query. A base with '#' but no '?' drops its hash part before the query is
        // added.
        if (fragmentQuestionPos == 0) {
            if (questionPos == -1 || questionPos > baseEnd) {
                return base.substring(0, baseEnd) + fragment;
            }

            if (questionPos != -1) {
                return base.substring(0, questionPos) + fragment;
            }
        }
        // The query is cut off only when it comes before any '#', so slash searches never look
        // inside a query or a hash part.
        if (baseStart <= questionPos && questionPos < baseEnd) {
            baseEnd = questionPos;
        }
        int fragmentPos;
        int fragmentSlashes;
        // count the leading slashes in 'fragment'
        for (fragmentSlashes = 0; fragmentSlashes != fragmentLength; fragmentSlashes++) {
            if (!('/' == fragment.charAt(fragmentSlashes))) {
                break;
            }
        }
        // 'addSlashes' is the number of '/'s to add between the base prefix and 'fragment'
        int addSlashes = 0;
        if (fragmentSlashes == 0) {
            // relative path: replace everything after the last '/' of the base
            final int lastSlash = base.lastIndexOf('/', baseEnd - 1);
            if (lastSlash < baseStart) {
                // base: "http:...:xxx"
                fragmentPos = baseStart;
            } else if (base.charAt(lastSlash - 1) != '/') {
                // base: "http:..xx/yyy"
                fragmentPos = lastSlash + 1;
            } else {
                fragmentPos = baseEnd;
                if (lastSlash != baseEnd - 1) {
                    // base: "http:..//yyy" and no path => "http:..//yyy/"
                    addSlashes = 1;
                }

            }
        } else if (fragmentSlashes == 1) {
            // server-root path: keep the base up to the slash that starts its path
            if (base.regionMatches(baseStart, "//", 0, 2)) {
                // base "http://..xx/zz" or "http://..xx"
                fragmentPos = baseStart + 2;
                int slashCount = 2; // for 'base' it's 2
                for (;;) {
                    if (fragmentPos != baseEnd && '/' == base.charAt(fragmentPos)) {
                        fragmentPos++;
                        slashCount++;
                        continue;
                    }
                    if (slashCount == 1) {
                        break;
                    }
                    final int nextSlash = base.indexOf('/', fragmentPos);
                    if (0 > nextSlash || nextSlash >= baseEnd) {
                        break;
                    }
                    slashCount = 1;
                    fragmentPos = nextSlash + 1;
                }
                // slashCount of 1 means a single path slash was found after the host, so the
                // splice backs up one char to reuse that slash for the fragment's own leading '/'.
                if (slashCount == 1) {
                    fragmentPos--;
                } else if (fragmentPos == baseEnd) {
                    fragmentPos--;
                } else {
                    fragmentPos = baseEnd;
                }
            } else {
                // base: "http:...xx/yy"
                fragmentPos = baseStart;
            }
        } else {
            if (!base.regionMatches(baseProtocolEnd + 1, fragment, 0, fragmentSlashes)) {
                fragmentPos = baseStart;
            } else {
                // 'fragment' starts with two or more slashes: find the slash run
                // in the base with at least as many slashes and splice there
                int cursor = baseStart;
                int i = baseStart;
                for (;;) {
                    if (!(i != baseEnd) || !('/' == base.charAt(i))) {
                        break;
                    }
                    i++;
                }
                int stopPos;
                for (;;) {
                    if (!(i != baseEnd)) {
                        stopPos = baseEnd;
                        break;
                    }
                    final int nextSlash = base.indexOf('/', i + 1);
                    if (0 > nextSlash || nextSlash >= baseEnd) {
                        stopPos = baseEnd;
                        break;
                    }
                    int j;
                    for (j = nextSlash + 1; j != baseEnd; j++) {
                        if (!('/' == base.charAt(j))) {
                            break;
                        }
                    }
                    // j - nextSlash is the length of the slash run found, such as 2 for "//"; a
                    // shorter run than the fragment's ends the scan at that slash.
                    if (j - nextSlash < fragmentSlashes) {
                        stopPos = nextSlash;
                        break;
                    }
                    cursor = nextSlash;
                    i = j;
                }
                // The fragment is only spliced at cursor when the run there has exactly as many
                // slashes as the fragment, so no slashes are doubled; otherwise it goes at
                // stopPos.
                if (i - cursor == fragmentSlashes) {
                    fragmentPos = cursor;
                } else {
                    fragmentPos = stopPos;
                }
            }
        }
        final char[] buf = new char[fragmentPos + addSlashes + fragmentLength];
        base.getChars(0, fragmentPos, buf, 0);
        for (int i = 0; i != addSlashes; i++) {
            buf[fragmentPos + i] = '/';
        }
        fragment.getChars(0, fragmentLength, buf, fragmentPos + addSlashes);
        return new String(buf);
    }

    /**Resolve with java.net.URL.
     */
    private static String doJavaResolve(final String base, final String fragment) {
        final String url;
        URL urlObj;
        URL baseURL = newURL(base);
        if (baseURL == null) {
            url = fragment;
        } else {
            // The query is taken off the base before java.net.URL resolves against it, so the
            // base's query does not carry into the result.
            if (0 <= baseURL.getFile().indexOf('?')) {
                // resolve against the base without its query part when possible
                final int questionPos = base.indexOf('?');
                if (0 <= questionPos) {
                    final URL tmp = newURL(base.substring(0, questionPos));
                    if (tmp != null) {
                        baseURL = tmp;
                    }
                }
            }
            urlObj = newURL(baseURL, fragment);
            if (urlObj != null) {
                url = urlObj.toExternalForm();
            } else {
                // When java.net.URL rejects the pair, the raw fragment is returned so the caller
                // still gets a usable string.
                url = fragment; // odd link
            }
        }
        return url;
    }

    /**Returns the end of the protocol in the urlFragment.
     *@return -1 if urlFragment is not a full url.
     *@return the position of the end of the protocol otherwise.
     *@exception NullPointerException if urlFragment is null.
     */
    private static int getProtocolEnd(final String urlFragment) {
        final int L = urlFragment.length();
        int i = 0;
        for (;;) {
            if (!(i != L)) {
                break;
            }
            final int c = urlFragment.charAt(i);
            if (c == ':') {
                // A ':' at index 0 is not a protocol, so the method returns -1; a fragment like
                // ":x" is treated as relative.
                if (i != 0) {
                    return i;
                }
                break;
            }

            // Only letters, digits, '_' and '-' may come before the colon. This means '+' and '.'
            // stop the scan, so schemes that contain them count as no protocol.
            final boolean isProtocolChar = 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || '0' <= c && c <= '9' || c == '_' || c == '-';
            if (!isProtocolChar) {
                break;
            }
            i++;
        }
        return -1;
    }

    /** Get index of the first '/' char after //host:port part. */
    private static int getPathStart(final String url, final int protocolEnd) {
        if (url.charAt(protocolEnd) != ':') {
            Debug.bug();
        }
        int start = protocolEnd + 1;
        int end = url.indexOf('#');
        if (end < 0) {
            end = url.length();
        }
        // The host is skipped only for "//" followed by a non-slash and at least one more char;
        // "///path" keeps the path starting right after the colon.
        if (start + 4 <= end && url.charAt(start) == '/' && url.charAt(start + 1) == '/' && url.charAt(start + 2) != '/') {
            final int nextSlash = url.indexOf('/', start + 3);
            if (0 <= nextSlash && nextSlash < end) {
                start = nextSlash;
            }
        }
        return start;
    }

    /** Get the protocol (scheme) from the url, or null if none. */
    public static String getProtocol(final String url) {
        if (url == null) {
            Debug.bug();
        }
        final int protocolEnd = getProtocolEnd(url);
        if (protocolEnd >= 0) {
            return url.substring(0, protocolEnd);
        }
        return null;
    }

    /** Get the host from the url. If the host is not explicitly specified an empty string
     * is returned. If the url has no protocol, null is returned. */
    public static String getHost(final String url) {
        if (url == null) {
            Debug.bug();
        }
        final String host;
        final URL urlObj = newURL(url);
        if (urlObj != null) {
            host = urlObj.getHost();
            if (host == null) {
                // Return an empty string if host is not in URL
                return "";
            }
        } else {
            host = noURL_getHost(url);
        }
        return host;
    }

    /** Get the port number from the url. Will only return a port if it is explicitly
     * specified. Returns -1 if unspecified. */
    public static int getPort(final String url) {
        if (url == null) {
            Debug.bug();
        }
        final URL urlObj = newURL(url);
        if (urlObj != null) {
            return urlObj.getPort();
        }
        return noURL_getPort(url);
    }

    /** Get the path from the url. If there is no path, an empty string is returned. If
     * the url has no protocol, null is returned. */
    public static String getPath(final String url) {
        if (url == null) {
            Debug.bug();
        }
        final String path;
        final URL urlObj = newURL(url);
        if (urlObj != null) {
            path = urlObj.getFile();
            if (path == null) {
                // Return an empty string if path is not in URL
                return "";
            }
        } else {
            path = noURL_getPath(url);
        }
        return path;
    }

    /** Get the host from the url. If the host is not explicitly specified an empty string
     * is returned. If the url has no protocol, null is returned. */
    private static String noURL_getHost(final String url) {
        final int protocolEnd = getProtocolEnd(url);
        final String host;
        if (protocolEnd >= 0) {
            int hostStart = protocolEnd + 1;
            int hostEnd = getPathStart(url, protocolEnd);
            if (hostStart == hostEnd) {
                host = "";
            } else {
                while (url.charAt(hostStart) == '/') {
                    hostStart++;
                }
                // The last colon before the path is taken as the port separator only if a valid
                // port follows; otherwise the colon stays in the host text.
                final int colon = url.lastIndexOf(':', hostEnd - 1);
                if (colon >= hostStart) {
                    final int port = parsePort(url, colon + 1, hostEnd);
                    if (port != -1) {
                        // Don't believe colon-stuff after host when it is not port
                        hostEnd = colon;
                    }
                }
                host = url.substring(hostStart, hostEnd);
            }
        } else {
            // Can't guess anything for nonstandard line
            host = null;
        }
        return host;
    }

    /** Get the port from the url. */
    private static int noURL_getPort(final String url) {
        final int protocolEnd = getProtocolEnd(url);
        if (protocolEnd >= 0) {
            int hostStart = protocolEnd + 1;
            final int hostEnd = getPathStart(url, protocolEnd);
            if (hostStart != hostEnd) {
                while (url.charAt(hostStart) == '/') {
                    hostStart++;
                }
                final int colon = url.lastIndexOf(':', hostEnd - 1);
                if (colon >= hostStart) {
                    return parsePort(url, colon + 1, hostEnd);
                }
            }
        }
        return -1;
    }

    /** Parse a string as an integer and make sure it fits within one 'char'. */
    private static int parsePort(final String url, final int portStart, final int portEnd) {
        // A negative result is taken as a parse failure and gives -1.
        final long value = CharKit.parseInt(url, portStart, portEnd);
        if (value >= 0) {
            final int port = (int) value;
            // A port must fit in an unsigned 16-bit char, so 0 to 65535; 70000 gives -1.
            if (port == (char) port) { // fits in 'char'
                return port;
            }
        }
        return -1;
    }

    /** Get the path from the url, without the '#' part. If the url has no
     * protocol, null is returned. */
    private static String noURL_getPath(final String url) {
        final int protocolEnd = getProtocolEnd(url);
        if (protocolEnd >= 0) {
            final int start = getPathStart(url, protocolEnd);
            int end = url.indexOf('#', start);
            if (end < 0) {
                end = url.length();
            }
            return url.substring(start, end);
        }
        // Can't guess anything for nonstandard line
        return null;
    }

    /** Create a url and ease the exception handling requirement. */
    public static java.net.URL newURL(final String url) {
        URL result = null;
        try {
            result = new java.net.URL(url);
        } catch (final java.net.MalformedURLException exception) {
            Debug.trace("Cannot construct url from " + url);
        }
        return result;
    }

    /** Create a url and ease the exception handling requirement. */
    public static java.net.URL newURL(final URL base, final String urlFragment) {
        URL result = null;
        try {
            result = new java.net.URL(base, urlFragment);
        } catch (final java.net.MalformedURLException exception) {
            Debug.trace("Cannot construct url from " + base + " and " + urlFragment);
        }
        return result;
    }
}
