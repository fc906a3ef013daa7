/*
 * Asks the user for the settings of an automatic overhead induct station in one Swing dialog and
 * builds the entities from them: a loading station, a pouch filling point beside it, an induct
 * lane of conveyors, and an error lane. The induct lane ends in a bin destroyer and is fed by a
 * scanner, and the scanner also feeds the error lane. build stores the parsed settings in instance
 * fields, and the private helpers read those fields, so the helpers only make sense after build
 * has set them. Each helper positions its entities from the one built before it, so positions
 * chain from station to filling point to destroyer, then scanner, then error lane.
 */
package com.dalmelix.simulation.builders.translog;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinDestroyer;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.entities.translog.OverheadPouchFillingPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Builds an automatic overhead induct station.
 * Implements the interface {@link EntityBuilder}.
 * It creates the loading station, the pouch filling point, the induct conveyors with scanner
 * and the error conveyors.
 */
public class OverheadAutoInductStationBuilder implements EntityBuilder {

    private static final String DEFAULT_FILLING_POINT_PREFIX = "CPL";

    private static final String DEFAULT_INDUCT_STATION_PREFIX = "CI2";
    private static final String DEFAULT_INDUCT_CAPAZITY = "1";
    private static final String DEFAULT_ERROR_SLOT_CAPAZITY = "10";

    private static final String DEFAULT_INDUCT_DIRECTION = "10";
    private static final String DEFAULT_ERROR_DIRECTION = "11";
    private static final String DEFAULT_FUNCTION_NUMBER = "1";

    private static final String DEFAULT_UNIT_NUMBER_INDUCT = "205";

    private static final String DEFAULT_UNIT_NUMBER_FILLING_POINT = "204";
    private static final String DEFAULT_RCE_NUMBER = "1";
    private static final String DEFAULT_CIRCULATION_CONVEYOR = "24";

    /**
     * Distance from the loading station to the filling point, and the sideways shift of the error
     * lane when it cannot go one layer down.
     */
    private final double SIZE = 0.5;

    /**
     * Edge length of every conveyor, scanner and destroyer tile, and the step between neighbouring
     * tiles in a lane.
     */
    private final double SIZE_CONVEYOR = 0.25;

    /**
     * These fields are set by each confirmed build call, read by the helpers, and kept until the
     * next confirmed call; yorientation true lays the lanes along x, false along y.
     */
    private boolean yorientation;
    private int induct;
    private int error;
    private int errorCapazity;
    private int stationFunctionNumber;
    private int inductCapazity;
    private int rceNumber;
    private int circulationConveyorNumber;

    @Override
    public String getName() {
        return "OverheadAutoInductStation";
    }

    @Override
    public String getCategory() {
        return "Overhead";
    }

    /**
     * Returns an empty list when the dialog is cancelled or a lane capacity is below 1. Both lane capacities must be at least 1,
     * because a lane of 0 conveyors is empty and the get(0) on it throws.
     */
    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        LinkedList<Entity> entityList = new LinkedList<>();
        JTextField orientation = new JTextField("y");
        JTextComponent inductDirection = new JTextField(DEFAULT_INDUCT_DIRECTION);
        JTextComponent errorDirection = new JTextField(DEFAULT_ERROR_DIRECTION);
        JTextComponent errorSlotCapazitzy = new JTextField(DEFAULT_ERROR_SLOT_CAPAZITY);
        JTextComponent functionNumber = new JTextField(DEFAULT_FUNCTION_NUMBER);
        JTextComponent inductPlaces = new JTextField(DEFAULT_INDUCT_CAPAZITY);
        JTextComponent unitNumberInductInput = new JTextField(DEFAULT_UNIT_NUMBER_INDUCT);
        JTextComponent unitNumberFillingPointInput = new JTextField(DEFAULT_UNIT_NUMBER_FILLING_POINT);
        JTextComponent rceNumberInput = new JTextField(DEFAULT_RCE_NUMBER);
        JTextComponent circulationConveyorInput = new JTextField(DEFAULT_CIRCULATION_CONVEYOR);
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(10, 0, 8, 8));
        panel.add(DialogUtils.createLabelledComponent("orientation (x/y):", orientation, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("induct direction:", inductDirection, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("error direction:", errorDirection, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("error places:", errorSlotCapazitzy, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("induct places:", inductPlaces, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("functionNumber:", functionNumber, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("unitNumber induct unit:", unitNumberInductInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("unitNumber filling point:", unitNumberFillingPointInput, 125,
            125));
        panel.add(DialogUtils.createLabelledComponent("rceNumber:", rceNumberInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("circulationConveyorNumber:", circulationConveyorInput, 125, 125));

        // The dialog has no parent component; cancelling or closing it gives a result other than
        // OK_OPTION, so the list stays empty.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // Only a result equal to y selects the y layout; any other result selects the x
            // layout.
            yorientation = StringProperty.parseString(orientation.getText(), new String[] {"x", "y"}, "y").equals("y");
            induct = IntegerProperty.parseInteger(inductDirection.getText(), 0);
            error = IntegerProperty.parseInteger(errorDirection.getText(), 0);
            errorCapazity = IntegerProperty.parseInteger(errorSlotCapazitzy.getText(), 0);
            inductCapazity = IntegerProperty.parseInteger(inductPlaces.getText(), 0);
            stationFunctionNumber = IntegerProperty.parseInteger(functionNumber.getText(), 0);
            int unitNumberInduct = IntegerProperty.parseInteger(unitNumberInductInput.getText(), 0);
            int unitNumberFillingPoint = IntegerProperty.parseInteger(unitNumberFillingPointInput.getText(), 0);
            rceNumber = IntegerProperty.parseInteger(rceNumberInput.getText(), 0);
            circulationConveyorNumber = IntegerProperty.parseInteger(circulationConveyorInput.getText(), 0);
            // Only the two capacities are range-checked; the direction, function, unit and
            // numbering values are used as parsed.
            if (inductCapazity < 1 || errorCapazity < 1) {
                return entityList;
            }
            // The station sits exactly at (x, y), and the filling point's position and layer then
            // anchor the induct lane.
            buildInductStation(entityList, layer, x, y, unitNumberInduct);
            OverheadPouchFillingPoint fillingPointEntity = buildFillingPoint(entityList, layer, x, y, unitNumberFillingPoint);
            BinScanner scanner = buildInductConveyors(entityList, fillingPointEntity.getLayer(),
                                                      fillingPointEntity.getPosx(), fillingPointEntity.getPosy());
            // layer - 1 asks for the error lane one layer below the scanner; a negative result is
            // handled inside buildErrorConveyors.
            BinConveyor errorConveyor = buildErrorConveyors(entityList, layer - 1, scanner.getPosx(), scanner.getPosy());
            // The induct lane was already attached through addInput on its last conveyor; this
            // adds the error lane's entry conveyor as a scanner output.
            scanner.addOutput(errorConveyor);
            scanner.setNoreadDirection(error);
            // Each strategy pairs a direction number, as text, with 0 or 1: the induct direction
            // with 0 and the error direction with 1. The error direction is also the no-read
            // direction and the error lane's direction number.
            ArrayList<BinRoutingStrategy> routingStrategies = new ArrayList<>();
            routingStrategies.add(new BinRoutingStrategy(Integer.toString(induct), 0));
            routingStrategies.add(new BinRoutingStrategy(Integer.toString(error), 1));
            scanner.setRoutingStrategies(routingStrategies);
            errorConveyor.setDirectionNumber(error);
        }

        return entityList;
    }

    /**
     * Places the loading station at the clicked point with the id CI2-unit/rce, for example
     * CI2-205/1 for unit 205 and rce 1. It reads rceNumber, stationFunctionNumber and
     * circulationConveyorNumber from the fields, and it turns on automatic confirm with an
     * automatic time of 500.
     */
    private void buildInductStation(LinkedList<Entity> entityList, int layer, double x, double y, int unitNumber) {

        OverheadLoadingStation inductEntity = new OverheadLoadingStation();
        inductEntity.setPos(x, y, 0);
        inductEntity.setLayer(layer);
        inductEntity.setId("CI2-" + unitNumber + "/" + rceNumber);
        inductEntity.setUnitNumber(unitNumber);
        inductEntity.setRceNumber(rceNumber);
        inductEntity.setAutomaticConfirm(true);
        inductEntity.setAutomaticTime(500);
        inductEntity.setFunctionPoint(stationFunctionNumber);
        inductEntity.setCirculationConveyorUnitNumber(circulationConveyorNumber);

        entityList.add(inductEntity);
    }

    /**
     * The id follows the same scheme as the station, for example CPL-204/1. The filling point lies
     * at (x + 0.5, y) in the y layout and at (x, y - 0.5) in the x layout.
     */
    private OverheadPouchFillingPoint buildFillingPoint(LinkedList<Entity> entityList, int layer, double x, double y,
                                                        int unitNumber) {
        OverheadPouchFillingPoint fillingPoint = new OverheadPouchFillingPoint();
        fillingPoint.setId("CPL-" + unitNumber + "/" + rceNumber);
        fillingPoint.setLayer(layer);
        fillingPoint.setUnitNumber(unitNumber);
        fillingPoint.setRceNumber(rceNumber);
        fillingPoint.setFunctionPointNumber(stationFunctionNumber);
        if (yorientation) {
            fillingPoint.setPosx(x + SIZE);
            fillingPoint.setPosy(y);
        } else {
            fillingPoint.setPosy(y - SIZE);
            fillingPoint.setPosx(x);
        }
        entityList.add(fillingPoint);
        return fillingPoint;

    }

    /**
     * Bins enter at the scanner, move along the lane toward conveyor 0, and leave into the
     * destroyer. Example in the y layout with the filling point at (0.5, 0) and capacity 2: the
     * destroyer is at 0.5 + 0.125 + 0.25 = 0.875, the conveyors at 1.125 and 1.375, and the
     * scanner at 1.625, all with y = 0.
     */
    private BinScanner buildInductConveyors(LinkedList<Entity> entityList, int layer, double x, double y) {
        BinDestroyer destroyer = new BinDestroyer();
        destroyer.setSize(SIZE_CONVEYOR, SIZE_CONVEYOR, 0);
        if (yorientation) {
            destroyer.setPosx(x + SIZE_CONVEYOR * 0.5 + SIZE_CONVEYOR);
            destroyer.setPosy(y);
        } else {
            destroyer.setPosx(x);
            destroyer.setPosy(y - SIZE_CONVEYOR * 0.5 - SIZE_CONVEYOR);
        }

        destroyer.setLayer(layer);

        // The lane is not inverted, so it starts one tile past the destroyer, grows away from it,
        // and each later conveyor outputs into the one before it.
        ArrayList<BinConveyor> conveyors = generateConveyorLane(inductCapazity, destroyer.getLayer(), destroyer.getPosx(),
                                                                destroyer.getPosy(), SIZE_CONVEYOR, false);
        conveyors.get(0).addOutput(destroyer);
        BinScanner scanner = new BinScanner();
        scanner.setSize(SIZE_CONVEYOR, SIZE_CONVEYOR, 0);
        scanner.setLayer(layer);
        // The scanner continues the lane one tile past its last conveyor, toward +x in the y
        // layout and toward -y in the x layout.
        if (yorientation) {
            scanner.setPosy(conveyors.get(inductCapazity - 1).getPosy());
            scanner.setPosx(conveyors.get(inductCapazity - 1).getPosx() + SIZE_CONVEYOR);

        } else {
            scanner.setPosy(conveyors.get(inductCapazity - 1).getPosy() - SIZE_CONVEYOR);
            scanner.setPosx(conveyors.get(inductCapazity - 1).getPosx());

        }
        // The last conveyor is the lane entry, so it takes the scanner as input and carries the
        // induct direction number.
        conveyors.get(inductCapazity - 1).addInput(scanner);
        conveyors.get(inductCapazity - 1).setDirectionNumber(induct);
        entityList.addAll(conveyors);
        entityList.add(destroyer);
        entityList.add(scanner);
        return scanner;
    }

    /**
     * Returns the first conveyor, which is the lane entry. With a layer of 0 or more, the lane
     * starts at the scanner's position on that layer. A negative layer keeps the lane on layer 0
     * and moves its start to y - 0.5 in the y layout or to x + 0.5 in the x layout; without that
     * shift, the first conveyor would share the scanner's position and layer.
     */
    private BinConveyor buildErrorConveyors(LinkedList<Entity> entityList, int layer, double x, double y) {

        double initialX = x;
        double initialY = y;
        int initialLayer = layer;
        if (layer < 0) {
            if (yorientation) {
                initialY = y - SIZE;
            } else {
                initialX = x + SIZE;
            }
            initialLayer = 0;
        }

        // The lane is inverted with offset 0, so conveyor 0 sits at the start and bins flow away
        // from it. Example in the y layout with the scanner at (1.625, 0) on layer 0 and capacity
        // 10: the conveyors lie at y = -0.5, from x = 1.625 down to 1.625 - 9 * 0.25 = -0.625.
        ArrayList<BinConveyor> conveyors = generateConveyorLane(errorCapazity, initialLayer, initialX, initialY, 0, true);

        entityList.addAll(conveyors);
        return conveyors.get(0);
    }

    /**
     * Returns an empty list for a size of 0 or less. Without invert, the lane grows toward +x (y
     * layout) or -y (x layout) and each conveyor outputs into the previous one. With invert, it
     * grows toward -x or +y and each conveyor takes the previous one as input.
     */
    private ArrayList<BinConveyor> generateConveyorLane(int size, int initialLayer, double initialX, double initialY,
                                                        double offset, boolean invert) {
        ArrayList<BinConveyor> conveyors = new ArrayList<>();
        for (int idx = 0; idx < size; idx++) {
            BinConveyor conveyor = new BinConveyor();
            conveyor.setSize(SIZE_CONVEYOR, SIZE_CONVEYOR, 0);
            if (yorientation) {
                double x = invert ? initialX - offset : initialX + offset;
                conveyor.setPos(x, initialY, 0);
            } else {
                double y = invert ? initialY + offset : initialY - offset;
                conveyor.setPos(initialX, y, 0);

            }

            // This overwrites the position set above for every conveyor but the first, so offset
            // affects only conveyor 0.
            if (idx > 0) {
                if (invert) {
                    conveyor.addInput(conveyors.get(idx - 1));
                } else {
                    conveyor.addOutput(conveyors.get(idx - 1));
                }
                if (yorientation) {
                    double x = invert ? conveyors.get(idx - 1).getPosx() - SIZE_CONVEYOR
                                      : conveyors.get(idx - 1).getPosx() + SIZE_CONVEYOR;
                    conveyor.setPosx(x);
                    conveyor.setPosy(conveyors.get(idx - 1).getPosy());
                } else {
                    double y = invert ? conveyors.get(idx - 1).getPosy() + SIZE_CONVEYOR
                                      : conveyors.get(idx - 1).getPosy() - SIZE_CONVEYOR;
                    conveyor.setPosy(y);
                    conveyor.setPosx(conveyors.get(idx - 1).getPosx());

                }

            }
            conveyor.setLayer(initialLayer);
            conveyors.add(conveyor);
        }
        return conveyors;
    }
}
