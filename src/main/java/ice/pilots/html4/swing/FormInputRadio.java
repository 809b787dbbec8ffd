/*
 * Shows an HTML radio input as a Swing radio button inside a document view and keeps its selection
 * in step with the DOM element's checked state. The static initializer picks a focus-indicator
 * config for the current look and feel and picks it again whenever the look and feel changes;
 * paint draws a custom focus rectangle from that config. Every AWT event is first offered to
 * docView.onComponentEvent, which decides whether Swing processing runs. Mouse events are then
 * consumed, so clicks never reach the button's own handling.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;

class FormInputRadio extends JRadioButton implements ObjectPainter, Movable {
    /**
     * A system property which determines if radio button focus indicators
     * are enabled. Default value is set to <i>true</i>.
     */
    private static final String FOCUSIND_ENABLED = "ice.pilots.html4.swing.rbFocusIndEnabled";
    
    /**
     * A system property which specifies custom focus indicator configurations
     * for Look and Feels, replacing the built-in ones.
     */
    private static final String CUSTOM_FOCUSIND = "ice.pilots.html4.swing.rbFocusIndConfig";
 
    /**
     * Read once at class load. When false, the static block leaves currLaFConfig null; paint tests
     * this flag before reading currLaFConfig, so the short-circuit avoids a null dereference.
     */
    private static final boolean focusIndEnabled = Defs.sysPropertyBoolean(FOCUSIND_ENABLED, true);

    /**
     * Replaced by the parsed system-property configs when indicators are enabled; otherwise it
     * stays an empty table.
     */
    private static HashArray customLafConfigs = new HashArray(4);

    static {
        if (focusIndEnabled) {
            String configArgs = Defs.sysProperty(CUSTOM_FOCUSIND);
            // The leading 1 matches the first constructor argument of every built-in LaFConfig
            // below.
            customLafConfigs = FocusIndicator.parseCustomConfigs(1, configArgs);

            // The listener keeps currLaFConfig current when the application switches look and feel
            // at runtime; only the "lookAndFeel" property triggers a new lookup.
            UIManager.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("lookAndFeel")) {
                        HashArray lafConfigs = getLaFConfigs(); // will include any custom configuration added above.
                        currLaFConfig = FocusIndicator.findLaFConfig(lafConfigs, new LaFConfig(1, "DEFAULT", "DEFAULT", 0, 0, -1, -1));
                    }
                }
            });
            // The listener fires only on later changes, so the first lookup is done here at class
            // load.
            HashArray lafConfigs = getLaFConfigs(); // will include any custom configuration added above.
            currLaFConfig = FocusIndicator.findLaFConfig(lafConfigs, new LaFConfig(1, "DEFAULT", "DEFAULT", 0, 0, -1, -1));
        } else {
            if (Debug.trace) Debug.trace("Radio Button focus indicators disabled via '"+FOCUSIND_ENABLED+"' system property.");
        }
    }

    /**
     * Builds the table fresh on each call: the built-ins are put first, keyed by getKey(), and
     * then each non-null custom config is put under its own key. A custom entry whose key equals a
     * built-in's key is meant to replace it.
     */
    private static HashArray getLaFConfigs() {
        LaFConfig[] lfc = new LaFConfig[] {
            new LaFConfig(1, "1.6", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", 3, 3, -3, -3),
            new LaFConfig(1, "1.6", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.6", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 0, 0, 0, 0),
            new LaFConfig(1, "1.6", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.6", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, 0, 0),
            new LaFConfig(1, "1.6", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", 1, 0, 0, -1),
            new LaFConfig(1, "1.5", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.5", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, 0, 0),
            new LaFConfig(1, "1.5", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.4", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.4", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.4", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.4.2", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, 0, 0),
            new LaFConfig(1, "1.4.2", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.4", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.3", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.3", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.3", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(1, "1.3", "com.apple.mrj.swing.MacLookAndFeel", false),
            new LaFConfig(1, "1.3", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.2", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.2", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.2", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.1", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 0, -1, -1),
            new LaFConfig(1, "1.1", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 2, 0, 3, 0),
            new LaFConfig(1, "1.1", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 0, -1, -1),
        };
        HashArray configs = new HashArray(lfc.length);
        for (int i = 0; i < lfc.length; i++) {
            configs.put(lfc[i].getKey(), lfc[i]);
        }
        
        // replace inbuilt's with any customizations from the system property.
        Object[] c = customLafConfigs.getValues();
        for (int i = 0; i < c.length; i++) {
            Object o = c[i];
            if (o != null) {
                LaFConfig config = (LaFConfig)o;
                configs.put(config.getKey(), config);
            }
        }
        
        return configs;
    }
    
    /**
     * Null until the static block runs with indicators enabled; after that it is reassigned on
     * each look-and-feel change.
     */
    private static LaFConfig currLaFConfig;
    
    private CSSAttribs css;
    private DocView docView;
    private DInputElement element;
    private ObjectBox box;

    /**
     * Captured during field initialization, which runs before the constructor body sets the border
     * to null, so it holds the look-and-feel border.
     */
    private Border _originalBorder = getBorder();
    /**
     * Added to the preferred width in getPrefWidth, and subtracted again in draw and in paint's
     * focus rectangle. For example, a preferred width of 20 is reported as 24.
     */
    private static final int SIZE_ADJUSTMENT = 4;
    
    private JRadioButton none;
    private ButtonGroup group;
    
    /**
     * none is the button selected to clear this one; group may be null.
     */
    FormInputRadio(DocView docView, DElement e, JRadioButton none, ButtonGroup group) {
        this.docView = docView;
        this.element = (DInputElement) e;
        this.none = none;
        this.group = group;

        // Selection is set before group.add, and ButtonGroup deselects a selected button added
        // after another selected one. So if two elements are checked, only the first one added
        // stays selected.
        setSelected(element.getChecked());
        checkAttributes();
        setBorder(null);
        setOpaque(false);
        setRolloverEnabled(true);
      
        if (group != null) group.add(this);
    }

    private void checkAttributes() {
        setEnabled(!element.getDisabled());
    }
    /**
     * Syncs the selection with the element's checked state. A selected button
     * whose element is no longer checked is cleared by selecting the "none" button.
     */
    public void onElementAttrChange(DElement elem, DAttr attr) {
        // A Swing radio button in a group cannot be deselected directly, so an unchecked element
        // clears this button by selecting the none button instead.
        checkAttributes();
        if (isSelected() != element.getChecked()) {
            if (isSelected() && none != null) none.setSelected(true);
            else setSelected(element.getChecked());
        }
    }
    
    protected void processMouseEvent(MouseEvent e) {
        // The event is consumed without calling super, so mouse listeners and click toggling never
        // run for this button.
        e.consume();
    }
    
    /**
     * Removing the button from the group lets the group's selection move on without it.
     */
    public void dispose() {
        Container c = getParent();
        if (c != null) c.remove(this);
        if (group != null) group.remove(this);
    }
  	
    /**
     * css is cached only for a non-null box, and draw reads css, so draw needs a prior setBox with
     * a real box.
     */
    public void setBox(ObjectBox box) {
        this.box = box;
        if (box != null) css = box.getCSSAttribs();
        docView.checkAwtTree(box, this);
    }
    public ObjectBox getBox() {
        return box;
    }
    public int getPrefWidth() {
        return getPreferredSize().width + SIZE_ADJUSTMENT;
    }
    public int getPrefHeight() {
        return getPreferredSize().height;
    }
    public void setPainterSize(int w, int h) {
        setSize(w, h);
    }
    /**
     * With traversal keys disabled, AWT delivers Tab and similar keys to processEvent as key
     * events instead of moving focus.
     */
    public boolean getFocusTraversalKeysEnabled() { 
        return false; 
    }
    public boolean isFocusable() { 
        return true; 
    }
    public boolean isFocusTraversable() { 
        return false; 
    }
    public boolean isManagingFocus() { 
        return true; 
    }

    /**
     * Fills the CSS background over the preferred area without the size adjustment; nothing is
     * painted when there is no background color.
     */
    public void draw(Graphics g) {
        Color c = css.getBackgroundColor();
        if (c != null) {
            g.setColor(c);
            g.fillRect(0, 0, getPrefWidth() - SIZE_ADJUSTMENT, getPrefHeight());
        }
    }
    public void paint(Graphics g) {
        // Swing's own focus painting is switched off here so that only one focus indicator is
        // drawn. Example: size 24x20, zero insets, and offsets 0, 0, -1, -1 give width 24-0-4-1=19
        // and height 20-0-1=19, so the rectangle is at (0,0) with size 19x19.
        if (hasFocus() && focusIndEnabled && currLaFConfig.enabled) {
            if (isFocusPainted()) setFocusPainted(false);
            super.paint(g);
            
            Dimension size = getSize();
            Insets insets = getInsets();
            int x = insets.left + currLaFConfig.xOffset;
            int y = insets.top + currLaFConfig.yOffset;
            int width = size.width - insets.right - SIZE_ADJUSTMENT + currLaFConfig.widthOffset;
            int height = size.height - insets.bottom + currLaFConfig.heightOffset;
            FocusIndicator.drawFocusRect(g, x, y, width, height);
        } else {
            // Turns Swing's focus painting back on whenever the custom indicator is not drawn.
            if (!isFocusPainted())  setFocusPainted(true);
            super.paint(g);
        }
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x, y);
        setVisible(visible);
    }

    protected void processEvent(AWTEvent e) {
        // When the view returns false, Swing never sees the event, including key and focus events.
        if (docView.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
    }
    
    /**
     * See ObjectPainter interface javadoc for discussion. This implementation is
     * a little quirky to get around Swing/AWT hacks and HTML areas & form controls.
     * 
     * If drawing the border, we save off the border during creation and restore 
     * on demand. If hiding the border we simply set the value to null.
     * 
     * Because of quirky-ness, Swing components may need to override this method
     * and simply set a boolean on what to do when the component is being drawn.
     */
    public void setBorderVisible(boolean aDrawBorder) {
        if (aDrawBorder == false) {
            _originalBorder = getBorder();
            setBorder(null);
        }
        else {
            setBorder(_originalBorder);
        }
    }
    /**
     * Left empty; the radio button does not change its font from CSS hints.
     */
    public void setFontHints(CSSAttribs css) {
    }

    /**
     * Returns the full component height, with no border insets taken off.
     */
    public int getClientHeight() {
        return getHeight();
    }
    public int getClientWidth() {
        return getWidth();
    }
}
