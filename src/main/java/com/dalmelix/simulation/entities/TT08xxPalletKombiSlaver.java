package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DroppedDownEvent;
import com.dalmelix.simulation.events.LiftedUpEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT0810;
import com.dalmelix.simulation.telegrams.ngkp.TT0811;
import com.dalmelix.simulation.telegrams.ngkp.TT0811Part;
import com.dalmelix.simulation.utils.TT08xxUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * Pallet conveyor that lifts a pallet whose order targets the underlay position into a buffer and
 * drops it again after a transport order. Flow: onInput starts a lift lasting liftTime, onLiftedUp
 * holds the pallet in buffer and opens the return input, handleTransportOrder starts a drop
 * lasting dropTime, and onDroppedDown sends 8008, or 8009 when de-underlaying, then empties the
 * buffer.
 */
public class TT08xxPalletKombiSlaver extends TT08xxPalletConveyor implements ILifter {
	private static final long serialVersionUID = 1L;
	/**
	 * The time required for the lifting up of an item
	 */
	protected int liftTime;
	/**
	 *  The time required for the unload of an item
	 */
	protected int dropTime;
	/**
	 *  The unit of the position, where the Pallet should be underlayed
	 */
	protected int underlayUnit;
	/**
	 *  The position, where the Pallet should be underlayed
	 */
	protected int underlayPosition;
		/**
	 * The buffer for lifting and loading operation
	 */
	@RuntimeState
	protected transient Pallet buffer;
	/**
	 * The empty Pallet that is created on the buffer plate.
	 */
	@RuntimeState
	protected transient Pallet emptyPal;
	/**
	 * Flag that is true, if the item is being lifted.
	 */
	@RuntimeState
	protected transient boolean lifting;
	/**
	 * Flag that is true, if the item is being dropped.
	 */
	@RuntimeState
	protected transient boolean dropping;
	/**
	 * Flag that is true, if an empty Pallet is ready to receive a new input.
	 */
	@RuntimeState
	protected transient boolean emptyReady;
	/**
	 * Flag that is true, if an Input is ready to receive a new pallet.
	 */
	@RuntimeState
	protected transient boolean inputReady;
	/**
	 * Flag that is true, if a Pallet should be de-underlayed.
	 */
	@RuntimeState
	protected transient boolean isDeslave;
	/**
	 * Flag that is true, if a Pallet is handled at the underlayed position.
	 */
	@RuntimeState
	protected transient boolean isUnderlayedPos;

	/**
	 * Constructs a default entity.
	 */
	public TT08xxPalletKombiSlaver() {
		super();
		defaultOutputPort = -1; // disable default output port
		liftTime = 12000;
		dropTime = 6000;
		// 00 is an octal literal and equals 0, so both underlay fields start at zero.
		underlayUnit = 00;
		underlayPosition = 00;

	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("liftTime", liftTime, 0, "Underlayer");
		setIntegerProperty("dropTime", dropTime, 0, "Underlayer");
		setIntegerProperty("underlayUnit", underlayUnit, 0, "Underlayer");
		setIntegerProperty("underlayPosition", underlayPosition, 0, "Underlayer");
	}
	
	@Override
	public void onPropertiesChanged() {
		// Fields are read before super so that the base class sees the new values when it reacts.
		liftTime = getIntegerProperty("liftTime");
		dropTime = getIntegerProperty("dropTime");
		underlayUnit = getIntegerProperty("underlayUnit");
		underlayPosition = getIntegerProperty("underlayPosition");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			// The copy is shallow, so runtime references such as buffer are shared until onReset.
			// A failure is logged and returns null instead of throwing.
			return (TT08xxPalletKombiSlaver) super.clone();
		} catch (Exception ex) {			
		core.logError(this, "unable to clone entity: " + ex.toString(), ex);
		return null;
		}
	}

	/**
	 * Resets the entity for starting a new simulation.
	 */
	@Override
	public void onReset() {
		super.onReset();
		buffer = null;
		emptyPal = null;
		lifting = false;
		dropping = false;
		emptyReady = false;
		inputReady = false;
		isDeslave = false;
		isUnderlayedPos = false;
	}

	/**
	 * Store the Pallet in the items list.
	 * @param input is the entity, that provides the input.
	 * @param item the item, that is added to the items
	 */
	@Override
	public void onInput(Entity input, Item item) {
		core.logInfo(this, "DBG: onInput");
		addItem(input, item);
		Pallet pallet = (Pallet) item;

		// Arrivals on the conveyor itself are reported at conveyorUnit/conveyorPosition. Only
		// onLiftedUp switches this flag on.
		isUnderlayedPos = false;
		handleTransportBusy(pallet);
		applyLocations(pallet);
		// An empty buffer means this is a fresh pallet that may need lifting. A full buffer means
		// this pallet comes in beneath the lifted one.
		if (buffer == null) {
			// hasUnderlayerOrder also sets isDeslave, which stays set only when it returns true.
			if (hasUnderlayerOrder(pallet)) {		// check, if pallet has an order to be underlayed
				lifting = true;
				emptyReady = false;
				inputReady = false;
				LiftedUpEvent lue = new LiftedUpEvent();
				lue.setTime(core.now() + liftTime);
				lue.setLifter(this);
				lue.setItem(pallet);
				core.addEvent(lue);
			}
		} else {
			// The returning pallet is acknowledged here and then taken out of items, so only the
			// buffered pallet stays tracked.
			handleTransportArrived(pallet);
			inputReady = false;
			items.remove(item);
		}
		triggerEntity();
		triggerOutputs();
		triggerObservers(item, null);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
	}

	@Override
	public void handleAnnouncement(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();
		if (tt == null) {
			// An announcement is sent only for a pallet without a TT0810. It carries a new
			// transport number, this conveyor as current location, all five destinations zero and
			// acknowledge 8002.
			tt = createTT810();
			tt.setTransportNumber(createNewTransportNumber());
			tt.setCurrentUnit(conveyorUnit);
			tt.setCurrentPosition(conveyorPosition);
			tt.setDestinationUnit(new int[] { 0, 0, 0, 0, 0 });
			tt.setDestinationPosition(new int[] { 0, 0, 0, 0, 0 });
			tt.setAcknowledge(8002);
			fillDetectionResults(tt, pallet);
			pallet.setTT0810(tt);
			pallet.setAnnounced(true);
			core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8002", pallet.getId(), tt.getCurrentUnit()));
			sendTelegram(tt);
		}
	}

	/**
	 * Handle a transport busy acknowledgement by sending a TT0811 or TT0810 telegram to the TA.
	 * @param pallet the pallet that was moved
	 */
	private void handleTransportBusy(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();
		if ((tt != null) && (tt.hasCurrentDestination())) {
			if (acknowledeType == 0) {
				TT0811 at = new TT0811();
				TT0811Part part = at.getPart(0);
				part.setRequestId(tt.getRequestID());
				part.setTransportNumber(tt.getTransportNumber());
				part.setTransportRepetitionId(tt.getTransportRepetitionId());
				part.setCurrentUnit(isUnderlayedPos ? underlayUnit : conveyorUnit);
				part.setCurrentPosition((isUnderlayedPos ? underlayPosition : conveyorPosition));
				// Arrays.copyOf pads with zeros or truncates, so the telegram always has exactly 5
				// destinations.
				part.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				part.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				part.setOrder(tt.getOrder());
				part.setAcknowledge(8003);
				sendTelegram(at);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8003", pallet.getId(), part.getCurrentUnit()));
			} else {
				TT0810 at = new TT0810();
				at.setRequestID(tt.getRequestID());
				at.setTransportNumber(tt.getTransportNumber());
				at.setTransportRepetitionId(tt.getTransportRepetitionId());
				at.setCurrentUnit(isUnderlayedPos ? underlayUnit : conveyorUnit);
				at.setCurrentPosition((isUnderlayedPos ? underlayPosition : conveyorPosition));
				at.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				at.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				at.setOrder(tt.getOrder());
				at.setAcknowledge(8003);
				at.setTuID(tt.getTuID());
				at.setTuType(tt.getTuType());
				at.setTuWidth(tt.getTuWidth());
				at.setTuLength(tt.getTuLength());
				at.setTuHeight(tt.getTuHeight());
				at.setTuWeight(tt.getTuWeight());
				fillDetectionResults(at, pallet);
				sendTelegram(at);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8003", pallet.getId(), at.getCurrentUnit()));
			}
		}
	}
	/**
	 * Send an 8042 acknowledge for each destination of the order that is a full stacker.
	 * @param tt the transport order to be checked
	 */
	void  CheckFullStacker(TT0810 tt)
	{
		for (Entity stacker : core.getEntities()) {
			if (stacker instanceof TT08xxPalletKombiStacker) {
				TT08xxPalletKombiStacker pstacker = (TT08xxPalletKombiStacker)stacker;
				for(int i=0; i<tt.getDestinationPosition().length; i++)
				{
					if (!tt.hasDestination(i)) {
						continue;
					}
					String destination = tt.getDestination(conveyorSystem, i);
					if (!destination.equals(pstacker.getAliasId())) {
						continue;
					}
					if(pstacker.getCurrentSize() >= pstacker.getStackSize())
					{
						TT0810 at = new TT0810();
						at.setRequestID(tt.getRequestID());
						at.setTransportNumber(0);
						at.setTransportRepetitionId(tt.getTransportRepetitionId());
						at.setCurrentUnit(conveyorUnit);
						at.setCurrentPosition(conveyorPosition);
						at.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
						at.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
						at.setOrder(tt.getOrder());
						at.setAcknowledge(8042);
						boolean[] ackExtensions = at.getAckExtensions2();
						ackExtensions[1] = true;
						at.setAckExtensions2(ackExtensions);
						
						at.setTuID(tt.getTuID());
						at.setTuType(tt.getTuType());
						at.setTuWidth(tt.getTuWidth());
						at.setTuLength(tt.getTuLength());
						at.setTuHeight(tt.getTuHeight());
						at.setTuWeight(tt.getTuWeight());
						
						sendTelegram(at);
						core.logInfo(this, String.format("DBG: Stacker full %s", at.getCurrentUnit()));
					}
				}

			}
		}		
	}
	/**
	 *  Start the dropping of the buffered pallet or forward the request from TT0810 telegram.
	 */
	@Override
	public void handleTransportOrder(TT0810 tt, boolean tu) {
		core.logInfo(this, "DBG: handleTransportOrder");
		// emptyReady is only set by onLiftedUp, which also fills buffer, so buffer is non-null in
		// this branch.
		if (emptyReady) {
			// The first order after de-underlaying belongs to the empty pallet and is forwarded.
			// Clearing emptyPal makes the next order start the drop.
			if (emptyPal != null) {	// Simple forwarding requred
				CheckFullStacker(tt);
				super.handleTransportOrder(tt, tu);
				emptyPal = null;
				return;
			}
			// Dropping of Pallet
			emptyReady = false;
			dropping = true;
			// The order is attached before the event so that onDroppedDown acknowledges against
			// it.
			buffer.setTT0810(tt);
			DroppedDownEvent dde = new DroppedDownEvent();
			dde.setTime(core.now() + dropTime);
			dde.setLifter(this);
			dde.setItem(buffer);
			core.addEvent(dde);
		} else {
			super.handleTransportOrder(tt, tu);
		}
	}
	/**
	 * Create an empty Pallet on the buffer plate
	 */
	public void createNextPallet() {		
		core.logInfo(this, "DBG: createNextPallet");
		// The empty pallet takes the base class's configured pallet attributes and is announced
		// with 8002 below.
		emptyPal = new Pallet(core);
		emptyPal.setId(palletId);
		emptyPal.setType(palletType);
		emptyPal.setSizex(palletSizex);
		emptyPal.setSizey(palletSizey);
		emptyPal.setSizez(palletSizez);
		emptyPal.setRotation(palletRotation);
		emptyPal.setType(palletType);
		emptyPal.setEmpty(true);
		emptyPal.setStack(false);
		emptyPal.setCage(false);
		emptyPal.setOneway(palletOneway);
		emptyPal.setUnderlayed(false);
		emptyPal.setEntity(this);
				// clear the lists
		items.clear();
		addItem(null, emptyPal);
		// add the items airborne above the lifter
		addItem(null, buffer);
		handleAnnouncement(emptyPal);		
		
	}
	/**
	 * Finished lifting of the Pallet. Put the pallet on position of the underlayed buffer and look for the next pallet
	 */
	@Override
	public void onLiftedUp(Item item) {
		core.logInfo(this, "DBG: onLiftedUp");
		lifting = false;
		dropping = false;
		// emptyReady makes the next transport order go to the buffer. inputReady opens the return
		// input.
		emptyReady = true;
		inputReady = true;
		buffer = (Pallet) item;
		// This must be set before the three calls below. It makes them match the destination
		// against getUnderlayedId() and report the underlay unit/position. It is reset after them.
		isUnderlayedPos = true;
		handleTransportBusy(buffer);	
		applyLocations(buffer);
		handleTransportArrived(buffer);
		if(isDeslave)
		{
			createNextPallet();
		}
		isUnderlayedPos = false;
		triggerEntity();
		triggerInputs();
		triggerObservers();
	}

	/**
	 * Finished dropping the Pallet.
	 */
	@Override
	public void onDroppedDown(Item item) {
		core.logInfo(this, "DBG: onDroppedDown");
		lifting = false;
		dropping = false;
		// Set before the acknowledges and outputs so that the dropped pallet counts as freshly
		// input.
		buffer.setLastInputTime(core.now());
		isUnderlayedPos = false;
		handleTransportBusy(buffer);
		applyLocations(buffer);
		// isDeslave chooses 8009, reported at the underlay location, or 8008, reported at the
		// conveyor location.
		if(!isDeslave)
		{
			handleDoublingFinished(buffer);
		}else {
			handleDeDoublingFinished(buffer);
		}
		
		buffer = null;
		// Clearing isDeslave reopens readyForInput, which refuses all input while it is set.
		isDeslave = false;
		triggerEntity();
		triggerOutputs();
		triggerObservers();
	}
	
	//Return the underlayed unit ID
	public String getUnderlayedId() {
		return conveyorSystem + "/" + underlayUnit + "/" + underlayPosition;
	}
	
	/**
	 * Returns true if any set destination equals getUnderlayedId(). isDeslave comes from TU flag
	 * 3, and it is cleared when no destination matches.
	 */
	public boolean hasUnderlayerOrder(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();		
		isDeslave = tt != null && tt.getTuFlags1()[3];
		core.logInfo(this, String.format("DBG: Pallet is to be %sslaved.", isDeslave ? "de" : ""));
		if (tt != null) {
			for (int j = 0; j < tt.getDestinationPosition().length; j++) {
				if (!tt.hasDestination(j)) {
					continue;
				}
				String destination = tt.getDestination(conveyorSystem, j);
				if (!destination.equals(getUnderlayedId())) {
					continue;
				}
				return true;
			}
		}
		isDeslave = false;
		return false;
	}

	/**
	 *  Apply the current location of the pallet to the TTO810 telegram.
	 *  @param pallet the pallet to be inspected
	 */
	@Override
	public void applyLocations(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();
		// Only the next destination is removed, and only when it names this entity. That is the
		// underlay id while isUnderlayedPos is set, otherwise the alias id.
		if ((tt != null) && tt.hasCurrentDestination()) {
			String dest = tt.getCurrentDestination(conveyorSystem);
			if(dest.equals(isUnderlayedPos ? getUnderlayedId() : getAliasId()))
			{
				tt.removeNextDestination();  
				core.logInfo(this, "DBG: remove current destination " + dest + " for pallet " + pallet + ", remaining destinations: " + tt.getRemainingDestinations());
			}			
		}
	}
	
	/**
	 * Handle a transport arrived state for the de-/doubled Pallet by sending an 8004 acknowledge to the TA.
	 * Extension of handleTransportArrived for Underlayed Pallets.
	 * @param pallet the pallet that has arrived
	 */
	@Override
	public void handleTransportArrived(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();
		// 8004 is sent only when the order has no destinations left and the conveyor is not
		// waiting. The pallet is also tagged "arrived".
		if ((tt != null) && !tt.hasCurrentDestination() && !waiting) {
			pallet.setBooleanTag("arrived", true);
			if (acknowledeType == 0) {
				TT0811 at = new TT0811();
				TT0811Part part = at.getPart(0);
				part.setRequestId(tt.getRequestID());
				part.setTransportNumber(tt.getTransportNumber());
				part.setTransportRepetitionId(tt.getTransportRepetitionId());
				part.setCurrentUnit(isUnderlayedPos ? underlayUnit : conveyorUnit);
				part.setCurrentPosition((isUnderlayedPos ? underlayPosition : conveyorPosition));
				part.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				part.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				part.setOrder(tt.getOrder());
				part.setAcknowledge(8004);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8004", pallet.getId(), part.getCurrentUnit()));
				sendTelegram(at);

			} else {
				TT0810 at = new TT0810();
				at.setRequestID(tt.getRequestID());
				at.setTransportNumber(tt.getTransportNumber());
				at.setTransportRepetitionId(tt.getTransportRepetitionId());
				at.setCurrentUnit(isUnderlayedPos ? underlayUnit : conveyorUnit);
				at.setCurrentPosition((isUnderlayedPos ? underlayPosition : conveyorPosition));
				at.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				at.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				at.setOrder(tt.getOrder());
				at.setAcknowledge(8004);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8004", pallet.getId(), at.getCurrentUnit()));
				at.setTuID(tt.getTuID());
				at.setTuType(tt.getTuType());
				at.setTuWidth(tt.getTuWidth());
				at.setTuLength(tt.getTuLength());
				at.setTuHeight(tt.getTuHeight());
				at.setTuWeight(tt.getTuWeight());
				fillDetectionResults(at, pallet);
				sendTelegram(at);
			}
		}
	}
	/**
	 * Send an 8008 acknowledge as TT0811 or TT0810, depending on the acknowledge type.
	 * @param pallet pallet that has been arrived
	 */
	public void handleDoublingFinished(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();
		if ((tt != null) && !tt.hasCurrentDestination() && !waiting) {
			if (acknowledeType == 0) {
				TT0811 at = new TT0811();
				TT0811Part part = at.getPart(0);
				part.setRequestId(tt.getRequestID());
				part.setTransportNumber(tt.getTransportNumber());
				part.setTransportRepetitionId(tt.getTransportRepetitionId());
				part.setCurrentUnit(conveyorUnit);
				part.setCurrentPosition(conveyorPosition);
				part.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				part.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				part.setOrder(tt.getOrder());
				part.setAcknowledge(8008);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8008", pallet.getId(), part.getCurrentUnit()));
				sendTelegram(at);

			} else {
				TT0810 at = new TT0810();
				at.setRequestID(tt.getRequestID());
				at.setTransportNumber(tt.getTransportNumber());
				at.setTransportRepetitionId(tt.getTransportRepetitionId());
				at.setCurrentUnit(conveyorUnit);
				at.setCurrentPosition(conveyorPosition);
				at.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				at.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				at.setOrder(tt.getOrder());
				at.setAcknowledge(8008);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8008", pallet.getId(), at.getCurrentUnit()));
				at.setTuID(tt.getTuID());
				at.setTuType(tt.getTuType());
				at.setTuWidth(tt.getTuWidth());
				at.setTuLength(tt.getTuLength());
				at.setTuHeight(tt.getTuHeight());
				at.setTuWeight(tt.getTuWeight());
				fillDetectionResults(at, pallet);
				sendTelegram(at);
			}
		}
	}
	/**
	 * Send an 8009 acknowledge as TT0811 or TT0810, depending on the acknowledge type.
	 * @param pallet pallet that has been arrived
	 */
	public void handleDeDoublingFinished(Pallet pallet) {
		TT0810 tt = pallet.getTT0810();
		if ((tt != null) && !tt.hasCurrentDestination() && !waiting) {
			if (acknowledeType == 0) {
				TT0811 at = new TT0811();
				TT0811Part part = at.getPart(0);
				part.setRequestId(tt.getRequestID());
				part.setTransportNumber(tt.getTransportNumber());
				part.setTransportRepetitionId(tt.getTransportRepetitionId());
				part.setCurrentUnit(underlayUnit);
				part.setCurrentPosition(underlayPosition);
				part.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				part.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				part.setOrder(tt.getOrder());
				part.setAcknowledge(8009);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8009", pallet.getId(), part.getCurrentUnit()));
				sendTelegram(at);

			} else {
				TT0810 at = new TT0810();
				at.setRequestID(tt.getRequestID());
				at.setTransportNumber(tt.getTransportNumber());
				at.setTransportRepetitionId(tt.getTransportRepetitionId());
				at.setCurrentUnit(underlayUnit);
				at.setCurrentPosition(underlayPosition);
				at.setDestinationUnit(Arrays.copyOf(tt.getDestinationUnit(), 5));
				at.setDestinationPosition(Arrays.copyOf(tt.getDestinationPosition(), 5));
				at.setOrder(tt.getOrder());
				at.setAcknowledge(8009);
				core.logInfo(this, String.format("DBG: Pallet: %s@%s -> 8009", pallet.getId(), at.getCurrentUnit()));
				at.setTuID(tt.getTuID());
				at.setTuType(tt.getTuType());
				at.setTuWidth(tt.getTuWidth());
				at.setTuLength(tt.getTuLength());
				at.setTuHeight(tt.getTuHeight());
				at.setTuWeight(tt.getTuWeight());
				fillDetectionResults(at, pallet);
				sendTelegram(at);
			}
		}
	}


	/**
	 * Return a flag, whether the input is ready to receive the next item.
	 * @param input the entity supplying the item
	 * @param item the item to be checked for acceptance
	 * @return true, if the input is ready for a new item
	 */
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// No input is accepted during a lift or drop, or from the moment a de-underlay order is
		// seen until the drop finishes.
		if (lifting || dropping || isDeslave) {
			return false;
		}
		// With at least two inputs, input 0 is the main feed and input 1 the return path. Any
		// other input falls through to the base check.
		if (getInputs().size() >= 2){
			if(input.equals(getInputs().get(0))) { // In
				// lastInputTime is reset to 0 before the base check for the main feed.
				item.setLastInputTime((long) 0);
				return super.readyForInput(input, item);
			}
			if(input.equals(getInputs().get(1))) {	// Return
				// The return input accepts only after a lift finished and until the returning
				// pallet arrives.
				return inputReady;

			}
		}else {
			return super.readyForInput(input, item);

		}
		return super.readyForInput(input, item);		
	}

	/**
	 * Return a flag, whether the output is ready to take the next item.
	 * @param output the entity wanting to receive an item
	 * @param item the item
	 * @return true, if the output is ready to take the item
	 */
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// Nothing leaves while the lifter is moving.
		if (lifting || dropping) {
			return false;
		}
		return super.readyForOutput(output, item);
	}

	/**
	 * Returns the next output port.
	 * @param item the item to be inspected for the output
	 * @return the output determined by TT0810
	 */
	@Override
	public int nextOutputPort(Item item) {
		// -1 means no output. This is returned for null, for pair head/tail items, for a bulk
		// follow-up behind a single or multi-place conveyor, and when delivery is stopped.
		if (item == null) {
			return -1;
		}
		if (item.hasTag("pairHead")) {
			return -1;
		}
		if (item.hasTag("pairTail")) {
			return -1;
		}
		Pallet pallet = (Pallet) item;
		int i = -1;
		// check, whether are any single or multi place conveyors after the current
		TT08xxPalletConveyor pc = (TT08xxPalletConveyor) pallet.getEntity();
		for (Entity c : pc.getOutputs()) {
			if (TT08xxUtils.isSingleOrMultiPlaceConveyor(c)) {
				if (isBulkFollowUp(c)) {
					i = -1;
					return i;
				}
			}
		}
		if (!isStopDelivery()) {
			i = routePallet(pallet);
		}
		return i;
	}
	/**
	 * Return a color for the background of the entity, e.g. to signal an error.
	 * @return a color for the background
	 */
	@Override
	public Color getBackgroundColor() {
		// An error colour takes precedence over the busy colour.
		if (isError()) {
			return core.entityErrorColor;
		}
		if (lifting || dropping) {
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}

	/**
	 * Draws all items that are stored in this entity.
	 * @param g the graphics object to draw on
	 * @param v the current viewport
	 * @param randomColors a flag wether random colors should be used
	 * @param minx the minimum x coordinate of the viewport
	 * @param miny the minimum y coordinate of the viewport
	 * @param maxx the maximum x coordinate of the viewport
	 * @param maxy the maximum y coordinate of the viewport
	 */
	@Override
	public void onItemsDraw(Graphics g, Viewport v, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		super.onItemsDraw(g, v, randomColors, minx, miny, maxx, maxy);
		// show pallet inside the pallet buffer (dropping)
		if ((buffer != null) && (buffer.visible(minx, miny, maxx, maxy))) {
			buffer.onDraw(g, v, randomColors);
		}
	}

	public int getLiftTime() {
		return liftTime;
	}

	public void setLiftTime(int liftTime) {
		this.liftTime = liftTime;
	}

	public int getUnderlayedUnit() {
		return underlayUnit;
	}

	public void setUnderlayedUnit(int uUnit) {
		this.underlayUnit = uUnit;
	}

	public int getUnderlayedPos() {
		return underlayPosition;
	}

	public void setUnderlayedPos(int uPos) {
		this.underlayPosition = uPos;
	}
	
	public int getDropTime() {
		return dropTime;
	}

	public void setDropTime(int dropTime) {
		this.dropTime = dropTime;
	}
	public Pallet getBuffer() {
		return buffer;
	}

	public void setBuffer(Pallet buffer) {
		this.buffer = buffer;
	}

	public boolean isLifting() {
		return lifting;
	}

	public void setLifting(boolean lifting) {
		this.lifting = lifting;
	}
	public boolean isDropping() {
		return dropping;
	}

	public void setDropping(boolean dropping) {
		this.dropping = dropping;
	}

}
