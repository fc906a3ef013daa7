/*
 * Starts the simulation with no preset project, set up only by command-line arguments.
 */
package com.dalmelix.simulation.start;

public class Start {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.parseArgs(args);
        sim.start();
    }
}
