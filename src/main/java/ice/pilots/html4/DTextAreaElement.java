package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * The TEXTAREA element. Its default value is the text inside it; the current value is taken from
 * that text when it is first read (the parser reads it as soon as the text is in) and from then on
 * follows the widget and scripts, until the form is reset.
 */
public class DTextAreaElement extends FormTypeElement implements HTMLTextAreaElement
{

    /** Rows and columns used when the attributes are missing, as the text area widgets do. */
    private static final int DEFAULT_ROWS = 3;
    private static final int DEFAULT_COLS = 20;

    /**
     * The current value; null until it is first read.
     */
    private String value;

    protected DTextAreaElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * The text content. A line break right after the start tag is not part of it.
     */
    public String getDefaultValue()
    {
	String s = getInnerText();
	if (s.startsWith("\r\n")) {
	    s = s.substring(2);
	} else if (s.startsWith("\n") || s.startsWith("\r")) {
	    s = s.substring(1);
	}
	return s;
    }

    /**
     * Replaces the text content; the current value stays as it is once it has been read.
     */
    public void setDefaultValue(String defaultValue)
    {
	setInnerText(defaultValue == null ? "" : defaultValue);
    }

    public String getValue()
    {
	// Once the value has been read, it no longer follows setDefaultValue. Only reset brings the
	// text back.
	String v = value;
	if (v == null) {
	    v = getDefaultValue();
	    value = v;
	}
	return v;
    }

    /**
     * Sets the current value; the widget showing it is told when it differs. Null is taken as "".
     */
    public void setValue(String newValue)
    {
	if (newValue == null) {
	    newValue = "";
	}
	// Before the first read, value is null, so any string counts as a change. Setting the same
	// value again does not update the widget.
	if (!newValue.equals(value)) {
	    value = newValue;
	    updatePainter();
	}
    }

    /**
     * Tells the widget of this element to show the current state again.
     */
    private void updatePainter()
    {
	ThePilot pilot = doc.pilot;
	if (pilot != null && pilot.objectPool != null) {
	    ObjectPainter painter = pilot.objectPool.getNodePainter(this);
	    if (painter != null) {
		painter.onElementAttrChange(this, null);
	    }
	}
    }

    public String getAccessKey()
    {
	return getAttribute(4);
    }

    public void setAccessKey(String accessKey)
    {
	setAttribute(4, accessKey);
    }

    public int getCols()
    {
	int cols = getAttributeAsInt("cols");
	// Negative counts fall back to the defaults of the widgets.
	return cols < 0 ? DEFAULT_COLS : cols;
    }

    public void setCols(int cols)
    {
	setAttribute(28, Integer.toString(cols));
    }

    public int getRows()
    {
	int rows = getAttributeAsInt("rows");
	return rows < 0 ? DEFAULT_ROWS : rows;
    }

    public void setRows(int rows)
    {
	setAttribute(92, Integer.toString(rows));
    }

    /**
     * As for inputs, any disabled attribute counts unless a script stored "Undefined" in it.
     */
    public boolean getDisabled()
    {
	String test = getAttribute(38);
	// Any value counts except one containing "Undefined", so an empty attribute means disabled.
	return test != null && test.indexOf("Undefined") < 0;
    }

    public void setDisabled(boolean disabled)
    {
	setAttribute(38, disabled ? "disabled" : null);
    }

    public boolean getReadOnly()
    {
	String test = getAttribute(89);
	return test != null && test.indexOf("Undefined") < 0;
    }

    public void setReadOnly(boolean readOnly)
    {
	setAttribute(89, readOnly ? "readonly" : null);
    }

    /**
     * A missing or unparsable tabindex reads as 0.
     */
    public int getTabIndex()
    {
	String s = getAttribute(107);
	// Trimmed first, so " 2 " reads as 2.
	return s == null ? 0 : CSSUtil.parseInt(s.trim(), 0);
    }

    public void setTabIndex(int tabIndex)
    {
	setAttribute(107, Integer.toString(tabIndex));
    }

    public String getType()
    {
	return "textarea";
    }

    /**
     * Takes the focus away only if this text area has it.
     */
    public void blur()
    {
	FocusManager fm = getFocusManager();
	// A blur on a text area without the focus leaves the focus where it is.
	if (fm != null && fm.getFocusedElement() == this) {
	    // The cast selects the DNode overload for the null argument.
	    fm.setFocusedBox((DNode)null);
	}
    }

    /**
     * Moves the keyboard focus to this text area and its widget.
     */
    public void focus()
    {
	FocusManager fm = getFocusManager();
	if (fm != null) {
	    fm.setFocusedBox(this);
	}
    }

    /**
     * Selects the whole text in the widget, which reports the select event; without a widget the
     * event is sent directly.
     */
    public void select()
    {
	ThePilot pilot = doc.pilot;
	CSSLayout layout = pilot != null ? pilot.getCSSLayout() : null;
	DocPaneXml pane = layout != null ? layout.docPane : null;
	// The widget path needs both a pane and a painter for this node. Otherwise the same select
	// event id that dispatchSelection uses is sent here.
	if (pane != null && pilot.objectPool.getNodePainter(this) != null) {
	    pane.onNodeSelectCall(this);
	} else {
	    doc.processEvent(17, this);
	}
    }

    private FocusManager getFocusManager()
    {
	ThePilot pilot = doc.pilot;
	CSSLayout layout = pilot != null ? pilot.getCSSLayout() : null;
	return layout != null ? layout.getFocusManager() : null;
    }

    /**
     * Sends the change event, when the user leaves the widget with an edited text.
     */
    public void dispatchChange()
    {
	DOMEvent de = doc.createDOMEvent(18);
	de.target = this;
	doc.processEvent(de);
    }

    /**
     * Sends the select event when the user selects text in the widget; the range itself is kept
     * by the widget.
     */
    public void dispatchSelection(int start, int end)
    {
	DOMEvent de = doc.createDOMEvent(17);
	de.target = this;
	doc.processEvent(de);
    }

    void recordData(FormSubmitData data, Object submitSource)
    {
	// Disabled text areas send nothing. getValue fixes the current value even if it was never read
	// before.
	if (!getDisabled()) {
	    data.appendData(getNameForServer(), getValue());
	}
    }

    /**
     * Back to the default value.
     */
    void reset()
    {
	// This goes through setValue, so the widget is told only when the value really changes.
	setValue(getDefaultValue());
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	// Negative ids are methods, wrapped for scripts to call; positive ids are fields; 0 is a name
	// this class does not know.
	int id = toDynamicId(name);
	if (id < 0) return env.wrapMethod(this, name);
	if (id > 0) return getDynamicValue(id, env);
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	// Methods cannot be assigned. The result is 1 when set, 2 when refused and 0 when not handled.
	if (id < 0) return 2;
	if (id > 0) return setDynamicValue(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
	int id = toDynamicId(name);
	switch (id) {
	case Method_blur: blur(); break;
	case Method_focus: focus(); break;
	case Method_select: select(); break;
	default:
	    return super.execDynamicMethod(name, args, env);
	}
	// The method ran; scripts get no value back.
	return env.wrapVoid();
    }

    private Object getDynamicValue(int id, DynEnv env)
    {
	switch (id) {
	case Field_accessKey: return getAccessKey();
	case Field_cols: return env.wrapInt(getCols());
	case Field_defaultValue: return getDefaultValue();
	case Field_disabled: return env.wrapBoolean(getDisabled());
	case Field_form: return getDForm();
	case Field_readOnly: return env.wrapBoolean(getReadOnly());
	case Field_rows: return env.wrapInt(getRows());
	case Field_tabIndex: return env.wrapInt(getTabIndex());
	case Field_type: return getType();
	case Field_value: return getValue();
	}
	return null;
    }

    private int setDynamicValue(int id, Object v, DynEnv env)
    {
	switch (id) {
	case Field_accessKey: setAccessKey(env.toStr(v)); return 1;
	case Field_cols: setCols(env.toInt(v)); return 1;
	case Field_defaultValue: setDefaultValue(env.toStr(v)); return 1;
	case Field_disabled: setDisabled(env.toBoolean(v)); return 1;
	case Field_readOnly: setReadOnly(env.toBoolean(v)); return 1;
	case Field_rows: setRows(env.toInt(v)); return 1;
	case Field_tabIndex: setTabIndex(env.toInt(v)); return 1;
	case Field_value: setValue(env.toStr(v)); return 1;
	}
	// form and type are read-only
	return 2;
    }

    /**
     * Field ids must stay positive and method ids negative, because the dynamic methods branch on
     * the sign. 0 is kept for unknown names.
     */
    private static final int
	Field_accessKey = 1,
	Field_cols = 2,
	Field_defaultValue = 3,
	Field_disabled = 4,
	Field_form = 5,
	Field_readOnly = 6,
	Field_rows = 7,
	Field_tabIndex = 8,
	Field_type = 9,
	Field_value = 10;

    private static final int
	Method_blur = -1,
	Method_focus = -2,
	Method_select = -3;

    private static int toDynamicId(String s)
    {
	switch (s) {
	case "accessKey": return Field_accessKey;
	case "cols": return Field_cols;
	case "defaultValue": return Field_defaultValue;
	case "disabled": return Field_disabled;
	case "form": return Field_form;
	case "readOnly": return Field_readOnly;
	case "rows": return Field_rows;
	case "tabIndex": return Field_tabIndex;
	case "type": return Field_type;
	case "value": return Field_value;
	case "blur": return Method_blur;
	case "focus": return Method_focus;
	case "select": return Method_select;
	}
	// Unknown names are left to the superclass.
	return 0;
    }

}
