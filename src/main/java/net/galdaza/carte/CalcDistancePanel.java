package net.galdaza.carte;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.galdaza.geog.DistanceAzimuth;
import net.galdaza.geog.SphericalTrig;

/**
 * Carte Program tool panel to calculate distance between pairs of locations on the map.
 */

public class CalcDistancePanel extends ModeComponent {

protected JLabel distanceLabel;

/**
 * Null means no line is on screen. removeLastLine, redrawCurrentLine and updateDisplay all return
 * early on null.
 */
protected GreatCircle greatCircle = null;

// colors of "great circle"
protected Color lineColor = CarteImpl.LINE_COLOR;
protected Color lineXORColor = CarteImpl.LINE_XOR_COLOR;


/**
 * Constructs a CalcDistancePanel.
 */
public CalcDistancePanel(CarteParent parentCarte, CartePanel parentCartePanel, Font fontSmall, Color color) {

    // The trailing true is passed to ModeComponent unchanged.
    super(parentCarte, parentCartePanel, fontSmall, CarteLocaleText.CALC_DISTANCE, color, true);

    // intro
    addInformationButton("CALC_DISTANCE");

    add(new JLabel(" "));

    JLabel jLabel = new JLabel("   " + CarteLocaleText.CALC_DISTANCE + ":");
    jLabel.setFont(fontSmall);
    add(jLabel);
    distanceLabel = new JLabel();
    setDistanceAzimuthLabelText(distanceLabel, -1.0, 0.0);
    distanceLabel.setFont(fontSmall);
    add(distanceLabel);

    addSeparatorLabel();

    JButton eraseButton = new JButton(CarteLocaleText.ERASE);
    eraseButton.addActionListener(
      new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
              removeLastLine();
              setDistanceAzimuthLabelText(distanceLabel, -1.0, 0.0);
          }
      }
    );
    add(eraseButton);

}


/**
 * Starts a new measurement. Only one line exists at a time, so the previous one is XOR-erased
 * before the new one is created.
 */
protected void addNewLine(int mouseX, int mouseY) {

  // erase existing great circle
  removeLastLine();

  // draw the great circle
  Graphics g = parentCartePanel.getImageClipGraphics();
  g.setColor(lineColor);
  // don't erase grid line
  if (!parentCarte.isHardcopy()) {
    // XOR drawing makes a second paint of the same line restore the pixels beneath it. This is how
    // lines are erased without repainting the map. Hardcopy output draws in normal mode.
    g.setXORMode(lineXORColor);
  }

  Point mousePoint = new Point(mouseX, mouseY);
  // Start and end are the same point, so the first paint is nearly invisible until a drag moves
  // the end.
  greatCircle = new GreatCircle(mousePoint, mousePoint, parentCarte, parentCartePanel);
  // draw cursor point (almost none)
  greatCircle.paint(g);

  // Each call gets fresh clip graphics from the panel, which are disposed here.
  g.dispose();

  // reset distanceLabel
  setDistanceAzimuthLabelText(distanceLabel, -1.0, 0.0);

}


/**
 * The order matters. The first XOR paint uses the old endpoint and so erases the old line. Only
 * then is the endpoint moved and the line painted again.
 */
protected void redrawCurrentLine(int mouseX, int mouseY) {

  if (greatCircle == null) return;

  // drag existing end of great circle
  Graphics g = parentCartePanel.getImageClipGraphics();
  g.setColor(lineColor);
  // don't erase grid line
  if (!parentCarte.isHardcopy()) {
    g.setXORMode(lineXORColor);
  }

  // draw old great circle line
  greatCircle.paint(g);

  // set new line end
  greatCircle.setEndpoint(new Point(mouseX, mouseY));

  // draw new great circle
  greatCircle.paint(g);

  g.dispose();

  // update distanceLabel
  if (parentCarte.isGeographic()) {
    DistanceAzimuth delta = SphericalTrig.distAz(greatCircle.startPosition, greatCircle.endPosition);
    distanceLabel.setText("   " + CarteUtil.getDistanceAzimuthLabelText(delta));
    setDistanceAzimuthLabelText(distanceLabel, delta);
  } else {
    Point startCoords = greatCircle.getStartComponentCoords();
    Point endCoords = greatCircle.getEndComponentCoords();
    // distance and azimuth in component coordinates
    double dist = CarteUtil.calcDistance(endCoords.x, endCoords.y, startCoords.x, startCoords.y);
    double az = CarteUtil.calcAzimuthCorrected(startCoords.x, startCoords.y, endCoords.x, endCoords.y);
    setDistanceAzimuthLabelText(distanceLabel, new DistanceAzimuth(dist, 1, az));
  }
}


protected void removeLastLine() {

  if (greatCircle == null) return;

  // erase existing great circle
  Graphics g = parentCartePanel.getImageClipGraphics();
  g.setColor(lineColor);
  // don't erase grid line (finite line, start pos marker and end mark)
  if (!parentCarte.isHardcopy()) {
    g.setXORMode(lineXORColor);
  }

  greatCircle.paint(g);

  g.dispose();

  // Cleared after erasing, so a second call does not XOR-paint the line back.
  greatCircle = null;

  // -1.0 is the same label value used wherever no line is shown.
  setDistanceAzimuthLabelText(distanceLabel, -1.0, 0.0);

}


public void clearDisplay() {
    removeLastLine();
}


public void updateDisplay(Graphics g) {

  if (greatCircle == null) return;

  // draw current great circle
  g.setColor(lineColor);

  // don't erase line endpoint marker in ghostImage when drawing line in XOR mode
  if (!parentCarte.isHardcopy()) {
    g.setXORMode(lineXORColor);
  }

  greatCircle.paint(g);

  // The caller owns this Graphics and it is not disposed here, so normal paint mode is restored
  // for later drawing.
  g.setPaintMode();

}


public void updateMessage() {

    parentCarte.writeMessage(CarteLocaleText.CALC_DISTANCE_INST_1);
}


public void mouseDragged(MouseEvent evt) {

    if (doNotProcessEvents(evt)) {
      return;
    }

    if (!isVisible()) return;

    // a mouse drag on the map
    if (!parentCarte.isHardcopy()) {
      // Drags and presses are ignored while in hardcopy mode.
      redrawCurrentLine(evt.getX(), evt.getY());
    }

}

public void mousePressed(MouseEvent evt) {

    if (doNotProcessEvents(evt)) {
      return;
    }

    if (!isVisible()) return;

    // a mouse press only
    if (!parentCarte.isHardcopy()) {
      addNewLine(evt.getX(), evt.getY());
    }

}

}
