/*
 * Lets the user place velocity vectors on the map. A click on empty map picks an origin and draws
 * a zero-length placeholder there. The north and east values typed into the fields then replace
 * that placeholder with a scaled vector when the show button is pressed. Vectors live in the
 * CartePanel's shared vectorVector, which this panel appends to, removes from and reads when
 * repainting. On screen, new and erased vectors are drawn in XOR mode, so painting the same vector
 * twice erases it. The display mode draws vectors at their own origins, relative to a reference
 * vector picked by clicking it, or with a mean offset.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.galdaza.swing.AJLJNumberTextField;

/**
 * Panel for user-input of velocity vector(s).
 *
 */
public class EnterVelocityPanel extends ModeComponent {

    /**
     * Read only when the show button is pressed; both fields must parse as doubles or no vector is
     * drawn.
     */
    protected AJLJNumberTextField velocityEastTextField;
    protected AJLJNumberTextField velocityNorthTextField;
    protected JButton colorChooserButton = new JButton(CarteLocaleText.CHOOSE_COLOR);

    protected int firstTexteVectorPosition = Integer.MAX_VALUE;
    protected int lastTexteVectorPosition = -1;

    /**
     * Origin chosen by the last click on empty map. It is null until such a click, and
     * removeLastVector and removeAllVectors set it back to null, after which the show button
     * reports that no origin is set.
     */
    protected Point firstPoint = null;

    /**
     * Color passed to each new CarteVector and shown as the chooser button's text color;
     * vectorXORColor is the partner color for XOR drawing and erasing on screen.
     */
    protected Color vectorColor = CarteImpl.LINE_COLOR;
    protected Color vectorXORColor = CarteImpl.LINE_XOR_COLOR;

    /**
     * Factor from velocity units to the components given to CarteVector. Any value below
     * Double.MIN_VALUE means not yet fixed. The first nonzero vector sets it, and every later
     * vector reuses it, so lengths stay comparable.
     */
    protected double vel2kmScale = -1.0;

    /**
     * Values match the combo box indices 0, 1 and 2 chosen in the constructor.
     */
    protected static final int DISPLAY_ABSOLUTE = 0;
    protected static final int DISPLAY_RELATIVE = 1;
    protected static final int DISPLAY_MEAN = 2;
    protected int displayMode = DISPLAY_ABSOLUTE;
    /**
     * Index in vectorVector of the reference vector for relative mode; set by clicking a vector,
     * and reset to 0 when a removal leaves it past the end.
     */
    protected int refVectorIndex = 0;

    /**
     * Constructs an EnterVelocityPanel and sets up the panel but does not add
     * the panel to the GUI.
     *
     * @param parentCarte the main Carte window.
     * @param parentCartePanel the main CartePanel.
     * @param font the font to use in the panel.
     * @param backgroundColor the background Color to use in the panel.
     */
    public EnterVelocityPanel(CarteParent parentCarte, CartePanel parentCartePanel, Font font,
                              Color backgroundColor) {

        super(parentCarte, parentCartePanel, font, CarteLocaleText.ENTER_VELOCITY, backgroundColor, true);

        addInformationButton("ENTER_VELOCITY");

        JLabel velocityLabel = new JLabel("   " + CarteLocaleText.ENTER_VELOCITY + ":");
        velocityLabel.setFont(font);
        add(velocityLabel);
        add(new JLabel("   " + CarteLocaleText.VEL_NORTH + ":"));
        velocityNorthTextField = new AJLJNumberTextField(4);
        add(velocityNorthTextField);
        add(new JLabel(CarteLocaleText.VEL_UNITS));
        add(new JLabel("   " + CarteLocaleText.VEL_EAST + ":"));
        velocityEastTextField = new AJLJNumberTextField(4);
        add(velocityEastTextField);
        add(new JLabel(CarteLocaleText.VEL_UNITS));

        addSeparatorLabel();
        colorChooserButton = new JButton(CarteLocaleText.CHOOSE_COLOR);
        colorChooserButton.setForeground(vectorColor);
        colorChooserButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // A cancelled dialog returns null, so the current color is kept.
                Color choosenColor = JColorChooser.showDialog(parentCartePanel, CarteLocaleText.CHOOSE_COLOR, vectorColor);
                if (choosenColor != null) {
                    vectorColor = choosenColor;
                    colorChooserButton.setForeground(vectorColor);
                }
            }
        });
        add(colorChooserButton);

        addSeparatorLabel();
        JButton computeVelocityVectorButton =
                new JButton(CarteLocaleText.SHOW_VELOCITY);
        computeVelocityVectorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                parentCarte.writeMessage(null);
                // An origin must have been clicked on the map before a vector can be shown.
                if (firstPoint == null) {
                    parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_NO_ORIGIN);
                    return;
                }
                double velocityNorth = 0.0;
                double velocityEast = 0.0;
                // Double.valueOf throws on empty or non-numeric text; any exception abandons the
                // vector and shows an error message instead.
                try {
                    velocityNorth = Double.valueOf(velocityNorthTextField.getText()).doubleValue();
                    velocityEast = Double.valueOf(velocityEastTextField.getText()).doubleValue();
                } catch (Exception ex) {
                    parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_ERROR);
                    return;
                }
                // The origin is copied before removeLastVector, which sets firstPoint to null. The
                // last element removed here is the zero-length placeholder drawn by
                // newPointSelected, so the real vector replaces it. Pressing the button a second
                // time without a new click therefore reports that no origin is set.
                Point p = new Point(firstPoint);
                removeLastVector();
                addNewVector(p, velocityEast, velocityNorth);
                parentCarte.repaint();
            }
        });
        add(computeVelocityVectorButton);

        addSeparatorLabel();
        String[] displayModeStrings = {CarteLocaleText.ABSOLUTE, CarteLocaleText.RELATIVE, CarteLocaleText.MEAN};
        JComboBox displayModeComboBox = new JComboBox(displayModeStrings);
        displayModeComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Index 1 selects relative mode and 2 selects mean mode; anything else, including
                // 0 or -1 when nothing is selected, selects absolute mode.
                JComboBox cb = (JComboBox) e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                if (selectedIndex == 1) {
                    displayMode = DISPLAY_RELATIVE;
                } else if (selectedIndex == 2) {
                    displayMode = DISPLAY_MEAN;
                } else {
                    displayMode = DISPLAY_ABSOLUTE;
                }
                parentCarte.repaint();
            }
        });
        add(displayModeComboBox);

        addSeparatorLabel();
        JButton clearAllVectorsButton = new JButton(CarteLocaleText.ERASE_ALL);
        clearAllVectorsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // removeAllVectors only empties the list without XOR-erasing, so a full repaint is
                // needed to clear the screen.
                removeAllVectors();
                parentCarte.repaint();
            }
        });
        add(clearAllVectorsButton);

        addSeparatorLabel();
        JButton clearLastVectorButton = new JButton(CarteLocaleText.ERASE_LAST);
        clearLastVectorButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // removeLastVector XOR-erases the vector itself, so no repaint follows.
                removeLastVector();
            }
        });
        add(clearLastVectorButton);

        // the panel's font for all its controls, no gaps and narrow button margins, so that they
        // fit in one row in each language
        ((FlowLayout) getLayout()).setHgap(0);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setFont(font);
            if (getComponent(i) instanceof JButton)
                ((JButton) getComponent(i)).setMargin(new Insets(2, 4, 2, 4));
        }

    }

    /**
     * Add a new vector to the panel. The vector is added to both the
     * CartePanel's vectorVector and to the screen (as an XOR color).
     *
     * @param startPoint start of the vector, in (x,y) component coordinates.
     * @param velocityEast east component of vector velocity.
     * @param velocityNorth north component of vector velocity.
     */
    public void addNewVector(Point startPoint, double velocityEast, double velocityNorth) {

        // This test is true only while the scale is still -1.0 or 0.0, because Double.MIN_VALUE is
        // the smallest positive double. The zero-length placeholder sets 0.0, so the scale is
        // computed again from the first real vector.
        if (vel2kmScale < Double.MIN_VALUE) {
            // scale to convert vel units to screen distance
            double magnitude = Math.sqrt(velocityEast * velocityEast + velocityNorth * velocityNorth);
            if (magnitude < Double.MIN_VALUE) {
                vel2kmScale = 0.0;
            } else {
                // first vector spans 1/10th height of component
                Dimension componentSize = parentCartePanel.getSize();
                // Example: a 600-pixel-high panel gives 60 pixels. A first velocity of 3 east and
                // 4 north has magnitude 5, so the scale is 60 * getScale() / 5 = 12 * getScale(),
                // and that vector's components become 36 and 48 times getScale().
                double pixelsPerScreen = componentSize.height;
                pixelsPerScreen /= 10;
                vel2kmScale = pixelsPerScreen * parentCartePanel.getScale() / magnitude;
                // optional scale factor for vector length
                try {
                    // The optional parameter multiplies the scale. A missing or unparsable value
                    // throws, the exception is ignored, and the scale keeps its computed value.
                    vel2kmScale *= Double.parseDouble(parentCarte.getParameter("enter_velocity.vector.scalefactor"));
                } catch (Exception e) {
                }
            }
        }

        // add vector to CartePanel vector store
        CarteVector newVector = new CarteVector(
                startPoint,
                velocityEast * vel2kmScale, velocityNorth * vel2kmScale,
                vectorColor, parentCarte.getRefSize(), true, parentCartePanel);

        // Appended to the shared vectorVector, so removeLastVector finds it as the last element
        // and paintAllVectors draws it on later repaints.
        parentCartePanel.addVectorVectorElement(newVector);

        // paint vector XOR on screen
        Graphics g = parentCartePanel.getImageClipGraphics();
        // XOR mode is used only on screen, so a second paint erases it; hardcopy draws in normal
        // mode.
        if (!(parentCarte.isHardcopy())) {
            g.setXORMode(vectorXORColor);
        }
        newVector.paint(g);
        g.dispose();
    }

    /**
     * Clear the message display.
     */
    @Override
    public void clearDisplay() {

        parentCarte.writeMessage(null);
    }

    /**
     * Update the component display.
     *
     * @param g the Graphics object with which to draw.
     */
    @Override
    public void updateDisplay(Graphics g) {

        paintAllVectors(g);
    }

    /**
     * Update the instruction message.
     */
    @Override
    public void updateMessage() {

        // The relative-mode instruction takes priority over whether an origin has been set.
        if (displayMode == DISPLAY_RELATIVE) {
            parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_INST_RELATIVE);
        } else if (firstPoint == null) {
            parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_INST_1);
        } else {
            parentCarte.writeMessage(CarteLocaleText.ENTER_VELOCITY_INST_2);
        }
    }

    /**
     * Handle mouse click.
     *
     * @param e the MouseEvent.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

        if (doNotProcessEvents(e)) {
            return;
        }
        if (isVisible() && !parentCarte.isHardcopy()) {

            Point screenPoint = e.getPoint();
            // A click inside any stored vector's polygon makes it the reference and adds no
            // vector; when polygons overlap, the lowest index wins.
            for (int i = 0; i < parentCartePanel.vectorVector.size(); i++) {
                CarteVector vec = (CarteVector) parentCartePanel.vectorVector.elementAt(i);
                if (vec.polygonContains(screenPoint)) {
                    refVectorIndex = i;
                    parentCarte.repaint();
                    return;
                }
            }

            // add a new vector clicked on screen
            newPointSelected(e.getX(), e.getY());
        }
    }

    /**
     * Handle mouse move.
     *
     * @param e the MouseEvent.
     */
    @Override
    public void mouseMoved(MouseEvent e) {

        if (doNotProcessEvents(e)) {
            return;
        }
        if (isVisible() && !parentCarte.isHardcopy()) {

            Point screenPoint = e.getPoint();
            for (int i = 0; i < parentCartePanel.vectorVector.size(); i++) {
                CarteVector vec = (CarteVector) parentCartePanel.vectorVector.elementAt(i);
                // The hand cursor marks vectors that a click would select as the reference.
                if (vec.polygonContains(screenPoint)) {
                    parentCartePanel.setHandCursor(true);
                    return;
                }
            }
        }
        // Reached when no vector is under the pointer, or when the panel is hidden or in hardcopy.
        parentCartePanel.setHandCursor(false);
    }

    /**
     * Handle a new point for vector start.
     *
     * @param x the x coordinate of the new point.
     * @param y the y coordinate of the new point.
     */
    protected void newPointSelected(int x, int y) {

        // A non-null origin means the last action was a click, so the last element is that click's
        // placeholder and is erased before the new origin is placed.
        if (firstPoint != null) {
            removeLastVector();
        }
        firstPoint = new Point(x, y);
        // The zero-length placeholder marks the origin on screen. Its zero magnitude leaves an
        // unset scale unset.
        addNewVector(firstPoint, 0.0, 0.0);
        updateMessage();
    }

    /**
     * Remove the last vector added.
     */
    protected void removeLastVector() {

        if (parentCartePanel.vectorVector.size() < 1) {
            return;
        }
        int lastPosition = parentCartePanel.vectorVector.size() - 1;
        CarteVector lastVector = (CarteVector) parentCartePanel.vectorVector.elementAt(lastPosition);
        // Painting the vector again in the same XOR color cancels its earlier XOR drawing, erasing
        // it from the image before it leaves the list.
        Graphics g = parentCartePanel.getImageClipGraphics();
        g.setColor(vectorColor);
        if (!(parentCarte.isHardcopy())) {
            g.setXORMode(vectorXORColor);
        }
        lastVector.paint(g);
        g.dispose();
        parentCartePanel.vectorVector.removeElementAt(parentCartePanel.vectorVector.size() - 1);
        firstPoint = null;
        // Keeps the reference index inside the list; an empty list gives 0.
        if (refVectorIndex > parentCartePanel.vectorVector.size() - 1) {
            refVectorIndex = 0;
        }

        updateMessage();

    }

    /**
     * Remove all vectors.
     */
    protected void removeAllVectors() {

        parentCarte.writeMessage(null);
        try {
            // Removes elements from the end without erasing them on screen; any exception part way
            // through is ignored.
            for (int i = parentCartePanel.vectorVector.size() - 1; i >= 0; i--) {
                parentCartePanel.vectorVector.removeElementAt(i);
            }
        } catch (Exception e) {
        }
        firstPoint = null;
        refVectorIndex = 0;

        updateMessage();
    }

    /**
     * Draw all vectors to the screen (XOR color).
     *
     * @param g the Graphics object with which to draw
     */
    protected void paintAllVectors(Graphics g) {

        if (parentCartePanel.vectorVector.size() > 0) {

            Graphics g2 = g;
            if (!(parentCarte.isHardcopy())) {
                g2.setXORMode(vectorXORColor);
            }

            if (parentCartePanel.vectorVector.size() < refVectorIndex - 1) {
                refVectorIndex = 0;
            }
            CarteVector refVector = (CarteVector) (parentCartePanel.vectorVector.elementAt(refVectorIndex));
            int meanVectorX = 0;
            int meanVectorY = 0;
            // Sums each vector's pixel components and divides with integer division. Example: x
            // components of 3 and 4 over two vectors give a mean of 7 / 2 = 3.
            if (displayMode == DISPLAY_MEAN && parentCartePanel.vectorVector.size() > 0) {
                for (int i = 0; i < parentCartePanel.vectorVector.size(); i++) {
                    CarteVector vec = (CarteVector) (parentCartePanel.vectorVector.elementAt(i));
                    meanVectorX += (vec.endLocation.x - vec.location.x);
                    meanVectorY += (vec.endLocation.y - vec.location.y);
                }
                meanVectorX /= parentCartePanel.vectorVector.size();
                meanVectorY /= parentCartePanel.vectorVector.size();
            }

            for (int i = 0; i < parentCartePanel.vectorVector.size(); i++) {
                CarteVector vec = (CarteVector) (parentCartePanel.vectorVector.elementAt(i));
                g2.setColor(vectorColor);
                if (displayMode == DISPLAY_ABSOLUTE) {
                    vec.paint(g2);
                } else if (displayMode == DISPLAY_MEAN) {
                    vec.paint(g2, meanVectorX, meanVectorY);
                } else {
                    // The reference vector is drawn white. Afterwards every vector's lineColor is
                    // set to the current vectorColor, so a newly chosen color spreads to all
                    // vectors in this mode.
                    if (i == refVectorIndex) {
                        vec.lineColor = Color.WHITE;
                    }
                    vec.paint(g2, refVector);
                    vec.lineColor = vectorColor;
                }
            }


            // Restores normal paint mode so later drawing with this Graphics is not XOR.
            g2.setPaintMode();
        }

    }

    @Override
    public boolean allowActiveLinks() {
        return (false);
    }
}
