/*
 * Simulates a bin shuttle that runs on one track of a rack aisle, executes TT1415 transport
 * orders, tracks a power cap charge in percent and reports its state in TT1434 status telegrams.
 * On reset it looks for the single AAC that controls its aisle, access level and drive level, and
 * takes the track's y coordinate and charging ranges from it. On start it registers at that AAC
 * and moves to its initial location. A periodic onNotify callback updates the rack x coordinate,
 * charges the cap while the shuttle stands in a charging range and drains it while idle. Moves and
 * fork transfers subtract energy computed from a friction and kinetic model. Orders must pass
 * checkBeforeMoving before they run, and every acknowledgement carries the charge level and the
 * power consumed.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.BinFlexiShuttleRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT1415;
import com.dalmelix.simulation.telegrams.ngkp.TT1415Subtype1010;
import com.dalmelix.simulation.telegrams.ngkp.TT1415TOBlockVersion2;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1430;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version2;
import com.dalmelix.simulation.utils.MathUtils;

import groovy.lang.IntRange;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JFrame;

/**
 * The three discharge rates are skipped when JSON is read or written; dischargeRateIdle is the
 * only one held here, and initializePowerManagementParameters sets it on every reset.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties({"dischargeRateIdle", "dischargeRateEmpty", "dischargeRateLoaded"})
public class BinFlexiShuttle extends AbstractSRM2 implements IDynamicNGKPPortAssignment {

	private static final long serialVersionUID = 1L;

	// Depth step between successive TUs of one TO block in computeDepth; a further 240 is always
	// subtracted on top of it.
	public static final int DEFAULT_DEPTH_OFFSET = 480;

	// Charge rate in percent per second. onLoad also falls back to it when a stored rate is above
	// 5.
	public static final double DEFAULT_CHARGE_RATE = 2.6372;

	// Background colour used by getBackgroundColor while the first block of the active order
	// carries order code 14051 or 14052.
	protected static final Color entityReferenceRunColor = new Color(185, 71, 255);

    // [m/s^2]
    private static final double gravityAcceleration = 9.81;

    // correction factor for kf (friction factor)
    private static final double correctionFactor2 = 0.92;

    // correction factor for efficiency for acceleration movement
    private static final double accelerationEnergyConversionEfficiencyFactor = 1.15;

    // correction factor for efficiency for deceleration movement
    private static final double decelerationEnergyConversionEfficiencyFactor = 1.25;

	// Together with accessLevel and driveLevel, selects the responsible AAC in findResponsibleAAC
	// and the drive track in onReset, so a change only takes effect after the next reset.
	@PropertyTooltip("the aisle number which the shuttle drives in")
	protected int rackingAisle;

	// Written as a 2-byte value at offset 32 of every status telegram.
	@PropertyTooltip("the rack/building access level (there are a maximum of 8 y/shuttle levels per access level)")
	protected int accessLevel;

	/**
	 * @see #driveLevel, kept for backward compatibility
	 */
	@Deprecated
	protected int yLevel;

	// Written at offset 34 of the status telegram. It is also the fallback for rackYCoord when no
	// AAC or drive track is found.
	@PropertyTooltip("drive level (vertical level) of the shuttle within the access level")
	protected int driveLevel;

	@PropertyTooltip("shuttle number, starting with 1, for shuttles sharing same rail " +
			"(same drive and access level).<br>Value > 1 only in the case of more than one " +
			"shuttle sharing the rail.")
	protected int shuttleNumber;

	// Written at offset 60 of every status telegram.
	@PropertyTooltip("flexi-shuttle device type number")
	protected int deviceType;

	@PropertyTooltip("serial number reported to MFS during shuttle registration")
	protected String serialNumber;

	// NON_DEFAULT leaves a zero value out of the JSON output, so unset optional info fields do not
	// appear in saved files.
	@PropertyTooltip("maximum width that the shuttle gripper can open to (info)")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int maxGripperWidth;

    @PropertyTooltip("major hardware version of the shuttle")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int majorHardwareVersion;

	@PropertyTooltip("minor hardware version of the shuttle")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int minorHardwareVersion;

    @PropertyTooltip("major software version of the shuttle")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int majorSoftwareVersion;

	@PropertyTooltip("minor software version of the shuttle")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int minorSoftwareVersion;

	// Divisor that converts an energy in Ws into percent of charge: cost * 100 / capacity. With
	// the default of 23508 Ws, a 491 Ws fork move costs ceil(49100 / 23508) = ceil(2.09) = 3
	// percent.
	@PropertyTooltip("power cap capacity (in Ws)")
	protected double powerCapCapacity;

	// onNotify adds a quarter of this value on each step of at least 250 time units. The default
	// 2.6372 therefore adds 0.6593 percent per step. A value of 0 stops both charging and idle
	// drain.
	@PropertyTooltip("rate at which the power cap is charged at a charging station (% charge per second)")
	protected double chargeRate;

	// Limits the random offset that sendTelegram adds to the reported consumed power. With 10,
	// random.nextInt(10) - 5 gives an offset from -5 to 4. The offset is applied before Math.abs.
	@PropertyTooltip("maximum charging deviation in percentage. When set the consumed charge will deviate randomly between 0 and the chosen value.")
	protected int maximumChargingDeviation;

	/**
	 * amount of power: from 0% to 100%
	 */
	@RuntimeState
	protected transient double powerCapStatus;

	// Time of the last charge or drain step. onNotify acts only when core.now() is more than 250
	// past it.
	@RuntimeState
	protected transient long lastPowerCapStatusAdjustment;

	// Target charge in percent, set when an order needs more charge than present and the shuttle
	// can charge; 0 means no target. onNotify starts the active order once the target is reached,
	// and setActiveOrder(null) clears it.
	@RuntimeState
	protected transient int chargeToBeforeExecution;

	// property: energy consumption when vehicle is idle, watt
	protected transient double dischargeRateIdle;

	// property: weight of vehicle in kg
	protected transient double vehicleEmptyWeight;

	// property: wheel diameter, mm
	protected transient double wheelDiameter;

	// property: bearing diameter, mm
	protected transient double bearingDiameter;

	// property: bearing friction factor, range [0 .. 1] -> mu1
	protected transient double bearingFrictionFactor;

	// property: side friction factor, range [0 .. 1] -> mu2
    protected transient double sideFrictionFactor;

	// property: rolling friction factor between wheel and surface, mm
	protected transient double rollFrictionDistance;

	// Stays empty until onReset calls findResponsibleAAC, and stays empty when no AAC or more than
	// one AAC claims the track. Methods that call aac.get() depend on it being present.
	protected transient Optional<BinFlexiShuttleAAC> aac = Optional.empty();

	/**
	 * drive-Level/deviceY taken from AAC {@link DriveTrack} or falls back to DriveLevel
	 */
	protected transient int rackYCoord;

	// Rack x ranges in which canCharge returns true. onReset creates a new empty list, and
	// initChargingPositions fills it in onStarted and onRestoreState.
	protected transient List<IntRange> chargingPositioningRanges;

    // Used only by sendTelegram for the charging deviation offset.
    protected transient Random random = new Random();

    // cached instance
    private transient Set<BinFlexiShuttleRack> connectedRackCache;

    /**
     * Tracks the consumed power (in %) during a single order; reported in the reserve field of the acknowledgement.
     */
    @RuntimeState
	protected transient int consumedPower;

	// Reported as bit 0 at byte 18 of the status telegram. Cleared when a reference run block
	// completes.
	@RuntimeState
	protected transient boolean referenceRunRequired = false;

	// While set, startTransportOrder completes the next order without executing it.
	// handleTransportCompletion then sets the error, acknowledges every block with 14284 and
	// clears this flag.
	@RuntimeState
	protected transient boolean requestReferenceRunForCurrentOrNextOrder = false;

	// Last whole percent reported while idle; -1 means none yet. It is reset to -1 while charging
	// or while an order is active, so idle reporting starts over at the next multiple of 5.
	@RuntimeState
	protected transient int lastIdleReportedPowerState = -1;

	// True while charging in a range toward a target, or after a move drops the charge to 5
	// percent or less. Reported as bit 2 at byte 18 of the status telegram.
	@RuntimeState
	protected transient boolean charging;

    // Rack x coordinate of the shuttle, 0 until onNotify first finds it. canCharge tests it
    // against the charging ranges, and handleTransportCompletion sets it to the last block's x.
    @RuntimeState
	protected transient int currentRackX;

    // Filled by getLinkedRacks only while the list is empty. If the shuttle has no linked racks,
    // the lookup repeats on every call.
    protected transient List<BinFlexiShuttleRack> linkedRacksCache;

	// Sets geometry and motion defaults for the AbstractSRM2 logic: travel speed 4 m/s and
	// acceleration 1.5 m/s², which the energy model also uses. Orders are TT1415 version 2 and
	// status telegrams use version 2.
	public BinFlexiShuttle() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;

		placesx = 1;
		placesy = 1;
		placesz = 1;

		invertx = false;
		inverty = false;
		invertz = false;

		travelSpeed = 4;
		telegramType = 1415;
		telegramVersion = 2;
		statusVersion = 2;
		travelAcceleration = 1.5;
		liftSpeed = 1.8;
		liftAcceleration = 2;
		positioningTime = 1000;
		forkSpeed = 1.5;
		forkAcceleration = 1.2;
		doubleForkMovementTime = true;
		forkAdditionalTime = 1200;
		itemRotation = 0;
		movementOptions = 0;
		checkForkPlace = false;
		// Space key shared with the transfer rack. Rack coordinates are only matched within this
		// space.
		space = BinFlexiShuttleTransferRack.SHUTTLE_SPACE;

		shuttleNumber = 1;
		deviceType = 1;

		// Capacity in Ws; also the divisor in every Ws-to-percent conversion.
		powerCapCapacity = 23508;
		chargeRate = DEFAULT_CHARGE_RATE;
		consumedPower = 0;
        maximumChargingDeviation = 0;
		charging = false;
		currentRackX = 0;
        linkedRacksCache = new ArrayList<>();
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// The deprecated yLevel is copied only when driveLevel is still 0, so an explicitly set
		// driveLevel wins.
		if (driveLevel == 0 && yLevel != 0) {
			driveLevel = yLevel;
		}

		//backward compatibility
		if (chargeRate > 5) {
			// A stored rate above 5 comes from the older rate in Ws. For example, 50 is replaced
			// by 2.6372 percent per second.
			chargeRate = DEFAULT_CHARGE_RATE;
			logInfo("detected old charge rate in Ws - set to default % " + chargeRate);
		}
	}

	@Override
	public void onAttributesChanged() {
		// Pushes field values into the property sheet under the group "FlexiShuttle".
		// onPropertiesChanged reads the same names back, so a new property must be added to both
		// lists.
		super.onAttributesChanged();

		setIntegerProperty("rackingAisle", rackingAisle, 0, "FlexiShuttle");
		setIntegerProperty("accessLevel", accessLevel, 0, "FlexiShuttle");
		setIntegerProperty("driveLevel", driveLevel, 0, "FlexiShuttle");
		setIntegerProperty("shuttleNumber", shuttleNumber, 1, "FlexiShuttle");
		setIntegerProperty("deviceType", deviceType, 1, "FlexiShuttle");
		setDoubleProperty("powerCapCapacity", powerCapCapacity, 0.01, "FlexiShuttle");
		setDoubleProperty("chargeRate", chargeRate, 0.01, "FlexiShuttle");
		setStringProperty("serialNumber", serialNumber, "FlexiShuttle");

		//optional but information if set
		setIntegerProperty("maxGripperWidth", maxGripperWidth, 0, "FlexiShuttle");
		setIntegerProperty("majorHardwareVersion", majorHardwareVersion, 0, "FlexiShuttle");
		setIntegerProperty("minorHardwareVersion", minorHardwareVersion, 0, "FlexiShuttle");
		setIntegerProperty("majorSoftwareVersion", majorSoftwareVersion, 0, "FlexiShuttle");
		setIntegerProperty("minorSoftwareVersion", minorSoftwareVersion, 0, "FlexiShuttle");

		// The only property here given an explicit range, 0 to 100, matching the percentage it
		// stands for.
		setIntegerProperty("maximumChargingDeviation", maximumChargingDeviation, 0, 100,"FlexiShuttle");

		// no longer used
        deleteProperty("mfsServiceName");
	}

	@Override
	public void onPropertiesChanged() {
		// Mirrors onAttributesChanged name for name. Any property missing here keeps its old field
		// value after an edit.
		super.onPropertiesChanged();
		rackingAisle = getIntegerProperty("rackingAisle");
		accessLevel = getIntegerProperty("accessLevel");
		driveLevel = getIntegerProperty("driveLevel");
		shuttleNumber = getIntegerProperty("shuttleNumber");
		deviceType = getIntegerProperty("deviceType");
		serialNumber = getStringProperty("serialNumber");
		maxGripperWidth = getIntegerProperty("maxGripperWidth");
		majorHardwareVersion = getIntegerProperty("majorHardwareVersion");
		minorHardwareVersion = getIntegerProperty("minorHardwareVersion");
		majorSoftwareVersion = getIntegerProperty("majorSoftwareVersion");
		minorSoftwareVersion = getIntegerProperty("minorSoftwareVersion");
		powerCapCapacity = getDoubleProperty("powerCapCapacity");
		chargeRate = getDoubleProperty("chargeRate");
		maximumChargingDeviation = getIntegerProperty("maximumChargingDeviation");
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	/**
	 * Converts old settings from:
	 * <ul>
	 *     <li>BinFlexiShuttleRack#chargingPositionRanges</li>
	 *     <li>BinFlexiShuttleRack#maintenancePositions</li>
	 * </ul>
	 *
	 * to AAC if the charging position ranges of the AAC are empty - One-Time conversion.
	 * # should not affect any already configured AACs anymore
	 */
	protected void checkConvertOldChargingAndMaintenancePositions() {
		// Requires aac to be present, because aac.get() throws otherwise; onReset calls this only
		// in that case. The conversion runs only while the AAC has no charging ranges, so once
		// ranges exist later resets change nothing.
		if (aac.get().getChargingPositionRanges().isEmpty()) {
			// Each old charging x range is widened to cover the AAC's full y span from getMinY to
			// getMaxY.
			IntRange yRange = new IntRange(aac.get().getMinY(), aac.get().getMaxY());

			// Gathers the old ranges of every linked rack into one set before handing them to the
			// AAC.
			Set<FlexiPositionRange> ranges = getLinked(BinFlexiShuttleRack.class).stream()
					.filter(rack -> rack.getChargingPositioningRanges() != null) // to be sure
					.flatMap(rack -> rack.getChargingPositionRanges().stream())
					.map(chargingRange -> new FlexiPositionRange(chargingRange, yRange))
					.collect(Collectors.toSet());

			if (!ranges.isEmpty()) {
				aac.get().addChargingPositionRanges(ranges);
				logInfo("transfered old charging position ranges from " +
						"BinFlexiShuttleRack(s) to BinFlexiShuttleAAC: " + aac.get() + ": " + ranges);
				// Refreshes the AAC's property sheet so the transferred ranges show up and are
				// saved.
				aac.get().onAttributesChanged();
			}

			// maintenance if charging is not present.. it's one of the two
			if (aac.get().getMaintenancePositionRanges().isEmpty()) {
				// Runs only inside the charging check, so maintenance positions are converted only
				// when the AAC also had no charging ranges. Each old x becomes a one-column range
				// from x to x over the full y span.
				ranges = getLinked(BinFlexiShuttleRack.class).stream()
						.filter(rack -> rack.getMaintenancePositions() != null) // to be sure
						.flatMap(rack -> rack.getMaintenancePositions().stream())
						// only one single position, general from min to max y
						.map(x -> new FlexiPositionRange(x, x, aac.get().getMinY(), aac.get().getMaxY(), true))
						.collect(Collectors.toSet());

				if (!ranges.isEmpty()) {
					// Added straight into the list that the AAC's getter returns.
					aac.get().getMaintenancePositionRanges().addAll(ranges);
					logInfo("transfered old maintenance positions from " +
							"BinFlexiShuttleRack(s) to BinFlexiShuttleAAC: " + aac.get() + ": " + ranges);
					aac.get().onAttributesChanged();
				}
			}
		}
	}

	@Override
	public void onReset() {
		super.onReset();

		// Starts the step clock at reset time, so the first charge or drain step happens more than
		// 250 later.
		lastPowerCapStatusAdjustment = core.now();

        // reset to default value
		lastIdleReportedPowerState = -1;
		// Registers for periodic onNotify callbacks, which drive charging, draining and updates of
		// the rack x coordinate.
		core.addNotifier(this);

		// The AAC must be known before rackYCoord and the charging ranges, because both are read
		// from it.
		aac = findResponsibleAAC();
		// Fallback when no AAC or no drive track exists for this aisle, access level and drive
		// level.
		rackYCoord = driveLevel;
		// Left empty here; initChargingPositions fills it once the run starts or its state is
		// restored.
		chargingPositioningRanges = new LinkedList<>();
		currentRackX = 0;

		if (aac.isPresent()) {
			// replace rackYCoord by accurate track value if possible
			DriveTrack driveTrack =  aac.get()
					.getDriveTrack(rackingAisle, accessLevel, driveLevel);

			if (driveTrack != null) {
				rackYCoord = driveTrack.getRackYCoord();
			}

            // import any charging related attribute of linked shuttle rack into AAC
            checkConvertOldChargingAndMaintenancePositions();
		}
		// Restores the power cap to 99 percent and reloads the fixed physics constants on every
		// reset.
		initializePowerManagementParameters();
	}

    @Override
	public void onConnectionPortAssigment(ConnectorNGKPConnection connection) {
		// Created on first use to hold the design-time port values.
		if (stash == null) {
			stash = new HashMap<>();
		}

		/* only 1st connection shall define replacement port values for stash ;-)
		   we have to replace all port values with this first set, because the next connection
		   will need specific port information from simulation mode (e.g. returnThresholdPort or specialServicePort) */
		if (!stash.containsKey("senderPort")) {
			// Only the first assignment stores the original ports, so onExitRuntimeMode restores
			// the design-time values and not those of an earlier connection.
			stash.put("receiverPort", receiverPort);
			stash.put("senderPort", senderPort);
		}

		// Adopts this connection's ports; onAttributesChanged then copies them into the property
		// sheet.
		receiverPort = connection.getReceiverPort();
		senderPort = connection.getSenderPort();

		onAttributesChanged();
	}

	@Override
	public void onExitRuntimeMode() {
		// Restores the saved ports only when a connection assignment stored them, before the
		// superclass leaves runtime mode.
		if (stash != null && stash.containsKey("senderPort")) {
			this.receiverPort = (Integer) stash.get("receiverPort");
			this.senderPort = (Integer) stash.get("senderPort");
			onAttributesChanged();
		}
		super.onExitRuntimeMode();
	}

	// Fixed values, not editable properties: idle power in W, empty mass in kg, wheel and bearing
	// diameters and rolling distance in mm, and two dimensionless friction factors.
	public void initializePowerManagementParameters() {
		powerCapStatus = 99; // [%]
		dischargeRateIdle = 38.5; // [watt]
		vehicleEmptyWeight = 106; // [kg]
		wheelDiameter = 120; // [mm]
		bearingDiameter = 20; // [mm]
		// The float literals are widened to double, giving values within about 1e-10 of 0.005 and
		// 0.002.
		bearingFrictionFactor = 0.005f;
		sideFrictionFactor = 0.002f;
		rollFrictionDistance = 2; // [mm]
		consumedPower = 0;
	}

	@Override
	public void resetLastPosition() {
		super.resetLastPosition();
		resetLastPosition(lastX, 0);
	}

	@Override
	public void onStarted() {
		handleOpcuaAlertReset();
		// Charging ranges must be loaded before placeOntoInitialLocation, whose fallback placement
		// walks through them.
		initChargingPositions();
		//if autoShuttleReg -> register by AAC at beginning
		registerAtAAC(false);
		placeOntoInitialLocation();
	}

	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		super.onRestoreState(state);
		// The charging ranges are transient and not part of the saved state, so they are rebuilt
		// from the AAC after restoring.
		initChargingPositions();
	}

	@Override
	public boolean isOrderDeletionAllowed() {
		return true;
	}

	// manualRegistration true registers even when the AAC's automatic registration is off. Without
	// an AAC only an error is logged.
	public void registerAtAAC(boolean manualRegistration) {
		if (aac.isPresent()) {
			if (aac.get().isAutomaticShuttleRegistration() || manualRegistration) {
				aac.get().register(this);
			}
		} else {
			core.logError(this, "Shuttle is not registered at any AAC.");
		}
	}

	// Also sets the device error flag, which later status telegrams report as bit 6 at byte 17.
	public void unregisterAtAAC() {
		if (aac.isPresent()) {
			aac.get().unregister(this);
			setDeviceError(true);
		} else {
			core.logError(this, "No AAC is responsible for this shuttle.");
		}
	}

	/**
	 * place on initial location
	 */
	private void placeOntoInitialLocation() {
		// Clears the recorded position before a new one is chosen.
		resetLastPosition();
		if (aac.isPresent()) {
			// Looks up the entry for this shuttle in the AAC's list of initial positions; the
			// first entry whose shuttle equals this id wins.
			Optional<InitPositionOfShuttle> initPos = aac.get()
					.getPosOfShuttles()
					.stream()
					.filter(s -> s.getShuttle().equals(getId())).findFirst();

			// With no entry, the shuttle is placed at the first matching point of its charging
			// ranges.
			if (!initPos.isPresent()) {
				placeShuttleInsideRackCoordinateSpace();				
			}else {
				// Any field of the entry set to -1 keeps the shuttle's configured value.
				setRackingAisle(initPos);
				setAccessLevel(initPos);
				setDriveLevel(initPos);

				int posX = initPos.get().getPositionX();

				// A posX of -1 leaves the position along the travel axis unchanged.
				if (posX != -1) {
					// Looked up at side 1 and depth 1, without considering blocks.
					IRackLocation location = getRackLocation(rackingAisle, posX, driveLevel, 1, 1, false, new AbstractErrorCode());

					if (location == null) {
						logWarn("unable to place on initial location " + initPos + ": no location found");
						return;
					}

					// Only the coordinate of the travel axis is changed; the other two stay as
					// they are.
					if (moveAlongX()) {
						setPosx(location.getRackLocationPosx(space, rackingAisle, posX, driveLevel, 1, 1));
					} else if (moveAlongY()) {
						setPosy(location.getRackLocationPosy(space, rackingAisle, posX, driveLevel, 1, 1));
					} else {
						setPosz(location.getRackLocationPosz(space, rackingAisle, posX, driveLevel, 1, 1));
					}
				}
			}
			// Runs only when an AAC exists. It commits the chosen position with a zero-duration
			// move, then triggers the entity and updates its utilization.
			moveEntity(getPosx(), getPosy(), getPosz(), 0);
			triggerEntity(this, 0);
			updateUtilization();
		}
	}

	/**
	 * flag a reference run as required and report it with a status telegram
	 */
	public void requestReferenceRun() {
		// Only the first request sends a status telegram. Later calls do nothing until the flag is
		// cleared by a completed reference run.
		if (!referenceRunRequired) {
			setReferenceRunRequired(true);
			handleStatusRequest(0);
		}
	}

	/**
	 * request reference run for current (active) or next order
	 */
	public void requestReferenceRunForCurrentOrNextOrder() {
		// Sets both flags but sends no status. The next order started is turned into a
		// reference-run completion by startTransportOrder.
		if (!requestReferenceRunForCurrentOrNextOrder) {
			setReferenceRunRequired(true);
			setRequestReferenceRunForCurrentOrNextOrder(true);
		}
	}

	private Optional<BinFlexiShuttleAAC> findResponsibleAAC() {
		// Scans every AAC in the model, not only linked ones, and keeps those that claim this
		// aisle, access level and drive level.
		Set<BinFlexiShuttleAAC> responsibleAACs = core.getEntitiesByClass(BinFlexiShuttleAAC.class).stream()
				.filter(a -> a.controlsTrack(rackingAisle, accessLevel, driveLevel))
				.collect(Collectors.toSet());

		// Zero matches and more than one match are both logged and give an empty result; only a
		// single match is used.
		if (responsibleAACs.isEmpty()) {
			core.logError(this, String.format("No aisle access control (AAC) is responsible for this " +
					"shuttle. Ensure that exactly one AAC controls the track (rackingAisle=%d, accessLevel=%d, driveLevel=%d)", rackingAisle, accessLevel, driveLevel));
		} else if (responsibleAACs.size() == 1) {
			return Optional.of(responsibleAACs.iterator().next());
		} else {
			core.logError(this, String.format("Multiple aisle access controls (AACs) are responsible " +
					"this this shuttle. Ensure that exactly one AAC controls the track (rackingAisle=%d, accessLevel=%d, driveLevel=%d)", rackingAisle, accessLevel, driveLevel));
		}

		return Optional.empty();
	}

	/**
	 * @return true if the shuttle stands still at a charging position
	 */
	public boolean canCharge() {
		// A moving shuttle cannot charge. With an empty range list the result is false.
		if (!isMoving()) {
			for (IntRange chargingPositionRange : chargingPositioningRanges) {
				if (chargingPositionRange.contains(currentRackX)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onNotify() {
		super.onNotify();

		// Recomputes the rack x coordinate only while moving or while it is still unknown; a
		// standing shuttle keeps its last value.
		if (currentRackX <= 0 || isMoving()) {
			// The linked racks are read once and cached for the rest of the run.
			if (connectedRackCache == null) {
                connectedRackCache = getLinked(BinFlexiShuttleRack.class);
            }

            // The first rack that returns a positive coordinate for the interpolated position
            // wins. If none does, the previous value is kept.
            currentRackX = connectedRackCache.stream()
                    .map(r -> r.getRackCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE,getRackingAisle(), getInterpolatedPosx(), getInterpolatedPosy()))
                    .filter((currentX) -> currentX > 0).findFirst().orElse(currentRackX);
		}

		// One step per call, and only after more than 250 time units, however long the gap since
		// the last step.
		if (chargeRate > 0D && core.now() > lastPowerCapStatusAdjustment + 250) {
			lastPowerCapStatusAdjustment = core.now();
			if (canCharge()) {
				charging = true;
				// For example, 2.6372 / 4 adds 0.6593 percent per step, about 2.64 percent per
				// second.
				powerCapStatus += chargeRate / 4;
				// chargeRate should now work as % per second ^^
				int maxCharge = Math.max(chargeToBeforeExecution, 95);
				// Caps the charge at the larger of 95 and the target. From 94.8, one step gives
				// 95.46, which is cut to max(95, 94.8) = 95. From the reset value 99, one step
				// gives 99.66, which is cut to max(95, 99.0) = 99, so the charge holds there.
				if (powerCapStatus > maxCharge) {
					powerCapStatus = Math.max(maxCharge, powerCapStatus - chargeRate / 4);
				}
				// Once the target is reached, it is cleared, charging stops, the waiting active
				// order starts and a status telegram is sent.
				if (chargeToBeforeExecution > 0 && powerCapStatus >= chargeToBeforeExecution) {
					chargeToBeforeExecution = 0;
					charging = false;
					if (activeOrder != null) {
						core.logInfo(this, "charged to power level " + (int) powerCapStatus + "% - start execution of active order " + activeOrder);
						startTransportOrder(activeOrder);
						handleStatusRequest(0);
					}
				}
				// While charging, idle reporting starts over, so the next drain reports again at
				// the next multiple of 5.
				lastIdleReportedPowerState = -1;
			} else {
				// Leaving a charging range or stopping there sends one status telegram, which
				// clears the charging bit.
				if (charging) {
					charging = false;
					// TODO: is a status update really needed? ...shuttle shall send it, if charge state has reached 100 or max
					handleStatusRequest(0);
				}
				if (activeOrder == null) {
					// Idle drain per step is dischargeRateIdle * 100 / capacity / 4. With the
					// defaults, 3850 / 23508 / 4 gives about 0.041 percent per step.
					powerCapStatus = (powerCapStatus -= ((dischargeRateIdle * 100 / powerCapCapacity)) / 4);
					consumedPower += (int) ((dischargeRateIdle * 100 / powerCapCapacity)) / 4;
				}
				// While idle, a status is sent only when the whole percent is a multiple of 5 and
				// below the last one reported. For example, draining into 90.x reports 90 once,
				// and later steps that stay within 90.x send nothing.
				if (activeOrder == null) {

				    // only do status update every 5%
					if (((int) powerCapStatus) % 5 == 0 &&
							(lastIdleReportedPowerState < 0 || lastIdleReportedPowerState > (int) powerCapStatus)) {
						lastIdleReportedPowerState = (int) powerCapStatus;
						core.logDebug(this, "idle: power cap status reached " + lastIdleReportedPowerState + "%: report to MFS");
						handleStatusRequest(0);
					}
				} else {
					// With an active order, the marker is reset so idle reporting restarts once
					// the order ends.
					lastIdleReportedPowerState = -1;
				}
				// Floors the charge at 1 percent. Error 14043 and a status telegram are issued
				// only if the shuttle is not already in error.
				if (powerCapStatus < 1) {
					powerCapStatus = 1;
					if (!isError()) {
						setError(activeOrder, 14043);
						handleStatusRequest(0);
					}
				}
			}
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinFlexiShuttleRuntimeDialog(parent);
	}

	@Override
	public void onDraw(final Graphics g, final Viewport viewport) {
		super.onDraw(g, viewport);

		// Draws the whole-number charge percent beside the shape when the viewport shows details.
		if (viewport.showDetails(core)) {
			g.setColor(getForegroundColor());
			String s = "[" + ((int) powerCapStatus) + "%]";
			g.drawString(s, xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}

	@Override
	public boolean canHandleTuTypeErrors() {
		return false;
	}

	@Override
	public Item createItem(String tuId, int type, boolean[] typeFlags1, boolean[] typeFlags2, int length, int width, int height, int weight) {
		// Every TU becomes a Bin, and the type flag arrays are not used. handleStatusRequest
		// relies on this when it casts carried items to Bin.
		Bin bin = new Bin(core);
		bin.setId(tuId);
		bin.setType(type);
		bin.setLength(length);
		bin.setWidth(width);
		bin.setHeight(height);
		bin.setWeight(weight);
		return bin;
	}

	@Override
	public int computeDepth(TT141xTOBlock block, int depth, int index, int amount) {
		int position;
		// Get orders count positions from the far end and put orders from the front. With depth
		// 1200 and two TUs, a get at index 0 uses position 1, giving 1200 - 480 - 240 = 480, and
		// index 1 gives 960. A put gives 960, then 480. Results below zero are clamped to 0, so
		// depth 600 at position 1 yields 0.
		if (block.isGetOrder()) {
			position = amount - index - 1;
		} else {
			position = index;
		}
		return Math.max(0, depth - (position * DEFAULT_DEPTH_OFFSET) - 240);
	}

	@Override
	public void handleStatusRequest(int requestId) {
		// Moves and fork transfers can push the charge below zero; the report never shows a
		// negative value.
		if (powerCapStatus < 0) {
			powerCapStatus = 0;
		}
		// Always version 2, topic 21. Flags for error, automatic on, device error, reference run,
		// charging and load occupy bytes 16 to 20.
		TT1434 tt1434 = new TT1434Version2();

		core.logInfo(this, "handle status request for request id " + requestId
				+ " using TT1434 version " + tt1434.getVersion() + " topic 21.");
		tt1434.setStatusRequestID(requestId);
		tt1434.setTopic(21);
		tt1434.setBit(isError(), 16, 2);
		tt1434.setBit(! isAutomaticOff(), 17, 0);
		tt1434.setBit(isDeviceError(), 17, 6);
		tt1434.setBit(isReferenceRunRequested(), 18, 0);
		tt1434.setBit(isChargingInProgress(), 18, 2);
		// Any count of 1 or more sets the load flag.
		int count = getItemsAtFork(1);
		tt1434.setBit(count >= 1, 20, 0);
		tt1434.setBit(true, 20, 7);
		// Queued orders plus the active one, if any.
		tt1434.setInt2Byte(orders.size() + (activeOrder == null ? 0 : 1), 24);
		tt1434.setInt4Byte(this.number, 26);
		// Aisle, x, side and depth are the values last recorded under key 1 in the superclass
		// maps, not the configured rackingAisle.
		tt1434.setInt2Byte(lastAisle.get(1), 30);
		tt1434.setInt2Byte(this.accessLevel, 32);
		tt1434.setInt2Byte(this.driveLevel, 34);
		tt1434.setInt4Byte(lastX.get(1), 36);
		tt1434.setInt2Byte(1, 40);

		tt1434.setInt2Byte(lastSide.get(1), 42);
		tt1434.setInt2Byte(lastDepth.get(1), 44); // last start depth
		// Width of the active order's first block. With no active order, it is the width of the
		// first carried bin, or 0 when empty.
		tt1434.setInt2Byte(
				activeOrder == null ?
						(getItems().isEmpty() ? 0 : ((Bin) getItems().get(0)).getWidth())
						: getActiveOrder().getToBlocks()[0].getGripperWidth(),
				46);
		// Request id of the active order, then of the first queued order; 0 when absent.
		tt1434.setInt4Byte(activeOrder != null ? activeOrder.getRequestID() : 0, 48);

		tt1434.setInt4Byte(!orders.isEmpty() ? orders.get(0).getRequestID() : 0, 52);
		// Charge truncated to a whole percent; the field after it is always 100.
		tt1434.setInt2Byte(((int) (powerCapStatus)), 56);
		tt1434.setInt2Byte(100, 58);
		tt1434.setInt2Byte(deviceType, 60);
		sendTelegram(tt1434);
	}

	/**
	 * @return true if shuttle is currently charged
	 */
	public boolean isChargingInProgress() {
		return charging;
	}

	/**
	 * @param fork fork number
	 * @return number of TUs handled by the fork
	 */
	@Override
	public int getItemsAtFork(int fork) {
		// Adds one per item tagged with fork 1, and one per item whose forkX and forkY tags equal
		// the place of the given fork. handleStatusRequest only compares the total against 1.
		int result = 0;
		int placex = getPlacexForFork(fork);
		int placey = getPlaceyForFork(fork);
		for (Item item : items) {
			if (item.getIntegerTag("fork") == 1) {
				result++;
			}
			if (placex == item.getIntegerTag("forkX") && placey == item.getIntegerTag("forkY")) {
				result++;
			}
		}

		return result;
	}

	/**
	 * weight is in kg if < 100, else in g
	 */
	public double getTuWeightKilogram(TT141xTUBlock tt14TuBlock) {
		// For example, 30 gives 30 kg, 99 gives 99 kg, 100 gives 0.1 kg and 15000 gives 15 kg.
		if (tt14TuBlock.getWeight() < 100) {
			return tt14TuBlock.getWeight();
		} else {
			return tt14TuBlock.getWeight() / 1000d;
		}
	}

	@Override
	public boolean checkBeforeMoving(TT141x order) {
		// Assumes every order is a TT1415.
		TT1415 tt1415 = (TT1415) order;

		for (TT1415TOBlockVersion2 block : tt1415.getToBlocks()) {
			core.logDebug(this, "replace order y coordinate 1 with shuttle rack y coordinate " + rackYCoord);
			// Orders arrive with y = 1. The shuttle's real track coordinate replaces it here, and
			// sendTelegram writes 1 back into acknowledgements.
			block.setY(rackYCoord);

			// For get and put blocks, only 0 or 200 to 860 is accepted. For example, 150 and 900
			// are rejected, while 0 passes.
			if ((block.isGetOrder() || block.isPutOrder())
					&& (block.getGripperWidth() != 0 && block.getGripperWidth() < 200 || block.getGripperWidth() > 860)) {
				core.logError(this, "unable to execute order, invalid gripper opening width value: " + order);
				setError(order, 14136);
				return false;
			}

			// Reads the first TU of the first block. 50000 g converts to 50 kg and passes; 50001 g
			// converts to 50.001 kg and fails.
			double weight = getTuWeightKilogram(((TT1415) order).getToBlocks()[0].getTuBlocks()[0]);
			if (weight > 50) {
				core.logError(this, "unable to execute order, tu exceeds maximum weight of 50kg: " + order);
				setError(order, 14147);
				return false;
			}

			// An order whose first block has extension bit (1, 3) set is rejected with 14131.
			if (tt1415.getToBlocks()[0].getOrderExtensionBit(1, 3)) {
				core.logError(this, "order extension 1 wrong: " + order);
				setError(order, 14131);
				return false;
			}
		}

		// The superclass checks run only after the shuttle-specific checks have passed.
		if (!super.checkBeforeMoving(order)) {
			return false;
		}

		// The minimum charge is read from the first block only.
		int minChargeState = tt1415.getToBlocks()[0].getMinChargeState();

		// check that min charge state is max 100 %
		if (minChargeState > 100) {
			core.logInfo(this, "unable to execute order, invalid minChargeState " + minChargeState + " > 100% " + order);
			setError(order, 14160);
			return false;
		}

		// In a charging range, a shortfall defers the order without an error. From 40 to a minimum
		// of 60 at 0.6593 percent per step takes 31 steps, after which onNotify starts the order.
		if (canCharge()) {
			if (minChargeState > powerCapStatus) {
				chargeToBeforeExecution = minChargeState;
				charging = true;
				core.logInfo(this, "charge to " + chargeToBeforeExecution + "% before starting execution of order " + order);
				return false;
			}
		} else if (minChargeState > powerCapStatus) {
			core.logInfo(this, "unable to execute order, insufficient power: " + (int) powerCapStatus + "% < " + minChargeState + "% " + order);
			setError(order, 14043);
			return false;
		}

		return true;
	}

	@Override
	public boolean isExpectedError(Integer errorCode) {
		if (super.isExpectedError(errorCode)) {
			return true;
		} else {
			// 14043 is the error used when the charge is insufficient or has hit the floor.
			return errorCode != null && errorCode == 14043;
		}
	}

	@Override
	public void setError(TT141x order, int errorCode) {
		// Code 14212 is reported as 14274; every other code passes through unchanged.
		if (errorCode == 14212) {
			errorCode = 14274;
		}
		super.setError(order, errorCode);
	}

	@Override
	public void startTransportOrder(TT141x order) {
		// With a pending reference run request, the order is completed straight away without
		// moving, and handleTransportCompletion acknowledges it with 14284.
		if (isRequestReferenceRunForCurrentOrNextOrder()) {
			handleTransportCompletion(order);
		} else {
			// Resets the per-order consumption, so the reserve field reports only this order's
			// power.
			consumedPower = 0;
			super.startTransportOrder(order);
		}
	}

	@Override
	public void handleTransportCompletion(TT141x order) {
		// do not complete the order while still charging before its execution
		if (chargeToBeforeExecution > 0 && canCharge()) {
			// Completion is skipped while the shuttle is still charging toward the target set for
			// this order.
			return;
		}

		// Reference run blocks clear the flag, report x 2000 and are acknowledged with 14001.
		// currentRackX ends at the last block's x.
		for (TT141xTOBlock block : order.getToBlocks()) {
			if (block.isReferenceRunOrder()) {
				setReferenceRunRequired(false);
				block.setX(2000); // for recording
				block.setAcknowledge(14001);
			}
			currentRackX = block.getX();

		}
		// The status telegram goes out before the error is set. The 14284 acknowledgement then
		// overwrites any 14001 set above.
		if (isRequestReferenceRunForCurrentOrNextOrder()) {
			handleStatusRequest(0);
			super.setError(true);
			setRequestReferenceRunForCurrentOrNextOrder(false);

			for (TT141xTOBlock block : order.getToBlocks()) {
				block.setAcknowledge(14284);
			}
		}
		super.handleTransportCompletion(order);
	}

	@Override
	public void sendTelegram(NGKPTelegram telegram) {
		// Only TT1415 acknowledgements are changed; all other telegrams are passed on unchanged.
		if (telegram instanceof TT1415) {
			TT1415 ack = (TT1415) telegram;
			for (TT1415TOBlockVersion2 block : ack.getToBlocks()) {
				// replace shuttle y coordinate in all acknowledgements again with 1 for backward compatibility
				if (block.getAcknowledge() != 14123) {
					core.logDebug(this, "replace ack shuttle y coordinate " + block.getY() + " with fixed y coordinate 1 again");
					// Every acknowledgement except code 14123 gets y = 1 back, undoing the
					// replacement made in checkBeforeMoving.
					block.setY(1);
				}
				block.setCurrentChargeLevelAfter((int) powerCapStatus);
                // For example, with a maximum of 10, consumed power 3 and offset -5, the reserve
                // is |3 - 5| = 2.
                int randomDelta = maximumChargingDeviation <= 0 ? 0 : random.nextInt(maximumChargingDeviation) - (maximumChargingDeviation / 2);
                block.setReserve(Math.abs(consumedPower + randomDelta));
			}
		}
		super.sendTelegram(telegram);
	}

	@Override
	public int movingTime(double startx, double starty, double startz, double stopx, double stopy, double stopz) {
		// Without an active order, the superclass timing applies.
		if (activeOrder == null) {
			return super.movingTime(startx, starty, startz, stopx, stopy, stopz);
		}

		// Each axis is timed with the speed and acceleration scaled by the order's percentages,
		// using getAdjustedTime.
		int timex = getAdjustedTime(startx, stopx, travelAcceleration, travelSpeed, getActiveOrder().getxAcceleration(), getActiveOrder().getxDeceleration(), getActiveOrder().getxVelocity());
		int timey = getAdjustedTime(starty, stopy, travelAcceleration, travelSpeed, getActiveOrder().getxAcceleration(), getActiveOrder().getxDeceleration(), getActiveOrder().getxVelocity());
		int timez = getAdjustedTime(startz, stopz, liftAcceleration, liftSpeed, getActiveOrder().getzAcceleration(), getActiveOrder().getzAcceleration(), getActiveOrder().getzVelocity());

		// Axes move together, so the slowest axis sets the time.
		return Math.max(timey, Math.max(timex, timez));
	}

	@Override
	public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth, int placex, int placey, int placez) {
		// The superclass performs the move; the energy for it is charged afterwards.
		super.moveToRackLocation(location, aisle, x, y, side, depth, placex, placey, placez);

		// Distance runs from the interpolated position to the transfer target on the travel axis.
		// An axis the shuttle does not move along gives 0.
		double start = getInterpolatedPosy();
		double stop = moveAlongY() ? transferY : start;

		if (orientation.equals("x")) {
			start = getInterpolatedPosx();
			stop = moveAlongX() ? transferX : start;
		}

		// Needs an active order; the TU weight of its first block is added to the vehicle mass.
		double weightOfTuKg = getTuWeightKilogram(activeOrder.getToBlocks()[0].getTuBlocks()[0]);

		double movementCost = calculateEnergyOfMovement((int) Math.round(Math.abs(stop - start)), weightOfTuKg);
		// For example, a cost of -1234.4 Ws gives |x| = 1234.4, ceil to 1235, 123500 / 23508 =
		// 5.25, ceil to 6 percent.
		int chargeAmountRequired = (int) (Math.ceil(Math.ceil(Math.abs(movementCost)) * 100 / powerCapCapacity));

		powerCapStatus = powerCapStatus - chargeAmountRequired;
		consumedPower += chargeAmountRequired;

		// At 5 percent or less, the shuttle flags charging and reports it.
		if (powerCapStatus <= 5) {
			charging = true;
			handleStatusRequest(0);
		}
	}

	@Override
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth, boolean considerBlocks, AbstractErrorCode errorCode) {
		IRackLocation location = super.getRackLocation(aisle, x, y, side, depth, considerBlocks, errorCode);

		// When a positioning order is active, a location between racks is resolved to the nearest
		// rack.
		if (location == null && hasActivePositioningOrder()) {
			location = getRackLocationForPositioning(aisle, x, y, side, depth);
		}

		return location;
	}

	@Override
	public IRackLocation getRackLocation(int aisle, int x, int y, int side, int depth) {
		IRackLocation location = super.getRackLocation(aisle, x, y, side, depth);

		if (location == null && hasActivePositioningOrder()) {
			location = getRackLocationForPositioning(aisle, x, y, side, depth);
		}

		return location;
	}

	// Searches every flexi shuttle rack in the model. A rack containing the location is returned
	// at once. Otherwise the result is the rack whose last x is at most x and whose distance to
	// the first x of another rack at or beyond x is smallest. With rack A at x 1 to 40, rack B at
	// 50 to 90 and x = 45, the gap is 10 and A is returned. Null if no pair brackets x.
	public IRackLocation getRackLocationForPositioning(int aisle, int x, int y, int side, int depth) {
		int xdiff = 0;
		IRackLocation location = null;
		AbstractRack2Coordinates coord1;
		AbstractRack2Coordinates coord2;
		AbstractRack2 rack1;
		AbstractRack2 rack2;

		List<BinFlexiShuttleRack> racks = core.getEntitiesByClass(BinFlexiShuttleRack.class);
		for (BinFlexiShuttleRack binFlexiShuttleRack : racks) {
			rack1 = (AbstractRack2) binFlexiShuttleRack;
			coord1 = rack1.getCoordinate(space, aisle, side);
			if (coord1 == null) {
				continue;
			}

			if (rack1.containsRackLocation(space, aisle, x, y, side, depth)) {
				return rack1;
			}

			for (BinFlexiShuttleRack flexiShuttleRack : racks) {
				if (flexiShuttleRack.equals(binFlexiShuttleRack)) {
					continue;
				}

				rack2 = (AbstractRack2) flexiShuttleRack;
				coord2 = rack2.getCoordinate(space, aisle, side);
				// Skips racks without coordinates for this space, aisle and side, and pairs that
				// do not bracket x.
				if (coord2 == null || coord1.getLastx() > x || x > coord2.getFirstx()) {
					continue;
				}
				int diff = coord2.getFirstx() - coord1.getLastx();
				// Keeps only a strictly smaller gap, so on a tie the earlier rack stays.
				if (location != null && diff >= xdiff) {
					continue;
				}
				location = rack1;
				xdiff = diff;
			}
		}

		return location;
	}

	public boolean hasActivePositioningOrder() {
		if (activeOrder != null) {
			for (TT141xTOBlock block : activeOrder.getToBlocks()) {
				// True as soon as any block of the active order is a positioning order.
				if (block.isPositioningOrder()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void startItemTransfers(TT141x order) {
		super.startItemTransfers(order);
		for (TT141xTOBlock block : order.getToBlocks()) {
			int aisle = block.getAisle();
			int x = computeX(block.getX());
			int y = block.getY();
			int side = block.getSide();
			int depth = block.getDepth();
			int amount = block.getTuAmount();

			// One energy charge per TU, limited by both the TU amount and the depth value.
			for (int i = 0; i < amount && i < depth; i++) {
				int currentDepth = computeDepth(block, depth, i, amount);
				IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);
				// Assumes the lookup yields a rack.
				AbstractRack2 rack = (AbstractRack2) location;
				AbstractRack2Coordinates rack2Coordinates = rack.getCoordinate(space, aisle, side);

				// Passes the block's full depth, not the per-TU depth, and compares it with the
				// rack's last depth.
				double forkMovementCost = calculateEnergyOfForkMovement(depth, rack2Coordinates.getLastDepth(), block);
				int chargeAmountRequired = (int) (Math.ceil(Math.ceil(Math.abs(forkMovementCost)) * 100 / powerCapCapacity));

				powerCapStatus = powerCapStatus - chargeAmountRequired;
				consumedPower += chargeAmountRequired;
			}
		}
	}

	/**
	 * Since there are two ways a TU can be transferred into the shuttle, the calculation splits also into two areas. For the first one the TU gets transferred deep
	 * into the rack and for the second one only half the depth.
	 * <p>
	 * In the first case, the TU needs the whole way into the rack where the depth of the rack can also be between half and full. The only difference is the weight of the
	 * TU and with this in mind we differentiate between heavy and light.
	 * <p>
	 * In the second case, the TU does not need the full transport distance. Again the weight is relevant and therefore we determine heavy and light.
	 *
	 * @param lastDepthOfTo determines how much the target TU shall be transported into the rack
	 * @param lastDepthRack the overall depth of the rack where space could be used up to
	 * @param block         the TO Block which shall be transported which also owns the TU block with the weight information
	 * @return the energy Ws required for the transport going into the rack
	 */
	private double calculateEnergyOfForkMovement(int lastDepthOfTo, int lastDepthRack, TT141xTOBlock block) {
		// Blocks that are neither get nor put cost nothing.
		if (!block.isGetOrder() && !block.isPutOrder()) {
            return 0;
        }

		// Integer division, so a last depth of 1201 gives 600.
		final int halfOfCompartmentDepth = lastDepthRack / 2;
		// Weight is rounded up, so 25.1 kg counts as 26 kg and falls into the heavy branch.
		int weightKg = (int) Math.ceil(getTuWeightKilogram((block.getTuBlocks()[0])));

		// The branches are checked in order. At exactly half depth with 25 kg the second branch
		// applies, giving 491 Ws. Below half depth, 25 kg gives 360 Ws and 24 kg gives 245 Ws.
		if (lastDepthOfTo >= halfOfCompartmentDepth && weightKg > 25) {
			return 638d;
		} else if (lastDepthOfTo >= halfOfCompartmentDepth && weightKg <= 25) {
			return 491d;
		} else if (lastDepthOfTo <= halfOfCompartmentDepth && weightKg >= 25) {
			return 360d;
		} else if (lastDepthOfTo <= halfOfCompartmentDepth && weightKg < 25) {
			return 245d;
		}
		return 0;
	}

    /**
     * Calculate the consumed energy of movement (without forks operation) based on given movement distance in mm and mass of shuttle incl. TU.
     *
     * @param movementDistance in mm
     * @param mass in kg
     * @return consumed energy in Ws
     */
    protected double calculateEnergyOfMovement(double movementDistance, double mass) {
        // Distances up to 0.0001 mm, including zero, cost nothing.
        if (movementDistance <= 0.0001)
            return 0.0;

		// convert movement distance to [m]
        double movementDistanceInM = movementDistance / 1000.;

		// The travel acceleration is used for both speeding up and braking.
		return calculateEnergyOfMovement(travelSpeed, travelAcceleration,
                travelAcceleration, movementDistanceInM, mass);
    }

    /**
     * Calculate the consumed energy of movement (without forks operation) based on given movement distance in m and mass of shuttle incl. TU.
     *
     * @param vmax maximum speed in m/s
     * @param acceleration in m/s^2
     * @param deceleration in m/s^2
     * @param moveDistance in m
     * @param mass in kg
     * @return consumed energy in Ws
     */
    private double calculateEnergyOfMovement(double vmax,
                                             double acceleration,
                                             double deceleration,
                                             double moveDistance,
                                             double mass) {

        // Distance needed to reach vmax. With 4 m/s and 1.5 m/s² it is 16 / 3 = 5.33 m each way,
        // 10.67 m in total.
        double accelerationDistance = distance(vmax, acceleration);
        double decelerationDistance = distance(vmax, deceleration);

        double accelerationDecelerationDistance = accelerationDistance + decelerationDistance;

        // short movement: the cruise phase is never reached
        if (accelerationDecelerationDistance > moveDistance) {
            // adjust maximum speed
            double vmaxReal = Math.sqrt(moveDistance / ((1d / (2d * acceleration)) + (1d / (2d * deceleration))));

            // get real times
            double accelerationTime = accelerationTime(acceleration, vmaxReal);
            // Short moves peak at vmaxReal. For 2 m at 1.5 m/s², sqrt(2 / (1/3 + 1/3)) = 1.732
            // m/s, reached after 1.155 s.
            double decelerationTime = accelerationTime(deceleration, vmaxReal);

            // sum up optimistic energy of realistic acceleration and deceleration process
            double accelerationEnergy = accelerationEnergy(mass, accelerationDistance, vmaxReal, accelerationTime);
            double decelerationEnergy = decelerationEnergy(mass, decelerationDistance, vmaxReal, decelerationTime);

            // Short moves have no cruise phase, so only the acceleration and deceleration parts
            // are summed.
            return accelerationEnergy + decelerationEnergy;
        }

        // At full speed, both phases take 4 / 1.5 = 2.67 s.
        double accelerationTime = accelerationTime(acceleration, vmax);
        double decelerationTime = accelerationTime(deceleration, vmax);
        double accelerationEnergy = accelerationEnergy(mass, accelerationDistance, vmax, accelerationTime);
        double decelerationEnergy = decelerationEnergy(mass, decelerationDistance, vmax, decelerationTime);

        // portion of overall distance during cruise phase
        double cruiseDistance = moveDistance - accelerationDistance - decelerationDistance;
        // Friction over the remaining cruise distance, for example 10.67 m subtracted from the
        // whole move.
        double frictionEnergyOfCruise = frictionEnergy(mass, cruiseDistance);
        double sensorsEnergyOfCruise = sensorsEnergy(decelerationTime); // not cruise but same time

        // The parts carry different signs, so the sum may be negative; callers take Math.abs
        // before converting to percent.
        return accelerationEnergy + decelerationEnergy + frictionEnergyOfCruise + sensorsEnergyOfCruise;
    }

    // The friction and sensor parts are negative, and the kinetic part is positive, scaled by
    // 1.25.
    private double decelerationEnergy(double mass, double decelerationDistance, double vmax, double decelerationTime) {
        double frictionEnergyOfDeceleration = frictionEnergy(mass, decelerationDistance);
        double kineticEnergyOfDeceleration = kineticEnergy(mass, vmax, this.decelerationEnergyConversionEfficiencyFactor);
        double sensorsEnergyOfDeceleration = sensorsEnergy(decelerationTime);
        return frictionEnergyOfDeceleration + kineticEnergyOfDeceleration + sensorsEnergyOfDeceleration;
    }

    private double accelerationTime(double acceleration, double vmax) {
        return vmax / acceleration;
    }

    // All three parts are negative; the kinetic energy is negated and scaled by 1.15.
    private double accelerationEnergy(double mass, double accelerationDistance, double vmax, double accelerationTime) {
        double frictionEnergyOfAcceleration = frictionEnergy(mass, accelerationDistance);
        double kineticEnergyOfAcceleration = -1.0 * kineticEnergy(mass, vmax, this.accelerationEnergyConversionEfficiencyFactor);
        double sensorsEnergyOfAcceleration = sensorsEnergy(accelerationTime);

        return frictionEnergyOfAcceleration + kineticEnergyOfAcceleration + sensorsEnergyOfAcceleration;
    }

    // For example, 2.67 s at 38.5 W gives about -102.7 Ws.
    private double sensorsEnergy(double time) {
        // energy of sensors does not change since their power consumption is mostly the same -> E = P * t
        return -time * dischargeRateIdle;
    }

    // For example, with a 20 kg TU at 4 m/s: (106 + 20) * 0.5 * 16 = 1008 Ws, times 1.15 gives
    // 1159.2 Ws.
    private double kineticEnergy(double mass, double vmax, double energyConversionFactor) {
        return ((this.vehicleEmptyWeight + mass) * 0.5 * vmax * vmax * energyConversionFactor);
    }

    // With the defaults, the bracket is 2/120 * (0.005 * 20 * 0.5 + 2) + 0.002 = 0.03617, or
    // 0.03327 after the 0.92 factor. For 126 kg this gives about -41.1 N, so about -41.1 Ws per
    // metre. Both diameters and the rolling distance are in mm, so the ratio is unitless.
    private double frictionEnergy(double mass, double distance) {
        // rolling resistance force: F = -(m * g) * (2 / d_wheel * (mu1 * d_bearing / 2 + b) + mu2), corrected by kf
        double f = -(this.vehicleEmptyWeight + mass) * gravityAcceleration *
                (
                        (2d /
                                wheelDiameter) * ((bearingFrictionFactor *
                                bearingDiameter * 0.5d) +
                                rollFrictionDistance) +
                                sideFrictionFactor
                ) *
                correctionFactor2;
        return f * distance;
    }

    // v² / (2a): 4 m/s at 1.5 m/s² gives 5.33 m.
    private static double distance(double vmax, double acceleration) {
        return (vmax * vmax) / (2d * acceleration);
    }

	/**
	 * @param start start position of axis
	 * @param stop stop position of axis
	 * @param maxAcc acceleration of shuttle, m/s/s
	 * @param maxSpeed speed of shuttle, m/s
	 * @param percentAcc 30-100%, which % of shuttle acceleration is needed (100% otherwise)
	 * @param percentDec 30-100%, which % of shuttle deceleration is needed (100% otherwise)
	 * @param percentSpeed 30-100%, which % of shuttle speed is needed (100% otherwise)
	 * @return movement time in ms for given shuttle and movement optimized with percentages
	 */
	public int getAdjustedTime(double start, double stop, double maxAcc, double maxSpeed, int percentAcc, int percentDec, int percentSpeed){
		// For example, a maximum of 1.5 m/s² at 50 percent gives 0.75 m/s², while 20 percent is
		// out of range and gives the full 1.5.
		double acceleration = maxAcc * getAdjustedPercent(percentAcc) / 100;
		double deceleration = maxAcc * getAdjustedPercent(percentDec) / 100;
		double speed = maxSpeed * getAdjustedPercent(percentSpeed) / 100;

		// The motion time is scaled by 1000 and truncated to an int.
		return (int) (MathUtils.motionTime(Math.abs(stop-start), speed, acceleration, deceleration) * 1000);
	}

	public int getAdjustedPercent(int percent){
		// Values outside 30 to 100, including an unset 0, count as 100 percent.
		return percent >= 30 && percent <= 100? percent : 100;
	}

	private void initChargingPositions() {
		// Without an AAC, the list stays as it was and only an error is logged.
		if (!getAac().isPresent()) {
			core.logError(this, "Unable to initialize charging positions since AAC is not set!");
			return;
		}

		// Appends the AAC ranges for this track's y coordinate, converted to int ranges. It relies
		// on onReset having created a fresh list so the ranges are not duplicated.
		this.chargingPositioningRanges.addAll(getAac()
				.get()
				.getChargingPositionRangesByYLevel(this.rackYCoord)
				.stream()
				.map(flexiPositionRange -> flexiPositionRange.toChargingIntRange())
				.collect(Collectors.toList()));
	}

	@Override
	public TT141x createAppropriateTT141x() {
		int subtype = getSubtype();
		// Only type 1415 with subtype 1010 gets the special telegram class; all other combinations
		// fall back to the superclass.
		if (telegramType == 1415 && subtype == 1010) {
			TT1415 tt1415 = new TT1415Subtype1010();
			tt1415.setVersion(telegramVersion);
			tt1415.setSubType(subtype);
			return tt1415;
		}
		return super.createAppropriateTT141x();
	}

	@Override
	public TT1415 getActiveOrder() {
		// Assumes the active order is a TT1415, as checkBeforeMoving also does.
		return (TT1415) super.getActiveOrder();
	}

	@Override
	public void onRestart() {
		// Queued or active orders left in a restored state are dropped before the superclass
		// restarts.
		if (activeOrder != null || !orders.isEmpty()) {
			// discard order of state as this can happen when state is taken during order execution
			discardOrders();
		}
		super.onRestart();
	}

	@Override
	public void onDeviceErrorOn() {
		core.logInfo(this, "handle device error on");
		// Sets the flag before reporting, so the status telegram and the other updates that follow
		// all carry the device error.
		setDeviceError(true);
		handleStatusRequest(0);
		handleOpcuaStatusUpdate();
		handleLightouseUpdate();
		handleLightouseError();
		triggerEntity();
	}

	@Override
	public void onTelegram(Telegram telegram) {
		if (telegram instanceof TT1430) {
			TT1430 tt1430 = (TT1430) telegram;

			// Topic 21 settings are handled here and kept from the superclass; other topics and
			// telegram types go to the superclass.
			if (tt1430.getTopic() == 21) {
				handleControlSetting(tt1430);
				return;
			}
		}
		super.onTelegram(telegram);
	}

	@Override
	public Color getBackgroundColor() {
        if (hasActiveReferenceRunOrder()) {
            return entityReferenceRunColor;
        }
        return super.getBackgroundColor();
    }

	private boolean hasActiveReferenceRunOrder() {
        // Only the first block's order code is checked.
        if (activeOrder != null && (activeOrder.getToBlocks()[0].getOrder() == 14051 || activeOrder.getToBlocks()[0].getOrder() == 14052)) {
            return true;
        }
        return false;
    }

    @Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		List<Entity> connectedRackEntities = new ArrayList<>();
		List<Entity> connectedTransferRackEntities = new ArrayList<>();

		// Inputs must include at least one rack and at least one transfer rack. Each type that is
		// missing gives its own MEDIUM message.
		for (Entity input : inputs) {
			if (input instanceof BinFlexiShuttleRack) {
				connectedRackEntities.add(input);
			}
			if (input instanceof BinFlexiShuttleTransferRack) {
				connectedTransferRackEntities.add(input);
			}
		}

		if (connectedRackEntities.size() < 1) {
			results.add(new ValidationMessage(this, "inputs", "should have at least one input leading to a BinFlexiShuttleRack", ValidationMessage.Severity.MEDIUM));
		}
		if (connectedTransferRackEntities.size() < 1) {
			results.add(new ValidationMessage(this, "inputs", "should have at least one input leading to a BinFlexiShuttleTransferRack", ValidationMessage.Severity.MEDIUM));
		}

		// Fresh lists so the output check is independent of the input check.
		connectedRackEntities = new ArrayList<>();
		connectedTransferRackEntities = new ArrayList<>();

		for (Entity output : outputs) {
			if (output instanceof BinFlexiShuttleRack) {
				connectedRackEntities.add(output);
			}
			if (output instanceof BinFlexiShuttleTransferRack) {
				connectedTransferRackEntities.add(output);
			}
		}

		if (connectedRackEntities.size() < 1) {
			results.add(new ValidationMessage(this, "outputs", "should have at least one output leading to a BinFlexiShuttleRack", ValidationMessage.Severity.MEDIUM));
		}
		if (connectedTransferRackEntities.size() < 1) {
			results.add(new ValidationMessage(this, "outputs", "should have at least one output leading to a BinFlexiShuttleTransferRack", ValidationMessage.Severity.MEDIUM));
		}
	}

	@Override
	public void setActiveOrder(TT141x activeOrder) {
		super.setActiveOrder(activeOrder);
		// Dropping the active order also drops any pending charge target, so onNotify will not try
		// to start it later.
		if (activeOrder == null) {
			chargeToBeforeExecution = 0;
		}
	}

	public int getRackingAisle() {
		return rackingAisle;
	}

	public void setRackingAisle(int rackingAisle) {
		this.rackingAisle = rackingAisle;
	}

	// A missing entry or -1 keeps the current value. The access level and drive level overloads
	// below follow the same rule.
	public void setRackingAisle(Optional<InitPositionOfShuttle> posShuttle) {
		if (posShuttle.isPresent()) {
			if (posShuttle.get().getRackingAisle() != -1) {
				setRackingAisle(posShuttle.get().getRackingAisle());
			}
		}
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setAccessLevel(Optional<InitPositionOfShuttle> posShuttle) {
		if (posShuttle.isPresent()) {
			if (posShuttle.get().getAccessLevel() != -1) {
				setAccessLevel(posShuttle.get().getAccessLevel());
			}
		}
	}

	public int getDriveLevel() {
		return driveLevel;
	}

	public void setDriveLevel(int driveLevel) {
		this.driveLevel = driveLevel;
	}

	public void setDriveLevel(Optional<InitPositionOfShuttle> posShuttle) {
		if (posShuttle.isPresent()) {
			if (posShuttle.get().getDriveLevel() != -1) {
				setDriveLevel(posShuttle.get().getDriveLevel());
			}
		}
	}

	public int getShuttleNumber() {
		return shuttleNumber;
	}

	public void setShuttleNumber(int shuttleNumber) {
		this.shuttleNumber = shuttleNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getMaxGripperWidth() {
		return maxGripperWidth;
	}

	public void setMaxGripperWidth(int maxGripperWidth) {
		this.maxGripperWidth = maxGripperWidth;
	}

	public int getMajorHardwareVersion() {
		return majorHardwareVersion;
	}

	public void setMajorHardwareVersion(int majorHardwareVersion) {
		this.majorHardwareVersion = majorHardwareVersion;
	}

	public int getMinorHardwareVersion() {
		return minorHardwareVersion;
	}

	public void setMinorHardwareVersion(int minorHardwareVersion) {
		this.minorHardwareVersion = minorHardwareVersion;
	}

	public int getMajorSoftwareVersion() {
		return majorSoftwareVersion;
	}

	public void setMajorSoftwareVersion(int majorSoftwareVersion) {
		this.majorSoftwareVersion = majorSoftwareVersion;
	}

	public int getMinorSoftwareVersion() {
		return minorSoftwareVersion;
	}

	public void setMinorSoftwareVersion(int minorSoftwareVersion) {
		this.minorSoftwareVersion = minorSoftwareVersion;
	}

	public Optional<BinFlexiShuttleAAC> getAac() {
		return aac;
	}

	public int getRackYCoord() {
		return rackYCoord;
	}

	public void setReferenceRunRequired(boolean referenceRunRequired) {
		this.referenceRunRequired = referenceRunRequired;
	}

	public boolean isReferenceRunRequested() {
		return referenceRunRequired;
	}

	public boolean isRequestReferenceRunForCurrentOrNextOrder() {
		return requestReferenceRunForCurrentOrNextOrder;
	}

	public void setRequestReferenceRunForCurrentOrNextOrder(boolean requestReferenceRunForCurrentOrNextOrder) {
		this.requestReferenceRunForCurrentOrNextOrder = requestReferenceRunForCurrentOrNextOrder;
	}

	/**
	 * always get MfsServiceName from linked AAC instead of Shuttle itself
	 * @return AAC MfsServiceName or null, if no AAC is set
	 */
	@Override
	public String getMfsServiceName() {
		// The service name is taken from the AAC; it is null before onReset finds one, or when
		// none is responsible.
		return (aac != null && aac.isPresent()) ? aac.get().getMfsServiceName() : null;
	}

    @Override
	@Deprecated
	public void setMfsServiceName(String mfsServiceName) {
		// Always throws; the value must be set on the AAC.
		throw new IllegalArgumentException("mfsServiceName must be set at AAC instead of shuttle");
	}

	public double getPowerCapStatus() {
		return powerCapStatus;
	}

	// No clamping here; onNotify and handleStatusRequest apply their floors later.
	public void setPowerCapStatus(double powerCapStatus) {
		this.powerCapStatus = powerCapStatus;
	}

    public int getCurrentRackX() {
        return currentRackX;
    }

    // A TreeSet merges inputs and outputs, so an entity linked both ways appears once, ordered by
    // Entity's natural ordering.
    public List<BinFlexiShuttleRack> getLinkedRacks() {
		if (linkedRacksCache.isEmpty()) {
			TreeSet<Entity> linkedEntities = new TreeSet<>();
			linkedEntities.addAll(getInputs());
			linkedEntities.addAll(getOutputs());

			linkedRacksCache = linkedEntities.stream()
					.filter(BinFlexiShuttleRack.class::isInstance)
					.map(BinFlexiShuttleRack.class::cast)
					.collect(Collectors.toList());

		}

		return linkedRacksCache;
	}

	@Override
	protected void doCancelAbortOrders() {
		// Acts only while a delete-all request is pending. Each call removes at most one queued
		// order, and the request is cleared only once nothing remains.
		if (deleteAllOrders != null) {
			if (!isOrderDeletionAllowed()) {
				// When deletion is refused, the request is answered as not possible and then
				// dropped.
				handleDataManipulationNotPossible(deleteAllOrders);
				deleteAllOrders = null;
			} else if (orders.isEmpty() && activeOrder == null) {
				deleteAllOrders = null;
			} else {
				// An active order is cancelled only outside a fork transfer; during a transfer it
				// waits for a later call.
				if (!inTransfer() && activeOrder != null) {
					// delete item on the way from the order
					deleteItemOfOrder(activeOrder);
					// update internal position based on state of the time
					updatePositionAndSendStatusTelegram();
					// delete active order and clear state
					handleTransportDeletion(activeOrder);
					// Cleared so the later checks and status see no active order.
					activeOrder = null;
				}

				if (!orders.isEmpty()) {
					TT141x order = orders.remove(0);
					handleTransportDeletion(order);
				}
			}
		}
	}

	/**
	 * update internal position based on state of the time
	 */
	private void updatePositionAndSendStatusTelegram() {
		// Derives the rack x from the interpolated position using the rack cache that onNotify
		// fills.
		this.currentRackX = connectedRackCache.stream()
				.map(r -> r.getRackCoordinate(BinFlexiShuttleTransferRack.SHUTTLE_SPACE, getRackingAisle(), getInterpolatedPosx(), getInterpolatedPosy()))
				.filter((currentX) -> currentX > 0).findFirst().orElse(currentRackX);

		// Stored under key 1 of lastX, which handleStatusRequest reports as the x position.
		this.lastX.put(1, currentRackX); // reused in status telegram
 		handleStatusRequest(0);
	}

	private void deleteItemOfOrder(TT141x order) {
		// Only the first block is handled, using the same depth steps as startItemTransfers.
		TT141xTOBlock block = order.getToBlocks()[0];
		int aisle = block.getAisle();
		int side = block.getSide();
		int x = computeX(block.getX());
		int y = block.getY();
		int depth = block.getDepth();
		int amount = block.getTuAmount();

		for (int i = 0; i < amount && i < depth; i++) {
			int currentDepth = computeDepth(block, depth, i, amount);
			IRackLocation location = getRackLocation(aisle, x, y, side, currentDepth);

			// TUs are removed by id, and only from stateless rack locations.
			if (location != null && location.isRack() && location.isStateless()) {
				// TU block i matches the i-th depth step.
				TT141xTUBlock tu = block.getTuBlocks()[i];
				Entity rack = (Entity) location;
				Item item = rack.getItemById(tu.getTuId(), false);
				rack.delItem(rack, item);
			}
		}
	}
	
	public void placeShuttleInsideRackCoordinateSpace() {
		if(getAac().isPresent()) {
			// Walks each range from its start up to, but not including, its end, and stops at the
			// first position that lies strictly inside a linked rack coordinate of this space. For
			// a range 10 to 12 and a coordinate spanning 5 to 20, position 10 is used. Without an
			// AAC or a match, the position is not changed.
			for (IntRange range : chargingPositioningRanges) {
				for (int pos = range.getFromInt(); pos < range.getToInt(); pos++) {
					final int finPos = pos;
					List<BinFlexiShuttleRack> linkedRacks = getLinkedRacks();
					AbstractRack2Coordinates coord = linkedRacks.stream()
							.map(AbstractRack2::getCoordinates)
							.flatMap(Collection::stream)
							.filter((c) -> c.getSpace().equals(space))
							.filter((c) -> c.getFirstx() < finPos && c.getLastx() > finPos)
							.findFirst()
							.orElse(null);
					if (coord != null) {
						BinFlexiShuttleRack rack = linkedRacks.stream().filter(r -> r.getCoordinates().contains(coord)).findFirst().orElse(null);
						if (rack != null) {
		                      // Places the shuttle at the rack's offset for that position, side 1
		                      // and the coordinate's first depth, on the travel axis only.
		                      if (moveAlongY()) {
		                          setPosy(rack.getPosy() + rack.getRackLocationOffsety(coord, pos, 1, coord.getFirstDepth()));
		                      } else {
		                          setPosx(rack.getPosx() + rack.getRackLocationOffsetx(coord, pos, 1, coord.getFirstDepth()));
		                      }
							return;
						}
					}
				}
			}
		}
	}

}
