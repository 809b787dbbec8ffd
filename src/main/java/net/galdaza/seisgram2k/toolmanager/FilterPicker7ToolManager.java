/*
 * Connects a FilterPicker7 time-domain picker to the SeisGram2K frame through two routes: a
 * toolbar of text fields, a result chooser and buttons, and a text command such as "filp_7 ltw 5
 * res PICKS". Both routes write settings into one shared FilterPicker7 instance and check them
 * with checkSettings. They then hand the picker to the frame's applyTimeDomainProcess, together
 * with a command string rebuilt from the picker's current settings. init rebuilds that instance
 * from fixed constructor values and frame parameters; it runs at construction, on reset and at the
 * start of every command, so toolbar edits do not survive a reset or a command.
 * applySingleSeismogramPostProcessing copies picks onto the active gather when the result type is
 * 0, then clears the picker's trigger and pick data.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.timedom.fp7.FilterPicker7;

/**
 * Tool manager whose single picker instance holds all settings; the toolbar fields only mirror it,
 * and each edit is written into the picker and then echoed back from the picker's own value.
 */
public class FilterPicker7ToolManager extends JToolManager {

    protected String[] typeNames = {"FORWARD", "BACKWARD"};

    /**
     * Choices for the result combo box; its first entry, PICKS, matches the result type 0 that
     * applySingleSeismogramPostProcessing treats as picks.
     */
    protected String[] resultNames = {"PICKS", "CHAR_FUNC",
        "TRIGGERS", "BANDS", "FILTER_WAVEFORM"};

    protected SeisGram2KFrame seisFrame = null;

    /**
     * Replaced by a new instance on every init, so anything holding an older instance does not see
     * later settings.
     */
    protected FilterPicker7 filterPicker7;

    // default type
    protected String defaultResultType = null;

    protected AJLJButton buttonApplyPicker;
    protected AJLJButton buttonReset;
    protected JTextField textFieldLongTermWindow;
    protected JTextField textFieldThreshold1;
    protected JTextField textFieldThreshold2;
    protected JTextField textFieldTUpEvent;
    protected JTextField textFieldTUpEventMin;
    protected JTextField textFieldFilterWindow;
    protected JComboBox choiceResults;

    /**
     * Toolbar given to layoutComponents; it stays null until then, and the reset branch checks it
     * before re-running init.
     */
    protected JToolBar menuOptions = null;

    /**
     * Index of the only entry in commandNames and commandNamesShort.
     */
    protected static final int DEFAULT = 0;

    public FilterPicker7ToolManager(SeisGram2KFrame seisFrame, String defaultResultType) {
        // do common init stuff
        super();

        // set SeisGram2K specific stuff
        this.seisFrame = seisFrame;
        // Kept so that every init, including a reset or a text command, reapplies the same result
        // type.
        this.defaultResultType = defaultResultType;
        // updateLabel builds its button with seisFrame, so it must follow the assignment above.
        updateLabel();
        // Field initializers run after super() and before the rest of this body, so these
        // assignments replace the empty arrays declared further down rather than being overwritten
        // by them.
        commandNames = new String[]{"filterpick_7"};
        commandNamesShort = new String[]{"filp_7"};

        // do our init stuff
        init();

    }

    /**
     * Builds a fresh picker from fixed constructor values, then overrides each setting named by a
     * frame parameter. A null parameter keeps the constructor value, and a value that fails is
     * reported and skipped without stopping the remaining settings.
     */
    public void init() {
        filterPicker7 = new FilterPicker7(SeisGramText.getLocaleString(),
                100., 10., 8., 5., 1., 30.);
        // results type
        try {
            // A failure here is ignored without any message, leaving the result type the
            // constructor gave.
            filterPicker7.setResultsType(defaultResultType);
        } catch (Exception e) {
        }
        // bands
        try {
            String parameterName = "timedom.filterpick.bands";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setBandParams(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // filter window
        try {
            String parameterName = "timedom.filterpick.filtw";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setFilterWindow(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // long term window
        try {
            String parameterName = "timedom.filterpick.ltw";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setLongTermWindowFactor(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // threshold 1
        try {
            String parameterName = "timedom.filterpick.thres1";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setThreshold1(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // threshold 2
        try {
            String parameterName = "timedom.filterpick.thres2";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setThreshold2(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // tup event
        try {
            String parameterName = "timedom.filterpick.tupevt";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setTUpEvent(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // tup event minimum
        try {
            String parameterName = "timedom.filterpick.tupevtmin";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setTUpEventMin(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
        // direction
        try {
            // Direction is set only here and in applyCommand; the toolbar has no field for it, so
            // only a reset or a command changes it.
            String parameterName = "timedom.filterpick.dir";
            String parameterValue = null;
            parameterValue = seisFrame.getParameter(parameterName);
            if (parameterValue != null) {
                filterPicker7.setDirection(parameterValue);
            }
        } catch (TimeDomainException tde) {
            seisFrame.writeMessage("ERROR: " + tde.toString());
        }
    }

    public boolean allowApplyCommandsToAllGathers() {
        return true;
    }

    /**
     * Creates the frame's toolbar button for this tool; it is built with seisFrame, where the
     * inner buttons in layoutComponents are built with this manager.
     */
    public void updateLabel() {
        label = SeisGramText.FILTER_PICKER7;

        button = new AJLJButton(seisFrame, seisFrame, label + "...");
        setToolTipText(SeisGramText.OPEN + " " + label + " " + SeisGramText.TOOLBAR);
    }

    /**
     * Builds the interaction toolbar: one right-aligned label and five-column text field per
     * numeric setting, each filled from the picker's current value, then the result chooser and
     * the defaults button.
     */
    public void layoutComponents(JToolBar menuOptions) {

        // Saved so the reset branch in actionPerformed knows the toolbar exists.
        this.menuOptions = menuOptions;

        menuOptions.add(new JLabel(label + ":"));
        menuOptions.addSeparator();
        buttonApplyPicker = new AJLJButton(this, this, SeisGramText.APPLY);
        menuOptions.add(buttonApplyPicker);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.FILTER_WINDOW + ":", SwingConstants.RIGHT));
        textFieldFilterWindow = SwingExt.newJTextField(this, this,
                String.valueOf(filterPicker7.getFilterWindow()), 5);
        menuOptions.add(textFieldFilterWindow);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.LONG_TERM_WINDOW + ":", SwingConstants.RIGHT));
        textFieldLongTermWindow = SwingExt.newJTextField(this, this,
                String.valueOf(filterPicker7.getLongTermWindowFactor()), 5);
        menuOptions.add(textFieldLongTermWindow);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.THRESHOLD1 + ":", SwingConstants.RIGHT));
        textFieldThreshold1 = SwingExt.newJTextField(this, this,
                String.valueOf(filterPicker7.getThreshold1()), 5);
        menuOptions.add(textFieldThreshold1);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.THRESHOLD2 + ":", SwingConstants.RIGHT));
        textFieldThreshold2 = SwingExt.newJTextField(this, this,
                String.valueOf(filterPicker7.getThreshold2()), 5);
        menuOptions.add(textFieldThreshold2);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.TUPEVENT + ":", SwingConstants.RIGHT));
        textFieldTUpEvent = SwingExt.newJTextField(this, this,
                String.valueOf(filterPicker7.getTUpEvent()), 5);
        menuOptions.add(textFieldTUpEvent);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.TUPEVENTMIN + ":", SwingConstants.RIGHT));
        textFieldTUpEventMin = SwingExt.newJTextField(this, this,
                String.valueOf(filterPicker7.getTUpEventMin()), 5);
        menuOptions.add(textFieldTUpEventMin);
        menuOptions.addSeparator();
        menuOptions.add(new JLabel(SeisGramText.RESULT + ":", SwingConstants.RIGHT));
        // Selected from the picker's result type name, so it shows the type set by init or a
        // command rather than always the first entry.
        choiceResults = SwingExt.newChoice(this, resultNames);
        choiceResults.setSelectedItem(filterPicker7.getResultsTypeString());
        menuOptions.add(choiceResults);
        menuOptions.addSeparator();
        buttonReset = new AJLJButton(this, this, SeisGramText.DEFAULTS);
        menuOptions.add(buttonReset);

        // validate lays out the components just added so the toolbar shows them.
        menuOptions.validate();

    }

    public void updateComponents() {
    }

    /**
     * Enabled only when an active gather exists and it is neither a monitor nor a spectrogram
     * gather; with no active gather, the first test short-circuits, so the later calls never act
     * on null.
     */
    public void setAWTStates() {
        button.setEnabled(seisFrame.getActiveGather() != null
                && !seisFrame.getActiveGather().isMonitor()
                && !seisFrame.getActiveGather().isSpectrogramGather());
    }

    /**
     * Dispatches on the event source; every branch returns, so at most one branch runs per event.
     */
    public void actionPerformed(ActionEvent event) {

        // apply all panel input parameters and apply filter-picker
        if (event.getSource().equals(buttonApplyPicker)) {

            // Collects failures, so every field is parsed and every error reported before deciding
            // whether to apply.
            boolean bError = false;

            try {
                filterPicker7.setLongTermWindowFactor(textFieldLongTermWindow.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }
            // Refreshes the field from the picker whether or not parsing failed, so it shows what
            // the picker holds rather than the typed text.
            textFieldLongTermWindow.setText(String.valueOf(filterPicker7.getLongTermWindowFactor()));

            try {
                filterPicker7.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }
            textFieldThreshold1.setText(String.valueOf(filterPicker7.getThreshold1()));

            try {
                filterPicker7.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }
            textFieldThreshold2.setText(String.valueOf(filterPicker7.getThreshold2()));

            try {
                filterPicker7.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }
            textFieldTUpEvent.setText(String.valueOf(filterPicker7.getTUpEvent()));

            try {
                filterPicker7.setTUpEventMin(textFieldTUpEventMin.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }
            textFieldTUpEventMin.setText(String.valueOf(filterPicker7.getTUpEventMin()));

            try {
                filterPicker7.setFilterWindow(textFieldFilterWindow.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }
            textFieldFilterWindow.setText(String.valueOf(filterPicker7.getFilterWindow()));

            try {
                filterPicker7.setResultsType((String) choiceResults.getSelectedItem());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                bError = true;
            }

            // if errors parsing numbers, return
            if (bError) {
                // Nothing is checked or applied if any single setting failed, even though the
                // valid ones are already stored in the picker.
                return;
            }

            // check arguments
            try {
                // Validates the settings together after each was accepted alone; apply repeats
                // this check, which also covers the command path.
                filterPicker7.checkSettings();
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
                return;
            }

            // apply
            variant = DEFAULT;
            try {
                // variant was set to DEFAULT just above, so getCommandString builds its string
                // from commandNamesShort[0] for toolbar runs.
                apply();
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }

            return;
        }

        // Long term window changed
        if (event.getSource().equals(textFieldLongTermWindow)) {

            try {
                // Single-field path: stores the value without running the picker; an error is
                // reported but not otherwise acted on.
                filterPicker7.setLongTermWindowFactor(textFieldLongTermWindow.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }

            textFieldLongTermWindow.setText(String.valueOf(filterPicker7.getLongTermWindowFactor()));
            return;
        }

        // Threshold1 changed
        if (event.getSource().equals(textFieldThreshold1)) {

            try {
                filterPicker7.setThreshold1(textFieldThreshold1.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }

            textFieldThreshold1.setText(String.valueOf(filterPicker7.getThreshold1()));
            return;
        }

        // Threshold2 changed
        if (event.getSource().equals(textFieldThreshold2)) {

            try {
                filterPicker7.setThreshold2(textFieldThreshold2.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }

            textFieldThreshold2.setText(String.valueOf(filterPicker7.getThreshold2()));
            return;
        }

        // TUpEvent changed
        if (event.getSource().equals(textFieldTUpEvent)) {

            try {
                filterPicker7.setTUpEvent(textFieldTUpEvent.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }

            textFieldTUpEvent.setText(String.valueOf(filterPicker7.getTUpEvent()));
            return;
        }

        // TUpEventMin changed
        if (event.getSource().equals(textFieldTUpEventMin)) {

            try {
                filterPicker7.setTUpEventMin(textFieldTUpEventMin.getText());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }

            textFieldTUpEventMin.setText(String.valueOf(filterPicker7.getTUpEventMin()));
            return;
        }

        // result type changed
        if (event.getSource().equals(choiceResults)) {
            try {
                // Only stored here; the new type takes effect on the next apply.
                filterPicker7.setResultsType((String) choiceResults
                        .getSelectedItem());
            } catch (TimeDomainException tde) {
                seisFrame.writeMessage("ERROR: " + tde.toString());
            }
            return;
        }

        // Reset to defaults
        if (event.getSource().equals(buttonReset)) {
            // Before layoutComponents has run there is no toolbar to refresh, so the reset is
            // skipped entirely.
            if (menuOptions != null) {
                init();
                // init replaced the picker, so the frame is asked to reinitialize this manager's
                // panel, whose fields still show the old picker's values.
                seisFrame.initializeInteractionPanel(this);
            }
            return;
        }

    } // END actionPerformed()

    /**
     * Validates again, then passes the picker, the rebuilt command string and this manager to the
     * frame; a TimeDomainException from checkSettings propagates before anything is processed.
     */
    protected void apply() throws TimeDomainException {

        try {
            filterPicker7.checkSettings();
        } catch (TimeDomainException tde) {
            throw tde;
        }

        seisFrame.applyTimeDomainProcess(filterPicker7, getCommandString(), this);

    }

    /**
     * Result type 0 (PICKS) copies the detected picks onto the active gather; for every result
     * type the picker's trigger and pick data are then cleared.
     */
    public void applySingleSeismogramPostProcessing() {
        // results type 0: picks
        if (filterPicker7.getResultsType() == 0) {
            setPickFilterPicker();
        }
        filterPicker7.clearTriggerPickData();
    }

    protected void setPickFilterPicker() {
        // An empty message is written before any picks are set.
        seisFrame.writeMessage("");
        ArrayList pickArray = filterPicker7.getPickData();
        String label = null;
        // Any direction of 0 or less counts as backward, matching the test in getCommandString.
        if (filterPicker7.getDirection() > 0) {
            label = "X";
        } else {
            label = "Xb";
        }
        for (int i = 0; i < pickArray.size(); i++) {
            PickData pd = (PickData) (pickArray.get(i));
            // The default name is label plus index, e.g. the third forward pick is X2; a pick that
            // has a name becomes label, underscore and name instead, e.g. X_P for name P.
            String stnName = label + i;
            if (pd.name != null) {
                stnName = label + "_" + pd.name;
            }
            seisFrame.getActiveGather().setPickFromPickData(pd, stnName);
        }
        // Picks are written once, after the whole list is placed on the gather.
        seisFrame.writePicks();
    }

    // command processing
    protected String[] commandNames = new String[0];
    /**
     * commandNames and commandNamesShort are parallel arrays: one index gives the long and short
     * form of the same command, and variant holds the index that matched.
     */
    protected String[] commandNamesShort = new String[0];
    protected int variant = DEFAULT;
    /**
     * The last full command text given to applyCommand, options included.
     */
    protected String argumentString = "";

    /**
     * Matches only the first word, case-insensitively, against each long and short name and
     * records the matched index in variant; for example "FILTERPICK_7 ltw 5" reduces to
     * "filterpick_7" and sets variant to 0.
     */
    public boolean isCommandHandler(String commandString) {

        String cmdStr = commandString.trim().toLowerCase();
        // discard all after first white space
        try {
            // With no space, indexOf returns -1 and substring throws, so the catch keeps the whole
            // trimmed string; only a space ends the name, so a tab after it leaves the name
            // unmatched.
            cmdStr = cmdStr.substring(0, cmdStr.indexOf(' '));
        } catch (Exception e) {
        }

        // look for perfect match
        for (int i = 0; i < commandNames.length; i++) {
            if (cmdStr.equals(commandNames[i]) || cmdStr.equals(commandNamesShort[i])) {
                variant = i;
                return true;
            }
        }

        return false;
    }

    /**
     * Resets the picker with init, so any option missing from argStr takes its parameter or
     * constructor value, not the toolbar's; then applies the options left to right and runs apply.
     */
    public void applyCommand(String argStr) throws JToolManagerException {

        if (!isCommandHandler(argStr)) {
            throw new JToolManagerException("Not command handler: " + argStr);
        }

        // initialize
        init();

        // parse arguments parameters
        String token = " ";

        argumentString = argStr;
        StringTokenizer st = new StringTokenizer(argumentString);

        boolean bands = false;
        boolean filtw = false;
        try {
            st.nextToken(); // skip command name
            // isCommandHandler has just stored a non-negative index in variant, so this test
            // passes whenever parsing gets here.
            if (variant >= 0) {
                while (st.hasMoreTokens()) {
                    token = st.nextToken();
                    // Options are matched by prefix, so "bandsX" also counts as bands; each option
                    // consumes the next token as its value.
                    if (token.toLowerCase().startsWith("bands")) {
                        filterPicker7.setBandParams(st.nextToken());
                        bands = true;
                        // NEGATIVE_INFINITY marks the filter window as unset, and getCommandString
                        // then leaves filtw out.
                        filterPicker7.setFilterWindow(Double.NEGATIVE_INFINITY);
                    } else if (token.toLowerCase().startsWith("filtw")) {
                        filterPicker7.setFilterWindow(st.nextToken());
                        filtw = true;
                        // Clears the bands so only the filter window remains set; using both
                        // options in one command is rejected below.
                        filterPicker7.setBandParams("");
                    } else if (token.toLowerCase().startsWith("ltw")) {
                        filterPicker7.setLongTermWindowFactor(st.nextToken());
                    } else if (token.toLowerCase().startsWith("thres1")) {
                        filterPicker7.setThreshold1(st.nextToken());
                    } else if (token.toLowerCase().startsWith("thres2")) {
                        filterPicker7.setThreshold2(st.nextToken());
                    } else if (token.toLowerCase().startsWith("tupevtmin")) {
                        filterPicker7.setTUpEventMin(st.nextToken());
                    } else if (token.toLowerCase().startsWith("tupevt")) {
                        filterPicker7.setTUpEvent(st.nextToken());
                    } else if (token.toLowerCase().startsWith("dir")) {
                        filterPicker7.setDirection(st.nextToken());
                    } else if (token.toLowerCase().startsWith("res")) {
                        filterPicker7.setResultsType(st.nextToken());
                    } else {
                        // Unknown option; token carries the offending word into the exception.
                        throw new JToolManagerException("Parsing or applying command",
                                argStr, token);
                    }
                }
                // Checked after the loop, so the picker already holds both values when the error
                // is thrown, and apply is not reached.
                if (bands && filtw) {
                    throw new JToolManagerException(
                            "Parsing or applying command: "
                            + "ERROR: cannot use \"bands\" and \"filtw\" together", argStr,
                            token);
                }

                // apply command
                apply();
            }
        } catch (NoSuchElementException e) {
            // Thrown when an option has no value after it; token still holds that option's name
            // for the message.
            throw new JToolManagerException("Parsing or applying command", argStr,
                    token);

        } catch (TimeDomainException tde) {
            throw new JToolManagerException("Parsing or applying command: ERROR: " + tde.toString(),
                    argStr, token);
        }

    }

    /**
     * Rebuilds a short-form command from the picker's current settings, using the option words
     * applyCommand accepts; e.g. with direction 1 the string contains "dir FORWARD" followed by
     * "res" and the result type name.
     */
    public String getCommandString() {
        if (variant < 0) {
            return "???";
        }
        String cmdStr = commandNamesShort[variant];
        if (filterPicker7.getBandParamsString() != null) {
            cmdStr += " bands " + filterPicker7.getBandParamsString();
        }
        // Skips the sentinel set by the bands option; any other filter window value is written
        // out.
        if (filterPicker7.getFilterWindow() != Double.NEGATIVE_INFINITY) {
            cmdStr += " filtw " + filterPicker7.getFilterWindow();
        }
        cmdStr += " ltw " + filterPicker7.getLongTermWindowFactor();
        cmdStr += " thres1 " + filterPicker7.getThreshold1();
        cmdStr += " thres2 " + filterPicker7.getThreshold2();
        cmdStr += " tupevt " + filterPicker7.getTUpEvent();
        cmdStr += " tupevtmin " + filterPicker7.getTUpEventMin();
        // Written as a name rather than a number; a direction of 0 or less gives BACKWARD.
        cmdStr += " dir " + (filterPicker7.getDirection() > 0 ? "FORWARD" : "BACKWARD");
        cmdStr += " res " + filterPicker7.getResultsTypeString();
        return cmdStr;
    }

}
