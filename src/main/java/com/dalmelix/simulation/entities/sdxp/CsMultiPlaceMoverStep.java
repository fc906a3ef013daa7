package com.dalmelix.simulation.entities.sdxp;

import java.io.Serializable;

/**
 * One step of a multi place mover: the transfer point, whether it is an input, and the place plugin for the step.
 */
public class CsMultiPlaceMoverStep implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The transfer point of this step. */
	protected AbstractSdxpConveyor transferPoint;
	/** Whether the transfer point is an input. */
	protected boolean input;
	/** The plugin to be the next place for the next step. */
	protected AbstractCsMultiPlaceMoverPlugin place;

	/**
	 * With this constructor, the references stay null and input stays false.
	 */
	public CsMultiPlaceMoverStep() {
	}

	public CsMultiPlaceMoverStep(AbstractSdxpConveyor transferPoint, boolean input, AbstractCsMultiPlaceMoverPlugin place) {
		this.transferPoint = transferPoint;
		this.input = input;
		this.place = place;
	}

	public AbstractSdxpConveyor getTransferPoint() {
		return transferPoint;
	}

	public boolean isInput() {
		return input;
	}

	public AbstractCsMultiPlaceMoverPlugin getPlace() {
		return place;
	}

	@Override
	public String toString() {
		// This prints the place's conveyor rather than the plugin, or null when there is no place.
		return "CsMultiPlaceMoverStep [tp=" + transferPoint + ", input=" + input + ", place=" + (place == null ? null : place.getConveyor()) + "]";
	}
}
