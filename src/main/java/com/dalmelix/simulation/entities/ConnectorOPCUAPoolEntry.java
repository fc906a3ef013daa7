package com.dalmelix.simulation.entities;

/**
 * A pooled OPC UA write: node path, value and array index (-1 for the whole value).
 */
public class ConnectorOPCUAPoolEntry {
	private String path;

	private Object value;

	private int index;

	public ConnectorOPCUAPoolEntry(String path, Object value, int index) {
		this.path = path;
		this.value = value;
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public Object getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return "ConnectorOPCUAPoolEntry [path=" + path + ", value=" + value + ", index=" + index + "]";
	}
}
