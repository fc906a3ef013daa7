/*
 * Lets an SDXP transfer point act as a single rack location for an SRM. The rack location methods
 * ignore the space and, for item and position, all coordinates. Containment and aisle, side, x, y
 * and depth come from the transfer point plugin, while positions come from the entity itself.
 * Readiness for get and put combines the plugin's direction state with the entity's item, transfer
 * and error flags.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractErrorCode;
import com.dalmelix.simulation.entities.IRackLocation2;
import com.dalmelix.simulation.entities.ISRMDiscreteTransferPoint;

import java.util.Set;

public interface ISdxpSRMTransferPoint extends IRackLocation2, ISRMDiscreteTransferPoint {

	@Override
	default Set<String> getDefaultRackLocations(String space) {
		return getTpPlugin().getDefaultRackLocations();
	}

	@Override
	default boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth) {
		// The space argument is not passed on; only the plugin decides whether the coordinates
		// belong to this point.
		return getTpPlugin().containsRackLocation(aisle, x, y, side, depth);
	}

	@Override
	default boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth, AbstractErrorCode errorCode) {
		return getTpPlugin().containsRackLocation(aisle, x, y, side, depth, errorCode);
	}

	@Override
	default Item getItemAtRackLocation(String space, int aisle, int x, int y, int side, int depth) {
		// Any coordinates give the same first item, since the point is one location.
		return getFirstItem();
	}

	@Override
	default double getRackLocationPosx(String space, int aisle, int x, int y, int side, int depth) {
		return getPosx();
	}

	@Override
	default double getRackLocationPosy(String space, int aisle, int x, int y, int side, int depth) {
		return getPosy();
	}

	@Override
	default double getRackLocationPosz(String space, int aisle, int x, int y, int side, int depth) {
		return getPosz();
	}

	@Override
	default boolean readyForGet() {
		// With a plugin, a get needs a storage point that is not moving up and not pair building
		// while its segment point is also pair building. Without a plugin only the entity's own
		// flags count.
		CsSRMTransferPointPlugin plugin = getTpPlugin();
		if (plugin != null) {
			if (!plugin.isStorage() || plugin.isMovingUp()) {
				return false;
			}
			if (plugin.isPairBuilding() && plugin.getSegmentPoint().isSocPairBuilding()) {
				return false;
			}
		}
		return hasItem() && !inTransfer() && !isError();
	}

	@Override
	default boolean readyForPut() {
		CsSRMTransferPointPlugin plugin = getTpPlugin();
		// With a plugin, a put needs a retrieval point; then the point must be empty, not in
		// transfer and not in error.
		if (plugin != null && !plugin.isRetrieval()) {
			return false;
		}
		return !hasItem() && !inTransfer() && !isError();
	}

	@Override
	default boolean isRack() {
		return false;
	}

	@Override
	default boolean isStateless() {
		return false;
	}

	@Override
	default boolean hasItem(int type) {
		return getTpPlugin().hasItemOfTTType(type);
	}

	CsSRMTransferPointPlugin getTpPlugin();

	Item getFirstItem();

	@Override
	boolean hasItem();

	@Override
	boolean inTransfer();

	@Override
	boolean isError();

	double getPosx();

	double getPosy();

	double getPosz();

	@Override
	default int getAisle() {
		// Rack coordinates are read from the plugin, not from the entity.
		return getTpPlugin().getAisle();
	}

	@Override
	default int getSide() {
		return getTpPlugin().getSide();
	}

	@Override
	default int getX() {
		return getTpPlugin().getX();
	}

	@Override
	default int getY() {
		return getTpPlugin().getY();
	}

	@Override
	default int getDepth() {
		return getTpPlugin().getDepth();
	}
}
