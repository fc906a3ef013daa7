/*
 * Bin conveyor that implements the IConverter callbacks for both conversion directions with empty
 * bodies, so neither conversion changes it.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.entities.IConverter;

public class SdxpBinDiverter extends SdxpBinConveyor implements IConverter {
    private static final long serialVersionUID = 1L;

    @Override
    public void onConvertedUp() {
    }

    @Override
    public void onConvertedDown() {
    }

}
