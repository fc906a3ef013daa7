/*
 * Shows a modal about dialog with one logo at the top right, a second logo and the given text in
 * the middle, and an OK button at the bottom.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog(JFrame parent, String aboutText) {
		// Because the dialog is modal, the setVisible(true) at the end of this constructor blocks
		// the caller until the dialog is hidden.
		super(parent, true);
		setTitle("About...");

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(parent);
		setLayout(new BorderLayout());

		JLabel label = new JLabel(DialogUtils.createIcon("SSI_Schaefer_Logo_26px.png"));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// EmptyBorder takes top, left, bottom and right insets, which gives 13 pixels above the
		// logo row and 33 below it.
		panel.setBorder(new EmptyBorder(13, 0, 33, 0));
		panel.add(label, BorderLayout.EAST);

		getContentPane().add(panel, BorderLayout.NORTH);

		JPanel panelCenter = new JPanel();
		panelCenter.setLayout(new BorderLayout());
		panelCenter.setBorder(new EmptyBorder(0, 33, 0, 33));

		JPanel panelCenterNorth = new JPanel();
		panelCenterNorth.setLayout(new BorderLayout());
		panelCenterNorth.add(new JLabel(DialogUtils.createIcon("antSim-Logo-small-Aboutbox.png")), BorderLayout.WEST);
		
		panelCenter.add(panelCenterNorth, BorderLayout.NORTH);

		JPanel panelCenterSouth = new JPanel();
		panelCenterSouth.setLayout(new BorderLayout());
		// aboutText is shown in a JLabel, so it may be plain text or HTML that starts with <html>.
		panelCenterSouth.add(new JLabel(aboutText), BorderLayout.WEST);

		panelCenter.add(panelCenterSouth, BorderLayout.SOUTH);

		getContentPane().add(panelCenter, BorderLayout.CENTER);

		final JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding the dialog ends the modal wait so the constructor returns; closing it
				// from the window frame disposes it instead, because of DISPOSE_ON_CLOSE.
				setVisible(false);
			}
		});

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.setBorder(new EmptyBorder(13, 0, 13, 0));
		buttonsPanel.add(okButton);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

		// pack sizes the dialog to fit its content before it is shown.
		pack();
		setVisible(true);
	}

}
