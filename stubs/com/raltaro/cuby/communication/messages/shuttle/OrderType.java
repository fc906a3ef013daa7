// Stand-in for the outside library com.raltaro.cuby (not served by any registry): type of a shuttle order.
package com.raltaro.cuby.communication.messages.shuttle;

public enum OrderType {
	GET, PUT, MOVE, PAIR, CALIBRATION, REBOOT, MOVE_TO_MAINTENANCE
}
