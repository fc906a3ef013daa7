package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.dialogs.VirtualStatsCollectorRuntimeDialog;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.Color;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

/**
 * a virtual statistics collector
 */
public class VirtualStatsCollector extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * the performance interval for calculating input and output performances (default every 60 minutes)
	 */
	protected long performanceInterval = 3600000L;

	/**
	 * the default export path for the statistics
	 */
	protected String defaultExportPath = null;

	/**
	 * {@inheritDoc}
	 */
	public String getCategory() {
		return "Virtual";
	}

	/**
	 * {@inheritDoc}
	 */
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setLongProperty("performanceInterval", performanceInterval, 1L, "StatsCollector");
		setStringProperty("defaultExportPath", defaultExportPath, null, "StatsCollector");
	}

	/**
	 * {@inheritDoc}
	 */
	public void onPropertiesChanged() {
		performanceInterval = getLongProperty("performanceInterval");
		defaultExportPath = getStringProperty("defaultExportPath");
		super.onPropertiesChanged();
	}

	/**
	 * reset the statistics of all linked entities
	 */
	public void resetStats() {
		// reset for all linked entities
		Set<Entity> linked = getLinked();
		// Every linked entity is reset, whether it is linked as an input or an output.
		for (Entity entity : linked) {
			entity.resetStatistics();
			core.logInfo(this, "reset entity statitsics for " + entity.toString());
		}
	}
	
	/**
	 * create the statistics for all attached entities
	 * 
	 * @return the entries list
	 */
	public List<VirtualStatsCollectorStatisticsEntry> createStats() {
		List<VirtualStatsCollectorStatisticsEntry> entriesList = new ArrayList<VirtualStatsCollectorStatisticsEntry>();

		// build up statistics for all linked entities
		Set<Entity> linked = getLinked();
		for (Entity entity : linked) {

			// create statistics entry
			VirtualStatsCollectorStatisticsEntry line = new VirtualStatsCollectorStatisticsEntry();
			long entityTotalInputs = entity.getTotalInputs();
			long entityTotalOutputs = entity.getTotalOutputs();
			// Performance is items per performanceInterval since the warm-up period. Example: 120
			// inputs, interval 3600000 and now minus warm-up 7200000 give 60.0. The divisor is at
			// least 1 ms, so it never reaches zero or goes negative before warm-up ends.
			double inputPerformance = ((double)entityTotalInputs * performanceInterval) / Math.max(1L, core.now() - entity.getWarmUpPeriod());
			double outputPerformance = ((double)entityTotalOutputs * performanceInterval) / Math.max(1L, core.now() - entity.getWarmUpPeriod());
			double utilization = entity.getUtilization();
			// Values are rounded to two decimals before they are stored, so the export shows the
			// rounded figures.
			inputPerformance = MathUtils.round(inputPerformance, 2);
			outputPerformance = MathUtils.round(outputPerformance, 2);
			utilization = MathUtils.round(utilization, 2);
			line.setEntityId(entity.getId());
			line.setWarmUpPeriod(entity.getWarmUpPeriod());
			line.setEntityTotalInputs(entityTotalInputs);
			line.setEntityTotalOutputs(entityTotalOutputs);
			line.setInputPerformance(inputPerformance);
			line.setOutputPerformance(outputPerformance);
			line.setUtilization(utilization);
			entriesList.add(line);
		}

		return entriesList;
	}

	/**
	 * export the statistics to a filename
	 * 
	 * @param filename
	 *            the filename
	 * @param entries
	 *            the entries list (with all statistics of all entities)
	 * @throws Exception
	 *             if any error occurs
	 */
	public void exportStats(String filename, List<VirtualStatsCollectorStatisticsEntry> entries)
			throws Exception {
		// FileWriter replaces any existing file. Each entity gets one line with the fields
		// id;inputs;outputs;inputPerformance;outputPerformance;utilization and no header.
		// warmUpPeriod is not written.
		try (FileWriter writer = new FileWriter(filename)) {
			for (VirtualStatsCollectorStatisticsEntry entry : entries) {
				writer.append(entry.getEntityId() + ";");
				writer.append(entry.getEntityTotalInputs() + ";");
				writer.append(entry.getEntityTotalOutputs() + ";");
				// Doubles are written with Double.toString, so the decimal separator is always a
				// dot.
				writer.append(entry.getInputPerformance() + ";");
				writer.append(entry.getOutputPerformance() + ";");
				writer.append(entry.getUtilization() + "\n");
			}

			writer.flush();
			writer.close();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getInputLinkColor(Entity input) {
		return ALTERNATE_LINK_COLOR;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getOutputLinkColor(Entity input) {
		return ALTERNATE_LINK_COLOR;
	}

	/**
	 * {@inheritDoc}
	 */
	public VirtualStatsCollectorRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new VirtualStatsCollectorRuntimeDialog(parent);
	}

	/**
	 * @return the performanceInterval
	 */
	public long getPerformanceInterval() {
		return performanceInterval;
	}

	/**
	 * @param performanceInterval
	 *            the performanceInterval to set
	 */
	public void setPerformanceInterval(long performanceInterval) {
		this.performanceInterval = performanceInterval;
	}

	/**
	 * @return the defaultExportPath
	 */
	public String getDefaultExportPath() {
		return defaultExportPath;
	}

	/**
	 * @param defaultExportPath
	 *            the defaultExportPath to set
	 */
	public void setDefaultExportPath(String defaultExportPath) {
		this.defaultExportPath = defaultExportPath;
	}

	/**
	 * alternate color for link indication
	 */
	public static final Color ALTERNATE_LINK_COLOR = new Color(224, 224, 224);

}
