/*
 * Shows the travel-time tool's current options in a dialog, and on Apply writes them back to the
 * TravelTimeToolManager and calls updateTauP. The phase check boxes and the phase text field are
 * linked one way only: ticking a box rewrites the field from the ticked boxes, but typing in the
 * field leaves the boxes unchanged. Apply reads only the field. Close hides the dialog without
 * applying anything.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgramutils.SeisGramText;

/**
 * Options of the travel-time tool: the phases (a check box for each usual phase and the list
 * itself), the TauP model, the distance units, whether the origin time or the first arrival stays
 * fixed when the source moves, and whether only the first arrival of each phase is shown.
 */
public class TravelTimeDialog extends JDialog implements ActionListener {

    protected TravelTimeToolManager toolManager;

    protected JCheckBox[] phaseCheckBoxes;

    protected JTextField phaseListField;

    protected JRadioButton radioDegrees;
    protected JRadioButton radioKm;
    protected JRadioButton radioFixOtime;
    protected JRadioButton radioFixFirstArrival;
    protected JCheckBox checkOnlyEarliest;

    protected JButton buttonApply;
    protected JButton buttonClose;

    public TravelTimeDialog(TravelTimeToolManager toolManager, SeisGram2KFrame seisFrame) {
        super(seisFrame, SeisGramText.PHASES + " - " + SeisGramText.OPTIONS);
        this.toolManager = toolManager;

        // The usual phases depend on school mode; the comma-separated default string gives one
        // check box per phase, in its order.
        String[] phases = (seisFrame.isSchool() ? TravelTimeToolManager.DEFAULT_PHASES_SCHOOL
                : TravelTimeToolManager.DEFAULT_PHASES).split(",");
        JPanel phasePanel = new JPanel(new GridLayout(0, 6));
        phaseCheckBoxes = new JCheckBox[phases.length];
        // Wrapping the list in commas makes contains match whole names only: for list "PP,S" the
        // text is ",PP,S,", so phase "P" (",P,") stays unticked, though a plain contains("P")
        // would match.
        String list = "," + toolManager.getTravelTimePhaseList() + ",";
        for (int i = 0; i < phases.length; i++) {
            phaseCheckBoxes[i] = new JCheckBox(phases[i], list.contains("," + phases[i] + ","));
            phaseCheckBoxes[i].addActionListener(this);
            phasePanel.add(phaseCheckBoxes[i]);
        }
        phaseListField = new JTextField(toolManager.getTravelTimePhaseList(), 30);

        // Any units value other than exactly KM, null included, selects degrees, and radioKm takes
        // the opposite, so exactly one unit is selected.
        radioDegrees = new JRadioButton(SeisGramText.DEG, !SeisGramText.KM.equals(toolManager.getTravelTimeDistanceUnits()));
        radioKm = new JRadioButton(SeisGramText.KM, !radioDegrees.isSelected());
        ButtonGroup unitsGroup = new ButtonGroup();
        unitsGroup.add(radioDegrees);
        unitsGroup.add(radioKm);
        radioFixOtime = new JRadioButton(SeisGramText.FIX_OTIME, toolManager.getTravelTimeFixOtime());
        radioFixFirstArrival = new JRadioButton(SeisGramText.FIX_FIRST_ARRIVAL, toolManager.getTravelTimeFixFirstArrival());
        // If the manager reports both fix modes true, ButtonGroup.add deselects the second button
        // added, so origin time wins.
        ButtonGroup fixGroup = new ButtonGroup();
        fixGroup.add(radioFixOtime);
        fixGroup.add(radioFixFirstArrival);
        checkOnlyEarliest = new JCheckBox(SeisGramText.ONLY_EARLIEST_PHASE, toolManager.isDisplayOnlyEarliestPhaseCheck());

        JPanel optionsPanel = new JPanel(new GridLayout(0, 1));
        optionsPanel.add(row(new JLabel(SeisGramText.PHASES + ":"), phaseListField));
        // The model row appears only when the manager has a combo box, and that combo box is the
        // manager's own component placed in this dialog.
        if (toolManager.tauPModelsComboBox != null)
            optionsPanel.add(row(new JLabel(SeisGramText.MODEL + ":"), toolManager.tauPModelsComboBox));
        optionsPanel.add(row(new JLabel(SeisGramText.DIST + ":"), radioDegrees, radioKm));
        optionsPanel.add(row(radioFixOtime, radioFixFirstArrival));
        optionsPanel.add(row(checkOnlyEarliest));

        buttonApply = new JButton(SeisGramText.APPLY);
        buttonApply.addActionListener(this);
        buttonClose = new JButton(SeisGramText.CLOSE);
        buttonClose.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(phasePanel, BorderLayout.NORTH);
        getContentPane().add(optionsPanel, BorderLayout.CENTER);
        getContentPane().add(row(buttonApply, buttonClose), BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(seisFrame);
    }

    protected static JPanel row(java.awt.Component... components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (java.awt.Component component : components)
            panel.add(component);
        return panel;
    }

    /**
     * Gives the options to the tool and shows the travel times again.
     */
    public void apply() {
        // Whitespace is stripped, so a typed "P, S" is sent as "P,S".
        toolManager.setTravelTimePhaseList(phaseListField.getText().replaceAll("\\s", ""));
        toolManager.setTravelTimeDistanceUnits(radioKm.isSelected() ? SeisGramText.KM : SeisGramText.DEG);
        // Any state other than fixed origin time is sent as fixed first arrival.
        if (radioFixOtime.isSelected())
            toolManager.setTravelTimeFixOtime();
        else
            toolManager.setTravelTimeFixFirstArrival();
        toolManager.setDisplayOnlyEarliestPhaseCheck(checkOnlyEarliest.isSelected());
        toolManager.updateTauP(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonApply) {
            apply();
        } else if (e.getSource() == buttonClose) {
            // Hiding keeps the dialog and any edits that were not applied for the next time it is
            // shown.
            setVisible(false);
        } else {
            // a phase check box: the list is the phases checked
            StringBuilder list = new StringBuilder();
            // The list follows check-box order, not field order, and any typed phase without a
            // check box is dropped: ticking P and S gives "P,S".
            for (JCheckBox checkBox : phaseCheckBoxes) {
                if (checkBox.isSelected())
                    list.append(list.length() > 0 ? "," : "").append(checkBox.getText());
            }
            phaseListField.setText(list.toString());
        }
    }

}
