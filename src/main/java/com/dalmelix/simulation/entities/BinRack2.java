package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stateless storage for bins (not connected to a rack drive).
 * Models a pallet rack or simple rack.
 * 
 */
public class BinRack2 extends AbstractRack2 {
	private static final long serialVersionUID = 1L;

	public BinRack2() {
		// set size defaults
		sizex = 8.0;
		sizey = 1.6;
		sizez = 8.0;
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	public boolean isCubyRack() {
		// The rack counts as cuby as soon as any single input is a CubyEntity.
		for( Entity entity : inputs ) {
			if ( entity instanceof CubyEntity ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Set<String> getDefaultRackLocations(String space) {
		if ( isCubyRack() ) {
			return getDefaultCubyRackLocations(space);
		} else {
			return super.getDefaultRackLocations(space);
		}
	}

	/**
	 * Rack locations of a rack accessed from a cuby entity: the first level and the first and last depth of each x.
	 */
	public Set<String> getDefaultCubyRackLocations(String space) {
		Set<String> result = new TreeSet<String>();
		for (AbstractRack2Coordinates c : coordinates) {
			// A null space matches every coordinate block.
			if ( space == null || space.equals(c.getSpace()) ) {
				for (int i = c.firstx; i <= c.lastx; i++) {
					// Two keys per x, first and last depth. Equal depths collapse into one key.
					// The TreeSet sorts as strings, so "1/10/..." comes before "1/2/...".
					result.add(c.getAisle() + "/" + String.valueOf(i) + "/" + c.getFirsty() + "/" + c.getSide() + "/" + c.getFirstDepth());
					result.add(c.getAisle() + "/" + String.valueOf(i) + "/" + c.getFirsty() + "/" + c.getSide() + "/" + c.getLastDepth());
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a set of all rack locations accessible by a shuttle on the given level.
	 */
	public Set<String> getRackLocationsForShuttle(int level) {
		Set<String> result = new TreeSet<String>();
		for (AbstractRack2Coordinates c : coordinates) {
            for (int i = c.firstx; i <= c.lastx; i++) {
            	// The given level replaces firsty and space is not filtered, so blocks of every
            	// space are included.
            	result.add(c.getAisle() + "/" + String.valueOf(i) + "/" + level + "/" + c.getSide() + "/" + c.getFirstDepth());
                result.add(c.getAisle() + "/" + String.valueOf(i) + "/" + level + "/" + c.getSide() + "/" + c.getLastDepth());
            }
		}
		return result;
	}
	
}
