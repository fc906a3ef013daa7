/*
 * Shows a side elevation of a lifter (an AbstractSRM2, or the lift of a
 * BinFlexiShuttleTransferRack) together with its input and output entities, drawn level by level
 * with the items they hold. show caches the lifter, its neighbours and a per-level draw height for
 * each of them. onCreate builds the viewport and an offscreen-buffered canvas, and onUpdate
 * repaints on each refresh, centring the view once on the first one. render draws the neighbours,
 * then the lifter's load handling devices, then the neighbours' items again on top; every shape
 * passes through createPolygon, which maps a world box into the shared point arrays. The toolbar,
 * the mouse wheel and dragging all change the viewport and then request a repaint.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.PaintBox;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.editor.ViewportContainer;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.AbstractSRM2;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.entities.BinNavetteTransferpoint;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class LifterViewDialog extends EntityRuntimeDialog implements ViewportContainer {
	private static final long serialVersionUID = 1L;

	/*
	 * Fields.
	 */
	private int oldx = Integer.MIN_VALUE;
	/**
	 * Together with oldx, the last mouse position on the canvas, used as the drag origin and for
	 * item hover tests; Integer.MIN_VALUE in both marks that the mouse has left the canvas.
	 */
	private int oldy = Integer.MIN_VALUE;

	/*
	 * Gui.
	 */
	private PaintBox canvas;
	protected Viewport viewport;
	private AbstractAction actionZoomIn;
	private AbstractAction actionZoomOut;
	private AbstractAction actionMoveLeft;
	private AbstractAction actionMoveRight;
	private AbstractAction actionMoveUp;
	private AbstractAction actionMoveDown;
	private AbstractAction actionCentralize;
	private BufferedImage offscreenImage;
	private Graphics offscreenGraphics;
	/**
	 * Non-null only while resize() has enlarged the dialog, holding the bounds to restore on the
	 * next toggle.
	 */
	protected Rectangle oldBounds = null;
	protected Rectangle newBounds = null;

	/*
	 * Rendering (entities).
	 */
	protected AbstractSRM2 lifterSrm;
	/**
	 * Inputs and outputs of the lifter, rebuilt on each show; being a set, an entity that is both
	 * input and output is drawn once.
	 */
	protected Set<Entity> adjacent;
	/**
	 * Height of one drawn level per entity id, filled by show; every render method looks its
	 * entity up here, so an entity missing from the map cannot be drawn.
	 */
	protected Map<String, Double> levelDrawSize;

	/**
	 * Only the header is built here; the canvas is added in onCreate, so the toolbar actions need
	 * onCreate to have run before they are used.
	 */
	public LifterViewDialog(JFrame parent) {
		super(parent);

		// Logo bar.
		JComponent logo = DialogUtils.createLogoBar();
		logo.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click on the logo toggles between full screen and the previous size.
				if (e.getClickCount() >= 2)
					resize();
			}
		});

		// Main panel.
		JPanel header = new JPanel();
		header.setLayout(new BorderLayout());
		header.add(logo, BorderLayout.NORTH);
		header.add(createToolBar(), BorderLayout.SOUTH);
		getContentPane().add(header, BorderLayout.NORTH);

		// Settings.
		setSize(640, 480);
	}

	/*
	 * Can resize to fullscreen and restore size.
	 */
	public void resize() {
		// oldBounds doubles as the toggle state: null means normal size, so the current bounds are
		// saved before growing to the usable screen area.
		if (oldBounds == null) {
			this.oldBounds = this.getBounds();
			this.newBounds = DialogUtils.getEffectiveScreenBounds(this);
			this.setBounds(newBounds);
		} else {
			this.setBounds(oldBounds);
			this.oldBounds = null;
			this.newBounds = null;
		}
	}
	
	/**
	 * Each action changes the viewport and then repaints the canvas: zoom steps multiply the scale
	 * by 1.1 or 0.9, and pans shift it by 25 along one axis.
	 */
	public JComponent createToolBar() {
		// Create actions.
		actionZoomIn = new DialogUtils.BasicAction("ZoomIn", "Zoom In", "plus.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				viewport.scale(1.1);
				canvas.repaint();
			}
		};
		actionZoomOut = new DialogUtils.BasicAction("ZoomOut", "Zoom Out", "minus.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				viewport.scale(0.9);
				canvas.repaint();
			}
		};
		actionMoveLeft = new DialogUtils.BasicAction("Left", "Left", "left.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				viewport.translate(-25.0, 0.0);
				canvas.repaint();
			}
		};
		actionMoveRight = new DialogUtils.BasicAction("Right", "Right", "right.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				viewport.translate(25.0, 0.0);
				canvas.repaint();
			}
		};
		actionMoveUp = new DialogUtils.BasicAction("Up", "Up", "up.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				viewport.translate(0.0, -25.0);
				canvas.repaint();
			}
		};
		actionMoveDown = new DialogUtils.BasicAction("Down", "Down", "down.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				viewport.translate(0.0, 25.0);
				canvas.repaint();
			}
		};
		actionCentralize = new DialogUtils.BasicAction("Centralize", "Centralize", "center.gif") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				centralize();
			}
		};

		// Create tool bar.
		JToolBar toolBar = new JToolBar("ToolBar");
		toolBar.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		toolBar.setOrientation(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		toolBar.add(DialogUtils.createToolBarButton(actionZoomIn));
		toolBar.add(DialogUtils.createToolBarButton(actionZoomOut));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveLeft));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveRight));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveUp));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveDown));
		toolBar.add(DialogUtils.createToolBarButton(actionCentralize));
		toolBar.addSeparator();
		toolBar.addSeparator();
		toolBar.setRollover(true);

		// Return.
		return toolBar;
	}

	/**
	 * Builds the viewport and the canvas with its mouse handling.
	 */
	public void onCreate() {
		super.onCreate();

		// Viewport.
		viewport = new Viewport(0.0, 0.0);
		// The viewport starts at the origin; its window size comes later from the canvas resize
		// listener.
		viewport.clear();

		// Canvas.
		canvas = new PaintBox() {
			private static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				// Drawing goes to the offscreen image first and is then copied in one step; before
				// the first resize there is no offscreen graphics to render into.
				if (offscreenGraphics != null)
					render(offscreenGraphics);
				g.drawImage(offscreenImage, 0, 0, null);
			}
		};
		canvas.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				// A zero-sized canvas gets no image; the old graphics context is disposed before
				// it is replaced.
				if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0)
					return;
				if (offscreenGraphics != null)
					offscreenGraphics.dispose();
				offscreenImage = (BufferedImage) createImage(canvas.getWidth(), canvas.getHeight());
				offscreenGraphics = offscreenImage.getGraphics();
				// Keeps the viewport window in step with the canvas, since centralize divides that
				// window size by the world extent.
				viewport.resize(canvas.getWidth(), canvas.getHeight());
				canvas.repaint();
			}
		});
		canvas.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation zooms out and any other zooms in, both about the pointer
				// position.
				if (e.getWheelRotation() > 0)
					viewport.zoomOut(e.getPoint());
				else
					viewport.zoomIn(e.getPoint());
				canvas.repaint();
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mouseEntered(MouseEvent evt) {
				// Seeds the drag origin so the first drag step is measured from where the mouse
				// entered, not from the sentinel.
				oldx = evt.getX();
				oldy = evt.getY();
			}

			public void mouseExited(MouseEvent evt) {
				// Resets to the sentinel so no item box counts as hovered while the mouse is away.
				oldx = oldy = Integer.MIN_VALUE;
			}
		});
		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				oldx = evt.getX();
				oldy = evt.getY();
			}

			public void mouseDragged(MouseEvent evt) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				int newx = evt.getX();
				int newy = evt.getY();
				// The viewport moves opposite to the mouse delta, e.g. dragging from x 100 to x
				// 110 translates by -10, so the picture follows the pointer.
				viewport.translate(oldx - newx, oldy - newy);
				oldx = newx;
				oldy = newy;
				canvas.repaint();
			}
		});
		getContentPane().add(canvas, BorderLayout.CENTER);
	}

	/**
	 * Set by show and cleared by the first onUpdate, so centralize runs once per show.
	 */
	private boolean centerOnStartup;

	/*
	 * The lifter view is automatically focused upon the lifter and adjacent
	 * levels.
	 */
	public void show(Animation animation, Entity entity) {
		// Cache rendering information.
		if (entity instanceof AbstractSRM2) {
			// A transfer rack is shown through its lift; for any other entity type lifterSrm keeps
			// its previous value.
			lifterSrm = (AbstractSRM2) entity;
		} else if (entity instanceof BinFlexiShuttleTransferRack) {
			lifterSrm = ((BinFlexiShuttleTransferRack) entity).getLift();
		}
		adjacent = new HashSet<Entity>();
		adjacent.addAll(lifterSrm.getInputs());
		adjacent.addAll(lifterSrm.getOutputs());
		levelDrawSize = new HashMap<String, Double>();
		levelDrawSize.put(lifterSrm.getId(), lifterSrm.getSizez());
		for (Entity e : adjacent) {
			// A range of 1 means the entity's whole height is one drawn level.
			int levelRange = 1;
			if (e instanceof AbstractRack2) {
				AbstractRack2 rack = (AbstractRack2) e;
				AbstractRack2Coordinates coordinate = rack.getSpaces()
						.get(lifterSrm.getSpace());
				if (coordinate != null) {
					// Example: a rack with sizez 12.0 whose coordinates for the lifter's space run
					// from firsty 3 to lasty 6 has 4 levels, so each level is drawn 3.0 high.
					levelRange = coordinate.getLasty() - coordinate.getFirsty() + 1;
				}
				levelDrawSize.put(e.getId(), e.getSizez() / levelRange);
			} else if (e instanceof BinNavetteTransferpoint) {
				BinNavetteTransferpoint tp = (BinNavetteTransferpoint) e;
				levelRange = tp.getLasty() - tp.getFirsty() + 1;
				levelDrawSize.put(e.getId(), e.getSizez() / levelRange);
			} else {
				// The lifter itself keeps its full sizez as the height of each LHD box.
				levelDrawSize.put(e.getId(), e.getSizez());
			}
		}

		// Standard revealing method.
		super.show(animation, entity);

		// Focus on entity.
		viewport.focus(entity.getPosx() - 2, entity.getPosy() - 3);

		// User interface.
		centerOnStartup = true;

		// Auto-refresh.
		setAutoRefresh(entity.getCore().getRepaintDelay());
	}

	/**
	 * When auto-refresh, or on user refresh.
	 */
	public void onUpdate() {
		// Center on startup.
		if (centerOnStartup) {
			// Deferred to the first update because centralize scales by the viewport window, which
			// the canvas resize listener sets.
			centralize();
			centerOnStartup = false;
		}

		// Refresh.
		canvas.repaint();
	}

	/*
	 * User interface.
	 */
	public void centralize() {
		// Determine boundaries.
		double minLevel = Integer.MAX_VALUE, maxLevel = Integer.MIN_VALUE;
		double minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		// Bounds cover the lifter and all neighbours: a level range from posz to posz plus sizez,
		// and a horizontal range along the chosen axis.
		Set<Entity> all = new HashSet<Entity>(adjacent);
		all.add(lifterSrm);
		// The horizontal axis comes from the orientation of the first transfer rack found among
		// these entities.
		BinFlexiShuttleTransferRack transferRack = (BinFlexiShuttleTransferRack) all.stream()
				.filter(e -> e instanceof BinFlexiShuttleTransferRack).findFirst().get();
		boolean viewOnX = "x".equalsIgnoreCase(transferRack.getOrientation());
		for (Entity e : all) {
			minLevel = Math.min(minLevel, e.getPosz());
			maxLevel = Math.max(maxLevel, e.getPosz() + e.getSizez());
			if (viewOnX) {
				minX = Math.min(minX, e.getInterpolatedPosx() - e.getSizex() / 2);
				maxX = Math.max(maxX, e.getInterpolatedPosx() + e.getSizex() / 2);
			} else {
				minX = Math.min(minX, e.getInterpolatedPosy() - e.getSizey() / 2);
				maxX = Math.max(maxX, e.getInterpolatedPosy() + e.getSizey() / 2);
			}
		}
		// Heights are negated to match createPolygon, and minY is widened by the lifter's sizey as
		// a margin.
		double maxY = -maxLevel;
		double minY = -minLevel + lifterSrm.getSizey();

		// Center and scaling.
		double focx = minX + (maxX - minX) * 0.5;
		double focy = minY + (maxY - minY) * 0.5;
		// Example: a horizontal span of 10.0, levels 0 to 6, lifter sizey 1.0 and a 640 by 400
		// window give floor(min(64, 400 / 7 = 57.1)) = 57.
		double newScale = Math.floor(Math.min(viewport.getWindowX() / (maxX - minX), viewport.getWindowY() / (-maxY + minY)));
		viewport.setScale(newScale);
		viewport.focus(focx, focy);
		canvas.repaint();
	}

	/**
	 * Runs on the offscreen graphics from paintComponent; the order of drawing sets which shapes
	 * end up on top.
	 */
	public synchronized void render(Graphics g) {
		// Background.
		viewport.onBackgroundDraw(g, Color.WHITE);

		// Draw adjacent entities.
		boolean viewOnX = lifterSrm.getOrientation().toLowerCase().equals("y");

		// viewOnX is true when the lifter orientation is "y"; x is then the horizontal axis,
		// otherwise y is.
		for (Entity e : adjacent) {
			if (e instanceof AbstractRack2) {
				renderRack(g, (AbstractRack2) e, viewOnX);
			} else if (e instanceof BinNavetteTransferpoint) {
				BinNavetteTransferpoint tp = (BinNavetteTransferpoint) e;
				// One box per level. Level firsty sits at posz and each later level one level
				// height higher.
				for (int y = tp.getFirsty(); y <= tp.getLasty(); y++)
					renderEntity(g, e, y - tp.getFirsty(), viewOnX);
			} else {
				renderEntity(g, e, 0, viewOnX);
			}
		}

		// Draw lifter.
		renderLift(g, lifterSrm, viewOnX);

		// Repaint items for clarity.
		for (Entity e : adjacent) {
			// Items are drawn again after the lifter so its boxes do not hide them; rack and
			// transferpoint items are placed relative to the first level drawn for them.
			if (e instanceof AbstractRack2) {
				AbstractRack2Coordinates coords = ((AbstractRack2) e).getSpaces()
						.get(lifterSrm.getSpace());
				if (coords != null)
					renderEntityItems(g, e, 0, coords.getFirsty(), viewOnX);
			} else if (e instanceof BinNavetteTransferpoint) {
				renderEntityItems(g, e, 0, ((BinNavetteTransferpoint) e).getFirsty(), viewOnX);
			} else {
				renderEntityItems(g, e, 0, 0, viewOnX);
			}
		}

	}

	/**
	 * Draws one box of the entity's level height, lifted by levelOffset levels, and when the
	 * viewport shows details labels it with the id and the box height.
	 */
	private void renderEntity(Graphics g, Entity e, int levelOffset, boolean viewOnX) {
		// Entity.
		double x = e.getInterpolatedPosx();
		double y = e.getInterpolatedPosy();
		double sizez = levelDrawSize.get(e.getId());
		// Example: posz 4.0, level height 1.5, offset 2 gives z 7.0.
		double z = e.getPosz() + levelOffset * sizez;
		if (viewOnX)
			createPolygon(xpointsi, ypointsi, x, z, e.getSizex(), sizez);
		else
			createPolygon(xpointsi, ypointsi, y, z, e.getSizey(), sizez);
		g.setColor(e.getBackgroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(e.getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		// When showing details also text.
		if (viewport.showDetails(this.getAnimation().getCore())) {
			g.drawString(e.getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			g.drawString(String.format("%.1fm", z), xpointsi[0] + 4, ypointsi[0] + 28);
		}
	}

	/**
	 * Places each item at the entity's height plus its level tag minus firsty, in level heights;
	 * an exception from any item ends drawing for the rest of that entity's items.
	 */
	private void renderEntityItems(Graphics g, Entity e, int levelOffset, int firsty, boolean viewOnX) {
		double sizez = levelDrawSize.get(e.getId());
		double z = e.getPosz() - levelOffset * sizez;
		try {
			for (Item item : e.getItems()) {
				if (e instanceof AbstractRack2) {
					// Rack height offset.
					int itemLevel = item.getIntegerTag("y");
					// Example: posz 0.0, level height 3.0, firsty 3 and an item tagged y 5 give
					// itemZ 6.0.
					double itemZ = z + ((itemLevel - firsty) * sizez);
					renderItem(g, item, itemZ, viewOnX);
				} else if (e instanceof BinNavetteTransferpoint) {
					// Transferpoint height offset.
					int itemLevel = item.getIntegerTag("y");
					double itemZ = z + ((itemLevel - firsty) * sizez);
					renderItem(g, item, itemZ, viewOnX);
				} else {
					renderItem(g, item, z, viewOnX);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws one box per level of the rack within the lifter's space, taking each level's height
	 * from the rack itself; a rack without coordinates for that space draws nothing.
	 */
	private void renderRack(Graphics g, AbstractRack2 rack, boolean viewOnX) {
		// Entity.
		double x = rack.getInterpolatedPosx();
		double y = rack.getInterpolatedPosy();
		AbstractRack2Coordinates coordinate = rack.getSpaces().get(this.lifterSrm.getSpace());
		if (coordinate != null) {
			rack.fetchViewportPolygon(this.viewport);
			// Levels that a transfer rack lists as transfer conveyors are skipped, leaving gaps in
			// the stack.
			for (int level = coordinate.getFirsty(); level <= coordinate.getLasty(); level++) {
				// Don't draw transfer conveyors.
				if (rack instanceof BinFlexiShuttleTransferRack)
					if (((BinFlexiShuttleTransferRack) rack).getTransferConveyors().contains(level))
						continue;

				// Calculate rack location position z.
				double z = rack.getRackLocationPosz(this.lifterSrm.getSpace(), coordinate.getAisle(),
						coordinate.getFirstx(), level, coordinate.getSide(), coordinate.getFirstDepth());

				// Draw.
				if (viewOnX)
					createPolygon(xpointsi, ypointsi, x, z, rack.getSizex(), levelDrawSize.get(rack.getId()));
				else
					createPolygon(xpointsi, ypointsi, y, z, rack.getSizey(), levelDrawSize.get(rack.getId()));
				g.setColor(rack.getBackgroundColor());
				g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
				g.setColor(rack.getForegroundColor());
				g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

				// When showing details also text.
				if (viewport.showDetails(getAnimation().getCore())) {
					g.drawString("y=" + level, xpointsi[0] + 4, ypointsi[0] + 14);
					g.drawString(String.format("%.1fm", z), xpointsi[0] + 4, ypointsi[0] + 28);
				}
			}
		}
	}

	/**
	 * Stacks one box per LHD above the lifter's interpolated height, so the stack moves with the
	 * lifter during animation.
	 */
	private void renderLift(Graphics g, AbstractSRM2 srm, boolean viewOnX) {
		// Entity.
		double x = srm.getInterpolatedPosx();
		double y = srm.getInterpolatedPosy();
		double level = srm.getInterpolatedPosz();
		double sizez = levelDrawSize.get(srm.getId());
		for (int lhdNr = 1; lhdNr <= srm.getPlacesy(); lhdNr++) {
			// Example: interpolated posz 2.0, LHD height 1.5, LHD 3 gives z 5.0.
			double z = level + (sizez * (lhdNr - 1));
			if (viewOnX)
				createPolygon(xpointsi, ypointsi, x, z, srm.getSizex(), sizez);
			else
				createPolygon(xpointsi, ypointsi, y, z, srm.getSizey(), sizez);
			g.setColor(srm.getBackgroundColorLHD(lhdNr));
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
			g.setColor(srm.getForegroundColor());
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

			// When showing details also text.
			if (viewport.showDetails(getAnimation().getCore())) {
				g.drawString("LHD=" + lhdNr, xpointsi[0] + 4, ypointsi[0] + 14);
				g.drawString(String.format("%.1fm", z), xpointsi[0] + 4, ypointsi[0] + 28);
			}

			// Items on Lifter with correct LHD (level).
			try {
				for (Item item : srm.getItems()) {
					// Items are matched to an LHD by their forkY tag; an item without a matching
					// tag is not drawn on the lifter.
					int lhd = item.getIntegerTag("forkY");
					if (lhd == lhdNr)
						renderItem(g, item, z, viewOnX);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Items whose entity is null are not drawn; otherwise the position is the entity position plus
	 * the item's own offset.
	 */
	private void renderItem(Graphics g, Item item, double z, boolean viewOnX) {
		Core core = getAnimation().getCore();
		if (item.getEntity() == null)
			return;
		double x = item.getEntity().getInterpolatedPosx() + item.getInterpolatedPosx();
		double y = item.getEntity().getInterpolatedPosy() + item.getInterpolatedPosy();
		// The item footprint uses the size on the other axis, sizey when the view runs along x and
		// sizex otherwise.
		if (viewOnX)
			createPolygon(xpointsi, ypointsi, x, z, item.getSizey(), item.getSizez());
		else
			createPolygon(xpointsi, ypointsi, y, z, item.getSizex(), item.getSizez());
		// Colours are initialised before use, following the core's random colour setting.
		item.checkInitColors(core.isRandomColors());
		g.setColor(item.getBackGroundColor());
		g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		g.setColor(item.getForeGroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Hover uses the box's bounding range in screen pixels against the last mouse position.
		boolean mouseIn = oldx >= MathUtils.min(xpointsi) && oldx <= MathUtils.max(xpointsi) && oldy >= MathUtils.min(ypointsi)
				&& oldy <= MathUtils.max(ypointsi);
		item.onDetailsDraw(g, viewport, xpointsi, ypointsi, mouseIn);
	}

	/**
	 * Scratch arrays rewritten by every createPolygon call and shared by all instances, so each
	 * shape must be drawn before the next one is built.
	 */
	protected final static int[] xpointsi = new int[4];
	protected final static int[] ypointsi = new int[4];

	/**
	 * Builds a rectangle centred on (xPos, -yPos) with corners in the order left-top, right-top,
	 * right-bottom, left-bottom; e.g. xPos 10, yPos 4, sizes 2 and 1.5 span world x 9 to 11 and y
	 * -4.75 to -3.25 before the viewport transform.
	 */
	private void createPolygon(int[] x, int[] y, double xPos, double yPos, double sizex, double sizey) {
		double sx = sizex / 2;
		double sy = sizey / 2;
		x[0] = viewport.transformXToViewport(xPos - sx);
		y[0] = viewport.transformYToViewport(-yPos - sy);
		x[1] = viewport.transformXToViewport(xPos + sx);
		y[1] = viewport.transformYToViewport(-yPos - sy);
		x[2] = viewport.transformXToViewport(xPos + sx);
		y[2] = viewport.transformYToViewport(-yPos + sy);
		x[3] = viewport.transformXToViewport(xPos - sx);
		y[3] = viewport.transformYToViewport(-yPos + sy);
	}

	/**
	 * Exposes the viewport through the ViewportContainer interface; it is null until onCreate has
	 * run.
	 */
	public Viewport getViewport() {
		return this.viewport;
	}

}
