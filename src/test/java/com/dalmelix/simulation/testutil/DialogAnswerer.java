/*
 * Answers modal dialogs from a daemon thread that scans all windows every 30 ms. Each showing
 * modal JDialog not seen before has its title recorded and is paired with the next queued answer,
 * in the order the dialogs appear. When the queue is empty the dialog gets CLOSED_OPTION instead.
 * Answers run on the event thread. The static factories build answers, and close stops the scan.
 */
package com.dalmelix.simulation.testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the modal dialogs a function or builder opens (needs a display, e.g. under Xvfb), in the
 * order they appear, the way a user would: typing into the text fields, pressing a button, choosing
 * a directory.
 */
public final class DialogAnswerer implements AutoCloseable {

	/**
	 * One answer is used per dialog, in constructor order. The deque is concurrent because the
	 * constructor fills it and the polling thread drains it.
	 */
	private final ConcurrentLinkedDeque<Consumer<JDialog>> answers = new ConcurrentLinkedDeque<>();
	/**
	 * Weak keys let disposed dialogs be collected, while a dialog still showing is answered only
	 * once.
	 */
	private final Set<Window> seen = Collections.newSetFromMap(new java.util.WeakHashMap<>());
	private final List<String> titles = Collections.synchronizedList(new ArrayList<>());
	private final Thread thread;
	private volatile boolean running = true;

	@SafeVarargs
	public DialogAnswerer(Consumer<JDialog>... answers) {
		Collections.addAll(this.answers, answers);
		thread = new Thread(this::poll, "dialog-answerer");
		thread.setDaemon(true);
		thread.start();
	}

	private void poll() {
		while (running) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing() && seen.add(w)) {
					JDialog d = (JDialog) w;
					titles.add(d.getTitle());
					Consumer<JDialog> answer = answers.poll();
					pause(150);
					// Swing components must be touched on the event thread, so the answer is
					// posted there. Without a queued answer, CLOSED_OPTION is used, which disposes
					// a dialog that has no option pane.
					SwingUtilities.invokeLater(() -> (answer != null ? answer : button(JOptionPane.CLOSED_OPTION)).accept(d));
				}
			}
			pause(30);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, but polling goes on until close clears running.
			Thread.currentThread().interrupt();
		}
	}

	/** Titles of the dialogs answered so far. */
	public List<String> titles() {
		return titles;
	}

	/** Types the texts into the dialog's text fields (in layout order), then presses the button. */
	public static Consumer<JDialog> fill(int option, String... texts) {
		return d -> {
			List<JTextComponent> fields = find(d, JTextComponent.class);
			// Surplus texts or surplus fields are ignored, and a null text leaves its field as it
			// is.
			for (int i = 0; i < texts.length && i < fields.size(); i++) {
				if (texts[i] != null) {
					fields.get(i).setText(texts[i]);
				}
			}
			button(option).accept(d);
		};
	}

	public static Consumer<JDialog> button(int option) {
		return d -> {
			List<JOptionPane> panes = find(d, JOptionPane.class);
			// Setting the pane's value closes an option-pane dialog with that option; a dialog
			// without a pane is simply disposed.
			if (panes.isEmpty()) {
				d.dispose();
			} else {
				panes.get(0).setValue(option);
			}
		};
	}

	public static Consumer<JDialog> chooseDirectory(File dir) {
		return d -> {
			// get(0) throws, on the event thread, if the dialog holds no file chooser.
			JFileChooser chooser = find(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		};
	}

	/**
	 * Searches depth-first in component order; a component that matches is not searched further
	 * inside.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			} else if (child instanceof Container) {
				result.addAll(find((Container) child, type));
			}
		}
		return result;
	}

	@Override
	public void close() throws InterruptedException {
		running = false;
		// Waits at most two seconds for the polling thread, which may still be asleep.
		thread.join(2000);
	}
}
