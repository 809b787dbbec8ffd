/*
 * Checks CookieManager by storing cookies from Set-Cookie style strings against a page URL, then
 * reading the joined cookie string it returns for other URLs. It also checks expiry removal, flags
 * after the name and value pair, file URLs, max-age, and replacement by name.
 */
package ice.util.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class CookieManagerTest {

    @Test
    public void storesExpiresAndSendsCookies() {
        CookieManager cm = new CookieManager();
        cm.addCookie("http://www.example.com/shop/cart.html", "id=42; path=/shop");
        cm.addCookie("http://www.example.com/", "old=1; expires=Wed, 09-Jun-2021 10:18:14 GMT");
        cm.addCookie("http://www.example.com/", "pay=7; secure");
        // A domain that doesn't match the page's host is not stored, so only id, old and pay are
        // counted.
        cm.addCookie("http://www.example.com/", "x=1; domain=other.org");

        assertEquals("id=42", cm.getCookieStr("http://www.example.com/shop/item"));
        // /shopping does not fall under path /shop, while /shop/item does.
        assertEquals("", cm.getCookieStr("http://www.example.com/shopping"));
        // The secure cookie is sent only on https, joined after id with "; ".
        assertEquals("id=42; pay=7", cm.getCookieStr("https://www.example.com/shop/"));
        assertEquals(3, cm.getAllCookies().length);
        cm.removeAllExpiredCookies();
        // Only old, whose expires time has passed, is dropped.
        assertEquals(2, cm.getAllCookies().length);
    }

    @Test
    public void flagAfterThePairKeepsTheCookie() {
        CookieManager cm = new CookieManager();
        cm.addCookie("http://example.com/", "sid=abc; Path=/; HttpOnly");
        assertEquals("sid=abc", cm.getCookieStr("http://example.com/a"));
    }

    @Test
    public void aFilePageGetsNameAndValue() {
        CookieManager cm = new CookieManager();
        cm.addCookie("file:/tmp/site/a.html", "id=7; path=/tmp/site/");
        assertEquals("id=7", cm.getCookieStr("file:/tmp/site/b.html"));
    }

    @Test
    public void maxAgeSetsExpiryAndSameNameReplaces() {
        CookieManager cm = new CookieManager();
        cm.addCookie("http://example.com/", "s=1");
        // Same name on the same host replaces the first cookie. max-age turns it from a session
        // cookie into one with an expiry.
        cm.addCookie("http://example.com/", "s=2; max-age=3600");
        Cookie[] all = cm.getAllCookies();
        assertEquals(1, all.length);
        assertFalse(all[0].isSessionCookie());
        assertEquals("s=2", cm.getCookieStr("http://example.com/a"));
    }
}
