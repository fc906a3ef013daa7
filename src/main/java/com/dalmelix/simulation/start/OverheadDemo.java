/*
 * Opens ocs-test.json by a relative path and starts it under the project name OVERHEAD DEMO GRAZ.
 */
package com.dalmelix.simulation.start;

public class OverheadDemo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("src/main/resources/demo/ocs-test.json");
        sim.setProjectName("OVERHEAD DEMO GRAZ");
        sim.start();
    }
}
