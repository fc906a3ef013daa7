/*
 * Runtime dialog for a PCXBinLabeler that adds a "Label" tab to the tabs of
 * PCXBinConveyorRuntimeDialog. The tab holds four buttons that set the labeler's forced read-wrong
 * and file-wrong errors on or off. There is no onPrepare override, so the current state of these
 * switches is not shown.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.entities.PCXBinLabeler;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PCXBinLabelerRuntimeDialog extends PCXBinConveyorRuntimeDialog {

	private static final long serialVersionUID = 1L;

	public PCXBinLabelerRuntimeDialog(JFrame parent) {
		super(parent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The FlowLayout ignores the BorderLayout.CENTER argument given on the next line, so the
		// panel is placed by add order only.
		JPanel printerTab = DialogUtils.createTabPanel("Label", tabbedPane);
		printerTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        printerTab.add(createPrintingPanel(), BorderLayout.CENTER);
	}
	
	public JPanel createPrintingPanel() {

		// Each listener casts entity and sets the switch immediately on the click, with no event
		// queued through the core.
		JButton readWrongOnButton = DialogUtils.createButton("Force Read-Wrong on", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PCXBinLabeler labeler = ((PCXBinLabeler)entity);
				labeler.setForceReadWrongError(true);
			}
		});
		
		JButton readWrongOffButton = DialogUtils.createButton("Force Read-Wrong off", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PCXBinLabeler labeler = ((PCXBinLabeler)entity);
				labeler.setForceReadWrongError(false);
			}
		});
		
		JButton fileWrongOnButton = DialogUtils.createButton("Force File-Wrong on", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PCXBinLabeler labeler = ((PCXBinLabeler)entity);
				labeler.setForceFileWrongError(true);
			}
		});
		
		JButton fileWrongOffButton = DialogUtils.createButton("Force File-Wrong off", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PCXBinLabeler labeler = ((PCXBinLabeler)entity);
				labeler.setForceFileWrongError(false);
			}
		});
		
		JPanel panel = new JPanel();
		// One column of four rows, holding the on and off buttons for read-wrong and then for
		// file-wrong.
		panel.setLayout(new GridLayout(4, 1, 5, 5));

		panel.add(readWrongOnButton);
		panel.add(readWrongOffButton);
		panel.add(fileWrongOnButton);
		panel.add(fileWrongOffButton);
		
		return panel;
	}

}
