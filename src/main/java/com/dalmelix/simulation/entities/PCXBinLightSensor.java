package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.events.TimeOutEvent;

import java.util.List;

/**
 * Light sensor that switches the state of its single assigned device
 * depending on whether an item is present.
 */
public class PCXBinLightSensor extends PCXBinConveyor {

	/** Serial version ID*/
	private static final long serialVersionUID = 1L;

	/** delay before the device state is checked after an input or output */
	protected int delay = 2000;

	/**
	 * Create attributes.
	 */
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("delay",delay, 0, "Light Sensor");
	}

	/**
	 * Load changed attributes.
	 */
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		delay = getIntegerProperty("delay");
	}

	@Override
	/**
	 * Handle input event.
	 */
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		PCXBinDevice device = getDevice();
		// A timeout is scheduled only while the device is in state 0. The switch itself is decided
		// when the timeout fires, after delay.
		if (device != null)
			if (device.getCurrentState() == 0) {
				TimeOutEvent timeOutEvent = new TimeOutEvent(core.now() + getDelay(), this);
				core.addEvent(timeOutEvent);
			}
	}


	/**
	 * Handle output event.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		PCXBinDevice device = getDevice();
		if (device != null) {
			// The counterpart of onInput: a timeout is scheduled only while the device is in state
			// 1.
			if (device.getCurrentState() == 1) {
				TimeOutEvent timeOutEvent = new TimeOutEvent(core.now() + getDelay(), this);
				core.addEvent(timeOutEvent);
			}
		} else
			core.logError(this, "this unable to get device");
	}

	@Override
	public void onTimeout() {
		super.onTimeout();
		PCXBinDevice device = getDevice();
		if (device != null) {
			// Switches to 1 only if an item is still present when the timeout fires.
			if (device.getCurrentState() == 0)
				if (hasItem())
					handleDeviceStateChange(device.getName(), 1);
			// Switches to 0 only when no item is present and no input transfer is under way, so an
			// item still arriving keeps it at 1.
			if (device.getCurrentState() == 1)
				if (!hasItem() && !inInputTransfer())
					handleDeviceStateChange(device.getName(), 0);
		} else
			core.logError(this, "this unable to get device");
	}

	/**
	 * Validate settings.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		if (devices.size() == 0)
		{
            // expected exactly one device per light sensor
            results.add(new ValidationMessage(this, "device", "no device configured", ValidationMessage.Severity.MEDIUM));
		}

        if (devices.size() > 1)
        {
            // expected at most one device per light sensor
            results.add(new ValidationMessage(this, "device", "multiple devices configured", ValidationMessage.Severity.MEDIUM));
        }
	}

	/**
	 * Get assigned device to this entity.
	 * If there are multiple devices, the first device is returned.
	 * @return device
	 */
	public PCXBinDevice getDevice() {
		// Only the first configured device is used. Null when none is configured, and callers must
		// check for it.
		if (!devices.isEmpty())
			return devices.get(0);
		return null;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
}
