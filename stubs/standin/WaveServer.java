/*
 * STAND-IN: it stands in for an Earthworm wave server (wave_serverV), which this machine cannot
 * reach. It is not part of the product; runs and tests point the program's wave server monitors
 * (WaveserverManagerSCN / WaveserverManagerSCNL) at it with a "127.0.0.1:port" server parameter.
 *
 * On 127.0.0.1 and the given port it keeps one tank per channel: for each channel it was started
 * with, a steady sine (amplitude AMPLITUDE counts, period PERIOD s, sample value
 * sineValue(sample time)) in trace packets of about one second, growing in real time from the
 * moment start() is called; a test may also put its own packets in a tank with addPacket(). A tank
 * keeps the last TANK_SECONDS seconds. It answers the requests of the public wave server protocol
 * (times are decimal epoch seconds, pin 0, datatype "s4"):
 *   MENU: reqid [SCNL]                 reqid  pin S C N [L] tankstart tankend s4  pin ...
 *   GETSCNLRAW: reqid S C N L t1 t2    reqid pin S C N L F s4 t1' t2' nbytes\n + TRACEBUF2 packets
 *   GETSCNRAW: reqid S C N t1 t2       reqid pin S C N F s4 t1' t2' nbytes\n + TRACEBUF packets
 *   GETSCNL: reqid S C N L t1 t2 fill  reqid pin S C N L F s4 starttime samprate v v v ...
 *   GETSCN: reqid S C N t1 t2 fill     reqid pin S C N F s4 starttime samprate v v v ...
 * The raw replies hold the whole packets that overlap t1..t2; the ASCII replies the samples
 * between t1 and t2, gaps filled with fill. Without data the flag is FL (t2 before the tank; the
 * tank start follows), FR (t1 after the tank; the tank end follows), FG (in a gap, or empty tank)
 * or FN (no such channel). An SCN request takes the first tank with that S C N.
 *
 *   java standin.WaveServer <port> [S.C.N.L ...] [rate=20]      (default channel SINE.HHZ.XX.00)
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WaveServer {

    public static final double TANK_SECONDS = 600.0;
    public static final double AMPLITUDE = 1000.0;
    public static final double PERIOD = 2.0;
    public static final String DEFAULT_CHANNEL = "SINE.HHZ.XX.00";

    /** the sine sample value at an epoch time, in counts */
    public static int sineValue(double epochSeconds) {
        double phase = (epochSeconds % PERIOD) / PERIOD;
        return (int) Math.round(AMPLITUDE * Math.sin(2.0 * Math.PI * phase));
    }

    private static class Packet {
        final double start, rate;
        final int[] samples;

        Packet(double start, double rate, int[] samples) {
            this.start = start;
            this.rate = rate;
            this.samples = samples;
        }

        double end() {
            return start + (samples.length - 1) / rate;
        }
    }

    private static class Tank {
        final String s, c, n, l;
        final boolean sine;
        final double rate;
        long nextSample = -1; // sine tanks: index (time * rate) of the next sample to make; -1 before start()
        final TreeMap<Double, Packet> packets = new TreeMap<>();

        Tank(String s, String c, String n, String l, boolean sine, double rate) {
            this.s = s;
            this.c = c;
            this.n = n;
            this.l = l.isEmpty() ? "--" : l;
            this.sine = sine;
            this.rate = rate;
        }

        /** makes the sine packets complete by now, and keeps the last TANK_SECONDS */
        void update(double now) {
            if (sine && nextSample >= 0) {
                int per = (int) Math.max(1, Math.round(rate));
                long oldest = (long) Math.floor((now - TANK_SECONDS) * rate / per) * per;
                nextSample = Math.max(nextSample, oldest);
                while ((nextSample + per - 1) / rate <= now) {
                    int[] v = new int[per];
                    for (int i = 0; i < per; i++) v[i] = sineValue((nextSample + i) / rate);
                    packets.put(nextSample / rate, new Packet(nextSample / rate, rate, v));
                    nextSample += per;
                }
            }
            if (!packets.isEmpty()) {
                double newest = packets.lastEntry().getValue().end();
                while (packets.firstEntry().getValue().end() < newest - TANK_SECONDS) packets.pollFirstEntry();
            }
        }

        double start() {
            return packets.firstEntry().getValue().start;
        }

        double end() {
            double e = -Double.MAX_VALUE;
            for (Packet p : packets.values()) e = Math.max(e, p.end());
            return e;
        }

        List<Packet> overlapping(double t1, double t2) {
            List<Packet> list = new ArrayList<>();
            for (Packet p : packets.values()) if (p.end() >= t1 && p.start <= t2) list.add(p);
            return list;
        }
    }

    private final int requestedPort;
    private final double sampleRate;
    private final List<Tank> tanks = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private volatile boolean running;

    /**
     * @param port       0 takes any free port
     * @param channels   "S.C.N.L" (or "S.C.N") of the sine tanks; null: DEFAULT_CHANNEL
     * @param sampleRate samples per second of the sine tanks
     */
    public WaveServer(int port, String[] channels, double sampleRate) {
        this.requestedPort = port;
        this.sampleRate = sampleRate;
        for (String ch : channels == null ? new String[] { DEFAULT_CHANNEL } : channels) {
            String[] c = ch.split("\\.", -1);
            if (c.length < 3 || c.length > 4) throw new IllegalArgumentException("channel is not S.C.N.L: " + ch);
            tanks.add(new Tank(c[0], c[1], c[2], c.length > 3 ? c[3] : "--", true, sampleRate));
        }
    }

    /** puts a trace packet (made by a test) in the tank of its channel, made if missing */
    public synchronized void addPacket(String s, String c, String n, String l, double startTime, double rate, int[] samples) {
        Tank tank = find(s, c, n, l == null || l.isEmpty() ? "--" : l);
        if (tank == null) {
            tank = new Tank(s, c, n, l == null ? "" : l, false, rate);
            tanks.add(tank);
        }
        tank.packets.put(startTime, new Packet(startTime, rate, samples.clone()));
        tank.update(System.currentTimeMillis() / 1000.0);
    }

    public synchronized void start() throws IOException {
        double now = System.currentTimeMillis() / 1000.0;
        for (Tank t : tanks) {
            if (t.sine) {
                int per = (int) Math.max(1, Math.round(t.rate));
                t.nextSample = (long) Math.ceil(now * t.rate / per) * per;
            }
        }
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "WaveServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
    }

    /** stops listening and closes every connection */
    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        clients.clear();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "WaveServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) System.err.println("WaveServer: accept: " + e.getMessage());
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b != '\n') {
                    if (line.size() < 10000) line.write(b);
                    continue;
                }
                byte[] reply = answer(line.toString(StandardCharsets.ISO_8859_1).trim());
                line.reset();
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client gone or server stopped
        } finally {
            clients.remove(socket);
        }
    }

    private Tank find(String s, String c, String n, String l) {
        for (Tank t : tanks) {
            if (t.s.equalsIgnoreCase(s) && t.c.equalsIgnoreCase(c) && t.n.equalsIgnoreCase(n)
                    && (l == null || t.l.equalsIgnoreCase(l.isEmpty() ? "--" : l))) return t;
        }
        return null;
    }

    private static String time(double t) {
        return String.format(Locale.US, "%.6f", t);
    }

    /** the reply to one request line, or null for a request this server does not know */
    synchronized byte[] answer(String request) {
        String[] tok = request.split("\\s+");
        if (tok.length < 2) return null;
        String cmd = tok[0].toUpperCase();
        String reqid = tok[1];
        double now = System.currentTimeMillis() / 1000.0;
        for (Tank t : tanks) t.update(now);
        if (cmd.equals("MENU:")) {
            boolean scnl = tok.length > 2 && tok[2].equalsIgnoreCase("SCNL");
            StringBuilder sb = new StringBuilder(reqid);
            for (Tank t : tanks) {
                if (t.packets.isEmpty()) continue;
                sb.append("  0 ").append(t.s).append(' ').append(t.c).append(' ').append(t.n).append(' ');
                if (scnl) sb.append(t.l).append(' ');
                sb.append(time(t.start())).append(' ').append(time(t.end())).append(" s4");
            }
            return sb.append('\n').toString().getBytes(StandardCharsets.ISO_8859_1);
        }
        boolean scnl = cmd.equals("GETSCNLRAW:") || cmd.equals("GETSCNL:");
        boolean raw = cmd.equals("GETSCNLRAW:") || cmd.equals("GETSCNRAW:");
        if (!scnl && !cmd.equals("GETSCNRAW:") && !cmd.equals("GETSCN:")) return null;
        int nc = scnl ? 4 : 3;
        if (tok.length < 2 + nc + 2 + (raw ? 0 : 1)) return null;
        String codes = String.join(" ", java.util.Arrays.copyOfRange(tok, 2, 2 + nc));
        double t1, t2;
        try {
            t1 = Double.parseDouble(tok[2 + nc]);
            t2 = Double.parseDouble(tok[3 + nc]);
        } catch (NumberFormatException e) {
            return (reqid + " 0 " + codes + " FB\n").getBytes(StandardCharsets.ISO_8859_1);
        }
        String fill = raw ? null : tok[4 + nc];
        Tank tank = find(tok[2], tok[3], tok[4], scnl ? tok[5] : null);
        String head = reqid + " 0 " + codes + " ";
        if (tank == null) return (head + "FN\n").getBytes(StandardCharsets.ISO_8859_1);
        List<Packet> list = tank.overlapping(t1, t2);
        if (list.isEmpty()) {
            String rate = raw ? "" : " " + tank.rate;
            String r = tank.packets.isEmpty() ? "FG s4" : t2 < tank.start() ? "FL s4 " + time(tank.start()) + rate
                    : t1 > tank.end() ? "FR s4 " + time(tank.end()) + rate : "FG s4";
            return (head + r + "\n").getBytes(StandardCharsets.ISO_8859_1);
        }
        if (raw) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            double end = -Double.MAX_VALUE;
            for (Packet p : list) {
                data.writeBytes(traceBuf(tank, p, scnl));
                end = Math.max(end, p.end());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.writeBytes((head + "F s4 " + time(list.get(0).start) + " " + time(end) + " " + data.size() + "\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            reply.writeBytes(data.toByteArray());
            return reply.toByteArray();
        }
        // ASCII: the samples between t1 and t2 on the grid of the first one, gaps filled
        double eps = 1e-4 / tank.rate;
        double first = Double.NaN;
        TreeMap<Long, Integer> values = new TreeMap<>();
        for (Packet p : list) {
            for (int j = 0; j < p.samples.length; j++) {
                double t = p.start + j / p.rate;
                if (t < t1 - eps || t > t2 + eps) continue;
                if (Double.isNaN(first)) first = t;
                values.put(Math.round((t - first) * tank.rate), p.samples[j]);
            }
        }
        if (values.isEmpty()) return (head + "FG s4\n").getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(head).append("F s4 ").append(time(first)).append(' ').append(tank.rate);
        long last = values.lastKey();
        for (long k = 0; k <= last; k++) {
            Integer v = values.get(k);
            sb.append(' ').append(v == null ? fill : v.toString());
        }
        return sb.append('\n').toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** a packet as TRACEBUF2 (scnl) or TRACEBUF, big-endian "s4" */
    private static byte[] traceBuf(Tank tank, Packet p, boolean scnl) {
        ByteBuffer bb = ByteBuffer.allocate(64 + 4 * p.samples.length);
        // The pin number is always written as 0 here, whereas a real wave server passes on the pin
        // number stored in each packet it saved.
        bb.putInt(0).putInt(p.samples.length).putDouble(p.start).putDouble(p.end()).putDouble(p.rate);
        put(bb, tank.s, 7);
        put(bb, tank.n, 9);
        if (scnl) {
            put(bb, tank.c, 4);
            put(bb, tank.l, 3);
            bb.put((byte) '2').put((byte) '0');
        } else {
            put(bb, tank.c, 9);
        }
        put(bb, "s4", 3);
        // This stub always writes the quality field as two NUL bytes, whereas a real wave server
        // returns the quality bytes stored with each packet.
        put(bb, "", 2); // quality
        put(bb, "", 2); // pad
        for (int v : p.samples) bb.putInt(v);
        return bb.array();
    }

    /** a NUL-padded text field */
    private static void put(ByteBuffer bb, String s, int len) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < len; i++) bb.put(i < b.length && i < len - 1 ? b[i] : 0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java standin.WaveServer <port> [S.C.N.L ...] [rate=20]");
            System.exit(1);
        }
        int port = Integer.parseInt(args[0]);
        double rate = 20.0;
        List<String> channels = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("rate=")) rate = Double.parseDouble(args[i].substring(5));
            else channels.add(args[i]);
        }
        WaveServer server = new WaveServer(port, channels.isEmpty() ? null : channels.toArray(new String[0]), rate);
        server.start();
        System.out.println("WaveServer: Earthworm wave server stand-in on 127.0.0.1:" + server.getPort() + ", channels "
                + (channels.isEmpty() ? DEFAULT_CHANNEL : String.join(" ", channels)) + ", " + rate + " samples/s");
        Thread.currentThread().join();
    }
}
