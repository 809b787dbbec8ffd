package net.galdaza.seisgram2k.monitor.waveserver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.galdaza.earthworm.WSPacketSCN;
import net.galdaza.earthworm.WSSiteChanNet;
import net.galdaza.earthworm.WaveserverConnectionSCN;
import net.galdaza.seisgram2k.SeisGram2KException;
import net.galdaza.seisgram2k.monitor.MonitorClient;
import net.galdaza.util.StringExt;

/**
 * Client of an Earthworm wave server for SCN channels (no location), for a WaveserverManagerSCN.
 * <p>
 * serverParams[0] is "host:port"; serverParams[1] lists the channels: channels separated by
 * commas (or semicolons), the codes of a channel by spaces or dots, e.g.
 * "SINE HHZ XX,ABC BHZ XX" or "SINE.HHZ.XX,ABC.BHZ.XX" (a list without commas whose codes come in
 * groups of three, "S C N S C N", is read too).
 * <p>
 * The run method, in the manager's thread, asks the server every targetSleepTime seconds
 * ({@link #DEFAULT_SLEEP_TIME} unless changed) for the new data of each channel: the first request
 * covers the initSegmentLength seconds before now, the
 * next ones start just after the end of the last data received. Each reply with data goes to the
 * manager's packetHandler, on the Swing event thread. A connection failure (after one new try) is
 * reported in the manager's messages, and the run method ends (the manager stays open, showing the
 * lost connection, until it is closed); so it does after close().
 * dataRequestType 0 asks for raw trace packets (GETSCNRAW), 1 for ASCII samples (GETSCN,
 * gaps filled with {@link #ASCII_FILL_VALUE}).
 */
public class WaveserverClientSCN implements MonitorClient {

	public static final int TYPE_RAW = 0;
	public static final int TYPE_ASCII = 1;

	/** separators between the channels of serverParams[1] */
	public static final String CHANNEL_SEPARATORS = ",;";

	/** fill value of ASCII requests, for the samples of gaps */
	public static final String ASCII_FILL_VALUE = "0";

	/** shortest pause between two rounds of requests, seconds */
	public static final double MIN_SLEEP_TIME = 0.1;

	protected WaveserverManagerSCN manager;
	protected String[] serverParams;

	/** default of targetSleepTime, seconds */
	public static final double DEFAULT_SLEEP_TIME = 2.0;

	/** 0 = raw trace packets (GETSCNRAW), 1 = ASCII (GETSCN) */
	public int dataRequestType;

	/** the manager's window length, seconds */
	public int windowLength;

	/** seconds of data asked for by the first request of each channel */
	public int initSegmentLength;

	/** seconds between two rounds of requests */
	public double targetSleepTime = DEFAULT_SLEEP_TIME;

	/** the connection, made by init() */
	public WaveserverConnectionSCN wsconn = null;

	/** the channels, read by init() */
	public WSSiteChanNet[] scnList = new WSSiteChanNet[0];

	/** per channel: time of the last sample received (NaN: nothing yet) and its sample rate */
	protected double[] lastEndTime = new double[0];
	protected double[] lastSampleRate = new double[0];
	protected boolean[] noTankReported = new boolean[0];

	/**
	 * Volatile because close() and fail() set it from threads other than the run thread.
	 */
	protected volatile boolean closed = false;
	/**
	 * Lets close() wake the run loop from its pause at once instead of waiting out the sleep.
	 */
	protected final Object sleepLock = new Object();

	/** the thread of the run method, once it runs */
	protected volatile Thread runThread = null;

	public WaveserverClientSCN(WaveserverManagerSCN manager, String[] serverParams, int windowLength,
			int initSegmentLength, int type) {
		this.manager = manager;
		this.serverParams = serverParams;
		this.windowLength = windowLength;
		this.initSegmentLength = initSegmentLength;
		this.dataRequestType = type;
	}

	/**
	 * Reads the parameters and connects to the server; warns (through the manager) of channels
	 * that the server's menu does not list.
	 *
	 * @exception Exception with a message, when the parameters are wrong or the server can't be
	 *                      reached
	 */
	public void init() throws Exception {
		// Both the address and the channel list are required.
		if (serverParams == null || serverParams.length < 2 || serverParams[0] == null || serverParams[1] == null) {
			throw new SeisGram2KException("waveserver: need \"host:port\" and the channels");
		}
		if (dataRequestType != TYPE_RAW && dataRequestType != TYPE_ASCII) {
			throw new SeisGram2KException("waveserver: unknown data request type " + dataRequestType);
		}
		try {
			scnList = parseChannels(serverParams[1]);
			wsconn = new WaveserverConnectionSCN(serverParams[0]);
		} catch (IllegalArgumentException e) {
			throw new SeisGram2KException("waveserver: " + e.getMessage());
		}
		if (scnList.length == 0) {
			throw new SeisGram2KException("waveserver: no channels in \"" + serverParams[1] + "\"");
		}
		// NaN marks a channel with no data yet, so its first request covers initSegmentLength
		// seconds.
		lastEndTime = new double[scnList.length];
		lastSampleRate = new double[scnList.length];
		noTankReported = new boolean[scnList.length];
		for (int i = 0; i < scnList.length; i++) {
			lastEndTime[i] = Double.NaN;
			lastSampleRate[i] = Double.NaN;
		}
		try {
			wsconn.connect();
			WSSiteChanNet[] menu = wsconn.getMenuSCN();
			for (int i = 0; i < scnList.length; i++) {
				boolean found = false;
				for (WSSiteChanNet tank : menu) {
					// A channel counts as found if any tank in the menu matches it. A channel that
					// is not found only gets a warning; it is still requested.
					found |= tank.matches(scnList[i]);
				}
				if (!found) {
					report("WARNING: channel " + scnList[i] + " is not in the menu of wave server " + wsconn.getWSAddress());
				}
			}
		} catch (IOException e) {
			// Closed on failure, so init() leaves no connection open when it throws.
			wsconn.close();
			throw new SeisGram2KException("waveserver: " + e.getMessage());
		}
	}

	/**
	 * The channels of a list: channels separated by commas or semicolons, codes by spaces or dots.
	 *
	 * @exception IllegalArgumentException for a channel that is not S C N
	 */
	public static WSSiteChanNet[] parseChannels(String list) {
		Vector<WSSiteChanNet> channels = new Vector<WSSiteChanNet>();
		for (String entry : StringExt.parse(list, CHANNEL_SEPARATORS)) {
			if (entry.trim().length() == 0) continue;
			String[] tok = StringExt.parse(entry);
			// With a comma-free list like "S C N S C N", more than three codes in multiples of
			// three give one channel per group. Any other token count goes to WSSiteChanNet.parse
			// as one entry.
			if (tok.length > 3 && tok.length % 3 == 0) {
				for (int k = 0; k < tok.length; k += 3) {
					channels.add(new WSSiteChanNet(tok[k], tok[k + 1], tok[k + 2]));
				}
			} else {
				channels.add(WSSiteChanNet.parse(entry));
			}
		}
		return channels.toArray(new WSSiteChanNet[0]);
	}

	public boolean isConnected() {
		return !closed && wsconn != null && wsconn.isConnected();
	}

	/** stops the run method, closes the connection and returns once the run method's thread has ended */
	public void close() throws Exception {
		closed = true;
		// The notify is done under the lock, so a run thread inside wait() wakes up.
		synchronized (sleepLock) {
			sleepLock.notifyAll();
		}
		if (wsconn != null) {
			wsconn.close();
		}
		Thread thread = runThread;
		// The run thread never joins itself, which would never return.
		if (thread != null && thread != Thread.currentThread()) {
			// wakes a thread that waits for the event thread (deliver), where close() may be called
			thread.interrupt();
			thread.join();
		}
	}

	public void run() {
		// Stored so close() can interrupt the thread and join it.
		runThread = Thread.currentThread();
		while (!closed) {
			long roundStart = System.currentTimeMillis();
			// closed is checked per channel, so close() stops the loop in the middle of a round.
			for (int i = 0; i < scnList.length && !closed; i++) {
				WSPacketSCN packet;
				try {
					packet = requestData(i);
				} catch (IOException e) {
					// Failures caused by close() end the run without a report.
					if (closed) return;
					try {
						// one new try, on a new connection
						packet = requestData(i);
					} catch (IOException e2) {
						if (closed) return;
						String message = String.valueOf(e2.getMessage());
						// The server address is added unless the message already names it; a null
						// message shows as "null".
						if (!message.contains(wsconn.getWSAddress())) {
							message = "wave server " + wsconn.getWSAddress() + ": " + message;
						}
						fail(message);
						return;
					}
				}
				if (!closed) handleReply(i, packet);
			}
			// With a 2.0 s target, a round of 1.5 s waits 0.5 s; a round of 3 s waits the minimum
			// 0.1 s.
			double sleep = Math.max(MIN_SLEEP_TIME, targetSleepTime - (System.currentTimeMillis() - roundStart) / 1000.0);
			synchronized (sleepLock) {
				// close() sets closed before it takes the lock to notify, so this check inside the
				// lock cannot miss a close.
				if (closed) return;
				try {
					sleepLock.wait((long) (sleep * 1000.0));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** asks for the data of channel i since the last data received (or the window before now) */
	protected WSPacketSCN requestData(int i) throws IOException {
		double now = System.currentTimeMillis() / 1000.0;
		double t1;
		if (Double.isNaN(lastEndTime[i])) {
			// The first request covers the initSegmentLength seconds before now.
			t1 = now - initSegmentLength;
		} else {
			// just after the last sample received: half a sample interval, or a millisecond
			t1 = lastEndTime[i] + (lastSampleRate[i] > 0.0 ? 0.5 / lastSampleRate[i] : 0.001);
		}
		// t2 never falls before t1, even when the last data end is ahead of the local clock.
		double t2 = Math.max(now, t1);
		if (dataRequestType == TYPE_ASCII) {
			return wsconn.getSCN(scnList[i], t1, t2, ASCII_FILL_VALUE);
		}
		return wsconn.getSCNRaw(scnList[i], t1, t2);
	}

	/** hands a reply with data to the manager; reports a missing tank once */
	protected void handleReply(int i, WSPacketSCN packet) {
		if (WaveserverConnectionSCN.DEBUG) System.out.println("DEBUG: WaveserverClientSCN: " + packet);
		if (packet.hasData()) {
			if (!Double.isNaN(packet.endTime)) {
				// Only valid end times and rates replace the stored ones; otherwise the previous
				// ones are used.
				lastEndTime[i] = packet.endTime;
			}
			if (packet.sampleRate > 0.0) {
				lastSampleRate[i] = packet.sampleRate;
			}
			// Reset so that a tank missing again later is reported again.
			noTankReported[i] = false;
			deliver(packet);
		} else if ("FN".equals(packet.flag) && !noTankReported[i]) {
			noTankReported[i] = true;
			report("WARNING: wave server " + wsconn.getWSAddress() + " has no channel " + scnList[i]);
		}
		// FL, FR, FG: nothing new in the time asked for; ask again next round
	}

	/** calls the manager's packetHandler on the Swing event thread */
	protected void deliver(final WSPacketSCN packet) {
		Runnable handler = new Runnable() {
			public void run() {
				try {
					manager.packetHandler(packet);
				} catch (Exception e) {
					System.out.println("ERROR: WaveserverClientSCN: packetHandler: " + e);
				}
			}
		};
		try {
			// invokeAndWait throws when called from the event thread, so the handler runs directly
			// there.
			if (SwingUtilities.isEventDispatchThread()) {
				handler.run();
			} else {
				// The run thread waits until the manager has handled the packet before it sends
				// the next request.
				SwingUtilities.invokeAndWait(handler);
			}
		} catch (InterruptedException e) {
			// Keeping the interrupt flag makes the run loop's wait() throw at once, which ends the
			// run.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			System.out.println("ERROR: WaveserverClientSCN: packetHandler: " + e.getCause());
		}
	}

	/** writes a message through the manager, on the Swing event thread */
	protected void report(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				manager.writeMessage(message);
			}
		});
	}

	/** ends the client: closes the connection and writes the message through the manager */
	protected void fail(final String message) {
		// Set before closing the connection, so the loop ends; the message is written later on the
		// event thread.
		closed = true;
		if (wsconn != null) wsconn.close();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				manager.writeMessage("ERROR: " + message);
			}
		});
	}

}
