/*
 * Notifies an ITurner that a turn has finished by passing the stored rotation to onTurned when the
 * event fires; the turner and the rotation come from the constructor or the setters.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.ITurner;

/** 
 * This event notify 'turner' that a turn is finished.
 * 
 * 
 */
public class TurnedEvent extends Event
{
    private static final long serialVersionUID = 1L;

    protected ITurner turner;
    
    /**
     * Rotation reported back to the turner. It is passed with no range check and stays 0.0 when
     * the empty constructor is used and the setter is not called.
     */
    protected double turnRotation;

    public TurnedEvent()
    {
    }

    public TurnedEvent(long time, ITurner turner, double rotation)
    {
        super(time);
        this.turner = turner;
        this.turnRotation = rotation;
    }

    public ITurner getTurner()
    {
        return turner;
    }

    public void setTurner(ITurner turner)
    {
        this.turner = turner;
    }

    public double getTurnRotation()
    {
        return turnRotation;
    }

    public void setTurnRotation(double rotation)
    {
        this.turnRotation = rotation;
    }

    @Override
    public void onEvent()
    {
        turner.onTurned(turnRotation);
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", turner=" + turner + ", turnRotation=" + turnRotation + "]";
    }
}
