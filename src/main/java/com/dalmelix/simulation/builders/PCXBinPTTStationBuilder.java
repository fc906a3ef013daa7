/*
 * Builds a pick-to-tote station out of bin conveyors and scanners, using ids and a slot count that
 * the user enters first. build shows a Swing dialog. Only when OK is pressed does it pass the
 * entered texts and the parsed slot count to buildPickToToteStation. That method lays out an upper
 * row of nine entities, then a lower row holding a clamp scanner, one divert/slot pair per slot
 * and a final exit, and then wires their outputs. Entities are appended to the caller's list in
 * creation order, so the list ends with 11 + 2*slots entries; cancelling leaves it empty.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.entities.PCXBinRoutingStrategy;
import com.dalmelix.simulation.entities.PCXBinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PCXBinPTTStationBuilder implements EntityBuilder
    {

        @Override
        public String getName()
            {
                return "PCXBinPTTStation";
            }

        @Override
        public String getCategory()
            {
                return "Bin";
            }

        @Override
        public List<Entity> build(Core core, int layer, double x, double y)
            {
                // A new list is returned on every call; when the dialog is cancelled or closed it
                // comes back empty and nothing is built.
                List<Entity> entities = new LinkedList<>();

                JTextField        pcxInput            = new JTextField("PCX0");
                JTextField        upperInput          = new JTextField("PTT01");
                JTextField        lowerInput          = new JTextField("PTTA01");
                JTextField        slotsInput          = new JTextField("7");
                JPanel            panel               = new JPanel();

                // Four rows, one per labelled field, with 5-pixel gaps between them.
                panel.setLayout(new GridLayout(4, 1, 5, 5));
                panel.add(DialogUtils.createLabelledComponent("pcxId:", pcxInput, 100, 125));
                panel.add(DialogUtils.createLabelledComponent("upperStation:", upperInput, 100, 125));
                panel.add(DialogUtils.createLabelledComponent("lowerStation:", lowerInput, 100, 125));
                panel.add(DialogUtils.createLabelledComponent("slots:", slotsInput, 100, 125));

                int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION)
                    {
                        String pcx                      = pcxInput.getText();
                        String upperStation             = upperInput.getText();
                        String lowerStation             = lowerInput.getText();
                        // The slot text is parsed with 0 as the second argument. A slot count of 0
                        // builds the station with no divert/slot pairs, and a negative count makes
                        // the array allocation in buildPickToToteStation throw
                        // NegativeArraySizeException.
                        int    slots                    = IntegerProperty.parseInteger(slotsInput.getText(), 0);
                        buildPickToToteStation(x, y, layer, pcx,upperStation,lowerStation,slots, entities);
                    }
                return entities;
            }

        
        /**
         * Creates every entity with the same pcx id and layer and carries positions along in the
         * local x and y. Outputs are connected only after every entity exists, so each addOutput
         * target is already built. The upper row uses upperStation, while the clamp, diverts,
         * slots and tout2 use lowerStation.
         */
        public void buildPickToToteStation(double startx, double starty, int layer, String pcx, String upperStation, String lowerStation, int slots, List<Entity> entities)
            {
                // Used as the node name of both exit conveyors and as the overflow node of every
                // divert, so changing it here changes all three uses together.
                final String        texitNodeName       = "TEXIT";
                
                // x advances along each row, and each new entity is placed at the running x plus
                // its own sizex, not the previous entity's. With every sizex equal to 1, wakeup
                // sits at startx and tout1, the ninth entity, at startx+8.
                double x = startx;
                double y = starty;

                PCXBinConveyor wakeup = new PCXBinConveyor();
                wakeup.setPcxId(pcx);
                wakeup.setStationName(upperStation);
                wakeup.setNodeName("");
                wakeup.setStationQuery(false);
                wakeup.setTubQuery(false);
                wakeup.setLayer(layer); 
                wakeup.setDefaultOutputPort(0);
                wakeup.setPosx(x);
                wakeup.setPosy(y);
                wakeup.setPosz(0.0);
                wakeup.onAttributesChanged();
                entities.add(wakeup);

                PCXBinConveyor li = new PCXBinConveyor();
                li.setPcxId(pcx);
                li.setStationName(upperStation);
                li.setNodeName("");
                li.setStationQuery(false);
                li.setTubQuery(false);
                li.setLayer(layer); 
                li.setDefaultOutputPort(0);
                li.setPosx(x += li.getSizex());
                li.setPosy(y);
                li.setPosz(0.0);
                li.onAttributesChanged();
                entities.add(li);

                PCXBinConveyor f1 = new PCXBinConveyor();
                f1.setPcxId(pcx);
                f1.setStationName(upperStation);
                f1.setNodeName("");
                f1.setStationQuery(false);
                f1.setTubQuery(false); 
                f1.setDefaultOutputPort(0);
                f1.setLayer(layer); 
                f1.setPosx(x += f1.getSizex());
                f1.setPosy(y);
                f1.setPosz(0.0);
                f1.onAttributesChanged();
                entities.add(f1);
              
                // Scanner on the upper row with tub query on and an empty default node; its node
                // name is upperStation prefixed by B, so with PTT01 it is BPTT01.
                PCXBinScanner f2 = new PCXBinScanner();
                f2.setPcxId(pcx);
                f2.setStationName(upperStation);
                f2.setNodeName("B" + upperStation);
                f2.setStationQuery(false);
                f2.setTubQuery(true); 
                f2.setDefaultOutputPort(0);
                f2.setLayer(layer); 
                f2.setPosx(x += f2.getSizex());
                f2.setPosy(y);
                f2.setPosz(0.0);
                f2.setDefaultNode("");
                f2.onAttributesChanged();
                entities.add(f2);
                
                PCXBinConveyor f3 = new PCXBinConveyor();
                f3.setPcxId(pcx);
                f3.setStationName(upperStation);
                f3.setNodeName("W" + upperStation);
                f3.setStationQuery(false);
                f3.setTubQuery(true); 
                // The only upper-row conveyor with tubStop set; like f2 it queries tubs, and its
                // node name is W plus upperStation.
                f3.setTubStop(true); 
                f3.setDefaultOutputPort(0);
                f3.setLayer(layer); 
                f3.setPosx(x += f3.getSizex());
                f3.setPosy(y);
                f3.setPosz(0.0);
                f3.onAttributesChanged();
                entities.add(f3);
                
                PCXBinConveyor f4 = new PCXBinConveyor();
                f4.setPcxId(pcx);
                f4.setStationName(upperStation);
                f4.setNodeName("A" + upperStation);
                f4.setStationQuery(false);
                f4.setTubQuery(false); 
                f4.setDefaultOutputPort(0);
                f4.setLayer(layer); 
                f4.setPosx(x += f4.getSizex());
                f4.setPosy(y);
                f4.setPosz(0.0);
                f4.onAttributesChanged();
                entities.add(f4);
                
                PCXBinConveyor f5 = new PCXBinConveyor();
                f5.setPcxId(pcx);
                f5.setStationName(upperStation);
                f5.setNodeName("");
                f5.setStationQuery(false);
                f5.setTubQuery(false); 
                f5.setLayer(layer); 
                f5.setDefaultOutputPort(0);
                f5.setPosx(x += f5.getSizex());
                f5.setPosy(y);
                f5.setPosz(0.0);
                f5.onAttributesChanged();
                entities.add(f5);
                
                PCXBinConveyor lo = new PCXBinConveyor();
                lo.setPcxId(pcx);
                lo.setStationName(upperStation);
                lo.setNodeName("");
                lo.setStationQuery(false);
                lo.setTubQuery(false); 
                lo.setLayer(layer); 
                lo.setDefaultOutputPort(0);
                lo.setPosx(x += lo.getSizex());
                lo.setPosy(y);
                lo.setPosz(0.0);
                lo.onAttributesChanged();
                entities.add(lo);
                
                PCXBinConveyor tout1 = new PCXBinConveyor();
                tout1.setPcxId(pcx);
                tout1.setStationName(upperStation);
                // End of the upper row, named by the shared exit node name; the upper chain stops
                // here and no output is added to it.
                tout1.setNodeName(texitNodeName);
                tout1.setStationQuery(false);
                tout1.setTubQuery(false);
                tout1.setLayer(layer); 
                tout1.setDefaultOutputPort(0);
                tout1.setPosx(x += tout1.getSizex());
                tout1.setPosy(y);
                tout1.setPosz(0.0);
                tout1.onAttributesChanged();
                entities.add(tout1);
                
                // Starts the lower row: x resets to startx and y to starty+2, and the diverts and
                // slots that follow keep this y as their base. Unlike f2, the clamp has station
                // query on and tub query off.
                PCXBinScanner clamp = new PCXBinScanner();
                clamp.setPcxId(pcx);
                clamp.setStationName(lowerStation);
                clamp.setNodeName("CLAMP");
                clamp.setStationQuery(true);
                clamp.setTubQuery(false);
                clamp.setLayer(layer); 
                clamp.setPosx(x = startx);
                clamp.setPosy(y = starty +  2);
                clamp.setPosz(0.0);
                clamp.setDefaultNode("");
                clamp.onAttributesChanged();
                entities.add(clamp);

                // Both counters start at 1, so the first pair is DI1 and SLOT01. SLOT uses a
                // two-digit minimum width, so slot 100 becomes SLOT100, while divert names are
                // unpadded.
                int diNumber = 1;
                int slotNumber = 1;
                PCXBinConveyor     di[]         = new PCXBinConveyor[slots];
                PCXBinConveyor     slot[]       = new PCXBinConveyor[slots];
                // Each pass builds one divert on the lower row and its slot at the same x, placed
                // further along y by the slot's sizex.
                for (int i=0; i < slots; i++)
                    {
                        String slotNodeName =  String.format("SLOT%02d", slotNumber++);
                        
                        di[i] = new PCXBinConveyor();
                        di[i].setPcxId(pcx);
                        di[i].setStationName(lowerStation);
                        di[i].setNodeName("DI" + diNumber++);
                        di[i].setStationQuery(false);
                        di[i].setTubQuery(false);
                        di[i].setOverflowNode(texitNodeName);
                        di[i].setDefaultOutputPort(-1);
                        di[i].setLayer(layer); 
                        di[i].setPosx(x += di[i].getSizex());
                        di[i].setPosy(y);
                        di[i].setPosz(0.0);
                        // The list is cleared so it holds exactly two strategies, added in this
                        // order: the divert's own slot name with 1, then the wildcard with 0.
                        di[i].getRoutingStrategies().clear();
                        di[i].getRoutingStrategies().add(new PCXBinRoutingStrategy(slotNodeName, 1));
                        di[i].getRoutingStrategies().add(new PCXBinRoutingStrategy("*", 0));
                        di[i].onAttributesChanged();
                        entities.add(di[i]);

                        slot[i] = new PCXBinConveyor();
                        slot[i].setPcxId(pcx);
                        slot[i].setStationName(lowerStation);
                        slot[i].setNodeName(slotNodeName);
                        slot[i].setStationQuery(true);
                        slot[i].setTubQuery(false);
                        slot[i].setDefaultOutputPort(-1);
                        slot[i].setLayer(layer);
                        slot[i].setPosx(x);
                        slot[i].setPosy(y + slot[i].getSizex());
                        slot[i].setPosz(0.0);
                        slot[i].onAttributesChanged();
                        entities.add(slot[i]);
                    }
                
                // Placed one sizex past the last divert, or one sizex past the clamp when slots is
                // 0; unlike the diverts, it sets no default output port.
                PCXBinConveyor tout2 = new PCXBinConveyor();
                tout2.setPcxId(pcx);
                tout2.setStationName(lowerStation);
                tout2.setNodeName(texitNodeName);
                tout2.setStationQuery(false);
                tout2.setTubQuery(false);
                tout2.setLayer(layer); 
                tout2.setPosx(x += tout2.getSizex());
                tout2.setPosy(y);
                tout2.setPosz(0.0);
                tout2.onAttributesChanged();
                entities.add(tout2);
                

                // The upper row is a straight chain from wakeup to tout1; the clamp is not linked
                // to it here.
                wakeup.addOutput(li);
                li.addOutput(f1);
                f1.addOutput(f2);
                f2.addOutput(f3);
                f3.addOutput(f4);
                f4.addOutput(f5);
                f5.addOutput(lo);
                lo.addOutput(tout1);

                // Without this guard, di[0] and di[slots-1] would throw
                // ArrayIndexOutOfBoundsException on empty arrays. With 0 slots, the clamp and
                // tout2 stay unconnected.
                if (slots > 0)
                    {
                        clamp.addOutput(di[0]);
                        
                        // Each divert is given the next divert first and its slot second, and each
                        // slot feeds back into its own divert; keep this order in step with the
                        // numbers in the divert routing strategies. For slots=3: clamp feeds DI1;
                        // DI1 feeds DI2 and SLOT01; DI2 feeds DI3 and SLOT02; DI3 is handled
                        // below.
                        for (int i=0; i < slots - 1; i++)
                            {
                                di[i].addOutput(di[i+1]);
                                di[i].addOutput(slot[i]);
                                
                                slot[i].addOutput(di[i]);
                            }
                        
                        // The last divert sends on to tout2, in the position the other diverts use
                        // for the next divert, and its slot is added second as with the rest.
                        di[slots-1].addOutput(tout2);
                        di[slots-1].addOutput(slot[slots-1]);
                        
                        slot[slots-1].addOutput(di[slots-1]);
                    }
            }
       
    }
