package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.InputPositioningFinishedEvent;
import com.dalmelix.simulation.events.OutputPositioningFinishedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.LastInputTimeComparator;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Entity type for conveyors with shuttles
 * 
 * A shuttle is a {@link PalletConveyor} which automatically picks up and moves
 * its items from inputs to outputs. An input is picked first if it is ready for
 * output and has the earliest last input time (similar to FIFO strategy on
 * input).
 * 
 * The position of a shuttle is automatically determined by the position of the
 * current input or output. By setting the shuttle orientation the shuttle can
 * be moved along the X axis or the Y axis.
 * 
 * When there is nothing to do, the shuttle moves back to the configured initial
 * input port. At simulation start time the shuttle state is IDLE.
 * 
 * Only one pallet is allowed on the shuttle itself.
 */
public class PalletShuttle extends PalletConveyor implements IPositioner {

  private static final long serialVersionUID = 1L;

  /** shuttle number to use on OPC UA interface */
  protected int shuttleNumber = 0;

  /**
   * orientation of the shuttle, i.e. the direction the shuttle moves, 'x' or 'y'
   */
  protected String orientation = "x";

  /** speed for moving */
  protected double travelSpeed = 2.0;

  /** acceleration for moving */
  protected double travelAcceleration = 1.0;

  /** time for discrete positioning at destination in milliseconds */
  protected int positioningTime = 1000;

  /** initial input port when shuttle is IDLE */
  protected int initialInputPort = -1;

  /** current state of the shuttle */
  @RuntimeState
  protected transient PalletShuttleState shuttleState;

  /** next input entity to move to */
  @RuntimeState
  protected transient Entity nextInput;

  /** next output entity to move to */
  @RuntimeState
  protected transient Entity nextOutput;

  /** boolean showing if shuttle already moved back to the default input */
  @RuntimeState
  protected transient boolean movedBack;

  /** list of connected entities to select the next input from */
  protected transient List<Entity> candidates;

  /** prefix to use for the shuttle's OPC UA node */
  protected transient String opcuaShuttlePrefix;

  /** mapping of entities to shuttle positions */
  protected transient Map<Entity, Integer> positions;

  /** entity the shuttle is currently positioned at */
  @RuntimeState
  protected transient Entity currentPosition;

  /** entity the shuttle moves to */
  @RuntimeState
  protected transient Entity nextPosition;

  /** distance of the current move */
  @RuntimeState
  protected transient double moveDistance;

  /**
   * called after entity has been loaded, to sanitize entity
   */
  @Override
  public void onLoad() {
    super.onLoad();

    // just in case remove any bad values
    if (orientation == null) {
      orientation = "x";
    }
    // moveShuttle compares orientation with the literals "x" and "y", so any other value falls
    // back to "x".
    if (!orientation.equals("x") && !orientation.equals("y")) {
      orientation = "x";
    }
  }

  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();

    setIntegerProperty("shuttleNumber", shuttleNumber, 0, "Shuttle");
    setStringProperty("orientation", orientation, new String[] { "x", "y" }, "Shuttle");
    setDoubleProperty("travelSpeed", travelSpeed, 0.01, "Shuttle");
    setDoubleProperty("travelAcceleration", travelAcceleration, 0.0, "Shuttle");
    setIntegerProperty("positioningTime", positioningTime, 0, "Shuttle");
    setIntegerProperty("initialInputPort", initialInputPort, -1, "Shuttle");
  }

  @Override
  public void onPropertiesChanged() {
    shuttleNumber = getIntegerProperty("shuttleNumber");
    orientation = getStringProperty("orientation");
    travelSpeed = getDoubleProperty("travelSpeed");
    travelAcceleration = getDoubleProperty("travelAcceleration");
    positioningTime = getIntegerProperty("positioningTime");
    initialInputPort = getIntegerProperty("initialInputPort");

    super.onPropertiesChanged();
  }

  @Override
  public Object clone() {
    try {
      PalletShuttle entity = (PalletShuttle) super.clone();
      // no deep copies required
      return entity;
    } catch (Exception e) {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      return null;
    }
  }

  @Override
  public void onRotateLeft() {
    // A quarter turn in either direction swaps the footprint and the travel axis, so left and
    // right rotation do the same thing.
    double oldSizex = sizex;
    double oldSizey = sizey;
    sizex = oldSizey;
    sizey = oldSizex;

    if (orientation.equals("x")) {
      orientation = "y";
    } else if (orientation.equals("y")) {
      orientation = "x";
    }
    // This pushes the swapped orientation back into the editor property; otherwise the next
    // onPropertiesChanged would restore the old axis.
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
    }
    onAttributesChanged();
  }

  @Override
  public void onReset() {
    super.onReset();

    shuttleState = PalletShuttleState.IDLE;
    nextInput = null;
    nextOutput = null;
    candidates = new ArrayList<>();
    movedBack = true;
    // Positions are mapped along the current orientation only at reset. An orientation change at
    // runtime keeps the old mapping until the next reset.
    positions = CoreUtils.getMappedEntitiesByPos(getLinked(), orientation);
    currentPosition = null;
    nextPosition = null;

    // shuttle node layout depends on the Lighthouse version
    if (controller != null && controller.getOpcua() != null && controller.getOpcua().isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
      opcuaShuttlePrefix = String.format("Shuttles.%02d.", shuttleNumber);
    } else {
      opcuaShuttlePrefix = String.format("Shuttles.%02d.Shuttle.", shuttleNumber);
    }
  }

  @Override
  public void onInput(Entity input, Item item) {
    nextInput = null;
    // Leaving READY_FOR_INPUT before delegating means readyForInput refuses any further pallet,
    // keeping at most one pallet on the shuttle.
    shuttleState = PalletShuttleState.AFTER_INPUT;

    super.onInput(input, item);
  }

  @Override
  public void onOutput(Entity output, Item item) {
    nextOutput = null;
    // IDLE lets the next trigger select a new input.
    shuttleState = PalletShuttleState.IDLE;

    super.onOutput(output, item);
  }

  @Override
  public void startDeviatingCompletionTimeout() {
    // start deviating completion timeout only when item was moved already
    if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
      super.startDeviatingCompletionTimeout();
    }
  }

  @Override
  public void onTrigger(Entity from) {
    // These are independent ifs rather than else-if chains, so a state set by one block is seen by
    // the blocks after it in the same call.
    if (shuttleState == PalletShuttleState.IDLE) {
      int nextInputPort = nextInputPort();
      if (nextInputPort != -1) {
        nextInput = getInputEntity(nextInputPort);

        core.logInfo(this, "moving to input entity " + nextInput);
        shuttleState = PalletShuttleState.MOVING_TO_INPUT;
        moveShuttle(nextInput);

      } else if (!movedBack) {
        Entity initialInput = getInputEntity(initialInputPort);
        if (initialInput != null) {
          core.logInfo(this, "moving back to initial input entity " + initialInput);
          shuttleState = PalletShuttleState.MOVING_BACK;
          moveShuttle(initialInput);
        }
      }
    }

    if (shuttleState == PalletShuttleState.READY_FOR_INPUT) {
      // The pull is done by the inputs. They can hand over only to this shuttle, and readyForInput
      // accepts only nextInput.
      triggerInputs();
    }

    if (shuttleState == PalletShuttleState.AFTER_INPUT) {
      int nextOutputPort = nextOutputPort();
      // With no free output the state stays AFTER_INPUT, and a later trigger retries.
      if (nextOutputPort != -1) {
        nextOutput = getOutputEntity(nextOutputPort);

        core.logInfo(this, "moving to output entity " + nextOutput);
        shuttleState = PalletShuttleState.MOVING_TO_OUTPUT;
        moveShuttle(nextOutput);
      }
    }

    // moved to output, hand over item
    if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
      // The base conveyor handover runs only at the output, and readyForOutput limits it to
      // nextOutput.
      super.onTrigger(from);

      if (devCompletionPoint) {
        startDeviatingCompletionTimeout();
      }
    }
  }

  /**
   * Starts moving the shuttle to the next entity
   * 
   * @param entity entity whose position to use for calculation
   */
  public void moveShuttle(Entity entity) {
    nextPosition = entity;
    // The shuttle takes the layer of the target entity, so it is drawn and linked on that layer
    // while moving.
    layer = entity.getLayer();

    // start moving using current location
    double startx = getInterpolatedPosx();
    double starty = getInterpolatedPosy();
    double startz = getInterpolatedPosz();
    // Only the coordinate along the orientation axis changes; the other axis and z stay where they
    // are.
    double stopx = orientation.equals("x") ? entity.getInterpolatedPosx() : startx;
    double stopy = orientation.equals("y") ? entity.getInterpolatedPosy() : starty;
    double stopz = startz;
    // One of the two terms is always zero, so this is the signed travel along the axis. For
    // example, x going from 2.0 to 5.5 gives 3.5, and the return move gives -3.5.
    double distance = stopx - startx + (stopy - starty);
    moveDistance = distance;
    // Acceleration and deceleration use the same value. motionTime returns seconds, which are
    // converted to milliseconds for moveEntity.
    long time = (long) (MathUtils.motionTime(Math.abs(distance), travelSpeed, travelAcceleration, travelAcceleration) * 1000);
    moveEntity(stopx, stopy, stopz, time);
    // This is written at move start so SpecifiedCoordinate shows the target while the shuttle
    // travels.
    handleOpcuaStatusUpdate();
  }

  @Override
  public void onMoved(double x, double y, double z) {
    super.onMoved(x, y, z);

    // The target becomes the current position only after arrival; nextPosition is null while
    // standing.
    currentPosition = nextPosition;
    nextPosition = null;

    if (shuttleState == PalletShuttleState.MOVING_BACK) {
      movedBack = true;
      shuttleState = PalletShuttleState.IDLE;
      triggerEntity();

    } else if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
      // positioning only required when the shuttle actually moved
      movedBack = false;
      // Moves shorter than 0.01 skip the positioning time, and the finish handler is called
      // directly.
      if (Math.abs(moveDistance) < 0.01) {
        core.logInfo(this, "no positioning required for input");
        onInputPositioningFinished(this, null);

      } else {
        core.logInfo(this, "start positioning for input");
        InputPositioningFinishedEvent event = new InputPositioningFinishedEvent();
        // positioningTime is in milliseconds and is added to the simulation clock.
        event.setTime(core.now() + positioningTime);
        event.setPositioner(this);
        core.addEvent(event);
      }

    } else if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
      // positioning only required when the shuttle actually moved
      movedBack = false;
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

    triggerEntity();
    handleOpcuaStatusUpdate();
  }

  @Override
  public void onInputPositioningFinished(Entity entity, Item item) {
    shuttleState = PalletShuttleState.READY_FOR_INPUT;
    // The chosen input is triggered without delay so it offers its pallet, then the shuttle
    // re-evaluates its own state.
    triggerEntity(nextInput, 0L);
    triggerEntity();
  }

  @Override
  public void onOutputPositioningFinished(Entity entity, Item item) {
    shuttleState = PalletShuttleState.READY_FOR_OUTPUT;
    // The chosen output is triggered without delay so it can accept the pallet, then the shuttle
    // re-evaluates.
    triggerEntity(nextOutput, 0L);
    triggerEntity();
  }

  @Override
  public void handleOpcuaStatusUpdate() {
    super.handleOpcuaStatusUpdate();

    if (canHandleOpcuaUpdates()) {
      ConnectorOPCUA opcua = controller.getOpcua();

      String systemNode = controller.getOpcuaSystemPrefix();
      String panelNode = systemNode + getOpcuaPanelPrefix();
      String conveyorNode = panelNode + opcuaConveyorPrefix;
      String shuttleNode = systemNode + opcuaShuttlePrefix;

      // The shuttle number goes to the conveyor node under the panel, while the coordinates go to
      // the shuttle node under the system prefix.
      opcua.writeUnsignedByte(conveyorNode + "ShuttleNumber", shuttleNumber);

      opcua.writeUnsignedInt16(shuttleNode + "TravelingMechanism.CurrentCoordinate", getPosition(currentPosition));

      opcua.writeUnsignedInt16(shuttleNode + "TravelingMechanism.SpecifiedCoordinate", getPosition(nextPosition));
    }
  }

  @Override
  public void onValidate(List<ValidationMessage> results) {
    super.onValidate(results);

    // A shuttle number of 0 counts as undefined.
    if (!mechanicalName.isEmpty() && shuttleNumber == 0) {
      results.add(new ValidationMessage(this, "shuttleNumber", "mechanical name is configured, but shuttle number is undefined"));
    }

    if (shuttleNumber != 0) {
      for (Entity entity : core.getEntities()) {
        if (entity instanceof PalletShuttle && entity != this) {
          PalletShuttle shuttle = (PalletShuttle) entity;
          // Each shuttle of a duplicate pair reports the other, so one clash yields two LOW
          // messages.
          if (shuttle.getShuttleNumber() == shuttleNumber) {
            results.add(new ValidationMessage(this, "shuttleNumber", "shuttle number " + shuttleNumber + " alreay used for " + shuttle,
                ValidationMessage.Severity.LOW));
          }
        }
      }
    }
  }

  /**
   * Returns shuttle position for a given entity
   * 
   * @param entity entity whose position is queried
   * @return position of entity, or 0 when no position found or entity is null
   */
  public int getPosition(Entity entity) {
    // The map holds zero-based positions, and they are reported one-based so that 0 can mean "no
    // position". For example, a stored 2 is sent as 3.
    Integer result = positions.get(entity);
    if (result != null) {
      return result + 1;
    } else {
      return 0;
    }
  }

  /**
   * Considers shuttle state to determine if the shuttle is utilized
   * 
   * @return true if utilized as a conveyor or shuttle is not IDLE, false
   *         otherwise
   */
  @Override
  public boolean isUtilized() {
    return super.isUtilized() || shuttleState != PalletShuttleState.IDLE;
  }

  /**
   * Considers shuttle state to determine if an item can be put on the shuttle
   * 
   * @return true if shuttle has no item and state is READY_FOR_INPUT, false
   *         otherwise
   */
  @Override
  public boolean readyForInput(Entity input, Item item) {
    if (!isError() && !hasItem() && !item.isMoving() && !inTransfer()) {

      // Even an empty shuttle refuses every input except the one it moved to.
      if (shuttleState == PalletShuttleState.READY_FOR_INPUT && nextInput == input) {
        return true;
      }
    }
    return false;
  }

  /**
   * Considers shuttle state to determine if an item on the shuttle can be moved
   * out
   * 
   * @return true if shuttle has item and state is READY_FOR_OUTPUT, false
   *         otherwise
   */
  @Override
  public boolean readyForOutput(Entity output, Item item) {
    if (!isError() && hasItem(item) && !item.isMoving() && !inTransfer()) {

      if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT && nextOutput == output) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean readyForExternalInput(Item item) {
    // Pallets enter and leave only through the connected inputs and outputs.
    return false;
  }

  @Override
  public boolean readyForExternalOutput(Item item) {
    return false;
  }

  @Override
  public boolean isFullyAttachedNeighbour() {
    return false;
  }

  @Override
  public Color getBackgroundColor() {
    if (isMoving()) {
      return core.entityBusyColor;
    }
    // MOVING_BACK counts as busy only while the entity is actually moving.
    if (shuttleState == PalletShuttleState.MOVING_TO_INPUT) {
      return core.entityBusyColor;
    }
    if (shuttleState == PalletShuttleState.MOVING_TO_OUTPUT) {
      return core.entityBusyColor;
    }
    return super.getBackgroundColor();
  }

  @Override
  public String getToolTip() {
    return super.getToolTip() + "<br>shuttleState=" + getShuttleState();
  }

  @Override
  public void handleDeviatingCompletion(Pallet pallet) {
    // A deviating completion is handled only at the output. Going back to AFTER_INPUT makes the
    // next trigger pick an output again.
    if (shuttleState == PalletShuttleState.READY_FOR_OUTPUT) {
      super.handleDeviatingCompletion(pallet);
      // look for an output again
      shuttleState = PalletShuttleState.AFTER_INPUT;
    }
  }

  /**
   * Returns the next input port to take an item from
   * 
   * @return next input port to take the next item from, or -1 if nothing to
   *         select
   */
  public int nextInputPort() {
    // The candidates list is reused across calls and cleared here, so a returned reference
    // reflects only the latest selection.
    candidates.clear();
    for (Entity input : inputs) {
      // Only PalletConveyor inputs that hold a pallet, are ready to give it to this shuttle and
      // are not in deviating completion take part.
      if (input instanceof PalletConveyor) {
        PalletConveyor conveyor = (PalletConveyor) input;
        if (conveyor.hasItem() && conveyor.readyForOutput(this, conveyor.getFirstItem()) && !conveyor.deviatingCompletion()) {
          candidates.add(conveyor);
        }
      }
    }
    if (!candidates.isEmpty()) {
      // The earliest last input time is sorted first. Collections.sort is stable, so ties keep the
      // order of the inputs list.
      Collections.sort(candidates, INPUTTIME_COMPARATOR);
      return getInputPort(candidates.get(0));
    }
    return -1;
  }

  /**
   * Returns the shuttle number to use on OPC UA interface
   *
   * @return shuttle number to use on OPC UA interface
   */
  public int getShuttleNumber() {
    return shuttleNumber;
  }

  /**
   * Sets the shuttle number to use on OPC UA interface
   * 
   * @param shuttleNumber shuttle number to use on OPC UA interface
   */
  public void setShuttleNumber(int shuttleNumber) {
    this.shuttleNumber = shuttleNumber;
  }

  /**
   * Returns the orientation of the shuttle, i.e. the direction the shuttle moves,
   * 'x' or 'y'
   * 
   * @return orientation of the shuttle, i.e. the direction the shuttle moves, 'x'
   *         or 'y'
   */
  public String getOrientation() {
    return orientation;
  }

  /**
   * Sets the orientation of the shuttle, i.e. the direction the shuttle moves,
   * 'x' or 'y'
   * 
   * @param orientation orientation of the shuttle, i.e. the direction the shuttle
   *          moves, 'x' or 'y'
   */
  public void setOrientation(String orientation) {
    this.orientation = orientation;
  }

  /**
   * Returns the speed for moving
   *
   * @return speed for moving
   */
  public double getTravelSpeed() {
    return travelSpeed;
  }

  /**
   * Sets the speed for moving
   * 
   * @param travelSpeed speed for moving
   */
  public void setTravelSpeed(double travelSpeed) {
    this.travelSpeed = travelSpeed;
  }

  /**
   * Returns the acceleration for moving
   *
   * @return acceleration for moving
   */
  public double getTravelAcceleration() {
    return travelAcceleration;
  }

  /**
   * Sets the acceleration for moving
   * 
   * @param travelAcceleration acceleration for moving
   */
  public void setTravelAcceleration(double travelAcceleration) {
    this.travelAcceleration = travelAcceleration;
  }

  /**
   * Returns the time for discrete positioning at destination in milliseconds
   *
   * @return time for discrete positioning at destination in milliseconds
   */
  public int getPositioningTime() {
    return positioningTime;
  }

  /**
   * Sets the time for discrete positioning at destination in milliseconds
   * 
   * @param positioningTime time for discrete positioning at destination in
   *          milliseconds
   */
  public void setPositioningTime(int positioningTime) {
    this.positioningTime = positioningTime;
  }

  /**
   * Returns the initial input port when shuttle is IDLE
   *
   * @return initial input port when shuttle is IDLE
   */
  public int getInitialInputPort() {
    return initialInputPort;
  }

  /**
   * Sets the initial input port when shuttle is IDLE
   * 
   * @param initialInputPort initial input port when shuttle is IDLE
   */
  public void setInitialInputPort(int initialInputPort) {
    this.initialInputPort = initialInputPort;
  }

  /**
   * Returns the current state of the shuttle
   *
   * @return current state of the shuttle
   */
  public PalletShuttleState getShuttleState() {
    return shuttleState;
  }

  /**
   * Sets the current state of the shuttle
   * 
   * @param shuttleState current state of the shuttle
   */
  public void setShuttleState(PalletShuttleState shuttleState) {
    this.shuttleState = shuttleState;
  }

  /**
   * Returns the next input entity to move to
   *
   * @return next input entity to move to
   */
  public Entity getNextInput() {
    return nextInput;
  }

  /**
   * Sets the next input entity to move to
   * 
   * @param nextInput next input entity to move to
   */
  public void setNextInput(Entity nextInput) {
    this.nextInput = nextInput;
  }

  /**
   * Returns the next output entity to move to
   *
   * @return next output entity to move to
   */
  public Entity getNextOutput() {
    return nextOutput;
  }

  /**
   * Sets the next output entity to move to
   * 
   * @param nextOutput next output entity to move to
   */
  public void setNextOutput(Entity nextOutput) {
    this.nextOutput = nextOutput;
  }

  /**
   * Returns the boolean showing if shuttle already moved back to the default
   * input
   *
   * @return boolean showing if shuttle already moved back to the default input
   */
  public boolean isMovedBack() {
    return movedBack;
  }

  /**
   * Sets the boolean showing if shuttle already moved back to the default input
   * 
   * @param movedBack boolean showing if shuttle already moved back to the default
   *          input
   */
  public void setMovedBack(boolean movedBack) {
    this.movedBack = movedBack;
  }

  /**
   * Returns the list of connected entities to select the next input from
   *
   * @return list of connected entities to select the next input from
   */
  public List<Entity> getCandidates() {
    return candidates;
  }

  /**
   * Sets the list of connected entities to select the next input from
   * 
   * @param candidates list of connected entities to select the next input from
   */
  public void setCandidates(List<Entity> candidates) {
    this.candidates = candidates;
  }

  /**
   * Returns the prefix to use for the shuttle's OPC UA node
   *
   * @return prefix to use for the shuttle's OPC UA node
   */
  public String getOpcuaShuttlePrefix() {
    return opcuaShuttlePrefix;
  }

  /**
   * Sets the prefix to use for the shuttle's OPC UA node
   * 
   * @param opcuaShuttlePrefix prefix to use for the shuttle's OPC UA node
   */
  public void setOpcuaShuttlePrefix(String opcuaShuttlePrefix) {
    this.opcuaShuttlePrefix = opcuaShuttlePrefix;
  }

  /**
   * Returns the mapping of entities to shuttle positions
   *
   * @return mapping of entities to shuttle positions
   */
  public Map<Entity, Integer> getPositions() {
    return positions;
  }

  /**
   * Sets the mapping of entities to shuttle positions
   * 
   * @param positions mapping of entities to shuttle positions
   */
  public void setPositions(Map<Entity, Integer> positions) {
    this.positions = positions;
  }

  /**
   * Returns the entity the shuttle is currently positioned at
   *
   * @return entity the shuttle is currently positioned at
   */
  public Entity getCurrentPosition() {
    return currentPosition;
  }

  /**
   * Sets the entity the shuttle is currently positioned at
   * 
   * @param currentPosition entity the shuttle is currently positioned at
   */
  public void setCurrentPosition(Entity currentPosition) {
    this.currentPosition = currentPosition;
  }

  /**
   * Returns the entity the shuttle moves to
   *
   * @return entity the shuttle moves to
   */
  public Entity getNextPosition() {
    return nextPosition;
  }

  /**
   * Sets the entity the shuttle moves to
   * 
   * @param nextPosition entity the shuttle moves to
   */
  public void setNextPosition(Entity nextPosition) {
    this.nextPosition = nextPosition;
  }

  private static final Comparator<Entity> INPUTTIME_COMPARATOR = new LastInputTimeComparator<Entity>();
}
