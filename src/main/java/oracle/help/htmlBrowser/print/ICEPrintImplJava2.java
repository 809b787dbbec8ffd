/*
 * Prints one or more URLs through the Java 2 printing API by rendering each one into a named
 * viewport of the StormBase and letting that viewport's pilot create a StormPrinter that lays out
 * pages. _doJava2Printing sets the margins, shows the print dialog, then shows a status dialog
 * with a cancel button while the job prints. The job calls back into PrintableImpl, which walks
 * the URL array as page indexes grow and moves to the next URL when the current printer reports no
 * further page. Its printer, URL index and last page index persist across calls, so the walk only
 * moves forward.
 */
package oracle.help.htmlBrowser.print;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.FontCache;
import ice.pilots.html4.ThePilot;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.util.unit.PointUnit;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.net.URL;

/**
  * This class provides printing support through the Java 2 Printing API.
  *
  */
public class ICEPrintImplJava2 implements ICEPrintImpl
{
  public ICEPrintImplJava2(
    StormBase stormBase,
    String viewportName,
    Frame parentFrame)
  {
    _stormBase    = stormBase;
    _viewportName = viewportName;
    _parentFrame  = parentFrame;
  }

  public void printURL(
    URL url)
  {
    if (url != null)
    {
      URL[] urlArr = new URL[1];
      urlArr[0] = url;
      printURLs(urlArr);
    }
  }

  public void printURLs(
    URL[] urls)
  {
    if ((urls != null) && (urls.length > 0))
    {
      _doJava2Printing(urls);
    }
  }

  public Printable getPrintable(
    URL[] urls)
  {
    if ((urls != null) && (urls.length > 0))
    {
      return new PrintableImpl(urls);
    }
    return null;
  }

  private void _doJava2Printing(URL[] urls)
  {
    // get default page format
    PrinterJob printJob = PrinterJob.getPrinterJob();
    PageFormat pf = printJob.defaultPage();

    // set margin area of default page
    Paper paper = pf.getPaper();
    double w = paper.getWidth(), h = paper.getHeight();
    // Each side loses PAGE_MARGIN points; for example, 612 x 792 paper gives a 504 x 684 imageable
    // area starting at (54, 54).
    paper.setImageableArea(PAGE_MARGIN, PAGE_MARGIN,
      w - 2*PAGE_MARGIN, h - 2*PAGE_MARGIN);
    pf.setPaper(paper);
    // The printer may adjust the requested imageable area, so later code reads the validated
    // format rather than these numbers.
    pf = printJob.validatePage(pf);

    // set PrinterJob's printable and print
    printJob.setPrintable(new PrintableImpl(urls), pf);
    if (printJob.printDialog())
    {
      // The dialog is created before printing so that _getStormPrinter can show each document
      // title in it, and its cancel action calls cancel on this same PrinterJob.
      _printStatusDialog = 
        new PrintStatusDialog(
        _parentFrame, 
        new CancelListener(printJob));
      _printStatusDialog.setVisible(true);
      // Any exception from print is ignored, so the status dialog is still hidden afterwards.
      try { printJob.print(); }
      catch(Exception e) {}
      _printStatusDialog.setVisible(false);
    }	
  }

  private class PrintableImpl implements Printable
  {
    public PrintableImpl(URL[] urls)
    {
      _urls          = urls;
      _lastPageIndex = -1;
      _lastURLIndex  = -1;
      _lastPageTitle = null;
    }

    public int print(
      Graphics g,
      PageFormat pf,
      int pageIndex)
    {
      // The printer graphics are handed to FontCache only while a page renders, and reset to null
      // on both return paths.
      FontCache.setPrintGraphics(g);
      StormPrinter currentPrinter = _getStormPrinter(pf, pageIndex);
      _lastPageIndex = pageIndex;

      if (currentPrinter != null)
      {
        Graphics2D g2 = (Graphics2D)g;
        // The origin moves to the imageable area, and drawing is scaled by _printScale; the layout
        // page size is divided by the same scale, so the output fills the imageable area.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(_printScale, _printScale);
        currentPrinter.printPage(g);
        FontCache.setPrintGraphics(null);
        return Printable.PAGE_EXISTS;
      }

      FontCache.setPrintGraphics(null);
      return Printable.NO_SUCH_PAGE;
    }
  
    private StormPrinter _getStormPrinter(
      PageFormat pf,
      int pageIndex)
    {
      String statusLabel = null;

      // A repeated request for the same page index reuses the current printer without laying out
      // another page.
      if (pageIndex == _lastPageIndex)
      {
        return _stormPrinter;
      }

      while (true)
      {
        if (_stormPrinter != null)
        {
          // the number of pages to skip may not always be 1
          int noOfPagesToSkip = (pageIndex - _lastPageIndex);

          boolean needToBreak = false;
          for (int i=0; i<noOfPagesToSkip; i++)
          {
            needToBreak = _stormPrinter.layoutNextPage();
          }
          if (needToBreak)
          {
            break;
          }
        }

        _stormPrinter = null;

        // A null URL or a missing pilot or printer just advances to the next URL. Past the end, a
        // null printer is returned, and print answers NO_SUCH_PAGE.
        _lastURLIndex++;

        if (_lastURLIndex >= _urls.length)
        {
          break;
        }

        // load contents
        URL currentURL = _urls[_lastURLIndex];
        if (currentURL != null) 
        {
          ContentLoader loader = 
            new ContentLoader(
            currentURL, 
            "text/html");
          // The content is rendered into the named viewport first, and that viewport's pilot then
          // creates the printer.
          _stormBase.renderContentFully(loader, _viewportName);
          Viewport view = 
            _stormBase.findViewportByName(_viewportName);
          Pilot pilot = view.getPilot();
          if (pilot != null)
          {
            _stormPrinter = pilot.createPrinter(); // create Storm printer
            if (_stormPrinter != null)
            {
              if (pilot instanceof ThePilot)
              {
                ThePilot htmlPilot = (ThePilot)pilot;
                DDocument document = (DDocument)htmlPilot.getDocument();
                statusLabel = document.getTitle();
              }

              if ((statusLabel != null) && (_printStatusDialog != null))
              {
                _printStatusDialog.setStatusLabel(statusLabel);
              }

              // pass the imageable area of the PageFormat
              // to the Storm printer
              StormPageFormat stormFormat = new StormPageFormat();
              // The margins are zero because the PageFormat's imageable area and the translation
              // in print already supply them.
              stormFormat.setMargin(new PointUnit(0.0), StormPageFormat.TOP);
              stormFormat.setMargin(new PointUnit(0.0), StormPageFormat.BOTTOM);
              stormFormat.setMargin(new PointUnit(0.0), StormPageFormat.LEFT);
              stormFormat.setMargin(new PointUnit(0.0), StormPageFormat.RIGHT);
              if (pf.getOrientation() == PageFormat.LANDSCAPE)
              {
                stormFormat.setOrientation(StormPageFormat.LANDSCAPE);
              }
              else
              {
                stormFormat.setOrientation(StormPageFormat.PORTRAIT);
              }
              // For example, a 504-point imageable width at scale 0.75 gives a layout width of 672
              // points, which prints back at 504.
              stormFormat.setPageSize(new PointUnit(pf.getImageableWidth()/_printScale), 
                new PointUnit(pf.getImageableHeight()/_printScale));

              System.setProperty("ice.pilots.html4.printScaleAdjustment", 
                "100");
              _stormPrinter.setStormPageFormat(stormFormat);
            }
          }
        }
      }
      return _stormPrinter;
    }

    private URL[]         _urls;          // URL ptr array to be printed
    /**
     * Starts at -1, so the first request for page 0 lays out exactly one page.
     */
    private int           _lastPageIndex = -1;   
    private String        _lastPageTitle = null;
    private int           _lastURLIndex  = -1;    
    private float         _printScale    = 0.75F;
    private StormPrinter  _stormPrinter  = null;
  }

  private class CancelListener implements ActionListener
  {
    public CancelListener(PrinterJob printJob)
    {
      _printJob = printJob;
    }
    public void actionPerformed(ActionEvent e)
    {
      _printJob.cancel();
    }

    private PrinterJob _printJob;
  }


  private StormBase             _stormBase    = null;
  private String                _viewportName = null;
  private Frame                 _parentFrame  = null;

  private PrintStatusDialog     _printStatusDialog = null;

  private static double         PAGE_MARGIN         = 54.0; // 54pt = 0.75"
}
