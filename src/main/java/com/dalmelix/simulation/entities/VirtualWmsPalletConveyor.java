package com.dalmelix.simulation.entities;

/**
 * A virtual pallet conveyor with fixed size, transfer speed and without item rotation on transfer.
 */
public class VirtualWmsPalletConveyor extends VirtualConveyor {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed size of 1.3 per axis and transfer speed 0.3, and items keep their rotation on
	 * transfer.
	 */
	public VirtualWmsPalletConveyor() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		transferItemRotation  = false;
	}
}
