/*
 * Holds a serializable layer description: a name, an optional area and floor, and a default Z
 * position. Jackson leaves out empty strings and a zero posz. The int constructor builds the
 * default name "Layer N", and isDefault checks whether an instance still holds only what that
 * constructor produced.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class Layer implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("Layer name")
	protected String name = "";

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("WMS: optional name of physical area which the layer belongs to")
	protected String physArea = "";

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@PropertyTooltip("WMS: optional name of floor which the layer belongs to")
	protected String floor = "";

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("WMS: optional default posz for entities on this layer and for the floor")
	protected double posz = 0;

	/**
	 * Gives the editable field names in declaration order.
	 */
	public static String[] getFieldNames() {
		return new String[] { "name", "physArea", "floor", "posz" };
	}

	public Layer() {
	}

	public Layer(String name) {
		this();
		this.name = name;
	}

	public Layer(int layerNumber) {
		this(getDefaultName(layerNumber));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhysArea() {
		return physArea;
	}

	public void setPhysArea(String physicalArea) {
		this.physArea = physicalArea;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public double getPosz() {
		return posz;
	}

	public void setPosz(double posz) {
		this.posz = posz;
	}

	public static String getDefaultName(int layerNumber) {
		return "Layer " + layerNumber;
	}

	public boolean isDefault(int layerNumber) {
		if (StringUtils.isEmpty(this.physArea) && StringUtils.isEmpty(this.floor)
				&& ((int) (this.posz * 100) == 0) && getDefaultName(layerNumber).equals(this.name)) {
			return true;
		}

		return false;
	}
}
