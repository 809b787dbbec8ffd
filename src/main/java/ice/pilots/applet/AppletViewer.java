/*
 * Embeds a Java applet in a browser viewport and acts as its stub, context and fallback audio
 * clip. loadApplet reads the tag parameters, checks any declared Java version and resolves the
 * document and code bases. It then loads the applet class through a class loader, sharing one with
 * another applet pilot whose URL list matches, and starts a handler thread. doStart, doStop and
 * showDocument only append events to a linked queue guarded by eventQueueLock. The handler thread
 * drains that queue in order, running init, start, stop, destroy and dispose, and each step checks
 * the status_ flags so it runs only in a valid state. Unless the viewer is already disposed, the
 * viewport's onload is blocked from handler start until init finishes or the applet is disposed.
 */
package ice.pilots.applet;

import ice.debug.Debug;
import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DElement;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.MajorMinorReleaseVersionComparator;
import ice.util.MajorMinorVersionComparator;
import ice.util.alg.IThread;
import ice.util.net.URLResolver;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* JDK applets bridge.
*/
public abstract class AppletViewer implements AppletStub, AppletContext, AudioClip {

	/**
	 * Runs run_handler; started by initHandler and named after the applet.
	 */
	private Thread handlerThread;

	/**
	 * getNextEvent waits on this monitor and queueEvent notifies it; it also guards the head and
	 * tail fields below.
	 */
	private final Object eventQueueLock = new Object();

	/**
	 * Head of a singly linked list chained through AppletEvent.next; head and tail are both null
	 * when the queue is empty.
	 */
	private AppletEvent eventQueueFirst;

	private AppletEvent eventQueueLast;

	private boolean status_loaded;

	private boolean status_inited;

	private boolean status_running;

	private boolean status_destroyed;

	/**
	 * Set by dispose and by any load or version failure; once set, getNextEvent returns null,
	 * which ends the handler loop.
	 */
	private boolean status_disposed;

	/**
	 * Keys are lowercase names, matching the lookups in getParameter; loadApplet replaces this
	 * table with the content loader's parameters.
	 */
	private Hashtable paramList;

	ThePilot pilot;

	private Container appletPanel;

	private Component errorPanel;

	private Applet applet;

	/**
	 * The applet class name, converted to dotted form before loading and used in every status
	 * message.
	 */
	private String apname;

	/**
	 * Target frame used by showDocument(URL); "_self" by default.
	 */
	private String baseTargetFrame;

	private ClassLoader loader;

	/**
	 * The URLs the loader was built from; other viewers compare them under loaderAccessLock to
	 * decide whether they can share the loader.
	 */
	private URL[] loader_urls;
	
	/**
	 * Static, so one viewer can read another viewer's loader fields and write its own
	 * consistently.
	 */
	private static final Object loaderAccessLock = new Object();  

	private URL docBase;

	private URL appletCodeBase;

	/**
	 * Backs setStream and getStream; it is shared along with the class loader when that loader is
	 * reused.
	 */
	private Hashtable streams;

	private static JavaVersion vmVersion;

	private static MajorMinorReleaseVersionComparator _mmbvc;

	private static MajorMinorVersionComparator _mmvc;

	/**
	 * AppletViewer is abstract, so the concrete subclass is created by name through reflection.
	 */
	static AppletViewer create() {
		AppletViewer result = null;
		result = (AppletViewer) Defs.newClassInstance(
				"ice.pilots.applet.jdk12.AppletViewer_jdk12"
				);
		return result;
	}

	/**
	 * Must run before loadApplet, which uses both pilot and appletPanel.
	 */
	void init(ThePilot pilot, Container appletPanel) {
		this.pilot = pilot;
		this.appletPanel = appletPanel;
	}

	Applet getAppletComponent() {
		return applet;
	}

	void loadApplet(ContentLoader cl) {
		paramList = cl.getParams();

		if (Debug.all) {
			Enumeration keys = paramList.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object o = paramList.get(key);
				Debug.p("Applet param: " + key + ", val = " + o);
			}
		}

		// The name is resolved first because the version check and later status messages include
		// it.
		apname = extractAppletname(paramList);

		// A non-compliant applet gets no class loader and no handler thread.
		if (!isVersionCompliant(paramList)) {
			return;
		}

		// The document base comes before the code base because a relative codebase is resolved
		// against it.
		docBase = extractDocbase(paramList, cl);
		appletCodeBase = extractCodebase(paramList, docBase, false);
		runLoader();
		initHandler();
	}

	/**
	 * The name is taken from java_code, then code, then a "java:" classid. The ".class" suffix is
	 * stripped and a leading path becomes the package, so "pkg/Foo.class" becomes "pkg.Foo".
	 */
	private String extractAppletname(Hashtable params) {
		String returnVal = (String) params.get("java_code");
		if (returnVal == null)
			returnVal = (String) params.get("code");

		if (returnVal == null) {
			returnVal = (String) params.get("classid");
			if (returnVal != null && returnVal.indexOf("java:") > -1)
				returnVal = returnVal.substring(5);
		}

		if (returnVal == null)
			return null;

		if (returnVal.endsWith(".class") || returnVal.endsWith(".CLASS")) {
			returnVal = returnVal.substring(0, returnVal.lastIndexOf('.'));
		}

		int idx = returnVal.lastIndexOf('/');
		// Only a slash after position 0 triggers the conversion, so "pkg/Foo" becomes "pkg.Foo"
		// while "/Foo" is left as is.
		if (idx > 0) {
			returnVal = returnVal.replace('/', '.');
		}
		return returnVal;
	}

	private URL extractCodebase(Hashtable params, URL docbase, boolean jpiCodeBase) {
		URL returnVal = null;

		if (params != null) {
			String cbase = null;
			if (!jpiCodeBase) {
				cbase = (String) params.get("java_codebase");
				if (cbase == null)
					cbase = (String) params.get("codebase");
			} 
			else {
				cbase = (String) params.get("jpi_codebase");
			}

			if (cbase != null) {
				if (!cbase.endsWith("/"))
					cbase = cbase + "/";

				try {
					returnVal = new URL(docbase, cbase);
				} 
				catch (MalformedURLException e) {
					returnVal = null;
				}
			}
		}

		if (returnVal == null) {
			returnVal = docbase;
			String path = returnVal.getFile();
			if (!path.endsWith("/")) {
				int slash = path.lastIndexOf('/');
				if (slash >= 0) {
					path = path.substring(0, slash + 1);
					try {
						returnVal = new URL(returnVal, path);
					} 
					catch (MalformedURLException e) {
						if (Debug.ex)
							Debug.ex(e);
					}
				}
			}
		}
		return returnVal;
	}

	private URL extractDocbase(Hashtable params, ContentLoader cl) {
		URL returnVal = null;

		if (params != null) {
			String tmp = (String) params.get("docbase");

			if (tmp != null) {
				try {
					// A docbase parameter must be an absolute URL; an unparsable value is ignored,
					// and the content loader's URL is used instead.
					returnVal = new URL(tmp);
				} catch (Exception ex) { /* do nothing */
				}
			}
		}
		if (returnVal == null) {
			returnVal = cl.getURL();
		}
		return returnVal;
	}

	void doStart() {
		// A single INIT event both initializes, if needed, and starts the applet.
		queueEvent(APPLET_INIT);
	}

	void doStop() {
		// Queued in this order, so the handler stops, destroys and then disposes the applet, and
		// the dispose event ends the handler loop.
		queueEvent(APPLET_STOP);
		queueEvent(APPLET_DESTROY);
		queueEvent(APPLET_DISPOSE);
	}

	public AppletViewer() {
		eventQueueFirst = eventQueueLast = null;
		status_loaded = status_inited = status_running = status_destroyed = status_disposed = false;
		paramList = new Hashtable();
		baseTargetFrame = "_self";
		loader = null;
		streams = new Hashtable();
	}

	private void initHandler() {
		if (status_inited)
			return;

		// The tag is null when the viewer is already disposed, and it is the same tag later passed
		// to removeOnloadBlocker.
		final Object loadSessionTag =
			status_disposed ? null : pilot.getPilotViewport().addOnloadBlocker(this);

		// Does nothing if the applet is already initialized.
		handlerThread = new IThread(
			new Runnable() {
				public void run() {
					run_handler(loadSessionTag);
				}
			}, apname + "-handler");
		handlerThread.start();
	}

	private void queueEvent(int id) {
		queueEvent(new AppletEvent(id));
	}

	private void queueEvent(AppletEvent event) {
		synchronized (eventQueueLock) {
			// The event is appended at the tail, and notify wakes a waiting getNextEvent.
			if (eventQueueLast == null) {
				eventQueueFirst = event;
			} else {
				eventQueueLast.next = event;
			}
			eventQueueLast = event;
			eventQueueLock.notify();
		}
	}

	private AppletEvent getNextEvent() throws InterruptedException {
		synchronized (eventQueueLock) {
			// The wait is split into 100 ms slices so that status_disposed, which is set without a
			// notify, still ends the wait; once it is set, this returns null even if events are
			// pending.
			while (eventQueueLast == null && !status_disposed) {
				eventQueueLock.wait(100L);
			}
			if (status_disposed)
				return null;
			AppletEvent event = eventQueueFirst;
			eventQueueFirst = event.next;
			if (eventQueueFirst == null) {
				eventQueueLast = null;
			}
			return event;
		}
	}

	/**
	 * Any exception or error raised while handling an event is logged and the loop goes on; only
	 * DISPOSE and QUIT return, and DISPOSE returns whether or not disposeApplet went ahead.
	 */
	void run_handler(Object loadSessionTag) {

		while (true) {
			AppletEvent evt;
			try {
				evt = getNextEvent();
				if (evt == null || status_disposed)
					return;
			} 
			catch (InterruptedException e) {
				return;
			}

			try {
				switch (evt.id) {
					case APPLET_INIT :
						if (!status_inited) {
							initApplet(loadSessionTag);
						}
						startApplet();
						break;
					case APPLET_START :
						startApplet();
						break;
					case APPLET_STOP :
						stopApplet();
						break;
					case APPLET_DESTROY :
						destroyApplet();
						break;
					case APPLET_DISPOSE :
						disposeApplet(loadSessionTag);
						return;
					case APPLET_SHOW_DOCUMENT :
						appletShowDocument(evt);
						break;
					case APPLET_LOADING_COMPLETED :
						showStatus("Applet <" + apname + "> Loading Completed");
						break;
					case APPLET_QUIT :
						return;
				}
			} 
			catch (Exception e) {
				if (Debug.ex)
					Debug.ex(e);
			}
			catch (Throwable e) {
				if (Debug.ex)
					Debug.ex(e);
			}
		}
	}

	/**
	 * Target names resolve against the parent of the applet's viewport: "_self" gives the parent's
	 * id and "_parent" gives the grandparent's id, or the parent's if there is no grandparent. Any
	 * other name, or a missing viewport or parent, returns the name unchanged, with null treated
	 * as "_self".
	 */
	private final String mapViewportName(String t) {
		if (t == null) t = "_self";

		Viewport v = pilot.getPilotViewport();
		if (v == null) return t;

		v = v.getParent();
		if (v == null) return t;

		if (t.equals("_self")) {
			return v.getId();
		} else if (t.equals("_parent")) {
			if (v.getParent() != null) v = v.getParent();
			return v.getId();
		} else {
			return t;
		}
	}

	private void stopApplet() {
		if (!status_running) {
			showStatus("Stop: applet <" + apname + "> not running.");
			return;
		}

		// Hidden before stop() is called, and startApplet shows the panel again.
		applet.setVisible(false);
		applet.stop();
		status_running = false;

		showStatus("Stop: applet <" + apname + "> stopped.");
	}

	private void initApplet(Object loadSessionTag) {
		if (status_inited)
			return;

		if (!status_loaded) {
			showStatus("Init: <" + apname + "> not loaded.");
			return;
		}

		// The panel stays hidden while the applet is added and initialized; startApplet makes it
		// visible.
		appletPanel.setVisible(false);
		appletPanel.add(applet, "Center");
		appletPanel.validate();
		try {
			applet.init();
		} finally {
			// The onload blocker is removed even when init() throws, but then status_inited stays
			// false, so later starts are refused.
			pilot.getPilotViewport().removeOnloadBlocker(loadSessionTag, this);
		}
		status_inited = true;

		showStatus("Init: applet <" + apname + "> initialized");
	}

	private void startApplet() {
		if (!status_inited) {
			showStatus("Start: applet <" + apname + "> not initialized.");
			return;
		}

		if (status_running)
			return;

		applet.start();
		appletPanel.validate();
		appletPanel.setVisible(true);

		status_running = true;
		showStatus("Start: Applet <" + apname + "> started.");
	}

	private void destroyApplet() {
		// Destroying requires only that init has succeeded, so a running applet is destroyed
		// without being stopped first.
		if (!status_inited) {
			showStatus("Destroy: <" + apname + "> not stopped.");
			return;
		}

		applet.setVisible(false);
		applet.destroy();
		status_running = false;

		status_destroyed = true;

		showStatus("Destroy: Applet <" + apname + "> destroyed.");
	}

	private void disposeApplet(Object loadSessionTag) {
		// Dispose is refused unless destroy has run.
		if (!status_destroyed) {
			showStatus("Dispose: <" + apname + "> not destroyed.");
			return;
		}

		status_loaded = status_running = false;
		status_disposed = true;
		// Setting status_disposed above makes getNextEvent return null from now on.
		pilot.getPilotViewport().removeOnloadBlocker(loadSessionTag, this);

		showStatus("Dispose: Applet <" + apname + "> disposed.");
	}

	private void appletShowDocument(AppletEvent evt) {
		String t = mapViewportName(evt.targetFrame);
		pilot.renderContent(evt.url.toString(), null, t);
	}

	/**
	 * The check applies only when classid contains "clsid"; with no type value at all, the applet
	 * counts as compliant. For example, "application/x-java-applet;jpi-version=1.4.2" finds
	 * "version=" inside "jpi-version=", takes "1.4.2" and needs an exact major.minor.release
	 * match. A plain "version=1.4" needs a VM of at least 1.4 by major and minor.
	 */
	private boolean isVersionCompliant(Hashtable params) {
		String tmp = (String) params.get("classid");
		if (tmp == null || tmp.indexOf("clsid") == -1) // no compliance test needed
			return true;

		boolean isCompliant = true;
		tmp = (String) params.get("java_type");
		// Check for the unprefixed attribute also
		if (tmp == null)
			tmp = (String) params.get("type");

		if (tmp != null) {
			int spos = tmp.indexOf("version=");
			if (spos > -1) {
				String appletVersionString = tmp.substring(spos + "version=".length());
				JavaVersion appletVersion = null;
				try {
					appletVersion = JavaVersion.getVersion(appletVersionString);
				} catch (NumberFormatException nfe) {
					tmp = "Init: <" + apname + "> Error parsing Applet version string: " + appletVersionString;
					showErrorStatus(tmp);
					status_disposed = true;
					return false;
				}

				if (tmp.indexOf("jpi-version") > -1) {
					isCompliant = (_mmbvc.compare(vmVersion, appletVersion) == 0);
					if (!isCompliant) {
						tmp =
							"Init: <" +
								apname +
								"> Static version requirement: " +
								appletVersion +
								" not met by VM version: " +
								vmVersion;
					}
				} else {
					isCompliant = (_mmvc.compare(vmVersion, appletVersion) >= 0);
					if (!isCompliant) {
						tmp =
							"Init: <" +
								apname +
								"> Dynamic version requirement: " +
								appletVersion +
								" not met by VM version: " +
								vmVersion;
					}
				}

				if (!isCompliant) {
					// This property lets an applet with an unmet version requirement load anyway.
					if (Defs.booleanProperty("ice.pilots.applet.loadAllApplets", false)) {
						isCompliant = true;
					} else {
						showErrorStatus(tmp);
						status_disposed = true;
					}
				}
			} else {
				// A type without "version=" is rejected, but status_disposed is left unset here.
				tmp = "Init: <" + apname + "> 'type' or 'Java_type' field unsupported value";
				showErrorStatus(tmp);
				isCompliant = false;
			}
		}
		return isCompliant;
	}

	/**
	 * Makes up to three attempts, first with the resolved codebase, then with the document base
	 * and finally with jpi_codebase, rebuilding the loader for each. The applet gets its stub and
	 * counts as loaded only after a successful break out of the loop.
	 */
	private void runLoader() {
		if (status_loaded)
			return;

		status_disposed = false;
		status_destroyed = false;

		int repeat = 0;
		while (repeat < 3) {
			String archive = null;
			if (paramList != null) {
				archive = (String) paramList.get("java_archive");
				if (archive == null)
					archive = (String) paramList.get("archive");

				// cache_archive entries are joined to the archive list with a comma, giving for
				// example "a.jar,b.jar".
				String cacheArchive = (String) paramList.get("cache_archive");
				if (cacheArchive != null)
					if (archive == null)
						archive = cacheArchive;
					else
						archive = archive + "," + cacheArchive;
			}

			initAppletClassLoader(getCodeBase(), archive);

			if (apname == null) {
				// A null name marks the viewer disposed.
				status_disposed = true;
			} else if (apname.endsWith(".class")) {
				// ".class" is six characters and ".java" is five; in either case, slashes become
				// dots.
				apname = apname.substring(0, apname.length() - 6).replace('/', '.');
			} else if (apname.endsWith(".java")) {
				apname = apname.substring(0, apname.length() - 5).replace('/', '.');
			} else {
				apname = apname.substring(0, apname.length()).replace('/', '.');
			}

			try {
				Class appletClass = loader.loadClass(apname);
				applet = (Applet) appletClass.newInstance();

				notifyAboutAppletCreation();

				// Thread.interrupted also clears the flag. An interrupt during creation drops the
				// new applet and stops loading.
				if (Thread.interrupted()) {
					status_disposed = true;
					applet = null;
					showStatus("load: loading thread interrupted. Applet: <" + apname + ">");
					return;
				}
				break;
			} 
			catch (ClassNotFoundException e) {
				// retry with the document base, then with the jpi_codebase
				if (++repeat < 3) {
					if (repeat == 1) {
						// Second attempt, using the document base.
						appletCodeBase = docBase;
					} 
					else if (repeat == 2) {
						// Third attempt; with no jpi_codebase this falls back to the document
						// base's directory.
						appletCodeBase = extractCodebase(paramList, docBase, true);
					}
					String path = appletCodeBase.getFile();
					if (!path.endsWith("/")) {
						int slash = path.lastIndexOf('/');
						if (slash >= 0) {
							path = path.substring(0, slash + 1);
							try {
								appletCodeBase = new URL(appletCodeBase, path);
							} catch (Exception ex) {
								if (Debug.ex)
									Debug.ex(ex);
							}
						}
					}
					// The loader is cleared so that the next attempt builds or finds one for the
					// new code base.
					loader = null;
					continue;
				}
				status_disposed = true;
				String err = "load: class <" + apname + "> not found: " + e.getMessage();
				showErrorStatus(err);
			} 
			catch (Exception e) {
				if (Debug.ex)
					Debug.ex(e);
				status_disposed = true;
				showStatus("load: error loading <" + apname + ">" + e.getMessage());
			} 
			catch (ThreadDeath e) {
				if (Debug.ex)
					Debug.ex(e);
				status_disposed = true;
				showStatus("load: Applet <" + apname + "> Thread killed");
			} 
			catch (Throwable e) {
				if (Debug.ex)
					Debug.ex(e);
				status_disposed = true;
				showStatus("load: Applet <" + apname + "> " + e.getMessage());
			} 
			finally {
				// Runs for every attempt, so each retry also queues a loading-completed event.
				queueEvent(APPLET_LOADING_COMPLETED);
			}
			return;
		}
		applet.setStub(this);
		status_loaded = true;
	}

	/**
	 * Hands the new applet to the embedding element when that element is an applet element.
	 */
	private void notifyAboutAppletCreation() {
		Viewport appletViewport = pilot.getPilotViewport();
		DElement holder = DElement.getEmbeddedViewHolder(appletViewport);

		if (holder instanceof DAppletElement) {
			DAppletElement applet_elem = (DAppletElement) holder;
			if (applet_elem != null)
				applet_elem.setApplet(applet);
		}
	}

	private void initAppletClassLoader(URL codebase, String archives) {
		URL[] urls = null;

		if (archives != null) {
			Vector urlList = new Vector();
			StringTokenizer st = new StringTokenizer(archives, " \t\n\r,");

			while (st.hasMoreTokens()) {
				String loc = st.nextToken();
				URL u = URLResolver.newURL(codebase, loc);
				if (u != null) {
					urlList.addElement(u);
				}
			}
			urls = new URL[urlList.size() + 1];
			urlList.copyInto(urls);
		}
		if (urls == null) {
			urls = new URL[1];
		}
		urls[urls.length - 1] = codebase;

		// Try to find applet pilots with an applet classloader we could re-use
		Vector appletPilots = new Vector();
		pilot.getAllPilotInstances(appletPilots);
		ClassLoader another_loader = null;
		URL[] another_urls = null;
		Hashtable another_streams = null;
		Viewport another_viewport = null;
		// Other pilots are scanned from the end of the list, and the first one with an equal URL
		// array supplies its loader and stream table.
		for (int i = appletPilots.size() - 1; i >= 0; --i) {
			ThePilot p = (ThePilot) appletPilots.elementAt(i);
			if (p == pilot) continue;

			AppletViewer another = p.viewer;
			if (another != null) {
				synchronized (loaderAccessLock) {
					URL[] urls2 = another.loader_urls;
					if (urls2 != null && sameUrlArrays(urls, urls2)) {
						another_loader = another.loader;
						another_urls = urls2;
						another_streams = another.streams;
						another_viewport = p.getPilotViewport();
						break;
					}
				}
			}
		}
		
		if (another_loader != null) { // reuse existing
			synchronized (loaderAccessLock) {
				loader = another_loader;
				loader_urls = another_urls;
				streams = another_streams;
			}
			if (Debug.trace && Debug.trace) {
				Debug.trace("Reusing "+another_loader+" from "+another_viewport);
			}
		} 
		else {
			// No match was found, so a new loader comes from the storm's factory.
			final ClassLoader new_loader = pilot.getStorm().getURLClassLoaderFactory().createURLClassLoader(urls);
			synchronized (loaderAccessLock) {
				loader = new_loader;
				loader_urls = urls;
			}

			if (Debug.trace) {
				StringBuffer sb = new StringBuffer();
				sb.append("New loader: ");
				sb.append(new_loader);
				for (int i = 0; i != urls.length; ++i) {
					sb.append('\n');
					sb.append("\turls[");
					sb.append(i);
					sb.append("]=");
					sb.append(urls[i]);
				}
				Debug.trace(sb.toString());
			}
		}
	}

	/**
	 * Arrays match only when they hold equal URLs in the same order.
	 */
	private static boolean sameUrlArrays(URL[] u1, URL[] u2) {
		if (u1.length != u2.length) return false;
		for (int i = u1.length - 1; i >= 0; --i) {
			if (!u1[i].equals(u2[i])) return false;
		}
		return true;
	}

	void addParam(String name, String value) {
		// Ignored once the applet is initialized; names are trimmed and lowercased to match
		// getParameter.
		if (status_inited)
			return;
		paramList.put(name.trim().toLowerCase(), value);
	}

	private void showErrorStatus(String message) {
		showStatus(message);
		// Shows the message in the status line and also puts an error component in the applet
		// panel.
		errorPanel = new ErrorComponent(message);
		appletPanel.add(errorPanel, "Center");
	}

	private boolean in_resize = false;

	void setTargetFrame(String target) {
		baseTargetFrame = target;
	}

	public boolean isActive() {
		return status_running;
	}

	public URL getDocumentBase() {
		return docBase;
	}

	public URL getCodeBase() {
		return appletCodeBase;
	}

	public String getParameter(String param) {
		// Lookup is case-insensitive because stored keys are lowercase; a value that is not a
		// String returns null.
		Object obj = paramList.get(param.toLowerCase());
		if (obj instanceof String) {
			return (String) obj;
		}
		return null;
	}

	/**
	 * Returns without resizing in both branches.
	 */
	public void appletResize(int width, int height) {
		if (in_resize)
			return;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * A registered callback is tried first, then sun.applet.AppletAudioClip through reflection; if
	 * that fails, this viewer is returned as a clip whose loop, play and stop do nothing.
	 */
	public AudioClip getAudioClip(URL url) {
		AudioClipCallback c = ThePilot.getAudioClipCallback();
		if (c != null)
			return c.getAudioClip(url);

		try {
			Class appletAudioClip = Class.forName("sun.applet.AppletAudioClip");
			Class[] paramTypes = new Class[1];
			paramTypes[0] = Class.forName("java.net.URL");
			Constructor constructor = appletAudioClip.getConstructor(paramTypes);
			Object[] arg = new Object[1];
			arg[0] = url;
			return (AudioClip) constructor.newInstance(arg);
		} catch (Exception ex) {
			if (Debug.ex)
				Debug.ex(ex);
		}
		return this;
	}

	public Image getImage(URL url) {
		Image img = null;

		// Returns null until a class loader has been set.
		if (loader != null) {
			img = Toolkit.getDefaultToolkit().getImage(url);
		}
		return img;
	}

	/**
	 * Searches sibling viewports under the same parent, this one included, for one whose "name"
	 * property equals the given name; a null name returns this viewer's own applet.
	 */
	public Applet getApplet(String name) {
		if (name == null)
			return getAppletComponent();

		Viewport v = pilot.getPilotViewport();
		v = v.getParent();
		Enumeration children = v.getChildren();
		while (children.hasMoreElements()) {
			v = (Viewport) children.nextElement();
			Pilot p = v.getPilot();
			if (p != null && p instanceof ThePilot) {
				ThePilot pp = (ThePilot) p;
				String tmp = (String) pp.getViewportProperty("name");
				if (tmp != null && tmp.equals(name)) {
					return pp.getApplet();
				}
			}
		}
		return null;
	}

	/**
	 * Collects the applets of all sibling viewports under the same parent, this one included,
	 * skipping viewports with no applet.
	 */
	public Enumeration getApplets() {
		Vector c = new Vector();
		Viewport v = pilot.getPilotViewport();
		v = v.getParent();
		Enumeration children = v.getChildren();
		while (children.hasMoreElements()) {
			v = (Viewport) children.nextElement();
			Pilot p = v.getPilot();
			if (p != null && p instanceof ThePilot) {
				ThePilot pp = (ThePilot) p;
				Component cc = pp.getApplet();
				if (cc != null) {
					c.addElement(cc);
				}
			}
		}
		return c.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, baseTargetFrame);
	}

	public void showDocument(URL url, String target) {
		// Queued so that rendering runs on the handler thread; once the viewer is disposed, the
		// event is never handled.
		queueEvent(new AppletEvent(APPLET_SHOW_DOCUMENT, url, target));
	}

	public void showStatus(String status) {
		// The old value is null, so each status change fires.
		pilot.firePropertyChange("statusLine", null, status);
		if (Debug.trace) {
			Debug.trace(status);
		}
	}

	public InputStream getStream(String key) {
		return (InputStream) streams.get(key);
	}

	/**
	 * Reads the whole stream into a 4097-byte buffer and throws IOException if the buffer fills,
	 * so at most 4096 bytes are kept. The stored ByteArrayInputStream is a single instance, so
	 * reads through getStream consume it.
	 */
	public void setStream(String key, InputStream is) throws IOException {
		byte[] array = new byte[4097];
		int size = 0;
		for (;;) {
			int n = is.read(array, size, array.length - size);
			if (n == -1)
				break;
			size += n;
			if (size == array.length)
				throw new IOException();
		}

		byte[] tmp = new byte[size];
		System.arraycopy(array, 0, tmp, 0, size);
		array = tmp;

		InputStream proxy = new ByteArrayInputStream(array);
		streams.put(key, proxy);
	}

	/**
	 * Lets subclasses reach the same table that setStream fills.
	 */
	protected final Hashtable getStreams() {
		return streams;
	}

	/**
	 * loop, play and stop do nothing, so this viewer serves as a silent audio clip.
	 */
	public void loop() {
	}
	public void play() {
	}
	public void stop() {
	}

	static {
		// Read once per class load and shared by every viewer's version check.
		vmVersion = JavaVersion.getVMVersion();
		_mmbvc = new MajorMinorReleaseVersionComparator();
		_mmvc = new MajorMinorVersionComparator();
	}

	// event ids
	private static final int APPLET_DISPOSE = 0;
	private static final int APPLET_LOAD = 1;
	private static final int APPLET_INIT = 2;
	private static final int APPLET_START = 3;
	private static final int APPLET_STOP = 4;
	private static final int APPLET_DESTROY = 5;
	private static final int APPLET_QUIT = 6;
	private static final int APPLET_ERROR = 7;
	private static final int APPLET_RESIZE = 8;
	/**
	 * Queued by runLoader; the handler only reports it in the status line.
	 */
	private static final int APPLET_LOADING_COMPLETED = 9;
	private static final int APPLET_SHOW_DOCUMENT = 10;

}
