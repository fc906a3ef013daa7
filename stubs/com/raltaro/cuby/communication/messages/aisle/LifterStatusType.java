// Stand-in for the outside library com.raltaro.cuby (not served by any registry): operating mode of a lifter.
package com.raltaro.cuby.communication.messages.aisle;

public enum LifterStatusType {
	AUTOMATIC, MANUAL, ERROR, DISABLED, EMERGENCY_STOP
}
