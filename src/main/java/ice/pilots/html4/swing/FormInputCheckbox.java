/*
 * Shows an HTML checkbox element as a Swing checkbox, drawing the focus indicator itself for each
 * look and feel. A static table of per-look-and-feel offsets is built first. Configs parsed from a
 * system property are added on top, replacing table entries with the same key.
 * `FocusIndicator.findLaFConfig` then picks the config that is current. That choice is recomputed
 * whenever the `UIManager` look and feel changes. The checked and disabled states always follow
 * the DOM element, and mouse presses on the component are consumed.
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
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

class FormInputCheckbox extends JCheckBox implements ObjectPainter, Movable {
    private static final String FOCUSIND_ENABLED = "ice.pilots.html4.swing.cbFocusIndEnabled";
    private static final String CUSTOM_FOCUSIND = "ice.pilots.html4.swing.cbFocusIndConfig";
    /**
     * Read once at class load time. When false, `currLaFConfig` is never assigned and stays null.
     */
    private static final boolean focusIndEnabled = Defs.sysPropertyBoolean(FOCUSIND_ENABLED, true);
    /**
     * Configs are stored under `getKey()`. The built-in entries go in first, so any custom config
     * with the same key replaces them.
     */
    private static final HashArray getLaFConfigs() {
        final LaFConfig lfc[] = {
            // Linux
            new LaFConfig(0, "1.6", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", 9, 9, -9, -9),
            new LaFConfig(0, "1.6", "javax.swing.plaf.metal.MetalLookAndFeel", 3, 3, -3, -3),
            new LaFConfig(0, "1.6", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 3, 5, -3, -5),
            // Macintosh
            new LaFConfig(0, "1.6", "apple.laf.AquaLookAndFeel", false),
            // Windows
            new LaFConfig(0, "1.6", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 4, 4, -4, -4),
            new LaFConfig(0, "1.6", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 4, 4, -4, -4),

            // Linux
            new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.gtk.GTKLookAndFeel", 6, 6, -6, -6),
            new LaFConfig(0, "1.5", "javax.swing.plaf.metal.MetalLookAndFeel", 3, 3, -3, -3),
            new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 5, 5, -1, -5),
            // Macintosh
            new LaFConfig(0, "1.5", "apple.laf.AquaLookAndFeel", false),
            // Windows
            new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 4, 4, -4, -4),
            new LaFConfig(0, "1.5", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 4, 4, -4, -4),

            // Linux
            new LaFConfig(0, "1.4", "javax.swing.plaf.metal.MetalLookAndFeel", 3, 3, -4, -4),
            new LaFConfig(0, "1.4", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 5, 5, -1, -5),
            // Macintosh
            new LaFConfig(0, "1.4", "apple.laf.AquaLookAndFeel", false),
            // Windows
            new LaFConfig(0, "1.4.2", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 4, 4, -4, -4),
            new LaFConfig(0, "1.4.2", "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", 4, 4, -4, -4),
            new LaFConfig(0, "1.4", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 4, 4, -4, -4),

            // Linux
            new LaFConfig(0, "1.3", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 3, -8, -4),
            new LaFConfig(0, "1.3", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 1, 5, -5, -5),
            // Macintosh
            new LaFConfig(0, "1.3", "apple.laf.AquaLookAndFeel", false),
            new LaFConfig(0, "1.3", "com.apple.mrj.swing.MacLookAndFeel", false),
            // Windows
            new LaFConfig(0, "1.3", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 3, -8, -4),

            // Linux
            new LaFConfig(0, "1.2", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 3, -8, -4),
            new LaFConfig(0, "1.2", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 1, 5, -5, -5),
            // Windows
            new LaFConfig(0, "1.2", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 3, -8, -4),

            // Linux
            new LaFConfig(0, "1.1", "javax.swing.plaf.metal.MetalLookAndFeel", 0, 3, -8, -4),
            new LaFConfig(0, "1.1", "com.sun.java.swing.plaf.motif.MotifLookAndFeel", 1, 5, -5, -5),
            // Windows
            new LaFConfig(0, "1.1", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 0, 3, -8, -4),
        };
        // Sized to the number of built-in entries. Custom entries are added after it.
        final HashArray configs = new HashArray(lfc.length);
        for (int i=0; i<lfc.length; i++)
            configs.put(lfc[i].getKey(), lfc[i]);
        final Object c[] = customLafConfigs.getValues();
        for (int i=0; i<c.length; i++) {
            final Object o = c[i];
            // Null slots in the custom config values are skipped.
            if (o != null) {
                final LaFConfig config = (LaFConfig)o;
                configs.put(config.getKey(), config);
            }
        }
        return configs;
    }

    /**
     * Declared before the static block, so it is already initialised when `getLaFConfigs` reads it
     * there.
     */
    private static HashArray customLafConfigs = new HashArray(4);
    static {
        if (focusIndEnabled) {
            final String configArgs = Defs.sysProperty(CUSTOM_FOCUSIND);
            // Must run before either `getLaFConfigs` call, because those calls merge whatever this
            // assigns.
            customLafConfigs = FocusIndicator.parseCustomConfigs(0, configArgs);
            
            UIManager.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("lookAndFeel")) {
                        final HashArray lafConfigs = getLaFConfigs();
                        // On a look-and-feel switch, the config is looked up again, with a generic
                        // config (offsets 3, 3, -4, -4) as the fallback.
                        currLaFConfig = FocusIndicator.findLaFConfig(lafConfigs, new LaFConfig(0, "DEFAULT", "DEFAULT", 3, 3, -4, -4));
                    }
                }
            });
            
            final HashArray lafConfigs = getLaFConfigs();
            currLaFConfig = FocusIndicator.findLaFConfig(lafConfigs, new LaFConfig(0, "DEFAULT", "DEFAULT", 3, 3, -4, -4));
        }
        else {
            if (Debug.trace) Debug.trace("Checkbox focus indicators disabled via '"+FOCUSIND_ENABLED+"' system property.");
        }
    }
    /**
     * Has no initialiser, so the value assigned in the static block above is not overwritten.
     */
    private static LaFConfig currLaFConfig; 
    
    /**
     * Taken from the look-and-feel during construction, and replaced each time the border is
     * hidden.
     */
    private Border _originalBorder = getBorder();
    private CSSAttribs css;
    private DocView docView;
    private DInputElement element;
    private ObjectBox box;

    FormInputCheckbox(DocView docView, DElement e) {
        this.docView = docView;
        this.element = (DInputElement)e;
        // The component starts in the element's checked state.
        setSelected(element.getChecked());
        checkAttributes();

        // Not opaque, so the area behind the checkbox shows through. `draw` can fill a CSS
        // background colour there.
        setOpaque(false);

        setRolloverEnabled(true);
    }
    
    private void checkAttributes() {
        setEnabled(!element.getDisabled());
    }

    public void onElementAttrChange (DElement elem, DAttr attr) {
        checkAttributes();

        // element state takes priority over component state
        if ( element.getChecked() != isSelected() )
            setSelected(element.getChecked());
    }

    /**
     * `super` is never called, so Swing's mouse handling never runs for this component and the
     * button model is not changed by mouse input.
     */
    protected void processMouseEvent(MouseEvent e) {
        // consume, so that the button model is not modified by mouse presses
        e.consume();
    }

    public void dispose() {
        Container c = getParent();
        if (c != null)
            c.remove(this);
    }

    public void setBox(ObjectBox box) { 
        this.box = box;
        // The CSS attributes are cached here for `draw`. They stay unchanged when the box is
        // cleared.
        if (this.box != null)
            css = box.getCSSAttribs();

        // Called even when `box` is null, so `docView` sees the detach as well.
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox() { return box; }

    public int getPrefWidth() { return getPreferredSize().width; }

    public int getPrefHeight() { return getPreferredSize().height; }

    public void setPainterSize(int w, int h) { setSize(w,h); }

    /**
     * The checkbox can take focus but is left out of focus traversal, and it handles no traversal
     * keys itself.
     */
    public boolean getFocusTraversalKeysEnabled() {
        return(false);  
    }

    public boolean isFocusable() {
        return true; 
    }

    public boolean isFocusTraversable() {
        return(false);
    }

    public boolean isManagingFocus() {
        return(true);
    }

    public void draw(Graphics g) {
        // Fills the preferred-size area with the CSS background colour, if one is set. Nothing
        // else is drawn here.
        java.awt.Color c = css.getBackgroundColor();
        if (c != null) {
            g.setColor(c);
            g.fillRect(0, 0, getPrefWidth(), getPrefHeight());
        }
    }
    
    public void paint(Graphics g) {
        // `focusIndEnabled` is tested before `currLaFConfig` is read, because the config stays
        // null when indicators are off.
        if (hasFocus() && focusIndEnabled && currLaFConfig.enabled) {
            if (isFocusPainted())
                setFocusPainted(false);
            // Swing's own focus painting is switched off first, so only the custom rectangle
            // appears.
            super.paint(g);  
            final Dimension size = getSize();                      
            // The offsets come from the current config. For example, Metal with offsets 3, 3, -3,
            // -3 on a 20x20 checkbox passes (3, 3, 17, 17).
            FocusIndicator.drawFocusRect(g, currLaFConfig.xOffset, currLaFConfig.yOffset, 
                size.width+currLaFConfig.widthOffset, size.height+currLaFConfig.heightOffset);                
        }
        else {
            // Without the custom indicator, Swing's own focus painting is switched back on.
            if (!isFocusPainted())
                setFocusPainted(true);
            super.paint(g);
        }
    }

    public void syncDom(int x, int y, boolean visible) {
        setLocation(x,y);
        setVisible(visible);
    }
    
    protected void processEvent(AWTEvent e) {
        // Swing handles the event only if `docView` lets it through. Otherwise the event stops
        // here.
        if (docView.onComponentEvent(this, e)) {
            super.processEvent(e);
        }
    }
    
    /**
     * @param aDrawBorder
     *            whether we should draw the border or not.
     */
    public void setBorderVisible(boolean aDrawBorder) {
        if (aDrawBorder == false) {
            // The current border is saved just before it is removed, so showing the border again
            // restores it.
            _originalBorder = getBorder();
            setBorder(null);
        }
        else {
            // restore to the LAF defaults
            setBorder(_originalBorder);
        }
    }

    /**
     * Takes no font hints, unlike the button and text inputs.
     */
    public void setFontHints(CSSAttribs css) { }
    
    /**
     * The client area is the full component size, with no inset subtracted.
     */
    public int getClientHeight() {
        return(getHeight());
    }

    public int getClientWidth() {
        return(getWidth());
    }
}
