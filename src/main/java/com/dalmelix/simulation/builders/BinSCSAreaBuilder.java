/*
 * Builds one shuttle-carousel storage area: build asks for an SCS number and an aisle number in a
 * dialog and, on OK, hands them to buildCarousel, which creates a carousel, a lift and two
 * transfer points stamped with those numbers. Each later part is positioned from the sizes and
 * positions of earlier ones, so the carousel must be configured first, then the lift, then the two
 * points. The lift is wired to take from and feed the carousel, to take from the storage point and
 * to feed the retrieval point, and all four are appended to the caller's list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinSCS2;
import com.dalmelix.simulation.entities.BinSCS2Lift;
import com.dalmelix.simulation.entities.BinSCSTransferPoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinSCSAreaBuilder implements EntityBuilder {


    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public String getName() {
        return "BinSCSArea";
    }


    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        List<Entity> entities = new LinkedList<Entity>();

        JTextField scsNumberField = new JTextField("1");
        JTextField aisleNumberField = new JTextField("1");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));

        panel.add(DialogUtils.createLabelledComponent("scsNumber:", scsNumberField, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("aisleNumber:", aisleNumberField, 100, 125));

        // The dialog is modal with no parent, so build blocks until it closes; any answer but OK,
        // including closing the window, returns the list still empty.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            int scsNumber = IntegerProperty.parseInteger(scsNumberField.getText(), 0);
            int aisleNumber = IntegerProperty.parseInteger(aisleNumberField.getText(), 0);
            // Neither number is range-checked here; whatever parseInteger returns is written onto
            // all four entities.
            buildCarousel(x, y, layer, scsNumber, aisleNumber, entities);
        }

        return entities;
    }


    public void buildCarousel(double startx, double starty, int layer, int scsNumber, int aisleNumber, List<Entity> entities) {


        // The shuttle-carousels system
        BinSCS2 scs = new BinSCS2();

        scs.setLayer(layer);
        scs.setPosx(startx);
        scs.setPosy(starty);
        scs.setPosz(0);

        scs.setScsNumber(scsNumber);
        scs.setAisleNumber(aisleNumber);

        // The tray grid is fixed at 80 by 10 whatever the dialog says.
        scs.setTrayCountx(80);
        scs.setTrayCounty(10);

        // Called after all setters so the carousel sees its final attributes before the lift reads
        // its size below.
        scs.onAttributesChanged();

        // The SCS Lift (lift along vertical axis)
        BinSCS2Lift lift = new BinSCS2Lift();
        lift.setLayer(layer);
        lift.setPosx(startx + (lift.getSizex() / 4));
        // Places the lift beyond the carousel in y by half of each size plus a 0.1 gap; for
        // example a lift sizey of 2 and a carousel sizey of 4 give starty + 1 + 2 + 0.1.
        lift.setPosy(scs.getPosy() + (lift.getSizey() / 2) + (scs.getSizey() / 2) + 0.1);
        lift.setPosz(0);
        lift.setScsNumber(scsNumber);
        lift.setAisleNumber(aisleNumber);

        lift.setStorageForkX(1);
        lift.setStorageForkY(0);
        lift.setStorageForkZ(0);
        lift.setRetrievalForkX(2);
        lift.setRetrievalForkY(0);
        lift.setRetrievalForkZ(0);

        lift.onAttributesChanged();

        // bin scs storage transfer point
        BinSCSTransferPoint storagePoint = new BinSCSTransferPoint();
        storagePoint.setLayer(layer);
        storagePoint.setPosx(startx);
        // Both transfer points share this y rule, one own-size past the lift, and differ only in x
        // and in the scsX value 1 or 2.
        storagePoint.setPosy(lift.getPosy() + storagePoint.getSizey());
        storagePoint.setPosz(0);
        storagePoint.setScsX(1);
        storagePoint.setScsY(2);
        storagePoint.setScsZ(21);
        storagePoint.setScsAisle(aisleNumber);
        storagePoint.setScsNumber(scsNumber);
        storagePoint.onAttributesChanged();

        // bin scs retrieval transfer point
        BinSCSTransferPoint retrievalPoint = new BinSCSTransferPoint();
        retrievalPoint.setLayer(layer);
        // Shifting by its own width puts the retrieval point directly beside the storage point,
        // which stays at startx.
        retrievalPoint.setPosx(startx + retrievalPoint.getSizex());
        retrievalPoint.setPosy(lift.getPosy() + retrievalPoint.getSizey());
        retrievalPoint.setPosz(0);
        retrievalPoint.setScsX(2);
        retrievalPoint.setScsY(2);
        retrievalPoint.setScsZ(21);
        retrievalPoint.setScsAisle(aisleNumber);
        retrievalPoint.setScsNumber(scsNumber);
        retrievalPoint.onAttributesChanged();

        // The carousel is both input and output of the lift, while the two transfer points are
        // one-way: storage only feeds in, retrieval only receives.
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
