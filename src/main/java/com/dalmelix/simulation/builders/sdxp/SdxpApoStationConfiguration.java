/*
 * Holds, as public mutable fields, one station's settings: x/y position, layer, an inversion flag,
 * a bin controller, and several string values, including the slot count.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.entities.sdxp.SdxpBinController;

public class SdxpApoStationConfiguration {
	public double x, y;
	public int layer;
	public boolean isInverted;
	public SdxpBinController sdxpBinController;
	public String sdxpApoStationId;
	public String sdxpConveyorSystem;
	public String sdxpFpStartValueLeft;
	public String sdxpFpStartValueCenter;
	public String sdxpFpStartValueRight;
	public String sdxpGroupNamePrefix;
	public String numberOfSlots;
}
