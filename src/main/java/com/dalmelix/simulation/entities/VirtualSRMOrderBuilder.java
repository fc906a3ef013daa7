package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.utils.LastInputTimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

public class VirtualSRMOrderBuilder {

	protected Core core;

	public VirtualSRMOrderBuilder(Core core) {
		super();
		this.core = core;
	}

	/**
	 * Builds the window, turns it into get and put orders and searches for the best sequence; the
	 * items list is reordered as a side effect.
	 */
	public final List<VirtualSRMOrder> getOptimzedOrders(List<Item> items, int optimizationHorizon, int optimizationCount, int srmPosX, int srmPosY,
			int forksX, int forksY, int forksZ, int maxx, int maxy, int minx, int miny) {
		// compute window
		List<Item> window = computeWindow(items, optimizationHorizon);

		// compute elementary orders -> each order is either a "take" order or a
		// "put" order
		List<VirtualSRMOrder> orders = computeOrders(window, srmPosX, srmPosY);

		// optimize order sequence
		return optimizeOrders(orders, optimizationCount, forksX, forksY, forksZ, maxx, maxy, minx, miny);
	}

	/**
	 * Sorts the items by last input time and returns at most
	 * optimizationHorizon of them
	 */
	public List<Item> computeWindow(List<Item> items, int optimizationHorizon) {
		List<Item> list = new ArrayList<Item>();
		if (items != null) {
			// The caller's list is sorted in place. A horizon of zero or less gives an empty
			// window.
			Collections.sort(items, LastInputTimeComparator.items());
			for (int i = 0; i < optimizationHorizon && i < items.size(); i++) {
				Item item = items.get(i);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * List of Bulk orders, get and put (size = 2*window), preceded by the
	 * start position of the SRM
	 */
	public List<VirtualSRMOrder> computeOrders(List<Item> orders, int srmPosX, int srmPosY) {
		List<VirtualSRMOrder> list = new ArrayList<VirtualSRMOrder>();
		if (orders != null) {
			if (!orders.isEmpty()) {
				// The start node is neither a get nor a put and only anchors the first distance; n
				// items give 2n+1 nodes.
				VirtualSRMOrder firstOrder = new VirtualSRMOrder();
				firstOrder.setX(srmPosX);
				firstOrder.setY(srmPosY);
				firstOrder.setDistance(0);
				list.add(0, firstOrder);
			}
			// Each item gives a get at its source followed by a put at its target.
			for (Item item : orders) {
				VirtualSRMOrder order = new VirtualSRMOrder();
				order.setGetOrder(true);
				order.setItem(item);
				order.setX(item.getIntegerTag("fromX"));
				order.setY(item.getIntegerTag("fromY"));
				order.setZ(item.getIntegerTag("fromZ"));
				order.setSide(item.getIntegerTag("fromSide"));
				list.add(order);
				order = new VirtualSRMOrder();
				order.setPutOrder(true);
				order.setItem(item);
				order.setX(item.getIntegerTag("toX"));
				order.setY(item.getIntegerTag("toY"));
				order.setZ(item.getIntegerTag("toZ"));
				order.setSide(item.getIntegerTag("toSide"));
				list.add(order);
			}
		}
		return list;
	}

	/**
	 * Depth-first search with backtracking over all get and put orders, starting from the SRM
	 * position in nodes[0]. It returns the shortest complete sequence found, else the best partial
	 * one, without the start node. The search stops after optimizationCount loop iterations,
	 * counting backtracking steps too.
	 */
	public List<VirtualSRMOrder> optimizeOrders(List<VirtualSRMOrder> nodes, int optimizationCount, int forksX, int forksY, int forksZ, int maxx, int maxy,
			int minx, int miny) {
		List<VirtualSRMOrder> fullSolution = new Stack<VirtualSRMOrder>();
		List<VirtualSRMOrder> partialSolution = new Stack<VirtualSRMOrder>();
		// path algorithm -> start from home
		Stack<VirtualSRMOrder> currentPath = new Stack<VirtualSRMOrder>();
		// children visited for each node
		Map<VirtualSRMOrder, List<VirtualSRMOrder>> childrenVisited = new HashMap<VirtualSRMOrder, List<VirtualSRMOrder>>();
		// forks situation
		Map<VirtualSRMOrder, Item[][][]> forkSituation = new HashMap<VirtualSRMOrder, Item[][][]>();

		Map<VirtualSRMOrder, Boolean> reverseForkx = new HashMap<VirtualSRMOrder, Boolean>();
		Map<VirtualSRMOrder, Boolean> reverseForky = new HashMap<VirtualSRMOrder, Boolean>();

		Map<VirtualSRMOrder, Boolean> wasUsed = new HashMap<VirtualSRMOrder, Boolean>();

		int nodeCount = 0;
		// initialize forks situtation (empty) and children visited(empty)
		for (VirtualSRMOrder node : nodes) {
			forkSituation.put(node, new Item[forksX][forksY][forksZ]);
			childrenVisited.put(node, new ArrayList<VirtualSRMOrder>());
			// default, direction x and y are false
			reverseForkx.put(node, false);
			reverseForky.put(node, false);
			wasUsed.put(node, false);
		}
		// put node 0 in current path
		if (!nodes.isEmpty()) {
			wasUsed.remove(nodes.get(0)); // start node is not a "real" node
			currentPath.push(nodes.get(0));
		}
		// if nodes is empty, do nothing...
		double minimumPathDistance = Double.POSITIVE_INFINITY;

		while (!currentPath.isEmpty()) {
			if (++nodeCount > optimizationCount) {
				core.logInfo(this, "Enough nodes considered, stopping ");
				break;
			}
			VirtualSRMOrder top = currentPath.lastElement();
			Item[][][] situation = forkSituation.get(top);
			// The path holds every node including the start, so all items have been fetched and
			// put.
			if (currentPath.size() == nodes.size()) {
				// full solution -> compute it length
				double distance = pathDistance(currentPath);
				if (distance < minimumPathDistance) {
					minimumPathDistance = distance;
					fullSolution.clear();
					for (VirtualSRMOrder order : currentPath) {
						// Each node's stored distance is overwritten whenever it is offered again
						// from another parent, so the best path is kept as clones to freeze the
						// distances it was measured with.
						fullSolution.add((VirtualSRMOrder) order.clone());
					}
				}
			} else {
				// not all elements in path -> look for partial solution
				if (fullSolution.isEmpty() && isPartialSolution(currentPath, situation) && isPartialSolutionBetter(currentPath, partialSolution)) {
					partialSolution.clear();
					for (VirtualSRMOrder order : currentPath) {
						partialSolution.add((VirtualSRMOrder) order.clone());
					}
				}
			}
			// add child to current path that is not in path yet
			List<VirtualSRMOrder> possibleSteps = getNextPossibleSteps(nodes, currentPath, childrenVisited, top, situation, wasUsed, maxx, maxy, minx,
					miny);
			// The first step in the natural order of VirtualSRMOrder is tried first.
			Collections.sort(possibleSteps);
			VirtualSRMOrder nextStep = null;
			if (!possibleSteps.isEmpty()) {
				nextStep = possibleSteps.get(0);
			}
			if (nextStep != null) {
				// put child to children visited
				childrenVisited.get(top).add(nextStep);
				// add child to current path
				boolean reversex = top.getX() == nextStep.getX() ? reverseForkx.get(top) : top.getX() < nextStep.getX();
				boolean reversey = top.getY() == nextStep.getY() ? reverseForky.get(top) : top.getY() < nextStep.getY();
				reverseForkx.put(nextStep, reversex);
				reverseForky.put(nextStep, reversey);
				// The child gets its own copy of the fork grid so that backtracking leaves the
				// parent's state untouched; only item references are copied, the items themselves
				// are shared.
				Item[][][] newSituation = new Item[forksX][forksY][forksZ];
				// copy situation to child
				for (int forkX = 0; forkX < situation.length; forkX++) {
					for (int forkY = 0; forkY < situation[forkX].length; forkY++) {
						for (int p = 0; p < situation[forkX][forkY].length; p++) {
							newSituation[forkX][forkY][p] = situation[forkX][forkY][p];
						}
					}
				}
				addOrder(newSituation, nextStep, reversex, reversey, maxx, maxy, minx, miny);
				// put child and child situation to maps
				forkSituation.put(nextStep, newSituation);
				currentPath.push(nextStep);
			} else {
				// clear from children visited
				childrenVisited.get(top).clear();
				// update situation
				forkSituation.put(top, new Item[forksX][forksY][forksZ]);
				// remove top from currentPath
				currentPath.pop();
			}
		}
		if (!fullSolution.isEmpty()) {
			// Drops the start node.
			fullSolution.remove(0);// remove first order
			core.logInfo(this, "Solution found: " + fullSolution + " with minimum distance " + minimumPathDistance);
			return fullSolution;
		}
		if (!nodes.isEmpty()) {
			if (!partialSolution.isEmpty()) {
				partialSolution.remove(0);// remove first order
			}
			if (!partialSolution.isEmpty()) {
				core.logInfo(this, "Only partial solution found! " + partialSolution);
			}
			StringBuilder ordersWithProblems = new StringBuilder("Orders ");
			Iterator<Entry<VirtualSRMOrder, Boolean>> it = wasUsed.entrySet().iterator();
			while (it.hasNext()) {
				Entry<VirtualSRMOrder, java.lang.Boolean> e = it.next();
				if (!e.getValue()) {// was not used
					ordersWithProblems.append(e.getKey());
					ordersWithProblems.append(", ");
				}
			}
			ordersWithProblems.append("were never reached");
			core.logInfo(this, ordersWithProblems.toString());
		}
		// May be empty when no prefix ever left the forks empty.
		return partialSolution;
	}

	public List<VirtualSRMOrder> getNextPossibleSteps(List<VirtualSRMOrder> allNodes, List<VirtualSRMOrder> currentPath,
			Map<VirtualSRMOrder, List<VirtualSRMOrder>> childrenVisited, VirtualSRMOrder top, Item[][][] items, Map<VirtualSRMOrder, Boolean> wasUsed,
			int maxx, int maxy, int minx, int miny) {
		List<VirtualSRMOrder> result = new ArrayList<VirtualSRMOrder>();
		// retrieve all eligible children
		List<VirtualSRMOrder> list = getChildren(allNodes, currentPath, childrenVisited, top);
		// Get all remaining orders not yet in path
		List<VirtualSRMOrder> remainingOrders = getAllChildren(allNodes, currentPath);
		for (VirtualSRMOrder order : list) {
			// Check some conditions:
			// Consider get only if :
			// * no bulk order with same Item before
			// * will not block another put order
			// Consider put only if
			// * no bulk put order to the front order before
			if (order.isGetOrder() && srmCanGet(items, order.getItem(), maxx, maxy, minx, miny)) {
				if (!isBulkGetOrderAndDeeper(remainingOrders, order)) {
					if (!willPutOrderBlockAnotherOrder(remainingOrders, order, items)) {
						order.setDistance(distance(top, order));
						// An order is marked used as soon as it is offered as a candidate, even if
						// it never ends up in the returned path; the final report lists only
						// orders never offered.
						wasUsed.put(order, true);
						result.add(order);
					}
				}
			}
			if (order.isPutOrder() && srmCanPut(items, order.getItem())) {
				if (!isBulkPutOrderAndFront(remainingOrders, order)) {
					order.setDistance(distance(top, order));
					wasUsed.put(order, true);
					result.add(order);
				}
			}
		}
		return result;
	}

	/**
	 * Check if put order of getOrder is not front of another put order and will
	 * not be blocked by another put order
	 */
	public boolean willPutOrderBlockAnotherOrder(List<VirtualSRMOrder> remainingOrders, VirtualSRMOrder getOrder, Item[][][] items) {
		// The put of this get is never in the path before it, since a put needs the item on a
		// fork, so putOrder is found here; with it missing, the equals call below would fail.
		VirtualSRMOrder putOrder = retrievePutOrderForGet(remainingOrders, getOrder);
		List<VirtualSRMOrder> bulkGetOrders = retrieveGetBulkOrders(remainingOrders, getOrder);
		for (VirtualSRMOrder otherPutOrder : remainingOrders) {
			if (otherPutOrder.isPutOrder() && !putOrder.equals(otherPutOrder)) {
				if (putOrder.getSide() == otherPutOrder.getSide() && putOrder.getX() == otherPutOrder.getX() && putOrder.getY() == otherPutOrder.getY()
						&& putOrder.getZ() < otherPutOrder.getZ()) {
					// same location order : putOrder behind another put order
					if (!isItemOnSrm(items, otherPutOrder.getItem())) {
						// Returns true when another pending put to the same side, x and y goes
						// deeper than this put, that item is not on the forks yet, and it is not
						// fetched from behind this get at the same location.
						if (bulkGetOrders.isEmpty() || !itemContained(bulkGetOrders, otherPutOrder.getItem())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public boolean itemContained(List<VirtualSRMOrder> bulkGetOrders, Item item) {
		for (VirtualSRMOrder order : bulkGetOrders) {
			// Items are matched by reference, not equals.
			if (order.getItem() == item) {
				return true;
			}
		}
		return false;
	}

	public List<VirtualSRMOrder> retrieveGetBulkOrders(List<VirtualSRMOrder> list, VirtualSRMOrder getOrder) {
		List<VirtualSRMOrder> getBulkOrders = new ArrayList<VirtualSRMOrder>();
		for (VirtualSRMOrder otherOrder : list) {
			if (otherOrder.isGetOrder() && !getOrder.equals(otherOrder)) {
				if (getOrder.getSide() == otherOrder.getSide() && getOrder.getX() == otherOrder.getX() && getOrder.getY() == otherOrder.getY()
						&& getOrder.getZ() < otherOrder.getZ()) {
					// same location order
					getBulkOrders.add(otherOrder);
				}
			}
		}
		return getBulkOrders;
	}

	public VirtualSRMOrder retrievePutOrderForGet(List<VirtualSRMOrder> list, VirtualSRMOrder getOrder) {
		for (VirtualSRMOrder otherOrder : list) {
			if (otherOrder.getItem() == getOrder.getItem()) {
				if (otherOrder.isPutOrder()) {
					return otherOrder;
				}
			}
		}
		return null;
	}

	/**
	 * A put waits while another pending put to the same side, x and y has a larger Z, so deeper
	 * places are filled first. Example: puts to Z 1 and 3; Z 1 waits for Z 3.
	 */
	public boolean isBulkPutOrderAndFront(List<VirtualSRMOrder> remainingOrders, VirtualSRMOrder putOrder) {
		for (VirtualSRMOrder otherOrder : remainingOrders) {
			if (otherOrder.isPutOrder() && !putOrder.equals(otherOrder)) {
				if (putOrder.getSide() == otherOrder.getSide() && putOrder.getX() == otherOrder.getX() && putOrder.getY() == otherOrder.getY()
						&& putOrder.getZ() < otherOrder.getZ()) {
					// same location order : putOrder behind another put order
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A get waits while another pending get at the same side, x and y has a smaller Z. Example:
	 * gets at Z 1 and 2 in one slot; the Z 2 get is refused until Z 1 is in the path.
	 */
	public boolean isBulkGetOrderAndDeeper(List<VirtualSRMOrder> remainingOrders, VirtualSRMOrder order) {
		for (VirtualSRMOrder otherOrder : remainingOrders) {
			if (otherOrder.isGetOrder() && !order.equals(otherOrder)) {
				if (order.getSide() == otherOrder.getSide() && order.getX() == otherOrder.getX() && order.getY() == otherOrder.getY()
						&& order.getZ() > otherOrder.getZ()) {
					// same location order : getOrder behind another get order
					return true;
				}
			}
		}
		return false;
	}

	public List<VirtualSRMOrder> getChildren(List<VirtualSRMOrder> allNodes, List<VirtualSRMOrder> currentPath,
			Map<VirtualSRMOrder, List<VirtualSRMOrder>> childrenVisited, VirtualSRMOrder top) {
		List<VirtualSRMOrder> list = new ArrayList<VirtualSRMOrder>();
		List<VirtualSRMOrder> visited = childrenVisited.get(top);
		for (VirtualSRMOrder node : allNodes) {
			if (!currentPath.contains(node)) {
				// Skips nodes already in the path and children already tried from top.
				if (visited.isEmpty() || !visited.contains(node)) {
					list.add(node);
				}
			}
		}
		return list;
	}

	public List<VirtualSRMOrder> getAllChildren(List<VirtualSRMOrder> allNodes, List<VirtualSRMOrder> currentPath) {
		List<VirtualSRMOrder> list = new ArrayList<VirtualSRMOrder>();
		for (VirtualSRMOrder node : allNodes) {
			if (!currentPath.contains(node)) {
				list.add(node);
			}
		}
		return list;
	}

	public double distance(VirtualSRMOrder top, VirtualSRMOrder order) {
		double xDist = Math.abs(top.getX() - order.getX());
		// Travel is the largest of the x, y and side differences. Example: (0,0,side 1) to
		// (3,5,side 2) gives max(3,5,1)=5.
		double yDist = Math.abs(top.getY() - order.getY());
		double sideDist = Math.abs(top.getSide() - order.getSide());
		double distance = Math.max(xDist, yDist);
		// TODO: comput correctly the z coordinate distance in function to the
		// engine
		return Math.max(distance, sideDist);
	}

	public double pathDistance(Stack<VirtualSRMOrder> pathToMeasure) {
		// Sums distances stored on the nodes; the start node contributes 0.
		double distance = 0;
		for (VirtualSRMOrder elem : pathToMeasure) {
			distance += elem.getDistance();
		}
		return distance;
	}

	public double pathDistance(List<VirtualSRMOrder> pathToMeasure) {
		double distance = 0;
		for (VirtualSRMOrder elem : pathToMeasure) {
			distance += elem.getDistance();
		}
		return distance;
	}

	/**
	 * Path not empty and SRM forks empty
	 */
	public boolean isPartialSolution(Stack<VirtualSRMOrder> currentPath, Item[][][] items) {
		return !currentPath.isEmpty() && isForkSituationEmpty(items);
	}

	/**
	 * Current path is better if it is longer than the partial solution; with
	 * equal size, if its distance is shorter
	 */
	public boolean isPartialSolutionBetter(Stack<VirtualSRMOrder> currentPath, List<VirtualSRMOrder> partialSolution) {
		// An empty partial solution is beaten by any non-empty path.
		if (currentPath.size() > partialSolution.size()) {
			return true;
		}
		if (currentPath.size() < partialSolution.size()) {
			return false;
		}
		// same size
		double distance1 = pathDistance(currentPath);
		double distance2 = pathDistance(partialSolution);
		return distance1 < distance2;
	}

	public Core getCore() {
		return core;
	}

	public void setCore(Core core) {
		this.core = core;
	}

	/**
	 * Check if at least one fork can get the given item
	 */
	public boolean srmCanGet(Item[][][] situation, Item itemToGet, int maxx, int maxy, int minx, int miny) {
		for (int forkx = 0; forkx < situation.length; forkx++) {
			for (int forky = 0; forky < situation[forkx].length; forky++) {
				if (forkCanGet(situation, itemToGet, forkx, forky, maxx, maxy, minx, miny)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if all fork elements are in the same side (from and to) and that
	 * there's no block situation at the rack (from front blocks from behind
	 * when unstacking / end of stack block end of unstack when from from front)
	 */
	public boolean forkCanGet(Item[][][] situation, Item itemToGet, int forkx, int forky, int maxx, int maxy, int minx, int miny) {
		Item[] currentFork = situation[forkx][forky];
		// A full fork cannot take another item.
		if (getFreePlaces(currentFork) == 0) {
			// no free place -> returns false
			return false;
		}
		if (!physicallyPossible(situation, itemToGet, forkx, forky, maxx, maxy, minx, miny)) {
			// Fork cannot handle Item width
			return false;
		}
		// check same side
		int fromSide = itemToGet.getIntegerTag("fromSide");
		int toSide = itemToGet.getIntegerTag("toSide");
		// For a change of side, every item already on the fork must go to the same target side.
		if (fromSide != toSide) {
			for (int p = 0; p < currentFork.length; p++) {
				// if at least an element at the fork has different side -> not
				// possible
				if (currentFork[p] != null) {
					if (toSide != currentFork[p].getIntegerTag("toSide")) {
						return false;
					}
				}
			}
		}
		// same rack location -> from and to are the same for some
		for (int p = 0; p < currentFork.length; p++) {
			if (samePutRackLocation(itemToGet, currentFork[p])) {
				// retrieve from and to level
				int itemToGetFromZ = itemToGet.getIntegerTag("fromZ");
				int itemToGetToZ = itemToGet.getIntegerTag("toZ");
				int itemOnFrkFromZ = currentFork[p].getIntegerTag("fromZ");
				int itemOnForkToZ = currentFork[p].getIntegerTag("toZ");
				// consider different side
				if (fromSide != toSide) {
					// Different side
					// dont block items to put behind itself
					// dont block items to put in front of itself
					if (itemToGetFromZ > itemOnFrkFromZ) {
						// Fetched from behind the item on the fork and going behind it too: this
						// can cause a block.
						if (itemToGetToZ > itemOnForkToZ) {
							// itemToGet to the same side, and behind itemOnFork
							// : can cause
							// a block
							return false;
						}
					}
				}
				// consider same side
				if (fromSide == toSide) {
					// same side
					if (itemToGetFromZ > itemOnFrkFromZ) {
						// item to get behind item on fork
						if (itemToGetToZ < itemOnForkToZ) {
							// consider same side
							// item to get behind item on fork has to be taken
							// before this
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Check if itemToGet side from and side to match lower left rack position,
	 * upper left rack position lower right rack position and upper right rack
	 * position respectively of the given fork position
	 */
	public boolean physicallyPossible(Item[][][] situation, Item itemToGet, int forkx, int forky, int maxx, int maxy, int minx, int miny) {
		// Item delta x
		int maxItemx = Math.max(itemToGet.getIntegerTag("fromX"), itemToGet.getIntegerTag("toX"));
		int maxItemy = Math.max(itemToGet.getIntegerTag("fromY"), itemToGet.getIntegerTag("toY"));
		int minItemx, minItemy;
		// With the target at the rack minimum, only the source position sets the lower bound.
		if (itemToGet.getIntegerTag("toX") == minx && itemToGet.getIntegerTag("toY") == miny) {
			minItemx = itemToGet.getIntegerTag("fromX");
			minItemy = itemToGet.getIntegerTag("fromY");
		} else {
			minItemx = Math.min(itemToGet.getIntegerTag("fromX"), itemToGet.getIntegerTag("toX"));
			minItemy = Math.min(itemToGet.getIntegerTag("fromY"), itemToGet.getIntegerTag("toY"));
		}

		// the other forks must still fit inside the rack bounds in x and y
		if (minItemx - minx >= forkx && maxx - maxItemx >= situation.length - 1 - forkx) {
			if (minItemy - miny >= forky && maxy - maxItemy >= situation[forkx].length - 1 - forky) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if two items are in the same rack position; the to position of both
	 * items is the same, BUT NOT THE FROM!
	 */
	public boolean samePutRackLocation(Item itemToGet, Item item) {
		if (itemToGet == null || item == null) {
			return false;
		}
		// Only target x and y are compared; side and Z are not.
		return itemToGet.getIntegerTag("toX") == item.getIntegerTag("toX") && itemToGet.getIntegerTag("toY") == item.getIntegerTag("toY");
	}

	/**
	 * Check if SRM can put the item (get the same item before)
	 */
	public boolean srmCanPut(Item[][][] situation, Item itemToCheck) {
		if (itemToCheck != null) {
			for (int forkX = 0; forkX < situation.length; forkX++) {
				for (int forkY = 0; forkY < situation[forkX].length; forkY++) {
					Item[] currentFork = situation[forkX][forkY];
					if (isItemOnFork(itemToCheck, currentFork)) {
						// An item sits on only one fork, so the answer of the first fork holding
						// it is final.
						return forkCanPut(itemToCheck, currentFork);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check if fork can put the item; means item to check is the first item
	 * to unstack on the fork for its put side
	 */
	public boolean forkCanPut(Item itemToCheck, Item[] currentFork) {
		if (!isItemOnFork(itemToCheck, currentFork)) {
			return false;
		}
		Integer toSide = itemToCheck.getIntegerTag("toSide");
		// Side 1 puts from index 0, side 2 from the highest occupied index; any other side value
		// can never be put.
		if (toSide == 1) {
			// same position on 1st fork index
			if (currentFork[0].equals(itemToCheck)) {
				return true;
			}
		} else if (toSide == 2) {
			// must be the last occupied place at fork
			for (int p = currentFork.length - 1; p >= 0; p--) {
				if (currentFork[p] != null && !currentFork[p].equals(itemToCheck)) {
					// another item is behind itemToCheck in the fork
					// cannot be placed by srm
					return false;
				}
				if (currentFork[p] != null && currentFork[p].equals(itemToCheck)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Srm picks the item from the rack onto the first fork that can get it
	 */
	public void getItemToSrm(Item[][][] situation, Item itemToAdd, boolean reversex, boolean reversey, int maxx, int maxy, int minx, int miny) {
		if (itemToAdd != null) {
			// Callers check srmCanGet on the same state first, so some fork is always found;
			// otherwise the item would silently stay off the forks.
			int startx = reversex ? situation.length - 1 : 0;
			int stopx = reversex ? -1 : situation.length;
			int incrementx = reversex ? -1 : 1;
			for (int forkx = startx; forkx != stopx; forkx += incrementx) {
				int starty = reversey ? situation[forkx].length - 1 : 0;
				int stopy = reversey ? -1 : situation[forkx].length;
				int incrementy = reversey ? -1 : 1;
				for (int forky = starty; forky != stopy; forky += incrementy) {
					// find first fork that can get the item
					if (forkCanGet(situation, itemToAdd, forkx, forky, maxx, maxy, minx, miny)) {
						getItemToFork(itemToAdd, situation[forkx][forky]);
						return;
					}
				}
			}
		}
	}

	/**
	 * Get item to current fork from rack. Checks if fork is empty has to be
	 * done before.
	 */
	public void getItemToFork(Item itemToAdd, Item[] currentFork) {
		Integer fromSide = itemToAdd.getIntegerTag("fromSide");
		// Side 1 inserts at index 0 and shifts the rest towards the end; side 2 fills the lowest
		// free index. Other side values add nothing.
		if (fromSide == 1) {
			// shift and insert in first position
			for (int p = currentFork.length - 1; p > 0; p--) {
				currentFork[p] = currentFork[p - 1];
			}
			currentFork[0] = itemToAdd;
		}
		if (fromSide == 2) {
			// replace in first free place
			for (int p = 0; p < currentFork.length; p++) {
				if (currentFork[p] == null) {
					currentFork[p] = itemToAdd;
					return;
				}
			}
		}
	}

	/**
	 * Put an item from the Srm to the rack
	 */
	public void putItemFromSrm(Item[][][] situation, Item itemToRemove) {
		if (itemToRemove != null) {
			for (int forkX = 0; forkX < situation.length; forkX++) {
				for (int forkY = 0; forkY < situation[forkX].length; forkY++) {
					Item[] currentFork = situation[forkX][forkY];
					if (forkCanPut(itemToRemove, currentFork)) {
						putItemFromFork(itemToRemove, currentFork);
						return;
					}
				}
			}
		}

	}

	public int getFreePlaces(Item[] fork) {
		int count = 0;
		for (int p = 0; p < fork.length; p++) {
			if (fork[p] == null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * remove an item from the fork... forkCanPut method has to be called before
	 */
	public void putItemFromFork(Item itemToRemove, Item[] currentFork) {
		Integer toSide = itemToRemove.getIntegerTag("toSide");
		// Side 1 takes index 0 and shifts the rest down, which relies on forkCanPut having
		// confirmed the item sits at index 0.
		if (toSide == 1) {
			// remove from first position and shift the rest
			for (int p = 0; p < currentFork.length - 1; p++) {
				currentFork[p] = currentFork[p + 1];
			}
			currentFork[currentFork.length - 1] = null;
		}
		if (toSide == 2) {
			// remove the item from its place
			for (int p = 0; p < currentFork.length; p++) {
				if (currentFork[p] != null) {
					if (currentFork[p].equals(itemToRemove)) {
						currentFork[p] = null;
						return;
					}
				}
			}
		}
	}

	/**
	 * Check if item is located somewhere in the srm fork situation
	 */
	public boolean isItemOnSrm(Item[][][] situation, Item itemToCheck) {
		if (itemToCheck != null) {
			for (int forkX = 0; forkX < situation.length; forkX++) {
				for (int forkY = 0; forkY < situation[forkX].length; forkY++) {
					Item[] currentFork = situation[forkX][forkY];
					for (int p = 0; p < currentFork.length; p++) {
						if (currentFork[p] != null && currentFork[p].equals(itemToCheck)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check if item is contained on the fork
	 */
	public boolean isItemOnFork(Item itemToCheck, Item[] fork) {
		if (itemToCheck != null) {
			for (int p = 0; p < fork.length; p++) {
				if (fork[p] != null && fork[p].equals(itemToCheck)) {
					return true;
				}
			}
		}
		return false;
	}

	// on creation, forks are empty
	public boolean isForkSituationEmpty(Item[][][] situation) {
		for (int forkX = 0; forkX < situation.length; forkX++) {
			for (int forkY = 0; forkY < situation[forkX].length; forkY++) {
				for (int p = 0; p < situation[forkX][forkY].length; p++) {
					if (situation[forkX][forkY][p] != null) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Insert Get or put order and update OrderWithCoord
	 */
	public void addOrder(Item[][][] situation, VirtualSRMOrder order, boolean reversex, boolean reversey, int maxx, int maxy, int minx, int miny) {
		if (order.isGetOrder()) {
			// The item must already be on a fork for its coordinates to be found.
			getItemToSrm(situation, order.getItem(), reversex, reversey, maxx, maxy, minx, miny);
			updateOrderWithCoord(situation, order);
		}
		if (order.isPutOrder()) {
			// Coordinates are read before the put, while the item is still on its fork.
			updateOrderWithCoord(situation, order);
			putItemFromSrm(situation, order.getItem());
		}
	}

	/**
	 * Update the order with the fork coordinates of its item
	 */
	public void updateOrderWithCoord(Item[][][] situation, VirtualSRMOrder order) {
		if (order != null) {
			// Coordinates are 1-based; Z is the front place for side 1 and the last place
			// otherwise, not the index the item sits at. If the item is on no fork, the order
			// keeps its old coordinates.
			int forkZ = order.getSide() == 1 ? 0 : situation[0][0].length - 1;
			for (int forkX = 0; forkX < situation.length; forkX++) {
				for (int forkY = 0; forkY < situation[forkX].length; forkY++) {
					for (int p = 0; p < situation[forkX][forkY].length; p++) {
						if (situation[forkX][forkY][p] != null && situation[forkX][forkY][p].equals(order.getItem())) {
							order.setForkX(forkX+1);
							order.setForkY(forkY+1);
							order.setForkZ(forkZ+1);
							break;
						}
					}
				}
			}
		}
	}

}
