// Stand-in for the outside library org.renbevan (not served by any registry): base of the typed views over an XTEntity.
package org.renbevan.core.context.entity.decorations;

import java.io.Serializable;

import org.renbevan.core.context.entity.XTEntity;

/** A view that keeps no state of its own: every read and write goes to the decorated entity. */
public abstract class AbstractXTEntityDecoration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final XTEntity decoratedEntity;

	protected AbstractXTEntityDecoration(XTEntity decoratedEntity) {
		if (decoratedEntity == null) {
			throw new IllegalArgumentException("No entity to decorate");
		}
		this.decoratedEntity = decoratedEntity;
	}

	public XTEntity getDecoratedEntity() {
		return decoratedEntity;
	}

	public void set(String key, Object value) {
		decoratedEntity.set(key, value);
	}

	public Object get(String key) {
		return decoratedEntity.get(key);
	}

	public boolean has(String key) {
		return decoratedEntity.has(key);
	}

	public String getString(String key) {
		return decoratedEntity.getString(key);
	}

	public String getString(String key, String defaultValue) {
		return decoratedEntity.getString(key, defaultValue);
	}

	public double getDouble(String key) {
		return decoratedEntity.getDouble(key);
	}

	public double getDouble(String key, double defaultValue) {
		return decoratedEntity.getDouble(key, defaultValue);
	}

	public int getInteger(String key) {
		return decoratedEntity.getInteger(key);
	}

	public int getInteger(String key, int defaultValue) {
		return decoratedEntity.getInteger(key, defaultValue);
	}

	public boolean getBoolean(String key) {
		return decoratedEntity.getBoolean(key);
	}

	public String getId() {
		return decoratedEntity.getId();
	}

	public XTEntity setId(String id) {
		return decoratedEntity.setId(id);
	}

	public String getName() {
		return decoratedEntity.getName();
	}

	public String getType() {
		return decoratedEntity.getType();
	}

	public String getSubtype() {
		return decoratedEntity.getSubtype();
	}

	public boolean is(String key, String value) {
		return decoratedEntity.is(key, value);
	}

	public boolean isType(String... types) {
		return decoratedEntity.isType(types);
	}

	public boolean isSubtype(String... subtypes) {
		return decoratedEntity.isSubtype(subtypes);
	}

	public boolean isFullType(String type, String subtype) {
		return decoratedEntity.isFullType(type, subtype);
	}

	public <T extends AbstractXTEntityDecoration> T as(Class<T> decoration) {
		return decoratedEntity.as(decoration);
	}

	public XTdeGeometry asGeometry() {
		return decoratedEntity.asGeometry();
	}

	/** A copy of the decorated entity (not of the view). */
	@Override
	public XTEntity clone() {
		return decoratedEntity.clone();
	}

	@Override
	public String toString() {
		return decoratedEntity.toString();
	}
}
