/*
 * Opens the sortertestbench.bin demo project and starts it, ignoring command-line arguments.
 */
package com.dalmelix.simulation.start;

public class PickingSorterDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/sortertestbench.bin");
        sim.start();
    }
}
