/*
 * Draws combo box entries with one shared DefaultListCellRenderer, except JSeparator values, which
 * are returned as their own component so they show as a divider line; selection and focus don't
 * change them.
 */
package com.dalmelix.simulation.editor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * Combo box renderer that shows JSeparator entries as separators.
 */
public class ComboBoxRenderer implements ListCellRenderer<Object> {
	private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof JSeparator)
			return (JSeparator) value;
		return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
