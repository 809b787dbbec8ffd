package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauP_Time;
import net.galdaza.geog.GeogConstants;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.MonitorStatusPanel;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.timedom.PickData;
import net.galdaza.util.TimeInstant;
import net.galdaza.volume3d.TravelTimeExtraWaves;

/**
 * A gather: a group of seismograms shown one above the other against a common time axis in its
 * SeisPanel. Times in the gather are seconds after its reference time, the start of its earliest
 * seismogram.
 * <p>
 * For the travel times, the gather keeps a source: origin time, depth and distance. Each
 * seismogram's arrivals are computed at that distance plus the seismogram's distance from the
 * event less that of the first seismogram with a known distance, so the distance moves the whole
 * moveout.
 */
public class GatherPanel extends JPanel {

    /** phase codes of the Rayleigh and Love surface waves, timed from their velocities */
    public static final String PHASE_CODE_RAYLEIGH = "Lr";
    public static final String PHASE_CODE_LOVE = "Lq";

    /**
     * These travel-time options are static, so they hold for every gather.
     */
    protected static boolean useTravelTimeLr = false;
    protected static boolean useTravelTimeLq = false;
    protected static boolean useTravelTimeTwave = false;
    protected static boolean useTravelTimeT1wave = false;

    protected SeisGram2KFrame seisFrame;

    protected String gatherTitle = "";

    public Seismogram[] seismograms = new Seismogram[0];

    protected TimeInstant refTimeInstant = null;

    /** time range of the gather, seconds after the reference time */
    public double timeMin = 0.0;
    public double timeMax = 1.0;

    protected SeisPanel seisPanel;

    /** index of the seismogram chosen last with the mouse */
    protected int activeSeismogramIndex = 0;

    /** true for a gather of real-time data */
    protected boolean monitor = false;

    /** the real-time monitor appending data, and its source (3 SeedLink, 2 wave server) */
    protected MonitorManager monitorManager = null;
    protected int monitorSource = 0;

    /** range of the samples */
    public double ampMin = 0.0;
    public double ampMax = 0.0;

    /** amplitude range the display shows for all traces, when set after the last data came */
    protected double displayAmpMin = 0.0;
    protected double displayAmpMax = 0.0;
    protected boolean ampRangeSet = false;

    /** clock time (ms) when data were appended last */
    protected long lastDataArrival = -1L;

    /** order of monitor gathers among the tabs */
    protected int defaultSortOrder = 0;

    protected MonitorStatusPanel auxilliaryPanel = null;

    /** source of the travel times: distance (degrees), depth (km), origin time (gather time) */
    public double travelTimeDist = 0.0;
    public double travelTimeDepth = 0.0;
    public double travelTimeOtime = 0.0;
    /**
     * The depth setters keep the depth between 0 and this value.
     */
    public double travelTimeMaximumDepth = GeogConstants.PLANET_RADIUS;

    protected boolean travelTimeInitialized = false;

    /** arrivals of each seismogram, null when the travel times are not shown */
    protected Vector<PhaseArrival>[] arrivals = null;

    /**
     * An arrival at a seismogram: phase, travel time (s) and distance (degrees); the TauP arrival,
     * or null for a wave timed from its velocity.
     */
    public static class PhaseArrival {
        public String name;
        public double travelTime;
        public double distance;
        public Arrival arrival;

        public PhaseArrival(String name, double travelTime, double distance, Arrival arrival) {
            this.name = name;
            this.travelTime = travelTime;
            this.distance = distance;
            this.arrival = arrival;
        }
    }

    public GatherPanel(SeisGram2KFrame seisFrame) {
        this(seisFrame, "");
    }

    public GatherPanel(SeisGram2KFrame seisFrame, String gatherTitle) {
        super(new BorderLayout());
        this.seisFrame = seisFrame;
        this.gatherTitle = gatherTitle;
        seisPanel = new SeisPanel(this);
        seisPanel.setPreferredSize(new Dimension(800, 500));
        add(seisPanel, BorderLayout.CENTER);
    }

    public static void setUseTravelTimeLr(boolean use) {
        useTravelTimeLr = use;
    }

    public static void setUseTravelTimeLq(boolean use) {
        useTravelTimeLq = use;
    }

    public static void setUseTravelTimeTwave(boolean use) {
        useTravelTimeTwave = use;
    }

    public static void setUseTravelTimeT1wave(boolean use) {
        useTravelTimeT1wave = use;
    }

    public SeisGram2KFrame getSeisFrame() {
        return seisFrame;
    }

    public SeisPanel getSeisPanel() {
        return seisPanel;
    }

    public String getGatherTitle() {
        return gatherTitle;
    }

    /**
     * Sets the title, the gather's tab title too; an empty title leaves it as it is.
     */
    public void setGatherTitle(String title) {
        // A null, empty or unchanged title does nothing and the frame is not told.
        if (title == null || title.length() == 0 || title.equals(gatherTitle))
            return;
        gatherTitle = title;
        seisFrame.updateGatherTitle(this);
    }

    public void setAmpRange(double min, double max) {
        displayAmpMin = min;
        displayAmpMax = max;
        ampRangeSet = true;
        seisPanel.repaint();
    }

    public void setMonitorManager(MonitorManager monitorManager, int source) {
        this.monitorManager = monitorManager;
        monitorSource = source;
        monitor = true;
    }

    /**
     * Ends the real-time appending of data; the gather stays as it is.
     */
    public void removeMonitorManager() {
        monitorManager = null;
        monitor = false;
    }

    public MonitorManager getMonitorManager() {
        return monitorManager;
    }

    public void setDefaultSortOrder(int order) {
        defaultSortOrder = order;
        seisFrame.sortMonitorGathers();
    }

    public int getDefaultSortOrder() {
        return defaultSortOrder;
    }

    public MonitorStatusPanel getAuxilliaryPanel() {
        return auxilliaryPanel;
    }

    public void setAuxilliaryPanel(MonitorStatusPanel panel) {
        // The previous status panel is removed so that only one sits at the bottom.
        if (auxilliaryPanel != null)
            remove(auxilliaryPanel);
        auxilliaryPanel = panel;
        add(panel, BorderLayout.SOUTH);
        revalidate();
    }

    /**
     * Returns the seconds from the last sample of the gather to now, by the main window's clock.
     */
    public double getDataLatency() {
        // Example: the last sample 600 s after the reference time and the clock 605 s after it
        // give 5 s.
        return (seisFrame.getClock().getTime() - refTimeToTimeInstant(timeMax).getMillisecondTime()) / 1000.0;
    }

    /**
     * Returns the seconds from the arrival of the last data to now, by the main window's clock.
     */
    public double getFeedLatency() {
        // NaN until data were appended once.
        return lastDataArrival < 0 ? Double.NaN : (seisFrame.getClock().getTime() - lastDataArrival) / 1000.0;
    }

    /**
     * Reads a seismogram of a stream in the format the URL names.
     */
    public Seismogram readSeismogramInputStream(ByteArrayInputStream in, SeismogramURL url, boolean writeMessages)
            throws Exception {
        // Read as appended data: the mean is kept and the sample rate is not checked.
        return seisFrame.getDataManager().readSeismogramInputStream(in, url, writeMessages, false, false, true);
    }

    /**
     * Appends data to the gather's seismogram of the same channel (with matchComponent) or, if
     * there is none, of the same station, or adds it; the samples overwrite those they overlap
     * when allowed, a gap is filled with the last sample, and with trim only the last windowLength
     * seconds are kept.
     */
    public void appendSeismogram(Seismogram seismogram, int windowLength, boolean trim, boolean matchComponent,
            boolean allowTimeOverlap) {
        Seismogram target = null;
        // An exact channel match; if several match, the last one wins.
        for (Seismogram s : seismograms) {
            if (s.channel.toString().equals(seismogram.channel.toString()))
                target = s;
        }
        // The station fallback is used only without matchComponent, and the first station match
        // wins.
        for (int i = 0; target == null && !matchComponent && i < seismograms.length; i++) {
            if (seismograms[i].channel.staName.equals(seismogram.channel.staName))
                target = seismograms[i];
        }
        if (target == null) {
            addSeismogram(seismogram, seismograms.length);
            return;
        }
        double sampleInt = target.timeSeries.sampleInt;
        float[] old = target.timeSeries.sample;
        // Offset in samples from the target's start, e.g. data 2.5 s later at 0.01 s start at
        // sample 250.
        int offset = (int) Math.round((seismogram.refTimeInstant.getMillisecondTime() - target.refTimeInstant.getMillisecondTime())
                / 1000.0 / sampleInt);
        // Without overlap, data starting inside the old samples are put after them, which shifts
        // their times.
        if (offset < old.length && !allowTimeOverlap)
            offset = old.length;
        // Reached only when overlap is allowed: data starting before the target are dropped.
        if (offset < 0)
            return;
        float[] added = seismogram.timeSeries.sample;
        // Data that end inside the old samples leave the old samples after them as they are.
        float[] joined = new float[Math.max(old.length, offset + added.length)];
        System.arraycopy(old, 0, joined, 0, old.length);
        for (int i = old.length; i < offset; i++)
            joined[i] = old.length > 0 ? old[old.length - 1] : 0.0f;
        System.arraycopy(added, 0, joined, offset, added.length);
        int start = 0;
        if (trim && windowLength > 0)
            start = Math.max(0, joined.length - (int) Math.round(windowLength / sampleInt));
        target.timeSeries.sample = java.util.Arrays.copyOfRange(joined, start, joined.length);
        // The start moves by the duration of the samples cut off.
        target.refTimeInstant = target.refTimeInstant.add(start * sampleInt);
        // Cleared so that a display range set before these data no longer holds.
        ampRangeSet = false;
        lastDataArrival = seisFrame.getClock().getTime();
        updateTimeRange();
    }

    /**
     * Shows the data appended; a new monitor gather becomes the one shown.
     */
    public void monitorSeismogramAppended(boolean newGather) {
        lastDataArrival = seisFrame.getClock().getTime();
        updateTimeRange();
        if (newGather)
            seisFrame.setActiveGather(this);
        seisPanel.repaint();
    }

    public Seismogram[] getSeismograms() {
        return seismograms;
    }

    public int getNumberSeismograms() {
        return seismograms.length;
    }

    public Seismogram getSeismogram(int index) {
        return seismograms[index];
    }

    public int getActiveSeismogramIndex() {
        // The index is clamped after seismograms were removed. It is -1 for an empty gather, and
        // then getActiveSeismogram throws.
        return Math.min(activeSeismogramIndex, seismograms.length - 1);
    }

    public Seismogram getActiveSeismogram() {
        return seismograms[getActiveSeismogramIndex()];
    }

    public void setActiveSeismogramIndex(int index) {
        activeSeismogramIndex = index;
        seisPanel.repaint();
    }

    public boolean isMonitor() {
        return monitor;
    }

    /**
     * The viewer makes no spectrogram gathers: each gather holds seismograms.
     */
    public boolean isSpectrogramGather() {
        return false;
    }

    /**
     * Adds a pick, with the given name, for a pick of an automatic picker on one of the gather's
     * seismograms; returns false if the pick is on none of them.
     */
    public boolean setPickFromPickData(PickData pickData, String name) {
        for (int i = 0; i < seismograms.length; i++) {
            // The pick is matched by the time series object, not by channel.
            if (seismograms[i].timeSeries == pickData.timeSeries) {
                SeisPick pick = new SeisPick(seisFrame, name);
                pick.setStaInst(this, i);
                pick.setTime(seismograms[i].refTimeInstant.add(pickData.time));
                pick.error = pickData.uncertainty;
                pick.firstMotion = pickData.polarity;
                // A negative amplitude means none, and the pick keeps its own.
                if (pickData.amplitude >= 0.0)
                    pick.amplitude = pickData.amplitude;
                pick.period = pickData.period;
                seisFrame.getPickList().addElementCheckExists(pick, false, false, true);
                seisPanel.repaint();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the gather time of a feature of a seismogram: "O" its event's origin time, any other
     * name the time of its first pick of that name; NaN if there is none.
     */
    public double getOffsetToFeature(int index, String feature) {
        Seismogram seismogram = seismograms[index];
        if (feature.equals("O"))
            return seismogram.eventOriginTime == null ? Double.NaN : timeInstantToRefTime(seismogram.eventOriginTime);
        for (SeisPick pick : seisFrame.getPickList()) {
            // Picks of status 2 are skipped.
            if (pick.getStatus() != 2 && pick.name.equals(feature) && pick.isOn(seismogram))
                return pick.dateTimeToTime(this);
        }
        return Double.NaN;
    }

    /**
     * Inserts the seismogram at the given index (at the end if the index is past it) and updates
     * the time range of the gather.
     */
    public void addSeismogram(Seismogram seismogram, int index) {
        // The index is clamped, so a negative one inserts at the start.
        index = Math.max(0, Math.min(index, seismograms.length));
        Seismogram[] newSeismograms = new Seismogram[seismograms.length + 1];
        System.arraycopy(seismograms, 0, newSeismograms, 0, index);
        newSeismograms[index] = seismogram;
        System.arraycopy(seismograms, index, newSeismograms, index + 1, seismograms.length - index);
        // The arrivals stay parallel to the seismograms; a new seismogram gets an empty list.
        if (arrivals != null) {
            Vector<PhaseArrival>[] newArrivals = new Vector[arrivals.length + 1];
            System.arraycopy(arrivals, 0, newArrivals, 0, index);
            newArrivals[index] = new Vector<PhaseArrival>();
            System.arraycopy(arrivals, index, newArrivals, index + 1, arrivals.length - index);
            arrivals = newArrivals;
        }
        seismograms = newSeismograms;
        updateTimeRange();
        repaint();
    }

    /**
     * Returns the time of an instant in seconds after the reference time of the gather.
     */
    public double timeInstantToRefTime(TimeInstant timeInstant) {
        if (refTimeInstant == null)
            return 0.0;
        return (timeInstant.getMillisecondTime() - refTimeInstant.getMillisecondTime()) / 1000.0;
    }

    public TimeInstant refTimeToTimeInstant(double time) {
        return (refTimeInstant == null ? new TimeInstant(0.0) : refTimeInstant).add(time);
    }

    protected void updateTimeRange() {
        refTimeInstant = null;
        // The reference time becomes the earliest seismogram start, so no seismogram starts before
        // time 0.
        for (int i = 0; i < seismograms.length; i++) {
            if (refTimeInstant == null || seismograms[i].refTimeInstant.getMillisecondTime() < refTimeInstant.getMillisecondTime())
                refTimeInstant = seismograms[i].refTimeInstant;
        }
        timeMin = 0.0;
        timeMax = timeMin;
        for (int i = 0; i < seismograms.length; i++) {
            timeMax = Math.max(timeMax, timeInstantToRefTime(seismograms[i].refTimeInstant) + seismograms[i].getTimeMax());
        }
        // The span is at least 1 s, also for an empty gather.
        if (timeMax <= timeMin)
            timeMax = timeMin + 1.0;
        // An empty gather leaves ampMin above ampMax.
        ampMin = Double.MAX_VALUE;
        ampMax = -Double.MAX_VALUE;
        for (Seismogram seismogram : seismograms) {
            for (float sample : seismogram.timeSeries.sample) {
                ampMin = Math.min(ampMin, sample);
                ampMax = Math.max(ampMax, sample);
            }
        }
    }

    /**
     * Returns the time, in seconds after the reference time, at a pixel column of the display.
     */
    public double ixToTime(int ix, int iy) {
        return seisPanel.xToTime(ix);
    }

    /**
     * Returns the pick nearest to a point of the display, on the seismogram drawn there, if it is
     * within the given number of pixels; null otherwise.
     */
    public SeisPick nearestPickToIx(int ix, int iy, int maxPixels) {
        int trace = seisPanel.traceAt(iy);
        if (trace < 0)
            return null;
        SeisPick nearest = null;
        // Starting one past maxPixels lets a pick exactly maxPixels away count. On a tie, the
        // earlier pick in the list is kept.
        int nearestPixels = maxPixels + 1;
        for (SeisPick pick : seisFrame.getPickList()) {
            if (pick.getStatus() != 2 && pick.isOn(seismograms[trace])) {
                int pixels = Math.abs(seisPanel.timeToX(pick.dateTimeToTime(this)) - ix);
                if (pixels < nearestPixels) {
                    nearest = pick;
                    nearestPixels = pixels;
                }
            }
        }
        return nearest;
    }

    /**
     * Highlights the pick nearest to a point, as nearestPickToIx finds it; returns its index in
     * the pick list, -1 if there is none.
     */
    public int highlightNearestPick(int ix, int iy, int maxPixels) {
        SeisPick pick = nearestPickToIx(ix, iy, maxPixels);
        // The panel repaints only when the highlighted pick changes.
        if (pick != seisPanel.highlightedPick) {
            seisPanel.highlightedPick = pick;
            seisPanel.repaint();
        }
        return pick == null ? -1 : seisFrame.getPickList().indexOf(pick);
    }

    // travel times

    public boolean isTravelTimeInitlialized() {
        return travelTimeInitialized;
    }

    public void setTravelTimeInitlialized(boolean initialized) {
        travelTimeInitialized = initialized;
    }

    public double getTravelTimeDist() {
        return travelTimeDist;
    }

    public void setTravelTimeDist(double dist) {
        // Clamped into 0 to 180 degrees, unlike the text setter, which rejects such values.
        travelTimeDist = Math.max(0.0, Math.min(180.0, dist));
    }

    /**
     * Sets the distance from text in display units (a decimal comma or point), which the
     * multiplier turns into degrees; returns -1 if the text is not a distance from 0 to 180
     * degrees.
     */
    public int setTravelTimeDist(String text, double multiplier) {
        try {
            // A decimal comma is accepted: "1,5" with multiplier 1 gives 1.5 degrees.
            double dist = Double.parseDouble(text.trim().replace(',', '.')) * multiplier;
            // Rejected text leaves the distance as it was.
            if (dist < 0.0 || dist > 180.0)
                return -1;
            travelTimeDist = dist;
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public double getTravelTimeDepth() {
        return travelTimeDepth;
    }

    public void setTravelTimeDepth(double depth) {
        travelTimeDepth = Math.max(0.0, Math.min(travelTimeMaximumDepth, depth));
    }

    /**
     * Sets the depth (km) from text; returns -1 if it is not a depth inside the planet.
     */
    public int setTravelTimeDepth(String text) {
        try {
            double depth = Double.parseDouble(text.trim().replace(',', '.'));
            if (depth < 0.0 || depth > travelTimeMaximumDepth)
                return -1;
            travelTimeDepth = depth;
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public double getTravelTimeOtime() {
        return travelTimeOtime;
    }

    public void setTravelTimeOtime(double otime) {
        travelTimeOtime = otime;
    }

    public int setTravelTimeOtime(TimeInstant otime) {
        travelTimeOtime = timeInstantToRefTime(otime);
        return 0;
    }

    /**
     * Returns the source of the first seismogram with a known event: "year,month,date,hour,min,
     * sec,depth,distance,deg", or null.
     */
    public String getTauPsource() {
        for (Seismogram seismogram : seismograms) {
            // Only a seismogram with both an origin time and a distance gives the source; a NaN
            // depth is written as 0.
            if (seismogram.eventOriginTime != null && !Double.isNaN(seismogram.gcarc)) {
                TimeInstant otime = seismogram.eventOriginTime;
                return otime.getYear() + "," + otime.getMonth() + "," + otime.getDate() + "," + otime.getHours() + ","
                        + otime.getMinutes() + "," + otime.getSeconds() + ","
                        + (Double.isNaN(seismogram.eventDepth) ? 0.0 : seismogram.eventDepth) + "," + seismogram.gcarc + ",deg";
            }
        }
        return null;
    }

    /**
     * Returns the distance (degrees) at which a seismogram's arrivals are computed.
     */
    public double getTravelTimeDist(Seismogram seismogram) {
        // A seismogram of unknown distance uses the gather distance itself.
        if (Double.isNaN(seismogram.gcarc))
            return travelTimeDist;
        for (Seismogram first : seismograms) {
            if (!Double.isNaN(first.gcarc))
                return Math.max(0.0, Math.min(180.0, travelTimeDist + seismogram.gcarc - first.gcarc));
        }
        return travelTimeDist;
    }

    /**
     * Computes the arrivals of each seismogram for the source; with fixFirstArrival and alignTime
     * the origin time moves so that the first arrival stays where it was. Returns -1 on a TauP
     * error.
     */
    public int updateTauP(TauP_Time taup, TravelTimeExtraWaves extraWaves, boolean fixFirstArrival,
            boolean onlyEarliest, boolean alignTime) {
        if (taup == null)
            return -1;
        // Taken before the arrivals are replaced, for the alignment below.
        double firstArrivalBefore = getFirstArrivalTime();
        // Filled in a new array, so a TauP error leaves the arrivals shown before.
        Vector<PhaseArrival>[] newArrivals = new Vector[seismograms.length];
        try {
            taup.setSourceDepth(travelTimeDepth);
            for (int i = 0; i < seismograms.length; i++) {
                double dist = getTravelTimeDist(seismograms[i]);
                newArrivals[i] = new Vector<PhaseArrival>();
                // With no phases set, TauP is not run and only velocity-timed waves are added.
                if (taup.getPhaseNames().length > 0) {
                    taup.calculate(dist);
                    List<Arrival> list = taup.getArrivals();
                    for (Arrival arrival : list) {
                        // With onlyEarliest, only the first arrival TauP lists for each phase name
                        // is kept.
                        if (onlyEarliest && hasPhase(newArrivals[i], arrival.getName()))
                            continue;
                        newArrivals[i].add(new PhaseArrival(arrival.getName(), arrival.getTime(), dist, arrival));
                    }
                }
                // The travel time of a velocity-timed wave is distance over velocity, e.g. 1000 km
                // at 4 km/s gives 250 s.
                double distKm = dist * GeogConstants.DEG2KM;
                if (useTravelTimeLr)
                    newArrivals[i].add(new PhaseArrival(PHASE_CODE_RAYLEIGH, distKm / extraWaves.getVelocityRayleigh(), dist, null));
                if (useTravelTimeLq)
                    newArrivals[i].add(new PhaseArrival(PHASE_CODE_LOVE, distKm / extraWaves.getVelocityLove(), dist, null));
                if (useTravelTimeTwave)
                    newArrivals[i].add(new PhaseArrival("T", distKm / extraWaves.getVelocityTWave(), dist, null));
                if (useTravelTimeT1wave)
                    newArrivals[i].add(new PhaseArrival("T1", distKm / extraWaves.getVelocityT1Wave(), dist, null));
            }
        } catch (Exception e) {
            seisFrame.writeMessage("ERROR: TauP: " + e);
            return -1;
        }
        arrivals = newArrivals;
        // getFirstArrivalTime includes the origin time, so it is taken off to get a travel time.
        double firstTravelTime = getFirstArrivalTime() - travelTimeOtime;
        if (fixFirstArrival && alignTime && !Double.isNaN(firstArrivalBefore) && !Double.isNaN(firstTravelTime))
            travelTimeOtime = firstArrivalBefore - firstTravelTime;
        seisPanel.repaint();
        return 0;
    }

    protected static boolean hasPhase(Vector<PhaseArrival> list, String name) {
        for (PhaseArrival arrival : list) {
            if (arrival.name.equals(name))
                return true;
        }
        return false;
    }

    /**
     * Returns the gather time of the earliest arrival shown, NaN if none.
     */
    protected double getFirstArrivalTime() {
        double first = Double.NaN;
        for (int i = 0; arrivals != null && i < arrivals.length; i++) {
            for (PhaseArrival arrival : arrivals[i]) {
                // The earliest arrival over all seismograms, in gather time.
                if (Double.isNaN(first) || travelTimeOtime + arrival.travelTime < first)
                    first = travelTimeOtime + arrival.travelTime;
            }
        }
        return first;
    }

    /**
     * Returns the arrivals of a seismogram, in gather time, or null if none are shown.
     */
    public Vector<PhaseArrival> getArrivals(int index) {
        return arrivals == null ? null : arrivals[index];
    }

    /**
     * Draws the arrivals again; the display repaints them with the picks and their residuals.
     */
    public void paintArrivals(boolean erase) {
        seisPanel.repaint();
    }

    /**
     * Removes the arrivals from the display; force also ends the gather's travel times, so the
     * next activation sets the source again.
     */
    public void closeTauP(boolean force) {
        arrivals = null;
        // A forced close makes the next activation set the source again.
        if (force)
            travelTimeInitialized = false;
        seisPanel.repaint();
    }

    /**
     * Adds a pick for each arrival shown; the picks are repainted if asked.
     */
    public void convertArrivalsToPicks(boolean repaint) {
        if (arrivals == null)
            return;
        int n = 0;
        for (int i = 0; i < seismograms.length; i++) {
            for (PhaseArrival arrival : arrivals[i]) {
                SeisPick pick = new SeisPick(seisFrame, arrival.name);
                pick.setStaInst(this, i);
                pick.setTime(refTimeToTimeInstant(travelTimeOtime + arrival.travelTime));
                // Only picks for which addElementCheckExists returns 0 are counted.
                if (seisFrame.getPickList().addElementCheckExists(pick, false, false, false) == 0)
                    n++;
            }
        }
        // The list is sorted once, after all picks were added.
        seisFrame.getPickList().sort();
        seisFrame.writeMessage(n + " " + SeisGramText.PICKS_ADDED);
        if (repaint)
            seisPanel.repaint();
    }

    /**
     * Makes a new gather of synthetic seismograms: for each seismogram, its sampling with a unit
     * impulse at each arrival of the phases of the list (all arrivals if the list is empty).
     */
    public void convertArrivalsToSynthetic(String phaseList) {
        if (arrivals == null)
            return;
        // Commas around each name keep "P" from matching inside "PP". An empty list becomes ",,",
        // of length 2, and then takes every phase.
        String phases = "," + phaseList.replaceAll("\\s", "") + ",";
        GatherPanel synthetic = new GatherPanel(seisFrame, SeisGramText.SYNTHETIC + " " + gatherTitle);
        for (int i = 0; i < seismograms.length; i++) {
            Seismogram seismogram = seismograms[i];
            // Each synthetic has the same sampling, length, channel and start as its seismogram.
            Seismogram synth = new Seismogram(seisFrame, seismogram.timeSeries.sampleInt, seismogram.timeSeries.sampleLength());
            synth.channel = seismogram.channel;
            synth.refTimeInstant = seismogram.refTimeInstant;
            double start = timeInstantToRefTime(seismogram.refTimeInstant);
            for (PhaseArrival arrival : arrivals[i]) {
                // Impulses falling outside the seismogram's samples are skipped.
                int n = (int) Math.round((travelTimeOtime + arrival.travelTime - start) / seismogram.timeSeries.sampleInt);
                if ((phases.length() == 2 || phases.contains("," + arrival.name + ",")) && n >= 0 && n < synth.timeSeries.sample.length)
                    synth.timeSeries.sample[n] = 1.0f;
            }
            synthetic.addSeismogram(synth, i);
        }
        seisFrame.addGather(synthetic, true, true, false);
    }

    /**
     * Writes, for each seismogram, the phases of the list found by TauP at its distance with
     * their time, ray parameter, takeoff and incidence angles.
     */
    public void displayRayInfo(String phaseList) {
        if (arrivals == null)
            return;
        seisFrame.writeMessage(SeisGramText.RAY_INFO + ": " + phaseList + ", " + SeisGramText.DEPTH + " "
                + String.format(Locale.US, "%.1f", travelTimeDepth) + " km");
        for (int i = 0; i < seismograms.length; i++) {
            for (PhaseArrival arrival : arrivals[i]) {
                String line = String.format(Locale.US, "%s %s %s: %.2f deg, t=%.2f s", seismograms[i].channel.staName,
                        seismograms[i].channel.chanName, arrival.name, arrival.distance, arrival.travelTime);
                // Only TauP arrivals have a ray parameter and angles; velocity-timed waves have
                // none.
                if (arrival.arrival != null)
                    line += String.format(Locale.US, ", p=%.3f s/deg, takeoff=%.1f deg, incidence=%.1f deg",
                            arrival.arrival.getRayParamDeg(), arrival.arrival.getTakeoffAngle(), arrival.arrival.getIncidentAngle());
                seisFrame.writeMessage(line);
            }
        }
    }

    public void repaint() {
        super.repaint();
        // seisPanel is null until the constructor sets it.
        if (seisPanel != null)
            seisPanel.repaint();
    }

}
