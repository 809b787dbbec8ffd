package net.galdaza.earthworm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Vector;

import net.galdaza.util.StringExt;

/**
 * A connection to an Earthworm wave server (wave_serverV protocol) for SCN requests:
 * <pre>
 *   MENU: reqid\n                          reply: reqid pin S C N t1 t2 datatype  pin S C N ... \n
 *   GETSCNRAW: reqid S C N t1 t2\n          reply: reqid pin S C N F datatype t1 t2 nbytes\n + nbytes of trace packets
 *   GETSCN: reqid S C N t1 t2 fill\n        reply: reqid pin S C N F datatype starttime samprate sample ... \n
 * </pre>
 * Times are decimal epoch seconds. A reply flag other than "F" (FL, FR, FG, FN, ...) comes without
 * data. The socket stays open for further requests; it is opened on the first request (or by
 * {@link #connect()}), and closed after any I/O error, so that the next request opens it again.
 */
public class WaveserverConnectionSCN {

	/** print requests and replies on System.out */
	public static boolean DEBUG = false;

	/** connect and read timeouts, milliseconds */
	public static int CONNECT_TIMEOUT = 10000;
	/**
	 * The read timeout applies to every read, so a server that stalls mid-reply raises an
	 * IOException, and that closes the connection.
	 */
	public static int READ_TIMEOUT = 30000;

	/** the longest reply line or data accepted */
	public static int MAX_REPLY_BYTES = 64 * 1024 * 1024;

	protected String host;
	protected int port;
	protected Socket socket = null;
	protected InputStream in = null;
	protected OutputStream out = null;
	protected int requestCount = 0;

	/**
	 * @param address "host:port"
	 * @exception IllegalArgumentException if address is not "host:port"
	 */
	public WaveserverConnectionSCN(String address) {
		String a = address == null ? "" : address.trim();
		// The port is what follows the last colon, so the host part may itself hold colons; an
		// empty host or an empty port is rejected.
		int colon = a.lastIndexOf(':');
		if (colon <= 0 || colon == a.length() - 1) {
			throw new IllegalArgumentException("wave server address is not host:port: \"" + address + "\"");
		}
		host = a.substring(0, colon);
		try {
			port = Integer.parseInt(a.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("wave server port is not a number: \"" + address + "\"");
		}
	}

	public WaveserverConnectionSCN(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** "host:port" */
	public String getWSAddress() {
		return host + ":" + port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** opens the socket if it is not open */
	public synchronized void connect() throws IOException {
		if (isConnected()) {
			return;
		}
		// The socket is stored only after connect and the options succeed, so a failed attempt
		// leaves isConnected() false.
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			s.setSoTimeout(READ_TIMEOUT);
			// Request lines are short; no-delay sends each one at once instead of holding it to
			// join later writes.
			s.setTcpNoDelay(true);
		} catch (IOException e) {
			try {
				// Close the unconnected socket so the failed attempt leaves nothing open.
				s.close();
			} catch (IOException e2) {
			}
			throw new IOException("cannot connect to wave server " + getWSAddress() + ": " + e.getMessage(), e);
		}
		socket = s;
		in = new BufferedInputStream(s.getInputStream());
		out = s.getOutputStream();
		if (DEBUG) System.out.println("DEBUG: WaveserverConnection: connected to " + getWSAddress());
	}

	public synchronized boolean isConnected() {
		// These reflect local state only: a connection the server closed still counts as connected
		// until a read fails, and that failure closes it.
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** closes the socket; a later request opens it again */
	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		// The streams are dropped with the socket so that connect() builds new ones for the next
		// socket.
		socket = null;
		in = null;
		out = null;
	}

	/** a new request id (a number) */
	protected synchronized String nextRequestId() {
		// Wraps to 0 after 999999999, so ids stay non-negative and fit an int.
		requestCount = (requestCount + 1) % 1000000000;
		return Integer.toString(requestCount);
	}

	/** a time as the protocol writes it: decimal epoch seconds */
	public static String formatTime(double epochSeconds) {
		// Locale.US keeps the decimal point a dot, whatever the default locale; for example, 1.5
		// gives "1.500000".
		return String.format(Locale.US, "%.6f", epochSeconds);
	}

	/**
	 * Sends a request line and reads the reply: the first line and, if rawData and the flag (the
	 * token at flagIndex) is "F", the nbytes (last token of the line) that follow it. Replies with
	 * another request id (left over from an earlier request) are skipped. Any I/O error closes the
	 * connection.
	 *
	 * @return {reply line, data that follows (maybe empty)}
	 */
	protected synchronized byte[][] request(String request, String requestId, int flagIndex, boolean rawData)
			throws IOException {
		// Opens the socket again if an earlier error closed it.
		connect();
		try {
			if (DEBUG) System.out.println("DEBUG: WaveserverConnection: " + getWSAddress() + " > " + request.trim());
			out.write(request.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			while (true) {
				byte[] line = readLine();
				String[] tok = StringExt.parse(new String(line, StandardCharsets.ISO_8859_1));
				byte[] data = new byte[0];
				// The byte count is read for stale replies too: reading their data keeps the
				// stream at the start of the next reply line.
				if (rawData && tok.length > flagIndex + 1 && "F".equals(tok[flagIndex])) {
					int nbytes;
					try {
						nbytes = Integer.parseInt(tok[tok.length - 1]);
					} catch (NumberFormatException e) {
						throw new IOException("bad wave server reply, no byte count: " + abbreviate(line));
					}
					if (nbytes < 0 || nbytes > MAX_REPLY_BYTES) {
						throw new IOException("bad wave server reply, byte count " + nbytes + ": " + abbreviate(line));
					}
					data = readBytes(nbytes);
				}
				if (DEBUG) System.out.println("DEBUG: WaveserverConnection: " + getWSAddress() + " < " + abbreviate(line)
						+ (data.length > 0 ? " + " + data.length + " bytes" : ""));
				// An empty line, or a null requestId, accepts the reply as it is.
				if (tok.length == 0 || requestId == null || requestId.equals(tok[0])) {
					return new byte[][] { line, data };
				}
				// reply to an earlier request: skip it
			}
		} catch (IOException e) {
			// A partly read reply would leave the stream in the middle of a reply, so any error
			// drops the connection.
			close();
			throw e;
		}
	}

	/** reads one line, with its "\n" */
	protected byte[] readLine() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(256);
		while (true) {
			// Reading one byte at a time is cheap because in is buffered; the newline stays in the
			// returned line.
			int b = in.read();
			if (b < 0) {
				throw new EOFException("wave server " + getWSAddress() + " closed the connection");
			}
			buf.write(b);
			if (b == '\n') {
				return buf.toByteArray();
			}
			if (buf.size() > MAX_REPLY_BYTES) {
				throw new IOException("wave server reply line too long");
			}
		}
	}

	protected byte[] readBytes(int n) throws IOException {
		byte[] data = new byte[n];
		int off = 0;
		// read may return fewer bytes than asked for, so loop until n; an n of 0 gives an empty
		// array.
		while (off < n) {
			int k = in.read(data, off, n - off);
			if (k < 0) {
				throw new EOFException("wave server " + getWSAddress() + " closed the connection after " + off + " of " + n
						+ " bytes");
			}
			off += k;
		}
		return data;
	}

	/** the reply line split at the end of token number nTokens: {header, rest} */
	protected static byte[][] splitAfterTokens(byte[] line, int nTokens) {
		int i = 0;
		int count = 0;
		// Example with nTokens 2 and "7 1 a b\n": head is "7 1 " and rest is "a b\n". With fewer
		// tokens than nTokens, the whole line is head.
		while (i < line.length && count < nTokens) {
			while (i < line.length && Character.isWhitespace((char) line[i])) i++;
			if (i >= line.length) break;
			while (i < line.length && !Character.isWhitespace((char) line[i])) i++;
			count++;
		}
		// keep the separating space in the header
		if (i < line.length && line[i] == ' ') i++;
		byte[] head = new byte[i];
		byte[] rest = new byte[line.length - i];
		System.arraycopy(line, 0, head, 0, i);
		System.arraycopy(line, i, rest, 0, rest.length);
		return new byte[][] { head, rest };
	}

	protected static String abbreviate(byte[] line) {
		String s = new String(line, StandardCharsets.ISO_8859_1).trim();
		// Keeps log and exception messages short when lines hold many samples.
		return s.length() > 200 ? s.substring(0, 200) + "..." : s;
	}

	/**
	 * Asks for the tanks of the server ("MENU: reqid"); each tank is read as pin S C N t1 t2
	 * datatype.
	 */
	public synchronized WSSiteChanNet[] getMenuSCN() throws IOException {
		String reqid = nextRequestId();
		// rawData is false, so the flag index is never looked at.
		byte[][] r = request("MENU: " + reqid + "\n", reqid, Integer.MAX_VALUE, false);
		String[] tok = StringExt.parse(new String(r[0], StandardCharsets.ISO_8859_1));
		Vector<WSSiteChanNet> list = new Vector<WSSiteChanNet>();
		// Tanks come in groups of 7 after the reqid, and an incomplete last group is dropped.
		// Example: "5 1 STA BHZ NC 100.0 200.0 s4" has 8 tokens and gives one tank; a reply with
		// only the reqid gives an empty array.
		for (int k = 1; k + 6 < tok.length; k += 7) {
			WSSiteChanNet scn = new WSSiteChanNet(tok[k + 1], tok[k + 2], tok[k + 3]);
			scn.pin = WSPacketSCN.Header.parseInt(tok[k], 0);
			scn.tankStartTime = WSPacketSCN.Header.parseDouble(tok[k + 4]);
			scn.tankEndTime = WSPacketSCN.Header.parseDouble(tok[k + 5]);
			scn.dataType = tok[k + 6];
			list.add(scn);
		}
		return list.toArray(new WSSiteChanNet[0]);
	}

	/** GETSCNRAW: the trace packets of the tank between t1 and t2 (epoch seconds) */
	public synchronized WSPacketSCN getSCNRaw(WSSiteChanNet scn, double t1, double t2) throws IOException {
		String reqid = nextRequestId();
		byte[][] r = request("GETSCNRAW: " + reqid + " " + scn + " " + formatTime(t1) + " " + formatTime(t2) + "\n", reqid,
				5, true);
		return new WSPacketSCN(scn, r[0], r[1], false);
	}

	/** GETSCN: the samples of the tank between t1 and t2 (epoch seconds), gaps filled with fill */
	public synchronized WSPacketSCN getSCN(WSSiteChanNet scn, double t1, double t2, String fill) throws IOException {
		String reqid = nextRequestId();
		byte[][] r = request("GETSCN: " + reqid + " " + scn + " " + formatTime(t1) + " " + formatTime(t2) + " " + fill
				+ "\n", reqid, 5, false);
		// Three codes put the flag at token 5 and the split after 9 tokens, through samprate, so
		// parts[1] holds only the samples.
		byte[][] parts = splitAsciiReply(r[0], 3);
		return new WSPacketSCN(scn, parts[0], parts[1], true);
	}

	/** an ASCII reply with data ("F") split after its samprate token; others are all header */
	protected static byte[][] splitAsciiReply(byte[] line, int nCodes) {
		String[] tok = StringExt.parse(new String(line, StandardCharsets.ISO_8859_1));
		// The flag check keeps replies such as FL, which carry no samples, whole as header.
		if (tok.length > 2 + nCodes && "F".equals(tok[2 + nCodes])) {
			return splitAfterTokens(line, 2 + nCodes + 4);
		}
		return new byte[][] { line, new byte[0] };
	}

	public String toString() {
		// isConnected() is synchronized, so this waits while a request holds the lock.
		return getClass().getSimpleName() + "[" + getWSAddress() + (isConnected() ? "" : " not connected") + "]";
	}

}
