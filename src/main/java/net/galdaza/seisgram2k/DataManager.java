package net.galdaza.seisgram2k;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;
import net.galdaza.seis.SampleRateSEEDException;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.seistools.SeedChannel;
import net.galdaza.util.StringExt;
import net.galdaza.util.TimeInstant;

/**
 * Reads one seismogram from a stream, in the format that the seismogram URL names:
 * <ul>
 * <li>"MINI_SEED", "SAC", "AUTO": through {@link Seismogram#read}, the first channel read;</li>
 * <li>"EW_TRACEBUF" / "EW_TRACEBUF_SCN": the raw reply of an Earthworm wave server to GETSCNLRAW /
 * GETSCNRAW, a header line "reqid pin S C N [L] F datatype t1 t2 nbytes" followed by nbytes of
 * trace packets (TRACEBUF2, or TRACEBUF for SCN), the packets of the first packet's channel
 * joined into one seismogram (gaps hold the last value before them);</li>
 * <li>"EW_ASCII" / "EW_ASCII_SCN": the ASCII reply to GETSCNL / GETSCN, one line
 * "reqid pin S C N [L] F datatype starttime samprate sample sample ...".</li>
 * </ul>
 * The byte order of trace packets follows their data type ("s2", "s4", "t4", "t8" big-endian;
 * "i2", "i4", "f4", "f8" little-endian), or, for an unknown data type, url.binaryTypeName
 * ("SUN_UNIX" big-endian, "PC_INTEL" little-endian).
 */
public class DataManager {

	public static final String FORMAT_EW_TRACEBUF = "EW_TRACEBUF";
	public static final String FORMAT_EW_TRACEBUF_SCN = "EW_TRACEBUF_SCN";
	public static final String FORMAT_EW_ASCII = "EW_ASCII";
	public static final String FORMAT_EW_ASCII_SCN = "EW_ASCII_SCN";

	/** size of a TRACEBUF / TRACEBUF2 packet header */
	protected static final int TRACE_HEADER_SIZE = 64;

	/** largest number of samples of a joined seismogram */
	protected static final int MAX_SAMPLES = 50000000;

	protected SeisGram2KFrame seisFrame;

	public DataManager(SeisGram2KFrame seisFrame) {
		this.seisFrame = seisFrame;
	}

	public SeisGram2KFrame getSeisFrame() {
		return seisFrame;
	}

	/**
	 * Reads one seismogram.
	 *
	 * @param in              the data
	 * @param url             its name, format (formatName) and binary type (binaryTypeName)
	 * @param writeMessages   report read problems on the frame's messages
	 * @param removeMean      subtract the mean of the samples (never when append is true)
	 * @param checkSampleRate throw a SampleRateSEEDException when the data have no valid sample
	 *                        rate (for example a miniSEED log record)
	 * @param append          the seismogram will be appended to an earlier one, so it keeps its
	 *                        level
	 * @return the seismogram
	 */
	public Seismogram readSeismogramInputStream(InputStream in, SeismogramURL url, boolean writeMessages,
			boolean removeMean, boolean checkSampleRate, boolean append) throws Exception {
		// A null URL or format means AUTO; the name is trimmed and upper-cased, so " ew_tracebuf"
		// matches too.
		String format = url == null || url.formatName == null ? Seismogram.FORMAT_AUTO : url.formatName.trim().toUpperCase();
		try {
			// The whole stream is kept in memory because the miniSEED check and the record filter
			// read the bytes again.
			byte[] bytes = in.readAllBytes();
			Seismogram seismogram;
			if (format.equals(FORMAT_EW_TRACEBUF) || format.equals(FORMAT_EW_TRACEBUF_SCN)) {
				seismogram = readEarthwormTraceBuf(bytes, url, checkSampleRate);
			} else if (format.equals(FORMAT_EW_ASCII) || format.equals(FORMAT_EW_ASCII_SCN)) {
				seismogram = readEarthwormAscii(bytes, url, checkSampleRate);
			} else {
				seismogram = readSeismogramFile(bytes, url, format, checkSampleRate);
			}
			// Appended data keep their mean so that they join the earlier part at the same level.
			if (removeMean && !append) {
				removeMean(seismogram);
			}
			return seismogram;
		} catch (SampleRateSEEDException e) {
			throw e;
		} catch (Exception e) {
			if (writeMessages && seisFrame != null) {
				seisFrame.writeMessage("ERROR: reading " + (url == null ? "" : url.URLname) + " (" + format + "): "
						+ e.getMessage());
			}
			throw e;
		}
	}

	/** subtracts the mean of the samples */
	public static void removeMean(Seismogram seismogram) {
		float[] y = seismogram.timeSeries.sample;
		if (y.length == 0) return;
		// The sum is in double so that many float samples lose no precision.
		double sum = 0.0;
		for (float v : y) sum += v;
		float mean = (float) (sum / y.length);
		for (int i = 0; i < y.length; i++) y[i] -= mean;
	}

	/**
	 * MINI_SEED, SAC or AUTO, through Seismogram.read; with checkSampleRate, miniSEED records
	 * without a valid sample rate are left out first.
	 */
	protected Seismogram readSeismogramFile(byte[] bytes, SeismogramURL url, String format, boolean checkSampleRate)
			throws Exception {
		// AUTO peeks at a separate stream over the bytes, so Seismogram.read still gets them from
		// the start.
		boolean miniSeed = format.equals(Seismogram.FORMAT_MINI_SEED) || (format.equals(Seismogram.FORMAT_AUTO)
				&& Seismogram.isMiniSeed(new BufferedInputStream(new ByteArrayInputStream(bytes))));
		if (checkSampleRate && miniSeed) {
			bytes = recordsWithSampleRate(bytes);
		}
		Seismogram[] seismograms = Seismogram.read(seisFrame, new ByteArrayInputStream(bytes), url);
		if (seismograms == null || seismograms.length == 0) {
			throw new SeisGram2KException("no seismogram in the data");
		}
		// Only the first seismogram is returned; any other channels read are dropped.
		Seismogram seismogram = seismograms[0];
		if (checkSampleRate && !validSampleInt(seismogram.timeSeries.sampleInt)) {
			throw new SampleRateSEEDException("no valid sample rate: " + seismogram.channel);
		}
		return seismogram;
	}

	/**
	 * The miniSEED data records of bytes that have a valid sample rate, as they are.
	 *
	 * @exception SampleRateSEEDException if there is none
	 */
	protected static byte[] recordsWithSampleRate(byte[] bytes) throws SampleRateSEEDException {
		ByteArrayOutputStream kept = new ByteArrayOutputStream(bytes.length);
		int off = 0;
		while (off < bytes.length) {
			// Each record is read from a fresh stream at off; the bytes it consumed give the
			// record length.
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes, off, bytes.length - off);
			SeedRecord record;
			try {
				record = SeedRecord.read(new DataInputStream(bais));
			} catch (Exception e) {
				// not readable here: leave the rest to the reader
				kept.write(bytes, off, bytes.length - off);
				break;
			}
			int length = (bytes.length - off) - bais.available();
			// A read that consumed nothing would repeat forever, so the scan stops.
			if (length <= 0) break;
			// Records that are not data records are dropped. A data record is kept only with a
			// positive finite rate and at least one sample, so a log record of rate 0 is dropped.
			if (record instanceof DataRecord) {
				double rate = ((DataRecord) record).getSampleRate();
				if (rate > 0.0 && !Double.isInfinite(rate) && ((DataRecord) record).getHeader().getNumSamples() > 0) {
					kept.write(bytes, off, length);
				}
			}
			off += length;
		}
		if (kept.size() == 0) {
			throw new SampleRateSEEDException("no miniSEED data record with a valid sample rate");
		}
		return kept.toByteArray();
	}

	protected static boolean validSampleInt(double sampleInt) {
		// Rejects 0, negative, infinite and NaN intervals.
		return sampleInt > 0.0 && !Double.isInfinite(sampleInt) && !Double.isNaN(sampleInt);
	}

	/** the first line of bytes, without its end of line, and the index after it */
	protected static Object[] firstLine(byte[] bytes) {
		// Example: "1 2 A\r\nXYZ" gives "1 2 A" and 7. Without any '\n' the whole array is the
		// line and the index is its length.
		int end = 0;
		while (end < bytes.length && bytes[end] != '\n') end++;
		int next = Math.min(bytes.length, end + 1);
		int e = end;
		if (e > 0 && bytes[e - 1] == '\r') e--;
		return new Object[] { new String(bytes, 0, e, StandardCharsets.ISO_8859_1), Integer.valueOf(next) };
	}

	/** true for a reply flag: "F", "FL", "FR", "FG", "FN", ... */
	protected static boolean isFlag(String token) {
		// Any token of one or two characters starting with "F" counts, so "F" itself does.
		return token.length() <= 2 && token.startsWith("F");
	}

	/**
	 * The number of channel codes of a reply header (3: SCN, 4: SCNL): the one the format name
	 * implies, unless the flag is found after the other.
	 */
	protected static int numberOfCodes(String[] tok, String formatName) {
		// Example: "12 0 STA HHZ NT 00 F s4" with an "_SCN" format has no flag at token 5 ("00"),
		// but one at token 6, so 4 codes are used.
		int n = formatName != null && formatName.trim().toUpperCase().endsWith("_SCN") ? 3 : 4;
		int other = n == 3 ? 4 : 3;
		if (!(tok.length > 2 + n && isFlag(tok[2 + n])) && tok.length > 2 + other && isFlag(tok[2 + other])) {
			return other;
		}
		return n;
	}

	/** the SeedChannel of Earthworm codes ("--" location: none) */
	protected static SeedChannel seedChannel(String sta, String chan, String net, String loc) {
		// Earthworm writes "--" for an empty location code.
		if (loc == null || loc.equals("--")) loc = "";
		// SeedChannel takes the network first, unlike the S C N order of the reply.
		return new SeedChannel(net, sta, chan, null, loc, null);
	}

	/**
	 * Reads the raw reply of a wave server (GETSCNLRAW or GETSCNRAW): the header line, then the
	 * trace packets; the packets of the first packet's channel make the seismogram.
	 */
	public Seismogram readEarthwormTraceBuf(byte[] bytes, SeismogramURL url, boolean checkSampleRate) throws Exception {
		Object[] line = firstLine(bytes);
		String header = (String) line[0];
		int dataStart = ((Integer) line[1]).intValue();
		String[] tok = StringExt.parse(header);
		int nCodes = numberOfCodes(tok, url == null ? null : url.formatName);
		// At least reqid, pin, the codes and the flag are needed.
		if (tok.length < 3 + nCodes) {
			throw new SeisGram2KException("not a wave server reply: \"" + abbreviate(header) + "\"");
		}
		String flag = tok[2 + nCodes];
		// Any other flag (FL, FR, FG, FN, ...) means no data; the flag goes into the message.
		if (!flag.equals("F")) {
			throw new SeisGram2KException("wave server reply without data (flag " + flag + "): \"" + abbreviate(header) + "\"");
		}
		// The reply's datatype token, used for packets whose own data type is not known.
		String replyType = tok.length > 3 + nCodes ? tok[3 + nCodes] : null;
		int dataLength = bytes.length - dataStart;
		// nbytes is the last token of a full header (reqid pin codes F datatype t1 t2 nbytes). A
		// smaller nbytes cuts off trailing bytes, and a larger one only warns. An unparseable
		// nbytes is ignored.
		if (tok.length >= 7 + nCodes) {
			try {
				int nbytes = Integer.parseInt(tok[tok.length - 1]);
				if (nbytes < dataLength) dataLength = Math.max(0, nbytes);
				else if (nbytes > dataLength) writeWarning("wave server reply has " + dataLength + " of " + nbytes + " bytes");
			} catch (NumberFormatException e) {
			}
		}
		ByteOrder defaultOrder = url != null && url.binaryTypeName != null
				&& url.binaryTypeName.trim().equalsIgnoreCase("PC_INTEL") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;

		// the packets
		Vector<TracePacket> packets = new Vector<TracePacket>();
		int off = dataStart;
		int end = dataStart + dataLength;
		// A packet is tried only while at least a whole header remains.
		while (off + TRACE_HEADER_SIZE <= end) {
			TracePacket p = TracePacket.read(bytes, off, end, replyType, defaultOrder);
			if (p == null) {
				writeWarning("bad trace packet at byte " + (off - dataStart) + " of " + dataLength);
				// A bad packet ends the scan, but the packets already read are kept.
				break;
			}
			off = p.next;
			// The channel is fixed by the first packet in reply order, before sorting; packets of
			// other channels are skipped.
			if (packets.size() > 0 && !packets.firstElement().sameChannel(p)) {
				continue;
			}
			packets.add(p);
		}
		if (packets.isEmpty()) {
			throw new SeisGram2KException("no trace packets in wave server reply: \"" + abbreviate(header) + "\"");
		}
		// After sorting, the first packet starts earliest, so offsets below count from it.
		packets.sort((a, b) -> Double.compare(a.startTime, b.startTime));
		TracePacket first = packets.firstElement();
		double rate = first.sampleRate;
		if (!(rate > 0.0) || Double.isInfinite(rate)) {
			String msg = "no valid sample rate (" + rate + ") in trace packet of " + first.station + " " + first.channel
					+ " " + first.network;
			if (checkSampleRate) throw new SampleRateSEEDException(msg);
			throw new SeisGram2KException(msg);
		}
		int numberPoints = 0;
		int[] offsets = new int[packets.size()];
		for (int i = 0; i < packets.size(); i++) {
			TracePacket p = packets.get(i);
			// Packets more than 1% off the first's rate are left out: at 100 Hz, 100.5 is kept and
			// 101.5 is not.
			if (Math.abs(p.sampleRate - rate) > 0.01 * rate) {
				writeWarning("trace packet with sample rate " + p.sampleRate + " instead of " + rate + " left out");
				offsets[i] = -1;
				continue;
			}
			// Offset in samples, e.g. a packet starting 2.5 s after the first at 100 Hz starts at
			// sample 250.
			long o = Math.round((p.startTime - first.startTime) * rate);
			// The offset is a long so that a far start time cannot overflow before it is compared
			// with MAX_SAMPLES.
			if (o < 0 || o + p.samples.length > MAX_SAMPLES) {
				throw new SeisGram2KException("trace packets span too long a time");
			}
			offsets[i] = (int) o;
			numberPoints = Math.max(numberPoints, offsets[i] + p.samples.length);
		}
		Seismogram seismogram = new Seismogram(seisFrame, 1.0 / rate, numberPoints);
		float[] y = seismogram.timeSeries.sample;
		boolean[] set = new boolean[numberPoints];
		for (int i = 0; i < packets.size(); i++) {
			if (offsets[i] < 0) continue;
			float[] s = packets.get(i).samples;
			// Where packets overlap, the later-starting one overwrites the earlier.
			System.arraycopy(s, 0, y, offsets[i], s.length);
			java.util.Arrays.fill(set, offsets[i], offsets[i] + s.length, true);
		}
		// Samples no packet covered repeat the value before them.
		for (int i = 1; i < numberPoints; i++) {
			if (!set[i]) y[i] = y[i - 1];
		}
		seismogram.channel = seedChannel(first.station, first.channel, first.network, first.location);
		// Trace packet times are seconds; TimeInstant takes milliseconds.
		seismogram.refTimeInstant = new TimeInstant(first.startTime * 1000.0);
		seismogram.seismogramURL = url;
		return seismogram;
	}

	/**
	 * Reads the ASCII reply of a wave server (GETSCNL or GETSCN): "reqid pin S C N [L] F datatype
	 * starttime samprate sample sample ...".
	 */
	public Seismogram readEarthwormAscii(byte[] bytes, SeismogramURL url, boolean checkSampleRate) throws Exception {
		// ISO-8859-1 maps every byte to one character, so no byte fails to decode.
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		String[] tok = StringExt.parse(text);
		int nCodes = numberOfCodes(tok, url == null ? null : url.formatName);
		if (tok.length < 3 + nCodes) {
			throw new SeisGram2KException("not a wave server reply: \"" + abbreviate(text) + "\"");
		}
		String flag = tok[2 + nCodes];
		if (!flag.equals("F")) {
			throw new SeisGram2KException("wave server reply without data (flag " + flag + "): \"" + abbreviate(text) + "\"");
		}
		// Token k is the datatype, k+1 the start time, k+2 the sample rate, and samples follow
		// from k+3.
		int k = 3 + nCodes; // datatype
		// Zero samples are allowed and give an empty seismogram.
		if (tok.length < k + 3) {
			throw new SeisGram2KException("wave server reply without samples: \"" + abbreviate(text) + "\"");
		}
		double startTime;
		double rate;
		try {
			startTime = Double.parseDouble(tok[k + 1]);
			rate = Double.parseDouble(tok[k + 2]);
		} catch (NumberFormatException e) {
			throw new SeisGram2KException("bad start time or sample rate in wave server reply: \"" + abbreviate(text) + "\"");
		}
		if (!(rate > 0.0) || Double.isInfinite(rate)) {
			String msg = "no valid sample rate (" + rate + ") in wave server reply: \"" + abbreviate(text) + "\"";
			if (checkSampleRate) throw new SampleRateSEEDException(msg);
			throw new SeisGram2KException(msg);
		}
		int n = tok.length - (k + 3);
		Seismogram seismogram = new Seismogram(seisFrame, 1.0 / rate, n);
		float[] y = seismogram.timeSeries.sample;
		for (int i = 0; i < n; i++) {
			try {
				y[i] = (float) Double.parseDouble(tok[k + 3 + i]);
			} catch (NumberFormatException e) {
				throw new SeisGram2KException("bad sample \"" + tok[k + 3 + i] + "\" in wave server reply");
			}
		}
		// Tokens 2 to 4 are S C N, and token 5 is L in an SCNL reply.
		seismogram.channel = nCodes == 3 ? seedChannel(tok[2], tok[3], tok[4], null)
				: seedChannel(tok[2], tok[3], tok[4], tok[5]);
		seismogram.refTimeInstant = new TimeInstant(startTime * 1000.0);
		seismogram.seismogramURL = url;
		return seismogram;
	}

	protected void writeWarning(String message) {
		if (seisFrame != null) {
			seisFrame.writeMessage("WARNING: " + message);
		} else {
			System.out.println("WARNING: " + message);
		}
	}

	protected static String abbreviate(String s) {
		s = s.trim();
		// Replies are cut to 120 characters so that messages stay one line.
		return s.length() > 120 ? s.substring(0, 120) + "..." : s;
	}

	/**
	 * One trace packet: TRACEBUF2 (sta[7] net[9] chan[4] loc[3] version[2] datatype[3]) or TRACEBUF
	 * (sta[7] net[9] chan[9] datatype[3]), after pinno, nsamp, starttime, endtime, samprate.
	 */
	protected static class TracePacket {
		String station, network, channel, location;
		double startTime, endTime, sampleRate;
		float[] samples;
		int next;

		static TracePacket read(byte[] b, int off, int end, String replyType, ByteOrder defaultOrder) {
			// In both layouts the data type starts at byte 57: 32 + 7 + 9 + 4 + 3 + 2 for
			// TRACEBUF2, 32 + 7 + 9 + 9 for TRACEBUF.
			String type = text(b, off + 57, 3);
			// A packet type that is not known falls back to the reply's type, then to 4-byte
			// integers in the default order.
			if (sampleSizeOf(type) == 0) type = replyType;
			ByteOrder order = orderOf(type, defaultOrder);
			int size = sampleSizeOf(type);
			if (size == 0) {
				size = 4;
				type = order == ByteOrder.LITTLE_ENDIAN ? "i4" : "s4";
			}
			type = type.toLowerCase();
			ByteBuffer bb = ByteBuffer.wrap(b).order(order);
			TracePacket p = new TracePacket();
			// Header layout: nsamp at 4, start at 8, end at 16, rate at 24, station at 32, network
			// at 39, channel at 48. All numbers use the order of the data type.
			int nsamp = bb.getInt(off + 4);
			// The product is a long so that a large nsamp cannot overflow. Example: 100 "s4"
			// samples need 64 + 400 bytes before end.
			if (nsamp < 0 || off + TRACE_HEADER_SIZE + (long) nsamp * size > end) {
				return null;
			}
			p.startTime = bb.getDouble(off + 8);
			p.endTime = bb.getDouble(off + 16);
			p.sampleRate = bb.getDouble(off + 24);
			p.station = text(b, off + 32, 7);
			p.network = text(b, off + 39, 9);
			// Version bytes "20" or "21" at 55 mark TRACEBUF2; otherwise the channel takes 9 bytes
			// and there is no location.
			boolean version2 = b[off + 55] == '2' && (b[off + 56] == '0' || b[off + 56] == '1');
			if (version2) {
				p.channel = text(b, off + 48, 4);
				p.location = text(b, off + 52, 3);
			} else {
				p.channel = text(b, off + 48, 9);
				p.location = "";
			}
			p.samples = new float[nsamp];
			int pos = off + TRACE_HEADER_SIZE;
			// Types starting with 't' and 'f' are real; those starting with 's' and 'i' are
			// integers.
			boolean real = type.charAt(0) == 't' || type.charAt(0) == 'f';
			for (int i = 0; i < nsamp; i++, pos += size) {
				if (real) {
					p.samples[i] = size == 8 ? (float) bb.getDouble(pos) : bb.getFloat(pos);
				} else {
					// 8-byte integers become float through long, so values above 2^24 lose their
					// lowest digits.
					p.samples[i] = size == 2 ? bb.getShort(pos) : size == 8 ? bb.getLong(pos) : bb.getInt(pos);
				}
			}
			// The next packet starts right after this one's samples.
			p.next = pos;
			return p;
		}

		boolean sameChannel(TracePacket p) {
			return station.equals(p.station) && network.equals(p.network) && channel.equals(p.channel)
					&& location.equals(p.location);
		}

		/** a NUL-terminated text field */
		static String text(byte[] b, int off, int len) {
			int n = 0;
			while (n < len && b[off + n] != 0) n++;
			// The field ends at the first NUL or after len bytes, and blanks are trimmed.
			return new String(b, off, n, StandardCharsets.ISO_8859_1).trim();
		}

		static int sampleSizeOf(String type) {
			if (type == null || type.length() < 2) return 0;
			char c = Character.toLowerCase(type.charAt(0));
			if ("sitf".indexOf(c) < 0) return 0;
			char d = type.charAt(1);
			// Only integer types have 2-byte samples; "t2" and "f2" give 0, which means unknown.
			if (d == '2' && (c == 's' || c == 'i')) return 2;
			return d == '4' ? 4 : d == '8' ? 8 : 0;
		}

		static ByteOrder orderOf(String type, ByteOrder dflt) {
			if (type != null && type.length() > 0) {
				char c = Character.toLowerCase(type.charAt(0));
				if (c == 's' || c == 't') return ByteOrder.BIG_ENDIAN;
				if (c == 'i' || c == 'f') return ByteOrder.LITTLE_ENDIAN;
			}
			return dflt;
		}
	}

}
