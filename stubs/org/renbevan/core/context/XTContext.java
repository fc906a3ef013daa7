// Stand-in for the outside library org.renbevan (not served by any registry): the entities a processing element holds.
package org.renbevan.core.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.AbstractXTEntityDecoration;

/** Entities by id, in insertion order. */
public class XTContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<String, XTEntity> entities = new LinkedHashMap<>();

	public synchronized int size() {
		return entities.size();
	}

	/** A snapshot list; changing the list does not change the context. */
	public synchronized List<XTEntity> getAll() {
		return new ArrayList<>(entities.values());
	}

	public synchronized XTEntity get(String id) {
		return entities.get(id);
	}

	/** @return the decorated entity, or null if no entity has that id. */
	public <T extends AbstractXTEntityDecoration> T getAs(String id, Class<T> decoration) {
		XTEntity entity = get(id == null ? null : id.trim());
		return (entity == null) ? null : entity.as(decoration);
	}

	/** Adds the entity, replacing one with the same id. */
	public synchronized void add(XTEntity entity) {
		entities.put(entity.getId(), entity);
	}

	public synchronized void clear() {
		entities.clear();
	}

	/** Adds copies of the other context's entities; an entity whose id is already here gets the other's properties on top. */
	public void merge(XTContext other) {
		for (XTEntity entity : other.getAll()) {
			XTEntity present = get(entity.getId());
			if (present == null) {
				add(entity.clone());
			} else {
				entity.getProperties().forEach(present::set);
			}
		}
	}
}
