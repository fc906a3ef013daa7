/*
 * Holds one configured check against another entity. The entity is named by its id, and three
 * flags choose whether its occupation, transfer and error state are checked. The id and the flags
 * form the serializable, editable part. The resolved entity object sits in a transient field that
 * only setEntity fills. getFieldNames returns the names of the four persisted fields and leaves
 * out that transient entity.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

public class AbstractConveyorInputCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked as an entity id reference that may not be empty, so it must name another entity of
	 * the model.
	 */
	@StringProperty(tooltip = "id of the other entity to check", allowEmpty = false)
	@EntityIdReference
	protected String entityId; // id of other entity

	/**
	 * The annotation gives true as the list editor default, while the no-arg constructor leaves
	 * this and the other flags at Java's false.
	 */
	@PojoListPropertyDefault("true")
	@PropertyTooltip("check whether other entity is occupied?")
	protected boolean occupation; // occupation check?

	@PojoListPropertyDefault("true")
	@PropertyTooltip("check whether other entity is in transfer?")
	protected boolean transfer; // transfer check?

	@PojoListPropertyDefault("true")
	@PropertyTooltip("check whether other entity is in error?")
	protected boolean error; // error check?

	/**
	 * Not serialized, so it is null after deserialization until setEntity is called again.
	 */
	protected transient Entity entity;

	public AbstractConveyorInputCheck() {
	}

	public AbstractConveyorInputCheck(String entityId, boolean occupation, boolean transfer, boolean error) {
		this.entityId = entityId;
		this.occupation = occupation;
		this.transfer = transfer;
		this.error = error;
	}

	// getter/setter

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public boolean isOccupation() {
		return occupation;
	}

	public void setOccupation(boolean occupation) {
		this.occupation = occupation;
	}

	public boolean isTransfer() {
		return transfer;
	}

	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	@Override
	public String toString() {
		return "AbstractConveyorInputCheck [entityId=" + entityId + ", occupation=" + occupation + ", transfer="
				+ transfer + ", error=" + error + ", entity=" + entity + "]";
	}

	/**
	 * Lists exactly the four persisted fields in declaration order, without the transient entity,
	 * and builds a new array on each call.
	 */
	public static String[] getFieldNames() {
		return new String[] { "entityId", "occupation", "transfer", "error" };
	}

}
