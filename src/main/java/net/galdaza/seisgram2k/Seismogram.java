package net.galdaza.seisgram2k;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import edu.sc.seis.seisFile.fdsnws.quakeml.Event;
import edu.sc.seis.seisFile.fdsnws.quakeml.Origin;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;
import edu.sc.seis.seisFile.sac.SacConstants;
import edu.sc.seis.seisFile.sac.SacHeader;
import edu.sc.seis.seisFile.sac.SacTimeSeries;
import net.galdaza.geog.DistanceAzimuth;
import net.galdaza.geog.GeogConstants;
import net.galdaza.geog.Position;
import net.galdaza.geog.SphericalTrig;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.seistools.SeedChannel;
import net.galdaza.timedom.TimeSeries;
import net.galdaza.util.TimeInstant;

/**
 * A seismogram: an evenly sampled time series of one channel, starting at its reference time.
 */
public class Seismogram {

    /** format names of the readers */
    public static final String FORMAT_AUTO = "AUTO";
    /**
     * Format names are compared ignoring case.
     */
    public static final String FORMAT_MINI_SEED = "MINI_SEED";
    public static final String FORMAT_SAC = "SAC";

    protected SeisGram2KFrame seisFrame;

    public TimeSeries timeSeries;

    /**
     * Empty codes so the channel fields are set before any reader replaces the channel.
     */
    public SeedChannel channel = new SeedChannel("", "", "", null, "", null);

    /** time of the first sample */
    protected TimeInstant refTimeInstant = new TimeInstant(0.0);

    protected SeismogramURL seismogramURL = null;

    /**
     * distance from the event to the station in km, azimuth from the event to the station and
     * back azimuth, in degrees; NaN when not known
     */
    public double dist = Double.NaN;
    public double az = Double.NaN;
    public double baz = Double.NaN;

    /** the same distance in degrees */
    public double gcarc = Double.NaN;

    /** position of the event, null when not known */
    public Position eventPosition = null;

    /** origin time and depth (km) of the event, null and NaN when not known */
    public TimeInstant eventOriginTime = null;
    public double eventDepth = Double.NaN;

    public Seismogram(SeisGram2KFrame seisFrame, double sampleInt, int numberPoints) {
        this.seisFrame = seisFrame;
        timeSeries = new TimeSeries(sampleInt, numberPoints);
    }

    /**
     * A copy of a seismogram, with its own samples.
     */
    public Seismogram(Seismogram seismogram) {
        // Samples are copied. Channel, reference time, URL, event time and position are shared
        // with the source, not copied.
        this(seismogram.seisFrame, seismogram.timeSeries.sampleInt, seismogram.timeSeries.sampleLength());
        System.arraycopy(seismogram.timeSeries.sample, 0, timeSeries.sample, 0, timeSeries.sample.length);
        channel = seismogram.channel;
        refTimeInstant = seismogram.refTimeInstant;
        seismogramURL = seismogram.seismogramURL;
        dist = seismogram.dist;
        az = seismogram.az;
        baz = seismogram.baz;
        gcarc = seismogram.gcarc;
        eventOriginTime = seismogram.eventOriginTime;
        eventDepth = seismogram.eventDepth;
        eventPosition = seismogram.eventPosition;
    }

    /**
     * Computes distance, azimuth and back azimuth from the station and event positions, when both
     * are known.
     */
    public void updateDistances() {
        // If either position is missing, the distances keep their earlier values, NaN unless set
        // before.
        if (channel.staPosition == null || eventPosition == null)
            return;
        DistanceAzimuth distAz = SphericalTrig.distAz(eventPosition, channel.staPosition);
        gcarc = distAz.distance;
        dist = distAz.distance * GeogConstants.DEG2KM;
        az = distAz.azimuth;
        // The back azimuth is taken as the azimuth from the station to the event.
        baz = SphericalTrig.distAz(channel.staPosition, eventPosition).azimuth;
    }

    /**
     * Takes the event's first origin (time, position and depth) for this seismogram.
     */
    public void mergeMetaDataFdsnEvent(Event event) {
        // With no origin the event fields stay as they were. Otherwise only the first origin is
        // used.
        if (event.getOriginList().isEmpty())
            return;
        Origin origin = event.getOriginList().get(0);
        // OffsetDateTime.parse needs a zone, e.g. "2024-01-10T12:06:05.496" is parsed as
        // "2024-01-10T12:06:05.496Z".
        eventOriginTime = new TimeInstant(java.time.OffsetDateTime.parse(utcDateTime(origin.getTime().getValue()))
                .toInstant().toEpochMilli());
        eventPosition = new Position(origin.getLatitude().getValue(), origin.getLongitude().getValue());
        // QuakeML depth is in metres, so this gives km. A missing depth gives 0.0, not NaN.
        eventDepth = origin.getDepth() == null ? 0.0 : origin.getDepth().getValue() / 1000.0;
        updateDistances();
    }

    /**
     * Returns an ISO date and time with its time zone; one without a zone is UTC.
     */
    protected static String utcDateTime(String dateTime) {
        String text = dateTime.trim();
        // Accepts zones written "Z", "+01:00" or "+0100".
        return text.endsWith("Z") || text.matches(".*[+-]\\d\\d:?\\d\\d$") ? text : text + "Z";
    }

    /** component code, the last letter of the channel code (Z, N, E...), set by setComponent */
    public String component = "";

    public double getSampleInt() {
        return timeSeries.sampleInt;
    }

    /**
     * Returns the channel's network.station.location.channel.
     */
    public String getStaInstID() {
        return channel.toString();
    }

    public void multiply(double factor) {
        for (int i = 0; i < timeSeries.sample.length; i++)
            timeSeries.sample[i] *= factor;
    }

    /**
     * Sets the component from the channel code.
     */
    public void setComponent() {
        // E.g. "BHZ" gives "Z"; an empty code gives "".
        component = channel.chanName.length() > 0 ? channel.chanName.substring(channel.chanName.length() - 1) : "";
    }

    public TimeInstant getRefTimeInstant() {
        return refTimeInstant;
    }

    public SeedChannel getChannel() {
        return channel;
    }

    public SeismogramURL getSeismogramURL() {
        return seismogramURL;
    }

    /**
     * Returns the time of the last sample, in seconds after the reference time.
     */
    public double getTimeMax() {
        // E.g. 1000 samples at 0.01 s give 9.99 s.
        return timeSeries.sampleInt * (timeSeries.sampleLength() - 1);
    }

    public String toString() {
        return channel.toString() + " " + refTimeInstant + " " + timeSeries.sampleLength() + " samples";
    }

    /**
     * Reads the seismograms of a stream in the format that the URL names; AUTO takes miniSEED when
     * the stream starts with a miniSEED record header, SAC otherwise.
     */
    public static Seismogram[] read(SeisGram2KFrame seisFrame, InputStream inputStream, SeismogramURL url)
            throws IOException, SeisGram2KException {
        // Buffered so AUTO can look at the first bytes and put them back.
        BufferedInputStream is = new BufferedInputStream(inputStream);
        String format = url.formatName == null ? FORMAT_AUTO : url.formatName;
        if (format.equalsIgnoreCase(FORMAT_AUTO))
            format = isMiniSeed(is) ? FORMAT_MINI_SEED : FORMAT_SAC;
        Seismogram[] seismograms;
        if (format.equalsIgnoreCase(FORMAT_MINI_SEED)) {
            seismograms = readMiniSeed(seisFrame, new DataInputStream(is));
        } else if (format.equalsIgnoreCase(FORMAT_SAC)) {
            seismograms = new Seismogram[] { readSac(seisFrame, new DataInputStream(is)) };
        } else {
            throw new SeisGram2KException("unknown seismogram format: " + format);
        }
        // Each seismogram gets its own copy of the URL, holding the format actually read in place
        // of AUTO.
        for (int i = 0; i < seismograms.length; i++) {
            seismograms[i].seismogramURL = new SeismogramURL(url);
            seismograms[i].seismogramURL.formatName = format;
        }
        return seismograms;
    }

    /**
     * Tells whether the stream starts with a miniSEED fixed header: a six character sequence
     * number and a data quality indicator.
     */
    protected static boolean isMiniSeed(BufferedInputStream is) throws IOException {
        byte[] head = new byte[8];
        // mark and reset put the 8 bytes back for the reader.
        is.mark(head.length);
        // A stream shorter than 8 bytes is not miniSEED, so AUTO reads it as SAC.
        int n = is.readNBytes(head, 0, head.length);
        is.reset();
        if (n < head.length)
            return false;
        for (int i = 0; i < 6; i++) {
            if (!Character.isDigit(head[i]) && head[i] != ' ' && head[i] != 0)
                return false;
        }
        // Quality indicator D, R, Q or M, followed by a blank or zero byte.
        return "DRQM".indexOf(head[6]) >= 0 && (head[7] == ' ' || head[7] == 0);
    }

    /**
     * Reads the data records of a miniSEED stream into one seismogram per channel; the records of
     * a channel are put in time order, each at the sample index of its start time.
     */
    protected static Seismogram[] readMiniSeed(SeisGram2KFrame seisFrame, DataInputStream dis)
            throws IOException, SeisGram2KException {
        // Parallel lists: the id at index n names the records at index n, in order of first
        // appearance.
        Vector channelIds = new Vector();
        Vector channelRecords = new Vector();
        try {
            while (true) {
                SeedRecord record = SeedRecord.read(dis);
                if (!(record instanceof DataRecord))
                    continue;
                DataHeader header = ((DataRecord) record).getHeader();
                // Codes are trimmed so padded SEED codes of one channel give one id.
                String id = header.getNetworkCode().trim() + "." + header.getStationIdentifier().trim() + "."
                        + header.getLocationIdentifier().trim() + "." + header.getChannelIdentifier().trim();
                int ndx = channelIds.indexOf(id);
                if (ndx < 0) {
                    channelIds.addElement(id);
                    channelRecords.addElement(new Vector());
                    ndx = channelIds.size() - 1;
                }
                ((Vector) channelRecords.elementAt(ndx)).addElement(record);
            }
        } catch (EOFException eof) {
        } catch (Exception e) {
            // A read error after some data records keeps those records. Only an error before the
            // first data record is fatal.
            if (channelIds.size() == 0)
                throw new SeisGram2KException("not miniSEED data: " + e.getMessage());
        }
        Seismogram[] seismograms = new Seismogram[channelIds.size()];
        for (int n = 0; n < seismograms.length; n++) {
            seismograms[n] = fromDataRecords(seisFrame, (Vector) channelRecords.elementAt(n));
        }
        return seismograms;
    }

    protected static Seismogram fromDataRecords(SeisGram2KFrame seisFrame, Vector records) throws SeisGram2KException {
        // Sorted by start time, so the first record is the earliest. Its sample rate, codes and
        // start time are used for the whole channel.
        records.sort((a, b) -> Double.compare(toMillis(((DataRecord) a).getStartBtime()),
                toMillis(((DataRecord) b).getStartBtime())));
        DataRecord first = (DataRecord) records.firstElement();
        DataHeader header = first.getHeader();
        double sampleInt = 1.0 / first.getSampleRate();
        double startMillis = toMillis(first.getStartBtime());
        float[][] data = new float[records.size()][];
        int[] offsets = new int[records.size()];
        int numberPoints = 0;
        for (int i = 0; i < records.size(); i++) {
            DataRecord record = (DataRecord) records.elementAt(i);
            try {
                data[i] = record.decompress().getAsFloat();
            } catch (Exception e) {
                throw new SeisGram2KException("cannot decompress miniSEED record: " + e.getMessage());
            }
            // Start offset in samples, e.g. a record starting 4.0 s after the first at 100
            // samples/s goes at 400. Where records overlap, the later one in the sort overwrites
            // the earlier.
            offsets[i] = (int) Math.round((toMillis(record.getStartBtime()) - startMillis) / 1000.0 / sampleInt);
            // The length reaches the end of the record that ends last.
            numberPoints = Math.max(numberPoints, offsets[i] + data[i].length);
        }
        Seismogram seismogram = new Seismogram(seisFrame, sampleInt, numberPoints);
        for (int i = 0; i < data.length; i++) {
            System.arraycopy(data[i], 0, seismogram.timeSeries.sample, offsets[i], data[i].length);
        }
        seismogram.channel = new SeedChannel(header.getNetworkCode(), header.getStationIdentifier(),
                header.getChannelIdentifier(), null, header.getLocationIdentifier(), null);
        seismogram.refTimeInstant = new TimeInstant(startMillis);
        return seismogram;
    }

    protected static double toMillis(Btime btime) {
        Calendar cal = btime.convertToCalendar();
        cal.set(Calendar.MILLISECOND, 0);
        // Milliseconds come from tenths of a millisecond, e.g. 1234 tenths give 123.4 ms, not a
        // whole 123.
        return cal.getTimeInMillis() + btime.getTenthMilli() / 10.0;
    }

    /**
     * Reads a SAC binary file; its first sample is at the SAC reference time plus B.
     */
    protected static Seismogram readSac(SeisGram2KFrame seisFrame, DataInputStream dis) throws IOException {
        SacTimeSeries sac = new SacTimeSeries(dis);
        SacHeader header = sac.getHeader();
        float[] y = sac.getY();
        Seismogram seismogram = new Seismogram(seisFrame, header.getDelta(), y.length);
        System.arraycopy(y, 0, seismogram.timeSeries.sample, 0, y.length);
        seismogram.channel = new SeedChannel(sacString(header.getKnetwk()), sacString(header.getKstnm()),
                sacString(header.getKcmpnm()), null, sacString(header.getKhole()), null);
        Calendar cal = Calendar.getInstance(Btime.UTC);
        // Cleared, so no field of the current time is left in the reference time.
        cal.clear();
        cal.set(Calendar.YEAR, header.getNzyear());
        // SAC gives the day of the year, not month and date.
        cal.set(Calendar.DAY_OF_YEAR, header.getNzjday());
        cal.set(Calendar.HOUR_OF_DAY, header.getNzhour());
        cal.set(Calendar.MINUTE, header.getNzmin());
        cal.set(Calendar.SECOND, header.getNzsec());
        cal.set(Calendar.MILLISECOND, header.getNzmsec());
        // The first sample is B seconds after the SAC reference time, e.g. B = -5.0 puts it 5 s
        // before.
        seismogram.refTimeInstant = new TimeInstant(cal.getTimeInMillis() + 1000.0 * header.getB());
        if (!SacConstants.isUndef(header.getO()))
            seismogram.eventOriginTime = new TimeInstant(cal.getTimeInMillis() + 1000.0 * header.getO());
        if (!SacConstants.isUndef(header.getEvdp()))
            seismogram.eventDepth = header.getEvdp();
        if (!SacConstants.isUndef(header.getStla()) && !SacConstants.isUndef(header.getStlo()))
            seismogram.channel.staPosition = new Position(header.getStla(), header.getStlo());
        if (!SacConstants.isUndef(header.getEvla()) && !SacConstants.isUndef(header.getEvlo()))
            seismogram.eventPosition = new Position(header.getEvla(), header.getEvlo());
        // Distances are computed only when both the station and the event position are defined.
        seismogram.updateDistances();
        return seismogram;
    }

    /** SAC marks an undefined text header with "-12345" */
    protected static String sacString(String value) {
        return value == null || value.trim().equals("-12345") ? "" : value.trim();
    }

}
