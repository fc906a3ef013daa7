/*
 * Creates up to batchSize entities of one class. Each is built by reflection through its
 * no-argument constructor and then handed to the decorator. Every result is kept in creation
 * order. The Entity passed to createNewEntity is used only for logging, and isFinished, getCount
 * and toDetailsString report progress against batchSize.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

public class EntityCreatorBatch<T extends Entity> {

	/**
	 * clazz and decorator are transient, so unlike batchSize and entities they are not serialized
	 * with the batch.
	 */
	protected transient Class<T> clazz;

	protected transient Consumer<T> decorator;

	protected int batchSize;

	protected List<T> entities;

	protected EntityCreatorBatch() {
		// Intentionally left blank
	}

	public EntityCreatorBatch(int batchSize, Consumer<T> decorator, Class<? extends Entity> clazz) {
		this.batchSize = batchSize;
		this.decorator = decorator;
		this.clazz = (Class<T>) clazz;
		this.entities = new LinkedList<>();
	}

	public boolean isFinished() {
		return entities.size() >= batchSize;
	}

	public T createNewEntity(Entity entity) {
		// With batchSize 3 the fourth call logs a warning and returns null; a batch size of zero
		// or less is finished from the start.
		if (entities.size() >= batchSize) {
			entity.logWarn("batch: unable to create new entity: batch is finished/empty");
			return null;
		}
		// A failed creation comes back as null and is still added to the list, so it counts toward
		// the batch.
		T t = internalCreateNewEntity(entity);
		entities.add(t);
		entity.logInfo("batch: created " + getCount() + " of " + batchSize + ": " + t);
		return t;
	}

	protected T internalCreateNewEntity(Entity entity) {
		T t;
		try {
			// Needs a no-argument constructor on the class. Any exception from construction or
			// from the decorator is logged and turns into null.
			t = clazz.getDeclaredConstructor().newInstance();
			decorator.accept(t);
		} catch (Exception e) {
			entity.logError("batch: unable to create new Entity", e);
			t = null;
		}
		return t;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getCount() {
		return entities.size();
	}

	public String toDetailsString() {
		return "[" + getCount() + "/" + batchSize + "]";
	}

}
