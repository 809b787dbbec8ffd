package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;

import net.galdaza.earthworm.WSPacketSCNL;
import net.galdaza.earthworm.WSSiteChanNetLoc;
import net.galdaza.earthworm.WaveserverConnectionSCNL;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.util.StringExt;
import net.galdaza.util.TimeInstant;

/**
 * Realtime monitoring manager for Earthworm waveserver SCNL data.  This class extends MonitorManager
 * to use the managing functionality required in realtime monitoring.
 *
 */
public class WaveserverManagerSCNL extends MonitorManager implements ActionListener {

	/** The Waveserver data source. */
	protected WaveserverClientSCNL waveserverClient = null;

	/** The target sleep time for this waveserver client. */
	protected double targetSleepTime = 2.0;

	/**
	 * Construct a WaveserverManagerSCNL with given parameters and using specified seisgram2KFrame.
	 *
	 * @param seisFrame     The main frame for this application instance.
	 * @param params        Source parameters.
	 * @param csPeaks       If true then set to use common peaks.
	 * @param windowLengths Window lengths when this manager is initialized.
	 * @exception Exception Thrown if for any reason the source can't be setup.
	 */
	public WaveserverManagerSCNL(SeisGram2KFrame seisFrame, String params, boolean csPeaks, double[] windowLengths) throws Exception {
		// Base setup runs first, because windowLength and the fields set below belong to
		// MonitorManager.
		super(seisFrame, csPeaks, windowLengths);

		// Temporary name for errors thrown before the connection exists.
		className = CLASS_NAME + "[" + (numberManagers+1) + "]";

		// parse parameters
		String [] paramTokens = StringExt.parse(params, "#");

		// failure
		if (paramTokens == null) {
			String errmsg = "ERROR: " + className + ": cannot parse waveserver parameters: " + params;
			throw new SeisGram2KException(errmsg);
		}

		// not enough source parameters
		if (paramTokens.length < 2) {
			// Fewer than two tokens cannot describe a server.
			String errmsg = "ERROR: " + className + ": not at least 2 waveserver parameters: " + params;
			throw new SeisGram2KException(errmsg);
		}

		// window length parameter
		if (paramTokens.length > 2) {
			// Must precede client creation, which receives windowLength. A non-integer token
			// throws out of the constructor.
			windowLength = Integer.parseInt(paramTokens[2]);
		}

		// create the data source
		String [] serverParams = new String[2];
		serverParams[0] = paramTokens[0];
		serverParams[1] = paramTokens[1];

		// data request type: 0 = raw tracebuf, 1 = ascii
		boolean asciiData = seisFrame.getTrueFalseParameter(false, "waveserver.asciidata");
		// This value becomes the client's dataRequestType, which selects the reader format.
		int type = WaveserverClientSCNL.TYPE_RAW;
		if (asciiData) type = WaveserverClientSCNL.TYPE_ASCII;

		// instance waveserver client
		waveserverClient = new WaveserverClientSCNL(this, serverParams, windowLength, targetSleepTime, type);
		// If init throws, numberManagers is left unchanged.
		waveserverClient.init();

		// use waveserver client as "monitorClient"
		runnableClient = waveserverClient;
		monitorClient = waveserverClient;

		// optional parameters
		if (paramTokens.length > 3) {
			// Tokens 4 to 7 are positional: min and max peak-to-peak, title, multiplier.
			minPeakToPeakAmplitude = Double.parseDouble(paramTokens[3]);
		}
		if (paramTokens.length > 4) {
			maxPeakToPeakAmplitude = Double.parseDouble(paramTokens[4]);
		}
		if (paramTokens.length > 5) {
			title = paramTokens[5];
		}
		if (paramTokens.length > 6) {
			multiplier = Double.parseDouble(paramTokens[6]);
		}

		// Final name uses the zero-based count before the increment below, plus the connection
		// address.
		className = CLASS_NAME + "[" + numberManagers + ":" + waveserverClient.wsconn.getWSAddress() + "]";

		numberManagers++;
	}

	/**
	 * This is called by the waveserver client when a packet is received.
	 *
	 * @param wspack The packet.
	 */
	public boolean packetHandler(WSPacketSCNL wspack) throws Exception {
		// wrap the packet in an action event and handle it
		actionPerformed(new ProcessTraceDataActionEventSCNL(this, "processTraceData", wspack));
		// Always returns true, even when the packet was dropped.
		return true;
	}

	/*
  	 * A trace buffer has been returned.
  	 *
  	 * @param wspack The packet received.
	 */
	public void processTraceData(WSPacketSCNL wspack) {

		// site channel net network
		WSSiteChanNetLoc scnlSample = wspack.scnlList[0];

		String gatherKey = null;
		String gatherName = null;
		Seismogram seismogram = null;
		boolean appendFlag = true;
		GatherPanel gatherPanel = null;
		boolean gatherCreatedFlag = false;

		// create gather id key, name and URL

		String site = scnlSample.network;
		// Local names do not match the fields. The key order is site.channel.network.location,
		// e.g. "ABC.HHZ.XX.00".
		String comp = scnlSample.site;
		String net = scnlSample.channel;
		String loc = scnlSample.location;
		String scnl = scnlSample.toStringPretty();

		gatherKey = comp + "." + net + "." + site + "." + loc;
		// Spaces become underscores so the name can be a seismogram URL name.
		gatherName = (waveserverClient.wsconn.getWSAddress() + ":" + gatherKey + ":" + scnl).trim().replace(' ', '_');

		// find gather if it exists in table
		gatherPanel = gatherTable.get(gatherKey);

		// if gather doesn't exist, create it
		if (gatherPanel == null) {

			// if grouping by location/citation display setting, check if an entry with the same location and citation exists
			if (groupMode) {

				// create/find related gather
				gatherPanel = findRelatedGather(gatherKey);
			}

			// create a new gather if the above code doesn't yield a match
			if (gatherPanel == null) {
				gatherPanel = seisFrame.createWaveserverGather();
				gatherPanel.setMonitorManager(this, 2);
				// the tool buttons were set when the gather was added, before it was a monitor
				seisFrame.setStates_AWT();
				gatherCreatedFlag = true;
			}

			// The key is stored even for a shared related gather, so later packets append.
			gatherTable.put(gatherKey, gatherPanel);
			// The first packet of a channel is added. Later packets are appended.
			appendFlag = false;
		}

		// the gather has been explicitly closed
		if (gatherPanel == CLOSED_GATHER) {
			// A closed gather stays in the table as this marker, dropping later packets for the
			// key.
			return;
		}

		// read in seismogram
		try {
			seismogram = readChannel(wspack, gatherName, gatherPanel);
			if (seismogram == null) {
				if (WaveserverConnectionSCNL.DEBUG) System.out.println("DEBUG: Seismogram readChannel(WSPacketSCNL...): ERROR seismogram = " + seismogram);
				return;
			}
		}
		catch (Exception e) {
			// Read errors, including the time checks in readChannel, are reported and the packet
			// is dropped.
			String errmsg = "ERROR: " + className + ": " + e;
			if (SeisGram2KFrame.PRINT_STACK_TRACES) {
				e.printStackTrace();
			}
			System.out.println(errmsg);
			seisFrame.writeMessage(errmsg);
			return;
		}

		doPreProcessing(seismogram);

		// add seismogram to new gather, or append to existing gather
		if (!appendFlag) {
			if (WaveserverConnectionSCNL.DEBUG) System.out.println("man adding:    < " + wspack.toString() + " " + gatherName);
			gatherPanel.addSeismogram(seismogram, getChannelIndex(gatherKey));
			doPreDisplay(gatherPanel);
			if (gatherCreatedFlag) {
				// Only gathers created here get a status panel.
				gatherPanel.setAuxilliaryPanel(new MonitorStatusPanel(latencyLimits, nStatusDec));
				// must do setAuxilliaryPanel() before monitorSeismogramAppended()
				gatherPanel.monitorSeismogramAppended(true);
			}
		}
		else {
			if (WaveserverConnectionSCNL.DEBUG) System.out.println("man appending: < " + wspack.toString() + " " + gatherName);
			// Runs before appendSeismogram.
			seismogram.setComponent();
			gatherPanel.appendSeismogram(seismogram, windowLength, true, false, true);
			// While realtime is suspended, data is still appended but the display and status are
			// not refreshed.
			if (!seisFrame.isRealtimeIsSuspended()) {
				doPreDisplay(gatherPanel);
				gatherPanel.monitorSeismogramAppended(false);
			}

		}
	}

	/**
	 * Read channel from a data packet and return Seismogram.  This calls the seisgram2K source
	 * read method to create a Seismogram from the packet data.
	 *
	 * @param  wspack      The data packet.
	 * @param  gatherKey   Name used as the seismogram URL name.
	 * @param  gatherPanel The gather.
	 * @return             Seismogram data in the packet.
	 */
	protected Seismogram readChannel(WSPacketSCNL wspack, String gatherKey, GatherPanel gatherPanel) throws Exception {
		Seismogram seismogram = null;
		SeismogramURL url = new SeismogramURL();
		url.URLname = gatherKey;
		url.binaryTypeName = seisFrame.getBinaryTypeName();
		// A dataRequestType other than 0 or 1 leaves formatName unset.
		if (waveserverClient.dataRequestType == WaveserverClientSCNL.TYPE_RAW) {
			url.formatName = "EW_TRACEBUF";
		} else if (waveserverClient.dataRequestType == WaveserverClientSCNL.TYPE_ASCII) {
			url.formatName = "EW_ASCII";
		}
		// merge reply and reply_data
		byte[] combinedData = new byte[wspack.reply.length + wspack.reply_data.length];
		System.arraycopy(wspack.reply, 0, combinedData, 0, wspack.reply.length);
		System.arraycopy(wspack.reply_data, 0, combinedData, wspack.reply.length, wspack.reply_data.length);

		try {

			// use gather reader with given format - creates Seismogram
			seismogram = gatherPanel.readSeismogramInputStream(new ByteArrayInputStream(combinedData), url, false);
			if (WaveserverConnectionSCNL.DEBUG) System.out.println("DEBUG: Seismogram readChannel(WSPacketSCNL...): sampleRate = "  + (1.0/seismogram.getSampleInt()));

		} catch (Exception e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES) {
				e.printStackTrace();
			}
			throw e;
		}

		TimeInstant startTime = seismogram.getRefTimeInstant();
		// Without a reference time the age checks below cannot run, so the packet is rejected.
		if (startTime == null) {
			String errmsg = "ERROR: " + className + ": invalid reference time"
						+ " for data packet: " + wspack.toString();
			throw new SeisGram2KException(errmsg);
		}
		// Both times are in seconds, so they compare directly with windowLength.
		double timeStart = startTime.getMillisecondTime() / 1000.0;
		double time = System.currentTimeMillis() / 1000.0;
		double deltaTime = timeStart - time;
		// check for apparent future packet
		if (deltaTime > waveserverClient.windowLength) {
			String errmsg = "ERROR: " + className + ": reference time: " + startTime + " > window length: "
						+ waveserverClient.windowLength + " after current time: " + new TimeInstant(time * 1000.0)
						+ " for data packet : " + wspack.toString();
			throw new SeisGram2KException(errmsg);
		}
		// check for apparent old packet
		if (deltaTime < -10.0*waveserverClient.windowLength) {
			String errmsg = "ERROR: " + className + ": reference time: " + startTime + " (" + timeStart + ")"
						+ " > 10 * window length: " + 10.0*waveserverClient.windowLength + " before current time: "
						+ new TimeInstant(time * 1000.0) + " (" + time + ")" + " for data packet : " + wspack.toString();
			throw new SeisGram2KException(errmsg);
		}

		return seismogram;
	}

	/**
	 * Update the status panel with latency and other info.
	 * <p>
	 * Calls superclass method.
	 *
	 * @param  gatherPanel The gather for which to update the status panel.
	 */
	protected void updateStatusPanel(GatherPanel gatherPanel) {

		super.updateStatusPanel(gatherPanel);
	}

	/**
	 * Write a message on the main status message window.
	 *
	 * @param message The message to write.
	 */
	public void writeMessage(String message) {
		seisFrame.writeMessage(className + ": " + message);
	}

	/**
	 * Handle action events.
	 * <p>
	 * There are two classes of events:
	 * 1) events from this instance related to new packets to be processed.
	 * 2) events from seisFrame realtime timer to update the status panel, etc.
	 *
	 * @param  event  The event.
	 */
	public void actionPerformed(ActionEvent event) {

		// Events from another manager are ignored.
		if (event instanceof ProcessTraceDataActionEventSCNL) {
	 		ProcessTraceDataActionEventSCNL processTraceDataActionEvent = (ProcessTraceDataActionEventSCNL)event;
	  		if (processTraceDataActionEvent.waveserverManager == this) {
		  		processTraceData(processTraceDataActionEvent.wspack);
		  	}

		} else if (event.getSource() == seisFrame.getRealtimeTimer()) {
			// Only realtime timer events reach the superclass.
			super.actionPerformed(event);
		}
	}
}
