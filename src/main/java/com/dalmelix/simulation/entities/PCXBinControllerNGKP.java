/*
 * Lets the PCX bin controller talk through an NGKP connector by wrapping PCX XML in TT9001
 * telegrams. Incoming TT9001 payloads are unmarshalled and passed to the parent's PCX handling.
 * Outgoing PCX telegrams are marshalled, stamped with the sender port and the sender and receiver
 * ids, and sent through the connector. That connector is looked up by senderId on reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT9001;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.Arrays;
import java.util.List;

/**
 * This class simulates a PCX controller via NGKP.
 */
public class PCXBinControllerNGKP extends PCXBinController implements IConnectorNGKPPartner {
	private static final long serialVersionUID = 1L;

	/**
	 * These numbers identify this end and the partner on the NGKP link; receiverId starts at 201
	 * and the rest at 0.
	 */
	protected int senderId = 0;
	protected int receiverId = 201;
	protected int senderPort = 0;
	protected int receiverPort = 0;

	/**
	 * Not serialized; onReset fills it again and setConnectorNgkp can set it.
	 */
	protected transient ConnectorNGKP connectorNgkp;

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("senderId", senderId, 0, "PCX Bin Controller");
		setIntegerProperty("receiverId", receiverId, 0, "PCX Bin Controller");
		setIntegerProperty("senderPort", senderPort, 0, "PCX Bin Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "PCX Bin Controller");
	}

	/**
	 * The fields are set before the parent runs, so the parent already sees the new ids and ports.
	 */
	@Override
	public void onPropertiesChanged() {
		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");

		super.onPropertiesChanged();
	}

	/**
	 * The PCX connector the parent found is cleared, so traffic runs only over NGKP.
	 */
	@Override
	public void onReset() {
		super.onReset();

		// invalidate parent connector
		connectorPcx = null;

		// get current connector
		connectorNgkp = CoreUtils.getConnectorNGKP(core, senderId, this);
	}

	/**
	 * Telegrams for this entity are routed by senderId as a string, for example "7".
	 */
	@Override
	public String getTelegramHandlerId() {
		return Integer.toString(senderId);
	}

	/**
	 * Only TT9001 telegrams are accepted. If the XML cannot be unmarshalled, the error is logged
	 * and the telegram is dropped, with no exception thrown.
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT9001) {
			try {
				// convert to pcx telegram
				TT9001 tt9001 = (TT9001) telegram;
				PCXTelegram pcxTelegram = PCXTelegramBinder.getInstance().unmarshal(tt9001.getXmlContent());

				// send pcx telegram to parent
				super.onTelegram(pcxTelegram);

			} catch (Exception e) {
				core.logError(this, "unable to handle telegram, invalid xml content (" + e.toString() + "): " + telegram, e);
			}
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}

	/**
	 * Conversion errors are logged and the telegram is dropped; nothing is thrown.
	 */
	@Override
	public void sendTelegram(Entity sender, PCXTelegram telegram) {
		try {
			// convert to ngkp telegram
			String xml = PCXTelegramBinder.getInstance().marshal(telegram);
			TT9001 tt9001 = new TT9001();
			tt9001.setXmlContent(xml);
			tt9001.setPort(senderPort);
			sendTelegram(sender, tt9001);

		} catch (Exception e) {
			core.logError(this, "unable to send telegram, unable to convert pcx telegram to ngkp telegram: " + telegram, e);
		}
	}

	/**
	 * The ids are written into the telegram just before it is sent, so callers do not need to set
	 * them.
	 */
	public void sendTelegram(Entity sender, NGKPTelegram telegram) {
		if (connectorNgkp != null) {
			// send to ngkp partner
			telegram.setSenderID(senderId);
			telegram.setReceiverID(receiverId);
			connectorNgkp.sendTelegram(sender, telegram);

		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	/**
	 * Draws the outline, then a second outline inset by 2 pixels. For a rectangle at (10,10) sized
	 * 100x50 with corners in the order top-left, top-right, bottom-right, bottom-left, the inner
	 * corners are (12,12), (108,12), (108,58) and (12,58).
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core)) {
			// The alias is drawn 4 pixels right of and 5 pixels above the inset corner 3.
			g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	/**
	 * The parent's validation is not called; this only reports a missing connector, which is the
	 * case until onReset or setConnectorNgkp sets it.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		if (connectorNgkp == null) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found",
					ValidationMessage.Severity.MEDIUM));
		}
	}

	/**
	 * For example, senderId 7 gives "PCXNGKP7".
	 */
	@Override
	public String getAliasId() {
		return "PCXNGKP" + senderId;
	}

	@Override
	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	@Override
	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	public ConnectorNGKP getConnectorNgkp() {
		return connectorNgkp;
	}

	public void setConnectorNgkp(ConnectorNGKP connectorNgkp) {
		this.connectorNgkp = connectorNgkp;
	}

	/**
	 * Describes the one link of this entity using its ports and ids.
	 */
	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
	}
}
