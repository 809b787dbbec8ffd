/*
 * Turns CSS text into rule objects of a DStyleSheet by acting as the lexer's callback. build
 * creates a CSSLex, gives it a Reader and this object, and the lexer then calls the callback
 * methods below. Selector callbacks build SimpleSelector parts into a Selector and queue each
 * finished selector. Declaration callbacks build a linked CSSDecl chain, and endDeclBlock turns
 * each queued selector into a style rule that points at that chain, placed in the sheet or in the
 * open media rule. At-rules handle @import (fetched by a fresh builder), @media and @namespace,
 * and endStylesheet resets the per-sheet state.
 */
package ice.pilots.html4;

import ice.debug.Debug;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public class CSSBuilder implements CSSLexCallback {
   private String baseUrl;
   private DStyleSheet styleSheet;

   /**
    * Selectors of the current group, filled by endSelector and emptied by endDeclBlock;
    * numSelectors counts the live slots and the array doubles from 32 when full.
    */
   private Selector[] selectors = new Selector[32];
   private int numSelectors = 0;
   /**
    * Selector being built between startSelector and endSelector.
    */
   private Selector sel = null;
   /**
    * Compound part that collects type, class, id, attribute and pseudo parts; it is added to sel
    * only when a combinator, a new type selector or endSelector closes it.
    */
   private SimpleSelector simple = null;

   /**
    * Head and tail of the declaration chain for the current block; keeping the tail lets
    * declaration append without walking the list.
    */
   private CSSDecl firstDecl = null;
   private CSSDecl lastDecl = null;
   private DCSSRule mediaRule = null;

   private boolean importAllowed = true;
   private int defaultNamespace;
   private Hashtable nsPrefixes = new Hashtable();
   /**
    * URLs already on the current import path; each nested builder gets a copy plus the importing
    * and imported URLs, so an import cycle stops instead of recursing.
    */
   private Hashtable importChain = new Hashtable();
   private StormData sdata;
   private Names names;
   private DDocument _doc;

   public CSSBuilder(DDocument doc) {
      sdata = doc.getDom().getStormData();
      _doc = doc;
      names = doc.getNames();
   }

   /**
    * Loads/reads CSS information and places in StyleSheet.
    *
    * @param ss the StyleSheet to receive the style information.
    * @param url the URL to fetch CSS from.
    */
   public void build(DStyleSheet ss, String url) throws IOException {
      // The reader is closed in finally even if parsing throws, and the URL also serves as the
      // base for relative URLs in the sheet.
      final Reader r = _doc.openUrlReader(url);
      try {
         build(ss, r, url);
      }
      finally {
         r.close();
      }
   }

   /**
    * Reads and parses CSS information and places in StyleSheet.
    *
    * @param ss the StyleSheet to receive the style information.
    * @param r a Reader containing the CSS data.
    * @param baseUrl the baseUrl to resolve urls in the text against.
    */
   public void build(DStyleSheet ss, Reader r, String baseUrl) throws IOException {
      this.baseUrl = baseUrl;
      styleSheet = ss;
      // Copied so @namespace rules in this text change only this builder's default, not the
      // sheet's field.
      defaultNamespace = ss.defaultNamespace;

      final CSSLex lex = new CSSLex();
      lex.setLexCallback(this);
      lex.setReader(r);
      // All rule building happens in the callbacks the lexer invokes on this object.
      lex.parse();
   }


   //
   // CSSLexCallback interface. This is the callback method implementations
   // used to construct the style sheet.
   //

   public void startStylesheet() {
   }

   /**
    * Clears per-sheet state so the builder can take another build call; nsPrefixes and importChain
    * are kept.
    */
   public void endStylesheet() {
      baseUrl = null;
      styleSheet = null;
      numSelectors = 0;
      sel = null;
      simple = null;
      lastDecl = null;
      firstDecl = null;
      mediaRule = null;
      importAllowed = true;
   }

   /**
    * The rule text starts at its keyword, and the first letters pick the branch. import is
    * accepted only while importAllowed is set and the data allows loading more than one document.
    * Otherwise a leading m means media and n means namespace, and any other at-rule, including a
    * late import, is ignored.
    */
   public void atRule(char[] buf, int offset, int len) {
      final char c = buf[offset];
      int end = offset + len;

      // @import
      if (importAllowed && !sdata.getLoadSingleOnly() &&
          (buf[offset] == 'i' || buf[offset] == 'I') && (buf[offset + 1] == 'm' || buf[offset + 1] == 'M') &&
          (buf[offset + 2] == 'p' || buf[offset + 2] == 'P') && (buf[offset + 3] == 'o' || buf[offset + 3] == 'O') &&
          (buf[offset + 4] == 'r' || buf[offset + 4] == 'R') && (buf[offset + 5] == 't' || buf[offset + 5] == 'T')) {

         offset += 6;
         // The final character of the rule is left out of the URL scan and of the media text.
         end--;
         int _index1 = CSSUtil.findNonSpace(buf, offset, end);
         int _index2 = end;
         int _char = -1;
         boolean _inDoubleQuote = false;
         boolean _inSingleQuote = false;

         // Finds where the URL ends: the first '(', '"' or '\'' fixes the opening delimiter, then
         // the matching quote, or for url( a ')' outside nested quotes, ends it; if nothing
         // closes, _index2 stays at end. Example: in url("a b.css") the '(' comes first, the two
         // quotes toggle _inDoubleQuote on and off, and the following ')' ends the scan.
         for (int i = _index1; i <= end; i++) {
            if (buf[i] == '(' || buf[i] == '"' || buf[i] == '\'') {
               if (_char == -1) {
                  _char = buf[i];
               }
               else if (buf[i] == '"') {
                  if (_char == '"') {
                     _index2 = i;
                     break;
                  }
                  else if (!_inSingleQuote) {
                     _inDoubleQuote = !_inDoubleQuote;
                  }
               }
               else if (buf[i] == '\'') {
                  if (_char == '\'') {
                     _index2 = i;
                     break;
                  }
                  else if (!_inDoubleQuote) {
                     _inSingleQuote = !_inSingleQuote;
                  }
               }
            }
            else if (buf[i] == ')' && _char == '(' && !_inDoubleQuote && !_inSingleQuote) {
               _index2 = i;
               break;
            }
         }

         // A null URL drops the whole rule before anything is registered.
         final String loc = CSSUtil.parseUrl(buf, _index1, _index2);

         if (loc == null) {
            return;
         }

         final String url = _doc.resolveUrl(baseUrl, loc);
         // The media list is the text from the first whitespace after the URL; with no whitespace,
         // _index2 becomes end and the list is empty.
         _index2 = CSSUtil.findWhitespace(buf, _index2, end);

         if (_index2 < 0) {
            _index2 = end;
         }

         // 3 = import rule
         final DCSSRule r = new DCSSRule((short) 3, styleSheet, null);
         final String m = new String(buf, _index2, end - _index2);
         r.mediaList.setCssText(m);
         // The imported sheet and its rule are added even when the cycle check below skips
         // loading, so the rule list keeps every @import.
         final DStyleSheet ss = _doc.getDom().createDStyleSheet(defaultNamespace, null, styleSheet, r);
         ss.getMedia().setMediaText(m);

         r.importedStyleSheet = ss;
         r.href = url;
         ss.setHref(r.href);
         ((DRuleList)styleSheet.getCssRules()).addRule(r);
         final String currentHref = styleSheet.getHref();

         // Stops recursion when the URL is already on the import path or is the importing sheet
         // itself; the empty child sheet stays attached.
         if (importChain.containsKey(url) || url.equals(currentHref)) {
            return;
         }

         final CSSBuilder b = new CSSBuilder(_doc);
         // A copy, so sibling imports don't see each other's URLs, only their ancestors'.
         b.importChain = (Hashtable)importChain.clone();

         if (currentHref != null) {
            b.importChain.put(currentHref, currentHref);
         }

         b.importChain.put(url, url);

         // A failed fetch is only reported through Debug; the empty imported sheet remains in the
         // rule list.
         try {
            b.build(ss, url);
         }
         catch (IOException ex) {
            if (Debug.ex) {
               Debug.ex(ex);
            }
         }

         return;
      }

      // @media
      else if (c == 'm' || c == 'M') {
         // Skips the five letters of media; the rest of the rule text becomes the media list.
         offset += 5;
         // 4 = media rule
         mediaRule = new DCSSRule((short) 4, styleSheet, null);
         mediaRule.mediaList.setCssText(new String(buf, offset, end - offset));
         ((DRuleList)styleSheet.getCssRules()).addRule(mediaRule);
      }

      // @namespace
      else if (c == 'n' || c == 'N') {
         String prefix = null;
         String url = null;
         // Skips the nine letters of namespace. If a second word follows the first, the first is a
         // prefix and the second the URL; otherwise the single word is the URL.
         offset += 9;
         int idx = CSSUtil.findNonSpace(buf, offset, end);
         int idx2 = CSSUtil.findWhitespace(buf, idx, end);

         if (idx2 > idx) { // ie PREFIX URL
            int idx3 = CSSUtil.findNonSpace(buf, idx2, end);

            // Only whitespace follows the first word, so there is no prefix and the URL ends at
            // that whitespace.
            if (idx3 < 0) {
               url = CSSUtil.parseUrl(buf, idx, idx2);
            }
            else {
               int idx4 = CSSUtil.findWhitespace(buf, idx3, end);
               if (idx4 < 0) {
                  idx4 = end;
               }
               prefix = new String(buf, idx, idx2 - idx);
               url = CSSUtil.parseUrl(buf, idx3, idx4);
            }
         }
         else { // ie URL
            url = CSSUtil.parseUrl(buf, idx, end);
         }

         if (url != null) {
            int nsId = names.getNamespace(url);

            // A negative id leaves both the prefix table and the default namespace unchanged.
            if (nsId >= 0) {
               if (prefix != null) {
                  nsPrefixes.put(prefix, new Integer(nsId));
               }
               else {
                  defaultNamespace = nsId;
               }
            }
         }
      }
   }

   public void startBlock() {
      // Any block, @media included, ends the window in which @import is accepted.
      importAllowed = false;
   }

   public void endBlock() {
      // Closing a block ends the media rule; style rules after it go straight to the sheet again.
      if (mediaRule != null) {
         mediaRule = null;
      }
   }

   public void startSelector() {
      importAllowed = false;
      sel = new Selector();
   }

   /**
    * Closes the last open part, computes the weight and queues the selector unless it came out
    * empty; the queue waits for the declaration block that follows.
    */
   public void endSelector() {
      if (simple != null) {
         sel.addSimpleSelector(simple);
      }

      sel.computeWeight();

      if (!sel.isEmpty()) {
         // Example: the 33rd selector of one group copies 32 entries into a 64-slot array.
         if (numSelectors >= selectors.length) {
            Selector[] tmp = new Selector[selectors.length * 2];
            System.arraycopy(selectors, 0, tmp, 0, selectors.length);
            selectors = tmp;
         }

         selectors[numSelectors++] = sel;
      }

      sel = null;
      simple = null;
   }

   /**
    * The combinator is stored on the part to its left before that part is added; with no open part
    * it is dropped.
    */
   public void selectorCombinator(char c) {
      if (simple != null) {
         simple.combinator = c;
         sel.addSimpleSelector(simple);
         simple = null;
      }
   }

   /**
    * colonPos is the offset of the tag name after the prefix and its separator, 0 when there is no
    * prefix. Example: for a 4-char name with a 1-char prefix, colonPos is 2, so the prefix is 1
    * char and the tag name the last 2. '*' keeps tag id 0.
    */
   public void typeSelector(char[] buf, int offset, int len, int colonPos) {
      int id = 0;

      if (buf[offset] != '*') {
         int nsId = defaultNamespace;

         if (colonPos > 0) { // With namespace prefix.
            Integer i = (Integer)nsPrefixes.get(new String(buf, offset, colonPos - 1));

            // An undeclared prefix falls back to the default namespace rather than failing.
            if (i != null) {
               nsId = i.intValue();
            }
         }

         id = names.getTagId(nsId, buf, offset + colonPos, len - colonPos);
      }

      // A type selector starts a new compound part, so any previous part is added first, without a
      // combinator.
      if (simple != null) {
         sel.addSimpleSelector(simple);
      }

      simple = new SimpleSelector(sdata.names, id);
   }

   /**
    * The text after '=' is the value, with its first and last characters dropped when it starts
    * with a quote. A '~' or '|' just before '=' sets type 1 or 2 and is cut from the name, and
    * without '=' the type stays 0 and the value null. Example: class~="a" gives name class, value
    * a, type 1.
    */
   public void attributeSelector(char[] buf, int offset, int len) {
      final String str = new String(buf, offset, len);
      String name = null;
      String value = null;
      int type = 0;
      int i = str.indexOf('=');

      if (i > 0) {
         value = str.substring(i + 1).trim();

         if (value.length() > 1) {
            final char c = value.charAt(0);

            if (c == '\'' || c == '"') {
               value = value.substring(1, value.length() - 1);
            }
         }

         final char c = str.charAt(i - 1);

         if (c == '~') {
            type = 1;
            i--;
         }
         else if (c == '|') {
            type = 2;
            i--;
         }

         name = str.substring(0, i).trim();
      }
      else {
         name = str.trim();
      }

      // An empty name adds nothing; a bare attribute selector starts an implicit part with tag id
      // 0.
      if (name != null && name.length() > 0) {
         if (simple == null) {
            simple = new SimpleSelector(sdata.names, 0);
         }

         // Attribute names are looked up in the HTML namespace whatever prefixes are declared.
         int attrId = names.getAttrId(Names.NS_HTML, name);
         AttributeSelector s = new AttributeSelector(sdata.names, attrId, value, type);
         simple.addAttributeSelector(s);
      }
   }

   public void classSelector(char[] buf, int offset, int len) {
      if (simple == null) {
         simple = new SimpleSelector(sdata.names, 0);
      }

      final String val = new String(buf, offset, len);
      // Stored as an attribute selector on attribute id 21 with type 1, the same type
      // attributeSelector gives to a '~=' test.
      final AttributeSelector s = new AttributeSelector(sdata.names, 21, val, 1);
      simple.addAttributeSelector(s);
   }

   public void pseudoSelector(char[] buf, int offset, int len) {
      if (simple == null) {
         simple = new SimpleSelector(sdata.names, 0);
      }

      final String val = new String(buf, offset, len);
      simple.addPseudoSelector(val);
   }

   public void idSelector(char[] buf, int offset, int len) {
      if (simple == null) {
         simple = new SimpleSelector(sdata.names, 0);
      }

      final String val = new String(buf, offset, len);
      simple.setIDSelector(val);
   }

   public void startDeclBlock() {
   }

   /**
    * Turns each queued selector into a rule with its own declaration object, all pointing at the
    * same CSSDecl chain, then clears the queue and chain. Example: two queued selectors and one
    * color declaration give two rules sharing that declaration.
    */
   public void endDeclBlock() {
      DRuleList rlist = null;
      DCSSRule parentRule = null;

      if (mediaRule != null) {
         rlist = mediaRule.ruleList;
         parentRule = mediaRule;
      }
      else {
         rlist = (DRuleList)styleSheet.getCssRules();
      }

      for (int i = 0; i < numSelectors; i++) {
         // 1 = style rule
         DCSSRule r = new DCSSRule((short) 1, styleSheet, parentRule);
         DStyleDeclaration d = _doc.getDom().createDStyleDeclaration(r, null);
         d.setFirstDecl(firstDecl);
         r.setStyleRule(selectors[i], d);
         rlist.addRule(r);
         // Clears the slot so the array doesn't keep old selectors reachable.
         selectors[i] = null;
      }

      numSelectors = 0;
      lastDecl = null;
      firstDecl = null;
   }

   /**
    * Drops a partly built selector; selectors already queued stay.
    */
   public void resetSelector() {
      sel = null;
      simple = null;
   }

   /**
    * Relative URLs in values resolve against the sheet's href when it has one, else against the
    * document's base URL.
    */
   public void declaration(char[] buf, int propOffset, int propLen, int voff, int vlen) {
      String cssBaseUrl;

      if (styleSheet != null && styleSheet.getHref() != null) {
         cssBaseUrl = styleSheet.getHref();
      }
      else {
         cssBaseUrl = _doc.getBaseUrl();
      }

      // One property may expand into several linked CSSDecl entries; the walk finds the tail so
      // the whole group is appended.
      final CSSDecl d = CSSLookup.parseDeclaration(sdata, buf, propOffset, propLen, voff, vlen, cssBaseUrl);

      if (d != null) {
         CSSDecl dd = d;

         while (dd.next != null) {
            dd = dd.next;
         }

         if (firstDecl == null) {
            firstDecl = d;
            lastDecl = dd;
         }
         else {
            lastDecl.next = d;
            lastDecl = dd;
         }
      }
   }
}
