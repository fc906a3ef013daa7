/*
 * Builds a bin sequencer station from three values the user types into a dialog: a PCX id, a
 * station name and a slot count. The entities run along x: an output conveyor, then one middle
 * conveyor per slot with a left and a right side conveyor beside it, then a scanner. Bins enter at
 * the scanner and pass from each middle conveyor to the next lower-indexed one, ending at the
 * output. Each middle conveyor also links both ways with its own two side conveyors. Each middle
 * conveyor gets routing strategies naming the side conveyors of its own slot and of every
 * lower-indexed slot.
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

public class PCXBinSequencerBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "PCXBinSequencerStation";
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Filled only when the dialog is confirmed, so cancelling or closing it returns this list
        // empty.
        List<Entity> entities=new LinkedList<>();
        JTextField pcxInput = new JTextField("PCX0");
        JTextField stationInput = new JTextField("SEQ01");
        JTextField slotsInput = new JTextField("4");
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(4, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("pcxId:", pcxInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("stationName:", stationInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("slots:", slotsInput, 100, 125));

        // The dialog has a null parent. Any answer other than OK_OPTION, including closing the
        // window, skips building.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            String pcx = pcxInput.getText();
            String station = stationInput.getText();
            // A slot count of 0 still builds the output conveyor and the scanner, but the arrays
            // stay empty and no links or strategies are made.
            int slots = IntegerProperty.parseInteger(slotsInput.getText(), 0);
            buildBinSequencerStation(x, y, layer, pcx, station, slots,entities);
        }
        return entities;
    }


    /**
     * Appends to the caller's list in this order: the output conveyor, then middle, left and right
     * for each slot, then the scanner. x only grows along the line, while side conveyors share
     * their middle conveyor's x and are offset in y.
     */
    public void buildBinSequencerStation(double startx, double starty, int layer, String pcx, String station, int slots,List<Entity> entities) {

        double x = startx;
        double y = starty;
        PCXBinConveyor sequencerBuilderOutput = new PCXBinConveyor();
        sequencerBuilderOutput.setPcxId(pcx);
        sequencerBuilderOutput.setStationName(station);
        sequencerBuilderOutput.setStationQuery(false);
        sequencerBuilderOutput.setTubQuery(false);
        sequencerBuilderOutput.setLayer(layer);
        sequencerBuilderOutput.setDefaultOutputPort(0);
        // x is advanced before it is stored, so each entity sits one of its own lengths past the
        // previous one. If every getSizex() were s, the output would be at startx+s and slot i's
        // middle conveyor at startx+(i+2)s.
        sequencerBuilderOutput.setPosx(x += sequencerBuilderOutput.getSizex());
        sequencerBuilderOutput.setPosy(y);
        sequencerBuilderOutput.setPosz(0);       
        sequencerBuilderOutput.onAttributesChanged();
        entities.add(sequencerBuilderOutput);

        // The three arrays are indexed in step, so slot i is midleSlots[i], leftSlots[i] and
        // rightSlots[i].
        PCXBinConveyor[] midleSlots = new PCXBinConveyor[slots];
        PCXBinConveyor[] leftSlots = new PCXBinConveyor[slots];
        PCXBinConveyor[] rightSlots = new PCXBinConveyor[slots];

        for (int i = 0; i < slots; i++) {
            midleSlots[i] = new PCXBinConveyor();
            midleSlots[i].setPcxId(pcx);
            midleSlots[i].setStationName(station);
            midleSlots[i].setStationQuery(false);
            midleSlots[i].setTubQuery(false);
            // Every middle conveyor gets the same overflow node, built from the slot count: 4
            // slots give "16".
            midleSlots[i].setOverflowNode(Integer.toString(12+slots));
            // Middle and side conveyors use -1 as their default port, unlike the output conveyor
            // and the scanner, which use 0.
            midleSlots[i].setDefaultOutputPort(-1);
            midleSlots[i].setLayer(layer);
            midleSlots[i].setPosx(x += midleSlots[i].getSizex());
            midleSlots[i].setPosy(y);
            midleSlots[i].setPosz(0);
            midleSlots[i].onAttributesChanged();
            entities.add(midleSlots[i]);

            leftSlots[i] = new PCXBinConveyor();
            leftSlots[i].setPcxId(pcx);
            leftSlots[i].setStationName(station);
            // The numbers count down: with 4 slots, i=0 (next to the output) is TSLOTL4 with id
            // "SEQ01:L4", and i=3 (next to the scanner) is TSLOTL1.
            leftSlots[i].setNodeName("TSLOTL" + Integer.toString(slots - i));
            leftSlots[i].setId(station + ":L" + Integer.toString(slots - i));
            // Only the side conveyors have the station query set. The scanner is the only entity
            // here with the tub query set.
            leftSlots[i].setStationQuery(true);
            leftSlots[i].setTubQuery(false);
            leftSlots[i].setDefaultOutputPort(-1);
            leftSlots[i].setLayer(layer);
            leftSlots[i].setPosx(x);
            // The left conveyor sits one conveyor length above the main line, and the right one
            // the same distance below, at the same x as the middle conveyor.
            leftSlots[i].setPosy(y + leftSlots[i].getSizex());
            leftSlots[i].setPosz(0);
            leftSlots[i].onAttributesChanged();

            rightSlots[i] = new PCXBinConveyor();
            rightSlots[i].setPcxId(pcx);
            rightSlots[i].setStationName(station);
            rightSlots[i].setNodeName("TSLOTR" + Integer.toString(slots - i));
            rightSlots[i].setId(station + ":R" + Integer.toString(slots - i));
            rightSlots[i].setStationQuery(true);
            rightSlots[i].setTubQuery(false);
            rightSlots[i].setDefaultOutputPort(-1);
            rightSlots[i].setLayer(layer);
            rightSlots[i].setPosx(x);
            rightSlots[i].setPosy(y - leftSlots[i].getSizex());
            rightSlots[i].setPosz(0);
            rightSlots[i].onAttributesChanged();

            // The side conveyors are added after both are configured, so each slot appears in the
            // list as middle, left, right.
            entities.add(leftSlots[i]);
            entities.add(rightSlots[i]);
        }

        PCXBinScanner builderScanner = new PCXBinScanner();
        builderScanner.setPcxId(pcx);
        builderScanner.setStationName(station);
        builderScanner.setNodeName("PSH");
        builderScanner.setId(station);
        builderScanner.setStationQuery(false);
        builderScanner.setTubQuery(true);
        builderScanner.setDefaultOutputPort(0);
        builderScanner.setLayer(layer);
        // The scanner is placed past the last middle conveyor, at the high-x end of the line.
        builderScanner.setPosx(x += builderScanner.getSizex());
        builderScanner.setPosy(y);
        builderScanner.setPosz(0);       
        builderScanner.setDefaultNode("");
        builderScanner.onAttributesChanged();
        entities.add(builderScanner);

        // This guard also keeps the fixed index 0 and slots-1 lookups below from running on empty
        // arrays.
        if (slots > 0) {
            midleSlots[0].addOutput(sequencerBuilderOutput);

            // Stops one short because the last slot is fed by the scanner rather than by a higher
            // middle conveyor. Iteration i also gives slot i+1 its outward link before slot i+1's
            // side links are added.
            for (int i = 0; i < slots - 1; i++) {
                midleSlots[i + 1].addOutput(midleSlots[i]);
                midleSlots[i].addOutput(leftSlots[i]);
                leftSlots[i].addOutput(midleSlots[i]);
                midleSlots[i].addOutput(rightSlots[i]);
                rightSlots[i].addOutput(midleSlots[i]);
            }

            // Closes the chain: scanner, then midleSlots[slots-1] down to midleSlots[0], then the
            // output conveyor.
            builderScanner.addOutput(midleSlots[slots - 1]);
            midleSlots[slots - 1].addOutput(leftSlots[slots - 1]);
            leftSlots[slots - 1].addOutput(midleSlots[slots - 1]);
            midleSlots[slots - 1].addOutput(rightSlots[slots - 1]);
            rightSlots[slots - 1].addOutput(midleSlots[slots - 1]);
        }

        // routing strategies 
        for (int i = 0; i < slots; i++) {
            // For slot i, every side conveyor of a lower-indexed slot j is routed to port 0, right
            // before left, starting from j=i-1. Then the slot's own right and left conveyors
            // follow with ports 1 and 2. With 3 slots, i=2 gets TSLOTR2 0, TSLOTL2 0, TSLOTR3 0,
            // TSLOTL3 0, TSLOTR1 1, TSLOTL1 2.
            for (int j = i - 1; j >= 0; j--) {
                midleSlots[i].getRoutingStrategies().add(new PCXBinRoutingStrategy(rightSlots[j].getNodeName(), 0));
                midleSlots[i].getRoutingStrategies().add(new PCXBinRoutingStrategy(leftSlots[j].getNodeName(), 0));
            }
            midleSlots[i].getRoutingStrategies().add(new PCXBinRoutingStrategy(rightSlots[i].getNodeName(),1));
            midleSlots[i].getRoutingStrategies().add(new PCXBinRoutingStrategy(leftSlots[i].getNodeName(),2));
        }
    }
}
