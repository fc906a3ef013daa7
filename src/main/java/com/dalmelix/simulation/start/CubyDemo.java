/*
 * Opens the bundled cubydemo.bin project, applies command-line arguments after it, then starts the
 * simulation.
 */
package com.dalmelix.simulation.start;

public class CubyDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/cubydemo.bin");
        sim.parseArgs(args);
        sim.start();
    }
}
