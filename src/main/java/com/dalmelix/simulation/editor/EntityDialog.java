/*
 * Modal dialog for viewing and editing one entity across tabs for properties, description, ports,
 * rich links, groups and tags. The constructor builds the frame and the key bindings, then calls
 * onCreate to build the tabs. Each call to show fills the tabs through onPrepare and blocks until
 * the dialog is hidden. OK commits the table edit, validates with onCheck and, on success, records
 * the changes in an EditAction through onAccept and notifies the entity, while cancel discards the
 * edit. show returns that action, or null when the dialog was cancelled or closed.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class EntityDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected JTabbedPane tabbedPane;
	protected JButton okButton;
	protected JButton cancelButton;
	protected JTextArea description;
	protected BasicTable ports;
	protected BasicTable richLinks;
	protected TagsTable tags;
	protected GroupsTable groups;
	protected Entity entity;
	protected Core core;
	protected PropertyTable properties;
	/**
	 * Set only by onAccept and cleared at the start of each show, so it is the result handed back
	 * to the caller.
	 */
	protected EditAction action;

	public EntityDialog(Window parent) {
		super(parent);
		setModal(true);
		setLayout(new BorderLayout());
		setTitle("EntityDialog");
		setSize(480, 600);
		// A null argument centres the dialog on the screen rather than on the parent window.
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		// Closing with the window's close button cancels at once, without the unsaved-changes
		// prompt that Escape shows.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		okButton.setDefaultCapable(true);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		// Plain Enter triggers OK through the default button; the Ctrl+Enter binding below also
		// reaches OK while focus is in a component that consumes plain Enter, such as the
		// description text area.
		getRootPane().setDefaultButton(okButton);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);

		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Read-only mode disables the OK button, and this guard keeps the shortcut from
				// saving in that mode.
				if (okButton.isEnabled())
					ok();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only pending changes in the property table trigger the prompt; edits on the
				// other tabs close without asking.
				if (properties.hasAnyValuesChangedNow()) {
					if (JOptionPane.showConfirmDialog(EntityDialog.this,
							"There are unsaved changes!\nAre you sure you want to close the dialog and lose the changes?",
							"Question", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
						return;
					}
				}

				cancel();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Because this call comes from the constructor, an override in a subclass runs before that
		// subclass's own field initializers.
		onCreate();
	}

	private void ok() {
		// acceptEdit runs first so a value still being typed into a cell is committed before
		// validation; if the check fails, the dialog stays open with that value.
		properties.acceptEdit();
		if (onCheck()) {
			onAccept();
			// The entity is notified and reset only after onAccept has built the action, and never
			// on cancel.
			entity.onPropertiesChanged();
			entity.onReset();
			setVisible(false);
		}
	}

	private void cancel() {
		properties.cancelEdit();
		setVisible(false);

	}

	public EditAction show(Entity _entity, Core _core, boolean _enabled) {
		entity = _entity;
		core = _core;
		// Cleared so that a cancel returns null rather than the action left over from an earlier
		// showing of this reused dialog.
		action = null;

		onPrepare(_entity, _enabled);
		setTitle(_entity.getId() + " [" + _entity.getClass().getSimpleName() + "]");
		// Focus is requested before the dialog is shown, so the selected tab receives it once the
		// window appears.
		tabbedPane.getSelectedComponent().requestFocusInWindow();
		// Calling setVisible(true) on this modal dialog blocks until ok or cancel hides it, so
		// action is final by the time it is returned.
		setVisible(true);

		return action;
	}

	public void setDefaultValues(IPropertyContainer defaults) {
		properties.setDefaultValues(defaults);
	}

	public void onCreate() {
		properties = new PropertyTable(false);
		description = new JTextArea();
		ports = new BasicTable(new String[] { "direction", "port", "entity" });
		richLinks = new BasicTable(new String[] { "entity", "baseRoutingCost", "allowedItemTypes", "forbiddenItemTypes",
				"requiredTags", "forbiddenTags", "tcmIgnore" });
		// The tags and groups tables receive the dialog's owner window rather than the dialog
		// itself.
		tags = new TagsTable(getOwner());
		groups = new GroupsTable(getOwner(), "Parent Group");

		JPanel paramsTab = DialogUtils.createTabPanel("Properties", tabbedPane);
		JPanel descriptionTab = DialogUtils.createTabPanel("Description", tabbedPane);
		JPanel portsTab = DialogUtils.createTabPanel("Ports", tabbedPane);
		JPanel richLinksTab = DialogUtils.createTabPanel("Rich Links", tabbedPane);
		JPanel groupsTab = DialogUtils.createTabPanel("Groups", tabbedPane);
		JPanel tagsTab = DialogUtils.createTabPanel("Tags", tabbedPane);

		JPanel propPanel = new JPanel(new BorderLayout());
		propPanel.add(properties.createPropertyFilterPanel(), BorderLayout.SOUTH);
		propPanel.add(new JScrollPane(properties), BorderLayout.CENTER);
		paramsTab.add(propPanel, BorderLayout.CENTER);

		descriptionTab.setLayout(new BorderLayout());
		descriptionTab.add(new JScrollPane(description), BorderLayout.CENTER);
		portsTab.setLayout(new BorderLayout());
		portsTab.add(new JScrollPane(ports), BorderLayout.CENTER);
		richLinksTab.setLayout(new BorderLayout());
		richLinksTab.add(new JScrollPane(richLinks), BorderLayout.CENTER);
		tagsTab.setLayout(new BorderLayout());
		tagsTab.add(new JScrollPane(tags), BorderLayout.CENTER);
		groupsTab.setLayout(new BorderLayout());
		groupsTab.add(new JScrollPane(groups), BorderLayout.CENTER);
	}

	public void onPrepare(Entity _entity, boolean _enabled) {
		properties.setEntity(_entity);
		properties.prepare(_entity.getProperties());
		properties.setReadOnly(!_enabled);
		properties.setEnabled(true);

		description.setText(_entity.getDescription());
		description.setEnabled(_enabled);

		int row = 0;
		// Inputs fill the first rows and outputs follow, each numbered within its own list: two
		// inputs and one output give the rows input 0, input 1 and output 0.
		ports.setRowCount(_entity.getInputs().size() + _entity.getOutputs().size());

		for (int i = 0; i < _entity.getInputs().size(); i++) {
			Entity input = _entity.getInputs().get(i);
			ports.setValueAt("input", row, 0);
			ports.setValueAt(i, row, 1);
			ports.setValueAt(input.toString(), row, 2);
			row++;
		}

		for (int i = 0; i < _entity.getOutputs().size(); i++) {
			Entity output = _entity.getOutputs().get(i);
			ports.setValueAt("output", row, 0);
			ports.setValueAt(i, row, 1);
			ports.setValueAt(output.toString(), row, 2);
			row++;
		}

		ports.setEnabled(_enabled);

		richLinks.setRowCount(_entity.getRichLinks().size());
		row = 0;

		for (MfsRichLink link : _entity.getRichLinks()) {
			// Column 0 names the entity at the other end of the link, whichever direction the link
			// runs.
			if (link.isOutputFrom(_entity)) {
				richLinks.setValueAt(link.getInputToName(), row, 0);
			} else {
				richLinks.setValueAt(link.getOutputFromName(), row, 0);
			}

			richLinks.setValueAt(link.getBaseRoutingCost(), row, 1);

			// One StringListProperty is reused to turn each list into its text value before that
			// value goes into the table.
			StringListProperty property = new StringListProperty();
			property.setList(link.getAllowedItemTypes());
			richLinks.setValueAt(property.getValue(), row, 2);

			property.setList(link.getForbiddenItemTypes());
			richLinks.setValueAt(property.getValue(), row, 3);

			property.setList(link.getRequiredTags());
			richLinks.setValueAt(property.getValue(), row, 4);

			property.setList(link.getForbiddenTags());
			richLinks.setValueAt(property.getValue(), row, 5);

			richLinks.setValueAt(link.isTcmIgnore(), row, 6);

			row++;
		}

		richLinks.setEnabled(_enabled);

		onPrepareTags(_enabled);
		onPrepareGroups(_enabled);
		okButton.setEnabled(_enabled);

		// Filter status is refreshed last, after the property table holds the new entity and its
		// values.
		properties.updateFilterStatus();
	}

	public void onPrepareTags(boolean _enabled) {
		Set<String> tagKeys = new HashSet<>(entity.getTags().keySet());
		// The tag choices combine the entity's own tags with all registered tags, so a tag already
		// on the entity stays selectable even if it is not registered.
		tagKeys.addAll(Editor.getCurrentInstance().getRegisteredTags().keySet());
		tags.setComboTags(tagKeys);
		tags.onPrepare(_enabled, entity.getTags());
	}

	public void onPrepareGroups(boolean _enabled) {
		// The TreeSet puts the group names in natural string order for the combo box.
		Set<String> groupNames = new TreeSet<>(core.getEntityGroupNames());
		groups.setComboGroups(groupNames);
		groups.onPrepare(_enabled, entity.getGroups(), null);
	}

	public boolean onCheck() {
		// The entity's own check runs first, and the table's check runs only if the entity reports
		// no problem, so at most one message is shown.
		String msg = entity.onCheck(properties);

		if (msg == null) {
			msg = properties.check();
		}

		if (msg != null) {
			DialogUtils.showError(msg, this);
			return false;
		}

		return true;
	}

	public void onAccept() {
		// The action pairs the entity's current description with the new text from the text area.
		action = new EditAction(entity, entity.getDescription(), description.getText());
		properties.accept(action);
		groups.onAccept().forEach(x -> action.addGroup(x));

		// Each tag row becomes one addTag call, with column 0 as the key and column 1 as the
		// value.
		for (int row = 0; row < tags.getRowCount(); row++) {
			action.addTag((String) tags.getValueAt(row, 0), tags.getValueAt(row, 1));
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + entity.getId() + "]";
	}

	public PropertyTable getProperties() {
		return properties;
	}
}
