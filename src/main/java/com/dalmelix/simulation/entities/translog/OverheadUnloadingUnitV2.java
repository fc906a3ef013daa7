/*
 * Simulates an overhead unloading station that talks to a host by telegrams. It reports station
 * on/off, button presses, scans, carriers in position and the station going empty, and it obeys
 * commands to reserve, release or delete catches in the upstream unloading buffer, to unload one
 * or all carriers, to switch test mode and to set the green button lamp. Ids of carriers reported
 * in position are kept in carriersForUnloading until they pass out, and nextOverheadEntity lets a
 * carrier leave only while an unload flag is set. In the auto modes a single pending timeout
 * either releases the next buffered carrier or starts unload-all. The carrier set and buffer are
 * only created in onReset, and the blinker only in onStarted or onRestoreState, so these run
 * before the handlers that use them.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.translog.OverheadUnloadingUnitV2RuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitCommand;
import com.obtedor.ocs.telegram.RceMessageC0CatchExitConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageC1CatchDeleteCommand;
import com.obtedor.ocs.telegram.RceMessageC2CatchReservationRelease;
import com.obtedor.ocs.telegram.RceMessageC7CallEntryCommand;
import com.obtedor.ocs.telegram.RceMessageCEStationScanEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeActivateEvent;
import com.obtedor.ocs.telegram.RceMessageCTTestModeStateEvent;
import com.obtedor.ocs.telegram.RceMessageS0ButtonLampCommand;
import com.obtedor.ocs.telegram.RceMessageSbButtonEvent;
import com.obtedor.ocs.telegram.RceMessageSxStationOnEvent;
import com.obtedor.ocs.telegram.RceMessageSyStationOffEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties({"accumulationOutputPort", "defaultOutputPort"})
public class OverheadUnloadingUnitV2 extends AbstractOverheadReader {

	private static final long serialVersionUID = 1L;

	// Design-time default that onReset copies into autoCatchAllMode; NON_DEFAULT leaves a false
	// value out of the JSON.
	@PropertyTooltip("Configure this flag to true for carrier to be let in automatically instead of being required to be confirmed by MFS.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean automaticCatchAll;

	// Delay handed to startTimeOut by startAutoModeTimer before onTimeout runs.
	@PropertyTooltip("This time (in ms) determines how long automatic confirmation takes, when activated.")
	protected long automaticTime;

	// Read in onStarted, where it calls onStationOn, which also sends an Sx telegram.
	@PropertyTooltip("Configure this flag to true if the station should start up \u201cswitched on\u201d when entering runtime mode.<br>"
			+ " Otherwise the station must be switched on manually by using the on/off button in the runtime dialog.")
	protected boolean stationInitialOn;

	// onTimeout treats the station as full once carriersForUnloading holds this many ids; with 0
	// auto catch never releases anything.
	@PropertyTooltip("Configurable amount of carriers fitting into the unloading station.")
	protected int capacity;

	@PropertyTooltip("Configure this flag to true for unloading to be handled automatically instead of doing it manually.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean automaticUnload;

	@PropertyTooltip("Configure this flag to true to simulate button press after each unloading.")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	protected boolean automaticButtonPress;

	// When true, every tracked carrier that passes out also sends a C1 with the id "UNKNOWN UID".
	@PropertyTooltip("Enables push out message c1 lu: UNKNOWN UID when pouch is leaving the station. This simulates an optional lightbarrier.")
	protected boolean activatePushOutLightbarrier;

	// Runtime copy of automaticCatchAll, reset in onReset and changed by the dialog setter or a CT
	// telegram.
	@RuntimeState
	protected transient boolean autoCatchAllMode;

	@RuntimeState
	protected transient boolean autoUnloadMode;

	@RuntimeState
	protected transient boolean autoButtonPressMode;

	@RuntimeState
	protected transient boolean stationOn;

	// Written by the blinker's timer thread and the synchronized lamp methods, read without a lock
	// by onDraw, so volatile makes the newest value visible there.
	@RuntimeState
	protected transient volatile boolean greenButtonLampEnabled;

	@RuntimeState(embedded = true)
	protected transient Blinker greenButtonBlinker;

	// Ids reported in position by sendCarrierInPositionEvent and not yet passed out; as a set, a
	// duplicate id counts once toward capacity.
	@RuntimeState
	protected transient TreeSet<String> carriersForUnloading;

	// First unloading buffer found upstream through input port 0, or null, in which case every
	// catch command is ignored.
	protected transient OverheadUnLoadingBuffer buffer;

	// Set by a C7 for a single carrier and cleared by the next carrier passing, so one command
	// lets out one carrier.
	@RuntimeState
	protected transient boolean doUnloadOne;

	@RuntimeState
	protected transient boolean doUnloadAll;

	// Prevents arming a second timeout while one is pending; onTimeout clears it.
	@RuntimeState
	protected transient boolean timerActive;

	// Toggles the station's green lamp flag every 1500 ms on a java.util.Timer thread, with the
	// first toggle at once. Only started is runtime state, so after a restore the owner builds a
	// new Blinker and restarts the task from that flag.
	static class Blinker implements Serializable {
		private static final long serialVersionUID = 1L;
		private final OverheadUnloadingUnitV2 station;

		public Blinker(OverheadUnloadingUnitV2 station) {
			this.station = station;
		}

		private transient Timer timer = new Timer();
		private BlinkerTimerTask task;
		private static final long DELAY = 1500;
		@RuntimeState
		private boolean started;

		class BlinkerTimerTask extends TimerTask {
			@Override
			public void run() {
				station.toggleGreenButtonLampEnabled();
			}
		}

		/**
		 * Does nothing while a task is scheduled, so repeated blink commands do not stack toggles.
		 */
		public void startBlinking() {
			if (task != null) {
				return;
			}
			started = true;
			this.task = new BlinkerTimerTask();
			timer.scheduleAtFixedRate(task, 0, DELAY);
		}

		/**
		 * Leaves the lamp in whatever state the last toggle set; callers that need a fixed state
		 * set greenButtonLampEnabled afterwards.
		 */
		public void stopBlinking() {
			if (task == null) {
				return;
			}
			started = false;
			task.cancel();
			task = null;
		}

		/**
		 * Cancels the Timer itself, after which it cannot schedule again, so owners drop the
		 * disposed blinker and create a new one.
		 */
		public void dispose() {
			timer.cancel();
		}

		public boolean isStarted() {
			return started;
		}
	}

	public OverheadUnloadingUnitV2() {
		super(OverheadUnitType.CP2);
		sizex = 2;
		sizey = 0.5;
		sizez = 0.5;
	}

	// Publishes the unloading fields into the property table under the "Unloading" group;
	// onPropertiesChanged reads the same keys back before calling super.
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("stationInitialOn", stationInitialOn, "Unloading");
		setBooleanProperty("automaticCatchAll", automaticCatchAll, "Unloading");
		setBooleanProperty("automaticUnload", automaticUnload, "Unloading");
		setBooleanProperty("automaticButtonPress", automaticButtonPress, "Unloading");
		setBooleanProperty("activatePushOutLightbarrier", activatePushOutLightbarrier, "Unloading");
		setLongProperty("automaticTime", automaticTime, "Unloading");
		setIntegerProperty("capacity", capacity, "Unloading");
	}

	@Override
	public void onPropertiesChanged() {
		stationInitialOn = getBooleanProperty("stationInitialOn");
		automaticCatchAll = getBooleanProperty("automaticCatchAll");
		automaticButtonPress = getBooleanProperty("automaticButtonPress");
		automaticTime = getLongProperty("automaticTime");
		capacity = getIntegerProperty("capacity");
		automaticUnload = getBooleanProperty("automaticUnload");
		activatePushOutLightbarrier = getBooleanProperty("activatePushOutLightbarrier");
		super.onPropertiesChanged();
	}

	// The blinker must exist before super restores state so its embedded started flag is filled
	// in. Example: started restored as true with no task yet, so startBlinking schedules a new
	// task.
	@Override
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		greenButtonBlinker = new Blinker(this);
		super.onRestoreState(state);
		if (greenButtonBlinker.isStarted()) {
			greenButtonBlinker.startBlinking();
		} else {
			greenButtonBlinker.stopBlinking();
		}
	}

	@Override
	public boolean hasRecoveryMode() {
		return true;
	}

	// Called both from the runtime dialog and when an Sx telegram arrives, and in both cases an Sx
	// is sent out.
	public void onStationOn() {
		stationOn = true;
		RceMessageSxStationOnEvent sx = new RceMessageSxStationOnEvent();
		sendTelegram(sx);
	}

	public void onStationOff() {
		stationOn = false;
		RceMessageSyStationOffEvent sy = new RceMessageSyStationOffEvent();
		sendTelegram(sy);
	}

	public void onButtonPressed() {
		RceMessageSbButtonEvent sb = new RceMessageSbButtonEvent();
		sendTelegram(sb);
	}

	public void onConfirmEmpty() {
		sendStationEmpty();
	}

	public void onConfirmPushOut() {
		sendPushOutMessage();
	}

	// A readable carrier becomes a BROKEN_STATION no-read when the station is set to noRead or a
	// random no-read hits; a non-persistent no-read is reset to NORMAL and a persistent one is
	// kept. The CE then carries either the no-read type and id or the real ones.
	public void sendStationScanEvent(OverheadCarrier carrier) {
		carrier.resetNoReadId();
		RceMessageCEStationScanEvent cE = new RceMessageCEStationScanEvent();
		if (!carrier.isNoRead() && (noRead || isRandomNoRead(carrier))) {
			carrier.enable(OverheadCarrierNoReadType.BROKEN_STATION);
		} else if (carrier.isNoRead() && !carrier.getNoReadType().isPersistent()) {
			carrier.enable(OverheadCarrierNoReadType.NORMAL);
		}
		if (carrier.isNoRead()) {
			cE.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
			cE.setCarrierId(carrier.getNoReadId());
		} else {
			cE.setTuType(carrier.getTuType().getValue());
			cE.setCarrierId(carrier.getCarrierId());
		}
		sendTelegram(cE);
	}

	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
		if (isStationOn() && !isError()) {
			startAutoModeTimer();
		} else {
			return null;
		}
		if (doUnloadAll || doUnloadOne) {
			return super.nextOverheadEntity(carrier, input);
		}
		return null;
	}

	@Override
	public void onCarrierPassed(OverheadCarrier carrier, AbstractOverheadEntity next, AbstractOverheadEntity from) {
		doUnloadOne = false;
		if (carriersForUnloading.remove(carrier.getCarrierId())) {
			if (carriersForUnloading.isEmpty()) {
				sendStationEmpty();
				doUnloadAll = false;
				if (autoButtonPressMode) {
					onButtonPressed();
				}
			}
			if (activatePushOutLightbarrier) {
				sendPushOutMessage();
			}
		}
	}

	// Uses the same C1 telegram type as the empty report and differs only in the carrier id.
	private void sendPushOutMessage() {
		RceMessageC1CallEntryConfirmEvent pushOutMessage = new RceMessageC1CallEntryConfirmEvent();
		pushOutMessage.setCarrierId("UNKNOWN UID");
		sendTelegram(pushOutMessage);
	}

	public void onUnloadAll() {
		doUnloadAll = true;
	}
	public void onUnloadOne() {
		doUnloadOne = true;
	}

	private void sendStationEmpty() {
		RceMessageC1CallEntryConfirmEvent c1 = new RceMessageC1CallEntryConfirmEvent();
		c1.setCarrierId("0");
		sendTelegram(c1);
	}

	// The real carrier id is tracked even when the C0 reports the no-read id and type.
	public void sendCarrierInPositionEvent(OverheadCarrier carrier) {
		carriersForUnloading.add(carrier.getCarrierId());

		RceMessageC0CatchExitConfirmEvent c0 = new RceMessageC0CatchExitConfirmEvent();
		if (carrier.isNoRead()) {
			c0.setCarrierId(carrier.getNoReadId());
			c0.setTuType(OverheadCarrierType.noReadTypeOf(carrier.getTuType()).getValue());
		} else {
			c0.setTuType(carrier.getTuType().getValue());
			c0.setCarrierId(carrier.getCarrierId());
		}
		sendTelegram(c0);
	}

	// Telegram types not handled here go to the superclass.
	@Override
	public void onRceTelegram(RceTelegramNORM telegram) {
		if (telegram instanceof RceMessageSyStationOffEvent) {
			onStationOff();
		} else if (telegram instanceof RceMessageSxStationOnEvent) {
			onStationOn();
		} else if (telegram instanceof RceMessageC2CatchReservationRelease) {
			var c2 = (RceMessageC2CatchReservationRelease) telegram;
			handleReservationRelease(c2);
		} else if (telegram instanceof RceMessageCTTestModeActivateEvent) {
			var ct = (RceMessageCTTestModeActivateEvent) telegram;
			handleTestModeActivate(ct);
		} else if (telegram instanceof RceMessageS0ButtonLampCommand) {
			var s0 = (RceMessageS0ButtonLampCommand) telegram;
			handleButtonLampCommand(s0);
		} else if (telegram instanceof RceMessageC0CatchExitCommand) {
			var c0 = (RceMessageC0CatchExitCommand) telegram;
			handleCatchReservation(c0);
		} else if (telegram instanceof RceMessageC1CatchDeleteCommand) {
			var c1 = (RceMessageC1CatchDeleteCommand) telegram;
			handleCatchDelete(c1);
		} else if (telegram instanceof RceMessageC7CallEntryCommand) {
			var c7 = (RceMessageC7CallEntryCommand) telegram;
			handleCall(c7);
		} else {
			super.onRceTelegram(telegram);
		}
	}

	// A full-line call wins over a carrier id; a call with neither is ignored. The carrier id is
	// not compared with the carrier that then leaves.
	public void handleCall(RceMessageC7CallEntryCommand c7) {
		if (c7.isFullLine()) {
			onUnloadAll();
		} else if (!StringUtils.isEmpty(c7.getCarrierId())) {
			onUnloadOne();
		}
	}

	// A reservation-only C0 reserves the catch in the buffer, and any other C0 releases it.
	public void handleCatchReservation(RceMessageC0CatchExitCommand c0) {
		if (buffer == null) {
			return;
		}
		if (c0.isReservationOnly()) {
			buffer.onCatchReservation(c0.getCarrierId());
		} else {
			buffer.onRelease(c0.getCarrierId());
		}
	}

	public void handleCatchDelete(RceMessageC1CatchDeleteCommand c1) {
		if (buffer != null) {
			buffer.onCatchDelete(c1.getCarrierId());
		}
	}

	// 1 turns auto catch on and 0 turns it off; other values are logged and change nothing, yet
	// the current state is reported back in every case.
	private void handleTestModeActivate(RceMessageCTTestModeActivateEvent ct) {
		if (ct.getTestMode() == 1) {
			core.logInfo(this, "handle test mode switch ON");
			autoCatchAllMode = true;
		} else if (ct.getTestMode() == 0) {
			core.logInfo(this, "handle test mode switch OFF");
			autoCatchAllMode = false;
		} else {
			core.logWarn(this, "Test mode of type:" + ct.getTestMode() + "not implemented yet.");
		}
		sendTestModeStatusEvent();
	}

	public void handleReservationRelease(RceMessageC2CatchReservationRelease c2) {
		if (buffer != null) {
			buffer.onCatchReservationRelease(c2.getCarrierId());
		}
	}

	private void sendTestModeStatusEvent() {
		RceMessageCTTestModeStateEvent testModeState = new RceMessageCTTestModeStateEvent();
		if (autoCatchAllMode) {
			testModeState.setTestMode(1);
		} else {
			testModeState.setTestMode(0);
		}
		sendTelegram(testModeState);
	}

	public void handleButtonLampCommand(RceMessageS0ButtonLampCommand s0) {
		final int lamp = s0.getLamp();
		if (core.isInfoLog()) {
			core.logInfo(this, "button lamp command=" + lamp + ": " + s0);
		}
		setGreenButtonLamp(lamp);
	}

	// Lamp 1 is steady on, 2 is blinking and any other value is off. Blinking leaves the flag as
	// it is, and the task's immediate first run inverts it. Synchronized with
	// toggleGreenButtonLampEnabled so a timer toggle cannot slip between stopping and setting.
	public synchronized void setGreenButtonLamp(final int lamp) {
		switch (lamp) {
		case 1:
			// permanently GREEN
			greenButtonBlinker.stopBlinking();
			greenButtonLampEnabled = true;
			break;
		case 2:
			// GREEN blinking
			greenButtonBlinker.startBlinking();
			break;
		default:
			// not GREEN
			greenButtonBlinker.stopBlinking();
			greenButtonLampEnabled = false;
			break;
		}
	}

	// Example: with capacity 3, one id tracked, auto catch on, no unload-all, and carrier X first
	// in the buffer, X is released. Otherwise auto unload starts unload-all once the station is
	// full, the buffer has no released carriers, or nothing is waiting. The timer is not re-armed
	// here; the next nextOverheadEntity call or auto-mode setter does that.
	@Override
	public void onTimeout() {
		boolean hasCapacity = carriersForUnloading.size() < capacity;
		boolean hasCatches = buffer == null ? false : buffer.hasReleasedCarriers();
		OverheadCarrier nextCarrier = buffer == null ? null : buffer.getFirstInputCarrier(0);

		if (autoCatchAllMode && !doUnloadAll && hasCapacity && nextCarrier != null) {
			buffer.onRelease(nextCarrier.getCarrierId());
		} else if (autoUnloadMode && (!hasCapacity || !hasCatches || nextCarrier == null)){
			doUnloadAll = true;
		}
		timerActive = false;
	}

	public synchronized void toggleGreenButtonLampEnabled() {
		greenButtonLampEnabled = !greenButtonLampEnabled;
	}

	// Disposes and drops the blinker (onStarted makes a new one), copies the configured auto flags
	// into runtime state, empties the carrier set and looks up the buffer again.
	@Override
	public void onReset() {
		super.onReset();
		stationOn = false;
		doUnloadAll = false;
		doUnloadOne = false;
		if (greenButtonBlinker != null) {
			greenButtonBlinker.dispose();
		}
		greenButtonBlinker = null;
		autoCatchAllMode = automaticCatchAll;
		autoUnloadMode = automaticUnload;
		autoButtonPressMode = automaticButtonPress;
		carriersForUnloading = new TreeSet<>();
		timerActive = false;
		if (!inputs.isEmpty()) {
			buffer = getUnloadingBufferFromInput(inputs.get(0));
		} else {
			buffer = null;
		}
	}

	// Follows the first input of each waypoint, so buffer → waypoint → waypoint → station returns
	// the buffer; any other entity type yields null.
	private OverheadUnLoadingBuffer getUnloadingBufferFromInput(Entity unloadingInput) {
		if (unloadingInput instanceof OverheadUnLoadingBuffer) {
			return (OverheadUnLoadingBuffer) unloadingInput;
		} else if (unloadingInput instanceof OverheadWaypoint) {
			return getUnloadingBufferFromInput(unloadingInput.getInputs().get(0));
		}
		return null;
	}

	@Override
	public void onStarted() {
		super.onStarted();
		greenButtonBlinker = new Blinker(this);
		if (stationInitialOn) {
			onStationOn();
		}
	}

	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		if (greenButtonBlinker != null) {
			greenButtonBlinker.dispose();
			greenButtonBlinker = null;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		// The lamp is a circle half as wide as the gap between the first two projected x points,
		// drawn at the first corner.
		int diameter = (xpointsi[1] - xpointsi[0]) / 2;
		if (greenButtonLampEnabled) {
			g.setColor(new Color(0, 255, 0));
			g.fillOval(xpointsi[0], ypointsi[0], diameter, diameter);
			g.setColor(getForegroundColor());
			g.drawOval(xpointsi[0], ypointsi[0], diameter, diameter);
		}
	}

	@Override
	public Object clone() {
		try {
			return (OverheadUnloadingUnitV2) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		// Reached only when super.clone threw, after logging.
		return null;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new OverheadUnloadingUnitV2RuntimeDialog(parent);
	}

	public boolean isStationOn() {
		return stationOn;
	}

	// Precedence runs error, then switched off, then idle while no carrier is tracked, then
	// no-read, then occupied.
	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.getEntityErrorColor();
		}
		if (!isStationOn()) {
			return core.getEntityOccupiedColor1();
		}
		if (carriersForUnloading.isEmpty()) {
			return getBackgroundColorIdle();
		}
		if (noRead) {
			return core.getEntityInterruptColor();
		}
		return core.getEntityOccupiedColor2();
	}

	public boolean isAutoCatchAllMode() {
		return autoCatchAllMode;
	}
	// Switching auto mode on arms the timer at once instead of waiting for a carrier to arrive.
	public void setAutoCatchAllMode(boolean autoMode) {
		autoCatchAllMode = autoMode;
		if (autoMode) {
			startAutoModeTimer();
		}
	}

	public long getAutomaticTime() {
		return automaticTime;
	}

	public void setAutomaticTime(long automaticTime) {
		this.automaticTime = automaticTime;
	}

	public void setStationOn(boolean stationOn) {
		this.stationOn = stationOn;
	}

	public void startAutoModeTimer() {
		if ((autoCatchAllMode || autoUnloadMode) && !timerActive) {
			core.logDebug(this, "start auto mode in " + automaticTime + "ms");
			startTimeOut(automaticTime);
			timerActive = true;
		}
	}

	// Half the larger dimension, negated: with the default size 2 × 0.5 this gives -1.0.
	@Override
	public double getInputStopDistance(OverheadCarrier carrier) {
		return -Math.max(sizex / 2., sizey / 2.);
	}

	@Override
	protected boolean isAccumulationOutput(final int port) {
		return true;
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor) {
		visitor.visit(this);
	}

	// onReset resolves the buffer again first, so the buffer reset here is the one now linked.
	public void resetStation() {
		onReset();
		if (buffer != null) {
			buffer.onReset();
		}
	}

	public boolean isAutoUnloadMode() {
		return autoUnloadMode;
	}
	public void setAutoUnloadMode(boolean autoUnload) {
		autoUnloadMode = autoUnload;
		if (autoUnload) {
			startAutoModeTimer();
		}
	}
	public boolean isAutoButtonPressMode() {
		return autoButtonPressMode;
	}
	// Unlike the other auto setters this arms no timer, because it only matters in
	// onCarrierPassed.
	public void setAutoButtonPressMode(boolean autoButtonPress) {
		autoButtonPressMode = autoButtonPress;
	}
}
