package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.entities.AbstractConveyor;

import java.awt.Color;

public class StackerUtils {

    /**
     * Initialises the background colours (used when custom colour is set).
     * The last entry gets the stacker's custom colour; going towards index 0,
     * every second entry is a brighter version of the entry after it.
     *
     * @param stackSize The size of the stack.
     * @param conveyor The stacker.
     * @return Array of background colours, or null.
     */
    public static Color[] initialiseBackgroundColors(int stackSize, AbstractConveyor conveyor) {
        Color[] backgroundColors = null;

        // Returns null without a custom colour or for stackSize <= 0; initialiseTextColors passes
        // that null on.
        if (conveyor.isCustomColor() && stackSize > 0) {
            backgroundColors = new Color[stackSize];
            backgroundColors[stackSize - 1] = conveyor.getCustomBackgroundColor();

            // Entries pair up from the top. For stackSize 5 with colour C, indices 4 and 3 are C,
            // 2 and 1 are C.brighter(), and 0 is a brighter version of that.
            for (int i = stackSize - 2, toggle = 0; i >= 0; i--, toggle++) {
                Color predecessor = backgroundColors[i + 1];
                backgroundColors[i] = (toggle % 2 == 0) ? predecessor : predecessor.brighter();
            }
        }
        return backgroundColors;
    }

    /**
     * Initialises the text colours (used when custom colour is set).
     *
     * @param backgroundColors The background colours array.
     * @param conveyor The stacker.
     * @return Array of text colours, or null.
     */
    public static Color[] initialiseTextColors(Color[] backgroundColors, AbstractConveyor conveyor) {
        Color[] textColors = null;

        if (backgroundColors != null) {
            textColors = new Color[backgroundColors.length];
            for (int i = 0; i < backgroundColors.length; i++) {
                // One text colour per background entry, at the same index.
                textColors[i] = DrawUtils.calcTextColor(backgroundColors[i]);
            }
        }
        return textColors;
    }
}
