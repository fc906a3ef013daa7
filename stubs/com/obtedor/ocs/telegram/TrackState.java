// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): track state of a circulation conveyor, carried by the N4/N5/N6 infos.
package com.obtedor.ocs.telegram;

import java.io.Serializable;

public class TrackState implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TRACK_SHUT_SUCCESS = 0;
	public static final int TRACK_SHUT_RUN = 1;
	public static final int TRACK_SHUT_RAILS = 2;

	private int shutState, calibLength, calibTicks;
	private long increments;

	public int getShutState() {
		return shutState;
	}

	public void setShutState(int shutState) {
		this.shutState = shutState;
	}

	public int getCalibLength() {
		return calibLength;
	}

	public void setCalibLength(int calibLength) {
		this.calibLength = calibLength;
	}

	public int getCalibTicks() {
		return calibTicks;
	}

	public void setCalibTicks(int calibTicks) {
		this.calibTicks = calibTicks;
	}

	public long getIncrements() {
		return increments;
	}

	public void setIncrements(long increments) {
		this.increments = increments;
	}

	void fields(RceCodec.Fields f) {
		shutState = f.i32("shutState", shutState);
		calibLength = f.i32("calibLength", calibLength);
		calibTicks = f.i32("calibTicks", calibTicks);
		increments = f.i64("increments", increments);
	}
}
