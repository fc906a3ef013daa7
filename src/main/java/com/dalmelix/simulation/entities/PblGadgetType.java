/*
 * Kinds of PBL gadget; PblController answers version requests only for PBL and ML.
 */
package com.dalmelix.simulation.entities;

public enum PblGadgetType {
	PBL,
	ML,
	SPOT
}
