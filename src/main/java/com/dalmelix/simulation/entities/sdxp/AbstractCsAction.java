/*
 * Base class for conveyor plugins that model a timed action, either on an item or on the conveyor
 * itself. A trigger starts the execution, records an end time from getExecutionTime and schedules
 * the conveyor to be triggered again at that time. The next trigger at or after that time finishes
 * the action, records its result and triggers the conveyor's outputs and inputs again. While the
 * action executes, the plugin reports busy and blocks input and output. Subclasses supply the
 * action's properties, and getActionResult defaults to "ok" unless the conveyor holds a forced
 * result under the action's name.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.RuntimeState;
import com.obtedor.socif.sdxp.cs.SdxpCsActionPointInstruction;
import com.obtedor.socif.sdxp.cs.SdxpCsActionStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCsAction extends AbstractCsPlugin {

	private static final long serialVersionUID = 1L;

	/**
	 * Runtime-only fields that are not serialized; executing is the busy flag read by
	 * readyForInput and readyForOutput, and onReset clears it.
	 */
	@RuntimeState
	protected transient boolean executing;
	@RuntimeState
	protected transient long executionStartTime;
	@RuntimeState
	protected transient long executionEndTime;
	/**
	 * Set once the uninstructed run has been handled since the last input, so onTrigger does not
	 * repeat the action for the same item.
	 */
	@RuntimeState
	protected transient boolean triggeredWithoutInstructions;
	
	@Override
	public AbstractCsAction clone() {
		// If cloning fails, the error is logged and null is returned.
		try {
			return (AbstractCsAction)super.clone();
		} catch (Exception e) {
			getCore().logError(this, "unable to clone plugin: " + e.toString(), e);
		}
		return null;
	}
	
	public abstract long getExecutionTime();
	public abstract boolean isRpInfoReply();
	public abstract boolean isApInstruction();
	public abstract boolean isNeedLuInfo();
	public abstract List<String> getParameterNames();
	public abstract boolean isActionRequiresItem();
	
	@Override
	public void onReset( AbstractSdxpConveyor _conveyor ) {
		super.onReset( _conveyor );
		executing = false;
	}
	
	/**
	 * Returns the first entry whose action name equals this plugin's name, or null for a null list
	 * or no match.
	 */
	public SdxpCsActionStructure getAction(List<SdxpCsActionStructure> actions) {
		if (actions != null) {
			for (SdxpCsActionStructure actionInstr : actions) {
				if (getName().equals(actionInstr.getAction())) {
					return actionInstr;
				}
			}
		}
		return null;
	}
	
	public void trackActionResultForItem( Item item, String result) {
		// Results are keyed by action name inside the item's "actRes" tag, so a second result for
		// the same action replaces the first. The map is written back so the tag holds the new
		// entry.
		Map<String,String> results = item.getJsonMapTag("actRes");
		if (results == null) {
			results = new HashMap<>();
		}
		results.put(getName(), result);
		item.setJsonMapTag("actRes", results);
	}
	
	public void trackActionResultWithoutItem( String result ) {
		conveyor.getOrCreateActionResults().put(getName(),result);
	}
	
	public boolean isExecuteWithoutInstructions(Item item) {
		// only when the conveyor is not in error and neither an info reply nor an action point instruction is expected
		return !(conveyor.isError() || isRpInfoReply() || isApInstruction());
	}

	public boolean isFinishedExecuting() {
		// Compares simulation time with the end time set by onStartExecution.
		return getCore().now() >= executionEndTime;
	}
	
	/**
	 * Returns true when the action completes on this call. An execution time of zero or less
	 * finishes at once. Otherwise the first call starts the execution and returns false, and later
	 * calls return true once the end time is reached: a 1500 ms action started at 4000 returns
	 * false on a trigger at 5000 and true on one at 5500.
	 */
	public boolean onTriggerForItem( Item item, SdxpCsActionStructure action, SdxpCsRpInstructionStructure instr) {
		if (getExecutionTime() <= 0) {
			onFinishExecution(item, action, getActionResult(item, action));
			return true;
		} else if (isExecuting()) {
			if (isFinishedExecuting()) {
				onFinishExecution(item, action, getActionResult(item, action));
				return true;
			}
		} else {
			onStartExecution(item, action);
		}
		return false;
	};
	
	/**
	 * Same flow as onTriggerForItem but with no item, so a result is stored in the conveyor's
	 * action results.
	 */
	public boolean onTriggerWithoutItem(SdxpCsActionStructure action, SdxpCsActionPointInstruction actionInstruction) {
		if (getExecutionTime() <= 0) {
			onFinishExecution(null, action, getActionResult(null, action));
			return true;
		} else if (isExecuting()) {
			if (isFinishedExecuting()) {
				onFinishExecution(null, action, getActionResult(null, action));
				return true;
			}
		} else {
			onStartExecution(null, action);
		}
		return false;
	}

	
	@Override
	public boolean onTrigger(Entity from) {
		// The uninstructed run happens at most once per input. Returning false while the action
		// still executes keeps the trigger pending; the flag is set only after it completes or
		// when it does not apply.
		if ( !triggeredWithoutInstructions ) {
			// Actions that need an item wait for one; the others also run on an empty conveyor.
			if ( conveyor.hasItem() || !isActionRequiresItem() ) {
				Item item = conveyor.getFirstItem();
				if ( isExecuteWithoutInstructions(item) && !onTriggerForItem(item,null,null) ) {
					return false;
				}
			}
			triggeredWithoutInstructions = true;
		}
		return true;
	}

	public void onStartExecution(Item item, SdxpCsActionStructure actionInstr) {
		if (item == null) {
			conveyor.logInfo("start " + getName() + " execution (duration: " + getExecutionTime() + " ms)");
		} else {
			conveyor.logInfo("start " + getName() + " execution " + item.getId() + " (duration: " + getExecutionTime() + " ms)");
		}
		// The conveyor is triggered again after the execution time, so the next onTrigger call
		// arrives when isFinishedExecuting becomes true.
		executing          = true;
		executionStartTime = getCore().now();
		executionEndTime   = executionStartTime + getExecutionTime();
		conveyor.triggerEntity(conveyor, getExecutionTime());
	};
	
	/**
	 * A forced result stored under this action's name on the conveyor overrides the default "ok".
	 */
	public String getActionResult(Item item, SdxpCsActionStructure actionInstr) {
		Map<String,String> forced = conveyor.getForcedActionResult();
		String forcedResult = forced == null ? null : forced.get(getName());
		if (forcedResult != null) {
			if (item == null) {
				conveyor.logInfo("apply forced result " + forcedResult + " for action " + getName());
			} else {
				conveyor.logInfo(item.getId() + " apply forced result " + forcedResult + " for action " + getName());
			}
			return forcedResult;
		}
		return "ok";
	}
	
	public boolean isSuccessful(String result) {
		return "ok".equals(result);
	}
	
	public void onFinishExecution(Item item, SdxpCsActionStructure actionInstr, String result) {
		if (item == null) {
			conveyor.logInfo("finished " + getName() + " execution with result " + result);
		} else {
			conveyor.logInfo("finished " + getName() + " execution for " + item.getId() + " with result " + result);
		}
		// Results are recorded only for instructed runs; uninstructed runs pass a null action and
		// store nothing.
		if (actionInstr != null) {
			if (item == null) {
				trackActionResultWithoutItem(result);
			} else {
				trackActionResultForItem(item, result);
			}
		}
		executing = false;
		// Only timed actions blocked the conveyor, so only they trigger its outputs and inputs
		// again, letting them retry now that it is no longer busy.
		if (getExecutionTime() > 0) {
			conveyor.triggerEntities(false, conveyor.getOutputs(), conveyor.getInputs());
		}
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		// A new item has arrived, so the uninstructed action may run again for it.
		triggeredWithoutInstructions = false;
	}
	
	@Override
	public void onOutput(Entity output, Item item) {
		// An item leaving ends any execution. For item-bound actions the flag stays set until the
		// next onInput.
		executing = false;
		if ( !isActionRequiresItem() ) {
			// allow the action to run again without instructions for the next trigger
			triggeredWithoutInstructions = false;
		}
	}
	
	@Override
	public Boolean readyForInput(Entity output, Item item) {
		// prevent entities of conveyor from propagating items while executing
		if (isBusy()) return false;
		
		return super.readyForInput(output, item);
	}

	@Override
	public Boolean readyForOutput(Entity output, Item item) {
		// prevent conveyor from outputting items while executing
		if (isBusy()) return false;
		
		return super.readyForOutput(output, item);
	}
	
	@Override
	public boolean isBusy() {
		return executing;
	}

	public boolean isExecuting() {
		return executing;
	}
	
	
}
