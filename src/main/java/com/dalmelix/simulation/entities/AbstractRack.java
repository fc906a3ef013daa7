/*
 * A deprecated rack entity. It lays out storage locations, one for each x position from firstx to
 * lastx and each depth level, all at level firsty, and finds stored items by their integer tags
 * aisle, x, y, side and depth. initPlaces rebuilds the location list and a bounding box after
 * construction, attribute or property edits, and cloning. getPolygon returns that box. Each
 * location's square is rotated and mapped to the viewport for drawing. Position queries find a
 * location by aisle, x, side and depth, and derive height from y relative to firsty. Items lose
 * their location tags on output.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@Deprecated
public abstract class AbstractRack extends Entity implements IRackLocation, IRack {
	private static final long serialVersionUID = 1L;

	// the aisle the rack belongs to
	protected int aisle;

	// the side of the aisle
	protected int side;

	// counting from front to back
	protected int firstx;

	// counting from front to back
	protected int lastx;

	// counting from left ot right
	protected int firsty;

	// counting from left ot right
	protected int lasty;

	// the storage depth
	protected int depth;

	// the storage orientation (north, east, south or west)
	protected String orientation;

	// mirror the depth direction of the rack
	protected boolean invert;

	// the storage places of the rack
	protected transient List<AbstractRackLocation> locations;

	// the bounding box x coordinates in local coordinates
	public double[] boundingBoxx;

	// the bounding box y coordinates in local coordinates
	public double[] boundingBoxy;

	public AbstractRack() {
		transparent = true;

		aisle = 1;
		side = 1;
		firstx = 1;
		lastx = 10;
		firsty = 1;
		lasty = 10;
		depth = 2;
		orientation = "north";
		invert = false;

		initPlaces();
	}

	@Override
	public void onLoad() {
		super.onLoad();

		// Repairs loaded values: side 0 and depth 0 become 1, and a missing or unknown orientation
		// becomes "north". A depth of 0 would build no locations in initPlaces.
		if (side == 0) {
			side = 1;
		}

		if (depth == 0) {
			depth = 1;
		}

		if (orientation == null) {
			orientation = "north";
		}
		if (!orientation.equals("north") && !orientation.equals("east") && !orientation.equals("south") && !orientation.equals("west")) {
			orientation = "north";
		}
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();

		setIntegerProperty("aisle", aisle, "Rack");
		setIntegerProperty("side", side, "Rack");
		setIntegerProperty("firstx", firstx, 1, "Rack");
		setIntegerProperty("lastx", lastx, 1, "Rack");
		setIntegerProperty("firsty", firsty, 1, "Rack");
		setIntegerProperty("lasty", lasty, 1, "Rack");
		setIntegerProperty("depth", depth, 1, "Rack");
		setStringProperty("orientation", orientation, new String[] { "north", "east", "south", "west" }, "Rack");
		setBooleanProperty("invert", invert, "Rack");

		// The layout is rebuilt on every attribute refresh, as it is after property edits, so the
		// geometry always follows the current fields.
		initPlaces();
	}

	@Override
	public void onPropertiesChanged() {
		aisle = getIntegerProperty("aisle");
		side = getIntegerProperty("side");
		firstx = getIntegerProperty("firstx");
		lastx = getIntegerProperty("lastx");
		firsty = getIntegerProperty("firsty");
		lasty = getIntegerProperty("lasty");
		depth = getIntegerProperty("depth");
		orientation = getStringProperty("orientation");
		invert = getBooleanProperty("invert");

		super.onPropertiesChanged();

		initPlaces();
	}

	@Override
	public Object clone() {
		try {
			AbstractRack entity = (AbstractRack) super.clone();

			// Gives the copy its own freshly built location list and bounding box arrays.
			entity.initPlaces();

			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}

	}

	public void initPlaces() {
		locations = new LinkedList<AbstractRackLocation>();

		// Builds (lastx - firstx + 1) * depth locations, ordered by x and then depth. E.g. the
		// defaults 1..10 and depth 2 give 20. If firstx > lastx or depth < 1, the list is empty
		// and the bounding box keeps infinite bounds.
		for (int i = firstx; i <= lastx; i++) {
			for (int j = 1; j <= depth; j++) {
				AbstractRackLocation location = new AbstractRackLocation();
				location.setAisle(aisle);
				location.setX(i);
				location.setY(firsty);
				location.setSide(side);
				location.setDepth(j);
			
				// compute relative offsets of the locations (different depending on the orientation)
				// there are beside "north" 3 other orientations
				// inverting the orientation has to be considered too

				double startx = 0;
				double starty = 0;
				double offsetx = 0;
				double offsety = 0;

				// Each location is centered at start + offset in local coordinates, so that the
				// grid is centered on the pivot. Example for north with depth 2 and sizex 1.3:
				// countx = 2, startx = -(0 * 1.3) - 0.65 = -0.65, and depths 1 and 2 sit at -0.65
				// and 0.65. For countx = 3, startx = -1.3, giving -1.3, 0 and 1.3. For countx = 1,
				// startx = 1.3 - 1.3 = 0.
				if (orientation.equals("north")) {
					int countx = depth;
					int county = (lastx - firstx + 1);

					startx = -((countx / 2 - 1) * sizex) - (countx % 2 == 0 ? 0.5 * sizex : sizex);
					starty = +((county / 2 - 1) * sizey) + (county % 2 == 0 ? 0.5 * sizey : sizey);
					offsetx = (j - 1) * sizex;
					offsety = (i - firstx) * -sizey;

					// invert mirrors only the depth axis by negating both its start and its step.
					if (invert) {
						startx *= -1;
						offsetx *= -1;
					}
				} else if (orientation.equals("east")) {
					// East lays x positions along +x and depth along -y; west lays x positions
					// along -x, starting from the positive side.
					int countx = (lastx - firstx + 1);
					int county = depth;

					startx = -((countx / 2 - 1) * sizex) - (countx % 2 == 0 ? 0.5 * sizex : sizex);
					starty = +((county / 2 - 1) * sizey) + (county % 2 == 0 ? 0.5 * sizey : sizey);
					offsetx = (i - firstx) * sizex;
					offsety = (j - 1) * -sizey;

					if (invert) {
						starty *= -1;
						offsety *= -1;
					}
				} else if (orientation.equals("south")) {
					int countx = depth;
					int county = (lastx - firstx + 1);

					startx = -((countx / 2 - 1) * sizex) - (countx % 2 == 0 ? 0.5 * sizex : sizex);
					// South runs x positions along +y, from the negative end upward, the reverse
					// of north.
					starty = -((county / 2 - 1) * sizey) - (county % 2 == 0 ? 0.5 * sizey : sizey);
					offsetx = (j - 1) * sizex;
					offsety = (i - firstx) * sizey;

					if (invert) {
						startx *= -1;
						offsetx *= -1;
					}
				} else if (orientation.equals("west")) {
					int countx = (lastx - firstx + 1);
					int county = depth;

					startx = +((countx / 2 - 1) * sizex) + (countx % 2 == 0 ? 0.5 * sizex : sizex);
					starty = +((county / 2 - 1) * sizey) + (county % 2 == 0 ? 0.5 * sizey : sizey);
					offsetx = (i - firstx) * -sizex;
					offsety = (j - 1) * -sizey;

					if (invert) {
						starty *= -1;
						offsety *= -1;
					}
				}

				// Offsets are relative to the pivot and not yet rotated; getLocalPolygon and
				// transformToGlobalx/y apply the rotation later.
				location.setOffsetx(startx + offsetx);
				location.setOffsety(starty + offsety);
				locations.add(location);
			}
		}

		// The box is the union of every location's sizex by sizey square. It reuses the shared
		// xpointsd/ypointsd arrays as scratch space. Its corners follow the same order as
		// getPolygon(location, ...): (min,min), (max,min), (max,max), (min,max).
		double minx = Double.POSITIVE_INFINITY, miny = Double.POSITIVE_INFINITY, maxx = Double.NEGATIVE_INFINITY, maxy = Double.NEGATIVE_INFINITY;
		for (AbstractRackLocation location : locations) {
			getPolygon(location, xpointsd, ypointsd);
			for (double px : xpointsd) {
				if (px < minx) {
					minx = px;
				}
				if (px > maxx) {
					maxx = px;
				}
			}
			for (double py : ypointsd) {
				if (py < miny) {
					miny = py;
				}
				if (py > maxy) {
					maxy = py;
				}
			}
		}
		boundingBoxx = new double[4];
		boundingBoxy = new double[4];
		boundingBoxx[0] = minx;
		boundingBoxy[0] = miny;
		boundingBoxx[1] = maxx;
		boundingBoxy[1] = miny;
		boundingBoxx[2] = maxx;
		boundingBoxy[2] = maxy;
		boundingBoxx[3] = minx;
		boundingBoxy[3] = maxy;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		delItem(input, item);
	}

	@Override
	public void onOutput(Entity output, Item item) {
		// remove the rack location id from the item
		super.onOutput(output, item);
		// The tags are removed only after super.onOutput returns, so the location tags are still
		// present during that call.
		item.delTag("aisle");
		item.delTag("x");
		item.delTag("y");
		item.delTag("side");
		item.delTag("depth");
	}

	@Override
	public boolean containsRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Every range is inclusive, and space is ignored. For example, depth must lie between 1
		// and depth.
		if (aisle == _aisle && firstx <= _x && _x <= lastx && firsty <= _y && _y <= lasty && side == _side && 1 <= _depth && _depth <= depth) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Set<String> getDefaultRackLocations(String space) {
		Set<String> result = new HashSet<String>();
		// With the constructor defaults, this yields "1/1/1/1/1".
		result.add(aisle + "/" + firstx + "/" + firsty + "/" + side + "/1");
		return result;
	}

	@Override
	public int getFirstDepth() {
		return 1;
	}

	@Override
	public int getLastDepth() {
		return getDepth();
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
	public Item getItemAtRackLocation(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// Matches all five tags exactly, and returns the first such item or null.
		for (Item item : items) {
			if (item.getIntegerTag("aisle") == _aisle && item.getIntegerTag("x") == _x && item.getIntegerTag("y") == _y && item.getIntegerTag("side") == _side && item.getIntegerTag("depth") == _depth) {
				return item;
			}
		}

		return null;
	}

	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// y is not compared, because locations exist only at level firsty; levels differ only in
		// height (see getRackLocationPosz). Returns 0 when nothing matches.
		for (AbstractRackLocation location : locations) {
			if (location.getAisle() == _aisle && location.getX() == _x && location.getSide() == _side && location.getDepth() == _depth) {
				double x = location.getOffsetx();
				double y = location.getOffsety();
				return transformToGlobalx(x, y, 0);
			}
		}

		return 0;
	}

	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		for (AbstractRackLocation location : locations) {
			if (location.getAisle() == _aisle && location.getX() == _x && location.getSide() == _side && location.getDepth() == _depth) {
				double x = location.getOffsetx();
				double y = location.getOffsety();
				return transformToGlobaly(x, y, 0);
			}
		}

		return 0;
	}

	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) {
		// take pivot and add the height offset of the level
		return posz + (_y - firsty) * sizez;
	}

	@Override
	public boolean isRack() {
		return true;
	}

	@Override
	public boolean isStateless() {
		return true;
	}

	@Override
	public double getInputOffsetx(Entity input, Item item) {
		// The item's own tags select its location. The offset returned is local and unrotated,
		// unlike getRackLocationPosx.
		for (AbstractRackLocation location : locations) {
			if (location.getAisle() == item.getIntegerTag("aisle") && location.getX() == item.getIntegerTag("x") && location.getSide() == item.getIntegerTag("side") && location.getDepth() == item.getIntegerTag("depth")) {
				return location.getOffsetx();
			}
		}

		return 0;
	}

	@Override
	public double getInputOffsety(Entity input, Item item) {
		for (AbstractRackLocation location : locations) {
			if (location.getAisle() == item.getIntegerTag("aisle") && location.getX() == item.getIntegerTag("x") && location.getSide() == item.getIntegerTag("side") && location.getDepth() == item.getIntegerTag("depth")) {
				return location.getOffsety();
			}
		}

		return 0;
	}

	@Override
	public double getInputOffsetz(Entity input, Item item) {
		// Same height rule as getRackLocationPosz, but relative to the rack rather than to posz.
		return (item.getIntegerTag("y") - firsty) * sizez;
	}

	@Override
	public abstract boolean hasItem(String space);

	@Override
	public abstract boolean hasItem(int index);

	@Override
	public void onReshape(int handle, double dx, double dy, int sepx, int sepy) {
		// Passes the number of cells along each local axis in the same arrangement that initPlaces
		// uses: x positions along x for east and west, and along y for north and south.
		int countx = (lastx - firstx + 1);

		if (orientation.equals("east") || orientation.equals("west")) {
			super.onReshape(handle, dx, dy, countx, depth);
		}
		if (orientation.equals("north") || orientation.equals("south")) {
			super.onReshape(handle, dx, dy, depth, countx);
		}
	}

	@Override
	public void getPolygon(double[] x, double[] y) {
		// copy precomputed values
		for (int i = 0; i < x.length; i++) {
			x[i] = boundingBoxx[i];
		}

		for (int i = 0; i < y.length; i++) {
			y[i] = boundingBoxy[i];
		}
	}

	public void getPolygon(AbstractRackLocation location, double[] x, double[] y) {
		double ox = location.getOffsetx();
		double oy = location.getOffsety();

		// A square of size sizex by sizey, centered on the location offset.
		double sx = sizex / 2;
		double sy = sizey / 2;

		x[0] = ox - sx;
		y[0] = oy - sy;
		x[1] = ox + sx;
		y[1] = oy - sy;
		x[2] = ox + sx;
		y[2] = oy + sy;
		x[3] = ox - sx;
		y[3] = oy + sy;
	}

	// with rotation and real positions inside
	public void getLocalPolygon(AbstractRackLocation location, double[] x, double[] y) {
		// compute local position
		getPolygon(location, x, y);

		// rotate the place around the center of the rack
		double ox = getInterpolatedPosx();
		double oy = getInterpolatedPosy();
		double or = getRotation();
		double x0 = ox + x[0];
		double y0 = oy + y[0];
		double x1 = ox + x[1];
		double y1 = oy + y[1];
		double x2 = ox + x[2];
		double y2 = oy + y[2];
		double x3 = ox + x[3];
		double y3 = oy + y[3];
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
		y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
		y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
		y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
		y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}

	public void getViewportPolygon(AbstractRackLocation location, Viewport viewport, int[] x, int[] y) {
		// The global corners pass through the shared xpointsd/ypointsd scratch arrays before
		// integer viewport conversion.
		getLocalPolygon(location, xpointsd, ypointsd);

		x[0] = viewport.transformXToViewport(xpointsd[0]);
		y[0] = viewport.transformYToViewport(ypointsd[0]);
		x[1] = viewport.transformXToViewport(xpointsd[1]);
		y[1] = viewport.transformYToViewport(ypointsd[1]);
		x[2] = viewport.transformXToViewport(xpointsd[2]);
		y[2] = viewport.transformYToViewport(ypointsd[2]);
		x[3] = viewport.transformXToViewport(xpointsd[3]);
		y[3] = viewport.transformYToViewport(ypointsd[3]);
	}

	public void onRackLocationDraw(Graphics g, Viewport viewport, AbstractRackLocation location) {
		// draw the outline of a single rack location

		getViewportPolygon(location, viewport, xpointsi, ypointsi);

		// The constructor sets transparent to true, so by default only outlines are drawn.
		if (!transparent) {
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			// The label sits 4 and 14 pixels from the first corner of the location.
			g.drawString(location.toString(), xpointsi[0] + 4, ypointsi[0] + 14);
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		// Each location is drawn separately; the bounding box itself is never drawn here.
		for (AbstractRackLocation location : locations) {
			onRackLocationDraw(g, viewport, location);
		}
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	@Override
	public int getFirstx() {
		return firstx;
	}

	public void setFirstx(int firstx) {
		this.firstx = firstx;
	}

	@Override
	public int getLastx() {
		return lastx;
	}

	public void setLastx(int lastx) {
		this.lastx = lastx;
	}

	@Override
	public int getFirsty() {
		return firsty;
	}

	public void setFirsty(int firsty) {
		this.firsty = firsty;
	}

	@Override
	public int getLasty() {
		return lasty;
	}

	public void setLasty(int lasty) {
		this.lasty = lasty;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public List<AbstractRackLocation> getLocations() {
		return locations;
	}

	public void setLocations(List<AbstractRackLocation> locations) {
		this.locations = locations;
	}

}
