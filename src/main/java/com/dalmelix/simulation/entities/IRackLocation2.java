package com.dalmelix.simulation.entities;

/**
 * Interface to use an entity like a storage location entity in a rack.
 */
public interface IRackLocation2 extends IRackLocation {

	/**
	 * Determines if the entity contains the rack location with the given parameters.
	 *
	 * @return True if it contains a rack location with the given toSpace, rackaisle, rackx, rackside and rackdepth.
	 *
	 * @param toSpace        space
	 * @param rackaisle      aisle
	 * @param rackx          x
	 * @param racky          y
	 * @param rackside       side
	 * @param rackdepth      depth
	 * @param errorCode      errorcode
	 */
	public boolean containsRackLocation(String toSpace, int rackaisle, int rackx, int racky, int rackside,
			int rackdepth, AbstractErrorCode errorCode);

	/**
	 * This default ignores considerBlocks and forwards to the overload with an error code. Both
	 * overloads take rackside before rackdepth, unlike the IRackLocation methods.
	 */
	public default boolean containsRackLocation(final String toSpace, final int rackaisle, final int rackx, final int racky, final int rackside,
			final int rackdepth, final boolean considerBlocks, final AbstractErrorCode errorCode) {

		// Side and depth are passed on in the order received.
		return this.containsRackLocation(toSpace, rackaisle, rackx, racky, rackside, rackdepth, errorCode);

	}

}
