package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.AbstractMRSController;

/**
 * Notifies the controller that the mobile racks have been moved.
 * 
 */
public class MobileRacksMovedEvent extends Event {

	private static final long serialVersionUID = 1L;
	
	protected AbstractMRSController controller;
	
	/**
	 * Constructor (for deserialization)
	 */
	public MobileRacksMovedEvent() { }

	/**
	 * Constructor
	 * 
	 * @param time event time
	 * @param controller associated controller
	 */
	public MobileRacksMovedEvent(long time, AbstractMRSController controller) {
		super(time);
		this.controller = controller;
	}

	
	/**
	 * The accessor names differ from the field, so bean-style tools see the property as
	 * mobileRackController, not controller.
	 */
	public AbstractMRSController getMobileRackController() {
		return controller;
	}

	public void setMobileRackController(AbstractMRSController controller) {
		this.controller = controller;
	}

	/**
	 * The controller must be set, either by the timed constructor or by the setter after the
	 * no-arg one.
	 */
	@Override
	public void onEvent() {
		controller.onMobileRacksMoved();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created 
				+ ", controller=" + controller + "]";
	}

}
