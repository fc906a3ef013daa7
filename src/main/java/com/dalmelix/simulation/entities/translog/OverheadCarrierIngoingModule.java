/*
 * Admits carriers waiting on an accumulation lane onto a circulation conveyor in answer to host
 * call commands, and reports each outcome back by telegram. onRceTelegram queues, deletes or
 * flushes CallCommand orders, and nextOverheadEntity decides per carrier whether it may enter.
 * That decision weighs pending orders, packet-id order against the other ingoing modules on the
 * same track, block-formation thresholds and spacing. onCarrierPassed finishes the order and
 * starts a per-carrier topic timeout; onTopicTimeout later pairs carrier and order and sends an
 * entry confirmation or a carrier-lost event. onReset must run first, because it creates the
 * queues and builds the lists of neighbouring modules.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.translog.OverheadCarrierIngoingModuleRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadConfirmationErrorGenerator;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadSeparationErrorSender;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageC1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC3CatchScanEvent;
import com.obtedor.ocs.telegram.RceMessageC7CallEntryCommand;
import com.obtedor.ocs.telegram.RceMessageC8DeleteCallCommand;
import com.obtedor.ocs.telegram.RceMessageCCBufferBalancingCommand;
import com.obtedor.ocs.telegram.RceMessageCfCarrierLostEvent;
import com.obtedor.ocs.telegram.RceMessageM1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageT7CallEntryCommand;
import com.obtedor.ocs.telegram.RceMessageT8DeleteCallCommand;
import com.obtedor.ocs.telegram.RceMessageZ7FlushCommand;
import com.obtedor.ocs.telegram.RceMessageZ9FlushResultEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.swing.JFrame;

/**
 * The ingoing module is usually installed on a circulation conveyor and responsible to route a
 * carrier from an overhead conveyor onto a circulation conveyor. This allows a carrier to leave the
 * overhead system and finally move towards a specific
 * {@link OverheadCarrierOutgoingModule outgoing module}.
 *
 * <p>In addition, the module accepts call commands to support flushing of full lines and for
 * defining the order of a carrier.
 */
@JsonIgnoreProperties({"accumulationOutputPort", "defaultOutputPort"})
public class OverheadCarrierIngoingModule extends AbstractOverheadReader implements OverheadConfirmationErrorGenerator, OverheadSeparationErrorSender {

  // The carrier-passed topic has the carrier id appended, so each passing carrier gets its own
  // timeout topic, which onTopicTimeout matches against the head of passingOrderCarriers.
  protected static final String TOPIC_CARRIER_PASSED = "carrier_passed";
  protected static final String TOPIC_END_SEPARATION = "end_separation";
  protected static final String TOPIC_LINE_EMPTY = "line_empty";
  private static final long serialVersionUID = 1L;
  // Orders modules by their current packet id; getCimLowestPacketIdExcludedZero uses it to pick
  // the neighbour with the smallest non-zero packet id.
  private static Comparator<OverheadCarrierIngoingModule> packetIdComparator = Comparator.comparing((cim) -> cim.getCurrentPacketId());

  /**
   * @deprecated Use automaticIngoing instead.
   */
  @Deprecated
  @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
  protected boolean automaticSeparation;

  // When set, handleCarrierEntryEvent sends neither a confirmation nor a carrier-lost event for
  // ordinary orders while an end separation is active.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip(
      "Configure this flag to disable c1 confirm Event on  automatic carrier separation.")
  protected boolean disableConfirmAutoMode;

  // Only a positive value starts the end-separation phase when a finished order is marked last;
  // zero skips that phase.
  @PropertyTooltip(
      "Timeout (in ms) configured for use when executing a last call order. "
          + "Further carriers are allowed to enter for this periode of time.")
  protected long endSeparationsTimeout;

  // Only a positive value schedules a line-empty timeout; with zero, startLineEmptyTimeout sets
  // endSeparationActive but schedules no timeout and no flush-result event from it.
  @PropertyTooltip(
      "Timeout (in ms) configured for use when executing a flush full line call order. "
          + "Carriers are allowed to enter for this periode of time.")
  protected long lineEmptyTimeout;

  // resetBlockFormation uses this as the module's share of the block threshold (0 counts as 1). It
  // also multiplies the carrier spacing in the carrier-passed delay.
  @PropertyTooltip(
      "Number of pouches allowed to leave the transfer lane. Calculated by the "
          + "distance between each ingoing module. If set the load-dependent block formation is "
          + "active for this unit.")
  protected int transferCapacity;

  // isAllowedIngoing holds back carriers for this many ms after the last passage while the head
  // order's packet differs from lastPacketId; 0 disables the wait.
  @PropertyTooltip("Time (in ms) for the first pouch of a packetId to wait when the packetId is "
      + "different to the last order")
  protected long waitTimeNextPacketId;

  // When set, passing carriers trigger a read event, and finishActiveOrder matches orders to the
  // scanned carrier id instead of simply taking the head order.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("Rail has after separation a scanner")
  protected boolean railWithScanner;

  // Together with readerUnitNumber, both must be positive for sendReadEvent to leave scanning to a
  // configured reader instead of sending its own C3 event.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("RCE number of the reader for the option railWithScanner")
  protected int readerRCE;

  // Second key of the reader lookup in initialiseIfNeededAndGetReader; it is matched against each
  // reader's unit number.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("Unit number number of the reader for the option railWithScanner")
  protected int readerUnitNumber;

  // checkSendCatch emits a C0 catch exit command only when this and automaticCatchUnit are both
  // positive and a controller exists.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("RCE number to automatic send catch after entry confirmation")
  protected int automaticCatchRCE;

  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip("Unit number to automatic send catch after entry confirmation")
  protected int automaticCatchUnit;

  // Returned by getUntrackedErrorProbability; the property editor bounds it to 0..1.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip(
      "Probability that the carrier will become an untracked carrier when passing the entity")
  protected double untrackedProbability = 0.0d;

  // Exposed to the confirmation error robot through getConfirmationErrorProbability; the decision
  // itself comes from the robot.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip(
      "Probability that the carrier will cause confirmation error when passing the entity. "
          + "<br>A confirmation error is generated when loading unit was not detected by the "
          + "confirmation sensor after a separation. "
          + "<br>In this case a cf message will be sent instead of c1 message. The call command "
          + "will be consumed")
  protected double confirmationErrorProbability = 0.0d;

  // Exposed to the separation error robot through getSeparationErrorProbability; the decision
  // itself comes from the robot.
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @PropertyTooltip(
      "Probability that the loading unit will cause separation error when passing the entity.<br>"
          + "This means that the loading unit will stay in the lane and a 'cf' message is sent")
  protected double separationErrorProbability = 0.0d;

  // Cached on the first successful lookup; onReset clears it so the reader is searched again.
  @RuntimeState
  private transient OverheadCarrierControlReader reader;
  // Pending call commands in arrival order; the head is the order the next admitted carrier
  // serves.
  @RuntimeState
  protected transient Queue<CallCommand> orders;
  // 0 means no packet-ordered work. Compared across modules on the track to decide which line may
  // separate first.
  @RuntimeState
  protected transient long currentPacketId;
  // Packet id of the head order when the latest carrier was admitted; -1 after reset. It drives
  // the packet wait and the clearing of notified.
  @RuntimeState
  protected transient long lastPacketId;
  // Simulation time of the latest onCarrierPassed; -1 until the first passage, which skips the
  // packet wait.
  @RuntimeState
  protected transient long lastCarrierPastTime;
  // Ingoing modules reachable upstream and downstream through chains of modules and waypoints,
  // plus this module itself; rebuilt on reset.
  protected transient List<OverheadCarrierIngoingModule> cimsOnTrack;
  @RuntimeState
  protected transient OverheadCarrierOutgoingModule currentOrderTarget;
  @RuntimeState
  protected transient boolean notified;
  @RuntimeState
  protected transient boolean transferActive;
  @RuntimeState
  protected transient boolean suspendingCycle;
  // Upstream ingoing modules and the waypoints leading to them, in the order addPredecessors
  // appends them.
  protected transient List<AbstractOverheadEntity> predecessors;
  @RuntimeState
  protected transient int blockCount;
  @RuntimeState
  protected transient int threshold;
  @RuntimeState
  protected transient int additionalSeparations;
  @RuntimeState
  protected transient Queue<OverheadCarrier> passingOrderCarriers;
  @RuntimeState
  protected transient AbstractOverheadEntity nextEntity;
  @RuntimeState
  protected transient Queue<CallCommand> finishedOrders;
  @RuntimeState
  protected transient TreeSet<OverheadCarrier> enteredCarriers;
  @RuntimeState
  protected transient OverheadCarrier waitingCarrier;
  @RuntimeState
  protected transient int triggeredLineEmpty;
  @RuntimeState
  protected transient int ccPouches;
  @RuntimeState
  protected transient boolean endSeparationActive;
  @RuntimeState
  protected transient int circulationInputPort;
  // Injected through the setter; while null, shallCarrierCauseConfirmationError returns false.
  private transient OverheadConfirmationErrorRobot confirmationErrorRobot;
  // Injected through the setter; while null, shallCarrierCauseSeparationError returns false.
  private transient OverheadSeparationErrorRobot separationErrorRobot;

  // Registers the CIM unit type and a size of 0.5 on each axis.
  public OverheadCarrierIngoingModule() {
    super(OverheadUnitType.CIM);
    sizex = 0.5d;
    sizey = 0.5d;
    sizez = 0.5d;
  }

  /**
   * Check if rail has after separation a scanner
   *
   * @return return true if it has
   */
  public boolean isRailWithScanner() {
    return railWithScanner;
  }

  /**
   * Set true if has a scanner after separation
   *
   * @param railWithScanner the boolean.
   */
  public void setRailWithScanner(final boolean railWithScanner) {
    this.railWithScanner = railWithScanner;
  }

  // Publishes the fields as editable properties grouped by category. A deprecated
  // automaticSeparation read from JSON shows up as automaticIngoing, and the probabilities are
  // bounded to 0..1.
  @Override
  public void onAttributesChanged() {
    super.onAttributesChanged();
    setBooleanProperty("automaticIngoing", automaticIngoing || automaticSeparation,
        "Overhead");
    setBooleanProperty("disableConfirmAutoMode", disableConfirmAutoMode, "IngoingModule");
    setLongProperty("endSeparationsTimeout", endSeparationsTimeout, "IngoingModule");
    setLongProperty("lineEmptyTimeout", lineEmptyTimeout, "IngoingModule");
    setIntegerProperty("transferCapacity", transferCapacity, "IngoingModule");
    setLongProperty("waitTimeNextPacketId", waitTimeNextPacketId, "IngoingModule");
    setBooleanProperty("railWithScanner", railWithScanner, "IngoingModule");
    setIntegerProperty("readerRCE", readerRCE, "IngoingModule");
    setIntegerProperty("readerUnitNumber", readerUnitNumber, "IngoingModule");
    setIntegerProperty("automaticCatchRCE", automaticCatchRCE, "IngoingModule");
    setIntegerProperty("automaticCatchUnit", automaticCatchUnit, "IngoingModule");
    setDoubleProperty("untrackedProbability", untrackedProbability, 0d, 1d,
        "Error Handling");
    setDoubleProperty("confirmationErrorProbability", confirmationErrorProbability, 0d, 1d,
        "Error Handling");
    setDoubleProperty("separationErrorProbability", separationErrorProbability, 0d, 1d,
        "Error Handling");
  }

  // Copies the edited properties back into the fields before calling super. The deprecated flag is
  // cleared first, so afterwards only automaticIngoing holds the setting.
  @Override
  public void onPropertiesChanged() {
    automaticSeparation = false;
    automaticIngoing = getBooleanProperty("automaticIngoing");
    disableConfirmAutoMode = getBooleanProperty("disableConfirmAutoMode");
    endSeparationsTimeout = getLongProperty("endSeparationsTimeout");
    lineEmptyTimeout = getLongProperty("lineEmptyTimeout");
    transferCapacity = getIntegerProperty("transferCapacity");
    waitTimeNextPacketId = getLongProperty("waitTimeNextPacketId");
    railWithScanner = getBooleanProperty("railWithScanner");
    readerRCE = getIntegerProperty("readerRCE");
    readerUnitNumber = getIntegerProperty("readerUnitNumber");
    automaticCatchRCE = getIntegerProperty("automaticCatchRCE");
    automaticCatchUnit = getIntegerProperty("automaticCatchUnit");
    untrackedProbability = getDoubleProperty("untrackedProbability");
    confirmationErrorProbability = getDoubleProperty("confirmationErrorProbability");
    separationErrorProbability = getDoubleProperty("separationErrorProbability");
    super.onPropertiesChanged();
  }

  // Logs the failure and returns null when super.clone throws.
  @Override
  public Object clone() {
    try {
      return (OverheadCarrierIngoingModule) super.clone();
    } catch (Exception e) {
      core.logError(this, "unable to clone entity: " + e.toString(), e);
      return null;
    }
  }

  @Override
  public boolean hasRecoveryMode() {
    return true;
  }

  @Override
  public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
    return new OverheadCarrierIngoingModuleRuntimeDialog(parent);
  }

  // Returns null to hold the carrier, or the next entity to let it move. Carriers that are not
  // from the accumulation lane pass straight through. Carriers already admitted pass too. Others
  // face, in order: a stopped conveyor, the need for an order, packet order, then
  // isAllowedIngoing. An admitted carrier is recorded and counted, and gets the current target.
  @Override
  public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier,
      AbstractOverheadEntity input) {
    if (!carrier.isAccumulationInput()) {
      if (core.isDebugLog()) {
        core.logDebug(this,
            "Carrier: " + carrier.getId() + " is allowed to enter anyway on the circulation "
                + "conveyor lane.");
      }
      return (AbstractOverheadEntity) getOutputEntity(getDefaultOutputPort());
    }
    // Refreshes packet and target from the head order, so the packet checks below use the order
    // this carrier would serve.
    if (!orders.isEmpty()) {
      setCurrentPacketId(orders.peek().getPacketId());
      currentOrderTarget = orders.peek().getDestination();
    }
    // Admitted carriers are not checked again, so repeated queries while moving do not count
    // blockCount or ccPouches twice.
    if (enteredCarriers.contains(carrier)) {
      return super.nextOverheadEntity(carrier, input);
    }
    // A carrier inside the stop distance marks the transfer as active, which resetBlockFormation
    // takes into account.
    if (isWithinInputStopDistance(carrier)) {
      if (carrier != waitingCarrier && core.isInfoLog()) {
        core.logInfo(this, "Carrier: " + carrier + " is waiting at" + this + " .");
      }
      waitingCarrier = carrier;
      transferActive = true;
    }

    if (circulationConveyor != null && circulationConveyor.isStopped()) {
      return null;
    }
    // Without an end separation, automatic ingoing or CC credit, the carrier needs a
    // front-position order. No predecessor may be carrying a carrier to the same target, or one
    // without a target.
    if (!endSeparationActive && !automaticIngoingRuntimeState && ccPouches <= 0
        && (!hasOrder(carrier) || hasIncomingCarrierFromPredecessorsOfSameTarget())) {
      return null;
    }
    // Other modules on the track still hold orders with a smaller packet id for the same
    // destination.
    boolean ordersForSameDestPending = areOrdersForSameDestinationPending();
    // isLowest is only computed when not notified; when notified it stays false and is not needed.
    boolean isLowest = currentPacketId != 0 && !notified
        && isLowestPacketOfOrdersForSameDestination();
    // Holds the carrier when a packet is active and either lower packets for this destination are
    // pending or the module is neither notified nor lowest. Example: this module is on packet 5,
    // not notified, and a neighbour with the same target is on packet 3, so the carrier is held.
    // isAllowedIngoing runs only when the packet test passes.
    if ((currentPacketId != 0
        && (!notified || ordersForSameDestPending)
        && (!isLowest || ordersForSameDestPending))
        || !isAllowedIngoing(carrier)) {
      return null;
    }
    // If a carrier is allowed to enter...
    enteredCarriers.add(carrier);

    // Only positive packet ids update lastPacketId, so orders without a packet leave the packet
    // wait comparison unchanged.
    if (!orders.isEmpty() && orders.peek().getPacketId() > 0l) {
      lastPacketId = orders.peek().getPacketId();
    }
    // Blocks are counted only while the conveyor forms blocks; resetBlockFormation zeroes the
    // count.
    if (circulationConveyor != null && circulationConveyor.isActivateBlockFormation()) {
      blockCount++;
    }

    // Uses up one CC credit per admitted carrier, down to zero.
    if (ccPouches > 0) {
      ccPouches--;
    }
    // The target may be null when the current order has no destination.
    carrier.setTarget(currentOrderTarget);
    if (core.isInfoLog()) {
      core.logInfo(this,
          "carrierId=" + carrier.carrierId + " notified=" + notified + " lowest=" + isLowest);
    }
    return super.nextOverheadEntity(carrier, input);
  }

  @Override
  public double getInputStopDistance(OverheadCarrier carrier) {
    // Half the carrier length plus half its width; for example, sizey 0.4 and sizex 0.2 give 0.3.
    return carrier.getSizey() / 2 + carrier.getSizex() / 2;
  }

  @Override
  protected boolean isAccumulationOutput(final int port) {
    // No output of this module counts as an accumulation output.
    return false;
  }

  @Override
  public void onVisited(OverheadEntityVisitor visitor) {
    visitor.visit(this);
  }

  // Rebuilds all runtime state. The neighbour lists and the circulation input port come from the
  // current wiring, so reset must follow any change to the links.
  @Override
  public void onReset() {
    super.onReset();
    orders = new LinkedList<>();
    setCurrentPacketId(0);
    setCurrentOrderTarget(null);
    findInputModulesOnTrack();
    findDirectPredecessorsInputModules();
    notified = false;
    transferActive = false;
    suspendingCycle = false;
    blockCount = 0;
    threshold = 1;
    additionalSeparations = 0;
    passingOrderCarriers = new LinkedList<>();
    finishedOrders = new LinkedList<>();
    enteredCarriers = new TreeSet<>();
    waitingCarrier = null;
    lastCarrierPastTime = -1l;
    lastPacketId = -1;
    triggeredLineEmpty = 0;
    circulationInputPort = getCirculationInputPort();
    reader = null;
    ccPouches = 0;
    endSeparationActive = false;
    confirmationErrorRobot = null;
  }

  // Returns the index of the first overhead input that is not an accumulation output towards this
  // module, or -1. Other entities are counted but skipped; for example, inputs [accumulation lane,
  // circulation segment] give 1.
  private int getCirculationInputPort() {
    int port = 0;
    for (Entity e : inputs) {
      if (e instanceof AbstractOverheadEntity) {
        AbstractOverheadEntity input = (AbstractOverheadEntity) e;
        if (!input.isAccumulationOutput(this)) {
          return port;
        }
      }
      port++;
    }
    return -1;
  }

  // Walks upstream recursively through waypoints and ingoing modules only; any other type ends the
  // branch. A module already listed is not entered again.
  private void addCimFromInput(Entity entity) {
    for (Entity input : entity.getInputs()) {
      if (!(input instanceof OverheadCarrierIngoingModule) && !(input instanceof
          OverheadWaypoint)) {
        continue;
      }
      if (input instanceof OverheadCarrierIngoingModule) {
        OverheadCarrierIngoingModule cim = (OverheadCarrierIngoingModule) input;
        if (cimsOnTrack.contains(cim)) {
          continue;
        }
        cimsOnTrack.add((OverheadCarrierIngoingModule) input);
      }
      addCimFromInput(input);
    }
  }

  /**
   * Cleans up the list of call commands related to that ingoing module.
   * The list of call commands is cleared and the current order id is reset to 0.
   */
  public void clearCallCommands() {
    orders.clear();
    setCurrentPacketId(0);
    setCurrentOrderTarget(null);
  }

  // Mirror of addCimFromInput that walks downstream through outputs.
  private void addCimFromOutput(Entity entity) {
    for (Entity output : entity.getOutputs()) {
      if (!(output instanceof OverheadCarrierIngoingModule) && !(output instanceof
          OverheadWaypoint)) {
        continue;
      }
      if (output instanceof OverheadCarrierIngoingModule) {
        OverheadCarrierIngoingModule cim = (OverheadCarrierIngoingModule) output;
        if (cimsOnTrack.contains(cim)) {
          continue;
        }
        cimsOnTrack.add((OverheadCarrierIngoingModule) output);
      }
      addCimFromOutput(output);
    }
  }

  // Scans output port 0 of every predecessor. A carrier there counts as a conflict when it has the
  // same target, has no target, or this module has no target.
  private boolean hasIncomingCarrierFromPredecessorsOfSameTarget() {
    for (AbstractOverheadEntity predecessor : predecessors) {
      for (OverheadCarrier carrier : predecessor.outputCarriers[0]) {
        if (currentOrderTarget == null || carrier.getTarget() == null) {
          return true;
        }
        if (carrier.getTarget().equals(currentOrderTarget)) {
          return true;
        }
      }
    }
    return false;
  }

  // Adds this module last so the packet comparisons can include or exclude it by equals.
  private void findInputModulesOnTrack() {
    cimsOnTrack = new ArrayList<>();
    addCimFromInput(this);
    addCimFromOutput(this);
    cimsOnTrack.add(this);
  }

  private void findDirectPredecessorsInputModules() {
    predecessors = new ArrayList<>();
    addPredecessors(this);
  }

  // Depth-first and upstream, it returns true once a path reaches an ingoing module; only the
  // first successful input is followed. A module is added and the search continues past it, while
  // a waypoint is added only after its branch succeeds. Example: this ← W1 ← A ← W2 ← B gives [A,
  // B, W2, W1].
  private boolean addPredecessors(Entity entity) {
    for (Entity input : entity.getInputs()) {
      if (!(input instanceof OverheadCarrierIngoingModule) && !(input instanceof
          OverheadWaypoint)) {
        continue;
      }
      if (predecessors.contains(input)) {
        continue;
      }
      if (input instanceof OverheadCarrierIngoingModule) {
        predecessors.add((AbstractOverheadEntity) input);
        addPredecessors(input);
        return true;
      }
      if (addPredecessors(input)) {
        predecessors.add((AbstractOverheadEntity) input);
        return true;
      }
    }
    return false;
  }

  /**
   * Reset the active block formation.
   */
  public void resetBlockFormation() {
    // The threshold is this module's capacity (0 counts as 1) plus the capacity of each
    // predecessor module without an active transfer. Example: own 3, idle predecessor 2 and
    // transferring predecessor 4 give 5. Without predecessors or block formation, only the own
    // share is used.
    threshold = getTransferCapacity() == 0 ? 1 : getTransferCapacity();
    blockCount = 0;
    setSuspendingCycle(false);
    if (predecessors == null || predecessors.isEmpty()
        || !circulationConveyor.isActivateBlockFormation()) {
      return;
    }
    for (AbstractOverheadEntity predecessor : predecessors) {
      if (!(predecessor instanceof OverheadCarrierIngoingModule)) {
        continue;
      }
      OverheadCarrierIngoingModule cim = (OverheadCarrierIngoingModule) predecessor;
      if (cim.isTransferActive()) {
        continue;
      }
      threshold += (cim.getTransferCapacity());
    }
  }

  // Handles call-order telegrams and passes all others to super.
  @Override
  public void onRceTelegram(RceTelegramNORM telegram) {
    if (telegram instanceof RceMessageZ7FlushCommand) {
      if (core.isInfoLog()) {
        core.logInfo(this, "handle Z7 flush command");
        core.logInfo(this, "flush first: clearing " + orders.size() + " orders");
      }
      // A Z7 flush drops all pending orders and starts a line-empty phase, during which carriers
      // enter without orders.
      orders.clear();
      setCurrentPacketId(0l);
      currentOrderTarget = null;
      startLineEmptyTimeout();

    } else if (telegram instanceof RceMessageT7CallEntryCommand) {
      if (core.isInfoLog()) {
        core.logInfo(this, "handle T7 call entry command: " + telegram);
      }
      RceMessageT7CallEntryCommand t7 = (RceMessageT7CallEntryCommand) telegram;
      // A T7 carries a numeric carrier id; id 0 marks a flush-full-line order, and last == 1 marks
      // the last order.
      CallCommand.Builder builder =
          CallCommand.Builder.get().carrierId(String.valueOf(t7.getCarrierId()));
      if (t7.getCarrierId() == 0) {
        builder.flushFullLine();
      }
      if (t7.getLast() == 1) {
        builder.last();
      }
      addOrder(builder);

    } else if (telegram instanceof RceMessageC7CallEntryCommand) {
      if (core.isInfoLog()) {
        core.logInfo(this, "handle C7 call entry command: " + telegram);
      }
      RceMessageC7CallEntryCommand c7 = (RceMessageC7CallEntryCommand) telegram;
      // A C7 carries a string id, a packet id and a thickness category; a full-line flag or id "0"
      // make it a flush order.
      CallCommand.Builder builder =
          CallCommand.Builder.get().carrierId(c7.getCarrierId()).packetId(c7.getPacketId());
      builder.thicknessCategory(c7.getThicknessCategory());
      if (c7.isFullLine() || c7.getCarrierId().equals("0")) {
        builder.flushFullLine();
      }
      if (c7.isLast()) {
        builder.last();
      }
      List<OverheadCarrierOutgoingModule> targetUnits =
          core.getEntitiesByClass(OverheadCarrierOutgoingModule.class);
      // The destination is the outgoing module matching the telegram's RCE and unit number; if
      // several match, the last one wins, and if none matches, no destination is set.
      for (OverheadCarrierOutgoingModule targetUnit : targetUnits) {
        if (targetUnit.getRceNumber() == c7.getLoadingUnitDestinationRce() && targetUnit.
            getUnitNumber() == c7.getLoadingUnitDestinationUnit()) {
          builder.destination(targetUnit);
        }
      }
      addOrder(builder);

    } else if (telegram instanceof RceMessageT8DeleteCallCommand) {
      if (core.isInfoLog()) {
        core.logInfo(this, "handle T8 delete call command");
      }
      RceMessageT8DeleteCallCommand t8 = (RceMessageT8DeleteCallCommand) telegram;
      // T8 and C8 remove only the first pending order with that carrier id; a miss is only logged.
      if (!removeOrder(String.valueOf(t8.getCarrierId()))) {
        core.logDebug(this,
            "did not find call command for carrierId=" + t8.getCarrierId() + " to delete");
      }

    } else if (telegram instanceof RceMessageC8DeleteCallCommand) {
      RceMessageC8DeleteCallCommand c8 = (RceMessageC8DeleteCallCommand) telegram;
      if (!removeOrder(c8.getCarrierId())) {
        core.logDebug(this,
            "did not find call command for carrierId=" + c8.getCarrierId() + " to delete");
      }

    } else if (telegram instanceof RceMessageCCBufferBalancingCommand) {
      if (core.isInfoLog()) {
        core.logInfo(this, "handle CC command: " + telegram);
      }
      RceMessageCCBufferBalancingCommand cc = (RceMessageCCBufferBalancingCommand) telegram;
      // Replaces any remaining credit instead of adding to it.
      ccPouches = cc.getNumberOfCarriers();

    } else {
      super.onRceTelegram(telegram);
    }
  }

  /**
   * Removes order of carrier
   *
   * @param carrierId the carrier id
   * @return true if removed
   */
  public boolean removeOrder(String carrierId) {
    // Stops after the first match; carrierId must not be null, since equals is called on it.
    Iterator<CallCommand> it = orders.iterator();
    while (it.hasNext()) {
      CallCommand order = it.next();
      if (carrierId.equals(order.getCarrierId())) {
        it.remove();
        return true;
      }
    }
    return false;
  }

  /**
   * Adds a CallCommand to the list
   *
   * @param builder The builder of the call command to add.
   */
  public void addOrder(CallCommand.Builder builder) {
    // While the queue is empty, the new order's packet and destination become current before the
    // duplicate check runs.
    CallCommand order = builder.build();
    if (orders.isEmpty()) {
      setCurrentPacketId(order.getPacketId());
      if (order.getDestination() != null) {
        setCurrentOrderTarget(order.getDestination());
      }
    }
    if (!hasToAddOrder(order)) {
      return;
    }
    orders.add(order);
    // Clears the waiting carrier so the next query of nextOverheadEntity logs it again.
    waitingCarrier = null;
  }

  private boolean hasToAddOrder(CallCommand order) {
    // Flush orders without a carrier id are always accepted; other orders are refused when a
    // pending order has the same non-null carrier id.
    if (order.getCarrierId() == null && (order.isFlushFirst() || order.isFlushFullLine())) {
      return true;
    }
    return !orders.stream().anyMatch(
        presentOrder -> presentOrder.getCarrierId() != null
            && presentOrder.getCarrierId().equals(order.getCarrierId()));
  }

  void sendCfMessage(@Nullable String carrierId, int tuType) {
    // Skips null or empty ids; the event always reports location 0.
    if (carrierId == null || carrierId.isEmpty()) {
      return;
    }
    RceMessageCfCarrierLostEvent cf = new RceMessageCfCarrierLostEvent();
    cf.setCarrierId(carrierId);
    cf.setTuType(tuType);
    cf.setLocation(0);
    sendTelegram(cf);
  }

  /**
   * Gets the activeCallCommand.
   *
   * @param carrier the carrier
   * @return The finishedOrder.
   */
  public CallCommand finishActiveOrder(OverheadCarrier carrier) {
    // With a scanner, a carrier read as one of the ordered ids discards the orders ahead of it,
    // each reported lost, and takes its own order. A no-read takes the head order; an unmatched
    // read takes none and returns null. Without a scanner the head order is taken. Example: orders
    // [A, B, C] and read B send cf for A and return B.
    CallCommand finishedOrder = null;
    if (railWithScanner) {
      if (!carrier.isNoRead() && orders.stream()
          .anyMatch(x -> x.getCarrierId().equals(carrier.getCarrierId()))) {

        while (!orders.isEmpty()
            && !orders.peek().getCarrierId().equals(carrier.getCarrierId())) {
          CallCommand poll = orders.poll();
          if (poll != null) {
            // Discarded orders are reported with the passing carrier's TU type.
            sendCfMessage(poll.getCarrierId(), carrier.getTuType().getValue());
          }
        }
        finishedOrder = orders.poll();
      } else if (carrier.isNoRead()) {
        finishedOrder = orders.poll();
      }
    } else {
      finishedOrder = orders.poll();
    }
    if (finishedOrder != null) {
      carrier.setThicknessCategory(finishedOrder.getThicknessCategory());
      if (core.isDebugLog()) {
        core.logDebug(this, "Removed order:" + finishedOrder + " .");
      }
      // Finishing a last order opens the end-separation phase, but only when its timeout is
      // positive.
      if (finishedOrder.isLast() && endSeparationsTimeout > 0) {
        startEndSeparationTimeout();
      }
    }
    return finishedOrder;
  }

  @Override
  public void onTopicTimeout(String topic) {
    if ("end_separation".equals(topic)) {
      endSeparationActive = false;
      if (additionalSeparations > 0) {
        sendFlushResultEvent();
      }
      sendEndSeparationFinished();
    }
    if ("line_empty".equals(topic)) {
      if (--triggeredLineEmpty == 0) {
        endSeparationActive = false;
        sendFlushResultEvent();
      }
    }
    if (!passingOrderCarriers.isEmpty() && topic
        .contains(TOPIC_CARRIER_PASSED + passingOrderCarriers.peek().getCarrierId())) {
      if (!finishedOrders.isEmpty()) {
        if (core.isInfoLog()) {
          core.logInfo(this,
              "Carrier " + passingOrderCarriers.peek().getCarrierId() + " successfully passed.");
        }

        OverheadCarrier carrier = passingOrderCarriers.poll();
        handleCarrierEntryEvent(finishedOrders.poll(), carrier, nextEntity);
      } else {
        core.logInfo(this, "No finished order and no passing carrier, so nothing to handle.");
      }
    }
    super.onTopicTimeout(topic);
  }

  /**
   * Activates the end separation and starts its timeout.
   */
  public void startEndSeparationTimeout() {
    // Resets additionalSeparations so only passages during this phase count towards the flush
    // result.
    endSeparationActive = true;
    additionalSeparations = 0;
    super.startTopicTimeOut(endSeparationsTimeout, TOPIC_END_SEPARATION);
  }

  /**
   * Activates the end separation and starts the line empty timeout, if configured.
   */
  public void startLineEmptyTimeout() {
    // Each call with a positive timeout adds one pending expiry; onTopicTimeout ends the phase
    // only when the count returns to zero.
    endSeparationActive = true;
    if (lineEmptyTimeout > 0) {
      ++triggeredLineEmpty;
      super.startTopicTimeOut(lineEmptyTimeout, TOPIC_LINE_EMPTY);
    }
  }

  /**
   * Sends a RceMessageC3CatchScanEvent if no reader is configured for the rail after separation
   * and lets the configured reader send its scan event.
   *
   * @param carrier the carrier to handle.
   */
  public void sendReadEvent(OverheadCarrier carrier) {
    // Without a configured reader, the module simulates the scan: unless the no-read state is
    // persistent, it chooses broken-scanner or normal. A C3 then carries the no-read id and
    // no-read TU type, or the real id and type. The reader lookup runs in every case; without a
    // match it logs and returns.
    if (readerRCE <= 0 || readerUnitNumber <= 0) {
      if (!carrier.getNoReadType().isPersistent()) {
        if (noRead || isRandomNoRead(carrier)) {
          carrier.enable(OverheadCarrierNoReadType.BROKEN_SCANNER);
        } else {
          carrier.enable(OverheadCarrierNoReadType.NORMAL);
        }
      }
      //assign no read ID only in case of no read
      if (carrier.isNoRead()) {
        assignNoReadId(carrier);
      }
      RceMessageC3CatchScanEvent c3 = new RceMessageC3CatchScanEvent();
      if (carrier.isNoRead()) {
        c3.setCarrierId(carrier.getNoReadId());
        c3.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
      } else {
        c3.setTuType(carrier.getTuType().getValue());
        c3.setCarrierId(carrier.getCarrierId());
      }
      sendTelegram(c3);
    }
    if (initialiseIfNeededAndGetReader() == null) {
      return;
    }
    reader.sendScanEvent(carrier, null);
  }

  @Nullable
  private OverheadCarrierControlReader initialiseIfNeededAndGetReader() {
    if (reader == null) {
      reader = core.getEntitiesByClass(OverheadCarrierControlReader.class).stream()
          .filter(r -> r.getRceNumber() == readerRCE && r.getUnitNumber() == readerUnitNumber)
          .findFirst().orElse(null);
      if (reader == null) {
        core.logInfo(this,
            String.format("No reader found for readerRCE=%d, readerUnitNumber=%d)", readerRCE,
                readerUnitNumber));
      }
    }
    return reader;
  }

  // Steps run in order. A carrier already queued for confirmation returns at once. An admitted
  // carrier gets its no-read id and an optional catch. The passage time is then recorded for every
  // carrier, but only accumulation-side carriers go on to the end-separation count, the scan and
  // order finishing. Untracked carriers finish no order.
  @Override
  public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next,
      AbstractOverheadEntity from) {
    boolean removed = enteredCarriers.remove(carrier);
    if (passingOrderCarriers.contains(carrier)) {
      return;
    }
    if (removed) {
      if (carrier.isNoRead()) {
        assignNoReadId(carrier);
      }

      checkSendCatch(carrier);
    }
    lastCarrierPastTime = core.now();
    if (!from.isAccumulationOutput(this)) {
      return;
    }
    if (endSeparationActive) {
      additionalSeparations++;
      startLineEmptyTimeout();
    }
    if (railWithScanner) {
      if (!carrier.isUntracked()) {
        sendReadEvent(carrier);
      }
    }
    if (!orders.isEmpty()) {
      if (!carrier.isUntracked()) {
        nextEntity = next;
        passingOrderCarriers.add(carrier);
        finishedOrders.add(finishActiveOrder(carrier));
        startCarrierPassedTimeOut(carrier, next, transferCapacity);
      }
    }
    // Clears the carrier's permission so a later approach repeats the spacing checks in
    // isAllowedIngoing.
    carrier.setIngoingAllowed(false);
    transferActive = false;
    // Withdraws the notification once the head order belongs to a packet other than the one last
    // admitted.
    if (orders.isEmpty() || lastPacketId != orders.peek().getPacketId()) {
      notified = false;
    }
  }

  // Drops the head order and forgets the carrier, reporting the order lost with the CARRIER TU
  // type; nothing happens when output 0 is missing.
  public void onSeparationError(OverheadCarrier carrier) {
    AbstractOverheadEntity next = (AbstractOverheadEntity) getOutputEntity(0);
    if (next == null) {
      return;
    }
    CallCommand order = orders.poll();
    enteredCarriers.remove(carrier);

    if (order != null) {
      sendCfMessage(order.getCarrierId(), OverheadCarrierType.CARRIER.getValue());
    }
  }

  private void startCarrierPassedTimeOut(OverheadCarrier carrier, AbstractOverheadEntity next,
      int transferCapazity) {
    // Delay in ms is (half |sizex| + spacing × capacity) × 1000 / speed. Example: sizex 0.5,
    // spacing 0.3, capacity 2 and speed 0.5 give 1700. It is 0 when speed ≤ 0 or block formation
    // is active.
    long time = 0;
    if (carrier.determineSpeed(this) > 0 && !circulationConveyor.isActivateBlockFormation()) {
      time = (long) ((Math.abs(getSizex()) / 2
          + next.inputCarrierDistance * transferCapazity) * 1000
          / carrier.determineSpeed(this));
    }
    if (core.isInfoLog()) {
      core.logInfo(this, "Waiting " + time + "ms before signalling carrier with id " + carrier
          .getCarrierId() + " has passed.");
    }
    super.startTopicTimeOut(time, TOPIC_CARRIER_PASSED + carrier.getCarrierId());
  }

  // Looks through finished and pending orders of every other module on the track for a smaller
  // packet id with the same destination. Returns false without a packet, or when this module has
  // no target, since equals(null) never matches.
  private boolean areOrdersForSameDestinationPending() {
    if (currentPacketId == 0) {
      return false;
    }
    for (OverheadCarrierIngoingModule cimOnTrack : cimsOnTrack) {
      if (equals(cimOnTrack)) {
        continue;
      }
      if (cimOnTrack.getAllOrders().stream().anyMatch(
          order -> order.getPacketId() < currentPacketId
              && order.getDestination() != null
              && order.getDestination().equals(currentOrderTarget))) {
        return true;
      }
    }
    return false;
  }

  // True when no other qualifying module has a non-zero packet, or when the lowest one is strictly
  // higher. Example: this 5 with others 7 and 9 gives true, while another 5 gives false.
  private boolean isLowestPacketOfOrdersForSameDestination() {
    OverheadCarrierIngoingModule cimLowestPacketId =
        getCimLowestPacketIdExcludedZero(currentOrderTarget != null, false);
    return cimLowestPacketId == null || cimLowestPacketId.getCurrentPacketId() > currentPacketId;
  }

  // Keeps modules with a non-zero packet, optionally drops this module and optionally keeps only
  // those with the same current target, then takes the smallest packet id.
  private OverheadCarrierIngoingModule getCimLowestPacketIdExcludedZero(boolean includeTarget,
      boolean includeThis) {
    Stream<OverheadCarrierIngoingModule> stream =
        cimsOnTrack.stream().filter(cim -> cim.getCurrentPacketId() > 0);
    if (!includeThis) {
      stream = stream.filter(cim -> !equals(cim));
    }
    if (includeTarget) {
      stream = stream.filter(cim -> cim.getCurrentOrderTarget() != null && cim
          .getCurrentOrderTarget().equals(currentOrderTarget));
    }
    return stream.min(packetIdComparator).orElse(null);
  }

  // Hands the turn on: the same-target module with the lowest higher packet is notified. The
  // current packet and target then move to the new head order, or reset to 0 and null. The order
  // argument is used only for logging.
  private void notifyNextLine(CallCommand order) {
    if (currentPacketId > 0 && !cimsOnTrack.isEmpty()) {
      OverheadCarrierIngoingModule nextCim =
          getCimLowestPacketIdExcludedZero(currentOrderTarget != null, false);
      if (nextCim != null && nextCim.getCurrentPacketId() > currentPacketId) {
        if (core.isInfoLog()) {
          core.logInfo(this, "Line processing packet with id:"
              + order.getPacketId() + " is notifying next line:"
              + nextCim + "of sorter matrix with packetId="
              + nextCim.getCurrentPacketId() + ".");
        }
        nextCim.setNotified(true);
      }
    }
    if (!orders.isEmpty()) {
      setCurrentPacketId(orders.peek().getPacketId());
      setCurrentOrderTarget(orders.peek().getDestination());
    } else {
      setCurrentPacketId(0);
      setCurrentOrderTarget(null);
    }
    notified = false;
  }


  // Chooses the report for a carrier whose passed timeout expired. A flush-full-line order starts
  // a line-empty phase and a flush-first order is only logged. Any other case is reported unless
  // confirmations are disabled during an active end separation. A confirmation error sends cf
  // without the packet handover that sendEntryConfirmEvent performs.
  public void handleCarrierEntryEvent(CallCommand order, OverheadCarrier carrier,
      AbstractOverheadEntity next) {
    if (core.isInfoLog()) {
      core.logInfo(this, "carrier " + carrier.getCarrierId() + " entry (separation for " + "order "
          + order
          + ")");
    }
    if (order != null && order.isFlushFullLine()) {
      if (core.isInfoLog()) {
        core.logInfo(this,
            "starting line empty timeout for flush full line order " + order + "and carrier: "
                + carrier + " .");
      }
      startLineEmptyTimeout();
    } else if (order != null && order.isFlushFirst()) {
      if (core.isInfoLog()) {
        core.logInfo(this,
            "flush first order " + order + " processed and carrier: " + carrier + " left.");
      }
    } else if (!endSeparationActive || !disableConfirmAutoMode) {
      if (shallCarrierCauseConfirmationError(carrier)) {
        if (isRailWithScanner()) {
          int carrierType = carrier.getTuType().getValue();
          // With a scanner, the lost event names what the rail read, which is the no-read id for
          // unread carriers.
          String carrierId = carrier.isNoRead() ? carrier.getNoReadId() : carrier.getCarrierId();
          sendCfMessage(carrierId, carrierType);
        } else {
          if (order != null) {
            sendCfMessage(order.getCarrierId(), OverheadCarrierType.CARRIER.getValue());
          }
        }
      } else {
        if (core.isInfoLog()) {
          core.logInfo(this, "sending entry confirm for " + order + "and carrier: " + carrier
              + " .");
        }
        sendEntryConfirmEvent(order, carrier);
      }
    }
  }

  private void checkSendCatch(OverheadCarrier carrier) {
    // Queue numbers add the controller's unit queue offset to both ends; for example, unit 4 with
    // offset 100 gives queue 104.
    if (controller == null || automaticCatchRCE <= 0 || automaticCatchUnit <= 0) {
      return;
    }
    RceMessageC0CatchExitCommand c0 = new RceMessageC0CatchExitCommand();
    c0.setCarrierId(carrier.isNoRead() ? carrier.getNoReadId() : carrier.getCarrierId());
    c0.setDestinationNode(automaticCatchRCE);
    c0.setDestinationQueue(automaticCatchUnit + controller.getUnitQueueOffset());
    c0.setSourceNode(getRceNumber());
    c0.setSourceQueue(getUnitNumber() + controller.getUnitQueueOffset());

    sendTelegram(c0);
  }

  /**
   * Sends FlushResultEvent to the host.
   */
  public void sendFlushResultEvent() {
    // The flush result event is sent without any fields set.
    RceMessageZ9FlushResultEvent telegram = new RceMessageZ9FlushResultEvent();
    sendTelegram(telegram);
  }

  /**
   * Sends confirm entry event to the host.
   *
   * @param order   Information to handle the event and to send to the host.
   * @param carrier the carrier to confirm.
   */
  public void sendEntryConfirmEvent(@Nullable CallCommand order, OverheadCarrier carrier) {
    // A mismatch between order and carrier is only logged; the confirmation still reports the
    // order's id.
    if (order != null && carrier != null && !carrier.getCarrierId()
        .equals(order.getCarrierId())) {
      core.logWarn(this, "carrierId mismatch detected: call entry confirmed carrierId=" + order
          .getCarrierId() + " for carrier " + carrier.getCarrierId());
    }

    // The packet is handed over when no orders remain, or when the head belongs to a packet other
    // than the confirmed order's. Example: confirmed packet 7 with head packet 8 notifies the next
    // line. A null order with orders left hands nothing over.
    if (orders.isEmpty() || order != null && orders.peek().getPacketId() != order.getPacketId()) {
      if (core.isInfoLog()) {
        core.logInfo(this, "Notifying one of these cims:" + cimsOnTrack + ".");
      }
      notifyNextLine(order);
    }
    if (isExtendedBarcodeInterface()) {
      RceMessageC1CallEntryConfirmEvent c1 = new RceMessageC1CallEntryConfirmEvent();
      if (order != null && carrier != null) {
        c1.setCarrierId(order.getCarrierId());
        c1.setPacketId(order.getPacketId());
        // Ids with these two prefixes are reported with the no-read TU type.
        if (order.getCarrierId().startsWith("e1") || order.getCarrierId().startsWith("eb")) {
          c1.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
        } else {
          c1.setTuType(carrier.getTuType().getValue());
        }

        sendTelegram(c1);
      } else if (carrier != null && !isRailWithScanner()) {
        // An entry without an order on a rail without a scanner makes the carrier a no-read of the
        // lane-final or last-call type, reported with packet 0.
        carrier.enable(OverheadCarrierNoReadType.LANE_FINAL_OR_LAST_CALL);
        assignNoReadId(carrier);
        c1.setCarrierId(carrier.getNoReadId());
        c1.setPacketId(0);
        c1.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
        sendTelegram(c1);
      } else if (carrier != null && isRailWithScanner() && !carrier.isNoRead()) {
        c1.setCarrierId(carrier.getCarrierId());
        c1.setPacketId(0);
        c1.setTuType(carrier.getTuType().getValue());
        sendTelegram(c1);
      } else if (carrier != null && isRailWithScanner() && carrier.isNoRead()) {
        c1.setCarrierId(carrier.getNoReadId());
        c1.setPacketId(0);
        c1.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
        sendTelegram(c1);
      }
    } else {
      // Without the extended interface an M1 is sent; its id is the order's or the carrier's,
      // converted by getLongValueOfOrZero, and no id is set when the carrier is null.
      RceMessageM1CallEntryConfirmEvent m1 = new RceMessageM1CallEntryConfirmEvent();
      if (order != null && carrier != null) {
        m1.setCarrierId(getLongValueOfOrZero(order.getCarrierId()));
      } else if (carrier != null) {
        m1.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
      }
      sendTelegram(m1);
    }
  }

  // A C1 with carrier id "0" marks the end of the end-separation phase.
  private void sendEndSeparationFinished() {
    RceMessageC1CallEntryConfirmEvent c1 = new RceMessageC1CallEntryConfirmEvent();
    c1.setCarrierId("0");
    sendTelegram(c1);
  }

  @Override
  public void onDraw(Graphics g, Viewport viewport) {

    super.onDraw(g, viewport); // draw base object first

    // Icons appear only at or above the link-detail zoom; automatic ingoing takes precedence over
    // the scanner icon.
    if (viewport.getScale() >= core.getLinkDetailsScale()) {
      if (automaticIngoingRuntimeState) {
        drawUnitIcon(g, getIcon(UnitIcon.AutomaticSeparation));
      } else if (railWithScanner) {
        drawUnitIcon(g, getIcon(UnitIcon.RailWithScanner));
      }
    }
  }

  /**
   * Determines if a call command is available and the carrier is an accumulation input carrier
   * in front position.
   *
   * @param carrier the carrier.
   * @return true, if a call command is available and no other carrier is in front of the carrier.
   */
  @Override
  public boolean hasOrder(OverheadCarrier carrier) {
    if (orders.isEmpty()) {
      return false;
    }
    // Front position means no carrier is ahead in the lane.
    if (carrier.isAccumulationInput() && carrier.getCarrierInFront() == null) {
      return true;
    }
    return false;
  }

  /**
   * Determines if a carrier is allowed to enter the ingoing module or not.
   *
   * @param carrier the carrier.
   * @return true, if a carrier is allowed to enter the ingoing module.
   */
  public boolean isAllowedIngoing(OverheadCarrier carrier) {

    // Spacing checks run once per approach and are skipped after the carrier's permission is set.
    // They refuse on error, on suspension or a full block, and when the first circulation carrier
    // is closer than spacing plus stop distance. They also refuse when the last output carrier is
    // closer than spacing minus stop distance.
    if (circulationConveyor == null || circulationConveyor.isStopped()) {
      return false;
    }

    if (circulationInputPort >= 0 && !carrier.isIngoingAllowed()) {
      if (error) {
        return false;
      }
      if (suspendingCycle || blockCount >= threshold) {
        return false;
      }
      double stopDistance = getInputStopDistance(carrier);
      // if the conveyor already has a geometry, we ensure no carriers are on the final segment
      if (!inputCarriers[circulationInputPort].isEmpty() && inputCarriers[circulationInputPort]
          .getFirst().distanceTo(this) < inputCarrierDistance + stopDistance) {
        return false;
      }
      // if the conveyor already has a geometry, we ensure
      // the outgoing carrier has left enough space before incoming to this entity
      if (!outputCarriers[0].isEmpty()) {
        if (distanceTo(outputCarriers[0].getLast()) < inputCarrierDistance - stopDistance) {
          return false;
        }
      }
      carrier.setIngoingAllowed(true);
    }

    // The packet wait is checked on every call. Example: wait 2000, last passage at 10000, now
    // 11500, head packet 9 and last packet 8, so entry is refused until 12000.
    if (waitTimeNextPacketId > 0 && lastCarrierPastTime >= 0 && !orders.isEmpty()
        && !orders.peek().isFlushFullLine()
        && core.now() < lastCarrierPastTime + waitTimeNextPacketId
        && lastPacketId != orders.peek().getPacketId()) {
      return false;
    }
    return true;
  }

  /**
   * @deprecated Use automaticIngoing instead.
   */
  @Deprecated
  public boolean isAutomaticSeparation() {
    // True when either the deprecated flag or automaticIngoing is set.
    return automaticSeparation || automaticIngoing;
  }

  /**
   * Gets the separationTimeout.
   *
   * @return The separationTimeout.
   */
  public long getSeparationTimeout() {
    return endSeparationsTimeout;
  }

  /**
   * Sets the separationTimeout.
   *
   * @param separationTimeout The separationTimeout to set.
   */
  public void setSeparationTimeout(long separationTimeout) {
    this.endSeparationsTimeout = separationTimeout;
  }

  /**
   * Gets the callCommands.
   *
   * @return The callCommands.
   */
  public Queue<CallCommand> getCallCommands() {
    // Returns the live queue, so changes made by the caller change this module's orders.
    return orders;
  }

  /**
   * Gets the currentPacketId.
   *
   * @return The currentPacketId.
   */
  public long getCurrentPacketId() {
    return currentPacketId;
  }

  /**
   * Sets the currentPacketId.
   *
   * @param packetId The currentPacketId to set.
   */
  public void setCurrentPacketId(long packetId) {
    this.currentPacketId = packetId;
  }

  /**
   * Gets the current order target.
   *
   * @return The current order target.
   */
  public Object getCurrentOrderTarget() {
    // The value is compared with equals by neighbouring modules during packet ordering.
    return currentOrderTarget;
  }

  /**
   * Sets the current order target.
   *
   * @param currentOrderTarget The current order target tp set.
   */
  public void setCurrentOrderTarget(OverheadCarrierOutgoingModule currentOrderTarget) {
    this.currentOrderTarget = currentOrderTarget;
  }

  /**
   * Gets the notified.
   *
   * @return The notified.
   */
  public boolean isNotified() {
    return notified;
  }

  /**
   * Sets the notified.
   *
   * @param notified The notified to set.
   */
  public void setNotified(boolean notified) {
    // Called by another module's notifyNextLine.
    this.notified = notified;
  }

  /**
   * Sets the suspendingCycle.
   *
   * @param suspendingCycle The suspendingCycle to set.
   */
  public void setSuspendingCycle(boolean suspendingCycle) {
    this.suspendingCycle = suspendingCycle;
  }

  /**
   * Gets the transferCapacity.
   *
   * @return transferCapacity The transferCapacity.
   */
  public int getTransferCapacity() {
    return transferCapacity;
  }

  /**
   * Determine if transfer is active
   *
   * @return return the transferActive in boolean
   */
  public boolean isTransferActive() {
    return transferActive;
  }

  /**
   * Gets the endSeparationsTimeout.
   *
   * @return endSeparationsTimeout
   */
  public long getEndSeparationsTimeout() {
    return endSeparationsTimeout;
  }

  /**
   * Sets the endSeparationsTimeout.
   *
   * @param endSeparationsTimeout the endSeparationsTimeout to set.
   */
  public void setEndSeparationsTimeout(long endSeparationsTimeout) {
    this.endSeparationsTimeout = endSeparationsTimeout;
  }

  /**
   * Gets the current waitingCarrier.
   *
   * @return waitingCarrier
   */
  public OverheadCarrier getWaitingCarrier() {
    return waitingCarrier;
  }

  /**
   * Gets the waitTimeNextPacketId.
   *
   * @return waitTimeNextPacketId
   */
  public long getWaitTimeNextPacketId() {
    return waitTimeNextPacketId;
  }

  /**
   * Sets the waitTimeNextPacketId.
   *
   * @param waitTimeNextPacketId the waitTimeNextPacketId to set.
   */
  public void setWaitTimeNextPacketId(long waitTimeNextPacketId) {
    this.waitTimeNextPacketId = waitTimeNextPacketId;
  }

  /**
   * Collects the finished and the pending orders.
   *
   * @return return the list of all orders.
   */
  public Queue<CallCommand> getAllOrders() {
    Queue<CallCommand> allOrders = new LinkedList<>();
    // Builds a new queue with finished orders first, then pending ones, so neighbours also see
    // orders still awaiting confirmation.
    allOrders.addAll(finishedOrders);
    allOrders.addAll(orders);
    return allOrders;
  }

  /**
   * Gets the rce number of the reader after separation.
   *
   * @return readerRCE
   */
  public int getReaderRCE() {
    return readerRCE;
  }

  /**
   * Gets the unit number of the reader after separation.
   *
   * @return readerUnitNumber
   */
  public int getReaderUnitNumber() {
    return readerUnitNumber;
  }

  @Override
  public Color getBackgroundColor() {
    // A scanner rail in the no-read state is drawn in the interrupt colour.
    if (railWithScanner && noRead) {
      return core.entityInterruptColor;
    }
    return super.getBackgroundColor();
  }

  @Override
  public double getUntrackedErrorProbability() {
    return untrackedProbability;
  }

  /**
   * Sets the new value for the untrackedProbability.
   */
  public void setUntrackedProbability(final double newValue) {
    this.untrackedProbability = newValue;
  }

  @Override
  public void setOverheadConfirmationErrorRobot(OverheadConfirmationErrorRobot robot) {
    this.confirmationErrorRobot = robot;
  }

  @Override
  public double getConfirmationErrorProbability() {
    return confirmationErrorProbability;
  }

  /**
   * Sets the new value for the confirmationErrorProbability.
   *
   * @param confirmationErrorProbability the confirmationErrorProbability.
   */
  public void setConfirmationErrorProbability(double confirmationErrorProbability) {
    this.confirmationErrorProbability = confirmationErrorProbability;
  }

  /**
   * Determine if carrier shall cause an confirmation error or not.
   *
   * @param carrier to handle
   * @return true if it must cause an error. False other way
   */
  public boolean shallCarrierCauseConfirmationError(OverheadCarrier carrier) {
    if (confirmationErrorRobot != null) {
      // The decision is delegated to the injected robot; without a robot, no error is generated.
      return confirmationErrorRobot.needToGenerateError(this, carrier);
    }
    return false;
  }

  @Override
  public void setOverheadSeparationErrorRobot(OverheadSeparationErrorRobot robot) {
    this.separationErrorRobot = robot;
  }

  @Override
  public double getSeparationErrorProbability() {
    return separationErrorProbability;
  }

  /**
   * Sets the new value for the separationErrorProbability.
   *
   * @param separationErrorProbability the separationErrorProbability
   */
  public void setSeparationErrorProbability(double separationErrorProbability) {
    this.separationErrorProbability = separationErrorProbability;
  }

  /**
   * Determine if carrier shall cause an separation error or not.
   *
   * @param carrier to handle
   * @return true if it must cause an error. False other way
   */
  public boolean shallCarrierCauseSeparationError(OverheadCarrier carrier) {
    if (separationErrorRobot != null) {
      // The decision is delegated to the injected robot; without a robot, no error is generated.
      return separationErrorRobot.needToGenerateError(this, carrier);
    }
    return false;
  }

}
