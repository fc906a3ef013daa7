/*
 * Tracks which segment IDs in a "/"-separated group string are occupied, for example "12/13/14".
 * resetOccupations must run before the other occupation methods, because the map is transient and
 * starts null. setOccupation marks only IDs that belong to the group, and countOccupations counts
 * the marked ones, so marking 13 and 99 in that example gives 1.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.editor.IntegerProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WeaselSegementGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String group;
	/**
	 * Keyed by segment ID, with true meaning occupied; rebuilt by resetOccupations from group.
	 */
	private transient Map<Integer, Boolean> occupations;

	public void resetOccupations()
	{
		// Each part is parsed with 0 as the fallback argument, and duplicate parts collapse into
		// one key.
		occupations = new HashMap<Integer, Boolean>();
		String[] split = group.split("/");
		for(String s : split)
			occupations.put(IntegerProperty.parseInteger(s, 0), false);
	}

	public void clearOccupations()
	{
		// Unlike resetOccupations, this keeps the existing keys and resets only their values.
		for(Map.Entry<Integer, Boolean> entry : occupations.entrySet())
			entry.setValue(false);
	}

	public void setOccupation(int segment)
	{
		// IDs outside the group are ignored rather than added.
		if(occupations.containsKey(segment))
			occupations.put(segment, true);
	}

	public int countOccupations()
	{
		int count = 0;
		for(Map.Entry<Integer, Boolean> entry : occupations.entrySet())
			if(entry.getValue())
				count++;
		return count;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public Map<Integer, Boolean> getOccupations()
	{
		return occupations;
	}

	public void setOccupations(Map<Integer, Boolean> occupations)
	{
		this.occupations = occupations;
	}

	@Override
	public String toString()
	{
		return "WeaselSegementGroup [group=" + group + "]";
	}
}
