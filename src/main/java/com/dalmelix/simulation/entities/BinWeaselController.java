package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinWeaselControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT2310;
import com.dalmelix.simulation.telegrams.ngkp.TT2330;
import com.dalmelix.simulation.telegrams.ngkp.TT2337;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Controller for one fleet. On reset it collects the BinWeasel and BinWeaselWaypoint entities
 * whose fleet id equals fleetId. It then handles TT2310 orders and TT2330 status requests from the
 * NGKP connector, keeps the order pool and assigns unassigned orders to free weasels.
 */
public class BinWeaselController extends Entity implements IConnectorNGKPPartner {

	private static final long serialVersionUID = 1L;

	// BinWeaselController properties
	protected int senderId;
	protected int receiverId;
	protected int senderPort;
	protected int receiverPort;
	/**
	 * Selects the weasels and waypoints taken over on reset and builds the alias id, e.g. the
	 * default gives "WFC11011".
	 */
	protected String fleetId;

	// BinWeaselController members
	protected transient Map<String, BinWeasel> weasels;
	/**
	 * Keyed by waypoint code. Code 0 is never stored, so 0 serves as "no waypoint" elsewhere. With
	 * duplicate codes the entity seen last in core order wins.
	 */
	protected transient Map<Integer, BinWeaselWaypoint> waypoints;
	@RuntimeState
	protected transient List<TT2310> orders;
	/**
	 * Null when no connector matched senderId at reset; sendTelegram then logs an error instead of
	 * sending.
	 */
	protected transient ConnectorNGKP connector;

	/**
	 * Default constructor, initializes all properties.
	 */
	public BinWeaselController() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transparent = true;

		senderId = 0;
		receiverId = 201;
		senderPort = 0;
		receiverPort = 0;
		fleetId = "11011";
	}

	/**
	 * Do actions when attributes are changed like update the properties attributes.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("senderId", senderId, 0, "Weasel Controller");
		setIntegerProperty("receiverId", receiverId, 0, "Weasel Controller");
		setIntegerProperty("senderPort", senderPort, 0, "Weasel Controller");
		setIntegerProperty("receiverPort", receiverPort, 0, "Weasel Controller");
		setStringProperty("fleetId", fleetId, "Weasel Controller");
	}

	/**
	 * Do actions when properties are changed like update the entity attributes.
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();

		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");
		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");
		fleetId = getStringProperty("fleetId");
	}

	/**
	 * Returns a clone (deep copy) of the entity.
	 *
	 * @return clone of the entity
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly. The clone gets an empty weasel map and its own
			// order list holding the same TT2310 instances, while waypoints and connector stay
			// shared until its own onReset. Before the first reset orders is null, the copy
			// constructor throws, and the error is logged with null returned.
			BinWeaselController entity = (BinWeaselController)super.clone();
			entity.weasels = new HashMap<String, BinWeasel>();
			entity.orders = new ArrayList<TT2310>(orders);
			return entity;
		} catch(Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	/**
	 * Returns the entity category (see entity editor entity browser).
	 *
	 * @return entity category
	 */
	@Override
	public String getCategory() {
		return "Bin";
	}

	/**
	 * Reset the entity, all weasels and waypoints will be detected, the connector looked up and entity listeners registered.
	 */
	@Override
	public void onReset() {
		super.onReset();

		// create maps and get entities for this bin weasel controller from core
		weasels = new HashMap<String, BinWeasel>();
		waypoints = new HashMap<Integer, BinWeaselWaypoint>();
		for (Entity entity : core.getEntities()) {
			if (entity instanceof BinWeasel) {
				BinWeasel weasel = (BinWeasel)entity;
				if (weasel.getFleetId().equals(fleetId)) {
					weasels.put(weasel.getId(), weasel);
				}
			}
			if (entity instanceof BinWeaselWaypoint) {
				BinWeaselWaypoint waypoint = (BinWeaselWaypoint)entity;
				if (waypoint.getWaypointCode() != 0 && waypoint.getFleetId().equals(fleetId)) {
					waypoints.put(waypoint.getWaypointCode(), waypoint);
				}
			}
		}

		// initialize the objects
		orders = new ArrayList<TT2310>();
		connector = CoreUtils.getConnectorNGKP(core, senderId, this);

		// register entity listener
		core.addNotifier(this);
	}

	/**
	 * Do actions when simulation is started.
	 */
	@Override
	public void onStarted() {
		super.onStarted();

		// send an initial status reply (request id 0) to show the bin weasel controller started
		handleStatusRequest(0);
	}

	/**
	 * Returns the sender id of the bin weasel controller as String.
	 *
	 * @return sender id
	 */
	@Override
	public String getTelegramHandlerId() {
		// Handler id is the sender id as text, e.g. senderId 0 gives "0".
		return Integer.toString(senderId);
	}

	/**
	 * Handles received telegram from a connector (that is addressed to the bin weasel controller).
	 * The method is designed for TT2310 (transport order) and TT2330 (status request).
	 *
	 * @param telegram - the received telegram
	 */
	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT2310) {
			TT2310 tt2310 = (TT2310)telegram;
			// Codes 23001 and 23002 both take the transport order path, 23011 locks and 23012
			// unlocks. Any other code is answered with acknowledge code 23130.
			if (tt2310.getOrderCode() == TT2310.TRANSPORT_AND_FORGET || tt2310.getOrderCode() == TT2310.TRANSPORT_AND_KEEP) {
				handleTransportOrder(tt2310);
			} else if (tt2310.getOrderCode() == TT2310.LOCK_WAYPOINT) {
				handleLockOrder(tt2310);
			} else if (tt2310.getOrderCode() == TT2310.UNLOCK_WAYPOINT) {
				handleUnlockOrder(tt2310);
			} else {
				core.logError(this, "unable to handle transport order, unknown order code: " + tt2310);
				sendError(tt2310, TT2310.WRONG_ORDER_CODE); // invalid order code
			}
		} else if (telegram instanceof TT2330) {
			TT2330 tt2330 = (TT2330)telegram;
			handleStatusRequest(tt2330.getStatusRequestId());
		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}
		// Runs after every telegram, including rejected or unknown ones. A transport order has
		// already called onTrigger once itself.
		triggerEntity(); // check if the order can be assigned to a weasel
	}

	/**
	 * Triggers an entity: try to assign the unassigned orders to available weasels.
	 *
	 * @param triggeredBy - the other entity that triggers the bin weasel controller
	 */
	@Override
	public void onTrigger(Entity triggeredBy) {
		super.onTrigger(triggeredBy);

		// assign the free (=unassigned) orders to available weasels (if possible)
		if (!orders.isEmpty()) {
			for (TT2310 order : orders) {
				if (!order.isAssigned()) {
					// get source and destination waypoints
					BinWeaselWaypoint source = waypoints.get(order.getOriginalSourceWaypoint());
					BinWeaselWaypoint destination = waypoints.get(order.getCurrentDestination());
					// try to find an weasel which has the specified weasel id or at the bin location of the original source waypoint
					BinWeasel weasel = null;
					// Precedence: an explicit weasel id, then a free weasel at the original source
					// waypoint, then one at the destination's supply-from waypoint. A named weasel
					// is taken as is; the free checks of getFreeWeaselAt apply only to the two
					// fallbacks.
					if (!order.getWeaselId().trim().isEmpty()) {
						weasel = weasels.get(order.getWeaselId().trim()); // find by defined weasel id
					} else if (source != null) {
						weasel = getFreeWeaselAt(source.getWaypointCode()); // find by original source
					} else {
						weasel = getFreeWeaselAt(destination.getSupplyFrom()); // find by supply source
					}
					if (weasel != null) {
						core.logInfo(this, "assign order " + order.getOrderId() + " to weasel " + weasel);
						// The order records the weasel id so that a later update in
						// handleTransportOrder finds the weasel again through weasels.get.
						weasel.setOrder(order);
						weasel.setDestinations(order.getDestinationWaypoints());
						order.setWeaselId(weasel.getId()); // set the assigned weasel id
						order.setAssigned(true); // set assigned flag true so the order will be assigned only once
						weasel.handleStartNotification(); // force start notification once after order was assigned
					}
				}
			}
		}
	}

	/**
	 * Notification from core if the entity is included in a step.
	 * Handle all notifications for the weasels before step invocation.
	 */
	@Override
	public void onNotify() {
		// Weasels receive their step notifications only through this loop.
		Collection<BinWeasel> all = weasels.values();
		for (BinWeasel weasel : all) {
			weasel.onNotify(); // handle all entity notifications for weasels
		}
	}

	/**
	 * Send status information of the bin weasel controller.
	 *
	 * @param requestId the status request id
	 */
	public void handleStatusRequest(int requestId) {
		core.logInfo(this, "handle status request for request id " + requestId);
		TT2337 tt2337 = new TT2337();
		tt2337.setSenderID(senderId);
		tt2337.setReceiverID(receiverId);
		// add the request related status information
		tt2337.setStatusRequestId(requestId);
		// Flags 0 to 2 are fixed; flag 3 is true while the order pool holds at least one order.
		tt2337.getStatusReplyFlags()[0] = true;
		tt2337.getStatusReplyFlags()[1] = false;
		tt2337.getStatusReplyFlags()[2] = false;
		tt2337.getStatusReplyFlags()[3] = !getOrders().isEmpty();
		// sendTelegram sets sender and receiver ids again and adds the sender port.
		sendTelegram(tt2337, this);
	}

	/**
	 * Try to handle the passed transport order.
	 *
	 * @param tt2310 transport order
	 */
	public void handleTransportOrder(TT2310 tt2310) {
		core.logInfo(this, "handle transport order: " + tt2310);

		// check if waypoints for this order exists
		for (Integer code: tt2310.getDestinationWaypoints()) {
			BinWeaselWaypoint waypoint = waypoints.get(code);
			if (waypoint == null) {
				core.logInfo(this, "unable to handle transport order, unknown waypoint " + code + ": " + tt2310);
				sendError(tt2310, TT2310.WRONG_WAYPIONT); // invalid waypoint
				return;
			}
		}

		// check if the weasel (if specified) is known by the bin weasel controller
		if (!tt2310.getWeaselId().trim().isEmpty()) {
			BinWeasel weasel = weasels.get(tt2310.getWeaselId().trim());
			if (weasel == null) {
				core.logInfo(this, "unable to handle transport order, unknown weasel: " + tt2310);
				sendError(tt2310, TT2310.WRONG_WEASEL_ID); // weasel does not exists
				return;
			}
		}

		// get the corresponding order from the stored orders (null, if not exists)
		TT2310 other = getOrder(tt2310.getOrderId());

		// check if a create order extension has been set, but an order already exists
		if (other != null && tt2310.getOrderExtensions1()[0]) {
			core.logInfo(this, "unable to handle (new) transport order, order already exists: " + tt2310);
			sendError(tt2310, TT2310.ORDER_ALREADY_EXISTS); // duplicated order id
			return;
		}

		// check if a update order extension has been set, but an order does not exists
		if (other == null && tt2310.getOrderExtensions1()[1]) {
			core.logInfo(this, "unable to handle (update) transport order, order unknown: " + tt2310);
			sendError(tt2310, TT2310.ORDER_UNKNOWN); // order unknown
			return;
		}

		// add or update transport order in the order pool
		if (other == null) {
			core.logInfo(this, "add new order with order id " + tt2310.getOrderId() + " in order pool: " + tt2310);
			// Orders are only added when getOrder found no match, so order ids stay unique within
			// the pool.
			orders.add(tt2310);
		} else {
			core.logInfo(this, "update exiting order with order id " + tt2310.getOrderId() + " in order pool: " + tt2310);
			// only update destination and order status information
			// (the weasel that already performs/performed the order will be notified)
			other.setDestinationWaypoints(tt2310.getDestinationWaypoints());
			other.setOriginalSourceWaypoint(tt2310.getOriginalSourceWaypoint());
			other.setSourceWaypoint(tt2310.getSourceWaypoint());
			other.setSequenceGroup(tt2310.getSequenceGroup());
			other.setSequenceNumber(tt2310.getSequenceNumber());
			other.setSequenceCount(tt2310.getSequenceCount());
			other.setSpeedRestriction(tt2310.getSpeedRestriction());
			other.setOrderCode(tt2310.getOrderCode());
			other.setOrderExtensions1(tt2310.getOrderExtensions1());
			other.setOrderExtensions2(tt2310.getOrderExtensions2());
			other.setAcknowledgeCode(tt2310.getAcknowledgeCode());
			other.setAcknowledgeExtensions1(tt2310.getAcknowledgeExtensions1());
			other.setAcknowledgeExtensions2(tt2310.getAcknowledgeExtensions2());

			// get corresponding weasel for this order and set new destinations
			BinWeasel weasel = weasels.get(other.getWeaselId());
			if (weasel != null) {
				weasel.setDestinations(tt2310.getDestinationWaypoints());
			}
		}

		// trigger an entity: try to assign the free orders to available weasels
		onTrigger(this);
	}

	/**
	 * Returns the corresponding stored order for the passed order id.
	 *
	 * @param orderId the order id to find in the stored orders
	 * @return corresponding TT2310 telegram / order (null is returned if not found)
	 */
	public TT2310 getOrder(String orderId) {
		// get the corresponding order from the stored orders
		for (TT2310 other : orders) {
			// Exact, untrimmed match; the first hit is returned.
			if (other.getOrderId().equals(orderId)) {
				return other;
			}
		}
		return null;
	}

	/**
	 * Locks the specified destination waypoints.
	 *
	 * @param tt2310 lock order (contains all waypoints to lock and acknowledge information)
	 */
	public void handleLockOrder(TT2310 tt2310) {
		// check if all destination waypoints (to be locked) are known by the bin weasel controller
		for (Integer code: tt2310.getDestinationWaypoints()) {
			BinWeaselWaypoint waypoint = waypoints.get(code);
			if (waypoint == null) {
				core.logError(this, "unable to lock waypoint, unknown destination waypoint: " + tt2310);
				sendError(tt2310, TT2310.WRONG_WAYPIONT);
				return;
			}
		}
		// lock each waypoint listed in the transport order
		for (Integer code: tt2310.getDestinationWaypoints()) {
			BinWeaselWaypoint waypoint = waypoints.get(code);
			core.logInfo(this, "lock waypoint " + waypoint + " with waypoint code " + waypoint.getWaypointCode());
			waypoint.setLocked(true);
			// send acknowledge message to the remote receiver using the NGKP connector
			tt2310.setAcknowledgeCode(TT2310.WAYPOINT_LOCKED);
			sendTelegram(tt2310, this);
		}
	}

	/**
	 * Unlocks the specified destination waypoints.
	 * @see handleLockOrder
	 *
	 * @param tt2310 unlock order (contains all waypoints to unlock and acknowledge information)
	 */
	public void handleUnlockOrder(TT2310 tt2310) {
		// check if all destination waypoints (to be unlocked) are known by the bin weasel controller
		for (Integer code: tt2310.getDestinationWaypoints()) {
			BinWeaselWaypoint waypoint = waypoints.get(code);
			if (waypoint == null) {
				core.logError(this, "unable to unlock waypoint, unknown destination waypoint: " + tt2310);
				sendError(tt2310, TT2310.WRONG_WAYPIONT);
				return;
			}
		}
		// unlock each waypoint listed in the transport order
		for (Integer code: tt2310.getDestinationWaypoints()) {
			BinWeaselWaypoint waypoint = waypoints.get(code);
			core.logInfo(this, "unlock waypoint " + waypoint + " with waypoint code " + waypoint.getWaypointCode());
			waypoint.setLocked(false);
			// send acknowledge message to the remote receiver using the NGKP connector
			tt2310.setAcknowledgeCode(TT2310.WAYPOINT_UNLOCKED);
			sendTelegram(tt2310, this);
		}
	}

	/**
	 * Find a waiting and free weasel for the passed waypoint. The weasel has no order, its last waypoint
	 * is the passed waypoint, it has no next waypoint and it may not have a destination.
	 *
	 * @param waypoint waypoint where the weasel must be waiting
	 * @return an available weasel for the waypoint (NULL if no weasel is found)
	 */
	public BinWeasel getFreeWeaselAt(int waypoint) {
		// 0 is never a waypoint key, so it yields null. Among several free weasels the first in
		// HashMap order is returned, which the code does not define.
		if (waypoint != 0) {
			Collection<BinWeasel> all = weasels.values();
			for (BinWeasel weasel : all) {
				if (weasel.getOrder() == null && weasel.getLastWaypointCode() == waypoint && weasel.getNextWaypointCode() == 0 && !weasel.hasDestinatiion()) {
					return weasel;
				}
			}
		}
		return null;
	}

	/**
	 * Check if the zone has capacity left for the passed weasel, counting the other weasels occupying
	 * the zone and those waiting for it longer than the passed weasel.
	 *
	 * @param weasel - the weasel that requests the zone
	 * @param zone - the zone to check
	 * @param capacity - the number of weasels allowed in the zone
	 * @return true=the zone has capacity for the weasel, false=the zone is full
	 */
	public boolean hasCapacity(BinWeasel weasel, String zone, int capacity) {
		// Example with capacity 2: one other weasel occupying the zone and one waiting since
		// earlier gives 1 + 1 >= 2, so false. A weasel with an equal lastWaiting is not counted as
		// earlier. With capacity 0 or less the result is false once any other weasel exists, true
		// when alone.
		Collection<BinWeasel> all = getWeasels().values();
		int occupying = 0;
		int waiting = 0;
		for (BinWeasel other : all) {
			if (other == weasel) continue; // ignore the requesting instance
			if (other.getOccupyingZone().equals(zone)) occupying++;
			if (occupying >= capacity) return false; // zone capacity already occupied
			if (other.getLastWaiting() < weasel.getLastWaiting() && other.getWaitingZone().equals(zone)) {
				waiting++; // first come, first served: count the weasels that are waiting before this one
			}
			if (waiting + occupying >= capacity) return false; // zone capacity already taken by occupying and earlier waiting weasels
		}
		return true;
	}

	/**
	 * Check if one of the other weasels is between the from and to position.
	 *
	 * @param weasel - the weasel to ignore in the check
	 * @param from - the from position
	 * @param to - the to position
	 * @return true=another weasel is between the two points
	 */
	public boolean isExcluded(BinWeasel weasel, int from, int to) {
		Collection<BinWeasel> all = getWeasels().values();
		for (BinWeasel other : all) {
			if (other == weasel) continue; // ignore the requesting instance
			// Stops at the first other weasel reported between the two positions.
			if (other.isBetween(from, to)) return true;
		}
		return false;
	}

	/**
	 * Send error telegram back to the sender of the faulty transport order.
	 *
	 * @param tt2310 faulty transport order
	 * @param errorCode error code for the transport order error
	 */
	public void sendError(TT2310 tt2310, int errorCode) {
		// set acknowledge code and send the transport order back to the sender
		tt2310.setAcknowledgeCode(errorCode);
		sendTelegram(tt2310, this);
	}

	/**
	 * Send the NGKP telegram with the NGKP connector.
	 *
	 * @param telegram the NGKP telegram to be sent
	 * @param sender the sender of this audit log message (this for the BinWeaselController, a BinWeasel can be provided for logging)
	 */
	public void sendTelegram(NGKPTelegram telegram, Entity sender) {
		// prepare and send the telegram (provide some basic information for sending)
		telegram.setSenderID(senderId);
		telegram.setReceiverID(receiverId);
		telegram.setPort(senderPort);
		if (connector != null) {
			connector.sendTelegram(sender, telegram);
		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	/**
	 * Returns a human readable alias id, here "WFC" followed by the fleet id.
	 *
	 * @return human readable alias id
	 */
	@Override
	public String getAliasId() {
		return "WFC" + fleetId;
	}

	/**
	 * Returns a tool tip information which will be shown in the scenario editor if the user
	 * mouse hover the entity. Inside the tool tip HTML tags could be used.
	 *
	 * @return tool tip HTML text
	 */
	@Override
	public String getToolTip() {
		// show information about this weasel controller
		StringBuilder s = new StringBuilder();
		s.append(super.getToolTip());
		s.append("<br>weasels=" + getWeasels().size());
		s.append("<br>waypoints=" + getWaypoints().size());
		s.append("<br>orders=" + getOrders().size());
		return s.toString();
	}

	/**
	 * Draws the BinWeaselController entity using a Graphics to be rendered in the object Viewport.
	 *
	 * @param g - the graphics instance to draw the graphics
	 * @param viewport - viewport which will be active for rendering
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);
		// draw the bin weasel controller
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Insets the outline by 2 pixels for an inner frame, assuming corners 0 to 3 run top-left,
		// top-right, bottom-right, bottom-left with y growing downwards. The arrays are changed in
		// place and refilled by getViewportPolygon on the next draw.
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
			g.drawString(getAliasId(), xpointsi[3] + 4 , ypointsi[3] - 5);
		}
	}

	/**
	 * Returns the runtime dialog for the BinWeaselController entity.
	 *
	 * @param parent - parent JFrame for the dialog
	 */
	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinWeaselControllerRuntimeDialog(parent);
	}

	/**
	 * Do some validation on the entity, e. g. check if the ngkp connector has been configured.
	 *
	 * @param results list of validation errors and warnings
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// validate if an NGKPConnector with parameters for this BinWeaselController is available
		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connector found"));
		}
		// Checked only when a connector exists; the connector must offer a connection for this
		// exact pair of ports.
		if (connector != null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no ngkp connection found for sender port " + senderPort + " and receiver port " + receiverPort));
		}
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

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public Map<String, BinWeasel> getWeasels() {
		return weasels;
	}

	public void setWeasels(Map<String, BinWeasel> weasels) {
		this.weasels = weasels;
	}

	public Map<Integer, BinWeaselWaypoint> getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(Map<Integer, BinWeaselWaypoint> waypoints) {
		this.waypoints = waypoints;
	}

	public List<TT2310> getOrders() {
		return orders;
	}

	public void setOrders(List<TT2310> orders) {
		this.orders = orders;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		// A single connection built from this controller's ports and ids, with null as the second
		// argument.
		return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
	}

}
