/*
 * Shows a list of items as check boxes whose checked state lives in each CheckBoxListItem, kept
 * apart from the JList selection highlight. The model wraps every item when it is built and checks
 * those whose positions are in the preselected set. A mouse press flips the checked state of the
 * item under the pointer and repaints just that cell. The renderer draws each item as a JCheckBox
 * that reflects that state, and getSelectedIndicies reads back the positions of the checked items.
 */
package com.dalmelix.simulation.editor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class CheckBoxList<T> extends JList<CheckBoxList.CheckBoxListItem> {
	private static final long serialVersionUID = 1L;

	public CheckBoxList(final T[] items, final Set<Integer> preSelected) {
		// Arrays.asList gives a fixed-size view of the array, which the model only reads by index.
		this(Arrays.asList(items), preSelected);
	}

	public CheckBoxList(final List<T> items, final Set<Integer> preSelected) {
		super(new CheckBoxListModel<T>(items, preSelected));

		setCellRenderer(new CheckBoxListCellRenderer());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent event) {
				final JList<CheckBoxListItem> list = CheckBoxList.this;
				// locationToIndex returns -1 only for an empty list; a press below the last row
				// maps to the nearest row, so that row is toggled.
				final int index = list.locationToIndex(event.getPoint());
				if (index != -1) {
					final CheckBoxListItem item = list.getModel().getElementAt(index);
					item.setSelected(!item.isSelected());
					// The renderer is a single reused stamp, so the new checked state only shows
					// once the cell is repainted.
					list.repaint(list.getCellBounds(index, index));
				}
			}
		});
	}

	/**
	 * Returns positions, not contents: with items A, B and C and only C checked, the result is
	 * {2}. The JList selection highlight plays no part.
	 */
	public Set<Integer> getSelectedIndicies() {
		final Set<Integer> result = new HashSet<Integer>();
		@SuppressWarnings("unchecked")
		final CheckBoxListModel<T> model = (CheckBoxListModel<T>) getModel();
		for (int i = 0; i < model.getSize(); i++) {
			final CheckBoxListItem cbli = getModel().getElementAt(i);
			if (cbli.isSelected()) {
				result.add(i);
			}
		}
		return result;
	}

	public static class CheckBoxListModel<T> extends AbstractListModel<CheckBoxListItem> {
		private static final long serialVersionUID = 1L;
		private final CheckBoxListItem[] data;

		public CheckBoxListModel(final List<T> items, final Set<Integer> preSelected) {
			data = new CheckBoxListItem[items.size()];
			for (int i = 0; i < items.size(); i++) {
				data[i] = new CheckBoxListItem<T>(items.get(i));
				// Only positions 0 to size-1 are tested, so negative or too-large entries in
				// preSelected have no effect.
				data[i].setSelected(preSelected.contains(i));
			}
		}

		@Override
		public int getSize() {
			return data.length;
		}

		@Override
		public CheckBoxListItem getElementAt(final int i) {
			return data[i];
		}
	}

	public static class CheckBoxListItem<T> {
		private T content;
		private boolean selected;

		public CheckBoxListItem(final T content) {
			this.content = content;
			selected = false;
		}

		public T getContent() {
			return content;
		}

		public void setContent(final T content) {
			this.content = content;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(final boolean selected) {
			this.selected = selected;
		}

		@Override
		public String toString() {
			return content.toString();
		}
	}

	public static class CheckBoxListCellRenderer extends JCheckBox
			implements ListCellRenderer<CheckBoxListItem> {
		private static final long serialVersionUID = 1L;

		public CheckBoxListCellRenderer() {
			setBorder(new EmptyBorder(2, 2, 2, 2));
			setFont(getFont().deriveFont(Font.PLAIN));
		}

		@Override
		public Component getListCellRendererComponent(final JList<? extends CheckBoxListItem> list,
				final CheckBoxListItem value, final int index, final boolean isSelected,
				final boolean cellHasFocus) {
			// The check mark follows the item's own flag, while the colours below follow the JList
			// selection, so a row can be highlighted without being checked.
			setSelected(value.isSelected());
			setText(value.toString());

			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

			setFocusPainted(false);
			setBorderPainted(true);

			// The same component instance is returned for every cell and reconfigured on each
			// call.
			return this;
		}
	}
}
