/*
 * Simulates the controller of a block of movable racks. On reset it gathers the racks, transfer
 * points and AGV that share its mrsId. It then answers TT2510 orders and TT2530 requests that
 * arrive through an NGKP connector. A valid order becomes the active order and its aisle numbers
 * go into aislesToOpen; the racks are shifted by computeOffset and moveWagons, and a
 * MobileRacksMovedEvent scheduled movingTime later leads to onMobileRacksMoved, which moves
 * aislesToOpen into openAisles and returns the order with a completion acknowledge. Picking and
 * ventilation orders start moving only from onTrigger, once any AGV is stopped outside all aisles.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.MRSControllerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.MobileRacksMovedEvent;
import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT2510;
import com.dalmelix.simulation.telegrams.ngkp.TT2530;
import com.dalmelix.simulation.telegrams.ngkp.TT2531;
import com.dalmelix.simulation.telegrams.ngkp.TT2531Version0;
import com.dalmelix.simulation.utils.CoreUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class AbstractMRSController extends Entity implements IConnectorNGKPPartner {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Racks, transfer points and the AGV are bound to this controller in onReset by an equal
	 * mrsId; orders with a different mrsId or with mrsId 0 are refused.
	 */
	protected int				mrsId				= 0;

	/**
	 * Total shift available to the opened aisles; open requests divide it by the number of aisles
	 * to open, ventilation divides it by numberOfAisles.
	 */
	protected double			aisleWidth			= 1;

	/**
	 * Used both as the duration of every moveEntity call and as the delay of the
	 * MobileRacksMovedEvent, so completion is reported when the moves have had their time.
	 */
	protected long				movingTime			= 3000;

	/**
	 * Copied into each matched rack at reset; inverted racks move the opposite way in moveWagons,
	 * and ventilation then adds aisle 0 instead of the aisle after the last wagon.
	 */
	protected boolean			invert				= false;

	/**
	 * Stamped on every outgoing telegram, used as this handler's routing id and as the key for
	 * looking up the NGKP connector.
	 */
	protected int				senderId;

	protected int				receiverId;

	/**
	 * senderPort is also written into outgoing telegrams as their port and, with receiverPort, is
	 * checked against the connector during validation.
	 */
	@AntSimSocConfig
	protected int				senderPort;

	@AntSimSocConfig
	protected int				receiverPort;

	/**
	 * Orders whose subtype differs from this value are answered with SUBTYPE_ERROR.
	 */
	protected int				subtype;

	/**
	 * Orders whose version differs from this value are answered with VERSION_ERROR.
	 */
	protected int				telegramVersion		= 0;

	protected transient List<AbstractMRSRack>		mobileRacks			= new ArrayList<AbstractMRSRack>();

	protected transient List<IMRSTransferPoint>		transferPoints		= new ArrayList<IMRSTransferPoint>();

	/**
	 * Aisles open after the last completed move; onReset starts it as {1}, and it stays null on an
	 * instance that was never reset.
	 */
	protected transient Set<Integer>				openAisles;

	/**
	 * Target aisles of the current order, filled by the order handlers and emptied into openAisles
	 * by handleCompletion.
	 */
	protected transient Set<Integer>				aislesToOpen;

	/**
	 * Upper bound for the picking aisle checks and for the aisle loop in status replies; derived
	 * in onReset.
	 */
	protected transient int							numberOfAisles;

	/**
	 * Holds the highest wagon number among the matched racks, not how many racks there are.
	 */
	protected transient int							numberOfWagons;

	protected transient ConnectorNGKP				connector			= null;

	protected transient AbstractMRSAGV						agv					= null;

	/**
	 * Non-null while an order runs; it lets onTrigger act and makes single-mode orders fail with
	 * BUFFER_FULL.
	 */
	protected transient TT2510						activeOrder;

	protected transient boolean						singleMode;

	protected transient boolean						ventilationMode;

	protected transient boolean						pickingMode;

	/**
	 * True from the start of a move until onMobileRacksMoved; isAisleReady reports no aisle as
	 * ready meanwhile.
	 */
	protected transient boolean						mobileRacksMoving;

	public AbstractMRSController() {

		senderId = 0;
		receiverId = 201;

		senderPort = 0;
		receiverPort = 0;
	}

	/**
	 * Publishes the configurable fields as properties in the "MRS" group; onPropertiesChanged
	 * reads them back under the same keys, so a key renamed in one method must be renamed in the
	 * other.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("mrsId", mrsId, 0, "MRS");
		setDoubleProperty("aisleWidth", aisleWidth, 0, "MRS");
		setLongProperty("movingTime", movingTime, 0, "MRS");
		setBooleanProperty("invert", invert, "MRS");

		setIntegerProperty("senderId", senderId, 0, "MRS");
		setIntegerProperty("receiverId", receiverId, 0, "MRS");

		setIntegerProperty("senderPort", senderPort, 0, "MRS");
		setIntegerProperty("receiverPort", receiverPort, 0, "MRS");
	}

	/**
	 * Fields are refreshed from the properties before the superclass handles the change.
	 */
	@Override
	public void onPropertiesChanged() {

		mrsId = getIntegerProperty("mrsId");
		aisleWidth = getDoubleProperty("aisleWidth");
		movingTime = getLongProperty("movingTime");
		invert = getBooleanProperty("invert");

		senderId = getIntegerProperty("senderId");
		receiverId = getIntegerProperty("receiverId");

		senderPort = getIntegerProperty("senderPort");
		receiverPort = getIntegerProperty("receiverPort");

		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {

			// The collections are copied so the clone does not share them with this instance.
			// Before the first reset the sets are null and the clone keeps them null.
			AbstractMRSController entity = (AbstractMRSController) super.clone();
			entity.mobileRacks = new ArrayList<AbstractMRSRack>(mobileRacks);
			entity.transferPoints = new ArrayList<IMRSTransferPoint>(transferPoints);
			entity.openAisles = openAisles == null ? null : new HashSet<Integer>(openAisles);
			entity.aislesToOpen = aislesToOpen == null ? null : new HashSet<Integer>(aislesToOpen);
			return entity;
		}
		catch (Exception e) {
			// A failed clone is logged and null is returned instead of throwing.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public String getTelegramHandlerId() {
		// Telegrams are routed to this handler by senderId written as a decimal string.
		return Integer.toString(senderId);
	}

	/**
	 * Rebuilds all runtime state: modes and order are cleared, aisle 1 counts as open, and every
	 * entity is scanned for racks, AGV and transfer points carrying this mrsId. When several AGVs
	 * match, the last one scanned is kept.
	 */
	@Override
	public void onReset() {

		numberOfAisles = 0;
		numberOfWagons = 0;

		mobileRacksMoving = false;
		ventilationMode = false;

		mobileRacks = new ArrayList<AbstractMRSRack>();
		transferPoints = new ArrayList<IMRSTransferPoint>();
		aislesToOpen = new HashSet<Integer>();
		openAisles = new HashSet<Integer>();
		openAisles.add(1);
		ventilationMode = false;
		singleMode = false;
		pickingMode = false;

		mobileRacksMoving = false;

		activeOrder = null;
		agv = null;

		for (Entity entity : core.getEntities()) {
			if (entity instanceof AbstractMRSRack) {

				AbstractMRSRack rack = (AbstractMRSRack) entity;
				if (rack.getMrsId() == mrsId) {
					mobileRacks.add(rack);
					rack.setInvert(invert);
					// Keeps the largest wagon number seen, whatever the order of the racks.
					if (numberOfWagons < rack.getWagonNumber()) {
						numberOfWagons = rack.getWagonNumber();
					}
				}
			}

			if (entity instanceof AbstractMRSAGV) {
				AbstractMRSAGV AGV = (AbstractMRSAGV) entity;
				if (AGV.getMrsId() == mrsId) {
					agv = AGV;
				}
			}

			if (entity instanceof IMRSTransferPoint) {
				IMRSTransferPoint transferPoint = (IMRSTransferPoint) entity;
				if (transferPoint.getMrsId() == mrsId) {
					transferPoints.add(transferPoint);
				}
			}
		}

		// The rack with the highest wagon number fixes the aisle count: 5 wagons give 5 aisles
		// when wagon 5 is static and 6 when it moves. With no matching rack the count stays 0.
		AbstractMRSRack rack = getMobileRack(numberOfWagons);
		if (rack != null) {
			if (rack.isStaticRack()) {
				numberOfAisles = numberOfWagons;
			} else {
				numberOfAisles = numberOfWagons + 1;
			}
		}

		// Looked up on each reset; when none is found it stays null, sendTelegram logs instead of
		// sending and onValidate reports it.
		connector = CoreUtils.getConnectorNGKP(core, senderId, this);
		super.onReset();
	}

	@Override
	public void onTelegram(Telegram telegram) {

		// TT2510 orders are dispatched by order code and TT2530 requests by topic, 1 for status
		// and 2 for control settings; other codes and topics get no reply.
		if (telegram instanceof TT2510) {
			TT2510 tt2510 = (TT2510) telegram;

			// handle a single mode order
			if (tt2510.getOrder() == TT2510.SINGLE_MODE_ORDER) {
				handleSingleModeOrder(tt2510);
			}
			// handle a picking mode order
			else if (tt2510.getOrder() == TT2510.PICKING_MODE_ORDER) {
				handlePickingModeOrder(tt2510);
			}
			// handle a ventilation mode order
			else if (tt2510.getOrder() == TT2510.VENTILATION_MODE_ORDER) {
				handleVentilationModeOrder(tt2510);

			}
		} else if (telegram instanceof TT2530) {

			TT2530 tt2530 = (TT2530) telegram;

			if (tt2530.getTopic() == 1) {
				handleStatusRequest(tt2530.getRequestID());
			}

			if (tt2530.getTopic() == 2) {
				handleControlSetting(tt2530);
			}

		} else {
			core.logError(this, "unable to handle telegram, unknown telegram type: " + telegram);
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which writes its acknowledge code
	 * into the received order, sends it back and returns false. A null order returns true.
	 */
	private boolean checkCheckOrder(TT2510 tt2510) {
		core.logInfo(this, "check order " + tt2510);
		if (tt2510 != null) {
			if (tt2510.getVersion() != telegramVersion) {
				core.logError(this, "unable to execute order, wrong version: " + tt2510);
				tt2510.setAcknowledge(TT2510.VERSION_ERROR);
				sendTelegram(tt2510);
				return false;
			}

			if (tt2510.getSubType() != subtype) {
				core.logError(this, "unable to execute order, wrong subtype: " + tt2510);
				tt2510.setAcknowledge(TT2510.SUBTYPE_ERROR);
				sendTelegram(tt2510);
				return false;
			}

			if (!tt2510.isTransportOrder()) {
				core.logError(this, "unable to execute order, unknown order: " + tt2510);
				tt2510.setAcknowledge(TT2510.WRONG_ORDER_CODE);
				sendTelegram(tt2510);
				return false;
			}

			if (tt2510.getMrsId() != mrsId || tt2510.getMrsId() == 0) {
				core.logError(this, "unable to execute order, wrong mrsId number: " + tt2510);
				tt2510.setAcknowledge(TT2510.MRSID_ERROR);
				sendTelegram(tt2510);
				return false;

			}

			// Only single-mode orders are refused while another order is active; picking and
			// ventilation orders may replace it.
			if (tt2510.getOrder() != TT2510.VENTILATION_MODE_ORDER && tt2510.getOrder() != TT2510.PICKING_MODE_ORDER && getActiveOrder() != null) {
				core.logError(this, "another request for this rack block is being handled right now " + getActiveOrder());
				tt2510.setAcknowledge(TT2510.BUFFER_FULL);
				sendTelegram(tt2510);
				return false;
			}

			// The same two order kinds also pass when the AGV is inside an aisle, because their
			// handlers send it out first.
			if (agv != null && agv.getCurrentAisle() != 0 && tt2510.getOrder() != TT2510.VENTILATION_MODE_ORDER && tt2510.getOrder() != TT2510.PICKING_MODE_ORDER) {
				core.logError(this, "unable to execute order, AGV is inside an aisle ");
				tt2510.setAcknowledge(TT2510.AISLE_OCCUPIED_ERROR);
				sendTelegram(tt2510);
				return false;
			}

			// Aisle 1 may reach numberOfAisles, aisles 2 to 4 one more: with 6 aisles, aisle 1 up
			// to 6 and the others up to 7.
			if (tt2510.getPickingAisle1() > numberOfAisles) {
				core.logError(this, "unable to execute order, picking aisle 1 out of range: " + tt2510);
				tt2510.setAcknowledge(TT2510.PICKING_AISLE_1_ERROR);
				sendTelegram(tt2510);
				return false;
			}

			if (tt2510.getPickingAisle2() > numberOfAisles + 1) {
				core.logError(this, "unable to execute order, picking aisle 2 out of range: " + tt2510);
				tt2510.setAcknowledge(TT2510.PICKING_AISLE_2_ERROR);
				sendTelegram(tt2510);
				return false;
			}

			if (tt2510.getPickingAisle3() > numberOfAisles + 1) {
				core.logError(this, "unable to execute order, picking aisle 3 out of range: " + tt2510);
				tt2510.setAcknowledge(TT2510.PICKING_AISLE_3_ERROR);
				sendTelegram(tt2510);
				return false;

			}

			if (tt2510.getPickingAisle4() > numberOfAisles + 1) {
				core.logError(this, "unable to execute order, picking aisle 4 out of range: " + tt2510);
				tt2510.setAcknowledge(TT2510.PICKING_AISLE_4_ERROR);
				sendTelegram(tt2510);
				return false;
			}

			// Checked last, so every other error takes precedence over a nonzero acknowledge.
			if (tt2510.getAcknowledge() != 0) {
				core.logError(this, "unable to execute order, acknowledge not 0: " + tt2510);
				tt2510.setAcknowledge(TT2510.ACKNOWLEDGE_ERROR);
				sendTelegram(tt2510);
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts the move at once with pickingAisle1 added to aislesToOpen; validation has already
	 * refused it if the AGV was inside an aisle.
	 */
	private void handleSingleModeOrder(TT2510 tt2510) {
		if (tt2510 != null) {
			if (checkCheckOrder(tt2510)) {

				setActiveOrder(tt2510);

				aislesToOpen.add(tt2510.getPickingAisle1());

				handleOpenAislesRequest(aislesToOpen, mobileRacks);
			}
		}

	}

	/**
	 * Refused with BUFFER_FULL before any validation while the AGV holds an order of its own.
	 */
	private void handlePickingModeOrder(TT2510 tt2510) {

		// if the AGV has an active order, then reject
		if (agv != null && agv.getActiveOrder() != null) {
			core.logError(this, "unable to execute order, AGV has active order "+agv.getActiveOrder());
			if (tt2510 != null) {
				tt2510.setAcknowledge(TT2510.BUFFER_FULL);
				sendTelegram(tt2510);
			}
			return;
		}

		if (tt2510 != null) {
			if (checkCheckOrder(tt2510)) {

				// A zero aisle field means unused and adds nothing to the target set.
				if (tt2510.getPickingAisle1() != 0) {
					aislesToOpen.add(tt2510.getPickingAisle1());
				}

				if (tt2510.getPickingAisle2() != 0) {
					aislesToOpen.add(tt2510.getPickingAisle2());
				}

				if (tt2510.getPickingAisle3() != 0) {
					aislesToOpen.add(tt2510.getPickingAisle3());

				}

				if (tt2510.getPickingAisle4() != 0) {
					aislesToOpen.add(tt2510.getPickingAisle4());
				}

				// handleOpenAislesRequest later recomputes the modes from the set size, so a
				// picking order naming one aisle ends in single mode.
				setPickingMode(true);
				setActiveOrder(tt2510);

				// With the AGV inside an aisle it is sent out first; the move itself then waits
				// for onTrigger.
				if (agv != null && agv.getCurrentAisle() != 0) {
					agv.moveOutsideAisle();
				} else {
					triggerEntity();
				}
			}
		}
	}

	private void handleVentilationModeOrder(TT2510 tt2510) {

		// if the AGV has an active order, then reject
		if (agv != null && agv.getActiveOrder() != null) {
			core.logError(this, "unable to execute order, AGV has active order");
			if (tt2510 != null) {
				tt2510.setAcknowledge(TT2510.BUFFER_FULL);
				sendTelegram(tt2510);
			}
			return;
		}

		if (checkCheckOrder(tt2510)) {

			// Collects each rack's wagon number and, once the set has as many entries as there are
			// racks, adds one extra aisle. Starting empty with wagons 1, 2, 3, step i = 2 adds 4
			// for {1, 2, 3, 4}; inverted it adds 0 for {0, 1, 2, 3}.
			for (int i = 0; i < mobileRacks.size(); i++) {

				aislesToOpen.add(mobileRacks.get(i).getWagonNumber());

				if (aislesToOpen.size() == mobileRacks.size()) {
					if (invert == false) {
						aislesToOpen.add(i + 2);
					} else {
						aislesToOpen.add(0);
					}
				}
			}

			setActiveOrder(tt2510);
			setVentilationMode(true);
			setPickingMode(false);

			if (agv != null && agv.getCurrentAisle() != 0) {
				agv.moveOutsideAisle();
			} else {
				triggerEntity();
			}
		}

	}

	/**
	 * Acts only with an active order and an AGV, if any, that is stopped in aisle 0. Ventilation
	 * mode leads to handleVentilationRequest, every other case to handleOpenAislesRequest.
	 */
	@Override
	public void onTrigger(Entity entity) {

		if ((agv == null || !agv.isMoving()) && (agv == null || agv.getCurrentAisle() == 0) && activeOrder != null) {

			if (ventilationMode == false && pickingMode == false) {
				handleOpenAislesRequest(aislesToOpen, mobileRacks);
			}

			if (ventilationMode == true) {
				handleVentilationRequest(aislesToOpen, mobileRacks);
			}

			if (pickingMode == true) {
				handleOpenAislesRequest(aislesToOpen, mobileRacks);
			}
		}

	}

	/**
	 * The completed target replaces the open aisles. activeOrder is cleared before the reply goes
	 * out, so single-mode orders are accepted again from that point.
	 */
	public void handleCompletion(TT2510 tt2510) {

		openAisles.clear();
		openAisles.addAll(aislesToOpen);
		aislesToOpen.clear();

		tt2510.setAcknowledge(TT2510.COMPLETION);
		setActiveOrder(null);
		sendTelegram(tt2510);
		triggerObservers();
	}

	/**
	 * One target aisle selects single mode, any other count picking mode. If the target equals the
	 * open set, nothing moves and completion follows at once.
	 */
	public void handleOpenAislesRequest(Set<Integer> openingAisles, List<AbstractMRSRack> racks) {
		setVentilationMode(false);

		if (openingAisles.size() == 1) {

			setPickingMode(false);
			setSingleMode(true);
		} else {
			setPickingMode(true);
			setSingleMode(false);
		}

		if (!openAisles.equals(openingAisles)) {

			// With aisleWidth 1.2 and target {2, 4} each step is 0.6; wagon 1 gets offset 2 and
			// moves 1.2, wagon 3 moves 0.6 and wagon 5 stays. Math.max keeps an empty set from
			// dividing by zero.
			double aisleWidthTemp = aisleWidth / Math.max(1, openingAisles.size());

			for (AbstractMRSRack rack : mobileRacks) {

				if (!rack.isStaticRack()) {

					rack.setVentilationMode(false);
					int offset = computeOffset(rack.getWagonNumber(), rack, openingAisles);
					moveWagons(rack, aisleWidthTemp, offset);
				}

			}

			// One event covers the moves of all racks, since every rack moves for the same
			// movingTime.
			MobileRacksMovedEvent event = new MobileRacksMovedEvent();
			event.setTime(core.now() + movingTime);
			event.setMobileRackController(this);
			core.addEvent(event);
			setMobileRacksMoving(true);

		} else {

			onMobileRacksMoved();

		}
	}

	/**
	 * Unlike open requests it always moves, even when the target is already open. With aisleWidth
	 * 2 and 4 aisles each step is 0.5; marking the racks for ventilation adds one step to inverted
	 * racks in computeOffset.
	 */
	public void handleVentilationRequest(Set<Integer> openingAisles, List<AbstractMRSRack> racks) {

		double aisleWidthTemp = aisleWidth / numberOfAisles;

		for (AbstractMRSRack rack : mobileRacks) {

			// NOTE: static mobile racks are skipped
			if (!rack.isStaticRack()) {

				rack.setVentilationMode(true);
				int offset = computeOffset(rack.getWagonNumber(), rack, openingAisles);
				moveWagons(rack, aisleWidthTemp, offset);
			}
		}

		MobileRacksMovedEvent event = new MobileRacksMovedEvent();
		event.setTime(core.now() + movingTime);
		event.setMobileRackController(this);
		core.addEvent(event);
		setVentilationMode(true);
		setMobileRacksMoving(true);
	}

	// deprecated method - should not be used
	@Deprecated
	public void handleStatusReqeust(int statusRequestID) {
		handleStatusRequest(statusRequestID);
	}

	/**
	 * Replies with a TT2531Version0 on topic 1 that carries mrsId and status bits. At position 18,
	 * bit 0 is always set, bit 1 marks an active order and bit 6 an error. Aisle n uses position
	 * 19 + n, so aisle 3 uses 22.
	 */
	public void handleStatusRequest(int statusRequestID) {
		core.logInfo(this, "handle status request for request id " + statusRequestID);
		TT2531 tt2531 = new TT2531Version0();
		tt2531.setRequestID(statusRequestID);
		tt2531.setTopic(1);
		tt2531.setInt2Byte(mrsId, 16);

		tt2531.setBit(true, 18, 0);
		tt2531.setBit(activeOrder != null, 18, 1);
		tt2531.setBit(this.isError(), 18, 6);

		tt2531.setBit(false, 19, 0);
		tt2531.setBit(false, 19, 1);

		// set the status bits of all aisles
		for (int aisle = 1; aisle <= this.getNumberOfAisles(); aisle++) {
			// Bit 0 marks a closed aisle, bit 1 ventilation, bits 2 and 3 an open aisle in picking
			// or single mode; bit 4 is set for every aisle when the AGV is in any aisle.
			tt2531.setBit(!openAisles.contains(aisle), 19 + aisle, 0);
			tt2531.setBit(this.isVentilationMode(), 19 + aisle, 1);
			tt2531.setBit(openAisles.contains(aisle) && this.isPickingMode(), 19 + aisle, 2);
			tt2531.setBit(openAisles.contains(aisle) && this.isSingleMode(), 19 + aisle, 3);

			if (agv != null) {
				tt2531.setBit(agv.getCurrentAisle() != 0, 19 + aisle, 4);
			}

		}

		sendTelegram(tt2531);
	}

	public void handleControlSetting(TT2530 tt2530) {
		core.logError(this, "unable to handle control settings, method not implemented yet");
	}

	/**
	 * Counts the opening aisles numbered above the given wagon number, plus one for an inverted
	 * rack in ventilation mode. Wagon 2 with {1, 3, 5} gives 2, and 3 when inverted and
	 * ventilating.
	 */
	public int computeOffset(int aisle, AbstractMRSRack rack, Set<Integer> openingAisles) {

		int offset = 0;
		if (rack.isInvert() && rack.isVentilationMode()) {
			offset = 1;
		}

		Iterator<Integer> it = openingAisles.iterator();
		while (it.hasNext()) {
			int n = it.next();
			if (aisle < n) {
				offset++;
			}
		}

		return offset;

	}

	/**
	 * Shifts the rack by offset times width from its current ground position, plus Y or minus X
	 * normally and the reverse when inverted. Transfer points with the same wagon number get the
	 * same shift so they stay with their rack. Moves are relative, so repeated calls add up.
	 */
	public void moveWagons(AbstractMRSRack rack, double width, int offset) {

		if (rack.moveAlongY()) {
			if (rack.invert == false) {
				rack.moveEntity(rack.getGroundPosX(), rack.getGroundPosY() + (offset * width), rack.getGroundPosZ(), movingTime);

				for (IMRSTransferPoint transferPoint : transferPoints) {
					if (transferPoint.getWagonNumber() == rack.getWagonNumber()) {
						CoreUtils.asEntity(transferPoint).moveEntity(transferPoint.getGroundPosX(), transferPoint.getGroundPosY() + (offset * width), transferPoint.getGroundPosZ(),
								movingTime);
					}
				}

			} else {
				rack.moveEntity(rack.getGroundPosX(), rack.getGroundPosY() - (offset * width), rack.getGroundPosZ(), movingTime);

				for (IMRSTransferPoint transferPoint : transferPoints) {
					if (transferPoint.getWagonNumber() == rack.getWagonNumber()) {
						CoreUtils.asEntity(transferPoint).moveEntity(transferPoint.getGroundPosX(), transferPoint.getGroundPosY() - (offset * width), transferPoint.getGroundPosZ(),
								movingTime);
					}
				}

			}
		}

		// Checked independently of the Y case, so a rack reporting both axes moves along both.
		if (rack.moveAlongX()) {
			if (rack.invert == false) {
				rack.moveEntity(rack.getGroundPosX() - (offset * width), rack.getGroundPosY(), rack.getGroundPosZ(), movingTime);

				for (IMRSTransferPoint transferPoint : transferPoints) {
					if (transferPoint.getWagonNumber() == rack.getWagonNumber()) {
						CoreUtils.asEntity(transferPoint).moveEntity(transferPoint.getGroundPosX() - (offset * width), transferPoint.getGroundPosY(), transferPoint.getGroundPosZ(),
								movingTime);
					}
				}

			} else {
				rack.moveEntity(rack.getGroundPosX() + (offset * width), rack.getGroundPosY(), rack.getGroundPosZ(), movingTime);

				for (IMRSTransferPoint transferPoint : transferPoints) {
					if (transferPoint.getWagonNumber() == rack.getWagonNumber()) {
						CoreUtils.asEntity(transferPoint).moveEntity(transferPoint.getGroundPosX() + (offset * width), transferPoint.getGroundPosY(), transferPoint.getGroundPosZ(),
								movingTime);
					}
				}
			}
		}

	}

	/**
	 * Ends a move by clearing the moving flag and completing the active order; with no active
	 * order only the flag changes.
	 */
	public void onMobileRacksMoved() {

		setMobileRacksMoving(false);

		if (activeOrder != null) {
			handleCompletion(activeOrder);
		}

	}

	/**
	 * Ready only when the racks are still and this aisle is the sole open one; with open aisles
	 * {2} only aisle 2 is ready, and with {2, 4} none is.
	 */
	public boolean isAisleReady(int aisle) {

		// if the mobile racks are moving, then return false
		if (mobileRacksMoving == true) {
			return false;
		}

		// the aisle is ready only if it is the single open aisle
		Set<Integer> aisles = getOpenAisles();
		if (aisles.size() == 1 && aisles.contains(aisle) == true) {
			return true;
		}

		return false;

	}

	/**
	 * Returns the first rack with that wagon number, or null.
	 */
	public AbstractMRSRack getMobileRack(int aisle) {
		for (AbstractMRSRack rack : mobileRacks) {
			if (rack.getWagonNumber() == aisle) {
				return rack;
			}
		}
		return null;
	}

	/**
	 * Overwrites ids and port on whatever telegram it gets, including received orders sent back as
	 * replies.
	 */
	public void sendTelegram(NGKPTelegram telegram) {

		// set the sender id on the telegram
		telegram.setSenderID(senderId);

		// set the receiver id on the telegram
		telegram.setReceiverID(receiverId);

		// set the sender port on the telegram
		telegram.setPort(senderPort);

		if (connector != null) {

			connector.sendTelegram(this, telegram);

		} else {
			core.logError(this, "unable to send telegram, no ngkp connector found: " + telegram);
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {

		// The polygon arrays are refilled here on each call because the inner border below shifts
		// them in place.
		getViewportPolygon(viewport, this.xpointsi, this.ypointsi);

		// if transparent is not set, then fill the polygon
		if (!this.transparent) {
			g.setColor(this.getBackgroundColor());
			g.fillPolygon(this.xpointsi, this.ypointsi, this.xpointsi.length);
		}

		// draw the border
		g.setColor(this.getForegroundColor());
		g.drawPolygon(this.xpointsi, this.ypointsi, this.xpointsi.length);

		// draw the inner border
		this.xpointsi[0] += 2;
		this.ypointsi[0] += 2;
		this.xpointsi[1] -= 2;
		this.ypointsi[1] += 2;
		this.xpointsi[2] -= 2;
		this.ypointsi[2] -= 2;
		this.xpointsi[3] += 2;
		this.ypointsi[3] -= 2;
		g.drawPolygon(this.xpointsi, this.ypointsi, this.xpointsi.length);

		// draw the name
		if (viewport.showDetails(core)) {
			g.drawString(this.getAliasId(), this.xpointsi[3] + 4, this.ypointsi[3] - 5);
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new MRSControllerRuntimeDialog(parent);
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		// The connector is found in onReset, so its checks report missing entries until the model
		// has been reset.
		super.onValidate(results);

		if (connector == null) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connector found", ValidationMessage.Severity.HIGH));
		}

		if (connector != null && !connector.hasConnection(senderPort, receiverPort)) {
			results.add(new ValidationMessage(this, "connector", "no NGKP connection found for sender port " + senderPort + " and receiver port " + receiverPort, ValidationMessage.Severity.HIGH));
		}

	}

	@Override
	public String getToolTip() {
		// Shows the active order and whether the racks are moving, with an HTML line break between
		// entries.
		return super.getToolTip() + "<br>" + "activeOrder=" + getActiveOrder() + "<br>" + "mobileRacksMoving=" + mobileRacksMoving;
	}

	public int getMrsId() {
		return mrsId;
	}

	public void setMrsId(int mrsId) {
		this.mrsId = mrsId;
	}

	public double getAisleWidth() {
		return aisleWidth;
	}

	public void setAisleWidth(double aisleWidth) {
		this.aisleWidth = aisleWidth;
	}

	public long getMovingTime() {
		return movingTime;
	}

	public void setMovingTime(long movingTime) {
		this.movingTime = movingTime;
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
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

	public List<AbstractMRSRack> getMobileRacks() {
		// Returns the live list; changes made by callers change which racks are moved.
		return mobileRacks;
	}

	public void setMobileRacks(List<AbstractMRSRack> mobileRacks) {
		this.mobileRacks = mobileRacks;
	}

	public Set<Integer> getAislesToOpen() {
		return aislesToOpen;
	}

	public void setAislesToOpen(Set<Integer> aislesToOpen) {
		this.aislesToOpen = aislesToOpen;
	}

	public int getNumberOfAisles() {
		return numberOfAisles;
	}

	public void setNumberOfAisles(int numberOfAisles) {
		this.numberOfAisles = numberOfAisles;
	}

	public ConnectorNGKP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorNGKP connector) {
		this.connector = connector;
	}

	public AbstractMRSAGV getAgv() {
		return agv;
	}

	public void setAgv(AbstractMRSAGV agv) {
		this.agv = agv;
	}

	public Set<Integer> getOpenAisles() {
		// Returns the live set read by status replies, isAisleReady and handleOpenAislesRequest.
		return openAisles;
	}

	public void setOpenAisles(Set<Integer> openAisles) {
		this.openAisles = openAisles;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public int getTelegramVersion() {
		return telegramVersion;
	}

	public void setTelegramVersion(int telegramVersion) {
		this.telegramVersion = telegramVersion;
	}

	public List<IMRSTransferPoint> getTransferPoints() {
		return transferPoints;
	}

	public void setTransferPoints(List<IMRSTransferPoint> transferPoints) {
		this.transferPoints = transferPoints;
	}

	public TT2510 getActiveOrder() {
		return activeOrder;
	}

	public void setActiveOrder(TT2510 activeOrder) {
		this.activeOrder = activeOrder;
	}

	public boolean isVentilationMode() {
		return ventilationMode;
	}

	public void setVentilationMode(boolean ventilationMode) {
		this.ventilationMode = ventilationMode;
	}

	public boolean isMobileRacksMoving() {
		return mobileRacksMoving;
	}

	public void setMobileRacksMoving(boolean mobileRacksMoving) {
		this.mobileRacksMoving = mobileRacksMoving;
	}

	public int getNumberOfWagons() {
		return numberOfWagons;
	}

	public void setNumberOfWagons(int numberOfWagons) {
		this.numberOfWagons = numberOfWagons;
	}

	public boolean isPickingMode() {
		return pickingMode;
	}

	public void setPickingMode(boolean pickingMode) {
		this.pickingMode = pickingMode;
	}

	public boolean isSingleMode() {
		return singleMode;
	}

	public void setSingleMode(boolean singleMode) {
		this.singleMode = singleMode;
	}

	@Override
	public List<ConnectorNGKPConnection> getNGKPConnections() {
		// Reports one connection built from this controller's ports and ids.
		return Arrays.asList(new ConnectorNGKPConnection(this.getId(), null, this.senderPort, this.receiverPort, this.senderId, this.receiverId));
	}
	
}
