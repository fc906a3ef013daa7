package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

import java.util.Set;

/**
 * Interface to use an entity like a storage location entity in a rack.
 * 
 */
public interface IRackLocation {

	/**
	 * The lookup and position methods here take rackdepth before rackside. IRackLocation2's
	 * overloads reverse these two, and swapped ints still compile.
	 */
	public String getId();

	/**
	 * Returns the default rack locations for the given space.
	 */
	public Set<String> getDefaultRackLocations(String space);

	/**
	 * Determines if the entity contains the rack location with the given
	 * parameters.
	 * 
	 * @return True if it contains a rack location with the given space,
	 *         rackaisle, rackx, racky, rackdepth and rackside.
	 * 
	 * @param toSpace      the space
	 * @param rackaisle    rackaisle
	 * @param rackx        rackx
	 * @param racky        racky
	 * @param rackdepth    set per depth index
	 * @param rackside     rackside
	 */
	public boolean containsRackLocation(String toSpace, int rackaisle, int rackx, int racky, int rackdepth,
			int rackside);

	/**
	 * Gets the item stored on the rack location with the given rackaisle, rackx,
	 * rackside and rackdepth.
	 * 
	 * @param toSpace	   the space
	 * @param rackaisle    rackaisle
	 * @param rackx        rackx
	 * @param racky        racky
	 * @param rackside     rackside
	 * @param rackdepth	   rackdepth
	 * 
	 * @return The stored item.
	 */
	public Item getItemAtRackLocation(String toSpace, int rackaisle, int rackx, int racky, int rackdepth,
			int rackside);

	/**
	 * Gets the position x for the position <toX>.
	 * 
	 * @param toSpace	   the space, position depth and position side is ignored
	 * @param rackaisle    rackaisle
	 * @param rackx	       rackx
	 * @param racky	       racky
	 * @param rackdepth    rackdepth
	 * @param rackside	   rackside
	 * 
	 * @return The position x
	 */
	public double getRackLocationPosx(String toSpace, int rackaisle, int rackx, int racky, int rackdepth, int rackside);

	/**
	 * Gets the position y for the position <toY>.
	 * 
	 * @param toSpace	   the space, position depth and position side is ignored
	 * @param rackaisle    rackaisle
	 * @param rackx	       rackx
	 * @param racky	       racky
	 * @param rackdepth    rackdepth
	 * @param rackside     rackside
	 * 
	 * @return The position y
	 */
	public double getRackLocationPosy(String toSpace, int rackaisle, int rackx, int racky, int rackdepth, int rackside);

	/**
	 * Gets the position z for the position <toDepth>.
	 * 
	 * @param toSpace	   the space, position depth and position side is ignored
	 * @param rackaisle    rackaisle
	 * @param rackx        rackx
	 * @param racky	       racky
	 * @param rackdepth    rackdepth
	 * @param rackside     rackside
	 * 
	 * @return The position z
	 */
	public double getRackLocationPosz(String toSpace, int rackaisle, int rackx, int racky, int rackdepth, int rackside);

	/**
	 * Determines if an item is stored in the given rack space <toSpace>.
	 * 
	 * @param toSpace the space
	 * 
	 * @return True if location contains stored item, otherwise false
	 */
	public boolean hasItem(String toSpace);

	/**
	 * Determines if an item is stored in the given rack aisle <rackaisle>.
	 * 
	 * @param rackaisle the aisle
	 * 
	 * @return True if location contains stored item, otherwise false
	 */
	public boolean hasItem(int rackaisle);

	/**
	 * Gets the layer z value of the entity.
	 * 
	 * @return The layer z value
	 */
	public int getLayer();

	/**
	 * Checks if the rack location to get an item is ready.
	 * 
	 * @return True if ready for get
	 * 
	 * @see IRackLocation#readyForGet(AbstractSRM2)
	 */
	public boolean readyForGet();

	/**
	 * Checks if the rack location to get an item is ready.
	 * 
	 * @param output The output SRM
	 * 
	 * @return True if ready for get
	 * 
	 * @see IRackLocation#readyForClearanceGet(AbstractSRM2)
	 */
	public default boolean readyForGet(final AbstractSRM2 output) {

		// By default the SRM is ignored and the plain check is used, not the clearance check;
		// override this for checks specific to an SRM.
		return this.readyForGet();

	}

	/**
	 * Checks if the rack location to put an item is ready.
	 * 
	 * @return True if ready for put
	 * 
	 * @see IRackLocation#readyForPut(AbstractSRM2)
	 */
	public boolean readyForPut();

	/**
	 * Checks if the rack location to put an item is ready.
	 * 
	 * @param input The input SRM
	 * 
	 * @return True if ready for put
	 * 
	 * @see IRackLocation#readyForClearancePut(AbstractSRM2)
	 */
	public default boolean readyForPut(final AbstractSRM2 input) {

		// By default the SRM is ignored and the plain check is used, not the clearance check;
		// override this for checks specific to an SRM.
		return this.readyForPut();

	}

	/**
	 * Checks if the rack location is neither in transfer nor on error.
	 * 
	 * @param output The outgoing SRM
	 * 
	 * @return True if ready for get
	 */
	public default boolean readyForClearanceGet(final AbstractSRM2 output) {

		// Stored items are not checked, so an empty location can still count as clear for get. The
		// SRM argument is not used.
		return !this.inTransfer() && !this.isError();

	}

	/**
	 * Checks if the rack location is neither in transfer nor on error and holds
	 * no item.
	 * 
	 * @param output The incoming SRM
	 * 
	 * @return True if ready for put
	 */
	public default boolean readyForClearancePut(final AbstractSRM2 output) {

		// Adds the empty-location condition to the get check. The SRM argument is not used,
		// whatever its name says.
		return !this.inTransfer() && !this.isError() && !this.hasItem();

	}

	/**
	 * Returns true for all instances of AbstractSRMLocation that handle Item instances.
	 * 
	 * @return True if entity is of type AbstractSRMLocation
	 */
	public boolean isRack();

	/**
	 * Distinguishes locations from transferpoints, since transferpoints also
	 * implement isRack().
	 * 
	 * @return True if the entity is stateless
	 */
	public boolean isStateless();

	/**
	 * Determines if there is an active move with this {@link IRackLocation} as source and the
	 * parenting SRM is still involved with an incoming rack item.
	 * 
	 * @return True if there is an active move with this {@link IRackLocation} as source.
	 */
	public boolean inTransfer();

	/**
	 * Determines if this {@link IRackLocation} has any error, prohibiting the normal
	 * interaction of aisles with rack location.
	 * 
	 * @return True if rack location is on error, otherwise false.
	 */
	public boolean isError();

	/**
	 * Determines if rack location contains any item.
	 * 
	 * @return True if rack location contains any item.
	 */
	public boolean hasItem();

}
