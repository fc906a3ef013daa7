/*
 * Pallet conveyor place that acts as an SRM transfer point at one rack location
 * (aisle/x/y/side/depth), tagging arriving items with those coordinates and answering
 * rack-location queries. When pairBuildingTimeout is positive, onReset links it with a
 * neighbouring transfer point as start and end of a pair. onInput, timeout events and
 * readyForInput then hold pallets until both places are filled, and handlePairCompletion answers
 * both TT1510 orders together while handleCompletion stays silent. If no partner arrives, the
 * timeout sends a single no-pair acknowledgement. A transport order that reaches this place while
 * it is empty or busy is passed to an input transfer point of the same conveyor system and unit.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PalletPairBuildingTimeout;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PalletSRMTransferPoint extends PalletConveyor implements IRackLocation, ISRMDiscreteTransferPoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Rack coordinates of this place; together they form its only default rack location string,
	 * which onValidate checks against other transfer points.
	 */
	protected int side;
	protected int x;
	protected int y;
	protected int depth;
	protected int aisle = 0;
	
	/**
	 * Zero or negative disables pair building entirely: onReset links no partner and
	 * isPairBuildingAllowed returns false for every pallet.
	 */
	@PropertyTooltip("timeout (ms) for SOC-controlled pair-building at multi-place SRM transfer points") 
	protected int pairBuildingTimeout;
	
	/**
	 * isPairBuildingAllowed calls isEmpty on this list, so it must not be null; the constructor
	 * and onLoad supply an empty list.
	 */
	@PropertyTooltip("optional list of TU types (SOC type ids) which may be paired together<br>"
			       + "(SOC-controlled pair-building at multi-place SRM TPS).<br>" 
			       + "An empty list implies that all types may be paired.<br>" 
			       + "Otherwise, only pallets of types in the list may be paired") 
	protected List<PalletSRMTransefrPointPairBuildingType> pairBuildingTypes;
	
	// fields referring to pair-building conveyors
	// set on reset if pair building is enabled
	protected transient PalletSRMTransferPoint pairBuildingStartConveyor;
	/**
	 * The role of this place is decided by identity comparison with these fields in
	 * isPairBuildingStartConveyor and isPairBuildingEndConveyor; being transient, they are left
	 * out of serialization.
	 */
	protected transient PalletSRMTransferPoint pairBuildingEndConveyor;
	
	public PalletSRMTransferPoint() {
		x = 0;
		y = 0;
		side = 0;
		depth = 0;
		pairBuildingTimeout = 0;
		pairBuildingTypes = new ArrayList<PalletSRMTransefrPointPairBuildingType>();
	}
	
	@Override 
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("x", x, 0, "Transfer Point");
		setIntegerProperty("y", y, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("depth", depth, 0, "Transfer Point");
		
		setIntegerProperty("pairBuildingTimeout", pairBuildingTimeout, "Multi-Place Transfer Point");
		setListProperty("pairBuildingTypes", pairBuildingTypes, "Multi-Place Transfer Point", createPojoListProperty(PalletSRMTransefrPointPairBuildingType.class));
	}

	@Override 
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		
		aisle = getIntegerProperty("aisle");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		side = getIntegerProperty("side");
		depth = getIntegerProperty("depth");

		pairBuildingTimeout = getIntegerProperty("pairBuildingTimeout");
		pairBuildingTypes = getListProperty("pairBuildingTypes", PalletSRMTransefrPointPairBuildingType.class);
	}

	@Override 
	public Object clone() {
		try {
			PalletSRMTransferPoint entity = (PalletSRMTransferPoint)super.clone();
			// A new list means adding or removing types on the clone leaves this entity's list
			// unchanged; the type entries themselves stay the same objects.
			entity.pairBuildingTypes = new ArrayList<PalletSRMTransefrPointPairBuildingType>(pairBuildingTypes);
			return entity;
		} catch(Exception e) {
			// On failure the error is logged and null is returned, so callers get no clone.
			core.logError(this, "unable to clone entity: "+e.toString(), e);
			return null;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		
		// A loaded model may have no list; an empty one restores the "all types may be paired"
		// default.
		if (pairBuildingTypes == null) pairBuildingTypes = new ArrayList<PalletSRMTransefrPointPairBuildingType>();
	}

	@Override
	public void onReset() {
		super.onReset();

		// Cleared first so a place whose timeout was set back to zero, or whose neighbour link was
		// removed, drops a stale pairing.
		pairBuildingStartConveyor = null;
		pairBuildingEndConveyor = null;
		
		if (pairBuildingTimeout > 0) {
			// An output transfer point makes this place the start; an input transfer point found
			// afterwards overrides that and makes this the end, and among several matches the last
			// one visited wins. Example: A outputs to B, both with timeout 3000; A sets start=A,
			// end=B, and B also sets start=A, end=B.
			for(Entity output : outputs) {
				if (output instanceof PalletSRMTransferPoint) {
					PalletSRMTransferPoint transferpoint = (PalletSRMTransferPoint)output;
					pairBuildingStartConveyor = this;
					pairBuildingEndConveyor = transferpoint;
				}
			}
			
			for(Entity input : inputs) {
				if (input instanceof PalletSRMTransferPoint) {
					PalletSRMTransferPoint transferpoint = (PalletSRMTransferPoint)input;
					pairBuildingStartConveyor = transferpoint;
					pairBuildingEndConveyor = this;
				}
			}
		}
	}
	
	@Override
	public void onTrigger(Entity from) {
		super.onTrigger(from);
		
		if (isPairBuildingEndConveyor()) {
			// The end place holds its pallet for a partner, so when it is triggered it passes the
			// trigger to its inputs and a sender refused in readyForInput is asked again.
			triggerInputs();
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		
		// Each arriving item is stamped with this place's rack coordinates as integer tags, before
		// the Pallet cast below.
		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", x);
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", depth);

		Pallet pallet = (Pallet)item;
		
		if (isPairBuildingAllowed(pallet)) {
			// handle existing pairs: complete pair
			if (isPairBuildingStartConveyor() && isPairComplete()) {
				// A pallet reaching the start place while the end place already holds a settled
				// pallet completes the pair at once.
				handlePairCompletion(pallet);
			}
			
			// has pair started: start pair building timeout
			if (isPairBuildingEndConveyor()) {
				// The first pallet waits on the end place; its timeout event later calls
				// onPairBuildingTimeout, which completes, re-arms or gives up.
				core.logInfo(this, "start pair-building timeout for pallet "+pallet);
				startPairBuildingTimeout(pallet);
			}
		}
	}
	
	/**
	 * Handle timeout for pair-building at start/end conveyor (arriving pallet) 
	 */
	public void onPairBuildingTimeout(Pallet pallet) {
		// check whether pallet is still on this place or timeout is needed any longer
		if (hasItem(pallet) && pallet.getTT1510() != null) {
			// Reached only while the pallet is still here with an unanswered TT1510, so an event
			// left over after handlePairCompletion cleared it does nothing. If both places are
			// filled, the pair completes. If the partner is still moving onto the start place, a
			// further full timeout is started. Otherwise the pallet is answered as unpaired.
			if (isPairComplete()) {
				handlePairCompletion(pallet);
			} else if (willPairBeComplete()) {
				core.logInfo(this, "re-start pair-building timeout for pallet "+pallet);
				startPairBuildingTimeout(pallet);
			} else {
				handleNoPairCompletion(pallet);
			}
		}
	}

	/**
	 * Handle timeout for pair-building at end conveyor (arriving pallet) 
	 */
	public void handleNoPairCompletion(Pallet pallet) {
		core.logInfo(this, "handle no-pair completion for pallet "+pallet);
		TT1510 tt1510 = pallet.getTT1510();
		
		// Answered only when the order's destination equals this place's alias id; otherwise the
		// pallet keeps its TT1510 and nothing is sent. Clearing TT1510 before sending makes later
		// timeout events for this pallet do nothing.
		if (tt1510 != null && tt1510.getDestinationID().equals(getAliasId())) {
			tt1510.setAcknowledge(15001); // TPS message
			pallet.setTT1510(null);
			pallet.setTag("nopair", true);
			sendTT1510(tt1510, pallet);
		}
	}

	/**
	 * Handle completion of a pair at start/end conveyor and send 
	 * TT1510 messages for both pallets.
	 */
	public void handlePairCompletion(Pallet pallet) {
		core.logInfo(this, "handle pair completion for pallet "+pallet);
		// Pallets come from the stored end and start places, not from the argument, which is only
		// logged, so the call works from either place. Both callers check isPairComplete first, so
		// both places hold a pallet.
		Pallet pallet1 = (Pallet)pairBuildingEndConveyor.getFirstItem();
		Pallet pallet2 = (Pallet)pairBuildingStartConveyor.getFirstItem();
		
		TT1510 tt1 = pallet1.getTT1510();
		TT1510 tt2 = pallet2.getTT1510();
		
		// handle completion at end conveyor 
		if (tt1 != null) {
			core.logInfo(this, "handle completion at pair building end conveyor for pallet "+pallet1);

			tt1.setAcknowledge(15001); // TPS message
			tt1.getAckExtensions1()[0] = true; // pair building performed
			tt1.getAckExtensions1()[1] = false; // reporting (1st) position
			pallet1.setTT1510(null);
			pairBuildingEndConveyor.sendTT1510(tt1, pallet1);
		}
		
		// handle completion at start conveyor 
		if (tt2 != null) {
			core.logInfo(this, "handle completion for at pair building start conveyor for pallet "+pallet2);

			tt2.setAcknowledge(15002); // TPS message
			tt2.getAckExtensions1()[0] = true; // pair building performed
			tt2.getAckExtensions1()[1] = true; // reporting (2nd) position
			pallet2.setTT1510(null);
			pairBuildingStartConveyor.sendTT1510(tt2, pallet2);
		}
	}

	@Override
	public void handleCompletion(Pallet pallet) {
		// do not send completion message if pair-building is 
		// enabled as this is sent by the pair completion code
		if (!isPairBuildingAllowed(pallet)) {
			// When the timeout is off or the pallet's type is not in the list, the normal
			// PalletConveyor completion is sent instead.
			super.handleCompletion(pallet);
		}
	}

	@Override
	public void handleTransportOrder(TT1510 telegram) {
		// Delegation happens only when this place cannot take the order itself, being empty or
		// already holding one. Only the first input transfer point with the same conveyor system
		// and unit (compared with ==) receives it, and it may delegate further the same way.
		if (!hasItem() || hasOrder()) {
			// if there is a connected input transfer point of the same TPS, 
			// then we delegate the transport order to that transfer point
			for (Entity input : inputs) {
				if (input instanceof PalletSRMTransferPoint) {
					PalletSRMTransferPoint transferpoint = (PalletSRMTransferPoint)input;
					if (transferpoint.getConveyorSystem() == getConveyorSystem() && transferpoint.getConveyorUnit() == getConveyorUnit()) {
						transferpoint.handleTransportOrder(telegram);
						core.logInfo(this, "transport order delegated to "+transferpoint);
						return;
					}
				}
			}
		}
		
		// standard conveyor routing strategy
		super.handleTransportOrder(telegram);
	}
	
	public void startPairBuildingTimeout(Pallet pallet) {
		// Timeout for pair-building
		PalletPairBuildingTimeout event = new PalletPairBuildingTimeout();
		event.setTransferpoint(this);
		event.setPallet(pallet);
		// Due time is the current time plus the timeout; e.g. at 10000 with timeout 3000 the event
		// fires at 13000.
		event.setTime(core.getTime() + pairBuildingTimeout);
		core.addEvent(event);
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// if this is the start conveyor and we are going to complete the pair with a waiting pallet, 
		// then we need to check whether the current destination setting allows pair building
		// otherwise, we are waiting in case of pairing is allowed and the waiting pallet has not yet be assigned to the SRM
		// for pass-through
		if (isPairBuildingStartConveyor()) {
			// Only the start place gates input. A pallet is refused when the end place holds one
			// it cannot be paired with, or one that may pair but still has no TT1510.
			Pallet other = (Pallet)pairBuildingEndConveyor.getFirstItem();
			if (other != null) {
				// if pair building is not allowed, then pallet will be passed-through
				// in this case, we need to guarantee that the non-paired pallet waiting on the end-conveyor is processed eventually
				if (!isPairBuildingAllowed((Pallet)item) || !isPairBuildingAllowed(other)) {
					// The input is registered as observer of the end place. The 2 ms event makes
					// onPairBuildingTimeout reconsider the waiting pallet, which, with no pair
					// present or arriving, gets its no-pair answer.
					pairBuildingEndConveyor.addObserver(input);
					
					// re-evaluate the waiting pallet on the end-conveyor in 2ms
					core.addEvent(new PalletPairBuildingTimeout(core.now() + 2, pairBuildingEndConveyor, other));
					return false;
				} 
				
				// if the waiting pallet is still being processed by the SRM (no TT1510), then we also can not accept the pallet
				else if (isPairBuildingAllowed(other) && other.getTT1510() == null){
					pairBuildingEndConveyor.addObserver(input);
					return false;
				}
			}
		}
		
		return super.readyForInput(input, item);
	}
	
	@Override
	public boolean readyForGet() {
		// SRM get and put are never both ready: get needs an item, put needs none, and neither is
		// ready while a transfer runs or the place is in error.
		return hasItem() && !inTransfer() && !isError();
	}
	
	@Override
	public boolean readyForPut() {
		return !hasItem() && !inTransfer() && !isError();
	}
	
	@Override
	public boolean hasItem(String itemId) {
		// Only the first item is inspected, so the lookup matches only the front pallet of this
		// place.
		Pallet pallet = (Pallet)getFirstItem();
		if (pallet != null && pallet.is(itemId)) return true;
		return false;
	}
	
	@Override
	public boolean hasItem(int type) {
		Pallet pallet = (Pallet)getFirstItem();
		if (pallet != null && pallet.getType() == type) return true;
		return false;
	}
	
	public boolean isPairComplete() {
		// A pair is complete when both places hold a pallet and neither is in the middle of a
		// transfer.
		if (pairBuildingStartConveyor != null && 
			pairBuildingEndConveyor != null && 
			pairBuildingStartConveyor.hasItem() && 
			pairBuildingEndConveyor.hasItem() &&
			!pairBuildingStartConveyor.inTransfer() && 
			!pairBuildingEndConveyor.inTransfer()) return true;
		return false;
	}
	
	public boolean willPairBeComplete() {
		// A pair will be complete when the end place holds a settled pallet while the start place
		// is still empty but has a transfer running, that is, the partner pallet is on its way in.
		if (pairBuildingStartConveyor != null && 
			pairBuildingEndConveyor != null && 
			!pairBuildingStartConveyor.hasItem() && 
			pairBuildingEndConveyor.hasItem() &&
			pairBuildingStartConveyor.inTransfer() && 
			!pairBuildingEndConveyor.inTransfer()) return true;
		return false;
	}
	
	public boolean isPairBuildingAllowed(Pallet pallet) {
		// high-level no pair building enabled
		if (pairBuildingTimeout <= 0) return false;
		
		// check high-level pair building enabled and empty list or matching type
		if (pairBuildingTypes.isEmpty()) return true;
		// Example: with types [5, 7], a pallet of type 7 may pair and one of type 6 may not;
		// readyForInput checks each pallet of a pair on its own.
		for (PalletSRMTransefrPointPairBuildingType type : pairBuildingTypes) {
			if (type.getTuType() == pallet.getType()) return true;
		}
		return false;
	}
	
	public boolean isPairBuildingConveyor() {
		return isPairBuildingStartConveyor() || isPairBuildingEndConveyor();
	}

	public boolean isPairBuildingStartConveyor() {
		return pairBuildingStartConveyor == this;
	}

	public boolean isPairBuildingEndConveyor() {
		return pairBuildingEndConveyor == this;
	}
	
	@Override
	public String getToolTip() {
		return super.getToolTip()+
			"<br>pairBuildingStart="+isPairBuildingStartConveyor()+
			"<br>pairBuildingEnd="+isPairBuildingEndConveyor();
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
		
		// Each corner moves 2 pixels by the sign pattern +/+, -/+, -/-, +/- to draw a second,
		// inner outline. The shared arrays are changed in place and are filled again by
		// getViewportPolygon at the start of each draw.
		xpointsi[0] += 2; ypointsi[0] += 2;
		xpointsi[1] -= 2; ypointsi[1] += 2;
		xpointsi[2] -= 2; ypointsi[2] -= 2;
		xpointsi[3] += 2; ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);

		if (viewport.showDetails(core)) {
			String loc;

			drawRotatedString(g, getId(), 0, 4, 14);
			drawRotatedString(g, getAliasId(), 0, 4, 28);
			loc = aisle+"/"+x+"/"+y+"/"+side+"/"+depth;
			drawRotatedString(g, loc, 0, 4, 42);

			// Role letters are joined with "/" and the trailing slash is removed; e.g. a source
			// and destination point shows "S/D", and a place with no role shows an empty label.
			loc = "";
			if (isSourcePoint()) loc += "S/";
			if (isAnnouncementPoint()) loc += "A/";
			if (isDestinationPoint()) loc += "D/";
			if (isInfoPoint()) loc += "I/";
			if (isDevCompletionPoint()) loc += "X/";
			if (!loc.isEmpty()) loc = loc.substring(0, loc.length()-1);
			drawRotatedString(g, loc, 3, 4, -5);
		}
	}
	
	@Override
	public boolean containsRackLocation(String space, int _aisle,
			int _x, int _y, int _side, int _depth) {
		// Matches only this one coordinate tuple; the space argument is ignored.
		if (aisle == _aisle &&
		    x == _x &&
		    y == _y &&
		    side == _side &&
		    depth == _depth) return true;
		return false;
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		
		// Every other entity that is both a transfer point and a rack location is compared, and
		// each location string it shares with this place adds one message naming that entity.
		Set<String> defaultLocations = getDefaultRackLocations("default");
		for (Entity entity : core.getEntities()) {
			if (entity != this && entity instanceof ISRMTransferPoint && entity instanceof IRackLocation) {
				IRackLocation other = (IRackLocation)entity;
				Set<String> otherLocations = other.getDefaultRackLocations("default");
				for (String loc : otherLocations) {
					if (defaultLocations.contains(loc)) {
						results.add(new ValidationMessage(this, "locations", "default rack location "+loc+" is not unique (also defined in "+entity+")"));
					}
				}
			}
		}
	}

	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<String>();
		// One-element set in the same format as the drawn label; e.g. aisle 2, x 14, y 3, side 1,
		// depth 0 gives "2/14/3/1/0".
		result.add(aisle+"/"+x+"/"+y+"/"+side+"/"+depth);
        return result;
	}

	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Space and coordinates are ignored because the place has a single location; the result is
		// its first item.
		return getFirstItem();
	}

	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Every rack coordinate maps to the entity's own position; the same holds for y and z
		// below.
		return posx;
	}

	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		return posy;
	}

	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		return posz;
	}
	
	@Override
	public boolean isRack() {
		return false;
	}

	@Override
	public boolean isStateless() {
		return false;
	}
	
	@Override
	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	@Override
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}
	
	public int getPairBuildingTimeout() {
		return pairBuildingTimeout;
	}

	public void setPairBuildingTimeout(int pairBuildingTimeout) {
		this.pairBuildingTimeout = pairBuildingTimeout;
	}

	public List<PalletSRMTransefrPointPairBuildingType> getPairBuildingTypes() {
		return pairBuildingTypes;
	}

	public void setPairBuildingTypes(List<PalletSRMTransefrPointPairBuildingType> pairBuildingTypes) {
		this.pairBuildingTypes = pairBuildingTypes;
	}
	
	public PalletSRMTransferPoint getPairBuildingStartConveyor() {
		return pairBuildingStartConveyor;
	}

	public void setPairBuildingStartConveyor(PalletSRMTransferPoint pairBuildingStartConveyor) {
		this.pairBuildingStartConveyor = pairBuildingStartConveyor;
	}

	public PalletSRMTransferPoint getPairBuildingEndConveyor() {
		return pairBuildingEndConveyor;
	}

	public void setPairBuildingEndConveyor(PalletSRMTransferPoint pairBuildingEndConveyor) {
		this.pairBuildingEndConveyor = pairBuildingEndConveyor;
	}
}
