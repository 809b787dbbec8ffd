package net.galdaza.seisgram2k;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.JToolManager;

/**
 * The display of a gather: its seismograms one above the other against a common time axis, with
 * their picks (and pick residuals) and travel-time arrivals. The active tool of the main window
 * takes the mouse events it wants first. Otherwise a click on a seismogram sets a pick of the main
 * window's phase there; a pick is moved by dragging it and deleted by a right click on it.
 */
public class SeisPanel extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * The time axis starts at this column; station and channel names are drawn to its left.
     */
    protected static final int LABEL_WIDTH = 110;
    protected static final int AXIS_HEIGHT = 36;
    protected static final int MARGIN = 8;

    /** how near, in pixels, the mouse must be to a pick to take it */
    protected static final int PICK_NEAR_PIXELS = 3;

    protected static final Color PICK_COLOR = Color.red;
    protected static final Color ARRIVAL_COLOR = new Color(0, 140, 0);

    public GatherPanel gather;

    /** pixel columns of the time axis */
    public int ixMin = LABEL_WIDTH;
    /**
     * Starts one column past ixMin, so (ixMax - ixMin) is never zero in the time conversions, even
     * before the first layout.
     */
    public int ixMax = LABEL_WIDTH + 1;

    protected SeisPick highlightedPick = null;

    /** pick being dragged */
    protected SeisPick dragPick = null;
    protected boolean pickDragged = false;
    protected boolean pickDeleted = false;

    /** true while the active tool takes the mouse events of a press */
    protected boolean toolHasMouse = false;

    public SeisPanel(GatherPanel gather) {
        this.gather = gather;
        setBackground(Color.white);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Recomputes the axis from the current width. It keeps at least one column between ixMin and
     * ixMax, also on a panel narrower than the labels, so timeToX and xToTime never divide by
     * zero.
     */
    protected void updateAxis() {
        ixMin = LABEL_WIDTH;
        ixMax = Math.max(ixMin + 1, getWidth() - MARGIN);
    }

    /**
     * Maps timeMin..timeMax onto ixMin..ixMax, e.g. timeMin 0, timeMax 10, ixMin 110, ixMax 1010:
     * 5 s gives 110 + round(0.5 * 900) = 560.
     */
    public int timeToX(double time) {
        updateAxis();
        return ixMin + (int) Math.round((time - gather.timeMin) / (gather.timeMax - gather.timeMin) * (ixMax - ixMin));
    }

    /**
     * The inverse of timeToX, without rounding: column 560 gives back 5.0 s. Columns left of ixMin
     * give times before timeMin.
     */
    public double xToTime(int ix) {
        updateAxis();
        return gather.timeMin + (double) (ix - ixMin) / (ixMax - ixMin) * (gather.timeMax - gather.timeMin);
    }

    /**
     * The height between the top margin and the axis is shared equally, e.g. height 436 with 4
     * seismograms gives (436 - 36 - 8) / 4 = 98. It is at least 1, so traceAt never divides by
     * zero; an empty gather counts as one band.
     */
    public int getBandHeight() {
        return Math.max(1, (getHeight() - AXIS_HEIGHT - MARGIN) / Math.max(1, gather.seismograms.length));
    }

    /**
     * Returns the index of the seismogram drawn at a pixel row, -1 if none.
     */
    public int traceAt(int iy) {
        // Integer division truncates toward zero, so rows just above MARGIN would give band 0; the
        // explicit iy < MARGIN test below rejects them.
        int trace = (iy - MARGIN) / getBandHeight();
        return iy < MARGIN || trace >= gather.seismograms.length ? -1 : trace;
    }

    /**
     * Draws a vertical cursor line in XOR mode; drawing it again at the same place removes it.
     */
    public void drawCursorVertical(Color color, int ix) {
        Graphics g = getGraphics();
        if (g == null)
            return;
        // Drawn straight onto the screen, outside paintComponent; XOR against the background lets
        // the same call erase the line.
        g.setXORMode(getBackground());
        g.setColor(color);
        g.drawLine(ix, MARGIN, ix, getHeight() - AXIS_HEIGHT);
        g.dispose();
    }

    /**
     * Moves the vertical cursor from one column to another.
     */
    public void redrawCursorVertical(Color color, int ixOld, int ixNew) {
        // The first call erases the line at ixOld, so ixOld must be where the line is drawn now,
        // or a stray line is left.
        drawCursorVertical(color, ixOld);
        drawCursorVertical(color, ixNew);
    }

    protected JToolManager getActiveTool() {
        return gather.seisFrame.getActiveToolManager();
    }

    public void mousePressed(MouseEvent e) {
        JToolManager tool = getActiveTool();
        // The active seismogram is chosen before the tool takes the press, and the tool may veto
        // the change; with no tool, a press on a band always makes that band active.
        if (traceAt(e.getY()) >= 0 && (tool == null || tool.mousePressedDisplayAllowChangeActiveSeis(e)))
            gather.setActiveSeismogramIndex(traceAt(e.getY()));
        // Kept for the whole press, so the drag and the release go to the tool that took the
        // press.
        toolHasMouse = tool != null && tool.mousePressedDisplay(e);
        if (toolHasMouse)
            return;
        PhaseSet pickList = gather.seisFrame.getPickList();
        dragPick = gather.nearestPickToIx(e.getX(), e.getY(), PICK_NEAR_PIXELS);
        pickDragged = false;
        pickDeleted = false;
        // A right press on a pick deletes it at once. Any other press on a pick starts a drag.
        if (dragPick != null && SwingUtilities.isRightMouseButton(e)) {
            pickList.deleteElement(dragPick);
            gather.seisFrame.writeMessage(SeisGramText.PICK_DELETED + ": " + dragPick);
            // Clearing dragPick keeps a following drag from moving the deleted pick; pickDeleted
            // keeps the release from setting a new pick at the same place.
            dragPick = null;
            pickDeleted = true;
            repaint();
        }
    }

    public void mouseDragged(MouseEvent e) {
        JToolManager tool = getActiveTool();
        // If the tool declines the drag, a pick drag below still applies.
        if (toolHasMouse && tool != null && tool.mouseDraggedDisplay(e))
            return;
        if (dragPick != null) {
            // Only the time follows the mouse; station and component stay those of the pick.
            dragPick.setTime(gather.refTimeToTimeInstant(xToTime(e.getX())));
            pickDragged = true;
            repaint();
        }
    }

    public void mouseReleased(MouseEvent e) {
        JToolManager tool = getActiveTool();
        // The release ends the tool's press even if no tool is active any more.
        if (toolHasMouse) {
            toolHasMouse = false;
            if (tool != null)
                tool.mouseReleasedDisplay(e);
            return;
        }
        if (dragPick != null) {
            if (pickDragged) {
                // The list is sorted once, after the time change, rather than on each drag step.
                gather.seisFrame.getPickList().sort();
                gather.seisFrame.writeMessage(SeisGramText.PICK_MOVED + ": " + dragPick);
            }
            // A press on a pick never sets a new pick, even when it was not dragged.
            dragPick = null;
            return;
        }
        int trace = traceAt(e.getY());
        // A new pick is set only by a left release on a band, right of the labels, and not after
        // the press deleted a pick.
        if (pickDeleted || !SwingUtilities.isLeftMouseButton(e) || trace < 0 || e.getX() < ixMin)
            return;
        SeisPick pick = new SeisPick(gather.seisFrame, gather.seisFrame.getPickPhaseName());
        pick.setStaInst(gather, trace);
        pick.setTime(gather.refTimeToTimeInstant(xToTime(e.getX())));
        gather.seisFrame.getPickList().addElementCheckExists(pick, false, false, true);
        gather.seisFrame.writeMessage(SeisGramText.PICK_SET + ": " + pick);
        repaint();
    }

    public void mouseMoved(MouseEvent e) {
        JToolManager tool = getActiveTool();
        if (tool != null)
            tool.mouseMovedDisplay(e);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        updateAxis();
        Seismogram[] seismograms = gather.seismograms;
        // With no seismograms nothing is drawn, not even the axis.
        if (seismograms.length == 0)
            return;
        int bandHeight = getBandHeight();
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < seismograms.length; i++) {
            int yTop = MARGIN + i * bandHeight;
            g.setColor(i == gather.getActiveSeismogramIndex() ? Color.blue : Color.black);
            g.drawString(seismograms[i].channel.staName, 4, yTop + bandHeight / 2);
            g.drawString(seismograms[i].channel.chanName, 4, yTop + bandHeight / 2 + fm.getHeight());
            g.setColor(Color.blue);
            paintTrace(g, seismograms[i], yTop, bandHeight);
            // Picks are drawn after arrivals, so they lie on top.
            paintArrivals(g, gather.getArrivals(i), yTop, bandHeight);
            paintPicks(g, seismograms[i], yTop, bandHeight);
        }
        paintTimeAxis(g, getHeight() - AXIS_HEIGHT);
    }

    /**
     * Draws the trace scaled to fill its band, with, for each pixel column, a line from the lowest
     * to the highest sample that falls in it.
     */
    protected void paintTrace(Graphics g, Seismogram seismogram, int yTop, int bandHeight) {
        float[] sample = seismogram.timeSeries.sample;
        if (sample.length == 0)
            return;
        // The sample extremes scale each trace to its band. A range set on the gather replaces
        // them, giving all traces one scale.
        double min = sample[0];
        double max = sample[0];
        for (int j = 1; j < sample.length; j++) {
            min = Math.min(min, sample[j]);
            max = Math.max(max, sample[j]);
        }
        if (gather.ampRangeSet) {
            min = gather.displayAmpMin;
            max = gather.displayAmpMax;
        }
        // If max is not above min, as for a flat trace, range 1 avoids a division by zero.
        double range = max > min ? max - min : 1.0;
        // Leaves 2 pixels at the top and the bottom, e.g. band 98 and range 200 give 0.47 px per
        // unit, with min at yTop + 96 and max at yTop + 2.
        double yScale = (bandHeight - 4) / range;
        int yBottom = yTop + bandHeight - 2;
        double startTime = gather.timeInstantToRefTime(seismogram.refTimeInstant);
        int xPrevious = -1;
        int yPrevious = 0;
        int yLow = 0;
        int yHigh = 0;
        for (int j = 0; j < sample.length; j++) {
            int x = timeToX(startTime + j * seismogram.timeSeries.sampleInt);
            int y = yBottom - (int) Math.round((sample[j] - min) * yScale);
            // When several samples fall in one column, they become one vertical line from lowest
            // to highest, joined to the next column.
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
        // A column is drawn only when the next one starts, so the last is closed here;
        // sample.length > 0 ensures xPrevious is set.
        g.drawLine(xPrevious, yLow, xPrevious, yHigh);
    }

    /**
     * Draws the arrivals: a line across the lower half of the band, with the phase name below.
     */
    protected void paintArrivals(Graphics g, Vector<GatherPanel.PhaseArrival> arrivals, int yTop, int bandHeight) {
        if (arrivals == null)
            return;
        g.setColor(ARRIVAL_COLOR);
        for (GatherPanel.PhaseArrival arrival : arrivals) {
            // Arrival time is the travel-time origin time plus the travel time, in seconds after
            // the reference time.
            int x = timeToX(gather.travelTimeOtime + arrival.travelTime);
            g.drawLine(x, yTop + bandHeight / 2, x, yTop + bandHeight - 2);
            g.drawString(arrival.name, x + 2, yTop + bandHeight - 4);
        }
    }

    /**
     * Draws the picks on the seismogram: a line across its band, with the phase name, and a pick's
     * residual as a line to the time it was measured against, with its value.
     */
    protected void paintPicks(Graphics g, Seismogram seismogram, int yTop, int bandHeight) {
        for (SeisPick pick : gather.seisFrame.getPickList()) {
            // Status 2 marks a deleted pick. The whole pick list is scanned for each seismogram.
            if (pick.getStatus() == 2 || !pick.isOn(seismogram))
                continue;
            double time = pick.dateTimeToTime(gather);
            int x = timeToX(time);
            g.setColor(PICK_COLOR);
            ((Graphics2D) g).setStroke(new BasicStroke(pick == highlightedPick ? 3.0f : 1.0f));
            g.drawLine(x, yTop + 2, x, yTop + bandHeight - 2);
            ((Graphics2D) g).setStroke(new BasicStroke(1.0f));
            g.drawString(pick.name, x + 2, yTop + g.getFontMetrics().getAscent());
            if (pick.getResidual() != Double.MAX_VALUE) {
                // E.g. a pick at 12.40 s with residual -0.25 gives a line to 12.15 s. The label
                // "-0.25" goes right of the rightmost end, and Locale.US keeps the decimal point.
                int xResidual = timeToX(time + pick.getResidual());
                int y = yTop + bandHeight / 3;
                g.setColor(SeisPick.DEFAULT_RESIDUAL_CURSOR_COLOR);
                g.drawLine(x, y, xResidual, y);
                g.drawLine(xResidual, y - 4, xResidual, y + 4);
                g.drawString(String.format(Locale.US, "%+.2f", pick.getResidual()), Math.max(x, xResidual) + 2, y + 4);
            }
        }
    }

    /**
     * Draws the time axis, in seconds after the reference time, which is written below it.
     */
    protected void paintTimeAxis(Graphics g, int yAxis) {
        g.setColor(Color.black);
        g.drawLine(ixMin, yAxis, ixMax, yAxis);
        double span = gather.timeMax - gather.timeMin;
        // Step is the power of ten at or below a fifth of the span, widened ×5 or ×2 so the axis
        // gets 4 to 10 intervals. E.g. span 37 gives 1, then 5 (ticks 0, 5 … 35); span 12 gives 1,
        // then 2.
        double step = Math.pow(10.0, Math.floor(Math.log10(span / 5.0)));
        if (span / step > 20.0)
            step *= 5.0;
        else if (span / step > 10.0)
            step *= 2.0;
        FontMetrics fm = g.getFontMetrics();
        // The first tick is the first multiple of step at or after timeMin.
        for (double t = Math.ceil(gather.timeMin / step) * step; t <= gather.timeMax; t += step) {
            int x = timeToX(t);
            g.drawLine(x, yAxis, x, yAxis + 4);
            // With steps under 1 s, the float cast prints short labels such as 0.3 instead of
            // double rounding noise.
            String label = step >= 1.0 ? String.valueOf(Math.round(t)) : String.valueOf((float) t);
            g.drawString(label, x - fm.stringWidth(label) / 2, yAxis + 4 + fm.getAscent());
        }
        String refLabel = SeisGramText.TIME + " (" + SeisGramText.SEC + ") - " + gather.refTimeInstant;
        g.drawString(refLabel, ixMin, yAxis + 4 + fm.getAscent() + fm.getHeight());
    }

}
