package net.galdaza.seisgram2k;

import java.awt.Color;
import java.io.IOException;
import java.util.Locale;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.util.TimeInstant;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

/**
 * A phase pick on a station: station, instrument and component, onset, phase name and first
 * motion, date and time, time uncertainty, coda duration, amplitude and period.
 * <p>
 * Pick files hold one pick a line in the NonLinLoc phase format (NLLOC_OBS):
 * <pre>
 * station instrument component onset phase first-motion yyyymmdd hhmm seconds GAU error coda-duration amplitude period
 * </pre>
 * where "?" and -1 mean not known. Status: 0 set in this program, 1 read from a pick file, 2
 * deleted.
 */
public class SeisPick {

    /**
     * Index of its name in FORMAT_NAMES; getFileFormatFor relies on this.
     */
    public static final int FORMAT_NLLOC_OBS = 0;

    public static final String[] FORMAT_NAMES = { "NLLOC_OBS" };

    /** colour of the cursor that sets a residual, and of the residuals drawn */
    public static final Color DEFAULT_RESIDUAL_CURSOR_COLOR = Color.magenta;

    protected SeisGram2KFrame seisFrame;

    public String staName = "?";
    public String instName = "?";
    public String chanName = "?";
    public String onset = "?";
    /** phase name */
    public String name = "?";
    public String firstMotion = "?";

    public int iyear = 1970;
    public int imonth = 1;
    public int idate = 1;
    public int ihour = 0;
    public int imin = 0;
    public double sec = 0.0;

    /** time uncertainty in seconds, -1 if not known */
    public double error = -1.0;
    public double codaDuration = -1.0;
    /** Double.MAX_VALUE if not known */
    public double amplitude = Double.MAX_VALUE;
    public double period = -1.0;

    protected int status = 0;
    protected int source = 0;

    /** seconds from the pick to the time it is measured against, Double.MAX_VALUE if not set */
    protected double residual = Double.MAX_VALUE;

    public SeisPick(SeisGram2KFrame seisFrame, String name) {
        this.seisFrame = seisFrame;
        if (name != null) {
            this.name = name;
        }
    }

    /**
     * Copies every field, status and residual included.
     */
    public SeisPick(SeisPick pick) {
        seisFrame = pick.seisFrame;
        staName = pick.staName;
        instName = pick.instName;
        chanName = pick.chanName;
        onset = pick.onset;
        name = pick.name;
        firstMotion = pick.firstMotion;
        iyear = pick.iyear;
        imonth = pick.imonth;
        idate = pick.idate;
        ihour = pick.ihour;
        imin = pick.imin;
        sec = pick.sec;
        error = pick.error;
        codaDuration = pick.codaDuration;
        amplitude = pick.amplitude;
        period = pick.period;
        status = pick.status;
        source = pick.source;
        residual = pick.residual;
    }

    /**
     * Only phase, time, amplitude and period come from the reading; station, instrument and
     * component stay "?". A null phase leaves the name "?".
     */
    public SeisPick(BasicReading reading, SeisGram2KFrame seisFrame) {
        this(seisFrame, reading.phase);
        setTime(new TimeInstant(reading.time));
        amplitude = reading.amplitude;
        period = reading.period;
    }

    /**
     * Returns the format code of a pick format name, -1 if it is not known.
     */
    public static int getFileFormatFor(String formatName) {
        for (int i = 0; i < FORMAT_NAMES.length; i++) {
            // Matches ignoring case and surrounding blanks.
            if (FORMAT_NAMES[i].equalsIgnoreCase(formatName.trim())) {
                return i;
            }
        }
        return -1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public double getResidual() {
        return residual;
    }

    public void setResidual(double residual) {
        this.residual = residual;
    }

    public void unsetResidual() {
        residual = Double.MAX_VALUE;
    }

    public TimeInstant getTimeInstant() {
        // Returns a new instance each call; changing it does not change the pick.
        return new TimeInstant(iyear, imonth, idate, ihour, imin, sec);
    }

    public void setTime(TimeInstant time) {
        iyear = time.getYear();
        imonth = time.getMonth();
        idate = time.getDate();
        ihour = time.getHours();
        imin = time.getMinutes();
        sec = time.getSeconds();
    }

    /**
     * Returns the pick time in seconds after the reference time of the gather.
     */
    public double dateTimeToTime(GatherPanel gather) {
        return gather.timeInstantToRefTime(getTimeInstant());
    }

    /**
     * Tells whether the pick is on the seismogram's station and, if the pick has a component,
     * on its component.
     */
    public boolean isOn(Seismogram seismogram) {
        // Station names must match exactly. A "?" component matches every component of the
        // station.
        return staName.equals(seismogram.channel.staName)
                && (chanName.equals("?") || chanName.equals(seismogram.channel.chanName));
    }

    /**
     * Returns the index of the first seismogram of the gather the pick is on, -1 if none.
     */
    public int belongsTo(GatherPanel gather) {
        // Only the first matching seismogram counts, even if the station has several components in
        // the gather.
        for (int i = 0; i < gather.seismograms.length; i++) {
            if (isOn(gather.seismograms[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first gather of the main window the pick is on, null if none.
     */
    public GatherPanel gatherFor() {
        // Without a main window there is no gather, so null is returned.
        for (int i = 0; seisFrame != null && i < seisFrame.getGatherListSize(); i++) {
            if (belongsTo(seisFrame.getGatherListElementAt(i)) >= 0) {
                return seisFrame.getGatherListElementAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the seismogram the pick is on in gatherFor(), null if none.
     */
    public Seismogram seismogramFor() {
        GatherPanel gather = gatherFor();
        // belongsTo is not -1 here, because gatherFor chose this gather by it.
        return gather == null ? null : gather.seismograms[belongsTo(gather)];
    }

    /**
     * Tells whether the pick is the same as another: same station, component, time (within the
     * main window's decimals) and phase fields.
     */
    public boolean isSameAs(SeisPick pick) {
        // Tolerance is 10^-decimals, e.g. 3 decimals give 0.001 s; without a main window 0.01 s.
        // The same tolerance applies to the time uncertainty.
        double secsTolerance = Math.pow(10., -(seisFrame == null ? 2 : seisFrame.numDecimals));
        return compareTo(pick, secsTolerance) == 0 && compareIDFieldsTo(pick, secsTolerance) == 0;
    }

    /**
     * Returns station, component, phase and time on one short line.
     */
    public String toStringConcise() {
        return staName + " " + chanName + " " + name + " " + getTimeStringSeparated("/", " ", ":");
    }

    /**
     * Returns the date and time with the given separators between the date fields, between date
     * and time, and between the time fields, e.g. "2024.01.10.12.06.05.496" for (".", ".", ".").
     */
    public String getTimeStringSeparated(String dateSeparator, String dateTimeSeparator, String timeSeparator) {
        return String.format(Locale.US, "%04d%s%02d%s%02d%s%02d%s%02d%s%06.3f", iyear, dateSeparator, imonth, dateSeparator, idate,
                dateTimeSeparator, ihour, timeSeparator, imin, timeSeparator, sec);
    }

    /**
     * Takes station, instrument and component from a seismogram of the gather.
     */
    public void setStaInst(GatherPanel gather, int traceNumber) {
        Seismogram seismogram = gather.seismograms[traceNumber];
        // Blank or null channel fields become "?"; a "?" component then matches any component in
        // isOn.
        staName = known(seismogram.channel.staName);
        instName = known(seismogram.channel.instName);
        chanName = known(seismogram.channel.chanName);
    }

    protected static String known(String value) {
        return value == null || value.trim().length() == 0 ? "?" : value.trim();
    }

    /**
     * Measures the amplitude on a seismogram of the gather: the largest absolute sample from the
     * pick time over one period, or the sample at the pick time if the period is not known. The
     * amplitude stays unknown if the pick is outside the seismogram.
     */
    public void setAmplitude(GatherPanel gather, int traceNumber) {
        Seismogram seismogram = gather.seismograms[traceNumber];
        double sampleInt = seismogram.timeSeries.sampleInt;
        // Pick time relative to the first sample, e.g. pick 12.30 s, first sample 10.00 s,
        // interval 0.01 s gives first = 230; a 0.5 s period gives last = 280.
        double time = dateTimeToTime(gather) - gather.timeInstantToRefTime(seismogram.refTimeInstant);
        int first = (int) Math.round(time / sampleInt);
        int last = period > 0.0 ? (int) Math.round((time + period) / sampleInt) : first;
        float[] sample = seismogram.timeSeries.sample;
        // A pick before the first sample or past the last leaves the amplitude as it was. A window
        // running past the end stops at the last sample.
        if (first < 0 || first >= sample.length) {
            return;
        }
        double max = 0.0;
        for (int i = first; i <= last && i < sample.length; i++) {
            max = Math.max(max, Math.abs(sample[i]));
        }
        amplitude = max;
    }

    /**
     * Compares station, component and then time; times closer than the tolerance (seconds) are
     * the same.
     */
    public int compareTo(SeisPick pick, double secsTolerance) {
        int c = staName.compareTo(pick.staName);
        if (c != 0) {
            return c;
        }
        c = chanName.compareTo(pick.chanName);
        if (c != 0) {
            return c;
        }
        double dt = (getTimeInstant().getMillisecondTime() - pick.getTimeInstant().getMillisecondTime()) / 1000.0;
        // Times closer than the tolerance compare as equal, so this does not order them.
        if (Math.abs(dt) < secsTolerance) {
            return 0;
        }
        return dt < 0.0 ? -1 : 1;
    }

    /**
     * Compares the fields that identify the phase: name, onset, first motion and time
     * uncertainty (within the tolerance, seconds).
     */
    public int compareIDFieldsTo(SeisPick pick, double secsTolerance) {
        int c = name.compareTo(pick.name);
        if (c == 0) {
            c = onset.compareTo(pick.onset);
        }
        if (c == 0) {
            c = firstMotion.compareTo(pick.firstMotion);
        }
        // Uncertainties differing by less than the tolerance count as equal.
        if (c == 0 && Math.abs(error - pick.error) >= secsTolerance) {
            c = error < pick.error ? -1 : 1;
        }
        return c;
    }

    /**
     * Reads the next pick of the stream; returns 0, or -1 at end of stream. Empty lines, and with
     * a header the "#" comment lines, are skipped; an unreadable line gives a warning and is
     * skipped. Without a header (an XML reading) only the reading's line is read: if it is
     * unreadable, or the reading has none, 1 is returned.
     */
    public int read(ASCIIInputStream in, int fileFormat, boolean header) throws IOException {
        if (fileFormat != FORMAT_NLLOC_OBS) {
            writeMessage("ERROR: Reading pick file: unknown pick format: " + fileFormat);
            // A pick format that is not known ends reading the same way as the end of the stream.
            return -1;
        }
        String line;
        while ((line = in.readLine()) != null) {
            String text = line.trim();
            // "#" lines are skipped only with a header; without one they go to parse and count as
            // unreadable.
            if (text.length() == 0 || (header && text.startsWith("#"))) {
                continue;
            }
            if (parse(text)) {
                return 0;
            }
            writeMessage("WARNING: Reading pick file: skipped unreadable line: " + line);
            // Without a header one line belongs to one reading, so an unreadable line ends this
            // reading with 1.
            if (!header) {
                return 1;
            }
        }
        if (!header) {
            // an XML reading without text: its end tag is left to be read
            writeMessage("WARNING: Reading pick file: skipped empty reading");
            return 1;
        }
        return -1;
    }

    protected boolean parse(String line) {
        String[] field = line.split("\\s+");
        // Needs at least 14 fields, and a date field of exactly 8 characters (yyyymmdd). Field 9
        // is not checked, and fields past 14 are ignored.
        if (field.length < 14 || field[6].length() != 8) {
            return false;
        }
        try {
            int date = Integer.parseInt(field[6]);
            int hourMin = Integer.parseInt(field[7]);
            // E.g. 20240110 gives 2024, 1, 10; hhmm 1206 gives 12, 6.
            int year = date / 10000;
            int month = (date / 100) % 100;
            int day = date % 100;
            int hour = hourMin / 100;
            int min = hourMin % 100;
            double seconds = Double.parseDouble(field[8]);
            // Accepted: month 1–12, day 1–31 whatever the month, hour 0–23, minute 0–59, seconds
            // 0–60 inclusive.
            if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || min > 59 || seconds < 0.0
                    || seconds > 60.0 || hourMin < 0) {
                return false;
            }
            // Every number is parsed before any field is set, so a rejected line leaves the pick
            // unchanged.
            double err = Double.parseDouble(field[10]);
            double coda = Double.parseDouble(field[11]);
            double amp = Double.parseDouble(field[12]);
            double per = Double.parseDouble(field[13]);
            staName = field[0];
            instName = field[1];
            chanName = field[2];
            onset = field[3];
            name = field[4];
            firstMotion = field[5];
            iyear = year;
            imonth = month;
            idate = day;
            ihour = hour;
            imin = min;
            sec = seconds;
            error = err;
            codaDuration = coda;
            // A negative amplitude means not known; toString writes it back as -1.
            amplitude = amp < 0.0 ? Double.MAX_VALUE : amp;
            period = per;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Writes the pick as a line; the prefixes, empty for a plain NLLOC_OBS line, are written
     * before the station-phase fields and before the date. A station-phase prefix that opens an
     * XML element, e.g. "<Reading>", is closed at the end of the line.
     */
    public void write(ASCIIOutputStream out, String staPhasePrefix, String yearPrefix) {
        try {
            // E.g. prefix "<Reading>" gets "</Reading>" appended; the prefix must be a single
            // opening tag.
            out.println(toString(staPhasePrefix, yearPrefix) + (staPhasePrefix.startsWith("<") ? "</" + staPhasePrefix.substring(1) : ""));
        } catch (IOException e) {
            writeMessage("ERROR: Writing pick: " + e);
        }
    }

    protected String toString(String staPhasePrefix, String yearPrefix) {
        // Fixed columns, with "GAU" written literally and Locale.US decimal points, so parse reads
        // the line back; an unknown amplitude is written as -1.
        return String.format(Locale.US, "%s%-6s %-4s %-4s %s %-6s %s %s%04d%02d%02d %02d%02d %7.4f GAU %9.2e %9.2e %9.4e %9.2e",
                staPhasePrefix, staName, instName, chanName, onset, name, firstMotion, yearPrefix, iyear, imonth, idate,
                ihour, imin, sec, error, codaDuration, amplitude == Double.MAX_VALUE ? -1.0 : amplitude, period);
    }

    public String toString() {
        return toString("", "");
    }

    protected void writeMessage(String message) {
        // Always goes to standard output, and also to the main window when there is one.
        System.out.println(getClass().getName() + ": " + message);
        if (seisFrame != null) {
            seisFrame.writeMessage(message);
        }
    }

}
