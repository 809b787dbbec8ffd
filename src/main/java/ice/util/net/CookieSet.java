package ice.util.net;

/**
 * Cookies kept for documents, by document URL.
 */
public interface CookieSet {

    /** Stores a cookie given as a Set-Cookie header value, received for documentUrl. */
    void addCookie(String documentUrl, String cookieStr);

    /** The "name=value; name=value" text of the cookies to send for documentUrl. */
    String getCookieStr(String documentUrl);
}
