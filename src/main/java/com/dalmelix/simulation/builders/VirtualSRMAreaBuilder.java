/*
 * Asks for two rack ids in a modal Swing dialog, then builds a single SRM between two racks with
 * one tps conveyor fed by a conveyor and one tpr conveyor draining into another. build runs the
 * dialog and buildArea creates, places, wires and routes the entities; every offset is a multiple
 * of the SRM's size, and routing names SRM outputs by the order they are added.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.VirtualConveyor;
import com.dalmelix.simulation.entities.VirtualRack;
import com.dalmelix.simulation.entities.VirtualRoutingStrategy;
import com.dalmelix.simulation.entities.VirtualSRM;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VirtualSRMAreaBuilder implements EntityBuilder {

    @Override
    public String getName() {
        return "VirtualSRMArea";
    }

    @Override
    public String getCategory() {
        return "Virtual";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        // Returned empty when the dialog is not confirmed with OK.
        List<Entity> entities = new LinkedList<>();

        JTextField rack1Name = new JTextField("VirtualRack1");
        JTextField rack2Name = new JTextField("VirtualRack2");
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("rack1Name:", rack1Name, 100, 125));
        panel.add(DialogUtils.createLabelledComponent("rack2Name:", rack2Name, 100, 125));
        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            String rack1 = rack1Name.getText();
            String rack2 = rack2Name.getText();

            buildArea(x, y, layer, rack1, rack2, entities);
        }

        return entities;
    }

    private void buildArea(double x, double y, int layer, String rack1Name, String rack2Name, List<Entity> entities) {
        VirtualSRM srm = new VirtualSRM();
        srm.setLayer(layer);
        srm.setPosx(x);
        srm.setPosy(y);
        srm.setPosz(0);
        srm.setOrientation("y");
        entities.add(srm);

        VirtualRack rack1 = new VirtualRack();
        rack1.setId(rack1Name);
        rack1.setLayer(layer);
        rack1.setSizex(2.0);
        rack1.setSizey(10.0);
        rack1.setSizez(10.0);
        // Racks are 1.5 SRM widths either side and 5.5 heights back; with a 1 by 1 SRM that gives
        // (x-1.5, y-5.5) and (x+1.5, y-5.5), and only id and invertz otherwise differ.
        rack1.setPosx(x - 1.5 * srm.getSizex());
        rack1.setPosy(y - 5.5 * srm.getSizey());
        rack1.setPosz(0);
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
        rack2.setPosx(x + 1.5 * srm.getSizex());
        rack2.setPosy(y - 5.5 * srm.getSizey());
        rack2.setPosz(0);
        rack2.setFirstx(2);
        rack2.setCountx(10);
        rack2.setFirsty(1);
        rack2.setCounty(10);
        rack2.setCountz(2);
        rack2.setInvertx(true);
        rack2.setInvertz(false);
        entities.add(rack2);

        VirtualConveyor tps = new VirtualConveyor();
        tps.setLayer(layer);
        // tps and tpr sit one SRM width to each side at y, with conv1 and conv2 one height further
        // along +y; tps uses default output port -1 and tpr 0.
        tps.setPosx(x - srm.getSizex());
        tps.setPosy(y);
        tps.setPosz(0);
        tps.setDefaultOutputPort(-1);
        tps.setLocationx(1);
        tps.setLocationy(1);
        tps.setLocationz(1);
        entities.add(tps);

        VirtualConveyor conv1 = new VirtualConveyor();
        conv1.setLayer(layer);
        conv1.setPosx(x - srm.getSizex());
        conv1.setPosy(y + srm.getSizey());
        conv1.setPosz(0);
        entities.add(conv1);

        VirtualConveyor tpr = new VirtualConveyor();
        tpr.setLayer(layer);
        tpr.setPosx(x + srm.getSizex());
        tpr.setPosy(y);
        tpr.setPosz(0);
        tpr.setDefaultOutputPort(0);
        tpr.setLocationx(1);
        tpr.setLocationy(1);
        tpr.setLocationz(1);
        entities.add(tpr);

        VirtualConveyor conv2 = new VirtualConveyor();
        conv2.setLayer(layer);
        conv2.setPosx(x + srm.getSizex());
        conv2.setPosy(y + srm.getSizey());
        conv2.setPosz(0);
        entities.add(conv2);

        // Items enter at conv1, pass through tps to the SRM, and leave through tpr to conv2; both
        // racks return to the SRM.
        conv1.addOutput(tps);
        tpr.addOutput(conv2);
        tps.addOutput(srm);
        // SRM outputs are added as tpr, rack1, rack2, so counted from zero they are ports 0, 1 and
        // 2, the numbers the routing strategies below use; reordering these calls changes where
        // items go.
        srm.addOutput(tpr);
        srm.addOutput(rack1);
        srm.addOutput(rack2);
        rack1.addOutput(srm);
        rack2.addOutput(srm);

        // Clearing first leaves only these three strategies, with the ".*" entry after the two
        // rack ids taken from the racks themselves.
        srm.getRoutingStrategies().clear();
        srm.getRoutingStrategies().add(new VirtualRoutingStrategy(rack1.getId(), 1));
        srm.getRoutingStrategies().add(new VirtualRoutingStrategy(rack2.getId(), 2));
        srm.getRoutingStrategies().add(new VirtualRoutingStrategy(".*", 0));
    }

}
