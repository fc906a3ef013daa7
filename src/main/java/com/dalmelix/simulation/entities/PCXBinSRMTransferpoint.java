package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PCXAccumulationTimeoutEvent;
import com.dalmelix.simulation.events.PCXStockInQueryEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryBox;
import com.dalmelix.simulation.telegrams.pcx.content.QueryFlags;
import com.dalmelix.simulation.telegrams.pcx.content.QueryGhost;
import com.dalmelix.simulation.telegrams.pcx.content.QueryState;
import com.dalmelix.simulation.telegrams.pcx.content.QueryStockIn;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transfer point of a storage and retrieval machine (SRM) for bins, located by
 * aisle, x, y, side and depth.
 * <p>
 * Bins on the transfer points of one transfer group are accumulated and, when the
 * group is complete or partial complete, reported with a stock-in query telegram.
 */
public class PCXBinSRMTransferpoint extends PCXBinConveyor implements IRackLocation, ISRMDiscreteTransferPoint {
	private static final long serialVersionUID = 1L;
	
	protected int aisle;
	protected int x;
	protected int y;
	protected int side;
	protected int depth;
	protected boolean stockInQuery;
	protected int accumulationTimeout;
	protected int accumulationPort1;
	protected int accumulationPort2;
	protected int accumulationPort3;
	protected int accumulationPort4;
	protected int moveupPort;

	/**
	 * Set of connected bin transfer entities in same logical transfer group
	 */
	protected transient Set<PCXBinSRMTransferpoint> transferGroup;

	/**
	 * standard constructor
	 */
	public PCXBinSRMTransferpoint() {
		super();
		defaultOutputPort = -1;
		aisle = 0;
		x = 0;
		y = 0;
		side = 0;
		depth = 0;
		stockInQuery = false;
		accumulationTimeout = 0;
		accumulationPort1 = 0;
		accumulationPort2 = 0;
		accumulationPort3 = 0;
		accumulationPort4 = 0;
		moveupPort = 0;
	}

// public methods

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Location fields and the timeout are given a minimum of 0. The port properties have none,
		// so -1 can be entered, which isItemGroupPartialComplete depends on.
		setIntegerProperty("aisle", aisle, 0, "Transfer Point");
		setIntegerProperty("x", x, 0, "Transfer Point");
		setIntegerProperty("y", y, 0, "Transfer Point");
		setIntegerProperty("side", side, 0, "Transfer Point");
		setIntegerProperty("depth", depth, 0, "Transfer Point");
		setBooleanProperty("stockInQuery", stockInQuery, "Transfer Point");
		setIntegerProperty("accumulationPort1", accumulationPort1, "Transfer Point");
		setIntegerProperty("accumulationPort2", accumulationPort2, "Transfer Point");
		setIntegerProperty("accumulationPort3", accumulationPort3, "Transfer Point");
		setIntegerProperty("accumulationPort4", accumulationPort4, "Transfer Point");
		setIntegerProperty("accumulationTimeout", accumulationTimeout, 0, "Transfer Point");
		setIntegerProperty("moveupPort", moveupPort, "Transfer Point");
	}
	
	@Override
	public void onPropertiesChanged() {
		aisle = getIntegerProperty("aisle");
		x = getIntegerProperty("x");
		y = getIntegerProperty("y");
		side = getIntegerProperty("side");
		depth = getIntegerProperty("depth");
		stockInQuery = getBooleanProperty("stockInQuery");
		accumulationTimeout = getIntegerProperty("accumulationTimeout");
		accumulationPort1 = getIntegerProperty("accumulationPort1");
		accumulationPort2 = getIntegerProperty("accumulationPort2");
		accumulationPort3 = getIntegerProperty("accumulationPort3");
		accumulationPort4 = getIntegerProperty("accumulationPort4");
		moveupPort = getIntegerProperty("moveupPort");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			return (PCXBinSRMTransferpoint)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		} 
	}

	@Override
	public void onReset() {
		super.onReset();
		// The group is rebuilt from the connected nodes on every reset, keeping only transfer
		// points. The field is transient, so it stays null until onReset runs, and every group
		// method iterates it.
		transferGroup = new HashSet<PCXBinSRMTransferpoint>();
		for (PCXBinConveyor conveyor : getNodes().values()) {
			if (conveyor instanceof PCXBinSRMTransferpoint)
				transferGroup.add((PCXBinSRMTransferpoint)conveyor);
		}
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		Bin bin = (Bin)item;
		bin.setIntegerTag("aisle", aisle);
		bin.setIntegerTag("x", x);
		bin.setIntegerTag("y", y);
		bin.setIntegerTag("side", side);
		bin.setIntegerTag("depth", depth);
		// A null input puts the station into error, which marks every item in the group as ghost.
		if (input == null)
			handleStationError(true);
		// An unreadable bin releases the group at once instead of waiting for the accumulation
		// timeout.
		if (bin.getBooleanTag("noread"))
			releaseItemGroup();
		// The check runs after super.onInput, so a group size of 1 means this bin is the first of
		// a new accumulation cycle. Both timers start only for that first bin and only while the
		// group is neither released nor ready.
		if (isStockInQuery() && !isItemGroupReleased() && !isItemGroupReady() && getItemGroupSize() == 1) {
			 // start accumulation timeout for the first arrived bin
			if (getAccumulationTimeout() > 0) {
				core.logInfo(this, "start accumulation timeout for bin " + bin.toString());
				PCXAccumulationTimeoutEvent event = new PCXAccumulationTimeoutEvent();
				// The timeout is added to the current simulation time.
				event.setTime(core.now() + getAccumulationTimeout());
				event.setTransferpoint(this);
				event.setBin(bin);
				core.addEvent(event);
			}
			// start query timeout for the first arrived bin
			if (getQueryTimeout() > 0) {
				core.logInfo(this, "start stock-in query timeout for bin " + bin.toString());
				PCXStockInQueryEvent event = new PCXStockInQueryEvent();
				event.setTime(core.now() + getQueryTimeout());
				event.setTransferpoint(this);
				event.setBin(bin);
				core.addEvent(event);
			}
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		if (output == null)
			handleStationError(true);
		// Moveup and ready tags stay on a bin while it moves between points of the same group and
		// are cleared only when it leaves the group.
		if (!transferGroup.contains(output)) {
			item.delTag("moveup");
			item.delTag("ready");
		}
		// Once the last bin has left and nothing is moving, every node is triggered so that inputs
		// blocked in readyForInput can start the next cycle.
		if (isItemGroupEmpty() && !isTransferGroupInTransfer()) {
			// group is empty and nothing in transfer, so trigger all nodes
			for (PCXBinConveyor conveyor : nodes.values())
				conveyor.triggerEntity();
		}
	}
	
	@Override
	public void onTrigger(Entity from) {
		// Tags are set before super.onTrigger, so the following move already sees moveup and
		// nextOutputPort picks the move-up port. The order release, ready, query matters:
		// handleStockInQuery reports READY only if makeItemGroupReady has already run.
		if (isStockInQuery() && !isItemGroupReady() && !isItemGroupEmpty() && !isTransferGroupInTransfer()) {
			if (isItemGroupComplete()) {
				core.logInfo(this, "item group complete and ready for stock-in");
				releaseItemGroup();
				makeItemGroupReady();
				handleStockInQuery();
			} else if (isItemGroupReleased() && isItemGroupPartialComplete()) {
				core.logInfo(this, "item group partial complete and ready for stock-in");
				releaseItemGroup();
				makeItemGroupReady();
				handleStockInQuery();
			}
		}
		super.onTrigger(from);
	}
	
	/**
	 * Accumulation timer is over, release all items
	 * @param bin One bin for identification on waiting periods
	 */
	public void onAccumulationTimeout(Bin bin) {
		// The bin identifies the cycle; if it is no longer in the group, the timeout belongs to an
		// earlier cycle and is ignored.
		if (existInItemGroup(bin) && !isItemGroupReady() && !isItemGroupReleased()) {
			core.logInfo(this, "accumulation timeout over, release item group and move-up");
			releaseItemGroup();
		}
	}
	
	/**
	 * Stock-in query timer is over, only a new query telegram is send, no other logic
	 * @param bin One bin for identification on waiting periods
	 */
	public void onStockInQuery(Bin bin) {
		// The event re-arms itself with the same bin, so a query telegram is sent every query
		// timeout until that bin leaves the group.
		if (existInItemGroup(bin)) {
			handleStockInQuery();
			if (getQueryTimeout() > 0) {
				PCXStockInQueryEvent event = new PCXStockInQueryEvent();
				event.setTransferpoint(this);
				event.setBin(bin);
				event.setTime(core.now() + getQueryTimeout());
				core.addEvent(event);
			}
		}
	}

	/**
	 * Check if the bin is part of the item group
	 * @param item The item for check
	 * @return If the item is part of the group
	 */
	public boolean existInItemGroup(Item item) {
		if (item != null)
			for (PCXBinSRMTransferpoint point : transferGroup)
				if (point.getFirstItem() == item)
					return true;
		return false;
	}

	/**
	 * Set the move-up tag on all items in group and on the items of the current inputs,
	 * and trigger the occupied transfer points of the group
	 */
	public void releaseItemGroup() {
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null) {
				item.setBooleanTag("moveup", true);
				point.triggerEntity();
			}
		}
		// Bins still on their way in are tagged as well, so they follow the move-up port instead
		// of an accumulation port.
		for (Entity point : getCurrentInputs()) {
			Item item = point.getFirstItem();
			if (item != null)
				item.setBooleanTag("moveup", true);
		}
	}
	
	/**
	 * Check if the item group has been released
	 * @return At least one item in group has the move-up flag
	 */
	public boolean isItemGroupReleased() {
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null && item.getBooleanTag("moveup"))
				return true;
		}
		return false;
	}
	
	/**
	 * Check if any transfer point of the transfer group is still in transfer
     * @return If any item in a transfer group on the entity is still in transfer
	 */
	public boolean isTransferGroupInTransfer() {
		for (PCXBinSRMTransferpoint point : transferGroup)
			if (point.inTransfer())
				return true;
		return false;
	}
	
	/**
	 * Check if no transfer point of the group holds an item.
	 * @return No item found in transfer position or transfer group empty
	 */
	public boolean isItemGroupEmpty() {
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null) return false;
		}
		return true;
	}
	
	/**
	 * Set a flag to indicate which items had been completely accumulated and may release.
	 */
	public void makeItemGroupReady() {
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null) item.setBooleanTag("ready", true);
		}
	}

    /**
     * Check if one item is ready, that means that all items are checked ready for now
     * @return At least one item is ready
     */
	public boolean isItemGroupReady() {
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null && item.getBooleanTag("ready")) return true;
		}
		return false;
	}
	
	/**
	 * Check if all nodes are filled and not moving
     * @return If all nodes accumulated in transfer group
	 */
	public boolean isItemGroupComplete() {
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item == null) return false;
			if (point.inTransfer()) return false;
		}
		return true;
	}
	
	/**
	 * Check if group is partial complete for this transporter
	 * @return Partial complete
	 */
	public boolean isItemGroupPartialComplete() {
		// Only points with move-up port -1 are counted. Example: two such points, and two items
		// both on them, gives occupied 2, empty 0, so true. One item on such a point and one
		// elsewhere gives count 2, occupied 1, empty 1, so false.
		int count = getItemGroupSize();
		int occupied = 0, empty = 0;
		for (PCXBinSRMTransferpoint point : transferGroup) {
			// Any movement in the group means it is not settled yet.
			if (point.inTransfer()) return false;
			if (point.getMoveupPort() == -1) {
				if (point.hasItem()) occupied++; else empty++;
			}
		}
		// True if every -1 point is occupied, or if every item of the group sits on a -1 point.
		// With no -1 point at all, empty is 0 and the result is true.
		return empty == 0 || occupied >= count;
	}

	/**
	 * Create a stock-in query telegram and send the message
	 */
	public void handleStockInQuery() {
		if (!isItemGroupEmpty() && !isTransferGroupInTransfer()) {
			QueryStockIn stockIn = new QueryStockIn();
			stockIn.setFrom(getStationName());
			for (PCXBinSRMTransferpoint point : transferGroup) {
				Item item = point.getFirstItem();
				if (item != null) {
					QueryBox queryBox = new QueryBox();
					queryBox.setAt(point.getNodeName());
					// A no-read or ghost bin is reported with number "0" and a ghost flag instead
					// of its id.
					if (item.getBooleanTag("noread") || item.getBooleanTag("ghost")) {
						QueryFlags flags = new QueryFlags();
						flags.setGhost(new QueryGhost());
						queryBox.setNumber("0");
						queryBox.setFlags(flags);
					} else
						queryBox.setNumber(item.getId().trim());
					stockIn.getBoxes().add(queryBox);
				}
			}
			// Status priority is ERROR, then READY, then WAITING.
			if (isError())
				stockIn.setStatus(QueryState.ERROR);
			else
			if (isItemGroupReady())
				stockIn.setStatus(QueryState.READY);
			else
				stockIn.setStatus(QueryState.WAITING);
			Query query = new Query();
			query.setStockIn(stockIn);
			PCXTelegram telegram = new PCXTelegram();
			telegram.setConnectionId(pcxId);
			telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
			telegram.setPayload(query);
			sendTelegram(telegram);
		}
	}

	/**
	 * Return the move-up port for released items, otherwise the accumulation port for the
	 * current item group size. Without item or for other group sizes the normal algorithm is used.
	 * @return output port for bins
	 */
	@Override
	public int nextOutputPort(Item item) {
		if (item != null) {
			// moveup has the highest priority
			if (item.getBooleanTag("moveup")) return moveupPort;
			// from here is the quadruple based accumulation section
			int size = getItemGroupSize();
			// The accumulation port depends on how many points of the group currently hold a bin,
			// from 1 to 4. Other sizes, and a null item, fall through to the inherited port
			// choice.
			if (size == 1) return accumulationPort1;
			if (size == 2) return accumulationPort2;
			if (size == 3) return accumulationPort3;
			if (size == 4) return accumulationPort4;
		}
		return super.nextOutputPort(item);
	}
	
	/**
	 * Returns the item group size based on all items, does not matter if
	 * items are waiting, moving or moved.
	 * @return Number of transfer points in group holding an item
	 */
	public int getItemGroupSize() {
		int result = 0;
		for (PCXBinSRMTransferpoint point : transferGroup)
			if (point.hasItem()) result++;
		return result;
	}
	
	/**
	 * Return the earliest last input time of the items in group
	 * @return The earliest input time, or Long.MAX_VALUE if the group has no items
	 */
	public long getBulkInputTime() {
		// This returns Long.MAX_VALUE when no point of the group holds an item.
		long time = Long.MAX_VALUE;
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null)
				time = Math.min(item.getLastInputTime(), time);
		}
		return time;
	}
	
	@Override
	public void handleStationError(boolean _error) {
		// Ghost is set or cleared on all items of the group, not only on this point, so the next
		// query reports them consistently.
		for (PCXBinSRMTransferpoint point : transferGroup) {
			Item item = point.getFirstItem();
			if (item != null)
				item.setBooleanTag("ghost", _error);
		}
		super.handleStationError(_error);
	}
	
	/**
	 * Inputs from outside the transfer group are blocked while the item group is released or ready.
	 * @param from Incoming transfer point.
	 * @param item Incoming item.
	 * @return True if next put is possible, false otherwise.
	 */
	@Override
	public boolean readyForInput(Entity from, Item item) {
		// Moves inside the group are never blocked here. Bins from outside may enter only while
		// the group is empty or still accumulating, so a released or ready group cannot grow.
		if (from instanceof PCXBinSRMTransferpoint)
			return super.readyForInput(from, item);
		if (isItemGroupEmpty()) 
			return super.readyForInput(from, item);
		if (isItemGroupReleased()) return false;
		if (isItemGroupReady()) return false;
		return super.readyForInput(from, item);
	}
	
	/**
	 * Entity is ready for the next take.
	 * @return True if entity is ready.
	 */
	@Override
	public boolean readyForGet() {
		// A bin can be taken only when it rests here and the station is not in error.
		return hasItem() && !inTransfer() && !isError();
	}

	/**
	 * Entity is ready for the next put.
	 * @return True if entity is ready.
	 */
	@Override
	public boolean readyForPut() {
		return !hasItem() && !inTransfer() && !isError();
	}

	@Override
	public boolean hasItem(String itemId) {
		// This assumes every item is a Bin; the cast throws ClassCastException for any other item.
		Bin bin = (Bin)getFirstItem();
		if (bin != null && bin.is(itemId))
			return true;
		return false;
	}
	
	@Override
	public boolean hasItem(int type) {
		Bin bin = (Bin)getFirstItem();
		if (bin != null && bin.getType() == type)
			return true;
		return false;
	}
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		// Every other transfer point that is also a rack location is compared. A clash is reported
		// once per other entity, and the other entity reports it as well.
		Set<String> defaultLocations = getDefaultRackLocations("default");
		for (Entity entity : core.getEntities()) {
			if (entity != this && entity instanceof ISRMTransferPoint && entity instanceof IRackLocation) {
				IRackLocation other = (IRackLocation) entity;
				Set<String> otherLocations = other.getDefaultRackLocations("default");
				for (String loc : otherLocations)
					if (defaultLocations.contains(loc))
						results.add(new ValidationMessage(this, "locations", "default rack location " + loc + " is not unique (also defined in " + entity + ")"));
			}
		}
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
		// draw inner frame
		xpointsi[0] = xpointsi[0] + 2;
		ypointsi[0] = ypointsi[0] + 2;
		xpointsi[1] = xpointsi[1] - 2;
		ypointsi[1] = ypointsi[1] + 2;
		xpointsi[2] = xpointsi[2] - 2;
		ypointsi[2] = ypointsi[2] - 2;
		xpointsi[3] = xpointsi[3] + 2;
		ypointsi[3] = ypointsi[3] - 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		if (viewport.showDetails(core)) {
			drawRotatedString(g, getId(), 0, 4, 14);
			drawRotatedString(g, getAliasId(), 0, 4, 28);
			String loc = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
			drawRotatedString(g, loc, 0, 4, 42);
			drawRotatedString(g, getNodeName(), 3, 4, -5);
		}
	}
	
// implements IRackLocation
	
	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		if (aisle == _aisle && x == _x && y == _y && side == _side && depth == _depth)
			return true;
		return false;
	}

	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<String>();
		// Each point has exactly one location, in the form aisle/x/y/side/depth, for example
		// "1/5/3/2/1".
		result.add(aisle + "/" + x + "/" + y + "/" + side + "/" + depth);
		return result;
	}
	
	@Override
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// The arguments are ignored because the point has only one location.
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

// implements ISRMDiscreteTransferPoint
	
	@Override
	public boolean isStateless() {
		return false;
	}
	
	@Override
	public int getAisle() {
		return aisle;
	}
	
	public void setAisle(int aisle) {
		this.aisle = aisle;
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
	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isStockInQuery() {
		return stockInQuery;
	}
	
	public void setStockInQuery(boolean stockInQuery) {
		this.stockInQuery = stockInQuery;
	}
	
	public int getAccumulationTimeout() {
		return accumulationTimeout;
	}
	
	public void setAccumulationTimeout(int accumulationTimeout) {
		this.accumulationTimeout = accumulationTimeout;
	}
	
	public int getMoveupPort() {
		return moveupPort;
	}
	
	public void setMoveupPort(int moveupPort) {
		this.moveupPort = moveupPort;
	}
	
	public int getAccumulationPort1() {
		return accumulationPort1;
	}

	public void setAccumulationPort1(int accumulationPort1) {
		this.accumulationPort1 = accumulationPort1;
	}

	public int getAccumulationPort2() {
		return accumulationPort2;
	}

	public void setAccumulationPort2(int accumulationPort2) {
		this.accumulationPort2 = accumulationPort2;
	}

	public int getAccumulationPort3() {
		return accumulationPort3;
	}

	public void setAccumulationPort3(int accumulationPort3) {
		this.accumulationPort3 = accumulationPort3;
	}

	public int getAccumulationPort4() {
		return accumulationPort4;
	}
	
	public void setAccumulationPort4(int accumulationPort4) {
		this.accumulationPort4 = accumulationPort4;
	}
	
	public Set<PCXBinSRMTransferpoint> getTransferGroup() {
		return transferGroup;
	}

	public void setTransferGroup(Set<PCXBinSRMTransferpoint> transferGroup) {
		this.transferGroup = transferGroup;
	}

}
