/*
 * Editor dialog for the picking sorter that adds nothing to the generic entity dialog: every hook
 * forwards to the superclass, and onCheck returns false only when the superclass check fails.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityDialog;

import javax.swing.JFrame;

public class PickingSorterDialog extends EntityDialog {

	private static final long serialVersionUID = 1L;
	
	public PickingSorterDialog(JFrame parent) {
		super(parent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onPrepare(Entity _entity, boolean _enabled) {
		super.onPrepare(_entity, _enabled);
	}

	@Override
	public boolean onCheck() {
		boolean b = super.onCheck();
		if (!b) return false;
		
		return true;
	}
}
