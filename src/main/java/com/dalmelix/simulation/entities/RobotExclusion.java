/*
 * A serializable holder for a single waypoint string; the no-argument constructor sets it to the
 * empty string.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class RobotExclusion
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String waypoint;
  
  public RobotExclusion() { waypoint = ""; }
  
  public RobotExclusion(String waypoint)
  {
    this.waypoint = waypoint;
  }
  
  public String toString()
  {
    return "RobotExclusion [waypoint=" + waypoint + "]";
  }
  
  public String getWaypoint() { return waypoint; }
  
  /**
   * The parameter is stored as the waypoint.
   */
  public void setWaypoint(String station) {
    waypoint = station;
  }
}
