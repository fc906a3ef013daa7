/*
 * Empty class with no fields or methods.
 */
package com.dalmelix.simulation.entities.pcx;

public class Dummy  {
}
