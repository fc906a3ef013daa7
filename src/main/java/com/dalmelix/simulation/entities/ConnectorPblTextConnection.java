package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * A PBL text connection is defined by the line controller name (its number), the port the
 * controller listens on and the PBL system number.
 *
 * name, port, pblSystem
 */
public class ConnectorPblTextConnection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * name of connection: the line controller number, e.g. 3; telegrams are routed by it.
	 */
	@StringProperty(allowEmpty = false, tooltip = "line controller number")
	private String name;

	/**
	 * port the line controller listens on.
	 */
	@PojoListPropertyDefault(value = "1")
	@IntegerProperty(min = 1, tooltip = "port number of the line controller.")
	private int port;

	/**
	 * number of the pbl system the line controller belongs to.
	 */
	@PojoListPropertyDefault(value = "1")
	@IntegerProperty(min = 0, tooltip = "pbl system number.")
	private int pblSystem;

	public ConnectorPblTextConnection() {
	}


	/**
	 * Same order and spelling as the fields; the names must match for property binding.
	 */
	public static String[] getFieldNames() {
		return new String[] {"name", "port", "pblSystem"};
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

	public int getPblSystem() {
		return pblSystem;
	}

	public void setPblSystem(int pblSystem) {
		this.pblSystem = pblSystem;
	}
}
