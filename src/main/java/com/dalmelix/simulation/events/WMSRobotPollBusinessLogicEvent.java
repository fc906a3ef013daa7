/*
 * Makes a WMSRobot poll its business logic as part of the event sequence: at the scheduled time
 * onEvent calls onSynchPollBuisnessLogic on the stored robot.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.WMSRobot;

/**
 * This event is triggered to poll business logic synchronously using {@link WMSRobot#onSynchPollBuisnessLogic()}.
 */
public class WMSRobotPollBusinessLogicEvent extends Event
{
    private static final long serialVersionUID = 1L;

    /**
     * Robot to poll; it must be set, through the constructor or setRobot, before the event fires,
     * because it is dereferenced directly.
     */
    protected WMSRobot robot;

    public WMSRobotPollBusinessLogicEvent()
    {
    }
    
    public WMSRobotPollBusinessLogicEvent(long time, WMSRobot robot)
    {
        super(time);
        this.robot = robot;
    }

    public WMSRobot getRobot()
    {
        return robot;
    }

    public void setRobot(WMSRobot robot)
    {
        this.robot = robot;
    }


    @Override
    public void onEvent()
    {
        this.robot.onSynchPollBuisnessLogic();
    }


    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", robot=" + robot + "]";
    }
}
