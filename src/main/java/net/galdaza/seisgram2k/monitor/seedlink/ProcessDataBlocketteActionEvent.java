/*
 * Carries a received SeedLink packet and its data blockette as an ActionEvent. The manager is both
 * the event source and a typed field, so a listener gets it without casting, and it is the one
 * asked to process the blockette.
 */
package net.galdaza.seisgram2k.monitor.seedlink;

import java.awt.event.ActionEvent;

import edu.iris.Fissures.seed.container.Blockette;

import nl.knmi.orfeus.seedlink.SLPacket;

/**
 * Asks a SeedLinkManager to process the data blockette of a packet it received.
 */
public class ProcessDataBlocketteActionEvent extends ActionEvent {

    private static final long serialVersionUID = 1L;

    public final SeedLinkManager seedLinkManager;
    public final Blockette blockette;
    public final SLPacket slpack;

    public ProcessDataBlocketteActionEvent(SeedLinkManager seedLinkManager, String command, Blockette blockette,
            SLPacket slpack) {
        super(seedLinkManager, ActionEvent.ACTION_PERFORMED, command);
        this.seedLinkManager = seedLinkManager;
        this.blockette = blockette;
        this.slpack = slpack;
    }

}
