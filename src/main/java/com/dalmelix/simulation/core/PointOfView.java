/*
 * Stores one saved view: the layer shown, the zoom scale, the x and y translation of the viewport
 * and an optional link-view number, where null means none was given. The Editor builds one from
 * its viewport when a point of view is saved and keeps it in the core under its name.
 */
package com.dalmelix.simulation.core;

import java.io.Serializable;

/**
 * A named view onto the model: layer, zoom, translation and optionally the link view.
 */
public class PointOfView implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int layer;
	protected double scale;
	protected double x;
	protected double y;
	protected Integer linkView;

	public PointOfView() {
	}

	public PointOfView(int layer, double scale, double x, double y, Integer linkView) {
		this.layer = layer;
		this.scale = scale;
		this.x = x;
		this.y = y;
		this.linkView = linkView;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Integer getLinkView() {
		return linkView;
	}

	public void setLinkView(Integer linkView) {
		this.linkView = linkView;
	}
}
