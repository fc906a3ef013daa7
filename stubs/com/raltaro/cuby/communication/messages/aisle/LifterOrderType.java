// Stand-in for the outside library com.raltaro.cuby (not served by any registry): operation of a lifter fork on one side.
package com.raltaro.cuby.communication.messages.aisle;

public enum LifterOrderType {
	GET, PUT
}
