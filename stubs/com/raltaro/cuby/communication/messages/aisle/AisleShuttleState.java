// Stand-in for the outside library com.raltaro.cuby (not served by any registry): shuttle state the server relays to the aisle.
package com.raltaro.cuby.communication.messages.aisle;

public enum AisleShuttleState {
	OPERATIONAL, NO_CONNECTION, COMMON_ERROR
}
