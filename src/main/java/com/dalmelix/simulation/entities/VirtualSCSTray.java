/*
 * Tracks one tray's straight-line motion between two 3D points over a time span, so its position
 * at any time comes from interpolation. moveEntity saves the current interpolated position as the
 * new start before setting the stop point and times, and the getInterpolatedPos methods read those
 * fields. A resting tray reports its start fields, so its place is kept there. toString gives
 * trayx.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class VirtualSCSTray implements Serializable {

	private static final long serialVersionUID = 1L;

	public VirtualSCSTray() {
	}
	
	protected int trayx;
	protected boolean moving;
	
	protected double moveStartx;
	protected double moveStarty;
	protected double moveStartz;

	protected double moveStopx;
	protected double moveStopy;
	protected double moveStopz;
	
	protected long moveStartTime;
	protected long moveStopTime;
	
	protected int from, to;
	
	/**
	 * The start is the position interpolated at now, so a move issued mid-move continues from
	 * where the tray is, and a resting tray starts where it rests. These reads use the old moving
	 * flag, start, stop and times, so they must come before the setters below.
	 */
	public void moveEntity(double x, double y, double z, long now, long time) {
		setMoveStartx(getInterpolatedPosx(now));
		setMoveStarty(getInterpolatedPosy(now));
		setMoveStartz(getInterpolatedPosz(now));
		
		setMoving(true);
		
		setMoveStopx(x);
		setMoveStopy(y);
		setMoveStopz(z);
		
		setMoveStartTime(now);
		setMoveStopTime(now + time);
	}

	/**
	 * f is elapsed time over duration and is clamped only from above: from f 1 onward the stop
	 * value is returned while moving stays true. For example, start 0, stop 10, times 100 to 200
	 * and now 150 give f 0.5 and 5.0. A zero-duration move yields infinity or NaN from now on,
	 * both fail f < 1, and so the stop value is returned.
	 */
	public double getInterpolatedPosx(long now) {
		if (!isMoving())
			return moveStartx;
		else {
			double x1 = moveStartx;
			double x2 = moveStopx;
			double f = (double) (now - moveStartTime) / (double) (moveStopTime - moveStartTime);
			if (f < 1.0)
				return x1 + f * (x2 - x1);
			else
				return x2;
		}
	}

	/**
	 * Same interpolation as getInterpolatedPosx, along y.
	 */
	public double getInterpolatedPosy(long now) {
		if (!isMoving())
			return moveStarty;
		else {
			double y1 = moveStarty;
			double y2 = moveStopy;
			double f = (double) (now - moveStartTime) / (double) (moveStopTime - moveStartTime);
			if (f < 1.0)
				return y1 + f * (y2 - y1);
			else
				return y2;
		}
	}

	/**
	 * Same interpolation as getInterpolatedPosx, along z.
	 */
	public double getInterpolatedPosz(long now) {
		if (!isMoving())
			return moveStartz;
		else {
			double z1 = moveStartz;
			double z2 = moveStopz;
			double f = (double) (now - moveStartTime) / (double) (moveStopTime - moveStartTime);
			if (f < 1.0)
				return z1 + f * (z2 - z1);
			else
				return z2;
		}
	}
	
	@Override
	public String toString() {
		return Integer.toString(trayx);
	}
	
	// ---------- Getter/Setter ----------
	
	public int getTrayx() {
		return trayx;
	}

	public void setTrayx(int trayx) {
		this.trayx = trayx;
	}

	public boolean isMoving() {
		return moving;
	}

	/**
	 * Clearing moving makes the interpolated getters return the start fields rather than the stop
	 * point.
	 */
	public void setMoving(boolean moving) {
		this.moving = moving;
	}
	
	public double getMoveStartx() {
		return moveStartx;
	}

	public void setMoveStartx(double moveStartx) {
		this.moveStartx = moveStartx;
	}

	public double getMoveStarty() {
		return moveStarty;
	}

	public void setMoveStarty(double moveStarty) {
		this.moveStarty = moveStarty;
	}

	public double getMoveStartz() {
		return moveStartz;
	}

	public void setMoveStartz(double moveStartz) {
		this.moveStartz = moveStartz;
	}

	public double getMoveStopx() {
		return moveStopx;
	}

	public void setMoveStopx(double moveStopx) {
		this.moveStopx = moveStopx;
	}

	public double getMoveStopy() {
		return moveStopy;
	}

	public void setMoveStopy(double moveStopy) {
		this.moveStopy = moveStopy;
	}

	public double getMoveStopz() {
		return moveStopz;
	}

	public void setMoveStopz(double moveStopz) {
		this.moveStopz = moveStopz;
	}
	
	public long getMoveStartTime() {
		return moveStartTime;
	}

	public void setMoveStartTime(long moveStartTime) {
		this.moveStartTime = moveStartTime;
	}

	public long getMoveStopTime() {
		return moveStopTime;
	}

	public void setMoveStopTime(long moveStopTime) {
		this.moveStopTime = moveStopTime;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}
}
