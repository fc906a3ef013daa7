/*
 * Scales an AbstractSRM2's travel and lift speed and acceleration by integer percentages. Each
 * percentage defaults to 100, so each getter returns the base value until its setter runs. Setters
 * return this so calls can be chained, and each getter computes base * percent / 100 in floating
 * point: 50 on a base of 2.0 gives 1.0.
 */
package com.dalmelix.simulation.entities;

public class MovementSpeedOptions {

	AbstractSRM2 srm;
	
	int tSpeedOpt = 100;
	int tAccOpt = 100;
	int lSpeedOpt = 100;
	int lAccOpt = 100;

	
	public MovementSpeedOptions(AbstractSRM2 srm) {
		this.srm = srm;
	}
	
	public MovementSpeedOptions setTravelSpeedPercent(int opt) {
		tSpeedOpt = opt;
		return this;
	}
	public double getTravelSpeed() {
		return srm.getTravelSpeed() * tSpeedOpt / 100d;
	}
	public MovementSpeedOptions setTravelAccelerationPercent(int opt) {
		tAccOpt = opt;
		return this;
	}
	public double getTravelAcceleration() {
		return srm.getTravelAcceleration() * tAccOpt / 100d;
	}
	public MovementSpeedOptions setLiftSpeedPercent(int opt) {
		lSpeedOpt = opt;
		return this;
	}
	public double getLiftSpeed() {
		return srm.getLiftSpeed() * lSpeedOpt / 100d;
	}
	public MovementSpeedOptions setLiftAccelerationPercent(int opt) {
		lAccOpt = opt;
		return this;
	}
	public double getLiftAcceleration() {
		return srm.getLiftAcceleration() * lAccOpt / 100d;
	}
}
