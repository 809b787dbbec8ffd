/*
 * Implements a form select control over the document tree, and the control also serves as its own
 * options collection. Options are found by walking child nodes with firstDOption and nextDOption,
 * which also step into option groups. Each query or change is a fresh linear walk over that chain;
 * no list is cached. Selection changes go through setSelectedIndex or setOptionSelection and then
 * notifySelectionObservers. That method fires a document event for user changes, or asks the
 * painter to redraw for script changes. Script access arrives as property and method names, which
 * toDynamicId maps to field ids above zero and method ids below zero before dispatch.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLSelectElement;

/** Select.
*/
public class DSelectElement extends FormTypeElement
                            implements HTMLSelectElement, HTMLCollection
{
    protected DSelectElement(DDocument document, int attr_node_name_id) {
        super(document, attr_node_name_id);
    }


    /**
     * The painter comes from the pilot's object pool and can be null, as updateGuiSelection
     * allows; callers must check before use.
     */
    SelectPainter getSelectPainter() {
        return (SelectPainter)doc.pilot.objectPool.getNodePainter(this);
    }



    // -------------------- support for accessing on DOM level -------------


    void sendDomChangeEvent() {
        // Event code 18 is sent with this element as its target; the document handles its
        // delivery.
        doc.processEvent(18, this);
    }


    void updateGuiSelection() {
        SelectPainter painter = getSelectPainter();
        if (painter != null)
            painter.onOptionSelectionChange();
    }


    // this must be called either after user changed selection thru GUI
    // or after script must be forced to display the change to user
    void notifySelectionObservers(boolean calledFromGui) {
        // Exactly one of the two paths runs: a user change already shows on screen and only needs
        // announcing, while a script change must be pushed to the painter.
        if (calledFromGui) {
            sendDomChangeEvent();
        } else {
            updateGuiSelection();
        }
    }


    void setAttributes(final int[] ids, final String[] strs, final int NAA) {
        super.setAttributes(ids, strs, NAA);
        // When the multiple attribute is present and attribute 100 is absent or "1", attribute 100
        // is rewritten to "4" after the normal attribute setup; any other value is left alone.
        if(getMultiple() && (getAttribute(100)==null || getAttribute(100).equals("1")))
            setAttribute(100, "4");
    }

    //================== implementation for HTMLSelectElement interface ========
    public String getType() {
        Object ob=getAttribute(62);
        // Reads the same attribute as getMultiple, so the two always agree.
        return (ob==null) ? "select-one" : "select-multiple";
    }


    /**
     * In multiple mode the loop stops at the first selected option, while in single mode it runs
     * to the end and keeps the last one. For example, with options A and C selected, multiple mode
     * returns A and single mode returns C. If nothing is selected, this getter selects the first
     * option as a side effect and returns it, returning null only when there are no options.
     */
    public DOptionElement getSelectedDOption() {
        DOptionElement ret=null;
        boolean mult=getMultiple();

        for (DOptionElement option=firstDOption(); option != null; option = nextDOption(option)) {
            if (option.getSelected()) {
                ret=option;
                if(mult) break;
            }
        }
        if (ret == null) {
            ret = firstDOption();
            if (ret != null) {
                ret.do_setSelected(true);
            }
        }
        return ret;
    }

    /**
     * Follows the same rule as getSelectedDOption: first selected index in multiple mode, last
     * selected index otherwise. After the loop option is null unless a selection was found, so the
     * fallback below runs only when nothing was selected. It then marks the first option selected
     * and reports 0; with no options at all the result is also 0, not -1.
     */
    public int getSelectedIndex() {
        int ret=0;
        DOptionElement option=firstDOption();
        DOptionElement selected=null;
        boolean mult=getMultiple();
        int i=0,retNum=0;
        for (; option != null; option = nextDOption(option), i++) {
            if (option.getSelected()) {
                selected=option;
                retNum=i;
                if(mult) break;
            }
        }
        if (selected != null) {
            option = selected;
            ret = retNum;
        }
        if (option == null) {
            option = firstDOption();
            if (option != null) {
                option.do_setSelected(true);
                ret = 0;
            }
        }
        return ret;
    }

    public final void setSelectedIndex(int index) {
        setSelectedIndex(index, false);
    }

    public final void setSelectedIndexByUser(int index) {
        setSelectedIndex(index, true);
    }

    /**
     * An index past the end or below zero yields no option from getDOption, so the call does
     * nothing and notifies no one.
     */
    void setSelectedIndex(int index, boolean calledFromGui) {
        DOptionElement option;
        option = getDOption(index);
        if (option != null) {
            boolean mult = getMultiple();
            boolean changed = false;
            // In multiple mode the option at the index is selected, or toggled by a user change
            // (the lists pass each row whose state differs); other options keep their state.
            if (mult) {
                option.do_setSelected(!calledFromGui || !option.getSelected());
                changed = true;
            } else {
                // only options whose selection state differs are updated
                for (DOptionElement x = firstDOption(); x != null; x = nextDOption(x)) {
                    if (x == option) {
                        if (x.selection_state != 1) {
                            changed = true;
                            x.do_setSelected(true);
                        }
                    } else if (x.selection_state != 2) {
                        changed = true;
                        x.do_setSelected(false);
                    }
                }
            }
            // changed stays false when every option already had the wanted state, so a repeated
            // selection of the same index fires no event and no repaint.
            if (changed)
                notifySelectionObservers(calledFromGui);
        }
    }

    /**
     * Single mode ignores a request to deselect: the option stays selected and nothing is
     * notified. A select request deselects whatever getSelectedDOption returns. Because that
     * getter may select the first option when none is selected, the first option can become old
     * here and is then cleared again. Changes are always reported as script changes.
     */
    void setOptionSelection(DOptionElement option, boolean state) {
        boolean changed=false;
        boolean mult = getMultiple();
        if (mult) {
            option.do_setSelected(state);
            changed = true;
        } else if (state) {
            DOptionElement old=getSelectedDOption();
            if(old != option) {
                if (old != null) old.do_setSelected(false);
                option.do_setSelected(true);
                changed = true;
            }
        }
        if (changed)
            notifySelectionObservers(false);
    }


    public String getValue() {
        String ret=null;
        DOptionElement action=getSelectedDOption();
        // The selected option's value, or its text when no value is set; null only when the select
        // has no options.
        if(action!=null) ret=action.getValueOrText();
        return ret;
    }

    /**
     * Rewrites the value of the currently selected option; it does not pick an option by value.
     */
    public void setValue(String value) {
        DOptionElement action=getSelectedDOption();
        if(action!=null) action.setValue(value);
    }

    public int getLength() {
        int ret=0;
        for (DOptionElement option=firstDOption(); option != null; option = nextDOption(option)) {
            ret++;
        }
        return ret;
    }

    /**
     * For sz above zero the loop stops on option number sz counting from 1. Any options after it
     * are removed; otherwise the shortfall is appended as empty options. With three options,
     * setLength(2) stops on the second and removes the third. setLength(5) runs off the end with
     * sz at 2, so two empty options are appended, giving five. Zero or a negative size removes
     * every option.
     */
    public void setLength(int sz) {
        boolean changed = false;
        if (sz > 0) {
            DOptionElement curr=firstDOption();
            // The null test comes first, so sz is not decremented once the chain ends; the
            // remaining sz is exactly the number of missing options.
            for (; curr != null && --sz != 0 ; curr=nextDOption(curr));
            if (curr != null) {
                while(true) {
                    DOptionElement to_remove = nextDOption(curr);
                    if (to_remove == null) break;
                    removeDChild(to_remove);
                    changed = true;
                }
            } else if (sz != 0) {
                appendEmptyOptions(sz);
                changed = true;
            }
        } else {
            while(true) {
                DOptionElement option = firstDOption();
                if (option == null) break;
                removeDChild(option);
                changed = true;
            }
        }

    }

    public final Node item(int index) {
        return getDOption(index);
    }

    /**
     * Counts down while walking the chain, so a negative index never reaches zero and the walk
     * ends past the last option, returning null.
     */
    public DOptionElement getDOption(int index) {
        DOptionElement option=firstDOption();
        while (option != null && index != 0) {
            --index;
            option = nextDOption(option);
        }
        return option;
    }

    private void appendEmptyOption() {
        // Element id 63 is used here to create the option; the cast relies on the document
        // returning an option element for it.
        DOptionElement option = (DOptionElement)doc.createElement(63);
        option.setText("");
        appendDChild(option);
    }


    private void appendEmptyOptions(int count) {
        while (count-- > 0) {
            appendEmptyOption();
        }
    }

    public DOptionElement firstDOption() {
        return optionChildOrNull(getFirstDChild());
    }

    /**
     * At the end of a sibling chain, only one level is climbed, and only when the parent is a
     * group (name id 62); then the search continues with the siblings after that group. Inside any
     * other parent the walk ends with null.
     */
    public DOptionElement nextDOption(DOptionElement option) {
        DNode start = option.next;
        if (start == null) {
            DNode parent = option.getParentDNode();
            if (parent.getNameId() == 62) {
                return optionChildOrNull(parent.next);
            }
            return null;
        }
        return optionChildOrNull(start);
    }

    /**
     * Returns the first option at or after node among its siblings, descending into option groups.
     * A group with no options is skipped and the search goes on with the siblings after it.
     */
    private static DOptionElement optionChildOrNull(DNode node) {
        while (node != null) {
            if (node instanceof DOptionElement)
                return (DOptionElement)node;
            // A group's own children are searched first, so its options are visited in document
            // order before the group's later siblings.
            if (node.getNameId() == 62) {
                DOptionElement inner = optionChildOrNull(node.first);
                if (inner != null)
                    return inner;
            }
            node = node.next;
        }
        return null;
    }

    /**
     * Returns -1 when the object is not one of the options, including for null, since the
     * comparison is by identity.
     */
    public int getOptionIndex(Object option) {
        DOptionElement action=firstDOption();
        int ret=0;
        while(action!=null)
        {
            if(action==option) return(ret);
            action=nextDOption(action);
            ret++;
        }
        return(-1);
    }

    /**
     * Each option's attribute 50 is compared first, falling back to attribute 63 only when 50 is
     * absent. The first match in document order wins, and null means no match.
     */
    public Node namedItem(String name)
    {
        for (DOptionElement option=firstDOption();option != null; option = nextDOption(option)) {
            String tmp = option.getAttribute(50);
            if (tmp == null) {
                tmp = option.getAttribute(63);
            }
            if (tmp != null && tmp.equals(name)) {
                return option;
            }
        }
        return null;
    }

    /**
     * A null option removes the entry at index. An index past the end pads with empty options so
     * the new option lands at that index: with two options and index 4, two empty options fill
     * indexes 2 and 3, then the option becomes index 4. A negative index pads nothing and appends
     * at the end.
     */
    protected void setItem(int index, DOptionElement option) {
        if (option == null) {
            remove(index);
        } else {
            DOptionElement current = getDOption(index);
            if (current != null) {
                replaceDChild(option, current);
            } else {
                appendEmptyOptions(index - getLength());
                appendDChild(option);
            }
        }
    }

    /**
     * Named properties resolved by the superclass take precedence; only an unknown name is tried
     * as an option name.
     */
    public Object getSlot(String name, DynEnv env) {
        Object ret = super.getSlot(name, env);
        if (ret == NOT_FOUND) {
            ret = namedItem(name);
            if (ret == null) {
                ret = NOT_FOUND;
            }
        }
        return ret;
    }


    /**
     * Numeric access such as select[2] falls back to the option at that position when the
     * superclass has no slot for it.
     */
    public Object getSlot(int index, DynEnv env) {
        Object ret = super.getSlot(index, env);
        if (ret == NOT_FOUND) {
            ret = getDOption(index);
            if (ret == null) {
                ret = NOT_FOUND;
            }
        }
        return ret;
    }

    public void setSlot(int index, Object value, DynEnv env) {
        value = env.toNative(value);
        // Only option elements or null are stored as options; any other value goes to the
        // superclass slot handling.
        if (value instanceof DOptionElement || value == null) {
            setItem(index, (DOptionElement)value);
        } else {
            super.setSlot(index, value, env);
        }
    }

    // HTMLSelectElement
    public HTMLCollection getOptions() {
        // The select is its own options collection, so options.length, item and namedItem run
        // through this same object.
        return this;
    }

    public boolean getDisabled() {
        return getAttribute(38) != null;
    }

    public void setDisabled(boolean is_disabled) {
        setAttribute(38, is_disabled ? "disabled" : null);
    }

    public boolean getMultiple() {
        return getAttribute(62) != null;
    }

    public void setMultiple(boolean is_multiple) {
        setAttribute(62, is_multiple ? "multiple" : null);
    }

    public int getSize() {
        return 0; // FIXME
    }

    public void setSize(int size) {
        // FIXME
    }

    public int getTabIndex() {
        return -1; // FIXME
    }

    public void setTabIndex(int tabIndex) {
        // FIXME
    }

    public void add(HTMLElement element, HTMLElement before) {
        // Both arguments are cast to option elements, so passing any other element type throws a
        // ClassCastException.
        insertDChildBefore((DOptionElement)element, (DOptionElement)before);
    }

    /**
     * Inserts before the option currently at index; a negative index or one past the end appends
     * instead.
     */
    private void script_add(DOptionElement element, int index) {
        DOptionElement before = null;
        if (index >= 0) {
            before = getDOption(index);
            if (before != null) {
                insertDChildBefore(element, before);
                return;
            }
        }
        appendDChild(element);
    }


    public void remove(int index) {
        DOptionElement to_remove = getDOption(index);
        if (to_remove != null) {
            removeDChild(to_remove);
        }
    }


    public void blur() {
        doc.getDomView().processBlurCall(this);
    }


    public void focus() {
        doc.getDomView().processFocusCall(this);
    }


    /**
     * Lets a painter keep the on-screen list in step with the option tree. updateGuiSelection
     * calls onOptionSelectionChange after script changes and resets.
     */
    public interface SelectPainter extends ObjectPainter {
        /** Implementor should adjust displayed state to related DOptionElement state.
        */
        void onOptionSelectionChange();

        void onOptionAttrChange(DOptionElement option, DAttr changed_attr);
        void onOptionStructChange();
    }

    /**
     * A disabled select contributes nothing. In single mode only the last selected option is sent,
     * found without the side effect of getSelectedDOption, so a select with nothing selected
     * submits no pair. In multiple mode each selected option adds one name and value pair in
     * document order.
     */
    void recordData(FormSubmitData data, Object scriptSource)
    {
        if(!getDisabled()) {
            DOptionElement action=firstDOption();
            if(!getMultiple()) {
                DOptionElement selectedAction=getLastSelectedDOption();
                if(selectedAction!=null)
                {
                    data.appendData(getNameForServer(), fixValue(selectedAction.getValueOrText()));
                }
            } else {
                for(;action!=null;action=nextDOption(action))
                {
                    if(action.getSelected())
                    {
                        data.appendData(getNameForServer(), fixValue(action.getValueOrText()));
                    }
                }
            }
        }
    }

    private DOptionElement getLastSelectedDOption() {
        DOptionElement last=null;
        for (DOptionElement option=firstDOption(); option != null; option = nextDOption(option)) {
            if (option.getSelected()) {
                last=option;
            }
        }
        return last;
    }


    /**
     * Each option returns to its default selection, then the painter is refreshed; no document
     * change event is sent, as with other script-side changes.
     */
    void reset() {
        DOptionElement action=firstDOption();
        for(;action!=null;action=nextDOption(action))
            action.setSelectionAsDefault();
        updateGuiSelection();
    }


    // ------------------ implementation of DynamicScriptable: --------------------


    static private final int
            Field_disabled      =  1,
            Field_form          =  2,
            Field_length        =  3,
            Field_multiple      =  4,
            Field_options       =  5,
            Field_selectedIndex =  6,
            Field_size          =  7,
            Field_tabIndex      =  8,
            Field_type          =  9,
            Field_value         = 10;
    /**
     * Method ids are negative so the dispatchers can tell them apart from field ids, which are
     * positive; zero means the name is not handled here.
     */
    static private final int
            Method_add       =  -1,
            Method_blur      =  -2,
            Method_focus     =  -3,
            Method_item      =  -4,
            Method_namedItem =  -5,
            Method_remove    =  -6;

    public Object getDynamicValue(String name, DynEnv env) {
        int id = toDynamicId(name);
        if (id < 0) {
            // A method name is returned as a wrapped callable bound to this element rather than
            // invoked.
            return env.wrapMethod(this, name);
        } else if (id > 0) {
            return getDynamicValue(id, env);
        } else {
            return super.getDynamicValue(name, env);
        }
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
        int id = toDynamicId(name);
        if (id < 0) {
            // Method names cannot be assigned; 2 is returned, as for read-only fields below.
            return 2;
        } else if (id > 0){
            return setDynamicValue(id, value, env);
        } else {
            return super.setDynamicValue(name, value, env);
        }
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        int id = toDynamicId(name);
        if (id < 0) {
            return execDynamicMethod(id, args, env);
        } else {
            return super.execDynamicMethod(name, args, env);
        }
    }

    private Object getDynamicValue(int key_id, DynEnv env) {
        switch (key_id) {
        case Field_disabled:
            return env.wrapBoolean(getDisabled());
        case Field_form:
            return getDForm();
        case Field_length:
            return env.wrapInt(getLength());
        case Field_multiple:
            return env.wrapBoolean(getMultiple());
        case Field_options:
            return getOptions();
        case Field_selectedIndex:
            return env.wrapInt(getSelectedIndex());
        case Field_size:
            return env.wrapInt(getSize());
        case Field_tabIndex:
            return env.wrapInt(getTabIndex());
        case Field_type:
            return getType();
        case Field_value:
            return getValue();
        }
        return null;
    }

    /**
     * Returns 1 for a handled assignment. Form, options and type have no case, so assigning them
     * falls through to 2, like a method name.
     */
    private int setDynamicValue(int key_id, Object rhs, DynEnv env) {
        switch (key_id) {
        case Field_disabled:
            setDisabled(env.toBoolean(rhs));
            return 1;
        case Field_length:
            setLength(env.toInt(rhs));
            return 1;
        case Field_multiple:
            setMultiple(env.toBoolean(rhs));
            return 1;
        case Field_selectedIndex:
            setSelectedIndex(env.toInt(rhs));
            return 1;
        case Field_size:
            setSize(env.toInt(rhs));
            return 1;
        case Field_tabIndex:
            setTabIndex(env.toInt(rhs));
            return 1;
        case Field_value:
            setValue(env.toStr(rhs));
            return 1;
        }
        return 2;
    }

    private Object execDynamicMethod(int key_id, Object[] args, DynEnv env) {
        switch (key_id) {
        case Method_add: {
            DOptionElement option = (DOptionElement)env.toNative(args, 0);
            // With a single argument the option is appended at the end.
            if (args.length <= 1) {
                script_add(option, -1);
                break;
            }
            // A second argument that converts to a non-negative integer is an index. Otherwise it
            // is treated as the option to insert before and passed to add, which casts it.
            long out_index = env.toPossibleInt(args[1]);
            if (out_index >= 0L) {
                script_add(option, (int)out_index);
                break;
            }
            // the second argument may also be the option to insert before
            DOptionElement before = (DOptionElement)env.toNative(args, 1);
            add(option, before);
            break;
        }
        case Method_blur:
            blur();
            break;
        case Method_focus:
            focus();
            break;
        case Method_item: {
            Object item = args[0];
            // An argument that tests as a native index selects by position; anything else is
            // converted to a string and looked up by name.
            int index = env.nativeIndexTest(item);
            if (index >= 0) {
                return item(index);
            }
            return namedItem(env.toStr(item));
        }
        case Method_namedItem:
            return namedItem(env.toStr(args, 0));
        case Method_remove:
            remove(env.toInt(args, 0));
            break;
        }
        return env.wrapVoid();
    }


    /**
     * Length, and for some lengths the first character, narrows the name to one candidate, which
     * must then match in full. For example, "focus" has length 5 and starts with 'f', so it maps
     * to Method_focus. "fonts" gets the same candidate but fails the comparison and yields 0.
     */
    private static int toDynamicId(String name) {
        int id = 0;
        String guess = null;
        switch (name.length()) {
        case 3:
            guess = "add";
            id = Method_add;
            break;
        case 4:
            switch (name.charAt(0)) {
            case 'b':
                guess = "blur";
                id = Method_blur;
                break;
            case 'f':
                guess = "form";
                id = Field_form;
                break;
            case 'i':
                guess = "item";
                id = Method_item;
                break;
            case 's':
                guess = "size";
                id = Field_size;
                break;
            case 't':
                guess = "type";
                id = Field_type;
                break;
            }
            break;
        case 5:
            switch (name.charAt(0)) {
            case 'v':
                guess = "value";
                id = Field_value;
                break;
            case 'f':
                guess = "focus";
                id = Method_focus;
                break;
            }
            break;
        case 6:
            switch (name.charAt(0)) {
            case 'l':
                guess = "length";
                id = Field_length;
                break;
            case 'r':
                guess = "remove";
                id = Method_remove;
                break;
            }
            break;
        case 7:
            guess = "options";
            id = Field_options;
            break;
        case 8:
            switch (name.charAt(0)) {
            case 'm':
                guess = "multiple";
                id = Field_multiple;
                break;
            case 'd':
                guess = "disabled";
                id = Field_disabled;
                break;
            case 't':
                guess = "tabIndex";
                id = Field_tabIndex;
                break;
            }
            break;
        case 9:
            guess = "namedItem";
            id = Method_namedItem;
            break;
        case 13:
            guess = "selectedIndex";
            id = Field_selectedIndex;
            break;
        }
        // The identity test is a quick path when the caller passes the same string instance;
        // equals still decides every other case, and a null guess yields 0.
        return (guess == name || guess != null && guess.equals(name))
                ? id : 0;
    }

}
