/*
 * Plain mutable record of a workstation's state, count, first and last entries, and performance.
 */
package com.dalmelix.simulation.entities.w5robot;

public class WorkStationInfo 
{

  public String workstation = "unknown";
  public String state       = "";
  public int count          = 0;
  public String first;
  public String last;
  public double perf        = 0.0;

}
