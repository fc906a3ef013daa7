/*
 * Pallet variant of the generic file-driven creator: the constructor sets the entity's size and
 * transfer defaults and registers five named type definitions (EUR, GIBO, INDU, DHP, CHEP with
 * codes 101, 161, 201, 301, 501). createNewItem supplies a fresh Pallet for each item the base
 * class builds.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;

/**
 * Advanced pallet creator based on {@link AbstractFromFileCreator}
 */
public class PalletFromFileCreatorAdvanced extends AbstractFromFileCreator {
		
	private static final long serialVersionUID = 1L;
	
	public PalletFromFileCreatorAdvanced() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		transferSpeed = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = 0;
		
		inputFile = "";
		
		// Each definition pairs a name with a type code followed by further values consumed by
		// AbstractFromFileCreatorTypeDefintion.
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("EUR", 101, 1.2, 0.8, 1.0, 0.0, 192, 192, 192, 1,1,1,1,1,1,1,1));
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("GIBO", 161, 1.2, 0.8, 1.0, 0.0, 192, 192, 192, 1,1,1,1,1,1,1,1));
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("INDU", 201, 1.2, 1.0, 1.0, 0.0, 192, 192, 192, 1,1,1,1,1,1,1,1));
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("DHP", 301, 0.6, 0.8, 1.0, 0.0, 192, 192, 192, 1,1,1,1,1,1,1,1));
		typeDefs.add(new AbstractFromFileCreatorTypeDefintion("CHEP", 501, 1.2, 1.0, 1.0, 0.0, 192, 192, 192, 1,1,1,1,1,1,1,1));
		
	}
	
	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public Item createNewItem() {
		return new Pallet(core);
	}

}
