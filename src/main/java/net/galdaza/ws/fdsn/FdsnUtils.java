/*
 * Fetches seismic events and station positions through the seisFile FDSN classes, either by
 * parsing a local QuakeML or StationXML file or by querying a web service host. Any argument
 * naming an existing file is read as a file; otherwise it is split into a host by host and an
 * optional port by setPort before the query is built. Station results are matched to seismograms
 * by network and station code and written into each seismogram's channel.
 */
package net.galdaza.ws.fdsn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Date;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import edu.sc.seis.seisFile.SeisFileException;
import edu.sc.seis.seisFile.fdsnws.AbstractQueryParams;
import edu.sc.seis.seisFile.fdsnws.FDSNEventQuerier;
import edu.sc.seis.seisFile.fdsnws.FDSNEventQueryParams;
import edu.sc.seis.seisFile.fdsnws.FDSNStationQuerier;
import edu.sc.seis.seisFile.fdsnws.FDSNStationQueryParams;
import edu.sc.seis.seisFile.fdsnws.FDSNWSException;
import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;
import edu.sc.seis.seisFile.fdsnws.stationxml.FDSNStationXML;
import edu.sc.seis.seisFile.fdsnws.stationxml.Network;
import edu.sc.seis.seisFile.fdsnws.stationxml.NetworkIterator;
import edu.sc.seis.seisFile.fdsnws.stationxml.Station;
import edu.sc.seis.seisFile.fdsnws.stationxml.StationIterator;
import net.galdaza.geog.Position;
import net.galdaza.seisgram2k.Seismogram;

/**
 * FDSN web service queries of the viewer, through seisFile: events (QuakeML) and station
 * positions (StationXML), from a web service host ("host" or "host:port") or from a file.
 */
public class FdsnUtils {

    /**
     * The start is the seismogram's reference instant, truncated to whole milliseconds by the cast
     * to long.
     */
    public static Date getStartDate(Seismogram seismogram) {
        return (new Date((long) seismogram.getRefTimeInstant().getMillisecondTime()));
    }

    public static Date getEndDate(Seismogram seismogram) {
        // The end is the reference instant moved later by getTimeMax, which add takes as seconds.
        return (new Date((long) seismogram.getRefTimeInstant().add(seismogram.getTimeMax()).getMillisecondTime()));
    }

    /**
     * Returns the events of a QuakeML file, or those a web service host gives for the time window
     * and magnitude range.
     */
    public static Quakeml loadFdsnEventXML(String hostOrFile, Date startTime, Date endTime, double minMagnitude,
            double maxMagnitude) throws FDSNWSException, XMLStreamException, URISyntaxException, SeisFileException, IOException {
        // A name that is an existing file is parsed as QuakeML, and the time and magnitude filters
        // are not applied.
        if (new File(hostOrFile).isFile()) {
            return (new Quakeml(xmlReader(hostOrFile)));
        }
        FDSNEventQueryParams params = new FDSNEventQueryParams(host(hostOrFile));
        setPort(params, hostOrFile);
        // Magnitudes are narrowed to float, as the query parameters take them.
        params.setStartTime(startTime).setEndTime(endTime).setMinMagnitude((float) minMagnitude)
                .setMaxMagnitude((float) maxMagnitude);
        return (new FDSNEventQuerier(params).getQuakeML());
    }

    /**
     * Sets the station positions of the seismograms from a StationXML file, or from what a web
     * service host gives for their networks and stations; returns the number of seismograms set.
     */
    public static int mergeFdsnStations(String hostOrFile, Seismogram[] seismograms)
            throws FDSNWSException, XMLStreamException, SeisFileException, IOException {
        FDSNStationXML stationXml;
        if (new File(hostOrFile).isFile()) {
            stationXml = new FDSNStationXML(xmlReader(hostOrFile));
        } else {
            FDSNStationQueryParams params = new FDSNStationQueryParams(host(hostOrFile));
            setPort(params, hostOrFile);
            for (Seismogram seismogram : seismograms) {
                // Every seismogram's network and station code is appended, so one query covers all
                // of them.
                params.appendToNetwork(seismogram.channel.network).appendToStation(seismogram.channel.staName);
            }
            // Station level is enough, because only station latitude, longitude and elevation are
            // used below.
            params.setLevel(FDSNStationQueryParams.LEVEL_STATION);
            stationXml = new FDSNStationQuerier(params).getFDSNStationXML();
        }
        int merged = 0;
        NetworkIterator networks = stationXml.getNetworks();
        while (networks.hasNext()) {
            Network network = networks.next();
            StationIterator stations = network.getStations();
            while (stations.hasNext()) {
                Station station = stations.next();
                // A seismogram that matches more than one station entry is set once for each,
                // keeping the last, and is counted each time.
                for (Seismogram seismogram : seismograms) {
                    if (seismogram.channel.network.equals(network.getCode()) && seismogram.channel.staName.equals(station.getCode())) {
                        seismogram.channel.staPosition = new Position(station.getLatitude().getValue(),
                                station.getLongitude().getValue(), station.getElevation().getValue());
                        // The distances are recomputed because they depend on the new station
                        // position.
                        seismogram.updateDistances();
                        merged++;
                    }
                }
            }
        }
        return (merged);
    }

    protected static XMLEventReader xmlReader(String fileName) throws IOException, XMLStreamException {
        InputStream in = new FileInputStream(fileName);
        return (XMLInputFactory.newInstance().createXMLEventReader(in));
    }

    /** the host of "host", "host:port" or "http://host:port/" */
    protected static String host(String hostOrUrl) {
        return (hostOrUrl.replaceFirst("^[a-z]+://", "").replaceFirst("[:/].*$", ""));
    }

    protected static void setPort(AbstractQueryParams params, String hostOrUrl) {
        String port = hostOrUrl.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
        if (port.contains(":")) {
            // A port that is not a number throws NumberFormatException.
            params.setPort(Integer.parseInt(port.substring(port.indexOf(':') + 1)));
        }
    }

}
