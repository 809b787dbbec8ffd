package standin;

/*
 * STAND-IN: stands in for a SeedLink server (such as rtserve.iris.washington.edu:18000), which
 * cannot be reached from this machine. It is not part of the product; runs and tests point the
 * program's SeedLink monitor at it with a "host:port" setting.
 *
 * It serves, on 127.0.0.1 only, a steady sine for each channel it was started with, made in real
 * time: 512-byte miniSEED records (INTEGER encoding, made with seisFile) whose samples are a
 * function of their time only (amplitude 1000, period 10 s, phase per channel), so a record is
 * sent as soon as its last sample is in the past, and any past window can be served (at most the
 * last 24 hours).
 *
 * SeedLink 3 protocol, multi-station mode, commands ending with CR LF:
 *   HELLO                      two lines: server version, server name
 *   STATION sta [net]          OK, or ERROR if no channel matches ("?" and "*" wildcards)
 *   SELECT [LLCCC[.T]|CCC]     OK (no pattern: all channels); LL "--" is the empty location,
 *                              CCC alone any location; "?" wildcards
 *   DATA [seq [Y,M,D,h,m,s]]   OK; data from that time, else from now on (seq is ignored)
 *   TIME Y,M,D,h,m,s [Y,M,D,h,m,s]  OK; data of that window; when every station asked for has
 *                              reached its end time the server sends "END" and closes
 *   END                        starts the stream: "SL" + 6 hex digits sequence + 512-byte record
 *   INFO level                 (before or during the stream) SLINFO packets: "SLINFO *" more
 *                              follow, "SLINFO  " last; a miniSEED record (station INFO, channel
 *                              INF, ASCII encoding) whose start time is the server time and whose
 *                              data are the XML answer (levels ID, STATIONS, STREAMS, ALL; others
 *                              answer as ID)
 *   BYE                        closes the connection
 *   anything else              ERROR
 *
 *   java standin.SeedLinkServer <port> [NET.STA.LOC.CHA ...] [rate=20]
 * (port 0: any free port, printed at start; default channel XX.SINE.00.HHZ)
 */

import edu.iris.dmc.seedcodec.B1000Types;
import edu.sc.seis.seisFile.mseed.Blockette1000;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class SeedLinkServer {

    static final String VERSION = "SeedLink v3.1 (stand-in) :: SLPROTO:3.1 NSWILDCARD";
    static final String NAME = "Stand-in SeedLink server";
    static final double AMPLITUDE = 1000.0;
    static final double PERIOD_SEC = 10.0;
    static final long MAX_BACK_MS = 24L * 3600L * 1000L;
    static final DateTimeFormatter INFO_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSSS");

    /** A served channel. */
    static class Channel {
        final String net, sta, loc, cha;
        final int index;

        Channel(String code, int index) {
            String[] f = code.split("\\.", -1);
            if (f.length != 4 || f[0].isEmpty() || f[1].isEmpty() || f[3].length() != 3) {
                throw new IllegalArgumentException("channel must be NET.STA.LOC.CHA: " + code);
            }
            net = f[0];
            sta = f[1];
            loc = f[2];
            cha = f[3];
            this.index = index;
        }

        public String toString() {
            return net + "." + sta + "." + loc + "." + cha;
        }
    }

    private final int requestedPort;
    private final List<Channel> channels = new ArrayList<Channel>();
    private final double sampleRate;
    private final int samplesPerRecord;
    private final long startedMillis = System.currentTimeMillis();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Set<Connection> connections = Collections.synchronizedSet(new HashSet<Connection>());
    private volatile boolean stopped = false;

    /** channels "NET.STA.LOC.CHA" (null or empty: XX.SINE.00.HHZ); port 0 takes any free port. */
    public SeedLinkServer(int port, String[] channels, double sampleRate) {
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("sample rate must be positive: " + sampleRate);
        }
        this.requestedPort = port;
        String[] codes = channels == null || channels.length == 0 ? new String[] { "XX.SINE.00.HHZ" } : channels;
        for (String code : codes) {
            this.channels.add(new Channel(code.trim(), this.channels.size()));
        }
        this.sampleRate = sampleRate;
        // 112 four-byte samples fill a 512-byte record; records of about 2 s when the rate allows
        this.samplesPerRecord = (int) Math.max(1, Math.min(112, Math.round(sampleRate * 2.0)));
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        acceptThread = new Thread(this::acceptLoop, "SeedLinkServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The port listened on (the one chosen when started with 0). */
    public int getPort() {
        return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
    }

    /** Stops listening and closes every client connection. */
    public synchronized void stop() {
        stopped = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        }
        catch (IOException e) {
            // closed
        }
        Connection[] open;
        synchronized (connections) {
            open = connections.toArray(new Connection[0]);
        }
        for (Connection c : open) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c::readCommands, "SeedLinkServer-client");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e) {
                if (!stopped) {
                    System.err.println("SeedLinkServer: accept: " + e);
                }
                return;
            }
        }
    }

    // ---- data ----

    /** Sample value at a sample index counted from 1970-01-01. */
    int sample(Channel ch, long index) {
        long perPeriod = Math.max(1, Math.round(sampleRate * PERIOD_SEC));
        double phase = 2.0 * Math.PI * (index % perPeriod) / perPeriod + ch.index * Math.PI / 3.0;
        return (int) Math.round(AMPLITUDE * Math.sin(phase));
    }

    /** epoch milliseconds of a sample index */
    double sampleMillis(long index) {
        return index * 1000.0 / sampleRate;
    }

    static Btime btime(double epochMillis) {
        long tenthMillis = Math.round(epochMillis * 10.0);
        ZonedDateTime t = Instant.ofEpochMilli(Math.floorDiv(tenthMillis, 10L)).atZone(ZoneOffset.UTC);
        return new Btime(t.getYear(), t.getDayOfYear(), t.getHour(), t.getMinute(), t.getSecond(),
                (int) Math.floorMod(tenthMillis, 10000L));
    }

    /** The 512-byte record number k of a channel (samples k*n ... k*n+n-1). */
    byte[] dataRecord(Channel ch, long k) throws Exception {
        int n = samplesPerRecord;
        DataHeader header = new DataHeader((int) (k % 1000000), 'D', false);
        header.setNetworkCode(ch.net);
        header.setStationIdentifier(ch.sta);
        header.setLocationIdentifier(ch.loc);
        header.setChannelIdentifier(ch.cha);
        header.setStartBtime(btime(sampleMillis(k * n)));
        header.setNumSamples((short) n);
        header.setSampleRate(sampleRate);
        DataRecord record = new DataRecord(header);
        record.addBlockette(blockette1000(B1000Types.INTEGER));
        ByteBuffer data = ByteBuffer.allocate(4 * n);
        for (int i = 0; i < n; i++) {
            data.putInt(sample(ch, k * n + i));
        }
        record.setData(data.array());
        return toBytes(record);
    }

    static Blockette1000 blockette1000(int encoding) {
        Blockette1000 b1000 = new Blockette1000();
        b1000.setEncodingFormat((byte) encoding);
        b1000.setWordOrder(Blockette1000.SEED_BIG_ENDIAN);
        b1000.setDataRecordLength((byte) 9);
        return b1000;
    }

    static byte[] toBytes(DataRecord record) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.write(new DataOutputStream(bytes));
        return Arrays.copyOf(bytes.toByteArray(), 512);
    }

    /** INFO records holding the XML answer, 448 characters each, start time now. */
    List<byte[]> infoRecords(String level) throws Exception {
        byte[] xml = infoXml(level.toUpperCase(Locale.ROOT)).getBytes(StandardCharsets.US_ASCII);
        List<byte[]> records = new ArrayList<byte[]>();
        int chunk = 448;
        for (int off = 0; off < xml.length || records.isEmpty(); off += chunk) {
            int len = Math.min(chunk, xml.length - off);
            DataHeader header = new DataHeader(records.size() + 1, 'D', false);
            header.setNetworkCode("SL");
            header.setStationIdentifier("INFO");
            header.setLocationIdentifier("");
            header.setChannelIdentifier("INF");
            header.setStartBtime(btime(System.currentTimeMillis()));
            header.setNumSamples((short) len);
            header.setSampleRateFactor((short) 0);
            header.setSampleRateMultiplier((short) 0);
            DataRecord record = new DataRecord(header);
            record.addBlockette(blockette1000(B1000Types.ASCII));
            record.setData(Arrays.copyOfRange(xml, off, off + len));
            records.add(toBytes(record));
        }
        return records;
    }

    String infoXml(String level) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<seedlink software=\"" + VERSION.split(" :: ")[0]
                + "\" organization=\"" + NAME + "\" started=\""
                + INFO_TIME.format(Instant.ofEpochMilli(startedMillis).atZone(ZoneOffset.UTC)) + "\"");
        boolean streams = level.equals("STREAMS") || level.equals("ALL");
        if (!streams && !level.equals("STATIONS")) {
            return x.append("/>\n").toString();
        }
        x.append(">\n");
        Map<String, List<Channel>> stations = new LinkedHashMap<String, List<Channel>>();
        for (Channel ch : channels) {
            stations.computeIfAbsent(ch.net + " " + ch.sta, s -> new ArrayList<Channel>()).add(ch);
        }
        String now = INFO_TIME.format(Instant.now().atZone(ZoneOffset.UTC));
        for (List<Channel> list : stations.values()) {
            Channel first = list.get(0);
            x.append("<station name=\"").append(first.sta).append("\" network=\"").append(first.net)
                    .append("\" description=\"stand-in sine\" begin_seq=\"000000\" end_seq=\"FFFFFF\"");
            if (!streams) {
                x.append("/>\n");
                continue;
            }
            x.append(">\n");
            for (Channel ch : list) {
                x.append("<stream location=\"").append(ch.loc).append("\" seedname=\"").append(ch.cha)
                        .append("\" type=\"D\" begin_time=\"")
                        .append(INFO_TIME.format(Instant.ofEpochMilli(startedMillis - MAX_BACK_MS).atZone(ZoneOffset.UTC)))
                        .append("\" end_time=\"").append(now).append("\"/>\n");
            }
            x.append("</station>\n");
        }
        return x.append("</seedlink>\n").toString();
    }

    // ---- matching ----

    static boolean codeMatches(String pattern, String code) {
        String regex = pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*");
        return code.matches(regex);
    }

    /** SELECT pattern LLCCC[.T] or CCC[.T]: LL "--" empty location; CCC alone any location. */
    static boolean selectorMatches(String selector, Channel ch) {
        String s = selector;
        int dot = s.indexOf('.');
        if (dot >= 0) {
            String type = s.substring(dot + 1);
            s = s.substring(0, dot);
            if (!type.isEmpty() && !codeMatches(type, "D")) {
                return false;
            }
        }
        if (s.length() <= 3) {
            return codeMatches(s, ch.cha);
        }
        String locPattern = s.substring(0, s.length() - 3);
        boolean locOk = locPattern.equals("--") ? ch.loc.isEmpty()
                : codeMatches(locPattern, ch.loc.isEmpty() ? "  " : ch.loc);
        return locOk && codeMatches(s.substring(s.length() - 3), ch.cha);
    }

    static Long parseTime(String s) {
        try {
            String[] f = s.split(",");
            if (f.length < 3) {
                return null;
            }
            int[] v = new int[6];
            for (int i = 0; i < 6 && i < f.length; i++) {
                v[i] = Integer.parseInt(f[i].trim());
            }
            return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    // ---- one client ----

    /** What one STATION asked for. */
    static class Request {
        String net, sta;
        List<String> selectors = new ArrayList<String>();
        Long startMillis;   // null: from now on
        Long endMillis;     // null: no end
    }

    /** A channel being sent to a client: the next record number and the end. */
    static class Cursor {
        Channel channel;
        long nextRecord;
        Long endMillis;
    }

    class Connection {
        final Socket socket;
        final OutputStream out;
        final List<Request> requests = new ArrayList<Request>();
        Request current;
        volatile boolean streaming = false;
        volatile boolean closed = false;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        void close() {
            closed = true;
            connections.remove(this);
            try {
                socket.close();
            }
            catch (IOException e) {
                // closed
            }
        }

        synchronized void send(byte[]... parts) throws IOException {
            for (byte[] p : parts) {
                out.write(p);
            }
            out.flush();
        }

        void sendLine(String line) throws IOException {
            send((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }

        void readCommands() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                String line;
                while (!closed && (line = in.readLine()) != null) {
                    command(line.trim());
                }
            }
            catch (IOException e) {
                // client gone or server stopped
            }
            close();
        }

        void command(String line) throws IOException {
            if (line.isEmpty()) {
                return;
            }
            String[] w = line.split("\\s+");
            String cmd = w[0].toUpperCase(Locale.ROOT);
            if (cmd.equals("BYE")) {
                close();
            }
            else if (cmd.equals("INFO") && w.length > 1) {
                List<byte[]> records;
                try {
                    records = infoRecords(w[1]);
                }
                catch (Exception e) {
                    throw new IOException(e);
                }
                for (int i = 0; i < records.size(); i++) {
                    String head = i < records.size() - 1 ? "SLINFO *" : "SLINFO  ";
                    send(head.getBytes(StandardCharsets.US_ASCII), records.get(i));
                }
            }
            else if (streaming) {
                // only INFO and BYE during the stream
            }
            else if (cmd.equals("HELLO")) {
                sendLine(VERSION);
                sendLine(NAME);
            }
            else if (cmd.equals("STATION") && w.length > 1) {
                Request r = new Request();
                r.sta = w[1];
                r.net = w.length > 2 ? w[2] : "*";
                boolean any = false;
                for (Channel ch : channels) {
                    any |= codeMatches(r.net, ch.net) && codeMatches(r.sta, ch.sta);
                }
                current = any ? r : null;
                sendLine(any ? "OK" : "ERROR");
            }
            else if (cmd.equals("SELECT") && current != null) {
                if (w.length == 1) {
                    current.selectors.clear();
                }
                else if (w[1].matches("[A-Za-z0-9?*\\-]{1,5}(\\.[A-Za-z?]?)?")) {
                    current.selectors.add(w[1]);
                }
                else {
                    sendLine("ERROR");
                    return;
                }
                sendLine("OK");
            }
            else if ((cmd.equals("DATA") || cmd.equals("TIME")) && current != null) {
                Long start = null, end = null;
                if (cmd.equals("TIME")) {
                    start = w.length > 1 ? parseTime(w[1]) : null;
                    end = w.length > 2 ? parseTime(w[2]) : null;
                    if (start == null || (w.length > 2 && end == null)) {
                        sendLine("ERROR");
                        return;
                    }
                }
                else if (w.length > 2) {
                    start = parseTime(w[2]);
                }
                current.startMillis = start;
                current.endMillis = end;
                requests.add(current);
                current = null;
                sendLine("OK");
            }
            else if (cmd.equals("END") && !requests.isEmpty()) {
                streaming = true;
                Thread t = new Thread(this::stream, "SeedLinkServer-stream");
                t.setDaemon(true);
                t.start();
            }
            else {
                // FETCH and CAT fall through to ERROR here, though SeedLink servers accept them.
                // SELECT, DATA and TIME without a STATION first also get ERROR, since a connection
                // cannot use uni-station mode here.
                sendLine("ERROR");
            }
        }

        void stream() {
            long now = System.currentTimeMillis();
            List<Cursor> cursors = new ArrayList<Cursor>();
            for (Request r : requests) {
                for (Channel ch : channels) {
                    boolean selected = r.selectors.isEmpty();
                    for (String sel : r.selectors) {
                        selected |= selectorMatches(sel, ch);
                    }
                    if (!codeMatches(r.net, ch.net) || !codeMatches(r.sta, ch.sta) || !selected) {
                        continue;
                    }
                    Cursor c = new Cursor();
                    c.channel = ch;
                    long from = r.startMillis == null ? now : Math.max(r.startMillis, now - MAX_BACK_MS);
                    c.nextRecord = Math.floorDiv((long) Math.floor(from * sampleRate / 1000.0), (long) samplesPerRecord);
                    c.endMillis = r.endMillis;
                    cursors.add(c);
                }
            }
            try {
                while (!closed) {
                    now = System.currentTimeMillis();
                    boolean allDone = true;
                    double nextDue = Double.MAX_VALUE;
                    for (Cursor c : cursors) {
                        while (!closed && !done(c) && sampleMillis((c.nextRecord + 1) * samplesPerRecord) <= now) {
                            long seq = (c.nextRecord * channels.size() + c.channel.index) & 0xFFFFFFL;
                            send(String.format("SL%06X", seq).getBytes(StandardCharsets.US_ASCII),
                                    dataRecord(c.channel, c.nextRecord));
                            c.nextRecord++;
                        }
                        if (!done(c)) {
                            allDone = false;
                            nextDue = Math.min(nextDue, sampleMillis((c.nextRecord + 1) * samplesPerRecord));
                        }
                    }
                    if (allDone) {
                        send("END".getBytes(StandardCharsets.US_ASCII));
                        break;
                    }
                    long wait = (long) Math.ceil(nextDue - System.currentTimeMillis());
                    Thread.sleep(Math.max(5L, Math.min(200L, wait)));
                }
            }
            catch (Exception e) {
                // client gone or server stopped
            }
            close();
        }

        boolean done(Cursor c) {
            return c.endMillis != null && sampleMillis(c.nextRecord * samplesPerRecord) >= c.endMillis;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java standin.SeedLinkServer <port> [NET.STA.LOC.CHA ...] [rate=20]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        double rate = 20.0;
        List<String> codes = new ArrayList<String>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("rate=")) {
                rate = Double.parseDouble(args[i].substring(5));
            }
            else {
                codes.add(args[i]);
            }
        }
        SeedLinkServer server = new SeedLinkServer(port, codes.toArray(new String[0]), rate);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("SeedLink stand-in listening on 127.0.0.1:" + server.getPort() + ", channels " + server.channels
                + ", " + rate + " samples/s");
        Thread.currentThread().join();
    }

}
