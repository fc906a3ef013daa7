/*
 * Models a shuttle that can leave its storage aisle and drive through linked connecting aisles,
 * layered on the BinFlexiShuttle order handling. startTransportOrder records the target racking
 * aisle or connecting aisle. doStartTransportOrder then either resolves a roaming location through
 * getRoamingLocation and moves there, or hands the block to the base class. Every move schedules
 * BlockCrossingEvents for the crossing points on its path. A completed roaming order is held back
 * by driveSwitchTime through a SwitchRoamingDriveEvent, while other completions finish at once.
 * shuttleMode, connectingAisle, currentRoamingZ and transferX/transferY are the state these steps
 * share, and handleStatusRequest reports it in a TT1434 version 3 telegram.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.BinFlexiShuttleRoamingRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.BlockCrossingEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTOBlock;
import com.dalmelix.simulation.telegrams.ngkp.TT1434;
import com.dalmelix.simulation.telegrams.ngkp.TT1434Version3;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JFrame;

import org.apache.commons.lang3.tuple.Pair;

public class BinFlexiRoamingShuttle extends BinFlexiShuttle {

	/**
	 * Added to core.now() when a roaming completion is deferred; defaults to 2000 and is kept in
	 * step with the "driveSwitchTime" property by onAttributesChanged and onPropertiesChanged.
	 */
	@PropertyTooltip("time in ms the shuttle needs to switch between storage and roaming drive after positioning")
	protected int driveSwitchTime;

	/**
	 * Set from switch-to-roaming and switch-to-SFA-roaming blocks in startTransportOrder and
	 * reported as a 2-byte value at offset 32 of the status telegram.
	 */
	@RuntimeState
	protected transient int connectingAisle;
	/**
	 * Filled lazily by getLinkedConnectingAisles; while it is empty it is rebuilt on every call,
	 * so a shuttle with no linked connecting aisles scans its links each time.
	 */
	protected transient List<BinFlexiConnectingAisle> linkedConnectingAislesCache;
	/**
	 * Taken from the first to-block's Z when a transport completes and reported as a 4-byte value
	 * at offset 44.
	 */
	@RuntimeState
	protected transient int currentRoamingZ;
	/**
	 * Guards requestRecalibratingRun so that only the first request sends a status telegram until
	 * the flag is cleared through the setter.
	 */
	@RuntimeState
	protected transient boolean recalibratingRequired;

	/**
	 * Set to 99.0 by initializePowerManagementParameters and truncated to an int when reported, so
	 * 98.7 goes out as 98.
	 */
	@RuntimeState
	protected transient
	double srmPrimaryRSoc;

	@RuntimeState
	protected transient
	double srmSecondaryRSoc;

	@RuntimeState
	protected transient
	int srmPrimaryLoadCycle;

	@RuntimeState
	protected transient
	int srmSecondaryLoadCycle;

	@RuntimeState
	protected transient
	int safetyCircuit;

	/**
	 * Set to STORAGE by onReset and to CONNECTING by a switch-to-roaming block; while it is
	 * CONNECTING, positioning blocks are resolved as roaming locations.
	 */
	@RuntimeState
	protected transient
	BinFlexiRoamingShuttleDriveMode shuttleMode;

	private static final long serialVersionUID = 1L;

	/**
	 * A block aisle of this value is replaced by the shuttle's last aisle; the same value is also
	 * passed as the side to checkForBlockCrossings.
	 */
	private static final int SHUTTLE_LHD = 0;

	public BinFlexiRoamingShuttle() {
		connectingAisle = 0;
		sizex = 1;
		sizey = 1;
		sizez = 1;
		recalibratingRequired = false;
		linkedConnectingAislesCache = new ArrayList<>();
		driveSwitchTime = 2000;
		currentRoamingZ = 0;
	}

	@Override
	public void onReset() {
		super.onReset();
		safetyCircuit = 0;
		resetLastPosition(lastAisle, getRackingAisle());
		shuttleMode = BinFlexiRoamingShuttleDriveMode.STORAGE;
	}

	@Override
	public void initializePowerManagementParameters() {
		super.initializePowerManagementParameters();
		srmPrimaryRSoc = 99.0;
		srmSecondaryRSoc = 99.0;
		srmPrimaryLoadCycle = 0;
		srmSecondaryLoadCycle = 0;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("driveSwitchTime", driveSwitchTime, 0, "FlexiShuttle");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		driveSwitchTime = getIntegerProperty("driveSwitchTime");
	}

	@Override
	public void handleStatusRequest(int requestId) {
		// Clamps the field itself, not just the reported value, so a negative capacity status
		// stays at 0 afterwards.
		if (powerCapStatus < 0)
			powerCapStatus = 0;
		TT1434 tt1434 = new TT1434Version3();
		core.logInfo(this, "handle status request for request id " + requestId + " using TT1434 version " + tt1434.getVersion() + " topic 21.");
		tt1434.setStatusRequestID(requestId);
		tt1434.setTopic(21);
		// Each setBit writes a flag at the given pair of positions, and each setInt2Byte or
		// setInt4Byte writes a value at the given offset.
		tt1434.setBit(isError(), 16, 2);
		tt1434.setBit(!isAutomaticOff(), 17, 0);
		tt1434.setBit(isDeviceError(), 17, 6);
		tt1434.setBit(isReferenceRunRequested(), 18, 0);
		tt1434.setBit(isChargingInProgress(), 18, 2);
		int count = getItemsAtFork(1);
		tt1434.setBit(count >= 1, 20, 0);
		tt1434.setBit(true, 20, 7);
		// Counts queued orders plus the active one, so 3 queued orders with an active order report
		// 4.
		tt1434.setInt2Byte(orders.size() + (activeOrder == null ? 0 : 1), 24);
		tt1434.setInt4Byte(number, 26);
		tt1434.setInt2Byte(lastAisle.get(1), 30);
		tt1434.setInt2Byte(connectingAisle, 32);
		tt1434.setInt2Byte(accessLevel, 34);
		tt1434.setInt2Byte(driveLevel, 36);
		tt1434.setInt4Byte(lastX.get(1), 38);
		tt1434.setInt2Byte(1, 42);
		tt1434.setInt4Byte(currentRoamingZ, 44);
		tt1434.setInt2Byte(lastSide.get(1), 48);
		tt1434.setInt2Byte(lastDepth.get(1), 50);
		// Uses the gripper width of the active order's first to-block; with no active order it
		// uses the width of the first carried bin, and 0 when nothing is carried.
		tt1434.setInt2Byte(activeOrder == null ? (getItems().isEmpty() ? 0 : ((Bin) getItems().get(0)).getWidth()) :
				getActiveOrder().getToBlocks()[0].getGripperWidth(), 52);
		// Both request IDs fall back to 0 when there is no active or queued order.
		tt1434.setInt4Byte(activeOrder != null ? activeOrder.getRequestID() : 0, 54);
		tt1434.setInt4Byte(!orders.isEmpty() ? orders.get(0).getRequestID() : 0, 58);
		tt1434.setInt2Byte((int) powerCapStatus, 62);
		tt1434.setInt2Byte(100, 64);
		// The state-of-charge values are truncated, not rounded.
		tt1434.setInt2Byte((int) srmPrimaryRSoc, 66);
		tt1434.setInt2Byte((int) srmSecondaryRSoc, 68);
		tt1434.setInt2Byte(srmPrimaryLoadCycle, 70);
		tt1434.setInt2Byte(srmSecondaryLoadCycle, 72);
		tt1434.setInt2Byte(deviceType, 74);
		tt1434.setInt2Byte(safetyCircuit, 76);
		sendTelegram(tt1434);
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new BinFlexiShuttleRoamingRuntimeDialog(parent);
	}

	@Override
	protected Pair<Integer, String> doLocationPlausibilityCheck(TT141xTOBlock block, Set<Object> locationsSet, Set<String> coordinateSet) {
		if (block.getOrder() == TT141xTOBlock.SWITCH_TO_STORAGE) {
			int x = computeX(block.getX());
			int y = block.getY();
			int z = block.getZ();
			int amount = block.getTuAmount();
			for (int i = 0; i < amount && i < z; i++) {
				AbstractErrorCode errorCode = new AbstractErrorCode();
				IRoamingLocation location = this.getRoamingLocation(block.getAisle(), block.getConnectingAisle(), x, z - i, errorCode);
				String coordinate = block.getAisle() + "/" + block.getConnectingAisle() + "/" + x + "/" + y + "/" + (z - i);
				if (location == null)
					return Pair.of(errorCode.getTT141xErrorCode(), "location " + coordinate + " not found (ackCode=" + errorCode.getTT141xErrorCode() + ")");
				else if (locationsSet.contains(location))
					return Pair.of(14160, "multiple references to the same location " + coordinate);
				else if (coordinateSet.contains(coordinate))
					return Pair.of(14160, "multiple references to the same coordinate " + coordinate);
				else {
					// Roaming locations are not added to locationsSet, so several coordinates in
					// the same connecting aisle do not clash as one location; only an exact repeat
					// of a coordinate string is rejected.
					if (!location.isRoamingLocation()) {
						locationsSet.add(location);
					}
					coordinateSet.add(coordinate);
				}
			}
			return null;
		} else {
			return super.doLocationPlausibilityCheck(block, locationsSet, coordinateSet);
		}
	}

	@Override
	public void onPositioningFinished() {
		setPositioning(false);
		// Only non-roaming orders wait for a transfer; a roaming order just triggers the entity.
		if ((activeOrder != null) && !(activeOrder.getToBlocks()[0].isRoamingOrder())) {
			setWaitingForTransfer(true);
		}
		triggerEntity();
	}

	@Override
	public void startTransportOrder(TT141x order) {
		super.startTransportOrder(order);
		for (TT141xTOBlock block : order.getToBlocks()) {
			if (block.hasOrder()) {
				if (block.isSwitchToStorageOrder()) {
					this.setRackingAisle(block.getAisle());
					this.onAttributesChanged();
				}
				if (block.isSwitchToRoamingOrder() || block.isSwitchToSfaRoamingOrder()) {
					this.setConnectingAisle(block.getConnectingAisle());
				}

			}
		}
	}

	@Override
	protected boolean doStartTransportOrder(TT141x order, TT141xTOBlock block) {
		// Since && binds first, this handles every switch-to-storage block and only those
		// positioning blocks that arrive while the shuttle is in CONNECTING mode.
		if (block.isSwitchToStorageOrder() || block.isPositioningOrder() && shuttleMode.equals(BinFlexiRoamingShuttleDriveMode.CONNECTING)) {
			int x = computeX(block.getX());
			int z = block.getZ();

			// Changes the order block itself, so later reads of its aisle see the substituted last
			// aisle.
			if (block.getAisle() == SHUTTLE_LHD) {
				block.setAisle(lastAisle.get(1));
			}
			AbstractErrorCode errorCode = new AbstractErrorCode();
			IRoamingLocation roamingLocation = getRoamingLocation(block.getAisle(), block.getConnectingAisle(), x, z, errorCode);
			if (roamingLocation == null) {
				core.logError(this, "unable to execute order, wrong coordinates: " + order);
				setError(order, errorCode.getTT141xErrorCode());
				return false;
			}
			// The shuttle must already stand at the crossing x; a roaming move never changes x, so
			// a mismatch is rejected with WRONG_X.
			if (currentRackX != x) {
				core.logError(this, "unable to execute order at x =" + currentRackX + ", shuttle is not in the correct roaming aisle: " + order);
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X);
				setError(order, errorCode.getTT141xErrorCode());
				return false;
			}
			// A positioning block leaves the mode at CONNECTING; only a switch-to-storage block
			// returns it to STORAGE.
			if (block.isSwitchToStorageOrder()) {
				shuttleMode = BinFlexiRoamingShuttleDriveMode.STORAGE;
			}
			moveToRoamingLocation(roamingLocation, x, z);
			return true;
		}
		if (block.isSwitchToRoamingOrder()) {
			// The mode changes before the base class starts the move, so a following positioning
			// block is already treated as roaming.
			shuttleMode = BinFlexiRoamingShuttleDriveMode.CONNECTING;
		}
		return super.doStartTransportOrder(order, block);
	}

	public void requestRecalibratingRun() {
		if (!this.recalibratingRequired) {
			this.setRecalibratingRequired(true);
			// Sends an unsolicited status with request id 0 so the recalibration flag is reported
			// at once.
			this.handleStatusRequest(0);
		}
	}

	/**
	 * Returns the first linked connecting aisle numbered rAisle, but only when it is a roaming
	 * location, contains (crossingX, z) and crosses storage aisle sAisle; otherwise null.
	 * errorCode is filled only when containsRoamingLocation runs, so if the aisle is not found it
	 * keeps its state from construction.
	 */
	protected IRoamingLocation getRoamingLocation(int sAisle, int rAisle, int crossingX, int z, AbstractErrorCode errorCode) {
		Optional<BinFlexiConnectingAisle> connectingAisleOpt = getLinkedConnectingAisles().stream()
				.filter(ra -> ra.getConnectingAisle() == rAisle)
				.findFirst();
		if (connectingAisleOpt.isPresent() && connectingAisleOpt.get().isRoamingLocation()) {
			List<Integer> intersectingStorageAisles = connectingAisleOpt.get().getCrossings().stream()
					.map(c -> c.getStorageAisle())
					.collect(Collectors.toList());
			if (connectingAisleOpt.get().containsRoamingLocation(crossingX, z, errorCode)
					&& intersectingStorageAisles.contains(sAisle)) {
				return connectingAisleOpt.get();
			}
		}
		return null;

	}

	/**
	 * Moves only across the shuttle's main axis: with moveAlongX true, x stays and y travels to
	 * the transfer position for z. z is never changed, and the entity is triggered again after the
	 * travel time.
	 */
	protected void moveToRoamingLocation(IRoamingLocation roamingLocation, int x, int z) {
		transferX = roamingLocation.getRoamingLocationPosx(z);
		transferY = roamingLocation.getRoamingLocationPosy(z);
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = !moveAlongX() ? transferX : startx;
		double stopy = !moveAlongY() ? transferY : starty;
		int time = movingTime(startx, starty, startz, stopx, stopy, startz);
		moveEntity(stopx, stopy, startz, time);
		// Passes the start and stop along the axis that actually moves, so crossings are looked up
		// on that segment.
		checkForBlockCrossings(roamingLocation.getConnectingAisle(), x, moveAlongX() ? starty : startx, moveAlongX() ? stopy : stopx, SHUTTLE_LHD);
		triggerEntity(this, time);
	}

	@Override
	public void moveToRackLocation(IRackLocation location, int aisle, int x, int y, int side, int depth, int placex, int placey, int placez) {
		// Lets the base class set up the rack move first, then scans for block crossings along the
		// main axis using transferX and transferY as left by that call.
		super.moveToRackLocation(location, aisle, x, y, side, depth, placex, placey, placez);
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double stopx = moveAlongX() ? transferX : startx;
		double stopy = moveAlongY() ? transferY : starty;
		checkForBlockCrossings(aisle, x, !moveAlongX() ? starty:startx, !moveAlongX() ? stopy:stopx, side);
	}

	@Override
	protected Pair<Integer, String> doCheckBeforeMoving(TT141x order, boolean active) {
		// The neighbour check runs only when the base check passes; it looks at other roaming
		// shuttles on the same drive level, access level and racking aisle.
		Pair<Integer, String> result = super.doCheckBeforeMoving(order, active);
		if (result == null) {
			List<BinFlexiRoamingShuttle> roamingShuttleList = this.core.getEntitiesByClass(BinFlexiRoamingShuttle.class).stream()
					.filter(s -> s.getDriveLevel() == this.getDriveLevel()
							&& s.getAccessLevel() == this.getAccessLevel()
							&& s.getRackingAisle() == this.getRackingAisle()
							&& !s.getId().equals(this.getId())
					).collect(Collectors.toList());
			int minDistanceShuttles = getRoamingSfa().get().getMinDistanceShuttles();
			for (BinFlexiRoamingShuttle roamingShuttle : roamingShuttleList) {
				if (moveAlongX()) {
					double startx = this.getInterpolatedPosx();
					// Extends the path by the minimum distance away from zero: with start 2,
					// transferX 10 and a distance of 1, the range is 2..11, so a shuttle at 10.5
					// blocks the move.
					double stopx = Math.round(transferX) >= 0 ? transferX + minDistanceShuttles : transferX - minDistanceShuttles;
					double interpolatedPosx = roamingShuttle.getInterpolatedPosx();
					if (Math.min(startx, stopx) <= interpolatedPosx && Math.max(startx, stopx) >= interpolatedPosx) {
						return Pair.of(14303, "There is a shuttle in the way of another");
					}
				} else {
					double starty = this.getInterpolatedPosy();
					// Along y the margin is always added, and the comparisons are strict, so a
					// shuttle exactly at the start or at the end of the range does not block.
					double stopy = transferY + minDistanceShuttles;
					double interpolatedPosy = roamingShuttle.getInterpolatedPosy();
					if (starty < interpolatedPosy && stopy > interpolatedPosy) {
						return Pair.of(14303, "There is a shuttle in the way of another");
					}
				}
			}
		}
		return result;
	}

	/**
	 * Prefers a linked rack holding the shuttle location (aisle, x, side) and uses its crossings
	 * in the X direction. Otherwise it takes the first connecting aisle matching the number or the
	 * crossing x and uses its crossings at that x in the Z direction. If neither is found, it only
	 * logs an error and schedules nothing.
	 */
	private void checkForBlockCrossings(int aisle, int x, double start, double stop, int side) {
		Optional<BinFlexiShuttleRack> racksOnPassingAisleOpt = getLinkedRacks().stream()
				.filter(r -> r.containsRackLocation("shuttle", aisle, x, side))
				.findFirst();
		if (!racksOnPassingAisleOpt.isPresent()) {
			Optional<BinFlexiConnectingAisle> connectingAisleOpt = getLinkedConnectingAisles().stream()
					.filter(c -> c.getConnectingAisle() == aisle
							|| c.getCrossingX() == x)
					.findFirst();
			if (!connectingAisleOpt.isPresent()) {
				logError("No linked rack nor connecting Aisle with no:" + aisle + " has been found.");
				return;
			} else {
				List<FlexiBlockCrossingInfo> intersectingCrossing = connectingAisleOpt.get().getBlockCrossingInfos().stream()
						.filter(c -> c.getConnectingAisle().getCrossingX() == x)
						.collect(Collectors.toList());
				for (FlexiBlockCrossingInfo crossing : intersectingCrossing) {
					for (Double blockCrossing : crossing.getIntersectingCrossingPointsInZDirection(start, stop, moveAlongY())) {
						createBlockCrossingEvent(start, blockCrossing);
					}
				}
			}
		} else {
			List<FlexiBlockCrossingInfo> intersectingCrossing = racksOnPassingAisleOpt.get().getCrossings();
			for (FlexiBlockCrossingInfo crossing : intersectingCrossing) {
				for (Double blockCrossing : crossing.getIntersectingCrossingPointsInXDirection(start, stop, moveAlongY())) {
					createBlockCrossingEvent(start, blockCrossing);
				}
			}
		}
	}

	/**
	 * The event time is the travel time from the current interpolated position to the point whose
	 * coordinate on the moving axis is the crossing point; the height is unchanged.
	 */
	private void createBlockCrossingEvent(double start, double stop) {
		double startx = getInterpolatedPosx();
		double starty = getInterpolatedPosy();
		double startz = getInterpolatedPosz();
		double stopx = !moveAlongX() ? stop : start;
		double stopy = !moveAlongY() ? stop : start;
		int time = movingTime(startx, starty, startz, stopx, stopy, startz);
		BlockCrossingEvent event = new BlockCrossingEvent(time, this);
		core.logInfo(event, "block crossing event created.");
		core.addEvent(event);
		updateUtilization();
	}

	public List<BinFlexiConnectingAisle> getLinkedConnectingAisles() {
		if (linkedConnectingAislesCache.isEmpty()) {
			// The TreeSet drops an entity linked both as input and output and orders the entities
			// by their natural ordering.
			TreeSet<Entity> linkedEntities = new TreeSet<>();
			linkedEntities.addAll(getInputs());
			linkedEntities.addAll(getOutputs());
			linkedConnectingAislesCache = linkedEntities.stream()
					.filter(BinFlexiConnectingAisle.class::isInstance)
					.map(BinFlexiConnectingAisle.class::cast)
					.collect(Collectors.toList());
		}

		return linkedConnectingAislesCache;
	}

	@Override
	public void handleTransportCompletion(TT141x order) {
		TT141xTOBlock toBlock = order.getToBlocks()[0];
		// Only the first to-block decides whether completion is deferred by the drive switch.
		if (toBlock.isRoamingOrder()) {
			createSwitchRoamingDriveEvent(order);
		} else {
			super.handleTransportCompletion(order);
		}
		// Both branches record the block's X and Z as given, before any deferred completion
		// happens.
		this.currentRackX = toBlock.getX();
		this.currentRoamingZ = toBlock.getZ();
	}

	/**
	 * Runs the base completion directly, without the drive-switch delay.
	 */
	public void handleTransportCompletionAfterDriveSwitch(TT141x order) {
		super.handleTransportCompletion(order);
	}

	private void createSwitchRoamingDriveEvent(TT141x order) {
		// The time is absolute: at now 50000 with the default 2000, the event runs at 52000.
		long executionTime = core.now() + driveSwitchTime;
		SwitchRoamingDriveEvent event = new SwitchRoamingDriveEvent(executionTime, order, this);
		core.logInfo(event, "switch roaming drive event created.");
		core.addEvent(event);
		updateUtilization();
	}

	public Optional<BinFlexiRoamingSFA> getRoamingSfa() {
		// Casts the entity's aac to BinFlexiRoamingSFA; doCheckBeforeMoving reads its minimum
		// shuttle distance.
		return Optional.of((BinFlexiRoamingSFA) this.getAac().get());
	}

	public int getConnectingAisle() {
		return connectingAisle;
	}

	public void setConnectingAisle(int connectingAisle) {
		this.connectingAisle = connectingAisle;
	}

	public double getSrmPrimaryRSoc() {
		return srmPrimaryRSoc;
	}

	public void setSrmPrimaryRSoc(double srmPrimaryRSoc) {
		this.srmPrimaryRSoc = srmPrimaryRSoc;
	}

	public double getSrmSecondaryRSoc() {
		return srmSecondaryRSoc;
	}

	public void setSrmSecondaryRSoc(double srmSecondaryRSoc) {
		this.srmSecondaryRSoc = srmSecondaryRSoc;
	}

	public void setSrmPrimaryLoadCycle(int srmPrimaryLoadCycle) {
		this.srmPrimaryLoadCycle = srmPrimaryLoadCycle;
	}

	public double getSrmPrimaryLoadCycle() {
		return srmPrimaryLoadCycle;
	}

	public void setSrmSecondaryLoadCycle(int srmSecondaryLoadCycle) {
		this.srmSecondaryLoadCycle = srmSecondaryLoadCycle;
	}

	public double getSrmSecondaryLoadCycle() {
		return srmSecondaryLoadCycle;
	}

	public void setSafetyCircuit(int safetyCircuit) {
		this.safetyCircuit = safetyCircuit;
	}

	public double getSafetyCircuit() {
		return safetyCircuit;
	}

	public boolean isRecalibratingRequired() {
		return recalibratingRequired;
	}

	public void setRecalibratingRequired(boolean recalibratingRequired) {
		this.recalibratingRequired = recalibratingRequired;
	}

	public int getCurrentRoamingZ() {
		return currentRoamingZ;
	}
}
