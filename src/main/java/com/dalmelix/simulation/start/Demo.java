/*
 * Parses arguments first, then opens demo.json under the project name DEMO. It registers the
 * RobotPblPickingExample class before starting.
 */
package com.dalmelix.simulation.start;

import com.dalmelix.simulation.entities.RobotPblPickingExample;

public class Demo {
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.parseArgs(args);
        sim.open("/demo/demo.json");
        sim.setProjectName("DEMO");
        sim.registerEntity(RobotPblPickingExample.class);
        sim.start();
    }
}
