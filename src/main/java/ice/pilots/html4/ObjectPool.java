/*
 * Creates and tracks the painters, images and embedded views that one HTML view draws for its
 * elements. Painters are kept per element across layout passes: beginCreating moves the current
 * map aside, createEmbeddedObjectPainter reuses or builds a painter per element, and endCreating
 * disposes those that were not reused. Images come from the pilot's shared image cache through
 * loadImage, and this class acts as their ImageObserver so it can count images still loading and
 * report the count as an "outstandingImages" property change. Object, applet and frame-like
 * elements become EmbeddedObject views whose content is loaded through the storm's content loader
 * factory.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.StormBase;
import ice.util.Defs;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *  Manages loaded objects for a view.
 */

class ObjectPool
		implements ImageObserver {

	private ThePilot pilot;
	/**
	 * Maps the URL key used in loadImage to its Image, so repeated requests for one URL share an
	 * image.
	 */
	private Hashtable imageHash = new Hashtable();
	/**
	 * Reverse of imageHash, from Image to URL, so imageUpdate can name the URL in its event.
	 */
	private Hashtable urlHash = new Hashtable();
	/**
	 * Painters for the current layout pass, keyed by element.
	 */
	private Hashtable painterHash = new Hashtable();
	/**
	 * Images this pool owns outright; dispose flushes them instead of releasing them to the shared
	 * cache.
	 */
	private Hashtable tiledImageCache = new Hashtable();
	/**
	 * Goes up in loadImage when an image is still loading and down in imageUpdate when it
	 * finishes.
	 */
	private int imagesToLoad = 0;
	/**
	 * Painters from the previous pass. It is null until beginCreating runs, so beginCreating must
	 * come before createEmbeddedObjectPainter and endCreating.
	 */
	private Hashtable oldPainterHash = null;

	ObjectPool(ThePilot p) {
		pilot = p;
	}

	void dispose() {
		// release all of our images.
		Enumeration e = imageHash.elements();
		while (e.hasMoreElements()) {
			Image img = (Image) e.nextElement();
			// Images came from the shared cache, so they are handed back to it rather than flushed
			// here.
			pilot.sdata.imageCache.release(img);
		}
		imageHash.clear();

		// flush all of our tiled images
		e = tiledImageCache.elements();
		while (e.hasMoreElements()) {
			Image img = (Image) e.nextElement();
			img.flush();
		}
		tiledImageCache.clear();

		urlHash.clear();
		e = painterHash.elements();
		while (e.hasMoreElements()) {
			ObjectPainter p = (ObjectPainter) e.nextElement();
			p.dispose();
		}
		painterHash.clear();
		pilot.sdata.imageCache.flushImages(false);
	}

	/**
	 *  Stops the loading of all images.
	 */
	void stopImageLoading() {
		Enumeration e = imageHash.elements();
		while (e.hasMoreElements()) {
			Image img = (Image) e.nextElement();
			pilot.sdata.imageCache.stopLoading(img);
		}
	}

	private void fireOutstandingImagesEvent(String url) {
		// The URL goes out as the old value and the count as a string in the new value. For
		// example, after two images start and one finishes, the event carries that image's URL and
		// "1".
		pilot.firePropertyChange("outstandingImages", url, "" + imagesToLoad);
	}
	void fireOutstandingImagesEvent() {
		fireOutstandingImagesEvent(null);
	}

	void beginCreating() {
		// The previous map is kept, not cleared, so its painters can be moved back in by
		// createEmbeddedObjectPainter.
		oldPainterHash = painterHash;
		painterHash = new Hashtable();
	}

	void endCreating() {
		// Anything left here was not claimed during the pass, so its element no longer needs it.
		Enumeration e = oldPainterHash.elements();
		while (e.hasMoreElements()) {
			ObjectPainter p = (ObjectPainter) e.nextElement();
			p.dispose();
		}
		oldPainterHash.clear();
	}

	ObjectPainter getNodePainter(DNode node) {
		return (ObjectPainter) painterHash.get(node);
	}

	ObjectPainter createEmbeddedObjectPainter(DElement e, CSSBox box) {
		// A painter from the last pass is reused before any new one is built. Moving it between
		// maps keeps endCreating from disposing it.
		ObjectPainter p = (ObjectPainter) oldPainterHash.get(e);
		if (p != null) {
			// move the painter from the old hash to the new hash
			if (p instanceof Container) {
				((Container) p).invalidate();
			}
			oldPainterHash.remove(e);
			painterHash.put(e, p);
			return p;
		}
		else {
			// The same element may be asked for twice in one pass, and this returns the painter
			// already built for it.
			p = (ObjectPainter) painterHash.get(e);
			if (p != null) {
				return p;
			}
		}
		if (e.isFormControl()) {

			if (e.tagId == 47
					&& "image".equalsIgnoreCase(e.getAttribute("type"))) {
				// The source is resolved against the document, and the painter is made only if the
				// image could be loaded. A null image therefore leaves this element with no
				// painter.
				String src = e.getAttribute(102);
				if (src != null) {
					Image image = loadImage(e.doc.resolveUrl(src));
					if (image != null) {
						p = new ImageObjectPainter(image);
					}
				}

			}
			else {
				// Not an image type input, so create an Awt Component for the
				// control to paint.
				p = pilot.getCSSLayout().docPane.createFormControl(e);
			}

		}
		else if (e.tagId == 93) {
			p = new MarqueeObjectPainter(e.doc);
		}
		else if (e.tagId == 46) {
			String src = e.getAttribute(102);
			if (src == null) {
				// With no source attribute, an empty image painter is still made.
				p = new ImageObjectPainter(null);
			}
			else {
				Image image = loadImage(e.doc.resolveUrl(src));
				if (image != null) {
					p = new ImageObjectPainter(image);
				}
			}
		}
		else if (e.tagId == 45) {
			// no painter for an iframe nested inside an object element
			for (DNode currNode = e.getParentDNode();
					currNode != null && currNode.getNameId() != 13;
					currNode = currNode.getParentDNode()) {
				// The loop climbs the ancestors, stopping at a node of name id 13. If it meets one
				// of name id 60, the element gets no painter at all.
				if (currNode.getNameId() == 60) {
					return null;
				}
			}

			EmbeddedObject embedded = new EmbeddedObject(pilot.getStorm(), e);
			embedded.setFrameArrayMember();
			String widthStr = e.getAttribute(119);
			String heightStr = e.getAttribute(45);
			if (widthStr != null && heightStr != null) {
				int width = CSSUtil.parseLength(widthStr);
				int height = CSSUtil.parseLength(heightStr);
				if (width >= 0 && height >= 0)
					embedded.setDefaultSize(width, height);
			}

			p = embedded;
			// pilot.isFromHistory is passed through so the frame is set up but its content is not
			// loaded again.
			loadIFrame((DIFrameElement) e, embedded, pilot.isFromHistory);

		}
		else if (e.tagId == 5) {
			DAppletElement appletElem = (DAppletElement)  e;

			// No painter until the applet element reports it is loaded.
			if (!appletElem.isLoaded())
				return null;

			Hashtable params = getObjectParams(e);

			String loc = (String) params.get("code");
			if (loc == null) {
				if (Debug.trace)
					Debug.trace("No applet code: elem=" + e);

				return null;
			}

			// Turns the code attribute into a class name. For example, "pkg/Main.class" becomes
			// "pkg.Main.class" and then "pkg.Main". A suffix check on a name shorter than the
			// suffix finds no match, so the name is kept.
			loc = loc.replace('/', '.');
			int len = loc.length();
			if (".class".regionMatches(true, 0, loc, len - 6, 6))
				loc = loc.substring(0, len - 6);
			else if (".java".regionMatches(true, 0, loc, len - 5, 5))
				loc = loc.substring(0, len - 5);

			String type = "application/java";
			if (!pilot.getStorm().isMimeTypeEnabled(type))
				// don't create painter: this will prevent 
				// a painter from being loaded if the mimetype
				// is disabled.
				return null;

			p = loadSubview(e, type, loc, params);

		}
		else if (e.tagId == 60) {
			// Params hold the element's attributes plus its param children, so "data", "type" and
			// "classid" can come from either.
			Hashtable params = getObjectParams(e);

			String loc = (String) params.get("data");
			String type = (String) params.get("type");
			String classid = (String) params.get("classid");

			if (classid != null) {

				// Strips the "clsid:" prefix. For example, "clsid:ABC" becomes "ABC" before the
				// fixed ids are compared.
				if (classid.startsWith("clsid:")) {
					classid = classid.substring(6);
				}

				// Each known classid sets its own mime type and takes its location from a
				// different param: "movie", "code", the text after "java:", or "src".
				if (classid.equals("D27CDB6E-AE6D-11cf-96B8-444553540000")) {
					type = "application/x-shockwave-flash";
					loc = (String) params.get("movie");
				}
				else if (classid.equals("8AD9C840-044E-11D1-B3E9-00805F499D93")
						|| (classid.startsWith("CAFEEFAC")
							&& classid.endsWith("ABCDEFFEDCBA"))) {
					type = "application/java";
					loc = (String) params.get("code");

					preProcessAppletParameters(e, params);
				}
				else if (classid.startsWith("java:")) {
					loc = classid.substring(5);
					type = "application/java";

					preProcessAppletParameters(e, params);
				}
				else if (classid.equals("02BF25D5-8C17-4B23-BC80-D3488ABDDC6B")) {
					loc = (String) params.get("src");
					type = "video/quicktime";
				}
				else {
					// For an unknown classid, the classid itself becomes the class location, but
					// only when codetype is "application/java".
					String codetype = (String) params.get("codetype");
					if (codetype != null && codetype.equals("application/java")) {
						loc = classid;
						type = "application/java";

						preProcessAppletParameters(e, params);
					}
				}
			}
			else if (type != null && type.equals("application/x-weblet")) {
				// Weblets take their location from weblet_codebase and fall back to docbase.
				// getObjectParams adds docbase whenever the document has a base URL.
				loc = (String) params.get("weblet_codebase");
				if (loc == null) {
					loc = (String) params.get("docbase");
					if (loc == null) {
						if (Debug.trace)
							Debug.trace("Bad weblet tag: elem=" + e);
						return null;
                    }
                }
				addWebletsParams(e, params);
			}

			// Either a location or a type is enough to go on. loadSubview falls back to the
			// document base URL when the location is null.
			if (loc == null && type == null) {
				if (Debug.trace)
					Debug.trace("NO location and type: elem=" + e);
				return null;
			}

			// A disabled mime type gives no painter. The DOM-extension type is the one exception
			// and is let through.
			if (type != null
					&& !pilot.getStorm().isMimeTypeEnabled(type)
					&& !type.equals("application/x-ice-dom-extension")) {
				return null;
			}

			if (type != null && type.equals("application/x-ice-dom-extension")) {
				p = loadDomExtension(e, params);
			}
			else {
				p = loadSubview(e, type, loc, params);
			}

		}
		else if (box != null && box instanceof ScrollBox) {
			// This branch is reached only when no element-specific branch above matched.
			p = pilot.getCSSLayout().docPane.createScroller();
		}
		if (p != null) {
			// Storing the painter here is what lets getNodePainter and a later pass find it.
			painterHash.put(e, p);
		}
		return p;
	}

	private void preProcessAppletParameters(DElement e, Hashtable params) {
		DAttr objectCodebase = e.getDAttr(25);
		if (objectCodebase != null) {

			// The element's codebase attribute is moved from its own name to "jpi_codebase".
			params.remove(objectCodebase.getName());
			params.put("jpi_codebase", objectCodebase.getValue());

			for (DNode n = e.getFirstDChild(); n != null; n = n.next) {
				if (n.getNameId() == 65) {
					DAttr attr = n.getDAttr(63);
					if (attr != null) {
						String attrName = attr.getNodeValue();
						if (attrName != null
								&& attrName.equalsIgnoreCase("codebase")) {
							attr = n.getDAttr(114);
							if (attr != null) {
								// The key is the param name as written, not lowercased, and only
								// the first matching param is used.
								params.put(attrName, attr.getNodeValue());
							}
							return;
						}
					}
				}
			}
		}
	}

	void loadIFrame(DIFrameElement e, EmbeddedObject embedded) {
		loadIFrame(e, embedded, false);
	}

	private void loadIFrame(
		DIFrameElement e,
		EmbeddedObject embedded,
		boolean fromHistory) {

		String url = null;
		// The URL comes from the first present of three attributes. An empty value counts as no
		// URL.
		String tmp = e.getAttribute(102);
		if (tmp == null) {
			tmp = e.getAttribute(24);
			if (tmp == null) {
				tmp = e.getAttribute(68);
			}
		}
		if (tmp != null && tmp.length() > 0) {
			url = e.doc.resolveUrl(tmp);
		}

		String s = e.getAttribute(97);
		if (s != null)
			embedded.setProperty("scrolling", s);

		s = e.getAttribute(58);
		// Margins default to "0" when not given, unlike loadSubview, which leaves them unset.
		if (s == null)
			s = "0";
		embedded.setProperty("marginwidth", s);

		s = e.getAttribute(57);
		if (s == null)
			s = "0";
		embedded.setProperty("marginheight", s);

		// inherit the encoding from the parent pilot, if it has one
		s = pilot.getEncoding();
		if (s != null)
			embedded.setProperty("encoding", s);

		e.setAsEmbeddedViewHolder(embedded);

		String ctype = e.getAttribute(111);
		if (url != null) {
			// Param children are added to the attributes with lowercased names, so a later
			// duplicate name wins.
			Hashtable params = e.getAttributesAsHashtable();
			for (DNode n = e.getFirstDChild(); n != null; n = n.next) {
				if (n.getNameId() == 65) {
					DElement param = (DElement) n;
					String name = param.getAttribute(63);
					String value = param.getAttribute(114);
					if (name != null && value != null)
						params.put(name.toLowerCase(), value);
                }
            }
			ContentLoader cl =	pilot
					.getStorm()
					.getContentLoaderFactory()
					.createContentLoader(url, ctype);

			cl.setParams(params);
			cl.setIframe(true);
			// When restoring from history, the loader is built but nothing is rendered.
			if (!fromHistory)
				pilot.getStorm().renderViewportContent(cl, embedded);
		}
		else {
			// With no URL, the viewport is cleared to an empty document of the given content type,
			// or text/html if none is given.
			if (ctype == null) {
				ctype = "text/html";
			}

			if (!fromHistory)
				pilot.getStorm().clearViewportContent(ctype, embedded);
		}

	}

	Image loadImage(String url) {

		// The mime type is guessed only from the extension. For example, "a.GIF" lowercases to end
		// in ".gif" and gives image/gif, and anything else is checked as image/jpeg.
		String s = "image/jpeg";
		if (url.toLowerCase().endsWith(".gif"))
			s = "image/gif";

		// only load, if we support the image type and we are allowed to
		// load images at all.
		if (pilot.getStorm().isMimeTypeEnabled(s) && pilot.canLoadImages()) {

			// Spaces are encoded only for URLs starting with "http" or "HTTP", and only when the
			// system property is set.
			if (url.indexOf(' ') != -1
				&& (url.startsWith("http") || url.startsWith("HTTP"))
				&& Defs.booleanProperty("ice.pilots.html4.encodeImageURL", false))
				url = encodeWhiteSpace(url);

			// The lookup key is the URL after any encoding, so the encoded and raw forms are
			// separate entries.
			Image image = (Image) imageHash.get(url);
			if (image == null) {
				image = pilot.sdata.imageCache.getImage(url);
				if (image != null) {
					imageHash.put(url, image);
					urlHash.put(image, url);

					int infoflags =
						pilot
							.sdata
							.imageCache
							.getAwtToolkit()
							.checkImage(
							image,
							-1,
							-1,
							this);
					
					// An image that is already complete or failed is returned without touching the
					// count, so only images still loading are counted.
					boolean loaded = ((infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) != 0);
					if (loaded) {
						return image;
                    }
					
					imagesToLoad++;
					fireOutstandingImagesEvent();
					// It's still loading ...
					ThePilot.prepareImage(image, this);
				}
			}
			else {
				// The image is already tracked, so it is prepared with no observer, which keeps it
				// from being counted a second time.
				ThePilot.prepareImage(image, null);
			}
			return image;
		}
		else {
			return null;
		}
	}

	/**
	 * Retrieves a image form the tiledImage cache.
	 * @param hashKey the cache key.
	 * @return the image mapping to the cache key or null if no image is available.
	 */
	public Image getTiledImage(String hashKey) {
		return (Image) tiledImageCache.get(hashKey);
	}

	/**
	 * Adds an image to the tiled image cache.
	 * @param key the cache key
	 * @param image the image
	 */
	public void addTiledImageToCache(String key, Image image) {
		// Both arguments are required, and a null for either throws instead of being ignored.
		if (key != null && image != null) {
			tiledImageCache.put(key, image);
		}
		else {
			throw new IllegalArgumentException(
				"Arguments" + " to tiledImageCache are invalid");
        }
    }

	// Safe way of getting image loading status.
	public boolean imageUpdate(
		Image img,
		int infoflags,
		int x,
		int y,
		int width,
		int height) {

		// Loading counts as done on a full frame, all bits, an error or an abort. It also counts
		// as done when the pilot is gone or may no longer load images.
		boolean done = ((infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) != 0);
		if (!done) {
			ThePilot p = pilot;
			if (p != null) {
				if (!p.canLoadImages()) {
					done = true;
				}
			}
			else {
				done = true;
			}
		}

		if (done) {
			if ((infoflags & FRAMEBITS) != 0) {
				pilot.sdata.imageCache.checkForAnimatedImagesBug();
			}

			// Returning false below stops further callbacks for this image, so each counted image
			// is taken off the count once.
			imagesToLoad--;
			String url = (String) urlHash.get(img);
			fireOutstandingImagesEvent(url);
			return false;
		}

		return true;
	}

	private ObjectPainter loadSubview(
			DElement e, String type, String location, Hashtable params) {

		// Both values being null is treated as a broken state here. createEmbeddedObjectPainter
		// returns before calling in that case.
		if (location == null && type == null) {
			Debug.bug();
        }
		EmbeddedObject embedded = new EmbeddedObject(pilot.getStorm(), e);

		String s = (String) params.get("scrolling");
		if (s != null) {
			embedded.setProperty("scrolling", s);
        }

		s = (String) params.get("marginwidth");
		if (s != null) {
			embedded.setProperty("marginwidth", s);
        }

		s = (String) params.get("marginheight");
		if (s != null) {
			embedded.setProperty("marginheight", s);
        }

		// inherit the encoding from the parent pilot, if it has one
		s = pilot.getEncoding();
		if (s != null) {
			embedded.setProperty("encoding", s);
        }

		s = (String) params.get("name");
		if (s != null) {
			embedded.setProperty("name", s);
        }

		s = (String) params.get("height");
		if (s != null) {
			embedded.setProperty("height", s);
        }

		s = (String) params.get("width");
		if (s != null) {
			embedded.setProperty("width", s);
        }

		String widthStr = (String) params.get("width");
		String heightStr = (String) params.get("height");
		// A default size is set only when both lengths parse to non-negative values.
		if (widthStr != null && heightStr != null) {
			int width = CSSUtil.parseLength(widthStr);
			int height = CSSUtil.parseLength(heightStr);
			if (width >= 0 && height >= 0) {
				embedded.setDefaultSize(width, height);
            }
        }

		e.setAsEmbeddedViewHolder(embedded);

		String url;

		if (location == null) {
			url = e.doc.getBaseUrl();
		}
		else {
			url = e.doc.resolveUrl(location);
		}

		StormBase base = pilot.getStorm();
		ContentLoader cl =
			base.getContentLoaderFactory().createContentLoader(url, type);

		// The referer is the document base URL, whatever location was resolved.
		cl.setReferer(e.doc.getBaseUrl());

		cl.setParams(params);
		base.renderViewportContent(cl, embedded);

		return (embedded);
	}

	private ObjectPainter loadDomExtension(DElement e, Hashtable params) {
		return null;
	}

	private Hashtable getObjectParams(DElement e) {
		Hashtable params = e.getAttributesAsHashtable();
		// An empty table is used when the element gives back none, so the param loop below can
		// always add to it.
		if (params == null) {
			params = new Hashtable();
        }
		for (DNode n = e.getFirstDChild(); n != null; n = n.next) {
			if (n.getNameId() == 65) {
				DElement param = (DElement) n;
				String name = param.getAttribute(63);
				String value = param.getAttribute(114);
				if (name != null && value != null)
					params.put(name.toLowerCase(), value);
		    }
		}

		// docbase is put last, so it replaces any param named "docbase".
		String docbase = e.doc.getBaseUrl();
		if (docbase != null)
			params.put("docbase", docbase);

		return params;
	}

	private void addWebletsParams(DElement e, Hashtable params) {
		params.put("ownerDocument", e.getOwnerDocument());
		params.put("objectElement", e);
		params.put("creatorViewportId", pilot.getViewportId());

		// These keep the param names in their original case, unlike the lowercased copies in
		// params.
		Properties prop = new Properties();

		for (DNode nn = e.getFirstDChild(); nn != null; nn = nn.next) {
			if (nn.getNameId() == 65) {
				DElement param = (DElement) nn;
				String name = param.getAttribute(63);
				String value = param.getAttribute(114);
				if (name != null && value != null) {
					prop.put(name, value);
			    }
		    }
		}
		params.put("elementProperties", prop);
	}

	/**
	 * This method parses a string and replaces all instances of white space
	 * with the string "%20".
	 * @param url the url that shall be encoded
	 * @return the url containing "%20" where url the white space should otherwise be.
	 */
	private static String encodeWhiteSpace(String url) {
		// parse the string and replace where appropriate.
		int index = url.length();
		// Each space becomes "%20" and every other character is copied. For example, "a b c"
		// becomes "a%20b%20c".
		StringBuffer b = new StringBuffer();

		for (int i = 0; i < index; i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				b.append("%20");
			}
			else {
				b.append(c);
			}
		}
		return b.toString();
	}

}
