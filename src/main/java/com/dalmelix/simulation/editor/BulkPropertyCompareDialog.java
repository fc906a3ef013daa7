/*
 * A modal dialog that shows one property key for several containers in a PropertyBulkEditTable and
 * lets the user compare or edit the values. Callers call prepare with the containers, then show.
 * show blocks until the dialog is hidden and returns the Action that onAccept built, or null if
 * the user cancelled or nothing was built. OK commits the table edit, checks each container's
 * value and then the table's own check, and shows the first error found. Values are looked up in
 * the table by each container's toString.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.Action;
import com.dalmelix.simulation.actions.BulkChangeGroupPropertyAction;
import com.dalmelix.simulation.actions.BulkChangePropertyAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.IPropertyContainer;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.apache.commons.lang3.tuple.Pair;

public class BulkPropertyCompareDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected JTabbedPane tabbedPane;

	protected JButton okButton;

	protected JButton cancelButton;

	protected List<IPropertyContainer> entities;

	protected String propertyKey;

	protected Core core;

	protected PropertyBulkEditTable properties;

	protected Action action;

	public BulkPropertyCompareDialog(String propertyKey, String header, Window parent) {
		super(parent);
		this.propertyKey = propertyKey;

		setModal(true);
		setLayout(new BorderLayout());
		setTitle("Bulk Property Edit/Compare");
		setSize(480, 600);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		// Closing the window discards edits without the unsaved-changes question that Escape asks.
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
		getRootPane().setDefaultButton(okButton);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);

		// Ctrl+Enter works like OK, but only while OK is enabled, so a read-only show ignores it.
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (okButton.isEnabled())
					ok();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Escape asks for confirmation only when the table reports changed values;
				// choosing No keeps the dialog open.
				if (properties.hasAnyValuesChangedNow()
						&& JOptionPane.showConfirmDialog(BulkPropertyCompareDialog.this,
								"There are unsaved changes!\nAre you sure you want to close the dialog and lose the changes?",
								"Question", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
					return;
				}
				cancel();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		properties = new PropertyBulkEditTable(header, false);

		JPanel paramsTab = DialogUtils.createTabPanel("Property", tabbedPane);
		JPanel propPanel = new JPanel(new BorderLayout());
		propPanel.add(properties.createPropertyFilterPanel(), BorderLayout.SOUTH);
		propPanel.add(new JScrollPane(properties), BorderLayout.CENTER);
		paramsTab.add(propPanel, BorderLayout.CENTER);
	}

	/**
	 * The dialog stays open when a check fails, so the user can correct the value.
	 */
	private void ok() {
		properties.acceptEdit();
		if (onCheck()) {
			onAccept();
			setVisible(false);
		}
	}

	private void cancel() {
		properties.cancelEdit();
		setVisible(false);
	}

	/**
	 * Must run before show. The first tab, created in the constructor, is renamed with the
	 * property key.
	 */
	public void prepare(List<IPropertyContainer> list) {
		this.entities = list;
		onPrepare();
		tabbedPane.setTitleAt(0, "Property " + propertyKey);
	}

	/**
	 * Resets action so each call returns only what this session produced. Because the dialog is
	 * modal, setVisible blocks until ok or cancel hides it.
	 */
	public Action show(Core _core, boolean _enabled) {
		action = null;
		core = _core;
		properties.setReadOnly(!_enabled);
		okButton.setEnabled(_enabled);

		tabbedPane.getSelectedComponent().requestFocusInWindow();
		setVisible(true);
		return action;
	}

	public void addDefaultValue(IPropertyContainer defaults) {
		properties.addDefaultValue(defaults);
	}

	protected void onPrepare() {
		properties.prepare(entities, propertyKey);
		properties.updateRowFilter();
		properties.setEnabled(true);
	}

	/**
	 * Containers are checked in list order and the first message stops the loop. The table's own
	 * check runs only when every container accepted its value.
	 */
	public boolean onCheck() {
		String msg = null;
		for (IPropertyContainer entity : entities) {
			String value = properties.getPropertyValueForKey(entity.toString());
			msg = entity.onCheckProperty(propertyKey, value);
			if (msg != null)
				break;
		}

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
		// The first element decides the action type, so the list must be non-empty and every
		// element is cast to that type. A first element that is neither an Entity nor an
		// EntityGroup leaves action null.
		if (entities.get(0) instanceof Entity) {
			List<Pair<Entity, String>> list = new ArrayList<>(entities.size());
			entities.forEach(e -> list.add(Pair.of((Entity) e, properties.getPropertyValueForKey(e.toString()))));

			action = new BulkChangePropertyAction(propertyKey, list);
		} else if (entities.get(0) instanceof EntityGroup) {
			List<Pair<EntityGroup, String>> list = new ArrayList<>(entities.size());
			entities.forEach(e -> list.add(Pair.of((EntityGroup) e, properties.getPropertyValueForKey(e.toString()))));

			action = new BulkChangeGroupPropertyAction(propertyKey, list);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + propertyKey + "]";
	}

	public PropertyBulkEditTable getProperties() {
		return properties;
	}
}
