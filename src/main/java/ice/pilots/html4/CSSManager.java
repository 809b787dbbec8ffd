/*
 * Builds the two style sheets that sit under a page's own sheets and caches them in the session's
 * StormData. The user agent sheet is parsed from the constant text below, and the user's sheet is
 * fetched from the url in a system property, both through CSSBuilder. Each getter checks and fills
 * its cache while holding sdata.styleLock, so concurrent first callers parse a sheet only once and
 * later callers get the same object. The user sheet is cached only when the property is set, so
 * while it is unset every call reads the property again and returns null.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;

import java.io.IOException;
import java.io.StringReader;

/**
 * The style sheets under the author's: the user agent's defaults for HTML, and the user's sheet
 * named by the property ice.pilots.html4.userStyleSheet. Both are read once per session and
 * kept in its StormData.
 */
final class CSSManager {

    /**
     * No instances are made; every member is static.
     */
    private CSSManager() {
    }

    /** The default presentation of HTML 4 elements. */
    private static final String UA_STYLE =
        "html, address, blockquote, body, dd, div, dl, dt, fieldset, form, h1, h2, h3, h4, h5, h6,"
        + " ol, p, ul, center, dir, hr, menu, pre, li, legend { display: block }\n"
        + "head, script, style, title, meta, link, base, basefont, map, area, param, frameset,"
        + " frame, noframes, option, optgroup { display: none }\n"
        + "table { display: table; border-spacing: 2px }\n"
        + "tr { display: table-row }\n"
        + "thead { display: table-header-group }\n"
        + "tbody { display: table-row-group }\n"
        + "tfoot { display: table-footer-group }\n"
        + "col { display: table-column }\n"
        + "colgroup { display: table-column-group }\n"
        + "td, th { display: table-cell; padding: 1px; vertical-align: inherit }\n"
        + "thead, tbody, tfoot, tr { vertical-align: middle }\n"
        + "caption { display: table-caption; text-align: center }\n"
        + "th { font-weight: bold; text-align: center }\n"
        + "body { margin: 8px }\n"
        + "h1 { font-size: 2em; margin: .67em 0 }\n"
        + "h2 { font-size: 1.5em; margin: .83em 0 }\n"
        + "h3 { font-size: 1.17em; margin: 1em 0 }\n"
        + "h4, p, blockquote, ul, fieldset, form, ol, dl, dir, menu { margin: 1em 0 }\n"
        + "h5 { font-size: .83em; margin: 1.5em 0 }\n"
        + "h6 { font-size: .75em; margin: 1.67em 0 }\n"
        + "h1, h2, h3, h4, h5, h6, b, strong { font-weight: bold }\n"
        + "blockquote { margin-left: 40px; margin-right: 40px }\n"
        + "i, cite, em, var, address, dfn { font-style: italic }\n"
        + "pre, tt, code, kbd, samp { font-family: monospace }\n"
        + "pre { white-space: pre }\n"
        + "big { font-size: larger }\n"
        + "small, sub, sup { font-size: smaller }\n"
        + "sub { vertical-align: sub }\n"
        + "sup { vertical-align: super }\n"
        + "s, strike, del { text-decoration: line-through }\n"
        + "u, ins { text-decoration: underline }\n"
        + "center { text-align: center }\n"
        + "hr { border: 1px inset; margin: 0.5em 0 }\n"
        + "ol, ul, dir, menu { padding-left: 40px; counter-reset: _hcount }\n"
        + "ol { list-style-type: decimal }\n"
        + "ul, dir, menu { list-style-type: disc }\n"
        + "ul ul, ol ul, dir ul, menu ul { list-style-type: circle }\n"
        + "ul ul ul, ol ul ul, ul ol ul, ol ol ul { list-style-type: square }\n"
        + "ol ol, ol ul, ul ol, ul ul { margin-top: 0; margin-bottom: 0 }\n"
        + "dd { margin-left: 40px }\n"
        + "li { counter-increment: _hcount }\n"
        + "li:before { display: marker; content: counter(_hcount) }\n"
        + "q:before { content: open-quote }\n"
        + "q:after { content: close-quote }\n"
        + "br:before { content: \"\\A\" }\n"
        + "a:link { color: blue; text-decoration: underline }\n"
        + "a:visited { color: purple; text-decoration: underline }\n"
        + "a:link img, a:visited img { border: 2px solid }\n"
        + "a:focus { outline: 1px dotted }\n"
        + "button { border: 2px outset; padding: 1px 6px; background-color: #ddd }\n";

    /** The user agent sheet, read with doc the first time. */
    static DStyleSheet getUaStyle(DDocument doc) {
        // The cache is the StormData reached through doc's DOM, so documents that reach the same
        // StormData share one parsed sheet.
        StormData sdata = doc.getDom().getStormData();
        // Checking and storing under one lock keeps two threads from both parsing; getUserStyle
        // takes the same lock for its own field.
        synchronized (sdata.styleLock) {
            if (sdata.uaStyle == null) {
                DStyleSheet ss = doc.getDom().createDStyleSheet(Names.NS_HTML, null, null, null);
                try {
                    new CSSBuilder(doc).build(ss, new StringReader(UA_STYLE), null);
                } catch (IOException ex) {
                    // a string does not fail to read
                    if (Debug.ex) {
                        Debug.ex(ex);
                    }
                }
                // The sheet is stored even after an exception, so later calls reuse whatever rules
                // were read rather than parsing again.
                sdata.uaStyle = ss;
            }
            // Returned while still holding the lock, so a caller never sees the field between the
            // null check and the store.
            return sdata.uaStyle;
        }
    }

    /**
     * The user's sheet, read the first time from the url in the property
     * ice.pilots.html4.userStyleSheet; null when the property is not set. A sheet that cannot be
     * read stays empty.
     */
    static DStyleSheet getUserStyle(StormData sdata) {
        synchronized (sdata.styleLock) {
            if (sdata.userStyle == null) {
                // Read on each call for as long as no user sheet is cached.
                String url = Defs.sysProperty("ice.pilots.html4.userStyleSheet");
                // A blank or all-space value counts as unset, and the method returns null.
                if (url != null && url.trim().length() > 0) {
                    DOM dom = DOM.getInstance(sdata);
                    // CSSBuilder needs a document and none is passed in, so one is made on the DOM
                    // got for sdata.
                    DDocument doc = new DDocument(null, dom);
                    DStyleSheet ss = dom.createDStyleSheet(Names.NS_HTML, null, null, null);
                    ss.setHref(url.trim());
                    try {
                        // On an IOException the sheet keeps whatever was read before the failure;
                        // because it is still cached below, an unreadable url is not fetched again
                        // in this session.
                        new CSSBuilder(doc).build(ss, url.trim());
                    } catch (IOException ex) {
                        if (Debug.ex) {
                            Debug.ex(ex);
                        }
                    }
                    sdata.userStyle = ss;
                }
            }
            return sdata.userStyle;
        }
    }
}
