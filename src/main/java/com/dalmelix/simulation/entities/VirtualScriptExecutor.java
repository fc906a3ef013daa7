/*
 * Runs a Groovy script, taken from the entity's description, at a simulated time and optionally
 * again at a fixed interval. onStarted creates the shell and schedules the first timeout at time
 * executionTime. Each onTimeout prepends the imports from GroovyUtils, evaluates the script with
 * the simulation core bound as "core", and reschedules itself executionTime later only when repeat
 * is set. If the shell could not be created, timeouts do nothing.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.events.TimeOutEvent;
import com.dalmelix.simulation.utils.GroovyUtils;

import groovy.lang.GroovyShell;

public class VirtualScriptExecutor extends Entity 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Time of the first run and the gap between repeated runs, in the same units as core.now().
	 */
	protected long executionTime = 5000;
	protected boolean repeat = false;
	
	/**
	 * Transient, so onStarted creates it again for each run instead of saving it with the model.
	 */
	transient protected GroovyShell shell;

	// ---------------------------------------------------------------------------------------------------------------

	public VirtualScriptExecutor() 
	{
		super();
		
		// The description text serves as the script source; this default prints a greeting.
		description = "println(\"Hello World!\");";
	}
	
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void onAttributesChanged() 
	{
		super.onAttributesChanged();
		
		setLongProperty("executionTime", executionTime, "Script Executor");
		setBooleanProperty("repeat", repeat, "Script Executor");
	}

	@Override
	public void onPropertiesChanged() 
	{
		executionTime = getLongProperty("executionTime");
		repeat = getBooleanProperty("repeat");
		
		super.onPropertiesChanged();
	}
	
	
	// ---------------------------------------------------------------------------------------------------------------


	@Override
	public String getCategory() 
	{
		return "Virtual";
	}
	
	// ---------------------------------------------------------------------------------------------------------------


	@Override
	public Object clone()
	{
		try
		{
			return (VirtualScriptExecutor)super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public void onStarted()
	{
		super.onStarted();
		
		try
		{
			shell = new GroovyShell();

			TimeOutEvent event = new TimeOutEvent();
			// The first timeout is set at the absolute time executionTime, not relative to now.
			event.setTime(executionTime);
			event.setEntity(this);
			core.addEvent(event);
		}
		catch (Exception e)
		{
			core.logError(this, "uable to create groovy shell for script execution");
		}
	}

	@Override
	public void onTimeout()
	{
		if (shell != null)
		{
			// The line count is used only in the log message.
			int lines = getDescription().split(System.getProperty("line.separator")).length;
			
			String script = GroovyUtils.createGroovyImports() + getDescription();
			
			core.logInfo(this, "ececute script [" + lines + " lines]");
			onExecuteScript(script);
			
			TimeOutEvent event = new TimeOutEvent();
			event.setTime(core.now() + executionTime);
			event.setEntity(this);
			// When repeat is set, every timeout schedules the next one, so the script repeats for the rest of the run.
			if (repeat)
				core.addEvent(event);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------

	public void onExecuteScript(String script)
	{
		try
		{
			// evaluate script
			shell.setVariable("core", core);
			// The core is bound before evaluation so the script can use the simulation; any
			// exception is logged and the run continues.
			Object result = shell.evaluate(script);
			
			core.logInfo(this, "script executed, result is " + result);
		}
		catch (Exception e)
		{
			core.logError(this, "uable to execute script: " + e.toString(), e);
		}
	}
	
	
}
