/*
 * Provides the Calculate menu, which maps text commands such as "mda" or "ave_mag_da" to
 * magnitude, duration, warning and tau-c calculators and runs each one on the owning frame.
 * isCommandHandler matches the first word of a command against two parallel name arrays and stores
 * the matching index in variant. applyCommand calls isCommandHandler first, then picks a
 * calculator by that variant and hands it to the frame with getCommandString as its recorded
 * label. The single menu item leads to the same path by applying the "med" command.
 */
package net.galdaza.seisgram2k.commandmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.calc.AmplitudeDurationMagnitudeCalculator;
import net.galdaza.seisgram2k.calc.CalculatorException;
import net.galdaza.seisgram2k.calc.TauCCalculator;
import net.galdaza.seisgram2k.calc.WarningCalculator;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.JCommandMenu;
import net.galdaza.swing.JCommandMenuException;
import net.galdaza.swing.SwingExt;

/**
 * Class defining SeisGram2K Calculator menu.
 */
public class CalculationCommandMenu extends JCommandMenu
	implements ActionListener {

	/* the SeisGram2KFrame that owns this menu */
	protected SeisGram2KFrame seisFrame = null;

	/**
	 * The only menu item; actionPerformed compares the event source against it to run the "med"
	 * command.
	 */
	protected JMenuItem menuItemEnergyDurationMagnitude;

	/**
	 * Set once in the constructor from the frame parameter "mag.percentile" if present, then
	 * passed to every calculator built with six arguments.
	 */
	protected double magnitudePercentile = AmplitudeDurationMagnitudeCalculator.DEFAULT_MAG_PERCENTILE;
	protected String pIdString = AmplitudeDurationMagnitudeCalculator.DEFAULT_P_ID_STRING;

	/**
	 * Create the CalculatorMenu.
	 */
	public CalculationCommandMenu(SeisGram2KFrame seisFrame) {

		// Builds the menu and passes SeisGramText.CALCULATE to the superclass constructor.
		super(SeisGramText.CALCULATE);

		this.seisFrame = seisFrame;

		// create and add all menu items
		menuItemEnergyDurationMagnitude = SwingExt.newJMenuItem(this, SeisGramText.ENERGY_DURATION_MAGNITUDE);
		add(menuItemEnergyDurationMagnitude);

		// get parameters
		final String paramNameMagnitudePercentile = "mag.percentile";
		String parMagnitudePercentile = seisFrame.getParameter(paramNameMagnitudePercentile);
		if (parMagnitudePercentile != null) {
			try {
				// If the parameter does not parse, such as "abc", the exception is caught and the
				// default percentile stays in place.
				magnitudePercentile = Double.valueOf(parMagnitudePercentile).doubleValue();
			}
			catch (Exception e) {
				System.out.println(this.getClass().getName() + ": WARNING: invalid <" + paramNameMagnitudePercentile + "> value: " + parMagnitudePercentile);
			}
		}
		// Any non-null value replaces the default P identifier string, even an empty one, because
		// it is not checked.
		String parPIdString = seisFrame.getParameter("mag.p.id");
		if (parPIdString != null) {
			pIdString = parPIdString;
		}
	}

	/**
	 * Actions sent when a message has been received from a menu item, or from another object
	 * that association this object as a listener.
	 */
	public void actionPerformed(ActionEvent e) {

		try {
			if (e.getSource().equals(menuItemEnergyDurationMagnitude)) {
				// Goes through applyCommand so that variant and the recorded command string are
				// set exactly as when "med" is typed.
				applyCommand(commandNamesShort[CMD_MED]);
				return;
			}
		}
		catch (JCommandMenuException ex) {
			// Command errors are shown as a frame message rather than thrown out of the event
			// handler.
			seisFrame.writeMessage(ex.getMessage());
		}
	}

	/**
	 * Long command names; each index must line up with commandNamesShort and with the CMD_
	 * constant of the same value, since isCommandHandler uses one index for both arrays.
	 */
	protected String[] commandNames = {
		"mag_ed", "ave_mag_ed",
		"mag_da", "ave_mag_da",
		"mag_da_corr", "ave_mag_da_corr",
		"mag_wp", "ave_mag_wp",
		"mag_b", "ave_mag_b",
		"dur_ad", "dur_warning",
		"ave_tauc",
	};

	protected String[] commandNamesShort = {
		"med", "amed",
		"mda", "amda",
		"mwpdc", "amwpdc",
		"mwp", "amwp",
		"mb", "amb",
		"dur", "dwarn",
		"atauc",
	};

	/**
	 * Each CMD_ constant below takes the next value in declaration order, from CMD_MED = 0 to
	 * CMD_TAUC = 12, which matches the 13 entries in each name array; reordering them would remap
	 * commands.
	 */
	protected static int cmd_count = 0;
	protected static final int CMD_MED = cmd_count++;
	protected static final int CMD_AMED = cmd_count++;
	protected static final int CMD_MDA = cmd_count++;
	protected static final int CMD_AMDA = cmd_count++;
	protected static final int CMD_MWPDC = cmd_count++;
	protected static final int CMD_AMWPDC = cmd_count++;
	protected static final int CMD_MWP = cmd_count++;
	protected static final int CMD_AMWP = cmd_count++;
	protected static final int CMD_MB = cmd_count++;
	protected static final int CMD_AMB = cmd_count++;
	protected static final int CMD_DUR = cmd_count++;
	protected static final int CMD_WARNING = cmd_count++;
	protected static final int CMD_TAUC = cmd_count++;

	/**
	 * Checks if this object handles a given command.
	 *
	 * @return true if this object handles the command, false otherwise.
	 * @param command String command string as it would be provided as input
	 *   in the command line.
	 */
	public boolean isCommandHandler(String command) {

		String commandId = command.trim().toLowerCase();
		try {
			// When there is no space, indexOf returns -1 and substring throws; the catch keeps the
			// whole trimmed word as the id.
			commandId = commandId.substring(0, commandId.indexOf(' '));
		}
		catch (Exception e) {
			// if command contains no spaces, we generate exception
			// but we don't care
		}

		for (int i = 0; i < commandNames.length; i++) {
			// Example: "  AMDA extra" becomes "amda", which matches commandNamesShort[3], so
			// variant becomes 3, which is CMD_AMDA.
			if (commandId.equals(commandNames[i]) || commandId.equals(commandNamesShort[i])) {
				// Side effect that applyCommand and getCommandString rely on; calling
				// isCommandHandler with another command changes which calculator a later
				// applyCommand would run.
				variant = i;
				return true;
			}
		}
		return false;
	}

	// the command parameter values
	protected int variant = 0;

	// the full command string
	protected String argumentString = "";

	/**
	 * Apply a command to this object.
	 *
	 * @param command String command string as it would be provided as input
	 *   in the command line.
	 * @exception JCommandMenuException if errors are found parsing the
	 *   command or applying it to the target object.
	 */
	public void applyCommand(String command)
		throws JCommandMenuException {

		if (!isCommandHandler(command)) {
			throw new JCommandMenuException("Not command handler: " + command);
		}
		String nextToken = " ";
		argumentString = command;
		StringTokenizer tok = new StringTokenizer(argumentString);

		try {
			// Only the command word is consumed; any further tokens in the command are ignored by
			// every variant.
			tok.nextToken(); // take first token as command
			if (variant == CMD_MED) {
				// The first argument is 0 here and 1 for the matching "ave_" variant; the second
				// is 0 for this command, 1 for the magnitude group and 2 for dur.
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					0, 0, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}
			else if (variant == CMD_AMED) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					1, 0, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			else if (variant == CMD_MDA) {
				// In the six-argument form, the fourth argument selects the magnitude type: 1 for
				// mda, 2 for mwpdc, 3 for mwp and 4 for mb.
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					0, 1, seisFrame,
					1, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}
			else if (variant == CMD_AMDA) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					1, 1, seisFrame,
					1, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			else if (variant == CMD_MWPDC) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					0, 1, seisFrame,
					2, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}
			else if (variant == CMD_AMWPDC) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					1, 1, seisFrame,
					2, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			else if (variant == CMD_MWP) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					0, 1, seisFrame,
					3, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}
			else if (variant == CMD_AMWP) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					1, 1, seisFrame,
					3, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			else if (variant == CMD_MB) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					0, 1, seisFrame,
					4, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}
			else if (variant == CMD_AMB) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					1, 1, seisFrame,
					4, magnitudePercentile, pIdString);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			else if (variant == CMD_DUR) {
				AmplitudeDurationMagnitudeCalculator process = new AmplitudeDurationMagnitudeCalculator(
					0, 2, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			// warnings
			else if (variant == CMD_WARNING) {
				// All three warning calculators share this start time and differ only in name and
				// in the values 10, 20 and 30; they run one after another, each recorded as
				// "dwarn".
				double startTime = 600.;
				WarningCalculator process = new WarningCalculator("snrT50", 10.0, startTime, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
				process = new WarningCalculator("snrT100", 20.0, startTime, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
				process = new WarningCalculator("snrT150", 30.0, startTime, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}

			// Tauc
			else if (variant == CMD_TAUC) {
				double taucEpsilon = 10.;
				double taucMaxV = 600.;
				// Uses fixed epsilon and maximum values; no command argument changes them.
				TauCCalculator process = new TauCCalculator("Tauc_P0", taucEpsilon, taucMaxV, seisFrame);
				seisFrame.applyCalculatorProcess(process, getCommandString());
			}
		}
		catch (NoSuchElementException e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			// Parsing failures are rethrown as JCommandMenuException carrying the full command
			// string so callers can report it.
			throw new JCommandMenuException("Parsing or applying command", argumentString, nextToken);
		}
		catch (CalculatorException e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			// Calculator errors keep their own message, unlike the parsing cases, which use a
			// generic one.
			throw new JCommandMenuException(e.getMessage(), argumentString, nextToken);
		}
		catch (NumberFormatException e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, nextToken);
		}
	}

	/**
	 * Return a string representing the command that would result in this object
	 * taking on its current state; this function supplies the command name and any arguments.
	 *
	 * @return string command
	 */
	public String getCommandString() {

		if (variant < 0)
			return "???";

		// Only the short name is returned, with no arguments, so for example every "mag_da" or
		// "mda" call is recorded as "mda".
		String command = commandNamesShort[variant];

		if (variant == CMD_MED) {
		}

		else if (variant == CMD_MED) {
		}

		return command;
	}

}
