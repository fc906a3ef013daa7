/*
 * Puts conveyors into error and takes them out again at random, on a repeating simulation timeout.
 * onReset collects the conveyors of the supported types, reseeds the random source and sets the
 * interrupt flag from autoInterrupt. onStarted queues the first TimeOutEvent. Each onTimeout flips
 * a coin: it either sets an error on a random healthy conveyor, as long as fewer than
 * activeErrorLimit are in error, or clears one that is already in error. It then queues the next
 * timeout. timeoutPending records whether an event is queued, so switchInterrupt never adds a
 * second one.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ErrorRobotConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.TimeOutEvent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

@Deprecated
public class RobotConveyorError extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled only by onReset; the count and list methods below iterate it, so they need onReset to
	 * have run first.
	 */
	protected transient List<AbstractConveyor> conveyors;
	protected transient Random random;
	protected transient boolean interrupted;
	/**
	 * True from the moment startErrorTimeout queues an event until onTimeout handles it.
	 */
	private transient boolean timeoutPending;

	/**
	 * Delay added to core.now() for each timeout; zero or a negative value stops all scheduling.
	 */
	protected int executionIntervall = 10000;
	protected boolean autoInterrupt = false;
	/**
	 * With 3, an onTimeout that finds three conveyors in error injects nothing this round.
	 */
	protected int activeErrorLimit = 3;

	public String getCategory() {
		return "Robot";
	}

	public void onReset() {
		super.onReset();
		random = new Random();
		// The fixed seed makes the choices repeat after every reset, given the same conveyors and
		// the same timing.
		random.setSeed(10);
		// autoInterrupt only decides the state at reset; switchInterrupt and setInterrupted change
		// it at runtime.
		interrupted = autoInterrupt;
		timeoutPending = false;
		conveyors = new ArrayList<AbstractConveyor>();
		for (Entity e : core.getEntities()) {
			if (e instanceof AbstractConveyor) {
				AbstractConveyor conveyor = (AbstractConveyor) e;
				if (canHandle(conveyor)) {
					conveyors.add(conveyor);
				}
			}
		}
	}

	public void onStarted() {
		super.onStarted();
		startErrorTimeout();
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Registers the three editable values under "Error Handling"; onPropertiesChanged reads
		// them back under the same keys.
		setIntegerProperty("executionIntervall", executionIntervall,
				"Error Handling");
		setBooleanProperty("autoInterrupt", autoInterrupt, "Error Handling");
		setIntegerProperty("activeErrorLimit", activeErrorLimit,
				"Error Handling");
	}

	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		executionIntervall = getIntegerProperty("executionIntervall");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		activeErrorLimit = getIntegerProperty("activeErrorLimit");
	}

	public String getToolTip() {
		String toolTip = super.getToolTip();
		toolTip += "<br>executionIntervall=" + executionIntervall;
		toolTip += "<br>autoInterrupt=" + autoInterrupt;
		toolTip += "<br>activeErrorLimit=" + activeErrorLimit;
		return toolTip;
	}

	public void onTimeout() {
		// Cleared first so that the reschedule below, or a later switchInterrupt, can queue a new
		// event.
		timeoutPending = false;
		if (!interrupted) {
			// Roughly even odds of setting or clearing; if there is nothing to clear, only the
			// reschedule happens.
			if (random.nextBoolean()) {
				if (countConveyorsInError() < activeErrorLimit) {
					List<AbstractConveyor> list = getConveyorsNotInError();
					if (!list.isEmpty()) {
						AbstractConveyor conveyor = list
								.get(random.nextInt(list.size()));
						handle(conveyor, true);
					}
				}
				startErrorTimeout();
			} else {
				List<AbstractConveyor> list = getConveyorInError();
				if (!list.isEmpty()) {
					AbstractConveyor conveyor = list
							.get(random.nextInt(list.size()));
					handle(conveyor, false);
				}
				startErrorTimeout();
			}
		}
	}

	/**
	 * Only these five conveyor types take part; onReset skips any other AbstractConveyor.
	 */
	public boolean canHandle(AbstractConveyor conveyor) {
		if (conveyor instanceof PalletConveyor) {
			return true;
		} else if (conveyor instanceof TT08xxPalletConveyor) {
			return true;
		} else if (conveyor instanceof BinConveyor) {
			return true;
		} else if (conveyor instanceof BinCaseConveyor) {
			return true;
		} else if (conveyor instanceof PCXBinConveyor) {
			return true;
		}
		return false;
	}

	public void handle(AbstractConveyor conveyor, boolean setError) {
		core.logInfo(this, "set conveyor error to " + setError
				+ " for conveyor " + conveyor);
		if (setError) {
			conveyor.onErrorOn();
		} else {
			conveyor.onErrorOff();
		}
		// The triggers run after onErrorOn or onErrorOff, so they see the changed error state.
		conveyor.triggerEntity();
		conveyor.triggerInputs();
		conveyor.triggerOutputs();
		conveyor.triggerObservers();
	}

	public int countConveyorsInError() {
		int result = 0;
		for (AbstractConveyor conveyor : conveyors) {
			if (conveyor.isError()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * The result plus countConveyorsInError always equals conveyors.size().
	 */
	public int countConveyorsNotInError() {
		int result = 0;
		for (AbstractConveyor conveyor : conveyors) {
			if (!conveyor.isError()) {
				result++;
			}
		}
		return result;
	}

	protected List<AbstractConveyor> getConveyorInError() {
		List<AbstractConveyor> result = new ArrayList<AbstractConveyor>();
		for (AbstractConveyor conveyor : conveyors) {
			if (conveyor.isError()) {
				result.add(conveyor);
			}
		}
		return result;
	}

	public List<AbstractConveyor> getConveyorsNotInError() {
		List<AbstractConveyor> result = new ArrayList<AbstractConveyor>();
		for (AbstractConveyor conveyor : conveyors) {
			if (!conveyor.isError()) {
				result.add(conveyor);
			}
		}
		return result;
	}

	public void switchInterrupt() {
		// Switching back on schedules a fresh timeout unless one is still pending. Switching off
		// relies on onTimeout ignoring the pending one.
		interrupted = !interrupted;
		if (!timeoutPending) {
			startErrorTimeout();
		}
	}

	public void startErrorTimeout() {
		// If the interval is not positive or the robot is interrupted, nothing is queued and
		// timeoutPending keeps its value.
		if ((executionIntervall > 0) && (!interrupted)) {
			TimeOutEvent event = new TimeOutEvent();
			event.setTime(core.now() + executionIntervall);
			event.setEntity(this);
			core.addEvent(event);
			timeoutPending = true;
		}
	}

	/**
	 * Priority: own error first, then interrupt, then occupied, then idle.
	 */
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		} else if (interrupted) {
			return core.entityInterruptColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		return core.entityIdleColor;
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ErrorRobotConveyorRuntimeDialog(parent);
	}

	/**
	 * Returns the field's list itself.
	 */
	public List<AbstractConveyor> getConveyors() {
		return conveyors;
	}

	public void setConveyors(List<AbstractConveyor> conveyors) {
		this.conveyors = conveyors;
	}

	public Random getRandom() {
		return random;
	}

	public void setRandom(Random random) {
		this.random = random;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Unlike switchInterrupt, this never queues a timeout.
	 */
	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public int getExecutionIntervall() {
		return executionIntervall;
	}

	public void setExecutionIntervall(int executionIntervall) {
		this.executionIntervall = executionIntervall;
	}

	public boolean isAutoInterrupt() {
		return autoInterrupt;
	}

	public void setAutoInterrupt(boolean autoInterrupt) {
		this.autoInterrupt = autoInterrupt;
	}

	public int getActiveErrorLimit() {
		return activeErrorLimit;
	}

	public void setActiveErrorLimit(int activeErrorLimit) {
		this.activeErrorLimit = activeErrorLimit;
	}
}
