/*
 * Builds a bin storage area around one storage-and-retrieval machine: build collects five numbers
 * in a dialog and, on OK, buildArea creates nine entities laid out on a 0.8 grid and links them.
 * Bins arrive through a scanner and two storage transfer points on the negative-x side, which feed
 * the machine; the machine feeds two racks on either side of it and two retrieval transfer points
 * on the positive-x side, and those drain into a conveyor. All positions are offsets from the
 * given x and y, and the aisle, bin system and function-point numbers from the dialog are copied
 * onto every part that carries them.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.entities.BinSRMTransferPoint;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinSRMAreaBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "BinSRMArea";
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public java.util.List<Entity> build(Core core, int layer, double x, double y) {
        // Stays empty if the dialog is not confirmed with OK.
        java.util.List<Entity> entities = new LinkedList<Entity>();

        JTextField numberInput = new JTextField("1");
        JTextField aisleInput = new JTextField("1");
        JTextField systemInput = new JTextField("1");
        JTextField tpsInput = new JTextField("1");
        JTextField tprInput = new JTextField("2");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(6, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("srmNumber:", numberInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("rackAisle:", aisleInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", systemInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint (TPS):", tpsInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint (TPR):", tprInput, 125, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // All five fields are read with the same arguments 0, 255, 0, so the number, aisle,
            // bin system and both function points are parsed alike.
            int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
            int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0, 255, 0);
            int tpsFP = IntegerProperty.parseInteger(tpsInput.getText(), 0, 255, 0);
            int tprFP = IntegerProperty.parseInteger(tprInput.getText(), 0, 255, 0);
            buildArea(x, y, layer, number, aisle, system, tpsFP, tprFP, entities);
        }
        return entities;
    }

    public void buildArea(double x, double y, int layer, int number, int aisle, int system, int tpsFP, int tprFP, List<Entity> entities) {

        // Every size and offset below is a multiple of this value; the machine, for example, comes
        // out 1.6 by 0.8 by 0.8.
        double size = 0.8;
        BinSRM2 srm = new BinSRM2();
        srm.setLayer(layer);
        srm.setSizex(size * 2);
        srm.setSizey(size);
        srm.setSizez(size);
        srm.setPosx(x);
        srm.setPosy(y);
        srm.setPosz(0);
        srm.setNumber(number);

        srm.setOrientation("y");

        // One place in x and y and two in z, with only z inverted; nothing else in this method
        // reads these settings.
        srm.setPlacesx(1);
        srm.setPlacesy(1);
        srm.setPlacesz(2);

        srm.setInvertx(false);
        srm.setInverty(false);
        srm.setInvertz(true);

        entities.add(srm);

        BinRack2 rack1 = new BinRack2();
        rack1.setLayer(layer);
        rack1.setSizex(2 * size);
        rack1.setSizey(10 * size);
        rack1.setSizez(10 * size);
        // With size 0.8 the racks sit at x − 1.6 and x + 1.6, one machine width either side, and
        // both are moved back 4.4 (5.5 sizes) in y.
        rack1.setPosx(x - (2 * size));
        rack1.setPosy(y - (5.5 * size));
        rack1.setPosz(0);
        rack1.setOrientation("y");

        // 10x10 bin rack one aisle
        rack1.getCoordinates().clear();
        rack1.getCoordinates().add(
                new AbstractRack2Coordinates(
                        "default",
                        aisle,
                        1,
                        2, 10, 1, 10, 1, 2,
                        false, false, false
                ));
        entities.add(rack1);


        BinRack2 rack2 = new BinRack2();
        rack2.setLayer(layer);
        rack2.setSizex(2 * size);
        rack2.setSizey(10 * size);
        rack2.setSizez(10 * size);
        rack2.setPosx(x + (2 * size));
        rack2.setPosy(y - (5.5 * size));
        rack2.setPosz(0);
        rack2.setOrientation("y");

        // 10x10 bin rack one aisle
        rack2.getCoordinates().clear();
        // Same block as rack1 except the third argument is 2 and the final flag is true.
        rack2.getCoordinates().add(
                new AbstractRack2Coordinates(
                        "default",
                        aisle,
                        2,
                        2, 10, 1, 10, 1, 2,
                        false, false, true
                ));

        entities.add(rack2);


        // The entry scanner sits at (x − 1.2, y + 0.8), one size past tps1 in y; every error and
        // overflow direction is set to 23, the same number tps2 uses as its direction.
        BinScanner tps0 = new BinScanner();
        tps0.setBinSystem(system);
        tps0.setFunctionPointNumber(tpsFP);
        tps0.setDirectionNumber(11);
        tps0.setLayer(layer);
        tps0.setSizex(size);
        tps0.setSizey(size);
        tps0.setSizez(size);
        tps0.setPosx(x - (1.5 * size));
        tps0.setPosy(y + (1 * size));
        tps0.setPosz(0);
        tps0.setDefaultOutputPort(-1);
        tps0.setNotificationTimeout(50);
        tps0.setPairFormingTimeout(50);
        tps0.setDefaultOutputPort(-1);
        tps0.setScannerNumber(1);
        tps0.setNoreadDirection(23);
        tps0.setNoscanDirection(23);
        tps0.setNodataDirection(23);
        tps0.setCerrorDirection(23);
        tps0.setWerrorDirection(23);
        tps0.setDerrorDirection(23);
        tps0.setOverflowDirection(23);
        tps0.setDefaultOverflowDirection(23);
        tps0.onAttributesChanged();

        entities.add(tps0);

        // First storage point at (x − 1.2, y), beside the machine, with side 1 and depth 1 and a
        // nopair direction of −1.
        BinSRMTransferPoint tps1 = new BinSRMTransferPoint();
        tps1.setLayer(layer);
        tps1.setSizex(size);
        tps1.setSizey(size);
        tps1.setSizez(size);
        tps1.setPosx(x - (1.5 * size));
        tps1.setPosy(y);
        tps1.setPosz(0);
        tps1.setDefaultOutputPort(-1);
        tps1.setBinSystem(system);
        tps1.setFunctionPointNumber(tpsFP);
        tps1.setScannerNumber(2);
        tps1.setDirectionNumber(21);
        tps1.setNopairDirection(-1);
        tps1.setAisle(aisle);
        tps1.setX(1);
        tps1.setY(1);
        tps1.setSide(1);
        tps1.setDepth(1);

        entities.add(tps1);

        // Second storage point one size further out at x − 2.0 with depth 2; its nopair direction
        // 21 matches tps1's direction number.
        BinSRMTransferPoint tps2 = new BinSRMTransferPoint();

        tps2.setLayer(layer);
        tps2.setSizex(size);
        tps2.setSizey(size);
        tps2.setSizez(size);
        tps2.setPosx(x - (2.5 * size));
        tps2.setPosy(y);
        tps2.setPosz(0);
        tps2.setDefaultOutputPort(-1);
        tps2.setBinSystem(system);
        tps2.setFunctionPointNumber(tpsFP);
        tps2.setScannerNumber(3);
        tps2.setDirectionNumber(23);
        tps2.setNopairDirection(21);
        tps2.setAisle(aisle);
        tps2.setX(1);
        tps2.setY(1);
        tps2.setSide(1);
        tps2.setDepth(2);

        entities.add(tps2);

        // Retrieval points mirror the storage points on the positive-x side with side 2 and
        // default output port 0 instead of −1; this one at x + 1.2 has depth 1.
        BinSRMTransferPoint tpr1 = new BinSRMTransferPoint();
        tpr1.setLayer(layer);
        tpr1.setSizex(size);
        tpr1.setSizey(size);
        tpr1.setSizez(size);
        tpr1.setPosx(x + (1.5 * size));
        tpr1.setPosy(y);
        tpr1.setPosz(0);
        tpr1.setDefaultOutputPort(0);
        tpr1.setBinSystem(system);
        tpr1.setFunctionPointNumber(tprFP);
        tpr1.setScannerNumber(0);
        tpr1.setDirectionNumber(11);
        tpr1.setNopairDirection(-1);
        tpr1.setAisle(aisle);
        tpr1.setX(1);
        tpr1.setY(1);
        tpr1.setSide(2);
        tpr1.setDepth(1);

        entities.add(tpr1);

        // Outer retrieval point at x + 2.0, depth 2, direction 12.
        BinSRMTransferPoint tpr2 = new BinSRMTransferPoint();

        tpr2.setLayer(layer);
        tpr2.setSizex(size);
        tpr2.setSizey(size);
        tpr2.setSizez(size);
        tpr2.setPosx(x + (2.5 * size));
        tpr2.setPosy(y);
        tpr2.setPosz(0);
        tpr2.setDefaultOutputPort(0);
        tpr2.setBinSystem(system);
        tpr2.setFunctionPointNumber(tprFP);
        tpr2.setScannerNumber(0);
        tpr2.setDirectionNumber(12);
        tpr2.setNopairDirection(-1);
        tpr2.setAisle(aisle);
        tpr2.setX(1);
        tpr2.setY(1);
        tpr2.setSide(2);
        tpr2.setDepth(2);

        entities.add(tpr2);

        // The conveyor mirrors the scanner's spot across the machine, at (x + 1.2, y + 0.8), and
        // carries the retrieval function point.
        BinConveyor tpr0 = new BinConveyor();
        tpr0.setLayer(layer);
        tpr0.setSizex(size);
        tpr0.setSizey(size);
        tpr0.setSizez(size);
        tpr0.setPosx(x + (1.5 * size));
        tpr0.setPosy(y + (1 * size));
        tpr0.setPosz(0);
        tpr0.setBinSystem(system);
        tpr0.setFunctionPointNumber(tprFP);
        tpr0.setDirectionNumber(22);
        tpr0.setDefaultOutputPort(0);

        tpr0.onAttributesChanged();

        entities.add(tpr0);

        // tps1 and tps2 point at each other as well as at the machine, so a bin can move between
        // the two storage points before entering it.
        tps0.addOutput(tps1);
        tps1.addOutput(tps2);
        tps2.addOutput(tps1);
        tps1.addOutput(srm);
        tps2.addOutput(srm);

        // tpr2 reaches the conveyor only through tpr1, so bins at the outer retrieval point pass
        // the inner one on the way out.
        tpr1.addOutput(tpr0);
        tpr2.addOutput(tpr1);
        srm.addOutput(tpr1);
        srm.addOutput(tpr2);
        srm.addOutput(rack1);
        srm.addOutput(rack2);

        // The racks link back to the machine so stored bins can be taken out again.
        rack1.addOutput(srm);
        rack2.addOutput(srm);
    }


}
