/*
 * Swing panel that draws one seven-segment digit as red lines on black. Segments 1 to 3 are the
 * top, middle and bottom bars, 4 and 5 the upper left and right verticals, 6 and 7 the lower ones.
 * All start switched off and are turned on with switchSegment. Each paint recomputes the segment
 * length from the panel size and repositions the segments, and setOn(false) blanks the whole digit
 * while keeping each segment's state.
 */
package com.dalmelix.simulation.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Timer;

public class SevenSegmentDisplay extends JPanel {

	/**
	 * Color and stroke width are static, so all displays share them, and each paint overwrites the
	 * width.
	 */
	private static Color segmentColor = Color.RED;
	private static int segmentLineStrengh = 3;

	private int segmentLineLength = 100;
	private int gap = 10;
	private Timer timer = null;
	public static final int BLINKING_FAST = 300;
	public static final int BLINKING_SLOW = 600;
	private boolean on = true;

	private static final long serialVersionUID = 1L;

	private Map<Integer, Segment> segmentList = new HashMap<>();

	public SevenSegmentDisplay() {
		super();
		// These start points are placeholders that updatePosition replaces right away.
		segmentList.put(1, new Segment(new Point(gap, gap), true));
		segmentList.put(2, new Segment(new Point(gap, gap), true));
		segmentList.put(3, new Segment(new Point(gap, gap), true));
		segmentList.put(4, new Segment(new Point(gap, gap), false));
		segmentList.put(5, new Segment(new Point(gap, gap), false));
		segmentList.put(6, new Segment(new Point(gap, gap), false));
		segmentList.put(7, new Segment(new Point(gap, gap), false));
		updatePosition();
		setBackground(Color.BLACK);
	}

	public void updatePosition() {
		segmentList.get(1).startPoint = new Point(gap, gap);
		segmentList.get(2).startPoint = new Point(gap, gap + 1 * segmentLineLength);
		segmentList.get(3).startPoint = new Point(gap, gap + 2 * segmentLineLength);
		segmentList.get(4).startPoint = new Point(gap, gap);
		segmentList.get(5).startPoint = new Point(gap + 1 * segmentLineLength, gap);
		segmentList.get(6).startPoint = new Point(gap, gap + 1 * segmentLineLength);
		segmentList.get(7).startPoint = new Point(gap + 1 * segmentLineLength, gap + 1 * segmentLineLength);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (on) {
			// The digit is two segments tall and one wide inside a gap on each side; a 200 by 300
			// panel gives min(150 - 10, 200 - 20) = 140 and a stroke of 14, never below 1.
			this.segmentLineLength = Math.min((getSize().height / 2) - this.gap, getSize().width - this.gap * 2);
			this.segmentLineStrengh = Math.max(1, segmentLineLength / 10);
			// Must follow the length change, because every start point is derived from it.
			updatePosition();

			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(segmentColor);
			g2.setStroke(new BasicStroke(segmentLineStrengh));
			for (Integer element: segmentList.keySet()) {
				Segment segment = segmentList.get(element);
				// Switched-off segments are skipped; map order does not affect the drawing.
				if (!segment.switchedOn) continue;
				Point start = segment.startPoint;
				Boolean horizontal = segment.horizontal;

				if (horizontal)
					g2.drawLine(start.x, start.y, start.x + segmentLineLength, start.y);
				else
					g2.drawLine(start.x, start.y, start.x, start.y + segmentLineLength);
			}
		}
	}

	public void switchSegment(Integer segment, boolean switchOn) {
		// Unknown segment numbers are ignored, but a repaint is still requested.
		if (segmentList.containsKey(segment)) segmentList.get(segment).switchedOn = switchOn;
		super.repaint();
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void stopTimer() {
		if (timer != null && timer.isRunning())
			timer.stop();

		// Turns the display back on so stopping a blink never leaves it blank.
		setOn(true);
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
		super.repaint();
	}

	public class Segment {
		Point startPoint = new Point(1, 1);
		Boolean horizontal = false;
		Boolean switchedOn = false;

		public Segment(Point startPoint, Boolean horizontal) {
			super();
			this.startPoint = startPoint;
			this.horizontal = horizontal;
		}
	}
}
