/*
 * A half-size rectangle shape whose fill colour shows worker state. An error wins over busy, busy
 * wins over no-work, and otherwise the shape's own background is used.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import com.dalmelix.simulation.entities.ShapeRect;

import java.awt.Color;

public class PeriodicActionRobotWorker extends ShapeRect {
	private static final long serialVersionUID = 1L;

	/**
	 * These flags are transient, set by callers through setBusy and setNoWork, and not serialized.
	 */
	private transient boolean busy;
	private transient boolean noWork;

	
	public PeriodicActionRobotWorker() {
		this.sizex=0.5;
		this.sizey=0.5;
	}
	
	public Color getBackgroundColor() {
		if(isError()) {
			return core.entityErrorColor;
		} else if(isBusy()) {
			return core.entityBusyColor;
		} else if(isNoWork()) {
			return core.entityOccupiedColor1;
		} else {
			return background;
		}
	}

	private boolean isBusy() {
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
