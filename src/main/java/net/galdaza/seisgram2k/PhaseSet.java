/*
 * Keeps a list of seismic phase picks, loads them from a pick file (plain or an XML reading list),
 * writes them out, merges new picks while counting duplicates, and keeps them in one of four
 * orders. Deletion is soft: a pick's status is set to 2 and it stays in the list, while duplicate
 * checks, write and sizeNotDeleted pass over such picks. read, addPicks and addReadings all add
 * through addElementCheckExists and then call sort, so order follows sortType, taken from the
 * frame's "pick.sorttype" parameter or setSortType. read keeps the file's last-modified time, so a
 * repeat call on an unchanged file returns 0 without rereading.
 */
package net.galdaza.seisgram2k;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.io.SmartASCIIInputStream;
import net.galdaza.net.GeneralURLConnection;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.util.Sort;
import net.galdaza.xml.Attribute;
import net.galdaza.xml.SimpleXMLParser;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

/**
 * Being an ArrayList, callers index picks directly, and sort reorders them in place with set.
 */
public class PhaseSet extends ArrayList<SeisPick> {

    /**
     * Picks grouped by station, stations in the order their earliest pick appears, each station's
     * picks in time order.
     */
    public static final int SORT_STA_TIME = 0;

    /**
     * Picks in time order only.
     */
    public static final int SORT_TIME = 1;

    /**
     * Picks grouped by station, keeping the existing order among and within stations.
     */
    public static final int SORT_STATION = 2;

    /**
     * Picks grouped by gather panel in the frame's panel order, time order within each, picks in
     * no panel last.
     */
    public static final int SORT_TRACE_GROUP = 3;

    protected int sortType = SORT_STA_TIME;

    protected SeisGram2KFrame seisFrame;

    /**
     * A missing or unrecognised "pick.sorttype" value leaves SORT_STA_TIME; names match regardless
     * of case.
     */
    public PhaseSet(SeisGram2KFrame seisFrame) {
        super();
        this.seisFrame = seisFrame;
        String str = seisFrame.getParameter("pick.sorttype");
        if (str != null) {
            if (str.equalsIgnoreCase("STA_TIME")) {
                sortType = SORT_STA_TIME;
            } else if (str.equalsIgnoreCase("TIME")) {
                sortType = SORT_TIME;
            } else if (str.equalsIgnoreCase("STATION")) {
                sortType = SORT_STATION;
            } else if (str.equalsIgnoreCase("TRACE_GROUP")) {
                sortType = SORT_TRACE_GROUP;
            }
        }
    }

    /**
     * Takes effect at the next sort and expects one of the SORT_ constants.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }

    // state for reading picks from a pick file
    private boolean messageWritten = false;

    /**
     * Last-modified time from the previous read; -1 means none is recorded yet.
     */
    private long lastModified = -1;

    /**
     * Returns -1 when the file cannot be opened, 0 when it is unchanged since the last read, and
     * otherwise the list size after merging and sorting. fileFormat 1000 means an XML wrapper
     * whose format attribute gives the format of each reading; score becomes each new pick's
     * source. The not-found message appears at most once per PhaseSet, and never in school mode.
     */
    public int read(String fileName, int fileFormat, int score) {
        URLConnection urlConn = null;
        boolean fileFound = true;
        InputStream inStream = null;
        try {
            // crude test for file existance!
            urlConn = GeneralURLConnection.openURLConnection(seisFrame.getDocumentBase(), fileName);
            // A null connection is thrown into the catch so it takes the same not-found path.
            if (urlConn == null) throw new Exception();
            urlConn.setUseCaches(false);
            inStream = null;
        } catch (Exception ex) {
            fileFound = false;
            if (!seisFrame.isSchool() && !messageWritten) {
                String s = "INFO: Cannot find or open an existing pick file: " + fileName;
                System.out.println(this.getClass().getName() + ": " + s);
                seisFrame.writeMessage(s);
                messageWritten = true;
            }
            return (-1);
        }
        try {
            // Failing to open the stream also counts as not found; the method returns at the
            // fileFound check.
            inStream = urlConn.getInputStream();
        } catch (IOException ex) {
            fileFound = false;
            if (!seisFrame.isSchool() && !messageWritten) {
                String s = "INFO: Cannot find or open an existing pick file: " + fileName;
                System.out.println(this.getClass().getName() + ": " + s);
                seisFrame.writeMessage(s);
                messageWritten = true;
            }
        }
        if (!fileFound) return (-1);

        // check if file has been modified
        long lmodified = urlConn.getLastModified();
        // Both times must be positive, so an unknown (0) time always causes a reread. Example:
        // stored 5000 and now 5000, so the stream is closed and 0 returned with the list
        // untouched.
        if (lastModified > 0 && lmodified > 0 && lmodified == lastModified) {
            try {
                inStream.close();
            } catch (IOException ex) {
                // ignore
            }
            return 0;
        }
        // Stored before parsing, so a file that fails to parse is not reread until its time
        // changes.
        lastModified = lmodified;

        seisFrame.writeMessage(SeisGramText.READING_PICK_FILE + ": " + fileName + "...");

        try {
            ASCIIInputStream asciiInStream = new SmartASCIIInputStream(new BufferedInputStream(inStream), fileFormat == 1000);
            // header is passed unchanged to every SeisPick.read call; XML input clears it.
            boolean header = true;
            int fileFormatActual = fileFormat;

            SimpleXMLParser xmlParser = null;
            Attribute attrib = null;
            // 1000 = XML pick format
            if (fileFormat == 1000) {
                xmlParser = new SimpleXMLParser(asciiInStream);
                header = false;
                // <ReadingList>
                String tag = null;
                // Skips tags up to ReadingList; if none exists, the loop stops at null.
                while (((tag = xmlParser.getNextTag()) != null) && (tag.equals("ReadingList") == false)) {
                    /* empty loop */
                }
                // <ReadingList format=HYP2000>
                attrib = null;
                // The format attribute's value is mapped to a format code by
                // SeisPick.getFileFormatFor.
                while (((attrib = xmlParser.getNextAttribute()) != null) && (attrib.name.equals("format") == false)) {
                    /* empty loop */
                }
                // Without a format attribute nothing is added and -1 is returned.
                if (attrib == null) {
                    seisFrame.writeMessage("_READY");
                    String s = "ERROR: Parsing XML: Cannot determine pick format.";
                    System.out.println(this.getClass().getName() + ": " + s);
                    seisFrame.writeMessage(s);
                    return -1;
                }
                fileFormatActual = SeisPick.getFileFormatFor(attrib.value);
            }

            // Readings left out because an equal live pick is already in the list.
            int numDups = 0;

            while (true) {

                if (fileFormat == 1000) {
                    // <Reading>
                    String tag = null;
                    // Each pass moves to the next Reading element; when none remain, tag is null
                    // and reading stops.
                    while (((tag = xmlParser.getNextTag()) != null) && (tag.equals("Reading") == false)) {
                        /* empty loop */
                    }
                    if (tag == null || tag.equals("Reading") == false) {
                        break;
                    }
                    xmlParser.skipToTagEnd();
                }
                SeisPick pick = new SeisPick(seisFrame, null);
                // A negative result from SeisPick.read marks end of input and ends the loop; a
                // positive one an unreadable XML reading, which is skipped.
                int result = pick.read(asciiInStream, fileFormatActual, header);
                if (result < 0) break;
                // The closing tag is consumed before the skip test, so a skipped reading does not
                // leave the parser inside its element.
                if (fileFormat == 1000) {
                    // </Reading>
                    xmlParser.getNextTag();
                    xmlParser.skipToTagEnd();
                }
                if (result > 0) continue;
                pick.setSource(score);
                pick.setStatus(1);
                // New picks are not sorted one by one; a single sort follows the loop.
                numDups += addElementCheckExists(pick, false, false, false);
            }

            if (numDups > 0) {
                String s = "WARNING: Reading pick file: Found and skipped " + numDups + " duplicate readings.";
                System.out.println(this.getClass().getName() + ": " + s);
                seisFrame.writeMessage(s);
            }

            if (asciiInStream != null) asciiInStream.close();
            // "_READY" is sent on the success path and on the error path alike.
            seisFrame.writeMessage("_READY");

        } catch (IOException e) {
            // Picks added before the error stay; they are still sorted and counted in the returned
            // size.
            seisFrame.writeMessage("_READY");
            String s = "ERROR: Reading pick file: " + fileName + ": " + e;
            System.out.println(this.getClass().getName() + ": " + s);
            seisFrame.writeMessage(s);
        }

        // sort picks
        sort();

        return size();
    }

    /**
     * Writes each live pick in sorted order, skipping any pick equal to an earlier live one and,
     * with onlyPicksInGather, any pick in no gather panel. The return value is the whole list
     * size, deleted and skipped picks included.
     */
    public int write(ASCIIOutputStream asciiOutStream, String staPhasePrefix, String yearPrefix, boolean onlyPicksInGather) {
        // sort picks
        sort();
        for (int i = 0; i < size(); i++) {
            SeisPick pick1 = get(i);
            // status 2 = deleted
            if (pick1.getStatus() != 2) {
                // Time tolerance is 10^-numDecimals seconds; with numDecimals 2 it is 0.01 s.
                double secsTolerance = Math.pow(10., -seisFrame.numDecimals);
                // check for duplicates if not first pick
                int j = 0;
                // Only earlier picks are scanned, so the first of a group of equal picks is the
                // one written.
                while (j < i) {
                    SeisPick pick2 = get(j);
                    if (pick2.getStatus() != 2 && pick2.compareTo(pick1, secsTolerance) == 0
                            && pick2.compareIDFieldsTo(pick1, secsTolerance) == 0)
                        break;
                    j++;
                }
                if (j < i) {
                    // found duplicate
                    continue;
                }
                if (onlyPicksInGather) {
                    int gatherNdx = 0;
                    // A negative belongsTo result means the pick is not on that panel.
                    while (gatherNdx < seisFrame.getGatherListSize()
                            && pick1.belongsTo(seisFrame.getGatherListElementAt(gatherNdx)) < 0) {
                        gatherNdx++;
                    }
                    if (gatherNdx == seisFrame.getGatherListSize()) {
                        // not in any pick panels
                        continue;
                    }
                }
                // Picks that passed both checks are written with the given station-phase and year
                // prefixes.
                pick1.write(asciiOutStream, staPhasePrefix, yearPrefix);
            }
        }
        return size();
    }

    // add picks to list
    public int addPicks(SeisPick pickArray[]) {
        // A null array adds nothing and reports 0 duplicates.
        if (pickArray == null) return 0;
        int numDups = 0;
        for (int i = 0; i < pickArray.length; i++) {
            // A new SeisPick is built from each element, and that new object is what enters the
            // list.
            SeisPick pick = new SeisPick(pickArray[i]);
            numDups += addElementCheckExists(pick, false, false, false);
        }
        sort();
        return numDups;
    }

    /**
     * Builds a pick from each reading, ties it to the given trace of gatherPanel, sets source and
     * status, and merges it; returns how many were duplicates.
     */
    public int addReadings(ArrayList<BasicReading> stationReadingsList, GatherPanel gatherPanel, int traceNumber, int pickSource,
            int pickStatus) {
        int numDups = 0;
        for (int k = 0; k < stationReadingsList.size(); k++) {
            SeisPick pick = new SeisPick(stationReadingsList.get(k), seisFrame);
            pick.setStaInst(gatherPanel, traceNumber);
            pick.setSource(pickSource);
            pick.setStatus(pickStatus);
            // An amplitude still at Double.MAX_VALUE is replaced by one taken from the panel's
            // trace.
            if (pick.amplitude == 1.7976931348623157e+308d) pick.setAmplitude(gatherPanel, traceNumber);
            numDups += addElementCheckExists(pick, false, false, false);
        }
        sort();
        return numDups;
    }

    // add a pick to list, optionally deleting any existing identical picks
    public int addElementCheckExists(SeisPick testPick, boolean delete, boolean ignoreIDFields) {
        // This overload never sorts.
        return addElementCheckExists(testPick, delete, ignoreIDFields, false);
    }

    // add a pick to list, optionally deleting any existing identical picks
    public int addElementCheckExists(SeisPick testPick, boolean delete, boolean ignoreIDFields, boolean sort) {
        int nfound = 0;
        double secsTolerance = Math.pow(10., -seisFrame.numDecimals);
        for (int i = 0; i < size(); i++) {
            SeisPick pick = get(i);
            if (pick.getStatus() != 2 && testPick.compareTo(pick, secsTolerance) == 0
                    && (ignoreIDFields == true || testPick.compareIDFieldsTo(pick, secsTolerance) == 0)) {
                if (delete) {
                    // Deleting only changes status, so list indices do not shift during the loop.
                    deleteElement(pick);
                } else {
                    nfound++;
                }
            }
        }
        if (nfound < 1) {
            add(testPick);
        }
        if (sort) {
            sort();
        }
        return nfound;
    }

    /**
     * The pick stays in the list and in size(); only its status marks it deleted.
     */
    public void deleteElement(SeisPick pick) {
        pick.setStatus(2);
    }

    /**
     * Counts picks whose status is not 2.
     */
    public int sizeNotDeleted() {
        int n = 0;
        for (SeisPick pick : this) {
            if (pick.getStatus() != 2) n++;
        }
        return n;
    }

    // sort phaseset
    public void sort() {
        // Zero or one pick is already in order.
        if (size() < 2) return;

        // Snapshot of the current order; set below overwrites the list, so picks are taken from
        // these arrays.
        SeisPick pickArray[] = new SeisPick[size()];
        toArray(pickArray);
        SeisPick pickArraySorted[] = new SeisPick[size()];

        String sortArray[] = new String[size()];
        int sortNdx = 0;

        if (sortType == SORT_STA_TIME || sortType == SORT_TIME || sortType == SORT_TRACE_GROUP) {
            for (int i = 0; i < pickArray.length; i++) {
                SeisPick pick = get(i);
                // Key is zero-padded year, month, day, hour, minute, then seconds and "#" with the
                // index, so string order is time order. Example: year 2004, month 3, day 7, hour
                // 5, minute 9 gives "200403070509" followed by the seconds and "#12" for index 12.
                StringBuffer sb = new StringBuffer();

                // zero pad numbers in sort string
                if (pick.iyear < 10) sb.append("000");
                else if (pick.iyear < 100) sb.append("00");
                else if (pick.iyear < 1000) sb.append("0");
                sb.append(pick.iyear);

                if (pick.imonth < 10) sb.append("0");
                sb.append(pick.imonth);

                if (pick.idate < 10) sb.append("0");
                sb.append(pick.idate);

                if (pick.ihour < 10) sb.append("0");
                sb.append(pick.ihour);

                if (pick.imin < 10) sb.append("0");
                sb.append(pick.imin);

                if (pick.sec < 10) sb.append("0");
                sb.append(pick.sec);

                // The index suffix lets each sorted key lead back to its pick.
                sb.append("#").append(i);

                sortArray[i] = sb.toString();
            }
            Sort.shellSort(sortArray, true);

            try {
                for (int i = 0; i < sortArray.length; i++) {
                    // The digits after "#" select the pick from the snapshot.
                    pickArraySorted[i] = pickArray[Integer.parseInt(sortArray[i].substring(sortArray[i].indexOf("#") + 1))];
                }
            } catch (Exception ex) {
                String s = "ERROR: Soritng picks: " + ex;
                System.out.println(this.getClass().getName() + ": " + s);
                // On failure the list keeps its previous order.
                return;
            }

        }

        // Repeatedly takes the first remaining pick and then every later one with the same
        // staName, in current order. SORT_STATION starts from the unsorted snapshot and
        // SORT_STA_TIME from the time-sorted one. Example: A1, B1, A2 becomes A1, A2, B1.
        if (sortType == SORT_STA_TIME || sortType == SORT_STATION) {
            // sort by station name in existing order
            ArrayList<SeisPick> pickList = new ArrayList<SeisPick>();
            for (int i = 0; i < size(); i++) {
                pickList.add(i, sortType == SORT_STATION ? pickArray[i] : pickArraySorted[i]);
            }
            sortNdx = 0;
            while (pickList.size() > 0) {
                SeisPick pick = pickList.get(0);
                String staName = pick.staName;
                set(sortNdx++, pick);
                pickList.remove(0);
                int i = 0;
                while (i < pickList.size()) {
                    SeisPick pickB = pickList.get(i);
                    if (pickB.staName.equals(staName) == true) {
                        set(sortNdx++, pickB);
                        pickList.remove(i);
                    } else {
                        i++;
                    }
                }
            }

        } else if (sortType == SORT_TRACE_GROUP) {
            // sort by trace Gather group in existing time sorting order
            ArrayList<SeisPick> pickList = new ArrayList<SeisPick>();
            for (int i = 0; i < size(); i++) {
                pickList.add(i, pickArraySorted[i]);
            }
            sortNdx = 0;
            // A pick on several panels goes with the first panel in the frame's list.
            for (int gatherNdx = 0; gatherNdx < seisFrame.getGatherListSize(); gatherNdx++) {
                GatherPanel gatherPanel = seisFrame.getGatherListElementAt(gatherNdx);
                int i = 0;
                while (i < pickList.size()) {
                    SeisPick pickB = pickList.get(i);
                    if (pickB.belongsTo(gatherPanel) >= 0) {
                        set(sortNdx++, pickB);
                        pickList.remove(i);
                    } else {
                        i++;
                    }
                }
            }
            // Picks on no panel follow in time order.
            for (SeisPick pick : pickList) {
                set(sortNdx++, pick);
            }

        } else {
            // sort by time
            for (int i = 0; i < size(); i++) {
                set(i, pickArraySorted[i]);
            }
        }
    }

}
