package ice.ri.common.dialog.awt;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field that takes a whole number of at most maxDigits digits. Other typed characters are
 * dropped. Enter fires the field's action listeners, as with any TextField.
 */
public class WholeNumberTextField extends TextField {

    private final int maxDigits;

    public WholeNumberTextField(int value, int maxDigits, int columns) {
        super(Integer.toString(value), columns);
        this.maxDigits = maxDigits;
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Control characters such as backspace and delete pass, so editing still works at
                // the limit.
                if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
                    return;
                }
                // A typed character replaces the selection, so selected characters do not count.
                // With maxDigits 3, "123" with one digit selected gives 3 - 1 = 2 and takes the
                // digit.
                int selected = getSelectionEnd() - getSelectionStart();
                // The limit applies only to typed characters. The constructor's value and setValue
                // are not checked.
                if (!Character.isDigit(c) || getText().length() - selected >= WholeNumberTextField.this.maxDigits) {
                    e.consume();
                }
            }
        });
    }

    /** The number shown, or 0 when the field holds none. */
    public int getValue() {
        String text = getText().trim();
        int value = 0;
        // Only leading digits are read: "12a" gives 12, "-5" gives 0.
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            value = value * 10 + Character.digit(text.charAt(i), 10);
        }
        return value;
    }

    public void setValue(int value) {
        setText(Integer.toString(value));
    }
}
