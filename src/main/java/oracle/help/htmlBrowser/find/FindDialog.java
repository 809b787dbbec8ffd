/*
 * Shows one modeless find dialog per FindSupport and turns its controls into calls on that
 * FindSupport. createFindDialog looks the dialog up in the static _openDialogs map and builds a
 * new one only when there is none or the old one was disposed. The window-closed listener removes
 * the entry again. Each Find Next click or Enter press copies the field text and the case box into
 * the FindSupport, then calls findNext or findPrevious by the chosen direction, and a false result
 * shows the finished message. The document listener keeps Find Next enabled only while the field
 * holds text.
 */
package oracle.help.htmlBrowser.find;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.htmlBrowser.FindSupport;
import oracle.help.htmlBrowser.HTMLBrowser;
import oracle.help.java.util.MnemonicUtils;

/**
 * A modeless dialog that finds text in a browser's page through its FindSupport: the text to
 * find, a case option and a direction (up runs findPrevious, down findNext). When no further
 * match is found it says so; the next find then starts again from the other end of the page.
 */
public class FindDialog extends JDialog implements ActionListener, DocumentListener
{
  /**
   * Show a find dialog for the browser, over the browser's window. A dialog already open for the
   * same FindSupport is brought to the front instead of opening a second one.
   */
  public static FindDialog createFindDialog(
    HTMLBrowser   browser,
    FindSupport   findSupport)
  {
    FindDialog dialog = _openDialogs.get(findSupport);
    // A disposed dialog is no longer displayable, so it is replaced rather than shown again; its
    // map entry may still be present if its windowClosed event has not run yet.
    if (dialog == null || !dialog.isDisplayable())
    {
      Component container = browser.getHTMLContainer();
      // getWindowAncestor returns null while the browser panel is not inside a window, and the
      // dialog is then created with that null owner.
      dialog = new FindDialog(SwingUtilities.getWindowAncestor(container), findSupport);
      dialog.setLocationRelativeTo(container);
      _openDialogs.put(findSupport, dialog);
    }
    // Also runs for a reused dialog, so a second request brings it forward and puts the caret back
    // in the text field.
    dialog.setVisible(true);
    dialog.toFront();
    dialog._findField.requestFocusInWindow();
    return dialog;
  }

  private FindDialog(
    Window      owner,
    FindSupport findSupport)
  {
    super(owner, ModalityType.MODELESS);
    _findSupport = findSupport;

    ResourceBundle bundle = ResourceBundle.getBundle(MISC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    _title = bundle.getString("find.title");
    _finishedMessage = bundle.getString("find.finished");
    setTitle(_title);

    // Starts from the FindSupport's current string, so reopening the dialog keeps the last search;
    // a null string leaves the field empty.
    _findField = new JTextField(findSupport.getSearchString(), 24);
    _findField.getDocument().addDocumentListener(this);
    _caseCheck = MnemonicUtils.createCheckBox(bundle.getString("find.case"));
    _caseCheck.setSelected(findSupport.isCaseSensitive());
    JRadioButton upRadio = MnemonicUtils.createRadioButton(bundle.getString("find.up"), false);
    _downRadio = MnemonicUtils.createRadioButton(bundle.getString("find.down"), true);
    ButtonGroup directionGroup = new ButtonGroup();
    directionGroup.add(upRadio);
    directionGroup.add(_downRadio);
    _findButton = MnemonicUtils.createButton(bundle.getString("find.next"));
    // The Find button keeps its default action command, which is its label, so actionPerformed
    // treats every command other than CLOSE_COMMAND as a find.
    _findButton.addActionListener(this);
    JButton closeButton = MnemonicUtils.createButton(bundle.getString("find.close"));
    closeButton.addActionListener(this);
    closeButton.setActionCommand(CLOSE_COMMAND);

    JPanel directionPanel = new JPanel();
    directionPanel.setBorder(
      BorderFactory.createTitledBorder(bundle.getString("find.direction")));
    directionPanel.add(upRadio);
    directionPanel.add(_downRadio);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE,
      BORDER_SIZE, BORDER_SIZE));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(SPACE_SIZE, SPACE_SIZE, SPACE_SIZE, SPACE_SIZE);
    c.anchor = GridBagConstraints.WEST;
    panel.add(MnemonicUtils.createLabel(bundle.getString("find.prompt"), _findField), c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    panel.add(_findField, c);
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // REMAINDER ends the first row after Find Next. The case box, direction panel and Close then
    // fill the second row, with Close in the third column under Find Next and stretched to that
    // column's width.
    panel.add(_findButton, c);
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.SOUTHWEST;
    panel.add(_caseCheck, c);
    c.anchor = GridBagConstraints.EAST;
    panel.add(directionPanel, c);
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(closeButton, c);
    setContentPane(panel);

    // Enter finds, Escape closes.
    getRootPane().setDefaultButton(_findButton);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_COMMAND);
    getRootPane().getActionMap().put(CLOSE_COMMAND, new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        }
      });

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent e)
        {
          // The identity check keeps the entry of a newer dialog made for the same FindSupport
          // after this one was disposed but before this event arrived.
          if (_openDialogs.get(_findSupport) == FindDialog.this)
            _openDialogs.remove(_findSupport);
        }
      });

    // Sets the initial enabled state, since the field may start empty and the document listener
    // only reacts to later edits.
    _updateFindButton();
    pack();
    setResizable(false);
  }

  /**
   * Find Next finds in the chosen direction; Close closes the dialog.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (CLOSE_COMMAND.equals(e.getActionCommand()))
    {
      dispose();
    }
    else
    {
      _find();
    }
  }

  public void insertUpdate(DocumentEvent e)
  {
    _updateFindButton();
  }

  public void removeUpdate(DocumentEvent e)
  {
    _updateFindButton();
  }

  public void changedUpdate(DocumentEvent e)
  {
    _updateFindButton();
  }

  private void _find()
  {
    String text = _findField.getText();
    // Also covers the Enter key path; with an empty field nothing is sent to the FindSupport.
    if (text.length() == 0)
      return;

    // Both settings are pushed on every find. FindSupport calls its change hooks only when a value
    // differs, so repeated finds with unchanged text and case fire no hooks.
    _findSupport.setSearchString(text);
    _findSupport.setCaseSensitive(_caseCheck.isSelected());
    boolean found = _downRadio.isSelected() ?
      _findSupport.findNext() : _findSupport.findPrevious();
    if (!found)
    {
      JOptionPane.showMessageDialog(this, _finishedMessage, _title,
        JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /** Find Next is enabled only while there is text to find. */
  private void _updateFindButton()
  {
    _findButton.setEnabled(_findField.getText().length() > 0);
  }

  private FindSupport   _findSupport;
  private JTextField    _findField;
  private JCheckBox     _caseCheck;
  private JRadioButton  _downRadio;
  private JButton       _findButton;
  private String        _title;
  private String        _finishedMessage;

  /** The dialog open for each FindSupport; entries go when a dialog closes. */
  private static Map<FindSupport, FindDialog> _openDialogs =
    new HashMap<FindSupport, FindDialog>();

  private static final String MISC_RESOURCE_BUNDLE = "oracle.help.resource.MiscBundle";
  private static final String CLOSE_COMMAND = "close";
  private static final int    BORDER_SIZE = 8;
  /**
   * 4 pixels, half the 8-pixel outer border, used as the inset on each side of every grid cell.
   */
  private static final int    SPACE_SIZE = BORDER_SIZE / 2;
}
