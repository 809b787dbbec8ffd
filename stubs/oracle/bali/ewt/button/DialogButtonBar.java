// Replaces the outside class oracle.bali.ewt.button.DialogButtonBar; only the member the project
// calls is here.
package oracle.bali.ewt.button;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The row of buttons at the bottom of a dialog: the buttons get one width, the widest one's, and
 * line up at the trailing edge with a small gap between them.
 */
public class DialogButtonBar extends JPanel {

    public DialogButtonBar() {
        super(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
        _buttons = new JPanel(new GridLayout(1, 0, GAP, 0));
        _buttons.setOpaque(false);
        super.add(_buttons);
    }

    /** Adds a button after those already there. */
    public Component add(JButton button) {
        _buttons.add(button);
        revalidate();
        return button;
    }

    private static final int GAP = 6;

    private final JPanel _buttons;
}
