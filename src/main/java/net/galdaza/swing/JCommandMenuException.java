package net.galdaza.swing;

/**
 * A command menu cannot parse or apply a command.
 */
public class JCommandMenuException extends Exception {

    public JCommandMenuException(String message) {
        super(message);
    }

    /**
     * @param commandString the command being applied
     * @param token the part of the command where it failed
     */
    public JCommandMenuException(String message, String commandString, String token) {
        // The message quotes the whole command and the failing token, e.g. bad value: "zoom x" at
        // "x".
        super(message + ": \"" + commandString + "\" at \"" + token + "\"");
    }

}
