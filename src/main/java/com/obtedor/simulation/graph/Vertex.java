package com.obtedor.simulation.graph;

/**
 * Vertex Interface
 * 
 * 
 */
public interface Vertex {
	/**
	 * Returns the name of the vertex
	 * 
	 * @return Name or Id of vertex
	 */
	public String getName();

	/**
	 * Returns distance from start vertex. constant
	 * <code>Graph.INFINITY</code> if vertex is not connected.
	 * 
	 * @return Distance from start vertex.<br>
	 *         constant <code>Graph.INFINITY</code> if vertex is not
	 *         connected
	 */
	public int getDistance();

	/**
	 * Sets distance of vertex to the given int value<br>
	 * Should be used by graph algorithms only
	 * 
	 * @param distance
	 *            , set the distance to the given Integer value
	 */
	public void setDistance(int distance);

	/**
	 * Returns reference to predecessor of this vertex in search<br>
	 * Can be empty if this code is the first vertex.
	 * 
	 * @return reference to predecessor of this vertex in search<br>
	 *         empty if vertex has not been processed jet
	 */
	public Vertex getPredecessor();

	/**
	 * Sets the predecessor of this vertex.<br>
	 * Should be used by graph algorithms only
	 * 
	 * @param predecessor
	 *            , set the predecessor to the given Vertex object
	 */
	public void setPredecessor(Vertex predecessor);

	/**
	 * True while the vertex has not yet been reached in the current search. Set by graph
	 * algorithms only.
	 */
	public boolean isOpen();

	public void setOpen(boolean open);

	/**
	 * Unsupported vertices are removed by Graph.removeExcludedVertices and left out of
	 * getGraphEdges.
	 */
	public boolean isUnsupportedVertices();

	public void setUnsupportedVertices(boolean unsupportedVertices);

	public void setBidirectional(boolean bidirectional);

	/**
	 * Decides how this vertex's adjacency is rewired when an unsupported successor is removed from
	 * the graph.
	 */
	public boolean isBidirectional();

	public String toString();
}
