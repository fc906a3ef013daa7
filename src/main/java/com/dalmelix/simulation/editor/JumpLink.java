/*
 * Holds a clickable shape tied to an entity, created through the teleport or link factory, which
 * fixes the type word. Its bounds drive distance, equality and hashing. The type, direction and
 * entity feed only the tooltip text.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Entity;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A clickable shape for a teleporter or link entry.
 */
public class JumpLink {
	private final Shape		shape;
	private final Rectangle	bounds;
	private final Entity	entity;
	private final String	type;
	private final boolean	from;

	/**
	 * Just a factory method to create a teleport link
	 */
	public static JumpLink teleport(final Shape shape, final boolean from, final Entity entity) {
		return new JumpLink(shape, "teleport", from, entity);
	}

	/**
	 * Just a factory method to create an item link
	 */
	public static JumpLink link(final Shape shape, final boolean from, final Entity entity) {
		return new JumpLink(shape, "link", from, entity);
	}

	JumpLink(final Shape shape, final String type, final boolean from, final Entity entity) {
		this.shape = shape;
		this.type = type;
		this.entity = entity;
		this.from = from;
		// A Rectangle is kept as the same object, so later changes to the passed rectangle also
		// change these bounds and the hash.
		bounds = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();
	}

	public Shape getShape() {
		return shape;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public double distanceFromCenter(final Point point) {
		// Measures to the centre of the bounds, not the shape's outline, so an irregular shape
		// counts from its bounding box.
		return point.distance(bounds.getCenterX(), bounds.getCenterY());
	}

	public Entity getEntity() {
		return entity;
	}

	public String getTooltipText(final int currentLayer) {
		final StringBuilder sb = new StringBuilder();
		sb.append(type);
		sb.append(from ? " from " : " to ");
		sb.append(entity.toString());
		// The layer name is appended only when the entity is not drawn on the viewed layer, for
		// example "teleport to E on Cellar".
		if (!entity.isDrawOnLayer(currentLayer)) {
			sb.append(" on ").append(entity.getCore().getLayerName(entity.getLayer()));
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Only the bounds count, matching equals, so two links with equal bounds but different
		// entities collide in a set or map.
		return new HashCodeBuilder().append(bounds).hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		// Instances of different classes fall back to Object's identity check, which is false for
		// two distinct objects.
		if (getClass() == obj.getClass()) {
			return bounds.equals(((JumpLink)obj).getBounds());
		} else {
			return super.equals(obj);
		}
	}

}
