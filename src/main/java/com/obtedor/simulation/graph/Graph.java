/*
 * Stores a graph of named vertices as adjacency sets, runs breadth- or depth-first searches that
 * write distance and predecessor back onto the vertices, and prunes vertices flagged as
 * unsupported. Both maps are keyed by vertex name, so two objects with the same name count as one
 * vertex. Flagged vertices are queued as they are added, and removeExcludedVertices later drains
 * that queue, rewiring each flagged vertex's predecessors around it. pathString follows the
 * predecessor links left by the last search, so a search from the same source must run first.
 */
package com.obtedor.simulation.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class Graph<V extends Vertex> {

	/**
	 * Distance that searchInit puts on every vertex; vertices the search never reaches keep it.
	 */
	public static final int INFINITY = 999999999;

	/**
	 * Maps a vertex name to the vertices its edges lead to; each LinkedHashSet keeps neighbours in
	 * the order their edges were added.
	 */
	private final Hashtable<String, Set<V>> adj_hash;
	private final Map<String, V> vertices;
	private final Queue<V> unsupportedVertices;
	private final boolean directed;

	public Graph(boolean directed) {
		this.directed = directed;
		vertices = new HashMap<String, V>();
		adj_hash = new Hashtable<String, Set<V>>();
		unsupportedVertices = new LinkedList<V>();
	}

	public void addVertex(V vertex) {
		// A vertex whose name is already present is ignored, so the first object stays and is not
		// queued twice.
		if (!vertices.containsKey(vertex.getName())) {
			vertices.put(vertex.getName(), vertex);
			adj_hash.put(vertex.getName(), new LinkedHashSet<V>());
			addUnsupportedVertices(vertex);
		}
	}

	public void addVertices(List<V> verticesList) {
		for (V vertex : verticesList) {
			addVertex(vertex);
		}
	}

	public void addEdge(V v1, V v2) {
		// If either end is unknown, both are passed to addVertex, which skips the one already
		// present.
		if (adj_hash.get(v1.getName()) == null || adj_hash.get(v2.getName()) == null) {
			addVertex(v1);
			addVertex(v2);
		}

		// The duplicate check compares names; an undirected graph also gets the reverse edge, so
		// each undirected edge lives in both sets.
		if (!checkadjacencyListContainsVertex(v1, v2)) {
			adj_hash.get(v1.getName()).add(v2);
			if (!directed) {
				adj_hash.get(v2.getName()).add(v1);
			}
		}
	}

	public void removeExcludedVertices() {
		// Each flagged vertex is polled once; one with no incoming edges leaves the queue but
		// stays in the graph.
		while (!unsupportedVertices.isEmpty()) {
			V vertex = unsupportedVertices.poll();
			List<V> vertexPredecessors = searchPredecessors(vertex);
			if (!vertexPredecessors.isEmpty()) {
				removeVertex(vertex, vertexPredecessors);
			}

		}
	}

	public boolean isEdge(V sourceVertexId, V targetVertexId) {
		// The source must already be in the graph; the set lookup uses the vertex objects' equals,
		// not their names.
		return adj_hash.get(sourceVertexId.getName()).contains(targetVertexId);
	}

	public void breadthFirstSearch(V vertex) {
		DequeAdder<V> tail = new DequeAdder<V>() {
			public void add(V vertex, Deque<V> deque) {
				// Appending at the tail while search takes from the head makes the deque a FIFO
				// queue, so vertices are visited level by level.
				deque.addLast(vertex);
			}
		};
		search(vertex, tail);
	}

	public void depthFirstSearch(V start) {
		DequeAdder<V> head = new DequeAdder<V>() {
			public void add(V vertex, Deque<V> deque) {
				// Pushing at the head makes the deque a stack, so the newest discovered vertex is
				// expanded next.
				deque.addFirst(vertex);
			}
		};
		search(start, head);
	}

	public Collection<V> getVertices() {
		return vertices.values();
	}

	public String pathString(Vertex source, Vertex targetId) {
		// Compared by reference; the recursion walks predecessors back to source and builds the
		// string on the way out, e.g. A to B to C gives " -> A -> B -> C".
		if (source == targetId) {
			return vertexString(source);
		}
		// A vertex with no predecessor adds an empty string, as an unreached target does.
		if (targetId.getPredecessor() == null) {
			return "";
		}
		return pathString(source, targetId.getPredecessor()) + vertexString(targetId);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Set<V> adjSet;
		for (Map.Entry<String, V> entry : vertices.entrySet()) {
			buffer.append("\n" + entry.getValue().getName());
			adjSet = adj_hash.get(entry.getKey());
			if (adjSet != null) {
				for (V vertex : adjSet) {
					buffer.append(" -> " + vertex.getName());
				}
			}
		}

		return buffer.toString();
	}

	public List<Edge> getGraphEdges() {
		List<Edge> edges = new ArrayList<Edge>();
		Set<V> adjSet;
		for (Map.Entry<String, V> entry : vertices.entrySet()) {
			adjSet = adj_hash.get(entry.getKey());
			if (adjSet != null) {
				for (V vertex : adjSet) {
					// An edge is listed only if neither end is flagged; undirected edges appear
					// once per direction.
					if (!entry.getValue().isUnsupportedVertices() && !vertex.isUnsupportedVertices()) {
						edges.add(new Edge(entry.getValue().getName(), vertex.getName()));
					}

				}
			}
		}

		return edges;
	}

	private void search(V vertex, DequeAdder<V> adder) {
		// Every vertex is reset first, so results from an earlier search never mix with this one.
		searchInit();
		vertex.setOpen(false);
		vertex.setDistance(0);
		Vertex founded;
		Deque<V> deque = new LinkedList<V>();
		deque.add(vertex);

		while (!deque.isEmpty()) {
			founded = deque.remove();
			Set<V> adjSet = adj_hash.get(founded.getName());

			if (adjSet != null) {
				for (V candidate : adjSet) {
					// A vertex is closed when discovered, not when expanded, so it enters the
					// deque at most once and keeps the first distance found: start A at 0, its
					// neighbour B at 1, B's neighbour C at 2.
					if (candidate.isOpen()) {
						candidate.setOpen(false);
						candidate.setDistance(founded.getDistance() + 1);
						candidate.setPredecessor(founded);
						adder.add(candidate, deque);
					}
				}
			}
		}
	}

	private void searchInit() {
		for (V vertex : vertices.values()) {
			vertex.setOpen(true);
			vertex.setOpen(true);
			vertex.setDistance(INFINITY);
			vertex.setPredecessor(null);
		}
	}

	/**
	 * Collects the owners of every adjacency set holding a vertex named like v, that is, every
	 * vertex with an edge into v.
	 */
	private List<V> searchPredecessors(V v) {
		List<V> predecessors = new ArrayList<V>();
		Set<V> adjSet;
		for (Map.Entry<String, V> entry : vertices.entrySet()) {
			adjSet = adj_hash.get(entry.getKey());

			if (adjSet != null) {
				for (V vertex : adjSet) {
					if (vertex.getName().equals(v.getName())) {
						predecessors.add(entry.getValue());
					}
				}
			}
		}
		return predecessors;
	}

	private void removeVertex(V vertexToremove, List<V> vertexPredecessors) {
		// search the removed vertex neighbors
		Set<V> vertexToRemoveList = adj_hash.get(vertexToremove.getName());

		// Rewiring runs once per unflagged neighbour; a flagged vertex whose neighbours are all
		// flagged is not rewired but is still removed below.
		for (V vertex : vertexToRemoveList) {
			if (!vertex.isUnsupportedVertices()) {
				for (V predecessor : vertexPredecessors) {

					// A predecessor that is not bidirectional loses all its edges and takes the
					// removed vertex's neighbours instead: with A -> X -> B and X flagged, A ends
					// with just A -> B.
					if (!predecessor.isBidirectional()) {
						Set<V> predecessorList = adj_hash.get(predecessor.getName());
						predecessorList.clear();

						vertexToRemoveList = adj_hash.get(vertexToremove.getName());
						for (V vertexToRemove : vertexToRemoveList) {
							adj_hash.get(predecessor.getName()).add(vertexToRemove);
						}

					} else {

						// A bidirectional predecessor keeps a single edge to the vertex found
						// here, and is left unchanged if none is found.
						V b_predeccesssor = searchBidirectionPredecessors(predecessor);
						if (b_predeccesssor != null) {

							Set<V> predecessorList = adj_hash.get(predecessor.getName());
							predecessorList.clear();
							adj_hash.get(predecessor.getName()).add(b_predeccesssor);

						}

					}

				}
			}
		}
		adj_hash.remove(vertexToremove.getName());
		vertices.remove(vertexToremove.getName());
	}

	/**
	 * Goes through the predecessors in HashMap order: an unflagged one is returned at once, a
	 * flagged one is looked past to its first predecessor other than vertex. Example: undirected Q
	 * - X - P with X flagged; P's predecessor X is flagged, X's predecessors are Q and P, so Q is
	 * returned.
	 */
	private V searchBidirectionPredecessors(V vertex) {
		List<V> vertexPredecessors = searchPredecessors(vertex);
		List<V> predeccesorsList;
		for (V predeccesor : vertexPredecessors) {
			if (predeccesor.isUnsupportedVertices()) {
				predeccesorsList = searchPredecessors(predeccesor);
				for (V vertexTofind : predeccesorsList) {
					if (!vertexTofind.getName().equals(vertex.getName())) {
						return vertexTofind;
					}
				}

			} else {
				return predeccesor;
			}
		}
		return null;
	}

	private void addUnsupportedVertices(V vertex) {
		if (vertex.isUnsupportedVertices()) {
			unsupportedVertices.add(vertex);
		}
	}

	/**
	 * Compares by name, and v1 must already be in the graph.
	 */
	private boolean checkadjacencyListContainsVertex(V v1, V v2) {
		Set<V> adjacencyList = adj_hash.get(v1.getName());
		for (V vertex : adjacencyList) {
			if (vertex.getName().equals(v2.getName())) {
				return true;
			}
		}
		return false;
	}

	private String vertexString(Vertex v) {
		return " -> " + v.toString();
	}
}
