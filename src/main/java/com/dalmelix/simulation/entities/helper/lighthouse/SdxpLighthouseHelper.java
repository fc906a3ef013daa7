/*
 * Turns simulation events into status, occupation, notification and jam values written to named
 * nodes through the inherited write and writeToNodes calls; every public method does nothing on
 * the connection when isConnected() is false. Area and conveyor states are mapped to the status
 * codes 0, 1 or 2. Smartcontrol notifications share one static slot counter that cycles through 64
 * slots. Opening a notification fills that slot's fields, bumps its counter and raises its
 * trigger; closing bumps the counter again and clears the trigger. simulateJam attaches an
 * observer that raises Modes.Jam when an item stays on a conveyor longer than the timeout.
 */
package com.dalmelix.simulation.entities.helper.lighthouse;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.obtedor.socif.sdxp.cs.SdxpCsControllerAreaStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SdxpLighthouseHelper extends LighthouseHelper {

	/**
	 * Size of both cache arrays and the modulus of the slot counter, so every slot lies in 0..63.
	 */
	protected static final int SC_SIZE = 64;

	// cache to hold trigger value for each slot of smartcontrol notifications
	protected Map<String, boolean[]> scTriggerCache = new HashMap<>();

	// cache to hold trigger counter for each slot of smartcontrol notifications
	protected Map<String, int[]> scCounterCache = new HashMap<>();

	public SdxpLighthouseHelper(Core core) {
		super(core);
	}

	/**
	 * Sends an area status with state mapping to the node with the given name or, if endNodes is set,
	 * to all nodes whose name starts with it.
	 * state mapping for sdxp states:
	 * "on": 1
	 * "emergencyStop","faulty","manual": 2
	 * else: 0
	 */
	public void sendAreaStatus(String deviceName, SdxpCsControllerAreaStatus state, boolean endNodes) {
		if (!isConnected() || StringUtils.isEmpty(deviceName)) {
			return;
		}
		// endNodes selects a prefix match, so "CV1" also matches "CV10" and "CV1_2"; otherwise the
		// name must match exactly.
		Predicate<? super String> check = endNodes ? n -> (n.startsWith(deviceName)) : n -> (n.equals(deviceName));
		// A null state string throws NullPointerException in a String switch.
		switch (state.getControllerAreaState()) {
		case "on":
			writeToNodes(check, "Status", 1);
			break;
		case "emergencyStop":
		case "faulty":
		case "manual":
			writeToNodes(check, "Status", 2);
			break;
		default:
			writeToNodes(check, "Status", 0);
			break;
		}
	}

	/**
	 * Sends conveyor status with state mapping to the name without sub locations
	 * state mapping: A=1, default=0; E,F,M,U=2;
	 */
	public void sendConveyorStatus(String deviceName, char state) {
		if (!isConnected() || StringUtils.isEmpty(deviceName)) {
			return;
		}
		// "CV01_2" becomes "CV01", so the status always goes to the base node.
		deviceName = removeSubLocations(deviceName);
		switch(state) {
		case 'A':
			write(deviceName, "Status", 1);
			break;
		case 'E':
		case 'F':
		case 'M':
		case 'U':
			write(deviceName, "Status", 2);
			break;
		default: write(deviceName, "Status", 0);
		}
	}

	/**
	 * Cuts at the first underscore, so "A_B_C" gives "A"; null and names without an underscore
	 * come back unchanged.
	 */
	protected String removeSubLocations(String deviceName) {
		if (deviceName != null && deviceName.contains("_")) {
			return deviceName.substring(0, deviceName.indexOf("_"));
		}
		return deviceName;
	}

	/**
	 * Sends conveyor occupation with count of occupations and the luId value.
	 */
	public void sendConveyorOccupation(String deviceName, int count, String luId) {
		if (!isConnected() || StringUtils.isEmpty(deviceName)) {
			return;
		}

		write(deviceName, "Sim.Count", count);
		write(deviceName, "Sim.LuId", luId);
		write(deviceName, "Modes.Occupied", count > 0);
		// Marks the base node as occupied too; when the name has no underscore, both writes go to
		// the same node.
		write(removeSubLocations(deviceName), "Modes.Occupied", count>0);
	}

	/**
	 * Static, so all helper instances share one slot sequence: from 0 the first slot is 1, and
	 * after 63 it wraps to 0.
	 */
	protected static AtomicInteger slotCounter = new AtomicInteger(0);

	/**
	 * One daemon thread serves every jam timer, so pending timers never keep the JVM alive.
	 */
	private static final ScheduledExecutorService JAM_SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "simjam");
		t.setDaemon(true);
		return t;
	});

	public Integer openDefaultSmartcontrolNotification(String deviceId, String sdxpLocation, Integer oldSlot) {
		// Passing back a slot that is still open returns it unchanged, which makes repeated opens
		// idempotent until close returns null.
		if (deviceId == null || deviceId.isBlank() || oldSlot != null) {
			return oldSlot;
		}

		// The slot is taken even when nothing is written next, so the caller still gets a slot to
		// close later.
		Integer slot = slotCounter.updateAndGet(c -> (++c)%SC_SIZE);

		if (!isConnected() || StringUtils.isEmpty(sdxpLocation)) {
			return slot;
		}

		String sdxpShortLocation = removeSubLocations(sdxpLocation);

		String severity = "fault";
		String scSeverity = "SC_" + severity + "_";
		String scSlot = scSeverity + slot + "_";
		write(deviceId, scSlot + "message_id", 85);
		write(deviceId, scSlot + "component_id", 0);
		write(deviceId, scSlot + "error_code_id", 0);
		write(deviceId, scSlot + "error_sub_code_id", 0);
		write(deviceId, scSlot + "node_id", extractNodeId(sdxpShortLocation));
		write(deviceId, scSlot + "node_name", sdxpShortLocation);
		write(deviceId, scSlot + "sub_name_id", 0);
		write(deviceId, scSlot + "designation", "");
		write(deviceId, scSlot + "position", 0);
		// Each write sends the whole per-severity array, not just the entry for this slot.
		write(deviceId, scSeverity + "counter", addSingleCount(severity, slot));
		write(deviceId, scSeverity + "trigger", setSingleTrigger(severity, slot, true));

		// Stops drive on both the full location and its base node while the fault is open.
		write(sdxpLocation, "Modes.Drive_forw", false);
		write(removeSubLocations(sdxpLocation), "Modes.Drive_forw", false);

		return slot;
	}

	public Integer closeDefaultSmartcontrolNotification(String deviceId, Integer slot) {
		// A null slot means no notification is open, so nothing is written.
		if (slot == null) {
			return slot;
		}

		if (isConnected()) {
			String severity = "fault";
			String scSeverity = "SC_" + severity + "_";
			write(deviceId, scSeverity + "counter", addSingleCount(severity, slot));
			write(deviceId, scSeverity + "trigger", setSingleTrigger(severity, slot, false));
		}

		// Callers store this null in place of the slot, which lets a later open allocate a fresh
		// one.
		return null;
	}

	/**
	 * Matches the last run of digits: for "AB12CD345", "12" fails the lookahead because more
	 * digits follow, so the match is 345.
	 */
	protected static final Pattern PATTERN_LAST_NR = Pattern.compile("(\\d+)(?!.*\\d)");

	protected Integer extractNodeId(String sdxpLocation) {
		if (sdxpLocation == null || sdxpLocation.isBlank()) {
			return null;
		}

		Matcher m = PATTERN_LAST_NR.matcher(sdxpLocation);
		if (m.find()) {
			// Returns null when there is no digit; a run of digits too long for int throws
			// NumberFormatException.
			return Integer.parseInt(m.group(1));
		}

		return null;
	}

	protected boolean[] setSingleTrigger(String severity, int slot, boolean isActive) {
		boolean[] scTrigger = scTriggerCache.computeIfAbsent(severity, (k) -> new boolean[SC_SIZE]);
		// A slot outside 0..63 throws ArrayIndexOutOfBoundsException.
		scTrigger[slot] = isActive;
		return scTrigger;
	}

	protected int[] addSingleCount(String severity, int slot) {
		int[] scCounter = scCounterCache.computeIfAbsent(severity, (k) -> new int[SC_SIZE]);
		// Open and close both increment the counter, so one open/close pair raises it by 2.
		scCounter[slot]++;
		return scCounter;
	}

	/**
	 * Update "Jam" of entity with the timing mechanism
	 * 
	 * @param location
	 * @param conveyorEntity
	 */
	public void simulateJam(String location, AbstractSdxpConveyor conveyorEntity) {
		if (!isConnected()) {
			return;
		}

		if (StringUtils.isEmpty(location)) {
			return;
		}

		location = removeSubLocations(location);
		// Each call adds another observer, and it is given a 10000 ms timeout.
		conveyorEntity.addObserver(new SimulateJamObserver(location, 10000));
	}

	/**
	 * Non-static inner class, so it writes through the enclosing helper; its id is "simjam-" plus
	 * the base location.
	 */
	public final class SimulateJamObserver extends Entity {

		private static final long serialVersionUID = 1L;

		private ScheduledExecutorService scheduler = JAM_SCHEDULER;
		private ScheduledFuture<?> waitForJam;
		private String location;
		private int timeout;

		public SimulateJamObserver(String location, int timeout) {
			this.setId("simjam-" + location);
			this.location = location;
			this.timeout = timeout;
		}

		@Override
		public void onInputObserverTrigger(Entity entity, Item item) {
			// Each input restarts the timer, so the jam fires only if no output arrives within the
			// timeout after the latest input.
			SdxpLighthouseHelper.this.write(location, "Modes.Drive_forw", true);
			// The jam write runs on a shared scheduler thread, not the caller's thread.
			if (waitForJam != null) {
				// false lets a jam write that has already started finish.
				waitForJam.cancel(false);
			}
			waitForJam = scheduler.schedule(() -> {
				writeJam(true);
			}, timeout, TimeUnit.MILLISECONDS);
		}

		@Override
		public void onOutputObserverTrigger(Entity entity, Item item) {
			SdxpLighthouseHelper.this.write(location, "Modes.Drive_forw", false);
			if (waitForJam != null) {
				waitForJam.cancel(false);
			}
			// Clears the jam even when no jam was raised.
			writeJam(false);
		}

		private void writeJam(boolean isJam) {
			SdxpLighthouseHelper.this.write(location, "Modes.Jam", isJam);
			if (isJam) {
				// A jam also stops drive, matching the state set when a notification opens.
				SdxpLighthouseHelper.this.write(location, "Modes.Drive_forw", false);
			}
		}
	}
}
