package net.galdaza.seisgram2k.monitor.seedlink;

import java.util.ArrayList;
import java.util.List;

import net.galdaza.seisgram2k.monitor.MonitorClient;
import net.galdaza.seistools.SeedChannel;

import nl.knmi.orfeus.seedlink.SLPacket;
import nl.knmi.orfeus.seedlink.client.SeedLinkConnection;

/**
 * The SeedLink connection of a SeedLinkManager. Its run method, in the manager's client thread,
 * connects, hands every packet to the manager's packetHandler until the client is closed or the
 * server ends the stream, and reports a failed or lost connection in the manager's messages: the
 * manager stays open, its timer handler showing the lost connection, until it is closed.
 *
 * Stream selectors: "NET_STA:SEL SEL,NET_STA:SEL,..." where each SEL is a SeedLink selector, the
 * location code followed by the channel code ("00BHZ", "BH?" without location, "?" wildcards).
 * Start and end times: null or "year,month,day,hour,min,sec" (end only with a start).
 */
public class SeedLinkClient implements MonitorClient {

    /** the connection to the server */
    public SeedLinkConnection slconn;

    /** INFO level asked for when the stream starts, whose INFO packets the manager then keeps; null for none */
    public String infolevel = null;

    protected SeedLinkManager seedLinkManager;
    protected String sladdr;
    protected String selectors;
    protected String startTime;
    protected String endTime;
    protected String logPrefix;

    /** the selectors in their order: {net, sta, loc, chan} with "?" or "*" wildcards, "" loc = any */
    protected List<String[]> channelSelectors = new ArrayList<String[]>();

    /**
     * Volatile because close() sets it from another thread while run() reads it in its loop.
     */
    protected volatile boolean closed = false;
    protected int packetCount = 0;

    public SeedLinkClient(SeedLinkManager seedLinkManager, String sladdr, String selectors, String startTime,
            String endTime, String logPrefix) {
        this.seedLinkManager = seedLinkManager;
        this.sladdr = sladdr;
        this.selectors = selectors;
        this.startTime = startTime;
        this.endTime = endTime;
        this.logPrefix = logPrefix == null ? "" : logPrefix;
        // Made here so init() can add streams to it; it connects only in run().
        slconn = new SeedLinkConnection(sladdr);
    }

    /**
     * Reads the selectors and times into the connection; the connection itself is opened by run().
     *
     * @throws Exception when the selectors or times cannot be read
     */
    public void init() throws Exception {
        if (selectors == null || selectors.trim().isEmpty()) {
            throw new Exception("no SeedLink stream selected");
        }
        for (String stationPart : selectors.split(",")) {
            stationPart = stationPart.trim();
            if (stationPart.isEmpty()) {
                continue;
            }
            String netSta = stationPart;
            String selectorPart = "";
            // A part without a colon is NET_STA alone, with no selectors: all of that station's
            // channels.
            int colon = stationPart.indexOf(':');
            if (colon >= 0) {
                netSta = stationPart.substring(0, colon).trim();
                // a location or channel left at the dialog's "SELECT:" title means any
                selectorPart = stationPart.substring(colon + 1).replace("SELECT:", "").trim();
            }
            String net = "";
            String sta = netSta;
            // Without an underscore the network is "", which matches any network when channels are
            // ordered.
            int underscore = netSta.indexOf('_');
            if (underscore >= 0) {
                net = netSta.substring(0, underscore).trim();
                sta = netSta.substring(underscore + 1).trim();
            }
            if (sta.isEmpty()) {
                throw new Exception("no station in SeedLink selector: " + stationPart);
            }
            List<String> sels = new ArrayList<String>();
            for (String sel : selectorPart.split("\\s+")) {
                if (!sel.isEmpty()) {
                    sels.add(sel);
                }
            }
            slconn.addStream(net, sta, sels);
            // A station with no selectors still takes a slot, matching any location and channel,
            // so its channels sort by its position.
            if (sels.isEmpty()) {
                channelSelectors.add(new String[] { net, sta, "", "*" });
            }
            for (String sel : sels) {
                // Only the text before a dot gives the location and channel.
                String locChan = sel.indexOf('.') >= 0 ? sel.substring(0, sel.indexOf('.')) : sel;
                // The last three characters are the channel and any before them the location:
                // "00BHZ" gives "00" and "BHZ"; "BHZ" gives "", meaning any location.
                String loc = locChan.length() > 3 ? locChan.substring(0, locChan.length() - 3) : "";
                String chan = locChan.length() > 3 ? locChan.substring(locChan.length() - 3) : locChan;
                if (loc.equals("--")) {
                    loc = "  ";
                }
                channelSelectors.add(new String[] { net, sta, loc, chan });
            }
        }
        if (channelSelectors.isEmpty()) {
            throw new Exception("no SeedLink stream selected: " + selectors);
        }
        // An end time is set only together with a start time.
        if (startTime != null && !startTime.trim().isEmpty()) {
            slconn.setBeginTime(toSeedLinkTime(startTime));
            if (endTime != null && !endTime.trim().isEmpty()) {
                slconn.setEndTime(toSeedLinkTime(endTime));
            }
        }
    }

    /** "year,month,day,hour,min,sec" (sec may have a fraction) to SeedLink's "YYYY,MM,DD,hh,mm,ss". */
    protected static String toSeedLinkTime(String time) throws Exception {
        // At least year, month and day; missing fields are 0. The seconds are floored, so "9.75"
        // gives "09".
        String[] f = time.trim().split("\\s*,\\s*");
        if (f.length < 3) {
            throw new Exception("bad SeedLink time (year,month,day,hour,min,sec): " + time);
        }
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < f.length; i++) {
            v[i] = (int) Math.floor(Double.parseDouble(f[i]));
        }
        return String.format("%04d,%02d,%02d,%02d,%02d,%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    /**
     * The order of a channel among the selectors: 3 * (index of the first selector matching it) +
     * component (Z or 0: 0, N or 1: 1, E or 2: 2, other: 0); channels matching none come last.
     * Kept below 1000.
     */
    public int getChannelOrder(SeedChannel channel) {
        // Unmatched channels keep the number of selectors as their index, so they sort after every
        // matched one.
        int index = channelSelectors.size();
        for (int i = 0; i < channelSelectors.size(); i++) {
            String[] s = channelSelectors.get(i);
            // An empty location in a selector matches any location.
            if (matches(s[0], channel.network) && matches(s[1], channel.staName)
                    && (s[2].isEmpty() || matches(s[2].trim(), channel.location)) && matches(s[3], channel.chanName)) {
                index = i;
                break;
            }
        }
        int component = 0;
        String chan = channel.chanName.toUpperCase();
        if (chan.endsWith("N") || chan.endsWith("1")) {
            component = 1;
        }
        else if (chan.endsWith("E") || chan.endsWith("2")) {
            component = 2;
        }
        // The channel "BHN" matching the second selector gives 3 * 1 + 1 = 4. From 334 selectors
        // on, every order is capped at 999.
        return Math.min(999, 3 * index + component);
    }

    /** code matching with "?" one character, "*" any characters; an empty pattern matches all. */
    protected static boolean matches(String pattern, String code) {
        if (pattern == null || pattern.isEmpty()) {
            return true;
        }
        // Only dots are escaped before "?" and "*" are turned into regex wildcards: "BH?" becomes
        // "BH.".
        String regex = pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*");
        // The whole code must match; a null code is taken as "".
        return (code == null ? "" : code.trim()).matches(regex);
    }

    /** Connects, then reads packets and hands them to the manager until closed or the stream ends. */
    public void run() {
        try {
            System.out.println("INFO: " + logPrefix + "SeedLinkClient: connecting to " + sladdr + " for " + selectors
                    + (startTime == null ? "" : " from " + startTime) + (endTime == null ? "" : " to " + endTime));
            slconn.connect();
            // The INFO request goes out right after connecting, before collection starts.
            if (infolevel != null) {
                slconn.requestInfo(infolevel);
            }
        }
        catch (Exception e) {
            // When closed is set, the failure came from close(), and no error is reported.
            if (!closed) {
                reportError("cannot connect to SeedLink server " + sladdr + ": " + e.getMessage());
            }
            return;
        }
        System.out.println("INFO: " + logPrefix + "SeedLinkClient: connected to " + sladdr + ": "
                + String.join(" / ", slconn.getServerHello()));
        while (!closed) {
            SLPacket packet;
            try {
                packet = slconn.collect();
            }
            catch (Exception e) {
                if (!closed) {
                    reportError("connection to SeedLink server " + sladdr + " lost: " + e.getMessage());
                }
                return;
            }
            // A null packet from collect() is taken as the end of the requested time window.
            if (packet == null) {
                System.out.println("INFO: " + logPrefix + "SeedLinkClient: " + sladdr + ": end of the requested time window");
                slconn.close();
                if (!closed) {
                    streamEnded();
                }
                return;
            }
            // Counts from 1; the count goes to the manager with each packet.
            packetCount++;
            // A failure in handling one packet is logged, and collection goes on.
            try {
                handlePacket(packetCount, packet);
            }
            catch (Exception e) {
                System.out.println("ERROR: " + logPrefix + "SeedLinkClient: " + sladdr + ": handling packet " + packet + ": " + e);
            }
        }
    }

    /** hands a packet to the manager */
    protected boolean handlePacket(int count, SLPacket packet) throws Exception {
        return seedLinkManager.packetHandler(count, packet);
    }

    /** closes the connection and reports it through the manager, which stays open to show it */
    protected void reportError(String message) {
        System.out.println("ERROR: " + logPrefix + "SeedLinkClient: " + message);
        try {
            // Nothing is written to a manager that is already closed.
            if (!seedLinkManager.isClosed()) {
                slconn.close();
                seedLinkManager.writeMessage("ERROR: " + message);
            }
        }
        catch (RuntimeException e) {
            System.out.println("ERROR: " + logPrefix + "SeedLinkClient: closing manager: " + e);
        }
    }

    /** the server ended the stream (time window complete): the manager closes without error */
    protected void streamEnded() {
        try {
            if (!seedLinkManager.isClosed()) {
                seedLinkManager.close(null);
            }
        }
        catch (RuntimeException e) {
            System.out.println("ERROR: " + logPrefix + "SeedLinkClient: closing manager: " + e);
        }
    }

    public boolean isConnected() {
        return slconn.isConnected();
    }

    /** Closes the connection; run() ends. */
    public void close() throws Exception {
        // Set before closing the connection, so the failing collect() in run() ends without an
        // error report.
        closed = true;
        slconn.close();
    }

}
