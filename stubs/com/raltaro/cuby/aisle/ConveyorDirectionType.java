// Stand-in for the outside library com.raltaro.cuby (not served by any registry): direction of a lifter conveyor.
package com.raltaro.cuby.aisle;

public enum ConveyorDirectionType {
	INPUT, OUTPUT
}
