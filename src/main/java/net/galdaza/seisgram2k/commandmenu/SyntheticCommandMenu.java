package net.galdaza.seisgram2k.commandmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.dialog.SyntheticDialog;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.swing.JCommandMenu;
import net.galdaza.swing.JCommandMenuException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.FunctionGenerator;
import net.galdaza.timedom.TimeDomainException;

/**
 * Class defining SeisGram2K synthetic data menu.
 */
public class SyntheticCommandMenu extends JCommandMenu
	implements ActionListener {

	/* the SeisGram2KFrame that owns this menu */
	protected SeisGram2KFrame seisFrame = null;

	protected JMenuItem menuItemInsertSynthetic_Impulse;
	protected JMenuItem menuItemInsertSynthetic_Sine;
	protected JMenuItem menuItemInsertSynthetic_ExpDecay;
	protected JMenuItem menuItemInsertSynthetic_GaussianNoise;

	/**
	 * One generator is reused for every command. getCommandString reads the type and params left
	 * by the last applyCommand.
	 */
	protected FunctionGenerator funcGen = null;
	// default values
	protected double sampleInt = 0.01;
	/**
	 * These values are replaced by "delta" and "npts" and carry over to later commands that omit
	 * them.
	 */
	protected int numberPoints = 1024;

	/**
	 * Create the synthetic trace menu.
	 */
	public SyntheticCommandMenu(SeisGram2KFrame seisFrame) {

		super(SeisGramText.SYNTHETIC_TRACE);

		this.seisFrame = seisFrame;

		menuItemInsertSynthetic_Impulse = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_IMPULSE);
		add(menuItemInsertSynthetic_Impulse);
		menuItemInsertSynthetic_Sine = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_SINE);
		add(menuItemInsertSynthetic_Sine);
		menuItemInsertSynthetic_ExpDecay = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_EXP_DECAY);
		add(menuItemInsertSynthetic_ExpDecay);
		menuItemInsertSynthetic_GaussianNoise = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_GAUSSIAN_NOISE);
		add(menuItemInsertSynthetic_GaussianNoise);

		funcGen = new FunctionGenerator(SeisGramText.getLocaleString());
	}

	/**
	 * Actions sent when a message has been received from a menu item, or from another object
	 * that association this object as a listener.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(menuItemInsertSynthetic_Impulse)) {
			doInsertSyntheticDialog(FunctionGenerator.TYPE_IMPULSE);
			return;
		}
		else if (e.getSource().equals(menuItemInsertSynthetic_Sine)) {
			doInsertSyntheticDialog(FunctionGenerator.TYPE_SINE);
			return;
		}
		else if (e.getSource().equals(menuItemInsertSynthetic_ExpDecay)) {
			doInsertSyntheticDialog(FunctionGenerator.TYPE_EXP_DECAY);
			return;
		}
		else if (e.getSource().equals(menuItemInsertSynthetic_GaussianNoise)) {
			doInsertSyntheticDialog(FunctionGenerator.TYPE_GAUSSIAN_NOISE);
			return;
		}
	}

	/**
	 * Do the FunctionGenerator params dialog and call the command handler.
	 */
	protected void doInsertSyntheticDialog(int type) {

		Seismogram seismogram = null;
		try {
			// Any failure, such as no active gather, leaves seismogram null, and the dialog still
			// opens.
			seismogram = seisFrame.getActiveGather().getSeismogram(seisFrame.getActiveGather().getActiveSeismogramIndex());
		}
		catch (Exception e) {
		}
		SyntheticDialog dialog = new SyntheticDialog(seisFrame, seismogram, type);
		// If the dialog is cancelled, nothing is applied.
		if (!dialog.doEdit())
			return;

		try {
			if (type == FunctionGenerator.TYPE_IMPULSE) {
				// The command is built as text and parsed again by applyCommand. Values must
				// follow the order it reads them, e.g. funcgen, the impulse name, 5, "delta 0.01
				// npts 1024".
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_IMPULSE + " " + dialog.index
					+ " delta " + dialog.sampleInt + " npts " + dialog.numberPoints);
			}
			else if (type == FunctionGenerator.TYPE_SINE) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_SINE + " " + dialog.frequency
					+ " " + dialog.phase + " delta " + dialog.sampleInt + " npts " + dialog.numberPoints);
			}
			else if (type == FunctionGenerator.TYPE_EXP_DECAY) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_EXP_DECAY + " " + dialog.index
					+ " " + dialog.decayConst + " delta " + dialog.sampleInt + " npts " + dialog.numberPoints);
			}
			else if (type == FunctionGenerator.TYPE_GAUSSIAN_NOISE) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_GAUSSIAN_NOISE + " " + dialog.index
					+ " delta " + dialog.sampleInt + " npts " + dialog.numberPoints);
			}
		}
		catch (JCommandMenuException ex) {
			seisFrame.writeMessage(ex.getMessage());
		}
	}

	protected String[] commandNames = {
		"funcgen",
	};

	protected String[] commandNamesShort = {
		"fgen",
	};

	protected static int cmd_count = 0;
	protected static final int CMD_FUNCGEN = cmd_count++;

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
			commandId = commandId.substring(0, commandId.indexOf(' '));
		}
		catch (Exception e) {
			// if command contains no spaces, we generate exception
			// but we don't care
		}

		for (int i = 0; i < commandNames.length; i++) {
			if (commandId.equals(commandNames[i]) || commandId.equals(commandNamesShort[i])) {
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
		String lastToken = " ";
		argumentString = command;
		StringTokenizer tok = new StringTokenizer(argumentString);

		try {
			tok.nextToken(); // take first token as command
			if (variant == CMD_FUNCGEN) {

				// get function type
				String nextToken = tok.nextToken();
				// The type is chosen by name. If the name matches none of the four types, params
				// stays empty.
				funcGen.setType(nextToken);
				int funcType = funcGen.getType();
				// get function params based on type
				double[] params = new double[0];
				if (funcType == FunctionGenerator.TYPE_IMPULSE) {
					params = new double[2];
					params[0] = Double.parseDouble(tok.nextToken());
					// Impulse and noise read only one value, and the second param is fixed at 1.
					params[1] = 1.;
				}
				else if (funcType == FunctionGenerator.TYPE_SINE) {
					params = new double[2];
					params[0] = Double.parseDouble(tok.nextToken());
					params[1] = Double.parseDouble(tok.nextToken());
				}
				else if (funcType == FunctionGenerator.TYPE_EXP_DECAY) {
					params = new double[2];
					params[0] = Double.parseDouble(tok.nextToken());
					params[1] = Double.parseDouble(tok.nextToken());
				}
				else if (funcType == FunctionGenerator.TYPE_GAUSSIAN_NOISE) {
					params = new double[2];
					params[0] = Double.parseDouble(tok.nextToken());
					params[1] = 1.;
				}

				// set params
				funcGen.setParams(params);
				
				// Keywords are matched by prefix and case is ignored, so "DELTA" or "deltat" both
				// work. Each keyword takes the next token as its value. A missing value ends in
				// NoSuchElementException.
				while (tok.hasMoreTokens()) {

					// Only keywords are recorded, so an error reports the keyword and not the bad
					// value after it.
					lastToken = tok.nextToken(); // token to parse
					String token = lastToken.toLowerCase();

					// get sample interval
					if (token.startsWith("delta")) {
						sampleInt = Double.parseDouble(tok.nextToken());
					}
					
					// get number points
					else if (token.startsWith("npts")) {
						numberPoints = Integer.parseInt(tok.nextToken());
					}
					
					// unknown token
					else {
						// This exception is caught by the general catch below and rethrown with
						// the same message.
						throw new JCommandMenuException("Parsing or applying command", argumentString, lastToken);
					}

				}
				
				// create seismogram from existing if possible
				Seismogram seismogram = null;
				
				// The active trace is copied only if its sample interval equals sampleInt exactly
				// (double ==) and its length equals numberPoints. For example, 0.01 against
				// 0.0100001 gives a new empty trace.
				if (seisFrame.getActiveGather() != null) {
					Seismogram seismogram1 = seisFrame.getActiveGather().getSeismogram(seisFrame.getActiveGather().getActiveSeismogramIndex());
					if ((seismogram1.timeSeries.sampleInt == sampleInt) &&
						(seismogram1.timeSeries.sampleLength() == numberPoints)
						) {
						seismogram = new Seismogram(seismogram1);
					}
				}
				
				// or create a new empty seismogram
				if (seismogram == null) {
					seismogram = new Seismogram(seisFrame, sampleInt, numberPoints);
				}
				// add seismogram to a new gather panel and gather
				GatherPanel gatherPanel = seisFrame.createEmptyGatherPanel();
				gatherPanel.addSeismogram(seismogram, 0);
				seisFrame.addGather(gatherPanel, true, true, false);
				
				// apply function generator process to new gather panel
				seisFrame.applyTimeDomainProcess(funcGen, getCommandString(), true, false);
			}
		}
		
		// catch various errors
		catch (NoSuchElementException e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, lastToken);
		}
		catch (TimeDomainException e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, lastToken);
		}
		catch (NumberFormatException e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, lastToken);
		}
		catch (Exception e) {
			if (SeisGram2KFrame.PRINT_STACK_TRACES)
				e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, lastToken);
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
			
		// create command
		String command = commandNamesShort[variant];

		if (variant == CMD_FUNCGEN) {
			// add function type
			if (funcGen.type == FunctionGenerator.TYPE_IMPULSE) {
				// Impulse writes only params[0], because params[1] is always 1 when parsed.
				command += " " + FunctionGenerator.NAME_IMPULSE.toUpperCase() + " " + funcGen.params[0];
			}
			else if (funcGen.type == FunctionGenerator.TYPE_SINE) {
				command += " " + FunctionGenerator.NAME_SINE.toUpperCase() + " " + funcGen.params[0] + " " + funcGen.params[1];
			}
			else if (funcGen.type == FunctionGenerator.TYPE_EXP_DECAY) {
				command += " " + FunctionGenerator.NAME_EXP_DECAY.toUpperCase()
					+ " " + funcGen.params[0] + " " + funcGen.params[1];
			}
			else if (funcGen.type == FunctionGenerator.TYPE_GAUSSIAN_NOISE) {
				command += " " + FunctionGenerator.NAME_GAUSSIAN_NOISE.toUpperCase() + " " + funcGen.params[0];
			}

			// add sample interval and number points
			command += " delta " + sampleInt;
			command += " npts " + numberPoints;
		}
		
		return command;
	}

}
