/*
 * Connects the SeisGram2K frame to a PeakSlidingWindow picker, taking window width and measurement
 * step in seconds plus a threshold from toolbar fields or from a text command. The width and step
 * are kept here, while the threshold lives on the PeakSlidingWindow itself. For each gather in the
 * frame's apply list, apply converts both times to sample counts with that gather's sample
 * interval, runs the process through the frame and copies the resulting picks onto the gather.
 * isCommandHandler sets variant, which getCommandString later reads to rebuild a replayable
 * command.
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

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.PeakSlidingWindow;
import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.timedom.TimeDomainText;

/**
 * Manager and handler class for PeakSlidingWindow.
 * Provides interface between the SeisGram2K GUI and PeakSlidingWindow.
 */

public class PeakSlidingWindowToolManager extends JToolManager {

	protected SeisGram2KFrame seisFrame = null;

	protected PeakSlidingWindow peakSlidingWindow;

	/**
	 * Width in seconds, replaced by the frame parameter or user input only when that value passes
	 * setWindowWidthTime.
	 */
	protected double windowWidthTime = 1.0;

	/**
	 * Double.MIN_VALUE is the smallest positive double, so zero and negative widths fail the range
	 * check.
	 */
	private static final double WINDOW_WIDTH_MIN = Double.MIN_VALUE;

	private static final double WINDOW_WIDTH_MAX = Double.MAX_VALUE;

	/**
	 * A step of 0.0 becomes a 1-sample step in apply.
	 */
	protected double measurementStepTime = 0.0;

	/**
	 * The negated tiny minimum lets a step of zero pass while rejecting ordinary negative steps.
	 */
	private static final double MEASURE_STEP_MIN = -Double.MIN_VALUE;

	private static final double MEASURE_STEP_MAX = Double.MAX_VALUE;

	protected AJLJButton buttonApply;

	protected JTextField textFieldWindowWidthTime;

	protected JTextField textFieldMeasurementStepTime;

	protected JTextField textFieldThreshold;

	protected JComboBox choiceType;

	protected static final int DEFAULT = 0;

	/**
	 * constructs a PeakSlidingWindowToolManager.
	 */
	public PeakSlidingWindowToolManager(SeisGram2KFrame seisFrame) {
		// Must be assigned before updateLabel, which passes seisFrame to the new button.
		this.seisFrame = seisFrame;
		updateLabel();
		// Created before the parameters are read so that a threshold parameter has an object to be
		// stored on.
		peakSlidingWindow = new PeakSlidingWindow(SeisGramText.getLocaleString(), 999, 1.e99);
		String valueString = null;

		try {
			// A bad parameter value is only reported, and the defaults stay in force.
			valueString = seisFrame.getParameter("timedom.peakwindow.width");
			if (valueString != null) {
				setWindowWidthTime(valueString);
			}
		} catch (TimeDomainException e) {
			seisFrame.writeMessage("ERROR: " + e.toString());
		}

		try {
			valueString = seisFrame.getParameter("timedom.peakwindow.threshold");
			if (valueString != null) {
				peakSlidingWindow.setThreshold(valueString);
			}
		} catch (TimeDomainException e) {
			seisFrame.writeMessage("ERROR: " + e.toString());
		}

		// Field initializers run before the constructor body, so these assignments replace the
		// empty arrays declared further down.
		commandNames = new String[]{"peakwindow"};
		commandNamesShort = new String[]{"pkwin"};
	}

	public void updateLabel() {
		this.label = SeisGramText.PEAK_SLIDING_WINDOW;
		// Each call builds a new button rather than relabelling the old one.
		button = new AJLJButton(seisFrame, seisFrame, label + "...");
		setToolTipText(SeisGramText.OPEN + " " + label + " " + SeisGramText.TOOLBAR);
	}

	public boolean allowApplyCommandsToAllGathers() {
		return true;
	}

	/**
	 * sets windowWidth value from double
	 * @exception TimeDomainException parameter out of range
	 */
	public void setWindowWidthTime(double value) throws TimeDomainException {
		if (value < WINDOW_WIDTH_MIN || value > WINDOW_WIDTH_MAX) {
			throw new TimeDomainException(TimeDomainText.invalid_peakwin_width_value + ": " + value);
		} else {
			windowWidthTime = value;
		}
	}

	/**
	 * sets windowWidth value from String
	 * @exception TimeDomainException parameter out of range
	 */
	public void setWindowWidthTime(String valueString) throws TimeDomainException {
		double val = 0.;
		try {
			// Only format errors are caught here; range errors come from the double overload,
			// which throws the same exception type.
			val = Double.parseDouble(valueString);
		} catch (NumberFormatException e) {
			throw new TimeDomainException(TimeDomainText.invalid_peakwin_width_value + ": " + valueString);
		}
		setWindowWidthTime(val);
	}

	/**
	 * sets measurementStep value from double
	 * @exception TimeDomainException parameter out of range
	 */
	public void setMeasurementStepTime(double value) throws TimeDomainException {
		if (value < MEASURE_STEP_MIN || value > MEASURE_STEP_MAX) {
			throw new TimeDomainException(TimeDomainText.invalid_peakwin_measurement_step_value + ": " + value);
		} else {
			measurementStepTime = value;
		}
	}

	/**
	 * sets measurementStep value from String
	 * @exception TimeDomainException parameter out of range
	 */
	public void setMeasurementStepTime(String valueString) throws TimeDomainException {
		double val = 0.;
		try {
			val = Double.parseDouble(valueString);
		} catch (NumberFormatException e) {
			throw new TimeDomainException(TimeDomainText.invalid_peakwin_measurement_step_value + ": " + valueString);
		}
		setMeasurementStepTime(val);
	}

	/**
	 * layout components
	 */
	public void layoutComponents(JToolBar toolBar) {

		toolBar.add(new JLabel(label + ":"));
		toolBar.addSeparator();

		buttonApply = new AJLJButton(this, this, SeisGramText.APPLY);
		toolBar.add(buttonApply);
		toolBar.addSeparator();

		toolBar.add(new JLabel(SeisGramText.HALF_WIDTH + " " + SeisGramText.SEC + ":", JLabel.RIGHT));
		textFieldWindowWidthTime = SwingExt.newJTextField(this, this, String.valueOf(windowWidthTime), 5);
		toolBar.add(textFieldWindowWidthTime);

		toolBar.add(new JLabel(SeisGramText.MEASUREMENT_STEP + " " + SeisGramText.SEC + ":", JLabel.RIGHT));
		textFieldMeasurementStepTime = SwingExt.newJTextField(this, this, String.valueOf(measurementStepTime), 5);
		toolBar.add(textFieldMeasurementStepTime);

		toolBar.add(new JLabel(SeisGramText.THRESHOLD_LEVEL + ":", JLabel.RIGHT));
		// The threshold field is filled from the picker, since this class keeps no copy of it.
		textFieldThreshold = SwingExt.newJTextField(this, this, String.valueOf(peakSlidingWindow.threshold), 5);
		toolBar.add(textFieldThreshold);

		toolBar.addSeparator();

		toolBar.validate();

	}

	/**
	 * updates GUI labels and fields with string value of current parameters
	 */
	public void updateComponents() {
	}

	/**
	 * sets GUI enable states with one routine, to be called only as an AWT thread
	 */
	public void setAWTStates() {
		// The tool is offered only for an active gather that is neither a monitor nor a
		// spectrogram gather.
		button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor()
				&& !seisFrame.getActiveGather().isSpectrogramGather());
	}

	/**
	 * handles all GUI commands related to panel
	 */
	public void actionPerformed(ActionEvent event) {

		if (event.getSource().equals(buttonApply)) {

			// All three fields are parsed even after one fails, so every error is reported in a
			// single click.
			boolean error = false;

			try {
				setWindowWidthTime(textFieldWindowWidthTime.getText());
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
				error = true;
			}
			// Writing back the value in force makes rejected input revert to the last accepted
			// value.
			textFieldWindowWidthTime.setText(String.valueOf(windowWidthTime));

			try {
				setMeasurementStepTime(textFieldMeasurementStepTime.getText());
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
				error = true;
			}
			textFieldMeasurementStepTime.setText(String.valueOf(measurementStepTime));

			try {
				peakSlidingWindow.setThreshold(textFieldThreshold.getText());
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
				error = true;
			}
			textFieldThreshold.setText(String.valueOf(peakSlidingWindow.threshold));

			// Nothing is applied if any field was rejected.
			if (error) {
				return;
			}
			try {
				peakSlidingWindow.checkSettings();
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
				return;
			}
			// Makes getCommandString name the command as "pkwin".
			variant = DEFAULT;
			// apply peak sliding window to gather
			try {
				apply();
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
			}

		} else if (event.getSource().equals(textFieldWindowWidthTime)) {
			try {
				setWindowWidthTime(textFieldWindowWidthTime.getText());
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
			}
			textFieldWindowWidthTime.setText(String.valueOf(windowWidthTime));

		} else if (event.getSource().equals(textFieldMeasurementStepTime)) {
			try {
				setMeasurementStepTime(textFieldMeasurementStepTime.getText());
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
			}
			textFieldMeasurementStepTime.setText(String.valueOf(measurementStepTime));

		} else if (event.getSource().equals(textFieldThreshold)) {
			try {
				peakSlidingWindow.setThreshold(textFieldThreshold.getText());
			} catch (TimeDomainException e) {
				seisFrame.writeMessage("ERROR: " + e.toString());
			}
			textFieldThreshold.setText(String.valueOf(peakSlidingWindow.threshold));

		}
	}

	/**
	 * apply peak sliding window trigger to active gather
	 */
	protected void apply() throws TimeDomainException {
		// Turns off apply-to-all while the loop switches the active gather. It is turned back on,
		// and the original gather restored, in a finally block, so an exception thrown inside the
		// loop does not leave them changed. The gathers are taken before, so that all are walked when
		// apply-to-all is checked.
		GatherPanel[] gathers = seisFrame.getApplyCommandsGatherList().toArray(new GatherPanel[0]);
		seisFrame.setAllowApplyCommandsToAllGathers(false);
		GatherPanel gatherSave = seisFrame.getActiveGather();
		try {
		for (GatherPanel gather : gathers) {
			// Switching only when the gather differs avoids resetting the active gather
			// needlessly.
			if (gather != seisFrame.getActiveGather()) {
				seisFrame.setActiveGather(gather);
			}
			try {
				// Any failure here, including from the frame, is wrapped as a TimeDomainException
				// and ends the loop; gathers already handled keep their results.
				double sampleInt = seisFrame.getActiveGatherSampleInt();
				// Truncation plus one gives at least one sample: 1.0 s at 0.01 s gives 1 + 100 =
				// 101, and 0.015 s gives 1 + 1 = 2.
				int sampleWindowWidth = 1 + (int) (windowWidthTime / sampleInt);
				peakSlidingWindow.setWindowWidth(sampleWindowWidth);
				// The default step of 0.0 gives 1 + 0 = 1 sample.
				int sampleMeasurementStep = 1 + (int) (measurementStepTime / sampleInt);
				peakSlidingWindow.setMeasurementStep(sampleMeasurementStep);
			} catch (Exception e) {
				throw new TimeDomainException(SeisGramText.PEAK_SLIDING_WINDOW + ": " + e);
			}
			try {
				// Checked per gather because the sample counts depend on each gather's interval.
				peakSlidingWindow.checkSettings();
			} catch (TimeDomainException e) {
				throw e;
			}
			// The command string records the current settings with the processing.
			seisFrame.applyTimeDomainProcess(peakSlidingWindow, getCommandString());
			// transfer picks to gather
			setPicks(gather);
		}
		} finally {
			if (gatherSave != seisFrame.getActiveGather()) {
				seisFrame.setActiveGather(gatherSave);
			}
			seisFrame.setAllowApplyCommandsToAllGathers(true);
		}
	}

	/*
	 * set picks from peak sliding window auto picking results
	 */
	protected void setPicks(GatherPanel gather) {

		// list of all PickData
		ArrayList pickDataList = peakSlidingWindow.getPickData();

		// PEAK PICKS

		// prefix of pick names, with index appended
		String pickPrefix = peakSlidingWindow.getPickPrefix();

		// set all picks in array
		for (int i = 0; i < pickDataList.size(); i++) {
			// Picks are numbered by list position, so the first is the prefix with 0 appended, the
			// next with 1, and so on.
			PickData pickData = (PickData) pickDataList.get(i);
			gather.setPickFromPickData(pickData, (pickPrefix + i));
		}

		// refresh file output display
		seisFrame.writePicks();

	}

	/******* commandHandler stuff *********************/

	protected String[] commandNames = new String[0];

	protected String[] commandNamesShort = new String[0];

	protected int variant = DEFAULT;

	protected String argumentString = "";

	/**
	 * commandHandler: returns true if commandString is a command for this panel
	 */
	public boolean isCommandHandler(String commandString) {
		// Lower-casing makes "PKWIN" and "pkwin" match.
		commandString = commandString.trim().toLowerCase();
		try {
			// With no space, indexOf gives -1 and substring throws; the catch keeps the whole
			// string as the command word, so "pkwin" and "pkwin wi 2" both yield "pkwin".
			commandString = commandString.substring(0, commandString.indexOf(' '));
		} catch (Exception e) {
			// ignore
		}
		for (int i = 0; i < commandNames.length; i++) {
			// Long and short names share an index, so commandNamesShort must be at least as long
			// as commandNames.
			if (commandString.equals(commandNames[i]) || commandString.equals(commandNamesShort[i])) {
				variant = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * commandHandler: run command or throw exception if not a command for this panel
	 */
	public void applyCommand(String commandString) throws JToolManagerException {
		if (!isCommandHandler(commandString)) {
			throw new JToolManagerException("Not command handler: " + commandString);
		}
		try {
			// Re-validates the current values before any arguments are parsed.
			setWindowWidthTime(windowWidthTime);
		} catch (Exception e) {
			throw new JToolManagerException(e.getMessage());
		}
		try {
			setMeasurementStepTime(measurementStepTime);
		} catch (Exception e) {
			throw new JToolManagerException(e.getMessage());
		}
		String token = " ";
		// Stores the full command, command word included.
		this.argumentString = commandString;
		StringTokenizer st = new StringTokenizer(this.argumentString);
		try {
			// Skips the command word already matched by isCommandHandler.
			st.nextToken(); // remove command flag
			if (variant >= 0) {
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					// Keywords are matched by two-letter prefix in any case, so "wi", "WIDTH" and
					// "window" all set the width. Each keyword takes the next token as its value;
					// a missing value raises NoSuchElementException, reported below with the last
					// token read. Values set before a failure stay set.
					if (token.toLowerCase().startsWith("wi")) {
						setWindowWidthTime(st.nextToken());
					} else if (token.toLowerCase().startsWith("me")) {
						setMeasurementStepTime(st.nextToken());
					} else if (token.toLowerCase().startsWith("th")) {
						peakSlidingWindow.setThreshold(st.nextToken());
					} else {
						throw new JToolManagerException("Parsing or applying command", commandString, token);
					}
				}
				// Settings not named in the command keep their earlier values, so "pkwin th 3"
				// changes only the threshold.
				apply();
			}
		} catch (NoSuchElementException e) {
			throw new JToolManagerException("Parsing or applying command", commandString, token);
		} catch (TimeDomainException e) {
			throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(), commandString, token);
		}
	}

	/**
	 * returns command string corresponding to current variant and settings
	 */
	public String getCommandString() {
		if (variant < 0) {
			return "???";
		}
		// For a width of 1.0 and a step of 0.0 this builds "pkwin wi 1.0 me 0.0 thres " followed
		// by the threshold. applyCommand can parse the result again, because "thres" starts with
		// "th".
		String commandString = commandNamesShort[variant];
		commandString += " wi " + windowWidthTime;
		commandString += " me " + measurementStepTime;
		commandString += " thres " + peakSlidingWindow.threshold;
		return commandString;
	}

}
