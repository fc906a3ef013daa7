package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * Tray of conveyor system with interpolated movements.
 * 
 */
public class BinSCS2Tray implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected int trayx; // tray number
	protected boolean moving; // is the tray moving.
	protected double moveStartx;
	protected double moveStarty;
	protected double moveStartz; // position of the start of tray move.
	protected double moveStopx;
	protected double moveStopy;
	protected double moveStopz; // position at the stop of the tray move.
	protected long moveStartTime;
	protected long moveStopTime; // start and stop time of the tray move.
	protected int from;
	protected int to;
	
	/**
	 * Move the tray to the given position in the given time.
	 * 
	 * @param x target x position
	 * @param y target y position
	 * @param z target z position
	 * @param now start time of the move
	 * @param time duration of the move
	 */
	public void moveEntity(double x,double y,double z,long now,long time) {
    	// The start is read from the current interpolated position before the moving flag, stop
    	// and times are set. A resting tray starts where it rests, and a move that is redirected
    	// mid-way continues from where the tray is. Reordering these calls would interpolate
    	// against the new target.
    	setMoveStartx(getInterpolatedPosx(now));
    	setMoveStarty(getInterpolatedPosy(now));
    	setMoveStartz(getInterpolatedPosz(now));
    	setMoving(true);
    	setMoveStopx(x);
    	setMoveStopy(y);
    	setMoveStopz(z);
    	setMoveStartTime(now);
    	// A zero duration makes t2 equal t1. Any later lookup at or after now then returns the
    	// stop position.
    	setMoveStopTime(now+time);
	}
	
	/**
	 * Get the interpolated position of the tray for the given time.
	 */
	public double getInterpolatedPosx(long now) {
		// moving is never reset in this class. After the stop time f reaches 1, so the stop
		// position is returned instead.
		if ( ! isMoving() ) {
			return moveStartx;
		} else {
			double x1 = moveStartx;
			double x2 = moveStopx;
			double t = now;
			double t1 = moveStartTime;
			double t2 = moveStopTime;
			// E.g. start 0, stop 10, times 100..200, now 150 gives f 0.5 and position 5. f is not
			// clamped at 0, so a now before the start time extrapolates backwards.
			double f = (t-t1)/(t2-t1);
			if ( f < 1 ) {
				return x1+f*(x2-x1);
			} else {
				return x2;
			}
		}
	}

	/**
	 * Get the interpolated position of the tray for the given time.
	 */
	public double getInterpolatedPosy(long now) {
		if ( ! isMoving() ) {
			return moveStarty;
		} else {
			double y1 = moveStarty;
			double y2 = moveStopy;
			double t = now;
			double t1 = moveStartTime;
			double t2 = moveStopTime;
			double f = (t-t1)/(t2-t1);
			if ( f < 1 ) {
				return y1+f*(y2-y1);
			} else {
				return y2;
			}
		}
	}
	
	/**
	 * Get the interpolated position of the tray for the given time.
	 */
	public double getInterpolatedPosz(long now) {
		if ( ! isMoving() ) {
			return moveStartz;
		} else {
			double z1 = moveStartz;
			double z2 = moveStopz;
			double t = now;
			double t1 = moveStartTime;
			double t2 = moveStopTime;
			double f = (t-t1)/(t2-t1);
			if ( f < 1 ) {
				return z1+f*(z2-z1);
			} else {
				return z2;
			}
		}
	}

	@Override
	public String toString() {
		// Only the tray number is shown, with no position or movement state.
		return Integer.toString(trayx);
	}
	
	
	// getters and setters
	
	public int getTrayx() {
		return trayx;
	}

	public void setTrayx(int trayx) {
		this.trayx = trayx;
	}

	public boolean isMoving() {
		return moving;
	}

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
