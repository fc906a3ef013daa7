/*
 * Lets a builder return entity groups alongside entities through a shared Result type. Extended
 * builders implement buildExtended, and their inherited build throws IllegalAccessError. Callers
 * therefore go through Result.build, which calls buildExtended on extended builders and wraps the
 * plain list of any other builder with no groups.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;

import java.util.Collections;
import java.util.List;

public interface EntityBuilderExtended extends EntityBuilder {
	default List<Entity> build(Core core, int layer, double x, double y) {
		throw new IllegalAccessError("use buildExtended instead!");
	}

	Result buildExtended(Core core, int layer, double x, double y);

	public static final class Result {
		private List<Entity> entities;
		private List<EntityGroup> groups;

		public static Result empty() {
			return new Result(null, null);
		}

		public static Result of(List<Entity> entities, List<EntityGroup> groups) {
			return new Result(entities, groups);
		}

		public static Result build(EntityBuilder builder, Core core, int layer, double x, double y) {
			if (builder instanceof EntityBuilderExtended) {
				return ((EntityBuilderExtended) builder).buildExtended(core, layer, x, y);
			} else {
				return new Result(builder.build(core, layer, x, y));
			}
		}

		Result(List<Entity> entities) {
			this(entities, null);
		}

		Result(List<Entity> entities, List<EntityGroup> groups) {
			this.entities = entities;
			this.groups = groups;
		}

		/**
		 * Null fields read as Collections.emptyList(), which is immutable, so adding to what these
		 * getters return throws.
		 */
		public List<Entity> getEntities() {
			return entities == null ? Collections.emptyList() : entities;
		}

		public List<EntityGroup> getGroups() {
			return groups == null ? Collections.emptyList() : groups;
		}

		/**
		 * True only when both lists are null or empty; a Result with groups but no entities is not
		 * empty.
		 */
		public boolean isEmpty() {
			if (entities == null || entities.isEmpty()) {
				return groups == null || groups.isEmpty();
			}
			return false;
		}
	}
}
