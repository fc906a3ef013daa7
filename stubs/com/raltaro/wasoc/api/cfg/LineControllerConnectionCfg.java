// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.cfg;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.plugin.protocol.linecontroller.LineControllerProtocolAdapter;

/**
 * Text connection of a pick-by-light line controller. Until setConnectionName is called the name
 * is "LC&lt;controllerId&gt;-&lt;pblSystem&gt;".
 */
public class LineControllerConnectionCfg extends WaSocConnectionCfg {

	private final int controllerId;
	private final int pblSystem;
	private long disconnectIdleTime;
	private long sendAliveTelegramRate;

	public LineControllerConnectionCfg(String host, int port, int controllerId, int pblSystem, boolean serverSocket) {
		super("LC" + controllerId + "-" + pblSystem, host, port, serverSocket);
		this.controllerId = controllerId;
		this.pblSystem = pblSystem;
	}

	public void setConnectionName(String connectionName) {
		this.name = connectionName;
	}

	public long getDisconnectIdleTime() {
		return disconnectIdleTime;
	}

	public void setDisconnectIdleTime(long disconnectIdleTime) {
		this.disconnectIdleTime = disconnectIdleTime;
	}

	public long getSendAliveTelegramRate() {
		return sendAliveTelegramRate;
	}

	public void setSendAliveTelegramRate(long sendAliveTelegramRate) {
		this.sendAliveTelegramRate = sendAliveTelegramRate;
	}

	@Override
	public ProtocolAdapter createProtocolAdapter() {
		return new LineControllerProtocolAdapter(name, disconnectIdleTime, sendAliveTelegramRate);
	}

	@Override
	public String toString() {
		return super.toString() + " controller " + controllerId + " system " + pblSystem;
	}
}
