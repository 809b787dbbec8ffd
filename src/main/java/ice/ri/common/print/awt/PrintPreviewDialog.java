/*
 * Shows a modal print preview for a viewport. It picks a StormPrinter from the main viewport or,
 * for a frameset printed as selected, from a child frame viewport. It renders one page at a time
 * into a PrintComponent, which sits inside a double-buffered panel in a scroll pane. The
 * constructor chooses the printer and fits the page format to the layout width; setVisible(true)
 * then builds the GUI, and showDialog blocks until the dialog closes and returns the edited
 * format. Buttons, choices and the page field update the shared stormPageFormat, pageIndex and
 * printer, then mark the cached page image dirty and repaint; closing disposes the printer and
 * restores the viewport zoom.
 */
package ice.ri.common.print.awt;

import ice.debug.Debug;
import ice.ri.common.dialog.awt.WholeNumberTextField;
import ice.ri.common.print.PrintHelper;
import ice.ri.common.print.PrintUtilities;
import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/*
    Print preview.
*/

public class PrintPreviewDialog extends Dialog 
implements WindowListener, ActionListener, ItemListener, Runnable, PropertyChangeListener {
    
    
    /*
        The component that previews the current page
    */
    private PrintComponent printPreviewComponent;
    
    
    
    /*
        GUI components
    */
    private Button firstPageButton;
    private Button lastPageButton;
    private Button nextPageButton;
    private Button previousPageButton;
    private Button portriatButton;
    private Button landscapeButton;
    private WholeNumberTextField pageNumberTextField;
    private Label pageTotalLabel;
    private Button printButton;
    private Button pageSetupButton;    
    private Choice scaleChoice;    
    private Choice frameChoice;
    private Button closeButton;
    
      
    /*
        The printer that prints out the current page
    */
    private StormPrinter printer;    
    
    
    
    /*
        The user saved StormPageFormat
    */
    private StormPageFormat stormPageFormat;
    
    
    
    /*
        The frame that contains this dialog 
    */
    private Frame parentFrame;
    
    
    
    /*
        the main viewport followed by all its child viewports;
        the children are alternative viewports to print from if the user
        has selected a viewport other than the main viewport.
    */
    private Vector viewports;
    
    
    
    /*
        currently selected viewport to print from;
        it may not be the main viewport
    */
    private Viewport currentViewport;
    
    
    
    /*
        the main viewport
    */
    private Viewport mainViewport;    
    
    
    
    /*
        true  - if the main viewport is a frameset;
        false - otherwise
    */
    private boolean isFrameset;
    
    
    
    /*
        the zoom level when the print dialog enters into 
        the preview mode. it is restored after the print 
        preview is exited.
    */
    private int zoom;
    
    
    
    /*
        the initial width of the original layout 
        before the user starts to explore the layout
        with scaling.
    */
    private double originalLayoutWidth = 0;
     
    
    
    /*
        scale values
    */
    private double scale = 1.0;
    
    
    
    /*
        scale list
    */
    private double[] scaleLevels = {0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.25, 1.5, 1.75, 2.0, 3.0};

    
    
    /*
        page index
    */
    private int pageIndex = 0;
    
    
    
    /*
        page padding
    */
    private int pagePadding = 25;
    
    
    
    /*
        scroll pane
    */
    private ScrollPane scrollPane = null;
    
    
    
    /*
        double buffer panel
    */
    DoubleBufferPanel doubleBufferPanel = null;
    
    
        
    /**
     * Works on a clone of the given format, which showDialog later returns with the user's
     * changes. The main viewport and its children are collected into viewports with the main one
     * at index 0, and the zoom is saved for dispose. If no viewport yields a printer, printer
     * stays null and setVisible disposes the dialog instead of showing it.
     */
    public PrintPreviewDialog(Frame parent, 
                              ice.storm.Viewport viewport, 
                              StormPageFormat storm_Page_Format) {
        super(parent, "Print preview ", true);
        
        this.stormPageFormat = (StormPageFormat) storm_Page_Format.clone();
                        
        parentFrame   = parent;
        mainViewport  = viewport;
        isFrameset    = PrintUtilities.isFrameset(mainViewport);
        zoom          = mainViewport.getZoom();
        viewports     = new Vector(4, 2);               
        mainViewport.getViewAndAllChildren(viewports);
        

        /*
            decide which printer to use. The default will be 
            the main viewport printer.
            However when frames are printed as selected,
            the priority will be given to the child viewport printers
        */
        int viewportIdx = getIndexOffset();       
        
        // Offset 0 means the main viewport is previewed; offset 1 (a frameset printed as selected)
        // starts with the first child and walks the children until one pilot returns a printer.
        if (viewportIdx == 0) {
            currentViewport = mainViewport;
            printer = currentViewport.getPilot().createPrinter();
        } else {
            
            currentViewport = (Viewport) viewports.elementAt(1);
            printer = currentViewport.getPilot().createPrinter();
            
            // try other printers if this one is not a printer
            if (printer == null) {
                for (int i = 1; i < viewports.size(); i++) {
                    
                    currentViewport = (Viewport) viewports.elementAt(i);
                    printer = currentViewport.getPilot().createPrinter();
                    if (printer != null) {
                        break;
                    }
                }
            }
        }
        
        
        // Page decoration is refreshed for the viewport actually previewed, before the format is
        // handed to the printer.
        PageSetupDialog.refreshPageDecoration(currentViewport, stormPageFormat);
        
        setTitle("Print preview - " + getDocumentTitle(mainViewport));
        addWindowListener(this);
        
        if (printer!=null) {
            // The printer's layout width is kept as originalLayoutWidth; fit-to-width scaling in
            // getScaleChoice divides the imageable width by it.
            originalLayoutWidth = printer.getDimension().width;
            PrintUtilities.adjustScale(this.stormPageFormat, originalLayoutWidth);
            printer.setStormPageFormat(this.stormPageFormat);
        } else {
            Debug.trace("Pilot does not support printing!");
        }            
                		
    }
    
    
    
    /*
        Create the user interface
    */
    private void setGUI() {
        
        addWindowListener(this);       
        
        /*
            create all buttons
        */
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
	    
        firstPageButton = new Button("|<");
	    firstPageButton.addActionListener(this);
	    
        lastPageButton = new Button(">|");
	    lastPageButton.addActionListener(this);
	    
        nextPageButton = new Button(">");
	    nextPageButton.addActionListener(this);
	    
        previousPageButton = new Button("<");
	    previousPageButton.addActionListener(this);
	    
        printButton = new Button("Print");
	    printButton.addActionListener(this);
	    
        pageSetupButton = new Button("Page Setup");
	    pageSetupButton.addActionListener(this);
	    
        portriatButton = new Button("Portrait");
	    portriatButton.addActionListener(this);
	    
        landscapeButton = new Button("Landscape");
	    landscapeButton.addActionListener(this);
	    
        // Entries 0 to 12 line up with scaleLevels; entry 13, Fit to Width, lies past the end of
        // that array, which getScaleChoice treats as scale to fit.
        scaleChoice = new Choice();
        scaleChoice.add("30%");
        scaleChoice.add("40%");
        scaleChoice.add("50%");
        scaleChoice.add("60%");
        scaleChoice.add("70%");
        scaleChoice.add("80%");
        scaleChoice.add("90%");
        scaleChoice.add("100%");
        scaleChoice.add("125%");
        scaleChoice.add("150%");
        scaleChoice.add("175%");
        scaleChoice.add("200%");
        scaleChoice.add("300%");
        scaleChoice.add("Fit to Width");
        // 100% is preselected first, then setScaleComboBoxSelection replaces it with the entry
        // matching the saved format's scale, or falls back to 100%.
        scaleChoice.select(7);
        scaleChoice.addItemListener(this);
        setScaleComboBoxSelection();
            
        frameChoice = new Choice();
        buildAndUpdateFramesChoices();
        frameChoice.addItemListener(this);
        
        pageNumberTextField = new WholeNumberTextField(pageIndex + 1, 5, 3);
        pageNumberTextField.addActionListener(this);
            
        // setGUI runs only when printer is non-null (see setVisible), so the page count can be
        // read here.
        pageTotalLabel = new Label(" of " + printer.getPageCount());        
        
        /*
            first panel
        */
        Panel controlPanel = new Panel();
    
        // The frame chooser is added only for framesets, although it is built in every case.
        if (this.isFrameset) {
            controlPanel.add(frameChoice);
        }
        
        controlPanel.add(printButton);
        controlPanel.add(pageSetupButton);
        controlPanel.add(firstPageButton);
        controlPanel.add(previousPageButton);
        controlPanel.add(pageNumberTextField);
        controlPanel.add(pageTotalLabel);
        controlPanel.add(nextPageButton);
        controlPanel.add(lastPageButton);
        controlPanel.add(scaleChoice);
        controlPanel.add(portriatButton);
        controlPanel.add(landscapeButton);
        controlPanel.add(closeButton);
        
        /*
            second panel
        */
        printPreviewComponent = new PrintComponent(printer);
        
        // The preview component is the only child of the double buffer panel, which is the only
        // child of the scroll pane.
        doubleBufferPanel =new DoubleBufferPanel();
        doubleBufferPanel.add(printPreviewComponent);
        
        scrollPane = new ScrollPane();
        scrollPane.setBackground(java.awt.Color.lightGray);
        scrollPane.add(doubleBufferPanel);
                                                                               
        setLayout(new BorderLayout());        
        add(controlPanel, "North");
        add(scrollPane, "Center");
        
        // The dialog takes the parent frame's size and is placed 20 pixels right of and below it.
        setSize(parentFrame.getSize().width, parentFrame.getSize().height);
        setLocation(parentFrame.getLocation().x + 20, parentFrame.getLocation().y + 20);
    }
    
    
    
    /*
        Create a list of viewport names as entries in the frame chooser.
        Called when the dialog user interface is created and
        when the user changes the frame print format in the
        page setup dialog box.
    */
    private void buildAndUpdateFramesChoices() {                
        
        if (frameChoice.getItemCount() > 0) {            
            frameChoice.removeAll();
        }
        
        // Non-framesets and format 3 get one disabled Main frame entry; format 1 gets one Frame
        // entry per child viewport, so choice index i maps to viewports index i + 1. With any
        // other format value the choice is left empty.
        if (!isFrameset || stormPageFormat.getFramePrintFormat() == 3) {
            frameChoice.addItem("Main frame");
            frameChoice.setEnabled(false);
        } else if (isFrameset && stormPageFormat.getFramePrintFormat() == 1) {
            
            if (!frameChoice.isEnabled()) {
                frameChoice.setEnabled(true);
            }
            
            int n = viewports.size();
            for (int i = 1; i < n; i++) {                
                Viewport tmp = (Viewport) viewports.elementAt(i);
                frameChoice.addItem("Frame " + tmp.getId());                
            }
        }        
    }
    
    

    /*
        Returns the document title of the viewport
    */
    private String getDocumentTitle(Viewport viewport) {
        Pilot tmp = viewport.getPilot();        
        
        // HTML documents use the viewport name and text and image pilots get fixed labels; any
        // other pilot gives an empty string, so the title ends in the dash.
        if (tmp instanceof ice.pilots.html4.ThePilot) {
            return viewport.getName();
        } else if (tmp instanceof ice.pilots.text.ThePilot) {
            return "Text Pilot";
        } else if (tmp instanceof ice.pilots.image.ThePilot) {
            return "Image Pilot";
        }
        
        return "";
    }
    
    
    
    /*
        Set a new preview viewport.
    */
    private void setNewPreviewViewport(int viewportIndex) {
        
        // viewportIndex is an index into viewports that already includes the offset from
        // getIndexOffset.
        Viewport selectedViewport = (Viewport) viewports.elementAt(viewportIndex);                
        
        if (currentViewport == selectedViewport) { // do not need to change anything
            return;
        }
        
        pageIndex = 0; // go back to the first page for the selected viewport
        
        currentViewport = selectedViewport;
        
	    StormPrinter tmpPrinter = currentViewport.getPilot().createPrinter();
        
        // Only when the new pilot yields a printer is the old one disposed and replaced. The scale
        // is recomputed because fit-to-width depends on the new originalLayoutWidth, and the
        // chosen index is stored in the format.
        if (tmpPrinter != null) {
            printer.dispose();
            printer = tmpPrinter;
            originalLayoutWidth = printer.getDimension().width;
            stormPageFormat.setScale(getScaleChoice(scaleChoice.getSelectedIndex()));
            stormPageFormat.setSelectedViewportIndex(viewportIndex);
            printer.setStormPageFormat(stormPageFormat);
            printPreviewComponent.setPrinter(printer);
            // Component size is the page size plus pagePadding in each direction, the same formula
            // PrintComponent uses.
            printPreviewComponent.setSize((int) stormPageFormat.getPageWidth() + pagePadding, 
                                       (int) stormPageFormat.getPageHeight() + pagePadding);
            scrollPane.validate();
            scrollPane.repaint();
        } else
	    {
            Debug.trace("Pilot does not support printing!");
	    }             
    }
    
    
    
    /*
        Returns the scale for the given scale choice index and
        updates the scale-to-fit flag of the page format.
    */
    private double getScaleChoice(int index) {
        
        // Indexes 0 to 12 return a fixed level and turn scale-to-fit off. Any other index, such as
        // 13 or -1 when nothing is selected, turns it on and computes a scale that only ever
        // shrinks, storing it in the scale field too. Example: layout width 800 and imageable
        // width 500 give 500/800 = 0.625; a 400-wide layout gives 1.0.
        if (index>=0 && index<scaleLevels.length) { // pre-selected scale factor
            stormPageFormat.setScaleToFitEnabled(false);
            return scaleLevels[index];
        } else { // scale to fit            
            stormPageFormat.setScaleToFitEnabled(true);
            
            if (originalLayoutWidth>stormPageFormat.getImageableWidth()) {
                scale = (1/originalLayoutWidth)*stormPageFormat.getImageableWidth();
            } else {
                scale = 1.0;
            }
            return scale;
        }
    }
    
    
    
    /*
        Show the dialog.
        Returns a StormPageFormat which represents the user selection.
        The method stalls until the dialog is dismissed.
    */
    public StormPageFormat showDialog() {
        // dialog will be dismissed when the user hits any of the dismiss buttons
        setVisible(true);
        // Because the dialog is modal, setVisible(true) returns only after the dialog is hidden,
        // so the format returned holds every change made while it was open.
        return stormPageFormat;		
    }
    
    
    
    /**
     * Releases the preview printer, then restores the viewport zoom saved in the constructor.
     */
    public void dispose() {        
        if (printer!=null) {
            printer.dispose();
        }

        // The zoom is first set to a neighbouring value and then back, so the last call is a
        // change rather than a repeat of the current zoom. Example: zoom 1 gives aZoom 0, so 2 is
        // set and then 1; zoom 3 sets 2 and then 3.
        int aZoom = zoom-1;
        mainViewport.setZoom((aZoom>0) ? aZoom : zoom+1);
        mainViewport.setZoom(zoom);

        // The parent container is revalidated and repainted once the preview is gone.
        Container c = super.getParent();
        if (c!=null) {   
            c.validate();
            c.repaint();
        }
        super.dispose();        
    }

    
    
    /**
     * Showing builds the GUI each time it is called. With no printer the dialog disposes itself
     * and is never shown, so showDialog returns at once; hiding reaches the superclass only when a
     * printer exists.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (printer==null) {                
                dispose();
            } else {
                setGUI();
            }
        }        
        if (printer!=null) {
            super.setVisible(visible);
        }
    }
    
    
    
    /*
        Print the document
    */
    public void run() {
        // Double buffering is off while the print job runs, so the panel's update clears the
        // region before painting.
        doubleBufferPanel.setDoubleBufferedEnabled(false);
        // The print job is built from the main viewport and the dialog's format, which carries the
        // selected viewport index.
        PrintHelper printHelper = PrintUtilities.getPrintHelper(mainViewport,  this.stormPageFormat);
	    printHelper.print(parentFrame);
        
        /*
            A new printer is created for the preview after printing is done.
        */
        PageSetupDialog.refreshPageDecoration(currentViewport, stormPageFormat);        
        
        if (printer!=null) {
            printer.dispose();
        }
        
        // After printing, a fresh preview printer is created from currentViewport; if none is
        // created, printer stays null and double buffering stays off.
        printer = currentViewport.getPilot().createPrinter();
        
        if (printer!=null) {
            printer.setStormPageFormat(stormPageFormat);
            printPreviewComponent.setPrinter(printer);
            printPreviewComponent.repaint();
            doubleBufferPanel.setDoubleBufferedEnabled(true);
        }
        
        
    }
        
    
    
    /*
        Handles button presses, page numbers, etc
    */
    public void actionPerformed(ActionEvent e) {
        // Every branch except Print falls through to the shared refresh at the end, which marks
        // the page image dirty, repaints, and updates the page field and total.
        if (e.getSource() == closeButton) {
            setVisible(false);
            dispose();
        } else if (e.getSource() == nextPageButton) {
            // Next and previous start from the printer's own page index, not the field, and step
            // it by one before handing it back to the printer.
            pageIndex = printer.getPageIndex();
            printer.setPageIndex(++pageIndex);
        } else if (e.getSource() == previousPageButton) {
            pageIndex = printer.getPageIndex();
            printer.setPageIndex(--pageIndex);
        } else if (e.getSource() == firstPageButton) {
            pageIndex = 0;
            printer.setPageIndex(pageIndex);
        } else if (e.getSource() == lastPageButton) {
            // The last page is the page count minus one, since page indexes are zero-based.
            pageIndex = printer.getPageCount() - 1;
            printer.setPageIndex(pageIndex);
        } else if (e.getSource() == printButton) {
            // Print returns early because run replaces the printer and repaints the preview
            // itself.
            printPage();
            return;
        } else if (e.getSource() == pageNumberTextField) {
            
            int value = pageNumberTextField.getValue();
            
            // Values outside 1 to the page count are ignored; the refresh at the end then rewrites
            // the field with the printer's current page.
            if (value >= 1 && value <= printer.getPageCount()) {
                pageIndex = value - 1;
                printer.setPageIndex(pageIndex);
            }                                            
            
        // portriat
        } else if (e.getSource() == portriatButton) {
            
            // Portrait reapplies the format only when the orientation actually changes; the scale
            // is recomputed because fit-to-width reads the imageable width.
            if (stormPageFormat.getOrientation() != PageFormat.PORTRAIT) {
                stormPageFormat.setOrientation(PageFormat.PORTRAIT);
                stormPageFormat.setScale(getScaleChoice(scaleChoice.getSelectedIndex()));
                printer.setStormPageFormat(stormPageFormat);
                pageIndex = 0;
                printPreviewComponent.setSize((int) stormPageFormat.getPageWidth() + pagePadding,
                                              (int) stormPageFormat.getPageHeight() + pagePadding);
            }
            
        // landscape
        } else if (e.getSource() == landscapeButton) {
            
            // Landscape reapplies the format, recomputes the scale and returns to the first page
            // on every press.
            stormPageFormat.setOrientation(PageFormat.LANDSCAPE);
            stormPageFormat.setScale(getScaleChoice(scaleChoice.getSelectedIndex()));
            printer.setStormPageFormat(stormPageFormat);
            pageIndex = 0;
            printPreviewComponent.setPrinter(printer);
            printPreviewComponent.setSize((int) stormPageFormat.getPageWidth() + pagePadding,
                                          (int) stormPageFormat.getPageHeight() + pagePadding);
        } else if (e.getSource() == pageSetupButton) {
            // The setup dialog gets the current format and returns the one to keep; it replaces
            // stormPageFormat in both branches below.
            PageSetupDialog pageSetup = new PageSetupDialog(parentFrame, this.mainViewport, stormPageFormat);
            StormPageFormat pageFormat = pageSetup.showDialog();                        
            
            // When the frame print format changed, the chooser is rebuilt with this listener
            // detached, so the rebuild and select(0) are not handled as user choices. The preview
            // then moves to the viewport at the new offset.
            if (pageFormat.getFramePrintFormat() != stormPageFormat.getFramePrintFormat()) {
                stormPageFormat = pageFormat;
                frameChoice.removeItemListener(this);
                buildAndUpdateFramesChoices();
                frameChoice.addItemListener(this);
                frameChoice.select(0);
                setNewPreviewViewport(getIndexOffset()); // set the new current printer
            } else {
                stormPageFormat = pageFormat;
            }
            
            
            // The scale choice is resynced to the new format's scale, falling back to 100% when no
            // level matches.
            setScaleComboBoxSelection();
        
            /*
                page decoration needs to be updated after the page setup dialog is used!
            */
            PageSetupDialog.refreshPageDecoration(currentViewport, stormPageFormat);
            // The printer gets the new format and the component re-reads it through setPrinter,
            // which is where its size comes from.
            printer.setStormPageFormat(stormPageFormat);
            printPreviewComponent.setPrinter(printer);
            printPreviewComponent.setSize((int) stormPageFormat.getPageWidth() + pagePadding,
                                          (int) stormPageFormat.getPageHeight() + pagePadding);            
        }
        
        printPreviewComponent.setPageComponentDirty();
        doubleBufferPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
        updateNavigationText();
    }
    

    
    
    /*
        Return the index offset for the viewports vector
        because the main viewport is always at the beginning
        of the vector
    */
    private int getIndexOffset() {
        // Choice index plus this offset gives the viewports index. Example: with the main viewport
        // and three children, choice index 2 maps to viewports index 3 when the offset is 1.
        int offset = 0;        
        
        // only a frameset whose frames are printed as selected has a non-zero offset
        if (isFrameset && viewports.size()>1
             && stormPageFormat.getFramePrintFormat() == 1) {
            offset = 1;
        }
        
        return offset;
    }
    
    
    
    public void itemStateChanged(ItemEvent e) {                
                
        // A new scale restarts at the first page and is pushed into the format and the printer.
        if (e.getSource() == scaleChoice) {
            pageIndex = 0;				
            scale = getScaleChoice(scaleChoice.getSelectedIndex());
            stormPageFormat.setScale(scale);
            printer.setStormPageFormat(stormPageFormat);
        } else if (e.getSource() == this.frameChoice) {           
            
            // The choice index is shifted by the offset because entry 0 is the first child; page
            // decoration is then refreshed for the newly selected viewport.
            setNewPreviewViewport(frameChoice.getSelectedIndex() + getIndexOffset());
            PageSetupDialog.refreshPageDecoration(currentViewport, stormPageFormat);
            
        }                
        updateNavigationText();        
        printPreviewComponent.setPageComponentDirty();
        doubleBufferPanel.invalidate(); // note this, otherwise the size of the doublebuffer component will not be changed
        doubleBufferPanel.repaint();
        scrollPane.validate();
        scrollPane.repaint();
    }
    
    
    
    /*
        Receives property change events.
    */
    public void propertyChange(PropertyChangeEvent e) {
        
        // don't care until we're done...            
        String name = e.getPropertyName();
        // Non-String new values leave val empty, so they never match the check below.
        String val = "";
        
        if (e.getNewValue() instanceof String) {
            val = (String) e.getNewValue();
        }
        
        // when contents are all set, the preview page is refreshed
        if (name.equals("contentRendering") && val.equals("finished")) {
            
            // Once rendering finishes, the format is flagged with a changed imageable area and
            // reapplied, and the cached page image is marked dirty so the next paint redraws it.
            stormPageFormat.setImageableAreaChangedFlag(true);
            printer.setStormPageFormat(stormPageFormat);
            printPreviewComponent.setPageComponentDirty();            
            doubleBufferPanel.repaint();            
        }
    }        
    
    
    
    /*
        Print current page
    */
    private void printPage() {                      
        // Calls run directly on the calling thread rather than in a new Thread; for the Print
        // button that is the AWT event dispatch thread.
        run();
    }
    
        
    
    /*
        Update navigation labels and buttons to reflect the current state
    */
    private void updateNavigationText() {        
        // Both values come from the printer, so the field shows the page the printer holds rather
        // than the typed value.
        pageNumberTextField.setValue(printer.getPageIndex() + 1);
        pageTotalLabel.setText(" of " + printer.getPageCount());
    }

    
    
    /*
        Select the scale choice entry matching the page format scale
    */
    private void setScaleComboBoxSelection() {
            
        if (!stormPageFormat.isScaleToFitEnabled()) {
            // The scale is rounded to two decimals before the exact match. Example: 1.249 becomes
            // 1.25 and selects 125%. 0.625 becomes 0.63, matches no level, so 100% is selected and
            // the format scale is reset to 1.0.
            double scale = Math.round(stormPageFormat.getScale() * 100) / 100.0; 
            boolean found = false;

            for (int i = 0; i < scaleLevels.length; i++) {
                if (scale == scaleLevels[i]) {
                    scaleChoice.select(i);
                    found = true;
                    break;
                }
            }

            if (!found) {
                scaleChoice.select(7); // 100%                     
                stormPageFormat.setScale(1.0);
            }
        } else {
            // Fit to width selects entry 13 and calls getScaleChoice for its effects on the
            // scale-to-fit flag and the scale field; the returned value is not used.
            scaleChoice.select(13); // fit to width            
            getScaleChoice(13);
        }
    }
    
        
    
    /**
     * Closing the window acts like the Close button: hide, then dispose, which releases the
     * printer and restores the zoom.
     */
    public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    
    
    public void windowClosed(WindowEvent ev) { }
    
    
    
    public void windowOpened(WindowEvent ev) { }
    
    
    
    public void windowIconified(WindowEvent ev) { }
    
    
    
    public void windowDeiconified(WindowEvent ev) { }
    
    
    
    public void windowActivated(WindowEvent ev) { }
    
    
    
    public void windowDeactivated(WindowEvent ev) { }
    
    
       
    /*
        a page for preview
    */
    class PrintComponent extends Component {
        
        private StormPrinter printer;
        private StormPageFormat pageFormat;
        /**
         * pageImage caches the rendered page; pageImageDirty says it must be redrawn on the next
         * paint.
         */
        private Image pageImage;
        private boolean pageImageDirty;
        
        
        
        PrintComponent(StormPrinter p) {
            pageImageDirty = true;
            printer = p;
            // The format is read back from the printer, so the printer must already hold one; the
            // dialog constructor sets it before setGUI creates this component.
            pageFormat = p.getStormPageFormat();
            setSize((int) pageFormat.getPageWidth() + pagePadding, 
                    (int) pageFormat.getPageHeight() +  pagePadding);
        }
        
        
        /**
         * Swapping printers re-reads the format and invalidates the buffer panel so its off-screen
         * image is rebuilt at the new size; it does not mark the page image dirty, which callers
         * do.
         */
        public void setPrinter(StormPrinter p) {
            printer = p;
            pageFormat = p.getStormPageFormat();
            doubleBufferPanel.invalidate(); // note this, otherwise the size of the doublebuffer component will not be changed
            doubleBufferPanel.repaint();
            scrollPane.validate();
            scrollPane.repaint();            
        }
        
        
        
        /**
         * Each size query first resets the size from the current format, so layout always sees
         * page size plus pagePadding. Example: a 612 by 792 page gives 637 by 817.
         */
        public Dimension getSize() {
            setSize(new Dimension((int) pageFormat.getPageWidth() + pagePadding, 
                                  (int) pageFormat.getPageHeight() +  pagePadding));
            return super.getSize();
        }
        
        
        /**
         * Uses the same formula as getSize, so the preferred size follows format changes too.
         */
        public Dimension getPreferredSize() {
            
            setSize(new Dimension((int) pageFormat.getPageWidth() +  pagePadding, 
                                  (int) pageFormat.getPageHeight() +  pagePadding));
            return super.getSize();
        }
        
        
        
        public void setPageComponentDirty() {
            pageImageDirty = true;
        }
        
        
        public void paint(Graphics g) {
            Dimension componentSize = getSize();
            
            // just use the screen bounds and paint the background
            double x = 0;
            double y = 0;
            
            // The page is centred in the component, which with the padding means an offset of half
            // of it. Example: 637 minus 612 gives 12.5, drawn at 12.
            if (pageFormat.getPageWidth() < componentSize.width) {
                x = (componentSize.width - pageFormat.getPageWidth()) / 2;
            }
            
            if (pageFormat.getPageHeight() < componentSize.height) {
                y = (componentSize.height - pageFormat.getPageHeight()) / 2;
            }
            
            g.setColor(Color.white);
            g.fillRect((int)x, (int)y, (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());
            
            // The page is rendered into a new off-screen image only when it is dirty; otherwise
            // the cached image is reused. The outer dialog's pageIndex field, not the printer's
            // index, selects the page passed to printPage.
            if (pageImageDirty) {                                                

                Image tempImage = createImage((int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());
                Graphics g2 = tempImage.getGraphics();
                g2.setColor(Color.white);
                g2.fillRect(0, 0, (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());                
                pageImage = tempImage;                                
                printer.printPage(g2, pageIndex);
                
                g2.dispose();                
                pageImageDirty = false;
            }
            
            // A copy of g translated to the page origin and clipped to the page keeps the image
            // inside the page rectangle.
            Graphics gg = g.create((int) x,  (int) y, (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());
            gg.drawImage(pageImage, 0, 0, this);
            gg.dispose();
            
            // imageable area outline
            g.setColor(Color.lightGray);
            // The imageable area is outlined, starting at the left and top margins.
            g.drawRect((int) (x + pageFormat.getMargin(StormPageFormat.LEFT)), 
                       (int) (y + pageFormat.getMargin(StormPageFormat.TOP)), 
                       (int) pageFormat.getImageableWidth(),
                       (int) pageFormat.getImageableHeight());
            
            // paint the page
            int shadowsize = 3;
            // page border
            g.setColor(Color.black);
            // Page border, then a 3-pixel shadow along the right and bottom edges, shifted by the
            // shadow size.
            g.drawRect((int)x, (int)y, (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());
            // black shadow right side
            g.fillRect( (int)(x + pageFormat.getPageWidth()), (int)(y + shadowsize), shadowsize, (int) pageFormat.getPageHeight());
            // black shadow bottom side
            g.fillRect( (int)(x + shadowsize), (int)(y + pageFormat.getPageHeight()),  (int) pageFormat.getPageWidth() - shadowsize, shadowsize);
            
            g.setColor(Color.lightGray);
        }
    }        

    
    
    
    /*
        A double buffer panel.
        Contain the previewing page (PrintComponent).
    */
    class DoubleBufferPanel extends Panel {
        
        /**
         * offscreen holds the panel's buffered image; enabled chooses buffered painting in update.
         */
        Image offscreen;
        boolean enabled = true;
        
        
        /**
         * Dropping the image on invalidate makes the next paint create one at the current panel
         * size.
         */
        public void invalidate() {
            super.invalidate();
            offscreen = null;
        }
        
        
        /*
            Don't clear the region before painting.
            Just paint.
        */
        public void update(Graphics g) {
            if (enabled) { 
                paint(g);
            } else {
                 super.update(g); // clear the region and paint
            }
        }
        
        
        /*
            Set the double buffered enabled or disabled
        */
        public void setDoubleBufferedEnabled(boolean flag) {
            enabled = flag;
        }            
        
        
        
        /*
            Create the off-screen image if null
            and then copy the image to the screen
        */
        public void paint(Graphics g) {            
            if (offscreen == null) {                
                offscreen = createImage(getSize().width, getSize().height);
            }                       
            
            // Children are painted into the off-screen image, clipped to the panel, and the result
            // is copied to the screen in one draw.
            Graphics og = offscreen.getGraphics();
            og.setClip(0, 0, getSize().width, getSize().height);
            super.paint(og);
            g.drawImage(offscreen, 0, 0, null );
            og.dispose();            
        }
    }        
}
