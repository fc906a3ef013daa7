/*
 * Square 0.5 by 0.5 sub-shape whose background colour reflects its error, busy and no-work state;
 * busy and noWork are transient and set from outside through the setters.
 */
package com.dalmelix.simulation.entities.w5robot;

import com.dalmelix.simulation.entities.ShapeRect;

import java.awt.Color;

public class W5RobotSub extends ShapeRect
{

  private static final long serialVersionUID = 1L;

  protected transient boolean busy;

  protected transient boolean noWork;

  public W5RobotSub()
  {
    sizex = 0.5;
    sizey = 0.5;
  }

  @Override
  public Color getBackgroundColor()
  {
    // Checks run in priority order: error, then busy, then no-work; the configured background is
    // used only when none apply.
    if (isError())
      return core.entityErrorColor;
    if (isBusy())
      return core.entityBusyColor;
    if (isNoWork())
      return core.entityOccupiedColor1;

    return background;
  }


  public boolean isBusy() {
    return busy;
  }

  public void setBusy(boolean busy) {
    this.busy = busy;
  }

  public boolean isNoWork() {
    return noWork;
  }

  public void setNoWork(boolean noWork) {
    this.noWork = noWork;
  }
}
