/*
 * Models a storage rack entity that keeps its layout (coordinate spaces, blocked regions, rack
 * fields, compartment heights, flow-rack, return-channel, centering and ABC entries) and mirrors
 * it to editor properties in onAttributesChanged and back from them in onPropertiesChanged; both
 * rebuild the space lookup map and resync the WMS strat-area mapping. Each stored item carries
 * location tags (space, aisle, x, y, side, depth), and these tags drive position offsets, location
 * lookup, channel handling and drawing. In onInput a stateless rack deletes the item at once. A
 * stateful rack keeps it, can check pillar load, and slides flow-rack items to the frontmost free
 * depth. onLoad converts older list formats into rackFields before any of this runs.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.RackRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.mfs.IMfsFieldDimensionProvider;
import com.dalmelix.simulation.entities.mfs.MfsCompartmentHeight;
import com.dalmelix.simulation.entities.mfs.MfsRackField;
import com.dalmelix.simulation.entities.mfs.WmsStratAreaMapping;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JFrame;

/**
 * Acts as both a rack-location provider and an MFS field/compartment dimension provider, and
 * answers both kinds of query from the same lists.
 */
public class AbstractRack2 extends Entity implements IRackLocation2, IMfsFieldDimensionProvider {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("optional hint for MFS: warehouse block number")
	protected int blockNumber;

	/**
	 * Holds "x" or "y". It decides which canvas axis rack x runs along when offsets are computed
	 * and bounds are drawn, and which axis flips and rotations invert. Any other value makes flips
	 * do nothing and rotations only swap the size.
	 */
	@PropertyTooltip("geometrical orientation of the rack on the canvas: x or y")
	protected String orientation;

	/**
	 * Each entry is one coordinate space for one aisle and side. getCoordinate returns the first
	 * entry that matches space, aisle and side, so with duplicates the order of the list decides
	 * which one is used.
	 */
	@PropertyTooltip("definition of available coordinate spaces for this rack and associated SRM entities")
	protected List<AbstractRack2Coordinates> coordinates;

	/**
	 * Blocks match on space, x, y and depth only. A block therefore applies to every aisle and
	 * side of its space.
	 */
	@PropertyTooltip("optional definition of regions in the rack which are blocked (not available)")
	protected List<AbstractRack2Blocked> blocked;

	//=============================== deprecated 
	protected List<AbstractRack2Compartents> compartements;

	//=== replaced by rackFields
	protected List<AbstractRack2Field> fields;

	/**
	 * Exposed to the editor under the property key "fields". onLoad converts the legacy fields
	 * list into this one.
	 */
	@PropertyTooltip(key = "fields", value = "optional configuration of rack fields (e.g. coordinates between pillars)<br>"
			+ "also hint for MFS as to compartment configuration")
	protected List<MfsRackField> rackFields;

	/**
	 * getCompartmentHeight returns the first entry whose matches(y) is true, so overlapping
	 * entries resolve by list order.
	 */
	@PropertyTooltip("optional MFS hint as to compartment heights")
	protected List<MfsCompartmentHeight> compartmentHeights;
	
	/**
	 * Checked only for drawing, where a centering location gets an inset square unless it is also
	 * blocked.
	 */
	@PropertyTooltip("optional list of centering locations in the rack for MFS")
	protected List<AbstractRack2CenteringLocation> centeringLocations;

	/**
	 * Items tagged into one of these locations are moved to the frontmost free depth on input.
	 * removeFromFrontInChannel and clearDownChannel act only on these locations.
	 */
	@PropertyTooltip("optional configuration of flow-rack locations")
	protected List<AbstractRack2FlowRackLocation> flowRackLocations;
	
	@PropertyTooltip("optional configuration of return channel locations")
	protected List<AbstractRack2ReturnChannelLocation> returnChannelLocations;
	
	@PropertyTooltip("optional configuration of ABC classification")
	protected List<AbstractRack2ABCClassification> abcClassifications;

	/**
	 * Names the coordinate space that initSpaces resolves into showCoords. It is also the space
	 * used by the addItem and tagItem overloads that take no space argument.
	 */
	@PropertyTooltip("which coordinate space to show when drawing the rack")
	protected String showSpace;

	@PropertyTooltip("should configured blocked regions be drawn?")
	protected boolean drawBlockades;

	/**
	 * Published as the property "stateful". isStateless returns its negation, which decides
	 * whether onInput deletes or keeps items.
	 */
	@PropertyTooltip(key = "stateful", value = "set to true to enable stateful functionality:<br>"
			+ "items are not deleted on input and must be present for retrieval")
	protected boolean statefull;

	/**
	 * Checked only when a stateful rack receives an item and the value is above 0. NON_DEFAULT
	 * keeps the default 0 out of the JSON.
	 */
	@JsonInclude (JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("set a value > 0 for simple pillar load control (not recommended)")
	protected double maxPillarLoad;

	/**
	 * Added by the name-based getRackLocationOffset methods, and returned alone when no coordinate
	 * matches. The coordinate-based overloads used for drawing do not add it.
	 */
	@JsonInclude (JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("offset for all coordinates along the X axis<br>"
			+ "can be used for racks where items are left or right aligned")
	protected double coordinateOffsetx;

	@JsonInclude (JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("offset for all coordinates along the Y axis<br>"
			+ "can be used for racks where items are left or right aligned")
	protected double coordinateOffsety;

	@JsonInclude (JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("offset for all coordinates along the Z axis<br>"
			+ "can be used for racks where items are left or right aligned")
	protected double coordinateOffsetz;
	
	/**
	 * Only stored, exposed to the editor and returned by its getter here; no position computation
	 * in this class reads it.
	 */
	@JsonInclude (JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("in a building with several floors, this defines the Y offset for this rack"
			+ " with regards to the global Y coordinate system.<br>"
			+ "MFS hint")
	protected int buildingOffsety;

	/**
	 * Rebuilt from coordinates by initSpaces. Because it is a LinkedHashMap it keeps list order,
	 * and a later coordinate with an already used space name replaces the earlier one under that
	 * key.
	 */
	protected transient Map<String,AbstractRack2Coordinates> spaces;

	/**
	 * Stays null when showSpace names no space in spaces; onDraw then skips drawing places.
	 */
	protected transient AbstractRack2Coordinates showCoords;

	/**
	 * Starts with one coordinate space named "default", the same name as showSpace, so a new rack
	 * has something to resolve in initSpaces and to draw.
	 */
	public AbstractRack2 () {
		super();
		// With transparent set, onDraw skips filling the background polygon.
		transparent = true;
		blockNumber = 0;
		orientation = "x";
		coordinates = new ArrayList<>();
		coordinates.add(new AbstractRack2Coordinates("default", 1, 1, 1, 10, 1, 10, 1, 2, false, false, true));
		blocked = new ArrayList<>();
		centeringLocations = new ArrayList<>();
		flowRackLocations = new ArrayList<>();
		returnChannelLocations = new ArrayList<>();
		abcClassifications = new ArrayList<>();
		rackFields = new ArrayList<>();
		compartmentHeights = new ArrayList<>();
		showSpace = "default";
		drawBlockades = true;
		statefull = false;
		maxPillarLoad = 0;
		coordinateOffsetx = 0;
		coordinateOffsety = 0;
		coordinateOffsetz = 0;
	}

	/**
	 * Brings data saved in older formats up to date. Lists missing from the saved data become
	 * empty, so later loops need no null checks.
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		if (blocked == null) {
			blocked = new ArrayList<>();
		}
		// Legacy compartements convert into the intermediate fields list only when fields itself
		// is absent. Setting compartements to null afterwards makes this conversion run at most
		// once.
		if (fields == null && compartements != null) {
			fields = new ArrayList<>();
			for (AbstractRack2Compartents comp : compartements) {
				AbstractRack2Field field = new AbstractRack2Field();
				field.setSpace(comp.getSpace());
				field.setStartx(comp.getStartx());
				field.setStopx(comp.getStopx());
				fields.add(field);
			}
			compartements = null;
		}
		if (centeringLocations == null) {
			centeringLocations = new ArrayList<>();
		}
		if (flowRackLocations == null) {
			flowRackLocations = new ArrayList<>();
		}
		if (returnChannelLocations == null) {
			returnChannelLocations = new ArrayList<>();
		}
		if (abcClassifications == null) {
			abcClassifications = new ArrayList<>();
		}
		
		//populate new definition of rack fields from old definition 
		if (rackFields == null || (fields != null && !fields.isEmpty())) {
			rackFields = new ArrayList<>();
			if (fields != null) {
				for (AbstractRack2Field field : fields) {
					MfsRackField newField = new MfsRackField();
					newField.setStartx(String.valueOf(field.getStartx()));
					newField.setStopx(String.valueOf(field.getStopx()));
					rackFields.add(newField);
				}
				// Clearing fields stops the conversion from repeating, because afterwards the
				// condition is true only when rackFields itself is null.
				fields = null;
			}
		}

		if (compartmentHeights == null) {
			compartmentHeights = new ArrayList<>();
		}
	}

	/**
	 * Publishes every field as an editor property. Each key used here must match the one read in
	 * onPropertiesChanged, including "fields" for rackFields, "abcClassification" and "stateful".
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("blockNumber", blockNumber, "Rack");
		setStringProperty("orientation", orientation, new String[] { "x", "y" }, "Rack");
		setListProperty("coordinates", coordinates, "Rack", createPojoListProperty(AbstractRack2Coordinates.class));
		setListProperty("blocked", blocked, "Rack", createPojoListProperty(AbstractRack2Blocked.class));
		setListProperty("fields", rackFields, "Rack", createPojoListProperty(MfsRackField.class));
		setListProperty("compartmentHeights", compartmentHeights, "Rack", createPojoListProperty(MfsCompartmentHeight.class));
		setListProperty("centeringLocations", centeringLocations, "Rack", createPojoListProperty(AbstractRack2CenteringLocation.class));
		setListProperty("flowRackLocations", flowRackLocations, "Rack", createPojoListProperty(AbstractRack2FlowRackLocation.class));
		setListProperty("returnChannelLocations", returnChannelLocations, "Rack", createPojoListProperty(AbstractRack2ReturnChannelLocation.class));
		setListProperty("abcClassification", abcClassifications, "Rack", createPojoListProperty(AbstractRack2ABCClassification.class));
		setStringProperty("showSpace", showSpace, "Rack");
		setBooleanProperty("drawBlockades", drawBlockades, "Rack");
		setBooleanProperty("stateful", statefull, "Rack");
		setDoubleProperty("maxPillarLoad", maxPillarLoad, "Rack");
		setDoubleProperty("coordinateOffsetx", coordinateOffsetx, "Rack");
		setDoubleProperty("coordinateOffsety", coordinateOffsety, "Rack");
		setDoubleProperty("coordinateOffsetz", coordinateOffsetz, "Rack");
		setIntegerProperty("buildingOffsety", buildingOffsety, "Rack");
		// initSpaces must run before the strat-area setup, because the mapping conversion reads
		// the spaces map.
		initSpaces();
		initStratAreaForWmsStratAreaMapping();
	}
	

	/**
	 * Normalises the stratArea string against the current spaces, then replaces the single
	 * stratArea editor property with the "stratAreas" list property and syncs its list.
	 */
	protected void initStratAreaForWmsStratAreaMapping() {
		if (!stratAreaAdaptionNeeded()) {
			return;
		}

		stratArea = WmsStratAreaMapping.convertToStratAreaMappingString(spaces, stratArea);
		setMultipleStratAreaProperty();
		adaptStratAreaForWmsStratAreaMapping();
	}

	protected void adaptStratAreaForWmsStratAreaMapping() {
		if (!stratAreaAdaptionNeeded()) {
			return;
		}

		// Relies on the "stratAreas" property that setMultipleStratAreaProperty creates during
		// onAttributesChanged.
		ListProperty<WmsStratAreaMapping> listProperty = (ListProperty<WmsStratAreaMapping>) getProperty("stratAreas");
		// Reads the edited list back as a string, normalises it against spaces, and then rebuilds
		// the list from the result, so the editor and stratArea hold the same content.
		stratArea = WmsStratAreaMapping.convertToStratAreaMappingString(spaces, (String) listProperty.getValue());
		listProperty.setList(WmsStratAreaMapping.fromStratAreaMappingString(stratArea));
	}

	/**
	 * Registers "stratAreas" and moves it to the position of the old "stratArea" property.
	 * Example: with properties [a, stratArea, b, stratAreas], oldIdx is 1; removing stratArea
	 * gives [a, b, stratAreas], inserting at 1 gives [a, stratAreas, b, stratAreas], and
	 * lastIndexOf returns 3, which differs from 1, so index 3 is removed, leaving [a, stratAreas,
	 * b].
	 */
	private void setMultipleStratAreaProperty() {
		this.setListProperty("stratAreas", WmsStratAreaMapping.fromStratAreaMappingString(stratArea), WMSPROPERTIES_CATEGORY, createPojoListProperty(WmsStratAreaMapping.class));
		
		Property oldProperty = getProperty("stratArea");
		// With no old property there is nothing to move; this happens when the property was
		// already replaced or was never registered.
		if (oldProperty == null) {
			return;
		}
		
		int oldIdx = getProperties().indexOf(oldProperty);
		getProperties().remove(oldProperty);
		
		Property stratAreasProperty = getProperty("stratAreas");
		getProperties().add(oldIdx, stratAreasProperty);
		int stratAreasIdx = getProperties().lastIndexOf(stratAreasProperty);
		if (stratAreasIdx != oldIdx) {
			getProperties().remove(stratAreasIdx);
		}
	}

	/**
	 * hasWmsProperties returns true in this class, so here the result depends only on whether
	 * initSpaces has already built the spaces map.
	 */
	protected boolean stratAreaAdaptionNeeded() {
		if (!this.hasWmsProperties() || this.getSpaces() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Reads every property back into its field. The keys must stay in step with
	 * onAttributesChanged.
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		blockNumber = getIntegerProperty("blockNumber");
		orientation = getStringProperty("orientation");
		coordinates = getListProperty("coordinates", AbstractRack2Coordinates.class);
		blocked = getListProperty("blocked", AbstractRack2Blocked.class);
		rackFields = getListProperty("fields", MfsRackField.class);
		compartmentHeights = getListProperty("compartmentHeights", MfsCompartmentHeight.class);
		centeringLocations = getListProperty("centeringLocations", AbstractRack2CenteringLocation.class);
		flowRackLocations = getListProperty("flowRackLocations", AbstractRack2FlowRackLocation.class);
		returnChannelLocations = getListProperty("returnChannelLocations", AbstractRack2ReturnChannelLocation.class);
		abcClassifications = getListProperty("abcClassification", AbstractRack2ABCClassification.class);
		showSpace = getStringProperty("showSpace");
		drawBlockades = getBooleanProperty("drawBlockades");
		statefull = getBooleanProperty("stateful");
		maxPillarLoad = getDoubleProperty("maxPillarLoad");
		coordinateOffsetx = getDoubleProperty("coordinateOffsetx");
		coordinateOffsety = getDoubleProperty("coordinateOffsety");
		coordinateOffsetz = getDoubleProperty("coordinateOffsetz");
		buildingOffsety = getIntegerProperty("buildingOffsety");
		// A null list from the editor is replaced, because getRackField, getFields and clone
		// iterate or copy rackFields.
		if (rackFields == null) {
			rackFields = new ArrayList<>();
		}
		// Spaces are rebuilt before the strat-area list is normalised against them.
		initSpaces();
		adaptStratAreaForWmsStratAreaMapping();
	}

	/**
	 * Each list is copied into a new ArrayList, so adding or removing entries on the clone does
	 * not change the original. The element objects are shared, though, and invertCoordinates
	 * changes coordinate objects in place.
	 */
	@Override
	public Object clone() {
		try {
			AbstractRack2 entity = (AbstractRack2) super.clone();
			entity.coordinates = new ArrayList<>(coordinates);
			entity.blocked = new ArrayList<>(blocked);
			entity.rackFields = new ArrayList<>(rackFields);
			entity.compartmentHeights = new ArrayList<>(compartmentHeights);
			entity.centeringLocations = new ArrayList<>(centeringLocations);
			entity.flowRackLocations = new ArrayList<>(flowRackLocations);
			entity.returnChannelLocations = new ArrayList<>(returnChannelLocations);
			entity.abcClassifications = new ArrayList<>(abcClassifications);
			return entity;
		} catch (Exception e) {
			// Returns null on failure after logging, so callers have to handle a null clone.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * For an x-oriented rack a horizontal flip inverts depth; for a y-oriented rack it inverts x.
	 * onAttributesChanged then republishes the changed coordinates and rebuilds spaces.
	 */
	@Override
	public void onFlipHorizontal() {
		if (orientation.equals("x")) {
			invertCoordinates(false, false, true);
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertCoordinates(true, false, false);
			onAttributesChanged();
		}
	}

	/**
	 * The mirror of onFlipHorizontal: an x-oriented rack inverts x, a y-oriented rack inverts
	 * depth.
	 */
	@Override
	public void onFlipVertical() {
		if (orientation.equals("x")) {
			invertCoordinates(true, false, false);
			onAttributesChanged();
		} else if (orientation.equals("y")) {
			invertCoordinates(false, false, true);
			onAttributesChanged();
		}
	}

	/**
	 * Swaps sizex and sizey, inverts one axis and toggles orientation. Example: an x-oriented rack
	 * rotated left inverts depth and becomes y; rotating it right then inverts depth again and
	 * makes it x, so both the flags and the orientation return to where they started.
	 */
	@Override
	public void onRotateLeft() {
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;
		if (orientation.equals("x")) {
			invertCoordinates(false, false, true);
			orientation = "y";
		} else if (orientation.equals("y")) {
			invertCoordinates(true, false, false);
			orientation = "x";
		}
		// Runs for every orientation value, so the swapped sizes are republished even when
		// orientation is neither x nor y.
		onAttributesChanged();
	}

	/**
	 * The opposite of onRotateLeft: going from x to y inverts x, going from y to x inverts depth.
	 */
	@Override
	public void onRotateRight() {
		double oldSizex = sizex;
		double oldSizey = sizey;
		sizex = oldSizey;
		sizey = oldSizex;
		if (orientation.equals("x")) {
			invertCoordinates(true, false, false);
			orientation = "y";
		} else if (orientation.equals("y")) {
			invertCoordinates(false, false, true);
			orientation = "x";
		}
		onAttributesChanged();
	}

	/**
	 * Toggles the selected flags on every coordinate in place, so calling it twice with the same
	 * arguments restores the original state. The y flag is never set by the flip and rotate
	 * handlers.
	 */
	public void invertCoordinates(boolean x, boolean y, boolean depth) {
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (x) {
				coordinate.setInvertx(!coordinate.isInvertx());
			}
			if (y) {
				coordinate.setInverty(!coordinate.isInverty());
			}
			if (depth) {
				coordinate.setInvertDepth(!coordinate.isInvertDepth());
			}
		}
	}

	/**
	 * Spaces are rebuilt on reset so that showCoords and the strat-area lookups reflect the
	 * current coordinates list.
	 */
	@Override
	public void onReset() {
		super.onReset();
		initSpaces();
	}

	/**
	 * Replaces the map each time instead of clearing it, and then resolves showCoords from
	 * showSpace.
	 */
	public void initSpaces() {
		spaces = new LinkedHashMap<>();
		for (AbstractRack2Coordinates coordinate : coordinates) {
			spaces.put(coordinate.getSpace(), coordinate);
		}
		showCoords = spaces.get(showSpace);
	}

	/**
	 * Returns before super.onInput when the rack is its own source, so none of the tagging,
	 * deletion or channel logic below runs for such transfers.
	 */
	@Override
	public void onInput(Entity input, Item item) {
		//deal with itself
		if (this.equals(input)) {
			return;
		}
		
		super.onInput(input, item);

		//the tags of the item have been set, so we hide it
		item.setBooleanTag("hide", true);

		//stateless racks delete all incoming items
		if (isStateless()) {
			// A stateless rack still passes the item through super.onInput first, and only then
			// deletes it.
			delItem(input, item);
			return;
		}
		
		if (!isStateless()) {
			//check pillar weight
			if (getMaxPillarLoad() > 0) {
				int x = item.getIntegerTag("x");
				pillarWeightControl(x, getMaxPillarLoad());
			}

			//fix item position in case of depth movement
			if (isFlowRackLocation(item)) {
				int minDepthNotOccupied = getMinDepthNotOccupied(item);
				int itemDepth = item.getIntegerTag("depth");
				if (itemDepth != minDepthNotOccupied) {
					moveItemInsideRack(item, minDepthNotOccupied);
				}
			}
		}
		
	}

	/**
	 * Reads the item's location tags; depth is not needed, because flow-rack entries match on
	 * space, aisle, x, y and side.
	 */
	public boolean isFlowRackLocation(Item item) {
		String space = item.getStringTag("space");
		int aisle = item.getIntegerTag("aisle");
		int x = item.getIntegerTag("x");
		int y = item.getIntegerTag("y");
		int side = item.getIntegerTag("side");
		return isFlowRackLocation(space, aisle, x, y, side);
	}
	
	public boolean isFlowRackLocation(String space, int aisle, int x, int y, int side) {
		for (AbstractRack2FlowRackLocation flowRackLocation : flowRackLocations) {
			if (flowRackLocation.containsRackLocation(space, aisle, x, y, side)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the depth of the first matching flow-rack entry when it is positive. Otherwise it
	 * returns the last depth of the coordinate for that space, aisle and side. If that coordinate
	 * is missing, it keeps checking later entries, and returns 0 when nothing matches.
	 */
	public int getFlowRackLocationDepth(String space, int aisle, int x, int y, int side) {
		for (AbstractRack2FlowRackLocation flowRackLocation : flowRackLocations) {
			if (flowRackLocation.containsRackLocation(space, aisle, x, y, side)) {
				if (flowRackLocation.getDepth() > 0)
					return flowRackLocation.getDepth();
				else {
					//use depth of coordinate space
					AbstractRack2Coordinates coord = this.getCoordinate(space, aisle, side);
					if (coord!=null)
						return coord.getLastDepth();
				}
			} 
		}
		return 0;
	}
	
	/**
	 * Delegates matching to each entry; the first match wins. containsReturnChannel does the same
	 * range test inline.
	 */
	public boolean isReturnChannelLocation(int aisle, int x, int y, int side) {
		for (AbstractRack2ReturnChannelLocation returnChannelLocation : returnChannelLocations) {
			if (returnChannelLocation.containsRackLocation(aisle, x, y, side)) {
				return true;
			}
		}
		return false;
	}

	//remove the front item of a flow-rack channel and move the remaining items forward
	public void removeFromFrontInChannel(String space, int aisle, int x, int y, int side) {		
		// The front of a channel is lastDepth.
		AbstractRack2Coordinates coordinate = this.getCoordinate(space, aisle, side);	
		if (!isFlowRackLocation(space, aisle, x, y, side) || coordinate == null) {
			return;
		}
		
		int firstDepth = coordinate.getFirstDepth();
		int lastDepth = coordinate.getLastDepth();
		
		Item frontItem = getItemAtRackLocation(space, aisle, x, y, side, lastDepth);
		if (frontItem!=null) {
			delItem(this, frontItem);
			
			//move all items to the front of the rack
			for (int depth = lastDepth - 1; depth >= firstDepth; depth--) {
				Item item = getItemAtRackLocation(space, aisle, x, y, side, depth);
				if (item != null) {
					moveItemInsideRack(item, depth + 1);
				}
			}
		}
		return;
	}
	
	/**
	 * Deletes the item found at each depth from firstDepth to lastDepth. Only the first item
	 * getItemAtRackLocation finds per depth is removed.
	 */
	public void clearDownChannel(String space, int aisle, int x, int y, int side) {
		AbstractRack2Coordinates coordinate = this.getCoordinate(space, aisle, side);
		
		if (!isFlowRackLocation(space, aisle, x, y, side) || coordinate == null) {
			return;
		}
		
		int firstDepth = coordinate.getFirstDepth();
		int lastDepth = coordinate.getLastDepth();
	
		//remove all items in the channel
		for (int depth = firstDepth; depth <= lastDepth; depth++) {
			Item item = getItemAtRackLocation(space, aisle, x, y, side, depth);
			if (item != null) {
				delItem(this, item);
			}
		}
		return;
	}

	/**
	 * The depth tag is updated first, because getInputOffset reads the tags to compute the target
	 * point.
	 */
	private void moveItemInsideRack(Item item, int newDepth) {
		item.setIntegerTag("depth", newDepth);
		double currentX =  item.getInterpolatedPosx();
		double currentY =  item.getInterpolatedPosy();
		double currentZ =  item.getInterpolatedPosz();

		double targetX = getInputOffsetx(this, item);
		double targetY = getInputOffsety(this, item);
		double targetZ = getInputOffsetz(this, item);

		double distance = MathUtils.distance(currentX, currentY, currentZ, targetX, targetY, targetZ);
		// The motion time is computed from the straight-line distance with all three motion
		// parameters set to 1.0, then scaled by 1000 and truncated to an int for moveItem.
		int time = (int) (MathUtils.motionTime(distance, 1.0, 1.0, 1.0) * 1000.0);

		// The item is pinned to its current interpolated position before moveItem and set to the
		// target position afterwards.
		item.setPosx(currentX);
		item.setPosy(currentY);
		item.setPosz(currentZ);
		moveItem(this, item, time);
		item.setPosx(targetX);
		item.setPosy(targetY);
		item.setPosz(targetZ);
	}

	private int getMinDepthNotOccupied(Item item) {
		int aisle = item.getIntegerTag("aisle");
		int x = item.getIntegerTag("x");
		int y = item.getIntegerTag("y");

		// The value -1 stands for "no other item found in the same slot".
		int minDepthNotOccupied = -1;
		
		int lastDepth = -1;
		// The loop keeps overwriting lastDepth, so it ends up as the last depth of the last
		// coordinate entry in the list, whatever the item's space or side is.
		for (AbstractRack2Coordinates coordinate : coordinates) {
			lastDepth = coordinate.getLastDepth();
		}
		
		List<Item> items = this.getItems();
		// Other items count when aisle, x and y match; space and side are not compared. Each one
		// lowers the candidate to its depth minus 1 unless the candidate is already smaller.
		// Example: with lastDepth 5 and others at depths 5 and 4, the first gives 4 and the second
		// gives 3; in the order 4 then 5 the result is also 3, because 3 < 5 is skipped.
		for (Item _item : items) {
			if (_item.equals(item))
				continue;
			if (_item.getIntegerTag("aisle") == aisle && _item.getIntegerTag("x") == x
					&& _item.getIntegerTag("y") == y) {
				int depth = _item.getIntegerTag("depth");

				if (minDepthNotOccupied != -1 && minDepthNotOccupied < depth)
					continue;

				minDepthNotOccupied = depth - 1;
			}
		}
		
		// With no other item in the slot, the item goes to the front of the channel.
		if (minDepthNotOccupied == -1)
			minDepthNotOccupied = lastDepth;
		
		return minDepthNotOccupied;
	}

	/**
	 * Only Bin and Pallet have a weight; every other item type counts as 0.
	 */
	public double getItemWeight(Item item) {
		if (item instanceof Bin) {
			Bin bin = (Bin) item;
			return bin.getWeight();
		} else if (item instanceof Pallet) {
			Pallet pallet = (Pallet) item;
			return pallet.getWeight();
		} else {
			return 0;
		}
	}

	/**
	 * Because minx and maxx both equal x, this sums the weight of every item whose x tag equals x,
	 * across all spaces, aisles, y levels, sides and depths. Example: with maxLoad 1000 and items
	 * weighing 400 and 700 at that x, the load is 1100, which is above 1000, so it throws and
	 * reports 2 counted items.
	 */
	public void pillarWeightControl(int x, double maxLoad) {
		int minx = x;
		int maxx = x;
		double currentLoad = 0;
		int currentCount = 0;
		List<Item> items = this.getItems();
		for (Item _item : items) {
			if (_item.getIntegerTag("x") >= minx 
					&& _item.getIntegerTag("x") <= maxx) {
				// add for all items on the pillar
				currentCount++;
				currentLoad += getItemWeight(_item);
			}
		}

		// The limit is exceeded only when the load is strictly greater, so a load equal to maxLoad
		// passes.
		if (currentLoad > maxLoad) {
			throw new RuntimeException(
					"PillarWeightControl: current load " + currentLoad + " exceeds maximum load " + maxLoad + " in rack " + this
					+ ", counted items: " + currentCount);
		} else {
			return;
		}
	}
	
	/**
	 * After super.onOutput, all location tags and the hide flag are removed, so the item leaves
	 * untagged and drawable elsewhere. Output to the rack itself changes nothing.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		if (this.equals(output)) {
			return;
		}
		
		super.onOutput(output, item);
		item.delTag("space");
		item.delTag("aisle");
		item.delTag("x");
		item.delTag("y");
		item.delTag("side");
		item.delTag("depth");
		item.delTag("hide");
	}

	/**
	 * Returns the first coordinate that matches aisle, side and space, or null. The space check
	 * calls equals on the coordinate's own space, so the argument itself is never dereferenced
	 * here.
	 */
	public AbstractRack2Coordinates getCoordinate(String space, int aisle, int side) {
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (coordinate.getAisle() == aisle && coordinate.getSide() == side && coordinate.getSpace().equals(space)) {
				return coordinate;
			}
		}
		return null;
	}

	/**
	 * Blocks are checked before any coordinate range. A location is valid when any coordinate of
	 * the space contains it, so several entries for one space act as a union.
	 */
	@Override
	public boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth) {
		if (isBlocked(space, x, y, depth)) {
			return false;
		}
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (coordinate.getSpace().equals(space)) {
				if (coordinate.containsRackLocation(aisle, x, y, side, depth)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth, AbstractErrorCode errorCode) {
		return containsRackLocation(space, aisle, x, y, side, depth, true, errorCode);
	}
	
	/**
	 * With considerBlocks false, blocked regions are ignored. errorCode is handed to each
	 * coordinate test for the coordinate to report into.
	 */
	@Override
	public boolean containsRackLocation(String space, int aisle, int x, int y, int side, int depth, boolean considerBlocks, AbstractErrorCode errorCode) {
		if (considerBlocks && isBlocked(space, x, y, depth)) {
			return false;
		}
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (coordinate.getSpace().equals(space)) {
				if (coordinate.containsRackLocation(aisle, x, y, side, depth, errorCode)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isBlocked(String space, int x, int y, int depth) {
		for (AbstractRack2Blocked block : blocked) {
			if (block.getSpace().equals(space)) {
				if (block.containsRackLocation(x, y, depth)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isCentering(String space, int x, int y, int depth) {
		for (AbstractRack2CenteringLocation block : centeringLocations) {
			if (block.getSpace().equals(space)) {
				if (block.containsRackLocation(x, y, depth)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null space collects the default locations of every coordinate. The TreeSet sorts the
	 * results and drops duplicates.
	 */
	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new TreeSet<>();
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (null != space && !space.equals(coordinate.getSpace())) {
				continue;
			}
			result.add(coordinate.getDefaultRackLocation());
		}
		return result;
	}

	/**
	 * An absolute position is the rack origin plus the location offset; the axis offset is
	 * included through getRackLocationOffsetx.
	 */
	@Override
	public double getRackLocationPosx(final String name, final int aisle, final int x, final int y, final int side, final int depth) {
		return posx + getRackLocationOffsetx(name, aisle, x, y, side, depth);
	}

	@Override
	public double getRackLocationPosy(final String name, final int aisle, final int x, final int y, final int side, final int depth) {
		return posy + getRackLocationOffsety(name, aisle, x, y, side, depth);
	}

	@Override
	public double getRackLocationPosz(final String name, final int aisle, final int x, final int y, final int side, final int depth) {
		return posz + getRackLocationOffsetz(name, aisle, x, y, side, depth);
	}

	/**
	 * Both the stored id and the argument are trimmed before comparing, so surrounding whitespace
	 * does not matter.
	 */
	@Override
	public boolean hasItem(final String _id) {
		for (Item item : items) {
			if (item.getTrimmedId().equals(_id.trim())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasItem(final int type) {
		return true;
	}

	@SuppressWarnings("unlikely-arg-type")
	@Override
	public Item getItemAtRackLocation(final String _space, final int _aisle, final int _x, final int _y, final int _side, final int _depth) {

		for (Item item : getItems()) {
			if (((item.getStringTag("space")).equals(_space)) && (item.getIntegerTag("aisle") == (_aisle))
					&& (item.getIntegerTag("x") == (_x)) && (item.getIntegerTag("y") == (_y))
					&& (item.getIntegerTag("side") == (_side)) && (item.getIntegerTag("depth") == (_depth))) {
				return item;
			}
		}
		return null;
	}

	@Override
	public boolean readyForGet() {
		return true;
	}

	@Override
	public boolean readyForPut() {
		return true;
	}

	@Override
	public boolean readyForClearanceGet(AbstractSRM2 output) {
		return true;
	}

	@Override
	public boolean isRack() {
		return true;
	}

	@Override
	public boolean isStateless() {
		return !statefull;
	}

	/**
	 * Puts the item into the space named by showSpace.
	 */
	public void addItem(Item item, int aisle, int x, int y, int side, int depth) {
		addItem(item, showSpace, aisle, x, y, side, depth);
	}

	/**
	 * Tags are validated before anything is changed, so an invalid location throws
	 * IllegalArgumentException and leaves the item untagged. The item then goes through the full
	 * onInput path, so a stateless rack deletes it immediately.
	 */
	public void addItem(Item item, String space, int aisle, int x, int y, int side, int depth) {
		String message = checkTags(space, aisle, x, y, side, depth);
		if (message != null) {
			throw new IllegalArgumentException(message);
		}
		tagItem(item, space, aisle, x, y, side, depth);
		onInput(null, item);
	}

	public void tagItem(Item item, int aisle, int x, int y, int side, int depth) {
		tagItem(item, showSpace, aisle, x, y, side, depth);
	}

	public void tagItem(Item item, String space, int aisle, int x, int y, int side, int depth) {
		item.setStringTag("space", space);
		item.setIntegerTag("aisle", aisle);
		item.setIntegerTag("x", x);
		item.setIntegerTag("y", y);
		item.setIntegerTag("side", side);
		item.setIntegerTag("depth", depth);
	}

	/**
	 * Returns the first failing check as a message, or null when the location fits. A missing
	 * coordinate for the space, aisle and side fails first. Blocked regions are not checked here.
	 * Example: with an x range of 1 to 10, x = 11 yields the "out of range [1, 10]" message.
	 */
	public String checkTags(String space, int aisle, int x, int y, int side, int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(space, aisle, side);
		if (coordinate == null) {
			return "invalid item tags, no coordinate found for space " + space + " with aisle " + aisle + " and side " + side;
		}
		if (x < coordinate.getFirstx() || x > coordinate.getLastx()) {
			return "invalid item tags, x " + x + " in space " + space + " is out of range [" + coordinate.getFirstx() + ", " + coordinate.getLastx() + "]";
		}
		if (y < coordinate.getFirsty() || y > coordinate.getLasty()) {
			return "invalid item tags, y " + y + " in space " + space + " is out of range [" + coordinate.getFirsty() + ", " + coordinate.getLasty()
					+ "]";
		}
		if (depth < coordinate.getFirstDepth() || depth > coordinate.getLastDepth()) {
			return "invalid item tags, depth " + depth + " in space " + space + " is out of range [" + coordinate.getFirstDepth() + ", "
					+ coordinate.getLastDepth() + "]";
		}
		return null;
	}

	/**
	 * Hidden items are skipped. onInput hides every item it stores, so only items not marked
	 * hidden are drawn.
	 */
	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy) {
		for (Item item : items) {
			if (!item.getBooleanTag("hide") && item.visible(minx, miny, maxx, maxy)) {
				item.onDraw(g, viewport, randomColors);
			}
		}
	}

	/**
	 * Searches from the end of the list, the same order in which later items are drawn on top, so
	 * the topmost visible item is selected.
	 */
	@Override
	public Item selectItem(double x, double y) {
		for (int i = items.size() - 1; i >= 0; --i) {
			Item item = getItems().get(i);
			if (!item.getBooleanTag("hide") && item.contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new RackRuntimeDialog(parent);
	}

	/**
	 * These coordinate-based overloads leave out coordinateOffsetx/y/z; the drawing helpers use
	 * them.
	 */
	public double getRackLocationOffsetx(final AbstractRack2Coordinates coordinate, final int x, final int y, final int depth) {
		return coordinate.getRackLocationOffsetx(x, y, depth, sizex, sizey, sizez, orientation.equals("y"));
	}

	public double getRackLocationOffsety(final AbstractRack2Coordinates coordinate, final int x, final int y, final int depth) {
		return coordinate.getRackLocationOffsety(x, y, depth, sizex, sizey, sizez, orientation.equals("y"));
	}

	public double getRackLocationOffsetz(final AbstractRack2Coordinates coordinate, final int x, final int y, final int depth) {
		return coordinate.getRackLocationOffsetz(x, y, depth, sizex, sizey, sizez, orientation.equals("y"));
	}

	/**
	 * A location without a matching coordinate still gets the configured axis offset, so the
	 * result is never undefined.
	 */
	public double getRackLocationOffsetx(final String name, final int aisle, final int x, final int y, final int side, final int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(name, aisle, side);
		if (coordinate != null) {
			return coordinate.getRackLocationOffsetx(x, y, depth, sizex, sizey, sizez, orientation.equals("y")) + coordinateOffsetx;
		} else {
			return coordinateOffsetx;
		}
	}

	public double getRackLocationOffsety(final String name, final int aisle, final int x, final int y, final int side, final int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(name, aisle, side);
		if (coordinate != null) {
			return coordinate.getRackLocationOffsety(x, y, depth, sizex, sizey, sizez, orientation.equals("y")) + coordinateOffsety;
		} else {
			return coordinateOffsety;
		}
	}

	public double getRackLocationOffsetz(final String name, final int aisle, final int x, final int y, final int side, final int depth) {
		AbstractRack2Coordinates coordinate = getCoordinate(name, aisle, side);
		if (coordinate != null) {
			return coordinate.getRackLocationOffsetz(x, y, depth, sizex, sizey, sizez, orientation.equals("y"))
					+ coordinateOffsetz;
		} else {
			return coordinateOffsetz;
		}
	}

	/**
	 * Turns the item's location tags into an offset relative to the rack; moveItemInsideRack and
	 * the input placement use it.
	 */
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		String _name = item.getStringTag("space");
		int _aisle = item.getIntegerTag("aisle");
		int _x = item.getIntegerTag("x");
		int _y = item.getIntegerTag("y");
		int _side = item.getIntegerTag("side");
		int _depth = item.getIntegerTag("depth");
		return getRackLocationOffsetx(_name, _aisle, _x, _y, _side, _depth);
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		String _name = item.getStringTag("space");
		int _aisle = item.getIntegerTag("aisle");
		int _x = item.getIntegerTag("x");
		int _y = item.getIntegerTag("y");
		int _side = item.getIntegerTag("side");
		int _depth = item.getIntegerTag("depth");
		return getRackLocationOffsety(_name, _aisle, _x, _y, _side, _depth);
	}

	@Override
	public double getInputOffsetz(Entity input, Item item) {
		String _name = item.getStringTag("space");
		int _aisle = item.getIntegerTag("aisle");
		int _x = item.getIntegerTag("x");
		int _y = item.getIntegerTag("y");
		int _side = item.getIntegerTag("side");
		int _depth = item.getIntegerTag("depth");
		return getRackLocationOffsetz(_name, _aisle, _x, _y, _side, _depth);
	}

	/**
	 * Computes the viewport polygon into xpointsi and ypointsi once. The draw helpers below reuse
	 * it for clipping, so it must be fresh before they run.
	 */
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		if (showCoords != null) {
			onPlacesDraw(showCoords, -1, g, viewport);
		}

		// Passes fetch as false because the polygon was just computed above.
		drawRackBounds(g, viewport, false /* fetch */);

		if (viewport.showDetails(core)) {
			// The rack id goes 4 pixels in and 14 down from the first polygon corner.
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	/**
	 * A negative racky selects the first y level of the coordinate.
	 */
	public void onPlacesDraw(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		g.setColor(core.linkColor);
		drawBoundsX(coordinate, racky, g, viewport);
		drawBoundsZ(coordinate, racky, g, viewport);
		if (viewport.showDetails(core)) {
			drawCoordinates(coordinate, racky, g, viewport);
		}
	}

	/**
	 * Draws one line per x slot boundary. Offsets are shifted by half a slot so each line falls
	 * between neighbours. The loop runs one slot past each end to include the outer edges, and
	 * lines outside the polygon are dropped. Example: with sizex 20 and x from 1 to 10, each slot
	 * is 2 wide, so offx is 1.
	 */
	public void drawBoundsX(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		int _racky = racky < 0 ? coordinate.getFirsty() : racky;
		double offx = (sizex / (coordinate.getLastx() - coordinate.getFirstx() + 1)) / 2;
		double offy = (sizey / (coordinate.getLastx() - coordinate.getFirstx() + 1)) / 2;
		for (int x = coordinate.getFirstx() - 1; x <= coordinate.getLastx() + 1; x++) {

			if (orientation.equals("x")) {
				double x1 = posx + getRackLocationOffsetx(coordinate, x, _racky, coordinate.getFirstDepth());
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					//axis along y axis
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			}

			else {
				//axis along x axis
				double y1 = posy + getRackLocationOffsety(coordinate, x, _racky, coordinate.getFirstDepth());
				int py1 = viewport.transformYToViewport(y1 + offy);
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}
	}

	/**
	 * Works like drawBoundsX, but across depth: x-oriented racks draw horizontal lines and
	 * y-oriented racks draw vertical ones.
	 */
	public void drawBoundsZ(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		int _racky = racky < 0 ? coordinate.getFirsty() : racky;
		double offx = (sizex / (coordinate.getLastDepth() - coordinate.getFirstDepth() + 1)) / 2;
		double offy = (sizey / (coordinate.getLastDepth() - coordinate.getFirstDepth() + 1)) / 2;
		for (int z = coordinate.getFirstDepth() - 1; z <= coordinate.getLastDepth() + 1; z++) {

			if (orientation.equals("y")) {
				//axis along y axis
				double x1 = posx + getRackLocationOffsetx(coordinate, _racky, coordinate.getFirsty(), z);
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1]) {
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				}
			}

			else {
				//axis along x axis
				double y1 = posy + getRackLocationOffsety(coordinate, coordinate.getFirstx(), _racky, z);
				int py1 = viewport.transformYToViewport(y1 + offy);
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2]) {
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
				}
			}
		}
	}

	/**
	 * Pass fetch as true when calling this outside onDraw, so the polygon is recomputed before
	 * drawing.
	 */
	public void drawRackBounds(Graphics g, Viewport viewport, boolean fetch) {
		if (fetch) {
			fetchViewportPolygon(viewport);
		}
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	/**
	 * Labels each place that lies inside the polygon with aisle/x/y/side/depth. When drawBlockades
	 * is set, it also crosses out blocked places and draws a square inset by 4 pixels around
	 * centering places.
	 */
	public void drawCoordinates(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		int _racky = racky < 0 ? coordinate.getFirsty() : racky;
		FontMetrics metrics = g.getFontMetrics();
		double extendx = computePlaceExtendx(coordinate);
		double extendy = computePlaceExtendy(coordinate);
				
		// vextendx and vextendy are the half-extent of a place converted into viewport pixels by
		// the scale.
		int vextendx = (int) (viewport.getScale() * extendx);
		int vextendy = (int) (viewport.getScale() * extendy);

		for (int rackx = coordinate.getFirstx(); rackx <= coordinate.getLastx(); rackx++) {

			for (int rackz = coordinate.getFirstDepth(); rackz <= coordinate.getLastDepth(); rackz++) {

				double x = posx + getRackLocationOffsetx(coordinate, rackx, _racky, rackz);
				double y = posy + getRackLocationOffsety(coordinate, rackx, _racky, rackz);

				int px = viewport.transformXToViewport(x);
				int py = viewport.transformYToViewport(y);
				if (px >= xpointsi[0] && px <= xpointsi[1] && py >= ypointsi[0] && py <= ypointsi[2]) {
					String details = coordinate.getAisle() + "/" + rackx + "/" + _racky + "/" + coordinate.getSide() + "/" + rackz;
					int vx = px - metrics.stringWidth(details) / 2;
					int vy = py - metrics.getHeight() / 2 + metrics.getAscent();
					g.drawString(details, vx, vy + 4);
					if (drawBlockades) {
						if (isBlocked(coordinate.getSpace(), rackx, _racky, rackz)) {
							g.drawLine(px - vextendx, py - vextendy, px + vextendx, py + vextendy);
							g.drawLine(px + vextendx, py - vextendy, px - vextendx, py + vextendy);
						} else if (isCentering(coordinate.getSpace(), rackx, _racky, rackz)) {
							g.drawPolygon(new int[] { px - vextendx + 4, px + vextendx - 4, px + vextendx - 4, px - vextendx + 4 },
									new int[] { py - vextendy + 4, py - vextendy + 4, py + vextendy - 4, py + vextendy - 4 }, 4);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns half a place's width along canvas x. That is half an x slot for an x-oriented rack
	 * and half a depth slot otherwise. Example: with sizex 20 and 10 x slots, it returns 1.
	 */
	public double computePlaceExtendx(AbstractRack2Coordinates coordinate) {
		if (orientation.equals("x")) {
			return (sizex / (coordinate.getLastx() - coordinate.getFirstx() + 1)) / 2;
		}
		else {
			return (sizex / (coordinate.getLastDepth() - coordinate.getFirstDepth() + 1)) / 2;
		}
	}
	
	/**
	 * Returns half a place's height along canvas y: half a depth slot for an x-oriented rack and
	 * half an x slot otherwise.
	 */
	public double computePlaceExtendy(AbstractRack2Coordinates coordinate) {
		if (orientation.equals("x")) {
			return (sizey / (coordinate.getLastDepth() - coordinate.getFirstDepth() + 1)) / 2;
		}
		else {
			return (sizey / (coordinate.getLastx() - coordinate.getFirstx() + 1)) / 2;
		}
	}
	
	
	
	/**
	 * fieldNumber also counts fields without an x range, so each label shows the field's position
	 * in the list. Both boundary lines are drawn only when both fall inside the polygon.
	 */
	public void drawFields(AbstractRack2Coordinates coordinate, int racky, Graphics g, Viewport viewport) {
		FontMetrics metrics = g.getFontMetrics();
		int fieldNumber = 0;
		for (MfsRackField field : rackFields) {
			fieldNumber++;
			if (field.hasXRange()) {
				int firstDepth = coordinate.getFirstDepth();
				if (orientation.equals("x")) {
					double x1 = posx + getRackLocationOffsetx(coordinate, field.getStartxAsInt(), racky, firstDepth);
					double x2 = posx + getRackLocationOffsetx(coordinate, field.getStopxAsInt(), racky, firstDepth);
					int px1 = viewport.transformXToViewport(x1);
					int px2 = viewport.transformXToViewport(x2);
					if (px1 >= xpointsi[0] && px1 <= xpointsi[1] && px2 >= xpointsi[0] && px2 <= xpointsi[1]) {
						g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
						g.drawLine(px2, ypointsi[1], px2, ypointsi[2]);
						if (viewport.showDetails(core)) {
							String str = field.getStartx() + " (" + fieldNumber + ")";
							if (coordinate.isInvertDepth()) {
								g.drawString(str, px1 + 4, ypointsi[2] - 4);
							} else {
								int offset = metrics.getHeight();
								// A label at the left edge moves 14 pixels further down, below the
								// rack id that onDraw writes at that corner.
								if (px1 == xpointsi[0]) {
									g.drawString(str, px1 + 4, ypointsi[0] + offset - 2 + 14);
								} else {
									g.drawString(str, px1 + 4, ypointsi[0] + offset - 2);
								}
							}
						}
					}

				} else {
					double y1 = posy + getRackLocationOffsety(coordinate, field.getStartxAsInt(), racky, firstDepth);
					double y2 = posy + getRackLocationOffsety(coordinate, field.getStopxAsInt(), racky, firstDepth);
					int py1 = viewport.transformYToViewport(y1);
					int py2 = viewport.transformYToViewport(y2);
					if (py1 >= ypointsi[1] && py1 <= ypointsi[2] && py2 >= ypointsi[1] && py2 <= ypointsi[2]) {
						g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
						g.drawLine(xpointsi[0], py2, xpointsi[1], py2);
						if (viewport.showDetails(core)) {
							String str = field.getStartx() + " (" + fieldNumber + ")";
							if (coordinate.isInvertDepth()) {
								g.drawString(str, xpointsi[0] + 4, py1 - 4);
							} else {
								int offset = metrics.stringWidth(str);
								g.drawString(str, xpointsi[1] - offset - 4, py1 - 4);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects validation findings without throwing: no coordinates, duplicate space names
	 * (medium), reversed ranges, linked SRMs whose space is missing, invalid fields or compartment
	 * heights, and a pillar load on a stateless rack.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);
		if (coordinates.isEmpty()) {
			results.add(new ValidationMessage(this, "coordinates", "entity has no coordinate space", ValidationMessage.Severity.HIGH));
		}
		Set<String> set = new HashSet<>();
		for (AbstractRack2Coordinates coordinate : coordinates) {
			if (set.contains(coordinate.getSpace())) {
				results.add(new ValidationMessage(this, "coordinates", "duplicated coordinate space " + coordinate.getSpace(), ValidationMessage.Severity.MEDIUM));
			}
			set.add(coordinate.getSpace());
			if (coordinate.getFirstx() > coordinate.getLastx()) {
				results.add(new ValidationMessage(this, "coordinates",
						"illegal range (x) for coordinate space " + coordinate.getSpace() + ": " + coordinate.getFirstx() + " > " + coordinate.getLastx(),
						ValidationMessage.Severity.HIGH));
			}
			if (coordinate.getFirsty() > coordinate.getLasty()) {
				results.add(new ValidationMessage(this, "coordinates",
						"illegal range (y) for coordinate space " + coordinate.getSpace() + ": " + coordinate.getFirsty() + " > " + coordinate.getLasty(),
						ValidationMessage.Severity.HIGH));
			}
			if (coordinate.getFirstDepth() > coordinate.getLastDepth()) {
				results.add(new ValidationMessage(this, "coordinates",
						"illegal range (depth) for coordinate space " + coordinate.getSpace() + ": " + coordinate.getFirstDepth() + " > "
								+ coordinate.getLastDepth(),
						ValidationMessage.Severity.HIGH));
			}
		}
		// At this point set holds every configured space name, so each linked SRM's space can be
		// checked against it.
		for (AbstractSRM2 srm : getLinked(AbstractSRM2.class)) {
			if (!set.contains(srm.getSpace())) {
				results.add(
						new ValidationMessage(this, "coordinates", "missing space " + srm.getSpace() + " for linked SRM device " + srm, ValidationMessage.Severity.HIGH));
			}
		}

		for (MfsRackField field : this.rackFields) {
			field.onValidate(this, "fields", results);
		}

		for (MfsCompartmentHeight comp : this.compartmentHeights) {
			comp.onValidate(this, "compartmentHeights", results);
		}

		if (maxPillarLoad != 0 && !statefull) {
			results.add(new ValidationMessage(this, "maxPillarLoad", "maximum pillar load configured, but rack is stateless"));
		}
	}

	public int getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(int blockNumber) {
		this.blockNumber = blockNumber;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public List<AbstractRack2Coordinates> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<AbstractRack2Coordinates> coordinates) {
		this.coordinates = coordinates;
	}

	public List<AbstractRack2FlowRackLocation> getFlowRackLocations() {
		return flowRackLocations;
	}

	public void setFlowRackLocations(List<AbstractRack2FlowRackLocation> flowRackLocations) {
		this.flowRackLocations = flowRackLocations;
	}
	
	public List<AbstractRack2CenteringLocation> getCenteringLocations() {
		return centeringLocations;
	}

	public void setCenteringLocations(List<AbstractRack2CenteringLocation> centeringLocations) {
		this.centeringLocations = centeringLocations;
	}

	public String getShowSpace() {
		return showSpace;
	}

	public void setShowSpace(String showSpace) {
		this.showSpace = showSpace;
	}

	public Map<String, AbstractRack2Coordinates> getSpaces() {
		return spaces;
	}

	public void setSpaces(Map<String, AbstractRack2Coordinates> spaces) {
		this.spaces = spaces;
	}

	public List<AbstractRack2Blocked> getBlocked() {
		return blocked;
	}

	public void setBlocked(List<AbstractRack2Blocked> blocked) {
		this.blocked = blocked;
	}

	public boolean isStatefull() {
		return statefull;
	}

	public void setStatefull(boolean statefull) {
		this.statefull = statefull;
	}

	public double getMaxPillarLoad() {
		return maxPillarLoad;
	}

	public void setMaxPillarLoad(double maxPillarLoad) {
		this.maxPillarLoad = maxPillarLoad;
	}

	public boolean isDrawBlockades() {
		return drawBlockades;
	}

	public void setDrawBlockades(boolean drawBlockades) {
		this.drawBlockades = drawBlockades;
	}

	public double getCoordinateOffsetx() {
		return coordinateOffsetx;
	}

	public void setCoordinateOffsetx(double coordinateOffsetx) {
		this.coordinateOffsetx = coordinateOffsetx;
	}

	public double getCoordinateOffsety() {
		return coordinateOffsety;
	}

	public void setCoordinateOffsety(double coordinateOffsety) {
		this.coordinateOffsety = coordinateOffsety;
	}

	public double getCoordinateOffsetz() {
		return coordinateOffsetz;
	}

	public void setCoordinateOffsetz(double coordinateOffsetz) {
		this.coordinateOffsetz = coordinateOffsetz;
	}
	
	public int getBuildingOffsety() {
		return buildingOffsety;
	}

	public void setBuildingOffsety(int buildingOffsety) {
		this.buildingOffsety = buildingOffsety;
	}

	/**
	 * Builds one legacy field per rack field that has an x range, all in showSpace. The TreeMap
	 * keyed by start x sorts them, and a later field with the same start replaces an earlier one.
	 */
	@Deprecated
	public List<AbstractRack2Field> getFields() {
		Map<Integer, AbstractRack2Field> result = new TreeMap<>();
		for (MfsRackField field : rackFields) {
			if (field.hasXRange()) {
				result.put(field.getStartxAsInt(), new AbstractRack2Field(getShowSpace(), field.getStartxAsInt(), field.getStopxAsInt()));
			}
		}
		return new ArrayList<>(result.values());
	}
	
	@Override
	public MfsRackField getRackField(int x) {
		// Returns the first field whose matches(x) is true, or null.
		if (rackFields != null) {
			for (MfsRackField field : rackFields) {
				if (field.matches(x)) {
					return field;
				}
			}
		}
		return null;
	}

	@Override
	public List<MfsRackField> getRackFields() {
		return rackFields;
	}

	public void setRackFields(List<MfsRackField> fields) {
		rackFields = fields;
	}

	@Override
	public MfsCompartmentHeight getCompartmentHeight(int y) {
		if (compartmentHeights != null) {
			for (MfsCompartmentHeight comp : compartmentHeights) {
				if (comp.matches(y)) {
					return comp;
				}
			}
		}
		return null;
	}
	
	@Override
	public List<MfsCompartmentHeight> getCompartmentHeights() {
		return this.compartmentHeights;
	}

	public void setCompartmentHeights(List<MfsCompartmentHeight> compartmentHeights) {
		this.compartmentHeights = compartmentHeights;
	}

	@Override
	public boolean hasWmsProperties() {
		return true;
	}

	/**
	 * Uses the first mapping parsed from stratArea, or a new empty mapping when there is none.
	 */
	public WmsStratAreaMapping getStratAreaMapping() {
		return getStratAreaMappings().stream().findFirst().orElse(new WmsStratAreaMapping());
	}

	public List<WmsStratAreaMapping> getStratAreaMappings() {
		return WmsStratAreaMapping.fromStratAreaMappingString(this.stratArea);
	}

	/**
	 * Both strat-area getters read from the first mapping only, so any further per-space mappings
	 * do not affect them.
	 */
	@Override
	public String getEffectiveStratArea() {
		return getStratAreaMapping().getStratArea();
	}

	@Override
	public String getStratArea() {
		return getStratAreaMapping().getStratArea();
	}

	public List<AbstractRack2ReturnChannelLocation> getReturnChannelLocations() {
		return returnChannelLocations;
	}

	public void setReturnChannelLocations(List<AbstractRack2ReturnChannelLocation> returnChannelLocations) {
		this.returnChannelLocations = returnChannelLocations;
	}

	/**
	 * Inclusive range test on aisle, side, x and y, written inline rather than through the entry's
	 * own containsRackLocation.
	 */
	public boolean containsReturnChannel(int aisle, int x, int y, int side) {
		for (AbstractRack2ReturnChannelLocation returnChannel : returnChannelLocations) {
			if (returnChannel.getAisle() == aisle
					&& returnChannel.getSide() == side 
					&& returnChannel.getFirstx() <= x
					&& returnChannel.getLastx() >= x
					&& returnChannel.getFirsty() <= y
					&& returnChannel.getLasty() >= y) {
				return true;
			}
		}
		return false;
	}

	public List<AbstractRack2ABCClassification> getAbcClassifications() {
		return abcClassifications;
	}
	
	/**
	 * Returns the classification of the first entry with this field and level index, or
	 * defaultValue when no entry matches.
	 */
	public int getAbcClassification(int rackFieldIdx, int rackLevelIdx, int defaultValue) {
		return abcClassifications.stream()
				.filter(abc -> abc.getRackFieldIdx() == rackFieldIdx && abc.getRackLevelIdx() == rackLevelIdx)
				.mapToInt(abc -> abc.getAbcClassification())
				.findFirst()
				.orElse(defaultValue);
	}

	public void setAbcClassifications(List<AbstractRack2ABCClassification> abcClassifications) {
		this.abcClassifications = abcClassifications;
	}
}
