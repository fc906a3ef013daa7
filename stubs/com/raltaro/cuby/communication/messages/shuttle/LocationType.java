// Stand-in for the outside library com.raltaro.cuby (not served by any registry): kind of a calibrated location.
package com.raltaro.cuby.communication.messages.shuttle;

public enum LocationType {
	TRANSFER_POINT, AISLE_END, AISLE_END_TFP, FLOW_RACK, EMPTY_REFEED
}
