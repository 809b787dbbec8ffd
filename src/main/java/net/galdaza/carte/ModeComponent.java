package net.galdaza.carte;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.galdaza.geog.DistanceAzimuth;
import net.galdaza.swing.AJLJButton;
import net.galdaza.util.NumberFormat;

/**
 * A mode of the Carte map: a tool bar panel whose tool works with the mouse on the map.
 * Subclasses override the mouse methods they use; the others do nothing.
 */
public abstract class ModeComponent extends JPanel implements MouseListener, MouseMotionListener {

    protected CarteParent parentCarte;
    protected CartePanel parentCartePanel;
    protected Font font;
    protected String title;

    /**
     * @param title the mode name
     * @param listenToMouse true to receive the mouse events of the map panel
     */
    public ModeComponent(CarteParent parentCarte, CartePanel parentCartePanel, Font font, String title,
            Color backgroundColor, boolean listenToMouse) {

        // Tool bar items are placed from the left, with 2 pixel gaps.
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
        this.parentCarte = parentCarte;
        this.parentCartePanel = parentCartePanel;
        this.font = font;
        this.title = title;
        setBackground(backgroundColor);
        // The panel keeps calling this mode until removeMouseListeners is called.
        if (listenToMouse) {
            parentCartePanel.addMouseListener(this);
            parentCartePanel.addMouseMotionListener(this);
        }
    }

    public String getTitle() {
        return (title);
    }

    /**
     * Stops receiving the mouse events of the map panel.
     */
    public void removeMouseListeners() {
        parentCartePanel.removeMouseListener(this);
        parentCartePanel.removeMouseMotionListener(this);
    }

    /**
     * Adds a button showing the information page key + ".html" under the program's information
     * path, or the mode's instructions if there is no such path.
     */
    protected void addInformationButton(final String key) {
        JButton button = new AJLJButton("?");
        button.setFont(font);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The key is appended to the path as it stands, and the result is resolved against
                // the document base.
                String path = parentCarte.getInfoFilePath();
                if (path != null) {
                    try {
                        parentCarte.showDocument(new URL(parentCarte.getDocumentBase(), path + key + ".html"));
                        // Returning here skips updateMessage. After a malformed URL the error is
                        // written and the instructions are shown.
                        return;
                    } catch (MalformedURLException ex) {
                        parentCarte.writeMessage(CarteLocaleText.ERROR + ": " + ex.getMessage());
                    }
                }
                updateMessage();
            }
        });
        add(button);
    }

    protected void addSeparatorLabel() {
        add(new JLabel(" | "));
    }

    /**
     * Returns true for events the mode leaves alone: those not from the map panel, and those with
     * the navigation keys (Alt, Ctrl) held down.
     */
    protected boolean doNotProcessEvents(MouseEvent e) {
        // Events from any other component are ignored, even when this mode is registered as a
        // listener there.
        return (e.getSource() != parentCartePanel || e.isAltDown() || e.isControlDown());
    }

    /**
     * Shows a distance in degrees and an azimuth; a negative distance shows no value.
     */
    public void setDistanceAzimuthLabelText(JLabel label, double distance, double azimuth) {
        // Here the distance is in degrees.
        setDistanceAzimuthLabelText(label, new DistanceAzimuth(distance, DistanceAzimuth.DEGREES, azimuth));
    }

    /**
     * Shows a distance and an azimuth: on a geographic map in km and degrees; otherwise the
     * distance, in pixels, is shown in the map's distance units and the azimuth is corrected by
     * the map's azimuth correction. A negative distance shows no value.
     */
    public void setDistanceAzimuthLabelText(JLabel label, DistanceAzimuth distAz) {
        if (distAz.distance < 0.0) {
            label.setText("   ---");
        } else if (parentCarte.isGeographic()) {
            label.setText("   " + CarteUtil.getDistanceAzimuthLabelText(distAz));
        } else {
            // Java's % keeps the sign of the dividend, so a negative sum stays negative; e.g. 10 +
            // (-30) = -20, which becomes 340.
            double azimuth = (distAz.azimuth + parentCarte.getAzimuthCorrection()) % 360.0;
            if (azimuth < 0.0) {
                azimuth += 360.0;
            }
            // The distance is in pixels; the map scale converts it to the map's distance unit.
            label.setText("   " + CarteLocaleText.DISTANCE + ": "
                    + NumberFormat.decimalString(distAz.distance * parentCartePanel.getScale(), 2) + " "
                    + parentCarte.getDistanceUnit() + "   " + CarteLocaleText.AZIMUTH + ": "
                    + NumberFormat.decimalString(azimuth, 1) + "\u00b0");
        }
    }

    /** Erases what the mode drew. */
    public abstract void clearDisplay();

    /** Draws what the mode shows, when the map is painted. */
    public abstract void updateDisplay(Graphics g);

    /** Writes the mode's instructions. */
    public abstract void updateMessage();

    /** Whether the map's links may be followed while this mode is active. */
    public boolean allowActiveLinks() {
        return (true);
    }

    /**
     * These mouse methods do nothing unless a subclass overrides them.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

}
