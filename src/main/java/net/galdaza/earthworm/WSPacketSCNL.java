package net.galdaza.earthworm;

/**
 * One reply of an Earthworm wave server to an SCNL data request (GETSCNLRAW or GETSCNL).
 * <p>
 * reply holds the reply header line and reply_data what follows it, so that reply followed by
 * reply_data is the reply exactly as the server sent it:
 * <ul>
 * <li>GETSCNLRAW: reply = "reqid pin S C N L F datatype t1 t2 nbytes\n", reply_data = the nbytes
 * of TRACEBUF2 packets;</li>
 * <li>GETSCNL (ASCII): reply = "reqid pin S C N L F datatype starttime samprate ", reply_data = the
 * samples, separated by spaces, and the closing "\n".</li>
 * </ul>
 * A reply with a flag other than "F" (FL/FR: request left/right of the tank, FG: gap, FN: no such
 * tank, ...) has no data: reply is the whole line and reply_data is empty.
 */
public class WSPacketSCNL {

	/** the channel of the reply (one) */
	public WSSiteChanNetLoc[] scnlList;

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
	/** true for an ASCII (GETSCNL) reply */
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

	public WSPacketSCNL(WSSiteChanNetLoc scnl, byte[] reply, byte[] replyData, boolean ascii) {
		this.reply = reply;
		// A null data array becomes an empty one, so parsing and toString can use its length.
		this.reply_data = replyData == null ? new byte[0] : replyData;
		this.ascii = ascii;
		// Uses the SCN header parser with 4 codes.
		WSPacketSCN.Header h = WSPacketSCN.Header.parse(reply, reply_data, 4, ascii);
		scnlList = new WSSiteChanNetLoc[] {
				h.codes == null ? scnl : new WSSiteChanNetLoc(h.codes[0], h.codes[1], h.codes[2], h.codes[3]) };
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
		// An "F" flag alone is not enough; numSamples is 0 when no samples were found.
		return "F".equals(flag) && numSamples > 0;
	}

	public String toString() {
		// nbytes is the length of the data that follows the header line.
		return "reqid=" + requestId + " " + (scnlList[0] == null ? "?" : scnlList[0].toString()) + " flag=" + flag
				+ " type=" + dataType + (ascii ? " ascii" : " raw") + " start=" + startTime + " end=" + endTime
				+ " rate=" + sampleRate + " nsamp=" + numSamples + " nbytes=" + reply_data.length;
	}

}
