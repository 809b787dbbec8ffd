package net.galdaza.earthworm;

import java.util.Objects;

/**
 * An Earthworm SCN: the station (site), channel and network codes of a wave server tank, as used in
 * the SCN requests of the wave server protocol (GETSCN, GETSCNRAW, MENU).
 * <p>
 * When the object comes from a MENU reply, pin, dataType and the tank start and end times (epoch
 * seconds) are set; otherwise they are 0, null and NaN.
 */
public class WSSiteChanNet {

	public String site;
	public String channel;
	public String network;

	/** from a MENU reply: the pin number, the tank's data type and its time span (epoch seconds) */
	public int pin = 0;
	public String dataType = null;
	public double tankStartTime = Double.NaN;
	public double tankEndTime = Double.NaN;

	public WSSiteChanNet(String site, String channel, String network) {
		// Null becomes "" and codes are trimmed, so comparisons ignore surrounding spaces.
		this.site = site == null ? "" : site.trim();
		this.channel = channel == null ? "" : channel.trim();
		this.network = network == null ? "" : network.trim();
	}

	/**
	 * Parses "S C N" (codes separated by white space) or "S.C.N".
	 *
	 * @exception IllegalArgumentException if there are not three codes
	 */
	public static WSSiteChanNet parse(String text) {
		// Uses the SCNL splitter, so "S.C.N.L" gives four codes and is rejected here.
		String[] codes = WSSiteChanNetLoc.splitCodes(text);
		if (codes.length != 3) {
			throw new IllegalArgumentException("not an Earthworm SCN (\"S C N\" or \"S.C.N\"): \"" + text + "\"");
		}
		return new WSSiteChanNet(codes[0], codes[1], codes[2]);
	}

	/** true when site, channel and network are those of the given channel (case ignored) */
	public boolean matches(WSSiteChanNet scn) {
		// pin, dataType and the tank times are not compared.
		return scn != null && site.equalsIgnoreCase(scn.site) && channel.equalsIgnoreCase(scn.channel)
				&& network.equalsIgnoreCase(scn.network);
	}

	public boolean equals(Object o) {
		return o instanceof WSSiteChanNet && matches((WSSiteChanNet) o);
	}

	public int hashCode() {
		// Uppercasing keeps the hash consistent with the case-insensitive equals.
		return Objects.hash(site.toUpperCase(), channel.toUpperCase(), network.toUpperCase());
	}

	/** the protocol form: "S C N" */
	public String toString() {
		return site + " " + channel + " " + network;
	}

	/** the readable form: "S.C.N" */
	public String toStringPretty() {
		return site + "." + channel + "." + network;
	}

}
