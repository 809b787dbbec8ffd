/*
 * Answers FDSN event, station and dataselect queries over HTTP on the loopback address from local
 * QuakeML, StationXML and miniSEED files, which are read again for every request. handle splits
 * the path and merges URL and POST parameters, then calls event, station or dataselect. A null
 * result from those becomes 204, or 404 with nodata=404; a BadRequest becomes 400 and any other
 * exception 500. Each of the three services cuts the parsed document or the record list down to
 * what matches and sends what is left.
 */
package standin;

/*
 * STAND-IN: a small FDSN web service for this machine, which cannot reach the real FDSN data
 * centres (service.iris.edu, geofon, ...). It is not part of the product; runs and tests point the
 * program's FDSN queries at it through a host/port setting.
 *
 * It serves, on 127.0.0.1 only, the three FDSN services from the files it was started with:
 *   /fdsnws/event/1/query       QuakeML file, its <event>s filtered by time, magnitude, area, depth, eventid
 *   /fdsnws/station/1/query     StationXML file, Network/Station/Channel filtered by codes and dates, trimmed to level
 *   /fdsnws/dataselect/1/query  miniSEED files, the original records matching codes and time window (GET or POST)
 *   /fdsnws/<service>/1/version "1.0.0"
 * Nothing matching: 204 (or 404 with nodata=404). Bad parameter value: 400, plain text.
 * Unknown path, or a service whose file was not given: 404, plain text.
 * Files are read again on every request, so a test may write them after start().
 *
 *   java standin.FdsnWebService <port> [event=FILE.xml] [station=FILE.xml] [dataselect=FILE.mseed ...]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FdsnWebService {

    private final int requestedPort;
    private final File quakemlFile, stationXmlFile;
    private final File[] miniSeedFiles;
    private HttpServer server;
    private ExecutorService executor;

    /** Any file may be null (that service then answers 404); port 0 takes any free port. */
    public FdsnWebService(int port, File quakemlFile, File stationXmlFile, File[] miniSeedFiles) {
        this.requestedPort = port;
        this.quakemlFile = quakemlFile;
        this.stationXmlFile = stationXmlFile;
        this.miniSeedFiles = miniSeedFiles == null || miniSeedFiles.length == 0 ? null : miniSeedFiles.clone();
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fdsnws-standin"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The port bound (the free port chosen when 0 was asked), or the port asked before start(). */
    public synchronized int getPort() { return server != null ? server.getAddress().getPort() : requestedPort; }

    /** e.g. "http://127.0.0.1:8080/fdsnws/" */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/fdsnws/"; }

    /** A bad request: answered with 400 and the message. */
    static class BadRequest extends Exception { BadRequest(String m) { super(m); } }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String[] p = path.split("/"); // "", "fdsnws", service, "1", "query"
            if (p.length != 5 || !p[1].equals("fdsnws") || !p[3].equals("1")
                    || !Arrays.asList("event", "station", "dataselect").contains(p[2])) {
                send(ex, 404, "text/plain", text("Not found: " + path)); return;
            }
            String svc = p[2];
            File file = svc.equals("event") ? quakemlFile : svc.equals("station") ? stationXmlFile
                    : (miniSeedFiles == null ? null : miniSeedFiles[0]);
            if (file == null) { send(ex, 404, "text/plain", text("This stand-in was started without a file for the " + svc + " service")); return; }
            // The version answer is always the fixed string 1.0.0, whereas a real FDSN service
            // reports the version of the specification it implements.
            if (p[4].equals("version")) { send(ex, 200, "text/plain", text("1.0.0")); return; }
            // Any other last path part gets 404 here, including application.wadl, which the FDSN
            // specification requires each service to offer.
            if (!p[4].equals("query")) { send(ex, 404, "text/plain", text("Not found: " + path)); return; }
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            List<String[]> postLines = new ArrayList<>();
            if (ex.getRequestMethod().equals("POST")) { // FDSN POST body: key=value lines, then "N S L C start end" lines
                for (String line : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    if (line.contains("=")) q.put(line.substring(0, line.indexOf('=')).trim().toLowerCase(), line.substring(line.indexOf('=') + 1).trim());
                    else postLines.add(line.split("\\s+"));
                }
            }
            byte[] body; String type;
            if (svc.equals("event")) { body = event(q); type = "text/xml"; }
            else if (svc.equals("station")) {
                boolean text = "text".equalsIgnoreCase(q.getOrDefault("format", "xml"));
                body = station(q, text); type = text ? "text/plain" : "application/xml";
            } else { body = dataselect(q, postLines); type = "application/vnd.fdsn.mseed"; }
            if (body == null) send(ex, "404".equals(q.get("nodata")) ? 404 : 204, "text/plain", new byte[0]);
            else send(ex, 200, type, body);
        } catch (BadRequest e) {
            send(ex, 400, "text/plain", text("Error 400: Bad Request\n" + e.getMessage()));
        } catch (Exception e) {
            send(ex, 500, "text/plain", text("Error 500: " + e));
        }
    }

    private static byte[] text(String s) { return (s + "\n").getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = code == 204 || body.length == 0;
        ex.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
    }

    /** Parameters with names lower-cased and short names mapped to the long ones. */
    static Map<String, String> parseQuery(String raw) {
        // Every parameter is stored, and names that no service method reads are silently ignored.
        // A request with a misspelt or unsupported parameter (orderby, quality, includeallorigins)
        // therefore gets an ordinary answer here, whereas the FDSN specification asks a service to
        // reject unrecognized parameters with 400.
        Map<String, String> alias = Map.ofEntries(Map.entry("start", "starttime"), Map.entry("end", "endtime"),
                Map.entry("minlat", "minlatitude"), Map.entry("maxlat", "maxlatitude"), Map.entry("minlon", "minlongitude"),
                Map.entry("maxlon", "maxlongitude"), Map.entry("minmag", "minmagnitude"), Map.entry("maxmag", "maxmagnitude"),
                Map.entry("net", "network"), Map.entry("sta", "station"), Map.entry("loc", "location"), Map.entry("cha", "channel"));
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8).toLowerCase();
            q.put(alias.getOrDefault(k, k), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- values

    /** ISO time, UTC: yyyy-MM-dd, or yyyy-MM-ddTHH:mm[:ss[.SSS...]] with an optional Z or offset. */
    static Instant parseTime(String s) {
        s = s.trim();
        try { return OffsetDateTime.parse(s).toInstant(); } catch (DateTimeException e) { /* try the next form */ }
        try { return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC); } catch (DateTimeException e) { /* next */ }
        return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
    }

    static Instant time(Map<String, String> q, String name) throws BadRequest {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return null;
        try { return parseTime(v); } catch (DateTimeException e) { throw new BadRequest("Bad " + name + ": " + v); }
    }

    static Double number(Map<String, String> q, String name) throws BadRequest {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return null;
        try { return Double.valueOf(v); } catch (NumberFormatException e) { throw new BadRequest("Bad " + name + ": " + v); }
    }

    /** Comma list of codes with ? and * wildcards ("--" is the empty location) as one regex; null when not given. */
    static Pattern codes(Map<String, String> q, String name) throws BadRequest {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return null;
        StringBuilder re = new StringBuilder();
        for (String c : v.split(",")) {
            c = c.trim();
            if (!c.matches("[A-Za-z0-9?*_-]*")) throw new BadRequest("Bad " + name + ": " + v);
            if (c.equals("--")) c = "";
            if (re.length() > 0) re.append('|');
            re.append(c.replace("?", ".").replace("*", ".*"));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
    }

    static boolean matches(Pattern p, String code) { return p == null || p.matcher(code == null ? "" : code.trim()).matches(); }

    static boolean within(Double min, Double max, Double v) {
        if (min == null && max == null) return true;
        return v != null && (min == null || v >= min) && (max == null || v <= max);
    }

    // ---------------------------------------------------------------- XML helpers

    private static Document parse(File f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f);
    }

    private static byte[] serialize(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /** Child elements with this local name. */
    private static List<Element> children(Node parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName())) list.add((Element) n);
        return list;
    }

    private static Element child(Node parent, String name) { List<Element> l = children(parent, name); return l.isEmpty() ? null : l.get(0); }

    /** Text of a path of child elements, e.g. text(origin, "time", "value"). */
    private static String text(Element e, String... path) {
        for (String n : path) { e = child(e, n); if (e == null) return null; }
        return e.getTextContent().trim();
    }

    private static Double num(String s) { try { return s == null ? null : Double.valueOf(s); } catch (NumberFormatException e) { return null; } }

    /** Removes the element and the indentation before it. */
    private static void remove(Node n) {
        Node prev = n.getPreviousSibling();
        if (prev != null && prev.getNodeType() == Node.TEXT_NODE && prev.getTextContent().isBlank()) prev.getParentNode().removeChild(prev);
        n.getParentNode().removeChild(n);
    }

    /** The element named by the id reference, else the first of its kind. */
    private static Element preferred(Element event, String kind, String idRef) {
        String id = text(event, idRef);
        for (Element e : children(event, kind)) if (id != null && id.equals(e.getAttribute("publicID"))) return e;
        return child(event, kind);
    }

    // ---------------------------------------------------------------- event

    byte[] event(Map<String, String> q) throws Exception {
        Instant start = time(q, "starttime"), end = time(q, "endtime");
        Double minMag = number(q, "minmagnitude"), maxMag = number(q, "maxmagnitude"),
                minLat = number(q, "minlatitude"), maxLat = number(q, "maxlatitude"),
                minLon = number(q, "minlongitude"), maxLon = number(q, "maxlongitude"),
                minDep = number(q, "mindepth"), maxDep = number(q, "maxdepth"),
                limit = number(q, "limit"), offset = number(q, "offset");
        String eventId = q.get("eventid"), magType = q.get("magnitudetype");
        Document doc = parse(quakemlFile);
        List<Element> kept = new ArrayList<>();
        for (Element params : children(doc.getDocumentElement(), "eventParameters")) {
            for (Element ev : children(params, "event")) {
                Element origin = preferred(ev, "origin", "preferredOriginID");
                Element mag = preferred(ev, "magnitude", "preferredMagnitudeID");
                String t = text(origin, "time", "value");
                Instant ot = null;
                try { ot = t == null ? null : parseTime(t); } catch (DateTimeException e) { /* no usable time */ }
                Double depth = num(text(origin, "depth", "value")); // metres in QuakeML, km in the query
                boolean ok = (start == null || (ot != null && !ot.isBefore(start)))
                        && (end == null || (ot != null && !ot.isAfter(end)))
                        && within(minMag, maxMag, num(text(mag, "mag", "value")))
                        && (magType == null || magType.isEmpty() || magType.equalsIgnoreCase(text(mag, "type")))
                        && within(minLat, maxLat, num(text(origin, "latitude", "value")))
                        && within(minLon, maxLon, num(text(origin, "longitude", "value")))
                        && within(minDep, maxDep, depth == null ? null : depth / 1000.0)
                        && (eventId == null || eventId.isEmpty() || idMatches(ev.getAttribute("publicID"), eventId));
                if (ok) kept.add(ev); else remove(ev);
            }
        }
        // Offset and limit are applied to the kept events in the order they stand in the QuakeML
        // file. The FDSN event service instead sorts by origin time, newest first, unless orderby
        // asks otherwise, and orderby is not read here.
        int from = offset == null ? 0 : Math.max(0, offset.intValue() - 1); // offset counts from 1
        for (int i = 0; i < kept.size(); i++)
            if (i < from || (limit != null && i >= from + limit.intValue())) remove(kept.get(i));
        int n = Math.max(0, Math.min(kept.size(), limit == null ? Integer.MAX_VALUE : from + limit.intValue()) - from);
        return n == 0 ? null : serialize(doc);
    }

    /** eventid matches the whole publicID or its last part (after '/', '=' or ':'). */
    static boolean idMatches(String publicId, String ids) {
        for (String id : ids.split(",")) {
            id = id.trim();
            if (publicId.equals(id) || publicId.endsWith("/" + id) || publicId.endsWith("=" + id) || publicId.endsWith(":" + id)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- station

    byte[] station(Map<String, String> q, boolean asText) throws Exception {
        Pattern net = codes(q, "network"), sta = codes(q, "station"), loc = codes(q, "location"), cha = codes(q, "channel");
        Instant[] times = { time(q, "starttime"), time(q, "endtime"), time(q, "startbefore"), time(q, "startafter"),
                time(q, "endbefore"), time(q, "endafter") };
        Double minLat = number(q, "minlatitude"), maxLat = number(q, "maxlatitude"),
                minLon = number(q, "minlongitude"), maxLon = number(q, "maxlongitude");
        String level = q.getOrDefault("level", "station").toLowerCase();
        List<String> levels = Arrays.asList("network", "station", "channel", "response");
        int lv = levels.indexOf(level);
        if (lv < 0) throw new BadRequest("Bad level: " + level);
        String format = q.getOrDefault("format", "xml");
        if (!format.equalsIgnoreCase("xml") && !format.equalsIgnoreCase("text")) throw new BadRequest("Bad format: " + format);
        Document doc = parse(stationXmlFile);
        boolean staAsked = sta != null || loc != null || cha != null, chaAsked = loc != null || cha != null;
        int networks = 0;
        for (Element n : children(doc.getDocumentElement(), "Network")) {
            if (!matches(net, n.getAttribute("code")) || !dates(n, times)) { remove(n); continue; }
            List<Element> stations = children(n, "Station");
            int keptStations = 0;
            for (Element s : stations) {
                boolean ok = matches(sta, s.getAttribute("code")) && dates(s, times)
                        && within(minLat, maxLat, num(text(s, "Latitude"))) && within(minLon, maxLon, num(text(s, "Longitude")));
                List<Element> channels = children(s, "Channel");
                int keptChannels = 0;
                for (Element c : channels) {
                    if (ok && matches(loc, c.getAttribute("locationCode")) && matches(cha, c.getAttribute("code")) && dates(c, times)) {
                        keptChannels++;
                        if (lv < 3 && !asText) for (Element r : children(c, "Response")) remove(r);
                        if (lv < 2) remove(c);
                    } else remove(c);
                }
                if (!ok || (chaAsked && keptChannels == 0)) remove(s);
                else { keptStations++; if (lv < 1) remove(s); }
            }
            if ((staAsked || !stations.isEmpty()) && keptStations == 0) remove(n); else networks++;
        }
        if (networks == 0) return null;
        return asText ? stationText(doc, lv) : serialize(doc);
    }

    /** startDate/endDate against starttime, endtime, startbefore, startafter, endbefore, endafter. */
    static boolean dates(Element e, Instant[] t) {
        Instant s = attrTime(e, "startDate"), en = attrTime(e, "endDate");
        return (t[0] == null || en == null || !en.isBefore(t[0])) && (t[1] == null || s == null || !s.isAfter(t[1]))
                && (t[2] == null || (s != null && s.isBefore(t[2]))) && (t[3] == null || s == null || s.isAfter(t[3]))
                && (t[4] == null || (en != null && en.isBefore(t[4]))) && (t[5] == null || en == null || en.isAfter(t[5]));
    }

    private static Instant attrTime(Element e, String name) {
        String v = e.getAttribute(name);
        try { return v.isEmpty() ? null : parseTime(v); } catch (DateTimeException x) { return null; }
    }

    /** The FDSN "format=text" form of what is left, at the level asked (response is given as channel). */
    private static byte[] stationText(Document doc, int lv) {
        StringBuilder b = new StringBuilder(lv == 0 ? "#Network|Description|StartTime|EndTime|TotalStations\n"
                : lv == 1 ? "#Network|Station|Latitude|Longitude|Elevation|SiteName|StartTime|EndTime\n"
                : "#Network|Station|Location|Channel|Latitude|Longitude|Elevation|Depth|Azimuth|Dip|SensorDescription|Scale|ScaleFreq|ScaleUnits|SampleRate|StartTime|EndTime\n");
        for (Element n : children(doc.getDocumentElement(), "Network")) {
            String nc = n.getAttribute("code");
            if (lv == 0) b.append(String.join("|", nc, nz(text(n, "Description")), n.getAttribute("startDate"),
                    n.getAttribute("endDate"), nz(text(n, "TotalNumberStations")))).append('\n');
            for (Element s : children(n, "Station")) {
                if (lv == 1) b.append(String.join("|", nc, s.getAttribute("code"), nz(text(s, "Latitude")), nz(text(s, "Longitude")),
                        nz(text(s, "Elevation")), nz(text(s, "Site", "Name")), s.getAttribute("startDate"), s.getAttribute("endDate"))).append('\n');
                for (Element c : children(s, "Channel"))
                    b.append(String.join("|", nc, s.getAttribute("code"), c.getAttribute("locationCode"), c.getAttribute("code"),
                            nz(text(c, "Latitude")), nz(text(c, "Longitude")), nz(text(c, "Elevation")), nz(text(c, "Depth")),
                            nz(text(c, "Azimuth")), nz(text(c, "Dip")), nz(text(c, "Sensor", "Description")),
                            nz(text(c, "Response", "InstrumentSensitivity", "Value")), nz(text(c, "Response", "InstrumentSensitivity", "Frequency")),
                            nz(text(c, "Response", "InstrumentSensitivity", "InputUnits", "Name")), nz(text(c, "SampleRate")),
                            c.getAttribute("startDate"), c.getAttribute("endDate"))).append('\n');
            }
        }
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String nz(String s) { return s == null ? "" : s; }

    // ---------------------------------------------------------------- dataselect

    byte[] dataselect(Map<String, String> q, List<String[]> postLines) throws Exception {
        // each selection: net, sta, loc, cha patterns and start, end times
        List<Object[]> selections = new ArrayList<>();
        if (postLines.isEmpty()) {
            selections.add(new Object[] { codes(q, "network"), codes(q, "station"), codes(q, "location"), codes(q, "channel"),
                    time(q, "starttime"), time(q, "endtime") });
        } else for (String[] l : postLines) {
            if (l.length != 6) throw new BadRequest("Bad request line: " + String.join(" ", l));
            Map<String, String> m = new HashMap<>();
            String[] names = { "network", "station", "location", "channel", "starttime", "endtime" };
            for (int i = 0; i < 6; i++) m.put(names[i], l[i]);
            selections.add(new Object[] { codes(m, "network"), codes(m, "station"), codes(m, "location"), codes(m, "channel"),
                    time(m, "starttime"), time(m, "endtime") });
        }
        for (Object[] s : selections)
            if (s[4] != null && s[5] != null && ((Instant) s[5]).isBefore((Instant) s[4])) throw new BadRequest("endtime before starttime");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (File f : miniSeedFiles) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            int pos = 0;
            while (pos < bytes.length) {
                SeedRecord rec = SeedRecord.read(new DataInputStream(new ByteArrayInputStream(bytes, pos, bytes.length - pos)));
                int size = rec.getRecordSize();
                if (size <= 0) throw new IOException("No record size in " + f + " at byte " + pos);
                size = Math.min(size, bytes.length - pos);
                if (rec instanceof DataRecord && selected((DataRecord) rec, selections)) out.write(bytes, pos, size);
                pos += size;
            }
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    private static boolean selected(DataRecord r, List<Object[]> selections) {
        var h = r.getHeader();
        Instant first = r.getStartBtime().convertToCalendar().toInstant();
        Instant next = r.getPredictedNextStartBtime().convertToCalendar().toInstant(); // time span [first, next)
        if (next.isBefore(first.plusMillis(1))) next = first.plusMillis(1);
        for (Object[] s : selections) {
            if (matches((Pattern) s[0], h.getNetworkCode()) && matches((Pattern) s[1], h.getStationIdentifier())
                    && matches((Pattern) s[2], h.getLocationIdentifier()) && matches((Pattern) s[3], h.getChannelIdentifier())
                    && (s[4] == null || next.isAfter((Instant) s[4])) && (s[5] == null || first.isBefore((Instant) s[5])))
                return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java standin.FdsnWebService <port> [event=FILE.xml] [station=FILE.xml] [dataselect=FILE.mseed ...]");
            System.exit(2);
        }
        File event = null, station = null;
        List<File> mseed = new ArrayList<>();
        boolean inData = false;
        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("event=")) { event = new File(a.substring(6)); inData = false; }
            else if (a.startsWith("station=")) { station = new File(a.substring(8)); inData = false; }
            else if (a.startsWith("dataselect=")) { for (String f : a.substring(11).split(",")) mseed.add(new File(f)); inData = true; }
            else if (inData) mseed.add(new File(a)); // more miniSEED files after dataselect=
            else { System.err.println("Unknown argument: " + a); System.exit(2); }
        }
        FdsnWebService ws = new FdsnWebService(Integer.parseInt(args[0]), event, station, mseed.toArray(new File[0]));
        ws.start();
        Runtime.getRuntime().addShutdownHook(new Thread(ws::stop));
        System.out.println("FDSN web service stand-in at " + ws.getBaseUrl()
                + " (event: " + event + ", station: " + station + ", dataselect: " + mseed + ")");
        Thread.currentThread().join(); // until killed
    }
}
