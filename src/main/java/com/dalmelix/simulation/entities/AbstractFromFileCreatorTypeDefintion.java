/*
 * Describes one item type of a creator file: a name, a type number, three sizes, a rotation, three
 * colour values, and a minimum and maximum for each of length, width, height and weight. The
 * compute methods draw a new value from one min/max pair on each call, so two calls can return
 * different values. Values are stored as entered; a maximum below its minimum is handled only when
 * a value is drawn. Jackson reads and writes it without a type identifier, and @PropertyTooltip
 * supplies the field tooltips.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.utils.StatisticUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * An item type used in a creator file: size, rotation, colour, and ranges from which length, width, height and weight are drawn.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class AbstractFromFileCreatorTypeDefintion implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("name of the type used in the file")
	private String name;

	@PropertyTooltip("item type")
	private int type;

	private double sizex;

	private double sizey;

	private double sizez;

	private double rotation;

	private int colorr;

	private int colorg;

	private int colorb;

	@PropertyTooltip("minimum length (mm)")
	private int minLength;

	@PropertyTooltip("maximum length (mm)")
	private int maxLength;

	@PropertyTooltip("minimum width (mm)")
	private int minWidth;

	@PropertyTooltip("maximum width (mm)")
	private int maxWidth;

	@PropertyTooltip("minimum height (mm)")
	private int minHeight;

	@PropertyTooltip("maximum height (mm)")
	private int maxHeight;

	@PropertyTooltip("minimum weight")
	private int minWeight;

	@PropertyTooltip("maximum weight")
	private int maxWeight;

	public AbstractFromFileCreatorTypeDefintion() {
	}

	/**
	 * Copies all seventeen arguments in order without checking them, so a maximum may be set lower
	 * than its minimum.
	 */
	public AbstractFromFileCreatorTypeDefintion(String name, int type, double sizex, double sizey, double sizez, double rotation, int colorr, int colorg, int colorb, int minLength, int maxLength, int minWidth, int maxWidth, int minHeight, int maxHeight, int minWeight, int maxWeight) {
		this.name = name;
		this.type = type;
		this.sizex = sizex;
		this.sizey = sizey;
		this.sizez = sizez;
		this.rotation = rotation;
		this.colorr = colorr;
		this.colorg = colorg;
		this.colorb = colorb;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
		this.minWeight = minWeight;
		this.maxWeight = maxWeight;
	}

	public int computeLength() {
		// Math.max keeps the upper bound from falling below the lower one: with minLength 500 and
		// maxLength 300, the call gets (500, 500) instead of (500, 300).
		return StatisticUtils.nextDiscrete(minLength, Math.max(minLength, maxLength));
	}

	public int computeWidth() {
		// Guards the width pair in the same way: minWidth 800 with maxWidth 0, as an unset field
		// leaves it, passes (800, 800).
		return StatisticUtils.nextDiscrete(minWidth, Math.max(minWidth, maxWidth));
	}

	public int computeHeight() {
		// Guards the height pair in the same way; when both bounds are equal, for example 200 and
		// 200, the call gets that one value for both bounds.
		return StatisticUtils.nextDiscrete(minHeight, Math.max(minHeight, maxHeight));
	}

	public int computeWeight() {
		// Guards the weight pair in the same way, and each call draws again instead of caching the
		// result.
		return StatisticUtils.nextDiscrete(minWeight, Math.max(minWeight, maxWeight));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getSizex() {
		return sizex;
	}

	public void setSizex(double sizex) {
		this.sizex = sizex;
	}

	public double getSizey() {
		return sizey;
	}

	public void setSizey(double sizey) {
		this.sizey = sizey;
	}

	public double getSizez() {
		return sizez;
	}

	public void setSizez(double sizez) {
		this.sizez = sizez;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public int getColorr() {
		return colorr;
	}

	public void setColorr(int colorr) {
		this.colorr = colorr;
	}

	public int getColorg() {
		return colorg;
	}

	public void setColorg(int colorg) {
		this.colorg = colorg;
	}

	public int getColorb() {
		return colorb;
	}

	public void setColorb(int colorb) {
		this.colorb = colorb;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getMinWeight() {
		return minWeight;
	}

	public void setMinWeight(int minWeight) {
		this.minWeight = minWeight;
	}

	public int getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(int maxWeight) {
		this.maxWeight = maxWeight;
	}
}
