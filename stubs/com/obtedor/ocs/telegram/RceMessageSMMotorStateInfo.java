// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE info: motor state.
package com.obtedor.ocs.telegram;

/**
 * SM event data; fields() visits motorState, resetTime and speed after the inherited adr and
 * subAdr.
 */
public class RceMessageSMMotorStateInfo extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private int motorState;
	private int resetTime;
	private int speed;

	public RceMessageSMMotorStateInfo() {
		super("SM", EVENT);
	}

	public int getMotorState() {
		return motorState;
	}

	public void setMotorState(int motorState) {
		this.motorState = motorState;
	}

	public int getResetTime() {
		return resetTime;
	}

	public void setResetTime(int resetTime) {
		this.resetTime = resetTime;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		motorState = f.i32("motorState", motorState);
		resetTime = f.i32("resetTime", resetTime);
		speed = f.i32("speed", speed);
	}
}
