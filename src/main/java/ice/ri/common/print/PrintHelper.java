package ice.ri.common.print;

import ice.storm.StormPrinter;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints the pages of a StormPrinter through a java.awt.print.PrinterJob. Each page is drawn whole,
 * margins and decorations included, from the corner of the paper; the job's page format is made
 * from the StormPageFormat.
 */
public class PrintHelper implements Printable {

    private final StormPrinter printer;
    private final StormPageFormat stormPageFormat;

    /** printer may be null when the content cannot be printed. */
    public PrintHelper(StormPrinter printer, StormPageFormat stormPageFormat) {
        this.printer = printer;
        this.stormPageFormat = stormPageFormat;
        if (printer != null) {
            // The printer gets the format before any page is counted or drawn.
            printer.setStormPageFormat(stormPageFormat);
        }
    }

    public StormPrinter getPrinter() {
        return printer;
    }

    /**
     * The paper of the StormPageFormat, in its orientation, with the whole sheet imageable.
     */
    public PageFormat getPageFormat() {
        double w = stormPageFormat.getPageWidth();
        double h = stormPageFormat.getPageHeight();
        boolean landscape = stormPageFormat.getOrientation() == StormPageFormat.LANDSCAPE;
        Paper paper = new Paper();
        if (landscape) {
            // Paper is portrait-shaped, and PageFormat.LANDSCAPE turns it back. A landscape page
            // 842 wide and 595 high becomes paper 595 by 842.
            paper.setSize(h, w);
            // The whole sheet is imageable, so the Graphics origin is the paper corner and the
            // printer draws margins and decorations itself.
            paper.setImageableArea(0, 0, h, w);
        } else {
            paper.setSize(w, h);
            paper.setImageableArea(0, 0, w, h);
        }
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        pf.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pf;
    }

    /**
     * Draws page pageIndex on g, whose origin is the corner of the paper as pf turns it.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // NO_SUCH_PAGE ends the job, so indices from getPageCount on stop printing.
        if (printer == null || pageIndex < 0 || pageIndex >= printer.getPageCount()) {
            return NO_SUCH_PAGE;
        }
        printer.printPage(g, pageIndex);
        return PAGE_EXISTS;
    }

    /**
     * Asks for a printer and prints all the pages. When there is no printer, or the job fails, a
     * message owned by parent tells so. Returns true when the pages were sent. The printer is
     * disposed afterwards.
     */
    public boolean print(Frame parent) {
        if (printer == null) {
            showMessage(parent, "This content cannot be printed.");
            return false;
        }
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            // With no print service, a message is shown and no dialog is opened.
            if (job.getPrintService() == null) {
                showMessage(parent, "No printer is available.");
                return false;
            }
            // validatePage may change the format to what the chosen printer supports.
            job.setPrintable(this, job.validatePage(getPageFormat()));
            // A cancelled dialog returns false without a message.
            if (!job.printDialog()) {
                return false;
            }
            job.print();
            return true;
        } catch (PrinterException e) {
            showMessage(parent, "Printing failed: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path past the null check, cancel and failure included.
            printer.dispose();
        }
    }

    /** A modal message with an OK button; a parent of null gives a frame of its own. */
    private static void showMessage(Frame parent, String message) {
        // A frame made here is disposed once the dialog has closed.
        final Frame owner = (parent != null) ? parent : new Frame();
        final Dialog dialog = new Dialog(owner, "Print", true);
        Button ok = new Button("OK");
        ok.addActionListener(e -> dialog.dispose());
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
            }
        });
        Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(ok);
        dialog.setLayout(new BorderLayout());
        dialog.add(new Label(message, Label.CENTER), "Center");
        dialog.add(buttons, "South");
        dialog.pack();
        // A null parent centres the dialog on the screen.
        dialog.setLocationRelativeTo(parent);
        // The dialog is modal, so this blocks until it is dismissed and the owner is disposed only
        // afterwards.
        dialog.setVisible(true);
        if (owner != parent) {
            owner.dispose();
        }
    }
}
