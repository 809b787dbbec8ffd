package net.galdaza.earthworm;

import java.util.Objects;

import net.galdaza.util.StringExt;

/**
 * An Earthworm SCNL: the station (site), channel, network and location codes of a wave server
 * tank, as used in the SCNL requests of the wave server protocol (GETSCNL, GETSCNLRAW, MENU SCNL).
 * Earthworm writes an empty location as "--" ({@link #NO_LOCATION}).
 * <p>
 * When the object comes from a MENU reply, pin, dataType and the tank start and end times (epoch
 * seconds) are set; otherwise they are 0, null and NaN.
 */
public class WSSiteChanNetLoc {

	/** the location code Earthworm uses for an empty location */
	public static final String NO_LOCATION = "--";

	public String site;
	public String channel;
	public String network;
	public String location;

	/** from a MENU reply: the pin number, the tank's data type and its time span (epoch seconds) */
	public int pin = 0;
	public String dataType = null;
	public double tankStartTime = Double.NaN;
	public double tankEndTime = Double.NaN;

	/** an empty or null location becomes "--" */
	public WSSiteChanNetLoc(String site, String channel, String network, String location) {
		this.site = site == null ? "" : site.trim();
		this.channel = channel == null ? "" : channel.trim();
		this.network = network == null ? "" : network.trim();
		// A blank location is stored as "--", so "" and "--" match and hash alike.
		this.location = location == null || location.trim().length() == 0 ? NO_LOCATION : location.trim();
	}

	/**
	 * Parses "S C N L" (codes separated by white space) or "S.C.N.L"; "S C N" or "S.C.N" gets the
	 * location "--".
	 *
	 * @exception IllegalArgumentException if there are not three or four codes
	 */
	public static WSSiteChanNetLoc parse(String text) {
		String[] codes = splitCodes(text);
		if (codes.length == 3) {
			return new WSSiteChanNetLoc(codes[0], codes[1], codes[2], NO_LOCATION);
		}
		if (codes.length != 4) {
			throw new IllegalArgumentException("not an Earthworm SCNL (\"S C N L\" or \"S.C.N.L\"): \"" + text + "\"");
		}
		return new WSSiteChanNetLoc(codes[0], codes[1], codes[2], codes[3]);
	}

	/** the codes of "S C N [L]" (white space) or, when there is no white space, "S.C.N[.L]" */
	static String[] splitCodes(String text) {
		if (text == null) {
			return new String[0];
		}
		String t = text.trim();
		// Dots split the text only when it has no space or tab; otherwise white space decides.
		if (t.indexOf(' ') < 0 && t.indexOf('\t') < 0) {
			// A limit of -1 keeps trailing empty codes; e.g. "S.C.N." gives four codes, and the
			// empty location becomes "--".
			return t.split("\\.", -1);
		}
		return StringExt.parse(t);
	}

	/** the location as Earthworm writes it ("--" for none) */
	public String getLocationEW() {
		return location;
	}

	/** the location as SEED writes it ("" for none) */
	public String getLocationSEED() {
		// "--" is given as "" for SEED.
		return NO_LOCATION.equals(location) ? "" : location;
	}

	/** true when the four codes are those of the given channel (case ignored; "" and "--" agree) */
	public boolean matches(WSSiteChanNetLoc scnl) {
		return scnl != null && site.equalsIgnoreCase(scnl.site) && channel.equalsIgnoreCase(scnl.channel)
				&& network.equalsIgnoreCase(scnl.network) && location.equalsIgnoreCase(scnl.location);
	}

	public boolean equals(Object o) {
		return o instanceof WSSiteChanNetLoc && matches((WSSiteChanNetLoc) o);
	}

	public int hashCode() {
		// Uppercasing keeps the hash consistent with the case-insensitive equals.
		return Objects.hash(site.toUpperCase(), channel.toUpperCase(), network.toUpperCase(), location.toUpperCase());
	}

	/** the protocol form: "S C N L" */
	public String toString() {
		return site + " " + channel + " " + network + " " + location;
	}

	/** the readable form: "S.C.N.L" */
	public String toStringPretty() {
		return site + "." + channel + "." + network + "." + location;
	}

}
