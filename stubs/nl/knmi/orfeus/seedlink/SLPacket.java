/*
 * Small replacement for the outside library class nl.knmi.orfeus.seedlink.SLPacket, which no
 * registry serves; only the members the project calls (and those the project's SeedLinkClient and
 * the replacement SeedLinkConnection need to build packets).
 */
package nl.knmi.orfeus.seedlink;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.Btime;
import edu.iris.Fissures.seed.exception.SeedException;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One SeedLink packet: the 8-byte SeedLink header ("SL" + 6 hex digits of sequence number, or
 * "SLINFO *" / "SLINFO  " for INFO) and the 512-byte miniSEED record that follows it.
 *
 * Types returned by getType():
 *   TYPE_SLDATA    0     a data record (fixed header with samples)
 *   TYPE_SLRECORD  1     any other miniSEED record (no samples)
 *   TYPE_SLINFT   -101   INFO packet ending an INFO answer (the INFO text is then complete)
 *   TYPE_SLINF    -102   INFO packet with more INFO packets of the same answer to follow
 */
public class SLPacket {

    public static final int SLHEADSIZE = 8;
    public static final int SLRECSIZE = 512;

    public static final int TYPE_SLDATA = 0;
    public static final int TYPE_SLRECORD = 1;
    public static final int TYPE_SLINFT = -101;
    public static final int TYPE_SLINF = -102;

    /** Returned by a non-blocking collect when no packet is waiting. */
    public static final SLPacket SLNOPACKET = new SLPacket();
    /** Returned when the connection failed. */
    public static final SLPacket SLERROR = new SLPacket();

    /** the 512-byte miniSEED record */
    public byte[] msrecord;
    /** the 8-byte SeedLink header */
    public byte[] slhead;

    private DataRecord dataRecord;

    private SLPacket() {
        msrecord = new byte[0];
        slhead = new byte[0];
    }

    /** A packet from its 8-byte SeedLink header and its 512-byte record. */
    public SLPacket(byte[] slhead, byte[] msrecord) {
        this.slhead = slhead;
        this.msrecord = msrecord;
    }

    public boolean isInfo() {
        return slhead.length >= 6 && new String(slhead, 0, 6, java.nio.charset.StandardCharsets.US_ASCII).equals("SLINFO");
    }

    /** For INFO packets: true if more packets of the same INFO answer follow ("SLINFO *"). */
    public boolean isInfoContinued() {
        return isInfo() && slhead.length >= 8 && slhead[7] == '*';
    }

    /** The sequence number of a data packet, -1 for INFO packets and unreadable headers. */
    public int getSequenceNumber() {
        if (isInfo() || slhead.length < 8) {
            return -1;
        }
        try {
            return Integer.parseInt(new String(slhead, 2, 6, java.nio.charset.StandardCharsets.US_ASCII), 16);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getType() {
        if (isInfo()) {
            return isInfoContinued() ? TYPE_SLINF : TYPE_SLINFT;
        }
        try {
            return getDataRecord().getHeader().getNumSamples() > 0 ? TYPE_SLDATA : TYPE_SLRECORD;
        }
        catch (SeedException e) {
            return TYPE_SLRECORD;
        }
    }

    /** The record decoded by seisFile. */
    public DataRecord getDataRecord() throws SeedException {
        if (dataRecord == null) {
            try {
                SeedRecord record = SeedRecord.read(new DataInputStream(new ByteArrayInputStream(msrecord)), SLRECSIZE);
                if (!(record instanceof DataRecord)) {
                    throw new SeedException("not a miniSEED data record");
                }
                dataRecord = (DataRecord) record;
            }
            catch (SeedException e) {
                throw e;
            }
            catch (Exception e) {
                throw new SeedException("cannot read miniSEED record: " + e, e);
            }
        }
        return dataRecord;
    }

    /**
     * The fixed header of the record as a blockette of type 999 (see Blockette for its fields).
     */
    public Blockette getBlockette() throws SeedException {
        DataHeader header = getDataRecord().getHeader();
        Blockette b = new Blockette(999);
        b.setFieldVal(1, String.format("%06d", header.getSequenceNum()));
        b.setFieldVal(2, String.valueOf(header.getTypeCode()));
        b.setFieldVal(3, " ");
        b.setFieldVal(4, header.getStationIdentifier().trim());
        b.setFieldVal(5, header.getLocationIdentifier().trim());
        b.setFieldVal(6, header.getChannelIdentifier().trim());
        b.setFieldVal(7, header.getNetworkCode().trim());
        b.setFieldVal(8, new Btime(msrecord, 20));
        b.setFieldVal(9, Integer.valueOf(header.getNumSamples()));
        b.setFieldVal(10, Integer.valueOf(header.getSampleRateFactor()));
        b.setFieldVal(11, Integer.valueOf(header.getSampleRateMultiplier()));
        return b;
    }

    public String toString() {
        return new String(slhead, java.nio.charset.StandardCharsets.US_ASCII) + " type " + getType();
    }

}
