/*
 * Prints the pilot's current image, tiled across as many pages as its scaled size needs. An inner
 * component keeps the original image and a scaled copy whose size follows the page format scale,
 * or the imageable width when scale-to-fit is on. getPageCount rebuilds the page layout only when
 * the page format reports that its imageable area changed. printPage then draws each page's slice
 * offset by that page's stored origin and paints the page decorations over the full page.
 */
package ice.pilots.image;

import ice.debug.Debug;
import ice.storm.print.AbstractStormPrinter;
import ice.storm.print.PageDecoration;
import ice.storm.print.StormPageFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.util.Vector;

class ThePrinter extends AbstractStormPrinter {

	/**
	 * One Point[4] per page in row-major order; element 0 is the page's top-left corner in scaled
	 * image coordinates, and printPage uses it as the draw offset.
	 */
	private Vector pageLayoutCache = new Vector();
	private ImageComponent imageComponent;

	ThePrinter(ThePilot pilot) {
		pageFormat = new StormPageFormat();
		imageComponent = new ImageComponent(pilot.getImage());
		getPageCount();
	}

	public void printPage(Graphics g, int pageIndex) {

		// Out-of-range indexes are clamped: with 6 pages, index 9 prints page 5 and -1 prints page
		// 0.
		if (pageIndex < 0) {
			pageIndex = 0;
		} else if (pageIndex > numberOfPages - 1) {
			pageIndex = numberOfPages - 1;
		}
		Point[] theCoordinates;
		theCoordinates = (Point[]) pageLayoutCache.elementAt(pageIndex);

		Graphics gg = g.create((int) pageFormat.getMargin(StormPageFormat.LEFT),
				(int) pageFormat.getMargin(StormPageFormat.TOP),
				(int) pageFormat.getImageableWidth(),
				(int) pageFormat.getImageableHeight());

		gg.setClip(0, 0,
				(int) pageFormat.getImageableWidth(),
				(int) pageFormat.getImageableHeight());

		// The scaled image is produced lazily, so the tracker blocks until it is fully loaded
		// before drawing.
		MediaTracker tracker = new MediaTracker(imageComponent);

		tracker.addImage(imageComponent.getScaledImage(), 0x1);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
			Debug.p(" " + e);
		}

		if (!tracker.isErrorAny()) {

			// Drawing at the negated page origin shifts the image so that this page's slice lands
			// inside the clip.
			gg.drawImage(imageComponent.getScaledImage(),
					-theCoordinates[0].x, -theCoordinates[0].y,
					imageComponent);

		} else {
			Debug.trace("Loading Image error");
		}

		imageComponent.paint(gg);
		gg.dispose();

		// Decorations use full-page coordinates, margins included, unlike the image, which sits in
		// the imageable area.
		Graphics gd = g.create(0, 0, (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight());

		gd.translate(0, 0);

		gd.setClip(0, 0,
				(int) pageFormat.getPageWidth(),
				(int) pageFormat.getPageHeight());

		Vector pageDecorations = pageFormat.getDecoration();
		// Decorations are painted from last to first, so the first in the list ends up on top.
		for (int i = pageDecorations.size() - 1; i >= 0; i--) {
			PageDecoration tmp = (PageDecoration) pageDecorations.elementAt(i);
			tmp.paint(gd, pageIndex, numberOfPages, pageFormat);
		}
		gd.dispose();
	}

	public int getPageCount() {

		if (pageFormat == null) {
			throw new NullPointerException();
		}

		if (pageFormat.hasImageableAreaChanged()) {
			if (pageFormat.isScaleToFitEnabled()) {
				// Scale-to-fit matches the image width to the imageable width: an 800-pixel image
				// on a 400-wide area gives scale 0.5.
				double scale = (1 / (double) imageComponent.getWidth()) *
						pageFormat.getImageableWidth();
				pageFormat.setScale(scale);
			}
			imageComponent.scaleImage(pageFormat.getScale());
			pageLayoutCache = new Vector();
			currentPageIndex = 0;

			int totalImageableWidth = 0;
			int totalImageableHeight = 0;
			Point[] previousPage = {
					new Point(0, 0),
					new Point(0, (int) pageFormat.getImageableHeight()),
			};

			// Pages are laid out row by row: a 1000x700 scaled image on a 400x500 area gives
			// columns ending at 400, 800 and 1200 and rows at 0 and 500, so 6 pages. Compound
			// assignment truncates each double width to int.
			while (totalImageableHeight < imageComponent.getScaledHeight()) {
				while (totalImageableWidth < imageComponent.getScaledWidth()) {
					totalImageableWidth += pageFormat.getImageableWidth();
					Point[] tmpPage = {
							new Point(previousPage[0].x, previousPage[0].y),
							new Point(totalImageableWidth, previousPage[0].y),
							new Point(previousPage[1].x, previousPage[1].y),
							new Point(totalImageableWidth, previousPage[0].y)
					};
					pageLayoutCache.addElement(tmpPage);
					previousPage[0] = new Point(tmpPage[1].x, tmpPage[1].y);
					previousPage[1] = new Point(tmpPage[3].x, tmpPage[3].y);
				}
				totalImageableWidth = 0;
				totalImageableHeight += pageFormat.getImageableHeight();
				previousPage[0] = new Point(0, totalImageableHeight);
				previousPage[1] = new Point(0, totalImageableHeight +
						(int) pageFormat.getImageableHeight());
			}
			// Clearing the flag makes later calls return the cached count until the page format
			// changes again.
			currentPageIndex = -1;
			pageFormat.setImageableAreaChangedFlag(false);
			numberOfPages = pageLayoutCache.size();
		}
		return numberOfPages;
	}

	public void print(Graphics g) {
		g.drawImage(imageComponent.getScaledImage(), 0, 0, null, null);
	}

	public Dimension getDimension() {
		return new Dimension(imageComponent.getScaledWidth(), imageComponent.getScaledHeight());
	}

	public void setZoom(int zoom) {
		// 256 means 100%, so 384 gives scale 1.5; the sign is ignored.
		double pageFormatZoom = Math.abs(zoom) / 256.0;
		pageFormat.setScale(pageFormatZoom);
		getPageCount();
	}

	public int getZoom() {
		if (pageFormat.isScaleToFitEnabled()) {
			double scale = (1 / (double) imageComponent.getWidth()) *
					pageFormat.getImageableWidth();
			pageFormat.setScale(scale);
		}
		return (int) Math.round(pageFormat.getScale() * 256.0);
	}

	public void dispose() {
	}

	class ImageComponent extends Component {

		private Image image;
		private Image scaledImage;
		private int scaledWidth;
		private int scaledHeight;

		ImageComponent(Image image) {
			this.image = image;
			// Starts as an unscaled copy of the original; scaleImage replaces it once getPageCount
			// knows the scale.
			scaledImage = image.getScaledInstance(-1, -1, Image.SCALE_REPLICATE);
			scaledWidth = image.getWidth(this);
			scaledHeight = image.getHeight(this);
		}

		public Dimension getPreferredSize() {
			return new Dimension(image.getWidth(this), image.getHeight(this));
		}

		public Image getScaledImage() {
			return scaledImage;
		}

		public Image getImage() {
			return image;
		}

		public int getScaledWidth() {
			return scaledWidth;
		}

		public int getWidth() {
			return image.getWidth(this);
		}

		public int getHeight() {
			return image.getHeight(this);
		}

		public int getScaledHeight() {
			return scaledHeight;
		}

		private void scaleImage(double scale) {
			// Sizes are truncated toward zero, and the smooth scaling is produced lazily, which is
			// why printPage waits on a MediaTracker.
			scaledWidth = (int) (image.getWidth(this) * scale);
			scaledHeight = (int) (image.getHeight(this) * scale);
			scaledImage = image.getScaledInstance(scaledWidth, scaledHeight,
					Image.SCALE_SMOOTH);
		}
	}
}
