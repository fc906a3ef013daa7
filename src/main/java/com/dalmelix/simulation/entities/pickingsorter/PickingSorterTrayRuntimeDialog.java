/*
 * Runtime inspector dialog for a tray. onCreate adds a "Tray" tab holding a scrollable table, and
 * onPrepare binds that table to a new TrayRuntimeParameterTableModel for the inspected tray.
 * valueTable is created in onCreate, so onCreate must run before onPrepare.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class PickingSorterTrayRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	
	// widgets
	private JTable valueTable;

	public PickingSorterTrayRuntimeDialog(JFrame parent) {
		super(parent);

		setSize(500, 480);

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// table
		JPanel sorterTable = DialogUtils.createTabPanel("Tray", tabbedPane);
		sorterTable.setLayout(new FlowLayout(FlowLayout.LEFT));
		sorterTable.add(createTrayPanel());

	}

	public JPanel createTrayPanel() {
		JPanel panel = new JPanel();
		valueTable = new JTable();
		panel.add(new JScrollPane(valueTable));
		return panel;
	}

	@Override
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);

		// Uses the entity field inherited from the superclass, which is only read after
		// super.onPrepare has run.
		PickingSorterTray tray = (PickingSorterTray) entity;
		valueTable.setModel(new TrayRuntimeParameterTableModel(tray));

	}
}
