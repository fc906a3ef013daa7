/*
 * Entity in the Robot category with no behaviour of its own: its hooks only defer to Entity, its
 * timeout does nothing, it is always drawn in the first occupied colour, and its runtime view is a
 * TT08xxTelegramRobotRuntimeDialog.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.TT08xxTelegramRobotRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;

import java.awt.Color;

import javax.swing.JFrame;

public class TT08xxTelegramRobot extends Entity {
	private static final long serialVersionUID = 1L;
	
	@Override
	public String getCategory() {
		return "Robot";
	}
	
	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	public void onStarted() {
		super.onStarted();
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
	}

	@Override
	public String getToolTip() {
		return super.getToolTip();
	}

	@Override
	public void onTimeout() {
	}
	
	@Override
	public Color getBackgroundColor() {
		return core.entityOccupiedColor1;
	}
	
    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
        return new TT08xxTelegramRobotRuntimeDialog(parent);
    }
	
}
