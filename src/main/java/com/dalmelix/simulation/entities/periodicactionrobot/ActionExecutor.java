package com.dalmelix.simulation.entities.periodicactionrobot;

import java.util.List;

/**
 * Interface for an object that is responsible for the actual work to be done. The worker threads of a
 * <code>PeriodicActionRobot</code> call <b>execute()</b> of an object of this type in a loop.
 */
public interface ActionExecutor {

    /**
     * Setup the executor. Called once each time the robot is started. An exception stops the robot.
     * 
     * @param id The ID of the <code>PeriodicActionRobot</code> calling this function
     * @param parameters Further custom parameters, parameter depend on the implementation itself
     */
    public void setup(String id, List<ActionParameter> parameters) throws Exception;

    /**
     * Executes the action once. An exception is logged by the robot and counted as an error in the statistics.
     * 
     * @param id The ID of the <code>PeriodicActionRobot</code> calling this function
     * @param workerNo Number of the worker, must be unique
     * @param disabled <code>true</code> when a pause of the <code>PeriodicActionRobot</code> has been requested
     * @param parameters Further custom parameters, parameter depend on the implementation itself
     * @return The action result, recorded in the statistics
     * @throws Exception if the action failed
     */
    public ActionResult execute(String id, int workerNo, boolean disabled, List<ActionParameter> parameters)
            throws Exception;

    /**
     * Reset the executor. Called once when the robot is stopped. Exceptions are ignored.
     */
    public void reset();
}
