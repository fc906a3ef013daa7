/*
 * Passes a PCXAFrameStartingPoint to a PCXAFrameStartingPointController's onPematAnnounce at a
 * scheduled simulation time.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXAFrameStartingPoint;
import com.dalmelix.simulation.entities.PCXAFrameStartingPointController;

public class PematAnnounceEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected PCXAFrameStartingPoint startingPoint;
	protected PCXAFrameStartingPointController controller;

	/**
	 * This is the only constructor, so both references start as given. The setters can swap either
	 * one later, but no getter reads them back.
	 */
	public PematAnnounceEvent(final long time, final PCXAFrameStartingPointController controller, final PCXAFrameStartingPoint startingPoint) {
		super(time);
		this.controller = controller;
		this.startingPoint = startingPoint;
	}

	/**
	 * The starting point, not the controller, is the argument; the controller decides what an
	 * announce does.
	 */
	@Override
	public void onEvent() {
		controller.onPematAnnounce(startingPoint);
	}

	public void setStartingPoint(final PCXAFrameStartingPoint startingPoint) {
		this.startingPoint = startingPoint;
	}

	public void setController(final PCXAFrameStartingPointController controller) {
		this.controller = controller;
	}

}
