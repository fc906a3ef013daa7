/*
 * Modal dialog that shows one opening of a Logimat while the simulation runs. It displays the
 * opening number, the tray currently in the opening with that tray's tilt, and the pointer
 * coordinates, and offers a button that sends a LogiBar confirmation for the opening. show stores
 * the logimat and opening, fills the labels once, starts a one-second Swing timer that keeps
 * refreshing them, and then blocks in setVisible because the dialog is modal. The logimat and
 * opening fields are read by every update method, so show must run before any of them.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatOpening;
import com.dalmelix.simulation.entities.LogimatTray;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class LogimatOpeningRuntimeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private Logimat logimat;
	private LogimatOpening opening;
	
	protected JButton logiBarConfirm;

	protected JLabel logiOpening;
	protected JLabel logiTrayNo;
	protected JLabel logiTilt;
	protected JLabel logiPointerCoords;

	protected Timer timer;

	public LogimatOpeningRuntimeDialog(JDialog dialog) {
		// true makes the dialog modal, which is what lets show block in setVisible until the
		// dialog is hidden.
		super(dialog, true);

		setSize(300, 300);
		setTitle("Logimat Opening");
		setLayout(new BorderLayout());

		final JPanel controlsPanel = new JPanel();
		controlsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		controlsPanel.setLayout(new GridLayout(0, 1, 5, 5));

		logiOpening = new JLabel();
		controlsPanel.add(DialogUtils.createLabelledComponent("Opening", logiOpening));

		logiTrayNo = new JLabel();
		controlsPanel.add(DialogUtils.createLabelledComponent("TrayNo", logiTrayNo));

		logiTilt = new JLabel();
		controlsPanel.add(DialogUtils.createLabelledComponent("Tilt", logiTilt));

		logiPointerCoords = new JLabel();
		controlsPanel.add(DialogUtils.createLabelledComponent("Pointer coords", logiPointerCoords, 100, 150));

		logiBarConfirm = DialogUtils.createButton("Confirm", e -> confirmWithLogiBar());
		controlsPanel.add(DialogUtils.createLabelledComponent("Confirm with LogiBar", logiBarConfirm));

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(DialogUtils.createButton("OK", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Stops the timer before hiding; show's own stopTimer call afterwards then finds
				// timer null and does nothing.
				onAccept();
				setVisible(false);		
			}
		}));
		
		add(controlsPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		setLocationRelativeTo(null);
		setVisible(false);
	}

	public void show(Logimat _logimat, LogimatOpening _opening) {
		logimat = _logimat;
		opening = _opening;

		onPrepare();
		// 1000 ms delay: the labels and the Confirm button are refreshed about once per second
		// while the dialog is open.
		startTimer(1000);

		setVisible(true);
		// Reached only after the modal dialog is hidden, by OK or by closing the window, so the
		// refresh does not outlive the dialog.
		stopTimer();
	}

	public void onPrepare() {
		logiOpening.setText(Integer.toString(logimat.getOpeningNo(opening)));

		updateTrayInfo();
		updateLogiPointerCoords();
		updateLogiBar();
	}

	public void onAccept() {
		stopTimer();
	}

	private void updateTrayInfo() {
		final LogimatTray tray = logimat.getTrayInOpening(opening);

		String trayNo = "";
		String tilt = "";

		// With no tray in the opening, both labels are set to empty text rather than keeping the
		// previous tray's values.
		if (tray != null) {
			trayNo = Integer.toString(tray.getTrayNo());
			tilt = Byte.toString(tray.getTilt());
		}

		logiTrayNo.setText(trayNo);
		logiTilt.setText(tilt);
	}

	private void updateLogiPointerCoords() {
		final int pointX = opening.getPointerX();
		final int pointZ = opening.getPointerZ();
		final int pointHeight = opening.getPointerHeight();

		logiPointerCoords.setText(String.format("X: %d, Z: %d, Height: %d", pointX, pointZ, pointHeight));
	}

	protected void confirmWithLogiBar() {
		logimat.sendLogiBarConfirmation(opening);
	}

	private void updateLogiBar() {
		// Confirm is clickable only when the LogiBar is enabled and a tray sits in the opening;
		// this is rechecked on every timer tick.
		logiBarConfirm.setEnabled(logimat.isLogiBarEnabled() && logimat.isTrayInOpening(opening));		
	}

	public void startTimer(int millis) {
		// stopTimer drops the reference, so a fresh timer is built after each stop; an existing
		// timer is stopped and given the new delay before restarting, so repeated calls reuse one
		// timer.
		if (timer == null) {
			timer = new Timer(millis, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Swing timers fire on the event dispatch thread, so the labels can be set
					// directly here; ticks that arrive while the dialog is hidden are skipped.
					if (isVisible()) {
						onUpdate();
					}
				}
			});
		} else {
			timer.stop();
			timer.setDelay(millis);
		}

		timer.start();
	}

	public void stopTimer() {
		if (timer != null && timer.isRunning()) {
			timer.stop();
		}

		timer = null;
	}

	public void onUpdate() {
		updateTrayInfo();
		updateLogiPointerCoords();
		updateLogiBar();
	}
}
