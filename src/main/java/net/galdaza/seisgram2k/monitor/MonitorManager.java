package net.galdaza.seisgram2k.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.IndicatorJPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.Clock;
import net.galdaza.util.SystemClock;

/**
 * Base for realtime monitors: a subclass supplies monitorClient and runnableClient, and this class
 * drives status updates from the frame's realtime timer and keeps one GatherPanel per channel key
 * in gatherTable.
 */
public abstract class MonitorManager implements ActionListener {

	public static String CLASS_NAME = "MonitorManager";
	protected static String className = CLASS_NAME;

	/**
	 * Sentinel stored in gatherTable in place of a gather the user closed, so the key stays taken
	 * and later data for that channel is dropped rather than opening a new gather.
	 */
	protected static final GatherPanel CLOSED_GATHER = new GatherPanel(null);

	/**
	 * Shared by every manager; only the first constructor sets it on the frame, and subclasses may
	 * replace it.
	 */
	protected static Clock activeClock = null;
	protected static int numberManagers = 0;
	protected int numManager = 0;

	protected static final int READ_SEG = 0;
	protected static final int APPEND_SEG = 1;

	protected MonitorClient monitorClient = null;
	protected Runnable runnableClient = null;
	protected Thread clientThread = null;
	protected Hashtable<String, GatherPanel> gatherTable = new Hashtable<String, GatherPanel>();
	protected SeisGram2KFrame seisFrame = null;
	protected boolean groupMode = true;
	protected int windowLength = 600;
	public boolean windowMode = false;
	public boolean closed = false;
	protected double minPeakToPeakAmplitude = -1.0;
	protected double maxPeakToPeakAmplitude = Double.MAX_VALUE;
	public double multiplier = Double.MAX_VALUE;
	public String onReadCommands = null;
	public String title = "";
	protected double[] latencyLimits = new double[0];
	protected int nStatusDec = 0;
	protected long dumpStatusInterval = -1L;

	public MonitorManager(SeisGram2KFrame seisFrame, boolean groupMode, double[] latencyLimits) throws Exception {
		this(seisFrame, groupMode, latencyLimits, 0, -1L);
	}

	public MonitorManager(SeisGram2KFrame seisFrame, boolean groupMode, double[] latencyLimits, int nStatusDec,
			long dumpStatusInterval) throws Exception {
		this.seisFrame = seisFrame;

		// create an activeClock to display time in the seismogram frame
		if (activeClock == null) { // if no active clock yet exists
			activeClock = new SystemClock();
			seisFrame.setClock(activeClock);
		}

		this.groupMode = groupMode;
		this.latencyLimits = latencyLimits;
		this.nStatusDec = nStatusDec;
		this.dumpStatusInterval = dumpStatusInterval;

		// set ClassName string for error output
		numManager = numberManagers + 1; // static counter incremented by subclass
		// Uses numberManagers before the subclass increments it, so the first manager is numbered
		// 1.
		className = CLASS_NAME + "[" + (numberManagers + 1) + "]";
	}

	/** start the monitor client running in a thread. */
	public void start() throws Exception {

		if (!windowMode)
			seisFrame.addRealtimeTimerActionListener(this);
		// create a new thread to listen
		clientThread = new Thread(runnableClient);
		clientThread.start();
	}

	/** close the manager and run methods, reporting errorMess if not null */
	public void close(String errorMess) {

		// Removed first so no timer event reaches this manager while the client is being shut
		// down.
		seisFrame.removeRealtimeActionListener(this);

		if(errorMess != null) {
			System.out.println("ERROR: " + className + ": " + errorMess);
			seisFrame.writeMessage("ERROR: " + errorMess);
		}

		try {
			// Errors here are ignored so that the thread interrupt and closed flag below are always
			// reached.
			monitorClient.close();
		}
		catch(Exception e) {
			if(SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS) {
				e.printStackTrace();
			}
		}

		if(clientThread != null) {
			clientThread.interrupt();
		}

		closed = true;

		// Clamped at zero so a repeated close cannot drive the count negative.
		numberManagers -= 1;
		if(numberManagers < 0) numberManagers = 0;

	}

	public double getNominalWindowLength() {

		return (double) windowLength;
	}

	public boolean isClosed() {
		return (closed);
	}

	public boolean isWindowMode() {
		return (windowMode);
	}

	/** do pre display stuff */
	protected synchronized void doPreDisplay(GatherPanel gather) {

		// check for minimum peak-to-peak amplitude for gather set by user
		if(minPeakToPeakAmplitude > 0.) {
			// Widens the range to the minimum about its midpoint; for example, ampMin 2, ampMax 4
			// and a minimum of 10 give a range of -2 to 8.
			if((gather.ampMax - gather.ampMin) < minPeakToPeakAmplitude) {
				double ampMidpoint = (gather.ampMin + gather.ampMax) / 2.;
				gather.setAmpRange(ampMidpoint - minPeakToPeakAmplitude / 2., ampMidpoint + minPeakToPeakAmplitude / 2.);
			}
		}

		// check for maximum peak-to-peak amplitude for gather set by user
		if(maxPeakToPeakAmplitude > 0.) {
			if((gather.ampMax - gather.ampMin) > maxPeakToPeakAmplitude) {
				double ampMidpoint = (gather.ampMin + gather.ampMax) / 2.;
				gather.setAmpRange(ampMidpoint - maxPeakToPeakAmplitude / 2., ampMidpoint + maxPeakToPeakAmplitude / 2.);
			}
		}

		// set gather title
		gather.setGatherTitle(title);

	}

	/** do pre processing stuff */

	protected synchronized void doPreProcessing(Seismogram seis) {

		// multiply amplitude by constant set by user

		if(multiplier != Double.MAX_VALUE) {
			seis.multiply(multiplier);
		}

	}

	/**
	 * get long mode channel seismogram array index: 0=Z,1=N,2=E name should end with
	 * "Z"[or "0"],"N"[or "1"],"E"[or "2"]
	 */

	public int getChannelIndex(String seedChanCode) {

		// Letters are tried before digits, so a code ending in anything else falls back to index
		// 0.
		if(seedChanCode.toUpperCase().endsWith("Z")) { // vertical channel
			return (0);
		}
		else if(seedChanCode.toUpperCase().endsWith("N")) {
			return (1);
		}
		else if(seedChanCode.toUpperCase().endsWith("E")) {
			return (2);
		}
		else if(seedChanCode.toUpperCase().endsWith("0")) { // alternate channel name
			return (0);
		}
		else if(seedChanCode.toUpperCase().endsWith("1")) { // alternate horizontal channel name
			return (1);
		}
		else if(seedChanCode.toUpperCase().endsWith("2")) { // alternate horizontal channel name
			return (2);
		}
		else {
			return (0);
		}

	}

	/** find a gather with seismogram having given net, sta */

	public GatherPanel findRelatedGather(String staChan) {

		Enumeration keys = gatherTable.keys();

		// Loop through each entry in hash table
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Compares keys with their last character dropped, so channels differing only in the
			// final component letter share a gather; both strings must be non-empty or substring
			// throws.
			if(key.substring(0, key.length() - 1).equals(staChan.substring(0, staChan.length() - 1))) {
				return gatherTable.get(key);
			}
		}

		return null;
	}

	/** gatherClosing */

	public void gatherClosing(GatherPanel gather) {

		Enumeration keys = gatherTable.keys();

		// Loop through each entry in hash table
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Every key mapped to this gather is replaced, since in group mode several channel
			// keys point to the same gather.
			if(gatherTable.get(key) == gather) {
				// Replacing the value of an existing key does not change the table structure, so
				// the enumeration stays valid.
				gatherTable.put(key, CLOSED_GATHER);
			}
		}

	}

	/** update status panel */

	protected void updateStatusPanel(GatherPanel gather) {

		// return if nothing has been read

		if(gather.getNumberSeismograms() < 1)
			return;

		// display latencies

		double dataLatency = gather.getDataLatency();
		double feedLatency = gather.getFeedLatency();

		try {

			MonitorStatusPanel statusPanel = (MonitorStatusPanel) gather.getAuxilliaryPanel();

			if(statusPanel == null) {
				return;
			}

			statusPanel.setDataLatency(dataLatency);
			statusPanel.setFeedLatency(feedLatency);
		}
		catch(Exception e) {
			return;
		}

		dumpStatus(gather, dataLatency, feedLatency);

	}

	/** dump status */

	protected long lastDumpStatusTime = Integer.MIN_VALUE + 1;

	protected void dumpStatus(GatherPanel gather, double dataLatency, double feedLatency) {

		// A negative interval turns status dumps off.
		if(dumpStatusInterval < 0) return;

		long latestTime = 0L;
		try {
			latestTime = activeClock.getTime();
			// The clock time is in milliseconds and the interval in seconds; for example, 45000 ms
			// since the last dump with an interval of 60 skips this dump.
			if((latestTime - lastDumpStatusTime) / 1000L < dumpStatusInterval) {
				return;
			}
		}
		catch(Exception e) {
		}

		String netStaInstId = null;
		try {
			Seismogram seismogram = gather.getSeismogram(0);
			netStaInstId = seismogram.getStaInstID();
		}
		catch(Exception e1) {
		}

		String dateString = null;
		try {
			dateString = activeClock.getTimeUTCString();
		}
		catch(Exception e) {
		}

		// Parts whose lookup failed print as null instead of stopping the dump.
		System.out.println(netStaInstId + "  " + dateString + "  " + latestTime + "   Ld " + (float) dataLatency + "  Lf "
				+ (float) feedLatency);

		lastDumpStatusTime = latestTime;

	}

	/** handle GUI events */

	public void actionPerformed(ActionEvent evt) {

		if(evt.getSource() == seisFrame.getRealtimeTimer()) {

			try {

				// check for data
				// for each gather
				Enumeration gatherEnum = gatherTable.elements();
				// An empty table is never treated as all closed, so a manager that has not read
				// any data yet stays open.
				boolean allClosed = gatherTable.size() > 0;
				while(gatherEnum.hasMoreElements()) {
					GatherPanel gather = (GatherPanel) (gatherEnum.nextElement());
					// Identity test against the sentinel; closed gathers get no status update.
					if(gather != CLOSED_GATHER) {
						updateStatusPanel(gather);
						allClosed = false;
					}
				}
				// close manager when all gather components closed
				if(allClosed) {
					seisFrame.closeMonitorManager(this);
				}

				// check connection with server
				if((monitorClient != null) && (monitorClient.isConnected() == false)) {
					seisFrame.setIndicator(IndicatorJPanel.INDICATOR_ERROR); // red, offline/ERROR
				}
				else {
					seisFrame.setIndicator(IndicatorJPanel.INDICATOR_OFF); // neutral, offline
				}

			}
			catch(Exception e)
			{
				if(SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS)
				{
					e.printStackTrace();
				}
				System.out.println("INFO: " + className
						+ ": actionPerformed(): Exception ignored: " + e);
			}

		}

	}

}
