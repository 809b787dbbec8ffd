/*
 * A text field whose document refuses any insertion holding a character outside the number set,
 * and beeps instead.
 */
package net.galdaza.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes only the characters of a decimal number: digits, sign, '.', exponent.
 */
public class AJLJNumberTextField extends JTextField {

    protected static final String NUMBER_CHARS = "0123456789+-.eE";

    public AJLJNumberTextField(int columns) {
        super(columns);
        setDocument(new PlainDocument() {
            public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
                if (s == null) {
                    return;
                }
                for (int i = 0; i < s.length(); i++) {
                    // One bad character rejects the whole string, so pasting "1.5x" inserts
                    // nothing. The order and count of signs and points go unchecked, so "1-.e" is
                    // accepted.
                    if (NUMBER_CHARS.indexOf(s.charAt(i)) < 0) {
                        getToolkit().beep();
                        return;
                    }
                }
                super.insertString(offset, s, a);
            }
        });
    }

}
