/*
 * Conveyor with a 0.8 by 0.8 by 1.0 size, transfer speed 0.6, and no item rotation.
 */
package com.dalmelix.simulation.entities;

public class VirtualWmsBinConveyor extends VirtualConveyor
{
	private static final long serialVersionUID = 1L;
	
	public VirtualWmsBinConveyor()
	{
		sizex = 0.8;
		sizey = 0.8;
		sizez = 1.0;
		transferSpeed = 0.6;
		transferItemRotation = false;
	}
	
}
