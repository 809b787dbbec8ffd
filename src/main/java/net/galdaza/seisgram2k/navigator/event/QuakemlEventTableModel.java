/*
 * Builds the rows of the event table from a QuakeML document. The constructor walks the event
 * iterator, turns each Event into an Object array and hands the collected rows to the inherited
 * init. Each row holds display strings taken from the first origin and first magnitude, with the
 * Event itself kept in one extra trailing slot.
 */
package net.galdaza.seisgram2k.navigator.event;

import edu.sc.seis.seisFile.SeisFileException;
import edu.sc.seis.seisFile.fdsnws.quakeml.Event;
import edu.sc.seis.seisFile.fdsnws.quakeml.EventDescription;
import edu.sc.seis.seisFile.fdsnws.quakeml.EventIterator;
import edu.sc.seis.seisFile.fdsnws.quakeml.Magnitude;
import edu.sc.seis.seisFile.fdsnws.quakeml.Origin;
import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;

import java.util.List;
import java.util.Vector;

import javax.xml.stream.XMLStreamException;

import net.galdaza.util.NumberFormat;
import net.galdaza.ws.Util;

public class QuakemlEventTableModel
	extends EventTableModel
{

    public QuakemlEventTableModel(Quakeml quakeml)
	    throws XMLStreamException, SeisFileException
    {
	Vector evVector = new Vector();

	EventIterator evIterator = quakeml.getEventParameters().getEvents();
	while (evIterator.hasNext()) {
	    Event event = (Event) evIterator.next();
	    evVector = addEvent(evVector, event);
	}

	init(evVector);
    }

    public Vector<Object[]> addEvent(Vector<Object[]> vector, Event event)
    {
	vector.addElement(toTableObjectArray(event));
	return (vector);
    }

    // convert this object to array of objects for insertion into JTable
    public Object[] toTableObjectArray(Event event)
    {
	// There is one slot per column plus one for the Event, and eventIndex is reassigned to that
	// last slot on every conversion.
	Object[] obs = new Object[COLUMN_NAMES.length + 1];
	for (int i = 0; i < obs.length; i++) {
	    obs[i] = null;
	}
	eventIndex = obs.length - 1;
	obs[eventIndex] = event;

	// These fields stay "N/A" when the event has no origin or no magnitude.
	String dateAndTime = "N/A";
	String latitude = "N/A";
	String longitude = "N/A";
	String depth = "N/A";
	String region = "N/A";
	String id = "N/A";

	if (event.getOriginList().size() > 0) {

	    Origin origin = event.getOriginList().get(0);

	    dateAndTime = origin.getTime().getValue();
	    latitude = NumberFormat.doubleString(origin.getLatitude().getValue().floatValue(), -1, 3);
	    longitude = NumberFormat.doubleString(origin.getLongitude().getValue().floatValue(), -1, 3);
	    // Depth is divided by 1000 before formatting, so a depth value of 12500 gives 12.5 before
	    // it is formatted with two decimals.
	    depth = NumberFormat.doubleString(origin.getDepth().getValue().floatValue() / 1000., -1, 2);
	    region = origin.getRegion();
	    // If the origin has no region, the text of the first event description is used; with
	    // neither, region stays null rather than "N/A".
	    if (region == null) {
		List<EventDescription> eventDescList = event.getDescriptionList();
		if (!eventDescList.isEmpty()) {
		    region = eventDescList.get(0).getText();
		}
	    }

	    id = event.getPublicId();
	    String reqId;
	    // When the public id carries an eventid value, that value replaces the full id in the
	    // table.
	    if ((reqId = Util.extractValue(id, "eventid")) != null) {
		id = reqId;
	    }
	}

	String magnitude = "N/A";
	String magnitudeType = "N/A";

	if (event.getMagnitudeList().size() > 0) {
	    Magnitude mag = event.getMagnitudeList().get(0);
	    magnitude = NumberFormat.doubleString(mag.getMag().getValue().floatValue(), -1, 2);
	    magnitudeType = mag.getType();
	}
	// Values fill the leading slots in a fixed column order, and the Event stays in the final slot
	// set above.
	int column = 0;
	obs[column++] = dateAndTime;
	obs[column++] = latitude;
	obs[column++] = longitude;
	obs[column++] = depth;
	obs[column++] = region;
	obs[column++] = magnitude;
	obs[column++] = magnitudeType;
	obs[column++] = id;

	return (obs);
    }
}
