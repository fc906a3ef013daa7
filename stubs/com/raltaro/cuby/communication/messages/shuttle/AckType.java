// Stand-in for the outside library com.raltaro.cuby (not served by any registry): acknowledge of a shuttle order.
package com.raltaro.cuby.communication.messages.shuttle;

public enum AckType {
	SUCCESS, BUSY, FAILED, BOX_MISPLACED, LOCATION_BLOCKED, LOCATION_DOES_NOT_EXIST, LOCATION_EMPTY, LOCATION_INACCESSIBLE,
	LOCATION_OCCUPIED, SHUTTLE_EMPTY, SHUTTLE_OCCUPIED, SHUTTLE_REBOOT, PREPARE_MAINTENACE, LHD_EMPTY, LHD_OCCUPIED,
	LHD_ASSOCIATED_WITH_Y_WRONG, Y_COORDINATE_WRONG
}
