/*
 * Builds one storage carousel unit of four entities (the carousel, its lift, a storage transfer
 * point and a retrieval transfer point) after asking the user for its numbers and tray counts.
 * build runs a Swing dialog and, only on OK, hands the parsed values to buildCarousel.
 * buildCarousel positions each entity from the sizes of the ones built before it, wires the lift
 * to the other three and appends all four to the given list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinSCS2;
import com.dalmelix.simulation.entities.BinSCS2Lift;
import com.dalmelix.simulation.entities.PCXBinSCSTransferpoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXBinSCSAreaBuilder implements EntityBuilder
    {
        
        @Override
        public String getCategory()
            {
                return "Bin";
            }
    
        @Override
        public String getName()
            {
                return "PCXBinSCSArea";
            }

        @Override
        public List<Entity> build(Core core, int layer, double x, double y)
            {
                // Returned empty when the dialog is not confirmed.
                List<Entity> entities = new LinkedList<>();

                JTextField scsNumberField      = new JTextField("1");
                JTextField aisleNumberField         = new JTextField("1");
                JTextField trayCountXField          = new JTextField("64");
                JTextField trayCountYField            = new JTextField("13");

                JPanel     panel           = new JPanel();
                panel.setLayout(new GridLayout(4, 1, 5, 5));
                panel.add(DialogUtils.createLabelledComponent("scsNumber:", scsNumberField, 100, 125));
                panel.add(DialogUtils.createLabelledComponent("aisleNumber:", aisleNumberField, 100, 125));
                panel.add(DialogUtils.createLabelledComponent("trayCountX", trayCountXField, 100, 125));
                panel.add(DialogUtils.createLabelledComponent("trayCountY", trayCountYField, 100, 125));

                int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION)
                    {
                        int                  scsNumber           = IntegerProperty.parseInteger(scsNumberField.getText(), 0);
                        int                 aisleNumber                = IntegerProperty.parseInteger(aisleNumberField.getText(), 0);
                        // The tray counts pass 80 as the second argument to parseInteger, unlike
                        // the 0 used for the scs and aisle numbers; the dialog itself starts them
                        // at 64 and 13.
                        int                  trayCountX                = IntegerProperty.parseInteger(trayCountXField.getText(), 80);
                        int                     trayCountY              = IntegerProperty.parseInteger(trayCountYField.getText(), 80);
                        buildCarousel(x, y, layer, scsNumber, aisleNumber, trayCountX, trayCountY, 0, entities);
                    }
                return entities;
            }

        
        
        /**
         * Entities are created and wired first and appended to the list only at the end, in the
         * order scs, lift, storage point, retrieval point.
         */
        public void buildCarousel(double startx, double starty, int layer, int scsNumber, int aisleNumber, int trayCountX, int trayCountY, int traySize, List<Entity> entities)
            {
                BinSCS2 scs =new BinSCS2();
                scs.setLayer(layer);
                scs.setPosx(startx);
                scs.setPosy(starty);
                scs.setPosz(0.0);
                scs.setScsNumber(scsNumber);
                scs.setAisleNumber(aisleNumber);
                scs.setTrayCountx(trayCountX);
                scs.setTrayCounty(trayCountY);
                scs.onAttributesChanged();
                
                BinSCS2Lift lift = new BinSCS2Lift();
                lift.setLayer(layer);
                lift.setPosx(startx);
                // The lift's y is read from scs's position, sizey and tray sizey, so scs must be
                // fully configured above this line. The lift sits half the carousel's sizey, plus
                // one tray sizey, plus 0.2 past scs's posy.
                lift.setPosy(scs.getPosy()+ 0.5*scs.getSizey()+ scs.getTraySizey()+0.2);
                lift.setPosz(0.0);
                lift.setScsNumber(scsNumber);
                lift.setAisleNumber(aisleNumber);
                // Storage fork X is 1 and retrieval fork X is 2, matching the scsX values given to
                // the storage and retrieval points below. Both points also use scsY 2 and scsZ 21.
                lift.setStorageForkX(1);
                lift.setStorageForkY(0);
                lift.setStorageForkZ(0);
                lift.setRetrievalForkX(2);
                lift.setRetrievalForkY(0);
                lift.setRetrievalForkZ(0);
                lift.setSendInfoAfterFollowUp(true);
                lift.setStatusInterval(5000);
                lift.onAttributesChanged();
               
                PCXBinSCSTransferpoint storagePoint = new PCXBinSCSTransferpoint();
                storagePoint.setLayer(layer);
                // The storage point is placed half the lift's width left of startx, then shifted
                // back by half its own width, while the retrieval point sits half its own width
                // right of startx. With lift width 2 and point width 1, they land at startx-0.5
                // and startx+0.5.
                storagePoint.setPosx(startx - 0.5 * lift.getSizex() + 0.5*storagePoint.getSizex());
                // Each point sits one of its own sizey past the lift's y.
                storagePoint.setPosy(lift.getPosy() + storagePoint.getSizey());
                storagePoint.setPosz(0.0);
                storagePoint.setScsX(1);
                storagePoint.setScsY(2);
                storagePoint.setScsZ(21);
                storagePoint.setScsAisle(aisleNumber);
                storagePoint.setScsNumber(scsNumber);
                storagePoint.onAttributesChanged();
                
                PCXBinSCSTransferpoint retrievalPoint = new PCXBinSCSTransferpoint();                
                retrievalPoint.setLayer(layer);
                retrievalPoint.setPosx(startx + 0.5 *retrievalPoint.getSizex());
                retrievalPoint.setPosy(lift.getPosy() + retrievalPoint.getSizey());
                retrievalPoint.setPosz(0.0);
                retrievalPoint.setScsX(2);
                retrievalPoint.setScsY(2);
                retrievalPoint.setScsZ(21);
                retrievalPoint.setScsAisle(aisleNumber);
                retrievalPoint.setScsNumber(scsNumber);
                retrievalPoint.onAttributesChanged();
                
                // The lift takes input from scs and the storage point and sends output to scs and
                // the retrieval point, so scs is linked in both directions.
                lift.addInput(scs);
                lift.addOutput(scs);
                lift.addInput(storagePoint);
                lift.addOutput(retrievalPoint);
                
                entities.add(scs);
                entities.add(lift);
                entities.add(storagePoint);
                entities.add(retrievalPoint);                
            }        
  
    }
