package ice.ri.common.print;

import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;

/**
 * Helpers shared by the print dialogs.
 */
public class PrintUtilities {

    private PrintUtilities() {
    }

    /** True when the viewport shows an HTML frameset whose frames are child viewports. */
    public static boolean isFrameset(Viewport viewport) {
        // Without child viewports the frames are not separate viewports, so there is nothing to
        // choose between.
        if (viewport == null || viewport.getFirstChild() == null) {
            return false;
        }
        Pilot pilot = viewport.getPilot();
        if (!(pilot instanceof ice.pilots.html4.ThePilot)) {
            return false;
        }
        Document doc = ((ice.pilots.html4.ThePilot) pilot).getDocument();
        if (!(doc instanceof HTMLDocument)) {
            return false;
        }
        HTMLElement body = ((HTMLDocument) doc).getBody();
        // In a frameset document, getBody gives the FRAMESET element.
        return body != null && "FRAMESET".equalsIgnoreCase(body.getTagName());
    }

    /**
     * With scale to fit, sets the scale that makes a layout layoutWidth wide fit the imageable
     * width; a narrower layout keeps a scale of 1. Otherwise the scale is left as it is.
     */
    public static void adjustScale(StormPageFormat format, double layoutWidth) {
        if (!format.isScaleToFitEnabled()) {
            return;
        }
        // The scale is never raised above 1; only a layout wider than the imageable width shrinks.
        if (layoutWidth > format.getImageableWidth()) {
            // For example, an imageable width of 468 and a layout of 624 give a scale of 0.75.
            format.setScale(format.getImageableWidth() / layoutWidth);
        } else {
            format.setScale(1.0);
        }
    }

    /**
     * A print helper for the content of viewport, or of the frame the format selects (an index
     * into the viewport followed by all its children) when a frameset prints its frames as
     * selected. When that content cannot be printed, the first viewport that can is taken; when
     * none can, the helper has no printer.
     */
    public static PrintHelper getPrintHelper(Viewport viewport, StormPageFormat format) {
        Vector viewports = new Vector();
        // Index 0 is the viewport itself, and its children follow.
        viewport.getViewAndAllChildren(viewports);
        int index = 0;
        if (isFrameset(viewport) && viewports.size() > 1
                && format.getFramePrintFormat() == StormPageFormat.PRINT_ALL_FRAMES) {
            index = format.getSelectedViewportIndex();
            // Index 0 is the frameset itself, so 0 or any index out of range falls back to the
            // first frame, 1.
            if (index < 1 || index >= viewports.size()) {
                index = 1;
            }
        }
        StormPrinter printer = createPrinter((Viewport) viewports.elementAt(index));
        // The fallback scans from 0 and may try the first choice again; the first printer found
        // wins.
        for (int i = 0; printer == null && i < viewports.size(); i++) {
            printer = createPrinter((Viewport) viewports.elementAt(i));
        }
        return new PrintHelper(printer, format);
    }

    private static StormPrinter createPrinter(Viewport viewport) {
        Pilot pilot = viewport.getPilot();
        // A viewport without a pilot cannot be printed.
        return (pilot != null) ? pilot.createPrinter() : null;
    }
}
