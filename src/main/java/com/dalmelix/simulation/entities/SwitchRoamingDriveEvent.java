/*
 * Scheduled event that holds a shuttle and a TT141x order. When it fires, it passes the order to
 * the shuttle's handleTransportCompletionAfterDriveSwitch so the shuttle can finish the transport
 * after switching its drive. The delay for the switch comes from the time given at construction.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.telegrams.ngkp.TT141x;

public class SwitchRoamingDriveEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected BinFlexiRoamingShuttle shuttle;
    protected TT141x tt141xOrder;

    /**
     * Leaves shuttle and order null, so both must be set through the setters before onEvent runs,
     * or the shuttle call fails.
     */
    public SwitchRoamingDriveEvent() {
    }

    /**
     * switch the roaming drive, takes time
     * @param driveSwitchTime
     */
    public SwitchRoamingDriveEvent(long driveSwitchTime, TT141x tt141xOrder, BinFlexiRoamingShuttle binFlexiRoamingShuttle) {
        this.shuttle = binFlexiRoamingShuttle;
        this.tt141xOrder = tt141xOrder;
        // The given drive switch time becomes the event time, which decides when onEvent fires.
        this.time = driveSwitchTime;
    }

    @Override
    public void onEvent() {
        core.logInfo(this, "complete swich drive roaming/storage order: " + order);
        // Hands the stored order back to the shuttle, which completes the transport now that the
        // switch time has passed.
        shuttle.handleTransportCompletionAfterDriveSwitch(tt141xOrder);
    }

    public BinFlexiShuttle getShuttle() {
        return shuttle;
    }

    public void setShuttle(BinFlexiRoamingShuttle shuttle) {
        this.shuttle = shuttle;
    }

    public TT141x getTT141xOrder() {
        return tt141xOrder;
    }

    public void setTT141xOrder(TT141x tt141xOrder) {
        this.tt141xOrder = tt141xOrder;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time + "," + "shuttle=" + shuttle + ", order=" + order + "]";
    }

}
