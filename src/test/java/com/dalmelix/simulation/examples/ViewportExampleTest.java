/*
 * Starts the viewport example through its main, then checks on the event thread that exactly one
 * such frame is showing, that its title is "Test", and that painting its content pane into an
 * off-screen image produces more than one colour. The test is skipped when no display is
 * available.
 */
package com.dalmelix.simulation.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * ViewportExample as its main starts it: a frame "Test" whose canvas draws the pallet rack. Needs a
 * display (e.g. xvfb-run).
 */
class ViewportExampleTest {

	@Test
	void showsItsFrameWithTheRack() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		ViewportExample.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
			List<Frame> frames = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ViewportExample && f.isShowing()).collect(Collectors.toList());
			assertEquals(1, frames.size());
			JFrame frame = (JFrame) frames.get(0);
			assertEquals("Test", frame.getTitle());
			BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			frame.getContentPane().paint(image.getGraphics());
			int first = image.getRGB(0, 0);
			boolean drawn = false;
			// Samples every second pixel in both directions and stops at the first one whose
			// colour differs from the top-left corner; the bottom 60 rows of the image are left
			// out of the search.
			for (int x = 0; x < image.getWidth() && !drawn; x += 2)
				for (int y = 0; y < image.getHeight() - 60 && !drawn; y += 2)
					drawn = image.getRGB(x, y) != first;
			assertTrue(drawn, "nothing drawn");
			frame.dispose();
		});
	}
}
