/*
 * Builds the EntityGroup for one configuration group, either reusing the group already registered
 * in the core under the same name or creating a new one. For an existing group, attributes are
 * applied only when its OCS component has exactly the same class as this element's; otherwise an
 * issue is recorded. A new group builds its children first, recursively through their own build
 * calls, and parents the child groups to itself. Children that come back as null are matched to
 * existing entities instead. The new group is registered in the core's map before its additional
 * attributes are written.
 */
package com.dalmelix.simulation.converters.ocs.configuration;

import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

/**
 * represents a part of the ocs configuration which could be part of the conversion if the corresponding
 * entity group does not exist in the domain model
 */
public abstract class OcsConfigurationGroup extends OcsConfigurationElement {

	/**
	 * Lookup is by name alone, so a group of that name counts as existing whatever its component
	 * type.
	 */
	protected boolean isExistingGroup(Core core) {
		return core.getEntityGroups().containsKey(name);
	}

	/**
	 * Writes each additional attribute to the property whose key equals the attribute's QName
	 * string, choosing the setter by the property's class, and re-runs property evaluation after
	 * each successful write.
	 */
	public void applyAdditionalAttributes(EntityGroup group) {
		group.prepareProperties();
		List<Property> properties = group.getProperties();
		for (Map.Entry<QName, String> attribute : additionalAttributes.entrySet()) {
			// QName.toString gives {namespace}local when a namespace is set and only the local
			// part otherwise, so property keys must match that form.
			Optional<Property> property = properties.stream().filter(p -> p.getKey().equals(attribute.getKey().toString()))
					.findFirst();
			property.ifPresent(e -> {
				if (e instanceof StringProperty) {
					group.setStringProperty(attribute.getKey().toString(), attribute.getValue());
					PropertyEvaluator.onPropertiesChanged(group, group.getCore());
				} else if (e instanceof IntegerProperty) {
					// A value that does not parse throws NumberFormatException out of this method,
					// and any attributes after it are not applied.
					group.setIntegerProperty(attribute.getKey().toString(), Integer.parseInt(attribute.getValue()));
					PropertyEvaluator.onPropertiesChanged(group, group.getCore());
				} else if (e instanceof FloatProperty) {
					group.setFloatProperty(attribute.getKey().toString(), Float.parseFloat(attribute.getValue()));
					PropertyEvaluator.onPropertiesChanged(group, group.getCore());
				} else if (e instanceof DoubleProperty) {
					group.setDoubleProperty(attribute.getKey().toString(), Double.parseDouble(attribute.getValue()));
					PropertyEvaluator.onPropertiesChanged(group, group.getCore());
				} else if (e instanceof BooleanProperty) {
					group.setBooleanProperty(attribute.getKey().toString(), Boolean.parseBoolean(attribute.getValue()));
					PropertyEvaluator.onPropertiesChanged(group, group.getCore());
				} else if (e instanceof ColorProperty) {
					// Expects four comma-separated integers, for example "255,0,0,128", which are
					// passed in that order with the existing property's category; "255, 0,0,128"
					// throws because parseInt rejects the space.
					List<String> rgbaString = Arrays.asList(attribute.getValue().split(","));
					List<Integer> rgba = rgbaString.stream().map(Integer::parseInt).collect(Collectors.toList());
					// Any count other than four is dropped without an issue being recorded.
					if (rgba.size() == 4) {
						group.setColorProperty(attribute.getKey().toString(), rgba.get(0), rgba.get(1), rgba.get(2),
								rgba.get(3), e.getCategory());
						PropertyEvaluator.onPropertiesChanged(group, group.getCore());
					}
				} else {
					summary.addIssue(this.getClass().getSimpleName(), group.getId(), attribute.getKey().toString(),
							"Property not supported");
				}
			});
			// Both branches key off the same Optional, so each attribute records at most one
			// issue.
			if (!property.isPresent()) {
				summary.addIssue(this.getClass().getSimpleName(), group.getId(), attribute.getKey().toString(), "Property not found");
			}
		}

	}

	@Override
	public EntityGroup build(Core core, List<IntermediateAntSimEntity> entities) {
		AbstractOverheadComponent component = getComponent();
		if (isExistingGroup(core)) {
			EntityGroup group = core.getEntityGroups().get(name);
			// Exact class equality, so a subclass of the expected component counts as a mismatch.
			if (group.getOcsComponent().getClass().equals(component.getClass())) {
				applyAdditionalAttributes(group);
			} else {
				summary.addIssue(this.getClass().getSimpleName(), name, component.getClass().getSimpleName(),
						"Group is present but wrong ocs component is set");
			}
			// The group is returned even on a mismatch, so the parent still adopts it.
			return group;
		}
		EntityGroup associatedGroup = new EntityGroup(core, name);
		associatedGroup.setOcsComponent(component);
		// Children are built before this reads their frame width. The widest child group
		// decides it: a child at 0.10 gives 0.15. With no child groups the width stays 0.05.
		double frameWidth = 0.05;
		for (OcsConfigurationElement group : groups) {

			EntityGroup childGroup = group.build(core, entities);
			if (childGroup == null) {
				// in this case, a group should be an element
				Optional<Entity> entity = core.getEntities().stream().filter(x -> x.getId().equals(group.name)
						&& group.getType() == OcsElementFactory.getOcsElementType(x)).findFirst();
				// The entity is matched by id and by the type derived from its class; only the
				// first match joins the group, and no match is skipped silently.
				entity.ifPresent(value -> value.addGroup(associatedGroup.getName()));
				continue;
			}

			// Existing groups returned by a child's build are re-parented here as well.
			childGroup.setParentGroupName(associatedGroup.getName());
			frameWidth = Math.max(frameWidth, childGroup.getFrameWidth() + 0.05);
		}
		associatedGroup.setFrameWidth(frameWidth);
		// Registering under the name makes later builds with the same name reuse this group.
		core.getEntityGroups().put(name, associatedGroup);
		applyAdditionalAttributes(associatedGroup);
		return associatedGroup;
	}

}
