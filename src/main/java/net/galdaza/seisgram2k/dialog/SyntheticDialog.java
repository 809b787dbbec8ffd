/*
 * Collects the parameters of a synthetic trace in a modal Swing dialog. The constructor seeds the
 * public fields from the given seismogram's sample interval and length, or keeps the defaults, and
 * sets the default sample index from that length. doEdit then builds a two-column grid of labels
 * and fields whose rows depend on the generator type. It shows the grid again after each error
 * until the entries parse and pass the range checks or the user cancels. Callers read the public
 * fields after doEdit returns true.
 */
package net.galdaza.seisgram2k.dialog;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.timedom.FunctionGenerator;

/**
 * Asks for the parameters of a synthetic seismogram of a FunctionGenerator type: sample interval
 * and number of points (those of the given seismogram by default), and the sample index,
 * frequency, phase or decay constant the type uses.
 */
public class SyntheticDialog {

    protected SeisGram2KFrame seisFrame;

    protected int type;

    public int index = 0;
    public double sampleInt = 0.01;
    public int numberPoints = 1024;
    public double frequency = 1.0;
    public double phase = 0.0;
    public double decayConst = 1.0;

    public SyntheticDialog(SeisGram2KFrame seisFrame, Seismogram seismogram, int type) {
        this.seisFrame = seisFrame;
        this.type = type;
        // With a null seismogram, the defaults of 0.01 s and 1024 points stay.
        if (seismogram != null) {
            sampleInt = seismogram.timeSeries.sampleInt;
            numberPoints = seismogram.timeSeries.sampleLength();
        }
        // Set after the length is known, so it scales with it: 1024 points give index 128.
        index = numberPoints / 8;
    }

    /**
     * Shows the dialog until the values of the fields it shows are valid or it is cancelled;
     * returns true for OK.
     */
    public boolean doEdit() {
        JTextField fieldSampleInt = new JTextField(String.valueOf(sampleInt), 10);
        JTextField fieldNumberPoints = new JTextField(String.valueOf(numberPoints), 10);
        JTextField fieldIndex = new JTextField(String.valueOf(index), 10);
        JTextField fieldFrequency = new JTextField(String.valueOf(frequency), 10);
        JTextField fieldPhase = new JTextField(String.valueOf(phase), 10);
        JTextField fieldDecayConst = new JTextField(String.valueOf(decayConst), 10);
        // Zero rows lets the grid grow by one row per label and field pair added.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(new JLabel(SeisGramText.SAMPLE_INTERVAL + " (" + SeisGramText.SEC + ")"));
        panel.add(fieldSampleInt);
        panel.add(new JLabel(SeisGramText.NUMBER_POINTS));
        panel.add(fieldNumberPoints);
        // A sine shows frequency and phase in place of the sample index; every other type shows
        // the index.
        if (type == FunctionGenerator.TYPE_SINE) {
            panel.add(new JLabel(SeisGramText.FREQUENCY + " (Hz)"));
            panel.add(fieldFrequency);
            panel.add(new JLabel(SeisGramText.PHASE + " (deg)"));
            panel.add(fieldPhase);
        } else {
            panel.add(new JLabel(SeisGramText.SAMPLE_INDEX));
            panel.add(fieldIndex);
        }
        // An exponential decay shows its decay constant in addition to the sample index.
        if (type == FunctionGenerator.TYPE_EXP_DECAY) {
            panel.add(new JLabel(SeisGramText.DECAY_CONSTANT + " (1/s)"));
            panel.add(fieldDecayConst);
        }
        // The same panel is shown again after an error, so the user's entries stay in the fields.
        while (true) {
            // Any result other than OK, including closing the window, counts as a cancel.
            if (JOptionPane.showConfirmDialog(seisFrame, panel, SeisGramText.SYNTHETIC_TRACE, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return false;
            }
            try {
                double newSampleInt = Double.parseDouble(fieldSampleInt.getText().trim());
                int newNumberPoints = Integer.parseInt(fieldNumberPoints.getText().trim());
                // Hidden fields are parsed too; they still hold the text they were built with.
                int newIndex = Integer.parseInt(fieldIndex.getText().trim());
                // The index is range-checked only when it is shown: with 1024 points it must lie
                // in 0 to 1023. Throwing NumberFormatException sends range errors to the same
                // message as parse errors.
                if (newSampleInt <= 0.0 || newNumberPoints < 1 || (type != FunctionGenerator.TYPE_SINE
                        && (newIndex < 0 || newIndex >= newNumberPoints))) {
                    throw new NumberFormatException();
                }
                frequency = Double.parseDouble(fieldFrequency.getText().trim());
                phase = Double.parseDouble(fieldPhase.getText().trim());
                decayConst = Double.parseDouble(fieldDecayConst.getText().trim());
                // The checked values are stored only after every field has parsed.
                sampleInt = newSampleInt;
                numberPoints = newNumberPoints;
                index = newIndex;
                return true;
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(seisFrame, SeisGramText.INVALID_VALUE, SeisGramText.SYNTHETIC_TRACE,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
