/*
 * A modal AWT dialog that shows a StormPageFormat as controls: a paper choice, orientation boxes,
 * four margin fields in the format's dialog unit, a background box and, only for a frameset, a
 * frame format choice. setGUI builds them once from the format given to the constructor. The OK
 * button stores a clone carrying the control values in result. Cancel and closing the window leave
 * result as the given format. showDialog blocks until actionPerformed or the window listener
 * disposes the dialog. The static refreshPageDecoration needs no dialog and only replaces a
 * format's title and location decorations.
 */
package ice.ri.common.print.awt;

import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;
import ice.ri.common.print.PrintUtilities;
import ice.util.unit.PointUnit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLDocument;

/*
    Page setup: paper, orientation, margins, background and, for a frameset, how its frames print.
    showDialog returns an edited copy of the page format, or the format given when the dialog is
    cancelled.
*/

public class PageSetupDialog extends Dialog implements ActionListener {

    /*
        names of the decorations refreshPageDecoration makes
    */
    private static final String TITLE_DECORATION = "ice.ri.common.print.title";
    private static final String LOCATION_DECORATION = "ice.ri.common.print.location";

    /**
     * Parallel to MARGIN_NAMES and marginFields: index i gives the side, its label and its field.
     */
    private static final int[] MARGIN_SIDES = {
        StormPageFormat.TOP, StormPageFormat.BOTTOM, StormPageFormat.LEFT, StormPageFormat.RIGHT
    };
    private static final String[] MARGIN_NAMES = {"Top", "Bottom", "Left", "Right"};

    /*
        frame print formats offered for a frameset, and their names
    */
    private static final int[] FRAME_FORMATS = {
        StormPageFormat.PRINT_FRAMES_PAGE, StormPageFormat.PRINT_ALL_FRAMES
    };
    /**
     * Parallel to FRAME_FORMATS. createPageFormat turns the choice index back into a format
     * through that array.
     */
    private static final String[] FRAME_FORMAT_NAMES = {"As laid out on screen", "The selected frame"};

    /**
     * The format to edit. Changes go only to a clone of it, made in createPageFormat.
     */
    private StormPageFormat pageFormat;
    /**
     * Starts as the given format and is replaced only when OK is pressed.
     */
    private StormPageFormat result;
    /**
     * When false, frameFormatChoice is never created and stays null, which createPageFormat
     * checks.
     */
    private boolean isFrameset;

    private Choice paperChoice;
    private CheckboxGroup orientationGroup;
    private Checkbox portraitCheckbox;
    private Checkbox landscapeCheckbox;
    private TextField[] marginFields = new TextField[MARGIN_SIDES.length];
    private Checkbox backgroundCheckbox;
    private Choice frameFormatChoice;
    private Button okButton;
    private Button cancelButton;



    /**
     * Placed 40 pixels right of and below the parent's corner. With a null parent, AWT's default
     * location is kept.
     */
    public PageSetupDialog(Frame parent, Viewport viewport, StormPageFormat stormPageFormat) {
        super(parent, "Page Setup", true);
        pageFormat = stormPageFormat;
        result = stormPageFormat;
        isFrameset = PrintUtilities.isFrameset(viewport);
        setGUI();
        if (parent != null) {
            setLocation(parent.getLocation().x + 40, parent.getLocation().y + 40);
        }
    }



    /*
        Create the user interface from the page format
    */
    private void setGUI() {
        // Zero rows means any number of rows in two columns. Each control must therefore be added
        // with a label before it, so that rows stay paired.
        Panel fields = new Panel(new GridLayout(0, 2, 4, 4));

        paperChoice = new Choice();
        for (int i = 0; i < StormPageFormat.PAPER_DISPLAY_NAMES.length; i++) {
            paperChoice.add(pageFormat.getPaperDisplayNames(i));
        }
        // The page size is cut to whole points before the lookup. An index outside the choice
        // leaves AWT's default of the first item selected.
        int paper = StormPageFormat.findPageSize(new java.awt.Dimension((int) pageFormat.getPageWidth(),
                                                                        (int) pageFormat.getPageHeight()));
        if (paper >= 0 && paper < paperChoice.getItemCount()) {
            paperChoice.select(paper);
        }
        fields.add(new Label("Paper"));
        fields.add(paperChoice);

        orientationGroup = new CheckboxGroup();
        // Any orientation other than PORTRAIT checks the landscape box.
        boolean portrait = pageFormat.getOrientation() == StormPageFormat.PORTRAIT;
        portraitCheckbox = new Checkbox("Portrait", orientationGroup, portrait);
        landscapeCheckbox = new Checkbox("Landscape", orientationGroup, !portrait);
        Panel orientation = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        orientation.add(portraitCheckbox);
        orientation.add(landscapeCheckbox);
        fields.add(new Label("Orientation"));
        fields.add(orientation);

        String unit = unitName(pageFormat.getPageSetupDialogUnit());
        for (int i = 0; i < MARGIN_SIDES.length; i++) {
            // The margin is shown in the dialog unit. For example, 72 points shows as "1" in
            // inches and "25.4" in millimetres.
            marginFields[i] = new TextField(format(toDialogUnit(pageFormat.getMargin(MARGIN_SIDES[i]))), 8);
            fields.add(new Label(MARGIN_NAMES[i] + " margin (" + unit + ")"));
            fields.add(marginFields[i]);
        }

        backgroundCheckbox = new Checkbox("Print background", pageFormat.isBackgroundVisible());
        // An empty label fills the label column so that the checkbox lands in the control column.
        fields.add(new Label(""));
        fields.add(backgroundCheckbox);

        if (isFrameset) {
            frameFormatChoice = new Choice();
            for (int i = 0; i < FRAME_FORMATS.length; i++) {
                frameFormatChoice.add(FRAME_FORMAT_NAMES[i]);
                // When the format holds neither offered value, the first item stays selected, and
                // OK would then store PRINT_FRAMES_PAGE.
                if (FRAME_FORMATS[i] == pageFormat.getFramePrintFormat()) {
                    frameFormatChoice.select(i);
                }
            }
            fields.add(new Label("Frames"));
            fields.add(frameFormatChoice);
        }

        okButton = new Button("OK");
        okButton.addActionListener(this);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        setLayout(new BorderLayout());
        add(fields, "Center");
        add(buttons, "South");
        // Closing the window disposes without touching result, so it works as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }



    /*
        Show the dialog.
        Returns the edited page format, or the given one when cancelled.
        The method stalls until the dialog is dismissed.
    */
    public StormPageFormat showDialog() {
        // The dialog is modal, so this call returns only after the dialog is hidden or disposed.
        setVisible(true);
        return result;
    }



    /**
     * Both buttons close the dialog. Only OK replaces result.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            result = createPageFormat();
        }
        setVisible(false);
        dispose();
    }



    /*
        A copy of the page format with the values of the fields
    */
    private StormPageFormat createPageFormat() {
        // The edits go to a clone, so the caller's format stays as it was when the dialog is
        // cancelled.
        StormPageFormat f = (StormPageFormat) pageFormat.clone();

        // the paper sizes are portrait ones
        f.setOrientation(StormPageFormat.PORTRAIT);
        // The choice index is the paper index, because setGUI added the names in the order of
        // PAPER_DISPLAY_NAMES. The index is -1 only when the choice is empty.
        if (paperChoice.getSelectedIndex() >= 0) {
            f.setPageSize(paperChoice.getSelectedIndex());
        }
        f.setOrientation(landscapeCheckbox.getState() ? StormPageFormat.LANDSCAPE : StormPageFormat.PORTRAIT);

        for (int i = 0; i < MARGIN_SIDES.length; i++) {
            try {
                // Text that is blank or not a number throws, and that side keeps its cloned
                // margin. Negative numbers are not rejected here. For example, "25.4" in
                // millimetres becomes 72 points.
                double value = Double.parseDouble(marginFields[i].getText().trim());
                f.setMargin(new PointUnit(toPoints(value)), MARGIN_SIDES[i]);
            } catch (NumberFormatException ex) {
                // the margin stays as it was
            }
        }

        f.setBackgroundVisible(backgroundCheckbox.getState());

        // The choice exists only for a frameset.
        if (frameFormatChoice != null && frameFormatChoice.getSelectedIndex() >= 0) {
            int frameFormat = FRAME_FORMATS[frameFormatChoice.getSelectedIndex()];
            if (frameFormat != f.getFramePrintFormat()) {
                f.setFramePrintFormat(frameFormat);
            }
        }
        return f;
    }



    /**
     * Uses 72 points per inch and 25.4 millimetres per inch, so 36 points gives 12.7 mm or 0.5 in.
     * Any other unit is taken as points.
     */
    private double toDialogUnit(double points) {
        switch (pageFormat.getPageSetupDialogUnit()) {
            case StormPageFormat.UNIT_MILLIMETERS:
                return points * 25.4 / 72;
            case StormPageFormat.UNIT_INCHES:
                return points / 72;
            default:
                return points;
        }
    }



    /**
     * The inverse of toDialogUnit. It must stay in step with it, or margins drift every time the
     * dialog is opened and confirmed.
     */
    private double toPoints(double value) {
        switch (pageFormat.getPageSetupDialogUnit()) {
            case StormPageFormat.UNIT_MILLIMETERS:
                return value * 72 / 25.4;
            case StormPageFormat.UNIT_INCHES:
                return value * 72;
            default:
                return value;
        }
    }



    private static String unitName(int unit) {
        switch (unit) {
            case StormPageFormat.UNIT_MILLIMETERS:
                return "mm";
            case StormPageFormat.UNIT_INCHES:
                return "in";
            default:
                return "pt";
        }
    }



    /**
     * Rounds to two decimals and drops the fraction of whole values. For example, 12.345 becomes
     * Math.round(1234.5) = 1235, giving "12.35", and 1.0 gives "1".
     */
    private static String format(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        if (rounded == Math.rint(rounded)) {
            return Long.toString((long) rounded);
        }
        return Double.toString(rounded);
    }



    /*
        Puts the header (the document title) and the footer (the location) of the content of
        viewport on the page format, in place of the ones put there before. Other decorations
        stay.
    */
    public static void refreshPageDecoration(Viewport viewport, StormPageFormat stormPageFormat) {
        // Only AbstractPageDecorations named with one of the two names are dropped. All others are
        // kept in their order.
        Vector kept = new Vector();
        Vector decorations = stormPageFormat.getDecoration();
        for (int i = 0; i < decorations.size(); i++) {
            PageDecoration d = (PageDecoration) decorations.elementAt(i);
            if (d instanceof AbstractPageDecoration) {
                String name = ((AbstractPageDecoration) d).getName();
                if (TITLE_DECORATION.equals(name) || LOCATION_DECORATION.equals(name)) {
                    continue;
                }
            }
            kept.addElement(d);
        }

        // a new Vector, so that clones sharing the old one keep their decorations
        stormPageFormat.removeAllDecorations();
        // The kept decorations are added back in their old order.
        for (int i = 0; i < kept.size(); i++) {
            stormPageFormat.addDecoration((PageDecoration) kept.elementAt(i));
        }

        // With no viewport, the old title and location are still removed and nothing replaces
        // them.
        if (viewport == null) {
            return;
        }
        String location = viewport.getLocation();
        String title = getTitle(viewport);
        // A missing or blank title falls back to the location. When both are null, no header is
        // added.
        if (title == null || title.trim().length() == 0) {
            title = location;
        }
        if (title != null) {
            stormPageFormat.addDecoration(new StringPageDecoration(TITLE_DECORATION, title,
                    AbstractPageDecoration.TOP, AbstractPageDecoration.LEFT));
        }
        if (location != null) {
            stormPageFormat.addDecoration(new StringPageDecoration(LOCATION_DECORATION, location,
                    AbstractPageDecoration.BOTTOM, AbstractPageDecoration.LEFT));
        }
    }



    /*
        The title of an HTML document, or null
    */
    private static String getTitle(Viewport viewport) {
        // Gives null for any pilot other than the HTML one, or for a document that is not an
        // HTMLDocument.
        Pilot pilot = viewport.getPilot();
        if (pilot instanceof ice.pilots.html4.ThePilot) {
            Document doc = ((ice.pilots.html4.ThePilot) pilot).getDocument();
            if (doc instanceof HTMLDocument) {
                return ((HTMLDocument) doc).getTitle();
            }
        }
        return null;
    }
}
