/*
 * Limits how many items may occupy a capacity group by counting items already inside, items
 * cleared to enter, and items still waiting at control points. Starting registers this entity as
 * an observer of its control points and of every entity in both groups, and each trigger
 * retriggers the control points. Items carry a boolean tag keyed by this entity's id: items in the
 * access group with the tag false count as planned, and items at control points with the tag true
 * count as waiting. onReset resolves each control point's entity id and prepares its match cache,
 * which the other methods rely on.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

public class VirtualCapacityControl extends Entity {

	private static final long serialVersionUID = 1L;

	protected String capacityGroup;
	/**
	 * Group whose items count as planned load when they carry a false waiting tag.
	 */
	protected String accessGroup;
	/**
	 * A value of 0 or less disables the limit in hasCapacity.
	 */
	protected int maxCapacity;
	/**
	 * A point whose entity id did not resolve at reset has no entity; it is skipped in triggers
	 * and counts and is reported by onValidate.
	 */
	protected List<VirtualCapacityControlPoint> controlPoints;

	public VirtualCapacityControl() {
		super();
		capacityGroup = "";
		accessGroup = "";
		maxCapacity = 10;
		controlPoints = new ArrayList<VirtualCapacityControlPoint>();
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("capacityGroup", capacityGroup, "Capacity Control");
		setStringProperty("accessGroup", accessGroup, "Capacity Control");
		setIntegerProperty("maxCapacity", maxCapacity, "Capacity Control");
		setListProperty("controlPoints", controlPoints, "Capacity Control", createPojoListProperty(VirtualCapacityControlPoint.class));
	}

	@Override
	public void onPropertiesChanged() {
		capacityGroup = getStringProperty("capacityGroup");
		accessGroup = getStringProperty("accessGroup");
		maxCapacity = getIntegerProperty("maxCapacity");
		controlPoints = getListProperty("controlPoints", VirtualCapacityControlPoint.class);
		super.onPropertiesChanged();
	}

	@Override
	public void onReset() {
		super.onReset();
		// reset control points
		for (VirtualCapacityControlPoint control : controlPoints) {
			control.reset(core);
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();
		for (VirtualCapacityControlPoint control : controlPoints) {
			if (control.getControlPoint() != null) {
				control.getControlPoint().addObserver(this);
			}
		}
		List<Entity> group = core.getEntitiesInGroupRecursively(capacityGroup);
		for (Entity entity : group) {
			entity.addObserver(this);
		}
		List<Entity> supply = core.getEntitiesInGroupRecursively(accessGroup);
		for (Entity entity : supply) {
			entity.addObserver(this);
		}
	}

	@Override
	public void onTrigger(Entity entity) {
		super.onTrigger(entity);
		// After the superclass handles the trigger, every resolved control point is triggered.
		triggerControlPoints();
	}

	public void triggerControlPoints() {
		for (VirtualCapacityControlPoint control : getControlPoints()) {
			Entity controlPoint = control.getControlPoint();
			if (controlPoint != null) {
				controlPoint.triggerEntity();
			}
		}
	}

	public boolean isControlPoint(Entity entity) {
		for (VirtualCapacityControlPoint control : getControlPoints()) {
			if (control.getEntity().equals(entity.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A move is an entry when from's output port toward to, together with the destination, matches
	 * some control point for from; a null entity on either side is never an entry.
	 */
	public boolean isCapacityEntry(Entity from, Entity to, String destination) {
		if (from != null && to != null) {
			int port = from.getOutputPort(to);
			for (VirtualCapacityControlPoint control : getControlPoints()) {
				if (control.match(from, port, destination)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A move with no target counts as an exit; otherwise the move must leave the capacity group,
	 * so moves within the group or entirely outside it are not exits.
	 */
	public boolean isCapacityExit(Entity from, Entity to) {
		if (from != null) {
			if (to == null) {
				return true;
			} else if (from.getGroups().contains(capacityGroup) && !to.getGroups().contains(capacityGroup)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The tag key includes this control's id so that several controls can tag the same item
	 * independently.
	 */
	public void setWaitingTag(Item item, boolean value) {
		item.setBooleanTag("waitForCapacity." + id, value);
	}

	public void deleteWaitingTag(Item item) {
		item.delTag("waitForCapacity." + id);
	}

	/**
	 * Example with maxCapacity 10: 6 physical, 2 planned and 1 earlier waiting item sum to 9, so
	 * the check passes; one more in any count makes 10 and it fails.
	 */
	public boolean hasCapacity(Item item) {
		if (maxCapacity > 0) {
			int physical = computePhysicalLoad();
			int planned = computePlannedLoad();
			int waiting = computeWaitingLoad(item.getLastInputTime());
			if (physical + planned + waiting < maxCapacity) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Counts every item held by any entity in the capacity group, with nested groups included by
	 * the recursive lookup.
	 */
	public int computePhysicalLoad() {
		List<Entity> list = core.getEntitiesInGroupRecursively(capacityGroup);
		int total = 0;
		for (Entity entity : list) {
			total += entity.getItems().size();
		}
		return total;
	}

	public int computePlannedLoad() {
		List<Entity> list = core.getEntitiesInGroupRecursively(accessGroup);
		int total = 0;
		for (Entity entity : list) {
			for (Item item : entity.getItems()) {
				String tag = "waitForCapacity." + id;
				// Only items whose tag exists and is false count; items tagged true and untagged
				// items are ignored.
				if (item.hasTag(tag) && !item.getBooleanTag("waitForCapacity." + id)) {
					total++;
				}
			}
		}
		return total;
	}

	public int computeWaitingLoad(long lastInputTime) {
		int total = 0;
		for (VirtualCapacityControlPoint control : getControlPoints()) {
			Entity entity = control.getControlPoint();
			if (entity != null) {
				for (Item item : entity.getItems()) {
					// The strict comparison counts only items that entered earlier, so the item
					// being checked and items with the same input time are not counted ahead of
					// it.
					if (item.getLastInputTime() < lastInputTime) {
						String tag = "waitForCapacity." + id;
						if (item.hasTag(tag) && item.getBooleanTag(tag)) {
							total++;
						}
					}
				}
			}
		}
		return total;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		for (VirtualCapacityControlPoint control : getControlPoints()) {
			if (control.getControlPoint() == null) {
				results.add(new ValidationMessage(this, "capacity", "capacity control point " + control.getEntity() + " not found"));
			}
		}
	}

	@Override
	public String getToolTip() {
		// Both loads are recomputed for each tooltip by walking the groups.
		return super.getToolTip() + "<br>currentPhysicalLoad=" + computePhysicalLoad() + "<br>currentPlannedLoad=" + computePlannedLoad();
	}

	public String getCapacityGroup() {
		return capacityGroup;
	}

	public void setCapacityGroup(String capacityGroup) {
		this.capacityGroup = capacityGroup;
	}

	public String getAccessGroup() {
		return accessGroup;
	}

	public void setAccessGroup(String accessGroup) {
		this.accessGroup = accessGroup;
	}

	public int getMaxCapacity() {
		return maxCapacity;
	}

	public void setMaxCapacity(int maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public List<VirtualCapacityControlPoint> getControlPoints() {
		return controlPoints;
	}

	public void setControlPoints(List<VirtualCapacityControlPoint> controlPoints) {
		this.controlPoints = controlPoints;
	}
}
