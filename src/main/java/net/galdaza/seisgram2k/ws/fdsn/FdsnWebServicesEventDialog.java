/*
 * Builds and shows the modal dialog for loading earthquake events from an FDSN event service or an
 * XML file. The time window defaults to the active seismogram's span, starting 20 minutes early,
 * or to the next hour when no seismogram can be read. The dialog is rebuilt whenever that default
 * window moves. Accepted values land in the host, time and magnitude fields, which readFdsnEvents
 * passes to FdsnUtils.loadFdsnEventXML.
 */
package net.galdaza.seisgram2k.ws.fdsn;

import edu.sc.seis.seisFile.QueryParams;
import edu.sc.seis.seisFile.SeisFileException;
import edu.sc.seis.seisFile.fdsnws.FDSNWSException;
import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.xml.stream.XMLStreamException;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.preferencesdialog.PreferenceDescriptor;
import net.galdaza.swing.preferencesdialog.PreferencesDialog;
import net.galdaza.swing.preferencesdialog.PreferencesPane;
import net.galdaza.ws.fdsn.FdsnUtils;

public class FdsnWebServicesEventDialog extends FdsnWebServicesDialog implements ActionListener {

/**
 * Static, so the fdsn.org lookup runs once for all instances, and later instances only merge the
 * custom hosts.
 */
protected static String[] fdsnHostNamesFromFdsnÒrg = null;

/**
 * Shared by all instances and reused between calls until setStartEndDates reports a new window.
 */
protected static PreferencesDialog prefDialog = null;

protected String[] eventList = { "XXX" };

protected static final String START_DATE_TIME_KEY = "//START_DATE_TIME_KEY";

protected static final String END_DATE_TIME_KEY = "//END_DATE_TIME_KEY";

protected Calendar eventStartTime = Calendar.getInstance(QueryParams.UTC);;
protected Calendar eventEndTime = Calendar.getInstance(QueryParams.UTC);;

protected static final double MIN_MAG_DEFAULT = 3.0;
protected static final double MAX_MAG_DEFAULT = 10.0;

/**
 * Marks a magnitude not yet initialised; initPreferenceDialog replaces it on first build and keeps
 * any later value.
 */
protected static final double MAG_INVALID = Double.NEGATIVE_INFINITY;

protected static final String MIN_MAG_KEY = "channel.merge.fdsn.event.minmag";
protected static final String MAX_MAG_KEY = "channel.merge.fdsn.event.maxmag";

protected double minMagnitude = MAG_INVALID;
protected double maxMagnitude = MAG_INVALID;

public static String HOST_OR_FILE_KEY = "channel.merge.fdsn.event.host|file";
public static String HOST_OR_FILE_DEFAULT = "earthquake.usgs.gov";

public FdsnWebServicesEventDialog(SeisGram2KFrame seisFrame) {
	super(seisFrame, Type.EVENT);
	addHosts(fdsnHostNamesCustom);
	if (fdsnHostNamesFromFdsnÒrg == null) {
		fdsnHostNamesFromFdsnÒrg = loadFdsnHostNamesFromFdsnOrg(seisFrame, type);
		// The fetched hosts are merged only when more than one was found.
		if (fdsnHostNamesFromFdsnÒrg.length > 1) {
			addHosts(fdsnHostNamesFromFdsnÒrg);
		}
	}
}

protected void initPreferenceDialog(JCompParent parentPanel, Image iconImage) {

	String label = SeisGramText.MERGE_FDSN_WEB_SERVICE_EVENT_TOOLTIP;

	PreferencesPane[] ppa = new PreferencesPane[1];
	// A file parameter takes precedence over a host parameter, with HOST_OR_FILE_DEFAULT as the
	// fallback.
	String fdsnWebServicesValue = seisFrame.getParameter("channel.merge.fdsn.event.file");
	if (fdsnWebServicesValue == null) {
		fdsnWebServicesValue = seisFrame.getParameter("channel.merge.fdsn.event.host");
		if (fdsnWebServicesValue == null) {
			fdsnWebServicesValue = HOST_OR_FILE_DEFAULT;
		}
	}

	// Six slots: two from the host helper, two date pickers and two magnitude fields.
	PreferenceDescriptor[] pda = new PreferenceDescriptor[6];

	int i = 0;
	i = createWebServiceHostPreferencesDescriptors(pda, i, fdsnWebServicesValue, HOST_OR_FILE_KEY);

	pda[i++] = new PreferenceDescriptor(START_DATE_TIME_KEY,
			PreferenceDescriptor.INDENT + SeisGramText.START_TIME, PreferenceDescriptor.DATE_TIME_PICKER,
			new Object[] { eventStartTime });
	pda[i - 1].setListener(this);

	pda[i++] = new PreferenceDescriptor(END_DATE_TIME_KEY,
			PreferenceDescriptor.INDENT + " " + SeisGramText.END_TIME, PreferenceDescriptor.DATE_TIME_PICKER,
			new Object[] { eventEndTime });
	pda[i - 1].setListener(this);

	// get default from parent, if not set previously
	String key = MIN_MAG_KEY;
	// The default is set first; a missing or non-numeric parent parameter makes parseDouble throw,
	// which leaves the default in place.
	if (minMagnitude == MAG_INVALID) {
		minMagnitude = MIN_MAG_DEFAULT;
		try {
			minMagnitude = Double.parseDouble(parentPanel.getParameter(MIN_MAG_KEY));
		} catch (Exception ex) {
		}
	}
	pda[i++] = new PreferenceDescriptor(key, PreferenceDescriptor.INDENT + SeisGramText.MIN_MAGNITUDE,
			PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 3, new Double[] { new Double(minMagnitude) });
	pda[i - 1].setListener(this);

	// get default from parent, if not set previously
	key = MAX_MAG_KEY;
	if (maxMagnitude == MAG_INVALID) {
		maxMagnitude = MAX_MAG_DEFAULT;
		try {
			maxMagnitude = Double.parseDouble(parentPanel.getParameter(MAX_MAG_KEY));
		} catch (Exception ex) {
		}
	}
	pda[i++] = new PreferenceDescriptor(key, PreferenceDescriptor.INDENT + SeisGramText.MAX_MAGNITUDE,
			PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 3, new Double[] { new Double(maxMagnitude) });
	pda[i - 1].setListener(this);

	ppa[0] = new PreferencesPane("FDSN Web Service " + SeisGramText.OPTIONS, pda);

	prefDialog = new PreferencesDialog(seisFrame.getJFrame(), label, true, ppa, SeisGramText.LOAD_EVENTS,
			SeisGramText.CANCEL, iconImage);
}

/**
 * Event loading dialog.
 *
 * @return true if the dialog was accepted with a valid host or file, false otherwise
 */
public boolean displayPreferencesDialog(JCompParent parentPanel, Image iconImage) {

	// A moved default window drops the cached dialog so the date pickers start from the new times.
	if (setStartEndDates()) {
		// start and end dates have changed since the last dialog, rebuild it with the current dates
		prefDialog = null;
	}

	if (prefDialog == null) {
		initPreferenceDialog(parentPanel, iconImage);
	}

	String[][] results = prefDialog.showDialog();

	if (results == null) {
		return false; // cancelled
	}

	boolean errorFlag = false;
	String key = null;
	String value = null;
	String valueTrim = null;
	// Each result row is a key and value pair. Rows without a key are ignored, and a malformed
	// date or magnitude value throws out of this method.
	for (int i = 0; i < results.length; i++) {
		key = results[i][0];
		value = results[i][1];
		if (key != null) {
			valueTrim = value.trim();
			if (key.equals(HOST_OR_FILE_KEY)) {
				fdsnwsHostOrFile = valueTrim;
			} else if (key.equals(START_DATE_TIME_KEY)) {
				// The picker value is read as six space-separated numbers: year, month, day, hour,
				// minute, second. The month is 1-based, so 3 becomes Calendar index 2, and
				// milliseconds are left as they were.
				String[] dfields = valueTrim.split(" ");
				eventStartTime.set(Integer.valueOf(dfields[0]), Integer.valueOf(dfields[1]) - 1,
						Integer.valueOf(dfields[2]));
				eventStartTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(dfields[3]));
				eventStartTime.set(Calendar.MINUTE, Integer.valueOf(dfields[4]));
				eventStartTime.set(Calendar.SECOND, Integer.valueOf(dfields[5]));

			} else if (key.equals(END_DATE_TIME_KEY)) {
				String[] dfields = valueTrim.split(" ");
				eventEndTime.set(Integer.valueOf(dfields[0]), Integer.valueOf(dfields[1]) - 1,
						Integer.valueOf(dfields[2]));
				eventEndTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(dfields[3]));
				eventEndTime.set(Calendar.MINUTE, Integer.valueOf(dfields[4]));
				eventEndTime.set(Calendar.SECOND, Integer.valueOf(dfields[5]));

			} else if (key.equals(MIN_MAG_KEY)) {
				minMagnitude = Double.parseDouble(valueTrim);
			} else if (key.equals(MAX_MAG_KEY)) {
				maxMagnitude = Double.parseDouble(valueTrim);

			}
		}
	}

	// Only an empty host or file fails; dates and magnitudes get no range check.
	if (fdsnwsHostOrFile == null || fdsnwsHostOrFile.length() < 1) {
		String s = "ERROR: must specify FdsnWebServices server '" + HOST_OR_FILE_KEY + "' value.";
		seisFrame.writeMessage(s);
		errorFlag = true;
	}

	return !errorFlag;
}

/**
 * Follows the combo selection live, so fdsnwsHostOrFile changes even before the dialog is
 * accepted. Blank selections are ignored, and any exception, such as from an unnamed source, is
 * reported rather than thrown.
 */
public void actionPerformed(ActionEvent actionEvent) {
	try {
		Component c = (Component) actionEvent.getSource();
		if (c.getName().equals(HOST_OR_FILE_KEY)) {
			JComboBox cb = (JComboBox) c;
			String host = (String) cb.getSelectedItem();
			if (host != null && !host.trim().isEmpty()) {
				fdsnwsHostOrFile = host;
			}
		} else if (c.getName().equals(START_DATE_TIME_KEY)) {
		}
	} catch (Exception ex) {
		String s = "ERROR: SeedLinkPreferencesDialog.actionPerformed: " + ex;
		seisFrame.writeMessage(s);
		ex.printStackTrace();
	}
}

/**
 * Sets the event start and end times from the active seismogram, or from the current time if none.
 *
 * @return true if changed, false if same
 */
protected boolean setStartEndDates() {

	// Any failure reaching the active seismogram or its dates falls back to a window from now to
	// 60 minutes ahead.
	try {
		Seismogram seis = seisFrame.getActiveGather().getActiveSeismogram();
		Date startTimeDate = FdsnUtils.getStartDate(seis);
		eventStartTime = Calendar.getInstance(QueryParams.UTC);
		eventStartTime.setTime(startTimeDate);
		eventStartTime.add(Calendar.MINUTE, -20);
		Date endTimeDate = FdsnUtils.getEndDate(seis);
		eventEndTime = Calendar.getInstance(QueryParams.UTC);
		eventEndTime.setTime(endTimeDate);

	} catch (Exception ex) {
		eventStartTime = Calendar.getInstance(QueryParams.UTC);
		eventEndTime = Calendar.getInstance(QueryParams.UTC);
		eventEndTime.add(Calendar.MINUTE, 60);
	}

	// Calendar.equals compares the time and the calendar settings. Because the fallback reads the
	// current clock, it normally counts as changed on each call.
	boolean changed;
	if (oldEventStartTime == null || !eventStartTime.equals(oldEventStartTime) || oldEventEndTime == null
			|| !eventEndTime.equals(oldEventEndTime)) {
		changed = true;
	} else {
		changed = false;
	}
	// The clones keep the snapshot apart from the set calls that displayPreferencesDialog makes on
	// the live calendars, so user edits never count as a change.
	oldEventStartTime = (Calendar) eventStartTime.clone();
	oldEventEndTime = (Calendar) eventEndTime.clone();

	return changed;
}

Calendar oldEventStartTime = null;
Calendar oldEventEndTime = null;

/**
 * Until initPreferenceDialog has run, both magnitudes still hold MAG_INVALID. The host, window and
 * magnitudes are those left by the last accepted dialog or setStartEndDates.
 */
public Quakeml readFdsnEvents() throws FDSNWSException, XMLStreamException, URISyntaxException,
		SeisFileException, IOException {
	return FdsnUtils.loadFdsnEventXML(fdsnwsHostOrFile, eventStartTime.getTime(), eventEndTime.getTime(),
			minMagnitude, maxMagnitude);
}

}
