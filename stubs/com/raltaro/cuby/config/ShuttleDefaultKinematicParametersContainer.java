// Stand-in for the outside library com.raltaro.cuby (not served by any registry): default shuttle speeds and accelerations in percent.
package com.raltaro.cuby.config;

public class ShuttleDefaultKinematicParametersContainer {
	private Integer speedX;
	private Integer accelerationX;
	private Integer speedZ;
	private Integer accelerationZ;

	public Integer getSpeedX() {
		return speedX;
	}

	public void setSpeedX(Integer speedX) {
		this.speedX = speedX;
	}

	public Integer getAccelerationX() {
		return accelerationX;
	}

	public void setAccelerationX(Integer accelerationX) {
		this.accelerationX = accelerationX;
	}

	public Integer getSpeedZ() {
		return speedZ;
	}

	public void setSpeedZ(Integer speedZ) {
		this.speedZ = speedZ;
	}

	public Integer getAccelerationZ() {
		return accelerationZ;
	}

	public void setAccelerationZ(Integer accelerationZ) {
		this.accelerationZ = accelerationZ;
	}
}
