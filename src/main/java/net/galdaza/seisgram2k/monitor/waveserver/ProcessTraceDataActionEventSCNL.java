package net.galdaza.seisgram2k.monitor.waveserver;

import java.awt.event.ActionEvent;

import net.galdaza.earthworm.WSPacketSCNL;

/**
 * The event by which a WaveserverManagerSCNL hands a wave server reply to its own actionPerformed:
 * the source is the manager, the command "processTraceData".
 */
public class ProcessTraceDataActionEventSCNL extends ActionEvent {

	private static final long serialVersionUID = 1L;

	/** the manager that made the event; only that manager processes it */
	public WaveserverManagerSCNL waveserverManager;

	/** the reply to process */
	public WSPacketSCNL wspack;

	public ProcessTraceDataActionEventSCNL(WaveserverManagerSCNL waveserverManager, String command, WSPacketSCNL wspack) {
		// The manager is the event source; the reply is kept by reference.
		super(waveserverManager, ActionEvent.ACTION_PERFORMED, command);
		this.waveserverManager = waveserverManager;
		this.wspack = wspack;
	}

}
