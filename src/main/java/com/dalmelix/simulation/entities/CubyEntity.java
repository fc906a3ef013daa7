/*
 * Abstract base for simulation entities that sit in a numbered aisle and a named rack space. Both
 * values are mirrored into the editor property system under the "Cuby" group. onAttributesChanged
 * copies the fields into properties and onPropertiesChanged reads them back, so edits made through
 * either path stay in step. The nested Location identifies a rack slot by five integer
 * coordinates.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class CubyEntity extends Entity {
	private static final long serialVersionUID = 1L;

	public static class Location implements Serializable {

		private static final long serialVersionUID = 1L;

		public int aisle;
		public int x;
		public int y;
		public int side;
		public int depth;
		public final String location;
		public IRackLocation rackLocation;

		protected Location() {
			location = "";
		}

		public Location(String location) {			
			this.location = location;
		}

		/**
		 * Equality compares only aisle, x, y, side and depth, so locations with different location
		 * strings or rack locations are still equal when their coordinates match; hashCode uses
		 * the same five fields to stay consistent with this.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Location))
				return false;
			Location o = (Location) obj;
			return new EqualsBuilder().append(aisle, o.aisle).append(x, o.x).append(y, o.y).append(side, o.side)
					.append(depth, o.depth).isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(aisle).append(x).append(y).append(side).append(depth).toHashCode();
		}

		@Override
		public String toString() {
			// Joins the five coordinates with slashes; for example aisle 1, x 4, y 2, side 0 and
			// depth 1 give "1/4/2/0/1".
			return aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
		}
	}

	@PropertyTooltip("aisle number of the respective cuby aisle")
	protected int aisle;

	@PropertyTooltip("the respective rack space")
	protected String space;

	public CubyEntity() {
		// A new entity starts in aisle 0 with the space "default".
		this(0);
	}

	public CubyEntity(int aisle) {
		this.aisle = aisle;
		this.space = "default";
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("aisle", aisle, 0, "Cuby");
		setStringProperty("space", space, "Cuby");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		aisle = getIntegerProperty("aisle");
		space = getStringProperty("space");
	}

	public int getAisle() {
		return aisle;
	}

	public String getSpace() {
		return space;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public void setSpace(String space) {
		this.space = space;
	}

}
