/*
 * Builds an EMS pallet area from a dialog: a closed square loop of waypoints, a transfer point
 * that feeds the loop, one that is fed by it, and one vehicle per requested count, each starting
 * on a loop waypoint. build collects three numbers and hands them to buildCircle, which appends
 * everything to the caller's list in a fixed order: all waypoints first, then the two transfer
 * points, then the vehicles. Later steps find waypoints by list index, so that order must hold.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PalletEMSTransferpoint;
import com.dalmelix.simulation.entities.PalletEMSVehicle;
import com.dalmelix.simulation.entities.PalletEMSWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PalletEMSAreaBuilder implements EntityBuilder {

   
    @Override
    public String getName() {
        return "PalletEMSArea";
    }
    
    @Override
    public String getCategory() {
        return "Pallet";
    }
    
    
    /**
     * Returns an empty list if the dialog is cancelled or closed. Otherwise it returns the list
     * buildCircle filled: ems and area go into ids and the area, and vehicles sets the loop size.
     */
    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<>();
        
        JTextField emsInput = new JTextField("1");
        JTextField areaInput = new JTextField("1");
        JTextField vehicleInput = new JTextField("5");
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("emsNumber:", emsInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("area:", areaInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("vehciles:", vehicleInput, 100, 125));
        
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            
            int ems = IntegerProperty.parseInteger(emsInput.getText(), 0, 0);
            int area = IntegerProperty.parseInteger(areaInput.getText(), 0, 0);
            int vehicles = IntegerProperty.parseInteger(vehicleInput.getText(), 0, 1);
            
            buildCircle(x, y, layer, ems, area, vehicles, entities);
        }
        
        return entities;
    }
    
    /**
     * Lays out four sides of sideCount = vehicles + 1 waypoints each, spaced d apart, walking
     * bottom, right, top, left so that consecutive ids trace the loop. Each side starts on its own
     * corner and stops one step short of the next, so no corner is duplicated. For vehicles = 5:
     * sideCount 6, 24 waypoints, sides 15.6 long, ids ending /0 to /23. The entities list must be
     * empty on entry, because every element is later cast to a waypoint and indices 0 and 2 *
     * sideCount are read as loop positions.
     */
    public void buildCircle(double startx, double starty, int layer, int ems, int area, int vehicles, List<Entity> entities){
        double d = 2.6;
        int count = 0;
        int sideCount = vehicles + 1;
        
        // The loop is shifted half a spacing right of the click point, which leaves startx for the
        // sending transfer point and the vehicles.
        double x = startx + 1.3;
        double y = starty;
        
        for (int i = 0; i < sideCount; i++){
            PalletEMSWaypoint waypoint = new PalletEMSWaypoint();
            
            waypoint.setId("PalletEMSWaypoint" + ems + "/" + area + "/" + count++);
            waypoint.setLayer(layer);
            waypoint.setPosx(x + i * d);
            waypoint.setPosy(y);
            waypoint.setPosz(0.0);
            
            entities.add(waypoint);
        }
        
        for (int i = 0; i < sideCount; i++){
            PalletEMSWaypoint waypoint = new PalletEMSWaypoint();
            
            waypoint.setId("PalletEMSWaypoint" + ems + "/" + area + "/" + count++);
            waypoint.setLayer(layer);
            // The right side sits at x + sideCount * d and climbs from the bottom-right corner.
            waypoint.setPosx(x + sideCount * d);
            waypoint.setPosy(y + i * d);
            waypoint.setPosz(0.0);
            
            entities.add(waypoint);
        }
        
        for (int i = 0; i < sideCount; i++){
            PalletEMSWaypoint waypoint = new PalletEMSWaypoint();
            
            waypoint.setId("PalletEMSWaypoint" + ems + "/" + area + "/" + count++);
            waypoint.setLayer(layer);
            // The top side walks back leftwards from the top-right corner and ends at x + d, so
            // the left side owns the top-left corner.
            waypoint.setPosx(x + (sideCount - i) * d);
            waypoint.setPosy(y + sideCount * d);
            waypoint.setPosz(0.0);
            
            entities.add(waypoint);
        }
        
        for (int i = 0; i < sideCount; i++){
            PalletEMSWaypoint waypoint = new PalletEMSWaypoint();
            
            waypoint.setId("PalletEMSWaypoint" + ems + "/" + area + "/" + count++);
            waypoint.setLayer(layer);
            waypoint.setPosx(x);
            waypoint.setPosy(y + (sideCount - i) * d);
            waypoint.setPosz(0.0);
            
            entities.add(waypoint);
        }
        
        // link each waypoint to its predecessor, closing the loop at the first one
        for (int i = 0; i < entities.size(); i++){
            // Only waypoints are in the list at this point; the transfer points and vehicles are
            // appended afterwards, which keeps them out of the loop links.
            PalletEMSWaypoint waypoint = (PalletEMSWaypoint)entities.get(i);
            
            if (i > 0){
                waypoint.addInput(entities.get(i - 1));
            }else{
                waypoint.addInput(entities.get(entities.size() - 1));
            }
        }
        
        // The sending transfer point sits at the click point, 1.3 left of waypoint 0, and feeds
        // that waypoint through its output.
        PalletEMSTransferpoint tps = new PalletEMSTransferpoint();
        
        tps.setArea(area);
        tps.setLocation(1001);
        tps.setPlace(1);
        tps.setConveyorSystem(1);
        tps.setConveyorUnit(1);
        tps.setConveyorPlace(0);
        tps.setDefaultOutputPort(-1);
        tps.setLayer(layer);
        tps.setPosx(startx);
        tps.setPosy(starty);
        tps.setPosz(0.0);
        
        entities.add(tps);
        
        PalletEMSTransferpoint tpr = new PalletEMSTransferpoint();
        
        tpr.setArea(area);
        tpr.setLocation(1002);
        tpr.setPlace(1);
        tpr.setConveyorSystem(1);
        tpr.setConveyorUnit(1);
        tpr.setConveyorPlace(0);
        tpr.setDefaultOutputPort(-1);
        tpr.setLayer(layer);
        // The receiving transfer point is placed 1.3 right of the top-right corner, at waypoint
        // index 2 * sideCount (2 * vehicles + 2), which is its only input; for vehicles = 5 that
        // is index 12.
        tpr.setPosx(startx + (vehicles + 1) * d + d);
        tpr.setPosy(starty + (vehicles + 1) * d);
        tpr.setPosz(0.0);
        
        entities.add(tpr);
        
        tps.addOutput(entities.get(0));
        tpr.addInput(entities.get(2 * vehicles + 2));
        
        // Vehicle i + 1 starts at waypoint index i. Because vehicles < sideCount, these are
        // distinct waypoints on the bottom side, while the drawn vehicles stack upward along
        // startx.
        for(int i = 0; i < vehicles; i++){
            PalletEMSVehicle vehicle = new PalletEMSVehicle();
            
            vehicle.setLayer(layer);
            vehicle.setPosx(startx);
            vehicle.setPosy(starty + i * d + d);
            vehicle.setPosz(0.0);
            
            vehicle.setEmsNumber(ems);
            vehicle.setVehicleNumber(i + 1);
            vehicle.setInitialWaypoint(entities.get(i).getId());
            
            entities.add(vehicle);
        }
    }
   
}
