/*
 * Opens the pcs.json demo project, names it PCS DEMO and starts it, ignoring command-line
 * arguments.
 */
package com.dalmelix.simulation.start;

public class PcsDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/pcs.json");
        sim.setProjectName("PCS DEMO");
        sim.start();
    }
}
