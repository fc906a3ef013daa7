/*
 * Builds a four-piece diverting station in which scanner 11 feeds conveyor 12, which outputs to
 * conveyor 13 on the same row and to conveyor 22 one row off. The no-argument build reads bin
 * system and function point from a Swing dialog and passes them to buildStation. buildStation
 * creates, configures and places each piece, adds it to the caller's list, and wires the outputs
 * last.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinDiverteStationBuilder implements EntityBuilder
{
    @Override
    public String getName()
    {
        return "BinDiverteStation";
    }

    @Override
    public String getCategory()
    {
        return "Bin";
    }
	
	@Override
    public List<Entity> build(Core core, int layer, double x, double y)
    {
        // Created before the dialog so that cancelling returns an empty list rather than null.
        List<Entity> entities = new LinkedList<>();

        JTextField systemInput = new JTextField("1");
        JTextField functionPointInput = new JTextField("1");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", systemInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint:", functionPointInput, 100, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION)
        {
            // Both fallbacks are 0, while the fields start at 1.
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0);
            int functionPoint = IntegerProperty.parseInteger(functionPointInput.getText(), 0);
            buildStation(x, y, layer, system, functionPoint, entities);
        }

        return entities;
    }

    public void buildStation(double startx, double starty, int layer, int system, int functionPoint, List<Entity> entities)
    {
        BinScanner scanner1 = new BinScanner();
        scanner1.setBinSystem(system);
        scanner1.setFunctionPointNumber(functionPoint);
        scanner1.setDirectionNumber(11);
        scanner1.setLayer(layer);
        scanner1.setPosx(startx);
        scanner1.setPosy(starty);
        scanner1.setPosz(0);
        scanner1.setNotificationTimeout(50);
        scanner1.setDefaultOutputPort(-1);
        scanner1.setScannerNumber(1);
        // All no-read, no-scan, error and overflow cases lead to 13, while no-data leads to 11,
        // the scanner's own number.
        scanner1.setNoreadDirection(13);
        scanner1.setNoscanDirection(13);
        scanner1.setNodataDirection(11);
        scanner1.setCerrorDirection(13);
        scanner1.setWerrorDirection(13);
        scanner1.setDerrorDirection(13);
        scanner1.setOverflowDirection(13);
        scanner1.setDefaultOverflowDirection(13);
        // Called only after every setter above, so it works from the final values.
        scanner1.onAttributesChanged();
        entities.add(scanner1);

        BinConveyor conveyor2 = new BinConveyor();
        conveyor2.setBinSystem(system);
        conveyor2.setFunctionPointNumber(functionPoint);
        conveyor2.setDirectionNumber(12);
        conveyor2.setLayer(layer);
        conveyor2.setPosx(startx + conveyor2.getSizex());
        conveyor2.setPosy(starty);
        conveyor2.setPosz(0);
        conveyor2.setDefaultOutputPort(0);
        // Clearing leaves only these three entries: "13" and "*" use port 0, and "22" uses port 1.
        conveyor2.getRoutingStrategies().clear();
        conveyor2.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        conveyor2.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        conveyor2.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
        conveyor2.onAttributesChanged();
        entities.add(conveyor2);

        BinConveyor conveyor3 = new BinConveyor();
        conveyor3.setBinSystem(system);
        conveyor3.setFunctionPointNumber(functionPoint);
        conveyor3.setDirectionNumber(13);
        conveyor3.setLayer(layer);
        // The widths of 12 and 13 are summed; with unit widths, 12 sits at startx + 1 and 13 at
        // startx + 2.
        conveyor3.setPosx(startx + conveyor2.getSizex() + conveyor3.getSizex());
        conveyor3.setPosy(starty);
        conveyor3.setPosz(0);
        conveyor3.setDefaultOutputPort(0);
        conveyor3.onAttributesChanged();
        entities.add(conveyor3);

        BinConveyor conveyor4 = new BinConveyor();
        conveyor4.setBinSystem(system);
        conveyor4.setFunctionPointNumber(functionPoint);
        conveyor4.setDirectionNumber(22);
        conveyor4.setLayer(layer);
        // Uses 22's own width and height, so with unit sizes it lands at (startx + 1, starty + 1),
        // in 12's column one row off.
        conveyor4.setPosx(startx + conveyor4.getSizex());
        conveyor4.setPosy(starty + conveyor4.getSizey());
        conveyor4.setPosz(0);
        conveyor4.setDefaultOutputPort(0);
        conveyor4.onAttributesChanged();
        entities.add(conveyor4);

        // now connect all the items
        scanner1.addOutput(conveyor2);
        // 13 is added as an output before 22, which is the same order as ports 0 and 1 in 12's
        // routing table.
        conveyor2.addOutput(conveyor3);
        conveyor2.addOutput(conveyor4);
    }

}
