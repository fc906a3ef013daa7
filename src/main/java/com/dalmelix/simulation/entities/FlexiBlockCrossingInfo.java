/*
 * Holds where a storage aisle's path meets block crossings, built through the nested builder and
 * immutable afterwards. Crossings are kept as optional left and right location indexes for X and
 * Z. The connecting aisle turns an index into a position. The two getIntersecting methods convert
 * each present index and keep only positions within the span between start and stop. Because the
 * span is ordered with min and max, travel direction does not matter.
 */
package com.dalmelix.simulation.entities;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class FlexiBlockCrossingInfo {
	/**
	 * Left and right crossing indexes along X; either side may be empty.
	 */
	private final Pair<Optional<Integer>, Optional<Integer>> blockCrossingsX;
	private final Pair<Optional<Integer>, Optional<Integer>> blockCrossingsZ;
	private final int storageAisle;
	private final int centerX;
	private final int centerZ;
	private final Pair<Integer, Integer> connectingAisleRange;
	private final Pair<Integer, Integer> storageAisleRange;
	/**
	 * The intersection methods convert indexes through this aisle, so it must be set before they
	 * are called.
	 */
	private final BinFlexiConnectingAisle connectingAisle;
	
	public static class FlexiRoamingBlockCrossingInfoBuilder {
		private int storageAisle;
		private int centerX;
		private int centerZ;
		private Pair<Integer, Integer> storageAisleRange;
		private Pair<Integer, Integer> connectingAisleRange;
		private Pair<Optional<Integer>, Optional<Integer>> blockCrossingsZ;
		private Pair<Optional<Integer>, Optional<Integer>> blockCrossingsX;
		private BinFlexiConnectingAisle connectingAisle;
		
		public FlexiRoamingBlockCrossingInfoBuilder(int storageAisle, int centerX, int centerZ, Pair<Integer, Integer> storageAisleRange, Pair<Integer, Integer> connectingAisleRange,
				Pair<Optional<Integer>, Optional<Integer>> blockCrossingsZ,
				Pair<Optional<Integer>, Optional<Integer>> blockCrossingsX,
				BinFlexiConnectingAisle connectingAisle) {
			this.storageAisle = storageAisle;
			this.centerX = centerX;
			this.centerZ = centerZ;
			this.storageAisleRange = storageAisleRange;
			this.connectingAisleRange = connectingAisleRange;
			this.blockCrossingsZ = blockCrossingsZ;
			this.blockCrossingsX = blockCrossingsX;
			this.connectingAisle = connectingAisle;
		}
		
		/**
		 * Leaves object fields null and ints 0, and build performs no checks. Callers must set at
		 * least the crossing pairs and the connecting aisle before using the intersection methods.
		 */
		public FlexiRoamingBlockCrossingInfoBuilder() {
		}

		public FlexiBlockCrossingInfo build () {
			return new FlexiBlockCrossingInfo(this);
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder blockCrossingsZ(Pair<Optional<Integer>, Optional<Integer>> blockCrossingPointsZ) {
			this.blockCrossingsZ = blockCrossingPointsZ;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder blockCrossingsX(Pair<Optional<Integer>, Optional<Integer>> blockCrossingPointsX) {
			this.blockCrossingsX = blockCrossingPointsX;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder connectingAisle(BinFlexiConnectingAisle aisle) {
			this.connectingAisle = aisle;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder storageAisle(int aisleNo) {
			this.storageAisle = aisleNo;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder centerX(int x) {
			this.centerX = x;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder centerZ(int z) {
			this.centerZ = z;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder storageAisleRange(Pair<Integer, Integer> aisleRange) {
			this.storageAisleRange = aisleRange;
			return this;
		}
		
		public FlexiRoamingBlockCrossingInfoBuilder connectingAisleRange(Pair<Integer, Integer> aisleRange) {
			this.connectingAisleRange = aisleRange;
			return this;
		}
	}
	
	/**
	 * Copies the builder's references; later builder calls do not change this object, but the Pair
	 * instances are shared.
	 */
	public FlexiBlockCrossingInfo(FlexiRoamingBlockCrossingInfoBuilder builder) {
		this.connectingAisle = builder.connectingAisle;
		this.connectingAisleRange = builder.connectingAisleRange;
		this.storageAisle = builder.storageAisle;
		this.storageAisleRange = builder.storageAisleRange;
		this.blockCrossingsX = builder.blockCrossingsX;
		this.blockCrossingsZ = builder.blockCrossingsZ;
		this.centerX = builder.centerX;
		this.centerZ = builder.centerZ;
	}
	
	public int getStorageAisle() {
		return storageAisle;
	}
	
	public BinFlexiConnectingAisle getConnectingAisle() {
		return connectingAisle;
	}
	
	public Pair<Optional<Integer>, Optional<Integer>> getBlockCrossingsX() {
		return blockCrossingsX;
	}
	
	public Pair<Optional<Integer>, Optional<Integer>> getBlockCrossingsZ() {
		return blockCrossingsZ;
	}
	
	public int getCenterX() {
		return centerX;
	}
	
	public int getCenterZ() {
		return centerZ;
	}
	
	public Pair<Integer, Integer> getConnectingAisleRange() {
		return connectingAisleRange;
	}
	
	public Pair<Integer, Integer> getStorageAisleRange() {
		return storageAisleRange;
	}
	
	/**
	 * The left index counts only when present and when getCoordinate returns non-null for it. Its
	 * position is posx by default, or posy when isYOrientation is false and the right index is
	 * also present. The right index follows the mirrored rule. A set is returned, so two equal
	 * positions collapse into one entry.
	 */
	public Set<Double> getIntersectingCrossingPointsInXDirection(double start, double stop,boolean isYOrientation) {	
		Set<Double> blockCrossingSet = new HashSet<Double>();
		if (blockCrossingsX.getLeft().isPresent() && connectingAisle.getCoordinate(blockCrossingsX.getLeft().get()) != null) {
			double blockCrossing = connectingAisle.getRoamingLocationPosx(blockCrossingsX.getLeft().get());
			if (!isYOrientation && blockCrossingsX.getRight().isPresent()) {
				blockCrossing = connectingAisle.getRoamingLocationPosy(blockCrossingsX.getLeft().get());
			}
			
			// The bounds are inclusive and ordered. With start 10 and stop 4, crossings at 4, 7
			// and 10 are kept, and one at 12 is not.
			if (blockCrossing >= Math.min(start, stop) && blockCrossing <= Math.max(start, stop))
			blockCrossingSet.add(blockCrossing);
		}
		if (blockCrossingsX.getRight().isPresent() && connectingAisle.getCoordinate(blockCrossingsX.getRight().get()) != null) {
			double blockCrossing = connectingAisle.getRoamingLocationPosx(blockCrossingsX.getRight().get());
			
			if (!isYOrientation && blockCrossingsX.getLeft().isPresent()) {
				blockCrossing = connectingAisle.getRoamingLocationPosy(blockCrossingsX.getRight().get());
			}
			if (blockCrossing >= Math.min(start, stop) && blockCrossing <= Math.max(start, stop))
			blockCrossingSet.add(blockCrossing);
		}
		return blockCrossingSet;
	}
	
	/**
	 * Returns true whatever the fields or state.
	 */
	public boolean isIntersectingWithBlockCrossingPointInZDirection() {
		
		return true; 
	}
	
	/**
	 * Unlike the X method, indexes are converted without a getCoordinate check. Each uses posy by
	 * default, or posx when isYOrientation is true, and is kept if it lies inclusively between
	 * start and stop.
	 */
	public Set<Double> getIntersectingCrossingPointsInZDirection(double start, double stop,boolean isYOrientation) {
		Set<Double> blockCrossingSet = new HashSet<Double>();
		if (getBlockCrossingsZ().getLeft().isPresent()) {
			double blockCrossing = connectingAisle.getRoamingLocationPosy(getBlockCrossingsZ().getLeft().get());
			
			if (isYOrientation) { 
				blockCrossing =	connectingAisle.getRoamingLocationPosx(getBlockCrossingsZ().getLeft().get()); 
			}
			if (blockCrossing >= Math.min(start, stop) && blockCrossing <= Math.max(start, stop)) {
				blockCrossingSet.add(blockCrossing);
			}
		}
		if (getBlockCrossingsZ().getRight().isPresent()) {
			double blockCrossing = connectingAisle.getRoamingLocationPosy(getBlockCrossingsZ().getRight().get());
			if (isYOrientation) { 
				blockCrossing =	connectingAisle.getRoamingLocationPosx(getBlockCrossingsZ().getRight().get()); 
			}
			if (blockCrossing >= Math.min(start, stop) && blockCrossing <= Math.max(start, stop)) {
				blockCrossingSet.add(blockCrossing);
			}
		}
		return blockCrossingSet;
	}
	
}
