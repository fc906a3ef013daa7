package com.dalmelix.simulation.start;

/**
 * Demo application for the LOGIMAT PBL layout.
 */
public class LogimatDemo {
    /**
     * Arguments are parsed after the LOGIMAT layout is opened.
     */
    public static void main(String[] args) {
        final SimulationApplication sim = new SimulationApplication();
        sim.open("/demo/logimat_pbl.json");
        sim.parseArgs(args);
        sim.start();
    }
}
