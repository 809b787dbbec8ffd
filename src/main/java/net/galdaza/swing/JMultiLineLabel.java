package net.galdaza.swing;

import javax.swing.JLabel;

/**
 * Label whose text may hold several lines, separated by '\n'.
 */
public class JMultiLineLabel extends JLabel {

    public JMultiLineLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public void setText(String text) {
        super.setText(toHtml(text));
    }

    /**
     * Returns text with several lines as centred HTML lines; text of one line is returned as is.
     */
    public static String toHtml(String text) {
        if (text == null || text.indexOf('\n') < 0) {
            return (text);
        }
        // "&" is replaced first so the entities added next are not escaped twice, and escaping
        // comes before "<br>" is inserted so that tag stays markup.
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        return ("<html><center>" + html + "</center></html>");
    }

}
