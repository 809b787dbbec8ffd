/*
 * Renders a DOM tree as an HTML page showing its source text. toHtml writes a head whose title is
 * the document's base URL (or the root's name, or "XML") plus the fixed STYLE sheet, then hands
 * the root to element, which recurses through the tree. Each element becomes a div indented by the
 * style's left margin, with spans for the markup, tag names, attribute names, values and text, so
 * each part gets its colour. Every name, value and text goes through escape; comments, processing
 * instructions and blank text between elements are not shown.
 */
package ice.pilots.html4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shows an XML document that has no style sheet as its source tree: an HTML page with the
 * markup coloured and each element's content indented under its start tag.
 */
final class TransformXml {

    private TransformXml() {
    }

    /**
     * The class names are the ones element and text emit: e nests each element one step deeper, m
     * is punctuation, t tag names, n attribute names, v attribute values and x text content.
     */
    private static final String STYLE =
        "body { font-family: monospace; font-size: 10pt; background-color: white }\n"
        + "div.e { margin-left: 1.5em }\n"
        + "span.m { color: blue }\n"
        + "span.t { color: #990000 }\n"
        + "span.n { color: red }\n"
        + "span.v { color: black; font-weight: bold }\n"
        + "span.x { color: black; font-weight: bold }\n";

    /**
     * The HTML page showing the tree of doc.
     */
    static String toHtml(DDocument doc) {
        StringBuffer sb = new StringBuffer(4096);
        Node root = doc.getDocumentElement();
        String title = doc.getBaseUrl();
        // With neither a base URL nor a root element, the title falls back to "XML".
        if (title == null) title = root != null ? root.getNodeName() : "XML";

        sb.append("<html><head><title>");
        escape(title, sb);
        sb.append("</title>\n<style type=\"text/css\">\n").append(STYLE);
        sb.append("</style></head>\n<body>\n");
        if (root != null) element(root, sb);
        sb.append("</body></html>\n");
        return sb.toString();
    }

    private static void element(Node e, StringBuffer sb) {
        String name = e.getNodeName();
        sb.append("<div class=\"e\"><span class=\"m\">&lt;</span><span class=\"t\">");
        escape(name, sb);
        sb.append("</span>");
        NamedNodeMap attrs = e.getAttributes();
        // getAttributes gives null for nodes that are not elements, which counts as zero
        // attributes.
        int n = attrs == null ? 0 : attrs.getLength();
        for (int i = 0; i < n; i++) {
            Node a = attrs.item(i);
            sb.append(" <span class=\"n\">");
            escape(a.getNodeName(), sb);
            sb.append("</span><span class=\"m\">=\"</span><span class=\"v\">");
            escape(a.getNodeValue(), sb);
            sb.append("</span><span class=\"m\">\"</span>");
        }

        Node first = e.getFirstChild();
        // A childless element is closed in place, shown as "<name />" on its own line.
        if (first == null) {
            sb.append("<span class=\"m\"> /&gt;</span></div>\n");
            return;
        }
        sb.append("<span class=\"m\">&gt;</span>");
        // Only a lone text or CDATA child stays inline: <a>x</a> gives one line, while
        // <a>x<b/></a> goes through the loop below.
        if (first.getNextSibling() == null && isText(first)) {
            // Text only: on one line with the tags
            text(first.getNodeValue(), sb);
        } else {
            sb.append('\n');
            // Child elements recurse; text is shown only when it is not blank after trimming, and
            // comments or processing instructions produce nothing.
            for (Node c = first; c != null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.ELEMENT_NODE) {
                    element(c, sb);
                } else if (isText(c) && c.getNodeValue() != null
                        && c.getNodeValue().trim().length() > 0) {
                    sb.append("<div class=\"e\">");
                    text(c.getNodeValue(), sb);
                    sb.append("</div>\n");
                }
            }
        }
        sb.append("<span class=\"m\">&lt;/</span><span class=\"t\">");
        escape(name, sb);
        sb.append("</span><span class=\"m\">&gt;</span></div>\n");
    }

    private static boolean isText(Node n) {
        short type = n.getNodeType();
        return type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE;
    }

    private static void text(String s, StringBuffer sb) {
        if (s == null) return;
        sb.append("<span class=\"x\">");
        // Trimming drops the text's leading and trailing white space, so only the inner spacing is
        // shown.
        escape(s.trim(), sb);
        sb.append("</span>");
    }

    /**
     * Null writes nothing; &, <, > and the double quote become entity references so the shown text
     * cannot open tags in the page.
     */
    private static void escape(String s, StringBuffer sb) {
        if (s == null) return;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
    }
}
