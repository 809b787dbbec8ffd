/*
 * Gives HTML elements typed, attribute-backed properties and exposes them to scripts by name. Each
 * public getter or setter reads or writes one numbered attribute slot on the underlying DElement.
 * Flag attributes count as true when present, and a few integer attributes are parsed and clamped
 * by parseAttribute. A script property name goes through toDynamicId to a Field_ id, then through
 * one of two switches to the matching getter or setter, with the value converted through DynEnv.
 * Names that match no property fall through to the superclass, so generic element properties keep
 * working.
 */
package ice.dom.html;

import ice.debug.Debug;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DFormElement;
import ice.pilots.html4.DNode;
import ice.storm.DynEnv;
import ice.util.alg.CharKit;

import org.w3c.dom.html.HTMLFormElement;

/**
 * Base for the concrete HTML element classes in this package; it adds no abstract methods itself,
 * and its package-private constructor limits who can extend it.
 */
public abstract class DefaultHTMLElement extends DElement {

	/**
	 * When non-null, getForm returns this form at once and skips the ancestor walk; subclasses can
	 * assign it because it is protected.
	 */
	protected DFormElement hackForm=null;

/****** dynamic property ids (script names), see toDynamicId ***********/

	private static final int Field_align = 1;
	/**
	 * Script property ids run from 1 to 77 with no gaps, and each one has a case in both dynamic
	 * switches. 0 is kept free because toDynamicId returns 0 for "not one of ours". These ids are
	 * separate from the attribute slot numbers the accessors use: Field_align is 1, while getAlign
	 * reads slot 6.
	 */
	private static final int Field_aLink = 2;
	private static final int Field_alt = 3;
	private static final int Field_accessKey = 4;
	private static final int Field_archive = 5;
	private static final int Field_background = 6;
	private static final int Field_bgColor = 7;
	private static final int Field_border = 8;
	private static final int Field_cellPadding = 9;
	private static final int Field_cellSpacing = 10;
	private static final int Field_ch = 11;
	private static final int Field_charset = 12;
	private static final int Field_chOff = 13;
	private static final int Field_cite = 14;
	private static final int Field_clear = 15;
	private static final int Field_code = 16;
	private static final int Field_codeBase = 17;
	private static final int Field_codeType = 18;
	private static final int Field_color = 19;
	private static final int Field_compact = 20;
	private static final int Field_content = 21;
	private static final int Field_contentDocument = 22;
	private static final int Field_coords = 23;
	private static final int Field_dateTime = 24;
	private static final int Field_data = 25;
	private static final int Field_declare = 26;
	private static final int Field_defer = 27;
	private static final int Field_disabled = 28;
	private static final int Field_event = 29;
	private static final int Field_face = 30;
	private static final int Field_form = 31;
	private static final int Field_frame = 32;
	private static final int Field_frameBorder = 33;
	private static final int Field_height = 34;
	private static final int Field_href = 35;
	private static final int Field_hreflang = 36;
	private static final int Field_hspace = 37;
	private static final int Field_htmlFor = 38;
	private static final int Field_httpEquiv = 39;
	private static final int Field_label = 40;
	private static final int Field_link = 41;
	private static final int Field_longDesc = 42;
	private static final int Field_marginHeight = 43;
	private static final int Field_marginWidth = 44;
	private static final int Field_media = 45;
	private static final int Field_name = 46;
	private static final int Field_noResize = 47;
	private static final int Field_noShade = 48;
	private static final int Field_object = 49;
	private static final int Field_profile = 50;
	private static final int Field_prompt = 51;
	private static final int Field_readOnly = 52;
	private static final int Field_rel = 53;
	private static final int Field_rev = 54;
	private static final int Field_rows = 55;
	private static final int Field_rules = 56;
	private static final int Field_scheme = 57;
	private static final int Field_scrolling = 58;
	private static final int Field_shape = 59;
	private static final int Field_size = 60;
	private static final int Field_span = 61;
	private static final int Field_src = 62;
	private static final int Field_standby = 63;
	private static final int Field_start = 64;
	private static final int Field_summary = 65;
	private static final int Field_tabIndex = 66;
	private static final int Field_target = 67;
	private static final int Field_text = 68;
	private static final int Field_type = 69;
	private static final int Field_useMap = 70;
	private static final int Field_vAlign = 71;
	private static final int Field_value = 72;
	private static final int Field_valueType = 73;
	private static final int Field_version = 74;
	private static final int Field_vLink = 75;
	private static final int Field_vspace = 76;
	private static final int Field_width = 77;

/****** static stuff: attribute parsing *********************************/

	static int parseAttribute(DElement e, int attributeId, int defaultValue, int min, int max) {
		// Precondition: min must not exceed max, or clamping below would make no sense; a
		// violation is reported through Debug.bug.
		if (min>max) Debug.bug();
		// The default is kept when the attribute is absent or when parsing yields a negative
		// number, so clamping to min only applies to values of 0 and up.
		int result=defaultValue;
		String value=e.getAttribute(attributeId);
		if (value!=null) {
			// Trace for getSpan (default 1, range 1 to MAX_VALUE): attribute "0" gives tmp 0,
			// which is below min, so the result is 1; attribute "4" gives 4; no attribute gives
			// the default 1.
			long tmp=CharKit.parseInt(value);
			if (tmp>=0) {
				result=(int)tmp;
				if (result<min) result=min;
				else if (result>max) result=max;
			}
		}
		return result;
	}
/************** form element reference **************************/

	public HTMLFormElement getForm() {
		// An explicitly attached form takes priority over the document structure.
		if (hackForm!=null)
			return hackForm;
				
		// Walks up the parent chain and stops at the nearest ancestor whose node name is "form",
		// compared without regard to case, or at the root.
		DNode n=getParentDNode();
		while (n!=null && !n.getNodeName().equalsIgnoreCase("form")) n=n.getParentDNode();
		// Only that nearest form-named ancestor is checked; if it is not a DFormElement, the
		// result is null and the walk does not go on to outer ancestors.
		if (n!=null && n instanceof DFormElement)
			return (DFormElement)n;
		else
			return null;
	}
	/**
	 * Calls the superclass directly instead of this class's setDynamicValue. Going through this
	 * class would map "form" back to Field_form and call this method again, recursing without end.
	 * The same holds for the other script_ helpers.
	 */
	int script_setForm(Object value, DynEnv env) {
		return super.setDynamicValue("form", value, env);
	}


/**************** accessor methods (numbers are attribute ids) ******/

	public String getAlign() {
		// Each string getter returns the raw stored text, or null when the attribute is absent,
		// with no normalisation; the matching setter stores the given string in the same slot.
		return getAttribute(6);
	}
	public void setAlign(String value) {
		setAttribute(6, value);
	}

	public String getALink() {
		// Slot 7 for aLink, while alt uses 8 and accessKey 4: slot numbers do not follow the
		// Field_ order, so each pair must be checked against its own slot.
		return getAttribute(7);
	}
	public void setALink(String value) {
		setAttribute(7, value);
	}

	public String getAlt() {
		return getAttribute(8);
	}
	public void setAlt(String value) {
		setAttribute(8, value);
	}

	public String getAccessKey() {
		return getAttribute(4);
	}
	public void setAccessKey(String accessKey) {
		setAttribute(4, accessKey);
	}

	public String getArchive() {
		return getAttribute(9);
	}
	public void setArchive(String value) {
		setAttribute(9, value);
	}

	public String getBackground() {
		return getAttribute(11);
	}
	public void setBackground(String value) {
		setAttribute(11, value);
	}

	@Override
	public String getBgColor() {
		// This override and setBgColor both use slot 12, so script access to bgColor goes through
		// this same storage.
		return getAttribute(12);
	}
	@Override
	public void setBgColor(String value) {
		setAttribute(12, value);
	}

	public String getBorder() {
		return getAttribute(13);
	}
	public void setBorder(String value) {
		setAttribute(13, value);
	}

	public String getCellPadding() {
		return getAttribute(14);
	}
	public void setCellPadding(String value) {
		setAttribute(14, value);
	}

	public String getCellSpacing() {
		return getAttribute(15);
	}
	public void setCellSpacing(String value) {
		setAttribute(15, value);
	}

	public String getCh() {
		return getAttribute(16);
	}
	public void setCh(String value) {
		setAttribute(16, value);
	}

	public String getCharset() {
		// Charset uses slot 18 and chOff slot 17, not the order the names might suggest; keep each
		// getter and setter pair on the same number.
		return getAttribute(18);
	}
	public void setCharset(String value) {
		setAttribute(18, value);
	}

	public String getChOff() {
		return getAttribute(17);
	}
	public void setChOff(String value) {
		setAttribute(17, value);
	}

	public String getCite() {
		return getAttribute(20);
	}
	public void setCite(String value) {
		setAttribute(20, value);
	}

	public String getClear() {
		return getAttribute(23);
	}
	public void setClear(String value) {
		setAttribute(23, value);
	}

	public String getCode() {
		return getAttribute(24);
	}
	public void setCode(String value) {
		setAttribute(24, value);
	}

	public String getCodeBase() {
		return getAttribute(25);
	}
	public void setCodeBase(String value) {
		setAttribute(25, value);
	}

	public String getCodeType() {
		return getAttribute(26);
	}
	public void setCodeType(String value) {
		setAttribute(26, value);
	}

	@Override
	public String getColor() {
		return getAttribute(27);
	}
	@Override
	public void setColor(String value) {
		setAttribute(27, value);
	}

	public boolean getCompact() {
		// Flag attribute: presence alone means true, so any stored text, even an empty string,
		// reads as true.
		return getAttribute(30)!=null;
	}
	public void setCompact(boolean value) {
		// True stores the attribute name as its value; false passes null. The getter tests only
		// for non-null, so the stored text itself never matters. The other flag setters follow the
		// same pattern.
		setAttribute(30, value?"compact":null);
	}

	public String getContent() {
		return getAttribute(31);
	}
	public void setContent(String value) {
		setAttribute(31, value);
	}

	Object script_getContentDocument(DynEnv env) {
		// contentDocument has no attribute slot here; reads and writes go by name to the
		// superclass's dynamic lookup.
		return super.getDynamicValue("contentDocument", env);
	}
	int script_setContentDocument(Object value, DynEnv env) {
		return super.setDynamicValue("contentDocument", value, env);
	}

	public String getCoords() {
		return getAttribute(32);
	}
	public void setCoords(String value) {
		setAttribute(32, value);
	}

	public String getDateTime() {
		return getAttribute(34);
	}
	public void setDateTime(String value) {
		setAttribute(34, value);
	}

	public String getData() {
		return getAttribute(33);
	}
	public void setData(String value) {
		setAttribute(33, value);
	}

	public boolean getDeclare() {
		return getAttribute(35)!=null;
	}
	public void setDeclare(boolean value) {
		setAttribute(35, value?"declare":null);
	}

	public boolean getDefer() {
		return getAttribute(36)!=null;
	}
	public void setDefer(boolean value) {
		setAttribute(36, value?"defer":null);
	}

	public boolean getDisabled() {
		return getAttribute(38)!=null;
	}
	public void setDisabled(boolean value) {
		setAttribute(38, value?"disabled":null);
	}

	public String getEvent() {
		// Event uses slot 120, past width's 119; it is not next to the other slots.
		return getAttribute(120);
	}
	public void setEvent(String value) {
		setAttribute(120, value);
	}

	public String getFace() {
		return getAttribute(40);
	}
	public void setFace(String value) {
		setAttribute(40, value);
	}

	public String getFrame() {
		return getAttribute(42);
	}
	public void setFrame(String value) {
		setAttribute(42, value);
	}

	public String getFrameBorder() {
		return getAttribute(43);
	}
	public void setFrameBorder(String value) {
		setAttribute(43, value);
	}

	public String getHeight() {
		return getAttribute(45);
	}
	public void setHeight(String value) {
		setAttribute(45, value);
	}

	public String getHref() {
		// Unlike the other string getters, href is resolved against the document through
		// doc.resolveUrl. The setter stores the raw text, so reading back after setHref("a.html")
		// returns the resolved form, not "a.html".
		String t=getAttribute(46);
		if (t!=null)
			t=doc.resolveUrl(t);
		return t;
	}
	public void setHref(String value) {
		setAttribute(46, value);
	}

	public String getHreflang() {
		return getAttribute(47);
	}
	public void setHreflang(String value) {
		setAttribute(47, value);
	}

	public String getHspace() {
		return getAttribute(48);
	}
	public void setHspace(String value) {
		setAttribute(48, value);
	}

	public String getHtmlFor() {
		return getAttribute(41);
	}
	public void setHtmlFor(String value) {
		setAttribute(41, value);
	}

	public String getHttpEquiv() {
		return getAttribute(49);
	}
	public void setHttpEquiv(String value) {
		setAttribute(49, value);
	}

	public String getLabel() {
		return getAttribute(52);
	}
	public void setLabel(String value) {
		setAttribute(52, value);
	}

	public String getLink() {
		return getAttribute(55);
	}
	public void setLink(String value) {
		setAttribute(55, value);
	}

	public String getLongDesc() {
		return getAttribute(56);
	}
	public void setLongDesc(String value) {
		setAttribute(56, value);
	}

	public String getMarginHeight() {
		return getAttribute(57);
	}
	public void setMarginHeight(String value) {
		setAttribute(57, value);
	}

	public String getMarginWidth() {
		return getAttribute(58);
	}
	public void setMarginWidth(String value) {
		setAttribute(58, value);
	}

	public String getMedia() {
		return getAttribute(60);
	}
	public void setMedia(String value) {
		setAttribute(60, value);
	}

	@Override
	public String getName() {
		return getAttribute(63);
	}
	@Override
	public void setName(String value) {
		setAttribute(63, value);
	}

	public boolean getNoResize() {
		return getAttribute(65)!=null;
	}
	public void setNoResize(boolean value) {
		// The stored text "noResize" is never read back; getNoResize only checks that the
		// attribute is present.
		setAttribute(65, value?"noResize":null);
	}

	public boolean getNoShade() {
		return getAttribute(66)!=null;
	}
	public void setNoShade(boolean value) {
		setAttribute(66, value?"noShade":null);
	}

	public String getObject() {
		return getAttribute(68);
	}
	public void setObject(String value) {
		setAttribute(68, value);
	}

	public String getProfile() {
		return getAttribute(87);
	}
	public void setProfile(String value) {
		setAttribute(87, value);
	}

	public String getPrompt() {
		return getAttribute(88);
	}
	public void setPrompt(String value) {
		setAttribute(88, value);
	}

	public boolean getReadOnly() {
		return getAttribute(89)!=null;
	}
	public void setReadOnly(boolean readOnly) {
		// Stores the lowercase "readonly", while setNoResize and setNoShade store camel-case
		// names; getReadOnly tests only presence, so either form reads as true.
		setAttribute(89, readOnly?"readonly":null);
	}

	public String getRel() {
		return getAttribute(90);
	}
	public void setRel(String value) {
		setAttribute(90, value);
	}

	public String getRev() {
		return getAttribute(91);
	}
	public void setRev(String value) {
		setAttribute(91, value);
	}

	Object script_getRows(DynEnv env) {
		// Like contentDocument, rows is handled by the superclass under its script name, not
		// through an attribute slot.
		return super.getDynamicValue("rows", env);
	}
	int script_setRows(Object value, DynEnv env) {
		return super.setDynamicValue("rows", value, env);
	}

	public String getRules() {
		return getAttribute(94);
	}
	public void setRules(String value) {
		setAttribute(94, value);
	}

	public String getScheme() {
		return getAttribute(95);
	}
	public void setScheme(String value) {
		setAttribute(95, value);
	}

	public String getScrolling() {
		return getAttribute(97);
	}
	public void setScrolling(String value) {
		setAttribute(97, value);
	}

	public String getShape() {
		return getAttribute(99);
	}
	public void setShape(String value) {
		setAttribute(99, value);
	}

	public String getSize() {
		return getAttribute(100);
	}
	public void setSize(String value) {
		setAttribute(100, value);
	}

	public int getSpan() {
		// Default 1 and minimum 1: a missing span reads as 1, and a stored "0" also reads as 1.
		return parseAttribute(this, 101, 1, 1, Integer.MAX_VALUE);
	}
	public void setSpan(int value) {
		// Writes the number as decimal text with no clamping; the range is applied only when
		// reading. After setSpan(0), getSpan returns 1.
		setAttribute(101, Integer.toString(value));
	}

	public String getSrc() {
		return getAttribute(102);
	}
	public void setSrc(String value) {
		setAttribute(102, value);
	}

	public String getStandby() {
		return getAttribute(103);
	}
	public void setStandby(String value) {
		setAttribute(103, value);
	}

	public int getStart() {
		// Default 1 but minimum 0: a missing attribute reads as 1, while an explicit "0" reads as
		// 0. Other values are clamped only against MAX_VALUE.
		return parseAttribute(this, 104, 1, 0, Integer.MAX_VALUE);
	}
	public void setStart(int start) {
		setAttribute(104, Integer.toString(start));
	}

	public String getSummary() {
		return getAttribute(106);
	}
	public void setSummary(String value) {
		setAttribute(106, value);
	}

	public int getTabIndex() {
		// A missing attribute reads as 0, and values below 0 read as 0.
		return parseAttribute(this, 107, 0, 0, Integer.MAX_VALUE);
	}
	public void setTabIndex(int value) {
		// Stored unclamped like setSpan; getTabIndex applies its range on every read.
		setAttribute(107, Integer.toString(value));
	}

	public String getTarget() {
		return getAttribute(108);
	}
	public void setTarget(String value) {
		setAttribute(108, value);
	}

	public String getText() {
		return getAttribute(109);
	}
	public void setText(String value) {
		setAttribute(109, value);
	}

	public String getType() {
		return getAttribute(111);
	}
	public void setType(String value) {
		setAttribute(111, value);
	}

	public String getUseMap() {
		return getAttribute(112);
	}
	public void setUseMap(String value) {
		setAttribute(112, value);
	}

	public String getVAlign() {
		return getAttribute(113);
	}
	public void setVAlign(String value) {
		setAttribute(113, value);
	}

	public String getValue() {
		return getAttribute(114);
	}
	public void setValue(String value) {
		setAttribute(114, value);
	}

	public String getValueType() {
		return getAttribute(115);
	}
	public void setValueType(String value) {
		setAttribute(115, value);
	}

	public String getVersion() {
		return getAttribute(116);
	}
	public void setVersion(String value) {
		setAttribute(116, value);
	}

	public String getVLink() {
		return getAttribute(117);
	}
	public void setVLink(String value) {
		setAttribute(117, value);
	}

	public String getVspace() {
		return getAttribute(118);
	}
	public void setVspace(String value) {
		setAttribute(118, value);
	}

	public String getWidth() {
		return getAttribute(119);
	}
	public void setWidth(String value) {
		setAttribute(119, value);
	}

/************ constructor *******************************************/

	DefaultHTMLElement(DDocument doc, int id){
		// doc and id go to DElement unchanged; this class adds no state of its own at
		// construction.
		super(doc,id);
	}

/************ dynamic attributes mechanism **************************/
	@Override
	public Object getDynamicValue(String name, DynEnv env) {
		// Three-way dispatch on the id: negative wraps a method named by the string through
		// env.wrapMethod, positive reads one of the typed properties below, and zero hands the
		// name to the superclass. toDynamicId itself yields a Field_ id or 0.
		int id=toDynamicId(name);
		if (id<0)
			return env.wrapMethod(this,name);
		else if (id>0)
			return getDynamicValue(id, env);
		else
			return super.getDynamicValue(name, env);
	}

    @Override
    public int setDynamicValue(String name, Object v, DynEnv env) {
    	// Mirrors the getter's dispatch. A negative id returns 2 without writing, a known property
    	// goes to the typed setter switch, and anything else goes to the superclass and returns
    	// its code.
    	int id=toDynamicId(name);
    	if (id<0) return 2;
    	if (id>0) return setDynamicValue(id, v, env);
    	return super.setDynamicValue(name, v, env);
    }
	
	/**
	 * Converts each property to a script value. String properties return the stored string, or
	 * null when absent. Flags become Boolean constants, integer properties are wrapped by
	 * env.wrapInt, and form returns the element from getForm.
	 */
	private Object getDynamicValue(int id, DynEnv env) {
		switch(id) {
			case Field_align: return getAlign(); 
			case Field_aLink: return getALink();
			case Field_alt: return getAlt();
			case Field_accessKey: return getAccessKey();
			case Field_archive: return getArchive();
			case Field_background: return getBackground();
			case Field_bgColor: return getBgColor();
			case Field_border: return getBorder();
			case Field_cellPadding: return getCellPadding();
			case Field_cellSpacing: return getCellSpacing();
			case Field_ch: return getCh();
			case Field_charset: return getCharset();
			case Field_chOff: return getChOff();
			case Field_cite: return getCite();
			case Field_clear: return getClear();
			case Field_code: return getCode();
			case Field_codeBase: return getCodeBase();
			case Field_codeType: return getCodeType();
			case Field_color: return getColor();
			// Boxing to Boolean.TRUE or FALSE keeps flag properties boolean-typed for scripts, not
			// the string stored in the attribute.
			case Field_compact: return getCompact() ? Boolean.TRUE : Boolean.FALSE;
			case Field_content: return getContent();
			// Forwarded to the superclass by name, since no attribute slot backs it here.
			case Field_contentDocument: return script_getContentDocument(env);
			case Field_coords: return getCoords();
			case Field_dateTime: return getDateTime();
			case Field_data: return getData();
			case Field_declare: return getDeclare() ? Boolean.TRUE : Boolean.FALSE;
			case Field_defer: return getDefer() ? Boolean.TRUE : Boolean.FALSE;
			case Field_disabled: return getDisabled() ? Boolean.TRUE : Boolean.FALSE;
			case Field_event: return getEvent();
			case Field_face: return getFace();
			// Returns the HTMLFormElement object itself, or null when no form is found, not an
			// attribute string.
			case Field_form: return getForm();
			case Field_frame: return getFrame();
			case Field_frameBorder: return getFrameBorder();
			case Field_height: return getHeight();
			case Field_href: return getHref();
			case Field_hreflang: return getHreflang();
			case Field_hspace: return getHspace();
			case Field_htmlFor: return getHtmlFor();
			case Field_httpEquiv: return getHttpEquiv();
			case Field_label: return getLabel();
			case Field_link: return getLink();
			case Field_longDesc: return getLongDesc();
			case Field_marginHeight: return getMarginHeight();
			case Field_marginWidth: return getMarginWidth();
			case Field_media: return getMedia();
			case Field_name: return getName();
			case Field_noResize: return getNoResize() ? Boolean.TRUE : Boolean.FALSE;
			case Field_noShade: return getNoShade() ? Boolean.TRUE : Boolean.FALSE;
			case Field_object: return getObject();
			case Field_profile: return getProfile();
			case Field_prompt: return getPrompt();
			case Field_readOnly: return getReadOnly() ? Boolean.TRUE : Boolean.FALSE;
			case Field_rel: return getRel();
			case Field_rev: return getRev();
			case Field_rows: return script_getRows(env);
			case Field_rules: return getRules();
			case Field_scheme: return getScheme();
			case Field_scrolling: return getScrolling();
			case Field_shape: return getShape();
			case Field_size: return getSize();
			// Parsed and clamped through getSpan, then wrapped by the environment; the same path
			// applies to start and tabIndex.
			case Field_span: return env.wrapInt(getSpan());
			case Field_src: return getSrc();
			case Field_standby: return getStandby();
			case Field_start: return env.wrapInt(getStart());
			case Field_summary: return getSummary();
			case Field_tabIndex: return env.wrapInt(getTabIndex());
			case Field_target: return getTarget();
			case Field_text: return getText();
			case Field_type: return getType();
			case Field_useMap: return getUseMap();
			case Field_vAlign: return getVAlign();
			case Field_value: return getValue();
			case Field_valueType: return getValueType();
			case Field_version: return getVersion();
			case Field_vLink: return getVLink();
			case Field_vspace: return getVspace();
			case Field_width: return getWidth();
		}
		// Reached only for an id that none of the cases above cover.
		return null;
	}

	/**
	 * Converts the script value by the property's type: env.toStr for string slots, env.toBoolean
	 * for flags, and env.toInt for span, start and tabIndex. Returns 1 after any typed setter
	 * runs.
	 */
	private int setDynamicValue(int id, Object v, DynEnv env) {
		switch(id) {
			case Field_align: setAlign(env.toStr(v)); return 1;
			case Field_aLink: setALink(env.toStr(v)); return 1;
			case Field_alt: setAlt(env.toStr(v)); return 1;
			case Field_accessKey: setAccessKey(env.toStr(v)); return 1;
			case Field_archive: setArchive(env.toStr(v)); return 1;
			case Field_background: setBackground(env.toStr(v)); return 1;
			case Field_bgColor: setBgColor(env.toStr(v)); return 1;
			case Field_border: setBorder(env.toStr(v)); return 1;
			case Field_cellPadding: setCellPadding(env.toStr(v)); return 1;
			case Field_cellSpacing: setCellSpacing(env.toStr(v)); return 1;
			case Field_ch: setCh(env.toStr(v)); return 1;
			case Field_charset: setCharset(env.toStr(v)); return 1;
			case Field_chOff: setChOff(env.toStr(v)); return 1;
			case Field_cite: setCite(env.toStr(v)); return 1;
			case Field_clear: setClear(env.toStr(v)); return 1;
			case Field_code: setCode(env.toStr(v)); return 1;
			case Field_codeBase: setCodeBase(env.toStr(v)); return 1;
			case Field_codeType: setCodeType(env.toStr(v)); return 1;
			case Field_color: setColor(env.toStr(v)); return 1;
			// A boolean false from the script removes the flag through setCompact(false), while
			// true stores it.
			case Field_compact: setCompact(env.toBoolean(v)); return 1;
			case Field_content: setContent(env.toStr(v)); return 1;
			// Passes on the superclass's own result code, unlike form and rows, which return 1
			// whatever their helper returns.
			case Field_contentDocument: return script_setContentDocument(v, env);
			case Field_coords: setCoords(env.toStr(v)); return 1;
			case Field_dateTime: setDateTime(env.toStr(v)); return 1;
			case Field_data: setData(env.toStr(v)); return 1;
			case Field_declare: setDeclare(env.toBoolean(v)); return 1;
			case Field_defer: setDefer(env.toBoolean(v)); return 1;
			case Field_disabled: setDisabled(env.toBoolean(v)); return 1;
			case Field_event: setEvent(env.toStr(v)); return 1;
			case Field_face: setFace(env.toStr(v)); return 1;
			// script_setForm's result is discarded and 1 is returned; hackForm is not changed
			// here, so getForm still follows its own rules.
			case Field_form: script_setForm(v, env); return 1;
			case Field_frame: setFrame(env.toStr(v)); return 1;
			case Field_frameBorder: setFrameBorder(env.toStr(v)); return 1;
			case Field_height: setHeight(env.toStr(v)); return 1;
			case Field_href: setHref(env.toStr(v)); return 1;
			case Field_hreflang: setHreflang(env.toStr(v)); return 1;
			case Field_hspace: setHspace(env.toStr(v)); return 1;
			case Field_htmlFor: setHtmlFor(env.toStr(v)); return 1;
			case Field_httpEquiv: setHttpEquiv(env.toStr(v)); return 1;
			case Field_label: setLabel(env.toStr(v)); return 1;
			case Field_link: setLink(env.toStr(v)); return 1;
			case Field_longDesc: setLongDesc(env.toStr(v)); return 1;
			case Field_marginHeight: setMarginHeight(env.toStr(v)); return 1;
			case Field_marginWidth: setMarginWidth(env.toStr(v)); return 1;
			case Field_media: setMedia(env.toStr(v)); return 1;
			case Field_name: setName(env.toStr(v)); return 1;
			case Field_noResize: setNoResize(env.toBoolean(v)); return 1;
			case Field_noShade: setNoShade(env.toBoolean(v)); return 1;
			case Field_object: setObject(env.toStr(v)); return 1;
			case Field_profile: setProfile(env.toStr(v)); return 1;
			case Field_prompt: setPrompt(env.toStr(v)); return 1;
			case Field_readOnly: setReadOnly(env.toBoolean(v)); return 1;
			case Field_rel: setRel(env.toStr(v)); return 1;
			case Field_rev: setRev(env.toStr(v)); return 1;
			case Field_rows: script_setRows(v, env); return 1;
			case Field_rules: setRules(env.toStr(v)); return 1;
			case Field_scheme: setScheme(env.toStr(v)); return 1;
			case Field_scrolling: setScrolling(env.toStr(v)); return 1;
			case Field_shape: setShape(env.toStr(v)); return 1;
			case Field_size: setSize(env.toStr(v)); return 1;
			// The converted integer is stored without clamping; getSpan applies its minimum of 1
			// on the next read.
			case Field_span: setSpan(env.toInt(v)); return 1;
			case Field_src: setSrc(env.toStr(v)); return 1;
			case Field_standby: setStandby(env.toStr(v)); return 1;
			case Field_start: setStart(env.toInt(v)); return 1;
			case Field_summary: setSummary(env.toStr(v)); return 1;
			case Field_tabIndex: setTabIndex(env.toInt(v)); return 1;
			case Field_target: setTarget(env.toStr(v)); return 1;
			case Field_text: setText(env.toStr(v)); return 1;
			case Field_type: setType(env.toStr(v)); return 1;
			case Field_useMap: setUseMap(env.toStr(v)); return 1;
			case Field_vAlign: setVAlign(env.toStr(v)); return 1;
			case Field_value: setValue(env.toStr(v)); return 1;
			case Field_valueType: setValueType(env.toStr(v)); return 1;
			case Field_version: setVersion(env.toStr(v)); return 1;
			case Field_vLink: setVLink(env.toStr(v)); return 1;
			case Field_vspace:setVspace(env.toStr(v)); return 1;
			case Field_width: setWidth(env.toStr(v)); return 1;
		}
		// 2 is the code for an id with no case, the same value returned for negative ids in the
		// name-based setter.
		return 2;
	}

	/**
	 * Maps a script name to its Field_ id in two steps. The switches only pick one candidate name
	 * from the string's length and a few characters, then the check at the end confirms an exact,
	 * case-sensitive match. So the switches only have to tell known names apart and never reject
	 * unknown ones themselves. Each of the 77 names is reachable. To add a name, choose a
	 * character position that separates it from the other names of the same length.
	 */
	private static int toDynamicId(String s) {
		// Stays 0 unless a candidate is found, and 0 is what tells the callers to defer to the
		// superclass.
		int id=0;
		String guess=null;
		// A null name throws NullPointerException here. Each charAt index below is smaller than
		// its case's length, so no index check is needed.
		switch(s.length()){
			case 15: guess="contentDocument"; id=Field_contentDocument;break;
			case 12: guess="marginHeight"; id=Field_marginHeight;break;
			case  2: guess="ch"; id=Field_ch;break;
			// Among the eleven-letter names, index 4 alone tells them apart: cellPadding has 'P',
			// cellSpacing 'S', frameBorder 'e' and marginWidth 'i'.
			case 11: switch(s.charAt(4)){
				case 'P': guess="cellPadding"; id=Field_cellPadding;break;
				case 'S': guess="cellSpacing"; id=Field_cellSpacing;break;
				case 'e': guess="frameBorder"; id=Field_frameBorder;break;
				case 'i': guess="marginWidth"; id=Field_marginWidth;break;
				}break;
			case 10: guess="background"; id=Field_background;break;
			case  9: switch(s.charAt(0)){
				case 'a': guess="accessKey"; id=Field_accessKey;break;
				case 'h': guess="httpEquiv"; id=Field_httpEquiv;break;
				case 's': guess="scrolling"; id=Field_scrolling;break;
				case 'v': guess="valueType"; id=Field_valueType;break;
				}break;
			// Index 2 separates the eight-letter names except codeBase and codeType, which share
			// 'd' there and are split by index 4 ('B' or 'T').
			case  8: switch(s.charAt(2)){
				case 'R': guess="noResize"; id=Field_noResize;break;
				case 'a': guess="readOnly"; id=Field_readOnly;break;
				case 'b': guess="tabIndex"; id=Field_tabIndex;break;
				case 'd': switch(s.charAt(4)){
					case 'B': guess="codeBase"; id=Field_codeBase;break;
					case 'T': guess="codeType"; id=Field_codeType;break;
					}break;
				case 'e': guess="hreflang"; id=Field_hreflang;break;
				case 'n': guess="longDesc"; id=Field_longDesc;break;
				case 's': guess="disabled"; id=Field_disabled;break;
				case 't': guess="dateTime"; id=Field_dateTime;break;
				}break;
			// Index 3 splits the seven-letter names. archive and noShade both have 'h', and
			// declare and htmlFor both have 'l', so those pairs are then split by their first
			// letter.
			case  7: switch(s.charAt(3)){
				case 'f': guess="profile"; id=Field_profile;break;
				case 'h': switch(s.charAt(0)){
					case 'a': guess="archive"; id=Field_archive;break;
					case 'n': guess="noShade"; id=Field_noShade;break;
					}break;
				case 'l': switch(s.charAt(0)){
					case 'd': guess="declare"; id=Field_declare;break;
					case 'h': guess="htmlFor"; id=Field_htmlFor;break;
					}break;
				case 'm': guess="summary"; id=Field_summary;break;
				case 'n': guess="standby"; id=Field_standby;break;
				case 'o': guess="bgColor"; id=Field_bgColor;break;
				case 'p': guess="compact"; id=Field_compact;break;
				case 'r': guess="charset"; id=Field_charset;break;
				case 's': guess="version"; id=Field_version;break;
				case 't': guess="content"; id=Field_content;break;
				}break;
			// The first letter mostly decides for six-letter names; hspace and height, and vspace
			// and vAlign, share a first letter and are split by index 5.
			case  6: switch(s.charAt(0)){
				case 'b': guess="border"; id=Field_border;break;
				case 'c': guess="coords"; id=Field_coords;break;
				case 'h': switch(s.charAt(5)){
					case 'e': guess="hspace"; id=Field_hspace;break;
					case 't': guess="height"; id=Field_height;break;
					}break;
				case 'o': guess="object"; id=Field_object;break;
				case 'p': guess="prompt"; id=Field_prompt;break;
				case 's': guess="scheme"; id=Field_scheme;break;
				case 't': guess="target"; id=Field_target;break;
				case 'u': guess="useMap"; id=Field_useMap;break;
				case 'v': switch(s.charAt(5)){
					case 'e': guess="vspace"; id=Field_vspace;break;
					case 'n': guess="vAlign"; id=Field_vAlign;break;
					}break;
				}break;
			// Trace: "width" has length 5 and 't' at index 3, so the candidate is "width" and the
			// result is 77. "wixth" reaches the same candidate but fails the final equality and
			// returns 0. "widTh" has 'T' at index 3, matches no case, and returns 0.
			case  5: switch(s.charAt(3)){
				case 'a': guess="clear"; id=Field_clear;break;
				case 'e': switch(s.charAt(0)){
					case 'd': guess="defer"; id=Field_defer;break;
					case 'l': guess="label"; id=Field_label;break;
					case 'r': guess="rules"; id=Field_rules;break;
					}break;
				case 'f': guess="chOff"; id=Field_chOff;break;
				case 'g': guess="align"; id=Field_align;break;
				case 'i': guess="media"; id=Field_media;break;
				case 'm': guess="frame"; id=Field_frame;break;
				case 'n': switch(s.charAt(0)){
					case 'a': guess="aLink"; id=Field_aLink;break;
					case 'e': guess="event"; id=Field_event;break;
					case 'v': guess="vLink"; id=Field_vLink;break;
					}break;
				case 'o': guess="color"; id=Field_color;break;
				case 'p': guess="shape"; id=Field_shape;break;
				case 'r': guess="start"; id=Field_start;break;
				case 't': guess="width"; id=Field_width;break;
				case 'u': guess="value"; id=Field_value;break;
				}break;
			// Index 2 separates the four-letter names except cite and data, which both have 't'
			// there and are split by first letter.
			case  4: switch(s.charAt(2)){
				case 'a': guess="span"; id=Field_span;break;
				case 'c': guess="face"; id=Field_face;break;
				case 'd': guess="code"; id=Field_code;break;
				case 'e': guess="href"; id=Field_href;break;
				case 'm': guess="name"; id=Field_name;break;
				case 'n': guess="link"; id=Field_link;break;
				case 'p': guess="type"; id=Field_type;break;
				case 'r': guess="form"; id=Field_form;break;
				case 't': switch(s.charAt(0)){
					case 'c': guess="cite"; id=Field_cite;break;
					case 'd': guess="data"; id=Field_data;break;
					}break;
				case 'w': guess="rows"; id=Field_rows;break;
				case 'x': guess="text"; id=Field_text;break;
				case 'z': guess="size"; id=Field_size;break;
				}break;
			// For three-letter names the last character is enough: 'c' src, 'l' rel, 't' alt, 'v'
			// rev.
			case  3: switch(s.charAt(2)){
				case 'c': guess="src"; id=Field_src;break;
				case 'l': guess="rel"; id=Field_rel;break;
				case 't': guess="alt"; id=Field_alt;break;
				case 'v': guess="rev"; id=Field_rev;break;
				}break;
		}
		// A candidate alone proves nothing, since any string of the right length with matching
		// test characters gets one. The identity test is a quick path when the caller passes the
		// same String instance; otherwise equals compares every character.
		if (guess!=null && (guess==s || guess.equals(s)))
			return id;
		else
			return 0;
	}
}
