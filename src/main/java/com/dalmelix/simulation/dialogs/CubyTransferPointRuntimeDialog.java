/*
 * Shows a zoomable, pannable runtime view of a transfer point: the levels of its current space
 * stacked vertically, the lifter position marked in red, and the held items drawn on their levels.
 * onCreate builds the canvas and wires resize, wheel and drag listeners that change the shared
 * Viewport and repaint. show centers the viewport on the entity and starts auto refresh, so
 * onUpdate repaints on each tick. Painting goes through an offscreen image that the resize
 * listener rebuilds; paintComponent fills it with render and copies it to the screen. deltaY
 * stacks levels by their distance from the first level, and computeCorrectedY maps item levels
 * from another space onto the current one.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.PaintBox;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.editor.ViewportContainer;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.CubyTransferPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JFrame;

public class CubyTransferPointRuntimeDialog extends EntityRuntimeDialog implements ViewportContainer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Last pointer position seen by mouseMoved or mouseDragged; each drag step pans by the
	 * difference from it.
	 */
	private int oldx;
	private int oldy;

	private PaintBox canvas;
	private Viewport viewport;

	/**
	 * Offscreen buffer and its graphics, created only by the resize listener once the canvas has a
	 * positive size.
	 */
	private BufferedImage offscreenImage;
	private Graphics offscreenGraphics;

	public CubyTransferPointRuntimeDialog(JFrame parent) {
		super(parent); setSize(200, 1000);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		viewport = new Viewport(0, 0); viewport.clear();
		canvas = new PaintBox() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				// render runs only after a resize has created the buffer.
				if (offscreenGraphics != null)
					render(offscreenGraphics);
				g.drawImage(offscreenImage, 0, 0, null);
			}
		};

		canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0)
					return;
				// The old graphics context is released before the buffer is replaced with one of
				// the new size.
				if (offscreenGraphics != null)
					offscreenGraphics.dispose();
				offscreenImage = (BufferedImage) createImage(canvas.getWidth(), canvas.getHeight());
				offscreenGraphics = offscreenImage.getGraphics();
				// The viewport gets the new pixel size, so zoom and focus work on the visible
				// area.
				viewport.resize(canvas.getWidth(), canvas.getHeight());
				canvas.repaint();
			}
		});

		canvas.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation zooms out around the pointer; zero or negative zooms in.
				if (e.getWheelRotation() > 0)
					viewport.zoomOut(e.getPoint());
				else
					viewport.zoomIn(e.getPoint());

				canvas.repaint();
			}
		});

		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Restores the cursor that dragging switched to the move cursor.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Keeping the position current while the mouse only moves stops the first drag
				// step from jumping by the distance moved since the last drag.
				oldx = e.getX();
				oldy = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				int newx = e.getX();
				int newy = e.getY();
				// Passes only the movement since the previous event (old minus new), then stores
				// the new position so the next step is incremental again.
				viewport.translate((oldx - newx), (oldy - newy));
				oldx = newx;
				oldy = newy;
				canvas.repaint();
			}
		});
		
		getContentPane().add(canvas, BorderLayout.CENTER);
	}

	@Override
	public void show(Animation pAnimation, Entity _entity) {
		super.show(pAnimation, _entity);

		// The focus point is offset from the entity position by its x size and by 9.00 on y.
		viewport.focus(_entity.getPosx() - _entity.getSizex(), _entity.getPosy() - 9.00);
		// The core's repaint delay sets the auto refresh rate that drives onUpdate.
		setAutoRefresh(_entity.getCore().getRepaintDelay());
	}
	
	@Override
	public void onUpdate() {
		canvas.repaint();
	}

	public void render(Graphics g) {
		viewport.onBackgroundDraw(g, Color.WHITE);

		CubyTransferPoint transferPoint = (CubyTransferPoint) entity;
		// Looks up the coordinates of the space currently selected on the transfer point; without
		// them only the background is drawn.
		AbstractRack2Coordinates coordinate = transferPoint.getSpaces().get(transferPoint.getSpace());
		boolean randomColors = transferPoint.getCore().isRandomColors();
		if (coordinate != null) {

			transferPoint.fetchViewportPolygon(viewport);

			int starty = coordinate.getFirsty();
			int stopy = coordinate.getLasty();
			
			// Each level from first to last is drawn at a translated origin, and the translation
			// is undone afterwards, so every level reuses the same drawing code.
			for (int y = starty; y <= stopy; y++) {

				int dx = deltaX(transferPoint, y, starty);
				int dy = deltaY(transferPoint, y, starty);
				
				g.translate(dx, dy);
				transferPoint.onPlacesDraw(coordinate, y, g, viewport);

				// The level is outlined in red if the lifter is on it, if the lifter is one level
				// lower at place 1, or if it is one level higher at place 2.
				if (transferPoint.getLifter().getCurrentLevel().getY() == y)
					g.setColor(Color.RED);
				
				if (transferPoint.getLifter().getCurrentLevel().getPlace() == 1 &&
					transferPoint.getLifter().getCurrentLevel().getY() == y - 1)
					g.setColor(Color.RED);
				
				if (transferPoint.getLifter().getCurrentLevel().getPlace() == 2 &&
						transferPoint.getLifter().getCurrentLevel().getY() == y + 1)
						g.setColor(Color.RED);

				transferPoint.drawRackBounds(g, viewport, false);
				g.translate(-dx, -dy);
			}
			
			try {
				for (Item item : transferPoint.getItems()) {
					
					// The item's level is read from its "y" tag and mapped onto the current space.
					int y = computeCorrectedY(transferPoint, item.getStringTag("space"), item.getIntegerTag("y"), coordinate.getFirsty());
					List<Item> tprItems = transferPoint.getTprRetrievalItems(y);
					List<Item> tpsItems = transferPoint.getTpsStorageItems(y);
					
					int dx = deltaX(transferPoint, y, starty);
					
					int offset = 0;
					
					// Storage items are offset by their list index, and retrieval items by their
					// reversed index: with 3 retrieval items, the first gets offset 2 and the last
					// gets 0.
					if (tpsItems != null)
						offset = tpsItems.indexOf(item);
					else if (tprItems != null)
						offset = tprItems.size() - tprItems.indexOf(item) - 1;
					
					// Each offset step moves the item left by its x size plus 0.05, scaled. For
					// example, size 1.2, offset 2 and scale 10 give 25 pixels, truncated to an
					// int.
					if (offset > 0)
						dx -= (((item.getSizex() + 0.05) * offset) * viewport.getScale());
					
					int dy = deltaY(transferPoint, y, starty);

					g.translate(dx, dy);
					item.onDraw(g, viewport, randomColors);
					g.translate(-dx, -dy);
				}
				
				g.drawString("Total Items: " + Integer.toString(transferPoint.getItems().size()), 10, 20);
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Levels of another known space are shifted by the difference of the first levels. For
	 * example, current first level 3, other space first level 10, y 12 gives 5. The current space,
	 * or an unknown one, keeps y as given.
	 */
	public int computeCorrectedY (CubyTransferPoint transferPoint, String space, int y, int firsty) {
		
		if (!transferPoint.getSpace().equals(space)) {
			AbstractRack2Coordinates coordinate = transferPoint.getSpaces().get(space);
			if (coordinate != null) {
				
				return firsty + (y - coordinate.getFirsty());
			}
		}
		
		return y;
	}
	
	/**
	 * Levels are never shifted sideways; this always returns 0.
	 */
	public int deltaX(CubyTransferPoint transferPoint, int y, int firsty) {
		return 0;
	}
	
	/**
	 * Each level above firsty moves up by the entity's y size plus 0.05, scaled. For example, y 5,
	 * firsty 3, size 1.0 and scale 20 give 2 × -1.05 × 20 = -42 pixels.
	 */
	public int deltaY(Entity transferPoint, int y, int firsty) {
		return (int)((y - firsty) * (-transferPoint.getSizey() - 0.05) * viewport.getScale());
	}

	@Override
	public Viewport getViewport() {
		return viewport;
	}
}
