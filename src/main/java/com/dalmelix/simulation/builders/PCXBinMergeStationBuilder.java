/*
 * Builds a merging bin station, where two scanners feed one shared conveyor that leads on to a
 * final conveyor. As with the diverter, the build method collects a PCX id and a station name in
 * an OK/Cancel dialog. Only OK leads buildStation to create the four entities and link them.
 * Cancel returns an empty list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXBinMergeStationBuilder implements EntityBuilder {

	@Override
	public String getName() {
		return "PCXBinMergeStation";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public List<Entity> build(Core core, final int layer, final double x, final double y) {
		final List<Entity> entities = new LinkedList<Entity>();
		final JTextField pcxInput = new JTextField("PCX0");
		final JTextField stationInput = new JTextField("STATION");
		final JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1, 5, 5));

		panel.add(DialogUtils.createLabelledComponent("pcxId", pcxInput, 100, 125));
		panel.add(DialogUtils.createLabelledComponent("stationName:", stationInput, 100, 125));

		final int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Any result other than OK leaves the entity list empty, so nothing is added to the
		// layout.
		if (result == JOptionPane.OK_OPTION) {
			final String pcx = pcxInput.getText();
			final String station = stationInput.getText();
			buildStation(x, y, layer, pcx, station, entities);
		}

		return entities;
	}

  public void buildStation( double startx, double starty, final int layer, final String pcx,
        final String station, final List<Entity> entities ) {
    // Create Objects and Connect Network
    // Scanner 11
    PCXBinScanner e1 = new PCXBinScanner();
    e1.setPcxId(pcx);
    e1.setStationName(station);
    e1.setNodeName("11");
    e1.setLayer(layer);
    e1.setPosx(startx);
    e1.setPosy(starty);
    e1.setPosz(0.0);
    e1.setDefaultOutputPort(-1);
    e1.setDefaultNode("");
    e1.onAttributesChanged();
    entities.add(e1);
    // Scanner 21
    PCXBinScanner e2 = new PCXBinScanner();
    e2.setPcxId(pcx);
    e2.setStationName(station);
    e2.setNodeName("21");
    e2.setLayer(layer);
    // Scanner 21 is offset one width right and one height down from scanner 11. This puts it
    // directly below conveyor 12, the conveyor it merges into.
    e2.setPosx(startx + e2.getSizex());
    e2.setPosy(starty + e2.getSizey());
    e2.setPosz(0.0);
    e2.setDefaultOutputPort(-1);
    e2.setDefaultNode("");
    e2.onAttributesChanged();
    entities.add(e2);
    // Conveyor 12
    PCXBinConveyor c3 = new PCXBinConveyor();
    c3.setPcxId(pcx);
    c3.setStationName(station);
    c3.setNodeName("12");
    c3.setLayer(layer);
    c3.setPosx(startx + c3.getSizex());
    c3.setPosy(starty);
    c3.setPosz(0.0);
    c3.onAttributesChanged();
    entities.add(c3);
    // Conveyor 13
    PCXBinConveyor c4 = new PCXBinConveyor();
    c4.setPcxId(pcx);
    c4.setStationName(station);
    c4.setNodeName("13");
    c4.setLayer(layer);
    c4.setPosx(startx + c3.getSizex() + c4.getSizex());
    c4.setPosy(starty);
    c4.setPosz(0.0);
    c4.onAttributesChanged();
    entities.add(c4);

    // -- Connections
    e1.addOutput(c3);
    e2.addOutput(c3);
    c3.addOutput(c4);
  }
}
