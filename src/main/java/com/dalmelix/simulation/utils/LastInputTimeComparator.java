package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders entities by the last input time (and then the last input event order) of their first item.
 * Entities without a first item are ordered last.
 */
public class LastInputTimeComparator<T extends Entity> implements Comparator<T> {

	public static Comparator<Item> items() {
		return Comparator.comparingLong(Item::getLastInputTime).thenComparing(Item::getLastInputEventOrder);
	}

	/**
	 * false sorts before true, so non-null values come first and two nulls compare equal.
	 */
	public static Comparator<Object> nullLast() {
		return Comparator.comparing(Objects::isNull);
	}

	public static int compare(Item item1, Item item2) {
		if (item1 == null || item2 == null) {
			return nullLast().compare(item1, item2);
		}
		return items().compare(item1, item2);
	}

	@Override
	public int compare(T entity1, T entity2) {
		// Entities themselves must be non-null. Only their first items may be null.
		return compare(entity1.getFirstItem(), entity2.getFirstItem());
	}

}
