/*
 * Plain mutable holder for one item's induction figures; itemNumber defaults to "unknown" and
 * every numeric field defaults to zero.
 */
package com.dalmelix.simulation.entities.w5robot.induct;

public class OverheadW5RobotInductionInfoLine
{
    public String itemNumber="unknown";
    public String clientId;
    public String variant;
    public long toBeInducted = 0;
    public long available = 0;
    public long ordered = 0;
    public long weight = 0;
    public long width = 0;
    public long height = 0;
    public long length = 0;
}
