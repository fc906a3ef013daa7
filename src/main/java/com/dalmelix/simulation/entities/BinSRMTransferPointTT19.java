package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.OccupancyNotificationEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT1911;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A conveyor position that is also a single rack location (aisle/x/y/side/depth). A bin that finds
 * a resting neighbour in its current direction forms a pair. Otherwise, once pairTimeout has
 * passed, it is sent to the nopair direction.
 */
public class BinSRMTransferPointTT19 extends BinConveyor implements IRackLocation2, ISRMDiscreteTransferPoint {
	
	private static final long serialVersionUID = 1L;

	protected int aisle = 0;
	protected int x = 0;
	protected int y = 0;
	protected int side = 0;
	protected int depth = 0;
	protected int scannerNumber = 0;
	
	/**
	 * -1 means no nopair direction is configured; onValidate compares against this value.
	 */
	protected int nopairDirection = -1;
	
	/**
	 * Overflow strategies inherited from the base conveyor are removed, so bins here start with
	 * none.
	 */
	public BinSRMTransferPointTT19() {
		// default
		overflowStrategies.clear();
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("x", x, 0, "Transfer Point");
		setIntegerProperty("y", y, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("depth", depth, 0, "Transfer Point");
		setIntegerProperty("scannerNumber", scannerNumber, 0, "Material Flow Point");
		setIntegerProperty("nopairDirection", nopairDirection, -1, "Transfer Point");
	}
	
	@Override
	public void onPropertiesChanged() {
		aisle = getIntegerProperty("aisle");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		side = getIntegerProperty("side");
		depth = getIntegerProperty("depth");
		scannerNumber = getIntegerProperty("scannerNumber");
		nopairDirection = getIntegerProperty("nopairDirection");
		super.onPropertiesChanged();
	}	
	
	@Override
	public Object clone() {
		try {
			// On failure the error is logged and null is returned, so callers must handle null.
			return (BinSRMTransferPointTT19)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onStartInput(final Entity input, final Item item) {
		// will be fired when item is put onto this transfer point or from previous entity
		// be aware that this not means that the put process is finished, use onInput if you want to handle only finished put
		if (isPair(item.getIntegerTag("direction"))) {
			// conveyor has an item nearby on the current direction, pair detected!
			core.logInfo(this, "bin " + item + " completes pair at " + this);
			// A completed pair clears both routing decisions and forbids overflow for this bin.
			item.setBooleanTag("nopair", false);
			item.setBooleanTag("moveup", false);
			item.setBooleanTag("sendCompletion", true);
			item.setBooleanTag("allowOverflow", false);	
		}
		
		super.onStartInput(input, item);
	}
	
	@Override
	public void onStartOutput(final Entity output, final Item item) {
		// will get fired before the item is moved to the next entity or items removed from our side
		// be aware that this not means that the get process in finished, use onOuput if you want to handle only finished get
		
		// trigger previous source bins to move up
		if (!(output instanceof BinSRMTransferPointTT19)) {
			// logical move is finished!
			for (Entity input : inputs) {
				if (input instanceof BinSRMTransferPointTT19) {
					BinSRMTransferPointTT19 other = (BinSRMTransferPointTT19)input;
					// Only upstream transfer points whose nopair direction points at this conveyor
					// are affected. Their resting bin is redirected into this conveyor's
					// direction.
					if (other.getNopairDirection() == directionNumber) {
						Bin bin = (Bin)other.getFirstItem();
						// Bins already tagged nopair or moveup keep their decision, so a bin sent
						// to the nopair direction is not pulled back.
						if ((bin != null) && !bin.getBooleanTag("nopair") && !bin.getBooleanTag("moveup")) {
							// move bin from source to main direction
							core.logInfo(other, "moving bin " + bin + " up to nopair direction " + directionNumber);
							bin.setIntegerTag("direction", directionNumber);
							bin.setBooleanTag("nopair", false);
							bin.setBooleanTag("moveup", true);
							bin.setBooleanTag("sendCompletion", false);
							bin.setBooleanTag("allowOverflow", false);							
						}
					}
				}
			}
		}
		super.onStartOutput(output, item);
	}
	
	@Override
	public void onInput(final Entity input, final Item item) {
		super.onInput(input, item);
		Bin bin = (Bin)item;

		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", x);
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", depth);
		
		// The trigger fires pairTimeout after input. onTrigger rechecks every condition, so a pair
		// formed in the meantime cancels the nopair move.
		if (directionExists(nopairDirection)) {
			// schedule event to handle no-pair timeout
			triggerEntity(this, item.getIntegerTag("pairTimeout"));
		}
		
		// start an occupancy notification trigger, to repetivly send notification until the bin left again
		int timeout = bin.getIntegerTag("notificationTimeout");
		if (timeout > 0) {
			OccupancyNotificationEvent event = new OccupancyNotificationEvent();
			// The timeout is scaled by 100. For example, notificationTimeout 5 schedules the first
			// notification 500 time units after input; 0 or less schedules none.
			event.setTime(core.now() + timeout*100);
			event.setConveyor(this);
			event.setBin(bin);
			event.setTimeout(timeout);
			core.addEvent(event);
		} 		
		
	} // onInput
	
	@Override
	public void onTrigger(final Entity from) {
		// Only a resting bin is examined; error, empty or in-transfer states leave it alone.
		if (!isError() && hasItem() && !inTransfer() && directionExists(nopairDirection)) {
			Bin bin = (Bin)getFirstItem();
			
			// Age is measured from the bin's last input time. For example, input at 1000 with
			// pairTimeout 300 qualifies from now = 1300 on.
			if (!bin.getBooleanTag("nopair") && !bin.getBooleanTag("moveup") && !isPair(nopairDirection)) {				
				// check if timer for bin is elapsed
				int nopairTimeput = bin.getIntegerTag("pairTimeout");
				// a pair timeout set
				if ((core.now() - bin.getLastInputTime()) >= nopairTimeput) {
					// no pair detected, tag the bin and move it to the nopair direction
					core.logInfo(this, "nopair detected, move bin to nopair direction " + nopairDirection);
					// originalDirection is set together with direction so the nopair route is kept
					// as the bin's own target.
					bin.setIntegerTag("direction", nopairDirection);
					bin.setIntegerTag("originalDirection", nopairDirection);
					bin.setBooleanTag("nopair", true);
					bin.setBooleanTag("moveup", false);
					bin.setBooleanTag("sendCompletion", true);
					bin.setBooleanTag("allowOverflow", true);					
				}				
				
			}			
		}		
		
		super.onTrigger(from);		
	} // onTrigger	
	
	@Override
	public void onOccupancyNotification(final Bin bin, final int timeout) {
		// Nothing is sent once the bin has left this conveyor or is moving.
		if (hasItem(bin) && !bin.isMoving() ) {
			core.logInfo(this, "handle occupancy notification for bin " + bin);
		
			// START send simple write request for the barcodes on positions
			// get all entities belonging to the function group
			Set<AbstractConveyor> list = (controller != null) ? controller.getFunctionPointGroup(getFunctionPointNumber()) : null;
			// Without a function point group no telegram is built or sent.
			if (list != null) {
				TT1911 tt19 = new TT1911();
				tt19.setArea(getFunctionPointNumber());
				tt19.setStorageReady();
				core.logInfo(this, " FP - Number is " + getFunctionPointNumber());
				
				// iterate over all conveyors and request the status
				for (AbstractConveyor binCon : list) {
					if (binCon instanceof BinSRMTransferPointTT19) {
						BinSRMTransferPointTT19 binConv = (BinSRMTransferPointTT19)binCon;
												
						// is there an item resting on this conveyor
						if (binConv.hasItem() && !binConv.isMoving()) {
							core.logInfo(this, " Direction Number is " + binConv.getDirectionNumber());
													
							String barcode = binConv.getFirstItem().getId();
							
							// Place mapping: x 1 and depth 1 gives place 11; x 1 and any other
							// depth gives 12. Any other x gives 13 for depth 1 and 14 otherwise.
							if (binConv.getX() == 1) { 
								if (binConv.getDepth() == 1) { 								
									tt19.setPlaceBarcode11(barcode); 
									tt19.setPlace11Type(1);
								} else { 
									tt19.setPlaceBarcode12(barcode);  
									tt19.setPlace12Type(1);
								}								
							} else { 
								if (binConv.getDepth() == 1) { 								
									tt19.setPlaceBarcode13(barcode); 
									tt19.setPlace13Type(1);
								} else { 
									tt19.setPlaceBarcode14(barcode);  
									tt19.setPlace14Type(1);
								}
							}							
							
						} //if there is an item transfered 
																										
					} // is BinSRMTransferPointTT19
					
				} // foreach
					
				// The telegram goes out only when place 11 holds a barcode. Bins resting only on
				// places 12 to 14 send nothing.
				if ((tt19.getPlaceBarcode11() == null) || (tt19.getPlaceBarcode11().equalsIgnoreCase(""))) {
					core.logInfo(this, "nothing arrived on the first place dont send anything");
				}
				else {
					if (controller != null) {
						core.logInfo(this, "send tt19 " + binSystem + ": " + tt19.toString());
						controller.sendTelegram(tt19, this);
					} else {
						core.logError(this, "unable to send telegram, no bin controller found for binSystem " + binSystem + ": " + tt19);
					}
				}
				
			}	// list != null
		}
	} // onOccupancyNotification	
	/**
	 * Decides whether an item may enter this first point from the sizes on the next three points.
	 * Sizes are compared with exact double equality, so only 0.6x0.4 and 0.3x0.4 items can ever
	 * pass.
	 */
	private boolean isReadyForFirstPosition(Entity input, Item item) {
		// checks whether the given item fits onto this first transfer point, based on the
		// sizes of the bins currently located on the following transfer points tps1, tps2 and tps3
		
		// size of the bin at tps0
		double itemTPS0X = 0;
		double itemTPS0Y = 0;
		
		// size of the bins currently located at tps1, tps2 and tps3
		double itemTPS1X = 0;
		double itemTPS1Y = 0;
		double itemTPS2X = 0;
		double itemTPS2Y = 0;
		double itemTPS3X = 0;
		double itemTPS3Y = 0;
		
		double currentItemX = 0; // size of the item to be put
		double currentItemY = 0;
		
		double bigBoxX = 0.6; // this is the definition for the big box
		double bigBoxY = 0.4; // same for big box but this is the y value (size of small side)
		
		double smallBoxX = 0.3; // this is the definition for the small box
		double smallBoxY = 0.4; // same for small box but this is the y value (size of small side)
		
		boolean result = true;
		
		BinSRMTransferPointTT19 tps0 = this;
		
		Item itemTPS0 = tps0.getFirstItem();
    	if (itemTPS0 != null) {
    		itemTPS0X = itemTPS0.getSizex();
    		itemTPS0Y = itemTPS0.getSizey();
    	}
    	
    	// Any nonzero size on the current item counts as occupied. An item sized 0x0 is treated as
    	// free.
    	if ((itemTPS0X != 0) || (itemTPS0Y != 0)) {
    		result = false;
    	} else {
    
    		//first step: extract boxes x and y size
    		BinSRMTransferPointTT19 tps1 = (BinSRMTransferPointTT19)outputs.get(0);
    		BinSRMTransferPointTT19 tps2 = null;
    		BinSRMTransferPointTT19 tps3 = null;
    		
    		// The chain stops at the first output that is not a transfer point. Missing tps2/tps3
    		// keep size 0 and read as empty.
    		if (tps1.outputs != null && tps1.outputs.get(0) instanceof BinSRMTransferPointTT19) {
    			tps2 = (BinSRMTransferPointTT19)tps1.outputs.get(0);
    			if (tps2.outputs != null && tps2.outputs.get(0) instanceof BinSRMTransferPointTT19) {
    				tps3 = (BinSRMTransferPointTT19)tps2.outputs.get(0);
    			}
    		}
    		
    		currentItemX = item.getSizex();
    		currentItemY = item.getSizey();
    		
    		// check only if there is something to check for
    		if (((currentItemX == bigBoxX) && (currentItemY ==  bigBoxY)) ||
   		    	((currentItemX == smallBoxX) && (currentItemY == smallBoxY))) {
    		
	    		Item itemTPS1 = tps1.getFirstItem();
	        	if (itemTPS1 != null) {
	        		itemTPS1X = itemTPS1.getSizex();
	        		itemTPS1Y = itemTPS1.getSizey();
	        	}
	        	if (tps2 != null) {
	        		Item itemTPS2 = tps2.getFirstItem();
	        		if (itemTPS2 != null) {
	        			itemTPS2X = itemTPS2.getSizex();
	        			itemTPS2Y = itemTPS2.getSizey();
	        		}
	        	}	        		        	
	        	if (tps3 != null) {
	        		Item itemTPS3 = tps3.getFirstItem();
	        		if (itemTPS3 != null) {
	        			itemTPS3X = itemTPS3.getSizex();
	        			itemTPS3Y = itemTPS3.getSizey();
	        		}
	        	}
	        	
	        	// now cover all cases:
	        	
	        	boolean case0 = 
	        			((itemTPS3X == 0) && (itemTPS3Y == 0)) &&
	        			((itemTPS2X == 0) && (itemTPS2Y == 0)) &&
	        			((itemTPS1X == 0) && (itemTPS1Y == 0)); 
	        	
	        	boolean case1 = 
	        			((itemTPS3X == bigBoxX) && (itemTPS3Y == bigBoxY)) &&
	        			((itemTPS2X == 0) && (itemTPS2Y == 0)) &&
	        			((itemTPS1X == 0) && (itemTPS1Y == 0));
	        	
	        	boolean case2 =
	        			((itemTPS3X == bigBoxX) && (itemTPS3Y == bigBoxY)) &&
	        			((itemTPS2X == smallBoxX) && (itemTPS2Y == smallBoxY)) &&
	        			((itemTPS1X == 0) && (itemTPS1Y == 0));
	        	
	        	boolean case3 = 
	        			((itemTPS3X == smallBoxX) && (itemTPS3Y == smallBoxY)) &&
	        			((itemTPS2X == 0) && (itemTPS2Y == 0)) &&
	        			((itemTPS1X == 0) && (itemTPS1Y == 0));
	        	
	        	boolean case4 =
	        			((itemTPS3X == smallBoxX) && (itemTPS3Y == smallBoxY)) &&
	        			((itemTPS2X == smallBoxX) && (itemTPS2Y == smallBoxY)) &&
	        			((itemTPS1X == 0) && (itemTPS1Y == 0));
	        	
	        	boolean case5 = 
	        			((itemTPS3X == smallBoxX) && (itemTPS3Y == smallBoxY)) &&
	        			((itemTPS2X == smallBoxX) && (itemTPS2Y == smallBoxY)) &&
	        			((itemTPS1X == smallBoxX) && (itemTPS1Y == smallBoxY));

	        	        	
	        	// A big box is accepted in cases 0, 1, 3 and 4. For example, with a big box on
	        	// tps3 and a small one on tps2 (case2), a big box is refused but a small box
	        	// passes.
	        	if ((currentItemX == bigBoxX) && (currentItemY == bigBoxY)) {
	        		
	    			if (case0 || case1 || case3 || case4) {
	    				result = true;
	    			} else {
	    				result = false;
	    			}
	    		} // check if big
	        	else
	        		if ((currentItemX == smallBoxX) && (currentItemY == smallBoxY)) {
	    			
	    			if ( case0 || case1 || case2 || case3 || case4 || case5 ) {
	    				result = true;
	    			} else {
	    				result = false;
	    			}
	    		}
	        	
	        	
    		} else {
    			result = false;
    		}
    		
    	} // if tps0 is free
    	
    	return result;
	}
	
	protected boolean isFirstTransferPoint() {
		// check if we have a bin scanner as input
		// if it is the case, we are the first transfer point after the scanner
		for (Entity input : inputs) {
			if (input instanceof BinScanner) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isRelevantRackLocation() {
		return true;
	}

	/**
	 * check if this entity is ready to accept the given item.
	 * @return true, if this entity is ready for put, false otherwise
	 */
	@Override
	public boolean readyForInput(final Entity input, final Item item) {
		if (isFirstTransferPoint() && input instanceof BinScanner) {
			// no special handling for the first position
		}
		return super.readyForInput(input, item);
	}

	/**
	 * A pair needs a rack-location neighbour in the given direction that holds a bin and is not in
	 * transfer. A direction with no conveyor gives false.
	 */
	public boolean isPair(final int currentDirection) {
		BinConveyor currentConveyor = directions.get(currentDirection);
		return (currentConveyor != null) && (currentConveyor instanceof IRackLocation2) && currentConveyor.hasItem() && !currentConveyor.inTransfer(); 
	}
	
	@Override
	public boolean readyForGet() {
		// we are ready to get from that transfer points if no error present and has item and not already in output
		return hasItem() && !inTransfer() && !isError();
	}

	@Override
	public boolean readyForPut() {
		// we can put only if not in error and nothing is set
		return !hasItem() && !inTransfer() && !isError();
	}

	/**
	 * Only the first item is compared; any further items are not searched.
	 */
	@Override
	public boolean hasItem(final String itemId) {
		Bin bin = (Bin)getFirstItem();
		if ((bin != null) && bin.is(itemId)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasItem(final int type) {
		Bin bin = (Bin)getFirstItem();
		if ((bin != null) && (bin.getType() == type)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onDraw (final Graphics g, final Viewport viewport) {
		drawPolygon(g, viewport);		
		// draw insides too
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;

		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		
		
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// draw item id and internal direction
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0]+4, ypointsi[0]+14);
			g.drawString(getAliasId(), xpointsi[0]+4, ypointsi[0]+28);
			String loc = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
			g.drawString(loc, xpointsi[0]+4, ypointsi[0]+42);
			g.drawString(getFormattedDirection(), xpointsi[3]+4, ypointsi[3]-5);
		}		
	}
	
	@Override
	public void onValidate(final List<ValidationMessage> results) {
		super.onValidate(results);
		// A nopair direction and a default output port together only raise a MEDIUM warning; both
		// stay configured.
		if (getNopairDirection() != -1 && defaultOutputPort != -1) {
			results.add(new ValidationMessage(this, "nopairDirection", "entity declares a nopair direction, but also declares a default output port", ValidationMessage.Severity.MEDIUM));
		}
	}

	@Override
	public boolean containsRackLocation(final String space, final int _aisle, final int _x, final int _y, final int _side, final int _depth) {
		if ((aisle == _aisle) && (x == _x) && (y == _y) && (side == _side) && (depth == _depth)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x,
			int _y, int _side, int _depth, AbstractErrorCode errorCode) {
		// Checks run aisle, x, y, side, depth, and only the first mismatch is reported. For
		// example, a wrong aisle and a wrong depth together set -14.
		if (aisle == _aisle) {
			if (x == _x) {
				if (y == _y) {
					if (side == _side) {
						if (depth == _depth) {
							return true;
						} else {
							errorCode.setErrorCode(AbstractErrorCode.WRONG_DEPTH); // depth mismatch
						}
					} else {
						errorCode.setErrorCode(AbstractErrorCode.WRONG_SIDE); // side mismatch
					}
				} else {
					errorCode.setErrorCode(AbstractErrorCode.WRONG_Y); // level mismatch
				}
			} else {
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X); // column mismatch
			}
		} else {
			errorCode.setErrorCode(AbstractErrorCode.WRONG_AISLE); // aisle mismatch
		}
		
		return false;
	}

	@Override
	public String getFormattedFunctionPoint() {
		// scannerNumber is appended as plain decimal digits. A formatted point 0042 with scanner 2
		// gives 00422.
		return formatter.format(functionPointNumber) + scannerNumber;
	}	
	
	@Override
	public Set<String> getDefaultRackLocations(final String space) {
		Set<String> result = new HashSet<>();
		// Key format aisle/x/y/side/depth, for example 3/1/5/0/2, the same text drawn in onDraw.
		result.add(aisle + "/" + x + "/" + y + "/" + side + "/" + depth);
		return result;
	}

	@Override
	public Item getItemAtRackLocation(final String space, final int _aisle, final int _x, final int _y, final int _side, final int _depth) {
		// The coordinates are ignored because this entity holds exactly one rack location.
		return getFirstItem();
	}

	@Override
	public double getRackLocationPosx(final String space, final int _aisle, final int _x, final int _y, final int _side, final int _depth) {
		return posx;
	}

	@Override
	public double getRackLocationPosy(final String space, final int _aisle, final int _x, final int _y, final int _side, final int _depth) {
		return posy;
	}

	@Override
	public double getRackLocationPosz(final String space, final int _aisle, final int _x, final int _y, final int _side, final int _depth) {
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

	public void setSide(final int side) {
		this.side = side;
	}

	@Override
	public int getX() {
		return x;
	}

	public void setX(final int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	public void setY(final int y) {
		this.y = y;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	public void setDepth(final int depth) {
		this.depth = depth;
	}
	
	@Override
	public int getAisle() {
		return aisle;
	}

	public void setAisle(final int aisle) {
		this.aisle = aisle;
	}

	public int getScannerNumber() {
		return scannerNumber;
	}

	public void setScannerNumber(final int scannerNumber) {
		this.scannerNumber = scannerNumber;
	}

	public int getNopairDirection() {
		return nopairDirection;
	}

	public void setNopairDirection(final int nopairDirection) {
		this.nopairDirection = nopairDirection;
	}
}
