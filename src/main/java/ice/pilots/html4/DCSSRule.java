package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;

/**
 * One rule of a style sheet: a style rule (type 1) with its selector and declarations, an
 * @import rule (3) with the imported sheet, or an @media rule (4) holding rules of its own. The
 * matcher chains the style rules of one bucket through _next.
 */
public class DCSSRule extends DynamicObject implements CSSStyleRule, CSSImportRule, CSSMediaRule {

    Selector sel;
    DStyleDeclaration decl;
    /** Next rule in the matcher's bucket, in ascending weight. */
    DCSSRule _next;
    /** @import: the url and the sheet read from it. */
    String href;
    DStyleSheet importedStyleSheet;
    /** @import and @media: the media the rule is for. */
    DStyleSheet.Media mediaList;
    /** @media: the rules inside. */
    DRuleList ruleList;

    private final short type;
    private final DStyleSheet parentStyleSheet;
    private final DCSSRule parentRule;

    DCSSRule(short type, DStyleSheet parentStyleSheet, DCSSRule parentRule) {
        this.type = type;
        this.parentStyleSheet = parentStyleSheet;
        this.parentRule = parentRule;
        // Only @import and @media rules get a media list and only @media gets a rule list, so for
        // a style rule getMedia and getCssRules return null.
        if (type == IMPORT_RULE || type == MEDIA_RULE) {
            mediaList = new DStyleSheet.Media();
        }
        if (type == MEDIA_RULE) {
            ruleList = new DRuleList();
        }
    }

    void setStyleRule(Selector sel, DStyleDeclaration decl) {
        this.sel = sel;
        this.decl = decl;
    }

    public short getType() {
        return type;
    }

    public String getCssText() {
        switch (type) {
        case STYLE_RULE:
            // A style rule without declarations still prints its braces, as "p {  }\n".
            return getSelectorText() + " { " + (decl != null ? decl.getCssText() : "") + " }\n";
        // The media text is left out when it is empty: "@import url(a.css);\n" without media,
        // "@import url(a.css) print;\n" with "print".
        case IMPORT_RULE: {
            String m = mediaList.getMediaText();
            return "@import url(" + href + ")" + (m.length() > 0 ? " " + m : "") + ";\n";
        }
        case MEDIA_RULE:
            return "@media " + mediaList.getMediaText() + " {\n" + ruleList.getCssText() + "}\n";
        default:
            return "";
        }
    }

    /** Rules are not parsed again from text; changes go through their style declaration. */
    public void setCssText(String cssText) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "rule text is read-only");
    }

    public CSSStyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    // ---- CSSStyleRule ----

    public String getSelectorText() {
        return sel != null ? sel.toString() : "";
    }

    /** Selectors are not parsed again from text. */
    public void setSelectorText(String selectorText) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "selector text is read-only");
    }

    public CSSStyleDeclaration getStyle() {
        return decl;
    }

    // ---- CSSImportRule ----

    public String getHref() {
        return href;
    }

    public MediaList getMedia() {
        return mediaList;
    }

    public CSSStyleSheet getStyleSheet() {
        return importedStyleSheet;
    }

    // ---- CSSMediaRule ----

    public CSSRuleList getCssRules() {
        return ruleList;
    }

    public int insertRule(String rule, int index) throws DOMException {
        return ruleList != null ? ruleList.insertRule(rule, index) : 0;
    }

    public void deleteRule(int index) throws DOMException {
        if (ruleList != null) {
            ruleList.deleteRule(index);
            // Deleting from an @media rule changes the sheet, so the parent sheet is told; a rule
            // without a parent sheet skips this.
            if (parentStyleSheet != null) {
                parentStyleSheet.changed();
            }
        }
    }

    // ---- scripting ----

    public Object getDynamicValue(String name, DynEnv env) {
        if (name.equals("type")) {
            // The type goes to scripts as a number, wrapped by the environment.
            return env.wrapInt(type);
        } else if (name.equals("cssText")) {
            return getCssText();
        } else if (name.equals("selectorText")) {
            return getSelectorText();
        } else if (name.equals("style")) {
            return decl;
        } else if (name.equals("href")) {
            return href;
        } else if (name.equals("media")) {
            return mediaList;
        } else if (name.equals("styleSheet")) {
            return importedStyleSheet;
        } else if (name.equals("cssRules")) {
            return ruleList;
        } else if (name.equals("parentStyleSheet")) {
            return parentStyleSheet;
        } else if (name.equals("parentRule")) {
            return parentRule;
        }
        // Names not listed here fall back to the generic object lookup.
        return super.getDynamicValue(name, env);
    }
}
