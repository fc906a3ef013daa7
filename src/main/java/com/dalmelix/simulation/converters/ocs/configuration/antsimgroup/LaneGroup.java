/*
 * Lane configuration group that puts capacity and lane type on a lane component and builds its
 * entity group in the core. A group already registered under the name is reused; otherwise each
 * child configuration is built, and the child either links the entity bearing its name or, as a
 * group, is adopted and widens the frame. Each linked entity can set the lane's conveyor entry and
 * exit, found through nearby carrier modules.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.AntSimOcsConnectionCreator;
import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadActiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadCarrierIngoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCirculationConveyor;
import com.dalmelix.simulation.entities.translog.OverheadLaneComponent;
import com.dalmelix.simulation.entities.translog.OverheadLoadingStation;
import com.dalmelix.simulation.entities.translog.OverheadPassiveDynamicBufferSwitch;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingUnitV2;

import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LaneGroup extends OcsConfigurationGroup {
    /**
     * Copied unchanged to copies and to the lane component; zero unless the XML attribute sets it.
     */
    @XmlAttribute
    public int capacity = 0;
    /**
     * Template for the lane type, which createFromName expands against the new name.
     */
    @XmlAttribute
    public String laneType = "";

    @Override
    public OcsElementType getType() {
        return OcsElementType.LaneGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(String _name) {
        LaneGroup newEntity = new LaneGroup();

        setAttributes(newEntity, _name);

        // The first namePattern match in the name is replaced by the template, with $n references
        // allowed; a name that does not match becomes the lane type itself.
        newEntity.laneType = namePattern.matcher(_name).replaceFirst(laneType);
        newEntity.capacity = capacity;

        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadLaneComponent overheadComponent = new OverheadLaneComponent();
        setAttributes(overheadComponent);
        overheadComponent.setCapacity(capacity);
        overheadComponent.setLaneType(laneType);

        return overheadComponent;
    }

    @Override
    public EntityGroup build(Core core, List<IntermediateAntSimEntity> entities) {
        OverheadLaneComponent component = (OverheadLaneComponent) getComponent();

        // An existing group is returned as is and its children are not built; this component only
        // serves to compare classes, and a mismatch is recorded as an issue rather than failing.
        if (isExistingGroup(core)) {
            EntityGroup group = core.getEntityGroups().get(name);
            if (group.getOcsComponent().getClass().equals(component.getClass()))
                applyAdditionalAttributes(group);
            else
                summary.addIssue(getClass().getSimpleName(), name, component.getClass().getSimpleName(), "Group is present but wrong ocs component is set");
            return group;
        }

        // The same component object is filled by setEntityDependentValues for every child entity,
        // so a later child's conveyor entry or exit overwrites an earlier one.
        EntityGroup createdGroup = new EntityGroup(core, name);
        createdGroup.setOcsComponent(component);

        // Starts at 0.05. The widest child group decides it with its own width plus 0.05: a width
        // of 0.10 gives 0.15.
        double frameWidth = 0.05;
        for (OcsConfigurationElement group : groups) {
            EntityGroup childGroup = group.build(core, entities);
            // A null result marks a leaf: the first core entity whose id equals the child's name
            // joins this group and sets conveyor values; with no such entity the child is skipped
            // silently.
            if (childGroup == null) {
                Optional<Entity> entity = core.getEntities().stream().filter(x -> x.getId().equals(group.name)).findFirst();
                entity.ifPresent(value -> value.addGroup(createdGroup.getName()));
                entity.ifPresent(value -> setEntityDependentValues(core, component, value));
            } else {
                childGroup.setParentGroupName(createdGroup.getName());
                // Only child groups add to the width; children of widths 0.10 and 0.20 give
                // max(0.05, 0.15, 0.25) = 0.25.
                frameWidth = Math.max(frameWidth, childGroup.getFrameWidth() + 0.05);
            }
        }

        createdGroup.setFrameWidth(frameWidth);
        // Registered only after every child is built, so the stored group already holds its final
        // frame width and children.
        core.getEntityGroups().put(name, createdGroup);

        return createdGroup;
    }

    /**
     * Sets conveyor entry or exit by entity type: ingoing modules and passive switches (via the
     * next ingoing module) give the entry, outgoing modules and active switches the exit, and
     * loading or unloading stations both, from the next ingoing and previous outgoing module. Only
     * the first matching branch runs; other types, or a missing conveyor or neighbour, leave the
     * values unchanged.
     */
    private void setEntityDependentValues(Core core, OverheadLaneComponent component, Entity entity) {
        if (entity instanceof OverheadCarrierIngoingModule) {
            {
                OverheadCarrierIngoingModule cim = (OverheadCarrierIngoingModule) entity;
                Optional<OverheadCirculationConveyor> conveyorIngoing =
                        getConveyor(core, cim.getRceNumber(), cim.getCirculationConveyorUnitNumber());
                conveyorIngoing.ifPresent(c -> component.setConveyorEntry(c.getId()));
            }
        } else if (entity instanceof OverheadCarrierOutgoingModule) {
            {
                OverheadCarrierOutgoingModule com = (OverheadCarrierOutgoingModule) entity;
                Optional<OverheadCirculationConveyor> conveyorIngoing =
                        getConveyor(core, com.getRceNumber(), com.getCirculationConveyorUnitNumber());
                conveyorIngoing.ifPresent(c -> component.setConveyorExit(c.getId()));
            }

        } else if (entity instanceof OverheadActiveDynamicBufferSwitch) {
            {
                OverheadActiveDynamicBufferSwitch cdo = (OverheadActiveDynamicBufferSwitch) entity;
                Optional<OverheadCirculationConveyor> conveyorIngoing =
                        getConveyor(core, cdo.getRceNumber(), cdo.getCirculationConveyorUnitNumber());
                conveyorIngoing.ifPresent(c -> component.setConveyorExit(c.getId()));
            }
        } else if (entity instanceof OverheadPassiveDynamicBufferSwitch) {
            {
                OverheadPassiveDynamicBufferSwitch cdi = (OverheadPassiveDynamicBufferSwitch) entity;
                // A null from findNext means no ingoing module follows the switch, and the entry
                // stays as it was.
                OverheadCarrierIngoingModule nextCim = (OverheadCarrierIngoingModule) AntSimOcsConnectionCreator.findNext(cdi, node -> node instanceof OverheadCarrierIngoingModule);
                if (nextCim != null) {
                    Optional<OverheadCirculationConveyor> conveyorIngoing =
                            getConveyor(core, nextCim.getRceNumber(), nextCim.getCirculationConveyorUnitNumber());
                    conveyorIngoing.ifPresent(c -> component.setConveyorEntry(c.getId()));
                }
            }
        } else if (entity instanceof OverheadLoadingStation || entity instanceof OverheadUnloadingUnitV2) {
            {
                {
                    OverheadCarrierIngoingModule nextCim = (OverheadCarrierIngoingModule) AntSimOcsConnectionCreator.findNext(entity, node -> node instanceof OverheadCarrierIngoingModule);
                    if (nextCim != null) {
                        Optional<OverheadCirculationConveyor> conveyorIngoing = getConveyor(core, nextCim.getRceNumber(), nextCim.getCirculationConveyorUnitNumber());
                        conveyorIngoing.ifPresent(c -> component.setConveyorEntry(c.getId()));
                    }
                    OverheadCarrierOutgoingModule previousCom = (OverheadCarrierOutgoingModule) AntSimOcsConnectionCreator.findPrevious(entity, node -> node instanceof OverheadCarrierOutgoingModule);
                    if (previousCom != null) {
                        Optional<OverheadCirculationConveyor> conveyorOutgoing =
                                getConveyor(core, previousCom.getRceNumber(), previousCom.getCirculationConveyorUnitNumber());
                        conveyorOutgoing.ifPresent(c -> component.setConveyorExit(c.getId()));
                    }
                }
            }
        }
    }

    /**
     * Returns the first circulation conveyor whose rce number and unit number both equal the given
     * ones, or an empty Optional when none matches; the order of getEntitiesByClass decides which
     * one wins among duplicates.
     */
    private Optional<OverheadCirculationConveyor> getConveyor(Core core, int rceNumber, int circulationConveyorUnitNumber) {
        return core.getEntitiesByClass(OverheadCirculationConveyor.class).stream().filter(c -> c.getRceNumber() == rceNumber
                && c.getCirculationConveyorUnitNumber() == circulationConveyorUnitNumber).findFirst();
    }

}
