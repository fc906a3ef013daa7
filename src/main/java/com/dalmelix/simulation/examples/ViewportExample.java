/*
 * Opens an 800x600 Swing window that draws a core holding a single PalletRack2 entity through a
 * Viewport focused on that entity, which is updated with onAttributesChanged and onReset before
 * being added. The canvas listeners share oldx and oldy. Move, press and release store the pointer
 * position, drag pans by the distance since that position, and the wheel zooms around it. Resizing
 * resizes the viewport, and each change repaints.
 */
package com.dalmelix.simulation.examples;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PaintBox;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.entities.PalletRack2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JFrame;

public class ViewportExample extends JFrame {
	private static final long serialVersionUID = 1L;

	private final Viewport viewport;
	private final Core core = new Core();
	private PaintBox canvas;

	private int oldx;
	private int oldy;

	public ViewportExample() {
		Entity e = new PalletRack2();
		e.onAttributesChanged();
		e.onReset();
		core.addEntity(e);

		viewport = new Viewport(800.0, 600.0);
		viewport.clear();
		viewport.focus(e.getPosx(), e.getPosy());

		this.setTitle("Test");
		this.setSize(800, 600);
		Container container = this.getContentPane();
		container.add(createCanvas(), BorderLayout.CENTER);
		this.setVisible(true);
	}

	public PaintBox createCanvas() {
		canvas = new PaintBox() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paintComponent(Graphics g) {
				viewport.onDraw(g, 0, core, null, null);
			}
		};

		canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				viewport.resize(canvas.getWidth(), canvas.getHeight());
				canvas.setDoubleBuffered(false);
				canvas.repaint();
			}
		});

		canvas.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				oldx = e.getX();
				oldy = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Pans by the old position minus the new one, so dragging 10 px to the right gives
				// translate(-10, 0). The new position then becomes the reference for the next drag
				// event.
				viewport.translate(oldx - e.getX(), oldy - e.getY());
				oldx = e.getX();
				oldy = e.getY();
				canvas.repaint();
			}
		});

		canvas.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// The zoom anchor is the last position stored by a move, press, release or drag
				// event, converted to model coordinates, not the wheel event's own position.
				double x = viewport.transformXToReal(oldx);
				double y = viewport.transformYToReal(oldy);
				// A positive rotation scales by 0.9; a zero or negative rotation scales by 1.1.
				if (e.getWheelRotation() > 0) {
					viewport.scale(x, y, 0.9);
				} else {
					viewport.scale(x, y, 1.1);
				}
				canvas.repaint();
			}
		});

		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				oldx = e.getX();
				oldy = e.getY();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				oldx = e.getX();
				oldy = e.getY();
			}
		});

		return canvas;
	}

	public static void main(String[] args) {
		new ViewportExample();
	}
}
