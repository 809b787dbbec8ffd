package ice.pilots.text;

import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.util.encoding.ReaderUTF8;
import ice.util.io.IOKit;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Pilot for plain text: shows the text as it is, in a fixed-width font, with scroll bars. Text
 * without a charset in its content type is read as UTF-8.
 */
public class ThePilot extends Pilot {

    private final JTextArea area = new JTextArea();

    public ThePilot() {
        area.setEditable(false);
        area.setFont(new Font("Monospaced", Font.PLAIN, 12));
    }

    public Component createComponent() {
        return new JScrollPane(area);
    }

    public void clear(String contentType) {
        area.setText("");
    }

    public void parse(ContentLoader cl) throws IOException {
        // The location also serves as the title, since plain text has none.
        firePropertyChange("location", null, cl.getLocation());
        firePropertyChange("title", null, cl.getLocation());
        InputStream in = cl.getInputStream();
        // With no stream, the shown text stays as it was, after location and title were announced.
        if (in == null) {
            return;
        }
        String charset = cl.getContentCharset();
        // A charset name the platform does not know makes InputStreamReader throw
        // UnsupportedEncodingException, an IOException, out of parse.
        Reader r = (charset == null) ? new ReaderUTF8(in) : new InputStreamReader(in, charset);
        try {
            area.setText(IOKit.readAllStr(r, 4096));
            // Keeps the view at the start of the text.
            area.setCaretPosition(0);
        } finally {
            r.close();
        }
    }

    /** The text shown. */
    public String getText() {
        return area.getText();
    }
}
