/*
 * Builds a PPS area from five values typed into a dialog: a line controller number, a PCX id and
 * counts of gadgets, modules and conveyors. First a PCX bin controller and a PBL line controller
 * are placed in a column. Right of them, each conveyor gets a row of segments ending in a pile
 * dropping point and a response conveyor, with a row of modules below it. Each module holds its
 * gadgets in two rows. A second pass then scans the shared entity list by conveyor id to chain the
 * segments, link the dropping point and response conveyor, and give each module an output segment.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PCXBinController;
import com.dalmelix.simulation.entities.PPSConveyor;
import com.dalmelix.simulation.entities.PPSGadget;
import com.dalmelix.simulation.entities.PPSModule;
import com.dalmelix.simulation.entities.PPSPileDroppingPoint;
import com.dalmelix.simulation.entities.PPSResponseConveyor;
import com.dalmelix.simulation.entities.PblController;
import com.dalmelix.simulation.entities.PblGadgetType;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PPSAreaBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "PPSArea";
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Stays empty when the dialog is cancelled or the controller number does not parse.
        List<Entity> entities = new LinkedList<>();
        JTextField lcInput = new JTextField("2");
        JTextField pcxInput = new JTextField("PCX0");
        JTextField ppsGadgetsInput = new JTextField("12");
        JTextField ppsModulesInput = new JTextField("3");
        JTextField ppsConveyorInput = new JTextField("1");
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(6, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("PBL LineController Number:", lcInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("PCXId:", pcxInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("PPS Gadgets:", ppsGadgetsInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("PPS Modules:", ppsModulesInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("PPS Conveyors:", ppsConveyorInput, 125, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // Unlike the counts below, the controller number goes through Integer.valueOf.
            // Non-numeric text is reported to the user and nothing is built.
            Integer lcNumber;
            try {
                lcNumber = Integer.valueOf(lcInput.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(null, "PBL LineController Number must be a whole number.", "Summary", JOptionPane.ERROR_MESSAGE);
                return entities;
            }
            String pcxId = String.valueOf(pcxInput.getText());
            // Each count is limited to 0..255. Zero conveyors builds only the two controllers.
            int numberPpsGadgets = IntegerProperty.parseInteger(ppsGadgetsInput.getText(), 0, 255, 0);
            int numberPpsModules = IntegerProperty.parseInteger(ppsModulesInput.getText(), 0, 255, 0);
            int numberPpsConveyor = IntegerProperty.parseInteger(ppsConveyorInput.getText(), 0, 255, 0);
            buildStation(x, y, layer, pcxId, lcNumber, numberPpsGadgets, numberPpsModules, numberPpsConveyor, entities);
        }
        return entities;
    }

    /**
     * sizex, sizey, x and y are reused as the layout moves from controllers to conveyor rows to
     * module rows. startx and starty keep the anchor points that each row returns to.
     */
    private void buildStation(double x, double y, int layer, String pcxId, Integer lcNumber, int numberPpsGadgets, int numberPpsModules, int numberPpsConveyor, List<Entity> entities) {
        double sizex = 0.8;
        double sizey = 0.5;
        double sizez = 1.0;
        double startx = x;
        double starty = y;
        double marginx = 0.2;
        double marginy = 0.2;

        //        
        // build pcxBinController
        //
        PCXBinController pcxBinController = new PCXBinController();
        pcxBinController.setPosx(x);
        pcxBinController.setPosy(y);
        pcxBinController.setSizex(sizex);
        pcxBinController.setSizey(sizey);
        pcxBinController.setSizez(sizez);
        pcxBinController.setPcxId(pcxId);
        pcxBinController.setPematToPps(true);
        entities.add(pcxBinController);
        // Moves down 2 × 0.5 = 1.0 so the line controller sits below the bin controller.
        y += sizey * 2;

        //
        // build LineController
        //
        PblController lineController = new PblController();
        // The id is zero-padded to two digits: 2 becomes "LC02". The same number is the
        // controller's sender id and every gadget's controller id.
        lineController.setId(String.format("LC%02d", lcNumber));
        lineController.setPosx(x);
        lineController.setPosy(y);
        lineController.setSizex(sizex);
        lineController.setSizey(sizey);
        lineController.setSizez(sizez);
        lineController.setSenderId(lcNumber);
        entities.add(lineController);
        // Shifts right past the controllers by 0.8 × 2 + 0.2 = 1.8. That x becomes the left anchor
        // for all conveyor and module rows, and y returns to the top.
        x = x + sizex * 2 + marginx;
        startx = x;
        y = starty;
        sizex = 2.4;
        sizey = 0.8;

        int countConveyors;
        //
        // build ppsConveyor,ppsPileDroppingPoint and ppsResponseConveyor
        //
        for (countConveyors = 0; countConveyors < numberPpsConveyor; countConveyors++) {

            String conveyorId = "P" + (countConveyors + 1);

            int countConveyorSegments;
            // Each module gets two 2.4-long segments, so 3 modules give 6 segments. This matches
            // the module spacing of 4.8 applied later.
            for (countConveyorSegments = 0; countConveyorSegments < numberPpsModules * 2; countConveyorSegments++) {
                PPSConveyor ppsConveyorSegment = new PPSConveyor();
                ppsConveyorSegment.setPosx(x);
                ppsConveyorSegment.setPosy(y);
                ppsConveyorSegment.setSizex(sizex);
                ppsConveyorSegment.setSizey(sizey);
                ppsConveyorSegment.setSizez(sizez);
                ppsConveyorSegment.setConveyorId(conveyorId);
                ppsConveyorSegment.setTransferSpeed(1.8);
                entities.add(ppsConveyorSegment);
                x += sizex;
            }
            // After the loop x is one segment past the last one. Stepping back 1.2 and adding 0.4
            // puts the dropping point 1.6 past the last segment's position: with segments at
            // s..s+12, it lands at s+13.6 and the response conveyor at s+15.2.
            x = x - sizex / 2 + 0.4;

            PPSPileDroppingPoint ppsPileDroppingPoint = new PPSPileDroppingPoint();
            ppsPileDroppingPoint.setPcxId(pcxId);
            ppsPileDroppingPoint.setPosx(x);
            ppsPileDroppingPoint.setPosy(y);
            ppsPileDroppingPoint.setSizex(.8);
            ppsPileDroppingPoint.setSizey(.8);
            ppsPileDroppingPoint.setConveyorId(conveyorId);
            entities.add(ppsPileDroppingPoint);            
            x += 1.6;

            PPSResponseConveyor ppsResponseConveyor = new PPSResponseConveyor();
            ppsResponseConveyor.setPcxId(pcxId);
            ppsResponseConveyor.setPosx(x);
            ppsResponseConveyor.setPosy(y);
            ppsResponseConveyor.setSizex(.8);
            ppsResponseConveyor.setSizey(.8);
            ppsResponseConveyor.setConveyorId(conveyorId);
            ppsResponseConveyor.setWaitingTimeOut(3000L);
            entities.add(ppsResponseConveyor);

            // Returns to the left anchor one row lower (0.8 + 0.2) for this conveyor's modules.
            // The sizes are set again to the segment values.
            x = startx;
            y = y + sizey + marginy;
            sizey = 0.8;
            sizex = 2.4;

            int countModules;

            //
            // build ppsModule
            //
            for (countModules = 0; countModules < numberPpsModules; countModules++) {

                // The number counts modules across all conveyors: countConveyors × modules +
                // countModules + 1. With 3 modules, the first module of the second conveyor is
                // number 4, giving "PPS04".
                String moduleId = "PPS0" + ((countConveyors + 1) * numberPpsModules - numberPpsModules + countModules + 1);

                PPSModule ppsModule = new PPSModule();
                ppsModule.setPosx(x);
                ppsModule.setPosy(y);
                ppsModule.setSizex(sizex);
                ppsModule.setSizey(sizey);
                ppsModule.setModuleId(moduleId);
                ppsModule.setConveyorId(conveyorId);
                entities.add(ppsModule);
                               
                double gadgetmarginx=0.2;;
                double gadgetmarginy=0.2;                
                // The gadget grid starts 0.2 inside the module's left and top edges, measured from
                // its position minus half its size.
                double gadgetx = x - (sizex / 2) + gadgetmarginx;
                double startgadgetx = gadgetx;
                double gadgety = y - sizey / 2+gadgetmarginy;
                double gadgetSizex = 0.2;
                double gadgetSizey = 0.2;

                //
                // build ppsGadget
                //               
                for (int countGadgets = 0; countGadgets < numberPpsGadgets; countGadgets++) {

                    PPSGadget ppsGadget = new PPSGadget();                    
                    ppsGadget.setPosx(gadgetx);
                    ppsGadget.setPosy(gadgety);
                    ppsGadget.setSizex(gadgetSizex);
                    ppsGadget.setSizey(gadgetSizey);
                    ppsGadget.setControllerId(lcNumber);
                    // Uses the same running module number as the module id, so gadget lines match
                    // their module.
                    ppsGadget.setLineNumber(String.valueOf((countConveyors + 1) * numberPpsModules - numberPpsModules + countModules + 1));
                    ppsGadget.setAddressNumber(String.valueOf((countGadgets + 1)));
                    ppsGadget.setGadgetType(PblGadgetType.PBL);
                    ppsGadget.setResponseTimeout(5000L);
                    ppsGadget.setModule(moduleId);
                    // The channel joins the module index within its conveyor, the gadget number
                    // and "000": module 2, gadget 11 gives "211000". The module index restarts for
                    // each conveyor, so channels repeat across conveyors.
                    StringBuilder sb=new StringBuilder();
                    sb.append(countModules+1);
                    sb.append(countGadgets+1);
                    sb.append("000");
                    ppsGadget.setChannel(sb.toString());
                    entities.add(ppsGadget);
                    
                    gadgetx = gadgetx + gadgetSizex+gadgetmarginx;
                    // Wraps to the second row after gadget n/2 (integer division). With 12
                    // gadgets, 6 go on each row. With 5, the first row holds 2 and the second 3.
                    // With 1, the condition is -1 and no wrap happens.
                    if (countGadgets == (numberPpsGadgets / 2 - 1)) {
                        gadgetx = startgadgetx;
                        gadgety = gadgety + gadgetSizey+gadgetmarginy;                        
                    }
                }
                // Steps one module width plus one gap (2 × 2.4), so each module lines up under its
                // pair of segments.
                x += sizex * 2;                
            }
            // Moves down by 0.8 + 1.0 = 1.8, past this conveyor's module row, before the next
            // conveyor's segment row.
            y = y + sizey + marginy * 5;
            x = startx;
        }        

        // create ppsConveyor linkage
        for (countConveyors = 0; countConveyors < numberPpsConveyor; countConveyors++) {
            String conveyorId = "P" + (countConveyors + 1);
            List<PPSConveyor> convList = new ArrayList<>();
            List<PPSModule> moduleList = new ArrayList<>();
            // These placeholders are overwritten during the scan. The dropping point variable
            // holds the last one seen of any conveyor. Since each conveyor's dropping point is
            // added just before its response conveyor, the value held when the response conveyor
            // is reached is the matching one.
            PPSPileDroppingPoint ppsPileDroppingPoint=new PPSPileDroppingPoint();
            PPSResponseConveyor ppsResponseConveyor=new PPSResponseConveyor();
            // Every entity is checked against this conveyor id, so the scan repeats over the whole
            // list once per conveyor.
            for (int i=0;i<entities.size();i++) {
                Entity entity= entities.get(i);

                if (entity instanceof PPSConveyor) {
                    PPSConveyor ppsConveyor = (PPSConveyor) entity;
                    if (ppsConveyor.getConveyorId().equals(conveyorId)) {
                        convList.add(ppsConveyor);
                    }
                }
                if (entity instanceof PPSModule) {
                    PPSModule ppsModule = (PPSModule) entity;
                    if (ppsModule.getConveyorId().equals(conveyorId)) {
                        moduleList.add(ppsModule);
                    }
                }
                if (entity instanceof PPSPileDroppingPoint) {
                    ppsPileDroppingPoint = (PPSPileDroppingPoint) entity;
                    if(ppsPileDroppingPoint.getConveyorId().equals(conveyorId) && !convList.isEmpty()){
                        // All segments of this conveyor have been collected by this point, so the
                        // last one is the final segment built. With zero modules convList is
                        // empty, and no input is added.
                        ppsPileDroppingPoint.addInput(convList.get(convList.size()-1));
                    }
                }
                if (entity instanceof PPSResponseConveyor) {
                    ppsResponseConveyor = (PPSResponseConveyor) entity;
                    if(ppsResponseConveyor.getConveyorId().equals(conveyorId)){
                        ppsResponseConveyor.addInput(ppsPileDroppingPoint);
                    }
                }
                
            }

            // Sorted by the classes' natural ordering. The chaining and module links below follow
            // that order.
            Collections.sort(convList);
            Collections.sort(moduleList);

            // Each segment takes the previous one as input, so segment 0 has none and inputs run
            // towards the dropping point.
            for (int i = 0; i < convList.size(); i++) {
                PPSConveyor ppsConveyor = convList.get(i);
                if (i > 0) {
                    ppsConveyor.addInput(convList.get(i - 1));
                }
            }

            // Module i outputs to segment 2i. Both branches give the same index, so 3 modules link
            // to segments 0, 2 and 4. Since each conveyor has 2 × modules segments, 2i stays in
            // range. With zero modules both lists are empty and nothing is linked.
            for (int i = 0; i < moduleList.size(); i++) {
                PPSModule ppsModule = moduleList.get(i);
                if (i == 0) {
                    ppsModule.addOutput(convList.get(0));
                } else {
                    ppsModule.addOutput(convList.get(i * 2));
                }
            }

        }

    }

}
