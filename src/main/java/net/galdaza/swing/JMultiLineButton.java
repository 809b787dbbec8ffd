package net.galdaza.swing;

import javax.swing.JButton;

/**
 * Button whose text may hold several lines, separated by '\n'.
 */
public class JMultiLineButton extends JButton {

    protected int numberTextLines = 1;

    public JMultiLineButton() {
        super();
    }

    public void setText(String text) {
        // Limit -1 keeps trailing empty lines, so "a\n" counts 2 lines; null counts as one line.
        numberTextLines = text == null ? 1 : text.split("\n", -1).length;
        super.setText(JMultiLineLabel.toHtml(text));
    }

    public int getNumberTextLines() {
        return (numberTextLines);
    }

}
