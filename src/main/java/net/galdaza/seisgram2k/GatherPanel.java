package net.galdaza.seisgram2k;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.util.TimeInstant;

/**
 * A gather: a group of seismograms drawn one above the other against a common time axis. Times
 * in the gather are seconds after its reference time, the start of its earliest seismogram.
 * <p>
 * The picks of the main window's pick list are drawn on the seismograms of their station. A click
 * on a seismogram sets a pick of the main window's phase there; a pick is moved by dragging it
 * and deleted by a right click on it.
 */
public class GatherPanel extends JPanel implements MouseListener, MouseMotionListener {

    /** how near, in pixels, the mouse must be to a pick to take it */
    protected static final int PICK_NEAR_PIXELS = 3;

    protected static final Color PICK_COLOR = Color.red;

    protected static final int LABEL_WIDTH = 110;
    protected static final int AXIS_HEIGHT = 36;
    protected static final int MARGIN = 8;

    protected SeisGram2KFrame seisFrame;

    protected String gatherTitle = "";

    public Seismogram[] seismograms = new Seismogram[0];

    protected TimeInstant refTimeInstant = null;

    /** time range of the gather, seconds after the reference time */
    public double timeMin = 0.0;
    public double timeMax = 1.0;

    /** pick being dragged */
    protected SeisPick dragPick = null;

    protected boolean pickDragged = false;

    protected boolean pickDeleted = false;

    public GatherPanel(SeisGram2KFrame seisFrame, String gatherTitle) {
        this.seisFrame = seisFrame;
        this.gatherTitle = gatherTitle;
        setBackground(Color.white);
        setPreferredSize(new Dimension(800, 500));
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public String getGatherTitle() {
        return gatherTitle;
    }

    public Seismogram[] getSeismograms() {
        return seismograms;
    }

    public int getNumberSeismograms() {
        return seismograms.length;
    }

    /**
     * Inserts the seismogram at the given index (at the end if the index is past it) and updates
     * the time range of the gather.
     */
    public void addSeismogram(Seismogram seismogram, int index) {
        index = Math.max(0, Math.min(index, seismograms.length));
        Seismogram[] newSeismograms = new Seismogram[seismograms.length + 1];
        System.arraycopy(seismograms, 0, newSeismograms, 0, index);
        newSeismograms[index] = seismogram;
        System.arraycopy(seismograms, index, newSeismograms, index + 1, seismograms.length - index);
        seismograms = newSeismograms;
        updateTimeRange();
        repaint();
    }

    /**
     * Returns the time of an instant in seconds after the reference time of the gather.
     */
    public double timeInstantToRefTime(TimeInstant timeInstant) {
        if (refTimeInstant == null)
            return 0.0;
        return (timeInstant.getMillisecondTime() - refTimeInstant.getMillisecondTime()) / 1000.0;
    }

    protected void updateTimeRange() {
        refTimeInstant = null;
        for (int i = 0; i < seismograms.length; i++) {
            if (refTimeInstant == null || seismograms[i].refTimeInstant.getMillisecondTime() < refTimeInstant.getMillisecondTime())
                refTimeInstant = seismograms[i].refTimeInstant;
        }
        timeMin = 0.0;
        timeMax = timeMin;
        for (int i = 0; i < seismograms.length; i++) {
            timeMax = Math.max(timeMax, timeInstantToRefTime(seismograms[i].refTimeInstant) + seismograms[i].getTimeLength());
        }
        if (timeMax <= timeMin)
            timeMax = timeMin + 1.0;
    }

    protected int timeToX(double time, int width) {
        return LABEL_WIDTH + (int) Math.round((time - timeMin) / (timeMax - timeMin) * (width - LABEL_WIDTH - MARGIN));
    }

    /**
     * Returns the time, in seconds after the reference time, at a pixel column.
     */
    public double ixToTime(int ix, int iy) {
        return timeMin + (double) (ix - LABEL_WIDTH) / (getWidth() - LABEL_WIDTH - MARGIN) * (timeMax - timeMin);
    }

    protected int getBandHeight() {
        return Math.max(1, (getHeight() - AXIS_HEIGHT - MARGIN) / Math.max(1, seismograms.length));
    }

    /**
     * Returns the index of the seismogram drawn at a pixel row, -1 if none.
     */
    protected int traceAt(int iy) {
        int trace = (iy - MARGIN) / getBandHeight();
        return iy < MARGIN || trace >= seismograms.length ? -1 : trace;
    }

    /**
     * Returns the pick nearest to a point, on the seismogram drawn there, if it is within the
     * given number of pixels; null otherwise.
     */
    public SeisPick nearestPickToIx(int ix, int iy, int maxPixels) {
        int trace = traceAt(iy);
        if (trace < 0)
            return null;
        SeisPick nearest = null;
        int nearestPixels = maxPixels + 1;
        for (SeisPick pick : seisFrame.getPickList()) {
            if (pick.getStatus() != 2 && pick.isOn(seismograms[trace])) {
                int pixels = Math.abs(timeToX(pick.dateTimeToTime(this), getWidth()) - ix);
                if (pixels < nearestPixels) {
                    nearest = pick;
                    nearestPixels = pixels;
                }
            }
        }
        return nearest;
    }

    public void mousePressed(MouseEvent e) {
        dragPick = nearestPickToIx(e.getX(), e.getY(), PICK_NEAR_PIXELS);
        pickDragged = false;
        pickDeleted = false;
        if (dragPick != null && SwingUtilities.isRightMouseButton(e)) {
            seisFrame.getPickList().deleteElement(dragPick);
            seisFrame.writeMessage(SeisGramText.PICK_DELETED + ": " + dragPick);
            dragPick = null;
            pickDeleted = true;
            repaint();
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (dragPick != null) {
            dragPick.setTime(refTimeInstant.add(ixToTime(e.getX(), e.getY())));
            pickDragged = true;
            repaint();
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (dragPick != null) {
            if (pickDragged) {
                seisFrame.getPickList().sort();
                seisFrame.writeMessage(SeisGramText.PICK_MOVED + ": " + dragPick);
            }
            dragPick = null;
            return;
        }
        int trace = traceAt(e.getY());
        if (pickDeleted || !SwingUtilities.isLeftMouseButton(e) || trace < 0 || e.getX() < LABEL_WIDTH)
            return;
        SeisPick pick = new SeisPick(seisFrame, seisFrame.getPickPhaseName());
        pick.setStaInst(this, trace);
        pick.setTime(refTimeInstant.add(ixToTime(e.getX(), e.getY())));
        seisFrame.getPickList().addElementCheckExists(pick, false, false, true);
        seisFrame.writeMessage(SeisGramText.PICK_SET + ": " + pick);
        repaint();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight() - AXIS_HEIGHT;
        if (seismograms.length == 0)
            return;
        int bandHeight = getBandHeight();
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < seismograms.length; i++) {
            int yTop = MARGIN + i * bandHeight;
            g.setColor(Color.black);
            g.drawString(seismograms[i].channel.staName, 4, yTop + bandHeight / 2);
            g.drawString(seismograms[i].channel.chanName, 4, yTop + bandHeight / 2 + fm.getHeight());
            g.setColor(Color.blue);
            paintTrace(g, seismograms[i], yTop, bandHeight, width);
            paintPicks(g, seismograms[i], yTop, bandHeight, width);
        }
        paintTimeAxis(g, width, height);
    }

    /**
     * Draws the picks on the seismogram: a line across its band, with the phase name.
     */
    protected void paintPicks(Graphics g, Seismogram seismogram, int yTop, int bandHeight, int width) {
        g.setColor(PICK_COLOR);
        for (SeisPick pick : seisFrame.getPickList()) {
            if (pick.getStatus() != 2 && pick.isOn(seismogram)) {
                int x = timeToX(pick.dateTimeToTime(this), width);
                g.drawLine(x, yTop + 2, x, yTop + bandHeight - 2);
                g.drawString(pick.name, x + 2, yTop + g.getFontMetrics().getAscent());
            }
        }
    }

    /**
     * Draws the trace scaled to fill its band, with, for each pixel column, a line from the lowest
     * to the highest sample that falls in it.
     */
    protected void paintTrace(Graphics g, Seismogram seismogram, int yTop, int bandHeight, int width) {
        float[] sample = seismogram.timeSeries.sample;
        if (sample.length == 0)
            return;
        double min = sample[0];
        double max = sample[0];
        for (int j = 1; j < sample.length; j++) {
            min = Math.min(min, sample[j]);
            max = Math.max(max, sample[j]);
        }
        double range = max > min ? max - min : 1.0;
        double yScale = (bandHeight - 4) / range;
        int yBottom = yTop + bandHeight - 2;
        double startTime = timeInstantToRefTime(seismogram.refTimeInstant);
        int xPrevious = -1;
        int yPrevious = 0;
        int yLow = 0;
        int yHigh = 0;
        for (int j = 0; j < sample.length; j++) {
            int x = timeToX(startTime + j * seismogram.timeSeries.sampleInt, width);
            int y = yBottom - (int) Math.round((sample[j] - min) * yScale);
            if (x != xPrevious) {
                if (xPrevious >= 0) {
                    g.drawLine(xPrevious, yLow, xPrevious, yHigh);
                    g.drawLine(xPrevious, yPrevious, x, y);
                }
                xPrevious = x;
                yLow = y;
                yHigh = y;
            } else {
                yLow = Math.min(yLow, y);
                yHigh = Math.max(yHigh, y);
            }
            yPrevious = y;
        }
        g.drawLine(xPrevious, yLow, xPrevious, yHigh);
    }

    /**
     * Draws the time axis, in seconds after the reference time, which is written below it.
     */
    protected void paintTimeAxis(Graphics g, int width, int yAxis) {
        g.setColor(Color.black);
        g.drawLine(LABEL_WIDTH, yAxis, width - MARGIN, yAxis);
        double span = timeMax - timeMin;
        double step = Math.pow(10.0, Math.floor(Math.log10(span / 5.0)));
        if (span / step > 20.0)
            step *= 5.0;
        else if (span / step > 10.0)
            step *= 2.0;
        FontMetrics fm = g.getFontMetrics();
        for (double t = Math.ceil(timeMin / step) * step; t <= timeMax; t += step) {
            int x = timeToX(t, width);
            g.drawLine(x, yAxis, x, yAxis + 4);
            String label = step >= 1.0 ? String.valueOf(Math.round(t)) : String.valueOf((float) t);
            g.drawString(label, x - fm.stringWidth(label) / 2, yAxis + 4 + fm.getAscent());
        }
        String refLabel = SeisGramText.TIME + " (" + SeisGramText.SEC + ") - " + refTimeInstant;
        g.drawString(refLabel, LABEL_WIDTH, yAxis + 4 + fm.getAscent() + fm.getHeight());
    }

}
