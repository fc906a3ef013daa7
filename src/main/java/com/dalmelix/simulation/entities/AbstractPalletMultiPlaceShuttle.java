/*
 * Models a shuttle that carries several pallets at once in equal slots ("places") laid out along
 * one axis, and travels along that axis between linked conveyors. On a trigger while IDLE it
 * collects the first ready pallet of each input conveyor, oldest input first, and lets a subclass
 * turn them into an ordered step list through updateSteps. It then runs the head step: it tags the
 * item with its slot and moves so that this slot lines up with the target entity. When the move
 * ends, onMoved waits positioningTime (or nothing for a near-zero move) before switching to
 * READY_FOR_INPUT or READY_FOR_OUTPUT, where only the head step or the parallel steps right after
 * it are accepted. onInput and onOutput drop the finished step and return to IDLE once nothing is
 * in transfer; the SHUTTLE_PLACE tag links each item to its slot for offsets, lookups and drawing.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class AbstractPalletMultiPlaceShuttle extends PalletConveyor implements IPositioner {

	private static final long serialVersionUID = 1L;

	/**
	 * Item tag key holding the zero-based slot index an item occupies or is about to enter; set by
	 * excecuteNextStep and readyForInput, removed in onOutput.
	 */
	public static final String SHUTTLE_PLACE = "shuttlePlace";

	protected int shuttleNumber;

	/**
	 * Axis "x" or "y" along which the slots are laid out; moveShuttle changes only this
	 * coordinate, and the place offset methods return 0 for the other axis.
	 */
	protected String orientation;

	/**
	 * Slot count; the footprint along the orientation axis is split into equal widths of
	 * sizex/places or sizey/places, so every offset computation divides by it.
	 */
	protected int places;

	/**
	 * Slot numbering direction: true puts slot 0 at the negative end of the axis, false at the
	 * positive end.
	 */
	protected boolean invert;

	/**
	 * Together with travelAcceleration this feeds MathUtils.motionTime, whose result is multiplied
	 * by 1000 to give the duration passed to moveEntity.
	 */
	protected double travelSpeed;

	protected double travelAcceleration;

	/**
	 * Delay added to core.now() for the positioning-finished event scheduled after any move of at
	 * least 0.01.
	 */
	protected int positioningTime;

	/**
	 * Phase of the cycle: IDLE allows planning, MOVING_TO_* while travelling, READY_FOR_* while
	 * transfers are accepted.
	 */
	@RuntimeState
	protected transient PalletShuttleState shuttleState;

	/**
	 * Planned steps in execution order; index 0 is the step being executed and is removed only
	 * when its transfer completes in onInput or onOutput.
	 */
	@RuntimeState
	protected transient List<AbstractPalletMultiPlaceShuttleStep> currentSteps;

	/**
	 * Rebuilt from scratch by updateCandidates on each idle trigger and handed to updateSteps.
	 */
	protected transient List<Item> candidateItems;

	/**
	 * Built in onReset from shuttleNumber, e.g. shuttle 3 gives "Shuttles.03.".
	 */
	protected transient String opcuaShuttlePrefix;

	/**
	 * Zero-based index of each linked entity along the orientation axis, built in onReset;
	 * getPosition reports it one-based.
	 */
	protected transient Map<Entity, Integer> positions;

	/**
	 * Entity the shuttle last stopped at; onMoved copies nextPosition here.
	 */
	@RuntimeState
	protected transient Entity currentPosition;

	@RuntimeState
	protected transient Entity nextPosition;

	/**
	 * Absolute travel along the active axis for the last move; onMoved compares it with 0.01 to
	 * decide whether positioning time is spent.
	 */
	@RuntimeState
	protected transient double moveDistance;

	/**
	 * Defaults describe a 1.3 x 2.6 x 1.0 two-slot shuttle running along y with slot 0 at the
	 * negative end.
	 */
	public AbstractPalletMultiPlaceShuttle() {

		sizex = 1.3;
		sizey = 2.6;
		sizez = 1.0;

		shuttleNumber = 0;

		conveyorSystem = 3;
		conveyorSystem = 252;
		conveyorSystem = 0;

		// Point flags: only the input info point is enabled; onDetailsDraw prints these flags.
		sourcePoint = false;
		destinationPointInput = false;
		devCompletionPoint = false;
		infoPointInput = true;

		orientation = "y";
		places = 2;
		invert = true;

		travelSpeed = 2.0;
		travelAcceleration = 1.0;
		positioningTime = 1000;

	}

	/**
	 * Publishes the shuttle fields as editor properties under "Shuttle"; onPropertiesChanged reads
	 * them back under the same names, so both lists must be kept in step.
	 */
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

		// Runs after the fields are updated, so the superclass works with the new values.
		super.onPropertiesChanged();
	}

	/**
	 * Shallow copy through super.clone; on failure the error is logged and null is returned.
	 */
	@Override
	public Object clone() {
		try {
			return (AbstractPalletMultiPlaceShuttle) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	/**
	 * Supplies defaults when loaded state has no orientation or zero places, since the offset
	 * methods compare orientation and divide by places.
	 */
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

	/**
	 * Swaps the footprint and switches the axis; invert toggles only when leaving x here and only
	 * when leaving y in onRotateRight, so a left rotation followed by a right one restores both
	 * orientation and invert.
	 */
	@Override
	public void onRotateLeft() {
		double oldSizex = sizex;
		double oldSizey = sizey;

		sizex = oldSizey;
		sizey = oldSizex;

		if (orientation.equals("x")) {
			orientation = "y";
			invert = !invert;
		} else if (orientation.equals("y")) {
			orientation = "x";
		}

		// Republishes the properties so the editor shows the swapped sizes, orientation and
		// invert.
		onAttributesChanged();
	}

	@Override
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;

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

	/**
	 * Clears all runtime state; positions is rebuilt from the current links and orientation, so
	 * links changed after a reset are not seen until the next reset.
	 */
	@Override
	public void onReset() {

		super.onReset();

		shuttleState = PalletShuttleState.IDLE;
		currentSteps = new ArrayList<AbstractPalletMultiPlaceShuttleStep>();

		candidateItems = new ArrayList<Item>();

		opcuaShuttlePrefix = String.format("Shuttles.%02d.", shuttleNumber);

		positions = CoreUtils.getMappedEntitiesByPos(getLinked(), orientation);
		currentPosition = null;
		nextPosition = null;
	}

	/**
	 * An arriving item completes its matching input step; once inTransfer() reports nothing
	 * moving, the shuttle goes IDLE so the next trigger plans again.
	 */
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);

		AbstractPalletMultiPlaceShuttleStep step = getInputStep(input, item);
		if (step != null) {
			currentSteps.remove(step);
		}

		if (!inTransfer()) {
			shuttleState = PalletShuttleState.IDLE;
		}

	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);

		// Removing the slot tag frees that slot for getItem, hasItem and hasOrder.
		item.delTag(SHUTTLE_PLACE);

		AbstractPalletMultiPlaceShuttleStep step = getOutputStep(output, item);
		if (step != null) {
			currentSteps.remove(step);
		}

		if (!inTransfer()) {
			shuttleState = PalletShuttleState.IDLE;
		}

	}

	/**
	 * The three state checks are separate ifs rather than else-ifs, so a state reached earlier in
	 * the same call is served at once.
	 */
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

			if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
				releaseItems();
			}

		}

	}

	/**
	 * Runs the head step without removing it; a step missing its entity or item clears the whole
	 * plan and puts the shuttle into error.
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

			// The item is tagged before the move so that getInputOffset* can place it into the
			// right slot when it is transferred.
			step.getItem().setIntegerTag(SHUTTLE_PLACE, step.getPlace());

			if (step.isInput()) {
				moveShuttleToInputEntity(step.getEntity(), step.getPlace());
			} else {
				moveShuttleToOutputEntity(step.getEntity(), step.getPlace());
			}

		}

	}

	/**
	 * Implemented by subclasses to edit steps in place from candidates (sorted oldest input
	 * first); whatever ends up at index 0 is executed next.
	 */
	public abstract void updateSteps(List<AbstractPalletMultiPlaceShuttleStep> steps, List<Item> candidates);

	/**
	 * Collects only the first item of each PalletConveyor input, and only when that conveyor is
	 * ready to hand it to this shuttle and is not in deviating completion.
	 */
	public void updateCandidates() {

		candidateItems.clear();

		for (Entity input : inputs) {
			if (input instanceof PalletConveyor) {
				PalletConveyor conveyor = (PalletConveyor) input;
				Item item = conveyor.getFirstItem();
				if (item != null && conveyor.readyForOutput(this, item) && !conveyor.deviatingCompletion()) {
					candidateItems.add(item);
				}
			}
		}

		if (!candidateItems.isEmpty()) {
			Collections.sort(candidateItems, INPUTTIME_COMPARATOR);
		}

	}

	/**
	 * The input entity is the entity that currently holds the item.
	 */
	public AbstractPalletMultiPlaceShuttleStep createInputStep(Item item, int place, boolean parallel) {
		Entity input = item.getEntity();
		return createInputStep(input, item, place, parallel);
	}

	/**
	 * The output entity comes from the routing result of nextOutputPort for this item.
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
	 * Overloads pass null or -1 to mean "any"; e.g. getStep(1) returns the first step for slot 1
	 * regardless of direction.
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
	 * Returns the first match in plan order, so when several steps match, the earliest planned one
	 * wins; null if none.
	 */
	public AbstractPalletMultiPlaceShuttleStep getStep(Entity entity, Item item, int place) {

		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {

			if (entity != null && step.getEntity() != entity) {
				continue;
			}
			if (item != null && step.getItem() != item) {
				continue;
			}
			if (place != -1 && step.getPlace() != place) {
				continue;
			}

			return step;
		}

		return null;

	}

	/**
	 * Same filtering as getStep, restricted to input steps.
	 */
	public AbstractPalletMultiPlaceShuttleStep getInputStep(Entity entity, Item item, int place) {

		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {

			if (!step.isInput()) {
				continue;
			}
			if (entity == null || step.getEntity() == entity) {
			} else {
				continue;
			}
			if (item == null || step.getItem() == item) {
			} else {
				continue;
			}
			if (place == -1 || step.getPlace() == place) {
			} else {
				continue;
			}

			return step;
		}

		return null;

	}

	/**
	 * Same filtering as getStep, restricted to output steps.
	 */
	public AbstractPalletMultiPlaceShuttleStep getOutputStep(Entity entity, Item item, int place) {

		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {

			if (step.isInput()) {
				continue;
			}
			if (entity == null || step.getEntity() == entity) {
			} else {
				continue;
			}
			if (item == null || step.getItem() == item) {
			} else {
				continue;
			}
			if (place == -1 || step.getPlace() == place) {
			} else {
				continue;
			}

			return step;
		}

		return null;

	}

	/**
	 * Matches the head step, or a step in the unbroken run of parallel steps right after it. For
	 * plan [in A, in B*, out C*, in D], input from A or B is accepted, while D is refused because
	 * the scan stops at the first non-parallel step; an empty plan gives null.
	 */
	public AbstractPalletMultiPlaceShuttleStep currentOrNextParallelInputStep(Entity entity, Item item) {

		AbstractPalletMultiPlaceShuttleStep currentStep = null;

		if (!currentSteps.isEmpty()) {
			currentStep = currentSteps.get(0);
			if (currentStep.isInput() && currentStep.getEntity() == entity && currentStep.getItem() == item) {
				return currentStep;
			}
		}

		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {

			if (step == currentStep) {
			} else if (step.isParallel()) {
			} else {
				break;
			}

			if (step.isInput() && step.getEntity() == entity && step.getItem() == item) {
				return step;
			}

		}

		return null;

	}

	/**
	 * Mirror of currentOrNextParallelInputStep for output steps; the head step itself need not be
	 * parallel.
	 */
	public AbstractPalletMultiPlaceShuttleStep currentOrNextParallelOutputStep(Entity entity, Item item) {

		AbstractPalletMultiPlaceShuttleStep currentStep = null;

		if (!currentSteps.isEmpty()) {
			currentStep = currentSteps.get(0);
			if (!currentStep.isInput() && currentStep.getEntity() == entity && currentStep.getItem() == item) {
				return currentStep;
			}
		}

		for (AbstractPalletMultiPlaceShuttleStep step : currentSteps) {

			if (step == currentStep) {
			} else if (step.isParallel()) {
			} else {
				break;
			}

			if (!step.isInput() && step.getEntity() == entity && step.getItem() == item) {
				return step;
			}

		}

		return null;

	}

	public Entity nextOutputEntity(Item item) {
		int port = nextOutputPort(item);
		return getOutputEntity(port);
	}

	public double distanceTo(int place, Entity entity) {

		double x1 = getInterpolatedPosx() + getPlaceOffsetx(place);
		double y1 = getInterpolatedPosy() + getPlaceOffsety(place);
		double z1 = getInterpolatedPosz() + getPlaceOffsetz(place);

		double x2 = entity.getInterpolatedPosx();
		double y2 = entity.getInterpolatedPosy();
		double z2 = entity.getInterpolatedPosz();

		return MathUtils.distance(x1, y1, z1, x2, y2, z2);
	}

	/**
	 * State is set before moveShuttle so that onMoved knows which positioning event to schedule.
	 */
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
	 * The stop point is the entity position minus the slot offset, so the slot lands on the
	 * entity. Example: orientation y, sizey 2.6, 2 places, invert true gives slot 0 an offset of
	 * -0.65, so an entity at y=10 gives stopy=10.65.
	 */
	public void moveShuttle(Entity entity, int place) {

		nextPosition = entity;

		layer = entity.getLayer();

		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();

		double stopx = orientation.equals("x") ? entity.getInterpolatedPosx() - getPlaceOffsetx(place) : startx;
		double stopy = orientation.equals("y") ? entity.getInterpolatedPosy() - getPlaceOffsety(place) : starty;
		double stopz = startz;

		// One of the two differences is always zero because only the orientation axis changes, so
		// the absolute sum is the travel length.
		double distance = Math.abs((stopx - startx) + (stopy - starty));
		moveDistance = distance;

		long time = (long) (MathUtils.motionTime(distance, travelSpeed, travelAcceleration, travelAcceleration) * 1000.0);

		moveEntity(stopx, stopy, stopz, time);

		handleOpcuaStatusUpdate();
	}

	/**
	 * Called when the move ends; a move under 0.01 completes positioning immediately instead of
	 * scheduling an event.
	 */
	@Override
	public void onMoved(double x, double y, double z) {
		super.onMoved(x, y, z);

		currentPosition = nextPosition;
		nextPosition = null;

		if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
			if (Math.abs(moveDistance) < 0.01) {
				core.logInfo(this, "no positioning required for input");
				onInputPositioningFinished(this, null);
			} else {
				core.logInfo(this, "start positioning for input");
				InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
				event.setTime(core.now() + positioningTime);
				event.setPositioner(this);
				core.addEvent(event);
			}
		} else if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
			if (Math.abs(moveDistance) < 0.01) {
				core.logInfo(this, "no positioning required for output");
				onOutputPositioningFinished(this, null);
			} else {
				core.logInfo(this, "start positioning for output");
				OutputPositioningFinishedEvent event = new OutputPositioningFinishedEvent();
				event.setTime(core.now() + positioningTime);
				event.setPositioner(this);
				core.addEvent(event);
			}
		}

		handleOpcuaStatusUpdate();
	}

	/**
	 * Entering a READY state and triggering lets onTrigger call triggerInputs or releaseItems.
	 */
	@Override
	public void onInputPositioningFinished(Entity entity, Item item) {
		shuttleState = PalletShuttleState.READY_FOR_INPUT;
		triggerEntity();
	}

	@Override
	public void onOutputPositioningFinished(Entity entity, Item item) {
		shuttleState = PalletShuttleState.READY_FOR_OUTPUT;
		triggerEntity();
	}

	/**
	 * Offers each held item to each output; readyForOutput limits this to the head step or its
	 * following parallel steps, and inputs are re-triggered after each move started.
	 */
	public void releaseItems() {

		if (!isError()) {

			for (Item item : items) {

				for (Entity output : outputs) {

					if (output.readyForInput(this, item) && readyForOutput(output, item)) {

						long time = transferTime(output, item);

						moveItem(output, item, time);

						triggerInputs();
					}

				}

			}

		}

	}

	/**
	 * One-based position of a linked entity along the axis; 0 means the entity is not in the map.
	 */
	public int getPosition(Entity entity) {
		Integer result = positions.get(entity);
		if (result != null) {
			return result.intValue() + 1;
		}
		return 0;
	}

	/**
	 * The shuttle counts as utilized whenever it is not IDLE, even while empty.
	 */
	@Override
	public boolean isUtilized() {
		return super.isUtilized() || (shuttleState != PalletShuttleState.IDLE);
	}

	/**
	 * Refuses items on error, items already held, moving items, or any state other than
	 * READY_FOR_INPUT; on acceptance it also tags the item with the step's slot, so this check has
	 * a side effect that the offset methods rely on.
	 */
	@Override
	public boolean readyForInput(Entity input, Item item) {

		if (isError()) {
			// nothing
		} else if (hasItem(item)) {
			// nothing
		} else if (item.isMoving()) {
			// nothing
		} else if (shuttleState == PalletShuttleState.READY_FOR_INPUT) {

			AbstractPalletMultiPlaceShuttleStep step = currentOrNextParallelInputStep(input, item);

			if (step != null) {
				item.setIntegerTag(SHUTTLE_PLACE, step.getPlace());
				return true;
			}

		}

		return false;
	}

	/**
	 * Allows output only of a held, stationary item in READY_FOR_OUTPUT that matches the head step
	 * or a following parallel step.
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {

		if (isError()) {
			// nothing
		} else if (!hasItem(item)) {
			// nothing
		} else if (item.isMoving()) {
			// nothing
		} else if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {

			AbstractPalletMultiPlaceShuttleStep step = currentOrNextParallelOutputStep(output, item);

			if (step != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * External transfers are always refused; items move only through planned steps.
	 */
	@Override
	public boolean readyForExternalInput(Item item) {
		return false;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return false;
	}

	/**
	 * Input offsets come from the item's slot tag, so the tag must be set before the transfer
	 * starts.
	 */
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
	 * Slot centre relative to the shuttle centre. Example: sizex 1.3, 2 places gives resolution
	 * 0.65; with invert true slot 0 is -0.325 and slot 1 is +0.325, and with invert false the
	 * signs swap.
	 */
	public double getPlaceOffsetx(int place) {

		double resolution = sizex / places;

		if (orientation.equals("x")) {
			if (invert) {
				// from left to right
				return (resolution / 2.0) + (-sizex / 2.0) + (place * resolution);
			} else {
				// from right to left
				return -(resolution / 2.0) + (sizex / 2.0) - (place * resolution);
			}
		}

		return 0.0;
	}

	/**
	 * Example: sizey 2.6, 2 places gives resolution 1.3; with invert false slot 0 is 0.65 and slot
	 * 1 is -0.65.
	 */
	public double getPlaceOffsety(int place) {

		double resolution = sizey / places;

		if (orientation.equals("y")) {
			if (invert) {
				// from negative to positive y
				return (resolution / 2.0) - (sizey / 2.0) + (place * resolution);
			} else {
				// from positive to negative y
				return -(resolution / 2.0) - (-sizey / 2.0) - (place * resolution);
			}
		}

		return 0.0;
	}

	/**
	 * Slots always share the shuttle's height.
	 */
	public double getPlaceOffsetz(int place) {
		return 0.0;
	}

	public boolean hasItem(int place) {
		return getItem(place) != null ? true : false;
	}

	/**
	 * A slot has an order when its item, cast to Pallet, returns a non-null getTT1510().
	 */
	public boolean hasOrder(int place) {
		Pallet pallet = (Pallet) getItem(place);
		return pallet != null && pallet.getTT1510() != null;
	}

	@Override
	public boolean isFullyAttachedNeighbour() {
		return false;
	}

	/**
	 * Tooltip lines are joined with HTML line breaks and list every planned step with its index.
	 */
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
	 * Input steps print as "item [entity->place]" and outputs as "item [place->entity]", with "*"
	 * appended for parallel steps, e.g. "P1 [C2->0]*".
	 */
	public String formatStep(AbstractPalletMultiPlaceShuttleStep step) {
		String result;
		if (step.isInput()) {
			result = step.getItem() + " [" + step.getEntity() + "->" + step.getPlace() + "]";
		} else {
			result = step.getItem() + " [" + step.getPlace() + "->" + step.getEntity() + "]";
		}
		if (step.isParallel()) {
			return result += "*";
		} else {
			return result;
		}
	}

	/**
	 * Scans held items for a matching slot tag; the first match is returned, and null if the slot
	 * is empty.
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

	/**
	 * Colour priority: moving or travelling, then error, then any slot with an order, then any
	 * occupied slot, then idle.
	 */
	@Override
	public Color getBackgroundColor() {

		if (isMoving()) {
			return core.entityBusyColor;
		}

		if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
			return core.entityBusyColor;
		}

		if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
			return core.entityBusyColor;
		}

		if (isError()) {
			return core.entityErrorColor;
		}

		for (int i = 0; i < places; i++) {
			if (hasOrder(i)) {
				return core.entityOccupiedColor2;
			}
		}
		for (int i = 0; i < places; i++) {
			if (hasItem(i)) {
				return core.entityOccupiedColor1;
			}
		}

		return getBackgroundColorIdle();
	}

	/**
	 * Draws the fill, the slot dividers, the outline and a second outline inset by 2 pixels; the
	 * inset edits xpointsi and ypointsi in place, so onDetailsDraw positions its text from the
	 * inset corners.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {

		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		onPlacesDraw(g, viewport);

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// inset outline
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
			onDetailsDraw(g, viewport);
		}

	}

	/**
	 * Dividers are drawn at slot centre plus half a slot width. Iterating from -1 to places covers
	 * the edges for both invert directions; e.g. 2 places on y with invert true gives lines at
	 * -1.3, 0 and 1.3, while the candidate at 2.6 falls outside the polygon and is skipped.
	 */
	public void onPlacesDraw(Graphics g, Viewport viewport) {

		g.setColor(core.linkColor);

		double offx = sizex / places / 2.0;
		double offy = sizey / places / 2.0;

		for (int i = -1; i <= places; i++) {
			if (orientation.equals("x")) {

				double x1 = getInterpolatedPosx() + getPlaceOffsetx(i);
				int px1 = viewport.transformXToViewport(x1 + offx);

				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			} else {
				double y1 = getInterpolatedPosy() + getPlaceOffsety(i);
				int py1 = viewport.transformYToViewport(y1 + offy);

				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}

	}

	/**
	 * Prints id, alias and point flags joined by "/" with the trailing slash removed (e.g. "D/I"),
	 * then centres each slot number on its slot.
	 */
	public void onDetailsDraw(Graphics g, Viewport viewport) {

		FontMetrics m = g.getFontMetrics();

		g.setColor(getTextColor());

		// ID
		g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);

		// ALIAS ID
		g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);

		// point flags
		String flags = "";
		if (isSourcePoint()) {
			flags += "S/";
		}
		if (isAnnouncementPoint()) {
			flags += "A/";
		}
		if (isDestinationPoint()) {
			flags += "D/";
		}
		if (isInfoPoint()) {
			flags += "I/";
		}
		if (isDevCompletionPoint() || isHardDestination()) {
			flags += "X/";
		}

		if (!flags.isEmpty()) {
			flags = flags.substring(0, flags.length() - 1);
		}

		g.drawString(flags, xpointsi[3] + 4, ypointsi[3] - 5);

		g.setColor(core.linkColor);

		// draw places details
		for (int i = 0; i < places; i++) {

			double x = getInterpolatedPosx() + getPlaceOffsetx(i);
			double y = getInterpolatedPosy() + getPlaceOffsety(i);

			int px = viewport.transformXToViewport(x);
			int py = viewport.transformYToViewport(y);

			String details = Integer.toString(i);

			// Shifts the text left by half its width and down so that its vertical middle sits on
			// the slot centre.
			px -= m.stringWidth(details) / 2;
			py -= m.getHeight() / 2;
			py += m.getAscent();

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

	/**
	 * The value is not checked here; a value of 0 reaches the offset methods, which divide by
	 * places.
	 */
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

	/**
	 * The list is used directly as the plan, so replacing it changes what onTrigger executes next.
	 */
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
	 * Orders candidates by last input time; updateCandidates sorts with it before updateSteps
	 * runs.
	 */
	public static final Comparator<Item> INPUTTIME_COMPARATOR = LastInputTimeComparator.items();

}
