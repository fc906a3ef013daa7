/*
 * Edit-time dialog for a Logimat entity. show first refreshes the property table, description and
 * the supports and trays panels from the entity. If the logimat has a tray or support selected,
 * show then opens that item's edit dialog; otherwise it shows itself with Properties, Description,
 * Supports and Trays tabs. onCreate must have built the tables and panels before onPrepare runs,
 * because onPrepare writes into all of them.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.GroupsTable;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.TagsTable;
import com.dalmelix.simulation.entities.Logimat;
import com.dalmelix.simulation.entities.LogimatSupport;
import com.dalmelix.simulation.entities.LogimatTray;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogimatDialog extends EntityDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Built in onCreate, placed on the Supports tab, and reloaded with the current logimat in
	 * every onPrepare.
	 */
	private LogimatSupportsPanel supportPanel;
	private LogimatTraysPanel trayPanel;

	public LogimatDialog(JFrame parent) {
		super(parent);
	}

	@Override
	public EditAction show(Entity _entity, Core _core, boolean _enabled) {
		entity = _entity;
		core = _core;
		// Cleared so that an action left over from an earlier showing is not returned by this one.
		action = null;

		// Runs before the selected-item check, so the panels hold current data even when a
		// sub-dialog takes over.
		onPrepare(_entity, _enabled);
		final Logimat logimat = (Logimat) _entity;

		// A selected tray or support opens its own edit dialog instead of this one, and show then
		// returns null rather than an edit action.
		if (logimat.getSelectedItem() instanceof LogimatTray) {
			final LogimatTrayEditDialog trayDialog = new LogimatTrayEditDialog(this);
			trayDialog.show(logimat, (LogimatTray) logimat.getSelectedItem());
		} else if (logimat.getSelectedItem() instanceof LogimatSupport) {
			final LogimatSupportEditDialog supportDialog = new LogimatSupportEditDialog(this);
			supportDialog.show(logimat, (LogimatSupport) logimat.getSelectedItem());
		} else {
			// The title is the id followed by the simple class name in brackets, e.g. an entity
			// with id L1 gives "L1 [Logimat]".
			setTitle(_entity.getId() + " [" + _entity.getClass().getSimpleName() + "]");
			properties.requestFocus();
			setVisible(true);

			// Returns whatever action holds once setVisible(true) returns.
			return action;
		}

		return null;
	}

	@Override
	public void onCreate() {
		properties = new PropertyTable(false);
		description = new JTextArea();
		ports = new BasicTable(new String[] { "direction", "port", "entity" });
		richLinks = new BasicTable(new String[] { "entity", "baseRoutingCost", "allowedItemTypes",
				"forbiddenItemTypes", "requiredTags", "forbiddenTags" });
		tags = new TagsTable(getOwner());
		groups = new GroupsTable(getOwner(), "Parent Group");

		final JPanel paramsTab = DialogUtils.createTabPanel("Properties", tabbedPane);
		final JPanel descriptionTab = DialogUtils.createTabPanel("Description", tabbedPane);

		final JPanel propPanel = new JPanel(new BorderLayout());
		propPanel.add(properties.createPropertyFilterPanel(), BorderLayout.SOUTH);
		propPanel.add(new JScrollPane(properties), BorderLayout.CENTER);
		paramsTab.add(propPanel, BorderLayout.CENTER);

		descriptionTab.setLayout(new BorderLayout());
		descriptionTab.add(new JScrollPane(description), BorderLayout.CENTER);

		supportPanel = new LogimatSupportsPanel(this);
		trayPanel = new LogimatTraysPanel(this);

		final JPanel supportsTab = DialogUtils.createTabPanel("Supports", tabbedPane);
		final JPanel traysTab = DialogUtils.createTabPanel("Trays", tabbedPane);

		supportsTab.add(supportPanel);
		traysTab.add(trayPanel);
	}

	@Override
	public void onPrepare(Entity _entity, boolean _enabled) {
		super.onPrepare(_entity, _enabled);
		properties.prepare(_entity.getProperties());
		properties.setEnabled(_enabled);
		description.setText(_entity.getDescription());
		description.setEnabled(_enabled);
		okButton.setEnabled(_enabled);

		// Uses the entity field that show assigned before calling onPrepare; a non-Logimat entity
		// fails this cast with ClassCastException.
		supportPanel.onPrepare((Logimat) entity);
		trayPanel.onPrepare((Logimat) entity);
	}
}
