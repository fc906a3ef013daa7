/*
 * Opens flexidemo.json through a path relative to the working directory and starts the simulation.
 */
package com.dalmelix.simulation.start;

public class FlexiDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("src/main/resources/demo/flexidemo.json");
        sim.start();
    }
}
