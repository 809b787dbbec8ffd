package net.galdaza.seisgram2k.calc;

/**
 * A calculation on the seismograms and picks of the viewer, such as a magnitude or a warning
 * level; it writes its results as messages, picks or files.
 */
public interface Calculator {

    /**
     * Runs the calculation.
     *
     * @exception CalculatorException if there is nothing to calculate on or the calculation fails.
     */
    void calculate() throws CalculatorException;

}
