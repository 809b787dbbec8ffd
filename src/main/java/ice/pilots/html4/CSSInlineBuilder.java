/*
 * Collects only declarations from the CSS lexer; every other callback ignores its input. Each
 * declaration's CSSDecl group is put in front of the list, and getDeclarations hands over the list
 * and empties it so the next parse starts fresh.
 */
package ice.pilots.html4;

class CSSInlineBuilder implements CSSLexCallback {

   private StormData sdata;
   /**
    * Head of the collected chain, newest group first.
    */
   private CSSDecl firstDecl = null;

   CSSInlineBuilder(StormData sdata) {
      this.sdata = sdata;
   }

   /**
    * Returns the collected declarations and clears them.
    *
    * @return the first collected CSSDecl, or null.
    */
   CSSDecl getDeclarations() {
      CSSDecl d = firstDecl;

      firstDecl = null;

      return d;
   }


   //
   // CSSLexCallback interface. Only declarations are collected here.
   //

   public void startStylesheet() {
   }

   public void endStylesheet() {
   }

   public void atRule(char[] buf, int offset, int length) {
   }

   public void startBlock() {
   }

   public void endBlock() {
   }

   public void startSelector() {
   }

   public void endSelector() {
   }

   public void selectorCombinator(char c) {
   }

   public void typeSelector(char[] buf, int offset, int length, int colon) {
   }

   public void attributeSelector(char[] buf, int offset, int length) {
   }

   public void classSelector(char[] buf, int offset, int length) {
   }

   public void pseudoSelector(char[] buf, int offset, int length) {
   }

   public void idSelector(char[] buf, int offset, int length) {
   }

   public void startDeclBlock() {
   }

   public void endDeclBlock() {
   }

   public void resetSelector() {
   }

   public void declaration(char[] buf, int propOffset, int propLen, int voff, int vlen) {
      // Uses the parseDeclaration overload that takes no base URL.
      CSSDecl d = CSSLookup.parseDeclaration(sdata, buf, propOffset, propLen, voff, vlen);

      if (d != null) {
         CSSDecl dd = d;

         while (dd.next != null) {
            dd = dd.next;
         }

         // Prepending keeps each group's own order but reverses the groups: a then b puts b's
         // entries before a's.
         dd.next = firstDecl;
         firstDecl = d;
      }
   }
}
