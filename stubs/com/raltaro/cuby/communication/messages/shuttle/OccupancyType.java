// Stand-in for the outside library com.raltaro.cuby (not served by any registry): load state of a shuttle.
package com.raltaro.cuby.communication.messages.shuttle;

public enum OccupancyType {
	FREE, OCCUPIED
}
