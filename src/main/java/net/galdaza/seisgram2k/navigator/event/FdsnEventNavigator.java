/*
 * Extends the event navigator with a QuakeML-backed event table and a checkbox that decides which
 * gathers receive a chosen event's metadata. A double click calls mergeFdsnEventMetaData, which
 * takes the selected Event and merges it into each seismogram of either the active gather or every
 * gather of the main frame. It then resets those gathers' travel-time flag and brings the frame to
 * front.
 */
package net.galdaza.seisgram2k.navigator.event;

import edu.sc.seis.seisFile.SeisFileException;
import edu.sc.seis.seisFile.fdsnws.quakeml.Event;
import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JCheckBox;
import javax.xml.stream.XMLStreamException;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgramutils.SeisGramText;

public class FdsnEventNavigator
	extends EventNavigator
{

    public FdsnEventNavigator(SeisGram2KFrame seisGram)
    {

	super(seisGram);

	// add controls for data retrieval
	if (checkBoxApplyToAllGathers == null) {
	    checkBoxApplyToAllGathers = new JCheckBox(SeisGramText.APPLY_TO_ALL_GATHERS);
	    checkBoxApplyToAllGathers.setSelected(seisGram.getTrueFalseParameter(true,
		    "channel.merge.fdsn.event.apply_to_all_groups"));
	}
	checkBoxApplyToAllGathers.setToolTipText(SeisGramText.EVENT_TABLE_APPLY_TO_ALL_GATHERS_TOOLTOP);

	menuPanel.add(checkBoxApplyToAllGathers);
    }

    // display an event Table in the navigator
    public int displayEventTable(Quakeml quakeml)
	    throws XMLStreamException, SeisFileException
    {
	return (displayEventTable(new QuakemlEventTableModel(quakeml)));
    }

    protected void mergeFdsnEventMetaData()
    {

	Event event = getSelectedEvent();

	// With no selected event every gather is left untouched and the frame is not raised.
	if (event == null)
	    return;

	// for all selected gather(s) ...
	if (!checkBoxApplyToAllGathers.isSelected()) {
	    // only the active gather
	    Seismogram[] seismogram = seisFrame.getActiveGather().getSeismograms();
	    for (int i = 0; i < seismogram.length; i++) {
		seismogram[i].mergeMetaDataFdsnEvent(event);
	    }
	    // The flag is cleared only after all seismograms have been merged, so the gather's
	    // travel-time state follows the newly merged metadata.
	    seisFrame.getActiveGather().setTravelTimeInitlialized(false);
	} else {
	    // all gathers
	    for (GatherPanel gather : seisFrame.getGatherList()) {
		Seismogram[] seismogram = gather.getSeismograms();
		for (int i = 0; i < seismogram.length; i++) {
		    seismogram[i].mergeMetaDataFdsnEvent(event);
		}
		gather.setTravelTimeInitlialized(false);
	    }
	}

	seisFrame.toFront();

    }

    public void mouseClicked(MouseEvent event)
    {
	// Only an unconsumed double click merges, and consuming it keeps other listeners on the same
	// event from merging again.
	if (event.getClickCount() == 2 && !event.isConsumed()) {
	    event.consume();
	    mergeFdsnEventMetaData();
	}
    }

    @Override
    public void propertyChange(PropertyChangeEvent changeEvent)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
