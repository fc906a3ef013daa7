/*
 * Simulates a passive buffer switch on an overhead conveyor that merges carriers from a buffer
 * input and a second, balance input onto its output, alternating between the two sides in turns
 * counted against a fixed clock. nextOverheadEntity is asked for each carrier and either returns
 * the next entity or returns null to hold the carrier; onCarrierPassed then settles the buffer
 * balance and reports the carrier with a C0 or CF telegram. RCE telegrams switch the station on or
 * off and between auto and auto-in modes, and CC commands add to the balance. onReset must run
 * before routing, because it creates the passing set, resolves the linked active switch and
 * derives the balance port.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.dialogs.translog.OverheadPassiveDynamicBufferRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadConfirmationErrorGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageCCBufferBalancingCommand;
import com.obtedor.ocs.telegram.RceMessageCfCarrierLostEvent;
import com.obtedor.ocs.telegram.RceMessageSwSetStationAutomaticCommand;
import com.obtedor.ocs.telegram.RceMessageSxStationOnEvent;
import com.obtedor.ocs.telegram.RceMessageSyStationOffEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.JFrame;

@JsonIgnoreProperties({ "accumulationOutputPort", "defaultOutputPort" })
public class OverheadPassiveDynamicBufferSwitch extends AbstractOverheadReader implements OverheadConfirmationErrorGenerator {
    private static final long  serialVersionUID     = 1L;

    // Both counters are compared with <= against this clock. Ten new carriers from the non-buffer
    // side pass (counts 1 to 10), and the eleventh raises outputCount to 11 and is held, which
    // hands the turn to the buffer side.
    private static final int ALTERNATING_CLOCK = 10; // always alternating the moving unless the carrier count is lower as this clock

    @PropertyTooltip("The input link representing the dynamic buffer rail/conveyor must be configured here. ")
    protected int bufferInputPort;
    @PropertyTooltip("The unit Number of the associated active dynamic buffer switch,<br> if set this entity will follow the state of the active dynamic buffer switch <br>and additional scan events will be sent when leaving the active switch in buffer direction by passive dynamic buffer switch unit.")
    protected int activeSwitchUnitNumber;
    @PropertyTooltip("Enables all additional C3 messages send by this unit and CDO.")
    protected boolean enableAdditionalCarrierScanEvents;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Probability that the carrier will become untracked carrier when passing the entity")
    protected double untrackedProbability = 0;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Probability that the carrier will cause confirmation error when passing the entity. <br>A confirmation error is generated when loading unit was not detected by the confirmation sensor after a separation. <br>In this case a cf message will be sent instead of c1 message. The call command will be consumed")
    protected double confirmationErrorProbability = 0;

    // Raised by CC commands and lowered by each carrier passing from the non-buffer input, never
    // below zero on that path; while positive it lets non-buffer carriers pass even when autoMode
    // is off.
    @RuntimeState
    protected transient int bufferBalance;
    // Carriers already counted toward inputCount or outputCount, so repeated routing queries for
    // the same held carrier do not count it twice; an entry is dropped only when the carrier
    // passes.
    @RuntimeState
    private transient Set<OverheadCarrier> passingCarriers;
    private transient OverheadActiveDynamicBufferSwitch activeDynamicSwitch;
    @RuntimeState
    private transient boolean autoMode;
    @RuntimeState
    private transient boolean stationOff;
    @RuntimeState
    private transient boolean bufferInputDisabled;
    @RuntimeState
    private transient boolean autoInMode;
    @RuntimeState
    private transient boolean testModeEnabled;

    @RuntimeState
    private transient int inputCount;
    @RuntimeState
    private transient int outputCount;

    // The non-buffer input, derived in onReset as the other of ports 0 and 1.
    @RuntimeState
    private transient int balanceInputPort;
    // Last carrier that got a scan event, so repeated queries for the same carrier do not send it
    // again.
    @RuntimeState
    private transient OverheadCarrier scannedCarrier;

    // Assigned from outside and cleared in onReset; while null, no carrier causes a confirmation
    // error.
    private transient OverheadConfirmationErrorRobot confirmationErrorRobot;

    public OverheadPassiveDynamicBufferSwitch() {
        super(OverheadUnitType.CDI);

        // default size for all segments having the same size
        sizex = 1.0;
        sizey = 0.5;
        sizez = 0.5;

        bufferInputDisabled = false;
        enableAdditionalCarrierScanEvents = false;
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // Both probabilities are registered with bounds 0.0 and 1.0, the other fields go into the
        // Buffer group.
        setIntegerProperty("bufferInputPort", bufferInputPort, "Buffer");
        setIntegerProperty("activeSwitchUnitNumber", activeSwitchUnitNumber, "Buffer");
        setBooleanProperty("enableAdditionalCarrierScanEvents", enableAdditionalCarrierScanEvents, "Buffer");

        setDoubleProperty("untrackedProbability", untrackedProbability, 0.0, 1.0, "Error Handling");
        setDoubleProperty("confirmationErrorProbability", confirmationErrorProbability, 0.0, 1.0, "Error Handling");

    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();

        bufferInputPort = getIntegerProperty("bufferInputPort");
        activeSwitchUnitNumber = getIntegerProperty("activeSwitchUnitNumber");
        enableAdditionalCarrierScanEvents = getBooleanProperty("enableAdditionalCarrierScanEvents");

        untrackedProbability = getDoubleProperty("untrackedProbability");
        confirmationErrorProbability = getDoubleProperty("confirmationErrorProbability");
    }

    @Override
    public void onReset() {
        super.onReset();

        bufferBalance = 0;
        scannedCarrier = null;
        passingCarriers = new HashSet<>();
        // With no matching active switch the station starts off, so nothing passes until a
        // station-on telegram arrives.
        activeDynamicSwitch = getActiveDynamicSwitchByUnitNumber(activeSwitchUnitNumber);
        autoMode = true;
        autoInMode = false;
        testModeEnabled = false;
        bufferInputDisabled = false;
        if (activeDynamicSwitch != null) {
            stationOff = activeDynamicSwitch.isAutoInterrupt();
        } else {
            stationOff = true;
        }

        inputCount = 0;
        outputCount = 0;

        // For example, bufferInputPort 0 gives balance port 1, and any other value gives 0.
        balanceInputPort = bufferInputPort == 0 ? 1 : 0;
        confirmationErrorRobot = null;
    }

    private OverheadActiveDynamicBufferSwitch getActiveDynamicSwitchByUnitNumber(int bufferSwitchUnitNumber) {
        List<OverheadActiveDynamicBufferSwitch> activeSwitches = core.getEntitiesByClass(OverheadActiveDynamicBufferSwitch.class);
        for (OverheadActiveDynamicBufferSwitch activeSwitch : activeSwitches) {
            // A match needs both the unit number and the same RCE number as this entity; the first
            // match wins.
            if (activeSwitch.getUnitNumber() == bufferSwitchUnitNumber && activeSwitch.getRceNumber() == rceNumber) {
                return activeSwitch;
            }
        }
        return null;
    }

    boolean isBufferInput(AbstractOverheadEntity input) {
        return getInputs().get(bufferInputPort).equals(input);
    }

    @Override
    public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
        // Scan events are sent once per carrier and only for carriers arriving from the non-buffer
        // input.
        if (scannedCarrier == null || !scannedCarrier.equals(carrier)) {
            if (!isBufferInput(input)) {
                sendScanEvent(carrier);
                scannedCarrier = carrier;
            }
        }

        // Non-buffer side: passes while there is no error, the station is on, this side's turn is
        // not used up, and either balance remains or auto mode is on.
        if (!error && !stationOff && outputCount <= ALTERNATING_CLOCK && (bufferBalance > 0 || autoMode) && !isBufferInput(input)) {
            if (!passingCarriers.contains(carrier)) {
                outputCount++;
                passingCarriers.add(carrier);
            }

            // The increment above can have pushed the count past the clock, in which case this
            // carrier is held.
            if (outputCount <= ALTERNATING_CLOCK) {
                return super.nextOverheadEntity(carrier, input);
            }
        } else if (!bufferInputDisabled && !error && !stationOff && isBufferInput(input) && isAllowedIngoing(carrier)) {
            if (!passingCarriers.contains(carrier)) {
                passingCarriers.add(carrier);
                inputCount++;
            }

            // A buffer carrier passes during its own turn, in test or auto-in mode, or at any time
            // when no carrier is waiting at the balance input.
            if ((inputCount <= ALTERNATING_CLOCK && outputCount > ALTERNATING_CLOCK) || testModeEnabled || autoInMode || !isBalanceInputOccupied()) {
                return super.nextOverheadEntity(carrier, input);
            }
        }

        // Counters restart once the buffer side has used its turn, when no carrier waits at the
        // buffer input, or in test or auto-in mode; for example, the eleventh buffer carrier sets
        // inputCount to 11 and both counts drop back to 0.
        if (inputCount > ALTERNATING_CLOCK || !isBufferInputOccupied() || testModeEnabled || autoInMode) {
            inputCount = 0;
            outputCount = 0;
        }

        // Null tells the caller to hold the carrier here.
        return null;
    }

    // Permission is granted once, when the carrier is within its stop distance (or in auto-in mode
    // at any distance) and the station is on and error-free; it then stays set until
    // onCarrierPassed clears it.
    public boolean isAllowedIngoing(OverheadCarrier carrier) {
        if (!carrier.isIngoingAllowed()) {
            double stopPos = getInputStopDistance(carrier);
            if (carrier.distanceTo(this) > stopPos && !autoInMode) {
                return false;
            }

            if (error || stationOff) {
                return false;
            }

            carrier.setIngoingAllowed(true);
        }

        return true;
    }

    @Override
    public void onRceTelegram(RceTelegramNORM telegram) {
        // A CC command only adjusts the balance, leaving all modes untouched.
        if ((Object) telegram instanceof RceMessageCCBufferBalancingCommand) {
            RceMessageCCBufferBalancingCommand cc = (RceMessageCCBufferBalancingCommand) (Object) telegram;
            handleBufferBalancing(cc);
        } else if (telegram instanceof RceMessageSxStationOnEvent) {
            // Station on selects auto mode, which also clears auto-in mode through setAutoMode.
            setStationOff(false);
            setAutoMode(true);
            returnFromTestMode();
        } else if (telegram instanceof RceMessageSyStationOffEvent) {
            // Station off blocks both sides in nextOverheadEntity and isAllowedIngoing.
            setStationOff(true);
            setAutoInMode(false);
            returnFromTestMode();
        } else if (telegram instanceof RceMessageSwSetStationAutomaticCommand) {
            // Auto-in mode clears autoMode, so the non-buffer side then passes only while the
            // balance is positive.
            setStationOff(false);
            setAutoMode(false);
            setBufferInputDisabled(false);
            setAutoInMode(true);
            returnFromTestMode();
        } else {
            super.onRceTelegram(telegram);
        }
    }

    private void returnFromTestMode() {
        setBufferInputDisabled(false);
        enableTestMode(false);
    }

    private void handleBufferBalancing(RceMessageCCBufferBalancingCommand cc) {
        // Commands add up; for example 3 and then 2 give a balance of 5.
        bufferBalance += cc.getNumberOfCarriers();
    }

    private void sendCarrierInEvent(OverheadCarrier carrier) {
        // Called before the no-read id is read below.
        carrier.resetNoReadId();

        RceMessageC0CatchExitConfirmEvent c0 = new RceMessageC0CatchExitConfirmEvent();
        // A no-read on this entity or on the carrier reports the no-read type and id instead of
        // the real ones.
        if (noRead || carrier.isNoRead()) {
            c0.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
            c0.setCarrierId(carrier.getNoReadId());
        } else {
            c0.setCarrierId(carrier.getCarrierId());
            c0.setTuType(carrier.getTuType().getValue());
        }

        sendTelegram(c0);
    }

    public void sendScanEvent(OverheadCarrier carrier) {
        carrier.resetNoReadId();
        // The no-read id is reset even when no C3 event is sent.
        if (enableAdditionalCarrierScanEvents) {
            sendTelegram(generateC3CatchScanEvent(carrier));
        }
    }

    @Override
    public Object clone() {
        try {
            // A failed clone is logged and yields null rather than throwing.
            return (OverheadPassiveDynamicBufferSwitch) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next, AbstractOverheadEntity from) {
        // carriers coming from the buffer input neither reduce the balance nor trigger a scan event
        if (!from.equals(getInputEntity(bufferInputPort))) {
            // The balance stops at zero, so carriers passing with no balance left leave it
            // unchanged.
            if (bufferBalance > 0) {
                bufferBalance--;
            }

            if (activeDynamicSwitch != null) {
                // Untracked carriers get no extra scan event from the active switch.
                if (enableAdditionalCarrierScanEvents && !carrier.isUntracked()) {
                    activeDynamicSwitch.sendScanEvent(carrier);
                }
            }
        }

        // Removing the carrier lets a later visit by the same carrier be counted again.
        passingCarriers.remove(carrier);

        // A confirmation error replaces the C0 event with a CF event for the same carrier.
        if (shallCarrierCauseConfirmationError(carrier)) {
            // Send CF message
            if (carrier.isNoRead()) {
                sendCfMessage(carrier.getNoReadId(), OverheadCarrierType.CARRIER_NOREAD.getValue());
            } else {
                sendCfMessage(carrier.getCarrierId(), OverheadCarrierType.CARRIER.getValue());
            }
        } else {
            sendCarrierInEvent(carrier);
        }

        // Clearing the flag makes isAllowedIngoing check the stop distance and station state again
        // on the carrier's next approach.
        carrier.setIngoingAllowed(false);
    }

    void sendCfMessage(@Nullable String carrierId, int tuType) {
        // Without an id no CF telegram is sent at all.
        if (carrierId == null || carrierId.isEmpty()) {
            return;
        }

        RceMessageCfCarrierLostEvent cf = new RceMessageCfCarrierLostEvent();
        cf.setCarrierId(carrierId);
        cf.setTuType(tuType);
        cf.setLocation(0);
        sendTelegram(cf);
    }

    // True when any carrier leaving the upstream entity toward this one is within max(sizex,
    // sizey) of it, which is 1.0 with the default size.
    private boolean isBufferInputOccupied() {
        AbstractOverheadEntity in = (AbstractOverheadEntity) getInputEntity(bufferInputPort);
        for (OverheadCarrier carrier : in.getOutputCarriers(in.getOutputPort(this))) {
            if (carrier.isInEntityRange(this, Math.max(this.sizex, this.sizey))) {
                return true;
            }
        }

        return false;
    }

    // Same test as isBufferInputOccupied, applied to the balance input.
    private boolean isBalanceInputOccupied() {
        AbstractOverheadEntity in = (AbstractOverheadEntity) getInputEntity(balanceInputPort);
        for (OverheadCarrier carrier : in.getOutputCarriers(in.getOutputPort(this))) {
            if (carrier.isInEntityRange(this, Math.max(this.sizex, this.sizey))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        super.onDraw(g, viewport);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadPassiveDynamicBufferRuntimeDialog(parent);
    }

    @Override
    public boolean hasRecoveryMode() {
        return true;
    }

    public int getBufferBalance() {
        return bufferBalance;
    }

    public void setBufferBalance(int bufferBalance) {
        this.bufferBalance = bufferBalance;
    }

    public void setBufferInputPort(int port) {
        this.bufferInputPort = port;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        // Auto mode and auto-in mode exclude each other, since turning one on clears the other.
        if (autoMode) {
            autoInMode = false;
        }
    }

    @Override
    public Color getBackgroundColor() {
        // Checks run in priority order, so an error color hides every mode, and auto-in mode hides
        // test mode.
        if (isError()) {
            return core.getEntityErrorColor();
        } else if (isAutoInMode()) {
            return core.getEntityOccupiedColor1();
        } else if (isTestMode()) {
            return core.getEntityBusyColor();
        } else if (isStationOff() || noRead) {
            return core.getEntityInterruptColor();
        } else {
            return core.getEntityOccupiedColor2();
        }
    }

    @Override
    protected boolean isAccumulationOutput(final int port) {
        // Every output port is treated as an accumulation output.
        return true;
    }

    @Override
    public void onVisited(OverheadEntityVisitor visitor) {
        visitor.visit(this);
    }

    public boolean isTestMode() {
        return testModeEnabled;
    }

    public void enableTestMode(boolean enabled) {
        this.testModeEnabled = enabled;
    }

    private boolean isStationOff() {
        return stationOff;
    }

    public void setStationOff(boolean stationOff) {
        this.stationOff = stationOff;
    }

    public void setBufferInputDisabled(boolean disabled) {
        this.bufferInputDisabled = disabled;
    }

    public boolean isAutoInMode() {
        return autoInMode;
    }

    public void setAutoInMode(boolean autoInMode) {
        this.autoInMode = autoInMode;
        // Mirror of setAutoMode: turning auto-in on clears auto mode.
        if (autoInMode) {
            autoMode = false;
        }
    }

    public int getActiveSwitchUnitNumber() {
        return activeSwitchUnitNumber;
    }

    public void setActiveSwitchUnitNumber(int activeSwitchUnitNumber) {
        this.activeSwitchUnitNumber = activeSwitchUnitNumber;
    }

    @Override
    public double getUntrackedErrorProbability() {
        return untrackedProbability;
    }

    public void setUntrackedProbability(double newValue) {
        this.untrackedProbability = newValue;
    }

    @Override
    public void setOverheadConfirmationErrorRobot(OverheadConfirmationErrorRobot robot) {
        confirmationErrorRobot = robot;
    }

    @Override
    public double getConfirmationErrorProbability() {
        return confirmationErrorProbability;
    }

    public void setConfirmationErrorProbability(double confirmationErrorProbability) {
        this.confirmationErrorProbability = confirmationErrorProbability;
    }

    // With no robot set this always returns false, so the C0 path is taken; otherwise the robot
    // decides for each carrier.
    public boolean shallCarrierCauseConfirmationError(OverheadCarrier carrier) {
        if (confirmationErrorRobot != null) {
            return confirmationErrorRobot.needToGenerateError(this, carrier);
        }
        return false;
    }
}
