/*
 * Builds and shows the modal dialog that picks the FDSN station service host or XML file used for
 * merging station metadata. It adds a check box whose value is kept in applyToAllGroups. The
 * dialog is built once and held in a static field, so every instance reuses it. The accepted host
 * lands in fdsnwsHostOrFile and is read back through the getters.
 */
package net.galdaza.seisgram2k.ws.fdsn;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.preferencesdialog.PreferenceDescriptor;
import net.galdaza.swing.preferencesdialog.PreferencesDialog;
import net.galdaza.swing.preferencesdialog.PreferencesPane;

public class FdsnWebServicesStationDialog extends FdsnWebServicesDialog implements ActionListener {

/**
 * Static, so the fdsn.org lookup runs once for all instances, and later instances merge only the
 * custom hosts.
 */
protected static String[] fdsnHostNamesFromFdsnOrg = null;
protected static PreferencesDialog prefDialog = null;

protected static final String APPLY_TO_ALL_GROUPS_KEY = "channel.merge.fdsn.station.apply_to_all_groups";

protected boolean applyToAllGroups = true;

public static String HOST_OR_FILE_KEY = "channel.merge.fdsn.station.host|file";
public static String HOST_OR_FILE_DEFAULT = "service.iris.edu";

public FdsnWebServicesStationDialog(SeisGram2KFrame seisFrame) {
	super(seisFrame, Type.STATION);
	addHosts(fdsnHostNamesCustom);
	if (fdsnHostNamesFromFdsnOrg == null) {
		fdsnHostNamesFromFdsnOrg = loadFdsnHostNamesFromFdsnOrg(seisFrame, type);
		if (fdsnHostNamesFromFdsnOrg.length > 1) {
			addHosts(fdsnHostNamesFromFdsnOrg);
		}
	}
}

protected void initPreferenceDialog(JCompParent parentPanel, Image iconImage) {

	String label = SeisGramText.MERGE_FDSN_WEB_SERVICE_STATION_TOOLTIP;

	PreferencesPane[] ppa = new PreferencesPane[1];
	// A file parameter wins over a host parameter, falling back to HOST_OR_FILE_DEFAULT.
	String fdsnWebServicesValue = seisFrame.getParameter("channel.merge.fdsn.station.file");
	if (fdsnWebServicesValue == null) {
		fdsnWebServicesValue = seisFrame.getParameter("channel.merge.fdsn.station.host");
		if (fdsnWebServicesValue == null) {
			fdsnWebServicesValue = HOST_OR_FILE_DEFAULT;
		}
	}

	// Three slots: the separator and host combo from the helper, then the check box at the index
	// it returns.
	PreferenceDescriptor[] pda = new PreferenceDescriptor[3];

	int i = 0;
	String key = null;
	i = createWebServiceHostPreferencesDescriptors(pda, i, fdsnWebServicesValue, HOST_OR_FILE_KEY);

	ppa[0] = new PreferencesPane("FDSN Web Service " + SeisGramText.OPTIONS, pda);

	key = APPLY_TO_ALL_GROUPS_KEY;
	// The check box's initial state is read from the frame's parameter for the same key.
	pda[i++] = new PreferenceDescriptor(key, SeisGramText.APPLY_TO_ALL_GATHERS,
			PreferenceDescriptor.CHECK_BOX, new Boolean[] { seisFrame.getTrueFalseParameter(true, key) });

	prefDialog = new PreferencesDialog(seisFrame.getJFrame(), label, true, ppa, SeisGramText.MERGE_META_DATA,
			SeisGramText.CANCEL, iconImage);
}

/**
 * Station metadata merge dialog.
 *
 * @return true if the dialog was accepted with a valid host or file, false otherwise
 */
public boolean displayPreferencesDialog(JCompParent parentPanel, Image iconImage) {

	// Built on first use only; unlike the event dialog, nothing here forces a rebuild.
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
	// Values are trimmed, and the check box text is turned into a boolean by the frame. Rows
	// without a key are skipped.
	for (int i = 0; i < results.length; i++) {
		key = results[i][0];
		if (key != null) {
			value = results[i][1].trim();

			if (key.equals(HOST_OR_FILE_KEY)) {
				fdsnwsHostOrFile = value;

			} else if (key.equals(APPLY_TO_ALL_GROUPS_KEY)) {
				applyToAllGroups = seisFrame.evaluateTrueFalseParameter(value);
			}
		}
	}

	// Only an empty host or file counts as an error; a cancelled dialog has already returned false
	// without touching the fields.
	if (fdsnwsHostOrFile == null || fdsnwsHostOrFile.length() < 1) {
		String s = "ERROR: must specify FdsnWebServices server '" + HOST_OR_FILE_KEY + "' value.";
		seisFrame.writeMessage(s);
		errorFlag = true;
	}

	return !errorFlag;
}

/**
 * Follows the combo selection live and ignores blank entries; any exception is reported rather
 * than thrown.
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
		}
	} catch (Exception ex) {
		String s = "ERROR: SeedLinkPreferencesDialog.actionPerformed: " + ex;
		seisFrame.writeMessage(s);
		ex.printStackTrace();
	}
}

/**
 * Holds the last accepted check box value, and stays true until a dialog is accepted.
 */
public boolean isApplyToAllGroups() {
	return applyToAllGroups;
}

}
