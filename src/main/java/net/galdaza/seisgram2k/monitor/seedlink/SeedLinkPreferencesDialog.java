/*
 * Builds and shows a two-pane preferences dialog for opening a SeedLink connection. It prefills
 * the dialog from the '#'-separated "seedlink" parameter and writes the user's choices back into
 * that parameter. displayPreferencesDialog is the entry point: it stores the frame, builds the
 * shared static dialog on first use through initPreferenceDialog, then validates the key/value
 * rows the dialog returns. While the dialog is open, actionPerformed reacts to the server,
 * network, station and location combo boxes, and addListToComp fills the next box down from a
 * static tree of host, network, station, location and channel codes. addHostnamePortToTree fills
 * that tree one host at a time, reading a pipe-separated station list from the web service paired
 * with the host in seedlinkHostnamePortNames.
 */
package net.galdaza.seisgram2k.monitor.seedlink;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.preferencesdialog.PreferenceDescriptor;
import net.galdaza.swing.preferencesdialog.PreferencesDialog;
import net.galdaza.swing.preferencesdialog.PreferencesPane;
import net.galdaza.util.AJLTreeNode;

import sdsu.io.ASCIIInputStream;

/**
 * Acts as the ActionListener for the cascading code combo boxes of the dialog it builds, so one
 * instance both creates the dialog and reacts to its selections.
 */
public class SeedLinkPreferencesDialog implements ActionListener {

    /**
     * Placeholder entry at the top of the selection lists, meaning no choice has been made;
     * validation and the cascade handlers treat it like an empty value.
     */
    protected final static String SELECTION_LIST_TITLE = "SELECT:";

    /**
     * Preference key for the SeedLink hostname:port
     */
    protected final static String HOSTNAME_PORT_KEY = "seedlink->hostname:port";
    /**
     * The four stream keys below name the network, station, location and channel combo boxes;
     * actionPerformed matches component names against them and getComponentByName finds the boxes
     * by them.
     */
    protected final static String STREAMS_NET_KEY = "seedlink->network";
    protected final static String STREAMS_STA_KEY = "seedlink->station";
    protected final static String STREAMS_LOC_KEY = "seedlink->location";
    protected final static String STREAMS_CHAN_KEY = "seedlink->channel";
    protected final static String WINDOW_LENGTH_KEY = "seedlink->windowLength(sec)";
    protected final static String MIN_PP_AMP_KEY = "seedlink->minPeakToPeakAmplitude";
    protected final static String MAX_PP_AMP_KEY = "seedlink->maxPeakToPeakAmplitude";
    protected final static String TITLE_KEY = "seedlink->title";
    protected final static String MULTIPLIER_KEY = "seedlink->multiplier";
    protected final static String COMMANDS_ONREAD_KEY = "seedlink->commandsOnRead";
    protected final static String SEEDLINK_HOSTNAME_PORT_DEFAULT = SELECTION_LIST_TITLE;
    /**
     * Two parallel rows indexed together: row 0 holds the server entries shown in the combo box,
     * and row 1 holds the station web service URL for the entry at the same index, with null where
     * no list can be fetched.
     */
    protected String seedlinkHostnamePortNames[][] = {
	    {
		SELECTION_LIST_TITLE,
		"rtserve.iris.washington.edu:18000",
		"geofon.gfz-potsdam.de:18000",
		"geosbud.ipgp.fr:18000"
	    },
	    // web service for station selection
	    {
		null,
		"http://service.iris.edu/fdsnws/station/1/query?level=channel&format=text&includerestricted=false&net=G,GE,II,IU,JP,MN",
		"http://geofon.gfz-potsdam.de/fdsnws/station/1/query?level=channel&format=text&net=GE",
		null
	    }
    };
    protected final static String SEEDLINK_STREAMS_DEFAULT = "";
    /**
     * Built-in choice lists, each replaced wholesale when the matching seedlink.dialog parameter
     * is present.
     */
    protected String seedlinkStreamsNetNames[] = {
	SELECTION_LIST_TITLE,
	"IU",
	"II",
	"FR"
    };
    protected String seedlinkStreamsStaNames[] = {
	SELECTION_LIST_TITLE,
	"ANMO",
	"RUSF"
    };
    /**
     * The empty string is a real choice here, standing for a blank location code.
     */
    protected String seedlinkStreamsLocNames[] = {
	SELECTION_LIST_TITLE,
	"",
	"00",
	"01",
	"02",
	"03",
	"04",
	"05"
    };
    protected String seedlinkStreamsChanNames[] = {
	SELECTION_LIST_TITLE,
	"BHZ",
	"BH?",
	"LHZ",
	"LH?"
    };
    protected final static double SEEDLINK_WINDOW_LENGTH_DEFAULT = 60. * 60.; // 1 hour
    protected final static double SEEDLINK_MIN_PP_AMP_DEFAULT = -1.; // none
    protected final static double SEEDLINK_MAX_PP_AMP_DEFAULT = -1.; // none
    protected final static String SEEDLINK_TITLE_DEFAULT = "";
    protected final static double SEEDLINK_MULTIPLIER_DEFAULT = 1.;
    protected final static String SEEDLINK_COMMANDS_ONREAD_DEFAULT = "rmean";
    protected final static String SEEDLINK_BACKFILL_DEFAULT = "NO";
    protected final static String SEEDLINK_CLOCKTYPE_DEFAULT = "SEEDLINK_INFO";
    /**
     * Choices offered by the timing source combo box on the second pane.
     */
    public final static String SEEDLINK_CLOCKTYPE_NAMES[] = {
	"SEEDLINK_INFO",
	"SYTSEM"
    };

    protected final static String DISPLAY_ALIGN_DEFAULT = "REALTIME";
    /**
     * Choices offered by the group window alignment combo box on the second pane.
     */
    public final static String DISPLAY_ALIGN_NAMES[] = {
	"REALTIME",
	"NONE",
	"ACTIVE",
	"GLOBAL",
	"START",
	"OTIME",
	"LAST_DATA"
    };
    protected final static String COMMANDS_ONREAD_DEFAULT = "rmean";
    protected final static String SEEDLINK_GROUPCHANNELS_DEFAULT = "YES";

    /**
     * Cache of fetched station lists, shared by all instances; its levels below the root are
     * host:port, network, station, location and channel, and a host is fetched only once.
     */
    protected static AJLTreeNode<String> treeRoot = new AJLTreeNode<String>("_ROOT");

    /**
     * Built only once, on the first display, so the parameters read in initPreferenceDialog are
     * not reread on later displays.
     */
    protected static PreferencesDialog prefDialog = null;
    /**
     * Set by displayPreferencesDialog and used by the listener and tree loading methods, so those
     * run only after a display call.
     */
    protected SeisGram2KFrame seisFrame;

    /**
     * Reads the current settings and the optional choice-list parameters, then builds the two
     * preference panes and the shared dialog.
     */
    protected void initPreferenceDialog(SeisGram2KFrame seisFrame, JCompParent jcomp, Image iconImage) {

	PreferencesPane prefPanes[] = new PreferencesPane[2];

	String tmpHostnamePort = SEEDLINK_HOSTNAME_PORT_DEFAULT;
	String tmpStreamSelectors = "";
	double tmpWindowLength = SEEDLINK_WINDOW_LENGTH_DEFAULT;
	double tmpMinPeak2PeakAmp = SEEDLINK_MIN_PP_AMP_DEFAULT;
	double tmpMaxPeak2PeakAmp = SEEDLINK_MAX_PP_AMP_DEFAULT;
	String tmpTitle = SEEDLINK_TITLE_DEFAULT;
	double tmpMultiplier = SEEDLINK_MULTIPLIER_DEFAULT;
	String tmpCommandsOnRead = COMMANDS_ONREAD_DEFAULT;

	String propName = "seedlink";
	String propValue = jcomp.getParameter(propName);

	try {
	    if (propValue != null) {
		// Fields are positional: host:port, stream selectors, window length, minimum and maximum
		// peak-to-peak amplitude, title, multiplier and commands on read. Each field is read only
		// when every earlier one is present.
		String[] tmpStr = propValue.split("#");
		if (tmpStr != null) {
		    if (tmpStr.length > 0) {
			tmpHostnamePort = tmpStr[0];
		    }
		    if (tmpStr.length > 1) {
			tmpStreamSelectors = tmpStr[1];
			if (tmpStr.length > 2) {
			    // Window length and both amplitudes are rounded to whole numbers, so "3600.4"
			    // becomes 3600.
			    tmpWindowLength = (int) Math.round(Double
				    .parseDouble(tmpStr[2]));
			    if (tmpStr.length > 3) {
				tmpMinPeak2PeakAmp = (int) Math.round(Double
					.parseDouble(tmpStr[3]));
				if (tmpStr.length > 4) {
				    tmpMaxPeak2PeakAmp = (int) Math.round(Double
					    .parseDouble(tmpStr[4]));
				    if (tmpStr.length > 5) {
					tmpTitle = tmpStr[5];
					if (tmpStr.length > 6) {
					    tmpMultiplier = Double
						    .parseDouble(tmpStr[6]);
					    if (tmpStr.length > 7) {
						tmpCommandsOnRead = tmpStr[7];
					    }
					}
				    }
				}
			    }
			}
		    }
		}
	    } // if (propValue != null)
	} catch (Exception ex) {
	    // A parse failure stops the decoding at the bad field: fields decoded before it keep their
	    // values, and the rest keep their defaults.
	    seisFrame.writeMessage("ERROR: decoding -seedlink parameter: '" + propValue + "'.");
	}

	String tmpStreamsNet = SELECTION_LIST_TITLE;
	String tmpStreamsSta = SELECTION_LIST_TITLE;
	String tmpStreamsLoc = SELECTION_LIST_TITLE;
	String tmpStreamsChan = SELECTION_LIST_TITLE;
	// "IU_ANMO:00"
	try {
	    // Only the first comma-separated selector is used. For example, "IU_ANMO:00BHZ" gives
	    // network IU and station ANMO, with the text after the colon left for location and
	    // channel.
	    if (tmpStreamSelectors.trim().length() > 0) {
		String[] streamSelectors = tmpStreamSelectors.split(",");
		if ((streamSelectors != null) && (streamSelectors.length > 0)) {
		    System.out.println("DEBUG: split stream_selectors: " + streamSelectors[0]);
		    String[] streamNetSelector = streamSelectors[0].split("_");
		    if ((streamNetSelector != null) && (streamNetSelector.length > 0)) {
			System.out.println("DEBUG: split stream_selectors: net: " + streamNetSelector[0]);
			tmpStreamsNet = streamNetSelector[0];
			if (streamNetSelector.length > 1) {
			    System.out.println("DEBUG: split stream_selectors: " + streamNetSelector[1]);
			    String[] streamStaSelector = streamNetSelector[1].split(":");
			    if ((streamStaSelector != null) && (streamStaSelector.length > 0)) {
				System.out.println("DEBUG: split stream_selectors: sta: " + streamStaSelector[0]);
				tmpStreamsSta = streamStaSelector[0];
				if (streamStaSelector.length > 1) {
				    System.out.println("DEBUG: split stream_selectors: loc_chan: " + streamStaSelector[1]);
				    String tmpLocChan = streamStaSelector[1];
				    // With more than three characters, the first two are the location and the next
				    // three the channel, so "00BHZ" gives location "00" and channel "BHZ";
				    // otherwise the first three characters are the channel and the location stays
				    // at the placeholder.
				    if (tmpLocChan.length() > 3) {
					tmpStreamsLoc = tmpLocChan.substring(0, 2);
					System.out.println("DEBUG: split stream_selectors: loc: " + tmpStreamsLoc);
					tmpStreamsChan = tmpLocChan.substring(2, 5);
					System.out.println("DEBUG: split stream_selectors: chan: " + tmpStreamsChan);
				    } else {
					// no location code recognized
					tmpStreamsChan = tmpLocChan.substring(0, 3);
					System.out.println("DEBUG: split stream_selectors: chan: " + tmpStreamsChan);
				    }
				}
			    }
			}
		    }
		}
	    }
	} catch (Exception ex) {
	    // On failure the codes decoded so far are kept and the rest stay at the placeholder.
	    seisFrame.writeMessage("ERROR: decoding stream_selectors: '" + tmpStreamSelectors + "'.");
	}

	// available networks, stations, locations, channels from web service
	// format: "hostname:port@webServiceUrl;hostname:port@webServiceUrl;..."
	String server_channels = null;
	try {
	    server_channels = jcomp.getParameter("seedlink.dialog.server_channels");
	    if (server_channels != null) {
		if (server_channels.length() > 0) {
		    // Rebuilds both rows with one extra leading column for the placeholder. For example,
		    // "a:18000@url1;b:18000" gives row 0 {SELECT:, a:18000, b:18000} and row 1 {null,
		    // url1, null}.
		    String[] servers = server_channels.split(";");
		    if ((servers != null) && (servers.length > 0)) {
			int k = 0;
			seedlinkHostnamePortNames = new String[2][servers.length + 1];
			seedlinkHostnamePortNames[0][k] = SELECTION_LIST_TITLE;
			seedlinkHostnamePortNames[1][k++] = null;

			for (String server : servers) {
			    String[] serverNetStaChans = server.split("@");
			    if (serverNetStaChans.length > 0) {
				seedlinkHostnamePortNames[0][k] = serverNetStaChans[0].trim();
				if (serverNetStaChans.length > 1) {
				    seedlinkHostnamePortNames[1][k] = serverNetStaChans[1].trim();
				} else {
				    seedlinkHostnamePortNames[1][k] = null;
				}
			    }
			    // k advances for every server, so the two rows stay aligned by index with the
			    // split list.
			    k++;
			}
		    }
		}
	    }
	} catch (Exception ex) {
	    if (server_channels != null) {
		if (server_channels.length() > 0) {
		    String message = "ERROR: parsing seedlink.dialog.server_channels parameter: '" + server_channels + "'.";
		}
	    }
	}

	// available networks, stations, locations, channels
	String netnames = null;
	try {
	    netnames = jcomp.getParameter("seedlink.dialog.networks");
	    // When the parameter is absent, split throws on null and the catch keeps the built-in
	    // list.
	    seedlinkStreamsNetNames = netnames.split(",");
	} catch (Exception ex) {
	    if (netnames != null) {
		if (netnames.length() > 0) {
		    String message = "ERROR: parsing seedlink.dialog.networks parameter: '" + netnames + "'.";
		}
	    }
	}
	String stanames = null;
	try {
	    stanames = jcomp.getParameter("seedlink.dialog.stations");
	    seedlinkStreamsStaNames = stanames.split(",");
	} catch (Exception ex) {
	    if (stanames != null) {
		if (stanames.length() > 0) {
		    String message = "ERROR: parsing seedlink.dialog.stations parameter: '" + stanames + "'.";
		}
	    }
	}
	String locnames = null;
	try {
	    locnames = jcomp.getParameter("seedlink.dialog.locations");
	    seedlinkStreamsLocNames = locnames.split(",");
	} catch (Exception ex) {
	    if (locnames != null) {
		if (locnames.length() > 0) {
		    String message = "ERROR: parsing seedlink.dialog.locations parameter: '" + locnames + "'.";
		}
	    }
	}
	String channames = null;
	try {
	    channames = jcomp.getParameter("seedlink.dialog.channels");
	    seedlinkStreamsChanNames = channames.split(",");
	} catch (Exception ex) {
	    if (channames != null) {
		if (channames.length() > 0) {
		    String message = "ERROR: parsing seedlink.dialog.channels parameter: '" + channames + "'.";
		}
	    }
	}

	// One slot for each descriptor added to the first pane below: seven for the connection group,
	// two separators and five options, so adding a descriptor needs this count raised.
	int numPrefs = 7 + 3 + 4;
	PreferenceDescriptor descriptors[] = new PreferenceDescriptor[numPrefs];
	int iPref = 0;

	descriptors[iPref++] = new PreferenceDescriptor(
		"Connection (-seedlink):", PreferenceDescriptor.SEPARATOR);
	String key = HOSTNAME_PORT_KEY;
	// An editable combo box takes an object pair: the initial text, then the array of choices.
	Object[] rhs = {
	    tmpHostnamePort, seedlinkHostnamePortNames[0]
	};
	descriptors[iPref++] = new PreferenceDescriptor(
		key,
		PreferenceDescriptor.INDENT + "Server hostname and port (ex: rtserve.iris.washington.edu:18000)",
		PreferenceDescriptor.COMBO_BOX_EDITABLE, 25, rhs);
	// Registering this object makes a server choice trigger actionPerformed, which refills the
	// network box; the network, station and location boxes are wired the same way for the next
	// level down.
	descriptors[iPref - 1].setListener(this);

	Object tmpStreamsNetObj[] = { tmpStreamsNet, seedlinkStreamsNetNames };
	descriptors[iPref++] = new PreferenceDescriptor(
		STREAMS_NET_KEY,
		PreferenceDescriptor.INDENT + "Network code (ex: IU, GE, MN)",
		PreferenceDescriptor.COMBO_BOX_EDITABLE, 10, tmpStreamsNetObj);
	descriptors[iPref - 1].setListener(this);

	Object tmpStreamsStaObj[] = { tmpStreamsSta, seedlinkStreamsStaNames };
	descriptors[iPref++] = new PreferenceDescriptor(
		STREAMS_STA_KEY,
		PreferenceDescriptor.INDENT + "Station code (ex: ANMO, RUSF, AQU, *)",
		PreferenceDescriptor.COMBO_BOX_EDITABLE, 10, tmpStreamsStaObj);
	descriptors[iPref - 1].setListener(this);

	Object tmpStreamsLocObj[] = { tmpStreamsLoc, seedlinkStreamsLocNames };
	descriptors[iPref++] = new PreferenceDescriptor(
		STREAMS_LOC_KEY,
		PreferenceDescriptor.INDENT + "Location code (ex:   , 00, 01)",
		PreferenceDescriptor.COMBO_BOX_EDITABLE, 10, tmpStreamsLocObj);
	descriptors[iPref - 1].setListener(this);

	Object tmpStreamsChanObj[] = { tmpStreamsChan, seedlinkStreamsChanNames };
	descriptors[iPref++] = new PreferenceDescriptor(
		STREAMS_CHAN_KEY,
		PreferenceDescriptor.INDENT + "Channel code (ex: BHZ, BH?, LPZ)",
		PreferenceDescriptor.COMBO_BOX_EDITABLE, 3, tmpStreamsChanObj);
	descriptors[iPref - 1].setListener(this);

	// Single-element arrays hold the initial value for text fields and check boxes.
	Double tmpDouble[] = { new Double(tmpWindowLength) };
	descriptors[iPref++] = new PreferenceDescriptor(WINDOW_LENGTH_KEY,
		PreferenceDescriptor.INDENT + "Window length in seconds (ex: 3600)", PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 10,
		tmpDouble);

	descriptors[iPref++] = new PreferenceDescriptor("",
		PreferenceDescriptor.SEPARATOR);
	descriptors[iPref++] = new PreferenceDescriptor(SeisGramText.OPTIONS + ":", PreferenceDescriptor.SEPARATOR);
	key = MIN_PP_AMP_KEY;
	Double tmpMinPeak2PeakObj[] = { new Double(tmpMinPeak2PeakAmp) };
	descriptors[iPref++] = new PreferenceDescriptor(
		key,
		PreferenceDescriptor.INDENT + "Mininum peak-Peak amplitude to display (ex: 5000)",
		PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 10, tmpMinPeak2PeakObj);
	key = MAX_PP_AMP_KEY;
	Double tmpMaxPeak2PeakObj[] = { new Double(tmpMaxPeak2PeakAmp) };
	descriptors[iPref++] = new PreferenceDescriptor(key,
		PreferenceDescriptor.INDENT + "Maximum peak-Peak amplitude to display (ex: 80000)",
		PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 10, tmpMaxPeak2PeakObj);

	key = TITLE_KEY;
	String tmpTitleObj[] = { tmpTitle };
	descriptors[iPref++] = new PreferenceDescriptor(key,
		PreferenceDescriptor.INDENT + "Group Title (ex: Broadband)",
		PreferenceDescriptor.FORMATTED_TEXT_FIELD_STRING, 25, tmpTitleObj);

	key = MULTIPLIER_KEY;
	Double tmpMultiplierObj[] = { new Double(tmpMultiplier) };
	descriptors[iPref++] = new PreferenceDescriptor(key,
		PreferenceDescriptor.INDENT + "Constant multiplied into stream amplitude (ex: 4.5e-8)", PreferenceDescriptor.FORMATTED_TEXT_FIELD_DOUBLE, 10,
		tmpMultiplierObj);

	key = COMMANDS_ONREAD_KEY;
	String tmpCommandsOnReadObj[] = { tmpCommandsOnRead };
	descriptors[iPref++] = new PreferenceDescriptor(key,
		PreferenceDescriptor.INDENT + "Commands to apply on data read (ex: rmean;int)",
		PreferenceDescriptor.FORMATTED_TEXT_FIELD_STRING, 25, tmpCommandsOnReadObj);

	// The first pane holds the connection settings that are packed into the "seedlink" parameter
	// on acceptance.
	prefPanes[0] = new PreferencesPane("SeedLink Server", descriptors);

	// Four settings, each stored under its own parameter key rather than packed into "seedlink".
	PreferenceDescriptor descriptors1[] = new PreferenceDescriptor[4];

	int iPref1 = 0;

	String tmpBackfill = SEEDLINK_BACKFILL_DEFAULT;
	key = "seedlink.backfill";
	// The check box starts from the current value of seedlink.backfill, with the default string
	// used when it is unset.
	boolean nowRetro = seisFrame.evaluateTrueFalseParameter(tmpBackfill, key);
	Boolean seedlinkBackfill[] = new Boolean[1];
	seedlinkBackfill[0] = new Boolean(nowRetro);
	descriptors1[iPref1++] = new PreferenceDescriptor(key, "Backfill data from windowLength seconds before now", PreferenceDescriptor.CHECK_BOX,
		seedlinkBackfill);

	key = "seedlink.clocktype";
	// Starts from the stored clock type, with the default used when it is unset.
	Object seedlinkClockType[] = { seisFrame.getParameter(key, SEEDLINK_CLOCKTYPE_DEFAULT), SEEDLINK_CLOCKTYPE_NAMES };
	descriptors1[iPref1++] = new PreferenceDescriptor(key, "Timing source for estimating realtime", PreferenceDescriptor.COMBO_BOX,
		seedlinkClockType);

	key = "display.align";
	Object seedlinkDisplayAlign[] = { seisFrame.getParameter(key, DISPLAY_ALIGN_DEFAULT), DISPLAY_ALIGN_NAMES };
	descriptors1[iPref1++] = new PreferenceDescriptor(key, "Group window allignment", PreferenceDescriptor.COMBO_BOX,
		seedlinkDisplayAlign);

	key = "seedlink.groupchannels";
	// The backfill variable is reused here to hold the group-channels default.
	tmpBackfill = SEEDLINK_GROUPCHANNELS_DEFAULT;
	boolean groupChannels = seisFrame.evaluateTrueFalseParameter(tmpBackfill, key);
	Boolean seedlinkGroupChannels[] = new Boolean[1];
	seedlinkGroupChannels[0] = new Boolean(groupChannels);
	descriptors1[iPref1++] = new PreferenceDescriptor(key, "Group channels that differ only in component", PreferenceDescriptor.CHECK_BOX,
		seedlinkGroupChannels);

	// The second pane's keys fall through to the generic branch of displayPreferencesDialog and
	// are stored as they are.
	prefPanes[1] = new PreferencesPane("SeedLink " + SeisGramText.VIEW + " " + SeisGramText.OPTIONS, descriptors1);

	prefDialog = new PreferencesDialog(seisFrame.getJFrame(), SeisGramText.OPEN_SEEDLINK_CONNECTION_TOOLTIP, true,
		prefPanes, SeisGramText.OPEN, SeisGramText.CANCEL, iconImage);

    }// end initPreferenceDialog
    // -----------------------------------

    /**
     * Shows the dialog and stores the chosen connection settings in the "seedlink" parameter.
     *
     * @return true if the settings were accepted and stored without error
     */
    public boolean displayPreferencesDialog(SeisGram2KFrame seisFrame, JCompParent jcomp, Image iconImage) {
	// Stored before anything else because actionPerformed and addHostnamePortToTree report through
	// this frame.
	this.seisFrame = seisFrame;
	if (prefDialog == null) {
	    initPreferenceDialog(seisFrame, jcomp, iconImage);
	}

	// get set of changed main preferences from PreferencesDialog
	String tmpPrefs[][] = prefDialog.showDialog();
	String hostNamePort = null;
	// The stream codes start at the placeholder, so a missing row leaves its code unset and the
	// checks below report it.
	String streamSelectors = "UNKN:UNKN";
	String streamSelectorsNet = SELECTION_LIST_TITLE;
	String streamSelectorsSta = SELECTION_LIST_TITLE;
	String streamSelectorsLoc = SELECTION_LIST_TITLE;
	String streamSelectorsChan = SELECTION_LIST_TITLE;
	String windowLength = null;
	String minPeak2PeakAmp = null;
	String maxPeak2PeakAmp = null;
	String multiplier = null;
	String title = null;
	String commandsOnRead = null;

	if (tmpPrefs != null) {
	    boolean errorFlag = false;

	    for (int iPref = 0; iPref < tmpPrefs.length; iPref++) {
		String key = tmpPrefs[iPref][0];
		String val = tmpPrefs[iPref][1];

		if (key != null) {
		    String tmpStr = val.trim();

		    if (key.equals(HOSTNAME_PORT_KEY)) {
			hostNamePort = tmpStr;
			// A bare host gets the default port, so "myhost" becomes "myhost:18000".
			if (hostNamePort.indexOf(":") < 0) {
			    hostNamePort += ":18000";
			}
		    } else if (key.equals(STREAMS_NET_KEY)) {
			streamSelectorsNet = tmpStr;
		    } else if (key.equals(STREAMS_STA_KEY)) {
			streamSelectorsSta = tmpStr;
		    } else if (key.equals(STREAMS_LOC_KEY)) {
			streamSelectorsLoc = tmpStr;
		    } else if (key.equals(STREAMS_CHAN_KEY)) {
			streamSelectorsChan = tmpStr;
		    } else if (key.equals(WINDOW_LENGTH_KEY)) {
			windowLength = tmpStr;
		    } else if (key.equals(MIN_PP_AMP_KEY)) {
			minPeak2PeakAmp = tmpStr;
		    } else if (key.equals(MAX_PP_AMP_KEY)) {
			maxPeak2PeakAmp = tmpStr;
		    } else if (key.equals(TITLE_KEY)) {
			title = tmpStr;
		    } else if (key.equals(MULTIPLIER_KEY)) {
			multiplier = tmpStr;
		    } else if (key.equals(COMMANDS_ONREAD_KEY)) {
			commandsOnRead = tmpStr;
		    } else {
			// check each pref value as it is set
			try {
			    // set property
			    jcomp.setParameter(key, tmpStr);
			    seisFrame.writeMessage("SeedLink: setting property: " + key + "=" + tmpStr);
			} catch (Exception ex) {
			    seisFrame.writeMessage("ERROR: setting property: " + key + "=" + tmpStr
				    + ": " + ex);
			    ex.printStackTrace();
			    errorFlag = true;
			}
		    }
		}
	    }

	    // Server, network and station must each hold a real value, not empty and not the
	    // placeholder; every failing check writes its own message.
	    if ((hostNamePort == null) || (hostNamePort.length() < 1) || hostNamePort.equals(SELECTION_LIST_TITLE)) {
		String message2 = "ERROR: must specify SeedLink server '" + HOSTNAME_PORT_KEY + "' value.";
		seisFrame.writeMessage(message2);
		errorFlag = true;
	    }
	    if ((streamSelectorsNet == null) || (streamSelectorsNet.length() < 1) || streamSelectorsNet.equals(SELECTION_LIST_TITLE)) {
		String message2 = "ERROR: must specify SeedLink server '" + STREAMS_NET_KEY + "' value.";
		seisFrame.writeMessage(message2);
		errorFlag = true;
	    }
	    if ((streamSelectorsSta == null) || (streamSelectorsSta.length() < 1) || streamSelectorsSta.equals(SELECTION_LIST_TITLE)) {
		String message2 = "ERROR: must specify SeedLink server '" + STREAMS_STA_KEY + "' value.";
		seisFrame.writeMessage(message2);
		errorFlag = true;
	    }
	    // TODO: handle error if no loc or chan code specified?
	    streamSelectors = streamSelectorsNet + "_" + streamSelectorsSta + ":" + streamSelectorsLoc + streamSelectorsChan;

	    // The window length is the last required field of the packed string.
	    if ((windowLength == null) || (windowLength.length() < 1)) {
		String message2 = "ERROR: must specify SeedLink server '" + WINDOW_LENGTH_KEY + "' value.";
		seisFrame.writeMessage(message2);
		errorFlag = true;
	    }
	    if (!errorFlag) {
		String key = "seedlink";
		// Optional fields are appended in a chain, and each one only when all earlier ones are
		// present, because the reader assigns fields by position.
		String parameterString = hostNamePort + "#" + streamSelectors + "#" + windowLength;
		if (minPeak2PeakAmp != null) {
		    parameterString += "#" + minPeak2PeakAmp;
		    if (maxPeak2PeakAmp != null) {
			parameterString += "#" + maxPeak2PeakAmp;
			if (title != null) {
			    parameterString += "#" + title;
			    if (multiplier != null) {
				parameterString += "#" + multiplier;
				if (commandsOnRead != null) {
				    // Semicolons in the commands become commas, so "rmean;int" is stored as
				    // "rmean,int".
				    parameterString += "#" + commandsOnRead.replace(';', ',');
				}
			    }
			}
		    }
		}
		try {
		    // set property
		    jcomp.setParameter(key, parameterString);
		    seisFrame.writeMessage("SeedLink: setting property: " + key + "=" + parameterString);
		} catch (Exception ex) {
		    seisFrame.writeMessage("ERROR: setting property: " + key + "=" + parameterString + ": " + ex);
		    ex.printStackTrace();
		    errorFlag = true;
		}
	    }

	    // True only when the dialog was accepted and every check and store succeeded.
	    return !errorFlag;
	} else // dialog cancelled
        {
	    return false;
	}
    }// end displayPreferencesDialog
    // -----------------------------------

    @Override
    public void actionPerformed(ActionEvent anActionEvent) {

	// The wait cursor covers any web service fetch the selection triggers; the original cursor is
	// restored after the try block even when an exception is caught.
	Cursor orgCursor = seisFrame.getCursor();
	seisFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	try {
	    Component comp = (Component) anActionEvent.getSource();
	    // A server choice loads that host's network codes; placeholder and blank entries are
	    // ignored.
	    if (comp.getName().equals(HOSTNAME_PORT_KEY)) {
		String hostNamePort = (String) ((JComboBox) comp).getSelectedItem();

		if ((hostNamePort != null) && !hostNamePort.trim().isEmpty() && !hostNamePort.trim().equals(SELECTION_LIST_TITLE)) {
		    ArrayList<String> networkNetSta = new ArrayList<String>();
		    networkNetSta.add(hostNamePort);
		    addListToComp(networkNetSta, STREAMS_NET_KEY);
		}

	    } else if (comp.getName().equals(STREAMS_NET_KEY)) {
		// Each lower level re-reads the upper selections from their boxes, so the tree path always
		// reflects what is currently shown.
		JComboBox streamIdHostnamePortComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(HOSTNAME_PORT_KEY);
		String hostNamePort = (String) streamIdHostnamePortComp.getSelectedItem();
		if ((hostNamePort != null) && !hostNamePort.trim().isEmpty() && !hostNamePort.trim().equals(SELECTION_LIST_TITLE)) {

		    String net = (String) ((JComboBox) comp).getSelectedItem();

		    if ((net != null) && !net.trim().isEmpty() && !net.trim().equals(SELECTION_LIST_TITLE)) {
			ArrayList<String> netStaSelector = new ArrayList<String>();
			netStaSelector.add(hostNamePort);
			netStaSelector.add(net);
			addListToComp(netStaSelector, STREAMS_STA_KEY);
		    }
		}

	    } else if (comp.getName().equals(STREAMS_STA_KEY)) {

		JComboBox streamIdHostnamePortComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(HOSTNAME_PORT_KEY);
		String hostNamePort = (String) streamIdHostnamePortComp.getSelectedItem();
		if ((hostNamePort != null) && !hostNamePort.trim().isEmpty() && !hostNamePort.trim().equals(SELECTION_LIST_TITLE)) {

		    JComboBox streamIdNetComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(STREAMS_NET_KEY);
		    String net = (String) streamIdNetComp.getSelectedItem();
		    if ((net != null) && !net.trim().isEmpty() && !net.trim().equals(SELECTION_LIST_TITLE)) {

			String sta = (String) ((JComboBox) comp).getSelectedItem();
			if ((sta != null) && !sta.trim().isEmpty() && !sta.trim().equals(SELECTION_LIST_TITLE)) {
			    ArrayList<String> netStaSelector = new ArrayList<String>();
			    netStaSelector.add(hostNamePort);
			    netStaSelector.add(net);
			    netStaSelector.add(sta);
			    addListToComp(netStaSelector, STREAMS_LOC_KEY);
			}
		    }
		}

	    } else if (comp.getName().equals(STREAMS_LOC_KEY)) {

		JComboBox streamIdHostnamePortComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(HOSTNAME_PORT_KEY);
		String hostNamePort = (String) streamIdHostnamePortComp.getSelectedItem();
		if ((hostNamePort != null) && !hostNamePort.trim().isEmpty() && !hostNamePort.trim().equals(SELECTION_LIST_TITLE)) {

		    JComboBox streamIdNetComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(STREAMS_NET_KEY);
		    String net = (String) streamIdNetComp.getSelectedItem();
		    if ((net != null) && !net.trim().isEmpty() && !net.trim().equals(SELECTION_LIST_TITLE)) {

			JComboBox streamIdStaComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(STREAMS_STA_KEY);
			String sta = (String) streamIdStaComp.getSelectedItem();
			if ((sta != null) && !sta.trim().isEmpty() && !sta.trim().equals(SELECTION_LIST_TITLE)) {

			    String loc = (String) ((JComboBox) comp).getSelectedItem();
			    // an empty location code is valid
			    if ((loc != null) && !loc.trim().equals(SELECTION_LIST_TITLE)) {
				ArrayList<String> netStaSelector = new ArrayList<String>();
				netStaSelector.add(hostNamePort);
				netStaSelector.add(net);
				netStaSelector.add(sta);
				netStaSelector.add(loc);
				// The path host, network, station, location selects the channel codes under that
				// location.
				addListToComp(netStaSelector, STREAMS_CHAN_KEY);
			    }
			}
		    }
		}

	    }

	} catch (Exception ex) {
	    String message = "ERROR: SeedLinkPreferencesDialog.actionPerformed: " + ex;
	    seisFrame.writeMessage(message);
	    ex.printStackTrace();
	}
	seisFrame.setCursor(orgCursor);
    }

    // -----------------------------------

    protected void addListToComp(ArrayList<String> netStaSelector, String propertyName) {
	// The path in the list selects a tree node, and the codes of that node's children become the
	// new choices of the named box.
	List<AJLTreeNode<String>> children = findChildrenInTree(netStaSelector);
	// When nothing is found, the box keeps its previous items.
	if ((children != null) && (!children.isEmpty())) {
	    JComboBox streamIdComp = (JComboBox) prefDialog.getDialogPanel().getComponentByName(propertyName);
	    streamIdComp.removeAllItems();
	    // The placeholder is added only when there is more than one choice, so a single code shows
	    // up already selected.
	    if (children.size() > 1) {
		streamIdComp.addItem(SELECTION_LIST_TITLE);
	    }
	    for (AJLTreeNode<String> child : children) {
		streamIdComp.addItem(child.getData());
	    }
	}
    }

    // -----------------------------------

    protected List<AJLTreeNode<String>> findChildrenInTree(ArrayList<String> netStaSelector) {

	// check if child not there
	boolean ret = true;
	// The host level is checked on its own so that a host's station list is fetched at most once.
	ArrayList<String> hostname = new ArrayList<String>();
	hostname.add(netStaSelector.get(0));
	if ((treeRoot == null) || (treeRoot.findChildNode(hostname) == null)) {
	    ret = addHostnamePortToTree(netStaSelector.get(0));
	}
	// A failed fetch returns null, which leaves the target box unchanged.
	if (!ret) {
	    return null;
	}

	// For example, the path {host, "IU"} finds the IU node, whose children are its station codes.
	AJLTreeNode<String> parentNode = treeRoot.findChildNode(netStaSelector);
	if (parentNode == null) {
	    return null;
	}

	return parentNode.getChildren();
    }

    // -----------------------------------

    protected boolean addHostnamePortToTree(String hostnamePort) {

	// Adds the host node, then fetches its station list and adds each line's codes beneath it;
	// returns false only when no list can be opened.
	ArrayList<String> hostname = new ArrayList<String>();
	hostname.add(hostnamePort);

	// The host node is added before the URL is checked, so a host without a web service still gets
	// a node, and later lookups skip fetching and find nothing below it.
	if ((treeRoot == null) || (treeRoot.findChildNode(hostname) == null)) {
	    treeRoot.addChild(hostnamePort);
	}

	String webServiceUrl = null;
	if (seedlinkHostnamePortNames.length > 0) {
	    // Finds the URL at the same index as the matching server entry in row 0.
	    for (int i = 0; i < seedlinkHostnamePortNames[0].length; i++) {
		if (seedlinkHostnamePortNames[0][i].equals(hostnamePort)) {
		    webServiceUrl = seedlinkHostnamePortNames[1][i];
		    break;
		}
	    }
	}

	String alertMessage = "INFO: Reading net/sta/loc/chan data from: " + webServiceUrl + "...";
	System.out.println(alertMessage);
	// Every return path after this message writes "_READY" to the frame.
	seisFrame.writeMessage(alertMessage, true);

	InputStream is = null;
	String message = null;
	if (webServiceUrl == null) {
	    message = "ERROR: null hotname/port station web-service: " + webServiceUrl;
	    System.out.println(this.getClass().getName() + ": " + message);
	    seisFrame.writeMessage(message);
	    seisFrame.writeMessage("_READY");

	    return false;
	}

	try {
	    is = GeneralInputStream.openStream(seisFrame.getDocumentBase(), webServiceUrl, true);
	} catch (IOException e) {
	    seisFrame.writeMessage("_READY");
	    message = SeisGramText.ERROR_OPENING_INPUT_FILE
		    + webServiceUrl;
	    System.out.println(this.getClass().getName() + ": " + message);
	    seisFrame.writeMessage(message);
	    message = e.toString();
	    System.out.println(message);
	    seisFrame.writeMessage(message);
	    if (SeisGram2KFrame.PRINT_STACK_TRACES) {
		e.printStackTrace();
	    }

	    return false;
	}

	// The station list is read line by line as ASCII text.
	ASCIIInputStream ascIS = new ASCIIInputStream(new BufferedInputStream(is));

	// each line is "net|sta|loc|chan|..."; the first four fields become tree levels below the host
	String line;
	try {
	    while (!ascIS.eof()) {
		line = ascIS.readLine().trim();
		if (line.startsWith("#")) // "# End of station list"
                {
		    continue; // comments
		} else {
		    // For example, "IU|ANMO|00|BHZ|..." adds IU under the host, ANMO under IU, 00 under
		    // ANMO and BHZ under 00; any field after the fourth is ignored.
		    String[] fields = line.split("\\|");
		    ArrayList<String> netStaLocChan = new ArrayList<String>(hostname);
		    for (int i = 0; (i < fields.length) && (i < 4); i++) {
			// The path grows by one level per field, so each lookup finds the node just added or
			// matched.
			treeRoot.findChildNode(netStaLocChan).addChild(fields[i]);
			netStaLocChan.add(fields[i]);
		    }

		}
	    } // while (!ascIS.eof())

	    seisFrame.writeMessage("_READY");

	} catch (IOException e) {
	    // A read error keeps the nodes added so far and still returns true.
	    seisFrame.writeMessage("_READY");
	    message = "ERROR: Reading channel info file: " + e;
	    System.out.println(this.getClass().getName() + ": " + message);
	    seisFrame.writeMessage(message);
	    if (SeisGram2KFrame.PRINT_STACK_TRACES) {
		e.printStackTrace();
	    }
	}
	try {
	    ascIS.close();
	} catch (IOException e) {
	}

	// True even after a read error, so callers go on to look up whatever part of the tree was
	// loaded.
	return true;
    }

    // -----------------------------------
}
