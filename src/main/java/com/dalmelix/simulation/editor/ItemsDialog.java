/*
 * Lists every item of every entity in the core as sorted text lines in a non-modal window, with a
 * Refresh button that rebuilds the list. refresh copies what it needs while holding the core's
 * mutex, then sorts and renders outside it. It also puts the item count and core time into the
 * title.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Displays all items.
 */
public class ItemsDialog extends JDialog {
	private static final long	serialVersionUID	= 1L;
	private HighlightedTextWidget	result;
	private Core					core;

	public ItemsDialog(final JFrame frame, final Core core) {
		super(frame, false);

		this.core = core;

		setLayout(new BorderLayout());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setLocationRelativeTo(frame);

		final JButton refreshButton = DialogUtils.createButton("Refresh", new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				refresh();
			}
		});

		result = new HighlightedTextWidget();

		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		tabbedPane.addTab("Result", result);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(refreshButton);

		add(tabbedPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		refresh();
		setVisible(true);
	}

	/**
	 * Refreshes the result.
	 */
	public void refresh() {
		// Only the snapshot is taken under the lock. Sorting and updating the widget happen after
		// release, so the core is held only briefly.
		long time = 0;
		final List<String> list = new ArrayList<String>();
		synchronized (core.getMutex()) {
			// The time is read under the same lock as the entities, so the title time matches the
			// listed state.
			time = core.now();
			for (final Entity entity : core.getEntities()) {
				for (final Item item : entity.getItems()) {
					// Each line holds the item, the entity, the entity's groups only when
					// non-empty, and the item's last input time. For example, item A on entity E
					// without groups and with last input 42 gives "A: E (42)".
					list.add(item + ": " + entity + (entity.getGroups().isEmpty() ? "" : entity.getGroups()) + " (" + item.getLastInputTime() + ")");
				}
			}
		}
		// Sorting uses plain string order, so lines are grouped by the item's text first.
		Collections.sort(list);
		final StringBuilder sb = new StringBuilder();
		for (final String s : list) {
			sb.append(s + "\n");
		}
		result.setText(sb.toString());
		// For example, 3 lines at core time 100 give "Items: 3 (Time: 100)".
		setTitle("Items: " + list.size() + " (Time: " + time + ")");
	}

	public HighlightedTextWidget getResult() {
		return result;
	}

	public void setResult(final HighlightedTextWidget result) {
		this.result = result;
	}

	public Core getCore() {
		return core;
	}

	public void setCore(final Core core) {
		this.core = core;
	}

}
