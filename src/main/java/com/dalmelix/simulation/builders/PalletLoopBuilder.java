/*
 * Builds a closed square loop of pallet conveyors from a dialog that asks for a conveyor system
 * number and a side count. build subtracts one from the side count and passes it to buildCircle.
 * buildCircle appends conveyors side by side around the square, numbers their units in placement
 * order, marks two opposite corners as source and destination points, then links each conveyor to
 * the one before it.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PalletLoopBuilder implements EntityBuilder {

   
    @Override
    public String getName() {
        return "PalletLoop";
    }
    
    @Override
    public String getCategory() {
        return "Pallet";
    }
    
    
    /**
     * Cancelling returns an empty list. The entered side count includes the shared corner, so
     * buildCircle gets one less: the default 5 gives 4 conveyors per side and 16 in all.
     */
    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<>();
        
        JTextField systemInput = new JTextField("1");
        JTextField sideInput = new JTextField("5");
        
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("conveyorSystem:", systemInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("sideCount:", sideInput, 100, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0);
            int sideCount = IntegerProperty.parseInteger(sideInput.getText(), 0);
            
            buildCircle(x, y, layer, system, sideCount - 1, entities);
        }
        
        return entities;
    }
    
    /**
     * Here sideCount is conveyors per side; each side starts on its own corner and stops one
     * conveyor short of the next. Units run from 1 to 4 * sideCount without gaps. For sideCount 0
     * or less every loop is skipped and the list stays empty. Spacing comes from each new
     * conveyor's own getSizex and getSizey, so the square scales with the conveyor's default size.
     * The entities list must be empty on entry, because every element is cast to PalletConveyor
     * for linking.
     */
    public void buildCircle(double x, double y, int layer, int system, int sideCount, List<Entity> entities){
        int unit = 1;
        
        for (int i = 0; i < sideCount; i++){
            PalletConveyor conveyor = new PalletConveyor();
            
            conveyor.setConveyorSystem(system);
            conveyor.setConveyorUnit(unit++);
            conveyor.setConveyorPlace(0);
            conveyor.setDefaultOutputPort(0);
            conveyor.setLayer(layer);
            conveyor.setPosx(x + i * conveyor.getSizex());
            conveyor.setPosy(y);
            conveyor.setPosz(0.0);
            
            entities.add(conveyor);
            
            // The bottom-left corner, unit 1, becomes a source and destination point with no
            // default output port. These setters run after the add, which has no effect on the
            // outcome because the list holds the same object.
            if (i == 0){
                conveyor.setDefaultOutputPort(-1);
                conveyor.setSourcePoint(true);
                conveyor.setDestinationPointInput(true);
            }
        }
        
        for (int i = 0; i < sideCount; i++){
            PalletConveyor conveyor = new PalletConveyor();
            
            conveyor.setConveyorSystem(system);
            conveyor.setConveyorUnit(unit++);
            conveyor.setConveyorPlace(0);
            conveyor.setDefaultOutputPort(0);
            conveyor.setLayer(layer);
            conveyor.setPosx(x + sideCount * conveyor.getSizex());
            conveyor.setPosy(y + i * conveyor.getSizey());
            conveyor.setPosz(0.0);
            
            entities.add(conveyor);
        }
        
        for (int i = 0; i < sideCount; i++){
            PalletConveyor conveyor = new PalletConveyor();
            
            conveyor.setConveyorSystem(system);
            conveyor.setConveyorUnit(unit++);
            conveyor.setConveyorPlace(0);
            conveyor.setDefaultOutputPort(0);
            conveyor.setLayer(layer);
            // The top side walks back from the right edge and ends one conveyor right of x, so the
            // left side owns the top-left corner.
            conveyor.setPosx(x + (sideCount - i) * conveyor.getSizex());
            conveyor.setPosy(y + sideCount * conveyor.getSizey());
            conveyor.setPosz(0.0);
            
            entities.add(conveyor);
            
            // The top-right corner, first of the top side and unit 2 * sideCount + 1, gets the
            // same marking, so the two marked conveyors sit at opposite corners of the loop.
            if (i == 0){
                conveyor.setDefaultOutputPort(-1);
                conveyor.setSourcePoint(true);
                conveyor.setDestinationPointInput(true);
            }
        }
        
        for (int i = 0; i < sideCount; i++){
            PalletConveyor conveyor = new PalletConveyor();
            
            conveyor.setConveyorSystem(system);
            conveyor.setConveyorUnit(unit++);
            conveyor.setConveyorPlace(0);
            conveyor.setDefaultOutputPort(0);
            conveyor.setLayer(layer);
            conveyor.setPosx(x);
            conveyor.setPosy(y + (sideCount - i) * conveyor.getSizey());
            conveyor.setPosz(0.0);
            
            entities.add(conveyor);
        }
        
        // link each conveyor to its predecessor, closing the loop at the first one
        for (int i = 0; i < entities.size(); i++){
            PalletConveyor conveyor = (PalletConveyor)entities.get(i);
            
            if (i > 0){
                conveyor.addInput(entities.get(i - 1));
            }else{
                conveyor.addInput(entities.get(entities.size() - 1));
            }
        }
    }
    
   
}
