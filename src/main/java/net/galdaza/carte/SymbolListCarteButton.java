/*
 * Button that stands for one SymbolList, labelled with the list name and coloured to show whether
 * that list is displayed.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class SymbolListCarteButton extends CarteButton {

    protected SymbolList symbolList;

    public SymbolListCarteButton(SymbolList symbolList,
            MouseListener mListener, ActionListener aListener,
            Color bottonNotSelectedColor) {

	super(symbolList.name, mListener, aListener, bottonNotSelectedColor);
        this.symbolList = symbolList;
    }

    /**
     * Lets listeners find the list behind a clicked button.
     */
    SymbolList getSymbolList() {
	return(symbolList);
    }

    /**
     * Graphics related methods
     *
     */
    @Override
    public void setLook() {
	// A displayed list shows its own color; otherwise the button falls back to
	// defaultBackgroundColor.
	if (symbolList.displayed) {
	    setBackground(symbolList.color);
	} else {
	    setBackground(defaultBackgroundColor);
	}
    }

} // end of class SymbolListCarteButton
