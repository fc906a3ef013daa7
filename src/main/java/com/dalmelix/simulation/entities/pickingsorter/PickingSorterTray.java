/*
 * A single carrier tray on a picking sorter loop. It holds the per-tray runtime state that the
 * parent sorter reads and updates: waypoint, recirculation count, item announcement, occupancy
 * changes, error flags and the assigned TT13Stripe order. It draws itself with a fill colour
 * chosen from the order type and a red outline when any error flag is set. Moves are scheduled as
 * EntityMovedEvents at their stop time. All runtime fields are transient and marked @RuntimeState;
 * trayNumber is the only plain instance field.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.EntityMovedEvent;
import com.dalmelix.simulation.events.EventContainer;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;

public class PickingSorterTray extends Entity {

	/**
	 * Fill colours: cyan for an empty tray with no order, green for order code 2, olive for order
	 * code 4, and yellow otherwise.
	 */
	private static final Color COLORTRAY = Color.CYAN;
	private static final Color COLORDROPORDER = Color.GREEN;
	private static final Color COLORCLEARANCEORDER = new Color(128, 128, 0);
	private static final Color COLORNOORDER = Color.YELLOW;

	private static final long serialVersionUID = 1L;

	@RuntimeState
	private transient PickingSorter parent;
	private int trayNumber;
	@RuntimeState
	private transient int currentWaypoint;
	@RuntimeState
	private transient int recirculationCounter;
	@RuntimeState
	private transient boolean itemAnnounced;
	@RuntimeState
	private transient boolean occupancyStatusInvalid;
	@RuntimeState
	private transient int itemsOnTraySinceWaypoint;
	@RuntimeState
	private transient int occupancyChangeCounter;
	@RuntimeState
	private transient boolean safetyBoltError = false;
	@RuntimeState
	private transient boolean gapError = false;
	@RuntimeState
	protected transient TT13Stripe currentOrder;

	/**
	 * Leaves parent null and all numbers at zero.
	 */
	protected PickingSorterTray() {

	}

	public PickingSorterTray(PickingSorter parent, int trayNumber) {
		// The id is the parent id plus "ST" and the tray number padded to four digits, e.g. parent
		// "PS1" with tray 7 gives "PS1ST0007".
		setId(String.format("%sST%04d", parent.getId(), trayNumber));
		this.parent = parent;
		this.trayNumber = trayNumber;

		// initial waypoint: NumberOfCarrier - trayNumber
		currentWaypoint = parent.getNumberOfCarrier() - trayNumber;
		sizex = parent.getCarrierSizeX();
		sizey = parent.getCarrierSizeY();
		setCore(parent.getCore());
		setLayer(parent.getLayer());
		onAttributesChanged();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Fills xpointsi/ypointsi with the tray outline in viewport coordinates, reused for both
		// fill and outline.
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	@Override
	public Color getBackgroundColor() {
		// no order assigned
		if (currentOrder == null) {
			// Without an order, a loaded tray shows yellow and an empty one shows cyan.
			return items.isEmpty() ? COLORTRAY : COLORNOORDER;
		}
		switch (currentOrder.getOrder()) {
		case 2:
			return COLORDROPORDER;
		case 4:
			return COLORCLEARANCEORDER;
		default:
			return COLORNOORDER;
		}
	}
	
	@Override
	public Color getForegroundColor() {
		// Any of the four error flags overrides the inherited outline colour with red.
		return gapError || safetyBoltError || error || occupancyStatusInvalid ? Color.RED
				: super.getForegroundColor();
	}
	
	@Override
	public String getToolTip() {
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(getId()).append("<br>");
		sb.append("class=").append(getClass().getSimpleName()).append("<br>");
		sb.append("moving=").append(isMoving()).append("<br>");
		sb.append("carrierNumber=").append(trayNumber).append("<br>");
		// Order-related details appear only while an order is assigned. The "cycleCounter" label
		// shows recirculationCounter.
		if (currentOrder != null) {
			sb.append("target=").append(currentOrder.getFunctionPoint()).append("<br>");
			sb.append("cycleCounter=").append(recirculationCounter).append("<br>");
			sb.append("itemsOnTraySinceWaypoint=").append(itemsOnTraySinceWaypoint).append("<br>");
			sb.append("currentWaypoint=").append(currentWaypoint).append("<br>");
		}
		return sb.toString();
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// Accepts any non-null item and does not check whether the tray already holds items.
		return item != null;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		// Output is allowed only once the item has stopped moving.
		return !item.isMoving();
	}

	@Override
	public void moveEntity(double x, double y, double z, long time) {
		setMoving(true);
		// Starting from the interpolated position lets a move that begins while a previous move is
		// still running continue from where the tray currently is.
		setMoveStartx(getInterpolatedPosx());
		setMoveStarty(getInterpolatedPosy());
		setMoveStartz(getInterpolatedPosz());
		setMoveStopx(x);
		setMoveStopy(y);
		setMoveStopz(z);
		setMoveStartTime(core.now());
		setMoveStopTime(core.now() + time);
		EntityMovedEvent e = new EntityMovedEvent();
		e.setTime(getMoveStopTime());
		e.setEntity(this);
		e.setX(x);
		e.setY(y);
		e.setZ(z);
		// The event fires at the stop time, and updateUtilization runs right after scheduling.
		e.setHide(true);
		core.addEvent(e);
		updateUtilization();
	}

	/**
	 * Same as the other moveEntity, but the event goes into the caller's container instead of the
	 * core. The container's time is overwritten with this move's stop time, so the last tray added
	 * sets it.
	 */
	public void moveEntity(EventContainer eventContainer, double x, double y, double z, long time) {
		setMoving(true);
		setMoveStartx(getInterpolatedPosx());
		setMoveStarty(getInterpolatedPosy());
		setMoveStartz(getInterpolatedPosz());
		setMoveStopx(x);
		setMoveStopy(y);
		setMoveStopz(z);
		setMoveStartTime(core.now());
		setMoveStopTime(core.now() + time);
		EntityMovedEvent e = new EntityMovedEvent();
		e.setTime(getMoveStopTime());
		eventContainer.setTime(getMoveStopTime());
		e.setEntity(this);
		e.setX(x);
		e.setY(y);
		e.setZ(z);
		e.setHide(true);
		eventContainer.addEvent(e);
		updateUtilization();
	}

	public int getCurrentWaypoint() {
		return currentWaypoint;
	}

	public void setCurrentWaypoint(int currentWaypoint) {
		this.currentWaypoint = currentWaypoint;
	}

	public int getCarrierNumber() {
		return trayNumber;
	}
	
	public TT13Stripe getCurrentOrder() {
		return currentOrder;
	}

	public PickingSorter getParent() {
		return parent;
	}

	public int getOccupancyChangeCounter() {
		return occupancyChangeCounter;
	}

	public void setOccupancyChangeCounter(int occupancyChangeCounter) {
		this.occupancyChangeCounter = occupancyChangeCounter;
	}

	public int getTrayNumber() {
		return trayNumber;
	}

	public void setCurrentOrder(TT13Stripe currentOrder) {
		this.currentOrder = currentOrder;
	}

	public boolean isItemAnnounced() {
		return itemAnnounced;
	}

	public void setItemAnnounced(boolean itemAnnounced) {

		// An announcement records the current waypoint in itemsOnTraySinceWaypoint. Clearing the
		// flag keeps the last recorded value.
		if (itemAnnounced) {
			this.itemsOnTraySinceWaypoint = currentWaypoint;
		}

		this.itemAnnounced = itemAnnounced;
	}

	public Integer getTargetFunctionPoint() {
		// The order's function point is a string parsed as an integer, so a non-numeric value
		// throws NumberFormatException. Without an order this returns null.
		return currentOrder == null ? null : Integer.parseInt(currentOrder.getFunctionPoint());
	}

	public int getRecirculationCounter() {
		return recirculationCounter;
	}

	public void setRecirculationCounter(int recirculationCounter) {
		this.recirculationCounter = recirculationCounter;
	}

	/**
	 * A tray counts as dropping while any of its items is still in motion.
	 */
	public boolean isDropping() {
		for (Item item : items) {
			if (item.isMoving()) {
				return true;
			}
		}
		return false;
	}

	public boolean isSafetyBoltError() {
		return safetyBoltError;
	}

	public void setSafetyBoltError(boolean safetyBoltError) {
		this.safetyBoltError = safetyBoltError;
	}

	public boolean isGapError() {
		return gapError;
	}

	public void setGapError(boolean gapError) {
		this.gapError = gapError;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame myParent) {
		return new PickingSorterTrayRuntimeDialog(myParent);
	}

	public boolean isOccupancyStatusInvalid() {
		return occupancyStatusInvalid;
	}

	public void setOccupancyStatusInvalid(boolean occupancyStatusInvalid) {
		this.occupancyStatusInvalid = occupancyStatusInvalid;
	}

	/**
	 * @return the tray following this one, as determined by the parent sorter
	 */
	public PickingSorterTray getSuccessor() {

		return parent.getSuccessorForTrayNumber(trayNumber);
	}

	public void increaseRecirculationCounter() {
		recirculationCounter++;
	}

	public void resetRecirculationCounter() {
		recirculationCounter = 0;
	}

	public void increaseOccupancyChangeCounter() {
		occupancyChangeCounter++;
	}

	public int getItemsOnTraySinceWaypoint() {
		return itemsOnTraySinceWaypoint;
	}

}
