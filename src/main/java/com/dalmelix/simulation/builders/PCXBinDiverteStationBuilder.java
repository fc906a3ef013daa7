/*
 * Builds a small diverting bin station, where one scanner feeds a conveyor that splits into two
 * branches. The build method asks for a PCX id and a station name in an OK/Cancel dialog. Only
 * when OK is pressed does buildStation create the four entities, add them to the returned list and
 * link their outputs. On Cancel the list comes back empty.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinRoutingStrategy;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXBinDiverteStationBuilder implements EntityBuilder {
  public String getName() {
    return ("PCXBinDiverteStation");
  }

  public String getCategory() {
    return ("Bin");
  }

  public List<Entity> build( final Core core, final int layer, final double x, final double y ) {
    final List<Entity> entities = new LinkedList<Entity>();
    final JTextField pcxInput = new JTextField("PCX0");
    final JTextField stationInput = new JTextField("STATION");
    final JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(2, 1, 5, 5));

    panel.add(DialogUtils.createLabelledComponent("pcxId:", pcxInput, 100, 125));
    panel.add(DialogUtils.createLabelledComponent("stationName:", stationInput, 100, 125));

    final int result = JOptionPane.showConfirmDialog(null, panel, "Summary",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    // Cancelling or closing the dialog skips buildStation, so the caller gets an empty list and
    // nothing is placed.
    if (result == JOptionPane.OK_OPTION) {
      final String pcx = pcxInput.getText();
      final String station = stationInput.getText();
      buildStation(x, y, layer, pcx, station, entities);
    }

    return (entities);
  }

  public void buildStation( double startx, double starty, final int layer, final String pcx,
        final String station, final List<Entity> entities ) {
    // Create Objects and Connect Network
    // Scanner 1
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
    // Conveyor 2
    PCXBinConveyor c2 = new PCXBinConveyor();
    c2.setPcxId(pcx);
    c2.setStationName(station);
    c2.setNodeName("12");
    c2.setLayer(layer);
    // No size is set on these entities, so each offset uses the new entity's default size. Node 12
    // sits one width right of scanner 11, node 13 one more width to the right, and node 22 sits
    // below 12, one height down.
    c2.setPosx(startx + c2.getSizex());
    c2.setPosy(starty);
    c2.setPosz(0.0);
    c2.setDefaultOutputPort(-1);
    c2.setOverflowNode("13");
    // Any default routing rules are cleared first. Destination "13" then maps to output 0, "22" to
    // output 1, and any other destination ("*") to output 0. These indices line up with the order
    // of the addOutput calls at the end, where c3 is added before c4.
    c2.getRoutingStrategies().clear();
    c2.getRoutingStrategies().add(new PCXBinRoutingStrategy("13", 0));
    c2.getRoutingStrategies().add(new PCXBinRoutingStrategy("22", 1));
    c2.getRoutingStrategies().add(new PCXBinRoutingStrategy("*", 0));
    c2.onAttributesChanged();
    entities.add(c2);
    // Conveyor 3
    PCXBinConveyor c3 = new PCXBinConveyor();
    c3.setPcxId(pcx);
    c3.setStationName(station);
    c3.setNodeName("13");
    c3.setLayer(layer);
    c3.setPosx(startx + c2.getSizex() + c3.getSizex());
    c3.setPosy(starty);
    c3.setPosz(0.0);
    c3.onAttributesChanged();
    entities.add(c3);
    // Conveyor 4
    PCXBinConveyor c4 = new PCXBinConveyor();
    c4.setPcxId(pcx);
    c4.setStationName(station);
    c4.setNodeName("22");
    c4.setLayer(layer);
    c4.setPosx(startx + c4.getSizex());
    c4.setPosy(starty + c4.getSizey());
    c4.setPosz(0.0);
    c4.onAttributesChanged();
    entities.add(c4);

    // -- Connections
    e1.addOutput(c2);
    c2.addOutput(c3);
    c2.addOutput(c4);
  }
}
