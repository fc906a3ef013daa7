package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

/**
 * Deprecated label printer entity, replaced by PCXBinLabeler.
 */
@Deprecated
public class PCXBinPrinter extends PCXBinLabeler {

	/** Serial version ID*/
	private static final long serialVersionUID = 1L;

	/**
	 * Validate settings.
	 */
	@Override
	public void onValidate(List<ValidationMessage> results)
	{
	    super.onValidate(results);

	    // Added after the labeler's own checks, so every printer entity is flagged on each
	    // validation.
	    results.add(new ValidationMessage(this, "deprecated", "PCXBinPrinter entities are depcrecated, use PCXBinLabeler instead"));
	}
}
