/*
 * Drives PBL gadgets through two timers. The CREATE_PICK_ORDERS callback builds a text pick-order
 * telegram for each gadget without order telegrams and passes it to the first ConnectorPblText
 * found. The SUBMIT_PICK_ORDERS callback checks the item at each gadget's rack location. Once that
 * item has stopped moving, it starts the response timeout on the linked gadgets and counts a pick,
 * removing the front item of the channel when the per-address limit is reached. Both callbacks act
 * only while the connector reports all connected. onReset must run first to fill the gadget list,
 * the connector and the counters.
 */
package com.dalmelix.simulation.entities;

import com.raltaro.wasoc.api.telegram.InboundTelegram;
import com.raltaro.wasoc.api.telegram.TelegramSequenceInfo;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RobotPblPickingExample extends Robot {
	private static final long serialVersionUID = 1L;
	private static final String CONNECTION_ID = "123";
	public static final String CREATE_PICK_ORDERS = "CreatePickOrders";
	public static final String SUBMIT_PICK_ORDERS = "SubmitPickOrders";

	private static final Object PICK_ORDER_TYPE = "order";
	private static final Object SPACE = " ";
	private static final Object LINE_PREFIX = "line=";
	private static final Object ADDR_PREFIX = "adr=";
	private static final Object DATA_PREFIX = "data=";

	/**
	 * Picks allowed per address before the item is removed. All four addresses are set to 1, so
	 * every counted pick removes it.
	 */
	private transient Map<String, Integer> picksBeforeRemove;
	/**
	 * Picks counted since the last removal, per address.
	 */
	private transient Map<String, Integer> pickCounter;

	private transient List<PblGadget> pblGadgets = new ArrayList<PblGadget>();
	private transient ConnectorPblText connector;

	public RobotPblPickingExample() {
		// Each rule carries a name, a synch flag and a delay of 500; the callbacks below match
		// them by name.
		timers.add(new RobotTimerRule(CREATE_PICK_ORDERS, false, 500));
		timers.add(new RobotTimerRule(SUBMIT_PICK_ORDERS, true, 500));
	}

	@Override
	public void onReset() {
		super.onReset();
		pblGadgets = core.getEntities().stream().filter(e -> e instanceof PblGadget).map(e -> (PblGadget) e)
				.collect(Collectors.toList());
		// The first ConnectorPblText entity, or null when there is none.
		connector = core.getEntities().stream().filter(e -> e instanceof ConnectorPblText)
				.map(e -> (ConnectorPblText) e).findFirst().orElse(null);

		picksBeforeRemove = new HashMap<String, Integer>();
		picksBeforeRemove.put("1", Integer.valueOf(1));
		picksBeforeRemove.put("2", Integer.valueOf(1));
		picksBeforeRemove.put("3", Integer.valueOf(1));
		picksBeforeRemove.put("4", Integer.valueOf(1));

		pickCounter = new HashMap<String, Integer>();
		pickCounter.put("1", Integer.valueOf(0));
		pickCounter.put("2", Integer.valueOf(0));
		pickCounter.put("3", Integer.valueOf(0));
		pickCounter.put("4", Integer.valueOf(0));
	}

	@Override
	public void onAsynchTimerExecute(RobotTimerRule timer) {
		if ((timer.getName().equals(CREATE_PICK_ORDERS)) && (connector.isAllConnected())) {
			createPickOrders();
		}
	}

	@Override
	public void onSynchTimerExecute(RobotTimerRule timer) {
		if ((timer.getName().equals(SUBMIT_PICK_ORDERS)) && (connector.isAllConnected())) {
			submitPickOrders();
		}
	}

	private void submitPickOrders() {
		for (PblGadget pblGadget : pblGadgets) {
			String rackId = pblGadget.getRackId();
			Entity e = core.getEntity(rackId);
			if ((e instanceof AbstractRack2)) {
				String space = "default";

				AbstractRack2 rack = (AbstractRack2) e;
				AbstractRack2Coordinates coordinate = rack.getCoordinate(space, pblGadget.getAisle(),
						pblGadget.getSide());

				// Looks at the item in the deepest position of the gadget's location in the
				// "default" space.
				Item item = rack.getItemAtRackLocation(space, pblGadget.getAisle(), pblGadget.getX(), pblGadget.getY(),
						pblGadget.getSide(), coordinate.getLastDepth());
				if ((item != null) && (itemReachedTarget(item))) {
					for (PblGadget linkedGadget : pblGadget.getLinkedGadgets()) {
						linkedGadget.startPblGadgetTimeOut(linkedGadget.getResponseTimeout());
					}
					Integer maxPicks = picksBeforeRemove.get(pblGadget.getAddressNumber());
					Integer counter = pickCounter.get(pblGadget.getAddressNumber());
					// Example with maxPicks 3: the counter goes 0→1→2, and the third pick resets
					// it to 0 and removes the item. With 1, the check 0+1<1 fails, so every pick
					// removes. The gadget's address number must be a key set in onReset.
					if (counter.intValue() + 1 < maxPicks.intValue()) {
						pickCounter.put(pblGadget.getAddressNumber(), Integer.valueOf(counter.intValue() + 1));
					} else {
						pickCounter.put(pblGadget.getAddressNumber(), Integer.valueOf(0));
						rack.removeFromFrontInChannel("default", pblGadget.getAisle(), pblGadget.getX(),
								pblGadget.getY(), pblGadget.getSide());
					}
				}
			}
		}
	}

	private boolean itemReachedTarget(Item item) {
		// The item counts as arrived when its interpolated position equals its target position on
		// all three axes, after both are truncated to two decimals.
		if ((trim(item.getInterpolatedPosx()) == trim(item.getPosx()))
				&& (trim(item.getInterpolatedPosy()) == trim(item.getPosy()))
				&& (trim(item.getInterpolatedPosz()) == trim(item.getPosz()))) {
			return true;
		}
		return false;
	}

	// truncates the value to two decimal places
	private double trim(double doubleValue) {
		// 1.239 → 123.9 → 123 → 1.23; the int cast truncates toward zero, so -1.239 gives -1.23.
		return (int) (doubleValue * 100.0D) / 100.0D;
	}

	private void createPickOrders() {
		for (PblGadget pblGadget : pblGadgets) {
			// Only gadgets with no order telegrams get a new order, so each tick creates at most
			// one per gadget.
			if (pblGadget.getOrderTelegrams().isEmpty()) {
				createPickOrderForLocation(pblGadget.getAddressNumber());
			}
		}
	}

	private void createPickOrderForLocation(String pickFaceAdress) {
		// amount is 0 to 9, so "00" + amount always has three digits, for example 7 gives "007".
		int amount = (int) (Math.random() * 10.0D);
		String pickAmount = "00" + amount;
		String minAmount = "000";
		String maxAmount = "009";

		StringBuilder sb = new StringBuilder();
		// For address "2" and amount 7 this builds "order line=1 adr=2 data=A007000009", followed
		// by the fixed suffix.
		sb.append(PICK_ORDER_TYPE).append(SPACE);
		sb.append(LINE_PREFIX).append("1").append(SPACE);
		sb.append(ADDR_PREFIX).append(pickFaceAdress).append(SPACE);
		sb.append(DATA_PREFIX).append("A");
		sb.append(pickAmount);
		sb.append(minAmount);
		sb.append(maxAmount);
		sb.append("1551c");

		// getBytes() encodes with the platform default charset.
		InboundTelegram tel = new InboundTelegram(sb.toString().getBytes(), null);
		// Every telegram carries connection id "123" and a sequence info stamped with the current
		// wall-clock time.
		tel.setConnectionData(CONNECTION_ID, new TelegramSequenceInfo("", 1L, System.currentTimeMillis()));
		connector.handleTelegram(tel);
	}
}
