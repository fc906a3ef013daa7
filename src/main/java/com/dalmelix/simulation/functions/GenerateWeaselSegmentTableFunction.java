/*
 * Builds a semicolon-separated Weasel segment table from the waypoints in the core and shows it as
 * text for copying. Each communication point with outputs starts one or two segments. The route is
 * traced through non-communication waypoints until the next communication point, adding up
 * distances and collecting intermediate positions. Rows are keyed by segment id in a sorted map,
 * so the output is ordered by id and a later row with the same id replaces an earlier one.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.weasel.WeaselRoutingStrategy;
import com.dalmelix.simulation.entities.weasel.WeaselWaypoint;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GenerateWeaselSegmentTableFunction implements UserFunction {

    @Override
    public String getTitle() {
        return "Generate Weasel Segment Table";
    }

    @Override
    public String getToolTip() {
        return "generate Weasel segment table entries as text for copying and pasting into excel (for example)";
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        // Each table row, including the header, becomes one line of the text shown in the dialog.
        List<String> table = generateSegmentTable(core);
        StringBuilder text = new StringBuilder();
        for (String line : table) {
            text.append(line);
            text.append("\n");
        }
        DialogUtils.showExtendedInformationMessage(null, "Weasel Segment table", text.toString());
        return false;
    }

    /**
     * Generate the segment table for Weasel:
     * run through all the entities
     * for each waypoint which is a communication point and has outputs
     * generate one segment if it has a single output,
     * otherwise generate a segment for each of its first two outputs
     *
     * @param core the simulation core
     * @return the segment table
     */
    private static final List<String> generateSegmentTable(Core core) {
        // A TreeMap keyed by segment id sorts rows numerically. Two segments producing the same id
        // keep only the one generated last.
        Map<Integer, String> table = new TreeMap<>();

        for (Entity entity : core.getEntities()) {
            if (entity instanceof WeaselWaypoint) {
                WeaselWaypoint currentWaypoint = (WeaselWaypoint)entity;
                if (currentWaypoint.isCommunicationPoint() && !currentWaypoint.getOutputs().isEmpty()) {
                    List<Entity> outputEntities = currentWaypoint.getOutputs();
                    if (outputEntities.size() == 1) {
                        generateSegments1Output(currentWaypoint, outputEntities, table);
                    } else { // two or more outputs: only the first two are used
                        generateSegments2Outputs(currentWaypoint, outputEntities, table);
                    }
                }
            }
        }

        List<String> result = new ArrayList<>();
        // The header names the columns in the order generateSegment appends them.
        result.add("segmentId;waypointCodeFrom;waypointCodeTo;length;maxSpeed;drivingAttribute;distanceSensors;fromx;fromy;fromz;tox;toy;toz;intermediates");
        for (String line : table.values()) {
            result.add(line);
        }
        return result;
    }

    /**
     * Follows the single output of a communication point to the next communication point and
     * writes one segment with direction 0, so its id equals the start waypoint's code.
     */
    public static final void generateSegments1Output(WeaselWaypoint currentWaypoint, List<Entity> outputEntities , Map<Integer, String> table) {
        WeaselWaypoint nextWaypoint = (WeaselWaypoint)outputEntities.get(0);
        List<WeaselWaypoint> list = new ArrayList<>();
        double distance = currentWaypoint.distanceTo(nextWaypoint);
        WeaselWaypoint last = currentWaypoint;
        WeaselWaypoint to = nextWaypoint;
        WeaselWaypoint next = null;

        // The intermediates list starts with the start waypoint itself. The end waypoint is added
        // when the trace succeeds.
        list.add(currentWaypoint);

        // The loop ends on reaching a communication point, or a waypoint without outputs, which
        // gives no segment.
        while (!to.isCommunicationPoint() && !to.getOutputs().isEmpty()) {
            if (to.getOutputs().size() == 1) {
                next = (WeaselWaypoint) to.getOutputs().get(0);
                list.add(to);
            } else if (to.getOutputs().size() > 1) { // select the neighbour which is not the last one
                for (Entity output : to.getOutputs()) {
                    if (!output.equals(last)) {
                        next = (WeaselWaypoint) output;
                        list.add(to);
                        break;
                    }
                }
            }

            // Distances are summed leg by leg along the traced path. For example, legs of 1.2 and
            // 0.8 give a length of 2.0.
            distance += to.distanceTo(next);
            last = to;
            to = next;
        }

        // A trace that ends at a waypoint without outputs reaches no communication point, so no
        // segment is written for it.
        if (to.isCommunicationPoint()) {
            list.add(to);
            // The speed used for the whole segment is the maximum speed of the end waypoint.
            generateSegment(currentWaypoint, to, distance, to.getMaxSpeed(), 0, list, table);
        }
    }

    /**
     * Traces the first two outputs separately. At each waypoint it always follows the first
     * output, with no check against going back. Both segments are written only if both traces end
     * at a communication point; if either dead-ends, neither is written.
     */
    public static final void generateSegments2Outputs(WeaselWaypoint currentWaypoint, List<Entity> outputEntities, Map<Integer, String> table) {
        WeaselWaypoint point1 = (WeaselWaypoint)outputEntities.get(0);
        WeaselWaypoint point2 = (WeaselWaypoint)outputEntities.get(1);
        // Each branch's direction comes from the start waypoint's routing for that output port. It
        // feeds both the driving-attribute column and the segment id.
        short direction1 = getDrivingMode(currentWaypoint, point1);
        short direction2 = getDrivingMode(currentWaypoint, point2);

        List<WeaselWaypoint> list1 = new ArrayList<WeaselWaypoint>();
        List<WeaselWaypoint> list2 = new ArrayList<WeaselWaypoint>();
        double distancePoint1 = currentWaypoint.distanceTo(point1);
        WeaselWaypoint to1 = point1;
        WeaselWaypoint next1 = null;

        list1.add(currentWaypoint);
        list2.add(currentWaypoint);

        while (!to1.isCommunicationPoint() && !to1.getOutputs().isEmpty()) {
            next1 = (WeaselWaypoint) to1.getOutputs().get(0);
            list1.add(to1);
            distancePoint1 += to1.distanceTo(next1);
            to1 = next1;
        }

        double distancePoint2 = currentWaypoint.distanceTo(point2);
        WeaselWaypoint to2 = point2;
        WeaselWaypoint next2 = null;

        while (!to2.isCommunicationPoint() && !to2.getOutputs().isEmpty()) {
            next2 = (WeaselWaypoint) to2.getOutputs().get(0);
            list2.add(to2);
            distancePoint2 += to2.distanceTo(next2);
            to2 = next2;
        }

        if (to1.isCommunicationPoint() && to2.isCommunicationPoint()) {
            list1.add(to1);
            list2.add(to2);
            generateSegment(currentWaypoint, to1, distancePoint1, to1.getMaxSpeed(), direction1, list1, table);
            generateSegment(currentWaypoint, to2, distancePoint2, to2.getMaxSpeed(), direction2, list2, table);
        }
    }

    /**
     * Formats one row in the header's column order and stores it under its id. Lengths and
     * positions are scaled by 1000 and truncated to integers, and the y axis is negated.
     */
    public static final void generateSegment(WeaselWaypoint from, WeaselWaypoint to, double length, double maxSpeed, int direction, List<WeaselWaypoint> intermediates, Map<Integer, String> table) {
        final double scalex = 1000;
        final double scaley = -1000;
        final double scalez = 1000;

        StringBuilder s = new StringBuilder();
        // The direction separates the ids of branches from the same waypoint. For example, code 42
        // with direction 2 gives id 2042, while direction 0 gives 42.
        int id = from.getWaypointCode() + 1000 * direction;

        s.append(id + ";");
        s.append(from.getWaypointCode() + ";");
        s.append(to.getWaypointCode() + ";");

        // Length becomes integer thousandths, truncated and never negative. For example, 3.2567
        // becomes 3256.
        s.append(Math.max(0, (int)(length * 1000)) + ";");
        // Speed becomes hundredths capped at 100. For example, 0.75 becomes 75, and 1.5 becomes
        // 150, which is then capped to 100.
        s.append(Math.min(100, (int)(maxSpeed * 100)) + ";");
        s.append(direction + ";");
        // Every row gets this same fixed distance-sensor value.
        s.append("11011;");
        s.append((int)(from.getPosx() * scalex) + ";");
        s.append((int)(from.getPosy() *scaley) + ";");
        s.append((int)(from.getPosz() * scalez) + ";");
        s.append((int)(to.getPosx() * scalex) + ";");
        s.append((int)(to.getPosy() * scaley) + ";");
        s.append((int)(to.getPosz() * scalez) + ";");
        // Intermediates are written as x/y/z triples, each ended by '#', using the same scaling as
        // the endpoints. The triples include the start and end waypoints.
        for (WeaselWaypoint waypoint : intermediates) {
            s.append((int)(waypoint.getPosx() * scalex) + "/");
            s.append((int)(waypoint.getPosy() * scaley) + "/");
            s.append((int)(waypoint.getPosz() * scalez) + "#");
        }

        table.put(id, s.toString());
    }

    /**
     * Returns the direction of the first routing strategy whose output port matches the port
     * leading to the target waypoint. It returns 0 when no strategy matches.
     */
    public static final short getDrivingMode(WeaselWaypoint from, WeaselWaypoint to) {
        int port = from.getOutputPort(to);
        for (WeaselRoutingStrategy strategy : from.getRouting()) {
            if (strategy.getOutputPort() == port) {
                return (short)strategy.getDirection();
            }
        }
        return 0;
    }

    @Override
    public boolean enableInAnimation() {
        return false;
    }

    @Override
    public boolean enableInEditor() {
        return true;
    }
}
