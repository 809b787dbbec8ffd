/*
 * Small replacement for the outside library class nl.knmi.orfeus.seedlink.client.SeedLinkConnection,
 * which no registry serves; only the members the project calls: getSLAddress, getInfoString,
 * getState().expect_info and requestInfo (SeedLinkManager), and the connection steps the project's
 * SeedLinkClient uses. It follows the public SeedLink 3 protocol over a plain socket.
 */
package nl.knmi.orfeus.seedlink.client;

import edu.sc.seis.seisFile.mseed.DataRecord;
import nl.knmi.orfeus.seedlink.SLPacket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A SeedLink client connection in multi-station mode.
 *
 * Steps: connect() sends HELLO (two lines answered), then for each stream STATION sta [net],
 * SELECT pattern for each selector, DATA or TIME begin [end] (each answered OK or ERROR), then END.
 * collect() then returns the packets: "SL" + 6 hex digits + 512-byte record for data,
 * "SLINFO *" / "SLINFO  " + 512-byte record for INFO answers (their XML text is gathered in
 * getInfoString()), and null when the server ends the stream with END (time window complete).
 * requestInfo(level) sends INFO level during the stream. When nothing arrives for the keep-alive
 * interval an INFO ID is sent, answered packets of which are not handed out; with nothing at all
 * for the network time-out the connection fails.
 */
public class SeedLinkConnection {

    /** State of the connection that its users look at. */
    public static class SLState {
        /** an INFO request made through requestInfo has not been fully answered yet */
        public boolean expect_info = false;
        /** HELLO ... END done, packets are streaming */
        public boolean streaming = false;
    }

    protected static class Stream {
        String net, sta;
        List<String> selectors = new ArrayList<String>();
    }

    protected final String sladdr;
    protected final String host;
    protected final int port;
    protected final List<Stream> streams = new ArrayList<Stream>();
    protected String beginTime = null;
    protected String endTime = null;
    protected int keepAliveSeconds = 20;
    protected int netTimeoutSeconds = 120;
    protected int connectTimeoutSeconds = 10;

    protected Socket socket;
    protected InputStream in;
    protected OutputStream out;
    protected final Object writeLock = new Object();
    protected String[] hello = new String[0];
    protected final SLState state = new SLState();
    protected volatile boolean closed = false;
    protected long lastReceiveTime;
    protected boolean keepAlivePending = false;

    /** one entry per INFO request not yet fully answered: true when sent as keep-alive */
    protected final Deque<Boolean> pendingInfo = new ArrayDeque<Boolean>();
    protected ByteArrayOutputStream infoBuffer = new ByteArrayOutputStream();
    protected boolean infoComplete = true;
    protected String infoString = "";

    /** sladdr is "host:port" (port 18000 if left out). */
    public SeedLinkConnection(String sladdr) {
        this.sladdr = sladdr.trim();
        int colon = this.sladdr.lastIndexOf(':');
        if (colon < 0) {
            host = this.sladdr;
            port = 18000;
        }
        else {
            host = colon == 0 ? "localhost" : this.sladdr.substring(0, colon);
            port = Integer.parseInt(this.sladdr.substring(colon + 1).trim());
        }
    }

    public String getSLAddress() {
        return sladdr;
    }

    /**
     * Adds a station to ask for; net may be empty; selectors are SeedLink SELECT patterns
     * ("LLCCC", "CCC", "LLCCC.T", "?" wildcards), none for all the station's streams.
     */
    public void addStream(String net, String sta, List<String> selectors) {
        Stream s = new Stream();
        s.net = net == null ? "" : net.trim();
        s.sta = sta.trim();
        if (selectors != null) {
            s.selectors.addAll(selectors);
        }
        streams.add(s);
    }

    /** Begin time "YYYY,MM,DD,hh,mm,ss" (null: from now on, DATA); */
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /** End time "YYYY,MM,DD,hh,mm,ss" (null: no end); used only with a begin time. */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setKeepAlive(int seconds) {
        keepAliveSeconds = Math.max(1, seconds);
    }

    public void setNetTimeout(int seconds) {
        netTimeoutSeconds = Math.max(1, seconds);
    }

    public SLState getState() {
        return state;
    }

    /** The two lines answered to HELLO. */
    public String[] getServerHello() {
        return hello.clone();
    }

    /** The text (XML) of the last complete INFO answer, or the part received so far. */
    public String getInfoString() {
        synchronized (pendingInfo) {
            return infoComplete ? infoString : new String(infoBuffer.toByteArray(), StandardCharsets.US_ASCII);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return !closed && s != null && s.isConnected() && !s.isClosed() && state.streaming;
    }

    /**
     * Opens the connection and negotiates the streams; returns when the server streams.
     *
     * @throws IOException when the server cannot be reached, answers unexpectedly or accepts no
     *         station
     */
    public void connect() throws IOException {
        if (streams.isEmpty()) {
            throw new IOException("no stream to ask for");
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), connectTimeoutSeconds * 1000);
        socket.setSoTimeout(netTimeoutSeconds * 1000);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        lastReceiveTime = System.currentTimeMillis();
        if (closed) {
            close();
            throw new IOException("connection closed");
        }

        sendCommand("HELLO");
        hello = new String[] { readLine(), readLine() };

        int accepted = 0;
        StringBuilder refused = new StringBuilder();
        for (Stream s : streams) {
            String answer = command("STATION " + s.sta + (s.net.isEmpty() ? "" : " " + s.net));
            if (!answer.startsWith("OK")) {
                refused.append(" ").append(s.net).append("_").append(s.sta).append(" (").append(answer).append(")");
                continue;
            }
            for (String selector : s.selectors) {
                answer = command("SELECT " + selector);
                if (!answer.startsWith("OK")) {
                    refused.append(" ").append(s.net).append("_").append(s.sta).append(":").append(selector)
                            .append(" (").append(answer).append(")");
                }
            }
            String dataCommand = beginTime == null ? "DATA"
                    : "TIME " + beginTime + (endTime == null ? "" : " " + endTime);
            answer = command(dataCommand);
            if (!answer.startsWith("OK")) {
                refused.append(" ").append(s.net).append("_").append(s.sta).append(" ").append(dataCommand)
                        .append(" (").append(answer).append(")");
                continue;
            }
            accepted++;
        }
        if (refused.length() > 0) {
            System.out.println("WARNING: SeedLink " + sladdr + ": refused by server:" + refused);
        }
        if (accepted == 0) {
            close();
            throw new IOException("no station accepted by server " + sladdr + ":" + refused);
        }
        sendCommand("END");
        socket.setSoTimeout(keepAliveSeconds * 1000);
        state.streaming = true;
    }

    /**
     * Waits for the next packet. Returns null when the server ended the stream with END.
     *
     * @throws IOException when the connection fails, is closed or the server reports an error
     */
    public SLPacket collect() throws IOException {
        while (true) {
            byte[] head = new byte[SLPacket.SLHEADSIZE];
            readFully(head, 0, 3);
            String start = new String(head, 0, 3, StandardCharsets.US_ASCII);
            if (start.equals("END")) {
                state.streaming = false;
                return null;
            }
            if (start.equals("ERR")) {
                throw new IOException("server error: ERR" + readLine());
            }
            readFully(head, 3, SLPacket.SLHEADSIZE - 3);
            if (head[0] != 'S' || head[1] != 'L') {
                throw new IOException("bad SeedLink packet header: " + new String(head, StandardCharsets.US_ASCII));
            }
            byte[] record = new byte[SLPacket.SLRECSIZE];
            readFully(record, 0, record.length);
            SLPacket packet = new SLPacket(head, record);
            if (!packet.isInfo()) {
                return packet;
            }
            if (handleInfo(packet)) {
                return packet;
            }
        }
    }

    /** Gathers INFO text; returns false for packets answering a keep-alive. */
    protected boolean handleInfo(SLPacket packet) {
        synchronized (pendingInfo) {
            if (infoComplete) {
                infoBuffer.reset();
                infoComplete = false;
            }
            try {
                DataRecord dr = packet.getDataRecord();
                byte[] data = dr.getData();
                int n = Math.min(Math.max(0, dr.getHeader().getNumSamples()), data.length);
                while (n > 0 && data[n - 1] == 0) {
                    n--;
                }
                infoBuffer.write(data, 0, n);
            }
            catch (Exception e) {
                System.out.println("WARNING: SeedLink " + sladdr + ": unreadable INFO record: " + e);
            }
            Boolean internal = pendingInfo.peekFirst();
            boolean hidden = internal != null && internal;
            if (!packet.isInfoContinued()) {
                infoString = new String(infoBuffer.toByteArray(), StandardCharsets.US_ASCII);
                infoComplete = true;
                pendingInfo.pollFirst();
                if (hidden) {
                    keepAlivePending = false;
                }
                state.expect_info = pendingInfo.contains(Boolean.FALSE);
            }
            return !hidden;
        }
    }

    /** Asks the server for INFO at a level: ID, CAPABILITIES, STATIONS, STREAMS, GAPS, CONNECTIONS, ALL. */
    public void requestInfo(String level) throws IOException {
        requestInfo(level, false);
    }

    protected void requestInfo(String level, boolean keepAlive) throws IOException {
        synchronized (pendingInfo) {
            pendingInfo.addLast(keepAlive);
            if (!keepAlive) {
                state.expect_info = true;
            }
        }
        sendCommand("INFO " + level);
    }

    /** Ends the connection (BYE, then the socket is closed); a waiting collect() fails. */
    public void close() {
        closed = true;
        state.streaming = false;
        Socket s = socket;
        if (s != null) {
            try {
                synchronized (writeLock) {
                    if (out != null && !s.isClosed()) {
                        out.write("BYE\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                }
            }
            catch (IOException e) {
                // closing anyway
            }
            try {
                s.close();
            }
            catch (IOException e) {
                // closed
            }
        }
    }

    protected String command(String cmd) throws IOException {
        sendCommand(cmd);
        return readLine().trim();
    }

    protected void sendCommand(String cmd) throws IOException {
        if (out == null) {
            throw new IOException("not connected to " + sladdr);
        }
        synchronized (writeLock) {
            out.write((cmd + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    protected String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        byte[] b = new byte[1];
        while (true) {
            readFully(b, 0, 1);
            if (b[0] == '\n') {
                break;
            }
            if (b[0] != '\r') {
                line.append((char) (b[0] & 0xff));
            }
        }
        return line.toString();
    }

    protected void readFully(byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            if (closed) {
                throw new IOException("connection closed");
            }
            int n;
            try {
                n = in.read(buf, off, len);
            }
            catch (SocketTimeoutException e) {
                long silent = System.currentTimeMillis() - lastReceiveTime;
                if (!state.streaming || silent >= netTimeoutSeconds * 1000L) {
                    throw new IOException("no answer from server " + sladdr + " for " + silent / 1000 + " s");
                }
                if (!keepAlivePending) {
                    keepAlivePending = true;
                    requestInfo("ID", true);
                }
                continue;
            }
            if (n < 0) {
                throw new EOFException("connection closed by server " + sladdr);
            }
            lastReceiveTime = System.currentTimeMillis();
            off += n;
            len -= n;
        }
    }

}
