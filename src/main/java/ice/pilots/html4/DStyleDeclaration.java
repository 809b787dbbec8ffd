package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import java.util.BitSet;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.events.MutationEvent;

/**
 * The declarations of a style rule, or the inline style of an element. The matcher reads the
 * parsed chain from firstDecl; changes to an element's style are sent to the layout as a
 * CSSModified event.
 */
public class DStyleDeclaration extends DynamicObject implements CSSStyleDeclaration {

    /**
     * Head of a singly linked list of parsed declarations, kept in the order given.
     */
    CSSDecl firstDecl;

    /** The chain is this declaration's own; rules of one selector group share theirs. */
    private boolean chainOwned;

    private final DCSSRule parentRule;
    private final DElement element;

    /**
     * @param parentRule the style rule holding these declarations, or null
     * @param element the element whose inline style this is, or null
     */
    public DStyleDeclaration(DCSSRule parentRule, DElement element) {
        this.parentRule = parentRule;
        this.element = element;
    }

    void setFirstDecl(CSSDecl d) {
        firstDecl = d;
        // A chain handed in may be shared with other rules, so the first change must copy it.
        chainOwned = false;
    }

    /** Copies a shared chain before it is changed. */
    private void ownChain() {
        if (chainOwned) {
            return;
        }
        // Copies node by node in order, so relinking the copy never touches the shared chain.
        CSSDecl head = null;
        CSSDecl tail = null;
        for (CSSDecl d = firstDecl; d != null; d = d.next) {
            CSSDecl c = new CSSDecl(d.id, d.type, d.value);
            if (head == null) {
                head = c;
            } else {
                tail.next = c;
            }
            tail = c;
        }
        firstDecl = head;
        chainOwned = true;
    }

    private DDocument getDocument() {
        if (element != null) {
            return element.getOwnerDDocument();
        }
        // A rule's document is found through its sheet. A declaration of a rule not in a sheet has
        // none, and getStormData then gives null.
        if (parentRule != null && parentRule.getParentStyleSheet() != null) {
            return ((DStyleSheet) parentRule.getParentStyleSheet()).getOwnerDocument();
        }
        return null;
    }

    private StormData getStormData() {
        DDocument doc = getDocument();
        DOM dom = (doc != null) ? doc.getDom() : null;
        return (dom != null) ? dom.getStormData() : null;
    }

    public String getCssText() {
        StringBuffer sb = new StringBuffer();
        for (CSSDecl d = firstDecl; d != null; d = d.next) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(CSSLookup.toCssText(d));
        }
        return sb.toString();
    }

    /**
     * Replaces all declarations with those of a declaration list, such as a style attribute.
     * When a property is given twice the later one is kept.
     */
    public void setCssText(String cssText) throws DOMException {
        CSSInlineBuilder b = new CSSInlineBuilder(getStormData());
        CSSLex lex = new CSSLex();
        lex.setLexCallback(b);
        lex.parseInlineDeclaration(cssText != null ? cssText : "");
        // the builder hands the declarations back last first
        BitSet seen = new BitSet();
        CSSDecl kept = null;
        CSSDecl d = b.getDeclarations();
        while (d != null) {
            CSSDecl n = d.next;
            if (!seen.get(d.id)) {
                seen.set(d.id);
                d.next = kept;
                kept = d;
            }
            d = n;
        }
        firstDecl = kept;
        // The chain comes fresh from the parser, so it is this declaration's own.
        chainOwned = true;
    }

    private CSSDecl find(int id) {
        for (CSSDecl d = firstDecl; d != null; d = d.next) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /**
     * The value of a property as CSS text, "" when it is not set. A shorthand gives the values
     * of its longhand properties when all of them are set.
     */
    public String getPropertyValue(String propertyName) {
        int id = CSSLookup.getPropId(propertyName);
        if (id < 0) {
            return "";
        }
        // All longhands must be set, or the result is ""; their values are joined by single spaces
        // in longhand order.
        int[] ids = CSSLookup.longhands(id);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            CSSDecl d = find(ids[i]);
            if (d == null) {
                return "";
            }
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(CSSLookup.getValueText(d));
        }
        return sb.toString();
    }

    /** Values are given as text only; there are no CSSValue objects. */
    public CSSValue getPropertyCSSValue(String propertyName) {
        return null;
    }

    public String removeProperty(String propertyName) throws DOMException {
        // Read before removing, since the value is gone afterwards. For a shorthand it is ""
        // unless all of its longhands are set.
        String old = getPropertyValue(propertyName);
        int id = CSSLookup.getPropId(propertyName);
        ownChain();
        if (id >= 0 && remove(CSSLookup.longhands(id))) {
            changed(propertyName, null);
        }
        return old;
    }

    /**
     * Removes every node whose id is in ids and reports whether any was found.
     */
    private boolean remove(int[] ids) {
        boolean removed = false;
        CSSDecl prev = null;
        for (CSSDecl d = firstDecl; d != null; d = d.next) {
            boolean match = false;
            for (int i = 0; i < ids.length && !match; i++) {
                match = d.id == ids[i];
            }
            if (match) {
                // prev is not advanced past a removed node, so two matches in a row are both
                // unlinked.
                if (prev == null) {
                    firstDecl = d.next;
                } else {
                    prev.next = d.next;
                }
                removed = true;
            } else {
                prev = d;
            }
        }
        return removed;
    }

    /** "!important" is not kept apart from the value, so no property is important. */
    public String getPropertyPriority(String propertyName) {
        return "";
    }

    /**
     * Sets a property, replacing an earlier value; an empty value removes it, and a value the
     * property does not take is ignored.
     */
    public void setProperty(String propertyName, String value, String priority) throws DOMException {
        // A null or blank value removes the property. The priority is never used.
        if (value == null || value.trim().length() == 0) {
            removeProperty(propertyName);
            return;
        }
        // Name and value are parsed from one buffer: the name at 0 with its length, and the value
        // right after it. For example, "color" and "red" give "colorred", name 0 to 5 and value 5
        // to 8.
        String text = propertyName + value;
        char[] cc = text.toCharArray();
        DDocument doc = getDocument();
        CSSDecl d = CSSLookup.parseDeclaration(getStormData(), cc, 0, propertyName.length(),
                                               propertyName.length(), value.length(),
                                               doc != null ? doc.getBaseUrl() : null);
        // A value the property does not take leaves the chain unchanged and sends no change.
        if (d == null) {
            return;
        }
        // One value may parse to several declarations (a shorthand's longhands). All their ids are
        // removed first, so none appears twice.
        int n = 0;
        for (CSSDecl t = d; t != null; t = t.next) {
            n++;
        }
        int[] ids = new int[n];
        n = 0;
        for (CSSDecl t = d; t != null; t = t.next) {
            ids[n++] = t.id;
        }
        // New declarations go to the end, so a property set again moves to the end of cssText and
        // item order.
        ownChain();
        remove(ids);
        if (firstDecl == null) {
            firstDecl = d;
        } else {
            CSSDecl t = firstDecl;
            while (t.next != null) {
                t = t.next;
            }
            t.next = d;
        }
        changed(propertyName, value);
    }

    public int getLength() {
        int n = 0;
        for (CSSDecl d = firstDecl; d != null; d = d.next) {
            n++;
        }
        return n;
    }

    public String item(int index) {
        CSSDecl d = firstDecl;
        for (int i = 0; d != null && i < index; i++) {
            d = d.next;
        }
        // A negative index leaves d at the first node, hence the index check. Out of range gives
        // "".
        return (d != null && index >= 0) ? CSSLookup.getPropName(d.id) : "";
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    /**
     * An element's style tells the layout which property changed (null value: lay out again);
     * a rule's style has its sheet's document laid out again.
     */
    private void changed(String property, String value) {
        if (element != null) {
            DDocument doc = element.getOwnerDDocument();
            if (doc != null) {
                // Type 29 is CSSModified. It is sent to the element itself, with a null value when
                // a property was removed.
                DMutationEvent evt = (DMutationEvent) doc.createDOMEvent(29);
                evt.setMutationData(null, null, value, property, MutationEvent.MODIFICATION);
                element.dispatchEvent(evt);
            }
        } else if (parentRule != null && parentRule.getParentStyleSheet() != null) {
            ((DStyleSheet) parentRule.getParentStyleSheet()).changed();
        }
    }

    // ---- scripting: style.backgroundColor and the like ----

    /** The CSS name of a script name such as "backgroundColor", or null if no property has it. */
    private static String toCssName(String name) {
        // Both script spellings map to the CSS float property.
        if (name.equals("cssFloat") || name.equals("styleFloat")) {
            return "float";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each capital becomes '-' plus its lower case, so "backgroundColor" gives
            // "background-color". A result that names no property gives null.
            if (Character.isUpperCase(c)) {
                sb.append('-').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        String css = sb.toString();
        return CSSLookup.getPropId(css) >= 0 ? css : null;
    }

    private static boolean isMethod(String name) {
        return name.equals("getPropertyValue") || name.equals("setProperty")
            || name.equals("removeProperty") || name.equals("item")
            || name.equals("getPropertyPriority");
    }

    public Object getDynamicValue(String name, DynEnv env) {
        if (name.equals("cssText")) {
            return getCssText();
        } else if (name.equals("length")) {
            return env.wrapInt(getLength());
        } else if (name.equals("parentRule")) {
            return parentRule;
        } else if (isMethod(name)) {
            return env.wrapMethod(this, name);
        }
        String css = toCssName(name);
        if (css != null) {
            return getPropertyValue(css);
        }
        return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
        if (name.equals("cssText")) {
            setCssText(env.toStr(value));
            // setCssText sends no change itself, so a script write to cssText reports one here,
            // with a null property.
            changed(null, null);
            return 1;
        }
        String css = toCssName(name);
        if (css != null) {
            setProperty(css, env.toStr(value), "");
            return 1;
        }
        return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        if (name.equals("getPropertyValue")) {
            return getPropertyValue(env.toStr(args, 0));
        } else if (name.equals("setProperty")) {
            setProperty(env.toStr(args, 0), env.toStr(args, 1), "");
            return env.wrapVoid();
        } else if (name.equals("removeProperty")) {
            return removeProperty(env.toStr(args, 0));
        } else if (name.equals("item")) {
            return item(env.toInt(args, 0));
        } else if (name.equals("getPropertyPriority")) {
            return getPropertyPriority(env.toStr(args, 0));
        }
        return super.execDynamicMethod(name, args, env);
    }
}
