/*
 * Computes a time-dependent warning level from picks named after the warning and writes it to
 * time-series, grid, histogram, pick, log and CSV files. The constructor builds the output file
 * names from the frame's I/O path and the warning name, and opens the files. calculate then walks
 * the pick list with sort type 1 and keeps one pick per channel inside the window that starts at
 * the reference time. It filters warning picks by signal-to-noise and epicentral distance, and
 * feeds their square-rooted amplitudes into geographic statistics and a level histogram.
 * updateWarning runs after each accepted pick and once at the end, carrying the next time step
 * forward so that rows are written once per TIME_STEP across the window.
 */
package net.galdaza.seisgram2k.calc;

import java.io.File;

import net.galdaza.geog.GeographicDescriptiveStatistics;
import net.galdaza.io.LogFile;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.PhaseSet;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.util.NumberFormat;

/**
 * Keeps the last central value and bounds in fields: updateWarning sets them, and calculate reads
 * the ones left by its final call for the summary.
 */
public class WarningCalculator implements Calculator {

    public static String PICK_NAME = "P0";
    public static double SIGNAL_TO_NOISE_RATIO_MIN = 3.0;
    /**
     * Added once to a histogram bin when it takes its first RED pick, tagging that bin.
     * updateWarning removes the tag with abs(x) % WARNING_MODULO, which gives the true count only
     * while a bin holds fewer than 1000 picks.
     */
    public static int WARNING_MODULO = 1000; // for signal level counter
    /**
     * Accepted warning picks need a gcarc between the minimum and maximum, both inclusive.
     * Channels outside this range are listed as skipped for distance.
     */
    public static double MIN_EPICENTRAL_DISTANCE_WARNING = 10;
    public static double MAX_EPICENTRAL_DISTANCE_WARNING = 30;
    public static double DEFAULT_TRIM_PERCENTILE = 10.0;
    /**
     * Used only when it is positive and the statistics hold more than five values.
     */
    protected double trimPercentile = DEFAULT_TRIM_PERCENTILE;
    /**
     * These three are overwritten on every updateWarning call. The upper and lower bounds are
     * clamped to the level range there, but the central value is not.
     */
    protected double lastWarningCentralValue = -0.0001;
    protected double lastWarningUpperBound = 0.0;
    protected double lastWarningLowerBound = 0.0;
    protected String warningName = null;
    protected double warningDelay = 0.0;
    protected double timeLength = 600.0;
    protected SeisGram2KFrame seisFrame = null;
    protected boolean verbose = false;
    public String logFileName = null;
    protected LogFile logFile = null;
    public String csvFileName = null;
    protected LogFile csvFile = null;
    public String warningGridFileName = null;
    protected LogFile warningGridFile = null;
    public String pickFileName = null;
    protected LogFile pickFile = null;
    public String warningCentralValueFileName = null;
    protected LogFile warningCentralValueFile = null;
    public String warningUpperBoundFileName = null;
    protected LogFile warningUpperBoundFile = null;
    public String warningLowerBoundFileName = null;
    protected LogFile warningLowerBoundFile = null;
    public String warningHistogramFileName = null;
    protected LogFile warningHistogramFile = null;

    /**
     * Each name is the I/O path plus a separator (or nothing when the path is null), then the
     * warning name and an extension. For example, a path "out" and the name "W" give out,
     * separator, "W.log". All eight files are opened here, before calculate runs.
     */
    public WarningCalculator(String warningName, double warningDelay, double timeLength, SeisGram2KFrame seisFrame) {
        this.warningName = warningName;
        this.warningDelay = warningDelay;
        this.timeLength = timeLength;
        this.seisFrame = seisFrame;

        String ioPath = seisFrame.getIOPath();
        String ioPathSep;
        if (ioPath == null) {
            ioPathSep = "";
        } else {
            ioPathSep = ioPath + File.separator;
        }
        pickFileName = ioPathSep + warningName + ".pick.xy";
        pickFile = new LogFile(pickFileName);
        logFileName = ioPathSep + warningName + ".log";
        logFile = new LogFile(logFileName); // open local log file
        csvFileName = ioPathSep + warningName + ".csv";
        csvFile = new LogFile(csvFileName); // open csv file
        warningGridFileName = ioPathSep + warningName + ".asc";
        warningGridFile = new LogFile(warningGridFileName); // open local log file
        warningCentralValueFileName = ioPathSep + warningName + ".value.xy";
        warningCentralValueFile = new LogFile(warningCentralValueFileName); // open local log file
        warningUpperBoundFileName = ioPathSep + warningName + ".upper.xy";
        warningUpperBoundFile = new LogFile(warningUpperBoundFileName); // open local log file
        warningLowerBoundFileName = ioPathSep + warningName + ".lower.xy";
        warningLowerBoundFile = new LogFile(warningLowerBoundFileName); // open local log file
        warningHistogramFileName = ioPathSep + warningName + ".hist";
        warningHistogramFile = new LogFile(warningHistogramFileName); // open local log file

        // Each of the three time-series files starts with a ">" marker, written before
        // updateWarning appends any time/value points.
        warningCentralValueFile.write(">", true);
        warningUpperBoundFile.write(">", true);
        warningLowerBoundFile.write(">", true);
    }

    /**
     * Level bins run from 0 to 5.1 in steps of 0.1. One grid row is written per TIME_STEP, in the
     * same time units as the pick times.
     */
    double WARNING_LEVEL_MIN = 0.0;
    double WARNING_LEVEL_MAX = 5.1;
    double WARNING_LEVEL_STEP = 0.1;
    double TIME_STEP = 1.0;

    @Override
    public void calculate() throws CalculatorException {
        Seismogram seismogram = null;

        // The CSV summary is built up during the run: name, delay, length, event date (from the
        // first P0 pick), clamped central, lower and upper values, colour class, accepted count
        // and P count.
        String warningLogLine = "" + warningName + " " + warningDelay + " " + timeLength + " ";

        // use feature "O" as time reference
        GatherPanel activeGather = seisFrame.getActiveGather();
        // The reference time is the offset to feature "O" on trace 0 of the active gather. Every
        // time written to the output files is measured from this value.
        double timeMinAlignFeature = activeGather.getOffsetToFeature(0, "O");
        if (Double.isNaN(timeMinAlignFeature)) {
            // if feature not defined, use view minimum time
            timeMinAlignFeature = activeGather.timeInstantToRefTime(seisFrame.getGlobalTimeMin());
        }
        double timeMaxAlignFeature = activeGather.timeInstantToRefTime(seisFrame.getGlobalTimeMax());
        // Only picks in [reference, reference + timeLength] are considered, and exceedance times
        // past the end stop the loop.
        double warningTimeMax = timeMinAlignFeature + timeLength;

        // create warning histogram
        int warningLevelCount = 1 + (int) Math.round((WARNING_LEVEL_MAX - WARNING_LEVEL_MIN) / WARNING_LEVEL_STEP);
        // With bounds 0..5.1 and step 0.1, the count is 1 + round(51) = 52 bins, indexed 0..51.
        int[] warningLevel = new int[warningLevelCount];
        for (int i = 0; i < warningLevel.length; i++) {
            warningLevel[i] = 0;
        }
        double warningLevelMax = 0.;
        // This is the next grid time step still to be written. It changes only through
        // updateWarning's return value.
        double timeWarningLast = timeMinAlignFeature;

        GeographicDescriptiveStatistics stats = GeographicDescriptiveStatistics.newInstance();

        // get pick list
        PhaseSet phaseSet = seisFrame.getPickList();
        // Sort type 1 is set for the loop, and the original is restored before the summary
        // messages, on both the normal path and the error path.
        int originalSortType = phaseSet.getSortType();
        phaseSet.setSortType(1);
        String warningChannelsGoodList = "";
        String warningSnrString = "";
        String warningDistanceString = "";
        int warningsFound = 0;

        int countP = 0;
        boolean alreadyWrittenFileHeader = false;
        for (int i = 0; i < phaseSet.size(); i++) {
            SeisPick pCurrent = phaseSet.get(i);
            if (pCurrent.getStatus() == 2) {
                continue;
            }

            // only deal with one warning pick per channel
            int j;
            // Scans every earlier pick that is not status 2. If one is the same as the current
            // pick, j stops below i and the current pick is skipped, so only the first such pick
            // counts.
            for (j = 0; j < i; j++) {
                SeisPick pPrevious = phaseSet.get(j);
                if (pPrevious.getStatus() != 2) {
                    if (pCurrent.isSameAs(pPrevious)) {
                        break;
                    }
                }
            }
            if (j < i) {
                continue;
            }

            GatherPanel gather = pCurrent.gatherFor();
            if (gather == null) {
                continue;
            }
            // The pick time is measured on the active gather's reference scale, so it compares
            // directly with the window bounds.
            double pickTime = pCurrent.dateTimeToTime(activeGather);
            if (pickTime < timeMinAlignFeature || pickTime > warningTimeMax) {
                continue;
            }

            // get warning pick
            if (pCurrent.name.equals(warningName)) {
                // The warning value is the square root of the pick amplitude. For example, an
                // amplitude of 0.49 gives 0.7, the YELLOW threshold.
                double warningValue = Math.sqrt(pCurrent.amplitude);
                double timeExceed = pickTime + warningDelay;
                // if exceedance time is after end of warning time window: stop processing picks
                if (timeExceed > warningTimeMax) {
                    // A break here ends the whole pick loop, so later warning picks and P0 picks
                    // are not processed either.
                    break;
                }

                // check signal to noise ratio
                double snrRatio = -1;
                boolean snrRatioFound = false;
                // Uses the first "snrHF" pick (not status 2) that belongs to the same gather. The
                // ratio is scaled by the minimum SNR, so a ratio of 1.0 is the pass mark.
                for (int j2 = 0; j2 < phaseSet.size(); j2++) {
                    SeisPick pickTest = phaseSet.get(j2);
                    if (pickTest.getStatus() != 2) {
                        if (pickTest.belongsTo(gather) >= 0) {
                            if (pickTest.name.equals("snrHF")) {
                                // For example, an snrHF amplitude of 2.4 gives 2.4 / 3.0 = 0.8,
                                // which is below 1, so the channel is skipped. When no snrHF pick
                                // is found, -1 is logged.
                                snrRatio = pickTest.amplitude / WarningCalculator.SIGNAL_TO_NOISE_RATIO_MIN;
                                snrRatioFound = true;
                                break;
                            }
                        }
                    }
                }
                if (snrRatio < 1.0 || !snrRatioFound) {
                    // skip this trace
                    warningSnrString += pCurrent.toStringConcise() + " (" + (float) snrRatio + "), ";
                    continue;
                }

                // check distance
                double distanceGcarc = Double.MAX_VALUE;
                double distanceAz = Double.MAX_VALUE;
                double timeMax = Double.MAX_VALUE;
                // A pick without a seismogram keeps gcarc at MAX_VALUE and takes the
                // undefined-distance branch below.
                seismogram = pCurrent.seismogramFor();
                if (seismogram != null) {
                    distanceAz = seismogram.az;
                    distanceGcarc = seismogram.gcarc;
                    timeMax = seismogram.getTimeMax();
                }
                if (distanceGcarc == Double.MAX_VALUE) {
                    // skip this trace with undefined distance
                    String warningStr = "WARNING: skipping channel with undefined gcarc distance: " + pCurrent.toStringConcise();
                    seisFrame.writeMessage(warningStr);
                    logFile.write(warningStr);
                    System.out.println(warningStr);
                    continue;
                } else if (distanceGcarc < MIN_EPICENTRAL_DISTANCE_WARNING) {
                    warningDistanceString += pCurrent.toStringConcise() + ", ";
                    // skip this trace with too short distance
                    continue;
                } else if (distanceGcarc > MAX_EPICENTRAL_DISTANCE_WARNING) {
                    warningDistanceString += pCurrent.toStringConcise() + ", ";
                    // skip this trace with too long distance
                    continue;
                }
                // Reaching this line implies the seismogram is not null. The statistics include
                // this pick before updateWarning runs, but the histogram below is updated
                // afterwards, so grid rows written up to this exceedance time do not yet count it.
                stats.addValue(warningValue + WarningCalculator.STATS_LEVEL_OFFSET, seismogram.channel.staPosition);

                // update time-dependent warning, write warning grid line once per time step
                timeWarningLast = updateWarning(timeWarningLast, timeExceed, timeMinAlignFeature,
                        warningLevel, stats, false);

                // update level histogram
                int iLevel = 0;
                // Values at or above the top go into the last bin and values at or below zero into
                // bin 0. Otherwise the index is the truncated quotient, so 0.85 goes into bin 8
                // and 1.23 into bin 12.
                if (warningValue >= WARNING_LEVEL_MAX) {
                    iLevel = warningLevel.length - 1;
                } else if (warningValue <= WARNING_LEVEL_MIN) {
                    iLevel = 0;
                } else {
                    iLevel = (int) ((warningValue - WARNING_LEVEL_MIN) / WARNING_LEVEL_STEP);
                }
                // RED
                if (warningValue >= 1.0) {
                    // RED values (1.0 and above) land only in bins 10 and up. A bin's first RED
                    // pick makes it 1000 + 1 = 1001, and each later one adds 1.
                    if (warningLevel[iLevel] < 1) {
                        warningLevel[iLevel] += WARNING_MODULO;
                    }
                    warningLevel[iLevel]++;
                } // YELLOW
                else if (warningValue >= 0.7) {
                    warningLevel[iLevel]++;
                } // GREEN
                else {
                    // GREEN values (below 0.7) count downwards, so three of them in one bin give
                    // -3. updateWarning counts them again with the absolute value.
                    warningLevel[iLevel]--;
                }
                if (Math.abs(warningLevel[iLevel]) > warningLevelMax) {
                    warningLevelMax = Math.abs(warningLevel[iLevel]);
                }
                warningsFound++;
                warningChannelsGoodList += pCurrent.toStringConcise() + ", ";
                if (verbose) {
                    System.out.println("accepted pick: " + pCurrent.toStringConcise());
                }

                // get P pick
            } else if (pCurrent.name.equals(PICK_NAME)) {
                // P0 picks only write the log header (once, from the first one) and a marker in
                // the pick file. They do not affect the warning level.
                String creationDate = pCurrent.getTimeStringSeparated(".", ".", ".");
                if (!alreadyWrittenFileHeader) {
                    // create log file header
                    logFile.write("To exceedance warning summary:");
                    logFile.write("event: " + creationDate);
                    logFile.write("type: " + warningName);
                    warningLogLine += "" + creationDate + " ";
                    alreadyWrittenFileHeader = true;
                }
                // write P time and level range to pick file
                double timeP = pickTime - timeMinAlignFeature;
                // Each P0 pick becomes its own segment: two points at its relative time, one at
                // the lowest level and one at the highest, forming a vertical line across the
                // level range.
                pickFile.write(">", true);
                pickFile.write(" " + (float) timeP + " " + (float) WARNING_LEVEL_MIN, true);
                pickFile.write(" " + (float) timeP + " " + (float) WARNING_LEVEL_MAX, true);
                countP++;
            }
        } // end loop over all current warning picks
        // The extra half step lets the strict < loop in updateWarning still write the step at the
        // window end. The true flag switches to weighted percentiles.
        updateWarning(timeWarningLast, warningTimeMax + TIME_STEP / 2, timeMinAlignFeature,
                warningLevel, stats, true);

        // Clamped copies go into the CSV line. The log line below prints the unclamped central
        // value next to the clamped bounds.
        double warningLog = lastWarningCentralValue;
        double levelMax = WARNING_LEVEL_MAX;
        if (warningLog > levelMax) {
            warningLog = levelMax;
        }
        double levelMin = WARNING_LEVEL_MIN;
        if (warningLog < levelMin) {
            warningLog = levelMin;
        }

        // clamp warning bounds to level range
        double warningLowerLog = lastWarningLowerBound;
        if (warningLowerLog > levelMax) {
            warningLowerLog = levelMax;
        }
        if (warningLowerLog < levelMin) {
            warningLowerLog = levelMin;
        }

        double warningUpperLog = lastWarningUpperBound;
        if (warningUpperLog > levelMax) {
            warningUpperLog = levelMax;
        }
        if (warningUpperLog < levelMin) {
            warningUpperLog = levelMin;
        }

        // write final warning to log file
        logFile.write("final_warning_level: " + NumberFormat.decimalString(lastWarningCentralValue, 2)
                + " (" + NumberFormat.decimalString(warningLowerLog, 2)
                + "->" + NumberFormat.decimalString(warningUpperLog, 2) + ")");

        // The colour thresholds (0.95 and 0.65) are checked against the unclamped central value. A
        // negative value falls through to GREY.
        warningLogLine += "" + NumberFormat.decimalString(warningLog, 2)
                + " " + NumberFormat.decimalString(warningLowerLog, 2)
                + " " + NumberFormat.decimalString(warningUpperLog, 2) + " ";
        if (lastWarningCentralValue >= 0.95) {
            warningLogLine += "RED ";
        } else if (lastWarningCentralValue >= 0.65) {
            warningLogLine += "YELLOW ";
        } else if (lastWarningCentralValue >= 0.) {
            warningLogLine += "GREEN ";
        } else {
            warningLogLine += "GREY ";
        }
        // write number of channels used for warning
        logFile.write("number_warning_levels: " + warningsFound);
        warningLogLine += "" + warningsFound + " ";

        // write number of P picks to log file
        logFile.write("number_P_picks: " + countP);
        warningLogLine += "" + countP + " ";

        // revert to original sort order of pick list
        phaseSet.setSortType(originalSortType);

        // write summary to screen
        if (warningChannelsGoodList.length() > 0) {
            String warningStr = "channels_used: " + warningChannelsGoodList;
            seisFrame.writeMessage(warningStr);
            System.out.println(warningStr);
        }
        if (warningSnrString.length() > 0) {
            String warningStr = "channels_skipped_snr: " + warningSnrString;
            seisFrame.writeMessage(warningStr);
            System.out.println(warningStr);
        }
        if (warningDistanceString.length() > 0) {
            String warningStr = "channels_skipped_distance: " + warningDistanceString;
            seisFrame.writeMessage(warningStr);
            System.out.println(warningStr);
        }

        // if no warning: write error, close files and exit
        if (warningsFound < 1) {
            // Reached when no warning pick passed the filters. The pick list's sort order has
            // already been restored at this point.
            csvFile.write("ERROR: " + CalculatorText.no_duration_warning_picks_found);
            logFile.write("ERROR: " + CalculatorText.no_duration_warning_picks_found);
            logFile.close();
            csvFile.close();
            warningGridFile.close();
            pickFile.close();
            warningCentralValueFile.close();
            throw new CalculatorException("WarningCalculator: " + CalculatorText.no_duration_warning_picks_found);
        }

        // The CSV summary is written only when at least one warning pick was accepted.
        csvFile.write(warningLogLine);

        // close files
        logFile.close();
        csvFile.close();
        warningGridFile.close();
        pickFile.close();
        warningCentralValueFile.close();
        warningUpperBoundFile.close();
        warningLowerBoundFile.close();
        warningHistogramFile.close();
    }
    public static double STATS_LEVEL_OFFSET = 0.;

    protected double updateWarning(double timeWarningLast, double timeUpdate, double timeMinAlignFeature,
            int[] warningLevel, GeographicDescriptiveStatistics stats, boolean updateHistogram) {
        warningHistogramFile.close();
        GeographicDescriptiveStatistics statsTrimmed = null;
        // trim statistics
        if (trimPercentile > 0. && stats.getN() > 5) {
            // With the default of 10, only values between the 10th and 90th percentile (inclusive)
            // are kept, each with its station position.
            double trimLower = stats.getPercentile(trimPercentile);
            double trimUpper = stats.getPercentile(100. - trimPercentile);
            statsTrimmed = GeographicDescriptiveStatistics.newInstance();
            for (int i = 0; i < stats.getN(); i++) {
                double value = stats.getElement(i);
                if (value >= trimLower && value <= trimUpper) {
                    statsTrimmed.addValue(value, stats.getPosition(i));
                }
            }
        } else {
            // With five or fewer values, or no trimming, the statistics are used as they are.
            statsTrimmed = stats;
        }
        // Only the final call from calculate uses distribution-weighted percentiles. The per-pick
        // calls use plain percentiles.
        if (updateHistogram) {
            // The offset added to each value when it entered the statistics is removed from the
            // median only, not from the bounds.
            lastWarningCentralValue = statsTrimmed.getPercentileDistributionWeighted(50) - STATS_LEVEL_OFFSET;
            lastWarningUpperBound = statsTrimmed.getPercentileDistributionWeighted(80);
            lastWarningLowerBound = statsTrimmed.getPercentileDistributionWeighted(20);
        } else {
            lastWarningCentralValue = statsTrimmed.getPercentile(50) - STATS_LEVEL_OFFSET;
            lastWarningUpperBound = statsTrimmed.getPercentile(80);
            lastWarningLowerBound = statsTrimmed.getPercentile(20);
        }
        // The clamped central value here is local and is used only for the time-series points. The
        // field keeps the unclamped value.
        double warningLog = lastWarningCentralValue;

        double levelMax = WARNING_LEVEL_MAX;
        if (warningLog > levelMax) {
            warningLog = levelMax;
        }

        double levelMin = WARNING_LEVEL_MIN;
        if (warningLog < levelMin) {
            warningLog = levelMin;
        }

        // clamp bounds to level range
        lastWarningUpperBound = lastWarningUpperBound > levelMax ? levelMax : lastWarningUpperBound;
        lastWarningUpperBound = lastWarningUpperBound < levelMin ? levelMin : lastWarningUpperBound;
        lastWarningLowerBound = lastWarningLowerBound > levelMax ? levelMax : lastWarningLowerBound;
        lastWarningLowerBound = lastWarningLowerBound < levelMin ? levelMin : lastWarningLowerBound;

        // write warning values at given time intervals to log file
        while (timeWarningLast < timeUpdate) {
            // Writes one row per time step up to timeUpdate. For example, starting at 0 with
            // timeUpdate 3.4, it writes steps 0, 1, 2 and 3 and returns 4. A later call with 3.9
            // then writes nothing and returns 4.
            double warningLevelCurrent = WARNING_LEVEL_MIN;
            int warningSum = 0;
            for (int i = 0; i < warningLevel.length; i++) {
                // Grid rows hold the raw bin values, including the RED tag and the negative sign
                // of GREEN bins.
                warningGridFile.write(" " + warningLevel[i], true);
                // Recovers the pick count: 1002 gives 2, and -3 gives 3.
                int levelCount = Math.abs(warningLevel[i]) % WARNING_MODULO;
                // Only on the last step of each call, each bin's lower level plus 0.001 is written
                // once per pick in that bin.
                if ((timeWarningLast + TIME_STEP) > timeUpdate) {
                    for (int j = 0; j < levelCount; j++) {
                        warningHistogramFile.write(" " + (float) (warningLevelCurrent + 0.001), true);
                    }
                }
                warningLevelCurrent += WARNING_LEVEL_STEP;
                warningSum += levelCount;
            }
            // Points are written to the series files only once at least three picks are in the
            // histogram.
            if (warningSum > 2) {
                warningCentralValueFile.write(" " + (float) (timeWarningLast - timeMinAlignFeature)
                        + " " + (float) warningLog, true);
                warningUpperBoundFile.write(" " + (float) (timeWarningLast - timeMinAlignFeature)
                        + " " + (float) lastWarningUpperBound, true);
                warningLowerBoundFile.write(" " + (float) (timeWarningLast - timeMinAlignFeature)
                        + " " + (float) lastWarningLowerBound, true);
            }
            timeWarningLast += TIME_STEP;
        }
        // The caller keeps this value, so the next call resumes at the first step that has not
        // been written.
        return (timeWarningLast);
    }
}
