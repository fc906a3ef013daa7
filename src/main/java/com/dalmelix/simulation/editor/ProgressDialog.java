/*
 * Shows a non-modal progress window with a text label above a bar, and keeps its owner window
 * disabled until close is called. Worker threads report through the synchronized update and set
 * methods, which only store values. A 50 ms Swing timer copies those values into the bar under the
 * same lock and repaints, so the bar is updated from the event thread. The dialog becomes visible,
 * disables the owner and starts the timer during construction.
 */
package com.dalmelix.simulation.editor;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class ProgressDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private Window owner;
	private int progress;
	private String state;
	private JLabel statusLabel;
	private JProgressBar progressBar;
	private Timer refreshTimer;

	public ProgressDialog(JDialog owner, String text, String state, int total)
	{
		// false makes the dialog non-modal, so the constructor returns while the dialog is
		// showing.
		super(owner, "Progress", false);
		init(owner, text, state, total);
	}

	public ProgressDialog(JFrame owner, String text, String state, int total)
	{
		super(owner, "Progress", false);
		init(owner, text, state, total);
	}

	public synchronized void init(final Window owner, String text, String state, int total)
	{
		this.owner = owner;
		this.progress = 0;
		this.state = state;
		this.progressBar = new JProgressBar();

		progressBar = new JProgressBar(0, total);
		progressBar.setString(state);
		progressBar.setStringPainted(true);

		statusLabel = new JLabel();
		statusLabel.setText(text);

		refreshTimer = new Timer(50, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int currentProgress;
				String currentState;
				// Only the copy happens under the lock; the bar is updated after the lock is
				// released.
				synchronized (ProgressDialog.this)
				{
					currentProgress = progress;
					currentState = ProgressDialog.this.state;
				}
				progressBar.setValue(currentProgress);
				progressBar.setString(currentState);
				repaint();
			}
		});

		JPanel contents = (JPanel) getContentPane();
		contents.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contents.add(statusLabel, BorderLayout.NORTH);
		contents.add(progressBar, BorderLayout.SOUTH);

		// The window's close button does nothing, so only close() removes the dialog and
		// re-enables the owner.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(300, 100);
		setLocationRelativeTo(owner);
		setVisible(true);

		owner.setEnabled(false);

		refreshTimer.start();
	}

	public synchronized void updateProgress(final int progress)
	{
		this.progress = progress;
	}

	public synchronized void updateProgress(final String state, final int progress)
	{
		this.state = state;
		this.progress = progress;
	}

	// Not synchronized: dispose() from a worker thread waits for the event thread, which needs this dialog's
	// monitor (AWT locks the component itself) to take the window down.
	public void close()
	{
		owner.setEnabled(true);
		refreshTimer.stop();
		dispose();
	}

	public synchronized int getProgress()
	{
		return progress;
	}

	public synchronized void setProgress(int progress)
	{
		this.progress = progress;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public int getTotal()
	{
		return progressBar.getMaximum();
	}

	public void setTotal(int total)
	{
		progressBar.setMaximum(total);
	}
}
