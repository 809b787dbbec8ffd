package net.galdaza.swing;

/**
 * A tool manager cannot parse or apply a command.
 */
public class JToolManagerException extends Exception {

    public JToolManagerException(String message) {
        super(message);
    }

    /**
     * @param commandString the command being applied
     * @param token the part of the command where it failed
     */
    public JToolManagerException(String message, String commandString, String token) {
        // The message quotes the whole command and the failing token, e.g. bad value: "zoom x" at
        // "x".
        super(message + ": \"" + commandString + "\" at \"" + token + "\"");
    }

}
