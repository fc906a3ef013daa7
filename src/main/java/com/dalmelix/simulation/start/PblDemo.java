/*
 * Opens the pbl.json demo project, names it DEMO and starts it, ignoring command-line arguments.
 */
package com.dalmelix.simulation.start;

public class PblDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/pbl.json");
        sim.setProjectName("DEMO");
        sim.start();
    }
}
