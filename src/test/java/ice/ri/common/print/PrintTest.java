/*
 * Tests printing of a shown page: how the helper's Printable paginates HTML and tiles a large
 * image, the AWT print preview and page setup dialogs, and the message shown when there is no
 * printer. Printed and previewed pages are drawn into BufferedImages and checked by counting
 * pixels. Yellow paragraph backgrounds stand for content, and dark pixels stand for header and
 * footer text. Buttons are pressed by dispatching ActionEvents on the event thread. When a handler
 * opens a modal dialog, the event is posted with invokeLater, and the test thread polls
 * Window.getWindows for the dialog.
 */
package ice.ri.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.ri.common.print.awt.PageSetupDialog;
import ice.ri.common.print.awt.PrintPreviewDialog;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

public class PrintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    JFrame frame;

    /** the frame and the dialogs it owns */
    @After
    public void close() throws Exception {
        if (frame != null)
            EventQueue.invokeAndWait(() -> frame.dispose());
    }

    /** 120 yellow one-line paragraphs: several pages */
    static String longPage() {
        // The title supplies the text that header checks look for as dark pixels.
        StringBuilder sb = new StringBuilder("<html><head><title>Long page</title></head><body>");
        for (int i = 1; i <= 120; i++)
            sb.append("<p style=\"background: #ffff00\">Paragraph number " + i + " of the long page.</p>");
        return sb.append("</body></html>").toString();
    }

    /** shows the file in a frame through StormBase and returns its viewport once loaded */
    Viewport show(File file) throws Exception {
        BlockingQueue<Object> loads = new LinkedBlockingQueue<Object>();
        StormBase storm = new StormBase();
        storm.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()))
                loads.add(e);
        }, null);
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            storm.setContainer(frame.getContentPane(), "main");
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        storm.renderContent(file.toURI().toString(), null, "main");
        assertTrue("page loaded", loads.poll(20, TimeUnit.SECONDS) != null);
        Viewport viewport = storm.findViewportByName("main");
        // The pilot may be attached after the load event; this waits up to 100 times 50 ms, and
        // returns the viewport even if the pilot is still null.
        for (int i = 0; i < 100 && viewport.getPilot() == null; i++)
            Thread.sleep(50);
        return viewport;
    }

    Viewport showLongPage() throws Exception {
        File page = new File(folder.getRoot(), "long.html");
        Files.writeString(page.toPath(), longPage());
        return show(page);
    }

    /** page i drawn into an image through the helper's Printable, or null when there is none */
    static BufferedImage printPage(PrintHelper helper, int i) throws Exception {
        PageFormat pf = helper.getPageFormat();
        // One image pixel per point, with the page size truncated to int.
        BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A white background means only what print draws differs from white.
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        int result = helper.print(g, pf, i);
        g.dispose();
        // Printable returns PAGE_EXISTS for a valid index and NO_SUCH_PAGE past the end.
        return result == Printable.PAGE_EXISTS ? image : null;
    }

    /**
     * Counts exact 24 bit colour matches in the half open rectangle from x0,y0 up to but not
     * including x1,y1.
     */
    static int count(BufferedImage image, int x0, int y0, int x1, int y1, int rgb) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((image.getRGB(x, y) & 0xffffff) == rgb)
                    n++;
        return n;
    }

    /** pixels darker than light grey: text */
    static int dark(BufferedImage image, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((image.getRGB(x, y) & 0xff) < 128)
                    n++;
        return n;
    }

    @Test(timeout = 30000)
    public void htmlPrinterPaginatesWithHeaderAndFooter() throws Exception {
        Viewport viewport = showLongPage();
        StormPageFormat format = new StormPageFormat();
        PageSetupDialog.refreshPageDecoration(viewport, format);
        PrintHelper helper = PrintUtilities.getPrintHelper(viewport, format);
        // 120 paragraphs must fill at least three pages.
        int pages = helper.getPrinter().getPageCount();
        assertTrue("pages: " + pages, pages >= 3);
        // top, bottom and right are the edges of the imageable area, in page pixels.
        int top = (int) format.getMargin(StormPageFormat.TOP);
        int bottom = top + (int) format.getImageableHeight();
        int right = (int) format.getMargin(StormPageFormat.LEFT) + (int) format.getImageableWidth();
        for (int i = 0; i < pages; i++) {
            BufferedImage page = printPage(helper, i);
            assertTrue("page " + i, page != null);
            // More than 1000 yellow pixels inside the imageable area means paragraphs were drawn.
            assertTrue("content on page " + i, count(page, 0, top, page.getWidth(), bottom, 0xffff00) > 1000);
            // content stays inside the imageable area, and no line is cut by the page end
            assertEquals("margins of page " + i, 0, count(page, 0, 0, page.getWidth(), top, 0xffff00)
                    + count(page, 0, bottom - 1, page.getWidth(), page.getHeight(), 0xffff00)
                    + count(page, right, 0, page.getWidth(), page.getHeight(), 0xffff00));
            // header (title) and footer (location)
            assertTrue("header on page " + i, dark(page, 0, 0, page.getWidth() / 2, top) > 20);
            // The footer is looked for in the left half below the imageable area.
            assertTrue("footer on page " + i, dark(page, 0, bottom, page.getWidth() / 2, page.getHeight()) > 20);
        }
        // An index equal to the page count must give no page.
        assertTrue("no page after the last", printPage(helper, pages) == null);
    }

    @Test(timeout = 30000)
    public void imagePrinterTilesTheImage() throws Exception {
        // A red 900 by 700 image with its bottom right quarter, from 450,350, painted blue.
        BufferedImage image = new BufferedImage(900, 700, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 900, 700);
        g.setColor(Color.blue);
        g.fillRect(450, 350, 450, 350);
        File file = new File(folder.getRoot(), "big.png");
        ImageIO.write(image, "png", file);
        Viewport viewport = show(file);
        // the pilot's image loads on its own after the content
        MediaTracker tracker = new MediaTracker(frame);
        tracker.addImage(((ice.pilots.image.ThePilot) viewport.getPilot()).getImage(), 0);
        // Waits up to 10 seconds, and the image must load without an error.
        assertTrue("image loaded", tracker.waitForAll(10000) && !tracker.isErrorAny());
        StormPageFormat format = new StormPageFormat();
        PageSetupDialog.refreshPageDecoration(viewport, format);
        PrintHelper helper = PrintUtilities.getPrintHelper(viewport, format);
        // 900 x 700 on 504 x 684: two pages across, two down
        assertEquals(4, helper.getPrinter().getPageCount());
        BufferedImage first = printPage(helper, 0);
        BufferedImage last = printPage(helper, 3);
        // The imageable area starts at 54 in both axes, so 60,60 is image pixel 6,6 on the first
        // tile, which is red, and x = 50 lies in the blank margin.
        assertEquals(0xff0000, first.getRGB(60, 60) & 0xffffff);
        assertEquals(0xffffff, first.getRGB(50, 60) & 0xffffff);
        // The last tile starts at image pixel 504,684, inside the blue quarter.
        assertEquals(0x0000ff, last.getRGB(60, 60) & 0xffffff);
        // the last page holds the image's bottom right corner: 396 x 16
        assertEquals(0xffffff, last.getRGB(60, 54 + 20) & 0xffffff);
        // 54 + 400 is four columns past the 396 columns of image on that tile.
        assertEquals(0xffffff, last.getRGB(54 + 400, 60) & 0xffffff);
        assertTrue("header", dark(first, 0, 0, 300, 54) > 20);
        // The footer lies below 54 + 684 = 738, down to the page's 792.
        assertTrue("footer", dark(last, 0, 54 + 684, 300, 792) > 20);
        assertTrue(printPage(helper, 4) == null);
    }

    /**
     * Depth first search. A null text matches the first component of the type. Otherwise a Button
     * or Checkbox needs an equal label and a Label needs text starting with text; other types
     * never match a non-null text.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null
                    || (child instanceof Button && text.equals(((Button) child).getLabel()))
                    || (child instanceof Checkbox && text.equals(((Checkbox) child).getLabel()))
                    || (child instanceof Label && ((Label) child).getText().startsWith(text))))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Matches on the simple class name, for classes the test does not import.
     */
    static Component findByClass(Container c, String simpleName) {
        for (Component child : c.getComponents()) {
            if (child.getClass().getSimpleName().equals(simpleName))
                return child;
            if (child instanceof Container) {
                Component t = findByClass((Container) child, simpleName);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Runs c on the event thread and returns its result; an exception thrown in c comes back from
     * task.get wrapped in an ExecutionException.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    static void click(Component c) throws Exception {
        // Returns only after the handler has finished, so it cannot be used for a handler that
        // blocks in a modal dialog.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
    }

    /** the page the preview shows, painted into an image */
    static BufferedImage previewPage(Component page) throws Exception {
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            // Paints the component straight into an image at its current size, not from the
            // screen.
            page.paint(g);
            g.dispose();
            return image;
        });
    }

    static boolean same(BufferedImage a, BufferedImage b) {
        // Compares full ARGB values; different sizes count as different.
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight())
            return false;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getRGB(x, y) != b.getRGB(x, y))
                    return false;
        return true;
    }

    PrintPreviewDialog openPreview(Viewport viewport) throws Exception {
        return onEdt(() -> {
            PrintPreviewDialog d = new PrintPreviewDialog(frame, viewport, new StormPageFormat());
            // Non-modal, so setVisible returns and the test thread can go on.
            d.setModal(false);
            d.setVisible(true);
            return d;
        });
    }

    @Test(timeout = 30000)
    public void previewShowsPagesAndMovesBetweenThem() throws Exception {
        Viewport viewport = showLongPage();
        // The expected count comes from a separate helper with a default format.
        int pages = PrintUtilities.getPrintHelper(viewport, new StormPageFormat()).getPrinter().getPageCount();
        PrintPreviewDialog preview = openPreview(viewport);
        // The label reads " of " followed by the total.
        Label total = find(preview, Label.class, " of ");
        assertEquals(" of " + pages, total.getText());
        Component page = findByClass(preview, "PrintComponent");
        BufferedImage first = previewPage(page);
        assertTrue("page drawn", count(first, 0, 0, first.getWidth(), first.getHeight(), 0xffff00) > 1000);

        WholeNumberTextField number = find(preview, WholeNumberTextField.class, null);
        assertEquals(1, number.getValue());
        click(find(preview, Button.class, ">"));
        assertEquals(2, number.getValue());
        click(find(preview, Button.class, "<"));
        assertEquals(1, number.getValue());
        assertTrue("first page again", same(first, previewPage(page)));
        // Typing 3 and then firing the field's action event jumps to page 3.
        EventQueue.invokeAndWait(() -> number.setText("3"));
        click(number);
        assertEquals(3, number.getValue());
        BufferedImage third = previewPage(page);
        assertFalse("another page shown", same(first, third));

        click(find(preview, Button.class, ">"));
        assertEquals(4, number.getValue());
        // |< goes back to the first page, and >| goes to the last.
        click(find(preview, Button.class, "|<"));
        assertEquals(1, number.getValue());
        assertTrue("first page again", same(first, previewPage(page)));
        click(find(preview, Button.class, ">"));
        assertEquals(2, number.getValue());
        click(find(preview, Button.class, ">|"));
        assertEquals(pages, number.getValue());
    }

    @Test(timeout = 30000)
    public void pageSetupChangesTheFormatAndThePreviewRepaginates() throws Exception {
        Viewport viewport = showLongPage();
        PrintPreviewDialog preview = openPreview(viewport);
        Label total = find(preview, Label.class, " of ");
        String portraitTotal = total.getText();
        Component page = findByClass(preview, "PrintComponent");
        // The preview component's width follows the page width: 612 in portrait, and 792 after
        // switching to landscape, plus the same 25.
        assertEquals(612 + 25, (int) onEdt(() -> page.getSize().width));

        Button setup = find(preview, Button.class, "Page Setup");
        // the page setup dialog is modal: its OK is pressed while it is shown
        EventQueue.invokeLater(() -> setup.dispatchEvent(new ActionEvent(setup, ActionEvent.ACTION_PERFORMED, "")));
        PageSetupDialog dialog = null;
        // Looks for a showing PageSetupDialog for up to 200 times 50 ms.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof PageSetupDialog && w.isShowing())
                    dialog = (PageSetupDialog) w;
        }
        assertTrue("page setup shown", dialog != null);
        PageSetupDialog d = dialog;
        // The first TextField in the dialog is the top margin.
        EventQueue.invokeAndWait(() -> {
            find(d, Checkbox.class, "Landscape").setState(true);
            // top, bottom, left, right margins in points
            TextField top = find(d, TextField.class, null);
            top.setText("100");
        });
        // OK is dispatched synchronously; the loop after it waits until the dialog has closed.
        click(find(d, Button.class, "OK"));
        for (int i = 0; i < 200 && d.isShowing(); i++)
            Thread.sleep(50);

        // landscape pages are wider and hold fewer lines each
        assertEquals(792 + 25, (int) onEdt(() -> page.getSize().width));
        // substring(4) drops the leading " of ".
        int landscapePages = Integer.parseInt(total.getText().substring(4));
        assertEquals(1, find(preview, WholeNumberTextField.class, null).getValue());
        int portraitPages = Integer.parseInt(portraitTotal.substring(4));
        assertTrue(portraitPages + " -> " + landscapePages, landscapePages > portraitPages);
        BufferedImage image = previewPage(page);
        assertTrue("page drawn", count(image, 0, 0, image.getWidth(), image.getHeight(), 0xffff00) > 1000);
        // the top margin of 100 points is left blank above the content
        int x = (image.getWidth() - 792) / 2, y = (image.getHeight() - 612) / 2;
        assertEquals(0, count(image, x, y, x + 792, y + 100, 0xffff00));
        // Yellow content starts within 30 rows below the margin.
        assertTrue(count(image, x, y + 100, x + 792, y + 130, 0xffff00) > 0);
    }

    @Test(timeout = 30000)
    public void printingWithoutAPrinterTellsSo() throws Exception {
        // Skips the test on a machine where a print service exists.
        assumeTrue("no printer on this machine", PrinterJob.getPrinterJob().getPrintService() == null);
        Viewport viewport = showLongPage();
        PrintHelper helper = PrintUtilities.getPrintHelper(viewport, new StormPageFormat());
        // print runs on a thread of its own because it waits on the modal message; it must return
        // false once OK is pressed.
        FutureTask<Boolean> print = new FutureTask<Boolean>(() -> helper.print(frame));
        new Thread(print).start();
        click(findMessage("No printer"));
        assertFalse(print.get(10, TimeUnit.SECONDS));

        // the same through the preview's Print button; the preview stays
        PrintPreviewDialog preview = openPreview(viewport);
        Button button = find(preview, Button.class, "Print");
        // Posted with invokeLater, since the handler blocks in the modal message.
        EventQueue.invokeLater(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
        click(findMessage("No printer"));
        Component page = findByClass(preview, "PrintComponent");
        BufferedImage image = previewPage(page);
        // The preview must stay open and still draw its page after the failed print.
        assertTrue(preview.isShowing());
        assertTrue("page drawn", count(image, 0, 0, image.getWidth(), image.getHeight(), 0xffff00) > 1000);
    }

    /** the OK button of the message shown, whose text starts with text */
    static Button findMessage(String text) throws Exception {
        // Polls for up to 10 seconds for a showing dialog with a Label starting with text, and
        // returns that dialog's OK button.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && find((Dialog) w, Label.class, text) != null)
                    return find((Dialog) w, Button.class, "OK");
        }
        throw new AssertionError("no message " + text);
    }
}
