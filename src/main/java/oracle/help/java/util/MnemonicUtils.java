package oracle.help.java.util;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

/**
 * Creates labelled components from resource strings in which "&amp;" marks the mnemonic
 * character ("&amp;Open" shows "Open" with mnemonic O); "&amp;&amp;" stands for a plain "&amp;".
 */
public class MnemonicUtils {
  private MnemonicUtils() {
  }

  public static JLabel createLabel(String text) {
    JLabel label = new JLabel();
    // "&&File" gives "&File" with no mnemonic. A trailing lone "&" stays in the text.
    label.setText(stripMnemonic(text));
    int index = getMnemonicIndex(text);
    if (index >= 0) {
      // The index counts in the stripped text: "Save &As" gives "Save As" with mnemonic 'A' at 5.
      label.setDisplayedMnemonic(label.getText().charAt(index));
      label.setDisplayedMnemonicIndex(index);
    }
    return label;
  }

  /**
   * Creates a label whose mnemonic moves the focus to the given component.
   */
  public static JLabel createLabel(String text, Component labelFor) {
    JLabel label = createLabel(text);
    label.setLabelFor(labelFor);
    return label;
  }

  public static JButton createButton(String text) {
    return _setText(new JButton(), text);
  }

  public static JCheckBox createCheckBox(String text) {
    return _setText(new JCheckBox(), text);
  }

  public static JRadioButton createRadioButton(String text, boolean selected) {
    JRadioButton button = _setText(new JRadioButton(), text);
    button.setSelected(selected);
    return button;
  }

  public static JMenu createMenu(String text) {
    return _setText(new JMenu(), text);
  }

  public static JMenuItem createMenuItem(String text) {
    return _setText(new JMenuItem(), text);
  }

  /**
   * Returns the text without its mnemonic marks.
   */
  public static String stripMnemonic(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A lone "&" at the end has no character to mark and is kept.
      if ((c == '&') && (i + 1 < text.length())) {
        i++;
        c = text.charAt(i);
      }
      result.append(c);
    }
    return result.toString();
  }

  /**
   * Returns the index, in the stripped text, of the first marked character, or -1.
   */
  public static int getMnemonicIndex(String text) {
    if (text == null) {
      return -1;
    }
    int stripped = 0;
    for (int i = 0; i < text.length(); i++) {
      // "&&" is one plain "&" and counts as one stripped character. So "A&&B &C" gives 4, the 'C'
      // of "A&B C".
      if ((text.charAt(i) == '&') && (i + 1 < text.length())) {
        i++;
        if (text.charAt(i) != '&') {
          return stripped;
        }
      }
      // Only the first mark counts; later marks are ignored.
      stripped++;
    }
    return -1;
  }

  private static <T extends AbstractButton> T _setText(T button, String text) {
    button.setText(stripMnemonic(text));
    int index = getMnemonicIndex(text);
    if (index >= 0) {
      // The first marked character underlines as given and is the mnemonic key.
      button.setMnemonic(button.getText().charAt(index));
      button.setDisplayedMnemonicIndex(index);
    }
    return button;
  }
}
