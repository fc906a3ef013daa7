/*
 * Base dialog for overhead units offering a system-error combo box: one method fills it with a
 * NONE entry plus the errors relevant to the unit's type string, the other maps the chosen text
 * back onto the unit.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.OverheadCarrierSystemError;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class OverheadEntityRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	protected static final String SYSTEM_ERROR_NONE = "NONE";

	public OverheadEntityRuntimeDialog(final JFrame pParent) {
		super(pParent);
	}
	
	protected void prepareUnitSystemErrorComboBox(JComboBox<String> errors, AbstractOverheadUnit unit) {
		List<OverheadCarrierSystemError> relevantErrors = OverheadCarrierSystemError.getRelevantSystemErrorsByUnitType(unit.getUnitTypeString());
		// NONE is added before the relevant errors, so it is always the first entry.
		errors.addItem(SYSTEM_ERROR_NONE);
		for (OverheadCarrierSystemError error : relevantErrors) {
			errors.addItem(error.toString());
		}
	}
	
	protected void updateUnitError(String selectedItemSystemError, AbstractOverheadUnit unit) {
		// NONE clears the error with null; any other text must be a constant name of
		// OverheadCarrierSystemError, since Enum.valueOf throws IllegalArgumentException
		// otherwise.
		if (selectedItemSystemError.equals(SYSTEM_ERROR_NONE)) {
			unit.setSystemError(null);
		} else {
			unit.setSystemError(Enum.valueOf(OverheadCarrierSystemError.class, selectedItemSystemError));
		}
	}
}
