package net.galdaza.earthworm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import net.galdaza.util.StringExt;

/**
 * A connection to an Earthworm wave server (wave_serverV protocol) for SCNL requests:
 * <pre>
 *   MENU: reqid SCNL\n                      reply: reqid pin S C N L t1 t2 datatype  pin S C N L ... \n
 *   GETSCNLRAW: reqid S C N L t1 t2\n       reply: reqid pin S C N L F datatype t1 t2 nbytes\n + nbytes of TRACEBUF2 packets
 *   GETSCNL: reqid S C N L t1 t2 fill\n     reply: reqid pin S C N L F datatype starttime samprate sample ... \n
 * </pre>
 * The SCN requests of {@link WaveserverConnectionSCN} may be used on the same connection. The
 * static DEBUG flag is the one of WaveserverConnectionSCN.
 */
public class WaveserverConnectionSCNL extends WaveserverConnectionSCN {

	/** @param address "host:port" */
	public WaveserverConnectionSCNL(String address) {
		// Parses "host:port" the same way as WaveserverConnectionSCN.
		super(address);
	}

	public WaveserverConnectionSCNL(String host, int port) {
		super(host, port);
	}

	/**
	 * Asks for the tanks of the server ("MENU: reqid SCNL"); each tank is read as pin S C N L t1 t2
	 * datatype.
	 */
	public synchronized WSSiteChanNetLoc[] getMenuSCNL() throws IOException {
		String reqid = nextRequestId();
		// rawData is false, so the flag index is never looked at.
		byte[][] r = request("MENU: " + reqid + " SCNL\n", reqid, Integer.MAX_VALUE, false);
		String[] tok = StringExt.parse(new String(r[0], StandardCharsets.ISO_8859_1));
		Vector<WSSiteChanNetLoc> list = new Vector<WSSiteChanNetLoc>();
		// Tanks come in groups of 8 (pin S C N L t1 t2 datatype) after the reqid; an incomplete
		// last group is dropped.
		for (int k = 1; k + 7 < tok.length; k += 8) {
			WSSiteChanNetLoc scnl = new WSSiteChanNetLoc(tok[k + 1], tok[k + 2], tok[k + 3], tok[k + 4]);
			scnl.pin = WSPacketSCN.Header.parseInt(tok[k], 0);
			scnl.tankStartTime = WSPacketSCN.Header.parseDouble(tok[k + 5]);
			scnl.tankEndTime = WSPacketSCN.Header.parseDouble(tok[k + 6]);
			scnl.dataType = tok[k + 7];
			list.add(scnl);
		}
		return list.toArray(new WSSiteChanNetLoc[0]);
	}

	/** GETSCNLRAW: the TRACEBUF2 packets of the tank between t1 and t2 (epoch seconds) */
	public synchronized WSPacketSCNL getSCNLRaw(WSSiteChanNetLoc scnl, double t1, double t2) throws IOException {
		String reqid = nextRequestId();
		byte[][] r = request("GETSCNLRAW: " + reqid + " " + scnl + " " + formatTime(t1) + " " + formatTime(t2) + "\n",
				reqid, 6, true);
		return new WSPacketSCNL(scnl, r[0], r[1], false);
	}

	/** GETSCNL: the samples of the tank between t1 and t2 (epoch seconds), gaps filled with fill */
	public synchronized WSPacketSCNL getSCNL(WSSiteChanNetLoc scnl, double t1, double t2, String fill) throws IOException {
		String reqid = nextRequestId();
		byte[][] r = request("GETSCNL: " + reqid + " " + scnl + " " + formatTime(t1) + " " + formatTime(t2) + " " + fill
				+ "\n", reqid, 6, false);
		// Four codes put the flag at token 6 and the split after 10 tokens, through samprate.
		byte[][] parts = splitAsciiReply(r[0], 4);
		return new WSPacketSCNL(scnl, parts[0], parts[1], true);
	}

}
