/*
 * Models an AAC entity that owns a configured list of drive tracks, keeps a shuttle registry per
 * drive track and door states per access track, and reports both to MFS as NGKP telegrams. onReset
 * builds the connector and both runtime maps, so it must run before shuttles register or telegrams
 * arrive. An incoming TT1430 either triggers a full status reply or advances door states. A door
 * change sends a fresh overview, then moves affected shuttles into or out of maintenance,
 * including shuttles on neighbouring access levels as set by the disable-above/below
 * configuration. Configuration is copied to the property sheet in onAttributesChanged and read
 * back in onPropertiesChanged.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinFlexiShuttleAACRuntimeDialog;
import com.dalmelix.simulation.dialogs.BinFlexiShuttleDriveLevelDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.entities.mfs.IMfsDeviceController;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1419;
import com.dalmelix.simulation.telegrams.ngkp.TT1419Version2Topic23;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version2Topic22;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version2Topic22;
import com.dalmelix.simulation.utils.ConnectorUtils;
import com.dalmelix.simulation.utils.CoreUtils;

import groovy.lang.IntRange;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

public class BinFlexiShuttleAAC extends Entity implements IConnectorNGKPPartner, IMfsDeviceController {

    private static final long serialVersionUID = 1L;

    /**
     * Property keys shared by onAttributesChanged and onPropertiesChanged, so writing and reading
     * use the same name.
     */
    public static final String DRIVE_TRACKS = "driveTracks";
    public static final String POS_SHUTTLES = "posOfShuttles";
    @StringProperty(category="MFS", allowedProvider="mfsServiceName", allowOther=true, allowOtherEmpty=true)
    @PropertyTooltip("optional MFS configuration: custom MFS service name.<br>"
            + "if not configured, MFS will use default rules to determine MFS service name")
    protected String mfsServiceName;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("relevant for the WMS Warehouse Information Pool")
    protected boolean wipRelevant;

    @PropertyTooltip("NGKP sender id")
    protected int senderId;

    @PropertyTooltip("NGKP received id (i.e. NGKP id for MFS, usually 201)")
    protected int receiverId;

    @AntSimSocConfig
    @PropertyTooltip("NGKP port number for sending to MFS")
    protected int senderPort;

    @AntSimSocConfig
    @PropertyTooltip("NGKP port number for receiving from MFS")
    protected int receiverPort;

    @PropertyTooltip("AAC number in this storage area")
    protected int aac;

    @PropertyTooltip("shuttles will register automatically at AAC")
    protected boolean automaticShuttleRegistration = true;

    /**
     * Every lookup in this class (controlsTrack, register, getDriveTrack, lane counts, Y bounds)
     * scans this list, and onReset derives the door-state keys from it.
     */
    @PropertyTooltip("list of drive tracks which this AAC is responsible for")
    protected List<DriveTrack> driveTracks = new ArrayList<>();

    /**
     * Read by getDriveLevelsToDisableAbove/BelowAccessLevel; the first entry matching aisle and
     * access level wins, and a missing entry counts as 0.
     */
    @PropertyTooltip("MFS configuration for disabling of adjacent drive levels when granting access")
    protected List<DriveLevelsToDisableAboveAndBelowAccessLevel> driveLevelsToDisableAboveAndBelowAccessLevel = new ArrayList<>();

    @PropertyTooltip("list of X position ranges (e.g. coordinates of transfer point 900-1800)<br>"
            + "where shuttles are able to charge their power caps")
    protected List<FlexiPositionRange> chargingPositionRanges = new ArrayList<>();

    @PropertyTooltip("MFS configuration: list of X position ranges (e.g. coordinates of transfer point 900-1800)<br>"
            + "where shuttles may be parked for maintenance")
    protected List<FlexiPositionRange> maintenancePositionRanges = new ArrayList<>();

    @PropertyTooltip("MFS configuration: list of X positions for physical barrier to handle drive track restrictions for specific levels.")
    protected List<FlexiShuttleLevelRestriction> shuttleLevelRestrictions = new ArrayList<>();

    @AntSimSocConfig
    @PropertyTooltip("Select preferred ip address used by shuttle registration telegram TT1419. <br>Important when more then"
                  + " one network adapter is available and simulation is running on an different server than the mfs.")
    protected String preferredNetwork;

    @PropertyTooltip("Initial Position of Shuttles")
    protected List<InitPositionOfShuttle> posOfShuttles = new ArrayList<>();

    protected transient ConnectorNGKP connector;

    /**
     * One AccessDoorStates per access track derived from driveTracks in onReset; an access track
     * with no entry here yields null from getAccessDoorStates.
     */
    @RuntimeState(keyAs=AccessTrack.class)
    protected transient Map<AccessTrack, AccessDoorStates> accessDoorStates;

    /**
     * Filled lazily by register, which creates the set for a track on first use;
     * getRegisteredShuttles flattens all sets into one.
     */
    @RuntimeState(keyAs=DriveTrack.class)
    protected transient Map<DriveTrack, Set<BinFlexiShuttle>> registeredShuttles;

    /**
     * Set only by onReset (true, false, false) in this class, and reported in every overview
     * telegram.
     */
    @RuntimeState
    protected transient boolean automatic;

    @RuntimeState
    protected transient boolean fireAlarm;

    @RuntimeState
    protected transient boolean emergencyStop;

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs after the base load so the configured lists are in place before missing Y bounds
        // are filled.
        checkYInChargingAndMaintenancePositions();
    }

    @Override
    public BinFlexiShuttleAAC clone() {
        // The copy gets new outer lists, so adding or removing entries on one entity leaves the
        // other's lists as they were, but the elements themselves are shared between both.
        try {
            BinFlexiShuttleAAC entity = (BinFlexiShuttleAAC)super.clone();
            entity.driveTracks = new ArrayList<>(driveTracks);
            entity.posOfShuttles = new ArrayList<>(posOfShuttles);
            entity.driveLevelsToDisableAboveAndBelowAccessLevel = new ArrayList<>(driveLevelsToDisableAboveAndBelowAccessLevel);
            entity.chargingPositionRanges = new ArrayList<>(chargingPositionRanges);
            entity.maintenancePositionRanges = new ArrayList<>(maintenancePositionRanges);
            entity.shuttleLevelRestrictions = new ArrayList<>(shuttleLevelRestrictions);
            return entity;
        }
        catch (Exception e) {
            // On failure the caller receives null rather than an exception.
            core.logError(this, "unable to clone entity: " + e.toString(), e);
            return null;
        }
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new BinFlexiShuttleAACRuntimeDialog(parent);
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        // Pushes each configurable field into the property sheet; onPropertiesChanged must read
        // the same names back, or edits are lost.
        setBooleanProperty("wipRelevant", wipRelevant, WMSPROPERTIES_CATEGORY);
        setIntegerProperty("senderId", senderId, 0, "AAC");
        setIntegerProperty("receiverId", receiverId, 0, "AAC");
        setIntegerProperty("senderPort", senderPort, 0, "AAC");
        setIntegerProperty("receiverPort", receiverPort, 0, "AAC");
        setIntegerProperty("aac", aac, "AAC");
        setBooleanProperty("automaticShuttleRegistration", automaticShuttleRegistration, "AAC");
        setListProperty(DRIVE_TRACKS, driveTracks, "AAC", createPojoListProperty(DriveTrack.class));
        setListProperty("driveLevelsToDisableAboveAndBelowAccessLevel", driveLevelsToDisableAboveAndBelowAccessLevel, "AAC", createPojoListProperty(DriveLevelsToDisableAboveAndBelowAccessLevel.class));
        setListProperty("chargingPositionRanges", chargingPositionRanges, "AAC", createPojoListProperty(FlexiPositionRange.class));
        setListProperty("maintenancePositionRanges", maintenancePositionRanges, "AAC", createPojoListProperty(FlexiPositionRange.class));
        setListProperty("shuttleLevelRestrictions", shuttleLevelRestrictions, "AAC", createPojoListProperty(FlexiShuttleLevelRestriction.class));
        // The allowed values for preferredNetwork are the IPv4 addresses currently found on this
        // machine.
        setStringProperty("preferredNetwork", preferredNetwork, e -> ConnectorUtils.getAvailableIp4Addresses(),
                true, true, "AAC");
        setListProperty(POS_SHUTTLES, posOfShuttles, "AAC", createPojoListProperty(InitPositionOfShuttle.class));
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();

        // Reverse of onAttributesChanged: replaces each field, including whole lists, with the
        // edited property values.
        wipRelevant = getBooleanProperty("wipRelevant");
        senderId = getIntegerProperty("senderId");
        receiverId = getIntegerProperty("receiverId");
        senderPort = getIntegerProperty("senderPort");
        receiverPort = getIntegerProperty("receiverPort");
        driveTracks = getListProperty(DRIVE_TRACKS, DriveTrack.class);
        aac = getIntegerProperty("aac");
        automaticShuttleRegistration = getBooleanProperty("automaticShuttleRegistration");
        driveLevelsToDisableAboveAndBelowAccessLevel = getListProperty("driveLevelsToDisableAboveAndBelowAccessLevel", DriveLevelsToDisableAboveAndBelowAccessLevel.class);
        chargingPositionRanges = getListProperty("chargingPositionRanges", FlexiPositionRange.class);
        maintenancePositionRanges = getListProperty("maintenancePositionRanges", FlexiPositionRange.class);
        shuttleLevelRestrictions = getListProperty("shuttleLevelRestrictions", FlexiShuttleLevelRestriction.class);
        preferredNetwork = getStringProperty("preferredNetwork");
        posOfShuttles = getListProperty(POS_SHUTTLES, InitPositionOfShuttle.class);
    }

    @Override
    public void onReset() {
        super.onReset();
        // Door states are rebuilt from scratch, so every door starts in its fresh AccessDoorStates
        // state after a reset.
        automatic = true;
        fireAlarm = false;
        emergencyStop = false;
        // The connector is looked up by senderId, which is also this entity's telegram handler id;
        // a null result makes sendTelegram log and drop every telegram.
        connector = CoreUtils.getConnectorNGKP(core, senderId, this);
        registeredShuttles = new HashMap<>();
        accessDoorStates = new HashMap<>();
        // One new AccessDoorStates per drive track's access track; the map's key equality decides
        // whether tracks sharing aisle and access level end up with one entry.
        driveTracks.forEach(track -> accessDoorStates.put(track.asAccessTrack(), new AccessDoorStates()));
    }

    @Override
    public void onTelegram(Telegram telegram) {
        // Topic 1 leads to a full status reply and topic 22 to door handling; other TT1430 topics
        // are ignored without a log, and non-TT1430 telegrams are logged as errors.
        if (telegram instanceof TT1430) {
            TT1430 tt1430 = (TT1430)telegram;
            switch (tt1430.getTopic()) {
            case 1: handleStatusRequest(tt1430.getStatusRequestID()); break;
            case 22: handleAccessControl(tt1430); break;
            default: break;
            }
        }
        else {
            core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
        }
    }

    @Override
    public String getTelegramHandlerId() {
        return Integer.toString(senderId);
    }

    public EntityRuntimeDialog getBinFlexiShuttleDriveLevelDialog(JFrame parent, List<BinFlexiShuttle> shuttles, List<BinFlexiShuttleLift> lifts, List<BinFlexiShuttleRack> racks) {
        // The dialog receives the live charging range list of this AAC, not a copy.
        return new BinFlexiShuttleDriveLevelDialog(parent, shuttles, lifts, racks, getChargingPositionRanges());
    }

    /**
     * For each shuttle, scans every rack in the model and keeps those whose input names include
     * the shuttle's id; the LinkedHashSet drops racks reached from several shuttles while keeping
     * first-seen order.
     */
    public List<BinFlexiShuttleRack> getRacksOfShuttle(List<BinFlexiShuttle> shuttles) {
        List<BinFlexiShuttleRack> racks = new ArrayList<>();
        Set<BinFlexiShuttleRack> flexiRacks = new LinkedHashSet<>();

        for (BinFlexiShuttle shuttle : shuttles) {
            List<BinFlexiShuttleRack> connectedracks = core.getEntitiesByClass(BinFlexiShuttleRack.class).stream().filter(r -> r.getInputNames().contains(shuttle.getId())).collect(Collectors.toList());
            flexiRacks.addAll(connectedracks);
        }
        racks.addAll(flexiRacks);

        return racks;
    }

    /**
     * Same pattern one step further: lifts whose input names include a rack id, de-duplicated in
     * first-seen order.
     */
    public List<BinFlexiShuttleLift> getLifts(List<BinFlexiShuttleRack> racks) {
        List<BinFlexiShuttleLift> lifts = new ArrayList<>();
        Set<BinFlexiShuttleLift> flexiLifts = new LinkedHashSet<>();
        for (BinFlexiShuttleRack rack : racks) {
            List<BinFlexiShuttleLift> connectedLifts = core.getEntitiesByClass(BinFlexiShuttleLift.class).stream().filter(r -> r.getInputNames().contains(rack.getId())).collect(Collectors.toList());
            flexiLifts.addAll(connectedLifts);
        }
        lifts.addAll(flexiLifts);

        return lifts;
    }

    public void handleStatusRequest(int statusRequestID) {
        core.logInfo(this, "handle status request for request id " + statusRequestID);

        // Overviews go out before detail telegrams, and all of them carry the caller's request id.
        sendOverviewTelegrams(statusRequestID);
        sendDetailResponse(statusRequestID);
    }

    protected void handleAccessControl(TT1430 tt1430) {
        // The cast assumes a topic-22 TT1430 is always this subtype; onTelegram routes only topic
        // 22 here.
        TT1430Version2Topic22 tt1430Version2 = (TT1430Version2Topic22)tt1430;
        core.logInfo(this, "handle access control request for request id " + tt1430.getStatusRequestID());

        AccessTrack accessTrack = new AccessTrack(tt1430Version2.getRackingAisle(), tt1430Version2.getAccessLevel());

        // Only aisle and access level are checked; a request for an uncontrolled track is logged
        // and ignored before any door state is read.
        if (!controlsTrack(accessTrack.getRackingAisle(), accessTrack.getAccessLevel())) {
            core.logWarn(this, String.format("MFS sends access control telegram for track (%d/%d) which is not controlled by this AAC", accessTrack.getRackingAisle(), accessTrack.getAccessLevel()));
            return;
        }

        // Doors are handled one after another from 1 to 4, so each allowed door sends its own
        // overview and shuttle update.
        handleAccessDoorState(accessTrack, 1, tt1430Version2.getControlCodeDoor1());
        handleAccessDoorState(accessTrack, 2, tt1430Version2.getControlCodeDoor2());
        handleAccessDoorState(accessTrack, 3, tt1430Version2.getControlCodeDoor3());
        handleAccessDoorState(accessTrack, 4, tt1430Version2.getControlCodeDoor4());
    }


    protected void checkYInChargingAndMaintenancePositions() {

        // Returns early because getMinY and getMaxY need at least one drive track.
        if (driveTracks.isEmpty()) {
            return;
        }
        // Example: drive tracks at Y 100, 250 and 400 give the range 100 to 400.
        IntRange yRange = new IntRange(getMinY().intValue(), getMaxY().intValue());

        // A range whose from or to Y is 0 gets both bounds overwritten, so a range with fromY 0
        // and toY 300 becomes 100 to 400 in the example.
        getChargingPositionRanges().stream().filter(cRange -> cRange.getFromY() == 0 || cRange.getToY() == 0)
        .forEach(flexiPositionRange -> {
            flexiPositionRange.setFromY(yRange.getFromInt());
            flexiPositionRange.setToY(yRange.getToInt());
        });

        getMaintenancePositionRanges().stream().filter(mRange -> mRange.getFromY() == 0 || mRange.getToY() == 0)
        .forEach(flexiPositionRange -> {
            flexiPositionRange.setFromY(yRange.getFromInt());
            flexiPositionRange.setToY(yRange.getToInt());
        });
    }

    private void handleAccessDoorState(AccessTrack accessTrack, int door, TT1430Version2Topic22.AccessDoorControlCode accessDoorControlCode) {

        // Combines the door's current state with the MFS control code; only a pending request met
        // by ACCESS_ALLOWED changes state.
        TT1434.AccessDoorStatusCode accessDoorState = getAccessDoorStates(accessTrack).getAccessState(door);
        switch (accessDoorState) {
        case NO_ACCESS_REQUESTED:
            core.logInfo(this, String.format("MFS send access control telegram for %s door %d with %s although no access was requested.", accessTrack, door, accessDoorControlCode));
            break;

        case ACCESS_REQUEST_PENDING:
            // A pending request with any other control code leaves the door pending and logs
            // nothing.
            if (accessDoorControlCode == TT1430Version2Topic22.AccessDoorControlCode.ACCESS_ALLOWED) {
                core.logInfo(this, String.format("MFS allows access to %s", accessTrack));
                changeAccessState(accessTrack, door, TT1434.AccessDoorStatusCode.ACCESS_LEVEL_DOOR_OPEN);
            }
            break;

        case ACCESS_LEVEL_DOOR_OPEN:
            core.logError(this, String.format("MFS send access control telegram for %s door %d with %s although access is in progress.", accessTrack, door, accessDoorControlCode));
            break;

        default: break;
        }
    }

    private void sendOverviewTelegrams(int statusRequestID) {
        // distinct() collapses drive tracks that share aisle and access level, so each access
        // track gets one overview.
        driveTracks.stream().map(track -> track.asAccessTrack()).distinct().forEach(accessTrack -> sendOverviewTelegram(accessTrack, statusRequestID));
    }

    private void sendDetailResponse(int statusRequestID) {

        // Every registered shuttle across all tracks of this AAC is reported with event REGISTER.
        getRegisteredShuttles().forEach(shuttle -> sendDetailTelegram(shuttle, TT1419.EventCode.REGISTER, statusRequestID));
    }

    protected void sendTelegram(NGKPTelegram telegram) {
        // Stamps this entity's ids and sending port on every outgoing telegram, overwriting
        // whatever the builder set.
        telegram.setSenderID(senderId);
        telegram.setReceiverID(receiverId);
        telegram.setPort(senderPort);
        if (connector != null) {
            connector.sendTelegram(this, telegram);
        }
        else {
            core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
        }
    }

    /**
     * True if any configured drive track matches all three coordinates.
     */
    public boolean controlsTrack(int rackingAisle, int accessLevel, int driveLevel) {
        return driveTracks.stream().anyMatch(track -> track.getRackingAisle() == rackingAisle && track.getAccessLevel() == accessLevel && track.getDriveLevel() == driveLevel);
    }

    /**
     * Ignores drive level, so any drive track in that aisle and access level counts.
     */
    public boolean controlsTrack(int rackingAisle, int accessLevel) {
        return driveTracks.stream().anyMatch(track -> track.getRackingAisle() == rackingAisle && track.getAccessLevel() == accessLevel);
    }

    public void register(BinFlexiShuttle shuttle) {
        // Uses the first drive track matching the shuttle's aisle, access level and drive level; a
        // shuttle outside this AAC's tracks is logged and not stored.
        Optional<DriveTrack> track = driveTracks.stream().filter(t -> t.getRackingAisle() == shuttle.getRackingAisle() && t.getAccessLevel() == shuttle.getAccessLevel() && t.getDriveLevel() == shuttle.getDriveLevel()).findAny();
        if (track.isPresent()) {
            // Creates the set on first use; a set means registering the same shuttle twice keeps
            // one entry but still sends the telegrams again.
            registeredShuttles.putIfAbsent(track.get(), new HashSet<>());
            registeredShuttles.get(track.get()).add(shuttle);
            core.logInfo(this, String.format("Registered shuttle %s at AAC.", shuttle.toString()));
            sendRegisterTelegrams(track.get(), shuttle);
        }
        else {
            core.logError(this, String.format("Tried to register shuttle %s although this AAC is not responsible for the shuttle's track.", shuttle.toString()));
        }
    }

    public void unregister(BinFlexiShuttle shuttle) {
        Optional<DriveTrack> track = driveTracks.stream().filter(t -> t.getRackingAisle() == shuttle.getRackingAisle() && t.getAccessLevel() == shuttle.getAccessLevel() && t.getDriveLevel() == shuttle.getDriveLevel()).findAny();
        if (track.isPresent()) {
            // The putIfAbsent keeps get from returning null when the shuttle was never registered;
            // the unregister telegrams are sent in that case as well.
            registeredShuttles.putIfAbsent(track.get(), new HashSet<>());
            registeredShuttles.get(track.get()).remove(shuttle);
            core.logInfo(this, String.format("Unregistered shuttle %s at AAC.", shuttle.toString()));
            sendUnregisterTelegrams(track.get(), shuttle);
        }
        else {
            core.logError(this, String.format("Tried to unregister shuttle %s although this AAC is not responsible for the shuttle's track.", shuttle.toString()));
        }
    }

    private void sendRegisterTelegrams(DriveTrack track, BinFlexiShuttle shuttle) {
        // Request id 0 marks these as unsolicited updates rather than replies to a status request.
        sendOverviewTelegram(track.asAccessTrack(), 0);
        sendDetailTelegram(shuttle, TT1419.EventCode.REGISTER, 0);
    }

    private void sendUnregisterTelegrams(DriveTrack track, BinFlexiShuttle shuttle) {
        sendOverviewTelegram(track.asAccessTrack(), 0);
        sendDetailTelegram(shuttle, TT1419.EventCode.UNREGISTER, 0);
    }

    protected void sendOverviewTelegram(AccessTrack accessTrack, int statusRequestID) {
        TT1434Version2Topic22 overviewTelegram = new TT1434Version2Topic22();
        overviewTelegram.setRequestID(statusRequestID);
        overviewTelegram.setAac(aac);
        overviewTelegram.setAutomaticOn(automatic);
        overviewTelegram.setFireAlarm(fireAlarm);
        overviewTelegram.setError(error);
        overviewTelegram.setEmergencyStop(emergencyStop);
        // Both counts come from all shuttles registered at this AAC, not only those in the given
        // access track, and each call builds a new set.
        overviewTelegram.setRegisteredFlexiShuttles(getRegisteredShuttles().size());
        overviewTelegram.setConnectedFlexiShuttles(getRegisteredShuttles().size());
        overviewTelegram.setRackingAisle(accessTrack.getRackingAisle());
        overviewTelegram.setAccessLevel(accessTrack.getAccessLevel());
        // Needs an entry for the access track; onReset creates one per configured drive track.
        AccessDoorStates states = accessDoorStates.get(accessTrack);
        overviewTelegram.setStatusCodeDoor1(states.getAccessStateDoor1());
        overviewTelegram.setStatusCodeDoor2(states.getAccessStateDoor2());
        overviewTelegram.setStatusCodeDoor3(states.getAccessStateDoor3());
        overviewTelegram.setStatusCodeDoor4(states.getAccessStateDoor4());
        // An unconfigured access track reports 0 for both values and logs a warning each time.
        overviewTelegram.setDisableDriveLevelsAbove(getDriveLevelsToDisableAboveAccessLevel(accessTrack));
        overviewTelegram.setDisableDriveLevelsBelow(getDriveLevelsToDisableBelowAccessLevel(accessTrack));
        sendTelegram(overviewTelegram);
    }

    protected void sendDetailTelegram(BinFlexiShuttle shuttle, TT1419.EventCode eventCode, int statusRequestID) {
        TT1419Version2Topic23 detailTelegram = new TT1419Version2Topic23();
        detailTelegram.setRequestID(statusRequestID);
        detailTelegram.setAac(aac);
        // The shuttle number is sent in the srm field.
        detailTelegram.setSrm(shuttle.getShuttleNumber());
        detailTelegram.setRackingAisle(shuttle.getRackingAisle());
        detailTelegram.setAccessLevel(shuttle.getAccessLevel());
        detailTelegram.setDriveLevel(shuttle.getDriveLevel());
        detailTelegram.setSequentialArrangement(1);
        detailTelegram.setEventCode(eventCode);
        setShuttleIpAddress(detailTelegram, shuttle);
        // MFS-to-shuttle uses the shuttle's receiver port and shuttle-to-MFS its sender port; the
        // shuttle's sender id fills both shuttle id fields and its receiver id both MFS id fields.
        detailTelegram.setTcpPortMfs2Shuttle(shuttle.getReceiverPort());
        detailTelegram.setTcpPortShuttle2Mfs(shuttle.getSenderPort());
        detailTelegram.setShuttlePartnerId(shuttle.getSenderId());
        detailTelegram.setMfsId(shuttle.getReceiverId());
        detailTelegram.setNgkpIdShuttle(shuttle.getSenderId());
        detailTelegram.setNgkpIdMfs(shuttle.getReceiverId());
        // A null serial number is sent as an empty string.
        detailTelegram.setSerialNumber(shuttle.getSerialNumber() == null ? "" : shuttle.getSerialNumber());
        // valueOf throws IllegalArgumentException when the shuttle's device type text does not
        // name a DeviceType constant.
        detailTelegram.setDeviceType(TT1419.DeviceType.valueOf(shuttle.getDeviceType()));
        detailTelegram.setMaxGripperWidth(shuttle.getMaxGripperWidth());
        detailTelegram.setMajorHardwareVersion(shuttle.getMajorHardwareVersion());
        detailTelegram.setMinorHardwareVersion(shuttle.getMinorHardwareVersion());
        detailTelegram.setMajorSoftwareVersion(shuttle.getMajorSoftwareVersion());
        detailTelegram.setMinorSoftwareVersion(shuttle.getMinorSoftwareVersion());
        sendTelegram(detailTelegram);
    }

    /**
     * Picks the IP announced for the shuttle in this order: matching preferred network, this
     * entity's SOC address property, the core's SOC host address, local host, and finally
     * 127.0.0.1.
     */
    protected void setShuttleIpAddress(TT1419 detailTelegram, BinFlexiShuttle shuttle) {
        InetAddress socHostAddress = null;
        if (StringUtils.isNotBlank(preferredNetwork)) {
            InetAddress inetAddress = getPreferredNetworkInetAdress();
            if (inetAddress != null) {
                String[] socHost = inetAddress.getHostAddress().split("\\.");
                detailTelegram.setShuttleIp(socHost[0], socHost[1], socHost[2], socHost[3]);
                return;
            }
            // Falls through to the SOC address rules when no local IPv4 address matches
            // preferredNetwork.
            logWarn("cound not determine valid network Inet Address from " + preferredNetwork);
        }

        Property socHostAddressProperty = getProperty(CoreUtils.CONFIG_PROPERTY_SOCADDRESS);
        if (socHostAddressProperty != null) {
            // An entity-level SOC address property takes precedence over the core's address.
            socHostAddress = getIpAddress(socHostAddressProperty.getValue().toString());
        }
        else if (core.getSocHostAddress() != null) {
            socHostAddress = getIpAddress(core.getSocHostAddress());
        }

        // Only a 4-byte address is used here; an IPv6 result, or a name that failed to resolve,
        // falls through to local host.
        if (socHostAddress != null && socHostAddress.getAddress().length == 4) {
            String[] socHost = socHostAddress.getHostAddress().split("\\.");
            detailTelegram.setShuttleIp(socHost[0], socHost[1], socHost[2], socHost[3]);
            return;
        }
        socHostAddress = ConnectorUtils.getLocalhost(this);
        byte[] socHost = socHostAddress == null ? null : socHostAddress.getAddress();
        if (socHost != null && socHost.length == 4) {
            // This branch passes the raw address bytes instead of dotted-text parts.
            detailTelegram.setShuttleIp(socHost[0], socHost[1], socHost[2], socHost[3]);
        }
        else {
            detailTelegram.setShuttleIp((byte) 127, (byte) 0, (byte) 0, (byte) 1);
        }
    }

    private InetAddress getIpAddress(String hostOrIp) {
        try {
            // Accepts a host name or a literal address; on failure the error is logged and null
            // lets the caller try the next source.
            return InetAddress.getByName(hostOrIp);
        }
        catch (UnknownHostException e) {
            logError("Unable to resolve host or ip " + hostOrIp + " check antsim.properties address configuration!!!");
            return null;
        }
    }

    public Set<BinFlexiShuttle> getRegisteredShuttles() {
        // Builds a new set on each call, so changing the result leaves the registry untouched.
        return registeredShuttles.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
    }

    public AccessDoorStates getAccessDoorStates(AccessTrack accessTrack) {
        return accessDoorStates.get(accessTrack);
    }

    public void changeAccessState(AccessTrack accessTrack, int door, TT1434.AccessDoorStatusCode accessDoorStatusCode) {
        // An access track not built in onReset has no door states, so the request is logged and
        // nothing is sent.
        AccessDoorStates states = accessDoorStates.get(accessTrack);
        if(states == null) {
            logError("Invalid aisle access requested: " + accessTrack);
            return;
        }

        states.changeAccessSate(door, accessDoorStatusCode);
        // The overview with the new door state goes out before the shuttles are switched.
        sendOverviewTelegram(accessTrack, 0);

        updateShuttleStates(accessTrack);
    }

    /**
     * Needs door states for the access track; changeAccessState reaches here only after checking
     * that they exist.
     */
    public void updateShuttleStates(AccessTrack accessTrack) {
        AccessDoorStates doorStates = getAccessDoorStates(accessTrack);

        boolean isAnyDoorOpen = doorStates.isAnyDoorOpen();

        // Covers shuttles on this access track and on neighbouring access levels within the
        // disable-above/below limits.
        for(BinFlexiShuttle shuttle : getShuttlesForMaintenance(accessTrack)) {
            boolean shuttleStateChanged = false;
            if(isAnyDoorOpen) {
                // A status request is sent only when one of the two flags actually changes,
                // avoiding repeated telegrams for shuttles already in maintenance.
                shuttleStateChanged = !shuttle.isMaintenance() || !shuttle.isAutomaticOff();
                shuttle.setMaintenance(true);
                shuttle.setAutomaticOff(true);
            }
            else {
                // keep the shuttle in maintenance while another affecting access level still has an open door
                if (isShuttleAffectedByAccessLevelInMaintenanceMode(shuttle)){
                    continue;
                }
                shuttleStateChanged = shuttle.isMaintenance() || shuttle.isAutomaticOff();
                shuttle.setMaintenance(false);
                shuttle.setAutomaticOff(false);
            }
            if(shuttleStateChanged) {
                // Request id 0 asks the shuttle to report its new state unsolicited.
                shuttle.handleStatusRequest(0);
            }

        }
    }

    /**
     * Inverse of isShuttleAffectedByMaintenance: lists every access track with door states whose
     * opening would put this shuttle into maintenance.
     */
    private List<AccessTrack> getAccessTracksAffectingShuttle(BinFlexiShuttle shuttle) {
        List<AccessTrack> accessTracksAffectingShuttle = new ArrayList<>();

        for (AccessTrack accessTrack : accessDoorStates.keySet()) {
            if (shuttle.getRackingAisle() != accessTrack.getRackingAisle()) {
                continue;
            }
            if (shuttle.accessLevel == accessTrack.getAccessLevel()) {
                accessTracksAffectingShuttle.add(accessTrack);
                continue;
            }

            int disableAbove = getDriveLevelsToDisableAboveAccessLevel(accessTrack);
            // Example: access level 2 with disableAbove 2 affects shuttles on access level 3 at
            // drive levels 1 and 2 only.
            if ((disableAbove > 0) && ((shuttle.accessLevel - 1) == accessTrack.getAccessLevel()) && (shuttle.getDriveLevel() <= disableAbove)) {
                accessTracksAffectingShuttle.add(accessTrack);
                continue;
            }

            int disableBelow = getDriveLevelsToDisableBelowAccessLevel(accessTrack);
            // Example: access level 2 with disableBelow 2, and access level 1 in that aisle having
            // 6 drive tracks, affects shuttles there at drive levels 5 and 6, since 6 minus 2 is
            // 4.
            if ((disableBelow > 0) && ((shuttle.accessLevel + 1) == accessTrack.getAccessLevel())) {
                int driveLanesInLevel = getDrivingLanesInAccessLevel(accessTrack.getRackingAisle(), shuttle.accessLevel);
                if (shuttle.getDriveLevel() > (driveLanesInLevel - disableBelow)) {
                    accessTracksAffectingShuttle.add(accessTrack);
                }
            }
        }

        return accessTracksAffectingShuttle;
    }

    private boolean isShuttleAffectedByAccessLevelInMaintenanceMode(BinFlexiShuttle shuttle) {
         // True if any access track affecting the shuttle still has an open door;
         // updateShuttleStates uses this to keep the shuttle in maintenance.
         return getAccessTracksAffectingShuttle(shuttle).stream()
                 .map(this::getAccessDoorStates)
                 .anyMatch(AccessDoorStates::isAnyDoorOpen);
    }

    private Set<BinFlexiShuttle> getShuttlesForMaintenance(AccessTrack accessTrack) {
        return getRegisteredShuttles().stream()
                .filter(shuttle -> isShuttleAffectedByMaintenance(accessTrack, shuttle))
                .collect(Collectors.toSet());
    }

    /**
     * The count of configured drive tracks is used as the top drive level number, which holds when
     * the drive levels there are numbered 1 to n.
     */
    private int getDrivingLanesInAccessLevel(int rackingAise, int accessLevel) {
        return (int) driveTracks
                .stream()
                .filter(driveTrack -> driveTrack.getRackingAisle() == rackingAise)
                .filter(driveTrack -> driveTrack.getAccessLevel() == accessLevel)
                .count();
    }

    /**
     * Shuttles in another aisle are never affected; the same access level always is; neighbouring
     * levels follow the disable-above/below limits.
     */
    private boolean isShuttleAffectedByMaintenance(AccessTrack accessTrack, BinFlexiShuttle shuttle) {
        if(shuttle.getRackingAisle() != accessTrack.getRackingAisle()) {
            return false;
        }

        int shuttleAcessLevel = shuttle.getAccessLevel();
        if(shuttleAcessLevel == accessTrack.getAccessLevel()) {
            return true;
        }

        int diffOfAccessLevel = shuttleAcessLevel - accessTrack.getAccessLevel();
        int driveLevelsToDisableAboveAccessLevel = getDriveLevelsToDisableAboveAccessLevel(accessTrack);
        int driveLevelsToDisableBelowAccessLevel = getDriveLevelsToDisableBelowAccessLevel(accessTrack);

        // diffOfAccessLevel 1 means the shuttle is one access level above; a limit of 0 or less
        // disables nothing.
        if(diffOfAccessLevel == 1 && driveLevelsToDisableAboveAccessLevel > 0) {
            return shuttle.getDriveLevel() <= driveLevelsToDisableAboveAccessLevel;

        }
        else if(diffOfAccessLevel == -1 && driveLevelsToDisableBelowAccessLevel > 0) {
            // Example: 6 drive tracks in the level below with limit 2 affect drive levels 5 and 6.
            int maxDriveLevel = getDrivingLanesInAccessLevel(accessTrack.getRackingAisle(), accessTrack.getAccessLevel() - 1);
            return shuttle.getDriveLevel() > maxDriveLevel - driveLevelsToDisableBelowAccessLevel;
        }

        return false;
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

    public List<DriveTrack> getDriveTracks() {
        return driveTracks;
    }

    public void setAac(int aac) {
        this.aac = aac;

    }

    public int getAac() {
        return aac;
    }

    public boolean isAutomaticShuttleRegistration() {
        return automaticShuttleRegistration;
    }

    public void setAutomaticShuttleRegistration(boolean automaticShuttleRegistration) {
        this.automaticShuttleRegistration = automaticShuttleRegistration;
    }

    /**
     * Returns the first track matching all three coordinates, or null.
     */
    public DriveTrack getDriveTrack(int rackingAisle, int accessLevel, int driveLevel) {
        for (DriveTrack track : driveTracks) {
            if (track.getRackingAisle() == rackingAisle && track.getAccessLevel() == accessLevel && track.getDriveLevel() == driveLevel) {
                return track;
            }
        }
        return null;
    }

    /**
     * Looks up by rack Y coordinate instead of levels; first match or null.
     */
    public DriveTrack getDriveTrack(int rackingAisle, int rackYCoord) {
        for (DriveTrack track : driveTracks) {
            if (track.getRackingAisle() == rackingAisle && track.getRackYCoord() == rackYCoord) {
                return track;
            }
        }
        return null;
    }

    public List<DriveLevelsToDisableAboveAndBelowAccessLevel> getDriveLevelToDisableAboveAndBelowAccessLevel () {
        return driveLevelsToDisableAboveAndBelowAccessLevel;
    }

    public int getDriveLevelsToDisableAboveAccessLevel(AccessTrack accessTrack) {
        // The first configuration entry matching aisle and access level wins; without one, callers
        // get 0, which disables no neighbouring drive level.
        for (DriveLevelsToDisableAboveAndBelowAccessLevel accessLevelToDisableAbove : driveLevelsToDisableAboveAndBelowAccessLevel) {
            if (accessLevelToDisableAbove.getRackingAisle() == accessTrack.getRackingAisle() && accessLevelToDisableAbove.getAccessLevel() == accessTrack.getAccessLevel()) {
                return accessLevelToDisableAbove.getDriveLevelsToDisableAbove();
            }
        }
        core.logWarn(this, "drive levels to disable above access levels are not configured for rackingAisle " + accessTrack.getRackingAisle() + " and accessLevel " + accessTrack.getAccessLevel());
        return 0;
    }

    public int getDriveLevelsToDisableBelowAccessLevel(AccessTrack accessTrack) {
        for (DriveLevelsToDisableAboveAndBelowAccessLevel accessLevelToDisableAbove : driveLevelsToDisableAboveAndBelowAccessLevel) {
            if (accessLevelToDisableAbove.getRackingAisle() == accessTrack.getRackingAisle() && accessLevelToDisableAbove.getAccessLevel() == accessTrack.getAccessLevel()) {
                return accessLevelToDisableAbove.getDriveLevelsToDisableBelow();
            }
        }
        core.logWarn(this, "drive levels to disable below access levels are not configured for rackingAisle " + accessTrack.getRackingAisle() + " and accessLevel " + accessTrack.getAccessLevel());
        return 0;
    }

    @Override
    public List<ConnectorNGKPConnection> getNGKPConnections() {
        // A single connection built from this entity's ports and ids; the second argument is
        // passed as null.
        return Arrays.asList(new ConnectorNGKPConnection(getId(), null, senderPort, receiverPort, senderId, receiverId));
    }

    public List<FlexiPositionRange> getChargingPositionRanges() {
        return chargingPositionRanges;
    }

    public List<FlexiPositionRange> getChargingPositionRangesByYLevel(int driveLevel) {
        // Keeps the ranges whose Y range, as given by toYIntRange, contains the passed value.
        List<FlexiPositionRange> chargingPositionRangesByYLevel = chargingPositionRanges.stream()
                                                                        .filter(cRange -> cRange.toYIntRange().contains(driveLevel))
                                                                        .collect(Collectors.toList());
        return chargingPositionRangesByYLevel;
    }

    public void addChargingPositionRanges(Collection<FlexiPositionRange> ranges) {
        // Appends to the live list, so the dialog and the Y-range lookups see the new ranges at
        // once.
        chargingPositionRanges.addAll(ranges);
    }

    public List<FlexiPositionRange> getMaintenancePositionRanges() {
        return maintenancePositionRanges;
    }

    public void setWipRelevant(boolean wipRelevant) {
        this.wipRelevant = wipRelevant;
    }

    public boolean isWipRelevant() {
        return wipRelevant;
    }

    @Override
    public String getMfsServiceName() {
        return mfsServiceName;
    }

    public void setMfsServiceName(String mfsServiceName) {
        this.mfsServiceName = mfsServiceName;
    }

    public void setChargingPositionRanges(List<FlexiPositionRange> chargingPositionRanges) {
        this.chargingPositionRanges = chargingPositionRanges;
    }
    
    public List<FlexiShuttleLevelRestriction> getShuttleLevelRestrictions() {
        return shuttleLevelRestrictions;
    }

    public void setShuttleLevelRestrictions(List<FlexiShuttleLevelRestriction> shuttleLevelRestrictions) {
        this.shuttleLevelRestrictions = shuttleLevelRestrictions;
    }

    public InetAddress getPreferredNetworkInetAdress() {
        // Matches either the InetAddress toString form (host name, slash, address) or the bare
        // address text; the first match wins and null means no match.
        Optional<InetAddress> optNet = ConnectorUtils.getAvailableIp4InetAddresses().stream()
                .filter(net -> net.toString().equals(preferredNetwork) || net.getHostAddress().contentEquals(preferredNetwork)).findFirst();
        if (optNet.isPresent()) {
            return optNet.get();
        }
        return null;
    }

    public List<InitPositionOfShuttle> getPosOfShuttles() {
        return posOfShuttles;
    }

    /**
     * Needs at least one drive track: OptionalInt.getAsInt throws NoSuchElementException on an
     * empty stream. The charging and maintenance Y check skips it when there are none.
     */
    public Integer getMinY() {
        OptionalInt min = driveTracks.stream().mapToInt(d -> d.getRackYCoord()).min();
        return min.getAsInt();
    }

    /**
     * Like getMinY it needs at least one drive track; together they bound the default Y range for
     * charging and maintenance ranges.
     */
    public Integer getMaxY() {
        OptionalInt max = driveTracks.stream().mapToInt(d -> d.getRackYCoord()).max();
        return max.getAsInt();
    }

    public int getAisle() {
        // Reports the first drive track's aisle, assuming one aisle per AAC; -1 means no drive
        // tracks are configured.
        if (getDriveTracks() != null && !getDriveTracks().isEmpty()) {
            return getDriveTracks().get(0).getRackingAisle();
        }
        return -1;
    }
}
