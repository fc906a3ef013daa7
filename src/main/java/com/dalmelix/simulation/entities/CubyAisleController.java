package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.IMessage;
import com.raltaro.cuby.communication.messages.aisle.AisleShuttleState;
import com.raltaro.cuby.communication.messages.aisle.AisleShuttleStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.AisleStatusMessage;
import com.raltaro.cuby.communication.messages.aisle.AisleStatusRequestMessage;
import com.raltaro.cuby.communication.messages.aisle.ControlAisleMessage;
import com.raltaro.cuby.communication.messages.aisle.MaintenanceDoorsInfo;
import com.raltaro.cuby.communication.messages.aisle.MaintenanceResponseMessage;
import com.raltaro.cuby.communication.messages.aisle.PairingEventMessage;
import com.raltaro.cuby.lifter.CubyLifterModule;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.CubyAisleControllerRuntimeDialog;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.cuby.AntSimAisleLifterMessageProcessor;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Models the controller of a cuby aisle with its lifters, shuttles and transfer points.
 * <p>
 * Responsibilities:
 * <ul>
 * <li>Passing telegrams between WMS controller and the lifter or shuttles</li>
 * <li>Setting the system in malfunction or a green state</li>
 * </ul>
 * <p>
 * As of now the following messages can be processed by the aisle entity:
 * <ul>
 * <li>{@link ControlAisleMessage}</li>
 * <li>{@link AisleShuttleStatusMessage}</li>
 * <li>{@link AisleStatusRequestMessage}</li>
 * <li>{@link MaintenanceResponseMessage}</li>
 * </ul>
 */

@JsonIgnoreProperties("checkConnectivityTime")
public class CubyAisleController extends CubyEntity implements IController, IOpcuaHandler, IConnectorNGKPPartner {

    private static final long serialVersionUID = 1L;

    @PropertyTooltip("the controller NGKP sender identifier")
    protected int senderId;

    @PropertyTooltip("the controller NGKP receiver identifier, i.e. the NGKP MFS partner id, e.g. 201")
    protected int receiverId;

    @AntSimSocConfig
    @PropertyTooltip("the port number for telegrams sent to MFS")
    protected int senderPort;

    @AntSimSocConfig
    @PropertyTooltip("the port number for telegrams received from MFS")
    protected int receiverPort;

    @PropertyTooltip("the cuby telegram protocol version number")
    protected int protocolVersion;

    @PropertyTooltip("setting to true makes initial shuttle pairing necessary and possible when starting animation mode")
    protected boolean shuttlePairing;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("relevant for the WMS Warehouse Information Pool")
    protected boolean wipRelevant;

    @PropertyTooltip("set to true to enable the OPCUA lighthouse connection")
    protected boolean opcuaSupport;
    
    @PropertyTooltip(
            "for lighthouse connection configuration and for matrix scenario:<br>"
                    + "The name of the cuby PLC system, e.g. L01")
    protected String plcName;
    
    @PropertyTooltip(
            "for lighthouse connection configuration:<br>"
                    + "Number of y levels per access level starting with access level 1")
    protected List<Integer> levelsPerAccessLevel;
    
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @PropertyTooltip("cuby configuration: specifies if a maintenance access also affects the level below an access level")
    protected boolean levelBelowAccessLevelAffectedByMaintenance;
    
    @PropertyTooltip("for lighthouse notification and status updates")
    protected String schematicId;

    /**
     * The transient collections are rebuilt from the model in onReset and are not persisted.
     */
    protected transient Map<String, CubyLifter> lifters;
    protected transient Map<String, CubyShuttle> shuttles;
    protected transient List<CubyTransferPoint> queryPoints;

    /**
     * Connection states of cuby aisle.
     */
    public enum AisleConnectionState {

        /**
         * Cuby aisle is connected (sender and receiver connections of the connector)
         */
        CONNECTED,

        /**
         * Cuby aisle is not connected (no connector or a connection is missing)
         */
        NOT_CONNECTED,
    }

    /** Error light indicator */
    protected transient boolean errorLightEnabled = false;

    /** Warning light indicator */
    protected transient boolean warningLightEnabled = false;

    /** Shuttle pairing notification activation */
    protected transient boolean pairing = false;

    /**
     * Last received states for the shuttles to aggregate a malfunction due to any shuttle's malfunction
     */
    protected transient Map<Integer, AisleShuttleState> relayedShuttleStates;

    /** The core connector for sending telegrams */
    protected transient ConnectorCuby connector;

    /** Internal connection state of cuby aisle */
    protected transient AisleConnectionState state;

    /** Transformation between logical and physical messages */
    protected transient AntSimAisleLifterMessageProcessor processor;

    /**
     * The OPCUA connector if enabled.
     */
    protected transient ConnectorOPCUA opcua;

    /**
     * The OPCUA prefix for the plc system name. Example: PLANT.PHYSICAL.CUBY.CubyLiftControllers.L01
     */
    protected transient String opcuaSystemPrefix;

    /**
     * Creates a new <tt>CubyAisleController</tt> with default properties.
     */
    public CubyAisleController() {
        sizex = 0.5;
        sizey = 0.5;
        sizez = 0.5;
        protocolVersion = 3;
        levelsPerAccessLevel = new ArrayList<>();
        levelBelowAccessLevelAffectedByMaintenance = true;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Models loaded without this list get an empty one, so later readers need no null check.
        if (levelsPerAccessLevel == null) {
            levelsPerAccessLevel = new ArrayList<>();
        }
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setBooleanProperty("wipRelevant", wipRelevant, WMSPROPERTIES_CATEGORY);
        setIntegerProperty("senderId", senderId, 0, "Aisle");
        setIntegerProperty("receiverId", receiverId, 0, "Aisle");
        setIntegerProperty("senderPort", senderPort, 0, "Aisle");
        setIntegerProperty("receiverPort", receiverPort, 0, "Aisle");
        // The protocol version is limited to 0 to 3. The constructor's default of 3 is the highest
        // allowed value.
        setIntegerProperty("protocolVersion", protocolVersion, 0, 3, "Aisle");
        setBooleanProperty("opcuaSupport", opcuaSupport, "Aisle");
        setStringProperty("plcName", plcName, "Aisle");
        setStringProperty("schematicId", schematicId, "Aisle");
        setBooleanProperty("shuttlePairing", shuttlePairing, "Aisle");
        setListProperty("levelsPerAccessLevel", levelsPerAccessLevel, "Aisle", new IntegerListProperty());
        setBooleanProperty("levelBelowAccessLevelAffectedByMaintenance", levelBelowAccessLevelAffectedByMaintenance,
                "Aisle");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        plcName = getStringProperty("plcName");
        senderId = getIntegerProperty("senderId");
        receiverId = getIntegerProperty("receiverId");
        senderPort = getIntegerProperty("senderPort");
        receiverPort = getIntegerProperty("receiverPort");
        protocolVersion = getIntegerProperty("protocolVersion");
        wipRelevant = getBooleanProperty("wipRelevant");
        opcuaSupport = getBooleanProperty("opcuaSupport");
        shuttlePairing = getBooleanProperty("shuttlePairing");
        levelsPerAccessLevel = getListProperty("levelsPerAccessLevel", Integer.class);
        levelBelowAccessLevelAffectedByMaintenance = getBooleanProperty("levelBelowAccessLevelAffectedByMaintenance");
        schematicId = getStringProperty("schematicId");
    }

    @Override
    public String getTelegramHandlerId() {
        // The handler id is built from the aisle number, for example "CubyAisle3" for aisle 3.
        return "CubyAisle" + aisle;
    }

    @Override
    public void onTelegram(Telegram telegram) {
        core.logInfo(this, " telegram from cuby connector received." + telegram);

        // Only cuby telegrams are handled. Others are logged above and then ignored.
        if (!(telegram instanceof CubyTelegram)) {
            return;
        }

        CubyTelegram cubyTelegram = (CubyTelegram) telegram;

        if (cubyTelegram.getMessage() instanceof ControlAisleMessage) {
            ControlAisleMessage message = (ControlAisleMessage) cubyTelegram.getMessage();
            // If a message carries neither flag, the light keeps its state. If it carries both,
            // "on" wins. The pairing flags below follow the same rule.
            if (message.isSwitchWarningSignalOn()) {
                warningLightEnabled = true;
            } else if (message.isSwitchWarningSignalOff()) {
                warningLightEnabled = false;
            }

            if (message.isEnabledPairingNotifications()) {
                pairing = true;
            } else if (message.isDisabledPairingNotifications()) {
                pairing = false;
            }
            // Every control message is answered with an aisle status that already reflects the
            // flags just changed.
            sendAisleStatusTelegram();
        } else if (cubyTelegram.getMessage() instanceof AisleShuttleStatusMessage) {
            AisleShuttleStatusMessage message = (AisleShuttleStatusMessage) cubyTelegram.getMessage();
            // Each level keeps only its latest shuttle state, so a later good state for a level
            // replaces that level's earlier error.
            relayedShuttleStates.put(message.getLevel(), message.getShuttleState());
            evaluateErrorDueToShuttles();
        } else if (cubyTelegram.getMessage() instanceof AisleStatusRequestMessage) {
            AisleStatusRequestMessage message = (AisleStatusRequestMessage) cubyTelegram.getMessage();
            boolean foundLifter = false;
            // A lifter id of 0 means no lifter was named. The loop does not stop at a match, so
            // every lifter with that id sends its status.
            if (message.getLifterId() != 0) {
                /* determine if a lifter status message should be send */
                for (CubyLifter lifter : getLifters()) {
                    if (lifter.getLifterId() == message.getLifterId()) {
                        lifter.sendStatusTelegram();
                        foundLifter = true;
                    }
                }
            }
            // Exactly one status reply is guaranteed: either from the matched lifters or from the
            // aisle.
            if (!foundLifter) {
                /* either no lifter's id is given or the given lifter's id is unknown: send an aisle status message */
                sendAisleStatusTelegram();
            }
        } else if (cubyTelegram.getMessage() instanceof MaintenanceResponseMessage) {
            MaintenanceResponseMessage message = (MaintenanceResponseMessage) cubyTelegram.getMessage();
            // A maintenance response changes no state here.
            core.logInfo(this, "received " + message
                    + " doing nothing with it -> in reality shuttle connections would be turned off");
        } else {
            core.logError(this, "unable to handle telegram type: " + telegram);
        }
    }

    /**
     * The error light is an aggregate over the last state relayed for every level. It is on while
     * any level reports NO_CONNECTION or COMMON_ERROR and off otherwise, so it also goes off when
     * the map is empty. The loop stops at the first faulty level.
     */
    private void evaluateErrorDueToShuttles() {
        for (AisleShuttleState aState : relayedShuttleStates.values()) {
            switch (aState) {
            case NO_CONNECTION:
            case COMMON_ERROR:
                errorLightEnabled = true;
                return;
            default:
            }
        }
        errorLightEnabled = false;
    }

    @Override
    public void onReset() {
        core.logDebug(this, "onReset()");
        // The connector must be resolved first. The shuttle registration below and
        // initMessageProcessor both use it, and the processor keeps the connector it was built
        // with.
        connector = CoreUtils.getConnectorCuby(core, this);
        lifters = new HashMap<>();
        shuttles = new HashMap<>();
        queryPoints = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (entity instanceof CubyLifter) {
                CubyLifter lift = (CubyLifter) entity;
                // Lifters are keyed by their telegram handler id. Entities with equal ids
                // overwrite each other.
                lifters.put(lift.getTelegramHandlerId(), lift);
            }
            if (entity instanceof CubyShuttle) {
                CubyShuttle shuttle = (CubyShuttle) entity;
                // Shuttles are keyed by their level as a string. Two shuttles on the same level
                // leave only the last one seen, and getShuttle must be called with the same string
                // form, e.g. "4".
                shuttles.put(String.valueOf(shuttle.getLevel()), shuttle);
            }
            if (entity instanceof CubyTransferPoint) {
                CubyTransferPoint tp = (CubyTransferPoint) entity;
                if (tp.isQueryPoint()) {
                    queryPoints.add(tp);
                }
            }
        }
        // Shuttles get the connector only when entering runtime mode. A reset outside that
        // transition leaves them unregistered.
        if (Animation.isEnteringRuntimeMode()) {
            shuttles.values().forEach(shuttle -> shuttle.registerConnector(connector));
        }
        relayedShuttleStates = new HashMap<>();
        state = AisleConnectionState.NOT_CONNECTED;
        errorLightEnabled = false;
        warningLightEnabled = false;
        pairing = false;
        if (opcuaSupport) {
            opcua = (ConnectorOPCUA) core.getEntityByClass(ConnectorOPCUA.class);
        }
        // The prefix is built even when OPCUA is off. It is used only when canHandleOpcuaUpdates
        // holds.
        opcuaSystemPrefix = "PLANT.PHYSICAL.CUBY.CubyLiftControllers." + plcName;
        initMessageProcessor();
    }

    @Override
    public void onServerReconnect() {
        handleOpcuaStatusUpdate();
    }

    /**
     * Writes the cuby's status to the OPCUA server if configured so.
     */
    public void handleOpcuaStatusUpdate() {
        // Warning is reported only while connected. A lost connection always reports 80, even with
        // the warning light on. The error light is not reflected in this status.
        if (canHandleOpcuaUpdates()) {
            int statusValue;
            if (isConnected()) {
                if (warningLightEnabled) {
                    statusValue = 8; /* warning */
                } else {
                    statusValue = 50; /* normal operation */
                }
            } else {
                statusValue = 80; /* no communication */
            }
            opcua.writeUnsignedInt16(opcuaSystemPrefix + ".Status", statusValue);
        }
    }

    /**
     * Determines if OPCUA message handling is supported.
     * 
     * @return True if OPCUA update can be performed, false else.
     */
    public boolean canHandleOpcuaUpdates() {
        // OPCUA writes need all three: the option enabled, a connector found at reset, and a
        // non-empty PLC name.
        if (opcuaSupport && opcua != null) {
            return plcName != null && !plcName.isEmpty();
        }
        return false;
    }

    /**
     * Called to configure protocol logic and cuby message interpreter for aisle and lifter.
     */
    protected void initMessageProcessor() {
        // The processor is rebuilt on each reset from the current protocol version and ids.
        // Property changes take effect only after the next reset.
        processor = new AntSimAisleLifterMessageProcessor(connector,
                CubyLifterModule.buildAisleMessageProcessors(protocolVersion, senderId, receiverId),
                CubyLifterModule.buildLifterMessageProcessors(protocolVersion, senderId, receiverId));
    }

    @Override
    public List<Entity> getEntities() {
        // When no entity is assigned to this controller, it falls back to every cuby entity with
        // the same aisle number, which includes this controller itself.
        List<Entity> entities = core.getEntitiesByController(this);
        if (entities.isEmpty()) {
            for (Entity entity : core.getEntities()) {
                if (entity instanceof CubyEntity) {
                    CubyEntity cubyEntity = (CubyEntity) entity;
                    if (cubyEntity.getAisle() == getAisle()) {
                        entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    @Override
    public void onTrigger(Entity entity) {
        super.onTrigger(entity);
        // Connectivity is polled on every trigger. Connection changes are noticed only here and at
        // start or restore.
        checkConnectivity();
    }

    /**
     * Determines the current connection state of the aisle. If it was disconnected and is now connected, the aisle
     * and lifter status telegrams are sent and the query points are triggered.
     */
    public void checkConnectivity() {
        // Actions run only on a state change. Repeated calls while the state is unchanged send
        // nothing, which keeps the per-trigger polling cheap.
        if (aisleIsConnected()) {
            if (!isConnected()) {
                core.logInfo(this, "was connected");
                // The state is switched before the status telegram is sent, because
                // sendAisleStatusTelegram ends with an OPCUA update that must report a connected
                // status (50 or 8) rather than 80.
                state = AisleConnectionState.CONNECTED;
                sendAisleStatusTelegram();
                if (core.isDebugLog()) {
                    core.logDebug(this, "my lifters are: " + lifters);
                }
                for (CubyLifter lifter : lifters.values()) {
                    lifter.sendStatusTelegram();
                }
                // On reconnect, every query point's timeout handler runs at once instead of
                // waiting for its own timeout.
                for (CubyTransferPoint tp : queryPoints) {
                    tp.onQueryPointTimeout();
                }
            }
        } else if (isConnected()) {
            core.logInfo(this, "was disconnected");
            // The state is set before the OPCUA update so that the no-communication status 80 is
            // written.
            state = AisleConnectionState.NOT_CONNECTED;
            handleOpcuaStatusUpdate();
        }
    }

    @Override
    public void onStarted() {
        core.logDebug(this, " onStarted()");
        core.logDebug(this, "assume aisle is not connected");
        // Forcing NOT_CONNECTED makes checkConnectivity treat a connection that already exists as
        // newly established, so status telegrams are sent again.
        state = AisleConnectionState.NOT_CONNECTED;
        checkConnectivity();
    }

    @Override
    public void onRestoreState(RuntimeStateMap<Entity> entityState) {
        super.onRestoreState(entityState);
        // Same reason as in onStarted: after a restore, an existing connection must count as new
        // so status is resent.
        state = AisleConnectionState.NOT_CONNECTED;
        checkConnectivity();
    }

    /**
     * A shuttle informs us that it performed pairing at a specific location.
     * 
     * @param transferPoint
     *            The transfer point where the pairing is done.
     * @param location
     *            The lifters location at the point of pairing.
     */
    public void onShuttlePairing(CubyTransferPoint transferPoint, Location location) {
        // Pairing events are sent only while the WMS has enabled pairing notifications through a
        // control message. Otherwise they are dropped.
        if (pairing) {
            core.logInfo(this, "detected shuttle performing pairing: " + transferPoint + " / " + location);
            PairingEventMessage.Builder<?> builder = PairingEventMessage.getBuilder();
            // Protocol version 0 reports the pairing position by x and the location's own side.
            // Later versions report the lifter id and the transfer point's lifter side instead,
            // and omit x.
            if (protocolVersion == 0) {
                ((PairingEventMessage.Builder) builder.aisleId(aisle)).level(location.y)
                        .side(Side.forCode(location.side)).x(location.x);
            } else {
                ((PairingEventMessage.Builder) builder.aisleId(aisle)).level(location.y)
                        .lifterId(transferPoint.getLifter().getLifterId())
                        .side(Side.forCode(transferPoint.getLifterSide()));
            }
            sendTelegram(builder.build());
        }
    }

    /**
     * Sends the current configuration of the aisle to the WCS as aisle status message.
     */
    private void sendAisleStatusTelegram() {
        core.logInfo(this, "sending status message for aisle: " + getAliasId());
        AisleStatusMessage.Builder<?> builder = AisleStatusMessage
                .getBuilder()
                .telegramReceiverId(receiverId)
                .telegramSenderId(senderId)
                .aisleId(getAisle())
                .numberOfLevels(getLevels());
        if (warningLightEnabled) {
            builder.warningSignalOn();
        }
        if (pairing) {
            builder.pairingNotificationsEnabled();
        }
        sendTelegram(builder.build());
        // The OPCUA status follows every aisle status telegram, so both channels show the same
        // warning state.
        handleOpcuaStatusUpdate();
    }

    /**
     * Builds the maintenance doors info of the given levels, where level 0 marks the main door.
     */
    private MaintenanceDoorsInfo createMaintenanceDoorsInfo(List<Integer> levels) {
        MaintenanceDoorsInfo.Builder builder = new MaintenanceDoorsInfo.Builder();
        for (Integer level : levels) {
            if (level == 0) {
                builder.markMainDoor();
            } else {
                builder.markMaintenanceLevel(level);
            }
        }
        return builder.build();
    }

    /**
     * Sends the current aisle status with the maintenance performed to the WCS.
     *
     * @param requestedEntries
     *            The list of all entries that need to be checked.
     * @param openDoors
     *            The list of entries where doors are open currently.
     * @param closedDoors
     *            The list of entries where the doors were closed.
     * @param lightBarrierBreached
     *            Indicate if a breach of a light barrier happened.
     */
    public void sendStatus(List<Integer> requestedEntries, List<Integer> openDoors, List<Integer> closedDoors,
            boolean lightBarrierBreached) {
        core.logInfo(this, "sending status message for aisle: " + getAliasId());
        // This variant carries the maintenance door lists and the light barrier flag. It does not
        // set the pairing flag and does not trigger an OPCUA update.
        AisleStatusMessage.Builder<?> builder = AisleStatusMessage.getBuilder();
        builder.telegramReceiverId(receiverId).telegramSenderId(senderId).aisleId(getAisle())
                .numberOfLevels(getLevels());

        builder.pendingMaintenanceRequests(createMaintenanceDoorsInfo(requestedEntries));
        builder.activeMaintenance(createMaintenanceDoorsInfo(openDoors));
        builder.doorsOpened(createMaintenanceDoorsInfo(closedDoors));
        if (warningLightEnabled) {
            builder.warningSignalOn();
        }

        if (lightBarrierBreached) {
            builder.lifterShuttleLightBarrierBreached();
        }
        sendTelegram(builder.build());
    }

    @Override
    public void onDraw(Graphics g, Viewport viewport) {
        getViewportPolygon(viewport, xpointsi, ypointsi);

        if (!transparent) {
            g.setColor(getBackgroundColor());
            g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
        }
        g.setColor(getForegroundColor());
        g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
        // Draw an inner square with the error and warning lights in its upper corners
        xpointsi[0] += 2;
        ypointsi[0] += 2;
        xpointsi[1] -= 2;
        ypointsi[1] += 2;
        xpointsi[2] -= 2;
        ypointsi[2] -= 2;
        xpointsi[3] += 2;
        ypointsi[3] -= 2;
        g.drawPolygon(xpointsi, ypointsi, 4);
        // The diameter is half the inner width, so the two lights fill the top edge. For example,
        // an inner width of 36 gives two circles of 18.
        int diameter = (xpointsi[1] - xpointsi[0]) / 2;
        if (errorLightEnabled) {
            g.setColor(new Color(255, 0, 0));
            g.fillOval(xpointsi[0], ypointsi[0], diameter, diameter);
            g.setColor(getForegroundColor());
            g.drawOval(xpointsi[0], ypointsi[0], diameter, diameter);
        }
        if (warningLightEnabled) {
            g.setColor(new Color(255, 165, 0));
            // The warning light is shifted left by one diameter so that it ends at the right inner
            // corner.
            g.fillOval(xpointsi[1] - diameter, ypointsi[1], diameter, diameter);
            g.setColor(getForegroundColor());
            g.drawOval(xpointsi[1] - diameter, ypointsi[1], diameter, diameter);
        }
        if (viewport.showDetails(core)) {
            g.drawString("CubyAisle" + getAisle(), xpointsi[3] + 4, ypointsi[3] - 5);
        }
    }

    /** Called when drawing the device. */
    @Override
    public Color getBackgroundColor() {
        // The pairing color takes precedence over the connection colors: green when connected,
        // yellow otherwise.
        if (pairing) {
            return core.getEntityBusyColor();
        }
        return isConnected() ? new Color(0, 255, 0) : new Color(255, 255, 0);
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new CubyAisleControllerRuntimeDialog(parent);
    }

    /**
     * Sends the message via the cuby connector using the aisle message processor.
     * 
     * @param telegram
     *            The telegram to send.
     */
    public void sendTelegram(IMessage telegram) {
        // Without a connector, the message is dropped and only an error is logged.
        if (connector != null) {
            core.logInfo(this, "sending message: " + telegram);
            connector.sendTelegram(processor, telegram, senderPort);
        } else {
            core.logError(this, "Cannot send telegram: connector not found.");
        }
    }

    /**
     * Determines if the connector's sender and receiver connections of the aisle are connected.
     * 
     * @return True if connected, false else.
     */
    private boolean aisleIsConnected() {
        if (connector != null) {
            // The connection is looked up by this aisle's sender id and sender port. Both its
            // sender and its receiver channel must be up to count as connected.
            ConnectorNGKPConnection con = connector.getConnectionBySenderIdAndPort(senderId, senderPort);
            if (con != null) {
                return connector.isConnected(con.getSenderName()) && connector.isConnected(con.getReceiverName());
            }
        }
        return false;
    }

    /**
     * Retrieves if the aisle is in the connected state.
     * 
     * @return True if connected, false else.
     */
    public boolean isConnected() {
        return state == AisleConnectionState.CONNECTED;
    }

    /**
     * Retrieves the number of levels, i.e. the maximum levels of all aisle lifters.
     * 
     * @return The highest last y transfer location of all lifters.
     */
    private int getLevels() {
        // The result is the highest last y transfer location over all lifters. For example,
        // lifters with last y 12 and 15 give 15. With no lifters it is 0.
        int max = 0;
        for (CubyLifter lifter : getLifter()) {
            if (lifter.getTransferLocations().lasty > max) {
                max = lifter.getTransferLocations().lasty;
            }
        }
        return max;
    }

    private Collection<CubyLifter> getLifter() {
        return new ArrayList<>(lifters.values());
    }

    /**
     * Retrieves the first element of the lifter list.
     * 
     * @return The lifter or null if not found.
     */
    public CubyLifter getFirstLifter() {
        // The lifters live in a HashMap, whose iteration order is unspecified, so "first" is an
        // arbitrary lifter, not the lowest id.
        for (CubyLifter entity : lifters.values()) {
            return entity;
        }
        return null;
    }

    /**
     * Retrieves a shuttle on a level.
     * 
     * @param level
     *            The level encoded as string where the shuttle is bound.
     * @return The reference or null.
     */
    public CubyShuttle getShuttle(String level) {
        return shuttles.get(level);
    }

    /**
     * Returns a copy, so changes to the list do not affect the controller's shuttle map.
     */
    public List<CubyShuttle> getShuttles() {
        return new ArrayList<>(shuttles.values());
    }

    /**
     * Returns a copy of the lifters, so callers may iterate while the map is rebuilt.
     */
    public List<CubyLifter> getLifters() {
        return new ArrayList<>(lifters.values());
    }

    public ConnectorCuby getConnector() {
        return connector;
    }

    @Override
    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    @Override
    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getSenderPort() {
        return senderPort;
    }

    public void setSenderPort(int senderPort) {
        this.senderPort = senderPort;
    }

    public int getReceiverPort() {
        return receiverPort;
    }

    public void setReceiverPort(int receiverPort) {
        this.receiverPort = receiverPort;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public AntSimAisleLifterMessageProcessor getProcessor() {
        return processor;
    }

    public ConnectorOPCUA getOpcua() {
        return opcua;
    }

    public String getOpcuaSystemPrefix() {
        return opcuaSystemPrefix;
    }

    public String getPlcName() {
        return plcName;
    }

    public void setPlcName(String plcName) {
        this.plcName = plcName;
    }

    public boolean isShuttlePairing() {
        return shuttlePairing;
    }

    public void setShuttlePairing(boolean shuttlePairing) {
        this.shuttlePairing = shuttlePairing;
    }

    /**
     * Provides sender and port configurations for telegram
     */
    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // The controller declares exactly one NGKP connection, pairing its sender and receiver
        // ports with its sender and receiver ids.
        return List.of(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
    }

    public List<Integer> getLevelsPerAccessLevel() {
        return levelsPerAccessLevel;
    }

    public boolean isLevelBelowAccessLevelAffectedByMaintenance() {
        return levelBelowAccessLevelAffectedByMaintenance;
    }

    public void setLevelBelowAccessLevelAffectedByMaintenance(boolean levelBelowAccessLevelAffectedByMaintenance) {
        this.levelBelowAccessLevelAffectedByMaintenance = levelBelowAccessLevelAffectedByMaintenance;
    }

    public String getSchematicId() {
        return schematicId;
    }

    public boolean isWipRelevant() {
        return wipRelevant;
    }
}
