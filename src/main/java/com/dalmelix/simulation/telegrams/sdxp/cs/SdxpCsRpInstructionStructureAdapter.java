/*
 * Tells whether a wrapped instruction structure carries overflow directions, whatever default that
 * field has.
 */
package com.dalmelix.simulation.telegrams.sdxp.cs;

import com.obtedor.socif.sdxp.cs.SdxpCsRpInstructionStructure;

public class SdxpCsRpInstructionStructureAdapter {

	private static final SdxpCsRpInstructionStructure empty = new SdxpCsRpInstructionStructure();

	private SdxpCsRpInstructionStructure struct;

	public SdxpCsRpInstructionStructureAdapter(SdxpCsRpInstructionStructure struct) {
		this.struct = struct;
	}

	public boolean containsOverflowDirections() {
		// A fresh instance shows the field's default: if it starts as null, presence means
		// non-null; otherwise it means non-empty.
		if (empty.getOverflowDirections() == null) {
			return struct.getOverflowDirections() != null;
		}
		return !struct.getOverflowDirections().isEmpty();
	}
	
}
