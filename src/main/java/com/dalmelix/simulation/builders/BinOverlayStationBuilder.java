/*
 * Builds a two-stage overlay station from dialog input. build asks for a bin system and two
 * function points and, on OK, buildStation lays out a row of scanner, conveyor, scanner, conveyor
 * and conveyor, with a side conveyor branching off after each routing conveyor. Function point 1
 * owns scan1, conv2 and conv3, and function point 2 owns scan2, conv4, conv5 and conv6; scan2
 * carries an overlay naming function point 1. The entities are appended to the caller's list and
 * linked only by the addOutput calls at the end, and a cancelled dialog yields an empty list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinOverlay;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinOverlayStationBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "BinOverlayStation";
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Stays empty unless the user confirms the dialog.
        List<Entity> entities = new LinkedList<Entity>();

        JTextField systemInput = new JTextField("1");
        JTextField functionPoint1Input = new JTextField("1");
        // Defaults to 2, so the two stages get different function points unless the user changes
        // it.
        JTextField functionPoint2Input = new JTextField("2");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", systemInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint 1:", functionPoint1Input, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint 2:", functionPoint2Input, 100, 125));
        int result = JOptionPane.showConfirmDialog(
                null,
                panel,
                "Summary",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // Parsing goes through IntegerProperty.parseInteger with 0 as second argument; equal
            // function points are not rejected.
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0);
            int functionPoint1 = IntegerProperty.parseInteger(functionPoint1Input.getText(), 0);
            int functionPoint2 = IntegerProperty.parseInteger(functionPoint2Input.getText(), 0);
            buildStation(x, y, layer, system, functionPoint1, functionPoint2, entities);
        }

        return entities;
    }

    /**
     * Creates six entities in a fixed order, appending each as it is finished, then links them;
     * the list must be mutable.
     */
    public void buildStation(double startx, double starty, int layer, int system, int functionPoint1, int functionPoint2, List<Entity> entities) {
        BinScanner scan1 = new BinScanner();
        scan1.setBinSystem(system);
        scan1.setFunctionPointNumber(functionPoint1);
        scan1.setDirectionNumber(11);
        scan1.setLayer(layer);
        scan1.setPosx(startx);
        scan1.setPosy(starty);
        scan1.setPosz(0);
        scan1.setNotificationTimeout(50);
        scan1.setDefaultOutputPort(-1);
        // Same scanner settings as scan2 below: both use scanner number 1 and direction number 11,
        // send nodata back to 11 and send each other error case to 13, so they differ only by
        // function point, position and scan2's overlay.
        scan1.setScannerNumber(1);
        scan1.setNoreadDirection(13);
        scan1.setNoscanDirection(13);
        scan1.setNodataDirection(11);
        scan1.setCerrorDirection(13);
        scan1.setWerrorDirection(13);
        scan1.setDerrorDirection(13);
        scan1.setOverflowDirection(13);
        scan1.setDefaultOverflowDirection(13);
        scan1.onAttributesChanged();
        entities.add(scan1);

        BinConveyor conv2 = new BinConveyor();
        conv2.setBinSystem(system);
        conv2.setFunctionPointNumber(functionPoint1);
        conv2.setDirectionNumber(12);
        conv2.setLayer(layer);
        // Positions reuse each new entity's own size, so conv2 sits one conveyor width right of
        // the start.
        conv2.setPosx(startx + conv2.getSizex());
        conv2.setPosy(starty);
        conv2.setPosz(0);
        conv2.setDefaultOutputPort(0);
        // Routing strategies replace the defaults: labels "13" and "*" map to 0 and "22" to 1; 22
        // is also conv3's direction number, and conv3 is the second output added to conv2, after
        // scan2.
        conv2.getRoutingStrategies().clear();
        conv2.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        conv2.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        conv2.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
        conv2.onAttributesChanged();
        entities.add(conv2);
        
        BinConveyor conv3 = new BinConveyor();
        conv3.setBinSystem(system);
        conv3.setFunctionPointNumber(functionPoint1);
        conv3.setDirectionNumber(22);
        conv3.setLayer(layer);
        conv3.setPosx(startx + conv3.getSizex());
        // Same x formula as conv2 but one conveyor height lower in y, forming the first side
        // branch.
        conv3.setPosy(starty + conv3.getSizey());
        conv3.setPosz(0);
        conv3.setDefaultOutputPort(0);
        conv3.onAttributesChanged();
        entities.add(conv3);

        BinScanner scan2 = new BinScanner();
        scan2.setBinSystem(system);
        scan2.setFunctionPointNumber(functionPoint2);
        scan2.setDirectionNumber(11);
        scan2.setLayer(layer);
        // x is the sum of the widths before it: the start plus conv2's width plus scan2's own
        // width.
        scan2.setPosx(startx + conv2.getSizex() + scan2.getSizex());
        scan2.setPosy(starty);
        scan2.setPosz(0);
        scan2.setNotificationTimeout(50);
        scan2.setDefaultOutputPort(-1);
        scan2.setScannerNumber(1);
        scan2.setNoreadDirection(13);
        scan2.setNoscanDirection(13);
        scan2.setNodataDirection(11);
        scan2.setCerrorDirection(13);
        scan2.setWerrorDirection(13);
        scan2.setDerrorDirection(13);
        scan2.setOverflowDirection(13);
        scan2.setDefaultOverflowDirection(13);
        // Default overlays are cleared and one is added that ties function point 1 to 13, so
        // scan2's only overlay refers to the first stage.
        scan2.getOverlays().clear();
        scan2.getOverlays().add(new BinOverlay(functionPoint1, 13));
        scan2.onAttributesChanged();
        entities.add(scan2);
        
        BinConveyor conv4 = new BinConveyor();
        conv4.setBinSystem(system);
        conv4.setFunctionPointNumber(functionPoint2);
        conv4.setDirectionNumber(12);
        conv4.setLayer(layer);
        // conv4 continues the row and conv5 adds its own width: with all widths 1 and startx 0,
        // scan1, conv2, scan2, conv4 and conv5 sit at x 0, 1, 2, 3 and 4.
        conv4.setPosx(startx + conv2.getSizex() + scan2.getSizex() + conv4.getSizex());
        conv4.setPosy(starty);
        conv4.setPosz(0);
        conv4.setDefaultOutputPort(0);
        // Same routing table as conv2; conv4's outputs are added as conv5 then conv6, and conv6
        // carries direction 22.
        conv4.getRoutingStrategies().clear();
        conv4.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        conv4.getRoutingStrategies().add(new BinRoutingStrategy("22", 1));
        conv4.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
        conv4.onAttributesChanged();
        entities.add(conv4);
        
        BinConveyor conv5 = new BinConveyor();
        conv5.setBinSystem(system);
        conv5.setFunctionPointNumber(functionPoint2);
        conv5.setDirectionNumber(13);
        conv5.setLayer(layer);
        conv5.setPosx(startx + conv2.getSizex() + scan2.getSizex() + conv4.getSizex() + conv5.getSizex());
        conv5.setPosy(starty);
        conv5.setPosz(0);
        conv5.setDefaultOutputPort(0);
        conv5.onAttributesChanged();
        entities.add(conv5);

        BinConveyor conv6 = new BinConveyor();
        conv6.setBinSystem(system);
        conv6.setFunctionPointNumber(functionPoint2);
        conv6.setDirectionNumber(22);
        conv6.setLayer(layer);
        // Uses conv4's x formula with conv6's own width and sits one height lower, mirroring conv3
        // under conv2.
        conv6.setPosx(startx + conv2.getSizex() + scan2.getSizex() + conv6.getSizex());
        conv6.setPosy(starty + conv6.getSizey());
        conv6.setPosz(0);
        conv6.setDefaultOutputPort(0);
        conv6.onAttributesChanged();
        entities.add(conv6);
        
        // Only these links exist: scan1 to conv2, conv2 to scan2 and conv3, scan2 to conv4, and
        // conv4 to conv5 and conv6; conv3, conv5 and conv6 get no outputs, so paths end there.
        scan1.addOutput(conv2);
        conv2.addOutput(scan2);
        conv2.addOutput(conv3);

        scan2.addOutput(conv4);

        conv4.addOutput(conv5);
        conv4.addOutput(conv6);
    }

}
