/*
 * Opens the sdxp.json demo project and starts it, ignoring command-line arguments.
 */
package com.dalmelix.simulation.start;

public class SdxpDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/sdxp.json");
        sim.start();
    }
}
