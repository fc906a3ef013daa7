/*
 * Base of a JAXB-bound tree of configuration elements. In each element, name is a regular
 * expression, and parent, quantity, role, componentName and the extra attribute values are
 * replacement templates. setAttributes turns a template into a concrete element for one matched
 * name by substituting capture groups. applyAdditionalAttributes copies the extra attributes onto
 * the built simulation entity as typed properties. build walks the tree, creates an EntityGroup
 * wherever getComponent yields a component, and ties child groups and entities to it. Tree-wide
 * passes (polishNames, sortElements, updateArea, setSummary, calculateChildrenQuantities then
 * evaluateQuantities) recurse through groups, and problems are recorded in the TaskSummary that
 * setSummary spreads over the tree.
 */
package com.dalmelix.simulation.converters.ocs.configuration;

import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.TaskSummary;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierControlReader;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierIngoingModule;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierOutgoingModule;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CarrierStop;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.CirculationConveyor;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.ConnectorRce;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.Controller;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.Creator;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.Destroyer;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.DynamicBufferIngoingSwitch;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.DynamicBufferOutgoingSwitch;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.LoadingBuffer;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.LoadingStation;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.MotorUnit;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.PouchFillingPoint;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.UNKNOWN;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.UnLoadingBuffer;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.UnloadingUnitV1;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.UnloadingUnitV2;
import com.dalmelix.simulation.converters.ocs.configuration.antsimentity.Waypoint;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.AreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.ClearingStationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.ConveyorGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicBufferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicBufferLoopGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicOrderBufferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.DynamicOrderBufferLoopGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchAreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchAreaGroupGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchBufferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.EmptyPouchBufferGroupGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.LaneGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.LaneWithScannerGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.MatrixSorterGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.MatrixSorterStageGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.MiddleStopLaneGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchLoadingStationAreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchLoadingStationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchUnloadingStationAreaGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.PouchUnloadingStationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.ScannerGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.StorageLoopGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.TransferGroup;
import com.dalmelix.simulation.converters.ocs.configuration.antsimgroup.UnloadingBufferGroup;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.BooleanProperty;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.FloatProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.properties.PropertyEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;

import org.slf4j.LoggerFactory;

/**
 * Subclasses supply getType and createFromName; subclasses that stand for a grouping component
 * also override getComponent.
 */
public abstract class OcsConfigurationElement {
    /**
     * Regular expression matched against entity names; polishNames anchors it, and getParentName
     * and setAttributes compile it lazily into namePattern. On an element filled by setAttributes
     * it holds the plain matched name.
     */
    @XmlAttribute
    public String name;

    /**
     * Replacement template for the parent name, which may refer to capture groups of name such as
     * $1.
     */
    @XmlAttribute
    public String parent;

    /**
     * Expected number of sibling children with this element's role, given as an integer string or
     * as * to skip the check in evaluateQuantities.
     */
    @XmlAttribute
    public String quantity;

    /**
     * Key under which siblings are counted; calculateChildrenQuantities defaults it to the simple
     * class name when it is absent.
     */
    @XmlAttribute
    public String role;

    @XmlAttribute
    public String pluginName1 = "";

    @XmlAttribute
    public String pluginName2 = "";

    @XmlAttribute
    public String pluginName3 = "";

    /**
     * Optional template for the component name; when it is null,
     * setAttributes(AbstractOverheadComponent) falls back to name.
     */
    @XmlAttribute
    public String componentName;

    @XmlAttribute
    public Boolean consuming = true;

    /**
     * Every further XML attribute, keyed by qualified name; the values are templates as well and
     * are later applied as entity properties of the same key.
     */
    @XmlAnyAttribute
    public Map<QName, String> additionalAttributes = new HashMap<>();

    /**
     * Maps each child's role to that child's declared quantity string; calculateChildrenQuantities
     * fills it and evaluateQuantities checks it.
     */
    @XmlTransient
    public Map<String, String> roleToQuantity = new HashMap<>();

    /**
     * Set for a whole subtree by updateArea and written to the component in
     * setAttributes(AbstractOverheadComponent).
     */
    @XmlTransient
    public String area = "";

    /**
     * Collects issues; setSummary replaces it across the tree so that every element reports into
     * one instance.
     */
    @XmlTransient
    public TaskSummary summary = new TaskSummary();

    /**
     * Child elements; the XML element name picks the subclass to unmarshal, so an element name
     * without an entry here cannot be read as a child.
     */
    @XmlElements({
        @XmlElement(name = "ConveyorGroup", type = ConveyorGroup.class),
        @XmlElement(name = "ScannerGroup", type = ScannerGroup.class),
        @XmlElement(name = "LaneGroup", type = LaneGroup.class),
        @XmlElement(name = "AreaGroup", type = AreaGroup.class),
        @XmlElement(name = "PouchLoadingStationAreaGroup", type = PouchLoadingStationAreaGroup.class),
        @XmlElement(name = "PouchUnloadingStationAreaGroup", type = PouchUnloadingStationAreaGroup.class),
        @XmlElement(name = "MatrixSorterGroup", type = MatrixSorterGroup.class),
        @XmlElement(name = "MatrixSorterStageGroup", type = MatrixSorterStageGroup.class),
        @XmlElement(name = "MiddleStopLaneGroup", type = MiddleStopLaneGroup.class),
        @XmlElement(name = "TransferGroup", type = TransferGroup.class),
        @XmlElement(name = "EmptyPouchBufferGroup", type = EmptyPouchBufferGroup.class),
        @XmlElement(name = "PouchLoadingStationGroup", type = PouchLoadingStationGroup.class),
        @XmlElement(name = "PouchUnloadingStationGroup", type = PouchUnloadingStationGroup.class),
        @XmlElement(name = "ClearingStationGroup", type = ClearingStationGroup.class),
        @XmlElement(name = "DynamicOrderBufferGroup", type = DynamicOrderBufferGroup.class),
        @XmlElement(name = "DynamicOrderBufferLoopGroup", type = DynamicOrderBufferLoopGroup.class),
        @XmlElement(name = "UnloadingBufferGroup", type = UnloadingBufferGroup.class),
        @XmlElement(name = "LaneWithScannerGroup", type = LaneWithScannerGroup.class),
        @XmlElement(name = "DynamicBufferGroup", type = DynamicBufferGroup.class),
        @XmlElement(name = "StorageLoopGroup", type = StorageLoopGroup.class),
        @XmlElement(name = "EmptyPouchAreaGroup", type = EmptyPouchAreaGroup.class),
        @XmlElement(name = "EmptyPouchAreaGroupGroup", type = EmptyPouchAreaGroupGroup.class),
        @XmlElement(name = "EmptyPouchBufferGroup", type = EmptyPouchBufferGroup.class),
        @XmlElement(name = "EmptyPouchBufferGroupGroup", type = EmptyPouchBufferGroupGroup.class),
        @XmlElement(name = "CarrierControlReader", type = CarrierControlReader.class),
        @XmlElement(name = "CarrierIngoingModule", type = CarrierIngoingModule.class),
        @XmlElement(name = "CarrierOutgoingModule", type = CarrierOutgoingModule.class),
        @XmlElement(name = "CarrierStop", type = CarrierStop.class),
        @XmlElement(name = "CirculationConveyor", type = CirculationConveyor.class),
        @XmlElement(name = "ConnectorRce", type = ConnectorRce.class),
        @XmlElement(name = "Controller", type = Controller.class),
        @XmlElement(name = "Creator", type = Creator.class),
        @XmlElement(name = "Destroyer", type = Destroyer.class),
        @XmlElement(name = "DynamicBufferIngoingSwitch", type = DynamicBufferIngoingSwitch.class),
        @XmlElement(name = "DynamicBufferOutgoingSwitch", type = DynamicBufferOutgoingSwitch.class),
        @XmlElement(name = "LoadingBuffer", type = LoadingBuffer.class),
        @XmlElement(name = "LoadingStation", type = LoadingStation.class),
        @XmlElement(name = "MotorUnit", type = MotorUnit.class),
        @XmlElement(name = "PouchFillingPoint", type = PouchFillingPoint.class),
        @XmlElement(name = "UnLoadingBuffer", type = UnLoadingBuffer.class),
        @XmlElement(name = "UnloadingUnitV1", type = UnloadingUnitV1.class),
        @XmlElement(name = "UnloadingUnitV2", type = UnloadingUnitV2.class),
        @XmlElement(name = "DynamicBufferLoopGroup", type = DynamicBufferLoopGroup.class),
        @XmlElement(name = "Waypoint", type = Waypoint.class),
        @XmlElement(name = "UNKNOWN", type = UNKNOWN.class),
    })
    public List<OcsConfigurationElement> groups = new ArrayList<>();

    /**
     * Compiled form of name, created on first use and reused afterwards.
     */
    @XmlTransient
    protected Pattern namePattern = null;

    public abstract OcsElementType getType();

    /**
     * Because polishNames anchors name, a match replaces the whole entity name with the parent
     * template. Example: name ^Lane(\d+)$, parent Area$1 and entity Lane7 give Area7. With no
     * match, replaceFirst returns entityName unchanged.
     */
    public String getParentName(String entityName) {
        if (namePattern == null) {
            namePattern = Pattern.compile(name);
        }

        Matcher matcher = namePattern.matcher(entityName);
        return replaceAndCatch(matcher, parent);
    }

    public abstract OcsConfigurationElement createFromName(final String newName);

    /**
     * Matcher.replaceFirst throws IndexOutOfBoundsException when the replacement names a group the
     * pattern lacks, e.g. $2 against a pattern with one group. The matcher and template are logged
     * and printed, then the exception is rethrown so the caller still fails.
     */
    protected String replaceAndCatch(final Matcher matcher, String replacement) {
        try {
            return matcher.replaceFirst(replacement);
        } catch (IndexOutOfBoundsException e) {
            LoggerFactory.getLogger(Core.LOGGER_ANTSIM).error("Error occurred during processing of + " + matcher.toString() + " " + replacement + " " + e.getMessage());
            System.out.println("Error occurred during processing of + " + matcher.toString() + " " + replacement + " " + e.getMessage());
            throw e;
        }
    }

    /**
     * Fills entity as the concrete instance of this template for name. parent, quantity, role, the
     * extra attribute values and componentName get this pattern's capture groups substituted,
     * while plugin names and consuming are copied as they are. summary and roleToQuantity are
     * assigned by reference, so the new element shares them with the template.
     */
    public void setAttributes(final OcsConfigurationElement entity, final String name) {
        if (namePattern == null) {
            namePattern = Pattern.compile(this.name);
        }

        // One matcher serves every replacement below, because replaceFirst resets the matcher
        // before each match.
        Matcher matcher = namePattern.matcher(name);
        entity.name = name;
        // parent, quantity and role are passed straight to replaceFirst, so they must be set on
        // the template.
        entity.parent = replaceAndCatch(matcher, parent);
        entity.quantity = replaceAndCatch(matcher, quantity);
        entity.role = replaceAndCatch(matcher, role);
        entity.pluginName1 = pluginName1;
        entity.pluginName2 = pluginName2;
        entity.pluginName3 = pluginName3;
        // Keys are kept as they are; only the values are treated as templates.
        entity.additionalAttributes = additionalAttributes.entrySet().stream().
                collect(Collectors.toMap(Map.Entry::getKey, e -> replaceAndCatch(matcher, e.getValue())));
        // A null componentName stays null, so the component later takes the element name.
        if (componentName != null) {
            entity.componentName = replaceAndCatch(matcher, componentName);
        }

        entity.summary = summary;
        entity.roleToQuantity = roleToQuantity;
        entity.consuming = consuming;
    }

    public void setAttributes(final AbstractOverheadComponent component) {
        // componentName wins over name when set, so the overhead component can be named apart from
        // the pattern-derived element name.
        component.setName(componentName != null ? componentName : name);
        component.setArea(area);
        component.getPlugin1().setPluginName(pluginName1);
        component.getPlugin2().setPluginName(pluginName2);
        component.getPlugin3().setPluginName(pluginName3);
    }

    /**
     * Returning null makes build treat the element as a plain container that creates no
     * EntityGroup of its own.
     */
    protected AbstractOverheadComponent getComponent(){
        return null;
    }

    /**
     * Looks up the intermediate entity whose created entity id equals name and whose element type
     * equals getType. It then sets each extra attribute as the property of the same key,
     * converting the text by the property's class. A missing entity, a missing property and an
     * unsupported property type are each recorded as issues. Malformed numeric text throws
     * NumberFormatException out of the loop.
     */
    public void applyAdditionalAttributes(List<IntermediateAntSimEntity> entities) {
        Optional<IntermediateAntSimEntity> entity =
                entities.stream().filter(x -> x.createdEntity.getId().equals(name) && getType() == x.ocsElementType).findFirst();

        entity.ifPresent((value) -> {
            // prepareProperties runs first so that getProperties holds the entity's property list
            // to match keys against.
            value.createdEntity.prepareProperties();
            List<Property> properties = value.createdEntity.getProperties();

            for (Map.Entry<QName, String> attribute: additionalAttributes.entrySet()) {
                // QName.toString gives the bare local name for attributes without a namespace and
                // {uri}local otherwise, so only unqualified attribute names can match plain
                // property keys.
                Optional<Property> property = properties.stream().filter(p -> p.getKey().equals(attribute.getKey().toString())).findFirst();
                property.ifPresent((e) -> {
                    if (e instanceof StringProperty) {
                        value.createdEntity.setStringProperty(attribute.getKey().toString(), attribute.getValue());
                    } else if (e instanceof IntegerProperty) {
                        value.createdEntity.setIntegerProperty(attribute.getKey().toString(), Integer.parseInt(attribute.getValue()));
                    } else if (e instanceof FloatProperty) {
                        value.createdEntity.setFloatProperty(attribute.getKey().toString(), Float.parseFloat(attribute.getValue()));
                    } else if (e instanceof DoubleProperty) {
                        value.createdEntity.setDoubleProperty(attribute.getKey().toString(), Double.parseDouble(attribute.getValue()));
                    } else if (e instanceof BooleanProperty) {
                        // Boolean.parseBoolean never throws: any text other than true, in any
                        // letter case, becomes false.
                        value.createdEntity.setBooleanProperty(attribute.getKey().toString(), Boolean.parseBoolean(attribute.getValue()));
                    } else if (e instanceof ColorProperty) {
                        // Colour text is four comma-separated integers; for example, 255,0,0,128
                        // is passed on as 255, 0, 0 and 128 in that order. Integer.parseInt does
                        // not trim, so text with spaces after the commas fails, and a count other
                        // than four is skipped without an issue.
                        List<String> rgbaString = Arrays.asList(attribute.getValue().split(","));
                        List<Integer> rgba = rgbaString.stream().map(Integer::parseInt).collect(Collectors.toList());

                        if (rgba.size() == 4) {
                            value.createdEntity.setColorProperty(attribute.getKey().toString(), rgba.get(0), rgba.get(1), rgba.get(2), rgba.get(3), e.getCategory());
                        }
                    } else {
                        summary.addIssue(getClass().getSimpleName(), value.createdEntity.getId(),
                                attribute.getKey().toString(), "Property not supported");
                    }
                });

                // Evaluated per attribute, so each unknown key produces its own issue.
                if (!property.isPresent()) {
                    summary.addIssue(getClass().getSimpleName(), value.createdEntity.getId(),
                            attribute.getKey().toString(), "Property not found");
                }
            }
        });

        // Reported with an empty entity id because no entity matched.
        if (!entity.isPresent()) {
            summary.addIssue(getClass().getSimpleName(), "", name, "Entity not found");
        }
    }

    /**
     * Returns the EntityGroup created for this element, or null when getComponent gives none; the
     * parent's loop uses null to tell a plain entity from a child group.
     */
    public EntityGroup build(Core core, List<IntermediateAntSimEntity> entities) {
        AbstractOverheadComponent component = getComponent();
        if (component == null) {
            // Without a component this element adds no group, but its attributes are still applied
            // and its children built so that deeper groups get created.
            applyAdditionalAttributes(entities);
            for (OcsConfigurationElement group : groups) {
                group.build(core, entities);
            }

            return null;
        }

        EntityGroup createdGroup = new EntityGroup(core, name);
        createdGroup.setOcsComponent(component);
        // the parent frame is drawn just outside the frame of the widest child group
        double frameWidth = 0.05;
        for (OcsConfigurationElement group : groups) {
            // Children are built first, so their frame widths are known before this frame is
            // sized.
            EntityGroup childGroup = group.build(core, entities);
            // A null result means the child is a plain entity, so the core entity with the same id
            // and element type gets this group's name added instead.
            if (childGroup == null) {
                Optional<Entity> entity = core.getEntities().stream()
                        .filter((x) -> x.getId().equals(group.name) &&
                                group.getType() == OcsElementFactory.getOcsElementType(x)).findFirst();

                entity.ifPresent((value) -> value.addGroup(createdGroup.getName()));
            } else {
                childGroup.setParentGroupName(createdGroup.getName());
                // Example: child frames of 0.05 and 0.10 give max(0.05, 0.10, 0.15) = 0.15.
                frameWidth = Math.max(frameWidth, childGroup.getFrameWidth() + 0.05);
            }
        }
        createdGroup.setFrameWidth(frameWidth);
        // Registered under name only after all children are built, so child groups are registered
        // before their parent.
        core.getEntityGroups().put(name, createdGroup);

        return createdGroup;
    }

    /**
     * Anchors the pattern so that it must match a whole entity name, e.g. Lane(\d+) becomes
     * ^Lane(\d+)$; names already anchored are left alone.
     */
    public void polishNames() {
        if (!name.startsWith("^")) {
            name = "^" + name;
        }

        if (!name.endsWith("$")) {
            name = name + "$";
        }

        for (OcsConfigurationElement element : groups) {
            element.polishNames();
        }
    }

    /**
     * Orders children by type text, then by name, then by quantity, and recurses, so the tree
     * order does not depend on the order of the XML.
     */
    public void sortElements() {
        Comparator<OcsConfigurationElement> compareByType =
                Comparator.comparing(a -> a.getType().toString());
        Comparator<OcsConfigurationElement> compareByName =
                compareByType.thenComparing(a -> a.name);
        Comparator<OcsConfigurationElement> compareByQuantity =
                compareByName.thenComparing(a -> a.quantity);
        groups.sort(compareByQuantity);

        for (OcsConfigurationElement element : groups) {
            element.sortElements();
        }
    }

    /**
     * Gives the same area to this element and every descendant.
     */
    public void updateArea(String newArea) {
        area = newArea;
        for (OcsConfigurationElement element : groups) {
            element.updateArea(newArea);
        }
    }

    /**
     * Roles are defaulted in a first loop so every child has one before any is used as a key. When
     * several children share a role, the last child's quantity wins in roleToQuantity. This must
     * run before evaluateQuantities, which reads these roles and this map.
     */
    public void calculateChildrenQuantities() {
        for (OcsConfigurationElement element : groups) {
            if (element.role == null) {
                element.role = element.getClass().getSimpleName();
            }
        }

        for (OcsConfigurationElement element : groups) {
            roleToQuantity.put(element.role, element.quantity);
            element.calculateChildrenQuantities();
        }
    }

    /**
     * Compares the declared quantity per role with the number of children actually carrying that
     * role. Example: roleToQuantity {LaneGroup=2, ScannerGroup=*} with three LaneGroup children
     * skips ScannerGroup and records mustValue = 2 isValue = 3. Quantities other than * must parse
     * as integers, or Integer.valueOf throws.
     */
    public void evaluateQuantities() {
        Map<String, Integer> relevantRoleToQuantity = roleToQuantity.entrySet().stream().
                filter((e) -> !e.getValue().trim().equals("*")).collect(Collectors.toMap(Map.Entry::getKey,
                        e -> Integer.valueOf(e.getValue())));

        Map<String, Integer> roleToQuantityFound = new HashMap<>();
        for (OcsConfigurationElement element : groups) {
            Integer counter = roleToQuantityFound.getOrDefault(element.role, 0) + 1;
            roleToQuantityFound.put(element.role, counter);
        }

        for (String role : relevantRoleToQuantity.keySet()) {
            int mustValue = relevantRoleToQuantity.get(role);
            // A role that is declared but carried by no child counts as 0.
            int isValue = roleToQuantityFound.getOrDefault(role, 0);

            if (mustValue != isValue) {
                summary.addIssue(getClass().getSimpleName(), "", role,
                        String.format("%s: %s quantity mismatch mustValue = %d isValue = %d", name, role, mustValue, isValue));
            }
        }

        for (OcsConfigurationElement element : groups) {
            element.evaluateQuantities();
        }
    }

    /**
     * Unlike build, this sets no component and does not register the group in core.
     */
    protected EntityGroup createEntityGroup(Core core, double frameWidth, String n) {
        EntityGroup entityGroup = new EntityGroup(core, n);
        entityGroup.setFrameWidth(frameWidth);

        return entityGroup;
    }


    /**
     * name and area are set as properties after prepareProperties has created the property list
     * and before onPropertiesChanged is called; the list is emptied once that exchange is done.
     */
    protected void setValues(AbstractOverheadComponent overheadComponent, Core core, String name, String module) {
        PropertyEvaluator.onAttributesChanged(overheadComponent, core);
        overheadComponent.prepareProperties();
        overheadComponent.setStringProperty("name", name);
        overheadComponent.setStringProperty("area", module);
        PropertyEvaluator.onPropertiesChanged(overheadComponent, core);
        overheadComponent.getProperties().clear();
    }

    /**
     * Equality uses the exact class plus name, parent, quantity and role. Children, plugin names,
     * area and extra attributes are ignored, so two elements that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OcsConfigurationElement that = (OcsConfigurationElement) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(parent, that.parent) &&
                Objects.equals(quantity, that.quantity) &&
                Objects.equals(role, that.role);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(name, parent, quantity, role);
    }

    /**
     * Spreads one TaskSummary over the whole subtree so that every element records issues in the
     * same place.
     */
    public void setSummary(TaskSummary summary) {
        this.summary = summary;

        for (OcsConfigurationElement element : groups) {
            element.setSummary(summary);
        }
    }
}
