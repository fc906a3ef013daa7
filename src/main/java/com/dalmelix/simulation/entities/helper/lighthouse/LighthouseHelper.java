/*
 * Forwards values to a lighthouse connector. The constructor looks up a ConnectorLighthouse entity
 * once, and each write goes through it only while it is connected.
 */
package com.dalmelix.simulation.entities.helper.lighthouse;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.entities.ConnectorLighthouse;

import java.util.Optional;
import java.util.function.Predicate;

public class LighthouseHelper  {
	
	protected Core core;
	protected Optional<ConnectorLighthouse> connector;

	public LighthouseHelper(Core core) {
		this.core = core;
		this.connector = findConnector();
	}
	
	/**
	 * Takes any one match if several exist. The result is kept from construction, so a connector
	 * entity added later is not seen.
	 */
	protected Optional<ConnectorLighthouse> findConnector() {
		return core.getEntitiesByClass(ConnectorLighthouse.class).stream().findAny();
	}
	
	public final boolean isConnected() {
		return connector.isPresent() && connector.get().isConnected();
	}
	
	/**
	 * Skipped without error if either name is blank, the connector is absent or disconnected, or
	 * the node has no mappings.
	 */
	public final void write(String nodeName, String mappingKey, Object value) {
		if(nodeName != null && !nodeName.isBlank()
				&& mappingKey != null && !mappingKey.isBlank()
				&& isConnected() && connector.get().hasMappings(nodeName)) {
			connector.get().write(nodeName, mappingKey, value);
		}
	}

	/**
	 * Writes the same key and value to every mapped node the filter accepts, as long as the key is
	 * not blank and the connector is connected.
	 */
	public final  void writeToNodes(Predicate<? super String> filter, String mappingKey, Object value) {
		if(mappingKey != null && !mappingKey.isBlank() && isConnected()) {
			ConnectorLighthouse connectorLighthouse = connector.get();
			connectorLighthouse.filterMappings(filter).forEach(n -> {
				connectorLighthouse.write(n, mappingKey, value);
			});
		}
	}
	
}
