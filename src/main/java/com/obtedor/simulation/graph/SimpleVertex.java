/*
 * Plain Vertex holding a fixed name, two flags set at construction, and the open, distance and
 * predecessor fields that Graph's search overwrites. equals and hashCode are not overridden, so
 * sets compare these objects by identity.
 */
package com.obtedor.simulation.graph;

public class SimpleVertex implements Vertex {
	private final String name;
	private boolean open;
	private int distance;
	private Vertex predecessor;
	private boolean unsupported;
	private boolean bidirectional;

	public SimpleVertex(String name) {
		// Both flags default to false, so the vertex is neither pruned nor treated as
		// bidirectional.
		this(name, false, false);
	}

	public SimpleVertex(String name, boolean unsupported, boolean bidirectional) {
		this.name = name;
		this.unsupported = unsupported;
		this.bidirectional = bidirectional;
	}

	public String getName() {
		return name;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public Vertex getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(Vertex predecessor) {
		this.predecessor = predecessor;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;

	}

	@Override
	public boolean isUnsupportedVertices() {
		return unsupported;
	}

	@Override
	public void setUnsupportedVertices(boolean unsupportedVertices) {
		this.unsupported = unsupportedVertices;

	}

	public void setBidirectional(boolean bidirectional) {
		this.bidirectional = bidirectional;

	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;

	}

	/**
	 * Returns just the name, which is what pathString prints.
	 */
	public String toString() {
		return name;
	}
}
