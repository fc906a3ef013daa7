/*
 * Models an unloading station that holds the front stopped carrier at its input port, reports it
 * by telegram and lets it go once unloading is confirmed. The simulation polls nextOverheadEntity
 * per carrier. The first poll captures the carrier and sends a read event. Once onUnload has set
 * unloaded, the next poll returns the following entity and clears the capture state. A matching
 * catch message sets catchReceived and, in auto mode, starts a timeout whose onTimeout calls
 * onUnload. The nested Blinker flips the green lamp flag on a timer thread; it is created in
 * onStarted or onRestoreState and disposed in onReset or onExitRuntimeMode.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.dialogs.translog.OverheadUnloadingUnitV1RuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.ocs.telegram.RceMessageLOOP;
import com.obtedor.ocs.telegram.RceMessageM1CallEntryConfirmEvent;
import com.obtedor.ocs.telegram.RceMessageMECarrierReadEvent;
import com.obtedor.ocs.telegram.RceMessageS0ButtonLampCommand;
import com.obtedor.ocs.telegram.RceMessageSbButtonEvent;
import com.obtedor.ocs.telegram.RceMessageSwSetStationAutomaticCommand;
import com.obtedor.ocs.telegram.RceMessageSxStationOnEvent;
import com.obtedor.ocs.telegram.RceMessageSyStationOffEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

/**
 * These two port properties are skipped when reading or writing JSON.
 */
@JsonIgnoreProperties(value={"accumulationOutputPort", "defaultOutputPort"})
public class OverheadUnloadingUnitV1 extends AbstractOverheadUnit {

	private static final long serialVersionUID = 1L;

	// Flips the station's green lamp flag on its own java.util.Timer thread. Only one task can be
	// scheduled at a time, because startBlinking returns early while a task exists.
	static class Blinker implements Serializable {

		private static final long serialVersionUID = 1L;

		private final OverheadUnloadingUnitV1 station;

		public Blinker(OverheadUnloadingUnitV1 station) {
			this.station = station;
		}

		/**
		 * The Timer's thread starts when the Blinker is built. Once dispose cancels it, this
		 * Blinker cannot schedule again, so a new one is built on each start or restore.
		 */
		private transient Timer timer = new Timer();
		private BlinkerTimerTask task;
		/**
		 * This is the period in ms. With zero initial delay the lamp flips at once and then every
		 * 1.5 s, so one on/off cycle takes 3 s.
		 */
		private static final long DELAY = 1500L;

		/**
		 * Tracks whether a task is scheduled. onRestoreState reads it after a restore to decide
		 * whether to schedule again.
		 */
		@RuntimeState
		private boolean started;

		class BlinkerTimerTask extends TimerTask {

			@Override
			public void run() {
				// This runs on the timer thread. The toggle is synchronized and the flag is
				// volatile, so onDraw sees each flip.
				station.toggleGreenButtonLampEnabled();
			}

		}

		/**
		 * Repeated blink requests (lamp 2, or catch id "0") leave the running task in place
		 * instead of stacking a second one.
		 */
		public void startBlinking() {
			if (task != null)
				return;
			started = true;
			task = new BlinkerTimerTask();
			timer.scheduleAtFixedRate(task, 0L, DELAY);
		}

		/**
		 * Cancels only the task and keeps the timer for later starts. The lamp flag stays as the
		 * last flip left it, so callers set it afterwards.
		 */
		public void stopBlinking() {
			if (task == null)
				return;
			started = false;
			task.cancel();
			task = null;
		}

		/**
		 * Ends the timer thread without resetting started.
		 */
		public void dispose() {
			timer.cancel();
		}

		public boolean isStarted() {
			return started;
		}

	}

	// onReset copies this into autoMode, so it sets the auto mode at each start. A Sw telegram can
	// still change autoMode at runtime.
	@PropertyTooltip("Configure this flag to true for unloading to be confirmed automatically instead of being required to be confirmed by MFS.")
	protected boolean automaticConfirm;

	// The delay in ms passed to startTimeOut when a catch message arrives in auto mode.
	@PropertyTooltip("This time (in ms) determines how long automatic confirmation takes, when activated.")
	protected long automaticTime;

	// Read in onStarted to decide whether onStationOn runs at start.
	@PropertyTooltip("Configure this flag to true if the station should start up “switched on” when entering runtime mode.<br> Otherwise the station must be switched on manually by using the on/off button in the runtime dialog.")
	protected boolean stationInitialOn;

	@RuntimeState
	protected transient boolean autoMode;

	// The carrier being held. While it is null, nextOverheadEntity may capture the next arriving
	// carrier.
	@RuntimeState
	protected transient OverheadCarrier carrierForUnloading;

	@RuntimeState
	protected transient boolean stationOn;

	// Set by the first matching catch message. Together with carrierForUnloading it makes hasOrder
	// true, and onTimeout requires it.
	@RuntimeState
	protected transient boolean catchReceived;

	// Set by onUnload. It opens checkAllowPastNextWaypoint and lets nextOverheadEntity release the
	// held carrier, which also clears this flag.
	@RuntimeState
	protected transient boolean unloaded;

	@RuntimeState
	protected transient boolean nextOrder;

	@RuntimeState
	private transient boolean requestedNext;

	// Written by the timer thread and by lamp commands, and read while drawing, hence volatile.
	@RuntimeState
	private transient volatile boolean greenButtonLampEnabled;
	
	// Null outside runtime mode.
	@RuntimeState(embedded = true)
	private transient Blinker greenButtonBlinker;

	// Registers the unit as type CP1, sized 0.5 on each axis.
	public OverheadUnloadingUnitV1() {
		super(OverheadUnitType.CP1);
		sizex = 0.5;
		sizey = 0.5;
		sizez = 0.5;
	}

	// Copies the three settings into the "Unloading" property group. onPropertiesChanged reads
	// them back before calling super.
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("stationInitialOn", stationInitialOn, "Unloading");
		setBooleanProperty("automaticConfirm", automaticConfirm, "Unloading");
		setLongProperty("automaticTime", automaticTime, "Unloading");
	}

	@Override
	public void onPropertiesChanged() {
		stationInitialOn = getBooleanProperty("stationInitialOn");
		automaticConfirm = getBooleanProperty("automaticConfirm");
		automaticTime = getLongProperty("automaticTime");
		super.onPropertiesChanged();
	}

	// The Blinker exists before super.onRestoreState runs. Afterwards its started flag, as the
	// restore left it, decides whether the fresh timer schedules a task. stopBlinking is a no-op
	// on a new Blinker.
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

	// While stationOn is false, onRceTelegram drops every telegram and no read events are sent.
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

	public void onRequestNextOrder() {
		RceMessageSbButtonEvent sb = new RceMessageSbButtonEvent();
		sendTelegram(sb);
		setRequestedNext(true);
	}

	// Works in two phases. Example: carrier C stops at this unit as the front carrier on port 0
	// while nothing is held, so C is captured, a read event goes out and null keeps C waiting.
	// After onUnload, the next poll for C returns the following entity and frees the station.
	// While unloaded is set, any other carrier gets null.
	@Override
	public AbstractOverheadEntity nextOverheadEntity(OverheadCarrier carrier, AbstractOverheadEntity input) {
		if (unloaded) {
			if (carrier == carrierForUnloading) {
				// The next entity is fetched before the state is cleared. Clearing afterwards lets
				// the following carrier be captured on its next poll.
				AbstractOverheadEntity next = super.nextOverheadEntity(carrier, input);
				carrierForUnloading = null;
				unloaded = false;
				catchReceived = false;
				return next;
			}
		} else if (!carrier.isMoving() && carrier.isAtEntity(this) && carrierForUnloading == null) {
			if (isFirstInputCarrier(carrier, 0)) {
				if (core.isInfoLog()) {
					core.logInfo(this, "carrier in position for unloading: " + carrier);
				}
				carrierForUnloading = carrier;
				sendCarrierInReadPositionEvent(carrierForUnloading);
			}
		}
		return null;
	}

	// Nothing is queued while the station is off. A later catch message with id "0" can send the
	// event again.
	public void sendCarrierInReadPositionEvent(OverheadCarrier carrier) {
		if (stationOn) {
			RceMessageMECarrierReadEvent mE = new RceMessageMECarrierReadEvent();
			mE.setCarrierId(getLongValueOfOrZero(carrier.getCarrierId()));
			sendTelegram(mE);
		}
	}

	@Override
	public void onRceTelegram(RceTelegramNORM telegram) {
		// When the station is off, every telegram is dropped, including those super would handle.
		if (stationOn) {
			if (telegram instanceof RceMessageSwSetStationAutomaticCommand) {
				RceMessageSwSetStationAutomaticCommand sw = (RceMessageSwSetStationAutomaticCommand) telegram;
				handleSetAutomaticOnMessage(sw.isTargetStateOn());
			} else if (telegram instanceof RceMessageS0ButtonLampCommand) {
				RceMessageS0ButtonLampCommand s0 = (RceMessageS0ButtonLampCommand) telegram;
				handleButtonLampCommand(s0.getLamp(), s0);
			} else {
				super.onRceTelegram(telegram);
			}
		}
	}

	// autoMode is only read when a catch message arrives; onTimeout does not check it.
	private void handleSetAutomaticOnMessage(boolean isTargetStateOn) {
		if (isTargetStateOn) {
			core.logInfo(this, "handle auto mode switch ON");
			autoMode = true;
		} else {
			core.logInfo(this, "handle auto mode switch OFF");
			autoMode = false;
		}
	}

	// Only the first catch for the held carrier counts. It sets catchReceived and, in auto mode,
	// starts a timeout of automaticTime ms. Repeats and mismatched ids are only logged. Without
	// auto mode, nothing here calls onUnload.
	public void handleCatchMessage(String carrierId, RceMessageLOOP message) {
		// An id of "0" restarts blinking and re-sends the read event of a held carrier. The id
		// checks below still run for it.
		if (carrierId.equals("0")) {
			greenButtonBlinker.startBlinking();
			if (carrierForUnloading != null)
				sendCarrierInReadPositionEvent(carrierForUnloading);
		}
		if (core.isInfoLog()) {
			core.logInfo(this, "handle catch command: carrierForunloading=" + carrierForUnloading + ": " + message);
		}
		if (carrierForUnloading != null) {
			if (carrierForUnloading.getCarrierId().equals(carrierId)) {
				if (!catchReceived) {
					catchReceived = true;
					if (autoMode) {
						core.logDebug(this, "start auto load confirm for in " + automaticTime + "ms");
						startTimeOut(automaticTime);
					}
				} else {
					core.logWarn(this, "ignore duplicate catch command");
				}
			} else {
				core.logWarn(this, "received catch command for wrong carrier for unloading! " + carrierId + "!="
						+ carrierForUnloading.getCarrierId());
			}
		} else {
			core.logWarn(this, "received catch command but no carrier for unloading!");
		}
	}

	private void handleButtonLampCommand(int lamp, RceMessageLOOP message) {
		if (core.isInfoLog()) {
			core.logInfo(this, "button lamp command=" + lamp + ": " + message);
		}
		setGreenButtonLamp(lamp);
	}

	// Lamp 1 means steady on, 2 means blink, and any other value means off. Steady on stops
	// blinking first, so the timer cannot flip the flag after it is set. Synchronized with
	// toggleGreenButtonLampEnabled.
	public synchronized void setGreenButtonLamp(int lamp) {
		switch (lamp) {
		case 1:
			greenButtonBlinker.stopBlinking();
			greenButtonLampEnabled = true;
			break;
		case 2:
			greenButtonBlinker.startBlinking();
			break;
		default:
			greenButtonBlinker.stopBlinking();
			greenButtonLampEnabled = false;
			break;
		}
	}

	@Override
	public void onTimeout() {
		// Both conditions must hold, so a timeout firing after a reset or after the carrier was
		// released is only logged.
		if (carrierForUnloading != null && catchReceived) {
			if (core.isInfoLog()) {
				core.logInfo(this, "handle auto unload confirm timeout for carrier: " + carrierForUnloading);
			}
			onUnload();
		} else {
			core.logWarn(this, "handle auto unload confirm timeout but in wrong state");
		}
	}

	public synchronized void toggleGreenButtonLampEnabled() {
		greenButtonLampEnabled = !greenButtonLampEnabled;
	}

	// Setting unloaded opens the waypoint check and the release branch of nextOverheadEntity. The
	// M1 telegram goes out after the flag is set.
	public void onUnload() {
		unloaded = true;
		RceMessageM1CallEntryConfirmEvent m1 = new RceMessageM1CallEntryConfirmEvent();
		m1.setCarrierId(0L); // feedback an MFS dass carrier abgeholt wurde
		sendTelegram(m1);
	}

	@Override
	public boolean checkAllowPastNextWaypoint(OverheadCarrier carrier, AbstractOverheadEntity nextWaypoint) {
		// Every carrier asking is held until onUnload runs, whichever carrier it is.
		return unloaded;
	}

	// Clears all capture state and sets autoMode back to automaticConfirm. The Blinker's thread is
	// ended here, and onStarted builds a new one.
	@Override
	public void onReset() {
		super.onReset();
		stationOn = false;
		if (greenButtonBlinker != null) {
			greenButtonBlinker.dispose();
		}
		greenButtonBlinker = null;
		autoMode = automaticConfirm;
		catchReceived = false;
		unloaded = false;
		carrierForUnloading = null;
	}

	@Override
	public void onStarted() {
		// The Blinker is built before onStationOn can run.
		super.onStarted();
		greenButtonBlinker = new Blinker(this);
		if (stationInitialOn)
			onStationOn();
	}

	@Override
	public void onExitRuntimeMode() {
		super.onExitRuntimeMode();
		if (greenButtonBlinker != null) {
			greenButtonBlinker.dispose();
			greenButtonBlinker = null;
		}
	}

	// The diameter is half the width between the first two x points. For example, x points 100 and
	// 140 give a 20-pixel circle at the top-left point. It is drawn only while the flag is true,
	// so blinking shows as the circle appearing and vanishing.
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		int diameter = (this.xpointsi[1] - this.xpointsi[0]) / 2;
		if (greenButtonLampEnabled) {
			g.setColor(new Color(0, 255, 0));
			g.fillOval(xpointsi[0], ypointsi[0], diameter, diameter);
			g.setColor(getForegroundColor());
			g.drawOval(xpointsi[0], ypointsi[0], diameter, diameter);
		}
	}

	// If super.clone throws, the error is logged and null is returned.
	@Override
	public Object clone() {
		try {
			return (OverheadUnloadingUnitV1) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new OverheadUnloadingUnitV1RuntimeDialog(parent);
	}

	@Override
	public void onVisited(OverheadEntityVisitor visitor) {
		visitor.visit(this);
	}

	public boolean isStationOn() {
		return stationOn;
	}

	// True only for the held carrier, and only after its catch message.
	@Override
	public boolean hasOrder(OverheadCarrier carrier) {
		return carrier == carrierForUnloading && catchReceived;
	}

	// The order of checks sets precedence: error, then off, then idle, then unloaded, then catch
	// received, then held but not yet caught.
	@Override
	public Color getBackgroundColor() {
		if (isError())
			return core.entityErrorColor;
		if (!isStationOn())
			return core.getEntityOccupiedColor1();
		if (carrierForUnloading == null)
			return getBackgroundColorIdle();
		if (unloaded)
			return core.entityOccupiedColor2;
		if (catchReceived)
			return core.entityBusyColor;
		return core.entityOccupiedColor1;
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public long getAutomaticTime() {
		return automaticTime;
	}

	public void setAutomaticTime(long automaticTime) {
		this.automaticTime = automaticTime;
	}

	public OverheadCarrier getCarrierForUnloading() {
		return carrierForUnloading;
	}

	public boolean isRequestedNext() {
		return requestedNext;
	}

	public void setRequestedNext(boolean requestedNext) {
		this.requestedNext = requestedNext;
	}

	@Override
	public double getInputStopDistance(OverheadCarrier carrier) {
		return 0.0f;
	}
	
	// Returns true for every port number.
	@Override
	protected boolean isAccumulationOutput(final int port) {
		return true;
	}
	
}
