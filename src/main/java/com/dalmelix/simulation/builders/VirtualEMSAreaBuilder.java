/*
 * Asks for a vehicle count and builds a closed square track of EMS waypoints on which that many
 * vehicles start, plus one conveyor feeding the first waypoint and one taking from the first
 * waypoint of the third side. buildCircle creates the waypoints, links them into a ring, adds the
 * loading and unloading rules, then adds the two conveyors and finally the vehicles, all into one
 * list whose indices the later steps depend on. Cancelling the dialog returns an empty list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualEMSVehicle;
import com.dalmelix.simulation.entities.VirtualEMSWaypoint;
import com.dalmelix.simulation.entities.VirtualLoadingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VirtualEMSAreaBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "VirtualEMSArea";
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new LinkedList<Entity>();

		JTextField vehiclesNumberField = new JTextField("5");

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("vehiclesNumber",
				vehiclesNumberField, 100, 125));
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			int vehiclesNumber = IntegerProperty.parseInteger(vehiclesNumberField.getText(), 80);
			buildCircle(x, y, layer, vehiclesNumber, entities);
		}
		return entities;
	}

	/**
	 * Expects an empty list, since it casts every element to a waypoint and addresses waypoints by
	 * index from 0. With n vehicles each side gets n + 1 waypoints spaced 2.6 apart, 4n + 4 in
	 * all; n = 5 gives 24, ids VirtualEMSWaypoint0 to VirtualEMSWaypoint23.
	 */
	public void buildCircle(double startx, double starty, int layer, int vehiclesNumber,
			List<Entity> entities) {
		double d = 2.6;
		int count = 0;

		int sideCount = vehiclesNumber + 1;
		// Waypoints start 1.3 to the right of the feed conveyor, which is placed at startx.
		double x = startx + 1.3;
		double y = starty;
		for (int i = 0; i < sideCount; i++) {
			VirtualEMSWaypoint waypoint = new VirtualEMSWaypoint();
			waypoint.setId("VirtualEMSWaypoint" + count++);
			waypoint.setLayer(layer);
			waypoint.setPosx(x + i * d);
			waypoint.setPosy(y);
			waypoint.setPosz(0);
			entities.add(waypoint);
		}
		for (int i = 0; i < sideCount; i++) {
			VirtualEMSWaypoint waypoint = new VirtualEMSWaypoint();
			waypoint.setId("VirtualEMSWaypoint" + count++);
			waypoint.setLayer(layer);
			// Each side stops one step short of the next corner, where the following side begins,
			// so no corner waypoint is created twice.
			waypoint.setPosx(x + sideCount * d);
			waypoint.setPosy(y + i * d);
			waypoint.setPosz(0);
			entities.add(waypoint);
		}
		for (int i = 0; i < sideCount; i++) {
			VirtualEMSWaypoint waypoint = new VirtualEMSWaypoint();
			waypoint.setId("VirtualEMSWaypoint" + count++);
			waypoint.setLayer(layer);
			waypoint.setPosx(x + (sideCount - i) * d);
			waypoint.setPosy(y + sideCount * d);
			waypoint.setPosz(0);
			entities.add(waypoint);
		}
		for (int i = 0; i < sideCount; i++) {
			VirtualEMSWaypoint waypoint = new VirtualEMSWaypoint();
			waypoint.setId("VirtualEMSWaypoint" + count++);
			waypoint.setLayer(layer);
			waypoint.setPosx(x);
			waypoint.setPosy(y + (sideCount - i) * d);
			waypoint.setPosz(0);
			entities.add(waypoint);
		}
		// Each waypoint takes the previous one as input and waypoint 0 takes the last one, closing
		// the ring.
		for (int i = 0; i < entities.size(); i++) {
			VirtualEMSWaypoint waypoint = (VirtualEMSWaypoint) entities.get(i);
			if (i > 0) {
				waypoint.addInput(entities.get(i - 1));
			} else {
				waypoint.addInput(entities.get(entities.size() - 1));
			}
		}
		
		// unloading happens at the first waypoint of the third side, where tpr picks up
		((VirtualEMSWaypoint) entities.get(0)).getLoadingStrategies().add(new VirtualLoadingStrategy(".*"));
		((VirtualEMSWaypoint) entities.get(2 * vehiclesNumber + 2)).getUnloadingStrategies().add(new VirtualLoadingStrategy(".*"));
		
		VirtualConveyor tps = new VirtualConveyor();
		tps.setDefaultOutputPort(-1);
		tps.setLayer(layer);
		tps.setPosx(startx);
		tps.setPosy(starty);
		tps.setPosz(0);
		entities.add(tps);
		
		VirtualConveyor tpr = new VirtualConveyor();
		tpr.setDefaultOutputPort(-1);
		tpr.setLayer(layer);
		// One step d past the unloading waypoint: for n = 5 that waypoint is index 12 at startx +
		// 16.9, starty + 15.6, and this conveyor lands at startx + 18.2.
		tpr.setPosx(startx + (vehiclesNumber + 1) * d + d);
		tpr.setPosy(starty + (vehiclesNumber + 1) * d);
		tpr.setPosz(0);
		entities.add(tpr);
		
		tps.addOutput(entities.get(0));
		tpr.addInput(entities.get(2 * vehiclesNumber + 2));
		
		// Vehicles start on waypoints 0 to n - 1, which all lie on the first side because it holds
		// n + 1 waypoints, and are drawn in a column at startx from starty + 2.6.
		for (int i = 0; i < vehiclesNumber; i++) {
			VirtualEMSVehicle vehicle = new VirtualEMSVehicle();
			vehicle.setLayer(layer);
			vehicle.setPosx(startx);
			vehicle.setPosy(starty + i * d + d);
			vehicle.setPosz(0);
			vehicle.setInitialWaypoint(entities.get(i).getId());
			entities.add(vehicle);
		}
	}
}
