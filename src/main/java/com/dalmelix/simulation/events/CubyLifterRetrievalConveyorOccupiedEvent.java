/*
 * Reports to a CubyLifter that a retrieval conveyor location is occupied. When run, it forwards
 * three integers, lhd, side and lifterSide, unchanged to onRetrievalConveyorLocationOccupied.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.CubyLifter;

public class CubyLifterRetrievalConveyorOccupiedEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected CubyLifter lift;
	
	protected int lhd;
	
	protected int side;
	
	protected int lifterSide;
	
	public CubyLifterRetrievalConveyorOccupiedEvent() {}
	
	/**
	 * The three integers are stored as given, with no range check, so the lifter receives exactly
	 * these values.
	 */
	public CubyLifterRetrievalConveyorOccupiedEvent(long time, CubyLifter lift, int lhd, int side, int lifterSide) {
		super(time);
		this.lift = lift;
		this.lhd = lhd;
		this.side = side;
		this.lifterSide = lifterSide;
	}



	public CubyLifter getLift() {
		return lift;
	}



	public void setLift(CubyLifter lift) {
		this.lift = lift;
	}



	public int getLhd() {
		return lhd;
	}



	public void setLhd(int lhd) {
		this.lhd = lhd;
	}



	public int getSide() {
		return side;
	}



	public void setSide(int side) {
		this.side = side;
	}


	public int getLifterSide() {
		return lifterSide;
	}


	public void setLifterSide(int lifterSide) {
		this.lifterSide = lifterSide;
	}


	@Override
	public void onEvent() {
		lift.onRetrievalConveyorLocationOccupied(lhd, side, lifterSide);
	}

	/**
	 * Prints only the lifter and the three integers; unlike the other event strings, it shows no
	 * time, order or created values.
	 */
	@Override
	public String toString() {
		return "CubyLifterRetrievalConveyorOccupiedEvent [lift=" + lift + ", lhd=" + lhd + ", side=" + side
				+ ", lifterSide=" + lifterSide + "]";
	}

}
