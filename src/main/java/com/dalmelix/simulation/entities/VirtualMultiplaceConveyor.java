/*
 * Multi-place conveyor that can serve as a virtual location, for example as a source the table
 * creator resolves by id. Every location coordinate maps to the conveyor's own position and to its
 * first item, and the default location is 0, 0, 0.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

public class VirtualMultiplaceConveyor extends AbstractMultiPlaceConveyor implements IVirtualLocation
{
	private static final long serialVersionUID = 1L;

	public VirtualMultiplaceConveyor()
	{
		super();
		
		// static initialization changes
		sizex = 3.0;
		sizey = 1.0;
		sizez = 1.0;
		transferSpeed = 0.5;
		places = 3;
		orientation = "x";
		sequencing = false;
		lookBack = 0;
		fragmentation = true;
	}

	@Override
	public String getCategory()
	{
		return "Virtual";
	}

	@Override
	public Object clone()
	{
		try
		{
			return (VirtualMultiplaceConveyor) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public Item getItemAtLocation(int x, int y, int z)
	{
		return getFirstItem();
	}

	@Override
	public double getLocationPosx(int x, int y, int z)
	{
		return posx;
	}

	@Override
	public double getLocationPosy(int x, int y, int z)
	{
		return posy;
	}

	@Override
	public double getLocationPosz(int x, int y, int z)
	{
		return posz;
	}

	@Override
	public int getDefaultLocationX()
	{
		return 0;
	}

	@Override
	public int getDefaultLocationY()
	{
		return 0;
	}

	@Override
	public int getDefaultLocationZ()
	{
		return 0;
	}
	
}
