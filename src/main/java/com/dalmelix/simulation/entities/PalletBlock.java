package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

/**
* the PalletBlock entity is deprecated, use a sufficient amount of PalletRack entities instead
*/
@Deprecated
public class PalletBlock extends PalletRack {
    
	private static final long serialVersionUID = 1L;

	@Override
    public void onLoad() {
        super.onLoad();
        // Logged on every load after normal PalletRack loading, so old layouts still run but show
        // the deprecation.
        core.logError(this, "PalletBlock entities are deprecated, use PalletRack instead");
    }

	@Override
	public void onValidate(List<ValidationMessage> results) {
		results.add(new ValidationMessage(this, "deprecated", "PalletBlock entities are deprecated, use PalletRack instead"));
	}
}
