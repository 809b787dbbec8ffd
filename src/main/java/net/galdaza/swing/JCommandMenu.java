package net.galdaza.swing;

import javax.swing.JMenu;

/**
 * A menu whose items are commands: each item applies a command, and the same commands may be
 * given as text ("name arguments...").
 */
public abstract class JCommandMenu extends JMenu {

    public JCommandMenu(String label) {
        super(label);
    }

    /** tells whether the command's first word names a command of this menu */
    public abstract boolean isCommandHandler(String command);

    /**
     * Applies a command that isCommandHandler accepts; throws JCommandMenuException when the
     * command cannot be parsed or applied.
     */
    public abstract void applyCommand(String command) throws JCommandMenuException;

    /** returns the command of the last state applied */
    public abstract String getCommandString();

}
