/*
 * Describes an SDXP partner on a connector through its port, connection numbers, names and its
 * offset to MFS system time.
 */
package com.dalmelix.simulation.entities.sdxp;

import java.util.SortedSet;

public interface IConnectorSdxpPartner extends ISdxpTelegramHandler {

	public int getPortNumber();

	public SortedSet<Integer> getConnectionNumbers();
	
	public SortedSet<Integer> getMainConnectionNumbers();

	public String getPartnerName();

	public ConnectorSdxp getConnector();

	/**
	 * Partner name plus TCP connection number; partner "P" on connection 3 gives "P-3".
	 */
	default public String getSenderName(int tcpConnectionNumber) {
		return getPartnerName() + "-" + tcpConnectionNumber;
	}

	/**
	 * Ignores the connection number and falls back to "MFS" when there is no connector.
	 */
	default public String getReceiverName(int tcpConnectionNumber) {
		return (getConnector() == null) ? "MFS" : getConnector().getMfsPartnerId();
	}

	public long getMfsSystemMillisOffset();

}
