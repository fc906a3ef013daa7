package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * A VMax connection is defined by the VMax node name and the port its WWKS command channel
 * listens on.
 *
 * name, port
 */
public class ConnectorVMaxConnection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * name of connection: the VMax node; telegrams are routed by it.
	 */
	@StringProperty(allowEmpty = false, tooltip = "respective VMax id")
	private String name;

	/**
	 * port of the WWKS command channel.
	 */
	@PojoListPropertyDefault(value = "9200")
	@IntegerProperty(min = 1, tooltip = "port number for WWKS telegrams.")
	private int port;

	public ConnectorVMaxConnection() {
	}


	/**
	 * Same order and spelling as the fields; the names must match for property binding.
	 */
	public static String[] getFieldNames() {
		return new String[] {"name", "port"};
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
