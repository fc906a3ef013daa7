/*
 * Builds the C3 catch scan event telegram a reader reports for a passing carrier and decides
 * whether the carrier appears as a no read. A no read comes from the inherited noRead flag, a
 * random roll by the registered no read robot, or the carrier's own no read state. The two robot
 * setters store the robots and onReset clears them, so random errors need a new setter call after
 * each reset.
 */
package com.dalmelix.simulation.entities.translog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadNoReadGenerator;
import com.dalmelix.simulation.entities.translog.errorgeneration.OverheadUntrackedGenerator;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.obtedor.ocs.telegram.RceMessageC3CatchScanEvent;
import com.obtedor.ocs.telegram.RceTelegramNORM;

public abstract class AbstractOverheadReader extends AbstractOverheadUnit
		implements OverheadNoReadGenerator, OverheadUntrackedGenerator {

	private static final long serialVersionUID = 1L;

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("Probability that a passing loading unit will become a no read loading unit. The value is between 0 inclusive and 1 inclusive.")
	private double noReadErrorProbability = 0;

	private transient OverheadNoReadErrorRobot noReadErrorRobot;

	private transient OverheadUntrackedErrorRobot untrackedErrorRobot;

	/**
	 * Constructor.
	 */
	public AbstractOverheadReader(OverheadUnitType unitType) {
		super(unitType);
	}

	@Override
	public void onReset() {
		super.onReset();
		// With both robots null, isRandomNoRead and shallCarrierBecomeUntracked return false until
		// the setters run again.
		noReadErrorRobot = null;
		untrackedErrorRobot = null;
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Limits the editable property to the range 0 to 1.
		setDoubleProperty("noReadErrorProbability", noReadErrorProbability, 0, 1, "Error Handling");
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		noReadErrorProbability = getDoubleProperty("noReadErrorProbability");
	}

	protected RceTelegramNORM generateC3CatchScanEvent(OverheadCarrier carrier) {
		RceMessageC3CatchScanEvent c3 = new RceMessageC3CatchScanEvent();

		// Simulate broken scanner
		if (!carrier.getNoReadType().isPersistent()) {
			if (noRead || isRandomNoRead(carrier)) {
				// Activate broken detection by this reader
				carrier.enable(OverheadCarrierNoReadType.BROKEN_SCANNER);
			} else {
				// Set NORMAL as default. A persistent type defined by a previous reader is not reset.
				carrier.enable(OverheadCarrierNoReadType.NORMAL);
			}
		}

		// Process different errors
		if (noRead || isRandomNoRead(carrier) || carrier.isNoRead()) {
			c3.setTuType(OverheadCarrierType.CARRIER_NOREAD.getValue());
			c3.setCarrierId(carrier.getNoReadId());
		} else {
			c3.setTuType(carrier.getTuType().getValue());
			c3.setCarrierId(carrier.getCarrierId());
		}

		return c3;
	}

	protected boolean isRandomNoRead(OverheadCarrier carrier) {
		// The robot returns false while interrupted, so no error is rolled or counted then.
		return (noReadErrorRobot != null) ? noReadErrorRobot.needToGenerateError(this, carrier) : false;
	}

	@Override
	public void setOverheadNoReadErrorRobot(OverheadNoReadErrorRobot robot) {
		noReadErrorRobot = robot;
	}

	@Override
	public void setOverheadUntrackedErrorRobot(OverheadUntrackedErrorRobot robot) {
		untrackedErrorRobot = robot;
	}

	@Override
	public double getNoReadErrorProbability() {
		return noReadErrorProbability;
	}

	/**
	 * This method sets the current probability.
	 *
	 * @param newValue The new probability to set.
	 */
	public void setNoReadErrorProbability(double newValue) {
		noReadErrorProbability = newValue;
	}

	@Override
	public double getUntrackedErrorProbability() {
		// Fixed at 0.0, unlike the configurable no read probability.
		return 0.0;
	}

	public boolean shallCarrierBecomeUntracked(OverheadCarrier carrier) {
		// Without a robot the carrier never becomes untracked.
		if (untrackedErrorRobot != null)
			return untrackedErrorRobot.needToGenerateError(this, carrier);
		return false;
	}
}
