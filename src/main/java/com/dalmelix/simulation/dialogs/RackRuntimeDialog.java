/*
 * Shows a live view of one rack entity: a header with a logo bar and a toolbar for zooming,
 * panning, centring and flow-rack operations, and a canvas below it that draws into an offscreen
 * image. Double-clicking the logo bar switches the dialog between its own bounds and the effective
 * screen bounds. The viewport and canvas exist only after onCreate, so show, render and every
 * toolbar action depend on it having run. render draws one slice per y level of the rack's shown
 * space and shifts each slice by deltaX/deltaY so the levels sit side by side, then draws the
 * items with the same shifts. Dragging the mouse pans, the wheel zooms about the pointer, and
 * onUpdate only repaints.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.FlowRackDialog;
import com.dalmelix.simulation.editor.PaintBox;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.editor.ViewportContainer;
import com.dalmelix.simulation.entities.AbstractRack2;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.utils.DialogUtils;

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
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class RackRuntimeDialog extends EntityRuntimeDialog implements ViewportContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * Last pointer position seen by mouseMoved or mouseDragged; each drag step pans by the
	 * difference from it, so a drag starts from the last point the mouse moved to.
	 */
	private int oldx;
	private int oldy;
	private PaintBox canvas;
	protected Viewport viewport;
	private AbstractAction actionZoomIn;
	private AbstractAction actionZoomOut;
	private AbstractAction actionMoveLeft;
	private AbstractAction actionMoveRight;
	private AbstractAction actionMoveUp;
	private AbstractAction actionMoveDown;
	private AbstractAction actionCentralize;
	private AbstractAction actionFlowRackDialog;
	/**
	 * Offscreen buffer and its Graphics, replaced together on each canvas resize; both stay null
	 * until the canvas is first resized to a positive size.
	 */
	private BufferedImage offscreenImage;
	private Graphics offscreenGraphics;
	
	/**
	 * A non-null oldBounds means resize has enlarged the dialog and holds the bounds to restore;
	 * newBounds is the screen area that was applied.
	 */
	protected Rectangle oldBounds = null;
	protected Rectangle newBounds = null;
	
	public RackRuntimeDialog(JFrame parent) {
		super(parent);

		JComponent logo = DialogUtils.createLogoBar();
		
		logo.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
	            if (e.getClickCount() >= 2) {
	            	resize();
	            }
	        }
		});
		
		JPanel header = new JPanel();
		header.setLayout(new BorderLayout());
		header.add(logo, BorderLayout.NORTH);
		header.add(createToolBar(), BorderLayout.SOUTH);
		getContentPane().add(header, BorderLayout.NORTH);
		setSize(640, 480);
	}

	/**
	 * Toggles on each call: the first call saves the current bounds and fills the effective screen
	 * bounds, the next restores the saved bounds and clears both fields.
	 */
	public void resize() {
		if (oldBounds == null) {
			oldBounds = getBounds();
			newBounds = DialogUtils.getEffectiveScreenBounds(this);
			setBounds(newBounds);
		} else {
			setBounds(oldBounds);
			oldBounds = null;
			newBounds = null;
		}
	}
	
	/**
	 * Each pan action moves the viewport by 25 along one axis, and each zoom action scales it by
	 * 1.1 or 0.9; all of them repaint afterwards. The actions are kept in fields so that show can
	 * disable the flow-rack action.
	 */
	public JComponent createToolBar() {
		actionZoomIn = new DialogUtils.BasicAction("ZoomIn", "Zoom In", "plus.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.scale(1.1);
				canvas.repaint();
			}
		};
		actionZoomOut = new DialogUtils.BasicAction("ZoomOut", "Zoom Out", "minus.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.scale(0.9);
				canvas.repaint();
			}
		};
		actionMoveLeft = new DialogUtils.BasicAction("Left", "Left", "left.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(-25, 0);
				canvas.repaint();
			}
		};
		actionMoveRight = new DialogUtils.BasicAction("Right", "Right", "right.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(25, 0);
				canvas.repaint();
			}
		};
		actionMoveUp = new DialogUtils.BasicAction("Up", "Up", "up.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(0, -25);
				canvas.repaint();
			}
		};
		actionMoveDown = new DialogUtils.BasicAction("Down", "Down", "down.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				viewport.translate(0, 25);
				canvas.repaint();
			}
		};
		actionCentralize = new DialogUtils.BasicAction("Centralize", "Centralize", "center.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Fits the viewport to this entity alone on its layer, then shifts by half the
				// span of the stacked levels so the view centres on all drawn levels, not only the
				// first. For example, levels 1 to 5 with sizey 2 at scale 1 in x orientation give
				// pageOffsetY = -(4 * 2.5) * 0.5 = -5.
				List<Entity> list = new ArrayList<Entity>();
				list.add(entity);
				viewport.fit(list, entity.getLayer());
				viewport.translate(pageOffsetX(), pageOffsetY());
				canvas.repaint();
			}
		};
		actionFlowRackDialog = new DialogUtils.BasicAction("FlowRackDialog", "Opens a dialog with flow rack operations", "items.gif") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				flowRackDialog();
			}
		};
		
		JToolBar toolBar = new JToolBar("ToolBar");
		toolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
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
		toolBar.add(DialogUtils.createToolBarButton(actionFlowRackDialog));
		toolBar.addSeparator();
		toolBar.setRollover(true);
		return toolBar;
	}

	/**
	 * Opens the flow-rack dialog only when the entity is an AbstractRack2 with at least one
	 * flow-rack location; in every other case it does nothing.
	 */
	public void flowRackDialog() {
		if (entity instanceof AbstractRack2) {
			AbstractRack2 rack = (AbstractRack2) entity;
			if (!rack.getFlowRackLocations().isEmpty()) {
				new FlowRackDialog(this, rack);
			}
		}
	}
	
	public void onCreate() {
		super.onCreate();
		
		// Starts at zero size; the real pixel size is set in componentResized once the canvas is
		// laid out.
		viewport = new Viewport(0, 0);
		viewport.clear();

		canvas = new PaintBox() {
			private static final long serialVersionUID = 1L;

			// Each paint renders the whole scene into the offscreen buffer and then copies the
			// buffer to the screen at the origin.
			public void paintComponent(Graphics g) {
				if (offscreenGraphics != null)
					render(offscreenGraphics);
				g.drawImage(offscreenImage, 0, 0, null);
			}
		};
		canvas.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// A canvas with no area cannot back an image, so resize events for it are ignored
				// and the previous buffer is kept.
				if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0)
					return;
				// The old Graphics is disposed before it is replaced by the one for the new image.
				if (offscreenGraphics != null)
					offscreenGraphics.dispose();
				offscreenImage = (BufferedImage) createImage(canvas.getWidth(), canvas.getHeight());
				offscreenGraphics = offscreenImage.getGraphics();
				// Keeps the viewport the same pixel size as the canvas, so viewport transforms
				// match what is drawn.
				viewport.resize(canvas.getWidth(), canvas.getHeight());
				canvas.repaint();
			}
		});
		canvas.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation zooms out about the pointer; zero or a negative rotation
				// zooms in.
				if (e.getWheelRotation() > 0) {
					viewport.zoomOut(e.getPoint());
				} else {
					viewport.zoomIn(e.getPoint());
				}
				canvas.repaint();
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Puts back the default cursor after a drag has set the move cursor.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				oldx = e.getX();
				oldy = e.getY();
			}

			public void mouseDragged(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				int newx = e.getX();
				int newy = e.getY();
				// Translates by old minus new position: a pointer moving from x 100 to 110 gives
				// translate(-10, 0), the same sign the Left button uses.
				viewport.translate(oldx - newx, oldy - newy);
				oldx = newx;
				oldy = newy;
				canvas.repaint();
			}
		});

		getContentPane().add(canvas, BorderLayout.CENTER);
	}

	/**
	 * Disables the flow-rack action when the rack has no flow-rack locations, focuses the viewport
	 * near the entity and sets the auto-refresh period from the core's repaint delay.
	 */
	public void show(Animation pAnimation, Entity _entity) {
		super.show(pAnimation, _entity);
		
		if (_entity instanceof AbstractRack2) {
			AbstractRack2 rack = (AbstractRack2) _entity;
			if ((rack.getFlowRackLocations() == null) || (rack.getFlowRackLocations().isEmpty())) {
				actionFlowRackDialog.setEnabled(false); // disable action
			}
		}
		
		// The focus point is offset from the entity position by -2 in x and -3 in y.
		viewport.focus(_entity.getPosx()-2, _entity.getPosy()-3);
		
		setAutoRefresh(_entity.getCore().getRepaintDelay());
	}
	
	/**
	 * Repainting alone is enough here, because paintComponent calls render on every paint.
	 */
	public void onUpdate() {
		canvas.repaint();
	}
	
	/**
	 * Casts the entity to AbstractRack2 and looks up the coordinates of its shown space; when that
	 * space is not in getSpaces, only the white background is drawn.
	 */
	public void render(Graphics g) {
		viewport.onBackgroundDraw(g, Color.WHITE);

		AbstractRack2 rack = (AbstractRack2) entity;
		AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
		boolean randomColors = rack.getCore().isRandomColors();
		boolean orientationx = rack.getOrientation().equals("x");
		
		if (coordinate != null) {
			rack.fetchViewportPolygon(viewport);

			int starty = coordinate.getFirsty();
			int stopy = coordinate.getLasty();
			// For each level from first to last inclusive, the Graphics origin is shifted by that
			// level's offset, the places, bounds and label are drawn, and the shift is undone so
			// the next level starts from the unshifted origin.
			for (int y = starty; y <= stopy; y++) {
				int dx = deltaX(rack, y, starty, orientationx);
				int dy = deltaY(rack, y, starty, orientationx);
				g.translate(dx, dy);
				rack.onPlacesDraw(coordinate, y, g, viewport);
				rack.drawRackBounds(g, viewport, false);
				drawYLabel(g, rack, y, orientationx);
				g.translate(-dx, -dy);
			}

			// Each item's y is first mapped into the shown space's numbering and then shifted like
			// its level. Any exception ends item drawing for this frame, so the remaining items
			// and the total count are not drawn.
			try {
				for (Item item : rack.getItems()) {
					int y = computeCorrectedY(rack, item.getStringTag("space"), item.getIntegerTag("y"), coordinate.getFirsty());
					int dx = deltaX(rack, y, starty, orientationx);
					int dy = deltaY(rack, y, starty, orientationx);				
					g.translate(dx, dy);
					item.onDraw(g, viewport, randomColors);
					g.translate(-dx, -dy);
				}
				g.drawString("Total Items: " + Integer.toString(rack.getItems().size()), 10, 20);
			} catch (Exception e) {
			}
		}		
	}
	
	/**
	 * Maps an item's y from its own space into the shown space by keeping its distance from that
	 * space's first level. For example, with shown first level 1, item space first level 10 and y
	 * 12, the result is 1 + (12 - 10) = 3. Items in the shown space, or in a space missing from
	 * getSpaces, keep their y.
	 */
	public int computeCorrectedY(AbstractRack2 rack, String space, int y, int firsty) {
		if (!rack.getShowSpace().equals(space)) {
			AbstractRack2Coordinates coordinate = rack.getSpaces().get(space);
			if (coordinate != null) {
				return firsty+(y-coordinate.getFirsty());
			}
		}
		return y;
	}
	
	/**
	 * Converts a point of the rack from model coordinates to viewport pixels; the level's shift is
	 * already applied to g by the caller. In x orientation the label goes 10 px right of the rack
	 * centre; otherwise it goes at the rack's left edge, 20 px below centre height.
	 */
	public void drawYLabel(Graphics g, AbstractRack2 rack, int y, boolean orientationx) {
		if (orientationx) {
			double rx = rack.getPosx() + rack.getSizex()/2.0;
			double ry = rack.getPosy() + rack.getSizey()/2.0;
			int vx = viewport.transformXToViewport(rx);
			int vy = viewport.transformYToViewport(ry);
			g.drawString("Y=" + Integer.toString(y), vx+10, vy);
		} else {
			double rx = rack.getPosx() - rack.getSizex()/2.0;
			double ry = rack.getPosy() + rack.getSizey()/2.0;
			int vx = viewport.transformXToViewport(rx);
			int vy = viewport.transformYToViewport(ry);
			g.drawString("Y=" + Integer.toString(y), vx, vy+20);			
		}
	}
	
	/**
	 * Zero in x orientation; otherwise each level steps right by sizex + 0.5 model units, scaled
	 * to pixels and truncated. For example, sizex 2, scale 10 and a level two above the first give
	 * 2 * 2.5 * 10 = 50 px.
	 */
	public int deltaX(AbstractRack2 rack, int y, int firsty, boolean orientationx) {
		if (orientationx) return 0;
		return (int)((double)(y-firsty) * (rack.getSizex()+0.5) * viewport.getScale());
	}

	/**
	 * In x orientation each level steps upward (negative screen y) by sizey + 0.5 units; for
	 * example, sizey 4, scale 2 and one level above the first give (int)(1 * -4.5 * 2) = -9 px.
	 */
	public int deltaY(AbstractRack2 rack, int y, int firsty, boolean orientationx) {
		if (orientationx) {
			return (int)((double)(y-firsty) * (-rack.getSizey()-0.5) * viewport.getScale());						
		}
		return 0;
	}
	
	/**
	 * Half of the x span from the first to the last level in pixels, used by the centre action; it
	 * is 0 unless the orientation is "y" and the shown space exists.
	 */
	public double pageOffsetX() {
		AbstractRack2 rack = (AbstractRack2) entity;
		if (rack.getOrientation().equals("y")) {
			AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
			if (coordinate != null) {
				int starty = coordinate.getFirsty();
				int stopy = coordinate.getLasty();
				int delta = stopy-starty;
				double offset = delta * (rack.getSizex()+0.5);
				return offset * viewport.getScale() * 0.5;
			}			
		}
		return 0;
	}

	/**
	 * Half of the y span from the first to the last level, negated because levels stack upward; it
	 * is 0 unless the orientation is "x" and the shown space exists.
	 */
	public double pageOffsetY() {
		AbstractRack2 rack = (AbstractRack2) entity;
		if (rack.getOrientation().equals("x")) {
			AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
			if (coordinate != null) {
				int starty = coordinate.getFirsty();
				int stopy = coordinate.getLasty();
				int delta = stopy-starty;
				double offset = delta * (rack.getSizey()+0.5);
				return -offset * viewport.getScale() * 0.5;
			}			
		}
		return 0;
	}
	
	public Viewport getViewport() {
		return viewport;
	}
}
