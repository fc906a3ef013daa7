/*
 * A pallet conveyor that serves as one rack location for a storage and retrieval machine. It holds
 * a single address (aisle/x/y/side/depth), stamps that address as integer tags on each arriving
 * item, and answers rack-location queries with its first item and its own position. On reset it
 * works out whether it is the start or the end of a pair-building link with a neighbouring
 * transfer point. That role then gates input, get and put so that the two halves on the same
 * conveyor stay in step. Validation reports any default location string it shares with another
 * transfer point.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.items.Pallet;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TT08xxPalletSRMTransferPoint extends TT08xxPalletConveyor implements IRackLocation2, ISRMDiscreteTransferPoint {

	private static final long serialVersionUID = 1L;

	protected int side;
	protected int x;
	protected int y;
	protected int depth;
	protected int aisle = 0;

	/**
	 * Both ends of the pair-building link are rebuilt in onReset and stay null when there is no
	 * pair. isPairBuildingStartConveyor and isPairBuildingEndConveyor test them against this.
	 */
	protected transient TT08xxPalletSRMTransferPoint pairBuildingStartConveyor;
	protected transient TT08xxPalletSRMTransferPoint pairBuildingEndConveyor;
	
	public TT08xxPalletSRMTransferPoint() {
		super();
		x = 0;
		y = 0;
		side = 0;
		depth = 0;
	}

	@Override
	public void onLoad() {
		super.onLoad();
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("x", x, 0, "Transfer Point");
		setIntegerProperty("y", y, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("depth", depth, 0, "Transfer Point");
	}

	@Override
	public void onPropertiesChanged() {
		aisle = this.getIntegerProperty("aisle");
		x = this.getIntegerProperty("x");
		y = this.getIntegerProperty("y");
		side = this.getIntegerProperty("side");
		depth = this.getIntegerProperty("depth");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT08xxPalletSRMTransferPoint) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		this.pairBuildingStartConveyor = null;
		this.pairBuildingEndConveyor = null;
		// This becomes the start when an output is a transfer point with a positive
		// pairFormingTimeout; with several such outputs, the last one becomes the end. The input
		// loop below runs afterwards and can override this, making this entity the end.
		for (Entity output:outputs) {
			if ((output instanceof TT08xxPalletSRMTransferPoint) && (((TT08xxPalletSRMTransferPoint)output).getPairFormingTimeout()>0)) {
				this.pairBuildingStartConveyor = this;
				this.pairBuildingEndConveyor = (TT08xxPalletSRMTransferPoint)output;
			}
		}
		if (pairFormingTimeout > 0) {
			for (Entity input:inputs) {
				if (input instanceof TT08xxPalletSRMTransferPoint) {
					this.pairBuildingStartConveyor = (TT08xxPalletSRMTransferPoint)input;
					this.pairBuildingEndConveyor = this;
				}
			}
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// Runs after super.onInput so the item carries this point's address from the moment it is
		// taken in.
		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", x);
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", depth);
	}

	@Override
	public int getAcknowledgeTypeForArrived8004() {
		return 1;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Only the start of a pair gates input here. If the end holds an arrived pallet, the input
		// is added as an observer of the end so it is triggered later, and input is refused. If
		// the end's pallet has not arrived, a pallet whose TT0810 has order extension bit (1, 0)
		// set is refused. If the end is empty, input is refused while the end is among the
		// controller's conveyors waiting for delete.
		if (isPairBuildingStartConveyor()) {
			Pallet other = (Pallet)pairBuildingEndConveyor.getFirstItem();
			if (other != null) {
				if (other.getBooleanTag("arrived")) {
					pairBuildingEndConveyor.addObserver(input);
					return false;
				} else {
					Pallet pallet = (Pallet)item;
					if ((pallet.getTT0810() != null) && (pallet.getTT0810().getOrderExtensionBit(1, 0))) {
						return false;
					}
				}
			} else {
				if (getController().getConveyorsWaitingForDelete().keySet().contains(pairBuildingEndConveyor)) {
					return false;
				}
			}
		}
		return super.readyForInput(input, item);
	}

	/**
	 * Two points count as the same conveyor when both conveyorSystem and conveyorUnit compare
	 * equal with ==.
	 */
	public boolean isSameConveyor(TT08xxPalletConveyor other) {
		return (other.getConveyorSystem() == this.conveyorSystem) && (other.getConveyorUnit() == this.conveyorUnit);
	}

	@Override
	public boolean readyForGet() {
		return hasItem() && readyForGetOrEmpty();
	}

	/**
	 * True when the point is neither in transfer nor in error and is either empty or holds an item
	 * tagged "arrived". readyForGet also requires an item to be present.
	 */
	public boolean readyForGetOrEmpty() {
		if (inTransfer() || isError()) {
			return false;
		} else if (hasItem() && !getFirstItem().getBooleanTag("arrived")) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean readyForGet(AbstractSRM2 output) {
		// When a machine is given, each half of a pair on the same conveyor may be taken only
		// while the other half is ready for get or empty. A null machine skips this check.
		if (output != null) {
			if (this.isPairBuildingStartConveyor()) {
				if (isSameConveyor(pairBuildingEndConveyor) &&
					(!pairBuildingEndConveyor.readyForGetOrEmpty())) {
					return false;
				}
			} else if (isPairBuildingEndConveyor()) {
				if (isSameConveyor(pairBuildingStartConveyor) && 
					(!pairBuildingStartConveyor.readyForGetOrEmpty())) {
					return false;
				}
			}
		}
		return readyForGet();
	}
	
	@Override
	public boolean readyForPut() {
		return !hasItem() && !inTransfer() && !isError();
	}
	
	@Override
	public boolean readyForPut(AbstractSRM2 input) {
		// Before a machine puts a pallet here, every linked transfer point on the same conveyor
		// must be ready for get or empty.
		if (input != null) {
			for (Entity link:getLinked()) {
				if (link instanceof TT08xxPalletSRMTransferPoint) {
					TT08xxPalletSRMTransferPoint other = (TT08xxPalletSRMTransferPoint)link;
					if (isSameConveyor(other)) {
						if (!other.readyForGetOrEmpty()) {
							return false;
						}
					}
				}
			}
		}
		return readyForPut();
	}
	
	@Override
	public boolean hasItem(String itemId) {
		// If the pallet has TT0810 data, it matches on TuID with both sides trimmed; otherwise it
		// matches through pallet.is. hasItem(int) follows the same pattern with TuType and
		// getType.
		Pallet pallet = (Pallet)getFirstItem();
		if (pallet != null) {
			if (pallet.getTT0810() != null) {
				if (pallet.getTT0810().getTuID().trim().equals(itemId.trim())) {
					return true;
				}
			} else if (pallet.is(itemId)) {
				return true;
			}
			if (pallet.getTT0810() != null) {
				if (pallet.getTT0810().getTuID().trim().equals(itemId.trim())) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean hasItem(int type) {
		Pallet pallet = (Pallet)getFirstItem();
		if (pallet != null) {
			if (pallet.getTT0810() != null) {
				if (pallet.getTT0810().getTuType() == type) {
					return true;
				}
			} else if (pallet.getType() == type) {
				return true;
			}
			if (pallet.getTT0810() != null) {
				if (pallet.getTT0810().getTuType() == type) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Every other entity that is both ISRMTransferPoint and IRackLocation is compared. One
		// message is added per shared location string, for example two points both at "0/3/5/1/0".
		Set<String> defaultLocations = getDefaultRackLocations("default");
		for (Entity entity:core.getEntities()) {
			if (entity != this && entity instanceof ISRMTransferPoint && entity instanceof IRackLocation) {
				IRackLocation other = (IRackLocation)entity;
				Set<String> otherLocations = other.getDefaultRackLocations("default");
				for (String loc:otherLocations) {
					if (defaultLocations.contains(loc)) {
						results.add(new ValidationMessage(this,"locations","default rack location " +loc+" is not unique (also defined in "+ entity +")"));
					}
				}
			}
		}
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
		return super.getToolTip() + "<br>pairBuildingStart="+isPairBuildingStartConveyor() + "<br>pairBuildingEnd="+isPairBuildingEndConveyor();
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);	
		g.setColor(getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, 4);
		if (viewport.showDetails(core)) {
			drawRotatedString(g,getId(),0,4,14);
			drawRotatedString(g,getAliasId(),0,4,28);
			String loc = aisle+"/"+x+"/"+y+"/"+side+"/"+depth;
			drawRotatedString(g,loc,0,4,42);
			// "AP/" is added only for an announcement point and "LD/" is always added. Cutting the
			// trailing slash gives "AP/LD" or "LD".
			String flags = "";
			if (isAnnouncementPoint()) {
				flags += "AP/";
			}
			flags += "LD/";
			if (!flags.isEmpty()) {
				flags = flags.substring(0,flags.length()-1);
			}
			drawRotatedString(g,flags,3,4,-5);
		}
	}
	
	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Requires all five coordinates to match exactly, including depth; the space argument is
		// ignored.
		if ((aisle == _aisle) && (x == _x) && (y == _y) && (side == _side) && (depth == _depth)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth, AbstractErrorCode errorCode) {
		// Compares aisle, x, y, side and depth in that order and records only the first mismatch
		// in errorCode. A requested depth of 0 matches any depth. Example: same aisle but a
		// different x sets WRONG_X and returns false.
		if (aisle == _aisle) {
			if (x == _x) {
				if (y == _y) {
					if (side == _side) {
						if (_depth == 0) {
							return true;
						} else {
							if (depth == _depth) {
								return true;
							} else {
								errorCode.setErrorCode(AbstractErrorCode.WRONG_DEPTH);
							}
						}
					} else {
						errorCode.setErrorCode(AbstractErrorCode.WRONG_SIDE);
					}
				} else {
					errorCode.setErrorCode(AbstractErrorCode.WRONG_Y);
				}
			} else {
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X);
			}
		} else {
			errorCode.setErrorCode(AbstractErrorCode.WRONG_AISLE);
		}
		return false;
	}

	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<>();
		// One string per point in the aisle/x/y/side/depth form that onDraw also shows.
		result.add(aisle+"/"+x+"/"+y+"/"+side+"/"+depth);
		return result;
	}

	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// The requested coordinates are ignored: the first item is returned, and the position
		// methods below return this entity's posx, posy and posz.
		return getFirstItem();
	}
	
	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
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



}
