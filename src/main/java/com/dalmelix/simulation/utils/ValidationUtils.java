/*
 * Checks an entity group that has an SDXP conveyor-system area and appends ValidationMessage
 * entries to the caller's list; both methods skip groups without such an area. The connectivity
 * check counts each entity's input and output links that stay inside the group. It then repeatedly
 * removes the entity with the fewest remaining inputs and subtracts that entity's links from the
 * counts. It reports the first entity left with no links while others still have some. The second
 * check collects the conveyor systems of the group's SDXP conveyors and reports the group when
 * there is more than one.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ValidationUtils {

    /**
     * Validates that the SDXP area is always fully connected, i.e. no node in that area is isolated.
     * <p>For that a two-fold topological sort over the input and output degrees within the area is applied.
     */
    public static void validateSdxpAreaIsConnected(List<ValidationMessage> results, EntityGroup group) {
        SdxpCsArea csa = group.getSdxpCsArea();

        if (csa == null) {
            return;
        }

        // Links to entities outside the group are not counted, so an entity joined only to other
        // areas has degree zero here.
        Map<Entity, Integer> inputDegrees = new HashMap<>();
        Map<Entity, Integer> outputDegrees = new HashMap<>();
        for (Entity e : group.getEntities()) {
            int in = 0;
            for (Entity ip : e.getInputs()) {
                if (group.getEntities().contains(ip)) {
                    in++;
                }
            }

            int out = 0;
            for (Entity op : e.getOutputs()) {
                if (group.getEntities().contains(op)) {
                    out++;
                }
            }

            inputDegrees.put(e, in);
            outputDegrees.put(e, out);
        }

        List<Entity> sortedList = new ArrayList<>(inputDegrees.keySet());
        // An entity without any links inside the group is isolated whenever another entity has links.
        boolean anyLinks = sortedList.stream().anyMatch(e -> inputDegrees.get(e) > 0 || outputDegrees.get(e) > 0);
        for (Entity e : sortedList) {
            // Only the first isolated entity found is reported, and HashMap key order decides
            // which one that is.
            if (anyLinks && inputDegrees.get(e) == 0 && outputDegrees.get(e) == 0) {
                results.add(new ValidationMessage(e, "SDXP Area", String.format("There are isolated parts " +
                        "in area %s and entity %s is part of an isolated part.", group.getName(), e.getId())));
                return;
            }
        }
        // Orders by fewest inputs first; on equal inputs the larger output count comes first. For
        // example, in-degree 0 with out-degrees 2 and 1 gives b = 1, returned as -1, so the
        // out-degree-2 entity leads.
        Comparator<Entity> comp = new Comparator<Entity>() {
            @Override
            public int compare(Entity o1, Entity o2) {
                int a = inputDegrees.get(o1) - inputDegrees.get(o2);
                if (a != 0) {
                    return a;
                }
                int b = outputDegrees.get(o1) - outputDegrees.get(o2);
                return -b;
            }
        };

        // Re-sorting in each round is needed because removing an entity changes the degrees of its
        // neighbours; the loop stops with one entity left.
        while (sortedList.size() > 1) {
            Collections.sort(sortedList, comp);
            Entity first = sortedList.remove(0);
            if (inputDegrees.get(first) == 0 && outputDegrees.get(first) == 0) {
                for (Entity other : sortedList) {
                    if (inputDegrees.get(other) > 0 || outputDegrees.get(other) > 0) {
                        ValidationMessage vm = new ValidationMessage(first, "SDXP Area", String.format("There are isolated parts " +
                                "in area %s and entity %s is part of an isolated part.", group.getName(), first.getId()));
                        results.add(vm);
                        return;
                    }
                }
            }
            // Keys are never removed from the maps, so entities already taken from the list are
            // decremented too; only members of the group are counted.
            for (Entity ip : first.getInputs()) {
                if (outputDegrees.containsKey(ip)) {
                    outputDegrees.put(ip, outputDegrees.get(ip) - 1);
                }
            }
            for (Entity op : first.getOutputs()) {
                if (inputDegrees.containsKey(op)) {
                    inputDegrees.put(op, inputDegrees.get(op) - 1);
                }
            }
        }
    }

    /**
     * SDXP: Validates that the SDXP area is only part of a single conveyor system.
     * A conveyor system might be split into areas, however these areas should
     * not span different conveyor systems.
     **/
    public static void validateSdxpAreaIsOnlyInOneCS(List<ValidationMessage> results, EntityGroup group) {
        SdxpCsArea csa = group.getSdxpCsArea();
        if (csa == null) {
            return;
        }

        // Entities that are not SDXP conveyors are ignored, and duplicate system names collapse
        // into one entry in the set.
        Set<String> conveyingSystems = group.getEntities().stream()
                .filter(e -> e instanceof AbstractSdxpConveyor)
                .map(e -> (AbstractSdxpConveyor) e).map(e -> e.getConveyorSystem())
                .collect(Collectors.toSet());
        if (conveyingSystems.size() > 1) {
            ValidationMessage vm = new ValidationMessage(group, "SDXP Area", String.format("Area %s spans more than " +
                    "one conveyor system: %s", group.getName(), conveyingSystems));
            results.add(vm);
        }
    }
}
