/*
 * Builds a bin merge station from editor input. build asks for a bin system and a function point
 * in a modal Swing dialog and, on OK, hands the parsed numbers to buildStation. buildStation
 * creates two scanners and two conveyors, places them relative to the clicked point and wires both
 * scanners into one conveyor that feeds the last. Entities come back through the caller's list,
 * and the list stays empty when the dialog is cancelled or closed.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BinMergeStationBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "BinMergeStation";
    }

    @Override
    public String getCategory() {
        return "Bin";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Filled only when the dialog is confirmed, so callers must cope with an empty list.
        List<Entity> entities = new LinkedList<Entity>();

        JTextField systemInput = new JTextField("1");
        JTextField functionPointInput = new JTextField("1");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("binSystem:", systemInput, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("functionPoint:", functionPointInput, 100, 125));
        // A null parent leaves the dialog unattached to any editor window, and the call blocks
        // until the user answers.
        int result = JOptionPane.showConfirmDialog(
                null,
                panel,
                "Summary",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            // Both fields go through IntegerProperty.parseInteger with 0 as second argument; the
            // "1" defaults apply only if the user leaves the fields untouched.
            int system = IntegerProperty.parseInteger(systemInput.getText(), 0);
            int functionPoint = IntegerProperty.parseInteger(functionPointInput.getText(), 0);
            buildStation(x, y, layer, system, functionPoint, entities);
        }

        return entities;
    }

    /**
     * Appends the four entities to the given list in creation order and then links them; the list
     * must be mutable, and the system and function point values are not checked here.
     */
    public void buildStation(double startx, double starty, int layer, int system, int functionPoint, List<Entity> entities) {
        BinScanner scan1 = new BinScanner();
        scan1.setBinSystem(system);
        scan1.setFunctionPointNumber(functionPoint);
        // scan1's direction number 11 reappears as its nodata direction, while each other error
        // case points at 13, the direction number given to conv4 below.
        scan1.setDirectionNumber(11);
        scan1.setLayer(layer);
        scan1.setPosx(startx);
        scan1.setPosy(starty);
        scan1.setPosz(0);
        scan1.setNotificationTimeout(50);
        scan1.setDefaultOutputPort(-1);
        scan1.setScannerNumber(1);
        scan1.setNoreadDirection(13);
        scan1.setNoscanDirection(13);
        scan1.setNodataDirection(11);
        scan1.setCerrorDirection(13);
        scan1.setWerrorDirection(13);
        scan1.setDerrorDirection(13);
        scan1.setOverflowDirection(13);
        scan1.setDefaultOverflowDirection(13);
        // Called only after every setter, so it sees the final attribute values.
        scan1.onAttributesChanged();
        entities.add(scan1);

        BinScanner scan2 = new BinScanner();
        scan2.setBinSystem(system);
        scan2.setFunctionPointNumber(functionPoint);
        scan2.setDirectionNumber(21);
        scan2.setLayer(layer);
        // Sizes are read from the fresh instance, so scan2 sits one scanner size diagonally from
        // scan1: if that size were 1 x 1 and the click at (10, 5), scan2 would land at (11, 6).
        scan2.setPosx(startx + scan2.getSizex());
        scan2.setPosy(starty + scan2.getSizey());
        scan2.setPosz(0);
        scan2.setNotificationTimeout(50);
        scan2.setDefaultOutputPort(-1);
        scan2.setScannerNumber(2);
        scan2.setNoreadDirection(13);
        scan2.setNoscanDirection(13);
        // As with scan1, nodata goes to the scanner's own direction number, here 21.
        scan2.setNodataDirection(21);
        scan2.setCerrorDirection(13);
        scan2.setWerrorDirection(13);
        scan2.setDerrorDirection(13);
        scan2.setOverflowDirection(13);
        scan2.setDefaultOverflowDirection(13);
        scan2.onAttributesChanged();
        entities.add(scan2);
        
        BinConveyor conv3 = new BinConveyor();
        conv3.setBinSystem(system);
        conv3.setFunctionPointNumber(functionPoint);
        conv3.setDirectionNumber(12);
        conv3.setLayer(layer);
        // conv3 shares scan1's row one conveyor width to the right; conv4 follows at the sum of
        // both widths.
        conv3.setPosx(startx + conv3.getSizex());
        conv3.setPosy(starty);
        conv3.setPosz(0);
        conv3.setDefaultOutputPort(0);
        conv3.onAttributesChanged();
        entities.add(conv3);

        BinConveyor conv4 = new BinConveyor();
        conv4.setBinSystem(system);
        conv4.setFunctionPointNumber(functionPoint);
        conv4.setDirectionNumber(13);
        conv4.setLayer(layer);
        conv4.setPosx(startx + conv3.getSizex() + conv4.getSizex());
        conv4.setPosy(starty);
        conv4.setPosz(0);
        conv4.setDefaultOutputPort(0);
        conv4.onAttributesChanged();
        entities.add(conv4);
        
        // Both scanners output into conv3, which is where the two paths merge, and conv3 passes on
        // only to conv4.
        scan1.addOutput(conv3);
        scan2.addOutput(conv3);
        conv3.addOutput(conv4);
    }

}
