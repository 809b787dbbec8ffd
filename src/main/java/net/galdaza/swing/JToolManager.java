package net.galdaza.swing;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JToolBar;

/**
 * A tool of a program's main window: a button that activates it, a tool bar of its options laid
 * out while it is active, commands it may apply, and the mouse events of the display it may take
 * before the display does.
 */
public abstract class JToolManager implements ActionListener, ItemListener, KeyListener {

    /** name of the tool */
    protected String label = "";

    /** button with the tool's name, and button with its icon, that activate it */
    protected AJLJButton button = null;

    protected AJLJButton iconButton = null;

    /**
     * Kept here even while no button exists; only the name button receives it in setToolTipText.
     */
    protected String toolTipText = null;

    /** sets label, button and iconButton */
    public abstract void updateLabel();

    /** adds the tool's option components to the tool bar */
    public abstract void layoutComponents(JToolBar toolToolbar);

    /** called when the tool becomes the active one, before its options are laid out */
    public void activate() {
    }

    /** called when the tool stops being the active one */
    public void close() {
    }

    public String getLabel() {
        return label;
    }

    public AJLJButton getButton() {
        return button;
    }

    public AJLJButton getIconButton() {
        return iconButton;
    }

    /**
     * The tool tip goes to the name button only, and only if that button exists; iconButton is
     * left unchanged.
     */
    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
        if (button != null) {
            button.setToolTipText(toolTipText);
        }
    }

    /** true if the button with the tool's name is shown, false for the icon button */
    public boolean useButton() {
        // Default true; a tool returns false to show its iconButton instead.
        return true;
    }

    /** updates the option components from the program's state */
    public void updateComponents() {
    }

    /** enables or disables the buttons for the program's state */
    public void setAWTStates() {
    }

    /**
     * Default false; a tool returns true to let its commands be applied to all gathers.
     */
    public boolean allowApplyCommandsToAllGathers() {
        return false;
    }

    public boolean isCommandHandler(String commandString) {
        return false;
    }

    /**
     * Default for a tool with no commands; a caller that checks isCommandHandler first, which
     * returns false here, does not reach this.
     */
    public void applyCommand(String commandString) throws JToolManagerException {
        throw new JToolManagerException("Not command handler: " + commandString);
    }

    /**
     * Empty because a tool with no commands has no command for its state.
     */
    public String getCommandString() {
        return "";
    }

    // mouse events of the display: a tool returns true when it takes the event

    public boolean mouseMovedDisplay(MouseEvent e) {
        return false;
    }

    /**
     * Default true, unlike the other mouse methods; a tool returns false to keep a press from
     * changing the active Seis.
     */
    public boolean mousePressedDisplayAllowChangeActiveSeis(MouseEvent e) {
        return true;
    }

    public boolean mousePressedDisplay(MouseEvent e) {
        return false;
    }

    public boolean mouseDraggedDisplay(MouseEvent e) {
        return false;
    }

    public boolean mouseReleasedDisplay(MouseEvent e) {
        return false;
    }

    public void itemStateChanged(ItemEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

}
