/*
 * Asks for a station id and, on OK, lays out a fixed palletizing station. Two pallet places go on
 * the x column and four bin infeeds are stacked on a column three pallet widths to the right. All
 * ids start with the station id. Cancelling leaves the returned list empty.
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

public class RMCPalletizingBuilder implements EntityBuilder {
    @Override
    public String getName() {
        return "RMCPalletizing";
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

        // Any result other than OK_OPTION, including closing the dialog, skips building.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            String stationId = StringProperty.parseString(rmcStationInput.getText(), null, "M01");
            buildRMCPalletizing(x, y, layer, stationId, entities);
        }
        return entities;
    }
    /**
     * Appends to the caller's list instead of creating one, so it can also be called directly with
     * a known station id.
     */
    public void buildRMCPalletizing(double x, double y, int layer, String stationId, List<Entity> entities) {

        int rmcInBin = 4;
        int rmcOutPal = 2;

        VirtualWmsPalletConveyor palConveyor = new VirtualWmsPalletConveyor();

        // With four bin infeeds, maxY is four pallet heights and maxX is three pallet widths.
        double maxY = palConveyor.getSizey() * (rmcInBin);
        double maxX = palConveyor.getSizex() * 3;

        double nextY = y;

        // row starts at -1, and maxY / 2 is 2 pallet heights. So TARGET lands at y + sizey and
        // TRANSFER at y + 2·sizey. Any extra pallet would be named TRANSFER-(i+1).
        int row = -1;
        for (int i = 0; i < rmcOutPal; i++) {
            palConveyor = new VirtualWmsPalletConveyor();
            if (i == 0) {
                palConveyor.setId(stationId + "-TARGET");
            } else if (i == 1) {
                palConveyor.setId(stationId + "-TRANSFER");
            } else {
                palConveyor.setId(stationId + "-TRANSFER-" + (i + 1));
            }
            palConveyor.setLayer(layer);
            nextY = y + (maxY / 2) + (row * palConveyor.getSizey());
            palConveyor.setPosy(nextY);
            palConveyor.setPosx(x);
            palConveyor.setPosz(0);
            row++;
            entities.add(palConveyor);

        }

        // nextY is reset because the bin column is measured from y, not from the pallet positions.
        nextY = y;

        for (int i = 0; i < rmcInBin; i++) {
            VirtualWmsBinConveyor binConveyor = new VirtualWmsBinConveyor();
            if (i == 0) {
                binConveyor.setId(stationId + "-SRC-QTY");
                // The QTY places (first and third) are quantity managed; the LU places are not.
                // Any index past 3 would be named IN-(i+1).
                binConveyor.setQtyManaged(true);
            } else if (i == 1) {
                binConveyor.setId(stationId + "-SRC-LU");
            } else if (i == 2) {
                binConveyor.setId(stationId + "-NOK-QTY");
                binConveyor.setQtyManaged(true);
            } else if (i == 3) {
                binConveyor.setId(stationId + "-NOK-LU");
            } else {
                binConveyor.setId(stationId + "-IN-" + (i + 1));
            }
            binConveyor.setLayer(layer);
            if (i > 0) {
                nextY += (binConveyor.getSizey());
            } else {
                // The first bin is centred half a bin height before y, and each later bin adds one
                // bin height. For bin height h, the four bins therefore sit at y - h/2, y + h/2, y
                // + 1.5h and y + 2.5h.
                nextY = (y - (binConveyor.getSizey() / 2));
            }
            binConveyor.setPosx(x + maxX);
            binConveyor.setPosy(nextY);
            binConveyor.setPosz(0);
            entities.add(binConveyor);

        }

    }

}
