/*
 * Binds a textarea element to a scrolled JTextArea and keeps them in step. Every document edit
 * writes the whole text back to the element. Element attribute changes go through checkAttributes,
 * which refreshes editability, enabled state, text, font and the row and column counts. A caret
 * move that leaves a non-empty selection is reported to the element as an ordered start and end.
 * When the component is not showing, paintComponent draws a frame and the value wrapped by
 * breakIntoLines instead of using Swing rendering.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.JavaVersion;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Text area object.
 */

class FormTextArea extends JScrollPane
    implements ObjectPainter, DocumentListener, CaretListener , Movable
{
    private DocView docView;
    
    private DTextAreaElement text;
    private ObjectBox box;
    private JTextArea textArea;

    /**
     * Creates a scrolled text area bound to the given textarea element.
     */

    FormTextArea(DocView docView, DElement e)
    {
        // The rows and cols attributes size the text area, and any negative value falls back to 3
        // rows and 20 columns.
        this.docView = docView;
        this.text = (DTextAreaElement)e;

        int rows = e.getAttributeAsInt("rows");
        int cols = e.getAttributeAsInt("cols");
        if(rows < 0)
          rows = 3;
        if(cols < 0)
          cols = 20;

        textArea = new MyTextArea(rows, cols, docView, text);
        setViewportView(textArea);

        // Runs before the document listener is registered, so the initial setText does not write
        // the value back to the element.
        checkAttributes((DTextAreaElement)e);

        textArea.getDocument().addDocumentListener(this);
        textArea.addCaretListener(this);
        // Moves the caret back to the start, since checkAttributes may have left it at the end of
        // the text.
        textArea.setCaretPosition(0);

        // On Java 1.4 or later, a transfer handler class is loaded by name and its static
        // installCustomHandler is invoked reflectively with the text area; any failure, including
        // a missing class, leaves the default handler in place.
        if (JavaVersion.isV14orGreater()) {
            try {
                Class c = Class.forName("ice.pilots.html4.swing.dnd.jdk14.TextComponentTransferHandler");
                Method m = c.getMethod("installCustomHandler", new Class[] {JTextComponent.class});
                if (m != null) m.invoke(c, new Object[] {textArea});
            }
            catch(Throwable thr) {
            }
        }

        doLayout();
        validateTree();
    }

    public void paintComponent(Graphics g){

        // When not showing, the frame is drawn, then wrapped lines go from the top at max-ascent
        // baseline, one font height apart, until a baseline passes the height.
        if(isShowing())
        {
            super.paintComponent(g);
        }
        else {

            Dimension size = getSize();

            try {

                g.setColor(getForeground());

                g.translate(1,1);
                g.drawRect(0,0,size.width-2, size.height-2);

                String textAreaText = text.getValue();

                if (textAreaText != null) {

                    int currentY = 0;
                    FontMetrics fontMetrics = getFontMetrics(getFont());
                    int baseline = fontMetrics.getMaxAscent();
                    currentY = baseline;
                    Dimension d = getSize();

                    Vector lines = breakIntoLines(textAreaText,d.width,fontMetrics);
                    Enumeration elements = lines.elements();

                    while (elements.hasMoreElements() && currentY <= d.height ) {

                        g.drawString((String)elements.nextElement(),0,currentY);
                        currentY += fontMetrics.getHeight();
                    }
                    fontMetrics = null;
                }
            }
            catch(Exception e) {
            }
            // The clip is narrowed after drawing, so only later painting with this Graphics is
            // affected.
            g.setClip(0,0,size.width-3, size.height-3);
        }
    }

    /**
     * Greedy wrapping: from fromIndex, the candidate line is extended to each next space or
     * newline while it stays narrower than width. With 10-pixel characters and width 55, "ab cd
     * ef" gives "ab cd" (50 pixels; 80 for all three words is too wide) and then "ef". The loop
     * ends when fromIndex becomes -1 because the rest fitted.
     */
    private Vector breakIntoLines(String s, int width, FontMetrics fm) {

        String text = s;
        int fromIndex = 0;
        int pos = 0;

        Vector lines = new Vector();

        while (fromIndex != -1) {

          // Skip spaces
          while (fromIndex < text.length() && text.charAt(fromIndex) == ' ') {
            fromIndex++;
            if (fromIndex >= text.length())
              break;
          }
          if (fromIndex >= text.length())
              break;

          // If even the first character is wider than the area, this appends one line per space-
          // or newline-separated word of the whole text and returns.
          if (width < fm.charWidth(text.charAt(fromIndex))) {

              StringTokenizer st = new StringTokenizer(text,"\n ");
              while(st.hasMoreElements())
                  lines.addElement(st.nextToken());

              return lines;
          }

          pos = fromIndex;
          int bestpos = -1; // position in s of the largest fitting string

          String largestString = null;
          for ( ; pos >= fromIndex; pos++) {

              boolean bHardNewline = false;

              int newlinePos = text.indexOf('\n', pos);
              int spacePos = text.indexOf(' ', pos);

              // The nearer of the next newline and next space ends the candidate; a newline forces
              // a break, and bestpos is moved past it so the next line starts after the newline.
              if (newlinePos != -1 && ( spacePos == -1 
                              || (spacePos != -1 && newlinePos < spacePos))) {

                  pos = newlinePos;
                  bHardNewline = true;
              }
              else
                  pos = spacePos;

              if(pos == -1)
                  s = text.substring(fromIndex);
              else
                  s = text.substring(fromIndex, pos);

              // Stops at the first candidate that is too wide, keeping the previous one as
              // largestString.
              if (fm.stringWidth(s) >= width)
                  break;

              largestString = s;
              bestpos = pos;

              if (bHardNewline) {
                  bestpos++;
              }
              if(pos == -1 || bHardNewline)
                  break;
          }

          // No word fit, so the text is cut by characters, adding widths until the next one would
          // reach width; the pos > fromIndex test guarantees at least one character per line, so
          // the loop always advances.
          if (largestString == null) {
              int totalWidth = 0;
              int oneCharWidth = 0;
              
              for (pos = fromIndex; pos < text.length(); pos++) {
                  
                  oneCharWidth = fm.charWidth(text.charAt(pos));
                  if (totalWidth + oneCharWidth >= width && pos > fromIndex)
                      break;
                  totalWidth += oneCharWidth;
              }
              lines.addElement(text.substring(fromIndex,pos));
              fromIndex = pos;
          }
          else {
              lines.addElement(largestString);
              fromIndex = bestpos;
          }
        }
        return lines;
    }

    private void checkAttributes(DTextAreaElement e)
    {
        // updateFont does nothing until a box is set, and the rows and cols check below likewise
        // waits for a box.
        updateFont();
        textArea.setEditable(!text.getReadOnly());
        textArea.setEnabled(!text.getDisabled());
        String s = text.getValue();
        // Only a differing value replaces the text, with the caret at the end; setText fires the
        // document listeners, which write the same value back.
        if(s != null && !s.equals(textArea.getText())){
            textArea.setText(s);
            textArea.setCaretPosition(s.length());
        }
        if(box != null) {
            int rows = e.getAttributeAsInt("rows");
            int cols = e.getAttributeAsInt("cols");
            if(rows < 0)
                rows = 3;
            if(cols < 0)
                cols = 20;
            // A changed size makes the box drop its layout and request a reflow, so the new
            // preferred size is picked up.
            if(cols != textArea.getColumns() || rows != textArea.getRows()) {
                textArea.setColumns(cols);
                textArea.setRows(rows);

                box.invalidate();
                box.reqReflow();
            }
        }
    }

    //--- DocumentListener ---//

    public void insertUpdate(DocumentEvent e)
    { // DocumentListener
        // The whole text is copied on every insert, remove or attribute change, so the element
        // always holds the full current value.
        text.setValue(textArea.getText());
    }

    public void removeUpdate(DocumentEvent e)
    { // DocumentListener
        text.setValue(textArea.getText());
    }

    public void changedUpdate(DocumentEvent e)
    { // DocumentListener
        text.setValue(textArea.getText());
    }

    public void onElementAttrChange(DElement elem, DAttr attr)
    {
        checkAttributes((DTextAreaElement)elem);
    }

    //--- CaretListener ---//

    public void caretUpdate(CaretEvent e)
    {
        // Dot equal to mark means no selection and nothing is sent; otherwise the two are ordered,
        // so dot 7 and mark 3 give dispatchSelection(3, 7).
        int caret = e.getDot();
        int selMark = e.getMark();
        if(caret == selMark)
            ; // no selection
        else {
            int start, end;
            if(caret < selMark) {
                start = caret;
                end = selMark;
            }
            else {
                end = caret;
                start = selMark;
            }
            text.dispatchSelection(start, end);
        }
    }

    public void setFont(Font f)
    {
        // The superclass constructor can call this before textArea is assigned, hence the null
        // check.
        super.setFont(f);
        if(textArea != null)
            textArea.setFont(f);
    }

    void updateFont(){

        if(textArea==null){

            return;
        }

        if(box!=null) {

            CSSAttribs css = box.getCSSAttribs();
            // The font is tested against the element's current value; setFont is only called when
            // the result differs.
            Font f = css.getTestedFont(text.getValue());
            if(!f.equals(getFont()))
                setFont(f);
        }
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);
        if(textArea != null)
            textArea.setBackground(c);
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        if(textArea != null)
            textArea.setForeground(c);
    }

    /**
     * An object can be disposed off and never used again.
     * It will remove itself from any parent container.
     */

    public void dispose()
    {
        // Detaches from the parent only; listeners on the text area remain.
        Container c = getParent();
        if(c != null)
            c.remove(this);
    }

    //----- ObjectPainter ------//

    public void setBox(ObjectBox box)
    {
        this.box = box;
        // Unlike the select list, setting a box triggers no resync of the contents here.
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox()
    {
        return box;
    }

    public int getPrefWidth()
    {
        return getPreferredSize().width;
    }

    public int getPrefHeight()
    {
        return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h)
    {
        setSize(w, h);
    }

    /**
     * Focus is managed by the text area itself, outside normal traversal, so Tab stays inside the
     * text.
     */
    public boolean getFocusTraversalKeysEnabled()
    {
        return false;
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public boolean isManagingFocus()
    {
        return true;
    }

    public void draw(Graphics g)
    {
    }

    //---- AWT Tree interface ----//

    public void syncDom(int x, int y, boolean visible)
    {
        // The caller supplies coordinates that already account for any scrolling.
        setLocation(x, y);
        setVisible(visible);
    }


    public void setBorderVisible(boolean aDrawBorder) {

        // No-op: the pane border is never changed here.
        ;
    }

    public void setFontHints(CSSAttribs css) {

        updateFont();
    }

    public int getClientHeight() {

      // The bar's height is subtracted without checking whether the bar is visible.
      JScrollBar hbar = horizontalScrollBar;
      int hbarWidth = hbar != null? hbar.getHeight() : 0;
      return this.getHeight() - hbarWidth;
    }

    public int getClientWidth() {

      JScrollBar vbar = verticalScrollBar;
      int vbarWidth = vbar != null? vbar.getWidth() : 0;
      return this.getWidth() - vbarWidth;
    }
}
