/*
 * Couples the TauP travel-time library to the seismogram display, so that predicted phase arrivals
 * can be computed, drawn, edited and turned into picks or synthetics for every gather in the
 * frame. A single shared TauP_Time calculator is built lazily from the current model name, either
 * as a packaged resource, as a .nd velocity file, or by TauP's own loader, and is handed to each
 * GatherPanel through initTauPGather and updateTauP. Toolbar fields and left/right buttons edit
 * the active gather's origin time, distance and depth; each change writes the gather value,
 * refreshes the fields and recomputes arrivals. A model change clears the initialized flag on
 * every gather, drops the calculator and the loader cache, and rebuilds both. The same class also
 * serves the marktimes/timetosynthetics script commands and lets the user drag a cursor off a pick
 * to set its residual.
 */
package net.galdaza.seisgram2k.toolmanager;

import edu.sc.seis.TauP.Arrival;
import edu.sc.seis.TauP.TauModel;
import edu.sc.seis.TauP.TauModelException;
import edu.sc.seis.TauP.TauModelLoader;
import edu.sc.seis.TauP.TauP_Time;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.geog.GeogConstants;
import net.galdaza.geog.Planet;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.LeftRightJButton;
import net.galdaza.swing.SwingExt;
import net.galdaza.taup.PlanetDefaultTauPModels;
import net.galdaza.taup.TauPModelEditor;
import net.galdaza.taup.TauPModelEditorListener;
import net.galdaza.taup.TauPText;
import net.galdaza.taup.TauPUtils;
import net.galdaza.util.TimeInstant;
import net.galdaza.volume3d.TravelTimeExtraWaves;

/**
 * TravelTimeToolManager
 *
 * Gets TauP travel times and sets up and draws picks on SeisPanel.
 *
 */
public class TravelTimeToolManager extends JToolManager implements TauPModelEditorListener {

    /**
     * Default TauP phase list, used by initTauP when the phase list is empty and no "taup.phases"
     * parameter is set; school mode uses an empty list instead.
     */
    public static final String DEFAULT_PHASES = "p,s,P,S,Pn,Sn,PcP,ScS,Pdiff,Sdiff,PKP,SKS,pP,sS,sP,PP,SS,PPP,SSS";
    /**
     * Shorter phase list for school mode; nothing in this class reads it.
     */
    public static final String DEFAULT_PHASES_SCHOOL = "P,S,PmP,PcP,PP,SS,PKP,PKiKP,PKIKP";
    /**
     * Starting model name, taken from the Earth entry of PlanetDefaultTauPModels; it is also
     * restored in setTauPParameters whenever the name has become null.
     */
    public static final String DEFAULT_TAUP_MODEL = PlanetDefaultTauPModels.EARTH.modelName();
    /**
     * Two-decimal format for the distance, depth and origin-second text fields.
     */
    protected DecimalFormat decFormat = new DecimalFormat("0.00");
    /** SeisGram2K seisFrame */
    protected SeisGram2KFrame seisFrame = null;
    /** travel time dialog */
    protected TravelTimeDialog dialog = null;
    // button components
    protected AJLJButton buttonOptionsTravelTime; // show options dialog
    /**
     * The ray-info, to-picks, export, to-synthetic and model-editor buttons are created in
     * layoutComponents; the export and synthetic buttons stay null in school mode.
     */
    protected AJLJButton buttonRayInfoTravelTime; // show ray info
    protected AJLJButton buttonConvertToPicks; // convert TauP arrivals to SeisGram2K picks
    protected AJLJButton buttonSaveToFile; // save TauP arrivals in file
    protected AJLJButton buttonToSynth; // convert TauP arrivals to synthetic seismograms
    protected AJLJButton buttonEditTravelTimeVelocityModel;
    /**
     * Editable model selector filled in layoutComponents; itemStateChanged turns a new selection,
     * including a typed path, into a model change.
     */
    protected JComboBox<String> tauPModelsComboBox = null;
    // travel time distance units
    protected String travelTimeDistanceUnits;
    /**
     * Depth change per depth-button click: 5 km in degree mode, 1 km in km mode, as set by
     * setTravelTimeDistanceUnits; shift multiplies it by 10.
     */
    protected double travelTimeDepthStep = 5.;
    /**
     * Number of degrees per displayed distance unit: gathers always hold distance in degrees, and
     * the field shows distance divided by this value. In km mode it is GeogConstants.KM2DEG, so
     * one click of the distance buttons moves one displayed kilometre.
     */
    protected double travelTimeDistMultiplier = 1.;   // default 1. is for degrees
    // fix Otime in traveltime vs. moveout plot; otherwise fix first arrival
    protected boolean travelTimeFixOtime;
    /**
     * Set only together with travelTimeFixOtime by the two setters, so exactly one of the pair is
     * true after either call; this flag is what gets passed on to the gathers.
     */
    protected boolean travelTimeFixFirstArrival;
    // display only first arrival of selected phase list in traveltime vs. moveout plot
    protected boolean displayOnlyEarliestPhaseCheck = true;
    // special function keys
    public boolean shiftKeyDown = false;
    // Otime, phases, distance, depth
    protected TimeInstant travelTimeOtime;
    /**
     * Each LeftRightJButton has left and right parts, matched by identity in actionPerformed.
     */
    protected LeftRightJButton buttonTravelTimeDist;
    protected JTextField textFieldTravelTimeDist;
    protected JLabel labelTravelTimeDistanceUnits;
    protected LeftRightJButton buttonTravelTimeDepth;
    protected JTextField textFieldTravelTimeDepth;
    protected LeftRightJButton buttonTravelTimeOtimeHour;
    protected JTextField textFieldTravelTimeOtimeHour;
    protected JTextField textFieldTravelTimeOtimeMin;
    protected LeftRightJButton buttonTravelTimeOtimeMin;
    protected JTextField textFieldTravelTimeOtimeSec;
    protected LeftRightJButton buttonTravelTimeOtimeSec;
    // TauP
    protected TauP_Time tauPtime;
    /**
     * Comma-separated phase list as typed by the user; it may hold the surface-wave and T-wave
     * codes that setTravelTimePhaseList strips out before passing the rest to TauP.
     */
    protected String travelTimePhaseList;
    // synthetics
    protected String synthPhaseList = null;
    // Travel time model
    private String tauPmodelName;
    /**
     * Path of the .nd velocity file the current model was built from, or null; createTauPtime sets
     * it and editTauPVelocityModel opens it in the editor.
     */
    private String ndModelFileName;
    // active state
    protected boolean isActive = false;
    // extra waves
    private TravelTimeExtraWaves travelTimeExtraWaves = new TravelTimeExtraWaves();

    //**********************************
    public TravelTimeExtraWaves getTravelTimeExtraWaves() {

        // The returned object is replaced whenever setPlanet runs, so callers should not keep it
        // across a planet change.
        return travelTimeExtraWaves;
    }

    /**
     * TravelTimeToolManager constructor.
     */
    //**********************************
    public TravelTimeToolManager(SeisGram2KFrame sgFrame) throws Exception {

        // The calculator is left null here; initTauP builds it on first activation, so
        // constructing the manager loads no model.
        tauPtime = null;
        travelTimePhaseList = "";
        tauPmodelName = DEFAULT_TAUP_MODEL;
        ndModelFileName = null;
        seisFrame = sgFrame;

        decFormat = new DecimalFormat("0.00");

        // updateLabel reads seisFrame, which is why the frame is stored before this call.
        updateLabel();

        // Throws if the TauP classes are absent outside an applet, which makes the constructor
        // itself fail.
        setTauPParameters(sgFrame.getPlanet());

    }

    //*******************************
    public String getTauPmodelName() {

        return tauPmodelName;
    }

    //********************************************
    public void setTauPmodelName(String modelName) {

        // Only stores the name; the calculator is not rebuilt until tauPModelChanged or the next
        // initTauP with a null calculator.
        tauPmodelName = modelName;
        System.out.println("INFO: setting TauP model name: " + getTauPmodelName());
    }

    //**********************************************************
    public void setTauPParameters(Planet planet) throws Exception {

        // Outside an applet the TauP library is probed by loading one of its classes; a
        // ClassNotFoundException is reported and rethrown. Degree units and the fix mode are set
        // only on this path: school mode fixes the origin time, other modes fix the first arrival.
        if (!seisFrame.getFrameParent().isApplet()) {
            // check that the TauP toolkit is available
            try {
                Class.forName("edu.sc.seis.TauP.TauPException");
                travelTimeDistanceUnits = SeisGramText.DEG;
                travelTimeDistMultiplier = 1.;
                if (seisFrame.isSchool()) {
                    setTravelTimeFixOtime();
                } else {
                    setTravelTimeFixFirstArrival();
                }
            } catch (ClassNotFoundException e) {
                seisFrame.printOptionalClassesNotFoundMessage("TauP toolkit");
                throw e;
            }
        }


        if (tauPmodelName == null) {
            tauPmodelName = DEFAULT_TAUP_MODEL;
        }

        // setPlanet replaces the extra-wave object, so it must run before the velocity overrides
        // below or they would be discarded.
        setPlanet(planet);

        // parse extra travel time parameters
        try {
            // Each optional velocity parameter is applied only when it parses to a positive
            // number; a missing parameter or unparsable text throws inside the try and is skipped,
            // leaving the planet's value.
            double velocity = Double.parseDouble(seisFrame.getParameter("taup.velocity.rayleigh"));
            if (velocity > 0.) {
                travelTimeExtraWaves.setVelocityRayleigh(velocity);
            }
        } catch (Exception exc) {
        }
        try {
            double velocity = Double.parseDouble(seisFrame.getParameter("taup.velocity.love"));
            if (velocity > 0.) {
                travelTimeExtraWaves.setVelocityLove(velocity);
            }
        } catch (Exception exc) {
        }
        try {
            double velocity = Double.parseDouble(seisFrame.getParameter("taup.velocity.twave"));
            if (velocity > 0.) {
                travelTimeExtraWaves.setVelocityTWave(velocity);
            }
        } catch (Exception exc) {
        }
        try {
            double velocity = Double.parseDouble(seisFrame.getParameter("taup.velocity.t1wave"));
            if (velocity > 0.) {
                travelTimeExtraWaves.setVelocityT1Wave(velocity);
            }
        } catch (Exception exc) {
        }

    }

    //********************************************
    public void setPlanet(Planet planet) {

        // Replaces the extra-wave velocities with those built for the given planet, dropping any
        // overrides applied earlier.
        travelTimeExtraWaves = new TravelTimeExtraWaves(planet);
    }

    //****************************************************
    @Override
    public boolean allowApplyCommandsToAllGathers() {

        return true;          // OK
    }

    //***************************************
    @Override
    public void updateLabel() {

        // A new text button is created on every call, while the icon button is created once and
        // reused; if the image cannot be loaded, the icon button shows the label text instead.
        label = SeisGramText.PHASES;
        button = new AJLJButton(seisFrame, seisFrame, "" + label + "...");

        setToolTipText(SeisGramText.TRAVEL_TIME_TOOLTIP);

        if (iconButton == null) {
            iconButton = new AJLJButton(seisFrame, seisFrame, null);
        }

        if (!SwingExt.setImage(seisFrame.getClass(), seisFrame.getJFrame(), iconButton, "images/TravelTime.gif")) {

            iconButton.setText(SeisGramText.PHASES);
        }
        iconButton.setToolTipText(SeisGramText.TRAVEL_TIME_TOOLTIP);
    }

    //******************************************
    @Override
    public boolean useButton() {
        // only non-school

        return !seisFrame.isSchool();
    }

    //***************************
    @Override
    public void activate() {

        // No gather means initTauP works on all gathers, and update=true asks for time alignment
        // outside school mode.
        activate(null, true);
    }

    //******************************************************
    public void activate(GatherPanel panel, boolean update) {

        // School mode always initializes without time alignment, whatever the caller asks;
        // isActive becomes true only when initTauP returns without throwing.
        try {
            if (seisFrame.isSchool()) {
                initTauP(panel, false, true);
            } else {
                initTauP(panel, update, true);
            }
            isActive = true;
        } catch (NoClassDefFoundError no) {

            // A missing TauP class is the one failure reported in the frame's message panel; other
            // errors and exceptions go only to the console with a stack trace.
            String message = "ERROR: Initializing TauP: " + no;
            System.out.println(message);
            seisFrame.writeMessage(message);
            seisFrame.printOptionalClassesNotFoundMessage("TauP toolkit");
        } catch (Error err) {

            // write message to console but not to seisFrame msgpanel
            System.out.println(this.getClass().getName() + ": CAUGHT: Error:");
            err.printStackTrace();
        } catch (Exception exc) {

            // write message to console but not to seisFrame msgpanel
            System.out.println(this.getClass().getName() + ": CAUGHT: Exception:");
            exc.printStackTrace();
        }
    }

    //*********************************
    // ordinary JToolManager
    @Override
    public void layoutComponents(JToolBar toolToolbar) {

        toolToolbar.removeKeyListener(this); 		// in case multiple layouts
        toolToolbar.addKeyListener(this);
        toolToolbar.add(new JLabel(label + ":"));
        toolToolbar.addSeparator();
        toolToolbar.addSeparator();
        // origin time
        SwingExt.initPanelLabel(SeisGramText.OTIME + ":", 4, toolToolbar);
        toolToolbar.addSeparator();
        // hour
        SwingExt.initPanelLabel("h", toolToolbar);
        // Origin time is edited as three fields (hour, minute, second), each with its own step
        // buttons; any of the three fields triggers a parse of all of them in
        // setTravelTimeOtimeFromText.
        textFieldTravelTimeOtimeHour = SwingExt.newJTextField(this, this, 3);
        toolToolbar.add(textFieldTravelTimeOtimeHour);
        buttonTravelTimeOtimeHour = SwingExt.initPanelLeftRightButton(toolToolbar, this, this);
        //minutes
        toolToolbar.addSeparator();
        SwingExt.initPanelLabel("m", toolToolbar);
        textFieldTravelTimeOtimeMin = SwingExt.newJTextField(this, this, 3);
        toolToolbar.add(textFieldTravelTimeOtimeMin);
        buttonTravelTimeOtimeMin = SwingExt.initPanelLeftRightButton(toolToolbar, this, this);
        // seconds
        toolToolbar.addSeparator();
        SwingExt.initPanelLabel("s", toolToolbar);
        textFieldTravelTimeOtimeSec = SwingExt.newJTextField(this, this, 5);
        toolToolbar.add(textFieldTravelTimeOtimeSec);
        buttonTravelTimeOtimeSec = SwingExt.initPanelLeftRightButton(toolToolbar, this, this);
        // Fills the fields just created from the active gather, which must therefore exist when
        // the toolbar is laid out.
        setOtimeTextFields();
        // distance
        toolToolbar.addSeparator();
        toolToolbar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.DIST + ":", 4, toolToolbar);
        toolToolbar.addSeparator();
        labelTravelTimeDistanceUnits = SwingExt.initPanelLabel(travelTimeDistanceUnits, toolToolbar);
        // Example: 2000 km held as about 17.99 degrees shows as "2000.00" in km mode (degrees
        // divided by KM2DEG) and as "17.99" in degree mode.
        textFieldTravelTimeDist = SwingExt.newJTextField(this, this,
                decFormat.format(seisFrame.getActiveGather().getTravelTimeDist() / travelTimeDistMultiplier), 5);
        toolToolbar.add(textFieldTravelTimeDist);
        buttonTravelTimeDist = SwingExt.initPanelLeftRightButton(toolToolbar, this, this);
        setDistanceTextFields();
        // depth
        toolToolbar.addSeparator();
        toolToolbar.addSeparator();
        SwingExt.initPanelLabel(SeisGramText.DEPTH + ":", 4, toolToolbar);
        toolToolbar.addSeparator();
        SwingExt.initPanelLabel("km", toolToolbar);
        textFieldTravelTimeDepth = SwingExt.newJTextField(this, this,
                decFormat.format(seisFrame.getActiveGather().getTravelTimeDepth()), 5);
        toolToolbar.add(textFieldTravelTimeDepth);
        buttonTravelTimeDepth = SwingExt.initPanelLeftRightButton(toolToolbar, this, this);
        setDepthTextFields();
        toolToolbar.addSeparator();
        toolToolbar.addSeparator();
        buttonOptionsTravelTime = SwingExt.initPanelButton(SeisGramText.OPTIONS + "...", toolToolbar, this, this);
        // to Picks
        buttonConvertToPicks = SwingExt.initPanelButton(SeisGramText.TO_PICKS, toolToolbar, this, this);
        // to Synthetic
        if (!seisFrame.isSchool()) {
            buttonToSynth = SwingExt.initPanelButton(SeisGramText.TO_SYNTHETIC, toolToolbar, this, this);
        }
        // Save to file
        if (!seisFrame.isSchool()) {
            buttonSaveToFile = SwingExt.initPanelButton(SeisGramText.EXPORT_TO_FILE, toolToolbar, this, this);
        }
        buttonRayInfoTravelTime = SwingExt.initPanelButton(SeisGramText.RAY_INFO, toolToolbar, this, this);
        // Velocity Model Editor
        buttonEditTravelTimeVelocityModel = SwingExt.initPanelButton(TauPText.VELOCITY_MODEL_EDITOR, toolToolbar, this, this);
        toolToolbar.validate();

        // combo box
        ArrayList<String> allModelsList = TauPUtils.getAllKnownModels();
        // The selector lists every model TauPUtils knows; the loop preselects the current model by
        // exact string match, and if none matches the default selection is kept.
        tauPModelsComboBox = new JComboBox<>(allModelsList.toArray(new String[0]));
        tauPModelsComboBox.addItemListener(this);
        tauPModelsComboBox.setEditable(true);
        // set selected model
        for (int i = 0; i < tauPModelsComboBox.getItemCount(); i++) {
            if (tauPModelsComboBox.getItemAt(i).equals(tauPmodelName)) {
                tauPModelsComboBox.setSelectedIndex(i);
                break;
            }
        }

        // In school mode the options dialog opens right away with the toolbar.
        if (seisFrame.isSchool()) {
            doTravelTimeDialog();
        }
    }

    //************************************
    void setDistanceTextFields() {

        // Each field setter checks for null because it can be called before layoutComponents has
        // created the fields.
        if (textFieldTravelTimeDist != null) {
            textFieldTravelTimeDist.setText(
                    decFormat.format(seisFrame.getActiveGather().getTravelTimeDist() / travelTimeDistMultiplier));
        }
    }

    //******************************** 
    void setDepthTextFields() {

        if (textFieldTravelTimeDepth != null) {
            textFieldTravelTimeDepth.setText(
                    decFormat.format(seisFrame.getActiveGather().getTravelTimeDepth()));
        }
    }

    //********************************* 
    void setOtimeTextFields() {

        // The gather stores origin time relative to its reference time; it is turned into a
        // calendar instant here and cached in travelTimeOtime, whose date is reused by
        // setTravelTimeOtimeFromText.
        travelTimeOtime = seisFrame.getActiveGather().refTimeToTimeInstant(seisFrame.getActiveGather().getTravelTimeOtime());
        if (textFieldTravelTimeOtimeHour != null) {
            textFieldTravelTimeOtimeHour.setText(
                    String.valueOf(travelTimeOtime.getHours()));
        }
        if (textFieldTravelTimeOtimeMin != null) {
            textFieldTravelTimeOtimeMin.setText(
                    String.valueOf(travelTimeOtime.getMinutes()));
        }
        if (textFieldTravelTimeOtimeSec != null) {
            textFieldTravelTimeOtimeSec.setText(
                    decFormat.format((float) travelTimeOtime.getSeconds()));
        }
    }

    //***************************************
    int setTravelTimeOtimeFromText() {

        // Returns 0 on success and -1 on any parse error or when the gather rejects the time. On a
        // parse error the fields keep the typed text; on rejection they are reset from the gather.
        int hours, mins;
        double secs;

        try {
            // Seconds accept a comma as the decimal mark, e.g. "12,5" is read as 12.5; minutes and
            // hours must be plain integers.
            secs = Double.valueOf(textFieldTravelTimeOtimeSec.getText().replace(',', '.')).doubleValue();
        } catch (NumberFormatException e) {
            return -1;
        }
        try {
            mins = Integer.valueOf(textFieldTravelTimeOtimeMin.getText()).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
        try {
            hours = Integer.valueOf(textFieldTravelTimeOtimeHour.getText()).intValue();
        } catch (NumberFormatException e) {
            return -1;
        }
        // Only hour, minute and second come from the fields; year, month and day are kept from the
        // cached origin time, so an edit cannot move the event to another day.
        TimeInstant newTime = new TimeInstant(travelTimeOtime.getYear(),
                travelTimeOtime.getMonth(), travelTimeOtime.getDate(), hours, mins, secs);
        if (seisFrame.getActiveGather().setTravelTimeOtime(newTime) < 0) {
            setOtimeTextFields();
            return -1;
        } else {
            setOtimeTextFields();
            travelTimeOtime = newTime;
        }
        return 0;
    }

    //**************************************************
    public void convertArrivalsToPicks(boolean apply) {

        // The active gather converts its arrivals with true whatever apply is; apply only decides
        // whether the tool then closes and the menu options are cleared.
        seisFrame.getActiveGather().convertArrivalsToPicks(true);
        if (apply) {
            close();
            seisFrame.clearMenuOptions();
        }

    }

    //********************************
    @Override
    public void updateComponents() {

        // Refreshes all three field groups from the active gather, for example after another
        // gather becomes active.
        setOtimeTextFields();
        setDistanceTextFields();
        setDepthTextFields();
    }

    //********************************
    @Override
    public void setAWTStates() {

        // Outside school mode the buttons are enabled whenever an active gather exists.
        boolean enabled = true;

        GatherPanel gather = seisFrame.getActiveGather();
        if (gather == null) {
            enabled = false;
        } else if (seisFrame.isSchool()) {
            // enable button for school only for distances >= minimum distance (but < 360 degrees)
            // global default
            double mingcarc = 0.;
            // In school mode the minimum distance is 30 degrees unless the frame enables the
            // travel-time toolbar, in which case it is 0; a parsable "taup.dist.min" parameter
            // replaces either value, and unparsable text is ignored.
            if (seisFrame.isSchool() && !seisFrame.enableTraveltimeToolbar) {
                mingcarc = 30.;
            }
            // parameter overrides default
            String mingcarcString = seisFrame.getParameter("taup.dist.min");
            if (mingcarcString != null) {
                try {
                    mingcarc = Double.parseDouble(mingcarcString);
                } catch (Exception e) {
                }
            }
            if (gather != null) {
                // Every seismogram must lie in [mingcarc, 360): with the minimum at 30, one trace
                // at 25 degrees disables the tool even if the others are at 40 and 60.
                Seismogram[] seis = gather.getSeismograms();
                for (int i = 0; i < seis.length; i++) {
                    if (seis[i].gcarc < mingcarc || seis[i].gcarc >= 360.) {
                        enabled = false;
                    }
                }
            } else {
                enabled = false;
            }
        }
        button.setEnabled(enabled);
        iconButton.setEnabled(enabled);
    }

    //****************************
    @Override
    public void close() {

        // Passing true to every gather removes the travel-time markers, including those on gathers
        // other than the active one.
        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            seisFrame.getGatherListElementAt(i).closeTauP(true);  // force removal of picks
        }
        // The dialog is hidden and forgotten; a later doTravelTimeDialog creates a fresh one.
        if (dialog != null) {
            dialog.setVisible(false);
            dialog = null;
        }
        isActive = false;		// tool is not active
    }

    //***********************
    @Override
    public void actionPerformed(ActionEvent e) {

        // Distance buttons move by one displayed unit, ten with shift held, converted to degrees
        // through the multiplier: in km mode a shifted click adds 10 km. Each branch writes the
        // active gather, refreshes the field and recomputes arrivals on all gathers with time
        // alignment.
        if (e.getSource().equals(buttonTravelTimeDist.right)) {

            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDist(
                    seisFrame.getActiveGather().getTravelTimeDist() + step * travelTimeDistMultiplier);
            setDistanceTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeDist.left)) {
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeDist(
                    seisFrame.getActiveGather().getTravelTimeDist() - step * travelTimeDistMultiplier);
            setDistanceTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(textFieldTravelTimeDist)) {
            // Typed distance is parsed by the gather together with the multiplier; a negative
            // result means rejection, in which case the old value is shown again and nothing is
            // recomputed.
            if (seisFrame.getActiveGather().setTravelTimeDist(textFieldTravelTimeDist.getText(),
                    travelTimeDistMultiplier) < 0) {
                setDistanceTextFields();
                return;
            }
            setDistanceTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeDepth.right)) {
            // Depth steps use travelTimeDepthStep, e.g. 5 km per click in degree mode and 50 km
            // with shift.
            double step = travelTimeDepthStep;
            if (shiftKeyDown) {
                step *= 10;
            }
            seisFrame.getActiveGather().setTravelTimeDepth(
                    seisFrame.getActiveGather().getTravelTimeDepth() + step);
            setDepthTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeDepth.left)) {
            double step = travelTimeDepthStep;
            if (shiftKeyDown) {
                step *= 10;
            }
            seisFrame.getActiveGather().setTravelTimeDepth(
                    seisFrame.getActiveGather().getTravelTimeDepth() - step);
            setDepthTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(textFieldTravelTimeDepth)) {
            if (seisFrame.getActiveGather().setTravelTimeDepth(textFieldTravelTimeDepth.getText()) < 0) {
                setDepthTextFields();
                return;
            }
            setDepthTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeOtimeSec.right)) {
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() + step);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeOtimeSec.left)) {
            double step = 1.;
            if (shiftKeyDown) {
                step = 10.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() - step);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(textFieldTravelTimeOtimeSec)) {
            // Enter in any origin-time field reads all three fields; on failure nothing is
            // recomputed.
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            }
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeOtimeMin.right)) {
            double step = 60.;
            if (shiftKeyDown) {
                step = 600.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() + step);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeOtimeMin.left)) {
            double step = 60.;
            if (shiftKeyDown) {
                step = 600.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() - step);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(textFieldTravelTimeOtimeMin)) {
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            }
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeOtimeHour.right)) {
            double step = 3600.;
            if (shiftKeyDown) {
                step = 36000.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() + step);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonTravelTimeOtimeHour.left)) {
            double step = 3600.;
            if (shiftKeyDown) {
                step = 36000.;
            }
            seisFrame.getActiveGather().setTravelTimeOtime(
                    seisFrame.getActiveGather().getTravelTimeOtime() - step);
            setOtimeTextFields();
            updateTauP(true);
            return;
        } else if (e.getSource().equals(textFieldTravelTimeOtimeHour)) {
            if (setTravelTimeOtimeFromText() < 0) {
                return;
            }
            updateTauP(true);
            return;
        } else if (e.getSource().equals(buttonOptionsTravelTime)) {
            doTravelTimeDialog();
        } else if (e.getSource().equals(buttonRayInfoTravelTime)) {
            displayRayInfo();
            return;
        } else if (e.getSource().equals(buttonConvertToPicks)) {
            // Same conversion as convertArrivalsToPicks(false) but without closing the tool.
            seisFrame.getActiveGather().convertArrivalsToPicks(true);
            return;
        } else if (e.getSource().equals(buttonSaveToFile)) {
            seisFrame.exportArrivalsToFile();
            return;
        } else if (e.getSource().equals(buttonToSynth)) {
            // A phase list given by the timetosynthetics command takes priority over the
            // interactive list.
            seisFrame.getActiveGather().convertArrivalsToSynthetic(
                    synthPhaseList != null ? synthPhaseList : getTravelTimePhaseList());
            return;
        } else if (e.getSource().equals(buttonEditTravelTimeVelocityModel)) {
            editTauPVelocityModel();
        }

    }

    //*******************************
    @Override
    public void itemStateChanged(ItemEvent e) {

        if (e.getSource().equals(tauPModelsComboBox)) {
            // The selector is editable, so the selection may be a typed model name or file path;
            // the comparison with the current name stops the setSelectedItem call inside
            // tauPModelChanged from starting a second change.
            String newModelSelection = (String)tauPModelsComboBox.getSelectedItem();
            if(!Objects.equals(newModelSelection, getTauPmodelName())) {
                tauPModelChanged(newModelSelection);
                updateTauP(true);
            }
            return;
        }
    }

    //*******************************
    @Override
    public void tauPModelFileUpdated(File ndModelFile) {

            // The edited file's absolute path becomes the model name; when it ends in ".nd",
            // createTauPtime rebuilds a TauP model from it.
            String newModelSelection = ndModelFile.getAbsolutePath();
            tauPModelChanged(newModelSelection);
            updateTauP(true);
    }

    //**********************************************************
    public void tauPModelChanged(String newModelSelection) {

        // Order matters: gathers are marked uninitialized and the calculator and TauModelLoader
        // cache are dropped before initTauP, so the next load reads the new model instead of a
        // cached one. initTauP is called with standardTravelTime false, so existing source
        // settings are not reset.
        setTauPmodelName(newModelSelection);
        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            // force reinitialization (for new model)
            seisFrame.getGatherListElementAt(i).setTravelTimeInitlialized(false);
        }
        tauPtime = null;
        TauModelLoader.clearCache();
        initTauP(null, false, false);
        if (isActive) {
            updateTauP(true);
        }
        // Keeps the selector in step with the name, which createTauPtime may have replaced with a
        // generated model name for a .nd file.
        if (tauPModelsComboBox != null && getTauPmodelName() != null) {
            tauPModelsComboBox.setSelectedItem(getTauPmodelName());
        }
    }

    //**************************************
    public void updateTauP(boolean alignTime) {

        // Passes the current calculator, extra-wave velocities, fix mode and earliest-phase option
        // to every gather, then refreshes the fields from the active gather.
        for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
            seisFrame.getGatherListElementAt(i).updateTauP(tauPtime, getTravelTimeExtraWaves(),
                    travelTimeFixFirstArrival, displayOnlyEarliestPhaseCheck, alignTime);
        }
        setOtimeTextFields();
        setDistanceTextFields();
        setDepthTextFields();

    }

    //**************************************************
    public String getTravelTimeDistanceUnits() {

        return travelTimeDistanceUnits;
    }

    //**********************************************************
    public void setTravelTimeDistanceUnits(String newDistanceUnits) {

        travelTimeDistanceUnits = newDistanceUnits;
        // Any unit other than the KM text is treated as degrees. Switching units changes only how
        // the stored degree distance is shown and stepped, not the distance itself.
        if (travelTimeDistanceUnits.compareTo(SeisGramText.KM) == 0) {
            travelTimeDistMultiplier = GeogConstants.KM2DEG;
            travelTimeDepthStep = 1.;
        } else {
            travelTimeDistMultiplier = 1.;
            travelTimeDepthStep = 5.;
        }
        if (labelTravelTimeDistanceUnits != null) {
            labelTravelTimeDistanceUnits.setText(travelTimeDistanceUnits);
        }
        setDistanceTextFields();
    }

    //*********************************
    public boolean getTravelTimeFixOtime() {

        return travelTimeFixOtime;
    }

    //*********************************
    public void setTravelTimeFixOtime() {

        travelTimeFixOtime = true;
        travelTimeFixFirstArrival = false;
    }

    //*********************************
    public boolean getTravelTimeFixFirstArrival() {

        return travelTimeFixFirstArrival;
    }

    //*********************************
    public void setTravelTimeFixFirstArrival() {

        travelTimeFixFirstArrival = true;
        travelTimeFixOtime = false;
    }

    //*********************************
    public boolean isDisplayOnlyEarliestPhaseCheck() {

        return displayOnlyEarliestPhaseCheck;
    }

    //*********************************
    public void setDisplayOnlyEarliestPhaseCheck(boolean newValue) {

        displayOnlyEarliestPhaseCheck = newValue;
    }

    //*********************************
    void doTravelTimeDialog() {

        // Any open dialog is hidden and replaced, so at most one is referenced at a time; the new
        // one is modeless so the display stays usable.
        if (dialog != null) {
            dialog.setVisible(false);
            dialog = null;
        }
        dialog = new TravelTimeDialog(this, seisFrame);
        dialog.setModalityType(Dialog.ModalityType.MODELESS);
        dialog.setVisible(true);

    }		// end of doTravelTimeDialog

    //***************************
    void displayRayInfo() {

        // Ray info is written to the message window, which is shown first.
        seisFrame.setMessageWindowShown(true);  // if not shown, make visible
        seisFrame.getActiveGather().displayRayInfo(getTravelTimePhaseList());

    }

    //****************************
    @Override
    public void keyPressed(KeyEvent e) {

        // Shift state is tracked from key events on the toolbar and multiplies the step of the
        // left/right buttons in actionPerformed.
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = true;
        }
    }

    //****************************
    @Override
    public void keyReleased(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = false;
        }
    }

    //****************************
    @Override
    public void keyTyped(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftKeyDown = false;
        }
    }

    //=========================
    // non-swing
    //
    private static final boolean DEBUG_MODEL_LOAD = SeisGram2KFrame.DEBUG_LEVEL > 1;
    // constants
    protected static final int MARKTIMES = 0;
    /**
     * Values of variant, used as indexes into commandNames and commandNamesShort.
     */
    protected static final int CREATE_SYNTHETICS = 1;

    //******************************
    public TauP_Time createTauPtime() throws TauModelException {

        // Returns a calculator for the current model name and throws TauModelException when a .nd
        // file cannot be converted.
        if (DEBUG_MODEL_LOAD) {
            System.out.println("DEBUG_MODEL_LOAD: TravelTimeToolManager.createTauPtime(): trying for model: " + getTauPmodelName());
        }

        TauP_Time taup = null;
        String modelName = getTauPmodelName();

        ndModelFileName = null;
        // A name ending in ".nd" is converted by TauPUtils into a TauP model, and the returned
        // name replaces the model name used in the steps below; ndModelFileName keeps the source
        // path for the editor.
        if (!seisFrame.getFrameParent().isApplet() && modelName.endsWith(".nd")) {
          // special case: user supplied .nd velocity model file
          try {
              setTauPmodelName(TauPUtils.createTauPtime(modelName));
              ndModelFileName = modelName;
              String message = "INFO: Creating TauP time file from .nd velocity model file: " + ndModelFileName;
              System.out.println(message);
              seisFrame.writeMessage(message);
          } catch (Exception expt) {
              String message = "ERROR: Creating TauP time file from .nd velocity model file: " + modelName + ": " + expt;
              if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                  expt.printStackTrace();
              }
              throw new TauModelException(message);
          }
          
        }

        // try loading the model from resources
        try {
            // First attempt: read a packaged resource named after the model, with ".taup" added if
            // missing, e.g. "iasp91" becomes "iasp91.taup". Any exception here is swallowed so the
            // fallback below runs.
            modelName = getTauPmodelName();
            if (!modelName.endsWith(".taup")) {
                modelName += ".taup";
            }
            TauModel tMod = TauModel.readModelFromStream(this.getClass().getResourceAsStream(TauPUtils.TAUP_MODELS_PACKAGE_NAME + "/" + modelName));
            taup = new TauP_Time(tMod);
            if (DEBUG_MODEL_LOAD) {
                System.out.println("DEBUG_MODEL_LOAD: TravelTimeToolManager.createTauPtime(): found the model with getResourceAsStream: " 
                        + TauPUtils.TAUP_MODELS_PACKAGE_NAME + "/" + modelName);
            }
        } catch(Exception ex) {
            if (DEBUG_MODEL_LOAD) {
                System.out.println("DEBUG_MODEL_LOAD: TravelTimeToolManager.createTauPtime(): did not find the model with getResourceAsStream: " 
                        + TauPUtils.TAUP_MODELS_PACKAGE_NAME + "/" + modelName);
                System.out.println(ex);
            }
        }

        if (taup == null) {
            if (DEBUG_MODEL_LOAD) {
                System.out.println("DEBUG_MODEL_LOAD: TravelTimeToolManager.createTauPtime(): trying with TauP_Time(" + getTauPmodelName() + ")");
            }
            // Fallback: TauP's own loader resolves the name; any exception it throws propagates to
            // the caller.
            taup = new TauP_Time(getTauPmodelName());
        }

        if (DEBUG_MODEL_LOAD) {
            if (taup != null) {
                System.out.println("DEBUG_MODEL_LOAD: TravelTimeToolManager.createTauPtime(): created with TauP_Time("
                    + taup.getTauModelName() + ")");
            } else {
                System.out.println("DEBUG_MODEL_LOAD: TravelTimeToolManager.createTauPtime(): FAILED! newTauPtime=" + taup);
            }
        }

        return taup;
    }

    //****************************************************************************************
    protected void initTauP(GatherPanel gather, boolean alignTime, boolean standardTravelTime)
            throws NoClassDefFoundError {

        // A calculator is built only when none exists, and the phase list is chosen the first
        // time: the current list if not empty, otherwise the "taup.phases" parameter, otherwise
        // empty for school mode or DEFAULT_PHASES. Any exception is reported and the method
        // returns without touching the gathers.
        try {
            seisFrame.writeMessage("Initializing travel time tables (model: " + getTauPmodelName()
                    + ", planet: " + seisFrame.getPlanet()
                    + ", planet.radius: " + seisFrame.getPlanet().radius()
                    + "km)");
            if (tauPtime == null) {
                tauPtime = createTauPtime();
                String phases = getTravelTimePhaseList();
                if (phases.isEmpty()) {
                    phases = seisFrame.getParameter("taup.phases"); // global parameter
                    if (phases == null) {
                        if (seisFrame.isSchool()) {
                            phases = ""; // special default blank for schools
                        } else {
                            phases = DEFAULT_PHASES;
                        }
                    }
                }
                setTravelTimePhaseList(phases);
            }
        } catch (Exception e) {

            String message = "ERROR: Initializing TauP: " + e;
            System.out.println(message);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            seisFrame.writeMessage(message);
            return;
        }

        // A null gather means every gather in the frame is initialized; otherwise only the one
        // given.
        if (gather == null) {
            for (int i = 0; i < seisFrame.getGatherListSize(); i++) {
                initTauPGather(seisFrame.getGatherListElementAt(i), tauPtime, ",", alignTime, standardTravelTime);
            }
        } else {
            initTauPGather(gather, tauPtime, ",", alignTime, standardTravelTime);
        }

    }

    //*******************************************
    public String getTravelTimePhaseList() {

        // Never returns null, so callers can use isEmpty and string methods directly.
        if (travelTimePhaseList == null) {
            travelTimePhaseList = "";
        }

        return travelTimePhaseList;
    }

    //*******************************************
    public String getModelShortName() {

        // Strips the ".taup" suffix, e.g. "iasp91.taup" gives "iasp91"; without the suffix
        // lastIndexOf gives -1, substring throws and the full name is returned.
        String name = getTauPmodelName();
        try {
            name = name.substring(0, name.lastIndexOf(".taup"));
        } catch (Exception e) {
        }

        return name;
    }
    
    //******************************
    public double getMohoDepth() {

        // -1.0 is returned when no calculator exists or the model lookup fails.
        double moho = -1.0;
        
        try {
            moho = tauPtime.getTauModel().getMohoDepth();
           
        } catch (Exception e) {
        }

        
        return moho;
    }
    
    
    //*******************************************
    public boolean isPresentInPhaseList(String testPhase, String phaseList) {

        // Case-insensitive substring test, not a match on whole list items: "T" is found in
        // "P,S,T1", so both T flags are set for that list.
        if (phaseList != null) {
            if (phaseList.toUpperCase().indexOf(testPhase.toUpperCase()) >= 0
                    ) {
                return true;
            }
        }
        return false;
    }

    //*******************************************
    public void setTravelTimePhaseList(String newPhaseList) {

        // A null list is stored as empty. The four static GatherPanel flags are reset and then set
        // from the list, so they always follow the last list given.
        if (newPhaseList == null) {
            newPhaseList = "";
        }
        travelTimePhaseList = newPhaseList;
        // special GatherPanel options
        GatherPanel.setUseTravelTimeLr(false);
        GatherPanel.setUseTravelTimeLq(false);
        GatherPanel.setUseTravelTimeTwave(false);
        GatherPanel.setUseTravelTimeT1wave(false);
        if (isPresentInPhaseList(GatherPanel.PHASE_CODE_RAYLEIGH, newPhaseList)) {
            GatherPanel.setUseTravelTimeLr(true);
        }
        if (isPresentInPhaseList(GatherPanel.PHASE_CODE_LOVE, newPhaseList)) {
            GatherPanel.setUseTravelTimeLq(true);
        }
        if (isPresentInPhaseList("T", newPhaseList)) {
            GatherPanel.setUseTravelTimeTwave(true);
        }
        if (isPresentInPhaseList("T1", newPhaseList)) {
            GatherPanel.setUseTravelTimeT1wave(true);
        }

        // tell TauP phase list
        if (tauPtime != null) {
            try {
                // The non-TauP codes are stripped before TauP parses the list; "T1" is removed
                // before "T" so that no stray "1" is left behind. Example: "P,S,T1" becomes "P,S,"
                // for TauP.
                String phaseListFixed = newPhaseList.replaceAll(GatherPanel.PHASE_CODE_RAYLEIGH, "").replaceAll("LR", "")
                        .replaceAll(GatherPanel.PHASE_CODE_LOVE, "").replaceAll("LQ", "")
                        .replaceAll("T1", "").replaceAll("T", "");
                tauPtime.clearPhaseNames();
                // Phase names are always cleared, and an empty remainder is not parsed, so a list
                // of only non-TauP codes leaves TauP with no phases.
                if (!phaseListFixed.trim().isEmpty()) {
                    tauPtime.parsePhaseList(phaseListFixed);
                }
            } catch (Exception e) {
                String message = "ERROR: Setting TauP phase list: " + e;
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    e.printStackTrace();
                }
                System.out.println(message);
                seisFrame.writeMessage(message);
                return;
            }
        }


    }

    //*******************************************************************************************
    public int initTauPGather(GatherPanel gather, TauP_Time taup, String delimiters,
            boolean standardAlignment, boolean setInitialSource) {

        // One-time setup per gather, guarded by its initialized flag: maximum depth set to the
        // model radius and, when asked, a source from the gather, then the "taup.source"
        // parameter, then a searched default. A failure returns -1 and leaves the flag false so
        // setup is tried again next time.
        if (!gather.isTravelTimeInitlialized()) {

            try {
                gather.travelTimeMaximumDepth =
                        taup.getTauModel().getRadiusOfEarth();
                if (setInitialSource) {
                    String initialSource = gather.getTauPsource();
                    if (initialSource == null) {
                        initialSource = seisFrame.getParameter("taup.source"); // global parameter
                    }
                    if (initialSource != null) {
                        if (setInitialTauP(gather, initialSource, delimiters) < 0) {
                            return -1;
                        }
                    } else if (setOptimalInitialTauP(gather, taup) < 0) {
                        return -1;
                    }
                }

                gather.setTravelTimeInitlialized(true);
            } catch (Exception e) {

                String message = "ERROR: TauP: " + e;
                System.out.println(message);
                if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                    e.printStackTrace();
                }
                seisFrame.writeMessage(message);
                return -1;
            }
        }

        // Arrivals are always updated; first-arrival fixing is requested only when no initial
        // source was set in this call, so a freshly placed source keeps its origin time.
        if (gather.updateTauP(taup, getTravelTimeExtraWaves(), travelTimeFixFirstArrival && !setInitialSource,
                displayOnlyEarliestPhaseCheck, standardAlignment)
                < 0) {
            return -1;
        }
        return 0;

    }

    //***************************************************************************************************
    public int setInitialTauP(GatherPanel gather, String initialTauPString, String delimiters) {

        // Expects nine tokens in order: year, month, day, hour, minute, seconds, depth, distance,
        // units, e.g. "2009,4,6,1,32,39.0,10,45,deg". Fewer tokens return -1 before the gather is
        // changed; extra tokens are ignored; a bad number throws NumberFormatException to the
        // caller.
        StringTokenizer tokens = new StringTokenizer(initialTauPString, delimiters);
        if (tokens.hasMoreTokens()) {
            int year = Integer.valueOf(tokens.nextToken()).intValue();
            if (tokens.hasMoreTokens()) {
                int month = Integer.valueOf(tokens.nextToken()).intValue();
                if (tokens.hasMoreTokens()) {
                    int day = Integer.valueOf(tokens.nextToken()).intValue();
                    if (tokens.hasMoreTokens()) {
                        int hours = Integer.valueOf(tokens.nextToken()).intValue();
                        if (tokens.hasMoreTokens()) {
                            int minutes = Integer.valueOf(tokens.nextToken()).intValue();
                            if (tokens.hasMoreTokens()) {
                                double seconds = Double.valueOf(tokens.nextToken()).doubleValue();
                                if (tokens.hasMoreTokens()) {
                                    double newTravelTimeDep = Double.valueOf(tokens.nextToken()).doubleValue();
                                    if (tokens.hasMoreTokens()) {
                                        double newTravelTimeDist = Double.valueOf(tokens.nextToken()).doubleValue();
                                        if (tokens.hasMoreTokens()) {
                                            String distUnits = tokens.nextToken();
                                            gather.setTravelTimeOtime(
                                                    new TimeInstant(year, month, day, hours, minutes, seconds));
                                            gather.travelTimeDepth = newTravelTimeDep;
                                            gather.travelTimeDist = newTravelTimeDist;
                                            // A "km" distance is converted to degrees for storage
                                            // and switches the display to km; any other unit
                                            // string selects degrees.
                                            if (distUnits.equalsIgnoreCase("km")) {
                                                setTravelTimeDistanceUnits(SeisGramText.KM);
                                                gather.travelTimeDist *= GeogConstants.KM2DEG;
                                            } else {
                                                setTravelTimeDistanceUnits(SeisGramText.DEG);
                                            }
                                        } else {
                                            return -1;
                                        }
                                    } else {
                                        return -1;
                                    }
                                } else {
                                    return -1;
                                }
                            } else {
                                return -1;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }

        return 0;
    }

    //*************************************************************
    public int setOptimalInitialTauP(GatherPanel gather, TauP_Time taup) {

        // get initial P distance for which P arrives near the first quarter of the time window
        String[] savedPhaseNames = taup.getPhaseNames();
        // Searches for a distance whose first P-type arrival falls before a quarter of the time
        // window. The saved phase names are restored only on the success path.
        String[] pPhaseNames =
        {
            "P", "Pdiff", "PKP"
        };

        try {

            taup.setPhaseNames(pPhaseNames);
            // The origin time is the window start rounded to the nearest whole second, e.g. 12.6
            // gives 13; depth starts at 33 km.
            double initialOtime = gather.timeMin;
            initialOtime = Math.floor(initialOtime + 0.5);
            gather.travelTimeOtime = initialOtime;
            double initialDepth = 33.;
            gather.travelTimeDepth = initialDepth;
            taup.setSourceDepth(initialDepth);
            double initialDist = 32.;
            // The search stops refining once the step is no larger than minDist. Example: a 1000 s
            // window gives minDist = 8*1000/16/111.1, about 4.5, and the target time 250 s.
            double minDist = 8. * (gather.timeMax - gather.timeMin) / 16.0 / 111.1;
            gather.travelTimeDist = 0.;
            double delDist = initialDist;
            // Bisection by stepping: add the step until the first arrival is missing, not earlier
            // than the target, or the distance reaches 180, then step back and halve. With 32, 16,
            // 8, 4 for the 1000 s window, the loop ends at step 4, which is below 4.5.
            while (delDist > minDist) {
                for (;;) {
                    gather.travelTimeDist += delDist;
                    if (gather.travelTimeDist > 180.) {
                        // Distance is clamped to 180, which also ends the inner loop after the
                        // next calculation.
                        gather.travelTimeDist = 180.;
                    }
                    taup.calculate(gather.travelTimeDist);
                    List<Arrival> arrivals = taup.getArrivals();
                    // stop stepping when the arrival is late or the maximum distance is reached
                    if (arrivals.isEmpty() || !(arrivals.get(0).getTime() < (gather.timeMax - gather.timeMin) / 4.0)
                            || gather.travelTimeDist >= 180.) {
                        gather.travelTimeDist -= delDist;
                        delDist /= 2.0;
                        break;
                    }
                }
            }
            // One more subtraction of the last halved step, which leaves the distance below the
            // last one that passed the arrival test.
            gather.travelTimeDist -= delDist;
            taup.setPhaseNames(savedPhaseNames);
        } catch (Exception e) {

            String message = "ERROR: TauP: " + e;
            System.out.println(message);
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            seisFrame.writeMessage(message);
            return -1;
        }

        return 0;
    }

    //====================================================================================================
    //
    // JToolManager Command Handler interface
    //

    //***************************************
    protected void apply() {

        // Both variants activate TauP on the active gather with alignment, convert arrivals, and
        // then close TauP on that gather, so markers do not stay on screen after a scripted
        // command.
        if (variant == MARKTIMES) {
            seisFrame.writeProcessingMessage(getCommandString());
            activate(seisFrame.getActiveGather(), true);
            seisFrame.getActiveGather().convertArrivalsToPicks(false);
            seisFrame.getActiveGather().closeTauP(true);        // force removal of markers
        } else if (variant == CREATE_SYNTHETICS) {
            seisFrame.writeProcessingMessage(getCommandString());
            activate(seisFrame.getActiveGather(), true);
            seisFrame.getActiveGather().convertArrivalsToSynthetic(
                    synthPhaseList != null ? synthPhaseList : getTravelTimePhaseList());
            seisFrame.getActiveGather().closeTauP(true);        // force removal of markers
        }

    }

    //**************************
    protected String commandNames[] = {
        "marktimes",
        "timetosynthetics"
    };
    protected String commandNamesShort[] = {
        "markt",
        "tsynth"
    };
    /**
     * Set as a side effect of isCommandHandler and read by applyCommand, apply and
     * getCommandString, so isCommandHandler must run before the others.
     */
    protected int variant = MARKTIMES;        // index of command
    protected String argumentString = ""; // temp string for parsing arguments

    //********************************************************
    @Override
    public boolean isCommandHandler(String commandNameString) {

        // Only the first word is matched, in lower case; a one-word command makes indexOf return
        // -1, substring throws and the whole string is kept. Example: "TSynth ph P,S" matches
        // "tsynth" and sets variant to 1.
        String name = commandNameString.trim().toLowerCase();
        try {
            name = name.substring(0, name.indexOf(' '));
        } catch (Exception e) {
        }
        for (int i = 0; i < commandNames.length; i++) {
            if (name.equals(commandNames[i])
                    || name.equals(commandNamesShort[i])) {
                variant = i;
                return true;
            }
        }
        return false;
    }

    //**********************************************
    @Override
    public void applyCommand(String commandString)
            throws JToolManagerException {

        // check command handler
        if (!isCommandHandler(commandString)) {
            throw new JToolManagerException("Not command handler: " + commandString);
        }
        // Kept outside the try so the error message can name the token that failed.
        String commandToken = " "; // so can use outside try
        argumentString = commandString;
        // parse command and arguments
        StringTokenizer tokens = new StringTokenizer(argumentString);
        try {
            tokens.nextToken(); // command name
            if (variant == MARKTIMES) {
                while (tokens.hasMoreTokens()) {
                    commandToken = tokens.nextToken();
                    // marktimes takes no real options: any argument not starting with "xxx" is
                    // rejected.
                    if (!commandToken.toLowerCase().startsWith("xxx")) {
                        throw new JToolManagerException("Parsing or applying command", commandString, commandToken);
                    }
                }
                apply();
            }
            if (variant == CREATE_SYNTHETICS) {
                // Reset before parsing, so a command without "ph" falls back to the interactive
                // list. The list is one whitespace-free token; "ph" with nothing after it throws
                // NoSuchElementException, reported as a parsing error.
                synthPhaseList = null;
                while (tokens.hasMoreTokens()) {
                    commandToken = tokens.nextToken();
                    if (commandToken.toLowerCase().startsWith("ph")) {
                        synthPhaseList = tokens.nextToken();
                    } else {
                        throw new JToolManagerException("Parsing or applying command", commandString, commandToken);
                    }
                }
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>> phases: " + synthPhaseList);
                apply();
            }
        } catch (NoSuchElementException e) {	// a token is expected but missing
            e.printStackTrace();
            throw new JToolManagerException("Parsing or applying command", commandString, commandToken);
        } catch (JToolManagerException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JToolManagerException("Parsing or applying command: " + e.getMessage(), commandString, commandToken);
        }
    }

    //**************************************
    @Override
    public String getCommandString() {

        // Rebuilds the short form for the processing log, e.g. "tsynth ph P,S" for synthetics and
        // "markt" for picks.
        if (variant >= 0) {
            String s = commandNamesShort[variant];
            if (variant == CREATE_SYNTHETICS) {
                s += " ph " + (synthPhaseList != null ? synthPhaseList : getTravelTimePhaseList());
            }
            return s;
        } else {
               return "???";
        }
    }
    
    //*****************************
    protected void editTauPVelocityModel() {
        // The editor opens the .nd file the model came from if there is one, otherwise the model
        // name treated as a file path; this manager listens for saves through
        // tauPModelFileUpdated. Exceptions are logged, not shown.
        try {
            boolean editSVelocityModel = false;
            File ndModelFile = null;
            if (ndModelFileName != null) {
                ndModelFile = new File(ndModelFileName);
            } else if (getTauPmodelName() != null) {
                ndModelFile = new File(getTauPmodelName());
            }
            System.out.println("new TauPModelEditor: ndModelFile: " + ndModelFile);
            TauPModelEditor tauPEdit = new TauPModelEditor(null, ndModelFile, TauPText.VELOCITY_MODEL_EDITOR, editSVelocityModel);
            tauPEdit.addTauPModelEditorListener(this);
            tauPEdit.show();
            if (!tauPEdit.wasCancelled()) {
                // nothing yet to do here
            }
        } catch (Exception ex) {
            Logger.getLogger(TravelTimeToolManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    

    //====================================================================================================
    // SeisGram2K Panel mouse events on display - for SeisPicks!
    //

    //************************************************
    // if return true, mouse motion will be ignored by seismic display panel
    @Override
    public boolean mouseMovedDisplay(MouseEvent e) {

        // highlight nearest pick if mouse moved near it!

        int ix = e.getX();
        // Returns true only when the event comes from the active gather's panel and a pick within
        // the tolerance 3 was highlighted; the tooltip then depends on whether the nearest pick's
        // residual equals Double.MAX_VALUE.
        int iy = e.getY();
        if (seisFrame.getActiveGather().getSeisPanel() == e.getSource() &&
                seisFrame.getActiveGather().highlightNearestPick(ix, iy, 3) >= 0) {
            SeisPick nearPick = seisFrame.getActiveGather().nearestPickToIx(ix, iy, 3);
            if (nearPick != null && nearPick.getResidual() == Double.MAX_VALUE) {
                seisFrame.getActiveGather().getSeisPanel().setToolTipText(SeisGramText.TRAVEL_TIME_RESIDUAL_TOOLTIP);
            } else {
                seisFrame.getActiveGather().getSeisPanel()
                        .setToolTipText(SeisGramText.TRAVEL_TIME_RESIDUAL_CLEAR_TOOLTIP);
            }
            return true;
        }
        return false;

    }

    //********************************************************************************
    // if return true, mouse pressed will be ignored by seismic display panel
    // Note: called before any other mousePressed processing
    @Override
    public boolean mousePressedDisplayAllowChangeActiveSeis(MouseEvent e) {

        // allow change active seis when NOT pressing on pick, i.e. change seis if possible

        int ix = e.getX();
        // Returns true when no pick is within the tolerance, so a press on a pick keeps the
        // current seismogram active for residual editing.
        int iy = e.getY();
        return seisFrame.getActiveGather().nearestPickToIx(ix, iy, 3) == null;

    }

    //***************************************************************************************************
    // if return true, mouse pressed will be ignored by seismic display panel
    @Override
    public boolean mousePressedDisplay(MouseEvent e) {

        // draw and start to edit residual cursor if press on nearest pick

        int ix = e.getX();
        // Starts a residual edit: any previous cursor is redrawn first; a press inside the plot
        // near a pick of the active gather draws a cursor and records the start x. A press outside
        // the plot range cancels any edit in progress.
        int iy = e.getY();
        // redraw old residual cursor
        if (xResidual >= 0) {
            seisFrame.getActiveGather().getSeisPanel().redrawCursorVertical(
                    SeisPick.DEFAULT_RESIDUAL_CURSOR_COLOR, xResidual, xResidual);
        }
        if (ix >= seisFrame.getActiveGather().getSeisPanel().ixMin
                && ix <= seisFrame.getActiveGather().getSeisPanel().ixMax) {

            pickResidual = null;
            if (seisFrame.getActiveGather().getSeisPanel().gather == seisFrame.getActiveGather()) {
                pickResidual = seisFrame.getActiveGather().nearestPickToIx(ix, iy, 3);
            }
            if (pickResidual != null) {
                // draw a cursor at ix
                seisFrame.getActiveGather().getSeisPanel().drawCursorVertical(
                        SeisPick.DEFAULT_RESIDUAL_CURSOR_COLOR, ix);
                xResidualInit = ix;
                xResidual = ix;
                yResidual = iy;
                return true;
            } else {
                return false;
            }
        } else {
            xResidual = -1;
            yResidual = -1;
            pickResidual = null;
            return false;
        }

    }

    /**
     * Residual edit state shared by the press, drag and release handlers; -1 and null mean no edit
     * is in progress.
     */
    protected int xResidualInit = -1;
    protected int xResidual = -1;
    protected int yResidual = -1;
    protected SeisPick pickResidual = null;

    //********************************************
    // if return true, mouse motion will be ignored by seismic display panel
    @Override
    public boolean mouseDraggedDisplay(MouseEvent e) {

        // move residual cursor while dragging

        int ix = e.getX();
        int iy = e.getY();
        if (ix >= seisFrame.getActiveGather().getSeisPanel().ixMin
                && ix <= seisFrame.getActiveGather().getSeisPanel().ixMax) {
            // Moves the cursor from its last x to the new one; outside the plot range the drag is
            // ignored and the cursor stays where it was.
            if (pickResidual != null && xResidual >= 0) {
                seisFrame.getActiveGather().getSeisPanel().redrawCursorVertical(
                        SeisPick.DEFAULT_RESIDUAL_CURSOR_COLOR, xResidual, ix);
                xResidual = ix;
                yResidual = iy;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    //********************************************
    // if return true, mouse motion will be ignored by seismic display panel
    @Override
    public boolean mouseReleasedDisplay(MouseEvent e) {

        // set residual if released away from initial point, otherwise clear it

        int ix = e.getX();
        int iy = e.getY();
        if (ix >= seisFrame.getActiveGather().getSeisPanel().ixMin
                && ix <= seisFrame.getActiveGather().getSeisPanel().ixMax) {
            // Release at the starting x clears the residual; elsewhere it becomes the time under
            // the cursor minus the pick time, e.g. a cursor at 102.3 s over a pick at 101.8 s
            // gives +0.5 s. The state is then reset and the frame's controls are refreshed.
            if (pickResidual != null && xResidual >= 0) {
                // draw a cursor at ix, then draw residual
                GatherPanel gather = seisFrame.getActiveGather();
                gather.getSeisPanel().drawCursorVertical(
                        SeisPick.DEFAULT_RESIDUAL_CURSOR_COLOR, xResidual);
                gather.paintArrivals(true);
                if (ix == xResidualInit) {
                    pickResidual.unsetResidual();
                } else {
                    pickResidual.setResidual(gather.ixToTime(ix, iy) - pickResidual.dateTimeToTime(gather));
                }
                gather.paintArrivals(false);
                xResidual = -1;
                yResidual = -1;
                pickResidual = null;
                seisFrame.setStates_AWT();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

}		// end of class TravelTimeToolManager
