/*
 * Replaces a legacy PalletRack with a PalletRack2 and maps the old rack's layout onto the newer
 * model. The Core-level convert gets the replacement from CoreUtils.switchImplementation and then
 * passes both racks to the rack-level convert. That method rebuilds the coordinate list and
 * derives orientation and overall size. Any entity that is not a PalletRack yields null.
 */
package com.dalmelix.simulation.converters;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityConverter;
import com.dalmelix.simulation.entities.AbstractRack;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.PalletRack;
import com.dalmelix.simulation.entities.PalletRack2;
import com.dalmelix.simulation.utils.CoreUtils;

public class PalletRackConverter implements EntityConverter  {

	@Override
	public Entity convert(Core core, Entity entity) {
		if (entity instanceof PalletRack) {
			PalletRack oldRack = (PalletRack) entity;
			PalletRack2 newRack = (PalletRack2) CoreUtils.<PalletRack2>switchImplementation(core,oldRack, PalletRack2.class,new StringBuilder() );
			convert(newRack, oldRack);
			return newRack;
		}
		return null;
	}

	/**
	 * Clears the fields and coordinates first, so a repeated call leaves exactly one coordinate
	 * block instead of adding more.
	 */
	public void convert(AbstractRack2 newRack, AbstractRack oldRack) {
		newRack.getFields().clear();
		newRack.getCoordinates().clear();
		AbstractRack2Coordinates coordinates = new AbstractRack2Coordinates();
		coordinates.setSpace("default");
		coordinates.setAisle(oldRack.getAisle());
		coordinates.setSide(oldRack.getSide());
		coordinates.setFirstx(oldRack.getFirstx());
		coordinates.setLastx(oldRack.getLastx());
		coordinates.setFirsty(oldRack.getFirsty());
		coordinates.setLasty(oldRack.getLasty());
		// Depth runs from 1 up to the old depth, e.g. depth 2 gives depths 1..2.
		coordinates.setFirstDepth(1);
		coordinates.setLastDepth(oldRack.getDepth());
		// Only south- and west-facing racks get invertx set.
		coordinates.setInvertx(oldRack.getOrientation().equals("south") || oldRack.getOrientation().equals("west"));
		coordinates.setInverty(false);
		// The depth inversion is the negation of the old invert flag.
		coordinates.setInvertDepth(!oldRack.isInvert());
		newRack.getCoordinates().add(coordinates);
		
		newRack.setShowSpace("default");

		
		// Orientation und Größe anpassen ##########################################################################
		
		if (oldRack.getOrientation().equals("north") || oldRack.getOrientation().equals("south")) {
			// North/south racks put depth along x and slots along y, e.g. sizex 1.2 with depth 2
			// gives 2.4, and sizey 0.9 with firstx 1 and lastx 10 (ten slots) gives 9.0. The
			// levels firsty..lasty scale sizez the same way.
			newRack.setOrientation("y");

			newRack.setSizex(oldRack.getSizex()*oldRack.getDepth());
			newRack.setSizey(oldRack.getSizey()*(oldRack.getLastx()-oldRack.getFirstx()+1));
			newRack.setSizez(oldRack.getSizez()*(oldRack.getLasty()-oldRack.getFirsty()+1));
		}
		
		if (oldRack.getOrientation().equals("east") || oldRack.getOrientation().equals("west")) {
			// East/west swaps the two factors. An orientation other than these four strings leaves
			// orientation and sizes as the new rack already had them.
			newRack.setOrientation("x");

			newRack.setSizex(oldRack.getSizex()*(oldRack.getLastx()-oldRack.getFirstx()+1));
			newRack.setSizey(oldRack.getSizey()*oldRack.getDepth());
			newRack.setSizez(oldRack.getSizez()*(oldRack.getLasty()-oldRack.getFirsty()+1));
		}
		// Runs after every setter, so it sees the complete new coordinates and sizes.
		newRack.onAttributesChanged();		
	}
	
}
