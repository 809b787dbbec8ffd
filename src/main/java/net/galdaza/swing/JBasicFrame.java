package net.galdaza.swing;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Program frame holding an application component, with a File menu (Print, Close).
 */
public abstract class JBasicFrame extends JFrame {

    protected ApplicationJComp parentApp;
    protected boolean exitOK;
    protected JMenu menuFile = null;

    /**
     * @param exitOK if true, closing the frame ends the JVM
     */
    public JBasicFrame(ApplicationJComp ajComp, String title, boolean exitOK, Image iconImage) {
        super(title);
        this.parentApp = ajComp;
        this.exitOK = exitOK;
        if (iconImage != null) {
            setIconImage(iconImage);
        }
        // Closing is left to the listener: windowIsClosing runs before dispose, and the JVM exits
        // only when exitOK is set.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                windowIsClosing();
                dispose();
                // The field is read at close time, so a later change of exitOK counts.
                if (JBasicFrame.this.exitOK) {
                    System.exit(0);
                }
            }
        });
        // Runs in the constructor, so an initMenuBar override runs before the subclass's fields
        // are set.
        initMenuBar();
    }

    /** Actions to be taken when the window is closing. */
    public abstract void windowIsClosing();

    /** Draws the frame's contents for printing. */
    public abstract void display(Graphics g, boolean doFrameBounds);

    /**
     * Builds the menu bar with the File menu.
     */
    protected void initMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuFile = new JMenu(SwingText.FILE);
        JMenuItem printItem = new JMenuItem(SwingText.PRINT + "...");
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        menuFile.add(printItem);
        JMenuItem closeItem = new JMenuItem(SwingText.CLOSE);
        closeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Close sends WINDOW_CLOSING, so it takes the same path as the window's close
                // button.
                dispatchEvent(new WindowEvent(JBasicFrame.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        menuFile.add(closeItem);
        menuBar.add(menuFile);
        setJMenuBar(menuBar);
    }

    /**
     * Rebuilds the menus with the current program text.
     */
    public void updateProgramText() {
        // A new menu bar replaces the old one, built from the current text.
        initMenuBar();
        validate();
    }

    /**
     * Prints the frame's contents (display) on one page, after the print dialog.
     */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                // Only page 0 exists.
                if (page > 0) {
                    return (NO_SUCH_PAGE);
                }
                // Moved to the printable area so display draws from (0, 0) inside the margins,
                // without scaling.
                g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
                display(g, false);
                return (PAGE_EXISTS);
            }
        });
        try {
            // Prints only if the user confirms the dialog.
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            System.out.println("ERROR: printing: " + e);
        }
    }

}
