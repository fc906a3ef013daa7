/*
 * Drives a shuttle with several pallet places through a repeating cycle of planning, travelling,
 * positioning and transferring. When idle, a trigger collects candidate pallets from the linked
 * input conveyors and asks the subclass's updateSteps to fill currentSteps; the head step is then
 * executed by moving the shuttle so the chosen place lines up with the step's conveyor. Arrival
 * schedules a positioning event, which sets the state to ready for input or output and triggers
 * again. The input or output side then asks readyForInput/readyForOutput, which accept only the
 * head step or the parallel steps right after it; each finished transfer removes its step and
 * returns the shuttle to idle. The SHUTTLE_PLACE item tag carries the place through this cycle.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply only updateSteps; the base class executes the list it produces in order,
 * always from the head.
 */
public abstract class AbstractTT08xxPalletMultiPlaceShuttle extends TT08xxPalletConveyor implements IPositioner {
	private static final long serialVersionUID = 1L;

	/**
	 * Item tag name holding the shuttle place index (0-based) that an item is assigned to or
	 * occupies.
	 */
	public static final String SHUTTLE_PLACE = "shuttlePlace";

	protected int shuttleNumber;
	protected String orientation;
	protected int places;
	protected boolean invert;
	protected double travelSpeed;
	protected double travelAcceleration;
	protected int positioningTime;

	// *** runtime states ***
	@RuntimeState
	protected transient PalletShuttleState shuttleState;
	@RuntimeState
	protected transient List<AbstractPalletMultiPlaceShuttleStep> currentSteps;
	/**
	 * Rebuilt on each idle trigger by updateCandidates and handed to updateSteps.
	 */
	protected transient List<Item> candidateItems;
	protected transient String opcuaShuttlePrefix;
	/**
	 * Linked entities mapped to a position index along the travel axis, built in onReset.
	 */
	protected transient Map<Entity, Integer> positions;
	@RuntimeState
	protected transient Entity currentPosition;
	@RuntimeState
	protected transient Entity nextPosition;

	/**
	 * Edited as a list of plain objects under the "Inputs" property group.
	 */
	protected List<MultiShuttleInputMapping> inputMapping;

	/**
	 * Defaults give a shuttle twice as long in y as in x with two places along y, so each place is
	 * 1.3 long.
	 */
	public AbstractTT08xxPalletMultiPlaceShuttle() {
		sizex = 1.3;
		sizey = 2.6;
		sizez = 1.0;

		shuttleNumber = 0;
		conveyorSystem = 0;
		conveyorPosition = 0;
		conveyorUnit = 0;

		orientation = "y";
		places = 2;
		invert = true;
		travelSpeed = 2.0;
		travelAcceleration = 1.0;
		positioningTime = 1000;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("shuttleNumber", shuttleNumber, 0, "Shuttle");
		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "Shuttle");
		setIntegerProperty("places", places, 1, "Shuttle");
		setBooleanProperty("invert", invert, "Shuttle");
		setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Shuttle");
		setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "Shuttle");
		setIntegerProperty("positioningTime", positioningTime, 0, "Shuttle");

		setListProperty("inputMapping", inputMapping, "Inputs",
				createPojoListProperty(MultiShuttleInputMapping.class));
	}

	@Override
	public void onPropertiesChanged() {
		shuttleNumber = getIntegerProperty("shuttleNumber");
		orientation = getStringProperty("orientation");
		places = getIntegerProperty("places");
		invert = getBooleanProperty("invert");
		travelSpeed = getDoubleProperty("travelSpeed");
		travelAcceleration = getDoubleProperty("travelAcceleration");
		positioningTime = getIntegerProperty("positioningTime");

		inputMapping = getListProperty("inputMapping", MultiShuttleInputMapping.class);

		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			AbstractTT08xxPalletMultiPlaceShuttle entity = (AbstractTT08xxPalletMultiPlaceShuttle) super.clone();
			entity.inputMapping = new LinkedList<MultiShuttleInputMapping>(inputMapping);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();

		if (orientation == null) {
			orientation = "y";
		}
		if (places == 0) {
			places = 2;
		}
	}

	@Override
	public void onRotateLeft() {
		double oldSizex, oldSizey;
		oldSizex = sizex;
		oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;

		if (orientation.equals("x")) {
			orientation = "y";
			invert = !invert;
		} else if (orientation.equals("y")) {
			orientation = "x";
		}

		onAttributesChanged();
	}

	@Override
	public void onRotateRight() {
		double oldSizex, oldSizey;
		oldSizex = sizex;
		oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;

		if (orientation.equals("x")) {
			orientation = "y";
		} else if (orientation.equals("y")) {
			orientation = "x";
			invert = !invert;
		}

		onAttributesChanged();
	}

	@Override
	public void onReset() {
		super.onReset();
		shuttleState = PalletShuttleState.IDLE;
		currentSteps = new ArrayList<AbstractPalletMultiPlaceShuttleStep>();
		candidateItems = new ArrayList<Item>();

		// Zero-padded shuttle number, e.g. shuttleNumber 3 gives "Shuttles.03.".
		opcuaShuttlePrefix = String.format("Shuttles.%02d.", shuttleNumber);

		// Built from the linked entities along the configured axis, so it must be rebuilt after
		// the orientation changes.
		positions = CoreUtils.getMappedEntitiesByPos(getLinked(), orientation);

		currentPosition = null;
		nextPosition = null;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);

		// remove step
		AbstractPalletMultiPlaceShuttleStep step = getInputStep(input, item);
		if (step != null) {
			currentSteps.remove(step);
		}

		// The shuttle goes back to planning only when no other transfer is still running, so
		// parallel transfers at the same stop can all finish first.
		if (!inTransfer()) {
			shuttleState = PalletShuttleState.IDLE;
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		// Clears the place so the item carries no shuttle place into the next entity.
		item.delTag(SHUTTLE_PLACE);

		// remove step
		AbstractPalletMultiPlaceShuttleStep step = getOutputStep(output, item);
		if (step != null) {
			currentSteps.remove(step);
		}

		if (!inTransfer()) {
			shuttleState = PalletShuttleState.IDLE;
		}
	}

	@Override
	public void onTrigger(Entity from) {
		if (!isError()) {
			if (shuttleState == PalletShuttleState.IDLE) {
				updateCandidates();
				updateSteps(currentSteps, candidateItems);
				excecuteNextStep();
			}
			if (shuttleState == PalletShuttleState.READY_FOR_INPUT) {
				triggerInputs();
			}
			// only when shuttle is at output position:
			if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
				releaseItems();
			}
		}
	}

	@Override
	public boolean isFullyAttachedNeighbour() {
		return false;
	}

	/**
	 * Starts the head step only; it stays in the list until its transfer completes. A step without
	 * an entity or item clears the whole plan and sets the error state instead of moving.
	 */
	public void excecuteNextStep() {
		if (!currentSteps.isEmpty()) {
			AbstractPalletMultiPlaceShuttleStep step = currentSteps.get(0);
			if (step.getEntity() == null) {
				core.logError(this, "invalid next step, entitiy not set: " + step);
				currentSteps.clear();
				onErrorOn();
				return;
			}
			if (step.getItem() == null) {
				core.logError(this, "invalid next step, item not set: " + step);
				currentSteps.clear();
				onErrorOn();
				return;
			}

			core.logInfo(this, "execute next step " + step);

			// Tags the item with its target place before moving, so the place offsets can already
			// be resolved while it is transferred.
			step.getItem().setIntegerTag(SHUTTLE_PLACE, step.getPlace());
			if (step.isInput()) {
				moveShuttleToInputEntity(step.getEntity(), step.getPlace());
			} else {
				moveShuttleToOutputEntity(step.getEntity(), step.getPlace());
			}
		}
	}

	/**
	 * Fills steps from the candidates, which updateCandidates has ordered; the head of the list is
	 * executed first and later steps may be marked parallel to share a stop.
	 */
	public abstract void updateSteps(List<AbstractPalletMultiPlaceShuttleStep> steps, List<Item> candidates);

	/**
	 * Collects the first item of each input conveyor that is ready to hand over to this shuttle.
	 * For each such conveyor it also adds the first items of that conveyor's own conveyor inputs,
	 * without checking whether they are ready. The list is sorted with INPUTTIME_COMPARATOR so the
	 * plan sees items in last-input-time order.
	 */
	public void updateCandidates() {
		candidateItems.clear();

		for (Entity input : inputs) {
			// direct inputs: single or multi place conveyor
			if (TT08xxUtils.isSingleOrMultiPlaceConveyor(input)) {
				Item item = input.getFirstItem();
				if (item != null && input.readyForOutput(this, item)) {
					candidateItems.add(item);

					// input conveyors of multi place conveyor
					for (Entity input2 : input.getInputs()) {
						if (TT08xxUtils.isSingleOrMultiPlaceConveyor(input2)) {
							Item item2 = input2.getFirstItem();
							if (item2 != null) {
								candidateItems.add(item2);
							}
						}
					}
				}
			}
		}

		// order by last input time
		if (!candidateItems.isEmpty()) {
			Collections.sort(candidateItems, INPUTTIME_COMPARATOR);
		}
	}

	/**
	 * The input entity is the conveyor currently holding the item.
	 */
	public AbstractPalletMultiPlaceShuttleStep createInputStep(Item item, int place, boolean parallel) {
		Entity input = item.getEntity();
		return createInputStep(input, item, place, parallel);
	}

	/**
	 * The output entity comes from the routing in nextOutputPort.
	 */
	public AbstractPalletMultiPlaceShuttleStep createOutputStep(Item item, int place, boolean parallel) {
		Entity output = nextOutputEntity(item);
		return createOutputStep(output, item, place, parallel);
	}

	public AbstractPalletMultiPlaceShuttleStep createInputStep(Entity input, Item item, int place, boolean parallel) {
		return new AbstractPalletMultiPlaceShuttleStep(input, item, true, place, parallel);
	}

	public AbstractPalletMultiPlaceShuttleStep createOutputStep(Entity output, Item item, int place, boolean parallel) {
		return new AbstractPalletMultiPlaceShuttleStep(output, item, false, place, parallel);
	}

	/**
	 * Overloads delegate to the three-argument searches; a null entity or item and a place of -1
	 * each mean "match any".
	 */
	public AbstractPalletMultiPlaceShuttleStep getStep(int place) {
		return getStep(null, null, place);
	}

	public AbstractPalletMultiPlaceShuttleStep getInputStep(int place) {
		return getInputStep(null, null, place);
	}

	public AbstractPalletMultiPlaceShuttleStep getOutputStep(int place) {
		return getOutputStep(null, null, place);
	}

	public AbstractPalletMultiPlaceShuttleStep getStep(Entity entity) {
		return getStep(entity, null, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getInputStep(Entity entity) {
		return getInputStep(entity, null, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getOutputStep(Entity entity) {
		return getOutputStep(entity, null, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getStep(Item item) {
		return getStep(null, item, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getInputStep(Item item) {
		return getInputStep(null, item, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getOutputStep(Item item) {
		return getOutputStep(null, item, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getStep(Entity entity, Item item) {
		return getStep(entity, item, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getInputStep(Entity entity, Item item) {
		return getInputStep(entity, item, -1);
	}

	public AbstractPalletMultiPlaceShuttleStep getOutputStep(Entity entity, Item item) {
		return getOutputStep(entity, item, -1);
	}

	/**
	 * Returns the first match in list order, so earlier planned steps win over later ones with the
	 * same criteria.
	 */
	public AbstractPalletMultiPlaceShuttleStep getStep(Entity entity, Item item, int place) {
		// give priority to first step
		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {
			if ((entity == null || step.getEntity() == entity) && (item == null || step.getItem() == item)
					&& (place == -1 || step.getPlace() == place)) {
				return step;
			}
		}
		return null;
	}

	public AbstractPalletMultiPlaceShuttleStep getInputStep(Entity entity, Item item, int place) {
		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {
			if (step.isInput() && (entity == null || step.getEntity() == entity)
					&& (item == null || step.getItem() == item) && (place == -1 || step.getPlace() == place)) {
				return step;
			}
		}
		return null;
	}

	public AbstractPalletMultiPlaceShuttleStep getOutputStep(Entity entity, Item item, int place) {
		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {
			if (!step.isInput() && (entity == null || step.getEntity() == entity)
					&& (item == null || step.getItem() == item) && (place == -1 || step.getPlace() == place)) {
				return step;
			}
		}
		return null;
	}

	/**
	 * Accepts the head step, or a later input step for the same entity and item as long as every
	 * step between the head and it is marked parallel. Example: for steps [A, B parallel, C not
	 * parallel], a query for B's item returns B, while a query that matches none before C returns
	 * null at C. This lets one stop serve several places at once.
	 */
	public AbstractPalletMultiPlaceShuttleStep currentOrNextParallelInputStep(Entity entity, Item item) {
		// find step matching first step
		AbstractPalletMultiPlaceShuttleStep currentStep = null;
		if (!currentSteps.isEmpty()) {
			currentStep = currentSteps.get(0);
			if (currentStep.isInput() && currentStep.getEntity() == entity && currentStep.getItem() == item) {
				return currentStep;
			}
		}

		// find next step (parallel and same entity)
		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {
			// skip first step we already processed
			if (step != currentStep) {
				// step must be parallel
				if (!step.isParallel()) {
					return null;
				}
				// return
				if (step.isInput() && step.getEntity() == entity && step.getItem() == item) {
					return step;
				}
			}
		}
		return null;
	}

	/**
	 * Same search as currentOrNextParallelInputStep but for output steps, with the same stop at
	 * the first step that is not parallel.
	 */
	public AbstractPalletMultiPlaceShuttleStep currentOrNextParallelOutputStep(Entity entity, Item item) {
		// find step matching first step
		AbstractPalletMultiPlaceShuttleStep currentStep = null;
		if (!currentSteps.isEmpty()) {
			currentStep = currentSteps.get(0);
			if (!currentStep.isInput() && currentStep.getEntity() == entity && currentStep.getItem() == item) {
				return currentStep;
			}
		}

		// find next step (parallel and same entity)
		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {
			// skip first step we already could have processed
			if (step != currentStep) {
				// step must be parallel
				if (!step.isParallel()) {
					return null;
				}
				// return
				if (!step.isInput() && step.getEntity() == entity && step.getItem() == item) {
					return step;
				}
			}
		}
		return null;
	}

	/**
	 * Which entity getOutputEntity returns for a port of -1 is decided there.
	 */
	public Entity nextOutputEntity(Item item) {
		// find matching output based on output port for routing
		// unless routing requests bulk output on same conveyor then use no
		// output at all
		int port = nextOutputPort(item);
		return getOutputEntity(port);
	}

	@Override
	public int nextOutputPort(Item item) {
		if (item == null || item.hasTag("pairHead") || item.hasTag("pairTail")) {
			return -1;
		}
		Pallet pallet = (Pallet) item;
		TT08xxPalletConveyor conveyor = (TT08xxPalletConveyor) pallet.getEntity();

		// handle os population, cancel delivery in case the same conveyor
		// would deliver directly to a neighbour, which is required for
		// automated bulk processing
		for (Entity output : conveyor.getOutputs()) {
			if (isBulkFollowUp(output)) {
				return -1;
			}
		}

		if (!isStopDelivery()) {
			TT0810 order = pallet.getTT0810();
			if (order == null || !order.hasCurrentDestination()) {
				// Pallets without an order, or whose order has no current destination, go to the
				// default port.
				return defaultOutputPort;
			}

			// find not conveyor position destination but simply execute order
			// for simulation
			String destination = order.getCurrentDestination(conveyorSystem);
			// The first strategy that matches the destination and names an existing output port
			// wins; matches with an out-of-range port are skipped.
			for (PalletRoutingStrategy strategy : routingStrategies) {
				if (strategy.match(destination)) {
					if (strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
						return strategy.getPort();
					}
				}
			}

			// find default destination
			if (defaultConveyorUnit != 0 && defaultConveyorPosition != 0) {
				String defaultDestination = getDefaultDestination();
				for (PalletRoutingStrategy strategy : routingStrategies) {
					if (strategy.match(defaultDestination)) {
						if (strategy.getPort() >= 0 && strategy.getPort() < outputs.size()) {
							return strategy.getPort();
						}
					}
				}
			}

			// no valid output
			core.logError(this, "unable to find a valid output port for pallet " + pallet + " with destination to "
					+ destination);
			return -1;
		}
		return -1;
	}

	/**
	 * Straight-line distance from the centre of a place on the shuttle to the entity's position.
	 */
	public double distanceTo(int place, Entity entity) {
		double x1, y1, z1, x2, y2, z2;
		x1 = getInterpolatedPosx() + getPlaceOffsetx(place);
		y1 = getInterpolatedPosy() + getPlaceOffsety(place);
		z1 = getInterpolatedPosz() + getPlaceOffsetz(place);

		x2 = entity.getInterpolatedPosx();
		y2 = entity.getInterpolatedPosy();
		z2 = entity.getInterpolatedPosz();

		return MathUtils.distance(x1, y1, z1, x2, y2, z2);
	}

	public void moveShuttleToInputEntity(Entity inputEntity, int place) {
		core.logInfo(this, "moving to input entity " + inputEntity);
		shuttleState = PalletShuttleState.MOVING_TO_INPUT;
		moveShuttle(inputEntity, place);
	}

	public void moveShuttleToOutputEntity(Entity outputEntity, int place) {
		core.logInfo(this, "moving to output entity " + outputEntity);
		shuttleState = PalletShuttleState.MOVING_TO_OUTPUT;
		moveShuttle(outputEntity, place);
	}

	/**
	 * Moves along the shuttle's axis only, so that the given place ends up level with the entity;
	 * the other axes keep their current values. Example with orientation y, two places, invert set
	 * and sizey 2.6: place 1 has offset 0.65, so an entity at y 5.0 gives a target of 4.35, and a
	 * start at 3.0 gives a distance of 1.35.
	 */
	public void moveShuttle(Entity entity, int place) {
		nextPosition = entity;
		// Adopts the target entity's layer before the move.
		layer = entity.getLayer();

		double startx, starty, startz, stopx, stopy, stopz;

		startx = getInterpolatedPosx();
		starty = getInterpolatedPosy();
		startz = getInterpolatedPosz();
		stopx = orientation.equals("x") ? entity.getInterpolatedPosx() - getPlaceOffsetx(place) : startx;
		stopy = orientation.equals("y") ? entity.getInterpolatedPosy() - getPlaceOffsety(place) : starty;
		stopz = startz;

		// Only one of the two differences is non-zero, so the sum is the travel along the active
		// axis.
		double distance = Math.abs(stopx - startx + (stopy - starty));
		// The motion time is scaled by 1000 and truncated to a whole number of time units for
		// moveEntity.
		long time = (long) (MathUtils.motionTime(distance, travelSpeed, travelAcceleration, travelAcceleration) * 1000);

		moveEntity(stopx, stopy, stopz, time);
	}

	@Override
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);
		currentPosition = nextPosition;
		nextPosition = null;

		if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
			core.logInfo(this, "start positioning for input");
			InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		} else if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
			core.logInfo(this, "start positioning for output");
			OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
			event.setTime(core.now() + positioningTime);
			event.setPositioner(this);
			core.addEvent(event);
		}
	}

	@Override
	public void onInputPositioningFinished(Entity entity, Item item) {
		// trigger entity to resume conveyor operation
		shuttleState = PalletShuttleState.READY_FOR_INPUT;
		triggerEntity();
	}

	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) {
		// trigger entity to resume conveyor operation
		shuttleState = PalletShuttleState.READY_FOR_OUTPUT;
		triggerEntity();
	}

	/**
	 * Tries every item against every output and moves each pair that both sides accept, with the
	 * step check in readyForOutput making sure only planned transfers start. triggerInputs is
	 * called after each move started.
	 */
	public void releaseItems() {
		if (!isError()) {
			for (Item item : items) {
				for (Entity output : outputs) {
					if (output.readyForInput(this, item)) {
						if (readyForOutput(output, item)) {
							long time = transferTime(output, item);
							moveItem(output, item, time);
							triggerInputs();
						}
					}
				}
			}
		}
	}

	/**
	 * 1-based position along the axis; 0 means the entity is not in the map, e.g. a mapped index
	 * of 0 gives 1.
	 */
	public int getPosition(Entity entity) {
		Integer result = positions.get(entity);
		if (result != null) {
			return result + 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isUtilized() {
		return super.isUtilized() || shuttleState != PalletShuttleState.IDLE;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (!isError() && !hasItem(item) && !item.isMoving()) {
			if (shuttleState == PalletShuttleState.READY_FOR_INPUT) {
				AbstractPalletMultiPlaceShuttleStep step = currentOrNextParallelInputStep(input, item);
				if (step != null) {
					item.setIntegerTag(SHUTTLE_PLACE, step.getPlace());
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (!isError() && hasItem(item) && !item.isMoving()) {
			if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
				AbstractPalletMultiPlaceShuttleStep step = currentOrNextParallelOutputStep(output, item);
				if (step != null) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	@Override
	public double getInputOffsetx(Entity input, Item item) {
		int place = item.getIntegerTag(SHUTTLE_PLACE);
		return getPlaceOffsetx(place);
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		int place = item.getIntegerTag(SHUTTLE_PLACE);
		return getPlaceOffsety(place);
	}

	@Override
	public double getInputOffsetz(Entity input, Item item) {
		int place = item.getIntegerTag(SHUTTLE_PLACE);
		return getPlaceOffsetz(place);
	}

	/**
	 * Centre offset of a place from the shuttle centre along x, and 0 when the shuttle runs along
	 * y. Example with sizex 1.3 and places 2: the width is 0.65, so with invert place 0 is at
	 * -0.325 and place 1 at 0.325; without invert the order is reversed.
	 */
	public double getPlaceOffsetx(int place) {
		double resolution = sizex / places;
		if (orientation.equals("x")) {
			if (invert) {
				// places counted from the negative end of the shuttle
				return resolution / 2 + -sizex / 2 + place * resolution;
			} else {
				// places counted from the positive end of the shuttle
				return -(resolution / 2) + sizex / 2 - place * resolution;
			}
		}
		return 0.0;
	}

	/**
	 * Same as getPlaceOffsetx for the y axis. Example with sizey 2.6 and places 2: with invert
	 * place 0 is at -0.65 and place 1 at 0.65; without invert place 0 is at 0.65 and place 1 at
	 * -0.65.
	 */
	public double getPlaceOffsety(int place) {
		double resolution = sizey / places;
		if (orientation.equals("y")) {
			if (invert) {
				// places counted from the negative end of the shuttle
				return resolution / 2 + -sizey / 2 + place * resolution;
			} else {
				// places counted from the positive end of the shuttle
				return -(resolution / 2) - -sizey / 2 - place * resolution;
			}
		}
		return 0.0;
	}

	/**
	 * Places never differ in height.
	 */
	public double getPlaceOffsetz(int place) {
		return 0.0;
	}

	public boolean hasItem(int place) {
		return getItem(place) != null;
	}

	/**
	 * True only for a pallet that carries a transport order.
	 */
	public boolean hasOrder(int place) {
		Pallet pallet = (Pallet) getItem(place);
		return pallet != null && pallet.getTT0810() != null;
	}

	@Override
	public String getToolTip() {
		StringBuilder s = new StringBuilder();
		s.append(super.getToolTip());
		s.append("<br>shuttleState=" + getShuttleState());
		for (int i = 0; i < currentSteps.size(); i++) {
			s.append("<br>currentStep[" + i + "]=" + formatStep(currentSteps.get(i)));
		}
		return s.toString();
	}

	/**
	 * Input steps read "item [entity->place]" and output steps "item [place->entity]"; a trailing
	 * "*" marks a parallel step.
	 */
	public String formatStep(AbstractPalletMultiPlaceShuttleStep step) {
		String result;
		if (step.isInput()) {
			// from *->
			result = step.getItem() + " [" + step.getEntity() + "->" + step.getPlace() + "]";
		} else {
			// from ->*
			result = step.getItem() + " [" + step.getPlace() + "->" + step.getEntity() + "]";
		}
		if (step.isParallel()) {
			result += "*";
		}
		return result;
	}

	/**
	 * Linear scan by tag; returns the first item on that place, or null.
	 */
	public Item getItem(int place) {
		for (Item item : items) {
			int _place = item.getIntegerTag(SHUTTLE_PLACE);
			if (_place == place) {
				return item;
			}
		}
		return null;
	}

	@Override
	public Color getBackgroundColor() {
		if (isMoving()) {
			return core.entityBusyColor;
		} else if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
			return core.entityBusyColor;
		} else if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		} else if (isError()) {
			return core.entityErrorColor;
		} else if (hasAnyOrder()) {
			return core.entityOccupiedColor2;
		} else if (hasAnyItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}

	/**
	 * Scans places 0 to places - 1 by tag.
	 */
	private boolean hasAnyOrder() {
		for (int i = 0; i < places; i++) {
			if (hasOrder(i)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasAnyItem() {
		for (int i = 0; i < places; i++) {
			if (hasItem(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// fill area
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		onPlacesDraw(g, viewport);

		// boundary box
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

		// details
		if (viewport.showDetails(core)) {
			onDetailsDraw(g, viewport);
		}
	}

	/**
	 * Draws a divider at the centre of each place plus half a place width. Running from place -1
	 * to places covers both ends whatever the invert setting, and lines outside the polygon's
	 * pixel range are skipped.
	 */
	public void onPlacesDraw(Graphics g, Viewport viewport) {
		double x1, y1;
		int px1, py1;

		g.setColor(core.linkColor);
		double offx = sizex / places / 2;
		double offy = sizey / places / 2;
		for (int i = -1; i <= places; i++) {
			if (orientation.equals("x")) {
				x1 = getInterpolatedPosx() + getPlaceOffsetx(i);
				px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			} else {
				y1 = getInterpolatedPosy() + getPlaceOffsety(i);
				py1 = viewport.transformYToViewport(y1 + offy);
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}
	}

	/**
	 * Writes the ids and the index of each place centred on that place, using font metrics to
	 * shift the baseline.
	 */
	public void onDetailsDraw(Graphics g, Viewport viewport) {
		double x, y;
		int px, py;
		String details;
		FontMetrics metrics = g.getFontMetrics();

		g.setColor(getTextColor());
		g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);

		g.setColor(core.linkColor);
		for (int i = 0; i < places; i++) {
			x = getInterpolatedPosx() + getPlaceOffsetx(i);
			y = getInterpolatedPosy() + getPlaceOffsety(i);
			px = viewport.transformXToViewport(x);
			py = viewport.transformYToViewport(y);
			details = Integer.toString(i);
			px = px - metrics.stringWidth(details) / 2;
			// Moves the baseline so the text's vertical middle sits on the place centre.
			py = py - metrics.getHeight() / 2 + metrics.getAscent();
			g.drawString(details, px, py);
		}
	}

	public int getShuttleNumber() {
		return shuttleNumber;
	}

	public void setShuttleNumber(int shuttleNumber) {
		this.shuttleNumber = shuttleNumber;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public int getPlaces() {
		return places;
	}

	public void setPlaces(int places) {
		this.places = places;
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public double getTravelAcceleration() {
		return travelAcceleration;
	}

	public void setTravelAcceleration(double travelAcceleration) {
		this.travelAcceleration = travelAcceleration;
	}

	public int getPositioningTime() {
		return positioningTime;
	}

	public void setPositioningTime(int positioningTime) {
		this.positioningTime = positioningTime;
	}

	public PalletShuttleState getShuttleState() {
		return shuttleState;
	}

	public void setShuttleState(PalletShuttleState shuttleState) {
		this.shuttleState = shuttleState;
	}

	public List<AbstractPalletMultiPlaceShuttleStep> getCurrentSteps() {
		return currentSteps;
	}

	public void setCurrentSteps(List<AbstractPalletMultiPlaceShuttleStep> currentSteps) {
		this.currentSteps = currentSteps;
	}

	public List<Item> getCandidateItems() {
		return candidateItems;
	}

	public void setCandidateItems(List<Item> candidateItems) {
		this.candidateItems = candidateItems;
	}

	public String getOpcuaShuttlePrefix() {
		return opcuaShuttlePrefix;
	}

	public void setOpcuaShuttlePrefix(String opcuaShuttlePrefix) {
		this.opcuaShuttlePrefix = opcuaShuttlePrefix;
	}

	public Map<Entity, Integer> getPositions() {
		return positions;
	}

	public void setPositions(Map<Entity, Integer> positions) {
		this.positions = positions;
	}

	public Entity getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(Entity currentPosition) {
		this.currentPosition = currentPosition;
	}

	public Entity getNextPosition() {
		return nextPosition;
	}

	/**
	 * Used by updateCandidates to order candidates by last input time before planning.
	 */
	public static final Comparator<Item> INPUTTIME_COMPARATOR = LastInputTimeComparator.items();

	public List<MultiShuttleInputMapping> getInputMappings() {
		return inputMapping;
	}

}
