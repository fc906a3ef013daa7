/*
 * Shows a non-modal side view of the core's entities on one layer, drawn through this window's own
 * Viewport onto a canvas with a navigation toolbar and a layer and point-of-view combo box. The
 * constructor builds the canvas, then the toolbar, adds the window to the shared views list and
 * starts a Swing timer that repaints the canvas at the core's repaint delay. Each paint renders
 * into an offscreen image while holding the core's mutex and then copies that image to the screen.
 * Toolbar buttons, the mouse wheel and dragging all change the viewport and then clear the
 * selected point of view. close() stops the timer and takes the window out of the views list.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.DrawUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

public class SideWindow extends JDialog implements ViewpointWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * Built in the constructor as a new Viewport from the caller's one, so pan and zoom calls here
	 * go to this instance rather than the passed one.
	 */
	private final Viewport viewport;
	private PaintBox canvas;	
	private int layer;
	protected String pointOfView;
	/**
	 * Last pointer position seen by mouseMoved or mouseDragged; it is both the drag origin and the
	 * point pressMouse picks at.
	 */
	private int oldx;
	private int oldy;
	/**
	 * List shared with the caller; the constructor adds this window to it and close() removes it.
	 */
	private final List<SideWindow> views;	
	private final Timer timer;
	private LayerAndPointOfViewComboBox comboLayer;

	private AbstractAction actionZoomIn;
	private AbstractAction actionZoomOut;
	private AbstractAction actionZoomDetail;
	private AbstractAction actionMoveLeft;
	private AbstractAction actionMoveRight;
	private AbstractAction actionMoveUp;
	private AbstractAction actionMoveDown;
	private AbstractAction actionCentralize;	

	/**
	 * Created on the first resize, so before then paints render nothing, because render skips a
	 * null Graphics.
	 */
	private BufferedImage offscreenImage;
	private Graphics offscreenGraphics;
	
	public Core core;

	public SideWindow(JFrame parent, final List<SideWindow> views, Core core, Viewport viewport, int layer) {
		super(parent, "Side View", false	);

		this.core = core;

		this.views = views;
		// Keeping a separate Viewport object lets this window pan and zoom without calling the
		// caller's instance.
		this.viewport = new Viewport(viewport);
		this.layer = layer;
		
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(480, 480);
		this.setLocationRelativeTo(parent);
		this.setLayout(new BorderLayout());
		this.getContentPane().add(createCanvas(), BorderLayout.CENTER);
		this.getContentPane().add(createToolBar(), BorderLayout.NORTH);
		
		// Registration happens before the timer starts; close() undoes it, and windowClosing calls
		// close() so the list does not keep a closed window.
		views.add(this);
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}			
		});
		
		// The Swing timer fires on the event thread, so the canvas keeps redrawing moving entities
		// even when the user does nothing.
		this.timer = new javax.swing.Timer(
				core.getRepaintDelay(), 
				new ActionListener() {				
					@Override
					public void actionPerformed(ActionEvent event) {
						canvas.repaint();
					}
				}
		);
		
		timer.start();
		
		this.updateLayers();
		this.setVisible(true);
	}

	/**
	 * Stopping the timer ends the periodic repaints; if it kept running, it would keep repainting
	 * a window that has already been disposed.
	 */
	public void close() {
		if (this.timer != null)
			this.timer.stop();
		this.views.remove(this);		
	}

	public JComponent createToolBar() {
		// The combo box gets this window as its ViewpointWindow and reads the layer and point of
		// view back through the getters below.
		comboLayer = new LayerAndPointOfViewComboBox(this);
		
		actionZoomIn = new DialogUtils.BasicAction("ZoomIn", "Zoom In", "plus.gif") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// One zoom in followed by one zoom out leaves a scale factor of 1.1 × 0.9 = 0.99,
				// not 1.
				viewport.scale(1.1);
				// Any manual change to the view means it no longer matches a selected point of
				// view, so the selection is cleared.
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		actionZoomOut = new DialogUtils.BasicAction("ZoomOut", "Zoom Out", "minus.gif") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				viewport.scale(0.9);
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		actionZoomDetail = new DialogUtils.BasicAction("ZoomDetail", "Zoom Detail", "icn_DetailsShowAll.png") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				viewport.toggleDetailsScale(core.getDetailsScale());
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};
		
		actionMoveLeft = new DialogUtils.BasicAction("Left", "Left", "left.gif") {						
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Steps by 25 in the same coordinates that mouse dragging passes to translate, so
				// the Left button works like dragging the pointer 25 pixels to the right.
				viewport.translate(-25.0, 0.0);
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		actionMoveRight = new DialogUtils.BasicAction("Right", "Right", "right.gif") {						
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				viewport.translate(25.0, 0.0);
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		actionMoveUp = new DialogUtils.BasicAction("Up", "Up", "up.gif") {						
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				viewport.translate(0.0, -25.0);
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		actionMoveDown = new DialogUtils.BasicAction("Down", "Down", "down.gif") {						
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				viewport.translate(0.0, 25.0);
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		actionCentralize = new DialogUtils.BasicAction("Centralize", "Centralize", "center.gif") {						
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Resets the viewport through clear(); the pan and zoom made before are not kept.
				viewport.clear();
				clearSelectedPointOfView();
				canvas.repaint();
			}
		};

		JToolBar toolBar = new JToolBar("ToolBar"); // NOI18N
		toolBar.setBorder(new javax.swing.border.EtchedBorder(EtchedBorder.LOWERED));
		toolBar.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);
		
		toolBar.add(DialogUtils.createToolBarButton(actionZoomIn));
		toolBar.add(DialogUtils.createToolBarButton(actionZoomOut));
		toolBar.add(DialogUtils.createToolBarButton(actionZoomDetail));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveLeft));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveRight));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveUp));
		toolBar.add(DialogUtils.createToolBarButton(actionMoveDown));
		toolBar.add(DialogUtils.createToolBarButton(actionCentralize));
		toolBar.addSeparator();
		toolBar.add(comboLayer);
		toolBar.setRollover(true);

		return toolBar;
	}

	public JComponent createCanvas() {
		canvas = new PaintBox() {			
			private static final long serialVersionUID = 1L;
			@Override
			public void paintComponent(Graphics g) {
				// Rendering holds the core's mutex so the entity state being drawn is read under
				// the same lock as the core; the drawImage copy to the screen happens outside the
				// lock.
				synchronized (core.getMutex()) {
					render(offscreenGraphics);	
				}
				g.drawImage(offscreenImage, 0, 0, null);				
			}
		};

		canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {								
				// A canvas of zero or negative size cannot back an image, so the old image and
				// Graphics are kept until a real size arrives.
				if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0)
					return;
				// The previous offscreen Graphics is disposed before it is replaced, so each
				// resize leaves only one open Graphics.
				if (offscreenGraphics != null)
					offscreenGraphics.dispose();
				offscreenImage =(BufferedImage) createImage(
						canvas.getWidth(), 
						canvas.getHeight()
				);
				
				offscreenGraphics = offscreenImage.getGraphics();

				// The viewport is given the new canvas size, so its later transforms match the new
				// image.
				viewport.resize(
						canvas.getWidth(), 
						canvas.getHeight()
				);
				canvas.repaint();
			}
		});				
		
		canvas.addMouseWheelListener(new MouseWheelListener() {			
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation (wheel turned towards the user) zooms out at the pointer;
				// zero and negative rotations both take the zoomIn branch.
				if (e.getWheelRotation() > 0) {
					viewport.zoomOut(e.getPoint()); 
				}
				else {
					viewport.zoomIn(e.getPoint()); 
				}
				clearSelectedPointOfView();
				canvas.repaint();
			}
		});

		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) 					 {	
				// Only single presses of the left or right button reach pressMouse; middle presses
				// and double clicks skip it. pressMouse uses oldx and oldy from the last move, not
				// the press point.
				if (!SwingUtilities.isMiddleMouseButton(e) && e.getClickCount() <= 1)
					pressMouse(SwingUtilities.isRightMouseButton(e));
				// Pointer tracking is cleared while a button is down and restored on release.
				viewport.trackMouse(null, canvas);
			} 	

			@Override
			public void mouseReleased(MouseEvent e) 			{ 
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				viewport.trackMouse(e, canvas);
			} 	

			@Override
			public void mouseEntered(MouseEvent e) 				{ 
				viewport.trackMouse(e, canvas);
			} 	

			@Override
			public void mouseExited(MouseEvent e) 				{ 
				viewport.trackMouse(null, canvas);
			} 	
		});

		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				oldx = e.getX();
				oldy = e.getY();
				viewport.trackMouse(e, canvas);
			}

			@Override
			public void mouseDragged(MouseEvent e) {

				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));				

				int newx = e.getX();
				int newy = e.getY();

				// The delta is old minus new, so dragging 10 pixels to the right gives dx = -10,
				// the same sign the Left button passes.
				int dx = oldx - newx;
				int dy = oldy - newy;

				viewport.translate(dx, dy);

				// The origin moves along with each drag event, so every call translates only by
				// the movement since the previous event.
				oldx = newx;
				oldy = newy;

				clearSelectedPointOfView();
				canvas.repaint();
				viewport.trackMouse(e, canvas);
			}        
		});

		return canvas;
	}
			
	/**
	 * Only the left button does anything here. The first selectable at the last pointer position
	 * is checked, and if it is a JumpLink the view jumps to that link's entity, switching layers
	 * first when the entity is not drawn on the current one.
	 */
	public void pressMouse(boolean rightButton) {
		if (!rightButton) {						
			List<Object> selectables = this.viewport.getSelectablesAtPoint(
					oldx, 
					oldy, 
					layer, 
					core.getEntityGroups().values(), 
					core.getEntities(), 
					true
			);
			
			if (!selectables.isEmpty()) {
				Object obj = selectables.get(0);
				if (obj instanceof JumpLink) {
					Entity entity = ((JumpLink)obj).getEntity();
					
					if (!entity.isDrawOnLayer(layer))
						updateLayers(entity.getLayer());
					
					// Translates by the entity's screen position minus the pointer position: an
					// entity drawn at (300, 200) with the pointer at (100, 50) gives
					// translate(200, 150).
					viewport.translate(
							viewport.transformXToViewport(entity.getInterpolatedPosx()) - oldx, 
							viewport.transformYToViewport(entity.getInterpolatedPosy()) - oldy
					);
					
					entity = null;
					clearSelectedPointOfView();
					canvas.repaint();
					return;
				}
			}			
		}				
	}

	/**
	 * Does nothing when g is null, which is the case before the first resize has created the
	 * offscreen Graphics.
	 */
	public void render(Graphics g) {
		if (g != null) {
			DrawUtils.setCustomFonts(g, core);
			viewport.onDraw(g, this.layer, core, null, null);
		}
	}

	@Override
	public void updateLayers(int val) {
		this.layer = val;		
		comboLayer.refreshItems();		
	}
	
	public void updateLayers() {
		comboLayer.refreshItems();
	}

	/**
	 * The combo box is only updated when a point of view was actually set, so repeated drag and
	 * zoom steps do not refresh it each time.
	 */
	public void clearSelectedPointOfView() {
		if (pointOfView != null) {
			pointOfView = null;
			comboLayer.updateSelectedItem();
		}
	}
	
	@Override
	public String getPointOfView() {
		return pointOfView;
	}

	@Override
	public void setPointOfView(String pointOfView) {
		this.pointOfView = pointOfView;
	}

	@Override
	public Core getCore() {
		return this.core;
	}

	@Override
	public Viewport getViewport() {
		return this.viewport;
	}

	@Override
	public int getLayer() {
		return layer;
	}

	@Override
	public void setLayer(int layer) {
		this.layer = layer;
	}

	@Override
	public PaintBox getCanvas() {
		return canvas;
	}
}
