/*
 * Loads an image document into a viewport pilot and draws it scaled by the viewport zoom. parse
 * tries decoders in turn and stops at the first that yields an image: a PNG producer found by
 * reflection for image/png, then JAI codecs found by reflection for BMP, TIFF, FPX and PNM, then
 * the default Toolkit on the fully buffered bytes. The shared width and height fields start at 20
 * and are updated by whichever path learns the real size: JAI directly, or the Toolkit later
 * through imageUpdate callbacks. Cursor changes and repaint requests reach the component only
 * after createComponent has set it.
 */
package ice.pilots.image;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.LPilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.JavaVersion;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Pilot para una imagen. Puede usar la libreria JAI de SUN
 * para tener mas formatos BMP, TIFF, FPX, PNM (ojo: encuentra y carga
 * vias reflect)
 */
public class ThePilot extends LPilot implements ImageObserver {

	private static final Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
	private static final Cursor NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	private static final int BUFFERSIZE = 8192;

	private Image theImage = null;
	/**
	 * Drawing size from setSize; when both are zero or more, paint stretches the image to it and
	 * ignores zoom, while -1 leaves zoom in charge.
	 */
	private int forcedWidth = -1, forcedHeight = -1;

	/**
	 * Natural image size in pixels, kept at 20 until a decoder or imageUpdate reports a positive
	 * value.
	 */
	private int width = 20;
	private int height = 20;

	private String toolkit;
	private ImageComponent component;

	public void init(String toolkit) {
		super.init(toolkit);
		this.toolkit = toolkit;
	}

	/**
	 * Factoria del componente
	 */
	public Component createComponent() {
		// The class name comes from the toolkit given to init, so toolkit "awt" loads
		// ice.pilots.image.awt.TheContainer.
		String s = "ice.pilots.image." + toolkit + ".TheContainer";
		try {
			Object o = Class.forName(s).newInstance();
			component = (ImageComponent) o;
			component.init(this);
		} catch (Exception ex) {
			if (Debug.ex)
				Debug.ex(ex);
			if (Debug.trace)
				Debug.trace("Failed to create component: " + ex);
			// On failure it retries once with the awt container; if that fails too, the recursion
			// ends because toolkit is already awt, and the returned component may be null.
			if (!toolkit.equals("awt")) {
				// Default to the awt component
				toolkit = "awt";
				createComponent();
			}
		}
		// The recursive call's return value is discarded; the component field carries its result
		// back here.
		return (Component) component;
	}

	/**
	 *  Factoria del printer
	 */
	public StormPrinter createPrinter() {
		StormPrinter p = null;
		// Printing needs a decoded image, so this returns null until parse has produced one.
		if (theImage != null)
			p = new ThePrinter(this);
		return p;
	}

	void flushImage() {
		if (theImage != null) {
			theImage.flush();
			// Nulling the field makes paint skip drawing and createPrinter return null until the
			// next parse.
			theImage = null;
		}
	}

	public void clear(String contentType) {
		flushImage();
	}

	public void parse(ContentLoader cl) throws IOException {
		try {
			// The finally block restores the normal cursor even on the early return or an
			// exception.
			setCursor(WAIT_CURSOR);
			firePropertyChange("location", null, cl.getLocation());
			firePropertyChange("title", null, cl.getLocation());

			InputStream theStream = cl.getInputStream();
			if (theStream == null) {
				return;
			}

			boolean jaiUsed = false;

			// 1. try to load PNG with the sixlegs decoder

			String type = cl.getContentType();
			if ("image/png".equalsIgnoreCase(type)) {
				ImageProducer prod = createPngImageProducer(cl);
				if (prod != null) {
					theImage = Toolkit.getDefaultToolkit().createImage(prod);
				}
			}

			// 2. try to load with JAI library 

			if (theImage == null && JavaVersion.isV13orGreater()) {
				String jaiType = null;
				// substring(6) drops the "image/" prefix, so "image/tiff" becomes "tiff"; subtypes
				// not matched below leave jaiType null and fall through to native loading.
				String sub = type.substring(6); // skip "image/"
				if (sub.equalsIgnoreCase("bmp")) {
					jaiType = "bmp";
				} else if (sub.equalsIgnoreCase("tiff") || sub.equalsIgnoreCase("tif")) {
					jaiType = "tiff";
				} else if (sub.equalsIgnoreCase("vnd.fpx")) {
					jaiType = "fpx";
				} else if (sub.equalsIgnoreCase("x-portable-anymap")) {
					jaiType = "pnm";
				}
				if (jaiType != null) {
					jaiUsed = createJAIImage(theStream, jaiType);
				}
			}

			// 3. try to load native 
			if (theImage == null) {
				try {

					// copy the stream to a byte[]
					byte buffer[] = new byte[BUFFERSIZE];
					// Growable copy of the whole stream, because Toolkit.createImage(byte[]) needs
					// all the bytes at once.
					byte datastore[] = new byte[BUFFERSIZE];
					boolean finished = false;
					int charsRead, totalcharsRead = 0;

					while (finished == false) {
						charsRead = theStream.read(buffer);
						if (charsRead == -1) {
							finished = true;
							break;
						}
						// The strict greater-than means a read that would exactly fill the free
						// space also resizes: with 8192 bytes free and 8192 read, datastore grows
						// to 16384.
						if ((datastore.length - totalcharsRead) > charsRead) {
							System.arraycopy(buffer, 0, datastore, totalcharsRead, charsRead);
							totalcharsRead += charsRead;

						} else { // Resize datastore
							// Doubling keeps the number of copies low; the second term covers a
							// chunk larger than the current array.
							int newsize = Math.max(datastore.length * 2, datastore.length + charsRead);
							byte tmp[] = new byte[newsize];
							System.arraycopy(datastore, 0, tmp, 0, totalcharsRead);
							datastore = tmp;
							System.arraycopy(buffer, 0, datastore, totalcharsRead, charsRead);
							totalcharsRead += charsRead;
						}
					}

					// The trimmed copy holds only the bytes actually read, so the Toolkit sees no
					// trailing zero padding.
					byte finalarray[] = new byte[totalcharsRead];
					System.arraycopy(datastore, 0, finalarray, 0, totalcharsRead);
					theImage = Toolkit.getDefaultToolkit().createImage(finalarray);
				} finally {
					theStream.close();
				}
			} else if (jaiUsed) {
				// JAI has read the whole image; a PNG producer reads the stream once production starts
				theStream.close();
			}

			if (theImage != null) {
				if (!jaiUsed) {
					// Toolkit images load asynchronously, so prepareImage starts loading with this
					// pilot as observer. getWidth and getHeight return -1 while the size is
					// unknown, and the real size then arrives through imageUpdate.
					Toolkit.getDefaultToolkit().prepareImage(theImage, -1, -1, this);
					int w = theImage.getWidth(this);
					int h = theImage.getHeight(this);
					if (w > 0) {
						width = w;
					}
					if (h > 0) {
						height = h;
					}
					// Only the enclosing viewport's pilot is refreshed here; this pilot's own
					// viewport is refreshed from imageUpdate once the size bits arrive.
					Viewport parent = getPilotViewport().getParent();
					if (parent != null) {
						parent.getPilot().refresh();
					}
				} else {
					// JAI already stored the real width and height, so the viewport and component
					// can be updated at once, with no observer.
					Toolkit.getDefaultToolkit().prepareImage(theImage, width, height, null);
					refreshViewport();
					if (component != null) {
						component.updateYourself();
					}
				}
			}
		} finally {
			setCursor(NORMAL_CURSOR);
		}
	}

	public Image getImage() {
		return theImage;
	}

	public void dispose() {
		flushImage();
	}

	public int getWidth() {
		// Zoom is fixed point with 256 meaning 100%: width 200 at zoom 128 gives (200*128)>>8 =
		// 100.
		int zoom = getPilotViewport().getZoom();
		return (width * zoom) >> 8;
	}

	public int getHeight() {
		int zoom = getPilotViewport().getZoom();
		return (height * zoom) >> 8;
	}

	public void setSize(int w, int h) {
		forcedWidth = w;
		forcedHeight = h;
	}

	/**
	 * The size is recomputed from the viewport zoom inside getWidth, getHeight and paint, not from
	 * factor.
	 */
	protected void setZoom(int factor) {
		refreshViewport();
		if (component != null) {
			component.updateYourself();
		}
	}

	public void paint(Graphics g) {
		if (theImage != null) {
			int zoom = getPilotViewport().getZoom();
			if (forcedWidth >= 0 && forcedHeight >= 0) {
				g.drawImage(theImage, 0, 0, forcedWidth, forcedHeight, 0, 0, width, height, this);
			} else {
				// At zoom 256 the image is drawn at its natural size without a source rectangle.
				if (zoom == 256) {
					g.drawImage(theImage, 0, 0, width, height, this);
				} else {
					// Same fixed-point scaling as getWidth; the whole source rectangle is
					// stretched into the zoomed size.
					int w = (width * zoom) >> 8;
					int h = (height * zoom) >> 8;
					g.drawImage(theImage, 0, 0, w, h, 0, 0, width, height, this);
				}
			}
		}
	}

	// Algunas imagenes avisan cuando estan listas ...
	public boolean imageUpdate(Image img, int info, int x, int y, int width, int height) {
		// Each dimension is taken only when its flag says it is valid; otherwise the parameter is
		// not a real size.
		if ((info & WIDTH) != 0) {
			this.width = width;
		}
		if ((info & HEIGHT) != 0) {
			this.height = height;
		}
		// Size changes, finished frames of animations and completed loads all trigger a relayout
		// and repaint.
		if ((info & (WIDTH | HEIGHT | FRAMEBITS | ALLBITS)) != 0) {
			refreshViewport();
			if (component != null) {
				component.updateYourself();
			}
		}
		// Returning false once ALLBITS, ABORT or ERROR is set tells the producer that no further
		// updates are wanted.
		return (info & (ALLBITS | ABORT | ERROR)) == 0;
	}

	boolean createJAIImage(InputStream inputStream, String type) {
		// using reflection, we look for JAI when we try to load 
		// a BMP, TIFF, FPX, PNM image 
		boolean jaiUsed = false;

		try {
			Class ssClass = Defs.getClass("com.sun.media.jai.codec.SeekableStream");
			// A null class here means JAI is not on the classpath, and the method returns false.
			if (ssClass != null) { // hay JAI
				// SeekableStream.wrapInputStream(inputstream, true) 
				Method ssWrapInputStream = ssClass.getMethod("wrapInputStream", new Class[] {
						InputStream.class,
						boolean.class });
				Object seekableStream = ssWrapInputStream.invoke(null, new Object[] {
						inputStream,
						Boolean.TRUE });

				// The JAI decoders read from a seekable wrapper, which travels as the operation's
				// only source parameter.
				ParameterBlock pb = new ParameterBlock();
				pb.add(seekableStream);

				Class jaiClass = Defs.getClass("javax.media.jai.JAI");
				Method jaiCreate = jaiClass.getMethod("create", new Class[] {
						String.class,
						ParameterBlock.class });

				// The type string such as "tiff" or "pnm" is passed as the JAI operation name.
				Object renderedOp = jaiCreate.invoke(null, new Object[] { type, pb });
				if (renderedOp != null) {
					RenderedImage ri = (RenderedImage) renderedOp;
					// pasamos a imagen "por defecto", 
					// osea a BufferedImage
					Class roClass = Defs.getClass("javax.media.jai.RenderedOp");
					Method roGetAsBufferedImage = roClass.getMethod("getAsBufferedImage", new Class[] {});
					// theImage is set as a side effect; the method reports success only when this
					// conversion gave a non-null image.
					theImage = (BufferedImage) roGetAsBufferedImage.invoke(renderedOp, new Object[] {});

					int w = ri.getWidth();
					int h = ri.getHeight();
					if (w > 0) {
						width = w;
					}
					if (h > 0) {
						height = h;
					}
					if (theImage != null) {
						jaiUsed = true;
					}
				}
			} else {
				Debug.trace("Java Advanced Imaging (JAI) classes not found.");
			}
		} catch (Exception ex) {
			// Any reflection or decoding failure is logged and yields false, so parse falls
			// through to native loading.
			Debug.ex(ex);
		}
		return jaiUsed;
	}

	/**
	 * Returns null if the PNG library is absent or its constructor fails, and parse then tries the
	 * other decoders. The producer reads from a stream obtained from the loader here, not from the
	 * stream parse already holds.
	 */
	ImageProducer createPngImageProducer(ContentLoader cl) {
		ImageProducer prod = null;
		try {
			Class c = Class.forName("com.sixlegs.image.png.PngImage");
			Class cparams[] = new Class[1];
			cparams[0] = InputStream.class;
			Constructor cc = c.getConstructor(cparams);
			Object oparams[] = new Object[1];
			oparams[0] = cl.getInputStream();
			prod = (ImageProducer) cc.newInstance(oparams);
		} catch (Exception ex) {
		}
		return prod;
	}

	private void setCursor(Cursor theCursor) {
		if (component != null) {
			component.setCursor(theCursor);
		}
	}
}
