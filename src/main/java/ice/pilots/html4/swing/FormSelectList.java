/*
 * Shows the options of a select element in a scrolled JList and keeps the list and the element in
 * step in both directions. The constructor fills the model through copyOptionsToView and only then
 * registers for selection events. The element's callbacks rebuild the model, copy its selection
 * back into the list, or refresh the enabled state. valueChanged pushes the user's clicks into the
 * element. Every change the class makes itself to the model or selection runs with
 * ignoreItemChange raised, so valueChanged does not echo it back to the element. When the
 * component is not showing and the border flag is set, paintComponent draws the rows by hand.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A scrolled list bound to a select element.
 */

class FormSelectList extends JScrollPane implements DSelectElement.SelectPainter, ListSelectionListener, Movable
{

    private DocView docView;

    int count;
    boolean boxChange;

    private DSelectElement sel;
    private ObjectBox box;
    private JList list;
    /**
     * True only while this class changes the list model or selection itself; valueChanged then
     * leaves the element alone.
     */
    private boolean ignoreItemChange;
    
    /**
     * Field initializers run during construction, before any setBorderVisible call, so this keeps
     * the look-and-feel border for setBorderVisible(true) to restore after a null border.
     */
    private Border _originalBorder = getBorder();
    /**
     * Also gates the hand-drawn path in paintComponent, so a borderless list always uses normal
     * Swing painting.
     */
    private boolean drawWidgetBorder = true;

    FormSelectList(DocView docView, DElement e, int numRows)
    {
        this.docView = docView;
        sel = (DSelectElement)e;
        list = new MyList(docView);
        list.setVisibleRowCount(numRows);
        // 0 and 2 are the ListSelectionModel values for single and multiple-interval selection;
        // updateSelection tests for 0 to decide how to copy the element's selection.
        int selMode = 0; // single
        if(sel.getMultiple())
            selMode = 2; // multiple
        list.setSelectionMode(selMode);
        // The model is filled before the listener is added below, so the initial selection never
        // reaches valueChanged.
        copyOptionsToView();
        setViewportView(list);

        list.addListSelectionListener(this);
    }

    public void paintComponent(Graphics g){
        
        // When the component is not showing (for example when painted into another graphics
        // context), the Swing list may not be laid out, so a framed box with one text row per
        // visible row is drawn instead.
        if(!isShowing() && drawWidgetBorder) {
            
            try {
                            
                g.translate(1,1);
                Dimension size = getSize();

                Color bg = UIManager.getColor("List.background");
                Color fg = UIManager.getColor("List.foreground");
                Color hlitbg = UIManager.getColor("List.selectionBackground");
                Color hlitfg = UIManager.getColor("List.selectionForeground");

                g.setColor(bg);
                g.setClip(0,0,size.width-2, size.height-2);
                g.fillRect(0,0,size.width-2, size.height-2);

                g.setColor(fg);
                g.drawRect(0,0,size.width-2, size.height-2);

                FontMetrics fontMetrics = getFontMetrics(getFont());
                // Each row gets an equal share of the height: with height 60 and 3 visible rows,
                // spacing is 20 and the first baseline sits at 20 minus the font descent minus 2.
                int spacing = (size.height / list.getVisibleRowCount());

                int newSpace =  spacing - fontMetrics.getDescent() - 2;

                for (int i=0; i < list.getVisibleRowCount(); i++) {
                    // An exception here, such as from the cast or a row index past the last
                    // option, is caught below and simply ends the hand-drawn pass.
                    String text = (String)list.getModel().getElementAt(i);
                    // getSelectedIndex gives only the lowest selected index, so in multiple mode
                    // just that row is highlighted.
                    if(i==list.getSelectedIndex()){
                        g.setColor(hlitbg);
                        g.fillRect(0,i*spacing,size.width - 2, spacing);
                        g.setColor(hlitfg);
                    }
                    else {
                        g.setColor(fg);
                    }

                    g.drawString(text, 2, newSpace);
                    newSpace+=spacing;
                }
            }
            catch(Exception e){
            }
        }
        else {

            super.paintComponent(g);
        }
    }


    /**
     * Sets a fixed cell height from the font only when there is no first option or its text is
     * null; otherwise JList sizes cells from its own renderer.
     */
    private void setListCellHeight()
    {
        // sel is null while the superclass constructor calls setFont, so this return also keeps
        // the still-null list from being touched.
        if (sel == null)
            return;
        DOptionElement option = sel.getDOption(0);
        if (option != null && option.getText() != null) {
            return;
        }
        Font font = list.getFont();
        FontMetrics metrics = list.getFontMetrics(font);
        list.setFixedCellHeight(metrics.getHeight());
    }

    private void copyOptionsToView()
    {
        // Walks the current model and the element's options pairwise and leaves the model alone
        // only when every text matches and both run out together. For model ["a","b"] against
        // options a, b, c, the loop ends with i == n but opt still set, so the model is rebuilt.
        ListModel lm = list.getModel();
        if(lm != null) {
            int n = lm.getSize();
            int i = 0;
            DOptionElement opt = sel.firstDOption();
            while(i < n && opt != null) {
                String s1 = (String)lm.getElementAt(i);
                String s2 = opt.getTextOrEmptyString();
                if(s1.length() != s2.length() || !s1.equals(s2))
                    break;
                i++;
                opt = sel.nextDOption(opt);
            }
            if(i == n && opt == null)
                return;
        }
        // Replacing the model fires selection events, which must not be written back to the
        // element.
        ignoreItemChange = true;
        list.setModel(new OptionListModel(sel));
        checkAttributes();
        ignoreItemChange = false;
        // Called after the flag is cleared because updateSelection raises and clears it on its
        // own.
        updateSelection();
    }

    private void updateSelection()
    {
        ignoreItemChange = true;
        list.clearSelection();
        // Single mode copies the element's one selected index, where a negative value means none;
        // multiple mode walks all options and selects the list row at each selected option's
        // position.
        if(list.getSelectionMode() == 0){
            int index = sel.getSelectedIndex();
            if(index >= 0)
                list.addSelectionInterval(index, index);
        }
        else {
            DOptionElement opt = sel.firstDOption();
            int i = 0;
            while(opt != null) {
                if(opt.getSelected())
                    list.addSelectionInterval(i,i);
                opt = sel.nextDOption(opt);
                i++;
            }
        }
        // The final copy lets the deferred Runnable read the index; it is -1 when nothing is
        // selected.
        final int i = list.getSelectedIndex();
        // scroll to the selection later, once the list is laid out
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                list.ensureIndexIsVisible(i);
            }
        });
        ignoreItemChange = false;
    }

    private void checkAttributes()
    {
        list.setEnabled(!sel.getDisabled());
        setListCellHeight();
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // For each option whose selected state differs from the list row at the same index, the
        // element is told through setSelectedIndexByUser.
        if(!ignoreItemChange) {
            DOptionElement opt = sel.firstDOption();
            int i = 0;
            while(opt != null) {
                if(opt.getSelected() != list.isSelectedIndex(i))
                    sel.setSelectedIndexByUser(i);
                opt = sel.nextDOption(opt);
                i++;
            }
        }
        // Runs even for changes this class made itself, so the font follows every model rebuild.
        updateFont();
    }

    public void onElementAttrChange(DElement elem, DAttr attr)
    {
        checkAttributes();
    }

    public void onOptionStructChange()
    {
        copyOptionsToView();
    }

    public void onOptionSelectionChange()
    {
        updateSelection();
    }

    public void onOptionAttrChange(DOptionElement opt, DAttr attr){
        ;
    }

    public void setFont(Font f)
    {
        // The superclass constructor can call this before list is assigned, hence the null check.
        super.setFont(f);
        if(list != null)
            list.setFont(f);
        setListCellHeight();
    }

    public void setFontHints(CSSAttribs css)
    {
        updateFont();
    }

    private void updateFont()
    {
        // Also reached when the UI sets colors or fonts during construction, before list exists.
        if(list==null){

            return;
        }

        if(box!=null) {

            // test the font against the text of all options
            StringBuffer sb = new StringBuffer();

            ListModel lm = list.getModel();
            for(int idx = 0; idx < lm.getSize(); idx++){

                sb.append(lm.getElementAt(idx).toString());
            }

            CSSAttribs css = box.getCSSAttribs();
            Font f = css.getTestedFont(sb.toString());
            if(!f.equals(getFont()))
                setFont(f);
        }
    }

    public void setBackground(Color c){

        // The inner list is painted over the pane, so colors must reach it as well; list is still
        // null during superclass construction.
        super.setBackground(c);
        if(list != null)
            list.setBackground(c);
    }

    public void setForeground(Color c){

        super.setForeground(c);
        if(list != null)
            list.setForeground(c);
    }

    /**
     * An object can be disposed off and never used again.
     * It will remove itself from any parent container.
     */

    public void dispose()
    {
        // Detaches from the parent only; listeners and the element binding stay in place.
        Container c = getParent();
        if(c != null)
            c.remove(this);
    }

    //----- ObjectPainter ------//

    public void setBox(ObjectBox box)
    {
        // Registers this component with the document view for the new box. Only a non-null box
        // triggers a rebuild of the options.
        this.box = box;
        docView.checkAwtTree(box, this);
        if(box != null)
            copyOptionsToView();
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
     * Focusable and managing its own focus, but excluded from traversal and with traversal keys
     * off, so Tab and similar keys reach the list rather than moving focus.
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
        // The caller supplies coordinates already adjusted for scrolling, such as
        // Scroller.View.syncChildren, and visibility from the box.
        setLocation(x, y);
        setVisible(visible);
    }

    public void setBorderVisible(boolean aDrawBorder) {
        
        // False removes the pane border and turns off the hand-drawn path; true restores the
        // border saved at construction.
        if (!aDrawBorder) {

            setBorder(null);
            drawWidgetBorder = false;
        }
        else {

            setBorder(_originalBorder);
            drawWidgetBorder = true;
        }
    }

    public int getClientHeight() {

      // Subtracts the horizontal bar only when it is visible: a 100-pixel-high pane with a visible
      // 16-pixel bar gives 84.
      int barheight = 0;
      JScrollBar b = horizontalScrollBar;
      if (b != null && b.isVisible())
        barheight = b.getHeight();
      return this.getHeight() - barheight;
    }

    public int getClientWidth() {

      int barwidth = 0;
      // Same rule for width, using the vertical bar.
      JScrollBar b = verticalScrollBar;
      if (b != null && b.isVisible())
        barwidth = b.getWidth();
      return this.getWidth() - barwidth;
    }
}
