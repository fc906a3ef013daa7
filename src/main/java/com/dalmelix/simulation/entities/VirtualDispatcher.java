/*
 * Takes in one item at a time and chooses an output port according to mode. ROUNDROBIN and
 * FULLRANDOM choose once in onInput, without looking at the outputs. FIRSTREADY and RANDOMREADY
 * choose again on every trigger while an item is held and not moving, by asking each output's
 * readyForInput. The choice is kept in currentOuputPort, which nextOutputPort returns to the
 * conveyor base. The port is transient and set to -1 on reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class VirtualDispatcher extends AbstractConveyor implements IVirtualLocation {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no port has been chosen. Round robin counts on from this value, so reset makes the
	 * first item go to port 0.
	 */
	protected transient int currentOuputPort;

	/**
	 * The is* checks compare against four exact strings. Any other value chooses no port, and a
	 * null value would throw in isRoundRobin, which is why onLoad restores a default.
	 */
	protected String mode;

	public VirtualDispatcher() {
		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;
		transferSpeed = 0.5;
		mode = "ROUNDROBIN";
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// ensure defaults
		if (transferSpeed == 0.0) {
			transferSpeed = 0.3;
		}
		if (mode == null) {
			mode = "ROUNDROBIN";
		}
	}

	@Override
	public Object clone() {
		try {
			return (VirtualDispatcher) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// The array lists the only strings that the is* checks recognise.
		setStringProperty("mode", mode, new String[]{"ROUNDROBIN", "FULLRANDOM", "FIRSTREADY", "RANDOMREADY"}, "Dispatcher");
	}

	@Override
	public void onPropertiesChanged() {
		mode = getStringProperty("mode");
		super.onPropertiesChanged();
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onReset() {
		super.onReset();
		currentOuputPort = -1;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// The port is fixed when the item arrives, whether or not that output can accept it.
		if (isRoundRobin()) {
			currentOuputPort = selectPortByRoundRobin();
		} else if (isFullRandom()) {
			currentOuputPort = selectPortByFullRandom();
		}
	}

	@Override
	public void onTrigger(Entity from) {
		if (!isError()) {
			// The port is recomputed before super.onTrigger so that the base sees the current
			// choice; it becomes -1 when no output is ready.
			if (hasItem() && !inTransfer()) {
				if (isFirstReady()) {
					currentOuputPort = selectPortByFirstReady();
				} else if (isRandomReady()) {
					currentOuputPort = selectPortByRandomReady();
				}
			}
		}
		super.onTrigger(from);
	}

	@Override
	public int nextOutputPort(Item item) {
		// With no item there is nothing to route, so -1 is returned.
		if (item != null) {
			return currentOuputPort;
		} else {
			return -1;
		}
	}

	public boolean isRoundRobin() {
		return mode.equals("ROUNDROBIN");
	}

	public boolean isFullRandom() {
		return mode.equals("FULLRANDOM");
	}

	public boolean isFirstReady() {
		return mode.equals("FIRSTREADY");
	}

	public boolean isRandomReady() {
		return mode.equals("RANDOMREADY");
	}

	public int selectPortByRoundRobin() {
		// With 3 outputs and current port 2, next is 3, which is greater than 2, so it wraps to 0.
		// With no outputs the result is 0, even though that port does not exist.
		int next = currentOuputPort + 1;
		if (next > outputs.size() - 1) {
			next = 0;
		}
		return next;
	}

	public int selectPortByFullRandom() {
		int next = -1;
		if (outputs.size() > 0) {
			// The draw uses StatisticUtils over indexes 0 to size - 1; with no outputs the result
			// stays -1.
			next = StatisticUtils.nextDiscrete(0, outputs.size() - 1);
		}
		return next;
	}

	public int selectPortByFirstReady() {
		// Outputs are scanned from the lowest index up, so earlier ports win whenever several are
		// ready.
		for (int i = 0; i < outputs.size(); i++) {
			Entity output = getOutputEntity(i);
			if (output.readyForInput(this, getFirstItem())) {
				return i;
			}
		}
		return -1;
	}

	public int selectPortByRandomReady() {
		// Collects every ready port index first, then draws one of them, so only ready outputs can
		// be picked.
		List<Integer> candiates = new ArrayList<Integer>(outputs.size());
		for (int i = 0; i < outputs.size(); i++) {
			Entity output = getOutputEntity(i);
			if (output.readyForInput(this, getFirstItem())) {
				candiates.add(i);
			}
		}
		if (!candiates.isEmpty()) {
			int index = StatisticUtils.nextDiscrete(0, candiates.size() - 1);
			return candiates.get(index);
		}
		return -1;
	}

	@Override
	public String getToolTip() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getToolTip());
		// Adds the chosen port to the base tooltip; -1 shows that no choice has been made.
		builder.append("<br>currentOutputPort=" + getCurrentOuputPort());
		return builder.toString();
	}

	@Override
	public Item getItemAtLocation(int x, int y, int z) {
		return getFirstItem();
	};

	@Override
	public double getLocationPosx(int x, int y, int z) {
		return posx;
	}

	@Override
	public double getLocationPosy(int x, int y, int z) {
		return posy;
	}

	@Override
	public double getLocationPosz(int x, int y, int z) {
		return posz;
	}

	@Override
	public int getDefaultLocationX() {
		return 0;
	}

	@Override
	public int getDefaultLocationY() {
		return 0;
	}

	@Override
	public int getDefaultLocationZ() {
		return 0;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return !hasItem() && !inTransfer();
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	public int getCurrentOuputPort() {
		return currentOuputPort;
	}

	public void setCurrentOuputPort(int currentOuputPort) {
		this.currentOuputPort = currentOuputPort;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
