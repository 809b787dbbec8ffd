/*
 * Checks URLResolver's string-based handling of URLs. It resolves relative references of each kind
 * against a base with a path, a query and a fragment. It also extracts the host, port and path
 * from a URL whose scheme is unknown.
 */
package ice.util.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class URLResolverTest {

    private static final String BASE = "http://host/a/b/page.html?q=1#top";

    @Test
    public void resolvesRelativeUrls() {
        assertEquals("http://host/a/b/next.html", URLResolver.resolve(BASE, "next.html"));
        assertEquals("http://host/a/up.html", URLResolver.resolve(BASE, "../up.html"));
        assertEquals("http://host/root.html", URLResolver.resolve(BASE, "/root.html"));
        assertEquals("http://other/x", URLResolver.resolve(BASE, "//other/x"));
        // A query-only reference keeps the base path but replaces the base query and drops its
        // fragment.
        assertEquals("http://host/a/b/page.html?q=2", URLResolver.resolve(BASE, "?q=2"));
        // A fragment-only reference keeps the base query and replaces only the fragment.
        assertEquals("http://host/a/b/page.html?q=1#end", URLResolver.resolve(BASE, "#end"));
        assertEquals("ftp://f/x", URLResolver.resolve(BASE, "ftp://f/x"));
    }

    @Test
    public void queryReplacesTheHashPartOfTheBase() {
        assertEquals("http://host/a/page.html?q=2", URLResolver.resolve("http://host/a/page.html#top", "?q=2"));
    }

    @Test
    public void hostPortAndPathWithoutJavaUrl() {
        assertEquals("host", URLResolver.getHost("zz://host:81/p#x"));
        assertEquals(81, URLResolver.getPort("zz://host:81/p#x"));
        assertEquals("/p", URLResolver.getPath("zz://host:81/p#x"));
        // 99999 is above the largest port, 65535, so getPort returns -1.
        assertEquals(-1, URLResolver.getPort("zz://host:99999/p"));
    }
}
