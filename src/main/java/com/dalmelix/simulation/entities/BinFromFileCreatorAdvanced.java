/*
 * Sets conveyor dimensions and two type definitions, TUB and CASE, for the AbstractFromFileCreator
 * parent, and makes createNewItem return a new Bin bound to the core.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;

public class BinFromFileCreatorAdvanced extends AbstractFromFileCreator 
{
	private static final long serialVersionUID = 1L;

	public BinFromFileCreatorAdvanced()
	{
		sizex=0.8;
		sizey=0.8;
		sizez=1.0;
		transferSpeed=0.6;
		transferDelay0=0;
		transferDelay1=0;
		transferDelay2=0;
		parallelTransfer=false;
		defaultOutputPort=0;
		
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("TUB", 1001, 0.6, 0.4, 0.2, 0, 192, 192, 192, 1,1,1, 1,1,1,1,1));
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("CASE", 1001, 0.6, 0.4, 0.2, 0, 192, 192, 192, 1,1,1, 1,1,1,1,1));
	}

	@Override
	public String getCategory() 
	{
		return "Bin";
	}

	@Override
	public Item createNewItem() 
	{
		return new Bin(core);
	}

}
