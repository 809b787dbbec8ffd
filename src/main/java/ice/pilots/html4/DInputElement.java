/*
 * Models a form input control whose behaviour follows one of ten types parsed from attribute 111,
 * falling back to text for a missing or unrecognised value. A click first flips the checked state
 * of a checkbox or radio and then dispatches the event. It then either rolls the flip back when
 * the default action did not run, or follows up with a change event, a form submit or a form
 * reset. Radio buttons sharing a server name in the same form are kept mutually exclusive by
 * scanning the form's elements. recordData adds this control's name/value pairs to a form
 * submission, and a name-to-id switch maps script property and method names onto the getters,
 * setters and actions.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DynEnv;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLInputElement;

public class DInputElement extends FormTypeElement implements HTMLInputElement
{

    /**
     * Each constant is the index of its name in types, so updateType can store the matched index
     * directly and getType can look the name up by it.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_PASSWORD = 1;
    private static final int TYPE_CHECKBOX = 2;
    private static final int TYPE_RADIO = 3;
    private static final int TYPE_SUBMIT = 4;
    private static final int TYPE_RESET = 5;
    private static final int TYPE_FILE = 6;
    private static final int TYPE_HIDDEN = 7;
    private static final int TYPE_IMAGE = 8;
    private static final int TYPE_BUTTON = 9;

    private final String[] types =
    {
	"text",
	"password",
	"checkbox",
	"radio",
	"submit",
	"reset",
	"file",
	"hidden",
	"image",
	"button",

    };

    public static final int DEFAULT_MAX_LENGTH = 10000;
    public static final int DEFAULT_SIZE = 20;


    /**
     * Holds TYPE_BUTTON only until updateType first runs; after that it is the index of the
     * matched types entry.
     */
    private int type = TYPE_BUTTON;
    /**
     * Click position saved by a click whose default action ran, sent as the x and y fields when an
     * image input submits the form.
     */
    private int in_click_x;
    private int in_click_y;
    /**
     * Current checked state; defaultChecked keeps the value derived from the parsed attributes so
     * reset can restore it.
     */
    private boolean checked = false;
    private boolean defaultChecked = false;
    private String defaultValue;


    protected DInputElement(DDocument doc, int id)
    {
	super(doc, id);
    }


    /**
     * Runs after the superclass has applied the parsed attributes: a present attribute 19 marks
     * the input checked and has its value rewritten in upper case, and the starting values for
     * reset are captured before the type is derived.
     */
    void setAttributes(final int[] ids, final String[] vals, final int num)
    {
	super.setAttributes(ids, vals, num);
	{
	    String checkedAttr = getAttribute(19);
	    if (checkedAttr != null)
	    {
		setAttribute(19, checkedAttr.toUpperCase());
		checked = true;
	    }
	    defaultChecked = checked;
	    // getValue here still uses the type from before updateType below, so its empty-string
	    // fallback follows that earlier type.
	    setDefaultValue(getValue());
	}
	updateType();
    }

    public void setAttribute(String name, String value)
    {
	setAttribute(attrNameToId(name), value);
    }

    // Called when an attribute changes.
    protected void setAttribute(int attrNameId, String value)
    {
	super.setAttribute(attrNameId, value);
	// A change to attribute 111 re-derives type, so later clicks, submissions and getValue use the
	// new kind.
	if (attrNameId == 111)
	{
	    updateType();
	}
    }
    /**
     * Edits made through the attribute node take the same path; the type is updated before the
     * superclass reacts to the change.
     */
    protected void onDAttrValueChange(DAttr attr)
    {
	if (attr.nameId == 111)
	{
	    updateType();
	}
	super.onDAttrValueChange(attr);
    }

    /**
     * Matches attribute 111 case-insensitively against types and writes the lower-case name back,
     * e.g. "CheckBox" gives index 2 and the attribute becomes "checkbox", while "foo" or a missing
     * attribute gives TYPE_TEXT and "text". For any type but image, attributes 119 and 45 are
     * removed.
     */
    void updateType()
    {
	int parsed_type = TYPE_TEXT;
 	String type_str = getAttribute(111);
	if (type_str != null)
	{
	    for (int i = 0; i != types.length; ++i)
	    {
		if (type_str.equalsIgnoreCase(types[i]))
		{
		    parsed_type = i;
		    break;
		}
	    }
	}
	this.type = parsed_type;
	setDAttr(111, types[parsed_type], false);
	if (this.type != TYPE_IMAGE)
	{
	    removeDAttr(119, true);
	    removeDAttr(45, true);
	}
    }




    public void dispatchChange()
    {
	// Without a document there is nothing to create or process event 18 with, so no change is
	// reported.
	if (doc == null) { return; }
	DOMEvent  de = doc.createDOMEvent(18);
	de.target = this;
	doc.processEvent(de);
    }



    /**
     * Events of type id 1 go through the click logic. The return value is false when the default
     * action was cancelled.
     */
    public boolean dispatchEvent(Event event)
    {
	// A click (type id 1) is answered by the click logic instead of the superclass dispatch; any
	// other event goes to the superclass unchanged.
	if (event instanceof DOMUIEvent)
	{
	    DOMUIEvent de = (DOMUIEvent)event;
	    if (de.getTypeId() == 1)
	    {
		dispatchInputClick(de);
		return !de.isDefaultCancelled();
	    }
	}
	return super.dispatchEvent(event);
    }


    /**
     * The checked state is changed before listeners run, so they see the state the click would
     * produce; change events are held back with the false flag until the default action is known
     * to have run.
     */
    private void dispatchInputClick(final DOMUIEvent click)
    {
	if (getDisabled()) { return; }

	// A one-element array lets the anonymous action listener report back, since a local variable
	// captured by an inner class cannot be reassigned.
	final boolean runDefault[] = new boolean[1];

	boolean originalCheckboxState = false;
	DInputElement originalSelectedRadio = null;
	//
	if (type == TYPE_CHECKBOX)
	{
	    originalCheckboxState = getChecked();
	    setChecked(! originalCheckboxState, false);
	}
	else if (type == TYPE_RADIO)
	{
	    // Remembered so a cancelled click can restore the previous selection; null means no radio
	    // of this name was checked, and if this radio is already the selected one nothing changes.
	    originalSelectedRadio = getSelectedRadio();
	    if (originalSelectedRadio != this)
	    {
		setChecked(true, false);
	    }
	}
	//
	//Send click
	if (click.getAction() == null)
	{
	    // The listener sets runDefault only if the dispatch invokes the click's action; if it
	    // never runs, the toggle is undone below. A click that already carries an action is not
	    // dispatched here at all and is handled as if its default did not run.
	    click.setAction(new EventListener()
	    {
		public  void   handleEvent(Event domEvent)
		{
		    runDefault[0] = true;
		}
	    });
	    super.dispatchEvent(click);
	}
	//
	if (runDefault[0] == false)
	{
	    // Rolls back the early toggle: the checkbox returns to its old state, and a radio is
	    // unchecked if nothing was selected before, or the earlier radio is rechecked, which in
	    // turn unchecks this one through its same-name scan.
	    if (type == TYPE_CHECKBOX)
	    {
		setChecked(originalCheckboxState, false);
	    }
	    else if (type == TYPE_RADIO)
	    {
		if (originalSelectedRadio == null)
		{
		    setChecked(false, false);
		}
		else if (originalSelectedRadio != this)
		{
		    originalSelectedRadio.setChecked(true, false);
		}
	    }
	}
	else {
            // Saved only on this path, so an image input submits the position of the last click
            // whose default action ran.
            this.in_click_x = click.posX;
            this.in_click_y = click.posY;

	    // send secondary events
	    if (type == TYPE_CHECKBOX || type == TYPE_RADIO)
	    {
		// Checkbox and radio clicks report their toggle now that it stands; other types act on the
		// owning form instead.
		dispatchChange();
	    }
            else
             {
                DFormElement form = getDForm();
                if (form != null)
                 {
                 if (type == TYPE_SUBMIT || type == TYPE_IMAGE)
                  {
		    // Image inputs always submit here, while a submit input is skipped when click.cancel
		    // is set; passing this lets recordData tell which button caused the submission.
		    if (type!=TYPE_SUBMIT || !click.cancel) form.submitWithEvent(this);
                   }
                 else if (type==TYPE_RESET)
                   {
                    form.reset();
                   }
                }
            }
	}
    }


    /**
     * Returns the first radio in the owning form with the same server name whose checked flag is
     * set, which can be this element; null without a form, without a name, or when none is
     * checked.
     */
    DInputElement getSelectedRadio()
    {
	String myname = getNameForServer();
	DFormElement form = getDForm();
	if (form != null && myname != null)
	{
	    HTMLCollection els = form.getElements();
	    int i = 0; Node n;
	    // Walks the collection by index until item returns null, so its length is never read.
	    for (n = els.item(i); n != null; n = els.item(i))
	    {
		if (n instanceof DInputElement)
		{
		    DInputElement di = (DInputElement)n;
		    //
		    if (di.type == TYPE_RADIO)
		    {
			String name = di.getNameForServer();
			if (name!=null && name.equals(myname) && di.checked)
			{
			    return di;
			}
		    }
		}
		i++;
	    }
	}
	return null;
    }


//override
  public String	  getDefaultValue()
   {
    return defaultValue;
   }

  public void     setDefaultValue(String defaultValue)
   {
    this.defaultValue = defaultValue;
   }

  public boolean  getDefaultChecked()
   {
    return defaultChecked;
   }

  public void     setDefaultChecked(boolean defaultChecked)
   {
    this.defaultChecked = defaultChecked;
   }

    public String   getAccept()
    {
	return null;
    }
    public void     setAccept(String accept)
    {
    }

    public String   getAccessKey()
    {
	return getAttribute(4);
    }
    public void     setAccessKey(String accessKey)
    {
	setAttribute(4, accessKey);
    }

    public String   getAlt()
    {
	return getAttribute(8);
    }
    public void     setAlt(String alt)
    {
	setAttribute(8, alt);
    }

    public boolean  getChecked()
    {
	return checked;
    }
    public void     setChecked(boolean checked)
    {
	setChecked(checked, true);
    }

    private void    setChecked(boolean checked, boolean sendChangeEvent)
    {
	// Setting the current value again does nothing and sends no event.
	if (checked == this.checked) { return; }
	//
	// For checkboxes we just set the flag.
	// For radio buttons we first remove 'checked' property of current radio button
	//and then set it for this one.
	if (this.type == TYPE_CHECKBOX)
	{
	    this.checked = checked;
	}
	else if (this.type == TYPE_RADIO)
	{
	    if (checked)
	    {
		// Checking a radio first unchecks every other radio input of the same form and server
		// name; unchecking needs no scan. Those calls go through the public setter, but a radio
		// that becomes unchecked sends no change event, so only this one can report.
		String myname = getNameForServer();
		DFormElement form = getDForm();
		if (form != null && myname != null)
		{
		    HTMLCollection els = form.getElements();
		    Node n;
		    for (int i = 0; (n = els.item(i++)) != null; )
		    {
			if (n instanceof DInputElement && n != this)
			{
                            DInputElement de = (DInputElement)n;
                            if (de.getType().equalsIgnoreCase("radio"))
                            {
                        	String dename = de.getNameForServer();
                        	if (dename!=null && dename.equals(myname))
                        	{
                        	    de.setChecked(false);
                        	}
                            }
			}
		    }
		}
	    }
	    this.checked = checked;
	}
	// Mirrors the state into attribute 19, removing it when unchecked; for types other than
	// checkbox and radio the flag above is left as it was.
	setAttribute(19, checked  ?  "checked"  :  null);
	//
	if (((this.type == TYPE_CHECKBOX)
	    || (this.type == TYPE_RADIO && checked)) // For case of radio only, send changeEvent
	    && sendChangeEvent)
	{
	    // A checkbox reports any change, a radio only becoming checked, and only when the caller
	    // asked for events.
	    dispatchChange();
	}	
    }

    public boolean  getDisabled()
    {
  	String test = getAttribute(38);
  	// Any attribute 38 value counts as disabled unless it contains "Undefined"; e.g. "disabled"
  	// gives true and "Undefined" gives false.
  	if (test != null && test.indexOf("Undefined")<=-1) { return true; }
  	return false;
    }
    public void     setDisabled(boolean disabled)
    {
	setAttribute(38, disabled ? "disabled" : null);
    }

    public int	    getMaxLength()
    {
	// Without attribute 59 the result is DEFAULT_MAX_LENGTH (10000); a present value is parsed
	// with that default passed as the fallback.
	int result = DEFAULT_MAX_LENGTH;
	String str = getAttribute(59);
	if (str != null)
	{
	    result = CSSUtil.parseInt(str, result);
	}
	return result;
    }
    public void     setMaxLength(int maxLength)
    {
	setAttribute(59, Integer.toString(maxLength));
    }

    public boolean  getReadOnly()
    {
  	String test = getAttribute(89);
  	// Same rule as getDisabled, applied to attribute 89.
  	if ((test!=null) && (test.indexOf("Undefined")<=-1))  return true;
  	return false;
    }
    public void     setReadOnly(boolean readOnly)
    {
	setAttribute(89, readOnly  ?  "readonly"  :  null);
    }

    public String   getSize()
    {
	return getAttribute(100);
    }
    public void     setSize(String size)
    {
	setAttribute(100, size);
    }

    public String   getSrc()
    {
	return getAttribute(102);
    }
    public void     setSrc(String src)
    {
	setAttribute(102, src);
    }

    public int	    getTabIndex()
    {
	return -1;
    }
    public void     setTabIndex(int tabIndex)
    {
    }

    public String   getType()
    {
	return types[type];
    }
    public void     setType(String type)
    {
    }

    public String   getUseMap()
    {
	return null;
    }
    public void     setUseMap(String useMap)
    {
    }

    public String   getValue()
    {
	String v = getAttribute(114);
        // Text, password and hidden inputs report an empty string for a missing attribute 114;
        // other types report null, which recordData turns into "on" for checkboxes and radios.
        if (v==null && (type==TYPE_TEXT || type==TYPE_PASSWORD || type==TYPE_HIDDEN)) v = "";
        return v;
    }
    public void     setValue(String value)
    {
	setAttribute(114, value);
    }


    public void   dispatchSelection(int start, int end)
    {
	if (type != TYPE_TEXT)
	{
	  Debug.bug();
	}
	// Event id 17 is dispatched whatever the type.
	DOMEvent  de = doc.createDOMEvent(17);
	de.target = this;
	doc.processEvent(de);
    }


    public  void    blur()
    {
	doc.getDomView().processBlurCall(this);
    }

    public  void    focus()
    {
	doc.getDomView().processFocusCall(this);
    }

    public  void    select()
    {
	doc.getDomView().processSelectCall(this);
    }

    public  void    click()
    {
	// A disabled input ignores a scripted click before it reaches the DOM view.
	if (this.getDisabled()) { return; }
	doc.getDomView().processClickCall(this);
    }



    public String   getAlign()
    {
	return null;
    }
    public void     setAlign(String align)
    {
    }




    /**
     * Adds this control's pairs to a form submission according to its type; reset and button
     * inputs add nothing. submitSource is compared by identity to decide whether this submit or
     * image input triggered the submission.
     */
    void recordData(
	final FormSubmitData data, final Object submitSource)
    {
	switch (this.type)
	{
	case TYPE_TEXT:
	case TYPE_PASSWORD:
	{
            if (getDisabled()==false)
             data.appendData(getNameForServer(), getValue());
	    break;
	}
	case TYPE_IMAGE:
	{
	    boolean submitThis = (submitSource == this);
            if (getDisabled() || !submitThis) break;
	    String name = getNameForServer();
	    // Without a name the coordinates go out as bare x and y; with name "go" and a click at (5,
	    // 7) the pairs are go.x=5 and go.y=7.
	    if (name == null)  name = "";
	    else  name += '.';
	    data.appendData(name + 'x', "" + in_click_x);
	    data.appendData(name + 'y', "" + in_click_y);
	    break;
     	}
	case TYPE_SUBMIT:
	{
	    boolean submitThis = (submitSource == this);
            if (getDisabled() || (submitThis==false)) break;
	    data.appendData(getNameForServer(), getValue());
	    break;
     	}
	case TYPE_FILE:
	{
            if (getDisabled()==false)
             data.appendFileData(getNameForServer(), fixValue(getValue()));
	    break;
	}
	case TYPE_HIDDEN:
	{
	    // Hidden inputs are sent without consulting getDisabled.
	    data.appendData(getNameForServer(), getValue());
	    break;
	}
	case TYPE_RADIO:
	case TYPE_CHECKBOX:
	{
            if (getDisabled() || (this.checked==false)) break;
	    String value = getValue();
	    // A checked, enabled checkbox or radio with no value attribute is sent as "on".
	    if (value == null) { value = "on"; }
  	    data.appendData(getNameForServer(), value);
	    break;
	}
	}
    }


    void reset()
    {
	// Checkbox and radio restore defaultChecked through the public setter, so an actual change
	// fires a change event; other types restore defaultValue as their value.
	if (this.type == TYPE_CHECKBOX || this.type == TYPE_RADIO)
	{
	    setChecked(getDefaultChecked());
	}
	else
	{
	    setValue(this.getDefaultValue());
	}
    }


/**
 * toDynamicId yields a positive id for a property, a negative one for a method and 0 otherwise;
 * methods come back wrapped as callables, and unknown names go to the superclass.
 */
public Object getDynamicValue(String name, DynEnv env)
 {
  int id = toDynamicId(name);
  if (id<0) return env.wrapMethod(this, name);
  if (id>0) return getDynamicValue(id, env);
  else return super.getDynamicValue(name, env);
 }


    public int setDynamicValue(String name, Object value, DynEnv env)
     {
      int id = toDynamicId(name);
      // Method names cannot be assigned, so 2 is returned without consulting the superclass.
      if (id<0) return 2;
      if (id>0) return setDynamicValue(id, value, env);
      else return super.setDynamicValue(name, value, env);
     }


 public Object execDynamicMethod(String name, Object[] args, DynEnv env)
  {
   int id = toDynamicId(name);
   // Only negative ids are methods handled here; property names and unknown names both go to the
   // superclass.
   if (id<0) return execDynamicMethod(id, args, env);
   else return super.execDynamicMethod(name, args, env);
  }


 /**
  * Primitive results are wrapped through env; an id with no case yields null.
  */
 private Object getDynamicValue(int key_id, DynEnv env)
  {
  switch (key_id)
   {
case Field_accept:
    return getAccept(); //! String
case Field_accessKey:
    return getAccessKey(); //! String
case Field_align:
    return getAlign(); //! String
case Field_alt:
    return getAlt(); //! String
case Field_checked:
    return env.wrapBoolean(getChecked()); //! boolean
case Field_defaultValue:
    return getDefaultValue(); //! String
case Field_defaultChecked:
    return env.wrapBoolean(getDefaultChecked()); //! boolean
case Field_disabled:
    return env.wrapBoolean(getDisabled()); //! boolean
case Field_form:
    return getDForm(); //! DFormElement
case Field_maxLength:
    return env.wrapInt(getMaxLength()); //! int
case Field_readOnly:
    return env.wrapBoolean(getReadOnly()); //! boolean
case Field_size:
    return getSize(); //! String
case Field_src:
    return getSrc(); //! String
case Field_tabIndex:
    return env.wrapInt(getTabIndex()); //! int
case Field_type:
    return getType(); //! String
case Field_useMap:
    return getUseMap(); //! String
case Field_value:
    return getValue(); //! String
   }
  return null;
  }


 /**
  * Each handled property returns 1; form has no setter and, like any other unmatched id, gets 2.
  */
 private int setDynamicValue(int key_id, Object value, DynEnv env)
  {
  switch (key_id)
   {
case Field_accept:
    setAccept(env.toStr(value)); //! String
    return 1;
case Field_accessKey:
    setAccessKey(env.toStr(value)); //! String
    return 1;
case Field_align:
    setAlign(env.toStr(value)); //! String
    return 1;
case Field_alt:
    setAlt(env.toStr(value)); //! String
    return 1;
case Field_checked:
    setChecked(env.toBoolean(value)); //! boolean
    return 1;
case Field_defaultValue:
    setDefaultValue(env.toStr(value)); //! String
    return 1;
case Field_defaultChecked:
    setDefaultChecked(env.toBoolean(value)); //! boolean
    return 1;
case Field_disabled:
    setDisabled(env.toBoolean(value)); //! boolean
    return 1;
case Field_maxLength:
    setMaxLength(env.toInt(value)); //! int
    return 1;
case Field_readOnly:
    setReadOnly(env.toBoolean(value)); //! boolean
    return 1;
case Field_size:
    setSize(env.toStr(value)); //! String
    return 1;
case Field_src:
    setSrc(env.toStr(value)); //! String
    return 1;
case Field_tabIndex:
    setTabIndex(env.toInt(value)); //! int
    return 1;
case Field_type:
    setType(env.toStr(value)); //! String
    return 1;
case Field_useMap:
    setUseMap(env.toStr(value)); //! String
    return 1;
case Field_value:
    setValue(env.toStr(value)); //! String
    return 1;
   }
  return 2;
  }


 private Object execDynamicMethod(int key_id, Object[] args, DynEnv env)
  {
  switch (key_id)
   {
case Method_blur:
    blur(); //! void
    break;
case Method_focus:
    focus(); //! void
    break;
case Method_select:
    select(); //! void
    break;
case Method_click:
    click(); //! void
    break;
// Submits the owning form directly, or does nothing without one; every method returns env's void
// value.
case Method_submit:
    DFormElement form = getDForm();
    if (form!=null) form.submit(); //! void
    break;
   }
  return env.wrapVoid();
  }


   private static final int 
    Method_blur=-1,
    Method_focus=-2,
    Method_select=-3,
    Method_click=-4,
    Method_submit=-5;

   /**
    * Property ids start at 1 so 0 can mean no match, and method ids are negative so callers tell
    * the two apart by sign.
    */
   private static final int
    Field_accept = 1,
    Field_accessKey = 2,
    Field_align = 3,
    Field_alt = 4,
    Field_checked = 5,
    Field_defaultValue = 6,
    Field_defaultChecked = 7,
    Field_disabled = 8,
    Field_form = 9,
    Field_maxLength = 10,
    Field_readOnly = 11,
    Field_size = 12,
    Field_src = 13,
    Field_tabIndex = 14,
    Field_type = 15,
    Field_useMap = 16,
    Field_value = 17;

  /**
   * Narrows the name by its length and then one character, and returns the id only if that
   * candidate equals the whole name; e.g. "sort" has length 4 and starts with 's', so the
   * candidate "size" is rejected and 0 is returned.
   */
  private static int toDynamicId(String s)
  {
   int id = 0;
   String guess = null;
   switch (s.length())
    {
   case 3 :
    {
     switch(s.charAt(0))
      {
     case 's' :
      {
       id = Field_src; //! src
       guess = "src";
       break;
      }
     case 'a' :
      {
       id = Field_alt; //! alt
       guess = "alt";
       break;
      }
      }
     break;
    }
   case 4 :
    {
     switch(s.charAt(0))
      {
     case 's' :
      {
       id = Field_size; //! size
       guess = "size";
       break;
      }
     case 'b' :
      {
       id = Method_blur; //! blur
       guess = "blur";
       break;
      }
     case 'f' :
      {
       id = Field_form; //! form
       guess = "form";
       break;
      }
     case 't' :
      {
       id = Field_type; //! type
       guess = "type";
       break;
      }
      }
     break;
    }
   case 5 :
    {
     switch(s.charAt(0))
      {
     case 'v' :
      {
       id = Field_value; //! value
       guess = "value";
       break;
      }
     case 'a' :
      {
       id = Field_align; //! align
       guess = "align";
       break;
      }
     case 'f' :
      {
       id = Method_focus; //! focus
       guess = "focus";
       break;
      }
     case 'c' :
      {
       id = Method_click; //! click
       guess = "click";
       break;
      }
      }
     break;
    }
   case 6 :
    {
     // At length six the second character tells the names apart, since select and submit share
     // their first letter.
     switch(s.charAt(1))
      {
     case 'e' :
      {
       id = Method_select; //! select
       guess = "select";
       break;
      }
     case 'c' :
      {
       id = Field_accept; //! accept
       guess = "accept";
       break;
      }
     case 's' :
      {
       id = Field_useMap; //! useMap
       guess = "useMap";
       break;
      }
     case 'u' :
      {
       id = Method_submit; //! submit
       guess = "submit";
       break;
      }
      }
     break;
    }
   case 7 :
    {
     // Every seven-character name gets checked as its candidate; the final equality check rejects
     // the rest.
     id = Field_checked; //! checked
     guess = "checked";
     break;
    }
   case 8 :
    {
     switch(s.charAt(0))
      {
     case 'd' :
      {
       id = Field_disabled; //! disabled
       guess = "disabled";
       break;
      }
     case 'r' :
      {
       id = Field_readOnly; //! readOnly
       guess = "readOnly";
       break;
      }
     case 't' :
      {
       id = Field_tabIndex; //! tabIndex
       guess = "tabIndex";
       break;
      }
      }
     break;
    }
   case 9 :
    {
     switch(s.charAt(0))
      {
     case 'm' :
      {
       id = Field_maxLength; //! maxLength
       guess = "maxLength";
       break;
      }
     case 'a' :
      {
       id = Field_accessKey; //! accessKey
       guess = "accessKey";
       break;
      }
      }
     break;
    }
   case 12 :
    {
     id = Field_defaultValue; //! defaultValue
     guess = "defaultValue";
     break;
    }
   case 14 :
    {
     id = Field_defaultChecked; //! defaultChecked
     guess = "defaultChecked";
     break;
    }
    }
   // The identity test is a quick path for the same string object; otherwise equals decides.
   if (guess!=null && (guess==s || guess.equals(s))) return id;
   else return 0;
  }


}
