/*
 * Holds an XML-bound tree of area groups that serves as a template, and sorts intermediate
 * entities into a new configuration with the same shape. parseEntities does this by a depth-first
 * search whose matching elements create or reuse named elements along the path from the root. The
 * new configuration then has its quantities checked and its areas set, while build hands that
 * configuration's area groups the entities to construct. The template and its result share
 * roleToQuantity and one TaskSummary, which collects all issues and is printed and logged after
 * each phase.
 */
package com.dalmelix.simulation.converters.ocs.configuration;

import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.TaskSummary;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.AreaGroup;
import com.dalmelix.simulation.core.Core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.LoggerFactory;

public class OcsConfiguration {
    @XmlAttribute
    public String name;

    @XmlElement(name = "AreaGroup")
    public List<AreaGroup> areaGroups = new ArrayList<>();

    @XmlTransient
    public Map<String, String> roleToQuantity = new HashMap<>();

    /**
     * A cache per element type, from name to created element, used by getOrCreate so parents
     * reached by several entities are created once; it is cleared at the start of each
     * parseEntities.
     */
    @XmlTransient
    private final Map<OcsElementType, Map<String, OcsConfigurationElement>> createdElements = new HashMap<>();

    private TaskSummary summary = new TaskSummary();

    private void polishNames() {
        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.polishNames();
        }
    }

    private void sortElements() {
        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.sortElements();
        }
    }

    private void updateArea() {
        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.area = areaGroup.name;
            areaGroup.updateArea(areaGroup.area);
        }
    }

    private void calculateChildrenQuantities() {
        for (OcsConfigurationElement element : areaGroups) {
            // A missing role defaults to the element's simple class name, and all roles are set
            // before any quantity is recorded.
            if (element.role == null) {
                element.role = element.getClass().getSimpleName();
            }
        }
        for (OcsConfigurationElement element : areaGroups) {
            roleToQuantity.put(element.role, element.quantity);
            element.calculateChildrenQuantities();
        }
    }

    private void evaluateQuantities() {
        // A quantity of "*" means no check; any other value must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        Map<String, Integer> relevantRoleToQuantity = roleToQuantity.entrySet().stream()
                .filter(e -> !e.getValue().trim().equals("*"))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> Integer.valueOf(e.getValue())));

        // Counts top-level area groups per role; e.g. role "Hall" with quantity "2" but one group
        // yields a mismatch issue with mustValue 2 and isValue 1.
        Map<String, Integer> roleToQuantityFound = new HashMap<>();
        for (OcsConfigurationElement element : areaGroups) {
            Integer isValue = roleToQuantityFound.getOrDefault(element.role, 0);
            Integer counter = isValue + 1;
            roleToQuantityFound.put(element.role, counter);
        }

        for (String role : relevantRoleToQuantity.keySet()) {
            int mustValue = relevantRoleToQuantity.get(role);
            int isValue = roleToQuantityFound.getOrDefault(role, 0);

            if (mustValue != isValue) {
                summary.addIssue(this.getClass().getSimpleName(), "", role, String.format("%s: %s quantity mismatch mustValue = %d isValue = %d",
                        name, role, mustValue, isValue));
            }
        }

        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.evaluateQuantities();
        }
    }

    private OcsConfigurationElement getOrCreate(Stack<OcsConfigurationElement> traceFromRoot, int traceIndex, String name, boolean isEntity) {
        // The trace entry at traceIndex is the template element whose type and naming rules apply
        // to the given name.
        OcsConfigurationElement element = traceFromRoot.get(traceIndex);
        OcsElementType type = element.getType();

        if (!createdElements.containsKey(type)) {
            createdElements.put(type, new HashMap<>());
        }

        if (createdElements.get(type).containsKey(name)) {
            return createdElements.get(type).get(name);
        } else {

            if (type == OcsElementType.AreaGroup) {
                //create top
                OcsConfigurationElement newElement = element.createFromName(name);

                // Entity-level elements (isEntity true) are never cached, so only the structural
                // parents are shared between entities.
                if (!isEntity) {
                    createdElements.get(type).put(name, newElement);
                }

                return newElement;
            }

            String parentName = element.getParentName(name);

            // The derived parent name must match the parent template's name, read as a regex. A
            // mismatch is both logged to the summary and thrown, which aborts the whole parse.
            if (!parentName.matches(traceFromRoot.get(traceIndex - 1).name)) {
                summary.addIssue(element.getClass().getSimpleName(), "", "Parent mismatch", String.format("Parent mismatch: Parent name = %s Element parent name = %s, element name = %s",
                        traceFromRoot.get(traceIndex - 1).name, parentName, element.name));
                throw new IllegalStateException(String.format("%s: Parent mismatch: Parent name = %s Element parent name = %s, element name = %s",
                        element.getClass().getSimpleName(), traceFromRoot.get(traceIndex - 1).name, parentName, element.name));
            }

            // Recursing one step up the trace creates or reuses every ancestor up to the area
            // group, with isEntity false so each ancestor is cached.
            OcsConfigurationElement parent = getOrCreate(traceFromRoot, traceIndex - 1, parentName, false);
            OcsConfigurationElement newElement = element.createFromName(name);

            // Guards against adding the same child twice when a parent is reached again, as judged
            // by groups.contains.
            if (!parent.groups.contains(newElement)) {
                parent.groups.add(newElement);
            }

            if (!isEntity) {
                createdElements.get(type).put(name, newElement);
            }

            return newElement;
        }
    }

    public void build(Core core, List<IntermediateAntSimEntity> entities) {
        // Areas are set before building so each group already carries its area name when it
        // builds.
        updateArea();

        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.setSummary(summary);
        }

        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.build(core, entities);
        }

        System.out.println(summary.getTextualReport());
        org.slf4j.Logger log = LoggerFactory.getLogger(Core.LOGGER_ANTSIM);
        log.info(summary.getTextualReport());
    }

    private boolean depthFirstSearch(IntermediateAntSimEntity entity, OcsConfigurationElement element, Stack<OcsConfigurationElement> traceFromRoot)
            throws InvalidPropertiesFormatException {
        // The template name is a regex searched for anywhere in the entity id; an invalid pattern
        // throws PatternSyntaxException.
        final Pattern pattern = Pattern.compile(element.name);
        final Matcher matcher = pattern.matcher(entity.createdEntity.getId());

        //Matching leaf: register the entity along the current trace
        if (element.getType() == entity.ocsElementType && matcher.find()) {
            // At a match the top of the trace is this element itself, so registration starts from
            // it and walks up through its ancestors.
            getOrCreate(traceFromRoot, traceFromRoot.size() - 1, entity.createdEntity.getId(), true);
            // Returning the consuming flag decides whether the search stops. When it is false, the
            // caller pops and tries the remaining siblings and area groups, so the entity can be
            // registered again elsewhere.
            return element.consuming;
        }

        // Iterates over a copy of groups, so changes to that list during the descent cannot
        // disturb the loop.
        List<OcsConfigurationElement> children = new ArrayList<>(element.groups);

        //Descend into the children (depth-first search)
        for (OcsConfigurationElement node : children) {
            traceFromRoot.push(node);

            if (depthFirstSearch(entity, node, traceFromRoot)) {
                return true;
            }

            // Popping on a failed branch keeps the trace equal to the path from the root to the
            // node being examined.
            traceFromRoot.pop();
        }


        return false;
    }

    public OcsConfiguration parseEntities(final List<IntermediateAntSimEntity> entities) throws InvalidPropertiesFormatException {
        polishNames();
        calculateChildrenQuantities();

        // Clearing the cache keeps elements from an earlier parse out of this result.
        createdElements.clear();

        OcsConfiguration configuration = new OcsConfiguration();
        configuration.name = name;
        // The new configuration shares the quantity map and summary objects by reference, so
        // issues from both land in one report.
        configuration.roleToQuantity = roleToQuantity;
        configuration.summary = summary;

        for (AreaGroup areaGroup : areaGroups) {
            areaGroup.setSummary(summary);
        }

        for (IntermediateAntSimEntity entity : entities) {
            for (AreaGroup areaGroup : this.areaGroups) {
                Stack<OcsConfigurationElement> traceToRoot = new Stack<>();
                traceToRoot.push(areaGroup);
                if (depthFirstSearch(entity, areaGroup, traceToRoot)) {
                    // The first consuming match ends the search for this entity; the remaining
                    // area groups are skipped.
                    break;
                }
            }
        }

        // Only cached area groups form the result, taken from a HashMap, so their order is not
        // defined.
        configuration.areaGroups = createdElements.entrySet().stream()
                .filter(e -> e.getKey() == OcsElementType.AreaGroup)
                .flatMap(e -> e.getValue().values().stream().map(ocsElement -> (AreaGroup) ocsElement))
                .collect(Collectors.toList());

        // Sorting, checking quantities and setting areas run on the new configuration, not on the
        // template.
        configuration.sortElements();
        configuration.evaluateQuantities();
        configuration.updateArea();

        System.out.println(summary.getTextualReport());
        org.slf4j.Logger log = LoggerFactory.getLogger(Core.LOGGER_ANTSIM);
        log.info(summary.getTextualReport());


        return configuration;
    }
}
