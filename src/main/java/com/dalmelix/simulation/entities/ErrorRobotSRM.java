/*
 * Injects forced errors into storage machines on a repeating timer. onReset collects every
 * AbstractSRM2 that canHandle accepts and reseeds a fixed-seed Random. onStarted queues the first
 * TimeOutEvent. Each onTimeout checks how many collected machines are in error. Below
 * activeErrorLimit, it picks one healthy machine at random and hands it to handle, which builds an
 * AbstractSRMError from a random entry of the errors list. It then schedules the next timeout. The
 * interrupted and timeoutPending flags together ensure that resuming through switchInterrupt
 * queues a new event only when none is outstanding.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.ErrorRobotSRMRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;

public class ErrorRobotSRM extends Entity implements ICreator {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Machines this robot may fault, rebuilt by onReset from the core's entities. It stays null
	 * until onReset or setSrms runs, so the counting and selection methods need one of those
	 * first.
	 */
	protected transient List<AbstractSRM2> srms;
	
	
	/**
	 * Created and seeded with 10 on each reset, so the machine and entry choices repeat from run
	 * to run when the simulation events are the same.
	 */
	protected transient Random random;
	
	@RuntimeState
	protected transient boolean interrupted;
	
	/**
	 * True while a TimeOutEvent queued by startErrorTimeout has not yet fired; switchInterrupt
	 * reads it so that at most one event is queued.
	 */
	private transient boolean timeoutPending;
	
	/**
	 * Delay added to core.now() for each timeout; a value of 0 or less stops all scheduling.
	 */
	protected int executionIntervall = 10000;
	
	protected boolean autoInterrupt = false;
	
	protected int activeErrorLimit = 3;
	
	protected List<ErrorRobotSRMEntry> errors = new ArrayList<>();
	
	/**
	 * Starts with two entries, for GET and PUT, both with item ".*", rack true, code 14999 and
	 * execute false. onPropertiesChanged replaces this list with the edited one.
	 */
	public ErrorRobotSRM() {
		errors.add(new ErrorRobotSRMEntry(".*", "GET", true, 14999, false));
		errors.add(new ErrorRobotSRMEntry(".*", "PUT", true, 14999, false));
	}

	@Override
	public String getCategory() {
		return "Robot";
	}
	
	@Override
	public void onReset() {
		super.onReset();
		random = new Random();
		random.setSeed(10);
		// With autoInterrupt set, the robot starts interrupted, and startErrorTimeout queues
		// nothing until switchInterrupt resumes it.
		interrupted = autoInterrupt;
		timeoutPending = false;
		srms = new ArrayList<>();
		
		// Only AbstractSRM2 entities passing canHandle are kept; the list stays fixed until the
		// next reset.
		for (Entity e : core.getEntities()) {
			if (e instanceof AbstractSRM2) {
				AbstractSRM2 srm = (AbstractSRM2) e;
				if (canHandle(srm)) {
					srms.add(srm);
				}
			}
		}
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		startErrorTimeout();
	}
	
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("executionIntervall", executionIntervall, "Error Handling");
		setBooleanProperty("autoInterrupt", autoInterrupt, "Error Handling");
		
		setIntegerProperty("activeErrorLimit", activeErrorLimit, "Error Handling");
		
		setListProperty("errors", errors, "Error Handling", createPojoListProperty(ErrorRobotSRMEntry.class));
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		executionIntervall = getIntegerProperty("executionIntervall");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		activeErrorLimit = getIntegerProperty("activeErrorLimit");
		
		errors = getListProperty("errors", ErrorRobotSRMEntry.class);
	}
	
	@Override
	public String getToolTip() {
		String toolTip = super.getToolTip();
		toolTip += "<br>executionIntervall=" + executionIntervall;
		toolTip += "<br>autoInterrupt=" + autoInterrupt;
		toolTip += "<br>activeErrorLimit=" + activeErrorLimit;
		toolTip += "<br>errors=" + errors.size();
		return toolTip;
	}
	
	@Override
	public void onTimeout() {
		// Cleared first because this event has fired. When interrupted, the method returns without
		// rescheduling, and switchInterrupt must restart the cycle.
		timeoutPending = false;
		if (interrupted) {
			return;							
		}
		// Reaching the limit skips injection but keeps the cycle running. With limit 3 and 3
		// machines in error, the next timeout checks again. A limit of 0 or less never injects.
		if (countSRMsInError() >= activeErrorLimit) {
			startErrorTimeout();
			return;							
		}
		// Picks uniformly among healthy machines; the isEmpty guard matters because nextInt(0)
		// throws. With 3 eligible machines, nextInt(3) yields 0, 1 or 2.
		List<AbstractSRM2> list = getSRMsNotInError();
		if (!list.isEmpty()) {						
			AbstractSRM2 srm = list.get(random.nextInt(list.size()));
			handle(srm, true); 
		} 		
		// Rescheduled whether or not a machine was faulted, so the cycle keeps running.
		startErrorTimeout();
	}
	
	/**
	 * Accepts PalletSRM2, BinSRM2 and BinNavette2, including their subclasses; any other
	 * AbstractSRM2 is ignored.
	 */
	public boolean canHandle(AbstractSRM2 srm) {
		if (srm instanceof PalletSRM2) {
			return true;
		} else if (srm instanceof BinSRM2) {
			return true;
		} else if (srm instanceof BinNavette2) {
			return true;
		}
		return false;
	}

	public void handle(AbstractSRM2 srm, boolean setError) {
		
		// Guards nextInt, which throws on 0; with no entries, only a log line is written.
		if (!errors.isEmpty()) {
			ErrorRobotSRMEntry selected = errors.get(random.nextInt(errors.size()));
			
			AbstractSRMError srmError = new AbstractSRMError();
			srmError.setItem(selected.getItem());
			srmError.setOrder(selected.getOrder());
			srmError.setRack(selected.isRack()); 
			srmError.setExecute(selected.isExecute());
			srmError.setCode(selected.getCode());
			// Reset is always true. TU length, width, height and weight are set to -1 because the
			// entry has no such fields.
			srmError.setReset(true);			
			srmError.setTuLength(-1);
			srmError.setTuWidth(-1);
			srmError.setTuHeight(-1);
			srmError.setTuWeight(-1);
			srm.getForcedErrors().add(srmError);
			
			srm.triggerEntity();
			srm.triggerObservers();
			
			core.logInfo(this, "add srm error to srm " + srm);
		} else {
			core.logInfo(this, "skip execution, no srm errors defined");
		}
	}
	
	/**
	 * A machine counts as in error when isError or isDeviceError is true. The not-in-error methods
	 * use the exact negation, so both counts together always equal srms.size().
	 */
	public int countSRMsInError() {
		int result = 0;
		for (AbstractSRM2 srm : srms) { 
			if (srm.isError() || srm.isDeviceError()) {
				result++;
			}
		}
		return result;
	}
	
	public int countSRMsNotInError() {
		int result = 0;
		for (AbstractSRM2 srm : srms) { 
			if (!srm.isError() && !srm.isDeviceError()) {
				result++;
			}
		}
		return result;
	}
	
	protected List<AbstractSRM2> getSRMsInError() {
		List<AbstractSRM2> result = new ArrayList<>();
		for (AbstractSRM2 srm : srms) { 
			if (srm.isError() || srm.isDeviceError()) {
				result.add(srm);
			}
		}
		return result;
	}
	
	public List<AbstractSRM2> getSRMsNotInError() {
		List<AbstractSRM2> result = new ArrayList<>();
		for (AbstractSRM2 srm : srms) { 
			if (!srm.isError() && !srm.isDeviceError()) {
				result.add(srm);
			}
		}
		return result;
	}
	
	/**
	 * Flips the flag and schedules only if no event is queued. If an event is still queued, that
	 * event fires later and continues the cycle, unless the robot is interrupted by then.
	 */
	@Override
	public void switchInterrupt() {
		interrupted = !interrupted;
		if (!timeoutPending) {
			startErrorTimeout();
		}
	}
	
	/**
	 * Does nothing when the interval is 0 or less or when interrupted. Example: now 5000 and
	 * interval 10000 queue an event at 15000 and set timeoutPending.
	 */
	public void startErrorTimeout() {
		if (executionIntervall <= 0) {
			return;
		}
		if (!interrupted) {
			TimeOutEvent event = new TimeOutEvent();
			event.setTime(core.now() + executionIntervall);
			event.setEntity(this);
			core.addEvent(event);
			timeoutPending = true;
		}
	}
	
	@Override
	public Color getBackgroundColor() {
		// Error takes precedence over interrupted, and interrupted over holding an item.
		if (isError()) {
			return core.entityErrorColor;
		} else if (interrupted) {
			return core.entityInterruptColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		return core.entityIdleColor;
	}
	
	@Override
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

	public List<ErrorRobotSRMEntry> getErrors() {
		return errors;
	}

	public void setErrors(List<ErrorRobotSRMEntry> errors) {
		this.errors = errors;
	}
}
