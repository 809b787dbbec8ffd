/*
 * Checks how SymbolList reads its one-line description and then its data lines. Malformed
 * descriptions must throw, a valid one sets the reference size, the display flag and the bounds,
 * and readLine turns a data line into a symbol.
 */
package net.galdaza.carte;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class SymbolListTest {

    @Test
    public void descriptionAndLineRules() throws Exception {
        // Each bad description differs from the valid one below in one place: a missing field, an
        // unknown shape, a colour component of 256, or a trailing field shorter than the valid
        // one's.
        String[] bad = {"a CATASEISM f.txt circle 255 0", "a CATASEISM f.txt hexagon 255 0 0 1",
            "a CATASEISM f.txt circle 256 0 0 1", "a CATASEISM f.txt circle 0 0 0 1 1 43,5;45"};
        for (String description : bad) {
            try {
                new SymbolList(description, 10, null);
                fail(description);
            } catch (Exception e) {
            }
        }
        SymbolList list = new SymbolList("a CATASEISM f.txt square 0 0 255 1.5 0 43,5;45,8;0.5", 10, null);
        // 15.0 is the 1.5 in the description times the 10 given to the constructor.
        assertEquals(15.0, list.referenceSize, 0.0);
        assertFalse(list.displayed);
        // The corners 43,5 and 45,8 give x 5, y 43, width 8 - 5 = 3 and height 45 - 43 = 2.
        assertEquals(new Rectangle2D.Double(5, 43, 3, 2), list.bounds);
        // CATASEISM: date lat lon depth-as-elevation magnitude, the size scaled by magnitude / 3
        CarteSymbol symbol = list.readLine("1990-01-01 43.5 7.2 -12.0 4.5", null);
        assertEquals(43.5, symbol.position.latitude, 0.0);
        assertEquals(12.0, symbol.depth, 0.0);
        // The elevation -12.0 becomes depth 12.0, and the size is 15.0 * 4.5 / 3 = 22.5.
        assertEquals(22.5, symbol.size, 0.0);
        try {
            // A line with only a date and a latitude is too short and must throw.
            list.readLine("1990-01-01 43.5", null);
            fail();
        } catch (Exception e) {
        }
    }

}
