/*
 * Two kinds of segment: a rack or a lift section.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

public enum FlexiSegmentType {
    RACK, LIFT_SECTION
}
