/*
 * Models a connecting aisle for roaming shuttles that crosses storage aisles at set z positions
 * along one x line, crossingX. Its coordinate blocks decide which z values are roaming locations
 * and where they sit on the canvas. Flips and rotations change the size, orientation and z
 * inversion, then write the fields back as properties. From the crossings, the clearances of the
 * linked shuttle's SFA and the racks of each storage aisle, it builds and caches block-crossing
 * infos. getSegments then splits the aisle's z range at the crossing centres.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class BinFlexiConnectingAisle extends Entity implements IRoamingLocation {
	private static final long serialVersionUID = 1L;

	private int connectingAisle;
	
	@PropertyTooltip("definition of available coordinate spaces for this rack and associated SRM entities")
	protected List<RoamingCoordinates> coordinates = new ArrayList<>();
	
	@PropertyTooltip("geometrical orientation of the rack on the canvas: x or y")
	protected String orientation; // x, y
	
	@PropertyTooltip("list of intersection of storage and roaming aisles in z direction in mm")
	protected List<FlexiShuttleRoamingCrossing> crossings = new ArrayList<>();
	
	@PropertyTooltip("intersection of storage and roaming aisles in x direction in mm")
	protected int crossingX;
	
	/**
	 * Cached result of getSegments; transient, so it is rebuilt after deserialization.
	 */
	private transient List<Pair<Integer, Integer>> roamingSegments;
	
	/**
	 * Filled lazily by getBlockCrossingInfos; transient, so it is null after deserialization and
	 * recreated there.
	 */
	protected transient List<FlexiBlockCrossingInfo> blockCrossingPointsCache;
	
	public BinFlexiConnectingAisle() {
		transparent = true;
		sizey = 1;
		sizex = 15;
		orientation = "x";
		blockCrossingPointsCache = new ArrayList<>();
	}
	
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		connectingAisle 	= getIntegerProperty("connectingAisle");
		orientation   		= getStringProperty("orientation");
		coordinates			= getListProperty("coordinates", RoamingCoordinates.class);
		crossings	 = getListProperty("crossings", FlexiShuttleRoamingCrossing.class);
		crossingX 			= getIntegerProperty("crossingX");
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("connectingAisle", connectingAisle, "Roaming");
		setStringProperty("orientation", orientation, new String[]{"x", "y"}, "Roaming");
		setListProperty ("coordinates", coordinates, "Roaming", createPojoListProperty(RoamingCoordinates.class));
		setListProperty("crossings", crossings, "Roaming", createPojoListProperty(FlexiShuttleRoamingCrossing.class));
		setIntegerProperty("crossingX", crossingX, "Roaming");
	}
	
	@Override
	public void onFlipHorizontal() {
		// Only an x-oriented aisle toggles z inversion on a horizontal flip; onAttributesChanged
		// then writes the fields back to the properties.
		if (this.orientation.equals("x")) {
			this.invertCoordinates(true);
			onAttributesChanged();
		}
		else if (this.orientation.equals("y")) {
			this.invertCoordinates(false);
			onAttributesChanged();
		}
	}
	
	@Override
	public void onFlipVertical() {
		if (this.orientation.equals("x")) {
			this.invertCoordinates(false);
			onAttributesChanged();
		}
		else if (this.orientation.equals("y")) {
			this.invertCoordinates(true);
			onAttributesChanged();
		}
	}
	
	@Override
	public void onRotateLeft() {
		// Swaps the footprint and switches orientation between x and y. z inversion toggles only
		// for an x aisle here, while onRotateRight toggles it only for a y aisle.
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;
		
		if (this.orientation.equals("x")) {
			this.invertCoordinates(true);
			this.orientation = "y";
		}
		else if (this.orientation.equals("y")) {
			this.invertCoordinates(false);
			this.orientation = "x";
		}
		onAttributesChanged();
	}
	
	@Override
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;
		
		if (this.orientation.equals("x")) {
			this.invertCoordinates(false);
			this.orientation = "y";
		}
		else if (this.orientation.equals("y")) {
			this.invertCoordinates(true);
			this.orientation = "x";
		}
		onAttributesChanged();
	}
	
	/**
	 * Only a true argument toggles invertZ on every coordinate block; false leaves all blocks
	 * unchanged.
	 */
	public void invertCoordinates(boolean z) {
		for(RoamingCoordinates coordinate: coordinates) {
			if (z) {
				coordinate.setInvertZ(!coordinate.isInvertZ());
			}
		}
	}
	
	@Override
	public boolean readyForRoaming() {
		return false;
	}
	
	/**
	 * Acts as a roaming location but never asks to roam itself.
	 */
	@Override
	public boolean isRoamingLocation() {
		return true;
	}
	
	@Override
	public String getCategory() {
		return "Bin";
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon (viewport, xpointsi, ypointsi);
		
    	if (!transparent) {
			g.setColor (getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
    	}
		
		// The id label appears only when the viewport shows details; the light blue outline is
		// drawn in every case.
		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);    		
    	}
		getViewportPolygon (viewport, xpointsi, ypointsi);
		g.setColor(new Color(173,216,230));
		Graphics2D g2 = (Graphics2D) g;
		Stroke buffer = g2.getStroke();
		g.drawPolygon (xpointsi, ypointsi, xpointsi.length);
		g2.setStroke(buffer);
	}
	
	/**
	 * Returns the first block containing z, or null if none does.
	 */
	public RoamingCoordinates getCoordinate(int z) {
		for (RoamingCoordinates coordinate: coordinates) {
			if (coordinate.containsRoamingLocation(z)) {
				return coordinate;
			}
		} 
		return null;
	}
	
    public RoamingCoordinates getCoordinate(int z, AbstractErrorCode errorCode) {
		for (RoamingCoordinates coordinate: coordinates) {
			if (coordinate.containsRoamingLocation(z, errorCode)) {
				return coordinate;
			}
		} 
		return null;
	}

	/**
	 * x must equal crossingX exactly, or WRONG_X is recorded; z is then checked block by block,
	 * and each block sets its own error code. With no blocks the result is false and nothing is
	 * recorded.
	 */
	@Override
	public boolean containsRoamingLocation(int x, int z, AbstractErrorCode errorCode) {
		for (RoamingCoordinates coordinate: coordinates) {
			if (this.crossingX != x) {
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X);
				return false;
			}
			if (coordinate.containsRoamingLocation(z, errorCode)) {
				return true;
			}
		} 
		return false;
	}
	
	@Override
	public Set<String> getDefaultRoamingLocations() {
		Set<String> result = new TreeSet<>();
		for (FlexiShuttleRoamingCrossing crossingZ: crossings) {
	    	result.add(crossingZ.getStorageAisle() + "/" + connectingAisle + "/" + this.crossingX + "/" + crossingZ.getCenterZ() + "/" + "R");
		}
    	return result;
	}

	@Override
	public double getRoamingLocationPosx(int z) {
		RoamingCoordinates coordinate = getCoordinate(z);
		return posx + coordinate.getRoamingLocationOffset(z, sizex, sizey, orientation.equals("y"));
	}
	
	@Override
	public double getRoamingLocationPosy(int z) {
		RoamingCoordinates coordinate = getCoordinate(z);
		return posy + coordinate.getRoamingLocationOffset(z, sizex, sizey, orientation.equals("x"));
	}

	@Override
	public int getConnectingAisle() {
		return connectingAisle;
	}

	public void setConnectingAisle(int connectingAisle) {
		this.connectingAisle = connectingAisle;
	}

	public List<RoamingCoordinates> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<RoamingCoordinates> coordinates) {
		this.coordinates = coordinates;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public List<FlexiShuttleRoamingCrossing> getCrossings() {
		return crossings;
	}

	public void setCrossingsZ(List<FlexiShuttleRoamingCrossing> crossings) {
		this.crossings = crossings;
	}

	public int getCrossingX() {
		return crossingX;
	}

	public void setCrossingX(int crossingX) {
		this.crossingX = crossingX;
	}
	
	@Override
	public boolean containsRoamingLocationWithZ(int z) {
		for (RoamingCoordinates coordinate: coordinates) {
			if (coordinate.containsRoamingLocation(z)) {
				return true;
			}
		} 
		return false;
	}


	/**
	 * Example: crossings at z 100 and 300 with an aisle range of 0 to 500 give (0,100), (100,300)
	 * and (300,500). A single crossing at 200 gives (0,200) and (200,500). With no matching
	 * crossings an empty list is returned and nothing is cached, so the next call recomputes.
	 */
	public List<Pair<Integer, Integer>> getSegments() {
		List<Pair<Integer, Integer>> segments = new ArrayList<>();
		if (this.roamingSegments == null) {
			// Only crossings on this connecting aisle, ordered by centerZ; the resulting list is
			// cached once it is non-empty.
			List<FlexiBlockCrossingInfo> crossingsInfo = this.getBlockCrossingInfos().stream()
					.filter(c -> c.getConnectingAisle().getConnectingAisle() == connectingAisle)
					.sorted(Comparator.comparing(FlexiBlockCrossingInfo::getCenterZ))
					.collect(Collectors.toList());
		
			for (FlexiBlockCrossingInfo crossing : crossingsInfo) {
				if (crossingsInfo.get(0).equals(crossing)) {
					// add first segment
					segments.add(Pair.of(crossing.getConnectingAisleRange().getLeft(), crossing.getCenterZ()));
				}
				if (crossingsInfo.get(crossingsInfo.size() - 1).equals(crossing)) {
					// add last segment
					segments.add(Pair.of(crossing.getCenterZ(), crossing.getConnectingAisleRange().getRight()));
				} else {
					// segment up to the next crossing
					FlexiBlockCrossingInfo nextCrossing = crossingsInfo.get(crossingsInfo.indexOf(crossing) + 1);
					segments.add(Pair.of(crossing.getCenterZ(), nextCrossing.getCenterZ()));
				}
			}
			if (!crossingsInfo.isEmpty()) {
				this.roamingSegments = segments;
			}
			return segments;
		}
		return this.roamingSegments;
	}

	public List<FlexiBlockCrossingInfo> getBlockCrossingInfos() {
		if (this.blockCrossingPointsCache == null) {
			this.blockCrossingPointsCache = new ArrayList<>();
		}
		if (this.blockCrossingPointsCache.isEmpty()) {
			// Needs at least one linked BinFlexiRoamingShuttle, because next() on an empty
			// iterator throws; only the first one is used.
			BinFlexiRoamingShuttle linkedRoamingShuttle = getLinked(BinFlexiRoamingShuttle.class).iterator().next();
			Optional<BinFlexiRoamingSFA> sfa = linkedRoamingShuttle.getRoamingSfa();
			// Without an SFA the list is returned still empty, so the next call tries again.
			if (!sfa.isPresent()) {
				return this.blockCrossingPointsCache;
			}
			FlexiBlockCrossingInfo.FlexiRoamingBlockCrossingInfoBuilder builder = new FlexiBlockCrossingInfo.FlexiRoamingBlockCrossingInfoBuilder();
			// The aisle's z range runs from the smallest firstZ to the largest lastZ of all
			// blocks; an empty coordinate list makes get() throw.
			int startZ = this.coordinates.stream()
											.min(Comparator.comparing(RoamingCoordinates::getFirstZ))
											.get().getFirstZ();
			int stopZ = this.coordinates.stream()
										.max(Comparator.comparing(RoamingCoordinates::getLastZ))
										.get().getLastZ();
			for (FlexiShuttleRoamingCrossing crossingZ: this.crossings) {
				// Example: centre 1000 and clearance 200 give block points 800 and 1200, each kept
				// only if some coordinate block contains it.
				int blockCrossingZHigh = crossingZ.getCenterZ() + sfa.get().getClearanceDistanceZ();
				int blockCrossingZLow = crossingZ.getCenterZ() - sfa.get().getClearanceDistanceZ();
				Optional<Integer> blockCrossingZLowOpt = Optional.empty();
				Optional<Integer> blockCrossingZHighOpt = Optional.empty();
				// One builder serves every crossing, and each of its fields is set again on each
				// pass.
				builder.centerZ(crossingZ.getCenterZ());
				builder.connectingAisleRange(Pair.of(startZ, stopZ));
				
				if (this.containsRoamingLocationWithZ(blockCrossingZLow)) {
					blockCrossingZLowOpt = Optional.of(blockCrossingZLow);
				}
				if (this.containsRoamingLocationWithZ(blockCrossingZHigh)) {
					blockCrossingZHighOpt = Optional.of(blockCrossingZHigh);
				}
				Pair<Optional<Integer>, Optional<Integer>> blockCrossingsZ = Pair.of(blockCrossingZLowOpt, blockCrossingZHighOpt);
				builder.connectingAisle(this).blockCrossingsZ(blockCrossingsZ);
				
				// The racks of the crossed storage aisle give its x extent. crossingX minus or
				// plus clearanceX is kept only when it lies inside that extent, bounds included.
				List<BinFlexiShuttleRack> crossingRacks = linkedRoamingShuttle.getLinkedRacks().stream().filter(r -> r.getRackingAisle() == crossingZ.getStorageAisle()).collect(Collectors.toList());
				Pair<Integer, Integer> storageAisleRange = this.calculateStorageAisleRange(crossingRacks, crossingZ.getStorageAisle());
				builder.storageAisleRange(this.calculateStorageAisleRange(crossingRacks, crossingZ.getStorageAisle()));
				builder.centerX(this.getCrossingX());
				int blockCrossingXLow = this.getCrossingX() - sfa.get().getClearanceDistanceX();
				int blockCrossingXHigh = this.getCrossingX() + sfa.get().getClearanceDistanceX();
				Optional<Integer> blockCrossingXLowOpt = Optional.empty();
				Optional<Integer> blockCrossingXHighOpt = Optional.empty();
				if (storageAisleRange.getLeft() <= blockCrossingXLow && storageAisleRange.getRight() >= blockCrossingXLow) {
					blockCrossingXLowOpt = Optional.of(blockCrossingXLow);
				}
				if (storageAisleRange.getLeft() <= blockCrossingXHigh && storageAisleRange.getRight() >= blockCrossingXHigh) {
					blockCrossingXHighOpt = Optional.of(blockCrossingXHigh);
				}
				
				builder.blockCrossingsX(Pair.of(blockCrossingXLowOpt, blockCrossingXHighOpt));
				this.blockCrossingPointsCache.add(builder.build());
			}
		}
		return this.blockCrossingPointsCache;
	}

	/**
	 * Looks for a rack on side 1 and on side 2 whose shuttle space holds crossingX in this aisle,
	 * and spans the x extent of their shuttle coordinates. Example: side 1 at x 0 to 20000 and
	 * side 2 at 500 to 25000 give (0, 25000). With neither side found the range is (0, 0).
	 */
	private Pair<Integer, Integer> calculateStorageAisleRange(List<BinFlexiShuttleRack> crossingRacks, int storageAisleNo) {
		Optional<BinFlexiShuttleRack> crossingRackSide1 = crossingRacks.parallelStream().filter(r -> r.containsRackLocation("shuttle", storageAisleNo, this.getCrossingX(), 1)).findFirst();
		Optional<BinFlexiShuttleRack> crossingRackSide2 = crossingRacks.parallelStream().filter(r -> r.containsRackLocation("shuttle", storageAisleNo, this.getCrossingX(), 2)).findFirst();
		int startX = 0;
		int stopX = 0;
		
		if (crossingRackSide1.isPresent()) {
			startX = crossingRackSide1.get().getCoordinates().stream().filter(c -> c.space.equals("shuttle"))
					.min(Comparator.comparing(AbstractRack2Coordinates::getFirstx)).get().getFirstx();
			stopX = crossingRackSide1.get().getCoordinates().stream().filter(c -> c.space.equals("shuttle"))
					.max(Comparator.comparing(AbstractRack2Coordinates::getLastx)).get().getLastx();;
		}
		if (crossingRackSide2.isPresent()) {
			int side2StartX = crossingRackSide2.get().getCoordinates().stream().filter(c -> c.space.equals("shuttle"))
					.min(Comparator.comparing(AbstractRack2Coordinates::getFirstx)).get().getFirstx();
			startX = crossingRackSide1.isPresent() ? Math.min(startX, side2StartX) : side2StartX;
			stopX = Math.max(stopX, crossingRackSide2.get().getCoordinates().stream().filter(c -> c.space.equals("shuttle"))
					.max(Comparator.comparing(AbstractRack2Coordinates::getLastx)).get().getLastx());;
		}
		
		return Pair.of(startX, stopX);
	}
	
	/**
	 * 
	 * @param storageAisle index of the storage aisle
	 * @return <code>true</code> if the connecting aisle crosses the storage aisle with the given index
	 */
	public boolean crossesAisle(int storageAisle) {
		for (FlexiShuttleRoamingCrossing crossing : crossings) {
			if (crossing.getStorageAisle() == storageAisle) {
				return true;
			}
		}
		return false;
	}
}
