package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.event.ActionEvent;

import net.galdaza.earthworm.WSPacketSCN;

/**
 * The event by which a WaveserverManagerSCN hands a wave server reply to its own actionPerformed:
 * the source is the manager, the command "processTraceData".
 */
public class ProcessTraceDataActionEventSCN extends ActionEvent {

	private static final long serialVersionUID = 1L;

	/** the manager that made the event; only that manager processes it */
	public WaveserverManagerSCN waveserverManager;

	/** the reply to process */
	public WSPacketSCN wspack;

	public ProcessTraceDataActionEventSCN(WaveserverManagerSCN waveserverManager, String command, WSPacketSCN wspack) {
		// The manager is the event source; the reply is kept by reference.
		super(waveserverManager, ActionEvent.ACTION_PERFORMED, command);
		this.waveserverManager = waveserverManager;
		this.wspack = wspack;
	}

}
