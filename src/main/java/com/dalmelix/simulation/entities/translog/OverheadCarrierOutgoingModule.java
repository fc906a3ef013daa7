/*
 * Simulates an overhead-rail outgoing switch that, for each carrier, chooses between continuing on
 * the default output and diverting to the other output. Incoming telegrams fill two shared
 * collections: T0/C0 add catch commands, T1/C1 delete them, C2 releases reservations and CW
 * changes the wildcard. nextOverheadEntity reads these collections through hasOrder and mustExit,
 * together with the order number, the cyclic counter and the wildcard. After a carrier passes,
 * onCarrierPassed sends the exit confirm, failed or lost telegram and queues removal of the
 * carrier's command for a later topic timeout. onReset must run before runtime use, because it
 * creates the collections, the queue and the Random that the other methods rely on.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.translog.OverheadCarrierOutgoingModuleRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadLaneFullErrorGenerator;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadTrackingErrorGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC1CatchDeleteCommand;
import com.obtedor.ocs.telegram.RceMessageC2CatchReservationRelease;
import com.obtedor.ocs.telegram.RceMessageC4CatchExitFailedEvent;
import com.obtedor.ocs.telegram.RceMessageCWSetWildcardFactory;
import com.obtedor.ocs.telegram.RceMessageCWSetWildcardMessage;
import com.obtedor.ocs.telegram.RceMessageCfCarrierLostEvent;
import com.obtedor.ocs.telegram.RceMessageM0CatchExitEvent;
import com.obtedor.ocs.telegram.RceMessageM4CatchFailedEvent;
import com.obtedor.ocs.telegram.RceMessageMCatchExitEvent;
import com.obtedor.ocs.telegram.RceMessageS6FullStateInfo;
import com.obtedor.ocs.telegram.RceMessageT0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageT1CatchDeleteCommand;
import com.obtedor.ocs.telegram.RceMessageY0SorterExitEvent;
import com.obtedor.ocs.telegram.RceMessageYSorterExitEvent;
import com.obtedor.ocs.telegram.RceMessageYfExitFailedEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;

/**
 * When JSON is read, an isNOKStation property is ignored instead of causing a failure.
 */
@JsonIgnoreProperties({"isNOKStation"})
public class OverheadCarrierOutgoingModule extends AbstractOverheadUnit implements OverheadTrackingErrorGenerator, OverheadLaneFullErrorGenerator {

    private static final long serialVersionUID = 1L;

    // Exclusive upper bound for randomCounter, so the random wildcard waits between 0 and 9
    // counted carriers before the next divert.
    private static final int BOUND = 10;
    // Delay between rechecks of a blocked divert output while this unit holds the circulation
    // conveyor stopped.
    private static final int STOPPED_CONVEYOR_CHECK_INTERVAL = 2500;

    // The carrier ID is appended to this topic, so each passed carrier gets its own removal
    // timeout.
    private static final String TOPIC_REMOVE_COMMAND = "REMOVE_COMMAND";
    private static final String TOPIC_STOPPED_CONVEYOR_CHECK = "STOPPED_CONVEYOR_CHECK";

    @PropertyTooltip("This specifies the entity output which represents the default direction taken by moving carriers. Default is 0.")
    protected int defaultOutputPort;

    // A value of -1 means there is no accumulation output. checkAccumulationOutputPortConfig
    // corrects bad values when runtime mode starts. If this port equals defaultOutputPort, the
    // unit is in forced-exit mode.
    @PropertyTooltip("This determines which output port represents an accumulation conveyor/rail. If more than one output exists, one port has to be accumulation. <br> Default is 1. Set to -1 for none.")
    protected int accumulationOutputPort;

    // hasOrder matches this value only when it is above zero. It is also written into the Y0 and
    // Yf telegrams.
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("This number must be configured when using old version 1 sorter interface for controlling this switch (rather than the catch interface).<br> The order number is referenced by MFS as the target lane in the Y0 sorter exit command.")
    protected int orderNumber;

    // Read only in forced-exit mode, meaning when defaultOutputPort equals accumulationOutputPort.
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("This flag enables C0 messages for forced exit divert.")
    protected boolean enableConfirmationForcedExit;

    // Resolved by name into the wildcard field on each reset. CW telegrams change wildcard at
    // runtime but leave this field unchanged.
    @PropertyTooltip("Set initial wildcard.")
    protected String initialWildcard;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("This flag suppresses all c0 exit confirmation.")
    protected boolean suppressExitConfirmation;

    // Works with cyclicExitCounter. With cyclicExit = 3, the counter starts at 3, and carriers at
    // the entity bring it down to 2, 1 and then 0. The third carrier therefore must exit, and the
    // counter is reloaded to 3.
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Exit every Nth LU for values > 0")
    protected int cyclicExit;

    // Passed as the stop flag to getCheckedOutput. When true, a blocked divert stops the conveyor;
    // when false, the carrier falls back to the default output.
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Stop conveyor when LU should exit but lane is full")
    protected boolean stopWhenCannotDivert;

    // Only read through getTrackingErrorErrorProbability, presumably by the tracking-error robot;
    // this class does not roll it itself.
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Probability that the carrier will cause tracking error when passing the entity. This means it will the false output")
    protected double trackingErrorProbability = 0.0d;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Probability that the carrier will cause lane full error when passing the this entity.<br>Lane full error is the situation that the loading " +
            "unit did not enter a lane because the lane filling sensor was occupied")
    protected double laneFullErrorProbability = 0.0d;

    // Catch commands keyed by carrier ID. The stored CarrierData supplies the thickness category
    // that removeCommand copies onto the carrier after it passes.
    @RuntimeState
    protected transient Map<String, CarrierData> catchCommands;
    // IDs whose catch command is reservation-only. While a circulation conveyor exists,
    // nextOverheadEntity returns null for these carriers until a C2 release or a plain catch
    // command clears the flag.
    @RuntimeState
    protected transient Set<String> reservationOnly;
    // Scanner found upstream by findScanner, possibly null. It tracks reserved carriers that are
    // waiting and decides whether M-type catch telegrams are used.
    @RuntimeState
    protected transient ScannerLinkedToComWrapper scannerWrapper;
    // Set through setCatchFailedReason and reported as the error code of the failed-exit event.
    @RuntimeState
    protected transient OverheadCatchFailedReason errorReason;
    @RuntimeState
    protected transient OverheadCarrierWildcard wildcard;
    // Counts down carriers for the random wildcard. At zero or below, mustExit returns true and
    // the counter is redrawn.
    @RuntimeState
    private transient int randomCounter;
    private transient Random random;
    // FIFO of passed carriers awaiting command removal. onTopicTimeout compares a firing topic
    // only against the head of this queue.
    @RuntimeState
    private transient Queue<OverheadCarrier> commandsToRemoveCarriers;
    @RuntimeState
    private transient int cyclicExitCounter;
    // Port index of the output the last tracked carrier took, or -1 when there are no outputs.
    // Untracked carriers are sent the same way.
    @RuntimeState
    private transient int lastUsedOutput;

    // Both robots are cleared on reset. While unset, the shallCarrierHave methods return false.
    private transient OverheadTrackingErrorRobot trackingErrorRobot;
    private transient OverheadLaneFullErrorRobot laneFullErrorRobot;

    // Starts with default output 0 and accumulation output 1. These are the ports that
    // getNonDefaultOutput and isForcedExit compare.
    public OverheadCarrierOutgoingModule() {
        super(OverheadUnitType.COM);

        sizex = 0.5;
        sizey = 0.5;
        sizez = 0.5;

        defaultOutputPort = 0;
        accumulationOutputPort = 1;
    }

    @Override
    public boolean mayHaveFullSensor() {
        return true;
    }

    // The full sensor is placed on the accumulation output, so full-state checks follow that port.
    @Override
    public int getFullSensorOutputPort() {
        return getAccumulationOutputPort();
    }

    @Override
    public boolean canBeNok() {
        return true;
    }

    // set properties displayed in property panel

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setIntegerProperty("defaultOutputPort", defaultOutputPort, "OutgoingModule");
        setIntegerProperty("accumulationOutputPort", accumulationOutputPort, "OutgoingModule");
        setIntegerProperty("orderNumber", orderNumber, "OutgoingModule");
        setBooleanProperty("enableExitConfirmationForcedExit", enableConfirmationForcedExit, "OutgoingModule");
        setBooleanProperty("suppressExitConfirmation", suppressExitConfirmation, "OutgoingModule");
        setIntegerProperty("cyclicExit", cyclicExit, "OutgoingModule");
        setStringProperty("initialWildcard", initialWildcard, OverheadCarrierWildcard.stringValues(), true, true, "OutgoingModule");
        setBooleanProperty("stopWhenCannotDivert", stopWhenCannotDivert, "OutgoingModule");
        setDoubleProperty("trackingErrorProbability", trackingErrorProbability,0.0,1.0, "Error Handling");
        setDoubleProperty("laneFullErrorProbability", laneFullErrorProbability,0.0,1.0, "Error Handling");
    }

    @Override
    public void onPropertiesChanged() {
        defaultOutputPort = getIntegerProperty("defaultOutputPort");
        accumulationOutputPort = getIntegerProperty("accumulationOutputPort");
        orderNumber = getIntegerProperty("orderNumber");
        enableConfirmationForcedExit = getBooleanProperty("enableExitConfirmationForcedExit");
        suppressExitConfirmation = getBooleanProperty("suppressExitConfirmation");
        cyclicExit = getIntegerProperty("cyclicExit");
        initialWildcard = getStringProperty("initialWildcard");
        stopWhenCannotDivert = getBooleanProperty("stopWhenCannotDivert");
        trackingErrorProbability = getDoubleProperty("trackingErrorProbability");
        laneFullErrorProbability = getDoubleProperty("laneFullErrorProbability");
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            return (OverheadCarrierOutgoingModule) super.clone();

        } catch (Exception e) {
            core.logError(this,"unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public boolean hasRecoveryMode() {
        return true;
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadCarrierOutgoingModuleRuntimeDialog(parent);
    }

    @Override
    public void onReset() {
        super.onReset();
        catchCommands = new HashMap<>();
        reservationOnly = new HashSet<>();
        wildcard = OverheadCarrierWildcard.getWildcardByName(initialWildcard);
        scannerWrapper = findScanner(this);
        errorReason = null;
        random = new Random();
        randomCounter = random.nextInt(BOUND);
        commandsToRemoveCarriers = new LinkedList<>();
        cyclicExitCounter = cyclicExit;
        if (!outputs.isEmpty()) {
            lastUsedOutput = 0;
        } else {
            lastUsedOutput = -1;
        }
        trackingErrorRobot = null;
        laneFullErrorRobot = null;
    }

    @Override
    public void onEnterRuntimeMode() {
        super.onEnterRuntimeMode();
        // Validates the accumulation port on entry to runtime mode, because the output count can
        // differ from what was configured.
        checkAccumulationOutputPortConfig();
    }

    private void checkAccumulationOutputPortConfig() {
        // -1 corresponds to no accumulation output.
        // If there is more than one output the accumulation output has to configured correctly
        // otherwise set it the last output;
        if ((accumulationOutputPort < 0 && outputs.size() > 1) ||
                (accumulationOutputPort >= outputs.size())) {
            accumulationOutputPort = outputs.size() - 1;
            // Refreshes the property panel so it shows the corrected port.
            onAttributesChanged();
        }
    }

    public boolean isForcedExit() {
        // In forced-exit mode, nextOverheadEntity sends every tracked carrier that is not
        // reservation-only to the default output and skips the wildcard, cyclic and catch-command
        // checks.
        return defaultOutputPort == accumulationOutputPort;
    }

    public boolean isNok() {
        // fullStateUnitNumber is inherited. A value above zero turns on the NOK variant of
        // sendFullStateEvent.
        return fullStateUnitNumber > 0;
    }

    @Override
    public void onTopicTimeout(String topic) {
        // A removal happens only when the firing topic carries the ID of the queue head. All
        // removals use the same delay, so they normally fire in the order the carriers passed.
        if (!commandsToRemoveCarriers.isEmpty() && topic.equals(TOPIC_REMOVE_COMMAND + commandsToRemoveCarriers.peek().getCarrierId())) {
            removeCommand(commandsToRemoveCarriers.poll());
        }
        // The reservation poll timer is restarted each time the scanner reports that it handled a
        // stopped-reservation check, so polling continues while carriers wait.
        if (topic.equals(ScannerLinkedToComWrapper.RESERVED_CARRIER_TIMEOUT) && scannerWrapper.checkSendReservationStoppedTelegram()) {
            startReservedCarrierTopicTimeout();
        }
        super.onTopicTimeout(topic);
    }

    @Override
    public void onTopicTimeout(String topic, Entity other) {
        // Recheck for a stopped conveyor: once the output accepts carriers and no error is set,
        // the stop is lifted; otherwise the check is scheduled again with the same output.
        if (topic.equals(TOPIC_STOPPED_CONVEYOR_CHECK) && other instanceof AbstractOverheadEntity) {
            AbstractOverheadEntity out = (AbstractOverheadEntity) other;
            if (circulationConveyor != null && canDivert(out)) {
                circulationConveyor.removeStoppingUnit(this);
            } else {
                startTopicTimeOut(STOPPED_CONVEYOR_CHECK_INTERVAL, TOPIC_STOPPED_CONVEYOR_CHECK, out);
            }
        }
        super.onTopicTimeout(topic, other);
    }

    // Walks input 0 upstream recursively until it finds a control reader, or an ingoing module
    // that has a scanner. It returns null at the start of the chain or when the walk loops back to
    // this module.
    public ScannerLinkedToComWrapper findScanner(Entity from) {
        Entity input = from.getInputEntity(0);

        // skip an input that reaches this entity through its accumulation output
        if (input instanceof AbstractOverheadEntity && ((AbstractOverheadEntity)input).isAccumulationOutput(from)) {
            input = from.getInputEntity(1);
        }
        if (input instanceof OverheadCarrierControlReader) {
            return new ScannerLinkedToComWrapper((OverheadCarrierControlReader) input);
        } else if (input instanceof OverheadCarrierIngoingModule && ((OverheadCarrierIngoingModule)input).isRailWithScanner()) {
            return new ScannerLinkedToComWrapper((OverheadCarrierIngoingModule) input);
        } else if (input != null && !input.equals(this)) {
            return findScanner(input);
        } else {
            return null;
        }
    }

    @Override
    public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
        if (carrier.isUntracked()) {
            return getLastUsedOutputEntity();
        } else if (circulationConveyor != null && isReservationOnly(carrier)) {

            // Only the first carrier waiting at input 0, and only within stop distance, registers
            // as waiting at the scanner. The poll timer starts when that registration is new.
            if (isFirstInputCarrier(carrier, 0) && isWithinInputStopDistance(carrier)) {
                if (core.isDebugLog()) {
                    core.logDebug(this, "stop conveyor " + circulationConveyor.getId() + " since next carrier " + carrier.getId() + " has reservation-only flag");
                }
                if (scannerWrapper != null && scannerWrapper.appendWaitingOf(carrier)) {
                    startReservedCarrierTopicTimeout();
                }
            }

            return null;
        } else if (isForcedExit() || outputs.size() == 1) {
            // if default output is set to be the accumulation output do not check wildcard exit conditions
            return getCheckedOutput(getDefaultOutput(), null, true);
        } else {
            // Counters decrease before mustExit is called, so the Nth carrier itself sees zero and
            // diverts. The isAtEntity check keeps a carrier that is still approaching from being
            // counted.
            if (cyclicExit > 0 && cyclicExitCounter > 0 && carrier.isAtEntity(this)) {
                cyclicExitCounter--;
            }

            if (wildcard.equals(OverheadCarrierWildcard.CARRIER_WILDCARD_RANDOM) && randomCounter > 0 && carrier.isAtEntity(this)) {
                randomCounter--;
            }

            if (mustExit(carrier)) {
                // Counters are reloaded only when a carrier diverts and they have run out. A
                // divert caused by a catch command leaves a positive counter unchanged.
                if (cyclicExit > 0 && cyclicExitCounter <= 0) {
                    cyclicExitCounter = cyclicExit;
                }
                if (randomCounter <= 0) {
                    randomCounter = random.nextInt(BOUND);
                }
                // The divert output is checked. If it is blocked, the result is either the default
                // output or a stop, depending on stopWhenCannotDivert.
                return getCheckedOutput(getNonDefaultOutput(), getDefaultOutput(), getStopWhenCannotDivert());
            } else {
                return getDefaultOutput();
            }
        }
    }

    private void startReservedCarrierTopicTimeout() {
        // Starts the poll that lets the scanner wrapper check waiting reserved carriers;
        // onTopicTimeout restarts it.
        startTopicTimeOut(ScannerLinkedToComWrapper.RESERVATION_STOPPED_EVENT_POLL_TIMER, ScannerLinkedToComWrapper.RESERVED_CARRIER_TIMEOUT);
    }

    private boolean canDivert(AbstractOverheadEntity out) {
        // A divert needs this unit to be free of error and the output's entry to be free of a
        // standing carrier.
        return !isError() && !isOccupied(out);
    }

    // Returns out when it can accept carriers. Otherwise it registers as a stopping unit, when a
    // conveyor exists, and returns null if stop is set, or returns alt if stop is not set.
    private AbstractOverheadEntity getCheckedOutput(AbstractOverheadEntity out, AbstractOverheadEntity alt, boolean stop) {
        if (canDivert(out)) {
            return out;
        } else if (stop) {
            if (circulationConveyor != null) {
                circulationConveyor.addStoppingUnit(this);
                startTopicTimeOut(STOPPED_CONVEYOR_CHECK_INTERVAL, TOPIC_STOPPED_CONVEYOR_CHECK, out);
            }
            return null;
        } else {
            return alt;
        }
    }

    @Override
    public void drawDetails(Graphics g, Viewport viewport) {
        super.drawDetails(g, viewport);
        // Labels the wildcard with a shortened name, for example CARRIER_WILDCARD_ALL becomes
        // "WC_ALL". The DELETE wildcard and a null wildcard are not drawn.
        if (wildcard != null && wildcard != OverheadCarrierWildcard.CARRIER_WILDCARD_DELETE) {
            drawRotatedString(g, wildcard.name().replaceFirst("CARRIER_WILDCARD", "WC"), 3, 4, -5);
        }
    }

    // Priority order: an automatic ingoing state or a matching order comes first, then an
    // exhausted cyclic counter, then the wildcard. With one output or none, no carrier must exit.
    private boolean mustExit(OverheadCarrier overheadCarrier) {

        if (outputs.size() <= 1) {
            return false;
        } else if (automaticIngoingRuntimeState || hasOrder(overheadCarrier)) {
            // all carriers on the rail are automatically rerouted
            // or if it has the order number that for this unit
            return true;
        } else {
            if (cyclicExit > 0 && cyclicExitCounter <= 0) {
                return true;
            }
            switch(wildcard) {
                case CARRIER_WILDCARD_ALL:
                    return true;
                case CARRIER_WILDCARD_GOOD_READ:
                    return !overheadCarrier.isNoRead();
                case CARRIER_WILDCARD_BAD_READ:
                    return overheadCarrier.isNoRead();
                case CARRIER_WILDCARD_RANDOM:
                    return randomCounter <= 0;
                case CARRIER_WILDCARD_EVEN:
                case CARRIER_WILDCARD_ODD:
                    // Parses the last ID character as hex. For example, "12B" gives 11, which is
                    // odd. A last character that is not a hex digit makes parseInt throw
                    // NumberFormatException.
                    String lastChar = overheadCarrier.getCarrierId().substring(overheadCarrier.getCarrierId().length() - 1);
                    boolean isEven = Integer.parseInt(lastChar, 16) % 2 == 0;
                    return isEven == (wildcard.equals(OverheadCarrierWildcard.CARRIER_WILDCARD_EVEN));
                case CARRIER_WILDCARD_DELETE:
                default:
                    return false;
            }
        }
    }

    public AbstractOverheadEntity getDefaultOutput() {
        return (AbstractOverheadEntity) getOutputEntity(getDefaultOutputPort());
    }

    public AbstractOverheadEntity getAccumulationOutput() {
        return (AbstractOverheadEntity) getOutputEntity(getAccumulationOutputPort());
    }

    // Looks at the last carrier queued at out's input port that is fed from this unit. The port is
    // blocked only if that carrier is standing within the default output's input-carrier distance
    // of this unit.
    private boolean isOccupied(AbstractOverheadEntity e) {
        OverheadCarrier carrier = e.getInputCarriers(e.getInputPort(this)).peekLast();
        if (carrier != null && !carrier.isMoving() && carrier.isInEntityRange(this, getDefaultOutput().getInputCarrierDistance())) {
            return true;
        }
        return false;
    }

    // Picks port 1 when the default is 0, and port 0 for any other default. With three outputs and
    // a default of 2, the result is port 0.
    public AbstractOverheadEntity getNonDefaultOutput() {
        if (defaultOutputPort == 0) {
            return (AbstractOverheadEntity) outputs.get(1);
        } else {
            return (AbstractOverheadEntity) outputs.get(0);
        }
    }

    @Override
    public void onRceTelegram(RceTelegramNORM telegram) {
        if (telegram instanceof RceMessageT0CatchExitCommand) {
            if (core.isInfoLog()) { core.logInfo(this, "received T0 catch command: " +  telegram); }
            RceMessageT0CatchExitCommand t0 = (RceMessageT0CatchExitCommand) telegram;
            addCatchCommand(CarrierData.of(String.valueOf(t0.getCarrierId())), false);
        } else if ((Object) telegram instanceof RceMessageT1CatchDeleteCommand) {
            if (core.isInfoLog()) { core.logInfo(this, "received T1 catch delete command: " +  telegram); }
            RceMessageT1CatchDeleteCommand t1 = (RceMessageT1CatchDeleteCommand) (Object) telegram;
            removeCatchCommand(String.valueOf(t1.getCarrierId()));
        } else if (telegram instanceof RceMessageC0CatchExitCommand) {
            if (core.isInfoLog()) { core.logInfo(this, "received C0 catch command: " +  telegram); }
            RceMessageC0CatchExitCommand c0 = (RceMessageC0CatchExitCommand) telegram;
            addCatchCommand(CarrierData.of(c0.getCarrierId(), c0.getThicknessCategory()), c0.isReservationOnly());
        } else if (telegram instanceof RceMessageC1CatchDeleteCommand) {
            if (core.isInfoLog()) { core.logInfo(this, "received C1 catch delete command: " +  telegram); }
            RceMessageC1CatchDeleteCommand c1 = (RceMessageC1CatchDeleteCommand) telegram;
            removeCatchCommand(c1.getCarrierId());
        } else if ((Object) telegram instanceof RceMessageC2CatchReservationRelease) {
            if (core.isInfoLog()) { core.logInfo(this, "received C2 catch reservation release command: " +  telegram); }
            RceMessageC2CatchReservationRelease c2 = (RceMessageC2CatchReservationRelease) (Object) telegram;
            releaseReservedCatchCommand(c2.getCarrierId());
        } else if(telegram instanceof RceMessageCWSetWildcardMessage) {
            if (core.isInfoLog()) { core.logInfo(this, "received CW set wildcard request: " +  telegram); }
            RceMessageCWSetWildcardMessage cw = (RceMessageCWSetWildcardMessage) telegram;
            handleSetWildcard(cw.getFlags());
        } else {
            super.onRceTelegram(telegram);
        }
    }

    // An unknown ID is logged and ignored. REQUEST only reports the current wildcard without
    // changing it. Any other ID is set and then confirmed with a response.
    private void handleSetWildcard(int wildcardId) {
        OverheadCarrierWildcard wildcardToSet = OverheadCarrierWildcard.getEnum(wildcardId);
        if (wildcardToSet == null){
            core.logWarn(this,"Wildcard with id:" + wildcardId + "is unknown and will not be set.");
            return;
        }
        if( wildcardToSet.equals(OverheadCarrierWildcard.CARRIER_WILDCARD_REQUEST)){
            sendWildcardResponse();
            return;
        }
        wildcard = wildcardToSet;
        core.logInfo(this,"Wildcard " + wildcard + " with id:" + wildcardId + "has been set, sending response.");
        sendWildcardResponse();
    }

    private void sendWildcardResponse(){
        // The response always carries the wildcard currently in effect, not the requested ID.
        RceMessageCWSetWildcardMessage cw = RceMessageCWSetWildcardFactory.getResponse();
        cw.setFlags(wildcard.getWildcardId());
        sendTelegram(cw);
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);

        // The forced-exit icon is drawn only at or above the zoom level used for link details.
        if (viewport.getScale() >= core.getLinkDetailsScale() && isForcedExit()) {
            drawUnitIcon(g, getIcon(UnitIcon.ForcedExit));
        }
    }

    // Turns a reservation into a real catch. addCatchCommand with false clears the reservation
    // flag and the scanner's waiting entry, and since the command already exists, its data stays
    // as it was. An ID that is not reserved only produces a warning.
    public void releaseReservedCatchCommand(String carrierId) {
        if (carrierId != null) {
            if (reservationOnly.contains(carrierId)) {
                addCatchCommand(CarrierData.of(carrierId), false);
            } else {
                core.logWarn(this, "no reserved catch existing for carrier " + carrierId);
            }
        }
    }

    // A null ID is ignored. A reservation still stores a catch command, so hasOrder becomes true,
    // but nextOverheadEntity checks the reservation first. putIfAbsent keeps the first
    // CarrierData, so a later command with a different thickness does not replace it.
    public void addCatchCommand(CarrierData carrierData, boolean reservation) {
        if (carrierData.getCarrierId() != null) {
            if (reservation) {
                reservationOnly.add(carrierData.getCarrierId());
                if (core.isDebugLog()) {
                    core.logDebug(this, "reservation only flag for carrier " +  carrierData.getCarrierId());
                }
            } else if (reservationOnly.remove(carrierData.getCarrierId())) {
                if (scannerWrapper != null) {
                    scannerWrapper.removeWaitingOf(carrierData.getCarrierId());
                }
                if (core.isDebugLog()) {
                    core.logDebug(this, "reservation only flag removed for carrier " +  carrierData.getCarrierId());
                }

            }
            if (catchCommands.putIfAbsent(carrierData.getCarrierId(), carrierData) == null) {
                if (core.isDebugLog()) {
                    core.logDebug(this, "added catch command for carrier " +  carrierData.getCarrierId());
                }
            } else {
                if (core.isDebugLog()) {
                    core.logDebug(this, "catch command for carrier " + carrierData.getCarrierId() + " is already in the list");
                }
            }
        }
    }

    // Clears all three places a carrier can be recorded: the reservation set, the scanner's
    // waiting list and the catch command map.
    public void removeCatchCommand(String carrierId) {
        if (carrierId != null) {
            reservationOnly.remove(carrierId);
            if (scannerWrapper != null) {
                scannerWrapper.removeWaitingOf(carrierId);
            }
            if (catchCommands.remove(carrierId) != null) {
                if (core.isDebugLog()) {
                    core.logDebug(this, "removed catch command for carrier " +  carrierId);
                }
            } else {
                if (core.isDebugLog()) {
                    core.logDebug(this, "catch command for carrier " + carrierId + " was not in the list");
                }
            }
        }
    }

    @Override
    public boolean hasOrder(OverheadCarrier carrier) {
        // No-read carriers are looked up by their no-read ID, because that is the ID that can be
        // sent in telegrams for them.
        String carrierId = carrier.isNoRead() ? carrier.getNoReadId() : carrier.getCarrierId();
        if (catchCommands.containsKey(carrierId)) {
            return true;
        } else {
            // An orderNumber of 0 or below disables matching by order number.
            return carrier.getOrderNumber() == orderNumber && orderNumber > 0;
        }
    }

    @Override
    protected boolean isAccumulationOutput(final int port) {
        return port == getAccumulationOutputPort();
    }


    @Override
    public void onVisited(OverheadEntityVisitor visitor) {
        visitor.visit(this);
    }

    public boolean isReservationOnly(OverheadCarrier carrier) {
        // Looks up the plain carrier ID even for no-read carriers, unlike hasOrder.
        return reservationOnly.contains(carrier.getCarrierId());
    }

    @Override
    public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next, AbstractOverheadEntity from) {
        if (carrier.isUntracked()) {
            return;
        }
        handleCarrierExitEvent(carrier, next);

        if (hasLeftScopeOfCarrierControlReader(carrier,next)) {
            carrier.resetControlReaderData();
        }
        // The command is removed after a delay rather than at once. The topic suffix lets
        // onTopicTimeout match the timeout to this carrier.
        commandsToRemoveCarriers.add(carrier);
        startTopicTimeOut(1000L, TOPIC_REMOVE_COMMAND + carrier.getCarrierId());
        if (core.isInfoLog()) {
            core.logInfo(this, "Carrer:" + carrier.getCarrierId() + " passed " + getId() + ".");
        }
        // Records the port actually taken, so untracked carriers that follow use the same path.
        lastUsedOutput = getOutputPort(next);
    }

    // Called when the removal timeout fires. It moves the commanded thickness category onto the
    // carrier and clears any reservation and waiting entry for it.
    public void removeCommand(OverheadCarrier carrier) {
        CarrierData carrierData = catchCommands.remove(carrier.getCarrierId());
        if (carrierData != null) {
            carrier.setThicknessCategory(carrierData.getThicknessCategory());
        }
        reservationOnly.remove(carrier.getCarrierId());
        if (scannerWrapper != null) {
            scannerWrapper.removeWaitingOf(carrier.getCarrierId());
        }
    }

    // Without suppression: in forced-exit mode, a confirmation is sent only if enabled. A carrier
    // leaving through a non-default port is confirmed. On the default port, a tracking error
    // produces a lost event; otherwise, a carrier that should have diverted produces a failed
    // event.
    public void handleCarrierExitEvent(OverheadCarrier carrier, AbstractOverheadEntity next) {
        if (suppressExitConfirmation) {
            // do not send any confirmation message
        } else if (isForcedExit()) {
            if (enableConfirmationForcedExit) {
                sendExitConfirmEvent(carrier, next);
                carrier.setTrackingError(false);
                if (core.isInfoLog()) {
                    core.logInfo(this, "force confirm exit of carrier " + carrier.getCarrierId());
                }
            }
        } else {
            int port = getOutputPort(next);
            if (port != defaultOutputPort) {
                if (core.isInfoLog()) {
                    core.logInfo(this, "confirm successful exit of carrier " + carrier.getCarrierId() + " towards " + next.getId());
                }
                sendExitConfirmEvent(carrier, next);
            } else if (carrier.isTrackingError()){
                if (core.isInfoLog()) {
                    core.logInfo(this, "confirm failed exit of carrier " + carrier.getCarrierId());
                }
                sendCarrierLostEvent(carrier);
                carrier.setTrackingError(false);
            } else if (mustExit(carrier)) {
                if (core.isInfoLog()) {
                    core.logInfo(this, "confirm failed exit of carrier " + carrier.getCarrierId());
                }
                if (errorReason == null) {
                    core.logWarn(this, "No error reason has been set c4 has not been send.");
                }
                sendExitFailedEvent(carrier, next, errorReason);
            }
        }
    }

    public boolean hasLeftScopeOfCarrierControlReader(OverheadCarrier carrier, AbstractOverheadEntity next) {
        // Passing into another outgoing module keeps the reader data, so that module can still act
        // on it.
        return !(next instanceof OverheadCarrierOutgoingModule);
    }

    public void sendExitConfirmEvent(OverheadCarrier carrier, AbstractOverheadEntity next) {
        // The interface is chosen in order: the extended barcode C0, then catch-interface M0 when
        // the scanner supports it, then the sorter-style Y0 using orderNumber and the MFS key.
        if (isExtendedBarcodeInterface()) {
            RceMessageC0CatchExitConfirmEvent c0 = new RceMessageC0CatchExitConfirmEvent();
            if (carrier.isNoRead()) {
                c0.setCarrierId(carrier.getNoReadId());
                // For no-read carriers whose no-read type says so, the TU type is mapped to its
                // no-read counterpart before it is sent.
                if (carrier.getNoReadType().isNoReadType()) {
                    c0.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
                } else {
                    c0.setTuType(carrier.getTuType().getValue());
                }
            } else {
                c0.setTuType(carrier.getTuType().getValue());
                c0.setCarrierId(carrier.getCarrierId());
            }
            sendTelegram(c0);
        } else if (scannerWrapper != null && scannerWrapper.isCatchInterface()) {
            RceMessageMCatchExitEvent m0 = new RceMessageM0CatchExitEvent();
            m0.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
            sendTelegram(m0);
        } else {
            RceMessageYSorterExitEvent y0 = new RceMessageY0SorterExitEvent();
            y0.setOrdnum(orderNumber);
            y0.setMfsKey(carrier.getMfsKey());
            sendTelegram(y0);
        }
    }

    public void sendCarrierLostEvent(OverheadCarrier carrier){
        // A lost event always reports the real carrier ID and TU type, even for no-read carriers.
        RceMessageCfCarrierLostEvent cf = new RceMessageCfCarrierLostEvent();
        cf.setCarrierId(carrier.getCarrierId());
        cf.setTuType(carrier.getTuType().getValue());
        sendTelegram(cf);
    }

    // Uses the same three-interface choice as sendExitConfirmEvent. The C4 error code falls back
    // to 0 when no reason is set.
    public void sendExitFailedEvent(OverheadCarrier carrier, AbstractOverheadEntity next, OverheadCatchFailedReason reason) {
        if (isExtendedBarcodeInterface()) {
            RceMessageC4CatchExitFailedEvent c4 = new RceMessageC4CatchExitFailedEvent();
            if (carrier.isNoRead()) {
                c4.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
                c4.setCarrierId(carrier.getNoReadId());
            } else {
                c4.setTuType(carrier.getTuType().getValue());
                c4.setCarrierId(carrier.getCarrierId());
            }
            if (reason != null ){
                c4.setErrorCode(reason.getReasonId());
            } else {
                c4.setErrorCode(0);
            }
            sendTelegram(c4);
        } else if (scannerWrapper != null && scannerWrapper.isCatchInterface()) {
            RceMessageMCatchExitEvent m4 = new RceMessageM4CatchFailedEvent();
            m4.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
            sendTelegram(m4);
        } else {
            RceMessageYSorterExitEvent yf = new RceMessageYfExitFailedEvent();
            yf.setOrdnum(orderNumber);
            yf.setMfsKey(carrier.getMfsKey());
            sendTelegram(yf);
        }
    }

    // A normal unit uses the parent's report. A NOK unit reports EMPTY or OCCUPIED for its
    // accumulation output on unit 1, or FULL on unit 2 when that output is occupied and the full
    // state is set.
    @Override
    public void sendFullStateEvent() {
        if (!isNok()) {
            super.sendFullStateEvent();
        } else {
            RceMessageS6FullStateInfo.State nokState = getOutputCarriers(getAccumulationOutputPort()).isEmpty() ?
                    RceMessageS6FullStateInfo.State.EMPTY :
                    RceMessageS6FullStateInfo.State.OCCUPIED;
            if (nokState == RceMessageS6FullStateInfo.State.OCCUPIED && getFullStateValue() == RceMessageS6FullStateInfo.State.FULL) {
                sendFullStateEvent(2, RceMessageS6FullStateInfo.State.FULL);
            } else {
                sendFullStateEvent(1, nokState);
            }
        }
    }

    public Set<CarrierData> getCatchCommands() {
        // Returns a snapshot, so callers cannot change the live map through it.
        return new HashSet<>(catchCommands.values());
    }

    // Clears only one of the two collections and leaves the scanner's waiting list as it is,
    // unlike the one-argument overload.
    public void removeCatchCommand(String carrierId, boolean removeInReservation) {
        if (removeInReservation) {
            reservationOnly.remove(carrierId);
        } else {
            catchCommands.remove(carrierId);
        }
    }

    public void clearCatchCommands() {
        // Copies the keys first, because removeCatchCommand modifies the map during the loop.
        Set<String> catchCommandsToRemove = new HashSet<>(catchCommands.keySet());
        for (String command: catchCommandsToRemove) {
            removeCatchCommand(command);
        }

    }

    public Set<String> getReservationOnly() {
        // Returns the live set, so changes made by the caller affect routing directly.
        return reservationOnly;
    }

    public String getInitialWildcard() {
        return initialWildcard;
    }

    public void setCatchFailedReason(OverheadCatchFailedReason reason) {
        // The error flag stays set while a system error exists, even after the reason is cleared.
        // canDivert refuses diverts while the flag is set.
        setError(reason != null || systemError != null);
        errorReason = reason;
    }

    @Override
    public int getDefaultOutputPort() {
        return defaultOutputPort;
    }

    public void setDefaultOutputPort(int defaultOutputPort) {
        this.defaultOutputPort = defaultOutputPort;
    }

    @Override
    public int getAccumulationOutputPort() {
        return accumulationOutputPort;
    }

    public void setAccumulationOutputPort(int accumulationOutputPort) {
        this.accumulationOutputPort = accumulationOutputPort;
    }

    public int getCyclicExit() {
        return cyclicExit;
    }

    public void setCyclicExit(int cyclicExit) {
        // Also reloads the running counter, so a new interval takes effect from the next carrier.
        this.cyclicExit = cyclicExit;
        this.cyclicExitCounter = cyclicExit;
    }

    public boolean getStopWhenCannotDivert() {
        return stopWhenCannotDivert;
    }

    public void setStopWhenCannotDivert(boolean stopWhenCannotDivert) {
        this.stopWhenCannotDivert = stopWhenCannotDivert;
    }

    public int getLastUsedOutput() {
        return lastUsedOutput;
    }

    public AbstractOverheadEntity getLastUsedOutputEntity() {
        // Returns null when the index is out of range, including -1, or when the output is not an
        // overhead entity. nextOverheadEntity then holds the untracked carrier.
        if(lastUsedOutput >= 0 && lastUsedOutput < outputs.size()) {
            Entity lastUsedEntity = outputs.get(lastUsedOutput);
            if (!(lastUsedEntity instanceof AbstractOverheadEntity)) {
                return null;
            } else {
                return (AbstractOverheadEntity) lastUsedEntity;
            }
        } else {
            return null;
        }
    }

    @Override
    public void setOverheadTrackingErrorRobot(OverheadTrackingErrorRobot robot) {
        this.trackingErrorRobot = robot;
    }

    @Override
    public double getTrackingErrorErrorProbability() {
        return trackingErrorProbability;
    }

    @Override
    public void setOverheadLaneFullErrorRobot(OverheadLaneFullErrorRobot robot) {
        this.laneFullErrorRobot = robot;
    }

    @Override
    public double getLaneFullErrorProbability() {
        return laneFullErrorProbability;
    }

    public void setLaneFullErrorProbability(double laneFullErrorProbability) {
        this.laneFullErrorProbability = laneFullErrorProbability;
    }

    public boolean shallCarrierHaveTrackingError(OverheadCarrier carrier) {
        // Without a configured robot, no tracking error is generated, whatever the probability.
        if (trackingErrorRobot != null) {
            return trackingErrorRobot.needToGenerateError(this, carrier);
        } else {
            return false;
        }
    }

    public boolean shallCarrierHaveLaneFullError(OverheadCarrier carrier) {
        // Without a configured robot, no lane-full error is generated, whatever the probability.
        if (laneFullErrorRobot != null) {
            return laneFullErrorRobot.needToGenerateError(this, carrier);
        } else {
            return false;
        }
    }
}
