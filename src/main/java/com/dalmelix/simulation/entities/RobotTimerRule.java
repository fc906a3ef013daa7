/*
 * A named timer rule with a synch flag and a delay, plus runtime statistics: execute increments
 * count and stamps lastTime in wall-clock milliseconds, and reset sets both to zero.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class RobotTimerRule
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  protected String name;
  protected boolean synch;
  protected long delay;
  /**
   * Transient, so count and lastTime are not serialized and start at 0 after deserialization.
   */
  protected transient long count;
  protected transient long lastTime;
  
  public RobotTimerRule()
  {
  }
  
  public RobotTimerRule(String name, boolean synch, long delay)
  {
    this.name = name;
    this.synch = synch;
    this.delay = delay;
  }
  
  public void reset() {
    count = 0L;
    lastTime = 0L;
  }
  
  public void execute() {
    count += 1L;
    lastTime = System.currentTimeMillis();
  }
  
  /**
   * Maps the synch flag to the label "SYNCH" or "ASYNCH".
   */
  public String getType() {
    if (synch) {
      return "SYNCH";
    }
    return "ASYNCH";
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public boolean isSynch()
  {
    return synch;
  }
  
  public void setSynch(boolean synch) {
    this.synch = synch;
  }
  
  public long getDelay()
  {
    return delay;
  }
  
  public void setDelay(long delay) {
    this.delay = delay;
  }
  
  public long getCount() {
    return count;
  }
  
  public void setCount(long count) {
    this.count = count;
  }
  
  public long getLastTime() {
    return lastTime;
  }
  
  public void setLastTime(long lastTime) {
    this.lastTime = lastTime;
  }
  
  /**
   * Names only the persisted settings; the transient count and lastTime are left out.
   */
  public static String[] getFieldNames() {
    return new String[] { "name", "delay", "synch" };
  }
  
  public String toString() {
    return 
      "RobotTimerRule [name=" + name + ", synch=" + synch + ", delay=" + delay + ", count=" + count + ", lastTime=" + lastTime + "]";
  }
}
