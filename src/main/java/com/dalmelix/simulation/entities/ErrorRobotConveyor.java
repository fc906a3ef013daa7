/*
 * Injects faults into a running simulation. On each timeout event it either raises an error on a
 * random conveyor that is not in error or clears one that is, then schedules the next event
 * executionIntervall milliseconds later. The candidate conveyors are collected at each reset from
 * all core entities, keeping supported conveyor types whose alias passes the filters. The choice
 * uses a fair coin or, with gaussianRandom, a threshold around half the error limit. The
 * interrupted flag stops the chain, and timeoutPending records whether an event is queued so
 * switchInterrupt does not add a second one.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ErrorRobotConveyorRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.StringListProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

/**
 * A robot which sets and unsets conveyor errors of conveyors in the same
 * simulation
 */
public class ErrorRobotConveyor extends Entity implements ICreator {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("time in milliseconds between two executions.<br>Each execution the robot will set or unset an error on a randomly selected conveyor")
	protected int executionIntervall = 20000;

	@PropertyTooltip("if true the robot is interrupted by default when the simulation starts")
	protected boolean autoInterrupt = false;

	@PropertyTooltip("the limit for active conveyor errors")
	protected int activeErrorLimit = 10;

	@PropertyTooltip("if true then number of error conveyors will tend toward half of the activeErrorLimit")
	protected boolean gaussianRandom;

	@PropertyTooltip("list of filters on conveyor alias.<br> - empty list means all conveyors<br> - otherwise only conveyors which match one of the filters")
	protected List<String> conveyorFilters;

	/**
	 * Snapshot built by initializeConveyors; conveyors added to the simulation later are not
	 * picked up until the next reset.
	 */
	protected transient List<AbstractConveyor> conveyors;

	/**
	 * Number of conveyors in error, shown by onDraw. It is recounted from the conveyors at reset
	 * and at each timeout, then adjusted by one for the change just made.
	 */
	@RuntimeState
	protected transient int errors;

	protected transient Random random;

	@RuntimeState
	protected transient boolean interrupted;

	/**
	 * True from scheduling an event until onTimeout runs.
	 */
	private transient boolean timeoutPending;

	@Override
	public String getCategory() {
		return "Robot";
	}

	@Override
	public void onReset() {
		super.onReset();
		random = new Random();
		// The fixed seed makes each run after a reset repeat the same decisions and picks, given
		// the same conveyors in the same order.
		random.setSeed(10L);
		interrupted = autoInterrupt;
		timeoutPending = false;
		// Must come before the error count, because getConveyorInError iterates the list built
		// here.
		initializeConveyors();
		errors = getConveyorInError().size();
	}

	/**
	 * Assigns valid conveyors to {@link #conveyors}
	 */
	public void initializeConveyors() {
		this.conveyors = new ArrayList<>();
		for (Entity e : core.getEntities()) {
			if (e instanceof AbstractConveyor) {
				AbstractConveyor conveyor = (AbstractConveyor) e;
				if (canHandle(conveyor) && matchesFilter(conveyor)) {
					conveyors.add(conveyor);
				}
			}
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();
		startErrorTimeout();
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("executionIntervall", executionIntervall, "Error Handling");
		setBooleanProperty("autoInterrupt", autoInterrupt, "Error Handling");
		setIntegerProperty("activeErrorLimit", activeErrorLimit, "Error Handling");
		setBooleanProperty("gaussianRandom", gaussianRandom, "Error Handling");
		setListProperty("conveyorFilters", conveyorFilters, "Error Handling", new StringListProperty());
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		executionIntervall = getIntegerProperty("executionIntervall");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		activeErrorLimit = getIntegerProperty("activeErrorLimit");
		gaussianRandom = getBooleanProperty("gaussianRandom");
		conveyorFilters = getListProperty("conveyorFilters", String.class);
	}

	@Override
	public String getToolTip() {
		String toolTip = super.getToolTip();
		toolTip += "<br>executionIntervall=" + executionIntervall;
		toolTip += "<br>autoInterrupt=" + autoInterrupt;
		toolTip += "<br>activeErrorLimit=" + activeErrorLimit;
		return toolTip;

	}

	@Override
	public void onTimeout() {
		// Cleared first so that a later switchInterrupt knows nothing is queued. An interrupted
		// robot does not reschedule here, which ends the chain until switchInterrupt resumes it.
		timeoutPending = false;
		if (!interrupted) {
			boolean setError = false;
			List<AbstractConveyor> inErrorlist = getConveyorInError();
			errors = inErrorlist.size();
			if (gaussianRandom) {
				// Integer division shapes the threshold. With activeErrorLimit 10 it is 3g + 5, so
				// 4 errors with g = 0 sets an error, while 6 errors needs g above 1/3. For limits
				// below 3 the Gaussian term becomes zero and the threshold is fixed at limit / 2.
				setError = inErrorlist.size() < random.nextGaussian() * (activeErrorLimit / 3) + activeErrorLimit / 2;
			} else {
				setError = random.nextBoolean();
			}
			if (setError) {
				// Even when chosen, no error is set once the limit is reached or every conveyor is
				// already in error; the next execution is still scheduled.
				if (inErrorlist.size() < activeErrorLimit) {
					List<AbstractConveyor> notInErrorlist = getConveyorsNotInError();
					if (!notInErrorlist.isEmpty()) {
						AbstractConveyor conveyor = notInErrorlist.get(random.nextInt(notInErrorlist.size()));
						handle(conveyor, true);
						errors++;
					}
				}
			} else {
				// With no conveyor in error, this round changes nothing.
				if (!inErrorlist.isEmpty()) {
					AbstractConveyor conveyor = inErrorlist.get(random.nextInt(inErrorlist.size()));
					handle(conveyor, false);
					errors--;
				}
			}
			startErrorTimeout();
		}
	}

	/**
	 * @param conveyor to check
	 * @return true when the conveyor alias id matches one of the filters or when
	 *         filters are empty. false otherwise
	 */
	public boolean matchesFilter(AbstractConveyor conveyor) {
		// A null or empty filter list accepts every conveyor; otherwise the first filter that
		// matches the alias accepts it.
		if (conveyorFilters != null && !conveyorFilters.isEmpty()) {
			for (String filter : conveyorFilters) {
				if (RoutingUtils.matches(filter, conveyor.getAliasId())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * checks if the robot can handle the supplied conveyor
	 * 
	 * @param conveyor conveyor to test
	 * @return true if the robot can handle, false otherwise
	 */
	public boolean canHandle(AbstractConveyor conveyor) {
		// Only these six conveyor types are eligible; initializeConveyors skips any other
		// AbstractConveyor.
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
		} else if (conveyor instanceof AbstractSdxpConveyor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * sets or unsets an error for the supplied conveyor
	 * 
	 * @param conveyor to modify
	 * @param setError if true an error is set, if false the error will be removed
	 */
	public void handle(AbstractConveyor conveyor, boolean setError) {
		core.logInfo(this, "set conveyor error to " + setError + " for conveyor " + conveyor);

		if (setError) {
			conveyor.onErrorOn();
		} else {
			conveyor.onErrorOff();
		}
		// The triggers run both after setting and after clearing an error.
		conveyor.triggerEntity();
		conveyor.triggerInputs();
		conveyor.triggerOutputs();
		conveyor.triggerObservers();
	}

	protected List<AbstractConveyor> getConveyorInError() {
		List<AbstractConveyor> result = new ArrayList<>();
		for (AbstractConveyor conveyor : conveyors) {
			if (conveyor.isError()) {
				result.add(conveyor);
			}
		}
		return result;
	}

	public List<AbstractConveyor> getConveyorsNotInError() {
		List<AbstractConveyor> result = new ArrayList<>();
		for (AbstractConveyor conveyor : conveyors) {
			if (!conveyor.isError()) {
				result.add(conveyor);
			}
		}
		return result;
	}

	@Override
	public void switchInterrupt() {
		// Resuming schedules a new execution unless one is still queued, which then continues the
		// chain. Interrupting schedules none, and an already queued event then finds the robot
		// interrupted and does nothing.
		interrupted = !interrupted;
		if (!timeoutPending) {
			startErrorTimeout();
		}
	}

	public void startErrorTimeout() {
		// A non-positive interval disables scheduling, so the robot then never acts on its own.
		if (executionIntervall > 0 && !interrupted) {
			TimeOutEvent event = new TimeOutEvent();
			event.setTime(core.now() + executionIntervall);
			event.setEntity(this);
			core.addEvent(event);
			timeoutPending = true;
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		if (viewport.showDetails(core)) {
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			String s = "errors: " + errors;
			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			// Centres the label on the entity position. The text is shifted left by half its
			// width, and the baseline is moved so the vertical middle of the text sits on the
			// position.
			x = x - metrics.stringWidth(s) / 2;
			y = y - metrics.getHeight() / 2 + metrics.getAscent();
			g.drawString(s, x, y);
		}
	}

	@Override
	public Color getBackgroundColor() {
		if (interrupted) {
			return core.entityInterruptColor;
		}
		return core.entityIdleColor;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new ErrorRobotConveyorRuntimeDialog(parent);
	}

	public List<AbstractConveyor> getConveyors() {
		// Returns the live list rather than a copy, so changes made through it affect which
		// conveyors the robot picks.
		return conveyors;
	}

	public void setConveyors(List<AbstractConveyor> conveyors) {
		// A replaced list is used only until the next reset, which rebuilds it.
		this.conveyors = conveyors;
	}

	public Random getRandom() {
		return random;
	}

	public void setRandom(Random random) {
		this.random = random;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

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

	public boolean isGaussianRandom() {
		return gaussianRandom;
	}

	public void setGaussianRandom(boolean gaussianRandom) {
		this.gaussianRandom = gaussianRandom;
	}

	public List<String> getConveyorFilters() {
		return conveyorFilters;
	}

	public void setConveyorFilters(List<String> conveyorFilters) {
		this.conveyorFilters = conveyorFilters;
	}

}
