package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;

import net.galdaza.earthworm.WSPacketSCN;
import net.galdaza.earthworm.WSSiteChanNet;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.util.StringExt;

/**
 * Realtime monitoring manager for Earthworm waveserver SCN data.  This class extends MonitorManager
 * to use the managing functionality required in realtime monitoring.
 *
 */
public class WaveserverManagerSCN extends MonitorManager implements ActionListener {

	/** The Waveserver data source. */
	protected WaveserverClientSCN waveserverClient = null;

	/** The initial segment length to request. */
	protected int initSegmentLength = 5;

	/**
	 * Construct a WaveserverManager with given parameters and using specified seisgram2KFrame.
	 *
	 * @param seisFrame         The main frame for this application instance.
	 * @param params            Source parameters.
	 * @param csPeaks           If true then set to use common peaks.
	 * @param initWindowLengths Window lengths when this manager is initialized.
	 * @exception Exception Thrown if for any reason the source can't be setup.
	 */
	public WaveserverManagerSCN(SeisGram2KFrame seisFrame, String params, boolean csPeaks, double[] initWindowLengths) throws Exception {
		// Base setup runs first, because windowLength and the fields set below belong to
		// MonitorManager and would otherwise be overwritten.
		super(seisFrame, csPeaks, initWindowLengths);

		// Temporary name for error messages thrown before the connection exists. It is replaced
		// once the waveserver address is known.
		className = CLASS_NAME + "[" + (numberManagers+1) + "]";

		// parse parameters
		String [] paramTokens = StringExt.parse(params, "#");

		// failure
		if (paramTokens == null) {
			// Parameters are '#'-separated. The first two tokens go to the client as server
			// parameters.
			String errmsg = "ERROR: " + className + ": cannot parse waveserver parameters: " + params;
			throw new SeisGram2KException(errmsg);
		}

		// not enough source parameters
		if (paramTokens.length < 2) {
			// Fewer than two tokens cannot describe a server, so the constructor fails before any
			// client is created.
			String errmsg = "ERROR: " + className + ": not at least 2 waveserver parameters: " + params;
			throw new SeisGram2KException(errmsg);
		}

		// window length parameter
		if (paramTokens.length > 2) {
			// Must be parsed before the client is built, since the client receives windowLength. A
			// non-integer token throws NumberFormatException out of the constructor.
			windowLength = Integer.parseInt(paramTokens[2]);
		}

		// create the data source
		String [] serverParams = new String[2];
		serverParams[0] = paramTokens[0];
		serverParams[1] = paramTokens[1];

		// data request type: 0 = raw tracebuf, 1 = ascii
		boolean asciiData = seisFrame.getTrueFalseParameter(false, "waveserver.asciidata");
		// This value becomes the client's dataRequestType, which readChannel uses to pick the
		// reader format.
		int type = WaveserverClientSCN.TYPE_RAW;
		if (asciiData) type = WaveserverClientSCN.TYPE_ASCII;

		// instance waveserver client
		waveserverClient = new WaveserverClientSCN(this, serverParams, windowLength, initSegmentLength, type);
		// If init throws, the constructor aborts before numberManagers is incremented.
		waveserverClient.init();

		// use waveserver client as "monitorClient"
		runnableClient = waveserverClient;
		monitorClient = waveserverClient;

		// optional parameters
		if (paramTokens.length > 3) {
			// Tokens 4 to 7 are positional, e.g. "a#b#60#0.1#100#T#2" gives window 60, min 0.1,
			// max 100, title "T" and multiplier 2.0. A token cannot be skipped to set a later one.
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

		// Reached only if every step above succeeded.
		numberManagers++;
	}

	/**
	 * This is called by the waveserver client when a packet is received.
	 *
	 * @param wspack The packet.
	 */
	public boolean packetHandler(WSPacketSCN wspack) throws Exception {
		// wrap the packet in an action event and handle it
		actionPerformed(new ProcessTraceDataActionEventSCN(this, "processTraceData", wspack));
		// Always reports the packet as handled, even when processTraceData dropped it.
		return true;
	}

	/*
  	 * A trace buffer has been returned.
  	 *
  	 * @param wspack The packet received.
	 */
	public void processTraceData(WSPacketSCN wspack) {

		// site channel net network
		WSSiteChanNet scnSample = wspack.scnList[0];

		String gatherKey = null;
		String gatherName = null;
		Seismogram seismogram = null;
		boolean appendFlag = true;
		GatherPanel gatherPanel = null;
		boolean gatherCreatedFlag = false;

		// create gather id key, name and URL

		String site = scnSample.network;
		// Local names do not match the fields. The key is network + "_" + site + ":" + channel,
		// e.g. "XX_ABC:HHZ".
		String comp = scnSample.site;
		String net = scnSample.channel;
		String siteChanNet = scnSample.toStringPretty();

		gatherKey = site + "_" + comp + ":" + net;
		// Spaces become underscores so the name can be used as a seismogram URL name.
		gatherName = (waveserverClient.wsconn.getWSAddress() + ":" + gatherKey + ":" + siteChanNet).trim().replace(' ', '_');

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
				// A new gather is made only when neither the table nor grouping gave one.
				gatherPanel = seisFrame.createWaveserverGather();
				gatherPanel.setMonitorManager(this, 2);
				// the tool buttons were set when the gather was added, before it was a monitor
				seisFrame.setStates_AWT();
				gatherCreatedFlag = true;
			}

			// The key is stored even for a shared related gather, so the next packet for this
			// channel appends instead of adding.
			gatherTable.put(gatherKey, gatherPanel);
			// The first packet of a channel is added as a new trace. Later packets are appended.
			appendFlag = false;
		}

		// the gather has been explicitly closed
		if (gatherPanel == CLOSED_GATHER) {
			// A closed gather stays in the table as this marker, so every later packet for the key
			// is dropped.
			return;
		}

		// read in seismogram
		try {
			// A null result drops the packet without a message.
			seismogram = readChannel(wspack, gatherName, gatherPanel);
			if (seismogram == null) {
				return;
			}
		}
		catch (Exception e) {
			// Read errors are reported and the packet is dropped. Nothing propagates to
			// packetHandler.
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
			// New traces are placed by the channel index derived from the key.
			gatherPanel.addSeismogram(seismogram, getChannelIndex(gatherKey));
			doPreDisplay(gatherPanel);
			if (gatherCreatedFlag) {
				// Only gathers created here get a status panel. Gathers found by findRelatedGather
				// do not.
				gatherPanel.setAuxilliaryPanel(new MonitorStatusPanel(latencyLimits, nStatusDec));
				// must do setAuxilliaryPanel() before monitorSeismogramAppended()
				gatherPanel.monitorSeismogramAppended(true);
			}
		}
		else {
			// Appended data is trimmed to windowLength.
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
	protected Seismogram readChannel(WSPacketSCN wspack, String gatherKey, GatherPanel gatherPanel) throws Exception {
		Seismogram seismogram = null;
		SeismogramURL url = new SeismogramURL();
		url.URLname = gatherKey;
		url.binaryTypeName = seisFrame.getBinaryTypeName();
		// A dataRequestType other than 0 or 1 leaves formatName unset.
		if (waveserverClient.dataRequestType == WaveserverClientSCN.TYPE_RAW) {
			url.formatName = "EW_TRACEBUF_SCN";
		} else if (waveserverClient.dataRequestType == WaveserverClientSCN.TYPE_ASCII) {
			url.formatName = "EW_ASCII_SCN";
		}
		// merge reply and reply_data
		byte[] combinedData = new byte[wspack.reply.length + wspack.reply_data.length];
		System.arraycopy(wspack.reply, 0, combinedData, 0, wspack.reply.length);
		System.arraycopy(wspack.reply_data, 0, combinedData, wspack.reply.length, wspack.reply_data.length);

		try {

			// use gather reader with given format - creates Seismogram
			seismogram = gatherPanel.readSeismogramInputStream(new ByteArrayInputStream(combinedData), url, false);

		} catch (Exception e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES) {
				e.printStackTrace();
			}
			// Rethrown so processTraceData reports it and drops the packet.
			throw e;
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

		// Packet events carry their manager. Events from another manager are ignored, not
		// processed here.
		if (event instanceof ProcessTraceDataActionEventSCN) {
	 		ProcessTraceDataActionEventSCN processTraceDataActionEvent = (ProcessTraceDataActionEventSCN)event;
	  		if (processTraceDataActionEvent.waveserverManager == this) {
		  		processTraceData(processTraceDataActionEvent.wspack);
		  	}

		} else if (event.getSource() == seisFrame.getRealtimeTimer()) {
			// Only the realtime timer's events reach the superclass. Any other event is ignored.
			super.actionPerformed(event);

		}
	}
}
