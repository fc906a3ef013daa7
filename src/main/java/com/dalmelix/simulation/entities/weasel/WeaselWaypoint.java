/*
 * Represents a weasel track waypoint with editable settings (code, controller number, speed limit,
 * communication and charger flags, routing and mask strategies) plus runtime state that is rebuilt
 * on each reset. onReset creates the weasel lists and binds the first WeaselWaypointController
 * whose controller number matches. Weasels are then added to and removed from the input and output
 * lists, and incCount records passes for the throughput that onDraw shows. isCodeVisible decides
 * whether a weasel arriving from another waypoint may read this waypoint's code. onValidate checks
 * port counts, routing strategies, duplicate codes and spacing to linked waypoints.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.ValidationMessage.Severity;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Weasel waypoint with routing strategies for its output ports.
 */
public class WeaselWaypoint extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Code of this waypoint. The value 0 means unset: isCodeVisible hides it, onValidate flags it
	 * on communication points, and the duplicate-code check skips it. getAliasId returns it as
	 * text.
	 */
	protected int waypointCode;

	/**
	 * Matched against WeaselWaypointController.getControllerNumber in onReset to pick the
	 * controller; the controller uses the same number to group its waypoints.
	 */
	protected int controllerNumber;

	protected double maxSpeed;
	/**
	 * Communication points may have up to two output ports, while other waypoints may have only
	 * one, and only communication points draw the outer ring, labels and counters.
	 */
	protected boolean communicationPoint;
	protected boolean charger;

	/**
	 * Serialized editor settings; onLoad replaces a null routing or masks list, so the loops in
	 * onValidate and isCodeVisible have a list after loading.
	 */
	protected List<WeaselRoutingStrategy> routing;
	protected List<WeaselMaskStrategy> masks;
	protected boolean showInfo;

	// runtime information
	protected transient List<Weasel> inputWeasels;
	/**
	 * Created fresh by onReset and not serialized; the add and remove methods, getToolTip and the
	 * getters rely on onReset having run first.
	 */
	protected transient List<Weasel> outputWeasels;

	/**
	 * Set to -1 by onReset; in this class it is read and written only through its accessors.
	 */
	protected transient int forcedOutput;
	/**
	 * count is the number of passes recorded by incCount; countTime stays 0 until the warm-up is
	 * over and then holds the core time of the first pass counted after it.
	 */
	protected transient int count;
	protected transient long countTime;

	/**
	 * Controller bound in onReset, or null when no controller entity has the same controller
	 * number.
	 */
	protected transient WeaselWaypointController controller;



	/**
	 * The defaults give a small transparent marker with speed limit 1, code 0, controller 0, three
	 * default routing strategies and no masks.
	 */
	public WeaselWaypoint() {
		this.sizex = 0.1;
		this.sizey = 0.1;
		this.sizez = 0.1;
		this.transparent = true;
		this.maxSpeed = 1;
		this.communicationPoint = false;
		this.charger = false;
		this.waypointCode = 0;
		this.controllerNumber = 0;
		this.routing = new ArrayList<WeaselRoutingStrategy>();
		this.routing.add(new WeaselRoutingStrategy(0, 0));
		this.routing.add(new WeaselRoutingStrategy(1, 0));
		this.routing.add(new WeaselRoutingStrategy(2, 0));
		this.masks = new ArrayList<WeaselMaskStrategy>();
		this.showInfo = false;
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("waypointCode", waypointCode, "Weasel Waypoint");
		setIntegerProperty("controllerNumber", controllerNumber, 0, "Weasel Waypoint");
		setDoubleProperty("maxSpeed", maxSpeed, 0, "Weasel Waypoint");
		setBooleanProperty("communicationPoint", communicationPoint, "Weasel Waypoint");
		setBooleanProperty("charger", charger, "Weasel Waypoint");
		setListProperty("routing", routing, "Weasel Waypoint", createPojoListProperty(WeaselRoutingStrategy.class));
		setListProperty("masks", masks, "Weasel Waypoint", createPojoListProperty(WeaselMaskStrategy.class));
		setBooleanProperty("showInfo", showInfo, "Weasel Waypoint");
	}

	public void onPropertiesChanged() {
		this.waypointCode = getIntegerProperty("waypointCode");
		this.controllerNumber = getIntegerProperty("controllerNumber");
		this.maxSpeed = getDoubleProperty("maxSpeed");
		this.communicationPoint = getBooleanProperty("communicationPoint");
		this.charger = getBooleanProperty("charger");
		this.routing = getListProperty("routing", WeaselRoutingStrategy.class);
		this.masks = getListProperty("masks", WeaselMaskStrategy.class);
		this.showInfo = getBooleanProperty("showInfo");
		super.onPropertiesChanged();
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// A null routing list after loading is rebuilt with the same three defaults as the
		// constructor, and a null masks list becomes an empty list.
		if (this.routing == null) {
			this.routing = new ArrayList<WeaselRoutingStrategy>();
			this.routing.add(new WeaselRoutingStrategy(0, 0));
			this.routing.add(new WeaselRoutingStrategy(1, 0));
			this.routing.add(new WeaselRoutingStrategy(2, 0));
		}

		if (this.masks == null) {
			this.masks = new ArrayList<WeaselMaskStrategy>();
		}
	}

	/**
	 * Copies through the superclass clone; on failure the error is logged through core and null is
	 * returned, so callers must handle null.
	 */
	public Object clone() {
		try {
			return (WeaselWaypoint)super.clone();
		} catch (Exception e) {
			this.core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public String getCategory() {
		return "Weasel";
	}

	public String getAliasId() {
		return Integer.toString(waypointCode);
	}

	public void onReset() {
		super.onReset();

		this.inputWeasels = new ArrayList<Weasel>();
		this.outputWeasels = new ArrayList<Weasel>();

		this.forcedOutput = -1;
		this.count = 0;
		this.countTime = 0;
		this.controller = null;

		// Scans every entity and keeps the first controller whose number matches, because the loop
		// breaks on the first hit; a waypoint and a controller both left at the default 0 are
		// paired.
		for (Entity entity: core.getEntities()) {
			if (entity instanceof WeaselWaypointController == false) { continue; }
			WeaselWaypointController _controller = (WeaselWaypointController)entity;
			if (_controller.getControllerNumber() == controllerNumber) {
				controller = _controller;
				break;
			}
		}
	}

	public void incCount() {
		// countTime is set only once, on the first call where count already equals or exceeds
		// warmUpPeriod. With warmUpPeriod 5, calls one to five raise count to 5 without timing,
		// and the sixth call stores now() before count becomes 6.
		if (countTime == 0 && count >= warmUpPeriod) {
			countTime = core.now();
		}
		count++;
	}

	public boolean isCodeVisible(WeaselWaypoint from) {
		// A code is visible only at a communication point with a nonzero code, and a mask whose
		// from value equals the caller's code hides it from weasels coming from that waypoint.
		// When from is null, the masks are not checked.
		if (isCommunicationPoint() == false) { return false; }
		if (waypointCode == 0) { return false; }

		if (from != null) {
			for (WeaselMaskStrategy mask: this.masks) {
				if (mask.getFrom() == from.getWaypointCode()) { return false; }
			}
		}

		return true;
	}

	public void addInputWeasel(Weasel weasel) {
		this.inputWeasels.add(weasel);
	}

	public void addOutputWeasel(Weasel weasel) {
		this.outputWeasels.add(weasel);
	}

	public void removeInputWeasel(Weasel weasel) {
		this.inputWeasels.remove(weasel);
	}

	public void removeOutputWeasel(Weasel weasel) {
		this.outputWeasels.remove(weasel);
	}

	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// The oval's width and height come from the differences between polygon points 1 and 0 in
		// x and between points 2 and 0 in y, as filled in by getViewportPolygon.
		int lenx = xpointsi[1] - xpointsi[0];
		int leny = ypointsi[2] - ypointsi[0];

		if (transparent == false) {
			g.setColor(getBackgroundColor());
			g.fillOval(xpointsi[0], ypointsi[0], lenx, leny);
		}
		g.setColor(getForegroundColor());
		g.drawOval(xpointsi[0], ypointsi[0], lenx, leny);
		if (isCommunicationPoint()) {
			// Communication points get a second ring 3 pixels outside the first on every side, and
			// text lines below point 3 spaced 14 pixels apart.
			g.drawOval(xpointsi[0] - 3, ypointsi[0] - 3, lenx + 6, leny + 6);
			if (viewport.showDetails(core)) {
				g.drawString(id, xpointsi[3], ypointsi[3] + 20);
				if (showInfo) {
					g.drawString("passed: " + Integer.toString(count), xpointsi[3], ypointsi[3] + 34);
					// Throughput in weasels per hour: the time since countTime is divided by
					// 3,600,000 to give hours, and only passes beyond the warm-up period are
					// counted. For example, count 125 with warmUpPeriod 5 over 0.5 h gives 120 /
					// 0.5 = 240, shown truncated to a long. The guard leaves 0 when no time has
					// passed or no pass beyond warm-up was counted.
					double totalTime = (core.now() - countTime) / 3600000d; // [h]
					double totalCount = count - warmUpPeriod;
					double result = 0;
					if (totalTime > 0 && totalCount > 0) {
						result = totalCount / totalTime;
					}
					g.drawString("performance: " + Long.toString((long)result) + " w/h", xpointsi[3], ypointsi[3] + 48);
				}
			}
		}
	}

	public String getToolTip() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getToolTip());
		// Sizes of the runtime lists, which exist only after onReset.
		builder.append("<br>inputWeasels=" + this.inputWeasels.size());
		builder.append("<br>outputWeasels=" + this.outputWeasels.size());
		return builder.toString();
	}

	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		if (communicationPoint && waypointCode == 0) {
			results.add(new ValidationMessage(this, "communicationPoint", "waypoint code is not configured", Severity.MEDIUM));
		}

		// Port limits: a communication point allows two outputs and any other waypoint allows one.
		if (communicationPoint && outputs.size() > 2) {
			results.add(new ValidationMessage(this, "communicationPoint", "communication waypoints can not have more than two output ports", Severity.MEDIUM));
		}

		if (communicationPoint == false && outputs.size() > 1) {
			results.add(new ValidationMessage(this, "communicationPoint", "non-communication waypoints can not have more than one output port", Severity.MEDIUM));
		}

		// Each routing strategy must use direction 0, 1 or 2, point to an existing output port,
		// and use a direction that no earlier strategy used; a repeated direction is reported once
		// per repeat.
		Set<Integer> directions = new HashSet<Integer>();
		for (WeaselRoutingStrategy strategy: routing) {
			if (strategy.getDirection() < 0 || strategy.getDirection() > 2) {
				results.add(new ValidationMessage(this, "routing", "illegal direction " + strategy.getDirection() + " for routing strategy (use 0 for ahead, 1 for left and 2 for right)", Severity.HIGH));
			}
			if (outputPortExists(strategy.getOutputPort()) == false) {
				results.add(new ValidationMessage(this, "routing", "illegal output port for routing strategy: " + strategy.getOutputPort(), Severity.HIGH));
			}
			if (directions.contains(strategy.getDirection())) {
				results.add(new ValidationMessage(this, "routing", "multiple routing strategies for same direction: " + strategy.getDirection(), Severity.HIGH));
			} else {
				directions.add(strategy.getDirection());
			}
		}


		// Ports without a strategy are found by starting with every index from 0 to outputs.size()
		// - 1 and removing each strategy's port. With two outputs and every strategy on port 0,
		// port 1 is reported.
		Set<Integer> outputPorts = new HashSet<Integer>();
		for (int i = 0; i < outputs.size(); i++) {
			outputPorts.add(i);
		}
		for (WeaselRoutingStrategy strategy: routing) {
			outputPorts.remove(strategy.getOutputPort());
		}
		for (int port: outputPorts) {
			results.add(new ValidationMessage(this, "routing", "no routing strategy configured for output port " + port, Severity.MEDIUM));
		}

		// Compared with every other waypoint: a positive code shared with another waypoint is
		// reported once per such waypoint, and spacing is checked only for waypoints that are
		// outputs of this one.
		for (Entity entity: core.getEntities()) {
			if (entity instanceof WeaselWaypoint == false) { continue; }
			if (entity == this) { continue;}

			WeaselWaypoint waypoint = (WeaselWaypoint)entity;

			if (waypoint.getWaypointCode() > 0 && waypoint.getWaypointCode() == this.waypointCode) {
				results.add(new ValidationMessage(this, "waypointCode", "waypoint code is already used for " + waypoint, Severity.HIGH));
			}

			List<Entity> outputEntities = getOutputs();
			if (outputEntities == null || outputEntities.isEmpty()) { continue; }
			if (outputEntities.contains(waypoint) == false) { continue; }

			// The minimum spacing to a linked waypoint is 0.2 when both are communication points
			// and 0.01 otherwise; a shorter distance gives a low-severity message.
			if (isCommunicationPoint() == true && waypoint.isCommunicationPoint() == true) {
				if (distanceTo(waypoint) < 0.2) {
					results.add(new ValidationMessage(this, "distance", "distance between " + this + " and " + waypoint + " is to small", Severity.LOW));
				}
			} else {
				if (distanceTo(waypoint) < 0.01) {
					results.add(new ValidationMessage(this, "distance", "distance between " + this + " and " + waypoint + " is to small", Severity.LOW));
				}
			}
		}
	}

	public boolean showLinks() {
		return true;
	}

	public int getWaypointCode() {
		return waypointCode;
	}

	public void setWaypointCode(int waypointCode) {
		this.waypointCode = waypointCode;
	}

	public int getControllerNumber() {
		return controllerNumber;
	}

	public void setControllerNumber(int controllerNumber) {
		this.controllerNumber = controllerNumber;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public boolean isCommunicationPoint() {
		return communicationPoint;
	}

	public void setCommunicationPoint(boolean communicationPoint) {
		this.communicationPoint = communicationPoint;
	}

	public boolean isCharger() {
		return charger;
	}

	public void setCharger(boolean charger) {
		this.charger = charger;
	}

	public List<WeaselRoutingStrategy> getRouting() {
		return routing;
	}

	public void setRouting(List<WeaselRoutingStrategy> routing) {
		this.routing = routing;
	}

	public boolean isShowInfo() {
		return showInfo;
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}

	public List<Weasel> getInputWeasels() {
		return inputWeasels;
	}

	public void setInputWeasels(List<Weasel> inputWeasels) {
		this.inputWeasels = inputWeasels;
	}

	public List<Weasel> getOutputWeasels() {
		return outputWeasels;
	}

	public void setOutputWeasels(List<Weasel> outputWeasels) {
		this.outputWeasels = outputWeasels;
	}

	public int getForcedOutput() {
		return forcedOutput;
	}

	public void setForcedOutput(int forcedOutput) {
		this.forcedOutput = forcedOutput;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getCountTime() {
		return countTime;
	}

	public void setCountTime(long countTime) {
		this.countTime = countTime;
	}

	@Deprecated
	public WeaselWaypointController getController() {
		return controller;
	}

	@Deprecated
	public void setController(WeaselWaypointController controller) {
		this.controller = controller;
	}

	public boolean hasWmsProperties() {
		return true;
	}
}
