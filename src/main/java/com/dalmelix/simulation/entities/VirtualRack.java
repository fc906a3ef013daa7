/*
 * Models a rack of places addressed by integer (x, y, z) coordinates. Levels (y) are stacked sizez
 * apart, and on each level the x and z places form a grid laid out by orientation and the invert
 * flags. An item's output port comes from its destination through the ordered routing strategies,
 * and capacity controls collected in onReset can hold an item back before output. Fields and
 * editor properties are synced through onAttributesChanged and onPropertiesChanged, and onLoad
 * repairs values read from storage. Drawing shows the grid and place labels of the first level
 * only.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.VirtualUtils;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class VirtualRack extends Entity implements IVirtualLocation {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults give 10 x places by 2 z places starting at coordinate 1, with county 10. The single
	 * catch-all strategy ".*" sends any non-empty destination to output port 0.
	 */
	public VirtualRack() {
		
		transparent = true;
		
		sizex = 2.0;
		sizey = 10.0;
		sizez = 10.0;
		
		firstx = 1;
		firsty = 1;
		firstz = 1;
		countx = 10;
		county = 10;
		countz = 2;
		
		invertx = true;
		invertz = false;
		
		orientation = "y";
		
		routingStrategies = new ArrayList<>();
		routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
	}

	// general properties
	
	@Override
	public String getCategory() {
		return "Virtual";
	}
	
	// dynamic attributes
	
	protected int firstx, firsty, firstz;
	/**
	 * Place indices run from first to first + count - 1, so firstx 1 and countx 10 give 1 to 10.
	 * Every place offset divides a size by a count, so onLoad raises counts below 1 to 1.
	 */
	protected int countx, county, countz;
	
	/**
	 * Reverse the direction in which x or z indices run across the rack; which world axis each
	 * flag affects depends on orientation.
	 */
	protected boolean invertx, invertz;
	
	/**
	 * "x" lays rack x along world x and rack z along world y, and "y" swaps them. Any other value
	 * makes the place offsets 0.0.
	 */
	protected String orientation;
	
	/**
	 * findOutputPort checks these in list order, so the first matching pattern wins and a
	 * catch-all has to come last.
	 */
	protected List<VirtualRoutingStrategy> routingStrategies;
	
	/**
	 * Not serialized and built by onReset, so it is null before the first reset; onStartOutput and
	 * hasCapacity loop over it.
	 */
	protected transient List<VirtualCapacityControl> capacityControls;

	/**
	 * Pushes the current field values into the editor properties; the flip methods call it again
	 * so the properties show the toggled flag.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setIntegerProperty("firstx", firstx, 1, "Rack");
		setIntegerProperty("firsty", firsty, 1, "Rack");
		setIntegerProperty("firstz", firstz, 1, "Rack");
		setIntegerProperty("countx", countx, 1, "Rack");
		setIntegerProperty("county", county, 1, "Rack");
		setIntegerProperty("countz", countz, 1, "Rack");
		
		setBooleanProperty("invertx", invertx, "Rack");
		setBooleanProperty("invertz", invertz, "Rack");
		
		setStringProperty("orientation", orientation, new String[] {"x", "y"}, "Rack");
		setListProperty("routingStrategies", routingStrategies, "Rack", createPojoListProperty(VirtualRoutingStrategy.class));
	}

	@Override
	public void onPropertiesChanged() {
		
		firstx = getIntegerProperty("firstx");
		firsty = getIntegerProperty("firsty");
		firstz = getIntegerProperty("firstz");
		countx = getIntegerProperty("countx");
		county = getIntegerProperty("county");
		countz = getIntegerProperty("countz");
		
		invertx = getBooleanProperty("invertx");
		invertz = getBooleanProperty("invertz");
		
		orientation = getStringProperty("orientation");
		
		routingStrategies = getListProperty("routingStrategies", VirtualRoutingStrategy.class);
		
		super.onPropertiesChanged();
	}
	
	/**
	 * Values below 1 become 1, and a missing strategy list gets the constructor's catch-all. An
	 * orientation other than "x" or "y" becomes "y".
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		
		if (firstx <= 0) firstx = 1;
		if (firsty <= 0) firsty = 1;
		if (firstz <= 0) firstz = 1;
		
		if (countx <= 0) countx = 1;
		if (county <= 0) county = 1;
		if (countz <= 0) countz = 1;
		
		if (routingStrategies == null) {
			routingStrategies = new ArrayList<>();
			routingStrategies.add(new VirtualRoutingStrategy(".*", 0));
		}
		
		if (orientation == null)
			orientation = "y";
		
		if (!orientation.equals("x") && !orientation.equals("y"))
			orientation = "y";
	}
	
	@Override
	public Object clone() {
		try {

			VirtualRack entity = (VirtualRack) super.clone();
			// The copied list lets strategies be added to or removed from the clone without
			// touching this rack's list, but the strategy objects themselves are shared by both
			// racks.
			entity.routingStrategies = new ArrayList<>(routingStrategies);
			
			return entity;
			
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	/**
	 * In orientation "x" invertz drives the y offsets, and in "y" invertx does, so this toggle
	 * mirrors the places along world y.
	 */
	@Override
	public void onFlipHorizontal() {
		if (orientation.equals("x")) {
			invertz = !invertz;
			onAttributesChanged();
		} else
		if (orientation.equals("y")) {
			invertx = !invertx;
			onAttributesChanged();
		}
	}

	/**
	 * Toggles whichever flag drives the x offsets for the current orientation, so the places
	 * mirror along world x.
	 */
	@Override
	public void onFlipVertical() {
		if (orientation.equals("x")) {
			invertx = !invertx;
			onAttributesChanged();
		} else
		if (orientation.equals("y")) {
			invertz = !invertz;
			onAttributesChanged();
		}
	}
	
	// ---------- Entity Overwrites ----------
	
	@Override
	public void onReset() {
		super.onReset();
		
		// Gives each strategy a fresh cache; match reads the cache without a null check, so
		// routing on a loaded rack needs this reset first.
		for (VirtualRoutingStrategy strategy : routingStrategies)
			strategy.reset();
		
		// find capacity control entities
		capacityControls = new ArrayList<>();
		
		// Keeps only the controls whose isControlPoint accepts this rack, so the later capacity
		// checks loop over just those.
		for (Entity entity : core.getEntities()) {
			if (entity instanceof VirtualCapacityControl) {
				
				VirtualCapacityControl control = (VirtualCapacityControl) entity;
				
				// track coordinates for which capacity needs to be controlled
				if (control.isControlPoint(this))
					capacityControls.add(control);
					
			}
		}
	}
	
	@Override
	public void onStartOutput(Entity output, Item item) {
		super.onStartOutput(output, item);
		
		String destination = VirtualUtils.getDestination(item);
		
		// An output that is a capacity entry for this destination tags the item with a waiting tag
		// set to false. An output that is a capacity exit removes the tag, and one control can do
		// both for the same output.
		for (VirtualCapacityControl control : capacityControls) {
			
			// capacity entry point?
			if (control.isCapacityEntry(this, output, destination))
				control.setWaitingTag(item, false);
			
			// capacity exit point?
			if (control.isCapacityExit(this, output))
				control.deleteWaitingTag(item);
		}
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		
		// delete item at destination
		if (VirtualUtils.isDestination(this, item))
			delItem(input, item);
	}
	
	/**
	 * Calculates the next output port for the given item based on its destination and this places routing strategies.
	 */
	public int nextOutputPort(Item item) {
		// Returns -1 for a null item, for no matching strategy, or for a matched port whose
		// capacity entry is full.
		if (item == null) return -1;
		int port = findOutputPort(item);
		
		if (port == -1 || hasCapacity(item, port))
			return port;
		else
			return -1;
	}

	/**
	 * Returns whether the location for the specified destination has capacity.
	 */
	public boolean hasCapacity(Item item, int port) {
		// Every control that treats this port's output entity as an entry for the destination must
		// report capacity. One refusal gives false, and no matching control gives true.
		String destination = VirtualUtils.getDestination(item);
		
		for (VirtualCapacityControl control : capacityControls) {
			
			// capacity entry point?
			if (control.isCapacityEntry(this, getOutputEntity(port), destination)) {
				if (!control.hasCapacity(item)) return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Finds the correct output port for the specified destination based on this rack's routing strategies.
	 */
	public int findOutputPort(Item item) {
		// Example: with strategies ("A.*", 1) then (".*", 0), destination "A12" returns 1 and "B3"
		// returns 0. An empty destination returns -1 without checking any strategy.
		String destination = VirtualUtils.getDestination(item);
		if (!destination.isEmpty()) {
			for (VirtualRoutingStrategy strategy : routingStrategies) {
				if (strategy.match(destination))
					return strategy.getPort();
			}
		}
		
		return -1;
	}
		
	// ---------- IVirtualLocation Implementation ----------
	
	@Override
	public Item getItemAtLocation(int rackx, int racky, int rackz) {
		// Matches on the item's source coordinates and returns the first held item recorded as
		// coming from that place, or null.
		for (Item item : items) {
			if (VirtualUtils.getSourcex(item) == rackx && VirtualUtils.getSourcey(item) == racky && VirtualUtils.getSourcez(item) == rackz)
				return item;
		}
		
		return null;
	}
	
	/**
	 * Local x offset of a place's centre. In orientation "x", sizex 2 and countx 10 give a
	 * resolution of 0.2, so with invertx rackx 1 lands at -0.9 and rackx 10 at 0.9. In orientation
	 * "y" the defaults (sizex 2, countz 2, invertz false) give a resolution of 1.0, putting rackz
	 * 1 at -0.5 and rackz 2 at 0.5.
	 */
	public double getPlaceOffsetx(int rackx, int racky, int rackz) {
		if (orientation.equals("x")) {
			double resolution = sizex / getCountx();
			if (invertx)
				return -(sizex / 2) + (resolution / 2) + (rackx - getFirstx()) * resolution;
			else
				return (sizex / 2) - (resolution / 2) - (rackx - getFirstx()) * resolution;
		} else
		if (orientation.equals("y")) {
			double resolution = sizex / getCountz();
			if (invertz)
				return (sizex / 2) - (resolution / 2) - (rackz - getFirstz()) * resolution;
			else
				return -(sizex / 2) + (resolution / 2) + (rackz - getFirstz()) * resolution;
		}
		
		return 0.0;
	}
	
	/**
	 * Same scheme along world y, with the sign of invert reversed. The defaults (orientation "y",
	 * sizey 10, countx 10, invertx true) put rackx 1 at 4.5 and rackx 10 at -4.5.
	 */
	public double getPlaceOffsety(int rackx, int racky, int rackz) {
		if (orientation.equals("x")) {
			double resolution = sizey / getCountz();
			if (invertz)
				return -(sizey / 2) + (resolution / 2) + (rackz - getFirstz()) * resolution;
			else
				return (sizey / 2) - (resolution / 2) - (rackz - getFirstz()) * resolution;
		} else
		if (orientation.equals("y")) {
			double resolution = sizey / getCountx();
			if (invertx)
				return (sizey / 2) - (resolution / 2) - (rackx - getFirstx()) * resolution;
			else
				return -(sizey / 2) + (resolution / 2) + (rackx - getFirstx()) * resolution;
		}
		
		return 0.0;
	}

	/**
	 * Level firsty sits at 0 and each further level is sizez higher; racky is not range-checked.
	 */
	public double getPlaceOffsetz(int rackx, int racky, int rackz) {
		return (racky - firsty) * sizez;
	}

	/**
	 * Returns the x-coordinate at the specified location.
	 */
	@Override
	public double getLocationPosx(int rackx, int racky, int rackz) {
		// Returns the entity's own posx when x or z is outside its range; racky is not checked.
		// Both local offsets are passed to transformToGlobalx.
		if (rackx < firstx || rackx >= firstx + countx || rackz < firstz || rackz >= firstz + countz)
			return posx;
		
		double ox = getPlaceOffsetx(rackx, racky, rackz);
		double oy = getPlaceOffsety(rackx, racky, rackz);
		
		return transformToGlobalx(ox, oy, 0.0);
	}

	/**
	 * Returns the y-coordinate at the specified location. 
	 */
	@Override
	public double getLocationPosy(int rackx, int racky, int rackz) {
		// Same range check and transform as getLocationPosx, returning posy when the place is out
		// of range.
		if (rackx < firstx || rackx >= firstx + countx || rackz < firstz || rackz >= firstz + countz)
			return posy;
		
		double ox = getPlaceOffsetx(rackx, racky, rackz);
		double oy = getPlaceOffsety(rackx, racky, rackz);
		
		return transformToGlobaly(ox, oy, 0.0);
	}

	/**
	 * Returns the z-coordinate at the specified location. 
	 */
	@Override
	public double getLocationPosz(int rackx, int racky, int rackz) {
		// No range check: with posz 0, firsty 1 and sizez 10, racky 2 gives 10.
		return posz + getPlaceOffsetz(rackx, racky, rackz);
	}

	/**
	 * Returns the default first x-coordinate for this location. 
	 */
	@Override
	public int getDefaultLocationX() {
		return firstx;
	}

	/**
	 * Returns the default first y-coordinate for this location. 
	 */
	@Override
	public int getDefaultLocationY() {
		return firsty;
	}

	/**
	 * Returns the default first z-coordinate for this location. 
	 */
	@Override
	public int getDefaultLocationZ() {
		return firstz;
	}
	
	/**
	 * Returns the x-offset of the input port.
	 */
	@Override
	public double getInputOffsetx(Entity input, Item item) {
		// Uses the destination coordinates when this rack is the item's destination and the source
		// coordinates otherwise, and returns 0.0 for out-of-range places. The result is the local
		// offset, without the transformToGlobalx step that getLocationPosx applies.
		int rackx = 0;
		int rackz = 0;
		
		if (VirtualUtils.isDestination(this, item)) {
			rackx = VirtualUtils.getDestinationx(item);
			rackz = VirtualUtils.getDestinationz(item);
		} else {
			rackx = VirtualUtils.getSourcex(item);
			rackz = VirtualUtils.getSourcez(item);
		}
		
		if (rackx < firstx || rackx >= firstx + countx || rackz < firstz || rackz >= firstz + countz)
			return 0.0;
		
		// always use the first level
		return getPlaceOffsetx(rackx, 1, rackz);
	}

	/**
	 * Returns the y-offset of the input port.
	 */
	@Override
	public double getInputOffsety(Entity input, Item item) {
		// Same coordinate choice and range check as getInputOffsetx, along world y.
		int rackx = 0;
		int rackz = 0;
		
		if (VirtualUtils.isDestination(this, item)) {
			rackx = VirtualUtils.getDestinationx(item);
			rackz = VirtualUtils.getDestinationz(item);
		} else {
			rackx = VirtualUtils.getSourcex(item);
			rackz = VirtualUtils.getSourcez(item);
		}
		
		if (rackx < firstx || rackx >= firstx + countx || rackz < firstz || rackz >= firstz + countz)
			return 0.0;
		
		// always use the first level
		return getPlaceOffsety(rackx, 1, rackz);
	}

	/**
	 * Returns the z-offset of the input port.
	 */
	@Override
	public double getInputOffsetz(Entity input, Item item) {
		// Unlike x and z in the other input offsets, racky gets no range check here.
		int racky = 0;
		if (VirtualUtils.isDestination(this, item))
			racky = VirtualUtils.getDestinationy(item);
		else
			racky = VirtualUtils.getSourcey(item);
		
		// Counted from firsty, as in getPlaceOffsetz. For example, firsty 1, racky 3 and sizez 10 give 20.
		return (racky - firsty) * sizez;
	}
	
	// ---------- Callbacks ----------
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		return true;
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		
		// item has correct direction based on routing 
		return getOutputPort(output) == nextOutputPort(item);
	}
	
	@Override
	public boolean readyForExternalInput(Item item) {
		return true;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return true;
	}
	
	// ---------- Drawing ----------
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {

		// Fills xpointsi and ypointsi, which all later drawing uses for the outline and for
		// clipping, so it has to run first.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		
		onPlacesDraw(firsty, g, viewport); // draw coordinates at first level only
			
		// draw bounds
		
		drawRackBounds(g, viewport, false);
		
		if (viewport.showDetails(core))
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
	}

	/**
	 * Passing fetch as true refreshes xpointsi and ypointsi for callers that have not fetched them
	 * yet.
	 */
	public void drawRackBounds(Graphics g, Viewport viewport,  boolean fetch) {
		if (fetch) fetchViewportPolygon(viewport);
		
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
	}

	public void onPlacesDraw(int racky, Graphics g, Viewport viewport) {
		
		// draw x,y bounds at level
		
		g.setColor(core.linkColor);
		drawBoundsX(racky, g, viewport);
		drawBoundsZ(racky, g, viewport);
		
		// draw drop-off positions
		
		if (viewport.showDetails(core))
			drawCoordinates(racky, g, viewport);
	}

	/**
	 * Draws one divider per x place, half a cell beyond its centre, from posx or posy plus the
	 * local offset rather than through transformToGlobal. With the defaults (orientation "y",
	 * sizey 10, countx 10), offy is 0.5 and centres 4.5 to -4.5 give lines at 5.0 down to -4.0;
	 * the outline supplies the other edge.
	 */
	public void drawBoundsX(int racky, Graphics g, Viewport viewport) {
		double offx = sizex/getCountx()/2;
		double offy = sizey/getCountx()/2;

		for (int x = getFirstx(); x <= getCountx() + getFirstx() - 1; x++) {
			
			if (orientation.equals("x")) {
				
				double x1 = posx + getPlaceOffsetx(x, racky, getFirstz());
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1])
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
				
			} else {
				
				double y1 = posy + getPlaceOffsety(x, racky, getFirstz());
				int py1 = viewport.transformYToViewport(y1 + offy);
				
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2])
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
			}
		}
	}
	
	public void drawBoundsZ(int racky, Graphics g, Viewport viewport) {
		double offx = sizex/getCountz()/2;
		double offy = sizey/getCountz()/2;

		// Starting one index before firstz draws countz + 1 lines. The defaults (orientation "y",
		// sizex 2, countz 2, invertz false) give centres -1.5, -0.5 and 0.5, plus offx 0.5, so
		// lines at -1.0, 0.0 and 1.0: both edges and the middle.
		for (int z = getFirstz() - 1; z <= getCountz() + getFirstz() - 1; z++) {
			
			if (orientation.equals("y")) {
			
				double x1 = posx + getPlaceOffsetx(firstx, racky, z);
				int px1 = viewport.transformXToViewport(x1 + offx);
				if (px1 >= xpointsi[0] && px1 <= xpointsi[1])
					g.drawLine(px1, ypointsi[1], px1, ypointsi[2]);
			
			} else {
				
				double y1 = posy + getPlaceOffsety(firstx, racky, z);
				int py1 = viewport.transformYToViewport(y1 + offy);
				
				if (py1 >= ypointsi[1] && py1 <= ypointsi[2])
					g.drawLine(xpointsi[0], py1, xpointsi[1], py1);
			}
		}
	}

	/**
	 * Writes one "x/y/z" label per place on the given level, centred horizontally on the place and
	 * shifted by the font metrics plus 4 px; places centred outside the polygon bounds get no
	 * label.
	 */
	public void drawCoordinates(int racky, Graphics g, Viewport viewport) {
		FontMetrics metrics = g.getFontMetrics();

		for (int rackx = getFirstx(); rackx <= getCountx() + getFirstx() - 1; rackx++) {
			for (int rackz = getFirstz(); rackz <= getCountz() + getFirstz() - 1; rackz++) {
				
				double x = posx + getPlaceOffsetx(rackx, racky, rackz);
				double y = posy + getPlaceOffsety(rackx, racky, rackz);
				
				int px = viewport.transformXToViewport(x);
				int py = viewport.transformYToViewport(y);
				
				if (px >= xpointsi[0] && px <= xpointsi[1] && py >= ypointsi[0] && py <= ypointsi[2]) {
					
					String details = rackx + "/" + racky + "/" + rackz;
					px -= metrics.stringWidth(details) / 2;
					py -= (metrics.getHeight() / 2) - metrics.getAscent();
					
					g.drawString(details, px, py + 4);
				}
			}
		}
	}
	
	// ---------- Validation ----------
	
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		// Indexed by output port, and a port is marked only when outputPortExists accepts it. For
		// example, two outputs with only (".*", 0) leave port 1 reported as missing routing.
		boolean[] ports = new boolean[this.getOutputs().size()];
		
		if (getInputs().isEmpty() && getOutputs().isEmpty())
			results.add(new ValidationMessage(this, "ports", "entity has no input and no output ports"));
		
		for (VirtualRoutingStrategy strategy : getRoutingStrategies()) {
			
			// Port -1 passes without a message; items matching that strategy then get -1 from
			// findOutputPort, just as with no match.
			if (strategy.getPort() != -1 && !outputPortExists(strategy.getPort()))
				results.add(new ValidationMessage(this, "sequence", "output port invalid (" + strategy.getPort() + ")"));
			
			if (outputPortExists(strategy.getPort()))
				ports[strategy.getPort()] = true;
		}
		
		for (int i = 0; i < ports.length; i++) {
			if (!ports[i])
				results.add(new ValidationMessage(this, "routing", "missing routing strategy for output entity at port " + i));
		}
	}
	
	// ---------- getter/setter ----------
	
	public int getFirstx() {
		return firstx;
	}

	/**
	 * The setters write fields only: they skip onLoad's minimum of 1 and do not update the
	 * properties until onAttributesChanged runs.
	 */
	public void setFirstx(int firstx) {
		this.firstx = firstx;
	}

	public int getFirsty() {
		return firsty;
	}

	public void setFirsty(int firsty) {
		this.firsty = firsty;
	}

	public int getFirstz() {
		return firstz;
	}

	public void setFirstz(int firstz) {
		this.firstz = firstz;
	}

	public int getCountx() {
		return countx;
	}

	public void setCountx(int countx) {
		this.countx = countx;
	}

	public int getCounty() {
		return county;
	}

	public void setCounty(int county) {
		this.county = county;
	}

	public int getCountz() {
		return countz;
	}

	public void setCountz(int countz) {
		this.countz = countz;
	}

	public boolean isInvertx() {
		return invertx;
	}

	public void setInvertx(boolean invertx) {
		this.invertx = invertx;
	}

	public boolean isInvertz() {
		return invertz;
	}

	public void setInvertz(boolean invertz) {
		this.invertz = invertz;
	}
	
	public List<VirtualCapacityControl> getCapacityControls() {
		return capacityControls;
	}

	public void setCapacityControls(List<VirtualCapacityControl> capacityControls) {
		this.capacityControls = capacityControls;
	}
	
	public String getOrientation() {
		return orientation;
	}

	/**
	 * The value is not checked against "x" and "y" here; only onLoad normalizes it.
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public List<VirtualRoutingStrategy> getRoutingStrategies() {
		return routingStrategies;
	}

	public void setRoutingStrategies(List<VirtualRoutingStrategy> routingStrategies) {
		this.routingStrategies = routingStrategies;
	}
	
	public double[] boundingBoxx;
	public double[] boundingBoxy;

	public double[] getBoundingBoxx() {
		return boundingBoxx;
	}

	public void setBoundingBoxx(double[] boundingBoxx) {
		this.boundingBoxx = boundingBoxx;
	}

	public double[] getBoundingBoxy() {
		return boundingBoxy;
	}

	public void setBoundingBoxy(double[] boundingBoxy) {
		this.boundingBoxy = boundingBoxy;
	}
}
