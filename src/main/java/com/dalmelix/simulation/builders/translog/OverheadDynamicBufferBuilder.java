/*
 * Asks only for an orientation and builds a dynamic buffer from a passive switch, an active switch
 * and four waypoints, returning them in one list. build stores the orientation in a field that
 * buildBuffer reads. The entities are linked into a closed circuit: passive switch, passive
 * waypoint 0, active waypoint 0, active switch, active waypoint 1, passive waypoint 1, and back to
 * the passive switch.
 */
package com.dalmelix.simulation.builders.translog;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds an overhead dynamic buffer.
 * Implements the interface {@link EntityBuilder}.
 * It creates a passive and an active buffer switch connected by waypoints.
 */
public class OverheadDynamicBufferBuilder implements EntityBuilder {

    private final double SIZE = 0.5;
    /**
     * buildBuffer reads indices 0 and 1 of each waypoint list, and odd and even loop indices fill
     * different lists, so this must be at least 4.
     */
    private final int NUMBER_OF_WAYPOINTS = 4;
    private boolean yorientation;

    @Override
    public String getName() {
        return "OverheadDynamicBufferBuilder";
    }

    @Override
    public String getCategory() {
        return "Overhead";
    }

    @Override
    public List<Entity> build(Core core, int layer, double x, double y) {
        LinkedList<Entity> entityList = new LinkedList<>();
        JTextField orientation = new JTextField("y");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 0, 8, 8));
        panel.add(DialogUtils.createLabelledComponent("orientation (x/y):", orientation, 125, 125));

        int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            yorientation = StringProperty.parseString(orientation.getText(), new String[] {"x", "y"}, "y").equals("y");
            buildBuffer(entityList, x, y, layer);
        }

        return entityList;
    }

    /**
     * In the y layout both switches are SIZE + SIZE long along x and sit 2.0 apart along y; the x
     * layout swaps the axes. Entities are added in this order: passive switch, active waypoints,
     * passive waypoints, active switch.
     */
    private void buildBuffer(LinkedList<Entity> entityList, double x, double y, int layer) {
        OverheadPassiveDynamicBufferSwitch passiveBufferSwitch = new OverheadPassiveDynamicBufferSwitch();
        OverheadActiveDynamicBufferSwitch activeBufferSwitch = new OverheadActiveDynamicBufferSwitch();
        List<OverheadWaypoint> waypointsActive = new ArrayList<OverheadWaypoint>();
        List<OverheadWaypoint> waypointsPassive = new ArrayList<OverheadWaypoint>();

        passiveBufferSwitch.setLayer(layer);
        activeBufferSwitch.setLayer(layer);
        if (yorientation) {
            passiveBufferSwitch.setSizey(SIZE);
            passiveBufferSwitch.setSizex(SIZE + SIZE);
            passiveBufferSwitch.setPosx(x);
            passiveBufferSwitch.setPosy(y);
            // Odd i fills the passive list at y - 0.5 and even i the active list at y - 3.5; i of
            // 0 and 1 sit at x - 0.5, and i of 2 and 3 at x + 0.5. At (0, 0) this gives active
            // waypoints (-0.5, -3.5) and (0.5, -3.5), and passive waypoints (-0.5, -0.5) and (0.5,
            // -0.5).
            for (int i = 0; i < NUMBER_OF_WAYPOINTS; i++) {
                OverheadWaypoint waypoint = new OverheadWaypoint();
                waypoint.setLayer(layer);
                if (i % 2 != 0) {
                    double xSize = i > 1 ? x + SIZE : x - SIZE;
                    waypoint.setPosx(xSize);
                    waypoint.setPosy(y - SIZE);
                    waypointsPassive.add(waypoint);

                } else {
                    double xSize = i > 1 ? x + SIZE : x - SIZE;
                    waypoint.setPosx(xSize);
                    waypoint.setPosy(y - SIZE - SIZE - SIZE - SIZE - SIZE - SIZE - SIZE);
                    waypointsActive.add(waypoint);
                }
            }
            activeBufferSwitch.setSizey(SIZE);
            activeBufferSwitch.setSizex(SIZE + SIZE);
            activeBufferSwitch.setPosx(x);
            // The active switch sits 4 * SIZE = 2.0 below the passive one, between the passive
            // waypoints at y - 0.5 and the active ones at y - 3.5.
            activeBufferSwitch.setPosy(y - SIZE - SIZE - SIZE - SIZE);

        } else {
            passiveBufferSwitch.setSizex(SIZE);
            passiveBufferSwitch.setSizey(SIZE + SIZE);
            passiveBufferSwitch.setPosx(x);
            passiveBufferSwitch.setPosy(y);
            // The same pattern along the other axis: odd i gives passive waypoints at x + 0.5 and
            // even i gives active waypoints at x + 3.5, with y - 0.5 for i of 0 and 1 and y + 0.5
            // for i of 2 and 3.
            for (int i = 0; i < NUMBER_OF_WAYPOINTS; i++) {
                OverheadWaypoint waypoint = new OverheadWaypoint();
                waypoint.setLayer(layer);
                if (i % 2 != 0) {
                    double ySize = i > 1 ? y + SIZE : y - SIZE;
                    waypoint.setPosy(ySize);
                    waypoint.setPosx(x + SIZE);
                    waypointsPassive.add(waypoint);

                } else {
                    double ySize = i > 1 ? y + SIZE : y - SIZE;
                    waypoint.setPosy(ySize);
                    waypoint.setPosx(x + SIZE + SIZE + SIZE + SIZE + SIZE + SIZE + SIZE);
                    waypointsActive.add(waypoint);
                }
            }
            activeBufferSwitch.setSizex(SIZE);
            activeBufferSwitch.setSizey(SIZE + SIZE);
            // The active switch sits 2.0 to the right of the passive switch, level with it.
            activeBufferSwitch.setPosx(x + SIZE + SIZE + SIZE + SIZE);
            activeBufferSwitch.setPosy(y);
        }
        // Passive waypoint 1 feeds the passive switch and waypoint 0 takes its output; on the
        // active side, waypoint 0 feeds the switch and waypoint 1 takes its output.
        passiveBufferSwitch.setBufferInputPort(1);
        passiveBufferSwitch.addInput(waypointsPassive.get(1));
        passiveBufferSwitch.addOutput(waypointsPassive.get(0));

        activeBufferSwitch.addInput(waypointsActive.get(0));
        activeBufferSwitch.addOutput(waypointsActive.get(1));

        // These two links join the passive side to the active side and back, closing the circuit.
        waypointsPassive.get(0).addOutput(waypointsActive.get(0));

        waypointsActive.get(1).addOutput(waypointsPassive.get(1));

        entityList.add(passiveBufferSwitch);
        entityList.addAll(waypointsActive);
        entityList.addAll(waypointsPassive);
        entityList.add(activeBufferSwitch);
    }

}
