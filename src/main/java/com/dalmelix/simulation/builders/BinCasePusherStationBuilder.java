/*
 * Builds a case-pusher station of eight bin conveyors in three parallel lanes. The two outer lanes
 * have three pieces each, with a pusher target in the middle, and the centre lane has two pieces
 * ending in the pusher, which is linked as an input of both targets. The no-argument build
 * collects the station settings in a Swing dialog and passes them to the full build. The full
 * build positions the lanes for the chosen heading, links and numbers them, sets each target's
 * side and empty tray type, and stamps layer, system, function point and typical name on every
 * piece. The static positionConveyor and connect helpers handle the spacing and the linking.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinCasePusher;
import com.dalmelix.simulation.entities.BinCasePusherTarget;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinCasePusherStationBuilder implements EntityBuilder {
    /**
     * These values must match the addItem order of the direction combo box, because its selected
     * index is used directly as one of these constants.
     */
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;

    @Override
    public String getName() {
        return "BinCasePusherBuilder";
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        JTextField binSystemTextField = new JTextField("0");
        JTextField functionPointTextField = new JTextField("0");
        JTextField typicalTextField = new JTextField("Typical");
        JTextField emptyTypeRightTF = new JTextField("1007");
        JTextField emptyTypeLeftTF = new JTextField("1008");
        JComboBox<String> buildDirectionInput = new JComboBox<String>();
        buildDirectionInput.addItem("NORTH");
        buildDirectionInput.addItem("EAST");
        buildDirectionInput.addItem("SOUTH");
        buildDirectionInput.addItem("WEST");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(6, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", binSystemTextField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPointNumber:", functionPointTextField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("typicalName:", typicalTextField, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("emptyTypeRight:", emptyTypeRightTF, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("emptyTypeLeft:", emptyTypeLeftTF, 150, 125));
        panel.add(DialogUtils.createLabelledComponent("buildDirection:", buildDirectionInput, 150, 125));

        // Cancelling or closing the dialog returns null rather than an empty list, so callers must
        // check for null.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // Each fallback passed to parseInteger is the same as that field's initial text.
            int binConveyorSystem = IntegerProperty.parseInteger(binSystemTextField.getText(), 0);
            int functionPointNumber = IntegerProperty.parseInteger(functionPointTextField.getText(), 0);
            String typicalName = typicalTextField.getText();
            int emptyTypeRight = IntegerProperty.parseInteger(emptyTypeRightTF.getText(), 1007);
            int emptyTypeLeft = IntegerProperty.parseInteger(emptyTypeLeftTF.getText(), 1008);
            int buildDirection = buildDirectionInput.getSelectedIndex();
            return build(core, layer, x, y, binConveyorSystem, functionPointNumber, typicalName, emptyTypeRight, emptyTypeLeft, buildDirection);
        }
        return null;
    }

    public List<Entity> build(Core core, int layer, double x, double y, int binSystem, int functionPointNumber, String typicalName, int emptyTypeRight, int emptyTypeLeft, int buildDirection) {
        BinConveyor[] rightLane = new BinConveyor[3];
        rightLane[0] = new BinConveyor();
        // Index 1 of both outer lanes must stay a BinCasePusherTarget, because it is cast to that
        // type further down to set its side and empty tray type.
        rightLane[1] = new BinCasePusherTarget();
        rightLane[2] = new BinConveyor();

        BinConveyor[] middleLane = new BinConveyor[2];
        middleLane[0] = new BinConveyor();
        middleLane[1] = new BinCasePusher();

        BinConveyor[] leftLane = new BinConveyor[3];
        leftLane[0] = new BinConveyor();
        leftLane[1] = new BinCasePusherTarget();
        leftLane[2] = new BinConveyor();

        // Each case fills a 3 by 3 grid so that element 0 of every lane sits at the same end for
        // that heading. A value outside 0 to 3 matches no case and leaves all positions as
        // constructed.
        switch (buildDirection) {
            case NORTH:
                positionConveyor(x, y, rightLane[0], 2, 2, NORTH);
                positionConveyor(x, y, rightLane[1], 2, 1, NORTH);
                positionConveyor(x, y, rightLane[2], 2, 0, NORTH);

                positionConveyor(x, y, middleLane[0], 1, 2, NORTH);
                positionConveyor(x, y, middleLane[1], 1, 1, NORTH);

                positionConveyor(x, y, leftLane[0], 0, 2, NORTH);
                positionConveyor(x, y, leftLane[1], 0, 1, NORTH);
                positionConveyor(x, y, leftLane[2], 0, 0, NORTH);
                break;
            case EAST:
                positionConveyor(x, y, rightLane[0], 0, 2, EAST);
                positionConveyor(x, y, rightLane[1], 1, 2, EAST);
                positionConveyor(x, y, rightLane[2], 2, 2, EAST);

                positionConveyor(x, y, middleLane[0], 0, 1, EAST);
                positionConveyor(x, y, middleLane[1], 1, 1, EAST);

                positionConveyor(x, y, leftLane[0], 0, 0, EAST);
                positionConveyor(x, y, leftLane[1], 1, 0, EAST);
                positionConveyor(x, y, leftLane[2], 2, 0, EAST);
                break;
            case SOUTH:
                positionConveyor(x, y, rightLane[0], 0, 0, SOUTH);
                positionConveyor(x, y, rightLane[1], 0, 1, SOUTH);
                positionConveyor(x, y, rightLane[2], 0, 2, SOUTH);

                positionConveyor(x, y, middleLane[0], 1, 0, SOUTH);
                positionConveyor(x, y, middleLane[1], 1, 1, SOUTH);

                positionConveyor(x, y, leftLane[0], 2, 0, SOUTH);
                positionConveyor(x, y, leftLane[1], 2, 1, SOUTH);
                positionConveyor(x, y, leftLane[2], 2, 2, SOUTH);
                break;
            case WEST:
                positionConveyor(x, y, rightLane[0], 2, 0, WEST);
                positionConveyor(x, y, rightLane[1], 1, 0, WEST);
                positionConveyor(x, y, rightLane[2], 0, 0, WEST);

                positionConveyor(x, y, middleLane[0], 2, 1, WEST);
                positionConveyor(x, y, middleLane[1], 1, 1, WEST);

                positionConveyor(x, y, leftLane[0], 2, 2, WEST);
                positionConveyor(x, y, leftLane[1], 1, 2, WEST);
                positionConveyor(x, y, leftLane[2], 0, 2, WEST);
                break;
        }

        // Each lane is chained so that every piece takes the one before it as input. The pusher
        // then becomes an extra input of both targets, which is the only link between lanes.
        connect(rightLane);
        connect(middleLane);
        connect(leftLane);
        connect(middleLane[1], rightLane[1]);
        connect(middleLane[1], leftLane[1]);


        rightLane[0].setDirectionNumber(31);
        rightLane[1].setDirectionNumber(32);
        rightLane[2].setDirectionNumber(33);

        middleLane[0].setDirectionNumber(11);
        middleLane[1].setDirectionNumber(12);

        leftLane[0].setDirectionNumber(21);
        leftLane[1].setDirectionNumber(23);
        leftLane[2].setDirectionNumber(24);

        ((BinCasePusherTarget) rightLane[1]).setPusherTargetSide(BinCasePusherTarget.RIGHT_SIDE);
        ((BinCasePusherTarget) leftLane[1]).setPusherTargetSide(BinCasePusherTarget.LEFT_SIDE);
        ((BinCasePusherTarget) rightLane[1]).setEmptyTrayType(emptyTypeRight);
        ((BinCasePusherTarget) leftLane[1]).setEmptyTrayType(emptyTypeLeft);

        // The three loops set the same four values, so all eight pieces share layer, bin system,
        // function point and the typical name as bin id.
        for (BinConveyor conveyor : rightLane) {
            conveyor.setLayer(layer);
            conveyor.setBinSystem(binSystem);
            conveyor.setFunctionPointNumber(functionPointNumber);
            conveyor.setBinId(typicalName);
        }
        for (BinConveyor conveyor : leftLane) {
            conveyor.setLayer(layer);
            conveyor.setBinSystem(binSystem);
            conveyor.setFunctionPointNumber(functionPointNumber);
            conveyor.setBinId(typicalName);
        }
        for (BinConveyor conveyor : middleLane) {
            conveyor.setLayer(layer);
            conveyor.setBinSystem(binSystem);
            conveyor.setFunctionPointNumber(functionPointNumber);
            conveyor.setBinId(typicalName);
        }

        // The list is returned as the right lane, then the centre lane, then the left lane, each
        // from element 0 up.
        List<Entity> allEntities = new ArrayList<>();
        allEntities.addAll(Arrays.asList(rightLane));
        allEntities.addAll(Arrays.asList(middleLane));
        allEntities.addAll(Arrays.asList(leftLane));
        return allEntities;
    }

    /**
     * Offsets x by col conveyor widths and y by row conveyor heights, using a 1.25 factor across
     * lanes and 1.0 along them; the factors swap for EAST and WEST, where the lanes are rows. For
     * example, with a 1 by 1 conveyor, NORTH, col 2, row 1 gives (x + 2.5, y + 1.0), and EAST, col
     * 2, row 1 gives (x + 2.0, y + 1.25).
     */
    public static final void positionConveyor(double x, double y, Entity conveyor, int col, int row, int direction) {
        double marginfactorx = 1.25;
        double marginfactory = 1.0;
        if (direction == WEST || direction == EAST) {
            double tmp = marginfactorx;
            marginfactorx = marginfactory;
            marginfactory = tmp;
        }
        conveyor.setPosx(x + marginfactorx * conveyor.getSizex() * col);
        conveyor.setPosy(y + marginfactory * conveyor.getSizey() * row);
    }

    /**
     * Chains the arguments recursively: each element takes its predecessor as input, then the call
     * repeats on a copy without the first element. For example, connect(a, b, c) does
     * b.addInput(a), then connect(b, c) does c.addInput(b), then connect(c) stops. Zero or one
     * argument does nothing.
     */
    public static final void connect(BinConveyor... conveyors) {
        if (conveyors.length > 1) {
            conveyors[1].addInput(conveyors[0]);
            connect(Arrays.copyOfRange(conveyors, 1, conveyors.length));
        }
    }
}
