/*
 * Context-menu function that searches chosen log files for the id of the first selected item, or
 * else the first selected entity. The matches are shown in a new window. Log file names are
 * resolved against the folder given at construction. If the selected files total more than about
 * 10 MB, the user must confirm before the search runs.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.HighlightedTextWidget;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GrepFunction implements ContextFunction {
	private final String folder;

	public GrepFunction(String folder) {
		this.folder = folder;
	}

	@Override
	public String getTitle() {
		return "Grep in antsim.log";
	}

	@Override
	public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		// Offered only when at least one entity or item is selected, because the search term comes
		// from the selection.
		return !selectedEntities.isEmpty() || !selectedItems.isEmpty();
	}

	@Override
	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
		// A null result means the user cancelled the file choice, and nothing happens.
		List<String> files = DialogUtils.confirmLogFiles(null);
		if (files != null) {
			long threshold = 10_000_000;
			long size = 0;
			for (String file : files) {
				size += DialogUtils.getFileSize(folder, file);
			}
			if (size > threshold) {
				// Integer division rounds the size down to whole megabytes. For example,
				// 23,456,789 bytes is shown as 23 MB.
				String message = "The size of the selected files exceed " + size / 1_000_000 + " MB. Continue?";
				int confirm = JOptionPane.showConfirmDialog(null, message, "Grep", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (confirm != JOptionPane.OK_OPTION) {
					return false;
				}
			}
			// Items take precedence over entities. Only the first selected element's id is
			// searched.
			if (!selectedItems.isEmpty()) {
				grep(files, selectedItems.get(0).getId());
			} else if (!selectedEntities.isEmpty()) {
				grep(files, selectedEntities.get(0).getId());
			}
		}

		return false;
	}

	public boolean grep(List<String> files, String expression) {
		StringBuilder s = new StringBuilder();
		for (String file : files) {
			// The id is wrapped in ".*" on both sides to form a match-anywhere pattern. Each
			// file's result is appended in the order the files were chosen.
			String grep = DialogUtils.grep(".*" + expression + ".*", folder, file);
			s.append(grep);
		}
		JFrame frame = new JFrame();
		frame.setTitle("Grep '" + expression + "'");
		frame.setSize(800, 600);
		frame.setLocationRelativeTo(null);
		// DISPOSE_ON_CLOSE frees the result window when it is closed, without affecting the
		// application's main frame.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setLayout(new BorderLayout());
		HighlightedTextWidget text = new HighlightedTextWidget();
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
		text.setText(s.toString());
		frame.add(text, BorderLayout.CENTER);
		frame.setVisible(true);
		return false;
	}

	public boolean enableInEditor() {
		return true;
	}

	public boolean enableInAnimation() {
		return true;
	}
}
