/*
 * Builds an MRS pallet area from a dialog: a column of racks stacked along y, a transfer point
 * beside each rack between the two end racks, one aisle entrance per aisle, a single AGV and a
 * controller. buildArea decides positions and the aisle, side and wagon numbers, and uses
 * buildRack, buildTransferpoint and buildEntrance as plain factories. The AGV is wired both ways
 * to every rack and transfer point, while the entrances and the controller get no links here.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.PalletMRSAGV;
import com.dalmelix.simulation.entities.PalletMRSAisleEntrance;
import com.dalmelix.simulation.entities.PalletMRSController;
import com.dalmelix.simulation.entities.PalletMRSRack;
import com.dalmelix.simulation.entities.PalletMRSTransferPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PalletMRSAreaBuilder implements EntityBuilder {

   
    @Override
    public String getName() {
        return "PalletMRSArea";
    }
    
    @Override
    public String getCategory() {
        return "Pallet";
    }
    
    
    /**
     * Cancelling returns an empty list. Otherwise mrs tags every created entity, aisles sets how
     * many racks are built, and agvNumber only numbers the single AGV.
     */
    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<>();
        
        JTextField mrsIdInput = new JTextField("1");
        JTextField aislesInput = new JTextField("5");
        JTextField agvNumberInput = new JTextField("1");
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("mrsId:", mrsIdInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("aisles:", aislesInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("agvNumber:", agvNumberInput, 100, 125));
        
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            
            int mrs = IntegerProperty.parseInteger(mrsIdInput.getText(), 0, 0);
            int aisles = IntegerProperty.parseInteger(aislesInput.getText(), 0, 0);
            int agv = IntegerProperty.parseInteger(agvNumberInput.getText(), 0, 1);
            
            buildArea(x, y, layer, mrs, aisles, agv, entities);
        }
        
        return entities;
    }
    
    /**
     * Racks are size (1.3) deep and follow each other along -y, with the first one a step above y.
     * Each loop pass adds one wagon holding two racks, side 2 of aisle wagon and side 1 of aisle
     * wagon + 1, plus a transfer point per rack and the entrance of the next aisle. For aisles = 5
     * this gives 10 racks, 8 transfer points and 5 entrances, plus the AGV and controller for 25
     * entities, with the last rack at y - 11.7. With aisles = 1 the loop is skipped, leaving two
     * static racks, one entrance and no transfer points.
     */
    public void buildArea(double x, double y, int layer, int mrs, int aisles, int agvNumber, List<Entity> entities){
        double size = 1.3;
        double offset = 0.0;
        List<PalletMRSRack> racks = new ArrayList<>();
        List<PalletMRSTransferPoint> transferpoints = new ArrayList<>();
        List<PalletMRSAisleEntrance> entrances = new ArrayList<>();
        PalletMRSRack first = buildRack(layer, size, x, y + size, 1, 1, mrs, 1);
        
        // The first rack is built as wagon 1, then reset to wagon 0 and made static, so it holds
        // side 1 of aisle 1 without sharing a wagon number with the loop's racks.
        first.setWagonNumber(0);
        first.setStaticRack(true);
        
        racks.add(first);
        entrances.add(buildEntrance(layer, x + 5.5 * size, y, 1, mrs));
        offset = size;
        
        for (int wagon = 1; wagon < aisles; wagon++){
            racks.add(buildRack(layer, size, x, y - offset, wagon, 2, mrs, wagon));
            // Each transfer point copies the aisle, side and wagon of the rack just built and sits
            // 5.5 * size (7.15) to its left.
            transferpoints.add(buildTransferpoint(layer, size, x - 5.5 * size, y - offset, wagon, 2, mrs, wagon));
            offset += size;
            racks.add(buildRack(layer, size, x, y - offset, wagon + 1, 1, mrs, wagon));
            transferpoints.add(buildTransferpoint(layer, size, x - 5.5 * size, y - offset, wagon + 1, 1, mrs, wagon));
            // The entrance for aisle wagon + 1 shares the y of that aisle's side 1 rack, 5.5 *
            // size to the right; aisle 1's entrance was placed at y before the loop.
            entrances.add(buildEntrance(layer, x + 5.5 * size, y - offset, wagon + 1, mrs));
            offset += size;
        }
        
        // The closing rack holds side 2 of the last aisle under wagon number aisles and is static
        // like the first.
        PalletMRSRack last = buildRack(layer, size, x, y - offset, aisles, 2, mrs, aisles);
        
        last.setWagonNumber(aisles);
        last.setStaticRack(true);
        
        racks.add(last);
        
        // Entities are appended grouped by kind (racks, then transfer points, then entrances), not
        // interleaved in build order.
        entities.addAll(racks);
        entities.addAll(transferpoints);
        entities.addAll(entrances);
        
        PalletMRSAGV agv = new PalletMRSAGV();
        
        agv.setLayer(layer);
        agv.setSizex(size);
        agv.setSizey(size);
        agv.setSizez(size);
        // The AGV starts on the position of aisle 1's entrance.
        agv.setPosx(x + 5.5 * size);
        agv.setPosy(y);
        agv.setPosz(0.0);
        agv.setOrientation("x");
        agv.setNumber(agvNumber);
        agv.setMrsId(mrs);
        
        entities.add(agv);
        
        PalletMRSController controller = new PalletMRSController();
        
        controller.setLayer(layer);
        controller.setSizex(1);
        controller.setSizey(1);
        controller.setSizez(1);
        controller.setPosx(x + 7.5 * size);
        controller.setPosy(y);
        controller.setPosz(0.0);
        controller.setMrsId(mrs);
        controller.setAisleWidth(size);
        controller.setInvert(false);
        
        entities.add(controller);
        
        // Each rack and each transfer point becomes both an input and an output of the AGV.
        for(PalletMRSRack rack : racks){
            agv.addOutput(rack);
            agv.addInput(rack);
        }
        
        for(PalletMRSTransferPoint transferpoint : transferpoints){
            agv.addOutput(transferpoint);
            agv.addInput(transferpoint);
        }
    }
    
    /**
     * Creates a non-static rack of 10 * size in x and z and size in y. Any coordinates it came
     * with are replaced by a single default range for the given aisle and side.
     */
    public PalletMRSRack buildRack(int layer, double size, double x, double y, int aisle, int side, int mrs, int wagon){
        PalletMRSRack rack = new PalletMRSRack();
        
        rack.setLayer(layer);
        rack.setSizex(10 * size);
        rack.setSizey(size);
        rack.setSizez(10 * size);
        rack.setPosx(x);
        rack.setPosy(y);
        rack.setPosz(0.0);
        rack.setOrientation("x");
        rack.setMrsId(mrs);
        rack.setWagonNumber(wagon);
        
        rack.setStaticRack(false);
        rack.getCoordinates().clear();
        rack.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, side, 1, 10, 1, 10, 1, 1, true, false, false));
        
        return rack;
    }
    
    /**
     * Creates a transfer point as a cube of edge size, addressed by aisle, side and wagon, with a
     * fixed X of 11, Y of 1 and depth of 1.
     */
    public PalletMRSTransferPoint buildTransferpoint(int layer, double size, double x, double y, int aisle, int side, int mrs, int wagon){
        PalletMRSTransferPoint tp = new PalletMRSTransferPoint();
        
        tp.setLayer(layer);
        tp.setSizex(size);
        tp.setSizey(size);
        tp.setSizez(size);
        tp.setPosx(x);
        tp.setPosy(y);
        tp.setPosz(0);
        tp.setMrsId(mrs);
        tp.setWagonNumber(wagon);
        tp.setAisle(aisle);
        tp.setX(1 + 10);
        tp.setY(1);
        tp.setSide(side);
        tp.setDepth(1);
        
        return tp;
    }
    
    /**
     * Creates a 0.2 marker for the given aisle; its footprint does not scale with size.
     */
    public PalletMRSAisleEntrance buildEntrance(int layer, double x, double y, int aisle, int mrs){
        PalletMRSAisleEntrance entrance = new PalletMRSAisleEntrance();
        
        entrance.setLayer(layer);
        entrance.setSizex(0.2);
        entrance.setSizey(0.2);
        entrance.setSizez(0.2);
        entrance.setPosx(x);
        entrance.setPosy(y);
        entrance.setPosz(0.0);
        entrance.setAisle(aisle);
        entrance.setMrsId(mrs);
        
        return entrance;
    }
}
