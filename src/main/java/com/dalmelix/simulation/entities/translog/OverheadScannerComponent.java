/*
 * Component type tag for a scanner, carrying a free-text scanner type and a list of destination
 * names.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.util.List;

public class OverheadScannerComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "Scanner";

	@StringProperty(tooltip = "Type of Scanner")
	protected String			scannerType;

	/**
	 * Declared as a ListProperty of String. The setter keeps the passed list itself, so later
	 * changes to that list show through the getter.
	 */
	@ListProperty(clazz = String.class, tooltip = "List of possible destinations that empty pouches can reach from this Point")
	protected List<String>		emptyDestinations;

	@Override
	public String getType() {
		return TYPE;
	}

	public String getScannerType() {
		return this.scannerType;
	}

	public void setScannerType(String scannerType) {
		this.scannerType = scannerType;
	}

	public List<String> getEmptyDestinations() {
		return this.emptyDestinations;
	}

	public void setEmptyDestinations(List<String> emptyDestinations) {
		this.emptyDestinations = emptyDestinations;
	}

}
