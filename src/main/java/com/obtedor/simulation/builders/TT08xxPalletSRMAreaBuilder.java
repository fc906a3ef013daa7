/*
 * Builds one storage-and-retrieval-machine aisle for the simulation editor: a crane cell flanked
 * by two pallet racks, plus an inbound and an outbound transfer point, each fed by or feeding a
 * conveyor. build asks the user for the aisle parameters in a modal dialog and, only on OK, hands
 * the parsed values to buildArea. buildArea creates the entities, positions them around the drop
 * point (x, y), and wires their outputs so that pallets flow from conveyor to transfer point,
 * through the crane into either rack, and back out to the other conveyor.
 */
package com.obtedor.simulation.builders;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.PalletRack2;
import com.dalmelix.simulation.entities.PalletSRM2;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletSRMTransferPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor builder for the whole area; the entities it returns are the caller's to add to the model.
 */
public class TT08xxPalletSRMAreaBuilder implements EntityBuilder {

    public TT08xxPalletSRMAreaBuilder() {
        super();
    }

    public String getName() {
        return "TT08xxPalletSRMArea";
    }

    /**
     * {@inheritDoc}
     */
    public String getCategory() {
        return "Pallet";
    }

    /**
     * {@inheritDoc}
     */
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Stays empty if the dialog is cancelled, so a cancel adds nothing.
        List<Entity> entities = new LinkedList<Entity>();

        JTextField numberInput = new JTextField("1");
        JTextField aisleInput = new JTextField("1");
        JTextField lastXInput = new JTextField("20");
        JTextField lastYInput = new JTextField("10");
        JCheckBox flipRackInput = new JCheckBox("", false);
        JTextField systemInput = new JTextField("1");
        JTextField tpsInput = new JTextField("1");
        JTextField tprInput = new JTextField("4");
        JCheckBox tprLeftInput = new JCheckBox("", false);

        JPanel panel = new JPanel();
        // Nine rows, one for each of the nine inputs added below; the grid must grow if a field is
        // added.
        panel.setLayout(new GridLayout(9, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("srmNumber:", numberInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("rackAisle:", aisleInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("rackLastX:", lastXInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("rackLastY:", lastYInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("Side1 right:", flipRackInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("systemNumber:", systemInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("conveyorUnit (TPS):", tpsInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("conveyorUnit (TPR):", tprInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("TPR left:", tprLeftInput, 125, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // Every numeric field goes through IntegerProperty.parseInteger with the same 0, 255,
            // 0 arguments.
            int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
            int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
            int lastX = IntegerProperty.parseInteger(lastXInput.getText(), 0, 255, 0);
            int lastY = IntegerProperty.parseInteger(lastYInput.getText(), 0, 255, 0);
            boolean flipRack = flipRackInput.isSelected();
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0, 255, 0);
            int tpsUnit = IntegerProperty.parseInteger(tpsInput.getText(), 0, 255, 0);
            int tprUnit = IntegerProperty.parseInteger(tprInput.getText(), 0, 255, 0);
            boolean tprLeft = tprLeftInput.isSelected();

            buildArea(x, y, layer, number, aisle, lastX, lastY, flipRack, system, tpsUnit, tprUnit, tprLeft, entities);
        }

        return entities;
    }

    /**
     * Public, so a caller can build an area from known values without the dialog; entities are
     * appended to the given list in the order crane, rack1, rack2, tps, conv1, tpr, conv2.
     */
    public void buildArea(double x, double y, int layer, int number, int aisle, int lastX, int lastY, boolean flipRack, int system, int tpsUnit, int tprUnit,
                          boolean tprLeft, List<Entity> entities) {
        // Edge length of one cell; every position and size below is a multiple of it.
        double size = 1.3;

        // The crane occupies a single cell at (x, y) and is the hub that every transfer point and
        // rack connects to.
        PalletSRM2 srm = new PalletSRM2();
        srm.setLayer(layer);
        srm.setSizex(size);
        srm.setSizey(size);
        srm.setSizez(size);
        srm.setPosx(x);
        srm.setPosy(y);
        srm.setPosz(0);
        srm.setNumber(number);
        srm.setOrientation("y");
        srm.setPlacesx(1);
        srm.setPlacesy(1);
        srm.setPlacesz(1);
        srm.setInvertx(false);
        srm.setInverty(false);
        srm.setInvertz(false);
        entities.add(srm);

        PalletRack2 rack1 = new PalletRack2();
        rack1.setLayer(layer);
        // Each rack is two cells deep, lastX cells long along y and lastY cells high, so one grid
        // cell matches one storage place.
        rack1.setSizex(2 * size);
        rack1.setSizey(lastX * size);
        rack1.setSizez(lastY * size);
        // Offset by 1.5 crane widths, so with x = 0 rack1 is centred at -1.95 and rack2 at +1.95,
        // touching the crane cell on each side.
        rack1.setPosx(x - 1.5 * srm.getSizex());
        // lastX / 2.0 keeps the half cell. lastX 20 gives 10 * 1.3 + 0.65 = 13.65, and lastX 21
        // gives 10.5 * 1.3 + 0.65 = 14.3.
        rack1.setPosy(y - ((lastX / 2.0) * srm.getSizey() + size / 2.0));
        rack1.setPosz(0.0);
        rack1.setOrientation("y");
        rack1.getCoordinates().clear();
        // flipRack decides which rack carries side 1 and which carries side 2; rack2 below uses
        // the opposite side number, so the two racks never share a side.
        rack1.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, flipRack ? 2 : 1, 1, lastX, 1, lastY, 1, 2, flipRack, true, false));
        entities.add(rack1);

        PalletRack2 rack2 = new PalletRack2();
        rack2.setLayer(layer);
        rack2.setSizex(2 * size);
        rack2.setSizey(lastX * size);
        rack2.setSizez(lastY * size);
        rack2.setPosx(x + 1.5 * srm.getSizex());
        rack2.setPosy(y - ((lastX / 2.0) * srm.getSizey() + size / 2.0));
        rack2.setPosz(0.0);
        rack2.setOrientation("y");
        rack2.getCoordinates().clear();
        rack2.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, flipRack ? 1 : 2, 1, lastX, 1, lastY, 1, 2, flipRack, true, true));
        entities.add(rack2);

        TT08xxPalletSRMTransferPoint tps = new TT08xxPalletSRMTransferPoint();
        tps.setLayer(layer);
        tps.setSizex(size);
        tps.setSizey(size);
        tps.setSizez(size);
        // The inbound point sits one cell to the left of the crane unless tprLeft moves the
        // outbound point there, in which case it goes to the right.
        tps.setPosx(tprLeft ? x + size : x - size);
        tps.setPosy(y);
        tps.setPosz(0);
        tps.setConveyorSystem(system);
        tps.setConveyorUnit(tpsUnit);
        tps.setConveyorPosition(1);
        tps.setDefaultOutputPort(-1);
        tps.setAisle(aisle);
        // With flipRack the transfer point is addressed one place beyond the last rack column
        // (lastX 20 gives 21); otherwise it is column 1.
        tps.setX(flipRack ? lastX + 1 : 1);
        tps.setY(1);
        // The side flips once for flipRack and once for tprLeft, so both set cancels out:
        // false/false gives 1, true/false gives 2, true/true gives 1.
        tps.setSide(flipRack ^ tprLeft ? 2 : 1);
        tps.setDepth(1);
        entities.add(tps);

        TT08xxPalletConveyor conv1 = new TT08xxPalletConveyor();
        conv1.setLayer(layer);
        conv1.setSizex(size);
        conv1.setSizey(size);
        conv1.setSizez(size);
        conv1.setPosx(tprLeft ? x + size : x - size);
        conv1.setPosy(y + size);
        conv1.setPosz(0);
        conv1.setConveyorSystem(system);
        // The feeding conveyor sits one cell in front of the inbound point and takes the next unit
        // number; the defaults 1 and 4 give conveyor units 2 and 3.
        conv1.setConveyorUnit(tpsUnit + 1);
        conv1.setConveyorPosition(1);
        entities.add(conv1);

        TT08xxPalletSRMTransferPoint tpr = new TT08xxPalletSRMTransferPoint();
        tpr.setLayer(layer);
        tpr.setSizex(size);
        tpr.setSizey(size);
        tpr.setSizez(size);
        // Mirror of the inbound point, on the other side of the crane.
        tpr.setPosx(tprLeft ? x - size : x + size);
        tpr.setPosy(y);
        tpr.setPosz(0);
        tpr.setConveyorSystem(system);
        tpr.setConveyorUnit(tprUnit);
        tpr.setConveyorPosition(1);
        tpr.setDefaultOutputPort(-1);
        tpr.setAisle(aisle);
        tpr.setX(flipRack ? lastX + 1 : 1);
        tpr.setY(1);
        // Always the opposite side number to the inbound point.
        tpr.setSide(flipRack ^ tprLeft ? 1 : 2);
        tpr.setDepth(1);
        entities.add(tpr);

        TT08xxPalletConveyor conv2 = new TT08xxPalletConveyor();
        conv2.setLayer(layer);
        conv2.setSizex(size);
        conv2.setSizey(size);
        conv2.setSizez(size);
        conv2.setPosx(tprLeft ? x - size : x + size);
        conv2.setPosy(y + size);
        conv2.setPosz(0);
        conv2.setConveyorSystem(system);
        // Unit number just below the outbound point, so with defaults both conveyors fall between
        // the two transfer point units.
        conv2.setConveyorUnit(tprUnit - 1);
        conv2.setConveyorPosition(1);
        entities.add(conv2);

        // Output links form the flow conv1 → tps → crane → tpr → conv2, with the crane and each
        // rack linked both ways for storing and retrieving.
        conv1.addOutput(tps);
        tpr.addOutput(conv2);
        tps.addOutput(srm);
        srm.addOutput(tpr);
        srm.addOutput(rack1);
        srm.addOutput(rack2);
        rack1.addOutput(srm);
        rack2.addOutput(srm);
    }
}
