/*
 * Shows a live view of a shuttle rack system limited to one drive level, where a level is a rack Y
 * coordinate that some shuttle sits at. The constructor builds the logo bar and the toolbar;
 * onCreate builds the canvas, the viewport and the mouse and key handlers. show needs onCreate to
 * have run first, since it uses the viewport. show focuses the view, refills the drive-level combo
 * and starts a timer that repaints the canvas, and each repaint calls render. The combo's listener
 * writes driveLevel, and render reads it to choose which shuttles, charging ranges and items to
 * draw.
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
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.FlexiPositionRange;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang3.tuple.Pair;

public class BinFlexiShuttleDriveLevelDialog extends EntityRuntimeDialog implements ViewportContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Last mouse position, updated on every move and drag, so each drag event can pan by the
	 * distance since the previous event.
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
	 * Created in componentResized at the canvas size; render draws into it and paintComponent
	 * copies it to the screen.
	 */
	private BufferedImage offscreenImage;

	private Graphics offscreenGraphics;

	/**
	 * Non-null only while the dialog is maximized by resize, holding the bounds to restore.
	 */
	protected Rectangle oldBounds = null;

	protected Rectangle newBounds = null;

	protected JComboBox<String> comboDriveLevel;

	protected List<Pair<String, Integer>> driveLevels;

	/**
	 * Written by the combo listener and read by render's filters; volatile makes the latest write
	 * visible to whichever thread reads it.
	 */
	protected volatile int driveLevel;

	/**
	 * The lists are kept as passed, so later changes by the caller show up in the next render.
	 */
	List<BinFlexiShuttle> shuttles;
	List<BinFlexiShuttleRack> racks;
	List<BinFlexiShuttleLift> lifts;

	/**
	 * Filtered on each render to the ranges whose Y range contains driveLevel.
	 */
	List<FlexiPositionRange> chargingPositionRanges;

	public BinFlexiShuttleDriveLevelDialog(JFrame parent, List<BinFlexiShuttle> shuttles,
			List<BinFlexiShuttleLift> lifts, List<BinFlexiShuttleRack> racks,
			List<FlexiPositionRange> chargingPositionRanges) {
		super(parent);

		this.shuttles = shuttles;
		this.lifts = lifts;
		this.racks = racks;
		this.chargingPositionRanges = chargingPositionRanges;

		// Starts at 1, the same level updateDriveLevels prefers when it fills the combo.
		this.driveLevel = 1;
		this.driveLevels = new ArrayList<>();

		JComponent logo = DialogUtils.createLogoBar();
		logo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click on the logo toggles between full screen and the previous bounds.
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

		this.setSize(640, 480);
	}

	/**
	 * Each call toggles: the first saves the bounds and fills the effective screen area, the next
	 * restores them and clears both fields so the cycle can repeat.
	 */
	public void resize() {
		if (this.oldBounds == null) {
			this.oldBounds = this.getBounds();
			this.newBounds = DialogUtils.getEffectiveScreenBounds(this);
			this.setBounds(this.newBounds);
		} else {
			this.setBounds(this.oldBounds);
			this.oldBounds = null;
			this.newBounds = null;
		}
	}

	public JComponent createToolBar() {
		this.actionZoomIn = new DialogUtils.BasicAction("ZoomIn", "Zoom In", "plus.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Zoom steps are not exact inverses: zooming in then out leaves a scale of 1.1 *
				// 0.9 = 0.99 of the start.
				viewport.scale(1.1);
				canvas.repaint();
			}
		};

		this.actionZoomOut = new DialogUtils.BasicAction("ZoomOut", "Zoom Out", "minus.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				viewport.scale(0.9);
				canvas.repaint();
			}
		};

		this.actionMoveLeft = new DialogUtils.BasicAction("Left", "Left", "left.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Each pan button shifts the view by 25 units along one axis.
				viewport.translate(-25.0, 0.0);
				canvas.repaint();
			}
		};

		this.actionMoveRight = new DialogUtils.BasicAction("Right", "Right", "right.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				viewport.translate(25.0, 0.0);
				canvas.repaint();
			}
		};

		this.actionMoveUp = new DialogUtils.BasicAction("Up", "Up", "up.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				viewport.translate(0.0, -25.0);
				canvas.repaint();
			}
		};

		this.actionMoveDown = new DialogUtils.BasicAction("Down", "Down", "down.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				viewport.translate(0.0, 25.0);
				canvas.repaint();
			}
		};

		this.actionCentralize = new DialogUtils.BasicAction("Centralize", "Centralize", "center.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Fits the view to the selected entity alone, then shifts it by the page offsets
				// of its shown rack space.
				List<Entity> list = new ArrayList<Entity>();
				list.add(entity);
				viewport.fit(list, entity.getLayer());
				viewport.translate(pageOffsetX(), pageOffsetY());
				canvas.repaint();
			}
		};

		this.actionFlowRackDialog = new DialogUtils.BasicAction("FlowRackDialog",
				"Opens a dialog with flow rack operations", "items.gif") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				flowRackDialog();
			}
		};

		this.comboDriveLevel = new JComboBox<String>();
		this.comboDriveLevel.setMaximumSize(new Dimension(100, 25));
		this.comboDriveLevel.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// The listener also fires on deselection and when removeAllItems empties the
				// combo; the index is then -1 and driveLevel is left unchanged.
				int index = comboDriveLevel.getSelectedIndex();
				if (index >= 0) {
					// Combo entries are added in the same order as driveLevels, so the index maps
					// straight to the level.
					driveLevel = (int) driveLevels.get(index).getRight();
				}
			}

		});

		JToolBar toolBar = new JToolBar("ToolBar");
		toolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		toolBar.setOrientation(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);

		toolBar.add(DialogUtils.createToolBarButton(this.actionZoomIn));
		toolBar.add(DialogUtils.createToolBarButton(this.actionZoomOut));
		toolBar.add(DialogUtils.createToolBarButton(this.actionMoveLeft));
		toolBar.add(DialogUtils.createToolBarButton(this.actionMoveRight));
		toolBar.add(DialogUtils.createToolBarButton(this.actionMoveUp));
		toolBar.add(DialogUtils.createToolBarButton(this.actionMoveDown));
		toolBar.add(DialogUtils.createToolBarButton(this.actionCentralize));
		toolBar.addSeparator();
		toolBar.add(DialogUtils.createToolBarButton(this.actionFlowRackDialog));
		toolBar.addSeparator();
		toolBar.add(this.comboDriveLevel);
		toolBar.addSeparator();
		toolBar.setRollover(true);

		return toolBar;
	}

	public void flowRackDialog() {
		// Opens only for a rack with at least one flow rack location; show sets the button's
		// enabled state to match.
		if (entity instanceof AbstractRack2) {
			AbstractRack2 rack = (AbstractRack2) entity;
			if (!rack.getFlowRackLocations().isEmpty()) {
				new FlowRackDialog(BinFlexiShuttleDriveLevelDialog.this, rack);
			}
		}
	}

	public void onCreate() {
		super.onCreate();

		this.viewport = new Viewport(0.0, 0.0);
		this.viewport.clear();

		this.canvas = new PaintBox() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				// offscreenGraphics stays null until the first resize with a positive size, so no
				// rendering happens before then.
				if (offscreenGraphics != null) {
					render(offscreenGraphics);
				}
				g.drawImage(offscreenImage, 0, 0, null);
			}
		};

		this.canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// A zero or negative size can occur during layout or while hidden; the old image
				// is kept then.
				if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0)
					return;
				// The old graphics are disposed before replacement, and the viewport is resized so
				// its transforms match the new image.
				if (offscreenGraphics != null)
					offscreenGraphics.dispose();
				offscreenImage = (BufferedImage) createImage(canvas.getWidth(), canvas.getHeight());
				offscreenGraphics = offscreenImage.getGraphics();
				viewport.resize(canvas.getWidth(), canvas.getHeight());
				canvas.repaint();
			}
		});

		this.canvas.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {

				// A positive rotation zooms out and any other zooms in, both around the cursor
				// point.
				if (e.getWheelRotation() > 0) {
					viewport.zoomOut(e.getPoint());
				} else {
					viewport.zoomIn(e.getPoint());
				}

				canvas.repaint();
			}
		});

		this.canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		this.canvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				oldx = e.getX();
				oldy = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				int newx = e.getX();
				int newy = e.getY();
				// Dragging 10 pixels to the right calls translate(-10, 0).
				viewport.translate(oldx - newx, oldy - newy);
				oldx = newx;
				oldy = newy;
				canvas.repaint();
			}
		});

		this.getContentPane().add(this.canvas, BorderLayout.CENTER);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Stops the repaint timer so it does not keep firing after the window closes.
				if (timer != null) {
					timer.stop();
				}
			}
		});

		// Key events arrive only while the canvas has keyboard focus.
		this.canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				pressKey(e.getKeyCode());
			}
		});
	}

	/**
	 * Numpad plus and minus step the combo selection, clamped to the list: with 3 levels at index
	 * 2, plus selects min(2, 3) = 2.
	 */
	public void pressKey(int keyCode) {
		if (keyCode == KeyEvent.VK_ADD) {
			this.comboDriveLevel.setSelectedIndex(Math.min(this.driveLevels.size() - 1, comboDriveLevel.getSelectedIndex() + 1));
		}
		if (keyCode == KeyEvent.VK_SUBTRACT) {
			this.comboDriveLevel.setSelectedIndex(Math.max(0, comboDriveLevel.getSelectedIndex() - 1));
		}
	}

	public void show(Animation animation, Entity selectedEntity) {
		super.show(animation, selectedEntity);

		// Only for a rack are the flow button and the drive levels updated; otherwise the combo
		// keeps its earlier entries.
		if (selectedEntity instanceof AbstractRack2) {
			AbstractRack2 rack = (AbstractRack2) selectedEntity;
			this.actionFlowRackDialog.setEnabled(
					!(rack.getFlowRackLocations() == null || rack.getFlowRackLocations().isEmpty()));
			this.updateDriveLevels();
		}

		this.viewport.focus(selectedEntity.getPosx() - 2, selectedEntity.getPosy() - 3);

		// Stopping the old timer keeps repeated show calls from leaving several timers repainting
		// the canvas.
		if (this.timer != null) {
			this.timer.stop();
		}

		this.timer = new Timer(selectedEntity.getCore().getRepaintDelay(), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				canvas.repaint();
			}
		});

        this.timer.start();
	}

	/**
	 * Collects each distinct shuttle Y coordinate, sorts them in ascending order and fills the
	 * combo with them. For shuttles at Y 3, 1, 3, 2 the set keeps 3, 1, 2, which sorts to 1, 2, 3
	 * and selects index 0, the level equal to 1. Duplicates are dropped because the label is built
	 * from the Y value, so equal Y values give equal pairs.
	 */
	public void updateDriveLevels() {
		int index = 0;
		int normalDriveLevelIndex = 1;
		Set<Pair<String , Integer>> collectDriveLevels = new LinkedHashSet<Pair<String , Integer>>();

		for(BinFlexiShuttle shuttle : this.shuttles) {
			int y = shuttle.getRackYCoord();
			collectDriveLevels.add(Pair.of("Y= "+ y, y));
		}
        
		this.driveLevels.clear();
		this.driveLevels.addAll(collectDriveLevels);
        this.comboDriveLevel.removeAllItems();
        Collections.sort(this.driveLevels , new Comparator<Pair<String , Integer>>() {
                    @Override
                    public int compare(Pair<String , Integer> o1 , Pair<String , Integer> o2) {
                        return o1.getRight().compareTo(o2.getRight());
                    }
        });
        for (Pair<String , Integer> level : this.driveLevels) {
            this.comboDriveLevel.addItem(level.getLeft());
            // Records the position of the level equal to 1 so it becomes the default selection.
            if(MathUtils.relativelyEqual(1, level.getRight())) {
            	normalDriveLevelIndex = index;
            }
            index++;
        }
        
      // Selecting fires the combo's item listener, which sets driveLevel. Without a level equal to
      // 1, index 1 is selected, or the last entry when there are fewer than two.
      this.comboDriveLevel.setSelectedIndex(Math.min(normalDriveLevelIndex, this.driveLevels.size() - 1));
	}

	public void render(Graphics g) {
		viewport.onBackgroundDraw(g, Color.WHITE);

		// Needs at least one rack: the colour setting and the lift layer are both read from the
		// first rack.
		boolean randomColors = this.racks.get(0).getCore().isRandomColors();

		//draw all shuttles with y=driveLevel
		List<BinFlexiShuttle> shuttlesToDraw = shuttles.stream().filter(s -> s.getRackYCoord() == this.driveLevel)
				.collect(Collectors.toList());
		for (BinFlexiShuttle shuttle : shuttlesToDraw) {
			shuttle.onDraw(g, viewport);
		}

		//collect all lifts on the layer of the first rack
		List<BinFlexiShuttleLift> liftsToShow = lifts.stream().filter(s -> s.getLayer() == this.racks.get(0).getLayer())
				.collect(Collectors.toList());

		// Draw Lifts
		for (BinFlexiShuttleLift lift : liftsToShow) {
			lift.onDraw(g, viewport);
		}

		//draw the shown space of each rack with its charging ranges

		for (AbstractRack2 rack : racks) {
			// A rack whose shown space has no coordinates is skipped here and again when its items
			// are drawn.
			AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
			if (coordinate != null) {
				rack.onDraw(g, viewport);

				// Orientation "x" puts the Y label right of the rack centre; any other value puts
				// it at the left edge.
				boolean orientationx = rack.getOrientation().equals("x");
				this.drawYLabel(g, rack, this.driveLevel, orientationx);
				// The list holds BinFlexiShuttleRack elements, so this cast always succeeds.
				BinFlexiShuttleRack sRack = (BinFlexiShuttleRack) rack;
				sRack.drawChargingRanges(coordinate, chargingPositionRanges.stream()
						.filter(cRange -> cRange.toYIntRange().contains(this.driveLevel)).collect(Collectors.toList()),
						shuttlesToDraw, g, viewport);
			}
		}

		//draw all items with y=driveLevel
		for (BinFlexiShuttle shuttle : shuttlesToDraw) {
			// Items are drawn after the racks so they appear on top. driveLevel is boxed to
			// Integer, so only a "y" tag equal to that Integer matches.
			drawItems(g, randomColors, shuttle.getItems().stream().filter(i -> i.getTag("y").equals(this.driveLevel))
					.collect(Collectors.toList()));
		}

		for (BinFlexiShuttleLift lift : liftsToShow) {
			drawItems(g, randomColors, lift.getItems().stream().filter(i -> i.getTag("y").equals(this.driveLevel))
					.collect(Collectors.toList()));
		}

		for (AbstractRack2 rack : racks) {
			AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
			if (coordinate != null) {
				drawItems(g, randomColors, rack.getItems().stream().filter(i -> i.getTag("y").equals(this.driveLevel))
						.collect(Collectors.toList()));
			}
		}

	}

	/**
	 * Every call writes its count at the same spot, so each later count overlays the earlier ones.
	 * An exception from any item stops the rest of that list and its count, but the other lists
	 * are still drawn.
	 */
	private void drawItems(Graphics g, boolean randomColors, List<Item> items) {
		try {
			for (Item item : items) {
				item.onDraw(g, viewport, randomColors);
			}
			g.drawString("Total Items: " + Integer.toString(items.size()), 10, 20);
		} catch (Exception ex) {
		}

	}

	public void drawYLabel(Graphics g, AbstractRack2 rack, int y, boolean orientationx) {
		if (orientationx) {
			// X-oriented: the label sits 10 pixels right of the rack's centre point in viewport
			// coordinates.
			double rx = rack.getPosx() + rack.getSizex() / 2.0;
			double ry = rack.getPosy() + rack.getSizey() / 2.0;
			int vx = viewport.transformXToViewport(rx);
			int vy = viewport.transformYToViewport(ry);
			g.drawString("Y=" + Integer.toString(y), vx + 10, vy);
		} else {
			// Otherwise the label sits at the rack's left edge, 20 pixels below its vertical
			// centre.
			double rx = rack.getPosx() - rack.getSizex() / 2.0;
			double ry = rack.getPosy() + rack.getSizey() / 2.0;
			int vx = viewport.transformXToViewport(rx);
			int vy = viewport.transformYToViewport(ry);
			g.drawString("Y=" + Integer.toString(y), vx, vy + 20);
		}
	}

	/**
	 * For a Y-oriented rack, shifts by half the shown space's width on screen. With firsty 2,
	 * lasty 6, sizex 1.5 and scale 10: delta 4, offset 4 * 2.0 = 8, result 8 * 10 * 0.5 = 40.
	 */
	public double pageOffsetX() {
		AbstractRack2 rack = (AbstractRack2) entity;
		if (rack.getOrientation().equals("y")) {

			AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
			if (coordinate != null) {
				int starty = coordinate.getFirsty();
				int stopy = coordinate.getLasty();
				int delta = stopy - starty;
				double offset = delta * (rack.getSizex() + 0.5);
				return offset * viewport.getScale() * 0.5;
			}
		}
		return 0;
	}

	/**
	 * Same as pageOffsetX for X-oriented racks, using sizey, but negated so the view shifts the
	 * other way along the vertical axis.
	 */
	public double pageOffsetY() {
		AbstractRack2 rack = (AbstractRack2) entity;
		if (rack.getOrientation().equals("x")) {

			AbstractRack2Coordinates coordinate = rack.getSpaces().get(rack.getShowSpace());
			if (coordinate != null) {
				int starty = coordinate.getFirsty();
				int stopy = coordinate.getLasty();
				int delta = stopy - starty;
				double offset = delta * (rack.getSizey() + 0.5);
				return -offset * viewport.getScale() * 0.5;
			}
		}
		return 0;
	}

	/**
	 * Returns the live list that updateDriveLevels clears and refills, not a copy.
	 */
	public List<Pair<String, Integer>> getDriveLevels() {
		return driveLevels;
	}

	public Viewport getViewport() {
		return viewport;
	}
}
