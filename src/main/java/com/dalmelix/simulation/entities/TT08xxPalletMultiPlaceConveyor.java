/*
 * Simulates a multi-place pallet conveyor that reports pallet movement as TT08xx telegrams to a
 * pallet controller and mirrors its state to OPC UA nodes. Pallets enter at place 0. Each
 * replaceItems call advances them one place and schedules an ItemsReplacedEvent, and
 * onItemsReplaced later commits the new places and reports location and arrival through
 * onItemReplaced. Incoming transport orders, transport requests and parameter writes find their
 * pallet by transport number and answer through sendTelegram. The controller and OPC UA prefix are
 * resolved in onReset, so that must run before telegrams or OPC UA writes can go out.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.ItemsBidirectionalMovementFinishedEvent;
import com.dalmelix.simulation.events.ItemsReplacedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;
import com.dalmelix.simulation.telegrams.ngkp.TT081x;
import com.dalmelix.simulation.telegrams.ngkp.TT0839;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.OpcuaUtils;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Place indices map to reported positions as conveyorPlace + index, so with conveyorPlace 1 and
 * three places the pallets stand at positions 1, 2 and 3 of conveyorUnit. Acknowledges, aliases
 * and applyLocations all use this numbering.
 */
public class TT08xxPalletMultiPlaceConveyor extends AbstractMultiPlaceConveyor implements ITT08xxSingleOrMultiPlaceConveyor, IOpcuaHandler {
	private static final long serialVersionUID = 1L;

	/**
	 * Selects the controller in onReset and is compared with neighbouring conveyors to decide
	 * whether a pallet crosses into another system. A value of 0 disables OPC UA updates.
	 */
	protected int conveyorSystem;
	/**
	 * Reported as the current unit in this conveyor's own acknowledges and used as the OPC UA
	 * status index. The ConveyorStatus byte is only written for values 0 to 511.
	 */
	protected int conveyorUnit;
	/**
	 * Base position added to every place index, so place 0 reports conveyorPlace itself.
	 */
	protected int conveyorPlace;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean silent;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean takeoverPoint;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected int acknowledeType;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean suppress8003BusyTelegram;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("if this conveyor hands over to a different conveyor system it is necessary to configure the respective virtual destination required")
	protected String virtualNextDestination;
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("is the conveyor able to move pallets backwards to take up another pallet waiting on the previous conveyer?")
	protected boolean bidirectional;

	/**
	 * Resolved from conveyorSystem on every reset. While it is null, telegrams are only logged as
	 * errors, new transport numbers are 1, and OPC UA updates are skipped.
	 */
	protected transient TT08xxPalletController controller;
	/**
	 * Built as mechanicalName plus a dot in onReset and appended to the panel node to address this
	 * conveyor's OPC UA nodes.
	 */
	protected transient String opcuaConveyorPrefix;
	/**
	 * Once set by ignoreParameterWrite(), every later TT0839 is dropped. No code here sets it
	 * back.
	 */
	protected transient boolean ignoreParameterWrite = false;

	/**
	 * Defaults give a 3.6 by 1.3 by 1.3 body, transfer speed 0.3 and conveyorPlace 1, so the first
	 * place reports position 1.
	 */
	public TT08xxPalletMultiPlaceConveyor() {
		sizex = 3.6;
		sizey = 1.3;
		sizez = 1.3;

		transferSpeed = 0.3;
		conveyorSystem = 0;
		conveyorUnit = 0;
		conveyorPlace = 1;
		virtualNextDestination = "";
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Loaded data may leave this field null. Restoring the empty string keeps
		// getRoutingStrategies and the property sheet working on a string.
		if (virtualNextDestination == null) {
			virtualNextDestination = "";
		}
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("conveyorSystem", conveyorSystem, 0, "Material Flow Point");
		setIntegerProperty("conveyorUnit", conveyorUnit, 0, "Material Flow Point");
		setIntegerProperty("conveyorPlace", conveyorPlace, 0, "Material Flow Point");
		setBooleanProperty("silent", silent, "Material Flow Point");
		setBooleanProperty("takeoverPoint", takeoverPoint, "Material Flow Point");
		setIntegerProperty("acknowledeType", acknowledeType, 0, "Material Flow Point");
		setBooleanProperty("suppress8003BusyTelegram", suppress8003BusyTelegram, "Material Flow Point");
		setStringProperty("virtualNextDestination", virtualNextDestination, "Material Flow Point");
		setBooleanProperty("bidirectional", bidirectional, "Multi Place Conveyor");
	}

	@Override
	public void onPropertiesChanged() {
		// The fields are assigned before super.onPropertiesChanged runs, so they already hold the
		// edited values when the superclass reacts.
		conveyorSystem = getIntegerProperty("conveyorSystem");
		conveyorUnit = getIntegerProperty("conveyorUnit");
		conveyorPlace = getIntegerProperty("conveyorPlace");
		silent = getBooleanProperty("silent");
		takeoverPoint = getBooleanProperty("takeoverPoint");
		acknowledeType = getIntegerProperty("acknowledeType");
		suppress8003BusyTelegram = getBooleanProperty("suppress8003BusyTelegram");
		virtualNextDestination = getStringProperty("virtualNextDestination");
		bidirectional = getBooleanProperty("bidirectional");

		super.onPropertiesChanged();
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public Object clone() {
		// A failed clone is logged and yields null, so callers must expect null.
		try {
			return (TT08xxPalletMultiPlaceConveyor) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// The controller is looked up again on each reset, so a changed conveyorSystem takes
		// effect at the next reset.
		controller = CoreUtils.getTT08xxPalletController(core, conveyorSystem);
		opcuaConveyorPrefix = mechanicalName + ".";
	}

	@Override
	public boolean isDrawId() {
		return true;
	}

	@Override
	public Color getBackgroundColor() {
		// Precedence is error, then an order still heading somewhere, then any order, then any
		// item, then idle. Only the first item decides.
		if (isError()) {
			return core.entityErrorColor;
		}
		if (hasOrderAndCurrentDestination()) {
			return core.entityOccupiedColor2;
		}
		if (hasOrder()) {
			return core.entityOccupiedColor1;
		}
		if (hasItem()) {
			return core.entityIdleColor;
		}
		return getBackgroundColorIdle();
	}

	public boolean hasOrder() {
		Pallet pallet = (Pallet) getFirstItem();
		// Looks only at getFirstItem, so other pallets on the conveyor do not affect the result.
		return pallet != null && pallet.getTT0810() != null;
	}

	public boolean hasOrderAndCurrentDestination() {
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null && pallet.getTT0810() != null) {
			// A pallet also counts as still heading somewhere while it moves without the "arrived"
			// tag, covering the move after its destinations are used up but before arrival is
			// reported.
			if (pallet.getTT0810().hasCurrentDestination()) {
				return true;
			} else if (pallet.isMoving() && !pallet.getBooleanTag("arrived")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onInput(Entity input, Item item) {
		// The entering pallet goes through onItemReplaced with place 0, so takeover or location
		// and arrival handling runs just as it does for internal advances.
		super.onInput(input, item);
		onItemReplaced(input, item, 0);
		handleOpcuaStatusUpdate();
	}

	/**
	 * onInput passes the real input entity with place 0, and onItemsReplaced passes null with the
	 * new place, so takeover can only happen on a genuine entry.
	 */
	public void onItemReplaced(Entity input, Item item, int place) {
		if (!silent) {
			Pallet pallet = (Pallet) item;
			TT0810 tel = pallet.getTT0810();

			if (takeoverPoint && input != null && place == 0) {
				handleTakeover(input, pallet);
			} else {
				// Location is always applied here. handleTransportArrived then also requires that
				// no current destination remains and that the request id is not 0 before it sends
				// anything.
				applyLocations(pallet, place);
				if (tel != null) {
					handleTransportArrived(pallet, place);
				}
			}
		}
	}

	@Override
	public int nextOutputPort() {
		// Only the pallet on the last place can leave. It gets port 0 while its order has a
		// current destination, and -1 otherwise, so a pallet without an order or with finished
		// destinations waits at the end.
		Item item = getItem(places - 1);
		if (item != null) {
			TT0810 order = ((Pallet) item).getTT0810();
			if (order != null && order.hasCurrentDestination()) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onStartInput(Entity input, Item item) {
		super.onStartInput(input, item);
		Pallet pallet = (Pallet) item;
		// If the feeding conveyor belongs to another system, the upstream conveyor is asked to
		// report arrival at its virtual destination, and this method returns before the OPC UA
		// update. For the same system or a non-TT08xx feeder, place 0 is located and reported
		// busy.
		ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(input);
		if (conveyor == null || conveyor.getConveyorSystem() == getConveyorSystem()) {
			applyLocations(pallet, 0);
			if (!silent) {
				handleTransportBusy(pallet, 0);
			}
		} else {
			conveyor.handleTransportArrivedVirtual(pallet);
			return;
		}
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onStartOutput(Entity output, Item item) {
		super.onStartOutput(output, item);
		Pallet pallet = (Pallet) item;
		TT0810 tel = pallet.getTT0810();
		if (!silent) {
			// Pairing and arrival tags are cleared on every departure unless silent, so they never
			// follow the pallet to the next conveyor.
			pallet.delTag("nopair");
			pallet.delTag("arrived");
			pallet.delTag("pairHead");
			pallet.delTag("pairTail");
			pallet.delTag("pairEmpty");
		}
		handleOpcuaStatusUpdate();
		if (tel == null) {
			return;
		}
		// Nothing is consumed when the order is missing, has no destinations left, or the output
		// entity has no port.
		if (tel.getRemainingDestinations() == 0) {
			return;
		}
		int nextOutputPort = getOutputPort(output);
		if (nextOutputPort == -1) {
			return;
		}
		ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(getOutputEntity(nextOutputPort));
		// Stays false when the next entity is not a TT08xx conveyor, so leaving to a plain entity
		// also consumes a destination, just like crossing into another system.
		boolean isRemainingOnSystem = false;
		if (conveyor != null) {
			isRemainingOnSystem = (conveyor.getConveyorSystem() == getConveyorSystem());
		}
		if (isRemainingOnSystem)
			return;

		// remove processed destination
		tel.setCurrentUnit(tel.getDestinationUnit()[0]);
		// For destinations starting with unit 5 position 2, the order's current location becomes
		// 5/2 and removeNextDestination drops that entry before the pallet leaves the system.
		tel.setCurrentPosition(tel.getDestinationPosition()[0]);
		tel.removeNextDestination();
		handleOpcuaStatusUpdate();
	}

	@Override
	public void replaceItems() {
		// Performs one advance step. replaceTime becomes the larger of the place-to-place time and
		// the transfer time to the output when the last pallet can leave, so all moves finish
		// together.
		replacing = true;

		long replaceTime = replacingTime();
		boolean anyMoved = false;
		Item last = getItem(places - 1);
		Entity output = getOutputEntity(nextOutputPort());
		if (last != null && output != null && output.readyForInput(this, last)) {
			replaceTime = Math.max(replaceTime, transferTime(output, last));
			setReplacing(last, true);
		}

		// The walk runs from the second-last place down to 0 so getReplacing(other) is already
		// decided for the place ahead. With pallets on 1 and 2 of three places and a blocked
		// output, neither moves, while a pallet on 0 with place 1 empty moves.
		for (int i = places - 2; i >= 0; i--) {
			Item item = getItem(i);
			if (item != null) {
				Item other = getItem(i + 1);
				if (other == null || getReplacing(other) == true) {
					setReplacing(item, true);
					anyMoved = true;
					item.setMoving(true);
					item.setMoveStartx(item.getPosx());
					item.setMoveStarty(item.getPosy());
					item.setMoveStartz(item.getPosz());
					// The target is the next place's offset, animated from now over replaceTime.
					// The item's recorded place changes only in onItemsReplaced.
					item.setMoveStopx(getPlaceOffsetx(i + 1));
					item.setMoveStopy(getPlaceOffsety(i + 1));
					item.setMoveStopz(getPlaceOffsetz(i + 1));
					item.setMoveStartTime(core.now());
					item.setMoveStopTime(core.now() + replaceTime);

					Pallet pallet = (Pallet) item;
					// Location and busy acknowledge are reported for the target place at the start
					// of the move, not when it ends.
					applyLocations(pallet, (i + 1));
					if (!silent && (i + 1) <= places) {
						handleTransportBusy(pallet, i + 1);
					}
				}
			}
		}

		if (last != null) {
			// The flag is cleared when the last pallet cannot be handed over or its order has no
			// current destination, so only actual moves keep the step alive.
			if (output == null || !output.readyForInput(this, last)) {
				replacing = false;
			} else {
				Pallet lastPallet = (Pallet) last;
				TT0810 order = lastPallet.getTT0810();
				if (order != null) {
					if (order.hasCurrentDestination()) {
						moveItem(output, last, replaceTime);
					} else {
						replacing = false;
					}
				}
			}
		}

		// One ItemsReplacedEvent at now plus replaceTime, carrying this conveyor as replacer,
		// completes every move started in this step.
		if (replacing || anyMoved) {
			replacing = true;
			ItemsReplacedEvent event = new ItemsReplacedEvent();
			event.setTime(core.now() + replaceTime);
			event.setReplacer(this);
			core.addEvent(event);
		}
		triggerInputs();
	}

	@Override
	public void bidirectionalMovement() {
		// Shifts all pallets back by the index of the first occupied place. With pallets on places
		// 2 and 3, the offset is 2 and both move to 0 and 1 over twice replacingTime.
		bidirectionalMovement = true;

		// Destinations for the places being passed are inserted before any pallet moves.
		adaptBidirectionalMovementPositions();

		Item first = null;
		for (int i = 0; i < places; i++) {
			Item item = getItem(i);
			if (item != null) {
				first = item;
				break;
			}
		}

		int offset = this.getPlace(first);

		long replaceTime = replacingTime() * offset;

		// Starts at 1 because a pallet already on place 0 gives an offset of 0 and cannot move
		// further back.
		for (int i = 1; i < places; i++) {
			Item item = getItem(i);
			if (item != null) {
				// move item back by offset places
				item.setMoving(true);
				item.setMoveStartx(item.getPosx());
				item.setMoveStarty(item.getPosy());
				item.setMoveStartz(item.getPosz());
				item.setMoveStopx(getPlaceOffsetx(i - offset));
				item.setMoveStopy(getPlaceOffsety(i - offset));
				item.setMoveStopz(getPlaceOffsetz(i - offset));
				item.setMoveStartTime(core.now());
				item.setMoveStopTime(core.now() + replaceTime);

				// Reports places i down to i - offset + 1. With a pallet on 3 and an offset of 2,
				// locations and busy acknowledges go out for 3 and then 2.
				for (int j = 0; j < offset; j++) {
					Pallet pallet = (Pallet) item;
					applyLocations(pallet, (i - j));
					if (!silent && (i + 1) <= places) {
						handleTransportBusy(pallet, i - j);
					}
				}

			}
		}

		// The flag was set at the top, so the finishing event is always scheduled. It carries the
		// offset so the finish handler subtracts the same amount.
		if (bidirectionalMovement) {
			ItemsBidirectionalMovementFinishedEvent event = new ItemsBidirectionalMovementFinishedEvent();
			event.setTime(core.now() + replaceTime);
			event.setReplacer(this);
			event.setOffset(offset);
			core.addEvent(event);
		}
		triggerInputs();
	}

	@Override
	public void onItemsReplaced() {
		// Each item marked as replacing is committed one place further, and unmarked items keep
		// their place. onItemReplaced with a null input then reports location and arrival for the
		// new place.
		replacing = false;
		for (Item item : items) {
			int place = getPlace(item);
			if (place < places && getReplacing(item)) {
				place++;
				item.setPosx(getPlaceOffsetx(place));
				item.setPosy(getPlaceOffsety(place));
				item.setPosz(getPlaceOffsetz(place));
				item.setMoving(false);
				setReplacing(item, false);
				setPlace(item, place);
				onItemReplaced(null, item, place);
			}
		}
		// Triggers the entity, inputs and outputs so the next advance, a new entry and the
		// hand-over can start right away.
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onBidirectionalMovementFinsihed(int offset) {
		bidirectionalMovement = false;
		for (Item item : items) {
			// Subtracting the offset from every item's place matches the targets animated in
			// bidirectionalMovement.
			int place = getPlace(item) - offset;
			item.setPosx(getPlaceOffsetx(place));
			item.setPosy(getPlaceOffsety(place));
			item.setPosz(getPlaceOffsetz(place));
			item.setMoving(false);
			setPlace(item, place);
		}
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		handleOpcuaStatusUpdate();
	}

	public void handleTransportBusy(Pallet pallet, int place) {
		// When enabled, busy reporting is turned off completely, including the calls from
		// replaceItems and handleTransportOrder.
		if (suppress8003BusyTelegram) {
			return;
		}
		TT0810 order = pallet.getTT0810();
		// Busy is only sent while the order still has a current destination. It reports position
		// conveyorPlace + place, so conveyorPlace 1 and place 2 give position 3 with acknowledge
		// 8003.
		if (order != null && order.hasCurrentDestination()) {
			core.logInfo(this, "handle transport busy for pallet " + pallet);
			if (acknowledeType == 0) {
				// send 0811 acknowledge
				TT0811 busy = new TT0811();
				TT0811Part part = busy.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPlace + place);
				part.setAcknowledge(8003);
				sendTelegram(busy);
			} else {
				// send 0810 acknowledge
				TT0810 busy = new TT0810();
				copyFields(busy, order, true, true);
				busy.setCurrentUnit(conveyorUnit);
				busy.setCurrentPosition(conveyorPlace + place);
				busy.setAcknowledge(8003);
				sendTelegram(busy);
			}
		}
	}

	public void handleTransportArrived(Pallet pallet, int place) {
		TT0810 order = pallet.getTT0810();
		// This is the counterpart of busy: it fires only when no current destination remains and
		// the request id is not 0. It also sets the "arrived" tag that
		// hasOrderAndCurrentDestination reads.
		if (order != null && !order.hasCurrentDestination() && order.getRequestID() != 0) {
			core.logInfo(this, "handle global destination arrived for pallet " + pallet);
			pallet.setBooleanTag("arrived", true);
			if (acknowledeType == 0) {
				// send 0811 acknowledge
				TT0811 arrived = new TT0811();
				TT0811Part part = arrived.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPlace + place);
				part.setAcknowledge(8004);
				sendTelegram(arrived);
			} else {
				// send 0810 acknowledge
				TT0810 arrived = new TT0810();
				copyFields(arrived, order, true, true);
				arrived.setCurrentUnit(conveyorUnit);
				arrived.setCurrentPosition(conveyorPlace + place);
				arrived.setAcknowledge(8004);
				sendTelegram(arrived);
			}
		}
	}

	@Override
	public void handleTransportArrivedVirtual(Pallet pallet) {
		TT0810 order = pallet.getTT0810();
		// Called on the upstream conveyor by a downstream conveyor of another system. The pending
		// first destination is reported as the current location, and destinations are not
		// overwritten in the copy.
		if (order != null && order.hasCurrentDestination() && order.getRequestID() != 0) {
			core.logInfo(this, "handle virtual destination arrived for pallet " + pallet);
			pallet.setBooleanTag("arrived", true);
			if (acknowledeType == 0) {
				// send 0811 acknowledge
				TT0811 arrived = new TT0811();
				TT0811Part part = arrived.getPart(0);
				copyFields(part, order, false);
				part.setCurrentUnit(order.getDestinationUnit()[0]);
				part.setCurrentPosition(order.getDestinationPosition()[0]);
				part.setAcknowledge(8004);
				sendTelegram(arrived);
			} else {
				// send 0810 acknowledge
				TT0810 arrived = new TT0810();
				copyFields(arrived, order, true, false);
				arrived.setCurrentUnit(order.getDestinationUnit()[0]);
				arrived.setCurrentPosition(order.getDestinationPosition()[0]);
				arrived.setAcknowledge(8004);
				sendTelegram(arrived);
			}
		}
	}

	public void handleTakeover(Entity input, Pallet pallet) {
		// For a pallet coming from another system, the order's destinations are reset, it gets a
		// fresh transport number and repetition id 0, and only request id, transport number,
		// position and TU id are sent with acknowledge 8012. A pallet without an order is ignored.
		TT0810 order = pallet.getTT0810();
		if (order != null) {
			ITT08xxSingleOrMultiPlaceConveyor conveyor = TT08xxUtils.getSingleOrMultiPlaceConveyor(input);
			if (conveyor != null && conveyor.getConveyorSystem() != conveyorSystem) {
				core.logInfo(this, "handle take-over for pallet " + pallet //
						+ " from system " + conveyor.getConveyorSystem() //
						+ " to system " + getConveyorSystem());

				order.resetDestinations();
				order.setTransportNumber(createNewTransportNumber());
				order.setTransportRepetitionId(0);

				TT0810 takeover = new TT0810();
				takeover.setRequestID(order.getRequestID());
				takeover.setTransportNumber(order.getTransportNumber());
				takeover.setCurrentUnit(conveyorUnit);
				takeover.setCurrentPosition(conveyorPlace);
				takeover.setAcknowledge(8012);
				takeover.setTuID(order.getTuID());
				sendTelegram(takeover);
			}
		}
	}

	public void copyFields(TT0810 toOrder, TT0810 fromOrder, boolean containsTuData, boolean overwriteDestinations) {
		TT08xxUtils.copyFields(toOrder, fromOrder, containsTuData, overwriteDestinations);
	}

	public void copyFields(TT0811Part part, TT0810 fromOrder, boolean overwriteDestinations) {
		TT08xxUtils.copyFields(part, fromOrder, overwriteDestinations);
	}

	public void applyLocations(Pallet pallet, int place) {
		// Converts the place index to an absolute position before delegating.
		TT08xxUtils.applyLocations(pallet, conveyorSystem, conveyorUnit, conveyorPlace + place);
	}

	public void sendTelegram(NGKPTelegram telegram) {
		// The controller receives this conveyor as sender. Without a controller the telegram is
		// only logged.
		if (controller != null) {
			controller.sendTelegram(telegram, this);
		} else {
			core.logError(this, "unable to send telegram, no pallet controller found for conveyerSystem " + conveyorSystem + ": " + telegram);
		}
	}

	@Override
	public int createNewTransportNumber() {
		// Falls back to 1 when no controller exists, so several pallets can then share transport
		// number 1.
		if (controller != null) {
			return controller.incTransportCounter();
		}
		return 1;
	}

	public int getActiveTransportNumber() {
		// Reads only the first item's order and returns 1 when there is no pallet or no order.
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null) {
			TT0810 order = pallet.getTT0810();
			if (order != null) {
				return order.getTransportNumber();
			}
		}
		return 1;
	}

	@Override
	public void onServerReconnect() {
		// Republishes the full status once the OPC UA server is reachable again.
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onErrorOn(Object... argument) {
		super.onErrorOn(argument);
		// Without a controller, the status request and the OPC UA update are both skipped, but the
		// error state itself is still set by super.
		if (controller != null) {
			controller.handleStatusRequest();
			handleOpcuaStatusUpdate();
		}
	}

	@Override
	public void onErrorOff(Object... argument) {
		super.onErrorOff(argument);
		if (controller != null) {
			controller.handleStatusRequest();
			handleOpcuaStatusUpdate();
		}
	}

	public Pallet findPalletForOrder(TT0810 order) {
		// Pallets without a TT0810 are skipped, so an order only matches a pallet already carrying
		// an order with the same transport number. The first match wins.
		return getItems().stream() //
				.filter(i -> i instanceof Pallet).map(i -> (Pallet) i) //
				.filter(p -> p.getTT0810() != null && order.getTransportNumber() == p.getTT0810().getTransportNumber()) //
				.findFirst().orElse(null);
	}

	public String aliasOfCurrentPosition(int system, int position) {
		// Builds system/unit/position from the given system and position with this conveyor's
		// unit. System 2, unit 14 and position 3 give "2/14/3".
		return system + "/" + conveyorUnit + "/" + position;
	}

	@Override
	public void handleTransportOrder(TT0810 order, boolean containsTuData) {
		// Checks run in a fixed order: pallet lookup, destination check for new transports (8122),
		// transport number mismatch (8124), then the request id checks (8125). Each rejection
		// echoes the received telegram with its acknowledge changed and stops.
		core.logInfo(this, "handle transport order : " + order);
		Pallet pallet = findPalletForOrder(order);
		if (pallet == null) {
			core.logError(this, "unable to handle telegram, source position empty: " + order);
			// A missing pallet raises the conveyor error, which also triggers a controller status
			// request through onErrorOn.
			onErrorOn();
			return;
		}
		int currentPlace = pallet.getTT0810().getCurrentPosition();
		// Turns the stored absolute position back into a place index. Position 3 with
		// conveyorPlace 1 gives index 2.
		int adjustedPlace = currentPlace - conveyorPlace;
		core.logInfo(this, "place : " + currentPlace);

		if (order.isTransportNew() && !checkDestinations(order)) {
			core.logError(this, "unable to handle transport order, wrong destination(s): " + order);
			order.setAcknowledge(8122);
			sendTelegram(order);
			return;
		}

		if (pallet.getTT0810() != null //
				&& pallet.getTT0810().getTransportNumber() != order.getTransportNumber()) {
			core.logError(this, "unable to handle transport order, double allocaition - transport number mismatch: " + order);
			order.setAcknowledge(8124);
			sendTelegram(order);
			return;
		}

		// When order extension bit (1,1) is set, both request id checks are skipped.
		if (!order.getOrderExtensionBit(1, 1)) {
			// optional request id check
			if (order.getRequestID() == 0) {
				core.logError(this, "unable to handle transport order, invalid request id (0): " + order);
				order.setAcknowledge(8125);
				sendTelegram(order);
				return;
			}
			// For append or overwrite, an existing non-zero request id on the pallet must equal
			// the incoming one. New transports may replace it.
			if (!order.isTransportNew() && pallet.getTT0810() != null && pallet.getTT0810().getRequestID() != 0 //
					&& pallet.getTT0810().getRequestID() != order.getRequestID()) {
				core.logError(this, "unable to handle transport order, request id mismatch (should be " + pallet.getTT0810().getRequestID() + "): " + order);
				order.setAcknowledge(8125);
				sendTelegram(order);
				return;
			}
		}

		if (pallet.getTT0810() == null) {
			pallet.setTT0810(order);
		}
		// New and overwrite copy with destination overwrite, while append keeps the pallet's
		// destinations and adds the incoming ones behind them. Overwrite additionally clears the
		// pairing tags.
		if (order.isTransportNew()) {
			copyFields(pallet.getTT0810(), order, containsTuData, true);
			core.logInfo(this, "create new transport order for pallet " + pallet //
					+ ", remaining destinations: " + order.getRemainingDestinations());
			pallet.delTag("arrived");
		}
		if (order.isTransportAppend()) {
			copyFields(pallet.getTT0810(), order, containsTuData, false);
			pallet.getTT0810().appendDestinations(order.getDestinationUnit(), order.getDestinationPosition());
			core.logInfo(this, "append transport order for pallet " + pallet //
					+ ", remaining destinations: " + order.getRemainingDestinations());
		}
		if (order.isTransportOverwrite()) {
			copyFields(pallet.getTT0810(), order, containsTuData, true);
			pallet.delTag("pairHead");
			pallet.delTag("pairTail");
			pallet.delTag("arrived");
			core.logInfo(this, "overwrite transport order for pallet " + pallet //
					+ ", remaining destinations: " + order.getRemainingDestinations());
		}

		// The transport number is registered with the controller for every accepted order.
		if (controller != null) {
			controller.getTransportNumbers().add(order.getTransportNumber());
		}
		pallet.setLastInputTime(core.now());
		pallet.setAnnounced(true);

		// No current destination means an empty completion, sent only while the pallet is neither
		// moving nor being replaced. A current destination equal to this place's alias string
		// means arrival, and anything else means busy.
		if (!order.hasCurrentDestination()) {
			if (!pallet.isMoving() && !isReplacing()) {
				handleTransportEmptyArrivedCompletion(pallet, adjustedPlace);
			}
		} else if (order.getCurrentDestination(conveyorSystem).equals(aliasOfCurrentPosition(conveyorSystem, currentPlace))) {
			// pallet already stands on its current destination: set locations and report arrival
			applyLocations(pallet, adjustedPlace);
			handleTransportArrived(pallet, adjustedPlace);
		} else {
			handleTransportBusy(pallet, adjustedPlace);
		}

		// Triggering everything lets replaceItems and the output hand-over react to the new
		// destination at once.
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}

	public boolean checkDestinations(TT0810 order) {
		return TT08xxUtils.checkDestinations(order, this);
	}

	public void handleTransportEmptyArrivedCompletion(Pallet pallet, int place) {
		// Sends acknowledge 8004 with the first ack extension bit set at conveyorPlace + place.
		// The copy does not overwrite destinations, and the "arrived" tag is set as for a normal
		// arrival.
		TT0810 order = pallet.getTT0810();
		if (order != null) {
			core.logInfo(this, "handle transport empty completion for pallet " + pallet);
			pallet.setBooleanTag("arrived", true);
			if (acknowledeType == 0) {
				// send 0811 acknowledge
				TT0811 completion = new TT0811();
				TT0811Part part = completion.getPart(0);
				copyFields(part, order, false);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPlace + place);
				part.setAcknowledge(8004);
				part.getAckExtensions1()[0] = true;
				sendTelegram(completion);
			} else {
				// send 0810 acknowledge
				TT0810 completion = new TT0810();
				copyFields(completion, order, true, false);
				completion.setCurrentUnit(conveyorUnit);
				completion.setCurrentPosition(conveyorPlace + place);
				completion.setAcknowledge(8004);
				completion.getAckExtensions1()[0] = true;
				sendTelegram(completion);
			}
		}
	}

	public Pallet getPalletByTransportNumber(int transportNumber) {
		// Casts every item to Pallet, unlike findPalletForOrder, and returns the first pallet
		// whose order carries the transport number.
		for (Item item : items) {
			Pallet pallet = (Pallet) item;
			if (pallet.getTT0810() != null) {
				TT0810 tt0810 = pallet.getTT0810();
				if (tt0810 != null && tt0810.getTransportNumber() == transportNumber) {
					return pallet;
				}
			}
		}
		return null;
	}

	@Override
	public void handleTransportRequest(int transportNumber, int requestId, int type) {
		core.logInfo(this, "handle transport request with request id " + requestId);
		Pallet pallet = getPalletByTransportNumber(transportNumber);
		if (pallet != null && pallet.getTT0810() != null) {
			TT0810 order = pallet.getTT0810();
			// Answers with 8003 while a current destination remains and 8004 otherwise. The
			// reported position is the order's stored current unit and position, not this
			// conveyor's place.
			int ack = order.hasCurrentDestination() ? 8003 : 8004;
			triggerEntity();
			// Type 810 selects a TT0810 reply, and any other value selects a TT0811 reply.
			if (type != 810) {
				// send 811 transport request response
				TT0811 reply = new TT0811();
				TT0811Part part = reply.getPart(0);
				copyFields(part, order, true);
				part.setCurrentUnit(order.getCurrentUnit());
				part.setCurrentPosition(order.getCurrentPosition());
				part.setAcknowledge(ack);
				part.setTransportRepetitionId(order.getTransportRepetitionId());
				part.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				sendTelegram(reply);
			} else {
				// send 810 transport request response
				TT0810 reply = new TT0810();
				copyFields(reply, order, true, true);
				reply.setCurrentUnit(order.getCurrentUnit());
				reply.setCurrentPosition(order.getCurrentPosition());
				reply.setAcknowledge(ack);
				reply.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				reply.setTransportRepetitionId(order.getTransportRepetitionId());
				sendTelegram(reply);
			}
		} else {
			// send transport not found response
			if (type != 810) {
				TT0811 reply = new TT0811();
				TT0811Part part = reply.getPart(0);
				part.setRequestId(requestId);
				part.setTransportNumber(transportNumber);
				part.setTransportRepetitionId(0);
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPlace);
				part.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				part.setAcknowledge(8001);
				sendTelegram(reply);
			} else {
				TT0810 reply = new TT0810();
				reply.setRequestID(requestId);
				reply.setTransportNumber(transportNumber);
				reply.setTransportRepetitionId(0);
				reply.setCurrentUnit(conveyorUnit);
				reply.setCurrentPosition(conveyorPlace);
				reply.setOrder(TT081x.ORDER_TRANSPORT_REQUEST);
				reply.setAcknowledge(8001);
				sendTelegram(reply);
			}
		}
	}

	@Override
	public void handleParameterWrite(TT0839 telegram) {
		if (ignoreParameterWrite)
			return;
		// Topic 1 replaces the acknowledge type and busy suppression, and topic 2 is only logged.
		// Every accepted telegram refreshes the property sheet.
		if (telegram.getTopic() == 1) {
			core.logInfo(this, "handle parameter write (topic 1): " + telegram);
			acknowledeType = telegram.getAckType();
			suppress8003BusyTelegram = telegram.isSuppress8003BusyTelegram();
		} else if (telegram.getTopic() == 2) {
			core.logInfo(this, "handle parameter write (topic 2): " + telegram);
		}
		onAttributesChanged();
	}

	public void handleOpcuaStatusUpdate() {
		// The guard ensures the controller and connector exist before either layout touches them.
		// The connector's lighthouse version picks the node layout.
		if (canHandleOpcuaUpdates()) {
			if (controller.getOpcua().isLighthouseVersionOrAbove(ConnectorOPCUA.LIGHTHOUSE2_1)) {
				handleOpcuaStatusUpdate21();
			} else {
				handleOpcuaStatusUpdate20();
			}
		}
	}

	private void handleOpcuaStatusUpdate20() {
		ConnectorOPCUA opcua = controller.getOpcua();
		String systemNode = controller.getOpcuaSystemPrefix();
		String panelNode = systemNode + getOpcuaPanelPrefix();
		String conveyorNode = panelNode + opcuaConveyorPrefix;
		int panelstatus = 0;
		int conveyorstatus = 0;
		// Error gives panel and conveyor status 7. Otherwise the panel gets 3 and the conveyor
		// gets 4 while inTransfer and 3 when not.
		if (isError()) {
			panelstatus = 7;
			conveyorstatus = 7;
		} else if (inTransfer()) {
			panelstatus = 3;
			conveyorstatus = 4;
		} else {
			panelstatus = 3;
			conveyorstatus = 3;
		}
		opcua.writeUnsignedByte(panelNode + "Panel.Status", panelstatus);
		opcua.writeSignedByte(panelNode + "Panel.Out", panelstatus);

		opcua.writeUnsignedByte(conveyorNode + "Status", conveyorstatus);

		int index = conveyorUnit;
		if (index >= 0 && index < 512) {
			opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) conveyorstatus, index);
		}

		// Position nodes are numbered from 1, so place 0 writes under "POS_1.". Barcodes are
		// padded to 20 bytes with ASCII spaces, and an empty place gets an all-space barcode.
		for (int place = 0; place < places; place++) {
			String positionNode = conveyorNode + "POS_" + (place + 1) + ".";
			Item item = getItem(place);
			if (item != null) {
				controller.opcua.writeBoolean(positionNode + "Occupied", true);
				controller.opcua.writeByteString(positionNode + "Barcode", item.getTrimmedId(), 20, (byte) 32);
			} else {
				controller.opcua.writeBoolean(positionNode + "Occupied", false);
				controller.opcua.writeByteString(positionNode + "Barcode", "", 20, (byte) 32);
			}
		}

	}

	private void handleOpcuaStatusUpdate21() {
		ConnectorOPCUA opcua = controller.getOpcua();
		String systemNode = controller.getOpcuaSystemPrefix();
		String panelNode = systemNode + getOpcuaPanelPrefix();
		String conveyorNode = panelNode + opcuaConveyorPrefix;
		int panelstatus = 0;
		int conveyorstatus = 0;
		if (isError()) {
			panelstatus = 7;
			conveyorstatus = 7;
		} else if (inTransfer()) {
			panelstatus = 3;
			conveyorstatus = 4;
		} else {
			panelstatus = 3;
			conveyorstatus = 3;
		}
		opcua.writeUnsignedByte(panelNode + "Status", panelstatus);

		int index = conveyorUnit;
		if (index >= 0 && index < 512) {
			opcua.writeByteStringAt(systemNode + "ConveyorStatus", (byte) conveyorstatus, index);
		}
		opcua.writeUnsignedInt16(conveyorNode + "FpIdx", conveyorUnit);

		// The conveyor store node uses the unit padded to four digits, so unit 7 gives
		// "CvStore.0007.". Per-transport data goes to a TOStore node keyed by the transport
		// number.
		String cvStoreNode = systemNode + String.format("CvStore.%04d.", conveyorUnit);
		for (int place = 0; place < places; place++) {
			String positionNode = conveyorNode + "POS_" + (place + 1) + ".";
			Item item = getItem(place);
			if (item != null) {
				opcua.writeBoolean(positionNode + "Occupied", true);
				opcua.writeByteString(positionNode + "Barcode", item.getTrimmedId(), 20, (byte) 32);

				// totalInputs is clamped at 0 and rewritten to the same node for each occupied
				// place.
				int throughput = (int) totalInputs;
				opcua.writeUnsignedInt32(cvStoreNode + "Statistic.Throughput", throughput < 0 ? 0 : throughput);

				Pallet pallet = (Pallet) item;
				if (pallet.getTT0810() == null) {
					opcua.writeUnsignedInt16(cvStoreNode + "POS_" + (place + 1) + ".TAIdx", 0);
				} else {
					TT0810 tt0810 = pallet.getTT0810();
					int toIdx = tt0810.getTransportNumber();
					opcua.writeUnsignedInt16(cvStoreNode + "POS_" + (place + 1) + ".TAIdx", toIdx);

					String toStoreNode = systemNode + String.format("TOStore.%04d.", toIdx);
					opcua.writeUnsignedInt32(toStoreNode + "RequestID", tt0810.getRequestID());
					opcua.writeUnsignedInt16(toStoreNode + "TAIdx", toIdx);
					opcua.writeUnsignedInt16(toStoreNode + "TATrId", tt0810.getTransportRepetitionId());
					// Locations are packed as unit times 10 plus position, so unit 12 position 3
					// becomes 123. Five destination slots are read, so the arrays must hold at
					// least five entries.
					opcua.writeUnsignedInt32(toStoreNode + "CurrentPosition", tt0810.getCurrentUnit() * 10 + tt0810.getCurrentPosition());
					opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_1", tt0810.getDestinationUnit()[0] * 10 + tt0810.getDestinationPosition()[0]);
					opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_2", tt0810.getDestinationUnit()[1] * 10 + tt0810.getDestinationPosition()[1]);
					opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_3", tt0810.getDestinationUnit()[2] * 10 + tt0810.getDestinationPosition()[2]);
					opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_4", tt0810.getDestinationUnit()[3] * 10 + tt0810.getDestinationPosition()[3]);
					opcua.writeUnsignedInt32(toStoreNode + "LocalDestination_5", tt0810.getDestinationUnit()[4] * 10 + tt0810.getDestinationPosition()[4]);
					opcua.writeUnsignedInt16(toStoreNode + "Order", tt0810.getOrder());
					opcua.writeBooleanArray(toStoreNode + "OrderExtension_1", tt0810.getOrderExtensions1());
					opcua.writeBooleanArray(toStoreNode + "OrderExtension_2", tt0810.getOrderExtensions2());
					opcua.writeUnsignedInt16(toStoreNode + "Acknowledge", tt0810.getAcknowledge());
					opcua.writeBooleanArray(toStoreNode + "AcknowledgeExtension_1", tt0810.getAckExtensions1());
					opcua.writeBooleanArray(toStoreNode + "AcknowledgeExtension_2", tt0810.getAckExtensions2());

					opcua.writeUnsignedInt16(toStoreNode + "Settings.Prog_1", tt0810.getProgram1());
					opcua.writeUnsignedInt16(toStoreNode + "Settings.Prog_2", tt0810.getProgram2());
					opcua.writeUnsignedInt16(toStoreNode + "Settings.Prog_3", tt0810.getProgram3());

					opcua.writeUnsignedInt16(toStoreNode + "Type", tt0810.getTuType());
					opcua.writeBooleanArray(toStoreNode + "TypeFlags_1", tt0810.getTuFlags1());
					opcua.writeBooleanArray(toStoreNode + "TypeFlags_2", tt0810.getTuFlags2());
					opcua.writeUnsignedInt16(toStoreNode + "Length", tt0810.getTuLength());
					opcua.writeUnsignedInt16(toStoreNode + "Width", tt0810.getTuWidth());
					opcua.writeUnsignedInt16(toStoreNode + "Height", tt0810.getTuHeight());
					opcua.writeUnsignedInt16(toStoreNode + "Weight", tt0810.getTuWeight());
					opcua.writeByteString(toStoreNode + "Barcode", tt0810.getTuID().trim(), 20, (byte) 32);
					opcua.writeBooleanArray(toStoreNode + "ErrorFlags_1", tt0810.getTuErrorFlags1());
					opcua.writeBooleanArray(toStoreNode + "ErrorFlags_2", tt0810.getTuErrorFlags2());
				}
			} else {
				controller.opcua.writeBoolean(positionNode + "Occupied", false);
				controller.opcua.writeByteString(positionNode + "Barcode", "", 20, (byte) 32);
				opcua.writeUnsignedInt16(cvStoreNode + "POS_" + (place + 1) + ".TAIdx", 0);
			}
		}
	}

	public boolean canHandleOpcuaUpdates() {
		// Updates need a non-zero system and unit, a non-empty mechanicalName, and a controller
		// with OPC UA support and a connector. Otherwise OPC UA is silently skipped.
		if (conveyorSystem == 0 || conveyorUnit == 0 || mechanicalName.isEmpty() || controller == null || !controller.isOpcuaSupport()) {
			return false;
		}
		ConnectorOPCUA opcua = controller.getOpcua();
		return (opcua != null) ? true : false;
	}

	public void adaptBidirectionalMovementPositions() {
		// Counts pallets and finds the first occupied place, whose index equals the offset used by
		// bidirectionalMovement.
		int numberItems = 0;
		Item firstItem = null;
		int firstItemPlace = -1;
		for (int place = 0; place < places; place++) {
			Item item = getItem(place);
			if (item != null) {
				numberItems++;
				if (firstItem == null) {
					firstItem = item;
					firstItemPlace = place;
				}
			}
		}

		// An empty conveyor has nothing to move, and a full conveyor has no room behind to move
		// into.
		if (numberItems == 0 || numberItems == places) {
			// do nothing at zero items or full conveyor
			return;
		}

		for (int place = 0; place < places; place++) {
			Item item = getItem(place);
			if (item != null) {
				Pallet pal = (Pallet) item;

				// Each pallet with an order gets firstItemPlace inserted destinations on this
				// unit, counting down from its own place. With the first pallet on 2, a pallet on
				// 3 gets 3 and then 2.
				for (int iteration = 0; pal.getTT0810() != null && iteration < firstItemPlace; iteration++) {
					int destPlace = place - iteration;
					pal.getTT0810().insertDestination(conveyorUnit, destPlace);
				}

			}
		}

	}

	@Override
	public String getAliasId() {
		return conveyorSystem + "/" + conveyorUnit + "/" + conveyorPlace;
	}

	public String getVirtualNextAliasId() {
		// Points one place past the end, so conveyorPlace 1 with three places gives position 4.
		return conveyorSystem + "/" + conveyorUnit + "/" + (conveyorPlace + places);
	}

	public List<String> getAllAliasIds() {
		List<String> result = new ArrayList<>();
		// Lists one alias per place. conveyorPlace 1 with three places gives positions 1, 2 and 3,
		// in order.
		IntStream.rangeClosed(conveyorPlace, conveyorPlace + places - 1).forEachOrdered(place -> {
			result.add(conveyorSystem + "/" + conveyorUnit + "/" + place);
		});
		return result;
	}

	// GETTER and SETTER

	@Override
	public int getConveyorSystem() {
		return conveyorSystem;
	}

	public void setConveyorSystem(int conveyorSystem) {
		this.conveyorSystem = conveyorSystem;
	}

	@Override
	public int getConveyorUnit() {
		return conveyorUnit;
	}

	public void setConveyorUnit(int conveyorUnit) {
		this.conveyorUnit = conveyorUnit;
	}

	public int getConveyorPlace() {
		return conveyorPlace;
	}

	@Override
	public int getConveyorPosition() {
		return getConveyorPlace();
	}

	public void setConveyorPlace(int conveyorPlace) {
		this.conveyorPlace = conveyorPlace;
	}

	@Override
	public TT08xxPalletController getController() {
		return controller;
	}

	public void setController(TT08xxPalletController controller) {
		this.controller = controller;
	}

	public String getOpcuaPanelPrefix() {
		// Dereferences the controller, so it may only be called after canHandleOpcuaUpdates has
		// succeeded.
		return OpcuaUtils.getPalletPanelPrefix(conveyorSystem, panel, controller.getOpcua());
	}

	public String getOpcuaConveyorPrefix() {
		return opcuaConveyorPrefix;
	}

	@Override
	public boolean isSilent() {
		return silent;
	}

	@Override
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isTakeoverPoint() {
		return takeoverPoint;
	}

	public void setTakeoverPoint(boolean takeoverPoint) {
		this.takeoverPoint = takeoverPoint;
	}

	public int getAcknowledeType() {
		return acknowledeType;
	}

	public void setAcknowledeType(int acknowledeType) {
		this.acknowledeType = acknowledeType;
	}

	public boolean isSuppress8003BusyTelegram() {
		return suppress8003BusyTelegram;
	}

	public void setSuppress8003BusyTelegram(boolean suppress8003BusyTelegram) {
		this.suppress8003BusyTelegram = suppress8003BusyTelegram;
	}

	public String getVirtualNextDestination() {
		return virtualNextDestination;
	}

	public void setVirtualNextDestination(String virtualNextDestination) {
		this.virtualNextDestination = virtualNextDestination;
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public List<PalletRoutingStrategy> getRoutingStrategies() {
		// Both null and empty values give an empty list, so no routing strategy is offered.
		if (virtualNextDestination != null && !virtualNextDestination.isEmpty()) {
			return Collections.singletonList(new PalletRoutingStrategy(virtualNextDestination, 0));
		}
		return Collections.emptyList();
	}

	@Override
	public void ignoreParameterWrite() {
		ignoreParameterWrite = true;
	}
}
