/*
 * Builds the control panel for a set of SymbolLists. The constructor stores the settings and
 * creates the optional caption plus the display-all and remove-all buttons, all wired to the
 * shared action listener. updateButtons must run before the button array or the displayed count
 * hold anything useful. It clears the panel, puts a header column on top and a grid of
 * SymbolListCarteButtons for the lists in view below. Each later call rebuilds everything from
 * scratch with fresh buttons.
 */
package net.galdaza.carte;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JMultiLineLabel;

public class SymbolListPanel extends JPanel {

    /**
     * Elements must be SymbolList objects, because updateButtons casts each one.
     */
    protected Vector symbolListVector = null;
    protected MouseListener mListener;
    protected ActionListener aListener;
    protected Color buttonNotSelectedColor;
    protected Color defaultBackgroundColor;
    protected boolean addDisplayAllButton = true;
    protected boolean addRemoveAllButton = true;

    /**
     * Number of buttons placed on screen by the last updateButtons call.
     */
    protected int numberDisplayed = 0;
    protected int padSize = 0;  // # buttons in each column

    protected JLabel label = null;
    /**
     * Placeholders that the constructor replaces with buttons carrying localized text.
     */
    protected JButton displayAllButton = new AJLJButton("");
    protected JButton removeAllButton = new AJLJButton("");

    /**
     * Empty until updateButtons runs. Afterwards it holds one button per list, in the same order
     * as symbolListVector, including buttons for lists that were not placed on screen.
     */
    protected SymbolListCarteButton[] symbolListCarteButtons =
            new SymbolListCarteButton[0];

    /**
     * Constructor
     */
    public SymbolListPanel (Vector symbolListVector,
            String label,
            MouseListener mListener,
            ActionListener aListener,
            Font font,
            Color bottonNotSelectedColor,
            Color defaultBackgroundColor,
            boolean addDisplayAllButton,
            boolean addRemoveAllButton,
            int padSize) {

        super();

        this.symbolListVector = symbolListVector;
        this.mListener = mListener;
        this.aListener = aListener;
        this.buttonNotSelectedColor = bottonNotSelectedColor;
        this.defaultBackgroundColor = defaultBackgroundColor;
        this.addDisplayAllButton = addDisplayAllButton;
        this.addRemoveAllButton = addRemoveAllButton;
        this.padSize = padSize;

        // set layout for this panel
        setLayout(new BorderLayout());

        if (label != null) {
             // A '%' in the caption marks a line break.
             this.label = new JMultiLineLabel(label.replace('%', '\n'), JLabel.CENTER);
        }
        displayAllButton = new AJLJButton(CarteLocaleText.DISPLAY_ALL);
        displayAllButton.addActionListener(aListener);
        removeAllButton = new AJLJButton(CarteLocaleText.REMOVE_ALL);
        removeAllButton.addActionListener(aListener);
    }

    public void updateButtons(CartePanel panel) {

        // Removes all previous content so that repeated calls do not stack old components.
        this.removeAll();

        JPanel buttonLabelPanel = new JPanel(new GridLayout(0, 1));
        if (label != null) buttonLabelPanel.add(label);
        if (addDisplayAllButton) buttonLabelPanel.add(displayAllButton);
        if (addRemoveAllButton) buttonLabelPanel.add(removeAllButton);

        this.add(buttonLabelPanel, BorderLayout.NORTH);

        int width;  // number of columns of layers, calculated later
        int height = 1;  // will be max needed for button label

        // check if symbol lists fit window, count displayed
        width = 1 + symbolListVector.size() / padSize;
        numberDisplayed = 0;

        JPanel symbolListsPanel = new JPanel(new GridLayout(0, width));

        // create symbol type buttons
	symbolListCarteButtons = new SymbolListCarteButton[symbolListVector.size()];
	for (int i = 0; i < symbolListVector.size(); i++) {
	    SymbolList symbolList = ((SymbolList)symbolListVector.elementAt(i));
            symbolListCarteButtons[i] = new SymbolListCarteButton(
                symbolList, mListener, aListener, buttonNotSelectedColor);
            // Buttons for lists outside the view are created but not added, and height tracks the
            // tallest button label in lines.
            if (symbolList.isInside(panel)) {
                symbolListsPanel.add(symbolListCarteButtons[i]);
                height = Math.max(height, symbolListCarteButtons[i].getNumberTextLines());
                numberDisplayed += 1;
            }
        }

        // add empty label components to fill out grid
        int emptyLabelCount = padSize * width - numberDisplayed * height;
        for (int i = 0; i < emptyLabelCount; i++) {
            JLabel emptyLabel = new JLabel("");
            symbolListsPanel.add(emptyLabel);
        }

        this.add(symbolListsPanel, BorderLayout.CENTER);
    }

     public SymbolListCarteButton[] getSymbolListCarteButtons() {
        return(this.symbolListCarteButtons);
     }

     public int getNumberDisplayed() {
        return(this.numberDisplayed);
     }

} // end of class SymbolListPanel
