/*
 * Enumerates the states a depalletizer passes through, from idle through receiving head and layer
 * data to picking and placing layers.
 */
package com.dalmelix.simulation.entities;

public enum PalletDepalletizerState
{
	IDLE,
	READY_FOR_HEADDATA,
	READY_FOR_LAYERDATA,
	FINISH_RECEIVED,
	LAYER_PICKING,
	LAYER_PLACING,
	LAYER_PICKED,
	LAYER_PLACED
	;
}
