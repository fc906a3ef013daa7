/*
 * Immutable directed edge identified by two vertex names. equals and hashCode compare both names,
 * so edges with the same ends in the same direction are equal and collapse in hash-based sets,
 * while a -> b and b -> a stay distinct.
 */
package com.obtedor.simulation.graph;

import java.util.Objects;

/**
 * A directed connection between two vertices, named by their vertex names.
 */
public class Edge {
	private final String from;
	private final String to;

	public Edge(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Edge)) {
			return false;
		}
		Edge other = (Edge) o;
		// Objects.equals lets two null names compare as equal instead of throwing.
		return Objects.equals(from, other.from) && Objects.equals(to, other.to);
	}

	@Override
	public int hashCode() {
		return Objects.hash(from, to);
	}

	@Override
	public String toString() {
		return from + " -> " + to;
	}
}
