/*
 * Asks the user for two rack ids and two bulk group names in a modal Swing dialog, then builds a
 * multi-place SRM between two racks with paired tps and tpr conveyors plus a feed and a discharge
 * conveyor. build owns the dialog and hands the entered text to buildArea, which creates,
 * positions, wires and routes each entity into the shared list. Every position is derived from the
 * SRM's reported size, and the routing strategies name SRM output ports by the order its outputs
 * are added.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualMultiPlaceSRM;
import com.dalmelix.simulation.entities.VirtualRack;
import com.dalmelix.simulation.entities.VirtualRoutingStrategy;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VirtualMultiPlaceSRMAreaBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "VirtualMultiPlaceSRMArea";
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Stays empty unless the dialog is confirmed, so a cancelled or closed dialog gives the
        // caller an empty list rather than null.
        List<Entity> entities = new LinkedList<>();

        JTextField rack1Name = new JTextField("VirtualRack1");
        JTextField rack2Name = new JTextField("VirtualRack2");
        JTextField tpsGroupName = new JTextField("TPS");
        JTextField tprGroupName = new JTextField("TPR");
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(4, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("rack1Name:", rack1Name, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("rack2Name:", rack2Name, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("tpsGroupName:", tpsGroupName, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("tprGroupName:", tprGroupName, 100, 125));
        // Blocks until the user answers; only OK_OPTION builds the area, and the field text is
        // passed on as typed.
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            String rack1 = rack1Name.getText();
            String rack2 = rack2Name.getText();
            String tpsName = tpsGroupName.getText();
            String tprName = tprGroupName.getText();

            buildArea(x, y, layer, rack1, rack2, tpsName, tprName, entities);
        }

        return entities;
    }

    private void buildArea(double x, double y, int layer,
            String rack1Name, String rack2Name,
            String tpsName, String tprName,
            List<Entity> entities) {
        // Later positions read srm.getSizex() and getSizey() after construction; placesz is 2, and
        // each tps and tpr pair below uses locationz 1 and 2.
        VirtualMultiPlaceSRM srm = new VirtualMultiPlaceSRM();
        srm.setLayer(layer);
        srm.setPosx(x);
        srm.setPosy(y);
        srm.setPosz(0.0);
        srm.setPlacesx(1);
        srm.setPlacesy(1);
        srm.setPlacesz(2);
        srm.setOrientation("north");
        entities.add(srm);

        VirtualRack rack1 = new VirtualRack();
        rack1.setId(rack1Name);
        rack1.setLayer(layer);
        rack1.setSizex(2.0);
        rack1.setSizey(10.0);
        rack1.setSizez(10.0);
        // Racks sit two SRM widths either side and 5.5 SRM heights back; with a 1 by 1 SRM, rack1
        // is at (x-2, y-5.5) and rack2 at (x+2, y-5.5), differing otherwise only in id and
        // invertz.
        rack1.setPosx(x - 2 * srm.getSizex());
        rack1.setPosy(y - 5.5 * srm.getSizey());
        rack1.setPosz(0.0);
        rack1.setFirstx(2);
        rack1.setCountx(10);
        rack1.setFirsty(1);
        rack1.setCounty(10);
        rack1.setCountz(2);
        rack1.setInvertx(true);
        rack1.setInvertz(true);
        entities.add(rack1);

        VirtualRack rack2 = new VirtualRack();
        rack2.setId(rack2Name);
        rack2.setLayer(layer);
        rack2.setSizex(2.0);
        rack2.setSizey(10.0);
        rack2.setSizez(10.0);
        rack2.setPosx(x + 2 * srm.getSizex());
        rack2.setPosy(y - 5.5 * srm.getSizey());
        rack2.setPosz(0.0);
        rack2.setFirstx(2);
        rack2.setCountx(10);
        rack2.setFirsty(1);
        rack2.setCounty(10);
        rack2.setCountz(2);
        rack2.setInvertx(true);
        rack2.setInvertz(false);
        entities.add(rack2);

        VirtualConveyor tps0 = new VirtualConveyor();
        tps0.setLayer(layer);
        // With SRM width 1, tps0 sits at x-1.5 and tps1 at x-2.5; both share the tps bulk group
        // with timeout 30000, whereas the tpr pair uses 0.
        tps0.setPosx(x - 1.5 * srm.getSizex());
        tps0.setPosy(y);
        tps0.setPosz(0.0);
        tps0.setDefaultOutputPort(0);
        tps0.setLocationx(1);
        tps0.setLocationy(1);
        tps0.setLocationz(1);
        tps0.setBulkGroup(tpsName);
        tps0.setBulkTimeout(30000);
        entities.add(tps0);

        VirtualConveyor tps1 = new VirtualConveyor();
        tps1.setLayer(layer);
        tps1.setPosx(x - 2.5 * srm.getSizex());
        tps1.setPosy(y);
        tps1.setPosz(0.0);
        tps1.setDefaultOutputPort(0);
        tps1.setLocationx(1);
        tps1.setLocationy(1);
        tps1.setLocationz(2);
        tps1.setBulkGroup(tpsName);
        tps1.setBulkTimeout(30000);
        entities.add(tps1);

        // conv1 sits one SRM height along +y from tps0 and feeds it; conv2 mirrors it on the tpr
        // side.
        VirtualConveyor conv1 = new VirtualConveyor();
        conv1.setLayer(layer);
        conv1.setPosx(x - 1.5 * srm.getSizex());
        conv1.setPosy(y + srm.getSizey());
        conv1.setPosz(0.0);
        entities.add(conv1);

        VirtualConveyor tpr0 = new VirtualConveyor();
        tpr0.setLayer(layer);
        tpr0.setPosx(x + 1.5 * srm.getSizex());
        tpr0.setPosy(y);
        tpr0.setPosz(0.0);
        tpr0.setDefaultOutputPort(0);
        tpr0.setLocationx(1);
        tpr0.setLocationy(1);
        tpr0.setLocationz(1);
        tpr0.setBulkGroup(tprName);
        tpr0.setBulkTimeout(0);
        entities.add(tpr0);

        VirtualConveyor tpr1 = new VirtualConveyor();
        tpr1.setLayer(layer);
        tpr1.setPosx(x + 2.5 * srm.getSizex());
        tpr1.setPosy(y);
        tpr1.setPosz(0.0);
        tpr1.setDefaultOutputPort(0);
        tpr1.setLocationx(1);
        tpr1.setLocationy(1);
        tpr1.setLocationz(2);
        tpr1.setBulkGroup(tprName);
        tpr1.setBulkTimeout(0);
        entities.add(tpr1);

        VirtualConveyor conv2 = new VirtualConveyor();
        conv2.setLayer(layer);
        conv2.setPosx(x + 1.5 * srm.getSizex());
        conv2.setPosy(y + srm.getSizey());
        conv2.setPosz(0.0);
        entities.add(conv2);

        // Items go from conv1 to tps0, which can pass to tps1 or straight to the SRM; tpr1
        // forwards through tpr0 to conv2, and each rack both receives from and returns to the SRM.
        conv1.addOutput(tps0);
        tps0.addOutput(tps1);
        tps0.addOutput(srm);
        tps1.addOutput(srm);
        tpr1.addOutput(tpr0);
        tpr0.addOutput(conv2);
        // SRM outputs are added as tpr0, tpr1, rack1, rack2; counted from zero these are the ports
        // 0, 2 and 3 used below, so reordering these calls sends items elsewhere.
        srm.addOutput(tpr0);
        srm.addOutput(tpr1);
        srm.addOutput(rack1);
        srm.addOutput(rack2);
        rack1.addOutput(srm);
        rack2.addOutput(srm);

        // Clearing first leaves exactly these three strategies; rack ids are read back from the
        // racks so they follow the dialog input, and the ".*" entry comes after the two specific
        // ones.
        srm.getRoutingStrategies().clear();
        srm.getRoutingStrategies().add(new VirtualRoutingStrategy(rack1.getId(), 2));
        srm.getRoutingStrategies().add(new VirtualRoutingStrategy(rack2.getId(), 3));
        srm.getRoutingStrategies().add(new VirtualRoutingStrategy(".*", 0));
    }

}
