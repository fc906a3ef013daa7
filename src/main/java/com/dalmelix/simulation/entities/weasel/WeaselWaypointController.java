/*
 * Acts as an NGKP connector partner that routes telegrams between a fleet controller and the
 * weasel waypoints sharing its controller number. onReset resolves the connector by senderId and
 * indexes the matching waypoints by waypoint code. onTelegram passes TT2311 orders to the waypoint
 * whose code matches the order's mobile waypoint, logs and drops TT2337 status telegrams, and logs
 * any other type as an error. sendTelegram stamps outgoing telegrams with this controller's ids
 * and port before passing them to the connector, so onReset must run before telegrams move in
 * either direction.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.AntSimSocConfig;
import com.dalmelix.simulation.entities.ConnectorNGKP;
import com.dalmelix.simulation.entities.ConnectorNGKPConnection;
import com.dalmelix.simulation.entities.IConnectorNGKPPartner;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT2311;
import com.dalmelix.simulation.telegrams.ngkp.TT2337;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weasel Waypoint Controller
 * This entity is a concrete Connector NGKP partner.
 * It forwards order telegrams to the Weasel waypoints with its controller number.
 */
@Deprecated
public class WeaselWaypointController extends Entity implements IConnectorNGKPPartner {

	private static final long serialVersionUID = 1L;

	/**
	 * senderId identifies this controller: it selects the connector in onReset, forms the alias
	 * and handler id, and is stamped as the sender on outgoing telegrams.
	 */
	protected int senderId;
	protected int receiverId;
	/**
	 * senderPort becomes the port of outgoing telegrams; both ports are also reported in
	 * getNGKPConnections.
	 */
	@AntSimSocConfig
	protected int senderPort;
	@AntSimSocConfig
	protected int receiverPort;

	protected int controllerNumber;

	protected transient ConnectorNGKP connector;
	/**
	 * Map from waypoint code to waypoint, filled in onReset; it is null before then, so onTelegram
	 * needs a prior reset.
	 */
	protected transient Map<Integer, WeaselWaypoint> waypoints;


	public WeaselWaypointController() {
		this.senderId = 0;
		this.receiverId = 201;
		this.senderPort = 0;
		this.receiverPort = 0;
		this.controllerNumber = 0;
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("senderId", senderId, 0, "Controller");
		setIntegerProperty("receiverId", receiverId, 0, "Controller");
		setIntegerProperty("senderPort", senderPort, 0, "Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "Controller");
		setIntegerProperty("controllerNumber", controllerNumber, 0, "Controller");
	}

	public void onPropertiesChanged() {
		this.senderId = getIntegerProperty("senderId");
		this.receiverId = getIntegerProperty("receiverId");
		this.senderPort = getIntegerProperty("senderPort");
		this.receiverPort = getIntegerProperty("receiverPort");
		this.controllerNumber = getIntegerProperty("controllerNumber");
		super.onPropertiesChanged();
	}

	/**
	 * For example, senderId 7 gives the alias AWC7 and the telegram handler id 7.
	 */
	public String getAliasId() {
		return "AWC" + senderId;
	}

	@Override
	public String getTelegramHandlerId() {
		return Integer.toString(this.senderId);
	}

	public String getCategory() {
		return "Weasel";
	}

	@Override
	public void onReset() {
		super.onReset();

		// resolve NGKP partner to send telegrams to fleet controller
		this.connector = CoreUtils.getConnectorNGKP(core, this.senderId, this);

		// waypoints of this controller by waypoint code
		this.waypoints = new HashMap<Integer, WeaselWaypoint>();

		// collect the waypoints with this controller number
		List<Entity> mobiles = new ArrayList<Entity>();
		// Matching waypoints are keyed by code, so when two share a code the one found later
		// replaces the earlier; waypoints with code 0 all compete for key 0 in the same way.
		for (Entity entity: core.getEntities()) {
			if (entity instanceof WeaselWaypoint == false) { continue; }

			WeaselWaypoint waypoint = (WeaselWaypoint)entity;
			if (waypoint.getControllerNumber() == this.controllerNumber) {
				waypoints.put(waypoint.getWaypointCode(), waypoint);
				if (waypoint instanceof WeaselMobileWaypoint) {
					mobiles.add(waypoint);
				}
			}
		}
	}

	@Override
	public void onTelegram(Telegram telegram) {
		core.logInfo(this, "handle telegram: " + telegram);
		// The lookup uses the order's mobile waypoint number as a waypoint code; an unknown code
		// is logged and the order is dropped.
		if (telegram instanceof TT2311) { // order telegram
			TT2311 order = (TT2311)telegram;
			WeaselWaypoint waypoint = waypoints.get(order.getMobileWaypoint());
			if (waypoint != null) {
				waypoint.onTelegram(order);
			} else {
				core.logError(this, "unable to handle telegram, unknown waypoint: " + order.getMobileWaypoint());
			}
		} else if (telegram instanceof TT2337) {
			TT2337 status = (TT2337)telegram;
			core.logInfo(this, "ignore status telegram from fleet controller: " + status);
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
	}

	/**
	 * send out telegram over the ngkp connector associated with this controller
	 * @param telegram NGKP telegram that will be extended with sender/receiver information (to use the correct connector attributes)
	 * @param sender entity that sends the telegram
	 */
	public void sendTelegram(NGKPTelegram telegram, Entity sender) {
		// Overwrites the caller's telegram in place with this controller's ids and senderPort;
		// these fields are set even when no connector was resolved and nothing is sent.
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if (connector != null) {
			connector.sendTelegram(sender, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (transparent == false) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// A second outline is drawn 2 pixels inside the first by shifting points 0 to 3; this
		// edits the shared arrays, which getViewportPolygon fills again before the next draw.
		xpointsi[0] += 2; ypointsi[0] += 2;
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			g.drawString(getAliasId(), xpointsi[3] + 4, ypointsi[3]-5);
		}
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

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

	public int getControllerNumber() {
		return controllerNumber;
	}

	public void setControllerNumber(int controllerNumber) {
		this.controllerNumber = controllerNumber;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	public Map<Integer, WeaselWaypoint> getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(Map<Integer, WeaselWaypoint> waypoints) {
		this.waypoints = waypoints;
	}


	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		// Reports a single connection built from this entity's id, both ports and both ids;
		// Arrays.asList returns a fixed-size list.
		return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
	}


}
