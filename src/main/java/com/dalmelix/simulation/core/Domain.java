/*
 * Bundles the list of entities with a name-keyed map of entity groups. The LinkedHashMap keeps the
 * groups in the order they were put in. Both collections are handed out directly, so callers
 * change them in place, while the setters swap a whole collection.
 */
package com.dalmelix.simulation.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entities and groups of one domain, saved to a file of its own.
 */
public class Domain implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<Entity> entities = new ArrayList<>();
	protected Map<String, EntityGroup> entityGroups = new LinkedHashMap<>();

	public Domain() {
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public void setEntities(List<Entity> entities) {
		this.entities = entities;
	}

	public Map<String, EntityGroup> getEntityGroups() {
		return entityGroups;
	}

	public void setEntityGroups(Map<String, EntityGroup> entityGroups) {
		this.entityGroups = entityGroups;
	}
}
