/*
 * Models a conveyor location that routes each item by its destination tag. The destination comes
 * either from an ordered list of pattern strategies or from a route computed through
 * IVirtualLocation entities. handleOrder tags the first item with a destination and sequence.
 * nextOutputPort then picks a port and asks the capacity controls gathered in onReset whether the
 * item may leave. Conveyors that share a non-empty bulk group act as one unit: updateBulkState
 * switches the shared bulkReady flag, which readyForInput and readyForOutput use to block traffic
 * across the group boundary. onReset must run before any input so the transient lists exist.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.VirtualConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListPropertyEditFunction;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.BulkTimeOutEvent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

public class VirtualConveyor extends AbstractConveyor implements IVirtualLocation {
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getDefaultLocationX/Y/Z and drawn as "x/y/z" when the viewport shows details.
	 */
	protected int locationx;
	protected int locationy;
	protected int locationz;
	/**
	 * When true, findOutputPort ignores routingStrategies and takes the next hop of a computed
	 * route.
	 */
	protected boolean autoRouting;
	/**
	 * Checked in list order, and the first strategy whose pattern matches the destination decides
	 * the port.
	 */
	protected List<VirtualRoutingStrategy> routingStrategies;
	/**
	 * "AGE" leaves priority to the superclass, while any other value (the editor offers
	 * "SEQUENCE") orders items by their sequence number.
	 */
	protected String inputControl;
	/**
	 * Empty disables all bulk behaviour; conveyors with equal non-empty names form one group.
	 */
	protected String bulkGroup;
	protected int bulkTimeout;

	/**
	 * Transient and rebuilt by onReset, so these stay null on a loaded or cloned entity until a
	 * reset.
	 */
	protected transient List<VirtualCapacityControl> capacityControls;
	/**
	 * Holds every conveyor of the group, this one included, because sameBulkGroup(this) is true
	 * whenever bulkGroup is non-empty.
	 */
	protected transient List<VirtualConveyor> bulkGroupList;
	/**
	 * While true, input from outside the group is refused and output out of the group is allowed;
	 * while false, the reverse holds.
	 */
	protected transient boolean bulkReady;

	public VirtualConveyor() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transferSpeed = 0.5;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = 0;
		locationx = 1;
		locationy = 1;
		locationz = 1;
		autoRouting = false;
		routingStrategies = new ArrayList<VirtualRoutingStrategy>();
		// The default catch-all ".*" strategy sends every destination to port 0 until it is
		// edited.
		routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
		inputControl = "AGE";
		bulkGroup = "";
		bulkTimeout = 0;
	}

	@Override
	public Object clone() {
		try {
			VirtualConveyor entity = (VirtualConveyor) super.clone();
			// The list is copied so that adding or removing strategies on the clone leaves the
			// original's list alone, but the strategy objects in it are shared.
			entity.routingStrategies = new ArrayList<VirtualRoutingStrategy>(routingStrategies);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// Null values are replaced so that the later equals and isEmpty calls on these fields
		// cannot throw.
		if (inputControl == null) {
			inputControl = "AGE";
		}
		if (bulkGroup == null) {
			bulkGroup = "";
		}
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("locationx", locationx, "Conveyor");
		setIntegerProperty("locationy", locationy, "Conveyor");
		setIntegerProperty("locationz", locationz, "Conveyor");
		setBooleanProperty("autoRouting", autoRouting, "Conveyor");
		setListProperty("routingStrategies", routingStrategies, "Conveyor", createPojoListProperty(VirtualRoutingStrategy.class));
		// Restricts the editor choice to the two values that comparePriority distinguishes.
		setStringProperty("inputControl", inputControl, new String[] { "AGE", "SEQUENCE" }, "Conveyor");
		setStringProperty("bulkGroup", bulkGroup, "Conveyor");
		setIntegerProperty("bulkTimeout", bulkTimeout, "Conveyor");
	}

	@Override
	public void onPropertiesChanged() {
		locationx = getIntegerProperty("locationx");
		locationy = getIntegerProperty("locationy");
		locationz = getIntegerProperty("locationz");
		autoRouting = getBooleanProperty("autoRouting");
		routingStrategies = getListProperty("routingStrategies", VirtualRoutingStrategy.class);
		inputControl = getStringProperty("inputControl");
		bulkGroup = getStringProperty("bulkGroup");
		bulkTimeout = getIntegerProperty("bulkTimeout");
		super.onPropertiesChanged();
	}

	@Override
	public void onReset() {
		super.onReset();

		// Strategies carry their own run state, which starts fresh with each reset.
		for (VirtualRoutingStrategy strategy : routingStrategies) {
			strategy.reset();
		}

		capacityControls = new ArrayList<VirtualCapacityControl>();
		bulkGroupList = new ArrayList<VirtualConveyor>();
		// The group is found by scanning all entities once per reset, so conveyors added or
		// renamed later join only after the next reset.
		if (!bulkGroup.isEmpty()) {
			for (Entity entity : core.getEntities()) {
				if (entity instanceof VirtualConveyor) {
					VirtualConveyor conveyor = (VirtualConveyor) entity;
					if (sameBulkGroup(conveyor)) {
						bulkGroupList.add(conveyor);
					}
				}
			}
		}
		for (Entity entity : core.getEntities()) {
			if (entity instanceof VirtualCapacityControl) {
				VirtualCapacityControl control = (VirtualCapacityControl) entity;
				// Only controls that name this conveyor as a control point are consulted in
				// onStartOutput and hasCapacity.
				if (control.isControlPoint(this)) {
					capacityControls.add(control);
				}
			}
		}

		// A fresh group starts not ready, so nothing leaves it until it is complete or timed out.
		bulkReady = false;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// An item that reaches its destination loses its destination tag, which makes
		// findOutputPort fall back to the default port.
		if (VirtualUtils.isDestination(this, item)) {
			handleCompletion(item);
		}

		// Schedules a re-check at the group's largest timeout, so the timeout can fire without any
		// further input or output.
		if (!bulkGroup.isEmpty()) {
			// The group-wide timeout is the largest of all members, e.g. timeouts 0, 5000 and 2000
			// schedule the re-check at now + 5000.
			int groupTimeout = bulkTimeout;
			for (VirtualConveyor conveyor : bulkGroupList) {
				groupTimeout = Math.max(groupTimeout, conveyor.getBulkTimeout());
			}
			BulkTimeOutEvent event = new BulkTimeOutEvent();
			event.setTime(core.now() + groupTimeout);
			event.setConveyor(this);
			core.addEvent(event);
			// Checked right away as well, since this input may be the one that completes the
			// group.
			updateBulkState();
		}
	}

	@Override
	public void onStartOutput(Entity output, Item item) {
		super.onStartOutput(output, item);

		String destination = VirtualUtils.getDestination(item);
		for (VirtualCapacityControl control : capacityControls) {
			// When the item enters a capacity zone it is marked as no longer waiting; on leaving a
			// zone its waiting tag is removed entirely.
			if (control.isCapacityEntry(this, output, destination)) {
				control.setWaitingTag(item, false);
			}
			if (control.isCapacityExit(this, output)) {
				control.deleteWaitingTag(item);
			}
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		if (!bulkGroup.isEmpty()) {
			updateBulkState();
		}
	}

	/**
	 * Re-evaluates the group; the time comparison inside updateBulkState decides whether the
	 * timeout has actually passed.
	 */
	public void onBulkTimeout() {
		if (!bulkGroup.isEmpty()) {
			updateBulkState();
		}
	}

	/**
	 * Applies only to the first item; it logs an error and changes nothing when the conveyor is
	 * empty or the destination is null. After tagging, it triggers this entity and its outputs so
	 * routing is re-run.
	 */
	public void handleOrder(String destination, int x, int y, int z, int sequence) {
		Item item = getFirstItem();
		if (item == null) {
			core.logError(this, "unable to handle order, no item found");
		} else if (destination == null) {
			core.logError(this, "unable to handle order, invalid destination");
		} else {
			core.logInfo(this, "handle order for item " + item + " to " + destination);

			VirtualUtils.setDestination(item, destination, x, y, z);
			VirtualUtils.setSequence(item, sequence);
			triggerEntity();
			triggerOutputs();
		}
	}

	/**
	 * Clears the destination and re-triggers, so the item leaves by the default port on the next
	 * pass.
	 */
	public void handleCompletion(Item item) {
		core.logInfo(this, "handle completion for item " + item + " to " + VirtualUtils.getDestination(item));
		VirtualUtils.deleteDestination(item);
		triggerEntity();
		triggerOutputs();
	}

	/**
	 * Returns -1 to hold the item. A found port is further gated by capacity, while a strategy
	 * port of -1, which onValidate accepts, holds the item without any capacity check.
	 */
	@Override
	public int nextOutputPort(Item item) {
		if (item == null) {
			return -1;
		}
		int port = findOutputPort(item);
		if (port != -1) {
			if (!hasCapacity(item, port)) {
				return -1;
			}
		}
		return port;
	}

	/**
	 * The first matching entry control without room tags the item as waiting and returns false;
	 * controls after it are not consulted.
	 */
	public boolean hasCapacity(Item item, int port) {
		String destination = VirtualUtils.getDestination(item);
		for (VirtualCapacityControl control : capacityControls) {
			if (control.isCapacityEntry(this, getOutputEntity(port), destination)) {
				if (!control.hasCapacity(item)) {
					control.setWaitingTag(item, true);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * An empty destination, an unmatched pattern, an unknown entity id or a route of one element
	 * or fewer all give defaultOutputPort. With auto routing, route.get(1) is the neighbour right
	 * after this conveyor on the computed path.
	 */
	public int findOutputPort(Item item) {
		String destination = VirtualUtils.getDestination(item);
		if (!destination.isEmpty()) {
			if (!autoRouting) {
				for (VirtualRoutingStrategy strategy : routingStrategies) {
					if (strategy.match(destination)) {
						return strategy.getPort();
					}
				}
			} else {
				Entity to = core.getEntityById(destination);
				if (to != null) {
					List<Entity> route = CoreUtils.computeRoute(core, this, to, Entity.class, IVirtualLocation.class);
					if (route.size() > 1) {
						Entity next = route.get(1);
						return getOutputPort(next);
					}
				}
			}
		}
		return defaultOutputPort;
	}

	/**
	 * True only when the first item carries a non-empty destination; getBackgroundColor uses it to
	 * show a pending order.
	 */
	public boolean hasOrder() {
		Item item = getFirstItem();
		if (item != null) {
			String destination = VirtualUtils.getDestination(item);
			if (destination != null && !destination.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With sequence control, the lower sequence goes first (3 before 5 gives -1), and equal
	 * sequences fall back to last input time.
	 */
	@Override
	public int comparePriority(Item item1, Item item2) {
		if (inputControl.equals("AGE")) {
			return super.comparePriority(item1, item2);
		}
		if (VirtualUtils.getSequence(item1) < VirtualUtils.getSequence(item2)) {
			return -1;
		} else if (VirtualUtils.getSequence(item1) > VirtualUtils.getSequence(item2)) {
			return 1;
		} else {
			return LastInputTimeComparator.items().compare(item1, item2);
		}
	}

	/**
	 * For each member, holding an item clears empty, an item in transfer clears both empty and
	 * complete, and an idle member clears complete. last is the newest input time of any member's
	 * first item, and timeout is the group maximum. Example: timeout 5000, last 10000, now 15000
	 * releases an incomplete group.
	 */
	public void updateBulkState() {
		boolean empty = true;
		boolean complete = true;
		long timeout = 0;
		long last = 0;

		for (VirtualConveyor conveyor : bulkGroupList) {
			if (conveyor.hasItem()) {
				empty = false;
			} else if (conveyor.inTransfer()) {
				empty = false;
				complete = false;
			} else {
				complete = false;
			}
			if (conveyor.hasItem()) {
				last = Math.max(last, conveyor.getFirstItem().getLastInputTime());
			}
			timeout = Math.max(timeout, conveyor.getBulkTimeout());
		}

		// A ready group only becomes unready once every member is empty and nothing is in
		// transfer. This keeps it ready until fully drained, instead of flipping back as soon as
		// one item leaves.
		if (bulkReady) {
			if (empty) {
				core.logInfo(this, "bulk state for bulk group " + bulkGroup + " updated, bulk is empty");
				setBulkState(false);
			}
		} else {
			if (complete) {
				core.logInfo(this, "bulk state for bulk group " + bulkGroup + " updated, bulk is complete");
				setBulkState(true);
			} else {
				// last stays 0 when no member holds an item, so the timeout cannot fire on an
				// empty group.
				if (last > 0 && core.now() - last >= timeout) {
					core.logInfo(this, "bulk state for bulk group " + bulkGroup + " updated, timeout is over");
					setBulkState(true);
				}
			}
		}
	}

	/**
	 * Sets every member's flag and triggers each member plus its neighbours outside the group, so
	 * blocked inputs and outputs re-check readiness; neighbours inside the group are skipped
	 * because they are triggered as members.
	 */
	public void setBulkState(boolean ready) {
		for (VirtualConveyor conveyor : bulkGroupList) {
			conveyor.setBulkReady(ready);
			conveyor.triggerEntity();

			for (Entity input : conveyor.getInputs()) {
				if (!conveyor.sameBulkGroup(input)) {
					input.triggerEntity();
				}
			}
			for (Entity output : conveyor.getOutputs()) {
				if (!conveyor.sameBulkGroup(output)) {
					output.triggerEntity();
				}
			}
		}
	}

	/**
	 * Always false when this conveyor has no group or the other entity is not a VirtualConveyor,
	 * so with bulk disabled every neighbour counts as outside.
	 */
	public boolean sameBulkGroup(Entity entity) {
		if (bulkGroup.isEmpty() || !(entity instanceof VirtualConveyor)) {
			return false;
		}
		VirtualConveyor conveyor = (VirtualConveyor) entity;
		return conveyor.getBulkGroup().equals(bulkGroup);
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Transfers inside the group are never blocked here; outside input waits until the ready
		// group has emptied.
		if (!bulkGroup.isEmpty()) {
			if (!sameBulkGroup(input)) {
				if (bulkReady) {
					return false;
				}
			}
		}
		return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Items may move between members freely, but they leave the group only while it is ready.
		if (!bulkGroup.isEmpty()) {
			if (!sameBulkGroup(output)) {
				if (!bulkReady) {
					return false;
				}
			}
		}
		return super.readyForOutput(output, item);
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// External input needs the conveyor to be completely free, with no item and no transfer in
		// progress.
		return !hasItem() && !inTransfer();
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	/**
	 * Coordinates are ignored, because the whole conveyor is a single location.
	 */
	@Override
	public Item getItemAtLocation(int x, int y, int z) {
		return getFirstItem();
	}

	@Override
	public double getLocationPosx(int x, int y, int z) {
		return posx;
	}

	@Override
	public double getLocationPosy(int x, int y, int z) {
		return posy;
	}

	@Override
	public double getLocationPosz(int x, int y, int z) {
		return posz;
	}

	@Override
	public int getDefaultLocationX() {
		return locationx;
	}

	@Override
	public int getDefaultLocationY() {
		return locationy;
	}

	@Override
	public int getDefaultLocationZ() {
		return locationz;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new VirtualConveyorRuntimeDialog(parent);
	}

	@Override
	public Color getBackgroundColor() {
		// Precedence is error, then pending order, then occupied, then idle.
		if (isError()) {
			return core.entityErrorColor;
		} else if (hasOrder()) {
			return core.entityOccupiedColor2;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		return getBackgroundColorIdle();
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		if (viewport.showDetails(core)) {
			g.drawString(locationx + "/" + locationy + "/" + locationz, xpointsi[0] + 4, ypointsi[0] + 28);
		}
	}

	@Override
	public String getToolTip() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getToolTip());
		builder.append("<br>bulkReady=" + bulkReady);
		return builder.toString();
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// Holds one flag per output port, set when a strategy or the default port reaches that
		// port.
		boolean[] ports = new boolean[getOutputs().size()];

		if (getInputs().isEmpty() && getOutputs().isEmpty()) {
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports"));
		}

		for (VirtualRoutingStrategy strategy : getRoutingStrategies()) {
			// Port -1 is accepted as a deliberate hold, and any other port that does not exist is
			// reported.
			if (strategy.getPort() != -1 && !outputPortExists(strategy.getPort())) {
				results.add(new ValidationMessage(this, "routing", "output port invalid (" + strategy.getPort() + ")"));
			}
			if (outputPortExists(strategy.getPort())) {
				ports[strategy.getPort()] = true;
			}
		}

		if (outputPortExists(defaultOutputPort)) {
			ports[defaultOutputPort] = true;
		}

		// Each output port that no strategy and not the default port can reach is reported as
		// missing a strategy.
		for (int i = 0; i < ports.length; i++) {
			if (!ports[i]) {
				results.add(new ValidationMessage(this, "RoutingStrategies", "missing routing strategy for output entity at port " + i));
			}
		}
	}

	@Override
	public void addListPropertyEditFunctions(String key, List<ListPropertyEditFunction> list) {
		if (key.equals("routingStrategies")) {

			// The "Auto" function rebuilds the table from computed routes. With at most one
			// output, it writes a single catch-all to port 0. Otherwise each IVirtualLocation is
			// grouped by the port of its first hop. The port reaching the most locations becomes
			// the ".*" row, and every other location gets its own row. Example: port 0 reaches 7
			// locations and port 1 reaches 2, giving two id rows for port 1 followed by ".*" to 0.
			list.add(new ListPropertyEditFunction() {
				@Override
				public String getTitle() {
					return "Auto";
				}

				@Override
				public void action(BasicTable table) {
					table.clear();
					if (getOutputs().size() <= 1) {
						table.addRow(".*", "0");

					} else {
						Map<Integer, Set<Entity>> map = new HashMap<Integer, Set<Entity>>();
						for (int port = 0; port < outputs.size(); port++) {
							map.put(port, new HashSet<Entity>());
						}

						for (Entity entity : core.getEntities()) {
							if (entity instanceof IVirtualLocation) {
								List<Entity> route = CoreUtils.computeRoute(core, VirtualConveyor.this, entity, Entity.class, IVirtualLocation.class);
								if (route.size() > 1) {
									Entity next = route.get(1);
									int port = getOutputPort(next);
									map.get(port).add(entity);
								}
							}
						}

						int max_port = 0;
						// Starting at MIN_VALUE makes the first entry win even when every set is
						// empty; on ties the earlier entry in map iteration is kept.
						int max_count = Integer.MIN_VALUE;
						for (Map.Entry<Integer, Set<Entity>> entry : map.entrySet()) {
							int count = entry.getValue().size();
							if (count > max_count) {
								max_port = entry.getKey();
								max_count = count;
							}
						}

						for (Map.Entry<Integer, Set<Entity>> entry : map.entrySet()) {
							if (entry.getKey() != max_port) {
								for (Entity entity : entry.getValue()) {
									table.addRow(entity.getId(), entry.getKey());
								}
							}
						}
						// Added last so that the explicit id rows are matched before the
						// catch-all.
						table.addRow(".*", max_port);
					}
				}
			});
		}
	}

	public int getLocationx() {
		return locationx;
	}

	public void setLocationx(int locationx) {
		this.locationx = locationx;
	}

	public int getLocationy() {
		return locationy;
	}

	public void setLocationy(int locationy) {
		this.locationy = locationy;
	}

	public int getLocationz() {
		return locationz;
	}

	public void setLocationz(int locationz) {
		this.locationz = locationz;
	}

	public boolean isAutoRouting() {
		return autoRouting;
	}

	public void setAutoRouting(boolean autoRouting) {
		this.autoRouting = autoRouting;
	}

	public List<VirtualRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}

	public void setRoutingStrategies(List<VirtualRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}

	public String getInputControl() {
		return inputControl;
	}

	public void setInputControl(String inputControl) {
		this.inputControl = inputControl;
	}

	public String getBulkGroup() {
		return bulkGroup;
	}

	public void setBulkGroup(String bulkGroup) {
		this.bulkGroup = bulkGroup;
	}

	public int getBulkTimeout() {
		return bulkTimeout;
	}

	public void setBulkTimeout(int bulkTimeout) {
		this.bulkTimeout = bulkTimeout;
	}

	public List<VirtualConveyor> getBulkGroupList() {
		return bulkGroupList;
	}

	public void setBulkGroupList(List<VirtualConveyor> bulkGroupList) {
		this.bulkGroupList = bulkGroupList;
	}

	public boolean isBulkReady() {
		return bulkReady;
	}

	/**
	 * Only sets the flag; setBulkState is what also triggers the members and their neighbours.
	 */
	public void setBulkReady(boolean bulkReady) {
		this.bulkReady = bulkReady;
	}
}
