/*
 * Shared base for the FDSN station and event dialogs. It keeps the host names offered in the host
 * combo box and merges extra hosts in without duplicates. It can also scrape hosts from the
 * fdsn.org data-center page and builds the preference descriptors for choosing a host or XML file.
 * The chosen value lives in fdsnwsHostOrFile, which subclasses update from dialog results and
 * combo actions.
 */
package net.galdaza.seisgram2k.ws.fdsn;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.swing.preferencesdialog.PreferenceDescriptor;

public abstract class FdsnWebServicesDialog implements ActionListener {

	public enum Type {
		STATION,
		EVENT
	}

protected Type type = null;

protected String[] fdsnHostNamesCustom =
	new String[] { "raspberryshake.net:8080" };
protected String[] fdsnHostNames =
	new String[] { "service.iris.edu", "geofon.gfz-potsdam.de", "eida.ipgp.fr" };

protected String fdsnwsHostOrFile = null;

protected SeisGram2KFrame seisFrame;

public FdsnWebServicesDialog(SeisGram2KFrame seisFrame, Type type) {
	this.seisFrame = seisFrame;
	this.type = type;
}

protected static String[] loadFdsnHostNamesFromFdsnOrg(SeisGram2KFrame seisFrame, Type type) {

	String url = "http://www.fdsn.org/webservices/datacenters/";

	String searchName = null;
	if (type.equals(Type.STATION)) {
		searchName = "fdsnws-station";
	} else if (type.equals(Type.EVENT)) {
		searchName = "fdsnws-event";
	}

	ArrayList<String> list = new ArrayList<String>();

	try {
		list = readFdsnOrgHostList(url, searchName, list);

	} catch (IOException ex) {
		// A failed download returns an empty array instead of throwing, so the constructors
		// continue with the built-in hosts only.
		seisFrame.writeMessage("WARNING: Opening or reading source for FDSN web service host names: " + url);
		System.out.println(ex);
		return new String[0];
	}

	// convert to string array
	String[] hostList = new String[list.size()];
	list.toArray(hostList);

	return hostList;
}

/**
 * Keeps the current hosts, then newHosts, in order of first occurrence, so {a, b} plus {b, c}
 * gives {a, b, c}. A null array on either side is skipped, and the result is both stored and
 * returned.
 */
protected String[] addHosts(String[] newHosts) {

	ArrayList list = new ArrayList();
	if (fdsnHostNames != null) {
		for (String hostName : fdsnHostNames) {
			if (!list.contains(hostName)) {
				list.add(hostName);
			}
		}
	}
	if (newHosts != null) {
		for (String hostName : newHosts) {
			if (!list.contains(hostName)) {
				list.add(hostName);
			}
		}
	}
	fdsnHostNames = new String[list.size()];
	list.toArray(fdsnHostNames);

	return fdsnHostNames;
}

/**
 * Fills pda at index and index + 1 and returns index + 2, so pda needs two free slots from index.
 * A default host not already in the list is appended to its end and becomes the initial value.
 */
protected int createWebServiceHostPreferencesDescriptors(PreferenceDescriptor[] pda,
		int index, String defaultHost, String parameterKey) {

	// check if default host in host lists

	fdsnwsHostOrFile = defaultHost;
	boolean found = false;
	for (String s : fdsnHostNames) {
		if (s.equals(fdsnwsHostOrFile)) {
			found = true;
			break;
		}
	}
	if (!found) {
		String[] newFdsnHostNames = new String[fdsnHostNames.length + 1];
		for (int i = 0; i < fdsnHostNames.length; i++) {
			newFdsnHostNames[i] = fdsnHostNames[i];
		}
		newFdsnHostNames[newFdsnHostNames.length - 1] = fdsnwsHostOrFile;
		fdsnHostNames = newFdsnHostNames;
	}

	int i = index;
	pda[i++] = new PreferenceDescriptor("FDSN web service:", PreferenceDescriptor.SEPARATOR);

	pda[i++] = new PreferenceDescriptor(parameterKey,
			PreferenceDescriptor.INDENT + "Web service hostname (ex: " + "service.iris.edu"
					+ ") or XML file name", PreferenceDescriptor.COMBO_BOX_EDITABLE_W_FILE_CHOOSER,
			25, new Object[] { fdsnwsHostOrFile, fdsnHostNames });
	pda[i - 1].setListener(this);

	return i;
}

public String getFdsnwsHostOrFile() {
	return fdsnwsHostOrFile;
}

public static ArrayList<String> readFdsnOrgHostList(String listPathName, String validDbType,
		ArrayList<String> dbList) throws IOException {

	LineNumberReader in = null;
	boolean inputFromJar = true;
	try {
		InputStream stream = GeneralInputStream.openStream(null, listPathName, inputFromJar);
		in = new LineNumberReader(new InputStreamReader(stream));
		String line = null;
		while ((line = in.readLine()) != null) {
			if (line.contains(validDbType)) {
				// host name is the text after the first "http://" up to the next "/"
				String[] fields = line.split("http://");
				if (fields.length > 1) {
					String host = fields[1].split("/")[0];
					dbList.add(host);
				}
			}
		}
	} finally {
		try {
			in.close();
		} catch (Exception ex) {
		}
		in = null;
	}
	if (dbList.size() <= 0) {
		String msg = "WARNING: No database links found in list file: " + listPathName;
		System.err.println(msg);
	}
	return dbList;
}

}
