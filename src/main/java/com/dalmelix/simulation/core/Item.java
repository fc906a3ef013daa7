/*
 * Models one simulated object that sits on an entity, with its position, size, rotation, linear
 * move interpolation, tags and on-screen drawing. The geometry is built in layers. getPolygon
 * gives a rectangle centred on the origin. getLocalPolygon shifts it to the item's interpolated
 * position and rotates it there. getGlobalPolygon then shifts and rotates it again by the owning
 * entity. Hit tests, bounds and the viewport polygon all work from that global result. Every
 * geometry call writes into the static scratch arrays shared by all items, so a result must be
 * read before the next call. onDraw needs getViewportPolygon to fill xpointsi/ypointsi first,
 * because the front line and details draw from those arrays.
 */
package com.dalmelix.simulation.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.ICreator;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpConveyorController;
import com.dalmelix.simulation.utils.JsonUtils;
import com.dalmelix.simulation.utils.MathUtils;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Item implements Serializable, Cloneable, IPropertyComparable, ITagContainer {

	private static final long serialVersionUID = 1L;

	// statics
	private static long counter = 0;
	/**
	 * Global sequence for formatted ids when the entity has no number source of its own;
	 * drawNumber pre-increments it, so the first value drawn is 1.
	 */
	public static long number = 0;

	/**
	 * Implement this to replace the built-in detail text drawing; one delegate registered
	 * statically applies to every item.
	 */
	public interface DetailsDrawDelegate {
		void onItemDetailsDraw(Graphics g, Viewport viewport, Item item, int[] rectX, int[] rectY,
				boolean forceShowDetails);
	}

	// basic fields
	protected long index = ++counter;

	// object references
	protected Core core = null;
	/**
	 * Its interpolated position and rotation form the parent frame in getGlobalPolygon;
	 * getProperties reads its id, so it must be set before properties are listed.
	 */
	protected Entity entity = null;

	// serialized fields
	protected String id = "";
	/**
	 * NON_DEFAULT leaves the field out of the JSON while it holds its default value.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected String detailText;
	@JsonInclude(Include.NON_DEFAULT)
	protected double posx;
	@JsonInclude(Include.NON_DEFAULT)
	protected double posy;
	@JsonInclude(Include.NON_DEFAULT)
	protected double posz;
	@JsonInclude(Include.NON_DEFAULT)
	protected double rotation = 0;
	/**
	 * The size fields carry no inclusion rule, so they are always written; the defaults give a 0.5
	 * by 0.5 footprint.
	 */
	protected double sizex = 0.5;
	protected double sizey = 0.5;
	protected double sizez = 0.5;
	@JsonInclude(Include.NON_DEFAULT)
	protected boolean moving = false;
	/**
	 * The start and stop coordinates and times below define the straight-line move read by the
	 * getInterpolatedPos methods while moving is true.
	 */
	@JsonInclude(Include.NON_DEFAULT)
	protected double moveStartx = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected double moveStarty = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected double moveStartz = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected double moveStopx = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected double moveStopy = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected double moveStopz = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected long moveStartTime = 0;
	@JsonInclude(Include.NON_DEFAULT)
	protected long moveStopTime = 0;
	/**
	 * setMoving(false) resets this to null.
	 */
	@JsonInclude(Include.NON_NULL)
	protected Entity moveOutput = null;
	protected long lastInputTime = 0;
	/**
	 * setLastInputTime fills this from core.getLastEventOrder when the input time equals the
	 * current simulation time.
	 */
	protected long lastInputEventOrder;
	protected long lastOutputTime = 0;
	/**
	 * Both stay null until checkInitColors fills them on the first draw.
	 */
	protected Color foreGroundColor = null;
	protected Color backGroundColor = null;
	protected Map<String, Object> tags = new HashMap<>();

	@Override
	public List<Property> getProperties() {
		List<Property> result = new ArrayList<>();
		result.add(new StringProperty("id", getId(), null));
		result.add(new StringProperty("entity", entity.getId(), null));
		result.add(new DoubleProperty("sizex", sizex, 0.0));
		result.add(new DoubleProperty("sizey", sizey, 0.0));
		result.add(new DoubleProperty("sizez", sizez, 0.0));
		result.add(new DoubleProperty("rotation", rotation, 0.0));
		return result;
	}

	public Item() {
		super();

	}

	public Item(Core core) {
		this();
		this.core = core;
	}

	/**
	 * Object.clone copies every field shallowly, so core, entity and colors stay shared and index
	 * keeps the original value, because field initializers do not run. The tags map gets its own
	 * copy, but its values are still shared. On failure the error is logged through core and null
	 * is returned.
	 */
	@Override
	public Object clone() {
		try {
			Item item = (Item) super.clone();
			item.tags = new HashMap<>(tags);
			return item;
		} catch (Exception e) {
			core.logError(this, "unable to clone item: " + e.toString(), e);
		}
		return null;
	}

	/**
	 * String.format fills in the number, e.g. "IT%05d" with 7 gives "IT00007". A format that
	 * throws is logged on the entity's core, and the literal "FormatError" is returned.
	 */
	public static String formatId(String format, long i, Entity entity) {
		try {
			return String.format(format, i);
		} catch (Exception e) {
			entity.getCore().logError(entity, "unable to format item id: " + e.toString(), e);
			return "FormatError";
		}
	}

	/**
	 * An ICreator entity supplies its own numbering; any other entity draws from the global number
	 * sequence.
	 */
	public static String formatId(String format, Entity entity) {
		long i;
		if (entity instanceof ICreator) {
			i = ((ICreator) entity).drawNumber();
		} else {
			i = drawNumber();
		}
		return formatId(format, i, entity);
	}

	public static long drawNumber() {
		return ++number;
	}

	@Override
	public String toString() {
		// e.g. id "A1" with index 3 gives "A1 [3]".
		return id + " [" + Long.toString(index) + "]";
	}

	/**
	 * Whitespace at either end is ignored on both sides; null never matches.
	 */
	public boolean is(String _id) {
		if (_id != null) {
			return id.trim().equals(_id.trim());
		}
		return false;
	}

	public double getInterpolatedPosx() {
		if (!isMoving())
			return posx;
		double x1 = moveStartx, x2 = moveStopx;
		double t = core.now(), t1 = moveStartTime, t2 = moveStopTime;
		// f is the fraction of the move time elapsed, e.g. start 100, stop 200, now 150 gives 0.5,
		// so moving from x 0 to 10 returns 5. Once f reaches 1 the stop coordinate is returned.
		double f = (t - t1) / (t2 - t1);
		if (f < 1)
			return x1 + f * (x2 - x1);
		else
			return x2;
	}

	/**
	 * Same interpolation as getInterpolatedPosx, applied to y.
	 */
	public double getInterpolatedPosy() {
		if (!isMoving())
			return posy;
		double y1 = moveStarty, y2 = moveStopy;
		double t = core.now(), t1 = moveStartTime, t2 = moveStopTime;
		double f = (t - t1) / (t2 - t1);
		if (f < 1)
			return y1 + f * (y2 - y1);
		else
			return y2;
	}

	/**
	 * Same interpolation as getInterpolatedPosx, applied to z.
	 */
	public double getInterpolatedPosz() {
		if (!isMoving())
			return posz;
		double z1 = moveStartz, z2 = moveStopz;
		double t = core.now(), t1 = moveStartTime, t2 = moveStopTime;
		double f = (t - t1) / (t2 - t1);
		if (f < 1)
			return z1 + f * (z2 - z1);
		else
			return z2;
	}

	/**
	 * Each polygon edge that straddles height y flips the result when its crossing point lies left
	 * of x; an odd count of flips means inside.
	 */
	public boolean contains(double x, double y) {
		getGlobalPolygon(xpointsd, ypointsd);
		// even-odd ray casting test
		boolean result = false;
		for (int i = 0, j = xpointsd.length - 1; i < xpointsd.length; j = i++) {
			// One endpoint is strictly below y and the other at or above it. A vertex lying
			// exactly at height y is therefore counted once, and horizontal edges never pass, so
			// the division below is never by zero.
			if ((ypointsd[i] < y && ypointsd[j] >= y) || (ypointsd[j] < y && ypointsd[i] >= y)) {
				if (xpointsd[i] + (y - ypointsd[i]) / (ypointsd[j] - ypointsd[i]) * (xpointsd[j] - xpointsd[i]) < x) {
					result = !result;
				}
			}
		}
		return result;
	}

	/**
	 * True only when the polygon's axis-aligned bounding box lies fully inside the given
	 * rectangle; touching edges count as inside.
	 */
	public boolean contained(double minx, double miny, double maxx, double maxy) {
		getGlobalPolygon(xpointsd, ypointsd);
		double _minx = xpointsd[0];
		double _miny = ypointsd[0];
		double _maxx = xpointsd[0];
		double _maxy = ypointsd[0];
		for (int i = 0; i < xpointsd.length; i++) {
			if (xpointsd[i] < _minx)
				_minx = xpointsd[i];
			if (xpointsd[i] > _maxx)
				_maxx = xpointsd[i];
			if (ypointsd[i] < _miny)
				_miny = ypointsd[i];
			if (ypointsd[i] > _maxy)
				_maxy = ypointsd[i];
		}
		return minx <= _minx && maxx >= _maxx && miny <= _miny && maxy >= _maxy;
	}

	/**
	 * Tests whether the bounding box overlaps the rectangle, using strict comparisons, so a box
	 * that only touches the rectangle's border is not visible.
	 */
	public boolean visible(double minx, double miny, double maxx, double maxy) {
		getGlobalPolygon(xpointsd, ypointsd);
		double _minx = xpointsd[0];
		double _miny = ypointsd[0];
		double _maxx = xpointsd[0];
		double _maxy = ypointsd[0];
		for (int i = 0; i < xpointsd.length; i++) {
			if (xpointsd[i] < _minx)
				_minx = xpointsd[i];
			if (xpointsd[i] > _maxx)
				_maxx = xpointsd[i];
			if (ypointsd[i] < _miny)
				_miny = ypointsd[i];
			if (ypointsd[i] > _maxy)
				_maxy = ypointsd[i];
		}
		return minx < _maxx && _minx < maxx && miny < _maxy && _miny < maxy;
	}

	/**
	 * Each bounds getter rebuilds the global polygon in the shared scratch arrays and scans all
	 * four corners.
	 */
	public double getGlobalMinx() {
		getGlobalPolygon(xpointsd, ypointsd);
		double result = xpointsd[0];
		for (int i = 0; i < xpointsd.length; i++)
			if (xpointsd[i] < result)
				result = xpointsd[i];
		return result;
	}

	public double getGlobalMaxx() {
		getGlobalPolygon(xpointsd, ypointsd);
		double result = xpointsd[0];
		for (int i = 0; i < xpointsd.length; i++)
			if (xpointsd[i] > result)
				result = xpointsd[i];
		return result;
	}

	public double getGlobalMiny() {
		getGlobalPolygon(xpointsd, ypointsd);
		double result = ypointsd[0];
		for (int i = 0; i < ypointsd.length; i++)
			if (ypointsd[i] < result)
				result = ypointsd[i];
		return result;
	}

	public double getGlobalMaxy() {
		getGlobalPolygon(xpointsd, ypointsd);
		double result = ypointsd[0];
		for (int i = 0; i < ypointsd.length; i++)
			if (ypointsd[i] > result)
				result = ypointsd[i];
		return result;
	}

	/**
	 * Middle of the bounding box, not the polygon's centroid, e.g. min 2 and max 6 give 4.
	 */
	public double getGlobalCenterx() {
		getGlobalPolygon(xpointsd, ypointsd);
		double _minx = xpointsd[0];
		double _maxx = xpointsd[0];
		for (int i = 0; i < xpointsd.length; i++) {
			if (xpointsd[i] < _minx)
				_minx = xpointsd[i];
			if (xpointsd[i] > _maxx)
				_maxx = xpointsd[i];
		}
		return _minx + (_maxx - _minx) * 0.5;
	}

	public double getGlobalCentery() {
		getGlobalPolygon(xpointsd, ypointsd);
		double _miny = ypointsd[0];
		double _maxy = ypointsd[0];
		for (int i = 0; i < ypointsd.length; i++) {
			if (ypointsd[i] < _miny)
				_miny = ypointsd[i];
			if (ypointsd[i] > _maxy)
				_maxy = ypointsd[i];
		}
		return _miny + (_maxy - _miny) * 0.5;
	}

	/**
	 * Writes the corners in the order (-sx,-sy), (sx,-sy), (sx,sy), (-sx,sy), e.g. size 0.5 gives
	 * ±0.25. Both arrays need at least four slots.
	 */
	public void getPolygon(double[] x, double[] y) {
		double sx = sizex / 2, sy = sizey / 2;
		x[0] = -sx;
		y[0] = -sy;
		x[1] = sx;
		y[1] = -sy;
		x[2] = sx;
		y[2] = sy;
		x[3] = -sx;
		y[3] = sy;
	}

	public void getLocalPolygon(double[] x, double[] y) {
		getPolygon(x, y);
		// The rotation pivots on the item's own interpolated position, so the rectangle turns in
		// place before it is placed on the entity.
		double ox = getInterpolatedPosx(), oy = getInterpolatedPosy(), or = getRotation();
		double x0 = ox + x[0], y0 = oy + y[0], x1 = ox + x[1], y1 = oy + y[1], x2 = ox + x[2], y2 = oy + y[2],
				x3 = ox + x[3], y3 = oy + y[3];
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
		y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
		y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
		y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
		y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}

	/**
	 * Applies the entity frame after the local one. With no entity, both the offset and the
	 * rotation angle are zero.
	 */
	public void getGlobalPolygon(double[] x, double[] y) {
		getLocalPolygon(x, y);
		double ox = 0, oy = 0, or = 0;
		if (entity != null) {
			ox = entity.getInterpolatedPosx();
			oy = entity.getInterpolatedPosy();
			or = entity.getRotation();
		}
		double x0 = ox + x[0], y0 = oy + y[0], x1 = ox + x[1], y1 = oy + y[1], x2 = ox + x[2], y2 = oy + y[2],
				x3 = ox + x[3], y3 = oy + y[3];
		x[0] = MathUtils.rotateX(x0, y0, ox, oy, or);
		y[0] = MathUtils.rotateY(x0, y0, ox, oy, or);
		x[1] = MathUtils.rotateX(x1, y1, ox, oy, or);
		y[1] = MathUtils.rotateY(x1, y1, ox, oy, or);
		x[2] = MathUtils.rotateX(x2, y2, ox, oy, or);
		y[2] = MathUtils.rotateY(x2, y2, ox, oy, or);
		x[3] = MathUtils.rotateX(x3, y3, ox, oy, or);
		y[3] = MathUtils.rotateY(x3, y3, ox, oy, or);
	}

	/**
	 * The global corners pass through the viewport's transforms into the caller's int arrays, in
	 * the same corner order as getPolygon.
	 */
	public void getViewportPolygon(Viewport viewport, int[] x, int[] y) {
		getGlobalPolygon(xpointsd, ypointsd);
		x[0] = viewport.transformXToViewport(xpointsd[0]);
		y[0] = viewport.transformYToViewport(ypointsd[0]);
		x[1] = viewport.transformXToViewport(xpointsd[1]);
		y[1] = viewport.transformYToViewport(ypointsd[1]);
		x[2] = viewport.transformXToViewport(xpointsd[2]);
		y[2] = viewport.transformYToViewport(ypointsd[2]);
		x[3] = viewport.transformXToViewport(xpointsd[3]);
		y[3] = viewport.transformYToViewport(ypointsd[3]);

	}

	/**
	 * Lines are joined with "<br>". A conveyor entity adds its controller's data for this id, plus
	 * the instructions of the reporting point named by the "reportingPoint" tag.
	 */
	public String getToolTip() {
		String tooltip = "id=" + getId() + "<br>index=" + getIndex() + "<br>class=" + getClass().getSimpleName()
				+ "<br>entity=" + getEntity() + "<br>moving=" + isMoving() + "<br>lastInputTime=" + getLastInputTime()
				+ " (" + lastInputEventOrder + ")" + "<br>lastOutputTime=" + getLastOutputTime();
		if (entity instanceof AbstractSdxpConveyor) {
			AbstractSdxpConveyor conveyor = (AbstractSdxpConveyor) entity;
			SdxpConveyorController controller = conveyor.getController();
			if (controller != null) {
				tooltip = tooltip + "<br>SDXP:luInfo="
						+ JsonUtils.toJsonString(controller.getLuInformation(id));
				tooltip = tooltip + "<br>SDXP:preInstrs="
						+ JsonUtils.toJsonString(controller.getPreInstructions(id));
			}
			AbstractSdxpConveyor rp = conveyor.getReportingPoint(getStringTag("reportingPoint"));
			if (rp != null) {
				tooltip = tooltip + "<br>SDXP:instr=" + JsonUtils.toJsonString(rp.getInstructions(this));
			}
		}
		return tooltip;
	}

	/**
	 * Override to draw the shape of an item.
	 * 
	 * @param g
	 * @param viewport
	 * @param randomColors
	 */
	public void onDraw(Graphics g, Viewport viewport, boolean randomColors) {
		// This must come first, since onDrawFrontLine and onDetailsDraw read the xpointsi/ypointsi
		// values it fills.
		getViewportPolygon(viewport, xpointsi, ypointsi);
		checkInitColors(randomColors);
		g.setColor(getBackGroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(getForeGroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		onDrawFrontLine(g, viewport);
		onDetailsDraw(g, viewport);
	}

	/**
	 * Only null colors are filled. A random fill color takes its alpha from core's item fill
	 * color. core must be set.
	 */
	public void checkInitColors(boolean randomColors) {
		if (foreGroundColor == null) {
			setForeGroundColor(core.getItemLineColor());
		}
		if (backGroundColor == null) {
			if (randomColors) {
				Color c = StatisticUtils.nextColor();
				setBackGroundColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), core.getItemFillColor().getAlpha()));
			} else {
				setBackGroundColor(core.getItemFillColor());
			}
		}
	}

	/*
	 * Draws a line that marks the front of the item.
	 */
	public void onDrawFrontLine(Graphics g, Viewport viewport) {
		// The line joins the points 80% of the way along edges 0→1 and 3→2, i.e. at x = 0.6·sx on
		// the +x side before rotation, marking that side as the front.
		double f = 0.8;
		int x1 = (int) (xpointsi[0] + f * (xpointsi[1] - xpointsi[0]));
		int y1 = (int) (ypointsi[0] + f * (ypointsi[1] - ypointsi[0]));
		int x2 = (int) (xpointsi[3] + f * (xpointsi[2] - xpointsi[3]));
		int y2 = (int) (ypointsi[3] + f * (ypointsi[2] - ypointsi[3]));
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Override to draw details of an item e.g. id, a label and no.
	 * 
	 * @param g
	 * @param viewport
	 */
	public void onDetailsDraw(Graphics g, Viewport viewport) {
		// Passes the shared viewport arrays, so this is valid only right after getViewportPolygon.
		onDetailsDraw(g, viewport, xpointsi, ypointsi, false);
	}

	/**
	 * Nothing is drawn unless core has item details switched on. A registered delegate then does
	 * all the drawing. Otherwise text appears only when forced or when the viewport allows
	 * details. The id goes at the rectangle's centre and the detail text 14 pixels lower, and the
	 * caller's font is put back afterwards.
	 */
	public void onDetailsDraw(Graphics g, Viewport viewport, int[] rectX, int[] rectY, boolean forceShowDetails) {
		// TODO: use rotated transform if present
		if (core != null && core.isShowItemDetails()) {
			if (detailsDrawDelegate != null) {
				detailsDrawDelegate.onItemDetailsDraw(g, viewport, this, rectX, rectY, forceShowDetails);
			} else if (forceShowDetails || viewport.showDetails(core)) {
				Font defaultFont = g.getFont();
				g.setFont(core.getItemFont());
				int x = MathUtils.center(rectX), y = MathUtils.center(rectY);
				drawCenteredString(g, id.trim(), x, y);
				if (detailText != null && !detailText.isEmpty()) {
					drawCenteredString(g, detailText, x, y + 14);
				}
				g.setFont(defaultFont);
			}
		}
	}

	public void drawCenteredString(Graphics g, String s, int x, int y) {
		FontMetrics metrics = g.getFontMetrics();
		x -= metrics.stringWidth(s) / 2;
		// Moves the baseline so the text box is centred vertically, e.g. height 16 and ascent 12
		// turn y into y+4.
		y = y - metrics.getHeight() / 2 + metrics.getAscent();
		g.drawString(s, x, y);
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public String getTrimmedId() {
		return id.trim();
	}

	@Override
	public Core getCore() {
		return core;
	}

	public void setCore(Core core) {
		this.core = core;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getPosx() {
		return posx;
	}

	public void setPosx(double posx) {
		this.posx = posx;
	}

	public double getPosy() {
		return posy;
	}

	public void setPosy(double posy) {
		this.posy = posy;
	}

	public double getPosz() {
		return posz;
	}

	public void setPosz(double posz) {
		this.posz = posz;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public double getSizex() {
		return sizex;
	}

	public void setSizex(double sizex) {
		this.sizex = sizex;
	}

	public double getSizey() {
		return sizey;
	}

	public void setSizey(double sizey) {
		this.sizey = sizey;
	}

	public double getSizez() {
		return sizez;
	}

	public void setSizez(double sizez) {
		this.sizez = sizez;
	}

	public boolean isMoving() {
		return moving;
	}

	/**
	 * Stopping a move also drops the move target.
	 */
	public void setMoving(boolean moving) {
		this.moving = moving;
		if (!moving) {
			moveOutput = null;
		}
	}

	public double getMoveStartx() {
		return moveStartx;
	}

	public void setMoveStartx(double moveStartx) {
		this.moveStartx = moveStartx;
	}

	public double getMoveStarty() {
		return moveStarty;
	}

	public void setMoveStarty(double moveStarty) {
		this.moveStarty = moveStarty;
	}

	public double getMoveStartz() {
		return moveStartz;
	}

	public void setMoveStartz(double moveStartz) {
		this.moveStartz = moveStartz;
	}

	public double getMoveStopx() {
		return moveStopx;
	}

	public void setMoveStopx(double moveStopx) {
		this.moveStopx = moveStopx;
	}

	public double getMoveStopy() {
		return moveStopy;
	}

	public void setMoveStopy(double moveStopy) {
		this.moveStopy = moveStopy;
	}

	public double getMoveStopz() {
		return moveStopz;
	}

	public void setMoveStopz(double moveStopz) {
		this.moveStopz = moveStopz;
	}

	public long getMoveStartTime() {
		return moveStartTime;
	}

	public void setMoveStartTime(long moveStartTime) {
		this.moveStartTime = moveStartTime;
	}

	public long getMoveStopTime() {
		return moveStopTime;
	}

	public void setMoveStopTime(long moveStopTime) {
		this.moveStopTime = moveStopTime;
	}

	public Entity getMoveOutput() {
		return moveOutput;
	}

	public void setMoveOutput(Entity moveOutput) {
		this.moveOutput = moveOutput;
	}

	public long getLastInputTime() {
		return lastInputTime;
	}

	/**
	 * When the time differs from core.now, the previously stored event order is kept.
	 */
	public void setLastInputTime(long lastInputTime) {
		this.lastInputTime = lastInputTime;
		if (core != null && lastInputTime == core.now()) {
			lastInputEventOrder = core.getLastEventOrder();
		}
	}

	public long getLastInputEventOrder() {
		return lastInputEventOrder;
	}

	public void setLastInputEventOrder(long lastInputEventOrder) {
		this.lastInputEventOrder = lastInputEventOrder;
	}

	public long getLastOutputTime() {
		return lastOutputTime;
	}

	public void setLastOutputTime(long lastOutputTime) {
		this.lastOutputTime = lastOutputTime;
	}

	public Color getForeGroundColor() {
		return foreGroundColor;
	}

	public void setForeGroundColor(Color foreGroundColor) {
		this.foreGroundColor = foreGroundColor;
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	@Override
	public Map<String, Object> getTags() {
		return tags;
	}

	/**
	 * The given map is kept as is, not copied.
	 */
	public void setTags(Map<String, Object> tags) {
		this.tags = tags;
	}

	public void setDetailText(String text) {
		this.detailText = text;
	}

	public String getDetailText() {
		return detailText;
	}

	// optional external handler for drawing item details
	protected static DetailsDrawDelegate detailsDrawDelegate;

	/**
	 * Package-private; removes the registered delegate so the built-in detail drawing applies
	 * again.
	 */
	static void reset() {
		detailsDrawDelegate = null;
	}

	/**
	 * Replaces any earlier delegate; passing null restores the built-in drawing.
	 */
	public static void registerDetailsDrawDelegate(DetailsDrawDelegate delegate) {
		Item.detailsDrawDelegate = delegate;
	}

	/**
	 * Restores both static sequences, e.g. cnt 10 makes the next item's index 11 and num 5 makes
	 * the next drawn number 6.
	 */
	static void initializeCounters(long cnt, long num) {
		counter = cnt;
		number = num;
	}

	public static long getCounter() {
		return counter;
	}

	public static long getNumber() {
		return number;
	}

	// temporary arrays for polygon drawing
	public static final double[] xpointsd = new double[4];
	/**
	 * Shared by every item and overwritten by each geometry or draw call.
	 */
	public static final double[] ypointsd = new double[4];
	public static final int[] xpointsi = new int[4];
	public static final int[] ypointsi = new int[4];

}
