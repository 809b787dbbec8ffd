package oracle.help.htmlBrowser.print;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.java.util.MnemonicUtils;

/**
 * A modeless dialog shown while topics print: it names the topic being printed and has a Cancel
 * button that runs the given listener (which cancels the print job).
 */
public class PrintStatusDialog extends JDialog
{
  public PrintStatusDialog(
    Frame          parentFrame,
    ActionListener cancelListener)
  {
    // Modeless, so the Cancel button stays usable while the job runs and the owner frame is not
    // blocked.
    super(parentFrame, false);

    ResourceBundle bundle = ResourceBundle.getBundle(GENERIC_RESOURCE_BUNDLE,
      StaticLocaleContext.getLocale());
    setTitle(bundle.getString("topicDisplay.browserTopicPrinter.title"));
    _labelPrefix = bundle.getString("topicDisplay.browserTopicPrinter.label");

    _statusLabel = new JLabel(_labelPrefix);
    JButton cancelButton = MnemonicUtils.createButton(
      bundle.getString("topicDisplay.browserTopicPrinter.cancel"));
    cancelButton.addActionListener(cancelListener);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(cancelButton);
    JPanel panel = new JPanel(new BorderLayout(0, BORDER_SIZE));
    panel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE,
      BORDER_SIZE, BORDER_SIZE));
    panel.add(_statusLabel, BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    setContentPane(panel);

    // Closing the window does not cancel: only the Cancel button does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Wide enough for most topic titles, so the dialog does not resize for each one.
    pack();
    // Width is at least DIALOG_WIDTH (400) and wider only if pack() asked for more; the height is
    // pack()'s.
    setSize(Math.max(getWidth(), DIALOG_WIDTH), getHeight());
    setLocationRelativeTo(parentFrame);
  }

  /**
   * Show the title of the topic now printing. Printing may hold the event thread, so there the
   * label is painted at once; from other threads the change is queued on the event thread.
   */
  public void setStatusLabel(
    final String statusLabel)
  {
    // Printing can run on the event thread and hold it. A plain repaint would then wait in the
    // queue until the job ends, so the label is painted at once.
    if (SwingUtilities.isEventDispatchThread())
    {
      _statusLabel.setText(_labelPrefix + statusLabel);
      _statusLabel.paintImmediately(_statusLabel.getVisibleRect());
    }
    else
    {
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // Both the text and the prefix are read on the event thread, as Swing requires.
            _statusLabel.setText(_labelPrefix + statusLabel);
          }
        });
    }
  }

  private JLabel _statusLabel;
  private String _labelPrefix;

  private static final String GENERIC_RESOURCE_BUNDLE = "oracle.help.resource.Generic";
  private static final int    BORDER_SIZE = 8;
  private static final int    DIALOG_WIDTH = 400;
}
