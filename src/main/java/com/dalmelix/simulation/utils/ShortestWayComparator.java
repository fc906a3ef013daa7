package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple and fast comparator that operates on entites and compares the shortest way.
 */
public class ShortestWayComparator implements Comparator<AbstractSdxpConveyor> {
	/**
	 * One static instance is shared by all comparators.
	 */
	private static final LastInputTimeComparator<AbstractSdxpConveyor> litComparator = new LastInputTimeComparator<AbstractSdxpConveyor>();
	private final double x;
	private final double y;
	private final double z;
	/**
	 * if true, the Z coordinate is considered too.
	 */
	private final boolean considerZ;
	private final Set<String> freeVehiclePlaces;
	/**
	 * the project value for a query for a sequence number. If null or empty, no sequence number is queried.
	 */
	private final String luPrjValuSequencing;

	/**
	 * Creates a new comparator for entites
	 * 
	 * @param x 3D-reference X coord
	 * @param y 3D-reference Y coord
	 * @param z 3D-reference Z coord
	 * @param considerZ if true, the Z coordinate is considered too.
	 * @param freeVehiclePlaces the set of direction names, in which a vehicle place is available.
	 * @param luPrjValuSequencing if not null, the project value to query the sequence number from other LUs having the same direction/location
	 */
	public ShortestWayComparator(double x, double y, double z, boolean considerZ, Set<String> freeVehiclePlaces, String luPrjValuSequencing) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.considerZ = considerZ;
		this.freeVehiclePlaces = freeVehiclePlaces;
		this.luPrjValuSequencing = luPrjValuSequencing;
	}

	/**
	 * Creates a new comparator for entites
	 * 
	 * @param x 3D-reference X coord
	 * @param y 3D-reference Y coord
	 * @param z 3D-reference Z coord
	 * @param freeVehiclePlaces the set of direction names, in which a vehicle place is available.
	 * @param considerZ if true, the Z coordinate is considered too.
	 */
	public ShortestWayComparator(double x, double y, double z, boolean considerZ, Set<String> freeVehiclePlaces) {
		this(x, y, z, considerZ, freeVehiclePlaces, null);
	}

	/**
	 * Creates a new comparator for entites, comparing Z coord
	 * 
	 * @param x 3D-reference X coord
	 * @param y 3D-reference Y coord
	 * @param z 3D-reference Z coord
	 * @param freeVehiclePlaces the set of direction names, in which a vehicle place is available.
	 */
	public ShortestWayComparator(double x, double y, double z, Set<String> freeVehiclePlaces) {
		this(x, y, z, true, freeVehiclePlaces);
	}

	/**
	 * Creates a new comparator for entites, just comparing X/Y
	 * 
	 * @param x 2D-reference X coord
	 * @param y 2D-reference Y coord
	 * @param freeVehiclePlaces the set of direction names, in which a vehicle place is available.
	 */
	public ShortestWayComparator(double x, double y, Set<String> freeVehiclePlaces){
		// The z value 0 is ignored here because considerZ is false.
		this(x, y, 0, false, freeVehiclePlaces);
	}

	/**
	 * Creates a new comparator for entites, using the position of a reference entity
	 * 
	 * @param refEntity the reference entity for comparison
	 * @param freeVehiclePlaces the set of direction names, in which a vehicle place is available.
	 * @param considerZ if true, the Z coordinate is considered too.
	 */
	public ShortestWayComparator(Entity refEntity, boolean considerZ, Set<String> freeVehiclePlaces){
		// The reference position is read once here, so later movement of refEntity does not change
		// the ordering.
		this(refEntity.getPosx(), refEntity.getPosy(), refEntity.getPosz(), considerZ, freeVehiclePlaces);
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(AbstractSdxpConveyor o1, AbstractSdxpConveyor o2) {
		// Priority: conveyors with an order and a non-empty direction come first. For equal
		// directions a parsed sequence number decides. Next, a direction with a free vehicle place
		// wins, and between two such the nearer one. Otherwise last input time decides.
		String dir1 = null;
		String dir2 = null;
		boolean order1 = false;
		boolean order2 = false;
		if (o1.hasOrder() && o1.hasTag("direction")) {
			dir1 = String.valueOf(o1.getFirstItem().getTag("direction"));
			// freeVehiclePlaces is dereferenced only here, so it is only needed when a compared
			// conveyor has an order and a direction tag.
			order1 = freeVehiclePlaces.contains(dir1);
		}
		if (o2.hasOrder() && o2.hasTag("direction")) {
			dir2 = String.valueOf(o2.getFirstItem().getTag("direction"));
			order2 = freeVehiclePlaces.contains(dir2);
		}
		// elements with order and direction get precedence against those without!
		if (StringUtils.isEmpty(dir1) ^ StringUtils.isEmpty(dir2))
			return StringUtils.isEmpty(dir1) ? 1 : -1;
		// Equal directions with no sequence number on either side fall through to the free-place
		// and distance rules.
		if (!StringUtils.isEmpty(dir1) && dir1.equals(dir2)) {
			// both have the same direction: now check sequence number (if requested).
			Long seq1 = getItemSequence(o1);
			Long seq2 = getItemSequence(o2);
			if (seq1 != null && seq2 != null) {
				// both have sequence number: return it
				return seq1.compareTo(seq2);
			} else if (seq1 != null) {
				// just o1 seq number: better
				return -1;
			} else if (seq2 != null)
				// just o2 seq number: better
				return 1;
		}
		if (order1 ^ order2) {
			// the one whose direction has a free vehicle place comes first.
			return order1 ? -1 : 1;
		} else if (order1) {
			// Checked only when assertions are enabled.
			assert order2;
			// both have a free vehicle place.
			double dist1 = distanceSQ(o1);
			double dist2 = distanceSQ(o2);
			return Double.compare(dist1, dist2);
		} else {
			// no free vehicle place for either. Compare STE's using last entry time.
			return litComparator.compare(o1, o2);
		}
	}

	/**
	 * Returns the sequence number of the query LU for the current comparator.
	 * @param conveyor the conveyor. Must be not <code>null</code>.
	 * @return the sequence or <code>null</code> if the LU is not known or no query is performed.
	 */
	private Long getItemSequence(AbstractSdxpConveyor conveyor) {
		// A null or empty project value disables sequencing, so same-direction conveyors fall
		// through to the later rules.
		if (StringUtils.isEmpty(luPrjValuSequencing))
			return null;
		Item item = conveyor.getFirstItem();
		if (item != null) {
			SdxpCsLuInfoStructure luInfo = conveyor.getController().getLuInformation(item.getId()); 
			if (luInfo != null) {
				String seq = luInfo.getLuProjectValue(luPrjValuSequencing);
				if (seq != null) {
					try {
						// Values such as "12 " or "1.5" do not parse. That conveyor then counts as
						// having no sequence and sorts after one that has.
						return Long.valueOf(seq);
					} catch (Exception e) {
						conveyor.logWarn("count not decode luPrjVal " + luPrjValuSequencing + "=" + seq + " as a long integer: " + e);
						// Returning null instead of throwing keeps one bad value from aborting a
						// sort.
						return null; // do not break
					}
				}
			}
		}
		return null;
	}

	/**
	 * Calculates the square of the distance to the reference point.<br>
	 * @param entity the entity
	 * @return the square distance
	 */
	private double distanceSQ(Entity entity) {
		double deltax = entity.getPosx() - this.x;
		double deltay = entity.getPosy() - this.y;
		double result = deltax * deltax + deltay * deltay;
		if (considerZ) {
			double deltaz = entity.getPosz() - this.z;
			result += deltaz * deltaz;
		}
		return result;
	}

}
