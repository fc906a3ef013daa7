/*
 * Maps between simulation world coordinates and a pixel window through a translation and a scale,
 * and uses that mapping to pan, zoom, fit, paint and hit-test the model. Painting goes through
 * onDraw, which draws background, grid, links, ghosts, groups, entities, items and selection
 * markers back to front and then notifies every registered listener. While links are painted,
 * clickable jump markers are collected into newLinks. At the end of onDraw they replace links
 * under the listeners lock, and trackMouse reads that list to choose the marker under the cursor
 * and its tooltip. Selection helpers convert pixels to world positions and query entities, items
 * and groups, favouring entities later in the list because those are painted on top.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.AbstractMultiPlaceConveyor;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.functions.OcsLayoutVisualization;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Viewport {

	/**
	 * Zoom bounds. scale(ds), scale(mx, my, ds) and fit clamp into them, while setScale replaces
	 * an out-of-range value with defaultScale instead.
	 */
	private double minScale = 1;
	private double maxScale =  1000.0;
	/**
	 * Window size in pixels. Centring, fitting and the visible world rectangle all derive from it,
	 * so resize must be called when the component changes size.
	 */
	private double windowX;
	private double windowY;
	/**
	 * World point at the window's top-left corner; scale is pixels per world unit, because a world
	 * x maps to pixel (x - transX) * scale.
	 */
	private double transX;
	private double transY;
	private double scale;
	/**
	 * Scale and world focus restored by clear(); the first constructor sets them to 100 and (0,
	 * 0).
	 */
	private double defaultScale;
	private double defaultFocusX;
	private double defaultFocusY;
	/**
	 * Scale saved by toggleDetailsScale before it switches to the details scale. Zero or less
	 * means nothing is saved, so switching back uses defaultScale.
	 */
	protected double toggleScale;
	private int currentLayer;

	/**
	 * Selection fill colours with alpha 100. onDraw recomputes them from the core's colours
	 * whenever an entity or group selection list is passed.
	 */
	protected Color headSelectionFillColor;
	protected Color tailSelectionFillColor;
	
	/**
	 * World point that was at the window centre when the details scale was entered; toggling back
	 * refocuses on it.
	 */
	protected Point togglePoint = new Point();
	
	/**
	 * Jump markers from the last finished paint, read by trackMouse. newLinks collects the markers
	 * of the paint in progress and replaces links at the end of onDraw.
	 */
	protected List<JumpLink> links = new LinkedList<>();
	protected List<JumpLink> newLinks = new LinkedList<>();
	/**
	 * Last mouse event and the marker found under it. Markers being redrawn are compared with
	 * linkUnderMouse to decide which one gets a highlight outline, and getSelectablesAtPoint lists
	 * it first.
	 */
	protected MouseEvent mouse;
	protected JumpLink linkUnderMouse;		
	
	/**
	 * Shared by every viewport. Besides holding the listeners notified after each paint, it is the
	 * lock used for swapping and reading links.
	 */
	public static final Set<ViewportListener> listeners = new HashSet<>();
	
	/**
	 * Starts at scale 100 centred on the world origin via clear(), which needs windowX and windowY
	 * to be set already.
	 */
	public Viewport(double pWindowX, double pWindowY) {
		super();
		windowX = pWindowX;
		windowY = pWindowY;
		defaultScale = 100;
		defaultFocusX = 0;
		defaultFocusY = 0;
		clear();
	}

	/**
	 * Copies the view state; togglePoint gets its own Point, so toggling one viewport does not
	 * move the other's return point. Marker lists start empty.
	 */
	public Viewport(Viewport another) {
		super();
		windowX = another.windowX;
		windowY = another.windowY;
		transX = another.transX;
		transY = another.transY;
		scale = another.scale;
		defaultScale = another.defaultScale;
		defaultFocusX = another.defaultFocusX;
		defaultFocusY = another.defaultFocusY;
		togglePoint = new Point(another.togglePoint);
	}
	
	/**
	 * Hit-tests the markers from the last paint only when no modifier key or mouse button is held
	 * (getModifiersEx() == 0). Among markers whose shape contains the cursor, the one whose centre
	 * is nearest wins and supplies the tooltip for the last painted layer. A repaint is requested
	 * only when the hovered marker changes, including a change to none, so highlight outlines
	 * follow the mouse without a repaint on every move.
	 */
	public void trackMouse(MouseEvent e, PaintBox canvas) {
		mouse = e;
		JumpLink underMouse = null;
		// Cleared first, so the tooltip disappears when the cursor leaves a marker or a modifier
		// is held.
		canvas.setToolTipText(null);
		if (mouse != null && mouse.getModifiersEx() == 0) {
			Point point = mouse.getPoint();				
			// Same lock as the list swap at the end of onDraw, so this read and that swap do not
			// interleave.
			synchronized (listeners) {
				underMouse = links.stream()
					.filter(link -> link.getShape().contains(point))
					.sorted(Comparator.comparingDouble(link -> link.distanceFromCenter(point)))
					.findFirst()
					.orElse(null);
			}
			if (underMouse != null) {
				canvas.setToolTipText(underMouse.getTooltipText(currentLayer));				
			}
		}
		boolean repaint = !Objects.equals(underMouse, linkUnderMouse); 
		linkUnderMouse = underMouse;
		if (repaint) {
			canvas.repaint();
		}
	}
	
	/**
	 * Pixel to world. With scale 100 and transX 2, pixel 150 gives 150 / 100 + 2 = 3.5.
	 */
	public double transformXToReal(double x) {
		return x / scale + transX;
	}
	
	public double transformYToReal(double y) {
		return y / scale + transY;
	}
	
	/**
	 * World to pixel, truncated toward zero by the int cast. World 3.5 with transX 2 and scale 100
	 * gives pixel 150.
	 */
	public int transformXToViewport(double x) {
		return (int) ((x - transX) * scale);
	}

	public int transformYToViewport(double y) {
		return (int) ((y - transY) * scale);
	}
	
	/**
	 * Only stores the new size. The world point at the top-left stays fixed, so the view grows or
	 * shrinks on the right and bottom edges.
	 */
	public void resize(double pWindowX, double pWindowY) {
		windowX = pWindowX;
		windowY = pWindowY;
	}
	
	/**
	 * Pans by a pixel delta, converted to world units by dividing by scale. At scale 50, a
	 * 100-pixel move shifts transX by 2.
	 */
	public void translate(double dx, double dy) {
		transX += dx / scale;
		transY += dy / scale;
	}

	/**
	 * Zooms about the window centre: the world point there is captured before the scale changes
	 * and refocused afterwards. The new scale is rounded to a whole number. When rounding leaves
	 * it unchanged, it steps by one instead so small scales still move; for example, scale 4 with
	 * ds 1.1 rounds 4.4 back to 4 and becomes 5. The result is then clamped to [minScale,
	 * maxScale].
	 */
	public void scale(double ds) {
		double mx = transformXToReal(windowX * 0.5);
		double my = transformYToReal(windowY * 0.5);
		double newScale = Math.round(scale * ds);
		if (scale == newScale) {
			newScale += ds > 1.0 ? 1.0 : -1.0;
		}
		if (newScale <= minScale) {
			newScale = minScale;
		}
		if (newScale >= maxScale) {
			newScale = maxScale;
		}
		scale = newScale;
		focus(mx, my);
	}
	
	/**
	 * Zooms about world point (mx, my) so that it keeps its pixel position. Its pixel coordinates
	 * are taken before and after the scale change, and the difference is passed to translate.
	 * Rounding, the one-step nudge and clamping work as in scale(ds).
	 */
	public void scale(double mx, double my, double ds) {
		double beforex = transformXToViewport(mx);
		double beforey = transformYToViewport(my);
		double newScale = Math.round(scale * ds);
		if (scale == newScale) {
			newScale += ds > 1.0 ? 1.0 : -1.0;
		}
		if (newScale <= minScale) {
			newScale = minScale;
		}
		if (newScale >= maxScale) {
			newScale = maxScale;
		}
		scale = newScale;
		double afterx = transformXToViewport(mx);
		double aftery = transformYToViewport(my);
		// translate divides by the new scale, turning the pixel drift into the world offset that
		// cancels it, so (mx, my) lands back on its old pixel apart from int truncation.
		translate(afterx - beforex, aftery - beforey);
	}

	/**
	 * Zooms in by 10 % about the clicked pixel, or about the window centre when p is null; zoomOut
	 * uses 0.9 in the same way.
	 */
	public void zoomIn(Point p) {
		if (p != null) {
			double x = transformXToReal(p.getX());
			double y = transformYToReal(p.getY());
			scale(x, y, 1.1);
		} else {
			scale(1.1);
		}
	}

	public void zoomOut(Point p) {
		if (p != null) {
			double x = transformXToReal(p.getX());
			double y = transformYToReal(p.getY());
			scale(x, y, 0.9);
		} else {
			scale(0.9);
		}
	}
	
	public void toggleDetailsScale(double detailsScale) {
		toggleDetailsScale(detailsScale, null);
	}
	
	/**
	 * Flips between the details scale and the previous view. When the scale is already within 0.05
	 * of detailsScale, the saved scale (or defaultScale if none is saved) and the saved centre are
	 * restored, and p is ignored. Otherwise the current scale and centre are saved, the scale
	 * jumps to detailsScale, and the view centres on the world point under p, or on the current
	 * centre when p is null.
	 */
	public void toggleDetailsScale(double detailsScale, Point p) {
		// Taken before the scale changes, so the point refers to the view the user clicked in.
		double mx = transformXToReal(p == null ? (windowX * 0.5) : p.getX());	
		double my = transformYToReal(p == null ? (windowY * 0.5) : p.getY());
		if (Math.abs(scale - detailsScale) < 0.05) {
			if (toggleScale <= 0.0) {
				scale = defaultScale; 
			} else {
				scale = toggleScale;
			}
			mx = togglePoint.getX();
			my = togglePoint.getY();
		} else {
			toggleScale = scale;
			togglePoint.setLocation(transformXToReal(windowX * 0.5), transformYToReal(windowY * 0.5));
			scale = detailsScale;
		}
		focus(mx, my);
	}	
	
	/**
	 * Resets to the default scale and focus; fit also falls back to this when nothing is drawn on
	 * the layer.
	 */
	public void clear() {
		scale = defaultScale;
		focus(defaultFocusX, defaultFocusY);
	}
	
	/**
	 * Zooms and centres the view on the bounding box of what is drawn on a layer. An entity counts
	 * when ghost view is 1 or it is drawn on the layer, or when ghost view is 0 and its ghost is
	 * drawn there. Groups of counted entities extend the box only when the list passed is the
	 * core's own entity list, and only if they would be drawn in the current animation state.
	 */
	public void fit(List<Entity> entities, int layer) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		boolean layerHasEntitiesOrGroups = false;
		Core core = null;
		int ghostView = 0;
		Set<String> groups = new HashSet<>();
		for (Entity entity : entities) {
			if (core == null) {
				core = entity.getCore();
				// The same core also supplies the animation state and the details-scale cap used
				// below.
				ghostView = core.getGhostView(); // first entity determines ghost view 
			}
			boolean drawnOnLayer = false;
			if (ghostView == 1 || entity.isDrawOnLayer(layer)) {
				drawnOnLayer = true;
			} else if (ghostView == 0 && entity.isDrawGhostOnLayer(layer)) {
				drawnOnLayer = true;
			}
			if (drawnOnLayer) {
				layerHasEntitiesOrGroups = true;
				groups.addAll(entity.getGroups());
				if (entity.getGlobalMinx() < minX) {
					minX = entity.getGlobalMinx();
				}
				if (entity.getGlobalMiny() < minY) {
					minY = entity.getGlobalMiny();
				}
				if (entity.getGlobalMaxx() > maxX) {
					maxX = entity.getGlobalMaxx();
				}
				if (entity.getGlobalMaxy() > maxY) {
					maxY = entity.getGlobalMaxy();
				}
			}
		}
		// Identity comparison: a filtered or copied list skips the group pass even if it holds the
		// same entities.
		if (core != null && entities == core.getEntities()) {
			boolean animation = isAnimation(core);
			for (String name : groups) {
				EntityGroup group = core.getEntityGroup(name);
				if ((!animation || group.isDrawInAnimation()) && group.isDrawOnLayer(layer)) {
					if (group.getGlobalMinx() < minX) {
						minX = group.getGlobalMinx();
					}
					if (group.getGlobalMiny() < minY) {
						minY = group.getGlobalMiny();
					}
					if (group.getGlobalMaxx() > maxX) {
						maxX = group.getGlobalMaxx();
					}
					if (group.getGlobalMaxy() > maxY) {
						maxY = group.getGlobalMaxy();
					}
				}
			}
		}
		if (layerHasEntitiesOrGroups) {
			// The 0.5 padding keeps the divisor above zero for a single point-sized entity.
			// Example: an 800 x 600 window and a 20 x 10 box give min(800 / 20.5, 600 / 10.5) =
			// min(39.02, 57.14), floored to 39.
			double _scale = Math.min(windowX / (maxX - minX + 0.5), windowY / (maxY - minY + 0.5));
			double focx = minX + (maxX - minX) * 0.5;
			double focy = minY + (maxY - minY) * 0.5;
			scale = Math.floor(_scale);
			if (scale <= minScale) {
				scale = minScale;
			}
			if (scale >= maxScale) {
				scale = maxScale;
			}
			// Fitting never zooms past twice the details scale, so a small layout is not blown up
			// to fill the window.
			if (core != null && scale > core.getDetailsScale() * 2) {
				scale = core.getDetailsScale() * 2;
			}
			focus(focx, focy);
		} else {
			clear();
		}
	}
	
	/**
	 * Places world point (x, y) at the window centre. With an 800-pixel-wide window at scale 40,
	 * focus x 10 gives transX = 10 - 400 / 40 = 0.
	 */
	public void focus(double x, double y) {
		transX = x - (windowX * 0.5 / scale);
		transY = y - (windowY * 0.5 / scale);
	}	
	
	public double centerX() {
		return transformXToReal(windowX / 2.0);
	}
	
	public double centerY() {
		return transformYToReal(windowY / 2.0);
	}
	
	/**
	 * Rounds to the nearest multiple of snapSize: pos 7.3 with size 2 gives round(3.65) = 4, so
	 * the result is 8. A size of zero or less returns pos unchanged. The int cast limits the
	 * multiple to int range.
	 */
	public double snap(double pos, double snapSize) {
		if (snapSize > 0.0) {
			return ((int)Math.round(pos / snapSize) * snapSize);
		}
		return pos;
	}
	
	public boolean showDetails(Core core) {
		return (getScale() >= core.getDetailsScale());
	}

	/**
	 * Link views 2 to 5 always show link details; other views depend on the zoom reaching the
	 * core's link details scale.
	 */
	public boolean showLinkDetails(Core core) {
		if (core.getLinkView() >= 2 && core.getLinkView() <= 5) {
			return true;
		}
		return (getScale() >= core.getLinkDetailsScale());
	}

	public void onWireFrameDraw(Graphics g, Core core) {
		onWireFrameDraw(g, core, Color.BLACK, Color.BLUE, Color.WHITE, Color.BLUE);
	}
	
	/**
	 * Outline mode. Entity and item boxes inside the visible world rectangle are drawn with their
	 * diagonals. Every input link is drawn in one colour with infinite bounds and layer -1.
	 * Listeners then get layer -1 and no selections.
	 */
	public void onWireFrameDraw(Graphics g, Core core, Color backGround, Color entityColor, Color itemColor, Color linkColor) {
		double minx = transformXToReal(0);
		double miny = transformYToReal(0);
		double maxx = transformXToReal(windowX);
		double maxy = transformYToReal(windowY);
		List<Entity> entities = core.getEntities();
		onBackgroundDraw(g, backGround);
		for (Entity entity : entities) {
			if (entity.visible(minx, miny, maxx, maxy)) {
				if (entity.isWireFrameDrawAsItem()) {
					onWireFrameEntityDraw(g, entity, itemColor);
				} else {
					onWireFrameEntityDraw(g, entity, entityColor);
				}
			}
		}
		for (Entity entity : entities) {
			for (Item item : entity.getItems()) {
				if (item.visible(minx, miny, maxx, maxy)) {
					onWireFrameItemDraw(g, item, itemColor);
				}
			}
		}
		for (Entity entity : entities) {
			for (Entity input : entity.getInputs()) {
				onLinkDraw(g, core, -1, input, entity, 
						false, false, linkColor, 
						Double.NEGATIVE_INFINITY,
						Double.NEGATIVE_INFINITY, 
						Double.POSITIVE_INFINITY, 
						Double.POSITIVE_INFINITY);
			}
		}
		if (!listeners.isEmpty()) {
			for (ViewportListener l : listeners) {
				l.onDrawed(this, g, -1, core, null, null);
			}
		}
	}
	
	/**
	 * Outline of the four viewport corners written into the shared xpoints/ypoints buffers,
	 * crossed by both diagonals (corners 0-2 and 1-3).
	 */
	public void onWireFrameEntityDraw(Graphics g, Entity entity, Color color) {
		g.setColor(color);
		entity.getViewportPolygon(this, xpoints, ypoints);
		g.drawPolygon(xpoints, ypoints, xpoints.length);
		g.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);
		g.drawLine(xpoints[1], ypoints[1], xpoints[3], ypoints[3]);
	}

	public void onWireFrameItemDraw(Graphics g, Item item, Color color) {
		g.setColor(color);
		item.getViewportPolygon(this, xpoints, ypoints);
		g.drawPolygon(xpoints, ypoints, xpoints.length);
		g.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);
		g.drawLine(xpoints[1], ypoints[1], xpoints[3], ypoints[3]);
	}

	public void onWireFrameLinkDraw(Graphics g, Core core, int layer, Entity from, Entity to, Color color) {
		onLinkDraw(g, core, layer, from, to, 
				false, false, color, 
				Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY, 
				Double.POSITIVE_INFINITY, 
				Double.POSITIVE_INFINITY);
	}

	/**
	 * Overload without selected groups, so the first selected entity is always drawn as the head.
	 */
	public void onDraw(Graphics g, int layer, Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		onDraw(g, layer, core, selectedEntities, selectedItems, null);
	}
	
	/**
	 * The view counts as animating when simulation time has advanced, when no Animation instance
	 * exists, or when the current instance is active. While animating, groups not flagged for
	 * animation are neither drawn, fitted nor hit-tested.
	 */
	public boolean isAnimation(Core core) {
		return (core != null && core.now() > 0) || Animation.getCurrentInstance() == null || Animation.getCurrentInstance().isActive();
	}
	
	/**
	 * Paints one layer back to front: background, grid, links under entities (link view 0),
	 * ghosts, groups, entity bodies, items, group and entity selections, links on top (link views
	 * 1 to 5), selected items, then listeners. Wire-frame mode replaces all of this. In either
	 * case, the markers collected during the paint become the live set for trackMouse at the end.
	 */
	public void onDraw(Graphics g, int layer, Core core, List<Entity> selectedEntities, List<Item> selectedItems, List<EntityGroup> selectedGroups) {
		// Kept for the tooltips that trackMouse builds after this paint.
		this.currentLayer = layer;
		// Visible world rectangle, used to skip off-screen objects.
		double minx = transformXToReal(0);
		double miny = transformYToReal(0);
		double maxx = transformXToReal(windowX);
		double maxy = transformYToReal(windowY);
		List<Entity> entities = core.getEntities();
		int linkView = core.getLinkView();
		int ghostView = core.getGhostView();
		double gridX = core.getGridSizeX();
		double gridY = core.getGridSizeY();
		if (core.isWireFrame()) {
			onWireFrameDraw(g, core);
		} else {
			boolean animation = isAnimation(core);
			boolean randomColors = core.isRandomColors();
			onBackgroundDraw(g, core.backgroundColor);
			if (gridX > 0 && gridY > 0) {
				onGridDraw(g, core.gridColor, gridX, gridY);
			}
			boolean showLinkDetails = showLinkDetails(core);
			// Link view 0 draws output links before the entities, so entity bodies cover them.
			if (linkView == 0) {
				for (int i = 0; i < entities.size(); i ++) {
					Entity entity = entities.get(i);
					if (!entity.isHideLinks() && (showLinkDetails || entity.showLinks())) {
						onLinkDraw(g, core, layer, entity, false, false, false, minx, miny, maxx, maxy);
					}
				}
			}
			for (int i = 0; i < entities.size(); i ++) {
				Entity entity = entities.get(i);
				// Ghost view 1 ghosts every entity not on this layer; ghost view 0 ghosts only the
				// entities flagged for this layer.
				if (ghostView == 1 && !entity.isDrawOnLayer(layer)) {
					if (entity.visible(minx, miny, maxx, maxy)) {
						entity.onDrawGhost(g, this);
					}
				} else if (ghostView == 0 && entity.isDrawGhostOnLayer(layer)) {
					if (entity.visible(minx, miny, maxx, maxy)) {
						entity.onDrawGhost(g, this);
					}
				}
			}
			for (EntityGroup group : core.getEntityGroups().values()) {
				if ((!animation || group.isDrawInAnimation()) && group.isDrawOnLayer(layer) && group.visible(minx, miny, maxx, maxy, layer)) {
					group.onDraw(g, this);
				}
			}
			for (int i = 0; i < entities.size(); i ++) {
				Entity entity = entities.get(i);
				if (entity.isDrawOnLayer(layer)) {
					if (entity.visible(minx, miny, maxx, maxy)) {
						// A failing entity paint is caught so one entity cannot abort the frame.
						// It is logged only when the core marks the repaint as dirty.
						try {
							entity.onDraw(g, this);
						} catch (Exception e) {
							if (core.isRepaintDirty()) {
								core.logWarn(this, "repaint dirty: entity.onDraw() threw exception for " + entity.getId() + ": " + e);
							}
						}
					}
				}
			}
			// Items are requested for every on-layer entity regardless of the entity's own
			// visibility; the view bounds are passed along instead.
			for (int i = 0; i < entities.size(); i ++) {
				Entity entity = entities.get(i);
				if (entity.isDrawOnLayer(layer)) {
					try {
						entity.onItemsDraw(g, this, randomColors, minx, miny, maxx, maxy);
					} catch (Exception e) {
						if (core.isRepaintDirty()) {
							core.logWarn(this, "repaint dirty: entity.onDrawItems() threw exception for " + entity.getId() + ": " + e);
						}
					}
				}
			}
			// Alpha 100 of 255 lets the object underneath show through the selection fill.
			if (selectedGroups != null || selectedEntities != null) {
				headSelectionFillColor = transparent(core.headSelectionFillColor, 100);
				tailSelectionFillColor = transparent(core.tailSelectionFillColor, 100);
			}
			if (selectedGroups != null) {
				// Index 0 is the head selection. The others are drawn first and only when visible;
				// the head is drawn last, on top, without the visibility test.
				for (int i = 1; i < selectedGroups.size(); i ++) {
					EntityGroup group = selectedGroups.get(i); 
					if (group.visible(minx, miny, maxx, maxy, currentLayer)) {
						onSelectionDraw(g, core, group);
					}
				}
				if (!selectedGroups.isEmpty()) {
					EntityGroup group = selectedGroups.get(0);
					onSelectionDraw(g, core, group);
				}
			}
			if (selectedEntities != null) {
				for (int i = 1; i < selectedEntities.size(); i ++) {
					Entity entity = selectedEntities.get(i);
					if (entity.visible(minx, miny, maxx, maxy)) {
						onSelectionDraw(g, core, entity, false);
					}
				}
				if (!selectedEntities.isEmpty()) {
					Entity entity = selectedEntities.get(0);
					// The first entity is drawn as head only when no group is selected; otherwise
					// the head group keeps that role.
					onSelectionDraw(g, core, entity, (selectedGroups == null || selectedGroups.isEmpty()));
				}
			}
			// Link views 1 to 5 draw links on top of everything drawn so far, and view 6 draws
			// none. The flags choose inputs or outputs and port labels. View 5 also draws every
			// link that has at least one end on the layer.
			if (linkView != 0 && linkView != 6) {
				boolean showInputs = (linkView == 2 || linkView == 4 || linkView == 5);
				boolean showOutputs = (linkView == 3 || linkView == 4 || linkView == 5);
				boolean showLayer = (linkView == 5);
				for (int i = 0; i < entities.size(); i ++) {
					Entity entity = entities.get(i);
					if (!entity.isHideLinks() && (showLinkDetails || entity.showLinks())) {
						onLinkDraw(g, core, layer, entity, showInputs, showOutputs, showLayer, minx, miny, maxx, maxy);
					}
				}
			}
			if (selectedItems != null) {
				for (int i = 1; i < selectedItems.size(); i ++) {
					Item item = selectedItems.get(i);
					if (item.visible(minx, miny, maxx, maxy)) {
						onSelectionDraw(g, core, item, false);
					}
				}
				if (!selectedItems.isEmpty()) {
					Item item = selectedItems.get(0);
					// The head item is repainted over the other items when details are shown, then
					// marked as head.
					if (showDetails(core) && item.visible(minx, miny, maxx, maxy)) {
						item.onDraw(g, this, randomColors);
					}	
					onSelectionDraw(g, core, item, true);
				}
			}
			if (!listeners.isEmpty()) {
				for (ViewportListener l : listeners) {
					l.onDrawed(this, g, layer, core, selectedEntities, selectedItems);
				}
			}
		}
		// Swapped under the lock that trackMouse reads with. A fresh list then collects the next
		// paint's markers, so one frame's markers are never mixed with the previous frame's.
		synchronized (listeners) {
			links = newLinks;			
		}
		newLinks = new LinkedList<>();							
	}

	/**
	 * Keeps the colour's RGB and replaces its alpha (0-255).
	 */
	public Color transparent(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	public void onBackgroundDraw(Graphics g, Color color) {
		g.setColor(color);
		g.fillRect(0, 0, (int)windowX, (int)windowY); // clear background
	}

	/**
	 * Draws grid lines at multiples of the grid size. They start one step before the snapped
	 * left/top edge and stop one step past the snapped right/bottom edge, so the whole window is
	 * covered after rounding. Example: a view from world 3.4 to 11.2 with size 2 snaps to 4 and
	 * 12, giving lines at 2, 4, … 12.
	 */
	public void onGridDraw(Graphics g, Color color, double gridX, double gridY) {
		g.setColor(color);
		double startx = snap(transformXToReal(0), gridX);
		double starty = snap(transformYToReal(0), gridY);
		double stopx = snap(transformXToReal(windowX), gridX);
		double stopy = snap(transformYToReal(windowY), gridY);
		for (double x = startx - gridX; x < stopx + gridX; x += gridX) {
			int viewx = transformXToViewport(x);
			g.drawLine(viewx, 0, viewx, (int)windowY);
		}
		for (double y = starty - gridY; y < stopy + gridY; y += gridY) {
			int viewy = transformYToViewport(y);
			g.drawLine(0, viewy, (int)windowX, viewy);
		}
	}
	
	/**
	 * Chooses which links of one entity to draw: its inputs when showInputs is set, otherwise its
	 * outputs. A link is drawn when both ends are on the layer. It is also drawn when one end is
	 * on the layer and either showLayer is set or it is that end's only link in its direction. A
	 * further case is this end on the layer with the other end ghosting on it. Otherwise, if ghost
	 * links are enabled and both ends ghost on this layer, the link is drawn in the ghost colour.
	 */
	public void onLinkDraw(Graphics g, Core core, int layer, Entity entity, boolean showInputs, boolean showOutputs, boolean showLayer, double minx, double miny, double maxx, double maxy) {
		boolean entityOnLayer = entity.isDrawOnLayer(layer);
		if (showInputs) {
			for (Entity input : entity.getInputs()) {
				boolean inputOnLayer = input.isDrawOnLayer(layer);
				boolean drawLink = entityOnLayer && inputOnLayer;
				drawLink |= entityOnLayer && (showLayer || entity.getInputs().size() == 1);
				drawLink |= inputOnLayer && (showLayer || input.getOutputs().size() == 1);
				drawLink |= entityOnLayer && (input.getGhostLayers().contains(layer));
				if (drawLink) {
					onLinkDraw(g, core, layer, input, entity, showInputs, showOutputs, minx, miny, maxx, maxy);
				} else if (core.isShowGhostLinks()) {
					if (entity.getGhostLayers().contains(layer) && input.getGhostLayers().contains(layer)) {
						onLinkDraw(g, core, layer, input, entity, false, false, core.entityGhostColor, minx, miny, maxx, maxy);
					}
				}
			}
		} else {
			for (Entity output : entity.getOutputs()) {
				boolean outputOnLayer = output.isDrawOnLayer(layer);
				boolean drawLink = entityOnLayer && outputOnLayer;
				drawLink |= entityOnLayer && (showLayer || entity.getOutputs().size() == 1);
				drawLink |= outputOnLayer && (showLayer || output.getInputs().size() == 1);
				drawLink |= entityOnLayer && (output.getGhostLayers().contains(layer));
				if (drawLink) {
					onLinkDraw(g, core, layer, entity, output, showInputs, showOutputs, minx, miny, maxx, maxy);
				} else if (core.isShowGhostLinks()) {
					if (entity.getGhostLayers().contains(layer) && output.getGhostLayers().contains(layer)) {
						onLinkDraw(g, core, layer, entity, output, false, false, core.entityGhostColor, minx, miny, maxx, maxy);
					}
				}
			}
		}
	}

	/**
	 * Colour precedence: the sender's output colour beats the receiver's input colour, which beats
	 * the core's link colour.
	 */
	public void onLinkDraw(Graphics g, Core core, int layer, Entity from, Entity to, boolean showOutputs, boolean showInputs, double minx, double miny, double maxx, double maxy) {
		Color color = core.linkColor;
		Color inputColor = to.getInputLinkColor(from);
		Color outputColor = from.getOutputLinkColor(to);
		if (inputColor != null) {
			color = inputColor;
		}
		if (outputColor != null) {
			color = outputColor;
		}
		onLinkDraw(g, core, layer, from, to, showOutputs, showInputs, color, minx, miny, maxx, maxy);
	}
	
	/**
	 * Draws one link in screen space. A cheap box test on the raw positions comes first, and the
	 * line is drawn only when it is longer than 0.1 world units and more than one pixel. Teleport
	 * links draw only short stubs at each on-layer end, with large arrowheads registered as jump
	 * markers. Other links draw a full line with a small arrowhead at its midpoint. When zoomed
	 * past the link details scale, an end on another layer gets a clickable label.
	 */
	public void onLinkDraw(Graphics g, Core core, int layer, Entity from, Entity to, boolean showOutputs, boolean showInputs, Color color, double minx, double miny, double maxx, double maxy) {
		// Points 0 and 3 are the min and max corners of the box spanning both positions; points 1
		// and 2 are the midpoints of its top and left edges.
		xpointsd[0] = Math.min(from.getPosx(), to.getPosx());
		ypointsd[0] = Math.min(from.getPosy(), to.getPosy());
		xpointsd[3] = Math.max(from.getPosx(), to.getPosx());
		ypointsd[3] = Math.max(from.getPosy(), to.getPosy());
		xpointsd[1] = xpointsd[0] + (xpointsd[3] - xpointsd[0]) * 0.5; 
		ypointsd[1] = ypointsd[0];
		xpointsd[2] = xpointsd[0]; 
		ypointsd[2] = ypointsd[0] + (ypointsd[3] - ypointsd[0]) * 0.5;
		if (MathUtils.visible(xpointsd, ypointsd, minx, miny, maxx, maxy)) {
			// from/to are inside the area
			double px1 = from.getInterpolatedPosx();
			double py1 = from.getInterpolatedPosy();
			double px2 = to.getInterpolatedPosx();
			double py2 = to.getInterpolatedPosy();
			// For multi-place conveyors, the link leaves from the last place and enters at the
			// first place, each place offset rotated with the conveyor.
			if (from instanceof AbstractMultiPlaceConveyor) {
				AbstractMultiPlaceConveyor mpc = (AbstractMultiPlaceConveyor)from;
				double xoff = mpc.getPlaceOffsetx(mpc.getPlaces() - 1);
				double yoff = mpc.getPlaceOffsety(mpc.getPlaces() - 1);
				px1 = px1 + MathUtils.rotateX(xoff, yoff, 0.0, 0.0, mpc.getRotation());
				py1 = py1 + MathUtils.rotateY(xoff, yoff, 0.0, 0.0, mpc.getRotation());
			}
			if (to instanceof AbstractMultiPlaceConveyor) {
				AbstractMultiPlaceConveyor mpc = (AbstractMultiPlaceConveyor)to;
				double xoff = mpc.getPlaceOffsetx(0);
				double yoff = mpc.getPlaceOffsety(0);
				px2 = px2 + MathUtils.rotateX(xoff, yoff, 0.0, 0.0, mpc.getRotation());
				py2 = py2 + MathUtils.rotateY(xoff, yoff, 0.0, 0.0, mpc.getRotation());
			}
			double dist = Math.sqrt((px2 - px1)*(px2 - px1) + (py2 - py1)*(py2 - py1));
			if (dist > 0.1 && dist*getScale() > 1.0) { // if link length is enough
				MfsRichLink richLink = from.getOutputRichLink(to);
				int x1 = transformXToViewport(px1);
				int y1 = transformYToViewport(py1);
				int x2 = transformXToViewport(px2);
				int y2 = transformYToViewport(py2);
				g.setColor(color);
				boolean fromOnLayer = from.isDrawOnLayer(layer);
				boolean toOnLayer = to.isDrawOnLayer(layer);
				// 3 x 3 pixel dots mark the ends that lie on the drawn layer.
				if (fromOnLayer) {
					g.fillRect(x1-1, y1-1, 3, 3);
				}
				if (toOnLayer) {
					g.fillRect(x2-1, y2-1, 3, 3);
				}
				if (richLink != null && richLink.isTeleport()) {
					// Stub length in world units, at least 0.5. With dist 10 and distance 2, the
					// stub at the receiving end starts 20 % of the way back toward from.
					double teleportDistance = Math.max(0.5, richLink.getDistance());
					if (toOnLayer) {
						int x3 = transformXToViewport(px2 + (px1 - px2) * teleportDistance / dist); 
						int y3 = transformYToViewport(py2 + (py1 - py2) * teleportDistance / dist); 
						g.drawLine(x3, y3, x2, y2);
						drawTeleportLinkArrowhead(g, core, x1, y1, x2, y2, x3, y3, true, from);
						g.setColor(color);
					}
					if (fromOnLayer) {
						int x3 = transformXToViewport(px1 + (px2 - px1) * teleportDistance / dist); 
						int y3 = transformYToViewport(py1 + (py2 - py1) * teleportDistance / dist); 
						g.drawLine(x1, y1, x3, y3);
						drawTeleportLinkArrowhead(g, core, x1, y1, x2, y2, x3, y3, false, to);
						g.setColor(color);
					}
				} else {
					// Dashed stroke for data-tracking links, then back to the normal stroke so
					// later drawing is unaffected.
					if ( core.isShowDataTrackingLinks() && (g instanceof Graphics2D ) && to.isDashedLink(from)) {
						((Graphics2D)g).setStroke(DialogUtils.getDashedStroke2());
						g.drawLine(x1, y1, x2, y2);		
						((Graphics2D)g).setStroke(DialogUtils.getNormalStroke());
					} else {
						if (OcsLayoutVisualization.isColoredVisualization()) {
							OcsLayoutVisualization.overwriteLinkColor(g, from, to, core);
						}
						boolean highlighted = false;
						if (OcsLayoutVisualization.isHighlightConveyor()) {
							highlighted = OcsLayoutVisualization.overwriteLinkStroke(g, from, to, core);
						}
						g.drawLine(x1, y1, x2, y2);		
						if (highlighted) {
							((Graphics2D)g).setStroke(DialogUtils.getNormalStroke());
						}
					}
				}
				// Second segment across a receiving multi-place conveyor, from its first place to
				// its last.
				if (to instanceof AbstractMultiPlaceConveyor) {
					AbstractMultiPlaceConveyor mpc = (AbstractMultiPlaceConveyor)to;
					double xoff = mpc.getPlaceOffsetx(mpc.getPlaces() - 1);
					double yoff = mpc.getPlaceOffsety(mpc.getPlaces() - 1);
					double px3 = to.getInterpolatedPosx() + MathUtils.rotateX(xoff, yoff, 0.0, 0.0, mpc.getRotation());
					double py3 = to.getInterpolatedPosy() + MathUtils.rotateY(xoff, yoff, 0.0, 0.0, mpc.getRotation());
					int x3 = transformXToViewport(px3);
					int y3 = transformYToViewport(py3);
					g.drawLine(x2, y2, x3, y3); // multi place entity has several places the input link splits to
				}
				// At most one layer label per link, preferring the sending end. With ghost links
				// shown, a sending-end label also needs the receiving end on this layer.
				if (scale >= core.getLinkDetailsScale()) {
					if (from.getLayer() >= 0 && !fromOnLayer) {
						if (!core.isShowGhostLinks() || toOnLayer) {
							drawLinkingOtherLayer(g, core, x1, y1, true, from);
							g.setColor(color);
						}
					} else if (to.getLayer() >= 0 && !toOnLayer) {
						drawLinkingOtherLayer(g, core, x2, y2, false, to);
						g.setColor(color);
					}
				}
				if (showInputs || showOutputs) {
					onPortsDraw(g, core, x1, y1, x2, y2, to.getInputPort(from), from.getOutputPort(to), showOutputs, showInputs);
					g.setColor(color);
				}
				// Arrowhead at the midpoint pointing from the start toward the end, solid for rich
				// links.
				if (richLink == null || !richLink.isTeleport()) {
					double tx = x1 + (x2 - x1) / 2.0; 
					double ty = y1 + (y2 - y1) / 2.0; 
					drawLinkArrowhead(g, x1, y1, tx, ty, richLink != null);
				}
			}
		}
	}
	
	/**
	 * Draws a 12-pixel solid arrowhead at the stub end and records it as a teleport marker for the
	 * next mouse tracking. If it equals the hovered marker, the full link is shown dashed and the
	 * arrowhead is boxed.
	 */
	public void drawTeleportLinkArrowhead(Graphics g, Core core, int x1, int y1, int x2, int y2, int x3, int y3, boolean from, Entity entity) {
		g.setColor(core.jumpLinkColor);
		Polygon arrowhead = drawLinkArrowhead(g, x1, y1, x3, y3, true, 12);
		JumpLink link = JumpLink.teleport(arrowhead, from, entity);
		if (link.equals(linkUnderMouse)) {
			((Graphics2D)g).setStroke(DialogUtils.getDashedStroke());
			g.drawLine(x1, y1, x2, y2); // draw dashed line
			((Graphics2D)g).setStroke(DialogUtils.getNormalStroke());
			g.drawRect((int)link.getBounds().getX() - 2, (int)link.getBounds().getY() - 2, (int)link.getBounds().getWidth() + 4, (int)link.getBounds().getHeight() + 4);
		}
		newLinks.add(link);
	}

	/**
	 * Labels a link end with the name of the entity's layer and records the label box as a jump
	 * marker; the hovered label gets an outline.
	 */
	public void drawLinkingOtherLayer(Graphics g, Core core, int x, int y, boolean from, Entity entity) {
		String otherLayer = core.getLayerName(entity.getLayer());
		Rectangle box = drawCenteredStringInBox(g, core.jumpLinkColor, core.backgroundColor, x, y, otherLayer);
		JumpLink link = JumpLink.link(box, from, entity);
		if (link.equals(linkUnderMouse)) {
			g.setColor(core.jumpLinkColor);
			g.drawRect((int)box.getX() - 2, (int)box.getY() - 2, (int)box.getWidth() + 3, (int)box.getHeight() + 3);
		}
		newLinks.add(link);
	}

	public Polygon drawLinkArrowhead(Graphics g, double x1, double y1, double tx, double ty, boolean solid) {
		return drawLinkArrowhead(g, x1, y1, tx, ty, solid, 6);
	}
	
	/**
	 * Arrowhead with its tip at (tx, ty): the base lies size pixels back along the line and the
	 * wings size pixels to each side. Example: from (0, 0) to (10, 0) with size 6 gives wings at
	 * (4, 6) and (4, -6). A zero-length line draws nothing and returns null. The open form also
	 * returns null, so only solid arrowheads give a shape for hit-testing.
	 */
	public Polygon drawLinkArrowhead(Graphics g, double x1, double y1, double tx, double ty, boolean solid, double size) {
		double dx = tx - x1;
		double dy = ty - y1;
		double l = Math.sqrt(dx * dx + dy * dy);
		Polygon result = null;
		if (l != 0) {
			double c1 = size / l;
			double c2 = size / l;
			double ax1 = Math.round(tx - dx * c1 - dy * c2);
			double ay1 = Math.round(ty - dy * c1 + dx * c2);
			double ax2 = Math.round(tx - dx * c1 + dy * c2);
			double ay2 = Math.round(ty - dy * c1 - dx * c2);
			if (solid) {
				int[] xs = new int[] {(int)ax1, (int)tx, (int)ax2};
				int[] ys = new int[] {(int)ay1, (int)ty, (int)ay2};
				g.drawPolygon(xs, ys, 3);
				g.fillPolygon(xs, ys, 3);
				result = new Polygon(xs, ys, 3);
			} else {
				g.drawLine((int)tx, (int)ty, (int)ax1, (int)ay1);
				g.drawLine((int)tx, (int)ty, (int)ax2, (int)ay2);			
			}
		} 
		return result;
	}
	
	/**
	 * Port numbers sit in boxes a quarter and three quarters of the way along the line.
	 */
	public void onPortsDraw(Graphics g, Core core, int x1, int y1, int x2, int y2, int inputPort, int outputPort, boolean showInputs, boolean showOutputs) {
		double ix = x1 + (x2 - x1) * 0.75;
		double iy = y1 + (y2 - y1) * 0.75;
		double ox = x1 + (x2 - x1) * 0.25;
		double oy = y1 + (y2 - y1) * 0.25;
		if (showInputs) {
			drawCenteredStringInBox(g, core.linkColor, core.backgroundColor, (int)ix, (int)iy, Integer.toString(inputPort));
		}
		if (showOutputs) {
			drawCenteredStringInBox(g, core.linkColor, core.backgroundColor, (int)ox, (int)oy, Integer.toString(outputPort));
		}
	}
	
	/**
	 * Group selection always uses head colours. Filling is optional; the 8-pixel handle at each
	 * corner is always drawn.
	 */
	public void onSelectionDraw(Graphics g, Core core, EntityGroup group) {
		group.getViewportPolygon(this, xpoints, ypoints);
		if (core.isFillSelectedEntities()) {
			g.setColor(headSelectionFillColor);
			g.fillPolygon(xpoints, ypoints, xpoints.length);				
		}
		for (int i = 0; i < xpoints.length; i ++) {
			g.setColor(core.headSelectionFillColor);
			g.fillOval(xpoints[i] - 4, ypoints[i] - 4, 8, 8);
			g.setColor(core.headSelectionLineColor);
			g.drawOval(xpoints[i] - 4, ypoints[i] - 4, 8, 8);
		}
	}
	
	public void onSelectionDraw(Graphics g, Core core, Entity entity, boolean head) {
		entity.getViewportPolygon(this, xpoints, ypoints);
		if (core.isFillSelectedEntities()) {
			g.setColor(head ? headSelectionFillColor : tailSelectionFillColor);
			g.fillPolygon(xpoints, ypoints, xpoints.length);				
		}
		for (int i = 0; i < xpoints.length; i ++) {
			g.setColor(head ? core.headSelectionFillColor : core.tailSelectionFillColor);
			g.fillOval(xpoints[i] - 4, ypoints[i] - 4, 8, 8);
			g.setColor(head ? core.headSelectionLineColor : core.tailSelectionLineColor);
			g.drawOval(xpoints[i] - 4, ypoints[i] - 4, 8, 8);
		}
	}

	/**
	 * Items get corner handles only, with no fill.
	 */
	public void onSelectionDraw(Graphics g, Core core, Item item, boolean head) {
		item.getViewportPolygon(this, xpoints, ypoints);
		for (int i = 0; i < xpoints.length; i ++) {
			g.setColor(head ? core.headSelectionFillColor : core.tailSelectionFillColor);
			g.fillOval(xpoints[i] - 4, ypoints[i] - 4, 8, 8);
			g.setColor(head ? core.headSelectionLineColor : core.tailSelectionLineColor);
			g.drawOval(xpoints[i] - 4, ypoints[i] - 4, 8, 8);
		}
	}
	
	/**
	 * Lines are stacked upward 15 pixels apart, with the last entry 8 pixels above the bottom
	 * edge.
	 */
	public void onRenderInfoDraw(Graphics g, String[] infos, Color color) {
		g.setColor(color);
		if (infos != null) {
			int y = (int)(windowY - 8);
			for (int i = infos.length - 1; i >= 0; i --) {
				g.drawString(infos[i], 5, y);
				y -= 15;
			}
		}
	}

	/**
	 * Centres horizontally on x and vertically on half the font ascent.
	 */
	public void drawCenteredString(Graphics g, int x, int y, String str) {
		int xoffset = (int)(g.getFontMetrics().stringWidth(str) * 0.5);
		int yoffset = (int)(g.getFontMetrics().getAscent() * 0.5);
		g.drawString(str, x - xoffset, y + yoffset);
	}
	
	/**
	 * Fills a box 3 pixels wider than the text on each side with the first colour, writes the text
	 * in the second colour, and returns the box for hit-testing.
	 */
	public Rectangle drawCenteredStringInBox(Graphics g, Color bg, Color fg, int x, int y, String str) {
		int xoffset = (int)(g.getFontMetrics().stringWidth(str) * 0.5);
		int yoffset = (int)(g.getFontMetrics().getAscent() * 0.5);
		g.setColor(bg);
		g.fillRect(x - xoffset - 3, y - yoffset - 1, xoffset * 2 + 6, yoffset * 2 + 5);
		g.setColor(fg);
		g.drawString(str, x - xoffset, y + yoffset);
		return new Rectangle(x - xoffset - 3, y - yoffset - 1, xoffset * 2 + 6, yoffset * 2 + 5);
	}
	
	/**
	 * Collects everything under a pixel in this order: hovered marker, items, entities from last
	 * to first in the list, then groups with the nearest frame first. Items precede entities
	 * because they are inserted at index 0 after the entity scan.
	 */
	public List<Object> getSelectablesAtPoint(int x, int y, int layer, Collection<? extends EntityGroup> groups, List<Entity> entities, boolean withItems) {
		double posx = transformXToReal(x);
		double posy = transformYToReal(y);
		List<Object> result = new ArrayList<>(); 
		List<Item> items = new ArrayList<>();
		for (int i = entities.size() - 1; i >= 0; i --) {
			Entity entity = entities.get(i);
			if (entity.isDrawOnLayer(layer)) {
				if (withItems) {
					items.addAll(entity.getItemsAtPoint(posx, posy));
				}			
				if (entity.contains(posx, posy)) {
					result.add(entity);
				}
			}
		}
		result.addAll(0, items);
		if (linkUnderMouse != null) {
			result.add(0, linkUnderMouse);
		}
		if (groups != null) {
			// The animation state comes from the first entity's core; an empty list gives a null
			// core, which isAnimation accepts.
			result.addAll(getSortedGroupsAtPoint(posx, posy, layer, groups, isAnimation(entities.isEmpty() ? null : entities.get(0).getCore())));
		}
		return result;
	}	

	private List<EntityGroup> getSortedGroupsAtPoint(double posx, double posy, int layer, Collection<? extends EntityGroup> groups, boolean animation) {
		List<EntityGroup> groupsAtPoint = new ArrayList<>();
		for (EntityGroup group : groups) {
			if ((!animation || group.isDrawInAnimation()) && group.isDrawOnLayer(layer)) {
				if (group.contains(posx, posy)) {
					groupsAtPoint.add(group);
				}
			}
		}
		// Nearest frame first, so a group whose border is close to the point wins over one that
		// merely encloses it.
		groupsAtPoint.sort(Comparator.comparing(group -> group.distanceToFrame(posx, posy)));
		return groupsAtPoint;
	}

	public EntityGroup selectGroup(int x, int y, int layer, Collection<? extends EntityGroup> groups, boolean animation) {
		double posx = transformXToReal(x);
		double posy = transformYToReal(y);
		List<EntityGroup> groupsAtPoint = getSortedGroupsAtPoint(posx, posy, layer, groups, animation);
		return groupsAtPoint.isEmpty() ? null : groupsAtPoint.get(0); // closest group strategy
	}
	
	/**
	 * Scans from the end of the list, which is painted last and so lies on top. A body hit
	 * anywhere wins over a handle hit. Only if no body contains the point are the entities'
	 * corners tested within 6 pixels.
	 */
	public Entity selectEntity(int x, int y, int layer, List<Entity> entities, boolean ignoreLayers) {
		double posx = transformXToReal(x);
		double posy = transformYToReal(y);
		for (int i = entities.size() - 1; i >= 0; i --) {
			Entity entity = entities.get(i);
			if (entity.isDrawOnLayer(layer) || ignoreLayers) {
				if (entity.contains(posx, posy)) {
					return entity; // body first select strategy
				}
			}
		}
		for (int i = entities.size() - 1; i >= 0; i --) {
			Entity entity = entities.get(i);
			if (entity.isDrawOnLayer(layer) || ignoreLayers) {
				if (selectHandle(x, y, entity) != -1) {
					return entity; // handle then select strategy
				}
			}
		}
		return null;
	}

	public Item selectItem(int x, int y, int layer, List<Entity> entities, boolean ignoreLayers) {
		double posx = transformXToReal(x);
		double posy = transformYToReal(y);
		for (int i = entities.size() - 1; i >= 0; i --) {
			Entity entity = entities.get(i);
			if (entity.isDrawOnLayer(layer) || ignoreLayers) {
				Item item = entity.selectItem(posx, posy);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the index of the first corner within 6 pixels of (x, y), or -1. The distance is in
	 * pixels, so the reach does not change with zoom.
	 */
	public int selectHandle(int x, int y, Entity entity) {
		if (entity != null) {
			entity.getViewportPolygon(this, xpoints, ypoints);
			for (int i = 0; i < xpoints.length; i ++) {
				int deltax = xpoints[i] - x;
				int deltay = ypoints[i] - y;
				double distnace = Math.sqrt(deltax * deltax + deltay * deltay);
				if (distnace <= 6.0) {
					return i;
				}
				
			}
		}
		return -1;
	}
	
	/**
	 * Passes no group lists, so groups are skipped entirely.
	 */
	@Deprecated
	public void selectEntities(List<Entity> result, int x1, int y1, int x2, int y2, int layer, List<Entity> entities, boolean ignoreLayers, boolean keepCurrentSelection) {
		selectEntitiesAndGroups(result, null, x1, y1, x2, y2, layer, entities, null, ignoreLayers, keepCurrentSelection);
	}
	
	/**
	 * Rubber-band selection: the drag corners are ordered and converted to a world rectangle.
	 * Unless keepCurrentSelection is set, both lists are cleared first. A group drawn on the layer
	 * and fully inside the rectangle is added together with all its nested entities. Then fully
	 * enclosed entities are added; nothing is added twice. When selectedGroups is given, groups
	 * must be non-null.
	 */
	public void selectEntitiesAndGroups(List<Entity> selectedEntities, List<EntityGroup> selectedGroups, int x1, int y1, int x2, int y2, int layer, List<Entity> entities, Collection<? extends EntityGroup> groups, boolean ignoreLayers, boolean keepCurrentSelection) {
		double px1 = 0;
		double py1 = 0;
		double px2 = 0;
		double py2 = 0;
		if (x1 <= x2) {
			px1 = transformXToReal(x1);
			px2 = transformXToReal(x2);
		} else {
			px1 = transformXToReal(x2);
			px2 = transformXToReal(x1);
		}
		if (y1 <= y2) {
			py1 = transformYToReal(y1);
			py2 = transformYToReal(y2);
		} else {
			py1 = transformYToReal(y2);
			py2 = transformYToReal(y1);
		}
		if (!keepCurrentSelection) {
			selectedEntities.clear();
			if (selectedGroups != null) {
				selectedGroups.clear();
			}
		}
		if (selectedGroups != null) {
			for (EntityGroup group : groups) {
				if (group.isDrawOnLayer(layer) && group.contained(px1, py1, px2, py2)) {
					if (!selectedGroups.contains(group)) {
						selectedGroups.add(group);
						for (Entity entity : group.getEntitiesRecursively()) {
							if (!selectedEntities.contains(entity)) {
								selectedEntities.add(entity);
							}
						}
					}
				}
			}
		}
		for (Entity entity : entities) {
			if (entity.isDrawOnLayer(layer) || ignoreLayers) {
				if (entity.contained(px1, py1, px2, py2)) {
					if (!selectedEntities.contains(entity)) {
						selectedEntities.add(entity);
					}
				}
			}
		}
	}
	
	/**
	 * Reports whether the image is hardware-accelerated, followed by the Java2D pipeline flags; a
	 * flag that is not set is shown as false.
	 */
	public String[] getRenderPropreties(VolatileImage image) {
		boolean accelerated = image == null ? false : image.getCapabilities().isAccelerated();
		List<String> list = new ArrayList<>();
		list.add("mode: " + (accelerated ? "GPU" : "CPU"));
		list.add("direct3d: " + getRenderProperty("sun.java2d.d3d")); // true|false
		list.add("opengl: " + getRenderProperty("sun.java2d.opengl")); // true|false
		list.add("xrender: " + getRenderProperty("sun.java2d.xrender")); // true|false
		list.add("noddraw: " + getRenderProperty("sun.java2d.noddraw")); // true|false
		return list.toArray(new String[0]);
	}
	
	public String getRenderProperty(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		} else {
			return "false";
		}
	}

	public double getWindowX() {
		return windowX;
	}

	public void setWindowX(double windowX) {
		this.windowX = windowX;
	}

	public double getWindowY() {
		return windowY;
	}

	public void setWindowY(double windowY) {
		this.windowY = windowY;
	}

	public double getTransX() {
		return transX;
	}

	public void setTransX(double transX) {
		this.transX = transX;
	}

	public double getTransY() {
		return transY;
	}

	public void setTransY(double transY) {
		this.transY = transY;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		// A scale at or below minScale, or at or above maxScale, is replaced by defaultScale
		// rather than clamped.
		if (scale <= minScale) {
			scale = defaultScale;
		}
		if (scale >= maxScale) {
			scale = defaultScale;
		}
		this.scale = scale;
	}

	public double getDefaultScale() {
		return defaultScale;
	}

	public void setDefaultScale(double defaultScale) {
		this.defaultScale = defaultScale;
	}

	public double getMinScale() {
		return minScale;
	}

	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	public double getDefaultFocusX() {
		return defaultFocusX;
	}

	public void setDefaultFocusX(double defaultFocusX) {
		this.defaultFocusX = defaultFocusX;
	}

	public double getDefaultFocusY() {
		return defaultFocusY;
	}

	public void setDefaultFocusY(double defaultFocusY) {
		this.defaultFocusY = defaultFocusY;
	}

	/**
	 * Scratch corner buffers reused by every polygon query and link box test. Each call overwrites
	 * them, so their contents hold only until the next call, and every viewport shares them.
	 */
	public static final int[] xpoints = new int[4];
	public static final int[] ypoints = new int[4];
	public static final double[] xpointsd = new double[4];
	public static final double[] ypointsd = new double[4];
	
}
