package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.ObjectBox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Combo box for a select element of size 1 or less, with an OptionListModel of the option texts.
 * Selection goes by index, so options with equal texts stay apart. A user choice made in the open
 * popup goes to the element when the popup closes; other choices go at once.
 */
class FormSelectChoice extends JComboBox<String>
    implements DSelectElement.SelectPainter, Movable, EventListener
{
    private DocView docView;
    private DSelectElement sel;
    private ObjectBox box;
    /**
     * Set while the view follows the element, so that its selection is not sent back as a user
     * choice.
     */
    private boolean ignoreItemChange;
    /** A choice made in the open popup, sent when the popup closes; -1 for none. */
    private int pendingIndex = -1;

    /**
     * The look and feel border is taken at construction, so setBorderVisible can restore it.
     */
    private Border _originalBorder = getBorder();
    private boolean drawWidgetBorder = true;

    FormSelectChoice(DocView docView, DElement e)
    {
        this.docView = docView;
        sel = (DSelectElement) e;
        setEditable(false);
        copyOptionsToView();
        checkAttributes();
        if (tracksPopup()) {
            addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent pe) {
                    // Each opening forgets any choice left over from an earlier one.
                    pendingIndex = -1;
                }
                public void popupMenuWillBecomeInvisible(PopupMenuEvent pe) {
                    commitPending();
                }
                public void popupMenuCanceled(PopupMenuEvent pe) {
                    // popupMenuWillBecomeInvisible follows and sends the choice
                }
            });
        }
    }

    /**
     * True when user choices in the open popup wait for it to close, which needs the popup menu
     * listeners of Java 1.4.
     */
    boolean tracksPopup()
    {
        return true;
    }

    private void checkAttributes()
    {
        setEnabled(!sel.getDisabled());
    }

    /**
     * Replaces the model only when the option texts differ from it in order or count. Returns
     * true when it did.
     */
    private boolean copyOptionsToView()
    {
        ComboBoxModel<String> m = getModel();
        if (m instanceof OptionListModel && ((OptionListModel) m).sameOptions(sel))
            return false;
        // The flag keeps any selection made while the model is swapped from reaching the element
        // as a user choice.
        ignoreItemChange = true;
        try {
            setModel(new OptionListModel(sel));
        }
        finally {
            ignoreItemChange = false;
        }
        updateSelection();
        return true;
    }

    /**
     * Shows the element's selected option.
     */
    private void updateSelection()
    {
        ignoreItemChange = true;
        try {
            int n = getItemCount();
            // An empty list shows no selection. An index past the rows shows none either: with 3
            // rows, an index of 3 or more gives -1.
            int index = (n > 0) ? sel.getSelectedIndex() : -1;
            setSelectedIndex(index < n ? index : -1);
        }
        finally {
            ignoreItemChange = false;
        }
    }

    /**
     * Selects by row, so the row of an equal text earlier in the list is never taken instead. A
     * user choice goes to the element.
     */
    public void setSelectedIndex(int index)
    {
        ComboBoxModel<String> m = getModel();
        if (!(m instanceof OptionListModel)) {
            super.setSelectedIndex(index);
            return;
        }
        ((OptionListModel) m).setSelectedIndex(index);
        // sel is checked because this can run before the constructor assigns it. A negative index
        // clears the row but is never committed, since it names no option.
        if (!ignoreItemChange && sel != null && index >= 0)
            userSelected(index);
    }

    public int getSelectedIndex()
    {
        ComboBoxModel<String> m = getModel();
        if (m instanceof OptionListModel)
            return ((OptionListModel) m).getSelectedIndex();
        return super.getSelectedIndex();
    }

    /**
     * Selects the row of the item; an item that is not a row is ignored.
     */
    public void setSelectedItem(Object item)
    {
        ComboBoxModel<String> m = getModel();
        if (!(m instanceof OptionListModel)) {
            super.setSelectedItem(item);
            return;
        }
        int index = ((OptionListModel) m).indexOf(item);
        // A null item is passed on, so it can clear the selection; any other item without a row
        // leaves the selection as it is.
        if (index >= 0 || item == null)
            setSelectedIndex(index);
    }

    private void userSelected(int index)
    {
        // While the popup is open, moving through the rows only records the latest row, and the
        // element gets one choice when the popup closes.
        if (tracksPopup() && isPopupVisible())
            pendingIndex = index;
        else
            commit(index);
    }

    private void commitPending()
    {
        int index = pendingIndex;
        // Reset before committing, so a reentrant close sends the choice at most once.
        pendingIndex = -1;
        if (index >= 0)
            commit(index);
    }

    /**
     * Selects the option in the element, which sends the change event; an option already
     * selected changes nothing.
     */
    private void commit(int index)
    {
        DOptionElement opt = sel.getDOption(index);
        // A row the element no longer has gives no option and is skipped; an option that is
        // already selected sends no second change event.
        if (opt != null && !opt.getSelected())
            sel.setSelectedIndexByUser(index);
    }

    //----- SelectPainter ------//

    public void onElementAttrChange(DElement elem, DAttr attr)
    {
        checkAttributes();
    }

    public void onOptionSelectionChange()
    {
        updateSelection();
    }

    /** Event hook: option attributes are not shown by the combo box. */
    public void onOptionAttrChange(DOptionElement opt, DAttr attr)
    {
    }

    /**
     * New options can change the preferred width, so the box is reflowed after a new model.
     */
    public void onOptionStructChange()
    {
        // Nothing is reflowed when the options are unchanged or the control has no box yet.
        if (copyOptionsToView() && box != null) {
            updateFont();
            box.invalidate();
            box.reqReflow();
        }
    }

    public void setFontHints(CSSAttribs css)
    {
        updateFont();
    }

    /**
     * Takes the font tested against the text of all options, when it differs.
     */
    private void updateFont()
    {
        // Without a box there are no CSS attributes to take the font from.
        if (box == null)
            return;
        StringBuffer sb = new StringBuffer();
        ComboBoxModel<String> m = getModel();
        for (int i = 0; i < m.getSize(); i++)
            sb.append(m.getElementAt(i));
        Font f = box.getCSSAttribs().getTestedFont(sb.toString());
        if (f != null && !f.equals(getFont()))
            setFont(f);
    }

    /**
     * An object can be disposed off and never used again. It drops a pending choice, closes its
     * popup and removes itself from any parent container.
     */
    public void dispose()
    {
        // Dropped first, so closing the popup below cannot commit a choice into a disposed
        // control.
        pendingIndex = -1;
        if (isPopupVisible())
            setPopupVisible(false);
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }

    //----- ObjectPainter ------//

    public void setBox(ObjectBox box)
    {
        this.box = box;
        docView.checkAwtTree(box, this);
        // The options are compared again when a box is set; a model that is still in step is kept.
        if (box != null)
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
     * These focus overrides let the combo box take focus directly while the tab keys stay with
     * the document view.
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

    /** The combo box paints itself. */
    public void draw(Graphics g)
    {
    }

    /**
     * When the combo box is not on screen (printed or painted offscreen) its Swing painting shows
     * nothing, so a box with the selected text and a down arrow is drawn by hand.
     */
    public void paintComponent(Graphics g)
    {
        // While showing, or with its border hidden, the control uses the ordinary Swing painting.
        if (isShowing() || !drawWidgetBorder) {
            super.paintComponent(g);
            return;
        }
        try {
            Dimension size = getSize();
            // One less than the size, so the outline's right and bottom edges fall inside the
            // component.
            int w = size.width - 1;
            int h = size.height - 1;
            g.setColor(UIManager.getColor("ComboBox.background"));
            g.fillRect(0, 0, w, h);
            g.setColor(UIManager.getColor("ComboBox.foreground"));
            g.drawRect(0, 0, w, h);
            // the arrow part is a square at the right end
            int ax = w - h;
            g.drawLine(ax, 0, ax, h);
            int cx = ax + h / 2;
            int cy = h / 2 + 2;
            // Four rows, 7, 5, 3 and 1 pixels wide, stack into a downward triangle.
            for (int i = 0; i < 4; i++)
                g.drawLine(cx - 3 + i, cy - 3 + i, cx + 3 - i, cy - 3 + i);
            Object item = getSelectedItem();
            if (item != null) {
                FontMetrics fm = getFontMetrics(getFont());
                // The text is clipped to the area inside the outline and left of the arrow.
                Graphics tg = g.create(1, 1, ax - 2, h - 1);
                try {
                    tg.setFont(getFont());
                    // The baseline centres the text vertically between ascent and descent.
                    tg.drawString(item.toString(), 2, (h + fm.getAscent() - fm.getDescent()) / 2 - 1);
                }
                finally {
                    tg.dispose();
                }
            }
        }
        catch (Exception e) {
            // painting errors are ignored
        }
    }

    //---- AWT Tree interface ----//

    public void syncDom(int x, int y, boolean visible)
    {
        setLocation(x, y);
        setVisible(visible);
    }

    /**
     * Arrow keys pass this object as the action, so they change the choice instead of moving
     * focus. The document view sees every event first.
     */
    protected void processEvent(AWTEvent e)
    {
        EventListener action = null;
        int id = e.getID();
        if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED) {
            int kc = ((KeyEvent) e).getKeyCode();
            if (kc == KeyEvent.VK_UP || kc == KeyEvent.VK_DOWN
                || kc == KeyEvent.VK_LEFT || kc == KeyEvent.VK_RIGHT)
                action = this;
        }
        // The combo box processes the event only when the document view returns true.
        if (docView.onComponentEvent(this, e, action))
            super.processEvent(e);
    }

    /**
     * Runs the combo box's own processing for an event the document gave back.
     */
    public void handleEvent(Event event)
    {
        DOMEvent de = (DOMEvent) event;
        // super.processEvent bypasses the override above, so the document view does not see the
        // event twice.
        super.processEvent((AWTEvent) de.getSystemEvent());
        de.setDefaultDone();
    }

    public void setBorderVisible(boolean aDrawBorder)
    {
        if (!aDrawBorder) {
            setBorder(null);
            drawWidgetBorder = false;
        }
        else {
            setBorder(_originalBorder);
            drawWidgetBorder = true;
        }
    }

    public int getClientHeight()
    {
        // The client area leaves out the border insets; with the border hidden it is the full
        // size.
        Border b = getBorder();
        if (b == null)
            return getHeight();
        Insets i = b.getBorderInsets(this);
        return getHeight() - i.top - i.bottom;
    }

    public int getClientWidth()
    {
        Border b = getBorder();
        if (b == null)
            return getWidth();
        Insets i = b.getBorderInsets(this);
        return getWidth() - i.left - i.right;
    }
}
