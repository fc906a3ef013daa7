package com.dalmelix.simulation.core;

/**
 * Interface for Elements that can have certain spatial relationships to other Elements, like membership or inclusion
 */
public interface ITopological {

	/**
	 * Position and extent along each axis, used for membership and inclusion between Elements.
	 */
	double getPosx();
	double getPosy();
	double getPosz();
	double getSizex();
	double getSizey();
	double getSizez();

	int getLayer();

}
