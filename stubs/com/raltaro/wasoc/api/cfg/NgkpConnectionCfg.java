// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.cfg;

/**
 * NGKP channel config. A logical NGKP link uses two channels: the one with sendDirection=true
 * carries our data telegrams (and the partner's acks), the other the partner's data (and our acks).
 * senderId is our node id, receiverId the partner's; both channels use the same pair.
 */
public abstract class NgkpConnectionCfg extends WaSocConnectionCfg {

	protected final int senderId;
	protected final int receiverId;
	protected final boolean sendDirection;
	protected long disconnectIdleTime;
	protected long acknowledgeTimeout = 10000;
	protected long aliveTelegramRate;

	protected NgkpConnectionCfg(String name, String host, int port, int senderId, int receiverId, boolean sendDirection) {
		super(name, host, port, true);
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.sendDirection = sendDirection;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public boolean isSendDirection() {
		return sendDirection;
	}

	public long getDisconnectIdleTime() {
		return disconnectIdleTime;
	}

	/** Milliseconds without any received telegram before the link is dropped; 0 = never. */
	public void setDisconnectIdleTime(long disconnectIdleTime) {
		this.disconnectIdleTime = disconnectIdleTime;
	}

	public long getAcknowledgeTimeout() {
		return acknowledgeTimeout;
	}

	/** Milliseconds to wait for the ack of a sent data telegram before repeating it; 0 = no repeat. */
	public void setAcknowledgeTimeout(long acknowledgeTimeout) {
		this.acknowledgeTimeout = acknowledgeTimeout;
	}

	public long getAliveTelegramRate() {
		return aliveTelegramRate;
	}

	/** Milliseconds of send silence after which an alive telegram is sent; 0 = none. */
	public void setAliveTelegramRate(long aliveTelegramRate) {
		this.aliveTelegramRate = aliveTelegramRate;
	}
}
