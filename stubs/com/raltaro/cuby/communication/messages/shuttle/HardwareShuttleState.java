// Stand-in for the outside library com.raltaro.cuby (not served by any registry): hardware mode of a shuttle.
package com.raltaro.cuby.communication.messages.shuttle;

public enum HardwareShuttleState {
	OPERATIONAL, COMMON_ERROR, MOTOR_ERROR, SENSOR_ERROR, Z_BRACKET_ERROR, X_LONG_HOLE_NOT_SEEN
}
