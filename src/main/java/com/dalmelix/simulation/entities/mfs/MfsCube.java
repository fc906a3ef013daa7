/*
 * Holds three integer coordinates as a serializable value that Jackson writes without type
 * information. deserialize copies all three values from another cube and is bound to a JSON
 * property named after the class, and getFieldNames lists the field names in x, y, z order.
 */
package com.dalmelix.simulation.entities.mfs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MfsCube implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int xValue;
	protected int yValue;
	protected int zValue;
	
	public MfsCube() {
		super();
	}
	
	public MfsCube(int x, int y, int z) {
		this();
		xValue = x;
		yValue = y;
		zValue = z;
	}

	/**
	 * Jackson calls this with the nested object under this property name, and the cube takes over
	 * its x, y and z values.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.mfs.MfsCube")
	public void deserialize(MfsCube r) {
		xValue = r.xValue;
		yValue = r.yValue;
		zValue = r.zValue;
	}
	
	public static String[] getFieldNames() {
		return new String[] { "xValue", "yValue", "zValue" };
	}
	
	public int getxValue() {
		return xValue;
	}

	public void setxValue(int xValue) {
		this.xValue = xValue;
	}

	public int getyValue() {
		return yValue;
	}

	public void setyValue(int yValue) {
		this.yValue = yValue;
	}

	public int getzValue() {
		return zValue;
	}

	public void setzValue(int zValue) {
		this.zValue = zValue;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("xValue", xValue)
				.append("yValue", yValue)
				.append("zValue", zValue)
				.toString();
	}
}
