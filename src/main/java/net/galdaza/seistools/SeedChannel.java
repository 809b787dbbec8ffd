package net.galdaza.seistools;

import net.galdaza.geog.Position;

/**
 * A SEED channel: network, station, location and channel codes, with the station position when it
 * is known.
 */
public class SeedChannel {

    public String network;
    public String staName;
    public String chanName;
    public String instName;
    public String location;
    public Position staPosition;

    public SeedChannel(String network, String staName, String chanName, String instName, String location,
            Position staPosition) {
        // The codes are trimmed and a null code becomes "", so toString never shows "null" for
        // them. instName is kept as given.
        this.network = network == null ? "" : network.trim();
        this.staName = staName == null ? "" : staName.trim();
        this.chanName = chanName == null ? "" : chanName.trim();
        this.instName = instName;
        this.location = location == null ? "" : location.trim();
        this.staPosition = staPosition;
    }

    public String toString() {
        return network + "." + staName + "." + location + "." + chanName;
    }

    /**
     * Returns the channel's data file name in a SeisComP archive: NET.STA.LOC.CHA.D
     */
    public String toSeisComPFileName() {
        // For example "IU.ANMO.00.BHZ.D"; an empty location gives "IU.ANMO..BHZ.D".
        return network + "." + staName + "." + location + "." + chanName + ".D";
    }

}
