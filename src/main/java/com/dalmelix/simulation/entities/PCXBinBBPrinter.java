/*
 * Deprecated inserter entity: it behaves as PCXBinInserter and adds a deprecation warning whenever
 * it is validated.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

/**
 * Deprecated: Use {@link PCXBinInserter} instead!
 */
@Deprecated
public class PCXBinBBPrinter extends PCXBinInserter {
	private static final long serialVersionUID = 1L;

	@Override
	public void onValidate(List<ValidationMessage> results) {
		super.onValidate(results);

		results.add(new ValidationMessage(this, "deprecated",
				"PCXBinBBPrinter entities are depcrecated, use PCXBinInserter instead"));
	}
}
