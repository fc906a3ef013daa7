/*
 * Models a bin shuttle rack that an editor can draw, validate and query. The constructor sets up
 * one "shuttle" coordinate space and a row of rack fields. The drawing methods turn rack-local
 * positions into viewport pixels for fields, blockades and charging ranges. The query methods map
 * global positions to rack x and find where connecting aisles of a linked roaming shuttle cross
 * this rack's aisle. getSegments builds on getCrossings, and both keep their results in transient
 * caches that are filled on first use. The two legacy lists are still readable, but onSave clears
 * them, so they are left out of the next save.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.MfsRackField;

import groovy.lang.IntRange;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class BinFlexiShuttleRack extends AbstractRack2 {
	private static final long serialVersionUID = 1L;

	/**
	 * Legacy charging ranges stored as "from-to" strings, which getChargingPositionRanges parses.
	 * NON_EMPTY leaves them out of JSON once onSave has set them to null.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Deprecated
	protected List<String> chargingPositioningRanges;
	/**
	 * Legacy maintenance positions. Like the charging strings, they are set to null by onSave and
	 * then dropped from JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Deprecated
	protected List<Integer> maintenancePositions;

	/**
	 * Lazily filled by getCrossings. Being transient, it can come back as null, and getCrossings
	 * creates a new list in that case.
	 */
	protected transient List<FlexiBlockCrossingInfo> blockCrossingPointsCache;
	/**
	 * Cached result of getSegments. It stays null until a non-empty crossing list has been turned
	 * into segments.
	 */
	private transient List<Pair<Integer, Integer>> roamingSegments;

	/**
	 * Defaults are sized so that onValidate accepts them: sizex 60 and sizey 0.96 become limits of
	 * 60000 and 960 once multiplied by 1000 for the mm coordinate spans.
	 */
	public BinFlexiShuttleRack() {
		this.transparent = false;
		
		this.sizex = 60;
		this.sizey = 0.96;
		this.sizez = 2.40;
		
		this.coordinates = new ArrayList<>();
		this.coordinates.add(new AbstractRack2Coordinates("shuttle", 2, 2, 0, 60000, 1, 4, 0, 960, false, false, false));
		
		this.rackFields = new ArrayList<>();
		var fieldIdx = 1;
		// Starts step by 3090 while below 56910, giving the 19 starts 0, 3090, ..., 55620
		// (fieldIdx 1..19). Each field ends 3030 after its start, leaving 60 before the next one,
		// and the last field ends at 58650.
		for (int i = 0; i < 56910; i += 3090) {
			rackFields.add(new MfsRackField(String.valueOf(i), String.valueOf(i + 3030), 10240000L, 400_000L, 35_000L, fieldIdx++, "", 150L, 150L, 0l, false, 2));
		}
		// drawBlockades only draws blocked entries whose space equals this value.
		this.showSpace = "shuttle";
		this.blockCrossingPointsCache = new ArrayList<>();
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onSave() {
		// Nulling the legacy lists means NON_EMPTY drops them from the saved output, so only the
		// shuttle-based data remains.
		super.onSave();
		this.chargingPositioningRanges = null;
		this.maintenancePositions = null;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
	}

	@Override
	public void onPlacesDraw(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		// draw racking
		g.setColor(core.linkColor);
		// The fields are drawn in the link colour set just above.
		this.drawFields(coordinate, racky, g, viewport);

		// Blockades are drawn only at detail zoom and only when the drawBlockades flag is on.
		if (viewport.showDetails(core) && this.drawBlockades) {
			this.drawBlockades(coordinate, racky, g, viewport);
		}
	}

	/**
	 * For each blocked entry whose y range includes racky and whose space matches showSpace,
	 * converts two corners (first and last x/depth, both at firsty) to pixels and draws a box with
	 * both diagonals. A null coordinate draws nothing.
	 */
	public void drawBlockades(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {

		if(coordinate != null){
			for(AbstractRack2Blocked blockedA : this.blocked){
				
				if(blockedA.getFirsty() <= racky && blockedA.getLasty() >= racky){
					g.setColor(blockedA.getColor());
					if(this.showSpace.equals(blockedA.getSpace())){
						double x1 = this.posx + getRackLocationOffsetx(coordinate, blockedA.getFirstx(), blockedA.getFirsty(), blockedA.getFirstDepth());
						double y1 = this.posy + getRackLocationOffsety(coordinate, blockedA.getFirstx(), blockedA.getFirsty(), blockedA.getFirstDepth());
						double x2 = this.posx + getRackLocationOffsetx(coordinate, blockedA.getLastx(), blockedA.getFirsty(), blockedA.getLastDepth());
						double y2 = this.posy + getRackLocationOffsety(coordinate, blockedA.getLastx(), blockedA.getFirsty(), blockedA.getLastDepth());

						var xd1 = viewport.transformXToViewport(x1);
						var yd1 = viewport.transformYToViewport(y1);
						var xd2 = viewport.transformXToViewport(x2);
						var yd2 = viewport.transformYToViewport(y2);
						// Ordering the corners keeps the width and height non-negative. For
						// example, xd1 120 and xd2 80 give px1 80 and px2 120, so the width is 40,
						// whereas drawRect draws nothing for a negative width.
						var px1 = xd1 < xd2 ? xd1 : xd2;
						var py1 = yd1 < yd2 ? yd1 : yd2;
						var px2 = xd1 < xd2 ? xd2 : xd1;
						var py2 = yd1 < yd2 ? yd2 : yd1;
						g.drawRect(px1, py1, px2 - px1, py2 - py1);
						g.drawLine(px1, py1, px2, py2);
						g.drawLine(px1, py2, px2, py1);
					}
				}
			}
		}
	}

	/**
	 * Draws each enabled charging range as a 3-pixel-thick line along the rack edge picked by
	 * orientation and side, coloured by shuttle state. Ranges are in mm and are converted through
	 * the rack offsets at y 1 and the coordinate's first depth.
	 */
	public void drawChargingRanges(AbstractRack2Coordinates coordinate, List<FlexiPositionRange> chargingPositionRanges, List<BinFlexiShuttle> shuttlesToDraw, Graphics g, Viewport viewport) {
		int firstDepth = coordinate.getFirstDepth();
		for (FlexiPositionRange chargingPositionRange : chargingPositionRanges) {
			if (!chargingPositionRange.isEnabled()) {
				continue;
			}

			// position ranges values are in mm
			double x1 = this.posx + getRackLocationOffsetx(coordinate, chargingPositionRange.getFromX(), 1, firstDepth);
			double x2 = this.posx + getRackLocationOffsetx(coordinate, chargingPositionRange.getToX(), 1, firstDepth);
			var y1 = this.posy + getRackLocationOffsety(coordinate, chargingPositionRange.getFromX(), 1, firstDepth);
			var y2 = this.posy + getRackLocationOffsety(coordinate, chargingPositionRange.getToX(), 1, firstDepth);
			var px1 = viewport.transformXToViewport(x1);
			var px2 = viewport.transformXToViewport(x2);
			var py1 = viewport.transformYToViewport(y1);
			var py2 = viewport.transformYToViewport(y2);

			// With no fields, a range is skipped only if it starts past the coordinate's last x.
			// Otherwise it is coloured against the whole coordinate x span.
			if (this.rackFields.isEmpty()) {
				if (coordinate.getLastx() < chargingPositionRange.getFromX()) {
					continue;
				}
				colorizeCharginRange(shuttlesToDraw, g, new IntRange(coordinate.getFirstx(), coordinate.getLastx()));
				if (this.getOrientation().equals("x")) {
					if (coordinate.side == 2) {
						drawLinesWithIncreasedY(g, px1, px2, this.ypointsi[1]);
					} else {
						drawLinesWithIncreasedY(g, px1, px2, this.ypointsi[2]);
					}
				} else {
					if (coordinate.side == 2) {
						drawLinesWithIncreasedX(g, py1, py2, this.xpointsi[2]);
					} else {
						drawLinesWithIncreasedX(g, py1, py2, this.xpointsi[1]);
					}
				}
			} else if (!this.rackFields.isEmpty()) {
				// Fields starting at or after the range end are skipped. When the range begins
				// before a field's start, the left pixel end is moved to that field start.
				for (MfsRackField field : rackFields) {
					if (field.getStartxAsInt() >= chargingPositionRange.getToX()) {
						continue;
					}
					if (chargingPositionRange.getFromX() < field.getStartxAsInt()) {
						x1 = this.posx + getRackLocationOffsetx(coordinate, field.getStartxAsInt(), 1, firstDepth);
						y1 = this.posy + getRackLocationOffsety(coordinate, field.getStartxAsInt(), 1, firstDepth);
						px1 = viewport.transformXToViewport(x1);
						py1 = viewport.transformYToViewport(y1);
					}
					colorizeCharginRange(shuttlesToDraw, g, chargingPositionRange.toChargingIntRange());
					// The line is drawn only when both x pixel ends lie within
					// xpointsi[0]..xpointsi[1].
					if ((px1 < this.xpointsi[0] || px1 > this.xpointsi[1]) || (px2 < this.xpointsi[0] || px2 > this.xpointsi[1])) {
						continue;
					}
					if (this.getOrientation().equals("x")) {
						if (coordinate.side == 2) {
							drawLinesWithIncreasedY(g, px1, px2, this.ypointsi[1]);
						} else {
							drawLinesWithIncreasedY(g, px1, px2, this.ypointsi[2]);
						}
					} else {
						if (coordinate.side == 2) {
							drawLinesWithIncreasedX(g, py1, py2, this.xpointsi[1]);
						} else {
							drawLinesWithIncreasedX(g, py1, py2, this.xpointsi[2]);
						}
					}
				}
			}
		}
		// Resetting to black keeps later drawing from taking the last range colour.
		g.setColor(Color.BLACK);
	}

	/**
	 * Sets the colour once per shuttle, so only the last shuttle decides it. Its lastX.get(1)
	 * inside the range with powerCapStatus at least 98.0 gives green, inside the range otherwise
	 * gives blue, and outside gives yellow. An empty list leaves the current colour as it is.
	 */
	private void colorizeCharginRange(List<BinFlexiShuttle> shuttlesToDraw, Graphics g, IntRange range) {
		for (BinFlexiShuttle binFlexiShuttle : shuttlesToDraw) {
			if (range.contains(binFlexiShuttle.lastX.get(1)) && binFlexiShuttle.powerCapStatus >= 98.0) {
				g.setColor(Color.GREEN);
			} else if (range.contains(binFlexiShuttle.lastX.get(1))) {
				g.setColor(Color.BLUE);
			} else {
				g.setColor(Color.YELLOW);
			}
		}
	}

	/**
	 * Three adjacent vertical lines at xpoints, xpoints+1 and xpoints+2 make a 3-pixel-wide
	 * stroke.
	 */
	private void drawLinesWithIncreasedX(Graphics g, int py1, int py2, int xpoints) {
		g.drawLine(xpoints, py1, xpoints, py2);
		g.drawLine(xpoints + 1, py1, xpoints + 1, py2);
		g.drawLine(xpoints + 2, py1, xpoints + 2, py2);
	}

	/**
	 * Three adjacent horizontal lines at ypoints..ypoints+2 make a 3-pixel-high stroke.
	 */
	private void drawLinesWithIncreasedY(Graphics g, int px1, int px2, int ypoints) {
		g.drawLine(px1, ypoints, px2, ypoints);
		g.drawLine(px1, ypoints + 1, px2, ypoints + 1);
		g.drawLine(px1, ypoints + 2, px2, ypoints + 2);
	}

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		for (AbstractRack2Coordinates coordinate : coordinates) {
			// checking that coordinates fit into physical dimensions of racking
			if (this.orientation.equals("x")) {
				if (coordinate.getLastx() - coordinate.getFirstx() > (this.sizex * 1000)) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (x) for coordinate space "
							+ coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastx()
							- coordinate.getFirstx()) + " > " + this.sizex + " * 1000", ValidationMessage.Severity.LOW));
				}

				if (coordinate.getLastDepth() - coordinate.getFirstDepth() > (this.sizey * 1000)) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (depth) for coordinate space "
							+ coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastDepth()
							- coordinate.getFirstDepth()) + " > " + this.sizey + " * 1000", ValidationMessage.Severity.LOW));
				}
			} else {
				if (coordinate.getLastx() - coordinate.getFirstx() > (this.sizey * 1000)) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (x) for coordinate space "
							+ coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastx()
							- coordinate.getFirstx()) + " > " + this.sizey + " * 1000", ValidationMessage.Severity.LOW));

				}

				if (coordinate.getLastDepth() - coordinate.getFirstDepth() > (this.sizex * 1000)) {
					results.add(new ValidationMessage(this, "coordinates", "coordinate range (depth) for coordinate space "
							+ coordinate.getSpace() + " does not fit into physical size: " + (coordinate.getLastDepth()
							- coordinate.getFirstDepth()) + " > " + this.sizex + " * 1000", ValidationMessage.Severity.LOW));

				}
			}

			// check for each coordinate all their assigned fields fit into their range
			if (this.rackFields != null) {
				// Each field is checked against every coordinate, so with several coordinates one
				// field can produce one MEDIUM message per coordinate it does not fit.
				for (MfsRackField rackField : this.rackFields) {
					if (!(rackField.getStartxAsInt() >= coordinate.firstx && rackField.getStopxAsInt() <= coordinate.lastx)) {
						results.add(new ValidationMessage(this, "fields", "field range (x) for field space "
								+ rackField.getStartx() + "mm -" + rackField.getStopx() + "mm does not fit into coordinate space: " + coordinate.getSpace(),
								ValidationMessage.Severity.MEDIUM));
					}
				}
			}
		}
	}

	@Deprecated
	public List<IntRange> getChargingPositionRanges() {
		var formattedChargingPositionRanges = new ArrayList<IntRange>();
		if (this.chargingPositioningRanges != null) {
			for (String chargingPositioningRange : this.chargingPositioningRanges) {
				String[] chargingPositionStartStop = chargingPositioningRange.split("-");
				formattedChargingPositionRanges.add(new IntRange(true, Integer.parseInt(chargingPositionStartStop[0]),
						Integer.parseInt(chargingPositionStartStop[1])));
			}
		}
		return formattedChargingPositionRanges;
	}

	@Deprecated
	public List<Integer> getMaintenancePositions() {
		// Returns the stored list itself, which is null after onSave.
		return this.maintenancePositions;
	}

	@Deprecated
	public List<String> getChargingPositioningRanges() {
		return this.chargingPositioningRanges;
	}

	@Deprecated
	public List<IntRange> getChargingPositionRangesBackwardCompatiple() {
		return this.getLinked(BinFlexiShuttle.class)
				.stream()
				.filter(shuttle -> shuttle.getAac().isPresent())
				.map(shuttle -> shuttle.getAac().get())
				.flatMap(aac -> aac.getChargingPositionRanges().stream())
				.filter(range -> range.isEnabled())
				.map(range -> range.toChargingIntRange())
				.collect(Collectors.toList());
	}

	@Deprecated
	public List<Integer> getMaintenancePositionsBackwardCompatible() {
		return this.getLinked(BinFlexiShuttle.class)
				.stream()
				.filter(shuttle -> shuttle.getAac().isPresent())
				.map(shuttle -> shuttle.getAac().get())
				.flatMap(aac -> aac.getMaintenancePositionRanges().stream())
				.filter(range -> range.isEnabled())
				.map(range -> range.toInteger())
				.collect(Collectors.toList());
	}

	/**
	 * Needs an exact, case-sensitive space match, the same aisle and the same side, with x inside
	 * firstx..lastx inclusive. The first matching coordinate returns true.
	 */
	public boolean containsRackLocation(String space, int aisle, int x, int side) {
		for (AbstractRack2Coordinates coordinate : this.coordinates) {
			if (coordinate.getSpace().equals(space) && aisle == coordinate.aisle) {
				if (coordinate.firstx <= x && x <= coordinate.lastx) {
					if (side == coordinate.side) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Maps a global position to rack x by linear interpolation within the first coordinate, of the
	 * matching space (ignoring case) and aisle, whose global span contains it. For orientation
	 * "y", the y axis and yRackGlobal are used instead. Returns 0 when no coordinate contains the
	 * point.
	 */
	public int getRackCoordinate(String space, int aisle, double xRackGlobal, double yRackGlobal) {
		List<AbstractRack2Coordinates> relevantCoordinates = this.coordinates.stream()
				.filter(c -> c.space.equalsIgnoreCase(space))
				.filter(c -> c.aisle == aisle)
				.collect(Collectors.toList());
		for (AbstractRack2Coordinates coordinate : relevantCoordinates) {
			var startXRack = coordinate.getFirstx();
			var stopXRack = coordinate.getLastx();
			var sizeRack = stopXRack - startXRack;

			int startX = coordinate.getFirstx();
			var startXGlobal = this.posx + getRackLocationOffsetx(coordinate, startX, coordinate.getSide(), coordinate.getFirstDepth());
			var stopXGlobal = this.posx + getRackLocationOffsetx(coordinate, coordinate.getLastx(), coordinate.getSide(), coordinate.getFirstDepth());
			if (this.orientation.equals("y")) {
				startXGlobal = this.posy + getRackLocationOffsety(coordinate, startX, coordinate.getSide(), coordinate.getFirstDepth());
				stopXGlobal = this.posy + getRackLocationOffsety(coordinate, coordinate.getLastx(), coordinate.getSide(), coordinate.getFirstDepth());
				xRackGlobal = yRackGlobal;
			}
			var sizeRackGlobal = stopXGlobal - startXGlobal;

			// For example, rack x 0..60000 spread over global 10..70 gives 1000 per unit, so
			// global 25 maps to 0 + 1000 * 15 = 15000.
			var resulution = sizeRack / sizeRackGlobal;
			if (startXGlobal <= xRackGlobal && stopXGlobal >= xRackGlobal) {
				return startX + (int) (resulution * (xRackGlobal - startXGlobal));
			}
		}
		return 0;
	}

	public int getRackingAisle() {
		// findFirst on a parallel stream still returns the first coordinate in list order. With no
		// coordinates, get() throws NoSuchElementException, unlike getAisle, which returns -1.
		return this.coordinates.parallelStream().findFirst().get().getAisle();
	}

	/**
	 * With crossings at centre X 10000 and 30000 and a storage aisle range of (0, 60000), the
	 * segments are (0,10000), (10000,30000) and (30000,60000). A single crossing at 20000 gives
	 * (0,20000) and (20000,60000).
	 */
	public List<Pair<Integer, Integer>> getSegments() {
		final var segments = new ArrayList<Pair<Integer, Integer>>();
		// The result is cached only when a shuttle coordinate exists. Without one, this returns
		// null and logs on every call. An empty crossing list is not cached.
		if (this.roamingSegments == null) {
			Optional<AbstractRack2Coordinates> shuttleCoordinateOpt = this.coordinates.stream()
					.filter(c -> c.space.equals("shuttle"))
					.findFirst();
			if (shuttleCoordinateOpt.isPresent()) {
				// Sorting by centre X lets the first and last crossings bound the outer segments
				// against the storage aisle range. With a single crossing, it bounds both outer
				// segments.
				final var crossings = this.getCrossings()
						.stream()
						.sorted(Comparator.comparing(FlexiBlockCrossingInfo::getCenterX))
						.collect(Collectors.toList());
				for (final FlexiBlockCrossingInfo crossing : crossings) {
					if (crossings.get(0).equals(crossing)) {
						segments.add(Pair.of(crossing.getStorageAisleRange().getLeft(), crossing.getCenterX()));
					}
					if (crossings.get(crossings.size() - 1).equals(crossing)) {
						segments.add(Pair.of(crossing.getCenterX(), crossing.getStorageAisleRange().getRight()));
					} else {
						// indexOf finds the first element equal to this crossing, and its
						// successor is the next higher centre X in the sorted list.
						final var nextCrossing = crossings.get(crossings.indexOf(crossing) + 1);
						segments.add(Pair.of(crossing.getCenterX(), nextCrossing.getCenterX()));
					}
				}

				if (!crossings.isEmpty()) {
					this.roamingSegments = segments;
				}
				return segments;
			} else {
				this.logError("No shuttle coordinate space available for segment calculation.");
			}
		}

		return this.roamingSegments;

	}

	/**
	 * Builds one crossing entry for each crossing of this rack's shuttle aisle by each linked
	 * connecting aisle that crosses that aisle. Once the list is non-empty it is returned as is,
	 * and nothing in this class clears it.
	 */
	public List<FlexiBlockCrossingInfo> getCrossings() {
		if (this.blockCrossingPointsCache == null) {
			this.blockCrossingPointsCache = new ArrayList<>();
		}
		if (this.blockCrossingPointsCache.isEmpty()) {
			// Only the first linked roaming shuttle is used. If none is linked, next() throws
			// NoSuchElementException under the Iterator contract.
			BinFlexiRoamingShuttle linkedRoamingShuttle = this.getLinked(BinFlexiRoamingShuttle.class).iterator().next();
			final var sfa = linkedRoamingShuttle.getRoamingSfa();
			// Without an sfa the empty list is returned without being filled, so the next call
			// tries again.
			if (!sfa.isPresent()) {
				return this.blockCrossingPointsCache;
			}
			Optional<AbstractRack2Coordinates> shuttleCoordinateOpt = this.coordinates.stream()
					.filter(c -> c.space.equals("shuttle"))
					.findFirst();
			if (shuttleCoordinateOpt.isPresent()) {
				final List<BinFlexiConnectingAisle> linkedConnectingAisles = linkedRoamingShuttle.getLinkedConnectingAisles();
				List<BinFlexiConnectingAisle> crossingConnectingAisles = linkedConnectingAisles.stream()
						.filter(c -> c.crossesAisle(shuttleCoordinateOpt.get().getAisle()))
						.collect(Collectors.toList());

				for (BinFlexiConnectingAisle aisle : crossingConnectingAisles) {
					final var builder = new FlexiBlockCrossingInfo.FlexiRoamingBlockCrossingInfoBuilder();

					// The Z span of the connecting aisle runs from the smallest first Z to the
					// largest last Z over its coordinates. If the aisle has no coordinates, get()
					// throws.
					final int startZ = aisle.coordinates.stream().min(Comparator.comparing(RoamingCoordinates::getFirstZ)).get().getFirstZ();
					final int stopZ = aisle.coordinates.stream().max(Comparator.comparing(RoamingCoordinates::getLastZ)).get().getLastZ();

					List<FlexiShuttleRoamingCrossing> crossingsOfStorageAisle = aisle.getCrossings()
							.stream()
							.filter(c -> c.getStorageAisle() == shuttleCoordinateOpt.get().getAisle())
							.collect(Collectors.toList());

					for (FlexiShuttleRoamingCrossing crossingZ : crossingsOfStorageAisle) {
						// The blocking Z points lie a clearance distance on each side of the
						// crossing centre, and each is kept only if the connecting aisle contains
						// it. Otherwise that side stays empty.
						final var blockCrossingZLow = crossingZ.getCenterZ() - sfa.get().getClearanceDistanceZ();
						final var blockCrossingZHigh = crossingZ.getCenterZ() + sfa.get().getClearanceDistanceZ();
						var blockCrossingZLowOpt = Optional.<Integer>empty();
						var blockCrossingZHighOpt = Optional.<Integer>empty();
						builder
								.centerZ(crossingZ.getCenterZ())
								.connectingAisleRange(Pair.of(startZ, stopZ));

						if (aisle.containsRoamingLocationWithZ(blockCrossingZLow))
							blockCrossingZLowOpt = Optional.of(blockCrossingZLow);
						if (aisle.containsRoamingLocationWithZ(blockCrossingZHigh))
							blockCrossingZHighOpt = Optional.of(blockCrossingZHigh);

						var blockCrossingsZ = Pair.of(blockCrossingZLowOpt, blockCrossingZHighOpt);

						// The builder is shared by all crossings of one aisle, but every field is
						// set again on each pass, so each build carries this crossing's values.
						builder
								.connectingAisle(aisle)
								.blockCrossingsZ(blockCrossingsZ)
								.storageAisleRange(Pair.of(shuttleCoordinateOpt.get().getFirstx(), shuttleCoordinateOpt.get().getLastx()))
								.centerX(aisle.getCrossingX());
						// For example, crossing X 20000 with clearance 1500 gives 18500 and 21500,
						// both inside 0..60000, so both are kept. Crossing X 500 would give -1000
						// for the low side, which is outside the rack, so it stays empty.
						final var blockCrossingXLow = aisle.getCrossingX() - sfa.get().getClearanceDistanceX();
						final var blockCrossingXHigh = aisle.getCrossingX() + sfa.get().getClearanceDistanceX();
						var blockCrossingXLowOpt = Optional.<Integer>empty();
						var blockCrossingXHighOpt = Optional.<Integer>empty();
						if (this.containsRackLocation(shuttleCoordinateOpt.get().space, shuttleCoordinateOpt.get().getAisle(),
								blockCrossingXLow, shuttleCoordinateOpt.get().side))
							blockCrossingXLowOpt = Optional.of(blockCrossingXLow);
						if (this.containsRackLocation(shuttleCoordinateOpt.get().space, shuttleCoordinateOpt.get().getAisle(),
								blockCrossingXHigh, shuttleCoordinateOpt.get().side))
							blockCrossingXHighOpt = Optional.of(blockCrossingXHigh);
						builder.blockCrossingsX(Pair.of(blockCrossingXLowOpt, blockCrossingXHighOpt));

						this.blockCrossingPointsCache.add(builder.build());
					}
				}
			}
		}
		return this.blockCrossingPointsCache;
	}

	/**
	 * Returns -1 when there are no coordinates, instead of failing like getRackingAisle.
	 */
	public int getAisle() {
		if (this.coordinates != null && !this.coordinates.isEmpty()) {
			return this.coordinates.get(0).getAisle();
		}
		return -1;
	}
}
