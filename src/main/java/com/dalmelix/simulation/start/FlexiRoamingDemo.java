/*
 * Opens roaming.json through a path relative to the working directory and starts the simulation.
 */
package com.dalmelix.simulation.start;

public class FlexiRoamingDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("src/main/resources/demo/roaming.json");
        sim.start();
    }
}
