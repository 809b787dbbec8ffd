/*
 * Builds weight-ordered linked lists of style rules for one document and medium, keyed by tag id
 * or by class name, and then turns each element into a layout box. For each element it merges the
 * lists that could match, applies the matched declaration blocks in ascending weight order, and
 * attaches the box to its parent, to a positioned-box registry or behind a float placeholder.
 * build() fills the lists from user-agent, user and author sheets and splices in a proxy rule that
 * marks where presentation attributes apply; createCSSBox depends on those lists. The blocks and
 * pseudo_value arrays and the pending counter vectors are scratch state that makeStyleBlocks,
 * makeInlineStyle and createCSSBox share for one element at a time. Before and after content is
 * parsed from the content string into typed tokens. A per-StormBase helper decides whether
 * high-contrast colours override the computed styles.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.Defs;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Timer;
import javax.swing.UIManager;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.stylesheets.StyleSheetList;

class CSSMatcher
{
	/**
	 * Medium name checked against each sheet's media list and each media rule's media list;
	 * anything that does not work with it contributes no rules.
	 */
	private String media;
	private DDocument doc;
	private StormData sdata;
	/**
	 * Indexed by the key from getSelectorKey. Slot 0 holds universal rules and the presentation
	 * proxy, and other slots hold the rules keyed to that tag id. Each slot is a list chained
	 * through _next in ascending selector weight, with equal weights kept in insertion order.
	 */
	private DCSSRule[] curSelectors;
	/**
	 * Only universal rules whose selector yields a class key are stored here instead of in slot 0;
	 * each list is ordered the same way as curSelectors.
	 */
	private Hashtable universalSelectorsByClass;		// class name -> stylerule
	/**
	 * Declaration lists of the rules matched for the current element, in application order;
	 * pseudo_value holds the matching selector's pseudo bits at the same index, and appendBlock
	 * grows both arrays together.
	 */
	private CSSDecl[] blocks = new CSSDecl[50];
	private byte[] pseudo_value = new byte[50];	// point to pseudo value of the block.
	/**
	 * Count of valid entries in blocks; makeStyleBlocks resets it to zero, so only one element's
	 * blocks are held at a time.
	 */
	private int numBlocks = 0;
	private DCSSRule htmlProxy;
	/**
	 * Counter vectors picked up from declarations while a box is built; checkCounters applies and
	 * clears them, and a later declaration of the same kind replaces an earlier one.
	 */
	private Vector countersToInc = null;
	private Vector countersToReset = null;

	CSSMatcher(String media, StormData sdata, DDocument doc)
	{
		this.media = media;
		this.sdata = sdata;
		this.doc = doc;
		//  build proxy, always has weight of 20000
		htmlProxy = new DCSSRule((short)1, null, null);
		htmlProxy.sel = new Selector();
		htmlProxy.sel.weight = 20000;
		htmlProxy.sel.addSimpleSelector(new SimpleSelector(sdata.names, 0));
		htmlProxy.decl = doc.getDom().createDStyleDeclaration(htmlProxy, null);
		// Declaration id 1000 is the marker createCSSBox answers by calling HtmlToCss.apply, so
		// presentation attributes take effect at the proxy's place in the cascade.
		htmlProxy.decl.firstDecl = new CSSDecl(1000, 0, null);
		ice.storm.StormBase stormBase = doc.getPilot().getStorm();
		// A second matcher for the same StormBase reuses the cached instance and its toolkit
		// listener instead of registering another.
		_highContrastPropertySupport = (HighContrastPropertySupport)_highContrastSupportCache.get(stormBase);
		if (_highContrastPropertySupport == null) 
		{
			_highContrastPropertySupport = new HighContrastPropertySupport(stormBase, Toolkit.getDefaultToolkit());
			_highContrastSupportCache.put(stormBase, _highContrastPropertySupport);
		}
		// Runs last, because build relies on sdata, doc and htmlProxy being set.
		build();
	}

	/**
	 * Can be called again to rebuild every list from scratch for the current sheets and medium.
	 */
	final void build()
	{
		// The proxy is re-linked on every build; clearing _next keeps it from pulling in the
		// previous build's list, and clearing firstDecl.next keeps its declaration chain to the
		// one marker.
		htmlProxy._next = null;
		htmlProxy.decl.firstDecl.next = null;
		// Array size is the tag count, so build_rlist drops any selector key at or beyond it.
		curSelectors = new DCSSRule[sdata.names.getNumTags()];
		universalSelectorsByClass = new Hashtable();
		DStyleSheet ss;
		// Sheets are added by origin: user agent at weight offset 0, user at 10000, then the
		// proxy, then author sheets at 20000; ties in a list keep this order.
		ss = CSSManager.getUaStyle(doc);

		if (ss != null)
		{
			build_ss(ss, 0);
		}

		ss = CSSManager.getUserStyle(sdata);

		if (ss != null)
		{
			build_ss(ss, 10000);
		}

		// Must come before the author sheets so that author rules of equal weight, added later,
		// land after the proxy and override presentation attributes.
		insertHtmlProxyStyle();
		StyleSheetList list = doc.getStyleSheets();

		for (int i = 0; i < list.getLength(); i++)
		{
			ss = (DStyleSheet)list.item(i);
			build_ss(ss, 20000);
		}
	}

	/**
	 * Sorted insertion into slot 0. The proxy becomes the head if the list is empty or its weight
	 * is strictly below the head's; otherwise it goes after the last entry whose weight does not
	 * exceed its own. Example: weights 0, 10005, 30000 place it between 10005 and 30000.
	 */
	private final void insertHtmlProxyStyle()
	{
		DCSSRule r = htmlProxy;
		Selector s = htmlProxy.sel;

		int key = 0;

		DCSSRule t = curSelectors[0];

		if ((t == null) || (s.weight < t.sel.weight))
		{
			curSelectors[key] = r;
			r._next = t;
		}
		else
		{
			while( (t._next != null) && (t._next.sel.weight <= s.weight) )
			{
				t = t._next;
			}
			r._next = t._next;
			t._next = r;
		}
	}

	private final void build_ss(DStyleSheet ss, int origin)
	{
		// origin: 0 - user agent, 10000 - user, 20000 - author

		if (ss.getDisabled())
		{
			return;
		}

		// A media mismatch drops the whole sheet, including its imported sheets.
		if (!ss.mediaList.worksWith(media))
		{
			return;
		}

		build_rlist(ss.getCssRules(), origin);
	}

	/**
	 * Walks one rule list in order; imported sheets and matching media rules recurse with the same
	 * origin offset.
	 */
	private final void build_rlist(CSSRuleList rules, int origin)
	{
		for (int i = 0; i < rules.getLength(); i++)
		{
			DCSSRule r = (DCSSRule)rules.item(i);

			switch (r.getType())
			{

				case CSSRule.STYLE_RULE:
				{
					// User-agent rules are wrapped in a new DCSSRule that shares the selector and
					// declaration but has its own _next, so linking it into these lists leaves the
					// sheet's rule object unlinked.
					if (origin == 0)
					{ // user agent style
						DCSSRule r1 = new DCSSRule((short)1, null, null);
						r1.sel = r.sel;
						r1.decl = r.decl;
						r = r1;
					}

					Selector s = r.sel;

					// Only weights under 10000 are raised, so a selector lifted by an earlier
					// build keeps its weight instead of gaining the offset again. Example: a user
					// rule of weight 12 becomes 10012, and the next build leaves 10012 as it is.
					if (s.weight < 10000 && origin > 0)
					{
						s.weight += origin;
					}

					// A key outside curSelectors puts the rule in no list at all.
					int key = s.getSelectorKey();

					// If the class ends with a substring i.e. "a the class selector", e.g. "a#name",
					// then we will associate the rule with a general a DCSS rule.
					// Similarly, if it ends with a ".class" i.e a class selector,
					// then we will associate the rule with the class name

					if (key >= 0 && key < curSelectors.length)
					{
						// optimization -- only look at universal class if the last rule
						// is a universal rule
						if (key == 0)
						{
							// check for .class field
							String cn = s.getUniversalClassKey();

							// A universal rule with a class key goes only into that class's list;
							// the break below leaves the switch, so the rule is not also linked
							// into slot 0.
							if (cn != null)
							{
								DCSSRule t = (DCSSRule)universalSelectorsByClass.get(cn);

								// Same sorted insertion as insertHtmlProxyStyle, applied to the
								// class's own list.
								if ((t == null) || (s.weight < t.sel.weight))
								{
									universalSelectorsByClass.put(cn, r);
									r._next = t;
								}
								else
								{
									while( (t._next != null) && (t._next.sel.weight <= s.weight) )
									{
										t = t._next;
									}
									r._next = t._next;
									t._next = r;
								}

								break;
							}
						}

						// Sorted insertion into the rule's key slot; equal weights go after
						// existing entries, so later rules win ties.
						DCSSRule t = curSelectors[key];

						if ((t == null) || (s.weight < t.sel.weight))
						{
							curSelectors[key] = r;
							r._next = t;
						}
						else
						{
							while( (t._next != null) && (t._next.sel.weight <= s.weight) )
							{
								t = t._next;
							}
							r._next = t._next;
							t._next = r;
						}
					}
					break;
				}

				case CSSRule.IMPORT_RULE:
				{
					// An import whose sheet is not present adds nothing.
					if (r.importedStyleSheet != null)
					{
						build_ss(r.importedStyleSheet, origin);
					}
					break;
				}

				case CSSRule.MEDIA_RULE:
				{
					if (r.mediaList.worksWith(media))
					{
						build_rlist(r.ruleList, origin);
					}

					break;
				}

				// Any other rule type contributes no rules.
				default:
					break;
			}
		}
	}

	/**
	 * Gathers the matched blocks and the inline style, then applies the plain blocks (pseudo value
	 * 0) on top of the parent's attributes. It adjusts borders, colours, display and position,
	 * picks the box class and attaches the box, then builds before and after content and the
	 * dynamic style variants. Returns null when display is 8.
	 */
	CSSBox createCSSBox(DElement e, CSSBox parentBox, CSSLayout cssLayout)
	{
		byte pseudo = makeStyleBlocks(e);
		makeInlineStyle(e);
		// Bits 1, 2 and 4 of pseudo select the three dynamic variants; bits 8 and 16 request
		// before and after content.
		byte dynamic = (byte)(pseudo & 7);
		CSSBox box = null;
		CSSAttribs css; // the styles that apply to the CSSBox we're creating
		CSSAttribs parentCss = null; // the styles that apply to the parent CSSBox of the one we're creating

		if (parentBox != null)
		{
			parentCss = parentBox.css;
			css = new CSSAttribs(sdata, parentCss);

			// An element with no dynamic rules of its own takes the parent box's bits, so its
			// dynamic variants are computed too.
			if ( (parentBox.dynamic > 0) && (dynamic == 0) )
			{
				dynamic = parentBox.dynamic;
				pseudo |= dynamic;
			}
		}
		else
		{
			// With no parent box the attributes start from the layout zoom, and misc bit 1 flags
			// the document element.
			css = new CSSAttribs(sdata, cssLayout.zoom);

			if (e == cssLayout.doc.getDocumentElement())
			{
				css.misc |= 1;
			}
		}

		int font_size = css.font_size;

		int i;

		// Font size is settled first over all plain blocks, so css.font_size holds its final value
		// before any other declaration is applied in the next pass, whatever the declaration
		// order; the last id 46 declaration wins.
		for (i = 0; i < numBlocks; i++)
		{
			if (pseudo_value[i] != 0)
			{
				continue;
			}

			CSSDecl d = blocks[i];

			while (d != null)
			{
				if (d.id == 46)
				{
					font_size = CSSLookup.computeFontSize(sdata, d, css, cssLayout.zoom);
				}

				d = d.next;
			}
		}

		css.font_size = font_size;

		// Blocks with any pseudo bit are skipped here; they are applied only to the copies made
		// for generated content and dynamic variants below.
		for (i = 0; i < numBlocks; i++)
		{
			if (pseudo_value[i] != 0)
			{
				continue;
			}

			CSSDecl d = blocks[i];

			while (d != null)
			{
				// Declarations with id 36 or 35 and type -13 carry a counter Vector and are kept
				// for checkCounters rather than applied to css.
				if (d.id == 36)
				{
					if (d.type == -13)
					{
						countersToReset = (Vector)d.value;
					}
				}
				else if (d.id == 35)
				{
					if (d.type == -13)
					{
						countersToInc = (Vector)d.value;
					}
				}
				else if (d.id == 1000)
				{
					// if the style sheet has an associated presentation
					// attribute, put it in as the highest priority (after the inline style)
					HtmlToCss.apply(e, css, parentBox, cssLayout.zoom);
				}
				else
				{
					CSSLookup.apply(css, d, cssLayout.zoom, parentCss);
				}

				d = d.next;
			}
		}

		// Runs once after all plain blocks, so only the last reset vector and the last increment
		// vector seen take effect.
		checkCounters(e, cssLayout);

		// A border with positive width but style 8 gets width 0; each of the four sides is handled
		// the same way.
		if ( (css.border_top_width > 0) && (css.border_top_style == 8) )
		{
			css.border_top_width = 0;
		}

		if ( (css.border_left_width > 0) && (css.border_left_style == 8) )
		{
			css.border_left_width = 0;
		}

		if ( (css.border_right_width > 0) && (css.border_right_style == 8) )
		{
			css.border_right_width = 0;
		}

		if ( (css.border_bottom_width > 0) && (css.border_bottom_style == 8) )
		{
			css.border_bottom_width = 0;
		}

		checkOutline(css, cssLayout);

		// When backgrounds are not printed, white text becomes black. Example: a colour built as
		// new Color(255, 255, 255) is not the Color.black object but equals Color.white, so it is
		// replaced.
		if ( (css.color != Color.black) && !(cssLayout.getPrintBack()) && Color.white.equals(css.color) )
		{
			css.color = Color.black;
		}

		// For display values other than 41 and 46, the document element is forced to 41. An
		// element with name id 79 shown as 40 becomes 47, which the switch below builds as a
		// TableBox.
		if ( (css.display != 41) && (css.display != 46))
		{
			if (e == cssLayout.doc.getDocumentElement())
			{
				css.display = 41;
			}
			else
			{
				if (e.getNameId() == 79 && css.display == 40)
				{
					css.display = 47;
				}
			}
		}

		boolean tableReq = false;

		// With viewNoframes set, elements with name id 58 or 34 are forced to display 41.
		if (ThePilot.viewNoframes)
		{
			if ( (58 == e.getNameId()) || (34 == e.getNameId()) )
			{
				css.display = 41;
			}
		}

		// implement bi-directionality
		if (css.directionFlag == 1)
		{
			// directionFlag 1 maps text_align 15 and 130 to 3 and swaps left and right margins and
			// paddings; flag 2 swaps them only when text_align is 3, which it then changes to 1.
			if (css.text_align == 15)
			{
				css.text_align = 3;
			}
			else if (css.text_align == 130)
			{
				css.text_align = 3;
			}

			// switch paddings and margins
			int tmp = css.margin_left;
			css.margin_left = css.margin_right;
			css.margin_right = tmp;

			tmp = css.padding_left;
			css.padding_left = css.padding_right;
			css.padding_right = tmp;
		}
		else if (css.directionFlag == 2 && css.text_align == 3)
		{
			css.text_align = 1;

			// switch paddings and margins
			int tmp = css.margin_right;
			css.margin_right = css.margin_left;
			css.margin_left = tmp;

			tmp = css.padding_right;
			css.padding_right = css.padding_left;
			css.padding_left = tmp;
		}

		// a positioned body element, and an absolute or fixed element without a parent box, are
		// laid out as static
		if ( ( (css.position == 6) ||
			   (css.position == 126) ||
			   (css.position == 125) ) &&
			 ((e.getNameId() == 87) || ((parentBox == null) && (css.position != 125)))
		   )
		{
			// This rewrite also guarantees that positions 126 and 6 reach the PositionedBox
			// constructors below only when parentBox is non-null, since they call
			// parentBox.getLast().
			css.position = 124;
		}
		// High contrast overrides background and text colours after the whole cascade.
		// Look-and-feel colours are used only when the mode follows the desktop property, and any
		// Throwable while reading them falls back to white on black. Anchors get one colour when
		// visited and another when not.
		if ( _highContrastPropertySupport.isHighContrastEnabled() )
		{
			Color highContrastTextColor = Color.white;
			Color highContrastBackground = Color.black;
			if ( _highContrastPropertySupport.useLookAndFeelColors() )
			{
				try
				{
					highContrastTextColor = (Color)UIManager.get("EditorPane.foreground");
					highContrastBackground = (Color)UIManager.get("EditorPane.background");
				}
				catch (Throwable t)
				{
					highContrastTextColor = Color.white;
					highContrastBackground = Color.black;
				}
			}
			css.background_color = highContrastBackground;
			css.background_image = null;
			css.background_image_url = null;
			if (e instanceof DAnchorElement)
			{
				DAnchorElement ae = (DAnchorElement)e;
				if (ae.getVisited())
				{ // purple
					css.color = new Color(0x800080);
				}
				else
				{ // blue
					css.color = Color.blue;
				}
			}
			else
			{
				css.color = highContrastTextColor;
			}
		}

		// Display 8 builds no box at all; counters have already been applied by this point.
		switch (css.display)
		{

			case 8:
				box = null;

				return null;

			// Positioned values 126 and 6 clear floats and hand the parent's last child to the
			// PositionedBox.
			case 41:
				if ((css.position == 126) || (css.position == 6))
				{
					css.do_floats = 0;
					box = new PositionedBox(e, css, cssLayout, dynamic, parentBox.getLast());
				}
				else
				{
					box = new BlockBox(e, css, cssLayout, dynamic);
				}
				break;

			case 46:
			case 47:
				box = new TableBox(e, css, cssLayout);
				break;

			// Table parts set tableReq so that, when they are added to a BlockBox parent, an
			// anonymous TableBox is placed around them.
			case 48:
			case 49:
			case 50:
				box = new TableRowGroupBox(e, css, cssLayout);
				tableReq = true;
				break;
			case 51:
				box = new TableRowBox(e, css, cssLayout);
				tableReq = true;
				break;

			case 52:
				box = new TableColBox(e, css, cssLayout, true);
				tableReq = true;
				break;

			case 53:
				box = new TableColBox(e, css, cssLayout, false);
				tableReq = true;
				break;

			case 54:
				box = new TableCellBox(e, css, cssLayout);
				tableReq = true;
				break;

			case 55:
				box = new TableCellBox(e, css, cssLayout);
				tableReq = true;
				break;

			default:
			{
				if ((css.position == 126) || (css.position == 6))
				{
					css.do_floats = 0;
					box = new PositionedBox(e, css, cssLayout, dynamic, parentBox.getLast());
				}
				else if (( css.do_floats & 3) != 0)
				{
					box = new BlockBox(e, css, cssLayout, dynamic);
				}
				else if ( e.tagId == 15 )
				{
					box = new ButtonBox(e, css, cssLayout, dynamic);
				}
				else
				{
					box = new InlineBox(e, css, cssLayout, dynamic);
				}

				break;
			}
		}

		// Attachment: 126 goes to addAbsoluteBox, floated boxes appear in the parent only through
		// a FloatBox placeholder, 124 and 125 are added as children, and 6 goes to addFixedBox.
		if (css.position == 126)
		{
			cssLayout.addAbsoluteBox(box, parentBox);
		}
		else if ((css.do_floats & 3) != 0)
		{
			CSSBox floatPlaceholder = new FloatBox(e, box);

			if (parentBox != null)
			{
				// addChild returns the box used as the new parent reference; addRelativeBox below
				// receives that value.
				parentBox = parentBox.addChild(floatPlaceholder);
			}
		}
		else if ((css.position == 124) || (css.position == 125))
		{
			if (parentBox != null)
			{
				if (tableReq && parentBox instanceof BlockBox)
				{
					// The anonymous table has no element and copies the current attributes with
					// display 46; the table part is then added inside it.
					CSSAttribs a = new CSSAttribs(sdata, css);
					a.display = 46;
					TableBox tb = new TableBox(null, a, cssLayout);

					parentBox.addChild(tb);
					parentBox = tb.addChild(box);
				}
				else
				{
					parentBox = parentBox.addChild(box);
				}
			}
		}
		else if (css.position == 6)
		{
			cssLayout.addFixedBox(box);
		}

		// Position 125 is both added as a child above and registered here.
		if (css.position == 125)
		{
			cssLayout.addRelativeBox(box, parentBox);
		}

		int listStyle = 0;
		CSSBox nodeToAdd = null;
		String stemp;

		// Bit 8: the before-content attributes start as a copy of css, then every block with bit 8
		// is applied. An id 34 declaration of type -1 supplies the content string, and counter
		// declarations are collected as in the plain pass.
		if ((pseudo & 8) != 0)
		{
			String content = null;
			CSSAttribs c = new CSSAttribs(sdata, css);

			for (i = 0; i < numBlocks; i++)
			{
				if ((pseudo_value[i] & 8) == 0)
				{
					continue;
				}

				CSSDecl d = blocks[i];

				while (d != null)
				{
					if (d.id == 36)
					{
						if (d.type == -13)
						{
							countersToReset = (Vector)d.value;
						}
					}
					else if (d.id == 35)
					{
						if (d.type == -13)
						{
							countersToInc = (Vector)d.value;
						}
					}
					else if (d.id == 34)
					{
						if (d.type == -1)
						{
							content = (String)d.value;
						}
					}
					else
					{
						CSSLookup.apply(c, d, cssLayout.zoom, parentCss);
					}

					d = d.next;
				}

			}

			// Counters from before-content rules are applied before the tokens are built, so
			// counter tokens read the updated values.
			checkCounters(e, cssLayout);

			if (content != null)
			{
				EnumeratedText[] tokens = parseContentTokens(content);

				for (int idx = 0; idx < tokens.length; idx++)
				{
					String token = tokens[idx].getContent();
					nodeToAdd = null;

					switch ( tokens[idx].getType() )
					{
						case EnumeratedText.TEXT:
							DTextNode tn = e.getOwnerDDocument().createDTextNode(token);
							nodeToAdd = new TextBox(tn, cssLayout);
							break;
						case EnumeratedText.ATTR:
							// For attr(name), the text between the parentheses names the element
							// attribute whose value becomes a text box.
							token = token.substring(token.indexOf('(') + 1, token.indexOf(')'));
							stemp = e.getAttribute(token);

							tn = e.getOwnerDDocument().createDTextNode(stemp);
							nodeToAdd = new TextBox(tn, cssLayout);
							break;
						case EnumeratedText.COUNTER:

							// In counter(item, upper-roman) the comma is at index 12, past the 8
							// characters of counter(, so the name is item and upper-roman goes to
							// getListStyle. Without a comma the whole inner text is the name and
							// the element's listStyleType is used.
							String counterName = null;
							int tmp1 = token.indexOf(',');
							if (tmp1 > 8)
							{
								counterName = token.substring(8, tmp1).trim();
								String style = token.substring(tmp1+1, token.length()-1).trim();
								listStyle = CSSLookup.getListStyle(style);
							}
							else
							{
								counterName = token.substring(8, token.length()-1).trim();
								listStyle = css.listStyleType;
							}

							// For list styles 97, 98, 99 and 8 no text label is built, so doList
							// makes a BulletBox with that style instead.
							if ((listStyle == 97) ||
								(listStyle == 98) ||
								(listStyle == 99) ||
								(listStyle == 8))
								token = null;
							else
							{
								token = cssLayout.getCounterValue(counterName, false, null, listStyle) + ".";
							}

							doList(token, listStyle, e, cssLayout, c, css, box, true);
							// Skips the shared nodeToAdd step, because doList attaches its own
							// box.
							continue;

						case EnumeratedText.COUNTERS:

							// For counters(, the name starts after its 9 characters and ends at
							// the first comma. The value is read through getCounterValue with the
							// nested flag set and "." as joiner.
							String listStyleType = "disc";
							tmp1 = token.indexOf(',');
							if (tmp1 > 9)
							{
								counterName = token.substring(9, tmp1).trim();
								String sep = null;
								int tmp2 = token.indexOf(',', tmp1+1);
								if (tmp2 > 0)
								{
									sep = token.substring(tmp1+1, tmp2).trim();
									listStyleType = token.substring(tmp2+1, token.length()-1).trim();
								}
								else
								{
									sep = token.substring(tmp1+1, token.length()-1).trim();
								}
								if(counterName != null)
								{
									token = cssLayout.getCounterValue(counterName, true, ".", 100);
								}
								doList(token, listStyle, e, cssLayout, c, css, box, true);
							}
							continue;
						case EnumeratedText.URL:

							int spos = token.indexOf("(");
							int epos = token.indexOf(")");
							if (spos > 0 && epos > 0)
								token = token.substring(spos+1, epos);
							break;
						case EnumeratedText.OPEN_QUOTE:
						case EnumeratedText.CLOSE_QUOTE:
							// Both quote kinds produce a plain double-quote character.
							tn = e.getOwnerDDocument().createDTextNode("\"");
							nodeToAdd = new TextBox(tn, cssLayout);
							break;
						case EnumeratedText.NO_OPEN_QUOTE:
						case EnumeratedText.NO_CLOSE_QUOTE:
							break;
						case EnumeratedText.BREAK:
							// A break token makes pseudoBefore a BreakBox, replacing what it held;
							// any later token's box becomes its child.
							cssLayout.pseudoBefore = new BreakBox(e, c, cssLayout);
							nodeToAdd = null;
							break;
						default:
							Debug.p("Unknown start tag: " + tokens[idx].getType() + ", -> " + tokens[idx].getContent());
							break;
					}

					if (nodeToAdd != null)
					{
						// The first generated node creates the InlineBox holding the before
						// content, and nodes are appended in token order.
						if (cssLayout.pseudoBefore == null)
						{
							cssLayout.pseudoBefore = new InlineBox(e, c, cssLayout, (byte)0);
						}
						cssLayout.pseudoBefore.addChild(nodeToAdd);
					}
				}
			}
		}

		// Bit 16 builds the after content the same way. This pass does not collect counter
		// declarations, and attribute values are trimmed.
		if ((pseudo & 16) != 0)
		{
			String content = null;
			CSSAttribs c = new CSSAttribs(sdata, css);

			for (i = 0; i < numBlocks; i++)
			{
				if ((pseudo_value[i] & 16) == 0)
				{
					continue;
				}

				CSSDecl d = blocks[i];

				while (d != null)
				{
					if (d.id == 34)
					{
						if (d.type == -1)
						{
							content = (String)d.value;
						}
					}
					else
					{
						CSSLookup.apply(c, d, cssLayout.zoom, parentCss);
					}

					d = d.next;
				}
			}

			if (content != null)
			{
				EnumeratedText[] tokens = parseContentTokens(content);
				for(int idx = 0; idx < tokens.length; idx++)
				{

					String token = tokens[idx].getContent();

					DTextNode tn;
					nodeToAdd = null;

					switch ( tokens[idx].getType() )
					{
						case EnumeratedText.TEXT:
							tn = e.getOwnerDDocument().createDTextNode(token);
							nodeToAdd = new TextBox(tn, cssLayout);
							break;
						case EnumeratedText.ATTR:
							token = token.substring(token.indexOf('(') + 1, token.indexOf(')'));
							stemp = e.getAttribute(token).trim();

							tn = e.getOwnerDDocument().createDTextNode(stemp);
							nodeToAdd = new TextBox(tn, cssLayout);
							break;
						case EnumeratedText.COUNTER:

							String counterName = null;
							int tmp1 = token.indexOf(',');
							if (tmp1 > 8)
							{
								counterName = token.substring(8, tmp1).trim();
								String style = token.substring(tmp1+1, token.length()-1).trim();
								listStyle = CSSLookup.getListStyle(style);
							}
							else
							{
								counterName = token.substring(8, token.length()-1).trim();
								listStyle = css.listStyleType;
							}

							if ((listStyle == 97) ||
								(listStyle == 98) ||
								(listStyle == 99) ||
								(listStyle == 8))
							{
								token = null;
							}
							else
							{
								token = cssLayout.getCounterValue(counterName, false, null, listStyle) + ".";
							}

							doList(token, listStyle, e, cssLayout, c, css, box, false);
							continue;

						case EnumeratedText.COUNTERS:

							String listStyleType = "disc";
							tmp1 = token.indexOf(',');
							if (tmp1 > 9)
							{
								counterName = token.substring(9, tmp1).trim();
								String sep = null;
								int tmp2 = token.indexOf(',', tmp1+1);
								if (tmp2 > 0)
								{
									sep = token.substring(tmp1+1, tmp2).trim();
									listStyleType = token.substring(tmp2+1, token.length()-1).trim();
								}
								else
								{
									sep = token.substring(tmp1+1, token.length()-1).trim();
								}
								if(counterName != null)
								{
									token = cssLayout.getCounterValue(counterName, true, ".", 100);
								}
								doList(token, listStyle, e, cssLayout, c, css, box, false);
							}
							continue;

						case EnumeratedText.URL:

							int spos = token.indexOf("(");
							int epos = token.indexOf(")");
							if(spos > 0 && epos > 0)
							{
								token = token.substring(spos+1, epos);
							}
							break;

						case EnumeratedText.OPEN_QUOTE:
						case EnumeratedText.CLOSE_QUOTE:
							tn = e.getOwnerDDocument().createDTextNode("\"");
							nodeToAdd = new TextBox(tn, cssLayout);

							break;
						case EnumeratedText.BREAK:
							// The BreakBox is appended to pseudoAfter like any other node; control
							// then falls through to the default break.
							nodeToAdd = new BreakBox(e, c, cssLayout);
						default:
							break;
					}

					if (nodeToAdd != null)
					{
						if (cssLayout.pseudoAfter == null)
						{
							cssLayout.pseudoAfter = new InlineBox(e, c, cssLayout, (byte)0);
						}
						cssLayout.pseudoAfter.addChild(nodeToAdd);
					}
				}
			}
		}

		// dynamicStyles maps the element to four attribute sets: index 0 is the normal style, and
		// 1 to 3 are the variants for pseudo bits 1, 2 and 4.
		if (dynamic > 0)
		{
			box.dynamic = dynamic;
			CSSAttribs[] atrs = new CSSAttribs[4];
			atrs[0] = css;
			cssLayout.dynamicStyles.put(e, atrs);

			if ( (pseudo & 1) != 0)
			{
				// A variant starts from the parent box's matching variant when there is one, so
				// the state carries down the tree; otherwise it starts from css.
				CSSAttribs pcss = css; // parent css
				boolean fromParent = false;

				// get parent style if any
				if (parentBox != null)
				{
					pcss = cssLayout.getDynamicStyle(parentBox, 1);

					if (pcss == null)
					{
						pcss = css;
					}
					else
					{
						fromParent = true;
					}
				}

				CSSAttribs c = new CSSAttribs(sdata, pcss);

				// Font sizes are computed first. When the base came from the parent, plain blocks
				// are included, because their sizes must be recomputed against that base.
				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if ((pv & 1) != 0 || (fromParent && pv == 0))
					{
						updateFontSize(c, blocks[i], cssLayout);
					}
				}

				// Plain blocks are reapplied on the new base, then the variant's own blocks are
				// applied last, so they override.
				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if (pv != 0) continue;

					CSSDecl d = blocks[i];
					while (d != null)
					{
						if (d.id == 1000)
						{
							// if the style sheet has an associated presentation
							// attribute, put it in as the highest priority (after the inline style)
							HtmlToCss.apply(e, c, parentBox, cssLayout.zoom);
						}
						else
						{
							CSSLookup.apply(c, d, cssLayout.zoom, pcss);
						}
						d = d.next;
					}
				}

				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if ((pv & 1) != 0)
					{
						CSSDecl d = blocks[i];

						while (d != null)
						{
							CSSLookup.apply(c, d, cssLayout.zoom, pcss);
							d = d.next;
						}
					}
				}

				atrs[1] = c;

				checkOutline(c, cssLayout);
			}

			if ((pseudo & 2) != 0)
			{
				CSSAttribs pcss = css; // parent css
				boolean fromParent = false;

				// get parent style if any
				if (parentBox != null)
				{
					pcss = cssLayout.getDynamicStyle(parentBox, 2);

					if (pcss == null)
					{
						pcss = css;
					}
					else
					{
						fromParent = true;
					}
				}

				CSSAttribs c = new CSSAttribs(sdata, pcss);

				// Variant 2 also takes blocks with bit 1 (mask 3), so rules for both states layer
				// in; variant 4 uses only its own bit.
				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if ((pv & 3) != 0 || (fromParent && pv == 0))
					{
						updateFontSize(c, blocks[i], cssLayout);
					}
				}

				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if (pv != 0) continue;

					CSSDecl d = blocks[i];
					while (d != null)
					{
						if (d.id == 1000)
						{
							HtmlToCss.apply(e, c, parentBox, cssLayout.zoom);
						}
						else
						{
							CSSLookup.apply(c, d, cssLayout.zoom, pcss);
						}
						d = d.next;
					}
				}

				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if ((pv & 3) != 0)
					{
						CSSDecl d = blocks[i];
						while (d != null)
						{
							CSSLookup.apply(c, d, cssLayout.zoom, pcss);
							d = d.next;
						}
					}
				}

				atrs[2] = c;

				checkOutline(c, cssLayout);
			}

			if ((pseudo & 4) != 0)
			{
				CSSAttribs pcss = css; // parent css
				boolean fromParent = false;

				// get parent style if any
				if (parentBox != null)
				{
					pcss = cssLayout.getDynamicStyle(parentBox, 3);

					if (pcss == null)
					{
						pcss = css;
					}
					else
					{
						fromParent = true;
					}
				}

				CSSAttribs c = new CSSAttribs(sdata, pcss);

				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if ((pv & 4) != 0 || (fromParent && pv == 0))
					{
						updateFontSize(c, blocks[i], cssLayout);
					}
				}

				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if (pv != 0) continue;

					CSSDecl d = blocks[i];
					while (d != null)
					{
						if (d.id == 1000)
						{
							HtmlToCss.apply(e, c, parentBox, cssLayout.zoom);
						}
						else
						{
							CSSLookup.apply(c, d, cssLayout.zoom, pcss);
						}
						d = d.next;
					}
				}

				for (i = 0; i < numBlocks; i++)
				{
					int pv = pseudo_value[i];
					if ((pv & 4) != 0)
					{
						CSSDecl d = blocks[i];
						while (d != null)
						{
							CSSLookup.apply(c, d, cssLayout.zoom, pcss);
							d = d.next;
						}
					}
				}

				atrs[3] = c;

				checkOutline(c, cssLayout);
			}
		}

		//in order to change background only when the printback if false.
		if ( !(cssLayout.getPrintBack()) && css.background_color != null)
		{
			// When backgrounds are not printed, any element that has a background colour ends up
			// white.
			css.background_color = Color.white;
		}

		// create additional node for scollable style
		if ( ((css.misc & 0x10) != 0) && (box instanceof BlockBox) )
		{
			// Scrollable elements (misc bit 0x10) get a ScrollBox child sized 100 by 100 with
			// percentage flags set, which takes over the background. It is returned, so the
			// element's content is built inside it.
			CSSAttribs a = new CSSAttribs(sdata, css);
			a.display = 41;
			a.percentage_flag |= 0x100008;
			a.width = 100;
			a.height = 100;
			a.stealBackgroundFrom(css);

			CSSBox b = new ScrollBox(e, a, cssLayout, (byte)0);
			box.addChild(b);
			box = b;
		}

		return box;
	}

	/**
	 * Wraps a counter label or bullet in a BlockBox or InlineBox. The wrapper becomes the
	 * markerBefore of a BlockBox when display is 45 and alignment is 1 or 15 or directionFlag is
	 * 1; otherwise it joins the before or after content. An empty token counts as null, and a null
	 * token with listStyle 0 builds nothing.
	 */
	private void doList(String token, int listStyle, DElement e, CSSLayout cssLayout, CSSAttribs c, CSSAttribs css, CSSBox box, boolean toBeforeHierarchy)
	{
		if (token != null)
		  if (token.length() == 0)
			token = null;

		CSSBox b = null;
		CSSBox b2 = null;


		if (token != null || listStyle != 0)
		{
			if (token != null)
			{
				DTextNode tn = e.getOwnerDDocument().createDTextNode(token);
				b = new TextBox(tn, cssLayout);
			}
			else
			{
				b = new BulletBox(e, c, listStyle, cssLayout);
			}

			if ( (c.display == 41 || c.display == 45) && (css.text_align == 1 || css.text_align == 15 || css.directionFlag == 1) )
			{
				b2 = new BlockBox(e, c, cssLayout, (byte)0);
			}
			else
			{
				b2 = new InlineBox(e, c, cssLayout, (byte)0);
			}
			// b2 now refers to the box that addChild returns.
			b2 = b2.addChild(b);
			if ( c.display == 45 && (css.text_align == 1 || css.text_align == 15 || css.directionFlag == 1) )
			{
				if (box instanceof BlockBox)
				{
					((BlockBox)box).markerBefore = (BlockBox)b2;
					b2.setParentBox(box);
				}
			}
			else
				if (toBeforeHierarchy)
				{
					if (cssLayout.pseudoBefore == null)
					{
						cssLayout.pseudoBefore = b2;
					}
					else
					{
						cssLayout.pseudoBefore.addChild(b2);
					}
				}
				else
				{
					if (cssLayout.pseudoAfter == null)
					{
						cssLayout.pseudoAfter = b2;
					}
					else
					{
						cssLayout.pseudoAfter.addChild(b2);
					}
				}
		}
	}

	/**
	 * One parsed content token: its raw text and one of the kind constants below.
	 */
	class EnumeratedText
	{
		static final int TEXT = 0;
		static final int ATTR = 1;
		static final int COUNTER = 2;
		static final int COUNTERS = 3;
		static final int URL = 4;
		static final int OPEN_QUOTE = 5;
		static final int CLOSE_QUOTE = 6;
		static final int NO_OPEN_QUOTE = 7;
		static final int NO_CLOSE_QUOTE = 8;
		static final int BREAK = 9;

		// key = 0 is default (text)
		String text;

		int key;

		public void setContent(String content)
		{
			text = content;
		}

		public void setType(int type)
		{
			key = type;
		}

		public String getContent()
		{
			return text;
		}

		public int getType()
		{
			return key;
		}

	}

	/**
	 * Splits a content value into tokens from left to right, testing at each position for
	 * double-quoted text, single-quoted text, url, counters, counter, attr and the four quote
	 * keywords. counters is tried before counter because counter( also matches the start of
	 * counters(. Example: in "a" attr(x) the first match ends at 3 and gives text a, spaces are
	 * skipped to index 4, and attr(x) ends at 11, past the last index, which stops the loop.
	 */
	private EnumeratedText[] parseContentTokens(String input)
	{
		Vector v = new Vector();

		String token;
		int spos = 0;
		int epos = 0;

		// special case: a lone \A is a line break
		if(!input.equalsIgnoreCase("\\A"))
		{
			char[] buf = input.toCharArray();

			while(true)
			{
				EnumeratedText et = new EnumeratedText();

				epos = findStartAndEndToken(buf, spos, "\"", '\"');
				if(epos > 0)
				{
					//set location for content string
					spos = spos + 1;
					//exclude the closing quote
					epos = epos - 1;
					et.setType(EnumeratedText.TEXT);
				}
				else
				{

					epos = findStartAndEndToken(buf, spos, "\'", '\'');
					if(epos > 0)
					{
						//set location for content string
						spos = spos + 1;
						//exclude the closing quote
						epos = epos -1;
						et.setType(EnumeratedText.TEXT);
					}
					else
					{
						epos = findStartAndEndToken(buf, spos, "url", ')');
						if(epos > 0)
							et.setType(EnumeratedText.URL);
						else
						{
							epos = findStartAndEndToken(buf, spos, "counters", ')');
							if (epos > 0)
								et.setType(EnumeratedText.COUNTERS);
							else
							{
								epos = findStartAndEndToken(buf, spos, "counter", ')');
								if (epos > 0)
									et.setType(EnumeratedText.COUNTER);
								else
								{
									epos = findStartAndEndToken(buf, spos, "attr", ')');
									if(epos > 0)
										et.setType(EnumeratedText.ATTR);
									else
									{
										epos = findStartAndEndToken(buf, spos, "open-quote", (char)0);
										if (epos > 0)
											et.setType(EnumeratedText.OPEN_QUOTE);
										else
										{
											epos = findStartAndEndToken(buf, spos, "close-quote", (char)0);
											if (epos > 0)
												et.setType(EnumeratedText.CLOSE_QUOTE);
											else
											{
												epos = findStartAndEndToken(buf, spos, "no-open-quote", (char)0);
												if (epos > 0)
													et.setType(EnumeratedText.NO_OPEN_QUOTE);
												else
												{
													epos = findStartAndEndToken(buf, spos, "no-close-quote", (char)0);
													if (epos > 0)
														et.setType(EnumeratedText.NO_CLOSE_QUOTE);
													else
													{
														// Anything else is text up to the next double quote;
														// with none after position 0, the rest of the input
														// becomes the last token.
														et.setType(EnumeratedText.TEXT);
														epos = input.indexOf('\"', spos);
														if(epos <= 0)
														{
															et.setContent(input.substring(spos));
															v.addElement(et);
															break;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// No usable end position means parsing stops.
				if(spos < 0 || epos <= 0)
					break;


				token = input.substring(spos, epos).trim();

				// Tokens that are empty after trimming are dropped.
				if(!token.equalsIgnoreCase(""))
				{
					et.setContent(token);
					v.addElement(et);
				}

				// Stops once the token reached the last character of the input.
				if(epos >= input.length()-1)
					break;

				spos = epos + 1;

				// Only space characters are skipped between tokens.
				while(spos < buf.length && buf[spos] == ' ')
				{
					spos++;
				}

			}
		}
		else
		{
			// A whole value of \A, in any case, yields one BREAK token.
			EnumeratedText et = new EnumeratedText();
			et.setContent("\\A");
			et.setType(EnumeratedText.BREAK);
			v.addElement(et);
		}

		EnumeratedText[] returnVal = new EnumeratedText[v.size()];
		v.copyInto(returnVal);
		return returnVal;
	}

	// Case-insensitive match of token at spos; returns the position after the match
	// (or after endToken when one is given), -1 if not found.
	private int findStartAndEndToken(char[] buf, int spos, String token, char endToken)
	{
		// Rejecting a token that would run past the buffer keeps the comparison loop in bounds.
		// ASCII lower-case letters on both sides are folded to upper case before comparing.
		// Example: buf counter(x) at spos 0 with token counter and end ')' matches 7 letters and
		// returns 10, the index after ')'.
		if((spos + token.length()) > buf.length)
			return -1;

		char c;
		char c2;
		int pos = spos;
		for(int idx = 0; idx < token.length(); idx++)
		{
			c = token.charAt(idx);
			if(c >= 'a' && c <= 'z')
			{
				c = (char)(c - ('a' - 'A'));
			}

			c2 = buf[spos+idx];
			if(c2 >= 'a' && c2 <= 'z')
			{
				c2 = (char)(c2 - ('a' - 'A'));
			}


			if(c2 != c )
				return -1;
			pos++;
		}

		if(endToken == (char)0)
		{
			return pos;
		}

		// Searches for endToken right after the match.
		for( ; pos < buf.length; pos++)
		{
			if(buf[pos] == endToken)
			{
				pos++;
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Applies and clears the pending counter vectors for e. A tagId 61 element whose attribute 104
	 * parses to a non-negative number resets _hcount to that number minus one instead of the
	 * declared resets; for example 5 gives 4. A tagId 53 element whose attribute 114 is
	 * non-negative sets _hcount to that number through updateCounters instead of incrementing.
	 * After the reset override returns, countersToInc is left as it was.
	 */
	private final void checkCounters(DElement e, CSSLayout cssLayout)
	{
		if (countersToReset != null)
		{
			if (e.tagId == 61)
			{
				// Search in order to see whether this object is a OL element
				String s = e.getAttribute(104); // start attribute

				if (s != null)
				{
					int t = CSSUtil.parseInt(s, -1);

					if (0 <= t)
					{
						Vector v = new Vector();
						v.addElement("_hcount");
						v.addElement( new Integer(t - 1) );

						cssLayout.resetCounters(v);
						countersToReset = null;

						return;
					}
				}
			}

			cssLayout.resetCounters(countersToReset);
			countersToReset = null;
		}

		if (countersToInc != null)
		{
			if (e.tagId == 53)
			{ // LI
				// Search in order to see whether this object is a LI element
				String s = e.getAttribute(114); // value attribute

				if (s != null)
				{
					int t = CSSUtil.parseInt(s, -1);

					if (0 <= t)
					{
						Vector v = new Vector();
						v.addElement("_hcount");
						v.addElement( new Integer(t) );

						cssLayout.updateCounters(v);
						countersToInc = null;

						return;
					}
				}
			}

			cssLayout.incCounters(countersToInc);
			countersToInc = null;
		}
	}

	/**
	 * Zeroes an outline whose style is 8; otherwise sets misc bit 2 and raises the layout's
	 * maxOutlineWidth to the widest outline seen.
	 */
	private final void checkOutline(CSSAttribs c, CSSLayout cssLayout)
	{
		if (c.outline_width > 0)
		{
			if (c.outline_style == 8)
			{
				c.outline_width = 0;
			}
			else
			{
				c.misc |= 2;

				if (c.outline_width > cssLayout.maxOutlineWidth)
				{
					cssLayout.maxOutlineWidth = c.outline_width;
				}
			}
		}
	}

	/**
	 * Runs computeFontSize for each id 46 declaration in one block list against c, so the last one
	 * wins.
	 */
	private final void updateFontSize(CSSAttribs c, CSSDecl d, CSSLayout cl)
	{
		while (d != null)
		{
			if (d.id == 46)
			{
				c.font_size = CSSLookup.computeFontSize(sdata, d, c, cl.zoom);
			}

			d = d.next;
		}
	}

	/**
	 * Collects matched blocks for e in ascending weight order and returns the OR of their pseudo
	 * bits. The candidate lists are the universal slot, the slot for e.tagId when it is in range,
	 * and one per-class list for each whitespace-separated class token, looked up in lower case
	 * unless DDocument.STRICT is set.
	 */
	private final byte makeStyleBlocks(DElement e)
	{
		numBlocks = 0;

		DCSSRule universalRule = curSelectors[0];

		DCSSRule tagRule = null;

		if (e.tagId < curSelectors.length)
		{
			tagRule = curSelectors[e.tagId];
		}

		// There might be multiple class names to match
		// We need to tokenize these values and make sure we check them all.
		String classes = e.getAttribute(21);

		if (classes != null && classes.length() > 0)
		{
			StringTokenizer tokenizer = new StringTokenizer(classes);
			// Two extra entries hold the universal and tag lists; lists that are absent stay null
			// and the merge skips them.
			DCSSRule[] lists = new DCSSRule[tokenizer.countTokens() + 2];
			lists[0] = universalRule;
			lists[1] = tagRule;
			int n = 2;
			while (tokenizer.hasMoreTokens())
			{
				DCSSRule classRule;
				String cn = tokenizer.nextToken();
				if (!DDocument.STRICT)
				{
					classRule = (DCSSRule)universalSelectorsByClass.get(cn.toLowerCase());
				}
				else
				{
					classRule = (DCSSRule)universalSelectorsByClass.get(cn);
				}
				// The lists of all class names are merged with the universal and tag lists in
				// one pass, so each block is appended once.
				lists[n++] = classRule;
			}
			return mergeRuleLists(lists, e);
		}

		// Without a class attribute, the three-way merge runs with no class list.
		return sortCascadingStyles(universalRule, tagRule, null, e);
	}

//   This function merges together three ordered singly-linked selector lists
//   from least important style to most important style.
//   The lists are: universal      - the universal selector
//                  tag            - where tag is specified in the selector
//                  class          - a class is specified in the selector
	private byte sortCascadingStyles(DCSSRule universalRule, DCSSRule tagRule, DCSSRule classRule, DElement e)
	{
		byte pseudo = 0;

		while ( (universalRule != null) || (tagRule != null) || (classRule != null) )
		{

			int classRuleWeight = 99999999;
			int tagRuleWeight = 99999999;
			int universalRuleWeight = 99999999;
			int next_change = 99999999;

			if (universalRule != null) universalRuleWeight = universalRule.sel.weight;
			if (tagRule != null) tagRuleWeight = tagRule.sel.weight;
			if (classRule != null) classRuleWeight = classRule.sel.weight;

			DCSSRule r = null;

			int toupdate;

			// Picks the list with the lowest head weight, preferring universal, then tag, then
			// class on ties; next_change is the lowest head among the other two. Example: heads 5,
			// 5, 3 choose class with next_change 5, so class rules of weights 3 to 5 come before
			// universal rules of 5.
			if (universalRuleWeight <= tagRuleWeight)
			{
				if (universalRuleWeight <= classRuleWeight)
				{
					r = universalRule;
					toupdate = 0x0;
					if (tagRuleWeight <= classRuleWeight) next_change = tagRuleWeight;
					else next_change = classRuleWeight;
				}
				else
				{
					r = classRule;
					toupdate = 0x2;
					next_change = universalRuleWeight;
				}
			}
			else
			{
				if (tagRuleWeight <= classRuleWeight)
				{
					r = tagRule;
					toupdate = 0x1;
					if (universalRuleWeight <= classRuleWeight) next_change = universalRuleWeight;
					else next_change = classRuleWeight;
				}
				else
				{
					r = classRule;
					toupdate = 0x2;
					next_change = tagRuleWeight;
				}
			}

			// Drains the chosen list while weights stay at or below next_change, appending the
			// blocks of matching selectors and recording their pseudo bits; the stopped position
			// is stored back below.
			while ( (r != null) && (r.sel.weight <= next_change) )
			{
				if (r.sel.match(e))
				{
					appendBlock(r.decl.firstDecl);
					pseudo_value[numBlocks-1] = r.sel.pseudo;
					pseudo |= r.sel.pseudo;
				}

				r = r._next;
			}

			if (toupdate == 0x0)
				universalRule = r;
			else if (toupdate == 0x1)
				tagRule = r;
			else if (toupdate == 0x2)
				classRule = r;
		}

		return pseudo;
	}

	// Merges any number of ordered rule lists the same way as sortCascadingStyles; on equal
	// weights the earlier list goes first.
	private byte mergeRuleLists(DCSSRule[] lists, DElement e)
	{
		byte pseudo = 0;

		while (true)
		{
			int best = -1;
			for (int k = 0; k < lists.length; k++)
			{
				if ((lists[k] != null) && ((best < 0) || (lists[k].sel.weight < lists[best].sel.weight)))
				{
					best = k;
				}
			}

			if (best < 0)
			{
				return pseudo;
			}

			// next_change is the lowest head among the other lists, and the chosen list is drained
			// up to and including that weight. Example: heads 10, 12, null, 10 choose list 0 with
			// next_change 10, so only list 0's weight-10 rules come before list 3's.
			int next_change = 99999999;
			for (int k = 0; k < lists.length; k++)
			{
				if ((k != best) && (lists[k] != null) && (lists[k].sel.weight < next_change))
				{
					next_change = lists[k].sel.weight;
				}
			}

			DCSSRule r = lists[best];
			while ( (r != null) && (r.sel.weight <= next_change) )
			{
				if (r.sel.match(e))
				{
					appendBlock(r.decl.firstDecl);
					pseudo_value[numBlocks-1] = r.sel.pseudo;
					pseudo |= r.sel.pseudo;
				}

				r = r._next;
			}
			lists[best] = r;
		}
	}

	/**
	 * Appends the inline declarations after all rule blocks, so they are applied last and override
	 * matched rules; pseudo value 0 makes them plain.
	 */
	private void makeInlineStyle(DElement e)
	{
		DStyleDeclaration s = e.inlineStyle;

		if (s != null)
		{
			if (s.firstDecl != null)
			{
				appendBlock(s.firstDecl);
				pseudo_value[numBlocks-1] = 0;
			}
		}
	}

	/**
	 * Doubles both parallel arrays together when full, for example from 50 to 100, so pseudo_value
	 * always has the slot at numBlocks-1 that callers fill.
	 */
	private final void appendBlock(CSSDecl d)
	{
		if (numBlocks >= blocks.length)
		{
			CSSDecl[] tmp = new CSSDecl[blocks.length*2];
			System.arraycopy(blocks, 0, tmp, 0, blocks.length);
			blocks = tmp;

			byte[] tmp1 = new byte[pseudo_value.length*2];
			System.arraycopy(pseudo_value, 0, tmp1, 0, pseudo_value.length);
			pseudo_value = tmp1;
		}

		blocks[numBlocks++] = d;
	}

	/**
	 * Tracks whether high-contrast colours are in force; shared per StormBase.
	 */
	private HighContrastPropertySupport _highContrastPropertySupport = null;
	/**
	 * One high-contrast support object per StormBase, held weakly.
	 */
	private static WeakHashMap _highContrastSupportCache = new WeakHashMap();

	/**
	 * Decides high-contrast mode at construction and listens on the toolkit for changes to the
	 * desktop property. The flags are volatile, so changes made in propertyChange are visible to
	 * readers on other threads.
	 */
	private static class HighContrastPropertySupport implements PropertyChangeListener
	{
		public HighContrastPropertySupport(final ice.storm.StormBase stormBase, final Toolkit toolkit)
		{
			_stormBase = stormBase;
			_init();

			// Registered even when the system property fixed the mode; propertyChange then ignores
			// events because _setViaWindowsProperty is false.
			toolkit.addPropertyChangeListener(_WIN_HIGH_CONTRAST_DESKTOP_PROPERTY, this);
		}

		public boolean isHighContrastEnabled()
		{
			return _highContrastModeEnabled;
		}

		public boolean useLookAndFeelColors()
		{
			return _setViaWindowsProperty;
		}

		public void propertyChange(final PropertyChangeEvent evt)
		{
			// Reacts only when the mode follows the desktop property and the event is for that
			// property.
			if (_setViaWindowsProperty && _WIN_HIGH_CONTRAST_DESKTOP_PROPERTY.equals(evt.getPropertyName()))
			{
				_highContrastModeEnabled = _getWindowsHighContrastProperty();

				// reload the active page two seconds later
				ActionListener refreshTask = new ActionListener()
				{
					public void actionPerformed(final ActionEvent evt)
					{
						final Viewport activeViewport = _stormBase.getActiveViewport();
						if (activeViewport != null)
						{
							_stormBase.getHistoryManager().reload(activeViewport.getId());
						}
					}
				};
				// A one-shot 2000 ms Swing timer; the reload runs on the event dispatch thread and
				// targets whichever viewport is active at that moment.
				Timer swingTimer = new Timer(2000, refreshTask);
				swingTimer.setRepeats(false);
				swingTimer.start();
			}
		}

		/**
		 * A value of true or false for ice.pilots.html4.highContrast fixes the mode. Any other
		 * value, including the default, reads win.highContrast.on and marks the mode as following
		 * it.
		 */
		private void _init()
		{
			String iceSystemProperty = Defs.property(_ICE_HIGH_CONTRAST_SYSTEM_PROPERTY, "default");
			if ("true".equals(iceSystemProperty))
			{
				_highContrastModeEnabled = true;
			}
			else if ("false".equals(iceSystemProperty))
			{
				_highContrastModeEnabled = false;
			}
			else
			{
				_highContrastModeEnabled = _getWindowsHighContrastProperty();
				_setViaWindowsProperty = true;
			}
		}

		/**
		 * Returns false when the toolkit throws, or when the property is absent or not a Boolean.
		 */
		private boolean _getWindowsHighContrastProperty()
		{
			Object desktopProperty = null;
			try
			{
				desktopProperty = Toolkit.getDefaultToolkit().getDesktopProperty(_WIN_HIGH_CONTRAST_DESKTOP_PROPERTY);
			}
			catch (Throwable t)
			{
				desktopProperty = null;
			}
			if (desktopProperty instanceof Boolean)
			{
				return ((Boolean)desktopProperty).booleanValue();
			}
			else
			{
				return false;
			}
		}

		private volatile boolean _highContrastModeEnabled = false;
		private volatile boolean _setViaWindowsProperty = false;

		private final ice.storm.StormBase _stormBase;
	}

	/**
	 * System property through which the mode can be forced on or off.
	 */
	private static final String _ICE_HIGH_CONTRAST_SYSTEM_PROPERTY = "ice.pilots.html4.highContrast";
	private static final String _WIN_HIGH_CONTRAST_DESKTOP_PROPERTY = "win.highContrast.on";
}
