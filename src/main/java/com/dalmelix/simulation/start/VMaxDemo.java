/*
 * Opens the vmaxdemo.bin demo project and starts it, ignoring command-line arguments.
 */
package com.dalmelix.simulation.start;

public class VMaxDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/vmaxdemo.bin");
        sim.start();
    }
}
