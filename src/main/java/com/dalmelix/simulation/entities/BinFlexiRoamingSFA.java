/*
 * Adds roaming-shuttle handling to a shuttle control unit by keeping roaming settings and
 * overriding how status, overview and access telegrams are built or handled. onAttributesChanged
 * publishes the settings to the property system and onPropertiesChanged reads them back, so both
 * must agree on the keys used. Detail telegrams for roaming shuttles use TT1419 version 3 topic 23
 * with rack X and roaming Z positions, while other shuttles fall back to the base class. Access
 * control requests update the per-track door states held in accessDoorStates, which
 * sendOverviewTelegram then reports.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.ngkp.TT1419;
import com.dalmelix.simulation.telegrams.ngkp.TT1419Version3Topic23;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1430Version3Topic22;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version3Topic22;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Entity class for BinFlexiRoamingSFA.<br>
 * Control unit of a BinFlexiShuttle system that works with roaming shuttles.<br>
 */
public class BinFlexiRoamingSFA extends BinFlexiShuttleAAC {

	/**
	 * the serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 and is only changed through the setter or the "maxAllowedShuttles" property.
	 */
	@PropertyTooltip("Maximum allowed shuttles within AAC")
	protected int maxAllowedShuttles;

	@PropertyTooltip("Minimum distance between shuttles within a storage/roaming channel (in mm)")
	protected int minDistanceShuttles;

	/**
	 * Published under the property key "border", not under the field name, so code reading the
	 * property must use that key.
	 */
	@PropertyTooltip("Point (z in mm) in roaming channel which is boundary to neighbouring AAC. <br>The value 0 means that there is no neighbouring AAC")
	protected int boundaryPointZ;

	@PropertyTooltip("Minimum distance to a crossing if another shuttle is about to pass it in z direction (in mm)")
	protected int clearanceDistanceZ;

	@PropertyTooltip("Minimum distance to a crossing if another shuttle is about to pass it in x direction (in mm)")
	protected int clearanceDistanceX;

	/**
	 * Transient, so it is not serialized with the entity; clone gives each copy its own list
	 * holding the same station objects.
	 */
	@PropertyTooltip("list of X position ranges (e.g. coordinates of transfer point 900-1800)<br>"
			+ "where a roaming shuttle is able to charge its battery")
	protected transient List<FlexiRoamingChargingStation> roamingChargingStations;

	/**
	 * cache of crossings this BinFlexiRoamingSFA is involved with.
	 */
	protected transient TreeSet<FlexiBlockCrossingInfo> crossingsCache;

    /**
     * Constructor.
     */
    public BinFlexiRoamingSFA() {
    	// Sets up the base state first, then the roaming collections start empty so later addAll
    	// calls never meet a null list.
    	super();
    	// Created without a comparator, so the stored crossing infos must be Comparable to be
    	// added.
    	crossingsCache = new TreeSet<>();
    	roamingChargingStations = new ArrayList<>();
    }
	
	/**
	 * Copy constructor to create an instance of the sub class <b>BinFlexiRoamingSFA</b> from a given instance <br>
	 * of <b>BinFlexiShuttleAAC</b>.
	 * @param binFlexiShuttleAAC The super class instance to copy.
	 */
	public BinFlexiRoamingSFA(BinFlexiShuttleAAC binFlexiShuttleAAC) {
		// Only the listed base attributes are taken over. The roaming settings keep their Java
		// defaults and the lists start empty until properties or setters assign them.
		crossingsCache = new TreeSet<>();
		roamingChargingStations = new ArrayList<>();
		// The base no-argument constructor runs implicitly before this point, and these
		// assignments then overwrite its values with those of the given instance.
		this.domain = binFlexiShuttleAAC.getDomain();
		this.id = binFlexiShuttleAAC.getId();
		this.aac = binFlexiShuttleAAC.getAac();
		this.layer = binFlexiShuttleAAC.getLayer();
		this.chargingPositionRanges = binFlexiShuttleAAC.getChargingPositionRanges();
		this.shuttleLevelRestrictions = binFlexiShuttleAAC.getShuttleLevelRestrictions();
		this.posx = binFlexiShuttleAAC.getPosx();
		this.posy = binFlexiShuttleAAC.getPosy();
		this.posz = binFlexiShuttleAAC.getPosz();
		this.sizex = binFlexiShuttleAAC.getSizex();
		this.sizey = binFlexiShuttleAAC.getSizey();
		this.sizez = binFlexiShuttleAAC.getSizez();
		this.senderId = binFlexiShuttleAAC.getSenderId();
		this.receiverId = binFlexiShuttleAAC.getReceiverId();
		this.senderPort = binFlexiShuttleAAC.getSenderPort();
		this.receiverPort = binFlexiShuttleAAC.getReceiverPort();
		this.mfsServiceName = binFlexiShuttleAAC.getMfsServiceName();
		this.wipRelevant = binFlexiShuttleAAC.isWipRelevant();
	}
    
    @Override
    public BinFlexiRoamingSFA clone() {
    	// Replaces the shallow-copied list with a new list so adding or removing stations on the
    	// copy leaves the original untouched; a null list makes the ArrayList constructor throw,
    	// which lands in the catch and yields null, so callers must handle a null result.
    	try {
    		BinFlexiRoamingSFA entity = (BinFlexiRoamingSFA) super.clone();
    		entity.roamingChargingStations = new ArrayList<>(roamingChargingStations);
    		
    		return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
    }

	@Override
	public void onAttributesChanged() {
		// Runs the base publishing first, then adds the roaming values with default 0 in the
		// "Roaming" group.
		super.onAttributesChanged();
		
		setIntegerProperty("maxAllowedShuttles", maxAllowedShuttles, 0, "Roaming");
		setIntegerProperty("minDistanceShuttles", minDistanceShuttles, 0, "Roaming");
		setIntegerProperty("border", boundaryPointZ, 0, "Roaming");
		setIntegerProperty("clearanceDistanceX", clearanceDistanceX, 0, "Roaming");
		setIntegerProperty("clearanceDistanceZ", clearanceDistanceZ, 0, "Roaming");
		setListProperty("roamingChargingStations", roamingChargingStations, "Roaming", createPojoListProperty(FlexiRoamingChargingStation.class) );
	}
	
	@Override
	public void onPropertiesChanged() {
		// Base properties are read first; each roaming field is then overwritten from its
		// property, and the charging station list reference is replaced by the one from the
		// property.
		super.onPropertiesChanged();
		
		maxAllowedShuttles = getIntegerProperty("maxAllowedShuttles");
		minDistanceShuttles = getIntegerProperty("minDistanceShuttles");
		boundaryPointZ = getIntegerProperty("border");
		clearanceDistanceX = getIntegerProperty("clearanceDistanceX");
		clearanceDistanceZ = getIntegerProperty("clearanceDistanceZ");
		roamingChargingStations = getListProperty("roamingChargingStations", FlexiRoamingChargingStation.class);
	}
	
	@Override
	protected void sendDetailTelegram(BinFlexiShuttle shuttle, TT1419.EventCode eventCode, int statusRequestID) {
		
		// Only roaming shuttles carry the extra fields below; any other shuttle type gets the base
		// telegram unchanged.
		if ( !(shuttle instanceof BinFlexiRoamingShuttle) ) {
			super.sendDetailTelegram(shuttle, eventCode, statusRequestID);
			return;
		}
		BinFlexiRoamingShuttle roamingShuttle = (BinFlexiRoamingShuttle)shuttle;

		TT1419Version3Topic23 detailTelegram = new TT1419Version3Topic23();
		detailTelegram.setRequestID(statusRequestID);
		detailTelegram.setAac(aac);
		detailTelegram.setSrm(roamingShuttle.getShuttleNumber());
		detailTelegram.setStorageAisle(roamingShuttle.getRackingAisle());
		detailTelegram.setAccessLevel(roamingShuttle.getAccessLevel());
		detailTelegram.setDriveLevel(roamingShuttle.getDriveLevel());
		// The sequential arrangement is always reported as 1.
		detailTelegram.setSequentialArrangement(1);
		detailTelegram.setEventCode(eventCode); 
		
		setShuttleIpAddress(detailTelegram, roamingShuttle);
		
		// The shuttle's receiver port is the MFS-to-shuttle port and its sender port the
		// shuttle-to-MFS port, so the pairs are crossed on purpose.
		detailTelegram.setTcpPortMfs2Shuttle(roamingShuttle.getReceiverPort());
		detailTelegram.setTcpPortShuttle2Mfs(roamingShuttle.getSenderPort());
		// The shuttle's sender id fills both the partner id and the NGKP shuttle id, and its
		// receiver id both MFS id fields.
		detailTelegram.setShuttlePartnerId(roamingShuttle.getSenderId());
		detailTelegram.setMfsId(roamingShuttle.getReceiverId());
		detailTelegram.setNgkpIdShuttle(roamingShuttle.getSenderId());
		detailTelegram.setNgkpIdMfs(roamingShuttle.getReceiverId());
		// A missing serial number is sent as an empty string.
		detailTelegram.setSerialNumber(
				roamingShuttle.getSerialNumber() == null ? "" : roamingShuttle.getSerialNumber());
		// Enum valueOf needs the device type string to match a constant name exactly; any other
		// value throws IllegalArgumentException and no telegram is sent.
		detailTelegram.setDeviceType(TT1419.DeviceType.valueOf(roamingShuttle.getDeviceType()));
		detailTelegram.setMaxGripperWidth(roamingShuttle.getMaxGripperWidth());
		detailTelegram.setMajorHardwareVersion(roamingShuttle.getMajorHardwareVersion());
		detailTelegram.setMinorHardwareVersion(roamingShuttle.getMinorHardwareVersion());
		detailTelegram.setMajorSoftwareVersion(roamingShuttle.getMajorSoftwareVersion());
		detailTelegram.setMinorSoftwareVersion(roamingShuttle.getMinorSoftwareVersion());
		detailTelegram.setConnectingAisle(roamingShuttle.getConnectingAisle());
		detailTelegram.setX(roamingShuttle.getCurrentRackX());
		detailTelegram.setZ(roamingShuttle.getCurrentRoamingZ());

		sendTelegram(detailTelegram);
	}
	
	@Override
	protected void sendOverviewTelegram(AccessTrack accessTrack, int statusRequestID) {
		
		TT1434Version3Topic22 overviewTelegram = new TT1434Version3Topic22();
        overviewTelegram.setRequestID(statusRequestID);
        overviewTelegram.setAac(aac);
        overviewTelegram.setAutomaticOn(automatic);
        overviewTelegram.setFireAlarm(fireAlarm);
        overviewTelegram.setError(error);
        overviewTelegram.setEmergencyStop(emergencyStop);
        // Both the registered and the connected count are the number of registered shuttles.
        overviewTelegram.setRegisteredFlexiShuttles(getRegisteredShuttles().size());
        overviewTelegram.setConnectedFlexiShuttles(getRegisteredShuttles().size());
        overviewTelegram.setStorageAisle(accessTrack.getRackingAisle());
        // The connecting aisle is filled with the track's racking aisle.
        overviewTelegram.setConnectingAisle(accessTrack.getRackingAisle());
        overviewTelegram.setAccessLevel(accessTrack.getAccessLevel());

        // The track must already have an entry in accessDoorStates; with none, states is null and
        // the next line throws a NullPointerException.
        AccessDoorStates states = accessDoorStates.get(accessTrack);
        overviewTelegram.setStatusCodeDoor1(states.getAccessStateDoor1());
        overviewTelegram.setStatusCodeDoor2(states.getAccessStateDoor2());
        overviewTelegram.setStatusCodeDoor3(states.getAccessStateDoor3());
        overviewTelegram.setStatusCodeDoor4(states.getAccessStateDoor4());
        
        overviewTelegram.setDisableDriveLevelsAbove(getDriveLevelsToDisableAboveAccessLevel(accessTrack));
        overviewTelegram.setDisableDriveLevelsBelow(getDriveLevelsToDisableBelowAccessLevel(accessTrack));
        
        // Every aisle is always reported as reachable.
        overviewTelegram.setAisleNotReachable(0);

        sendTelegram(overviewTelegram);
	}
	
	@Override
	protected void handleAccessControl(TT1430 tt1430) {
		
		// The cast requires a version 3 topic 22 telegram; any other TT1430 subtype throws
		// ClassCastException here.
		TT1430Version3Topic22 tt1430Version3 = (TT1430Version3Topic22) tt1430;
		
		core.logInfo(this, "handle access control request for request id " + tt1430.getStatusRequestID());
		
		// The track is rebuilt from the telegram fields so it can be used to look up the stored
		// door states.
		AccessTrackRoaming accessTrack =
				new AccessTrackRoaming(tt1430Version3.getStorageAisle(), tt1430Version3.getAccessLevel(), tt1430Version3.getConnectingAisle(), 0);
		
		// Requests for tracks this unit does not control are logged and leave all door states
		// unchanged.
		if(!controlsTrack(accessTrack.getRackingAisle(), accessTrack.getAccessLevel())){
			core.logWarn(this, String.format("MFS sends access control telegram for "
					+ "track (%d/%d) which is not controlled by this SFA",
					accessTrack.getRackingAisle(), accessTrack.getAccessLevel()));
			return;
		}
		
		// The four doors are handled one after another and independently, so one door's state does
		// not affect the others.
		handleAccessDoorState(accessTrack, 1, tt1430Version3.getControlCodeDoor1());
		handleAccessDoorState(accessTrack, 2, tt1430Version3.getControlCodeDoor2());
		handleAccessDoorState(accessTrack, 3, tt1430Version3.getControlCodeDoor3());
		handleAccessDoorState(accessTrack, 4, tt1430Version3.getControlCodeDoor4());
	}
	
	private void handleAccessDoorState(AccessTrackRoaming accessTrack, int door, TT1430Version3Topic22.AccessDoorControlCode accessDoorControlCode) {
		
		// The current state decides the outcome; only a pending request can move to an open door.
		TT1434.AccessDoorStatusCode accessDoorState = getAccessDoorStates(accessTrack).getAccessState(door);
		
		switch (accessDoorState) {
		case NO_ACCESS_REQUESTED:
			core.logInfo(this,
					String.format("MFS send access control telegram for %s door %d with %s although no access was requested.",
					accessTrack, door, accessDoorControlCode));
			break;
			
		case ACCESS_REQUEST_PENDING:
			// Any control code other than ACCESS_ALLOWED leaves the request pending, so a later
			// telegram can still grant it.
			if (accessDoorControlCode == TT1430Version3Topic22.AccessDoorControlCode.ACCESS_ALLOWED) {
				core.logInfo(this, String.format("MFS allows access to %s", accessTrack));
				changeAccessState(accessTrack, door, TT1434.AccessDoorStatusCode.ACCESS_LEVEL_DOOR_OPEN);
			}
			break;
			
		// A second grant while the door is already open is logged as an error but does not change
		// the state.
		case ACCESS_LEVEL_DOOR_OPEN:
			core.logError(this,
					String.format("MFS send access control telegram for %s door %d with %s although access is in progress.",
					accessTrack, door, accessDoorControlCode));
			break;

		// Every other door state is left as it is without logging.
		default:
			break;
		}
	}
		
	// Getter and setter methods
	
	 public int getMaxAllowedShuttles() {
		return maxAllowedShuttles;
	}
	
	public void setMaxAllowedShuttles(int maxAllowedShuttles) {
		this.maxAllowedShuttles = maxAllowedShuttles;
	}
	
	public int getMinDistanceShuttles() {
		return minDistanceShuttles;
	}
	
	public void setMinDistanceShuttles(int minDistanceShuttles) {
		this.minDistanceShuttles = minDistanceShuttles;
	}
	
	 public int getBoundaryPointZ() {
		return boundaryPointZ;
	}
	
	public void setBoundaryPointZ(int boundaryPointZ) {
		this.boundaryPointZ = boundaryPointZ;
	}

	public int getClearanceDistanceX() {
		return clearanceDistanceX;
	}

	public int getClearanceDistanceZ() {
		return clearanceDistanceZ;
	}

	public void setClearanceDistanceX(int distanceX) {
		this.clearanceDistanceX = distanceX;
	}

	public void setClearanceDistanceZ(int distanceZ) {
		this.clearanceDistanceZ = distanceZ;
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in this entity.
	 */
	public List<FlexiRoamingChargingStation> getRoamingChargingStations() {
		return roamingChargingStations;
	}
	/**
	 * Appends to the current list, keeping duplicates; a null argument throws
	 * NullPointerException.
	 */
	public void addRoamingChargingStations(Collection<FlexiRoamingChargingStation> ranges) {
		this.roamingChargingStations.addAll(ranges);
	}
	public void setRoamingChargingStations(List<FlexiRoamingChargingStation> roamingChargingStations) {
		// Stores the given reference as it is, so the caller and this entity share one list
		// afterwards.
		this.roamingChargingStations = roamingChargingStations;
	}
}
