/*
 * Context menu entry for a single selected MotumAGV that lets the user queue commands for it.
 * isEnabled and action share the same selection test. action schedules a dialog on the Swing event
 * thread that asks for from and to waypoint numbers and pick, drop and charge flags. On OK it
 * computes the segments between the waypoints and adds them with the flags as commands while
 * holding the core's mutex.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.motum.MotumAGV;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MotumAGVCommandFunction implements ContextFunction 
{
	public String getTitle() 
	{
		return "AGV: add commands";
	}

	public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		// Exactly one selected entity, and that entity must be a MotumAGV; a null list or a
		// multi-selection disables the entry.
		if(selectedEntities != null && selectedEntities.size() == 1)
		{
			Entity selected = selectedEntities.get(0);
			if(selected instanceof MotumAGV)
			{
				return true;
			}
		}
		return false;
	}

	public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) 
	{
		if(selectedEntities != null && selectedEntities.size() == 1)
		{
			Entity selected = selectedEntities.get(0);
			if(selected instanceof MotumAGV)
			{
				MotumAGV agv = (MotumAGV)selected;
				showDialog(agv);
			}
		}
		// Always false, since the dialog runs later and its outcome is not known here.
		return false;
	}
	
	public void showDialog(final MotumAGV agv)
	{
		// invokeLater queues the dialog, so action returns before the user has answered it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() 
			{
				// With no current from waypoint no dialog appears, so within this block the from
				// field always starts with that waypoint's number.
				if(agv.getFrom() != null)
				{
					JTextField fromInput = new JTextField(getCurrentWaypoint(agv));
					JTextField toInput = new JTextField("0");
					JCheckBox pickInput = new JCheckBox();
					JCheckBox dropInput = new JCheckBox();
					JCheckBox chargeInput = new JCheckBox();

					DialogUtils.enableAutoFocus(toInput);

					JPanel panel = new JPanel();
					panel.setLayout(new GridLayout(5, 1, 5, 5));
					panel.add(DialogUtils.createLabelledComponent("from:", fromInput, 100, 125));
					panel.add(DialogUtils.createLabelledComponent("to:", toInput, 100, 125));
					panel.add(DialogUtils.createLabelledComponent("pick:", pickInput, 100, 125));
					panel.add(DialogUtils.createLabelledComponent("drop:", dropInput, 100, 125));
					panel.add(DialogUtils.createLabelledComponent("charge:", chargeInput, 100, 125));

					int result = JOptionPane.showConfirmDialog(null, panel, "AGV Commands", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(result == JOptionPane.OK_OPTION)
					{
						// Integer.parseInt throws NumberFormatException for non-numeric or empty
						// text; nothing here catches it, so no commands are added in that case.
						int from = Integer.parseInt(fromInput.getText());
						int to = Integer.parseInt(toInput.getText());
						// Each unticked box is passed as null, so only the ticked actions are
						// given a command string.
						String pick = pickInput.isSelected() ? "PICK" : null;
						String drop = dropInput.isSelected() ? "DROP" : null;
						String charge = chargeInput.isSelected() ? "CHARGE" : null;
						// Both segment computation and command adding happen under the core mutex,
						// so other code synchronizing on it never sees one without the other.
						synchronized(agv.getCore().getMutex())
						{
							List<String> segments = agv.computeSegmentsTo(from, to);
							agv.addCommands(pick, drop, charge, segments.toArray(new String[0]));
						}
					}
				}
			}
		});
	}

	/**
	 * Waypoint number of the AGV's from position as text, or "0" when it has none.
	 */
	public String getCurrentWaypoint(MotumAGV agv)
	{
		if(agv.getFrom() != null)
		{
			return Integer.toString(agv.getFrom().getNumber());
		}
		else
		{
			return "0";
		}
	}
}
