package com.dalmelix.simulation.entities.mfs;

/**
 * The capacity zone entering policies of an MfsGroup, by name: based on waiting times or on transport priority.
 */
public enum MfsZoneEnteringPoliy {
    WAITING_TIME, PRIORITY
}
