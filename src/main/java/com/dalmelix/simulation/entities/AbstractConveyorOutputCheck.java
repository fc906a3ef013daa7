/*
 * Holds one configured check against another entity, named by its id, with flags that choose which
 * of its states are checked. These are occupation, in a pessimistic or an optimistic form, input
 * transfer and error. A further flag limits the check to an entity on the item route. As with the
 * input check, the id and flags are serializable and editable, while the resolved entity is
 * transient and set from outside through setEntity. The three convenience constructors differ only
 * in how many flags they set, and any flag they omit keeps Java's false.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

public class AbstractConveyorOutputCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	@StringProperty(tooltip = "id of the other entity to check", allowEmpty = false)
	@EntityIdReference
	protected String entityId; // id of other entity

	@PojoListPropertyDefault("true")
	@PropertyTooltip("check whether other entity is occupied (pesimistic check)?")
	protected boolean occupation; // occupation check?
	
	/**
	 * False by default; per its tooltip, the optimistic form does not count occupancy when the
	 * other entity is already in output transfer.
	 */
	@PojoListPropertyDefault("false")
	@PropertyTooltip("optimistic check whether other entity is occupied?<br>if the entity is already in output transfer, the occupancy is not counted")
	protected boolean occOptimistic; // occupation optimistic check?

	@PojoListPropertyDefault("true")
	@PropertyTooltip("check whether other entity is in input transfer?")
	protected boolean transfer; // transfer check?

	@PojoListPropertyDefault("true")
	@PropertyTooltip("check whether other entity is in error?")
	protected boolean error; // error check?

	/**
	 * False by default in the editor; when set, the tooltip restricts the check to an entity on
	 * the item route, judged differently for each conveyor type it names.
	 */
	@PojoListPropertyDefault("false")
	@PropertyTooltip("apply this check only if the entity to check is on the item route:<br>- for TT08xx this means if the entity to check is in the list of order destinations<br>- for SDXP this means if the entity to check is reporting point exit (direction) for the item")
	protected boolean onRoute; // item on route?

	protected transient Entity entity;

	public AbstractConveyorOutputCheck() {
	}

	/**
	 * Leaves occOptimistic and onRoute false.
	 */
	public AbstractConveyorOutputCheck(String entityId, boolean occupation, boolean transfer, boolean error) {
		this.entityId = entityId;
		this.occupation = occupation;
		this.transfer = transfer;
		this.error = error;
	}

	/**
	 * Leaves occOptimistic false.
	 */
	public AbstractConveyorOutputCheck(String entityId, boolean occupation, boolean transfer, boolean error, boolean onRoute) {
		this.entityId = entityId;
		this.occupation = occupation;
		this.transfer = transfer;
		this.error = error;
		this.onRoute = onRoute;
	}

	/**
	 * The only constructor that sets every persisted flag; its arguments follow the order of
	 * getFieldNames.
	 */
	public AbstractConveyorOutputCheck(String entityId, boolean occupation, boolean occOptimistic, boolean transfer, boolean error, boolean onRoute) {
		this.entityId = entityId;
		this.occupation = occupation;
		this.occOptimistic = occOptimistic;
		this.transfer = transfer;
		this.error = error;
		this.onRoute = onRoute;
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

	public boolean isOccOptimistic() {
		return occOptimistic;
	}

	public void setOccOptimistic(boolean occOptimistic) {
		this.occOptimistic = occOptimistic;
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

	public boolean isOnRoute() {
		return onRoute;
	}

	public void setOnRoute(boolean onRoute) {
		this.onRoute = onRoute;
	}

	/**
	 * The string shows entityId, occupation, transfer, error and entity; occOptimistic and onRoute
	 * do not appear in it.
	 */
	@Override
	public String toString() {
		return "AbstractConveyorOutputCheck [entityId=" + entityId + ", occupation=" + occupation + ", transfer=" + transfer + ", error=" + error + ", entity=" + entity + "]";
	}

	/**
	 * The six persisted names in declaration order; the transient entity is left out.
	 */
	public static String[] getFieldNames() {
		return new String[] { "entityId", "occupation", "occOptimistic", "transfer", "error", "onRoute" };
	}

}
