/*
 * Asks for the number of conveyors along each side and builds a closed square loop of conveyors,
 * each taking the previous one as input. build passes one less than the entered count because
 * buildCircle counts each side without the corner it shares with the next side. Cancelling returns
 * an empty list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VirtualLoopBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "VirtualLoop";
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public List<Entity> build(Core core, int layer, double x, double y) {
		List<Entity> entities = new LinkedList<Entity>();

		JTextField sideInput = new JTextField("5");

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panel.add(DialogUtils
				.createLabelledComponent("sideCount:", sideInput, 100, 125));
		int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			int sideCount = IntegerProperty.parseInteger(sideInput.getText(), 0);
			// With the default 5, buildCircle gets 4 and builds 16 conveyors whose sides each span
			// five positions, corners included; an entry of 1 or less builds nothing.
			buildCircle(x, y, layer, sideCount - 1, entities);
		}
		return entities;
	}

	/**
	 * Expects an empty list, because it casts every element to VirtualConveyor and links them by
	 * index. Each side stops one conveyor short of the next corner, where the following side
	 * starts, so 4 * sideCount conveyors are built.
	 */
	public void buildCircle(double x, double y, int layer, int sideCount,
			List<Entity> entities) {
		for (int i = 0; i < sideCount; i++) {
			VirtualConveyor conveyor = new VirtualConveyor();
			conveyor.setDefaultOutputPort(0);
			conveyor.setLayer(layer);
			conveyor.setPosx(x + i * conveyor.getSizex());
			conveyor.setPosy(y);
			conveyor.setPosz(0);
			entities.add(conveyor);
		}
		for (int i = 0; i < sideCount; i++) {
			VirtualConveyor conveyor = new VirtualConveyor();
			conveyor.setDefaultOutputPort(0);
			conveyor.setLayer(layer);
			conveyor.setPosx(x + sideCount * conveyor.getSizex());
			conveyor.setPosy(y + i * conveyor.getSizey());
			conveyor.setPosz(0);
			entities.add(conveyor);
		}
		for (int i = 0; i < sideCount; i++) {
			VirtualConveyor conveyor = new VirtualConveyor();
			conveyor.setDefaultOutputPort(0);
			conveyor.setLayer(layer);
			conveyor.setPosx(x + (sideCount - i) * conveyor.getSizex());
			conveyor.setPosy(y + sideCount * conveyor.getSizey());
			conveyor.setPosz(0);
			entities.add(conveyor);
		}
		for (int i = 0; i < sideCount; i++) {
			VirtualConveyor conveyor = new VirtualConveyor();
			conveyor.setDefaultOutputPort(0);
			conveyor.setLayer(layer);
			conveyor.setPosx(x);
			conveyor.setPosy(y + (sideCount - i) * conveyor.getSizey());
			conveyor.setPosz(0);
			entities.add(conveyor);
		}
		// Linking in list order turns the four sides into a ring, with the first conveyor taking
		// the last as its input.
		for (int i = 0; i < entities.size(); i++) {
			VirtualConveyor conveyor = (VirtualConveyor) entities.get(i);
			if (i > 0) {
				conveyor.addInput(entities.get(i - 1));
			} else {
				conveyor.addInput(entities.get(entities.size() - 1));
			}
		}
	}
}
