/*
 * Schedules the end of a positioning move for an ISRMPositioner; when the event fires, onEvent
 * calls that positioner's onPositioningFinished with no arguments.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.ISRMPositioner;

public class SRM2PositioningFinishedEvent extends Event {
  private static final long serialVersionUID = 1L;

  /**
   * Typed as the interface, so any positioner implementation can be notified; it must be non-null
   * by the time onEvent runs.
   */
  protected ISRMPositioner srm;

  public SRM2PositioningFinishedEvent() {}

  public SRM2PositioningFinishedEvent(long time, ISRMPositioner srm) {
    super(time);
    this.srm = srm;
  }

  public ISRMPositioner getSrm() {
    return srm;
  }

  public void setSrm(ISRMPositioner srm) {
    this.srm = srm;
  }

  @Override
  public void onEvent() {
    this.srm.onPositioningFinished();
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
        ", srm=" + srm + "]";
  }
}
