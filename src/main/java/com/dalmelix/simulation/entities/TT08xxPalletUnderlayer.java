/*
 * Models a pallet conveyor station with an overhead buffer at a second, underlaid address. A
 * pallet whose order lists that address is lifted into the buffer after liftTime. The next pallet
 * to arrive underneath is acknowledged as arrived empty, and the buffered pallet is dropped back
 * down after dropTime, then reported as doubling finished. The lifting and dropping flags are set
 * in onInput and cleared by the scheduled LiftedUpEvent and DroppedDownEvent callbacks; while
 * either is set, all input and output is refused. Route steps are consumed by applyDestination,
 * and arrival telegrams are only built once no destination remains.
 */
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

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

public class TT08xxPalletUnderlayer extends TT08xxPalletConveyor implements ILifter {
	private static final long serialVersionUID = 1L;

	protected int liftTime; // in ms
	protected int dropTime; // in ms
	
	// the underlaid position
	protected int underlayUnit;
	protected int underlayPosition;
	
	/**
	 * Pallet held at the underlay position between onLiftedUp and onDroppedDown; while it is
	 * non-null, the next pallet entering through onInput starts the drop instead of a new lift.
	 */
	@RuntimeState protected transient Pallet buffer;
	/**
	 * True from the lift start in onInput until onLiftedUp; together with dropping it makes
	 * readyForInput and readyForOutput refuse everything.
	 */
	@RuntimeState protected transient boolean lifting;
	@RuntimeState protected transient boolean dropping;
	@RuntimeState protected transient boolean emptyReady;
	/**
	 * Gates the second input in readyForInput: set by onLiftedUp so a pallet can enter under the
	 * buffer, and cleared whenever a lift or a drop starts.
	 */
	@RuntimeState protected transient boolean inputReady;

	public TT08xxPalletUnderlayer() {
		super();
		this.defaultOutputPort = -1;
		// Defaults in milliseconds: a 12000 ms (12 s) lift and a 6000 ms (6 s) drop.
		this.liftTime = 12000;
		this.dropTime = 6000;
		this.underlayUnit = 0;
		this.underlayPosition = 0;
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
		// Reads back the four values under the same keys onAttributesChanged registers, so a
		// renamed key must change in both places.
		this.liftTime = getIntegerProperty("liftTime");
		this.dropTime = getIntegerProperty("dropTime");
		this.underlayUnit = getIntegerProperty("underlayUnit");
		this.underlayPosition = getIntegerProperty("underlayPosition");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			// On failure the error is logged and null is returned instead of throwing.
			return (TT08xxPalletUnderlayer) super.clone();
		} catch (Exception err) {
			core.logError(this, "unable to clone entity: " + err.toString(), err);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		// A lifting or dropping flag left over from a stopped run would keep readyForInput and
		// readyForOutput returning false, so all runtime state is cleared.
		buffer = null;	
		lifting = false;
		dropping = false;
		emptyReady = false;
		inputReady = false;
	}

	@Override
	public void onInput(Entity input, Item item) {
		addItem(input, item);
		Pallet pallet = (Pallet) item;
		if(buffer==null) {
			// A lift needs an empty buffer and a pallet whose order names the underlay address in
			// any destination slot.
			if(hasUnderlayerOrder(pallet)) {
				core.logInfo(this, "lifting up pallet "+pallet);
				lifting = true;
				emptyReady = false;
				inputReady = false;
				LiftedUpEvent event = new LiftedUpEvent();
				// The lift completes liftTime ms from now, e.g. 12000 ms later with the defaults,
				// when the event calls onLiftedUp with this pallet.
				event.setTime(core.now()+liftTime);
				event.setLifter(this);
				event.setItem(pallet);
				core.addEvent(event);
			} else {
				// apply waypoints
				applyDestination(pallet, false);
				// A pallet that is not lifted is handled like a plain conveyor pallet: its route
				// step for this station's alias is consumed, and arrival is reported at the
				// conveyor position if the route is finished.
				handleTransportArrived(pallet, false, false);
			}
		} else {
			core.logInfo(this, "dropping down pallet "+buffer);
			// The pallet arriving under an occupied buffer is reported with acknowledge 8005
			// instead of 8004, at the conveyor position.
			handleTransportArrived(pallet, false, true);
			dropping = true;
			inputReady = false;
			// The incoming pallet leaves this entity's item list; the drop event carries the
			// buffered pallet, not the incoming one.
			items.remove(item);
			DroppedDownEvent event = new DroppedDownEvent();
			event.setTime(core.now()+dropTime);
			event.setLifter(this);
			event.setItem(buffer);
			core.addEvent(event);
		}
		triggerEntity();
		triggerOutputs();
		triggerObservers(item, null);
	}

	@Override
	public void onLiftedUp(Item item) {
		lifting = false;
		emptyReady = true;
		inputReady = true;
		// The lifted pallet becomes the buffer, and its underlay route step is consumed before the
		// arrival check, so a route ending here reports 8004 at the underlay unit and position.
		buffer = (Pallet)item;
		applyDestination(buffer, true);
		handleTransportArrived(buffer, true, false);
		triggerEntity();
		// Inputs are triggered because inputReady has just opened the second input.
		triggerInputs();
		triggerObservers();
	}

	@Override
	public void onDroppedDown(Item item) {
		dropping = false;
		buffer = null;
		Pallet pallet = (Pallet)item;
		applyDestination(pallet, true);
		handleTransportArrived(pallet, false, false);
		// After the arrival check, acknowledge 8008 is sent for the dropped pallet under the same
		// no-destination and not-waiting conditions.
		handleDoublingFinished(pallet);
		triggerEntity();
		triggerOutputs();
		triggerObservers();
	}

	public String getUnderlayedId() {
		// Same slash form as order destinations, e.g. unit 3 and position 12 give conveyorSystem
		// followed by /3/12.
		return conveyorSystem+"/"+underlayUnit+"/"+underlayPosition;
	}
	
	public boolean hasUnderlayerOrder(Pallet pallet) {
		TT0810 order = pallet.getTT0810();
		if(order!=null) {
			// Every destination slot is checked, not just the current one, so the pallet is lifted
			// even when the underlay address is a later route step; unset slots are skipped.
			for(int i=0;i<order.getDestinationPosition().length;++i) {
				if(!order.hasDestination(i))
					continue;
				String destinationId = order.getDestination(conveyorSystem, i);
				if(destinationId.equals(getUnderlayedId()))
					return true;
			}
		}
		return false;
	}

	public void applyDestination(Pallet pallet, boolean isUnderlayedPos) {
		TT0810 order = pallet.getTT0810();
		// Consumes at most one route step, and only when the current destination is this station:
		// the underlay address for a buffered pallet, otherwise the conveyor alias.
		if(order!=null && order.hasCurrentDestination()) {
			String currentDestination = order.getCurrentDestination(conveyorSystem);
			boolean match = false;
			if(isUnderlayedPos)
				match = currentDestination.equals(getUnderlayedId());
			else
				match = currentDestination.equals(getAliasId());
			if(match) {
				order.removeNextDestination();
				core.logInfo(this, "remove current destination "+currentDestination+" for pallet "+pallet+", remaining destinations: "+order.getRemainingDestinations());
			}
		}
	}

	public void handleTransportArrived(Pallet pallet, boolean isUnderlayedPos, boolean arrivedEmpty) {
		TT0810 order = pallet.getTT0810();
		// Reports only when the route is exhausted and the entity is not waiting; a pallet with
		// destinations left simply travels on.
		if(order!=null && !order.hasCurrentDestination() && !waiting) {
			core.logInfo(this, "handle global destination arrived for pallet "+pallet);
			pallet.setBooleanTag("arrived", true);
	        // acknowledeType 0 sends a TT0811 with its first part filled; any other value sends a
	        // TT0810 that also carries the load data and detection results.
	        if(acknowledeType==0) {
	        	// TT0811 type
	            TT0811 arrived = new TT0811();
	            TT0811Part part = arrived.getPart(0);
	            part.setRequestId(order.getRequestID());
	            part.setTransportNumber(order.getTransportNumber());
	            part.setTransportRepetitionId(order.getTransportRepetitionId());
	            // The reported location is the underlay unit and position for a buffered pallet,
	            // otherwise the conveyor's own unit and position.
	            part.setCurrentUnit(isUnderlayedPos?underlayUnit:conveyorUnit);
	            part.setCurrentPosition(isUnderlayedPos?underlayPosition:conveyorPosition);
	            // Arrays.copyOf fixes the destination arrays at five entries, truncating longer
	            // ones and padding shorter ones with zeros.
	            part.setDestinationUnit(Arrays.copyOf(order.getDestinationUnit(), 5));
	            part.setDestinationPosition(Arrays.copyOf(order.getDestinationPosition(), 5));
	            part.setOrder(order.getOrder());
	            part.setAcknowledge(arrivedEmpty?8005:8004);
				core.logDebug(this, String.format("ToNr: %d, PalletId: %s, ID: %d/%d --> <%d>",
						part.getTransportNumber(), pallet.getId(),
						part.getCurrentUnit(), part.getCurrentPosition(), arrivedEmpty?8005:8004));
	            sendTelegram(arrived);
	        } else {
	        	// TT0810 type
	            TT0810 arrived = new TT0810();
	            arrived.setRequestID(order.getRequestID());
	            arrived.setTransportNumber(order.getTransportNumber());
	            arrived.setTransportRepetitionId(order.getTransportRepetitionId());
	            arrived.setCurrentUnit(isUnderlayedPos?underlayUnit:conveyorUnit);
	            arrived.setCurrentPosition(isUnderlayedPos?underlayPosition:conveyorPosition);
	            arrived.setDestinationUnit(Arrays.copyOf(order.getDestinationUnit(), 5));
	            arrived.setDestinationPosition(Arrays.copyOf(order.getDestinationPosition(), 5));
	            arrived.setOrder(order.getOrder());
	            arrived.setAcknowledge(arrivedEmpty?8005:8004);
				core.logDebug(this, String.format("ToNr: %d, PalletId: %s, ID: %d/%d --> <%d>",
						arrived.getTransportNumber(), pallet.getId(),
						arrived.getCurrentUnit(), arrived.getCurrentPosition(), arrivedEmpty?8005:8004));
				arrived.setTuID(order.getTuID());
				arrived.setTuType(order.getTuType());
				arrived.setTuWidth(order.getTuWidth());
				arrived.setTuLength(order.getTuLength());
				arrived.setTuHeight(order.getTuHeight());
				arrived.setTuWeight(order.getTuWeight());
				fillDetectionResults(arrived, pallet);
	            sendTelegram(arrived);
	        }
		}
	}

	/**
	 * Mirrors handleTransportArrived for the end of a drop, but always reports the conveyor unit
	 * and position with acknowledge 8008, and sets no arrived tag.
	 */
	public void handleDoublingFinished(Pallet pallet) {
		TT0810 order = pallet.getTT0810();
		if(order!=null && !order.hasCurrentDestination() && !waiting) {
			core.logInfo(this, "handle doubling finished for pallet "+pallet);
	        if(acknowledeType==0) {
	        	// TT0811 type
	            TT0811 arrived = new TT0811();
	            TT0811Part part = arrived.getPart(0);
	            part.setRequestId(order.getRequestID());
	            part.setTransportNumber(order.getTransportNumber());
	            part.setTransportRepetitionId(order.getTransportRepetitionId());
	            part.setCurrentUnit(conveyorUnit);
	            part.setCurrentPosition(conveyorPosition);
	            part.setDestinationUnit(Arrays.copyOf(order.getDestinationUnit(), 5));
	            part.setDestinationPosition(Arrays.copyOf(order.getDestinationPosition(), 5));
	            part.setOrder(order.getOrder());
	            part.setAcknowledge(8008);
				core.logDebug(this, String.format("ToNr: %d, PalletId: %s, ID: %d/%d --> <%d>",
						part.getTransportNumber(), pallet.getId(),
						part.getCurrentUnit(), part.getCurrentPosition(), 8008));
	            sendTelegram(arrived);
	        } else {
	        	// TT0810 type
	            TT0810 arrived = new TT0810();
	            arrived.setRequestID(order.getRequestID());
	            arrived.setTransportNumber(order.getTransportNumber());
	            arrived.setTransportRepetitionId(order.getTransportRepetitionId());
	            arrived.setCurrentUnit(conveyorUnit);
	            arrived.setCurrentPosition(conveyorPosition);
	            arrived.setDestinationUnit(Arrays.copyOf(order.getDestinationUnit(), 5));
	            arrived.setDestinationPosition(Arrays.copyOf(order.getDestinationPosition(), 5));
	            arrived.setOrder(order.getOrder());
	            arrived.setAcknowledge(8008);
				core.logDebug(this, String.format("ToNr: %d, PalletId: %s, ID: %d/%d --> <%d>",
						arrived.getTransportNumber(), pallet.getId(),
						arrived.getCurrentUnit(), arrived.getCurrentPosition(), 8008));
				arrived.setTuID(order.getTuID());
				arrived.setTuType(order.getTuType());
				arrived.setTuWidth(order.getTuWidth());
				arrived.setTuLength(order.getTuLength());
				arrived.setTuHeight(order.getTuHeight());
				arrived.setTuWeight(order.getTuWeight());
				fillDetectionResults(arrived, pallet);
	            sendTelegram(arrived);
	        }
		}
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if(!lifting && !dropping) {
			// With exactly two inputs, the first feeds the conveyor normally after its last input
			// time is reset to 0, and the second is accepted only while inputReady is set; any
			// other input count uses the inherited check.
			if(getInputs().size()==2 && input.equals(getInputs().get(0))) {
				item.setLastInputTime(0L);
				return super.readyForInput(input, item);
			} else if(getInputs().size()==2 && input.equals(getInputs().get(1))) {
				return inputReady;
			} else
				return super.readyForInput(input, item);
		} else
			return false;
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if(!lifting && !dropping)
			return super.readyForOutput(output, item);
		else
			return false;
	}

	@Override
	public Color getBackgroundColor() {
		// The error colour takes precedence over the busy colour shown during a lift or drop.
		if(isError())
			return core.entityErrorColor;
		else if(lifting || dropping)
			return core.entityBusyColor;
		else
			return super.getBackgroundColor();
	}

	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
		// The buffered pallet is drawn after the conveyor items, and only when it lies inside the
		// visible bounds.
		if(buffer!=null && buffer.visible(minx, miny, maxx, maxy)) {
			buffer.onDraw(g, viewport, randomColors);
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
