/*
 * Common property contract for bins and pallets; Bin and Pallet implement each pair by reading and
 * writing a named tag through the ITagContainer methods, so the properties live in the tag store.
 */
package com.dalmelix.simulation.items;

import com.dalmelix.simulation.core.ITagContainer;

public interface ITaggedItem extends ITagContainer {

	int getType();

	void setType(int t);

	boolean isEmpty();

	void setEmpty(boolean v);

	boolean isStack();

	void setStack(boolean v);

	boolean isCage();

	void setCage(boolean v);

	boolean isOneway();

	void setOneway(boolean v);

	boolean isUnderlayed();

	void setUnderlayed(boolean v);

	int getWidth();

	void setWidth(int v);

	int getLength();

	void setLength(int v);

	int getHeight();

	void setHeight(int v);

	int getWeight();

	void setWeight(int v);

	boolean isAnnounced();

	void setAnnounced(boolean v);
}
