/*
 * Pairs an SRM entity with its retrieval transfer group name, the group's entities and one
 * conveyor. A label built once in the constructor, from the group name and the entity count,
 * serves both toString and ordering. The list is kept by reference.
 */
package com.dalmelix.simulation.builders.sdxp;

import com.dalmelix.simulation.core.Entity;

import java.util.List;

public class SdxpSrmTpr implements Comparable<SdxpSrmTpr> {

	private final Entity srmEntity;
	private final String tprGroupName;
	private final List<Entity> tprEntities;
	private final Entity mfsRelevantConveyor;
	private final String shortDesc;

	public SdxpSrmTpr(Entity srmEntity, String tprGroupName, List<Entity> tprEntities, Entity mfsRelevantConveyor) {
		this.srmEntity = srmEntity;
		this.tprGroupName = tprGroupName;
		this.tprEntities = tprEntities;
		this.mfsRelevantConveyor = mfsRelevantConveyor;
		this.shortDesc = generateShortDesc();
	}

	@Override
	public String toString() {
		return shortDesc;
	}

	/**
	 * Orders by label text, so entries sort by group name first, and then by the size suffix.
	 */
	@Override
	public int compareTo(SdxpSrmTpr o) {
		return this.toString().compareTo(o.toString());
	}

	/**
	 * Counts 1, 2 and 4 map to grid suffixes such as " (2x2)". Any other count, including 0, shows
	 * the bare number, for example " (3)".
	 */
	private String generateShortDesc() {
		int size = this.tprEntities.size();
		String postFix;
		switch(size) {
			case 1:
				postFix = " (1x1)"; break;
			case 2:
				postFix = " (1x2)"; break;
			case 4:
				postFix = " (2x2)"; break;
			default:
				postFix = " (" + size + ")";
		}
		return tprGroupName + postFix;
	}

	public Entity getSrmEntity() {
		return srmEntity;
	}

	public String getTprGroupName() {
		return tprGroupName;
	}

	public List<Entity> getTprEntities() {
		return tprEntities;
	}

	public Entity getMfsRelevantConveyor() {
		return mfsRelevantConveyor;
	}
}
