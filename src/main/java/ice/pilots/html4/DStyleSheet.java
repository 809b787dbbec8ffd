package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

/**
 * A CSS style sheet: from a STYLE element, a LINK, an @import, or the user agent and user
 * defaults. CSSBuilder fills its rule list.
 */
public class DStyleSheet extends DynamicObject implements CSSStyleSheet {

    /** Namespace id that unprefixed type selectors of this sheet belong to. */
    int defaultNamespace;
    final Media mediaList = new Media();

    private final DNode ownerNode;
    private final DStyleSheet parentStyleSheet;
    private final DCSSRule ownerRule;
    private final DRuleList rules = new DRuleList();
    private String href;
    private String title;
    private boolean disabled;

    /**
     * @param ownerNode the STYLE or LINK element, or the document of an xml-stylesheet; null
     *     for imported and default sheets
     * @param parentStyleSheet the importing sheet, or null
     * @param ownerRule the @import rule, or null
     */
    public DStyleSheet(int defaultNamespace, DNode ownerNode, DStyleSheet parentStyleSheet,
                       DCSSRule ownerRule) {
        this.defaultNamespace = defaultNamespace;
        this.ownerNode = ownerNode;
        this.parentStyleSheet = parentStyleSheet;
        this.ownerRule = ownerRule;
    }

    public String getType() {
        return "text/css";
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        // Only a real change of state is reported.
        if (this.disabled != disabled) {
            this.disabled = disabled;
            changed();
        }
    }

    public Node getOwnerNode() {
        return ownerNode;
    }

    public StyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public String getHref() {
        return href;
    }

    void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public MediaList getMedia() {
        return mediaList;
    }

    public CSSRule getOwnerRule() {
        return ownerRule;
    }

    public CSSRuleList getCssRules() {
        return rules;
    }

    public int insertRule(String rule, int index) throws DOMException {
        return rules.insertRule(rule, index);
    }

    public void deleteRule(int index) throws DOMException {
        rules.deleteRule(index);
        changed();
    }

    /** The document this sheet belongs to, through its owner node or the importing sheet. */
    DDocument getOwnerDocument() {
        if (ownerNode != null) {
            return ownerNode.getOwnerDDocument();
        }
        // An imported sheet reaches its document through the chain of importing sheets. A default
        // sheet has neither, so its changes are not reported.
        return (parentStyleSheet != null) ? parentStyleSheet.getOwnerDocument() : null;
    }

    /** Tells the document that its style changed, so it is laid out again. */
    void changed() {
        DDocument doc = getOwnerDocument();
        if (doc != null) {
            // Marks the document changed, then sends it type 25, DOMSubtreeModified in the
            // DOMEvent table.
            doc.mutate();
            doc.processEvent(25, doc);
        }
    }

    // ---- scripting ----

    public Object getDynamicValue(String name, DynEnv env) {
        if (name.equals("disabled")) {
            return env.wrapBoolean(disabled);
        } else if (name.equals("href")) {
            return href;
        } else if (name.equals("title")) {
            return title;
        } else if (name.equals("type")) {
            return getType();
        } else if (name.equals("cssRules") || name.equals("rules")) {
            return rules;
        } else if (name.equals("media")) {
            return mediaList;
        } else if (name.equals("ownerNode")) {
            return ownerNode;
        } else if (name.equals("parentStyleSheet")) {
            return parentStyleSheet;
        } else if (name.equals("ownerRule")) {
            return ownerRule;
        } else if (name.equals("insertRule") || name.equals("deleteRule")) {
            return env.wrapMethod(this, name);
        }
        return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
        if (name.equals("disabled")) {
            setDisabled(env.toBoolean(value));
            return 1;
        }
        return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        if (name.equals("insertRule")) {
            return env.wrapInt(insertRule(env.toStr(args, 0), env.toInt(args, 1)));
        } else if (name.equals("deleteRule")) {
            deleteRule(env.toInt(args, 0));
            return env.wrapVoid();
        }
        return super.execDynamicMethod(name, args, env);
    }

    /**
     * The media a sheet or an @import or @media rule is for; an empty list means all media.
     */
    static final class Media extends DynamicObject implements MediaList {

        private final Vector media = new Vector();

        /** Sets the list from comma separated media names, compared in lower case. */
        void setCssText(String text) {
            media.removeAllElements();
            if (text == null) {
                return;
            }
            // Names are trimmed and lower-cased, and empties and duplicates dropped. For example,
            // "Screen, print,,screen" gives screen, print.
            String[] names = text.split(",");
            for (int i = 0; i < names.length; i++) {
                String m = names[i].trim().toLowerCase();
                if (m.length() > 0 && !media.contains(m)) {
                    media.addElement(m);
                }
            }
        }

        /** True when the list is empty, names "all", or names the given medium. */
        boolean worksWith(String medium) {
            // The medium is lower-cased before lookup. A null medium matches only an empty list or
            // one naming "all".
            return media.isEmpty() || media.contains("all")
                || (medium != null && media.contains(medium.toLowerCase()));
        }

        public String getMediaText() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < media.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(media.elementAt(i));
            }
            return sb.toString();
        }

        public void setMediaText(String text) throws DOMException {
            setCssText(text);
        }

        public int getLength() {
            return media.size();
        }

        public String item(int index) {
            // Out of range gives null.
            return (index >= 0 && index < media.size()) ? (String) media.elementAt(index) : null;
        }

        public void deleteMedium(String oldMedium) throws DOMException {
            // Compared trimmed and in lower case, the same way names are stored. An absent medium
            // raises NOT_FOUND_ERR.
            if (!media.removeElement(oldMedium.trim().toLowerCase())) {
                throw new DOMException(DOMException.NOT_FOUND_ERR, oldMedium);
            }
        }

        public void appendMedium(String newMedium) throws DOMException {
            String m = newMedium.trim().toLowerCase();
            // Removing first moves a medium already present to the end instead of listing it
            // twice.
            media.removeElement(m);
            media.addElement(m);
        }

        public Object getDynamicValue(String name, DynEnv env) {
            if (name.equals("mediaText")) {
                return getMediaText();
            } else if (name.equals("length")) {
                return env.wrapInt(getLength());
            }
            return super.getDynamicValue(name, env);
        }

        public int setDynamicValue(String name, Object value, DynEnv env) {
            if (name.equals("mediaText")) {
                setMediaText(env.toStr(value));
                return 1;
            }
            return super.setDynamicValue(name, value, env);
        }
    }
}
