/*
 * Models an overhead conveyor unit that talks to a controller through RCE telegrams and carries
 * the settings shared by concrete unit kinds. onAttributesChanged publishes the configurable
 * fields as editor properties and onPropertiesChanged reads them back, with optional groups
 * switched on by the mayHaveFullSensor, canBeNok and hasRecoveryMode hooks. onReset prepares
 * runtime state: it finds the neighbours' directions for drawing, looks up the controller by
 * rceNumber, copies the configured automatic ingoing flag and starts the periodic full-state
 * timer. Outgoing telegrams all pass through sendTelegram, which applies the test-only double and
 * omit settings. Incoming recovery and auto-ingoing telegrams update the runtime flags.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.obtedor.ocs.telegram.RceMessageCAAutoIngoingMessageRequest;
import com.obtedor.ocs.telegram.RceMessageCRRestartRecoveryFinished;
import com.obtedor.ocs.telegram.RceMessageCRRestartRecoveryRequest;
import com.obtedor.ocs.telegram.RceMessageS6FullStateInfo;
import com.obtedor.ocs.telegram.RceMessagecAAutoIngoingMessageResponse;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public abstract class AbstractOverheadUnit extends AbstractOverheadEntity implements IRceTelegramHandler {
    private static final long serialVersionUID = 1L;

    /**
     * Highest sequence number for generated no-read ids; assignNoReadId wraps back to 1 after it.
     */
    private static final int MAX_NOREAD = 9999;
    private static final BigInteger MIN_NOREAD_UID = new BigInteger("17000000000000000000");
    /**
     * Unit type names (from getUnitTypeString) for which assignNoReadId may generate ids; any
     * other type never gets one.
     */
    private static final List<String> allowedToGeneratedNoReadIds = Arrays.asList("CCR", "CIM", "COM", "CTM");

    /**
     * Shared by every instance and filled lazily on the first getIcon call.
     */
    private static Map<UnitIcon, ImageIcon> unitIcons;

    /**
     * Timer topic for the periodic full-state report, started by startFullStateTimeout and handled
     * in onTopicTimeout.
     */
    protected static final String TOPIC_FULLSTATE = "fullState";

    /**
     * Set only by the constructor; its name gates no-read id generation and its ordinal is the
     * unit type number.
     */
    private transient OverheadUnitType unitType;

    @PropertyTooltip("This is similar to the conveyor unit number on a pallet conveyor system.<br>"
            + "The unit number is used in RCE telegrams to and from this entity.")
    protected int unitNumber;

    @PropertyTooltip("Here it is possible to configure an additional MFS name for the entity.<br>"
            + "The name has no functionality but is shown in the detail view.")
    protected String mfsName;

    @PropertyTooltip("Configure this flag if the unit has a full state (occupancy) sensor.")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean fullStateSensor;

    @PropertyTooltip("The level number reported in the S6 fill state telegram for this full state sensor.")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int fullStateLevelNumber;

    @PropertyTooltip("The interval (in ms) which determines how often the full state from this sensor is reported to MFS.")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected long fullStateInterval;

    @PropertyTooltip("Configure this flag if on entering runtime mode an initial so-called “recovery mode” synchronization should be performed with MFS.")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean autoRecoveryMode;

    @PropertyTooltip("Configure this flag if all carriers should be sent out automatically.")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected boolean automaticIngoing;

    @PropertyTooltip("The full state sensor unit number, only used for NOK.")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    protected int fullStateUnitNumber;

    @PropertyTooltip("Enable self generated No Read Ids")
    protected boolean generatedNoReadIds;

    @PropertyTooltip("Configure this flag to set the unit to noRead.<br>For testing only!<br>Not saved to model file!")
    protected transient boolean noRead;

    @PropertyTooltip("Configure this flag to send the specified telegram twice for a unit.<br>For testing only!<br>Not saved to model file!")
    protected transient String doubleTelegram;

    @PropertyTooltip("Configure this flag to omit the specified telegram for a unit.<br>For testing only!<br>Not saved to model file!")
    protected transient String omitTelegram;

    /**
     * Looked up in onReset from rceNumber; while it is null, sendTelegram only logs a warning.
     */
    protected transient OverheadController controller;

    @RuntimeState
    protected transient boolean recoveryMode;

    /**
     * Direction flags, recomputed by initializeLinked from the positions of linked overhead
     * neighbours and read by drawConveyors; several can be true at once.
     */
    protected transient boolean inputLeft;
    protected transient boolean inputRight;
    protected transient boolean inputUp;
    protected transient boolean inputDown;
    protected transient boolean outputLeft;
    protected transient boolean outputRight;
    protected transient boolean outputUp;
    protected transient boolean outputDown;

    /**
     * A non-null value makes nextOverheadEntity return null, so no carrier is routed through this
     * unit.
     */
    @RuntimeState protected transient OverheadCarrierSystemError systemError;
    /**
     * Copied from automaticIngoing on each reset, then changed by CA requests; this flag, not the
     * configured one, is reported back and drawn as AI_ON.
     */
    @RuntimeState protected transient boolean automaticIngoingRuntimeState;
    /**
     * Starts at 0, so the first generated id uses sequence 1.
     */
    @RuntimeState protected transient int lastNoRead;

    public AbstractOverheadUnit(OverheadUnitType unitType) {
        this.unitType = unitType;
        // Default for new units; onPropertiesChanged overwrites it with the edited property value.
        this.generatedNoReadIds = true;
    }

    /**
     * Builds the shared icon map on first use, so all three icons load together once. An icon that
     * failed to load is stored as null.
     */
    protected ImageIcon getIcon(UnitIcon unitIcon) {
        if (unitIcons == null) {
            unitIcons = new HashMap<>();

            unitIcons.put(UnitIcon.AutomaticSeparation, getUnitIcon("automaticSeparation.png"));
            unitIcons.put(UnitIcon.RailWithScanner, getUnitIcon("scan.png"));
            unitIcons.put(UnitIcon.ForcedExit, getUnitIcon("forcedExit.png"));
        }

        return unitIcons.get(unitIcon);
    }

    @Override
    public String getCategory() {
        return "Overhead";
    }

    /**
     * Returning true makes both property methods include the FullState group.
     */
    public boolean mayHaveFullSensor() {
        return false;
    }

    /**
     * A negative port means no sensor output, and getFullStateValue then always reports EMPTY.
     */
    public int getFullSensorOutputPort() {
        return -1;
    }

    public boolean hasRecoveryMode() {
        return false;
    }

    public boolean canBeNok() {
        return false;
    }

    /**
     * Gives the carrier a unique no-read id when generation is enabled and this unit type is
     * listed. The id is the decimal sum base + unitNumber×10^7 + rceNumber×10^4 + sequence,
     * written as a lowercase hex string. Example: unit 12, RCE 3, sequence 5 gives
     * 17000000000120030005 before the hex conversion. With rceNumber below 1000, the three parts
     * fall in separate decimal digit ranges.
     */
    protected void assignNoReadId(OverheadCarrier overheadCarrier) {
        if (!generatedNoReadIds || !allowedToGeneratedNoReadIds.contains(this.getUnitTypeString())) {
            return;
        }

        // Pre-increment, so the sequence runs 1..9999 and 9999 is followed by 1.
        if (++lastNoRead > MAX_NOREAD) {
            lastNoRead = 1;
        }

        // The long literals make the multiplications use long arithmetic, so large unit numbers do
        // not overflow int.
        String noReadId = MIN_NOREAD_UID
                .add(BigInteger.valueOf(this.getUnitNumber() * 10_000_000L))
                .add(BigInteger.valueOf(this.getRceNumber() * 10_000L))
                .add(BigInteger.valueOf(lastNoRead))
                .toString(16);

        overheadCarrier.setNoReadId(noReadId);
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setBooleanProperty("automaticIngoing", automaticIngoing, "Overhead");
        // The editor limits unitNumber to 1..999, the range assumed by the no-read id layout.
        setIntegerProperty("unitNumber", unitNumber, 1, 999, "Overhead");
        setStringProperty("mfsName", mfsName, "Overhead");

        if (hasRecoveryMode()) {
            setBooleanProperty("autoRecoveryMode", autoRecoveryMode, "Overhead");
        }

        if (mayHaveFullSensor()) {
            setBooleanProperty("fullStateSensor", fullStateSensor, "FullState");
            setIntegerProperty("fullStateLevelNumber", fullStateLevelNumber, 0, 999, "FullState");
            setLongProperty("fullStateInterval", fullStateInterval, 0L, "FullState");

            if (canBeNok()) {
                setIntegerProperty("fullStateUnitNumber", fullStateUnitNumber, 0, 999, "FullState");
            }
        }

        setBooleanProperty("generatedNoReadIds", generatedNoReadIds, "Overhead");

        setBooleanProperty("noRead", noRead, "Forced Errors");
        setStringProperty("omitTelegram", omitTelegram, "Forced Errors");
        setStringProperty("doubleTelegram", doubleTelegram, "Forced Errors");
    }

    @Override
    public void onPropertiesChanged() {
        automaticIngoing = getBooleanProperty("automaticIngoing");
        unitNumber = getIntegerProperty("unitNumber");
        mfsName = getStringProperty("mfsName");
        noRead = getBooleanProperty("noRead");
        doubleTelegram = getStringProperty("doubleTelegram");
        omitTelegram = getStringProperty("omitTelegram");

        // Uses the same conditions as onAttributesChanged, so only properties that were published
        // are read back.
        if (hasRecoveryMode()) {
            autoRecoveryMode = getBooleanProperty("autoRecoveryMode");
        }

        if (mayHaveFullSensor()) {
            fullStateSensor = getBooleanProperty("fullStateSensor");
            fullStateLevelNumber = getIntegerProperty("fullStateLevelNumber");
            fullStateInterval = getLongProperty("fullStateInterval");

            if (canBeNok()) {
                fullStateUnitNumber = getIntegerProperty("fullStateUnitNumber");
            }
        }

        generatedNoReadIds = getBooleanProperty("generatedNoReadIds");

        // The fields are refreshed before the superclass handler runs.
        super.onPropertiesChanged();
    }

    @Override
    public Object clone() {
        try {
            // If super.clone throws, the error is logged and null is returned to the caller.
            return (AbstractOverheadUnit) super.clone();
        } catch (Exception e) {
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    /**
     * A quarter turn in either direction swaps width and height, so both rotate handlers do the
     * same. They then re-publish the attributes so the editor shows the new sizes.
     */
    @Override
    public void onRotateLeft() {
        double oldSizex = this.sizex;
        double oldSizey = this.sizey;
        this.sizex = oldSizey;
        this.sizey = oldSizex;
        onAttributesChanged();
    }

    @Override
    public void onRotateRight() {
        double oldSizex = this.sizex;
        double oldSizey = this.sizey;
        this.sizex = oldSizey;
        this.sizey = oldSizex;
        onAttributesChanged();
    }

    @Override
    public void onReset() {
        super.onReset();

        // Runs on each reset so drawing matches the current links. Because the controller is
        // fetched here by rceNumber, a changed RCE number takes effect on the next reset.
        initializeLinked();
        controller = CoreUtils.getOverheadController(core, rceNumber);
        systemError = null;
        automaticIngoingRuntimeState = automaticIngoing;
        // Starts the full-state cycle. It does nothing unless the sensor is configured and the
        // interval is positive.
        startFullStateTimeout();
    }

    @Override
    public void onStarted() {
        super.onStarted();

        // Runs only when the simulation starts, not on reset, so auto recovery triggers once per
        // run.
        if (autoRecoveryMode) {
            onRecoveryModeOn();
        }
    }

    @Override
    public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
        if (this.isError() || systemError != null) {
            return null;
        }

        return super.nextOverheadEntity(carrier, input);
    }

    /**
     * Guarded by the flag, so repeated calls send the CR restart recovery request only once. The
     * unit stays in recovery, drawn in the interrupt colour, until a CR finished telegram calls
     * onRecoveryModeOff.
     */
    public void onRecoveryModeOn() {
        if (!recoveryMode) {
            core.logInfo(this, "recovery mode switched on: request catch/calls from MFS");

            recoveryMode = true;
            sendTelegram(new RceMessageCRRestartRecoveryRequest());

            if (circulationConveyor != null) {
                circulationConveyor.addUnitInRecoveryMode(this);
            }
        }
    }

    public void onRecoveryModeOff() {
        if (recoveryMode) {
            core.logInfo(this, "recovery mode switched off");

            recoveryMode = false;

            if (circulationConveyor != null) {
                circulationConveyor.removeUnitInRecoveryMode(this);
            }
        }
    }

    public boolean isExtendedBarcodeInterface() {
        return controller != null && controller.isExtendedBarcodeInterface();
    }

    /**
     * doubleTelegram and omitTelegram are matched against the telegram's simple class name. A
     * doubleTelegram match sends one extra copy first. An omitTelegram match then suppresses the
     * normal send, so if both match exactly one copy goes out. Example: doubleTelegram
     * "RceMessageS6FullStateInfo" makes every full-state report go out twice.
     */
    public void sendTelegram(RceTelegramNORM telegram) {
        if (controller == null) {
            core.logWarn(this, "no controller: could not send telegram: " + telegram);
        } else {
            if (telegram.getClass().getSimpleName().equals(this.doubleTelegram)) {
                this.controller.sendTelegram(telegram, this);
            }
            if (telegram.getClass().getSimpleName().equals(this.omitTelegram)) {
                return;
            }
            this.controller.sendTelegram(telegram, this);
        }
    }

    /**
     * Sets the direction flags from each linked neighbour that is an overhead entity. Neighbours
     * whose x counts as equal to this unit's x (MathUtils.relativelyEqual, tolerance .1) are above
     * or below, with a larger y meaning down. All others are left or right by comparing x.
     */
    public void initializeLinked() {
        inputLeft = false;
        inputRight = false;
        inputUp = false;
        inputDown = false;

        for (Entity input : this.inputs) {
            if (input instanceof AbstractOverheadEntity) {
                if (MathUtils.relativelyEqual(this.posx, input.getPosx(), .1d)) {
                    //y
                    if (this.posy < input.getPosy()) {
                        inputDown = true;
                    } else {
                        inputUp = true;
                    }
                } else {
                    //x
                    if (this.posx < input.getPosx()) {
                        inputRight = true;
                    } else {
                        inputLeft = true;
                    }
                }
            }
        }

        outputLeft = false;
        outputRight = false;
        outputUp = false;
        outputDown = false;

        for (Entity output : this.outputs) {
            if (output instanceof AbstractOverheadEntity) {
                if (MathUtils.relativelyEqual(this.posx, output.getPosx(), .1d)) {
                    //y
                    if (this.posy < output.getPosy()) {
                        outputDown = true;
                    } else {
                        outputUp = true;
                    }
                } else {
                    //x
                    if (this.posx < output.getPosx()) {
                        outputRight = true;
                    } else {
                        outputLeft = true;
                    }
                }
            }
        }
    }

    /**
     * Draws the track inside the unit outline from the point arrays: point 0 to point 1 gives the
     * width and point 0 to point 3 the height. Opposite input/output pairs give a straight line
     * through the middle. Corner pairs give a quarter ellipse centred on the corner the two sides
     * share, joining the midpoints of those sides. Example: input right with output down draws an
     * arc centred on the bottom-right corner.
     */
    public void drawConveyors(Graphics g, Viewport viewport) {
        int fullSizey = ypointsi[3] - ypointsi[0];
        int fullSizex = xpointsi[1] - xpointsi[0];
        // The integer division happens before the +.5, so an odd size rounds down: 21 gives 10.
        int halfSizey = (int) (fullSizey / 2 + .5);
        int halfSizex = (int) (fullSizex / 2 + .5);
        int midPosy = halfSizey + ypointsi[0];
        int midPosx = halfSizex + xpointsi[0];

        if ((inputLeft && outputRight)
                || (inputRight && outputLeft)) {
            g.drawLine(xpointsi[0], midPosy,
                    xpointsi[1], midPosy);
        }
        if ((inputUp && outputDown)
                || (inputDown && outputUp)) {
            g.drawLine(midPosx, ypointsi[0],
                    midPosx, ypointsi[3]);
        }
        if ((inputRight && outputDown)
                || (inputDown && outputRight)) {
            g.drawArc(midPosx, ypointsi[1] + halfSizey, fullSizex, fullSizey, 180, -90);
        }
        if ((inputLeft && outputUp)
                || (inputUp && outputLeft)) {
            g.drawArc(xpointsi[0] - halfSizex, ypointsi[0] - halfSizey, fullSizex, fullSizey, 0, -90);
        }
        if ((inputRight && outputUp)
                || (inputUp && outputRight)) {
            g.drawArc(midPosx, ypointsi[0] - halfSizey, fullSizex, fullSizey, 180, 90);
        }
        if ((inputLeft && outputDown)
                || (inputDown && outputLeft)) {
            g.drawArc(xpointsi[0] - halfSizex, midPosy, fullSizex, fullSizey, 0, 90);
        }
    }

    @Override
    public void drawDetails(Graphics g, Viewport viewport) {
        // Text rows are placed 14 pixels apart, starting at 14: id at 14, alias at 28, MFS name at
        // 42.
        int index = 1;

        drawConveyors(g, viewport);
        drawRotatedString(g, getId(), 0, 1 + 3, 14 * index++);
        drawRotatedString(g, getAliasId(), 0, 1 + 3, 14 * index++);
        drawRotatedString(g, getMfsName(), 0, 1 + 3, 14 * index++);

        if (automaticIngoingRuntimeState) {
            drawRotatedString(g, "AI_ON", 2, 4 + 1, 0);
        }
    }

    @Override
    public Color getBackgroundColorIdle() {
        return recoveryMode ? core.entityInterruptColor : super.getBackgroundColorIdle();
    }

    @Override
    public void onRceTelegram(RceTelegramNORM telegram) {
        if (telegram instanceof RceMessageCRRestartRecoveryFinished) {
            onRecoveryModeOff();
        }
        else if (telegram instanceof RceMessageCAAutoIngoingMessageRequest) {
            RceMessageCAAutoIngoingMessageRequest ca = (RceMessageCAAutoIngoingMessageRequest) telegram;
            onAutoIngoingRequest(ca.getAutoIngoingMode());
        }
        else {
            core.logWarn(this, "received telegram but no handling implemented: " + telegram);
        }
    }

    /**
     * Applies the requested mode and always answers with the resulting state, even for a mode
     * matched by none of the checks. USE_DEFAULT runs the whole onReset, which also clears the
     * system error, looks the controller up again and restarts the full-state timer, not only the
     * ingoing flag.
     */
    public void onAutoIngoingRequest(RceMessageCAAutoIngoingMessageRequest.AutoIngoing mode) {
        if (RceMessageCAAutoIngoingMessageRequest.AutoIngoing.CLEAN.equals(mode)) {
            automaticIngoingRuntimeState = false;
        }
        if (RceMessageCAAutoIngoingMessageRequest.AutoIngoing.SET.equals(mode)) {
            automaticIngoingRuntimeState = true;
        }
        if (RceMessageCAAutoIngoingMessageRequest.AutoIngoing.USE_DEFAULT.equals(mode)) {
            // default from configuration
            onReset();
        }
        sendAutomaticIngoingResponse();
    }

    public void sendAutomaticIngoingResponse() {
        RceMessagecAAutoIngoingMessageResponse ca = new RceMessagecAAutoIngoingMessageResponse();
        if (automaticIngoingRuntimeState) {
            ca.setIngoingMode(RceMessagecAAutoIngoingMessageResponse.AutoIngoing.SET);
        }
        else {
            ca.setIngoingMode(RceMessagecAAutoIngoingMessageResponse.AutoIngoing.NOTSET);
        }
        sendTelegram(ca);

    }

    @Override
    public void onTopicTimeout(String topic) {
        if (TOPIC_FULLSTATE.equals(topic)) {
            if (controller != null && controller.getConnector().isAllConnected()) {
                sendFullStateEvent();
            }

            startFullStateTimeout();
        }

        super.onTopicTimeout(topic);
    }

    public void startFullStateTimeout() {
        if (fullStateSensor && fullStateInterval > 0) {
            startTopicTimeOut(fullStateInterval, TOPIC_FULLSTATE);
        }
    }

    public void sendFullStateEvent() {
        sendFullStateEvent(fullStateLevelNumber, getFullStateValue());
    }

    /**
     * Builds an S6 telegram with the given level and state and routes it through sendTelegram, so
     * the test-only double and omit settings apply.
     */
    protected void sendFullStateEvent(int level, RceMessageS6FullStateInfo.State state) {
        RceMessageS6FullStateInfo s6 = new RceMessageS6FullStateInfo();
        s6.setLevelNumber(level);
        s6.setState(state);

        if (core.isInfoLog()) {
            core.logInfo(this, "sendFullStateEvent: " + s6.getState() + " @ " + s6.getLevelNumber());
        }

        sendTelegram(s6);
    }

    /**
     * Get the full state of this unit, which reflects that input capacity of the unit, if any.
     *
     * The fullStateSensor boolean should be ignored when determining state.
     */
    public RceMessageS6FullStateInfo.State getFullStateValue() {
        // The three FULL checks run in order and the first one that matches wins. With no sensor
        // port, or a next entity that is not an overhead entity, only the output capacity check or
        // nothing applies.
        int outputPort = getFullSensorOutputPort();

        if (outputPort >= 0) {
            if (!hasOutputCapacity(outputPort)) {
                if (core.isInfoLog()) {
                    core.logInfo(this, "getFullStateValue: detect full (no output capacity)");
                }
                return RceMessageS6FullStateInfo.State.FULL;
            }

            Entity next = getOutputEntity(outputPort);
            if (next instanceof AbstractOverheadEntity) {
                AbstractOverheadEntity nextEntity = (AbstractOverheadEntity) next;
                if (!nextEntity.hasInputCapacity(this)) {
                    if (core.isInfoLog()) {
                        core.logInfo(this, "getFullStateValue: detect full (next entity " + nextEntity + " has no input capacity)");
                    }
                    return RceMessageS6FullStateInfo.State.FULL;
                }

                // this is not a perfect implementation
                // it will detect full although there is space for the distance between two carriers,
                // as the last carrier has to move out before the sensor release states full
                // however, for this to happen, the last carrier has to move a short but distinguishable distance
                OverheadCarrier lastCarrier = getLastOutputCarrier(outputPort);
                if (lastCarrier != null) {
                    // FULL while the last carrier on the port is still within the next entity's
                    // input carrier distance of this unit.
                    if (lastCarrier.distanceTo(this) <= nextEntity.getInputCarrierDistance()) {
                        if (core.isInfoLog()) {
                            core.logInfo(this, "getFullStateValue: detect full (last carrier " + lastCarrier.getId() + " has not moved away)");
                        }
                        return RceMessageS6FullStateInfo.State.FULL;
                    }
                }
            }
        }

        return RceMessageS6FullStateInfo.State.EMPTY;
    }

    public OverheadCarrierSystemError getSystemError() {
        return systemError;
    }

    /**
     * Keeps the error flag in step with the system error: null clears it and any other value sets
     * it.
     */
    public void setSystemError(OverheadCarrierSystemError systemError) {
        if (systemError == null) {
            setError(false);
        }
        else {
            setError(true);
        }

        this.systemError = systemError;
    }

    /**
     * Combines RCE and unit numbers, e.g. RCE 3 and unit 12 give "3/12"; drawDetails shows it as
     * the second text row.
     */
    @Override
    public String getAliasId() {
        return rceNumber + "/" + unitNumber;
    }

    @Override
    public String getToolTip() {
        return super.getToolTip() + "<br>error=" + isError();
    }

    public void setUnitNumber(int unitNumber) {
        this.unitNumber = unitNumber;
    }

    public int getUnitNumber() {
        return unitNumber;
    }

    public void setMfsName(String mfsName) {
        this.mfsName = mfsName;
    }

    public String getMfsName() {
        return mfsName;
    }

    public OverheadController getController() {
        return controller;
    }

    public boolean isFullStateSensor() {
        return fullStateSensor;
    }

    public void setFullStateSensor(boolean fullStateSensor) {
        this.fullStateSensor = fullStateSensor;
    }

    public int getFullStateLevelNumber() {
        return fullStateLevelNumber;
    }

    public void setFullStateLevelNumber(int fullStateLevelNumber) {
        this.fullStateLevelNumber = fullStateLevelNumber;
    }

    public long getFullStateInterval() {
        return fullStateInterval;
    }

    public void setFullStateInterval(long fullStateInterval) {
        this.fullStateInterval = fullStateInterval;
    }

    public int getFullStateUnitNumber() {
        return fullStateUnitNumber;
    }

    public void setFullStateUnitNumber(int fullStateUnitNumber) {
        this.fullStateUnitNumber = fullStateUnitNumber;
    }

    public String getUnitTypeString() {
        return unitType.name();
    }

    /**
     * The ordinal depends on the declaration order of OverheadUnitType, so reordering that enum
     * changes this number.
     */
    public int getUnitTypeNumber() {
        return unitType.ordinal();
    }

    public boolean isAutomaticIngoing() {
        return automaticIngoing;
    }

    public boolean isAutoRecoveryMode() {
        return autoRecoveryMode;
    }

    public void setAutoRecoveryMode(boolean autoRecoveryMode) {
        this.autoRecoveryMode = autoRecoveryMode;
    }

    public boolean isRecoveryMode() {
        return recoveryMode;
    }

    /**
     * The super call returns the inherited carrier distance even when a subclass overrides
     * getInputCarrierDistance.
     */
    public double getInputStopDistance() {
        return super.getInputCarrierDistance();
    }

    public void toggleNoRead() {
        if (noRead) {
            noRead = false;
        }
        else {
            noRead = true;
        }
    }

    /**
     * Draws the icon as a square half the unit's width, anchored at point 2 of the outline.
     */
    protected void drawUnitIcon(Graphics g, ImageIcon imageIcon) {
        int length = (xpointsi[1] - xpointsi[0]) / 2;
        g.drawImage(imageIcon.getImage(), xpointsi[2], ypointsi[2], length, length, null);
    }

    /**
     * Loads from the classpath image folder. If the load throws, the error is logged and null is
     * returned.
     */
    private ImageIcon getUnitIcon(String icon) {
        ImageIcon resource = null;
        try {
            resource = new ImageIcon(getClass().getResource("/com/dalmelix/simulation/img-ocs/" + icon));
        }
        catch (Exception e) {
            core.logError(this, "could not load unit icon " + icon + ": " + e, e);
        }

        return resource;
    }

    protected enum UnitIcon {
        AutomaticSeparation,
        RailWithScanner,
        ForcedExit
    }

}
