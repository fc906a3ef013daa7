package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Batch that helps a creator with pre-listed item ids.
 */
public class ItemCreatorBatch<T extends Item> {

	/** Pattern for reading item ids, separated by , or ; or whitespace. */
	protected static final Pattern separators = Pattern.compile("[,; \t\r\n]+");

	protected int batchSize;

	protected List<T> items;

	protected ItemCreatorBatch() {
	}

	/**
	 * Creates the batch of required size with all set to the same item id.
	 * @param entity the associated controller entity
	 * @param batchSize the number of items to create
	 * @param itemId the name (or id) of the item to create
	 * @param decorator (optional) callback to decorate the item
	 * @param clazz the item class to use
	 */
	public ItemCreatorBatch(Entity entity, int batchSize, String itemId, Consumer<T> decorator, Class<? extends Item> clazz) {
		// nCopies gives an immutable list of batchSize references to the same id, and a negative
		// batchSize throws IllegalArgumentException. Each copy still yields its own item instance
		// in initialize.
		List<String> itemIds = Collections.nCopies(batchSize, itemId);
		initialize(entity, itemIds, decorator, clazz);
	}

	/**
	 * Creates the batch with the given list of item ids.
	 * @param entity the associated controller entity
	 * @param itemIds the list of item ids to read
	 * @param decorator (optional) callback to decorate the item
	 * @param clazz the item class to use
	 */
	public ItemCreatorBatch(Entity entity, Collection<String> itemIds, Consumer<T> decorator, Class<? extends Item> clazz) {
		initialize(entity, itemIds, decorator, clazz);
	}

	/**
	 * Creates the batch with the given list of item ids.
	 * @param entity the associated controller entity
	 * @param listOfIds the comma/semicolon/whitespace-separated list of item ids
	 * @param decorator (optional) callback to decorate the item
	 * @param clazz the item class to use
	 */
	public ItemCreatorBatch(Entity entity, String listOfIds, Consumer<T> decorator, Class<? extends Item> clazz) {
		initialize(entity, extractItemIds(listOfIds), decorator, clazz);
	}

	/**
	 * Extracts a list of item ids from a comma/semicolon/whitespace-separated string list.
	 * @param listOfIds the list of ids
	 * @return the list
	 */
	public static List<String> extractItemIds(String listOfIds) {
		List<String> itemIds = new ArrayList<>();
		if (listOfIds != null) {
			for (String id : separators.split(listOfIds)) {
				// Drops the empty piece that split returns for an input of "" or one that begins
				// with a separator. A null or all-separator list therefore gives an empty batch.
				if (StringUtils.isNotEmpty(id)) {
					itemIds.add(id);
				}
			}
		}
		return itemIds;
	}

	protected void initialize(Entity entity, Collection<String> itemIds, Consumer<T> decorator, Class<? extends Item> clazz) {
		// All items are built up front. batchSize keeps the original count, so getCount is the
		// number already handed out: 3 ids with 1 removed gives 1, and toDetailsString shows
		// "[1/3]".
		batchSize = itemIds.size();
		items = new LinkedList<>();
		for (String itemId : itemIds) {
			items.add(internalCreateNewItem(entity, itemId, decorator, clazz));
		}
	}

	/**
	 * Checks if the batch is depleted, i.e. empty.
	 * @return true if depleted, false still items to create
	 */
	public boolean isFinished() {
		return items.isEmpty();
	}

	/**
	 * Creates a new item.
	 * @param entity the associated controller entity
	 */
	public T createNewItem(Entity entity) {
		if (items.isEmpty()) {
			entity.logWarn("batch: unable to create new item: batch is finished/empty");
			return null;
		}
		// Items are taken from the head in list order. getCount is read after the removal, so the
		// first call logs "1 of n".
		T item = items.remove(0);
		entity.logInfo("batch: created " + getCount() + " of " + batchSize + ": " + item);
		return item;
	}

	/**
	 * Gets the id of the next item to create without removing this item.
	 * @return the id or null
	 */
	public String peekNextLuId() {
		if (items.isEmpty() || items.get(0) == null) {
			return null;
		} else {
			return items.get(0).getId();
		}
	}

	protected T internalCreateNewItem(Entity entity, String itemId, Consumer<T> decorator, Class<? extends Item> clazz) {
		T item; 
		try {
			// The class needs a no-argument constructor. Any failure here, in a setter or in the
			// decorator is caught below.
			item = (T)clazz.getDeclaredConstructor().newInstance();
			// A null id leaves whatever id the constructor set. An empty id draws a number, from
			// the entity when it is an ICreator, otherwise from Item.
			if (itemId != null) {
				if (itemId.isEmpty()) {
					if (entity instanceof ICreator) {
						item.setId(String.valueOf(((ICreator)entity).drawNumber()));
					} else {
						item.setId(String.valueOf(Item.drawNumber()));
					}
				} else if (itemId.contains("%")) {
					item.setId(Item.formatId(itemId, entity));
				} else {
					item.setId(itemId);
				}
			}
			if (decorator != null) {
				decorator.accept(item);
			}
		} catch (Exception e) {
			// The batch keeps a null entry for a failed item, so createNewItem can return null
			// even while isFinished is false.
			entity.logError("batch: unable to create new item", e);
			item = null;
		}
		return item;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getCount() {
		return batchSize - items.size();
	}

	public String toDetailsString() {
		return "[" + getCount() + "/" + batchSize + "]";
	}

}
