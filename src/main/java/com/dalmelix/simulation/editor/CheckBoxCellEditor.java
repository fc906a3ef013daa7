/*
 * A cell editor backed by a check box: it edits Boolean values, accepts the strings "true" and
 * "false", and returns the box's state as a Boolean.
 */
package com.dalmelix.simulation.editor;

import javax.swing.JCheckBox;

public class CheckBoxCellEditor extends AbstractButtonCellEditor<JCheckBox> {
	private static final long serialVersionUID = 1L;

	public CheckBoxCellEditor(JCheckBox button) {
		super(button);
	}

	@Override
	public Object getCellEditorValue() {
		return button.isSelected();
	}

	@Override
	public void setValue(Object value) {
		if (value instanceof Boolean) {
			button.setSelected(((Boolean) value).booleanValue());
		} else if (value instanceof String) {
			// Boolean.valueOf gives true only for "true" in any case. Values of other types leave
			// the box unchanged.
			button.setSelected(Boolean.valueOf((String) value));
		}
	}

	@Override
	public void doToggleValue() {
		setValue(!button.isSelected());
	}
}
