/*
 * Backs an option element inside a select. Its text is the first child text node, its value, label
 * and default-selected state are attributes, and its current selection is a three-state field. The
 * field starts at SELECTION_AS_DEFAULT, which follows the default-selected attribute, and
 * setAttributes resets it there. Explicit on and off states are written only through
 * do_setSelected, which setSelected reaches by way of the parent DSelectElement. Script reads and
 * writes go through toDynamicId, whose positive ids select a case in the private accessors, with
 * unknown names handed to DElement.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.util.alg.Bidi;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLOptionElement;

public class DOptionElement extends DElement implements HTMLOptionElement {

    /*
      Selection state of the option element
    */
    static final int SELECTION_AS_DEFAULT = 0;
    static final int SELECTION_ON = 1;
    static final int SELECTION_OFF = 2;
    /**
     * Only do_setSelected stores ON or OFF; getSelected consults the attribute only while the
     * state is SELECTION_AS_DEFAULT.
     */
    int selection_state = SELECTION_AS_DEFAULT;

    protected DOptionElement(DDocument d, int id) {
        super(d, id);
    }

    @Override
    protected void onDAttrValueChange(DAttr attr) {
        // The parent's select painter, if one exists, learns of the change before DElement handles
        // it; options outside a select get only the superclass handling.
        if (parent instanceof DSelectElement) {
            DSelectElement.SelectPainter sel = ((DSelectElement)parent).getSelectPainter();
            if (sel != null) {
                sel.onOptionAttrChange(this, attr);
            }
        }
        super.onDAttrValueChange(attr);
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // HTMLOptionElement Interface
    //////////////////////////////////////////////////////////////////////////////////////////

    public final HTMLFormElement getForm() {
        return getDForm();
    }

    protected DFormElement getDForm() {
        return DFormElement.parentForm(this);
    }

    /*
      Set attributes; resets the selection state to the default
    */
    @Override
    void setAttributes(int[] names, String[] values, int num) {
        super.setAttributes(names, values, num);
        // The reset comes after the attributes are applied, so getSelected once again follows the
        // default-selected attribute.
        selection_state = SELECTION_AS_DEFAULT;
    }

    public boolean getDefaultSelected() {
        // Selected by default whenever attribute 98 is present at all, whatever its value;
        // setDefaultSelected(false) passes null for it.
        return getAttribute(98) != null;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        setAttribute(98, (defaultSelected ? "selected" : null));
    }

            
    /*
      The text is not trimmed, in contrast to the script interface.
      For documents with a charset id the text is passed through Bidi.
    */
    public String getText() {
        String result;
        // Only the first child counts: an option whose first child is an element, or that has no
        // children, yields null even if text follows.
        Node n = getFirstChild();
        if (n instanceof DTextNode) {
            DTextNode tn = (DTextNode)n;
            // A nonzero document charset id sends the whole raw text buffer through Bidi; with 0
            // the node's data is returned as is.
            if (tn.doc.charsetId != 0){
                Bidi bidi = Bidi.createBidi(tn.doc.charsetId, tn.text, 0 , tn.text.length);
                result = bidi.getString();
            } else result = tn.getData();
        } else result = null;
        return result;
    }

    public final String getTextOrEmptyString(){
        String result = getText();
        if (result == null) result = "";
        return result;
    }

    private String script_getText() {
        String result = getText();
        // Script always sees trimmed text and never null.
        if (result != null) result = result.trim();
        else result = "";
        return result;
    }

    void setText(String text) {
        // reuse the existing text node, otherwise insert a new one
        DNode n = getFirstDChild();
        if (n instanceof DTextNode) {
            DTextNode textNode = (DTextNode)n;
            textNode.setData(text);
        }
        else {
            // With no children n is null; otherwise the new text node goes in front of the first
            // child and the other children stay in place.
            insertDChildBefore(doc.createDTextNode(text), n);
        }
    }

    public int getIndex() {
        // NOT supported
        return -1;
    }

    public void setIndex(int index) {
        // NOT supported
    }

    public boolean getDisabled() {
        // disabled state is not tracked
        return false;
    }

    public void setDisabled(boolean disabled) {
        // disabled state is not tracked
    }

    public String getLabel() {
        return getAttribute(52);
    }

    public void setLabel(String label) {
        setAttribute(52, label);
    }

    String getValueOrText() {
        // Prefers the value attribute, then the text, and trims whichever is found; returns null
        // when the option has neither.
        String val = getValue();
        if (val == null) val=getText();
        if (val != null) val=val.trim();
        return val;
    }
    public boolean getSelected() {
        boolean result;
        // After do_setSelected(false) this returns false even while the default-selected attribute
        // is present, until setSelectionAsDefault or setAttributes clears the explicit state.
        if(selection_state == SELECTION_ON) result = true;
        else if (selection_state == SELECTION_OFF) result = false;
        else result = getDefaultSelected();
        return result;
    }

    public String getValue() {
        return getAttribute(114);
    }

    private String script_getValue() {
        String result = getValue();
        if (result == null) result = "";
        return result;
    }

    public void setValue(String value) {
        setAttribute(114, value);
    }

    public void setSelected(boolean selected) {
        boolean old = getSelected();
        // Nothing happens when the state would not change or when the parent is not a
        // DSelectElement; otherwise the select applies the change through setOptionSelection.
        if (old != selected) {
            DNode parent = this.parent;
            if (parent instanceof DSelectElement) {
                DSelectElement sel = (DSelectElement)parent;
                sel.setOptionSelection(this, selected);
            }
        }
    }

    //
    // Set the selection state of this option
    //
    void do_setSelected(boolean selected) {
        selection_state = (selected ? SELECTION_ON : SELECTION_OFF);
    }

    //
    // Reset the selection state of this option to its default
    //
    final void setSelectionAsDefault() {
        selection_state = SELECTION_AS_DEFAULT;
    }


    /**
     * Field ids are all positive; 0 from toDynamicId means the name belongs to DElement.
     */
    private static final int Field_defaultSelected = 1;
    private static final int Field_disabled = 2;
    private static final int Field_form = 3;
    private static final int Field_index = 4;
    private static final int Field_label = 5;
    private static final int Field_selected = 6;
    private static final int Field_text = 7;
    private static final int Field_value = 8;

    // no Method Table
    
    @Override
    public Object getDynamicValue(String name, DynEnv env){
        int id = toDynamicId(name);
        if (id < 0) return env.wrapMethod(this, name);
        if (id > 0) return getDynamicValue(id, env);
        return super.getDynamicValue(name, env);
    }
    
    @Override
    public int setDynamicValue(String name, Object value, DynEnv env){
        int id = toDynamicId(name);
        // Negative ids are reserved for methods, which cannot be assigned, so 2 is returned.
        if (id < 0) return 2;
        if (id > 0) return setDynamicValue(id, value, env);
        return super.setDynamicValue(name, value, env);
    }
    
    // no dynamic methods
    
    private Object getDynamicValue(int key_id, DynEnv env){
        switch (key_id) {
        case Field_defaultSelected:
            return env.wrapBoolean(getDefaultSelected());
        case Field_disabled:
            return env.wrapBoolean(getDisabled());
        // form, label, text and value are returned unwrapped; form and label may be null, while
        // text and value fall back to empty strings.
        case Field_form:
            return getDForm();
        case Field_index:
            return env.wrapInt(getIndex());
        case Field_label:
            return getLabel();
        case Field_selected:
            return env.wrapBoolean(getSelected());
        case Field_text:
            return script_getText();
        case Field_value:
            return script_getValue();
        default:
            return null;
        }
    }
    
    // returns 1 when the field is set, 2 otherwise
    private int setDynamicValue(int key_id, Object value, DynEnv env){
        switch (key_id) {
        case Field_defaultSelected:
            setDefaultSelected(env.toBoolean(value));
            return 1;
        // disabled and index report success although their setters keep no state.
        case Field_disabled:
            setDisabled(env.toBoolean(value));
            return 1;
        case Field_index:
            setIndex(env.toInt(value));
            return 1;
        case Field_label:
            setLabel(env.toStr(value));
            return 1;
        case Field_selected:
            setSelected(env.toBoolean(value));
            return 1;
        case Field_text:
            setText(env.toStr(value));
            return 1;
        case Field_value:
            setValue(env.toStr(value));
            return 1;
        // form has no case here and lands in the default, so assigning it reports 2 without
        // reaching DElement.
        default:
            return 2;
        }
    }
    
    // Picks a candidate name by length and first character, then verifies it
    private static int toDynamicId(String s){
        // "label" has length 5 and first letter 'l', giving the guess "label"; "lxxxx" reaches the
        // same guess but fails the final check and returns 0.
        int id = 0;
        String guess = null;
        int c;
        switch (s.length()) {
        case 4:
            c = s.charAt(0);
            if (c == 'f') { guess="form"; id=Field_form; break; }
            if (c == 't') { guess="text"; id=Field_text; }
            break;
        case 5:
            c = s.charAt(0);
            if (c == 'i') { guess="index"; id=Field_index; break; }
            if (c == 'l') { guess="label"; id=Field_label; break; }
            if (c == 'v') { guess="value"; id=Field_value; }
            break;
        case 8:
            c = s.charAt(0);
            if (c == 'd') { guess="disabled"; id=Field_disabled; break; }
            if (c == 's') { guess="selected"; id=Field_selected; }
            break;
        case 15:
            // Only defaultSelected has length 15, so no character test is needed.
            guess="defaultSelected"; id=Field_defaultSelected;
            break;
        default:
            break;
        }
        if (guess != null && (guess == s || guess.equals(s))) return id;
        return 0;
    }
}
