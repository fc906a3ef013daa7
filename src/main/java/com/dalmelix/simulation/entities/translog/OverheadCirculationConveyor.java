/*
 * Simulates a circulation conveyor unit: while it runs it counts encoder increments from simulated
 * time, it works out whether it is stopped, and it reports its state and errors in RCE telegrams.
 * onReset sets up the runtime state and the derived speeds. onNotify then does the periodic work:
 * it advances the increments, re-sends state info or target-state requests when their poll periods
 * have passed, and schedules block formation cycles. The stopped flag is derived in updateStopped
 * from mfsStopped, the error flag and two sets of units that hold the conveyor. Every change to
 * these goes through checkConveyorStateChanged, which sends a state telegram only when the flag
 * actually flips.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.translog.OverheadCirculationConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.ErrorListEntry;
import com.obtedor.ocs.telegram.RceMessageA3StopConveyorCommand;
import com.obtedor.ocs.telegram.RceMessageA4StartConveyorCommand;
import com.obtedor.ocs.telegram.RceMessageA6ErrorListRequest;
import com.obtedor.ocs.telegram.RceMessageAjErrorListInfo;
import com.obtedor.ocs.telegram.RceMessageN7TargetConveyorStateRequest;
import com.obtedor.ocs.telegram.RceMessageNConveyorStateInfo;
import com.obtedor.ocs.telegram.RceTelegramNORM;
import com.obtedor.ocs.telegram.TrackState;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * Circulation conveyors unit and controller logic.
 */
@JsonIgnoreProperties({ "accumulationOutputPort", "defaultOutputPort" })
public class OverheadCirculationConveyor extends AbstractOverheadUnit {
    private static final long serialVersionUID = 1L;

    // Not used by the simulation itself; it is passed as the last field of every ErrorListEntry
    // built in sendErrorStopList.
    @PropertyTooltip(
        "Unit number of responsible pls. Note that there is no need for such a unit in antSim. " +
        "The hardware needs this pls to forward system errors to the circulation conveyor unit." +
        "And the mfs has the possibility to quit these errors by sending an Sc message."
    )
    protected int plsUnitNumber;

    // Copied into mfsStopped on every reset, so with the default true the conveyor starts stopped
    // until an A4 start command or forceStart arrives.
    @PropertyTooltip("Set to true if the entity should not automatically be active when entering runtime mode. " +
        "Set to false for the entity to immediately begin its work.")
    protected boolean autoInterrupt;;

    // Together with calibrationTicks this sets how much simulated time one encoder tick takes (see
    // onReset), and both values go out in every state telegram.
    @PropertyTooltip("Measured length in mm the test carrier moved during the calibration run.")
    protected int calibrationLength;;

    @PropertyTooltip("Encoder ticks occurred during the calibration run.")
    protected int calibrationTicks;

    // Taken as the real path length on reset and used as L_real in calculateAdjustedCarrierSpeed.
    @PropertyTooltip("Total length in mm of the overhead conveyor associated with this circulation conveyor unit.")
    private int totalConveyorLength;

    // Read only in onRceDisconnected.
    @PropertyTooltip("When activated circulation conveyor stops when connection has been lost.")
    protected boolean connectionDependentStop;

    // When true, onNotify starts a block formation cycle each time nextBlockFormationCycle is
    // reached.
    @PropertyTooltip("if activated this circulation conveyor will support load dependent block formation.")
    private boolean activateBlockFormation;

    // One of the four stop reasons in updateStopped; A3/A4 commands, a disconnect, reset and
    // forceStart set it.
    @RuntimeState
    protected transient boolean mfsStopped;

    // Time of the last state info telegram, compared in onNotify against the controller's state
    // info period.
    @RuntimeState
    protected transient long lastStateInfoTime;

    @RuntimeState
    protected transient long lastRequestTargetStateTime;

    // Units that currently hold the conveyor; while the set is non-empty the conveyor stays
    // stopped.
    @RuntimeState
    protected transient Set<AbstractOverheadUnit> stoppingUnits;

    @RuntimeState
    protected transient Set<AbstractOverheadUnit> unitsInRecoveryMode;

    // Simulated encoder ticks; it grows only while running and is frozen at the moment of
    // stopping.
    @RuntimeState
    private transient long increments;

    // Simulated time per encoder tick, derived from the calibration run in onReset.
    @RuntimeState
    private transient double tickTime;

    // Changed only by updateStopped, so every transition also adjusts startTime or freezes the
    // increments.
    private transient boolean stopped;

    // Kept so that (now - startTime) / tickTime equals the current increment count.
    @RuntimeState
    private transient long startTime;

    private transient int conveyorPathLength;

    private transient double simulatedCarrierLength;

    private transient double adjustedCarrierSpeed;

    // Lazy cache filled by getIngoingModuleList; null until first use after a reset.
    private transient List<OverheadCarrierIngoingModule> ingoingModules;

    // Zero after reset, so with block formation on the first onNotify starts a cycle at once.
    private transient long nextBlockFormationCycle;

    public OverheadCirculationConveyor() {
        super(OverheadUnitType.CCO);
        sizex = 0.5;
        sizey = 0.5;
        sizez = 0.5;
        autoInterrupt = true;
        calibrationLength = 5530;
        calibrationTicks = 6210;
        totalConveyorLength = 15300;
        plsUnitNumber = 0;
        connectionDependentStop = true;
    }

    // Publishes the conveyor settings in the "Conveyor" property group; onPropertiesChanged reads
    // the same names back into the fields.
    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setIntegerProperty("plsUnitNumber", plsUnitNumber, "Conveyor");

        setBooleanProperty("autoInterrupt", autoInterrupt, "Conveyor");

        setIntegerProperty("calibrationLength", calibrationLength, "Conveyor");
        setIntegerProperty("calibrationTicks", calibrationTicks, "Conveyor");

        setIntegerProperty("totalConveyorLength", totalConveyorLength, "Conveyor");

        setBooleanProperty("connectionDependentStop", connectionDependentStop, "Conveyor");
        setBooleanProperty("activateBlockFormation", activateBlockFormation, "Conveyor");
    }

    @Override
    public void onPropertiesChanged() {
        autoInterrupt = getBooleanProperty("autoInterrupt");

        calibrationLength = getIntegerProperty("calibrationLength");
        calibrationTicks = getIntegerProperty("calibrationTicks");

        totalConveyorLength = getIntegerProperty("totalConveyorLength");
        plsUnitNumber = getIntegerProperty("plsUnitNumber");
        connectionDependentStop = getBooleanProperty("connectionDependentStop");
        activateBlockFormation = getBooleanProperty("activateBlockFormation");

        super.onPropertiesChanged();
    }

    // Delegates to the superclass clone; on failure it logs and returns null.
    @Override
    public Object clone() {
        try {
            return (OverheadCirculationConveyor) super.clone();
        }
        catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new OverheadCirculationConveyorRuntimeDialog(parent);
    }

    // The two sets must be created before updateStopped runs, because it reads both of them.
    @Override
    public void onReset() {
        super.onReset();
        startTime = core.now();
        mfsStopped = autoInterrupt;
        lastStateInfoTime = core.now();
        lastRequestTargetStateTime = core.now();
        core.addNotifier(this);
        stoppingUnits = new HashSet<>();
        unitsInRecoveryMode = new HashSet<>();
        this.increments = 0;

        // Calibration length over speed is the duration of the calibration run; dividing by its
        // tick count gives the time per tick.
        tickTime = calibrationLength / inputCarrierSpeed / calibrationTicks;
        conveyorPathLength = totalConveyorLength;
        simulatedCarrierLength = calculateSimulatedCarrierLength();
        adjustedCarrierSpeed = calculateAdjustedCarrierSpeed();
        // Forces the module list to be rebuilt from the entities present after this reset.
        ingoingModules = null;
        nextBlockFormationCycle = 0;

        // With autoInterrupt true this flips the conveyor to stopped right away, freezing
        // increments at zero.
        updateStopped();
    }

    // On connect the conveyor asks for its target state instead of waiting for the poll period.
    public void onRceConnected() {
        sendRequestTargetConveyorState();
    }

    public void onRceDisconnected() {
        if (connectionDependentStop) {
            core.logInfo(this, "Disconnected, stopping conveyor");
            mfsStopped = true;
            updateStopped();
        }
    }

    // Both telegrams below need a controller and all controls connected; block formation
    // scheduling needs neither.
    public void onNotify() {
        if (controller != null) {
            if (!isStopped()) {
                // Skipped while stopped, so the increment count stays frozen.
                updateIncrements();
            }

            // The poll periods are multiplied by 1000 before being compared with core.now().
            boolean allControlsConnected = controller.getConnector().isAllConnected();
        
            // initiate state message if value of N5 message was sent a long time ago
            if ((lastStateInfoTime < (core.now() - (controller.getConveyorStateInfoTime() * 1000L)))
                    && allControlsConnected) {
                sendConveyorStateInfo(false);
            }

            // initiate state request message while conveyor is stopped and value of N7 message was sent a long time ago
            if (isMfsStopped()
                    && (lastRequestTargetStateTime < (core.now() - (controller.getConveyorTargetStatePollTime() * 1000L)))
                    && allControlsConnected) {
                sendRequestTargetConveyorState();
            }
        }

        // When a cycle length of 0 comes back (no carrier distance, no speed or no capacity), the
        // next cycle is tried after 10000.
        if (activateBlockFormation && core.now() >= nextBlockFormationCycle) {
            long next = initializeBlockFormationCycle();

            if (next == 0) {
                next = 10000L;
            }

            nextBlockFormationCycle = core.now() + next;
        }
    }

    private void updateIncrements() {
        // startTime is set back by the frozen count on every start, so the count continues after each stop.
        // Example: 890 elapsed at 0.89 per tick gives 1000 increments.
        increments = (long)((core.now() - startTime) / tickTime);
    }


    // The cycle length is the time between two carriers times the summed transfer capacity; e.g.
    // distance 0.5, speed 0.25 and capacities 1+2 give (long)(0.5*1000/0.25) * 3 = 6000. The cast
    // happens before the multiplication.
    protected long initializeBlockFormationCycle() {
        long result = 0L;
        int overAllTransferCapacity = 0;

        double currentSpeed;
        // conveyorPathLength is set from totalConveyorLength, so the adjusted speed is used unless
        // that length is zero or less.
        if (getTotalConveyorPathLength() > 0) {
            // switch to adjusted speed
            currentSpeed = getAdjustedCarrierSpeed();
        } else {
            currentSpeed = getInputCarrierSpeed() ;
        }

        // reset all BlockFormation states for all ingoing Modules and calculate the overall TransferCapacity
        for (OverheadCarrierIngoingModule ingoingModule : getIngoingModuleList()) {
            overAllTransferCapacity += ingoingModule.getTransferCapacity();

            if (ingoingModule.getTransferCapacity() == 0 || ingoingModule.isTransferActive()) {
                // only reset the block formation states if the transfer capacity limit of carriers is reached or
                // transfer is active
                ingoingModule.resetBlockFormation();
            }
            else {
                // set a pending flag to avoid compensation strategies before a formation cycle is started
                ingoingModule.setSuspendingCycle(true);
            }
        }

        if (inputCarrierDistance > 0.0 && currentSpeed > 0.0) {
            result = (long) (inputCarrierDistance*1000.0/currentSpeed)*overAllTransferCapacity;
        }

        return result;
    }

    // Keeps only the ingoing modules among the entities sharing this unit number; the list is
    // cached until the next reset, so entities added later are not picked up.
    protected List<OverheadCarrierIngoingModule> getIngoingModuleList() {
        if (ingoingModules == null) {
            ingoingModules = getEntitiesByCirculationConveyorUnitNumber().stream()
                .filter(OverheadCarrierIngoingModule.class::isInstance)
                .map(OverheadCarrierIngoingModule.class::cast)
                .collect(Collectors.toList());
        }

        return ingoingModules;
    }

    // An error is a stop reason, so the stopped state is checked again after every change.
    public void setError(boolean error) {
        super.setError(error);
        checkConveyorStateChanged();
    }

    // A change of stopped sends a state telegram that includes the 6 state, while onNotify's
    // periodic sends leave it out.
    private void checkConveyorStateChanged() {
        if (core.isInfoLog()) {
            core.logInfo(this, "checkConveyorStateChanged: stopped=" + stopped + ", mfsStopped=" + mfsStopped + ", isError=" + isError()
                + ", stoppingUnits: " + stoppingUnits + ", unitsInRecoveryMode: " + unitsInRecoveryMode);
        }

        if (updateStopped()) {
            sendConveyorStateInfo(true);
        }
    }

    // Returns true only when stopped actually changes, so callers send at most one state telegram
    // per transition.
    private boolean updateStopped() {
        boolean mustStop = mfsStopped || isError() || !stoppingUnits.isEmpty() || !unitsInRecoveryMode.isEmpty();
        if (mustStop == stopped) {
            return false;
        }

        if (!mustStop) {
            core.logInfo(this, "conveyor started");
            // Increments continue from the frozen value; stopped time does not count.
            startTime = core.now() - (long) Math.ceil(increments * tickTime);
            stopped = false;
        } else {
            core.logInfo(this, "conveyor stopping...");
            stopped = true;
            // Freezes the count as of the stop time, which startTime is adjusted from on the next
            // start.
            updateIncrements();
        }

        return true;
    }

    // A6 answers with the error list, A3 and A4 set or clear mfsStopped, and every other telegram
    // goes to the superclass.
    public void onRceTelegram(RceTelegramNORM telegram) {
        if ((Object) telegram instanceof RceMessageA6ErrorListRequest) {
            sendErrorStopList();
        } else if ((Object) telegram instanceof RceMessageA3StopConveyorCommand) {
            setMfsStopped(true);
        } else if ((Object) telegram instanceof RceMessageA4StartConveyorCommand) {
            setMfsStopped(false);
        } else {
            super.onRceTelegram(telegram);
        }
    }

    /**
     * Sends an N7 request for the target conveyor state.
     */
    public void sendRequestTargetConveyorState() {
        if (core.isInfoLog()) {
            core.logInfo(this, "sendRequestTargetConveyorState");
        }

        RceMessageN7TargetConveyorStateRequest request = new RceMessageN7TargetConveyorStateRequest();
        sendTelegram(request);

        // Restarts the poll period, so onNotify does not send another request until it has passed
        // again.
        lastRequestTargetStateTime = core.now();
    }
    
    /**
     * Sends the current conveyor state: 5 while running, otherwise 4, preceded by 6 if requested.
     * 
     * @param sendShutdownWhenStopped whether to send the 6 state before the 4 state when stopped
     */
    private void sendConveyorStateInfo(boolean sendShutdownWhenStopped) {
        if (!isStopped()) {
            sendConveyorStateInfo('5', TrackState.TRACK_SHUT_RUN);
        }
        else {
            if (sendShutdownWhenStopped) {
                sendConveyorStateInfo('6', TrackState.TRACK_SHUT_RAILS);
            }
            sendConveyorStateInfo('4', TrackState.TRACK_SHUT_SUCCESS);
        }
        
        // Restarts the state info period for onNotify.
        lastStateInfoTime = core.now();
    }

    private void sendConveyorStateInfo(final char param, final int shutState) {
        RceMessageNConveyorStateInfo response = new RceMessageNConveyorStateInfo(param);
        response.getTrackState().setShutState(shutState);
        response.getTrackState().setCalibLength(calibrationLength);
        response.getTrackState().setCalibTicks(calibrationTicks);

        // Shifting right by 5 sends the count divided by 32, and the mask keeps it to 31 bits so
        // it is non-negative; 1000 increments are sent as 31.
        response.getTrackState().setIncrements((increments >> 5) & 0x7FFFFFFF);

        sendTelegram(response);
    }

    // Lists units on this conveyor that are in error with a system error, plus a conveyor-stop
    // entry while mfsStopped, and sends them three per telegram. Four entries give a start
    // telegram with 3, one with 1, then an empty end telegram. Zero entries give a single telegram
    // carrying both start and end.
    public void sendErrorStopList() {
        core.logInfo(this, "sendErrorStopList");

        if (controller != null) {
            List<ErrorListEntry> errors = new ArrayList<ErrorListEntry>();

            for (AbstractOverheadUnit other : controller.getUnits().values()) {
                if (other.getCirculationConveyorUnitNumber() == unitNumber &&
                        other.isError() && other.getSystemError() != null) {
                    errors.add(new ErrorListEntry(other.getRceNumber(), other.getUnitNumber(),
                            other.getSystemError().getSystemErrorId(), (short)0, plsUnitNumber));
                }
            }

            if (isMfsStopped()) {
                errors.add(new ErrorListEntry(getRceNumber(), getUnitNumber(),
                        OverheadCarrierSystemError.SYS_ERRNO_CONVEYOR_STOP.getSystemErrorId(), (short)0, plsUnitNumber));
            }

            RceMessageAjErrorListInfo response = new RceMessageAjErrorListInfo();
            response.setListStart(true);
            response.setTotalEntries(errors.size());

            // sends error lists with 3 error list entries per telegram
            for (int i = 0; i < errors.size(); i++) {
                response.getEntries().add(errors.get(i));
                if ((i + 1) % 3 == 0) {
                    sendTelegram(response);
                    response = new RceMessageAjErrorListInfo();
                    response.setTotalEntries(errors.size());
                }

            }

            // Sends the partial last chunk; if the count is a multiple of 3 the end flag goes in a
            // telegram of its own with no entries.
            if (!response.getEntries().isEmpty()) {
                sendTelegram(response);
                response = new RceMessageAjErrorListInfo();
                response.setTotalEntries(errors.size());
            }

            response.setListEnd(true);
            sendTelegram(response);
        }
    }

    // Priority is error, then mfsStopped, then any other stop reason, then running.
    public Color getBackgroundColor() {
        if (isError()) {
            return core.getEntityErrorColor();
        } else if (isMfsStopped()) {
            return core.getEntityInterruptColor();
        } else if (isStopped()) {
            return core.getEntityBusyColor();
        } else {
            return core.getEntityOccupiedColor2();
        }
    }

    @Override
    protected boolean isAccumulationOutput(final int port) {
        return false;
    }

    public void onVisited(OverheadEntityVisitor visitor) {
        visitor.visit(this);
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isStoppingUnit(AbstractOverheadUnit otherUnit) {
        return stoppingUnits.contains(otherUnit);
    }

    // Only the first unit added triggers a state check; adding a unit already in the set changes
    // nothing.
    public void addStoppingUnit(AbstractOverheadUnit otherUnit) {
        boolean wasEmpty = stoppingUnits.isEmpty();
        stoppingUnits.add(otherUnit);

        if (core.isDebugLog()) {
            core.logDebug(this, "addStoppingUnit: " + otherUnit.getId() + ": " + stoppingUnits.size() + " entries");
        }
        if (wasEmpty) {
            checkConveyorStateChanged();
        }
    }

    // Only removing the last unit triggers a state check; removing a unit that is not in the set
    // does nothing.
    public void removeStoppingUnit(AbstractOverheadUnit otherUnit) {
        boolean removed = stoppingUnits.remove(otherUnit);

        if (core.isDebugLog()) {
            core.logDebug(this, "removeStoppingUnit: " + otherUnit.getId() + ": " + stoppingUnits.size() + " entries left");
        }
        if (removed && stoppingUnits.isEmpty()) {
            checkConveyorStateChanged();
        }
    }

    // Same rule as addStoppingUnit, for the recovery-mode set.
    public void addUnitInRecoveryMode(AbstractOverheadUnit otherUnit) {
        boolean wasEmpty = unitsInRecoveryMode.isEmpty();
        unitsInRecoveryMode.add(otherUnit);

        if (core.isDebugLog()) {
            core.logDebug(this, "addUnitInRecoverymode: " + otherUnit.getId() + ": " + unitsInRecoveryMode.size() + " entries");
        }
        if (wasEmpty) {
            checkConveyorStateChanged();
        }
    }

    // Same rule as removeStoppingUnit, for the recovery-mode set.
    public void removeUnitInRecoveryMode(AbstractOverheadUnit otherUnit) {
        boolean removed = unitsInRecoveryMode.remove(otherUnit);

        if (core.isDebugLog()) {
            core.logDebug(this, "removeStoppingUnit: " + otherUnit.getId() + ": " + unitsInRecoveryMode.size() + " entries left");
        }
        if (removed && unitsInRecoveryMode.isEmpty()) {
            checkConveyorStateChanged();
        }
    }

    public boolean isMfsStopped() {
        return mfsStopped;
    }

    // Also restarts the target-state poll period, so a command delays the next N7 request.
    public void setMfsStopped(boolean mfsStopped) {
        core.logInfo(this, "setMfsStopped to " + mfsStopped + ", was " + this.mfsStopped);
        this.mfsStopped = mfsStopped;
        checkConveyorStateChanged();
        lastRequestTargetStateTime = core.now();
    }

    // Clears every stop reason except the error flag, so an entity in error stays stopped.
    public void forceStart() {
        mfsStopped = false;
        stoppingUnits.clear();
        unitsInRecoveryMode.clear();
        checkConveyorStateChanged();
    }

    public int getTotalConveyorPathLength() {
        return this.conveyorPathLength;
    }

    // Expects every entity of the controller to be an AbstractOverheadEntity; without a controller
    // the list is empty.
    public List<Entity> getEntitiesByCirculationConveyorUnitNumber() {
        List<Entity> result = new ArrayList<Entity>();
        if (controller == null) {
            return result;
        }

        for (Entity entity : controller.getEntities()) {
            AbstractOverheadEntity overheadEntity = (AbstractOverheadEntity) entity;
            if (overheadEntity.getCirculationConveyorUnitNumber() == unitNumber) {
                result.add(entity);
            }
        }

        return result;
    }

    // Adds the distance of every input link whose two ends both belong to this conveyor; links to
    // entities outside the conveyor are left out.
    private double calculateSimulatedCarrierLength() {
        List<Entity> circulationConveyorEntities = getEntitiesByCirculationConveyorUnitNumber();

        // the simulated carrier length is calculated by the sum of all distances between each entity of the circulation conveyor
        double distance = 0.0;
        for (Entity ccEntity : circulationConveyorEntities) {
            for (Entity ingoingEntity : ccEntity.getInputs()) {
                if (circulationConveyorEntities.contains(ingoingEntity)) {
                    distance += ingoingEntity.distanceTo(ccEntity);
                }
            }
        }
        return distance;
    }

    public double getSimulatedCarrierLength() {
        return simulatedCarrierLength;
    }

    // E.g. 15300 mm at speed 0.5 gives timeReal 15300 / 500 = 30.6, and a simulated length of 10
    // then gives about 0.327.
    public double calculateAdjustedCarrierSpeed() {
        /**
         * considering both lengths (real vs. simulated) and the simulated carrier speed = inputCarrierSpeed we can calculate the disjoint speed.
         *  v = s/t -> t = s/v
         *  t_real = L_real / v_sim
         *  v_real = s_sim / t_real
         */

        // t_real = L_real / v_sim
        double timeReal = totalConveyorLength / (inputCarrierSpeed * 1000);

        // v_real = s_sim / t_real
        return simulatedCarrierLength / timeReal;
    }

    public double getAdjustedCarrierSpeed() { return adjustedCarrierSpeed; }

    public int getPlsUnitNumber() {
        return plsUnitNumber;
    }

    public void setPlsUnitNumber(int plsUnitNumber) {
        this.plsUnitNumber = plsUnitNumber;
    }

    public boolean isActivateBlockFormation() {
        return activateBlockFormation;
    }

    public boolean isAutoInterrupt() {
        return autoInterrupt;
    }

    public void setAutoInterrupt(boolean autoInterrupt) {
        this.autoInterrupt = autoInterrupt;
    }

    public int getTotalConveyorLength() {
        return totalConveyorLength;
    }

    public void setTotalConveyorLength(int totalConveyorLength) {
        this.totalConveyorLength = totalConveyorLength;
    }

}
