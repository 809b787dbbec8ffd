package net.galdaza.seisgram2k.calc;

/**
 * A calculation that cannot be done; the message tells why.
 */
public class CalculatorException extends Exception {

    /**
     * The message is written as given; callers put the calculator's name before it.
     */
    public CalculatorException(String message) {
        super(message);
    }

}
