package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.items.Bin;

/**
 * Informs the conveyor about an important occupancy change on the neighboring conveyor. 
 *     
 *  This allows the conveyor to re-schedule its output process.   
 *  
 * The event time is related to the neighboring conveyor.
 */
public class OccupancyNotificationEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected BinConveyor conveyor;
    
    protected Bin bin;
    
    /**
     * Passed unchanged to the conveyor; no range is checked here, so zero or negative values
     * arrive as given.
     */
    protected int timeout;
    
    /**
     * Constructor (for deserialization)
     */
    public OccupancyNotificationEvent()
    {
        
    }
    
    /**
     * Constructor
     * 
     * @param time arrival time of the bin
     * @param conveyor conveyor to notify (upstream neighbor)
     * @param bin delivered bin
     * @param timeout timeout value passed to the conveyor
     */
    public OccupancyNotificationEvent(long time, BinConveyor conveyor, Bin bin, int timeout)
    {
        // The time is the bin's arrival on the neighbor, not a time of the notified conveyor.
        super(time);
        this.conveyor = conveyor;
        this.bin = bin;
        this.timeout = timeout;
    }
    
    
    /**
     * The conveyor must be set before firing; the bin and timeout are forwarded as stored, so an
     * event built with the no-arg constructor hands over null and zero unless the setters fill
     * them.
     */
    @Override
    public void onEvent() {
        conveyor.onOccupancyNotification(bin, timeout);
    }


    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time 
                + ", order=" + order + ", created=" + created
                + ", conveyor=" + conveyor + ", bin=" + bin + ", timeout=" + timeout + "]";
    }


    public BinConveyor getConveyor() {
        return conveyor;
    }


    public void setConveyor(BinConveyor conveyor) {
        this.conveyor = conveyor;
    }


    public Bin getBin() {
        return bin;
    }


    public void setBin(Bin bin) {
        this.bin = bin;
    }


    public int getTimeout() {
        return timeout;
    }


    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }


}
