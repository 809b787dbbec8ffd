/*
 * Reads polylines from a file and draws them. The constructor parses the description, opens the
 * file relative to the document base and collects runs of positions into segments. setCoordinates
 * projects every segment through the panel into pixel arrays, and paint draws those arrays, so
 * paint shows nothing until setCoordinates has run.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import net.galdaza.geog.Position;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.util.StringExt;

/**
 * Lines on the map (e.g. coasts or plate boundaries) read from a file of "latitude longitude"
 * lines; a line starting with '>' or an empty line starts a new segment, '#' starts a comment.
 */
public class CartePolyline {

    protected Color color;
    /** Position[] per segment */
    protected Vector segments = new Vector();
    /**
     * One row per stored segment, with xpts and ypts kept parallel; both start empty so paint
     * draws nothing before setCoordinates.
     */
    protected int[][] xpts = new int[0][];
    protected int[][] ypts = new int[0][];

    /**
     * @param description "fileURL R G B"
     * @param documentBase base for a relative fileURL
     */
    public CartePolyline(String description, URL documentBase) throws Exception {

        String[] items = StringExt.parse(description);
        color = new Color(Integer.parseInt(items[1]), Integer.parseInt(items[2]), Integer.parseInt(items[3]));

        BufferedReader br = new BufferedReader(new InputStreamReader(
                GeneralInputStream.openStream(documentBase, items[0], true)));
        Vector segment = new Vector();
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#")) {
                continue;
            }
            // A blank or '>' line closes the current segment; repeated separators make empty
            // segments, which addSegment drops.
            if (line.length() == 0 || line.startsWith(">")) {
                addSegment(segment);
                segment = new Vector();
                continue;
            }
            // Only the first two tokens are read, latitude first and then longitude; any later
            // tokens are ignored.
            String[] latLon = StringExt.parse(line);
            segment.addElement(new Position(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        }
        // Flushes the last segment, since the file need not end with a separator.
        addSegment(segment);
        br.close();
    }

    protected void addSegment(Vector segment) {
        // Segments with fewer than two points are dropped because a polyline needs two; for
        // example a single "10 20" line between two '>' lines adds nothing.
        if (segment.size() > 1) {
            Position[] positions = new Position[segment.size()];
            segment.copyInto(positions);
            segments.addElement(positions);
        }
    }

    public void setCoordinates(CartePanel panel) {
        int[][] x = new int[segments.size()][];
        int[][] y = new int[segments.size()][];
        for (int i = 0; i < segments.size(); i++) {
            Position[] positions = (Position[]) segments.elementAt(i);
            x[i] = new int[positions.length];
            y[i] = new int[positions.length];
            for (int j = 0; j < positions.length; j++) {
                Point p = panel.latLonToComponentCoords(positions[j]);
                x[i][j] = p.x;
                y[i][j] = p.y;
            }
        }
        // Both fields are replaced together after every row is built, so they always have the same
        // number of rows.
        xpts = x;
        ypts = y;
    }

    public void paint(Graphics g) {
        g.setColor(color);
        for (int i = 0; i < xpts.length; i++) {
            g.drawPolyline(xpts[i], ypts[i], xpts[i].length);
        }
    }

}
