package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * a single entry for the statistics collector
 */
public class VirtualStatsCollectorStatisticsEntry implements Serializable {

	/**
	 * This is a plain value holder filled by VirtualStatsCollector.createStats. The class is
	 * Serializable, so changing its fields affects stored instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the entity id
	 */
	protected String entityId;

	/**
	 * the warm-up period of the entity in ms (performance values are calculated from that moment on)
	 */
	protected long warmUpPeriod;

	/**
	 * the total number of items fed into the entity
	 */
	protected long entityTotalInputs;

	/**
	 * the total number of items fed out of the entity
	 */
	protected long entityTotalOutputs;

	/**
	 * the input performance (based on the {@link VirtualStatsCollector#getPerformanceInterval()} setting)
	 */
	protected double inputPerformance;

	/**
	 * the output performance (based on the {@link VirtualStatsCollector#getPerformanceInterval()} setting)
	 */
	protected double outputPerformance;

	/**
	 * the utilization of the entity
	 */
	protected double utilization;

	/**
	 * @return the entityId
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * @param entityId
	 *            the entityId to set
	 */
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * @return the warmUpPeriod
	 */
	public long getWarmUpPeriod() {
		// This value is taken from the entity and is the point from which createStats measures
		// elapsed time.
		return warmUpPeriod;
	}

	/**
	 * @param warmUpPeriod
	 *            the warmUpPeriod to set
	 */
	public void setWarmUpPeriod(long warmUpPeriod) {
		this.warmUpPeriod = warmUpPeriod;
	}

	/**
	 * @return the entityTotalInputs
	 */
	public long getEntityTotalInputs() {
		return entityTotalInputs;
	}

	/**
	 * @param entityTotalInputs
	 *            the entityTotalInputs to set
	 */
	public void setEntityTotalInputs(long entityTotalInputs) {
		this.entityTotalInputs = entityTotalInputs;
	}

	/**
	 * @return the entityTotalOutputs
	 */
	public long getEntityTotalOutputs() {
		return entityTotalOutputs;
	}

	/**
	 * @param entityTotalOutputs
	 *            the entityTotalOutputs to set
	 */
	public void setEntityTotalOutputs(long entityTotalOutputs) {
		this.entityTotalOutputs = entityTotalOutputs;
	}

	/**
	 * @return the inputPerformance
	 */
	public double getInputPerformance() {
		// This is the number of inputs per performance interval, already rounded to two decimals.
		// Example: 60.0 means sixty items per interval.
		return inputPerformance;
	}

	/**
	 * @param inputPerformance
	 *            the inputPerformance to set
	 */
	public void setInputPerformance(double inputPerformance) {
		this.inputPerformance = inputPerformance;
	}

	/**
	 * @return the outputPerformance
	 */
	public double getOutputPerformance() {
		return outputPerformance;
	}

	/**
	 * @param outputPerformance
	 *            the outputPerformance to set
	 */
	public void setOutputPerformance(double outputPerformance) {
		this.outputPerformance = outputPerformance;
	}

	/**
	 * @return the utilization
	 */
	public double getUtilization() {
		// This value is copied from the entity's getUtilization and rounded to two decimals. Its
		// scale is whatever the entity reports.
		return utilization;
	}

	/**
	 * @param utilization
	 *            the utilization to set
	 */
	public void setUtilization(double utilization) {
		this.utilization = utilization;
	}

}
