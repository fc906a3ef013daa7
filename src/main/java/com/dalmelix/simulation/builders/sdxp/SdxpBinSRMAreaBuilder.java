/*
 * Builds a stacker-crane area for the SDXP category. buildExtended shows a Swing dialog, parses
 * what the user entered and passes it to buildArea; buildArea can also be called directly.
 * buildArea creates the SRM, a rack on each side of it, storage and retrieval transfer points and
 * their conveyors, plus an optional fill-level group. It places them around (x, y) on a 0.8 grid,
 * treating positions as centres. It links everything with addOutput only after all entities exist,
 * and returns entities and groups together in one Result.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.builders.EntityBuilderExtended;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.BinSRM2;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpBinSRMTransferPoint;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builder that the editor lists under the name "SdxpBinSRMArea" in category "SDXP"; it keeps no
 * state between calls.
 */
public class SdxpBinSRMAreaBuilder implements EntityBuilderExtended {

    @Override
    public String getName() {
        return "SdxpBinSRMArea";
    }

    @Override
    public String getCategory() {
        return "SDXP";
    }

    /**
     * Blocks on a modal OK/Cancel dialog and builds nothing until the user confirms; layer, x and
     * y pass straight through to buildArea.
     */
    @Override
    public Result buildExtended(Core core, int layer, double x, double y) {
        JTextField numberInput = new JTextField("1");
        JCheckBox placesInput = new JCheckBox("", true);
        JCheckBox classicInput = new JCheckBox("", false);
        JTextField aisleInput = new JTextField("1");
        JTextField lastXInput = new JTextField("50");
        JTextField lastYInput = new JTextField("10");
        JCheckBox depthInput = new JCheckBox("", true);
        JTextField systemInput = new JTextField("C01");
        JTextField tpsInput = new JTextField("3");
        JTextField tprInput = new JTextField("4");
        JCheckBox tprLeftInput = new JCheckBox("", false);
        JCheckBox tprFillInput = new JCheckBox("", false);

        JPanel panel = new JPanel();
        // Twelve grid rows, one per addWithTooltip call below; adding or removing a field means
        // changing this row count too.
        panel.setLayout(new GridLayout(12, 1, 5, 5));
        int width = 150;
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("srmNumber:", numberInput, width, width),
                "SRM number as used in telegrams to and from MFS");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("double fork:", placesInput, width, width),
                "has the SRM two places on the fork?");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("rackAisle:", aisleInput, width, width),
                "aisle number");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("rackLastX:", lastXInput, width, width),
                "last X coordinate in the rack");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("rackLastY:", lastYInput, width, width),
                "last (highest) Y coordinate in the rack");
        DialogUtils.addWithTooltip(panel,
                DialogUtils.createLabelledComponent("double deep rack:", depthInput, width, width),
                "is the rack double deep (not single depth)?");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("conveyorSystem:", systemInput, width, width),
                "conveyor system identifier, e.g. C02");
        DialogUtils.addWithTooltip(panel,
                DialogUtils.createLabelledComponent("classic TP arrangement:", classicInput, width, width),
                "relevant for double fork: are the two transfer point places arranged with conveyor flow towards the SRM (newer)<br>or in classic style with second place further back from the SRM?");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("TPS functionPoint:", tpsInput, width, width),
                "function point, e.g. conveyor number, of the storage transfer point");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("TPR functionPoint:", tprInput, width, width),
                "function point, e.g. conveyor number, of the retrieval transfer point");
        DialogUtils.addWithTooltip(panel, DialogUtils.createLabelledComponent("TPR left:", tprLeftInput, width, width),
                "retrieval transfer point is on the left side of the aisle, not the right");
        DialogUtils.addWithTooltip(panel,
                DialogUtils.createLabelledComponent("TPR fill level:", tprFillInput, width, width),
                "configure fill level area for retrieval transfer conveyor? Otherwise a point-of-interest will be configured");

        // Any answer other than OK, including closing the window, falls through to the empty
        // result.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // Every numeric field is parsed with the same IntegerProperty.parseInteger arguments
            // (0, 255, 0), so all numbers share one treatment of bad or out-of-range text.
            int number = IntegerProperty.parseInteger(numberInput.getText(), 0, 255, 0);
            // The checkbox becomes a count rather than a flag: double fork gives 2 places, single
            // gives 1. This count later scales the SRM width and decides whether the second
            // transfer points exist.
            int places = placesInput.isSelected() ? 2 : 1;
            boolean classic = classicInput.isSelected();
            int aisle = IntegerProperty.parseInteger(aisleInput.getText(), 0, 255, 0);
            int lastX = IntegerProperty.parseInteger(lastXInput.getText(), 0, 255, 0);
            int lastY = IntegerProperty.parseInteger(lastYInput.getText(), 0, 255, 0);
            // Rack depth follows the same pattern: 2 for double deep, 1 for single; it sets the
            // rack width in cells.
            int lastD = depthInput.isSelected() ? 2 : 1;
            // Taken as typed, without parsing; it is copied unchanged into every transfer point
            // and conveyor.
            String system = systemInput.getText();
            int tpsUnit = IntegerProperty.parseInteger(tpsInput.getText(), 0, 255, 0);
            int tprUnit = IntegerProperty.parseInteger(tprInput.getText(), 0, 255, 0);
            boolean tprLeft = tprLeftInput.isSelected();
            boolean tprFillLevel = tprFillInput.isSelected();
            return buildArea(x, y, layer, number, places, aisle, lastX, lastY, lastD, system,
                    classic, tpsUnit, tprUnit, tprLeft, tprFillLevel);
        }
        return Result.empty();
    }

    /**
     * Parameters are already parsed here. places and lastD are expected to be 1 or 2, since the
     * layout only branches on places > 1 and multiplies sizes by both values.
     */
    public Result buildArea(double x, double y, int layer, int number, int places,
                                               int aisle, int lastX, int lastY, int lastD, String system,
                                               boolean classic, int tpsUnit, int tprUnit, boolean tprLeft, boolean tprFillLevel) {
        List<Entity> entities = new ArrayList<>();
        List<EntityGroup> groups = new ArrayList<>();
        // Edge length of one grid cell; every size and offset below is a multiple or half of it.
        double size = 0.8;

        // SRM
        BinSRM2 srm = new BinSRM2();
        // Zero-padded to two digits, e.g. number 5 gives "SRM05"; the fill-level group name is
        // built from this id.
        srm.setId(String.format("SRM%02d", number));
        srm.setLayer(layer);
        // SRM width grows with fork places: 1.6 for double fork, 0.8 for single. Racks and
        // transfer points are offset by half this width, so they stay flush with its sides.
        srm.setSizex(size * places);
        srm.setSizey(size);
        srm.setSizez(size);
        srm.setPosx(x);
        srm.setPosy(y);
        srm.setPosz(0.0);
        srm.setNumber(number);
        srm.setOrientation("y");
        srm.setPlacesx(1);
        srm.setPlacesy(1);
        srm.setPlacesz(places);
        srm.setInvertx(false);
        srm.setInverty(false);
        srm.setInvertz(true);
        entities.add(srm);

        // Rack1
        BinRack2 rack1 = new BinRack2();
        rack1.setLayer(layer);
        // Rack width is depth times cell, length is (lastX - 1) cells, height is lastY cells. With
        // the defaults lastX 50, lastY 10 and double deep, that gives 1.6 by 39.2 by 8.0.
        rack1.setSizex(lastD * size);
        rack1.setSizey(lastX * size - size);
        rack1.setSizez(lastY * size);
        // Sits flush against the SRM's left side. For a double fork and a double-deep rack, the
        // centre is x - 0.8 - 0.8 = x - 1.6.
        rack1.setPosx(x - srm.getSizex() / 2 - rack1.getSizex() / 2);
        // Shifts the rack centre so its top edge lands at y - size/2, the SRM's lower edge. The
        // rack therefore runs away from the SRM along y.
        rack1.setPosy(y - (rack1.getSizey() / 2 + size / 2));
        rack1.setPosz(0.0);
        rack1.setOrientation("y");
        // Removes whatever coordinate ranges the new rack starts with, so exactly the one range
        // below applies.
        rack1.getCoordinates().clear();
        // The two racks' coordinate ranges differ only in the third argument (1 here, 2 for rack2)
        // and in the final flag; both span the same aisle, lastX, lastY and lastD.
        rack1.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, 1, 2, lastX, 1, lastY, 1, lastD, false, true, false));
        entities.add(rack1);

        // Rack2
        BinRack2 rack2 = new BinRack2();
        rack2.setLayer(layer);
        rack2.setSizex(rack1.getSizex());
        rack2.setSizey(rack1.getSizey());
        rack2.setSizez(rack1.getSizez());
        // Mirror of rack1 on the SRM's right side, sharing its size and y position.
        rack2.setPosx(x + srm.getSizex() / 2 + rack2.getSizex() / 2);
        rack2.setPosy(rack1.getPosy());
        rack2.setPosz(0.0);
        rack2.setOrientation("y");
        rack2.getCoordinates().clear();
        rack2.getCoordinates().add(new AbstractRack2Coordinates("default", aisle, 2, 2, lastX, 1, lastY, 1, lastD, false, true, true));
        entities.add(rack2);

        // TPS
        SdxpBinSRMTransferPoint tps = new SdxpBinSRMTransferPoint();
        tps.setLayer(layer);
        tps.setSizex(size);
        tps.setSizey(size);
        tps.setSizez(size);
        tps.setPosx(tprLeft ? x + srm.getSizex() / 2 + size / 2 : x - srm.getSizex() / 2 - size / 2);
        tps.setPosy(y);
        tps.setPosz(0.0);
        tps.setConveyorSystem(system);
        tps.setFunctionPoint(String.valueOf(tpsUnit));
        // The inner storage place gets position "places" and the outer one "1". The retrieval side
        // uses the reverse: tpr "1", tpr2 "places".
        tps.setFunctionPointPos(String.valueOf(places));
        tps.setId(tps.getAliasId());
        tps.setDefaultOutputPort(-1);
        tps.getSegParam().setOccupiedRepeatTime(100000);
        tps.getTpPlugin().setPairBuildingTimeout(15000);
        tps.getTpPlugin().setAisle(aisle);
        tps.getTpPlugin().setX(1);
        tps.getTpPlugin().setY(1);
        // Side 1 or 2 follows the physical side. tpr uses the inverse mapping, so storage and
        // retrieval never report the same side.
        tps.getTpPlugin().setSide(tprLeft ? 2 : 1);
        tps.getTpPlugin().setDepth(1);
        entities.add(tps);

        // TPS2
        double conveyorPosx = tps.getPosx();
        SdxpBinSRMTransferPoint tps2 = null;
        if (places > 1) {
            tps2 = new SdxpBinSRMTransferPoint();
            tps2.setLayer(layer);
            tps2.setSizex(size);
            tps2.setSizey(size);
            tps2.setSizez(size);
            // The second place sits one cell further from the SRM than tps, on the same side.
            tps2.setPosx(tprLeft ? tps.getPosx() + size : tps.getPosx() - size);
            if (!classic) conveyorPosx = tps2.getPosx();
            tps2.setPosy(tps.getPosy());
            tps2.setPosz(0.0);
            tps2.setConveyorSystem(system);
            tps2.setFunctionPoint(String.valueOf(tpsUnit));
            tps2.setFunctionPointPos("1");
            tps2.setId(tps2.getAliasId());
            tps2.setDefaultOutputPort(-1);
            // Names tps as this point's segment point, linking the two places of one double-fork
            // transfer.
            tps2.getSegParam().setSegmentPointName(tps.getAliasId());
            tps2.getSegParam().setOccupiedRepeatTime(100000);
            tps2.getTpPlugin().setPairBuildingTimeout(15000);
            tps2.getTpPlugin().setAisle(aisle);
            tps2.getTpPlugin().setX(1);
            tps2.getTpPlugin().setY(1);
            tps2.getTpPlugin().setSide(tprLeft ? 2 : 1);
            tps2.getTpPlugin().setDepth(2);
            entities.add(tps2);
        }

        // Conv1
        SdxpBinConveyor conv1 = new SdxpBinConveyor();
        conv1.setLayer(layer);
        conv1.setSizex(size);
        conv1.setSizey(size);
        conv1.setSizez(size);
        conv1.setPosx(conveyorPosx);
        // The feeding conveyor sits one cell beyond y, in front of the chosen transfer place.
        conv1.setPosy(y + size);
        conv1.setPosz(0.0);
        conv1.setConveyorSystem(system);
        // Numbered one below the storage function point, e.g. tpsUnit 3 gives "2"; tpsUnit 0 would
        // give "-1".
        conv1.setFunctionPoint(String.valueOf(tpsUnit - 1));
        conv1.setFunctionPointPos("1");
        conv1.setId(conv1.getAliasId());
        entities.add(conv1);

        // Conv2
        if (tprFillLevel && places > 1) {
            SdxpBinConveyor conv2 = new SdxpBinConveyor();
            conv2.setLayer(layer);
            conv2.setSizex(size);
            conv2.setSizey(size);
            conv2.setSizez(size);
            conv2.setPosx(conv1.getPosx());
            conv2.setPosy(conv1.getPosy() + size);
            conv2.setPosz(0.0);
            conv2.setConveyorSystem(system);
            conv2.setFunctionPoint(String.valueOf(tpsUnit - 2));
            conv2.setFunctionPointPos("1");
            conv2.setId(conv2.getAliasId());
            entities.add(conv2);
            conv2.addOutput(conv1);
        }

        // FillLevel
        EntityGroup fillLevel = null;
        if (tprFillLevel) {
            // Group named after the SRM id, e.g. "RL-SRM01". Transfer points and conveyors join it
            // by this name, not by reference.
            fillLevel = new EntityGroup(null, "RL-" + srm.getId());
            fillLevel.setSdxpCsArea(new SdxpCsArea(fillLevel.getName()));
            fillLevel.getSdxpCsArea().getFillLevelParam().setProvideFreeCapacity(true);
            fillLevel.getSdxpCsArea().getFillLevelParam().setSendOnDecrease(true);
            fillLevel.getSdxpCsArea().getFillLevelParam().setSendOnAvailabilityChange(true);
            fillLevel.getSdxpCsArea().getFillLevelParam().setSendCyclic(true);
            // The remaining flags enable every send trigger shown: free capacity, decrease,
            // availability change and a cyclic report every 180000.
            fillLevel.getSdxpCsArea().getFillLevelParam().setCycleInterval(180000);
            groups.add(fillLevel);
        }

        // TPR
        SdxpBinSRMTransferPoint tpr = new SdxpBinSRMTransferPoint();
        tpr.setLayer(layer);
        tpr.setSizex(size);
        tpr.setSizey(size);
        tpr.setSizez(size);
        tpr.setPosx(tprLeft ? x - srm.getSizex() / 2 - size / 2 : x + srm.getSizex() / 2 + size / 2);
        tpr.setPosy(y);
        tpr.setPosz(0.0);
        tpr.setConveyorSystem(system);
        tpr.setFunctionPoint(String.valueOf(tprUnit));
        tpr.setFunctionPointPos("1");
        tpr.setId(tpr.getAliasId());
        tpr.setDefaultOutputPort(-1);
        tpr.getTpPlugin().setAisle(aisle);
        tpr.getTpPlugin().setX(1);
        tpr.getTpPlugin().setY(1);
        tpr.getTpPlugin().setSide(tprLeft ? 1 : 2);
        tpr.getTpPlugin().setDepth(1);
        // Joins the fill-level group only when one was created.
        if (fillLevel != null) tpr.addGroup(fillLevel.getName());
        entities.add(tpr);

        // TPR2
        conveyorPosx = tpr.getPosx();
        SdxpBinSRMTransferPoint tpr2 = null;
        if (places > 1) {
            tpr2 = new SdxpBinSRMTransferPoint();
            tpr2.setLayer(layer);
            tpr2.setSizex(size);
            tpr2.setSizey(size);
            tpr2.setSizez(size);
            // One cell further from the SRM than tpr, mirroring how tps2 relates to tps.
            tpr2.setPosx(tprLeft ? tpr.getPosx() - size : tpr.getPosx() + size);
            if (!classic) conveyorPosx = tpr2.getPosx();
            tpr2.setPosy(tpr.getPosy());
            tpr2.setPosz(0.0);
            tpr2.setConveyorSystem(system);
            tpr2.setFunctionPoint(String.valueOf(tprUnit));
            tpr2.setFunctionPointPos(String.valueOf(places));
            tpr2.setId(tpr2.getAliasId());
            tpr2.setDefaultOutputPort(-1);
            tpr2.getTpPlugin().setAisle(aisle);
            tpr2.getTpPlugin().setX(1);
            tpr2.getTpPlugin().setY(1);
            tpr2.getTpPlugin().setSide(tprLeft ? 1 : 2);
            tpr2.getTpPlugin().setDepth(2);
            if (fillLevel != null) tpr2.addGroup(fillLevel.getName());
            entities.add(tpr2);
        }

        // Conv2
        SdxpBinConveyor conv2 = new SdxpBinConveyor();
        conv2.setLayer(layer);
        conv2.setSizex(size);
        conv2.setSizey(size);
        conv2.setSizez(size);
        conv2.setPosx(conveyorPosx);
        conv2.setPosy(y + size);
        conv2.setPosz(0.0);
        conv2.setConveyorSystem(system);
        // Numbered one above the retrieval function point, e.g. tprUnit 4 gives "5".
        conv2.setFunctionPoint(String.valueOf(tprUnit + 1));
        conv2.setFunctionPointPos("1");
        conv2.setId(conv2.getAliasId());
        // The take-away conveyor either belongs to the fill-level group or becomes a point of
        // interest, matching the dialog's fill-level option.
        if (fillLevel != null) {
            conv2.addGroup(fillLevel.getName());
        } else {
            conv2.setPointOfInterest(true);
        }
        entities.add(conv2);

        // Conv3
        if ((fillLevel != null) && (tpr2 != null)) {
            SdxpBinConveyor conv3 = new SdxpBinConveyor();
            conv3.setLayer(layer);
            conv3.setSizex(size);
            conv3.setSizey(size);
            conv3.setSizez(size);
            conv3.setPosx(conv2.getPosx());
            conv3.setPosy(conv2.getPosy() + size);
            conv3.setPosz(0.0);
            conv3.setConveyorSystem(system);
            conv3.setFunctionPoint(String.valueOf(tprUnit + 2));
            conv3.setFunctionPointPos("1");
            conv3.setId(conv3.getAliasId());
            conv3.addGroup(fillLevel.getName());
            entities.add(conv3);
            conv2.addOutput(conv3);
        }

        // Storage flow. Single place: conv1 to tps. Classic: conv1 to tps to tps2, and tps2 leads
        // to the SRM or back to tps, with auto move-up to tps. Newer: conv1 enters tps2, which
        // leads to tps or the SRM.
        if (tps2 == null) {
            conv1.addOutput(tps);
        } else if (classic) {
            conv1.addOutput(tps);
            tps.addOutput(tps2);
            tps2.addOutput(srm);
            tps2.addOutput(tps);
            tps2.getTpPlugin().setAutoMoveUp(tps.getAliasId());
        } else {
            conv1.addOutput(tps2);
            tps2.addOutput(tps);
            tps2.addOutput(srm);
        }

        // Retrieval flow. Single place: tpr to conv2. Classic: the SRM also serves tpr2, which
        // passes to tpr and then to conv2. Newer: tpr passes to tpr2, which leads to conv2, and
        // the SRM also serves tpr2.
        if (tpr2 == null) {
            tpr.addOutput(conv2);
        } else if (classic) {
            tpr.addOutput(conv2);
            tpr2.addOutput(tpr);
            srm.addOutput(tpr2);
        } else {
            tpr.addOutput(tpr2);
            tpr2.addOutput(conv2);
            srm.addOutput(tpr2);
        }

        // Links shared by every variant: tps always feeds the SRM, the SRM serves tpr, and each
        // rack exchanges with the SRM in both directions.
        tps.addOutput(srm);
        srm.addOutput(tpr);
        srm.addOutput(rack1);
        srm.addOutput(rack2);
        rack1.addOutput(srm);
        rack2.addOutput(srm);

        // Groups is empty unless the fill level was chosen.
        return Result.of(entities, groups);
    }
}
