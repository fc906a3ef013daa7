/*
 * Adds forced errors to randomly chosen SRMs on a repeating simulation timeout. onReset collects
 * the PalletSRM2, BinSRM2 and BinNavette2 entities, reseeds the random source and sets the
 * interrupt flag from autoInterrupt. onStarted queues the first TimeOutEvent. Each onTimeout picks
 * an SRM that is in neither error nor device error, but only while fewer than activeErrorLimit
 * SRMs are. handle then appends an AbstractSRMError built from a random entry of the editable
 * errors list, and a new timeout is requested. timeoutPending guards switchInterrupt against
 * queuing a second event.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ErrorRobotSRMRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.TimeOutEvent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

@Deprecated
public class RobotSRMError extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled only by onReset; the count and list methods below need it to have run first.
	 */
	protected transient List<AbstractSRM2> srms;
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
	protected int activeErrorLimit = 3;
	/**
	 * Error templates, one of which is drawn for each injection; unlike srms, this list is
	 * persisted and edited as a property.
	 */
	protected List<RobotSRMErrorEntry> errors = new ArrayList<RobotSRMErrorEntry>();

	public RobotSRMError() {
		// Two default templates with item ".*", orders GET and PUT, rack true, code 14999 and
		// execute false; onPropertiesChanged replaces the whole list.
		errors.add(new RobotSRMErrorEntry(".*", "GET", true, 14999, false));
		errors.add(new RobotSRMErrorEntry(".*", "PUT", true, 14999, false));
	}

	public String getCategory() {
		return "Robot";
	}

	public void onReset() {
		super.onReset();
		random = new Random();
		// The fixed seed makes the choice of SRM and template repeat after every reset, given the
		// same timing.
		random.setSeed(10);
		interrupted = autoInterrupt;
		timeoutPending = false;
		srms = new ArrayList<AbstractSRM2>();
		for (Entity e : core.getEntities()) {
			if (e instanceof AbstractSRM2) {
				AbstractSRM2 srm = (AbstractSRM2) e;
				if (canHandle(srm)) {
					srms.add(srm);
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
		setIntegerProperty("executionIntervall", executionIntervall,
				"Error Handling");
		setBooleanProperty("autoInterrupt", autoInterrupt, "Error Handling");
		setIntegerProperty("activeErrorLimit", activeErrorLimit,
				"Error Handling");
		// Exposes the errors list for editing as a list of RobotSRMErrorEntry objects.
		setListProperty("errors", errors, "Error Handling",
				createPojoListProperty(RobotSRMErrorEntry.class));
	}

	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		executionIntervall = getIntegerProperty("executionIntervall");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		activeErrorLimit = getIntegerProperty("activeErrorLimit");
		errors = getListProperty("errors", RobotSRMErrorEntry.class);
	}

	public String getToolTip() {
		String toolTip = super.getToolTip();
		toolTip += "<br>executionIntervall=" + executionIntervall;
		toolTip += "<br>autoInterrupt=" + autoInterrupt;
		toolTip += "<br>activeErrorLimit=" + activeErrorLimit;
		toolTip += "<br>errors=" + errors.size();
		return toolTip;
	}

	public void onTimeout() {
		// No reschedule happens when interrupted. At activeErrorLimit nothing is injected, but the
		// next timeout checks again.
		timeoutPending = false;
		// Example with limit 3: if two SRMs show isError or isDeviceError, one more is injected;
		// at three, none is.
		if ((!interrupted) && (countSRMsInError() < activeErrorLimit)) {
			List<AbstractSRM2> list = getSRMsNotInError();
			if (!list.isEmpty()) {
				AbstractSRM2 srm = list
						.get(random.nextInt(list.size()));
				handle(srm, true);
			}
		}
		startErrorTimeout();
	}

	public boolean canHandle(AbstractSRM2 srm) {
		if ((srm instanceof PalletSRM2)) {
			return true;
		} else if ((srm instanceof BinSRM2)) {
			return true;
		} else if ((srm instanceof BinNavette2)) {
			return true;
		}
		return false;
	}

	public void handle(AbstractSRM2 srm, boolean setError) {
		// With an empty errors list, nothing is added; the call is only logged.
		if (!errors.isEmpty()) {
			RobotSRMErrorEntry selected = errors
					.get(random.nextInt(errors.size()));
			// Copies the template fields; every injected error also gets reset true and -1 for all
			// four TU values.
			AbstractSRMError srmError = new AbstractSRMError();
			srmError.setItem(selected.getItem());
			srmError.setOrder(selected.getOrder());
			srmError.setRack(selected.isRack());
			srmError.setExecute(selected.isExecute());
			srmError.setCode(selected.getCode());
			srmError.setReset(true);
			srmError.setTuLength(-1);
			srmError.setTuWidth(-1);
			srmError.setTuHeight(-1);
			srmError.setTuWeight(-1);
			// Appends to the SRM's forced-error list, then triggers the SRM and its observers.
			srm.getForcedErrors().add(srmError);
			srm.triggerEntity();
			srm.triggerObservers();
			core.logInfo(this, "add srm error to srm " + srm);
		} else {
			core.logInfo(this, "skip execution, no srm errors defined");
		}
	}

	public int countSRMsInError() {
		int result = 0;
		for (AbstractSRM2 srm : srms) {
			// An SRM counts as in error if either flag is set.
			if ((srm.isError()) || (srm.isDeviceError())) {
				result++;
			}
		}
		return result;
	}

	/**
	 * The result plus countSRMsInError always equals srms.size().
	 */
	public int countSRMsNotInError() {
		int result = 0;
		for (AbstractSRM2 srm : srms) {
			if ((!srm.isError()) && (!srm.isDeviceError())) {
				result++;
			}
		}
		return result;
	}

	protected List<AbstractSRM2> getSRMsInError() {
		List<AbstractSRM2> result = new ArrayList<AbstractSRM2>();
		for (AbstractSRM2 srm : srms) {
			if ((srm.isError()) || (srm.isDeviceError())) {
				result.add(srm);
			}
		}
		return result;
	}

	public List<AbstractSRM2> getSRMsNotInError() {
		List<AbstractSRM2> result = new ArrayList<AbstractSRM2>();
		for (AbstractSRM2 srm : srms) {
			if ((!srm.isError()) && (!srm.isDeviceError())) {
				result.add(srm);
			}
		}
		return result;
	}

	/**
	 * Toggles the flag; a new event is queued only when none is pending and the new state is not
	 * interrupted.
	 */
	public void switchInterrupt() {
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
		return new ErrorRobotSRMRuntimeDialog(parent);
	}

	public List<AbstractSRM2> getSrms() {
		return srms;
	}

	public void setSrms(List<AbstractSRM2> srms) {
		this.srms = srms;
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

	public List<RobotSRMErrorEntry> getErrors() {
		return errors;
	}

	public void setErrors(List<RobotSRMErrorEntry> errors) {
		this.errors = errors;
	}
}
