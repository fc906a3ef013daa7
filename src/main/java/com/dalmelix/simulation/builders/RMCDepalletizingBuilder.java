/*
 * Asks for a station id in a modal dialog and, on OK, lays out a fixed depalletizing station
 * around (x, y). The left column holds one pallet exit and two bin exits, the right edge holds one
 * pallet infeed, and three robot-cell pallet places are stacked in the middle. Every entity id
 * starts with the station id. Cancelling or closing the dialog returns an empty list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.VirtualWmsBinConveyor;
import com.dalmelix.simulation.entities.VirtualWmsPalletConveyor;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RMCDepalletizingBuilder implements EntityBuilder {
    @Override
    public String getName() {
        return "RMCDepalletizing";
    }

    @Override
    public String getCategory() {
        return "RMC";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<>();
        JTextField rmcStationInput = new JTextField("M01");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Station:", rmcStationInput, 100, 125));

        // Any result other than OK_OPTION, including closing the window, skips building.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // "M01" is passed as the default argument to parseString, matching the field's initial
            // text.
            String stationId = StringProperty.parseString(rmcStationInput.getText(), null, "M01");
            buildRMCDepalletizing(x, y, layer, stationId, entities);
        }
        return entities;
    }

    /**
     * The counts are fixed locals, so every station gets the same shape. The size of a freshly
     * made pallet conveyor sets the spacing for the whole layout.
     */
    private void buildRMCDepalletizing(double x, double y, int layer, String stationId, List<Entity> entities) {
        int rmcOutBin = 2;
        int rmcInPal = 1;
        int rmcCellPal = 3;
        int rmcOutPal = 1;

        VirtualWmsPalletConveyor conveyor = new VirtualWmsPalletConveyor();
        // With 2 bin exits and 1 pallet exit, maxY is 3 pallet heights plus 7. Each column is
        // centred on y + maxY / 2.
        double maxY = conveyor.getSizey() * (rmcOutBin + rmcOutPal) + 7;
        double maxX = 0;
        // rmcCellPal is 3, so maxX is 5 pallet widths; a single cell place would give 4.
        if (rmcCellPal > 1) {
            maxX = conveyor.getSizex() * 5;
        } else {
            maxX = conveyor.getSizex() * 4;
        }

        double nextY = y;
        for (int i = 0; i < rmcOutPal; i++) {
            conveyor = new VirtualWmsPalletConveyor();
            conveyor.setId(stationId + "-EXIT-" + (i + 1));
            conveyor.setLayer(layer);
            conveyor.setPosx(x);
            conveyor.setPosy(y + maxY / 2 + (i * conveyor.getSizey()));
            // nextY keeps the last pallet exit's y so that the bin exits on the +y side can be
            // spaced from it.
            nextY = y + maxY / 2 + (i * conveyor.getSizey());
            conveyor.setPosz(0);
            entities.add(conveyor);
        }

        // bin exits are split around the pallet exit, the extra one goes above
        int outBinAbove = 0;
        int outBinBelow = 0;

        // With rmcOutBin = 2 this gives one exit on each side; a value of 3 would give two above
        // and one below.
        if (rmcOutBin % 2 == 0) {
            outBinAbove = rmcOutBin / 2;
            outBinBelow = rmcOutBin / 2;
        } else {
            outBinAbove = rmcOutBin / 2 + 1;
            outBinBelow = rmcOutBin / 2;
        }

        int numOfBinConveyors = 0;
        for (int i = 0; i < outBinBelow; i++) {
            VirtualWmsBinConveyor binConveyor = new VirtualWmsBinConveyor();
            binConveyor.setId(stationId + "-EXIT-BIN-" + (i + 1));
            binConveyor.setLayer(layer);
            if (i == 0) {
                // The first exit sits 1.5 pallet heights past the pallet exit in +y; the i term is
                // 0 here. Each later exit steps one bin height further. `conveyor` still refers to
                // the last pallet exit, so its height is used.
                nextY = (nextY + (conveyor.getSizey() * 1.5)) + (i * conveyor.getSizey());
            } else {
                nextY = nextY + binConveyor.getSizey();
            }
            binConveyor.setPosx(x);
            binConveyor.setPosy(nextY);
            binConveyor.setPosz(0);
            entities.add(binConveyor);
            numOfBinConveyors++;
        }
        nextY = y;
        for (int i = 0; i < outBinAbove; i++) {
            VirtualWmsBinConveyor binConveyor = new VirtualWmsBinConveyor();
            // Numbering continues from the exits already placed. With the defaults, the +y exit is
            // EXIT-BIN-1 and the -y exit is EXIT-BIN-2.
            binConveyor.setId(stationId + "-EXIT-BIN-" + (numOfBinConveyors + 1));
            binConveyor.setLayer(layer);
            if (i == 0) {
                // Mirrors the other side: the first exit sits 1.5 pallet heights before the pallet
                // exit in -y, and each later one steps one bin height further in -y.
                nextY = ((y + maxY / 2) - (conveyor.getSizey() * 1.5)) - (i * conveyor.getSizey());
            } else {
                nextY = nextY - binConveyor.getSizey();
            }
            binConveyor.setPosx(x);
            binConveyor.setPosy(nextY);
            binConveyor.setPosz(0);
            entities.add(binConveyor);
            numOfBinConveyors++;
        }

        for (int i = 0; i < rmcInPal; i++) {
            conveyor = new VirtualWmsPalletConveyor();
            conveyor.setId(stationId + "-IN-" + (i + 1));
            conveyor.setLayer(layer);
            // The infeed sits at the right edge, x + maxX, on the same centre line as the pallet
            // exit.
            conveyor.setPosx(x + maxX);
            conveyor.setPosy(y + maxY / 2 + i * conveyor.getSizey());
            conveyor.setPosz(0);
            entities.add(conveyor);
        }

        // row starts at -1, so the three cell places land one pallet height before, on, and one
        // after the centre line. col never changes, so all three share x + maxX / 2.
        int row = -1;
        int col = 0;
        for (int i = 0; i < rmcCellPal; i++) {
            conveyor = new VirtualWmsPalletConveyor();
            if (i == 0) {
                conveyor.setId(stationId + "-ROBOT-LU");
            } else if (i == 1) {
                conveyor.setId(stationId + "-ROBOT-CELL");
            } else if (i == 2) {
                conveyor.setId(stationId + "-ROBOT-QTY");
                // Only the third place is quantity managed. Any place past index 2 would be named
                // ROBOT-(i+1).
                conveyor.setQtyManaged(true);
            } else {
                conveyor.setId(stationId + "-ROBOT-" + (i + 1));
            }
            conveyor.setLayer(layer);
            conveyor.setPosx(x + (maxX / 2) + (col * conveyor.getSizex()));
            conveyor.setPosy(y + maxY / 2 + row * conveyor.getSizey());
            conveyor.setPosz(0);
            row++;
            entities.add(conveyor);
        }
    }
}
