package net.galdaza.seisgram2k.monitor.seedlink;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.Btime;
import edu.iris.Fissures.seed.exception.SeedException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import net.galdaza.seis.SampleRateSEEDException;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.seistools.SeedChannel;
import net.galdaza.util.AJLGregorianCalendar;
import net.galdaza.util.StringExt;
import net.galdaza.util.SystemClock;
import net.galdaza.util.TimeInstant;

import nl.knmi.orfeus.seedlink.SLPacket;

public class SeedLinkManager extends MonitorManager implements ActionListener {

	/**
	 * A single static lock object, so packet processing is serialized across all SeedLink
	 * managers, not only within one.
	 */
	private static final String CLASS_LOCK = "CLASS_LOCK";   // lock for synch in processDataBlockette()

	public static final int CLOCK_SYSTEM = 0;
	public static final int CLOCK_SEEDLINK = 1;

	public static String CLASS_NAME = "SeedLinkManager";

	private static int activeClockType = -1;

	protected SeedLinkClient seedLinkClient = null;

	public TimeInstant endTimeInstant = null;

	public SeedLinkManager(
			SeisGram2KFrame seisFrame,
			String seedLinkParams,
			boolean groupMode,
			double[] latencyLimits,
			int nStatusDec,
			long dumpStatusInterval,
			int clockType,
			boolean backFill)
	throws Exception {

		super(seisFrame, groupMode, latencyLimits, nStatusDec, dumpStatusInterval);

		// set ClassName string for error output
		className = CLASS_NAME + "[" + (numberManagers + 1) + "]";

		// process parameters
		String startTime = null;
		String endTime = null;
		// separate # delimited parameters
		String[] seedLinkParamsArray = seedLinkParams.split("#");
		if(seedLinkParamsArray == null) {
			String errorMess = "ERROR: " + className + ": cannot parse seedlink parameters: " + seedLinkParams;
			throw new SeisGram2KException(errorMess);
		}
		if(seedLinkParamsArray.length < 2) {
			String errorMess = "ERROR: " + className + ": not at least 2 seedlink parameters: " + seedLinkParams;
			throw new SeisGram2KException(errorMess);
		}
		if(seedLinkParamsArray.length > 2) {
			String windowParam = seedLinkParamsArray[2];
			// A window holding both ',' and '-' means a comma-delimited start time and a duration
			// giving a fixed end; windowMode is then set and the manager closes itself once every
			// gather reaches that end.
			if(windowParam.indexOf(',') >= 0 && windowParam.indexOf('-') >= 0) {
				// start-duration, window ends at start + duration
				String[] startEndParamsArray = StringExt.parse(windowParam, "-");
				startTime = startEndParamsArray[0];
				// end
				String endIntervalParam = startEndParamsArray[1];
				double durationSec = Double.parseDouble(endIntervalParam);
				endTimeInstant = TimeInstant.create(startTime, ",");
				endTimeInstant = endTimeInstant.add(durationSec);
				endTime = endTimeInstant.toDelimitedStringIntSec(",");
				// window length for display
				windowLength = -1;
				windowMode = true;
			}
			else if(windowParam.indexOf(',') >= 0 && windowParam.indexOf('+') >= 0) {
				// start+duration
				String[] startDurationParamsArray = StringExt.parse(windowParam, "+");
				startTime = startDurationParamsArray[0];
				// Start time plus rolling display length in seconds, rounded to whole seconds.
				windowLength = (int) Math.round(Double.parseDouble(startDurationParamsArray[1]));
			}
			else {
				// duration
				windowLength = (int) Math.round(Double.parseDouble(windowParam));
				// Plain duration: with backFill the request starts one window length before now,
				// so the display opens full.
				if( backFill) {
					startTime = getBackFillTime();
				}				
			}
		}
		if(seedLinkParamsArray.length > 3) {
			minPeakToPeakAmplitude = Double.parseDouble(seedLinkParamsArray[3]);
		}
		if(seedLinkParamsArray.length > 4) {
			maxPeakToPeakAmplitude = Double.parseDouble(seedLinkParamsArray[4]);
		}
		if(seedLinkParamsArray.length > 5) {
			title = seedLinkParamsArray[5];
		}
		if(seedLinkParamsArray.length > 6) {
			multiplier = Double.parseDouble(seedLinkParamsArray[6]);
		}
		if(seedLinkParamsArray.length > 7) {
			onReadCommands = seedLinkParamsArray[7];
		}

		// select the activeClock used to display time: system clock or SeedLink clock set from INFO packets
		if(
				clockType == CLOCK_SYSTEM
				&&
				(
						activeClock == null
						||
						SeedLinkManager.activeClockType != CLOCK_SYSTEM
				)
		) {
			activeClock = new SystemClock();
			seisFrame.setClock(activeClock);
		}
		else if(
				clockType != CLOCK_SYSTEM
				&&
				(activeClock == null || SeedLinkManager.activeClockType != CLOCK_SEEDLINK)
		) {
			activeClock = new SeedLinkClock();
			seisFrame.setClock(activeClock);
		}
		// The static type records the most recent choice, which governs all managers through the
		// shared activeClock.
		SeedLinkManager.activeClockType = clockType;

		///// open SeedLink client connection

		// construct SEEDLINK url
		String SeedLinkURL = seedLinkParamsArray[0];
		// Without a port, 18000 is appended.
		if(SeedLinkURL.indexOf(":") < 0) SeedLinkURL += ":18000";
		String slstring = seedLinkParamsArray[1];

		// Instantiate a SeedLink client
		String logPrefix = "[" + numberManagers + "] ";
		seedLinkClient = new SeedLinkClient(this, SeedLinkURL, slstring, startTime, endTime, logPrefix);
		seedLinkClient.init();

		runnableClient = seedLinkClient;
		monitorClient = seedLinkClient;

		// set ClassName string for error output
		className = CLASS_NAME + "[" + numberManagers + ":" + seedLinkClient.slconn.getSLAddress() + "]";

		// Incremented last, so the log prefix and names above use the count before this manager.
		numberManagers += 1;
	}

	/**
	 * get the UTC start time one window length before now, as comma delimited string
	 */

	protected String getBackFillTime() {
		AJLGregorianCalendar cal = new AJLGregorianCalendar(new SimpleTimeZone(0, "GMT"));
		// windowLength is in seconds; for example, 600 moves the start back 600000 ms.
		cal.setTimeInMillis(cal.getTimeInMillis() - (1000L * windowLength));
		String timeString = "" + cal.get(Calendar.YEAR);
		// Calendar months start at 0, so one is added.
		timeString += "," + (cal.get(Calendar.MONTH) + 1);
		timeString += "," + cal.get(Calendar.DAY_OF_MONTH);
		timeString += "," + cal.get(Calendar.HOUR_OF_DAY);
		timeString += "," + cal.get(Calendar.MINUTE);
		timeString += "," + cal.get(Calendar.SECOND);
		return (timeString);
	}

	/** packetHandler()
	 * 
	 * handles a packet received by the SeedLink client
	 */

	protected long lastInfoRequestTime = -1L;
	/**
	 * One hour.
	 */
	protected static final long INFO_REQUEST_INTERVAL = 3600L * 1000L;   // milliseconds

	public boolean packetHandler(int packetCount, SLPacket packet) throws Exception {

		// perform the garbage collection to avoid memory shortage.
		if(packetCount % 10000 == 0) {
			Runtime.getRuntime().gc();
			System.out.println("DEBUG INFO: " + SeedLinkManager.CLASS_NAME + ": Packet count reached limit of "
					+ 10000 + ", garbage collection performed.");
		}
		// end if

		// process packets but ignore all NOPACKET and ERROR packets
		if(packet == null || packet == SLPacket.SLNOPACKET
				|| packet == SLPacket.SLERROR) {
			return false;
		}

		// skip packets of type -102
		if(packet.getType() == -102) {
			return false;
		}

		// process INFO packets, set SeedLink clock if enabled
		if(packet.getType() == -101) {
			System.out.println("INFO: " + className + ": received INFO packet:\n" + seedLinkClient.slconn.getInfoString());
			// set SeedLinkClient's clock
			if(activeClockType == CLOCK_SEEDLINK) {
				byte[] btimebuffer = new byte[10];
				// Copies the 10 bytes at offset 20 of the record to build the Btime.
				System.arraycopy(packet.msrecord, 20, btimebuffer, 0, 10);
				try {
					Btime btime = new Btime(btimebuffer);
					// reject implausible times returned by server
					if(btime.getYear() < 1000 || btime.getYear() > 3000)
						throw new Exception("bad time: year not in range 1000-3000");
					((SeedLinkClock) activeClock).setTime(btime);
					System.out.println("INFO: " + className
							+ ": SeedLinkClock: current GMT time set to " + ((SeedLinkClock) activeClock).getTimeUTCString());
				}
				catch (Exception e) {
					System.out.println("ERROR: " + className
							+ ": setting SeedLinkClock using timestamp from INFO packet "
							+ ": " + e);
					if(SeisGram2KFrame.PRINT_STACK_TRACES) {
						e.printStackTrace();
					}
				}
			}
			// skip INFO packet unless tracing "infolevel"
			if(seedLinkClient.infolevel != null) {
				return true;
			}
			else {
				return false;
			}
		}

		// periodically request INFO level ID
		long presentTime = System.currentTimeMillis();
		// Asks for INFO at most once per interval and only when no INFO reply is awaited.
		if(
				presentTime - lastInfoRequestTime > INFO_REQUEST_INTERVAL
						&&
						seedLinkClient.slconn.getState().expect_info == false
		) {
			System.out.println("INFO: " + className +  ": " + (new Date(presentTime)) + ": requesting INFO level ID");
			seedLinkClient.slconn.requestInfo("ID");
			lastInfoRequestTime = presentTime;
		}

		// convert the packet to a Fissures Blockette 999
		Blockette blockette999 = packet.getBlockette();

		// if the Blockette doesn't contain data, skip it
		if(blockette999.getType() != 999) {
			return false;
		}

		// Runs the data step directly through actionPerformed, so it executes on the client
		// thread, not the GUI event thread.
		actionPerformed(new ProcessDataBlocketteActionEvent(this, "processDataBlockette", blockette999, packet));

		return false;

	}

	/**
	 * process data Blockette in GUI event handler
	 */

	public void processDataBlockette(Blockette blockette999, SLPacket packet) {

		// MUST ensure only one process done at a time
		synchronized (CLASS_LOCK) {

			// decode blockette
			String loc = null;
			String staChanLoc = null;
			String net = null;
			String sta = null;
			String chan = null;
			String startTime = null;
			SeedChannel chanObj = null;
			String gatherURLname = null;

			try {
				net = (String) blockette999.getFieldVal(7);
				sta = (String) blockette999.getFieldVal(4);
				loc = (String) blockette999.getFieldVal(5);
				chan = (String) blockette999.getFieldVal(6);
				startTime = ((Btime) (blockette999.getFieldVal(8))).toString();

				chanObj = new SeedChannel(net, sta, chan, null, loc, null);
				// Gather table key: the final character is the channel component letter, which
				// findRelatedGather and getChannelIndex depend on.
				staChanLoc = net + "_" + sta + "_" + loc + chan;
				String chanFileName = chanObj.toSeisComPFileName();

				// URL string: server address + "." + SeisComP channel file name
				gatherURLname = SeismogramURL.cleanedURLname(
						(seedLinkClient.slconn.getSLAddress() + "."
								+ chanFileName).trim());

			}
			catch (SeedException e) {
				if(SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS) {
					e.printStackTrace();
				}
				System.out.println("INFO: " + className + ": processDataBlockette(): Exception ignored: " + e);
				return;
			}

			/////// set read mode and get gather, read seismogram

			// set default
			int readMode = APPEND_SEG;
			// get gather for net_sta_loc_chan
			GatherPanel panelMonGather = null;
			boolean panelIsNewFlag = false;
			// A key not yet in the table means this is the channel's first packet: a gather is
			// found or made and the segment is read in full mode instead of appended.
			if((panelMonGather = gatherTable.get(staChanLoc)) == null) {
				// look for gather with related net_sta (e.g. ?Z and ?N in same gather)
				if(groupMode) {
					if((panelMonGather = findRelatedGather(staChanLoc)) == null) {
						// no gather, create new one
						panelMonGather = seisFrame.createSeedLinkGather();
						// set the monitorManager for the gather
						panelMonGather.setMonitorManager(this, 3);
						// Sort order puts each manager's gathers in their own block of 1000,
						// ordered by channel within it.
						panelMonGather.setDefaultSortOrder(seedLinkClient.getChannelOrder(chanObj) + 1000 * numManager);

						panelIsNewFlag = true;
					}
				}
				else {
					// no gather, create new one
					panelMonGather = seisFrame.createSeedLinkGather();
					// set the monitorManager for the gather
					panelMonGather.setMonitorManager(this, 3);
					panelMonGather.setDefaultSortOrder(seedLinkClient.getChannelOrder(chanObj) + 1000 * numManager);
					panelIsNewFlag = true;
				}

				// put gather in table
				gatherTable.put(staChanLoc, panelMonGather);
				// set full read mode
				readMode = READ_SEG;
			}
			// check if gather is closed
			if(panelMonGather == CLOSED_GATHER) {
				return;
			}

			// read seismogram 
			Seismogram seisNew = null;
			try {
				seisNew = readChannel(packet, gatherURLname, panelMonGather, getChannelIndex(staChanLoc), (readMode == APPEND_SEG));
				// A null result means a sample-rate SEED exception in readChannel; the packet is
				// skipped.
				if(seisNew == null) {
					return;
				}
			}
			catch (Exception e) {
				String errorMess = "ERROR: " + className + ": " + e;
				System.out.println(errorMess);
				seisFrame.writeMessage(errorMess);
				return;
			}

			// do some pre processing on seismogram read
			doPreProcessing(seisNew); 

			///// add/append seismogram to gather

			if(readMode == READ_SEG) {

				// absolute read mode
				panelMonGather.addSeismogram(seisNew, getChannelIndex(staChanLoc));

				// do pre display stuff
				doPreDisplay(panelMonGather);

				// add auxilliary Status panel
				if(panelIsNewFlag) {
					MonitorStatusPanel statusPanel = new MonitorStatusPanel(latencyLimits, nStatusDec);
					panelMonGather.setAuxilliaryPanel(statusPanel);
					// send message that segments appended
					panelMonGather.monitorSeismogramAppended(true);
				}

			}
			else {

				// append read mode

				// assign component to seismogram
				boolean setComponent = true;
				seisNew.setComponent();

				// append mode
				boolean allowTimeOverlap = true;

				// append the new seismogram to the gather
				panelMonGather.appendSeismogram(
						seisNew,
						windowLength,
						true,
						setComponent,
						allowTimeOverlap);

				// do pre display stuff if display is active
				if(!seisFrame.isRealtimeIsSuspended()) {
					doPreDisplay(panelMonGather);
					// send message that segments appended
					panelMonGather.monitorSeismogramAppended(false);
				}

			}

			//////  check if done, e.g. EndTime reached

			if(windowMode) {
				boolean allDone = true;
				for(GatherPanel gatherCurr : gatherTable.values()) {
					// A gather that reaches the end time is detached from this manager; the
					// manager closes only once every gather has reached it.
					if(gatherCurr.timeMax < gatherCurr.timeInstantToRefTime(endTimeInstant)) {
						allDone = false;
					}
					else {
						gatherCurr.removeMonitorManager();
					}
				}
				if(allDone) {
					// stop client, close and stop thread
					close(null);
				}
			}
		}
	}

	/** read a seismogram from a miniSEED packet record */

	protected Seismogram readChannel(
			SLPacket slPacket,
			String url,   // fill in complete gather URL
			GatherPanel panelMonGather,
			int chanComp,
			boolean appendSeg)
	throws Exception {

		//  SET UP SeismogramURL

		// fill in some URL fields from seismogram in gather
		SeismogramURL seisURL = new SeismogramURL();
		try {
			// Reuses the URL of the seismogram already in that component slot; on the first read
			// the lookup fails and a fresh URL is kept.
			SeismogramURL seis1URL = panelMonGather.seismograms[chanComp].getSeismogramURL();
			seisURL = new SeismogramURL(seis1URL);
		}
		catch (Exception e) {
			// first read, seismogram URL not available yet
		}
		// set URL name
		seisURL.URLname = url;
		// set format
		seisURL.formatName = "MINI_SEED";
		seisURL.binaryTypeName = "SUN_UNIX";

		Seismogram seisNew = null;
		try {
			seisNew = seisFrame.getDataManager().readSeismogramInputStream(new ByteArrayInputStream(slPacket.msrecord),
					seisURL, 
					false,
					false,
					true,
					appendSeg);
		}
		catch (SampleRateSEEDException e) {
			// A sample-rate SEED exception is swallowed and returned as null so the caller skips
			// that packet.
			return null;
		}
		catch (Exception e) {
			if(SeisGram2KFrame.PRINT_STACK_TRACES) {
				e.printStackTrace();
			}
			throw e;
		}

		return seisNew;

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

			// set latencies NaN if SeedLinkClock not yet set from INFO packet
			if(activeClockType == CLOCK_SEEDLINK && !((SeedLinkClock) activeClock).hasBtime) {
				statusPanel.setDataLatency(Double.NaN);
				statusPanel.setFeedLatency(Double.NaN);
			}
			else {
				statusPanel.setDataLatency(dataLatency);
				statusPanel.setFeedLatency(feedLatency);
			}
		}
		catch(Exception e) {
			return;
		}

		dumpStatus(gather, dataLatency, feedLatency);

	}

	/** write a message on the main status message window */
	public void writeMessage(String message) {
		seisFrame.writeMessage(message);
	}

	/** handle GUI events */

	public void actionPerformed(ActionEvent evt) {

		if(evt instanceof ProcessDataBlocketteActionEvent) {

			ProcessDataBlocketteActionEvent evt999 = (ProcessDataBlocketteActionEvent) evt;
			// Events created by another manager are ignored.
			if(evt999.seedLinkManager == this) {

				seisFrame.readingData(true);
				try {
					processDataBlockette(evt999.blockette, evt999.slpack);
				}
				finally {
					seisFrame.readingData(false);
				}

			}

		}
		else if(evt.getSource() == seisFrame.getRealtimeTimer()) {
			super.actionPerformed(evt);

		}

	}

}
