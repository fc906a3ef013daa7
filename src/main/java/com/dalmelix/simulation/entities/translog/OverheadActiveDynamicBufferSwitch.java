/*
 * Simulates an active diverter on an overhead rail that decides, for each arriving carrier,
 * whether to eject it through the non-default output or let it continue on the default (buffer)
 * output. Decision telegrams fill the carriersToEject and carriersToPassive maps, keyed by carrier
 * id. Station on/off/auto and test-mode telegrams set the mode. nextOverheadEntity scans a carrier
 * once and latches the eject decision, and onCarrierPassed clears the latch and starts a timeout
 * topic. When that topic expires, onTopicTimeout sends C1 (ejected), C0 (stayed in buffer) or CF
 * (confirmation error). The runtime maps are created only in onReset, so onReset must run before
 * carriers or telegrams are handled.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.translog.OverheadActiveDynamicBufferSwitchRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadConfirmationErrorGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageCAAutoIngoingMessageRequest;
import com.obtedor.ocs.telegram.RceMessageCTTestModeActivateEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeStateEvent;
import com.obtedor.ocs.telegram.RceMessageCdDecisionPointCommand;
import com.obtedor.ocs.telegram.RceMessageCfCarrierLostEvent;
import com.obtedor.ocs.telegram.RceMessageSwSetStationAutomaticCommand;
import com.obtedor.ocs.telegram.RceMessageSxStationOnEvent;
import com.obtedor.ocs.telegram.RceMessageSyStationOffEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;
import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Active Dynamic Buffer Switch
 */
@JsonIgnoreProperties({ "bufferOutputPort", "accumulationOutputPort" })
public class OverheadActiveDynamicBufferSwitch extends AbstractOverheadReader implements OverheadConfirmationErrorGenerator {

    private static final long serialVersionUID = 1L;

    // In RANDOM mode the counter is drawn from 0 to 9, and a carrier is forced to eject when the
    // counter, read before its decrement, is 0 or less. A draw of 3 therefore lets the fourth
    // scanned carrier eject.
    private static final int BOUND = 10;

    // Suffix appended to getId() to name the timeout started for an ejected carrier;
    // onTopicTimeout matches it with contains.
    private static final String TOPIC_QT_EJECT = "EJECT";

    // Suffix appended to getId() to name the timeout started for a carrier that stays on the
    // default output.
    private static final String TOPIC_QT_BUFFER = "BUFFER";

    // Property Buffer
    /**
     * This specifies the output which represents the default direction taken by circling carriers. Default is 0.
     */
    @PropertyTooltip("This specifies the output which represents the default direction taken by circling carriers. Default is 0.")
    protected int defaultOutputPort;

    /**
     * Set to true if the entity should not automatically be active when entering runtime mode. Set to false for the entity to
     * immediately begin its work.
     */
    @PropertyTooltip("Set to true if the entity should not automatically be active when entering runtime mode. Set to false for the entity to immediately begin its work.")
    protected boolean autoInterrupt;

    /**
     * The unit Number of the associated passive dynamic buffer switch,<br>
     * if set a passive switch will be controlled by the active switch and
     * additional scan events will be sent<br>
     * when leaving the active switch in buffer direction by passive dynamic buffer switch unit.
     */
    @PropertyTooltip("The unit Number of the associated passive dynamic buffer switch,<br> if set a passive switch will be controlled by the active switch and additional scan events will be sent<br> when leaving the active switch in buffer direction by passive dynamic buffer switch unit.")
    protected int passiveSwitchUnitNumber;

    /**
     * Disables all C3 messages send by this unit.
     */
    @PropertyTooltip("Disables all C3 messages send by this unit.")
    protected boolean disableCarrierScanEvent;

    /**
     * Timeout (in ms) time until an c1 will be sent when carrier gets ejected.
     */
    @PropertyTooltip("Timeout (in ms) time until an c1 will be sent when carrier gets ejected.")
    protected long qtEjectTimeout;

    /**
     * Timeout (in ms) time until an c0 will be sent when carrier enters the passive buffer side.
     */
    @PropertyTooltip("Timeout (in ms) time until an c0 will be sent when carrier enters the passive buffer side.")
    protected long qtBufferTimeout;

    //error generation property
    /**
     * Probability that the carrier will become untracked carrier when passing the entity
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Probability that the carrier will become untracked carrier when passing the entity")
    protected double untrackedProbability = 0.0;

    //error generation property
    /**
     * Probability that the carrier will cause confirmation error when passing the entity. <br>
     * A confirmation error is generated when loading unit was not detected by the confirmation sensor after a separation. <br>
     * In this case a cf message will be sent instead of c1 message. The call command will be consumed
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("Probability that the carrier will cause confirmation error when passing the entity. <br>A confirmation error is generated when loading unit was not detected by the confirmation sensor after a separation. <br>In this case a cf message will be sent instead of c1 message. The call command will be consumed")
    protected double confirmationErrorProbability = 0.0;

    // Runtime
    @RuntimeState
    private transient TreeMap<String, CarrierData> carriersToEject;

    // Ids from decision commands with destination 0. In P_AUTO mode, only carriers in this map, or
    // one released by nextCarrier, are given a next entity. An entry is removed once its carrier
    // passes.
    @RuntimeState
    private transient TreeMap<String, CarrierData> carriersToPassive;

    // When true, one carrier may pass in P_AUTO mode without a buffer decision; it is reset to
    // false after every pass.
    @RuntimeState
    private transient boolean nextCarrier;

    // While non-null, the scan block in nextOverheadEntity is skipped for any asking carrier. This
    // sends the C3 and draws the random/alternating decision once per approach, even though
    // nextOverheadEntity is called repeatedly.
    @RuntimeState
    private transient OverheadCarrier scannedCarrier;

    // Eject decision latched at scan time, which takes effect even when the carrier has no entry
    // in carriersToEject. It is cleared in onCarrierPassed.
    @RuntimeState
    private transient boolean scannedCarrierForceEject;

    // Resolved in onReset from passiveSwitchUnitNumber and this unit's RCE number; it stays null
    // when no match exists, and changeMode then only logs a warning.
    private transient OverheadPassiveDynamicBufferSwitch passiveDynamicSwitch;

    // Current operating mode. Station modes are P_ON, P_OFF and P_AUTO; the others are test modes
    // that change the ejection policy.
    @RuntimeState
    private transient OverheadDynamicBufferMode mode;

    // In ALTERNATING mode, true means the next scanned carrier is ejected; it flips on every
    // scanned carrier in that mode.
    @RuntimeState
    private transient boolean alternating;

    // Carriers still to be scanned in RANDOM mode before the next forced eject; it is redrawn
    // after each forced eject.
    @RuntimeState
    private transient int randomCounter;

    private transient Random random;

    // Mode saved when automatic ingoing is switched on, so it can be restored when it is switched
    // off. It starts as P_OFF.
    @RuntimeState
    private transient OverheadDynamicBufferMode previousMode;

    // Decides whether a passing carrier triggers a confirmation error. It is null after onReset
    // until the setter is called, and while null no confirmation errors are produced.
    private transient OverheadConfirmationErrorRobot confirmationErrorRobot;

    /**
     * Creates a new instance of {@code OverheadActiveDynamicBufferSwitch}.
     */
    public OverheadActiveDynamicBufferSwitch() {
        // Registers the unit type with the reader base class; mode starts as P_OFF until onReset
        // chooses it from autoInterrupt.
        super(OverheadUnitType.CDO);
        sizex = 1.0;
        sizey = 0.5;
        sizez = 0.5;
        defaultOutputPort = 0;
        autoInterrupt = true;
        disableCarrierScanEvent = false;
        mode = OverheadDynamicBufferMode.P_OFF;
        // Both confirmation delays default to 400 ms after the carrier passes.
        qtEjectTimeout = 400;
        qtBufferTimeout = 400;
    }

    @Override
    public boolean mayHaveFullSensor() {
        return true;
    }

    @Override
    public int getFullSensorOutputPort() {
        return getDefaultOutputPort();
    }

    // Publishes the fields as editable properties in the "Buffer" and "Error Handling" groups,
    // with both probabilities limited to 0.0 to 1.0. The key "disableCarrierScan" differs from the
    // field name and must match the key read in onPropertiesChanged.
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();
        setIntegerProperty("defaultOutputPort", defaultOutputPort, "Buffer");
        setBooleanProperty("autoInterrupt", autoInterrupt, "Buffer");
        setIntegerProperty("passiveSwitchUnitNumber", passiveSwitchUnitNumber, "Buffer");
        setBooleanProperty("disableCarrierScan", disableCarrierScanEvent, "Buffer");
        setLongProperty("qtBufferTimeout", qtBufferTimeout, "Buffer");
        setLongProperty("qtEjectTimeout", qtEjectTimeout, "Buffer");
        setDoubleProperty("untrackedProbability", untrackedProbability, 0.0, 1.0, "Error Handling");
        setDoubleProperty("confirmationErrorProbability", confirmationErrorProbability, 0.0, 1.0, "Error Handling");
    }

    // Reads back the same keys published by onAttributesChanged; a mismatched key would leave its
    // field out of sync with the editor.
    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        defaultOutputPort = getIntegerProperty("defaultOutputPort");
        autoInterrupt = getBooleanProperty("autoInterrupt");
        passiveSwitchUnitNumber = getIntegerProperty("passiveSwitchUnitNumber");
        disableCarrierScanEvent = getBooleanProperty("disableCarrierScan");
        qtBufferTimeout = getLongProperty("qtBufferTimeout");
        qtEjectTimeout = getLongProperty("qtEjectTimeout");
        untrackedProbability = getDoubleProperty("untrackedProbability");
        confirmationErrorProbability = getDoubleProperty("confirmationErrorProbability");
    }

    @Override
    public void onReset() {
        super.onReset();
        // autoInterrupt true keeps the switch off after reset, until a station-on, automatic or
        // test-mode telegram arrives. The mode is assigned directly here, so the passive switch is
        // not reconfigured by this step.
        if (autoInterrupt) {
            mode = OverheadDynamicBufferMode.P_OFF;
        } else {
            mode = OverheadDynamicBufferMode.P_ON;
        }
        carriersToEject = new TreeMap<String, CarrierData>();
        carriersToPassive = new TreeMap<String, CarrierData>();
        nextCarrier = false;
        scannedCarrier = null;
        scannedCarrierForceEject = false;
        // Must run after passiveSwitchUnitNumber and rceNumber are final for this run, because the
        // lookup is only done on reset.
        passiveDynamicSwitch = getPassiveDynamicSwitchByUnitNumber(passiveSwitchUnitNumber);
        alternating = true;
        random = new Random();
        // Fresh random generator per reset, and its first draw seeds the RANDOM mode countdown.
        randomCounter = random.nextInt(BOUND);
        previousMode = OverheadDynamicBufferMode.P_OFF;
        confirmationErrorRobot = null;
    }

    // Scans every passive dynamic buffer switch in the model and returns the first whose unit
    // number and RCE number both equal this unit's values, or null if none match.
    private OverheadPassiveDynamicBufferSwitch getPassiveDynamicSwitchByUnitNumber(int unitNumberPassive) {
        List<OverheadPassiveDynamicBufferSwitch> passiveSwitches = core.getEntitiesByClass(OverheadPassiveDynamicBufferSwitch.class);
        for (OverheadPassiveDynamicBufferSwitch passiveSwitch : passiveSwitches) {
            if (passiveSwitch.getUnitNumber() == unitNumberPassive && passiveSwitch.getRceNumber() == rceNumber) {
                return passiveSwitch;
            }
        }
        return null;
    }

    // Logs and returns null when the superclass clone throws, so callers must handle a null copy.
    @Override
    public Object clone() {
        try {
            return (OverheadActiveDynamicBufferSwitch) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    // Returns null, which makes the carrier wait, until isAllowedIngoing passes and the carrier is
    // within the input distance. The first call then sends C3 and latches an eject decision:
    // no-read, ALL_EJECT, the RANDOM countdown or the ALTERNATING toggle, checked in that order.
    @Override
    public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
        if (isAllowedIngoing(carrier) && carrier.isInEntityRange(this, getInputCarrierDistance())) {
            if (scannedCarrier == null) {
                sendScanEvent(carrier);
                scannedCarrier = carrier;
                if (noRead || carrier.isNoRead()) {
                    scannedCarrierForceEject = true;
                } else if (mode.equals(OverheadDynamicBufferMode.ALL_EJECT)) {
                    scannedCarrierForceEject = true;
                } else if (mode.equals(OverheadDynamicBufferMode.RANDOM) && randomCounter-- <= 0) {
                    scannedCarrierForceEject = true;
                    randomCounter = random.nextInt(BOUND);
                } else if (mode.equals(OverheadDynamicBufferMode.ALTERNATING)) {
                    if (alternating) {
                        scannedCarrierForceEject = true;
                        alternating = false;
                    } else {
                        alternating = true;
                    }
                }
            }
            // STOCK_TAKING ignores the eject list, but an eject latched at scan time still
            // applies.
            boolean allowEject = !mode.equals(OverheadDynamicBufferMode.STOCK_TAKING);
            if (scannedCarrierForceEject || (allowEject && carriersToEject.containsKey(carrier.carrierId))) {
                // An eject only leaves through the non-default port when one exists, the switch is
                // not in error and the mode is not P_OFF. Otherwise the base class chooses the
                // route.
                if (hasNonDefaultOutputPort() && !error && !mode.equals(OverheadDynamicBufferMode.P_OFF)) {
                    return (AbstractOverheadEntity) outputs.get(getNonDefaultOutputPort());
                }
                return super.nextOverheadEntity(carrier, input);
            } else if (!nextCarrier && mode.equals(OverheadDynamicBufferMode.P_AUTO) && !carriersToPassive.containsKey(carrier.getCarrierId())) {
                return null;
            }
            return super.nextOverheadEntity(carrier, input);
        }
        return null;
    }

    // Reads automaticIngoingRuntimeState after the base class has handled the request. Turning it
    // on saves the current mode and forces ALL_EJECT, and turning it off restores the saved mode
    // through changeMode.
    @Override
    public void onAutoIngoingRequest(RceMessageCAAutoIngoingMessageRequest.AutoIngoing autoIngoing) {
        super.onAutoIngoingRequest(autoIngoing);
        if (automaticIngoingRuntimeState) {
            previousMode = mode;
            changeMode(OverheadDynamicBufferMode.ALL_EJECT);
        } else {
            changeMode(previousMode);
        }
    }

    // Starts the eject timeout when the carrier left through any output other than the default
    // one, and the buffer timeout otherwise. No timeout, and so no C0/C1/CF, is started in error,
    // in P_OFF or for untracked carriers.
    @Override
    public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next, @SuppressWarnings("unused") AbstractOverheadEntity from) {
        if (!error && !mode.equals(OverheadDynamicBufferMode.P_OFF) && !carrier.isUntracked()) {
            if (next != outputs.get(getDefaultOutputPort())) {
                startTopicTimeOut(qtEjectTimeout, getId() + TOPIC_QT_EJECT, carrier);
            } else {
                startTopicTimeOut(qtBufferTimeout, getId() + TOPIC_QT_BUFFER, carrier);
            }
        }
        // Clearing the ingoing flag makes isAllowedIngoing check this carrier again on its next
        // approach. Clearing the scan latch lets the next carrier be scanned.
        carrier.setIngoingAllowed(false);
        nextCarrier = false;
        scannedCarrier = null;
        scannedCarrierForceEject = false;
        carriersToPassive.remove(carrier.getCarrierId());
    }

    /**
     * Send the c3 telegram.
     * 
     * @param carrier The passing carrier.
     */
    public void sendScanEvent(OverheadCarrier carrier) {
        // The no-read id is reset before the C3 is built, and this reset happens even when C3
        // sending is disabled.
        carrier.resetNoReadId();
        if (!disableCarrierScanEvent) {
            sendTelegram(generateC3CatchScanEvent(carrier));
        }
    }

    // A Cd command is handled in its own if-statement, so it also falls through to the base class.
    // Sx, Sy and Sw set the mode directly and are not passed on, and unlike test modes they do not
    // reconfigure the passive switch.
    @Override
    public void onRceTelegram(RceTelegramNORM telegram) {
        if (telegram instanceof RceMessageCdDecisionPointCommand) {
            RceMessageCdDecisionPointCommand cd = (RceMessageCdDecisionPointCommand) telegram;
            handleDecisionPointCommand(cd);
        }

        if (telegram instanceof RceMessageCTTestModeActivateEvent) {
            RceMessageCTTestModeActivateEvent ct = (RceMessageCTTestModeActivateEvent) telegram;
            handleModeActivate(ct.getTestMode());
        } else if (telegram instanceof RceMessageSxStationOnEvent) {
            mode = OverheadDynamicBufferMode.P_ON;
        } else if (telegram instanceof RceMessageSyStationOffEvent) {
            mode = OverheadDynamicBufferMode.P_OFF;
        } else if (telegram instanceof RceMessageSwSetStationAutomaticCommand) {
            mode = OverheadDynamicBufferMode.P_AUTO;
        } else {
            super.onRceTelegram(telegram);
        }
    }

    // Maps a test id to its mode through changeMode, and logs a warning for unknown ids while
    // keeping the current mode. The state event reports the mode as it stands after the change.
    private void handleModeActivate(int modeId) {
        if (modeId == OverheadDynamicBufferMode.ALTERNATING.getTestId()) {
            changeMode(OverheadDynamicBufferMode.ALTERNATING);
        } else if (modeId == OverheadDynamicBufferMode.ALL_EJECT.getTestId()) {
            changeMode(OverheadDynamicBufferMode.ALL_EJECT);
        } else if (modeId == OverheadDynamicBufferMode.RANDOM.getTestId()) {
            changeMode(OverheadDynamicBufferMode.RANDOM);
        } else if (modeId == OverheadDynamicBufferMode.STOCK_TAKING.getTestId()) {
            changeMode(OverheadDynamicBufferMode.STOCK_TAKING);
        } else if (modeId == OverheadDynamicBufferMode.P_AUTO.getTestId()) {
            changeMode(OverheadDynamicBufferMode.P_AUTO);
        } else if (modeId == OverheadDynamicBufferMode.P_OFF.getTestId()) {
            changeMode(OverheadDynamicBufferMode.P_OFF);
        } else if (modeId == OverheadDynamicBufferMode.P_ON.getTestId()) {
            changeMode(OverheadDynamicBufferMode.P_ON);
        } else {
            core.logWarn(this, "Test mode with id:" + modeId + " is unknown.");
        }
        if (OverheadDynamicBufferMode.isTestMode(modeId)) {
            sendTestModeStatusEvent();
        }
    }

    @Override
    public boolean hasRecoveryMode() {
        return true;
    }

    // Destination 1 queues an eject, 2 cancels a queued eject, and 0 marks the carrier for buffer
    // entry unless stock-taking is active. Other values are ignored. A repeated command for the
    // same id replaces the stored thickness category.
    private void handleDecisionPointCommand(RceMessageCdDecisionPointCommand cd) {
        // Eject this Carrier
        if (cd.getCarrierDest() == 1) {
            carriersToEject.put(cd.getCarrierId(), CarrierData.of(cd.getCarrierId(), cd.getThicknessCategory()));
        }
        // Outside the system not allowed Stay in track
        if (cd.getCarrierDest() == 2) {
            carriersToEject.remove(cd.getCarrierId());
        }
        // Stay in Buffer this carrier
        if (cd.getCarrierDest() == 0 && !mode.equals(OverheadDynamicBufferMode.STOCK_TAKING)) {
            carriersToPassive.put(cd.getCarrierId(), CarrierData.of(cd.getCarrierId(), cd.getThicknessCategory()));
        }
    }

    /**
     * Invoked when carrierData stays in the buffer
     * 
     * @param carrier the carrierData passing the switch
     */
    private void onStayInBuffer(OverheadCarrier carrier) {
        // Sends C0 with the no-read id and no-read type when either the station or the carrier is
        // in no-read, and with the real id and type otherwise.
        RceMessageC0CatchExitConfirmEvent c0 = new RceMessageC0CatchExitConfirmEvent();
        if (noRead || carrier.isNoRead()) {
            c0.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
            c0.setCarrierId(carrier.getNoReadId());
        } else {
            c0.setCarrierId(carrier.getCarrierId());
            c0.setTuType(carrier.getTuType().getValue());
        }
        sendTelegram(c0);
    }

    /**
     * Invoked when the carrier gets ejected from the buffer
     * 
     * @param carrier the carrierData passing the switch
     */
    private void onExitBuffer(OverheadCarrier carrier) {
        // Builds the C1 the same way as C0. It then drops the carrier's eject entry and copies its
        // thickness category onto the carrier, if an entry was queued.
        RceMessageC1CallEntryConfirmEvent c1 = new RceMessageC1CallEntryConfirmEvent();
        if (noRead || carrier.isNoRead()) {
            c1.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
            c1.setCarrierId(carrier.getNoReadId());
        } else {
            c1.setCarrierId(carrier.getCarrierId());
            c1.setTuType(carrier.getTuType().getValue());
        }
        sendTelegram(c1);
        CarrierData carrierData = carriersToEject.remove(carrier.getCarrierId());
        if (carrierData != null) {
            carrier.setThicknessCategory(carrierData.getThicknessCategory());
        }
    }

    // Sends CF with the carrier's real id and type and sets no location, unlike sendCfMessage.
    public void onReportCarrierLost(OverheadCarrier carrier) {
        RceMessageCfCarrierLostEvent cf = new RceMessageCfCarrierLostEvent();
        cf.setCarrierId(carrier.getCarrierId());
        cf.setTuType(carrier.getTuType().getValue());
        sendTelegram(cf);
    }

    /**
     * Checks, if the carrierData is allowed to merge into the rail, depending on the safety distance and the reserved position.
     * 
     * @param carrier the carrierData which wants to enter
     * @return true = the carrierData is allowed to enter, otherwise false
     */
    public boolean isAllowedIngoing(OverheadCarrier carrier) {
        // Once granted, permission is kept on the carrier until onCarrierPassed clears it. For
        // example, with inputCarrierDistance 2.0 and a stop distance of 0.5, entry is refused
        // while another queued carrier is under 2.5 from the switch or the last leaving carrier is
        // under 1.5 away.
        if (!carrier.isIngoingAllowed()) {
            double stopDistance = getInputStopDistance(carrier);
            if (carrier.distanceTo(this) > stopDistance) {
                return false; // too far away
            }
            if (error || mode.equals(OverheadDynamicBufferMode.P_OFF)) {
                return false;
            }
            if (!inputCarriers[0].isEmpty() && !inputCarriers[0].getFirst().equals(carrier) && (inputCarriers[0].getFirst().distanceTo(this) < inputCarrierDistance + stopDistance)) {
                return false; // carrier is on position, the carrierData would be pushed
            }
            if (!outputCarriers[0].isEmpty() && (distanceTo(outputCarriers[0].getLast()) < inputCarrierDistance - stopDistance)) {
                return false; // other carrier leaves the station, the carrierData would be pushed
            }
            carrier.setIngoingAllowed(true);
        }
        return true;
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadActiveDynamicBufferSwitchRuntimeDialog(parent);
    }

    // Replaces any queued entry with the same carrier id.
    public void addCarrierToEject(CarrierData carrierData) {
        carriersToEject.put(carrierData.getCarrierId(), carrierData);
    }

    /**
     * @return the nextCarrier
     */
    public boolean isNextCarrier() {
        return nextCarrier;
    }

    /**
     * @param nextCarrier the nextCarrier to set
     */
    public void setNextCarrier(boolean nextCarrier) {
        // Used to release a single carrier in P_AUTO mode; nextOverheadEntity reads it and
        // onCarrierPassed resets it.
        this.nextCarrier = nextCarrier;
    }

    // Checked in priority order: error, then off or no-read, then P_AUTO. P_OFF and P_AUTO are
    // already matched above, so P_ON gets the second occupied color and the test modes get the
    // busy color.
    @Override
    public Color getBackgroundColor() {
        if (isError()) {
            return core.getEntityErrorColor();
        } else if (isStationOff() || noRead) {
            return core.getEntityInterruptColor();
        } else if (mode.equals(OverheadDynamicBufferMode.P_AUTO)) {
            return core.getEntityOccupiedColor1();
        } else if (mode.equals(OverheadDynamicBufferMode.P_ON) || mode.equals(OverheadDynamicBufferMode.P_OFF) || mode.equals(OverheadDynamicBufferMode.P_AUTO)) {
            return core.getEntityOccupiedColor2();
        }
        return core.getEntityBusyColor();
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

    public boolean isStationOff() {
        return mode.equals(OverheadDynamicBufferMode.P_OFF);
    }

    // The mode changes even when no passive switch was found. Station modes leave the passive
    // switch out of test mode with buffer input enabled. Test modes put it in test mode with
    // buffer input disabled, auto mode on and auto-in mode off.
    public void changeMode(OverheadDynamicBufferMode newMode) {
        mode = newMode;
        if (passiveDynamicSwitch != null) {
            if (mode.equals(OverheadDynamicBufferMode.P_OFF) || mode.equals(OverheadDynamicBufferMode.P_ON) || mode.equals(OverheadDynamicBufferMode.P_AUTO)) {
                if (mode.equals(OverheadDynamicBufferMode.P_OFF)) {
                    passiveDynamicSwitch.setStationOff(true);
                    passiveDynamicSwitch.setAutoInMode(false);
                } else if (mode.equals(OverheadDynamicBufferMode.P_ON)) {
                    passiveDynamicSwitch.setStationOff(false);
                    passiveDynamicSwitch.setAutoMode(true);
                } else if (mode.equals(OverheadDynamicBufferMode.P_AUTO)) {
                    passiveDynamicSwitch.setStationOff(false);
                    passiveDynamicSwitch.setAutoMode(false);
                    passiveDynamicSwitch.setAutoInMode(true);
                }
                passiveDynamicSwitch.setBufferInputDisabled(false);
                passiveDynamicSwitch.enableTestMode(false);
            } else {
                passiveDynamicSwitch.enableTestMode(true);
                passiveDynamicSwitch.setStationOff(false);
                passiveDynamicSwitch.setBufferInputDisabled(true);
                passiveDynamicSwitch.setAutoMode(true);
                passiveDynamicSwitch.setAutoInMode(false);
            }
        } else {
            core.logWarn(this, "Dynamic Buffer is unable to change to test mode:" + mode + " reason: CDI with unitNumber:" + passiveSwitchUnitNumber + " not found.");
        }
    }

    // Reports the test id of the current mode, which may be a station mode.
    public void sendTestModeStatusEvent() {
        RceMessageCTTestModeStateEvent testModeState = new RceMessageCTTestModeStateEvent();
        testModeState.setTestMode(mode.getTestId());
        sendTelegram(testModeState);
    }

    /**
     * @return the autoInterrupt
     */
    public boolean isAutoInterrupt() {
        return autoInterrupt;
    }

    public boolean isAutoInMode() {
        return mode.equals(OverheadDynamicBufferMode.P_AUTO);
    }

    /**
     * @return the mode
     */
    public OverheadDynamicBufferMode getMode() {
        return mode;
    }

    // Ignores empty topics and non-carrier entities. When the robot reports a confirmation error,
    // CF replaces C0/C1 and the queued eject is dropped. The no-read choice here looks only at the
    // carrier, not at the station flag. The base class timeout handling runs in both cases.
    @Override
    public void onTopicTimeout(String topic, @Nullable Entity otherEntity) {
        if (StringUtils.isEmpty(topic) || !(otherEntity instanceof OverheadCarrier)) {
            return;
        }
        OverheadCarrier carrier = (OverheadCarrier) otherEntity;
        if (shallCarrierCauseConfirmationError(carrier)) {
            if (carrier.isNoRead()) {
                sendCfMessage(carrier.getNoReadId(), OverheadCarrierType.CARRIER_NOREAD.getValue());
            } else {
                sendCfMessage(carrier.getCarrierId(), OverheadCarrierType.CARRIER.getValue());
            }
            carriersToEject.remove(carrier.getCarrierId());
        } else {
            if (topic.contains(getId() + TOPIC_QT_EJECT)) {
                onExitBuffer((OverheadCarrier) otherEntity);
            }
            if (topic.contains(getId() + TOPIC_QT_BUFFER)) {
                onStayInBuffer((OverheadCarrier) otherEntity);
            }
        }
        super.onTopicTimeout(topic);
    }

    /**
     * Sends cf message.
     * @param carrierId carrier id
     * @param tuType tu type
     */
    void sendCfMessage(@Nullable String carrierId, int tuType) {
        // Skips null or empty ids, so no CF is sent for them; the location is always 0.
        if(carrierId == null || carrierId.isEmpty()) {
            return;
        }
        // send CF-Message
        RceMessageCfCarrierLostEvent cf = new RceMessageCfCarrierLostEvent();
        cf.setCarrierId(carrierId);
        cf.setTuType(tuType);
        cf.setLocation(0);
        sendTelegram(cf);
    }
    /**
     * @return the defaultOutputPort
     */
    @Override
    public int getDefaultOutputPort() {
        return defaultOutputPort;
    }

    /**
     * @param defaultOutputPort the defaultOutputPort to set
     */
    public void setDefaultOutputPort(int defaultOutputPort) {
        this.defaultOutputPort = defaultOutputPort;
    }

    /**
     * @return the passiveSwitchUnitNumber
     */
    public int getPassiveSwitchUnitNumber() {
        return passiveSwitchUnitNumber;
    }

    /**
     * @param passiveSwitchUnitNumber the passiveSwitchUnitNumber to set
     */
    public void setPassiveSwitchUnitNumber(int passiveSwitchUnitNumber) {
        this.passiveSwitchUnitNumber = passiveSwitchUnitNumber;
    }

    // Returns a new set, so changes to it do not alter the eject queue.
    public Set<CarrierData> getAllCarriersToEject() {
        return new HashSet<>(carriersToEject.values());
    }

    // Removing an id that is not queued has no effect.
    public void removeCarrierToEject(String carrierId) {
        carriersToEject.remove(carrierId);
    }

    @Override
    public double getUntrackedErrorProbability() {
        return untrackedProbability;
    }

    public void setUntrackedProbability(double newValue) {
        untrackedProbability = newValue;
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

    // Delegates to the robot and returns false while no robot is set.
    public boolean shallCarrierCauseConfirmationError(OverheadCarrier carrier) {
        if (confirmationErrorRobot != null) {
            return confirmationErrorRobot.needToGenerateError(this, carrier);
        } else {
            return false;
        }
    }
}
