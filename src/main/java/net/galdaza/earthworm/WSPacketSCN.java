package net.galdaza.earthworm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.galdaza.util.StringExt;

/**
 * One reply of an Earthworm wave server to an SCN data request (GETSCNRAW or GETSCN).
 * <p>
 * reply holds the reply header line and reply_data what follows it, so that reply followed by
 * reply_data is the reply exactly as the server sent it:
 * <ul>
 * <li>GETSCNRAW: reply = "reqid pin S C N F datatype t1 t2 nbytes\n", reply_data = the nbytes of
 * trace packets (TRACEBUF, or TRACEBUF2 from a server that sends them);</li>
 * <li>GETSCN (ASCII): reply = "reqid pin S C N F datatype starttime samprate ", reply_data = the
 * samples, separated by spaces, and the closing "\n".</li>
 * </ul>
 * A reply with a flag other than "F" (FL/FR: request left/right of the tank, FG: gap, FN: no such
 * tank, ...) has no data: reply is the whole line and reply_data is empty.
 */
public class WSPacketSCN {

	/** the channel of the reply (one) */
	public WSSiteChanNet[] scnList;

	/** the reply header line, and the data following it */
	public byte[] reply;
	public byte[] reply_data;

	/** fields of the reply header */
	public String requestId = null;
	public int pin = 0;
	public String flag = null;
	public String dataType = null;
	/** raw replies: number of data bytes */
	public int numBytes = 0;
	/** true for an ASCII (GETSCN) reply */
	public boolean ascii = false;
	/**
	 * Data replies: time of the first and last sample (epoch seconds) and the sample rate (NaN if
	 * not known). FL/FR replies: startTime is the tank time the server gives, if any.
	 */
	public double startTime = Double.NaN;
	public double endTime = Double.NaN;
	public double sampleRate = Double.NaN;
	/** number of samples in the data */
	public int numSamples = 0;

	public WSPacketSCN(WSSiteChanNet scn, byte[] reply, byte[] replyData, boolean ascii) {
		this.reply = reply;
		// A null data array becomes an empty one, so parsing and toString can use its length.
		this.reply_data = replyData == null ? new byte[0] : replyData;
		this.ascii = ascii;
		// 3 codes for an SCN reply; WSPacketSCNL passes 4.
		Header h = Header.parse(reply, reply_data, 3, ascii);
		// The codes in the reply take precedence; the requested channel is used only when the
		// reply is too short to hold them.
		scnList = new WSSiteChanNet[] { h.codes == null ? scn : new WSSiteChanNet(h.codes[0], h.codes[1], h.codes[2]) };
		requestId = h.requestId;
		pin = h.pin;
		flag = h.flag;
		dataType = h.dataType;
		numBytes = h.numBytes;
		startTime = h.startTime;
		endTime = h.endTime;
		sampleRate = h.sampleRate;
		numSamples = h.numSamples;
	}

	/** true when the server returned data ("F" flag and at least one sample) */
	public boolean hasData() {
		// An "F" flag alone is not enough, because numSamples stays 0 when no samples were
		// counted.
		return "F".equals(flag) && numSamples > 0;
	}

	public String toString() {
		return "reqid=" + requestId + " " + (scnList[0] == null ? "?" : scnList[0].toString()) + " flag=" + flag
				+ " type=" + dataType + (ascii ? " ascii" : " raw") + " start=" + startTime + " end=" + endTime
				+ " rate=" + sampleRate + " nsamp=" + numSamples + " nbytes=" + reply_data.length;
	}

	/**
	 * The fields of a wave server reply, for SCN (3 codes) or SCNL (4 codes) replies.
	 */
	static final class Header {
		String requestId;
		int pin;
		String[] codes;
		String flag;
		String dataType;
		int numBytes;
		double startTime = Double.NaN;
		double endTime = Double.NaN;
		double sampleRate = Double.NaN;
		int numSamples;

		static Header parse(byte[] reply, byte[] replyData, int nCodes, boolean ascii) {
			Header h = new Header();
			if (reply == null) {
				return h;
			}
			// ISO-8859-1 maps every byte to one character, so decoding never fails.
			String[] tok = StringExt.parse(new String(reply, StandardCharsets.ISO_8859_1));
			int k = 0;
			// Each field is set only if its token is present; a short reply leaves the remaining
			// fields at their defaults.
			if (tok.length > k) h.requestId = tok[k];
			k++;
			if (tok.length > k) h.pin = parseInt(tok[k], 0);
			k++;
			// Codes are taken only when all nCodes tokens are present.
			if (tok.length >= k + nCodes) {
				h.codes = new String[nCodes];
				System.arraycopy(tok, k, h.codes, 0, nCodes);
			}
			k += nCodes;
			if (tok.length > k) h.flag = tok[k];
			k++;
			if (tok.length > k) h.dataType = tok[k];
			k++;
			if ("F".equals(h.flag)) {
				if (ascii) {
					if (tok.length > k + 1) {
						h.startTime = parseDouble(tok[k]);
						h.sampleRate = parseDouble(tok[k + 1]);
					}
					// Counts the tokens of the data separated by white space; the closing newline
					// adds none.
					h.numSamples = StringExt.parse(new String(replyData, StandardCharsets.ISO_8859_1)).length;
					if (h.numSamples > 0 && h.sampleRate > 0.0) {
						// For example, 100 samples at 50 Hz starting at t end at t + 1.98.
						h.endTime = h.startTime + (h.numSamples - 1) / h.sampleRate;
					}
				} else {
					if (tok.length > k + 2) {
						h.startTime = parseDouble(tok[k]);
						h.endTime = parseDouble(tok[k + 1]);
						h.numBytes = parseInt(tok[k + 2], 0);
					}
					// the trace packets give the exact span and the sample rate
					double[] span = scanTraceBuf(replyData);
					if (span != null) {
						h.startTime = span[0];
						h.endTime = span[1];
						h.sampleRate = span[2];
						h.numSamples = (int) span[3];
					}
				}
			} else if (tok.length > k) {
				// FL / FR: the tank time the server reports, if any
				h.startTime = parseDouble(tok[k]);
				if (ascii && tok.length > k + 1) h.sampleRate = parseDouble(tok[k + 1]);
			}
			return h;
		}

		/**
		 * Any failure, including null, gives dflt.
		 */
		static int parseInt(String s, int dflt) {
			try {
				return Integer.parseInt(s.trim());
			} catch (Exception e) {
				return dflt;
			}
		}

		static double parseDouble(String s) {
			try {
				return Double.parseDouble(s.trim());
			} catch (Exception e) {
				return Double.NaN;
			}
		}
	}

	/** size of a TRACEBUF / TRACEBUF2 packet header */
	public static final int TRACE_HEADER_SIZE = 64;

	/**
	 * Scans the trace packets (TRACEBUF or TRACEBUF2, 64 byte header then the samples) of a raw
	 * reply and returns {start of the earliest packet, end of the latest packet, sample rate of the
	 * first packet, total number of samples}, or null when the data are not trace packets. The byte
	 * order of each header follows its data type: "s2"/"s4"/"t4"/"t8" big-endian,
	 * "i2"/"i4"/"f4"/"f8" little-endian.
	 */
	public static double[] scanTraceBuf(byte[] data) {
		if (data == null || data.length < TRACE_HEADER_SIZE) {
			return null;
		}
		double start = Double.MAX_VALUE;
		double end = -Double.MAX_VALUE;
		double rate = Double.NaN;
		long nsampTotal = 0;
		int off = 0;
		// Trailing bytes too short for a header are ignored.
		while (off + TRACE_HEADER_SIZE <= data.length) {
			// The data type is the two characters at byte 57 of the header.
			String type = new String(data, off + 57, 2, StandardCharsets.ISO_8859_1);
			ByteOrder order = byteOrder(type, null);
			int size = sampleSize(type);
			if (order == null || size <= 0) {
				return null;
			}
			// wrap keeps index 0 at data[0], so absolute gets use off plus the field offset; the
			// limit is the end of this header.
			ByteBuffer bb = ByteBuffer.wrap(data, off, TRACE_HEADER_SIZE).order(order);
			// Header fields: sample count at 4, start time at 8, end time at 16 and sample rate at
			// 24.
			int nsamp = bb.getInt(off + 4);
			double t1 = bb.getDouble(off + 8);
			double t2 = bb.getDouble(off + 16);
			double sr = bb.getDouble(off + 24);
			// Long arithmetic avoids int overflow. A packet running past the end of the data means
			// the data are not trace packets.
			if (nsamp < 0 || off + TRACE_HEADER_SIZE + (long) nsamp * size > data.length) {
				return null;
			}
			// The rate is taken from the first packet only.
			if (Double.isNaN(rate)) rate = sr;
			start = Math.min(start, t1);
			end = Math.max(end, t2);
			nsampTotal += nsamp;
			off += TRACE_HEADER_SIZE + nsamp * size;
		}
		// Packets with no samples at all are treated as no trace data.
		if (nsampTotal == 0) {
			return null;
		}
		return new double[] { start, end, rate, nsampTotal };
	}

	/**
	 * The byte order of an Earthworm data type ("s2", "s4", "t4", "t8": big-endian; "i2", "i4",
	 * "f4", "f8": little-endian), or dflt when the type is none of those.
	 */
	public static ByteOrder byteOrder(String dataType, ByteOrder dflt) {
		if (dataType != null && dataType.length() >= 1) {
			// Only the first character decides, and case is ignored; e.g. "s9" is big-endian,
			// though sampleSize gives 0 for it.
			char c = Character.toLowerCase(dataType.charAt(0));
			if (c == 's' || c == 't') return ByteOrder.BIG_ENDIAN;
			if (c == 'i' || c == 'f') return ByteOrder.LITTLE_ENDIAN;
		}
		return dflt;
	}

	/** the sample size in bytes of an Earthworm data type (2, 4 or 8), or 0 if not known */
	public static int sampleSize(String dataType) {
		if (dataType == null || dataType.length() < 2) return 0;
		char c = dataType.charAt(1);
		return c == '2' ? 2 : c == '4' ? 4 : c == '8' ? 8 : 0;
	}

}
