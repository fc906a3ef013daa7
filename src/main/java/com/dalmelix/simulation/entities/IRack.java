package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that is a rack and therefore is able of
 * storing items in it.
 */
@Deprecated
public interface IRack {

	/**
	 * The bounds come in first/last pairs per axis: x, then y, then depth.
	 */
	public int getFirstx();

	public int getLastx();

	public int getFirsty();

	public int getLasty();

	public int getFirstDepth();

	public int getLastDepth();

}
